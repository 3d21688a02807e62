/*
 * Prints instead of asserting, so its output shows what an engine would read after a Unity start:
 * type, points, dimensions, floor, sensitivity, visibility and ipd.
 */
package com.velreren.qiyivrsdkcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.velreren.stubs.GuardProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

/**
 * Plays the engine: the headset's setup writes a boundary and settings into the guard provider,
 * then the engine starts the library and reads what it hands on.
 * Run with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static final Uri DATA = Uri.parse("content://com.iqiyi.vr.provider/guard/5");
    private static final Uri SETTING = Uri.parse("content://com.iqiyi.vr.provider/guard/1");

    @Test
    public void run() {
        Robolectric.setupContentProvider(GuardProvider.class, "com.iqiyi.vr.provider");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ContentValues data = new ContentValues();
        // A rectangle of four floor points, 3 wide in x and 3 deep in z, with the floor at -1.4.
        data.put("customizeData", "-1.5 0 -2 1.5 0 -2 1.5 0 1 -1.5 0 1");
        data.put("customizeDepth", "-1.4");
        activity.getContentResolver().update(DATA, data, null, null);
        ContentValues settings = new ContentValues();
        settings.put("sensitivity", "80");
        settings.put("systemRequestShow", "true");
        activity.getContentResolver().update(SETTING, settings, null, null);
        // The shape mode must be set before init, which reads it.
        ShadowSystemProperties.override("persist.sys.boundary.shape.mode", "3");

        AndroidPlugin.init(activity, AndroidPlugin.EAppType.AT_Unity);
        // Needed because on Unity the boundary reaches the plugin only through a post to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();

        float[] points = AndroidPlugin.boundaryPoints;
        BoundaryHelper.BoundaryData boundary = AndroidPlugin.boundaryHelper.getData();
        System.out.println("boundaryType: " + AndroidPlugin.boundaryType);
        // copyOf takes the first three values, that is the first point.
        System.out.println("boundaryPoints: " + points.length + " values, first point "
                + Arrays.toString(Arrays.copyOf(points, 3)));
        System.out.println("dimensions: " + Arrays.toString(boundary.dimensions)
                + " floorLevel: " + boundary.floorLevel + " sensitivity: " + boundary.sensitivity);

        // The concatenation calls setVisible before it reads boundary.visiable, so the printed
        // field shows the new state.
        System.out.println("setVisible(true): " + AndroidPlugin.boundaryHelper.setVisible(true)
                + " visiable: " + boundary.visiable);

        // The receiver handles the broadcast on the main looper, so it has to be idled before ipd
        // is read.
        activity.sendBroadcast(new Intent("com.velreren.ipd.changed").putExtra("ipdvalue", 63));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ipd: " + AndroidPlugin.ipd);
    }
}
