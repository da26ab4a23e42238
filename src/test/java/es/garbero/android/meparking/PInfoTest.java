/*
 * Round-trip tests of the JSON of PInfo, PInfo2 and PInfo3. fill gives fields distinct values by
 * reflection, toJSon writes them, and fromJSON must read back an object whose toString matches.
 * The same JSON without "id" must give null.
 */
package es.garbero.android.meparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class PInfoTest {

	/** Gives every field a value of its own. */
	static <T> T fill(T p) throws Exception {
		// n grows before each use, so the first instance field gets 2, the next 3, and so on.
		// Strings carry "ñ" so non-ASCII text must survive the round trip.
		int n = 1;
		for (Field f : p.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			n++;
			if (f.getType() == int.class)
				f.setInt(p, n);
			else if (f.getType() == float.class)
				f.setFloat(p, n + 0.1f);
			else if (f.getType() == String.class)
				f.set(p, "v" + n + " ñ");
			else if (f.getType() == boolean.class)
				f.setBoolean(p, true);
			else if (f.getType() == boolean[].class) {
				// The array already held by the field is changed in place; with n = 3, index 0
				// gets false and index 1 gets true.
				boolean[] b = (boolean[]) f.get(p);
				for (int i = 0; i < b.length; i++)
					b[i] = (i + n) % 2 == 0;
			}
		}
		return p;
	}

	static String withoutId(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		o.remove("id");
		return o.toString();
	}

	@Test
	public void pInfoComesBackFromItsJson() throws Exception {
		PInfo p = fill(new PInfo());
		assertEquals(p.toString(), p.fromJSON(p.toJSon()).toString());
		assertNull(p.fromJSON(withoutId(p.toJSon())));
	}

	@Test
	public void pInfo2ComesBackWithItsPlateFlag() throws Exception {
		PInfo2 p = fill(new PInfo2());
		assertEquals(true, p.fromJSON(p.toJSon()).getMatriculaObligatoria());
		assertEquals(p.toString(), p.fromJSON(p.toJSon()).toString());
		assertNull(p.fromJSON(withoutId(p.toJSon())));
	}

	@Test
	public void pInfo3ComesBackFromItsJson() throws Exception {
		PInfo3 p = fill(new PInfo3());
		assertEquals(p.toString(), p.fromJSON(p.toJSon()).toString());
		assertNull(p.fromJSON(withoutId(p.toJSon())));
	}
}
