/*
 * Lazily created singleton that keeps the camera facing and flash mode in the private
 * "CameraConfig" preferences. setContext must be called first: until then getPreferences returns
 * null, setters do nothing and getters fall back to the back camera and flash mode 0.
 */
package com.syvano.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

public class CameraConfigStore {
    private CameraConfigStore(){}
    private static CameraConfigStore instance = null;
    
    /**
     * The instance is created under the class lock on first use.
     */
    public static CameraConfigStore getInstance() {
        if (instance == null) {
            synchronized(CameraConfigStore.class) {
                if (instance == null) {
                    instance = new CameraConfigStore();
                }
            }
        }
        return  instance;
    }
    
    public void setFacing(int facing) {

        SharedPreferences sp = this.getPreferences();
        if (sp != null) {
            // apply writes to disk asynchronously, so the call returns before the value is
            // persisted.
            sp.edit().putInt("facing", facing).apply();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected SharedPreferences getPreferences() {
        return context != null ?
                context.getSharedPreferences("CameraConfig", Context.MODE_PRIVATE) :
                null;
    }

    public void setFlashMode(int flashMode) {
        SharedPreferences sp = this.getPreferences();
        if (sp != null) {
            sp.edit().putInt("flash_mode", flashMode).apply();
        }
    }

    public int getFacing() {
        SharedPreferences sp = this.getPreferences();
        return sp != null ? sp.getInt("facing", Camera.CameraInfo.CAMERA_FACING_BACK): Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public int getFlashMode() {
        SharedPreferences sp = this.getPreferences();
        return sp != null ? sp.getInt("flash_mode", 0): 0;
    }

    Context context;
}
