/*
 * Checks GameState on its own: scoring when a piece enters its owner's target, the win at
 * WIN_COUNT arrivals, the three-player turn cycle, and that copy shares no Piece objects or scores
 * with the original.
 */
package game.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

    @Test
    public void movingIntoOwnTargetScoresAndOthersDoNot() {
        GameState state = new GameState();
        Piece piece = state.getPiecesOf(0).get(0);
        int q = piece.q;
        int r = piece.r;

        // (16,8) is player 2's target, so player 0's piece scores nothing there, and its old cell
        // is emptied.
        assertTrue(state.movePiece(piece, 16, 8));
        assertFalse(piece.reachedTarget);
        assertEquals(0, state.scores[0]);
        assertNull(state.getPieceAt(q, r));
        assertSame(piece, state.getPieceAt(16, 8));

        // (8,16) is player 0's target: the arrival sets reachedTarget and scores one.
        assertTrue(state.movePiece(piece, 8, 16));
        assertTrue(piece.reachedTarget);
        assertEquals(1, state.scores[0]);
        // Moving within the target again does not raise the score.
        assertTrue(state.movePiece(piece, 8, 15));
        assertEquals(1, state.scores[0]);
        // Column 17 lies beyond the 17-wide board (columns 0 to 16), so the move is refused and
        // the piece stays.
        assertFalse(state.movePiece(piece, 17, 16));
        assertSame(piece, state.getPieceAt(8, 15));
    }

    @Test
    public void tenArrivalsEndTheGameAndTiesGoToTheLowestIndex() {
        GameState state = new GameState();
        state.scores[2] = HexBoard.WIN_COUNT - 1;
        assertFalse(state.isGameOver());
        assertFalse(state.gameOver);

        // Players 1 and 2 both reach WIN_COUNT; the lower index, 1, wins, and isGameOver also sets
        // the gameOver field.
        state.scores[1] = HexBoard.WIN_COUNT;
        state.scores[2] = HexBoard.WIN_COUNT;
        assertTrue(state.isGameOver());
        assertTrue(state.gameOver);
        assertEquals(1, state.winner);
    }

    @Test
    public void turnsCycleThroughTheThreePlayers() {
        GameState state = new GameState();
        // Two calls from the start give 2 and a third wraps to 0, so turns begin at 0 and cycle
        // through three players.
        state.nextTurn();
        state.nextTurn();
        assertEquals(2, state.getTurn());
        state.nextTurn();
        assertEquals(0, state.getTurn());
    }

    @Test
    public void aCopySharesNoPieces() {
        GameState state = new GameState();
        Piece piece = state.getPiecesOf(1).get(0);
        // (0,8) is player 1's target, so the piece arrives and player 1 scores before the copy is
        // taken.
        state.movePiece(piece, 0, 8);
        GameState copy = state.copy();

        Piece copied = copy.getPieceAt(0, 8);
        assertNotSame(piece, copied);
        assertTrue(copied.reachedTarget);
        assertEquals(1, copy.scores[1]);
        assertEquals(30, copy.pieces.size());
        assertTrue(copy.getPiecesOf(1).contains(copied));

        // A move in the copy must leave the original's score and its piece on (5,0) untouched.
        copy.movePiece(copy.getPiecesOf(0).get(0), 8, 16);
        assertEquals(0, state.scores[0]);
        assertSame(state.getPiecesOf(0).get(0), state.getPieceAt(5, 0));
        assertNull(copy.getPieceAt(5, 0));
    }
}
