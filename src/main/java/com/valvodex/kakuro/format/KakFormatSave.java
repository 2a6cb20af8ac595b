/*
 * Adds the cell values of the source element to the save handler. Start, end and text events for
 * that element go to one GenFormatArray, and getSource returns its integers in document order.
 */
package com.valvodex.kakuro.format;

import com.valvodex.generic.format.GenFormatArray;
import com.valvodex.generic.format.GenFormatSave;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler of a Kakuro save: the current cell values in its source element, empty when the
 * save holds none.
 */
public class KakFormatSave extends GenFormatSave {

    /**
     * Reused across parses, and its startParse gives a new list each time. Before any source
     * element has been parsed, getSource returns an empty list.
     */
    private final GenFormatArray source = new GenFormatArray();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The parent reads the solved flag from the save element first.
        super.startElement(uri, localName, qName, attributes);
        if (qName.equalsIgnoreCase("source")) {
            source.startParse(attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equalsIgnoreCase("source")) {
            source.endParse();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Only text inside source is buffered. For source 1 0 2 0, getSource gives [1, 0, 2, 0].
        if (source.getIsParsing()) {
            source.characters(ch, start, length);
        }
    }

    public ArrayList<Integer> getSource() {
        return source.getCells();
    }
}
