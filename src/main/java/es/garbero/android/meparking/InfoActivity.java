/*
 * Screen with the details of one parking, whose reserve button re-checks the parking before going
 * on to reservation. ReadBDLastInfo shows a progress dialog that cannot be cancelled, then on a
 * background thread asks the remote database for the latest state of the parking whose id is
 * stored in preferences, under the saved search conditions. The result is put in pkDown and
 * handled on the main thread through a Handler. There the parking is refused if it is closed, full
 * or invisible, or if its availability or price differ from the locally stored row; otherwise
 * ReservaActivity starts.
 */
package es.garbero.android.meparking;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

public class InfoActivity extends ActionBarActivity {
	
	/**
	 * Set by each ReadBDLastInfo call and dismissed when the background result arrives or in
	 * onDestroy.
	 */
	ProgressDialog pbWait;
	
	FragmentInfo frgInfo = null;
	/**
	 * Written by the background thread and read in the posted Runnable; null means the remote
	 * database could not be reached.
	 */
	PBase pkDown = new PBase();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_info_pkg);	
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		frgInfo = (FragmentInfo) this.getSupportFragmentManager().findFragmentById(R.id.FrgInfo);
	}

	@Override
	protected void onDestroy() {
		if(pbWait != null) pbWait.dismiss();
		super.onDestroy();
	}

	public void buttonReserva(View view)	{
		ReadBDLastInfo();
	}
	
	public void ReadBDLastInfo() {
		//Muestro el cuadro de diálogo
		pbWait = ProgressDialog.show(InfoActivity.this, getString(R.string.msg_comprobacion_datos), null, true, false);
		
		// Created on the calling main thread, so the Runnables posted to it run on the main
		// thread.
		final Handler h = new Handler();
		Thread t = new Thread() {
			public void run() {
				ContentResolver cr = getContentResolver();
				InterfaceDBRemote iDB = new InterfaceDBRemote(cr);
				
				// No answer from an earlier check is kept: the access error follows the toast.
				if(iDB.getStatus() == -1){
					pkDown = null;
					h.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.no_acces_DB, Toast.LENGTH_SHORT).show();
					}
					});
				}
				else{
					shPrefs prefs = new shPrefs(InfoActivity.this);
					int id = prefs.getIdParking();
					SearchCond sc = new SearchCond(InfoActivity.this);
					sc.GetPrefs();
					// Asks for the parking's latest availability under the saved search
					// conditions.
					pkDown = iDB.getParkingLastDisp(id, sc);
				}

				h.post(new Runnable() {
				@Override
				public void run() {
					// The screen is gone, and onDestroy has closed the dialog.
					if(getSupportFragmentManager().isDestroyed()) return;
					pbWait.dismiss();
					
					//Hay que comprobar si el parking sigue estando disponible
					if(pkDown == null){
						 ShowMsg(R.string.no_acces_DB, R.string.no_acces_DB_help);
					}else if(pkDown.getDisp() == PBase.LVL1_CERRADO || pkDown.getDisp() == PBase.LVL4_FULL  || pkDown.getDisp() == PBase.LVL5_INVISIBLE){
						ShowMsg(R.string.parking_nodisponible, R.string.parking_nodisponible_help);
					}else{
						
						// If the local provider has no such row, pk keeps its defaults (disp
						// LVL1_CERRADO, precio 0). Because a closed remote state is already
						// rejected above, the availability check then fails and the "modified"
						// message is shown.
						PBase pk = new PBase();
						pk.get(getContentResolver(), pkDown.getId());
						// Prices are compared as floats with exact equality.
						if(pk.getDisp() == pkDown.getDisp() && pk.getPrecio() == pkDown.getPrecio()){
							Intent i = new Intent(InfoActivity.this, ReservaActivity.class);
							startActivity(i);
						}else{
							ShowMsg(R.string.parking_mofificado, R.string.parking_mofificado_help);
						}
					}
					
				}
				});
			}
		};
		t.start();
	}
	
	/**
	 * Shows a title and message pair in a dialog fragment tagged "dialog_msg".
	 */
	private void ShowMsg(int idTitle, int idMsg) {
		// Create the fragment and show it as a dialog.
	    DialogFragment newFragment = ShowMsgDlg.newInstance(idTitle, idMsg);
	    newFragment.show(getSupportFragmentManager(), "dialog_msg");
	}
}
