// Stand-in for Google's sign-in screen (Google can't be reached here). Started for a result with
// the sign-in intent, it answers at once: RESULT_OK with the signed-in account (a new local account
// when none is signed in; an id token only when one was asked for). A test may set nextResult for
// one sign-in: RESULT_CANCELED cancels it (status 12501), any other code makes it fail (12500).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class SignInActivity extends Activity {
    public static int nextResult = RESULT_OK;
    static GoogleSignInAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String serverClientId = getIntent().getStringExtra("serverClientId");
        Intent answer = new Intent().putExtra("status", nextResult == RESULT_CANCELED ? 12501 : 12500);
        if (nextResult == RESULT_OK) {
            if (account == null) {
                String id = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
                account = new GoogleSignInAccount(id, serverClientId == null ? null : "idtoken" + id);
            }
            answer.putExtra("id", account.getId()).putExtra("idToken", account.getIdToken());
        }
        Log.i("Google", "sign-in for " + serverClientId + " answers " + nextResult);
        setResult(nextResult, answer);
        nextResult = RESULT_OK;
        finish();
    }
}
