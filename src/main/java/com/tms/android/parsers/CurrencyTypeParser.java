/*
 * Reads an XML collection of currencyType elements into CurrencyType objects, one per element,
 * built from its attributes. parseDataSet attaches a start listener that fills the currency field
 * and an end listener that appends a copy of it, then runs the Android SAX parser over the string.
 * The field links the two listeners, and SAX nesting makes each start fire before its matching
 * end. Parse errors are printed, and the list built so far is returned, which is empty when
 * nothing was read.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.CurrencyType;
import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CurrencyTypeParser {

	/**
	 * The root and child elements are shared by every call. android.sax allows only one listener
	 * of each kind per element, so setting them again on a second call throws
	 * IllegalStateException.
	 */
	RootElement root = new RootElement("collection");
	Element node = root.getChild("currencyType");
	private CurrencyType currency;
	
	public List<CurrencyType> parseDataSet(String xml) {
		final List<CurrencyType> types = new ArrayList<CurrencyType>();
		// A fresh instance is made at every currencyType start. The end listener stores a clone,
		// so a stored entry does not change when the next element fills its own instance.
		
		node.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				currency = new CurrencyType();
				currency.setCompanyId(attributes.getValue("companyId"));
				currency.setCurrencyFlag(attributes.getValue("currencyFlag")); 
				currency.setCurrencySymbol(attributes.getValue("currencySymbol")); 
				currency.setDecimalDigits(attributes.getValue("decimalDigits")); 
				currency.setDecimalSeparator(attributes.getValue("decimalSeparator")); 
				currency.setDescr(attributes.getValue("descr")); 
				currency.setGroupSize(attributes.getValue("groupSize")); 
				currency.setGroupingSeparator(attributes.getValue("groupingSeparator")); 
				currency.setId(attributes.getValue("id")); 
				// These four are set only when Util.isEmptyString rejects the value. Otherwise the
				// field keeps the default of the fresh instance.
				if(!Util.isEmptyString(attributes.getValue("inUse"))) 
					currency.setInUse(Boolean.valueOf(attributes.getValue("inUse"))); 
				if(!Util.isEmptyString(attributes.getValue("indicatorColor"))) 
					currency.setIndicatorColor(Integer.parseInt(attributes.getValue("indicatorColor")));
				// Boolean.valueOf yields true only for "true" in any case, so "1" or "yes" store
				// false.
				if(!Util.isEmptyString(attributes.getValue("inActive")))
					currency.setActive(Boolean.valueOf(attributes.getValue("inActive")));
				if(!Util.isEmptyString(attributes.getValue("availableInCurrentCompany")))
					currency.setIsAvailableInCurrencyCompany(Boolean.valueOf(attributes.getValue("availableInCurrentCompany"))); 
				currency.setNegativeFormat(attributes.getValue("negativeFormat")); 
				currency.setNegativePosition(attributes.getValue("negativePosition")); 
				currency.setNegativeSign(attributes.getValue("negativeSign")); 
				currency.setPositiveFormat(attributes.getValue("positiveFormat")); 
				currency.setSymbolPosition(attributes.getValue("symbolPosition")); 
				currency.setIndicatorColorHex(attributes.getValue("indicatorColorHex"));
			}
		});
			
		node.setEndElementListener(new EndElementListener(){
			public void end() {
				types.add((CurrencyType) currency.clone());
			}
		});
		
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return types;
	}	
	
}
