/*
 * Reads documentTemplate elements of a collection into DocumentDesignerTemplate objects. One
 * shared template is filled from attributes at each start, and a clone is appended at each end.
 * Errors are printed, and the templates read so far are returned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.DocumentDesignerTemplate;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DocumentDesignerTemplateParser implements XmlParseable {

	RootElement root = new RootElement("collection");
	Element node = root.getChild("documentTemplate");
	
	@Override
	public List<DocumentDesignerTemplate> parseDataSet(String xml) {
		final List<DocumentDesignerTemplate> templates = new ArrayList<DocumentDesignerTemplate>();
		final DocumentDesignerTemplate template = new DocumentDesignerTemplate();
		
		node.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The id comes from the templateNumber attribute, and an element without it passes
				// null to setId.
				template.setId(attributes.getValue("templateNumber")); 
				template.setDescr(attributes.getValue("descr")); 
			}
		});
		
		node.setEndElementListener(new EndElementListener() {
			public void end() {
				templates.add((DocumentDesignerTemplate) template.clone());
			}
		});
		
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return templates; 
	}
}
