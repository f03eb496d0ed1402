// Stand-in for Google Play services' API client (Google can't be reached here): it keeps the
// context and sign-in options it was built with; it is always connected, so it never reports a
// failure.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleApiClient {
    public final Context context;
    public final GoogleSignInOptions options;

    private GoogleApiClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private GoogleSignInOptions options;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Both arguments are ignored. The library ties the client to the activity's lifecycle and
         * reports failures to the listener.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api, GoogleSignInOptions options) {
            this.options = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, options);
        }
    }
}
