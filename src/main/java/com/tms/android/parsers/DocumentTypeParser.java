/*
 * Reads documentType elements under a collection root into DocumentType objects, each a clone of
 * one shared instance that the start listener fills with id and description. A parse error is
 * printed and the types read before it are returned, so malformed input gives a shorter or empty
 * list rather than an exception.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.imaging.DocumentType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DocumentTypeParser {

	RootElement root = new RootElement("collection");
	Element node = root.getChild("documentType");
	
	public List<DocumentType> parseDataSet(String xml) {
		final List<DocumentType> types = new ArrayList<DocumentType>();
		final DocumentType doc = new DocumentType();
		
		node.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				doc.setId(attributes.getValue("id")); 
				doc.setDescription(attributes.getValue("description")); 
			}
		});
		
		node.setEndElementListener(new EndElementListener() {
			public void end() {
				types.add((DocumentType) doc.clone());
			}
		});

		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return types;
	}	
	
}
