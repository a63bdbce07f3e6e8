package com.obvivio.location;

import android.content.Context;

public class LocationServiceErrorMessages {

    /**
     * Cannot instantiate this class.
     */
    private LocationServiceErrorMessages() {
    }

    /**
     * Returns no message for any error code.
     *
     * @param context
     *            The context.
     * @param errorCode
     *            A location service error code.
     * @return Always null.
     */
    public static String getErrorString(Context context, int errorCode) {
        // Every error code, known or not, returns null, so callers must handle null.
        return null;
    }
}
