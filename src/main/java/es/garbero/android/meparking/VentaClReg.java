package es.garbero.android.meparking;

/**
 * Sale of a registered client, who is known by login and password.
 */
public class VentaClReg extends Venta {
	String login = "";
	String pass = "";

	public void setLogin(String s) { login = s; }
	public String getLogin() { return login; }
	public void setPass(String s) { pass = s; }
	public String getPass() { return pass; }
}
