/*
 * Holds the package's MAPS_RECEIVE permission name as a string constant in a nested permission
 * class.
 */
package es.garbero.android.meparking;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "es.garbero.android.meparking.permission.MAPS_RECEIVE";
	}
}
