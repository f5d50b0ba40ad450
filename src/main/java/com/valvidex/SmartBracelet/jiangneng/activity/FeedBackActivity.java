/*
 * Feedback screen: after UtilActivity has set up the stored attributes and the database handle, it
 * only inflates the shared activity_info layout.
 */
package com.valvidex.SmartBracelet.jiangneng.activity;

import android.os.Bundle;

import com.valvidex.SmartBracelet.jiangneng.R;
import com.valvidex.SmartBracelet.jiangneng.UtilActivity;

/**
 * Feedback. The title comes from the manifest.
 */
public class FeedBackActivity extends UtilActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
