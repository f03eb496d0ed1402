package com.vellavik.commonsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONHttpRequestTest {
    private static final String PAY = "https://payments.example/pay/googleplay";

    /** J7: a GET (null params), a POST (a list), a non-200 answer (code 0) and a cancel each reach their listener. */
    @Test
    public void requestsReportDoneErrorAndCancel() throws Exception {
        JSONHttpRequest http = new JSONHttpRequest(RuntimeEnvironment.getApplication(), 1);
        final List<String> heard = new ArrayList<String>();
        JSONHttpRequestListener listener = new JSONHttpRequestListener() {
            public void OnJSONRequestDone(JSONHttpRequestStub stub) {
                heard.add(stub.mUserData + " done " + stub.mJSONObject);
            }

            public void OnJSONRequestError(JSONHttpRequestStub stub, int code) {
                heard.add(stub.mUserData + " error " + code);
            }

            public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
                heard.add(stub.mUserData + " cancel");
            }
        };
        http.cancel(http.request(PAY, null, listener, "cancelled"));
        http.request(PAY, null, listener, "get");
        List<NameValuePair> order = Arrays.<NameValuePair>asList(new BasicNameValuePair("model", "1"),
                new BasicNameValuePair("uid", "7"), new BasicNameValuePair("productid", "gem"),
                new BasicNameValuePair("price", "0.99"));
        http.request(PAY, order, listener, "post");
        http.request("https://payments.example/none", null, listener, "missing");
        for (int i = 0; i < 100 && heard.size() < 4; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        http.close();
        assertEquals(4, heard.size());
        assertEquals("cancelled cancel", heard.get(0));
        assertEquals("get done {\"message\":\"unknown model\"}", heard.get(1));
        assertTrue(heard.get(2), heard.get(2).startsWith("post done {\"payId\":\"GP"));
        assertEquals("missing error 0", heard.get(3));
    }
}
