package es.garbero.android.meparking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import billing.Billing;
import stubserver.ParkingServer;

/**
 * Base of the tests: the server replacement runs on this machine, and the app starts from its
 * launcher intent.
 */
public abstract class AppTest {
	ParkingServer server;

	@Before
	public void startServer() throws Exception {
		server = ParkingServer.start(0);
		System.setProperty(InterfaceDBRemote.SERVER, "http://127.0.0.1:" + server.getPort());
		// The GPS belongs to the application of each test
		AsyncReadBD.mGps = null;
		Billing.setPaid(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	void noServer() {
		server.stop();
		System.setProperty(InterfaceDBRemote.SERVER, "http://127.0.0.1:1");
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds (background tasks and loaders run meanwhile). */
	static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		do {
			if (idleThen(cond))
				return;
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** Lets pending background work finish. */
	static void settle() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end)
			idleThen(() -> false);
	}

	/** Runs the main looper, then tells whether cond holds; waits a little when it doesn't. */
	private static boolean idleThen(BooleanSupplier cond) {
		shadowOf(Looper.getMainLooper()).idle();
		if (cond.getAsBoolean())
			return true;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return false;
	}

	/** The app as its users start it: the launcher intent of the package. */
	static StartActivity launch() {
		Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return (StartActivity) start(i);
	}

	/** A stay from a Monday at least a week ahead at hourIn, to hourOut days later (stored by an installed app). */
	static Calendar[] setStay(int hourIn, int days, int hourOut) {
		Calendar in = Calendar.getInstance();
		in.add(Calendar.DATE, 7);
		while (in.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			in.add(Calendar.DATE, 1);
		in.set(in.get(Calendar.YEAR), in.get(Calendar.MONTH), in.get(Calendar.DATE), hourIn, 0, 0);
		in.set(Calendar.MILLISECOND, 0);
		Calendar out = (Calendar) in.clone();
		out.add(Calendar.DATE, days);
		out.set(Calendar.HOUR_OF_DAY, hourOut);
		app().getSharedPreferences("mePkgBCNPref", Context.MODE_PRIVATE).edit().putInt("version_ondevice", 121)
			.putInt("any_in", in.get(Calendar.YEAR)).putInt("mes_in", in.get(Calendar.MONTH))
			.putInt("dia_in", in.get(Calendar.DATE)).putInt("hora_in", hourIn)
			.putInt("any_out", out.get(Calendar.YEAR)).putInt("mes_out", out.get(Calendar.MONTH))
			.putInt("dia_out", out.get(Calendar.DATE)).putInt("hora_out", hourOut).commit();
		return new Calendar[] {in, out};
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView1);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a row of a list. */
	static void tap(ListView lv, int pos) {
		lv.performItemClick(null, pos, lv.getAdapter().getItemId(pos));
	}

	/** From the launcher, picks the zone of that row; MainActivity then lists `count` parkings. */
	static MainActivity openZone(int row, int count) {
		MainActivity m = pickZone(launch(), row);
		waitFor(() -> list(m).getAdapter().getCount() == count);
		return m;
	}

	/** Taps the zone of that row until MainActivity opens: the list takes taps once the zones are downloaded. */
	static MainActivity pickZone(StartActivity a, int row) {
		waitFor(() -> a.frgListCent.getListView().getAdapter().getCount() == 3);
		waitFor(() -> {
			tap(a.frgListCent.getListView(), row);
			return shadowOf(a).peekNextStartedActivity() != null;
		});
		return (MainActivity) next(a);
	}

	/** Starts the activity the given one asked for. */
	static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null)
			throw new AssertionError("no activity started");
		return start(i);
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent i) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
