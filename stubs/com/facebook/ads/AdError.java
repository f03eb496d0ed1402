// Stand-in for the Facebook Audience Network's ad error (the stand-in ads always load, so none is made).
package com.facebook.ads;

public class AdError {
    private String message;

    public String getErrorMessage() {
        return message;
    }
}
