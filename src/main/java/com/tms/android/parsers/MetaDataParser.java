/*
 * Reads the metadata reply into one MetaData object. The root element's attributes give company,
 * version and permission values, and the currentUser and company children are filled by running
 * UserParser and CompanyParser over the same XML.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.Company;
import com.tms.android.general.MetaData;
import com.tms.android.general.User;
import com.tms.android.lib.WebServiceQuery;

import java.util.List;

import org.xml.sax.Attributes;

public class MetaDataParser {
	RootElement root;
	Element metaNode;
	
	public MetaDataParser() { 
		root = new RootElement ("metadata");
		metaNode = root;
	}
	
	public MetaData parseDataSet(final String xml) {
		final MetaData meta = new MetaData();		
		Element userNode = root.getChild("currentUser");
		Element companyNode = root.getChild("company");

		metaNode.setStartElementListener( new StartElementListener() {
			@Override
			public void start (Attributes attributes) {
				meta.setCompanyId(attributes.getValue("companyId"));
				// Each parseInt and parseLong throws NumberFormatException on a missing attribute,
				// which ends the parse; the MetaData is still returned with whatever was set
				// before.
				meta.setLmeRevision(Integer.parseInt(attributes.getValue("lmeRevision")));
				meta.setLmeVersion(Integer.parseInt(attributes.getValue("lmeVersion")));
				meta.setServiceRevision(Integer.parseInt(attributes.getValue("serviceRevision")));
				meta.setServiceVersion(Integer.parseInt(attributes.getValue("serviceVersion")));
				meta.setPerms(Long.parseLong(attributes.getValue("perms")));
				// Read only for service version 5.1 and later
				if (Integer.parseInt(attributes.getValue("serviceVersion")) >= 5 && 
						(Integer.parseInt(attributes.getValue("serviceVersion")) > 5 ||  Integer.parseInt(attributes.getValue("serviceRevision")) >=1)) {
					meta.setMultiCurrencyEnabled(Boolean.parseBoolean(attributes.getValue("multiCurrencyEnabled")));
				}
				// Read only for service version 6 and later
				if (Integer.parseInt(attributes.getValue("serviceVersion")) >= 6) {
					meta.setImagingPerms(Long.parseLong(attributes.getValue("imagingPerms")));
				}				
			}
		});
		
		userNode.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {					
				UserParser uParser;		
				uParser = new UserParser(WebServiceQuery.METADATA, "currentUser");					
				List<User> users = uParser.parseDataSet(xml);
				if (users.size() > 0) {
					// The first user returned is kept; an empty result leaves the current user
					// unchanged.
					meta.setCurrentUser(users.get(0));
				}
			}
		});
		
		companyNode.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {					
				CompanyParser parser;
				parser = new CompanyParser();					
				// Every company element close reparses the document and, when the result is
				// non-empty, replaces the whole company list with it.
				List<Company> companies = parser.parseDataSet(xml);
				if (companies.size() > 0) {
					meta.setCompanies(companies);
				}
			}
		});
		try { 
			Xml.parse(xml, root.getContentHandler()); 
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}

		return meta;	
	}
}
