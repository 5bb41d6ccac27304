/*
 * Runs a three-seat board game on screen. A GameState is drawn by a GameView, the human in seat 0
 * acts through board taps, and two HexAi agents play seats 1 and 2. Taps go from onPieceTapped,
 * which selects a piece and highlights its targets, to onCellTapped, which matches a legal Move
 * and passes it to executePlayerMove. An AI turn is a chain of delayed handler posts: startAITurn,
 * then executeAIMove, then onAiMoveFinished, with resumeAiJumps and applyJump repeating extra
 * jumps. Each of these steps ends in nextTurn and checkGameContinue. The model changes only in
 * animation end callbacks, and isPlayerTurn and isAnimating decide whether taps and End Turn are
 * accepted.
 */
package com.lanlevio.agp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.agp.game.GameView;
import com.lanlevio.app.R;

import game.hex.GameState;
import game.hex.HexAi;
import game.hex.HexRules;
import game.hex.JumpStep;
import game.hex.Move;
import game.hex.Piece;
import game.util.WindowHelper;
import ui.theme.ThemeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Drives a three-seat game. Index 0 is the human player, and 1 and 2 are AI-1 and AI-2, matching
 * playerLabels and the scores slots. Every state change runs on the main thread, through
 * handler callbacks and animation end actions.
 */
public class GameActivity extends AppCompatActivity implements GameView.BoardListener {

    private static final String TAG = "GameActivity";

    private GameView gameView;
    private TextView turnText;
    private TextView stepText;
    private TextView playerStatus;
    private TextView ai1Status;
    private TextView ai2Status;
    private Button endTurnButton;

    private FrameLayout winOverlay;
    private TextView winTitle;
    private TextView winMessage;
    private Button playAgainButton;
    private Button backMenuButton;

    /**
     * Replaced as a whole by setupNewGame, which also hands the new instance to gameView; every
     * handler reads this field afresh.
     */
    private GameState gameState;

    private HexAi[] aiAgents; // 索引0对应AI-1, 索引1对应AI-2
    private Handler handler;

    /**
     * The player's piece whose targets are currently in highlights, or null when nothing is
     * selected. After a player move it stays on the moved piece, so a jump chain continues without
     * a new piece tap.
     */
    private Piece selectedPiece;
    /**
     * Keys are target cells written as "q,r", for example "3,-2". Values are 2 for a jump move
     * (type 1) and 1 otherwise. onCellTapped and executePlayerMove build the same key format, so
     * all three must change together.
     */
    private Map<String, Integer> highlights;
    /**
     * Cells, as "q,r", that the current AI turn's chain has stood on. No continuation lands on one
     * again, so the turn's jumps always end.
     */
    private final Set<String> aiChainCells = new HashSet<>();
    /**
     * The player's piece that is in the middle of a jump chain, or null. While it is set, only
     * that piece's jumps can be taken, until End Turn.
     */
    private Piece chainPiece;
    /**
     * True only while seat 0 may act. Callers set it before updateTurnDisplay, which picks the
     * player or AI banner from it.
     */
    private boolean isPlayerTurn;
    /**
     * Blocks taps and End Turn while a move animates or any AI turn runs. executePlayerMove,
     * startAITurn and showGameOver set it. setupNewGame clears it, as does a continuing player
     * jump chain or checkGameContinue handing the turn to seat 0.
     */
    private boolean isAnimating;

    /**
     * Indexed by seat number and shared by the turn banner, the step text and the win message.
     */
    private static final String[] playerLabels = {"你", "AI-1", "AI-2"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.apply(this);

        ThemeUtils.applyTheme(this);

        setContentView(R.layout.activity_game_layout);

        // Bound to the main looper, so delayed AI steps and tap callbacks are handled one after
        // another rather than at the same time.
        handler = new Handler(Looper.getMainLooper());
        // Created before setupNewGame, which clears it.
        highlights = new HashMap<>();

        bindViews();
        setupNewGame();
        // beginTurn starts an AI turn at once only if the fresh state does not begin on seat 0.
        beginTurn();
    }

    /**
     * Looks up every view once and routes board taps to onCellTapped and onPieceTapped through the
     * GameView listener.
     */
    private void bindViews() {
        gameView = findViewById(R.id.gameView);
        turnText = findViewById(R.id.turnText);
        stepText = findViewById(R.id.stepText);
        playerStatus = findViewById(R.id.playerStatus);
        ai1Status = findViewById(R.id.ai1Status);
        ai2Status = findViewById(R.id.ai2Status);
        endTurnButton = findViewById(R.id.endTurnButton);

        winOverlay = findViewById(R.id.winOverlay);
        winTitle = findViewById(R.id.winTitle);
        winMessage = findViewById(R.id.winMessage);
        playAgainButton = findViewById(R.id.playAgainButton);
        backMenuButton = findViewById(R.id.backMenuButton);

        gameView.setListener(this);
        endTurnButton.setOnClickListener(v -> onEndTurnClicked(v));
        playAgainButton.setOnClickListener(v -> onPlayAgainClicked(v));
        backMenuButton.setOnClickListener(v -> onBackMenuClicked(v));
    }

    private void onEndTurnClicked(View v) {
        // The press is dropped outside the player's turn or during an animation. In a jump chain
        // this button is how the player stops jumping.
        if (isPlayerTurn && !isAnimating) {
            endPlayerTurn();
        }
    }

    private void onPlayAgainClicked(View v) {
        // Hides the win overlay and starts over with a new state and new agents, the same two
        // steps onCreate takes.
        winOverlay.setVisibility(View.GONE);
        setupNewGame();
        beginTurn();
    }

    private void onBackMenuClicked(View v) {
        finish();
    }

    private void setupNewGame() {
        gameState = new GameState();
        gameView.setGameState(gameState);

        // 创建AI智能体
        aiAgents = new HexAi[2];
        // Each agent is built with the seat it plays. executeAIMove picks aiAgents[0] for seat 1
        // and aiAgents[1] for any other AI seat.
        aiAgents[0] = new HexAi(1); // AI-1
        aiAgents[1] = new HexAi(2); // AI-2

        // Resets input gating and any selection or jump chain left from the previous game.
        isPlayerTurn = true;
        isAnimating = false;
        selectedPiece = null;
        chainPiece = null;
        highlights.clear();

        // 调试：检查棋子数量
        Log.d(TAG, "总棋子数: " + gameState.pieces.size());
        // Debug listing of every piece's owner and cell, written only to the log.
        for (Piece p : gameState.pieces) {
            Log.d(TAG, "棋子 owner=" + p.owner + " q=" + p.q + " r=" + p.r);
        }

        updateTurnDisplay();
    }

    private void beginTurn() {
        // Makes the win overlay fully transparent and refreshes the counters. If the state says it
        // is not seat 0's turn, the AI turn begins at once; otherwise nothing happens until a tap.
        winOverlay.setAlpha(0f);
        updateStatusTexts();
        if (gameState.getTurn() != 0) {
            startAITurn();
        }
    }

    private void endPlayerTurn() {
        Log.d(TAG, "=== endPlayerTurn ===");
        // Selection, chain and highlights are cleared before the turn advances, so nothing left
        // from this turn can be tapped when control comes back.
        selectedPiece = null;
        chainPiece = null;
        highlights.clear();
        gameView.clearHighlights();

        // The seat advances first, so the game-over check and the banner both see the next seat.
        gameState.nextTurn();
        isPlayerTurn = false;
        updateTurnDisplay();

        if (gameState.isGameOver()) {
            showGameOver();
            return;
        }

        // 800ms后开始AI回合
        Log.d(TAG, "=== 调度AI回合 (800ms后) ===");
        // During this 800 ms gap isPlayerTurn is already false, which blocks taps even when
        // isAnimating is false. With startAITurn's own 600 ms wait, the AI move starts about 1.4 s
        // after the player's turn ends.
        handler.postDelayed(() -> startAITurn(), 800);
    }

    // ========== AI回合（增强调试） ==========

    private void startAITurn() {
        // Opens an AI seat's turn: it shows the thinking text, marks the seat on the board and
        // runs executeAIMove 600 ms later.
        Log.d(TAG, "=== startAITurn ===");
        Log.d(TAG, "  gameOver=" + gameState.gameOver + " currentPlayer=" + gameState.getTurn());

        // Returns early, so a post queued before the game ended does nothing.
        if (gameState.gameOver) return;

        int cp = gameState.getTurn();

        // Locks input for the whole AI turn. Only checkGameContinue reaching seat 0, or a new
        // game, unlocks it again.
        isAnimating = true;
        turnText.setText(playerLabels[cp] + " 思考中...");
        stepText.setText("等待移动...");
        gameView.setCurrentTurnPlayer(cp);

        // 600ms后执行AI移动
        handler.postDelayed(() -> {
            Log.d(TAG, ">>> startAITurn延迟回调执行，准备调用executeAIMove");
            executeAIMove();
        }, 600);
    }

    /**
     * Asks the seat's agent for a move and animates it, or passes the turn when the seat cannot
     * move.
     */
    private void executeAIMove() {
        Log.d(TAG, ">>> executeAIMove 开始执行, currentPlayer=" + gameState.getTurn());

        // The seat is read again here because this runs after a delay.
        int cp = gameState.getTurn();
        HexAi ai;
        if (cp == 1) {
            ai = aiAgents[0];
        } else {
            ai = aiAgents[1];
        }

        // 检查是否可以移动
        if (HexRules.getMovablePieces(gameState, cp).isEmpty()) {
            // A seat with no movable piece passes and the turn advances. isPlayerTurn becomes true
            // only when the passing seat was 2, and checkGameContinue then sets it true if the new
            // turn is seat 0.
            stepText.setText(playerLabels[cp] + " 无法移动，跳过回合");
            gameState.nextTurn();
            isPlayerTurn = (cp == 2);
            updateTurnDisplay();
            checkGameContinue();
            return;
        }

        // AI选择移动
        Move move = ai.chooseMove(gameState);

        // A null move from the agent is handled the same way as having no movable piece.
        if (move == null) {
            stepText.setText(playerLabels[cp] + " 无法移动，跳过回合");
            gameState.nextTurn();
            isPlayerTurn = (cp == 2);
            updateTurnDisplay();
            checkGameContinue();
            return;
        }

        stepText.setText(playerLabels[cp] + " 移动中...");

        // The chain set starts with the move's start and end cells, so no later jump this turn may
        // land on either one.
        aiChainCells.clear();
        aiChainCells.add(move.fromQ + "," + move.fromR);
        aiChainCells.add(move.toQ + "," + move.toR);
        gameView.setLastMove(move.fromQ, move.fromR, move.toQ, move.toR, cp);
        // GameState is updated only in onAiMoveFinished, after the animation; until then the piece
        // stays at its old cell in the model.
        gameView.animateMove(move.fromQ, move.fromR, move.toQ, move.toR,
                () -> onAiMoveFinished(move, ai));
    }

    /**
     * Finishes the first AI step once its animation ends, then either schedules further jumps or
     * passes the turn.
     */
    private void onAiMoveFinished(Move move, HexAi ai) {
        Log.d(TAG, ">>> AI动画完成回调");
        // Applies the move, drops the last-move marker and redraws from the updated state.
        gameState.movePiece(move.piece, move.toQ, move.toR);
        gameView.clearLastMove();
        gameView.setGameState(gameState);
        updateTurnDisplay();

        if (move.piece.reachedTarget) showTargetReached();

        // A win is checked before any further jump, so the chain does not run past the end of the
        // game.
        if (gameState.isGameOver()) {
            showGameOver();
            return;
        }

        // AI跳跃后继续跳
        if (move.type == 1 && HexRules.hasJumpMoves(gameState, move.piece)) {
            // Type 1 is a jump. If the moved piece can jump again, the turn stays with this seat
            // and resumeAiJumps runs 500 ms later.
            Log.d(TAG, ">>> AI继续跳跃");
            handler.postDelayed(() -> resumeAiJumps(ai, move.piece), 500);
            return;
        }

        // 结束AI回合，进入下一回合
        Log.d(TAG, ">>> AI回合结束，调用checkGameContinue");
        // Otherwise the turn advances and checkGameContinue starts the next seat.
        gameState.nextTurn();
        isPlayerTurn = (gameState.getTurn() == 0);
        updateTurnDisplay();
        checkGameContinue();
    }

    /**
     * Takes the piece that has just jumped, if it is not at home and still has a jump. If it does
     * not qualify, the AI returns no step, or the step lands on a cell this turn has stood on, the
     * turn passes.
     */
    private void resumeAiJumps(HexAi ai, Piece piece) {
        // A game that ended while this post was waiting is left alone.
        if (gameState.gameOver) return;

        if (piece.reachedTarget || !HexRules.hasJumpMoves(gameState, piece)) {
            gameState.nextTurn();
            isPlayerTurn = (gameState.getTurn() == 0);
            updateTurnDisplay();
            checkGameContinue();
            return;
        }

        // The seat comes from the agent and sets the label and the last-move marker's player.
        int player = ai.getPlayer();
        JumpStep step = ai.chooseBestJump(gameState, piece);
        // Set.add returns false for a cell already in aiChainCells, so this one call both records
        // the new target and rejects a repeat.
        if (step == null || !aiChainCells.add(step.toQ + "," + step.toR)) {
            gameState.nextTurn();
            isPlayerTurn = (gameState.getTurn() == 0);
            updateTurnDisplay();
            checkGameContinue();
            return;
        }

        stepText.setText(playerLabels[player] + " 连续跳跃！");
        gameView.setLastMove(piece.q, piece.r, step.toQ, step.toR, player);
        // The animation starts from the piece's current cell; applyJump moves the piece in the
        // model only when it ends.
        gameView.animateMove(piece.q, piece.r, step.toQ, step.toR,
                () -> applyJump(piece, step, ai));
    }

    /**
     * Runs the same finishing steps as onAiMoveFinished, for one extra jump: it applies the jump,
     * redraws, shows an arrival and checks for a win. It then either schedules the next jump
     * through continueJumpChain 500 ms later or passes the turn, so each hop takes its animation
     * plus 500 ms.
     */
    private void applyJump(Piece piece, JumpStep step, HexAi ai) {
        gameState.movePiece(piece, step.toQ, step.toR);
        gameView.clearLastMove();
        gameView.setGameState(gameState);
        updateTurnDisplay();

        if (piece.reachedTarget) showTargetReached();

        if (gameState.isGameOver()) {
            showGameOver();
            return;
        }

        if (HexRules.hasJumpMoves(gameState, piece)) {
            handler.postDelayed(() -> continueJumpChain(ai, piece), 500);
            return;
        }

        gameState.nextTurn();
        isPlayerTurn = (gameState.getTurn() == 0);
        updateTurnDisplay();
        checkGameContinue();
    }

    private void continueJumpChain(HexAi ai, Piece piece) {
        // Only forwards to resumeAiJumps, which checks again whether the piece may jump.
        resumeAiJumps(ai, piece);
    }

    // ========== 游戏继续/结束 ==========

    private void checkGameContinue() {
        // Routes control after any AI step, skip or pass: it shows the result, unlocks seat 0, or
        // starts the next AI seat.
        Log.d(TAG, "=== checkGameContinue ===");
        Log.d(TAG, "  gameOver=" + gameState.gameOver + " currentPlayer=" + gameState.getTurn() + " isAnimating=" + isAnimating);

        if (gameState.gameOver) {
            showGameOver();
            return;
        }

        // Seat 0 unlocks taps here. Any other seat starts its AI turn directly, without the 800 ms
        // pause that endPlayerTurn adds, so after AI-1's move finishes AI-2 begins moving 600 ms
        // later.
        if (gameState.getTurn() == 0) {
            isPlayerTurn = true;
            isAnimating = false;
            stepText.setText("选择一颗棋子");
            gameView.setCurrentTurnPlayer(0);
            Log.d(TAG, "轮到玩家回合");
        } else {
            Log.d(TAG, "启动AI回合: player=" + gameState.getTurn());
            startAITurn();
        }
    }

    private void showGameOver() {
        // Leaves isAnimating set, so no tap or End Turn is accepted while the result is shown.
        isAnimating = true;
        int w = gameState.winner;
        // Seat 0 gets gold, seat 1 purple and any other winner cyan.
        if (w == 0) {
            winTitle.setText("胜利！");
            winTitle.setTextColor(getResources().getColor(R.color.player_gold));
            winMessage.setText("恭喜你赢得了比赛！");
        } else {
            winTitle.setText("游戏结束");
            winMessage.setText(playerLabels[w] + " 赢得了比赛");
            int color = w == 1
                    ? getResources().getColor(R.color.ai1_purple)
                    : getResources().getColor(R.color.ai2_cyan);
            winTitle.setTextColor(color);
        }
        winOverlay.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 before the 500 ms fade, so the overlay fades in even though
        // beginTurn may have left it visible but transparent.
        winOverlay.setAlpha(0f);
        winOverlay.animate().alpha(1f).setDuration(500).start();
    }

    // ========== 状态显示 ==========

    private void updateTurnDisplay() {
        // The banner follows isPlayerTurn, not the state's turn, so callers set that flag first.
        // The AI banner uses purple for seat 1 and cyan otherwise.
        if (isPlayerTurn) {
            turnText.setText("你的回合");
            turnText.setTextColor(getResources().getColor(R.color.player_gold));
            gameView.setCurrentTurnPlayer(0);
        } else {
            int p = gameState.getTurn();
            turnText.setText(playerLabels[p] + " 回合");
            int c;
            if (p == 1) {
                c = getResources().getColor(R.color.ai1_purple);
            } else {
                c = getResources().getColor(R.color.ai2_cyan);
            }
            turnText.setTextColor(c);
            gameView.setCurrentTurnPlayer(p);
        }
        updateStatusTexts();
    }

    /**
     * The remaining count is taken from pieces not yet home, while the arrived count is read from
     * scores.
     */
    private void updateStatusTexts() {
        // Each seat's remaining count comes from its own getPiecesOf loop.
        int pt = gameState.scores[0];
        int pr = 0;
        for (Piece p : gameState.getPiecesOf(0)) if (!p.reachedTarget) pr++;
        // For example, with three of ten pieces home and scores[0] at 3, this shows "剩余: 7 | 到达:
        // 3/10". The 10 is fixed text.
        playerStatus.setText("剩余: " + pr + " | 到达: " + pt + "/10");

        int t1 = gameState.scores[1];
        int r1 = 0;
        for (Piece p : gameState.getPiecesOf(1)) if (!p.reachedTarget) r1++;
        ai1Status.setText("剩" + r1 + " 到" + t1);

        int t2 = gameState.scores[2];
        int r2 = 0;
        for (Piece p : gameState.getPiecesOf(2)) if (!p.reachedTarget) r2++;
        ai2Status.setText("剩" + r2 + " 到" + t2);
    }

    private void showTargetReached() {
        // The text stays replaced after the 200 ms dim and restore, because restoreTurnText brings
        // back only the alpha. The next updateTurnDisplay rewrites the text.
        turnText.setText("棋子到达目标！");
        turnText.animate().alpha(0.5f).setDuration(200).withEndAction(() -> {
            restoreTurnText();
        }).start();
    }

    /**
     * Fades turnText back to full alpha over 200 ms; its only caller is showTargetReached's end
     * action.
     */
    private void restoreTurnText() {
        turnText.animate().alpha(1.0f).setDuration(200).start();
    }

    // ========== 点击处理（增强调试） ==========

    @Override
    public void onCellTapped(int q, int r) {
        // Resolves a tap on a cell against the selected piece: it either runs a legal move whose
        // target is that cell, or clears the selection.
        Log.d(TAG, "=== onCellSelected: q=" + q + " r=" + r + " ===");
        Log.d(TAG, "  isPlayerTurn=" + isPlayerTurn + " isAnimating=" + isAnimating + " gameOver=" + gameState.gameOver);
        Log.d(TAG, "  selectedPiece=" + (selectedPiece != null ? selectedPiece.q + "," + selectedPiece.r : "null"));
        Log.d(TAG, "  highlights size=" + highlights.size());
        if (!highlights.isEmpty()) {
            Log.d(TAG, "  highlights keys=" + highlights.keySet());
        }

        // Taps are dropped outside the player's turn, during animations and after the game ends,
        // and each case is logged.
        if (!isPlayerTurn) {
            Log.d(TAG, "被拦截: 不是玩家回合 isPlayerTurn=" + isPlayerTurn);
            return;
        }
        if (isAnimating) {
            Log.d(TAG, "被拦截: 正在动画中 isAnimating=" + isAnimating);
            return;
        }
        if (gameState.gameOver) {
            Log.d(TAG, "被拦截: 游戏已结束");
            return;
        }

        if (selectedPiece != null) {
            // Moves are recomputed from the rules rather than read from highlights. In a jump
            // chain only jumps are kept, and removeIf needs the returned list to be modifiable.
            List<Move> moves = HexRules.getMovesForPiece(gameState, selectedPiece);
            if (chainPiece != null) moves.removeIf(m -> m.type != 1);
            Log.d(TAG, "selectedPiece=" + selectedPiece.q + "," + selectedPiece.r +
                    " 有效移动数=" + moves.size());

            // Same "q,r" key format as highlightMoves and executePlayerMove.
            String key = q + "," + r;
            boolean isHighlightedTarget = highlights.containsKey(key);
            Log.d(TAG, "点击目标: q=" + q + " r=" + r + " key=" + key + " isHighlighted=" + isHighlightedTarget);

            // Both branches carry out a move whose target matches the tapped cell. Any legal
            // target of the selected piece (in a jump chain, any jump) is accepted, whether or
            // not it is in highlights.
            if (isHighlightedTarget) {
                Log.d(TAG, "目标在高亮列表中，开始查找匹配的Move");
                // 找到有效移动
                for (Move m : moves) {
                    Log.d(TAG, "  检查move: from(" + m.fromQ + "," + m.fromR + ") to(" + m.toQ + "," + m.toR + ")");
                    if (m.toQ == q && m.toR == r) {
                        Log.d(TAG, "找到匹配移动，准备执行!");
                        executePlayerMove(m);
                        return;
                    }
                }
                Log.d(TAG, "错误: 高亮但找不到Move! moves.size=" + moves.size());
            } else {
                Log.d(TAG, "目标不在高亮列表中，检查moves是否包含");
                // 检查moves是否包含这个目标
                for (Move m : moves) {
                    if (m.toQ == q && m.toR == r) {
                        Log.d(TAG, "奇怪: moves包含但highlights不包含! 执行移动");
                        executePlayerMove(m);
                        return;
                    }
                }
            }
            Log.d(TAG, "无效移动目标");
        } else {
            Log.d(TAG, "没有选中的棋子: selectedPiece=null");
        }

        // 取消选择
        selectedPiece = null;
        // A tap that does not start a move clears the selection. chainPiece is kept, so in a chain
        // only that piece can be selected again.
        highlights.clear();
        gameView.clearHighlights();
        stepText.setText("选择一颗棋子");
    }

    /**
     * Selects, switches or deselects one of the player's own pieces, and shows its targets through
     * highlightMoves.
     */
    @Override
    public void onPieceTapped(int q, int r) {
        Log.d(TAG, "=== onPieceSelected: q=" + q + " r=" + r + " ===");
        Log.d(TAG, "  isPlayerTurn=" + isPlayerTurn + " isAnimating=" + isAnimating + " gameOver=" + gameState.gameOver);

        if (!isPlayerTurn) {
            Log.d(TAG, "无法选择: 不是玩家回合");
            return;
        }
        if (isAnimating) {
            Log.d(TAG, "无法选择: 正在动画中");
            return;
        }
        if (gameState.gameOver) {
            Log.d(TAG, "无法选择: 游戏已结束");
            return;
        }

        // Null here means the tapped cell is empty.
        Piece piece = gameState.getPieceAt(q, r);
        Log.d(TAG, "获取棋子: " + (piece != null ? "owner=" + piece.owner + " atHome=" + piece.reachedTarget : "null"));

        // Only seat 0's own pieces can be chosen. Tapping an AI piece shows a hint, and an empty
        // cell just returns.
        if (piece == null || piece.owner != 0) {
            if (piece != null) {
                Log.d(TAG, "点击了AI棋子: owner=" + piece.owner);
                stepText.setText("请选择己方棋子");
            } else {
                Log.d(TAG, "格子无棋子");
            }
            return;
        }
        // During a chain, taps on the player's other pieces are ignored without a message.
        if (chainPiece != null && piece != chainPiece) {
            Log.d(TAG, "连续跳跃中，只能移动跳跃的棋子");
            return;
        }
        // Pieces that are already home cannot be selected.
        if (piece.reachedTarget) {
            Log.d(TAG, "棋子已到达目标，无法移动");
            stepText.setText("该棋子已到达目标");
            return;
        }

        // Tapping the selected piece again deselects it; tapping another own piece switches the
        // selection and rebuilds the highlights.
        if (selectedPiece == piece) {
            Log.d(TAG, "取消选择棋子");
            selectedPiece = null;
            highlights.clear();
            gameView.clearHighlights();
            stepText.setText("选择一颗棋子");
        } else {
            Log.d(TAG, "选中棋子: q=" + q + " r=" + r);
            selectedPiece = piece;
            highlightMoves(piece);
            stepText.setText("选择移动位置，可移动格子数=" + highlights.size());
        }
    }

    // ========== 高亮（增强调试） ==========

    private void highlightMoves(Piece piece) {
        // Rebuilds highlights from scratch for one piece. In a chain, non-jump moves are skipped,
        // matching the filter in onCellTapped. If two moves share a target, the later one's value
        // replaces the earlier in the map.
        highlights.clear();
        List<Move> moves = HexRules.getMovesForPiece(gameState, piece);
        Log.d(TAG, "updateHighlights: 棋子 q=" + piece.q + " r=" + piece.r + " 可移动数=" + moves.size());
        for (Move m : moves) {
            if (chainPiece != null && m.type != 1) continue;
            Log.d(TAG, "  移动: from(" + m.fromQ + "," + m.fromR + ") to(" + m.toQ + "," + m.toR + ") type=" + m.type);
            String key = m.toQ + "," + m.toR;
            highlights.put(key, m.type == 1 ? 2 : 1);
        }
        // The view draws from this map, so it is pushed again after every rebuild.
        gameView.setHighlights(highlights);
    }

    // ========== 玩家移动（增强调试） ==========

    private void executePlayerMove(Move move) {
        Log.d(TAG, ">>> executePlayerMove 开始: isAnimating=" + isAnimating + " move=" + move.fromQ + "," + move.fromR + " -> " + move.toQ + "," + move.toR);

        // Locks input until onPlayerMoveFinished either continues a chain or passes the turn.
        isAnimating = true;

        // 获取移动类型
        String key = move.toQ + "," + move.toR;
        int moveType = highlights.containsKey(key) ? highlights.get(key) : 1;
        Log.d(TAG, ">>> 移动类型: " + moveType + " (1=普通移动, 2=跳跃)");

        // The move reaches GameState only when the animation ends.
        gameView.animateMove(move.fromQ, move.fromR, move.toQ, move.toR, () -> onPlayerMoveFinished(move));
    }

    private void onPlayerMoveFinished(Move move) {
        Log.d(TAG, ">>> executePlayerMove 动画完成回调");
        // Applies the move, then clears the old highlights before redrawing from the new state.
        gameState.movePiece(move.piece, move.toQ, move.toR);
        // Keeps the moved piece selected, so in a chain the next cell tap resolves against it
        // directly.
        selectedPiece = move.piece;
        highlights.clear();
        gameView.clearHighlights();
        gameView.setGameState(gameState);
        gameView.setCurrentTurnPlayer(-1);
        updateTurnDisplay();

        if (move.piece.reachedTarget) showTargetReached();

        // A winning move ends the game first. Otherwise, after a jump that leaves more jumps open,
        // the player keeps the turn. Further taps continue the chain with that piece's jumps, and
        // the End Turn button stops it.
        if (gameState.isGameOver()) {
            showGameOver();
        } else if (move.type == 1 && HexRules.hasJumpMoves(gameState, move.piece)) {
            chainPiece = move.piece;
            stepText.setText("继续跳跃！");
            highlightMoves(move.piece);
            isAnimating = false;
            Log.d(TAG, ">>> 继续跳跃，保持玩家回合");
        } else {
            Log.d(TAG, ">>> 结束玩家回合，调用endPlayerTurn");
            endPlayerTurn();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the AI steps still waiting on the handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // ========== 返回键 ==========

    @Override
    public void onBackPressed() {
        // When the result overlay is showing, Back fades it out over 300 ms and then closes the
        // screen; otherwise the default Back handling runs.
        if (winOverlay.getVisibility() == View.VISIBLE) {
            winOverlay.animate().alpha(0f).setDuration(300).withEndAction(() -> {
                winOverlay.setVisibility(View.GONE);
                finish();
            }).start();
        } else {
            super.onBackPressed();
        }
    }
}
