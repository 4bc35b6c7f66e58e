package scooterdevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the scooter: the BLE device the app drives, played on Robolectric's shadow Bluetooth and
 * GATT from the main looper. It advertises service 0000ffe0 (characteristic 0000ffe1, notify + write) to
 * the phone's scans, accepts the phone's connectGatt while the phone's Bluetooth is on (and drops the
 * link when it goes off), and, while the phone has notifications on, streams its P1 and P2 state frames
 * every 200 ms. It takes the phone's frames (20 bytes, [0]=0x01, [19]=0x01 XOR [1]..[18]; others are
 * ignored): horn and lamp from every P2 frame (0x04, 0x06), the settings from update frames (0x05, 0x06),
 * each answered at once by its echo (that group's state frame under the update's type), and answers
 * password frames (0x07). Fields are its state: the caller sets speed, battery, errors, trips
 * (or any other) and reads what the phone changed.
 */
public class ScooterDevice {
	public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final String address;
	public int speed; // tenths of km/h
	public int battery = 5; // 0-5
	public int errors; // D6 motor, D5 throttle, D4 controller, D3 other, D1 brake
	public int trip, total; // tenths of km
	public int remaining; // km
	public int mode; // P1[3]: D7 hall signal, D6 miles, D5 start mode, D4 soft, D3D2 driving mode
	public int gear = 1, topGear = 5, beginGear = 1;
	public boolean cruise, power, lamp, horn, locked;
	public int wheel = 10, underVoltage = 360, polePairs = 50; // inches, tenths of V
	public String password; // six digits, null when none is set
	public String code = "20160101"; // the maker's eight-digit code that forgets the password

	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final BluetoothDevice device;
	private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
			BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
			BluetoothGattCharacteristic.PERMISSION_WRITE);
	private final BluetoothGattDescriptor config = new BluetoothGattDescriptor(CLIENT_CONFIG,
			BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private boolean requested; // the phone asked to connect
	private byte[] lastWrite;
	private int ticks;

	public ScooterDevice(String address) {
		this.address = address;
		characteristic.addDescriptor(config);
		service.addCharacteristic(characteristic);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName("Scooter");
		shadowOf(device).setGattConnectionInterceptor(this::requested);
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		if (!gatts.isEmpty()) {
			requested(gatts.get(gatts.size() - 1));
		}
		handler.post(this::tick);
	}

	/** Advertises: the phone's running scans whose filters match see it now, later scans at their start. */
	public void answerScan() {
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		if (scanner == null) {
			return;
		}
		byte[] advertising = { 2, 0x01, 0x06, 3, 0x03, (byte) 0xe0, (byte) 0xff }; // flags, 16-bit uuid ffe0
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertising), -50,
				SystemClock.elapsedRealtimeNanos());
		shadowOf(scanner).addScanResult(result);
		for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
			List<ScanFilter> filters = scan.scanFilters();
			if (scan.scanCallback() != null
					&& (filters == null || filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result)))) {
				scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
			}
		}
	}

	private void requested(BluetoothGatt newGatt) {
		gatt = newGatt;
		requested = true;
		lastWrite = null;
		config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		shadowOf(newGatt).addDiscoverableService(service);
		shadowOf(newGatt).allowCharacteristicNotification(characteristic);
	}

	private void tick() {
		handler.postDelayed(this::tick, 20);
		if (gatt == null || shadowOf(gatt).isClosed()) {
			return;
		}
		ShadowBluetoothGatt link = shadowOf(gatt);
		if (!adapter.isEnabled()) { // the phone's radio is off
			if (link.isConnected()) {
				link.notifyDisconnection(address);
			}
			return;
		}
		if (requested) {
			requested = false;
			link.notifyConnection(address);
			return;
		}
		if (!link.isConnected()) {
			return;
		}
		byte[] written = link.getLatestWrittenBytes();
		if (written != lastWrite) {
			lastWrite = written;
			take(written);
		}
		if (++ticks % 10 == 0 && Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
			send(p1(0x03));
			send(p2(0x04));
		}
	}

	private void take(byte[] f) {
		if (f == null || f.length != 20 || f[0] != 1 || f[19] != check(f)) {
			return;
		}
		switch (f[1]) {
		case 0x05:
			mode = f[3] & 0xff;
			cruise = (f[4] & 0x10) != 0;
			gear = f[4] & 0x0f;
			if (f[5] == 0 && f[6] == 0 && f[7] == 0) {
				trip = 0; // the single trip can only be cleared
			}
			power = (f[10] & 0x20) != 0;
			send(p1(0x05));
			break;
		case 0x06:
			wheel = f[3] & 0xff;
			underVoltage = (f[4] & 0xff) << 8 | (f[5] & 0xff);
			polePairs = f[8] & 0xff;
			topGear = f[18] & 0x0f;
			beginGear = (f[18] >> 4) & 1;
			if (password != null && (f[18] & 0x40) != 0) {
				locked = true; // locking needs a password; unlocking needs it sent (0x07)
			}
			// fall through: horn and lamp
		case 0x04:
			lamp = (f[11] & 0x02) != 0;
			horn = (f[11] & 0x01) != 0;
			if (f[1] == 0x06) {
				send(p2(0x06));
			}
			break;
		case 0x07:
			answerPassword(f[2], digits(f, 6), digits(f, 8));
			break;
		default:
			break;
		}
	}

	/** Success answers command|0x10, failure the command; set and modify leave it locked, as the app expects. */
	private void answerPassword(int command, String six, String eight) {
		boolean ok;
		switch (command) {
		case 2: // check: unlocks
			ok = six.equals(password);
			locked = locked && !ok;
			break;
		case 3: // modify to the digits
			ok = password != null;
			if (ok) {
				password = six;
				locked = true;
			}
			break;
		case 4: // cancel: answered by a P2 frame without D7, its failure is 0x05
			if (password != null && !six.equals(password)) {
				send(pwdFrame(0x05));
			} else {
				password = null;
				locked = false;
				send(p2(0x04));
			}
			return;
		case 5: // forget with the maker's code
			ok = eight.equals(code);
			if (ok) {
				password = null;
				locked = false;
			}
			break;
		case 6: // set (a repeat of the same digits succeeds again)
			ok = password == null || password.equals(six);
			if (ok) {
				password = six;
				locked = true;
			}
			break;
		default:
			return;
		}
		send(pwdFrame(ok ? command | 0x10 : command));
	}

	private byte[] pwdFrame(int answer) {
		byte[] f = frame(0x07);
		f[2] = (byte) answer;
		for (int i = 0; password != null && i < 6; i++) {
			f[12 + i] = (byte) (password.charAt(i) - '0');
		}
		return f;
	}

	private byte[] p1(int type) {
		byte[] f = frame(type);
		f[3] = (byte) mode;
		f[4] = (byte) ((cruise ? 0x10 : 0) | gear);
		put(f, 5, trip);
		f[10] = (byte) (power ? 0x20 : 0);
		put(f, 13, total);
		f[16] = (byte) remaining;
		return f;
	}

	private byte[] p2(int type) {
		byte[] f = frame(type);
		f[3] = (byte) wheel;
		f[4] = (byte) (underVoltage >> 8);
		f[5] = (byte) underVoltage;
		f[6] = (byte) (speed >> 8);
		f[7] = (byte) speed;
		f[8] = (byte) polePairs;
		f[9] = (byte) errors;
		f[11] = (byte) ((lamp ? 0x02 : 0) | (horn ? 0x01 : 0));
		f[17] = (byte) battery;
		f[18] = (byte) (topGear | beginGear << 4 | (locked ? 0x40 : 0) | (password != null ? 0x80 : 0));
		return f;
	}

	private void send(byte[] f) {
		f[19] = check(f);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, f);
	}

	private static byte[] frame(int type) {
		byte[] f = new byte[20];
		f[0] = 0x01;
		f[1] = (byte) type;
		return f;
	}

	private static void put(byte[] f, int at, int value) {
		f[at] = (byte) (value >> 16);
		f[at + 1] = (byte) (value >> 8);
		f[at + 2] = (byte) value;
	}

	private static byte check(byte[] f) {
		byte c = 1;
		for (int i = 1; i < 19; i++) {
			c ^= f[i];
		}
		return c;
	}

	private static String digits(byte[] f, int count) {
		StringBuilder s = new StringBuilder();
		for (int i = 4; i < 4 + count; i++) {
			s.append(f[i] & 0xff);
		}
		return s.toString();
	}
}
