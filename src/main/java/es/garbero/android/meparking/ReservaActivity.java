/*
 * Drives a parking booking from the reservation form through payment to a stored sale and its PDF
 * voucher. Continuar starts StartVentaTask, which checks the remote database. For a registered
 * user it validates the login; for an unregistered user it copies the form data into shared
 * preferences. On result 1 it opens the payment activity. When payment returns OK, the Compra
 * methods fill a sale object from the fragment, the parking record and preferences, and
 * AddVentaTask stores it remotely. Any result other than -1 or -2 then leads to MakeThePDF, which
 * builds an InvoiceObject from preferences, writes the PDF and opens PdfActivity.
 */
package es.garbero.android.meparking;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class ReservaActivity extends ActionBarActivity {
	
	private AsyncTask<Integer, Void, Integer> TaskAddVenta = null;
	private AsyncTask<Integer, Void, Integer> StartVenta = null;	
	/**
	 * Source of the form data for both user types. It is set in onCreate and also read from the
	 * tasks' background threads.
	 */
	FragmentReserva frgReserva = null;
	ProgressDialog pbWait;
	// User types
	static final int USER_NOREG = 0;
	/**
	 * Passed as the single task parameter to choose between the registered and unregistered paths.
	 */
	static final int USER_REG = 1;

	// Request codes for the started activities
	private static final int REQUEST_CODE_COMPRAACTIVITY = 1;
	private static final int REQUEST_CODE_PDFACTIVITY = 2;

	/**
	 * Replaced with the fragment's data before each purchase, then read by AddVentaTask when it
	 * stores the sale.
	 */
	VentaClNoReg2 vclnr = new VentaClNoReg2();
	VentaClReg vclr = new VentaClReg();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_reserva);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		frgReserva = (FragmentReserva) getSupportFragmentManager().findFragmentById(R.id.FrgReserva);
	}
	


	/**
	 * Button handler. The path is chosen from the stored registered-user flag, not from anything
	 * on the form.
	 */
	public void Continuar(View v) {

		shPrefs sh= new shPrefs(this);
		boolean regUser =  sh.getRegisteredUser();
		if (regUser) { StartVenta = new StartVentaTask().execute(USER_REG);}
		else { StartVenta = new StartVentaTask().execute(USER_NOREG);}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_COMPRAACTIVITY) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				// The payment id returned by CompraActivity is stored on the sale; result codes
				// other than OK and CANCELED are ignored.
				String result = data.getStringExtra("pay_id");
				shPrefs sh= new shPrefs(this);
                boolean regUser =  sh.getRegisteredUser();
				if (regUser) { CompraRegUser(result);}
                else { CompraNoRegUser(result);}
			}
			if (resultCode == RESULT_CANCELED) { // Ha cancelando la compra
				Toast.makeText(getApplicationContext(), R.string.msg_compra_cancelada, Toast.LENGTH_SHORT).show();
				// A cancelled payment closes the booking screen without storing a sale.
				finish();
			}
		}
	}

	public void CompraNoRegUser(String pay_id) {
		
		shPrefs prefs = new shPrefs(this);
		// Obtener referencia al fragment de reservas
		vclnr = frgReserva.getInfoNoReg();

		// Obtain the parking info
		int id = prefs.getIdParking();
		PBase parking = new PBase();
		parking.get(getContentResolver(), id);
		// The parking price is stored as the amount including VAT, matching how
		// createInvoiceObject treats it as the total.
		float importe = parking.getPrecio();
		vclnr.setImporteConIva(importe);
		vclnr.setIdParking(parking.getId());

		vclnr.setTipoVehiculo(prefs.getTipoVehiculo());

		//Set Dates
		Calendar fIn = prefs.getFechaIn();
		vclnr.setFechaEntrada(fIn);
		vclnr.setFechaSalida(prefs.getFechaOut(fIn));
		vclnr.setPayid(pay_id);
		TaskAddVenta = new AddVentaTask().execute(USER_NOREG);

	}

	/**
	 * Same steps as CompraNoRegUser, but it fills the registered-user sale object and runs the
	 * task with USER_REG.
	 */
	private void CompraRegUser(String pay_id) {
		shPrefs prefs = new shPrefs(this);
		vclr = frgReserva.getInfoReg();
		// Obtain the parking info
		int id = prefs.getIdParking();
		PBase parking = new PBase();
		parking.get(getContentResolver(), id);
		float importe = parking.getPrecio();
		vclr.setImporteConIva(importe);
		vclr.setIdParking(parking.getId());

		vclr.setTipoVehiculo(prefs.getTipoVehiculo());
		Calendar fIn = prefs.getFechaIn();
		vclr.setFechaEntrada(fIn);
		vclr.setFechaSalida(prefs.getFechaOut(fIn));
		vclr.setPayid(pay_id);
		TaskAddVenta = new AddVentaTask().execute(USER_REG);

	}

	private class AddVentaTask extends AsyncTask<Integer, Void, Integer> {

		/**
		 * -1 when the database is unreachable, otherwise whatever the add call for the user type
		 * returns.
		 */
		int cod=0;

		@Override
		protected Integer doInBackground(Integer... tipoUser) { // Manage errors.
			ContentResolver cr = getContentResolver();
			InterfaceDBRemote iDB = new InterfaceDBRemote(cr);
			if (iDB.getStatus() == -1) {
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.no_acces_DB, Toast.LENGTH_SHORT).show();
					}
				});
				cod = -1;
			} else {
				if (tipoUser[0] == USER_NOREG) { //NoRegistrado
					cod=iDB.addVentaNoReg(vclnr);
				} else { //Registrado
					cod=iDB.addVentaReg(vclr);
				}
			}
			// postData2Mail runs after both the failed-connection branch and the add branch.
			iDB.postData2Mail();
			return cod;
		}

		@Override
		protected void onPostExecute(Integer res) {
			// -2 means the registered login was rejected and -1 means a storage or connection
			// failure; any other value is taken as the new sale id.
			if (res == -2) {
				ShowMsg(R.string.reguser_novalido, R.string.reguser_novalido_help);
			} else {
				if (res == -1) {
					ShowMsg(R.string.msg_error_grabando_venta, R.string.msg_error_grabando_venta_help);
				} else {
					Toast.makeText(getApplicationContext(), R.string.msg_compra_hecha, Toast.LENGTH_SHORT).show();
					MakeThePDF(res); //If sales ok, then we make the PDF
				}
			}
		}

	}

	private void ShowMsg(int idTitle, int idMsg) {
		// The dialog is shown under the fixed tag dialog_msg.
		DialogFragment newFragment = ShowMsgDlg.newInstance(idTitle, idMsg);
		newFragment.show(getSupportFragmentManager(), "dialog_msg");
	}

	
	private void MakeThePDF(int idVenta) {
		// The constructor loads fonts and can throw; on failure a toast is shown and pdfManager
		// stays null, so no PDF is attempted.
		PdfManager pdfManager = null;
		try {
			pdfManager = new PdfManager(this);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.pdf_err_createfile, Toast.LENGTH_LONG).show();
		} catch (DocumentException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.pdf_err_createfile, Toast.LENGTH_LONG).show();
		}
		if (pdfManager != null) {
			shPrefs prefs = new shPrefs(this);
			InvoiceObject invoiceObject = createInvoiceObject(idVenta);
			String pdfName = CreatePdfName(invoiceObject);
			if (pdfManager.createPdfDocument(invoiceObject, pdfName) == 1) {
				// The saved name is how PdfActivity finds the file; an empty name is stored when
				// writing fails.
				prefs.setPdfName(pdfName);
				Intent i = new Intent(getApplicationContext(), PdfActivity.class);
				startActivityForResult(i, REQUEST_CODE_PDFACTIVITY);
			} else {
				prefs.setPdfName("");
				Toast.makeText(getApplicationContext(), R.string.pdf_err_createfile, Toast.LENGTH_LONG).show();
			}
		}
	}

	private String CreatePdfName(InvoiceObject invoiceObject) {
		// \W removes every character that is not a letter, digit or underscore, so parking "Sol
		// Park" with id "12_X" gives SolPark12_X.pdf.
		String name = invoiceObject.parkingName + invoiceObject.id;
		name = name.replaceAll("\\W", "");
		return name + ".pdf";
	}


    private class StartVentaTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Indeterminate and cancelable dialog. Cancelling it cancels the task with
            // interruption, after which AsyncTask calls onCancelled instead of onPostExecute.
            pbWait = ProgressDialog.show(ReservaActivity.this, getString(R.string.msg_recibiendo_datos), null, true, true);
            pbWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected Integer doInBackground(Integer... tipoUser) { // Manage errors.
            // Starts at -1, so every path that does not reach success is reported as the
            // database-access error.
            int result=-1;
            ContentResolver cr = getContentResolver();
            InterfaceDBRemote iDB = new InterfaceDBRemote(cr);
            if (iDB.getStatus() == -1) {
                result = -1;
            } else {
                if (frgReserva != null) {
                    shPrefs prefs = new shPrefs(ReservaActivity.this);
                    if (tipoUser[0] == USER_REG) { //Registrado
                        VentaClReg v = frgReserva.getInfoReg();
                        Client client = iDB.getClient(v.getLogin(), v.getPass());
                        if (client == null) {
                            result = -1;
                        } else {
                            // Client ids -1 and -2 are error markers passed straight through as
                            // the result, so -2 leads to the invalid-user dialog.
                            if (client.id == -2 || client.id == -1) { //Some error
                                result = client.id;
                            } else { // Username and paswd its ok. Set prefs
                                prefs.setClientName(client.getName());
                                prefs.setClientSurname(client.getSurname());
                                prefs.setClientDir(client.getDireccion());
                                prefs.setClientTelf(client.getTelf());
                                prefs.setClientEmail(client.getEmail());
                                result = 1; //Call the payment
                            }
                        }
                    } else { //No Registrado
                        // Obtener referencia al fragment de reservas
                        VentaClNoReg2 vn = frgReserva.getInfoNoReg();
                        prefs.setClientName(vn.getNombre());
                        prefs.setClientSurname(vn.getApellidos());
                        prefs.setClientTelf(vn.getTelf());
                        prefs.setClientEmail(vn.getMail());
                        // Unregistered users give no address, so an empty string is stored and the
                        // invoice shows an empty address line.
                        prefs.setClientDir("");
                        prefs.setPlaca(vn.getMatricula());
                        result = 1; //Call the payment
                    }
                } else {
                    result = -1;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer res) {
            // dismiss can throw IllegalArgumentException if the dialog's window is no longer
            // attached; that case is ignored.
            try {
                pbWait.dismiss();
                pbWait = null;
            } catch (IllegalArgumentException e) {
            }
            if (res == -2) {
                ShowMsg(R.string.reguser_novalido, R.string.reguser_novalido_help);
            } else {
                if (res == -1) {
                    ShowMsg(R.string.no_acces_DB, R.string.no_acces_DB_help);
                } else {
                    // Only 1 opens the payment screen; any other value does nothing.
                    if (res == 1) {
                        Intent i = new Intent(getApplicationContext(), CompraActivity.class);
                        startActivityForResult(i, REQUEST_CODE_COMPRAACTIVITY);
                    }
                }
            }
        }
    }


    public InvoiceObject createInvoiceObject(int idVenta) {
		InvoiceObject invoiceObject = new InvoiceObject();
		shPrefs prefs = new shPrefs(this);
		invoiceObject.clientName = prefs.getClientName();
		invoiceObject.clientSurname = prefs.getClientSurname();
		invoiceObject.clientAddress = prefs.getClientDir();
		invoiceObject.clientPhone = prefs.getClientTelf();
		invoiceObject.clientEmail = prefs.getClientEmail();
        invoiceObject.matricula = prefs.getPlaca();
		int id = prefs.getIdParking();
		// -1 means no parking is stored. In that case, or when the lookup fails, the name, prices
		// and coordinates keep the InvoiceObject defaults.
		if (id != -1) {
			PBase parking = new PBase();
			if (parking.get(getContentResolver(), id)) {
				invoiceObject.parkingName = parking.getName();
				invoiceObject.total = parking.getPrecio();
				// The price includes 21% VAT: a total of 12.10 gives a base of 12.10 / 1.21 =
				// 10.00 and VAT of 10.00 * 0.21 = 2.10.
				invoiceObject.pBase = (float) (invoiceObject.total / 1.21);
				invoiceObject.iva = (float) (invoiceObject.pBase * 0.21);
				invoiceObject.lat = parking.getLat();
				invoiceObject.lon = parking.getLon();
			}
		}
		Calendar fIn = prefs.getFechaIn();
		invoiceObject.dateIn = StrFecha(fIn);
		invoiceObject.dateOut = StrFecha(prefs.getFechaOut(fIn));
		// Joins the sale id, an underscore, both dates as yyyyMMddHH and the vehicle type; for
		// sale 7 this is 7_ followed by twenty digits and then the type.
		invoiceObject.id = idVenta + "_" + StrFecha2Id(fIn) + StrFecha2Id(prefs.getFechaOut(fIn)) + prefs.getTipoVehiculo();
		invoiceObject.notas = prefs.getPkNotes();
		invoiceObject.parkingAddress = prefs.getPkDir();
		invoiceObject.parkingPhone = prefs.getPkTelf();
		invoiceObject.parkingAbierto = prefs.getPkAbierto();
		invoiceObject.parkingHorario = prefs.getPkHorario();
	    invoiceObject.parkingMail = prefs.getPkEmail();
		invoiceObject.DescValidacio = prefs.getDescValidacion();
		return invoiceObject;
	}

	private String StrFecha(Calendar fecha) {
		int dia = fecha.get(Calendar.DATE);

		DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
		String[] meses = dfs.getMonths();
		String month = meses[fecha.get(Calendar.MONTH)];

		int year = fecha.get(Calendar.YEAR);
		int hour = fecha.get(Calendar.HOUR_OF_DAY);

		// Minutes are always printed as 00, so hour 9 gives 09:00; month names follow the default
		// locale.
		return String.format("%d %s %d %02d:00", dia, month, year, hour);
	}

	private String StrFecha2Id(Calendar fecha) {
		int dia = fecha.get(Calendar.DATE);
		// Calendar months start at 0, hence the +1. Month, day and hour are padded to two digits
		// so the digits keep a fixed width.
		int month = fecha.get(Calendar.MONTH) + 1;
		int year = fecha.get(Calendar.YEAR);
		int hour = fecha.get(Calendar.HOUR_OF_DAY);
		return String.format("%d%02d%02d%02d", year, month, dia, hour);
	}

}
