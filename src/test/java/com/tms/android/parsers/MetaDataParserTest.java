/*
 * Feeds hand-built metadata XML straight to MetaDataParser.parseDataSet and checks the MetaData it
 * returns, with no screen involved. The doc helper fixes every attribute except the service
 * version, the revision and any extra attributes. Those are what the tests vary to see which
 * version-gated fields get read.
 */
package com.tms.android.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tms.android.general.MetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The metadata document the home screen loads: versions, permissions, user and companies. */
@RunWith(RobolectricTestRunner.class)
public class MetaDataParserTest {

	/**
	 * Company B is both companyId and the second company listed, so getCurrentCompany returning
	 * Beta shows a match by id, not by position.
	 */
	private static String doc(String version, String revision, String extra) {
		return "<metadata companyId=\"B\" lmeVersion=\"16\" lmeRevision=\"1\" serviceVersion=\"" + version
				+ "\" serviceRevision=\"" + revision + "\" perms=\"1025\" " + extra + ">"
				+ "<currentUser id=\"jsmith\" name=\"John Smith\" timeFormat=\"M\"/>"
				+ "<company id=\"A\" name=\"Alpha\"/><company id=\"B\" name=\"Beta\"/></metadata>";
	}

	@Test
	public void readsVersionsUserAndCompanies() {
		MetaData meta = new MetaDataParser().parseDataSet(doc("6", "0", "multiCurrencyEnabled=\"true\" imagingPerms=\"3\""));
		assertEquals(6, meta.getServiceVersion());
		assertEquals(16, meta.getLmeVersion());
		// perms 1025 and imagingPerms 3 come back as long values, hence 1025L and 3L.
		assertEquals(1025L, meta.getPerms());
		assertEquals(3L, meta.getImagingPerms());
		assertTrue(meta.getMultiCurrencyEnabled());
		assertEquals("jsmith", meta.getCurrentUser().getId());
		assertEquals("M", meta.getCurrentUser().getTimeFormat());
		assertEquals(2, meta.getCompanies().size());
		assertEquals("Beta", meta.getCurrentCompany().getName());
	}

	@Test
	public void flagsReadOnlyFromTheirServiceVersion() {
		// 5.0 skips the multi-currency flag; 5.1 reads it; imaging permissions start at 6
		assertFalse(new MetaDataParser().parseDataSet(doc("5", "0", "multiCurrencyEnabled=\"true\"")).getMultiCurrencyEnabled());
		MetaData v51 = new MetaDataParser().parseDataSet(doc("5", "1", "multiCurrencyEnabled=\"true\" imagingPerms=\"3\""));
		assertTrue(v51.getMultiCurrencyEnabled());
		// At 5.1 imagingPerms is present in the XML but not read, so the value stays 0.
		assertEquals(0L, v51.getImagingPerms());

		// a non-numeric version ends the parse with the later fields unset
		MetaData broken = new MetaDataParser().parseDataSet("<metadata companyId=\"A\" lmeRevision=\"x\"/>");
		// companyId is read before the bad lmeRevision, so it survives, while currentUser, read
		// later, stays null.
		assertEquals("A", broken.getCompanyId());
		assertNull(broken.getCurrentUser());
	}
}
