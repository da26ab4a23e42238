package es.garbero.android.meparking;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Downloads the zones (centrados) from the server into Maps_table, then calls
 * asyncReadBDCentResponse on the activity, with or without a server.
 */
public class AsyncReadBDCent extends AsyncTask<Void, Void, Integer> {

	public interface OnAsyncReadBDCentComplete {
		void asyncReadBDCentResponse();
	}

	Activity activity = null;

	public AsyncReadBDCent(Activity act) {
		activity = act;
	}

	@Override
	protected Integer doInBackground(Void... v) {
		InterfaceDBRemote iDB = new InterfaceDBRemote(activity.getContentResolver());
		if (iDB.getStatus() == -1)
			return -1;
		// The order saved by StartActivity.onSaveInstanceState is kept
		return iDB.getCentrados(new shPrefs(activity));
	}

	@Override
	protected void onPostExecute(Integer res) {
		((OnAsyncReadBDCentComplete) activity).asyncReadBDCentResponse();
	}
}
