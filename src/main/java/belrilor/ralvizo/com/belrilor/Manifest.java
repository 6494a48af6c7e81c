/*
 * Exposes the application's C2D_MESSAGE permission name as a compile-time constant.
 */
package belrilor.ralvizo.com.belrilor;

public final class Manifest {
	public static final class permission {
	public static final String C2D_MESSAGE="belrilor.ralvizo.com.belrilor.permission.C2D_MESSAGE";
	}
}
