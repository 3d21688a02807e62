package com.velreren.qiyivrsdkcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualcomm.sxrapi.SxrApi;

/**
 * The bridge to the engine: the engine calls init once, then reads the boundary and the IPD that
 * BoundaryHelper and SdkReceiver hand on here.
 */
public class AndroidPlugin {
    public static final String TAG = "AndroidPlugin";

    public enum EAppType {
        AT_Unity,
        AT_Native
    }

    /**
     * All null until init; calling init again replaces every one of them.
     */
    public static EAppType eAppType;
    public static Handler mainHandler;
    public static BoundaryHelper boundaryHelper;
    public static SdkReceiver sdkReceiver;

    /**
     * Flat x, y, z triples, three floats per point; null until BoundaryHelper first hands points
     * on, and the array is kept as passed.
     */
    public static float[] boundaryPoints;
    public static int boundaryType;
    public static int ipd;

    /**
     * Sets the main handler before creating the helper, whose constructor already posts to it on
     * Unity.
     */
    public static void init(Activity activity, EAppType appType) {
        Log.i(TAG, "init appType:" + appType);
        eAppType = appType;
        mainHandler = new Handler(Looper.getMainLooper());
        boundaryHelper = new BoundaryHelper(activity);
        sdkReceiver = new SdkReceiver(activity);
    }

    public static void sxrRecenter() {
        SxrApi.sxrRecenterPose();
    }

    /**
     * A null array throws at the log line before anything is stored.
     */
    public static void updateBoundaryPoints(float[] points) {
        Log.d(TAG, "updateBoundaryPoints:" + points.length);
        boundaryPoints = points;
    }

    public static void onBoundaryChanged(int type) {
        Log.d(TAG, "onBoundaryChanged:" + type);
        boundaryType = type;
    }

    public static void onIPDChanged(int value) {
        Log.d(TAG, "onIPDChanged:" + value);
        ipd = value;
    }
}
