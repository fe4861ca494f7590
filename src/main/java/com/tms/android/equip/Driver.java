/*
 * Holds one driver record as string, date and flag fields, plus its contact and comment lists, and
 * exposes it through the contact, comment and geocoding interfaces. The date and flag setters take
 * raw strings and convert them on the way in. Dates go through a DataFormatter built in the
 * constructor, so a Driver must come from that constructor before any date setter runs. Display
 * helpers build names and a city-state-zip line from the stored fields. The static buildSearchXml
 * turns a map of form values into one self-closing driverSearch XML element with coded values.
 */
package com.tms.android.equip;

import android.util.Log;

import com.tms.android.LoadMaster;
import com.tms.android.dsp.AddressStringParser;
import com.tms.android.general.Comment;
import com.tms.android.general.Commentable;
import com.tms.android.general.Contact;
import com.tms.android.general.Contactable;
import com.tms.android.general.Geocodable;
import com.tms.android.general.User;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XMLHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Driver implements Serializable, Contactable, Cloneable, Commentable, Geocodable {
	/**
	 * Row type code that this class reports through getCommentRowType.
	 */
	public static final String ROW_TYPE = "D";
	private static final long serialVersionUID = 4979091777828307860L;
	/**
	 * Both lists start empty in the constructor; addContact and addComment append to whichever
	 * list the setters last installed.
	 */
	private List<Contact> contacts;
	private List<Comment> comments;
	private String companyId;
	private String address;
	private Date avlAsOfDate;
	private String avlDriveHours;
	private String avlHours;
	private String avlOndutyHours;
	private Date birthDate;
	private String cb;
	private Date ptaDate;
	private Date hazmatDate;
	private String baseTerm1;
	private String baseTerm2;
	private String baseZip1;
	private String baseZip2;
	private String city;
	private String currenteqpgrpid;
	private String drvrClass;
	private String firstName;
	private String lastName;
	private String groupId;
	private String homeDuration;
	private Date hireDate;
	private String homeLocationId;
	private String id;
	private String kinName;
	private Date lastHomeDate;
	private Date licenseDate;
	private String licenseNo;
	private String licenseState;
	private String nameMidInitial;
	private String nameOfSpouse;
	private Date nextHomeDate;
	private String payeeId;
	private String recordPta;
	private String remark;
	private String returnHomeFlag;
	private String sex;
	private String socialSecurityNo;
	private String state;
	private String statusCode;
	private String teamStatus;
	private String typeOf;
	private String typeOfDescr;
	private String zip;
	private String fleetManagerId;
	private String longitude;
	private String latitude;
	private String currentMovementId;
	private Date hm126cDate;
	private User fleetManager;

	/**
	 * These flags are set only from strings by the setters below, so each stays false unless its
	 * setter receives "true".
	 */
	private boolean isDoublesCertified;
	private boolean isHazmatCertified;
	private boolean isActive;

	/**
	 * Converts the strings passed to the date setters; created once per instance in the
	 * constructor from the context held by LoadMaster.
	 */
	private DataFormatter formatter;

	public boolean isDoublesCertified() {
		return isDoublesCertified;
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case; null, "Y", "yes" or any
	 * other text gives false.
	 */
	public void setDoublesCertified(String isDoublesCertified) {
		this.isDoublesCertified = Boolean.parseBoolean(isDoublesCertified);
	}

	public boolean isHazmatCertified() {
		return isHazmatCertified;
	}

	/**
	 * Same parsing rule as setDoublesCertified, so a "Y" or "N" code both give false.
	 */
	public void setHazmatCertified(String isHazmatCertified) {
		this.isHazmatCertified = Boolean.parseBoolean(isHazmatCertified);
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(String isActive) {
		this.isActive = Boolean.parseBoolean(isActive);
	}

	public Date getAvlAsOfDate() {
		return avlAsOfDate;
	}

	/**
	 * The string is parsed by the formatter, so the stored Date, and what happens on empty or
	 * malformed input, depend on DataFormatter.dateConvert.
	 */
	public void setAvlAsOfDate(String avlAsOfDate) {
		this.avlAsOfDate = formatter.dateConvert(avlAsOfDate);
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = formatter.dateConvert(birthDate);
	}

	public Date getHazmatDate() {
		return hazmatDate;
	}

	public void setHazmatDate(String hazmatDate) {
		this.hazmatDate = formatter.dateConvert(hazmatDate);
	}

	public Date getHireDate() {
		return hireDate;
	}

	public void setHireDate(String hireDate) {
		this.hireDate = formatter.dateConvert(hireDate);
	}

	public Date getHm126cDate() {
		return hm126cDate;
	}

	public void setHm126cDate(String hm126cDate) {
		this.hm126cDate = formatter.dateConvert(hm126cDate);
	}

	public Date getLastHomeDate() {
		return lastHomeDate;
	}

	public void setLastHomeDate(String lastHomeDate) {
		this.lastHomeDate = formatter.dateConvert(lastHomeDate);
	}

	public Date getLicenseDate() {
		return licenseDate;
	}

	public void setLicenseDate(String licenseDate) {
		this.licenseDate = formatter.dateConvert(licenseDate);

	}

	public Date getNextHomeDate() {
		return nextHomeDate;
	}

	public void setNextHomeDate(String nextHomeDate) {
		this.nextHomeDate = formatter.dateConvert(nextHomeDate);
	}

	public Date getPtaDate() {
		return ptaDate;
	}

	public void setPtaDate(String ptaDate) {
		this.ptaDate = formatter.dateConvert(ptaDate);
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAvlDriveHours() {
		return avlDriveHours;
	}

	public void setAvlDriveHours(String avlDriveHours) {
		this.avlDriveHours = avlDriveHours;
	}

	public String getAvlHours() {
		return avlHours;
	}

	public void setAvlHours(String avlHours) {
		this.avlHours = avlHours;
	}

	public String getAvlOndutyHours() {
		return avlOndutyHours;
	}

	public void setAvlOndutyHours(String avlOndutyHours) {
		this.avlOndutyHours = avlOndutyHours;
	}

	public String getBaseTerm1() {
		return baseTerm1;
	}

	public void setBaseTerm1(String baseTerm1) {
		this.baseTerm1 = baseTerm1;
	}

	public String getBaseTerm2() {
		return baseTerm2;
	}

	public void setBaseTerm2(String baseTerm2) {
		this.baseTerm2 = baseTerm2;
	}

	public String getBaseZip1() {
		return baseZip1;
	}

	public void setBaseZip1(String baseZip1) {
		this.baseZip1 = baseZip1;
	}

	public String getBaseZip2() {
		return baseZip2;
	}

	public void setBaseZip2(String baseZip2) {
		this.baseZip2 = baseZip2;
	}

	public String getCb() {
		return cb;
	}

	public void setCb(String cb) {
		this.cb = cb;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCurrenteqpgrpid() {
		return currenteqpgrpid;
	}

	public void setCurrenteqpgrpid(String currenteqpgrpid) {
		this.currenteqpgrpid = currenteqpgrpid;
	}

	public String getDrvrClass() {
		return drvrClass;
	}

	public void setDrvrClass(String drvrClass) {
		this.drvrClass = drvrClass;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFleetManagerId() {
		return fleetManagerId;
	}

	public void setFleetManagerId(String fleetManagerId) {
		this.fleetManagerId = fleetManagerId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getHomeDuration() {
		return homeDuration;
	}

	public void setHomeDuration(String homeDuration) {
		this.homeDuration = homeDuration;
	}

	public String getHomeLocationId() {
		return homeLocationId;
	}

	public void setHomeLocationId(String homeLocationId) {
		this.homeLocationId = homeLocationId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKinName() {
		return kinName;
	}

	public void setKinName(String kinName) {
		this.kinName = kinName;
	}

	public String getLicenseNo() {
		return licenseNo;
	}

	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
	}

	public String getLicenseState() {
		return licenseState;
	}

	public void setLicenseState(String licenseState) {
		this.licenseState = licenseState;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNameMidInitial() {
		return nameMidInitial;
	}

	public void setNameMidInitial(String nameMidInitial) {
		this.nameMidInitial = nameMidInitial;
	}

	public String getNameOfSpouse() {
		return nameOfSpouse;
	}

	public void setNameOfSpouse(String nameOfSpouse) {
		this.nameOfSpouse = nameOfSpouse;
	}

	public String getPayeeId() {
		return payeeId;
	}

	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}

	public String getRecordPta() {
		return recordPta;
	}

	public void setRecordPta(String recordPta) {
		this.recordPta = recordPta;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReturnHomeFlag() {
		return returnHomeFlag;
	}

	public void setReturnHomeFlag(String returnHomeFlag) {
		this.returnHomeFlag = returnHomeFlag;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * Maps the stored code to a small index: "M" gives 1 and "F" gives 2. Null, empty or any other
	 * value, including lowercase "m", gives 0.
	 */
	public int getSexIndex() {
		if (!Util.isEmptyString(sex)) {
			if ("M".equals(sex)) {
				return 1;
			} else if ("F".equals(sex)) {
				return 2;
			}
		}
		return 0;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSocialSecurityNo() {
		return socialSecurityNo;
	}

	public void setSocialSecurityNo(String socialSecurityNo) {
		this.socialSecurityNo = socialSecurityNo;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getTeamStatus() {
		return teamStatus;
	}

	public void setTeamStatus(String teamStatus) {
		this.teamStatus = teamStatus;
	}

	public String getTypeOf() {
		return typeOf;
	}

	public void setTypeOf(String typeOf) {
		this.typeOf = typeOf;
	}

	public String getTypeOfDescr() {
		return typeOfDescr;
	}

	public void setTypeOfDescr(String typeOfDescr) {
		this.typeOfDescr = typeOfDescr;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCurrentMovementId() {
		return currentMovementId;
	}

	public void setCurrentMovementId(String currentMovementId) {
		this.currentMovementId = currentMovementId;
	}

	public User getFleetManager() {
		return fleetManager;
	}

	public void setFleetManager(User fleetManager) {
		this.fleetManager = fleetManager;
	}

	/**
	 * Sets up both lists and the date formatter; the date setters dereference formatter, so they
	 * rely on this constructor having run.
	 */
	public Driver() {
		contacts = new ArrayList<Contact>();
		comments = new ArrayList<Comment>();
		formatter = new DataFormatter(LoadMaster.getLoadmasterContext());
	}

	/**
	 * Builds "id - first last" and skips a null name part. A null id still prints as "null"; id 42
	 * with only firstName "Ann" gives "42 - Ann ".
	 */
	public String toString() {
		StringBuilder s = new StringBuilder(id + " - ");
		if (getFirstName() != null) {
			s.append(getFirstName() + " ");
		}
		if (getLastName() != null) {
			s.append(getLastName());
		}
		return s.toString();
	}
	
	/**
	 * Joins first and last name with a space. Only a first name leaves a trailing space, and both
	 * null returns "".
	 */
	public String getFullName() {
		StringBuilder s = new StringBuilder();
		if (firstName != null) {
			s.append(firstName + " ");
		}
		if (lastName != null) {
			s.append(lastName);
		}
		return s.toString();
	}

	public void addContact(Contact c) {
		contacts.add(c);
	}

	@Override
	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	@Override
	public String getCommentRowType() {
		return ROW_TYPE;
	}

	/**
	 * Object.clone copies fields one to one, so the copy shares the same contacts and comments
	 * lists, formatter and Date objects. If cloning fails, it logs and returns null.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("Loadmaster", "Unable to clone driver record.");
		}
		return o;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public void addComment(Comment comment) {
		comments.add(comment);
	}

	/**
	 * The Geocodable street line comes from the single address field; getAddr2 reports no second
	 * line.
	 */
	@Override
	public String getAddr1() {
		return this.address;
	}

	@Override
	public String getAddr2() {
		return null;
	}

	/**
	 * The city part, with state, is added only when city is set, and the zip is appended when
	 * present. Austin, TX, 78701 gives "Austin, TX 78701"; a missing city gives just "78701".
	 */
	public String getCSZ() {
		StringBuilder builder = new StringBuilder();
		if (city != null) {
			builder.append(city + ", " + state + " ");
		}
		if (zip != null) {
			builder.append(zip);
		}
		return builder.toString();

	}

	/**
	 * Writes one attribute per map key in HashMap iteration order, which is unspecified. Each
	 * value is XML-escaped before it is quoted.
	 */
	public static String buildSearchXml(HashMap<String, String> data) {
		// build xml search
		StringBuilder builder = new StringBuilder("<driverSearch ");

		for (String key : data.keySet()) {
			String replacement = null;

			// An empty or null value skips all mapping, so replacement stays null and the raw map
			// value is written; csz is dropped instead.
			if (!Util.isEmptyString(data.get(key))) {
				// Yes and No become Y and N. Any other text leaves replacement null, so the
				// original value is written unchanged.
				if ( key.equals("isActive") || key.equals("doublesCertified") || key.equals("hazmatCertified") ) {
					if (data.get(key).equals("Yes")) {
						replacement = "Y";
					} else if (data.get(key).equals("No")) {
						replacement = "N";
					}
				} else if (key.equals("sex")) {
					// Any non-empty value other than "Male" becomes F.
					if (data.get(key).equals("Male")) {
						replacement = "M";
					} else {
						replacement = "F";
					}
				} else if (key.equals("typeOf")) {
					// Likewise, any non-empty typeOf other than "Owner" becomes C.
					if (data.get(key).equals("Owner")) {
						replacement = "O";
					} else {
						replacement = "C";
					}
				} else if (key.equals("csz")) {
					// The combined city-state-zip text goes to AddressStringParser. Its result is
					// appended raw inside the element below, so it must already be attribute text.
					replacement = AddressStringParser.getXmlSearchString(data.get(key));
				}
			}

			// csz never becomes an attribute of its own: its parsed fragment is appended as is, or
			// nothing is written. For example, {sex=Male, csz=""} yields <driverSearch sex="M" />.
			if (key.equals("csz")) {
				if (replacement != null) {
					builder.append(replacement);
				}
				continue;
			}
			
			builder.append(key)
					.append("=\"")
					.append(XMLHelper
							.protectSpecialCharacters(replacement == null ? data
									.get(key) : replacement)).append("\" ");
		}

		// Closes the element; an empty map gives "<driverSearch />".
		builder.append("/>");

		return builder.toString();
	}
}
