/*
 * Shows the about box as a dialog fragment: a centred, padded TextView inside an AlertDialog that
 * carries the app icon and a title resource.
 */
package es.garbero.android.meparking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.TextView;

public class ShowAboutDlg extends DialogFragment {

	
	public static ShowAboutDlg newInstance() {
	    return new ShowAboutDlg();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		TextView msg = new TextView(getActivity());
		String str;
		// The text is two string resources joined by the fixed number 121.
		str = getString(R.string.about_meParking_str2) + 121 + getString(R.string.about_meParking_str3);
		msg.setText(str);
		msg.setPadding(10, 10, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(18);
		
		return (new AlertDialog.Builder(getActivity())
        	.setIcon(R.drawable.ic_meparking)
			.setView(msg)
        	.setTitle(R.string.about_meParking_str1)
        	.create()
        );
	}
	
	
}
