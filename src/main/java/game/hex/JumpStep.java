package game.hex;

/**
 * One jump from (fromQ, fromR) over the piece on (overQ, overR), landing on (toQ, toR).
 */
public class JumpStep {

    public int fromQ;
    public int fromR;
    public int overQ;
    public int overR;
    public int toQ;
    public int toR;

    public JumpStep(int fromQ, int fromR, int overQ, int overR, int toQ, int toR) {
        this.fromQ = fromQ;
        this.fromR = fromR;
        this.overQ = overQ;
        this.overR = overR;
        this.toQ = toQ;
        this.toR = toR;
    }

}
