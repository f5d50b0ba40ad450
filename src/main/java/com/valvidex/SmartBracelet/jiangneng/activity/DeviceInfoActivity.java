/*
 * Shows the address of the band that ServiceIml holds, in the activity_info layout shared with the
 * other info screens. The text is read once in onCreate, so a later connection change only shows
 * when the screen is opened again.
 */
package com.valvidex.SmartBracelet.jiangneng.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvidex.SmartBracelet.jiangneng.R;
import com.valvidex.SmartBracelet.jiangneng.UtilActivity;
import com.valvidex.SmartBracelet.jiangneng.service.ServiceIml;

/**
 * Device info: the connected band's address. The title comes from the manifest.
 */
public class DeviceInfoActivity extends UtilActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ((TextView) findViewById(R.id.info)).setText(ServiceIml.getInstance().getCurrentBluetoothDeviceAddress());
    }
}
