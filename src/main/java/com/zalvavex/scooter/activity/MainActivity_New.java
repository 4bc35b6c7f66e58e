/*
 * Runs the app's main screen: four bottom tabs swap fragments in one content frame, while startup
 * brings Bluetooth LE up and reaches the scooter. On create it binds a travel-record service
 * chosen by locale, then turns the adapter on and polls until it is on. After that it either scans
 * for a device or binds the scooter service for a stored address. The scan listener, the
 * state-change receiver and the service connection all write shared GVariable fields such as
 * connectState, scooterDevice and bluetoothLeService. A second back press within two seconds
 * finishes every tracked activity and ends the process.
 */
package com.zalvavex.scooter.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.zalvavex.scooter.HkApplication;
import com.zalvavex.scooter.R;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.db.PreferenceUtil;
import com.zalvavex.scooter.fragment.BaseFragment;
import com.zalvavex.scooter.fragment.ChatRoomFragment;
import com.zalvavex.scooter.fragment.HomeFragment;
import com.zalvavex.scooter.fragment.MineFragment;
import com.zalvavex.scooter.fragment.PositionFragment;
import com.zalvavex.scooter.fragment.PositionGoogleFragment;
import com.zalvavex.scooter.network.HttpUtil;
import com.zalvavex.scooter.network.UpdateCilent;
import com.zalvavex.scooter.network.Urls;
import com.zalvavex.scooter.service.BluetoothScooterService;
import com.zalvavex.scooter.service.ScanBleDevice;
import com.zalvavex.scooter.service.TravelGoogleRecordService;
import com.zalvavex.scooter.service.TravelRecordService;
import com.zalvavex.scooter.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity_New extends FragmentActivity implements View.OnClickListener {
	protected static final String TAG = "MainActivity_New";
	private String msgToken;
	private BluetoothAdapter mBluetoothAdapter;
	private BTBroadcastReceiver mBTReceiver;
	private LinearLayout layout_bottom;
	private HomeFragment mHomeFragment;
	private PositionFragment mPositionFragment;
	private PositionGoogleFragment mPositionGoogleFragment;
	private ChatRoomFragment mMessageFragment;
	private MineFragment mMineFragment;
	private ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	private String uploadId = "";

	/**
	 * Binding with BIND_AUTO_CREATE keeps the travel-record service created while it is bound.
	 * Nothing is read from its binder, so both callbacks are empty, and onDestroy unbinds it.
	 */
	private final ServiceConnection travelServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracking the activity in GVariable.activityList lets exitApp finish it along with the
		// others.
		GVariable.activityList.add(this);

		// The shared state starts as disconnected, and the scan and connect steps below overwrite
		// it as they progress.
		GVariable.connectState = getString(R.string.disconnected);
		initBlueTooth();
		// The receiver covers the adapter turning on or off later. initBlueTooth only handles the
		// state at startup.
		registerBTReceiver();

		// The same isZh test picks the fragment for the position tab in onClick.
		if (HkApplication.application.isZh()) {
			Intent intent = new Intent(this, TravelRecordService.class);
			bindService(intent, travelServiceConnection, BIND_AUTO_CREATE);
		} else {
			Intent intent = new Intent(this, TravelGoogleRecordService.class);
			bindService(intent, travelServiceConnection, BIND_AUTO_CREATE);
		}
		ShareSDK.initSDK(this);

		// The layout must be set before init, because init looks up the bottom bar views by id.
		setContentView(R.layout.activity_main_new);
		init();
	}

	private void init() {
		GVariable.activityList.add(this);

		// A missing token reads as "", which onClick treats as logged out.
		msgToken = PreferenceUtil.getString(MainActivity_New.this, "key_token", "");

		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);

		LinearLayout home_layout = (LinearLayout) findViewById(R.id.home_layout);
		LinearLayout position_layout = (LinearLayout) findViewById(R.id.position_layout);
		LinearLayout message_layout = (LinearLayout) findViewById(R.id.message_layout);
		LinearLayout mine_layout = (LinearLayout) findViewById(R.id.mine_layout);

		home_layout.setOnClickListener(this);
		position_layout.setOnClickListener(this);
		message_layout.setOnClickListener(this);
		mine_layout.setOnClickListener(this);

		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}

		mHomeFragment = new HomeFragment();
		mPositionFragment = new PositionFragment();
		mPositionGoogleFragment = new PositionGoogleFragment();
		mMessageFragment = new ChatRoomFragment();
		mMineFragment = new MineFragment();

		// Only the home fragment goes into the frame at startup. The others are added on first use
		// by changeFragment, and fragmentList records which ones are already in the frame.
		fragmentList.add(mHomeFragment);
		getFragmentManager().beginTransaction().add(R.id.content_frame, mHomeFragment).commit();

		// Automatic update checks are on unless the preference has been set to false.
		boolean isCheckAppAuto = PreferenceUtil.getBoolean(this, "auto_check_update", true);
		if (isCheckAppAuto) {
			checkUpdate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only the home tab allows sensor rotation (see onClick), so only that tab can reach this
		// landscape branch. There the bottom bar is hidden and the window goes full screen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layout_bottom.setVisibility(View.GONE);
			fullScreen(true);
		} else {
			layout_bottom.setVisibility(View.VISIBLE);
			fullScreen(false);
		}
	}

	/**
	 * FLAG_FULLSCREEN is set or cleared through the window attributes, and FLAG_LAYOUT_NO_LIMITS
	 * is toggled with it. This lets content extend past the system bars only while in landscape.
	 */
	private void fullScreen(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBTReceiver);
		// Removing pending poll messages stops the handler from touching the adapter after the
		// activity is gone.
		initBlueToothHandler.removeMessages(0);
		GVariable.activityList.remove(this);
		ShareSDK.stopSDK();
		// The current gear is saved so it can be read back from preferences later.
		PreferenceUtil.setInt(this, "CURRENT_GEAR", GVariable.currentGear);
		GVariable.stopTask();
		GVariable.activityList.remove(this);
		if (GVariable.bluetoothLeService != null) {
			GVariable.bluetoothLeService.disconnect();
		}
		unbindService(travelServiceConnection);
		// Unbinding a connection that was never bound throws IllegalArgumentException, so the
		// scooter service is unbound only when initBleService has run.
		if (isBleServiceBound) {
			unbindService(mServiceConnection);
		}
		super.onDestroy();
	}

	/**
	 * With no BLE feature or no adapter, this returns without starting the poll. Otherwise message
	 * 0 starts the enable-and-wait loop in initBlueToothHandler.
	 */
	private void initBlueTooth() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			return;
		} else {
			Log.i(TAG, "Try to initBlueTooth=");

			BluetoothManager bManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bManager.getAdapter();
			// 检查设备上是否支持蓝牙
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
				return;
			}
			initBlueToothHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Each message calls enable() and then checks the state. If the adapter is not yet STATE_ON,
	 * the handler reposts itself after 1000 ms. Example: an adapter that needs 2.5 s is checked at
	 * about 0, 1000, 2000 and 3000 ms, and only the check near 3000 ms goes on. After that, a
	 * stored address is used directly; a null or empty one starts a scan.
	 */
	private Handler initBlueToothHandler = new Handler() {
		public void handleMessage(Message msg) {
			mBluetoothAdapter.enable();
			if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
				String device = PreferenceUtil.getString(MainActivity_New.this, "key_yundongche", null);
				LogUtil.i(TAG, "initBlueTooth", "device=" + device);
				if (TextUtils.isEmpty(device)) {
					scanBleDevice();
				} else {
					GVariable.scooterDevice = device;
					initBleService();
				}
			} else {
				initBlueToothHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Every status callback sets connectState to the searching text, whatever status string
	 * arrives.
	 */
	private void scanBleDevice() {
		new ScanBleDevice(this, new ScanBleDevice.SearchListener() {
			@Override
			public void setStatus(String status) {
				GVariable.connectState = getString(R.string.activity_searhdevice);
			}

			@Override
			public void setAddress(String address) {
				GVariable.scooterDevice = address;
				// If the scooter service is already bound, the code connects at once. After 3 s it
				// looks at that result: success marks the state as connecting, and failure
				// triggers one retry that is checked after another 3 s. If the retry also fails, a
				// fresh scan starts. If the service is not yet bound, binding it makes
				// onServiceConnected connect to the address stored just above.
				if (GVariable.bluetoothLeService != null) {
					final boolean isConnecting = GVariable.bluetoothLeService.connect(GVariable.scooterDevice);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isConnecting) {
								GVariable.connectState = getString(R.string.connecting);
							} else {
								final boolean isRetryConnecting = GVariable.bluetoothLeService.connect(GVariable.scooterDevice);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (isRetryConnecting) {
											GVariable.connectState = getString(R.string.connecting);
										} else {
											scanBleDevice();
										}
									}
								}, 3000);
							}
						}
					}, 3000);
				} else {
					initBleService();
				}
			}
		});
	}

	// 绑定过车辆服务，销毁时解绑
	private boolean isBleServiceBound = false;

	private void initBleService() {
		Intent gattServiceIntent = new Intent(this, BluetoothScooterService.class);
		boolean isBind = bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		isBleServiceBound = true;
		Log.w(TAG, "Try to bindService=" + isBind);
	}

	/**
	 * Both callers set GVariable.scooterDevice before binding, and onServiceConnected connects to
	 * that address. The service is published through GVariable so the scan listener and onDestroy
	 * can reach it. connect is attempted only when initialize() succeeds; on failure only a toast
	 * is shown.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// 初始化蓝牙服务，或者连接蓝牙
			GVariable.bluetoothLeService = ((BluetoothScooterService.LocalBinder) service).getService();
			if (!GVariable.bluetoothLeService.initialize()) {
				Log.e(TAG, "蓝牙初始化失败");
				Toast.makeText(getApplicationContext(), "蓝牙初始化失败", Toast.LENGTH_LONG).show();
			} else {
				Log.i(TAG, "蓝牙初始化成功");
				GVariable.connectState = getString(R.string.connecting);
				GVariable.bluetoothLeService.connect(GVariable.scooterDevice);
				Log.i(TAG, "mBluetoothLeService is connect");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	};

	/**
	 * Only ACTION_STATE_CHANGED is registered, so onReceive sees adapter on/off transitions and
	 * nothing else.
	 */
	private void registerBTReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mBTReceiver = new BTBroadcastReceiver();
		registerReceiver(mBTReceiver, filter);
	}

	private class BTBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing EXTRA_STATE defaults to -1, which matches neither STATE_ON nor
				// STATE_OFF, so nothing happens. STATE_ON scans when no device address is known
				// and binds the service otherwise.
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					LogUtil.i(TAG, "BTBroadcastReceiver", "GVariable.scooterDevice=" + GVariable.scooterDevice);
					if (TextUtils.isEmpty(GVariable.scooterDevice)) {
						scanBleDevice();
					} else {
						initBleService();
					}
				} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
					// Turning Bluetooth off clears the shared connected flag and status before the
					// refresh broadcast goes out.
					GVariable.isConnected = false;
					GVariable.connectState = getString(R.string.disconnected);
					// 关闭蓝牙后，需要通知联调界面刷新状态
					sendBroadcast(new Intent("com.zalvavex.bluetooth.scooter.ACTION_UPDATE_CONNECT"));
				}
			}
		}
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume=" + System.currentTimeMillis());
		super.onResume();
		// 登录后回到本页，重新读取token
		msgToken = PreferenceUtil.getString(MainActivity_New.this, "key_token", "");
	}

	@Override
	public void onClick(View v) {
		// Home and Mine always switch. Position and Message need a token; without one they open
		// LoginActivity and leave the current tab and selection as they are. Only Home allows
		// sensor rotation, and the other tabs lock to portrait.
		switch (v.getId()) {
		case R.id.home_layout:
			changeSelectButton(0);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			changeFragment(mHomeFragment);
			break;
		case R.id.position_layout:
			if (TextUtils.isEmpty(msgToken)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				changeSelectButton(1);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (HkApplication.application.isZh()) {
					changeFragment(mPositionFragment);
				} else {
					changeFragment(mPositionGoogleFragment);
				}
			}
			break;
		case R.id.message_layout:
			if (TextUtils.isEmpty(msgToken)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				changeSelectButton(2);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				changeFragment(mMessageFragment);
			}
			break;
		case R.id.mine_layout:
			changeSelectButton(3);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			changeFragment(mMineFragment);
			break;
		default:
			break;
		}
	}

	/**
	 * A single transaction hides every fragment already in the frame, then adds the target on
	 * first use or shows it. The hide and the show commit together. A null fragment commits
	 * nothing, so the screen stays as it was.
	 */
	public void changeFragment(BaseFragment fragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		hideFragment(transaction);
		if (fragment != null) {
			if (!fragmentList.contains(fragment)) {
				fragmentList.add(fragment);
				transaction.add(R.id.content_frame, fragment);
			} else {
				transaction.show(fragment);
			}
			transaction.commit();
		}
	}

	public void hideFragment(FragmentTransaction transaction) {
		for (int i = 0; i < fragmentList.size(); i++) {
			transaction.hide(fragmentList.get(i));
		}
	}

	/**
	 * All four tabs are first reset to gray with the unselected icon, then the tab at index is
	 * drawn red and selected. An index outside 0..3 leaves every tab gray.
	 */
	private void changeSelectButton(int index) {
		ImageView home_img = (ImageView) findViewById(R.id.home_img);
		ImageView position_img = (ImageView) findViewById(R.id.position_img);
		ImageView message_img = (ImageView) findViewById(R.id.message_img);
		ImageView mine_img = (ImageView) findViewById(R.id.mine_img);

		TextView home_text = (TextView) findViewById(R.id.home_text);
		TextView position_text = (TextView) findViewById(R.id.position_text);
		TextView message_text = (TextView) findViewById(R.id.message_text);
		TextView mine_text = (TextView) findViewById(R.id.mine_text);

		int gray = getResources().getColor(R.color.bootom_gray);
		int red = getResources().getColor(R.color.bootom_red);

		home_img.setImageResource(R.drawable.bootom_unsel_home);
		home_text.setTextColor(gray);

		position_img.setImageResource(R.drawable.bootom_unsel_pos);
		position_text.setTextColor(gray);

		message_img.setImageResource(R.drawable.bootom_unsel_msg);
		message_text.setTextColor(gray);

		mine_img.setImageResource(R.drawable.bootom_unsel_mine);
		mine_text.setTextColor(gray);

		if (index == 0) {
			home_img.setImageResource(R.drawable.bootom_sel_home);
			home_text.setTextColor(red);
		} else if (index == 1) {
			position_img.setImageResource(R.drawable.bootom_sel_pos);
			position_text.setTextColor(red);
		} else if (index == 2) {
			message_img.setImageResource(R.drawable.bootom_sel_msg);
			message_text.setTextColor(red);
		} else if (index == 3) {
			mine_img.setImageResource(R.drawable.bootom_sel_mine);
			mine_text.setTextColor(red);
		}
	}

	/**
	 * isExit is true only in the 2000 ms window after the first back press. mHandler's delayed
	 * message clears it.
	 */
	private boolean isExit = false;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * 监听返回键，按两次退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 确认退出
	 */
	private void confirmExit() {
		// The first press arms the flag, shows the hint and schedules the reset. A second press
		// within the window zeroes runDistance and starts the exit through uploadHandler.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, getResources().getString(R.string.activity_closeprogram), Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			GVariable.runDistance = 0;
			uploadHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Message 1 posts message 2 after 1 ms, and any other message calls exitApp. So the exit runs
	 * on a later pass of the message loop, not inside the key event.
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				uploadHandler.sendEmptyMessageDelayed(2, 1);
			} else {
				exitApp();
			}
		}
	};

	// 退出APP
	private void exitApp() {
		// Every activity in the shared list is asked to finish, then System.exit(0) ends the whole
		// process.
		int size = GVariable.activityList.size();
		for (int i = 0; i < size; i++) {
			Activity activity = GVariable.activityList.get(i);
			if (activity != null) {
				activity.finish();
			}
		}
		System.exit(0);
	}

	/**
	 * 检测软件是否需要升级
	 */
	private void checkUpdate() {
		// A "start" request sends app id, device id, version code, model and OS release. Example:
		// a reply whose result.versionCheck has needUpdate "Y" and allowSkip "N" shows the dialog
		// with status "force". Any other allowSkip gives "recommend". Missing objects or fields
		// read as null or "", so no dialog appears. No failure handler is set, so network errors
		// show nothing.
		RequestParams params = new RequestParams();
		String requestId = HkApplication.application.getAppId();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		params.put("requestId", requestId);
		params.put("deviceId", tm.getDeviceId());
		params.put("method", "start");
		params.put("appVersion", getVersion() + "");
		params.put("deviceModel", android.os.Build.MODEL);
		params.put("platType", "A");
		params.put("platDesc", android.os.Build.VERSION.RELEASE);
		HttpUtil.get(Urls.address, params, new JsonHttpResponseHandler() {
			@Override
			public void setRequestURI(URI requestURI) {
				LogUtil.i(TAG, "checkUpdate/setRequestURI", requestURI.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				JSONObject result = response.optJSONObject("result");
				if (result != null) {
					JSONObject versionCheck = result.optJSONObject("versionCheck");
					if (versionCheck != null) {
						String needUpdate = versionCheck.optString("needUpdate");
						String allowSkip = versionCheck.optString("allowSkip");
						String verDesc = versionCheck.optString("verDesc");
						final String httpurl = versionCheck.optString("downloadUrl");
						if (needUpdate != null && needUpdate.equals("Y")) { // 需要更新
							Map<String, String> map = new HashMap<String, String>();
							if (allowSkip != null && allowSkip.equals("N")) { // 不允许跳过，强制更新
								map.put("status", "force");
							} else {
								map.put("status", "recommend");
							}
							map.put("url", httpurl);
							map.put("info", verDesc);
							UpdateCilent.getUpdateClient().showDialog(MainActivity_New.this, map, true);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns the installed versionCode, or 0 if the package cannot be found.
	 */
	private int getVersion() {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
