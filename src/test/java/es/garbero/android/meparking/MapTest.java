/*
 * Checks FragmentMapa inside MapActivity, reached by tapping a listed parking or through the map
 * menu item. The test reads the GoogleMap's markers, camera, info window and listeners as fields.
 * mapOf finds the fragment, whose markerCache maps parking ids to markers. Marker colour and
 * snippet follow the availability level from the server; once the connection flag is cleared,
 * markers turn red and have an empty snippet.
 */
package es.garbero.android.meparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTest {

	static FragmentMapa mapOf(MapActivity a) {
		return (FragmentMapa) a.getSupportFragmentManager().findFragmentById(R.id.FrgMap);
	}

	@Test
	public void aTappedParkingIsCentredWithItsInfoWindow() {
		// From 07:00, Born (08-20) is outside its hours on both days
		setStay(7, 2, 7);
		MainActivity m = openZone(0, 2);
		// Row 1 of this list is Plaza Catalunya, the parking that gets the info window and the
		// camera.
		tap(list(m), 1);
		MapActivity a = (MapActivity) next(m);
		GoogleMap g = mapOf(a).getMap();
		waitFor(() -> g.infoMarker != null);

		// All three parkings of the zone get markers, Born too, though it is outside its hours.
		assertEquals(3, g.markers.size());
		Marker plaza = mapOf(a).markerCache.get(1);
		Marker born = mapOf(a).markerCache.get(2);
		// Green for an available parking with its price as snippet; yellow for level 2 with its
		// message instead.
		assertEquals(BitmapDescriptorFactory.HUE_GREEN, plaza.icon.hue, 0);
		assertEquals(BitmapDescriptorFactory.HUE_YELLOW, born.icon.hue, 0);
		assertEquals("49.0\u20ac", plaza.getSnippet());
		assertEquals(a.getString(R.string.msg2_3), born.getSnippet());

		assertSame(plaza, g.infoMarker);
		assertEquals("Plaza Catalunya", ((TextView) g.infoView.findViewById(R.id.linea1)).getText().toString());
		assertEquals("49.0\u20ac", ((TextView) g.infoView.findViewById(R.id.linea2)).getText().toString());
		// The camera centres on the tapped parking, and its position is saved in shPrefs.
		assertEquals(41.387, g.camera.target.latitude, 0.0001);
		assertEquals(41.387f, new shPrefs(a).getLat(), 0.0001);
		assertEquals(2.17f, new shPrefs(a).getLon(), 0.0001);

		g.infoWindowClickListener.onInfoWindowClick(plaza);
		assertEquals(InfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMenuMapShowsRestrictionsHidesLevelFiveAndIsRedOffline() {
		setStay(10, 2, 10);
		MainActivity m = openZone(1, 1);
		m.onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
		MapActivity a = (MapActivity) next(m);
		// Only T1 is placed, because T2 Motos is level 5 for a car and gets no marker.
		waitFor(() -> mapOf(a).getMap().markers.size() == 1);

		// T1: 2 x 12.9, restrictions 1 and 3, at least 3 days; T2 Motos takes no cars
		Marker t1 = mapOf(a).markerCache.get(4);
		assertNull(mapOf(a).markerCache.get(5));
		assertEquals(BitmapDescriptorFactory.HUE_GREEN, t1.icon.hue, 0);
		assertEquals("25.8\u20ac\n" + a.getString(R.string.msg3_1) + "\n" + a.getString(R.string.msg3_3) + "\n" +
				a.getString(R.string.msg3_7_1) + " 3 " + a.getString(R.string.msg3_7_2), t1.getSnippet());

		noServer();
		// Reconnecting with no server clears the connection flag that the next map reads.
		m.onOptionsItemSelected(new RoboMenuItem(R.id.action_reconnect));
		waitFor(() -> !new shPrefs(m).getConexionOk());
		m.onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
		MapActivity off = (MapActivity) next(m);
		waitFor(() -> mapOf(off).getMap().markers.size() == 1);
		assertEquals(BitmapDescriptorFactory.HUE_RED, mapOf(off).markerCache.get(4).icon.hue, 0);
		// Offline markers carry no price or message.
		assertEquals("", mapOf(off).markerCache.get(4).getSnippet());
	}
}
