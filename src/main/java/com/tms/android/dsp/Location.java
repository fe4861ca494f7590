/*
 * Holds one location record as a plain data object: address, role flags, weekly open and close
 * times, pallet and trailer-pool counts, coordinates, and the contacts and comments attached to
 * it. The flag, count, coordinate and time setters take a String and convert it. They use
 * Boolean.parseBoolean, Integer.parseInt, new BigDecimal or the per-instance DataFormatter, and
 * fall back to false, 0 or null when conversion throws. The weekday getters turn the stored Date
 * back into text through the same formatter. A static builder turns a map of search-screen values
 * into one XML search element, and a pair of methods maps the load/unload parameter code to and
 * from a small list index.
 */
package com.tms.android.dsp;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.ar.Customer;
import com.tms.android.ar.Salesperson;
import com.tms.android.general.Comment;
import com.tms.android.general.Commentable;
import com.tms.android.general.Contact;
import com.tms.android.general.Contactable;
import com.tms.android.general.Currency;
import com.tms.android.general.Geocodable;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XMLHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Location implements Cloneable, Serializable, Contactable, Commentable, Geocodable
{
	/**
	 * Pinned so a serialized Location stays readable as long as this value is unchanged; changing
	 * it makes previously serialized forms fail to load.
	 */
	private static final long serialVersionUID = -4011316053841333887L;

	/**
	 * Built once per instance from the application context. It converts every weekday open and
	 * close time and nextCallDate: dateConvert turns text into a Date, and timeOnlyOutConvert
	 * turns a weekday Date back into text.
	 */
	private final DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());

	String bseg;
	String category;
	String classRqmt;
	String customerId;
	String dedRqmtType;
	String dedType;
	String defCommodityId;
	String defCommodityDescr;
	String directions;
	String id;
	String driverLoadId;
	String fuelPriceRegion;
	String name;
	String addr1;
	String addr2;
	String loadingInstructions;
	String unloadInstructions;
	String city;
	String cityId;
	String salespersonId;
	String state;
	String zipCode;
	String categoryDescr;
	String assignedTo;

	/**
	 * Flag fields are Boolean objects and stay null until a setter runs. The String setters store
	 * only true or false, so null means never set, except where one of the three Boolean overloads
	 * near the end is handed null.
	 */
	Boolean tripStarter;
	Boolean isShipper;
	Boolean shuttleCapacity;
	Boolean isTruckstop;
	Boolean isConsignee;
	Boolean isTerminal;
	Boolean isDistCenter;
	Boolean isSteamship;
	Boolean isDropYard;
	Boolean isCustomer;
	Boolean isProspect;
	Boolean isCustomsBroker;
	Boolean isManualExchangePosting;

	/**
	 * Counts are primitive ints, so an unset count and a failed parse both read back as 0.
	 */
	int loadUnloadCount;
	Boolean loadUnloadExcl;
	/**
	 * Holds a one-letter code; getLoadUnloadParamIndex and getLoadUnloadParamFromIndex map A, D
	 * and S to and from 1, 2 and 3.
	 */
	String loadUnloadParam;
	String loadingTime;
	String unloadingTime;
	int daysBetweenCalls;
	int trailerPoolSize;
	int trailerPoolMin;

	/**
	 * Weekday hours are stored as whatever Date formatter.dateConvert produced; null means unset
	 * or unparseable, and the matching getter then returns null.
	 */
	Date mondayOpen;
	Date mondayClose;
	Date tuesdayOpen;
	Date tuesdayClose;
	Date wednesdayOpen;
	Date wednesdayClose;
	Date thursdayOpen;
	Date thursdayClose;
	Date fridayOpen;
	Date fridayClose;
	Date saturdayOpen;
	Date saturdayClose;
	Date sundayOpen;
	Date sundayClose;

	Currency insurAmtRqrd;
	Boolean isGeocoded;
	/**
	 * BigDecimal keeps the exact digits of the text given to setLatitude and setLongitude; a
	 * failed parse leaves null here.
	 */
	BigDecimal latitude;
	BigDecimal longitude;
	Boolean isTrailerPool;
	String primaryAgency;
	Boolean teamRqmt;

	Boolean needCleanTrailer;
	Boolean regulated;
	Boolean reloadRqmt;

	/**
	 * Parsed like the weekday times but, unlike them, handed back as a Date rather than as text.
	 */
	Date nextCallDate;
    Boolean dsModelFlag;
    Boolean palletsRequired;
    int palletBalance;
    int maxPalletBalance;
    Boolean apptRequired;

    String foreignPort;
    String portId;

    Boolean modelFlag;
    String pnnCityName;
    String pnnState;
    String pnnZipCode;
    int maxDrvrComplaint;
	String companyId;
	int swapCost;

	/**
	 * Filled only through setSalesperson and setCustomer; nothing here keeps these objects in step
	 * with salespersonId or customerId.
	 */
	Salesperson salesperson = null;
	Customer customer = null;

	String loadUnloadParamDescr;
	String fuelPriceRegionDescr;

	/**
	 * Both lists start empty from the constructor, so addComment and the list getters work on a
	 * fresh object; setComments and setContacts replace the reference.
	 */
	List<Contact> contacts = null;
	List<Comment> comments = null;

	public Location()
	{
		contacts = new ArrayList<Contact>();
		comments = new ArrayList<Comment>();
	}
    
    public String getCategoryDescr() {
		return categoryDescr;
	}

	public void setCategoryDescr(String categoryDescr) {
		this.categoryDescr = categoryDescr;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	@Override
	public String getAddr1() {
		return addr1;
	}

	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	@Override
	public String getAddr2() {
		return addr2;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

	public Boolean getApptRequired() {
		return apptRequired;
	}

	/**
	 * Boolean.parseBoolean returns true only for "true" in any letter case and false for anything
	 * else, null included: "TRUE" gives true, while "yes", "1" or null give false.
	 */
	public void setApptRequired(String apptRequired) {
		try{
			this.apptRequired = Boolean.parseBoolean(apptRequired);
		}catch(Exception e){
			this.apptRequired = false;
		}
	}


	public String getAssignedTo() {
		return assignedTo;
	}

	public void setAssignedTo(String assignedTo) {
		this.assignedTo = assignedTo;
	}

	public String getBseg() {
		return bseg;
	}

	public void setBseg(String bseg) {
		this.bseg = bseg;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getClassRqmt() {
		return classRqmt;
	}

	public void setClassRqmt(String classRqmt) {
		this.classRqmt = classRqmt;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public int getDaysBetweenCalls() {
		return daysBetweenCalls;
	}

	/**
	 * Integer.parseInt throws on null, empty, non-numeric or out-of-range text, and the catch
	 * stores 0. For example "14" gives 14, while "", "14.5" and "2147483648" all give 0.
	 */
	public void setDaysBetweenCalls(String daysBetweenCalls) {
		try{
			this.daysBetweenCalls = Integer.parseInt(daysBetweenCalls);
		}catch(Exception e){
			this.daysBetweenCalls = 0;
		}
	}

	public String getDedRqmtType() {
		return dedRqmtType;
	}

	public void setDedRqmtType(String dedRqmtType) {
		this.dedRqmtType = dedRqmtType;
	}

	public String getDedType() {
		return dedType;
	}

	public void setDedType(String dedType) {
		this.dedType = dedType;
	}

	public String getDefCommodityDescr() {
		return defCommodityDescr;
	}

	public void setDefCommodityDescr(String defCommodityDescr) {
		this.defCommodityDescr = defCommodityDescr;
	}

	public String getDefCommodityId() {
		return defCommodityId;
	}

	public void setDefCommodityId(String defCommodityId) {
		this.defCommodityId = defCommodityId;
	}

	public String getDirections() {
		return directions;
	}

	public void setDirections(String directions) {
		this.directions = directions;
	}

	public String getDriverLoadId() {
		return driverLoadId;
	}

	public void setDriverLoadId(String driverLoadId) {
		this.driverLoadId = driverLoadId;
	}

    public Boolean getDsModelFlag() { return dsModelFlag; }

    /**
     * Same true-only-for-"true" parsing as setApptRequired.
     */
    public void setDsModelFlag(String dsModelFlag){
        try {
            this.dsModelFlag = Boolean.parseBoolean(dsModelFlag);
        } catch (Exception ex) {
            this.dsModelFlag = false;
        }
    }

    public String getForeignPort() { return foreignPort; }

    public void setForeignPort(String foreignPort) { this.foreignPort = foreignPort; }

    /**
     * Returns the text formatter.timeOnlyOutConvert makes from the stored Date rather than the
     * Date itself; every weekday getter below follows this same pattern.
     */
    public String getFridayClose() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(fridayClose);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setFridayClose(String fridayClose) {
		try{
			// The same dateConvert call parses every weekday time and nextCallDate, so input has
			// to be in whatever form it accepts. Any exception sets the field to null instead of
			// keeping the earlier value.
			this.fridayClose = formatter.dateConvert(fridayClose);
		}catch(Exception e){
			this.fridayClose = null;
		}
	}

	public String getFridayOpen() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(fridayOpen);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setFridayOpen(String fridayOpen) {
		try{
			// Same parse-or-null rule as setFridayClose; open and close times are set
			// independently, with no check that opening comes before closing.
			this.fridayOpen = formatter.dateConvert(fridayOpen);
		}catch(Exception e){
			this.fridayOpen = null;
		}
	}

	public String getFuelPriceRegion() {
		return fuelPriceRegion;
	}

	public void setFuelPriceRegion(String fuelPriceRegion) {
		this.fuelPriceRegion = fuelPriceRegion;
	}

	public Currency getInsurAmtRqrd() {
		return insurAmtRqrd;
	}

	public void setInsurAmtRqrd(Currency insurAmtRqrd) {
		this.insurAmtRqrd = insurAmtRqrd;
	}

	public Boolean getIsConsignee() {
		return isConsignee;
	}

	/**
	 * Same true-only-for-"true" parsing as setApptRequired; the role flags that follow are
	 * independent, so one location may be shipper, consignee and terminal at once.
	 */
	public void setIsConsignee(String isConsignee) {
		try{
			this.isConsignee = Boolean.parseBoolean(isConsignee);
		}catch(Exception e){
			this.isConsignee = false;
		}
	}

	public Boolean getIsCustomer() {
		return isCustomer;
	}

	public void setIsCustomer(String isCustomer) {
		try{
			this.isCustomer = Boolean.parseBoolean(isCustomer);
		}catch(Exception e){
			this.isCustomer = false;
		}
	}

	public Boolean getIsDistCenter() {
		return isDistCenter;
	}

	public void setIsDistCenter(String isDistCenter) {
		try{
			this.isDistCenter = Boolean.parseBoolean(isDistCenter);
		}catch(Exception e){
			this.isDistCenter = false;
		}
	}

	public Boolean getIsDropYard() {
		return isDropYard;
	}

	public void setIsDropYard(String isDropYard) {
		try{
			this.isDropYard = Boolean.parseBoolean(isDropYard);
		}catch(Exception e){
			this.isDropYard = false;
		}
	}

	public Boolean getIsGeocoded() {
		return isGeocoded;
	}

	/**
	 * Parsed on its own from text; nothing here ties this flag to whether latitude or longitude
	 * currently hold a value.
	 */
	public void setIsGeocoded(String isGeocoded) {
		try{
			this.isGeocoded = Boolean.parseBoolean(isGeocoded);
		}catch(Exception e){
			this.isGeocoded = false;
		}
	}

	public Boolean getIsShipper() {
		return isShipper;
	}

	public void setIsShipper(String isShipper) {
		try{
			this.isShipper = Boolean.parseBoolean(isShipper);
		}catch(Exception e){
			this.isShipper = false;
		}
	}

	public Boolean getIsSteamship() {
		return isSteamship;
	}

	public void setIsSteamship(String isSteamship) {
		try{
			this.isSteamship = Boolean.parseBoolean(isSteamship);
		}catch(Exception e){
			this.isSteamship = false;
		}
	}

	public Boolean getIsTerminal() {
		return isTerminal;
	}

	public void setIsTerminal(String isTerminal) {
		try{
			this.isTerminal = Boolean.parseBoolean(isTerminal);
		}catch(Exception e){
			this.isTerminal = false;
		}
	}

	public Boolean getIsTrailerPool() {
		return isTrailerPool;
	}

	public void setIsTrailerPool(String isTrailerPool) {
		try{
			this.isTrailerPool = Boolean.parseBoolean(isTrailerPool);
		}catch(Exception e){
			this.isTrailerPool = false;
		}
	}

	public Boolean getIsTruckstop() {
		return isTruckstop;
	}

	public void setIsTruckstop(String isTruckstop) {
		try{
			this.isTruckstop = Boolean.parseBoolean(isTruckstop);
		}catch(Exception e){
			this.isTruckstop = false;
		}
	}

	/**
	 * Gives BigDecimal.toString of the stored value, so setLatitude("32.7767") reads back as
	 * "32.7767".
	 */
	@Override
	public String getLatitude() {
		return latitude.toString();
	}

	@Override
	public void setLatitude(String latitude) {
		// new BigDecimal throws on null or non-numeric text such as "N/A", and the catch then
		// clears latitude to null.
		try{
			this.latitude = new BigDecimal(latitude);
		}catch(Exception e){
			this.latitude = null;
		}
	}

	public int getLoadUnloadCount() {
		return loadUnloadCount;
	}

	/**
	 * Same parse-or-zero rule as setDaysBetweenCalls.
	 */
	public void setLoadUnloadCount(String loadUnloadCount) {
		try{
			this.loadUnloadCount = Integer.parseInt(loadUnloadCount);
		}catch(Exception e){
			this.loadUnloadCount = 0;
		}
	}

	public Boolean getLoadUnloadExcl() {
		return loadUnloadExcl;
	}

	public void setLoadUnloadExcl(String loadUnloadExcl) {
		try{
			this.loadUnloadExcl = Boolean.parseBoolean(loadUnloadExcl);
		}catch(Exception e){
			this.loadUnloadExcl = false;
		}
	}

	public String getLoadUnloadParam() {
		return loadUnloadParam;
	}

	public void setLoadUnloadParam(String loadUnloadParam) {
		this.loadUnloadParam = loadUnloadParam;
	}

	public String getLoadingInstructions() {
		return loadingInstructions;
	}

	public void setLoadingInstructions(String loadingInstructions) {
		this.loadingInstructions = loadingInstructions;
	}

	public String getLoadingTime() {
		return loadingTime;
	}

	public void setLoadingTime(String loadingTime) {
		this.loadingTime = loadingTime;
	}

	@Override
	public String getLongitude() {
		return longitude.toString();
	}

	@Override
	public void setLongitude(String longitude){
		try{
			// Same parse-or-null rule as setLatitude.
			this.longitude = new BigDecimal(longitude);
		}catch(Exception e){
			this.longitude = null;
		}
	}

	public int getMaxDrvrComplaint() {
		return maxDrvrComplaint;
	}

	/**
	 * Same parse-or-zero rule as setDaysBetweenCalls.
	 */
	public void setMaxDrvrComplaint(String maxDrvrComplaint) {
		try{
			this.maxDrvrComplaint = Integer.parseInt(maxDrvrComplaint);
		}catch(Exception e){
			this.maxDrvrComplaint = 0;
		}
	}

	public int getMaxPalletBalance() {
		return maxPalletBalance;
	}

	/**
	 * Any int is accepted, negative ones included: "-3" stores -3, and no check ties it to
	 * palletBalance.
	 */
	public void setMaxPalletBalance(String maxPalletBalance) {
		try{
			this.maxPalletBalance = Integer.parseInt(maxPalletBalance);
		}catch(Exception e){
			this.maxPalletBalance = 0;
		}
	}

	public Boolean getModelFlag() {
		return modelFlag;
	}

	public void setModelFlag(String modelFlag) {
		try{
			this.modelFlag = Boolean.parseBoolean(modelFlag);
		}catch(Exception e){
			this.modelFlag = false;
		}
	}

	/**
	 * Text through formatter.timeOnlyOutConvert, as in getFridayClose.
	 */
	public String getMondayClose() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(mondayClose);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setMondayClose(String mondayClose) {
		try{
			// Parse-or-null through formatter.dateConvert, as in setFridayClose.
			this.mondayClose = formatter.dateConvert(mondayClose);
		}catch(Exception e){
			this.mondayClose = null;
		}
	}

	public String getMondayOpen() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(mondayOpen);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setMondayOpen(String mondayOpen) {
		try{
			this.mondayOpen = formatter.dateConvert(mondayOpen);
		}catch(Exception e){
			this.mondayOpen = null;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getNeedCleanTrailer() {
		return needCleanTrailer;
	}

	public void setNeedCleanTrailer(String needCleanTrailer) {
		try{
			this.needCleanTrailer = Boolean.parseBoolean(needCleanTrailer);
		}catch(Exception e){
			this.needCleanTrailer = false;
		}
	}

	public Date getNextCallDate() {
		return nextCallDate;
	}

	/**
	 * Parsed by the same formatter.dateConvert as the weekday times, but getNextCallDate returns
	 * the Date itself instead of formatted text.
	 */
	public void setNextCallDate(String nextCallDate) {
		try{
			this.nextCallDate = formatter.dateConvert(nextCallDate);
		}catch(Exception e){
			this.nextCallDate = null;
		}
	}

	public int getPalletBalance() {
		return palletBalance;
	}

	public void setPalletBalance(String palletBalance) {
        try{
            // Parse-or-zero like setDaysBetweenCalls; "12abc" fails the parse and stores 0 rather
            // than 12.
            this.palletBalance = Integer.parseInt(palletBalance);
        }catch(Exception e){
            this.palletBalance = 0;
        }
    }

	public Boolean getPalletsRequired() {
		return palletsRequired;
	}

	public void setPalletsRequired(String palletsRequired) {
        try{
            // Same true-only-for-"true" parsing as setApptRequired.
            this.palletsRequired = Boolean.parseBoolean(palletsRequired);
        }catch(Exception e){
            this.palletsRequired = false;
        }
    }

	public String getPnnCityName() {
		return pnnCityName;
	}

	public void setPnnCityName(String pnnCityName) {
		this.pnnCityName = pnnCityName;
	}

	public String getPnnState() {
		return pnnState;
	}

	public void setPnnState(String pnnState) {
		this.pnnState = pnnState;
	}

	public String getPnnZipCode() {
		return pnnZipCode;
	}

	public void setPnnZipCode(String pnnZipCode) {
		this.pnnZipCode = pnnZipCode;
	}

	public String getPortId() {
		return portId;
	}

	public void setPortId(String portId) {
		this.portId = portId;
	}

	public String getPrimaryAgency() {
		return primaryAgency;
	}

	public void setPrimaryAgency(String primaryAgency) {
		this.primaryAgency = primaryAgency;
	}

	public Boolean getRegulated() {
		return regulated;
	}

	public void setRegulated(String regulated) {
		try{
			// Same true-only-for-"true" parsing as setApptRequired.
			this.regulated = Boolean.parseBoolean(regulated);
		}catch(Exception e){
			this.regulated = false;
		}
	}

	public Boolean getReloadRqmt() {
		return reloadRqmt;
	}

	public void setReloadRqmt(String reloadRqmt) {
		try{
			this.reloadRqmt = Boolean.parseBoolean(reloadRqmt);
		}catch(Exception e){
			this.reloadRqmt = false;
		}
	}

	public String getSalespersonId() {
		return salespersonId;
	}

	public void setSalespersonId(String salespersonId) {
		this.salespersonId = salespersonId;
	}

	public String getSaturdayClose() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(saturdayClose);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setSaturdayClose(String saturdayClose) {
		try{
			// Parse-or-null through formatter.dateConvert, as in setFridayClose.
			this.saturdayClose = formatter.dateConvert(saturdayClose);
		}catch(Exception e){
			this.saturdayClose = null;
		}
	}

	public String getSaturdayOpen() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(saturdayOpen);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setSaturdayOpen(String saturdayOpen) {
		try{
			this.saturdayOpen = formatter.dateConvert(saturdayOpen);
		}catch(Exception e){
			this.saturdayOpen = null;
		}
	}

	public Boolean getShuttleCapacity() {
		return shuttleCapacity;
	}

	public void setShuttleCapacity(String shuttleCapacity) {
		try{
			this.shuttleCapacity = Boolean.parseBoolean(shuttleCapacity);
		}catch(Exception e){
			this.shuttleCapacity = false;
		}
	}

	@Override
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSundayClose() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(sundayClose);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setSundayClose(String sundayClose) {
		try{
			// Parse-or-null through formatter.dateConvert, as in setFridayClose.
			this.sundayClose = formatter.dateConvert(sundayClose);
		}catch(Exception e){
			this.sundayClose = null;
		}
	}

	public String getSundayOpen() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(sundayOpen);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setSundayOpen(String sundayOpen) {
		try{
			this.sundayOpen = formatter.dateConvert(sundayOpen);
		}catch(Exception e){
			this.sundayOpen = null;
		}
	}

	public int getSwapCost() {
		return swapCost;
	}

	public void setSwapCost(String swapCost) {
		try{
			// Same parse-or-zero rule as setDaysBetweenCalls; a value with decimals such as
			// "12.50" stores 0.
			this.swapCost = Integer.parseInt(swapCost);
		}catch(Exception e){
			this.swapCost = 0;
		}
	}

	public Boolean getTeamRqmt() {
		return teamRqmt;
	}

	public void setTeamRqmt(String teamRqmt) {
		try{
			this.teamRqmt = Boolean.parseBoolean(teamRqmt);
		}catch(Exception e){
			this.teamRqmt = false;
		}
	}

	public String getThursdayClose() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(thursdayClose);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setThursdayClose(String thursdayClose) {
		try{
			this.thursdayClose = formatter.dateConvert(thursdayClose);
		}catch(Exception e){
			this.thursdayClose = null;
		}
	}

	public String getThursdayOpen() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(thursdayOpen);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setThursdayOpen(String thursdayOpen) {
		try{
			this.thursdayOpen = formatter.dateConvert(thursdayOpen);
		}catch(Exception e){
			this.thursdayOpen = null;
		}
	}

	public int getTrailerPoolMin() {
		return trailerPoolMin;
	}

	public void setTrailerPoolMin(String trailerPoolMin) {
		try{
			// Parsed separately from trailerPoolSize; nothing here checks that the minimum stays
			// at or below the size.
			this.trailerPoolMin = Integer.parseInt(trailerPoolMin);
		}catch(Exception e){
			this.trailerPoolMin = 0;
		}
	}

	public int getTrailerPoolSize() {
		return trailerPoolSize;
	}

	public void setTrailerPoolSize(String trailerPoolSize) {
		try{
			this.trailerPoolSize = Integer.parseInt(trailerPoolSize);
		}catch(Exception e){
			this.trailerPoolSize = 0;
		}
	}

	public Boolean getTripStarter() {
		return tripStarter;
	}

	public void setTripStarter(String tripStarter) {
		try{
			this.tripStarter = Boolean.parseBoolean(tripStarter);
		}catch(Exception e){
			this.tripStarter = false;
		}
	}

	public String getTuesdayClose() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(tuesdayClose);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setTuesdayClose(String tuesdayClose) {
		try{
			// Parse-or-null through formatter.dateConvert, as in setFridayClose.
			this.tuesdayClose = formatter.dateConvert(tuesdayClose);
		}catch(Exception e){
			this.tuesdayClose = null;
		}
	}

	public String getTuesdayOpen() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(tuesdayOpen);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setTuesdayOpen(String tuesdayOpen) {
		try{
			this.tuesdayOpen = formatter.dateConvert(tuesdayOpen);
		}catch(Exception e){
			this.tuesdayOpen = null;
		}
	}

	public String getUnloadInstructions() {
		return unloadInstructions;
	}

	public void setUnloadInstructions(String unloadInstructions) {
		this.unloadInstructions = unloadInstructions;
	}

	public String getUnloadingTime() {
		return unloadingTime;
	}

	public void setUnloadingTime(String unloadingTime) {
		this.unloadingTime = unloadingTime;
	}

	public String getWednesdayClose() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(wednesdayClose);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setWednesdayClose(String wednesdayClose) {
		try{
			// Parse-or-null through formatter.dateConvert, as in setFridayClose.
			this.wednesdayClose = formatter.dateConvert(wednesdayClose);
		}catch(Exception e){
			this.wednesdayClose = null;
		}
	}

	public String getWednesdayOpen() {
		String outText = null;
		try{
			outText = formatter.timeOnlyOutConvert(wednesdayOpen);
		}catch(Exception e){
			//Blank Out As Returned Initially Value Will be Null
		}
		return outText;
	}

	public void setWednesdayOpen(String wednesdayOpen) {
		try{
			this.wednesdayOpen = formatter.dateConvert(wednesdayOpen);
		}catch(Exception e){
			this.wednesdayOpen = null;
		}
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Every Location reports the same constant row-type code to the Commentable interface,
	 * independent of any field.
	 */
	@Override
	public String getCommentRowType() {
		return "L";
	}

	/**
	 * Serves the interfaces as the record key and also appears first in toString.
	 */
	@Override
	public String getId()
	{
		return this.id;
	}

	@Override
	public List<Comment> getComments()
	{
		return comments;
	}

	@Override
	public void setComments(List<Comment> comments)
	{
		this.comments = comments;
	}

	/* (non-Javadoc)
	 * @see com.tms.android.general.Commentable#addComment(com.tms.android.general.Comment)
	 */
	@Override
	public void addComment(Comment comment)
	{
		// Appends to whichever list comments refers to now: the constructor's list, or the last
		// one passed to setComments, which is shared with that caller.
		comments.add(comment);
	}

    @Override
    public List<Contact> getContacts()
    {
    	return contacts;
    }

	public void setContacts(List<Contact> contacts)
	{
		// Stores the caller's list itself, so later changes made through either reference are seen
		// by both.
		this.contacts = contacts;
	}

	public Salesperson getSalesperson()
	{
		return salesperson;
	}

	public void setSalesperson(Salesperson salesperson)
	{
		this.salesperson = salesperson;
	}

	public Customer getCustomer()
	{
		return customer;
	}

	public void setCustomer(Customer customer)
	{
		this.customer = customer;
	}

	public String getFuelPriceRegionDescr()
	{
		return fuelPriceRegionDescr;
	}

	public void setFuelPriceRegionDescr(String fuelPriceRegionDescr)
	{
		this.fuelPriceRegionDescr = fuelPriceRegionDescr;
	}

	@Override
	public String toString()
	{
		// String concatenation shows a null part as "null": id "100" with no name gives "100 -
		// null".
		return id + " - " + name;
	}

	@Override
	public Object clone()
	{
		Object obj = null;
		try{
			// Object.clone makes a shallow copy. The copy shares the contacts and comments lists,
			// the salesperson, customer, Currency and Date objects, and the formatter, so a
			// comment added to one is seen by the other.
			obj = super.clone();
		}catch(CloneNotSupportedException ex){
			// On this path obj stays null and clone returns null, so callers would need to check
			// for it.
			Log.e("Loadmaster","Unable to clone location record.");
		}
		return obj;
	}

	public String getLoadUnloadParamDescr() {
		return loadUnloadParamDescr;
	}

	public void setLoadUnloadParamDescr(String loadUnloadParamDescr) {
		this.loadUnloadParamDescr = loadUnloadParamDescr;
	}

	/**
	 * Reads the same zipCode field as getZipCode, under the name the implemented interface
	 * declares.
	 */
	@Override
	public String getZip() {
		return zipCode;
	}
	
	/**
	 * Joins code and description with " : ": category "A1" with descr "Retail" gives "A1 :
	 * Retail". A description alone gives " : Retail", and with both empty, as judged by
	 * Util.isEmptyString, the result is an empty string.
	 */
	public String getCategoryDisplayText() {
		StringBuilder categoryString = new StringBuilder();
		if(!Util.isEmptyString(getCategory())) {
			categoryString.append(getCategory());
		}
		if(!Util.isEmptyString(getCategoryDescr())) {
			categoryString.append(" : ").append(getCategoryDescr());
		}
		return categoryString.toString();
	}
	
	/**
	 * Same joining rule as getCategoryDisplayText: id "FRZ" with descr "Frozen" gives "FRZ :
	 * Frozen", and an id alone gives just "FRZ".
	 */
	public String getCommodityDisplayText() {
		StringBuilder commodity = new StringBuilder();
		if(!Util.isEmptyString(getDefCommodityId())) {
			commodity.append(getDefCommodityId());
		}
		if(!Util.isEmptyString(getDefCommodityDescr())) {
			commodity.append(" : ").append(getDefCommodityDescr());
		}

		return commodity.toString();
	}
	
	/**
	 * City "Dallas", state "TX" and zip "75201" give "Dallas, TX 75201". With no city only "75201"
	 * is returned, with no zip the result is "Dallas, TX " with its trailing space, and with
	 * neither it is empty. State is written only together with city.
	 */
	public String getCSZ()
	{
		StringBuilder builder = new StringBuilder();

        if (city != null) {
            builder.append(city);
            builder.append(", ");
            builder.append(state);
            builder.append(" ");
        }

        if (zipCode != null) {
            builder.append(zipCode);
        }

		return builder.toString();
	}

	public Boolean getIsProspect() {
		return isProspect;
	}

	/**
	 * Unlike the String overload, this stores its argument unchanged, so passing null leaves the
	 * flag null.
	 */
	public void setIsProspect(Boolean isProspect) {
		this.isProspect = isProspect;
	}

	/**
	 * Same true-only-for-"true" parsing as setApptRequired; a null String stores false here, not
	 * null.
	 */
	public void setIsProspect(String sIsProspect) {
		try{
			this.isProspect = Boolean.parseBoolean(sIsProspect);
		}catch(Exception e){
			this.isProspect = false;
		}
	}
	
	public Boolean getIsManualExchangePosting() {
		return isManualExchangePosting;
	}

	/**
	 * Stores the Boolean as given, null included, like setIsProspect(Boolean).
	 */
	public void setIsManualExchangePosting(Boolean isManualExchangePosting) {
		this.isManualExchangePosting = isManualExchangePosting;
	}

	public void setIsManualExchangePosting(String sIsManualExchangePosting) {
		try{
			this.isManualExchangePosting = Boolean.parseBoolean(sIsManualExchangePosting);
		}catch(Exception e){
			this.isManualExchangePosting = false;
		}
	}
	
	public Boolean getIsCustomsBroker() {
		return isCustomsBroker;
	}

	/**
	 * Stores the Boolean as given, null included, like setIsProspect(Boolean).
	 */
	public void setIsCustomsBroker(Boolean isCustomsBroker) {
		this.isCustomsBroker = isCustomsBroker;
	}

	public void setIsCustomsBroker(String sIsCustomsBroker) {
		try{
			this.isCustomsBroker = Boolean.parseBoolean(sIsCustomsBroker);
		}catch(Exception e){
			this.isCustomsBroker = false;
		}
	}

	/**
	 * Builds a search XML for locations
	 */
	public static String buildSearchXml(HashMap<String, String> searchData, List<String> fuelRegions)
	{
		// The result is one self-closing element with the map's entries as attributes, for example
		// {name=Depot} gives <locationSearch name="Depot" />. An empty map gives <locationSearch
		// />, and the HashMap's iteration order sets the attribute order.
		StringBuilder builder = new StringBuilder("<locationSearch ");

		// Each key normally yields one attribute named after the key; csz instead yields between
		// zero and three attributes.
		for (String key : searchData.keySet()) {
			String value = null;

			if (key.equals("csz")) {
                // The combined city-state-zip text is split by AddressStringParser, and only the
                // parts it found become city, state and zip attributes. A null result adds
                // nothing.
                Map<AddressStringParser.AddressComponent, String> components = AddressStringParser.parseAddress(searchData.get(key));
                
                if (components != null) 
                {
                	if (components.containsKey(AddressStringParser.AddressComponent.CITY)) {
                		builder.append("city").append("=\"").append(XMLHelper.protectSpecialCharacters(components.get(AddressStringParser.AddressComponent.CITY))).append("\" ");
                	}
                	if (components.containsKey(AddressStringParser.AddressComponent.STATE)) {
                		builder.append("state").append("=\"").append(XMLHelper.protectSpecialCharacters(components.get(AddressStringParser.AddressComponent.STATE))).append("\" ");
                	}
                	if (components.containsKey(AddressStringParser.AddressComponent.ZIP)) {
                		builder.append("zip").append("=\"").append(XMLHelper.protectSpecialCharacters(components.get(AddressStringParser.AddressComponent.ZIP))).append("\" ");
                	}
                } 
                // Skips the shared append at the bottom, so no attribute named csz is ever
                // written.
                continue;
			} else if (key.equals("isShipper") || key.equals("isConsignee") || key.equals("isTerminal") || key.equals("isDistCenter") || key.equals("isDropYard") ||
							key.equals("isCustomer") || key.equals("isApptRequired") || key.equals("isTripStarter") || key.equals("isSteamship") || key.equals("isPalletsRequired") || key.equals("loadUnloadExcl") ||
							key.equals("isProspect") || key.equals("isCustomsBroker") || key.equals("isManualExchangePosting")) {
				// These keys, the Yes/No spinners of the search, carry a display value that
				// Util.getBooleanSearchValue turns into the form the search expects.
				value = Util.getBooleanSearchValue(searchData.get(key));
			} else if (key.equals("fuelPriceRegion")) {
				// translate to IDs
				int index = fuelRegions.indexOf(searchData.get(key));
				// The first list entry is never sent as an ID. With [first, "East", "West"],
				// "West" sits at index 2 and is sent as "1". The first entry (index 0) or text
				// missing from the list (-1) leaves value null, so the raw display text goes out
				// instead.
				if (index > 0) {
					value = String.valueOf(index - 1);
				}
			} else if (key.equals("loadUnloadParam")) {
				// The three labels map to the same A, D and S codes that getLoadUnloadParamIndex
				// understands. Any other label leaves value null and is sent as typed.
				String item = searchData.get(key);
				if (item.equals("All stop records")) {
					value = "A";
				} else if (item.equals("Number of days")) {
					value = "D";
				} else if (item.equals("Number of stops")) {
					value = "S";
				}
			}
			// Falls back to the raw map value when no translation applied and escapes it through
			// XMLHelper.protectSpecialCharacters; the key is written as the attribute name without
			// that escaping.
			builder.append(key).append("=\"").append(XMLHelper.protectSpecialCharacters((value == null) ? searchData.get(key) : value)).append("\" ");
		}

		// The space left after the last attribute stays before the closing mark, as in
		// <locationSearch name="Depot" />.
		builder.append("/>");
		return builder.toString();
	}

	/**
	 * Maps the stored code to a list position: "A" to 1, "D" to 2 and "S" to 3. A null, empty or
	 * any other code gives 0.
	 */
	public int getLoadUnloadParamIndex()
	{
		int index = 0;

		if (!Util.isEmptyString(loadUnloadParam)) {
			if (loadUnloadParam.equals("A")) {
				index = 1;
			} else if (loadUnloadParam.equals("D")) {
				index = 2;
			} else if (loadUnloadParam.equals("S")) {
				index = 3;
			}
		}

		return index;
	}

	/**
	 * Inverse of getLoadUnloadParamIndex for 1 to 3, so "D" goes to 2 and back to "D". Any other
	 * index, 0 included, gives an empty string, so an unknown code comes back as "".
	 */
	public String getLoadUnloadParamFromIndex(int index)
	{
		String paramValue = "";

		switch (index) {
			case 1:
				paramValue = "A";
				break;

			case 2:
				paramValue = "D";
				break;

			case 3:
				paramValue = "S";
				break;
		}

		return paramValue;
	}
}
