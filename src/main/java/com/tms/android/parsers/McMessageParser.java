/*
 * Turns an mcMessage web-service reply into McMessage objects, read either from a collection of
 * mcMessage elements for a list query or from a single mcMessage root for a detail query, as
 * chosen in the constructor. Each message start copies attributes into one shared McMessage. A
 * nested user element attaches a User obtained by running UserParser over the same XML, and each
 * message end appends a clone.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.User;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.mc.McMessage;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class McMessageParser {
	RootElement root;
	Element messageNode;
	int queryType;
	
	public McMessageParser(int queryType) { 
		this.queryType = queryType;
		
		// In list mode the listeners fire for each mcMessage under collection; in detail mode the
		// root is the message and they fire once.
		switch (queryType) {
			case WebServiceQuery.MCMESSAGE_LIST:
				root = new RootElement ("collection");
				messageNode = root.getChild("mcMessage");
				break;
			case WebServiceQuery.MCMESSAGE_DETAIL:
				root = new RootElement ("mcMessage");
				messageNode = root;
				break;
			default:
				break;				
		}
	}
	
	public List<McMessage> parseDataSet(final String xml) {
		final List<McMessage> messages = new ArrayList<McMessage>();
		
		final McMessage message = new McMessage();
		
		final Element userNode = messageNode.getChild("user");
		
		messageNode.setStartElementListener( new StartElementListener() {
			@Override
			public void start (Attributes attributes) {
				// Clears the previous message's user, so a message without a user child is stored
				// with none.
				message.setUser(null);
				message.setCompanyId(attributes.getValue("companyId"));
				message.setConfirmReceipt(Boolean.parseBoolean(attributes.getValue("confirmReceipt")));
				message.setDeliveryPriority(attributes.getValue("deliveryPriority"));
				message.setDriverId(attributes.getValue("driverId"));
				// Integer.valueOf throws NumberFormatException when id is missing or not a number;
				// the exception ends the parse and is caught below, so later messages are dropped.
				message.setId(Integer.valueOf(attributes.getValue("id")));
				message.setInZoneId(attributes.getValue("inZoneId"));
				// Boolean.valueOf and Boolean.parseBoolean both give false for a missing attribute
				// and true only for "true" in any case.
				message.setCurrent(Boolean.valueOf(attributes.getValue("isCurrent")));
				message.setMcControlId(attributes.getValue("mcControlId"));
				message.setMcFormDefinition(attributes.getValue("mcFormDefinition"));
				message.setMcFormNumber(attributes.getValue("mcFormNumber"));
				message.setMcFormVersionNo(attributes.getValue("mcFormVersionNo"));
				message.setMcPositionId(attributes.getValue("mcPositionId"));
				message.setMcUnitNo(attributes.getValue("mcUnitNo"));
				message.setMcUserId(attributes.getValue("mcUserId"));
				message.setMessageRcvdDate(attributes.getValue("messageRcvdDate"));
				message.setMessageSendDate(attributes.getValue("messageSendDate"));
				message.setMessageText(attributes.getValue("messageText"));
				message.setMessageType(attributes.getValue("messageType"));
				message.setMovementId(attributes.getValue("movementId"));
				message.setMsgSendingStatus(attributes.getValue("msgSendingStatus"));
				message.setOriginalMsgNo(attributes.getValue("originalMsgNo"));
				message.setOutZoneId(attributes.getValue("outZoneId"));
				message.setRequestReply(Boolean.valueOf(attributes.getValue("requestReply")));
			}
		});

		messageNode.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				// Stores a clone because the next message's start overwrites the shared McMessage.
				messages.add((McMessage) message.clone());
			}
		});

		// The user element closes before its message, so the user is attached before the clone is
		// taken. The whole document is parsed again and the user of this tag, counted in document
		// order, is kept. The UserParser type follows this parser's query type.
		final int[] userCount = {0};
		// The counter is a one-element array because the anonymous listener can only capture final
		// locals; it is created per call, so each parse starts at the first user.
		userNode.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				UserParser uParser;
				
				if (queryType == WebServiceQuery.MCMESSAGE_LIST) {
					uParser = new UserParser(WebServiceQuery.MCMESSAGE_LIST);	
				} else {
					uParser = new UserParser(WebServiceQuery.MCMESSAGE_DETAIL);
				}
				
				List<User> users = uParser.parseDataSet(xml);
				if (users.size() > userCount[0]) {
					message.setUser(users.get(userCount[0]++));
				}	
			}
		});
		
		try { 
			// Any exception during parsing is printed and the messages completed before it are
			// returned.
			Xml.parse(xml, root.getContentHandler()); 
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}

		return messages;

	
	}
}
