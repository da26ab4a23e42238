package es.garbero.android.meparking;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Access to the remote server (HTTP with JSON answers). Downloads are written through the content
 * resolver. The server address is the system property "meparking.server", this machine by
 * default.
 */
public class InterfaceDBRemote {

	static final String SERVER = "meparking.server";

	ContentResolver cr = null;
	String url;
	int status = -1;
	// Last sale stored, for postData2Mail
	String lastVenta = null;

	public InterfaceDBRemote(ContentResolver cr) {
		this.cr = cr;
		url = System.getProperty(SERVER, "http://localhost:8180");
		try {
			status = new JSONObject(Get("/status")).getInt("status");
		} catch (IOException | JSONException e) {
			status = -1;
		}
	}

	/**
	 * -1 when the server can't be reached.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Writes the zones into Maps_table. A zone whose id was saved with setIdCentOrder keeps that
	 * order. Returns the number of zones, or -1.
	 */
	public int getCentrados(shPrefs prefs) {
		try {
			JSONArray a = new JSONArray(Get("/centrados"));
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				int id = o.getInt("id");
				int order = o.getInt(ParkingProvider.Maps.ID_ORDER);
				for (int n = 1; n <= 4; n++)
					if (prefs.getIdCentOrder(n) == id)
						order = n;

				ContentValues cv = new ContentValues();
				cv.put(ParkingProvider.Maps._ID, id);
				cv.put(ParkingProvider.Maps.ID_ZONA, o.getInt(ParkingProvider.Maps.ID_ZONA));
				cv.put(ParkingProvider.Maps.LAT, (float) o.getDouble(ParkingProvider.Maps.LAT));
				cv.put(ParkingProvider.Maps.LON, (float) o.getDouble(ParkingProvider.Maps.LON));
				cv.put(ParkingProvider.Maps.ZOOM, o.getInt(ParkingProvider.Maps.ZOOM));
				cv.put(ParkingProvider.Maps.ID_ORDER, order);
				cv.put(ParkingProvider.Maps.ID_LIST, o.getInt(ParkingProvider.Maps.ID_LIST));
				cv.put(ParkingProvider.Maps.ID_PAIS, o.getInt(ParkingProvider.Maps.ID_PAIS));
				cv.put(ParkingProvider.Maps.NAME, o.getString(ParkingProvider.Maps.NAME));
				if (cr.update(ParkingProvider.CONTENT_URI_MAPS, cv, ParkingProvider.Maps._ID + "=?", new String[] {"" + id}) == 0)
					cr.insert(ParkingProvider.CONTENT_URI_MAPS, cv);
			}
			return a.length();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Writes the parkings of list idList for the search conditions into Base_table. Returns their
	 * number, or -1.
	 */
	public int getParkings(SearchCond sc, int idList, MyGps gps) {
		try {
			JSONArray a = new JSONArray(Get("/parkings?idList=" + idList + "&zona=" + sc.GetZona() + Stay(sc)));
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				PBase pk = new PBase();
				// A stored row keeps its disp and distance, so setNewDisp sees the change
				pk.get(cr, o.getInt("id"));
				pk.setId(o.getInt("id"));
				pk.setName(o.getString("name"));
				pk.setCoor((float) o.getDouble("lat"), (float) o.getDouble("lon"));
				pk.setMsg(o.getInt("msg"));
				pk.setPrecio((float) o.getDouble("precio"));
				pk.setIdList(o.getInt("idList"));
				// setNewDisp needs a fix for the distance
				if (gps.GetLastLocation() != null)
					pk.setNewDisp(gps, o.getInt("disp"));
				else
					pk.setDisp(o.getInt("disp"));
				pk.addOrUpdate(cr);
			}
			return a.length();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public PInfo3 getParkingInfo(int id, int tipoVehiculo) {
		try {
			return new PInfo3().fromJSON(Get("/parking?id=" + id + "&tipoVehiculo=" + tipoVehiculo));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The server's current disp, msg and price of the parking for the stay; null on failure.
	 */
	public PBase getParkingLastDisp(int id, SearchCond sc) {
		try {
			JSONObject o = new JSONObject(Get("/disp?id=" + id + Stay(sc)));
			PBase pk = new PBase();
			pk.setId(o.getInt("id"));
			pk.setDisp(o.getInt("disp"));
			pk.setMsg(o.getInt("msg"));
			pk.setPrecio((float) o.getDouble("precio"));
			return pk;
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * id -2 when login and password don't match, -1 on error.
	 */
	public Client getClient(String login, String pass) {
		Client client = new Client();
		try {
			JSONObject o = new JSONObject(Get("/client?login=" + Uri.encode(login) + "&pass=" + Uri.encode(pass)));
			client.id = o.getInt("id");
			client.name = o.optString("name");
			client.surname = o.optString("surname");
			client.direccion = o.optString("direccion");
			client.telf = o.optString("telf");
			client.email = o.optString("email");
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			client.id = -1;
		}
		return client;
	}

	/**
	 * The new sale's id; -1 on error.
	 */
	public int addVentaNoReg(VentaClNoReg2 v) {
		return AddVenta(v, "&nombre=" + Uri.encode(v.nombre) + "&apellidos=" + Uri.encode(v.apellidos) +
				"&mail=" + Uri.encode(v.mail) + "&telf=" + Uri.encode(v.telf) + "&matricula=" + Uri.encode(v.matricula) +
				"&marca=" + Uri.encode(v.marca) + "&modelo=" + Uri.encode(v.modelo));
	}

	/**
	 * The new sale's id; -1 on error, -2 when login and password don't match.
	 */
	public int addVentaReg(VentaClReg v) {
		return AddVenta(v, "&login=" + Uri.encode(v.login) + "&pass=" + Uri.encode(v.pass));
	}

	/**
	 * Hands the last sale stored by this object to the server's mail step.
	 */
	public void postData2Mail() {
		if (lastVenta == null)
			return;
		try {
			Post("/mail", lastVenta);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int AddVenta(Venta v, String cliente) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH");
		String form = "idParking=" + v.idParking + "&tipoVehiculo=" + v.tipoVehiculo +
				"&fechaIn=" + sdf.format(v.fechaEntrada.getTime()) + "&fechaOut=" + sdf.format(v.fechaSalida.getTime()) +
				"&importe=" + v.importeConIva + "&payid=" + Uri.encode(v.payid) + cliente;
		try {
			int id = new JSONObject(Post("/venta", form)).getInt("id");
			if (id > 0)
				lastVenta = form + "&idVenta=" + id;
			return id;
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private String Stay(SearchCond sc) {
		return "&fechaIn=" + sc.getHttpFechaIn() + "&fechaOut=" + sc.getHttpFechaOut() + "&tipoVehiculo=" + sc.GetVehicle();
	}

	private HttpURLConnection Open(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		return c;
	}

	private String Get(String path) throws IOException {
		return Read(Open(path));
	}

	private String Post(String path, String form) throws IOException {
		HttpURLConnection c = Open(path);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return Read(c);
	}

	private String Read(HttpURLConnection c) throws IOException {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte b[] = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		in.close();
		c.disconnect();
		return buf.toString("UTF-8");
	}
}
