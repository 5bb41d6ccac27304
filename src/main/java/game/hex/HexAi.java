/*
 * Picks moves for one player by a greedy one-move lookahead. chooseMove gathers every step and
 * single jump of the player's movable pieces and prefers jumps whenever any exist. It applies each
 * candidate to a copy of the state and keeps the highest score from evaluatePosition plus small
 * bonuses; chooseBestJump ranks chained jump steps the same way. Distances are Manhattan sums of
 * column and row differences to the nearest target cell of this AI's player, and ties go to the
 * first candidate in list order.
 */
package game.hex;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HexAi {

    private static final int[][] DIRECTIONS = {
            {-1, 0},
            {1, 0},
            {0, -1},
            {0, 1},
            {-1, 1},
            {1, -1}
    };
    private final Random random = new Random();
    /**
     * Player index 0 to 2; all scoring looks at this player's pieces and target cells.
     */
    private final int player;

    public HexAi(int player) {
        this.player = player;
    }

    /**
     * Scores each step from findJumpPaths: 100 if it lands on this player's target, 20 more if the
     * piece could jump again from there, plus (20 - distance) * 2. Example: landing 4 away from
     * the nearest target with a follow-up jump gives 0 + 20 + 32 = 52.
     */
    public JumpStep chooseBestJump(GameState state, Piece piece) {
        List<JumpStep> jumps = HexRules.findJumpPaths(state, piece.q, piece.r, player);
        if (jumps.isEmpty()) return null;

        JumpStep best = null;
        int bestScore = -1000;

        for (JumpStep jump : jumps) {
            int score = 0;

            HexCell to = state.board.getCell(jump.toQ, jump.toR);
            if (to != null && to.isTargetOf(player)) {
                score += 100;
            }

            // Simulate on a copy so the caller's state keeps its pieces and scores. A chained step
            // starts at an earlier landing, so it is scored as the piece itself landing there.
            GameState testState = state.copy();
            testState.movePiece(testState.getPieceAt(piece.q, piece.r), jump.toQ, jump.toR);
            if (HexRules.hasJumpMoves(testState, testState.getPieceAt(jump.toQ, jump.toR))) {
                score += 20;
            }

            Piece movedPiece = testState.getPieceAt(jump.toQ, jump.toR);
            if (movedPiece != null) {
                int dist = distanceToTargetCorner(testState, movedPiece);
                score += (20 - dist) * 2;
            }

            if (score > bestScore) {
                bestScore = score;
                best = jump;
            }
        }

        return best != null ? best : jumps.get(random.nextInt(jumps.size()));
    }

    /**
     * Returns null when no piece can move. Jump moves are chosen over steps whenever at least one
     * exists, even if a step would reach the target.
     */
    public Move chooseMove(GameState state) {
        List<Piece> pieces = HexRules.getMovablePieces(state, player);
        if (pieces.isEmpty()) return null;

        List<Move> allJumpMoves = new ArrayList<>();
        List<Move> allMoves = new ArrayList<>();

        for (Piece piece : pieces) {
            List<Move> moves = HexRules.getMovesForPiece(state, piece);
            for (Move move : moves) {
                allMoves.add(move);
                // type 1 marks a jump move
                if (move.type == 1) {
                    allJumpMoves.add(move);
                }
            }
        }

        if (!allJumpMoves.isEmpty()) {
            return selectBestScoredMove(state, allJumpMoves);
        }

        return selectBestByCellScore(state, allMoves);
    }

    public int getPlayer() {
        return player;
    }

    /**
     * Reached only when there is no jump; scores each step with scoreMove.
     */
    private Move selectBestByCellScore(GameState state, List<Move> moves) {
        Move best = null;
        int bestScore = -1000;

        for (Move move : moves) {
            int score = scoreMove(state, move);
            if (score > bestScore) {
                bestScore = score;
                best = move;
            }
        }

        return best != null ? best : moves.get(random.nextInt(moves.size()));
    }

    /**
     * Scores each jump by the position after it, plus 10 when the landed piece can jump again;
     * unlike scoreMove, it adds nothing for landing on a target cell.
     */
    private Move selectBestScoredMove(GameState state, List<Move> moves) {
        Move best = null;
        int bestScore = -1000;

        for (Move move : moves) {
            GameState testState = state.copy();
            testState.movePiece(testState.getPieceAt(move.fromQ, move.fromR), move.toQ, move.toR);

            int score = evaluatePosition(testState);

            if (HexRules.hasJumpMoves(testState, testState.getPieceAt(move.toQ, move.toR))) {
                score += 10;
            }

            if (score > bestScore) {
                bestScore = score;
                best = move;
            }
        }

        return best != null ? best : moves.get(random.nextInt(moves.size()));
    }

    private int scoreMove(GameState state, Move move) {
        int score = 0;

        HexCell to = state.board.getCell(move.toQ, move.toR);
        if (to != null && to.isTargetOf(player)) {
            score += 100;
        }

        GameState testState = state.copy();
        testState.movePiece(testState.getPieceAt(move.fromQ, move.fromR), move.toQ, move.toR);

        score += evaluatePosition(testState);

        return score;
    }

    private int evaluatePosition(GameState state) {
        int score = 0;

        // progress of own pieces towards the target corner
        for (Piece piece : state.getPiecesOf(player)) {
            // A finished piece counts a flat 50. Others count (20 - dist) * 2, for example 30 at
            // distance 5, plus 15 when a neighbour is a target cell.
            if (piece.reachedTarget) {
                score += 50;
            } else {
                int dist = distanceToTargetCorner(state, piece);
                score += (20 - dist) * 2;

                if (isAdjacentToTarget(state, piece)) {
                    score += 15;
                }
            }
        }

        // bonus for own pieces close to opponent pieces
        for (int opponent = 0; opponent < HexBoard.PLAYER_COUNT; opponent++) {
            if (opponent == player) continue;

            for (Piece myPiece : state.getPiecesOf(player)) {
                if (myPiece.reachedTarget) continue;

                for (Piece oppPiece : state.getPiecesOf(opponent)) {
                    if (oppPiece.reachedTarget) continue;

                    // Closeness is |dq| + |dr|, so (3,4) and (4,5) are 2 apart and earn 3; each
                    // close pair of unfinished pieces adds 3.
                    int dq = Math.abs(myPiece.q - oppPiece.q);
                    int dr = Math.abs(myPiece.r - oppPiece.r);
                    int dist = dq + dr;

                    if (dist <= 2) {
                        score += 3;
                    }
                }
            }
        }

        // bonus for available jumps
        for (Piece piece : state.getPiecesOf(player)) {
            if (!piece.reachedTarget) {
                List<JumpStep> jumps = HexRules.findJumpPaths(state, piece.q, piece.r, player);
                if (!jumps.isEmpty()) {
                    // Each chained jump step available to an unfinished piece adds 5.
                    score += jumps.size() * 5;
                }
            }
        }

        return score;
    }

    /**
     * Scans every playable cell of this AI's target type and returns the smallest Manhattan
     * distance to the piece.
     */
    private int distanceToTargetCorner(GameState state, Piece piece) {
        int targetType = HexCell.TARGET_PLAYER_0 + player;
        int minDist = Integer.MAX_VALUE;

        for (HexCell cell : state.board.getPlayableCells()) {
            if (cell.type == targetType) {
                int dist = Math.abs(cell.col - piece.q) + Math.abs(cell.row - piece.r);
                minDist = Math.min(minDist, dist);
            }
        }

        return minDist;
    }

    /**
     * Looks only at the on-grid, non-blocked cells at the six NEIGHBOR_OFFSETS.
     */
    private boolean isAdjacentToTarget(GameState state, Piece piece) {
        int targetType = HexCell.TARGET_PLAYER_0 + player;
        List<HexCell> neighbors = state.board.getNeighbors(piece.q, piece.r);

        for (HexCell n : neighbors) {
            if (n.type == targetType) return true;
        }
        return false;
    }
}
