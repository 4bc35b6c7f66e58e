/*
 * Runs the main scooter dashboard. One inflated view holds a portrait copy and a landscape copy of
 * every control, and the one that matches the orientation is shown while updates are mirrored onto
 * both. Button, touch and dialog handlers write wanted settings into shared GVariable fields and
 * raise pending flags. GattUpdateReceiver takes Bluetooth broadcasts, checks each data frame in
 * analysisData and passes it to analysisPone, analysisPtwo or analysisPWD, which either confirm a
 * pending request or copy the scooter's values into GVariable and the views. A one-second Timer
 * counts riding time, and a stored login token lets queryUserInfo load the member profile.
 */
package com.zalvavex.scooter.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scooter.HkApplication;
import com.zalvavex.scooter.R;
import com.zalvavex.scooter.activity.LoginActivity;
import com.zalvavex.scooter.activity.ModleSettingActivity;
import com.zalvavex.scooter.activity.MyTrackActivity;
import com.zalvavex.scooter.activity.MyTrackGoogleAcrivity;
import com.zalvavex.scooter.activity.ScooterSettingActivity;
import com.zalvavex.scooter.activity.ScooterStateActivity;
import com.zalvavex.scooter.bean.MemberInfo;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.db.PreferenceUtil;
import com.zalvavex.scooter.network.HttpUtil;
import com.zalvavex.scooter.network.Urls;
import com.zalvavex.scooter.util.LogUtil;
import com.zalvavex.scooter.util.ToastUtil;
import com.zalvavex.scooter.view.PanelView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Most requests follow one pattern. A handler sets a GVariable value plus a matching flag whose
 * name ends in B. While that flag is set, the parsers only compare incoming frames with the wanted
 * value, and they clear the flag and isUpdate once the scooter reports it. With the flag clear,
 * frames overwrite the local value instead.
 */
@SuppressLint("ShowToast")
public class HomeFragment extends BaseFragment implements OnClickListener {
	private final static String TAG = "HomeFragment";
	/**
	 * Each control exists twice: the _port copy lives in layout_port and the plain copy in
	 * layout_land. Both copies are bound and kept current, so an orientation change only swaps
	 * visibility.
	 */
	private ImageView button_user_port, connect_scooter_state_port, scooter_horn_port,
	scooter_lamp_port, button_lock_scooter_port, button_unlock_scooter_port,button_status_port,button_track_port,
	button_setting_port,button_modle_port,button_scooter_switch_port,button_reduce_gears_port,
	button_add_gears_port,show_gears_port,
	button_user, connect_scooter_state, scooter_horn, scooter_lamp, button_lock_scooter, button_unlock_scooter,
	button_status,button_track,button_setting,button_modle,button_scooter_switch,button_reduce_gears,button_add_gears,
	show_gears,battery_img,battery_img_port;
	private RadioGroup licheng_radiogroup,licheng_radiogroup_port;
	private RadioButton buton_single_licheng,buton_single_licheng_port;
	private PanelView panel_view,panel_view_port;
	private LinearLayout layout_port;
	private RelativeLayout layout_land;
	// 顶部者个状态
	private TextView connect_state, connect_state_port, text_total_time, text_total_time_port, speed_unit,speed_unit_port, current_speed,current_speed_port, battery_percent, battery_percent_port;
	private TextView text_danci_licheng,text_danci_licheng_port, text_zong_licheng, text_shengyu_licheng,text_zong_licheng_port,text_shengyu_licheng_port;
	/**
	 * Holds the menu built by showPWDMenu. Its three buttons are handled in this fragment's
	 * onClick, which dismisses the menu through this field.
	 */
	private AlertDialog alertdialog;
	/**
	 * Token read from preference key key_token. Empty means not logged in: the user button then
	 * opens LoginActivity, and queryUserInfo sends nothing.
	 */
	private String msgToken;
	/**
	 * Resources of the host activity, set in onCreateView and used for every dialog title and
	 * toast text.
	 */
	private Resources res;
	private int checkIndex = 0;
	/**
	 * Last single-trip, total and remaining readings that were shown. analysisPone redraws a text
	 * only when a freshly computed value differs from these.
	 */
	private float singleCruise = 0.0f;
	private float totalCruise = 0.0f;
	private float lifeCruise = 0.0f;
	/**
	 * Built once by twinkle in onCreate. analysisPtwo starts it on both battery icons when the
	 * level reads 0.
	 */
	private AlphaAnimation alphaAnimation;// 闪烁动画
	private GattUpdateReceiver mGattUpdateReceiver;
	/**
	 * Shared by both radio groups. Whichever of the three readings is chosen, it sets visibility
	 * on both layouts' text views, so the hidden layout already matches when the device rotates.
	 */
	private OnCheckedChangeListener checkListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int id) {
			if (id == R.id.buton_single_licheng||id==R.id.buton_single_licheng_port) {
				text_danci_licheng.setVisibility(View.VISIBLE);
				text_zong_licheng.setVisibility(View.GONE);
				text_shengyu_licheng.setVisibility(View.GONE);
				text_danci_licheng_port.setVisibility(View.VISIBLE);
				text_zong_licheng_port.setVisibility(View.GONE);
				text_shengyu_licheng_port.setVisibility(View.GONE);
			} else if (id == R.id.buton_total_licheng||id==R.id.buton_total_licheng_port) {
				text_danci_licheng.setVisibility(View.GONE);
				text_zong_licheng.setVisibility(View.VISIBLE);
				text_shengyu_licheng.setVisibility(View.GONE);
				text_danci_licheng_port.setVisibility(View.GONE);
				text_zong_licheng_port.setVisibility(View.VISIBLE);
				text_shengyu_licheng_port.setVisibility(View.GONE);
			} else if (id == R.id.buton_next_licheng||id==R.id.buton_next_licheng_port) {
				text_danci_licheng.setVisibility(View.GONE);
				text_zong_licheng.setVisibility(View.GONE);
				text_shengyu_licheng.setVisibility(View.VISIBLE);
				text_danci_licheng_port.setVisibility(View.GONE);
				text_zong_licheng_port.setVisibility(View.GONE);
				text_shengyu_licheng_port.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Returns true so a long press is consumed and onClick does not also run for the same view.
	 * Long-pressing the single-trip button asks the scooter to clear that reading. Long-pressing
	 * the switch button requests power off. Long-pressing the unlock button opens the password
	 * menu, but only when stopped and a lock password is configured.
	 */
	public OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.buton_single_licheng_port:
			case R.id.buton_single_licheng:
				if (!GVariable.isConnected || GVariable.isLock) {
					unconnectlockedToast();
				} else {
					// Pending clear request. analysisPone resets cleanSinglemileage once the
					// reported single trip reaches exactly 0.0 while p1Data5B is set.
					GVariable.cleanSinglemileage = true;
					GVariable.p1Data5B = true;
					GVariable.setUpdate();
				}
				break;
			case R.id.button_scooter_switch_port:
			case R.id.button_scooter_switch:
				// isOpen false is the wanted state. analysisPone clears p1Data10B once bit 0x20 of
				// frame byte 10 reads off, and closehandler also drops it if frames stop.
				GVariable.isStartSendCommand = true;
				GVariable.p1Data10B = true;
				GVariable.isOpen = false;
				GVariable.p1Data10B = true;
				GVariable.setUpdate();
				break;

			case R.id.button_unlock_scooter_port:
			case R.id.button_unlock_scooter:
				// currentSpeed is an int truncated from the reported speed, so any reading under
				// 1.0, such as 0.9, counts as stopped here.
				if (GVariable.currentSpeed <= 0) {
					if (GVariable.isSetLock) {
						showPWDMenu();
					} else {
						ToastUtil.showToast(getActivity(),
								res.getString(R.string.activity_nopassword), Toast.LENGTH_SHORT);
					}
				}
				break;

			default:
				break;
			}
			return true;
		}
	};
	/**
	 * Momentary control: lampOn is true only while the finger is down. UP and CANCEL both clear
	 * it, so a gesture taken over by a parent still turns the lamp request off. It is refused with
	 * a toast when disconnected or locked. Returning true consumes every event for these views.
	 */
	public OnTouchListener lampListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent motion) {
			switch (v.getId()) {
			case R.id.scooter_lamp_port:
			case R.id.scooter_lamp:
				if (!GVariable.isConnected || GVariable.isLock) {
					unconnectlockedToast();
				} else {
					if (motion.getAction() == MotionEvent.ACTION_DOWN) {
						GVariable.lampOn = true;
						GVariable.setSendThreeFour();
					} else if (motion.getAction() == MotionEvent.ACTION_UP) {
						GVariable.lampOn = false;
						GVariable.setSendThreeFour();
					} else if (motion.getAction() == MotionEvent.ACTION_CANCEL) {
						GVariable.lampOn = false;
						GVariable.setSendThreeFour();
					}
				}
				break;

			default:
				break;
			}
			return true;
		}
	};
	/**
	 * Same press-and-hold handling as lampListener, driving hornOn instead of lampOn, with the
	 * same refusal when disconnected or locked.
	 */
	public OnTouchListener hornListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent motion) {
			switch (v.getId()) {
			case R.id.scooter_horn_port:
			case R.id.scooter_horn:
				if (!GVariable.isConnected || GVariable.isLock) {
					unconnectlockedToast();
				} else {
					if (motion.getAction() == MotionEvent.ACTION_DOWN) {
						GVariable.hornOn = true;
						GVariable.setSendThreeFour();
					} else if (motion.getAction() == MotionEvent.ACTION_UP) {
						GVariable.hornOn = false;
						GVariable.setSendThreeFour();
					} else if (motion.getAction() == MotionEvent.ACTION_CANCEL) {
						GVariable.hornOn = false;
						GVariable.setSendThreeFour();
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	};
	private Handler cancelhornOnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GVariable.isSendThreeFour = false;
		}
	};
	private Handler cancelUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GVariable.p2Data11B = false;
			GVariable.isSendThreeFour = false;
		}
	};
	private Timer mRunTimer;
	/**
	 * Runs on the Timer thread once a second and hops to the UI thread to touch the text views.
	 * getActivity() is checked first because the fragment can be detached between ticks.
	 */
	private TimerTask runTimerTask = new TimerTask() {
		@Override
		public synchronized void run() {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Only seconds with a speed above zero are counted. For runSecond 3725
						// this gives hour 1, minute 2 and second 5, shown as 1:02:05. Minutes and
						// seconds are zero-padded to two digits; hours are not.
						if (GVariable.currentSpeed > 0) {
							GVariable.runSecond++;
							int second = GVariable.runSecond % 60;
							int minute = GVariable.runSecond / 60 % 60;
							int hour = GVariable.runSecond / 3600;
							String secondS = String.valueOf(second);
							if (second < 10) {
								secondS = "0" + second;
							}
							String minuteS = String.valueOf(minute);
							if (minute < 10) {
								minuteS = "0" + minute;
							}
							text_total_time.setText(hour + ":" + minuteS + ":"
									+ secondS);
							text_total_time_port.setText(hour + ":" + minuteS
									+ ":" + secondS);
						}
					}
				});
			}
		}
	};
	// 控制蓝牙连接picture
	private boolean isFlash = false;
	/**
	 * Blinks the connection flag by swapping its image and re-posting message 0 to itself every
	 * 300 ms, so it keeps running until removeMessages(0) is called. The SERVICES_DISCOVERED
	 * broadcast starts it; the other Bluetooth actions and onDestroy stop it.
	 */
	private Handler connect_state_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFlash) {
				connect_scooter_state
						.setImageResource(R.drawable.scooter_flag_connect);
				connect_scooter_state_port
						.setImageResource(R.drawable.scooter_flag_connect);
			} else {
				connect_scooter_state
						.setImageResource(R.drawable.scooter_flag);
				connect_scooter_state_port
						.setImageResource(R.drawable.scooter_flag);
			}
			isFlash = !isFlash;
			connect_state_handler.sendEmptyMessageDelayed(0, 300);
		}
	};
	/**
	 * Fires only after a second passes with no data frame, because each DATA_AVAILABLE broadcast
	 * reschedules it. It then shows power and lamp as off, marks isOpen false and drops any
	 * pending switch request. p2Data11B is cleared only when the lamp is not being held down.
	 */
	private Handler closehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			button_scooter_switch_port
					.setImageResource(R.drawable.land_switch_off_bg);
			button_scooter_switch
					.setImageResource(R.drawable.land_switch_off_bg);
			GVariable.isOpen = false;
			GVariable.isUpdate = false;
			GVariable.p1Data10B = false;
			scooter_lamp_port.setImageResource(R.drawable.scooter_lamp_bg);
			scooter_lamp.setImageResource(R.drawable.scooter_lamp_bg);
			if (!GVariable.lampOn) {
				GVariable.p2Data11B = false;
			}
		}
	};
	/**
	 * Maps codes posted by analysisPWD and analysisPtwo to password-result toasts; any other code
	 * shows nothing. The what values are the decimals the callers pass: for example, status 0x13
	 * posts 13 and status 0x15 posts 4.
	 */
	private Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				ToastUtil.showToast(getActivity(),
						res.getString(R.string.modify_lock_password_success), Toast.LENGTH_SHORT);
				break;
			case 16:
				ToastUtil.showToast(getActivity(),
						res.getString(R.string.set_lock_password_success), Toast.LENGTH_SHORT);
				break;
			case 6:
				ToastUtil.showToast(getActivity(),
						res.getString(R.string.set_lock_password_failed), Toast.LENGTH_SHORT);
				break;
			case 3:
				ToastUtil.showToast(getActivity(),
						res.getString(R.string.modify_lock_password_failed), Toast.LENGTH_SHORT);
				break;
			case 5:
				ToastUtil.showToast(getActivity(),
						res.getString(R.string.cancel_lock_password_failed), Toast.LENGTH_SHORT);
				break;
			case 2:
				ToastUtil.showToast(getActivity(),
						res.getString(R.string.wrong_password), Toast.LENGTH_SHORT);
				break;
			case 4:
				ToastUtil.showToast(getActivity(),
						res.getString(R.string.cancel_lock_password_success), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		twinkle();
		msgToken = PreferenceUtil.getString(getActivity(),
				"key_token", "");
		queryUserInfo();
		// Full-screen mode follows the orientation known at creation; onConfigurationChanged does
		// not revisit it.
		if (HkApplication.application.isPortrait()) {
			HkApplication.full(getActivity(), false);
		} else
			HkApplication.full(getActivity(), true);
		mRunTimer = new Timer();
		// The first tick runs at once, then one every 1000 ms until onDestroy cancels the Timer.
		mRunTimer.schedule(runTimerTask, 0, 1000);
		// 注册广播
		mGattUpdateReceiver = new GattUpdateReceiver();
		getActivity().registerReceiver(mGattUpdateReceiver,
				gattUpdateReceiverFilter());
	}

	@Override
	public void onDestroy() {
		// Unregisters first so no further broadcast updates these views. It then cancels the timer
		// and removes the blink message, which would otherwise keep re-posting itself after
		// destruction.
		getActivity().unregisterReceiver(mGattUpdateReceiver);
		mRunTimer.cancel();
		connect_state_handler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both layouts are inflated together and visibility alone decides which one shows. Both
		// initView methods must run, because every handler writes to both copies of each control.
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		res = getActivity().getResources();
		layout_port = (LinearLayout) view.findViewById(R.id.layout_port);
		layout_land = (RelativeLayout) view.findViewById(R.id.layout_land);
		if(HkApplication.application.isPortrait()){
			layout_port.setVisibility(View.VISIBLE);
			layout_land.setVisibility(View.GONE);
		}else{
			layout_port.setVisibility(View.GONE);
			layout_land.setVisibility(View.VISIBLE);
		}
		initViewPort(view);
		initViewLand(view);
		// 位置应该传上次
		GVariable.currentGear = PreferenceUtil.getInt(getActivity(), "CURRENT_GEAR", 0);
		return view;
	}
	private void initViewPort(View view) {
		// Binds the portrait controls and wires them to the shared listeners. Lamp and horn use
		// touch listeners rather than clicks, so they act only while pressed.
		button_user_port  = (ImageView) view.findViewById(R.id.button_user_port);
		connect_scooter_state_port = (ImageView) view.findViewById(R.id.connect_scooter_state_port);
		connect_state_port = (TextView) view.findViewById(R.id.connect_state_port);
		text_total_time_port = (TextView) view.findViewById(R.id.text_total_time_port);
		scooter_horn_port = (ImageView) view.findViewById(R.id.scooter_horn_port);
		scooter_lamp_port= (ImageView) view.findViewById(R.id.scooter_lamp_port);
		current_speed_port = (TextView) view.findViewById(R.id.current_speed_port);
		speed_unit_port = (TextView) view.findViewById(R.id.speed_unit_port);
		battery_img_port = (ImageView) view.findViewById(R.id.battery_img_port);
		battery_percent_port = (TextView) view.findViewById(R.id.battery_percent_port);
		text_danci_licheng_port = (TextView) view.findViewById(R.id.text_danci_licheng_port);
		text_zong_licheng_port = (TextView) view.findViewById(R.id.text_zong_licheng_port);
		text_shengyu_licheng_port = (TextView) view.findViewById(R.id.text_shengyu_licheng_port);
		licheng_radiogroup_port = (RadioGroup) view.findViewById(R.id.licheng_radiogroup_port);
		buton_single_licheng_port = (RadioButton)view.findViewById(R.id.buton_single_licheng_port);
		buton_single_licheng_port.setOnLongClickListener(longClickListener);
		button_lock_scooter_port = (ImageView) view.findViewById(R.id.button_lock_scooter_port);
		button_unlock_scooter_port = (ImageView) view.findViewById(R.id.button_unlock_scooter_port);
		button_status_port = (ImageView) view.findViewById(R.id.button_status_port);
		button_track_port = (ImageView) view.findViewById(R.id.button_track_port);
		button_setting_port = (ImageView) view.findViewById(R.id.button_setting_port);
		button_modle_port = (ImageView) view.findViewById(R.id.button_modle_port);
		button_scooter_switch_port = (ImageView) view.findViewById(R.id.button_scooter_switch_port);
		button_reduce_gears_port = (ImageView) view.findViewById(R.id.button_reduce_gears_port);
		button_add_gears_port= (ImageView) view.findViewById(R.id.button_add_gears_port);
		show_gears_port = (ImageView) view.findViewById(R.id.show_gears_port);
		//监听
		button_user_port.setOnClickListener(this);
		scooter_horn_port.setOnTouchListener(hornListener);
		scooter_lamp_port.setOnTouchListener(lampListener);
		button_lock_scooter_port.setOnClickListener(this);
		button_unlock_scooter_port.setOnClickListener(this);
		// Both click and long click are wired: a tap runs unlock, and a long press opens the
		// password menu through longClickListener.
		button_unlock_scooter_port.setLongClickable(true);
		button_unlock_scooter_port.setOnLongClickListener(longClickListener);
		button_status_port.setOnClickListener(this);
		button_track_port.setOnClickListener(this);
		button_setting_port.setOnClickListener(this);
		button_modle_port.setOnClickListener(this);
		button_scooter_switch_port.setOnClickListener(this);
		button_scooter_switch_port.setLongClickable(true);
		button_scooter_switch_port.setOnLongClickListener(longClickListener);
		button_reduce_gears_port.setOnClickListener(this);
		button_add_gears_port.setOnClickListener(this);
		licheng_radiogroup_port.setOnCheckedChangeListener(checkListener);
		// 刻度盘
		panel_view_port = (PanelView) view.findViewById(R.id.panel_view_port);
		// The dial starts at 0 degrees; analysisPtwo later turns it 4 degrees per speed unit.
		panel_view_port.setRotation(0);
		connect_state_port.setText(GVariable.connectState);
	}
	private void initViewLand(View view) {
		// Binds the landscape copies the same way. This copy alone gets alternative button
		// backgrounds when HkApplication.application.isZh() is false; the portrait buttons keep
		// theirs.
		button_user = (ImageView) view.findViewById(R.id.button_user);
		connect_scooter_state = (ImageView) view.findViewById(R.id.connect_scooter_state);
		connect_state  = (TextView) view.findViewById(R.id.connect_state);
		text_total_time = (TextView) view.findViewById(R.id.text_total_time);
		
		scooter_horn = (ImageView) view.findViewById(R.id.scooter_horn);
		scooter_lamp = (ImageView) view.findViewById(R.id.scooter_lamp);
		
		current_speed = (TextView) view.findViewById(R.id.current_speed);
		speed_unit = (TextView) view.findViewById(R.id.speed_unit);
		battery_img = (ImageView) view.findViewById(R.id.battery_img);
		battery_percent = (TextView) view.findViewById(R.id.battery_percent);
		
		text_danci_licheng = (TextView) view.findViewById(R.id.text_danci_licheng);
		text_zong_licheng = (TextView) view.findViewById(R.id.text_zong_licheng);
		text_shengyu_licheng = (TextView) view.findViewById(R.id.text_shengyu_licheng);
		licheng_radiogroup = (RadioGroup) view.findViewById(R.id.licheng_radiogroup);
		buton_single_licheng = (RadioButton) view.findViewById(R.id.buton_single_licheng);
		buton_single_licheng.setOnLongClickListener(longClickListener);
		button_lock_scooter = (ImageView) view.findViewById(R.id.button_lock_scooter);
		button_unlock_scooter = (ImageView) view.findViewById(R.id.button_unlock_scooter);
		button_status = (ImageView) view.findViewById(R.id.button_status);
		button_track = (ImageView) view.findViewById(R.id.button_track);
		button_setting = (ImageView) view.findViewById(R.id.button_setting);
		button_modle = (ImageView) view.findViewById(R.id.button_modle);
		button_scooter_switch  = (ImageView) view.findViewById(R.id.button_scooter_switch);
		button_reduce_gears = (ImageView) view.findViewById(R.id.button_reduce_gears);
		button_add_gears = (ImageView) view.findViewById(R.id.button_add_gears);
		show_gears = (ImageView) view.findViewById(R.id.show_gears);
		if(!HkApplication.application.isZh()){
			button_lock_scooter.setBackgroundResource(R.drawable.land_shefang_en);
			button_unlock_scooter.setBackgroundResource(R.drawable.land_chefang_en);
			button_track.setBackgroundResource(R.drawable.land_guiji_en);
			button_status.setBackgroundResource(R.drawable.land_chekuang_en);
			button_modle.setBackgroundResource(R.drawable.land_moshi_en);
			button_setting.setBackgroundResource(R.drawable.land_setting_en);
		}
		//监听
		button_user.setOnClickListener(this);
		scooter_horn.setLongClickable(true);
		scooter_horn.setOnTouchListener(hornListener);
		scooter_lamp.setOnTouchListener(lampListener);
		button_lock_scooter.setOnClickListener(this);
		button_unlock_scooter.setOnClickListener(this);
		button_unlock_scooter.setLongClickable(true);
		button_unlock_scooter.setOnLongClickListener(longClickListener);
		button_status.setOnClickListener(this);
		button_track.setOnClickListener(this);
		button_setting.setOnClickListener(this);
		button_modle.setOnClickListener(this);
		button_scooter_switch.setOnClickListener(this);
		button_scooter_switch.setLongClickable(true);
		button_scooter_switch.setOnLongClickListener(longClickListener);
		button_reduce_gears.setOnClickListener(this);
		button_add_gears.setOnClickListener(this);
		licheng_radiogroup.setOnCheckedChangeListener(checkListener);
		// 刻度盘
		panel_view = (PanelView) view.findViewById(R.id.panel_view);
		panel_view.setRotation(0);
		connect_state.setText(GVariable.connectState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layout_port.setVisibility(View.GONE);
			layout_land.setVisibility(View.VISIBLE);
			int id  = licheng_radiogroup_port.getCheckedRadioButtonId();
			if(id==R.id.buton_single_licheng_port){
				licheng_radiogroup.check(R.id.buton_single_licheng);
			}else if(id==R.id.buton_total_licheng_port){
				licheng_radiogroup.check(R.id.buton_total_licheng);
			}else if(id==R.id.buton_next_licheng_port){
				licheng_radiogroup.check(R.id.buton_next_licheng);
			}
		} else {
			layout_port.setVisibility(View.VISIBLE);
			layout_land.setVisibility(View.GONE);
			int id  = licheng_radiogroup.getCheckedRadioButtonId();
			if(id==R.id.buton_single_licheng){
				licheng_radiogroup_port.check(R.id.buton_single_licheng_port);
			}else if(id==R.id.buton_total_licheng){
				licheng_radiogroup_port.check(R.id.buton_total_licheng_port);
			}else if(id==R.id.buton_next_licheng){
				licheng_radiogroup_port.check(R.id.buton_next_licheng_port);
			}
		}
	}

	private void showPWDMenu() {
		// checkPWD true marks the next password reply as a menu check, which analysisPWD handles
		// differently for statuses 0x12 and 0x02. isSendPassword pauses analysisPone, and most of
		// analysisPtwo, until a reply clears it.
		GVariable.checkPWD = true;
		GVariable.pwdData2 = 2;
		GVariable.isSendPassword = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.pwd_icon);
		builder.setTitle(res.getString(R.string.pwd_menu));
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.lock_pwd_menu, null);
		builder.setView(view);
		Button mod_pwd_btn = (Button) view.findViewById(R.id.mod_pwd_btn);
		Button cancel_pwd_btn = (Button) view.findViewById(R.id.cancel_pwd_btn);
		Button forget_pwd_btn = (Button) view.findViewById(R.id.forget_pwd_btn);
		mod_pwd_btn.setOnClickListener(this);
		cancel_pwd_btn.setOnClickListener(this);
		forget_pwd_btn.setOnClickListener(this);
		builder.setNegativeButton(res.getString(R.string.layout_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertdialog = builder.show();
	}

	private void unconnectlockedToast() {
		ToastUtil.showToast(getActivity(),
				res.getString(R.string.unconnect_or_locked), Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
			case R.id.button_user_port:
			case R.id.button_user:
				// Logged-in users get no action here. Request code 1 is matched in
				// onActivityResult to reload the token.
				if (TextUtils.isEmpty(msgToken)) {
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.button_reduce_gears_port:
			case R.id.button_reduce_gears:
				if (!GVariable.isConnected || GVariable.isLock) {// 判断 是不是已连接
					unconnectlockedToast();
				} else {
					reduceGear();
				}
				break;
			case R.id.button_add_gears_port:
			case R.id.button_add_gears:
				if (!GVariable.isConnected || GVariable.isLock) {
					unconnectlockedToast();
				} else {
					addGear();
				}
				break;
			case R.id.button_lock_scooter_port:
			case R.id.button_lock_scooter:
				// Lock and unlock are ignored silently, with no toast, while the truncated speed
				// is 1 or more.
				if (GVariable.currentSpeed <= 0)
					lock();
				break;
			case R.id.button_unlock_scooter_port:
			case R.id.button_unlock_scooter:
				if (GVariable.currentSpeed <= 0)
					unlock();
				break;
			case R.id.button_status_port:
			case R.id.button_status:
				intent = new Intent(getActivity(), ScooterStateActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.button_track_port:
			case R.id.button_track:
				// The track screen depends on isZh(): MyTrackActivity when it is true,
				// MyTrackGoogleAcrivity otherwise.
				if (HkApplication.application.isZh()) {
					intent = new Intent(getActivity(), MyTrackActivity.class);
					getActivity().startActivity(intent);
				} else {
					intent = new Intent(getActivity(),
							MyTrackGoogleAcrivity.class);
					getActivity().startActivity(intent);
				}
				break;
			case R.id.button_setting_port:
			case R.id.button_setting:
				intent = new Intent(getActivity(), ScooterSettingActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.button_modle_port:
			case R.id.button_modle:
				intent = new Intent(getActivity(), ModleSettingActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.button_scooter_switch_port:
			case R.id.button_scooter_switch:
				if (!GVariable.isConnected || GVariable.isLock) {
					unconnectlockedToast();
				} else {
					sendOpen();
				}
				break;
			case R.id.mod_pwd_btn:
				// These three ids belong to the menu from showPWDMenu. alertdialog is that menu
				// and is closed before or after the next dialog opens.
				alertdialog.dismiss();
				modifyPWDDialog();
				break;
			case R.id.cancel_pwd_btn:
				cancelLockpwdDialog();
				alertdialog.dismiss();
				break;
			case R.id.forget_pwd_btn:
				forgetLockpwdDialog();
				alertdialog.dismiss();
				break;
			default:
				break;
		}
	}

	private void trunLamp() {
		if (GVariable.lampOn) {
			GVariable.lampOn = false;
			scooter_lamp_port.setImageResource(R.drawable.scooter_lamp_bg);
			scooter_lamp.setImageResource(R.drawable.scooter_lamp_bg);
		} else {
			GVariable.lampOn = true;
			scooter_lamp_port.setImageResource(R.drawable.scooter_lamp_on_bg);
			scooter_lamp.setImageResource(R.drawable.scooter_lamp_on_bg);
		}
		GVariable.setSendThreeFour();
	}

	private void lockedToast() {
		ToastUtil.showToast(getActivity(),
				res.getString(R.string.bike_locked), Toast.LENGTH_SHORT);
	}

	private void unlockedToast() {
		ToastUtil.showToast(getActivity(),
				res.getString(R.string.bike_unlock), Toast.LENGTH_SHORT);
	}

	private void unlock() {
		// checkPWD is cleared so analysisPWD treats the reply as a real unlock. Without a
		// configured password, it only allows commands and shows a toast. If a password is
		// configured but the scooter is already unlocked, it only re-enables commands. When
		// locked, a first unlock or a stored password that is not six characters long opens the
		// entry dialog. Otherwise the stored digits are sent with pwdData2 set to 2.
		GVariable.checkPWD = false;
		GVariable.isSendPassword = false;
		if (GVariable.isSetLock) {
			if (GVariable.isLock) {
				if (GVariable.isFirstUnLock) {
					firstunLockDialog();
				} else {
					String pwd = PreferenceUtil.getString(getActivity(),
							"LOCK_PASSWORD", "");
					if (pwd == null || "".equals(pwd) || pwd.length() != 6) {
						firstunLockDialog();
					} else {
						setpwd49ToGVariable(pwd);
						GVariable.pwdData2 = 2;
						GVariable.isUpdate = false;
						GVariable.isSendPassword = true;
					}
				}
			} else {
				GVariable.isStartSendCommand = true;
			}
		} else {
			GVariable.isStartSendCommand = true;
			noPasswordToast();
		}
	}

	private void noPasswordToast() {
		ToastUtil.showToast(getActivity(),
				res.getString(R.string.activity_nopassword), Toast.LENGTH_SHORT);
	}

	private void lock() {
		// 已经配置过
		if (GVariable.isSetLock) {
			GVariable.isLock = true;
			GVariable.isStartSendCommand = true;
			GVariable.p2Data18B = true;
			GVariable.setUpdate();
		} else {
			firstLockDialog();
		}
	}

	private void modifyPWDDialog() {
		// Checks run in order: the two new entries must be equal, all three entries must be at
		// least six characters, and the old entry must equal LOCK_PASSWORD. Only then are the
		// first six digits of the new password loaded and pwdData2 set to 3. The stored password
		// changes only when status 0x13 comes back.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.pwd_icon);
		builder.setTitle(res.getString(R.string.modify_pwd_title));
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.modify_lock_password_dialog, null);
		builder.setView(view);
		final EditText old_pwd = (EditText) view.findViewById(R.id.old_pwd);
		final EditText new_pwd1 = (EditText) view.findViewById(R.id.new_pwd1);
		final EditText new_pwd2 = (EditText) view.findViewById(R.id.new_pwd2);
		builder.setPositiveButton(res.getString(R.string.layout_sure),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String oldPwd = old_pwd.getText().toString();
					String newPwd1 = new_pwd1.getText().toString();
					String newPwd2 = new_pwd2.getText().toString();
					if(!newPwd1.equals(newPwd2)){
						ToastUtil.showToast(getActivity(),res.getString(R.string.please_enter_the_same_pwd), Toast.LENGTH_SHORT);
					} else if (oldPwd == null || newPwd1 == null
							|| newPwd2 == null || oldPwd.length() < 6
							|| newPwd1.length() < 6 || newPwd2.length() < 6) {
						ToastUtil.showToast(
								getActivity(),
								res.getString(R.string.please_enter_six_number_for_password),
								Toast.LENGTH_SHORT);
					} else {
						if (!oldPwd.equals(PreferenceUtil.getString(
								getActivity(), "LOCK_PASSWORD", ""))) {
							ToastUtil.showToast(getActivity(),
									res.getString(R.string.wrong_password), Toast.LENGTH_SHORT);
						} else {
							setpwd49ToGVariable(newPwd2);
							GVariable.pwdData2 = 3;
							GVariable.isUpdate = false;
							GVariable.isSendPassword = true;
						}
					}
				}
			});
		builder.setNegativeButton(res.getString(R.string.layout_cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
		});
		builder.show();
	}

	private void cancelLockpwdDialog() {
		// The entry must be at least six characters and must equal LOCK_PASSWORD. It is then sent
		// with pwdData2 set to 4 and p2Data18B raised. analysisPtwo keeps parsing while pwdData2
		// is 4, so the cancel is confirmed when bit 0x80 of frame byte 18 reads clear.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.pwd_icon);
		builder.setTitle(res.getString(R.string.cancel_lock_password));
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.firsttime_unlock_dialog, null);
		builder.setView(view);
		final EditText enter_password = (EditText) view.findViewById(R.id.enter_password);
		builder.setPositiveButton(res.getString(R.string.layout_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = enter_password.getText().toString();
						if (password == null || password.length() < 6) {
							ToastUtil.showToast(getActivity(),
									res.getString(R.string.wrong_password), Toast.LENGTH_SHORT);
						} else {
							if (!password.equals(PreferenceUtil.getString(
									getActivity(), "LOCK_PASSWORD", ""))) {
								ToastUtil.showToast(getActivity(),
										res.getString(R.string.wrong_password),
										Toast.LENGTH_SHORT);
							} else {
								GVariable.isUpdate = false;
								setpwd49ToGVariable(password);
								GVariable.pwdData2 = 4;
								GVariable.p2Data18B = true;
								GVariable.isSendPassword = true;
							}
						}
					}
				});
		builder.setNegativeButton(res.getString(R.string.layout_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	private void forgetLockpwdDialog() {
		// Accepts any entry of at least eight characters and loads its first eight digits through
		// setpwd411ToGVariable, with pwdData2 set to 5. The entry is not compared with the stored
		// password; the scooter decides.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.pwd_icon);
		builder.setTitle(res.getString(R.string.please_call_manufactor_get_currency));
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.forget_lock_pwd_dialog, null);
		builder.setView(view);
		final EditText enter_password = (EditText) view.findViewById(R.id.enter_password);
		builder.setPositiveButton(res.getString(R.string.layout_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = enter_password.getText().toString();
						if (password == null || password.length() < 8) {
							ToastUtil.showToast(getActivity(),
									res.getString(R.string.wrong_password), Toast.LENGTH_SHORT);
						} else {
							GVariable.isUpdate = false;
							setpwd411ToGVariable(password);
							GVariable.pwdData2 = 5;
							GVariable.isSendPassword = true;
						}
					}
				});
		builder.setNegativeButton(res.getString(R.string.layout_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	private void firstLockDialog() {
		// Both entries must be equal and at least six characters long. The first six digits are
		// sent with pwdData2 set to 6, and the password is stored only when status 0x16 echoes it
		// back.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.pwd_icon);
		builder.setTitle(res.getString(R.string.first_time_use_lock));
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.setlock_password_dialog, null);
		builder.setView(view);
		final EditText first_pwd = (EditText) view.findViewById(R.id.first_pwd);
		final EditText second_pwd = (EditText) view.findViewById(R.id.second_pwd);
		builder.setPositiveButton(res.getString(R.string.layout_sure),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String firstPwd = first_pwd.getText().toString();
					String secondPwd = second_pwd.getText().toString();
					if(!firstPwd.equals(secondPwd)){
						ToastUtil.showToast(getActivity(),res.getString(R.string.please_enter_the_same_pwd), Toast.LENGTH_SHORT);
					} else if (firstPwd == null || secondPwd == null
							|| firstPwd.length() < 6 || secondPwd.length() < 6) {
						ToastUtil.showToast(
								getActivity(),
								res.getString(R.string.please_enter_six_number_for_password),
								Toast.LENGTH_SHORT);
					} else {
						GVariable.isUpdate = false;
						setpwd49ToGVariable(firstPwd);
						GVariable.pwdData2 = 6;
						GVariable.isSendPassword = true;
					}
				}
			});
		builder.setNegativeButton(res.getString(R.string.layout_cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		builder.show();
	}

	private void setpwd49ToGVariable(String pwd) {
		// Splits the first six characters into one digit per field, pwdData4 to pwdData9, so
		// "123456" gives 1, 2, 3, 4, 5, 6. Characters past the sixth are ignored, and shorter
		// input changes nothing. Callers must pass digits, because Integer.parseInt throws
		// NumberFormatException on any other character.
		if (pwd.length() >= 6) {
			GVariable.pwdData4 = Integer.parseInt(String.valueOf(pwd.charAt(0)));
			GVariable.pwdData5 = Integer.parseInt(String.valueOf(pwd.charAt(1)));
			GVariable.pwdData6 = Integer.parseInt(String.valueOf(pwd.charAt(2)));
			GVariable.pwdData7 = Integer.parseInt(String.valueOf(pwd.charAt(3)));
			GVariable.pwdData8 = Integer.parseInt(String.valueOf(pwd.charAt(4)));
			GVariable.pwdData9 = Integer.parseInt(String.valueOf(pwd.charAt(5)));
		}
	}

	private void setpwd411ToGVariable(String pwd) {
		// Eight-digit form of setpwd49ToGVariable that fills pwdData4 to pwdData11. Null input, or
		// input shorter than eight characters, leaves every field unchanged.
		if (pwd == null || pwd.length() < 8) {
		} else {
			GVariable.pwdData4 = Integer.parseInt(String.valueOf(pwd.charAt(0)));
			GVariable.pwdData5 = Integer.parseInt(String.valueOf(pwd.charAt(1)));
			GVariable.pwdData6 = Integer.parseInt(String.valueOf(pwd.charAt(2)));
			GVariable.pwdData7 = Integer.parseInt(String.valueOf(pwd.charAt(3)));
			GVariable.pwdData8 = Integer.parseInt(String.valueOf(pwd.charAt(4)));
			GVariable.pwdData9 = Integer.parseInt(String.valueOf(pwd.charAt(5)));
			GVariable.pwdData10 = Integer.parseInt(String.valueOf(pwd.charAt(6)));
			GVariable.pwdData11 = Integer.parseInt(String.valueOf(pwd.charAt(7)));
		}
	}

	private void firstunLockDialog() {
		// Sends any entry of six or more characters with pwdData2 set to 2, with no local check.
		// The scooter's reply, status 0x12 or 0x02, decides the result in analysisPWD.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.pwd_icon);
		builder.setTitle(res.getString(R.string.enter_pwd));
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.firsttime_unlock_dialog, null);
		builder.setView(view);
		final EditText enter_password = (EditText) view.findViewById(R.id.enter_password);
		builder.setPositiveButton(res.getString(R.string.layout_sure),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String password = enter_password.getText().toString();
					if (password == null || "".equals(password) || password.length() < 6) {
						ToastUtil.showToast(getActivity(),
								res.getString(R.string.wrong_password), Toast.LENGTH_SHORT);
					} else {
						GVariable.isUpdate = false;
						setpwd49ToGVariable(password);
						GVariable.pwdData2 = 2;
						GVariable.isSendPassword = true;
					}
				}
		});
		builder.setNegativeButton(res.getString(R.string.layout_cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
		});
		builder.show();
	}

	// 开启/禁用
	private void sendOpen() {
		// Requests power on. isOpen true is the wanted state, and p1Data10B stays raised until bit
		// 0x20 of frame byte 10 reads on.
		GVariable.p1Data10B = true;
		GVariable.isStartSendCommand = true;
		GVariable.isOpen = true;
		GVariable.p1Data10B = true;
		GVariable.setUpdate();
	}

	// 减档
	private void reduceGear() {
		// Steps down only while above beginGear. The gear values run 0 to 6 plus 9, so 9 drops
		// straight to 6, while 3 goes to 2. p1Data4B then waits for the gear nibble in frame byte
		// 4 to equal currentGear.
		if (GVariable.currentGear > GVariable.beginGear) {
			GVariable.p1Data4B = true;
			if (9 == GVariable.currentGear) {
				GVariable.currentGear = 6;
			} else {
				GVariable.currentGear--;
			}
			GVariable.p1Data4B = true;
			GVariable.setUpdate();
		}
	}

	private void addGear() {
		// Steps up only while below topGear, and 6 jumps to 9. With topGear 9, a press at 6 asks
		// for 9; with topGear 6, a press at 6 does nothing.
		if (GVariable.currentGear < GVariable.topGear) {
			GVariable.p1Data4B = true;
			if (6 == GVariable.currentGear) {
				GVariable.currentGear = 9;
			} else {
				GVariable.currentGear++;
			}
			GVariable.p1Data4B = true;
			GVariable.setUpdate();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login screen. The token is re-read whatever the result code, so a
		// cancelled login leaves it empty and queryUserInfo returns early.
		if (requestCode == 1) {
			msgToken = PreferenceUtil.getString(getActivity(), "key_token", "");
			queryUserInfo();
		}
	}

	private static IntentFilter gattUpdateReceiverFilter() {
		// Each action literal here must match the strings onReceive compares against, or that
		// broadcast never reaches the receiver.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.zalvavex.bluetooth.scooter.ACTION_GATT_CONNECTED");// 蓝牙连接
		intentFilter
				.addAction("com.zalvavex.bluetooth.scooter.ACTION_GATT_DISCONNECTED");// 蓝牙断开
		intentFilter.addAction("com.zalvavex.bluetooth.scooter.ACTION_GATT_SERVICES_CONNECTING");// 蓝牙正在connect
		intentFilter.addAction("com.zalvavex.bluetooth.scooter.ACTION_GATT_SERVICES_DISCOVERED");// 发现了GATT服务

		intentFilter.addAction("com.zalvavex.bluetooth.scooter.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.zalvavex.bluetooth.scooter.EXTRA_DATA");// 收到了数据
		intentFilter.addAction("com.zalvavex.bluetooth.scooter.ACTION_UPDATE_CONNECT");
		return intentFilter;
	}

	// 广播接收器
	private class GattUpdateReceiver extends BroadcastReceiver {
		private static final String TAG = "GattUpdateReceiver";

		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.zalvavex.bluetooth.scooter.ACTION_GATT_CONNECTED".equals(action)) {
				LogUtil.d(TAG, "onReceive", "ACTION_GATT_CONNECTED");
				// Stops any blink before showing a steady connected flag.
				connect_state_handler.removeMessages(0);
				connect_state.setText(getString(R.string.connected));
				connect_state_port.setText(getString(R.string.connected));
				connect_scooter_state
						.setImageResource(R.drawable.scooter_flag_connect);
				connect_scooter_state_port
						.setImageResource(R.drawable.scooter_flag_connect);
				battery_img_port.setAlpha(1.0f);
				battery_img.setAlpha(1.0f);
				battery_percent_port.setAlpha(1.0f);
				battery_percent.setAlpha(1.0f);
				// isConnected lets gear, switch, lamp and horn controls pass their connection
				// check.
				GVariable.isConnected = true;
				GVariable.startTask();
			} else if ("com.zalvavex.bluetooth.scooter.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				LogUtil.d(TAG, "onReceive", "ACTION_GATT_DISCONNECTED");
				GVariable.isConnected = false;
				connect_state_handler.removeMessages(0);
				// Asks for an immediate reconnect when a device address is remembered; an empty
				// address leaves the scooter disconnected.
				if (!TextUtils.isEmpty(GVariable.scooterDevice)) {
					GVariable.bluetoothLeService
							.connect(GVariable.scooterDevice);
				}
				connect_state.setText(getString(R.string.disconnected));
				connect_state_port.setText(getString(R.string.disconnected));
				connect_scooter_state
						.setImageResource(R.drawable.scooter_flag);
				connect_scooter_state_port
						.setImageResource(R.drawable.scooter_flag);
				battery_img_port.setAlpha(0.0f);
				battery_img.setAlpha(0.0f);
				battery_percent_port.setAlpha(0.0f);
				battery_percent.setAlpha(0.0f);
			} else if ("com.zalvavex.bluetooth.scooter.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				LogUtil.i(TAG, "onReceive", "ACTION_GATT_SERVICES_DISCOVERED");
				connect_state_handler.removeMessages(0);
				connect_state.setText(getString(R.string.connecting));
				connect_state_port.setText(getString(R.string.connecting));
				connect_scooter_state
						.setImageResource(R.drawable.scooter_flag_connect);
				connect_scooter_state_port
						.setImageResource(R.drawable.scooter_flag_connect);
				// Starts the 300 ms blink loop; the next other action removes message 0 to stop
				// it.
				connect_state_handler.sendEmptyMessage(0);
				if (!TextUtils.isEmpty(GVariable.scooterDevice)) {
					GVariable.bluetoothLeService
							.connect(GVariable.scooterDevice);
				}
				// 已经连接
				GVariable.isConnected = true;
				GVariable.startTask();
				battery_img_port.setAlpha(1.0f);
				battery_img.setAlpha(1.0f);
				battery_percent_port.setAlpha(1.0f);
				battery_percent.setAlpha(1.0f);
			} else if ("com.zalvavex.bluetooth.scooter.ACTION_GATT_SERVICES_CONNECTING"
					.equals(action)) {
				LogUtil.i(TAG, "onReceive", "ACTION_GATT_SERVICES_CONNECTING");
				connect_state_handler.removeMessages(0);
				// Shows the same connected text and steady flag as ACTION_GATT_CONNECTED, and
				// likewise marks the scooter connected.
				connect_state.setText(getString(R.string.connected));
				connect_state_port.setText(getString(R.string.connected));
				connect_scooter_state
						.setImageResource(R.drawable.scooter_flag_connect);
				connect_scooter_state_port
						.setImageResource(R.drawable.scooter_flag_connect);
				GVariable.isConnected = true;
				GVariable.startTask();
				battery_img_port.setAlpha(1.0f);
				battery_img.setAlpha(1.0f);
				battery_percent_port.setAlpha(1.0f);
				battery_percent.setAlpha(1.0f);
			} else if ("com.zalvavex.bluetooth.scooter.ACTION_DATA_AVAILABLE".equals(action)) {
				Log.v(TAG, "收到数据");
				connect_state_handler.removeMessages(0);
				connect_state.setText(getString(R.string.connected));
				connect_state_port.setText(getString(R.string.connected));
				connect_scooter_state
						.setImageResource(R.drawable.scooter_flag_connect);
				connect_scooter_state_port
						.setImageResource(R.drawable.scooter_flag_connect);
				battery_img_port.setAlpha(1.0f);
				battery_img.setAlpha(1.0f);
				battery_percent_port.setAlpha(1.0f);
				battery_percent.setAlpha(1.0f);
				GVariable.isConnected = true;
				byte[] data = intent
						.getByteArrayExtra("com.zalvavex.bluetooth.scooter.EXTRA_DATA");
				if (data != null) {
					// A parsed frame cancels the queued closehandler message before a new one is
					// queued 1000 ms ahead. As a result, the switch falls back to off only after a
					// full second without frames. A null payload skips the cancel but still queues
					// another message.
					analysisData(data);
					closehandler.removeMessages(0);
				}
				closehandler.sendEmptyMessageDelayed(0, 1000);

				String sendCmd = "data : ";
				// Logs every byte as hex, for example [0]=0x01, with null payloads giving only the
				// prefix.
				for (int i = 0; data != null && i < data.length; i++) {
					sendCmd += " [" + i + "]=" + String.format("0x%02X", data[i]);
				}
				Log.v(TAG, "data=" + sendCmd);
			} else if ("com.zalvavex.bluetooth.scooter.ACTION_UPDATE_CONNECT".equals(action)) {
				// Copies whatever text GVariable.connectState holds into both labels.
				connect_state.setText(GVariable.connectState);
				connect_state_port.setText(GVariable.connectState);
			}
		}
	}

	public void analysisData(byte[] data) {
		// Accepts only frames of at least 20 bytes that start with 0x01, and checks the checksum.
		// It then dispatches on byte 1: 3 or 5 go to analysisPone, 4 or 6 to analysisPtwo, and 7
		// to analysisPWD. Any other type is dropped, and bytes after index 19 are never read.
		if (data.length < 20 || (data[0] & 0xff) != 1)
			return;

		// check sum
		byte dataCheck = 1;
		// The checksum is the XOR of bytes 0 to 18. The seed of 1 equals byte 0, which is already
		// known to be 1, so the loop starts at byte 1. Example: with byte 1 equal to 0x03 and
		// bytes 2 to 18 zero, the result is 0x01 ^ 0x03 = 0x02, and byte 19 must equal it.
		for (int i = 1; i < 19; i++) {
			dataCheck = (byte) (data[i] ^ dataCheck);
		}
		if (dataCheck != data[19]) {
			return;
		}
		// 更新未确认时只读回显 0x05/0x06，状态帧 0x03/0x04 可能发于车收到更新之前
		if (GVariable.isUpdate && ((data[1] & 0xff) == 3 || (data[1] & 0xff) == 4)) {
			return;
		}
		if ((data[1] & 0xff) == 3 || (data[1] & 0xff) == 5) {// 0x03 or 0x05
			analysisPone(data);
		} else if ((data[1] & 0xff) == 4 || (data[1] & 0xff) == 6) {// 0x04 or 0x06
			analysisPtwo(data);
		} else if ((data[1] & 0xff) == 7) {// 0x07
			analysisPWD(data);
		}
	}
	private void analysisPWD(byte[] pwddata) {
		// Handles the password reply. Bytes 12 to 17 are copied into pwdData12 to pwdData17, then
		// byte 2 selects the outcome, and each outcome clears or keeps isSendPassword and sets the
		// lock flags.
		byte data2 = pwddata[2];
		GVariable.pwdData12 = pwddata[12] & 0xff;
		GVariable.pwdData13 = pwddata[13] & 0xff;
		GVariable.pwdData14 = pwddata[14] & 0xff;
		GVariable.pwdData15 = pwddata[15] & 0xff;
		GVariable.pwdData16 = pwddata[16] & 0xff;
		GVariable.pwdData17 = pwddata[17] & 0xff;
		String passwordStr = "";
		// Each byte adds its decimal value as text, so the bytes 1, 2, 3, 4, 5, 6 give "123456".
		// Any byte of 10 or more adds two or three characters, so the length test below fails.
		for (int i = 12; i < 18; i++) {
			passwordStr += String.valueOf(pwddata[i] & 0xff);
		}
		// LOCK_PASSWORD is overwritten only by exactly six characters that are not all zeros;
		// otherwise the saved value is kept.
		if (passwordStr.length() == 6 && !passwordStr.equals("000000")) {
			PreferenceUtil.setString(getActivity(),
					"LOCK_PASSWORD", passwordStr);
			}
		switch (data2 & 0xff) {
		case 0x12:
			// With checkPWD false, this reply answers an unlock: the lock is released, the
			// password is marked configured, and a byte-18 update is requested. With checkPWD
			// true, it answers the menu check from showPWDMenu and only clears the lock flags
			// locally.
			if (!GVariable.checkPWD) {
				GVariable.isSendPassword = false;
				GVariable.isStartSendCommand = true;
				GVariable.p2Data18B = true;
				GVariable.isLock = false;
				GVariable.isSetLock = true;
				GVariable.isFirstUnLock = false;
				GVariable.setUpdate();
			} else {
				GVariable.isLock = false;
				GVariable.isSetLock = false;
				GVariable.isSendPassword = false;
			}
			break;
		case 0x06:
			// Counts repeated 0x06 replies. sendPWDTimes climbs from 0 to 10 over ten replies. The
			// eleventh reply resets the lock state, stops password sending, posts toast 6 and
			// restarts the count at 0.
			if (GVariable.sendPWDTimes < 10) {
				GVariable.sendPWDTimes++;
			} else {
				GVariable.isSetLock = false;
				GVariable.isLock = false;
				GVariable.isFirstUnLock = true;
				GVariable.isSendPassword = false;
				GVariable.isStartSendCommand = true;
				toastHandler.sendEmptyMessage(6);
				GVariable.sendPWDTimes = 0;
			}
			break;
		case 0x02:
			// Ends password sending. Outside a menu check, the user sees the wrong-password toast;
			// inside one, the lock flags are cleared instead.
			GVariable.isSendPassword = false;
			GVariable.isStartSendCommand = false;
			if (!GVariable.checkPWD) {
				toastHandler.sendEmptyMessage(2);
			} else {
				GVariable.isLock = false;
				GVariable.isSetLock = false;
				GVariable.isSendPassword = false;
			}
			break;
		case 0x13:
			// Modify succeeded. The echoed digits are saved as they are, without the six-character
			// check above. The scooter is then marked configured and locked, and p2Data18B waits
			// for frame byte 18 to agree.
			GVariable.lockPassword = passwordStr;
			GVariable.isSendPassword = false;
			GVariable.isStartSendCommand = true;
			PreferenceUtil.setString(getActivity(),
					"LOCK_PASSWORD", GVariable.lockPassword);
			GVariable.p2Data18B = true;
			GVariable.isSetLock = true;
			GVariable.isLock = true;
			GVariable.isSetLock = true;
			GVariable.isFirstUnLock = true;
			GVariable.p2Data18B = true;
			GVariable.setUpdate();
			toastHandler.sendEmptyMessage(13);
			break;
		case 0x03:
			// Modify failed: LOCK_PASSWORD is set to null and toast 3 is shown.
			PreferenceUtil.setString(getActivity(),
					"LOCK_PASSWORD", null);
			GVariable.isSendPassword = false;
			toastHandler.sendEmptyMessage(3);
			break;
		case 0x15:
			// Cancel succeeded. The lock is neither configured nor engaged, the stored password is
			// set to null, and toast 4 is shown. The next lock press therefore opens
			// firstLockDialog.
			GVariable.isSendPassword = false;
			GVariable.isStartSendCommand = true;
			GVariable.p2Data18B = true;
			GVariable.isSetLock = false;
			GVariable.isLock = false;
			GVariable.isFirstUnLock = true;
			GVariable.p2Data18B = true;
			GVariable.setUpdate();
			PreferenceUtil.setString(getActivity(),
					"LOCK_PASSWORD", null);
			toastHandler.sendEmptyMessage(4);
			break;
		case 0x16:
			// Set succeeded and the scooter is marked configured and locked. lockPassword takes
			// the echoed digits only when they pass the six-character check; otherwise its earlier
			// value is what gets saved.
			GVariable.isSendPassword = false;
			GVariable.isStartSendCommand = true;
			GVariable.p2Data18B = true;
			GVariable.isSetLock = true;
			GVariable.isLock = true;
			GVariable.isFirstUnLock = true;
			GVariable.setUpdate();
			toastHandler.sendEmptyMessage(16);
			if (passwordStr.length() == 6 && !passwordStr.equals("000000")) {
				GVariable.lockPassword=passwordStr;
			}
			PreferenceUtil.setString(getActivity(),
					"LOCK_PASSWORD", GVariable.lockPassword);
			break;
		case 0x05:
			// Cancel failed: password sending stops and toast 5 is shown.
			GVariable.isSendPassword = false;
			toastHandler.sendEmptyMessage(5);
			break;

		default:
			break;
		}
	}

	private void analysisPone(byte[] p1data) {
		// Parses status frames of type 3 or 5 only while no password is being sent. Byte 3 holds
		// mode bits and byte 4 holds cruise and gear. Bytes 5 to 7 hold the single trip, 13 to 15
		// the total, 16 the remaining range, and byte 10 power.
		if (!GVariable.isSendPassword) {
			// While p1Data3B is pending, each of the five fields compares its frame bit with the
			// setting the app wants. Any field that matches clears the pending flag and records
			// the byte, so the flag can clear before every field agrees. The speed-unit label
			// follows the frame only on a match.
			byte data3 = p1data[3];
			// P1代表0x03 P2代表0x04 P1D3
			if (GVariable.p1Data3B) {
				// D7 test mode
				if ((data3 & 0x80) == 0x80) {
					if (GVariable.TEST_SPEED_SIGNAL) {
						setp1Data3BFalse();
						GVariable.p1Data3 = p1data[3];
					}
				} else if ((data3 & 0x80) == 0x00 && !GVariable.TEST_SPEED_SIGNAL) {
					setp1Data3BFalse();
					GVariable.p1Data3 = p1data[3];
				}
				// D6 speed unit
				if ((data3 & 0x40) == 0x40) {
					if (GVariable.isMile) {
						setp1Data3BFalse();
						speed_unit_port.setText("miles/h");
						speed_unit.setText("miles/h");
						GVariable.p1Data3 = p1data[3];
					}
				} else if ((data3 & 0x40) == 0x00 && !GVariable.isMile) {
					setp1Data3BFalse();
					speed_unit_port.setText("km/h");
					speed_unit.setText("km/h");
					GVariable.p1Data3 = p1data[3];
				}
				// D5 start mode
				if ((data3 & 0x20) == 0x20) {
					if (GVariable.START_MODE) {
						setp1Data3BFalse();
						GVariable.p1Data3 = p1data[3];
					}
				} else if ((data3 & 0x20) == 0x00 && !GVariable.START_MODE) {
					setp1Data3BFalse();
					GVariable.p1Data3 = p1data[3];
				}
				// D4 soft or hard
				if ((data3 & 0x10) == 0x10) {
					if (GVariable.SOFT_MODE) {
						setp1Data3BFalse();
						GVariable.p1Data3 = p1data[3];
					}
				} else if ((data3 & 0x10) == 0x00 && !GVariable.SOFT_MODE) {
					setp1Data3BFalse();
					GVariable.p1Data3 = p1data[3];
				}
				// D3D2 driving mode
				if ((data3 & 0x08) == 0x08) {
					if (2 == GVariable.DRIVING_MODE) {
						setp1Data3BFalse();
						GVariable.p1Data3 = p1data[3];
					}
				} else if ((data3 & 0x0C) == 0x04) {
					if (1 == GVariable.DRIVING_MODE) {
						setp1Data3BFalse();
						GVariable.p1Data3 = p1data[3];
					}
				} else if ((data3 & 0x0C) == 0x00
						&& 0 == GVariable.DRIVING_MODE) {
					setp1Data3BFalse();
					GVariable.p1Data3 = p1data[3];
				}
			} else {
				// No request is pending, so the scooter's bits become the app's settings. For
				// data3 0x44, bit 6 selects miles/h, and 0x44 & 0x0C equals 0x04, giving
				// DRIVING_MODE 1. Test, start and soft modes are all false.
				GVariable.p1Data3 = p1data[3];
				// D7 test mode
				if ((data3 & 0x80) == 0x80) {
					GVariable.TEST_SPEED_SIGNAL = true;
				} else if ((data3 & 0x80) == 0x00) {
					GVariable.TEST_SPEED_SIGNAL = false;
				}
				// D6 speed unit
				if ((data3 & 0x40) == 0x40) {
					GVariable.isMile = true;
					speed_unit_port.setText("miles/h");
					speed_unit.setText("miles/h");
				} else if ((data3 & 0x40) == 0x00) {
					GVariable.isMile = false;
					speed_unit_port.setText("km/h");
					speed_unit.setText("km/h");
				}
				// D5 start mode
				if ((data3 & 0x20) == 0x20) {
					GVariable.START_MODE = true;
				} else if ((data3 & 0x20) == 0x00) {
					GVariable.START_MODE = false;
				}
				// D4 soft or hard
				if ((data3 & 0x10) == 0x10) {
					GVariable.SOFT_MODE = true;
				} else if ((data3 & 0x10) == 0x00) {
					GVariable.SOFT_MODE = false;
				}
				// D3D2 driving mode
				if ((data3 & 0x08) == 0x08) {
					// Bit 3 set gives mode 2 whatever bit 2 is; otherwise bit 2 alone gives mode
					// 1, and neither gives 0.
					GVariable.DRIVING_MODE = 2;
				} else if ((data3 & 0x0C) == 0x04) {
					GVariable.DRIVING_MODE = 1;
				} else if ((data3 & 0x0C) == 0x00) {
					GVariable.DRIVING_MODE = 0;
				}
			}

			// Byte 4 holds cruise in bit 4 and the gear in the low nibble. While p1Data4B is
			// pending after addGear or reduceGear, the gear image changes only when the reported
			// gear equals currentGear. Nibble values 7, 8 and 10 to 15 never match.
			byte data4 = p1data[4];
			if (GVariable.p1Data4B) {
				// D4 cruise OFF/ON
				if ((data4 & 0x10) == 0x10) {
					if (GVariable.isCruise) {
						setp1Data4BFalse();
						GVariable.p1Data4 = data4;
					}
				} else if ((data4 & 0x10) == 0x00 && !GVariable.isCruise) {
					setp1Data4BFalse();
					GVariable.p1Data4 = data4;
				}

				// D3D2D1D0 gear
				switch (data4 & 0x0f) {
				case 0:
					if (0 == GVariable.currentGear) {
						show_gears_port.setImageResource(R.drawable.gears_0);
						show_gears.setImageResource(R.drawable.gears_0);
						setp1Data4BFalse();
						GVariable.p1Data4 = data4;
					}
					break;
				case 1:
					if (1 == GVariable.currentGear) {
						show_gears_port.setImageResource(R.drawable.gears_1);
						show_gears.setImageResource(R.drawable.gears_1);
						setp1Data4BFalse();
						GVariable.p1Data4 = data4;
					}
					break;
				case 2:
					if (2 == GVariable.currentGear) {
						show_gears_port.setImageResource(R.drawable.gears_2);
						show_gears.setImageResource(R.drawable.gears_2);
						setp1Data4BFalse();
						GVariable.p1Data4 = data4;
					}
					break;
				case 3:
					if (3 == GVariable.currentGear) {
						show_gears_port.setImageResource(R.drawable.gears_3);
						show_gears.setImageResource(R.drawable.gears_3);
						setp1Data4BFalse();
						GVariable.p1Data4 = data4;
					}
					break;
				case 4:
					if (4 == GVariable.currentGear) {
						show_gears_port.setImageResource(R.drawable.gears_4);
						show_gears.setImageResource(R.drawable.gears_4);
						setp1Data4BFalse();
						GVariable.p1Data4 = data4;
					}
					break;
				case 5:
					if (5 == GVariable.currentGear) {
						show_gears_port.setImageResource(R.drawable.gears_5);
						show_gears.setImageResource(R.drawable.gears_5);
						setp1Data4BFalse();
						GVariable.p1Data4 = data4;
					}
					break;
				case 6:
					if (6 == GVariable.currentGear) {
						show_gears_port.setImageResource(R.drawable.gears_6);
						show_gears.setImageResource(R.drawable.gears_6);
						setp1Data4BFalse();
						GVariable.p1Data4 = data4;
					}
					break;
				case 9:
					if (9 == GVariable.currentGear) {
						show_gears_port.setImageResource(R.drawable.gears_9);
						show_gears.setImageResource(R.drawable.gears_9);
						setp1Data4BFalse();
						GVariable.p1Data4 = data4;
					}
					break;
				default:
					break;
				}
			} else {
				GVariable.p1Data4 = data4;
				// D4 cruise OFF/ON
				if ((data4 & 0x10) == 0x10) {
					GVariable.isCruise = true;
				} else if ((data4 & 0x10) == 0x00) {
					GVariable.isCruise = false;
				}
				// D3D2D1D0 gear
				GVariable.currentGear = (data4 & 0xff) & 0x0f;
				switch (GVariable.currentGear) {
				case 0:
					show_gears_port.setImageResource(R.drawable.gears_0);
					show_gears.setImageResource(R.drawable.gears_0);
					break;
				case 1:
					show_gears_port.setImageResource(R.drawable.gears_1);
					show_gears.setImageResource(R.drawable.gears_1);
					break;
				case 2:
					show_gears_port.setImageResource(R.drawable.gears_2);
					show_gears.setImageResource(R.drawable.gears_2);
					break;
				case 3:
					show_gears_port.setImageResource(R.drawable.gears_3);
					show_gears.setImageResource(R.drawable.gears_3);
					break;
				case 4:
					show_gears_port.setImageResource(R.drawable.gears_4);
					show_gears.setImageResource(R.drawable.gears_4);
					break;
				case 5:
					show_gears_port.setImageResource(R.drawable.gears_5);
					show_gears.setImageResource(R.drawable.gears_5);
					break;
				case 6:
					show_gears_port.setImageResource(R.drawable.gears_6);
					show_gears.setImageResource(R.drawable.gears_6);
					break;
				case 9:
					show_gears_port.setImageResource(R.drawable.gears_9);
					show_gears.setImageResource(R.drawable.gears_9);
					break;
				default:
					break;
				}
			}

			// P5服 从模式
			if (GVariable.p1Data5B) {
				// The Get fields hold 0 to 255, and the cast back to byte makes them comparable
				// with the signed frame bytes. For example, a stored 200 becomes -56, the same
				// value the frame byte holds.
				if (((byte) GVariable.p1Data5Get != p1data[5])
						|| ((byte) GVariable.p1Data6Get != p1data[6])
						|| ((byte) GVariable.p1Data7Get != p1data[7])) {
					GVariable.p1Data5Get = p1data[5] & 0xff;
					GVariable.p1Data6Get = p1data[6] & 0xff;
					GVariable.p1Data7Get = p1data[7] & 0xff;
					GVariable.p1Data5 = p1data[5] & 0xff;
					GVariable.p1Data6 = p1data[6] & 0xff;
					GVariable.p1Data7 = p1data[7] & 0xff;

					// Single trip = byte5 x 65536 x 0.01 + byte6 x 256 x 0.1 + byte7 x 0.1. The
					// bytes 0, 1, 2 give 25.6 + 0.2 = 25.8, which %7.1f shows right-aligned in
					// seven characters.
					float singleCruiseNew = (float) ((p1data[5] & 0xff) * 16 * 16 * 16 * 16 * 0.01
							+ (p1data[6] & 0xff) * 16 * 16 * 0.1 + (p1data[7] & 0xff) * 0.1);// 单次历程
					if (singleCruiseNew != singleCruise) {
						singleCruise = singleCruiseNew;
						GVariable.runDistance = (int) singleCruise;
						// A reading of exactly 0.0 while the clear request is pending ends that
						// request and clears isUpdate.
						if (0.0f == singleCruise) {
							GVariable.cleanSinglemileage = false;
							GVariable.isUpdate = false;
						}
						text_danci_licheng.setText(String.format("%7.1f",
								singleCruise));
						text_danci_licheng_port.setText(String.format("%7.1f",
								singleCruise));
					}
				}
			} else {
				if (((byte) GVariable.p1Data5Get != p1data[5])
						|| ((byte) GVariable.p1Data6Get != p1data[6])
						|| ((byte) GVariable.p1Data7Get != p1data[7])) {
					GVariable.p1Data5Get = p1data[5] & 0xff;
					GVariable.p1Data6Get = p1data[6] & 0xff;
					GVariable.p1Data7Get = p1data[7] & 0xff;
					GVariable.p1Data5 = p1data[5] & 0xff;
					GVariable.p1Data6 = p1data[6] & 0xff;
					GVariable.p1Data7 = p1data[7] & 0xff;
					float singleCruiseNew = (float) ((p1data[5] & 0xff) * 16 * 16 * 16 * 16 * 0.01
							+ (p1data[6] & 0xff) * 16 * 16 * 0.1 + (p1data[7] & 0xff) * 0.1);// 单次历程
					if (singleCruiseNew != singleCruise) {
						singleCruise = singleCruiseNew;
						GVariable.runDistance = (int) singleCruise;
						text_danci_licheng.setText(String.format("%7.1f",
								singleCruise));
						text_danci_licheng_port.setText(String.format("%7.1f",
								singleCruise));
					}
				}
			}

			// P13P14P15服 从模式
			if ((byte) GVariable.p1Data13Get != p1data[13]
					|| (byte) GVariable.p1Data14Get != p1data[14]
					|| (byte) GVariable.p1Data15Get != p1data[15]) {
				GVariable.p1Data13Get = p1data[13] & 0xff;
				GVariable.p1Data14Get = p1data[14] & 0xff;
				GVariable.p1Data15Get = p1data[15] & 0xff;
				GVariable.p1Data13 = p1data[13] & 0xff;
				GVariable.p1Data14 = p1data[14] & 0xff;
				GVariable.p1Data15 = p1data[15] & 0xff;
				// Same formula as the single trip, applied to bytes 13 to 15 for the total
				// distance.
				float totalCruiseNew = (float) ((p1data[13] & 0xff) * 16 * 16
						* 16 * 16 * 0.01 + (p1data[14] & 0xff) * 16 * 16 * 0.1 + (p1data[15] & 0xff) * 0.1);// 总历程
				if (totalCruiseNew != totalCruise) {
					totalCruise = totalCruiseNew;
					GVariable.runDistance = (int) totalCruise;
					text_zong_licheng.setText(String.format("%7.1f", totalCruise));
					text_zong_licheng_port.setText(String.format("%7.1f",totalCruise));
				}
			}

			// P16服 从模式
			if ((byte) GVariable.p1Data16Get != p1data[16]) {
				GVariable.p1Data16Get = p1data[16] & 0xff;
				GVariable.p1Data16 = p1data[16] & 0xff;
				// Remaining range is byte 16 taken directly, 0 to 255, with no scaling.
				float lifeCruiseNew = p1data[16] & 0xff;// 剩余历程
				if (lifeCruiseNew != lifeCruise) {
					lifeCruise = lifeCruiseNew;
					// runDistance ends up holding whichever of the three readings changed last in
					// this frame, taken in the order single, total, remaining.
					GVariable.runDistance = (int) lifeCruise;
					text_shengyu_licheng.setText(String.format("%7.1f",lifeCruise));
					text_shengyu_licheng_port.setText(String.format("%7.1f",lifeCruise));
				}
			}

			// P10D5
			if (GVariable.p1Data10B) {
				// While a switch request is pending, the image follows bit 0x20 at once, but the
				// flag clears only when the bit agrees with isOpen. With no request pending, the
				// bit simply sets isOpen.
				if ((p1data[10] & 0x20) == 0x20) {// On
					button_scooter_switch_port.setImageResource(R.drawable.land_switch_bg);
					button_scooter_switch.setImageResource(R.drawable.land_switch_bg);
					if (GVariable.isOpen) {
						GVariable.isUpdate = false;
						GVariable.p1Data10B = false;
						GVariable.p1Data10 = p1data[10];
					}
				} else if ((p1data[10] & 0x20) == 0x00) {
					button_scooter_switch_port.setImageResource(R.drawable.land_switch_off_bg);
					button_scooter_switch.setImageResource(R.drawable.land_switch_off_bg);
					if (!GVariable.isOpen) {
						GVariable.isUpdate = false;
						GVariable.p1Data10B = false;
						GVariable.p1Data10 = p1data[10];
					}
				}
			} else {
				GVariable.p1Data10 = p1data[10];
				if ((p1data[10] & 0x20) == 0x20) {// On
					button_scooter_switch_port.setImageResource(R.drawable.land_switch_bg);
					button_scooter_switch.setImageResource(R.drawable.land_switch_bg);
					GVariable.isOpen = true;
				} else if ((p1data[10] & 0x20) == 0x00) {
					button_scooter_switch_port.setImageResource(R.drawable.land_switch_off_bg);
					button_scooter_switch.setImageResource(R.drawable.land_switch_off_bg);
					GVariable.isOpen = false;
				}
			}
		}
	}

	private void setp1Data3BFalse() {
		// Confirms a byte-3 request. It also clears isUpdate, which lets status frames 3 and 4
		// through analysisData again.
		GVariable.isUpdate = false;
		GVariable.p1Data3B = false;
	}

	private void setp1Data4BFalse() {
		// Same confirmation as setp1Data3BFalse, for a gear or cruise request in byte 4.
		GVariable.isUpdate = false;
		GVariable.p1Data4B = false;
	}

	/**
	 * Parses status frames of type 4 or 6. Bytes 3, 4-5 and 8 follow the pending-flag pattern.
	 * Bytes 6-7 give the speed, byte 9 error bits, byte 11 the lamp, byte 17 the battery, and byte
	 * 18 the gears and lock.
	 */
	private void analysisPtwo(byte[] p2data) {
		// It still runs during a password exchange when pwdData2 is 4, so that byte 18 can confirm
		// a lock cancel.
		if (!GVariable.isSendPassword || GVariable.pwdData2 == 4) {
			if (GVariable.p2Data3B) {
				if ((p2data[3] & 0xff) == GVariable.p2Data3) {
					GVariable.isUpdate = false;
					GVariable.p2Data3B = false;
				}
			} else {
				GVariable.p2Data3 = p2data[3] & 0xff;
			}
			if (GVariable.p2Data4B) {
				// Bytes 4 and 5 are confirmed together, and a match clears both p2Data4B and
				// p2Data5B.
				if (p2data[4] == (byte) GVariable.p2Data4
						&& p2data[5] == (byte) GVariable.p2Data5) {
					GVariable.isUpdate = false;
					GVariable.p2Data4B = false;
					GVariable.p2Data5B = false;
				}
			} else {
				GVariable.p2Data4 = p2data[4] & 0xff;
				GVariable.p2Data5 = p2data[5] & 0xff;
			}

			// P6P7服 从模式
			if (GVariable.p2Data6Get != (p2data[6] & 0xff)
					|| GVariable.p2Data7Get != (p2data[7] & 0xff)) {
				GVariable.p2Data6Get = (p2data[6] & 0xff);
				GVariable.p2Data7Get = (p2data[7] & 0xff);
				GVariable.p2Data6 = (p2data[6] & 0xff);
				GVariable.p2Data7 = (p2data[7] & 0xff);

				// Speed = byte6 x 16 x 1.6 + byte7 x 0.1. The bytes 2 and 5 give 51.2 + 0.5 =
				// 51.7, which turns the dial 4 x 51.7 = 206.8 degrees and stores currentSpeed 51.
				// Above 60, the dial stops at 240 degrees and currentSpeed is held at 60.
				float currentSpeed = (float) ((p2data[6] & 0xff) * 16 * 1.6 + (p2data[7] & 0xff) * 0.1);// 当前车速
				current_speed_port.setText(String.format("%3.1f",currentSpeed));
				current_speed.setText(String.format("%3.1f",currentSpeed));
				if (currentSpeed > 60) {// 最大60 240度的时候 到最大了
					panel_view_port.setRotation(60 * 4);
					panel_view.setRotation(60 * 4);
					GVariable.currentSpeed = 60;
				} else {
					panel_view_port.setRotation(4 * currentSpeed);
					panel_view.setRotation(4 * currentSpeed);
					GVariable.currentSpeed = (int) currentSpeed;
				}
			}

			if (GVariable.p2Data8B) {
				if (p2data[8] == GVariable.p2Data8) {
					GVariable.isUpdate = false;
					GVariable.p2Data8B = false;
				}
			} else {
				GVariable.p2Data8 = p2data[8];
			}

			// Byte 9 is re-read only when it changes, and each tested bit sets or clears its own
			// errorD flag.
			if ((byte) GVariable.p2Data9Get != p2data[9]) {
				GVariable.p2Data9Get = p2data[9];
				GVariable.p2Data9 = p2data[9];
				// D7-D0 error code
				if ((p2data[9] & 0x80) == 0x80) {
					GVariable.errorD7 = true;
				} else if ((p2data[9] & 0x80) == 0x00) {
					GVariable.errorD7 = false;
				}
				if ((p2data[9] & 0x40) == 0x40) {
					GVariable.errorD6 = true;
				} else if ((p2data[9] & 0x40) == 0x00) {
					GVariable.errorD6 = false;
				}
				if ((p2data[9] & 0x20) == 0x20) {
					GVariable.errorD5 = true;
				} else if ((p2data[9] & 0x20) == 0x00) {
					GVariable.errorD5 = false;
				}
				if ((p2data[9] & 0x10) == 0x10) {
					GVariable.errorD4 = true;
				} else if ((p2data[9] & 0x10) == 0x00) {
					GVariable.errorD4 = false;
				}
				if ((p2data[9] & 0x08) == 0x08) {
					GVariable.errorD3 = true;
				} else if ((p2data[9] & 0x08) == 0x00) {
					GVariable.errorD3 = false;
				}
				if ((p2data[9] & 0x02) == 0x02) {
					GVariable.errorD1 = true;
				} else if ((p2data[9] & 0x02) == 0x00) {
					GVariable.errorD1 = false;
				}
				if ((p2data[9] & 0x01) == 0x01) {
					GVariable.errorD0 = true;
				} else if ((p2data[9] & 0x01) == 0x00) {
					GVariable.errorD0 = false;
				}
			}
			byte data11 = p2data[11];
			GVariable.p2Data11 = data11;
			// The lamp image follows bit 1 of byte 11 on every frame, independent of lampOn.
			if ((data11 & 0x02) == 0x02) {
				scooter_lamp_port
				.setImageResource(R.drawable.scooter_lamp_on_bg);
				scooter_lamp
				.setImageResource(R.drawable.scooter_lamp_on_bg);
			} else if ((data11 & 0x02) == 0x00) {
				scooter_lamp_port
				.setImageResource(R.drawable.scooter_lamp_bg);
				scooter_lamp.setImageResource(R.drawable.scooter_lamp_bg);
			}
			if (GVariable.p2Data17Get != (p2data[17] & 0xff)) {
				GVariable.p2Data17Get = (p2data[17] & 0xff);
				GVariable.p2Data17 = (p2data[17] & 0xff);
				// Battery level is the low three bits times 20, so 3 shows 60%. Level 0 blinks the
				// icon with alphaAnimation, and levels 1 to 5 stop the blink. Levels 6 and 7
				// change only the text, to 120% or 140%.
				int batteryNum = p2data[17] & 0x07;
				battery_percent_port.setText(String.valueOf(batteryNum * 20) + "%");
				battery_percent.setText(String.valueOf(batteryNum * 20) + "%");
				switch (batteryNum) {
				case 0:
					battery_img_port.setImageResource(R.drawable.battery_0);
					battery_img.setImageResource(R.drawable.battery_0);
					battery_img_port.startAnimation(alphaAnimation);
					battery_img.startAnimation(alphaAnimation);
					break;
				case 1:
					battery_img_port.setImageResource(R.drawable.battery_1);
					battery_img.setImageResource(R.drawable.battery_1);
					battery_img_port.clearAnimation();
					battery_img.clearAnimation();
					break;
				case 2:
					battery_img_port.setImageResource(R.drawable.battery_2);
					battery_img.setImageResource(R.drawable.battery_2);
					battery_img_port.clearAnimation();
					battery_img.clearAnimation();
					break;
				case 3:
					battery_img_port.setImageResource(R.drawable.battery_3);
					battery_img.setImageResource(R.drawable.battery_3);
					battery_img_port.clearAnimation();
					battery_img.clearAnimation();
					break;
				case 4:
					battery_img_port.setImageResource(R.drawable.battery_4);
					battery_img.setImageResource(R.drawable.battery_4);
					battery_img_port.clearAnimation();
					battery_img.clearAnimation();
					break;
				case 5:
					battery_img_port.setImageResource(R.drawable.battery_5);
					battery_img.setImageResource(R.drawable.battery_5);
					battery_img_port.clearAnimation();
					battery_img.clearAnimation();
					break;
				default:
					break;
				}
			}
			// Byte 18 holds the top gear in the low nibble, the begin gear in bit 4, lock
			// configured in bit 7 and locked in bit 6. For 0xC5: top gear 5, begin gear 0,
			// configured and locked.
			byte data18 = p2data[18];
			// P18D3D2D1D0 top gear D4 begin gear D6 lock D7 lock set
			if (GVariable.p2Data18B) {
				// While p2Data18B is pending, a match in any one sub-field clears the flag. The
				// lock buttons change look only when the lock bits agree with both isSetLock and
				// isLock.
				switch (data18 & 0x0f) {// 获取最高档位
				case 1:
					if (1 == GVariable.topGear) {
						setp2Data18BFalse();
						GVariable.p2Data18 = data18;
					}
					break;
				case 2:
					if (2 == GVariable.topGear) {
						setp2Data18BFalse();
						GVariable.p2Data18 = data18;
					}
					break;
				case 3:
					if (3 == GVariable.topGear) {
						setp2Data18BFalse();
						GVariable.p2Data18 = data18;
					}
					break;
				case 4:
					if (4 == GVariable.topGear) {
						setp2Data18BFalse();
						GVariable.p2Data18 = data18;
					}
					break;
				case 5:
					if (5 == GVariable.topGear) {
						setp2Data18BFalse();
						GVariable.p2Data18 = data18;
					}
					break;
				case 6:
					if (6 == GVariable.topGear) {
						setp2Data18BFalse();
						GVariable.p2Data18 = data18;
					}
					break;
				case 9:
					if (9 == GVariable.topGear) {
						setp2Data18BFalse();
						GVariable.p2Data18 = data18;
					}
					break;
				}
				switch (data18 & 0x10) {// 获取开启档位
				case 0:
					if (GVariable.beginGear == 0) {
						setp2Data18BFalse();
						GVariable.p2Data18 = data18;
					}
					break;
				case 0x10:
					if (1 == GVariable.beginGear) {
						setp2Data18BFalse();
						GVariable.p2Data18 = data18;
					}
					break;
				}
				if ((data18 & 0x80) == 0x80) {// D7 lock_mode
					if (GVariable.isSetLock) {
						if ((data18 & 0x40) == 0x40) {// lock
							if (GVariable.isLock) {
								setp2Data18BFalse();
								lockImageChange();
								GVariable.p2Data18 = data18;
							}
						} else if ((data18 & 0x40) == 0x00) {// unlock
							if (!GVariable.isLock) {
								setp2Data18BFalse();
								unlockImageChange();
								GVariable.p2Data18 = data18;
							}
						}
					}
				} else if ((data18 & 0x80) == 0x00) {
					// Bit 7 clear while pwdData2 is 4 completes a cancel: password sending stops,
					// pwdData2 resets to 0 and toast 4 is shown.
					if (GVariable.pwdData2 == 4) {// cancel
						GVariable.isSendPassword = false;
						GVariable.pwdData2 = 0;
						toastHandler.sendEmptyMessage(4);
						GVariable.isFirstUnLock = true;
					}
					if (!GVariable.isSetLock) {
						setp2Data18BFalse();
						unlockImageChange();
						GVariable.p2Data18 = data18;
					}
				}
			} else {
				// No request is pending, so the scooter's values become the app's. An unknown
				// top-gear nibble, such as 0 or 7, defaults topGear to 5. The lock bits also
				// decide isStartSendCommand: locked turns it off, and unlocked or unconfigured
				// turns it on.
				GVariable.p2Data18 = data18;
				switch (data18 & 0x0f) {// 获取最高档位
				case 1:
					GVariable.topGear = 1;
					break;
				case 2:
					GVariable.topGear = 2;
					break;
				case 3:
					GVariable.topGear = 3;
					break;
				case 4:
					GVariable.topGear = 4;
					break;
				case 5:
					GVariable.topGear = 5;
					break;
				case 6:
					GVariable.topGear = 6;
					break;
				case 9:
					GVariable.topGear = 9;
					break;
				default:// 默认
					GVariable.topGear = 5;
					break;
				}
				switch (data18 & 0x10) {// 获取开启档位
				case 0:
					GVariable.beginGear = 0;
					break;
				case 0x10:
					GVariable.beginGear = 1;
					break;
				}
				if ((data18 & 0x80) == 0x80) {// D7 lock_mode
					GVariable.isSetLock = true;
					if ((data18 & 0x40) == 0x40) {// lock
						GVariable.isLock = true;
						GVariable.isStartSendCommand = false;
						lockImageChange();
					} else if ((data18 & 0x40) == 0x00) {// unlock
						GVariable.isLock = false;
						GVariable.isStartSendCommand = true;
						unlockImageChange();
					}
				} else if ((data18 & 0x80) == 0x00) {// not setting
					if (GVariable.pwdData2 == 4) {// cancel
						GVariable.isSendPassword = false;
						GVariable.pwdData2 = 0;
						toastHandler.sendEmptyMessage(4);
						GVariable.isFirstUnLock = true;
					}
					GVariable.isSetLock = false;
					GVariable.isLock = false;
					GVariable.isStartSendCommand = true;
					unlockImageChange();
				}
			}
		}
	}

	private void setp2Data18BFalse() {
		// Confirms a byte-18 request and clears isUpdate, in the same way setp1Data3BFalse does
		// for byte 3.
		GVariable.isUpdate = false;
		GVariable.p2Data18B = false;
	}

	private void lockImageChange() {
		// Locked look: both lock buttons are dimmed to 0.2 alpha and both unlock buttons are shown
		// at full alpha. unlockImageChange does the reverse.
		button_lock_scooter_port.setAlpha(0.2f);
		button_lock_scooter.setAlpha(0.2f);
		button_unlock_scooter_port.setAlpha(1.0f);
		button_unlock_scooter.setAlpha(1.0f);
	}

	private void unlockImageChange() {
		button_lock_scooter_port.setAlpha(1.0f);
		button_lock_scooter.setAlpha(1.0f);
		button_unlock_scooter_port.setAlpha(0.2f);
		button_unlock_scooter.setAlpha(0.2f);
	}

	// 闪烁
	private void twinkle() {
		// Fades between 0.1 and full opacity over 500 ms, reversing forever until clearAnimation
		// is called on the view.
		alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
	}

	private void queryUserInfo() {
		// Sends nothing without a token. Otherwise it sends a GET to Urls.address with method
		// listUserInfo, the app id, the language and the token.
		if (TextUtils.isEmpty(msgToken)) {
			return;
		}
		RequestParams params = new RequestParams();
		String requestId = HkApplication.application.getAppId();
		params.put("requestId", requestId);
		params.put("language", HkApplication.application.language());
		params.put("method", "listUserInfo");
		params.put("msgToken", msgToken);
		HttpUtil.get(Urls.address, params, new JsonHttpResponseHandler() {
			@Override
			public void setRequestURI(URI requestURI) {
				LogUtil.i("HomeFragment", "getUserInfo/setRequestURI",
						requestURI.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				JSONObject result = response.optJSONObject("result");
				String error = response.optString("error");
				// An error that is empty or the text "null" counts as success. The reply then
				// fills GVariable.memberInfo, and only the portrait user button gets the avatar
				// image.
				if (!TextUtils.isEmpty(error) && !error.equals("null")) {

				} else {
					MemberInfo userInfo = new MemberInfo();
					userInfo.setId(result.optString("msgToken"));
					userInfo.setNick(result.optString("nickName"));
					userInfo.setAvatar(result.optString("userImg"));
					userInfo.setAge(result.optString("age"));
					userInfo.setIntroduce(result.optString("intro"));
					userInfo.setSex(result.optString("gender"));
					userInfo.setDistance(result.optString("distance"));
					GVariable.memberInfo = userInfo;
					ImageLoader.getInstance().displayImage(userInfo.getAvatar(),
							button_user_port,
							HkApplication.options(R.drawable.user_default_photo));
				}
			}

		});
	}
}
