package es.garbero.android.meparking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.sql.Timestamp;

/**
 * execute(showWait, download): downloads the parkings of the chosen list for the stored search
 * conditions into Base_table, then calls asyncReadBDResponse on the activity. With download false
 * it only calls back, so the screens show the stored rows.
 */
public class AsyncReadBD extends AsyncTask<Boolean, Void, Integer> {

	public interface OnAsyncReadBDComplete {
		void asyncReadBDResponse();
	}

	// One GPS for the whole app, started by the first download
	static MyGps mGps = null;

	Activity activity = null;
	ProgressDialog pbWait = null;

	public AsyncReadBD(Activity act) {
		activity = act;
		if (mGps == null)
			mGps = new MyGps(act.getApplicationContext());
	}

	@Override
	protected Integer doInBackground(Boolean... b) {
		if (!b[1])
			return 0;
		if (b[0])
			publishProgress();

		shPrefs prefs = new shPrefs(activity);
		SearchCond sc = new SearchCond(activity);
		sc.GetPrefs();
		InterfaceDBRemote iDB = new InterfaceDBRemote(activity.getContentResolver());
		if (iDB.getStatus() == -1 || iDB.getParkings(sc, prefs.getIdList(), mGps) == -1) {
			prefs.setConexionOk(false);
			return -1;
		}
		prefs.setConexionOk(true);
		sc.SaveLastPrefs();
		prefs.setLastTimestamp(new Timestamp(System.currentTimeMillis()));
		return 1;
	}

	@Override
	protected void onProgressUpdate(Void... v) {
		pbWait = ProgressDialog.show(activity, activity.getString(R.string.msg_recibiendo_datos), null, true, false);
	}

	@Override
	protected void onPostExecute(Integer res) {
		if (pbWait != null)
			pbWait.dismiss();
		if (res == -1)
			Toast.makeText(activity, R.string.no_acces_DB, Toast.LENGTH_SHORT).show();
		((OnAsyncReadBDComplete) activity).asyncReadBDResponse();
	}
}
