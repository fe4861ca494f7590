/*
 * Reads a collection of dailySnapshotProfile elements into DailySnapshotProfile objects, following
 * the same flow as DailyBrokProfileParser. A shared profile is cleared and filled from attributes
 * at each start, collects imageFileName texts from its children, and is cloned into the list when
 * the element closes. Any parse error yields null rather than a partial list.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.report.DailySnapshotProfile;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DailySnapshotProfileParser {

	RootElement root = new RootElement("collection");
	Element profileNode = root.getChild("dailySnapshotProfile");
	Element imageNode = profileNode.getChild("imageFileName");
	
	public List<DailySnapshotProfile> parseDataSet(String xml) {
		// Reused across all profile elements. Every setter runs at each start, so a missing
		// attribute passes null to its setter instead of being skipped.
		final DailySnapshotProfile profile = new DailySnapshotProfile();
		final List<DailySnapshotProfile> profiles = new ArrayList<DailySnapshotProfile>();
		
		profileNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				profile.clearImageList();
				profile.setCompanyId(attributes.getValue("companyId"));
				profile.setTitle(attributes.getValue("title"));
				profile.setId(attributes.getValue("id")); 
				profile.setRevenueGoalBasis(attributes.getValue("revenueGoalBasis")); 
				profile.setRevenueDateBasis(attributes.getValue("revenueDateBasis")); 
				profile.setNonRevenueBasis(attributes.getValue("nonRevenueBasis")); 
				profile.setGauge1(attributes.getValue("gauge1")); 
				profile.setGauge2(attributes.getValue("gauge2")); 
				profile.setGauge3(attributes.getValue("gauge3")); 
				profile.setGauge4(attributes.getValue("gauge4")); 
				profile.setRevenueCodes(attributes.getValue("revenueCodes")); 
				profile.setDriverExitGroup(attributes.getValue("driverExitGroup")); 
				profile.setTractorFleet(attributes.getValue("tractorFleet")); 
				profile.setTrailerGroup(attributes.getValue("trailerGroup")); 
				profile.setStartDateValue(attributes.getValue("startDateValue"));
				profile.setEndDateValue(attributes.getValue("endDateValue"));
			}
		});
		
		profileNode.setEndElementListener(new EndElementListener() {
			public void end() {
				profiles.add((DailySnapshotProfile) profile.clone());
			}
		});
		
		imageNode.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				profile.addImageFileName(body);
			}
		});
		
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// This discards profiles already read, so callers receive either the full list or
			// null.
			return null;
		}
		
		return profiles;
	}
}
