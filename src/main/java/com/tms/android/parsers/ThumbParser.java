package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.Thumb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses one thumb document: its columns first, then rows keyed by column name.
 */
public class ThumbParser implements XmlParseable {

	/** The root. */
	RootElement root = new RootElement("thumb");
	
	/** The column node. */
	Element columnNode = root.getChild("col");
	
	/** The row node. */
	Element rowNode = root.getChild("row");
	
	/** The thumb node. */
	Element thumbNode;
	
	/**
	 * Instantiates a new thumb parser node.
	 */
	public ThumbParser() {}

	/**
	 * Parses the data set.
	 *
	 * @param xml the xml
	 * @return the list
	 */
	public List<Thumb> parseDataSet(String xml) {
		final List<Thumb> thumbs = new ArrayList<Thumb>();
		final Thumb thumb = new Thumb();
		
		// Fresh column and row lists are created on each call, so a second call does not see
		// columns or rows from an earlier one.
		thumb.setColumns(new ArrayList<Thumb.Column>());
		thumb.setRows(new ArrayList<Thumb.Row>());
		
		root.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				thumb.setKind(at.getValue("kind"));
				// A missing minSearchChars throws before any column is read. The root's end
				// listener then never runs, so the list comes back empty.
				thumb.setMinSearchChars(Integer.parseInt(at.getValue("minSearchChars")));
				thumb.setResultField(at.getValue("resultField"));
			}
		});
		
		columnNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				thumb.getColumns().add(thumb.new Column(at.getValue("name"),
						at.getValue("title"), Boolean.parseBoolean(at.getValue("upshifted")),
						Integer.parseInt(at.getValue("width"))));
			}
		});
		
		rowNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				// Only attributes named by columns already seen are kept, so col elements must
				// come before row elements; absent attributes map to null.
				HashMap<String, String> map = new HashMap<String, String>();
				for (Thumb.Column col : thumb.getColumns()) {
					map.put(col.getName(), at.getValue(col.getName()));
				}
				thumb.getRows().add(thumb.new Row(map));
			}
		});
		
		// The root ends once per document, so the list holds at most one thumb.
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				// add a clone of thumb to the returned list, otherwise all list
				// entries will point to the latest thumb
				thumbs.add((Thumb) thumb.clone());
			}
		});
		
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return thumbs;
	}
}
