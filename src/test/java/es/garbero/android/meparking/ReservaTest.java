/*
 * Walks through booking. openReserva goes from the launcher through InfoActivity to
 * ReservaActivity for the first parking of a zone. fillAndContinue fills the unregistered form and
 * starts CompraActivity from the intent that ReservaActivity produced. The test passes
 * CompraActivity's result back itself with receiveResult. Billing.setPaid makes buttonPagar
 * succeed with that pay id; without it the purchase is cancelled. The paid path then checks the
 * stored sale, the server mail, the PDF voucher written to public Downloads, and PdfActivity's
 * view and mail intents.
 */
package es.garbero.android.meparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class ReservaTest extends AppTest {

	/** From the launcher to the booking form of the parking of that zone. */
	static ReservaActivity openReserva(int zoneRow) {
		setStay(10, 2, 10);
		InfoActivity info = InfoTest.openInfo(openZone(zoneRow, 1));
		InfoTest.reserva(info);
		return (ReservaActivity) next(info);
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Fills the unregistered form and goes on to the purchase. */
	static CompraActivity fillAndContinue(ReservaActivity r, Intent[] started) {
		type(r, R.id.usr_name, "Eva");
		type(r, R.id.usr_surname, "Ruiz");
		type(r, R.id.usr_mail, "eva@example.com");
		type(r, R.id.usr_matricula, "1234ABC");
		r.findViewById(R.id.button_continuar).performClick();
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		// The intent is kept so receiveResult can match the result to this request.
		started[0] = shadowOf(r).getNextStartedActivity();
		return (CompraActivity) start(started[0]);
	}

	@Test
	public void continueNeedsTheRequiredFieldsAndThePlateWhenAsked() {
		ReservaActivity r = openReserva(2);
		assertEquals("Sol", text(r, R.id.info_name));
		assertEquals("60.0", text(r, R.id.info_precio));
		// The trailing * marks the plate as required for this parking.
		assertEquals(r.getString(R.string.usr_matricula) + "*", ((EditText) r.findViewById(R.id.usr_matricula)).getHint().toString());

		// Continue is enabled only while name, surname, mail and plate are all non-empty; clearing
		// the mail disables it again.
		assertFalse(r.findViewById(R.id.button_continuar).isEnabled());
		type(r, R.id.usr_name, "Eva");
		type(r, R.id.usr_surname, "Ruiz");
		type(r, R.id.usr_mail, "eva@example.com");
		assertFalse(r.findViewById(R.id.button_continuar).isEnabled());
		type(r, R.id.usr_matricula, "1234ABC");
		assertTrue(r.findViewById(R.id.button_continuar).isEnabled());
		type(r, R.id.usr_mail, "");
		assertFalse(r.findViewById(R.id.button_continuar).isEnabled());
	}

	@Test
	public void aRegisteredUserIsCheckedOnTheServer() {
		// Set before the form opens, so it shows the registered variant with the login filled in.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
			.putBoolean("registeredUser", true).putString("login", "ana").commit();
		ReservaActivity r = openReserva(1);
		assertEquals("ana", text(r, R.id.usr_login));
		assertFalse(r.findViewById(R.id.button_continuar).isEnabled());

		type(r, R.id.usr_pass, "mala");
		// A wrong password shows the invalid-user dialog and opens nothing.
		InfoTest.reservaDialog(r, R.id.button_continuar);
		assertEquals(r.getString(R.string.reguser_novalido), InfoTest.dialogTitle());

		type(r, R.id.usr_pass, "ana123");
		r.findViewById(R.id.button_continuar).performClick();
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		assertEquals(CompraActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		// An accepted login stores the client's name and address from the server in shPrefs.
		assertEquals("Ana", new shPrefs(r).getClientName());
		assertEquals("Carrer Gran 3, Barcelona", new shPrefs(r).getClientDir());
	}

	@Test
	public void anUnpaidPurchaseIsCancelled() {
		ReservaActivity r = openReserva(2);
		Intent[] started = new Intent[1];
		CompraActivity c = fillAndContinue(r, started);
		assertEquals("Sol", text(c, R.id.info_name));
		assertEquals("60.0", text(c, R.id.info_precio));

		// The view argument is unused here; with no paid state set, the purchase ends as
		// RESULT_CANCELED.
		c.buttonPagar(null);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
		shadowOf(r).receiveResult(started[0], shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// ReservaActivity handles the cancel by showing a toast and finishing, without mailing
		// anything.
		assertEquals(r.getString(R.string.msg_compra_cancelada), ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
		assertTrue(server.mails.isEmpty());
	}

	@Test
	public void aPaidPurchaseIsStoredMailedAndGivesAVoucher() throws Exception {
		// External storage must be mounted and Downloads must exist for the voucher to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		Billing.setPaid("PAY-7");
		ReservaActivity r = openReserva(2);
		Intent[] started = new Intent[1];
		CompraActivity c = fillAndContinue(r, started);
		c.buttonPagar(null);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals("PAY-7", shadowOf(c).getResultIntent().getStringExtra("pay_id"));

		shadowOf(r).receiveResult(started[0], shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// After storing the sale, ReservaActivity starts PdfActivity; the wait ends once it is
		// started.
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);

		Map<String, String> mail = server.mails.get(0);
		assertEquals("1", mail.get("idVenta"));
		assertEquals("6", mail.get("idParking"));
		assertEquals("PAY-7", mail.get("payid"));
		assertEquals("Eva", mail.get("nombre"));
		assertEquals("1234ABC", mail.get("matricula"));
		// The sale takes the only place
		SearchCond sc = new SearchCond(r);
		sc.GetPrefs();
		assertEquals(PBase.LVL4_FULL, new InterfaceDBRemote(r.getContentResolver()).getParkingLastDisp(6, sc).getDisp());

		String name = new shPrefs(r).getPdfName();
		Calendar in = new shPrefs(r).getFechaIn();
		// The file name holds the entry year, two-digit month, two-digit day and the entry hour
		// 10.
		assertTrue(name, name.contains(String.format("_%d%02d%02d10", in.get(Calendar.YEAR), in.get(Calendar.MONTH) + 1, in.get(Calendar.DATE))));
		assertTrue(name.startsWith("Sol1_"));
		String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(new File(downloads, name).getPath()), 1);
		assertTrue(pdf.contains("Eva Ruiz"));
		assertTrue(pdf.contains("1234ABC"));
		assertTrue(pdf.contains("Puerta del Sol 5, Madrid"));
		assertTrue(pdf.contains("Presentar el bono en la entrada"));
		// %.2f uses the default locale, matching how the voucher formats the price.
		assertTrue(pdf.contains(String.format("%.2f", 60f)));

		PdfActivity p = (PdfActivity) next(r);
		assertEquals(name, text(p, R.id.info_file_pdf));
		assertEquals("Presentar el bono en la entrada", text(p, R.id.info_bono));
	}

	@Test
	public void theVoucherOpensInAViewerOrByMail() {
		// pdf_fullname in the preferences file is all PdfActivity needs to know which file to
		// offer.
		app().getSharedPreferences("mePkgBCNPref", Context.MODE_PRIVATE).edit().putString("pdf_fullname", "Sol1.pdf").commit();
		PdfActivity p = (PdfActivity) start(new Intent(app(), PdfActivity.class));
		assertEquals("Sol1.pdf", text(p, R.id.info_file_pdf));

		p.buttonViewPdf(null);
		Intent view = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// Viewing targets the named file in the public Downloads directory.
		assertTrue(view.getData().getPath().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/Sol1.pdf"));
		p.buttonEmailPdf(null);
		// Mailing goes through a chooser, so the ACTION_SEND intent is inside EXTRA_INTENT, with
		// the file as EXTRA_STREAM.
		Intent send = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/Sol1.pdf"));

		// No app for them
		shadowOf((Application) app()).checkActivities(true);
		p.buttonViewPdf(null);
		assertEquals(p.getString(R.string.pdf_err_noapptoview), ShadowToast.getTextOfLatestToast());
		p.buttonEmailPdf(null);
		assertEquals(p.getString(R.string.pdf_err_noapptomail), ShadowToast.getTextOfLatestToast());
	}
}
