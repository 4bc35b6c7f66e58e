/*
 * Lets the rider view and change four scooter modes held in GVariable static fields. A Handler
 * message loop calls setState every three seconds so the labels follow changes made elsewhere, and
 * onDestroy stops that loop. Tapping a row opens a ComSelectDialog only while GVariable reports
 * connected and unlocked. The chosen label is written back to GVariable, and CommandTimerTask's P1
 * frame reads START_MODE, SOFT_MODE and DRIVING_MODE into byte 3 and isCruise into byte 4.
 */
package com.zalvavex.scooter.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavex.scooter.R;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.dialog.ComSelectDialog;
import com.zalvavex.scooter.util.AliIconUtil;
import com.zalvavex.scooter.util.ToastUtil;

import java.util.ArrayList;

/**
 * 模式设置：启动模式、软硬、驾驶模式、定速巡航，数值来自 GVariable，每 3 秒刷新。
 * 修改后写 GVariable，置 p1Data3B（巡航 p1Data4B）并调用 GVariable.setUpdate()。
 */
public class ModleSettingActivity extends Activity implements View.OnClickListener {

	private RelativeLayout layout_start_mode,layout_soft_mode,layout_driving_mode,layout_cruise;

	private TextView text_start_mode,text_soft_mode,text_driving_mode,text_cruise;

	private Resources res;
	/**
	 * Message 0 drives the refresh: each time it is handled, the labels are redrawn and the next
	 * message is queued 3000 ms later, so one pending message keeps the loop alive until onDestroy
	 * removes it.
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
		GVariable.activityList.add(this);
		res=getResources();
		setContentView(R.layout.modle_setting_activity);
		initAliIcon();

		text_start_mode=(TextView)findViewById(R.id.text_start_mode);
		text_soft_mode=(TextView)findViewById(R.id.text_soft_mode);
		text_driving_mode=(TextView)findViewById(R.id.text_driving_mode);
		text_cruise=(TextView)findViewById(R.id.text_cruise);

		initButtonLayout();
		// Starts the refresh loop; the labels keep their layout text until this first message is
		// handled.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		// Removing pending message 0 ends the self-rescheduling loop, so it no longer touches this
		// activity's views after destruction.
		mHandler.removeMessages(0);
		GVariable.activityList.remove(this);
		super.onDestroy();
	}
	private void initAliIcon(){
		TextView button_back=(TextView)findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		AliIconUtil.initIcon(this, button_back);

		AliIconUtil.initIcon(this, (TextView)findViewById(R.id.start_mode_right_arrow));
		AliIconUtil.initIcon(this, (TextView)findViewById(R.id.soft_mode_right_arrow));
		AliIconUtil.initIcon(this, (TextView)findViewById(R.id.driving_mode_right_arrow));
		AliIconUtil.initIcon(this, (TextView)findViewById(R.id.cruise_right_arrow));
	}
	private void initButtonLayout(){
		layout_start_mode=(RelativeLayout)findViewById(R.id.layout_start_mode);
		layout_start_mode.setOnClickListener(this);
		layout_soft_mode=(RelativeLayout)findViewById(R.id.layout_soft_mode);
		layout_soft_mode.setOnClickListener(this);
		layout_driving_mode=(RelativeLayout)findViewById(R.id.layout_driving_mode);
		layout_driving_mode.setOnClickListener(this);
		layout_cruise=(RelativeLayout)findViewById(R.id.layout_cruise);
		layout_cruise.setOnClickListener(this);
	}

	/**
	 * 更新模式数值
	 */
	private void setState(){
		// 启动模式 P1D3 D5
		if(GVariable.START_MODE){
			text_start_mode.setText(getString(R.string.mode_start_zero));
		}else{
			text_start_mode.setText(getString(R.string.mode_start_kick));
		}
		// 软硬 P1D3 D4
		if(GVariable.SOFT_MODE){
			text_soft_mode.setText(getString(R.string.mode_soft_on));
		}else{
			text_soft_mode.setText(getString(R.string.mode_soft_off));
		}
		// 驾驶模式 0-2
		text_driving_mode.setText(String.valueOf(GVariable.DRIVING_MODE));
		// 定速巡航 P1D4 D4
		if(GVariable.isCruise){
			text_cruise.setText(getString(R.string.mode_on));
		}else{
			text_cruise.setText(getString(R.string.mode_off));
		}
	}

	private void unconnectlockedToast(){
		ToastUtil.showToast(this, res.getString(R.string.unconnect_or_locked), Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_back:
			finish();
			break;
		case R.id.layout_start_mode:
			// Every row uses the same gate: while GVariable.isConnected is false or isLock is
			// true, no dialog opens and only the shared toast appears.
			if(GVariable.isConnected&&!GVariable.isLock){
				selectStartMode();
			}else{
				unconnectlockedToast();
			}
			break;
		case R.id.layout_soft_mode:
			if(GVariable.isConnected&&!GVariable.isLock){
				selectSoftMode();
			}else{
				unconnectlockedToast();
			}
			break;
		case R.id.layout_driving_mode:
			if(GVariable.isConnected&&!GVariable.isLock){
				selectDrivingMode();
			}else{
				unconnectlockedToast();
			}
			break;
		case R.id.layout_cruise:
			if(GVariable.isConnected&&!GVariable.isLock){
				selectCruise();
			}else{
				unconnectlockedToast();
			}
			break;
		default:
			break;
		}
	}

	// 第一项为开（true），第二项为关（false）
	private void selectStartMode(){
		// The row whose text equals the current label is preselected; if none matches, select
		// stays 0.
		String value=text_start_mode.getText().toString();
		ArrayList<String> itemList=new ArrayList<String>();
		int select=0;
		final String[] values = {getString(R.string.mode_start_zero),getString(R.string.mode_start_kick)};
		for(int i=0;i<values.length;i++){
			itemList.add(values[i]);
			if(value.equals(values[i])){
				select=i;
			}
		}
		ComSelectDialog dialog= new ComSelectDialog(ModleSettingActivity.this, getString(R.string.mode_start),itemList, select,"",
				new ComSelectDialog.SelectListener()
		{
			public void unitName(String name)
			{
				// The label is set immediately rather than waiting up to three seconds for
				// setState, which will show the same text because the field below changes to
				// match.
				text_start_mode.setText(name);
				// Only values[0] (mode_start_zero) maps to true, and p1Frame turns START_MODE into
				// bit 0x20 of byte 3; the other entry makes it false.
				GVariable.START_MODE=name.equals(values[0]);
				GVariable.p1Data3B=true;
				GVariable.setUpdate();
			}
		});
		dialog.show();
	}

	private void selectSoftMode(){
		String value=text_soft_mode.getText().toString();
		ArrayList<String> itemList=new ArrayList<String>();
		int select=0;
		final String[] values = {getString(R.string.mode_soft_on),getString(R.string.mode_soft_off)};
		for(int i=0;i<values.length;i++){
			itemList.add(values[i]);
			if(value.equals(values[i])){
				select=i;
			}
		}
		ComSelectDialog dialog= new ComSelectDialog(ModleSettingActivity.this, getString(R.string.mode_soft),itemList, select,"",
				new ComSelectDialog.SelectListener()
		{
			public void unitName(String name)
			{
				text_soft_mode.setText(name);
				// As with start mode, only values[0] (mode_soft_on) yields true; p1Frame sends
				// SOFT_MODE as bit 0x10 of byte 3.
				GVariable.SOFT_MODE=name.equals(values[0]);
				GVariable.p1Data3B=true;
				GVariable.setUpdate();
			}
		});
		dialog.show();
	}

	/**
	 * 驾驶模式 0、1、2，行号即数值
	 */
	private void selectDrivingMode(){
		String value=text_driving_mode.getText().toString();
		ArrayList<String> itemList=new ArrayList<String>();
		int select=0;
		// Rows are the strings 0, 1 and 2, matched against String.valueOf(DRIVING_MODE); a stored
		// value outside that range matches nothing, and row 0 is preselected.
		for(int i=0;i<3;i++){
			itemList.add(String.valueOf(i));
			if(value.equals(String.valueOf(i))){
				select=i;
			}
		}
		ComSelectDialog dialog= new ComSelectDialog(ModleSettingActivity.this, getString(R.string.mode_driving),itemList, select,"",
				new ComSelectDialog.SelectListener()
		{
			public void unitName(String name)
			{
				text_driving_mode.setText(name);
				// The row text parses straight back to the number. For example, row 2 gives
				// DRIVING_MODE 2, which p1Frame encodes as 0x08 in byte 3; 1 gives 0x04, and 0
				// sets neither bit.
				GVariable.DRIVING_MODE=Integer.parseInt(name);
				GVariable.p1Data3B=true;
				GVariable.setUpdate();
			}
		});
		dialog.show();
	}

	private void selectCruise(){
		String value=text_cruise.getText().toString();
		ArrayList<String> itemList=new ArrayList<String>();
		int select=0;
		final String[] values = {getString(R.string.mode_on),getString(R.string.mode_off)};
		for(int i=0;i<values.length;i++){
			itemList.add(values[i]);
			if(value.equals(values[i])){
				select=i;
			}
		}
		ComSelectDialog dialog= new ComSelectDialog(ModleSettingActivity.this, getString(R.string.mode_cruise),itemList, select,"",
				new ComSelectDialog.SelectListener()
		{
			public void unitName(String name)
			{
				text_cruise.setText(name);
				// Cruise differs from the other three: it is sent in byte 4 of the P1 frame as bit
				// 0x10, and this handler sets p1Data4B instead of p1Data3B.
				GVariable.isCruise=name.equals(values[0]);
				GVariable.p1Data4B=true;
				GVariable.setUpdate();
			}
		});
		dialog.show();
	}
}
