/*
 * Robolectric tests of the band link. ServiceIml connects to the band stored under currentAddress,
 * BleService writes each command's bytes to it, and notifications from the band are parsed into
 * DataCenter days. Band notifications are injected by calling the GATT callback directly with
 * AppTest's notify characteristic.
 */
package com.valvidex.SmartBracelet.jiangneng.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import com.valvidex.SmartBracelet.jiangneng.AppTest;
import com.valvidex.SmartBracelet.jiangneng.dataCenter.DataCenter;
import com.valvidex.SmartBracelet.jiangneng.dataCenter.DictDay;
import com.valvidex.SmartBracelet.jiangneng.util.DateUtils;

import java.nio.ByteBuffer;
import java.util.Date;

import org.junit.Test;

public class BleServiceTest extends AppTest {
    /**
     * One day in milliseconds. The day packets carry seconds, hence the divisions by 1000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void followsTheStoredBandAndStoresItsDayTotals() throws Exception {
        start("currentAddress", BAND);
        ServiceIml link = ServiceIml.getInstance();
        // The stored address alone starts a connection, before the test connects the band.
        assertEquals(ServiceIml.STATE_CONNECTING, link.getConnectionState());
        BluetoothGatt gatt = connectBand();
        assertEquals(ServiceIml.STATE_CONNECTED, link.getConnectionState());
        assertSame(gatt, link.getBluetoothGatt());
        assertEquals(BAND, link.getCurrentBluetoothDeviceAddress());
        assertEquals(BAND, link.getBluetoothDevice().getAddress());

        long today = DateUtils.getDayStart(new Date());
        DataCenter dataCenter = DataCenter.getInstance();
        // A day packet is 21 bytes: the tag 0x10, then five big-endian ints for the day start in
        // seconds, steps, distance, calories and duration.
        sendDayTotals(gatt, ByteBuffer.allocate(21).put((byte) 0x10).putInt((int) ((today - DAY) / 1000))
                .putInt(3400).putInt(2500).putInt(120).putInt(45).array());
        sendDayTotals(gatt, ByteBuffer.allocate(21).put((byte) 0x10).putInt((int) ((today - 3 * DAY) / 1000))
                .putInt(1200).putInt(900).putInt(40).putInt(15).array());
        // The exchange ends with a 0x11 0x00 packet before the days are read back.
        sendDayTotals(gatt, new byte[]{0x11, 0x00});
        assertEquals(today - 3 * DAY, dataCenter.GetEarliestDay());
        // Any time inside a stored day finds it; here it is one second after the day's start.
        assertEquals(1200, dataCenter.GetDay(new Date(today - 3 * DAY + 1000)).m_step);
        DictDay yesterday = dataCenter.GetDay(new Date(today - 1000));
        assertArrayEquals(new int[]{3400, 2500, 120, 45},
                new int[]{yesterday.m_step, yesterday.m_distance, yesterday.m_calorie, yesterday.m_duration});
        // The day two days ago was never sent, and no empty day is filled in for it.
        assertNull(dataCenter.GetDay(new Date(today - 2 * DAY)));

        // Firmware-update setup accepts the live GATT handle.
        assertTrue(new UpdateInstance().bleInterfaceInit(gatt));
        shadowOf(gatt).notifyDisconnection(BAND);
        assertEquals(ServiceIml.STATE_DISCONNECTED, link.getConnectionState());
    }

    private void sendDayTotals(BluetoothGatt gatt, byte[] value) {
        notify.setValue(value);
        // Uses the three-argument form of the callback, which passes the value alongside the
        // characteristic.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, value);
    }

    @Test
    public void eachCommandPutsItsBytesOnTheBand() throws Exception {
        start("currentAddress", BAND);
        connectBand();
        BleService bleService = BleService.getInstance();
        bleService.setTarget(10000);
        // The target command is 0x01 with 10000 = 0x2710 as four big-endian bytes.
        assertArrayEquals(new byte[]{0x01, 0x00, 0x00, 0x27, 0x10}, lastCommand());
        bleService.antiLostOn();
        assertArrayEquals(new byte[]{0x02, 0x01}, lastCommand());
        bleService.antiLostOff();
        assertArrayEquals(new byte[]{0x02, 0x00}, lastCommand());
        bleService.initializeBle();
        assertArrayEquals(new byte[]{0x03}, lastCommand());
    }

    @Test
    public void withoutStoredBandNothingConnectsAndCommandsAreDropped() throws Exception {
        start();
        assertNull(ServiceIml.getInstance().getBluetoothGatt());
        // With no band address, setTarget must not throw, and the link stays disconnected.
        BleService.getInstance().setTarget(8000);
        assertEquals(ServiceIml.STATE_DISCONNECTED, ServiceIml.getInstance().getConnectionState());
    }
}
