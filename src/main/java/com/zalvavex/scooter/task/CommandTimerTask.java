/*
 * Turns shared GVariable state into 20-byte frames and feeds them to the Bluetooth service. With
 * no link, each run clears the queue; otherwise it queues at most one new frame and sends at most
 * one from GVariable.commandList. A password frame takes priority; otherwise P1 and P2 frames
 * alternate through isOneOrTwo while an update or isSendThreeFour is active.
 */
package com.zalvavex.scooter.task;

import com.zalvavex.scooter.config.GVariable;

import java.util.TimerTask;

/**
 * 每100ms运行一次：按GVariable组一帧指令放入commandList，再发出一帧
 * 帧：[0]=0x01，[1]=类型，[19]=0x01异或[1]..[18]
 */
public class CommandTimerTask extends TimerTask {
	@Override
	public void run() {
		try {
			if (!GVariable.isConnected || GVariable.bluetoothLeService == null) {
				GVariable.commandList.clear();
				return;
			}
			if (GVariable.isSendPassword) {
				GVariable.commandList.add(pwdFrame());
			} else if (GVariable.isStartSendCommand && (GVariable.isUpdate || GVariable.isSendThreeFour)) {
				// P1 P2 轮流发送，更新时 0x05/0x06，否则 0x03/0x04
				if (GVariable.isOneOrTwo) {
					GVariable.commandList.add(p1Frame(GVariable.isUpdate ? 0x05 : 0x03));
				} else {
					GVariable.commandList.add(p2Frame(GVariable.isUpdate ? 0x06 : 0x04));
				}
				// Toggled only when a P frame was queued, so the P1 and P2 alternation carries
				// over runs that queue nothing.
				GVariable.isOneOrTwo = !GVariable.isOneOrTwo;
			}
			byte[] command = GVariable.commandList.poll();
			if (command != null) {
				GVariable.bluetoothLeService.writeCharacteristic(command);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] p1Frame(int type) {
		byte[] data = new byte[20];
		data[1] = (byte) type;
		int data3 = 0;
		if (GVariable.TEST_SPEED_SIGNAL) {
			data3 |= 0x80;
		}
		if (GVariable.isMile) {
			data3 |= 0x40;
		}
		if (GVariable.START_MODE) {
			data3 |= 0x20;
		}
		if (GVariable.SOFT_MODE) {
			data3 |= 0x10;
		}
		// DRIVING_MODE 2 sets 0x08 and 1 sets 0x04, while 0 or any other value sets neither; for
		// example, isMile plus START_MODE plus mode 2 gives 0x68.
		if (GVariable.DRIVING_MODE == 2) {
			data3 |= 0x08;
		} else if (GVariable.DRIVING_MODE == 1) {
			data3 |= 0x04;
		}
		data[3] = (byte) data3;
		// Cruise on with currentGear 3 gives 0x13; the mask keeps only the low four bits of the
		// gear.
		data[4] = (byte) ((GVariable.isCruise ? 0x10 : 0) | (GVariable.currentGear & 0x0f));
		// 清除单次里程时发 0
		if (!GVariable.cleanSinglemileage) {
			data[5] = (byte) GVariable.p1Data5;
			data[6] = (byte) GVariable.p1Data6;
			data[7] = (byte) GVariable.p1Data7;
		}
		data[10] = (byte) (GVariable.isOpen ? 0x20 : 0);
		data[13] = (byte) GVariable.p1Data13;
		data[14] = (byte) GVariable.p1Data14;
		data[15] = (byte) GVariable.p1Data15;
		data[16] = (byte) GVariable.p1Data16;
		return checkSum(data);
	}

	private byte[] p2Frame(int type) {
		byte[] data = new byte[20];
		data[1] = (byte) type;
		data[3] = (byte) GVariable.p2Data3;
		data[4] = (byte) GVariable.p2Data4;
		data[5] = (byte) GVariable.p2Data5;
		data[6] = (byte) GVariable.p2Data6;
		data[7] = (byte) GVariable.p2Data7;
		data[8] = (byte) GVariable.p2Data8;
		data[9] = (byte) GVariable.p2Data9;
		data[11] = (byte) ((GVariable.lampOn ? 0x02 : 0) | (GVariable.hornOn ? 0x01 : 0));
		data[17] = (byte) GVariable.p2Data17;
		int data18 = GVariable.topGear & 0x0f;
		if (GVariable.beginGear == 1) {
			data18 |= 0x10;
		}
		if (GVariable.isLock) {
			data18 |= 0x40;
		}
		if (GVariable.isSetLock) {
			data18 |= 0x80;
		}
		// Example: topGear 5, beginGear 1 and isLock give 0x05|0x10|0x40 = 0x55.
		data[18] = (byte) data18;
		return checkSum(data);
	}

	private byte[] pwdFrame() {
		byte[] data = new byte[20];
		data[1] = 0x07;
		data[2] = (byte) GVariable.pwdData2;
		data[4] = (byte) GVariable.pwdData4;
		data[5] = (byte) GVariable.pwdData5;
		data[6] = (byte) GVariable.pwdData6;
		data[7] = (byte) GVariable.pwdData7;
		data[8] = (byte) GVariable.pwdData8;
		data[9] = (byte) GVariable.pwdData9;
		data[10] = (byte) GVariable.pwdData10;
		data[11] = (byte) GVariable.pwdData11;
		return checkSum(data);
	}

	private byte[] checkSum(byte[] data) {
		data[0] = 0x01;
		// Starting at 1 makes the check byte 0x01 XOR bytes 1 to 18: type 0x05 with byte 3 = 0x30
		// and all else zero gives 0x34.
		byte check = 1;
		for (int i = 1; i < 19; i++) {
			check ^= data[i];
		}
		data[19] = check;
		return data;
	}
}
