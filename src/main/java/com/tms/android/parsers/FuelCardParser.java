/*
 * Turns a collection of fuelCard elements into FuelCard objects with Android SAX listeners. One
 * working FuelCard is filled from each element's attributes at its start tag, and a clone is
 * appended at its end tag, so the list has one entry per completed element in document order. A
 * parse error is printed, and the cards finished so far are returned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.fuel.FuelCard;
import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class FuelCardParser {
    RootElement root;
    Element node;
    
    public FuelCardParser() {
        this.root = new RootElement("collection");
        this.node = root.getChild("fuelCard");
    }

    public List<FuelCard> parseDataSet(String xml) {
        final List<FuelCard> cardList = new ArrayList<FuelCard>();
        // Shared by both listeners and refilled for each card; every field set here is overwritten
        // at each start, with null for absent attributes and false for cardPayroll, so none of
        // these values carries over from one card to the next.
        final FuelCard c = new FuelCard();
        this.node.setStartElementListener(new StartElementListener() {

            public void start(Attributes at) {
                c.setAccountId(at.getValue("accountId"));
                c.setAssigneeType(at.getValue("assigneeType"));
                c.setCardStatus(at.getValue("cardStatus"));
                c.setChargeCode(at.getValue("chargeCode"));
                c.setDepositPayeeId(at.getValue("depositPayeeId"));
                c.setDriverId(at.getValue("driverId"));
                c.setFuelExpenseId(at.getValue("fuelExpenseId"));
                c.setId(at.getValue("id"));
                // cardPayroll is parsed only when the attribute is non-empty. Otherwise it is
                // reset to false. Boolean.parseBoolean yields
                // true only for "true", ignoring case.
                if (!Util.isEmptyString(at.getValue("isCardPayroll"))) {
                    c.setCardPayroll(Boolean.parseBoolean(at.getValue("isCardPayroll")));
                } else {
                    c.setCardPayroll(false);
                }
                c.setPayeeId(at.getValue("payeeId"));
                c.setSubAccount(at.getValue("subAccount"));
                c.setTimeZone(at.getValue("timeZone"));
                c.setTractorId(at.getValue("tractorId"));
                c.setTrailerId(at.getValue("trailerId"));
                c.setTypeDeposit(at.getValue("typeDeposit"));
                c.setCompanyId(at.getValue("companyId"));
            }
            
        });
        
        this.node.setEndElementListener(new EndElementListener() {

            public void end() {
                // A clone goes into the list because c is reused for the next fuelCard element.
                cardList.add((FuelCard) c.clone());
            }
            
        });
        
        // An error ends the pass early; cards whose end tag was already reached stay in the
        // returned list.
        try {
            Xml.parse(xml, root.getContentHandler());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return cardList;
    }
}
