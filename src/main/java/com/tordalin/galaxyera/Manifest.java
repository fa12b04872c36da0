/*
 * Holds the constant string naming the app's own C2D_MESSAGE permission.
 */
package com.tordalin.galaxyera;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.tordalin.galaxyera.permission.C2D_MESSAGE";
    }
}
