/*
 * Turns a "collection" XML document into one Preassignment per "preassignment" child, using
 * Android's SAX element listeners. A single Preassignment is refilled from each element's
 * attributes on start and copied into the result list on end. Parse failures are printed, and
 * whatever was collected before the failure is returned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.Preassignment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PreassignmentParser {

	/** The root. */
	RootElement root = new RootElement("collection");
	
	/** The elem. */
	Element elem = root.getChild("preassignment");
	
	/**
	 * Parses the xml string into a list of preassignment objects.
	 * 
	 * @param xml the xml
	 * @return the list< preassignment>
	 */
	public List<Preassignment> parseDataSet(String xml) {
		
		final Preassignment preassignment = new Preassignment();
		final List<Preassignment> preassignments = new ArrayList<Preassignment>();
		
		// Every field is overwritten on each start, with absent attributes set to null, so nothing
		// leaks over from the previous element.
		elem.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				// Sequence is the only attribute converted here: a missing or non-numeric value
				// makes Integer.parseInt throw, which stops the whole parse, so later
				// preassignments are dropped.
				preassignment.setSequence(Integer.parseInt(at.getValue("sequence")));
				preassignment.setOrderId(at.getValue("orderId"));
				preassignment.setMoveId(at.getValue("moveId"));
				preassignment.setScheduledArrival(at.getValue("scheduledArrival"));
				preassignment.setOriginCityStateZip(at.getValue("originCityStateZip"));
				preassignment.setDestCityStateZip(at.getValue("destCityStateZip"));
				preassignment.setDriverId(at.getValue("driverId"));
				preassignment.setTractorId(at.getValue("tractorId"));
				preassignment.setTrailerId(at.getValue("trailerId"));
				preassignment.setLoadedDistance(at.getValue("loadedDistance"));
				preassignment.setEmptyDistance(at.getValue("emptyDistance"));
				preassignment.setAccepted(at.getValue("isAccepted"));
				preassignment.setZmitted(at.getValue("isZmitted"));
			}
		});
		
		elem.setEndElementListener(new EndElementListener() {
			public void end() {
				// add a clone of preassignment, otherwise all list entries
				// will point to the current copy
				preassignments.add((Preassignment) preassignment.clone());
			}
		});
		
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return preassignments;
	}
}
