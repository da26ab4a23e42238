/*
 * Adds the unregistered client's name, surnames, mail, phone and the vehicle's plate, make and
 * model to a Venta; each starts empty and InterfaceDBRemote URL-encodes each into the sale
 * request.
 */
package es.garbero.android.meparking;

/**
 * Sale of an unregistered client, with the client's and vehicle's data.
 */
public class VentaClNoReg2 extends Venta {
	String nombre = "";
	String apellidos = "";
	String mail = "";
	String telf = "";
	String matricula = "";
	String marca = "";
	String modelo = "";

	public void setNombre(String s) { nombre = s; }
	public String getNombre() { return nombre; }
	public void setApellidos(String s) { apellidos = s; }
	public String getApellidos() { return apellidos; }
	public void setMail(String s) { mail = s; }
	public String getMail() { return mail; }
	public void setTelf(String s) { telf = s; }
	public String getTelf() { return telf; }
	public void setMatricula(String s) { matricula = s; }
	public String getMatricula() { return matricula; }
	/**
	 * marca and modelo have setters only; they are read as fields.
	 */
	public void setMarca(String s) { marca = s; }
	public void setModelo(String s) { modelo = s; }
}
