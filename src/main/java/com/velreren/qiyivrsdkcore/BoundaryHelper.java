/*
 * Mirrors boundary settings and geometry from a content provider into one BoundaryData instance
 * and pushes the resulting outline to AndroidPlugin. The constructor registers an observer on the
 * guard URI tree, then calls readSetting before readData, because readData checks visiable_system,
 * which readSetting fills. Later provider changes re-run whichever reader matches the changed
 * path. Visibility writes go to the settings row, and setVisible also saves the flag in
 * SharedPreferences so recoveryBoundaryShow can reapply it. The shape mode comes from a system
 * property read by reflection.
 */
package com.velreren.qiyivrsdkcore;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BoundaryHelper {
    public final String TAG = "BoundaryHelper";
    private Context context;
    /**
     * Parent of both rows below; it is registered with descendants enabled, so changes to either
     * child path reach the observer.
     */
    public final Uri uri = Uri.parse("content://com.iqiyi.vr.provider/guard");
    public final Uri uri_data = Uri.parse("content://com.iqiyi.vr.provider/guard/5");
    public final Uri uri_setting = Uri.parse("content://com.iqiyi.vr.provider/guard/1");
    private ServiceContentObserver serviceContentObserver = new ServiceContentObserver();

    /**
     * Holds the last values read from the provider. Each field keeps the default shown here until
     * a reader overwrites it.
     */
    public class BoundaryData {
        public int bType = 1;
        public float floorLevel = -1.6f;
        /**
         * Width, height and depth of the outline; readData sets height to 3 whenever it computes
         * the others.
         */
        public float[] dimensions = {0f,0f,0f};
        public boolean visiable = false;
        public float sensitivity = DEFAULT_COLLIDE_THRESHOLD;
        public boolean visiable_system = true;
        public boolean downHeadShow = true;
    }

    private BoundaryData _data = new BoundaryData();

    /**
     * Returns the live instance that readSetting and readData change in place, so callers see
     * later updates without calling again.
     */
    public BoundaryData getData() {
        return _data;
    }

    /**
     * Reapplies the flag saved by setVisible, defaulting to false, but only when it differs from
     * the provider value last read into visiable.
     */
    public void recoveryBoundaryShow() {
        Log.d(TAG, "recover boundary start.");
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.SDK_CONFIG_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            boolean isShow = sharedPreferences.getBoolean(this.CKEY_IS_BOUNDARY_SHOW, false);
            if (_data.visiable != isShow) {
                Log.d(TAG, "recover boundary set visible:" + isShow);
                setVisibleInner(isShow);
            }
        }
    }

    /**
     * Reads a system property through reflection on the platform SystemProperties class and
     * returns 0 when the class, the method or the value is unavailable, or the value is empty.
     */
    public int getLastWorkingBoundaryShapeMode() {
        int type = 0;
        Class SystemProperties = null;
        try {
            SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            String v= (String) get.invoke(SystemProperties, "persist.sys.boundary.shape.mode");
            if (!v.equals(null) && !v.equals("")) {
                // Parsed as long, then narrowed to int. A non-numeric value throws
                // NumberFormatException, which the final catch takes, so 0 is returned.
                type = (int) Long.parseLong(v);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }return type;
    }

    /**
     * Writes appRequestShow as the string "true" or "false" and returns true only when the
     * provider reports at least one updated row. An exception is logged and gives false.
     */
    private boolean setVisibleInner(boolean bShow) {
        try {
            ContentValues values = new ContentValues();
            values.put("appRequestShow", String.valueOf(bShow));
            int row = context.getContentResolver().update(uri_setting, values, null, null);
            Log.d(TAG, "setVisible row:" + row);
            if (row > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exception) {
            Log.e(TAG, "setVisibleInner error", exception);
            return false;
        }
    }

    public final String CKEY_IS_BOUNDARY_SHOW = "isBoundaryShow";
    public final String SDK_CONFIG_NAME = "vrsdkconfig";
    /**
     * Saves the flag locally first; a failure there is only logged, and the result comes from the
     * provider update alone.
     */
    public boolean setVisible(boolean bShow) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(this.SDK_CONFIG_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(this.CKEY_IS_BOUNDARY_SHOW,bShow);
            // commit writes synchronously, so the flag is stored before the provider is updated.
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "setVisible error", e);
        }

        return setVisibleInner(bShow);
    }

    /**
     * Same update pattern as setVisibleInner, on the downHeadShow column.
     */
    public boolean setDownHeadShow(boolean bShow){
        try {
            ContentValues values = new ContentValues();
            values.put("downHeadShow", String.valueOf(bShow));
            int row = context.getContentResolver().update(uri_setting, values, null, null);
            Log.d(TAG, "setDownHeadShow row:" + row);
            if (row > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exception) {
            Log.e(TAG, "setDownHeadShow error", exception);
            return false;
        }
    }

    /**
     * Registers the observer before reading, so a change arriving during the initial reads still
     * triggers a re-read.
     */
    public BoundaryHelper(Context con) {
        context = con;
        context.getContentResolver().registerContentObserver(uri, true, serviceContentObserver);

        readSetting();
        readData();
    }

    /**
     * Reads the first row of the settings URI. Null columns keep the previous value, except
     * sensitivity, which falls back to the default. An exception stops reading the remaining
     * columns.
     */
    public void readSetting() {
        Log.i(TAG, "readSetting");
        try (Cursor cursor = context.getContentResolver().query(
                uri_setting,
                new String[]{
                        "appRequestShow", "sensitivity", "systemRequestShow", "downHeadShow"
                }, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String value_appRequestShow = cursor.getString(cursor.getColumnIndexOrThrow("appRequestShow"));
                if(value_appRequestShow != null) {
                    _data.visiable = Boolean.parseBoolean(value_appRequestShow);
                    Log.d(TAG, "readSetting visiable:" + _data.visiable);
                }

                String value_sensitivity = cursor.getString(cursor.getColumnIndexOrThrow("sensitivity"));
                if(value_sensitivity != null) {
                    // The stored value must be an integer string; a decimal makes parseInt throw
                    // and skips systemRequestShow and downHeadShow.
                    float f = Integer.parseInt(value_sensitivity);
                    // Maps the value so that 50 gives the default: 50 gives 0.2, 100 gives
                    // (50/50)*0.1+0.2 = 0.3, and 0 gives 0.1.
                    _data.sensitivity = (f - 50f) / 50f * 0.1f + DEFAULT_COLLIDE_THRESHOLD;
                }else {
                    _data.sensitivity = DEFAULT_COLLIDE_THRESHOLD;
                }
                Log.d(TAG, "readSetting sensitivity:" + _data.sensitivity);

                String value_visiable_sys = cursor.getString(cursor.getColumnIndexOrThrow("systemRequestShow"));
                if(value_visiable_sys != null) {
                    _data.visiable_system = Boolean.parseBoolean(value_visiable_sys);
                    Log.d(TAG, "readSetting visiable_system:" + _data.visiable_system);
                }

                String value_downHeadShow = cursor.getString(cursor.getColumnIndexOrThrow("downHeadShow"));
                if(value_downHeadShow != null) {
                    _data.downHeadShow = Boolean.parseBoolean(value_downHeadShow);
                    Log.d(TAG, "readSetting downHeadShow:" + _data.downHeadShow);
                }
            }

        } catch (Exception exception) {
            Log.e(TAG, "readSetting error", exception);
        }
    }

    private final float DEFAULT_COLLIDE_THRESHOLD = 0.2f;
    /**
     * Rebuilds the outline from the data row and hands it to AndroidPlugin with a recenter call
     * and the shape mode. The shape mode is read first because it chooses between the custom
     * polygon and the default circle.
     */
    public void readData() {
        Log.i(TAG, "readData");
        _data.bType = getLastWorkingBoundaryShapeMode();
        Log.i(TAG, "readData bType:" + _data.bType);
        try (Cursor cursor = context.getContentResolver().query(
                uri_data,
                new String[]{
                        "customizeData", "defaultData", "customizeDepth"
                }, null, null, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                String value_depth = cursor.getString(cursor.getColumnIndexOrThrow("customizeDepth"));
                // Missing depth falls back to the same -1.6 used as the field default.
                if(value_depth == null)
                    _data.floorLevel = -1.6f;
                else
                    _data.floorLevel = Float.parseFloat(value_depth);
                Log.i(TAG, "readData floorLevel:" + _data.floorLevel);

                // Stays empty when the system has hidden the boundary, and the empty array is
                // still sent; in that case dimensions keep their previous values.
                float[] points = new float[0];
                if(_data.visiable_system) {
                    if (_data.bType == 3) {
                        String value_customizeData = cursor.getString(cursor.getColumnIndexOrThrow("customizeData"));
                        // A null customizeData throws here, and the outer catch logs it, so
                        // nothing is sent to AndroidPlugin.
                        String[] results = value_customizeData.split(" ");
                        points = new float[results.length];
                        float xMax = 0f;
                        float xMin = 0f;
                        float zMax = 0f;
                        float zMin = 0f;
                        // Values are x,y,z triples. Index 0 and index 2 seed the x and z bounds;
                        // later x and z values widen them. Example "1 0 2 -3 0 4": x spans 1 to
                        // -3, giving width 4; z spans 2 to 4, giving depth 2.
                        for (int i = 0; i < results.length; i++) {
                            points[i] = Float.parseFloat(results[i]);
                            if (i == 0) {
                                xMax = points[i];
                                xMin = points[i];
                            } else if (i == 2) {
                                zMax = points[i];
                                zMin = points[i];
                            }
                            if (i % 3 == 0) {
                                if (points[i] > xMax)
                                    xMax = points[i];
                                else if (points[i] < xMin)
                                    xMin = points[i];
                            } else if ((i - 2) % 3 == 0) {
                                if (points[i] > zMax)
                                    zMax = points[i];
                                else if (points[i] < zMin)
                                    zMin = points[i];
                            }
                        }
                        _data.dimensions[0] = xMax - xMin;
                        _data.dimensions[1] = 3f;
                        _data.dimensions[2] = zMax - zMin;
                        Log.i(TAG, "readData dimensions xMax:" + xMax + " xMin:" + xMin + " zMax:" + zMax + " zMin:" + zMin);
                    } else {
                        // Expects exactly four tokens; any other count leaves points empty and
                        // dimensions unchanged.
                        String value_radiusData = cursor.getString(cursor.getColumnIndexOrThrow("defaultData"));
                        if(value_radiusData != null) {
                            String[] results = value_radiusData.split(" ");
                            if (results.length == 4) {
                                float centerX = Float.parseFloat(results[0]);
                                // The second token is not used; the circle sits at the floor level
                                // read above.
                                float centerY = _data.floorLevel;
                                float centerZ = Float.parseFloat(results[2]);
                                float radius = Float.parseFloat(results[3]);
                                points = produceCylinderBoundaryVertex(centerX, centerY, centerZ, radius);
                                _data.dimensions[0] = radius * 2;
                                _data.dimensions[1] = 3f;
                                _data.dimensions[2] = radius * 2;
                                Log.i(TAG, "readData dimensions r:" + radius);
                            }
                        }
                    }
                }
                final float[] points_final = points;
                // For Unity the three calls are posted to AndroidPlugin.mainHandler instead of
                // being made on the current thread. Both branches keep the same order: recenter,
                // points, then shape mode.
                if(AndroidPlugin.eAppType == AndroidPlugin.EAppType.AT_Unity) {
                    AndroidPlugin.mainHandler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            AndroidPlugin.sxrRecenter();
                            AndroidPlugin.updateBoundaryPoints(points_final);
                            AndroidPlugin.onBoundaryChanged(_data.bType);
                        }
                    });
                }else {
                    AndroidPlugin.sxrRecenter();
                    AndroidPlugin.updateBoundaryPoints(points_final);
                    AndroidPlugin.onBoundaryChanged(_data.bType);
                }
                Log.i(TAG, "readData points:" + points.length);
            }
        } catch (Exception exception) {
            Log.e(TAG, "readData error", exception);
        }
    }

    /**
     * Returns 200 points sampled around a circle as 600 floats of x,y,z, all at height centerY.
     * Point 0 is (centerX+r, centerY, centerZ).
     */
    private float[] produceCylinderBoundaryVertex(float centerX, float centerY, float centerZ, float r)
    {
        int POINT_CNT = 200;
        float[] result = new float[POINT_CNT*3];
        for(int i = 0; i < result.length / 3; i++) {
            result[i*3] = (float) Math.cos(i*2*3.14f/POINT_CNT)*r+centerX;
            result[i*3+1] = centerY;
            // z is negated, so increasing angle moves toward negative z.
            result[i*3+2] = -(float) Math.sin(i*2*3.14f/POINT_CNT)*r+centerZ;
        }
        return result;
    }

    private class ServiceContentObserver extends ContentObserver {

        public ServiceContentObserver() {
            // With a null Handler, onChange is not posted to a Looper and runs on the thread that
            // delivers the notification.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "onChange selfChange:" + selfChange +" uri:"+uri);

            // Only the data and settings paths trigger a re-read; a notification on the parent
            // guard path or any other path is only logged.
            if(uri.getPath().equals(uri_data.getPath())) {
                readData();
            } else if(uri.getPath().equals(uri_setting.getPath())) {
                readSetting();
            }
        }
    }
}
