/*
 * Drives BoundaryHelper and AndroidPlugin against the in-memory guard provider under Robolectric.
 * Each test writes the settings row (guard/1) or the data row (guard/5), calls AndroidPlugin.init,
 * then checks the plugin's static fields and the helper's BoundaryData. Later writes in a test
 * check that provider changes are still followed after init, through the same BoundaryData object
 * fetched earlier.
 */
package com.velreren.qiyivrsdkcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.velreren.stubs.GuardProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class BoundaryHelperTest {
    static final Uri DATA = Uri.parse("content://com.iqiyi.vr.provider/guard/5");
    static final Uri SETTING = Uri.parse("content://com.iqiyi.vr.provider/guard/1");

    private Activity activity;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the stub under the authority both uris use; it has to come before init so the
        // helper's queries reach it.
        Robolectric.setupContentProvider(GuardProvider.class, "com.iqiyi.vr.provider");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        resolver = activity.getContentResolver();
        // AndroidPlugin's fields are static and outlive a test, so they are cleared here; -1 lets
        // the native test see that boundaryType really became 0.
        AndroidPlugin.boundaryPoints = null;
        AndroidPlugin.boundaryType = -1;
    }

    /**
     * Takes alternating column and value strings, so an odd count throws on the missing value;
     * each call makes the stub notify a change on uri.
     */
    private void write(Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        resolver.update(uri, values, null, null);
    }

    private String read(Uri uri, String column) {
        // The cursor is closed by try-with-resources; a path the stub does not keep gives a null
        // cursor and a NullPointerException.
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }

    @Test
    public void unityCustomBoundaryArrivesThroughTheMainLooper() {
        // Three points: (-3,0,-1), (-1,0,-4) and (-2,0,-2); the shape-mode property is set before
        // init reads it.
        write(DATA, "customizeData", "-3 0 -1 -1 0 -4 -2 0 -2", "customizeDepth", "-1.2");
        ShadowSystemProperties.override("persist.sys.boundary.shape.mode", "3");

        AndroidPlugin.init(activity, AndroidPlugin.EAppType.AT_Unity);
        // On Unity the points are posted to the main looper, so they stay null until it is idled.
        assertNull(AndroidPlugin.boundaryPoints);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new float[]{-3, 0, -1, -1, 0, -4, -2, 0, -2}, AndroidPlugin.boundaryPoints, 0f);
        assertEquals(3, AndroidPlugin.boundaryType);
        BoundaryHelper.BoundaryData data = AndroidPlugin.boundaryHelper.getData();
        // The 2 and the last 3 match the x span (-3 to -1) and z span (-4 to -1) of the points;
        // floorLevel comes from customizeDepth.
        assertArrayEquals(new float[]{2, 3, 3}, data.dimensions, 1e-6f);
        assertEquals(-1.2f, data.floorLevel, 0f);
    }

    @Test
    public void nativeDefaultBoundaryIsARingOnTheFloorAndFollowsTheProvider() {
        write(DATA, "defaultData", "1 5 -2 0.5", "customizeDepth", "-1.2");

        // On native the ring is expected straight after init, with no looper idling.
        AndroidPlugin.init(activity, AndroidPlugin.EAppType.AT_Native);

        float[] points = AndroidPlugin.boundaryPoints;
        assertEquals(0, AndroidPlugin.boundaryType);
        // 600 values are 200 points, each y equal to customizeDepth.
        assertEquals(600, points.length);
        for (int i = 1; i < points.length; i += 3) {
            assertEquals(-1.2f, points[i], 0f);
        }
        // First point traced: x = 1 + 0.5 (first plus fourth value), y = -1.2, z = -2 (third
        // value); the width of 1 is twice 0.5.
        assertArrayEquals(new float[]{1.5f, -1.2f, -2f}, new float[]{points[0], points[1], points[2]}, 1e-6f);
        BoundaryHelper.BoundaryData data = AndroidPlugin.boundaryHelper.getData();
        assertArrayEquals(new float[]{1, 3, 1}, data.dimensions, 1e-6f);

        // The stub keeps customizeDepth because it only replaces the given columns; radius 2 moves
        // the first x to 2 and the dimensions to 4, seen through the same data object.
        write(DATA, "defaultData", "0 0 0 2");
        assertEquals(2f, AndroidPlugin.boundaryPoints[0], 1e-6f);
        assertArrayEquals(new float[]{4, 3, 4}, data.dimensions, 1e-6f);

        // Three values instead of four are expected to give an empty point array.
        write(DATA, "defaultData", "0 0 1");
        assertEquals(0, AndroidPlugin.boundaryPoints.length);

        // With systemRequestShow false, radius 3 still yields no points and the dimensions keep
        // their radius-2 values.
        write(SETTING, "systemRequestShow", "false");
        write(DATA, "defaultData", "0 0 0 3");
        assertEquals(0, AndroidPlugin.boundaryPoints.length);
        assertArrayEquals(new float[]{4, 3, 4}, data.dimensions, 1e-6f);
    }

    @Test
    public void settingsAreParsedAndReadAgain() {
        write(SETTING, "appRequestShow", "true", "sensitivity", "100",
                "systemRequestShow", "false", "downHeadShow", "false");
        AndroidPlugin.init(activity, AndroidPlugin.EAppType.AT_Native);
        BoundaryHelper.BoundaryData data = AndroidPlugin.boundaryHelper.getData();
        assertTrue(data.visiable);
        // Sensitivity 100 is expected as 0.3, and 0 below as 0.1.
        assertEquals(0.3f, data.sensitivity, 1e-6f);
        assertFalse(data.visiable_system);
        assertFalse(data.downHeadShow);

        write(SETTING, "sensitivity", "0");
        assertEquals(0.1f, data.sensitivity, 1e-6f);

        // Every setting is flipped and sensitivity is made non-numeric; appRequestShow false is
        // expected to reach visiable.
        write(SETTING, "appRequestShow", "false", "sensitivity", "high",
                "systemRequestShow", "true", "downHeadShow", "true");
        assertFalse(data.visiable);
        assertFalse(data.visiable_system);
        assertFalse(data.downHeadShow);
    }

    @Test
    public void setVisibleIsSavedAndRecovered() {
        AndroidPlugin.init(activity, AndroidPlugin.EAppType.AT_Native);
        BoundaryHelper helper = AndroidPlugin.boundaryHelper;

        // setVisible is expected to store the choice twice: in the provider's appRequestShow
        // column and in isBoundaryShow of the vrsdkconfig preferences.
        assertTrue(helper.setVisible(true));
        assertEquals("true", read(SETTING, "appRequestShow"));
        assertTrue(activity.getSharedPreferences("vrsdkconfig", Context.MODE_PRIVATE)
                .getBoolean("isBoundaryShow", false));

        // The provider value is overwritten, and recoveryBoundaryShow is expected to write the
        // saved true back.
        write(SETTING, "appRequestShow", "false");
        helper.recoveryBoundaryShow();
        assertEquals("true", read(SETTING, "appRequestShow"));
    }

    @Test
    public void setDownHeadShowWritesTheProvider() {
        AndroidPlugin.init(activity, AndroidPlugin.EAppType.AT_Native);

        // setDownHeadShow is expected to return true and store "false" in the downHeadShow column.
        assertTrue(AndroidPlugin.boundaryHelper.setDownHeadShow(false));
        assertEquals("false", read(SETTING, "downHeadShow"));
    }
}
