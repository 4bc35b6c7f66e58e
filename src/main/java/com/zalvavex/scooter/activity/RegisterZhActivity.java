/*
 * Activity subclass with no overrides, so it sets no content and shows an empty window.
 */
package com.zalvavex.scooter.activity;

import android.app.Activity;

public class RegisterZhActivity extends Activity {
}
