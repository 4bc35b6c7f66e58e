/*
 * Loads the signed-in user's ride history from the server and lists it grouped by month. onCreate
 * attaches HistoryListAdapter to itemList and calls queryTrack, which needs a token saved in
 * preferences; without one it only shows a login toast. The JSON reply is flattened into itemList
 * as string maps, where isItemMounth marks a month header row apart from a ride row carrying day,
 * time and distance.
 */
package com.zalvavex.scooter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scooter.HkApplication;
import com.zalvavex.scooter.R;
import com.zalvavex.scooter.adapter.HistoryListAdapter;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.db.PreferenceUtil;
import com.zalvavex.scooter.network.HttpUtil;
import com.zalvavex.scooter.network.Urls;
import com.zalvavex.scooter.util.AliIconUtil;
import com.zalvavex.scooter.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyTrackActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "MyTrackActivity";
	private ListView history_list;
	private HistoryListAdapter adapter;
	private ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GVariable.activityList.add(this);

		setContentView(R.layout.my_track_activity);

		initAliIcon();

		history_list = (ListView) findViewById(R.id.history_list);
		adapter = new HistoryListAdapter(this, itemList);
		history_list.setAdapter(adapter);

		queryTrack();
	}

	@Override
	protected void onDestroy() {
		GVariable.activityList.remove(this);
		super.onDestroy();
	}

	private void initAliIcon() {
		TextView button_back = (TextView) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		AliIconUtil.initIcon(this, button_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 查询骑行记录，按月分组显示（服务器按时间倒序返回）
	 */
	private void queryTrack() {
		String msgToken = PreferenceUtil.getString(this, "key_token", "");
		if (TextUtils.isEmpty(msgToken)) {
			Toast.makeText(MyTrackActivity.this, getString(R.string.activity_plogin), Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		// The per-install id from HkApplication is sent as requestId, together with the device
		// language and the stored token.
		String requestId = HkApplication.application.getAppId();
		params.put("requestId", requestId);
		params.put("language", HkApplication.application.language());
		params.put("msgToken", msgToken);
		params.put("method", "listTrack");

		HttpUtil.get(Urls.address, params, new JsonHttpResponseHandler() {
			@Override
			public void setRequestURI(URI requestURI) {
				LogUtil.i(TAG, "queryTrack/setRequestURI", requestURI.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtil.i(TAG, "queryTrack/onSuccess", response.toString());

				JSONObject result = response.optJSONObject("result");
				String error = response.optString("error");

				// On Android, optString returns the text null for a JSON null, so both an absent
				// error and a null one fall through to the success branch.
				if (!TextUtils.isEmpty(error) && !error.equals("null")) {
					Toast.makeText(MyTrackActivity.this, error, Toast.LENGTH_LONG).show();
				} else {
					JSONArray trackList = result.optJSONArray("trackList");
					adapter.clear();
					String mounth = "";
					for (int i = 0; trackList != null && i < trackList.length(); i++) {
						JSONObject track = trackList.optJSONObject(i);
						// startTime：yyyy-MM-dd HH:mm
						String startTime = track.optString("startTime");
						// A header is inserted only when the first seven characters differ from
						// the previous ride's, so each month gets a single header only if its
						// rides come in one contiguous run.
						if (!startTime.substring(0, 7).equals(mounth)) {
							// 新的月份先加一行月份标题
							mounth = startTime.substring(0, 7);
							HashMap<String, String> header = new HashMap<String, String>();
							header.put("isItemMounth", "true");
							header.put("mounth", mounth);
							itemList.add(header);
						}
						int duration = track.optInt("duration");
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("isItemMounth", "false");
						item.put("day", startTime.substring(8, 10));
						// duration is treated as seconds: 3725 gives 3725/3600=1, 3725/60%60=2 and
						// 3725%60=5, shown as 01:02:05; hours above 99 simply widen the first
						// field.
						item.put("time", String.format("%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60));
						item.put("distance", track.optString("distance") + " km");
						itemList.add(item);
					}
					// The list is redrawn once after all rows are appended, not per row.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Any failure that reaches this JSON overload shows the same timeout toast,
				// whatever the status code.
				Toast.makeText(MyTrackActivity.this, getString(R.string.activity_nettimeout), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
