/*
 * Draws a game board held in a GameState as a grid of rounded squares on an Android canvas, then
 * answers taps on it. Setters store the board, highlights, selection, turn player and last move,
 * and each one calls invalidate so onDraw repaints. onDraw paints in layers: background, cells,
 * turn glow, highlights, last-move trail, pieces, the piece in flight, and the selection ring.
 * Cell size and offsets are computed in onSizeChanged, and drawing, touch mapping and animateMove
 * all share them to turn a column and row into pixels. Because the paints are shared and changed
 * in place, each drawing step sets the style, width and color it needs.
 */
package com.lanlevio.agp.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import game.hex.GameState;
import game.hex.HexBoard;
import game.hex.HexCell;
import game.hex.Piece;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏棋盘视图
 * 负责绘制棋盘格子、棋子和移动高亮
 */
public class GameView extends View {

    /** 玩家颜色 */
    private static final int[] PLAYER_COLORS = {0xFFFFD700, 0xFFE040FB, 0xFF00E5FF};
    /**
     * The gradient arrays are indexed by piece owner, like PLAYER_COLORS, but drawPiece only reads
     * them for owner 0 (the non-AI branch).
     */
    private static final int[] PLAYER_GRADIENT_END = {0xFFFFB300, 0xFFD500F9, 0xFF00B8D4};
    private static final int[] PLAYER_GRADIENT_START = {0xFFFFFF00, 0xFFEA80FC, 0xFF84FFFF};

    /** 半透明的玩家颜色 */
    private static final int[] SHADOW_COLORS = {0x00000000, 0x80E040FB, 0x8000E5FF};

    /**
     * Everything drawn and every touch read this board. While it is null, layout and onDraw return
     * early and no touch is forwarded.
     */
    private GameState gameState;
    /**
     * The side length in pixels of one square cell. It stays at its previous value, zero at first,
     * until onSizeChanged runs while a game state is set.
     */
    private float cellSize;
    /**
     * Pixel position of the grid's left edge. The center of column q is offsetX + q * cellSize +
     * cellSize / 2.
     */
    private float offsetX;
    private float offsetY;
    /**
     * The margin in pixels kept on every side before the cell size is fitted.
     */
    private float padding = 20;

    private Paint fillPaint;
    private Paint piecePaint;
    private Paint textPaint;
    private Paint strokePaint;
    private Paint shadowPaint;

    private BoardListener listener;

    /**
     * Column and row of the selected cell. A value of -1 in either one means no selection, and
     * drawSelection then draws nothing.
     */
    private int selectedX = -1;
    private int selectedY = -1;
    private Piece hoverPiece = null;

    // 移动动画相关变量
    private boolean animating = false;
    /**
     * Pixel centers of the source and target cells and the current interpolated point, all set by
     * animateMove and its update listener.
     */
    private float animFromX = 0, animFromY = 0, animToX = 0, animToY = 0;
    private float animCurX = 0, animCurY = 0;
    private int animOwner = 0;
    private Piece animPiece = null; // 正在动画的棋子（用于绘制时跳过）

    /** 上一次移动信息（用于高亮显示） */
    private int moveFromQ = -1, moveFromR = -1, moveToQ = -1, moveToR = -1;
    /**
     * Index into PLAYER_COLORS for the trail color. It is -1 while no last move is set.
     */
    private int lastMovePlayer = -1;
    /**
     * Wall-clock start of the last-move effect. drawLastMove measures its progress from here.
     */
    private long moveStartTime = 0;
    /**
     * The trail and end-point effect run their course over this many milliseconds. Their progress
     * is capped at 1 after that.
     */
    private static final long PULSE_DURATION_MS = 400;

    /** 当前回合玩家 */
    private int currentTurnPlayer = 0;
    /**
     * Maps "q,r" keys to a highlight kind, 1 or 2. onTouchEvent builds keys in the same "q,r"
     * form, so both formats must stay in step.
     */
    private Map<String, Integer> highlights;
    private Map<String, Float> cellValues;
    private android.view.animation.Animation winPulseAnimation;

    /**
     * Receives taps that onTouchEvent has mapped to a non-blocked cell, always as column then row.
     */
    public interface BoardListener {
        void onCellTapped(int q, int r);
        void onPieceTapped(int q, int r);
    }

    public GameView(Context context) {
        super(context);
        initPaints();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Called by every constructor, so the paints and both maps exist before any setter or draw
     * runs.
     */
    private void initPaints() {
        highlights = new HashMap<>();
        cellValues = new HashMap<>();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        piecePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);

        // 初始化阴影画笔
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(0x40000000);
        shadowPaint.setStyle(Paint.Style.FILL);

        // A failed animation load leaves winPulseAnimation null instead of ending construction.
        try {
            winPulseAnimation = android.view.animation.AnimationUtils.loadAnimation(getContext(), com.lanlevio.app.R.anim.win_pulse);
        } catch (Exception e) {
            // 动画加载失败时跳过
        }
    }

    /**
     * Stores the state but does not recompute the layout. Cell size and offsets change only in
     * onSizeChanged.
     */
    public void setGameState(GameState gs) {
        this.gameState = gs;
        invalidate();
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes to that map show up on the next
     * redraw.
     */
    public void setHighlights(Map<String, Integer> highlights) {
        this.highlights = highlights;
        invalidate();
    }

    /**
     * Empties the map currently held, which is the caller's own map if one was passed to
     * setHighlights.
     */
    public void clearHighlights() {
        this.highlights.clear();
        invalidate();
    }

    public void setSelectedCell(int x, int y) {
        this.selectedX = x;
        this.selectedY = y;
        invalidate();
    }

    public void setCurrentTurnPlayer(int player) {
        this.currentTurnPlayer = player;
        invalidate();
    }

    /**
     * Records both end cells and the mover, and restarts the effect clock so the trail replays
     * from the start.
     */
    public void setLastMove(int fromQ, int fromR, int toQ, int toR, int player) {
        this.moveFromQ = fromQ;
        this.moveFromR = fromR;
        this.moveToQ = toQ;
        this.moveToR = toR;
        this.lastMovePlayer = player;
        this.moveStartTime = System.currentTimeMillis();
        invalidate();
    }

    /**
     * Android calls this when the view's dimensions change, which is where the layout is
     * recomputed.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(w, h);
    }

    /**
     * Fits the whole grid inside the padded area and centers it in the view.
     */
    private void updateLayout(int w, int h) {
        if (gameState == null) return;

        int boardWidth = gameState.board.getWidth();
        int boardHeight = gameState.board.getHeight();

        float availableWidth = w - padding * 2;
        float availableHeight = h - padding * 2;

        // Whichever axis allows the smaller cell wins, so the grid fits both ways.
        float cellSizeByWidth = availableWidth / boardWidth;
        float cellSizeByHeight = availableHeight / boardHeight;
        // The 0.9 factor leaves spare room around the grid. For example, a 1000x800 view with an
        // 8x8 board gives 120 by width and 95 by height, so cellSize is 95 * 0.9 = 85.5.
        cellSize = Math.min(cellSizeByWidth, cellSizeByHeight) * 0.9f;

        float gridWidth = boardWidth * cellSize;
        float gridHeight = boardHeight * cellSize;
        // Centers the grid. Continuing the example, an 8x8 grid at 85.5 is 684 wide, so offsetX =
        // (1000 - 684) / 2 = 158.
        offsetX = (w - gridWidth) / 2;
        offsetY = (h - gridHeight) / 2;
    }

    /**
     * Later steps paint over earlier ones, so this order sets what stays visible on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every step below reads gameState.board or gameState.pieces.
        if (gameState == null) return;

        // 1. 先画背景
        drawBackground(canvas);
        // 2. 再画棋盘格子
        drawCells(canvas);
        // 3. 绘制回合标记
        drawTurnMarkers(canvas);
        // 4. 然后画高亮（覆盖在格子上方）
        drawHighlights(canvas);
        // 5. 绘制上一次移动的高亮
        drawLastMove(canvas);
        // 6. 再画棋子（跳过动画中的棋子，避免和动画重复）
        drawPieces(canvas);
        // 7. 画动画中的棋子
        drawAnimatingPiece(canvas);
        // 8. 最后画选中状态
        drawSelection(canvas);

    }

    /**
     * Clears the whole canvas every frame, so nothing from the previous frame remains.
     */
    private void drawBackground(Canvas canvas) {
        canvas.drawColor(0xFF0D1B2A);
    }

    /**
     * 绘制上一次移动的高亮效果（起点脉冲+光效，终点发光）
     */
    private void drawLastMove(Canvas canvas) {
        // Only the source and target columns are checked against the -1 that clearLastMove sets.
        if (moveFromQ < 0 || moveToQ < 0) return;
        long elapsed = System.currentTimeMillis() - moveStartTime;
        // Progress runs from 0 to 1 over PULSE_DURATION_MS. For example, 100 ms elapsed gives
        // 0.25. It moves on only when something else makes the view redraw.
        float progress = Math.min(elapsed / (float) PULSE_DURATION_MS, 1f);

        float fromX = offsetX + moveFromQ * cellSize + cellSize / 2;
        float fromY = offsetY + moveFromR * cellSize + cellSize / 2;
        float toX = offsetX + moveToQ * cellSize + cellSize / 2;
        float toY = offsetY + moveToR * cellSize + cellSize / 2;

        // Only the low 24 color bits of this value are used below. A fresh alpha is put in the top
        // byte for each shape.
        int playerColor = PLAYER_COLORS[lastMovePlayer];

        // 起点：圆点收缩并淡出
        if (progress < 0.5f) {
            // The first half of progress is rescaled to 0..1. At progress 0.25, sp is 0.5, so the
            // source dot has half its radius and alpha (int)(255 * 0.5) = 127.
            float sp = progress / 0.5f;
            float radius = cellSize * 0.35f * (1 - sp);
            shadowPaint.setColor(((int)(255 * (1 - sp)) << 24) | (playerColor & 0x00FFFFFF));
            canvas.drawCircle(fromX, fromY, radius, shadowPaint);
        }

        // 轨迹线：透明度随进度先增后减
        float trailAlpha = (float) Math.sin(progress * Math.PI);
        // sin(progress * PI) is 0 at both ends and 1 halfway, so the trail's alpha rises to 200 at
        // progress 0.5 and falls back to 0.
        strokePaint.setColor(((int)(trailAlpha * 200) << 24) | (playerColor & 0x00FFFFFF));
        strokePaint.setStrokeWidth(4);
        strokePaint.setStyle(Paint.Style.STROKE);

        // 弧形轨迹线
        android.graphics.Path path = new android.graphics.Path();
        // A quadratic curve from source to target whose control point sits 0.3 cells above the
        // higher end. The trail therefore bows upward on screen, even for a move that stays in one
        // row.
        path.moveTo(fromX, fromY);
        // 添加弧形轨迹
        float midX = (fromX + toX) / 2;
        float midY = Math.min(fromY, toY) - cellSize * 0.3f;
        path.quadTo(midX, midY, toX, toY);
        canvas.drawPath(path, strokePaint);

        // 终点位置的圆点渐显
        strokePaint.setStyle(Paint.Style.FILL);
        // In the second half the target dot grows and turns opaque. At progress 1 it stays at full
        // radius and alpha until clearLastMove resets the move.
        if (progress > 0.5f) {
            float ep = (progress - 0.5f) / 0.5f;
            strokePaint.setColor(((int)(255 * ep) << 24) | (playerColor & 0x00FFFFFF));
            canvas.drawCircle(toX, toY, cellSize * 0.35f * ep, strokePaint);
        }
        // 恢复描边样式，后续高亮和选中圈依赖它
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Draws the moving piece at the point that animateMove's update listener keeps advancing. It
     * uses the same radius and glow sizes as drawPiece, but without the pulsing glow.
     */
    private void drawAnimatingPiece(Canvas canvas) {
        if (!animating || animPiece == null) return;
        android.util.Log.d("GameView", "drawAnimatingPiece: owner=" + animOwner +
            " from=(" + animFromX + "," + animFromY + ") to=(" + animToX + "," + animToY + ") current=(" + animCurX + "," + animCurY + ")");
        float x = animCurX, y = animCurY;
        float radius = cellSize * 0.35f;
        // Owner 0 is drawn as the local player's piece. Any other owner gets the larger radius and
        // the outer ring, as in drawPiece.
        boolean isAI = (animOwner != 0);
        if (isAI) radius = cellSize * 0.4f;

        // 阴影
        shadowPaint.setColor(0x90000000);
        // The shadow is shifted 4 px right and down and is 10% larger than the piece.
        canvas.drawCircle(x + 4, y + 4, radius * 1.1f, shadowPaint);

        // AI外发光
        if (isAI) {
            piecePaint.setColor((PLAYER_COLORS[animOwner] & 0x00FFFFFF) | 0x40000000);
            piecePaint.setStyle(Paint.Style.STROKE);
            piecePaint.setStrokeWidth(10);
            canvas.drawCircle(x, y, radius * 1.4f, piecePaint);
        }

        // 纯色填充
        piecePaint.setColor(PLAYER_COLORS[animOwner]);
        piecePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, radius, piecePaint);

        // 高光
        piecePaint.setColor(0x30FFFFFF);
        canvas.drawCircle(x - radius * 0.2f, y - radius * 0.2f, radius * 0.5f, piecePaint);
    }

    /**
     * 绘制所有棋子。
     * 跳过正在动画的棋子，避免位置重复。
     */
    private void drawPieces(Canvas canvas) {
        // Draws from the piece list, not from the cells, so a piece's own q and r decide where it
        // appears.
        android.util.Log.d("GameView", "drawPieces: \u68cb\u5b50\u603b\u6570=" + gameState.pieces.size() + " isAnimatingMove=" + animating);
        // 遍历棋子列表进行渲染
        for (Piece piece : gameState.pieces) {
            // 跳过正在动画中的棋子（避免在新位置重复绘制）
            if (animating && piece == animPiece) {
                // The compare is by identity, so only the exact Piece object captured by
                // animateMove is skipped while animating is true.
                android.util.Log.d("GameView", "  \u8df3\u8fc7\u52a8\u753b\u68cb\u5b50: " + piece.owner + " at " + piece.q + "," + piece.r);
                continue;
            }
            // 边界检查，避免越界
            if (piece.q < 0 || piece.r < 0 || piece.q >= gameState.board.getWidth() || piece.r >= gameState.board.getHeight()) {
                android.util.Log.d("GameView", "  \u8df3\u8fc7\u65e0\u6548\u5750\u6807\u68cb\u5b50: " + piece.owner + " at " + piece.q + "," + piece.r);
                continue;
            }
            // Owner 0 is treated as the local player. Every other owner takes the AI look in
            // drawPiece.
            boolean isAIPiece = piece.owner != 0;
            drawPiece(canvas, piece, isAIPiece);
        }
    }

    /**
     * Visits every column and row of the board. Null cells and blocked cells leave a gap showing
     * the background.
     */
    private void drawCells(Canvas canvas) {
        HexBoard board = gameState.board;

        for (int q = 0; q < board.getWidth(); q++) {
            for (int r = 0; r < board.getHeight(); r++) {
                HexCell cell = board.getCell(q, r);
                // 类型 -1 表示空位，不绘制
                if (cell == null || cell.type == HexCell.BLOCKED) continue;

                // The center of the cell in pixels. For example, offsetX 158, cellSize 85.5 and q
                // = 2 give 158 + 171 + 42.75 = 371.75.
                float x = offsetX + q * cellSize + cellSize / 2;
                float y = offsetY + r * cellSize + cellSize / 2;

                int color = getCellColor(cell.type);

                fillPaint.setColor(color);
                // The shadow square is shifted 3 px right and down, and is drawn before the fill
                // so that the fill covers most of it.
                canvas.drawRoundRect(
                        x - cellSize / 2 + 3,
                        y - cellSize / 2 + 3,
                        x + cellSize / 2 + 3,
                        y + cellSize / 2 + 3,
                        10, 10,
                        shadowPaint);
                canvas.drawRoundRect(
                        x - cellSize / 2,
                        y - cellSize / 2,
                        x + cellSize / 2,
                        y + cellSize / 2,
                        10, 10,
                        fillPaint);

                // fillPaint is switched to stroke mode to draw the border, then switched back
                // below.
                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setStrokeWidth(3);
                fillPaint.setColor(0xFF4A6FA5);
                canvas.drawRoundRect(
                        x - cellSize / 2,
                        y - cellSize / 2,
                        x + cellSize / 2,
                        y + cellSize / 2,
                        10, 10,
                        fillPaint);
                // Restores fill mode so the next cell's fill, and any later user of fillPaint,
                // paints solid.
                fillPaint.setStyle(Paint.Style.FILL);
            }
        }
    }

    /** 类型 10~12 为玩家区，20~22 为目标区，其余为普通格子 */
    private int getCellColor(int type) {
        // Start-zone and target-zone cell types are ranges. The offset from the first type of each
        // range gives the player index 0..2.
        if (type >= HexCell.START_PLAYER_0 && type <= HexCell.START_PLAYER_2) {
            int playerNum = type - HexCell.START_PLAYER_0;
            // Each player index adds 0x1010, which raises both the green and blue bytes by 0x10.
            // Index 2 adds 0x2020.
            return 0xFF2A4A6F + playerNum * 0x1010;
        } else if (type >= HexCell.TARGET_PLAYER_0 && type <= HexCell.TARGET_PLAYER_2) {
            int targetNum = type - HexCell.TARGET_PLAYER_0;
            return 0xFF3D5A4E + targetNum * 0x1010;
        }

        // Any other non-blocked type gets the same base color as player 0's start zone.
        return 0xFF2A4A6F;
    }

    /**
     * 绘制可移动格子的高亮光环效果。
     * 合法移动用绿色/黄色光环标记在格子上。
     */
    private void drawHighlights(Canvas canvas) {
        // Draws one inset outline per map entry. The keys are parsed back into a column and row.
        for (java.util.Map.Entry<String, Integer> entry : highlights.entrySet()) {
            String key = entry.getKey();
            // A key without a comma, or with non-numeric parts, makes the split or the parse
            // throw.
            String[] parts = key.split(",");
            int q = Integer.parseInt(parts[0]);
            int r = Integer.parseInt(parts[1]);
            int type = entry.getValue();
            float x = offsetX + q * cellSize + cellSize / 2;
            float y = offsetY + r * cellSize + cellSize / 2;

            // Only the kinds 1 and 2 set a color. Any other value keeps whatever color strokePaint
            // last had.
            if (type == 1) {
                strokePaint.setColor(0xFF4CAF50);
            } else if (type == 2) {
                strokePaint.setColor(0xFFFFEB3B);
            }

            strokePaint.setStrokeWidth(4);
            canvas.drawRoundRect(
                    x - cellSize / 2 + 2,
                    y - cellSize / 2 + 2,
                    x + cellSize / 2 - 2,
                    y + cellSize / 2 - 2,
                    8, 8,
                    strokePaint);
        }
    }

    /**
     * 绘制单个棋子。
     * 我方棋子：线性渐变填充+彩色描边；AI棋子：纯色填充+发光效果+白色边框。
     */
    private void drawPiece(Canvas canvas, Piece piece, boolean isAI) {
        // Draws one piece at the center of its cell in up to four layers: shadow, optional glow
        // rings, body, and outline. A highlight and the player number go on top.
        float x = offsetX + piece.q * cellSize + cellSize / 2;
        float y = offsetY + piece.r * cellSize + cellSize / 2;

        // 调试日志
        android.util.Log.d("GameView", "\u7ed8\u5236\u68cb\u5b50 owner=" + piece.owner +
            " isAI=" + isAI +
            " q=" + piece.q + " r=" + piece.r +
            " x=" + x + " y=" + y + " cellSize=" + cellSize);

        // AI pieces are drawn larger: 0.4 of a cell against 0.35.
        float radius = cellSize * 0.35f;
        if (isAI) radius = cellSize * 0.4f;

        // 计算发光脉动效果（用于AI）
        float glowAlpha = 1.0f;
        if (isAI) {
            long time = System.currentTimeMillis();
            // sin(time / 200) swings between -1 and 1, so glowAlpha moves between 0.4 and 1.0. It
            // changes only when the view is redrawn.
            glowAlpha = 0.7f + 0.3f * (float)Math.sin(time / 200.0);
        }

        // 绘制阴影
        shadowPaint.setColor(0x90000000);
        // Offset 4 px right and down and 10% larger than the piece, matching drawAnimatingPiece.
        canvas.drawCircle(x + 4, y + 4, radius * 1.1f, shadowPaint);

        // AI棋子：绘制发光环
        if (isAI) {
            // Three rings, from outer to inner, with alpha 100, 80 and 60 times glowAlpha and
            // widths 12, 8 and 5. At glowAlpha 1 the outer ring has alpha 100 out of 255.
            piecePaint.setColor((PLAYER_COLORS[piece.owner] & 0x00FFFFFF) | ((int)(100 * glowAlpha) << 24));
            piecePaint.setStyle(Paint.Style.STROKE);
            piecePaint.setStrokeWidth(12);
            canvas.drawCircle(x, y, radius * 1.5f, piecePaint);

            piecePaint.setColor((PLAYER_COLORS[piece.owner] & 0x00FFFFFF) | ((int)(80 * glowAlpha) << 24));
            piecePaint.setStrokeWidth(8);
            canvas.drawCircle(x, y, radius * 1.25f, piecePaint);

            piecePaint.setColor((PLAYER_COLORS[piece.owner] & 0x00FFFFFF) | ((int)(60 * glowAlpha) << 24));
            piecePaint.setStrokeWidth(5);
            canvas.drawCircle(x, y, radius * 1.1f, piecePaint);
        }

        // 填充棋子
        if (isAI) {
            // AI棋子：纯色填充 + 强发光效果
            piecePaint.setColor(PLAYER_COLORS[piece.owner]);
            piecePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, radius, piecePaint);

            // 亮色
            piecePaint.setColor(0x30FFFFFF);
            canvas.drawCircle(x - radius * 0.2f, y - radius * 0.2f, radius * 0.5f, piecePaint);
        } else {
            // 我方棋子：线性渐变填充
            int playerIdx = piece.owner;
            // The gradient runs diagonally across the piece's bounding square, from its top-left
            // to its bottom-right corner. CLAMP keeps the end colors beyond those corners.
            android.graphics.Shader shader = new android.graphics.LinearGradient(
                x - radius, y - radius,
                x + radius, y + radius,
                PLAYER_GRADIENT_START[playerIdx],
                PLAYER_GRADIENT_END[playerIdx],
                android.graphics.Shader.TileMode.CLAMP
            );
            // The highlight below leaves the paint translucent; a shader still takes its alpha.
            piecePaint.setAlpha(255);
            piecePaint.setShader(shader);
            piecePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, radius, piecePaint);
            // The shader is cleared so that the outline and highlight below draw in flat color.
            piecePaint.setShader(null);
        }

        // 描边（强调轮廓）
        piecePaint.setStyle(Paint.Style.STROKE);
        if (isAI) {
            piecePaint.setStrokeWidth(3);
            piecePaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, radius, piecePaint);
            // 内描边强调轮廓
            piecePaint.setColor(PLAYER_COLORS[piece.owner]);
            piecePaint.setStrokeWidth(2);
            canvas.drawCircle(x, y, radius - 2, piecePaint);
        } else {
            piecePaint.setStrokeWidth(4);
            piecePaint.setColor(PLAYER_COLORS[piece.owner]);
            canvas.drawCircle(x, y, radius, piecePaint);
        }
        piecePaint.setStyle(Paint.Style.FILL);

        // 绘制高光（左上角）
        piecePaint.setColor(0x60FFFFFF);
        canvas.drawCircle(x - radius * 0.3f, y - radius * 0.3f, radius * 0.35f, piecePaint);

        // 绘制数字标签（所有玩家棋子都显示数字）
        textPaint.setTextSize(cellSize * 0.4f);
        textPaint.setFakeBoldText(true);
        // Owners 0..2 are shown as 1..3.
        int playerNumber = piece.owner + 1;
        // AI棋子数字使用白色，我方棋子使用深色
        textPaint.setColor(isAI ? 0xFFFFFFFF : 0xFF1A1A1A);
        // The text is centered horizontally by the CENTER alignment. Adding a third of the text
        // size to y moves the baseline down so the digits sit near the middle.
        canvas.drawText(String.valueOf(playerNumber), x, y + textPaint.getTextSize() / 3, textPaint);
        textPaint.setFakeBoldText(false);
    }

    /** 绘制选中格子的脉动圆圈 */
    private void drawSelection(Canvas canvas) {
        // A negative coordinate means nothing is selected.
        if (selectedX < 0 || selectedY < 0) return;
        float y = offsetY + selectedY * cellSize + cellSize / 2;
        // The pulse factor swings between 0.9 and 1.1, so the ring's radius moves between 0.405
        // and 0.495 of a cell.
        float pulse = 1.0f + 0.1f * (float) Math.sin(System.currentTimeMillis() / 200.0);
        strokePaint.setColor(0xFFFFD700);
        strokePaint.setStrokeWidth(5);
        canvas.drawCircle(offsetX + selectedX * cellSize + cellSize / 2, y, cellSize * 0.45f * pulse, strokePaint);
    }

    /**
     * Only ACTION_DOWN is acted on. A tap is forwarded as soon as the finger lands.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float touchX = event.getX();
                float touchY = event.getY();

                // Rounded down, so a touch left of or above the grid maps to -1 and is ignored.
                // For example, offsetX 40, cellSize 100 and touchX 250 give 2.1, which becomes
                // column 2.
                int cellX = (int) Math.floor((touchX - offsetX) / cellSize);
                int cellY = (int) Math.floor((touchY - offsetY) / cellSize);

                // Taps outside the board, or taps made before a game state exists, are dropped.
                if (gameState != null && cellX >= 0 && cellX < gameState.board.getWidth() &&
                    cellY >= 0 && cellY < gameState.board.getHeight()) {

                    // Built in the same "q,r" form as the highlight keys, so containsKey finds
                    // highlighted cells.
                    String key = cellX + "," + cellY;
                    boolean isHighlighted = highlights.containsKey(key);

                    HexCell cell = gameState.board.getCell(cellX, cellY);
                    // Taps on null or blocked cells are ignored, matching the cells that drawCells
                    // skips.
                    if (cell != null && cell.type != HexCell.BLOCKED) {
                        // 判断是否点击了高亮格子 - 优先处理移动，而不是选择
                        if (isHighlighted) {
                            if (listener != null) {
                                android.util.Log.d("GameView", "\u70b9\u51fb\u9ad8\u4eae\u683c\u5b50: q=" + cellX + " r=" + cellY);
                                listener.onCellTapped(cellX, cellY);
                            }
                        } else {
                            // 没有高亮时才考虑点击格子
                            if (cell.piece != null) {
                                if (listener != null) {
                                    listener.onPieceTapped(cellX, cellY);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onCellTapped(cellX, cellY);
                                }
                            }
                        }
                    }
                }
                break;
        }
        // Always returns true, consuming the event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * A null listener is allowed. Taps are then ignored.
     */
    public void setListener(BoardListener listener) {
        this.listener = listener;
    }

    /**
     * These getters expose the current layout so callers can map between cells and pixels in the
     * same way.
     */
    public float getCellSize() {
        return cellSize;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Slides the piece that is in the source cell to the target cell over 300 ms, then runs
     * onComplete. It needs a game state and a laid-out view, because it reads gameState.board and
     * cellSize.
     */
    public void animateMove(int fromQ, int fromR, int toQ, int toR, Runnable onComplete) {
        // 源格子中心
        float startX = offsetX + fromQ * cellSize + cellSize / 2;
        float startY = offsetY + fromR * cellSize + cellSize / 2;
        // 目标格子中心
        float endX = offsetX + toQ * cellSize + cellSize / 2;
        float endY = offsetY + toR * cellSize + cellSize / 2;
        // 保存动画起点/终点
        animFromX = startX;
        animFromY = startY;
        animToX = endX;
        animToY = endY;
        animCurX = startX;
        animCurY = startY;
        // 记住正在动画的棋子和所有者，供 onDraw 使用
        HexCell fromCell = gameState.board.getCell(fromQ, fromR);
        // animPiece and animOwner are set only when the source cell holds a piece. Otherwise they
        // keep their earlier values.
        if (fromCell != null) {
            Piece cellPiece = fromCell.piece;
            if (cellPiece != null) {
                animPiece = cellPiece;
                animOwner = cellPiece.owner;
            }
        }
        // 标记动画进行中
        animating = true;
        android.util.Log.d("GameView", "animateMove: from(" + fromQ + "," + fromR + ") to(" + toQ + "," + toR + ")");
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(0f, 1f);
        // 300 ms with deceleration, so the piece moves fast at first and slows into the target.
        animator.setDuration(300);
        animator.setInterpolator(new android.view.animation.DecelerateInterpolator());
        // Each frame moves the current point along the straight line between the two centers and
        // requests a redraw.
        animator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            animCurX = animFromX + (animToX - animFromX) * progress;
            animCurY = animFromY + (animToY - animFromY) * progress;
            invalidate();
        });
        // The end listener clears the animation state before running onComplete. Code in the
        // callback therefore sees no animation in progress, and drawPieces draws the piece
        // normally again.
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                android.util.Log.d("GameView", "\u52a8\u753b\u7ed3\u675f\uff0canimPiece=" + (animPiece!=null?(animPiece.owner+" at "+animPiece.q+","+animPiece.r):"null") + " \u89e6\u53d1onComplete");
                animating = false;
                animPiece = null;
                invalidate();
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        // 开始动画
        animator.start();
    }

    /** 重绘后执行回调 */
    private void redrawThenRun(Runnable callback) {
        // invalidate only schedules a redraw, so the callback runs before the frame is actually
        // drawn.
        this.invalidate();
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * 立即重绘，并在短暂延迟后再次重绘并执行回调。
     * @param piece 未使用
     * @param onComplete 延迟结束后的回调
     */
    public void redrawAfterDelay(Piece piece, Runnable onComplete) {
        // 立即重绘
         this.invalidate();
        // 200ms 后再次重绘并执行回调
         this.postDelayed(() ->
        redrawThenRun(onComplete), 200);
    }

    /** 清除上一次移动的高亮 */
    public void clearLastMove() {
        // These are the -1 values that make drawLastMove return without drawing.
        moveFromQ = -1; moveFromR = -1; moveToQ = -1; moveToR = -1;
        lastMovePlayer = -1;
        invalidate();
    }

    /**
     * 绘制当前回合玩家的玩家区和目标区边框发光效果
     * 发光色由当前回合玩家的颜色决定
     */
    private void drawTurnMarkers(Canvas canvas) {
        // Only turn players 0..2 have an entry in PLAYER_COLORS.
        if (currentTurnPlayer < 0 || currentTurnPlayer > 2) return;
        HexBoard board = gameState.board;

        // 获取当前玩家区/目标区类型
        int playerType = HexCell.START_PLAYER_0 + currentTurnPlayer;
        // Assumes each player's start-zone and target-zone types are consecutive from the player-0
        // constants.
        int targetType = HexCell.TARGET_PLAYER_0 + currentTurnPlayer;

        // 呼吸发光：alpha随时间变化
        long time = System.currentTimeMillis();
        // The alpha breathes between 0.15 and 0.45. Scaled by 255, the top byte ranges from 38 to
        // 114.
        float alpha = 0.3f + 0.15f * (float)Math.sin(time / 300.0);
        int glowColor = (PLAYER_COLORS[currentTurnPlayer] & 0x00FFFFFF) | ((int)(alpha * 255) << 24);

        for (int q = 0; q < board.getWidth(); q++) {
            for (int r = 0; r < board.getHeight(); r++) {
                HexCell cell = board.getCell(q, r);
                if (cell == null || cell.type == HexCell.BLOCKED) continue;
                // Only the current player's start-zone and target-zone cells get the glow outline.
                if (cell.type != playerType && cell.type != targetType) continue;

                float x = offsetX + q * cellSize + cellSize / 2;
                float y = offsetY + r * cellSize + cellSize / 2;

                // 绘制边框发光
                strokePaint.setColor(glowColor);
                // The stroke is wider than the highlight outline, 6 against 4, and inset 1 px
                // instead of 2.
                strokePaint.setStrokeWidth(6);
                canvas.drawRoundRect(
                    x - cellSize / 2 + 1,
                    y - cellSize / 2 + 1,
                    x + cellSize / 2 - 1,
                    y + cellSize / 2 - 1,
                    8, 8, strokePaint);
            }
        }
    }

}
