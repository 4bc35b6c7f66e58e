/*
 * Adapts a list of string maps into ride-history rows, where each map is either a month header or
 * a ride entry. getView picks the kind from the "isItemMounth" key: headers show only the "mounth"
 * text, and ride rows show "day", "time" and "distance", with the latter two prefixed by string
 * resources. Rows reuse recycled views through a ViewHolder kept in the view's tag. Ride rows take
 * one of five color pairs from their position.
 */
package com.zalvavex.scooter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavex.scooter.R;
import com.zalvavex.scooter.util.AliIconUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflator;
	private ArrayList<HashMap<String, String>> mItemList;

	/**
	 * The caller's list is kept by reference, not copied, so later changes to it show up here.
	 */
	public HistoryListAdapter(Context context, ArrayList<HashMap<String, String>> itemList) {
		this.mContext = context;
		this.mItemList = itemList;
		mInflator = LayoutInflater.from(context);
	}

	/**
	 * Empties the same list object the caller passed in. It does not call notifyDataSetChanged
	 * itself.
	 */
	public void clear() {
		this.mItemList.clear();
	}

	@Override
	public int getCount() {
		return mItemList.size();

	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it is not stable when items are inserted or removed.
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		HashMap<String, String> itemMap = mItemList.get(position);

		ViewHolder holder = null;
		// A null convertView means the list has no recycled row, so one is inflated and its views
		// are looked up once; a recycled row brings its holder back through getTag.
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.history_list_item, null);
			holder = new ViewHolder();

			holder.text_item_mounth = (TextView) convertView.findViewById(R.id.text_item_mounth);

			holder.layout_item_content = (RelativeLayout) convertView.findViewById(R.id.layout_item_content);
			holder.item_color = (TextView) convertView.findViewById(R.id.item_color);
			holder.item_date = (TextView) convertView.findViewById(R.id.item_date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.diatance = (TextView) convertView.findViewById(R.id.diatance);
			holder.right_arrow = (TextView) convertView.findViewById(R.id.right_arrow);

			convertView.setTag(holder);

		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		String isItemMounth = itemMap.get("isItemMounth");

		// Only the exact string "true" makes a header row; a missing key or any other value falls
		// through to a ride row.
		if (!TextUtils.isEmpty(isItemMounth) && isItemMounth.equals("true")) {

			holder.text_item_mounth.setVisibility(View.VISIBLE);
			holder.layout_item_content.setVisibility(View.GONE);

			holder.text_item_mounth.setText(itemMap.get("mounth"));

		} else {
			holder.text_item_mounth.setVisibility(View.GONE);
			holder.layout_item_content.setVisibility(View.VISIBLE);

			// Runs on every bind of a ride row, because a recycled view may have been a header
			// before.
			AliIconUtil.initIcon(mContext, holder.right_arrow);

			holder.item_date.setText(itemMap.get("day"));

			holder.time.setText(mContext.getResources().getString(R.string.activity_time) + itemMap.get("time"));

			holder.diatance
					.setText(mContext.getResources().getString(R.string.activity_distance) + itemMap.get("distance"));

			// Position counts header rows too, so colors follow the absolute index: position 7
			// gives 7 % 5 = 2, which is green. Position is never negative, so exactly one branch
			// matches.
			if (position % 5 == 0) {
				holder.item_color.setBackgroundResource(R.drawable.history_line_red);
				holder.item_date.setBackgroundResource(R.drawable.history_color_red);

			} else if (position % 5 == 1) {
				holder.item_color.setBackgroundResource(R.drawable.history_line_yellow);
				holder.item_date.setBackgroundResource(R.drawable.history_color_yellow);

			} else if (position % 5 == 2) {
				holder.item_color.setBackgroundResource(R.drawable.history_line_green);
				holder.item_date.setBackgroundResource(R.drawable.history_color_green);

			} else if (position % 5 == 3) {
				holder.item_color.setBackgroundResource(R.drawable.history_line_blue);
				holder.item_date.setBackgroundResource(R.drawable.history_color_blue);

			} else if (position % 5 == 4) {
				holder.item_color.setBackgroundResource(R.drawable.history_line_purple);
				holder.item_date.setBackgroundResource(R.drawable.history_color_purple);

			}

		}

		return convertView;

	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView text_item_mounth;
		TextView item_color;
		TextView item_date;
		TextView time;
		TextView diatance;
		TextView right_arrow;
		RelativeLayout layout_item_content;

	}
}
