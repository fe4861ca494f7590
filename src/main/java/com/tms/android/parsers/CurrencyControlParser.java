/*
 * Reads a single currencyControl document into one CurrencyControl object by copying the root
 * element's attributes when its start tag is seen.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.CurrencyControl;

import org.xml.sax.Attributes;

public class CurrencyControlParser {
	RootElement root;
	Element node;
	
    public CurrencyControlParser() {
		root = new RootElement("currencyControl");
		// The root itself is the record, so there is no list and no end-tag listener.
		node = root;
    }

    public CurrencyControl parseDataSet(final String xml) {    	
    	final CurrencyControl control = new CurrencyControl();
    	
    	// Listen for the start tag
    	node.setStartElementListener(new StartElementListener(){
    		public void start(Attributes at) {
    			control.setTransactionCurrency(at.getValue("transactionCurrency"));    			
    			control.setReportingCurrency(at.getValue("reportingCurrency")); 
    			// A missing isActive, or any value other than true in any case, gives false.
    			control.setActive(Boolean.parseBoolean(at.getValue("isActive")));
    			control.setId(at.getValue("id"));
    			control.setFunctionalCurrency(at.getValue("functionalCurrency"));
    			control.setConversionEntryDescr(at.getValue("conversionEntryDescr"));
    			control.setConversionEntry(at.getValue("conversionEntry"));
    		}
    	});

		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// If the parse fails before the start tag, this is the freshly constructed object with
		// none of these attributes applied.
		return control;
    }
}
