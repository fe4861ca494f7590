/*
 * Collects the EDI map errors listed as ediMapError children of an ediOrder document. Each
 * element's attributes are copied into one shared EdiMapError on start, and a clone is added to
 * the list when the element ends.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.edi.EdiMapError;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EdiMapErrorParser {
	RootElement root;
	Element errorNode;
	
	public EdiMapErrorParser() {
		root = new RootElement("ediOrder");
		errorNode = root.getChild("ediMapError");
	}
	
	public List<EdiMapError> parseDataSet(String xml) {
		// The same object is filled for every error element, so only the clones in the list keep
		// separate values.
		final EdiMapError error = new EdiMapError();
		final List<EdiMapError> errors = new ArrayList<EdiMapError>();
		
		errorNode.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				error.setCompanyId(attributes.getValue("companyId"));
				error.setId(attributes.getValue("id"));
				error.setDirection(attributes.getValue("direction"));
				error.setErrorDescr(attributes.getValue("errorDescr"));
				error.setParentId(attributes.getValue("parentId"));
				error.setParentTableName(attributes.getValue("parentTableName"));
				error.setTransType(attributes.getValue("transType"));
			}
		});
		
		errorNode.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				errors.add((EdiMapError)error.clone());
			}
		});
		
		// A parse error is only printed, and the errors read before it are still returned, so the
		// list may be partial. This differs from the code info parser, which returns null on
		// error.
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return errors;
	}

}
