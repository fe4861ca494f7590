/*
 * Turns a location web-service XML reply into Location objects using Android's SAX element
 * listeners. The constructor picks the document shape from the query type: a collection root
 * holding location children for a list, or a single location root for details. parseDataSet wires
 * listeners onto those elements and fills one shared Location from each location tag's attributes.
 * Nested elements attach sub-objects by handing the same XML to CustomerParser, ContactParser,
 * CommentParser and SalespersonParser, and a clone of the Location is appended each time a
 * location tag closes.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.ar.Customer;
import com.tms.android.ar.Salesperson;
import com.tms.android.dsp.Location;
import com.tms.android.general.Currency;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class LocationParser implements XmlParseable {
	
	RootElement root;
	Element locationNode;
	/**
	 * Query type passed to the constructor; parseDataSet reuses it to build CustomerParser and
	 * SalespersonParser and to decide whether contact, comment and salesperson children are read.
	 */
	int queryType;
	/**
	 * Position in CustomerParser's result of the next customer to attach; it starts at zero and
	 * rises by one for each customer attached.
	 */
	int customersRead;
	
	public LocationParser(int queryType) { 
		
		this.queryType = queryType;
		
		// In list mode, getChild makes the listeners fire for every location directly under
		// collection; in details mode the root itself is the location, so its listeners fire once.
		switch (queryType) {
			case WebServiceQuery.LOCATION_LIST:
				root = new RootElement ("collection");
				locationNode = root.getChild("location");
				break;
			case WebServiceQuery.LOCATION_DETAILS:
				root = new RootElement ("location");
				locationNode = root;
				break;
			default:
				break;				
		}
	}
	
	@Override
	public List<Location> parseDataSet(final String xml) {
		
		// A single Location is reused for every location tag: start overwrites its fields and end
		// stores clone(), so the list gets one entry per tag rather than many references to one
		// object.
		final Location location = new Location();	
		final List<Location> locations = new ArrayList<Location>();
		
		// All four children are looked up in both modes, but only customer gets a listener in list
		// mode; contact, comment and salesperson are handled only in the details branch below.
		final Element contactNode = locationNode.getChild("contact");
		final Element commentNode = locationNode.getChild("comment");
		final Element customerNode = locationNode.getChild("customer");
		final Element salespersonNode = locationNode.getChild("salesperson");
		
		locationNode.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Clears the customer left from the previous location, so a location without a
				// customer child is not stored with its predecessor's customer.
				location.setCustomer(null);
				// Any attribute missing from the tag is read as null by Attributes.getValue and
				// stored as such.
				location.setCompanyId(attributes.getValue("companyId"));
				location.setId(attributes.getValue("id"));
				location.setAddr1(attributes.getValue("addr1"));
				location.setAddr2(attributes.getValue("addr2"));
				location.setApptRequired(attributes.getValue("apptRequired"));
				location.setAssignedTo(attributes.getValue("assignedTo"));
				location.setBseg(attributes.getValue("bseg"));
				location.setCategory(attributes.getValue("category"));
				location.setCity(attributes.getValue("city"));
				location.setClassRqmt(attributes.getValue("classRqmt"));
				location.setCustomerId(attributes.getValue("customerId"));
				location.setDaysBetweenCalls(attributes.getValue("daysBetweenCalls"));
				location.setDedRqmtType(attributes.getValue("dedRqmtType"));
				location.setDedType(attributes.getValue("dedType"));
				location.setDefCommodityDescr(attributes.getValue("defCommodityDescr"));
				location.setDefCommodityId(attributes.getValue("defCommodityId"));
				location.setDirections(attributes.getValue("directions"));
				location.setDriverLoadId(attributes.getValue("driverLoadId"));
				location.setDsModelFlag(attributes.getValue("dsModelFlag"));
				location.setForeignPort(attributes.getValue("foreignPort"));
				location.setFridayClose(attributes.getValue("fridayClose"));
				location.setFridayOpen(attributes.getValue("fridayOpen"));
				location.setFuelPriceRegion(attributes.getValue("fuelPriceRegion"));
				location.setIsConsignee(attributes.getValue("isConsignee"));
				location.setIsCustomer(attributes.getValue("isCustomer"));
				location.setIsDistCenter(attributes.getValue("isDistCenter"));
				location.setIsDropYard(attributes.getValue("isDropYard"));
				location.setIsGeocoded(attributes.getValue("isGeocoded"));
				location.setIsShipper(attributes.getValue("isShipper"));
				location.setIsSteamship(attributes.getValue("isSteamship"));
				location.setIsTerminal(attributes.getValue("isTerminal"));
				location.setIsTrailerPool(attributes.getValue("isTrailerPool"));
				location.setIsTruckstop(attributes.getValue("isTruckstop"));
				location.setLatitude(attributes.getValue("latitude"));
				location.setLoadUnloadCount(attributes.getValue("loadUnloadCount"));
				location.setLoadUnloadExcl(attributes.getValue("loadUnloadExcl"));
				location.setLoadUnloadParam(attributes.getValue("loadUnloadParam"));
				location.setLoadingInstructions(attributes.getValue("loadingInstructions"));
				location.setLoadingTime(attributes.getValue("loadingTime"));
				location.setLongitude(attributes.getValue("longitude"));
				location.setMaxDrvrComplaint(attributes.getValue("maxDrvrComplaint"));
				location.setLongitude(attributes.getValue("longitude"));
				location.setMaxDrvrComplaint(attributes.getValue("maxDrvrComplaint"));
				location.setMaxPalletBalance(attributes.getValue("maxPalletBalance"));
				location.setModelFlag(attributes.getValue("modelFlag"));
				location.setMondayClose(attributes.getValue("mondayClose"));
				location.setMondayOpen(attributes.getValue("mondayOpen"));
				location.setName(attributes.getValue("name"));
				location.setNeedCleanTrailer(attributes.getValue("needCleanTrailer"));
				location.setNextCallDate(attributes.getValue("nextCallDate"));
				location.setPalletBalance(attributes.getValue("palletBalance"));
				location.setPalletsRequired(attributes.getValue("palletsRequired"));
				location.setPnnCityName(attributes.getValue("pnnCityName"));
				location.setPnnState(attributes.getValue("pnnState"));
				location.setPnnZipCode(attributes.getValue("pnnZipCode"));
				location.setPortId(attributes.getValue("portId"));
				location.setPrimaryAgency(attributes.getValue("primaryAgency"));
				location.setRegulated(attributes.getValue("regulated"));
				location.setReloadRqmt(attributes.getValue("reloadRqmt"));
				location.setSalespersonId(attributes.getValue("salespersonId"));
				location.setSaturdayClose(attributes.getValue("saturdayClose"));
				location.setSaturdayOpen(attributes.getValue("saturdayOpen"));
				location.setShuttleCapacity(attributes.getValue("shuttleCapacity"));
				location.setState(attributes.getValue("state"));
				location.setSundayClose(attributes.getValue("sundayClose"));
				location.setSundayOpen(attributes.getValue("sundayOpen"));
				location.setSwapCost(attributes.getValue("swapCost"));
				location.setTeamRqmt(attributes.getValue("teamRqmt"));
				location.setThursdayClose(attributes.getValue("thursdayClose"));
				location.setThursdayOpen(attributes.getValue("thursdayOpen"));
				location.setTrailerPoolMin(attributes.getValue("trailerPoolMin"));
				location.setTrailerPoolSize(attributes.getValue("trailerPoolSize"));
				location.setTripStarter(attributes.getValue("tripStarter"));
				location.setTuesdayClose(attributes.getValue("tuesdayClose"));
				location.setTuesdayOpen(attributes.getValue("tuesdayOpen"));
				location.setUnloadInstructions(attributes.getValue("unloadInstructions"));
				location.setUnloadingTime(attributes.getValue("unloadingTime"));
				location.setWednesdayClose(attributes.getValue("wednesdayClose"));
				location.setWednesdayOpen(attributes.getValue("wednesdayOpen"));
				// The XML attribute is named zip, not zipCode.
				location.setZipCode(attributes.getValue("zip"));
				location.setFuelPriceRegionDescr(attributes.getValue("fuelPriceRegionDescr"));
				location.setLoadUnloadParamDescr(attributes.getValue("loadUnloadParamDescr"));
				location.setCategoryDescr(attributes.getValue("categoryDescr"));
				location.setCityId(attributes.getValue("cityId"));
				location.setIsProspect(attributes.getValue("isProspect"));
				location.setIsCustomsBroker(attributes.getValue("isCustomsBroker"));
				location.setIsManualExchangePosting(attributes.getValue("isManualExchangePosting"));
				// The insurance amount is built from five attributes, passed to Currency as
				// insurAmtRqrd_n, _c, _d, _r and then the plain insurAmtRqrd.
				location.setInsurAmtRqrd(new Currency(attributes.getValue("insurAmtRqrd_n"), attributes.getValue("insurAmtRqrd_c"), 
						attributes.getValue("insurAmtRqrd_d"), attributes.getValue("insurAmtRqrd_r"), attributes.getValue("insurAmtRqrd")));
			}		
		});
		
		locationNode.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// Runs after every nested child of this location has closed, so the clone includes
				// the customer and, in details mode, the contacts, comments and salesperson set by
				// the child listeners.
				locations.add((Location) location.clone());
			}
		});

		// This fires when the nested customer element closes, which is before its location closes,
		// so the customer is set before the clone is taken. CustomerParser parses the whole
		// document again, and the result at this customer's place is kept. A missing result leaves
		// the customer as it was.
		customerNode.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				CustomerParser cParser;
				
				// Each customer close starts a full second parse of the whole document, so a list
				// with N customers parses it N extra times.
				cParser = new CustomerParser(queryType);					
				List<Customer> customer = cParser.parseDataSet(xml);
				
				if (customer.size() > customersRead) {
					// customersRead++ hands index 0 to the first customer close, 1 to the second,
					// and so on.
					location.setCustomer(customer.get(customersRead++));
				}	
			}
		});
		
		// Contacts, comments and the salesperson are read only for a details query, where the
		// document holds one location.
		if (queryType == WebServiceQuery.LOCATION_DETAILS) {
			contactNode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					ContactParser cParser;
					
					cParser = new ContactParser(true, "location");					
					// The whole ContactParser result replaces the location's contacts each time a
					// contact element closes, so several contact tags cause several reparses of
					// the document.
					location.setContacts(cParser.parseDataSet(xml));
				}
			});
			
			commentNode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					CommentParser comParser;				
					comParser = new CommentParser("location");					
					// Likewise, every comment close reparses the document and replaces the
					// comments with CommentParser's full result.
					location.setComments(comParser.parseDataSet(xml));	
				}
			});
			
			salespersonNode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					SalespersonParser uParser;
					uParser = new SalespersonParser(queryType);					
					List<Salesperson> salepersons = uParser.parseDataSet(xml);
					// Only the first salesperson returned is kept; an empty result leaves the
					// salesperson unchanged.
					if (salepersons.size() > 0) {
						location.setSalesperson(salepersons.get(0));
					}
				}
			});
		}

		try {
			// Any exception, including one thrown inside a listener, stops parsing and is only
			// printed; the locations added before it are still returned.
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return locations;
		
	}


}
