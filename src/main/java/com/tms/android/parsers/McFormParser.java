/*
 * Reads a collection of mcForm elements into McForm objects, copying each element's attributes in
 * its start listener and storing a clone of the shared form when the element closes.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.mc.McForm;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class McFormParser {
	RootElement root;
	Element formNode;
	
	public McFormParser() { 
		root = new RootElement ("collection");
		formNode = root.getChild("mcForm");
	}
	
	public List<McForm> parseDataSet(final String xml) {
		final List<McForm> forms = new ArrayList<McForm>();
		
		final McForm form = new McForm();
		
		formNode.setStartElementListener( new StartElementListener() {
			@Override
			public void start (Attributes attributes) {
				form.setCompanyId(attributes.getValue("companyId"));
				// Boolean.parseBoolean yields true only for "true" in any letter case; a missing
				// or other value gives false. The same holds for isActive below.
				form.setConfirmReceipt(Boolean.parseBoolean(attributes.getValue("confirmReceipt")));
				form.setDeliveryPriority(attributes.getValue("deliveryPriority"));
				form.setId(attributes.getValue("id"));
				form.setMcControlId(attributes.getValue("mcControlId"));
				form.setFormDefinition(attributes.getValue("formDefinition"));
				form.setFormType(attributes.getValue("formType"));
				form.setActive(Boolean.parseBoolean(attributes.getValue("isActive")));
				form.setTitle(attributes.getValue("title"));
				form.setVersionNumber(attributes.getValue("versionNumber"));
			}
		});

		formNode.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				// The same McForm is refilled by every start, so a clone is added to keep each
				// form's values.
				forms.add((McForm) form.clone());
			}
		});

		try { 
			// Parse errors are printed and the forms closed before them are returned.
			Xml.parse(xml, root.getContentHandler()); 
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}

		return forms;

	
	}
}
