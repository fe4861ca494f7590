/*
 * Reads driver records from XML with SAX element listeners. The driver can be the root, an item in
 * a collection, or a child of a movement, callin or driverExtraPay element. The constructor maps
 * the query type to one of these layouts. parseDataSet copies each driver element's attributes
 * into one shared Driver and appends a clone when the element closes. For the detail query it also
 * parses the same XML again with the contact, user and comment parsers to attach nested data.
 * Other parsers, such as the driver extra pay parser, use it to pull a nested driver out of their
 * own responses.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.equip.Driver;
import com.tms.android.general.User;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DriverParser implements XmlParseable	{
	Element driverNode;
	RootElement root;
	int queryType;
	
	/**
	 * Supplies an empty child name, which only the movement layout reads.
	 */
	public DriverParser(int queryType)	{
		this(queryType, "");
	}
	
	/**
	 * childName names the driver element under a movement root and is ignored for every other
	 * query type.
	 */
	public DriverParser(int queryType, String childName) {
		this.queryType = queryType;
		
		switch (queryType) {
		case WebServiceQuery.MOVEMENT_DETAIL:
			root = new RootElement("movement");
			driverNode = root.getChild(childName);
			break;
		case WebServiceQuery.DRIVER_LIST:
			root = new RootElement("collection");
			driverNode = root.getChild("driver");
			break;
		case WebServiceQuery.DRIVER_DETAIL:
			root = new RootElement("driver");
			driverNode = root;
			break;
		case WebServiceQuery.CALLIN:
			root = new RootElement("callin");
			driverNode = root.getChild("driver");
			break;
		case WebServiceQuery.DRIVER_EXTRA_PAY_DETAIL:
			root = new RootElement("driverExtraPay");
			driverNode = root.getChild("driver");
			break;
		// An unlisted query type leaves root and driverNode null, so parseDataSet then fails with
		// a NullPointerException at driverNode.getChild. Callers must pass one of the five types
		// above.
		default:
			break;
		}
	}
	
	@Override
	public List<Driver> parseDataSet(final String xml) {
		// One Driver is reused. The start listener overwrites every attribute field for each
		// element, so only the clone taken in the end listener keeps that element's values.
		final Driver driver = new Driver();
		final List<Driver> drivers = new ArrayList<Driver>();
		Element contactNode = driverNode.getChild("contact");
		Element userNode = driverNode.getChild("fleetManager");
		Element commentNode = driverNode.getChild("comment");
		
		driverNode.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				driver.setCompanyId(attributes.getValue("companyId"));
		        driver.setAddress(attributes.getValue("address"));
		        driver.setAvlAsOfDate(attributes.getValue("avlAsOfDate"));
		        driver.setAvlDriveHours(attributes.getValue("avlDriveHours"));
		        driver.setAvlHours(attributes.getValue("avlHours"));
		        driver.setAvlOndutyHours(attributes.getValue("avlOndutyHours"));
		        driver.setBaseTerm1(attributes.getValue("baseTerm1"));
		        driver.setBaseTerm2(attributes.getValue("baseTerm2"));
		        driver.setBaseZip1(attributes.getValue("baseZip1"));
		        driver.setBaseZip2(attributes.getValue("baseZip2"));
		        driver.setBirthDate(attributes.getValue("birthDate"));
		        driver.setCb(attributes.getValue("cb"));
		        driver.setCity(attributes.getValue("city"));
		        // Several XML attribute names differ from the setter names, here and for
		        // isHazmatCertified, isActive and middleInitial. The quoted names must match the
		        // XML, not the Driver fields.
		        driver.setDoublesCertified(attributes.getValue("isDoublesCertified"));
		        driver.setDrvrClass(attributes.getValue("drvrClass"));
		        driver.setFirstName(attributes.getValue("firstName"));
		        driver.setFleetManagerId(attributes.getValue("fleetManagerId"));
		        driver.setGroupId(attributes.getValue("groupId"));
		        driver.setHazmatCertified(attributes.getValue("isHazmatCertified"));
		        driver.setHazmatDate(attributes.getValue("hazmatDate"));
		        driver.setHireDate(attributes.getValue("hireDate"));
		        driver.setHm126cDate(attributes.getValue("hm126cDate"));
		        driver.setHomeDuration(attributes.getValue("homeDuration"));
		        driver.setHomeLocationId(attributes.getValue("homeLocationId"));
		        driver.setId(attributes.getValue("id"));
		        driver.setActive(attributes.getValue("isActive"));
		        driver.setKinName(attributes.getValue("kinName"));
		        driver.setLastHomeDate(attributes.getValue("lastHomeDate"));
		        driver.setLicenseDate(attributes.getValue("licenseDate"));
		        driver.setLicenseNo(attributes.getValue("licenseNo"));
		        driver.setLicenseState(attributes.getValue("licenseState"));
		        driver.setLastName(attributes.getValue("lastName"));
		        driver.setNameMidInitial(attributes.getValue("middleInitial"));
		        driver.setNameOfSpouse(attributes.getValue("nameOfSpouse"));
		        driver.setNextHomeDate(attributes.getValue("nextHomeDate"));
		        driver.setPayeeId(attributes.getValue("payeeId"));
		        driver.setPtaDate(attributes.getValue("ptaDate"));
		        driver.setRecordPta(attributes.getValue("recordPta"));
		        driver.setRemark(attributes.getValue("remark"));
		        driver.setReturnHomeFlag(attributes.getValue("returnHomeFlag"));
		        driver.setSex(attributes.getValue("sex"));
		        driver.setSocialSecurityNo(attributes.getValue("socialSecurityNo"));
		        driver.setState(attributes.getValue("state"));
		        driver.setStatusCode(attributes.getValue("statusCode"));
		        driver.setTeamStatus(attributes.getValue("teamStatus"));
		        driver.setTypeOf(attributes.getValue("typeOf"));
		        driver.setTypeOfDescr(attributes.getValue("typeOfDescr"));
		        driver.setZip(attributes.getValue("zip"));
		        driver.setCurrentMovementId(attributes.getValue("currentMovementId"));
		        driver.setLatitude(attributes.getValue("latitude"));
		        driver.setLongitude(attributes.getValue("longitude"));
			}
		});
		
		driverNode.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// Nested contact, fleet manager and comment elements close before the driver
				// element, so their listeners have already set them on driver when this clone is
				// taken.
				drivers.add((Driver)driver.clone());
			}
		});
		
		// Nested data is read only for a single-driver detail response. List and embedded layouts
		// return drivers with their attributes alone.
		if (queryType == WebServiceQuery.DRIVER_DETAIL)	{
			contactNode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// The whole XML string is parsed again by a separate parser. Contacts are
					// replaced with whatever list it returns, without checking for empty, and
					// comments below are handled the same way.
					ContactParser cParser = new ContactParser(true, "driver");
					driver.setContacts(cParser.parseDataSet(xml));
				}
			});
			
			userNode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					UserParser uParser = new UserParser(WebServiceQuery.DRIVER_DETAIL, "fleetManager");
					List<User> users = uParser.parseDataSet(xml);
					// The fleet manager is set only when the user parse finds at least one user,
					// and the first one is taken.
					if (users.size() > 0) {
						driver.setFleetManager(users.get(0));
					}
				}
			});
			
			commentNode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					CommentParser comParser = new CommentParser("driver");
					driver.setComments(comParser.parseDataSet(xml));
				}
			});
		}
		
		// Parse errors are printed, and the drivers closed before the error are still returned.
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception e)	{
			e.printStackTrace();
		}		
		
		return drivers;
	}
	
}
