/*
 * Plain holder of a voucher's texts and numbers; each String starts empty, and coordinates and
 * amounts stay zero until set.
 */
package es.garbero.android.meparking;

/**
 * Data of one voucher, filled by ReservaActivity and written by PdfManager.
 */
public class InvoiceObject {
	String id = "";
	String clientName = "";
	String clientSurname = "";
	String clientAddress = "";
	String clientPhone = "";
	String clientEmail = "";
	String matricula = "";
	String parkingName = "";
	String dateIn = "";
	String dateOut = "";
	String parkingAddress = "";
	float lat;
	float lon;
	String parkingPhone = "";
	String parkingMail = "";
	String parkingHorario = "";
	String parkingAbierto = "";
	String DescValidacio = "";
	String notas = "";
	float pBase;
	float iva;
	float total;
}
