/*
 * Collects puzzle data from SAX parse events into a source array, a placement grid and a list of
 * blocks. Opening and closing source, placement or block tags start and end the matching
 * sub-parser. Other tags go to source or placement, whichever is parsing, and text also reaches an
 * active block. startDocument must run before any other callback, because it creates the
 * sub-parsers the other callbacks query.
 */
package com.valvodex.kakuro.format;

import com.valvodex.generic.format.GenFormatArray;
import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatGrid;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class KakFormatData extends GenFormatData {

    private GenFormatArray source;
    private GenFormatGrid placement;
    private ArrayList<KakFormatBlock> blocks;
    private KakFormatBlock parseBlock = null;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        // New objects are made for each document, so a second parse with the same handler does not
        // keep the previous document's blocks.
        source = new GenFormatArray();
        placement = new GenFormatGrid();
        blocks = new ArrayList<KakFormatBlock>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (qName.equalsIgnoreCase("source")) {
            source.startParse(attributes);
        } else if (qName.equalsIgnoreCase("placement")) {
            placement.startParse(attributes);
        } else if (qName.equalsIgnoreCase("block")) {
            // Each block element gets its own object. Nested tags inside a block are not forwarded
            // to it; only its text reaches it, through characters.
            parseBlock = new KakFormatBlock();
            parseBlock.startParse(attributes);
        } else if (source.getIsParsing()) {
            source.startElement(uri, localName, qName, attributes);
        } else if (placement.getIsParsing()) {
            placement.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (qName.equalsIgnoreCase("source")) {
            source.endParse();
        } else if (qName.equalsIgnoreCase("placement")) {
            placement.endParse();
        } else if (qName.equalsIgnoreCase("block")) {
            // Stores the finished block in document order, then clears parseBlock so characters
            // stops sending text to it.
            parseBlock.endParse();
            blocks.add(parseBlock);
            parseBlock = null;
        } else if (source.getIsParsing()) {
            source.endElement(uri, localName, qName);
        } else if (placement.getIsParsing()) {
            placement.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if (source.getIsParsing()) {
            source.characters(ch, start, length);
        } else if (placement.getIsParsing()) {
            placement.characters(ch, start, length);
        } else if (parseBlock != null && parseBlock.getIsParsing()) {
            parseBlock.characters(ch, start, length);
        }
    }

    public ArrayList<Integer> getSource() {
        return source.getCells();
    }

    public ArrayList<ArrayList<Integer>> getPlacement() {
        return placement.getRows();
    }

    public ArrayList<KakFormatBlock> getBlocks() {
        return blocks;
    }

}
