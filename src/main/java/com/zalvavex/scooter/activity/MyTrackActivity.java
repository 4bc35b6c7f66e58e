package com.zalvavex.scooter.activity;

import android.app.Activity;

public class MyTrackActivity extends Activity {
}
