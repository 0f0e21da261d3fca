package com.soldaria.caloriecounter.util;

/**
 * Converts between the metric values the database stores and the imperial ones shown.
 */
public class MeasuresConverter {

	private static final float KG_PER_LB = 0.45359237f;
	private static final float CM_PER_IN = 2.54f;
	private static final float IN_PER_FT = 12f;
	private static final float ML_PER_OUNCE = 29.5735296f;
	/** mg/dL of glucose in one mmol/L. */
	private static final float MG_PER_MMOL = 18.0182f;

	public static float kgFromLbs(float lbs) {
		return lbs * KG_PER_LB;
	}

	public static float lbsFromKg(float kg) {
		return kg / KG_PER_LB;
	}

	public static float cmFromIn(float in) {
		return in * CM_PER_IN;
	}

	public static float inFromCm(float cm) {
		return cm / CM_PER_IN;
	}

	public static float cmFromFt(float ft) {
		return cmFromIn(ft * IN_PER_FT);
	}

	public static float ftFromCm(float cm) {
		return inFromCm(cm) / IN_PER_FT;
	}

	public static float mlFromL(float l) {
		return l * 1000f;
	}

	public static float ounceFromMl(float ml) {
		return ml / ML_PER_OUNCE;
	}

	public static float mmolFromMg(float mg) {
		return mg / MG_PER_MMOL;
	}

	public static float mgFromMmol(float mmol) {
		return mmol * MG_PER_MMOL;
	}

	/**
	 * value rounded half up to digits decimal places.
	 */
	public static float round(float value, int digits) {
		return new java.math.BigDecimal(Float.toString(value))
				.setScale(digits, java.math.RoundingMode.HALF_UP).floatValue();
	}

	/**
	 * Whole feet of a length in feet, after rounding it to whole inches (5.99 ft gives 6).
	 */
	public static int ftOf(float ft) {
		return Math.round(ft * IN_PER_FT) / (int) IN_PER_FT;
	}

	/**
	 * Inches left over by ftOf (0 to 11).
	 */
	public static int inOf(float ft) {
		return Math.round(ft * IN_PER_FT) % (int) IN_PER_FT;
	}

	/**
	 * Feet from a "feet.inches" text (the apostrophe of 5'11 already turned into a dot):
	 * "5.11" is 5 ft 11 in, "5.1" is 5 ft 1 in, "6" is 6 ft.
	 */
	public static float parseFtFromFtIn(String value) {
		String text = value.trim();
		int dot = text.indexOf('.');
		if (dot < 0) {
			return Integer.parseInt(text);
		}
		String ftText = text.substring(0, dot);
		String inText = text.substring(dot + 1);
		int ft = ftText.length() == 0 ? 0 : Integer.parseInt(ftText);
		int in = inText.length() == 0 ? 0 : Integer.parseInt(inText);
		return ft + in / IN_PER_FT;
	}
}
