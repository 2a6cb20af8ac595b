/*
 * Buffers the text of one element from startParse to endParse, then splits that text into
 * integers. An owning handler forwards SAX characters to it while getIsParsing is true.
 */
package com.valvodex.generic.format;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * Collects the whitespace-separated integers of one element's text.
 */
public class GenFormatArray {

    private ArrayList<Integer> cells = new ArrayList<Integer>();
    private StringBuilder text;
    private boolean isParsing = false;

    public void startParse(Attributes attributes) {
        // Each parse gets a new list, so a list that getCells returned earlier keeps its old
        // contents.
        cells = new ArrayList<Integer>();
        text = new StringBuilder();
        isParsing = true;
    }

    public void endParse() {
        // Text such as " 1 3 0 " gives [1, 3, 0]. Empty text splits into one empty string, which
        // the check skips, so no cells are added. A non-numeric token throws
        // NumberFormatException.
        for (String value : text.toString().trim().split("\\s+")) {
            if (!value.isEmpty()) {
                cells.add(Integer.parseInt(value));
            }
        }
        isParsing = false;
    }

    public boolean getIsParsing() {
        return isParsing;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
    }

    public void endElement(String uri, String localName, String qName) {
    }

    public void characters(char[] ch, int start, int length) {
        // SAX may split one text run over several calls, so the pieces are appended here and split
        // only at endParse.
        text.append(ch, start, length);
    }

    public ArrayList<Integer> getCells() {
        return cells;
    }
}
