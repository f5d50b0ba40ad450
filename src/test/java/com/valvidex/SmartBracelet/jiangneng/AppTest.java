/*
 * Base class for Robolectric tests of the whole app. A test calls start() with stored attributes,
 * which writes them through Shared and starts the services as Start does. connectBand() then plays
 * the band through the GATT shadow, and lastCommand() reads what the app wrote to it. waitFor()
 * runs the main looper until work finished on other threads, such as stub server replies, has
 * arrived.
 */
package com.valvidex.SmartBracelet.jiangneng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.valvidex.SmartBracelet.jiangneng.dataCenter.DataCenter;
import com.valvidex.SmartBracelet.jiangneng.service.ServiceIml;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/**
 * The app started as Start starts it, with the band played by Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The address passed to the shadow when the band connects. Tests store the same value as
     * currentAddress so that BleService connects to it.
     */
    protected static final String BAND = "00:11:22:33:AA:BB";
    protected Shared shared;
    protected StubServer server;
    protected BluetoothGattCharacteristic notify;

    /**
     * A new process: the singletons outlive a test.
     */
    @Before
    public void clearSingletons() {
        // Static singletons keep their values between tests in one JVM, so the link state, the
        // handle and the day records are reset before each test.
        ServiceIml.getInstance().setConnectionState(ServiceIml.STATE_DISCONNECTED);
        ServiceIml.getInstance().setBluetoothGatt(null);
        DataCenter.getInstance().Clear();
    }

    /**
     * Starts the host with these stored attributes, name then value.
     */
    protected void start(Object... attributes) throws Exception {
        shared = Shared.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < attributes.length; i += 2) {
            // Attributes must be stored before startHost, because BleService reads currentAddress
            // when it is created there.
            shared.setAttribute((String) attributes[i], attributes[i + 1]);
        }
        server = Start.startHost();
    }

    @After
    public void stopServer() {
        // Assumes start() has run, since server is only set there.
        server.stop();
    }

    /**
     * The band that BleService is connecting to answers: it offers its service and connects.
     */
    protected BluetoothGatt connectBand() {
        // Requires that start() ran with a currentAddress, so that BleService already holds a
        // handle; otherwise this is null.
        BluetoothGatt gatt = ServiceIml.getInstance().getBluetoothGatt();
        BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        // The service is offered first, so the discovery started by the connected callback finds
        // it.
        shadowOf(gatt).addDiscoverableService(service);
        // Drives onConnectionStateChange with the connected state, which leads on to discovery and
        // notification setup.
        shadowOf(gatt).notifyConnection(BAND);
        return gatt;
    }

    protected static byte[] lastCommand() {
        // The bytes of the latest characteristic write, for example 02 01 after antiLostOn().
        return shadowOf(ServiceIml.getInstance().getBluetoothGatt()).getLatestWrittenBytes();
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. Between sleeps, idle() runs posted work such as
        // handler messages.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the limit passes without the condition holding.
        assertTrue(condition.getAsBoolean());
    }
}
