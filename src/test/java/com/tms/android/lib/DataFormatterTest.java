/*
 * Checks DataFormatter's date, amount, flag and address conversions; the instance methods need a
 * context, which formatter() gets by creating the home activity once.
 */
package com.tms.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tms.android.LoadMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

/** DataFormatter's conversions between the service's XML values and what the screens show. */
@RunWith(RobolectricTestRunner.class)
public class DataFormatterTest {

	private DataFormatter formatter() {
		// DataFormatter reads the time format through LoadMaster's context, as the app does.
		if (LoadMaster.getLoadmasterContext() == null) {
			Robolectric.buildActivity(LoadMaster.class).create();
		}
		return new DataFormatter(LoadMaster.getLoadmasterContext());
	}

	@Test
	public void datesInAndOut() {
		DataFormatter f = formatter();
		// Calendar months count from zero, so month 2 is March; the XML form packs year, month,
		// day, hour, minute and second into fourteen digits.
		Date d = new GregorianCalendar(2026, 2, 5, 15, 7, 9).getTime();
		assertEquals("20260305150709", DataFormatter.dateXmlConvert(d));
		assertEquals(d, f.dateConvert("20260305150709"));
		assertNull(f.dateConvert(""));
		assertEquals("03/05/2026", f.dateOutConvert(d, true));
		// With false the time is added in 12-hour form; timeOnlyOutConvert gives 24-hour digits
		// with no separator, and parsing the displayed text loses the seconds, so the expected
		// value has none.
		assertEquals("03/05/2026 03:07PM", f.dateOutConvert(d, false));
		assertEquals("1507", f.timeOnlyOutConvert(d));
		assertEquals(new GregorianCalendar(2026, 2, 5, 15, 7).getTime(), f.dateFromDateTimeString("03/05/2026 03:07PM"));
		assertEquals(new GregorianCalendar(2026, 2, 5).getTime(), f.paramDateConvert("03/05/2026"));
		// Unparseable text gives null, and a null date shows as no text.
		assertNull(f.dateFromDateTimeString("not a date"));
		assertEquals("", f.dateOutConvert(null, false));
	}

	@Test
	public void amountsFlagsAndAddresses() {
		// 12.345 to two places gives 12.35, so a final 5 rounds up here; null amounts give zero
		// forms, and a null second address line is left out.
		assertEquals("12.35%", DataFormatter.percentageFormat(new BigDecimal("12.345")));
		assertEquals("0%", DataFormatter.percentageFormat(null));
		assertEquals("$0.00", DataFormatter.currencyFormat((BigDecimal) null));
		assertEquals("Y", DataFormatter.booleanToXmlFormat(true));
		assertEquals("1 Main St\nDallas, TX 75201", DataFormatter.formatAddress("1 Main St", null, "Dallas", "TX", "75201"));
	}
}
