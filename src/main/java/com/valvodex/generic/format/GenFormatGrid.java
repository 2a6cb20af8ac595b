/*
 * Between startParse and endParse, builds one GenFormatArray for each child element and appends
 * that child's integers as a row when the child ends. Its owner forwards the child elements'
 * events and text to it.
 */
package com.valvodex.generic.format;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * Collects the rows of a grid element: each child element's text is one row of integers.
 */
public class GenFormatGrid {

    private ArrayList<ArrayList<Integer>> rows = new ArrayList<ArrayList<Integer>>();
    private GenFormatArray row;
    private boolean isParsing = false;

    public void startParse(Attributes attributes) {
        rows = new ArrayList<ArrayList<Integer>>();
        isParsing = true;
    }

    public void endParse() {
        isParsing = false;
    }

    public boolean getIsParsing() {
        return isParsing;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Each child element starts a fresh row; GenFormatArray ignores the attributes passed on.
        row = new GenFormatArray();
        row.startParse(attributes);
    }

    public void endElement(String uri, String localName, String qName) {
        // Must follow a matching startElement, because row is null between children. A child
        // reading -2 0 1 -1 adds the row [-2, 0, 1, -1].
        row.endParse();
        rows.add(row.getCells());
        row = null;
    }

    public void characters(char[] ch, int start, int length) {
        // Text outside any child, such as whitespace between rows, arrives while row is null and
        // is dropped.
        if (row != null) {
            row.characters(ch, start, length);
        }
    }

    public ArrayList<ArrayList<Integer>> getRows() {
        return rows;
    }
}
