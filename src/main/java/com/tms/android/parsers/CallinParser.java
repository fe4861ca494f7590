/*
 * Converts callin XML into Callin objects, from either a collection of callins or a single callin
 * document. One shared Callin is filled from the attributes at each callin start tag and cloned
 * into the result list at its end tag. In single mode, the end of each nested enteredByUser,
 * driver, tractor and carrier element runs the matching child parser over the whole xml and
 * attaches that parser's first result before the callin is cloned. In list mode no nested user,
 * driver, tractor or carrier is attached.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.drs.Carrier;
import com.tms.android.dsp.Callin;
import com.tms.android.equip.Driver;
import com.tms.android.equip.Tractor;
import com.tms.android.general.User;
import com.tms.android.lib.WebServiceQuery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CallinParser {
	/**
	 * Set once in the constructor; it decides whether parseDataSet attaches the nested-object
	 * listeners.
	 */
	boolean isList = false;
	RootElement root;
	Element callinNode;
	
    public CallinParser(boolean isList) {
		this.isList = isList;
		if (isList) {
			root = new RootElement("collection");
			callinNode = root.getChild("callin");
		}
		else {
			root = new RootElement("callin");
			// In single mode the document root is the callin, so its listeners go on the root
			// element.
			callinNode = root;
		}
    }

    public List<Callin> parseDataSet(final String xml) {    	
    	final List<Callin> callins = new ArrayList<Callin>();
		final Callin callin = new Callin();
		// These are children of the root, which is the callin element only in single mode, so they
		// are used only when isList is false.
		final Element userNode = root.getChild("enteredByUser");
    	final Element driverNode = root.getChild("driver");
    	final Element tractorNode = root.getChild("tractor");
    	final Element carrierNode = root.getChild("carrier");
    	
    	// Listen for the start tag
    	callinNode.setStartElementListener(new StartElementListener(){
    		public void start(Attributes at) {
    			// numeric attributes are converted to BigDecimal only when present, and cleared
    			// first so the previous callin's do not carry over
    			callin.setCompanyId(at.getValue("companyId"));
    			callin.setMiles2Consignee(null);
    			callin.setSetpointTemp(null);
    			callin.setTemperature(null);
    			callin.setTemperatureMax(null);
    			callin.setTemperatureMin(null);
    			// A malformed number makes the BigDecimal constructor throw NumberFormatException,
    			// which stops the parse; callins finished earlier are still returned.
    			if (at.getValue("miles2Consignee") != null) {
    				callin.setMiles2Consignee(new BigDecimal(at.getValue("miles2Consignee")));
    			}
    			if (at.getValue("setpointTemp") != null) { 
    				callin.setSetpointTemp(new BigDecimal(at.getValue("setpointTemp")));
    			}
    			if (at.getValue("temperature") != null) { 
    				callin.setTemperature(new BigDecimal(at.getValue("temperature")));
    			}
    			if (at.getValue("temperatureMax") != null) { 
    				callin.setTemperatureMax(new BigDecimal(at.getValue("temperatureMax")));
    			}
    			if (at.getValue("temperatureMin") != null) { 
    				callin.setTemperatureMin(new BigDecimal(at.getValue("temperatureMin")));
    			}
    			callin.setCallDateTime(at.getValue("callDateTime"));
    			callin.setNewEta(at.getValue("newEta"));
    			callin.setCityId(at.getValue("cityId"));
    			callin.setCityName(at.getValue("cityName"));
    			callin.setCurrentStopId(at.getValue("currentStopId"));
    			callin.setDriverId(at.getValue("driverId"));
    			callin.setEnteredByUserId(at.getValue("enteredByUserId"));
    			callin.setId(at.getValue("id"));
    			callin.setMovementId(at.getValue("movementId"));
    			callin.setMovementStatus(at.getValue("movementStatus"));
    			callin.setOrderId(at.getValue("orderId"));
    			callin.setPayeeId(at.getValue("payeeId"));
    			callin.setRemark(at.getValue("remark"));
    			callin.setState(at.getValue("state"));
    			callin.setTractorId(at.getValue("tractorId"));
    			callin.setZipCode(at.getValue("zipCode"));
    			callin.setMovementStatusDescr(at.getValue("movementStatusDescr"));    			
    		}
    	});
    	
    	// Listen for the end of the object tag
    	callinNode.setEndElementListener(new EndElementListener(){
    		public void end() {
				// Child end tags fire before this one, so in single mode the clone already holds
				// the nested user, driver, tractor and carrier.
				callins.add((Callin) callin.clone());
    		}
    	});
    
		if (!isList) {
			// Listen for the end of the user tag to create children 
			userNode.setEndElementListener(new EndElementListener(){
			public void end() {
				// Each child parser is built for the CALLIN query type so it looks for its element
				// under a callin root. Each one reads the full xml again rather than the current
				// fragment.
				UserParser uParser = new UserParser(WebServiceQuery.CALLIN, "enteredByUser");
				final List<User> users = uParser.parseDataSet(xml);	
				// Only the first match is kept, which fits single mode with its one callin; an
				// empty result leaves the field as it was.
				if (users.size() > 0) {
					callin.setEnteredByUser(users.get(0));
				}
			}
		});   
   
			// Listen for the end of the driver tag to create children 
			driverNode.setEndElementListener(new EndElementListener(){
				public void end() {
					DriverParser dParser = new DriverParser(WebServiceQuery.CALLIN);
					final List<Driver> drivers = dParser.parseDataSet(xml);	
					if (drivers.size() > 0) {
						callin.setDriver(drivers.get(0));
					}
				}
			}); 
   
			// Listen for the end of the tractor tag to create children 
			tractorNode.setEndElementListener(new EndElementListener(){
				public void end() {
					TractorParser tParser = new TractorParser(WebServiceQuery.CALLIN);
					final List<Tractor> tractors = tParser.parseDataSet(xml);	
					if (tractors.size() > 0) {
						callin.setTractor(tractors.get(0));
					}
				}
			});  
   
			// Listen for the end of the carrier tag to create children 
			carrierNode.setEndElementListener(new EndElementListener(){
				public void end() {
					CarrierParser cParser = new CarrierParser(WebServiceQuery.CALLIN);
					final List<Carrier> carriers = cParser.parseDataSet(xml);	
					if (carriers.size() > 0) {
						callin.setCarrier(carriers.get(0));
					}
				}
			});  
		}
		
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			// The error is only printed, so the caller receives whatever callins were completed
			// before it.
			ex.printStackTrace();
		}
		return callins;
    }
}
