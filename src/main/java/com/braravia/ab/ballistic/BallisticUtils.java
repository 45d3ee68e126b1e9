package com.braravia.ab.ballistic;

import android.app.Activity;

import com.dprogs.utils.ALog;

/**
 * Holds basic coefficients, Ordinary, Conversion and drag function
 * definitions and Conversion functions
 * 
 *         {@link Ballistic}
 *
 */
public class BallisticUtils {

	private final static String TAG = ".Ballistic";
	// Units and scales
	public final static int METRIC_UNITS = 0;
	private final static int STANDARD_UNITS = 1;
	public final static int INIT_VELOCITY_MIN = 100;// in metric units
	public final static int INIT_VELOCITY_MAX = 3000;// in metric units
	public final static int INIT_VELOCITY_DEF = 100;// in metric units
	public final static int BULLET_WEIGHT_MIN = 10;// in metric units
	public final static int BULLET_WEIGHT_MAX = 999;// in metric units
	public final static int BULLET_WEIGHT_DEF = 10;// in metric units
	public final static double BALLISTIC_COEFF_MIN = 0.01;
	public final static double BALLISTIC_COEFF_MAX = 1.1;
	public final static double BALLISTIC_COEFF_DEF = 0.01;
	public final static double ZEROING_DISTANCE_MIN = 0.001;// in metric units
	public final static double ZEROING_DISTANCE_MAX = 999.0;// in metric units
	public final static double ZEROING_DISTANCE_DEF = 0.0;// in metric units
	public final static double SIGHT_HEIGHT_MIN = 0.001;// in metric units
	public final static double SIGHT_HEIGHT_MAX = 99.9;// in metric units
	public final static double SIGHT_DEF = 0.0;// in metric units
	public final static double PITCH_ANGLE_DEF = 0.0; // in degress
	public final static double CLICKS_DEF = 0.0;
	private final static double ACTUAL_DISTANCE_MIN = 25.0;// in metric units
	private final static double ACTUAL_DISTANCE_MAX = 1500.0;// in metric units
	public final static double ACTUAL_DISTANCE_DEF = 200.0;// in metric units
	public final static double WIND_VELOCITY_MIN = 0.0;// in metric units
	public final static double WIND_VELOCITY_MAX = 44.26;// in metric units
	private final static double PRESSURE_MIN = 300.0;
	private final static double PRESSURE_MAX = 850.0;
	private final static double TEMPERATURE_MIN = -100.0;
	private final static double TEMPERATURE_MAX = 100.0;
	private final static double PITCH_ANGLE_MIN = -90.0; // in degress
	private final static double PITCH_ANGLE_MAX = 90.0; // in degress
	public final static int HUMIDITY_MIN = 0;
	public final static int HUMIDITY_MAX = 100;
	private final static double ALTITUDE_MIN = 0.0;
	private final static double ALTITUDE_MAX = 8848.0;
	private final static double CLICKS_MIN = -500.0;
	private final static double CLICKS_MAX = 500.0;

	public static enum Item {
		BAL_COEF, BULLET_WEIGHT, INIT_VELOCITY, ZERO_RANGE, SIGHT, DISTANCE, COMPASS_DIR, PITCH_ANGLE, CLICKS, HUMIDITY, WIND_VELOCITY, TEMPERATURE, BAROMETRIC_PRESSURE, ALTITUDE
	};

	// Compass is always reported as available
	public static boolean getCompass(Activity ctx) {
		return true;
	}

	/**
	 * Check the input value
	 * 
	 * @param item
	 * @param value
	 * @return value clamped to the item's limits in standard units
	 */
	public static double checkLimits(Item item, double value) {
		// Always clamps against standard-unit bounds, so velocity, distances, sight height, wind,
		// pressure, temperature and altitude must already be in ft/s, yd, in, mph, in Hg, °F and
		// ft. The metric bounds are reachable only through the private overload.
		return checkLimits(item, value, STANDARD_UNITS);
	}

	/**
	 * Check the input value
	 * 
	 * @param item
	 * @param value
	 * @param units
	 *            METRIC_UNITS or STANDARD_UNITS
	 * @return value clamped to the item's limits
	 */
	private static double checkLimits(Item item, double value, int units) {
		// Each pair starts as the metric limit and is converted in its item's case only when units
		// is STANDARD_UNITS. Otherwise the _fps, _yrd, _inch, _mph, _inhg and _f names hold metric
		// values.
		double init_velocity_min_fps = INIT_VELOCITY_MIN;
		double init_velocity_max_fps = INIT_VELOCITY_MAX;

		double zeroing_distance_min_yrd = ZEROING_DISTANCE_MIN;
		double zeroing_distance_max_yrd = ZEROING_DISTANCE_MAX;

		double sight_height_min_inch = SIGHT_HEIGHT_MIN;
		double sight_height_max_inch = SIGHT_HEIGHT_MAX;

		double actual_distance_min_yrd = ACTUAL_DISTANCE_MIN;
		double actual_distance_max_yrd = ACTUAL_DISTANCE_MAX;
		double wind_velocity_min_mph = WIND_VELOCITY_MIN;
		double wind_velocity_max_mph = WIND_VELOCITY_MAX;
		double pressure_min_inhg = PRESSURE_MIN;
		double pressure_max_inhg = PRESSURE_MAX;
		double temperature_min_f = TEMPERATURE_MIN;
		double temperature_max_f = TEMPERATURE_MAX;
		double altitude_min = ALTITUDE_MIN;
		double altitude_max = ALTITUDE_MAX;

		// Logs the input here and the result before returning, at warning level, on every call.
		ALog.w(TAG, "checkLimits " + item.toString() + " [" + value + "]");
		// A NaN value fails every comparison and is returned unchanged.
		switch (item) {
		// These bounds apply unchanged in both unit systems. The same holds for BULLET_WEIGHT,
		// PITCH_ANGLE, HUMIDITY and CLICKS.
		case BAL_COEF:
			if (value < BALLISTIC_COEFF_MIN)
				value = BALLISTIC_COEFF_MIN;
			if (value > BALLISTIC_COEFF_MAX)
				value = BALLISTIC_COEFF_MAX;
			break;
		case BULLET_WEIGHT:
			if (value < BULLET_WEIGHT_MIN)
				value = BULLET_WEIGHT_MIN;
			if (value > BULLET_WEIGHT_MAX)
				value = BULLET_WEIGHT_MAX;
			break;
		case INIT_VELOCITY:
			// With STANDARD_UNITS the velocity range becomes 328.08 to 9842.52 ft/s.
			if (units == STANDARD_UNITS)
				init_velocity_min_fps = m_per_s_To_ft_per_s(INIT_VELOCITY_MIN);
			if (units == STANDARD_UNITS)
				init_velocity_max_fps = m_per_s_To_ft_per_s(INIT_VELOCITY_MAX);
			if (value < init_velocity_min_fps)
				value = init_velocity_min_fps;
			if (value > init_velocity_max_fps)
				value = init_velocity_max_fps;
			break;
		case ZERO_RANGE:
			// m_To_yd rounds 0.001 m to 0.0, so the standard-unit lower bound is 0.0 yd; 999 m
			// becomes 1092.51 yd.
			if (units == STANDARD_UNITS)
				zeroing_distance_min_yrd = m_To_yd(ZEROING_DISTANCE_MIN);
			if (units == STANDARD_UNITS)
				zeroing_distance_max_yrd = m_To_yd(ZEROING_DISTANCE_MAX);
			if (value < zeroing_distance_min_yrd)
				value = zeroing_distance_min_yrd;
			if (value > zeroing_distance_max_yrd)
				value = zeroing_distance_max_yrd;
			break;
		case SIGHT:
			// Likewise 0.001 mm rounds to 0.0 in, and 99.9 mm becomes 3.93 in.
			if (units == STANDARD_UNITS)
				sight_height_min_inch = mm_To_inch(SIGHT_HEIGHT_MIN);
			if (units == STANDARD_UNITS)
				sight_height_max_inch = mm_To_inch(SIGHT_HEIGHT_MAX);
			if (value < sight_height_min_inch)
				value = sight_height_min_inch;
			if (value > sight_height_max_inch)
				value = sight_height_max_inch;
			break;
		case DISTANCE:
			// In standard units 25 m becomes 27.34 yd and 1500 m becomes 1640.4 yd.
			if (units == STANDARD_UNITS)
				actual_distance_min_yrd = m_To_yd(ACTUAL_DISTANCE_MIN);
			if (units == STANDARD_UNITS)
				actual_distance_max_yrd = m_To_yd(ACTUAL_DISTANCE_MAX);
			if (value < actual_distance_min_yrd)
				value = actual_distance_min_yrd;
			if (value > actual_distance_max_yrd)
				value = actual_distance_max_yrd;
			break;
		// Clamped, not wrapped: 360 becomes 359 and -10 becomes 0.
		case COMPASS_DIR:
			if (value < 0)
				value = 0;
			if (value > 359)
				value = 359;
			break;
		case WIND_VELOCITY:
			// Unrounded: the 44.26 m/s maximum gives about 99.01 mph.
			if (units == STANDARD_UNITS)
				wind_velocity_min_mph = m_per_s_To_mph(WIND_VELOCITY_MIN);
			if (units == STANDARD_UNITS)
				wind_velocity_max_mph = m_per_s_To_mph(WIND_VELOCITY_MAX);
			if (value < wind_velocity_min_mph)
				value = wind_velocity_min_mph;
			if (value > wind_velocity_max_mph)
				value = wind_velocity_max_mph;
			break;
		case BAROMETRIC_PRESSURE:
			// 300 mm Hg gives about 11.81 in Hg, and 850 gives about 33.46.
			if (units == STANDARD_UNITS)
				pressure_min_inhg = mm_To_hg(PRESSURE_MIN);
			if (units == STANDARD_UNITS)
				pressure_max_inhg = mm_To_hg(PRESSURE_MAX);
			if (value < pressure_min_inhg)
				value = pressure_min_inhg;
			if (value > pressure_max_inhg)
				value = pressure_max_inhg;
			break;
		case TEMPERATURE:
			if (units == STANDARD_UNITS)
				temperature_min_f = C_To_F(TEMPERATURE_MIN);
			if (units == STANDARD_UNITS)
				temperature_max_f = C_To_F(TEMPERATURE_MAX);
			if (value < temperature_min_f)
				value = temperature_min_f;
			if (value > temperature_max_f)
				value = temperature_max_f;
			break;
		case PITCH_ANGLE:
			if (value < PITCH_ANGLE_MIN)
				value = PITCH_ANGLE_MIN;
			if (value > PITCH_ANGLE_MAX)
				value = PITCH_ANGLE_MAX;
			break;
		case HUMIDITY:
			if (value < HUMIDITY_MIN)
				value = HUMIDITY_MIN;
			if (value > HUMIDITY_MAX)
				value = HUMIDITY_MAX;
			break;
		case ALTITUDE:
			// 8848 m gives 29028.87 ft.
			if (units == STANDARD_UNITS)
				altitude_min = m_To_ft(ALTITUDE_MIN);
			if (units == STANDARD_UNITS)
				altitude_max = m_To_ft(ALTITUDE_MAX);
			if (value < altitude_min)
				value = altitude_min;
			if (value > altitude_max)
				value = altitude_max;
			break;
		case CLICKS:
			if (value < CLICKS_MIN)
				value = CLICKS_MIN;
			if (value > CLICKS_MAX)
				value = CLICKS_MAX;
			break;
		default:
			break;
		}
		ALog.w(TAG, "return value " + value);
		return value;
	}

	

	// ///////////////////////////////////////////////////////////////////
	// UNIT CONVERSIONS
	// ///////////////////////////////////////////////////////////////////

	/**
	 * metric to imperial conversion
	 * 
	 * @param val
	 *            metric val
	 * @return imperial val
	 */
	public static double m_per_s_To_ft_per_s(double val) {
		// Rounds to two decimals through Math.round on the scaled value, e.g. 100 m/s gives
		// 328.0839, which becomes 328.08 ft/s. Converting back does not always restore the input.
		return (Math.round(val / 0.3048 * 100)) / 100.;
	}

	/**
	 * imperial to metric conversion
	 * 
	 * @param val
	 *            imperial val
	 * @return metric val
	 */
	public static double ft_per_s_To_m_per_s(double val) {
		return (Math.round(val * 0.3048 * 100)) / 100.;
	}

	/**
	 * mph to metric conversion
	 * 
	 * @param val
	 *            mph val
	 * @return metric val
	 */
	public static double mph_Tp_m_per_s(double val) {
		// Rounds to two decimals, unlike mph_To_m_per_s below, which returns the unrounded product
		// with factor 0.447038.
		return (Math.round(val * 0.44703888 * 100)) / 100.;
	}

	/**
	 * metric to imperial conversion
	 * 
	 * @param val
	 *            metric val
	 * @return imperial val
	 */
	public static double mm_To_inch(double val) {
		return (Math.round(val * 0.03937 * 100)) / 100.;
	}

	/**
	 * imperial to metric conversion
	 * 
	 * @param val
	 *            imperial val
	 * @return metric val
	 */
	public static double inch_To_mm(double val) {
		return (Math.round(val / 0.03937 * 100)) / 100.;
	}

	/**
	 * metric to imperial conversion
	 * 
	 * @param val
	 *            metric val
	 * @return imperial val
	 */
	public static double m_To_yd(double val) {
		return (Math.round(val * 1.0936 * 100)) / 100.;
	}

	/**
	 * imperial to metric conversion
	 * 
	 * @param val
	 *            imperial val
	 * @return metric val
	 */
	public static double yd_To_m(double val) {
		return (Math.round(val / 1.0936 * 100)) / 100.;
	}

	/**
	 * metric to imperial conversion
	 * 
	 * @param val
	 *            metric val
	 * @return imperial val
	 */
	public static double m_To_ft(double val) {
		return (Math.round(val / 0.3048 * 100)) / 100.;
	}

	/**
	 * imperial to metric conversion
	 * 
	 * @param val
	 *            imperial val
	 * @return metric val
	 */
	public static double ft_To_m(double val) {
		return (Math.round(val * 0.3048 * 100)) / 100.;
	}

	/**
	 * gram to grain conversion
	 * 
	 * @param val
	 *            metric val
	 * @return imperial val
	 */
	public static double g_To_gr(double val) {
		return (Math.round(val * 15.432 * 100)) / 100.;
	}

	/**
	 * grain to gram conversion
	 * 
	 * @param val
	 *            imperial val
	 * @return metric val
	 */
	public static double gr_To_g(double val) {
		return (Math.round(val / 15.432 * 100)) / 100.;
	}

	/**
	 * Celsius to Fahrenheit conversion.
	 * 
	 * @param val
	 *            C value
	 * @return F values
	 */
	public static double C_To_F(double val) {
		// No rounding here, nor in the mph, pressure, Pa and MIL/MOA conversions below: -100 °C
		// gives -148 °F and 100 °C gives 212 °F.
		return (val * 9. / 5. + 32.);
	}

	/**
	 * Fahrenheit to Celsius conversion.
	 * 
	 * @param val
	 *            F value
	 * @return C values
	 */
	public static double F_To_C(double val) {
		return ((val - 32.) * 5. / 9.);
	}

	/**
	 * m/s to mph conversion
	 * 
	 * @param val
	 *            m/s val
	 * @return mph val
	 */
	public static double m_per_s_To_mph(double val) {
		return (val / 0.447038);
	}

	/**
	 * MIL to MOA conversion
	 * 
	 * @param val
	 *            MIL val
	 * @return MOA val
	 */
	public static double mil_To_Moa(double val) {
		// 1 MIL is 3.4377 MOA. moa_To_Mil divides by the same factor, so the pair round-trips up
		// to floating-point error.
		return val * 3.4377;
	}

	/**
	 * MOA to MIL conversion
	 * 
	 * @param val
	 *            MOA value
	 * @return MIL value
	 */
	public static double moa_To_Mil(double val) {
		return val / 3.4377;
	}

	/**
	 * mm Hg to inch Hg conversion
	 * 
	 * @param val
	 *            mm Hg value
	 * @return inch Hg value
	 */
	public static double mm_To_hg(double val) {
		return val / 25.399904;
	}

	/**
	 * inch Hg to mm Hg conversion
	 * 
	 * @param val
	 *            inch Hg val
	 * @return mm Hg val
	 */
	public static double hg_To_mm(double val) {
		return val * 25.399904;
	}

	/**
	 * Hg to Pa conversion
	 * 
	 * @param val
	 *            inch Hg val
	 * @return Pa val
	 */
	public static double hg_To_Pa(double val) {
		// e.g. 29.92 in Hg gives about 101424 Pa.
		return val / 0.000295;
	}

	/**
	 * Pa to Hg conversion
	 * 
	 * @param val
	 *            Pa a value
	 * @return Hg value
	 */
	public static double Pa_To_hg(double val) {
		return val * 0.000295;
	}

	/**
	 * mph to metric conversion
	 * 
	 * @param val
	 *            mph val
	 * @return metric val
	 */
	public static double mph_To_m_per_s(double val) {
		return val * 0.447038;
	}

	/**
	 * Pa to mm Hg conversion
	 * 
	 * @param val
	 *            Pa a value
	 * @return mm Hg value
	 */
	public static double Pa_To_mm(double val) {
		// 101325 Pa gives 759.94 mm Hg. mm_To_Pa divides by the same factor.
		return val * 0.0075;
	}

	/**
	 * mm Hg to Pa conversion
	 * 
	 * @param val
	 *            mm Hg val
	 * @return Pa val
	 */
	public static double mm_To_Pa(double val) {
		return val / 0.0075;
	}

	/**
	 * The value is the 1-based position in declaration order, not the number in the name: G5 gives
	 * 3, G7 gives 5, GL gives 7.
	 */
	public static enum drag_function_enum {
		// supported G drag functions
		G1(1), G2(2), G5(3), G6(4), G7(5), G8(6), GL(7);

		/**
		 * Always overwritten by the constructor.
		 */
		private int value = 1;

		private drag_function_enum(int iter) {
			this.value = iter;
		}

		public int getValue() {
			return value;
		}
	}
}
