/*
 * Stand-in for Google Maps' Marker (not rebuilt here). showInfoWindow asks the map's
 * InfoWindowAdapter for its view, as the real map does before drawing it.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	private final GoogleMap map;
	private final MarkerOptions options;
	public BitmapDescriptor icon = null;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void remove() {
		map.markers.remove(this);
	}

	public void showInfoWindow() {
		View v = null;
		if (map.infoWindowAdapter != null) {
			v = map.infoWindowAdapter.getInfoWindow(this);
			if (v == null)
				v = map.infoWindowAdapter.getInfoContents(this);
		}
		map.infoMarker = this;
		map.infoView = v;
	}
}
