/*
 * Drives InfoActivity under Robolectric against the test server held in the inherited server
 * field. It checks the details a long tap shows, when booking is enabled, how each booking press
 * is checked again on the server, and the up navigation. ReservaTest reuses openInfo, reserva and
 * reservaDialog. Each test first fixes a stay with setStay and opens a zone, then reaches the
 * screen and waits for the server's answer or a toast. Server state is changed between reserva
 * calls so that each press sees the new state: the stay is edited in preferences, a sale is added,
 * or the server is stopped.
 */
package es.garbero.android.meparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Window;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InfoTest extends AppTest {

	/** Long tap on the first parking listed; InfoActivity opens and reads the server. */
	static InfoActivity openInfo(MainActivity m) {
		ListView lv = list(m);
		// Calls the list's long-click listener directly, with position 0, the adapter's id for
		// that row and a null view, since that listener is what starts InfoActivity.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, lv.getAdapter().getItemId(0));
		InfoActivity info = (InfoActivity) next(m);
		// The wait ends on either outcome: the phone field is filled once the server answered, or
		// a toast shows when it could not be read.
		waitFor(() -> !text(info, R.id.info_telf).isEmpty() || ShadowToast.shownToastCount() > 0);
		return info;
	}

	/** Presses btn_reserva and waits for the server's answer. */
	static void reserva(InfoActivity info) {
		reservaDialog(info, R.id.btn_reserva);
	}

	/** Presses the button and waits for a started activity or a dialog other than the wait dialog. */
	static void reservaDialog(Activity a, int button) {
		// Clears the latest dialog first so a dialog left by an earlier press cannot end the wait
		// below; bookingChecksTheParkingAgainOnTheServer presses four times in a row and relies on
		// this.
		ShadowAlertDialog.reset();
		a.findViewById(button).performClick();
		// The wait dialog is an AlertDialog too
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || (ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
	}

	static String dialogTitle() {
		// Reads the dialog that reservaDialog waited for; its title tells which server answer was
		// shown.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getTitle().toString();
	}

	@Test
	public void aLongTapShowsTheLocalRowAndTheServersDetails() {
		// Entry at 10:00 and exit two days later at 10:00.
		setStay(10, 2, 10);
		InfoActivity info = openInfo(openZone(1, 1));

		assertEquals("Aeropuerto T1", text(info, R.id.info_name));
		// The note is built from restriction messages 1 and 3 and the minimum-days message with 3
		// days, each after a newline; MapTest expects the same lines in the marker snippet.
		assertEquals("\n" + info.getString(R.string.msg3_1) + "\n" + info.getString(R.string.msg3_3) + "\n" +
				info.getString(R.string.msg3_7_1) + " 3 " + info.getString(R.string.msg3_7_2), text(info, R.id.info_nota));
		assertEquals(info.getString(R.string.tipo_vehiculo_0), text(info, R.id.info_vehiculo));
		// 25.8 is two days at the 12.9 day price checked below.
		assertEquals("25.8", text(info, R.id.info_precio));
		assertEquals("Terminal 1, El Prat de Llobregat", text(info, R.id.info_dir));
		assertEquals("932000004", text(info, R.id.info_telf));
		assertEquals("t1@example.com", text(info, R.id.info_mail));
		assertEquals("24h", text(info, R.id.info_horario_laboral));
		assertEquals("Lun Mar Mié Jue Vie Sáb Dom ", text(info, R.id.info_horario_abierto));
		assertEquals("12.9", text(info, R.id.info_precio_dia));
		assertEquals("100", text(info, R.id.info_plazas_totales));
		// The height is shown with a leading ": " and an "m" suffix, while the preferences keep it
		// as the plain float 2.2.
		assertEquals(": 2.2m", text(info, R.id.info_altura_max));
		assertEquals("videovigilancia, telepeaje, wifi, ducha, carga de coche eléctrico, carga de moto eléctrica",
				text(info, R.id.info_servicios));
		assertEquals("tren, bus, aeropuerto, taxi, " + info.getString(R.string.info_metro) + "L9 Sud Aeroport T1",
				text(info, R.id.info_cercanias));
		assertTrue(info.findViewById(R.id.btn_reserva).isEnabled());

		// Opening the screen also copies the server's details into shPrefs for the later booking
		// screens; the stored note is exactly the text on screen.
		shPrefs prefs = new shPrefs(info);
		assertEquals("Terminal 1, El Prat de Llobregat", prefs.getPkDir());
		assertEquals("932000004", prefs.getPkTelf());
		assertEquals("t1@example.com", prefs.getPkEmail());
		assertEquals("Mostrar la reserva a la entrada", prefs.getDescValidacion());
		assertEquals(text(info, R.id.info_nota), prefs.getPkNotes());
		assertEquals(2.2f, prefs.getAlturaMax(), 0.0001);
		assertFalse(prefs.getMatriculaObligatoria());
	}

	@Test
	public void aParkingOutsideItsHoursCantBeBookedAndNoServerToasts() {
		// Entry and exit at 07:00 fall before Born opens, so both ends are outside its hours.
		setStay(7, 2, 7);
		MainActivity m = openZone(0, 2);
		// Tapping a row opens the map, not InfoActivity, so the details are reached through the
		// marker's info window.
		tap(list(m), 0);
		MapActivity a = (MapActivity) next(m);
		GoogleMap g = MapTest.mapOf(a).getMap();
		waitFor(() -> g.infoMarker != null);
		// Born, level 2, from its marker's info window
		g.markerClickListener.onMarkerClick(MapTest.mapOf(a).markerCache.get(2));
		g.infoWindowClickListener.onInfoWindowClick(MapTest.mapOf(a).markerCache.get(2));
		// The server is stopped after the click but before the started InfoActivity is taken, so
		// its detail read fails and the no-access toast appears.
		noServer();
		InfoActivity info = (InfoActivity) next(a);
		waitFor(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(info.getString(R.string.no_acces_DB), ShadowToast.getTextOfLatestToast());
		assertEquals("Born", text(info, R.id.info_name));
		// Only the locally stored level-2 message is shown, and booking stays disabled.
		assertEquals("\n" + info.getString(R.string.msg2_3), text(info, R.id.info_nota));
		assertFalse(info.findViewById(R.id.btn_reserva).isEnabled());
	}

	@Test
	public void bookingChecksTheParkingAgainOnTheServer() {
		// The returned calendars are kept so the exit day can be edited later.
		Calendar[] stay = setStay(10, 2, 10);
		InfoActivity info = openInfo(openZone(2, 1));

		// Same disp and price: the reservation opens
		reserva(info);
		// getNextStartedActivity removes the intent, so the later null check only sees starts made
		// by later presses.
		Intent i = shadowOf(info).getNextStartedActivity();
		assertEquals(ReservaActivity.class.getName(), i.getComponent().getClassName());

		// A longer stay costs more on the server
		app().getSharedPreferences("mePkgBCNPref", Context.MODE_PRIVATE).edit()
			.putInt("dia_out", stay[1].get(Calendar.DATE) + 1).commit();
		// The edited dia_out changes the stay that the check sends, so the recomputed price
		// differs from the one shown and the parking-modified dialog replaces the form.
		reserva(info);
		assertEquals(info.getString(R.string.parking_mofificado), dialogTitle());

		// Its only place sold: not available
		app().getSharedPreferences("mePkgBCNPref", Context.MODE_PRIVATE).edit()
			.putInt("dia_out", stay[1].get(Calendar.DATE)).commit();
		// Stores a sale for parking 6 over the same dates straight through InterfaceDBRemote; 1 is
		// its success result.
		VentaClNoReg2 v = new VentaClNoReg2();
		v.setIdParking(6);
		v.setFechaEntrada(stay[0]);
		v.setFechaSalida(stay[1]);
		v.setPayid("otro");
		assertEquals(1, new InterfaceDBRemote(app().getContentResolver()).addVentaNoReg(v));
		reserva(info);
		assertEquals(info.getString(R.string.parking_nodisponible), dialogTitle());
		// The not-available answer must not open the booking form.
		assertEquals(null, shadowOf(info).getNextStartedActivity());

		// No server: no earlier answer is used again
		noServer();
		reserva(info);
		assertEquals(info.getString(R.string.no_acces_DB), dialogTitle());
	}

	@Test
	public void leavingTheScreenWhileTheServerIsReadDoesNoHarm() throws Exception {
		setStay(10, 2, 10);
		MainActivity m = openZone(2, 1);
		ListView lv = list(m);
		// A server that takes the connections and answers none until it is closed
		server.stop();
		// Port 0 picks any free port; nothing ever accepts or answers, so requests stay blocked.
		ServerSocket silent = new ServerSocket(0);
		System.setProperty(InterfaceDBRemote.SERVER, "http://127.0.0.1:" + silent.getLocalPort());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, lv.getAdapter().getItemId(0));
		// A controller is used instead of next so the test can drive pause, stop and destroy
		// itself while the detail request is pending.
		ActivityController<InfoActivity> c = Robolectric.buildActivity(InfoActivity.class, shadowOf(m).getNextStartedActivity()).setup();
		// The booking press starts a second request and shows the wait dialog.
		c.get().findViewById(R.id.btn_reserva).performClick();
		// Runs the lifecycle to destroy with both requests still blocked, then checks that no
		// dialog shown in this test is still showing.
		c.pause().saveInstanceState(new Bundle()).stop().destroy();
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
		// Closing the socket ends the blocked requests; settle lets their callbacks run after
		// destroy, and the test fails if they throw.
		silent.close();
		settle();
	}

	@Test
	public void upGoesBackToTheParkingList() {
		setStay(10, 2, 10);
		InfoActivity info = openInfo(openZone(1, 1));

		// The home item sent through the options panel must be reported as handled.
		assertTrue(info.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(info).getComponent().getClassName());
	}
}
