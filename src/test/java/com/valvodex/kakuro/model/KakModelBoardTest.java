/*
 * Parses a small fixed Kakuro puzzle with SAX and checks the parsed format objects. It also checks
 * a KakModelBoard built from them under empty, partly filled and solved saves. PUZZLE is public so
 * other tests can reuse it as a known puzzle.
 */
package com.valvodex.kakuro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvodex.generic.model.GenModelBoard;
import com.valvodex.generic.model.GenModelPosition;
import com.valvodex.kakuro.format.KakFormatBlock;
import com.valvodex.kakuro.format.KakFormatData;
import com.valvodex.kakuro.format.KakFormatSave;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class KakModelBoardTest {

    /**
     * A 4 by 3 grid whose solution values for cells 0 to 3 are 1 3 2 1. In placement, -1 is a
     * blank square, 0 to 3 are cells, and -2 squares read back as TERMINATOR_CELL_INDEX. The sums
     * check out: the row at y=1 has cells 0 and 1, 1 + 3 = 4, and the column at x=2 has cells 1
     * and 3, 3 + 1 = 4.
     */
    public static final String PUZZLE = "<puzzle width=\"4\" height=\"3\"><source>1 3 2 1</source>"
            + "<placement><row>-2 -2 -2 -1</row><row>-2 0 1 -1</row><row>-2 2 3 -1</row></placement>"
            + "<block type=\"row\" x=\"0\" y=\"1\" sum=\"4\">0 1</block>"
            + "<block type=\"row\" x=\"0\" y=\"2\" sum=\"3\">2 3</block>"
            + "<block type=\"column\" x=\"1\" y=\"0\" sum=\"3\">0 2</block>"
            + "<block type=\"column\" x=\"2\" y=\"0\" sum=\"4\">1 3</block></puzzle>";

    /**
     * Returns the handler it was given, so the caller gets it back typed and filled after the
     * parse.
     */
    private static <T extends DefaultHandler> T parse(String xml, T handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        return handler;
    }

    private static KakModelBoard board(String save) throws Exception {
        KakModelBoard board = new KakModelBoard();
        board.init(parse(PUZZLE, new KakFormatData()), parse(save, new KakFormatSave()));
        return board;
    }

    @Test
    public void formatDataParsesSourcePlacementAndBlocks() throws Exception {
        KakFormatData data = parse(PUZZLE, new KakFormatData());

        assertEquals(4, data.getWidth());
        assertEquals(3, data.getHeight());
        assertEquals(Arrays.asList(1, 3, 2, 1), data.getSource());
        assertEquals(Arrays.asList(Arrays.asList(-2, -2, -2, -1), Arrays.asList(-2, 0, 1, -1),
                Arrays.asList(-2, 2, 3, -1)), data.getPlacement());
        assertEquals(4, data.getBlocks().size());
        KakFormatBlock column = data.getBlocks().get(3);
        assertEquals("column", column.getType());
        assertEquals(2, column.getX());
        assertEquals(0, column.getY());
        assertEquals(4, column.getSum());
        assertEquals(Arrays.asList(1, 3), column.getCells());
    }

    @Test
    public void emptySaveStartsFromEmptyCells() throws Exception {
        KakModelBoard board = board("<save solved=\"false\"/>");

        assertEquals(4, board.getCellsCount());
        assertEquals(3, board.getRowsCount());
        assertEquals(4, board.getColsCount());
        // Cell 3 is at row 2, col 2, because placement row 2 reads -2 2 3 -1.
        GenModelPosition position = board.getCellPosition(3);
        assertEquals(2, position.getRow());
        assertEquals(2, position.getCol());
        // A -1 square and squares off the grid both give NULL_INDEX.
        assertEquals(GenModelBoard.NULL_INDEX, board.getCellIndex(new GenModelPosition(1, 3)));
        assertEquals(GenModelBoard.NULL_INDEX, board.getCellIndex(new GenModelPosition(-1, 0)));
        assertEquals(GenModelBoard.NULL_INDEX, board.getCellIndex(new GenModelPosition(0, 4)));
        assertEquals(KakModelBoard.TERMINATOR_CELL_INDEX, board.getCellIndex(new GenModelPosition(0, 0)));
        // A save with no source leaves every cell at 0, which matches no solution value.
        assertEquals(0, (int) board.getCellCurrent(0));
        assertFalse(board.getIsSolved());
        // The blocks are built too: the largest sum is 4.
        assertEquals(4, board.maxHint);
    }

    @Test
    public void partlyFilledSaveRestoresItsValues() throws Exception {
        // Against the solution 1 3 2 1, cells 0 and 2 match and cells 1 and 3 do not.
        KakModelBoard board = board("<save solved=\"false\"><source>1 0 2 0</source></save>");

        assertTrue(board.getIsCellSolved(0));
        assertFalse(board.getIsCellSolved(1));
        assertTrue(board.getIsCellSolved(2));
        assertFalse(board.getIsSolved());
    }

    @Test
    public void solvedSaveShowsTheSolution() throws Exception {
        // With solved set to true, the board shows the solution instead of the zeros in source, so
        // cell 1 holds 3.
        KakModelBoard board = board("<save solved=\"true\"><source>0 0 0 0</source></save>");

        assertTrue(board.getIsSolved());
        assertEquals(3, (int) board.getCellCurrent(1));
    }
}
