/*
 * Checks the start screen with Robolectric. Each test launches StartActivity through inherited
 * helpers and waits until the zone list in frgListCent has the expected rows. It then checks
 * stored preferences, row text or menu items; on a large screen it also checks the parkings list
 * and map held by the same activity. rowText lays out the list before asking its adapter for a row
 * and reading the text1 label. The first test writes raw preference values under the preferences
 * name, so that write must come before launch.
 */
package es.garbero.android.meparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	static ListView zoneList(StartActivity a) {
		return a.frgListCent.getListView();
	}

	static String rowText(ListView lv, int pos) {
		// The list gets a 1000 by 2000 pixel layout before its adapter is asked for a row; passing
		// null as convertView makes the adapter build a new row view instead of reusing one.
		lv.measure(0, 0);
		lv.layout(0, 0, 1000, 2000);
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void startClearsOldPrefsAndListsTheZones() {
		// Before launch, version is 100 and idParking is 7; after launch the test expects version
		// 121 and idParking -1, so starting must overwrite both.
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

	@Test
	public void theStartMenuHasNoMapNorReconnect() {
		StartActivity a = launch();
		RoboMenu menu = new RoboMenu(a);
		// The menu is filled by calling onCreateOptionsMenu directly on a RoboMenu, so findItem
		// gives null for any item the activity did not add.
		a.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_settings));
		assertNotNull(menu.findItem(R.id.about_meParking));
		assertNull(menu.findItem(R.id.action_map));
		assertNull(menu.findItem(R.id.action_reconnect));
	}

	@Test
	public void withNoServerTheListShowsTheStoredZones() {
		// The zone row with _ID 9 is stored through the provider before the server is cut off, so
		// it is the only row the list can show.
		ContentValues cv = new ContentValues();
		cv.put(ParkingProvider.Maps._ID, 9);
		cv.put(ParkingProvider.Maps.NAME, "Zona guardada");
		cv.put(ParkingProvider.Maps.ID_ORDER, 1);
		app().getContentResolver().insert(ParkingProvider.CONTENT_URI_MAPS, cv);
		noServer();

		StartActivity a = launch();
		waitFor(() -> zoneList(a).getAdapter().getCount() == 1);
		// settle runs after the count first reaches 1, so the next assertion shows the count stays
		// at 1 instead of growing later.
		settle();
		assertEquals(1, zoneList(a).getAdapter().getCount());
		assertEquals("Zona guardada", rowText(zoneList(a), 0));
	}

	@Test
	public void pickingAZoneStoresItAndOpensItsParkings() {
		setStay(10, 2, 10);
		// Aeropuerto: T1 is listed; T2 Motos takes no cars
		MainActivity m = openZone(1, 1);

		shPrefs prefs = new shPrefs(m);
		// Row 1 of the zone list is Aeropuerto, as the first test shows; picking it stores 2 as
		// the centrado, list and zone ids, plus its coordinates and zoom 13.
		assertEquals(2, prefs.getCentrado());
		assertEquals(2, prefs.getIdList());
		assertEquals(2, prefs.getZona());
		assertEquals(41.297f, prefs.getLat(), 0.0001);
		assertEquals(2.078f, prefs.getLon(), 0.0001);
		assertEquals(13, prefs.getZoomLevel());
		assertEquals("Aeropuerto", text(m, R.id.mapa));
		assertEquals("10:00", text(m, R.id.horaIn));
		assertEquals(4, ParkingsTest.idAt(list(m), 0));
	}

	/**
	 * With the large qualifier, the parkings list and map live in StartActivity itself, so picking
	 * a zone must start no new activity.
	 */
	@Config(qualifiers = "large")
	@Test
	public void onALargeScreenAnotherZoneReloadsInPlace() {
		setStay(10, 2, 10);
		StartActivity a = launch();
		waitFor(() -> zoneList(a).getAdapter().getCount() == 3);
		tap(zoneList(a), 0);
		waitFor(() -> list(a).getAdapter().getCount() == 3);
		waitFor(() -> a.frgMap.getMap().markers.size() == 3);

		tap(zoneList(a), 1);
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		// getNextStartedActivity gives null when nothing was started, which shows the second zone
		// loaded in place.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("Aeropuerto", text(a, R.id.mapa));
		assertEquals(41.297, a.frgMap.getMap().camera.target.latitude, 0.0001);

		// The same zone again downloads nothing
		long last = new shPrefs(a).getLastTimestamp().getTime();
		tap(zoneList(a), 1);
		settle();
		// An unchanged last timestamp means no download ran; settle before the comparison gives a
		// download time to finish.
		assertEquals(last, new shPrefs(a).getLastTimestamp().getTime());
	}
}
