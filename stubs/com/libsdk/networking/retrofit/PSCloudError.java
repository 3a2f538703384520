package com.libsdk.networking.retrofit;

/** Replacement for the libsdk networking module's PSCloudError (not served): a failed cloud call and its cause. */
public class PSCloudError {
    private final Throwable throwable;

    public PSCloudError(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
