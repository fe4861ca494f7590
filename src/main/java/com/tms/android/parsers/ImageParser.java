/*
 * Builds Image objects, each with its list of Index entries, from a collection of image elements
 * using Android SAX listeners. A working Image and a working Index are refilled from attributes at
 * each start tag. Each index end appends an Index clone to the working image, and each image end
 * appends an Image clone to the result list. A failed parse is printed, and the images completed
 * so far are returned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.imaging.Image;
import com.tms.android.imaging.Index;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ImageParser {
    RootElement root;
    Element imageNode;
    
    public ImageParser() {
        this.root = new RootElement("collection");
        this.imageNode = root.getChild("image");
    }

    public List<Image> parseDataSet(String xml) {
        final List<Image> imageList = new ArrayList<Image>();
        final Image image = new Image();
        final Index index = new Index();
        Element indexNode = imageNode.getChild("index");
        imageNode.setStartElementListener(new StartElementListener(){

            public void start(Attributes at) {
                // Emptied at each image start, since the working image still holds the previous
                // image's indexes.
                image.getIndexes().clear();
                image.setDatabase(at.getValue("database"));
                image.setAppId(at.getValue("appId"));
                // imageCount and categoryId go through Integer.parseInt, so a missing or
                // non-numeric value throws NumberFormatException and ends the whole parse; images
                // already ended are kept.
                image.setImageCount(Integer.parseInt(at.getValue("imageCount")));
                image.setDescription(at.getValue("descr"));
                image.setScanDate(at.getValue("scanDate"));
                image.setCategoryId(Integer.parseInt(at.getValue("categoryId")));
                image.setId(at.getValue("id"));
            }
            
        });
        this.imageNode.setEndElementListener(new EndElementListener() {

            public void end() {
                imageList.add((Image) image.clone());
            }
            
        });
        
        indexNode.setStartElementListener(new StartElementListener(){

            public void start(Attributes at) {
                // The index type is parsed the same way, so a missing or non-numeric type also
                // aborts the parse and drops the image being built.
                index.setType(Integer.parseInt(at.getValue("type")));
                index.setValue(at.getValue("value"));
            }
            
        });
        // An index end tag fires before its enclosing image end tag, so the index is added before
        // the image is cloned (the clone copies the list, which each image start empties). The index
        // is cloned because the same Index instance is refilled for the next index element.
        indexNode.setEndElementListener(new EndElementListener(){

            public void end() {
                image.getIndexes().add((Index) index.clone());
            }
            
        });
        
        // Exceptions from the listeners surface here; the stack trace is printed and the partial
        // list is returned.
        try {
            Xml.parse(xml, root.getContentHandler());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return imageList;
    }
}
