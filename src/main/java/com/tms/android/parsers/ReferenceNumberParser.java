package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.ReferenceNumber;
import com.tms.android.lib.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses a collection of referenceNumber elements into ReferenceNumber objects.
 */
public class ReferenceNumberParser {

	/** The root. */
	RootElement root = new RootElement("collection");
	
	/** The ref node. */
	Element refNode = root.getChild("referenceNumber");
	
	/**
	 * Instantiates a new reference number parser node.
	 */
	public ReferenceNumberParser() {
	}
	
	/**
	 * Parses the data set.
	 *
	 * @param xml the xml
	 * @return the list
	 */
	public List<ReferenceNumber> parseDataSet(String xml) {
		
		final ReferenceNumber refno = new ReferenceNumber();
		final List<ReferenceNumber> refnos = new ArrayList<ReferenceNumber>();
		
		refNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				refno.setCompanyId(attributes.getValue("companyId"));
				refno.setId(attributes.getValue("id"));
				refno.setReferenceNum(attributes.getValue("referenceNumber"));
				refno.setReferenceQual(attributes.getValue("referenceQual"));
				refno.setStopId(attributes.getValue("stopId"));
				refno.setSendToDriver(Boolean.parseBoolean(attributes.getValue("sendToDriver")));
				// Weight is set only when the attribute exists (cleared first, so the previous
				// reference number's does not carry over); a present but non-numeric value
				// throws from BigDecimal and ends the parse.
				refno.setWeight(null);
				if (attributes.getValue("weight") != null)
					refno.setWeight(new BigDecimal(attributes.getValue("weight")));
				// Pieces is parsed only when non-empty, because Integer.parseInt rejects an empty
				// string; it is cleared first like the weight.
				refno.setPieces(0);
				if (!Util.isEmptyString(attributes.getValue("pieces")))
					refno.setPieces(Integer.parseInt(attributes.getValue("pieces")));
				refno.setReferenceQualDescr(attributes.getValue("referenceQualDescr"));
			}
		});
		
		refNode.setEndElementListener(new EndElementListener() {
			public void end() {
				refnos.add((ReferenceNumber) refno.clone());
			}
		});
		
		try {
			// Errors are only logged; the list holds the reference numbers finished before any
			// failure.
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return refnos;
	}

}
