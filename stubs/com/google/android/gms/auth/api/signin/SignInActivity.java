// Stand-in for Google's sign-in screen (Google can't be reached here). Started for a result with
// the sign-in intent, it signs in the local Google user at once: it answers RESULT_OK with that
// account's id and, when one was asked for, an id token. A test may name another local user, and
// set nextResult for one sign-in: RESULT_CANCELED cancels it (status 12501), any other code makes
// it fail (12500).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SignInActivity extends Activity {
    public static String user = "localuser";
    public static int nextResult = RESULT_OK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String serverClientId = getIntent().getStringExtra("serverClientId");
        Log.i("Google", "sign-in " + user + " for " + serverClientId + " answers " + nextResult);
        Intent answer = new Intent().putExtra("status", nextResult == RESULT_CANCELED ? 12501 : 12500);
        if (nextResult == RESULT_OK) {
            answer.putExtra("id", user).putExtra("idToken", serverClientId == null ? null : "idtoken" + user);
        }
        setResult(nextResult, answer);
        nextResult = RESULT_OK;
        finish();
    }
}
