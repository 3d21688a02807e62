/*
 * Checks that an ipd broadcast reaches AndroidPlugin.ipd after init, first with the ipdvalue extra
 * and then without it, when 64 is expected.
 */
package com.velreren.qiyivrsdkcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velreren.stubs.GuardProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkReceiverTest {
    @Test
    public void ipdBroadcastReachesThePluginWithTheDefaultWithoutExtras() {
        Robolectric.setupContentProvider(GuardProvider.class, "com.iqiyi.vr.provider");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ipd is static and starts at 0 so the test can tell that the broadcast set it.
        AndroidPlugin.ipd = 0;
        AndroidPlugin.init(activity, AndroidPlugin.EAppType.AT_Native);

        activity.sendBroadcast(new Intent("com.velreren.ipd.changed").putExtra("ipdvalue", 66));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(66, AndroidPlugin.ipd);

        // Reset again so the expected 64 can only come from the receiver's default for a missing
        // extra.
        AndroidPlugin.ipd = 0;
        activity.sendBroadcast(new Intent("com.velreren.ipd.changed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(64, AndroidPlugin.ipd);
    }
}
