/*
 * Plays GameActivity through Robolectric by tapping cell centres on its GameView, and reads the
 * private GameState and the view's highlight map by reflection. The choreographer is paused, so
 * nothing posted to the main looper runs until idle advances the clock in 100 ms slices.
 * waitForPlayer polls the turn and step texts until the player may choose again, recording each
 * step text in seenSteps. playTurn, built on the greedy scorer gain, plays whole turns, which lets
 * some tests run a game to its end.
 */
package com.lanlevio.agp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.agp.game.GameView;
import com.lanlevio.app.R;

import game.hex.GameState;
import game.hex.HexBoard;
import game.hex.HexRules;
import game.hex.Move;
import game.hex.Piece;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The game screen as the app starts it, played with taps on cell centres. The player's moves are
 * chosen from the game's state with HexRules: the move that brings a piece nearest its target.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameActivityTest {

    /**
     * A fresh activity is built before each test, so no state carries over between tests.
     */
    private GameActivity activity;
    private GameView gameView;
    /** Every stepText shown while waiting for the player's turn. */
    private final Set<String> seenSteps = new HashSet<>();

    @Before
    public void startGame() {
        // With frames paused, the AI turns, move animations and the overlay fade only advance as
        // far as idle is told to run.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        gameView = activity.findViewById(R.id.gameView);
        // Runs posted work once before the first tap is sent.
        idle(100);
    }

    @Test
    public void newGameHasThirtyPiecesOnTheirStartZones() throws Exception {
        GameState state = state();
        assertEquals(17, state.board.getWidth());
        assertEquals(17, state.board.getHeight());
        // Three owners with ten pieces each, checked per owner in the loop below.
        assertEquals(30, state.pieces.size());
        for (int owner = 0; owner < 3; owner++) {
            assertEquals(10, state.getPiecesOf(owner).size());
            for (Piece p : state.getPiecesOf(owner)) {
                assertTrue(state.board.getCell(p.q, p.r).isStartOf(owner));
            }
        }
        assertEquals("你的回合", text(R.id.turnText));
        assertEquals("剩余: 10 | 到达: 0/10", text(R.id.playerStatus));
        assertEquals("剩10 到0", text(R.id.ai1Status));
        assertEquals("剩10 到0", text(R.id.ai2Status));
    }

    @Test
    public void tapsSelectOwnPiecesAndClearTheSelection() throws Exception {
        GameState state = state();
        Piece own = null;
        // Keys are "q,r" of destination cells; a step (type 0) expects highlight 1 and a jump
        // (type 1) expects highlight 2.
        Map<String, Integer> expected = new HashMap<>();
        for (Piece p : HexRules.getMovablePieces(state, 0)) {
            expected.clear();
            for (Move m : HexRules.getMovesForPiece(state, p)) {
                expected.put(m.toQ + "," + m.toR, m.type == 1 ? 2 : 1);
            }
            own = p;
            // Stops at the first movable piece whose moves include both a step and a jump, so both
            // highlight kinds are checked; if no piece has both, the assertion below fails.
            if (expected.containsValue(1) && expected.containsValue(2)) break;
        }
        assertTrue(expected.containsValue(1) && expected.containsValue(2));

        tap(own.q, own.r);
        assertEquals(expected, highlights());
        assertEquals("选择移动位置，可移动格子数=" + expected.size(), text(R.id.stepText));
        // Tapping the selected piece a second time clears the selection.
        tap(own.q, own.r);
        assertTrue(highlights().isEmpty());
        assertEquals("选择一颗棋子", text(R.id.stepText));

        Piece ai = state.getPiecesOf(1).get(0);
        // Tapping an AI piece only changes the prompt and selects nothing.
        tap(ai.q, ai.r);
        assertEquals("请选择己方棋子", text(R.id.stepText));

        tap(own.q, own.r);
        // The centre cell is not among the highlights, so the tap drops the selection and the
        // piece stays put.
        tap(8, 8);
        assertTrue(highlights().isEmpty());
        assertEquals("选择一颗棋子", text(R.id.stepText));
        assertSame(own, state.getPieceAt(own.q, own.r));
    }

    @Test
    public void aStepPassesTheTurnToBothAisAndBack() throws Exception {
        GameState state = state();
        // The loop keeps the last step (type 0) among this piece's moves.
        Piece piece = state.getPiecesOf(0).get(9);
        Move step = null;
        for (Move m : HexRules.getMovesForPiece(state, piece)) {
            if (m.type == 0) step = m;
        }
        Set<String> ai1Before = cellsOf(1);
        Set<String> ai2Before = cellsOf(2);

        tap(step.fromQ, step.fromR);
        tap(step.toQ, step.toR);
        // Returns only after both AIs have moved and the prompt is back with the player.
        waitForPlayer();

        assertSame(piece, state.getPieceAt(step.toQ, step.toR));
        // Each AI's set of occupied cells must differ, so both took a turn.
        assertNotEquals(ai1Before, cellsOf(1));
        assertNotEquals(ai2Before, cellsOf(2));
        assertEquals("你的回合", text(R.id.turnText));
        assertEquals("选择一颗棋子", text(R.id.stepText));
    }

    @Test
    public void aJumpChainTakesOnlyThatPiecesJumpsUntilEndTurn() throws Exception {
        Piece piece = arrangeJumpIntoTarget();
        // Selects the piece on (8,12) and jumps over (8,13) into the target cell (8,14); idle lets
        // the move finish.
        tap(8, 12);
        tap(8, 14);
        idle(400);
        assertEquals("继续跳跃！", text(R.id.stepText));
        // Only the jumping piece's further jumps are offered: on over (8,15) to (8,16), or back
        // over (8,13) to (8,12).
        assertEquals(Map.of("8,12", 2, "8,16", 2), highlights());

        // A jump inside the target: the piece counts once.
        tap(8, 16);
        idle(400);
        assertSame(piece, state().getPieceAt(8, 16));
        assertEquals(1, state().scores[0]);
        assertEquals("继续跳跃！", text(R.id.stepText));

        // Tapping another of the player's pieces mid-chain does not select it: the highlights
        // remain the jumper's single jump back over (8,15) to (8,14).
        Piece other = state().getPiecesOf(0).get(9);
        tap(other.q, other.r);
        assertEquals(Map.of("8,14", 2), highlights());
        // (7,16) is not highlighted, so the jumper stays on (8,16).
        tap(7, 16);
        idle(400);
        assertSame(piece, state().getPieceAt(8, 16));

        // Ending the turn closes the chain, clears the highlights and hands the turn to AI-1.
        activity.findViewById(R.id.endTurnButton).performClick();
        assertEquals("AI-1 回合", text(R.id.turnText));
        assertTrue(highlights().isEmpty());
        waitForPlayer();
        assertEquals("你的回合", text(R.id.turnText));
    }

    @Test
    public void aWinningJumpEndsTheGameThoughJumpsAreLeft() throws Exception {
        arrangeJumpIntoTarget();
        // With scores[0] one short of WIN_COUNT, the jump into the target wins even though further
        // jumps remain open.
        state().scores[0] = HexBoard.WIN_COUNT - 1;
        tap(8, 12);
        tap(8, 14);
        idle(400);
        assertTrue(overlayShown());
        assertEquals("胜利！", text(R.id.winTitle));
    }

    @Test
    public void anAiChainGoesOnOnlyWithThePieceThatJumped() throws Exception {
        GameState state = state();
        List<Piece> pieces = state.getPiecesOf(1);
        // Marking AI-1's pieces as arrived leaves only the two pieces unmarked below free to move.
        for (Piece p : pieces) p.reachedTarget = true;
        // Both can jump a piece of the player's; the later one's jump leaves another open.
        Piece earlier = pieces.get(0);
        Piece jumper = pieces.get(1);
        earlier.reachedTarget = false;
        jumper.reachedTarget = false;
        // earlier can jump the player's piece on (12,3); jumper can jump (9,8) to (8,8) and then
        // (7,8) to (6,8).
        state.movePiece(earlier, 12, 4);
        state.movePiece(state.getPiecesOf(0).get(0), 12, 3);
        state.movePiece(jumper, 10, 8);
        state.movePiece(state.getPiecesOf(0).get(1), 9, 8);
        state.movePiece(state.getPiecesOf(0).get(2), 7, 8);

        // Ending the turn without a move hands the turn to AI-1.
        activity.findViewById(R.id.endTurnButton).performClick();
        waitForPlayer();
        // jumper left column 10 while earlier stayed on (12,4), so the chain went on only with the
        // piece that jumped.
        assertTrue(jumper.q < 10);
        assertSame(earlier, state.getPieceAt(12, 4));
    }

    @Test
    public void aBoardWithoutAGameIgnoresTouches() {
        GameView empty = new GameView(activity);
        // A GameView built without a game consumes the touch and throws nothing.
        assertTrue(empty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void aiJumpsContinueAndEnd() throws Exception {
        // Up to 30 turns until AI-2's chain prompt is seen; waitForPlayer fills seenSteps while
        // the AIs play.
        for (int turn = 0; turn < 30 && !seenSteps.contains("AI-2 连续跳跃！"); turn++) {
            playTurn();
        }
        assertTrue(seenSteps.contains("AI-2 连续跳跃！"));
        assertEquals("你的回合", text(R.id.turnText));
        assertEquals("选择一颗棋子", text(R.id.stepText));
    }

    @Test
    public void anAiWithNoMovePasses() throws Exception {
        // AI-1 has no movable piece, so its cells must stay the same while AI-2 still moves.
        for (Piece p : state().getPiecesOf(1)) p.reachedTarget = true;
        Set<String> ai1Before = cellsOf(1);
        Set<String> ai2Before = cellsOf(2);
        playTurn();
        assertEquals(ai1Before, cellsOf(1));
        assertNotEquals(ai2Before, cellsOf(2));
        assertEquals("你的回合", text(R.id.turnText));
    }

    @Test
    public void theTenthArrivalWinsAndPlayAgainStartsAfresh() throws Exception {
        // Plays greedy turns until the win overlay shows; the greedy player is expected to win.
        playToTheEnd();
        assertEquals("胜利！", text(R.id.winTitle));
        assertEquals("剩余: 0 | 到达: 10/10", text(R.id.playerStatus));

        activity.findViewById(R.id.playAgainButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.winOverlay).getVisibility());
        assertEquals("你的回合", text(R.id.turnText));
        assertEquals("剩余: 10 | 到达: 0/10", text(R.id.playerStatus));
        for (Piece p : state().pieces) {
            assertTrue(state().board.getCell(p.q, p.r).isStartOf(p.owner));
        }
    }

    @Test
    public void backMenuFinishesTheGame() throws Exception {
        playToTheEnd();
        activity.findViewById(R.id.backMenuButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheOverlayFadesItAndFinishes() throws Exception {
        playToTheEnd();
        // Back does not finish at once: the overlay fades first and the activity finishes after
        // 500 ms of looper time.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.winOverlay).getVisibility());
        assertTrue(activity.isFinishing());
    }

    /**
     * A piece of the player's at (8,12), with AI pieces on (8,13) and (8,15): a jump into the
     * target at (8,14) leaves a jump to (8,16) and one back.
     */
    private Piece arrangeJumpIntoTarget() throws Exception {
        GameState state = state();
        Piece piece = state.getPiecesOf(0).get(0);
        // movePiece places pieces directly, without turns or rules, to build the position.
        state.movePiece(piece, 8, 12);
        state.movePiece(state.getPiecesOf(1).get(0), 8, 13);
        state.movePiece(state.getPiecesOf(2).get(0), 8, 15);
        return piece;
    }

    private void playToTheEnd() throws Exception {
        // At most 200 turns, after which the assertion fails if no one has won.
        for (int turn = 0; turn < 200 && !overlayShown(); turn++) {
            playTurn();
        }
        assertTrue(overlayShown());
    }

    /** One player's turn: a move, any jumps on that bring the piece nearer, then the AIs. */
    private void playTurn() throws Exception {
        Piece moved = moveNearer();
        if (moved != null) {
            idle(400);
            // Each loop keeps the chain going while the step text is the chain prompt; a jump
            // worth less than 10 ends the turn instead, and 20 jumps cap the loop.
            for (int jump = 0; jump < 20 && text(R.id.stepText).equals("继续跳跃！"); jump++) {
                if (!jumpNearer(moved)) activity.findViewById(R.id.endTurnButton).performClick();
                idle(400);
            }
        } else {
            // No movable piece: the turn is ended without a move.
            activity.findViewById(R.id.endTurnButton).performClick();
        }
        waitForPlayer();
    }

    /** Taps the move that brings a piece nearest its target, and returns that piece. */
    private Piece moveNearer() throws Exception {
        GameState state = state();
        Move best = null;
        // Starting at MIN_VALUE means any move is taken, even one scored -1; the strict comparison
        // keeps the first of equal moves.
        int bestGain = Integer.MIN_VALUE;
        for (Piece p : HexRules.getMovablePieces(state, 0)) {
            for (Move m : HexRules.getMovesForPiece(state, p)) {
                int gain = gain(state, m);
                if (gain > bestGain) {
                    bestGain = gain;
                    best = m;
                }
            }
        }
        if (best == null) return null;
        tap(best.fromQ, best.fromR);
        tap(best.toQ, best.toR);
        return best.piece;
    }

    private boolean jumpNearer(Piece piece) throws Exception {
        GameState state = state();
        for (Move m : HexRules.getMovesForPiece(state, piece)) {
            // 10 or more means at least one cell nearer a free target cell (for example from 6 to
            // 5 gives 1*10+1 = 11), or a landing in the target.
            if (m.type == 1 && gain(state, m) >= 10) {
                tap(m.toQ, m.toR);
                return true;
            }
        }
        return false;
    }

    /**
     * Entering the target comes first; otherwise how much nearer a free target cell it gets. A
     * piece that has arrived stays.
     */
    private static int gain(GameState state, Move m) {
        // A piece already in the target scores -1, so it moves only when nothing else can.
        if (state.board.getCell(m.fromQ, m.fromR).isTargetOf(0)) return -1;
        // Landings in the target beat every other move, and higher rows win: row 14 scores 986,
        // row 16 scores 984.
        if (state.board.getCell(m.toQ, m.toR).isTargetOf(0)) return 1000 - m.toR;
        // Ten per cell of distance gained plus the type, so a jump beats a step of equal gain:
        // from 5 to 3 a jump scores 21, a step 20.
        return (distance(state, m.fromQ, m.fromR) - distance(state, m.toQ, m.toR)) * 10 + m.type;
    }

    private static int distance(GameState state, int q, int r) {
        // Column-plus-row distance to the nearest free target cell of player 0; with none free
        // both ends give MAX_VALUE and the gain is 0 plus the type.
        int best = Integer.MAX_VALUE;
        for (game.hex.HexCell c : state.board.getPlayableCells()) {
            if (c.isTargetOf(0) && c.piece == null) {
                best = Math.min(best, Math.abs(c.col - q) + Math.abs(c.row - r));
            }
        }
        return best;
    }

    private void waitForPlayer() {
        // At most 600 polls of 100 ms each; returns when the prompt asks the player to choose and
        // the turn text does not name an AI, or when the game is over.
        for (int i = 0; i < 600 && !overlayShown(); i++) {
            String step = text(R.id.stepText);
            seenSteps.add(step);
            boolean choosing = step.equals("选择一颗棋子") || step.equals("继续跳跃！");
            if (choosing && !text(R.id.turnText).startsWith("AI")) return;
            idle(100);
        }
        // Reached when the polls run out; passes only if the win overlay is showing.
        assertTrue("the turn never came back", overlayShown());
    }

    private boolean overlayShown() {
        return activity.findViewById(R.id.winOverlay).getVisibility() == View.VISIBLE;
    }

    private void tap(int q, int r) {
        float size = gameView.getCellSize();
        // Cell centre in view pixels: offset plus q cells plus half a cell; with size 60 and
        // offset 0, q = 8 gives x = 510.
        float x = gameView.getOffsetX() + q * size + size / 2;
        float y = gameView.getOffsetY() + r * size + size / 2;
        gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private Set<String> cellsOf(int owner) throws Exception {
        Set<String> cells = new HashSet<>();
        for (Piece p : state().getPiecesOf(owner)) cells.add(p.q + "," + p.r);
        return cells;
    }

    private GameState state() throws Exception {
        // Read afresh on each call rather than cached, so the field's current value is always
        // used.
        return (GameState) field(activity, "gameState");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Integer> highlights() throws Exception {
        return (Map<String, Integer>) field(gameView, "highlights");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at fields declared by the object's own class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper in 100 ms slices, as the choreographer is paused. */
    private static void idle(long millis) {
        // Rounds up to whole 100 ms slices: idle(250) runs 300 ms and idle(0) runs nothing.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The board logs every piece on each draw; a whole game's log would fill the heap.
        ShadowLog.clear();
    }
}
