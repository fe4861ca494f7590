/*
 * Extracts User records from many kinds of XML response, wherever a user element appears, using
 * Android's SAX element tree. The constructor maps each query type to a root name and a path to
 * the user element, and for several types it takes the last step of that path from
 * childElementName. parseDataSet copies each user element's attributes onto one reused User and
 * appends a clone at its end tag. For user detail queries it also runs CommentParser on the same
 * XML.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.User;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class UserParser  implements XmlParseable {

	/*root and user nodes node*/
	RootElement root;
	Element userNode;
	
	/*parser query type*/
	int queryType;
	
	public UserParser(int queryType){
		// The second argument is read only by query types whose path ends in childElementName.
		this(queryType, "");
	}
	
	/**
	 * Call constructor based on queryType, useful when more than one type of query uses the same process for parsing.
	 * 
	 * @param String childElementName : name of the user element under the root node
	 */
	public UserParser(int queryType, String childElementName){
		this.queryType = queryType;
		
		switch (queryType) {
		case WebServiceQuery.ALERT_MESSAGE_LIST:
			root = new RootElement("collection");
			// Two-level path: a user element named by childElementName inside each alertMessage
			// directly under collection.
			userNode = root.getChild("alertMessage").getChild(childElementName);
			break;
		case WebServiceQuery.USER_DETAIL:
			root = new RootElement("user");
			userNode = root;
			break;
		case WebServiceQuery.USER_LIST:
			root = new RootElement("collection");
			userNode = root.getChild("user");
			break;
		case WebServiceQuery.MCMESSAGE_LIST:
			root = new RootElement("collection");
			userNode = root.getChild("mcMessage").getChild("user");
			break;
		case WebServiceQuery.MCMESSAGE_DETAIL:
			root = new RootElement("mcMessage");
			userNode = root.getChild("user");
			break;
		case WebServiceQuery.MOVEMENT_DETAIL:
			root = new RootElement("movement");
			userNode = root.getChild(childElementName);
			break;
		case WebServiceQuery.ORDER_DETAIL:
			root = new RootElement("order");
			userNode = root.getChild(childElementName);
			break;
		case WebServiceQuery.EDI_ORDER_DETAIL:
			root = new RootElement("ediOrder");
			userNode = root.getChild(childElementName);
			break;
		case WebServiceQuery.TRACTOR_DETAIL:
			root = new RootElement("tractor");
			userNode = root.getChild(childElementName);
			break;
		case WebServiceQuery.METADATA:
			root = new RootElement("metadata");
			userNode = root.getChild(childElementName);
			break;
		case WebServiceQuery.DRIVER_DETAIL:
			root = new RootElement("driver");
			userNode = root.getChild(childElementName);
			break;
		case WebServiceQuery.DRIVER_EXTRA_PAY_DETAIL:
			root = new RootElement("driverExtraPay");
			// Fixed child name, so childElementName is not read for this type or for CALLIN.
			userNode = root.getChild("enteredByUser");
			break;
		case WebServiceQuery.CALLIN:
			root = new RootElement("callin");
			userNode = root.getChild("enteredByUser");
			break;
		}
	}
	
	@Override
	public List<User> parseDataSet(final String xml) {

		final List<User> users = new ArrayList<User>();
		final User user = new User();
		
		// Looked up for every query type, but only USER_DETAIL attaches a listener to it.
		Element commentNode = userNode.getChild("comment");

		userNode.setStartElementListener(new StartElementListener(){

			@Override
			public void start(Attributes attributes) {
				/*Fill user data from the element attributes*/
				user.setActive(attributes.getValue("isActive"));
				// Each start tag sets every field, so attributes missing from this user come out
				// null rather than carried over from the previous one.
				user.setPhone(attributes.getValue("phone"));
				user.setName(attributes.getValue("name"));
				user.setId(attributes.getValue("id"));
				user.setFax(attributes.getValue("fax"));
				user.setExtension(attributes.getValue("extension"));
				user.setEmailAddress(attributes.getValue("emailAddress"));
				user.setCompanyId(attributes.getValue("companyId"));
				user.setTimeFormat(attributes.getValue("timeFormat"));
			}

		});

		userNode.setEndElementListener(new EndElementListener(){

			@Override
			public void end() {
				// A clone is stored because the single User instance is overwritten by the next
				// start tag.
				users.add((User) user.clone());
			}

		});
		
		// set the listener for the comment parser
		if(queryType == WebServiceQuery.USER_DETAIL){
			// As a child of the user element, the comment closes first, so its comments are set
			// before the clone at the user's end tag.
			commentNode.setEndElementListener(new EndElementListener(){

				@Override
				public void end() {
					CommentParser comParser = new CommentParser("user");
					user.setComments(comParser.parseDataSet(xml));
				}

			});
		}

		try {
			// Exceptions are caught and printed, so a malformed response returns the users
			// completed before the failure, possibly none.
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return users;
	}
}
