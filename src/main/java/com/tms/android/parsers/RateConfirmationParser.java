/*
 * Reads a "rateConfirmation" document into a RateConfirmation. The root itself is the record, so
 * the returned list holds at most one entry. It is empty when the root has another name or when
 * parsing fails before the root closes.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.report.RateConfirmation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class RateConfirmationParser implements XmlParseable {

	/** The root. */
	RootElement root = new RootElement("rateConfirmation");
	
	/** The node. */
	Element node = root;

	/**
	 * Parses the data set.
	 *
	 * @param xml the xml
	 * @return the list
	 */
	public List<RateConfirmation> parseDataSet(String xml) {
		final List<RateConfirmation> confirmations = new ArrayList<RateConfirmation>();
		final RateConfirmation conf = new RateConfirmation();
		
		node.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				conf.setCompanyId(at.getValue("companyId"));
				// templateNumber must be present and numeric; otherwise parseInt throws, the end
				// listener never runs and an empty list is returned.
				conf.setTemplateNumber(Integer.parseInt(at.getValue("templateNumber")));
				conf.setMovementId(at.getValue("movementId"));
				conf.setCarrierId(at.getValue("carrierId"));
				conf.setContactName(at.getValue("contactName"));
				conf.setContactEmail(at.getValue("contactEmail"));
				conf.setContactFax(at.getValue("contactFax"));
				conf.setContactId(at.getValue("contactId"));
				conf.setMemo(at.getValue("memo"));
				// Boolean.parseBoolean yields true only for "true" in any letter case, so a
				// missing or different value leaves these three flags false.
				conf.setSendFax(Boolean.parseBoolean(at.getValue("sendFax")));
				conf.setSendEmail(Boolean.parseBoolean(at.getValue("sendEmail")));
				conf.setPrint(Boolean.parseBoolean(at.getValue("print")));
			}
		});
		
		node.setEndElementListener(new EndElementListener() {
			public void end() {
				confirmations.add((RateConfirmation) conf.clone());
			}
		});
		
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return confirmations;
	}
}
