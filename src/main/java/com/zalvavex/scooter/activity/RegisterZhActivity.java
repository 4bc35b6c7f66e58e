package com.zalvavex.scooter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvavex.scooter.R;

public class RegisterZhActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.register_title);
		setContentView(title);
	}
}
