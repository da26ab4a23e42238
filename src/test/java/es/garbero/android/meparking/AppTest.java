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
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** Lets pending background work finish. */
	static void settle() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end)
			waitForIdle();
	}

	private static void waitForIdle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The app as its users start it: the launcher intent of the package. */
	static StartActivity launch() {
		Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return (StartActivity) start(i);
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
