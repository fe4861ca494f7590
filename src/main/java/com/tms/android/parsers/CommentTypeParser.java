/*
 * Reads a collection of commentType elements into CommentType objects, filling one shared instance
 * at each start tag and appending a clone at each end tag.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.CommentType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CommentTypeParser {
	RootElement root;
	Element node;
	
    public CommentTypeParser() {
		root = new RootElement("collection");
		node = root.getChild("commentType");
    }

    public List<CommentType> parseDataSet(final String xml) {    	
    	final List<CommentType> types = new ArrayList<CommentType>();
    	final CommentType type = new CommentType();
    	
    	// Listen for the start tag
    	node.setStartElementListener(new StartElementListener(){
    		public void start(Attributes at) {
    			type.setCompanyId(at.getValue("companyId"));    			
    			type.setId(at.getValue("id")); 
    			// parseBoolean yields false for a missing attribute or for any value other than
    			// true, ignoring case.
    			type.setActive(Boolean.parseBoolean(at.getValue("isActive")));
    			type.setDescr(at.getValue("descr"));
    		}
    	});
    	
    	// Listen for the end of the object tag
    	node.setEndElementListener(new EndElementListener(){
    		public void end() {
    			// The clone snapshots the current values before the next start tag overwrites the
    			// shared type.
    			types.add((CommentType) type.clone());
    		}
    	});
    	 
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			// Errors are printed only, so the list may be partial.
			ex.printStackTrace();
		}
		return types;
    }
}
