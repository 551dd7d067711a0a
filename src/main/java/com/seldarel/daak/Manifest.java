package com.seldarel.daak;

public final class Manifest {
    /**
     * The permission name is prefixed with the app package, as cloud-to-device messaging requires.
     */
    public static final class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public static final String C2D_MESSAGE = "com.seldarel.daak.permission.C2D_MESSAGE";
    }
}
