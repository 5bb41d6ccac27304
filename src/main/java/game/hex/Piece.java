package game.hex;

/**
 * One player's piece at (q, r). reachedTarget is set once it enters its own target zone.
 */
public class Piece {

    public int owner;
    public int q;
    public int r;
    public boolean reachedTarget;

    public Piece(int owner, int q, int r) {
        this.owner = owner;
        this.q = q;
        this.r = r;
    }

}
