/*
 * Reads deductCode elements into DeductCode objects, each a clone of one shared instance filled
 * from the element's attributes at its start. The constructor chooses the root by type.
 * parseDataSet registers the listeners and parses, printing any error and returning the codes read
 * so far.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.drs.DeductCode;
import com.tms.android.lib.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DeductCodeParser {
	
	RootElement root;
	Element node;

	public DeductCodeParser(int type) {
		// Type 105 expects deductCode children of a collection root, and any other value expects
		// them under a driverExtraPay root. A response with the other root fails at its first
		// element and yields an empty list.
		if(type == 105)
			root = new RootElement("collection");
		else 
			root = new RootElement("driverExtraPay");
		
		node = root.getChild("deductCode");
	}
	
	public List<DeductCode> parseDataSet(String xml) {
		final List<DeductCode> deductCodes = new ArrayList<DeductCode>();
		final DeductCode deductCode = new DeductCode();
		
		node.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				deductCode.setCompanyId((attributes.getValue("companyId"))); 
				deductCode.setId((attributes.getValue("id"))); 
				deductCode.setCodeType((attributes.getValue("codeType"))); 
				deductCode.setShortDescr((attributes.getValue("shortDescr"))); 
				// A missing flag, or text other than "true", gives false.
				deductCode.setDispatcherFlag(Boolean.parseBoolean(attributes.getValue("dispatcherFlag"))); 
				// amount is parsed when non-empty and cleared otherwise. Unparsable text throws
				// NumberFormatException and stops the parse, returning the codes read so far.
				if(!Util.isEmptyString(attributes.getValue("amount"))) {
					deductCode.setAmount(new BigDecimal(attributes.getValue("amount"))); 
				} else {
					deductCode.setAmount(null);
				}
			}
		});
		
		node.setEndElementListener(new EndElementListener() {
			public void end() {
				deductCodes.add((DeductCode) deductCode.clone());
			}
		});
		
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return deductCodes;
	}
}
