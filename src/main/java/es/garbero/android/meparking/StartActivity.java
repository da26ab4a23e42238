package es.garbero.android.meparking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

public class StartActivity extends ActionBarActivity implements FragListCentrados.MapaListener, FragmentList.ParkingListener, FragmentTime.TimeListener, SharedPreferences.OnSharedPreferenceChangeListener, AsyncReadBD.OnAsyncReadBDComplete, AsyncReadBDCent.OnAsyncReadBDCentComplete {

	FragListCentrados frgListCent = null;
	FragmentMapa frgMap = null;
	FragmentList frgList = null;
	FragmentTime frgTime = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_start2);
		
	    //****** Action Bar back button disabled
	    final ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(false);

	    
	    //---- Set en las preferencias la version/fecha software actual
        //Si es una versión antigua borramos todo (shared preferences)
        shPrefs prefs = new shPrefs (this);
        // Stored data below version 118 is wiped. The clear must run before setVersion, or it
        // would erase the new version number too.
        if (prefs.getVersion() < 118)
        	prefs.clear();
	    prefs.setVersion(121);
	    
	    //Listen preferences changes
	    SharedPreferences prefMng = PreferenceManager.getDefaultSharedPreferences(this);
	    prefMng.registerOnSharedPreferenceChangeListener(this);
		
        
	    //-- Inicializamos nuestros fragments 
	    
		//Fragment List CentrosPM 
		frgListCent = (FragListCentrados)getSupportFragmentManager().findFragmentById(R.id.FrgListCentrados);
		// Centrados are read only on layouts that hold this list. asyncReadBDCentResponse then
		// refreshes it.
		if (frgListCent!=null)
			new AsyncReadBDCent(this).execute();
		
		//Fragment Mapa
		frgMap = (FragmentMapa)getSupportFragmentManager().findFragmentById(R.id.FrgMap);
		if (IsFrgMap())
		{
			frgMap.showPois();
			frgMap.setMapCenter();
		}

		//Fragment List Parkings libres de PM 
		frgList = (FragmentList)getSupportFragmentManager().findFragmentById(R.id.FrgList);
		if (frgList!=null)
			frgList.setParkingListener(this);	//Implements OnParkingListener

	
		//Fragment Time
		frgTime = (FragmentTime)getSupportFragmentManager().findFragmentById(R.id.FrgTime);
		// Search conditions and the download are set up only on layouts with the time fragment.
		// GetPrefs must run before setDefaultCond, which clamps the loaded values and stores the
		// corrections. The second AsyncReadBD argument tells whether the conditions differ from
		// the last download.
		if (frgTime!=null)
		{
			frgTime.setTimeListener(this);	//Implements OnTimeListener
		    
		    //Instanciamos el objeto SearchCond
		    SearchCond mSearchCond = new SearchCond(this);

	        //Cargamos condiciones de búsqueda guardadas en preferencias
		    mSearchCond.GetPrefs();
			
			//Ponemos valores por defecto, si es necesario, para las condiciones de búsqueda
	        mSearchCond.setDefaultCond();
	        
	        //Lectura de preferencias y set en caso de primer arranque de la app
	        PreferenceManager.setDefaultValues(this, R.xml.config, false);

	        
		    //Comprobación si las condiciones de búsqueda han cambiado desde la última descarga
	        if (mSearchCond.IsDifferentFromLastDownload())
	        {
	        	//Las condiciones han cambiado desde la última descarga
	        	new AsyncReadBD(this).execute(true, true);
	        }
	        else
	        {
	        	//Las condiciones no han cambiado desde la última descarga
	        	new AsyncReadBD(this).execute(true, false);
	        }
		}//if (frgTime!=null)

	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	
	@Override
	public void onSaveInstanceState (Bundle b)
	{
		//Guardamos en preferencias el orden de los centrados
		shPrefs prefs = new shPrefs (this);
		Centrado pm;
		// Stores the id for each order position from 1 to 4. Positions with no matching Centrado
		// are skipped.
		for (int i=1; i<=4; i++)
		{
			pm = new Centrado();
			if (pm.getByOrder(getContentResolver(), i))
				prefs.setIdCentOrder(pm.getId(), i);
		}
		
		super.onSaveInstanceState (b);
	}
	
	
	/**
	 * Repeats the load-and-clamp of onCreate, but downloads only when the conditions changed.
	 * setDefaultCond measures against the current hour, so the stored arrival may move forward.
	 */
	@Override
	public void onRestoreInstanceState(Bundle b) {
		super.onRestoreInstanceState(b);

		//Instanciamos el objeto SearchCond
	    SearchCond mSearchCond = new SearchCond(this);
		//Cargamos condiciones de búsqueda guardadas en preferencias
	    mSearchCond.GetPrefs();
		//Ponemos valores por defecto, si es necesario, para las condiciones de búsqueda
        mSearchCond.setDefaultCond();
        
	    //Comprobación si las condiciones de búsqueda han cambiado desde la última descarga
        if (mSearchCond.IsDifferentFromLastDownload())
        {
        	//Las condiciones han cambiado desde la última descarga
        	new AsyncReadBD(this).execute(false, true);
        }
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu2, menu);
		
		//Quitamos "mapa" (solo disponible desde FrgList)
		menu.removeItem(R.id.action_map);
		// Reconnect is offered only when the parking list is shown.
		if (!IsFrgList())
			menu.removeItem(R.id.action_reconnect);
		
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean IsOk = true;
		
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_settings:
			{
				Intent i = new Intent(this, PrefsActivity.class);
			    startActivity(i);
				break;
			}
			case R.id.action_reconnect:
			{
				new AsyncReadBD(this).execute(true, true);
				break;
			}
			case R.id.about_meParking:
			{
		        DialogFragment newFragment = ShowAboutDlg.newInstance();
		        newFragment.show(getSupportFragmentManager(), "dialog_about");
				break;
			}
    		default:
    		{
    			IsOk = super.onOptionsItemSelected(item);
    			break;
    		}
		}
		return IsOk;
	}

	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
        // The setting is stored as a string, hence the parse. A non-numeric value throws
        // NumberFormatException. The value is copied into shPrefs, where SearchCond reads it.
        if (key.equals("tipo_vehiculo")) {
		    String str = sharedPreferences.getString("tipo_vehiculo", "0");
		    int vh = Integer.parseInt(str);
		    
		    shPrefs prefs = new shPrefs (this);
		    prefs.setTipoVehiculo(vh);

		    if (IsFrgList())
		    	new AsyncReadBD(this).execute(false, true);
	    }
	}


	@Override
	public void onMapSelected(boolean isDiferent) {
		// Without the list in this layout, the main activity opens. Otherwise data is reloaded
		// only when the selection differs.
		if (!IsFrgList())
		{
			Intent i = new Intent(this, MainActivity.class);
		    startActivity(i);
		}
		else if (isDiferent)
			new AsyncReadBD(this).execute(true, true);
	}

	
	@Override
	public void onParkingSelected(int id) 
	{
		// Layouts with the map show the parking in place. Otherwise a separate MapActivity opens.
		if (IsFrgMap())
			frgMap.showParking();
		else
		{
			Intent i = new Intent(this, MapActivity.class);
		    startActivity(i);
		}
	}

	
	@Override
	public void onTimeSelected() 
	{
		new AsyncReadBD(this).execute(false, true);
	}

	
	@Override
	public void asyncReadBDResponse() 
	{
		// Results are shown only when the list is in the layout. Old markers are cleared before
		// reloading, so stale points do not remain.
		if (IsFrgList()) 
		{
			frgList.restartMyLoader();
		    if (IsFrgTime())
		    	frgTime.showMapText();

			//Actualización de mapa
			if (IsFrgMap())
			{
				frgMap.clearPois();

				frgMap.restartMyLoader();
				frgMap.showPois();
				frgMap.setMapCenter();
			}
		}//if
	}

	
	@Override
	public void asyncReadBDCentResponse() 
	{
		//Actualizamos los datos de la lista de PM
		if (frgListCent!=null)
		{
			frgListCent.restartMyLoader();
			// The listener is attached only after the list data has loaded.
			frgListCent.setMapaListener(this);
		}
	}
	
	
	/**
	 * isInLayout is true only for fragments declared in the layout XML.
	 */
	private boolean IsFrgMap ()
	{
		if (frgMap!=null && frgMap.isInLayout())
			return (true);
		else
			return (false);
	}

	
	private boolean IsFrgList ()
	{
		if (frgList!=null && frgList.isInLayout())
			return (true);
		else
			return (false);
	}

	
	private boolean IsFrgTime ()
	{
		if (frgTime!=null && frgTime.isInLayout())
			return (true);
		else
			return (false);
	}
	
	
}//class StartActivity
