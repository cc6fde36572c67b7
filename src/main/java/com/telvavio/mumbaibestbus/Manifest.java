/*
 * Exposes the app's full C2D_MESSAGE permission name as a compile-time constant.
 */
package com.telvavio.mumbaibestbus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telvavio.mumbaibestbus.permission.C2D_MESSAGE";
    }
}
