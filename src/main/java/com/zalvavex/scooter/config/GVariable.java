/*
 * Holds app-wide mutable state as public statics: location and member info, connection and ride
 * counters, the Bluetooth service, a queue of byte[] commands, protocol mode flags, lock and lamp
 * state, gear limits, error flags, and password and process values with their button and "Get"
 * variants. startTask and stopTask drive one Timer that runs a CommandTimerTask every 100 ms, with
 * task_isStart guarding against double scheduling. setUpdate and setSendThreeFour switch between
 * two sets of protocol flags. None of the fields use locking, while the task runs on the Timer's
 * own thread.
 */
package com.zalvavex.scooter.config;

import android.app.Activity;

import com.baidu.mapapi.model.LatLng;
import com.zalvavex.scooter.bean.MemberInfo;
import com.zalvavex.scooter.service.BluetoothScooterService;
import com.zalvavex.scooter.task.CommandTimerTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

public class GVariable {

	public static LatLng curLatLng;
	public static String scooterDevice; // 车辆设备
	public static String locationId;
	public static MemberInfo memberInfo;

	public static String connectState;
	/**
	 * The pattern "0.0" always prints one decimal place. For example, 3.14 becomes "3.1" and 2
	 * becomes "2.0".
	 */
	public static DecimalFormat format = new DecimalFormat("0.0");
	public static ArrayList<Activity> activityList = new ArrayList<>();

	// 连接
	public static boolean isConnected = false;
	public static StringBuilder positions = new StringBuilder();

	// 行驶变量
	public static int runSecond = 0; // 运行秒
	public static int runDistance = 0; // 距离

	// 蓝牙
	public static BluetoothScooterService bluetoothLeService = null;

	// 命令发送
	public static LinkedList<byte[]> commandList = new LinkedList<byte[]>(); // 发送指令
	/**
	 * A Timer accepts a given TimerTask only once, so stopTask replaces this instance and the
	 * Timer for the next startTask.
	 */
	public static CommandTimerTask task = new CommandTimerTask();
	/**
	 * Set only after schedule succeeds. If schedule throws, the flag stays false and a later
	 * startTask tries again.
	 */
	public static Boolean task_isStart = false;
	/**
	 * new Timer() starts a non-daemon background thread that lives until cancel is called.
	 */
	public static Timer timer = new Timer();

	public static Boolean isStartSendCommand = false;
	public static Boolean isSendPassword = false;

	public static Boolean isOneOrTwo = true;
	public static Boolean isUpdate = false;
	public static Boolean isSendThreeFour = true;

	public static Boolean isOpen = false;
	public static Boolean isCruise = false;
	public static Boolean hornOn = false;

	public static Boolean isSetLock = false; // 设置密码
	public static Boolean isLock = false; // 是否上锁
	public static Boolean isFirstUnLock = true;
	public static String lockPassword = null; // 车辆密码

	// 大灯状态
	public static Boolean lampOn = false;

	public static int beginGear = 1;  //start gear
	public static int topGear = 5; // total gear count
	public static int currentGear = 0 ; // default 0;

	// test signal
	public static Boolean TEST_SPEED_SIGNAL = false;

	// 公里英里切换
	public static Boolean isMile = false;

	// 车辆Memmory
	public static Boolean START_MODE = false;
	public static Boolean SOFT_MODE = false;
	public static int DRIVING_MODE = 0;

	public static Boolean errorD7 = false;
	public static Boolean errorD6 = false;
	public static Boolean errorD5 = false;
	public static Boolean errorD4 = false;
	public static Boolean errorD3 = false;
	public static Boolean errorD2 = false;
	public static Boolean errorD1 = false;
	public static Boolean errorD0 = false;

	public static Boolean cleanSinglemileage = false;

	// Speed
	public static int currentSpeed = 0;
	// Send password times
	public static int sendPWDTimes = 0;
	public static boolean checkPWD = false;
	// PWD
	public static int pwdData2 = 0;
	public static int pwdData4 = 0;
	public static int pwdData5 = 0;
	public static int pwdData6 = 0;
	public static int pwdData7 = 0;
	public static int pwdData8 = 0;
	public static int pwdData9 = 0;
	public static int pwdData10 = 0;
	public static int pwdData11 = 0;
	public static int pwdData12 = 0;
	public static int pwdData13 = 0;
	public static int pwdData14 = 0;
	public static int pwdData15 = 0;
	public static int pwdData16 = 0;
	public static int pwdData17 = 0;
	/**
	 * A 20-byte buffer that starts as all zeros.
	 */
	public static byte[] pwdDataGET = new byte[20];

	// Process 1
	public static int p1Data3 = 0;
	public static int p1Data4 = 0;
	public static int p1Data5 = 0;
	public static int p1Data6 = 0;
	public static int p1Data7 = 0;
	public static int p1Data10 = 0;
	public static int p1Data13 = 0;
	public static int p1Data14 = 0;
	public static int p1Data15 = 0;
	public static int p1Data16 = 0;

	// Process 2
	public static int p2Data3 = 4;
	public static int p2Data4 = 0;
	public static int p2Data5 = 110;
	public static int p2Data6 = 0;
	public static int p2Data7 = 0;
	public static int p2Data8 = 50;
	public static int p2Data9 = 0;
	public static int p2Data11 = 0;
	public static int p2Data12 = 0;
	public static int p2Data15 = 0;
	public static int p2Data17 = 0;
	public static int p2Data18 = 0;

	// Process 1 Button
	public static boolean p1Data3B = false;
	public static boolean p1Data4B = false;
	public static boolean p1Data5B = false;
	public static boolean p1Data10B = false;

	// Process 2 Button
	public static boolean p2Data3B = false;
	public static boolean p2Data4B = false;
	public static boolean p2Data5B = false;
	public static boolean p2Data8B = false;
	public static boolean p2Data11B = false;
	public static boolean p2Data18B = false;

	// Process 1GET
	public static int p1Data3Get = 0;
	public static int p1Data4Get = 0;
	public static int p1Data5Get = 0;
	public static int p1Data6Get = 0;
	public static int p1Data7Get = 0;
	public static int p1Data10Get = 0;
	public static int p1Data13Get = 0;
	public static int p1Data14Get = 0;
	public static int p1Data15Get = 0;
	public static int p1Data16Get = 0;

	// Process 2GET
	public static int p2Data3Get = 0;
	public static int p2Data4Get = 0;
	public static int p2Data5Get = 0;
	public static int p2Data6Get = 0;
	public static int p2Data7Get = 0;
	public static int p2Data8Get = 0;
	public static int p2Data9Get = 0;
	public static int p2Data11Get = 0;
	public static int p2Data15Get = 0;
	public static int p2Data17Get = 0;
	public static int p2Data18Get = 0;

	// 启动任务
	public static void startTask() {
		// Calling startTask again while the task is running does nothing. This matters because
		// Timer.schedule throws when the same task is scheduled twice.
		if (!task_isStart) {
			try {
				// Zero delay and a 100 ms period, so the first run happens at once. With schedule
				// rather than scheduleAtFixedRate, a late run pushes back the ones after it.
				timer.schedule(task, 0, 100);
				task_isStart = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 停止任务
	public static void stopTask() {
		// Does nothing when no task has been started.
		if (task_isStart) {
			try {
				// cancel() ends the whole Timer and its thread, not just this task. Anything else
				// queued on it is dropped, so a new Timer and task wait for the next startTask.
				timer.cancel();
				timer = new Timer();
				task = new CommandTimerTask();
				// Clearing the flag after the new Timer and task exist lets the next startTask
				// schedule them.
				task_isStart = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * setUpdate and setSendThreeFour both set isOneOrTwo to true and isSendPassword to false. This
	 * one turns isUpdate on and isSendThreeFour off.
	 */
	public static void setUpdate() {
		isOneOrTwo = true;
		isUpdate = true;
		isSendThreeFour = false;
		isSendPassword = false;
	}

	public static void setSendThreeFour() {
		isOneOrTwo = true;
		isUpdate = false;
		isSendThreeFour = true;
		isSendPassword = false;
	}
}
