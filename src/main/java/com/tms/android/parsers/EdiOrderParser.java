/*
 * Parses EDI order XML into EdiOrder objects with Android SAX element listeners. The query type
 * sets the expected layout: list and express queries expect a collection root with repeated
 * ediOrder children, and a detail query expects a single ediOrder root. One working EdiOrder is
 * filled from the attributes of each order start tag. Shipper, consignee and customer children
 * either copy a few attributes into reusable holders that are cloned onto the order, or, in detail
 * mode, are built by nested parsers that rerun over the whole XML string and whose first result is
 * attached. In detail mode, stop, other-charge, entered-user, map-error and profile children are
 * also attached, and each order end appends a clone of the working order to the result list.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.ar.Customer;
import com.tms.android.dsp.OrderOtherCharge;
import com.tms.android.dsp.Stop;
import com.tms.android.edi.EdiMapError;
import com.tms.android.edi.EdiOrder;
import com.tms.android.edi.EdiOrderProfile;
import com.tms.android.general.Currency;
import com.tms.android.general.User;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EdiOrderParser implements XmlParseable {

    /**
     * Root of the element tree that the listeners hang on; its content handler is what Xml.parse
     * drives.
     */
    RootElement root;
    /**
     * Element whose start and end tags mark one order: a child of the collection root for list and
     * express queries, and the root itself for detail.
     */
    Element orderNode;
    /**
     * Selects both the expected document layout and, in parseDataSet, whether child elements are
     * read from their own attributes or by running nested parsers over the whole document.
     */
    int queryType;

    /**
     * Only EDI_ORDER_LIST, EDI_ORDER_EXPRESS and EDI_ORDER_DETAIL set up root and orderNode; with
     * any other value both stay null and parseDataSet has nothing to register its listeners on.
     */
    public EdiOrderParser(int queryType) {
        this.queryType = queryType;
        if (queryType == WebServiceQuery.EDI_ORDER_LIST || queryType == WebServiceQuery.EDI_ORDER_EXPRESS) {
            this.root = new RootElement("collection");
            this.orderNode = root.getChild("ediOrder");
        } else if (queryType == WebServiceQuery.EDI_ORDER_DETAIL) {
            this.root = new RootElement("ediOrder");
            this.orderNode = this.root;
        }
    }

    /**
     * Registers listeners on the order element and its direct children, then runs one SAX pass
     * over xml and returns one EdiOrder for each order element that reached its end tag. In detail
     * mode the same string is also handed to nested parsers, so it must hold the whole document,
     * not a fragment.
     */
    @Override
    public List<EdiOrder> parseDataSet(final String xml) {
        
        final List<EdiOrder> ediOrders = new ArrayList<EdiOrder>();
        // One working instance is filled for each order and cloned when the order element ends.
        // Apart from error, shipper, consignee and customer, fields are not reset between orders,
        // so a value set on one order stays on this instance for the next unless the next order
        // sets it again.
        final EdiOrder ediOrder = new EdiOrder();
        // Reusable holders for list and express mode: a start listener fills them and the matching
        // end listener attaches a clone, so each order gets its own Stop or Customer object.
        final Stop shipper = new Stop();
        final Stop consignee = new Stop();
        final Customer customer = new Customer();
        // getChild matches only elements directly inside the order element, so a shipper, stop or
        // customer tag nested any deeper fires none of these listeners.
        Element shipperNode = orderNode.getChild("shipper");
        Element consigneeNode = orderNode.getChild("consignee");
        Element stopNode = orderNode.getChild("stop");
        Element enteredUserNode = orderNode.getChild("enteredUser");
        Element otherChargeNode = orderNode.getChild("otherCharge");
        Element customerNode = orderNode.getChild("customer");
        Element ediMapErrorNode = orderNode.getChild("ediMapError");
        Element profileNode = orderNode.getChild("ediOrderProfile");
        
        // Filled and cloned only in detail mode, because list and express modes never register
        // profile listeners.
        final EdiOrderProfile profile = new EdiOrderProfile();
        
        // Fires at each order start tag, before any child element, so every scalar field is set
        // here from that tag's attributes; getValue returns null for a missing attribute, which
        // overwrites the previous order's value.
        orderNode.setStartElementListener(new StartElementListener(){

            public void start(Attributes at) {
                
                // Cleared first because the working instance still holds them from the previous
                // order; an order without a shipper, consignee or customer element therefore ends
                // up with null rather than the earlier order's value.
                ediOrder.setShipper(null);
                ediOrder.setConsignee(null);
                ediOrder.setCustomer(null);
                ediOrder.setId(at.getValue("id"));
                ediOrder.setBillDistance(at.getValue("billDistance"));
                ediOrder.setPieces(at.getValue("pieces"));
                ediOrder.setWeight(at.getValue("weight"));
                ediOrder.setRateUnits(at.getValue("units"));
                ediOrder.setRate(at.getValue("rate"));
                ediOrder.setRevenueCodeId(at.getValue("revenueCodeId"));
                ediOrder.setOrderTypeId(at.getValue("orderTypeId"));
                ediOrder.setCommodityId(at.getValue("commodityId"));
                ediOrder.setStatus(at.getValue("statusDescr"));
                ediOrder.setRateType(at.getValue("rateTypeDescr"));
                ediOrder.setOrderedDate(at.getValue("orderedDate"));
                ediOrder.setIsHazmat(at.getValue("isHazmat"));
                ediOrder.setHazmatCode(at.getValue("hazmatCode"));
                ediOrder.setEquipmentTypeId(at.getValue("equipmentTypeId"));
                ediOrder.setCollectionMethod(at.getValue("collectionMethod"));
                ediOrder.setCompanyId(at.getValue("companyId"));
                ediOrder.setRecurringOrderId(at.getValue("recurringOrderId"));
                ediOrder.setCommodityDescr(at.getValue("commodityDescr"));
                ediOrder.setBlnum(at.getValue("bol"));
                ediOrder.setConsigneeRefNo(at.getValue("consigneeRefno"));
                ediOrder.setIsBolReceived(at.getValue("isBolReceived"));
                ediOrder.setIsReadyToBill(at.getValue("isReadyToBill"));
                ediOrder.setXferToBillingDate(at.getValue("transferredToBillingDate"));
                ediOrder.setBillDate(at.getValue("billDate"));
                ediOrder.setInvoiceRecvDate(at.getValue("invoiceRecvDate"));
                ediOrder.setConsigneeStopId(at.getValue("consigneeStopId"));
                ediOrder.setShipperStopId(at.getValue("shipperStopId"));
                ediOrder.setBillMethodDescr(at.getValue("collectionMethodDescr"));
                ediOrder.setMinWeight(at.getValue("rateMinWeight"));
                ediOrder.setWeightUM(at.getValue("weightUM"));
                ediOrder.setMinWeightUM(at.getValue("minWeightUM"));
                
                // Each money field gets a new Currency built from five attributes sharing one
                // prefix, so an order already cloned into the list keeps its own Currency object
                // when the next order assigns a fresh one.
                ediOrder.setFreightCharge(new Currency(at.getValue("freightCharge_n"),
                                                        at.getValue("freightCharge_c"),
                                                        at.getValue("freightCharge_d"),
                                                        at.getValue("freightCharge_r"),
                                                        at.getValue("freightCharge")));
                ediOrder.setTotalCharge(new Currency(at.getValue("totalCharge_n"),
                                                        at.getValue("totalCharge_c"),
                                                        at.getValue("totalCharge_d"),
                                                        at.getValue("totalCharge_r"),
                                                        at.getValue("totalCharge")));
                ediOrder.setPayGross(new Currency(at.getValue("payGross_n"),
                                                        at.getValue("payGross_c"),
                                                        at.getValue("payGross_d"),
                                                        at.getValue("payGross_r"),
                                                        at.getValue("payGross")));
                ediOrder.setOtherChargeTotal(new Currency(at.getValue("otherChargeTotal_n"),
                                                        at.getValue("otherChargeTotal_c"),
                                                        at.getValue("otherChargeTotal_d"),
                                                        at.getValue("otherChargeTotal_r"),
                                                        at.getValue("otherChargeTotal")));
                
                ediOrder.setPartnerId(at.getValue("partnerID"));
                ediOrder.setAltPartnerId(at.getValue("altPartnerID"));
                ediOrder.setVersion(at.getValue("version"));
                ediOrder.setDirection(at.getValue("direction"));
                ediOrder.setDirectionDescr(at.getValue("directionDescr"));
                ediOrder.setShipmentID(at.getValue("shipmentID"));
                ediOrder.setPurpose(at.getValue("purpose"));
                ediOrder.setPurposeDescr(at.getValue("purposeDescr"));
                ediOrder.setAppType(at.getValue("appType"));
                ediOrder.setAppTypeDescr(at.getValue("appTypeDescr"));
                ediOrder.setIsaControlNo(at.getValue("isaControlNo"));
                ediOrder.setGsControlNo(at.getValue("gsControlNo"));
                ediOrder.setStControlNo(at.getValue("stControlNo"));
                ediOrder.setOrderId(at.getValue("orderID"));
                ediOrder.setGsDate(at.getValue("gsDate"));
                ediOrder.setCreateDate(at.getValue("createDate"));
                ediOrder.setMustRespondByDate(at.getValue("mustRespondByDate"));
                ediOrder.setOriginalOrder(at.getValue("originalOrder"));
                ediOrder.setChangedOrder(at.getValue("changedOrder"));
                ediOrder.setCancelledOrder(at.getValue("cancelledOrder"));
                ediOrder.setCarrierID(at.getValue("carrierID"));
                ediOrder.setManifestID(at.getValue("manifestID"));
                // error is read from the attribute when present and cleared to 0 when absent. A
                // non-numeric value throws NumberFormatException, which ends the whole parse.
                if (at.getValue("error") != null) {
                    ediOrder.setError(Integer.parseInt(at.getValue("error")));
                } else {
                    ediOrder.setError(0);
                }
                ediOrder.setErrorDescr(at.getValue("errorDescr"));
                ediOrder.setTenderStatus(at.getValue("tenderStatus"));
                ediOrder.setReadyToSend(at.getValue("readyToSend"));
                ediOrder.setReplyAction(at.getValue("replyAction"));    
                ediOrder.setReplyActionDescr(at.getValue("replyActionDescr"));
                ediOrder.setReplyDate(at.getValue("replyDate"));
                // Same rule as error: cleared to 0 when absent, and a non-numeric value aborts the
                // parse.
                if (at.getValue("replyError") != null) {
                    ediOrder.setReplyError(Integer.parseInt(at.getValue("replyError")));
                } else {
                    ediOrder.setReplyError(0);
                }
                ediOrder.setReplyErrorDescr(at.getValue("replyErrorDescr"));
                ediOrder.setReplyReason(at.getValue("replyReason"));
                ediOrder.setReplyRemarks(at.getValue("replyRemarks"));
                ediOrder.setReplyBatchId(at.getValue("replyBatchID"));
                ediOrder.setCustomerId(at.getValue("customerId"));
                ediOrder.setTenderStatusDescr(at.getValue("tenderStatusDescr"));
                ediOrder.setReadyToSendDescr(at.getValue("readyToSendDescr"));
                ediOrder.setRequiresReply(at.getValue("requiresReply"));
                
            }
            
        });
        
        // The order's end tag comes after every child's end tag, so the clone taken here already
        // holds its shipper, consignee, customer and detail children; an order whose end tag is
        // never reached is not added.
        orderNode.setEndElementListener(new EndElementListener(){
            public void end() {
                // A clone is added because ediOrder itself is refilled by the next order's start
                // listener.
                ediOrders.add((EdiOrder) ediOrder.clone());
            }});
        
        shipperNode.setStartElementListener(new StartElementListener(){
            public void start(Attributes at) {
                // In detail mode the attributes are ignored here, and the full Stop is built when
                // the element ends.
                if (queryType != WebServiceQuery.EDI_ORDER_DETAIL) {
                    shipper.setLocationId(at.getValue("locationId"));
                    shipper.setLocationName(at.getValue("locationName"));
                    shipper.setCity(at.getValue("city"));
                    shipper.setState(at.getValue("state"));
                    shipper.setZip(at.getValue("zip"));
                }
            }
        });
        
        shipperNode.setEndElementListener(new EndElementListener(){
            public void end() {
                if (queryType == WebServiceQuery.EDI_ORDER_DETAIL) {
                    // StopParser runs over the whole xml string, not just this element, and only
                    // its first shipper result is kept; if it finds none, the shipper stays null
                    // from the order start.
                    StopParser sp = new StopParser(queryType, "shipper");
                    List<Stop> shippers = sp.parseDataSet(xml);
                    if (shippers.size() > 0) {
                        ediOrder.setShipper(shippers.get(0));
                    }
                }
                else {
                    // Cloned so that the next order's shipper start, which refills this same
                    // holder, does not change the Stop already attached.
                    ediOrder.setShipper((Stop) shipper.clone());
                }
            }});
        
        consigneeNode.setStartElementListener(new StartElementListener(){
            public void start(Attributes at) {
                if (queryType != WebServiceQuery.EDI_ORDER_DETAIL) {
                    consignee.setLocationId(at.getValue("locationId"));
                    consignee.setLocationName(at.getValue("locationName"));
                    consignee.setCity(at.getValue("city"));
                    consignee.setState(at.getValue("state"));
                    consignee.setZip(at.getValue("zip"));
                }
            }});
        
        consigneeNode.setEndElementListener(new EndElementListener(){
            public void end() {
                if (queryType == WebServiceQuery.EDI_ORDER_DETAIL) {
                    // Same pattern as the shipper: the whole document is reparsed, the first
                    // consignee is kept, and nothing is set when the list is empty.
                    StopParser sp = new StopParser(queryType, "consignee");
                    List<Stop> consignees = sp.parseDataSet(xml);
                    if (consignees.size() > 0) {
                        ediOrder.setConsignee(consignees.get(0));
                    }
                }
                else {
                    ediOrder.setConsignee((Stop) consignee.clone());
                }
            }});
        
        customerNode.setStartElementListener(new StartElementListener(){
            public void start(Attributes at) {
                if (queryType != WebServiceQuery.EDI_ORDER_DETAIL) {
                    // Only the id is copied; the holder's other fields are never set by this
                    // parser.
                    customer.setId(at.getValue("id"));
                }
            }});
        
        customerNode.setEndElementListener(new EndElementListener(){
            public void end() {
                if (queryType == WebServiceQuery.EDI_ORDER_DETAIL) {
                    // CustomerParser is given only the query type, and its first result from the
                    // whole document becomes the order's customer.
                    CustomerParser cp = new CustomerParser(queryType);
                    List<Customer> customers = cp.parseDataSet(xml);
                    if (customers.size() > 0) {
                        ediOrder.setCustomer(customers.get(0));
                    }
                }
                else {
                    ediOrder.setCustomer((Customer) customer.clone());
                }
            }});
        
        // parse complex details 
        
        if (queryType == WebServiceQuery.EDI_ORDER_DETAIL) {
            
            // Fires at every stop element's end, and each time reparses the whole document and
            // replaces the stop list; an empty result leaves stops as they were on the working
            // instance.
            stopNode.setEndElementListener(new EndElementListener(){
                public void end() {
                    StopParser sp = new StopParser(queryType, "stop");
                    List<Stop> stops = sp.parseDataSet(xml);
                    if (stops.size() > 0) {
                        ediOrder.setStops(stops);
                    }
                }});
            
            // Other charges work the same way: the full list comes from one OtherChargeParser pass
            // over the whole document, and nothing is set when it finds none.
            otherChargeNode.setEndElementListener(new EndElementListener(){
                public void end() {
                    OtherChargeParser ocp = new OtherChargeParser(queryType);
                    List<OrderOtherCharge> otherCharges = ocp.parseDataSet(xml);
                    if (otherCharges.size() > 0) {
                        ediOrder.setOrderOtherCharges(otherCharges);
                    }
                }});
            
            // Only the first user found under the enteredUser tag name is kept.
            enteredUserNode.setEndElementListener(new EndElementListener(){
                public void end() {
                    UserParser up = new UserParser(queryType, "enteredUser");
                    List<User> users = up.parseDataSet(xml);
                    if (users.size() > 0) {
                        ediOrder.setEnteredUser(users.get(0));
                    }
                }});
            
            // EdiMapErrorParser takes no query type, and an empty result leaves the order's map
            // errors untouched.
            ediMapErrorNode.setEndElementListener(new EndElementListener(){
                public void end() {
                    EdiMapErrorParser emp = new EdiMapErrorParser();
                    List<EdiMapError> errors = emp.parseDataSet(xml);
                    if (errors.size() > 0) {
                        ediOrder.setEdiMapErrors(errors);
                    }
                }});
            
            // The profile holder is filled from attributes here and cloned onto the order when the
            // profile ends, like the list-mode shipper.
            profileNode.setStartElementListener(new StartElementListener(){
                public void start(Attributes at) {
                    profile.setCompanyId(at.getValue("companyId"));
                    profile.setId(at.getValue("id"));
                    profile.setPartnerId(at.getValue("partnerId"));
                    profile.setAltPartnerId(at.getValue("altPartnerId"));
                    profile.setVersion(at.getValue("version"));
                    profile.setDirection(at.getValue("direction"));
                    profile.setDirectionDescr(at.getValue("directionDescr"));
                    profile.setRequiresReply(at.getValue("requiresReply"));
                }
            });
            
            profileNode.setEndElementListener(new EndElementListener(){
                public void end() {
                    ediOrder.setProfile((EdiOrderProfile) profile.clone());
                }});
            
        }
        
        // Any exception, including a NumberFormatException from the error or replyError
        // attributes, stops the pass; it is printed, and the orders completed before it are still
        // returned.
        try {
            Xml.parse(xml, root.getContentHandler());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // Empty when xml holds no order element or fails before the first order's end tag.
        return ediOrders;
    }

}
