/*
 * Background service that owns the GATT link to one band. On creation it reads the address stored
 * as currentAddress and, when Bluetooth is available, starts a connection. The GATT callback then
 * records the connected state in ServiceIml, discovers services and subscribes to the notify
 * characteristic. Each day-totals frame the band sends becomes a DictDay stored in DataCenter.
 * Screens reach the service through getInstance() or the binder, and their commands reach the band
 * only after its services have been discovered.
 */
package com.valvidex.SmartBracelet.jiangneng.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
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

import com.valvidex.SmartBracelet.jiangneng.Shared;
import com.valvidex.SmartBracelet.jiangneng.dataCenter.DataCenter;
import com.valvidex.SmartBracelet.jiangneng.dataCenter.DictDay;
import com.valvidex.SmartBracelet.jiangneng.util.Trace;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * The link to the band: connects to the stored band, keeps the link's state in ServiceIml, writes
 * commands to the band and stores the day totals that it reports in DataCenter.
 */
public class BleService extends Service {
    private final static String TAG = BleService.class.getSimpleName();
    /**
     * The band's service and its notify and write characteristics. AppTest builds its fake band
     * with the same ids.
     */
    private final static UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private final static UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private final static UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client configuration descriptor. Writing the enable value to it asks the band
     * itself to start sending notifications.
     */
    private final static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * 10 + day start in Unix seconds + steps, distance, calorie, duration, 4 bytes each.
     */
    private final static byte DAY_TOTALS = 0x10;
    /**
     * 21 = 1 type byte + a 4-byte day start + four 4-byte totals.
     */
    private final static int DAY_TOTALS_LENGTH = 21;

    /**
     * Set in onCreate and never cleared, so getInstance() returns null only until the service has
     * been created.
     */
    private static BleService bleService;
    private final ServiceIml serviceIml = ServiceIml.getInstance();
    private final IBinder binder = new MyBinder();

    /**
     * Returned from onBind, so a caller bound in the same process can reach this instance
     * directly.
     */
    public class MyBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    public static BleService getInstance() {
        return bleService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bleService = this;
        serviceIml.setBluetoothManager((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE));
        String address = (String) Shared.getInstance(this).getAttribute("currentAddress");
        BluetoothAdapter adapter = serviceIml.getBluetoothAdapter();
        // No connection is tried when no address is stored or the device has no Bluetooth adapter;
        // the stored state then stays as it was.
        if (!StringUtils.isEmpty(address) && adapter != null) {
            serviceIml.setCurrentBluetoothDeviceAddress(address);
            serviceIml.setConnectionState(ServiceIml.STATE_CONNECTING);
            // With autoConnect false a direct connection is tried at once. The returned handle is
            // stored right away, so close() and the tests can reach it before the callback runs.
            serviceIml.setBluetoothGatt(adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Stored again from the callback, so the stored handle is the one that reported
                // the connection.
                serviceIml.setBluetoothGatt(gatt);
                serviceIml.setCurrentBluetoothDeviceAddress(gatt.getDevice().getAddress());
                serviceIml.setConnectionState(ServiceIml.STATE_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any other state, such as connecting or disconnecting, leaves the stored state
                // unchanged.
                serviceIml.setConnectionState(ServiceIml.STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Looked up through the stored handle. It is null when the band lacks the service or
            // the characteristic, and then no day data will arrive.
            BluetoothGattCharacteristic notify = getCharacteristic(NOTIFY_UUID);
            if (notify == null) {
                Trace.e(TAG, "band service not found");
                return;
            }
            // This only routes notifications to this callback on the phone; the descriptor write
            // below is what switches them on in the band.
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_UUID);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Anything other than a 21-byte frame starting with 0x10, such as a reply to a
            // command, is ignored.
            if (value == null || value.length != DAY_TOTALS_LENGTH || value[0] != DAY_TOTALS) {
                return;
            }
            // Reading starts after the type byte. ByteBuffer is big-endian by default, so the
            // bytes 00 01 51 80 give 86400.
            ByteBuffer buffer = ByteBuffer.wrap(value, 1, DAY_TOTALS_LENGTH - 1);
            DictDay day = new DictDay();
            // The mask reads the day start as unsigned, so 0x80000000 gives 2147483648 s instead
            // of a negative number. Multiplying by 1000 turns seconds into ms, and AddDay then
            // moves the value to local midnight.
            day.m_time = (buffer.getInt() & 0xFFFFFFFFL) * 1000;
            day.m_step = buffer.getInt();
            day.m_distance = buffer.getInt();
            day.m_calorie = buffer.getInt();
            day.m_duration = buffer.getInt();
            // A second frame for the same day replaces the first one in DataCenter.
            DataCenter.getInstance().AddDay(day);
        }
    };

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGatt gatt = serviceIml.getBluetoothGatt();
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        // Null when there is no link, after close(), or before services have been discovered.
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void write(byte[] command) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(WRITE_UUID);
        // Commands are not queued: one sent without a link is lost and only logged.
        if (characteristic == null) {
            Trace.e(TAG, "band not connected, command dropped");
            return;
        }
        characteristic.setValue(command);
        // Android runs one GATT operation at a time, so a write started while another is still
        // pending may be refused.
        serviceIml.getBluetoothGatt().writeCharacteristic(characteristic);
    }

    public void setTarget(int target) {
        // 0x01 followed by the target as a big-endian int, so a target of 10000 goes out as 01 00
        // 00 27 10.
        write(ByteBuffer.allocate(5).put((byte) 0x01).putInt(target).array());
    }

    public void antiLostOn() {
        // 0x02 followed by 1 to switch the function on, or 0 to switch it off in antiLostOff.
        write(new byte[]{0x02, 0x01});
    }

    public void antiLostOff() {
        write(new byte[]{0x02, 0x00});
    }

    /**
     * Restores the band's factory settings.
     */
    public void initializeBle() {
        write(new byte[]{0x03});
    }

    public void disconnect() {
        BluetoothGatt gatt = serviceIml.getBluetoothGatt();
        if (gatt != null) {
            // Only asks the band to drop the link. The handle stays stored, and the callback later
            // sets the state to disconnected.
            gatt.disconnect();
        }
    }

    public void close() {
        BluetoothGatt gatt = serviceIml.getBluetoothGatt();
        // Releases the handle for good. Clearing it makes write() drop commands, and a new link
        // needs a fresh connectGatt.
        if (gatt != null) {
            gatt.close();
        }
        serviceIml.setBluetoothGatt(null);
        serviceIml.setConnectionState(ServiceIml.STATE_DISCONNECTED);
    }
}
