/*
 * Builds a 17 by 17 grid of HexCell objects addressed as (col, row) and labels three start and
 * three target corner areas, one of each per player. Cells are created in the constructor, and
 * markCorners then sets their types; pieces are attached by GameState. Lookups give null or
 * BLOCKED off the grid, getNeighbors uses six axial offsets, and copy() yields the same cell types
 * with no pieces.
 */
package game.hex;

import java.util.ArrayList;
import java.util.List;

public class HexBoard {

    public static final int PIECES_PER_PLAYER = 9;
    public static final int PLAYER_COUNT = 3;
    public static final int WIN_COUNT = 10;
    /**
     * These index the six corner positions built in markCorners: player p starts at corner
     * START_CORNER_INDEXES[p] and aims for TARGET_CORNER_INDEXES[p], giving 0 to 3, 2 to 5 and 4
     * to 1.
     */
    public static final int[] START_CORNER_INDEXES = {0, 2, 4};
    public static final int[] TARGET_CORNER_INDEXES = {3, 5, 1};
    /**
     * Axial offsets as (dcol, drow): cell (0,0) touches (-1,0), (1,0), (0,-1), (0,1), (-1,1) and
     * (1,-1), while (1,1) and (-1,-1) are not adjacent.
     */
    public static final int[][] NEIGHBOR_OFFSETS = {
            {-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, 1}, {1, -1}
    };
    private HexCell[][] cells;
    private int width, height;

    public HexBoard() {
        initCells();
    }

    private void initCells() {
        width = 17;
        height = 17;

        cells = new HexCell[width][height];
        for (int col = 0; col < width; col++) {
            for (int row = 0; row < height; row++) {
                // The centre is (8,8), and the largest possible distance is 8 + 8 = 16, so the
                // test below marks every cell EMPTY.
                int centerCol = (width - 1) / 2;
                int centerRow = (height - 1) / 2;
                int dist = Math.abs(col - centerCol) + Math.abs(row - centerRow);

                // cells within Manhattan distance 16 of the centre are playable
                if (dist <= 16) {
                    cells[col][row] = new HexCell(col, row, HexCell.EMPTY);
                } else {
                    cells[col][row] = new HexCell(col, row, HexCell.BLOCKED);
                }
            }
        }

        // Must run after every cell exists, because markArea relabels only cells that are still
        // EMPTY.
        markCorners();
    }

    private void markCorners() {
        // Six corner points: (8,0), (16,8), (16,16), (8,16), (0,16) and (0,8), as (col, row).
        int[][] positions = new int[6][2];

        positions[0][0] = (width - 1) / 2;
        positions[0][1] = 0;

        positions[1][0] = width - 1;
        positions[1][1] = (height - 1) / 2;

        positions[2][0] = width - 1;
        positions[2][1] = height - 1;

        positions[3][0] = (width - 1) / 2;
        positions[3][1] = height - 1;

        positions[4][0] = 0;
        positions[4][1] = height - 1;

        positions[5][0] = 0;
        positions[5][1] = (height - 1) / 2;

        android.util.Log.d("HexBoard", "棋盘尺寸: width=" + width + " height=" + height);
        for (int p = 0; p < PLAYER_COUNT; p++) {
            int startIdx = START_CORNER_INDEXES[p];
            int cx = positions[startIdx][0];
            int cy = positions[startIdx][1];
            android.util.Log.d("HexBoard", "玩家" + p + "起始角落: index=" + startIdx + " cx=" + cx + " cy=" + cy);
            // Start areas are marked before targets, and markArea skips cells that are not EMPTY,
            // so a target area cannot overwrite a start cell.
            markArea(cx, cy, 3, HexCell.START_PLAYER_0 + p);
        }

        for (int p = 0; p < PLAYER_COUNT; p++) {
            int targetIdx = TARGET_CORNER_INDEXES[p];
            int cx = positions[targetIdx][0];
            int cy = positions[targetIdx][1];
            android.util.Log.d("HexBoard", "玩家" + p + "目标角落: index=" + targetIdx + " cx=" + cx + " cy=" + cy);
            markArea(cx, cy, 3, HexCell.TARGET_PLAYER_0 + p);
        }
    }

    // Marks empty cells within the given Manhattan radius of (cx, cy) with the given type.
    private void markArea(int cx, int cy, int radius, int type) {
        int count = 0;
        // Bounds are clipped to the grid, so an edge corner gives part of a diamond: radius 3
        // around (8,0) covers 7 + 5 + 3 + 1 = 16 cells, and around (16,16) only 1 + 2 + 3 + 4 =
        // 10.
        for (int dx = Math.max(0, cx - radius); dx <= Math.min(width - 1, cx + radius); dx++) {
            for (int dy = Math.max(0, cy - radius); dy <= Math.min(height - 1, cy + radius); dy++) {
                if (cells[dx][dy] != null && cells[dx][dy].type == HexCell.EMPTY) {
                    int dist = Math.abs(dx - cx) + Math.abs(dy - cy);
                    if (dist <= radius) {
                        cells[dx][dy].type = type;
                        count++;
                    }
                }
            }
        }
        android.util.Log.d("HexBoard", "markArea: cx=" + cx + " cy=" + cy + " radius=" + radius + " type=" + type + " 标记格子数=" + count);
    }

    public HexBoard copy() {
        // The new board rebuilds its corners in its constructor; copying each type afterwards also
        // carries over later type changes, and relinking pieces is left to GameState.copy().
        HexBoard b = new HexBoard();
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++) {
                if (cells[i][j] != null) {
                    b.cells[i][j].type = cells[i][j].type;
                    b.cells[i][j].piece = null;
                }
            }
        return b;
    }

    public List<HexCell> getPlayableCells() {
        // Collects non-blocked cells column by column, then row by row; GameState relies on this
        // order when it takes the first ten start cells.
        List<HexCell> result = new ArrayList<>();
        for (int col = 0; col < width; col++) {
            for (int row = 0; row < height; row++) {
                if (cells[col][row] != null && cells[col][row].type != HexCell.BLOCKED) {
                    result.add(cells[col][row]);
                }
            }
        }
        return result;
    }

    public HexCell getCell(int col, int row) {
        // Returns null off the grid; callers in GameState and HexRules check for that.
        if (col < 0 || col >= width || row < 0 || row >= height) return null;
        return cells[col][row];
    }

    public int getCellType(int col, int row) {
        HexCell cell = getCell(col, row);
        return cell != null ? cell.type : HexCell.BLOCKED;
    }

    public int getHeight() {
        return height;
    }

    public List<HexCell> getNeighbors(int col, int row) {
        List<HexCell> out = new ArrayList<>();
        for (int[] d : NEIGHBOR_OFFSETS) {
            HexCell cell = getCell(col + d[0], row + d[1]);
            if (cell != null && cell.type != HexCell.BLOCKED) {
                out.add(cell);
            }
        }
        return out;
    }

    public int getWidth() {
        return width;
    }

    public boolean isFreeCell(int col, int row) {
        HexCell cell = getCell(col, row);
        return cell != null && cell.piece == null && cell.type != HexCell.BLOCKED;
    }

    public boolean isValidCell(int col, int row) {
        if (col < 0 || col >= width || row < 0 || row >= height) return false;
        return cells[col][row] != null && cells[col][row].type != HexCell.BLOCKED;
    }

    public void printBoard() {
        for (int row = 0; row < height; row++) {
            StringBuilder sb = new StringBuilder();
            for (int col = 0; col < width; col++) {
                // Pieces print as their owner in brackets, start codes 10 to 12 as S plus the
                // player, and target codes 20 and up as T plus the player.
                if (cells[col][row] == null || cells[col][row].type == HexCell.BLOCKED) {
                    sb.append("   ");
                } else if (cells[col][row].piece != null) {
                    sb.append("[").append(cells[col][row].piece.owner).append("]");
                } else if (cells[col][row].type >= HexCell.START_PLAYER_0 && cells[col][row].type < HexCell.TARGET_PLAYER_0) {
                    int player = cells[col][row].type - HexCell.START_PLAYER_0;
                    sb.append("(S").append(player).append(")");
                } else if (cells[col][row].type >= HexCell.TARGET_PLAYER_0) {
                    int player = cells[col][row].type - HexCell.TARGET_PLAYER_0;
                    sb.append("(T").append(player).append(")");
                } else {
                    sb.append(" . ");
                }
            }
            System.out.println(sb.toString());
        }
    }

}
