/*
 * Registers itself for one broadcast action when constructed and forwards the interpupillary
 * distance carried by that broadcast to AndroidPlugin.onIPDChanged.
 */
package com.velreren.qiyivrsdkcore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class SdkReceiver extends BroadcastReceiver {

    public static final String TAG = "SdkReceiver";
    private static final String IPD_CHANGED_ACTION = "com.velreren.ipd.changed";

    public SdkReceiver(Activity activity) {
        // Registration happens in the constructor, so creating an instance is enough to start
        // receiving.
        activity.registerReceiver(this, generateIntentFilter());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive:" + action);
        try {
            if (IPD_CHANGED_ACTION.equals(action)) {
                // A missing ipdvalue extra yields 64.
                int ipd = intent.getIntExtra("ipdvalue", 64);
                Log.d(TAG, "receive ipd:" + intent.getExtras());
                AndroidPlugin.onIPDChanged(ipd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IntentFilter generateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IPD_CHANGED_ACTION);
        return intentFilter;
    }
}
