/*
 * Shows the start screen. The title, subtitle, two decorations, rules panel and start button fade
 * in on a staggered schedule, and the start button then pulses without stopping. Tapping start
 * opens GameActivity, and tapping the age-tip image opens a dialog. The handler holds the pending
 * first pulse, and onDestroy clears it.
 */
package com.lanlevio.agp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.app.R;

import game.util.Dialogs;
import game.util.WindowHelper;
import ui.theme.ThemeUtils;

public class MainActivity extends AppCompatActivity {

    private TextView titleText; private TextView subtitleText; private Button startButton;
    private View leftHexDecor; private View rightHexDecor; private View rulesLayout;
    private ImageView ageTipView;

    private int counter = 0;

    private Handler handler;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        WindowHelper.apply(this);
        setContentView(R.layout.activity_main);
        // Only the start button's pulse uses this handler.
        handler = new Handler(Looper.getMainLooper());
        initViews();
        playIntroAnimation();
    }

    private void initViews() {
        ageTipView = findViewById(R.id.ivAgeTip);
        ageTipView.setOnClickListener(v -> onAgeTipClicked(v));
        // startButton and rulesLayout start hidden, with rulesLayout 50 px lower, so the intro can
        // fade and slide them in.
        titleText = findViewById(R.id.titleText); subtitleText = findViewById(R.id.subtitleText); startButton = findViewById(R.id.startButton); leftHexDecor = findViewById(R.id.hexDecor1); rightHexDecor = findViewById(R.id.hexDecor2); rulesLayout = findViewById(R.id.rulesLayout); startButton.setAlpha(0f); rulesLayout.setAlpha(0f); rulesLayout.setTranslationY(50f);
        startButton.setOnClickListener(v -> onStartClicked(v));
        startButton.setBackgroundResource(R.drawable.bg_button); }

    private void onAgeTipClicked(View v) { Dialogs.showAgeTip(this); }
    private void onStartClicked(View v) { startActivity(new Intent(this, GameActivity.class)); }

    /**
     * Schedule: title at 200 ms, subtitle at 400 ms, decorations at 600 and 700 ms (rotating to 0
     * degrees and reaching alpha 0.5 and 0.4), rules at 1000 ms, and the button from 1400 to 1800
     * ms, when the pulse is started.
     */
    private void playIntroAnimation() { titleText.setAlpha(0f); titleText.animate().alpha(1f).setDuration(800).setStartDelay(200).start(); subtitleText.setAlpha(0f); subtitleText.animate().alpha(1f).setDuration(800).setStartDelay(400).start(); leftHexDecor.setAlpha(0f); leftHexDecor.setRotation(-45f); leftHexDecor.animate().alpha(0.5f).rotation(0f).setDuration(1000).setStartDelay(600).start(); rightHexDecor.setAlpha(0f); rightHexDecor.setRotation(45f); rightHexDecor.animate().alpha(0.4f).rotation(0f).setDuration(1000).setStartDelay(700).start(); rulesLayout.animate().alpha(1f).translationY(0f).setDuration(600).setStartDelay(1000).start(); startButton.animate().alpha(1f).setDuration(400).setStartDelay(1400).withEndAction(() -> restartPulse()).start(); }

    private void restartPulse() { startButtonPulse(); }
    /**
     * Only the first pulse waits 2000 ms. After that, the shrink's end action runs the same
     * Runnable directly, so the button grows to 1.05 over 500 ms and shrinks back over 300 ms in
     * an unbroken 800 ms loop.
     */
    private void startButtonPulse() { handler.postDelayed(new Runnable() { @Override public void run() { if (startButton != null) { startButton.animate().scaleX(1.05f).scaleY(1.05f).setDuration(500).setInterpolator(new OvershootInterpolator()).withEndAction(this::pulseDown).start(); } } private void pulseDown() { startButton.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(this).start(); } }, 2000); }
    /**
     * Reapplies the window setup each time the screen returns to the front.
     */
    @Override public void onResume() { super.onResume(); WindowHelper.apply(this); }
    /**
     * Stops the pulse: its pending start and the running animation, whose end action restarts it.
     */
    @Override public void onDestroy() { handler.removeCallbacksAndMessages(null); startButton.animate().cancel(); super.onDestroy(); }
}
