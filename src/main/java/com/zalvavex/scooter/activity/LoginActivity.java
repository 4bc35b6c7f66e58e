/*
 * Shows the sign-in screen and signs the user in either with a phone number and password or with a
 * WeChat profile fetched through ShareSDK. onCreate wires every control to onClick, which sends
 * the login button to login(), the WeChat button to getMemberInfo, and the two text links to Zh or
 * En retrieval and registration screens. The WeChat profile travels from the ShareSDK listener
 * through loginHandler to thirdLogin. Both network paths send a GET to Urls.address, store the
 * returned token under "key_token" on success and open MainActivity_New. They share the isTimeOut
 * flag, which decides whether a timeout toast follows.
 */
package com.zalvavex.scooter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.zalvavex.scooter.HkApplication;
import com.zalvavex.scooter.R;
import com.zalvavex.scooter.bean.MemberInfo;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.db.PreferenceUtil;
import com.zalvavex.scooter.dialog.LoadingDialog;
import com.zalvavex.scooter.network.HttpUtil;
import com.zalvavex.scooter.network.Urls;
import com.zalvavex.scooter.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URI;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    protected static final String TAG = "LoginActivity";
    private EditText login_telephone;
    private EditText login_password;
    private Button login_btn;
    private TextView forgetpass_text;
    private TextView register_text;
    private ImageView qq_login_button;
    private ImageView weixin_login_button;
    private ImageView sina_login_button;
    /**
     * Application context, used for the ShareSDK lookup and for string lookups inside the ShareSDK
     * and network callbacks.
     */
    private Context context;
    /**
     * Shared by login and thirdLogin: set true before each request, cleared on success, and on
     * failure left true only when the status code is 0; the delayed check in onFinish reads it to
     * decide on the timeout toast.
     */
    private boolean isTimeOut = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Added to the shared activity list here and removed in onDestroy, so the list holds this
        // activity only while it exists.
        GVariable.activityList.add(this);
        // setContentView comes after requestWindowFeature, since window features must be requested
        // before content is added.
        setContentView(R.layout.activity_login);
        context = getApplicationContext();
        // 初始化UI
        login_telephone = (EditText) findViewById(R.id.login_telephone);
        login_password = (EditText) findViewById(R.id.login_password);
        login_btn = (Button) findViewById(R.id.login_btn);
        forgetpass_text = (TextView) findViewById(R.id.forgetpass_text);
        register_text = (TextView) findViewById(R.id.register_text);
        qq_login_button = (ImageView) findViewById(R.id.qq_login_button);
        weixin_login_button = (ImageView) findViewById(R.id.weixin_login_button);
        sina_login_button = (ImageView) findViewById(R.id.sina_login_button);

        login_btn.setOnClickListener(this);
        forgetpass_text.setOnClickListener(this);
        register_text.setOnClickListener(this);
        qq_login_button.setOnClickListener(this);
        weixin_login_button.setOnClickListener(this);
        sina_login_button.setOnClickListener(this);

        initView();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");

        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        GVariable.activityList.remove(this);
        super.onDestroy();
    }

    /**
     * 初始化登录 记录电话号码和密码
     */
    private void initView() {
        // Defaults of "" leave both fields empty on first launch; the account is always restored,
        // the password only when is_remember_password is true, matching what login() writes.
        String account = PreferenceUtil.getString(this, "user_account", "");
        String password = PreferenceUtil.getString(this, "user_password", "");
        login_telephone.setText(account);
        boolean remPassword = PreferenceUtil.getBoolean(this, "is_remember_password", false);
        if (remPassword) {
            login_password.setText(password);
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click to pick the Zh or En variant of the retrieval and registration
        // screens.
        boolean isZh = HkApplication.application.isZh();

        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            // Password retrieval keeps this screen on the back stack, while registration calls
            // finish() so the user does not come back to it.
            case R.id.forgetpass_text:
                if (isZh) {
                    Intent intent = new Intent(this, RetrievePasswordZhActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, RetrievePasswordEnActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.register_text:
                if (isZh) {
                    Intent intent = new Intent(this, RegisterZhActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, RegisterEnActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.weixin_login_button:
                getMemberInfo(Wechat.NAME);
                break;
            default:
                break;
        }
    }

    private void getMemberInfo(String platForm_name) {
        Log.i(TAG, "获取具体信息");
        // The listener is set before showUser is called, so that call's result reaches onComplete,
        // onError or onCancel; errors and cancels are only logged.
        Platform platForm = ShareSDK.getPlatform(context, platForm_name);
        platForm.SSOSetting(false);
        platForm.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i(TAG, "错误\ue1e4 " + platform.getName() + "   " + i + "   " + throwable.toString());
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> res) {

                // Every key read here (openid, sex, headimgurl, nickname) must be present in res,
                // because toString is called on each value directly.
                MemberInfo memberInfo = new MemberInfo();
                memberInfo.setId(res.get("openid").toString());

                // Only the string "1" maps to the man label; any other value, such as "2" or "0",
                // is stored as the woman label.
                if (res.get("sex").toString().equals("1")) {
                    memberInfo.setSex(context.getString(R.string.layout_man));
                } else {
                    memberInfo.setSex(context.getString(R.string.layout_woman));
                }

                memberInfo.setAvatar(res.get("headimgurl").toString());
                memberInfo.setNick(res.get("nickname").toString());

                // The profile is handed to loginHandler instead of calling thirdLogin here, so the
                // request and its dialog start on the handler's thread.
                Message msg = loginHandler.obtainMessage();
                msg.what = 1;
                msg.obj = memberInfo;
                loginHandler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i(TAG, "取消 ");
            }
        });
        platForm.showUser(null);
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument constructor
     * binds it to the main looper; only what == 1 is handled, and it always tags the login as
     * WEIXIN.
     */
    private Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    thirdLogin((MemberInfo) msg.obj, "WEIXIN");
            }
        }
    };

    /**
     * Sends the third-party profile as a "register" call whose username is the platform id; unlike
     * login(), success needs only a non-empty msgToken.
     */
    private void thirdLogin(final MemberInfo info, String plat) {

        LogUtil.i(TAG, "thirdLogin", plat);

        RequestParams params = new RequestParams();
        String requestId = HkApplication.application.getAppId();

        LogUtil.i(TAG, "thirdLogin1", plat);

        params.put("requestId", requestId);
        params.put("language", HkApplication.application.language());
        params.put("method", "register");
        params.put("username", info.getId());
        params.put("nickName", info.getNick());
        // gender carries the localized label chosen in getMemberInfo, not the raw sex code.
        params.put("gender", info.getSex());
        // A full-width colon '：' in the avatar URL becomes an ASCII ':' before sending.
        params.put("userImg", info.getAvatar().replace("：", ":"));
        params.put("platForm", plat);
        LogUtil.i(TAG, "thirdLogin2", plat);

        final LoadingDialog loadingDialog = new LoadingDialog(LoginActivity.this);
        loadingDialog.show();

        isTimeOut = true;


        LogUtil.i(TAG, "thirdLogin3", plat);
        HttpUtil.get(Urls.address, params, new JsonHttpResponseHandler() {
            @Override
            public void setRequestURI(URI requestURI) {
                LogUtil.i(TAG, "thirdLogin/setRequestURI", requestURI.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                LogUtil.i(TAG, "thirdLogin/onSuccess", response.toString());
                isTimeOut = false;
                JSONObject result = response.optJSONObject("result");
                String error = response.optString("error");

                // optString yields "" for a missing key and the text "null" for a JSON null, so
                // both count as no error; any other text is shown as is.
                if (!TextUtils.isEmpty(error) && !error.equals("null")) {
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                } else {

                    // result must be present here, as optJSONObject returns null when the key is
                    // missing.
                    String msgToken = result.optString("msgToken");
                    if (!TextUtils.isEmpty(msgToken)) {

                        // The token is stored before MainActivity_New starts, and finish() takes
                        // the login screen off the back stack.
                        PreferenceUtil.setString(LoginActivity.this, "key_token", msgToken);
                        Intent intent = new Intent(LoginActivity.this, MainActivity_New.class);
                        startActivity(intent);
                        finish();
                    } else {
                        String msgError = context.getString(R.string.activity_loginerror);
                        Toast.makeText(LoginActivity.this, msgError, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Status 0 means no HTTP response arrived, so the flag stays true and the timeout
                // toast follows the error toast; a real status such as 500 clears it and only the
                // error toast shows.
                isTimeOut = statusCode == 0;
                if (LoginActivity.this != null) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.activity_loginerrordetail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The async client calls onFinish after onSuccess or onFailure, so the flag
                // already holds its final value when the check below runs 2000 ms later.
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isTimeOut) {
                            if (LoginActivity.this != null) {
                                Toast.makeText(LoginActivity.this, context.getString(R.string.activity_nettimeout), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, 2000);
            }

        });
    }

    /**
     * Checks the phone field first, then the password; only when both are non-empty are
     * preferences saved and the request sent. A phone made of spaces is not empty and passes.
     */
    private void login() {
        String phoneNumber = login_telephone.getText().toString();
        String password = login_password.getText().toString();


        if (phoneNumber.isEmpty()) {
            Toast.makeText(LoginActivity.this, getString(R.string.activity_enternumber), Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(LoginActivity.this, getString(R.string.activity_enterpassword), Toast.LENGTH_SHORT).show();
        } else {
            // 存储用户账号；密码只在记住密码时存储
            PreferenceUtil.setString(LoginActivity.this, "user_account", phoneNumber);
            // Writing "" when remembering is off also erases a password saved earlier, so initView
            // leaves the field blank next time.
            PreferenceUtil.setString(LoginActivity.this, "user_password",
                    PreferenceUtil.getBoolean(LoginActivity.this, "is_remember_password", false) ? password : "");
            RequestParams params = new RequestParams();
            String requestId = HkApplication.application.getAppId();
            params.put("requestId", requestId);
            params.put("language", HkApplication.application.language());
            // Same endpoint as thirdLogin, told apart by method "login".
            params.put("method", "login");
            params.put("password", password);
            params.put("username", phoneNumber);

            final LoadingDialog loadingDialog = new LoadingDialog(LoginActivity.this);
            loadingDialog.show();

            isTimeOut = true;

            HttpUtil.get(Urls.address, params, new JsonHttpResponseHandler() {
                @Override
                public void setRequestURI(URI requestURI) {
                    // the query carries the password, so only the path is logged
                    LogUtil.i(TAG, "login/setRequestURI", requestURI.getPath());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                    LogUtil.i(TAG, "login/onSuccess", response.toString());
                    isTimeOut = false;
                    JSONObject result = response.optJSONObject("result");
                    String error = response.optString("error");

                    if (!TextUtils.isEmpty(error) && !error.equals("null")) {

                        Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();


                    } else {

                        String msgToken = result.optString("msgToken");
                        JSONArray appUserInfoResults = result.optJSONArray("appUserInfoResults");

                        // An empty array still counts, since optJSONArray returns null only when
                        // the key is missing or not an array: a token with "appUserInfoResults":
                        // [] signs in, while a token without that key shows the login error.
                        if (!TextUtils.isEmpty(msgToken) && appUserInfoResults != null) {

                            PreferenceUtil.setString(LoginActivity.this, "key_token", msgToken);

                            Intent intent = new Intent(LoginActivity.this, MainActivity_New.class);
                            startActivity(intent);
                            finish();
                        } else {

                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.activity_loginerror), Toast.LENGTH_LONG).show();
                        }

                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Same rule as in thirdLogin: status 0 keeps the timeout toast pending.
                    isTimeOut = statusCode == 0;
                    if (LoginActivity.this != null) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.activity_loginerrordetail), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    final Handler handler = new Handler();
                    // Runs 2000 ms after the dialog closes, so the timeout toast appears after any
                    // error toast from onFailure.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isTimeOut) {
                                if (LoginActivity.this != null) {
                                    Toast.makeText(LoginActivity.this, context.getString(R.string.activity_nettimeout), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, 2000);

                }
            });

        }
    }
}
