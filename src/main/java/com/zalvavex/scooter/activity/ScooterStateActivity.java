/*
 * Shows five scooter fault flags from GVariable, each as an error text in red or a normal text in
 * white. The flags are read once when the activity is created; setState is public and reads them
 * again on each call. The back button finishes the activity.
 */
package com.zalvavex.scooter.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvavex.scooter.R;
import com.zalvavex.scooter.config.GVariable;
import com.zalvavex.scooter.util.AliIconUtil;

public class ScooterStateActivity extends Activity implements View.OnClickListener {


	private TextView state_dianji,state_kongzhi,state_zhuanba,state_shaba,state_qita;
	
	private Resources res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scooter_state_activity);

		res=getResources();
		initAliIcon();
		state_dianji=(TextView)findViewById(R.id.state_dianji);
		state_kongzhi=(TextView)findViewById(R.id.state_kongzhi);
		state_zhuanba=(TextView)findViewById(R.id.state_zhuanba);
		state_shaba=(TextView)findViewById(R.id.state_shaba);
		state_qita=(TextView)findViewById(R.id.state_qita);
		// Runs after all five views are bound, since setState writes to each of them.
		setState();
	}
	/**
	 * A flag that is true shows the error text in red, false shows the normal text in white. The
	 * flags are read in the order D6, D4, D5, D1, D3, not by number.
	 */
	public void setState(){
		// 电机
		if(GVariable.errorD6){
			state_dianji.setText(res.getString(R.string.error));
			state_dianji.setTextColor(res.getColor(R.color.red));
		}else{
			state_dianji.setText(res.getString(R.string.normal));
			state_dianji.setTextColor(res.getColor(R.color.white));
		}
		// 控制器

		if(GVariable.errorD4){
			state_kongzhi.setText(res.getString(R.string.error));
			state_kongzhi.setTextColor(res.getColor(R.color.red));
		}else{
			state_kongzhi.setText(res.getString(R.string.normal));
			state_kongzhi.setTextColor(res.getColor(R.color.white));
		}
		// 转把
		if(GVariable.errorD5){
			state_zhuanba.setText(res.getString(R.string.error));
			state_zhuanba.setTextColor(res.getColor(R.color.red));
		}else{
			state_zhuanba.setText(res.getString(R.string.normal));
			state_zhuanba.setTextColor(res.getColor(R.color.white));
		}
		// 刹把
		if(GVariable.errorD1){
			state_shaba.setText(res.getString(R.string.error));
			state_shaba.setTextColor(res.getColor(R.color.red));
		}else{
			state_shaba.setText(res.getString(R.string.normal));
			state_shaba.setTextColor(res.getColor(R.color.white));
		}
		// 其他

		if(GVariable.errorD3){
			state_qita.setText(res.getString(R.string.error));
			state_qita.setTextColor(res.getColor(R.color.red));
		}else{
			state_qita.setText(res.getString(R.string.normal));
			state_qita.setTextColor(res.getColor(R.color.white));
		}
		
	}

	
    private void initAliIcon(){
		TextView button_back=(TextView)findViewById(R.id.button_back);
		// The back button is the only view with a click handler; onClick finishes the activity for
		// it and ignores any other id.
		AliIconUtil.initIcon(this, button_back);
		button_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}

  
}
