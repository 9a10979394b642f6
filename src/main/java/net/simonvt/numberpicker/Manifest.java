/*
 * Declares the C2D_MESSAGE permission name string as a constant.
 */
package net.simonvt.numberpicker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dzialanie.permission.C2D_MESSAGE";
    }
}
