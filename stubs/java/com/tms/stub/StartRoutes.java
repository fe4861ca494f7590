package com.tms.stub;

import com.tms.stub.StubServer.Reply;

import org.w3c.dom.Element;

/**
 * Part of the stand-in back end (see StubServer): the start-up paths. The metadata, the vendor
 * portal's device lookup and push token, device registration by invitation, and the currency setup.
 * Data: metadata.xml, devices.xml, invitations.xml, currencyControl.xml, currencyTypes.xml.
 */
public class StartRoutes {

	static void register(StubServer s) {
		// The metadata of the company the companyId header names (the stored current one when none).
		s.route("GET", "/ws/metadata", r -> {
			Element meta = (Element) s.root("metadata").cloneNode(true);
			String companyId = r.header("companyId");
			if (companyId != null && !companyId.isEmpty()) {
				if (s.records("metadata").stream().noneMatch(e -> e.getTagName().equals("company") && e.getAttribute("id").equals(companyId))) {
					return Reply.text(406, "Unknown company " + companyId);
				}
				meta.setAttribute("companyId", companyId);
			}
			return Reply.xml(StubServer.xml(meta));
		});

		// Portal: the server URL this device registered with ({self} is this stub); empty when unknown.
		s.route("GET", "/ws/customerDevices", r -> {
			Element device = s.find("devices", "id", String.valueOf(r.header("deviceId")));
			String server = device == null ? "" : device.getAttribute("server").replace("{self}", s.baseUrl);
			return Reply.text(200, server);
		});
		s.route("PUT", "/ws/customerDevices/([^/]+)/updatePushToken", r -> {
			Element device = s.find("devices", "id", r.group(1));
			if (device == null) {
				return Reply.text(406, "Device not registered.");
			}
			device.setAttribute("pushToken", r.param("pushToken"));
			return Reply.text(200, "");
		});
		s.route("PUT", "/ws/customerDevices/clearPushToken", r -> {
			Element device = s.find("devices", "id", String.valueOf(r.header("deviceId")));
			if (device == null) {
				return Reply.text(406, "Device not registered.");
			}
			device.removeAttribute("pushToken");
			return Reply.text(200, "");
		});

		// Registration by invitation: answers the invitation's state and records the device.
		s.route("PUT", "/ws/registration/registerDevice", r -> {
			Element invitation = s.find("invitations", "id", String.valueOf(r.param("invitation")));
			if (invitation == null) {
				return Reply.text(200, "Invitation not found.");
			}
			String deviceId = String.valueOf(r.header("deviceId"));
			if (s.find("devices", "id", deviceId) != null) {
				return Reply.text(200, "Device ID is already registered.");
			}
			Element device = s.root("devices").getOwnerDocument().createElement("device");
			device.setAttribute("id", deviceId);
			device.setAttribute("server", "{self}");
			device.setAttribute("invitation", invitation.getAttribute("id"));
			s.root("devices").appendChild(device);
			return Reply.text(200, invitation.getAttribute("state"));
		});

		s.route("GET", "/ws/currency/currencyControl", r -> Reply.xml(StubServer.xml(s.root("currencyControl"))));
		s.route("GET", "/ws/currency/currencyTypes", r -> Reply.xml(s.listXml("currencyTypes", e -> true)));
	}
}
