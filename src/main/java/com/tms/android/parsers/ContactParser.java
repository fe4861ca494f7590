/*
 * Reads contact elements into Contact objects, either as the direct children of a caller-named
 * root or as a document whose root is itself one contact. Each start tag fills one shared Contact,
 * and each end tag appends a clone.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.Contact;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ContactParser {
	RootElement root;
	Element contactNode;
	
    public ContactParser(boolean isList, String rootElementName) {
		if (isList) {
			// In list mode the caller names the root, such as "carrier" for a carrier detail
			// document, and only contacts directly under it are read.
			root = new RootElement(rootElementName);
			contactNode = root.getChild("contact");
		}
		else {
			root = new RootElement("contact");
			// Otherwise the whole document is a single contact, so the list has at most one entry.
			contactNode = root;
		}
    }

    public List<Contact> parseDataSet(final String xml) {    	
    	final List<Contact> contacts = new ArrayList<Contact>();
    	final Contact c = new Contact();
    	
    	// Listen for the start tag
    	contactNode.setStartElementListener(new StartElementListener(){
    		public void start(Attributes attributes) {
    			c.setPhone(attributes.getValue("phone"));
				c.setMobile(attributes.getValue("mobile"));
				c.setFax(attributes.getValue("fax"));
				c.setEmail(attributes.getValue("email"));
				c.setTitle(attributes.getValue("title"));
				c.setName(attributes.getValue("name"));
				// isActive is stored as the raw string, unlike the boolean parsing in other
				// parsers.
				c.setIsActive(attributes.getValue("isActive"));
				c.setId(attributes.getValue("id"));
				c.setParentType(attributes.getValue("parentType"));
				c.setCompanyId(attributes.getValue("companyId"));
    		}
    	});
    	
        // Listen for the end of the contact tag 
    	contactNode.setEndElementListener(new EndElementListener(){
    		public void end() {
    			contacts.add((Contact) c.clone());
    		}
    	}); 
 
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			// Only printed; the contacts completed before the error are still returned.
			ex.printStackTrace();
		}
		return contacts;
    }
}
