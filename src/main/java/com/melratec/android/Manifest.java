/*
 * Declares one permission name string constant in a nested class.
 */
package com.melratec.android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.melratec.permission.MAPS_RECEIVE";
    }
}
