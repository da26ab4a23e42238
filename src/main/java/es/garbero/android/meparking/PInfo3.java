/*
 * Holds the details of one parking site: seat counts, prices, opening hours, contact strings and
 * three groups of yes/no flags. The flags are kept in fixed-size boolean arrays, and each array
 * slot is tied by position to a JSON key in a matching static name array. toJSon writes every
 * field to one flat JSON object. fromJSON reads that same key set back into a new instance, so the
 * two methods must be kept in step with each other. Apart from those two methods, the class only
 * stores values through its getters and setters.
 */
package es.garbero.android.meparking;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PInfo3 {
	/**
	 * Set one at a time or all at once through setPlazas; each is serialized under a key spelled
	 * like its field.
	 */
	int plazasTot,plazasLow,plazasAbo,plazasDisc;
	/**
	 * Stored as float, but fromJSON reads these through getDouble and narrows them, so a value may
	 * not come back bit-identical.
	 */
	float alturaMax,pDia;
	float pMin1F,pMin2F,pMin3F;
	/**
	 * These start as empty strings, so toJSon always has a value to write. If a setter is given
	 * null, JSONObject.put removes that key instead, and fromJSON then fails on the missing key
	 * and returns null.
	 */
	String horaAper="",horaCier="",horaAperFest="",horaCierFest="";
	boolean Obert24h;
	/**
	 * Must equal the length of strServ, because the serialization loops index servicio and strServ
	 * together from 0 to NSERV-1.
	 */
	static final int NSERV = 13;
	/**
	 * Slot i means the flag whose JSON key is strServ[i].
	 */
	boolean servicio[] = new boolean [NSERV];
	/**
	 * Must equal the length of strCerca for the same reason as NSERV.
	 */
	static final int NCERCA = 5;
	boolean cercania[] = new boolean [NCERCA];
	/**
	 * Slot 0 pairs with key openLun and slot 6 with openDom; the loops use the literal 7 rather
	 * than a constant.
	 */
	boolean openDay[] = new boolean [7];
	/**
	 * Stays -1 until setId is called or the value is read from JSON.
	 */
	int id = -1;
	String dir="",telef="",email="",descValidacion="",tipoPago="";
	String hospital="",tour="",metro="";
	boolean bNeedMatricula = false;
	/**
	 * The position of each key fixes which servicio slot it carries. Reordering or inserting keys
	 * changes the meaning of flags in any JSON already stored or sent.
	 */
	static final String strServ[] = {"teLloguerCotxe","teLloguerMotos","teVideoVig","teBike","teCarWash","teTeleTac","teWifi","teWater","teWaterRes","teShower","teTaquilla","elecCar","elecMb"};
	static final String strCerca[] ={"teTren","teBus","teAirport","tePort","teTaxi"};
	static final String strOpenDay[] ={"openLun","openMar","openMie","openJue","openVie","openSab","openDom"};
	PInfo3() {
	}
	/**
	 * None of the indexed setters or getters checks its index; a value outside the array's length
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void setServ(int i, boolean serv) {
		servicio[i] = serv;
	}
	public boolean getServ(int i) {
		return servicio[i];
	}
	public void setOpenDay(int i, boolean open) {
		openDay[i] = open;
	}
	public boolean getOpenDay(int i) {
		return openDay[i];
	}
	public void setCerca(int i, boolean cerca) {
		cercania[i] = cerca;
	}
	public boolean getCerca(int i) {
		return cercania[i];
	}
	public void setHoraAper(String horaAper) {
		this.horaAper = horaAper;
	}
	public void setHoraCier(String horaCier) {
		this.horaCier = horaCier;
	}
	public void setHoraAperFest(String horaAperFest) {
		this.horaAperFest = horaAperFest;
	}
	public String getHoraAper() {
		return horaAper;
	}
	public String getHoraCier() {
		return horaCier;
	}
	public String getHoraAperFest() {
		return horaAperFest;
	}
	public String getHoraCierFest() {
		return horaCierFest;
	}
	public void setHoraCierFest(String horaCierFest) {
		this.horaCierFest = horaCierFest;
	}
	public int getPlazasTot() {
		return plazasTot;
	}

	public void setPlazasTot(int plazasTot) {
		this.plazasTot = plazasTot;
	}

	public int getPlazasLow() {
		return plazasLow;
	}

	public void setPlazasLow(int plazasLow) {
		this.plazasLow = plazasLow;
	}

	public int getPlazasAbo() {
		return plazasAbo;
	}

	public void setPlazasAbo(int plazasAbo) {
		this.plazasAbo = plazasAbo;
	}

	public int getPlazasDisc() {
		return plazasDisc;
	}

	public void setPlazasDisc(int plazasDisc) {
		this.plazasDisc = plazasDisc;
	}
	public String getMetro() {
		return metro;
	}
	public void setMetro(String metro) {
		this.metro = metro;
	}
	public String getTour() {
		return tour;
	}
	public void setTour(String tour) {
		this.tour = tour;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getTipoPago() {
		return tipoPago;
	}
	public void setTipoPago(String tipoPago) {
		this.tipoPago = tipoPago;
	}
	public String getDescValidacion() {
		return descValidacion;
	}
	public void setDescValidacion(String descValidacion) {
		this.descValidacion = descValidacion;
	}
	public float getpMin1F() {
		return pMin1F;
	}
	public void setpMin1F(float pMin1F) {
		this.pMin1F = pMin1F;
	}
	public float getpMin2F() {
		return pMin2F;
	}
	public void setpMin2F(float pMin2F) {
		this.pMin2F = pMin2F;
	}
	public float getpMin3F() {
		return pMin3F;
	}
	public void setpMin3F(float pMin3F) {
		this.pMin3F = pMin3F;
	}
	public float getpDia() {
		return pDia;
	}
	public void setpDia(float pDia) {
		this.pDia = pDia;
	}
	public float getAlturaMax() {
		return alturaMax;
	}
	public void setAlturaMax(float alturaMax) {
		this.alturaMax = alturaMax;
	}
	public void setId(int id) {this.id = id;}
	public int getId() {return id;}

	public void setDir(String dir) {this.dir = dir;}
	public void setTelef(String telef) {this.telef = telef;}
	public void setEmail(String email) {this.email = email;}
	public String getEmail(){return email;};
	/**
	 * Sets all four counts in one call, in the same order as the fields are declared.
	 */
	public void setPlazas(int pTot, int pLow, int pAbo, int pDisc) {
		plazasTot=pTot; plazasLow=pLow; plazasAbo=pAbo; plazasDisc=pDisc;		
	}
	public String getDir() {return dir;}

	public String getTelef() {return telef;	}

	public boolean getObert24h() {	return Obert24h;}
	public void setObert24h(boolean obert24h) {	Obert24h = obert24h;}
	public boolean getMatriculaObligatoria() {return bNeedMatricula;}
	public void setMatriculaObligatoria(boolean bMat) {bNeedMatricula = bMat;}

	/**
	 * Builds a JSON object holding every field and returns its text; the keys are exactly the ones
	 * fromJSON requires.
	 */
	public String toJSon() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id",id);
			jsonObj.put("plazasTot",plazasTot);
			jsonObj.put("plazasLow",plazasLow);
			jsonObj.put("plazasAbo",plazasAbo);
			jsonObj.put("plazasDisc",plazasDisc);
			jsonObj.put("dir",dir);
			jsonObj.put("telef",telef);
			jsonObj.put("email",email);
			jsonObj.put("metro",metro);
			jsonObj.put("tour",tour);
			jsonObj.put("hospital",hospital);
			jsonObj.put("tipoPago",tipoPago);
			jsonObj.put("descValidacion",descValidacion);
			jsonObj.put("horaAper",horaAper);
			jsonObj.put("horaCier",horaCier);
			jsonObj.put("horaAperFest",horaAperFest);
			jsonObj.put("horaCierFest",horaCierFest);
			jsonObj.put("pMin1F", pMin1F);
			jsonObj.put("pMin2F", pMin2F);
			jsonObj.put("pMin3F", pMin3F);
			jsonObj.put("pDia", pDia);
			jsonObj.put("alturaMax", alturaMax);
			jsonObj.put("obert24h", Obert24h);
			jsonObj.put("matriculaObligatoria", bNeedMatricula);

			// Each flag array is written as separate top-level boolean keys, one per slot, not as
			// a JSON array.
			for (int i=0;i<NSERV;i++)
				jsonObj.put(strServ[i], servicio[i]);
			for (int i=0;i<NCERCA;i++)
				jsonObj.put(strCerca[i], cercania[i]);
			for (int i=0;i<7;i++)
				jsonObj.put(strOpenDay[i], openDay[i]);
		} catch (JSONException e1) {
			// The exception is only printed, so the caller still gets the text of whatever keys
			// were added before the failure.
			e1.printStackTrace();
		}
		return jsonObj.toString();
	}
	/**
	 * Parses the text into a fresh instance and leaves this object unchanged. Every key is read
	 * with a throwing getter, so a missing key or a wrong type makes the whole method return null
	 * rather than a partly filled object.
	 */
	public PInfo3 fromJSON(String s) {
		PInfo3 pk = new PInfo3();
		try {
			JSONObject respJSON = new JSONObject(s);
			pk.setId(respJSON.getInt("id"));
			pk.setDir(respJSON.getString("dir"));
			pk.setTelef(respJSON.getString("telef"));
			pk.setEmail(respJSON.getString("email"));
			pk.setDescValidacion(respJSON.getString("descValidacion"));
			// For example, 2.1 in the JSON becomes the nearest float, about 2.0999999.
			pk.setAlturaMax((float) respJSON.getDouble("alturaMax"));
			pk.setObert24h(respJSON.getBoolean("obert24h"));
			pk.setMatriculaObligatoria(respJSON.getBoolean("matriculaObligatoria"));
			pk.setHoraAper(respJSON.getString("horaAper"));
			pk.setHoraCier(respJSON.getString("horaCier"));
			pk.setHoraAperFest(respJSON.getString("horaAperFest"));
			pk.setHoraCierFest(respJSON.getString("horaCierFest"));
			pk.setpDia((float) respJSON.getDouble("pDia"));
			pk.setpMin1F((float) respJSON.getDouble("pMin1F"));
			pk.setpMin2F((float) respJSON.getDouble("pMin2F"));
			pk.setpMin3F((float) respJSON.getDouble("pMin3F"));
			pk.setPlazasTot(respJSON.getInt("plazasTot"));
			pk.setPlazasLow(respJSON.getInt("plazasLow"));
			pk.setPlazasAbo(respJSON.getInt("plazasAbo"));
			pk.setPlazasDisc(respJSON.getInt("plazasDisc"));
			// Reads the flags by the same position-to-key tables that toJSon writes, which is what
			// keeps a round trip consistent.
			for (int i=0;i<NSERV;i++)
				pk.setServ(i, respJSON.getBoolean(strServ[i]));
			for (int i=0;i<NCERCA;i++)
				pk.setCerca(i, respJSON.getBoolean(strCerca[i]));
			for (int i=0;i<7;i++)
				pk.setOpenDay(i, respJSON.getBoolean(strOpenDay[i]));
			pk.setMetro(respJSON.getString("metro"));
			pk.setHospital(respJSON.getString("hospital"));
			pk.setTour(respJSON.getString("tour"));
			pk.setTipoPago(respJSON.getString("tipoPago"));
		} catch (JSONException e1) {
			e1.printStackTrace();
			// Callers must check for null, because any parse failure ends up here.
			return null;
		}
		return pk;
	}
	@Override
	public String toString() {
		// Lists the scalar fields, then each flag array through Arrays.toString, for example
		// [true, false, ...].
		return "PInfo [id=" + id + ", plazasTot=" + plazasTot + ", plazasLow=" + plazasLow + ", plazasAbo=" + plazasAbo
				+ ", plazasDisc=" + plazasDisc + ", dir=" + dir + ", telef=" + telef + ", email=" + email + ", metro=" + metro
				+ ", tour=" + tour + ", hospital=" + hospital + ", tipoPago=" + tipoPago
				+ ", descValidacion=" + descValidacion + ", horaAper=" + horaAper + ", horaCier=" + horaCier
				+ ", horaAperFest=" + horaAperFest + ", horaCierFest=" + horaCierFest 
				+ ", pMin1F=" + pMin1F + ", pMin2F=" + pMin2F + ", pMin3F=" + pMin3F + ", pDia=" + pDia + ", alturaMax="
				+ alturaMax + ", Obert24h=" + Obert24h + ", matriculaObligatoria=" + bNeedMatricula
				+ ", servicio=" + Arrays.toString(servicio) + ", cercania=" + Arrays.toString(cercania) + ", openDay="
				+ Arrays.toString(openDay) + "]";
	}



}
