/*
 * Shows parking markers on a Google map and keeps the selected parking and the camera position in
 * shPrefs. onActivityCreated restores the camera from the saved latitude, longitude and zoom, then
 * installs listeners: a marker tap stores that marker's id, an info-window tap opens InfoActivity
 * when the connection flag is set, and every camera move writes the new center and zoom back.
 * showPois or restartMyLoader start the cursor loader. onLoadFinished removes the old markers,
 * adds one per visible row with a colour and snippet chosen from its level and msg, then centers
 * on the stored parking.
 */
package es.garbero.android.meparking;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragmentMapa extends SupportMapFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final int LOADER_MARKER = 1;

	int count = 0;
	/**
	 * Maps each parking _id to its map marker; addMarker fills it, clearPois empties it, and the
	 * click listener and showParking look markers up in it.
	 */
	SparseArrayCompat<Marker> markerCache = new SparseArrayCompat<Marker>(); 
	/**
	 * Target of moveCameraCenter, so it must be set (by setMapCenter, a camera change or
	 * showParking) before the camera is moved.
	 */
	LatLng cCentro = null;
	boolean bCentrarAct = false;
	/**
	 * Integer zoom used with cCentro; 12 only until setMapCenter reads the stored level.
	 */
	int zoom = 12;

	public FragmentMapa() {
		super();
	}
	
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final shPrefs prefs = new shPrefs(getActivity());

		final GoogleMap map = getMap();
		setMapCenter();
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.setMyLocationEnabled(true);

		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			public boolean 	onMarkerClick (Marker marker) {
				// Buscar marca
				for (int i = 0; i < markerCache.size(); i++) {
					Marker mark = markerCache.valueAt(i);
				    if (mark.equals(marker)) {
				    	int id2Show = markerCache.keyAt(i);
				    	prefs.setIdParking(id2Show);
				    	break;
				    }				    
				}
				return false;
			}			
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			public void onInfoWindowClick(Marker marker) {
				shPrefs prefs = new shPrefs(getActivity());
				// The detail screen relies on the id stored by the marker click listener and is
				// opened only when the connection flag is set.
				if (prefs.getConexionOk()) {
					Intent i = new Intent(getActivity(),InfoActivity.class);
			       	startActivity(i); 
				}
			}
		});
		
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default window frame and makes the map call
				// getInfoContents for the body.
				return null;
			}
			
			public View getInfoContents(Marker marker) {
			    View v = getActivity().getLayoutInflater().inflate(R.layout.snippet_window_layout, null);
			    TextView tvTitle = (TextView)v.findViewById(R.id.linea1);
			    TextView tvSnippet = (TextView)v.findViewById(R.id.linea2);
	 
			    tvTitle.setText(marker.getTitle());
			    tvSnippet.setText(marker.getSnippet());
			        
			    return v;
			}
		});

		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			public void onCameraChange (CameraPosition position) {
				cCentro = position.target;
				// Rounds to the nearest whole level: 13.6 + 0.5 = 14.1 becomes 14, while 13.4 +
				// 0.5 = 13.9 becomes 13.
				zoom = (int)(position.zoom + 0.5);
				
				shPrefs prefs = new shPrefs(getActivity());
				prefs.setLat((float)position.target.latitude);
				prefs.setLon((float)position.target.longitude);
				prefs.setZoomLevel(zoom);
			}
		});
	}

	public void onResume() {
		super.onResume();
	}

	public void showParking() {
		// Obtener marca del parking guardado en preferences
		shPrefs prefs = new shPrefs(getActivity());
		int id = prefs.getIdParking();
		
		// -1 means no parking is selected; the marker can still be missing if its row was hidden
		// or the data has not loaded yet.
		if (id != -1) {
			Marker marker = markerCache.get(id);
			if (marker != null) {
				cCentro = marker.getPosition();
				moveCameraCenter();
				marker.showInfoWindow();
			}
		}
	}

	public void showPois() {
		// initLoader reuses an existing loader and redelivers its last cursor, whereas
		// restartMyLoader forces a new query.
		getLoaderManager().initLoader(LOADER_MARKER, null, this);
	}
	
	public void clearPois() {
		for (int i = 0; i < markerCache.size(); i++) {
			// Each marker is removed from the map before the cache is cleared; otherwise it would
			// stay visible with nothing left referring to it.
			markerCache.valueAt(i).remove();
		}
		markerCache.clear();
	}
	
	public void restartMyLoader() {
		try{
			// If restartLoader throws IllegalStateException, it is caught here, so the current
			// markers stay as they are.
			getLoaderManager().restartLoader(LOADER_MARKER, null, this);
		} catch (IllegalStateException e) {
		}
	}
	
	public void setMapCenter() {
		shPrefs prefs = new shPrefs(getActivity());
		cCentro = new LatLng(prefs.getLat(), prefs.getLon());
		zoom = prefs.getZoomLevel();
		moveCameraCenter();
	}

	private void addMarker(int id, double lat, double lon, String title, String snip, int level) {
		Marker mark = getMap().addMarker(new MarkerOptions()
            .position(new LatLng(lat, lon))
            .title(title)
            .snippet(snip));
		markerCache.put(id, mark);
		
		shPrefs prefs = new shPrefs(getActivity());
		// Without a connection every marker is red whatever its level; with one, levels 0 and 3
		// are green, 1 and 4 red, 2 yellow, and any other level keeps the default icon.
		if (!prefs.getConexionOk()) {
			mark.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		}
		else {
			if (level == PBase.LVL0_DISPONIBLE)
				mark.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
			else {
				if ( (level == PBase.LVL1_CERRADO) || (level == PBase.LVL4_FULL) )
					mark.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				else
					if (level == PBase.LVL2_INOUT_NO_VALIDA)
						mark.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
					else
						if (level == PBase.LVL3_HORARIO_RESTRINGIDO)
							mark.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
			}			
		}
	}

	private void moveCameraCenter() {
		// Jumps to the target without animation.
		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(cCentro,  zoom));
	}

	//////////////////
	////// Loader	//
	//////////////////
	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
		CursorLoader loader;
		switch (loaderID) {
			case LOADER_MARKER:
				String[] projection = new String[]{
						"_id",
						"name",
						"lat",
						"lon",
						"disp",
						"msg",
						"precio",
				};
				// No selection, so every row is returned; onLoadFinished reads the columns by
				// their position in this projection.
				loader = new CursorLoader(getActivity(), ParkingProvider.CONTENT_URI_BASE, projection, null, null, null);
				break;
			default:
				// Any other loader id yields no loader.
				loader = null;
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		shPrefs prefs = new shPrefs(getActivity());
		
    	// Limpiar mapa
    	clearPois();
		
		// Column 4 (disp) is the level, 5 the msg code and 6 the price; a price of 2.5 gives the
		// text "2.5€".
		int nParkings = data.getCount(); 
		data.moveToFirst();
		for (int i = 0; i < nParkings; i++) {
			// Levels 1 and 4 leave the snippet empty, and level 5 rows are walked through but get
			// no marker.
			int level = data.getInt(4);			
			int msg = data.getInt(5);
			String sprecio = Float.toString(data.getFloat(6)) + "\u20ac";
			String sinfo = "";
			if (prefs.getConexionOk()) {
				if (level == PBase.LVL0_DISPONIBLE)
					sinfo = sprecio;
				else
					if ( (level == PBase.LVL1_CERRADO) || (level == PBase.LVL4_FULL) )
						;
					else
						if (level == PBase.LVL2_INOUT_NO_VALIDA) {
							// The text comes from the resource named after msg, for example msg 3
							// gives msg2_3; if there is no such resource, msg2_0 is used.
							int resId = getResources().getIdentifier("msg2_" + msg, "string", getActivity().getPackageName());
							if ( resId != 0)
								sinfo = getString(resId);
							else
								sinfo = getString(R.string.msg2_0);							
						}
						else {
							if (level == PBase.LVL3_HORARIO_RESTRINGIDO) {
								sinfo = sprecio;
								// For level 3, msg is a bit set: bits 0 to 3 add lines msg3_1 to
								// msg3_4, and bits 6 to 10 hold a minimum day count; msg 133 sets
								// bits 0 and 2 (msg3_1, msg3_3) and (133 >> 6) & 0x1f = 2 days.
								if ((msg & 1) > 0) {
									sinfo += "\n" + getString(R.string.msg3_1); 
								}
								if ((msg & 2) > 0) {
									sinfo += "\n" + getString(R.string.msg3_2); 
								}
								if ((msg & 4) > 0) {
									sinfo += "\n" + getString(R.string.msg3_3); 
								}
								if ((msg & 8) > 0) {
									sinfo += "\n" + getString(R.string.msg3_4); 
								}
								int minDias = (msg >> 6) & 0x1f;
								if (minDias > 0)
									sinfo += "\n" + 
											getString(R.string.msg3_7_1) + " " +
											String.valueOf(minDias) + " " +
											getString(R.string.msg3_7_2);
							}							
						}
			}
			// Si es nivel 5 (oculto) no mostrar en mapa
			if (level != PBase.LVL5_INVISIBLE)				
				addMarker(data.getInt(0), data.getFloat(2), data.getFloat(3), data.getString(1), sinfo, level);
			// After the loop, showParking can reopen the stored parking's window only because its
			// marker has just been recreated.
			data.moveToNext();
		}
		
		// Mostrar info del parking seleccionado
		showParking();
	}

	/**
	 * Nothing is released here, so the markers already on the map stay.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
