/*
 * Represents a parking record as mutable fields (contact and address text, space counts, opening
 * and closing hours kept as strings, prices, a height limit, a days value, a 24-hour flag and the
 * bNeedMatricula flag) together with two boolean arrays of services and nearby features. toJSon
 * flattens all of it into one JSON object, spreading each array over per-slot keys taken from
 * strServ and strCerca, and fromJSON parses that same layout into a fresh object. Key names in
 * both methods must match exactly, and the arrays exist only after the constructor allocates them.
 */
package es.garbero.android.meparking;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PInfo2 {
    // Constantes
    static final int NSERV = 13;
    static final int NCERCA = 5;

    /**
     * Index i of this table is the JSON key for servicio[i]; its length must stay 13 to match
     * NSERV, and inserting a key anywhere but the end shifts every later flag to a different key
     * in stored JSON.
     */
    static final String[] strServ = {"teLloguerCotxe","teLloguerMotos","teVideoVig",
                              "teBike","teCarWash","teTeleTac","teWifi",
                              "teWater","teWaterRes","teShower","teTaquilla",
                              "elecCar","elecMb"};
    /**
     * Five keys for the five cercania slots, written and read in this order.
     */
    static final String[] strCerca = {"teTren","teBus","teAirport",
                               "tePort","teTaxi"};

    // Get / Set
    public void setServ (int ndx, boolean val) { servicio[ndx] = val;}
    /**
     * Valid indices are 0 to 12; out-of-range access throws ArrayIndexOutOfBoundsException.
     */
    public boolean getServ (int ndx) { return servicio[ndx];}

    /**
     * Accepts indices 0 to 4 only.
     */
    public void setCerca (int ndx, boolean val) { cercania[ndx] = val;}
    public boolean getCerca (int ndx) { return cercania[ndx];}

    public void setHoraAper(String horaStr){ horaAper=horaStr;}
    public void setHoraCier(String horaStr){ horaCier=horaStr;}
    public void setHoraAperFest(String horaStr){ horaAperFest=horaStr;}
    public String getHoraAper() { return horaAper; }
    public String getHoraCier() { return horaCier; }
    public String getHoraAperFest() { return horaAperFest; }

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
    public void setTipoPago(String tipoPago) { this.tipoPago = tipoPago; }
    public String getDescValidacion() {
        return descValidacion;
    }
    public void setDescValidacion(String descValidacion) {this.descValidacion = descValidacion;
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

    public void setId(int id) { this.id = id; }
    public int getId() { return id; }
    public void setDir(String dir) { this.dir = dir; }
    public void setTelef(String telef) { this.telef = telef; }
    public void setEmail(String email) { this.email = email; }
    public String getEmail() {return email;}
    /**
     * Sets the four counts together; no consistency between them is enforced.
     */
    public void setPlazas(int plazasTot,int plazasLow,int plazasAbo,int plazasDisc) {
        this.plazasTot = plazasTot;
        this.plazasLow = plazasLow;
        this.plazasAbo = plazasAbo;
        this.plazasDisc = plazasDisc;
    }

    public String getDir() { return dir; }
    public String getTelef(){ return telef; }

    public int getDiesObert() {
        return DiesObert;
    }

    public void setDiesObert(int diesObert) {
        DiesObert = diesObert;
    }

    public boolean getObert24h() { return Obert24h; }
    public void setObert24h(boolean o) {this.Obert24h = o;}

    /**
     * Returns bNeedMatricula, which stays false until set here or by fromJSON.
     */
    public boolean getMatriculaObligatoria() { return bNeedMatricula; }
    public void setMatriculaObligatoria(boolean b) {this.bNeedMatricula = b;}

    // Constructores
    PInfo2() {
        // Field initializers have already run, so text fields hold "" and id holds -1 when the
        // arrays are created.
        servicio = new boolean[NSERV];
        cercania = new boolean[NCERCA];

    }

    /**
     * Returns compact JSON text of every field; prices and height are floats widened to double, so
     * 2.3f is written as 2.299999952316284 and fromJSON narrows it back to 2.3f.
     */
    public String toJSon() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id",id);
            jsonObj.put("plazasTot",plazasTot);
            jsonObj.put("plazasLow",plazasLow);
            jsonObj.put("plazasAbo",plazasAbo);
            jsonObj.put("plazasDisc",plazasDisc);

            jsonObj.put("diesObert",DiesObert);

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
            jsonObj.put("horaAperFest", horaAperFest);
            jsonObj.put("horaCierFest", horaCierFest);

            jsonObj.put("pMin1F",pMin1F);
            jsonObj.put("pMin2F",pMin2F);
            jsonObj.put("pMin3F",pMin3F);
            jsonObj.put("pDia",pDia);

            jsonObj.put("alturaMax",alturaMax);

            jsonObj.put("obert24h", Obert24h);

            // Written under "matriculaObligatoria", the key fromJSON requires.
            jsonObj.put("matriculaObligatoria", bNeedMatricula);

            // Flags become separate top-level keys, so servicio[0] is written as "teLloguerCotxe"
            // and cercania[4] as "teTaxi".
            for (int i=0;i<NSERV;i++)
                jsonObj.put(strServ[i],servicio[i]);
            for (int i=0;i<NCERCA;i++)
                jsonObj.put(strCerca[i],cercania[i]);
        } catch (JSONException e) {
            // If a put throws, for example on a NaN price, later keys are never added, yet the
            // object built so far is still returned as text.
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    /**
     * Leaves this instance untouched and fills a new PInfo2, so any instance can serve as the
     * receiver; each key that toJSon writes must be present.
     */
    public PInfo2 fromJSON(String jsonStr) {
        PInfo2 pk = new PInfo2();
        try {
            // Invalid JSON throws here; a missing key or an unreadable value throws from the
            // getter that reads it, and either case jumps to the catch.
            JSONObject respJSON = new JSONObject(jsonStr);
            pk.setId(respJSON.getInt("id"));
            pk.setDir(respJSON.getString("dir"));
            pk.setTelef(respJSON.getString("telef"));
            pk.setEmail(respJSON.getString("email"));
            pk.setDescValidacion(respJSON.getString("descValidacion"));
            pk.setAlturaMax((float)respJSON.getDouble("alturaMax"));

            pk.setDiesObert(respJSON.getInt("diesObert"));
            pk.setObert24h(respJSON.getBoolean("obert24h"));
            // Text without "matriculaObligatoria" fails here, so the whole call returns null even
            // when every other key is present.
            pk.setMatriculaObligatoria(respJSON.getBoolean("matriculaObligatoria"));

            pk.setHoraAper(respJSON.getString("horaAper"));
            pk.setHoraCier(respJSON.getString("horaCier"));
            pk.setHoraAperFest(respJSON.getString("horaAperFest"));
            pk.setHoraCierFest(respJSON.getString("horaCierFest"));

            pk.setpDia((float)respJSON.getDouble("pDia"));
            pk.setpMin1F((float)respJSON.getDouble("pMin1F"));
            pk.setpMin2F((float)respJSON.getDouble("pMin2F"));
            pk.setpMin3F((float)respJSON.getDouble("pMin3F"));

            pk.setPlazasTot(respJSON.getInt("plazasTot"));
            pk.setPlazasLow(respJSON.getInt("plazasLow"));
            pk.setPlazasAbo(respJSON.getInt("plazasAbo"));
            pk.setPlazasDisc(respJSON.getInt("plazasDisc"));

            // Reads exactly NSERV and NCERCA flag keys; extra keys in the text are ignored.
            for (int i=0; i<NSERV;i++)
                pk.setServ(i,respJSON.getBoolean(strServ[i]));
            for (int i=0;i<NCERCA;i++)
                pk.setCerca(i,respJSON.getBoolean(strCerca[i]));

            pk.setMetro(respJSON.getString("metro"));
            pk.setHospital(respJSON.getString("hospital"));
            pk.setTour(respJSON.getString("tour"));
            pk.setTipoPago(respJSON.getString("tipoPago"));

            return pk;
        } catch (JSONException e) {
            e.printStackTrace();
            // null signals any parse failure, and no partly filled object is returned.
            return null;
        }
    }

    @Override
    public String toString() {
        // Flag arrays print in index order through Arrays.toString, aligned with the key tables.
        return "PInfo [id=" + id + ", plazasTot=" + plazasTot + ", plazasLow=" + plazasLow + ", plazasAbo=" + plazasAbo
                + ", plazasDisc=" + plazasDisc + ", DiesObert=" + DiesObert + ", dir=" + dir + ", telef=" + telef + ", email=" + email
                + ", metro=" + metro + ", tour=" + tour + ", hospital=" + hospital + ", tipoPago=" + tipoPago
                + ", descValidacion=" + descValidacion + ", horaAper=" + horaAper + ", horaCier=" + horaCier
                + ", horaAperFest=" + horaAperFest + ", horaCierFest=" + horaCierFest + ", pMin1F=" + pMin1F + ", pMin2F="
                + pMin2F + ", pMin3F=" + pMin3F + ", pDia=" + pDia + ", alturaMax=" + alturaMax + ", Obert24h=" + Obert24h
                + ", matriculaObligatoria=" + bNeedMatricula + ", servicio=" + Arrays.toString(servicio)
                + ", cercania=" + Arrays.toString(cercania) + "]";
    }

    // Datos
    int id = -1;
    int plazasTot;
    int plazasLow;
    int plazasAbo;
    int plazasDisc;
    int DiesObert;

    /**
     * Empty-string defaults keep every text key present in toJSon output, which fromJSON needs.
     */
    String dir = "";
    String telef = "";
    String email = "";
    String metro = "";
    String tour = "";
    String hospital = "";
    String tipoPago = "";
    String descValidacion = "";
    String horaAper = "";
    String horaCier = "";
    String horaAperFest = "";
    String horaCierFest = "";

    boolean  Obert24h;
    /**
     * Explicit false matches the Java default for boolean fields.
     */
    boolean  bNeedMatricula = false;

    /**
     * Prices held as float; see toJSon for how they come through a JSON round trip.
     */
    float pMin1F,pMin2F,pMin3F,pDia;                 // Precios
    float alturaMax;
    /**
     * Null until the constructor allocates them with lengths NSERV and NCERCA.
     */
    boolean servicio[];
    boolean cercania[];
}
