package com.tms.android.lib;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date, with or without a time, read from what the user typed. The date is M/d, M/d/yy or
 * M/d/yyyy (or "-" between the parts), or MMdd, MMddyy or MMddyyyy; a missing year is this year.
 * The time follows after a space: HHmm or HH:mm on the 24-hour clock, or with "a"/"p" ("am"/"pm")
 * on the 12-hour clock. toString gives the display form DataFormatter writes and reads.
 */
public class LmeDate {

	private static final Pattern DATE = Pattern.compile(
			"(\\d{1,2})[/-](\\d{1,2})(?:[/-](\\d{2}|\\d{4}))?|(\\d{2})(\\d{2})(\\d{2}|\\d{4})?");
	private static final Pattern TIME = Pattern.compile(
			"(\\d{1,2}):?(\\d{2})\\s*(?:([aApP])[mM]?)?");

	private final Date date;
	private final boolean hasTime;

	private LmeDate(Date date, boolean hasTime) {
		this.date = date;
		this.hasTime = hasTime;
	}

	public static LmeDate convertStringToDateTime(String value) throws ParseException {
		String[] parts = value.trim().split("\\s+", 2);
		Matcher d = DATE.matcher(parts[0]);
		Matcher t = TIME.matcher(parts.length > 1 ? parts[1] : "0000");
		if (!d.matches() || !t.matches()) {
			throw new ParseException("Unparseable date: \"" + value + "\"", 0);
		}
		int g = d.group(1) != null ? 1 : 4;
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		if (d.group(g + 2) != null) {
			year = Integer.parseInt(d.group(g + 2));
			if (year < 100) {
				year += 2000;
			}
		}
		int hour = Integer.parseInt(t.group(1));
		if (t.group(3) != null) {
			if (hour < 1 || hour > 12) {
				throw new ParseException("Invalid hour: \"" + value + "\"", 0);
			}
			hour = hour % 12 + (Character.toLowerCase(t.group(3).charAt(0)) == 'p' ? 12 : 0);
		}
		cal.clear();
		cal.setLenient(false);
		cal.set(year, Integer.parseInt(d.group(g)) - 1, Integer.parseInt(d.group(g + 1)),
				hour, Integer.parseInt(t.group(2)), 0);
		try {
			return new LmeDate(cal.getTime(), parts.length > 1);
		} catch (IllegalArgumentException e) {
			throw new ParseException("Invalid date: \"" + value + "\"", 0);
		}
	}

	@Override
	public String toString() {
		return new DataFormatter(null).dateOutConvert(date, !hasTime);
	}
}
