/*
 * Unit tests for AddressStringParser, with no screens involved. parseAddress splits free text into
 * a map keyed by AddressComponent, isNumeric checks zip shapes, and getXmlSearchString turns the
 * same text into search attributes.
 */
package com.tms.android.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tms.android.dsp.AddressStringParser.AddressComponent;

import org.junit.Test;

import java.util.Map;

/** How the free-text city search is split into city, state and zip. */
public class AddressStringParserTest {

	@Test
	public void splitsCityStateAndZip() {
		Map<AddressComponent, String> full = AddressStringParser.parseAddress("Dallas, TX 75201");
		assertEquals("Dallas", full.get(AddressComponent.CITY));
		assertEquals("TX", full.get(AddressComponent.STATE));
		assertEquals("75201", full.get(AddressComponent.ZIP));

		// With no comma, the words before the state or zip form the city, however many there are:
		// two words here and in the next case, three in the one after.
		Map<AddressComponent, String> noZip = AddressStringParser.parseAddress("Fort Worth TX");
		assertEquals("Fort Worth", noZip.get(AddressComponent.CITY));
		assertEquals("TX", noZip.get(AddressComponent.STATE));
		assertEquals("Kansas City", AddressStringParser.parseAddress("Kansas City 66101").get(AddressComponent.CITY));

		Map<AddressComponent, String> long4 = AddressStringParser.parseAddress("New York City NY 10001");
		assertEquals("New York City", long4.get(AddressComponent.CITY));
		assertEquals("10001", long4.get(AddressComponent.ZIP));

		assertEquals("TX", AddressStringParser.parseAddress("TX").get(AddressComponent.STATE));
		// A postal code of letters and digits with a space in the middle is kept whole as the zip.
		assertEquals("A2B 3C4", AddressStringParser.parseAddress("A2B 3C4").get(AddressComponent.ZIP));
		assertNull(AddressStringParser.parseAddress(null));
	}

	@Test
	public void zipPatternsAndSearchXml() {
		// A five-digit zip with a dash and four more digits passes, while four digits alone do
		// not.
		assertTrue(AddressStringParser.isNumeric("75201-1234"));
		assertFalse(AddressStringParser.isNumeric("1234"));
		// Each found part becomes a quoted attribute followed by a space. Null input gives an
		// empty string here, whereas parseAddress returns null for null.
		assertEquals("city=\"Dallas\" state=\"TX\" zip=\"75201\" ", AddressStringParser.getXmlSearchString("Dallas TX 75201"));
		assertEquals("", AddressStringParser.getXmlSearchString(null));
	}
}
