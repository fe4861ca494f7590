/*
 * Holds one movement's data: ids, status and loaded codes, pay and override amounts, revenue,
 * assigned users, equipment, and its stops and orders. Setters that take strings parse booleans
 * through Boolean.parseBoolean and dates through a per-instance DataFormatter. The matching
 * getters format those dates back to text. The origin and destination stops are found by matching
 * originStopId and destStopId against the ids in the stops list, so both ids and the list must be
 * set before those lookups. Index helpers map stored codes to positions in string-array resources,
 * and the static buildSearchXml turns a map of search filters into one movementSearch XML element.
 */
package com.tms.android.dsp;

import android.content.res.Resources;
import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.drs.Carrier;
import com.tms.android.equip.Driver;
import com.tms.android.equip.Tractor;
import com.tms.android.equip.Trailer;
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
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Movement implements Serializable, Cloneable, Stoppable, Orderable
{
    // Fixed so that Java serialization keeps accepting earlier serialized instances while the
    // fields stay compatible; changing it makes those instances fail to deserialize.
    private static final long serialVersionUID = -3301227170361508824L;

    String id;
    String manifestId;
    // Single-letter code. getLoadedIndex, getLoadedDescription and toString compare it with "L",
    // and getLoadedIndex also compares it with "E".
    String loaded;
    // Set only by parsing a string in setBrokerage, so any text other than "true" in any case
    // leaves it false.
    boolean isBrokerage;
    boolean isLTL;
    // Kept separately from the brokerageStatus code string below; nothing in this class keeps the
    // two in step.
    BrokerageStatus brokerageStatusObject;
    String brokerageStatus;
    String brokerageStatusDescr;
    String companyId;
    // Compared with Stop.getId() in getDestinationStop; a value with no matching stop makes that
    // lookup return null.
    String destStopId;
    String dispatcherUserId;
    String operationsUserId;
    // Compared with Stop.getId() in getOriginStop the same way destStopId is used for the
    // destination.
    String originStopId;
    String moveDistance;
    String moveDistanceUm;
    String overrideUnitDesc;
    String overrideUnits;
    String payDistanceUm;
    String segAllocCode;
    // Stored code that getStatusIndex looks up in the movement_status_db_values resource array.
    String status;
    Currency targetPay;
    Currency overrideTargetPay;
    Currency overrideMaxPay;
    Currency overridePayAmt;
    String overridePayRate;
    String overridePayeeId;
    // Stored code that getTypeIndex looks up in the movement_override_type resource array.
    String overrideType;
    String payDistance;
    String carrierTractor;
    String carrierDriver;
    String carrierTrailer;
    String driverCellNumber;

    String lockedUserId;
    String statusDescr;
    Currency maxBuy;
    // Dates are held as Date objects but cross the public setters and getters as text through
    // formatter.
    Date xfer2settleDate;
    Date xmit2driverDate;
    Date unlockTime;

    // Built once per instance from the application context returned by
    // LoadMaster.getLoadmasterContext(), so that context must be available whenever a Movement is
    // constructed.
    private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());

    Tractor tractor;
    Trailer trailer1;
    Trailer trailer2;
    Trailer trailer3;
    Driver driver1;
    Driver driver2;

    // Starts as an empty list, so addStop works before any setStops call. List order decides which
    // stop getNextUnclearedStop returns.
    List<Stop> stops = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    Stop originStop;
    Stop destinationStop;

    User dispatcherUser;
    User operationsUser;
    User fleetManagerUser;

    Currency freightRevenue;
    Currency otherRevenue;
    Currency totalRevenue;
    Currency profit;
    String profitPercentage;

    Currency otherPay;
    Currency totalPay;

    Carrier carrier;
    
    public boolean isLTL() { return isLTL; }

    // Boolean.parseBoolean returns true only for "true" in any letter case; null or any other text
    // clears the flag.
    public void setLTL(String ltl) { this.isLTL = Boolean.parseBoolean(ltl); }

    public boolean isBrokerage() {
        return isBrokerage;
    }

    public void setBrokerage(String brokerage) {
        isBrokerage = Boolean.parseBoolean(brokerage);
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getBrokerageStatus() {
        return brokerageStatus;
    }

    public void setBrokerageStatus(String brokerageStatus) {
        this.brokerageStatus = brokerageStatus;
    }

    public String getDestStopId() {
        return destStopId;
    }

    public void setDestStopId(String destStopId) {
        this.destStopId = destStopId;
    }

    public String getDispatcherUserId() {
        return dispatcherUserId;
    }

    public void setDispatcherUserId(String dispatcherUserId) {
        this.dispatcherUserId = dispatcherUserId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoaded() {
        return loaded;
    }

    // Only "L" gives "Loaded"; every other code, including "E" or an empty string, gives "Empty".
    // Calling it while loaded is null throws NullPointerException.
    public String getLoadedDescription() {
        return loaded.equals("L") ? "Loaded" : "Empty";
    }

    public void setLoaded(String loaded) {
        this.loaded = loaded;
    }

    public String getManifestId() {
        return manifestId;
    }

    public void setManifestId(String manifestId) {
        this.manifestId = manifestId;
    }

    public Currency getMaxBuy() {
        return maxBuy;
    }

    public void setMaxBuy(Currency maxBuy) {
        this.maxBuy = maxBuy;
    }

    public String getMoveDistance() {
        return moveDistance;
    }

    public void setMoveDistance(String moveDistance) {
        this.moveDistance = moveDistance;
    }

    public String getMoveDistanceUm() {
        return moveDistanceUm;
    }

    public void setMoveDistanceUm(String moveDistanceUm) {
        this.moveDistanceUm = moveDistanceUm;
    }

    public String getOperationsUserId() {
        return operationsUserId;
    }

    public void setOperationsUserId(String operationsUserId) {
        this.operationsUserId = operationsUserId;
    }

    public String getOriginStopId() {
        return originStopId;
    }

    public void setOriginStopId(String originStopId) {
        this.originStopId = originStopId;
    }

    public Currency getOverrideMaxPay() {
        return overrideMaxPay;
    }

    public void setOverrideMaxPay(Currency overrideMaxPay) {
        this.overrideMaxPay = overrideMaxPay;
    }

    public Currency getOverrideTargetPay() {
        return overrideTargetPay;
    }

    public void setOverrideTargetPay(Currency overrideTargetPay) {
        this.overrideTargetPay = overrideTargetPay;
    }

    public Currency getOverridePayAmt() {
        return overridePayAmt;
    }

    public void setOverridePayAmt(Currency overridePayAmt) {
        this.overridePayAmt = overridePayAmt;
    }

    public String getOverridePayRate() {
        return overridePayRate;
    }

    public void setOverridePayRate(String overridePayRate) {
        this.overridePayRate = overridePayRate;
    }

    public String getOverridePayeeId() {
        return overridePayeeId;
    }

    public void setOverridePayeeId(String overridePayeeId) {
        this.overridePayeeId = overridePayeeId;
    }

    public String getOverrideType() {
        return overrideType;
    }

    public void setOverrideType(String overrideType) {
        this.overrideType = overrideType;
    }

    public String getOverrideUnitDesc() {
        return overrideUnitDesc;
    }

    public void setOverrideUnitDesc(String overrideUnitDesc) {
        this.overrideUnitDesc = overrideUnitDesc;
    }

    public String getOverrideUnits() {
        return overrideUnits;
    }

    public void setOverrideUnits(String overrideUnits) {
        this.overrideUnits = overrideUnits;
    }

    public String getPayDistance() {
        return payDistance;
    }

    public void setPayDistance(String payDistance) {
        this.payDistance = payDistance;
    }

    public String getPayDistanceUm() {
        return payDistanceUm;
    }

    public void setPayDistanceUm(String payDistanceUm) {
        this.payDistanceUm = payDistanceUm;
    }

    public String getSegAllocCode() {
        return segAllocCode;
    }

    public void setSegAllocCode(String segAllocCode) {
        this.segAllocCode = segAllocCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDescr() {
        return statusDescr;
    }

    public void setStatusDescr(String statusDescr) {
        this.statusDescr = statusDescr;
    }

    public Currency getTargetPay() {
        return targetPay;
    }

    public void setTargetPay(Currency targetPay) {
        this.targetPay = targetPay;
    }

    public String getXfer2settleDate() {
        // Formats the stored Date back to text through formatter; the false flag is passed
        // unchanged to dateOutConvert.
        return formatter.dateOutConvert(xfer2settleDate,false);
    }

    public void setXfer2settleDate(String xfer2settleDate) {
        // Parses the incoming text with formatter.dateConvert and keeps only the resulting Date.
        this.xfer2settleDate = formatter.dateConvert(xfer2settleDate);
    }

    public String getXmit2driverDate() {
        return formatter.dateOutConvert(xmit2driverDate,false);
    }

    public void setXmit2driverDate(String xmit2driverDate) {
        this.xmit2driverDate = formatter.dateConvert(xmit2driverDate);
    }

    public Date getUnlockTime() {
        return unlockTime;
    }

    // Text form of unlockTime through the same formatter call that the other date getters use;
    // getUnlockTime returns the raw Date.
    public String getUnlockTimeAsString() {
        return formatter.dateOutConvert(unlockTime,false);
    }

    // Overload for text input, parsed by formatter. The Date overload below stores its argument as
    // is.
    public void setUnlockTime(String unlockTime) {
        this.unlockTime = formatter.dateConvert(unlockTime);
    }

    public void setUnlockTime(Date unlockTime) {
        this.unlockTime = unlockTime;
    }

    public String getLockedUserId() {
        return lockedUserId;
    }

    public void setLockedUserId(String lockedUserId) {
        this.lockedUserId = lockedUserId;
    }

    public User getDispatcherUser() {
        return dispatcherUser;
    }

    public void setDispatcherUser(User dispatcherUser) {
        this.dispatcherUser = dispatcherUser;
    }

    public User getOperationsUser() {
        return operationsUser;
    }

    public void setOperationsUser(User operationsUser) {
        this.operationsUser = operationsUser;
    }
    
    public void setFleetManagerUser(User fmUser) {
        this.fleetManagerUser = fmUser;
    }
    
    public User getFleetManagerUser() {
        return this.fleetManagerUser;
    }

    public Driver getDriver1() {
        return driver1;
    }

    public void setDriver1(Driver driver1) {
        this.driver1 = driver1;
    }

    public Driver getDriver2() {
        return driver2;
    }

    public void setDriver2(Driver driver2) {
        this.driver2 = driver2;
    }

    public Tractor getTractor() {
        return tractor;
    }

    public void setTractor(Tractor tractor) {
        this.tractor = tractor;
    }

    public Trailer getTrailer1() {
        return trailer1;
    }

    public void setTrailer1(Trailer trailer1) {
        this.trailer1 = trailer1;
    }

    public Trailer getTrailer2() {
        return trailer2;
    }

    public void setTrailer2(Trailer trailer2) {
        this.trailer2 = trailer2;
    }

    public Trailer getTrailer3() {
        return trailer3;
    }

    public void setTrailer3(Trailer trailer3) {
        this.trailer3 = trailer3;
    }

    public Currency getFreightRevenue()
    {
        return freightRevenue;
    }

    public void setFreightRevenue(Currency freightRevenue)
    {
        this.freightRevenue = freightRevenue;
    }

    public Currency getOtherRevenue()
    {
        return otherRevenue;
    }

    public void setOtherRevenue(Currency otherRevenue)
    {
        this.otherRevenue = otherRevenue;
    }

    public Currency getTotalRevenue()
    {
        return totalRevenue;
    }

    public void setTotalRevenue(Currency totalRevenue)
    {
        this.totalRevenue = totalRevenue;
    }

    public Currency getProfit()
    {
        return profit;
    }

    public void setProfit(Currency profit)
    {
        this.profit = profit;
    }

    public String getProfitPercentage()
    {
        return profitPercentage;
    }

    public void setProfitPercentage(String profitPercentage)
    {
        this.profitPercentage = profitPercentage;
    }

    public Currency getOtherPay()
    {
        return otherPay;
    }

    public void setOtherPay(Currency otherPay) {
        this.otherPay = otherPay;
    }

    public Currency getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(Currency totalPay) {
        this.totalPay = totalPay;
    }

    // Returns the live list, so callers that change it change this movement's stops and what the
    // stop lookups see.
    public List<Stop> getStops() {
        return this.stops;
    }

    public void addStop(Stop stop)
    {
        // Appends to whichever list is current; after setStops it appends to the caller's list.
        this.stops.add(stop);
    }

    public void setStops(List<Stop> stops)
    {
        // Stores the caller's list itself, so later changes on either side are shared.
        this.stops = stops;
    }

    public void setCarrier(Carrier carrier) {
        this.carrier = carrier;
    }

    public Carrier getCarrier() {
        return carrier;
    }

    public List<Order> getOrders()
    {
        // Returns the live list, as getStops does, so changes made through it reach this movement.
        return this.orders;
    }

    public void addOrder(Order order)
    {
        this.orders.add(order);
    }

    public void setOrders(List<Order> orders)
    {
        // Stores the caller's list itself, the same sharing rule as setStops.
        this.orders = orders;
    }

    public String getCarrierTractor() {
        return carrierTractor;
    }

    public void setCarrierTractor(String carrierTractor) {
        this.carrierTractor = carrierTractor;
    }

    public String getCarrierDriver() {
        return carrierDriver;
    }

    public void setCarrierDriver(String carrierDriver) {
        this.carrierDriver = carrierDriver;
    }

    public String getCarrierTrailer() {
        return carrierTrailer;
    }

    public void setCarrierTrailer(String carrierTrailer) {
        this.carrierTrailer = carrierTrailer;
    }

    public String getDriverCellNumber() {
        return driverCellNumber;
    }

    public void setDriverCellNumber(String driverCellNumber) {
        this.driverCellNumber = driverCellNumber;
    }

    public String getBrokerageStatusDescr() {
        return brokerageStatusDescr;
    }

    public void setBrokerageStatusDescr(String brokerageStatusDescr) {
        this.brokerageStatusDescr = brokerageStatusDescr;
    }

    public BrokerageStatus getBrokerageStatusObject() {
        return brokerageStatusObject;
    }

    public void setBrokerageStatusObject(BrokerageStatus brokerageStatusObject) {
        this.brokerageStatusObject = brokerageStatusObject;
    }

    // Builds two lines from id, statusDescr, loaded and isBrokerage. It throws
    // NullPointerException when loaded is null, because loaded.equals runs before anything is
    // appended.
    public String toString() {
        StringBuilder builder = new StringBuilder();
        
        String isBrokered = isBrokerage ? "Yes" : "No";
        // Only the code "L" counts as loaded here; the same rule is used in getLoadedDescription.
        String loadedString = loaded.equals("L") ? "Yes" : "No";
        
        builder.append("Move: " + id + "  Status: " + statusDescr);
        
        builder.append("\nLoaded: " + loadedString + "  Brokerage: " + isBrokered);
        
        return builder.toString();
    }

    // Scans stops in list order and returns the first one whose id equals originStopId, or null if
    // none matches. A null originStopId never matches, because equals is called on the stop's id.
    // A stop with a null id throws NullPointerException.
    public Stop getOriginStop()
    {
        Stop returnStop = null;
        
        for (Stop stop : stops)
        {
            if (stop.getId().equals(originStopId))
            {
                returnStop = stop;
                break;
            }
        }
        
        return returnStop;
    }

    // Same linear scan as getOriginStop, keyed on destStopId instead. It returns null when no stop
    // id matches or when the list is empty.
    public Stop getDestinationStop()
    {
        Stop returnStop = null;
        
        for (Stop stop : stops)
        {
            if (stop.getId().equals(destStopId))
            {
                returnStop = stop;
                break;
            }
        }
        
        return returnStop;
    }

    // Object.clone makes a shallow copy, so the clone shares the stops and orders lists, the
    // formatter and every referenced object with this movement. Because the class implements
    // Cloneable, the catch branch returns null only if super.clone refuses.
    @Override
    public Object clone()
    {
        Object returnObject = null;

        try
        {
            returnObject = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            Log.e("Loadmaster", "Unable to clone tractor record.");
            returnObject = null;
        }

        return returnObject;
    }

    // Returns 0 when status is null or empty. Otherwise it returns the position of status in
    // movement_status_db_values, which is -1 when the code is absent. For example, a code at
    // position 3 of that array returns 3.
    public int getStatusIndex(Resources res) {
        int returnCode = 0;

        if (!Util.isEmptyString(status))
        {
            List<String> statusList = Arrays.asList(res.getStringArray(R.array.movement_status_db_values));
            returnCode = statusList.indexOf(status);
        }
        return returnCode;
    }

    // Maps the code to 1 for "L", 2 for "E", and 0 for null, empty or any other value. The match
    // is exact and case-sensitive, so "l" gives 0.
    public int getLoadedIndex() {
        int returnCode = 0;
        
        if (!Util.isEmptyString(loaded))
        {
            if (loaded.equals("L"))
            {
                returnCode = 1;
            }
            else if (loaded.equals("E"))
            {
                returnCode = 2;
            }
        }
        
        return returnCode;
    }

    // Same scheme as getStatusIndex, using the movement_override_type array: 0 when overrideType
    // is empty, -1 when it is not in the array, and its position otherwise.
    public int getTypeIndex(Resources res) {
        int returnCode = 0;

        if (!Util.isEmptyString(overrideType))
        {
            List<String> typeList = Arrays.asList(res.getStringArray(R.array.movement_override_type));
            returnCode = typeList.indexOf(overrideType);
        }
        return returnCode;
    }

    // Returns the first stop, in list order, whose status is exactly "A", or null if there is
    // none. The constant-first equals call means a stop with a null status is skipped rather than
    // throwing.
    public Stop getNextUnclearedStop() {
        Stop nextStop = null;

        for (Stop stop : stops)
        {
            if ("A".equals(stop.getStatus()))
            {
                nextStop = stop;
                break;
            }
        }

        return nextStop;
    }

    // Builds one movementSearch element from the filters. Keys not handled specially become
    // attributes on it. Origin and destination keys are renamed onto child elements, and equipment
    // keys become single-attribute child elements. Values are escaped through
    // XMLHelper.protectSpecialCharacters, except the city/state/zip text, which goes through
    // AddressStringParser. With filters originZone=N1 and tractor=T7, whose values need no
    // escaping, the result is <movementSearch ><originStopSearch zone="N1"  /><tractorSearch
    // id="T7"/></movementSearch>.
    public static String buildSearchXml(HashMap<String, String> searchFilters, Resources res, BrokerageStatus brokerageStatusObject)
    {
        // The three builders start with an open tag and a trailing space. The stop builders'
        // lengths are later compared with that opening length to decide whether any attribute was
        // added.
        StringBuilder attributeBuilder = new StringBuilder("<movementSearch ");
        StringBuilder originStopBuilder = new StringBuilder("<originStopSearch ");
        StringBuilder destinationStopBuilder = new StringBuilder("<destinationStopSearch ");
        // These stay null unless their key is present. A repeated key cannot occur, because map
        // keys are unique, so each element is written at most once.
        String tractorXml = null;
        String driver1Xml = null;
        String driver2Xml = null;
        String trailer1Xml = null;
        String trailer2Xml = null;
        String trailer3Xml = null;
        String convertedValue = null;

        // Filter keys that belong on the originStopSearch child instead of the movementSearch
        // element itself.
        List<String> originStopTagList = Arrays.asList("originName", "originAddress", "originCsz", "originZone", "originContactName",
                "originContactPhone", "scheduledShipEarly", "actualShipDate", "originId", "scheduledShipLate");

        // Destination counterpart of the list above, routed to destinationStopSearch.
        List<String> destinationStopTagList = Arrays.asList("destinationName", "destinationAddress", "destinationCsz", "destinationZone",
                "destinationContactName", "destinationContactPhone", "scheduledDelEarly", "actualDelDate", "destinationId",
                "scheduledDelLate");

        // The label arrays and their db_values arrays are read as parallel lists: a label's
        // position in one picks the stored code at the same position in the other.
        List<String> statusList = Arrays.asList(res.getStringArray(R.array.movement_status));
        List<String> statusDBList = Arrays.asList(res.getStringArray(R.array.movement_status_db_values));
        List<String> typeList = Arrays.asList(res.getStringArray(R.array.movement_override_type));
        List<String> typeDBList = Arrays.asList(res.getStringArray(R.array.movement_override_type_db_values));

        // HashMap iteration order is unspecified, so attribute order in the output can differ
        // between runs for the same filters.
        for (String key : searchFilters.keySet())
        {
            if (originStopTagList.contains(key))
            {
                if (key.equals("originName"))
                {
                    originStopBuilder.append("locationName").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("originId"))
                {
                    originStopBuilder.append("locationId").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("originAddress"))
                {
                    originStopBuilder.append("address").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("originZone"))
                {
                    originStopBuilder.append("zone").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("originContactName"))
                {
                    originStopBuilder.append("contactName").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("originContactPhone"))
                {
                    originStopBuilder.append("phone").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("scheduledShipEarly"))
                {
                    originStopBuilder.append("scheduledArrivalEarly").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("scheduledShipLate"))
                {
                    originStopBuilder.append("scheduledArrivalLate").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("actualShipDate"))
                {
                    // The origin's actualShipDate filter is written as an actualDelDate attribute
                    // on the origin element.
                    originStopBuilder.append("actualDelDate").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("originCsz"))
                {
                    // The city/state/zip text is turned into attribute text by AddressStringParser
                    // and appended as returned, without the escaping used on the other values.
                    originStopBuilder.append(AddressStringParser.getXmlSearchString(searchFilters.get(key)));
                }
                // Skips the generic attribute append at the bottom of the loop, so stop keys never
                // appear on movementSearch itself. Every key in this list matches one branch
                // above.
                continue;
            }
            else if (destinationStopTagList.contains(key))
            {
                if (key.equals("destinationName"))
                {
                    destinationStopBuilder.append("locationName").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("destinationId"))
                {
                    destinationStopBuilder.append("locationId").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("destinationAddress"))
                {
                    destinationStopBuilder.append("address").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("destinationZone"))
                {
                    destinationStopBuilder.append("zone").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("destinationContactName"))
                {
                    destinationStopBuilder.append("contactName").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("destinationContactPhone"))
                {
                    destinationStopBuilder.append("phone").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("scheduledDelEarly"))
                {
                    destinationStopBuilder.append("scheduledArrivalEarly").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("scheduledDelLate"))
                {
                    destinationStopBuilder.append("scheduledArrivalLate").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("actualDelDate"))
                {
                    // The destination's actualDelDate filter is written as an actualArrival
                    // attribute, while the origin side used actualDelDate.
                    destinationStopBuilder.append("actualArrival").append("=\"").append(XMLHelper.protectSpecialCharacters(searchFilters.get(key))).append("\" ");
                }
                else if (key.equals("destinationCsz"))
                {
                    destinationStopBuilder.append(AddressStringParser.getXmlSearchString(searchFilters.get(key)));
                }
                continue;
            }
            else if (key.equals("tractor"))
            {
                // Equipment filters become self-closing child elements that carry only an id. The
                // continue keeps the key off the movementSearch attributes.
                tractorXml = "<tractorSearch id=\"" + XMLHelper.protectSpecialCharacters(searchFilters.get(key)) + "\"/>";
                continue;
            }
            else if (key.equals("driver1"))
            {
                driver1Xml = "<driver1Search id=\"" + XMLHelper.protectSpecialCharacters(searchFilters.get(key)) + "\"/>";
                continue;
            }
            else if (key.equals("driver2"))
            {
                driver2Xml = "<driver2Search id=\"" + XMLHelper.protectSpecialCharacters(searchFilters.get(key)) + "\"/>";
                continue;
            }
            else if (key.equals("trailer1"))
            {
                trailer1Xml = "<trailer1Search id=\"" + XMLHelper.protectSpecialCharacters(searchFilters.get(key)) + "\"/>";
                continue;
            }
            else if (key.equals("trailer2"))
            {
                trailer2Xml = "<trailer2Search id=\"" + XMLHelper.protectSpecialCharacters(searchFilters.get(key)) + "\"/>";
                continue;
            }
            else if (key.equals("trailer3"))
            {
                trailer3Xml = "<trailer3Search id=\"" + XMLHelper.protectSpecialCharacters(searchFilters.get(key)) + "\"/>";
                continue;
            }
            else if (key.equals("isLTL") || key.equals("isBrokered"))
            {
                // Both flags are converted through Util.getBooleanSearchValue, then written under
                // their own key name below.
                convertedValue = Util.getBooleanSearchValue(searchFilters.get(key));
            }
            else if (key.equals("loaded"))
            {
                // Keeps only the first character, so "Loaded" is sent as "L". An empty value
                // throws StringIndexOutOfBoundsException.
                convertedValue = String.valueOf(searchFilters.get(key).charAt(0));
            }
            else if (key.equals("brokerageStatus"))
            {
                // The filter's own text is ignored; the id of the passed brokerageStatusObject is
                // sent instead, so that argument must be non-null whenever this key is present.
                convertedValue = brokerageStatusObject.getId();
            }
            else if (key.equals("status"))
            {
                // Maps a displayed label to its stored code. A label at position 2 of
                // movement_status sends the code at position 2 of movement_status_db_values. A
                // label not in the list gives index -1, and get(-1) throws
                // IndexOutOfBoundsException.
                int index = statusList.indexOf(searchFilters.get(key));
                convertedValue = statusDBList.get(index);
            }
            else if (key.equals("overrideType"))
            {
                // Same label-to-code mapping for override types, with the same exception when the
                // label is missing.
                int index = typeList.indexOf(searchFilters.get(key));
                convertedValue = typeDBList.get(index);
            }

            // Keys without a conversion branch fall through here and are written with their raw
            // filter value under their own name.
            String filterValue = convertedValue == null ? searchFilters.get(key) : convertedValue;
            attributeBuilder.append(key).append("=\"").append(XMLHelper.protectSpecialCharacters(filterValue)).append("\" ");
            // Cleared so a converted value cannot carry over to the next key, which may have no
            // conversion of its own.
            convertedValue = null;
        }

        // Closes the opening tag after all attributes and before any child element, so no
        // attribute may be appended after this point.
        attributeBuilder.append(">");

        // Adds the origin child only if something was appended after its opening text; otherwise
        // an empty <originStopSearch  /> would be sent.
        if (originStopBuilder.length() > "<originStopSearch ".length())
        {
            originStopBuilder.append(" />");
            attributeBuilder.append(originStopBuilder.toString());
        }

        // The opening text "<destinationStopSearch " is 23 characters, so this passes only after
        // more than two characters were appended. Every name="value" attribute written above is
        // longer than that.
        if (destinationStopBuilder.length() > 25)
        {
            destinationStopBuilder.append(" />");
            attributeBuilder.append(destinationStopBuilder.toString());
        }

        // Equipment children follow the stop children in a fixed order: tractor, drivers 1 and 2,
        // then trailers 1 to 3, whatever order the map gave.
        if (!Util.isEmptyString(tractorXml))
        {
            attributeBuilder.append(tractorXml);
        }

        if (!Util.isEmptyString(driver1Xml))
        {
            attributeBuilder.append(driver1Xml);
        }

        if (!Util.isEmptyString(driver2Xml))
        {
            attributeBuilder.append(driver2Xml);
        }

        if (!Util.isEmptyString(trailer1Xml))
        {
            attributeBuilder.append(trailer1Xml);
        }

        if (!Util.isEmptyString(trailer2Xml))
        {
            attributeBuilder.append(trailer2Xml);
        }

        if (!Util.isEmptyString(trailer3Xml))
        {
            attributeBuilder.append(trailer3Xml);
        }

        // Closing tag that matches the movementSearch opening; the finished string is returned
        // without any XML declaration.
        attributeBuilder.append("</movementSearch>");

        return attributeBuilder.toString();
    }
}
