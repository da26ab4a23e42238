/*
 * Shows full details of the parking selected in preferences. On first creation, showParking fills
 * the local data from PBase and starts ReadBDInfo. ReadBDInfo fetches a PInfo3 record from the
 * remote database on a worker thread behind a progress dialog and posts the result back to the
 * main thread. On recreation, the record saved as JSON is parsed and shown without a new fetch.
 * ShowInfoOnline writes the record into the views and copies address, contact, schedule, height
 * limit and validation data into shPrefs, where FragmentCompra reads the height limit.
 */
package es.garbero.android.meparking;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class FragmentInfo extends Fragment
{
	/**
	 * Progress dialog shown during the remote read; onDestroy dismisses it if the fragment goes
	 * away first.
	 */
	ProgressDialog pbWait;
	/**
	 * Detailed record shared by the worker thread and the UI thread: it starts empty and is
	 * replaced from saved state or by the remote read. If the read yields null, nothing online is
	 * shown or saved.
	 */
	PInfo3 pki = new PInfo3();
	int id = -1;
	int tipoVehiculo = 0;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.layout_frg_info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle b)
	{
		super.onActivityCreated(b);
		// A non-null bundle means the fragment is being recreated, so showParking(false) shows the
		// restored record instead of contacting the database again.
		if( b != null)
		{
			String pinfo = b.getString("infoParking");
			if(pinfo != null)
				pki = new PInfo3().fromJSON(pinfo);
		}
		showParking( b==null );
	}
		
	@Override
    public void onSaveInstanceState(Bundle b)
	{
		// Skipped when the read gave null; a recreated fragment then keeps the PInfo3 made by the
		// field initializer.
		if( pki != null)
			b.putString("infoParking", pki.toJSon());
		super.onSaveInstanceState(b);
	}
    
    public void showParking(boolean bRead)
    {
    	shPrefs prefs = new shPrefs(getActivity());
    	
        id = prefs.getIdParking();
        tipoVehiculo = prefs.getTipoVehiculo();
        if(id == -1) return;
        PBase parking = new PBase();
        if(! parking.get(getActivity().getContentResolver(), id) )
        	return;
         
        // ReadBDInfo returns at once. Its result is shown later on the main thread, after this
        // method has filled the local views below.
        if( bRead )
        	ReadBDInfo();
        else if( pki != null )
        	ShowInfoOnline();

        TextView name = (TextView)getActivity().findViewById(R.id.info_name);
        name.setText( parking.getName() );
    
        TextView nota = (TextView) getActivity().findViewById(R.id.info_nota);
        MyContext mContext = new MyContext(getActivity());
    	nota.setText( mContext.getWarn(parking.getDisp(),parking.getMsg()) );
        
        TextView vehiculo = (TextView) getActivity().findViewById(R.id.info_vehiculo);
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
        
		Button bReserva = (Button)getActivity().findViewById(R.id.btn_reserva);
		int lvl = parking.getDisp();
		// Booking stays enabled only for LVL0_DISPONIBLE and LVL3_HORARIO_RESTRINGIDO; nothing
		// here enables the button again.
		if( lvl!=PBase.LVL0_DISPONIBLE && lvl!=PBase.LVL3_HORARIO_RESTRINGIDO)
			bReserva.setEnabled( false );
    }

    @Override
    public void onDestroy()
    {
    	if(pbWait != null) pbWait.dismiss();
    	super.onDestroy();
    }

    public void ReadBDInfo()
    {
		// Indeterminate, non-cancelable dialog titled with the receiving-data message; it stays up
		// until the final posted callback or onDestroy closes it.
		pbWait = ProgressDialog.show( this.getActivity(), getString(R.string.msg_recibiendo_datos_info),  
                null, true, false );   	
    	// Created on the main thread, so the runnables posted through it run where views may be
    	// touched.
    	final Handler h = new Handler();
    	// Taken here: the screen may be gone by the time the thread runs.
    	final ContentResolver cr = getActivity().getContentResolver();
	    Thread t = new Thread()
		{
		 	@Override
		 	public void run()
		 	{
			 	//conexion con la BD remota
			 	InterfaceDBRemote iDB= new InterfaceDBRemote(cr);
				// A status of -1 marks a failed connection: a toast is queued and pki keeps its
				// current value.
				if( iDB.getStatus() == -1 )
				{
					h.post( new Runnable()
		    		{		    			
		    			@Override
		    			public void run()
		    			{
			    			if(isAdded()) Toast.makeText(getActivity(), R.string.no_acces_DB, Toast.LENGTH_SHORT).show();
		    			}
		    		});		    		
				}
			 	else
			 		pki = iDB.getParkingInfo(id, tipoVehiculo);
		 	
				// Posted on both paths, so the dialog closes whenever the thread finishes while
				// the fragment is still added.
				h.post( new Runnable()
	    		{
	    			@Override
	    			public void run()
	    			{
	    				// The screen is gone, and onDestroy has closed the dialog.
	    				if(!isAdded()) return;
	    				pbWait.dismiss();
	    				if(pki != null) ShowInfoOnline();
	    			}
	    		});
			}
		};
		t.start();		    		
    }
    
    private void ShowInfoOnline()
    {
    	// An id of -1 means the record names no parking; nothing is shown or stored.
    	if(pki.getId() == -1) return;
    	shPrefs prefs = new shPrefs(getActivity());
    	String sAltMx = ": " + Float.toString( pki.getAlturaMax() )+ "m";
    	mySetText(R.id.info_altura_max, sAltMx);
        prefs.setAlturaMax( pki.getAlturaMax() );

        TextView nota = (TextView) getActivity().findViewById(R.id.info_nota);
        // Saves the note text currently on screen, which showParking fills from the availability
        // warning.
        prefs.setPkNotes( nota.getText().toString() );        
        
        prefs.setDescValidacion(pki.getDescValidacion());
        prefs.setMatriculaObligatoria(pki.getMatriculaObligatoria());
    	
        mySetText(R.id.info_dir, pki.getDir());     
        mySetText(R.id.info_telf, pki.getTelef());        
        mySetText(R.id.info_mail, pki.getEmail());
        
        prefs.setPkDir(pki.getDir());
        prefs.setPkTelf(pki.getTelef());
        prefs.setPkEmail(pki.getEmail());
        
        String strHorLab;
        // For a 24h parking the weekday line shows "24h". Otherwise opening A and closing B give
        // "A - B".
        if( pki.getObert24h() )
        	strHorLab = "24h";
        else
        	strHorLab = pki.getHoraAper() + " - " + pki.getHoraCier();		
        mySetText(R.id.info_horario_laboral, strHorLab );
 
        String strHorFes;
        // Day 6 decides whether the holiday line appears at all: if it is closed, the line is
        // empty even for a 24h parking.
        if( ! pki.getOpenDay(6) )
        	strHorFes = "";
        else if( pki.getObert24h() )
        	strHorFes = "24h";
        else
        	strHorFes = pki.getHoraAperFest() + " - " + pki.getHoraCierFest();
        mySetText(R.id.info_horario_festivos, strHorFes );
        
        String strD="";
		// Each open day from 0 to 6 adds its info_openDay<i> resource followed by a space; days
		// without a resource add nothing.
		for( int i=0; i<7; i++)
		{
			if( pki.getOpenDay(i) )
			{
				int idr = getResources().getIdentifier("info_openDay" + i, "string", getActivity().getPackageName() );
				strD += (idr==0) ? "" : getString(idr) + " ";
			}
		}
		mySetText(R.id.info_horario_abierto, strD );

        // The stored summary is "<weekday label> <hours>  <holiday label> <hours>", with two
        // spaces between the parts.
        prefs.setPkHorario( getResources().getString(R.string.info_horario_laboral) + " " + strHorLab + "  " + 
				   getResources().getString(R.string.info_horario_festivos) + " "  + strHorFes );
        prefs.setPkAbierto( strD );
		

        
        mySetText(R.id.info_precio_dia, Float.toString( pki.getpDia() ) );      
        mySetText(R.id.info_precio_min1F, Float.toString( pki.getpMin1F() ) );         
        mySetText(R.id.info_precio_min2F, Float.toString( pki.getpMin2F() ) );        
        mySetText(R.id.info_precio_min3F, Float.toString( pki.getpMin3F() ) );       

        // Counts are turned into text by concatenation; mySetText skips views missing from the
        // layout.
        mySetText(R.id.info_plazas_totales, "" + pki.getPlazasTot() );          
        mySetText(R.id.info_plazas_abonados, "" + pki.getPlazasAbo() );
        mySetText(R.id.info_plazas_minusvalidos, "" + pki.getPlazasDisc() );        
        mySetText(R.id.info_plazas_lowcost, "" + pki.getPlazasLow() );

        
        String strServ="";
        // The NSERV service flags are joined with ", ". The separator is added only before a found
        // name, so missing resources leave no empty entries.
        for( int i=0; i<PInfo3.NSERV; i++)
        {
           if( pki.getServ(i) )
           {
        	   int id = getResources().getIdentifier("info_serv" + i, "string", getActivity().getPackageName() );
        	   String str1 = (id==0) ? "" : getString(id);
        	   if(id!=0 && strServ.length()>0) strServ += ", ";
        	   strServ += str1;
           }
        }        
        mySetText(R.id.info_servicios, strServ);

        
        
        String strCerca="";
        for( int i=0; i<PInfo3.NCERCA; i++)
        {
           if( pki.getCerca(i) )
           {
        	   int id = getResources().getIdentifier("info_cerca" + i, "string", getActivity().getPackageName() );
        	   String str1 = (id==0) ? "" : getString(id);
        	   if(id!=0 && strCerca.length()>0) strCerca += ", ";
        	   strCerca += str1;
           }
        }        
        // Metro and hospital names follow the flagged nearby items with the same ", " separator,
        // each prefixed by its label resource. They are added only when not empty.
        if( pki.getMetro().length() > 0 )
        {
        	if(strCerca.length()>0) strCerca += ", ";
        	strCerca += getResources().getString(R.string.info_metro) + pki.getMetro();
        }
        if( pki.getHospital().length() > 0 )
        {
        	if(strCerca.length()>0) strCerca += ", ";
        	strCerca += getResources().getString(R.string.info_hospital) + pki.getHospital();
        }
        mySetText(R.id.info_cercanias, strCerca);

    }
    
    /**
     * Ignores null text and ids not found in the activity, so layouts lacking an optional view do
     * not throw.
     */
    private void mySetText(int rid, String str)
    {
    	if(str==null) return;
    	TextView tv = (TextView) getActivity().findViewById(rid);
    	if(tv==null) return;
    	tv.setText(str);
    }
    

	/**
	 * Same format as FragmentCompra's StrFecha; the annotation silences the lint about
	 * String.format using the default locale.
	 */
	@SuppressLint("DefaultLocale")
	private String StrFecha(Calendar fecha)
	{
		int d = fecha.get(Calendar.DAY_OF_MONTH);
		String sMes = new DateFormatSymbols(Locale.getDefault()).getMonths()[fecha.get(Calendar.MONTH)];
		int y = fecha.get( Calendar.YEAR);
		int h = fecha.get(Calendar.HOUR_OF_DAY);
		return String.format("%d %s %d %02d:00", d,sMes,y,h );
	}
    
    
	
}
