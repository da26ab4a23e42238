/* Stand-in for Google Maps' BitmapDescriptor (not rebuilt here): a marker colour (hue). */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
