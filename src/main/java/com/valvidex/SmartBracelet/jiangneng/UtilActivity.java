package com.valvidex.SmartBracelet.jiangneng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.valvidex.SmartBracelet.jiangneng.db.DBUtil;

/**
 * Base of the app's screens: stored attributes, the local database, the band address, the back
 * action and a confirm / cancel dialog.
 */
public class UtilActivity extends Activity {
    protected Shared shared;
    protected DBUtil dbHelper;
    protected String address;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shared = Shared.getInstance(this);
        dbHelper = DBUtil.getInstance();
    }

    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    /**
     * Both buttons call the listener, which ends the dialog with cancelDialog().
     */
    protected void showDoubleBtnDialog(int message, DialogInterface.OnClickListener listener) {
        dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.prompt)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, listener)
                .setNegativeButton(R.string.cancel, listener)
                .show();
    }

    protected void cancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
