package es.garbero.android.meparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	static ListView zoneList(StartActivity a) {
		return a.frgListCent.getListView();
	}

	static String rowText(ListView lv, int pos) {
		lv.measure(0, 0);
		lv.layout(0, 0, 1000, 2000);
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void startClearsOldPrefsAndListsTheZones() {
		app().getSharedPreferences("mePkgBCNPref", Context.MODE_PRIVATE).edit()
			.putInt("version_ondevice", 100).putInt("idParking", 7).commit();

		StartActivity a = launch();
		waitFor(() -> zoneList(a).getAdapter().getCount() == 3);

		shPrefs prefs = new shPrefs(a);
		assertEquals(121, prefs.getVersion());
		assertEquals(-1, prefs.getIdParking());
		assertEquals("Barcelona Centro", rowText(zoneList(a), 0));
		assertEquals("Aeropuerto", rowText(zoneList(a), 1));
	}
}
