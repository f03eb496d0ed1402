// Stand-in for Facebook's sign-in screen (Facebook can't be reached here). Started for a result by
// LoginManager, it signs in the local Facebook user at once: it answers RESULT_OK with that user's
// access token (plain letters and digits, so it reaches the server unchanged). A test may name
// another local user, and set nextResult for one sign-in: RESULT_CANCELED cancels it, any other
// code makes it fail.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class FacebookActivity extends Activity {
    public static String user = "localuser";
    public static int nextResult = RESULT_OK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Facebook", "sign-in " + user + " " + getIntent().getStringArrayListExtra("permissions") + " answers " + nextResult);
        setResult(nextResult, new Intent().putExtra("token", "fbtoken" + user));
        nextResult = RESULT_OK;
        finish();
    }
}
