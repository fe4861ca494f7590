/*
 * Reads the latitude and longitude attributes of a single position root element into a
 * GeocodedPosition. The object is created before parsing and returned even when parsing fails, in
 * which case the failure is logged and the coordinates hold whatever was set before the error, if
 * anything.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.general.GeocodedPosition;

import org.xml.sax.Attributes;

public class GeocodedPositionParser {
    RootElement root;
    Element positionNode;
    
    public GeocodedPositionParser() {
        this.root = new RootElement("position");
        this.positionNode = this.root;
    }
    
    public GeocodedPosition parseDataSet(String xml) {
        final GeocodedPosition pos = new GeocodedPosition();
        this.positionNode.setStartElementListener(new StartElementListener() {
            public void start(Attributes at) {
                // Values are stored as the raw attribute strings, and an absent attribute gives
                // null.
                pos.setLatitude(at.getValue("latitude"));
                pos.setLongitude(at.getValue("longitude"));
            }
        });
        
        try {
            Xml.parse(xml, root.getContentHandler());
        }
        catch (Exception e) {
            Log.e("Loadmaster", "Could not parse position XML", e);
        }
        return pos;
    }
}
