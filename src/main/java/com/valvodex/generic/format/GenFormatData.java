/*
 * Takes the grid size from the first element of the document, the root, and ignores every later
 * element.
 */
package com.valvodex.generic.format;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of one puzzle document. The grid size comes from the root element's width and
 * height attributes.
 */
public class GenFormatData extends DefaultHandler {

    private int width;
    private int height;
    private boolean rootParsed;

    @Override
    public void startDocument() throws SAXException {
        // Reset at the start of each document, so a reused handler starts from a size of zero.
        width = 0;
        height = 0;
        rootParsed = false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Only the first element is read. A missing width or height makes parseInt throw
        // NumberFormatException, which ends the parse.
        if (!rootParsed) {
            rootParsed = true;
            width = Integer.parseInt(attributes.getValue("width"));
            height = Integer.parseInt(attributes.getValue("height"));
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
