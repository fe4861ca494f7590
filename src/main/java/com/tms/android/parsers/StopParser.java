/*
 * Extracts stops from movement, order or EDI order replies, in detail form or as a collection,
 * under a caller-chosen child element name. The constructor maps the query type to the root name
 * and the path down to the stop elements. parseDataSet then fills one reused Stop from each
 * element's attributes and appends a clone at its end. All attributes are kept as strings, so no
 * value in a stop can make the parse fail.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.Stop;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class StopParser {

	/** The root. */
	RootElement root;
	
	/** The stop node. */
	Element stopNode;
	
	/**
	 * Instantiates a new stop parser node.
	 *
	 * @param queryType the query type
	 * @param childName The name of the child nodes. For example, this would
	 * 		be "stop" to represent <stop/> or unloadStop to represent <unloadStop/>
	 */
	public StopParser(int queryType, String childName) {
		
		// Only the query types listed here are handled; for any other, root and stopNode stay null
		// and parseDataSet throws a NullPointerException on its first use of stopNode, before the
		// try block is reached.
		switch (queryType) {
		case WebServiceQuery.MOVEMENT_DETAIL:
			root = new RootElement("movement");
			stopNode = root.getChild(childName);
			break;
		// For the list forms the stop sits two levels down, so stops of every movement, order or
		// EDI order in the collection end up in one flat list with no marker of which parent each
		// came from.
		case WebServiceQuery.MOVEMENT_LIST:
			root = new RootElement("collection");
			stopNode = root.getChild("movement").getChild(childName);
			break;
		case WebServiceQuery.ORDER_DETAIL:
			root = new RootElement("order");
			stopNode = root.getChild(childName);
			break;
		case WebServiceQuery.ORDER_LIST:
			root = new RootElement("collection");
			stopNode = root.getChild("order").getChild(childName);
			break;
		case WebServiceQuery.EDI_ORDER_DETAIL:
			root = new RootElement("ediOrder");
			stopNode = root.getChild(childName);
			break;
		// EDI list and express replies share the same collection-of-ediOrder layout.
		case WebServiceQuery.EDI_ORDER_LIST:
		case WebServiceQuery.EDI_ORDER_EXPRESS:
			root = new RootElement("collection");
			stopNode = root.getChild("ediOrder").getChild(childName);
			break;
		}
	}
	
	/**
	 * Parses the xml string into a list of stop objects.
	 * 
	 * @param xml the xml
	 * @return the list< stop>
	 */
	public List<Stop> parseDataSet(String xml) {
		
		final Stop stop = new Stop();
		final List<Stop> stops = new ArrayList<Stop>();
		
		// Each start rewrites every field this listener sets, using null for attributes the
		// element lacks, so values never carry over from the previous stop.
		stopNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				stop.setCompanyId(attributes.getValue("companyId"));
				stop.setId(attributes.getValue("id"));
				stop.setOrderId(attributes.getValue("orderId"));
				stop.setStatus(attributes.getValue("status"));
				stop.setStatusDescr(attributes.getValue("statusDescr"));
				stop.setType(attributes.getValue("type"));
				stop.setTypeDescr(attributes.getValue("typeDescr"));
				stop.setLocationId(attributes.getValue("locationId"));
				stop.setLocationName(attributes.getValue("locationName"));
				stop.setContactName(attributes.getValue("contactName"));
				stop.setAddress(attributes.getValue("address"));
				stop.setCity(attributes.getValue("city"));
				stop.setState(attributes.getValue("state"));
				stop.setZip(attributes.getValue("zip"));
				stop.setZone(attributes.getValue("zone"));
				stop.setPhone(attributes.getValue("phone"));
				stop.setActualArrival(attributes.getValue("actualArrival"));
				stop.setActualDeparture(attributes.getValue("actualDeparture"));
				stop.setProjectedArrival(attributes.getValue("projectedArrival"));
				stop.setScheduledArrivalEarly(attributes.getValue("scheduledArrivalEarly"));
				stop.setScheduledArrivalLate(attributes.getValue("scheduledArrivalLate"));
				stop.setLongitude(attributes.getValue("longitude"));
				stop.setLatitude(attributes.getValue("latitude"));
				stop.setWeight(attributes.getValue("weight"));
				stop.setCases(attributes.getValue("cases"));
				stop.setIsConfirmed(attributes.getValue("isConfirmed"));
				stop.setIsAppointmentRequired(attributes.getValue("isAppointmentRequired"));
				stop.setVolume(attributes.getValue("volume"));
				stop.setEdiLocCode(attributes.getValue("ediLocCode"));
				stop.setHub(attributes.getValue("hub"));
			}
		});
		
		stopNode.setEndElementListener(new EndElementListener() {
			public void end() {
				// add a clone of stop, otherwise all list entries
				// will point to the current copy
				stops.add((Stop) stop.clone());
			}
		});
		
		// Any parse error is printed and the stops read so far are returned, possibly as an empty
		// list.
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return stops;
	}
}
