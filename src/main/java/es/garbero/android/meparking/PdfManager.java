/*
 * Builds a one-page A4 invoice PDF in the public Downloads folder with iText. The constructor must
 * run first. It loads a Unicode base font, derives every Font from it, and stores the Context in
 * static fields that the static section writers read. createPdfDocument resolves the target path
 * and opens the document. It then writes the metadata, the logo, the client block, the parking and
 * price block and the closing note in that order before closing it. Because this state is static,
 * a newer instance replaces the context and fonts that an earlier one uses.
 */
package es.garbero.android.meparking;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//This class create the invoice as a PDF document
public class PdfManager {
/**
 * Fonts built from the shared unicode BaseFont. They are null until an instance is constructed, so
 * the static add methods depend on the constructor having run.
 */
private static Font catFont ;
private static Font subFont;
private static Font fontBold;
private static Font normalFont;
private static Font italicFont;
private static Font italicFontBold;
private static Font smallItalicFont;
/**
 * Context used for string resources and toasts. It is static, so it holds the context passed to
 * the latest constructor call.
 */
private static Context mContext;
private static BaseFont unicode;
private static File fontFile = new File("assets/fonts/arialuni.ttf");
// We need this, in other case the euro symbol wont appear as special character

	//Constructor
	public PdfManager(Context context) throws IOException, DocumentException{
		mContext = context;
		// IDENTITY_H with embedding set to true writes the font into the PDF, so any glyph the
		// font has can be drawn, not only those of a single-byte code page.
		unicode = BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, true);
		catFont = new Font(unicode, 22, Font.BOLD, BaseColor.BLACK);
		subFont = new Font(unicode, 16, Font.BOLD, BaseColor.BLACK);
	    fontBold = new Font(unicode, 12, Font.BOLD, BaseColor.BLACK);
	    normalFont = new Font(unicode, 12, Font.NORMAL, BaseColor.BLACK);
	    smallItalicFont = new Font(unicode, 10, Font.ITALIC, BaseColor.BLACK);
	    italicFont = new Font(unicode, 12, Font.ITALIC, BaseColor.BLACK);
	    italicFontBold = new Font(unicode, 12, Font.BOLDITALIC, BaseColor.BLACK);
	}
	
	//Generate the Pdf document, with Invoice generated from an object "InvoiceObject"
	public int createPdfDocument(InvoiceObject invoiceObject,  String pdfName) {
		// Stays 0 when any exception is thrown; the exception is only printed, and the caller
		// shows its own error message for 0.
		int result = 0;
		 try {
			 String fullFileName = createDirectoryAndFileName(pdfName);
			 if (fullFileName.length() > 0) {
		        // 72-point margins give one inch on every side; addImage reuses the same 72 to
		        // place the logo inside the top-right margin corner.
		        Document document = new Document(PageSize.A4, 72, 72, 72, 72); //Create the document
		        // The writer is attached before open so that everything added after open is
		        // written to the file.
		        PdfWriter.getInstance(document, new FileOutputStream(fullFileName));
		        document.open(); //Open the doc for write Data
		        addMetaData(document);
		        // The call order here is the order of content on the page, except the logo, which
		        // has an absolute position and does not push the paragraphs down.
		        addImage(document);
		        addTitlePage(document, invoiceObject);
		        addInvoiceContent(document, invoiceObject);
		        addEndNote(document);
		        document.close(); //Close doc: invoice is done. 
		 		Toast.makeText(mContext, R.string.pdf_creado, Toast.LENGTH_SHORT ).show();
			 }
		 result = 1; //result ok
		 
	 } catch (Exception e) {
	     e.printStackTrace();
	 }
	return result;
	}
	
	//Set the name of the file and his location in the sdcard
	private String createDirectoryAndFileName(String filename) {

		// Stays null unless storage is mounted and Downloads is a directory; each failure path
		// shows a toast instead of throwing.
		String fullFileName = null;
	    String sd = Environment.getExternalStorageState();
	    File pdfName;
	    if (Environment.MEDIA_MOUNTED.equals(sd)) {

		    //Save the file to the DOWNLOAD directory
	    	File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		    if (!sdCard.isDirectory()) {
				Toast.makeText(mContext, R.string.pdf_no_sdcard, Toast.LENGTH_LONG ).show();
			} else {
				String dir =sdCard.toString();
				pdfName = new File(dir+File.separator+filename);
				try {
					// A file with the same name is deleted so the new invoice takes its place; the
					// result of delete is not checked.
					if (pdfName.exists()) { //if exists we remove the old file
						pdfName.delete();
					}
					fullFileName = pdfName.getPath();
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, R.string.pdf_err_createfile, Toast.LENGTH_SHORT ).show();
				}
			}

	    } else {
			Toast.makeText(mContext, R.string.pdf_err_createfile, Toast.LENGTH_SHORT ).show();
		}
		return fullFileName;
	}

	//Set pdf metadata
	private static void addMetaData(Document document) {
	    document.addTitle("meParking");
	    document.addSubject("Bono");
	}
	
	
	//Write the page title, Id invoice, date, client info.
	private static void addTitlePage(Document document, InvoiceObject invoiceObject)
	       throws DocumentException {
	    Paragraph preface = new Paragraph();
	    addEmptyLine(preface, 1);
	    // Prints the current time through Date.toString; the booking entry and exit dates appear
	    // later, in addInvoiceContent.
	    preface.add(new Paragraph(mContext.getResources().getString(R.string.fecha)+"  "+new Date().toString(), italicFont));
	    // No font is passed here, so this line uses iText's default font rather than the unicode
	    // one.
	    preface.add(new Paragraph("Id: "+invoiceObject.id));
	    addEmptyLine(preface, 1);
	    // Lets write a big header
	    preface.add(new Paragraph(mContext.getResources().getString(R.string.cliente)+": " + invoiceObject.clientName + " " + invoiceObject.clientSurname,
                subFont));
	    preface.add(new Paragraph(mContext.getResources().getString(R.string.pdf_telef)+": " + invoiceObject.clientPhone, normalFont));
	    preface.add(new Paragraph(mContext.getResources().getString(R.string.pdf_direccion)+": " + invoiceObject.clientAddress, normalFont));
	    preface.add(new Paragraph(mContext.getResources().getString(R.string.pdf_email)+": " + invoiceObject.clientEmail, normalFont));
	    preface.add(new Paragraph(mContext.getResources().getString(R.string.pdf_matricula)+": " + invoiceObject.matricula, normalFont));
	    document.add(preface);
	}
	
	//Add info about the parking, entrance, exit, total invoice
	private static void addInvoiceContent(Document document, InvoiceObject invoiceObject)
	        throws DocumentException {
		Paragraph paragraph = new Paragraph();
	    addEmptyLine(paragraph, 2);
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.parking)+":  " + invoiceObject.parkingName, fontBold));
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.Entrada)+":  " + invoiceObject.dateIn));
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.Salida)+":    " + invoiceObject.dateOut));
	    addEmptyLine(paragraph, 1);
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.pdf_direccion)+":  " + invoiceObject.parkingAddress));
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.pdf_latitud)+":  " + invoiceObject.lat));
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.pdf_longitud)+":  " + invoiceObject.lon));
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.pdf_telef)+":  " + invoiceObject.parkingPhone));
        paragraph.add(new Paragraph(mContext.getResources().getString(R.string.pdf_email)+":  " + invoiceObject.parkingMail));
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.pdf_horario)+":  " + invoiceObject.parkingHorario));
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.pdf_abierto)+":  " + invoiceObject.parkingAbierto));
	    // The validation label is followed on its own line by the stored validation description.
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.validacion_bono)));
	    paragraph.add(new Paragraph(invoiceObject.DescValidacio));
	    addEmptyLine(paragraph, 2);
	    // %.2f rounds to two decimals with the default locale, so the decimal separator follows
	    // the device language.
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.pdf_base)+":  " + String.format("%.2f",invoiceObject.pBase) + "\u20ac"));
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.pdf_iva)+":  " + String.format("%.2f",invoiceObject.iva) + "\u20ac"));
	    paragraph.add(new Paragraph(mContext.getResources().getString(R.string.pdf_precio_total)+":  " + String.format("%.2f",invoiceObject.total) + "\u20ac", fontBold));
	    document.add(paragraph);
	    
	}

	//Add a warning note about the voucher, and some notes
	private static void addEndNote(Document document) throws DocumentException {
	        Paragraph paragraph = new Paragraph();
	        addEmptyLine(paragraph, 2);
	        paragraph.add(new Paragraph(mContext.getResources().getString(R.string.w_bono), smallItalicFont));
	    document.add(paragraph);
	}
	
	//Add blank lines
	private static void addEmptyLine(Paragraph paragraph, int number) {
	        // A paragraph holding a single space acts as a blank line; a count of 0 or less adds
	        // nothing.
	        for (int i = 0; i < number; i++) {
	            paragraph.add(new Paragraph(" "));
	        }
	}
	
	private static void addImage(Document document) throws IOException, DocumentException {
		// The logo drawable is re-encoded as JPEG at quality 60 so that iText can build an Image
		// from plain bytes.
		Bitmap bitMap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_meparking);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitMap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
		byte[] bitMapData = stream.toByteArray();
		Image logo = Image.getInstance(bitMapData );
		Rectangle rectA4 = document.getPageSize();// size of the page
		logo.scaleAbsolute(200,200);//image fits into a rectange area of 200 points
		// On A4 (595 x 842 points) this gives x = 595 - 200 - 72 = 323 and y = 842 - 200 - 72 =
		// 570 for the lower-left corner of the logo.
		logo.setAbsolutePosition(rectA4.getWidth()-200-72, rectA4.getHeight()-200-72); //position the image 72 points from right and top margins.
		document.add(logo);
	}
	
	@SuppressWarnings("unused")
	private String StrFecha() {
		String fecha;
		Calendar c = Calendar.getInstance();

		int dia = c.get(Calendar.DATE);

		DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
		String[] meses = dfs.getMonths();
		String month = meses[c.get(Calendar.MONTH)];
		
		int year = c.get(Calendar.YEAR);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		
		// Minutes are always printed as 00, so only the hour is shown; hour 9 gives 09:00, and the
		// month name follows the default locale.
		fecha = String.format("%d %s %d %02d:00", dia, month, year, hour);
		
		return fecha;
	}

}
