package com.valvidex.SmartBracelet.jiangneng.activity;

import android.os.Bundle;

import com.valvidex.SmartBracelet.jiangneng.R;
import com.valvidex.SmartBracelet.jiangneng.UtilActivity;

/**
 * About the app. The title comes from the manifest.
 */
public class AboutActivity extends UtilActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
