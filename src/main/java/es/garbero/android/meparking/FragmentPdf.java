/*
 * Fills two text views with the stored PDF name and validation description from shPrefs once the
 * activity exists; a null value leaves that view's layout text unchanged.
 */
package es.garbero.android.meparking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentPdf extends Fragment {

	public FragmentPdf() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		return inflater.inflate(R.layout.layout_frg_pdf, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Read prefs
	    shPrefs prefs = new shPrefs(getActivity());

	    // Textos a mostrar
		TextView filePdf;
		TextView InfoBono;
		
		// The views are looked up through the activity, so this only works after onCreateView has
		// attached the layout.
		filePdf = (TextView)getActivity().findViewById(R.id.info_file_pdf);
		InfoBono  = (TextView)getActivity().findViewById(R.id.info_bono);

		// leer bono
		String sPdf = prefs.getPdfName();
		if (sPdf != null)
			filePdf.setText(sPdf);
		String info = prefs.getDescValidacion(); 
		if (info != null)
			InfoBono.setText(info);
	}
}
