/*
 * Holds the app-specific JPush message permission name as a constant.
 */
package com.veltezo.aiyi_android;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.veltezo.aiyi_android.permission.JPUSH_MESSAGE";
    }
}
