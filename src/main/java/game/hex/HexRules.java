/*
 * Generates moves as static functions over a GameState. getMovesForPiece produces type 0 steps to
 * free neighbours and type 1 single jumps over any occupied neighbour. findJumpPaths instead
 * follows chains of jumps over other players' pieces and returns every step reached, which HexAi
 * uses for scoring. executeMove applies either move type through GameState.movePiece.
 */
package game.hex;

import java.util.ArrayList;
import java.util.List;

public class HexRules {

    /**
     * The landing cell is the neighbour mirrored past the jumper: from (5,5) over (6,4) it is
     * (7,3). Any occupant can be jumped, own or not, and a step matching one already in
     * accumulated is skipped.
     */
    private static List<JumpStep> collectJumpPaths(GameState state, int fromQ, int fromR, int player, List<JumpStep> accumulated) {
        List<JumpStep> result = new ArrayList<>();
        List<HexCell> neighbors = state.board.getNeighbors(fromQ, fromR);

        for (HexCell neighbor : neighbors) {
            if (neighbor.piece == null) continue;

            int landingQ = neighbor.col + (neighbor.col - fromQ);
            int landingR = neighbor.row + (neighbor.row - fromR);
            HexCell landing = state.board.getCell(landingQ, landingR);

            if (landing == null || !landing.isFree()) continue;

            boolean alreadyUsed = false;
            for (JumpStep step : accumulated) {
                if (step.fromQ == fromQ && step.fromR == fromR
                        && step.overQ == neighbor.col && step.overR == neighbor.row
                        && step.toQ == landingQ && step.toR == landingR) {
                    alreadyUsed = true;
                    break;
                }
            }
            if (alreadyUsed) continue;

            result.add(new JumpStep(fromQ, fromR, neighbor.col, neighbor.row, landingQ, landingR));
        }

        return result;
    }

    // Recursively follows jumps over other players' pieces, skipping landing cells already visited.
    private static List<JumpStep> collectChainJumps(GameState state, int fromQ, int fromR, int player, List<HexCell> accumulated) {
        List<JumpStep> result = new ArrayList<>();
        List<HexCell> neighbors = state.board.getNeighbors(fromQ, fromR);

        for (HexCell n : neighbors) {
            // Own pieces are not jumped here, unlike in collectJumpPaths.
            if (n.piece == null || n.piece.owner == player) continue;

            int jumpQ = n.col + (n.col - fromQ);
            int jumpR = n.row + (n.row - fromR);
            HexCell jumpTarget = state.board.getCell(jumpQ, jumpR);

            // The board is not changed during the search, so the start cell still holds the moving
            // piece and can never be a landing.
            if (jumpTarget == null || !jumpTarget.isFree()) continue;

            // accumulated is one list shared by the whole recursion, so each landing cell is
            // entered at most once across all branches, which ends any cycle.
            if (containsCell(accumulated, jumpQ, jumpR)) continue;

            result.add(new JumpStep(fromQ, fromR, n.col, n.row, jumpQ, jumpR));
            accumulated.add(jumpTarget);

            // Depth-first: the steps from this landing follow its own step in the flat result,
            // each starting at the earlier landing rather than the piece's current cell.
            result.addAll(collectChainJumps(state, jumpQ, jumpR, player, accumulated));
        }

        return result;
    }

    public static boolean executeMove(GameState state, Move move) {
        // Both types apply the same direct move; any other type value leaves the state unchanged
        // and returns false.
        if (move.type == 0) {
            return state.movePiece(move.piece, move.toQ, move.toR);
        } else if (move.type == 1) {
            return state.movePiece(move.piece, move.toQ, move.toR);
        }
        return false;
    }

    public static List<JumpStep> findJumpPaths(GameState state, int q, int r, int player) {
        return collectChainJumps(state, q, r, player, new ArrayList<>());
    }

    public static List<Piece> getMovablePieces(GameState state, int player) {
        List<Piece> result = new ArrayList<>();
        for (Piece p : state.getPiecesOf(player)) {
            // Pieces already counted as having reached their target are never offered for moving.
            if (p.reachedTarget) continue;
            if (!getMovesForPiece(state, p).isEmpty()) {
                result.add(p);
            }
        }
        return result;
    }

    public static boolean hasJumpMoves(GameState state, Piece piece) {
        // Uses the piece's owner to decide which pieces may not be jumped.
        return !findJumpPaths(state, piece.q, piece.r, piece.owner).isEmpty();
    }

    public static List<Move> getMovesForPiece(GameState state, Piece piece) {
        List<Move> moves = new ArrayList<>();
        List<HexCell> neighbors = state.board.getNeighbors(piece.q, piece.r);

        // type 0: step to an adjacent free cell
        for (HexCell n : neighbors) {
            if (n.isFree() && n.type != HexCell.BLOCKED) {
                moves.add(new Move(piece, piece.q, piece.r, n.col, n.row, 0));
            }
        }

        // type 1: single jump over a neighbouring piece
        List<JumpStep> jumps = collectJumpPaths(state, piece.q, piece.r, piece.owner, new ArrayList<>());
        for (JumpStep jump : jumps) {
            moves.add(new Move(piece, piece.q, piece.r, jump.toQ, jump.toR, 1));
        }

        android.util.Log.d("GameRule", "棋子(" + piece.q + "," + piece.r
                + ") 邻居=" + neighbors.size() + " 可移动=" + moves.size());

        return moves;
    }

    private static boolean containsCell(List<HexCell> cells, int q, int r) {
        for (HexCell c : cells) {
            if (c.col == q && c.row == r) return true;
        }
        return false;
    }

}
