/*
 * Holds the C2D_MESSAGE permission name as a string constant usable from code.
 */
package ir.teldavex.Main;

/** Permissions on the application */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ir.teldavex.SayClock.permission.C2D_MESSAGE";
    }
}
