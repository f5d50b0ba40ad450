/*
 * Lets the user choose a daily step target on a seek bar and save it for the current account and
 * band. onCreate loads any stored SetInfo record, and onResume puts the last saved target back
 * into the label and the bar. Bar moves update the pending step value. complete() writes that
 * value to shared attributes, updates or creates the database record, and sends it to BleService.
 * The service is bound in onStart and unbound in onStop, so the BLE call works only while the
 * binding is live.
 */
package com.valvidex.SmartBracelet.jiangneng.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvidex.SmartBracelet.jiangneng.R;
import com.valvidex.SmartBracelet.jiangneng.UtilActivity;
import com.valvidex.SmartBracelet.jiangneng.entity.SetInfo;
import com.valvidex.SmartBracelet.jiangneng.service.BleService;
import com.valvidex.SmartBracelet.jiangneng.util.Trace;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class SetTargetActivity extends UtilActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Static, so the 500 ms double-click window in complete() is shared by every instance of this
     * activity, including recreated ones. It starts at 0, so the first click is always accepted.
     */
    private static long lastClickTime;
    private final static String TAG = SetTargetActivity.class.getSimpleName();
    private String account, address;
    private TextView stepTxt;
    /**
     * step is the value complete() saves; it stays 10000 until the bar reports progress.
     * complete() writes cal alongside it, and nothing in this class changes cal.
     */
    private int cal = 1000, step = 10000;
    private Context context = null;
    /**
     * Stays null when account or address is empty or the lookup throws; complete() then creates a
     * new record instead of updating one.
     */
    private SetInfo setInfo = null;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; complete() checks it
     * before use.
     */
    private BleService bleService = null;

    // Connect to Bluetooth Service
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assumes the binder returned for BleService is its MyBinder.
            bleService = ((BleService.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settarget);
        SeekBar seekBar = findViewById(R.id.step_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        context = this;
        account = (String) shared.getAttribute("currentAccount");
        address = (String) shared.getAttribute("currentAddress");
        // The database lookup is keyed on both values, so it is skipped unless both are non-empty.
        if (!StringUtils.isEmpty(account) && !StringUtils.isEmpty(address)) {
            try {
                setInfo = dbHelper.getSetInfo(account, address);
            } catch (Exception e) {
                e.printStackTrace();
                Trace.e(TAG, "获取设置信息有误**_**", e);
            }
        }
        stepTxt = findViewById(R.id.stepTxt);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, BleService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // complete() writes this key; it is null before the first save, so the layout defaults
        // stay in place.
        Integer target = (Integer) shared.getAttribute("targetStep1");
        if (target != null) {
            stepTxt.setText(target + getString(R.string.unit_step));
            SeekBar seekBar = findViewById(R.id.step_seek_bar);
            // setProgress calls onProgressChanged when the value differs, which also copies the
            // target into step and rewrites the label.
            seekBar.setProgress(target);
        }
    }

    @Override
    protected void onStop() {
        unbindService(connection);
        super.onStop();
    }

    /**
     * 完成
     */
    public void complete(View view) {
        // Example: an accepted click at t=1000 ms and another at t=1300 ms gives timeD=300, which
        // is ignored. lastClickTime is updated only on accepted clicks.
        long clickTime = System.currentTimeMillis();
        long timeD = clickTime - lastClickTime;
        if (0 < timeD && timeD < 500) {
            Trace.e(TAG, "----Fast----");
        } else {
            lastClickTime = clickTime;
            // Saved before the database write, so onResume shows the new target even if the
            // database save fails.
            shared.setAttribute("targetStep1", step);
            if (setInfo != null) {
                setInfo.setStepsTarget(step);
                setInfo.setCalorieTarget(cal);
                try {
                    dbHelper.updateSetInfo(setInfo);
                    Toast.makeText(context, getString(R.string.save_success), Toast.LENGTH_LONG).show();
                } catch (SQLException e) {
                    e.printStackTrace();
                    Trace.e(TAG, "保存信息出错", e);
                    Toast.makeText(context, getString(R.string.save_failure), Toast.LENGTH_LONG).show();
                }
            } else {
                // A record cannot be keyed without a device address, so the method returns here
                // and also skips the BLE update.
                if (StringUtils.isEmpty(address)) {
                    Toast.makeText(context, getString(R.string.connect_failed), Toast.LENGTH_LONG).show();
                    return;
                }
                // The new record is kept in setInfo, so later clicks on this screen take the
                // update branch.
                setInfo = new SetInfo();
                setInfo.setAccount(account);
                setInfo.setDeviceAddress(address);
                setInfo.setStepsTarget(step);
                setInfo.setCalorieTarget(cal);
                try {
                    dbHelper.createSetInfo(setInfo);
                    Toast.makeText(context, getString(R.string.save_success), Toast.LENGTH_LONG).show();
                } catch (SQLException e) {
                    e.printStackTrace();
                    Trace.e(TAG, "保存信息出错", e);
                    Toast.makeText(context, getString(R.string.save_failure), Toast.LENGTH_LONG).show();
                }
            }
            // Runs whether the database save succeeded or failed, once the service is bound.
            if (bleService != null) {
                bleService.setTarget(step);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.step_seek_bar) {
            // Also runs for programmatic changes (fromUser false), so step always matches the bar.
            step = progress;
            stepTxt.setText(step + " " + getString(R.string.unit_step));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
