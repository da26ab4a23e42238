/*
 * Common sale fields, set one by one; InterfaceDBRemote reads them directly, formatting both dates
 * to the hour and sending the amount and pay id.
 */
package es.garbero.android.meparking;

import java.util.Calendar;

/**
 * Sale data shared by VentaClReg and VentaClNoReg2.
 */
public class Venta {
	float importeConIva;
	int idParking;
	int tipoVehiculo;
	Calendar fechaEntrada;
	Calendar fechaSalida;
	String payid;

	public void setImporteConIva(float importe) { importeConIva = importe; }
	public void setIdParking(int id) { idParking = id; }
	public void setTipoVehiculo(int tipo) { tipoVehiculo = tipo; }
	public void setFechaEntrada(Calendar f) { fechaEntrada = f; }
	public void setFechaSalida(Calendar f) { fechaSalida = f; }
	public void setPayid(String id) { payid = id; }
}
