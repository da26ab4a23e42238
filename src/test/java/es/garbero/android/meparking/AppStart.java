package es.garbero.android.meparking;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the server replacement runs on this machine, StartActivity opens
 * from the launcher intent under Robolectric, and what its screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {

	@Test
	public void start() {
		StartActivity a = launch();
		waitFor(() -> a.frgListCent.getListView().getAdapter().getCount() > 0);
		ListView lv = a.frgListCent.getListView();
		System.out.println("== " + a.getTitle() + " ==");
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			System.out.println(StartTest.rowText(lv, i));
	}
}
