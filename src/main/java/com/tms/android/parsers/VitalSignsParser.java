/*
 * Turns the vital signs report XML into a list of VitalSignsDataColumn, one per
 * vitalSignsDataColumn element, in document order. The SAX start listener copies the element's
 * attributes into one working instance, and the end listener appends a clone of it to the result
 * list, so the same instance is refilled for each column. Xml.parse runs synchronously inside
 * parseDataSet, and the listeners close over that call's list and working instance.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.report.VitalSignsDataColumn;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Reads the vitalSignsDataColumn elements of a collection root, one per column of the vital signs
 * report (a day, or a total or average column), each figure in an attribute of the same name as
 * its field in VitalSignsDataColumn.
 */
public class VitalSignsParser implements XmlParseable {
	/**
	 * Both elements are made once per parser and fix the path: only vitalSignsDataColumn elements
	 * directly under a root named collection reach the listeners, and deeper or differently named
	 * elements are skipped.
	 */
	RootElement root = new RootElement("collection");
	Element node = root.getChild("vitalSignsDataColumn");

	/**
	 * Returns the columns in the order their end tags were met; a document with no matching
	 * elements gives an empty list, not null.
	 */
	public List<VitalSignsDataColumn> parseDataSet(String xml) {
		final List<VitalSignsDataColumn> columns = new ArrayList<VitalSignsDataColumn>();
		// One working instance shared by both listeners; it is never added to the list itself,
		// only copies of it.
		final VitalSignsDataColumn column = new VitalSignsDataColumn();

		// Each start calls every setter afresh, so a column that lacks an attribute gets null for
		// that field rather than the value left from the previous column.
		node.setStartElementListener(new StartElementListener() {
			public void start(Attributes at) {
				// Every value is kept as the text the service sent; a missing attribute gives null.
				column.setDateOrValue(at.getValue("dateOrValue"));
				column.setSchedShipRev(at.getValue("schedShipRev"));
				column.setSchedDelRev(at.getValue("schedDelRev"));
				column.setBilledRevenue(at.getValue("billedRevenue"));
				column.setGrossRevenue(at.getValue("grossRevenue"));
				column.setFuelSurcharge(at.getValue("fuelSurcharge"));
				column.setFuelSurchargePercentage(at.getValue("fuelSurchargePercentage"));
				column.setTotalAccessorials(at.getValue("totalAccessorials"));
				column.setAccessorialsPercentage(at.getValue("accessorialsPercentage"));
				column.setRevenue(at.getValue("revenue"));
				column.setRevenueGoal(at.getValue("revenueGoal"));
				column.setRevenueDifference(at.getValue("revenueDifference"));
				column.setRevenueGoalPercentage(at.getValue("revenueGoalPercentage"));
				column.setProjectedProfit(at.getValue("projectedProfit"));
				column.setBilledMiles(at.getValue("billedMiles"));
				column.setLoadedMiles(at.getValue("loadedMiles"));
				column.setEmptyMiles(at.getValue("emptyMiles"));
				column.setTotalMiles(at.getValue("totalMiles"));
				column.setDeadheadPercentage(at.getValue("deadheadPercentage"));
				column.setDeadheadPercentageGoal(at.getValue("deadheadPercentageGoal"));
				column.setDeadheadPercentageDifference(at.getValue("deadheadPercentageDifference"));
				column.setRevenuePerLoadedMile(at.getValue("revenuePerLoadedMile"));
				column.setRevenuePerLoadedMileGoal(at.getValue("revenuePerLoadedMileGoal"));
				column.setRevenuePerLoadedMileDifference(at.getValue("revenuePerLoadedMileDifference"));
				column.setGrossRevenueTotalMiles(at.getValue("grossRevenueTotalMiles"));
				column.setGrossRevenuePerMileGoal(at.getValue("grossRevenuePerMileGoal"));
				column.setGrossRevenuePerMileDifference(at.getValue("grossRevenuePerMileDifference"));
				column.setOrderAverageBillMiles(at.getValue("orderAverageBillMiles"));
				column.setRevenuePerTractor(at.getValue("revenuePerTractor"));
				column.setRevenuePerTractorGoal(at.getValue("revenuePerTractorGoal"));
				column.setRevenuePerTractorDifference(at.getValue("revenuePerTractorDifference"));
				column.setRevenuePerWorkingTractor(at.getValue("revenuePerWorkingTractor"));
				column.setOrdersPerTractorPerWeek(at.getValue("ordersPerTractorPerWeek"));
				column.setAccidentCost(at.getValue("accidentCost"));
				column.setInServicePercentage(at.getValue("inServicePercentage"));
				column.setInServicePercentageGoal(at.getValue("inServicePercentageGoal"));
				column.setInServicePercentageDifference(at.getValue("inServicePercentageDifference"));
				column.setTrailerUtilization(at.getValue("trailerUtilization"));
				column.setTrailerUtilizationGoal(at.getValue("trailerUtilizationGoal"));
				column.setTrailerUtilizationDifference(at.getValue("trailerUtilizationDifference"));
				column.setNumberOfOrders(at.getValue("numberOfOrders"));
				column.setOrdersEntered(at.getValue("ordersEntered"));
				column.setDispatchesMade(at.getValue("dispatchesMade"));
				column.setDispatchesCompleted(at.getValue("dispatchesCompleted"));
				column.setDriverExits(at.getValue("driverExits"));
				column.setAccidents(at.getValue("accidents"));
				column.setOsd(at.getValue("osd"));
				column.setServiceFailures(at.getValue("serviceFailures"));
				column.setTotalTractors(at.getValue("totalTractors"));
				column.setOpenTractors(at.getValue("openTractors"));
				column.setWorkingTractors(at.getValue("workingTractors"));
				column.setTotalTrailers(at.getValue("totalTrailers"));
				column.setIdleTrailers(at.getValue("idleTrailers"));
				column.setInServiceTrailers(at.getValue("inServiceTrailers"));
				column.setDayOfWeek(at.getValue("dayOfWeek"));
			}
		});

		// The end fires after the element's children, so the copy holds everything its start set;
		// a column whose end tag is never reached, as in truncated input, is not added.
		node.setEndElementListener(new EndElementListener() {
			public void end() {
				// Cloned so the next start can refill the shared instance. Columns keep the order
				// of the document.
				columns.add((VitalSignsDataColumn) column.clone());
			}
		});

		// Xml.parse blocks until the whole string is read, so the list is complete when it returns
		// normally.
		try {
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			// On malformed or null input the stack trace is printed and the columns finished
			// before the failure are returned, possibly none; the caller gets no error signal.
			ex.printStackTrace();
		}

		return columns;
	}
}
