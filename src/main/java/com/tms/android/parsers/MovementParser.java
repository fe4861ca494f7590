/*
 * Turns a movement XML document into Movement objects using Android's callback-based SAX element
 * tree. The constructor picks the root element and where movement elements sit for the given query
 * type. parseDataSet then hangs listeners on that tree and runs one parse. A single Movement is
 * filled from each movement start tag, and a clone of it is appended at the matching end tag. For
 * the single-movement document, each nested element's end tag starts a separate parser over the
 * whole XML string and attaches the result to the Movement before the movement's own end tag
 * clones it.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.drs.Carrier;
import com.tms.android.dsp.BrokerageStatus;
import com.tms.android.dsp.Movement;
import com.tms.android.dsp.Order;
import com.tms.android.dsp.Stop;
import com.tms.android.equip.Driver;
import com.tms.android.equip.Tractor;
import com.tms.android.equip.Trailer;
import com.tms.android.general.Currency;
import com.tms.android.general.User;
import com.tms.android.lib.WebServiceQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MovementParser implements XmlParseable {
	/**
	 * Kept so parseDataSet can decide whether to register the nested-element listeners, which
	 * happens only for MOVEMENT_DETAIL.
	 */
	int queryType;
	/**
	 * Listeners fire only for elements reached along the path from this root, so the root name
	 * must be the document's outer tag.
	 */
	RootElement root;
	/**
	 * Element whose start and end tags delimit one movement: a child of the root for list and
	 * order documents, the root itself for a single movement.
	 */
	Element movementNode;

	/** Sets up the element tree for the given query type
	 * @param queryType To determine the data set
	 */
	public MovementParser(int queryType) {
		this.queryType = queryType;
		
		// Each case fixes the expected shape: MOVEMENT_LIST reads collection/movement,
		// ORDER_DETAIL reads order/movement, MOVEMENT_DETAIL reads movement as the outer tag. Any
		// other value matches no case and leaves root and movementNode null, so parseDataSet needs
		// one of these three.
		switch (queryType){
		case WebServiceQuery.MOVEMENT_LIST:
			root = new RootElement("collection");
			movementNode = root.getChild("movement");
			break;
		case WebServiceQuery.ORDER_DETAIL:
			root = new RootElement("order");
			movementNode = root.getChild("movement");
			break;
		case WebServiceQuery.MOVEMENT_DETAIL:
			root = new RootElement("movement");
			// The document is one movement, so the root's own tags carry the movement attributes.
			movementNode = root;
			break;
		}
	}
	
	/**
	 * Builds the listeners, parses xml once and returns the movements in document order. The
	 * listeners capture movement, movements and xml, so the state for one parse lives inside this
	 * call.
	 */
	@Override
	public List<Movement> parseDataSet(final String xml) {
		// One Movement is refilled at every movement start tag and cloned at every end tag, so the
		// list gets one entry per movement element.
		final Movement movement = new Movement();
		final List<Movement> movements = new ArrayList<Movement>();
		
		// The child elements are looked up in every mode, but listeners go on them only for
		// MOVEMENT_DETAIL below; in the other modes they add nothing to the parse.
		final Element stopNode = movementNode.getChild("stop");
		final Element dispatcherUserNode = movementNode.getChild("dispatcherUser");
		final Element fleetManagerUserNode = movementNode.getChild("fleetManagerUser");
		final Element operationsUserNode = movementNode.getChild("operationsUser");
		final Element driver1Node = movementNode.getChild("driver1");
		final Element driver2Node = movementNode.getChild("driver2");
		final Element tractorNode = movementNode.getChild("tractor");
		final Element trailer1Node = movementNode.getChild("trailer1");
		final Element trailer2Node = movementNode.getChild("trailer2");
		final Element trailer3Node = movementNode.getChild("trailer3");
		final Element carrierNode = movementNode.getChild("carrier");
		final Element orderNode = movementNode.getChild("order");
		final Element brokerageStatusNode = movementNode.getChild("brokerageStatus");
		
		movementNode.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				// Attributes.getValue returns null for an absent attribute, so each start tag
				// overwrites every field, with the new value or with null, and nothing carries
				// over from the previous movement's attributes.
				movement.setCompanyId(attributes.getValue("companyId"));
				movement.setBrokerage(attributes.getValue("isBrokerage"));
				movement.setBrokerageStatus(attributes.getValue("brokerageStatus"));
				movement.setBrokerageStatusDescr(attributes.getValue("brokerageStatusDescr"));
				movement.setDestStopId(attributes.getValue("destStopId"));
				movement.setDispatcherUserId(attributes.getValue("dispatcherUserId"));
				movement.setId(attributes.getValue("id"));
				movement.setLoaded(attributes.getValue("loaded"));
				movement.setLTL(attributes.getValue("isLTL"));
				movement.setManifestId(attributes.getValue("manifestId"));
				movement.setMoveDistance(attributes.getValue("moveDistance"));
				movement.setMoveDistanceUm(attributes.getValue("moveDistanceUm"));
				movement.setOperationsUserId(attributes.getValue("operationsUserId"));
				movement.setOriginStopId(attributes.getValue("originStopId"));
				movement.setOverridePayRate(attributes.getValue("overridePayRate"));
				movement.setOverridePayeeId(attributes.getValue("overridePayeeId"));
				// The attribute read here is overrideTypeDescr, not overrideType.
				movement.setOverrideType(attributes.getValue("overrideTypeDescr"));
				movement.setOverrideUnitDesc(attributes.getValue("overrideUnitDesc"));
				movement.setOverrideUnits(attributes.getValue("overrideUnits"));
				movement.setPayDistance(attributes.getValue("payDistance"));
				movement.setPayDistanceUm(attributes.getValue("payDistanceUm"));
				movement.setSegAllocCode(attributes.getValue("segAllocCode"));
				movement.setStatus(attributes.getValue("status"));
				movement.setStatusDescr(attributes.getValue("statusDescr"));
				movement.setXfer2settleDate(attributes.getValue("xfer2settleDate"));
				movement.setXmit2driverDate(attributes.getValue("xmit2driverDate"));
				movement.setProfitPercentage(attributes.getValue("profitPercentage"));
				movement.setCarrierTractor(attributes.getValue("carrierTractor"));
				movement.setCarrierTrailer(attributes.getValue("carrierTrailer"));
				movement.setCarrierDriver(attributes.getValue("carrierDriver"));
				// The attribute name carrierDriverCell differs from the setter name.
				movement.setDriverCellNumber(attributes.getValue("carrierDriverCell"));
				movement.setUnlockTime(attributes.getValue("unlockTime"));
				movement.setLockedUserId(attributes.getValue("lockedUserId"));
				
				// Each money value is built from five attributes sharing a base name: the _n, _c,
				// _d and _r variants first and the bare name last, all passed straight to the
				// Currency constructor.
				movement.setOverrideMaxPay(new Currency(attributes.getValue("overrideMaxPay_n"), attributes.getValue("overrideMaxPay_c"), attributes.getValue("overrideMaxPay_d"), attributes.getValue("overrideMaxPay_r"), attributes.getValue("overrideMaxPay")));
				movement.setMaxBuy(new Currency(attributes.getValue("maxBuy_n"), attributes.getValue("maxBuy_c"), attributes.getValue("maxBuy_d"), attributes.getValue("maxBuy_r"), attributes.getValue("maxBuy")));
				movement.setOverridePayAmt(new Currency(attributes.getValue("overridePayAmt_n"), attributes.getValue("overridePayAmt_c"), attributes.getValue("overridePayAmt_d"), attributes.getValue("overridePayAmt_r"), attributes.getValue("overridePayAmt")));
				movement.setTargetPay(new Currency(attributes.getValue("targetPay_n"), attributes.getValue("targetPay_c"), attributes.getValue("targetPay_d"), attributes.getValue("targetPay_r"), attributes.getValue("targetPay")));
				movement.setOverrideTargetPay(new Currency(attributes.getValue("overrideTargetPay_n"), attributes.getValue("overrideTargetPay_c"), attributes.getValue("overrideTargetPay_d"), attributes.getValue("overrideTargetPay_r"), attributes.getValue("overrideTargetPay")));
				movement.setFreightRevenue(new Currency(attributes.getValue("freightRevenue_n"), attributes.getValue("freightRevenue_c"), attributes.getValue("freightRevenue_d"), attributes.getValue("freightRevenue_r"), attributes.getValue("freightRevenue")));
				movement.setOtherRevenue(new Currency(attributes.getValue("otherRevenue_n"), attributes.getValue("otherRevenue_c"), attributes.getValue("otherRevenue_d"), attributes.getValue("otherRevenue_r"), attributes.getValue("otherRevenue")));
				movement.setTotalRevenue(new Currency(attributes.getValue("totalRevenue_n"), attributes.getValue("totalRevenue_c"), attributes.getValue("totalRevenue_d"), attributes.getValue("totalRevenue_r"), attributes.getValue("totalRevenue")));
				movement.setProfit(new Currency(attributes.getValue("profit_n"), attributes.getValue("profit_c"), attributes.getValue("profit_d"), attributes.getValue("profit_r"), attributes.getValue("profit")));
				movement.setOtherPay(new Currency(attributes.getValue("otherPay_n"), attributes.getValue("otherPay_c"), attributes.getValue("otherPay_d"), attributes.getValue("otherPay_r"), attributes.getValue("otherPay")));
				movement.setTotalPay(new Currency(attributes.getValue("totalPay_n"), attributes.getValue("totalPay_c"), attributes.getValue("totalPay_d"), attributes.getValue("totalPay_r"), attributes.getValue("totalPay")));
			}
		});
		
		movementNode.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// Nested end tags fire before the parent's end tag, so in detail mode the child
				// objects are already set on movement when this clone is taken.
				movements.add((Movement) movement.clone());
			}
		});
		
		/*
		 * If we're using the expanded movement data set let's take care of
		 * the child objects
		 */
		if (queryType == WebServiceQuery.MOVEMENT_DETAIL){
			
			// Only a single-movement document gets here; list and order documents yield movements
			// with attributes only.
			dispatcherUserNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					// The sub-parser gets the whole XML string and runs its own full parse to find
					// the element named here. Only its first result is kept, and an empty result
					// leaves the field unchanged.
					UserParser uParser = new UserParser(queryType, "dispatcherUser");
					List<User> users = uParser.parseDataSet(xml);
					if (users.size() > 0)
						movement.setDispatcherUser(users.get(0));
				}
			});
			
			fleetManagerUserNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					UserParser uParser = new UserParser(queryType, "fleetManagerUser");
					List<User> users = uParser.parseDataSet(xml);
					if (users.size() > 0)
						movement.setFleetManagerUser(users.get(0));
				}
			});

			operationsUserNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					UserParser uParser = new UserParser(queryType, "operationsUser");
					List<User> users = uParser.parseDataSet(xml);
					if (users.size() > 0)
						movement.setOperationsUser(users.get(0));
				}
			});
			
			driver1Node.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					// driver1 and driver2 follow the same pattern with different element names, so
					// each driver comes from its own element.
					DriverParser dParser = new DriverParser(queryType, "driver1");
					List<Driver> driver = dParser.parseDataSet(xml);
					if (driver.size() > 0)
						movement.setDriver1(driver.get(0));
				}
			});
			
			driver2Node.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					DriverParser dParser = new DriverParser(queryType, "driver2");
					List<Driver> driver = dParser.parseDataSet(xml);
					if (driver.size() > 0)
						movement.setDriver2(driver.get(0));
				}
			});
			
			tractorNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					// Unlike the user, driver and trailer parsers, this one is given only the
					// query type and no element name.
					TractorParser tParser = new TractorParser(queryType);
					List<Tractor> tractor = tParser.parseDataSet(xml);
					if (tractor.size() > 0)
						movement.setTractor(tractor.get(0));
				}
			});
			
			trailer1Node.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					// The three trailer listeners differ only in element name and setter.
					TrailerParser tParser = new TrailerParser(queryType, "trailer1");
					List<Trailer> trailer = tParser.parseDataSet(xml);
					if (trailer.size() > 0)
						movement.setTrailer1(trailer.get(0));
				}
			});
			
			trailer2Node.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					TrailerParser tParser = new TrailerParser(queryType, "trailer2");
					List<Trailer> trailer = tParser.parseDataSet(xml);
					if (trailer.size() > 0)
						movement.setTrailer2(trailer.get(0));
				}
			});
			
			trailer3Node.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					TrailerParser tParser = new TrailerParser(queryType, "trailer3");
					List<Trailer> trailer = tParser.parseDataSet(xml);
					if (trailer.size() > 0)
						movement.setTrailer3(trailer.get(0));
				}
			});
			
			carrierNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					CarrierParser cParser = new CarrierParser(queryType);
					List<Carrier> carrier = cParser.parseDataSet(xml);
					if (carrier.size() > 0)
						movement.setCarrier(carrier.get(0));
				}
			});
			
			stopNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					// Fires once per stop element. Each time, the sub-parser reparses the whole
					// document and the full stop list replaces the previous one, so the final
					// value holds all stops.
					StopParser sParser = new StopParser(queryType, "stop");
					List<Stop> stops = sParser.parseDataSet(xml);
					if (stops.size() > 0)
						movement.setStops(stops);
				}
			});
			
			orderNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					// With MOVEMENT_DETAIL, OrderParser reads order children of a movement root.
					// In that mode OrderParser registers no nested listeners, so this never calls
					// back into MovementParser.
					OrderParser parser = new OrderParser(WebServiceQuery.MOVEMENT_DETAIL);
					List<Order> orders = parser.parseDataSet(xml);
					if (orders.size() > 0)
						movement.setOrders(orders);
				}
			});
			
			brokerageStatusNode.setEndElementListener(new EndElementListener() {
				
				@Override
				public void end() {
					// Only the first brokerage status parsed is kept.
					BrokerageStatusParser parser = new BrokerageStatusParser(false);
					List<BrokerageStatus> codes = parser.parseDataSet(xml);
					if (codes.size() > 0)
						movement.setBrokerageStatusObject(codes.get(0));
				}
			});
		}

		
		/** And finally run the parser.
		 */
		try {
			// The end listener fills movements during this call, so after an exception the
			// returned list still holds every movement whose end tag was reached.
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Empty when no movement element closed.
		return movements;
	}
}
