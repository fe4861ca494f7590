/*
 * Holds one customer's identity, address, credit and billing figures, contacts and comments, and
 * builds the attribute-only XML element used for customer searches. Address and text fields start
 * as empty strings, while the date fields are stored as Date and cross the public API as strings
 * through a per-instance DataFormatter. Contacts and comments live in lists created by the
 * constructor and exposed directly, so callers add to the same list the object holds. Being
 * Serializable lets a parsed customer travel as an Intent extra, as CustomerSearchActivity does
 * when opening the detail screen.
 */
package com.tms.android.ar;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.dsp.AddressStringParser;
import com.tms.android.dsp.AddressStringParser.AddressComponent;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Customer implements Serializable, Contactable, Cloneable, Commentable, Geocodable {
	private static final long serialVersionUID = -3191307331567562415L;
	public static final String ROW_TYPE = "C";
	
	/**
	 * Each instance builds its own formatter from LoadMaster's context when it is constructed;
	 * every date getter and setter below goes through it.
	 */
	private final DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
	
	//region Private Members
	private String id = "";
	private String name = "";
	private String addr1 = "";
	private String addr2 = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String latitude = "";
	private String longitude = "";
	private String salespersonId = "";
	private String companyId = "";
	private String motorCarrierCode = "";
	private String businessHours = "";
	private String website = "";
	/**
	 * Both lists are filled in by the constructor, but the setters can replace them with any list
	 * a caller passes in, including null.
	 */
	private List<Contact> contacts;
	private List<Comment> comments;
	private Date addedDate;
	private Date averagePayDaysSince;
	private String averagePayDays;
	private Date insuranceDate;
	private Date lastPayment;
	private Date lastBillDate;
	private Date lastShipdate;
	private String ordersPaid;
	private String ordersBilled;
	private Currency averageBill;
	private Currency pastDue;
	private Currency highBalance;
	private Currency balance;
	private String serviceFailures;
	private int gracePeriod;
	private int cityId;
	private Currency creditLimit;
	private boolean isCreditAppReceived;
	private String creditStatus;
	private Date creditCheckDate;
	
	/**
	 * Defaults to true and is only changed through setIsActive, which takes a string rather than a
	 * boolean.
	 */
	private Boolean isActive=true;
	//endregion
	
	public Customer() {
		// Starting with empty lists lets addContact and addComment work on a new customer without
		// a prior setter call.
		this.contacts = new ArrayList<Contact>();
		this.comments = new ArrayList<Comment>();
	}

	@Override
	public String toString() {
		// CustomerAdapter uses this text as the list row label, e.g. id "1042" and name "North
		// Freight" display as "1042 - North Freight".
		return this.id + " - " + this.name;
	}
	
	@Override
	public String getId() {
		return this.id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAddr1() {
		return this.addr1;
	}
	
	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}
	
	public String getCity() {
		return this.city;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public String getState() {
		return this.state;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public String getZip() {
		return this.zip;
	}
	
	public void setZip(String zip) {
		this.zip = zip;
	}
	
	@Override
	public String getLatitude() {
		return this.latitude;
	}

	@Override
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	@Override
	public String getLongitude() {
		return this.longitude;
	}
	
	@Override
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public String getSalespersonId() {
		return this.salespersonId;
	}
	
	public void setSalespersonId(String salespersonId) {
		this.salespersonId = salespersonId;
	}
	
	public String getCompanyId() {
		return this.companyId;
	}
	
	public void setCompanyid(String companyId) {
		this.companyId = companyId;
	}
	
	public Boolean getIsActive() {
		return this.isActive;
	}
	
	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case; "Y", "1", an empty
	 * string or null all make the customer inactive.
	 */
	public void setIsActive(String isActive) {
		this.isActive = Boolean.parseBoolean(isActive);
	}
	
	public String getAveragePayDays(){
		return averagePayDays;
	}
	
	public void setAveragePayDays(String averagePayDays){
		this.averagePayDays = averagePayDays;
	}
	
	public Currency getAverageBill(){
		return averageBill;
	}
	
	public void setAverageBill(Currency averageBill){
		this.averageBill = averageBill;
	}
	
	public Currency getPastDue(){
		return pastDue;
	}
	
	public void setPastDue(Currency pastDue){
		this.pastDue = pastDue;
	}
	
	public Currency getHighBalance(){
		return highBalance;
	}
	
	public void setHighBalance(Currency highBalance){
		this.highBalance = highBalance;
	}
	
	public Currency getBalance(){
		return balance;
	}
	
	public void setBalance(Currency balance){
		this.balance = balance;
	}
	
	public String getOrdersPaid(){
		return ordersPaid;
	}
	
	public void setOrdersPaid(String ordersPaid){
		this.ordersPaid = ordersPaid;
	}
	
	public String getOrdersBilled(){
		return ordersBilled;
	}
	
	public void setOrdersBilled(String ordersBilled){
		this.ordersBilled = ordersBilled;
	}
	
	/**
	 * Dates are stored as Date objects and converted back to display strings on every read, so a
	 * string set here comes back in the formatter's output format rather than as given.
	 */
	public String getAddedDate(){
		return formatter.dateOutConvert(addedDate, true);
	}
	
	public void setAddedDate(String date){
		addedDate = formatter.dateConvert(date);
	}
	
	public String getLastPayment(){
		return formatter.dateOutConvert(lastPayment, true);
	}
	
	public void setLastPayment(String date){
		lastPayment = formatter.dateConvert(date);
	}
	
	public String getLastBillDate(){
		return formatter.dateOutConvert(lastBillDate, true);
	}
	
	public void setLastBillDate(String date){
		lastBillDate = formatter.dateConvert(date);
	}
	
	public String getLastShipdate(){
		return formatter.dateOutConvert(lastShipdate, true);
	}
	
	public void setLastShipdate(String date){
		lastShipdate = formatter.dateConvert(date);

	}
	
	/**
	 * Returns the held list itself, not a copy, so additions or removals by the caller change this
	 * customer.
	 */
	public List<Contact> getContacts() {
		return this.contacts;
	}
	
	public void addContact(Contact c) {
		this.contacts.add(c);
	}
	
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}
	
	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}
	
	public String getAddr2() {
		return this.addr2;
	}

	public void setAveragePayDaysSince(String date) {
		this.averagePayDaysSince = formatter.dateConvert(date);
	}
	
	public String getAveragePayDaysSince() {
		return formatter.dateOutConvert(averagePayDaysSince, true);
	}
	
	public void setMotorCarrierCode(String motorCarrierCode) {
		this.motorCarrierCode = motorCarrierCode;
	}
	
	public String getMotorCarrierCode() {
		return this.motorCarrierCode;
	}
	
	public void setInsuranceDate(String insuranceDate) {
		this.insuranceDate = formatter.dateConvert(insuranceDate);
	}
	
	public String getInsuranceDate() {
		return formatter.dateOutConvert(insuranceDate, true);
	}
	
	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}
	
	public String getBusinessHours() {
		return this.businessHours;
	}
	
	public void setWebsite(String website) {
		this.website = website;
	}
	
	public String getWebsite() {
		return this.website;
	}

	@Override
	public String getCommentRowType() {
		// Tags comments made through the Commentable interface as belonging to a customer row.
		return ROW_TYPE;
	}

	@Override
	public List<Comment> getComments() {
		return this.comments;
	}

	@Override
	public void addComment(Comment c) {
		this.comments.add(c);
	}

	@Override
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	
	public String getServiceFailures(){
		return serviceFailures;
	}
	
	public void setServiceFailures(String serviceFailures){
		this.serviceFailures = serviceFailures;
	}
	
	public int getGracePeriod(){
		return gracePeriod;
	}
	
	public void setGracePeriod(int gracePeriod){
		this.gracePeriod = gracePeriod;
	}
	
	public int getCityId(){
		return cityId;
	}
	
	public void setCityId(int cityId){
		this.cityId = cityId;
	}
	
	public Currency getCreditLimit(){
		return creditLimit;
	}
	
	public void setCreditLimit(Currency creditLimit){
		this.creditLimit = creditLimit;
	}
	
	public boolean isCreditAppReceived(){
		return isCreditAppReceived;
	}
	
	public void setCreditAppReceived(boolean isCreditAppReceived){
		this.isCreditAppReceived = isCreditAppReceived;
	}
	
	public String getCreditStatus(){
		return creditStatus;
	}
	
	public void setCreditStatus(String creditStatus){
		this.creditStatus = creditStatus;
	}
	
	/**
	 * Maps the one-letter status to a position: "A" gives 1, "D" gives 2, "T" gives 3, and null,
	 * empty or any other value gives 0.
	 */
	public int getCreditStatusIndex(){
		int returnIndex = 0;
		if(!Util.isEmptyString(this.creditStatus)){
			if("A".equals(this.creditStatus)){
				returnIndex = 1;
			}
			else if("D".equals(this.creditStatus)){
				returnIndex = 2;
			}
			else if("T".equals(this.creditStatus)){
				returnIndex = 3;
			}
		}
		return returnIndex;
	}
	
	public Date getCreditCheckDate(){
		return this.creditCheckDate;
	}
	
	public String getCreditCheckDateAsString(){
		return formatter.dateOutConvert(creditCheckDate, true);
	}
	
	public void setCreditCheckDate(String date){
		creditCheckDate = formatter.dateConvert(date);
	}
	
	/**
	 * super.clone copies field values only, so the clone shares the contacts and comments lists,
	 * the formatter and the Date and Currency objects with this customer. If cloning fails, the
	 * error is logged and null is returned.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone customer record.");
		}
		
		return o;
	}
	
	/**
	 * Turns each map entry into an XML attribute on one self-closing customerSearch element. For
	 * example, {"id":"42","creditStatus":"Approved"} yields <customerSearch id="42"
	 * creditStatus="A" /> with the attributes in whatever order the keys come out.
	 */
	public static String buildSearchXml(HashMap<String, String> map){
    	StringBuilder sb = new StringBuilder("<customerSearch ");
    	
    	// HashMap iteration order is not defined, so attribute order can differ between calls with
    	// the same entries.
    	for(String key : map.keySet()){
    		if(key.equals("csz")){
    			// A free-text "city, state zip" value is split into separate city, state and zip
    			// attributes; only the parts the parser recognised are written, and nothing is
    			// written if it returns null.
    			Map<AddressComponent, String> csz = AddressStringParser.parseAddress(map.get(key));
    			if(csz != null){
    				if(csz.containsKey(AddressComponent.CITY)){
    					sb.append("city").append("=\"").append(XMLHelper.protectSpecialCharacters(csz.get(AddressComponent.CITY))).append("\" ");
    				}
    				if(csz.containsKey(AddressComponent.STATE)){
    					sb.append("state").append("=\"").append(XMLHelper.protectSpecialCharacters(csz.get(AddressComponent.STATE))).append("\" ");
    				}
    				if(csz.containsKey(AddressComponent.ZIP)){
    					sb.append("zip").append("=\"").append(XMLHelper.protectSpecialCharacters(csz.get(AddressComponent.ZIP))).append("\" ");
    				}
    			}
    		}
    		else if(key.equals("creditStatus")){
    			// Only the first character of the credit status is sent, matching the one-letter
    			// codes read by getCreditStatusIndex, and it is not passed through the XML
    			// escaping.
    			sb.append(key).append("=\"").append(String.valueOf(map.get(key).charAt(0))).append("\" ");
    		}
    		else{
    			// Every other key becomes an attribute with the same name, and its value is
    			// escaped by XMLHelper before insertion.
    			sb.append(key).append("=\"").append(XMLHelper.protectSpecialCharacters(map.get(key))).append("\" ");	
    		}
    	}
    	sb.append("/>");
		return sb.toString();
    }
	/**
	 * For city "Dayton", state "OH" and zip "45402" this returns "Dayton, OH 45402"; a null city
	 * drops the city and state part, and a null zip drops the zip.
	 */
	public String getCSZ(){
		StringBuilder cszBuilder = new StringBuilder();
		if(this.city != null)
			cszBuilder.append(this.city +", " + this.state + " ");
		if(this.zip != null)
			cszBuilder.append(this.zip);
		return cszBuilder.toString();
	}


}
