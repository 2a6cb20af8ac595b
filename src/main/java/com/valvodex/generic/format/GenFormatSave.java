/*
 * While SAX parses a save document, records the solved flag from the save element's attribute.
 */
package com.valvodex.generic.format;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of one save document. The root element's solved attribute tells whether the puzzle
 * is solved.
 */
public class GenFormatSave extends DefaultHandler {

    private boolean solved;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equalsIgnoreCase("save")) {
            // The element name is matched regardless of case. A missing solved attribute parses as
            // false. The flag is not reset between documents.
            solved = Boolean.parseBoolean(attributes.getValue("solved"));
        }
    }

    public boolean isSolved() {
        return solved;
    }
}
