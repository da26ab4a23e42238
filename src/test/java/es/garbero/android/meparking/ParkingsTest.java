/*
 * Tests how MainActivity downloads a zone's parkings into ParkingProvider and lists them, and the
 * menu actions around the list. idAt reads the id from column 0 of the list's cursor rows. The
 * list is sorted by total price, or by distance from the latest location fix, which fix feeds
 * through the shadow LocationManager. Other tests cover the preferences saved by a download, a
 * failed download, settings that start a new download, reconnect and the about dialog.
 */
package es.garbero.android.meparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ParkingsTest extends AppTest {

	static int idAt(ListView lv, int pos) {
		// getItem gives the adapter's Cursor moved to pos.
		return ((Cursor) lv.getAdapter().getItem(pos)).getInt(0);
	}

	@Test
	public void downloadWritesTheServersParkingsSortedByPrice() {
		Calendar[] stay = setStay(10, 2, 10);
		MainActivity m = openZone(0, 3);

		// Sagrada Familia 2 x 15.75, Born 2 x 18, Plaza Catalunya 2 x 24.5
		assertEquals(3, idAt(list(m), 0));
		assertEquals(2, idAt(list(m), 1));
		assertEquals(1, idAt(list(m), 2));
		PBase pk = new PBase();
		assertTrue(pk.get(m.getContentResolver(), 1));
		assertEquals("Plaza Catalunya", pk.getName());
		assertEquals(49f, pk.getPrecio(), 0.001);
		assertEquals(41.387f, pk.getLat(), 0.0001);
		assertEquals(PBase.LVL0_DISPONIBLE, pk.getDisp());
		assertEquals(1, pk.getIdList());

		// The same row through its own URI
		Uri row = ContentUris.withAppendedId(ParkingProvider.CONTENT_URI_BASE, 1);
		assertEquals("vnd.android.cursor.item/vnd.parking.base", m.getContentResolver().getType(row));
		// The single-row URI gives the item MIME type, still applies the DISP selection, and
		// deleting it removes the row so pk.get fails.
		Cursor c = m.getContentResolver().query(row, null, ParkingProvider.Base.DISP + "=?", new String[] {"0"}, null);
		assertEquals(1, c.getCount());
		c.close();
		assertEquals(1, m.getContentResolver().delete(row, null, null));
		assertFalse(pk.get(m.getContentResolver(), 1));

		shPrefs prefs = new shPrefs(m);
		// The download records success, the exact stay it was made for and a timestamp.
		assertTrue(prefs.getConexionOk());
		assertEquals(stay[0].getTimeInMillis(), prefs.getLastFechaIn().getTimeInMillis());
		assertEquals(stay[1].getTimeInMillis(), prefs.getLastFechaOut().getTimeInMillis());
		assertTrue(prefs.getLastTimestamp().getTime() > 0);
	}

	@Test
	public void withNoServerTheListIsEmptyAndAToastShows() {
		setStay(10, 2, 10);
		StartActivity a = launch();
		// The zones are loaded before the server stops, so only the parking download fails.
		waitFor(() -> a.frgListCent.getListView().getAdapter().getCount() == 3);
		noServer();
		MainActivity m = pickZone(a, 0);
		String noAccess = m.getString(R.string.no_acces_DB);
		waitFor(() -> noAccess.equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(new shPrefs(m).getConexionOk());
		assertEquals(0, list(m).getAdapter().getCount());
	}

	@Test
	public void nearSortsByTheDistanceOfEachFix() {
		setStay(10, 2, 10);
		MainActivity m = openZone(0, 3);
		m.findViewById(R.id.btnNear).performClick();
		// Near and price are exclusive: selecting one deselects the other.
		assertTrue(m.findViewById(R.id.btnNear).isSelected());
		assertFalse(m.findViewById(R.id.btnPrice).isSelected());

		// A fix at Sagrada Familia, then one at Born
		fix(41.4036, 2.1744);
		waitFor(() -> idAt(list(m), 0) == 3);
		assertEquals(1, idAt(list(m), 1));
		fix(41.385, 2.183);
		waitFor(() -> idAt(list(m), 0) == 2);
		// Plaza Catalunya stays second with either fix.
		assertEquals(1, idAt(list(m), 1));
		PBase plaza = new PBase();
		plaza.get(m.getContentResolver(), 1);
		// The stored distance is CalcDist from the latest fix to the parking, within 0.01.
		assertEquals(plaza.CalcDist(41.385f, 2.183f, plaza.getLat(), plaza.getLon()), plaza.getDist(), 0.01);

		m.findViewById(R.id.btnPrice).performClick();
		// Going back to price restores the price order.
		waitFor(() -> idAt(list(m), 0) == 3 && idAt(list(m), 1) == 2);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsStoreTheVehicleTypeAndDownloadAgain() {
		setStay(10, 2, 10);
		MainActivity m = openZone(1, 1);
		m.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		PrefsActivity p = (PrefsActivity) next(m);

		// Motorbikes: T2 Motos is listed too
		((ListPreference) p.findPreference("tipo_vehiculo")).setValue("1");
		// Choosing motorbike starts a new download, adding T2 Motos to the list; the last-download
		// type is updated too.
		waitFor(() -> list(m).getAdapter().getCount() == 2);
		assertEquals(1, new shPrefs(m).getTipoVehiculo());
		assertEquals(1, new shPrefs(m).getLastTipoVehiculo());

		((CheckBoxPreference) p.findPreference("registeredUser")).setChecked(true);
		((EditTextPreference) p.findPreference("login")).setText("ana");
		assertTrue(new shPrefs(m).getRegisteredUser());
		assertEquals("ana", new shPrefs(m).getLogin());
	}

	@Test
	public void reconnectDownloadsAgainAndAboutShowsTheVersion() {
		setStay(10, 2, 10);
		MainActivity m = openZone(0, 3);
		RoboMenu menu = new RoboMenu(m);
		m.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_reconnect));

		noServer();
		m.onOptionsItemSelected(menu.findItem(R.id.action_reconnect));
		// Reconnecting without a server clears the flag and empties the list.
		waitFor(() -> !new shPrefs(m).getConexionOk() && list(m).getAdapter().getCount() == 0);

		m.onOptionsItemSelected(menu.findItem(R.id.about_meParking));
		settle();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) shadowOf(about).getView()).getText().toString().contains("121"));
	}

	/** A location fix, past the 10 s that MyGps asks between updates. */
	static void fix(double lat, double lon) {
		// Advancing the main looper 11 s keeps successive fixes further apart than the 10 s
		// interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		// Time and elapsed realtime are set to now so the fix counts as current.
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}
}
