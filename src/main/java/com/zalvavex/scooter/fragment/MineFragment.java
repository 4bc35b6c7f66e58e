/*
 * Inflates the mine_fragment layout and makes its modify-password text open
 * ModifyPasswordActivity.
 */
package com.zalvavex.scooter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvavex.scooter.R;
import com.zalvavex.scooter.activity.ModifyPasswordActivity;

public class MineFragment extends BaseFragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_fragment, container, false);
		view.findViewById(R.id.text_modify_password).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only text_modify_password is registered with this listener, so any click here opens the
		// password screen without checking the view id.
		startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
	}
}
