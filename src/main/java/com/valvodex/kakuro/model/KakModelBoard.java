/*
 * Builds a Kakuro board model from parsed puzzle data and a save. init resets the lookup tables,
 * then initCells fills the solution, initial and current value arrays and maps each placement grid
 * position to a cell index. initBlocks then indexes every block by the cells it covers, by its
 * hint position and by its row or column direction, and tracks the largest hint sum.
 */
package com.valvodex.kakuro.model;

import com.valvodex.generic.format.GenFormatData;
import com.valvodex.generic.format.GenFormatSave;
import com.valvodex.generic.model.GenModelBlocksMap;
import com.valvodex.generic.model.GenModelBoard;
import com.valvodex.generic.model.GenModelUtils;
import com.valvodex.kakuro.format.KakFormatBlock;
import com.valvodex.kakuro.format.KakFormatData;
import com.valvodex.kakuro.format.KakFormatSave;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class KakModelBoard extends GenModelBoard<Integer> {
    /**
     * Placement value for a grid position with no cell; initCells turns it into NULL_INDEX.
     */
    public static final int BLANK_CELL_INDEX = -1;
    public static final int TERMINATOR_CELL_INDEX = -2;


    private GenModelBlocksMap<KakFormatBlock> blocksMap;
    private ArrayList<ArrayList<HashSet<Integer>>> cellsBlocks;
    private HashMap<Integer, KakFormatBlock> rowBlocksByCellIndexMap;
    private HashMap<Integer, KakFormatBlock> colBlocksByCellIndexMap;
    /**
     * The outer key is the hint's y and the inner key its x. The value is a list because one hint
     * position can hold both a row and a column block.
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<KakFormatBlock>>> hintsBlocks;

    /**
     * Largest block sum seen by initBlocks, or -1 when there are no blocks or no data.
     */
    int maxHint;

    @Override
    public void init(GenFormatData data, GenFormatSave save) {
        super.init(data, save);

        // cellsBlocks is recreated here rather than cleared in initBlocks, so each init starts
        // with empty per-cell block lists.
        cellsBlocks = new ArrayList<ArrayList<HashSet<Integer>>>();
        blocksMap = new GenModelBlocksMap<KakFormatBlock>();
        hintsBlocks = new HashMap<Integer, HashMap<Integer, ArrayList<KakFormatBlock>>>();
        colBlocksByCellIndexMap = new HashMap<Integer, KakFormatBlock>();
        rowBlocksByCellIndexMap = new HashMap<Integer, KakFormatBlock>();

        initCells(data, save);
        initBlocks(data);
    }

    @Override
    public Integer emptyValue() {
        // Zero marks an unfilled cell; every entry of the initial array is this value.
        return 0;
    }

    private void initCells(GenFormatData data, GenFormatSave save) {

        KakFormatData kakData = (KakFormatData) data;
        KakFormatSave kakSave = (KakFormatSave) save;
        if (kakData == null || kakSave == null)
            return;

        // Solution values come straight from the source array, one per cell index. The initial
        // array gets the same number of entries, all empty.
        cellsSolutionArray.addAll(kakData.getSource());
        for (Integer integer : kakData.getSource()) {
            cellsInitialArray.add(emptyValue());
        }

        // Cells
        if (kakSave.isSolved()) {
            // A solved save shows the solution. Otherwise a non-empty saved array is restored, and
            // an empty one falls back to the all-empty initial values.
            cellsCurrentArray.addAll(cellsSolutionArray);
        }
        else if (kakSave.getSource().size() > 0) {
            cellsCurrentArray.addAll(kakSave.getSource());
        }
        else {
            cellsCurrentArray.addAll(cellsInitialArray);
        }

        for (int y = 0; y < kakData.getHeight(); y++) {
            ArrayList<Integer> line = kakData.getPlacement().get(y);
            for (int x = 0; x < kakData.getWidth(); x++) {

                // Each placement row is indexed by x, so the placement is read as height rows of
                // width values each.
                int cellIndex = line.get(x);

                // Blank placement cells have no cell index
                if (cellIndex == BLANK_CELL_INDEX) {
                    cellIndex = NULL_INDEX;
                }

                setCellIndex(cellIndex, y, x);
            }

        }

        // Called only after cellsCurrentArray has been filled.
        calculateSolvedCellsCount();
    }

    private void initBlocks(GenFormatData data) {
        KakFormatData kakData = (KakFormatData) data;

        hintsBlocks.clear();
        colBlocksByCellIndexMap.clear();
        rowBlocksByCellIndexMap.clear();

        maxHint = -1;

        if (kakData == null)
            return;


        for (KakFormatBlock block : kakData.getBlocks()) {

            // One set is made per block and shared by all its cells. For a row block with hint at
            // y=2, x=0 and cells 5, 6 and 7, entries 5, 6 and 7 of cellsBlocks each gain this same
            // set. hintsBlocks[2][0] gains the block, and rowBlocksByCellIndexMap maps 5, 6 and 7
            // to it.
            HashSet<Integer> cellsList = new HashSet<Integer>();
            cellsList.addAll(block.getCells());

            for (Integer cellIndex : block.getCells()) {
                // The per-cell list is created the first time a cell index is seen, so a cell
                // covered by both a row and a column block ends up holding two sets.
                if (GenModelUtils.safeArrayListGet(cellsBlocks, cellIndex) == null) {
                    GenModelUtils.safeArrayListInsert(cellsBlocks, new ArrayList<HashSet<Integer>>(), cellIndex);
                }

                cellsBlocks.get(cellIndex).add(cellsList);
            }

            addBlock(blocksMap, block);

            HashMap<Integer, ArrayList<KakFormatBlock>> rows = hintsBlocks.get(block.getY());

            if (rows == null) {
                rows = new HashMap<Integer, ArrayList<KakFormatBlock>>();
                hintsBlocks.put(block.getY(), rows);
            }

            ArrayList<KakFormatBlock> blocks = rows.get(block.getX());
            if (blocks == null) {
                blocks = new ArrayList<KakFormatBlock>();
                rows.put(block.getX(), blocks);
            }

            blocks.add(block);


            // A block whose type is neither row nor column stays out of both maps. A later block
            // of the same type covering a cell replaces the earlier entry.
            if (block.getType().equals("row")) {
                for (Integer cellIndex : block.getCells()) {
                    rowBlocksByCellIndexMap.put(cellIndex, block);
                }
            }
            else if (block.getType().equals("column")) {
                for (Integer cellIndex : block.getCells()) {
                    colBlocksByCellIndexMap.put(cellIndex, block);
                }
            }

            // With block sums 12 and 17, maxHint ends at 17.
            if (maxHint < block.getSum()) {
                maxHint = block.getSum();
            }
        }
    }

}
