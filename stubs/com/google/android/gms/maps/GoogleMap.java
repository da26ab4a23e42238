/*
 * Stand-in for Google Maps' GoogleMap (not rebuilt here): markers, camera and listeners are kept
 * in memory, nothing is drawn.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	/**
	 * These public fields expose what the map was given, for tests to read; the real GoogleMap has
	 * no such fields.
	 */
	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraPosition camera = null;
	/** Marker whose info window is shown, and the view the adapter gave for it. */
	public Marker infoMarker = null;
	public View infoView = null;
	public OnMarkerClickListener markerClickListener = null;
	public OnInfoWindowClickListener infoWindowClickListener = null;
	public InfoWindowAdapter infoWindowAdapter = null;
	public OnCameraChangeListener cameraChangeListener = null;
	private final UiSettings uiSettings = new UiSettings();

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(camera);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Does nothing in this stub; the real GoogleMap turns on the my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}
}
