/*
 * Dialog fragment showing a title and message given as string resource ids, with one OK button
 * that only closes it.
 */
package es.garbero.android.meparking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ShowMsgDlg extends DialogFragment {

	public static ShowMsgDlg newInstance(int idTitle, int idMsg) {
		ShowMsgDlg frag = new ShowMsgDlg();
		Bundle args = new Bundle();
		// The ids go into the arguments rather than fields, so the framework can rebuild the
		// dialog after recreation.
		args.putInt("title", idTitle);
		args.putInt("msg", idMsg);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return (new AlertDialog.Builder(getActivity())
			.setTitle(getArguments().getInt("title"))
			.setMessage(getArguments().getInt("msg"))
			.setPositiveButton(android.R.string.ok, null)
			.create()
		);
	}
}
