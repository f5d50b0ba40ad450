/*
 * Minimal HTTP client on HttpURLConnection. The two sports calls build a path, and for an upload a
 * form body, with form() and pass them to send(). send() runs each request on a new thread, does a
 * GET or a POST against the base URL read from the server.url system property, and reports the
 * outcome as a Message on the caller's Handler. Callers such as Login may pass their own what
 * codes instead of the constants here.
 */
package com.valvidex.SmartBracelet.jiangneng.http.impl;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.valvidex.SmartBracelet.jiangneng.entity.SportsData;
import com.valvidex.SmartBracelet.jiangneng.util.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Requests to the server at the setting server.url. Each runs off the main thread and its result
 * goes to the given handler as a message.
 */
public class HttpReqImpl {
    private final static String TAG = HttpReqImpl.class.getSimpleName();
    /**
     * The what codes put on reply messages; receivers tell outcomes apart by comparing
     * message.what with them.
     */
    public final static int MSG_NET_ERROR = 1314;
    public final static int MSG_QUERY_SPORTS_DATE_SUCCESS = 1316;
    public final static int MSG_QUERY_SPORTS_DATE_FAILED = 1317;
    public final static int MSG_UPDATE_SPORTS_DATA_SUCCESS = 1318;
    public final static int MSG_UPDATE_SPORTS_DATA_FAILED = 1319;

    private static HttpReqImpl httpReq;

    /**
     * Created on first use. The class keeps no per-request state, so every caller shares this one
     * instance.
     */
    public static synchronized HttpReqImpl getInstance() {
        if (httpReq == null) {
            httpReq = new HttpReqImpl();
        }
        return httpReq;
    }

    /**
     * On success arg1 holds the band's last recordDate on the server, in seconds (0 if none).
     */
    public void queryLastSportsDate(Handler handler, String address) {
        // A GET, since no form is passed; the address goes into the query string, percent-encoded.
        send(handler, "/sports/last?" + form("serialNo", address), null,
                MSG_QUERY_SPORTS_DATE_SUCCESS, MSG_QUERY_SPORTS_DATE_FAILED, MSG_NET_ERROR);
    }

    public void uploadDaySportsData(Handler handler, SportsData data) {
        // A POST carrying all seven fields; send() chooses POST because the form is not null.
        send(handler, "/sports/day", form("recordDate", data.getRecordDate(), "stepNumber", data.getStepNumber(),
                        "distance", data.getDistance(), "calorie", data.getCalorie(),
                        "sportsDuration", data.getSportsDuration(), "sportsType", data.getSportsType(),
                        "serialNo", data.getSerialNo()),
                MSG_UPDATE_SPORTS_DATA_SUCCESS, MSG_UPDATE_SPORTS_DATA_FAILED, MSG_NET_ERROR);
    }

    /**
     * Form-encodes name, value pairs; a null value is sent empty.
     */
    public static String form(Object... pairs) {
        // Expects an even count of arguments, name then value; an odd count throws
        // ArrayIndexOutOfBoundsException on pairs[i + 1]. For example, form("a", 1, "b", null)
        // gives "a=1&b=". Names are appended without encoding.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(Uri.encode(Objects.toString(pairs[i + 1], "")));
        }
        return form.toString();
    }

    /**
     * GET, or POST when form is given. Status 200 sends ok with the answer as obj, another status
     * fail, and no answer noAnswer.
     */
    public void send(final Handler handler, final String path, final String form,
                     final int ok, final int fail, final int noAnswer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is obtained with the noAnswer code up front, so when an IOException
                // skips the rest it still goes out with that code.
                Message message = handler.obtainMessage(noAnswer);
                try {
                    // The property is read on every request, so setting it, as the test host does,
                    // affects all later calls. Without it the default local URL is used.
                    URL url = new URL(System.getProperty("server.url", "http://127.0.0.1:8080") + path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Connecting and reading are each capped at 5000 ms. A timeout raises an
                    // IOException and so ends as noAnswer.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    if (form != null) {
                        // Turning on output makes HttpURLConnection send a POST.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(form.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    if (connection.getResponseCode() == 200) {
                        // Only the first line of the response body is kept as the answer.
                        String answer = new BufferedReader(new InputStreamReader(
                                connection.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        message.what = ok;
                        message.obj = answer;
                        if (ok == MSG_QUERY_SPORTS_DATE_SUCCESS) {
                            // Only the sports-date query parses its answer. A body of "86400"
                            // followed by a newline is read as "86400" and gives arg1 86400.
                            message.arg1 = Integer.parseInt(answer.trim());
                        }
                    } else {
                        message.what = fail;
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    Trace.e(TAG, "no answer to " + path, e);
                }
                // The message is delivered on the handler's looper, so the receiver runs on that
                // thread and not on this worker.
                handler.sendMessage(message);
            }
        }).start();
    }
}
