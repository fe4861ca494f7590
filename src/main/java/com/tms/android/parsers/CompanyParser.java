/*
 * Reads the company entries of a metadata document into Company objects. One shared Company is
 * filled at each company start tag, and a clone is appended and logged at its end tag.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.general.Company;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CompanyParser {
	RootElement root;
	Element companyNode;
	
    public CompanyParser() {
		// Only company elements directly under a metadata root are matched.
		root = new RootElement("metadata");
		companyNode = root.getChild("company");
    }

    public List<Company> parseDataSet(final String xml) {    	
    	final List<Company> companies = new ArrayList<Company>();
		final Company company = new Company();
				
    	// Listen for the start tag
    	companyNode.setStartElementListener(new StartElementListener(){
    		public void start(Attributes at) {    			
    			company.setAddr1(at.getValue("addr1"));
    			company.setAddr2(at.getValue("addr2"));
    			company.setCity(at.getValue("city"));
    			company.setType(at.getValue("type"));                	
				company.setFax(at.getValue("fax"));
				company.setId(at.getValue("id"));
    			company.setName(at.getValue("name"));                	
				company.setPhone(at.getValue("phone"));                	
				company.setScac(at.getValue("scac"));                	
				company.setState(at.getValue("state"));                	
				company.setWebsite(at.getValue("website"));                	
				company.setZip(at.getValue("zip"));                	
				company.setLatitude(at.getValue("latitude"));                	
				company.setLongitude(at.getValue("longitude"));                	
				company.setTypeDescr(at.getValue("typeDescr"));                	
				// isLtl is passed on as the raw attribute string, not parsed to a boolean here.
				company.setLtl(at.getValue("isLtl"));    	
    		}
    	});
    	
        // Listen for the end of the company tag 
    	companyNode.setEndElementListener(new EndElementListener(){
    		public void end() {
    			companies.add((Company) company.clone());
    			// The shared instance still holds the values just cloned, so the logged name is
    			// that of the company added.
    			Log.i("Loadmaster","Got company: " + company.getName());
    		}
    	});
    	
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			// The error is only printed, and the companies read before it are returned.
			ex.printStackTrace();
		}
		return companies;
    }
}
