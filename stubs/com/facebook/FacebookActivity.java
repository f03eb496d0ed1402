// Stand-in for Facebook's sign-in screen (Facebook can't be reached here). Started for a result by
// LoginManager, it signs in a new local user at once: it answers RESULT_OK with a new access token
// (hex, so it reaches the server unchanged). A test may set nextResult for one sign-in:
// RESULT_CANCELED cancels it, any other code makes it fail.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class FacebookActivity extends Activity {
    public static int nextResult = RESULT_OK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent().putExtra("token", "fb" + UUID.randomUUID().toString().replace("-", ""));
        Log.i("Facebook", "sign-in " + getIntent().getStringArrayListExtra("permissions") + " answers " + nextResult);
        setResult(nextResult, answer);
        nextResult = RESULT_OK;
        finish();
    }
}
