package es.garbero.android.meparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ParkingsTest extends AppTest {

	static int idAt(ListView lv, int pos) {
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

		shPrefs prefs = new shPrefs(m);
		assertTrue(prefs.getConexionOk());
		assertEquals(stay[0].getTimeInMillis(), prefs.getLastFechaIn().getTimeInMillis());
		assertEquals(stay[1].getTimeInMillis(), prefs.getLastFechaOut().getTimeInMillis());
		assertTrue(prefs.getLastTimestamp().getTime() > 0);
	}

	@Test
	public void withNoServerTheListIsEmptyAndAToastShows() {
		setStay(10, 2, 10);
		StartActivity a = launch();
		waitFor(() -> a.frgListCent.getListView().getAdapter().getCount() == 3);
		noServer();
		tap(a.frgListCent.getListView(), 0);
		MainActivity m = (MainActivity) next(a);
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
		assertTrue(m.findViewById(R.id.btnNear).isSelected());
		assertFalse(m.findViewById(R.id.btnPrice).isSelected());

		// A fix at Sagrada Familia, then one at Born
		fix(m, 41.4036, 2.1744);
		waitFor(() -> idAt(list(m), 0) == 3);
		assertEquals(1, idAt(list(m), 1));
		fix(m, 41.385, 2.183);
		waitFor(() -> idAt(list(m), 0) == 2);
		assertEquals(1, idAt(list(m), 1));
		PBase plaza = new PBase();
		plaza.get(m.getContentResolver(), 1);
		assertEquals(plaza.CalcDist(41.385f, 2.183f, plaza.getLat(), plaza.getLon()), plaza.getDist(), 0.01);

		m.findViewById(R.id.btnPrice).performClick();
		waitFor(() -> idAt(list(m), 0) == 3 && idAt(list(m), 1) == 2);
	}

	/** A location fix, past the 10 s that MyGps asks between updates. */
	static void fix(Context c, double lat, double lon) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}
}
