package unnamed;

import java.util.Calendar;

/**
 * Chinese year of a Gregorian date, numbered by the Gregorian year in which it starts: 1990-01-20
 * falls before the Spring Festival of 1990 (01-27) and so belongs to 1989.
 */
public final class LunarCalendar {
	private static final int FIRST_YEAR = 1900;
	/**
	 * Day of the year (1 = January 1) of the Spring Festival, for 1900 to 2100.
	 */
	private static final byte[] SPRING_FESTIVAL = {
		31, 50, 39, 29, 47, 35, 25, 44, 33, 22, 41, 30, 49, 37, 26, 45, 34, 23, 42, 32,
		51, 39, 28, 47, 36, 24, 44, 33, 23, 41, 30, 48, 37, 26, 45, 35, 24, 42, 31, 50,
		39, 27, 46, 36, 25, 44, 33, 22, 41, 29, 48, 37, 27, 45, 35, 24, 43, 31, 49, 39,
		28, 46, 36, 25, 44, 33, 21, 40, 30, 48, 37, 27, 46, 34, 23, 42, 31, 49, 38, 28,
		47, 36, 25, 44, 33, 51, 40, 29, 48, 37, 27, 46, 35, 23, 41, 31, 50, 38, 28, 47,
		36, 24, 43, 32, 22, 40, 29, 49, 38, 26, 45, 34, 23, 41, 31, 50, 39, 28, 47, 36,
		25, 43, 32, 22, 41, 29, 48, 38, 26, 44, 33, 23, 42, 31, 50, 39, 28, 46, 35, 24,
		43, 32, 22, 41, 30, 48, 37, 26, 45, 33, 23, 42, 32, 50, 39, 28, 46, 35, 24, 43,
		33, 21, 40, 29, 48, 36, 26, 45, 34, 23, 42, 31, 50, 38, 27, 46, 36, 24, 43, 33,
		22, 40, 29, 48, 37, 26, 45, 34, 24, 41, 30, 49, 38, 27, 46, 36, 25, 43, 32, 21,
		40
	};
	private int year;

	/**
	 * Years outside the table keep their Gregorian number.
	 */
	public LunarCalendar(Calendar c) {
		this.year = c.get(Calendar.YEAR);
		int index = this.year - FIRST_YEAR;
		if (index < 0 || index >= SPRING_FESTIVAL.length) {
			return;
		}
		int month = c.get(Calendar.MONTH);
		// The festival falls between January 21 and February 20, so only those two months can
		// lie before it.
		if (month > Calendar.FEBRUARY) {
			return;
		}
		int dayOfYear = c.get(Calendar.DAY_OF_MONTH);
		if (month == Calendar.FEBRUARY) {
			dayOfYear += 31;
		}
		if (dayOfYear < SPRING_FESTIVAL[index]) {
			this.year--;
		}
	}

	public int getYear() {
		return this.year;
	}
}
