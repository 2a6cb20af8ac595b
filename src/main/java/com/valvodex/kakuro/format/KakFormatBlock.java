/*
 * Parses one Kakuro block element. startParse reads the hint square's position, the run's type and
 * the run's sum from the attributes, and the inherited text handling collects the cell indexes of
 * the run.
 */
package com.valvodex.kakuro.format;

import com.valvodex.generic.format.GenFormatArray;

import org.xml.sax.Attributes;

/**
 * One block element: the hint square at x, y, the run's type ("row" or "column"), its sum and the
 * cell indexes of the run.
 */
public class KakFormatBlock extends GenFormatArray {

    private int x;
    private int y;
    private String type;
    private int sum;

    @Override
    public void startParse(Attributes attributes) {
        // Called first so the cell list and text buffer are reset. A missing x, y or sum attribute
        // makes parseInt throw.
        super.startParse(attributes);
        x = Integer.parseInt(attributes.getValue("x"));
        y = Integer.parseInt(attributes.getValue("y"));
        type = attributes.getValue("type");
        sum = Integer.parseInt(attributes.getValue("sum"));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getType() {
        return type;
    }

    public int getSum() {
        return sum;
    }
}
