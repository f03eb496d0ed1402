// Stand-in for the Facebook SDK's error type: a failed sign-in hands one to FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
