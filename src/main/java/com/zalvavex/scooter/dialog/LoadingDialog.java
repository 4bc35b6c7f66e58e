/*
 * Dialog titled with the loading string whose only content is a ProgressBar built in code, shown
 * as a spinner.
 */
package com.zalvavex.scooter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.zalvavex.scooter.R;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context);
		setTitle(R.string.loading);
		setContentView(new ProgressBar(context));
	}
}
