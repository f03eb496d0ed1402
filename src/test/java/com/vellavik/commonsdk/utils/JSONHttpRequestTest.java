/*
 * Exercises JSONHttpRequest against the pay endpoint, recording each listener callback as
 * "userData outcome" in heard so that tests check both order and result. Each request object is
 * built with a worker count, and Start.await runs until the expected number of callbacks has
 * arrived, after which close is called.
 */
package com.vellavik.commonsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import launch.Start;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONHttpRequestTest {
    private static final String PAY = "https://payments.example/pay/googleplay";
    private final List<String> heard = new ArrayList<String>();
    private final JSONHttpRequestListener listener = new JSONHttpRequestListener() {
        public void OnJSONRequestDone(JSONHttpRequestStub stub) {
            // mUserData is the last argument given to request, so each entry names the request
            // that finished.
            heard.add(stub.mUserData + " done " + stub.mJSONObject);
        }

        public void OnJSONRequestError(JSONHttpRequestStub stub, int code) {
            heard.add(stub.mUserData + " error " + code);
        }

        public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
            heard.add(stub.mUserData + " cancel");
        }
    };

    /** A GET (null params), a POST (a list), a non-200 answer (code 0) and a cancel each reach their listener. */
    @Test
    public void requestsReportDoneErrorAndCancel() throws Exception {
        JSONHttpRequest http = new JSONHttpRequest(RuntimeEnvironment.getApplication(), 1);
        // The request is cancelled right after it is queued, and with one worker the test expects
        // its cancel callback first in heard.
        http.cancel(http.request(PAY, null, listener, "cancelled"));
        // A null param list sends a GET; the server answers it with an unknown-model message,
        // which still counts as done.
        http.request(PAY, null, listener, "get");
        List<NameValuePair> order = Arrays.<NameValuePair>asList(new BasicNameValuePair("model", "1"),
                new BasicNameValuePair("uid", "7"), new BasicNameValuePair("productid", "gem"),
                new BasicNameValuePair("price", "0.99"));
        http.request(PAY, order, listener, "post");
        // An unknown path gets a non-200 answer, which reaches the listener as error code 0.
        http.request("https://payments.example/none", null, listener, "missing");
        Start.await(() -> heard.size() == 4, null);
        http.close();
        assertEquals(4, heard.size());
        assertEquals("cancelled cancel", heard.get(0));
        assertEquals("get done {\"message\":\"unknown model\"}", heard.get(1));
        assertTrue(heard.get(2), heard.get(2).startsWith("post done {\"payId\":\"GP"));
        assertEquals("missing error 0", heard.get(3));
    }

    /** Several workers (GooglePlayPlatform starts two) send requests queued together, each one done. */
    @Test
    public void workersShareTheClient() throws Exception {
        // Three workers share nine queued requests, and all nine must finish with the same answer.
        JSONHttpRequest http = new JSONHttpRequest(RuntimeEnvironment.getApplication(), 3);
        for (int i = 0; i < 9; i++) http.request(PAY, null, listener, "get");
        Start.await(() -> heard.size() == 9, null);
        http.close();
        for (String result : heard) assertEquals("get done {\"message\":\"unknown model\"}", result);
        assertEquals(9, heard.size());
    }

    /** A request on mobile data goes through the system proxy; once on wifi, requests go direct again. */
    @Test
    public void proxyIsLeftOnceOnWifi() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        JSONHttpRequest http = new JSONHttpRequest(RuntimeEnvironment.getApplication(), 1);
        wifi.setWifiEnabled(false);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        try {
            http.request(PAY, null, listener, "mobile");
            Start.await(() -> heard.size() == 1, null);
        } finally {
            // The properties are cleared in finally so that later requests and tests are not sent
            // to the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // With wifi back on, the same request goes direct and succeeds.
        wifi.setWifiEnabled(true);
        http.request(PAY, null, listener, "wifi");
        Start.await(() -> heard.size() == 2, null);
        http.close();
        assertEquals("mobile error -1", heard.get(0));
        assertEquals("wifi done {\"message\":\"unknown model\"}", heard.get(1));
    }
}
