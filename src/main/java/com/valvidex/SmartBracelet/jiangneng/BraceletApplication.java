package com.valvidex.SmartBracelet.jiangneng;

import android.app.Application;
import android.content.Intent;

import com.valvidex.SmartBracelet.jiangneng.db.DBUtil;
import com.valvidex.SmartBracelet.jiangneng.service.BleService;
import com.valvidex.SmartBracelet.jiangneng.service.UpdateHistoryDataService;

/**
 * Opens the local database and starts the band link and the history upload with the app.
 */
public class BraceletApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DBUtil.init(this);
        startService(new Intent(this, BleService.class));
        startService(new Intent(this, UpdateHistoryDataService.class));
    }
}
