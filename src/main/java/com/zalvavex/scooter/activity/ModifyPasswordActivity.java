/*
 * Lets a logged-in user change their password by sending the old and new values, with the stored
 * token, to the server's passwordSubmit method. A non-empty error in the reply is shown as a toast
 * and the form stays open. Otherwise the reply's info is shown, the saved password preference is
 * updated and the screen closes.
 */
package com.zalvavex.scooter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scooter.HkApplication;
import com.zalvavex.scooter.R;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.db.PreferenceUtil;
import com.zalvavex.scooter.network.HttpUtil;
import com.zalvavex.scooter.network.Urls;
import com.zalvavex.scooter.util.AliIconUtil;
import com.zalvavex.scooter.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URI;

import org.apache.http.Header;
import org.json.JSONObject;

public class ModifyPasswordActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "ModifyPasswordActivity";
	private EditText old_password, new_password;
	private Button submit_button;

	private boolean isLoadOver = false;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is tracked in the shared list so the main screen's exit can finish it.
		// onDestroy removes it.
		GVariable.activityList.add(this);

		setContentView(R.layout.modify_password_activity);

		initAliIcon();

		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		submit_button = (Button) findViewById(R.id.submit_button);
		submit_button.setOnClickListener(this);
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
		case R.id.submit_button:
			modifyPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order: token, then old password, then new password. The first one that is
	 * empty shows its toast, and no request is sent.
	 */
	private void modifyPassword() {
		isLoading = true;

		String msgToken = PreferenceUtil.getString(this, "key_token", "");
		if (TextUtils.isEmpty(msgToken)) {
			Toast.makeText(ModifyPasswordActivity.this, getString(R.string.activity_plogin), Toast.LENGTH_SHORT).show();
		} else {
			final String oldPwd = old_password.getText().toString();
			final String newPwd = new_password.getText().toString();
			if (oldPwd.isEmpty()) {
				Toast.makeText(ModifyPasswordActivity.this, getString(R.string.activity_oripassword), Toast.LENGTH_SHORT).show();
			} else if (newPwd.isEmpty()) {
				Toast.makeText(ModifyPasswordActivity.this, getString(R.string.activity_password), Toast.LENGTH_SHORT).show();
			} else {
				RequestParams params = new RequestParams();
				String requestId = HkApplication.application.getAppId();
				params.put("requestId", requestId);
				params.put("language", HkApplication.application.language());
				params.put("msgToken", msgToken);
				params.put("method", "passwordSubmit");
				params.put("origPwd", oldPwd);
				params.put("newPwd", newPwd);

				// Both passwords travel as query parameters of a GET request to Urls.address.
				HttpUtil.get(Urls.address, params, new JsonHttpResponseHandler() {
					@Override
					public void setRequestURI(URI requestURI) {
						// the query carries the passwords, so only the path is logged
						LogUtil.i(TAG, "modifyPassword/setRequestURI", String.valueOf(requestURI.getPath()));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						LogUtil.i(TAG, "modifyPassword/onSuccess", response.toString());
						isLoading = false;

						final JSONObject result = response.optJSONObject("result");
						final String error = response.optString("error");

						// A JSON null error field can read as the text "null", so that value is
						// treated as no error as well.
						if (!TextUtils.isEmpty(error) && !error.equals("null")) {
							Toast.makeText(ModifyPasswordActivity.this, error, Toast.LENGTH_LONG).show();
							isLoadOver = true;
						} else {
							final String info = result.optString("info");
							Toast.makeText(ModifyPasswordActivity.this, info, Toast.LENGTH_SHORT).show();
							// 只在记住密码时存储新密码
							PreferenceUtil.setString(ModifyPasswordActivity.this, "user_password",
									PreferenceUtil.getBoolean(ModifyPasswordActivity.this, "is_remember_password", false) ? newPwd : "");
							finish();
						}
					}

					// Any network or HTTP failure shows the generic failure message and leaves the
					// form open for another try.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						if (ModifyPasswordActivity.this != null) {
							Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.activity_modifypasswfail), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
}
