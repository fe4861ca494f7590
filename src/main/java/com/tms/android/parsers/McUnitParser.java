/*
 * Reads mcUnit XML into McUnit objects, from a collection of mcUnit elements for a list query or a
 * single mcUnit root for a detail query; each element's attributes fill one shared McUnit, and a
 * clone is added when it closes.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.WebServiceQuery;
import com.tms.android.mc.McUnit;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class McUnitParser {
	RootElement root;
	Element messageNode;
	
	public McUnitParser(int queryType) { 
		
		switch (queryType) {
			case WebServiceQuery.MCUNIT_LIST:
				root = new RootElement ("collection");
				messageNode = root.getChild("mcUnit");
				break;
			case WebServiceQuery.MCUNIT_DETAIL:
				root = new RootElement ("mcUnit");
				messageNode = root;
				break;
			default:
				break;				
		}
	}
	
	public List<McUnit> parseDataSet(final String xml) {
		final List<McUnit> units = new ArrayList<McUnit>();
		
		final McUnit unit = new McUnit();
		
		
		messageNode.setStartElementListener( new StartElementListener() {
			@Override
			public void start (Attributes attributes) {
				unit.setCompanyId(attributes.getValue("companyId"));
				unit.setDescr(attributes.getValue("descr"));
				unit.setId(attributes.getValue("id"));
				unit.setMcControlId(attributes.getValue("mcControlId"));
				// The attribute is mcPositionId while the setter is setMcPositionID.
				unit.setMcPositionID(attributes.getValue("mcPositionId"));
				unit.setMcUnitType(attributes.getValue("mcUnitType"));
				// First and last name are stored separately here, unlike McPositionParser, which
				// joins them.
				unit.setFirstName(attributes.getValue("firstName"));
				unit.setLastName(attributes.getValue("lastName"));
			}
		});

		messageNode.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				// Stores a clone because the next unit's start overwrites the shared McUnit.
				units.add((McUnit) unit.clone());
			}
		});

		try { 
			// A parse error is printed and the units closed before it are returned.
			Xml.parse(xml, root.getContentHandler()); 
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}

		return units;

	
	}

}
