/*
 * Shows scooter parameters held in the shared GVariable fields and lets the user change them
 * through ComSelectDialog lists, plus three app switches stored with PreferenceUtil. onCreate
 * binds the views and starts a Handler loop that calls setState every 3000 ms to copy GVariable
 * into the text fields; onDestroy stops that loop. Tapping a parameter row opens its dialog only
 * while GVariable.isConnected is true and GVariable.isLock is false, otherwise a toast is shown.
 * Each dialog callback writes the chosen value into GVariable, sets one of its ...B flags and then
 * calls GVariable.setUpdate(). The dialogs preselect their current item by matching the text that
 * setState last wrote.
 */
package com.zalvavex.scooter.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scooter.R;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.db.PreferenceUtil;
import com.zalvavex.scooter.dialog.ComSelectDialog;
import com.zalvavex.scooter.util.AliIconUtil;
import com.zalvavex.scooter.util.ToastUtil;

import java.util.ArrayList;

public class ScooterSettingActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "ScooterSettingActivity";
	private RelativeLayout layout_voltage,layout_tyre,layout_signal,layout_magnetic,layout_licheng_unit,layout_begin_gear,layout_top_gear;

	private TextView text_voltage,text_tyre,text_signal,text_magnetic,text_licheng_unit,text_begingear,text_topgear;
	private SeekBar calibration_seek_bar;
	
	private Resources res;
	/**
	 * Snapped calibration step in the range -2..2, written only by the seek bar listener when a
	 * drag ends.
	 */
	private int calibrationValue=0;
	/**
	 * Each message re-posts itself with a 3000 ms delay, so setState keeps re-reading GVariable
	 * until onDestroy removes the pending message.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			setState();
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in the shared GVariable.activityList; onDestroy removes it again.
		GVariable.activityList.add(this);
		res=getResources();
		setContentView(R.layout.scooter_setting_activity);
		initAliIcon();
		
		text_voltage=(TextView)findViewById(R.id.text_voltage);
		text_tyre=(TextView)findViewById(R.id.text_tyre);
		text_signal=(TextView)findViewById(R.id.text_signal);
		text_magnetic=(TextView)findViewById(R.id.text_magnetic);
		text_licheng_unit=(TextView)findViewById(R.id.text_licheng_unit);
		text_begingear=(TextView)findViewById(R.id.text_begingear);
		text_topgear=(TextView)findViewById(R.id.text_topgear);

		calibration_seek_bar=(SeekBar)findViewById(R.id.calibration_seek_bar);
		// The listener snaps the thumb to one of five fixed positions when the user lets go.
		calibration_seek_bar.setOnSeekBarChangeListener(listener);
		
		initButtonLayout();
		// 应用开关：显示保存的设置，改动由 onCheckedChanged 保存
		Switch update_app_button=(Switch)findViewById(R.id.update_app_button);
		// Defaults when nothing is stored yet: auto check update and message notify on, remember
		// password off.
		update_app_button.setChecked(PreferenceUtil.getBoolean(this,"auto_check_update", true));
		// The listener is attached only after setChecked, so showing the stored state does not
		// fire onCheckedChanged and write the same value back.
		update_app_button.setOnCheckedChangeListener(this);
		Switch message_notify_button=(Switch)findViewById(R.id.message_notify_button);
		message_notify_button.setChecked(PreferenceUtil.getBoolean(this,"message_notify", true));
		message_notify_button.setOnCheckedChangeListener(this);
		Switch remember_password_button=(Switch)findViewById(R.id.remember_password_button);
		remember_password_button.setChecked(PreferenceUtil.getBoolean(this,"is_remember_password", false));
		remember_password_button.setOnCheckedChangeListener(this);
		// The first message runs setState as soon as the main looper handles it and starts the
		// 3000 ms repeat, so the text fields are filled shortly after onCreate.
		mHandler.sendEmptyMessage(0);
	}
	
    @Override  
    protected void onResume() {  
        super.onResume();
    }	
	@Override
	protected void onDestroy() {
		// Without this the pending message would keep reposting and calling setState on a
		// destroyed activity.
		mHandler.removeMessages(0);
		GVariable.activityList.remove(this);
		super.onDestroy();
	}
    private void initAliIcon(){
		TextView button_back=(TextView)findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		AliIconUtil.initIcon(this, button_back);

		TextView voltage_right_arrow=(TextView)findViewById(R.id.voltage_right_arrow);
		TextView tyre_right_arrow=(TextView)findViewById(R.id.tyre_right_arrow);
		TextView signal_right_arrow=(TextView)findViewById(R.id.signal_right_arrow);
		TextView magnetic_right_arrow=(TextView)findViewById(R.id.magnetic_right_arrow);
		TextView licheng_unit_right_arrow=(TextView)findViewById(R.id.licheng_unit_right_arrow);
		TextView begingear_right_arrow=(TextView)findViewById(R.id.begingear_right_arrow);
		TextView topgear_right_arrow=(TextView)findViewById(R.id.topgear_right_arrow);

		AliIconUtil.initIcon(this, voltage_right_arrow);
		AliIconUtil.initIcon(this, tyre_right_arrow);
		AliIconUtil.initIcon(this, signal_right_arrow);
		AliIconUtil.initIcon(this, magnetic_right_arrow);
		AliIconUtil.initIcon(this, licheng_unit_right_arrow);
		AliIconUtil.initIcon(this, begingear_right_arrow);
		AliIconUtil.initIcon(this, topgear_right_arrow);
	}
	private void initButtonLayout(){
		layout_voltage=(RelativeLayout)findViewById(R.id.layout_voltage);
		layout_voltage.setOnClickListener(this);
		layout_tyre=(RelativeLayout)findViewById(R.id.layout_tyre);
		layout_tyre.setOnClickListener(this);
		layout_signal=(RelativeLayout)findViewById(R.id.layout_signal);
		layout_signal.setOnClickListener(this);
		layout_magnetic=(RelativeLayout)findViewById(R.id.layout_magnetic);
		layout_magnetic.setOnClickListener(this);
		layout_licheng_unit=(RelativeLayout)findViewById(R.id.layout_licheng_unit);
		layout_licheng_unit.setOnClickListener(this);
		layout_begin_gear=(RelativeLayout)findViewById(R.id.layout_begin_gear);
		layout_begin_gear.setOnClickListener(this);
		layout_top_gear=(RelativeLayout)findViewById(R.id.layout_top_gear);
		layout_top_gear.setOnClickListener(this);
	}

	/**
	 * 更新车辆数值
	 */

	private void setState(){
		// 欠压值
		float undervolatge=(float) (GVariable.p2Data4*16*16*0.1+GVariable.p2Data5*0.1);
		// Two byte-sized fields hold tenths of a volt, high byte first: p2Data4=1 and p2Data5=229
		// give 25.6 + 22.9 = 48.5. selectVoltage preselects by exact string match, so text such as
		// "48.5" must equal String.valueOf of a list item or the dialog falls back to index 0.
		text_voltage.setText(String.valueOf(undervolatge));
		// selectTyre writes this back from the 4..36 list.
		int wheeldiameter=GVariable.p2Data3;

		// 车轮胎径
		text_tyre.setText(String.valueOf(wheeldiameter));
		// 速度信号

		if(GVariable.TEST_SPEED_SIGNAL){
			// selectSignal maps these same two labels back to TEST_SPEED_SIGNAL, so the label
			// strings are what tie display and edit together.
			text_signal.setText(getString(R.string.activity_hallsignal));
		}else{
			text_signal.setText(getString(R.string.activity_motorsignal));
		}

		// 极对数
		int magnetic=GVariable.p2Data8;
		text_magnetic.setText(String.valueOf(magnetic));

		// selectUnit compares against these literal strings, so they must stay identical in both
		// places.
		if(GVariable.isMile){
			text_licheng_unit.setText("mile/h");
		}else{
			text_licheng_unit.setText("km/h");
		}
		// 初始档位
		text_begingear.setText(String.valueOf(GVariable.beginGear));

		// 最高档位
		text_topgear.setText(String.valueOf(GVariable.topGear));

	}

	/**
	 * Snaps the released position to the nearest of 0, 25, 50, 75 or 100 and maps it to -2..2.
	 * Bands are below 12, 12..36, 37..61, 62..87 and 88 up; releasing at 40 gives progress 50 and
	 * calibrationValue 0, releasing at 88 gives 100 and 2.
	 */
	private SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar.getProgress() < 12) {
				seekBar.setProgress(0);
				calibrationValue=-2;
			} else if (seekBar.getProgress() >= 12
					&& seekBar.getProgress() < 37) {
				seekBar.setProgress(25);
				calibrationValue=-1;
			} else if (seekBar.getProgress() >= 37
					&& seekBar.getProgress() < 62) {
				seekBar.setProgress(50);
				calibrationValue=0;
			} else if (seekBar.getProgress() >= 62
					&& seekBar.getProgress() < 88) {
				seekBar.setProgress(75);
				calibrationValue=1;
			} else {
				seekBar.setProgress(100);
				calibrationValue=2;
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * Each switch id maps to the same preference key that onCreate reads, so a switch shows its
	 * last saved state on the next visit.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.update_app_button:
			PreferenceUtil.setBoolean(this,"auto_check_update", isChecked);
			break;

		case R.id.message_notify_button:
			PreferenceUtil.setBoolean(this,"message_notify", isChecked);
			
			break;			
		case R.id.remember_password_button:
			PreferenceUtil.setBoolean(this, "is_remember_password", isChecked);
			break;
		default:
			break;
		}
	}
	

	/**
	 * Shown whenever a parameter row is tapped while the scooter is not connected or is locked.
	 */
	private void unconnectlockedToast(){
		ToastUtil.showToast(this, res.getString(R.string.unconnect_or_locked), Toast.LENGTH_SHORT);
	}	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_back:
			finish();
			break;
		
		case R.id.layout_voltage:
			
			// Every parameter row repeats this same gate, so a dialog is never opened while
			// disconnected or locked.
			if(GVariable.isConnected&&!GVariable.isLock){
				selectVoltage();
			}else{
				unconnectlockedToast();
			}
		
			break;
		case R.id.layout_tyre:
			if(GVariable.isConnected&&!GVariable.isLock){
				selectTyre();
			}else{
				unconnectlockedToast();
			}
			break;
		case R.id.layout_signal:
			if(GVariable.isConnected&&!GVariable.isLock){
				selectSignal();
			}else{
				unconnectlockedToast();
			}
			break;
		case R.id.layout_magnetic:
			if(GVariable.isConnected&&!GVariable.isLock){
				selectMagnetic();
			}else{
				unconnectlockedToast();
			}
			break;
		case R.id.layout_licheng_unit:
			if(GVariable.isConnected&&!GVariable.isLock){
				selectUnit();
			}else{
				unconnectlockedToast();
			}
			break;
		case R.id.layout_begin_gear:
			if(GVariable.isConnected&&!GVariable.isLock){
				selectBeginGear();
			}else{
				unconnectlockedToast();
			}
			break;
		case R.id.layout_top_gear:
			if(GVariable.isConnected&&!GVariable.isLock){
				selectTopGear();
			}else{
				unconnectlockedToast();
			}
			break;
		default:
			break;
		}
	}


	private void selectVoltage(){
		// The current text decides which list entry is preselected.
		String value=text_voltage.getText().toString();
		float start=11f;
		float end=60;
		ArrayList<String> itemList=new ArrayList<String>();
		int select=0;
		// Steps of 0.5 are exact in float, so the loop does not drift and reaches 60 exactly: 99
		// entries from 11.0 to 60.0. The index is (i-11)/0.5, so 12.5 gives 3.
		for(float i=start;i<=end;i=(float)(i+0.5)){
			itemList.add(String.valueOf(i));
			if(value.equals(String.valueOf(i))){
				select=(int)((i-start)/0.5);
			}
		}
		ComSelectDialog dialog= new ComSelectDialog(ScooterSettingActivity.this, getString(R.string.activity_selectedvoltage),itemList, select, "V",
				new ComSelectDialog.SelectListener()
		{
			public void unitName(String name) 
			{
				text_voltage.setText(name);
				// Inverse of the setState formula: 48.5 gives 485 tenths, split into p2Data4 =
				// 485/256 = 1 and p2Data5 = 485%256 = 229.
				float v=Float.parseFloat(name)*10;
				GVariable.p2Data4B=true;
				GVariable.p2Data5B=true;
				GVariable.p2Data4=(int)(v/256);
				GVariable.p2Data5=(int)(v%256);
				GVariable.p2Data4B=true;
				GVariable.p2Data5B=true;
				// Called last, after the new values and their flags are in place.
				GVariable.setUpdate();
			}
		});
		dialog.show();
	}

	private void selectTyre(){
		String value=text_tyre.getText().toString();
		int start=4;
		int end=36;
		ArrayList<String> itemList=new ArrayList<String>();
		int select=0;
		// Sizes 4 to 36 inclusive, 33 entries; the index is i-4, so 10 gives 6.
		for(int i=start;i<end+1;i++){
			itemList.add(String.valueOf(i));
			if(value.equals(String.valueOf(i))){
				select=i-start;
			}
		}
		ComSelectDialog dialog= new ComSelectDialog(ScooterSettingActivity.this, getString(R.string.activity_selectedtyre),itemList, select,getString(R.string.layout_inch),
				new ComSelectDialog.SelectListener()
		{
			public void unitName(String name) 
			{
				text_tyre.setText(name);
				GVariable.p2Data3=Integer.parseInt(name);
				GVariable.p2Data3B=true;
				GVariable.setUpdate();
			}
		});
		dialog.show();
	}	

	private void selectSignal(){
		String value=text_signal.getText().toString();
		ArrayList<String> itemList=new ArrayList<String>();
		int select=0;
		// Motor signal is index 0 and hall signal index 1, matching the two labels setState can
		// show.
		String[] values = {getString(R.string.activity_motorsignal),getString(R.string.activity_hallsignal)};
		for(int i=0;i<values.length;i++){
			itemList.add(values[i]);
			if(value.equals(values[i])){
				select=i;
			}
		}
		ComSelectDialog dialog= new ComSelectDialog(ScooterSettingActivity.this, getString(R.string.activity_velocitysingnal),itemList, select,"",
				new ComSelectDialog.SelectListener()
		{
			public void unitName(String name) 
			{
				text_signal.setText(name);
				// Any name other than the motor label selects the hall signal.
				if(name.equals(getResources().getString(R.string.activity_motorsignal))){
					GVariable.TEST_SPEED_SIGNAL=false;
				}else{
					GVariable.TEST_SPEED_SIGNAL=true;
				}
				// The same p1Data3B flag is set by selectUnit, so both the signal and the unit
				// choice mark that one field.
				GVariable.p1Data3B=true;
				GVariable.setUpdate();
			}
		});
		dialog.show();
	}

	private void selectMagnetic(){
		String value=text_magnetic.getText().toString();
		int start=2;
		int end=80;
		ArrayList<String> itemList=new ArrayList<String>();
		int select=0;
		// 2 to 80 pairs inclusive, 79 entries; the index is i-2, so 4 gives 2.
		for(int i=start;i<end+1;i++){
			itemList.add(String.valueOf(i));
			if(value.equals(String.valueOf(i))){
				select=i-start;
			}
		}
		ComSelectDialog dialog= new ComSelectDialog(ScooterSettingActivity.this, getString(R.string.activity_magneticlog),itemList, select, getString(R.string.layout_pair),
				new ComSelectDialog.SelectListener()
		{
			public void unitName(String name) 
			{
				text_magnetic.setText(name);
				GVariable.p2Data8B=true;
				GVariable.p2Data8=Integer.parseInt(name);
				GVariable.p2Data8B=true;
				GVariable.setUpdate();
			}
		});
		dialog.show();
	}

	private void selectUnit(){
		String value=text_licheng_unit.getText().toString();
		ArrayList<String> itemList=new ArrayList<String>();
		int select=0;
		// Order matters for the index: km/h is 0 and mile/h is 1.
		String[] values = {"km/h","mile/h"};
		for(int i=0;i<values.length;i++){
			itemList.add(values[i]);
			if(value.equals(values[i])){
				select=i;
			}
		}
		ComSelectDialog dialog= new ComSelectDialog(ScooterSettingActivity.this, getResources().getString(R.string.activity_selectmileage),itemList, select,"",
				new ComSelectDialog.SelectListener()
		{
			public void unitName(String name) 
			{
				text_licheng_unit.setText(name);
				GVariable.p1Data3B=true;
				if(name.equals("km/h")){
					GVariable.isMile=false;
				}else{
					GVariable.isMile=true;
				}	
				GVariable.p1Data3B=true;
				GVariable.setUpdate();

			}
		});
		dialog.show();
	}



	private void selectBeginGear(){
		String value=text_begingear.getText().toString();
		ArrayList<String> itemList=new ArrayList<String>();
		int select=0;
		// Only 0 and 1 are offered as starting gears; the index equals the value.
		for(int i=0;i<2;i++){
			itemList.add(String.valueOf(i));
			if(value.equals(String.valueOf(i))){
				select=i;
			}
		}
		ComSelectDialog dialog= new ComSelectDialog(ScooterSettingActivity.this,getResources().getString(R.string.choose_initial_gear),itemList, select,"",
				new ComSelectDialog.SelectListener()
		{
			public void unitName(String name) 
			{
				text_begingear.setText(name);
				// beginGear and topGear both mark p2Data18B, so either change flags the same
				// field.
				GVariable.p2Data18B=true;
				GVariable.beginGear=Integer.parseInt(name);
				GVariable.p2Data18B=true;
				GVariable.setUpdate();
			}
		});
		dialog.show();	
	}

	private void selectTopGear(){
		String value=text_topgear.getText().toString();
		ArrayList<String> itemList=new ArrayList<String>();
		// Offered top gears are 1 to 6 and 9; 7 and 8 are absent.
		itemList.add(String.valueOf(1));
		itemList.add(String.valueOf(2));
		itemList.add(String.valueOf(3));
		itemList.add(String.valueOf(4));
		itemList.add(String.valueOf(5));
		itemList.add(String.valueOf(6));
		itemList.add(String.valueOf(9));
		
		int select=0;
		// Maps the shown value to its list index: 9 gives 6, while a value not in the list, such
		// as 7, leaves the selection at 0, which is gear 1.
		switch(Integer.parseInt(value)){
		case 1:
			select=0;
			break;
		case 2:
			select=1;
			break;
		case 3:
			select=2;
			break;
		case 4:
			select=3;
			break;
		case 5:
			select=4;
			break;
		case 6:
			select=5;
			break;
		case 9:
			select=6;
			break;
		default:
			break;
		}
		ComSelectDialog dialog= new ComSelectDialog(ScooterSettingActivity.this,getResources().getString(R.string.choose_top_gear),itemList, select,"",
				new ComSelectDialog.SelectListener()
		{
			public void unitName(String name) 
			{
				text_topgear.setText(name);
				GVariable.p2Data18B=true;
				GVariable.topGear=Integer.parseInt(name);
				GVariable.p2Data18B=true;
				GVariable.setUpdate();
			}
		});
		dialog.show();	
	}
}
