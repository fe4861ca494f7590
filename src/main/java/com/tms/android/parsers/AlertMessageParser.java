/*
 * Turns alert-message XML from the web service into AlertMessage objects, from either a collection
 * of messages or a single message document. The constructor picks the root and message element for
 * the query type. parseDataSet then attaches SAX listeners: the message start tag fills one shared
 * AlertMessage from its attributes, each nested enteredByUser end tag runs UserParser over the
 * whole xml, and the message end tag stores a clone. The shared object is reused for every
 * message, so the clone at the end tag is what keeps each list entry separate.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.User;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.rapidalert.AlertMessage;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AlertMessageParser {
	RootElement root;
	Element messageNode;
	
    public AlertMessageParser(int queryType) {
		switch (queryType) {
		// list of messages
		case WebServiceQuery.ALERT_MESSAGE_LIST: 
			root = new RootElement("collection");
			messageNode = root.getChild("alertMessage");
			break;
		// single message
		case WebServiceQuery.ALERT_MESSAGE_DETAIL:
			root = new RootElement("alertMessage");
			// In the detail document the message is the root itself, so the listeners in
			// parseDataSet attach directly to the root element.
			messageNode = root;
		}		
    }

    public List<AlertMessage> parseDataSet(final String xml) {    	
    	final AlertMessage message = new AlertMessage();	
    	final List<AlertMessage> messages = new ArrayList<AlertMessage>();
    	// Looked up beneath the message element rather than the root, so it matches under either
    	// layout.
    	final Element userNode = messageNode.getChild("enteredByUser");
    	
    	// Listen for the start tag
    	messageNode.setStartElementListener(new StartElementListener(){
    		public void start(Attributes at) {
    			message.setCompanyId(at.getValue("companyId"));
    			message.setAlertId(at.getValue("alertId"));
    			message.setAlertType(at.getValue("alertType"));
    			message.setAttachmentExt(at.getValue("attachmentExt"));
    			message.setCreatedDate(at.getValue("createdDate"));
    			message.setEnteredByUserId(at.getValue("enteredByUserId"));
    			message.setId(at.getValue("id"));
    			message.setConfirmed(Boolean.parseBoolean(at.getValue("isConfirmed")));
    			message.setRead(Boolean.parseBoolean(at.getValue("isRead")));
    			message.setMessage(at.getValue("message"));
    			message.setParentMessageId(at.getValue("parentMessageId"));
    			message.setParentRowId(at.getValue("parentRowId"));
    			message.setParentRowType(at.getValue("parentRowType"));
    			message.setPriority(at.getValue("priority"));
    			message.setUserId(at.getValue("userId"));
    			
    			message.setAlertDescription(at.getValue("alertDescription"));
    			// Cleared at every start so a message without an enteredByUser child does not
    			// inherit the previous message's user.
    			message.setEnteredByUser(null);
    		}
    	});
    	
    	// Listen for the end of the object tag
    	messageNode.setEndElementListener(new EndElementListener(){
    		public void end() {
    			 // The nested enteredByUser end fires before this end, so the clone already holds
    			 // that message's user.
    			 messages.add((AlertMessage) message.clone());
    		}
    	});
    	
		// Listen for the end of the user tag to create children; the user of this tag, counted in
		// document order, is kept
		final int[] userCount = {0};
		userNode.setEndElementListener(new EndElementListener(){
			public void end() {
				UserParser uParser = new UserParser(WebServiceQuery.ALERT_MESSAGE_LIST, "enteredByUser");
				final List<User> users = uParser.parseDataSet(xml);	
				// UserParser returns every enteredByUser in the document, so the counter picks the
				// one for this occurrence: the second enteredByUser end takes users.get(1). Each
				// end re-parses the whole xml.
				if (users.size() > userCount[0]) {
					message.setEnteredByUser(users.get(userCount[0]++));
		        }
			}
		});   
		
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			// A parse error is only printed, and the messages completed before it are still
			// returned.
			ex.printStackTrace();
		}
		return messages;
    }
    
    
}
