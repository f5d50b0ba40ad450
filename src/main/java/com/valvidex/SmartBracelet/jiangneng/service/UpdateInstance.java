/*
 * Subclasses the library's BluetoothLeInterface; its one override passes the GATT unchanged to the
 * inherited bleInterfaceInit and returns its result.
 */
package com.valvidex.SmartBracelet.jiangneng.service;

import android.bluetooth.BluetoothGatt;

import com.quintic.libota.BluetoothLeInterface;

public class UpdateInstance extends BluetoothLeInterface{


    @Override
    public boolean bleInterfaceInit(BluetoothGatt bluetoothGatt) {
        return super.bleInterfaceInit(bluetoothGatt);
    }
}
