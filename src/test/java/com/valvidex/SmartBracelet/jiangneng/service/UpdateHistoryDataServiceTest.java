/*
 * Robolectric test of the history upload. After start, the service asks the server for the last
 * stored day (/sports/last) and posts each later past day to /sports/day, with zero steps for days
 * that have no data. A com.spark.PROTOCOL_START_UPLOAD broadcast starts another round. The test
 * checks that a repeated round sends nothing new, and that after a network error the upload runs
 * again against a fresh server.
 */
package com.valvidex.SmartBracelet.jiangneng.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valvidex.SmartBracelet.jiangneng.AppTest;
import com.valvidex.SmartBracelet.jiangneng.dataCenter.DataCenter;
import com.valvidex.SmartBracelet.jiangneng.dataCenter.DictDay;
import com.valvidex.SmartBracelet.jiangneng.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stub.StubServer;

public class UpdateHistoryDataServiceTest extends AppTest {

    @Test
    public void uploadsEachPastDayOnceAndResumesWhenTheServerIsBack() throws Exception {
        for (int daysAgo : new int[]{5, 4, 2}) {
            DictDay day = new DictDay();
            // Each day is stored one hour into the day, with 5000, 4000 and 2000 steps for 5, 4
            // and 2 days ago.
            day.m_time = dayStart(daysAgo) + 3600 * 1000;
            day.m_step = 1000 * daysAgo;
            DataCenter.getInstance().AddDay(day);
        }
        start("currentAddress", BAND);
        // Five uploads cover days 5 through 1 ago. Today is not sent, and days 3 and 1 go up with
        // 0 steps.
        waitFor(() -> uploads() == 5);
        TreeMap<Integer, Map<String, String>> days = server.days.get(BAND);
        assertEquals(IntStream.of(5, 4, 3, 2, 1).mapToObj(daysAgo -> (int) (dayStart(daysAgo) / 1000))
                .collect(Collectors.toList()), new ArrayList<>(days.keySet()));
        assertEquals(Arrays.asList("5000", "4000", "0", "2000", "0"),
                days.values().stream().map(day -> day.get("stepNumber")).collect(Collectors.toList()));

        startUpload();
        // Two /sports/last requests means the first round plus this one. The idle and sleeps give
        // this round time to post anything before the count is checked.
        waitFor(() -> server.requests.stream().filter(r -> r.startsWith("/sports/last")).count() == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(5, uploads());

        int port = server.getPort();
        // Stopping the server makes the next round fail and log MSG_NET_ERROR.
        server.stop();
        startUpload();
        waitFor(() -> ShadowLog.getLogsForTag("UpdateHistoryDataService").stream()
                .anyMatch(log -> log.msg.equals("MSG_NET_ERROR")));
        // A new server on the same port starts with no stored days, so /sports/last answers 0 and
        // all five days go up again.
        server = new StubServer(port);
        startUpload();
        waitFor(() -> uploads() == 5);
    }

    private int uploads() {
        return (int) server.requests.stream().filter(request -> request.startsWith("/sports/day")).count();
    }

    private static void startUpload() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.spark.PROTOCOL_START_UPLOAD"));
    }

    /**
     * Gives the start of the calendar day daysAgo days back, in milliseconds.
     */
    private static long dayStart(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        return DateUtils.getDayStart(calendar.getTime());
    }
}
