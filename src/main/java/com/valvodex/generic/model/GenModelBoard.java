/*
 * Holds a puzzle board as three parallel lists of cell values indexed by cell number: solution,
 * initial and current. init clears everything and sizes the grid from the parsed data; subclasses
 * then place cells with setCellIndex and fill the lists. cellIndexes maps a square to its cell and
 * cellPositions maps a cell back to its square, and the two stay in step only through
 * setCellIndex. Whether the board is solved comes from a cached count that
 * calculateSolvedCellsCount refreshes.
 */
package com.valvodex.generic.model;

import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatSave;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Board of cell values on a grid. Each grid square holds a cell index into the cell arrays, or a
 * negative marker for a square with no cell.
 */
public abstract class GenModelBoard<T> {
    /** A blank square, and any position off the grid. */
    public static final int NULL_INDEX = -1;

    /**
     * All three lists share cell indexes. getCellsCount uses the size of the solution list, so the
     * other lists must be at least as long for the per-cell getters to work.
     */
    protected ArrayList<T> cellsSolutionArray = new ArrayList<T>();
    protected ArrayList<T> cellsInitialArray = new ArrayList<T>();
    protected ArrayList<T> cellsCurrentArray = new ArrayList<T>();

    private int rowsCount;
    private int colsCount;
    private int[][] cellIndexes = new int[0][0];
    /**
     * The inverse of cellIndexes for non-negative indexes. Slots for indexes that were never set
     * hold null.
     */
    private final ArrayList<GenModelPosition> cellPositions = new ArrayList<GenModelPosition>();
    /**
     * Changed only by init and calculateSolvedCellsCount, so getIsSolved reflects the last call to
     * calculateSolvedCellsCount.
     */
    private int solvedCellsCount;

    public void init(GenFormatData data, GenFormatSave save) {
        cellsSolutionArray.clear();
        cellsInitialArray.clear();
        cellsCurrentArray.clear();
        cellPositions.clear();
        solvedCellsCount = 0;

        // With no data the grid is 0 by 0, and every lookup returns NULL_INDEX.
        rowsCount = data == null ? 0 : data.getHeight();
        colsCount = data == null ? 0 : data.getWidth();
        cellIndexes = new int[rowsCount][colsCount];
        for (int[] row : cellIndexes) {
            Arrays.fill(row, NULL_INDEX);
        }
    }

    public abstract T emptyValue();

    protected void setCellIndex(int cellIndex, int row, int col) {
        cellIndexes[row][col] = cellIndex;
        // Negative markers go into the grid only and get no position. For example, setting index 3
        // at row 2, col 2 with an empty position list first fills slots 0 to 2 with null.
        if (cellIndex >= 0) {
            GenModelUtils.safeArrayListInsert(cellPositions, new GenModelPosition(row, col), cellIndex);
        }
    }

    public int getCellIndex(GenModelPosition position) {
        int row = position.getRow();
        int col = position.getCol();
        if (row < 0 || row >= rowsCount || col < 0 || col >= colsCount)
            return NULL_INDEX;
        return cellIndexes[row][col];
    }

    public GenModelPosition getCellPosition(int cellIndex) {
        return GenModelUtils.safeArrayListGet(cellPositions, cellIndex);
    }

    public int getRowsCount() {
        return rowsCount;
    }

    public int getColsCount() {
        return colsCount;
    }

    public int getCellsCount() {
        return cellsSolutionArray.size();
    }

    protected void calculateSolvedCellsCount() {
        solvedCellsCount = 0;
        for (int i = 0; i < getCellsCount(); i++) {
            if (getIsCellSolved(i))
                solvedCellsCount++;
        }
    }

    public boolean getIsSolved() {
        // A board with no cells counts as solved, since 0 equals 0.
        return solvedCellsCount == getCellsCount();
    }

    public boolean getIsCellSolved(int cellIndex) {
        // Uses equals, so the value type decides what counts as equal. The current value at this
        // index must not be null.
        return cellsCurrentArray.get(cellIndex).equals(cellsSolutionArray.get(cellIndex));
    }

    public T getCellCurrent(int cellIndex) {
        return cellsCurrentArray.get(cellIndex);
    }

    protected <B> void addBlock(GenModelBlocksMap<B> blocksMap, B block) {
        blocksMap.add(block);
    }
}
