/*
 * Gathers comment elements into Comment objects, either from a stand-alone collection or from the
 * comment children of another record's root, as in a carrier detail document. One shared Comment
 * is filled at each start tag, and a clone of it is appended at the end tag.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.Comment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CommentParser {
	RootElement root;
	Element node;
	
    public CommentParser() {
		root = new RootElement("collection");
		node = root.getChild("comment");
    }
	
    /**
     * The caller names the enclosing root, so comments are found only as its direct children;
     * deeper comment elements are not matched.
     */
    public CommentParser(String rootElementName) {
		root = new RootElement(rootElementName);
		node = root.getChild("comment");
    }

    public List<Comment> parseDataSet(final String xml) {    	
    	final List<Comment> comments = new ArrayList<Comment>();
    	final Comment c = new Comment();
    	
    	// Listen for the start tag
    	node.setStartElementListener(new StartElementListener(){
    		public void start(Attributes at) {
    			c.setCompanyId(at.getValue("companyId"));    			
    			c.setId(at.getValue("id"));    			
    			c.setAttachFileName(at.getValue("attachFileName"));
    			c.setCommentTypeId(at.getValue("commentTypeId"));
    			c.setCommentTypeDescr(at.getValue("commentTypeDescr"));
    			c.setComments(at.getValue("comments"));
    			c.setEnteredUserId(at.getValue("enteredUserId"));
    			c.setEnteredDate(at.getValue("enteredDate"));
    			c.setParentRowId(at.getValue("parentRowId"));
    			c.setParentRowType(at.getValue("parentRowType"));
    		}
    	});
    	
    	// Listen for the end of the object tag
    	node.setEndElementListener(new EndElementListener(){
    		public void end() {
    			// Cloning keeps each list entry separate from the shared instance that the next
    			// start tag overwrites.
    			comments.add((Comment) c.clone());
    		}
    	});
    	    	 
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			// The exception is only printed, and the comments gathered before it are returned.
			ex.printStackTrace();
		}
		return comments;
    }
}
