/*
 * Parses carrier XML into Carrier objects for several web-service responses: a carrier list, a
 * single carrier, or a carrier nested in a movement, callin or driver extra pay document. The
 * constructor maps the query type to a root name and the carrier element. parseDataSet attaches
 * SAX listeners: the carrier start tag fills one shared Carrier from its attributes, and the end
 * tag appends a clone. Only for the carrier detail response are the nested contact and comment
 * elements read, each by handing the whole xml to ContactParser or CommentParser.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.drs.Carrier;
import com.tms.android.general.Comment;
import com.tms.android.general.Contact;
import com.tms.android.general.Currency;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CarrierParser implements XmlParseable {
	/**
	 * Kept for parseDataSet, which reads contacts and comments only when this equals
	 * CARRIER_DETAIL.
	 */
	int queryType;
	RootElement root;
	Element carrierNode;
	
    public CarrierParser(int queryType) {
    	this.queryType = queryType;
		switch (queryType) {
		case WebServiceQuery.MOVEMENT_DETAIL:
			root = new RootElement("movement");
			carrierNode = root.getChild("carrier");
			break;
		case WebServiceQuery.CARRIER_DETAIL:
			root = new RootElement("carrier");
			// In the detail response the carrier is the root, so its contact and comment children
			// sit directly under the root.
			carrierNode = root;
			break;
		case WebServiceQuery.CARRIER_LIST: 
			root = new RootElement("collection");
			carrierNode = root.getChild("carrier");
			break;
		case WebServiceQuery.CALLIN:
			root = new RootElement("callin");
			carrierNode = root.getChild("carrier");
			break;
		case WebServiceQuery.DRIVER_EXTRA_PAY_DETAIL:
			root = new RootElement("driverExtraPay");
			carrierNode = root.getChild("carrier");
			break;
		}
    }

    public List<Carrier> parseDataSet(final String xml) {    	
    	final Carrier carrier = new Carrier();	
    	final List<Carrier> carriers = new ArrayList<Carrier>();
    	// Both are looked up under the carrier element, but listeners are attached to them only
    	// for the detail response.
    	final Element commentNode = carrierNode.getChild("comment");
    	final Element contactNode = carrierNode.getChild("contact");
    	
    	// Listen for the start tag
    	carrierNode.setStartElementListener(new StartElementListener(){
    		public void start(Attributes attributes) {
    			carrier.setCompanyId(attributes.getValue("companyId"));                	
    			carrier.setAddress1(attributes.getValue("addr1"));
    			carrier.setAddress2(attributes.getValue("addr2"));                	
    			carrier.setCity(attributes.getValue("city"));                	
    			carrier.setId(attributes.getValue("id"));                	
    			carrier.setLegalName(attributes.getValue("legalName"));   
    			carrier.setName(attributes.getValue("name"));
    			carrier.setPhoneNumber(attributes.getValue("phone"));                	
    			// the phone may come as "phone" or as "phoneNumber";
    			// fall back to "phoneNumber" when "phone" is empty
    			if(Util.isEmptyString(carrier.getPhoneNumber())) {
    				carrier.setPhoneNumber(attributes.getValue("phoneNumber"));
    			}
    			carrier.setState(attributes.getValue("state"));   
    			carrier.setStatus(attributes.getValue("status"));               	
    					    			
    			carrier.setStatusDescr(attributes.getValue("statusDescr"));
    			carrier.setZipCode(attributes.getValue("zip"));                	

    			carrier.setBrokerAuthStatus(attributes.getValue("brokerAuthStatus"));
    			carrier.setBrokerAuthStatusDescr(attributes.getValue("brokerAuthStatusDescr"));
           	
    			carrier.setCargoInsRenewDate(attributes.getValue("cargoInsRenewDate"));                
    			carrier.setCommonAuthStatus(attributes.getValue("commonAuthStatus"));                
    			carrier.setCommonAuthStatusDescr(attributes.getValue("commonAuthStatusDescr"));                
    			carrier.setContractAuthStatus(attributes.getValue("contractAuthStatus"));                
    			carrier.setContractAuthStatusDescr(attributes.getValue("contractAuthStatusDescr"));
           	
    			carrier.setDotNumber(attributes.getValue("dotNumber"));                
    			carrier.setHazmatCertNumber(attributes.getValue("hazmatCertNumber"));                
    			carrier.setHazmatExpireDate(attributes.getValue("hazmatCertDate"));                
    			carrier.setMcNumber(attributes.getValue("mcNumber"));                	
	   			
    			carrier.setLiabExpireDate(attributes.getValue("liabExpireDate"));                
    			carrier.setSafetyRating(attributes.getValue("safetyRating"));                
    			carrier.setSafetyRatingDescr(attributes.getValue("safetyRatingDescr"));
           	
       			carrier.setSearchCityName(attributes.getValue("searchCity"));
       			carrier.setSearchState(attributes.getValue("searchState"));
       			carrier.setSearchZipCode(attributes.getValue("searchZip"));
       			carrier.setLatitude(attributes.getValue("latitude"));
       			carrier.setLongitude(attributes.getValue("longitude"));
           	           	
    			// Each money field is built from five attributes that share one base name: the
    			// suffixes _n, _c, _d and _r plus the bare name. A new Currency is created at
    			// every carrier start tag.
    			carrier.setLiabilityAmount(new Currency(
    					attributes.getValue("liabilityAmount_n"), 
    					attributes.getValue("liabilityAmount_c"),
    					attributes.getValue("liabilityAmount_d"), 
    					attributes.getValue("liabilityAmount_r"), 
    					attributes.getValue("liabilityAmount")));
    			           
    			carrier.setCargoInsAmount(new Currency(
    					attributes.getValue("cargoInsAmount_n"), 
    					attributes.getValue("cargoInsAmount_c"),
    					attributes.getValue("cargoInsAmount_d"), 
    					attributes.getValue("cargoInsAmount_r"), 
    					attributes.getValue("cargoInsAmount")));
    		}
        });
    	
        // Listen for the end of the carrier tag 
    	carrierNode.setEndElementListener(new EndElementListener(){
    		public void end() {
    			// Contact and comment end tags fire before the carrier end, so in detail mode the
    			// clone already holds its lists.
    			carriers.add((Carrier) carrier.clone());
    		}
    	});
    	
    	if (queryType == WebServiceQuery.CARRIER_DETAIL) {
    		contactNode.setEndElementListener(new EndElementListener(){
    			public void end() {
    				// This runs at the end of every contact element, and each run returns all
    				// contacts under the carrier root. The list from the last run, which matches
    				// the first, is the one kept.
    				ContactParser cParser = new ContactParser(true, "carrier");	
    				final List<Contact> contacts = cParser.parseDataSet(xml);	
    				carrier.setContacts(contacts);
    			}
    		});
    		commentNode.setEndElementListener(new EndElementListener(){
    			public void end() {
					// A CommentParser rooted at "carrier" gathers every comment directly under the
					// carrier root, and the whole list replaces the previous one on each comment
					// end.
					CommentParser comParser = new CommentParser("carrier");	
					final List<Comment> comments = comParser.parseDataSet(xml);	
					carrier.setComments(comments);
    			}
    		});
    	}
    	
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			// Parse errors are only printed, and the carriers finished before the failure are
			// returned.
			ex.printStackTrace();
		}
		return carriers;
    }
}
