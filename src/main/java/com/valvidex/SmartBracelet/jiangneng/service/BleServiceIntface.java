/*
 * Declares a single accessor that returns the GATT handle of the band link.
 */
package com.valvidex.SmartBracelet.jiangneng.service;

import android.bluetooth.BluetoothGatt;

public interface BleServiceIntface {

    BluetoothGatt getBluetoothGatt();
}
