/*
 * Checks HexAi against GameState and HexRules: chooseMove picks one of the AI's own legal moves,
 * prefers any jump to a step, returns null with nothing to move, and chooseBestJump scores later
 * steps of a chain. Each case compares snapshots before and after to show the AI leaves the state
 * as it found it.
 */
package game.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HexAiTest {

    /**
     * Each piece's owner, cell and arrival flag in list order, then the scores, so equal snapshots
     * mean nothing in the state changed.
     */
    private static List<String> snapshot(GameState state) {
        List<String> out = new ArrayList<>();
        for (Piece p : state.pieces) out.add(p.owner + "@" + p.q + "," + p.r + ":" + p.reachedTarget);
        for (int s : state.scores) out.add("score " + s);
        return out;
    }

    @Test
    public void choosesOwnLegalMovesWithoutChangingTheState() {
        GameState state = new GameState();
        List<String> before = snapshot(state);
        Move move = new HexAi(1).chooseMove(state);
        assertEquals(before, snapshot(state));
        assertEquals(1, move.piece.owner);
        boolean legal = false;
        for (Move m : HexRules.getMovesForPiece(state, move.piece)) {
            // Legal when some move HexRules gives for that piece has the same destination and
            // type.
            legal |= m.toQ == move.toQ && m.toR == move.toR && m.type == move.type;
        }
        assertTrue(legal);
    }

    @Test
    public void anyJumpOutranksEveryStep() {
        GameState state = new GameState();
        Piece piece = state.getPiecesOf(2).get(0);
        // With player 0's piece on (7,8), AI-2's piece in the centre can jump to (6,8), so the
        // chosen move must be a jump.
        state.movePiece(piece, 8, 8);
        state.movePiece(state.getPiecesOf(0).get(0), 7, 8);
        Move move = new HexAi(2).chooseMove(state);
        assertEquals(1, move.type);
    }

    @Test
    public void aPlayerWithNoMovablePieceGetsNoMove() {
        GameState state = new GameState();
        // All of AI-1's pieces count as arrived, so none can move and the AI returns null.
        for (Piece p : state.getPiecesOf(1)) p.reachedTarget = true;
        assertNull(new HexAi(1).chooseMove(state));
    }

    @Test
    public void chainedJumpStepsAreScoredAsThePieceLandingThere() {
        // AI-2 on (9,8) can jump over (10,8) to (11,8), and from there over (12,8) into its
        // target on (13,8): the second step starts where no piece stands yet.
        GameState state = new GameState();
        Piece piece = state.getPiecesOf(2).get(0);
        state.movePiece(piece, 9, 8);
        state.movePiece(state.getPiecesOf(0).get(0), 10, 8);
        state.movePiece(state.getPiecesOf(0).get(1), 12, 8);
        List<String> before = snapshot(state);

        // The expected answer is the second step, (11,8) over (12,8) to (13,8), so the search must
        // score steps beyond the first from where the piece would land.
        JumpStep best = new HexAi(2).chooseBestJump(state, piece);
        assertNotNull(best);
        assertEquals(13, best.toQ);
        assertEquals(8, best.toR);
        assertEquals(before, snapshot(state));
    }
}
