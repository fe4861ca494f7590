/*
 * Parses a codeInfoGroup document into a list of CodeInfo code and description pairs using SAX
 * element listeners. Each codeInfo element's attributes are written into one shared CodeInfo on
 * start, and a clone is appended on end.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.edi.CodeInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EdiCodeInfoParser implements XmlParseable {
	RootElement root;
	Element node;
	
	public EdiCodeInfoParser() {
		root = new RootElement("codeInfoGroup");
		node = root.getChild("codeInfo");
	}

	@Override
	public List<CodeInfo> parseDataSet(String xml) {
		final List<CodeInfo> codes = new ArrayList<CodeInfo>();
		// Reused for every codeInfo element. Both fields are overwritten on each start, so a
		// missing attribute becomes null instead of keeping the previous value.
		final CodeInfo code = new CodeInfo();
		
		node.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				code.setCode(attributes.getValue("code"));
				code.setDescr(attributes.getValue("descr"));
			}
		});
		
		node.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				codes.add((CodeInfo)code.clone());
			}
		});
		
		// Parse errors are printed and null is returned, so a partial list is never returned.
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return codes;
	}

}
