/*
 * Turns a trailer XML response into a list of Trailer objects through Android's listener-based SAX
 * element tree. The constructor picks the root element and the path to the trailer element from
 * the query type, and parseDataSet attaches listeners to that element before running the parse.
 * Each trailer start tag copies its attributes onto one reused Trailer, and each end tag appends a
 * clone of it to the result. For detail queries, a nested comment element also starts a
 * CommentParser pass over the same XML.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.equip.Trailer;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TrailerParser  implements XmlParseable {
	/* flag to determine which query was made*/
	int queryType;

	/*root and trailer nodes*/
	RootElement root;
	/**
	 * Element whose start and end tags bound one trailer: the root itself for detail queries, a
	 * child path for the others.
	 */
	Element trailerNode;
	
	/**
	 * Constructor for query types that need no child element name.
	 */
	public TrailerParser(int queryType){
		this(queryType, "");
	}

	/**
	 *  Initialize different trailer node based on query type chosen
	 *  
	 *  @param int queryType : type of query chosen
	 *  @param String childElementName : name of the trailer element under the root node
	 * 
	 */
	public TrailerParser(int queryType, String childElementName){
		this.queryType = queryType;
		switch (queryType) {
		case WebServiceQuery.TRAILER_DETAIL:
			root = new RootElement("trailer");
			trailerNode = root;
			break;
		case WebServiceQuery.TRAILER_LIST:
			root = new RootElement("collection");
			// Matches only trailer elements directly under collection, and each one found there
			// becomes one list entry.
			trailerNode = root.getChild("trailer");
			break;
		case WebServiceQuery.MOVEMENT_DETAIL:
			root = new RootElement("movement");
			// The caller's childElementName selects which direct child of movement carries the
			// trailer attributes.
			trailerNode = root.getChild(childElementName);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public List<Trailer> parseDataSet(final String xml){
		final Trailer trailer = new Trailer();
		final List<Trailer> trailers = new ArrayList<Trailer>();
		Element commentNode = trailerNode.getChild("comment");
		
		
		
		trailerNode.setStartElementListener(new StartElementListener(){

			@Override
			public void start(Attributes attributes) {
				// Every setter runs on each start tag, so an attribute absent from this trailer
				// yields null instead of the previous trailer's value.
				trailer.setCompanyId(attributes.getValue("companyId"));
				trailer.setEmpty(attributes.getValue("isEmpty"));
				trailer.setHeight(attributes.getValue("height"));
				trailer.setId(attributes.getValue("id"));
				trailer.setInserviceDate(attributes.getValue("inserviceDate"));
				trailer.setInspectionDate(attributes.getValue("inspectionDate"));
				trailer.setLength(attributes.getValue("length"));
				trailer.setLicenseNo(attributes.getValue("licenseNo"));
				trailer.setLicenseState(attributes.getValue("licenseState"));
				trailer.setMake(attributes.getValue("make"));
				trailer.setMaxTemp(attributes.getValue("maxTemp"));
				trailer.setMinTemp(attributes.getValue("minTemp"));
				trailer.setModelYear(attributes.getValue("modelYear"));
				trailer.setOutserviceDate(attributes.getValue("outserviceDate"));
				trailer.setOwner(attributes.getValue("owner"));
				trailer.setRemarks(attributes.getValue("remarks"));
				trailer.setSerialNumber(attributes.getValue("serialNumber"));
				trailer.setStatuscode(attributes.getValue("statuscode"));
				trailer.setTagExpireDate(attributes.getValue("tagExpireDate"));
				trailer.setTrailerGroup(attributes.getValue("trailerGroup"));
				trailer.setTrailerType(attributes.getValue("trailerType"));
				trailer.setTypeOf(attributes.getValue("typeOf"));
				trailer.setVolume(attributes.getValue("volume"));
				trailer.setWeight(attributes.getValue("weight"));
				trailer.setWeightUm(attributes.getValue("weightUm"));
				trailer.setWidth(attributes.getValue("width"));
				trailer.setCurrentMovementId(attributes.getValue("currentMovementId"));
				trailer.setTrailerTypeDescr(attributes.getValue("trailerTypeDescr"));
			}

		});
		
		trailerNode.setEndElementListener(new EndElementListener(){

			@Override
			public void end() {
				// Stores what clone() returns rather than the reused instance, which the next
				// start tag overwrites.
				trailers.add((Trailer) trailer.clone());
			}

		});
		
		// set the listener for the comment parser
		if(queryType == WebServiceQuery.TRAILER_DETAIL){
			// The comment element sits inside the trailer, so this fires before the trailer's end
			// listener and the comments are already on the shared trailer when it is cloned.
			commentNode.setEndElementListener(new EndElementListener(){

				@Override
				public void end() {
					CommentParser comParser = new CommentParser("trailer");
					trailer.setComments(comParser.parseDataSet(xml));
				}

			});
		}
		
		try {
			// If parsing fails, the stack trace is printed and the list holds only the trailers
			// whose end tags were reached before the error.
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return trailers;
	}
	
}
