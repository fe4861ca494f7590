/*
 * Reads brokerageStatus elements into BrokerageStatus objects, either from a collection or nested
 * in a movement document. The start tag fills one shared instance, and the end tag appends a clone
 * so each entry keeps its own values.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.BrokerageStatus;
import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class BrokerageStatusParser {
	RootElement root;
	Element node;
	
    public BrokerageStatusParser(boolean isList) {
		if (isList) {
			root = new RootElement("collection");
		}
		else {
			root = new RootElement("movement");
		}

		// In both layouts the status is a direct child of the root; only the root name differs.
		node = root.getChild("brokerageStatus");
    }

    public List<BrokerageStatus> parseDataSet(final String xml) {    	
    	final List<BrokerageStatus> codes = new ArrayList<BrokerageStatus>();
    	final BrokerageStatus c = new BrokerageStatus();
    	
    	// Listen for the start tag
    	node.setStartElementListener(new StartElementListener(){
    		public void start(Attributes at) {
    			c.setId(at.getValue("id"));    			
    			c.setDescr(at.getValue("descr"));
    			c.setIsActive(Boolean.parseBoolean(at.getValue("isActive")));
    			c.setMovementStatus(at.getValue("movementStatus"));
    			// A missing or empty planningColor becomes 0. A non-numeric one throws, which ends
    			// the parse, and the statuses collected before it are returned.
    			if (!Util.isEmptyString(at.getValue("planningColor"))) {
    				c.setPlanningColor(Integer.parseInt(at.getValue("planningColor")));
    			} else {
    				c.setPlanningColor(0);
    			}
    		}
    	});
    	
    	// Listen for the end of the object tag
    	node.setEndElementListener(new EndElementListener(){
    		public void end() {
    			 codes.add((BrokerageStatus) c.clone());
    		}
    	});
    	    	 
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			// The exception is only printed, so a failed parse yields a partial or empty list
			// rather than an error.
			ex.printStackTrace();
		}
		return codes;
    }
    
}
