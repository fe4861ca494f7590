/*
 * Reads tractors from a tractor list, tractor detail, movement detail or call-in reply, chosen by
 * query type in the constructor. parseDataSet fills a single reused Tractor from each tractor
 * element's attributes and appends a clone when it closes. For the detail query only, the end of
 * the nested dispatcher user and comment elements triggers a separate UserParser or CommentParser
 * over the same XML string. Their results are stored on the tractor before it is cloned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.equip.Tractor;
import com.tms.android.general.Currency;
import com.tms.android.general.User;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TractorParser implements XmlParseable {

	/** The query type. */
	int queryType;
	
	/** The root. */
	RootElement root;
	
	/** The tractor node. */
	Element tractorNode;
	
	/**
	 * Instantiates a new tractor parser node.
	 *
	 * @param queryType the query type
	 */
	public TractorParser(int queryType) {
		this.queryType = queryType;
		
		// Query types other than these four leave root and tractorNode null, and parseDataSet then
		// fails on its first use of tractorNode. In the detail case the root is the tractor
		// itself, so at most one tractor is returned.
		switch (queryType) {
		case WebServiceQuery.TRACTOR_LIST:
			root = new RootElement("collection");
			tractorNode = root.getChild("tractor");
			break;
		case WebServiceQuery.TRACTOR_DETAIL:
			root = new RootElement("tractor");
			tractorNode = root;
			break;
		case WebServiceQuery.MOVEMENT_DETAIL:
			root = new RootElement("movement");
			tractorNode = root.getChild("tractor");
			break;
		case WebServiceQuery.CALLIN:
			root = new RootElement("callin");
			tractorNode = root.getChild("tractor");
			break;
		}
	}
	
	/**
	 * Parses the xml string into a list of tractor objects.
	 * 
	 * @param xml the xml
	 * @return the list< tractor>
	 */
	@Override
	public List<Tractor> parseDataSet(final String xml) {
		
		final Tractor tractor = new Tractor();
		final List<Tractor> tractors = new ArrayList<Tractor>();
		
		// user node belongs to Tractor
		Element userNode = tractorNode.getChild("dispatcherUser");
		// the comment node is a child of tractor node
		Element commentNode = tractorNode.getChild("comment");
		
		// Nearly all attributes are copied as raw strings, with missing ones becoming null, so
		// each start fully rewrites these fields.
		tractorNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				tractor.setCompanyId(attributes.getValue("companyId"));
				tractor.setCurrentHub(attributes.getValue("currentHub"));
				tractor.setCurrentStopId(attributes.getValue("currentStopId"));
				// dispatcherUserId is stored as the dispatcher login, while the full dispatcher
				// user object comes only from the detail-only listener below.
				tractor.setDispatcherLogin(attributes.getValue("dispatcherUserId"));
				tractor.setDotNumber(attributes.getValue("dotNumber"));
				tractor.setDriver1Id(attributes.getValue("driver1Id"));
				tractor.setDriver2Id(attributes.getValue("driver2Id"));
				tractor.setFleetId(attributes.getValue("fleetId"));
				tractor.sethInsuranceAmount(attributes.getValue("hInsuranceAmount"));
				tractor.sethInsuranceDate(attributes.getValue("hInsuranceDate"));
				tractor.setId(attributes.getValue("id"));
				tractor.setInserviceDate(attributes.getValue("inserviceDate"));
				tractor.setInspectionDate(attributes.getValue("inspectionDate"));
				tractor.setInsuranceAccount(attributes.getValue("insuranceAccount"));
				tractor.setInsuranceDate(attributes.getValue("insuranceDate"));
				tractor.setInsuranceName(attributes.getValue("insuranceName"));
				tractor.setLiabilityEndDate(attributes.getValue("liabilityEndDate"));
				tractor.setLiabilityInsured(attributes.getValue("isLiabilityInsured"));
				tractor.setLiabilityStartDate(attributes.getValue("liabilityStartDate"));
				tractor.setLoadboard(attributes.getValue("isLoadboard"));
				tractor.setMake(attributes.getValue("make"));
				tractor.setModel(attributes.getValue("model"));
				tractor.setModelYear(attributes.getValue("modelYear"));
				tractor.setOilHub(attributes.getValue("oilHub"));
				tractor.setOutserviceDate(attributes.getValue("outserviceDate"));
				tractor.setOwner(attributes.getValue("owner"));
				tractor.setPayOwner(attributes.getValue("payOwner"));
				tractor.setSerialNumber(attributes.getValue("serialNumber"));
				tractor.setServiceStatus(attributes.getValue("serviceStatusDescr"));
				tractor.setStatus(attributes.getValue("status"));
				tractor.setTag(attributes.getValue("tag"));
				tractor.setTagExpireDate(attributes.getValue("tagExpireDate"));
				tractor.setTagState(attributes.getValue("tagState"));
				tractor.setTypeOf(attributes.getValue("typeOf"));
				tractor.setWeight(attributes.getValue("weight"));
				tractor.setWeightUm(attributes.getValue("weightUm"));
				tractor.setCurrentMovementId(attributes.getValue("currentMovementId"));
				tractor.setTypeOfDescr(attributes.getValue("typeOfDescr"));
				// payOwner is read twice: it feeds both the pay owner and the who-to-pay fields,
				// with payOwnerDescr used only for the latter's description.
				tractor.setWhoToPay(attributes.getValue("payOwner"));
				tractor.setWhoToPayDescr(attributes.getValue("payOwnerDescr"));
				tractor.setLatitude(attributes.getValue("latitude"));
				tractor.setLongitude(attributes.getValue("longitude"));
				tractor.setLastPosition(attributes.getValue("lastPosition"));
				
				// The insurance amount is built from five attributes, the plain name plus the _n,
				// _c, _d and _r suffixed forms, while hInsuranceAmount above stays a plain string.
				tractor.setInsuranceAmount(new Currency(
						attributes.getValue("insuranceAmount_n"),
						attributes.getValue("insuranceAmount_c"),
						attributes.getValue("insuranceAmount_d"),
						attributes.getValue("insuranceAmount_r"),
						attributes.getValue("insuranceAmount")
				));
				
			}
		});
		
		tractorNode.setEndElementListener(new EndElementListener() {
			public void end() {
				// add a clone of tractor, otherwise all list entries
				// will point to the current copy
				tractors.add((Tractor) tractor.clone());
			}
		});
		
		// additional parsing for dispatcher
		if (queryType == WebServiceQuery.TRACTOR_DETAIL) {
			// set the dispatcher user
			userNode.setEndElementListener(new EndElementListener() {
				public void end() {
					// queryType is always the tractor detail type here, and the whole XML string
					// is parsed again for each closing dispatcherUser element.
					UserParser uParser = new UserParser(queryType, "dispatcherUser");
					List<User> users = uParser.parseDataSet(xml);
					
					// When UserParser returns an empty list, setDispatcherUser is skipped; if
					// several users come back, only the first is used.
					if (users.size() > 0) {
						tractor.setDispatcherUser(users.get(0));
					}
				}
			});
			
			// add comments
			commentNode.setEndElementListener(new EndElementListener() {
				public void end() {
					// Every closing comment element reparses the whole XML and replaces the
					// comment list, so N comments cost N full parses with the last result kept.
					CommentParser comParser = new CommentParser("tractor");
					tractor.setComments(comParser.parseDataSet(xml));
				}
			});
		}
		
		// Any exception thrown while parsing, including one raised inside a listener, is printed
		// here, and the tractors gathered so far are returned.
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return tractors;
	}
}
