/*
 * Holds one zone with default values until get or getByOrder loads it. Both pass their column and
 * number to read, which fills every field from the first provider row that matches and returns
 * whether one did. A lookup that finds nothing leaves the fields as they were.
 */
package es.garbero.android.meparking;

import android.content.ContentResolver;
import android.database.Cursor;

/**
 * One zone (centrado), a row of Maps_table, read through ParkingProvider.
 */
public class Centrado {
	int id;
	int idZona;
	float lat;
	float lon;
	int zoom;
	int idList;
	String name;

	Centrado(){
		// id -1 marks a zone not loaded from the provider
		id = -1;
		idZona = 0;
		lat = 0;
		lon = 0;
		zoom = 12;
		idList = 0;
		name = "";
	}

	public int getId(){
		return id;
	}

	public int getIdZona(){
		return idZona;
	}

	public float getLat(){
		return lat;
	}

	public float getLon(){
		return lon;
	}

	public int getZoom(){
		return zoom;
	}

	public int getIdList(){
		return idList;
	}

	public String getName(){
		return name;
	}

	public boolean get(ContentResolver cr, int id){
		return read(cr, ParkingProvider.Maps._ID + "=?", id);
	}

	public boolean getByOrder(ContentResolver cr, int order){
		return read(cr, ParkingProvider.Maps.ID_ORDER + "=?", order);
	}

	private boolean read(ContentResolver cr, String where, int value){
		// Null projection: the columns come in table order (Maps.COL_*)
		Cursor c = cr.query(ParkingProvider.CONTENT_URI_MAPS, null, where, new String[] {"" + value}, null);
		// A null cursor and a cursor with no rows both give false, and then no field is read.
		boolean bOK = (c != null) && c.moveToFirst();
		if(bOK){
			id = c.getInt(ParkingProvider.Maps.COL_ID);
			idZona = c.getInt(ParkingProvider.Maps.COL_IDZONA);
			lat = c.getFloat(ParkingProvider.Maps.COL_LAT);
			lon = c.getFloat(ParkingProvider.Maps.COL_LON);
			zoom = c.getInt(ParkingProvider.Maps.COL_ZOOM);
			idList = c.getInt(ParkingProvider.Maps.COL_IDLIST);
			name = c.getString(ParkingProvider.Maps.COL_NAME);
		}
		// The cursor is closed whether or not a row was found.
		if(c != null) c.close();
		return bOK;
	}
}
