/*
 * Parses a collection of wireCode elements into WireCode objects, reusing one instance that each
 * start tag fills from attributes and each end tag clones into the result list.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.drs.WireCode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class WireCodeParser {
	
	RootElement root;
	Element node;
	
	public WireCodeParser(){
		root = new RootElement("collection");	
		node = root.getChild("wireCode");
	}
	
	/**
	 * Parse the dataset of wire codes.
	 * @param xml The xml string representing the dataset.
	 * @return List of wire codes.
	 */
	
	public List<WireCode> parseDataSet(final String xml){
		
		final List<WireCode> codes = new ArrayList<WireCode>();
		final WireCode code = new WireCode();
		
		node.setStartElementListener(new StartElementListener(){

			@Override
			public void start(Attributes at) {
				code.setCompanyId(at.getValue("companyId"));
				code.setId(at.getValue("id"));
				code.setCashType(at.getValue("cashType"));
				// parseBoolean is true only for "true" in any letter case, so a missing isActive
				// attribute gives false.
				code.setActive(Boolean.parseBoolean(at.getValue("isActive")));
				code.setProviderCode(at.getValue("providerCode"));
				code.setDescr(at.getValue("descr"));
				code.setWireMethod(at.getValue("wireMethod"));
				// Amounts stay null when absent; otherwise new BigDecimal keeps the text's scale,
				// so "12.50" becomes 12.50 with scale 2.
				if(at.getValue("wireChargeAmt") != null ){
					code.setWireChargeAmt(new BigDecimal(at.getValue("wireChargeAmt")));
				} else {
					code.setWireChargeAmt(null);
				}
				if(at.getValue("driverFeeAmt") != null){
					code.setDriverFeeAmt(new BigDecimal(at.getValue("driverFeeAmt")));
				} else {
					code.setDriverFeeAmt(null);
				}
				code.setApGlId(at.getValue("apGlId"));
				code.setExpenseGlId(at.getValue("expenseGlId"));
				code.setDeductCodeId(at.getValue("deductCodeId"));
			}
			
		});
		
		node.setEndElementListener(new EndElementListener(){

			@Override
			public void end() {
				// Stores a clone because the shared code object is refilled at the next start tag.
				codes.add((WireCode) code.clone());
			}
			
		});
		
		try{
			// A non-numeric amount throws out of the listener, ends the parse here, and leaves
			// only the codes already closed in the list.
			Xml.parse(xml, root.getContentHandler());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return codes;
	}
}
