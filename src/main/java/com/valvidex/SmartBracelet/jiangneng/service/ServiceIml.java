/*
 * Holds Bluetooth LE connection state in one process-wide instance obtained from getInstance: the
 * current GATT connection, the Bluetooth manager, the device address, a connection-state code and
 * a sync flag, each stored by a setter and read back by a getter. The device, service-list and
 * adapter getters are worked out on each call from the stored GATT or manager, and they return
 * null while those are unset. The class also defines the connection-state codes and the intent
 * action and extra names as constants.
 */
package com.valvidex.SmartBracelet.jiangneng.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;

import java.util.List;

public class ServiceIml implements BleServiceIntface {
    private BluetoothGatt bluetoothGatt ;
    private BluetoothManager bluetoothManager;
    /**
     * Created lazily by getInstance, so all callers share this one object and every setter below
     * changes state that the whole app sees.
     */
    private static ServiceIml serviceIml;
    private String currentBluetoothDeviceAddress;

    // 连接状态
    private int connectionState = STATE_DISCONNECTED;
    /**
     * Read and written only through getSyncState and setSyncState, and it starts false for a new
     * instance.
     */
    private boolean bSync = false;


    /**
     * Taken from the stored GATT on each call rather than cached, so it returns null until
     * setBluetoothGatt has supplied a connection, and it follows any later replacement.
     */
    public BluetoothDevice getBluetoothDevice() {
        return bluetoothGatt == null ? null : bluetoothGatt.getDevice();
    }

    public void setBluetoothManager(BluetoothManager bluetoothManager) {
        this.bluetoothManager = bluetoothManager;
    }

    public void setCurrentBluetoothDeviceAddress(String currentBluetoothDeviceAddress) {
        this.currentBluetoothDeviceAddress = currentBluetoothDeviceAddress;
    }

    /**
     * Returns null when no GATT is stored, so callers must tell that apart from a GATT that
     * reports an empty list.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    private ServiceIml() {

    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards; the
     * private constructor stops other code from making more.
     */
    public static ServiceIml getInstance() {
        if (serviceIml == null) {
            serviceIml = new ServiceIml();
        }
        return serviceIml;
    }

    @Override
    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    /**
     * Goes through the stored manager instead of keeping an adapter, so it returns null until
     * setBluetoothManager has been given a non-null manager.
     */
    public BluetoothAdapter getBluetoothAdapter(){
        return getBluetoothManager() != null ?
                getBluetoothManager().getAdapter() : null;
    }

    public String getCurrentBluetoothDeviceAddress() {
        return currentBluetoothDeviceAddress;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * The value is stored as given, with no check that it is one of the STATE_ constants below.
     */
    public void setConnectionState(int mConnectionState) {

        this.connectionState = mConnectionState;
    }

    public boolean getSyncState() {

        return bSync ;
    }

    public void setSyncState(boolean state) {
        this.bSync = state;

    }

    /**
     * Values held by connectionState; a new instance starts at STATE_DISCONNECTED.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * Intent action names are kept as constants so that senders and receivers match on the same
     * string.
     */
    public final static String ACTION_GATT_CONNECTED =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String ACTION_MOTOR_PATTERN_WALK =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_MOTOR_PATTERN_WALK";
    public final static String ACTION_MOTOR_PATTERN_RUN =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_MOTOR_PATTERN_RUN";
    public final static String ACTION_MOTOR_PATTERN_REST =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_MOTOR_PATTERN_REST";
    public final static String ACTION_GATT_RECEIVE =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_GATT_RECEIVE";
    public final static String ACTION_SYN_STEP_DATA =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_SYN_STEP_DATA";

    public final static String ACTION_TARGER_NOTIFICATION =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_TARGER_NOTIFICATION";
    public final static String ACTION_NICEALARM =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_NICEALARM";
    public final static String ACTION_REAL_TIME_STEP_DATA =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_REAL_TIME_STEP_DATA";

    public final static String ACTION_BLEDEVICE_INFO =
            "com.valvidex.smartBracelet.service.bluetooth.le.ACTION_BLEDEVICE_INFO";


    public final static String EXTRA_DATA =
            "com.valvidex.smartBracelet.service.bluetooth.le.EXTRA_DATA";

    public final static String TESTACTION = "testaction";
    public final static String TEST = "test";

}
