/*
 * Reads salesperson records from one of three document layouts chosen by query type, refilling one
 * Salesperson per element and appending a clone when it closes. For the detail query it also fills
 * the salesperson's contacts by running a ContactParser over the same XML string.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.ar.Salesperson;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class SalespersonParser {

	/** The query type. */
	int queryType;
	
	/** The root. */
	RootElement root;
	
	/** The salesperson node. */
	Element salespersonNode;
	
	/**
	 * Instantiates a new salesperson parser node.
	 *
	 * @param queryType the query type
	 */
	public SalespersonParser(int queryType) {
		this.queryType = queryType;
		
		// The detail reply has the salesperson as its root, so at most one record results.
		// Location details nest it under "location", and every other type expects a "collection"
		// holding many.
		switch (queryType) {
		case WebServiceQuery.SALESPERSON_DETAIL:
			root = new RootElement("salesperson");
			salespersonNode = root;
			break;
		case WebServiceQuery.LOCATION_DETAILS:
			root = new RootElement("location");
			salespersonNode = root.getChild("salesperson");
			break;
		default:
			root = new RootElement("collection");
			salespersonNode = root.getChild("salesperson");
			break;
		}
	}
	
	/**
	 * Parses the data set.
	 *
	 * @param xml the xml
	 * @return the list
	 */
	public List<Salesperson> parseDataSet(final String xml) {
		
		final Salesperson salesperson = new Salesperson();
		final List<Salesperson> salespersons = new ArrayList<Salesperson>();
		
		// salesperson contact node
		Element contactNode = salespersonNode.getChild("contact");
					
		salespersonNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				salesperson.setZip(attributes.getValue("zip"));
				salesperson.setState(attributes.getValue("state"));
				salesperson.setPercentage(attributes.getValue("percentage"));
				salesperson.setName(attributes.getValue("name"));
				salesperson.setLongitude(attributes.getValue("longitude"));
				salesperson.setLatitude(attributes.getValue("latitude"));
				salesperson.setId(attributes.getValue("id"));
				salesperson.setCity(attributes.getValue("city"));
				salesperson.setAddress(attributes.getValue("address"));
			}
		});
		
		salespersonNode.setEndElementListener(new EndElementListener() {
			public void end() {
				salespersons.add((Salesperson) salesperson.clone());
			}
		});
		
		// Contacts are attached only for the detail query. Each closing "contact" element reparses
		// the whole XML with a separate ContactParser and replaces the contact list, so three
		// contacts mean three full reparses with the last result kept. This happens before the
		// salesperson closes, so the clone made at its end includes them.
		if (queryType == WebServiceQuery.SALESPERSON_DETAIL) {
			contactNode.setEndElementListener(new EndElementListener() {
				public void end() {
					ContactParser cParser = new ContactParser(true, "salesperson");
					salesperson.setContacts(cParser.parseDataSet(xml));
				}
			});
		}
		
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return salespersons;
	}
}
