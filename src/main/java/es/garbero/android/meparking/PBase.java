/*
 * Holds one parking row: id, name, coordinates, distance, price, availability level, message and
 * list id. It reads and writes that row through ParkingProvider.CONTENT_URI_BASE, and every read,
 * update and delete selects the row by _id equal to the id field. get fetches the columns in a
 * fixed order that set depends on. setNewDisp recomputes the GPS distance only when the
 * availability goes from a level that is not usable to a usable one.
 */
package es.garbero.android.meparking;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.net.Uri;

public class PBase {
	/**
	 * -1 after setDefaults; each provider query and write keys on this value.
	 */
	int id;
	String name;
	float lon;
	float lat;
	float dist;
	float precio;
	int disp;
	int msg;
	int idList;
	
	/**
	 * Availability levels kept in disp; setNewDisp treats 0 and 3 as usable.
	 */
	public static final int LVL0_DISPONIBLE=0;
	public static final int LVL1_CERRADO=1,
	LVL2_INOUT_NO_VALIDA = 2,
	LVL3_HORARIO_RESTRINGIDO = 3,
	LVL4_FULL = 4,
	LVL5_INVISIBLE = 5;
	
	PBase(){
		setDefaults();
	}
	public void setId(int i){
		id = i;
	}
	
	public void setName(String n){
		name = n;
	}
	
	public void setCoor(float lt, float ln){
		lat = lt;
		lon = ln;
	}
	
	public void setDisp(int d){
		disp = d;
	}
	
	public void setMsg(int m){
		msg = m;
	}
	
	public void setPrecio(float p){
		precio = p;
	}
	
	public void setDist(float d){
		dist = d;
	}
	
	/**
	 * Returns true whenever the level changes. For example, going from 4 (full) to 0 recomputes
	 * the distance; going from 0 to 3 only changes disp.
	 */
	public boolean setNewDisp(MyGps mGps, int newDisp){
		//Si cambia la disponibilidad se recalcula la distancia
		boolean changed = false;
		
		if(disp != newDisp){
			//Si es útil, se calcula la distancia
			if((disp != LVL0_DISPONIBLE && disp != LVL3_HORARIO_RESTRINGIDO) && (newDisp == LVL0_DISPONIBLE || newDisp == LVL3_HORARIO_RESTRINGIDO)){
				Location location = mGps.GetLastLocation();
				// The stored distance is in kilometres, from CalcDist.
				dist = CalcDist(lat, lon, location.getLatitude(), location.getLongitude());
			}
			
			disp = newDisp;
			changed = true;
		}
		return changed;
	}
	
	public void setIdList(int idL){
		idList = idL;
	}
	
	public void setDefaults(){
		id = -1;
		name = "";
		lon = 0;
		lat = 0;
		precio = 0;
		dist = 0;
		// An id of -1 marks a row not loaded from the provider.
		disp = LVL1_CERRADO;
		msg = 0;
		idList = 0;
	}
	
	public int getId(){
		return id;
	}
	
	/**
	 * Decodes the stored text with Uri.decode; add, replace and addOrUpdate write this decoded
	 * form.
	 */
	public String getName(){
		return Uri.decode(name);
	}
	
	public float getLat(){
		return lat;
	}
	
	public float getLon(){
		return lon;
	}
	
	public float getDist(){
		return dist;
	}
	
	public float getPrecio(){
		return precio;
	}
	
	public int getDisp(){
		return disp;
	}
	
	public int getMsg(){
		return msg;
	}
	
	public int getIdList(){
		return idList;
	}
    
    /**
     * Builds a JSON-shaped string in which only id is unquoted, the name is passed through
     * Uri.encode again and every other number is written as a quoted string.
     */
    @Override
    public String toString(){
    	return "{\"id\":" + id + ",\"name\":" + "\"" + Uri.encode(getName()) + "\"" + ",\"lat\":" + "\"" + Float.toString(lat) + "\"" + ",\"lon\":" + "\"" + 
    	Float.toString(lon) + "\"" + ",\"disp\":" + "\"" + disp + "\"" + ",\"msg\":" + "\"" + msg + "\"" + ",\"precio\":" + "\"" + Float.toString(precio) + "\"" + 
    			",\"dist\":" + "\"" + Float.toString(dist) + "\"" +  ",\"idList\":" + "\"" + idList + "\"" + "}";
    }
    
    /**
     * Column positions 0–8 must stay in the same order as the columns array in get.
     */
    private void set(Cursor c){
    	setId(c.getInt(0));
    	setName(c.getString(1));
    	setCoor(c.getFloat(2), c.getFloat(3));
    	setDisp(c.getInt(4));
    	setMsg(c.getInt(5));
    	setPrecio(c.getFloat(6));
    	setDist(c.getFloat(7));
    	setIdList(c.getInt(8));
    }
    
    public boolean get(ContentResolver cr, int id){
    	Cursor c;
    	boolean bOK;
    	final String[] columns = { "_id",
				"name",
				"lat",
				"lon",
				"disp",
				"msg",
				"precio",
				"distancia",
				"idList",};
    	
    	// The selection is the _id column concatenated with the numeric id, with no selection
    	// arguments.
    	c = cr.query(ParkingProvider.CONTENT_URI_BASE, columns, "_id" + "=" + id, null, null);
    	
    	// Succeeds only if at least one row matches, and fills the fields from the first one.
    	if((c != null) && c.moveToFirst()){
			
    		set(c);

    		c.close();
    		
    		bOK = true;
    	} else{
    		if(c != null) c.close();
			bOK = false;
    	}	
    	
    	return bOK;
    }
    
    
    /**
     * Inserts this row with its own _id; a SQLException is caught and returns false.
     */
    public boolean add(ContentResolver cr){
    	
    	ContentValues cv = new ContentValues();
		
		cv.put("_id", getId());
		cv.put("name", getName());
		cv.put("lat", getLat());
		cv.put("lon", getLon());
		cv.put("disp", getDisp());
		cv.put("msg", getMsg());
		cv.put("precio", getPrecio());
		cv.put("distancia", getDist());
		cv.put("idList", getIdList());

	
		try{
			cr.insert(ParkingProvider.CONTENT_URI_BASE, cv);
			return true;
		} catch(SQLException sqle){
			sqle.printStackTrace();
			return false;
		}
    }
    
    /**
     * Returns the number of rows updated, which is 0 when no row has this id.
     */
    public int replace(ContentResolver cr){
    	
    	ContentValues cv = new ContentValues();
		
		cv.put("_id", getId());
		cv.put("name", getName());
		cv.put("lat", getLat());
		cv.put("lon", getLon());
		cv.put("disp", getDisp());
		cv.put("msg", getMsg());
		cv.put("precio", getPrecio());
		cv.put("distancia", getDist());
		cv.put("idList", getIdList());

		return cr.update(ParkingProvider.CONTENT_URI_BASE, cv, "_id" + "=" + id, null);
    }
    
    /**
     * Tries an update first and inserts only when no row was updated, including when the update
     * threw. It returns true only when an insert succeeds, so updating an existing row returns
     * false.
     */
    public boolean addOrUpdate(ContentResolver cr){
    	int updated = 0;
    	ContentValues cv = new ContentValues();
		
		cv.put("_id", getId());
		cv.put("name", getName());
		cv.put("lat", getLat());
		cv.put("lon", getLon());
		cv.put("disp", getDisp());
		cv.put("msg", getMsg());
		cv.put("precio", getPrecio());
		cv.put("distancia", getDist());
		cv.put("idList", getIdList());
		
		try{
			updated = cr.update(ParkingProvider.CONTENT_URI_BASE, cv, "_id" + "=" + id, null);
		} catch(SQLException sqle){
			sqle.printStackTrace();
		}
		
		if(updated == 0){
			try{
				cr.insert(ParkingProvider.CONTENT_URI_BASE, cv);
				return true;
			} catch(SQLException sqle){
				sqle.printStackTrace();
				return false;
			}
		}else{
			return false;
		}
    }
    
    /**
     * Returns the number of rows deleted for this id.
     */
    public int del(ContentResolver cr){
    	return cr.delete(ParkingProvider.CONTENT_URI_BASE, "_id" + "=" + id, null);
    }
    
    /**
     * Location.distanceBetween writes metres into dist[0], which is divided to give kilometres;
     * 2500 m returns 2.5.
     */
    public float CalcDist(double lat, double lon, double newLat, double newLon){
    	float[] dist = new float[1];
    	Location.distanceBetween(lat, lon, newLat, newLon, dist);
    	return dist[0] / 1000;
    }
    
}
