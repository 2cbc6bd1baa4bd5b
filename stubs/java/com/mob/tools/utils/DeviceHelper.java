// Stand-in for MobTech's com.mob.tools.utils.DeviceHelper (MobTools is not served here):
// only getApplication(), which returns the running Application.
package com.mob.tools.utils;

import android.app.Application;

public class DeviceHelper {

    /** The running Application, from ActivityThread.currentApplication(). */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
