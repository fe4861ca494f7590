/*
 * Reads a collection of dailyBrokProfile elements into DailyBrokProfile objects, taking settings
 * from attributes and image file names from the text of imageFileName children. One shared profile
 * is cleared and filled at each element start, gains one image name as each child closes, and is
 * cloned into the list at the element end. Unlike the parsers that return a partial list, this one
 * returns null when parsing fails, so callers must check for it.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.report.DailyBrokProfile;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DailyBrokProfileParser {
	RootElement root = new RootElement("collection");
	Element profileNode = root.getChild("dailyBrokProfile"); 
	Element imageNode = profileNode.getChild("imageFileName");
	
	public List<DailyBrokProfile> parseDataSet(String xml) {
		final DailyBrokProfile dailyBrokProfile = new DailyBrokProfile();
		final List<DailyBrokProfile> profiles = new ArrayList<DailyBrokProfile>();
		
		profileNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Without this clear, the image names of the previous profile would carry into the
				// next one, since the same object is reused.
				dailyBrokProfile.clearImageList();
				dailyBrokProfile.setCompanyId(attributes.getValue("companyId"));
				dailyBrokProfile.setId(attributes.getValue("id"));
				dailyBrokProfile.setRevenueGoalBasis(attributes.getValue("revenueGoalBasis"));
				dailyBrokProfile.setRevenueDateBasis(attributes.getValue("revenueDateBasis"));
				dailyBrokProfile.setGauge1(attributes.getValue("gauge1"));
				dailyBrokProfile.setGauge2(attributes.getValue("gauge2"));
				dailyBrokProfile.setGauge3(attributes.getValue("gauge3"));
				dailyBrokProfile.setGauge4(attributes.getValue("gauge4"));
				dailyBrokProfile.setRevenueCodes(attributes.getValue("revenueCodes"));
				dailyBrokProfile.setStartDateValue(attributes.getValue("startDateValue"));
				dailyBrokProfile.setEndDateValue(attributes.getValue("endDateValue"));
				dailyBrokProfile.setOrderTypes(attributes.getValue("orderTypes"));
				dailyBrokProfile.setOperationsUsers(attributes.getValue("operationsUsers"));
				dailyBrokProfile.setDispatchers(attributes.getValue("dispatchers"));
				dailyBrokProfile.setCustomers(attributes.getValue("customers"));
				dailyBrokProfile.setCarrierSalespersons(attributes.getValue("carrierSalespersons"));
				dailyBrokProfile.setCustomerSalespersons(attributes.getValue("customerSalespersons"));
				// Boolean.parseBoolean gives false for a missing attribute and for anything but
				// "true" in any case, so these four flags are always assigned.
				dailyBrokProfile.setAvailableOrders(Boolean.parseBoolean(attributes.getValue("availableOrders")));
				dailyBrokProfile.setInprogressOrders(Boolean.parseBoolean(attributes.getValue("inprogressOrders")));
				dailyBrokProfile.setDeliveredOrders(Boolean.parseBoolean(attributes.getValue("deliveredOrders")));
				dailyBrokProfile.setCoveredOrders(Boolean.parseBoolean(attributes.getValue("coveredOrders")));
			}
		});
		
		profileNode.setEndElementListener(new EndElementListener() {
			public void end() {
				profiles.add((DailyBrokProfile) dailyBrokProfile.clone());
			}
		});
		
		// Example: a profile with two imageFileName children adds both names in document order
		// before its end listener clones it.
		imageNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				dailyBrokProfile.addImageFileName(body);
			}
		});

		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// Returning null here discards any profiles already read, so callers get either the
			// full list or null.
			return null;
		}
		
		return profiles;
	}
}
