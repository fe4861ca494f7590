package com.tms.android.dsp.report;

import android.util.Log;

import java.io.Serializable;

/**
 * A transfer object that contains the data for one column in the Brokerage Vital Signs report.
 * <p>
 * Each instance of the class contains all of the values for one day in the report.
 *
 */
public class BrokerageVitalSignsDataColumn implements Serializable, Cloneable
{
	/**
	 * The explicit serialVersionUID lets streams written before and after compatible field changes
	 * still be read. Java serialization matches fields by name, so renaming a field makes an older
	 * stream leave it null instead of failing.
	 */
	private static final long serialVersionUID = 6435738781624120089L;

	/**
	 * Every value, including the date, the counts and the percentages, is held as a String exactly
	 * as supplied. This class does no parsing, formatting or arithmetic, and any field never set
	 * stays null.
	 */
	private String dayOfWeek;
	private String date;
	private String shippedRevenue;
	private String billedRevenue;
	private String deliveredRevenue;
	private String grossRevenue;
	private String fuelSurcharge;
	private String percentFuelSurcharge;
	private String totalAccessorials;
	private String percentAccessorial;
	private String revenue;
	private String revenueGoal;
	private String revenueDifference;
	private String percentRevenueGoal;
	private String margin;
	private String marginGoal;
	private String marginDifference;
	private String percentMargin;
	private String percentMarginGoal;
	private String percentMarginDifference;
	private String targetPay;
	private String targetPayDifference;
	private String percentTargetMargin;
	private String percentTargetMarginDifference;
	/**
	 * From here on the field names start with an upper-case letter while their accessors use the
	 * lower-case form, so getMovementCount reads MovementCount. These names are part of the
	 * serialized form.
	 */
	private String MovementCount;
	private String MovementCountGoal;
	private String MovementCountDifference;
	private String LoadedMiles;
	private String MovementAvgMileage;
	private String MovementsEntered;
	private String DispatchesMade;
	private String DispatchesCompleted;
	private String ServiceFailures;
	private String CarriersAdded;
	private String TelemarketingCallsMade;
	private String CustomersServiced;
	private String NegativeMarginMoves;
	private String CustomersAdded;
	private String OrdersBilled;
	private String CashReceipts;
	private String CollectionCalls;

	/**
	 * A constructor that creates the <code>BrokerageVitalSignsDataColumn</code> object.
	 */
	public BrokerageVitalSignsDataColumn()
	{
		// All fields begin as null, and a column is filled only through the setters.
		super();
	}

	/**
	 * Gets the day of week value.
	 * @return the day of week value.
	 */
	public String getDayOfWeek()
	{
		return dayOfWeek;
	}

	/**
	 * Sets the day of week value.
	 * @param dayOfWeek - the dayOfWeek to set.
	 */
	public void setDayOfWeek(String dayOfWeek)
	{
		this.dayOfWeek = dayOfWeek;
	}

	/**
	 * Gets the date value.
	 * @return the date value.
	 */
	public String getDate()
	{
		return date;
	}

	/**
	 * Sets the date value.
	 * @param date - the date to set.
	 */
	public void setDate(String date)
	{
		this.date = date;
	}

	/**
	 * Gets the shippedRevenue value.
	 * @return the shippedRevenue value.
	 */
	public String getShippedRevenue()
	{
		return shippedRevenue;
	}

	/**
	 * Sets the shippedRevenue value.
	 * @param shippedRevenue - the shippedRevenue to set.
	 */
	public void setShippedRevenue(String shippedRevenue)
	{
		this.shippedRevenue = shippedRevenue;
	}

	/**
	 * Gets the billedRevenue value.
	 * @return the billedRevenue value.
	 */
	public String getBilledRevenue()
	{
		return billedRevenue;
	}

	/**
	 * Sets the billedRevenue value.
	 * @param billedRevenue - the billedRevenue to set.
	 */
	public void setBilledRevenue(String billedRevenue)
	{
		this.billedRevenue = billedRevenue;
	}

	/**
	 * Gets the deliveredRevenue value.
	 * @return the deliveredRevenue value.
	 */
	public String getDeliveredRevenue()
	{
		return deliveredRevenue;
	}

	/**
	 * Sets the deliveredRevenue value.
	 * @param deliveredRevenue - the deliveredRevenue to set.
	 */
	public void setDeliveredRevenue(String deliveredRevenue)
	{
		this.deliveredRevenue = deliveredRevenue;
	}

	/**
	 * Gets the grossRevenue value.
	 * @return the grossRevenue value.
	 */
	public String getGrossRevenue()
	{
		return grossRevenue;
	}

	/**
	 * Sets the grossRevenue value.
	 * @param grossRevenue - the grossRevenue to set.
	 */
	public void setGrossRevenue(String grossRevenue)
	{
		this.grossRevenue = grossRevenue;
	}

	/**
	 * Gets the fuelSurcharge value.
	 * @return the fuelSurcharge value.
	 */
	public String getFuelSurcharge()
	{
		return fuelSurcharge;
	}

	/**
	 * Sets the fuel surcharge value.
	 * @param fuelSurcharge - the fuelSurcharge to set.
	 */
	public void setFuelSurcharge(String fuelSurcharge)
	{
		this.fuelSurcharge = fuelSurcharge;
	}

	/**
	 * Gets the totalAccessorials value.
	 * @return the totalAccessorials value.
	 */
	public String getTotalAccessorials()
	{
		return totalAccessorials;
	}

	/**
	 * Sets the totalAccessorials value.
	 * @param totalAccessorials - the totalAccessorials to set.
	 */
	public void setTotalAccessorials(String totalAccessorials)
	{
		this.totalAccessorials = totalAccessorials;
	}

	/**
	 * Gets the percentAccessorial value.
	 * @return the percentAccessorial value.
	 */
	public String getPercentAccessorial()
	{
		return percentAccessorial;
	}

	/**
	 * Sets the percentAccessorial value.
	 * @param percentAccessorial - the percentAccessorial to set.
	 */
	public void setPercentAccessorial(String percentAccessorial)
	{
		this.percentAccessorial = percentAccessorial;
	}

	/**
	 * Gets the revenue value.
	 * @return the revenue value.
	 */
	public String getRevenue()
	{
		return revenue;
	}

	/**
	 * Sets the revenue value.
	 * @param revenue - the revenue to set.
	 */
	public void setRevenue(String revenue)
	{
		this.revenue = revenue;
	}

	/**
	 * Gets the revenueGoal value.
	 * @return the revenueGoal value.
	 */
	public String getRevenueGoal()
	{
		return revenueGoal;
	}

	/**
	 * Sets the revenueGoal value.
	 * @param revenueGoal - the revenueGoal to set.
	 */
	public void setRevenueGoal(String revenueGoal)
	{
		this.revenueGoal = revenueGoal;
	}

	/**
	 * Gets the revenueDifference value.
	 * @return the revenueDifference value.
	 */
	public String getRevenueDifference()
	{
		return revenueDifference;
	}

	/**
	 * Sets the revenueDifference value.
	 * @param revenueDifference - the revenueDifference to set.
	 */
	public void setRevenueDifference(String revenueDifference)
	{
		this.revenueDifference = revenueDifference;
	}

	/**
	 * Gets the percentRevenueGoal value.
	 * @return the percentRevenueGoal value.
	 */
	public String getPercentRevenueGoal()
	{
		return percentRevenueGoal;
	}

	/**
	 * Sets the percentRevenueGoal value.
	 * @param percentRevenueGoal - the percentRevenueGoal to set.
	 */
	public void setPercentRevenueGoal(String percentRevenueGoal)
	{
		this.percentRevenueGoal = percentRevenueGoal;
	}

	/**
	 * Gets the margin value.
	 * @return the margin value.
	 */
	public String getMargin()
	{
		return margin;
	}

	/**
	 * Sets the margin value.
	 * @param margin - the margin to set.
	 */
	public void setMargin(String margin)
	{
		this.margin = margin;
	}

	/**
	 * Gets the marginGoal value.
	 * @return the marginGoal value.
	 */
	public String getMarginGoal()
	{
		return marginGoal;
	}

	/**
	 * Sets the marginGoal value.
	 * @param marginGoal - the marginGoal to set.
	 */
	public void setMarginGoal(String marginGoal)
	{
		this.marginGoal = marginGoal;
	}

	/**
	 * Gets the marginDifference value.
	 * @return the marginDifference value.
	 */
	public String getMarginDifference()
	{
		return marginDifference;
	}

	/**
	 * Sets the marginDifference value.
	 * @param marginDifference - the marginDifference to set.
	 */
	public void setMarginDifference(String marginDifference)
	{
		this.marginDifference = marginDifference;
	}

	/**
	 * Gets the percentMargin value.
	 * @return the percentMargin value.
	 */
	public String getPercentMargin()
	{
		return percentMargin;
	}

	/**
	 * Sets the percentMargin value.
	 * @param percentMargin - the percentMargin to set.
	 */
	public void setPercentMargin(String percentMargin)
	{
		this.percentMargin = percentMargin;
	}

	/**
	 * Gets the percentMarginGoal value.
	 * @return the percentMarginGoal value.
	 */
	public String getPercentMarginGoal()
	{
		return percentMarginGoal;
	}

	/**
	 * Sets the percentMarginGoal value.
	 * @param percentMarginGoal - the percentMarginGoal to set.
	 */
	public void setPercentMarginGoal(String percentMarginGoal)
	{
		this.percentMarginGoal = percentMarginGoal;
	}

	/**
	 * Gets the percentMarginDifference value.
	 * @return the percentMarginDifference value.
	 */
	public String getPercentMarginDifference()
	{
		return percentMarginDifference;
	}

	/**
	 * Sets the percentMarginDifference value.
	 * @param percentMarginDifference - the percentMarginDifference to set.
	 */
	public void setPercentMarginDifference(String percentMarginDifference)
	{
		this.percentMarginDifference = percentMarginDifference;
	}

	/**
	 * Gets the targetPay value.
	 * @return the targetPay value.
	 */
	public String getTargetPay()
	{
		return targetPay;
	}

	/**
	 * Sets the targetPay value.
	 * @param targetPay - the targetPay to set.
	 */
	public void setTargetPay(String targetPay)
	{
		this.targetPay = targetPay;
	}

	/**
	 * Gets the targetPayDifference value.
	 * @return the targetPayDifference value.
	 */
	public String getTargetPayDifference()
	{
		return targetPayDifference;
	}

	/**
	 * Sets the targetPayDifference value.
	 * @param targetPayDifference - the targetPayDifference to set.
	 */
	public void setTargetPayDifference(String targetPayDifference)
	{
		this.targetPayDifference = targetPayDifference;
	}

	/**
	 * Gets the percentTargetMargin value.
	 * @return the percentTargetMargin value.
	 */
	public String getPercentTargetMargin()
	{
		return percentTargetMargin;
	}

	/**
	 * Sets the percentTargetMargin value.
	 * @param percentTargetMargin - the percentTargetMargin to set.
	 */
	public void setPercentTargetMargin(String percentTargetMargin)
	{
		this.percentTargetMargin = percentTargetMargin;
	}

	/**
	 * Gets the percentTargetMarginDifference value.
	 * @return the percentTargetMarginDifference value.
	 */
	public String getPercentTargetMarginDifference()
	{
		return percentTargetMarginDifference;
	}

	/**
	 * Sets the percentTargetMarginDifference value.
	 * @param percentTargetMarginDifference - the percentTargetMarginDifference to set.
	 */
	public void setPercentTargetMarginDifference(String percentTargetMarginDifference)
	{
		this.percentTargetMarginDifference = percentTargetMarginDifference;
	}

	/**
	 * Gets the movementCount value.
	 * @return the movementCount value.
	 */
	public String getMovementCount()
	{
		return MovementCount;
	}

	/**
	 * Sets the movementCount value.
	 * @param movementCount - the movementCount to set.
	 */
	public void setMovementCount(String movementCount)
	{
		// The assignment works without a this prefix only because the field name differs in case
		// from the parameter. If the field were renamed to movementCount, this line would assign
		// the parameter to itself and leave the field null. The same holds for the upper-case
		// fields set below.
		MovementCount = movementCount;
	}

	/**
	 * Gets the movementCountGoal value.
	 * @return the movementCountGoal value.
	 */
	public String getMovementCountGoal()
	{
		return MovementCountGoal;
	}

	/**
	 * Sets the movementCountGoal value.
	 * @param movementCountGoal - the movementCountGoal to set.
	 */
	public void setMovementCountGoal(String movementCountGoal)
	{
		MovementCountGoal = movementCountGoal;
	}

	/**
	 * Gets the movementCountDifference value.
	 * @return the movementCountDifference value.
	 */
	public String getMovementCountDifference()
	{
		return MovementCountDifference;
	}

	/**
	 * Sets the movementCountDifference value.
	 * @param movementCountDifference - the movementCountDifference to set.
	 */
	public void setMovementCountDifference(String movementCountDifference)
	{
		MovementCountDifference = movementCountDifference;
	}

	/**
	 * Gets the loadedMiles value.
	 * @return the loadedMiles value.
	 */
	public String getLoadedMiles()
	{
		return LoadedMiles;
	}

	/**
	 * Sets the loadedMiles value.
	 * @param loadedMiles - the loadedMiles to set.
	 */
	public void setLoadedMiles(String loadedMiles)
	{
		LoadedMiles = loadedMiles;
	}

	/**
	 * Gets the movementAvgMileage value.
	 * @return the movementAvgMileage value.
	 */
	public String getMovementAvgMileage()
	{
		return MovementAvgMileage;
	}

	/**
	 * Sets the movementAvgMileage value.
	 * @param movementAvgMileage - the movementAvgMileage to set.
	 */
	public void setMovementAvgMileage(String movementAvgMileage)
	{
		MovementAvgMileage = movementAvgMileage;
	}

	/**
	 * Gets the movementsEntered value.
	 * @return the movementsEntered value.
	 */
	public String getMovementsEntered() {
		return MovementsEntered;
	}

	/**
	 * Sets the MovementsEntered value.
	 * @param movementsEntered - the MovementsEntered to set.
	 */
	public void setMovementsEntered(String movementsEntered) {
		MovementsEntered = movementsEntered;
	}

	/**
	 * Gets the DispatchesMade value.
	 * @return the DispatchesMade value.
	 */
	public String getDispatchesMade() {
		return DispatchesMade;
	}

	/**
	 * Sets the DispatchesMade value.
	 * @param dispatchesMade - the DispatchesMade to set.
	 */
	public void setDispatchesMade(String dispatchesMade) {
		DispatchesMade = dispatchesMade;
	}

	/**
	 * Gets the DispatchesCompleted value.
	 * @return the DispatchesCompleted value.
	 */
	public String getDispatchesCompleted() {
		return DispatchesCompleted;
	}

	/**
	 * Sets the DispatchesCompleted value.
	 * @param dispatchesCompleted - the DispatchesCompleted to set.
	 */
	public void setDispatchesCompleted(String dispatchesCompleted) {
		DispatchesCompleted = dispatchesCompleted;
	}

	/**
	 * Gets the ServiceFailures value.
	 * @return the ServiceFailures value.
	 */
	public String getServiceFailures() {
		return ServiceFailures;
	}

	/**
	 * Sets the ServiceFailures value.
	 * @param serviceFailures - the ServiceFailures to set.
	 */
	public void setServiceFailures(String serviceFailures) {
		ServiceFailures = serviceFailures;
	}

	/**
	 * Gets the CarriersAdded value.
	 * @return the CarriersAdded value.
	 */
	public String getCarriersAdded() {
		return CarriersAdded;
	}

	/**
	 * Sets the CarriersAdded value.
	 * @param carriersAdded - the CarriersAdded to set.
	 */
	public void setCarriersAdded(String carriersAdded) {
		CarriersAdded = carriersAdded;
	}

	/**
	 * Gets the TelemarketingCallsMade value.
	 * @return the TelemarketingCallsMade value.
	 */
	public String getTelemarketingCallsMade() {
		return TelemarketingCallsMade;
	}

	/**
	 * Sets the TelemarketingCallsMade value.
	 * @param telemarketingCallsMade - the TelemarketingCallsMade to set.
	 */
	public void setTelemarketingCallsMade(String telemarketingCallsMade) {
		TelemarketingCallsMade = telemarketingCallsMade;
	}

	/**
	 * Gets the CustomersServiced value.
	 * @return the CustomersServiced  value.
	 */
	public String getCustomersServiced() {
		return CustomersServiced;
	}

	/**
	 * Sets the CustomersServiced value.
	 * @param customersServiced - the CustomersServiced to set.
	 */
	public void setCustomersServiced(String customersServiced) {
		CustomersServiced = customersServiced;
	}

	/**
	 * Gets the NegativeMarginMoves value.
	 * @return the NegativeMarginMoves  value.
	 */
	public String getNegativeMarginMoves() {
		return NegativeMarginMoves;
	}

	/**
	 * Sets the NegativeMarginMoves value.
	 * @param negativeMarginMoves - the NegativeMarginMoves to set.
	 */
	public void setNegativeMarginMoves(String negativeMarginMoves) {
		NegativeMarginMoves = negativeMarginMoves;
	}

	/**
	 * Gets the CustomersAdded value.
	 * @return the CustomersAdded  value.
	 */
	public String getCustomersAdded() {
		return CustomersAdded;
	}

	/**
	 * Sets the CustomersAdded value.
	 * @param customersAdded - the CustomersAdded to set.
	 */
	public void setCustomersAdded(String customersAdded) {
		CustomersAdded = customersAdded;
	}

	/**
	 * Gets the OrdersBilled value.
	 * @return the OrdersBilled  value.
	 */
	public String getOrdersBilled() {
		return OrdersBilled;
	}

	/**
	 * Sets the OrdersBilled value.
	 * @param ordersBilled - the OrdersBilled to set.
	 */
	public void setOrdersBilled(String ordersBilled) {
		OrdersBilled = ordersBilled;
	}

	/**
	 * Gets the CashReceipts value.
	 * @return the CashReceipts  value.
	 */
	public String getCashReceipts() {
		return CashReceipts;
	}

	/**
	 * Sets the CashReceipts value.
	 * @param cashReceipts - the CashReceipts to set.
	 */
	public void setCashReceipts(String cashReceipts) {
		CashReceipts = cashReceipts;
	}

	/**
	 * Gets the CollectionCalls value.
	 * @return the CollectionCalls  value.
	 */
	public String getCollectionCalls() {
		return CollectionCalls;
	}

	/**
	 * Sets the CollectionCalls value.
	 * @param collectionCalls - the CollectionCalls to set.
	 */
	public void setCollectionCalls(String collectionCalls) {
		CollectionCalls = collectionCalls;
	}

	/**
	 * Gets a shallow copy of this data record.
	 * @return the cloned data record or <code>null</code> if an exception occurs.
	 */
	@Override
	public Object clone()
	{
		// The copy is shallow, but every field is an immutable String, so setting a field on the
		// copy never changes the original.
		Object clonedObject = null;

		try
		{
			// Object.clone throws CloneNotSupportedException only when the class does not
			// implement Cloneable, so the catch below is reached only if that interface is
			// dropped. The method then logs and returns null, and callers that cast the result
			// must allow for that.
			clonedObject = super.clone();
		}
		catch(CloneNotSupportedException cnse)
		{
			Log.e("Loadmaster", "Unable to clone vital signs data record.");
		}

		return clonedObject;
	}

	/**
	 * Gets the percentFuelSurcharge value.
	 * @return the percentFuelSurcharge value.
	 */
	public String getPercentFuelSurcharge() {
		return percentFuelSurcharge;
	}

	/**
	 * Sets the percentFuelSurcharge value.
	 * @param percentFuelSurcharge - the percentFuelSurcharge to set.
	 */
	public void setPercentFuelSurcharge(String percentFuelSurcharge) {
		this.percentFuelSurcharge = percentFuelSurcharge;
	}
}
