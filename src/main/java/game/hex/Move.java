package game.hex;

/**
 * A move of one piece from (fromQ, fromR) to (toQ, toR). type is 0 for a step and 1 for a jump.
 */
public class Move {

    public Piece piece;
    public int fromQ;
    public int fromR;
    public int toQ;
    public int toR;
    public int type;

    public Move(Piece piece, int fromQ, int fromR, int toQ, int toR, int type) {
        this.piece = piece;
        this.fromQ = fromQ;
        this.fromR = fromR;
        this.toQ = toQ;
        this.toR = toR;
        this.type = type;
    }

}
