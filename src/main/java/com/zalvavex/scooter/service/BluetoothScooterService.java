/*
 * Runs the BLE link to the scooter. A client binds, gets the instance through LocalBinder, and
 * calls initialize and then connect with a device address. The GATT callback tracks connection
 * state, enables notifications on UUID_CHARACTERISTIC after discovery, and relays each change as a
 * broadcast with the raw bytes in EXTRA_DATA. Outgoing frames, such as those from
 * CommandTimerTask, go through writeCharacteristic.
 */
package com.zalvavex.scooter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * 车辆蓝牙服务：连接车辆的GATT，收到的数据以广播发给界面
 */
public class BluetoothScooterService extends Service {
	private final static String TAG = "BluetoothScooterService";

	public final static String ACTION_GATT_CONNECTED = "com.zalvavex.bluetooth.scooter.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.zalvavex.bluetooth.scooter.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.zalvavex.bluetooth.scooter.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.zalvavex.bluetooth.scooter.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.zalvavex.bluetooth.scooter.EXTRA_DATA";

	// 车辆的服务和特征值（通知 + 写）
	public final static UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mCharacteristic;
	private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

	public class LocalBinder extends Binder {
		public BluetoothScooterService getService() {
			return BluetoothScooterService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// After connect replaces the GATT object, callbacks from the closed earlier one are
			// dropped so they cannot overwrite the state of the current link.
			if (gatt != mBluetoothGatt) {
				return; // 旧的连接
			}
			// Only connected and disconnected are acted on; connecting and disconnecting updates
			// leave mConnectionState and the broadcasts unchanged.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = newState;
				broadcastUpdate(ACTION_GATT_CONNECTED, null);
				Log.i(TAG, "Connected, discoverServices=" + gatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = newState;
				broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(UUID_SERVICE);
			// On failure or a missing scooter service nothing is broadcast and mCharacteristic
			// stays as it was, so listeners never get ACTION_GATT_SERVICES_DISCOVERED for this
			// link.
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				Log.w(TAG, "onServicesDiscovered status=" + status);
				return;
			}
			// 打开车辆特征值的通知
			mCharacteristic = service.getCharacteristic(UUID_CHARACTERISTIC);
			gatt.setCharacteristicNotification(mCharacteristic, true);
			// Enabling notification locally is not enough: the peripheral sends notifications only
			// after its client configuration descriptor is written with ENABLE_NOTIFICATION_VALUE.
			BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(UUID_CLIENT_CONFIG);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			broadcastUpdate(ACTION_DATA_AVAILABLE, value);
		}
	};

	/**
	 * Actions without data carry no EXTRA_DATA; only ACTION_DATA_AVAILABLE has bytes attached.
	 */
	private void broadcastUpdate(String action, byte[] data) {
		Intent intent = new Intent(action);
		if (data != null) {
			intent.putExtra(EXTRA_DATA, data);
		}
		sendBroadcast(intent);
	}

	// 初始化蓝牙适配器
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	// 连接车辆，已连接或正在连接同一车辆时不再重连
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		if (mBluetoothGatt != null) {
			// A repeat call for the same address while connecting or connected returns true
			// without a new attempt; any other case closes the old GATT first.
			if (address.equals(mBluetoothDeviceAddress) && mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
				return true;
			}
			mBluetoothGatt.close();
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false makes this a direct connection attempt, and marking the state
		// connecting at once makes a second call for this address a no-op.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		mConnectionState = BluetoothProfile.STATE_CONNECTING;
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			// Only requests the disconnect. The state change and the ACTION_GATT_DISCONNECTED
			// broadcast follow in the callback, and the GATT object is kept until the next connect
			// closes it.
			mBluetoothGatt.disconnect();
		}
	}

	// 发送一帧指令
	public boolean writeCharacteristic(byte[] value) {
		// Returns false without writing when not connected or before discovery has found the
		// characteristic; a true result only means the write was started.
		if (mBluetoothGatt == null || mCharacteristic == null || mConnectionState != BluetoothProfile.STATE_CONNECTED) {
			return false;
		}
		mCharacteristic.setValue(value);
		return mBluetoothGatt.writeCharacteristic(mCharacteristic);
	}
}
