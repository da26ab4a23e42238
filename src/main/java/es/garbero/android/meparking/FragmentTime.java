/*
 * Shows the entry and exit date and hour of the current search and lets the user change either one
 * through a picker dialog. Both values come from a SearchCond that is loaded from preferences. On
 * accept, fecha_click builds a copy of that SearchCond holding the picked whole-hour date and
 * passes it to SetNewDateSearchCond; the returned flags drive the toasts, the redraw and the
 * download decision. INeedDownloadData steps the FirstModif counter so that the first changed
 * entry date opens the exit picker straight away, and onTimeSelected fires only once that pair is
 * settled. The listener must be set with setTimeListener before any dialog is accepted, and both
 * counters survive recreation through the saved-state bundle.
 */
package es.garbero.android.meparking;

import DateTimePicker.DateTimePicker_2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class FragmentTime extends Fragment implements DateTimePicker_2.DateWatcher{
	
	/**
	 * Values stored in UserDateMod.
	 */
	static final int DATE_NONE = 0;
	static final int DATE_INPUT = 1;
	static final int DATE_OUTPUT = 2;
	/**
	 * Created in onActivityCreated; onResume, onSaveInstanceState and every dialog read it, so it
	 * must exist before those run.
	 */
	SearchCond mSearchCond = null;
	
	int UserDateMod = DATE_NONE; //0 = NO Modif o Modif programaticamente; 1 = Modif In por user; 2 = Modif Out por user
    int FirstModif = 0; //0 = Inicio; 1 = Ya se ha cambiado  una vez; 2 = Se ha cambiado dos veces
    
    /**
     * Called when the picked dates mean the search results have to be fetched again.
     */
    public interface TimeListener {
    	public void onTimeSelected();
    }
    
    private TimeListener listener;
	
	/**
	 * Only inflates the layout; the views are looked up later through the activity, once they are
	 * attached.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    return inflater.inflate(R.layout.layout_frg_time2, container, false);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);
		
		// Preferences are loaded before anything is shown, so the dates drawn in onResume are the
		// stored ones.
		mSearchCond = new SearchCond(getActivity());
		mSearchCond.GetPrefs();
		
		showMapText();
		
		// Both containers share fecha_click, with true for the entry date and false for the exit
		// date.
		LinearLayout btnFechaIn = (LinearLayout)getActivity().findViewById(R.id.fechaInContainer);
		btnFechaIn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	fecha_click(true);
	            }
	        });
		
		LinearLayout btnFechaOut = (LinearLayout)getActivity().findViewById(R.id.fechaOutContainer);
		btnFechaOut.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	fecha_click(false);
	            }
	        });
	    // Restoring the counters keeps a pending entry-then-exit sequence going across recreation.
	    if(savedInstanceState != null){
	    	FirstModif = savedInstanceState.getInt("first_modif");
	    	UserDateMod = savedInstanceState.getInt("user_date_mod");
	    }
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Redraws both dates every time the fragment becomes visible again.
		showFechaIn(mSearchCond.GetDateIn());
		showFechaOut(mSearchCond.GetDateOut());
	}
	
	@Override
	public void onSaveInstanceState(Bundle b) {
		// Stores the dates in preferences before the two counters are written to the bundle.
		mSearchCond.SaveDatePrefs();
		b.putInt("first_modif", FirstModif);
		b.putInt("user_date_mod", UserDateMod);
		super.onSaveInstanceState(b);
	}
	
	/**
	 * Looks up the Centrado whose key is stored in preferences and shows its name in the map
	 * label.
	 */
	public void showMapText(){
		shPrefs prefs = new shPrefs(getActivity());
		Centrado cm = new Centrado();
		
		TextView tvMapa = (TextView)getActivity().findViewById(R.id.mapa);
		cm.get(getActivity().getContentResolver(), prefs.getCentrado());
		tvMapa.setText(cm.getName());
	}
	
	public void setTimeListener(TimeListener listener){
        this.listener = listener;
    }
	
	/**
	 * Opens the picker for one side, starting from that side's current date.
	 */
	private void fecha_click(final boolean bIn){
		final DateTimePicker_2 mDateTimePicker;
		final Dialog mDateTimeDialog = new Dialog(getActivity());
		final LinearLayout mDateTimeDialogView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		
		mDateTimePicker = (DateTimePicker_2)mDateTimeDialogView.findViewById(R.id.DateTimePicker);
		mDateTimePicker.initData(bIn ? mSearchCond.GetDateIn() : mSearchCond.GetDateOut());
		mDateTimePicker.setHead(bIn ? getString(R.string.fecha_entrada) : getString(R.string.fecha_salida));
		// onDateChanged is empty, so live changes in the picker are ignored and only the accept
		// button counts.
		mDateTimePicker.setDateChangedListener(this);
		
		Button SetDateTime = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
		SetDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mDateTimePicker.clearFocus();
				// Works on a copy, so mSearchCond changes only through SetNewDateSearchCond.
				SearchCond newSC = new SearchCond(mSearchCond);
				
				if(bIn){
					Calendar newfechaIn = Calendar.getInstance();
					// clear() zeroes the minutes, seconds and milliseconds, so picking hour 14
					// gives exactly 14:00:00.000.
					newfechaIn.clear();
					newfechaIn.set(mDateTimePicker.getYear(), mDateTimePicker.getMonthNumber(), mDateTimePicker.getDay(), mDateTimePicker.getHour(), 0);
					newSC.fechaIn = newfechaIn;
				} else{
					Calendar newfechaOut = Calendar.getInstance();
					newfechaOut.clear();
					newfechaOut.set(mDateTimePicker.getYear(), mDateTimePicker.getMonthNumber(), mDateTimePicker.getDay(), mDateTimePicker.getHour(), 0);
					newSC.fechaOut = newfechaOut;
				}

				// The returned bundle reports which dates were altered (MOD_DATEIN, MOD_DATEOUT)
				// and whether the search changed at all (NEWSC).
				Bundle b = mSearchCond.SetNewDateSearchCond(newSC);
				
				if(b.getBoolean(SearchCond.MOD_DATEIN)) Toast.makeText(getActivity(), R.string.w_cambio_fecha_entrada, Toast.LENGTH_LONG).show();
				
				if(b.getBoolean(SearchCond.MOD_DATEOUT)) Toast.makeText(getActivity(), R.string.w_cambio_fecha_salida, Toast.LENGTH_LONG).show();
				
				mDateTimeDialog.dismiss();
				// This call must come before the FirstModif == 1 test below, because a first
				// changed entry date moves FirstModif from 0 to 1 here.
				if(INeedDownloadData(bIn, true, b.getBoolean(SearchCond.NEWSC))){
					listener.onTimeSelected();
				}
				
				//Primera vez que se cambia la fecha de entrada por un usuario - obliga al usuario a cambiar la de salida.
				if(bIn && FirstModif == 1){
					// The exit picker is chained on; its accept or cancel moves FirstModif to 2
					// and triggers the download.
					fecha_click(false);
				}
				// UserDateMod records which side the user changed last. It is DATE_NONE when the accept
				// left the search unchanged.
				if(b.getBoolean(SearchCond.NEWSC)){
					UserDateMod = bIn ? DATE_INPUT : DATE_OUTPUT;
					// Both sides are redrawn, because SetNewDateSearchCond may have altered either
					// date.
					showFechaIn(mSearchCond.GetDateIn());
					showFechaOut(mSearchCond.GetDateOut());
				}else{
					UserDateMod = DATE_NONE;
				}
			}
		});
		
		Button CancelDialog = (Button)mDateTimeDialogView.findViewById(R.id.CancelDialog);
		CancelDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});
		// Cancel, back and a tap outside count as an unchanged answer. Closing the chained exit
		// picker this way still triggers the deferred download.
		mDateTimeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(INeedDownloadData(bIn, false, false)){
					listener.onTimeSelected();
				}
			}
		});

		// The title feature must be requested before setContentView; Android rejects the request
		// afterwards.
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		mDateTimeDialog.show();
	}

	@Override
	public void onDateChanged(Calendar c) {
	}
	
	/**
	 * Steps FirstModif and reports whether a download is due. Trace from 0: accepting a changed
	 * entry date moves it to 1 without a download, and the chained exit picker opens; accepting or
	 * cancelling that picker moves it to 2 and returns true. At 2, only a changed accept on either
	 * side returns true. An exit picker accepted at 0 moves straight to 2, with a download only if
	 * the date changed.
	 */
	private boolean INeedDownloadData(boolean bIn, boolean bAccept, boolean bModif)	{
		//FirstModif -> 0 = Inicio; 1 = Ya se ha cambiado  una vez; 2 = Se ha cambiado dos veces
		boolean needDownload = false;
		if(bIn){
			if(bAccept){
				if(!bModif){
					if(FirstModif == 0){
						FirstModif = 0;
					}else if(FirstModif == 1){
						FirstModif = 2;
					}
				}else{
					if(FirstModif == 0){
						FirstModif = 1;
					}else if(FirstModif == 1){
						FirstModif = 2;
						needDownload = true;
					}else{
						needDownload = true;
					}
				}
			}
		}else{
			// A cancelled exit picker at state 1 closes the chained sequence, so the entry change
			// accepted earlier is downloaded now.
			if(!bAccept){	
				if(FirstModif == 0){
					FirstModif = 0;
				}else if(FirstModif == 1){
					FirstModif = 2;
					needDownload = true;
				}
			}else{
				// An unchanged exit accept at 0 ends the first-change phase without a download; at
				// 1 it completes the chained pair and downloads.
				if(!bModif){
					if(FirstModif == 0){
						FirstModif = 2;
					}else if(FirstModif == 1){
						FirstModif = 2;
						needDownload = true;
					}
				}else{
					if(FirstModif == 0){
						FirstModif = 2;
						needDownload = true;
					}else if(FirstModif == 1){
						FirstModif = 2;
						needDownload = true;
					}else{
						needDownload = true;
					}
				}
			}
		}
		return needDownload;
	}
	
	/**
	 * Shows the day, the full month name in upper case for the default locale, the year and the
	 * hour; Calendar.MONTH (0–11) indexes getMonths(). Minutes are always shown as 00, so hour 9
	 * shows as "09:00".
	 */
	private void showFechaIn(Calendar fechaIn)	{
		TextView tv = (TextView)getActivity().findViewById(R.id.diaIn);
		int n = fechaIn.get(Calendar.DAY_OF_MONTH);
		tv.setText(Integer.toString(n));
		
		TextView tv1 = (TextView)getActivity().findViewById(R.id.mesIn);
		String sMesIn = new DateFormatSymbols(Locale.getDefault()).getMonths()[fechaIn.get(Calendar.MONTH)];
		tv1.setText(sMesIn.toUpperCase(Locale.getDefault()));
		
		TextView tv2 = (TextView)getActivity().findViewById(R.id.anyIn);
		tv2.setText(Integer.toString(fechaIn.get(Calendar.YEAR)));
		
		TextView tv3 = (TextView)getActivity().findViewById(R.id.horaIn);
		n = fechaIn.get(Calendar.HOUR_OF_DAY);
		tv3.setText(String.format("%02d:00", n));
	}
	
	/**
	 * Same layout as showFechaIn, written to the exit views.
	 */
	private void showFechaOut(Calendar fechaOut){
		int n;
		
		TextView tv = (TextView)getActivity().findViewById(R.id.diaOut);
		n = fechaOut.get(Calendar.DAY_OF_MONTH);
		tv.setText(Integer.toString(n));
		
		TextView tv1 = (TextView)getActivity().findViewById(R.id.mesOut);
		String sMes = new DateFormatSymbols(Locale.getDefault()).getMonths()[fechaOut.get(Calendar.MONTH)];
		tv1.setText(sMes.toUpperCase(Locale.getDefault()));
		
		TextView tv2 = (TextView)getActivity().findViewById(R.id.anyOut);
		tv2.setText(Integer.toString(fechaOut.get(Calendar.YEAR)));
		
		TextView tv3 = (TextView)getActivity().findViewById(R.id.horaOut);
		n = fechaOut.get(Calendar.HOUR_OF_DAY);
		tv3.setText(String.format("%02d:00", n));
	}
}
