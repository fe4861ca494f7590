package com.tms.android.parsers;

import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.edi.EdiLogisticsTenderInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Reads the single ediLogisticsTenderInfo element the service returns for a movement's next load
 * tender.
 */
public class EdiLogisticsTenderInfoParser implements XmlParseable {
	RootElement root;

	public EdiLogisticsTenderInfoParser() {
		root = new RootElement("ediLogisticsTenderInfo");
	}

	@Override
	public List<EdiLogisticsTenderInfo> parseDataSet(String xml) {
		final List<EdiLogisticsTenderInfo> infos = new ArrayList<EdiLogisticsTenderInfo>();
		final EdiLogisticsTenderInfo info = new EdiLogisticsTenderInfo();

		root.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Boolean.parseBoolean gives false for an absent attribute or any text but "true".
				info.setAutoSendTender(Boolean.parseBoolean(attributes.getValue("autoSendTender")));
				info.setMustRespondByDate(attributes.getValue("mustRespondByDate"));
				info.setSendsCarrierPay(Boolean.parseBoolean(attributes.getValue("sendsCarrierPay")));
				info.setPurposeDescr(attributes.getValue("purposeDescr"));
				info.setError(attributes.getValue("error"));
			}
		});

		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				infos.add((EdiLogisticsTenderInfo) info.clone());
			}
		});

		// Parse errors are printed, returning what was read so far.
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return infos;
	}

}
