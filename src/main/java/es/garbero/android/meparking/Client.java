package es.garbero.android.meparking;

/**
 * A registered client as the server gives it. id is -2 when login and password don't match, -1
 * on error.
 */
public class Client {
	int id = -1;
	String name = "";
	String surname = "";
	String direccion = "";
	String telf = "";
	String email = "";

	public String getName() { return name; }
	public String getSurname() { return surname; }
	public String getDireccion() { return direccion; }
	public String getTelf() { return telf; }
	public String getEmail() { return email; }
}
