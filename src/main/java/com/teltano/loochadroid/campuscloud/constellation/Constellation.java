/*
 * Enumerates the twelve zodiac signs. Each constant supplies a fixed index from 0 to 11, an icon
 * drawable, and a localized name and date range. Names and ranges are looked up through
 * BaseApplication.getInstance() on every call. fromTime maps a timestamp's month and day to a
 * sign, and fromIndex maps an index back to its constant. getNames builds the twelve display
 * labels by walking fromIndex in index order.
 */
package com.teltano.loochadroid.campuscloud.constellation;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;

import java.util.Calendar;

public enum Constellation {

	/**
	 * Indexes start at Aquarius, not Aries. The constants are declared in index order, so
	 * ordinal() equals getIndex() for each of them.
	 */
	AQUARIUS {//水瓶座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_aquarius);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_aquarius);
		}

		@Override
		public int getIndex() {
			return 0;
		}
		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_aquarius;
		}

	},
	PISCES {//双鱼座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_pisces);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_pisces);
		}

		@Override
		public int getIndex() {
			return 1;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_pisces;
		}
	},
	ARIES {//白羊座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_aries);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_aries);
		}

		@Override
		public int getIndex() {
			return 2;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_aries;
		}
	},
	TAURUS {//金牛座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_taurus);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_taurus);
		}

		@Override
		public int getIndex() {
			return 3;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_taurus;
		}
	},
	GEMINI {//双子座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_gemini);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_gemini);
		}

		@Override
		public int getIndex() {
			return 4;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_gemini;
		}
	},
	CANCER {//巨蟹座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_cancer);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_cancer);
		}

		@Override
		public int getIndex() {
			return 5;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_cancer;
		}
	},
	LEO {//狮子座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_leo);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_leo);
		}

		@Override
		public int getIndex() {
			return 6;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_leo;
		}
	},
	VIRGO {//处女座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_virgo);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_virgo);
		}

		@Override
		public int getIndex() {
			return 7;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_virgo;
		}
	},
	LIBRA {//天秤座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_libra);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_libra);
		}

		@Override
		public int getIndex() {
			return 8;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_libra;
		}
	},
	SCORPIO {//天蝎座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_scorpio);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_scorpio);
		}

		@Override
		public int getIndex() {
			return 9;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_scorpio;
		}
	},
	SAGITTARIUS {//射手座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_sagittarius);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_sagittarius);
		}

		@Override
		public int getIndex() {
			return 10;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_sagittarius;
		}
	},
	CAPRICORN {//摩羯座

		@Override
		public String getName() {
			return Constellation.getString(R.string.str_constellation_capricorn);
		}

		@Override
		public String getRange() {
			return Constellation.getString(R.string.str_range_capricorn);
		}

		@Override
		public int getIndex() {
			return 11;
		}

		@Override
		public int getIconRes() {
			return R.drawable.ic_constellation_capricorn;
		}
	};

	/**
	 * Matches fromIndex, so fromIndex(c.getIndex()) returns c for every constant.
	 */
	public abstract int getIndex();

	public abstract int getIconRes();

	public abstract String getName();

	public abstract String getRange();

	/**
	 * Reads a string resource from the application-wide resources, so it does not need an Activity
	 * context.
	 */
	private static String getString(int resId) {
		return BaseApplication.getInstance().getResources().getString(resId);
	}

	public static Constellation fromTime(long time) {

		// Calendar.getInstance uses the device's default time zone. The same instant can therefore
		// fall on a different day, and so a different sign, near midnight.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Each month from 1 to 12 overwrites this default, so it is never the returned value.
		Constellation constellation = AQUARIUS;//水瓶座
		switch (month) {
		case 1:
			// Each threshold is the last day of the earlier sign. For example, January 20 gives
			// CAPRICORN and January 21 gives AQUARIUS.
			constellation = day > 20 ? AQUARIUS : CAPRICORN;
			break;
		case 2:
			constellation = day > 19 ? PISCES : AQUARIUS;
			break;
		case 3:
			constellation = day > 20 ? ARIES : PISCES;
			break;
		case 4:
			constellation = day > 20 ? TAURUS : ARIES;
			break;
		case 5:
			constellation = day > 21 ? GEMINI : TAURUS;
			break;
		case 6:
			constellation = day > 21 ? CANCER : GEMINI;
			break;
		case 7:
			constellation = day > 22 ? LEO : CANCER;
			break;
		case 8:
			// For example, August 23 gives LEO and August 24 gives VIRGO.
			constellation = day > 23 ? VIRGO : LEO;
			break;
		case 9:
			constellation = day > 23 ? LIBRA : VIRGO;
			break;
		case 10:
			constellation = day > 23 ? SCORPIO : LIBRA;
			break;
		case 11:
			constellation = day > 22 ? SAGITTARIUS : SCORPIO;
			break;
		case 12:
			// December days after the 21st give CAPRICORN. This is the same sign as January days
			// up to the 20th.
			constellation = day > 21 ? CAPRICORN : SAGITTARIUS;
			break;
		}

		return constellation;
	}

	public static Constellation fromIndex(int index) {
		// Returns null for any index outside 0 to 11, so callers with untrusted indexes must check
		// the result.
		Constellation constellation = null;
		switch (index) {
		case 0:
			constellation = AQUARIUS;
			break;
		case 1:
			constellation = PISCES;
			break;
		case 2:
			constellation = ARIES;
			break;
		case 3:
			constellation = TAURUS;
			break;
		case 4:
			constellation = GEMINI;
			break;
		case 5:
			constellation = CANCER;
			break;
		case 6:
			constellation = LEO;
			break;
		case 7:
			constellation = VIRGO;
			break;
		case 8:
			constellation = LIBRA;
			break;
		case 9:
			constellation = SCORPIO;
			break;
		case 10:
			constellation = SAGITTARIUS;
			break;
		case 11:
			constellation = CAPRICORN;
			break;
		}
		return constellation;
	}

    /**
     * false --> $name
     * true ---> $name ($range)
     */
	public static String[] getNames(boolean full) {
		// The 12 matches the number of constants, so fromIndex never returns null inside this
		// loop.
		String[] names = new String[12];
		for(int i=0;i<12;i++){
			Constellation value = fromIndex(i);
			if (full) {
				names[i] = value.getName() + " (" + value.getRange() + ")";
			} else {
				names[i] = value.getName();
			}
		}
		return names;
	}
}
