/*
 * Immutable row and column pair. equals is not overridden, so two positions are equal only when
 * they are the same object.
 */
package com.valvodex.generic.model;

/**
 * A square of the grid by row and column.
 */
public class GenModelPosition {

    private final int row;
    private final int col;

    public GenModelPosition(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }
}
