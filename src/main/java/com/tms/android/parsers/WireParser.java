/*
 * Parses a collection of wire elements into Wire objects: one reused Wire is filled from each
 * element's attributes at its start tag and cloned into the result list at its end tag.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.drs.Wire;
import com.tms.android.general.Currency;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class WireParser {
	RootElement root;
	Element wireNode;
	
	public WireParser(){
		root = new RootElement("collection");	
		wireNode = root.getChild("wire");
	}
	
	/**
	 * Parse the dataset of wire checks.
	 * @param xml The xml string representing the dataset.
	 * @return List of wire checks.
	 */
	
	public List<Wire> parseDataSet(String xml){
		final Wire wire = new Wire();
		final List<Wire> wires = new ArrayList<Wire>();
		
		wireNode.setStartElementListener(new StartElementListener(){

			@Override
			public void start(Attributes at) {
				wire.setCompanyId(at.getValue("companyId"));
				wire.setDriverId(at.getValue("driverId"));
				wire.setPayeeId(at.getValue("payeeId"));
				// Attribute and setter names differ here: wireCodeId feeds setWireCode and
				// wireCodeDescr feeds setDescr.
				wire.setWireCode(at.getValue("wireCodeId"));
				wire.setDescr(at.getValue("wireCodeDescr"));
				wire.setCheckCode(at.getValue("checkCode"));
				wire.setControlNumber(at.getValue("checkNumber")); // control  = checkNumber
				wire.setOrderId(at.getValue("orderId"));
				wire.setMovementId(at.getValue("movementId"));
				wire.setManifestId(at.getValue("manifestId"));
				wire.setEnteredByUserId(at.getValue("enteredByUserId"));
				wire.setTransactionDate(at.getValue("transactionDate"));
				wire.setId(at.getValue("id"));
				// The amount reaches Currency as five separate attributes sharing the checkAmount
				// prefix, in the order _n, _c, _d, _r, then the plain value.
				wire.setAmount(new Currency(at.getValue("checkAmount_n"), at.getValue("checkAmount_c"),
						at.getValue("checkAmount_d"), at.getValue("checkAmount_r"), at.getValue("checkAmount")));
			}
			
		});
		
		wireNode.setEndElementListener(new EndElementListener(){

			@Override
			public void end() {
				// Cloned because the next start tag overwrites the shared wire.
				wires.add((Wire) wire.clone());
			}
			
		});

		try{
			// Parse errors are printed, not thrown, so the caller gets the wires finished before
			// the error.
			Xml.parse(xml, root.getContentHandler());
		}catch (Exception ex){
			ex.printStackTrace();
		}
		
		return wires;
	}

}
