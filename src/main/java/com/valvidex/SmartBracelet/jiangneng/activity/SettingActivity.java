/*
 * Provides the settings screen that opens the profile, device info, about and feedback pages and
 * handles band disconnect and factory reset. init() restores three notification switches from
 * shared attributes and sends the stored anti-lost choice straight to BleService. Device info and
 * reset require ServiceIml to report STATE_CONNECTED; disconnect does not. Disconnect and reset
 * each ask for confirmation in a two-button dialog. Reset also opens a second dialog for wiping
 * local data, while the band reset and address clearing go ahead at once. onStart asks Login for a
 * session each time the screen becomes visible.
 */
package com.valvidex.SmartBracelet.jiangneng.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.valvidex.SmartBracelet.jiangneng.R;
import com.valvidex.SmartBracelet.jiangneng.UtilActivity;
import com.valvidex.SmartBracelet.jiangneng.dataCenter.DataCenter;
import com.valvidex.SmartBracelet.jiangneng.db.DBUtil;
import com.valvidex.SmartBracelet.jiangneng.service.BleService;
import com.valvidex.SmartBracelet.jiangneng.service.ServiceIml;
import com.valvidex.SmartBracelet.jiangneng.util.Login;
import com.valvidex.SmartBracelet.jiangneng.util.ToastUtil;
import com.valvidex.SmartBracelet.jiangneng.util.Util;

import org.tangzhulong.widget.switchbutton.SwitchButton;

public class SettingActivity extends UtilActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private final static String TAG = SettingActivity.class.getSimpleName();

    private SwitchButton languageSwitch, msgRemind, callInRemind, findBle, antiLostAlarm;
    private LinearLayout unbind;
    /**
     * Taken from the singleton accessor when the activity is constructed, not through a service
     * binding, so every call below goes to that instance.
     */
    private BleService bleService = BleService.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.deviceInfo).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.personal_information).setOnClickListener(this);
        findViewById(R.id.init).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.disconnect).setOnClickListener(this);
        unbind = findViewById(R.id.unbind);
        findBle = findViewById(R.id.findBle);
        callInRemind = findViewById(R.id.callInRemind);
        msgRemind = findViewById(R.id.msgRemind);

        // Must run after the findViewById calls above, since init() calls setChecked on those
        // switches.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requested on every start using the stored user and password; the reply is posted to
        // handler.
        Login.getSession(handler, (String) shared.getAttribute("currentUser"),
                (String) shared.getAttribute("password"));
    }
    /**
     * Built with the no-argument constructor during construction, so it uses the main thread's
     * looper. Both result codes 0 and 1 are received and nothing is done with them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
            }
        }
    };

    private void init() {

        address = (String) shared.getAttribute("currentAddress");

        // Each switch keeps its layout default when its attribute has never been stored.
        Boolean find = (Boolean) shared.getAttribute("findBle");
        if (find != null) {
            findBle.setChecked(find);
        }

        Boolean call = (Boolean) shared.getAttribute("callIn_notification");
        if (call != null) {
            callInRemind.setChecked(call);
        }

        Boolean message = (Boolean) shared.getAttribute("message_notification");
        if (message != null) {
            msgRemind.setChecked(message);
        }

        // The anti-lost setting is not shown on a switch. Instead it is applied to the band every
        // time init() runs, which is once per onCreate.
        Boolean anti = (Boolean) shared.getAttribute("antiLostAlarm");
        if (anti != null) {
            if (anti) {
                bleService.antiLostOn();
            } else {
                bleService.antiLostOff();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Sends the back key to back() with no view, the same as a tap with a null view.
        back(null);
    }

    @Override
    public void onClick(View view) {
        // Util.isFastDoubleClick guards every row, so a rapid second tap opens nothing.
        if (!Util.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.personal_information:
                    startActivity(new Intent(this, UserInfoActivity.class));
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                    break;
                case R.id.deviceInfo:
                    if (bConnectAndToast()) {
                        startActivity(new Intent(this, DeviceInfoActivity.class));
                        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                    }
                    break;
                case R.id.disconnect:
                    // Shown whatever the connection state, so a stored address can be cleared even
                    // when the band is offline.
                    showDoubleBtnDialog(R.string.hint_device_disconnect, disconnectClickListener);
                    break;
                case R.id.init:
                    if (bConnectAndToast()) {
                        showDoubleBtnDialog(R.string.hint_device_init, clickListener);
                    }
                    break;
                case R.id.about:
                    startActivity(new Intent(this, AboutActivity.class));
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                    break;
                case R.id.feedback:
                    startActivity(new Intent(this, FeedBackActivity.class));
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                    break;
            }
        }
    }

    DialogInterface.OnClickListener deleteDateClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Either button only closes the dialog through cancelDialog().
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    cancelDialog();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    cancelDialog();
                    break;
            }
        }
    };

    /**
     * 恢复出厂设置
     */
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // A second confirmation; the local database and DataCenter are cleared only if
                    // the user confirms here.
                    AlertDialog.Builder delbuilder = new AlertDialog.Builder(SettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    delbuilder.setTitle(R.string.prompt);
                    delbuilder.setMessage(R.string.hint_data_init);
                    delbuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the stored database first, then clears the in-memory data
                            // held by DataCenter.
                            DBUtil.getInstance().deleteDB();
                            DataCenter.getInstance().Clear();
                            dialog.dismiss();
                        }
                    });
                    delbuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // show() does not block, so the band reset and stored-state changes below run
                    // at once, whatever the user picks in the second dialog.
                    delbuilder.create().show();

                    // 恢复出厂设置
                    bleService.initializeBle();
                    // Same stored-state changes as the disconnect path, so the app no longer holds
                    // a current band afterwards.
                    shared.setAttribute("yesorno", "1");
                    shared.setAttribute("currentAddress", "");

                // The positive case has no break, so after a reset control falls through here and
                // cancelDialog() closes the first dialog.
                case DialogInterface.BUTTON_NEGATIVE:
                    cancelDialog();
                    break;
            }
        }
    };
    /**
     * 断开连接
     */
    DialogInterface.OnClickListener disconnectClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // 断开当前连接
                    bleService.disconnect();
                    // The address is cleared between disconnect() and close(), so the app stops
                    // treating this band as current.
                    shared.setAttribute("yesorno", "1");
                    shared.setAttribute("currentAddress", "");

                    bleService.close();
                    // Both buttons end by closing the confirmation dialog.
                    cancelDialog();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    cancelDialog();
                    break;
            }
        }
    };


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id is read and then discarded, so a switch change does nothing here.
        buttonView.getId();
    }

    boolean bConnect() {
        // Returns true only when the connection state is exactly STATE_CONNECTED.
        return ServiceIml.getInstance().getConnectionState() == ServiceIml.STATE_CONNECTED;

    }

    boolean bConnectAndToast() {
        // Uses the same STATE_CONNECTED test as bConnect(), and shows a toast when it fails.
        if (ServiceIml.getInstance().getConnectionState() == ServiceIml.STATE_CONNECTED) {
            return true;
        } else {
            ToastUtil.showShort(this, getResources().getString(R.string.conBand));
            return false;
        }
    }
}
