/*
 * Models one board square: fixed coordinates, a mutable type code and an optional occupying piece.
 * Start and target codes are a base plus the player index, so START_PLAYER_0 + 2 is player 2's
 * start and TARGET_PLAYER_0 + 1 is player 1's target. isStartOf, isTargetOf and getTargetIndex all
 * rely on that arithmetic.
 */
package game.hex;

public class HexCell {

    public static final int BLOCKED = -1;
    public static final int EMPTY = 0;
    public static final int START_PLAYER_0 = 10;
    public static final int START_PLAYER_1 = 11;
    public static final int START_PLAYER_2 = 12;
    public static final int TARGET_PLAYER_0 = 20;
    public static final int TARGET_PLAYER_1 = 21;
    public static final int TARGET_PLAYER_2 = 22;
    public final int col;
    public final int row;
    public int type;
    public Piece piece;

    public HexCell(int col, int row, int type) {
        this.col = col;
        this.row = row;
        this.type = type;
        this.piece = null;
    }

    public void clearPiece() {
        piece = null;
    }

    public int getTargetIndex() {
        if (type >= TARGET_PLAYER_0 && type <= TARGET_PLAYER_2) {
            return type - TARGET_PLAYER_0;
        }
        return -1;
    }

    public boolean isFree() {
        return piece == null && type != BLOCKED;
    }

    public boolean isStartOf(int player) {
        return type == START_PLAYER_0 + player;
    }

    public boolean isTarget() {
        return type >= TARGET_PLAYER_0 && type <= TARGET_PLAYER_2;
    }

    public boolean isTargetOf(int player) {
        return type == TARGET_PLAYER_0 + player;
    }

    /**
     * Also writes this cell's coordinates into the piece, keeping the piece's q/r and the cell in
     * step; passing null just empties the cell.
     */
    public void placePiece(Piece p) {
        piece = p;
        if (p != null) {
            p.q = col;
            p.r = row;
        }
    }

}
