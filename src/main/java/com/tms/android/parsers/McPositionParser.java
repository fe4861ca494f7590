/*
 * Reads mcPosition XML, a collection for a list query or a single mcPosition root for a detail
 * query, into McPosition objects. The position start listener copies attributes into one shared
 * McPosition. A nested driver element's start fills in a formatted driver name, and the position
 * end stores a clone.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.WebServiceQuery;
import com.tms.android.mc.McPosition;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class McPositionParser {
	RootElement root;
	Element positionNode;
	
	public McPositionParser(int queryType) { 
		
		switch (queryType) {
			case WebServiceQuery.MC_POSITIONS_LIST:
				root = new RootElement ("collection");
				positionNode = root.getChild("mcPosition");
				break;
			case WebServiceQuery.MC_POSITIONS_DETAIL:
				root = new RootElement ("mcPosition");
				positionNode = root;
				break;
			default:
				break;				
		}
	}

	public List<McPosition> parseDataSet(final String xml) {
		final List<McPosition> positions = new ArrayList<McPosition>();
		
		final McPosition pos = new McPosition();
		
		Element driverNode = positionNode.getChild("driver");
		
		positionNode.setStartElementListener( new StartElementListener() {
			@Override
			public void start (Attributes attributes) {
				pos.setCompanyId(attributes.getValue("companyId"));
				pos.setDirection(attributes.getValue("direction"));
				pos.setId(attributes.getValue("id"));
				pos.setIgnitionOnFlag(Boolean.parseBoolean(attributes.getValue("ignitionOnFlag")));
				pos.setInZoneId(attributes.getValue("inZoneId"));
				pos.setLatitude(attributes.getValue("latitude"));
				pos.setLongitude(attributes.getValue("longitude"));
				pos.setMcUnitNo(attributes.getValue("mcUnitNo"));
				pos.setMovementId(attributes.getValue("movementId"));
				pos.setNearLargeCity(attributes.getValue("nearLargeCity"));
				pos.setNearLandmark(attributes.getValue("nearLandmark"));
				pos.setNearSmallCity(attributes.getValue("nearSmallCity"));
				pos.setOutZoneId(attributes.getValue("outZoneId"));
				pos.setPositionDate(attributes.getValue("positionDate"));
				pos.setPositionStatus(attributes.getValue("positionStatus"));
				pos.setPositionType(attributes.getValue("positionType"));
				// Integer.parseInt throws when speed is missing or not numeric; that ends the
				// whole parse, and only positions already closed are returned.
				pos.setSpeed(Integer.parseInt(attributes.getValue("speed")));
				pos.setDriverId(attributes.getValue("driverId"));
				// set again by this position's own driver child, if it has one
				pos.setDriverName(null);
				pos.setTractorId(attributes.getValue("tractorId"));
				pos.setPositionTypeDescr(attributes.getValue("positionTypeDescr"));
				pos.setMcMessageId(attributes.getValue("mcMessageId"));
			}
		});
			
		// The driver child's attributes are not otherwise stored; only first and last name are
		// read, to build the display name.
		driverNode.setStartElementListener(new StartElementListener() {
			public void start (Attributes attributes) {
				pos.setDriverName(formatDriveName(attributes.getValue("firstName"), attributes.getValue("lastName")));
			}
		});
		
		positionNode.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				// Added at the position's close, after any driver child has set the name.
				positions.add((McPosition) pos.clone());
			}
		});
				
		// Parse errors are printed and the positions read so far are returned.
		try { 
			Xml.parse(xml, root.getContentHandler()); 
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}

		return positions;

	
	}
	
	/**
	 * Builds "last, first" from whichever parts are non-empty: ("First", "Last") gives "Last,
	 * First", a last name alone gives "Last", a first name alone gives ", First", and neither
	 * gives an empty string.
	 */
	private String formatDriveName(String firstName, String lastName) {
		StringBuilder s = new StringBuilder();
			    	
		if (lastName != null && !lastName.equals("")) {
			s.append(lastName);
		}
			    	
		if (firstName != null && !firstName.equals("")) {
			s.append(", " + firstName);
		}
			    	
		return s.toString();
	}

}
