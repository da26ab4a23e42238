/*
 * Calls InterfaceDBRemote directly, without screens, to check what it returns from the test
 * server: status, availability level and price for a stay, sales and their mail step, client
 * login, parking details and zone order. stay builds a SearchCond from setStay's calendars, and
 * disp wraps getParkingLastDisp. Both create a fresh InterfaceDBRemote over the application's
 * ContentResolver on each call. Failures show as values rather than exceptions: -1 when nothing
 * listens, -2 for a wrong password, and null for an unknown parking or no answer.
 */
package es.garbero.android.meparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InterfaceDBRemoteTest extends AppTest {

	static ContentResolver cr() {
		return app().getContentResolver();
	}

	/** A stay from a Monday at hourIn, days later at hourOut. */
	static SearchCond stay(int hourIn, int days, int hourOut, int vehiculo) {
		// The SearchCond gets a null Activity and its dates and vehicle type are set by hand; type
		// 1 is the one T2 Motos accepts.
		SearchCond sc = new SearchCond((android.app.Activity) null);
		Calendar[] c = setStay(hourIn, days, hourOut);
		sc.fechaIn = c[0];
		sc.fechaOut = c[1];
		sc.TipoVehiculo = vehiculo;
		return sc;
	}

	static PBase disp(int id, SearchCond sc) {
		return new InterfaceDBRemote(cr()).getParkingLastDisp(id, sc);
	}

	@Test
	public void withNothingListeningStatusIsMinusOne() {
		// 0 while the test server runs; an instance made after noServer reports -1.
		assertEquals(0, new InterfaceDBRemote(cr()).getStatus());
		noServer();
		InterfaceDBRemote iDB = new InterfaceDBRemote(cr());
		assertEquals(-1, iDB.getStatus());
		// Without a server, getParkingLastDisp gives null and getClient gives a client whose id is
		// -1.
		assertNull(iDB.getParkingLastDisp(1, stay(10, 2, 10, 0)));
		assertEquals(-1, iDB.getClient("ana", "ana123").id);
	}

	@Test
	public void theServerComputesDispAndPriceForTheStay() {
		SearchCond week = stay(10, 2, 10, 0);
		PBase p = disp(1, week);
		assertEquals(PBase.LVL0_DISPONIBLE, p.getDisp());
		// 49 is 2 x 24.5; the next check's 73.5 is 3 x 24.5, so a started day is charged whole.
		assertEquals(49f, p.getPrecio(), 0.001);
		// 2 days and an hour are 3 days
		assertEquals(73.5f, disp(1, stay(10, 2, 11, 0)).getPrecio(), 0.001);
		// Sagrada Familia is closed on Sunday
		assertEquals(PBase.LVL1_CERRADO, disp(3, stay(10, 6, 10, 0)).getDisp());
		// Born opens 08-20: entry outside is msg 1, both outside 3
		p = disp(2, stay(7, 2, 10, 0));
		assertEquals(PBase.LVL2_INOUT_NO_VALIDA, p.getDisp());
		assertEquals(1, p.getMsg());
		// Leaving at 21:00, after the 20:00 close, makes both ends invalid.
		assertEquals(3, disp(2, stay(7, 2, 21, 0)).getMsg());
		// T1 has restrictions; T2 Motos takes no cars
		p = disp(4, week);
		assertEquals(PBase.LVL3_HORARIO_RESTRINGIDO, p.getDisp());
		assertEquals(197, p.getMsg());
		assertEquals(PBase.LVL5_INVISIBLE, disp(5, week).getDisp());
		assertEquals(PBase.LVL0_DISPONIBLE, disp(5, stay(10, 2, 10, 1)).getDisp());
		// An unknown id gives null rather than a level.
		assertNull(disp(99, week));
	}

	@Test
	public void salesFillThePlacesAndReachTheMailStep() {
		SearchCond week = stay(10, 2, 10, 0);
		InterfaceDBRemote iDB = new InterfaceDBRemote(cr());
		VentaClReg reg = new VentaClReg();
		reg.setIdParking(6);
		reg.setFechaEntrada(week.fechaIn);
		reg.setFechaSalida(week.fechaOut);
		reg.setPayid("P1");
		reg.setLogin("ana");
		reg.setPass("mala");
		// A wrong password returns -2 and leaves nothing for postData2Mail to send.
		assertEquals(-2, iDB.addVentaReg(reg));
		iDB.postData2Mail();
		assertTrue(server.mails.isEmpty());

		reg.setPass("ana123");
		assertEquals(1, iDB.addVentaReg(reg));
		iDB.postData2Mail();
		// After the accepted sale, the mail step posts the login and the new sale id, 1 for the
		// first sale.
		assertEquals("ana", server.mails.get(0).get("login"));
		assertEquals("1", server.mails.get(0).get("idVenta"));
		// Parking 6 has a single place, so this one sale fills it for the stay.
		assertEquals(PBase.LVL4_FULL, disp(6, week).getDisp());
		// A stay that starts when it ends is free
		SearchCond after = new SearchCond(week);
		after.fechaIn = week.fechaOut;
		after.fechaOut = (Calendar) week.fechaOut.clone();
		after.fechaOut.add(Calendar.DATE, 1);
		assertEquals(PBase.LVL0_DISPONIBLE, disp(6, after).getDisp());
	}

	@Test
	public void clientsAndDetailsComeFromTheServer() {
		InterfaceDBRemote iDB = new InterfaceDBRemote(cr());
		Client c = iDB.getClient("luis", "luis456");
		assertEquals(2, c.id);
		assertEquals("García López", c.getSurname());
		assertEquals(-2, iDB.getClient("luis", "x").id);

		PInfo3 info = iDB.getParkingInfo(2, 0);
		assertEquals("Passeig del Born 20, Barcelona", info.getDir());
		assertEquals("08:00", info.getHoraAper());
		assertEquals(18f, info.getpDia(), 0.001);
		// An unknown parking gives null.
		assertNull(iDB.getParkingInfo(99, 0));
	}

	@Test
	public void zonesKeepTheOrderSavedOnTheDevice() {
		shPrefs prefs = new shPrefs(Robolectric.setupActivity(PrefsActivity.class));
		// Madrid first, as saved by StartActivity.onSaveInstanceState
		prefs.setIdCentOrder(3, 1);
		prefs.setIdCentOrder(1, 2);
		prefs.setIdCentOrder(2, 3);
		// getCentrados stores the server's three zones with the saved order; getByOrder then reads
		// the zone with order 1, which was given to id 3.
		assertEquals(3, new InterfaceDBRemote(cr()).getCentrados(prefs));
		Centrado first = new Centrado();
		assertTrue(first.getByOrder(cr(), 1));
		assertEquals("Madrid Centro", first.getName());
		assertEquals(3, first.getIdList());
	}
}
