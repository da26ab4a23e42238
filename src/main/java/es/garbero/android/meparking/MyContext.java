package es.garbero.android.meparking;

import android.app.Activity;

/**
 * Texts that depend on the activity's resources.
 */
public class MyContext {

	Activity activity = null;

	public MyContext(Activity act) {
		activity = act;
	}

	/**
	 * Warning for a parking's level, from the strings of the map's info window. Each line starts
	 * with a line break, so it follows the text before it. Empty for the other levels.
	 */
	public String getWarn(int disp, int msg) {
		String s = "";
		if (disp == PBase.LVL2_INOUT_NO_VALIDA) {
			int resId = activity.getResources().getIdentifier("msg2_" + msg, "string", activity.getPackageName());
			s = "\n" + activity.getString((resId != 0) ? resId : R.string.msg2_0);
		} else if (disp == PBase.LVL3_HORARIO_RESTRINGIDO) {
			// Bits 0 to 3 give one line each; bits 6 to 10 the minimum days
			int lines[] = {R.string.msg3_1, R.string.msg3_2, R.string.msg3_3, R.string.msg3_4};
			for (int i = 0; i < lines.length; i++)
				if ((msg & (1 << i)) > 0)
					s += "\n" + activity.getString(lines[i]);
			int minDias = (msg >> 6) & 0x1f;
			if (minDias > 0)
				s += "\n" + activity.getString(R.string.msg3_7_1) + " " + minDias + " " + activity.getString(R.string.msg3_7_2);
		}
		return s;
	}
}
