/*
 * Uploads daily sports records for the current device to a server in the background. A polling
 * thread and the start-upload broadcast both post message 1315 to a handler on the main thread.
 * The handler asks the server for the last recorded date, then uploadSportsData sends one day's
 * record built from DataCenter, and each success reply triggers the next day until yesterday has
 * been sent. The shared cursor newRecordDate tracks progress and goes back to -1 on any failure,
 * so the next poll can start again. The service is started, not bound, since onBind returns null.
 */
package com.valvidex.SmartBracelet.jiangneng.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.valvidex.SmartBracelet.jiangneng.Shared;
import com.valvidex.SmartBracelet.jiangneng.dataCenter.DataCenter;
import com.valvidex.SmartBracelet.jiangneng.dataCenter.DictDay;
import com.valvidex.SmartBracelet.jiangneng.entity.SportsData;
import com.valvidex.SmartBracelet.jiangneng.http.impl.HttpReqImpl;
import com.valvidex.SmartBracelet.jiangneng.util.DateUtils;
import com.valvidex.SmartBracelet.jiangneng.util.Trace;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class UpdateHistoryDataService extends Service {

    private static final String TAG = UpdateHistoryDataService.class.getSimpleName();
    /**
     * Upload cursor in Unix seconds. -1 means idle. 0 or a positive value comes from the server
     * reply, and each successful upload moves it forward one day. MyThread reads it, and the
     * handler writes it.
     */
    private int newRecordDate;
    /**
     * Set in onDestroy to end the loop in MyThread; the thread sees it only once its current sleep
     * ends.
     */
    private boolean isStop;
    private Shared share;
    private MyHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Trace.e(TAG, "onCreate " + TAG);

        isStop = false;
        newRecordDate = -1;
        IntentFilter actionFilter = makeUploadActionIntentFilter();
        // Registered here and unregistered in onDestroy, so the receiver lives only as long as the
        // service.
        registerReceiver(mUploadActionReceiver, actionFilter);

        share = Shared.getInstance(this);
        // Handler() binds to the looper of the thread running onCreate, which for a Service is the
        // main thread. handleMessage and every change it makes to newRecordDate run there, while
        // MyThread only posts messages.
        handler = new MyHandler(this, share);
        new Thread(new MyThread(handler, share)).start();

    }

    @Override
    public void onDestroy() {
        Trace.e(TAG, "onCreate " + TAG);
        isStop = true;
        // Must stay paired with registerReceiver in onCreate, because unregistering a receiver
        // that is not registered throws.
        unregisterReceiver(mUploadActionReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver mUploadActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String act = intent.getAction();
            // The broadcast starts the same query as the periodic poll, but it does not check
            // whether an upload chain is already running.
            if ("com.spark.PROTOCOL_START_UPLOAD".equals(act)) {
                Message message = new Message();
                message.what = 1315;

                handler.sendMessage(message);
            }
        }
    };

    // 从服务器记录的最后日期起，逐天上传下一天的运动数据，直到今天为止
    private boolean uploadSportsData(String address) {
        // Returns true only when an upload request was sent; the handler cases for
        // MSG_UPDATE_SPORTS_DATA_SUCCESS and _FAILED then continue or end the chain. A negative
        // cursor matches neither branch and returns false.
        boolean result = false;
        // A cursor of 0 from the server starts the chain at DataCenter's earliest day, which is in
        // milliseconds and is divided by 1000.
        if (newRecordDate == 0) {

            newRecordDate = (int) (DataCenter.getInstance().GetEarliestDay() / 1000);
            // Stops when the earliest day is today or later, or when no positive earliest day
            // exists.
            if (isBeyondToday(newRecordDate) || newRecordDate <= 0) {
                return result;
            }

            // The 1000L multiplier makes the product a long; int seconds times int 1000 would
            // overflow past about 24.8 days' worth of seconds.
            DictDay dictDay = DataCenter.getInstance().GetDay(new Date(newRecordDate * 1000L));
            if (dictDay != null) {
                SportsData data = new SportsData();
                // The record date comes from the stored day itself, not from the cursor.
                data.setRecordDate((int) (dictDay.m_time / 1000));
                data.setStepNumber(dictDay.m_step);
                data.setDistance(dictDay.m_distance);
                data.setCalorie(dictDay.m_calorie);
                data.setSportsDuration(dictDay.m_duration);
                data.setSportsType(1);
                data.setSerialNo(address);

                HttpReqImpl.getInstance().uploadDaySportsData(handler, data);

            } else {
                // A day with no stored data is still uploaded with zeroes, so the chain never
                // skips a day.
                SportsData data = new SportsData();
                data.setRecordDate(newRecordDate);
                data.setStepNumber(0);
                data.setDistance(0);
                data.setCalorie(0);
                data.setSportsDuration(0);
                data.setSportsType(1);
                data.setSerialNo(address);

                HttpReqImpl.getInstance().uploadDaySportsData(handler, data);
            }

            result = true;

        } else if (newRecordDate > 0) {

            // A positive cursor is the last uploaded day, and adding 86400 seconds (3600 * 24)
            // steps to the next one. For example, cursor N becomes N + 86400, and the chain ends
            // once that falls on or after the start of today.
            newRecordDate = newRecordDate + 3600 * 24;
            if (isBeyondToday(newRecordDate)) {
                return result;
            }
            DictDay dictDay = DataCenter.getInstance().GetDay(new Date(newRecordDate * 1000L));
            if (dictDay != null) {
                SportsData data = new SportsData();
                data.setRecordDate((int) (dictDay.m_time / 1000));
                data.setStepNumber(dictDay.m_step);
                data.setDistance(dictDay.m_distance);
                data.setCalorie(dictDay.m_calorie);
                data.setSportsDuration(dictDay.m_duration);
                data.setSportsType(1);
                data.setSerialNo(address);

                HttpReqImpl.getInstance().uploadDaySportsData(handler, data);

            } else {
                SportsData data = new SportsData();
                data.setRecordDate(newRecordDate);
                data.setStepNumber(0);
                data.setDistance(0);
                data.setCalorie(0);
                data.setSportsDuration(0);
                data.setSportsType(1);
                data.setSerialNo(address);

                HttpReqImpl.getInstance().uploadDaySportsData(handler, data);
            }

            result = true;
        }
        return result;
    }

    private boolean isBeyondToday(int record) {

        // Compares day starts rather than raw times, so any time today counts as beyond and only
        // days before today are uploaded.
        Date date = new Date(record * 1000L);
        Date today = new Date();
        long DateStart = DateUtils.getDayStart(date);
        long TodayStart = DateUtils.getDayStart(today);
        return DateStart >= TodayStart;
    }

    private static IntentFilter makeUploadActionIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.spark.PROTOCOL_START_UPLOAD");

        return intentFilter;
    }

    /**
     * Polls every five minutes (5 * 60000 ms) and asks for a query only while the cursor is -1, so
     * a running upload chain is not restarted by the poll. The Shared argument is not kept.
     */
    public class MyThread implements Runnable {

        private MyHandler handler;

        public MyThread(MyHandler handler, Shared share) {
            Trace.e(TAG, "MyThread init");
            this.handler = handler;
        }

        @Override
        public void run() {

            while (!isStop) {
                try {
                    Trace.e(TAG, "MyThread run");

                    if (newRecordDate == -1) {
                        Message message = new Message();
                        message.what = 1315;
                        this.handler.sendMessage(message);
                    }

                    Thread.sleep(5*60000);

                } catch (Exception e) {
                    // An interrupted sleep lands here, and the loop carries on until isStop is
                    // set.
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Static, with only a weak reference to the service, so queued messages do not keep a
     * destroyed service reachable.
     */
    private static class MyHandler extends Handler {

        private WeakReference<UpdateHistoryDataService> serviceWeakReference;
        private Shared share;

        public MyHandler(UpdateHistoryDataService service, Shared shared) {
            Trace.e(TAG, "MyHandler init");
            share = shared;
            serviceWeakReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            UpdateHistoryDataService service = serviceWeakReference.get();
            // The device address is read again from Shared on every message and is used as the
            // serial number of uploaded records.
            String address = (String) share.getAttribute("currentAddress");
            // The message is dropped if no device address is stored or the service is gone. The
            // cursor goes back to idle, so a later poll queries again.
            if (StringUtils.isEmpty(address) || service == null) {
                if (service != null) {
                    service.newRecordDate = -1;
                }
                return;
            }

            switch (msg.what) {

                case HttpReqImpl.MSG_NET_ERROR: {
                    Trace.e(TAG, "MSG_NET_ERROR");
                    // A network error resets the cursor to -1, so the next five-minute poll starts
                    // over with a fresh query.
                    service.newRecordDate = -1;
                    break;
                }

                case 1315: {
                    Trace.e(TAG, "MSG_QUERY_SPORTS_DATE");
                    // Passes this handler as the target for the reply; the success case below
                    // takes the date from arg1.
                    HttpReqImpl.getInstance().queryLastSportsDate(this, address);
                    break;
                }

                case HttpReqImpl.MSG_QUERY_SPORTS_DATE_SUCCESS: {

                    // arg1 is taken as the server's last recorded date in seconds; 0 makes
                    // uploadSportsData start from the earliest local day.
                    service.newRecordDate = msg.arg1;

                    Trace.e(TAG, "MSG_QUERY_SPORTS_DATE_SUCCESS:" + msg.arg1);

                    if (!service.uploadSportsData(address)) {
                        service.newRecordDate = -1;
                    }

                    break;
                }

                case HttpReqImpl.MSG_QUERY_SPORTS_DATE_FAILED:
                    Trace.e(TAG, "MSG_QUERY_SPORTS_DATE__FAILED");
                    service.newRecordDate = -1;
                    break;

                case HttpReqImpl.MSG_UPDATE_SPORTS_DATA_SUCCESS:
                    Trace.e(TAG, "MSG_UPDATE_SPORTS_DATA_SUCCESS");

                    // Each successful upload sends the next day, so one query drives a chain of
                    // uploads until uploadSportsData returns false and the cursor goes back to -1.
                    if (!service.uploadSportsData(address)) {
                        service.newRecordDate = -1;
                    }

                    break;

                case HttpReqImpl.MSG_UPDATE_SPORTS_DATA_FAILED:
                    Trace.e(TAG, "MSG_UPDATE_SPORTS_DATA_FAILED");
                    service.newRecordDate = -1;
                    break;


                default:
                    break;
            }

        }

    }
}
