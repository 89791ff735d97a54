package com.z.android.volley;

public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
    }

    /**
     * The reason keeps the underlying cause of the failure.
     */
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
