/*
 * Checks the entry and exit date dialogs on the parkings screen. Each test sets a stay, opens a
 * zone and clicks the entry or exit container. It takes the newest dialog from ShadowDialog,
 * drives its DateTimePicker_2 with initData, then clicks set or cancel, or presses back. In
 * shPrefs, the raw dates hold what was chosen, while the last entry and exit change only after a
 * download, which runs once the exit dialog closes. A toast names the date the app moved.
 */
package es.garbero.android.meparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import DateTimePicker.DateTimePicker_2;

@RunWith(RobolectricTestRunner.class)
public class TimeTest extends AppTest {

	static DateTimePicker_2 picker(Dialog d) {
		return (DateTimePicker_2) d.findViewById(R.id.DateTimePicker);
	}

	@Test
	public void aNewEntryChainsTheExitDialogThenDownloads() {
		// stay[0] is the entry and stay[1] the exit; the picker check below shows the entry hour
		// is 10.
		Calendar[] stay = setStay(10, 2, 10);
		MainActivity m = openZone(0, 3);
		m.findViewById(R.id.fechaInContainer).performClick();
		Dialog dIn = ShadowDialog.getLatestDialog();
		assertEquals(stay[0].get(Calendar.DATE), picker(dIn).getDay());
		assertEquals(10, picker(dIn).getHour());

		// One day later at 12:00: the exit must move to a day after it
		Calendar in = (Calendar) stay[0].clone();
		in.add(Calendar.DATE, 1);
		in.set(Calendar.HOUR_OF_DAY, 12);
		picker(dIn).initData(in);
		dIn.findViewById(R.id.SetDateTime).performClick();
		assertEquals(m.getString(R.string.w_cambio_fecha_salida), ShadowToast.getTextOfLatestToast());
		assertEquals(in.getTimeInMillis(), new shPrefs(m).getRawFechaIn().getTimeInMillis());
		assertEquals("12:00", text(m, R.id.horaIn));

		// The exit dialog opens by itself at the moved exit; nothing is downloaded before it closes
		Dialog dOut = ShadowDialog.getLatestDialog();
		assertNotSame(dIn, dOut);
		// The expected exit is the new entry plus one day at the same hour: an entry on day D+1 at
		// 12:00 gives an exit on D+2 at 12:00.
		Calendar out = (Calendar) in.clone();
		out.add(Calendar.DATE, 1);
		assertEquals(out.get(Calendar.DATE), picker(dOut).getDay());
		assertEquals(12, picker(dOut).getHour());
		settle();
		assertEquals(stay[0].getTimeInMillis(), new shPrefs(m).getLastFechaIn().getTimeInMillis());

		dOut.findViewById(R.id.SetDateTime).performClick();
		// waitFor polls until the last entry equals the new entry, which means the download after
		// the exit dialog has run; only then is the last exit compared.
		waitFor(() -> new shPrefs(m).getLastFechaIn().getTimeInMillis() == in.getTimeInMillis());
		assertEquals(out.getTimeInMillis(), new shPrefs(m).getLastFechaOut().getTimeInMillis());
	}

	@Test
	public void cancelKeepsTheDatesAndAPastEntryMovesToTheNextHour() {
		Calendar[] stay = setStay(10, 2, 10);
		MainActivity m = openZone(0, 3);
		m.findViewById(R.id.fechaOutContainer).performClick();
		Dialog dOut = ShadowDialog.getLatestDialog();
		Calendar later = (Calendar) stay[1].clone();
		later.add(Calendar.DATE, 3);
		picker(dOut).initData(later);
		// The picker was moved three days on, but cancel must leave both the raw exit and the day
		// shown in diaOut unchanged.
		dOut.findViewById(R.id.CancelDialog).performClick();
		assertEquals(stay[1].getTimeInMillis(), new shPrefs(m).getRawFechaOut().getTimeInMillis());
		assertEquals("" + stay[1].get(Calendar.DATE), text(m, R.id.diaOut));

		m.findViewById(R.id.fechaInContainer).performClick();
		Dialog dIn = ShadowDialog.getLatestDialog();
		// An entry of yesterday is in the past, so the app moves it; only HOUR_OF_DAY is compared
		// with now plus one hour, because minutes are not fixed.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		picker(dIn).initData(yesterday);
		dIn.findViewById(R.id.SetDateTime).performClick();
		assertEquals(m.getString(R.string.w_cambio_fecha_entrada), ShadowToast.getTextOfLatestToast());
		Calendar next = Calendar.getInstance();
		next.add(Calendar.HOUR_OF_DAY, 1);
		assertEquals(next.get(Calendar.HOUR_OF_DAY), new shPrefs(m).getRawFechaIn().get(Calendar.HOUR_OF_DAY));

		// Back on the chained exit dialog downloads too
		ShadowDialog.getLatestDialog().onBackPressed();
		// Closing the chained exit dialog with back must also download, so the moved raw entry
		// becomes the last entry.
		waitFor(() -> new shPrefs(m).getLastFechaIn().getTimeInMillis() == new shPrefs(m).getRawFechaIn().getTimeInMillis());
	}
}
