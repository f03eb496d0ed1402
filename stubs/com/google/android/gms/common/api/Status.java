// Stand-in for Google Play services' status: code 0 is success.
package com.google.android.gms.common.api;

public class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public Status getStatus() {
        return this;
    }

    /**
     * Only code 0 succeeds here, while the library also counts negative codes as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + code + "}";
    }
}
