package com.quintic.libota;

import android.bluetooth.BluetoothGatt;

/**
 * Stand-in for the OTA (firmware update) device library, which no package registry serves. It
 * updates no firmware: initialisation succeeds when it is handed a GATT handle.
 */
public class BluetoothLeInterface {

    public boolean bleInterfaceInit(BluetoothGatt bluetoothGatt) {
        return bluetoothGatt != null;
    }
}
