/*
 * Checks HexBoard's layout and text output: how many playable cells each start and target zone
 * holds, a corner cell of each, what off-board coordinates return, and the rows printBoard writes
 * for a new game's GameState.
 */
package game.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class HexBoardTest {

    @Test
    public void startAndTargetZonesSitOnTheirCorners() {
        HexBoard board = new HexBoard();
        // Counts are indexed by cell type; types of 0 or below are skipped.
        int[] counts = new int[23];
        for (HexCell cell : board.getPlayableCells()) {
            if (cell.type > 0) counts[cell.type]++;
        }
        // Half diamonds on an edge's midpoint hold 16 cells, quarter diamonds in a corner 10.
        assertEquals(16, counts[HexCell.START_PLAYER_0]);
        assertEquals(10, counts[HexCell.START_PLAYER_1]);
        assertEquals(10, counts[HexCell.START_PLAYER_2]);
        assertEquals(16, counts[HexCell.TARGET_PLAYER_0]);
        assertEquals(16, counts[HexCell.TARGET_PLAYER_1]);
        assertEquals(16, counts[HexCell.TARGET_PLAYER_2]);
        assertTrue(board.getCell(8, 0).isStartOf(0));
        assertTrue(board.getCell(16, 16).isStartOf(1));
        assertTrue(board.getCell(0, 16).isStartOf(2));
        assertTrue(board.getCell(8, 16).isTargetOf(0));
        assertTrue(board.getCell(0, 8).isTargetOf(1));
        assertTrue(board.getCell(16, 8).isTargetOf(2));
        assertEquals(HexCell.EMPTY, board.getCellType(8, 8));
        // A coordinate off the board reports BLOCKED instead of throwing.
        assertEquals(HexCell.BLOCKED, board.getCellType(-1, 8));
    }

    @Test
    public void printBoardShowsPiecesStartsAndTargets() {
        GameState state = new GameState();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer; the finally block restores it even when printBoard
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            state.board.printBoard();
        } finally {
            System.setOut(out);
        }
        // One line per board row; an empty cell prints " . ", a piece "[owner]", and an empty
        // start or target cell "(S owner)" or "(T owner)" with no space, so in row 0 four pieces
        // stand on player 0's seven start cells.
        String[] rows = printed.toString().split("\n");
        assertEquals(17, rows.length);
        assertEquals(" .  .  .  .  . [0][0][0][0](S0)(S0)(S0) .  .  .  .  . ", rows[0]);
        assertEquals("(T1)(T1)(T1)(T1) .  .  .  .  .  .  .  .  . (T2)(T2)(T2)(T2)", rows[8]);
        assertTrue(rows[16].startsWith("[2][2][2][2] . (T0)"));
    }
}
