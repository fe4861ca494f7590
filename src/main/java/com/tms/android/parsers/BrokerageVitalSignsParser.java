/*
 * Turns the service's column XML into a list of report columns using the android.sax listener API.
 * parseDataSet attaches a start listener that copies every attribute into one working column and
 * an end listener that appends a clone of it. It then runs the parse and returns the list. The
 * root and child element objects are fields, and each call replaces their listeners, so calls on
 * one parser instance must not overlap.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.report.BrokerageVitalSignsDataColumn;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Reads the brokerageVitalSignsDataColumn elements of a collection root, one per column of the
 * brokerage vital signs report (a day, or a total or average column), each figure in an attribute
 * named as its accessor in BrokerageVitalSignsDataColumn (e.g. movementCount).
 */
public class BrokerageVitalSignsParser implements XmlParseable {
	RootElement root = new RootElement("collection");
	/**
	 * Only direct children of the collection root match; elements of this name nested deeper are
	 * ignored.
	 */
	Element node = root.getChild("brokerageVitalSignsDataColumn");

	public List<BrokerageVitalSignsDataColumn> parseDataSet(String xml) {
		final List<BrokerageVitalSignsDataColumn> columns = new ArrayList<BrokerageVitalSignsDataColumn>();
		// One reused instance, final so the anonymous listeners can capture it.
		final BrokerageVitalSignsDataColumn column = new BrokerageVitalSignsDataColumn();

		node.setStartElementListener(new StartElementListener() {
			// Every setter runs for each element, so an attribute absent from this column becomes
			// null instead of keeping the previous column's value.
			public void start(Attributes at) {
				// Every value is kept as the text the service sent; a missing attribute gives null.
				column.setDayOfWeek(at.getValue("dayOfWeek"));
				column.setDate(at.getValue("date"));
				column.setShippedRevenue(at.getValue("shippedRevenue"));
				column.setBilledRevenue(at.getValue("billedRevenue"));
				column.setDeliveredRevenue(at.getValue("deliveredRevenue"));
				column.setGrossRevenue(at.getValue("grossRevenue"));
				column.setFuelSurcharge(at.getValue("fuelSurcharge"));
				column.setTotalAccessorials(at.getValue("totalAccessorials"));
				column.setPercentAccessorial(at.getValue("percentAccessorial"));
				column.setRevenue(at.getValue("revenue"));
				column.setRevenueGoal(at.getValue("revenueGoal"));
				column.setRevenueDifference(at.getValue("revenueDifference"));
				column.setPercentRevenueGoal(at.getValue("percentRevenueGoal"));
				column.setMargin(at.getValue("margin"));
				column.setMarginGoal(at.getValue("marginGoal"));
				column.setMarginDifference(at.getValue("marginDifference"));
				column.setPercentMargin(at.getValue("percentMargin"));
				column.setPercentMarginGoal(at.getValue("percentMarginGoal"));
				column.setPercentMarginDifference(at.getValue("percentMarginDifference"));
				column.setTargetPay(at.getValue("targetPay"));
				column.setTargetPayDifference(at.getValue("targetPayDifference"));
				column.setPercentTargetMargin(at.getValue("percentTargetMargin"));
				column.setPercentTargetMarginDifference(at.getValue("percentTargetMarginDifference"));
				column.setMovementCount(at.getValue("movementCount"));
				column.setMovementCountGoal(at.getValue("movementCountGoal"));
				column.setMovementCountDifference(at.getValue("movementCountDifference"));
				column.setLoadedMiles(at.getValue("loadedMiles"));
				column.setMovementAvgMileage(at.getValue("movementAvgMileage"));
				column.setMovementsEntered(at.getValue("movementsEntered"));
				column.setDispatchesMade(at.getValue("dispatchesMade"));
				column.setDispatchesCompleted(at.getValue("dispatchesCompleted"));
				column.setServiceFailures(at.getValue("serviceFailures"));
				column.setCarriersAdded(at.getValue("carriersAdded"));
				column.setTelemarketingCallsMade(at.getValue("telemarketingCallsMade"));
				column.setCustomersServiced(at.getValue("customersServiced"));
				column.setNegativeMarginMoves(at.getValue("negativeMarginMoves"));
				column.setCustomersAdded(at.getValue("customersAdded"));
				column.setOrdersBilled(at.getValue("ordersBilled"));
				column.setCashReceipts(at.getValue("cashReceipts"));
				column.setCollectionCalls(at.getValue("collectionCalls"));
				column.setPercentFuelSurcharge(at.getValue("percentFuelSurcharge"));
			}
		});

		node.setEndElementListener(new EndElementListener() {
			public void end() {
				// Cloned so the next start can refill the shared instance. Columns keep the order
				// of the document.
				columns.add((BrokerageVitalSignsDataColumn) column.clone());
			}
		});

		try {
			// Parses synchronously, so all listeners have run by the time this returns.
			Xml.parse(xml, root.getContentHandler());
		}
		catch (Exception ex) {
			// Errors are only printed. The list then holds the columns completed before the
			// failure, e.g. two if the document breaks inside the third, and callers cannot tell
			// this from a shorter report.
			ex.printStackTrace();
		}

		// Never null; a document with no matching elements gives an empty list.
		return columns;
	}
}
