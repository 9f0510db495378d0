/*
 * Draws the game on a SurfaceView whose GameThread is created once in the constructor and then
 * driven by the surface lifecycle. The first surfaceCreated starts the thread and its level, later
 * ones resume it, and surfaceDestroyed suspends it. Touch events go straight to the thread's
 * handleTouch. The public widget fields start null and are filled in by MainActivity.startGame
 * after the main layout is inflated. The show and hide helpers act on those fields, so they work
 * only once that handoff and setActivity have happened.
 */
package com.calvidor.bubblefrenzytwo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Built through the (Context, AttributeSet) constructor, because MainActivity gets it from the
 * main layout with findViewById.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

  private GameThread gameThread;

  public Button resumeButton;
  public Button menuButton;
  public Button exitButton;
  public ImageView scoringImage;
  public ImageView levelFailedImage;
  public TextView levelText;
  public TextView timeText;
  public TextView loadingText;
  public Animation currentAnimation;
  public int screenHeight;

  public MainActivity activity;
  /**
   * False until the first surfaceCreated and true from then on, so every later surface creation
   * takes the resume branch instead of starting the thread again.
   */
  private boolean surfaceInitialized;

  public final void hideMenuButtons() {
    resumeButton.setVisibility(View.INVISIBLE);
    menuButton.setVisibility(View.INVISIBLE);
    exitButton.setVisibility(View.INVISIBLE);
  }

  public final void showMenuButtons() {
    resumeButton.setVisibility(View.VISIBLE);
    menuButton.setVisibility(View.VISIBLE);
    exitButton.setVisibility(View.VISIBLE);
  }

  public final void showLevelText() {
    // A new fade_in animation is loaded on each call and kept in currentAnimation. activity must
    // already be set through setActivity, because its base context is used here.
    currentAnimation = AnimationUtils.loadAnimation(this.activity.getBaseContext(), android.R.anim.fade_in);
    levelText.setVisibility(TextView.VISIBLE);
    levelText.startAnimation(currentAnimation);
  }

  public final void hideLevelText() {
    levelText.setVisibility(TextView.INVISIBLE);
  }

  public final void hideScoring() {
    scoringImage.setVisibility(ImageView.INVISIBLE);
  }

  public final void showScoring() {
    currentAnimation = AnimationUtils.loadAnimation(this.activity.getBaseContext(), android.R.anim.fade_in);
    scoringImage.setVisibility(ImageView.VISIBLE);
    scoringImage.startAnimation(currentAnimation);
  }

  public final void setActivity(MainActivity a) {
    this.activity = a;
  }

  public final GameThread getGameThread() {
    return this.gameThread;
  }

  public GameView(Context context, AttributeSet attrs) {
    super(context, attrs);
    SurfaceHolder surfaceholder = getHolder();
    surfaceholder.addCallback(this);
    setOnTouchListener(this);
    this.activity = null;
    gameThread = new GameThread(surfaceholder, context, new GameHandler(this));
    setFocusable(true);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Starts as true, so if handleTouch throws, the error is printed and swallowed and the touch
    // is still reported as consumed.
    boolean result = true;
    try {
      result = gameThread.handleTouch(event);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return result;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (this.surfaceInitialized == false) {
      this.surfaceInitialized = true;
      gameThread.startThread();
      // The level is set before the loop starts, so its first frame has a level to draw.
      gameThread.startLevel();
      gameThread.start();
    } else {
      gameThread.resumeThread();
      // a paused game keeps the music silent
      if (gameThread.musicEnabled && gameThread.music != null && gameThread.gameState != GameThread.STATE_PAUSED) {
        gameThread.music.start();
      }
      gameThread.startThread();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The thread is suspended, not stopped, so the next surfaceCreated finds surfaceInitialized
    // already true and resumes it.
    gameThread.suspendThread();
  }
}
