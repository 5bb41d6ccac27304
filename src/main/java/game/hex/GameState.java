/*
 * Holds a three-player game: a HexBoard, the pieces kept both in one list and per owner,
 * per-player scores, the turn and the result. The public constructor builds a fresh board and
 * seats up to ten pieces per player on that player's start cells. movePiece keeps the board cell,
 * the piece's coordinates and the score in step. HexAi runs trial moves on copy() results so the
 * live state is left as it was.
 */
package game.hex;

import java.util.ArrayList;
import java.util.List;

public class GameState {

    public HexBoard board;
    public List<Piece> pieces;
    /**
     * Holds the same Piece objects as pieces, indexed by owner 0 to 2.
     */
    public List<Piece>[] piecesByOwner;
    public int[] scores;
    public int turn;
    public boolean gameOver;
    /**
     * Stays -1 until isGameOver finds a winner.
     */
    public int winner;

    public GameState() {
        init(true);
    }

    private GameState(boolean placePieces) {
        init(placePieces);
    }

    /**
     * Skips placeInitialPieces, so copy() starts from empty lists rather than a freshly seated
     * board.
     */
    private GameState createEmpty() {
        return new GameState(false);
    }

    private List<HexCell> getStartCells(int owner) {
        List<HexCell> result = new ArrayList<>();
        int startType = HexCell.START_PLAYER_0 + owner;
        for (HexCell cell : board.getPlayableCells()) {
            if (cell.type == startType) {
                result.add(cell);
            }
        }
        return result;
    }

    private void init(boolean placePieces) {
        board = new HexBoard();
        pieces = new ArrayList<>();
        piecesByOwner = new List[HexBoard.PLAYER_COUNT];
        for (int i = 0; i < HexBoard.PLAYER_COUNT; i++) {
            piecesByOwner[i] = new ArrayList<>();
        }
        scores = new int[]{0, 0, 0};
        turn = 0;
        gameOver = false;
        winner = -1;
        if (placePieces) {
            placeInitialPieces();
        }
    }

    /**
     * Takes the first ten start cells in getPlayableCells order. Player 0's area around (8,0)
     * holds 16 cells and the areas around (16,16) and (0,16) hold 10 each, so every player ends
     * with ten pieces.
     */
    private void placeInitialPieces() {
        android.util.Log.d("GameState", "=== 开始初始化棋子 ===");

        for (int player = 0; player < HexBoard.PLAYER_COUNT; player++) {
            List<HexCell> startCells = getStartCells(player);
            android.util.Log.d("GameState", "玩家" + player + "起始区域格子数: " + startCells.size());

            int count = 0;
            for (HexCell cell : startCells) {
                if (count >= 10) {
                    break;
                }

                Piece piece = new Piece(player, cell.col, cell.row);
                cell.placePiece(piece);
                pieces.add(piece);
                piecesByOwner[player].add(piece);
                count++;

                android.util.Log.d("GameState", "创建棋子: owner=" + player + " q=" + cell.col + " r=" + cell.row);
            }
            android.util.Log.d("GameState", "玩家" + player + "创建棋子数: " + count);
        }

        android.util.Log.d("GameState", "=== 棋子初始化完成，总数: " + pieces.size() + " ===");
    }

    public boolean isGameOver() {
        // Players are checked by index, so the lowest-numbered one at or above WIN_COUNT wins; a
        // false result leaves gameOver and winner as they were.
        for (int i = 0; i < HexBoard.PLAYER_COUNT; i++) {
            if (scores[i] >= HexBoard.WIN_COUNT) {
                gameOver = true;
                winner = i;
                return true;
            }
        }
        return false;
    }

    public GameState copy() {
        GameState s = createEmpty();
        s.board = board.copy();
        s.pieces = new ArrayList<>();

        // Pieces are rebuilt and linked to the copied cells, since HexBoard.copy() leaves every
        // cell without a piece.
        for (int i = 0; i < HexBoard.PLAYER_COUNT; i++) {
            s.piecesByOwner[i] = new ArrayList<>();
            for (Piece p : piecesByOwner[i]) {
                Piece np = new Piece(p.owner, p.q, p.r);
                np.reachedTarget = p.reachedTarget;
                s.piecesByOwner[i].add(np);
                s.pieces.add(np);
                s.board.getCell(np.q, np.r).piece = np;
            }
        }

        s.scores = scores.clone();
        s.turn = turn;
        s.gameOver = gameOver;
        s.winner = winner;
        return s;
    }

    public int getTurn() {
        return turn;
    }

    public Piece getPieceAt(int q, int r) {
        HexCell cell = board.getCell(q, r);
        return cell != null ? cell.piece : null;
    }

    public List<Piece> getPiecesOf(int player) {
        return piecesByOwner[player];
    }

    public boolean movePiece(Piece piece, int toQ, int toR) {
        // Checks only that both coordinates are on the grid; whether the move is legal and the
        // destination free is the caller's job.
        HexCell from = board.getCell(piece.q, piece.r);
        HexCell to = board.getCell(toQ, toR);
        if (from != null && to != null) {
            from.clearPiece();
            to.placePiece(piece);
            piece.q = toQ;
            piece.r = toR;
            if (to.isTargetOf(piece.owner)) {
                // The score counts pieces that have reached their target, once each.
                if (!piece.reachedTarget) scores[piece.owner]++;
                piece.reachedTarget = true;
            }
            return true;
        }
        return false;
    }

    public void nextTurn() {
        // Cycles 0, 1, 2, 0.
        turn = (turn + 1) % HexBoard.PLAYER_COUNT;
    }

}
