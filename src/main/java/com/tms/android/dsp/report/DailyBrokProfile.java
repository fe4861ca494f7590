package com.tms.android.dsp.report;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is the container for the report profile record read from the server.
 *
 */
public class DailyBrokProfile implements Serializable, Cloneable
{
	/**
	 * Changing the field set while keeping this value still lets older serialized profiles load,
	 * with fields missing from the stream left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These fields are package-private, so classes in the same package can read them directly and
	 * get the raw one-letter basis codes instead of the labels built by getRevenueDateBasis and
	 * getRevenueGoalBasis.
	 */
	String id;
	String companyId;
	String startDateValue;
	String endDateValue;
	String revenueDateBasis;
	String revenueGoalBasis;
	String revenueCodes;
	String orderTypes;
	String operationsUsers;
	String dispatchers;
	String customers;
	String carrierSalespersons;
	String customerSalespersons;
	/**
	 * The order-status flags are false until set.
	 */
	boolean availableOrders;
	boolean coveredOrders;
	boolean inprogressOrders;
	boolean deliveredOrders;
	String gauge1;
	String gauge2;
	String gauge3;
	String gauge4;

	ArrayList<String> imageFileNames = null;

	/**
	 * Constructor used to create the empty entry.
	 */
	public DailyBrokProfile()
	{
		// The list is created here so that addImageFileName and clearImageList work on a new
		// profile. After setImageFileNames(null) both methods throw NullPointerException.
		imageFileNames = new ArrayList<String>();
	}

	/**
	 * Gets the <code>companyId</code> value.
	 * @return the <code>companyId</code> value.
	 */
	public String getCompanyId()
	{
		return companyId;
	}

	/**
	 * Sets the <code>companyId</code> value.
	 * @param companyId <code>companyId</code> value to set.
	 */
	public void setCompanyId(String companyId)
	{
		this.companyId = companyId;
	}

	/**
	 * Gets the <code>id</code> value.
	 * @return the <code>id</code> value.
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Sets the <code>id</code> value.
	 * @param id <code>id</code> value to set.
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Gets the startDate value.
	 * @return the startDate value.
	 */
	public String getStartDateValue()
	{
		return startDateValue;
	}

	/**
	 * Sets the startDateValue value .
	 * @param startDateValue the startDateValue to set.
	 */
	public void setStartDateValue(String startDateValue)
	{
		this.startDateValue = startDateValue;
	}

	/**
	 * @return the endDateValue
	 */
	public String getEndDateValue()
	{
		return endDateValue;
	}

	/**
	 * @param endDateValue the endDateValue to set
	 */
	public void setEndDateValue(String endDateValue)
	{
		this.endDateValue = endDateValue;
	}

	/**
	 * @return the revenueDateBasis
	 */
	public String getRevenueDateBasis() {
		// Expands a one-letter code case-insensitively: "b" or "B" gives "Bill date", "D" gives
		// "Delivery date", "S" gives "Ship date". Any other value comes back unchanged, so a
		// stored "Bill date" is returned as is. The field must be set first, since a null value
		// throws NullPointerException.
		return (revenueDateBasis.equalsIgnoreCase("B")?"Bill date":(revenueDateBasis.equalsIgnoreCase("D")?"Delivery date":(revenueDateBasis.equalsIgnoreCase("S")?"Ship date":revenueDateBasis)));
	}

	/**
	 * @param revenueDateBasis the revenueDateBasis to set
	 */
	public void setRevenueDateBasis(String revenueDateBasis)
	{
		this.revenueDateBasis = revenueDateBasis;
	}

	/**
	 * Uses the same scheme as getRevenueDateBasis: "L" gives "Linehaul", "F" gives "Linehaul and
	 * fuel surcharge", "T" gives "Total charges". Anything else is returned unchanged, and an
	 * unset value throws NullPointerException.
	 */
	public String getRevenueGoalBasis() {
		return (revenueGoalBasis.equalsIgnoreCase("L")?"Linehaul":(revenueGoalBasis.equalsIgnoreCase("F")?"Linehaul and fuel surcharge":(revenueGoalBasis.equalsIgnoreCase("T")?"Total charges":revenueGoalBasis)));
	}

	/**
	 * Stores the raw value. Because the getter returns the expanded label, passing the getter's
	 * result back to this setter replaces a code such as "L" with "Linehaul".
	 */
	public void setRevenueGoalBasis(String revenueGoalBasis)
	{
		this.revenueGoalBasis = revenueGoalBasis;
	}

	/**
	 * @return the revenueCodes
	 */
	public String getRevenueCodes()
	{
		return revenueCodes;
	}

	/**
	 * @param revenueCodes the revenueCodes to set
	 */
	public void setRevenueCodes(String revenueCodes)
	{
		this.revenueCodes = revenueCodes;
	}

	/**
	 * @return the orderTypes
	 */
	public String getOrderTypes()
	{
		return orderTypes;
	}

	/**
	 * @param orderTypes the orderTypes to set
	 */
	public void setOrderTypes(String orderTypes)
	{
		this.orderTypes = orderTypes;
	}

	/**
	 * @return the operationsUsers
	 */
	public String getOperationsUsers()
	{
		return operationsUsers;
	}

	/**
	 * @param operationsUsers the operationsUsers to set
	 */
	public void setOperationsUsers(String operationsUsers)
	{
		this.operationsUsers = operationsUsers;
	}

	/**
	 * @return the dispatchers
	 */
	public String getDispatchers()
	{
		return dispatchers;
	}

	/**
	 * @param dispatchers the dispatchers to set
	 */
	public void setDispatchers(String dispatchers)
	{
		this.dispatchers = dispatchers;
	}

	/**
	 * @return the customers
	 */
	public String getCustomers()
	{
		return this.customers;
	}

	/**
	 * @param customers the customers to set
	 */
	public void setCustomers(String customers)
	{
		this.customers = customers;
	}

	/**
	 * @return the carrier salespersons
	 */
	public String getCarrierSalespersons()
	{
		return this.carrierSalespersons;
	}

	/**
	 * @param carrierSalespersons set the carrier salespersons
	 */
	public void setCarrierSalespersons(String carrierSalespersons)
	{
		this.carrierSalespersons = carrierSalespersons;
	}

	/**
	 * @return the customer salespersons
	 */
	public String getCustomerSalespersons()
	{
		return this.customerSalespersons;
	}

	/**
	 * @param customerSalespersons set the customer salespersons
	 */
	public void setCustomerSalespersons(String customerSalespersons)
	{
		this.customerSalespersons = customerSalespersons;
	}

	/**
	 * @return the availableOrders
	 */
	public boolean isAvailableOrders()
	{
		return availableOrders;
	}

	/**
	 * @param availableOrders the availableOrders to set
	 */
	public void setAvailableOrders(boolean availableOrders)
	{
		this.availableOrders = availableOrders;
	}

	/**
	 * @return the coveredOrders
	 */
	public boolean isCoveredOrders()
	{
		return coveredOrders;
	}

	/**
	 * @param coveredOrders the coveredOrders to set
	 */
	public void setCoveredOrders(boolean coveredOrders)
	{
		this.coveredOrders = coveredOrders;
	}

	/**
	 * @return the inprogressOrders
	 */
	public boolean isInprogressOrders()
	{
		return inprogressOrders;
	}

	/**
	 * @param inprogressOrders the inprogressOrders to set
	 */
	public void setInprogressOrders(boolean inprogressOrders)
	{
		this.inprogressOrders = inprogressOrders;
	}

	/**
	 * @return the deliveredOrders
	 */
	public boolean isDeliveredOrders()
	{
		return deliveredOrders;
	}

	/**
	 * @param deliveredOrders the deliveredOrders to set
	 */
	public void setDeliveredOrders(boolean deliveredOrders)
	{
		this.deliveredOrders = deliveredOrders;
	}

	/**
	 * @return the gauge1
	 */
	public String getGauge1()
	{
		return gauge1;
	}

	/**
	 * @param gauge1 the gauge1 to set
	 */
	public void setGauge1(String gauge1)
	{
		this.gauge1 = gauge1;
	}

	/**
	 * @return the gauge2
	 */
	public String getGauge2()
	{
		return gauge2;
	}

	/**
	 * @param gauge2 the gauge2 to set
	 */
	public void setGauge2(String gauge2)
	{
		this.gauge2 = gauge2;
	}

	/**
	 * @return the gauge3
	 */
	public String getGauge3()
	{
		return gauge3;
	}

	/**
	 * @param gauge3 the gauge3 to set
	 */
	public void setGauge3(String gauge3)
	{
		this.gauge3 = gauge3;
	}

	/**
	 * @return the gauge4
	 */
	public String getGauge4()
	{
		return gauge4;
	}

	/**
	 * @param gauge4 the gauge4 to set
	 */
	public void setGauge4(String gauge4)
	{
		this.gauge4 = gauge4;
	}

	/**
	 * @return the list of image file names
	 */
	public ArrayList<String> getImageFileNames()
	{
		// Returns the profile's own list, not a copy, so changes the caller makes show up in this
		// profile.
		return imageFileNames;
	}

	/**
	 * @param imageFileNames the list of image file names to set
	 */
	public void setImageFileNames(ArrayList<String> imageFileNames)
	{
		// Keeps the given list by reference.
		this.imageFileNames = imageFileNames;
	}

	/**
	 * @param imageFileName the image file name to add to the list
	 */
	public void addImageFileName(String imageFileName)
	{
		this.imageFileNames.add(imageFileName);
	}

	/**
	 * Clears the image file name list.
	 */
	public void clearImageList()
	{
		this.imageFileNames.clear();
	}

	/**
	 * The clone gets its own copy of the imageFileNames list, so clearImageList on the original (as
	 * the parser does for the next profile) leaves the clone's images. Returns null if Cloneable is
	 * dropped from the class.
	 */
	@Override
	public Object clone()
	{
		Object clonedObject = null;
		try
		{
			clonedObject = super.clone();
			((DailyBrokProfile) clonedObject).imageFileNames = new ArrayList<String>(imageFileNames);
		}
		catch(CloneNotSupportedException cnse)
		{
			Log.e("Loadmaster", "Unable to clone profile record.");
		}

		return clonedObject;
	}

	/**
	 * Returns the value displayed in the <code>Spinner</code>.
	 * @return the profile id.
	 */
	@Override
	public String toString()
	{
		// Returns null while id is unset.
		return this.id;
	}
}
