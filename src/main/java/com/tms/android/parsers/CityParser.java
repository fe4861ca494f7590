/*
 * Reads city XML, either a collection of cities or one city document, into City objects. A shared
 * City is filled at each start tag, and a clone is added at each end tag.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.City;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CityParser {
	RootElement root;
	Element node;
	
	public CityParser() {
		// Delegates to the main constructor with a fixed query type; any value other than
		// CITY_LIST selects the single-city layout.
		this(61);
	}
	
    public CityParser(int queryType) {
		// Only CITY_LIST gives the collection layout; every other query type treats the root
		// itself as the city.
		if (queryType == WebServiceQuery.CITY_LIST) {
			root = new RootElement("collection");
			node = root.getChild("city");
		}
		else {
			root = new RootElement("city");
			node = root;
		}
    }

    public List<City> parseDataSet(final String xml) {    	
    	final List<City> cities = new ArrayList<City>();
    	final City city = new City();
    	
    	// Listen for the start tag
    	node.setStartElementListener(new StartElementListener(){
    		public void start(Attributes at) {
    			city.setId(at.getValue("id"));
    			city.setName(at.getValue("name"));
    			city.setState(at.getValue("state"));
    			city.setZip(at.getValue("zip"));
    			// The time zone arrives in the short tz attribute.
    			city.setTimeZone(at.getValue("tz"));
    			city.setLatitude(at.getValue("latitude"));
    			city.setLongitude(at.getValue("longitude"));
    			city.setCounty(at.getValue("county"));
    		}
    	});
    	
    	// Listen for the end of the object tag
    	node.setEndElementListener(new EndElementListener(){
    		public void end() {
    			// The clone is needed because the next start tag overwrites the shared city.
    			cities.add((City) city.clone());
    		}
    	});    	 
   	
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			// A failure is only printed, so the list holds just the cities parsed before it.
			ex.printStackTrace();
		}
		return cities;
    }
}
