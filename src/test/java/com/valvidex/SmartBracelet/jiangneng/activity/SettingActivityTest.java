/*
 * Robolectric tests for the settings screen. They cover the switches it loads from stored
 * attributes, the anti-lost command and login it sends on opening, which items open which screens,
 * and the disconnect and factory-reset dialogs. The helpers wait out the screen's 500 ms fast-tap
 * guard before each click, capture the started intent, and confirm dialogs by pressing the
 * positive button and draining the main looper. Login.getSession is also tested directly against
 * the test server through a main-looper Handler.
 */
package com.valvidex.SmartBracelet.jiangneng.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valvidex.SmartBracelet.jiangneng.AppTest;
import com.valvidex.SmartBracelet.jiangneng.R;
import com.valvidex.SmartBracelet.jiangneng.dataCenter.DataCenter;
import com.valvidex.SmartBracelet.jiangneng.dataCenter.DictDay;
import com.valvidex.SmartBracelet.jiangneng.db.DBUtil;
import com.valvidex.SmartBracelet.jiangneng.entity.SetInfo;
import com.valvidex.SmartBracelet.jiangneng.service.ServiceIml;
import com.valvidex.SmartBracelet.jiangneng.util.Login;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTest {

    @Test
    public void showsStoredSwitchesSendsAntiLostAndAsksForASession() throws Exception {
        // Here antiLostAlarm is true, which is why opening the screen sends anti-lost on.
        // currentUser and password are the credentials the login must carry.
        start("currentAddress", BAND, "findBle", true, "callIn_notification", false,
                "message_notification", true, "antiLostAlarm", true, "currentUser", "lily", "password", "secret");
        connectBand();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CompoundButton) screen.findViewById(R.id.findBle)).isChecked());
        assertFalse(((CompoundButton) screen.findViewById(R.id.callInRemind)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.msgRemind)).isChecked());
        // 0x02 0x01 is the anti-lost-on command, the same bytes BleService.antiLostOn writes.
        assertArrayEquals(new byte[]{0x02, 0x01}, lastCommand());
        // The server records each request as path, a space, then the form, so this is the login
        // built from currentUser and password.
        waitFor(() -> server.requests.contains("/login user=lily&password=secret"));
    }

    @Test
    public void loginAnswersWithASessionOrZero() throws Exception {
        start();
        List<Message> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles it once handleMessage returns,
                // which would clear what and obj before the asserts read them.
                answers.add(Message.obtain(msg));
            }
        };
        Login.getSession(handler, "lily", "secret");
        waitFor(() -> answers.size() == 1);
        // what 1 means a session came back, with the server's token as obj.
        assertEquals(1, answers.get(0).what);
        assertFalse(((String) answers.get(0).obj).isEmpty());
        // Null credentials get 0, because the test server refuses a login with an empty user or
        // password.
        Login.getSession(handler, null, null);
        waitFor(() -> answers.size() == 2);
        assertEquals(0, answers.get(1).what);
        // Pointing server.url at port 1 keeps the call from reaching the test server, and a failed
        // request also answers 0.
        System.setProperty("server.url", "http://127.0.0.1:1");
        Login.getSession(handler, "lily", "secret");
        waitFor(() -> answers.size() == 3);
        assertEquals(0, answers.get(2).what);
    }

    @Test
    public void opensInfoScreensAndDeviceInfoOnlyWhileConnected() throws Exception {
        start("currentAddress", BAND, "currentUser", "lily");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The band is not connected yet, so Device info opens nothing and toasts conBand instead.
        assertNull(tap(screen, R.id.deviceInfo));
        assertEquals(screen.getString(R.string.conBand), ShadowToast.getTextOfLatestToast());
        assertEquals(UserInfoActivity.class.getName(), opened(screen, R.id.personal_information));
        assertEquals(AboutActivity.class.getName(), opened(screen, R.id.about));
        assertEquals(FeedBackActivity.class.getName(), opened(screen, R.id.feedback));
        connectBand();
        Intent deviceInfo = tap(screen, R.id.deviceInfo);
        // Once connected, the tap does start a screen. Built with that intent, DeviceInfoActivity
        // shows the band address.
        assertEquals(BAND, shows(Robolectric.buildActivity(DeviceInfoActivity.class, deviceInfo).setup().get()));
        // The user screen shows the currentUser attribute.
        assertEquals("lily", shows(Robolectric.buildActivity(UserInfoActivity.class).setup().get()));

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void disconnectsAfterConfirm() throws Exception {
        start("currentAddress", BAND);
        BluetoothGatt gatt = connectBand();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(screen, R.id.disconnect);
        confirm();
        // After the confirm, the GATT handle is closed, the link reports disconnected and the
        // stored address is emptied.
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(ServiceIml.STATE_DISCONNECTED, ServiceIml.getInstance().getConnectionState());
        assertEquals("", shared.getAttribute("currentAddress"));
    }

    @Test
    public void factoryResetsConnectedBandAndDeletesLocalDataOnSecondConfirm() throws Exception {
        start("currentAddress", BAND);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A reset while not connected only toasts conBand, with no confirmation dialog.
        tap(screen, R.id.init);
        assertEquals(screen.getString(R.string.conBand), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        connectBand();
        // A settings row and a day in DataCenter give the second confirm something to delete.
        SetInfo setInfo = new SetInfo();
        setInfo.setAccount("lily");
        DBUtil.getInstance().createSetInfo(setInfo);
        DictDay day = new DictDay();
        day.m_time = System.currentTimeMillis();
        DataCenter.getInstance().AddDay(day);
        tap(screen, R.id.init);
        // The first dialog sends the reset command 0x03 and forgets the band address. It leaves
        // local data alone, as the row count shows.
        confirm();
        assertArrayEquals(new byte[]{0x03}, lastCommand());
        assertEquals("", shared.getAttribute("currentAddress"));
        assertEquals(1, SetTargetActivityTest.rows().size());
        // getLatestAlertDialog now gives the second dialog, the one shown after the first confirm.
        // Confirming it deletes the settings rows and the days.
        confirm();
        assertTrue(SetTargetActivityTest.rows().isEmpty());
        // With no days left, GetEarliestDay gives 0.
        assertEquals(0, DataCenter.getInstance().GetEarliestDay());
    }

    /**
     * Taps the item after the 500 ms fast-tap guard and gives the screen that it opened, if any.
     */
    private static Intent tap(Activity screen, int id) throws InterruptedException {
        Thread.sleep(500);
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String opened(Activity screen, int id) throws InterruptedException {
        // Gives the class name of the screen the tap started. getComponent on a null intent
        // throws, so use this only where a screen must open.
        return tap(screen, id).getComponent().getClassName();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper, so its effects are in place when confirm
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shows(Activity screen) {
        // Both info screens show their text in R.id.info.
        return ((TextView) screen.findViewById(R.id.info)).getText().toString();
    }
}
