// Stand-in for Google's sign-in API (Google can't be reached here). The sign-in intent opens the
// sign-in screen stand-in (SignInActivity), whose answer comes back to the host's
// onActivityResult; getSignInResultFromIntent reads it. Signing out always succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.context, SignInActivity.class).putExtra("serverClientId", client.options.serverClientId);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data.getStringExtra("id");
        return id == null ? new GoogleSignInResult(new Status(data.getIntExtra("status", 0)), null)
                : new GoogleSignInResult(new Status(0), new GoogleSignInAccount(id, data.getStringExtra("idToken")));
    }
}
