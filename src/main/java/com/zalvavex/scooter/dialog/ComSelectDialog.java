/*
 * Wraps an AlertDialog single-choice list. Labels get the unit appended, a tap only records the
 * row in selected, and the positive button hands the untouched item text to the listener.
 * Cancelling or dismissing calls nothing.
 */
package com.zalvavex.scooter.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvavex.scooter.R;

import java.util.ArrayList;

/**
 * 单选对话框：每项后显示单位，确定后把所选项的原文交给监听器
 */
public class ComSelectDialog {

	public interface SelectListener {
		void unitName(String name);
	}

	private final AlertDialog.Builder builder;
	private int selected;

	public ComSelectDialog(Context context, String title, final ArrayList<String> items, int select, String unit,
			final SelectListener listener) {
		selected = select;
		String[] labels = new String[items.size()];
		for (int i = 0; i < labels.length; i++) {
			// With unit km, items 10 and 20 show as 10 km and 20 km, yet confirming the second
			// passes just 20; an empty unit leaves the labels as they are.
			labels[i] = unit.isEmpty() ? items.get(i) : items.get(i) + " " + unit;
		}
		builder = new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(labels, select, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selected = which;
					}
				}).setPositiveButton(R.string.layout_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.unitName(items.get(selected));
					}
				}).setNegativeButton(R.string.layout_cancel, null);
	}

	public void show() {
		builder.show();
	}
}
