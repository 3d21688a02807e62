/*
 * Stand-in for the headset's tracking API, which only the device has: there is no pose here to
 * recenter, so the call is only logged.
 */
package com.qualcomm.sxrapi;

import android.util.Log;

public class SxrApi {
    private static final String TAG = "SxrApi";

    public static void sxrRecenterPose() {
        Log.i(TAG, "sxrRecenterPose");
    }
}
