/*
 * Persists the app's settings and last search state in Android SharedPreferences: vehicle and
 * client details, parking contact text, map centre and zoom, sort order, and entry and exit dates
 * split into year, month, day and hour integers. Most accessors go through GetPrefs, which opens a
 * private named store from the held Activity and yields null when that Activity is null. In that
 * case each of those getters returns a fixed default and each of those setters does nothing. The
 * vehicle type, registration flag and login live in the default preferences store instead. Every
 * setter commits synchronously, and getFechaIn and getFechaOut clamp stored dates to a minimum
 * start and a minimum stay.
 */
package es.garbero.android.meparking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.sql.Timestamp;
import java.util.Calendar;

// Opciones para leer o/y escribir datos persistentes en el dispositivo
public class shPrefs{
	
	// ID opciones persistentes
	final static String VERSION_ONDEVICE =		"version_ondevice";
	
	final static String PLACA =					"numero_matricula";
	final static String MARCA_VEHICULO =		"marca_vehiculo";
	final static String MODELO_VEHICULO =		"modelo_vehiculo";
	
	final static String NOMBRE_CLI = 			"nombre_cliente";
	final static String APELLIDOS_CLI = 		"apellidos_cliente";
	final static String DIR_CLI= 				"direccion_cliente";
	final static String TELEF_CLI= 				"telefono_cliente";
	final static String EMAIL_CLI= 				"email_cliente";
	
	final static String PK_DIASABIERTO =		"dias_parking";
	final static String PK_HORARIO = 			"horario_parking";
	final static String PK_DIR= 				"direccion_parking";
	final static String PK_TELF= 				"telefono_parking";
	final static String PK_EMAIL=		 		"mail_parking";
	final static String PK_NOTAS = 				"notas_parking";
	
	final static String LAST_TIPO_VEHICULO =	"last_tipo_vehiculo";
	final static String LAST_ZONA =				"last_Zona";
	
	/**
	 * Each date is kept as four int keys; the month is Calendar's zero-based MONTH value, because
	 * the setters write Calendar.MONTH unchanged and the getters feed it straight back into
	 * Calendar.set.
	 */
	final static String MES_OUT=				"mes_out";
	final static String ANY_OUT=				"any_out";
	final static String DIA_OUT= 				"dia_out";
	final static String HORA_OUT = 				"hora_out";

	/**
	 * The LAST_* date keys are written only as a group by setLastSearchCond and are read by
	 * getLastFechaIn and getLastFechaOut, separate from the editable IN and OUT keys.
	 */
	final static String LAST_MES_OUT=			"last_mes_out";
	final static String LAST_ANY_OUT=			"last_any_out";
	final static String LAST_DIA_OUT= 			"last_dia_out";
	final static String LAST_HORA_OUT = 		"last_hora_out";
	
	final static String MES_IN=					"mes_in";
	final static String ANY_IN=					"any_in";
	final static String DIA_IN= 				"dia_in";
	final static String HORA_IN = 				"hora_in";
	
	/**
	 * Boolean flag read by getMatriculaObligatoria, which defaults to false when the key is
	 * absent.
	 */
	final static String MATRICULA_OBLI =		"matricula_obligatoria";
	
	final static String LAST_MES_IN=			"last_mes_in";
	final static String LAST_ANY_IN=			"last_any_in";
	final static String LAST_DIA_IN= 			"last_dia_in";
	final static String LAST_HORA_IN = 			"last_hora_in";
	
	final static String DESC_VALIDACION_BONO = 	"descripcion_validacion";
	
	final static String PDF_NAME =				"pdf_fullname";
	
	final static String ID_LISTA_CENTRADO = 	"centrado_list";
	/**
	 * Holds epoch milliseconds written by setLastTimestamp and read back into a Timestamp.
	 */
	final static String LASTTIME = 				"Last_time_down";
	final static String SORT_LIST =				"Sort_list";
	
	final static String ZONA = 					"Zona";
	
	final static String ID_PARKING=				"idParking";
	
	final static String ALTURA_MAX=				"altura_max";

	
	final static String CONEXION_OK = 			"Conexion_Ok";
	final static String CENTRADO = 				"idCentrado";
	final static String MC_LAT = 				"mcLat";
	final static String MC_LON = 				"mcLon";
	final static String ZOOML = 				"ZoomLevel";
	final static String ID_CENT_ORDER = 		"id_cent_order";		// Prefijo; se le concatena el numero de orden
	
	/**
	 * Sort codes stored under SORT_LIST; getSortList falls back to SORT_PRICE when nothing has
	 * been stored.
	 */
	static final int SORT_PRICE = 				2;
	static final int SORT_DIST = 				3;
	// Tipo de vehiculo
	static final int TV_COCHE = 				0;
	/**
	 * TV_COCHE through TV_CAMION form the closed range that isTVOk accepts; the -1 default of
	 * getTipoVehiculo lies outside it.
	 */
	static final int TV_MOTO =  				1;
	static final int TV_FURGO = 				2;
	static final int TV_AUTOC = 				3;
	static final int TV_CAMION = 				4;
	
	/**
	 * GetPrefs calls getSharedPreferences on this, so a null Activity turns every GetPrefs-based
	 * getter into its default and every GetPrefs-based setter into a no-op.
	 */
	Activity activity = null;
	
	// Ctor
	public shPrefs(Activity act){
		activity = act;
	}
	
	/**
	 * Empties only the named store; the default preferences holding tipo_vehiculo, registeredUser
	 * and login are left as they were.
	 */
	public void clear(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
	}
	
	/**
	 * Yields 0 both when no version was stored and when the store is unavailable, so a device with
	 * nothing stored reads as version 0.
	 */
	public int getVersion(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getInt(VERSION_ONDEVICE, 0);

		return 0;
	}
	
	/**
	 * Pure range check with no storage access: 0 and 4 pass, while -1 and 5 fail.
	 */
	public boolean isTVOk(int tvToCheck){
		return (tvToCheck >= TV_COCHE) && (tvToCheck <= TV_CAMION);
	}
	
	/**
	 * The key is the prefix plus the order number, e.g. nOrder 3 reads "id_cent_order3"; a slot
	 * never written returns 0.
	 */
	public int getIdCentOrder(int nOrder){
		int id = 0;
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
		{
			String strMap = ID_CENT_ORDER + nOrder;
			id = prefs.getInt( strMap, 0);
		}
		return id;
	}
	
	/**
	 * The same fixed fallback applies when the key is missing or the store is unavailable; setLat
	 * writes the value read here.
	 */
	public float getLat(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getFloat(MC_LAT, 41.387f);
		return 41.387f;
	}
	
	public float getLon(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getFloat(MC_LON, 2.170f);
		return 2.170f;		
	}
	
	/**
	 * Zoom falls back to 12 when nothing is stored; setZoomLevel writes the value read here.
	 */
	public int getZoomLevel(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getInt(ZOOML, 12);
		return 12;
	}
		
	public int getIdList(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getInt( ID_LISTA_CENTRADO, 0);
		return 0;
	}
	
	/**
	 * The type is stored as a String in the default store, so it is parsed here; a value that is
	 * not a number makes Integer.valueOf throw NumberFormatException, and the "-1" default gives
	 * -1.
	 */
	public int getTipoVehiculo(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String t = prefs.getString("tipo_vehiculo", "-1");
		return Integer.valueOf(t);
	}
	
	/**
	 * -1 means no zone has been stored yet or the store is unavailable; setZona writes the value
	 * read here.
	 */
	public int getZona(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getInt(ZONA, -1);
		return -1;
	}
	
	public int getCentrado(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return 1;
		
		return prefs.getInt(CENTRADO, -1);
	}
	
	public boolean getConexionOk(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getBoolean(CONEXION_OK, false);
		return false;
	} 
	
	/**
	 * This getter and getLogin read the default store directly and skip GetPrefs and its null
	 * check.
	 */
	public boolean getRegisteredUser(){
		return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("registeredUser", false);
	}
	
	public String getLogin(){
		return PreferenceManager.getDefaultSharedPreferences(activity).getString("login", null);
	}
	
	/**
	 * Like the other String getters below, this returns "" both when the key is absent and when
	 * the store is unavailable, so callers see both cases the same way.
	 */
	public String getClientName(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(NOMBRE_CLI,"");
	}
	
	public String getClientSurname(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(APELLIDOS_CLI,"");
	}
	
	public String getClientDir(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(DIR_CLI,"");
	}
	
	public String getClientTelf(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(TELEF_CLI,"");
	}	
	
	public String getClientEmail(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(EMAIL_CLI,"");
	}	
	
	public String getPkNotes(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(PK_NOTAS,"");
	}
	
	public String getPkDir(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(PK_DIR,"");
	}
	
	public String getPkTelf(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(PK_TELF,"");
	}
	
	public String getPkEmail(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(PK_EMAIL,"");
	}
	
	public String getPkHorario(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(PK_HORARIO,"");
	}
	
	public String getPkAbierto(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(PK_DIASABIERTO,"");
	}
	
	public String getDescValidacion(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(DESC_VALIDACION_BONO,"");
	}
	
	/**
	 * Returns the code last passed to setSortList, or SORT_PRICE (2) when none was stored.
	 */
	public int getSortList(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getInt(SORT_LIST, SORT_PRICE);
		return SORT_PRICE;
	}
	
	/**
	 * -1 means no parking id has been stored yet or the store is unavailable.
	 */
	public int getIdParking(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getInt(ID_PARKING, -1);
		return -1;
	}
	
	public float getAlturaMax(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getFloat(ALTURA_MAX, 0.0f);
		return 0.0f;
	}
	
	public String getPdfName(){
		SharedPreferences prefs = GetPrefs();
		if(prefs == null)
			return "";
		
		return prefs.getString(PDF_NAME,"");
	}
	
	/**
	 * Returns null unless all four IN keys exist, so a partly written date is never rebuilt;
	 * unlike getFechaIn, no clamping to the current time is applied.
	 */
	public Calendar getRawFechaIn(){
		Calendar f = null;
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			if( !(prefs.contains(ANY_IN) && prefs.contains(MES_IN) && prefs.contains(DIA_IN) && prefs.contains(HORA_IN)))
				return f;
			
			int any_in = prefs.getInt(ANY_IN, 0);
			int mes_in = prefs.getInt(MES_IN, 0);
			int dia_in = prefs.getInt(DIA_IN, 0);
			int hora_in = prefs.getInt(HORA_IN, 0);
			
			f = Calendar.getInstance();
			// clear() zeroes seconds and milliseconds so the result holds only year, month, day
			// and hour, which keeps later comparisons exact.
			f.clear();
			f.set(any_in, mes_in, dia_in, hora_in, 0);
		}
		
		return f;
	}
	
	// Método para devolver la fecha raw de fin (sin modificar para un inicio de fecha concreto)
	public Calendar getRawFechaOut(){
		Calendar f = null;
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
		{
			// Same all-or-nothing rule as getRawFechaIn, applied to the OUT keys; the stored value
			// comes back unchanged, not adjusted against any entry date.
			if( !(prefs.contains(ANY_OUT) && prefs.contains(MES_OUT) && prefs.contains(DIA_OUT) && prefs.contains(HORA_OUT)))
				return f;
			
			int any_out = prefs.getInt(ANY_OUT, 0);
			int mes_out = prefs.getInt(MES_OUT, 0);
			int dia_out = prefs.getInt(DIA_OUT, 0);
			int hora_out = prefs.getInt(HORA_OUT, 0);
			
			f = Calendar.getInstance();
			f.clear();
			f.set(any_out, mes_out, dia_out, hora_out, 0);
		}
		
		return f;
	}
	
	
	/**
	 * Returns the stored entry date, but never one earlier than the next full hour; with nothing
	 * stored or no store, that next full hour itself is returned.
	 */
	public Calendar getFechaIn(){
		// Obtenemos la fecha de hoy que sera un valor por defecto
		Calendar f = Calendar.getInstance();
		
		// Modificamos la fecha de hoy
		// - Minutos cambiamos a 0
		// - Horas sumamos 1 (la hora de inicio será 1 hora mayor a la actual)
		Calendar fnowH1 = Calendar.getInstance();
		fnowH1.clear();
		// Adding 1 to HOUR_OF_DAY relies on Calendar's lenient roll-over: at 23:20 on day 10, hour
		// 24 becomes 00:00 on day 11. At 14:35 the value is 15:00 the same day.
		fnowH1.set(f.get(Calendar.YEAR), f.get(Calendar.MONTH), f.get(Calendar.DAY_OF_MONTH), f.get(Calendar.HOUR_OF_DAY)+1, 0);

		
		// Leermos las diferentes variables de fecha guardadas (si existen)
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
		{
			// Recuperamos los valores de las preferencias correspondientes que corresponden a la fecha IN
			int any_in = prefs.getInt(ANY_IN, f.get(Calendar.YEAR));
			int mes_in = prefs.getInt(MES_IN, f.get(Calendar.MONTH));
			int dia_in = prefs.getInt(DIA_IN, f.get(Calendar.DAY_OF_MONTH));
			// These defaults match fnowH1, so when no IN keys exist f equals fnowH1 and the clamp
			// below returns fnowH1.
			int hora_in = prefs.getInt(HORA_IN, f.get(Calendar.HOUR_OF_DAY)+1);
		
			// Almacenamos el valor de la fecha, calculado a partir de los parametros anteriores
			f.clear();
			// Any result not strictly after fnowH1 is replaced by it: at 14:35, a stored 13:00
			// that day becomes 15:00, while a stored 18:00 is kept.
			f.set(any_in, mes_in, dia_in, hora_in, 0);

			// Si la fecha IN para mostrar <= actual+1h, escogemos la actual+1h
			if(f.compareTo(fnowH1) != 1)
				f = fnowH1;
			
		}
		else
			f = fnowH1;	// Preferencias no disponibles se devolverá la actual H+1
		
		return f;
	}
	
	/**
	 * Reads the stored exit date and forces it to be strictly after fIn plus one day; fIn must be
	 * non-null when the store is available, because its fields build both the defaults and the
	 * lower bound.
	 */
	public Calendar getFechaOut(Calendar fIn){
		
		// Obtenemos la fecha actual como valor por defecto
		Calendar f = Calendar.getInstance();
		
		// Recuperamos la fecha de salida anterior (si fue guarda por el usuario)
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
		{	
			// Recuperamos los valores de las preferencias correspondientes que corresponden a la fecha OUT
			int any_out = prefs.getInt(ANY_OUT, fIn.get(Calendar.YEAR));
			int mes_out = prefs.getInt(MES_OUT, fIn.get(Calendar.MONTH));
			// With no OUT keys the default is one day after fIn at the same hour, which equals
			// fInm1, so the clamp returns fInm1.
			int dia_out = prefs.getInt(DIA_OUT, fIn.get(Calendar.DAY_OF_MONTH)+1);
			int hora_out = prefs.getInt(HORA_OUT, fIn.get(Calendar.HOUR_OF_DAY));
			
			// Almacenamos el valor de la fecha, calculado a partir de los parametros anteriores
			f.clear();
			f.set(any_out, mes_out, dia_out, hora_out, 0);
			
			// Comprobamos que la fecha de salida seleccionada por el usuario no es menor que fIn+1dia
			Calendar fInm1 = Calendar.getInstance();
			fInm1.clear();
			// The lower bound is fIn plus one calendar day at the same hour: fIn on the 15th at
			// 15:00 gives the 16th at 15:00, and day 31 rolls into the next month.
			fInm1.set(fIn.get(Calendar.YEAR), fIn.get(Calendar.MONTH), fIn.get(Calendar.DAY_OF_MONTH)+1 , fIn.get(Calendar.HOUR_OF_DAY), 0);
			
			// Anything other than 1 means f is not after fInm1, so a stored exit on the 16th at
			// 10:00 is replaced by the 16th at 15:00.
			if(f.compareTo(fInm1) != 1)
				f = fInm1;
		}
		return f;
	}
	
	// Método para acceder al objeto persistente para la última marca de tiempo
	public Timestamp getLastTimestamp(){
		SharedPreferences prefs = GetPrefs();
		// Starts at the epoch, so a missing key or an unavailable store both yield a Timestamp of
		// 0 milliseconds.
		Timestamp ts = new Timestamp(0);
		if(prefs != null)
			ts.setTime( prefs.getLong(LASTTIME, 0));
		
		return ts;
	}
	
	// Método para leer el valor de la última fecha de entrada
	public Calendar getLastFechaIn(){
		// Obtenemos la fecha de hoy que sera un valor por defecto
		Calendar f = Calendar.getInstance();
		
		// Leermos las diferentes variables de fecha guardadas (si existen)
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
		{
			// Recuperamos los valores de las preferencias correspondientes que corresponden a la fecha IN
			int any_in = prefs.getInt(LAST_ANY_IN, 2010);
			// Default month index 1 is February, since Calendar months count from 0.
			int mes_in = prefs.getInt(LAST_MES_IN, 1);
			int dia_in = prefs.getInt(LAST_DIA_IN, 1);
			int hora_in = prefs.getInt(LAST_HORA_IN, 1);
		
			// Almacenamos el valor de la fecha, calculado a partir de los parametros anteriores
			f.clear();
			// Unlike getFechaIn, no clamping is applied; the last searched dates come back exactly
			// as setLastSearchCond stored them.
			f.set(any_in, mes_in, dia_in, hora_in, 0);
		}
		
		return f;
	}
	
	// Método para leer el valor de la última fecha de salida
	public Calendar getLastFechaOut(){
		// Obtenemos la fecha de hoy que sera un valor por defecto
		Calendar f = Calendar.getInstance();
		
		// Recuperamos la fecha de salida anterior (si fue guarda por el usuario)
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
		{	
			// Recuperamos los valores de las preferencias correspondientes que corresponden a la fecha OUT
			int any_out = prefs.getInt(LAST_ANY_OUT, 2010);
			int mes_out = prefs.getInt(LAST_MES_OUT, 1);
			// The exit defaults form a fixed date in 2010 rather than being derived from the entry
			// date.
			int dia_out = prefs.getInt(LAST_DIA_OUT, 10);
			int hora_out = prefs.getInt(LAST_HORA_OUT, 1);
			
			// Almacenamos el valor de la fecha, calculado a partir de los parametros anteriores
			f.clear();
			f.set(any_out, mes_out, dia_out, hora_out, 0);
		}
		
		return f;
	}
	
	/**
	 * Returns -1 when no search has been recorded, i.e. setLastSearchCond has never run.
	 */
	public int getLastTipoVehiculo(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getInt(LAST_TIPO_VEHICULO, -1);
		return 0;
		
	}
	
	public int getLastZona(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getInt(LAST_ZONA, -1);
		return 1;
		
	}
	
	
	public boolean getMatriculaObligatoria(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getBoolean(MATRICULA_OBLI, false);
		return false;
	} 
	
	/**
	 * This getter and the brand and model getters return null, not "", when nothing is stored, so
	 * callers must null-check them.
	 */
	public String getPlaca(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getString(PLACA, null);
		return null;
	} 
	
	public String getMarca(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getString(MARCA_VEHICULO, null);
		return null;
	} 
	
	public String getModelo(){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null)
			return prefs.getString(MODELO_VEHICULO, null);
		return null;
	}
	
	// Seters
	public void setTipoVehiculo(int tipo){
		// Written as a String so that getTipoVehiculo, which parses a String, can read it back
		// from the same default store.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString("tipo_vehiculo", String.valueOf(tipo));
			editor.commit();
		}
	}
	
	public void setLat(float lat){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putFloat(MC_LAT, lat);
			editor.commit();
		}
	}
	
	public void setLon(float lon){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putFloat(MC_LON, lon);
			editor.commit();
		}
	}
	
	public void setZoomLevel(int zoom){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putInt(ZOOML, zoom);
			editor.commit();
		}
	}
	
	public void setZona(int zona){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putInt(ZONA, zona);
			editor.commit();
		}
	}
			
	public void setIdList(int id){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putInt(ID_LISTA_CENTRADO, id );
			editor.commit();
		}
	}
	
	/**
	 * Saves the dates, vehicle type and zone of a search in one editor, so a single commit writes
	 * all ten keys together.
	 */
	public void setLastSearchCond(Calendar fIn, Calendar fOut, int tipoVeh, int zona){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			// Both Calendars must be non-null; only year, month, day and hour are kept, so minutes
			// are lost on the round trip.
			editor.putInt(LAST_ANY_IN, fIn.get(Calendar.YEAR));			
			editor.putInt(LAST_MES_IN, fIn.get(Calendar.MONTH));
			editor.putInt(LAST_DIA_IN, fIn.get(Calendar.DAY_OF_MONTH));
			editor.putInt(LAST_HORA_IN, fIn.get(Calendar.HOUR_OF_DAY));			

			editor.putInt(LAST_ANY_OUT, fOut.get(Calendar.YEAR));			
			editor.putInt(LAST_MES_OUT, fOut.get(Calendar.MONTH));
			editor.putInt(LAST_DIA_OUT, fOut.get(Calendar.DAY_OF_MONTH));
			editor.putInt(LAST_HORA_OUT, fOut.get(Calendar.HOUR_OF_DAY));			

			editor.putInt(LAST_TIPO_VEHICULO, tipoVeh);
			editor.putInt(LAST_ZONA, zona);
			
			editor.commit();
		}
	}
	
	/**
	 * Stores ts.getTime(), the epoch milliseconds, so getLastTimestamp can rebuild an equal
	 * instant; ts must be non-null.
	 */
	public void setLastTimestamp(Timestamp ts){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putLong(LASTTIME, ts.getTime() );
			editor.commit();
		}
	}
	
	public void setCentrado(int cent){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putInt(CENTRADO, cent);
			editor.commit();
		}
	}
	
		
	public void setSortList(int tipo){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putInt(SORT_LIST, tipo);
			editor.commit();
		}
	}
	
	public void setIdParking(int id){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putInt(ID_PARKING, id);
			editor.commit();
		}
	}
	
	public void setAlturaMax(float alt){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putFloat(ALTURA_MAX, alt);
			editor.commit();
		}
	}
	
	/**
	 * Stores only year, month, day and hour: a Calendar at 15:40 reads back from getRawFechaIn as
	 * 15:00.
	 */
	public void setFechaIn(Calendar f ){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putInt(ANY_IN, f.get(Calendar.YEAR));
			editor.putInt(MES_IN, f.get(Calendar.MONTH));
			editor.putInt(DIA_IN, f.get(Calendar.DAY_OF_MONTH));
			editor.putInt(HORA_IN, f.get(Calendar.HOUR_OF_DAY));
			editor.commit();
		}
	}
	
	/**
	 * Feeds getRawFechaOut directly and getFechaOut after clamping; only the hour is kept, as in
	 * setFechaIn.
	 */
	public void setFechaOut(Calendar f ){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putInt(ANY_OUT, f.get(Calendar.YEAR));
			editor.putInt(MES_OUT, f.get(Calendar.MONTH));
			editor.putInt(DIA_OUT, f.get(Calendar.DAY_OF_MONTH));
			editor.putInt(HORA_OUT, f.get(Calendar.HOUR_OF_DAY));
			editor.commit();
		}
	}
	
	public void setConexionOk(boolean status){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putBoolean(CONEXION_OK, status);
			editor.commit();
		}
	}
	
	public void setClientName(String name){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(NOMBRE_CLI, name);
			editor.commit();
		}
	}
	
	public void setClientSurname(String surname){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(APELLIDOS_CLI, surname);
			editor.commit();
		}
	}
	
	public void setClientDir(String dir){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(DIR_CLI, dir);
			editor.commit();
		}
	}
	
	public void setClientTelf(String telf){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(TELEF_CLI, telf);
			editor.commit();
		}
	}
	
	public void setClientEmail(String email){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(EMAIL_CLI, email);
			editor.commit();
		}
	}
	
	public void setPkNotes(String notes){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(PK_NOTAS, notes);
			editor.commit();
		}
	}
	
	public void setPkDir(String s){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(PK_DIR, s);
			editor.commit();
		}
	}
	
	public void setPkTelf(String s){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(PK_TELF, s);
			editor.commit();
		}
	}
	
	public void setPkEmail(String s){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(PK_EMAIL, s);
			editor.commit();
		}
	}
	
	public void setPkHorario(String s){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(PK_HORARIO, s);
			editor.commit();
		}
	}
	
	public void setPkAbierto(String s){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(PK_DIASABIERTO, s);
			editor.commit();
		}
	}
	
	public void setPdfName(String s){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(PDF_NAME, s);
			editor.commit();
		}
	}
	
	public void setDescValidacion(String s){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(DESC_VALIDACION_BONO, s);
			editor.commit();
		}
	}
	
	public void setMatriculaObligatoria(boolean bMat){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putBoolean(MATRICULA_OBLI, bMat);
			editor.commit();
		}
	}
	
	/**
	 * Passing null to putString removes the key, so getPlaca then returns null again.
	 */
	public void setPlaca(String Placa){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(PLACA, Placa);
			editor.commit();
		}
	}
	
	public void setMarca(String Marca){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(MARCA_VEHICULO, Marca);
			editor.commit();
		}
	}
	
	public void setModelo(String Modelo){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putString(MODELO_VEHICULO, Modelo);
			editor.commit();
		}
	}
	
	/**
	 * Uses the same prefix-plus-order key as getIdCentOrder, e.g. nOrder 2 writes
	 * "id_cent_order2"; each order number is a separate slot.
	 */
	public void setIdCentOrder(int idMap, int nOrder){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			String strMap = ID_CENT_ORDER + nOrder;
			editor.putInt(strMap, idMap);
			editor.commit();
		}
	}
	
	/**
	 * Overwrites the stored version; getVersion reads it back, with 0 when it is absent.
	 */
	public void setVersion(int ver){
		SharedPreferences prefs = GetPrefs();
		if(prefs != null){
			Editor editor = prefs.edit();
			editor.putInt(VERSION_ONDEVICE, ver);
			editor.commit();
		}
	}
	
	// Devuelve el acceso al objeto de preferencias persistentes
	private SharedPreferences GetPrefs(){
		// Stays null if the Activity is null, which is the signal every caller checks before
		// reading or writing.
		SharedPreferences prefs = null;
		
		try{
			// All GetPrefs-based accessors share this one private, named store, separate from the
			// default preferences used for the vehicle type and login.
			prefs = activity.getSharedPreferences("mePkgBCNPref", Context.MODE_PRIVATE);
		}catch(NullPointerException ex){
			ex.printStackTrace();
		}
		
		return prefs;
	}
	

}
