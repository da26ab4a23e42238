package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement of the app's remote server, for running and testing on this machine.
 * Zones, parkings and clients come from stubs/stubserver/data.json (path relative to the
 * project root); sales are kept in memory. Every answer is computed from those two.
 * Listens on 127.0.0.1 only.
 */
public class ParkingServer {
	static final String DATA_FILE = "stubs/stubserver/data.json";
	static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH");
	static final String[] OPEN_DAY = {"openLun","openMar","openMie","openJue","openVie","openSab","openDom"};

	/** Mails received on /mail, one map of form fields each. */
	public final List<Map<String,String>> mails = new CopyOnWriteArrayList<>();

	private final HttpServer server;
	private final JSONArray centrados, parkings, clients;
	// Ventas guardadas; acceso siempre con synchronized(ventas)
	private final List<Venta> ventas = new ArrayList<>();

	static class Venta {
		int id, idParking;
		LocalDateTime in, out;
		Map<String,String> datos;
	}

	private ParkingServer(int port) throws IOException {
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
			centrados = data.getJSONArray("centrados");
			parkings = data.getJSONArray("parkings");
			clients = data.getJSONArray("clients");
		} catch (JSONException e) {
			throw new IOException("bad " + DATA_FILE, e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(null); // un solo hilo basta
	}

	public static ParkingServer start(int port) throws IOException {
		ParkingServer s = new ParkingServer(port);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8180;
		ParkingServer s = start(port);
		System.out.println("ParkingServer on http://127.0.0.1:" + s.getPort());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			Map<String,String> q = parseForm(ex.getRequestURI().getRawQuery());
			Object resp = null;
			if (method.equals("GET")) {
				switch (path) {
				case "/status": resp = new JSONObject().put("status", 0); break;
				case "/centrados": resp = centrados; break;
				case "/parkings": resp = parkingsList(q); break;
				case "/parking": resp = parkingInfo(toInt(q.get("id"))); break;
				case "/disp": resp = disp(q); break;
				case "/client": resp = client(q.get("login"), q.get("pass")); break;
				}
			} else if (method.equals("POST") && (path.equals("/venta") || path.equals("/mail"))) {
				q.putAll(parseForm(readBody(ex.getRequestBody())));
				resp = path.equals("/venta") ? venta(q) : mail(q);
			}
			if (resp == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] b = resp.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static String readBody(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	static Map<String,String> parseForm(String s) {
		Map<String,String> m = new HashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String par : s.split("&")) {
			int i = par.indexOf('=');
			String k = i < 0 ? par : par.substring(0, i);
			String v = i < 0 ? "" : par.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static LocalDateTime toFecha(String s) {
		try {
			return LocalDateTime.parse(s, FECHA);
		} catch (DateTimeParseException | NullPointerException e) {
			return null;
		}
	}

	// ---- Endpoints ----

	private JSONArray parkingsList(Map<String,String> q) throws JSONException {
		// "zona" no se usa: el idList ya elige los parkings
		JSONArray res = new JSONArray();
		int idList = toInt(q.get("idList"));
		LocalDateTime in = toFecha(q.get("fechaIn")), out = toFecha(q.get("fechaOut"));
		if (in == null || out == null)
			return res;
		int tipo = toInt(q.get("tipoVehiculo"));
		for (int i = 0; i < parkings.length(); i++) {
			JSONObject p = parkings.getJSONObject(i);
			if (p.getInt("idList") != idList)
				continue;
			JSONObject o = calcDisp(p, in, out, tipo);
			o.put("name", p.getString("name"));
			o.put("lat", p.getDouble("lat"));
			o.put("lon", p.getDouble("lon"));
			o.put("idList", idList);
			res.put(o);
		}
		return res;
	}

	private JSONObject parkingInfo(int id) throws JSONException {
		JSONObject p = findParking(id);
		if (p == null)
			return new JSONObject();
		// id y pDia del detalle se toman siempre del propio parking
		JSONObject info = new JSONObject(p.getJSONObject("info").toString());
		info.put("id", id);
		info.put("pDia", p.getDouble("pDia"));
		return info;
	}

	private JSONObject disp(Map<String,String> q) throws JSONException {
		JSONObject p = findParking(toInt(q.get("id")));
		LocalDateTime in = toFecha(q.get("fechaIn")), out = toFecha(q.get("fechaOut"));
		if (p == null || in == null || out == null)
			return new JSONObject().put("id", -1);
		return calcDisp(p, in, out, toInt(q.get("tipoVehiculo")));
	}

	private JSONObject client(String login, String pass) throws JSONException {
		JSONObject c = findClient(login, pass);
		if (c == null)
			return new JSONObject().put("id", -2);
		JSONObject o = new JSONObject();
		for (String k : new String[] {"id","name","surname","direccion","telf","email"})
			o.put(k, c.get(k));
		return o;
	}

	private JSONObject venta(Map<String,String> q) throws JSONException {
		Venta v = new Venta();
		v.idParking = toInt(q.get("idParking"));
		v.in = toFecha(q.get("fechaIn"));
		v.out = toFecha(q.get("fechaOut"));
		if (findParking(v.idParking) == null || v.in == null || v.out == null)
			return new JSONObject().put("id", -1);
		// con login es una venta de cliente registrado; sin él, de cliente no registrado
		String login = q.get("login");
		if (login != null && !login.isEmpty() && findClient(login, q.get("pass")) == null)
			return new JSONObject().put("id", -2);
		v.datos = q;
		synchronized (ventas) {
			v.id = ventas.size() + 1;
			ventas.add(v);
		}
		return new JSONObject().put("id", v.id);
	}

	private JSONObject mail(Map<String,String> q) throws JSONException {
		mails.add(q);
		return new JSONObject().put("ok", true);
	}

	// ---- Reglas ----

	/** Availability and price of a parking for a stay: {"id","disp","msg","precio"}. */
	private JSONObject calcDisp(JSONObject p, LocalDateTime in, LocalDateTime out, int tipo) throws JSONException {
		JSONObject info = p.getJSONObject("info");
		int disp = 0, msg = 0;
		int diaIn = in.getDayOfWeek().getValue() - 1, diaOut = out.getDayOfWeek().getValue() - 1;
		if (!takesVehicle(p, tipo)) {
			disp = 5;
		} else if (!info.getBoolean(OPEN_DAY[diaIn]) || !info.getBoolean(OPEN_DAY[diaOut])) {
			disp = 1;
		} else if (!info.getBoolean("obert24h") && (!inHours(info, in) || !inHours(info, out))) {
			disp = 2;
			msg = (inHours(info, in) ? 0 : 1) + (inHours(info, out) ? 0 : 2);
		} else if (ventasSolapadas(p.getInt("id"), in, out) >= p.getInt("plazas")) {
			disp = 4;
		} else if (p.getInt("restricciones") != 0) {
			disp = 3;
			msg = p.getInt("restricciones");
		}
		return new JSONObject().put("id", p.getInt("id")).put("disp", disp).put("msg", msg)
				.put("precio", precio(p.getDouble("pDia"), in, out));
	}

	static boolean takesVehicle(JSONObject p, int tipo) throws JSONException {
		JSONArray t = p.getJSONArray("tiposVehiculo");
		for (int i = 0; i < t.length(); i++)
			if (t.getInt(i) == tipo)
				return true;
		return false;
	}

	/** Hour inside [horaAper, horaCier), or the Fest hours on Sunday. */
	static boolean inHours(JSONObject info, LocalDateTime f) throws JSONException {
		boolean fest = f.getDayOfWeek().getValue() == 7;
		int aper = minutos(info.getString(fest ? "horaAperFest" : "horaAper"));
		int cier = minutos(info.getString(fest ? "horaCierFest" : "horaCier"));
		int m = f.getHour() * 60;
		return m >= aper && m < cier;
	}

	static int minutos(String hhmm) {
		String[] s = hhmm.split(":");
		return Integer.parseInt(s[0].trim()) * 60 + (s.length > 1 ? Integer.parseInt(s[1].trim()) : 0);
	}

	private int ventasSolapadas(int idParking, LocalDateTime in, LocalDateTime out) {
		int n = 0;
		synchronized (ventas) {
			for (Venta v : ventas)
				if (v.idParking == idParking && v.in.isBefore(out) && in.isBefore(v.out))
					n++;
		}
		return n;
	}

	/** Whole days (hours / 24 rounded up, at least 1) x pDia, rounded to 2 decimals. */
	static double precio(double pDia, LocalDateTime in, LocalDateTime out) {
		long horas = Duration.between(in, out).toHours();
		long dias = Math.max(1, (horas + 23) / 24);
		return Math.round(dias * pDia * 100) / 100.0;
	}

	// ---- Datos ----

	private JSONObject findParking(int id) throws JSONException {
		for (int i = 0; i < parkings.length(); i++)
			if (parkings.getJSONObject(i).getInt("id") == id)
				return parkings.getJSONObject(i);
		return null;
	}

	private JSONObject findClient(String login, String pass) throws JSONException {
		if (login == null || pass == null)
			return null;
		for (int i = 0; i < clients.length(); i++) {
			JSONObject c = clients.getJSONObject(i);
			if (c.getString("login").equals(login) && c.getString("pass").equals(pass))
				return c;
		}
		return null;
	}
}
