/*
 * Holds one dispatch order: its billing, weight, rate, hazmat and status values, its customer,
 * shipper and consignee stops, its other charges, stops and movements, and it builds the XML used
 * to search for orders. Date setters take strings and parse them into Date through a DataFormatter
 * that the constructor builds from the LoadMaster context, and the date getters format them back,
 * so these accessors rely on the constructor having run. Several index methods turn single-letter
 * codes into small integers, with 0 for empty or unmatched codes. The static buildSearchXml turns
 * a key/value map into an orderSearch element, sending shipper, consignee and customer keys into
 * nested child elements and the remaining keys into attributes.
 */
package com.tms.android.dsp;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.ar.Customer;
import com.tms.android.general.Currency;
import com.tms.android.general.User;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XMLHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Order implements Serializable, Cloneable, Stoppable, Movable
{
	/**
	 * Fixed so that serialized orders stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1060382197101421957L;
	private String id;
	private String revenueCodeId;
	private String orderTypeId;
	private String commodityId;
	private String customerId;
	private String shipperStopId;
	private String consigneeStopId;
	private String blnum;
	private String consigneeRefNo;
	/**
	 * Pieces, distance, weight, rate and minimum weight are kept as strings and shown as given,
	 * with no numeric parsing here.
	 */
	private String pieces;
	private String billDistance;
	private String weight;
	private String rateUnits;
	private String rate;
	private String tractorType;
	private Currency freightCharge;
	private Currency otherChargeTotal;
	private Currency totalCharge;
	private Currency payGross;
	private String billMethodDescr;
	private String status;
	private String minWeight;
	private String weightUM;
	private String minWeightUM;
	private String rateType;
	/**
	 * Dates are held as Date but set and read only as strings, through formatter.
	 */
	private Date orderedDate;
	private Date xferToBillingDate;
	private Date invoiceRecvDate;
	private Date billDate;
	private String hazmatCode;
	/**
	 * These flags stay null until their string setters run, so their getters can return null; only
	 * isOnHold is given a value, false, in the constructor.
	 */
	private Boolean isHazmat;
	private Boolean isReadyToBill;
	private Boolean isBolReceived;
	private String equipmentTypeId;
	private String collectionMethod;
	private String companyId;
	private String recurringOrderId;
	private String commodityDescr;
	private User operationsUser;
	private User enteredUser;
	private Customer customer;
	private Stop shipper;
	private Stop consignee;
	/**
	 * Each instance builds its own formatter in the constructor, and every date accessor goes
	 * through it.
	 */
	private DataFormatter formatter;
	private Boolean isOnHold;
	private String holdReason;
	/**
	 * The three lists start empty in the constructor so the add methods work at once; the list
	 * setters replace them with the caller's list, which the order then shares with the caller.
	 */
	private List<OrderOtherCharge> orderOtherCharges;
	private List<Stop> stops;
	private List<Movement> movements;
	
	public Order()
	{
		super();
		// Needs the context from LoadMaster to be available when an order is created.
		formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
		isOnHold = false;
		orderOtherCharges = new ArrayList<OrderOtherCharge>();
		stops = new ArrayList<Stop>();
		movements = new ArrayList<Movement>();
	}

	public Customer getCustomer()
	{
		return customer;
	}

	public void setCustomer(Customer customer)
	{
		this.customer = customer;
	}
	
	public String getId()
	{
		return id;
	}


	public void setId(String id)
	{
		this.id = id;
	}


	public String getRevenueCodeId()
	{
		return revenueCodeId;
	}


	public void setRevenueCodeId(String revenueCodeId)
	{
		this.revenueCodeId = revenueCodeId;
	}


	public String getOrderTypeId()
	{
		return orderTypeId;
	}


	public void setOrderTypeId(String orderTypeId)
	{
		this.orderTypeId = orderTypeId;
	}


	public String getCommodityId()
	{
		return commodityId;
	}


	public void setCommodityId(String commodityId)
	{
		this.commodityId = commodityId;
	}


	public String getBlnum()
	{
		return blnum;
	}


	public void setBlnum(String blnum)
	{
		this.blnum = blnum;
	}


	public String getConsigneeRefNo()
	{
		return consigneeRefNo;
	}


	public void setConsigneeRefNo(String consigneeRefNo)
	{
		this.consigneeRefNo = consigneeRefNo;
	}


	public String getPieces()
	{
		return pieces;
	}


	public void setPieces(String pieces)
	{
		this.pieces = pieces;
	}


	public String getBillDistance()
	{
		return billDistance;
	}


	public void setBillDistance(String billDistance)
	{
		this.billDistance = billDistance;
	}


	public String getWeight()
	{
		return weight;
	}


	public void setWeight(String weight)
	{
		this.weight = weight;
	}


	public String getRateUnits()
	{
		return rateUnits;
	}


	public void setRateUnits(String rateUnits)
	{
		this.rateUnits = rateUnits;
	}


	public String getRate()
	{
		return rate;
	}


	public void setRate(String rate)
	{
		this.rate = rate;
	}


	public Currency getFreightCharge()
	{
		return freightCharge;
	}


	public void setFreightCharge(Currency freightCharge)
	{
		this.freightCharge = freightCharge;
	}


	public Currency getOtherChargeTotal()
	{
		return otherChargeTotal;
	}


	public void setOtherChargeTotal(Currency otherChargeTotal)
	{
		this.otherChargeTotal = otherChargeTotal;
	}


	public Currency getTotalCharge()
	{
		return totalCharge;
	}


	public void setTotalCharge(Currency totalCharge)
	{
		this.totalCharge = totalCharge;
	}


	public Currency getPayGross()
	{
		return payGross;
	}


	public void setPayGross(Currency payGross)
	{
		this.payGross = payGross;
	}


	public String getBillMethodDescr()
	{
		return billMethodDescr;
	}


	public void setBillMethodDescr(String billMethodDescr)
	{
		this.billMethodDescr = billMethodDescr;
	}


	public String getMinWeight()
	{
		return minWeight;
	}


	public void setMinWeight(String minWeight)
	{
		this.minWeight = minWeight;
	}


	public String getWeightUM()
	{
		return weightUM;
	}


	public void setWeightUM(String weightUM)
	{
		this.weightUM = weightUM;
	}


	public String getMinWeightUM()
	{
		return minWeightUM;
	}


	public void setMinWeightUM(String minWeightUM)
	{
		this.minWeightUM = minWeightUM;
	}
    
    /**
     * Stores the caller's list itself, so later addStop calls also change that list; passing null
     * makes addStop throw a NullPointerException.
     */
    public void setStops(List<Stop> stops)
	{
		this.stops = stops;
	}
	
    @Override
	public List<Stop> getStops()
	{
		return stops;
	}
	
	public void addStop(Stop stop)
	{
		stops.add(stop);
	}
	
	@Override
	public List<Movement> getMovements()
	{
		return movements;
	}

	/**
	 * Any exception from add, such as a null list after setMovements(null), is caught and the
	 * movement is not stored; calling getMessage only reads the text and does nothing with it.
	 */
	public void addMovement(Movement move)
	{
		try
		{
			movements.add(move);
		}
		catch(Exception ex)
		{
			ex.getMessage();
		}
	}
	
	public void setMovements(List<Movement> movements)
	{
		this.movements = movements;
	}

	public List<OrderOtherCharge> getOrderOtherCharges()
	{
		return orderOtherCharges;
	}

	/**
	 * Appends to the current list, which may be a list given earlier to setOrderOtherCharges.
	 */
	public void addOrderOtherCharges(OrderOtherCharge oc)
	{
		orderOtherCharges.add(oc);
	}
	
	public void setOrderOtherCharges(List<OrderOtherCharge> charges)
	{
		orderOtherCharges = charges;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public String getStatus()
	{
		return this.status;
	}
	
	/**
	 * Reads customer and shipper without null checks, so both must be set first. Example output:
	 * id 1001 and status A give "1001    A", then "Customer: " with the id, the customer name on
	 * its own line, and "Ship Dt: " followed by the early arrival, which is left out when it is
	 * null or a single space.
	 */
	@Override
    public String toString()
    {
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append(id + "    " + status + "\n");
    	sb.append("Customer: " + customer.getId());
    	
    	sb.append("\n" + customer.getName());
    	
    	sb.append("\nShip Dt: ");
    	
    	if(shipper.getScheduledArrivalEarly() != null
    			&& !shipper.getScheduledArrivalEarly().equals(" "))
    	{
    		sb.append(shipper.getScheduledArrivalEarly());
    	}
    	
		return sb.toString();
	}

	public void setRateType(String rateType)
	{
		this.rateType = rateType;
	}
	
	public String getRateType()
	{
		return this.rateType;
	}
	
	/**
	 * The string is parsed by formatter.dateConvert; what an unparseable value becomes is decided
	 * by DataFormatter.
	 */
	public void setOrderedDate(String orderedDate)
	{
		this.orderedDate = formatter.dateConvert(orderedDate);
	}
	
	public String getOrderedDate()
	{
		return formatter.dateOutConvert(orderedDate, false);
	}

	public void setXferToBillingDate(String xferDate)
	{
		this.xferToBillingDate = formatter.dateConvert(xferDate);
	}
	
	public String getXferToBillingDate()
	{
		return formatter.dateOutConvert(xferToBillingDate, false);
	}
	
	public void setInvoiceRecvDate(String invoiceReceivedDate)
	{
		this.invoiceRecvDate = formatter.dateConvert(invoiceReceivedDate);
	}
	
	public String getInvoiceRecvDate()
	{
		return formatter.dateOutConvert(invoiceRecvDate, false);
	}

	public void setBillDate(String billDate)
	{
		this.billDate = formatter.dateConvert(billDate);
	}
	
	/**
	 * Passes true to dateOutConvert where the other date getters pass false, so the bill date may
	 * be formatted differently; the flag's effect is defined in DataFormatter.
	 */
	public String getBillDate()
	{
		return formatter.dateOutConvert(billDate, true);
	}

	public void setHazmatCode(String hazmatCode)
	{
		this.hazmatCode = hazmatCode;
	}
	
	public String getHazmatCode()
	{
		return this.hazmatCode;
	}
	
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case; null or any other text
	 * gives false.
	 */
	public void setIsHazmat(String isHazmat)
	{
		this.isHazmat = Boolean.parseBoolean(isHazmat);
	}
	
	public Boolean getIsHazmat()
	{
		return this.isHazmat;
	}
	
	public void setIsReadyToBill(String readyToBill)
	{
		this.isReadyToBill = Boolean.parseBoolean(readyToBill);
	}
	
	public Boolean getIsReadyToBill()
	{
		return this.isReadyToBill;
	}
	
	public void setIsBolReceived(String bolReceived)
	{
		this.isBolReceived = Boolean.parseBoolean(bolReceived);
	}
	
	public Boolean getIsBolReceived()
	{
		return this.isBolReceived;
	}
	
	public void setEquipmentTypeId(String equipmentTypeId)
	{
		this.equipmentTypeId = equipmentTypeId;
	}
	
	public String getEquipmentTypeId()
	{
		return this.equipmentTypeId;
	}
	
	public void setCollectionMethod(String collectionMethod)
	{
		this.collectionMethod = collectionMethod;
	}
	
	public String getCollectionMethod()
	{
		return this.collectionMethod;
	}

	public void setCompanyId(String companyId)
	{
		this.companyId = companyId;
	}
	
	public String getCompanyId()
	{
		return this.companyId;
	}
	
	public void setRecurringOrderId(String recurringOrderId)
	{
		this.recurringOrderId = recurringOrderId;
	}
	
	public String getRecurringOrderId()
	{
		return this.recurringOrderId;
	}
	
	public void setCommodityDescr(String commodityDescr)
	{
		this.commodityDescr = commodityDescr;
	}
	
	public String getCommodityDescr()
	{
		return this.commodityDescr;
	}
	
	public void setOperationsUser(User operationsUser)
	{
		this.operationsUser = operationsUser;
	}
	
	public User getOperationsUser()
	{
		return this.operationsUser;
	}
	
	public void setEnteredUser(User enteredUser)
	{
		this.enteredUser = enteredUser;
	}
	
	public User getEnteredUser()
	{
		return this.enteredUser;
	}
	
	public void setConsigneeStopId(String stopId)
	{
		this.consigneeStopId = stopId;
	}
	
	public String getConsigneeStopId()
	{
		return this.consigneeStopId;
	}

	public void setShipperStopId(String stopId)
	{
		this.shipperStopId = stopId;
	}
	
	public String getShipperStopId()
	{
		return this.shipperStopId;
	}

	public Stop getShipper()
	{
		return shipper;
	}
	
	public void setShipper(Stop stop)
	{
		this.shipper = stop;
	}
	
	public Stop getConsignee()
	{
		return consignee;
	}
	
	public void setConsignee(Stop stop)
	{
		this.consignee = stop;
	}
	
	public String getCustomerId()
	{
		return customerId;
	}
	
	public void setCustomerId(String customerId)
	{
		this.customerId = customerId;
	}
	
	public String getTractorType()
	{
		return tractorType;
	}
	
	public void setTractorType(String type)
	{
		tractorType = type;
	}
	
	/**
	 * Returns the Boolean field, which the Boolean overload of setIsOnHold can set to null.
	 */
	public Boolean isOnHold()
	{
		return this.isOnHold;
	}
	
	public void setIsOnHold(Boolean isOnHold)
	{
		this.isOnHold = isOnHold;
	}
	
	/**
	 * Same parsing rule as the other flag setters: only "true", ignoring case, sets the order on
	 * hold.
	 */
	public void setIsOnHold(String isOnHold)
	{
		this.isOnHold = Boolean.parseBoolean(isOnHold);
	}
	
	public String getHoldReason()
	{
		return this.holdReason;
	}

	public void setHoldReason(String holdReason)
	{
		this.holdReason = holdReason;
	}
	
	/**
	 * Object.clone makes a shallow copy, so the clone shares the stop, movement and charge lists,
	 * the customer, the stops, the users and the formatter with this order. Because the class
	 * implements Cloneable, super.clone does not throw here, and the catch branch would log and
	 * return null.
	 */
	@Override
	public Object clone()
	{
		Object obj = null;
		
		try
		{
			obj = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			Log.e("Loadmaster", "Unable to clone order record.");
		}
		
		return obj;
	}
	
	/**
	 * Returns the index for the order status.
	 */
	public int getStatusIndex()
	{
		// Null or unmatched status gives 0. The comparison is case-sensitive: "A" maps to 1, "P"
		// to 2, "V" to 3, "D" to 4 and "Q" to 5, so "v" gives 0.
		int index = 0;
		
		if(this.status != null)
		{
			if(this.status.equals("A"))
				index = 1;
			else if(this.status.equals("P"))
				index = 2;
			else if(this.status.equals("V"))
				index = 3;
			else if(this.status.equals("D"))
				index = 4;
			else if(this.status.equals("Q"))
				index = 5;
		}
		
		return index;	
	}

	/**
	 * Joins the commodity id and description with a space, skipping whatever Util.isEmptyString
	 * reports as empty. Example: "CM1" and "Steel" give "CM1 Steel"; an id with no description
	 * gives "CM1 " with a trailing space.
	 */
	public String getCommodityCodeAndDescription()
	{
		StringBuilder sb = new StringBuilder();
		
		if(!Util.isEmptyString(commodityId))
			sb.append(commodityId + " ");
		
		if(!Util.isEmptyString(commodityDescr))
			sb.append(commodityDescr);
		
		return sb.toString();
	}
	
	/**
	 * Builds the same kind of string as the commodity text. Example: weight "4000" and unit "LB"
	 * give "4000 LB"; a unit with no weight gives just "LB".
	 */
	public String getWeightDescriptionString()
	{
		StringBuilder sb = new StringBuilder();
		
		if(!Util.isEmptyString(weight))
			sb.append(weight + " ");
		
		if(!Util.isEmptyString(weightUM))
			sb.append(weightUM);
		
		return sb.toString();
	}
	
	public String getMinWeightDescriptionString()
	{
		// Same rule applied to the minimum weight and its unit.
		StringBuilder sb = new StringBuilder();
		
		if(!Util.isEmptyString(minWeight))
			sb.append(minWeight + " ");
		
		if(!Util.isEmptyString(minWeightUM))
			sb.append(minWeightUM);
		
		return sb.toString();
	}
	
	/**
	 * Empty or unmatched codes give 0; "P" gives 1, "C" 2, "T" 3 and "D" 4, the same letters
	 * buildSearchXml produces for collectionMethod.
	 */
	public int getCollectionMethodIndex()
	{
		int index = 0;
		
		if(Util.isEmptyString(collectionMethod))
			index = 0;
		else if(collectionMethod.equals("P"))
			index = 1;
		else if(collectionMethod.equals("C"))
			index = 2;
		else if(collectionMethod.equals("T"))
			index = 3;
		else if(collectionMethod.equals("D"))
			index = 4;

		return index;
	}
	
	/**
	 * Empty or unmatched codes give 0; "D" gives 1, "C" 2, "F" 3, "O" 4 and "T" 5, case-sensitive.
	 */
	public int getRateTypeIndex()
	{
		int index = 0;
		
		if(Util.isEmptyString(rateType))
			index = 0;
		else if(rateType.equals("D"))
			index = 1;
		else if(rateType.equals("C"))
			index = 2;
		else if(rateType.equals("F"))
			index = 3;
		else if(rateType.equals("O"))
			index = 4;
		else if(rateType.equals("T"))
			index = 5;

		return index;
	}
	
	/**
	 * Takes the search data and builds an XML string that can be used to search for
	 * matching orders.
	 * 
	 * @param data - search data
	 * @return - XML search string
	 */
	public static String buildSearchXml(HashMap<String, String> data)
	{
		// The main builder collects attributes of orderSearch, while the three others collect
		// attributes for the shipper, consignee and customer child elements. HashMap key order is
		// not fixed, so the attribute order can differ between calls.
		StringBuilder sb = new StringBuilder("<orderSearch ");
		StringBuilder sbShipper = new StringBuilder("<shipperSearch ");
		StringBuilder sbConsignee = new StringBuilder("<consigneeSearch ");
		StringBuilder sbCustomer = new StringBuilder("<customerSearch ");
		String s;

		// These lists decide which child element a key goes to; any key not in a list becomes an
		// attribute of orderSearch under its own name.
		List<String> shipperKeys = Arrays.asList(new String[]{ "shipperId", "shipperName", "shipperAddress", "shipperCsz", 
			"shipperZone", "shipperContactName", "shipperContactPhone", 
			"scheduledShipEarly", "actualShipDate", "scheduledShipLate" });
	
		List<String> consigneeKeys = Arrays.asList(new String[]{ "consigneeId", "consigneeName", "consigneeAddress", "consigneeCsz", 
			"consigneeZone", "consigneeContactName", "consigneeContactPhone", 
			"scheduledDelEarly", "actualDelDate", "scheduledDelLate" });

		List<String> customerKeys = Arrays.asList(new String[]{ "customerName", "customerAddr1", "customerAddr2", "customerCsz"});
		
		for(String key : data.keySet())
		{
			s = null;
			
			if(shipperKeys.contains(key))
			{
				// Shipper keys are renamed to stop attribute names, for example shipperName
				// becomes locationName and shipperContactPhone becomes phone.
				if(key.equals("shipperName"))
				{
					sbShipper.append("locationName").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("shipperId"))
				{
					sbShipper.append("locationId").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("shipperAddress"))
				{
					sbShipper.append("address").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("shipperZone"))
				{
					sbShipper.append("zone").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("shipperContactName"))
				{
					sbShipper.append("contactName").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("shipperContactPhone"))
				{
					sbShipper.append("phone").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("scheduledShipEarly"))
				{
					sbShipper.append("scheduledArrivalEarly").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("scheduledShipLate"))
				{
					sbShipper.append("scheduledArrivalLate").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("actualShipDate"))
				{
					// On the shipper side actualShipDate is written as actualDelDate, while on the
					// consignee side actualDelDate is written as actualArrival.
					sbShipper.append("actualDelDate").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("shipperCsz"))
				{
					// The city/state/zip text is appended exactly as AddressStringParser returns
					// it, without the name="value" wrapping or the escaping used for the other
					// keys.
					sbShipper.append(AddressStringParser.getXmlSearchString(data.get(key)));
				}
			}
			else if(consigneeKeys.contains(key))
			{
				// Consignee keys are renamed in the same way as shipper keys, to the same
				// attribute names.
				if(key.equals("consigneeName"))
				{
					sbConsignee.append("locationName").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("consigneeId"))
				{
					sbConsignee.append("locationId").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("consigneeAddress"))
				{
					sbConsignee.append("address").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("consigneeZone"))
				{
					sbConsignee.append("zone").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("consigneeContactName"))
				{
					sbConsignee.append("contactName").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("consigneeContactPhone"))
				{
					sbConsignee.append("phone").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("scheduledDelEarly"))
				{
					sbConsignee.append("scheduledArrivalEarly").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("scheduledDelLate"))
				{
					sbConsignee.append("scheduledArrivalLate").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("actualDelDate"))
				{
					sbConsignee.append("actualArrival").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("consigneeCsz"))
				{
					sbConsignee.append(AddressStringParser.getXmlSearchString(data.get(key)));
				}
			}
			else if(customerKeys.contains(key))
			{
				// Customer keys become name, addr1 and addr2; customerCsz goes through
				// AddressStringParser as on the stop elements.
				if(key.equals("customerName"))
				{
					sbCustomer.append("name").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("customerAddr1"))
				{
					sbCustomer.append("addr1").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("customerAddr2"))
				{
					sbCustomer.append("addr2").append("=\"").append(XMLHelper.protectSpecialCharacters(data.get(key))).append("\" ");
				}
				else if(key.equals("customerCsz"))
				{
					sbCustomer.append(AddressStringParser.getXmlSearchString(data.get(key)));
				}
			}
			else 
			{
				// Only these keys have their values converted; for all others s stays null and the
				// raw value is written. The three flags go through Util.getBooleanSearchValue, and
				// non-empty status and rateType are cut to their first character, so "Active"
				// becomes "A".
				if(key.equals("isBolReceived") || key.equals("isReadyToBill") || key.equals("isHazmat"))
					s = Util.getBooleanSearchValue(data.get(key));
				else if((key.equals("status") || key.equals("rateType")) && !Util.isEmptyString(data.get(key)))
					s = String.valueOf(data.get(key).charAt(0)); 
				else if(key.equals("collectionMethod") && !Util.isEmptyString(data.get(key)))
				{
					// "Cash On Delivery" is sent as "D" because its first character would give
					// "C", a different code; any other non-empty value is cut to its first
					// character.
					if(data.get(key).equals("Cash On Delivery"))
						s = "D";
					else
						s = String.valueOf(data.get(key).charAt(0)); 
				}

				// The converted value, or the raw one when s is null, is escaped before being
				// written as an attribute.
				sb.append(key).append("=\"")
				  .append(XMLHelper.protectSpecialCharacters(s == null ? data.get(key) : s))
				  .append("\" ");
			}
		}
		
		// Closes the opening orderSearch tag so that the child elements follow as its content.
		sb.append(">");
		
		// The starting texts are 15, 17 and 16 characters long, all at most 18, so a child element
		// is written only after something has been appended to it. Even an empty value adds at
		// least eight characters (zone="" plus a space) and so still produces the element.
		if(sbShipper.length() > 18)
		{
			sb.append(sbShipper.toString()).append(" />");
		}

		if(sbConsignee.length() > 18)
		{
			sb.append(sbConsignee.toString()).append(" />");
		}
		
		if(sbCustomer.length() > 18)
		{
			sb.append(sbCustomer.toString()).append(" />");
		}
		
		// With no keys at all the result is just an empty orderSearch element: the opening tag
		// followed at once by its closing tag.
		sb.append("</orderSearch>");

		return sb.toString();
	}
	

}
