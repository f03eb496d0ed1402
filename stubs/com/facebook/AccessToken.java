// Stand-in for the Facebook SDK's access token: the one of the current sign-in, kept until log-out.
package com.facebook;

public class AccessToken {
    /**
     * Kept in memory only; the SDK persists it across restarts.
     */
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }
}
