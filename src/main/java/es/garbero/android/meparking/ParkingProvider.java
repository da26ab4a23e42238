/*
 * Serves two SQLite tables, one of parking sites and one of map zones, through content URIs under
 * a single authority. A UriMatcher sorts each URI into a table-level or row-level case. A
 * row-level URI adds or replaces an _id condition in the WHERE clause. Each CRUD method then picks
 * the table from the URI, and a URI that doesn't select the base table falls through to the maps
 * table. The nested Base and Maps classes give callers the column names and the column positions
 * for reading cursors.
 */
package es.garbero.android.meparking;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

public class ParkingProvider extends ContentProvider {
	/**
	 * Creates both tables the first time the database is opened; schema changes go through
	 * onUpgrade.
	 */
	private class  ParkingDBHelper extends SQLiteOpenHelper{
		ParkingDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);			
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(BASE_TABLE_CREATE);
			db.execSQL(MAPS_TABLE_CREATE);			
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops both tables, so all stored rows are lost and then rebuilt
			// empty by onCreate.
			db.execSQL("DROP TABLE IF EXISTS "+BASE_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+MAPS_TABLE_NAME);
			onCreate(db);
		}
	}
	private static final String DATABASE_NAME="ParkingBCN";
	/**
	 * Raising this number makes the next open run onUpgrade.
	 */
	private static final int DATABASE_VERSION = 4;
	public static final String BASE_TABLE_NAME = "Base_table";
	public static final String MAPS_TABLE_NAME = "Maps_table";
	/**
	 * Must use the same authority and path segments as the uriMatcher registrations below, or
	 * CONTENT_URI_BASE will never match BASE or BASE_ID.
	 */
	private static final String uriBase = "content://es.garbero.parkingprovider/Base";
	private static final String uriMaps = "content://es.garbero.parkingprovider/Maps";
	public static final Uri CONTENT_URI_BASE= Uri.parse(uriBase);
	public static final Uri CONTENT_URI_MAPS= Uri.parse(uriMaps);
	private static final String BASE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + BASE_TABLE_NAME + " (" +
			"_id INTEGER PRIMARY KEY, " +
			"name TEXT, "+
			"lat REAL, "+
			"lon REAL,"+
			"disp INTEGER, "+
			"msg INTEGER, "+
			"precio REAL, "+
			"distancia REAL, "+
			"idList INTEGER"+
			")";
	private static final String MAPS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + MAPS_TABLE_NAME + " (" +
			"_id INTEGER PRIMARY KEY, " +
			"idZona INTEGER, "+
			"lat REAL, "+
			"lon REAL,"+
			"zoom INTEGER, "+
			"idOrder INTEGER, "+
			"idList INTEGER, "+
			"idPais INTEGER, "+
			"name TEXT"+
			")";
	/**
	 * Codes returned by uriMatcher: the table-level ones are odd and the row-level ones, which end
	 * in a numeric id, are even.
	 */
	private static final int BASE = 1;
	private static final int BASE_ID = 2;
	private static final int MAP = 3;
	private static final int MAP_ID = 4;
	
	private static final UriMatcher uriMatcher;
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("es.garbero.parkingprovider", "Base", BASE);
		uriMatcher.addURI("es.garbero.parkingprovider", "Base/#", BASE_ID);
		uriMatcher.addURI("es.garbero.parkingprovider", "Maps", MAP);
		uriMatcher.addURI("es.garbero.parkingprovider", "Maps/#", MAP_ID);
	}
	/**
	 * The COL_ indexes follow the column order in MAPS_TABLE_CREATE. They are correct only for
	 * cursors queried with a null projection, which returns every column in table order.
	 */
	public static final class Maps implements BaseColumns{
		private Maps() {}
		public static final String ID_ZONA = "idZona";
		public static final String LAT = "lat";
		public static final String LON = "lon";
		public static final String ZOOM = "zoom";		
		public static final String ID_LIST = "idList";
		public static final String NAME = "name";
		public static final String ID_ORDER = "idOrder";
		public static final String ID_PAIS = "idPais";
		public static final int COL_ID = 0;
		public static final int COL_IDZONA = 1;
		public static final int COL_LAT = 2;
		public static final int COL_LON = 3;
		public static final int COL_ZOOM = 4;
		public static final int COL_IDORDER = 5;
		public static final int COL_IDLIST = 6;
		public static final int COL_IDPAIS = 7;
		public static final int COL_NAME = 8;
	}
	/**
	 * The COL_ indexes follow BASE_TABLE_CREATE and carry the same null-projection condition as in
	 * Maps.
	 */
	public static final class Base implements BaseColumns{
		private Base() {}
	    public static final String NAME = "name";
	    public static final String LAT = "lat";
	    public static final String LON = "lon";
	    public static final String DISP = "disp";
	    public static final String MSG = "msg";
	    public static final String PRECIO = "precio";
	    public static final String DISTANCIA = "distancia";
	    public static final String ID_LIST = "idList";
	    public static final int COL_ID = 0;
	    public static final int COL_NAME = 1;
	    public static final int COL_LAT = 2;
	    public static final int COL_LON = 3;
	    public static final int COL_DISP = 4;
	    public static final int COL_MSG = 5;
	    public static final int COL_PRECIO = 6;
	    public static final int COL_DISTANCIA = 7;
	    public static final int COL_IDLIST = 8;
	}
	private ParkingDBHelper dbHelper = new ParkingDBHelper(getContext());
	@Override
	public int delete(Uri uri, String where, String[] args) {
		int n;
		
		// For a row URI, the caller's where is thrown away and replaced by the id condition, while
		// args are still passed on unchanged.
		if ((uriMatcher.match(uri)==BASE_ID)||(uriMatcher.match(uri)==MAP_ID)){
			where = "_id="+uri.getLastPathSegment();			
		}
		// CONTENT_URI_BASE, with or without an appended id, selects Base_table. Every other URI
		// goes to Maps_table.
		String table = (uri.equals(CONTENT_URI_BASE)||uriMatcher.match(uri)==BASE_ID?BASE_TABLE_NAME:MAPS_TABLE_NAME);
		
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Returns the number of deleted rows; a database error is reported as 0.
			n = db.delete(table, where, args);
		} catch (SQLiteException e) {
			e.printStackTrace();
			n = 0;
		}
		return n;
	}

	@Override
	public String getType(Uri uri) {
		String tipo = null;
		switch (uriMatcher.match(uri)){
			case BASE:
				tipo="vnd.android.cursor.dir/vnd.parking.base";
				break;
			case BASE_ID:
				tipo="vnd.android.cursor.item/vnd.parking.base";
				break;
			case MAP:
				tipo="vnd.android.cursor.dir/vnd.parking.map";
				break;				
			case MAP_ID:
				tipo="vnd.android.cursor.item/vnd.parking.map";
				break;				
		}
		return tipo;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db;		
		long regId=0;	
		// Only a URI exactly equal to CONTENT_URI_BASE inserts into Base_table; Base/5 or any
		// other URI inserts into Maps_table.
		String table = (uri.equals(CONTENT_URI_BASE)?BASE_TABLE_NAME:MAPS_TABLE_NAME);
		try {
			db = dbHelper.getWritableDatabase();
			// SQLiteDatabase.insert returns -1 on failure, and regId stays 0 if an exception is
			// thrown, so both cases fail the check below.
			regId = db.insert(table, null, values);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
		Uri newUri = null;
		if (regId>0){
			
			newUri = ContentUris.withAppendedId(uri, regId);
			getContext().getContentResolver().notifyChange(newUri, null);
		}
		return newUri;
	}
	

	@Override
	public boolean onCreate() {
		dbHelper = new ParkingDBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
		Cursor c = null;

		// Unlike delete and update, this keeps the caller's filter. For example, Base/7 with where
		// "disp>0" becomes "(disp>0) AND _id=7".
		if ((uriMatcher.match(uri)==BASE_ID)||(uriMatcher.match(uri)==MAP_ID)){
			where = (where==null||where.isEmpty() ? "" : "("+where+") AND ")+"_id="+uri.getLastPathSegment();			
		}
		String table = (uri.equals(CONTENT_URI_BASE)||uriMatcher.match(uri)==BASE_ID?BASE_TABLE_NAME:MAPS_TABLE_NAME);
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			c = db.query(table, projection, where, whereArgs, null, null, sortOrder);
			// Lets the cursor get change notices for this URI and the URIs below it, so the insert
			// notice on Base/12 reaches a cursor opened on Base.
			c.setNotificationUri(getContext().getContentResolver(), uri);			
		} catch (Exception e) {
		}
		
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		int n;

		if ((uriMatcher.match(uri)==BASE_ID)||(uriMatcher.match(uri)==MAP_ID)){
			where = "_ID="+uri.getLastPathSegment();
		}
		String table = (uri.equals(CONTENT_URI_BASE)||uriMatcher.match(uri)==BASE_ID?BASE_TABLE_NAME:MAPS_TABLE_NAME);
		try {
			n = dbHelper.getWritableDatabase().update(table, values, where, args);
		} catch (SQLiteException e) {
			e.printStackTrace();
			n=0;
		}
		return n;
	}

	

}
