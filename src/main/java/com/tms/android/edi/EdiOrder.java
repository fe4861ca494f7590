/*
 * Extends Order with the EDI partner, control-number, reply and tender-status fields of an order,
 * held mostly as plain strings. The four date fields are the exception: they are stored as Date,
 * parsed from strings through a per-instance DataFormatter when set and formatted back to strings
 * when read. The static buildSearchXml turns a map of search-field values into an ediOrderSearch
 * XML element. Unlisted keys become attributes of that element, and shipper, consignee and
 * customer keys go into nested child elements under renamed attributes. Some values are first
 * converted to codes, either a first character or a display-to-database lookup in string-array
 * resources.
 */
package com.tms.android.edi;

import android.content.res.Resources;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.dsp.AddressStringParser;
import com.tms.android.dsp.Order;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XMLHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EdiOrder extends Order {
    /**
     * Fixed serialization version id; changing it stops instances serialized under the old id from
     * being read back into this class.
     */
    private static final long serialVersionUID = 6248515967410458901L;
    private String partnerId;
    private String altPartnerId;
    private String version;
    private String direction;
    private String directionDescr;
    private String shipmentID;
    private String purpose;
    private String purposeDescr;
    private String appType;
    private String appTypeDescr;
    private String readyToSend;
    private String readyToSendDescr;
    private String requiresReply;
    private String replyBatchId;
    private String isaControlNo;
    private String gsControlNo;
    private String stControlNo;
    private String orderId; // EDI order ID
    private String originalOrder;
    private String changedOrder;
    private String cancelledOrder;
    private String customerId;
    private String carrierID;
    private String manifestID;
    private String replyAction;
    private String replyActionDescr;
    private String replyReason;
    private String replyRemarks;
    private String tenderStatus;
    private String tenderStatusDescr;
    /**
     * These four dates are never exposed as Date: their setters accept strings parsed by
     * formatter.dateConvert, and their getters return formatter.dateOutConvert(date, false), so
     * callers only ever see and supply formatted text.
     */
    private Date gsDate;
    private Date createDate;
    private Date mustRespondByDate;
    private EdiOrderProfile profile;
    /**
     * Stays 0 unless setError is called; the same holds for replyError.
     */
    private int error;
    private String errorDescr;
    private Date replyDate;
    private int replyError;
    private String replyErrorDescr;
    /**
     * Left null by the constructor; addEdiMapErrors can only be used after setEdiMapErrors has
     * supplied a list.
     */
    private List<EdiMapError> ediMapErrors;

    /**
     * Each instance builds its own DataFormatter from LoadMaster.getLoadmasterContext(); every
     * date getter and setter below goes through this object.
     */
    private DataFormatter formatter = new DataFormatter(LoadMaster.getLoadmasterContext());

    /**
     * Runs Order's constructor and then sets the map-error list explicitly to null, so no list
     * exists until a caller provides one.
     */
    public EdiOrder() {
        super();
        ediMapErrors = null;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getAltPartnerId() {
        return altPartnerId;
    }

    public void setAltPartnerId(String altPartnerId) {
        this.altPartnerId = altPartnerId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirectionDescr() {
        return directionDescr;
    }

    public void setDirectionDescr(String directionDescr) {
        this.directionDescr = directionDescr;
    }

    public String getShipmentID() {
        return shipmentID;
    }

    public void setShipmentID(String shipmentID) {
        this.shipmentID = shipmentID;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getPurposeDescr() {
        return purposeDescr;
    }

    public void setPurposeDescr(String purposeDescr) {
        this.purposeDescr = purposeDescr;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppTypeDescr() {
        return appTypeDescr;
    }

    public void setAppTypeDescr(String appTypeDescr) {
        this.appTypeDescr = appTypeDescr;
    }

    public String getIsaControlNo() {
        return isaControlNo;
    }

    public void setIsaControlNo(String isaControlNo) {
        this.isaControlNo = isaControlNo;
    }

    public String getGsControlNo() {
        return gsControlNo;
    }

    public void setGsControlNo(String gsControlNo) {
        this.gsControlNo = gsControlNo;
    }

    public String getStControlNo() {
        return stControlNo;
    }

    public void setStControlNo(String stControlNo) {
        this.stControlNo = stControlNo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the stored Date rendered by the formatter rather than the Date itself; a value set
     * through setGsDate comes back in the formatter's output format, not necessarily as the exact
     * string that was passed in.
     */
    public String getGsDate() {
        return formatter.dateOutConvert(gsDate, false);
    }

    /**
     * Parses the string with formatter.dateConvert and keeps only the resulting Date; the original
     * text is not retained.
     */
    public void setGsDate(String gsDate) {
        this.gsDate = formatter.dateConvert(gsDate);
    }

    public String getCreateDate() {
        return formatter.dateOutConvert(createDate, false);
    }

    public void setCreateDate(String createDate) {
        this.createDate = formatter.dateConvert(createDate);
    }

    public String getMustRespondByDate() {
        return formatter.dateOutConvert(mustRespondByDate, false);
    }

    public void setMustRespondByDate(String mustRespondByDate) {
        this.mustRespondByDate = formatter.dateConvert(mustRespondByDate);
    }

    public String getOriginalOrder() {
        return originalOrder;
    }

    public void setOriginalOrder(String originalOrder) {
        this.originalOrder = originalOrder;
    }

    public String getChangedOrder() {
        return changedOrder;
    }

    public void setChangedOrder(String changedOrder) {
        this.changedOrder = changedOrder;
    }

    public String getCancelledOrder() {
        return cancelledOrder;
    }

    public void setCancelledOrder(String cancelledOrder) {
        this.cancelledOrder = cancelledOrder;
    }

    public String getCarrierID() {
        return carrierID;
    }

    public void setCarrierID(String carrierID) {
        this.carrierID = carrierID;
    }

    public String getManifestID() {
        return manifestID;
    }

    public void setManifestID(String manifestID) {
        this.manifestID = manifestID;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getErrorDescr() {
        return errorDescr;
    }

    public void setErrorDescr(String errorDescr) {
        this.errorDescr = errorDescr;
    }

    public String getTenderStatus() {
        return tenderStatus;
    }

    public void setTenderStatus(String tenderStatus) {
        this.tenderStatus = tenderStatus;
    }

    public String getReadyToSend() {
        return readyToSend;
    }

    public void setReadyToSend(String readyToSend) {
        this.readyToSend = readyToSend;
    }

    public String getReplyAction() {
        return replyAction;
    }

    public void setReplyAction(String replyAction) {
        this.replyAction = replyAction;
    }

    public String getReplyActionDescr() {
        return replyActionDescr;
    }

    public void setReplyActionDescr(String replyActionDescr) {
        this.replyActionDescr = replyActionDescr;
    }

    /**
     * Formatted the same way as the other dates, from the Date parsed in setReplyDate.
     */
    public String getReplyDate() {
        return formatter.dateOutConvert(replyDate, false);
    }

    public void setReplyDate(String replyDate) {
        this.replyDate = formatter.dateConvert(replyDate);
    }

    public int getReplyError() {
        return replyError;
    }

    public void setReplyError(int replyError) {
        this.replyError = replyError;
    }

    public String getReplyErrorDescr() {
        return replyErrorDescr;
    }

    public void setReplyErrorDescr(String replyErrorDescr) {
        this.replyErrorDescr = replyErrorDescr;
    }

    public String getReplyReason() {
        return replyReason;
    }

    public void setReplyReason(String replyReason) {
        this.replyReason = replyReason;
    }

    public String getReplyRemarks() {
        return replyRemarks;
    }

    public void setReplyRemarks(String replyRemarks) {
        this.replyRemarks = replyRemarks;
    }

    public List<EdiMapError> getEdiMapErrors() {
        return ediMapErrors;
    }

    public void setEdiMapErrors(List<EdiMapError> ediMapErrors) {
        this.ediMapErrors = ediMapErrors;
    }

    /**
     * Appends to whatever list setEdiMapErrors stored. With the constructor's null list this
     * throws NullPointerException, and a fixed-size list such as one from Arrays.asList throws
     * UnsupportedOperationException, so a growable list must be set first.
     */
    public void addEdiMapErrors(EdiMapError eme) {
        this.ediMapErrors.add(eme);
    }

    public String getReplyBatchId() {
        return replyBatchId;
    }

    public void setReplyBatchId(String replyBatchId) {
        this.replyBatchId = replyBatchId;
    }

    public EdiOrderProfile getProfile() {
        return profile;
    }

    public void setProfile(EdiOrderProfile profile) {
        this.profile = profile;
    }

    /**
     * Overrides Order's accessor to return this class's own customerId field, so code holding the
     * object as an Order reads the EDI customer id set here.
     */
    @Override
    public String getCustomerId() {
        return customerId;
    }

    /**
     * Writes only this class's customerId field, paired with the override of getCustomerId above.
     */
    @Override
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getTenderStatusDescr() {
        return tenderStatusDescr;
    }

    public void setTenderStatusDescr(String tenderStatusDescr) {
        this.tenderStatusDescr = tenderStatusDescr;
    }

    public String getReadyToSendDescr() {
        return readyToSendDescr;
    }

    public void setReadyToSendDescr(String readyToSendDescr) {
        this.readyToSendDescr = readyToSendDescr;
    }

    public String getRequiresReply() {
        return requiresReply;
    }

    public void setRequiresReply(String requiresReply) {
        this.requiresReply = requiresReply;
    }

    /**
     * Joins code and description as "code: description", skipping whichever part is null. With
     * appType "X" and appTypeDescr "Y" the result is "X: Y", with only the description it is "Y",
     * with only the code it is "X: " with a trailing space, and with both null it is "".
     */
    public String getAppTypeAndDescr() {
        StringBuilder builder = new StringBuilder();

        if (appType != null) {
            builder.append(appType + ": ");
        }
        if (appTypeDescr != null) {
            builder.append(appTypeDescr);
        }
        return builder.toString();
    }

    /**
     * Every map entry becomes one attribute, and each value is escaped with
     * XMLHelper.protectSpecialCharacters except the city/state/zip ones. Entries come from a
     * HashMap key set, so attribute order within each element is unspecified. Shipper and
     * consignee keys are renamed to shared location attribute names, customer keys to
     * name/addr1/addr2, and any other key keeps its own name on the ediOrderSearch element. The
     * builders are seeded with an open tag and a trailing space so attributes can be appended
     * directly.
     */
    public static String buildSearchXml(HashMap<String, String> data, Resources res) {
        StringBuilder orderBuilder = new StringBuilder("<ediOrderSearch ");
        StringBuilder shipperBuilder = new StringBuilder("<shipperSearch ");
        StringBuilder consigneeBuilder = new StringBuilder("<consigneeSearch ");
        StringBuilder customerBuilder = new StringBuilder("<customerSearch ");
        // Holds a converted value for the current order-level key; when it stays null the raw map
        // value is written instead.
        String charval = null;

        // Membership in these three lists decides which child element a key goes to; a key listed
        // here but given no branch below would be silently dropped, since the else branch for
        // order attributes is then skipped.
        List<String> shipperTags = Arrays.asList("shipperId", "shipperName", "shipperAddress", "shipperCsz",
                "shipperZone", "shipperContactName", "shipperContactPhone", "scheduledShipEarly",
                "actualShipDate", "scheduledShipLate");
        List<String> consigneeTags = Arrays.asList("consigneeId", "consigneeName", "consigneeAddress",
                "consigneeCsz", "consigneeZone", "consigneeContactName", "consigneeContactPhone",
                "scheduledDelEarly", "actualDelDate", "scheduledDelLate");
        List<String> customerTags = Arrays.asList("customerName", "customerAddr1", "customerAddr2", "customerCsz");
        // Display-to-database lookups pair the two arrays of each resource by index: the position
        // of the user-visible value in the first array selects the code at the same position in
        // the second. The paired arrays must keep the same length and order.
        List<String> appTypeValues = Arrays.asList(res.getStringArray(R.array.edi_app_type));
        List<String> appTypeDbValues = Arrays.asList(res.getStringArray(R.array.edi_app_type_db_values));
        List<String> replyActionValues = Arrays.asList(res.getStringArray(R.array.edi_reply_action));
        List<String> replyActionDbValues = Arrays.asList(res.getStringArray(R.array.edi_reply_action_db_values));
        List<String> tenderStatusValues = Arrays.asList(res.getStringArray(R.array.edi_tender_status));
        List<String> tenderStatusDbValues = Arrays.asList(res.getStringArray(R.array.edi_tender_status_db_values));

        for (String key : data.keySet()) {
            if (shipperTags.contains(key)) {
                if (key.equals("shipperName")) {
                    shipperBuilder.append("locationName" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("shipperId")) {
                    shipperBuilder.append("locationId" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("shipperAddress")) {
                    shipperBuilder.append("address" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("shipperZone")) {
                    shipperBuilder.append("zone" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("shipperContactName")) {
                    shipperBuilder.append("contactName" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("shipperContactPhone")) {
                    shipperBuilder.append("phone" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("scheduledShipEarly")) {
                    shipperBuilder.append("scheduledArrivalEarly" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("scheduledShipLate")) {
                    shipperBuilder.append("scheduledArrivalLate" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("actualShipDate")) {
                    // Shipper and consignee keys are renamed to the shared location attribute
                    // names, so the actual ship date goes out as the shipper's actualArrival.
                    shipperBuilder.append("actualArrival" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("shipperCsz")) {
                    // The city/state/zip text is handed to AddressStringParser.getXmlSearchString
                    // and its result is appended as-is, without the name="..." wrapping or
                    // escaping applied to the other attributes here.
                    shipperBuilder.append(AddressStringParser.getXmlSearchString(data.get(key))); }
            }
            else if (consigneeTags.contains(key)) {
                if (key.equals("consigneeName")) {
                    consigneeBuilder.append("locationName" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("consigneeId")) {
                    consigneeBuilder.append("locationId" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("consigneeAddress")) {
                    consigneeBuilder.append("address" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("consigneeZone")) {
                    consigneeBuilder.append("zone" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("consigneeContactName")) {
                    consigneeBuilder.append("contactName" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("consigneeContactPhone")) {
                    consigneeBuilder.append("phone" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("scheduledDelEarly")) {
                    consigneeBuilder.append("scheduledArrivalEarly" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("scheduledDelLate")) {
                    consigneeBuilder.append("scheduledArrivalLate" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("actualDelDate")) {
                    consigneeBuilder.append("actualArrival" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("consigneeCsz")) {
                    consigneeBuilder.append(AddressStringParser.getXmlSearchString(data.get(key))); }
            }
            else if (customerTags.contains(key)) {
                if (key.equals("customerName")) {
                    customerBuilder.append("name" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("customerAddr1")) {
                    customerBuilder.append("addr1" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("customerAddr2")) {
                    customerBuilder.append("addr2" + "=\"" + XMLHelper.protectSpecialCharacters(data.get(key)) + "\" "); }
                else if (key.equals("customerCsz")) {
                    customerBuilder.append(AddressStringParser.getXmlSearchString(data.get(key))); }
            }
            else {
                // Boolean filters are translated by Util.getBooleanSearchValue instead of being
                // sent as typed.
                if (key.equals("isBolReceived") || key.equals("isReadyToBill") || key.equals("isHazmat")) {
                    charval = Util.getBooleanSearchValue(data.get(key));
                }
                else if (key.equals("status") || key.equals("rateType")) {
                    if (!Util.isEmptyString(data.get(key))) {
                        charval = String.valueOf(data.get(key).charAt(0));
                    }
                }
                else if (key.equals("collectionMethod")) {
                    if (!Util.isEmptyString(data.get(key))) {
                        if (data.get(key).equals("Cash On Delivery")) {
                            charval = "D";
                        } else {
                            charval = String.valueOf(data.get(key).charAt(0));
                        }
                    }
                }
                else if (key.equals("direction")) {
                    charval = String.valueOf(data.get(key).charAt(0));
                }
                else if (key.equals("appType")) {
                    // indexOf returns -1 for a value missing from the display array, and get(-1)
                    // then throws, so appType, replyAction and tenderStatus must be one of the
                    // resource entries.
                    charval = appTypeDbValues.get(appTypeValues.indexOf(data.get(key)));
                }
                else if (key.equals("replyAction")) {
                    charval = replyActionDbValues.get(replyActionValues.indexOf(data.get(key)));
                }
                else if (key.equals("tenderStatus")) {
                    charval = tenderStatusDbValues.get(tenderStatusValues.indexOf(data.get(key)));
                }
                // Every key that reaches this point is written under its own map key name, whether
                // or not one of the branches above recognised it.
                orderBuilder.append(key + "=\"" + XMLHelper.protectSpecialCharacters(charval == null ? data.get(key) : charval)
                        + "\" ");
                // Reset so that a converted value cannot carry over to the next key, which may
                // take no conversion branch.
                charval = null;
            }
        }

        // Closes the start tag of the root element so the child elements that follow sit inside
        // it.
        orderBuilder.append(">");
        // The seeded prefixes are 15 characters for shipper, 17 for consignee and 16 for customer,
        // so a length above 18 means at least one attribute was appended. Even the shortest,
        // zone="" plus its space, is 8 characters and lifts the shipper builder to 23. A child
        // element is therefore emitted only when the map held one of its keys.
        if (shipperBuilder.length() > 18) {
            orderBuilder.append(shipperBuilder.toString() + " />"); }
        if (consigneeBuilder.length() > 18) {
            orderBuilder.append(consigneeBuilder.toString() + " />"); }
        if (customerBuilder.length() > 18) {
            orderBuilder.append(customerBuilder.toString() + " />"); }
        // With an empty map the result is just the empty root element, "<ediOrderSearch
        // ></ediOrderSearch>".
        orderBuilder.append("</ediOrderSearch>");

        return orderBuilder.toString();
    }

}
