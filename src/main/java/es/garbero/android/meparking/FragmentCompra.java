/*
 * Shows a purchase summary for the parking chosen in preferences. When the host activity is
 * created, the legal-info links are made clickable and showParking runs. showParking reads the
 * parking id, vehicle type, height limit and entry time from shPrefs and the parking record
 * through PBase, then fills the activity's views. getPrecio and getPkName read back the text of
 * those views, so they return loaded values only after showParking has filled them.
 */
package es.garbero.android.meparking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class FragmentCompra extends Fragment
{

	boolean regUser= false;
	/**
	 * Parking id taken from preferences; -1 means none is selected.
	 */
	int id=-1;
	int tipoVehiculo = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.layout_frg_compra, container, false);
	}

	@Override
	public void onActivityCreated(Bundle info)
	{
		super.onActivityCreated(info);
		TextView tv = (TextView)getActivity().findViewById(R.id.info_legal);
		// LinkMovementMethod makes links inside the legal text respond to taps; without it they
		// only render.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
	 	showParking();
	}

	@Override
    public void onSaveInstanceState(Bundle b)
    {
		super.onSaveInstanceState(b);
    }
    
    
    public void showParking()
    {
    	shPrefs prefs = new shPrefs(getActivity());
    	
        id = prefs.getIdParking();
        tipoVehiculo = prefs.getTipoVehiculo();
        // Stops when no parking is selected or PBase.get finds no record, so the layout keeps its
        // default texts.
        if(id == -1) return;
        PBase parking = new PBase();
        if(! parking.get(getActivity().getContentResolver(), id) )
        	return;
        
        TextView name = (TextView)getActivity().findViewById(R.id.info_name);
        name.setText( parking.getName() );
 
        TextView nota = (TextView) getActivity().findViewById(R.id.info_nota);
        MyContext mContext = new MyContext(getActivity());
        // The note starts with the stored height limit, e.g. 2.1 gives ": 2.1m", and then
        // MyContext.getWarn appends a warning built from the availability level and message.
        String sNota = getResources().getString(R.string.info_altura_max) + ": " + Float.toString(prefs.getAlturaMax()) + "m";
    	sNota+= mContext.getWarn(parking.getDisp(),parking.getMsg());
        nota.setText( sNota );
        
        TextView vehiculo = (TextView) getActivity().findViewById(R.id.info_vehiculo);
        // getIdentifier returns 0 when no tipo_vehiculo_<type> string exists, e.g.
        // tipo_vehiculo_2, and a single space is shown instead.
        int id = getResources().getIdentifier("tipo_vehiculo_" + tipoVehiculo, "string", getActivity().getPackageName() );
        String str = (id==0) ? " " : getString(id);
        vehiculo.setText( str );
                
        TextView precio = (TextView) getActivity().findViewById(R.id.info_precio);
        precio.setText( Float.toString( parking.getPrecio() ) );
        
        TextView fechaIn = (TextView) getActivity().findViewById(R.id.info_entrada);
        Calendar fIn = prefs.getFechaIn();
        fechaIn.setText( StrFecha(fIn) );
       
        TextView fechaOut = (TextView) getActivity().findViewById(R.id.info_salida);
        fechaOut.setText( StrFecha(prefs.getFechaOut(fIn)) );
    }

	/**
	 * Day, full month name in the default locale, year, and hour with minutes fixed at 00, so 9:40
	 * prints as "09:00".
	 */
	private String StrFecha(Calendar fecha)
	{
		int d = fecha.get(Calendar.DAY_OF_MONTH);
		String sMes = new DateFormatSymbols(Locale.getDefault()).getMonths()[fecha.get(Calendar.MONTH)];
		int y = fecha.get( Calendar.YEAR);
		int h = fecha.get(Calendar.HOUR_OF_DAY);
		return String.format("%d %s %d %02d:00", d,sMes,y,h );
	}
	
	public String getPrecio()
    { 
    	TextView precio = (TextView) getActivity().findViewById(R.id.info_precio); 
    	return( precio.getText().toString() );
    }

	public String getPkName()
    { 
    	TextView name = (TextView) getActivity().findViewById(R.id.info_name); 
    	return( name.getText().toString() );
    }
    
	
}
