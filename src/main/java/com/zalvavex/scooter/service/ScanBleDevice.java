/*
 * Finds the first nearby BLE device advertising the scooter service and reports it. The
 * constructor starts a low-latency scan at once. The first result stops the scan, stores the
 * address under key_yundongche and passes it to SearchListener.setAddress.
 */
package com.zalvavex.scooter.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.zalvavex.scooter.R;
import com.zalvavex.scooter.db.PreferenceUtil;
import com.zalvavex.scooter.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索车辆：只扫描带车辆服务的设备，找到第一辆后保存地址并交给监听者
 */
public class ScanBleDevice {
	private static final String TAG = "ScanBleDevice";
	private Context mContext;
	private SearchListener mListener;
	private BluetoothLeScanner mScanner;
	private boolean mScanning = false;

	public interface SearchListener {
		void setStatus(String status);

		void setAddress(String address);
	}

	public ScanBleDevice(Context context, SearchListener listener) {
		mContext = context;
		mListener = listener;
		BluetoothManager bManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = bManager.getAdapter();
		mScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		// Without an adapter or scanner, for example with Bluetooth off, the constructor only
		// logs, and the listener gets neither a status nor an address.
		if (mScanner == null) {
			LogUtil.i(TAG, "ScanBleDevice", "no scanner");
			return;
		}
		List<ScanFilter> filters = new ArrayList<ScanFilter>();
		// The filter matches on BluetoothScooterService.UUID_SERVICE, the same service the GATT
		// code later opens, so devices without it never reach the callback.
		filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BluetoothScooterService.UUID_SERVICE)).build());
		ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
		mScanning = true;
		mListener.setStatus(context.getString(R.string.activity_searhdevice));
		mScanner.startScan(filters, settings, mScanCallback);
	}

	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// mScanning lets only the first result through; results delivered after stopScan is
			// requested are ignored, so setAddress is called at most once.
			if (!mScanning) {
				return;
			}
			mScanning = false;
			mScanner.stopScan(mScanCallback);
			String address = result.getDevice().getAddress();
			LogUtil.i(TAG, "onScanResult", "address=" + address);
			// 保存车辆地址，下次启动直接连接
			PreferenceUtil.setString(mContext, "key_yundongche", address);
			mListener.setAddress(address);
		}
	};
}
