/*
 * Holds custom permission names as string constants so code can refer to them without repeating
 * the literals; the bluetooth permission sits under the framework.bluetooth package name, the
 * others under the app package.
 */
package com.albevia.budiu;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED =
                "com.albevia.budiu.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        
        public static final String ACCESS_DOWNLOAD_MANAGER =
                "com.albevia.budiu.permission.ACCESS_DOWNLOAD_MANAGER";
        
        public static final String ACCESS_BLUETOOTH_SERVICE =
                "com.albevia.budiu.framework.bluetooth.permission.ACCESS_BLUETOOTH_SERVICE";
        
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS =
                "com.albevia.budiu.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
