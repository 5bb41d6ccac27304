/*
 * Tests HexRules move generation on a fresh GameState, with the place helper moving start-zone
 * pieces onto chosen cells. The targets helper reduces move lists to "q,r" strings for one move
 * type, so expected cells can be compared as sets; the tests treat type 0 as a single step and
 * type 1 as a jump. Each test starts from a new state created in the @Before method.
 */
package game.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HexRulesTest {

    private GameState state;

    @Before
    public void emptyMiddle() {
        state = new GameState();
    }

    /** Moves the owner's next unused piece from its start zone to (q, r). */
    private Piece place(int owner, int q, int r) {
        // Takes the first of the owner's pieces whose cell is still one of its start cells, so
        // repeated calls use up the start zone piece by piece.
        for (Piece p : state.getPiecesOf(owner)) {
            if (state.board.getCell(p.q, p.r).isStartOf(owner)) {
                state.movePiece(p, q, r);
                return p;
            }
        }
        throw new IllegalStateException("no piece left");
    }

    /**
     * Duplicates collapse, so two moves landing on (10,8) yield a single "10,8" entry.
     */
    private static Set<String> targets(List<Move> moves, int type) {
        Set<String> cells = new HashSet<>();
        for (Move m : moves) {
            if (m.type == type) cells.add(m.toQ + "," + m.toR);
        }
        return cells;
    }

    @Test
    public void aLonePieceStepsToItsSixNeighbours() {
        Piece piece = place(0, 8, 8);
        assertEquals(Set.of("7,8", "9,8", "8,7", "8,9", "7,9", "9,7"),
                targets(HexRules.getMovesForPiece(state, piece), 0));
        assertTrue(targets(HexRules.getMovesForPiece(state, piece), 1).isEmpty());
    }

    @Test
    public void offBoardBlockedAndOccupiedCellsAreRefused() {
        // At (0,0) the other four neighbours have a negative coordinate, which leaves only (1,0)
        // and (0,1).
        Piece corner = place(0, 0, 0);
        assertEquals(Set.of("1,0", "0,1"), targets(HexRules.getMovesForPiece(state, corner), 0));

        Piece piece = place(0, 8, 8);
        place(1, 9, 8);
        place(2, 7, 8);
        place(1, 6, 8);
        // Marking (8,9) blocked removes that step, and the pieces at (9,8) and (7,8) remove two
        // more, leaving three steps.
        state.board.getCell(8, 9).type = HexCell.BLOCKED;
        List<Move> moves = HexRules.getMovesForPiece(state, piece);
        assertEquals(Set.of("8,7", "7,9", "9,7"), targets(moves, 0));
        // Over (9,8) to the free (10,8); over (7,8) the landing (6,8) is taken.
        assertEquals(Set.of("10,8"), targets(moves, 1));
    }

    @Test
    public void singleJumpsGoOverOwnPiecesButChainsOnlyOverOthers() {
        Piece piece = place(0, 8, 8);
        place(0, 9, 8);
        place(1, 8, 9);
        assertEquals(Set.of("10,8", "8,10"), targets(HexRules.getMovesForPiece(state, piece), 1));

        // Single jumps went over both the own piece at (9,8) and the other player's at (8,9), but
        // the chain holds only the jump over (8,9).
        List<JumpStep> chain = HexRules.findJumpPaths(state, 8, 8, 0);
        assertEquals(1, chain.size());
        assertEquals(8, chain.get(0).overQ);
        assertEquals(9, chain.get(0).overR);
        assertEquals(10, chain.get(0).toR);
    }

    @Test
    public void chainsGoOnFromLandingsWithoutRevisitingACell() {
        Piece piece = place(0, 5, 5);
        place(1, 6, 5);
        place(2, 8, 5);
        // From (9,5) the jump back over (8,5) would land on (7,5) again.
        List<JumpStep> chain = HexRules.findJumpPaths(state, 5, 5, 0);
        // The first hop goes over (6,5) to (7,5) and the second over (8,5) to (9,5).
        assertEquals(2, chain.size());
        assertEquals(7, chain.get(0).toQ);
        assertEquals(7, chain.get(1).fromQ);
        assertEquals(9, chain.get(1).toQ);
        assertTrue(HexRules.hasJumpMoves(state, piece));
    }

    @Test
    public void piecesInTheirTargetAreNotMovable() {
        Piece piece = place(0, 8, 8);
        int movable = HexRules.getMovablePieces(state, 0).size();
        // Moving onto (8,14) sets reachedTarget for owner 0, which drops the piece from the
        // movable list.
        state.movePiece(piece, 8, 14);
        assertTrue(piece.reachedTarget);
        assertEquals(movable - 1, HexRules.getMovablePieces(state, 0).size());
        assertFalse(HexRules.getMovablePieces(state, 0).contains(piece));
    }

    @Test
    public void executeMoveAppliesStepsAndJumpsOnly() {
        Piece piece = place(0, 8, 8);
        assertTrue(HexRules.executeMove(state, new Move(piece, 8, 8, 9, 8, 0)));
        assertTrue(HexRules.executeMove(state, new Move(piece, 9, 8, 11, 8, 1)));
        // A type 2 move is refused and the piece stays at q 11.
        assertFalse(HexRules.executeMove(state, new Move(piece, 11, 8, 12, 8, 2)));
        assertEquals(11, piece.q);
    }
}
