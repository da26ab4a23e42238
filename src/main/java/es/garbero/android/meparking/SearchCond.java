/*
 * Holds one parking search window (entry and exit Calendar) plus vehicle type and zone, and uses
 * the Activity only to open shPrefs for reading and writing them. GetPrefs loads the stored
 * values; setDefaultCond then forces entry to at least the next whole hour and exit to between
 * entry plus 1 day and entry plus 30 days, writing back each correction. SetNewDateSearchCond
 * applies the same limits to a candidate object, copies differing values in, and reports the
 * changes in a Bundle. IsDifferentFromLastDownload compares the current values with the last saved
 * search.
 */
package es.garbero.android.meparking;

import android.app.Activity;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SearchCond 
{
	/**
	 * Bundle keys filled by SetNewDateSearchCond; each starts false and is set true only when that
	 * change happens.
	 */
	static final String NEWSC = "new_searchCondition";
	static final String MOD_DATEIN = "dateIn_modified";
	static final String MOD_DATEOUT = "dateOut_modified";
	static final String MOD_VEHICLE = "Vehicle_modified";
	
	Activity activity = null;
	
	Calendar fechaIn = Calendar.getInstance();		
	Calendar fechaOut = Calendar.getInstance();
	int	TipoVehiculo = 0;
	int Zona = 1;
	
	/**
	 * Truncating minutes, seconds and milliseconds keeps both times on whole hours, which matches
	 * the hour-only format used by getHttpFechaIn.
	 */
	public SearchCond (Activity act)
	{
		activity = act;
		fechaIn.set(Calendar.MINUTE, 0);
		fechaIn.set(Calendar.SECOND, 0);
		fechaIn.set(Calendar.MILLISECOND, 0);
		fechaOut.set(Calendar.MINUTE, 0);
		fechaOut.set(Calendar.SECOND, 0);
		fechaOut.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * The calendars are cloned so that edits to the copy leave the source untouched, while the
	 * Activity reference is shared.
	 */
	public SearchCond (SearchCond aSC)
	{
		activity = aSC.activity;
		fechaIn = (Calendar) aSC.fechaIn.clone();
		fechaOut = (Calendar) aSC.fechaOut.clone();
		TipoVehiculo = aSC.TipoVehiculo;
		Zona = aSC.Zona;
	}

	
	public boolean GetPrefs ()
	{
		shPrefs prefs = new shPrefs (activity);
		
		fechaIn = prefs.getRawFechaIn();
		fechaOut = prefs.getRawFechaOut();
		TipoVehiculo = prefs.getTipoVehiculo();
		Zona = prefs.getZona();
		
		// Returns false if either date came back null or vehicle type or zone is -1; the loaded
		// values are kept either way.
		return (fechaIn !=null && fechaOut != null && TipoVehiculo != -1  && Zona != -1);
	}

	
	/**
	 * Returns true only when nothing had to be corrected; each correction is saved to preferences
	 * right away.
	 */
	public boolean setDefaultCond ()
	{
		shPrefs prefs = new shPrefs (activity);
		boolean IsOk = true;

		Calendar fAct = Calendar.getInstance();
		Calendar ftmp = Calendar.getInstance();
		
        //Set default In time  (next hour)
        ftmp.clear();
        // Lenient Calendar rolls the extra hour over, so at 23:40 this gives 00:00 of the next
        // day; at 14:35 it gives 15:00 today.
        ftmp.set(fAct.get(Calendar.YEAR), fAct.get(Calendar.MONTH), fAct.get(Calendar.DATE), fAct.get(Calendar.HOUR_OF_DAY)+1, 0);
        
        if (fechaIn != null) {
            if (fechaIn.before(ftmp))
            {
            	fechaIn = (Calendar) ftmp.clone();
            	prefs.setFechaIn(fechaIn);
       	
            	IsOk = false;
            }
   	    }
        else {
           	fechaIn = (Calendar) ftmp.clone();
            prefs.setFechaIn(fechaIn);
            
       		IsOk = false;
        }
        
        //Set default Out time (based on In time (+1 day) or Default Time) 
        ftmp.set(fechaIn.get(Calendar.YEAR), fechaIn.get(Calendar.MONTH), fechaIn.get(Calendar.DATE)+1, fechaIn.get(Calendar.HOUR_OF_DAY), 0);
        // At this point ftmp holds entry plus one day, so a null exit also falls back to that
        // value.
        if (fechaOut != null) {
            if (fechaOut.before(ftmp)) //Minimum out time (same as input time + 1 day)
            {
            	fechaOut = (Calendar) ftmp.clone();
            	prefs.setFechaOut(fechaOut);
       	
            	IsOk = false;
            } else {
              	//Out time exceeded??
                ftmp.set(fechaIn.get(Calendar.YEAR), fechaIn.get(Calendar.MONTH), fechaIn.get(Calendar.DATE)+30, fechaIn.get(Calendar.HOUR_OF_DAY), 0);
                // ftmp now holds entry plus 30 days; an exit of entry plus 31 days is pulled back
                // to plus 30.
                if (fechaOut.after(ftmp)) //Out time exceeded
                {
                	fechaOut = (Calendar) ftmp.clone();
                	prefs.setFechaOut(fechaOut);
                	
    		   		IsOk = false;
                }
            }
        }
        else {
        	fechaOut = (Calendar) ftmp.clone();

           	prefs.setFechaOut(fechaOut);
       	
        	IsOk = false;
        }
        
        //Actualizamos tipo de vehiculo
        if (!prefs.isTVOk(TipoVehiculo)) {
		    // An invalid vehicle type falls back to shPrefs.TV_COCHE.
		    TipoVehiculo = shPrefs.TV_COCHE;
	      	prefs.setTipoVehiculo(TipoVehiculo);
			
		   	IsOk = false;
        }
        
        return (IsOk);
	}

	
	public boolean IsDifferentFromLastDownload()
	{
		boolean bChange = false;
		
		shPrefs prefs = new shPrefs (activity);

		// Calendar.equals also compares calendar settings such as time zone, not only the instant.
		if ( (TipoVehiculo != prefs.getLastTipoVehiculo()) || (Zona != prefs.getLastZona()) ||
				(!fechaIn.equals (prefs.getLastFechaIn())) || (!fechaOut.equals (prefs.getLastFechaOut())) )
        	bChange = true;

		return (bChange);
	}
	
	
	/**
	 * Mutates newSC when its dates are clamped; the flags say whether in or out was clamped,
	 * whether either date changed here, and whether the vehicle changed, which alone does not set
	 * NEWSC.
	 */
	public Bundle SetNewDateSearchCond(SearchCond newSC)
	{
		Bundle b = new Bundle();
		b.putBoolean(NEWSC, false);
		b.putBoolean(MOD_DATEIN, false);
		b.putBoolean(MOD_DATEOUT, false);
		b.putBoolean(MOD_VEHICLE, false);

		Calendar fAct = Calendar.getInstance();
		Calendar ftmp = Calendar.getInstance();

        //Set default In time  (next hour)
        ftmp.clear();
        ftmp.set(fAct.get(Calendar.YEAR), fAct.get(Calendar.MONTH), fAct.get(Calendar.DATE), fAct.get(Calendar.HOUR_OF_DAY)+1, 0);
        if (newSC.GetDateIn().before(ftmp)) {
            newSC.fechaIn = (Calendar) ftmp.clone();
    		b.putBoolean(MOD_DATEIN, true);
    	}

        // Comparison uses the clamped entry, so the exit limits below are computed from the entry
        // that was actually stored.
        if (!fechaIn.equals (newSC.GetDateIn()))
        {
        	SetDateIn(newSC.GetDateIn());
        	b.putBoolean(NEWSC, true);
        }
  
        //Set default Out time (based on In time (+1 day) or Default Time) 
        ftmp.set(fechaIn.get(Calendar.YEAR), fechaIn.get(Calendar.MONTH), fechaIn.get(Calendar.DATE)+1, fechaIn.get(Calendar.HOUR_OF_DAY), 0);
        if (newSC.GetDateOut().before(ftmp)) {  //Minimum out time (same as input time + 1 day)
            newSC.fechaOut = (Calendar) ftmp.clone();
    		b.putBoolean(MOD_DATEOUT, true);
        }
        else
        {
        	//Out time exceeded??
            ftmp.set(fechaIn.get(Calendar.YEAR), fechaIn.get(Calendar.MONTH), fechaIn.get(Calendar.DATE)+30, fechaIn.get(Calendar.HOUR_OF_DAY), 0);
            if (newSC.GetDateOut().after(ftmp)) //Out time exceeded
            {
                newSC.fechaOut = (Calendar) ftmp.clone();
        		b.putBoolean(MOD_DATEOUT, true);
            }
        }
        if (!fechaOut.equals (newSC.GetDateOut()))
        {
        	SetDateOut (newSC.GetDateOut());
        	b.putBoolean(NEWSC, true);
        }
       
        // A vehicle change sets only MOD_VEHICLE.
        if ( newSC.GetVehicle() != GetVehicle() )
        {
        	SetVehicle (newSC.GetVehicle());
    		b.putBoolean(MOD_VEHICLE, true);
        }
        
        return (b);
	}

	
	/**
	 * Returns true and persists only when the value differs.
	 */
	public boolean SetNewVehicle(int nwVehicle)
	{
		boolean bChange = false;
		
		if (nwVehicle != TipoVehiculo)
		{
			SetVehicle (nwVehicle);
        	bChange = true;
		}
 
        return (bChange);
	}

	
	/**
	 * Returns the internal Calendar itself, so a caller that modifies it changes this object
	 * without saving to preferences.
	 */
	public Calendar GetDateIn ()
	{
		return (fechaIn);
	}
	public Calendar GetDateOut ()
	{
		return (fechaOut);
	}
	public int GetVehicle ()
	{
		return (TipoVehiculo);
	}
	public int GetZona ()
	{
		return (Zona);
	}

	
	public void SavePrefs()
	{
		shPrefs prefs = new shPrefs (activity);
		
		prefs.setFechaIn (fechaIn);
		prefs.setFechaOut (fechaOut);
		prefs.setTipoVehiculo(TipoVehiculo);
		prefs.setZona(Zona);
	}
	
	
	public void SaveDatePrefs()
	{
		shPrefs prefs = new shPrefs (activity);
		
		prefs.setFechaIn (fechaIn);
		prefs.setFechaOut (fechaOut);
	}
	
	
	/**
	 * Stores the current values as the last searched set that IsDifferentFromLastDownload compares
	 * against.
	 */
	public void SaveLastPrefs()
	{
		shPrefs prefs = new shPrefs (activity);
		
		prefs.setLastSearchCond (fechaIn, fechaOut, TipoVehiculo, Zona);
	}
	
	
	public String getHttpFechaIn ()
	{
        // Minutes are dropped: 14:35 on any day formats as that day's year-month-day followed by
        // _14.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH");
        return ( sdf.format(fechaIn.getTime()) );
	}
	
	
	public String getHttpFechaOut ()
	{
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH");
        return ( sdf.format(fechaOut.getTime()) );
	}
	
	
	//Private members ----------------------------------------------------------------
	
	
	private void SetDateIn (Calendar fIn)
	{
		// Cloning keeps later changes to the argument from reaching the stored field.
		fechaIn = (Calendar) fIn.clone();

		shPrefs prefs = new shPrefs (activity);
		
		prefs.setFechaIn (fechaIn);
	}
	
	
	private void SetDateOut (Calendar fOut)
	{
		fechaOut = (Calendar) fOut.clone();

		shPrefs prefs = new shPrefs (activity);
		
		prefs.setFechaOut (fechaOut);
	}
	
	
	private void SetVehicle (int vehiculo)
	{
		TipoVehiculo = vehiculo;

		shPrefs prefs = new shPrefs (activity);
		
		prefs.setTipoVehiculo(TipoVehiculo);
	}
	
}
