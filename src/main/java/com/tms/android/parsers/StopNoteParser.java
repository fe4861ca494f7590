/*
 * Converts a "collection" of "stopNote" elements into StopNote objects, filling one reused
 * instance from each element's attributes and adding a clone of it when the element ends. Errors
 * during parsing are printed, and the notes read up to that point are returned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.StopNote;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class StopNoteParser {

	/** The root. */
	RootElement root = new RootElement("collection");
	
	/** The stop note node. */
	Element stopNoteNode = root.getChild("stopNote");
	
	/**
	 * Parses the xml string into a list of stop note objects.
	 * 
	 * @param xml the xml
	 * @return the list< stop note>
	 */
	public List<StopNote> parseDataSet(String xml) {
		
		final StopNote note = new StopNote();
		final List<StopNote> notes = new ArrayList<StopNote>();
		
		stopNoteNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				note.setId(attributes.getValue("id"));
				note.setCompanyId(attributes.getValue("companyId"));
				note.setCommentType(attributes.getValue("commentType"));
				note.setCommentTypeDescr(attributes.getValue("commentTypeDescr"));
				note.setLocationId(attributes.getValue("locationId"));
				note.setComments(attributes.getValue("comments"));
				note.setOrderId(attributes.getValue("orderId"));
				// The sequence must be a whole number; a missing or malformed value throws from
				// parseInt, ending the parse and dropping this note and all that follow.
				note.setSequence(Integer.parseInt(attributes.getValue("sequence")));
				note.setStopId(attributes.getValue("stopId"));
			}
		});
		
		stopNoteNode.setEndElementListener(new EndElementListener() {
			public void end() {
				notes.add((StopNote) note.clone());
			}
		});
		
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// An empty list means no matching element was completed, either because none exist or
		// because the parse failed early.
		return notes;
	}
}
