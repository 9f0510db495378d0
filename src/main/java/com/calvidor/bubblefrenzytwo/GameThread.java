/*
 * Runs the frame loop of a bubble-popping game on its own thread, drawing onto an Android
 * SurfaceHolder. Each pass locks the canvas and, on the first pass only, scales the bitmaps and
 * loads the sounds. It then steps a state machine: levelling loads a level, gaming counts down and
 * updates, winning goes to scoring then scored, and a chain reaction or timeout goes to losing,
 * after which a new level loads. Touches arrive on another thread through handleTouch, which holds
 * the same surfaceHolder lock and only marks bubbles removed or raises chainReaction.
 * updateBubbles later turns those marks into pop animations, explosions, sounds and vibration.
 * States and the timer text reach the UI as string pairs sent through a Handler, and callers must
 * set running with startThread before start() and supply the activity before any state that saves
 * progress.
 */
package com.calvidor.bubblefrenzytwo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

final class GameThread extends Thread{
	
		/**
		 * Game states stored in gameState, numbered 4 to 10; gameState starts at 0, which matches
		 * none of them, so nothing advances until startLevel sets STATE_LEVELLING.
		 */
		private static final int STATE_LEVELLING = 4;
		private static final int STATE_GAMING = 5;
		private static final int STATE_SCORING = 6;
		private static final int STATE_SCORED = 7;
		private static final int STATE_LOOSING = 8;
		static final int STATE_PAUSED = 9;
		private static final int STATE_ENDING = 10;
	
		/**
		 * Set through setScreenSize; the static initializers below run at class load while these
		 * are still 0, so centre, game and half sizes stay 0 until the first pass of run
		 * recomputes them.
		 */
		static int screenWidth;
		static int screenHeight;
		private static int referenceWidth;
		private static int referenceHeight;
		static int centerX = screenWidth/2;
		static int centerY = screenHeight/2;
		static int gameWidth = screenWidth;
		static int gameHeight = screenHeight;
		static int halfWidth = gameWidth/2;
		static int halfHeight = gameHeight/2;
		/**
		 * Replaced during setup by 12 * screenWidth / 480, so a 1080-pixel-wide screen gives 27.
		 */
		private static int particleSize = 12;
		
		/**
		 * Current STATE_* value, read and written by run, handleTouch, togglePause and the suspend
		 * and resume methods.
		 */
		int gameState=0;
		
		int comboCount=0;
		int hitCount=0;
		
		/**
		 * One-based level number fed to setLevelParameters; it only goes up in STATE_SCORED, so a
		 * lost level is replayed with the same number.
		 */
		public int level=1;
		/**
		 * Selects one of ten background pairs; it advances when a level loads after a win and
		 * wraps from 9 back to 0.
		 */
		public int levelIndex=0;
		
		public static int bubbleCount=18;
		
		/**
		 * Type of the last bubble popped this round, with 0 meaning nothing popped yet;
		 * handleTouch compares each tap against it and win or loss resets it.
		 */
		public int lastColor=0;
		
		/**
		 * Type (1 to 9) of the crowned bubble that setLevelParameters places last.
		 */
		public static int targetColor=0;
		
		/**
		 * Raw lists of Bubble, PlacedSprite and Explosion objects, created during setup and
		 * touched only under the surfaceHolder lock.
		 */
		public ArrayList bubbles;
		public ArrayList animations;
		public ArrayList particles;
		
		int spareIndex=0;
		
		String spareLabel="";
		
		/**
		 * Speed factors handed to Bubble.setSpeedFactor; currentSpeed holds the one
		 * setLevelParameters picked for the level being built.
		 */
		public static double slowSpeed=25;
		public static double mediumSpeed=50;
		public static double fastSpeed=100;
		public static double fastestSpeed=150;
		
		public static double currentSpeed;
		
		public float touchX=0;
		public float touchY=0;
		public float spareFloatA=0;
		public float spareFloatB=0;
		public float spareFloatC=0;
		public float spareFloatD=0;
		public float spareFloatE=0;
		public float spareFloatF=0;
		
		boolean spareFlagA=false;
		boolean spareFlagB=false;
		boolean spareFlagC=false;
		boolean spareFlagD=false;
		boolean spareFlagE=false;
		
		double spareDoubleA=0;
		double spareDoubleB=0;
		
		Matrix spareMatrix = new Matrix();
		
		/**
		 * Static scratch references reused by every loop; each keeps whatever object was last
		 * visited, and handleTouch relies on currentBubble still holding the last bubble its scan
		 * looked at.
		 */
		public static Bubble currentBubble=new Bubble();
		public static Bubble otherBubble=new Bubble();
		public static AnimatedSprite idleSprite = new AnimatedSprite();
		public static AnimatedSprite popSprite = new AnimatedSprite();
		public Bitmap popBitmap;
		public static Explosion currentExplosion = new Explosion();
		public static PlacedSprite currentAnimation=new PlacedSprite();
		public static Bitmap emptyBitmap = null;
		
		public boolean exiting=false;
		
		public boolean soundEnabled=true;
		public boolean musicEnabled=true;
		public boolean vibrationEnabled=true;
		public boolean particlesEnabled=true;
		public boolean adultMode = true;
		
		
		int bubbleWidth;
		int bubbleHeight;
		
		int spawnX;
		int spawnY;
		
		double currentFrameTime;
		double elapsed;
		
		/**
		 * Maps keys 1 to 6 and 8 to SoundPool sample ids; playSound takes these keys, not raw ids.
		 */
		private HashMap soundIds;

        MediaPlayer music;
        SoundPool soundPool;
        /**
         * Rotates 1, 2, 3, 1 so successive pops use the three explosion samples in turn.
         */
        public static int popSoundIndex=1;

		private Random random = new Random();

		
		private Bitmap greenBabyBitmap;
		private Bitmap redBabyBitmap;
		private Bitmap yellowBabyBitmap;
		private Bitmap pinkBabyBitmap;
		private Bitmap whiteBabyBitmap;
		private Bitmap orangeBabyBitmap;
		private Bitmap magentaBabyBitmap;
		private Bitmap bordeauxBabyBitmap;
		private Bitmap blueBabyBitmap;
		private Bitmap spareBitmapA;
		private Bitmap spareBitmapB;
		private Bitmap spareBitmapC;
		
		private Bitmap blueBallBitmap;
		private Bitmap redBallBitmap;
		private Bitmap yellowBallBitmap;
		private Bitmap pinkBallBitmap;
		private Bitmap whiteBallBitmap;
		private Bitmap orangeBallBitmap;
		private Bitmap magentaBallBitmap;
		private Bitmap bordeauxBallBitmap;
		private Bitmap greenBallBitmap;
		private Bitmap levelBitmap;
		private Bitmap levelForegroundBitmap;
		public Bitmap crownBitmap;
		public Bitmap eyeBitmap;
		private Bitmap failedBitmap;
		
		/**
		 * Eighteen cells of a 3-column, 6-row grid rebuilt per level; slotOccupied is the parallel
		 * flag array that spawnGridBubble claims from.
		 */
		public Rect[] gridSlots = new Rect[18];
		
		public Boolean[] slotOccupied = new Boolean[18];
		
		/**
		 * Rebuilt on each hit test by isTouchingBubble.
		 */
		public static Rect hitRect;
		
		public String pendingText="";
		String spareText="";
		
		/**
		 * Millisecond timestamp reused per state: start of the level intro, start of the countdown
		 * (set on the first tap), or entry into scoring or losing; 0 means no running timer.
		 */
		private long stateTimer=0;
		
		/**
		 * Last seconds value sent as timeText, so the UI gets one message per change instead of
		 * one per frame.
		 */
		public int lastSecond=0;
		
		/**
		 * The countdown starts on the first tap of a level, not when gaming begins; until then the
		 * full time is shown.
		 */
		private Boolean timerStarted = false;
		
		public int levelSeconds=0;
		
		/**
		 * levelSeconds minus whole elapsed seconds; it goes below zero once time is up, which
		 * updateBubbles treats as timeout.
		 */
		private long secondsLeft=0;
		
		/**
		 * needsSetup gates the one-time asset load; levelLoading true means the next LEVELLING
		 * frame loads the level; showGamingStatus makes STATE_GAMING be sent once per level.
		 */
		private boolean needsSetup=true;
		private boolean levelLoading=true;
		private boolean showGamingStatus=true;
		
		boolean spareFlagF=false;

		
		public final void setLevel(int inLevel) {
			this.level=inLevel;
			
		}
		
		Boolean musicPlaying=false;
		Boolean touchDown=false;

		private SurfaceHolder surfaceHolder;
		private Context context;
		public MainActivity activity;
		public GameView gameView;
		private Handler handler;
		
		/**
		 * Target frame period in milliseconds; run sleeps for whatever part of it the frame did
		 * not use.
		 */
		private int frameDelayMillis = 15;
		private boolean running = false;
		
		/**
		 * One Bundle is reused for every message, so it keeps every key put so far and each
		 * message carries the latest value of each key.
		 */
		public Bundle stateBundle= new Bundle();
		public Message message;
		
		/**
		 * Nanosecond time of the previous gaming frame; the pause fields are milliseconds and only
		 * count while the countdown runs.
		 */
		private double lastFrameTime;
		private long totalPausedMillis;
		private long resumeTime;
		private long pauseTime; // record time of pause
		
		/**
		 * Round outcome flags: levelWon ends in scoring, allPopped in losing, and timeExpired or
		 * chainReaction decide which of the two an empty board means.
		 */
		public boolean levelWon=false;
		public boolean timeExpired=false;
		public boolean chainReaction=false;
		public boolean allPopped=false;
		public String timeText="";
		public String spareString="";
		private Vibrator vibrator;
		
		/**
		 * Monitor that run waits on while suspended is true; stateBeforeSuspend lets resumeThread
		 * restore non-gaming states.
		 */
		private Object pauseLock=new Object();
		private boolean suspended;
		private int stateBeforeSuspend;
		
		public int spareCounter=0;

		

		
		/**
		 * vibrationEnabled still has its initial true here, so the Vibrator is always looked up;
		 * applySettings can only turn vibration off later, and each use checks the flag.
		 */
		public GameThread(SurfaceHolder surfaceHolder, Context context,Handler handler) {
			this.surfaceHolder = surfaceHolder;
			this.context = context;
			this.activity = null;
			this.gameView=null;
			this.handler = handler;
			
			if(vibrationEnabled){
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}
			
		}
		
		/**
		 * The view and activity start null; the activity must be set before a level ends, since
		 * win, loss and exitGame call saveProgress on it.
		 */
		public final void setGameView(GameView gameView){
			this.gameView=gameView;
		}
		
		public final void setMainActivity(MainActivity activity){
			this.activity=activity;
		}
		
		/**
		 * Read only by setLevelParameters, so a change takes effect when the next level loads.
		 */
		public final void setAdultMode(Boolean adultModeToSet) {
			adultMode=adultModeToSet;
			
		}
		
		/**
		 * Reads four entries in order: sound, music, vibration, particles. soundEnabled is also
		 * read once during setup to decide whether the SoundPool and soundIds are built.
		 */
		public final void applySettings(boolean[] settings) {
			if(settings[0]){
				soundEnabled=true;
			}else{
				soundEnabled=false;
			}
			if(settings[1]){
				musicEnabled=true;
			}else{
				musicEnabled=false;
			}
			if(settings[2]){
				vibrationEnabled=true;
			}else{
				vibrationEnabled=false;
			}
			if(settings[3]){
				particlesEnabled=true;
			}else{
				particlesEnabled=false;
			}
			
		}
		
		public final boolean isAdultMode(){
			return adultMode;
		}
		
		/**
		 * Runs on the input thread but holds the surfaceHolder lock, so it never interleaves with
		 * a frame; it only marks bubbles or sets chainReaction and leaves popping to
		 * updateBubbles.
		 */
		public final boolean handleTouch(MotionEvent event){
			synchronized(surfaceHolder){
				switch(gameState){
				case STATE_GAMING:
					// Only a press acts in gaming; the first press of a level also starts the
					// countdown.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						if(timerStarted==false){
							timerStarted=true;
							stateTimer = System.currentTimeMillis();
						}
						touchX = event.getX();
						touchY = event.getY();
						// 100 means no bubble was hit, since a level never holds that many
						// bubbles.
						int bubbleToExplode = 100;

						// Keeps the last matching index, and bubbles are drawn in list order, so
						// an overlap picks the bubble drawn on top.
						for (int i = 0; i < bubbles.size(); i++) {
							currentBubble = (Bubble) bubbles.get(i);
							if (isTouchingBubble(event, currentBubble)) {
								bubbleToExplode = i;
							}
						}
						// With one bubble left and no hit, currentBubble still holds that bubble
						// from the scan and is tested once more.
						if(bubbleToExplode==100 && bubbles.size()==1){
							if(isTouchingBubble(event, currentBubble)){
								currentBubble.removed = true;
							}
						} else {
							if(bubbleToExplode!=100){
								currentBubble = (Bubble) bubbles.get(bubbleToExplode);
								// Rules for a hit when nothing has been popped yet: tapping the
								// crowned target while other bubbles remain starts a chain
								// reaction, tapping it alone removes it, and any other bubble pops
								// and sets lastColor.
								if(lastColor==0){
									if(currentBubble.getType()==targetColor){
										if(bubbles.size()>1){
											chainReaction=true;
										}else{
											currentBubble.removed = true;
										}
									}else{
										currentBubble.removed = true;
										lastColor=currentBubble.getType();
									}
								} else {
									if(currentBubble.getType()==lastColor){
										currentBubble.removed = true;
										lastColor=currentBubble.getType();
									} else {
										if(currentBubble.getType()!=lastColor){
											if(currentBubble.getType()==targetColor && bubbles.size()>1){
												chainReaction=true;
											}else{
												// popping another color while the previous one is still on screen sets off a chain reaction
												for(int h=0;h<bubbles.size();h++){
													otherBubble=(Bubble) bubbles.get(h);
													if(otherBubble!=currentBubble){
														if(otherBubble.getType()==lastColor){
															chainReaction=true;
															break;
														}
													}
												}
												currentBubble.removed = true;
												lastColor=currentBubble.getType();
											}
										}
									}
								}
							}
						}
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						touchX = event.getX();
						touchY = event.getY();
					}
					break;
				// A press during the defeat jingle cuts it short and loads the level again at
				// once.
				case STATE_LOOSING:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						stopMusic();
						gameState = STATE_LEVELLING;
					}
					break;
				default:
					break;
				}
				
				// touchDown tracks a held press only outside gaming; any other action clears it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(gameState!=STATE_GAMING){
						touchDown = true;
					}
				}else{
					touchDown = false;
				}
			}
			// Returning true keeps the view delivering the rest of the gesture.
			return true;
		}
		
		public final int getLevel() {
			return level;
		}
		
		/**
		 * Must run before the first frame: setup divides these sizes to scale every bitmap, and a
		 * zero size makes createScaledBitmap throw.
		 */
		public static void setScreenSize(int width, int height) {
			GameThread.screenWidth = width;
			GameThread.screenHeight = height;
		}

		/**
		 * Backdating lastFrameTime by 5000 ns keeps the first frame's elapsed time positive; the
		 * state change is made under the frame lock.
		 */
		public final void startLevel() {
			synchronized (surfaceHolder) {
				lastFrameTime = System.nanoTime()-5000;
				gameState = STATE_LEVELLING;
			}
		}
		
		/**
		 * Saves, then waits in stopThread for the loop to end before finishing the activity.
		 */
		public final void exitGame(){
			exiting=true;
			activity.saveProgress();
			stopThread();
			activity.finish();
		}
		
		
		/**
		 * Only flips between gaming and paused and returns whether it did; any other state is left
		 * alone and false is returned.
		 */
		public final boolean togglePause() {
			boolean pauseSucceeded = false;
			if (gameState == STATE_GAMING) {
				pauseGaming();
				sendState("STATE","STATE_PAUSED");
				pauseSucceeded = true;
			}
			else if (gameState == STATE_PAUSED) {
				resumeGaming();
				sendState("STATE","STATE_GAMING");
				pauseSucceeded = true;
			}
			return pauseSucceeded;
		}
		/**
		 * pauseGaming forces STATE_PAUSED whatever the state was, so the previous state is kept
		 * first; run blocks on pauseLock after posting its current frame.
		 */
		public final void suspendThread() {
			synchronized (pauseLock) {
				stateBeforeSuspend = gameState;
				pauseGaming();
				suspended = true;
			}
		}
		/**
		 * Wakes run() and then resumes play, which sets STATE_GAMING, when the suspend came during
		 * play or pause. Any other state, such as a jingle or a level load, goes on where it was.
		 */
		public final void resumeThread() {
			synchronized (pauseLock){
				suspended = false;
				pauseLock.notifyAll();
				if (stateBeforeSuspend == STATE_GAMING || stateBeforeSuspend == STATE_PAUSED) {
					resumeGaming();
				} else {
					gameState = stateBeforeSuspend;
				}
			}
		}
		/**
		 * run loops only while running is true, so this must come before Thread.start().
		 */
		public final void startThread() {
			running = true;
		}
		
		/**
		 * Clears running and joins, so it returns only after run has finished its current frame;
		 * an interrupt during join just retries. The SoundPool is released after the loop has
		 * ended.
		 */
		public final void stopThread() {
			boolean retry = true;
			while (retry) {
				try {
					if(musicEnabled){
							if (music != null) {
								music.stop();
								music.release();
								music = null;
							}
					}

					running = false;
					join();
					if (soundPool != null) {
						soundPool.release();
					}
					System.gc();
					retry=false;
				} catch (InterruptedException e) {
				}

			}
		}
		/**
		 * Recycled bitmaps can no longer be drawn, so this belongs after the loop has stopped; any
		 * exception is printed rather than thrown.
		 */
		public final void recycleBitmaps(){
			try{
				if(greenBabyBitmap!=null){
					greenBabyBitmap.recycle();
				}
				if(pinkBabyBitmap!=null){
					pinkBabyBitmap.recycle();
				}
				if(redBabyBitmap!=null){
					redBabyBitmap.recycle();
				}
				if(blueBabyBitmap!=null){
					blueBabyBitmap.recycle();	
				}
				if(yellowBabyBitmap!=null){
					yellowBabyBitmap.recycle();		
				}
				if(whiteBabyBitmap!=null){
					whiteBabyBitmap.recycle();		
				}
				if(spareBitmapA!=null){
					spareBitmapA.recycle();		
				}
				if(spareBitmapB!=null){
					spareBitmapB.recycle();		
				}
				if(blueBallBitmap!=null){
					blueBallBitmap.recycle();
				}
				if(greenBallBitmap!=null){
					greenBallBitmap.recycle();
				}
				if(redBallBitmap!=null){
					redBallBitmap.recycle();
				}
				if(pinkBallBitmap!=null){
					pinkBallBitmap.recycle();
				}
				if(yellowBallBitmap!=null){
					yellowBallBitmap.recycle();	
				}
				if(spareBitmapC!=null){
					spareBitmapC.recycle();	
				}
				if(failedBitmap!=null){
					failedBitmap.recycle();	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		public final void run() {
			while (running) {
				Canvas canvas = null;
				try {
					// Locks the whole surface; the post in the finally block releases it even if
					// the frame throws.
					canvas = surfaceHolder.lockCanvas(null);
					// All state changes and drawing happen under this lock. startLevel and
					// handleTouch take the same lock, so a state change never lands mid-frame.
					synchronized (surfaceHolder) {
						// One-time setup on the first pass, which needs setScreenSize and the
						// context to be ready.
						if(needsSetup){
							try{
								referenceWidth=320;
								referenceHeight=533;

								GameThread.centerX = GameThread.screenWidth/2;
								GameThread.centerY = GameThread.screenHeight/2;
								gameWidth = screenWidth;
								gameHeight = screenHeight;
								halfWidth = gameWidth/2;
								halfHeight = gameHeight/2;
								touchX=0;
								touchY=0;
								spareFloatC=0;
								spareFloatD=0;
								spareFloatA=0;
								spareFloatB=0;
							}catch(Exception e){
								e.printStackTrace();
							}
							
							// Sprites are scaled from a 600x1024 design: a 166x194 baby on a
							// 1080x1920 screen becomes 1080*166/600 = 298 by 1920*194/1024 = 363
							// after integer division.
							Resources resources = context.getResources();
							
							BitmapFactory.Options options = new BitmapFactory.Options();
							
							greenBabyBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.babygreen), null,options);
							
							greenBabyBitmap=Bitmap.createScaledBitmap(greenBabyBitmap,(GameThread.screenWidth*166)/600,(GameThread.screenHeight*194)/1024,true);
							
							pinkBabyBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.babypink), null,options);
							
							pinkBabyBitmap=Bitmap.createScaledBitmap(pinkBabyBitmap,(GameThread.screenWidth*166)/600,(GameThread.screenHeight*194)/1024,true);
							
							redBabyBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.babyred), null,options);
							
							redBabyBitmap=Bitmap.createScaledBitmap(redBabyBitmap,(GameThread.screenWidth*166)/600,(GameThread.screenHeight*194)/1024,true);
							
							blueBabyBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.babyblue), null,options);
							
							blueBabyBitmap=Bitmap.createScaledBitmap(blueBabyBitmap,(GameThread.screenWidth*166)/600,(GameThread.screenHeight*194)/1024,true);
							
							yellowBabyBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.babyyellow), null,options);
							
							yellowBabyBitmap=Bitmap.createScaledBitmap(yellowBabyBitmap,(GameThread.screenWidth*166)/600,(GameThread.screenHeight*194)/1024,true);
							
							eyeBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.eyenormal), null,options);
							
							eyeBitmap=Bitmap.createScaledBitmap(eyeBitmap,(GameThread.screenWidth*66)/600,(GameThread.screenHeight*37)/1024,true);
							
							crownBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.crown), null,options);
							
							crownBitmap=Bitmap.createScaledBitmap(crownBitmap,(GameThread.screenWidth*228)/600,(GameThread.screenHeight*90)/1024,true);
							
							whiteBabyBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.babywhite), null,options);
							
							whiteBabyBitmap=Bitmap.createScaledBitmap(whiteBabyBitmap,(GameThread.screenWidth*166)/600,(GameThread.screenHeight*194)/1024,true);
							
							orangeBabyBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.babyorange), null,options);
							
							orangeBabyBitmap=Bitmap.createScaledBitmap(orangeBabyBitmap,(GameThread.screenWidth*166)/600,(GameThread.screenHeight*194)/1024,true);
							
							magentaBabyBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.babymagenta), null,options);
							
							magentaBabyBitmap=Bitmap.createScaledBitmap(magentaBabyBitmap,(GameThread.screenWidth*166)/600,(GameThread.screenHeight*194)/1024,true);
							
							bordeauxBabyBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.babybordeaux), null,options);
							
							bordeauxBabyBitmap=Bitmap.createScaledBitmap(bordeauxBabyBitmap,(GameThread.screenWidth*166)/600,(GameThread.screenHeight*194)/1024,true);
							
							// Each ball strip is 996 design units wide, six times the 166-unit
							// baby width, and is cut per bubble size when a pop builds its
							// AnimatedSprite.
							blueBallBitmap=BitmapFactory.decodeResource(resources, R.drawable.ballblueanimimage);
							
							blueBallBitmap=Bitmap.createScaledBitmap(blueBallBitmap,(GameThread.screenWidth*996)/600,(GameThread.screenHeight*160)/1024,true);
							
							greenBallBitmap=BitmapFactory.decodeResource(resources, R.drawable.ballgreenanimimage);
							
							greenBallBitmap=Bitmap.createScaledBitmap(greenBallBitmap,(GameThread.screenWidth*996)/600,(GameThread.screenHeight*160)/1024,true);
							
							redBallBitmap=BitmapFactory.decodeResource(resources, R.drawable.ballredanimimage);

							redBallBitmap=Bitmap.createScaledBitmap(redBallBitmap,(GameThread.screenWidth*996)/600,(GameThread.screenHeight*160)/1024,true);
							
							pinkBallBitmap=BitmapFactory.decodeResource(resources, R.drawable.ballpinkanimimage);

							pinkBallBitmap=Bitmap.createScaledBitmap(pinkBallBitmap,(GameThread.screenWidth*996)/600,(GameThread.screenHeight*160)/1024,true);
							
							yellowBallBitmap=BitmapFactory.decodeResource(resources, R.drawable.ballyellowanimimage);

							yellowBallBitmap=Bitmap.createScaledBitmap(yellowBallBitmap,(GameThread.screenWidth*996)/600,(GameThread.screenHeight*160)/1024,true);
							
							whiteBallBitmap=BitmapFactory.decodeResource(resources, R.drawable.ballwhiteanimimage);

							whiteBallBitmap=Bitmap.createScaledBitmap(whiteBallBitmap,(GameThread.screenWidth*996)/600,(GameThread.screenHeight*160)/1024,true);
							
							orangeBallBitmap=BitmapFactory.decodeResource(resources, R.drawable.ballorangeanimimage);

							orangeBallBitmap=Bitmap.createScaledBitmap(orangeBallBitmap,(GameThread.screenWidth*996)/600,(GameThread.screenHeight*160)/1024,true);
							
							magentaBallBitmap=BitmapFactory.decodeResource(resources, R.drawable.ballmagentaanimimage);

							magentaBallBitmap=Bitmap.createScaledBitmap(magentaBallBitmap,(GameThread.screenWidth*996)/600,(GameThread.screenHeight*160)/1024,true);
							
							bordeauxBallBitmap=BitmapFactory.decodeResource(resources, R.drawable.ballbordeauxanimimage);

							bordeauxBallBitmap=Bitmap.createScaledBitmap(bordeauxBallBitmap,(GameThread.screenWidth*996)/600,(GameThread.screenHeight*160)/1024,true);
							
							failedBitmap=BitmapFactory.decodeResource(resources, R.drawable.levelingamefailed);
							
							bubbles = new ArrayList();
							animations = new ArrayList();
							particles = new ArrayList();
							
							particleSize = (12*GameThread.screenWidth)/480;
							
							// Samples are loaded only if sound is on at this moment; playSound
							// depends on soundPool and soundIds built here.
							if(soundEnabled){
								soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,0);
								soundIds=new HashMap();
								soundIds.put(1,soundPool.load(this.context, R.raw.explosion, 7));
								soundIds.put(2,soundPool.load(this.context, R.raw.explosionbis, 8));
								soundIds.put(3,soundPool.load(this.context, R.raw.explosionter, 9));
								soundIds.put(4,soundPool.load(this.context, R.raw.finger, 10));
								soundIds.put(5,soundPool.load(this.context, R.raw.punch, 11));
								soundIds.put(6,soundPool.load(this.context, R.raw.explode, 12));
								soundIds.put(8,soundPool.load(this.context, R.raw.counter, 60));
							}	
							needsSetup=false;
						}
							// Levelling has two phases: the first frame loads the level and sends
							// its number, then the loop waits 1000 ms from stateTimer before play
							// begins.
							if (gameState == STATE_LEVELLING) {
							if(levelLoading){
								if(levelBitmap!=null){
									levelBitmap.recycle();	
								}
								if(levelForegroundBitmap!=null){
									levelForegroundBitmap.recycle();
								}
								// Resets all countdown and pause bookkeeping for the new level.
								secondsLeft=0;
								totalPausedMillis=0;
								pauseTime = 0;
								resumeTime = 0;
								stateTimer=0;
								
								// Builds the bubbles into the list; the win and loss paths clear
								// the lists before returning here.
								setLevelParameters(level);
								
								
								// levelWon is still true from the round just won, because only the
								// losing path and the reset below clear it.
								if(levelWon==true){
									levelIndex=levelIndex+1;
								}
								if(levelIndex>9){
									levelIndex=0;
								}
								switch(levelIndex){
									case 0:
										levelBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level1);
										levelForegroundBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level1fore);
										break;
									case 1:
										levelBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level2);
										levelForegroundBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level2fore);
										break;
									case 2:
										levelBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level3);
										levelForegroundBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level3fore);
										break;
									case 3:
										levelBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level4);	
										levelForegroundBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level4fore);
										break;
									case 4:
										levelBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level5); 
										levelForegroundBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level5fore);
										break;
									case 5:
										levelBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level6);
										levelForegroundBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level6fore);
										break;
									case 6: 
										levelBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level7);
										levelForegroundBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level7fore);	
										break;
									case 7:
										levelBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level8);
										levelForegroundBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level8fore);	
										break;
									case 8:
										levelBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level9);
										levelForegroundBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level9fore);
										break;
									case 9:
										levelBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level10);
										levelForegroundBitmap=BitmapFactory.decodeResource(context.getResources(),
												R.drawable.level10fore);
										break;
									
								}
								timerStarted=false;
								timeExpired=false;
								chainReaction=false;
								levelWon=false;
								allPopped=false;
								
								levelBitmap=Bitmap.createScaledBitmap(levelBitmap, GameThread.screenWidth, GameThread.screenHeight, true);
								levelForegroundBitmap=Bitmap.createScaledBitmap(levelForegroundBitmap, GameThread.screenWidth, GameThread.screenHeight, true);
								
								// Pads the level to two digits, so level 7 is sent as "07" and
								// level 12 as "12", before the state message.
								if(level<10){
									sendState("level","0"+level);
									sendState("STATE","STATE_LEVELLING");
								}else{
									sendState("level",""+level);
									sendState("STATE","STATE_LEVELLING");
								}
								stateTimer = System.currentTimeMillis();
								levelLoading=false;
								System.gc();
							}
							// After the one-second intro, levelLoading goes back to true so the
							// next levelling entry reloads, and stateTimer is zeroed so the
							// countdown waits for the first tap.
							if (System.currentTimeMillis() > stateTimer + 1000){
								gameState = STATE_GAMING;
								levelLoading=true;
								if(musicEnabled){
									// The last level's stopped player is released before a new
									// one takes its place.
									if (music != null) {
										music.release();
									}
									// randomInt is inclusive, so each of the 20 tracks can be
									// picked; the player is created here but started by the gaming
									// branch.
									switch(randomInt(1,20)){
									case 1:
										try{
											music = MediaPlayer.create(this.context, R.raw.one);
										}catch(Exception e){
											e.printStackTrace();
										}
										break;
									case 2:
										try{
											music = MediaPlayer.create(this.context, R.raw.two);
										}catch(Exception e){
											e.printStackTrace();
										}
										break;
									case 3:
										try{
										music = MediaPlayer.create(this.context, R.raw.three);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 4:
										try{
										music = MediaPlayer.create(this.context, R.raw.four);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 5:
										try{
										music = MediaPlayer.create(this.context, R.raw.five);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 6:
										try{

										music = MediaPlayer.create(this.context, R.raw.six);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 7:
										try{
										music = MediaPlayer.create(this.context, R.raw.seven);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 8: 
										try{
										music = MediaPlayer.create(this.context, R.raw.eight);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 9:
										try{
										music = MediaPlayer.create(this.context, R.raw.nine);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 10:
										try{
										music = MediaPlayer.create(this.context, R.raw.ten);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 11:
										try{
										music = MediaPlayer.create(this.context, R.raw.eleven);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 12: 
										try{
										music = MediaPlayer.create(this.context, R.raw.twelve);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 13:  
										try{
										music = MediaPlayer.create(this.context, R.raw.thirteen);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 14:
										try{
										music = MediaPlayer.create(this.context, R.raw.fourteen);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 15:
										try{
										music = MediaPlayer.create(this.context, R.raw.fifteen);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 16: 
										try{
										music = MediaPlayer.create(this.context, R.raw.sixteen);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 17:  
										try{
										music = MediaPlayer.create(this.context, R.raw.seventeen);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 18:
										try{
										music = MediaPlayer.create(this.context, R.raw.eighteen);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 19:
										try{
										music = MediaPlayer.create(this.context, R.raw.nineteen);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									case 20: 
										try{
										music = MediaPlayer.create(this.context, R.raw.twenty);
										}catch(Exception e){
											e.printStackTrace();
										}									
										break;
									}
									music.setVolume(0.99f, 0.99f);
								}
								musicPlaying=false;
								stateTimer = 0;
							}
						}
						
						if (gameState == STATE_GAMING) {
							// Starts the level track once, looping, and marks it playing so later
							// frames skip this.
							if (musicPlaying==false) {
								if(musicEnabled){
									if (music != null) {
										music.start();
										music.setLooping(true);
									}
								}
								musicPlaying=true;
							}
							if(showGamingStatus){
								sendState("STATE", "STATE_GAMING");
								showGamingStatus=false;
							}
							// Empty board after a chain reaction or timeout: clears the board,
							// saves progress and starts the 3.5 s defeat phase.
							if(allPopped==true){
								sendState("STATE","STATE_LOOSING");
								musicPlaying=false;
								clearBubbles();
								lastColor=0;
								hitCount=0;
								comboCount=0;
								activity.saveProgress();
								stateTimer = System.currentTimeMillis();
								gameState = STATE_LOOSING;
							}
							// Empty board with no chain reaction and no timeout: starts the 2.5 s
							// victory phase; levelWon stays true for the next level load.
							if(levelWon==true){
								musicPlaying=false;
								hitCount=0;
								comboCount=0;
								lastColor=0;
								Log.e("Baby Boom","deux fois");
								sendState("STATE","STATE_SCORING");
								stateTimer = System.currentTimeMillis();
								gameState = STATE_SCORING;
							}
							try{
								currentFrameTime = System.nanoTime();
								if ((lastFrameTime > currentFrameTime)) {
									// clock went backwards: skip this frame
								}
								else{
									// Converts nanoseconds to milliseconds, e.g. 6.2 ms elapsed
									// sleeps (long) 8.8 = 8 ms to reach the 15 ms period; a late
									// frame only yields.
									elapsed = (currentFrameTime - lastFrameTime); //divide by 1.0e6 to convert nanos to milis
									elapsed = elapsed/Math.pow(10,6);
										if (elapsed < frameDelayMillis) {
											// sleep the remainder of the frame delay
											synchronized (this) {
												Thread.sleep((long) (frameDelayMillis - elapsed));
											}
										} else{
											Thread.yield();
										}
								
									// Re-checks the state, so a frame that just left gaming still
									// paces itself but no longer updates bubbles.
									switch(gameState){
										case STATE_GAMING:
											if(timerStarted){
												if(totalPausedMillis>0){
													// Whole seconds left with pauses excluded:
													// levelSeconds 10, 3700 ms since the first tap and
													// 500 ms paused gives 10 - 3 = 7.
													secondsLeft=levelSeconds-(((System.currentTimeMillis()-stateTimer)-totalPausedMillis)/1000);
												}else{
													secondsLeft=levelSeconds-((System.currentTimeMillis()-stateTimer)/1000);
												}
												// Two-digit text; a negative value, meaning time is
												// up, shows "00" instead of a minus sign.
												int remainingSeconds = (int) (secondsLeft%60);
												if(lastSecond != remainingSeconds){
													timeText="";
													if(remainingSeconds<10){
														if(remainingSeconds<0){
															timeText=timeText+"00";
														}else{
															timeText=timeText+"0"+remainingSeconds;
														}
													} else{
														timeText=timeText+remainingSeconds;
														
													}
													sendState("timeText", timeText);
													lastSecond=remainingSeconds;
													// Once under a fifth of the time remains, a tick
													// plays on each change of second, e.g. the last 2000
													// ms of a 10 s level.
													if((levelSeconds*1000)-(System.currentTimeMillis()-stateTimer-totalPausedMillis)< (levelSeconds*1000)/5){
														playSound(8);
													}
                                                }
											}else{
												// Before the first tap the full level time is shown
												// and sent every frame.
												secondsLeft=levelSeconds;
												int remainingSeconds = (int) (secondsLeft%60);
												timeText="";
												if(remainingSeconds<10){
													timeText=timeText+"0"+remainingSeconds;
												} else{
													timeText=timeText+remainingSeconds;
												}
												sendState("timeText", timeText);
											}
											updateBubbles();
											updateParticles();
											break;
										default:
											break;
									}
									lastFrameTime = currentFrameTime;
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						// Replaces the level track with the victory jingle once, then after 2500
						// ms moves to STATE_SCORED.
						if (gameState == STATE_SCORING) {
							if (!musicPlaying) {
								if(musicEnabled){
									if (music != null) {
										music.stop();
										music.release();
										music = MediaPlayer.create(this.context, R.raw.victoire);
										music.start();
									}
								}
								musicPlaying=true;
							}
							allPopped=false;
							chainReaction=false;
							showGamingStatus=true;
							if (System.currentTimeMillis() > stateTimer + 2500) {
								stopMusic();
								sendState("STATE","");
								gameState = STATE_SCORED;
								stateTimer = 0;
							}
						}
						// Replaces the level track with the defeat jingle once; after 3500 ms, or
						// a tap, the same level loads again since level was not raised.
						if (gameState == STATE_LOOSING) {
							if (!musicPlaying) {
								if(musicEnabled){
									if (music != null) {
										music.stop();
										music.release();
										music = MediaPlayer.create(this.context, R.raw.defaite);
										music.start();
									}
								}
								musicPlaying=true;
							}
							levelWon=false;
							allPopped=false;
							chainReaction=false;
							showGamingStatus=true;
							if(System.currentTimeMillis() > stateTimer+3500){
								stopMusic();
								gameState = STATE_LEVELLING;
								stateTimer = 0;
							}
						}
						// Lasts one frame: raises the level, saves, clears the lists and starts
						// loading the next level.
						if (gameState == STATE_SCORED) {
							level++;
							activity.saveProgress();
							musicPlaying=false;
							stopMusic();
							stateTimer = System.currentTimeMillis();
							clearBubbles();
							gameState = STATE_LEVELLING;
						}
						if (gameState == STATE_ENDING) {
							if (!musicPlaying) {
								if(musicEnabled){
									if (music != null) {
										music = MediaPlayer.create(this.context, R.raw.menu);
										music.start();
										music.setLooping(true);
									}
								}
								musicPlaying=true;
								sendState("STATE","STATE_ENDING");
							}
							
							
							if (System.currentTimeMillis() > stateTimer + 1000) {
								activity.saveProgress();
								musicPlaying=false;
								stopMusic();
								stateTimer = 0;
								gameState = STATE_LEVELLING;
							} 
						}
						// Draws background, then bubbles and effects only while gaming or paused,
						// then the foreground image over everything.
						canvas.drawBitmap(levelBitmap, 0,0, null);
						canvas.save();
						if (gameState == STATE_GAMING) {
							drawBubbles(canvas);
							drawBallAnimations(canvas);
							drawAnimations(canvas);
							removeFinishedAnimations();
						}
						
						if (gameState == STATE_PAUSED) {
							drawBubbles(canvas);
							drawBallAnimations(canvas);
							drawAnimations(canvas);
							removeFinishedAnimations();
						}
						canvas.drawBitmap(levelForegroundBitmap, 0,0, null);
						canvas.restore();
					}
				} finally {
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				// Checked after the frame is posted, so a suspend shows the paused frame;
				// interrupts are ignored and the loop keeps waiting until resumeThread clears
				// suspended.
				synchronized(pauseLock) {
					while (suspended) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
						}
					}
				}
			}
	    }

		/**
		 * List order sets drawing order, so later bubbles appear on top; handleTouch relies on
		 * this when choosing among overlapping hits.
		 */
		private void drawBubbles(Canvas canvas) {
			for(int i = 0; i< bubbles.size(); i++){
				currentBubble=(Bubble)bubbles.get(i);
				   if(currentBubble!=null){
					   currentBubble.draw(canvas);
				   }
			   }
		}

		private void drawAnimations(Canvas canvas) {
			if(!particles.isEmpty()){
				   int i;
				   for(i = 0; i< particles.size(); i++){
					   currentExplosion=(Explosion)particles.get(i);
					   if(currentExplosion!=null){
						   if(currentExplosion.isActive()){
							   currentExplosion.draw(canvas);
						   }
					   }
				   }
			   }
		}
		
		/**
		 * Each draw advances a pop animation by one frame, so its speed follows the frame rate of
		 * about one frame per 15 ms.
		 */
		private void drawBallAnimations(Canvas canvas) {
			if(!animations.isEmpty()){
				   int i;
				   for(i = 0; i< animations.size(); i++){
					   currentAnimation=(PlacedSprite) animations.get(i);
					   if(currentAnimation!=null){
						   if(!currentAnimation.finished){
							   currentAnimation.sprite.setPosition(currentAnimation.x, currentAnimation.y);
							   currentAnimation.sprite.draw(canvas, (int) currentAnimation.sprite.getWidth(), (int) currentAnimation.sprite.getHeight());
							   // advance one frame per draw; mark as finished after the last one
							   if(currentAnimation.sprite.getFrame() < currentAnimation.sprite.getFrameCount() - 1){
								   currentAnimation.sprite.nextFrame();
							   }else{
								   // finished marks a pop animation for
								   // removeFinishedAnimations.
								   currentAnimation.finished = true;
							   }
						   }
					   }
				   }
			   }
		}
		
		/**
		 * Per frame: moves each bubble, bounces ghosts, turns removed marks into effects, spreads
		 * a chain reaction, then checks for an empty board and for timeout.
		 */
		private void updateBubbles(){
			int i,j;
			for(i = 0; i< bubbles.size(); i++){
				currentBubble=(Bubble)bubbles.get(i);
				currentBubble.update();
				// A true result from bounceOffWalls returns at once, so the remaining bubbles and
				// the end-of-round checks wait for the next frame.
				if(currentBubble.bounceOffWalls()){
					return;
				}
				// Only a ghost bubble tests collisions, and only against bubbles after it in the
				// list, so each pair is tried at most once from the ghost side.
				if(currentBubble.ghost){
					for (j = i+1; j < bubbles.size(); j++) {
						otherBubble=(Bubble)bubbles.get(j);
						if (currentBubble.intersects(otherBubble)) {
							currentBubble.bounceOff(otherBubble);
						}
					}
				}
				// pop the bubbles marked as removed
				if(currentBubble.removed){
					// Picks the ball strip and particle color by type; types 1 to 5 use a random
					// channel level from 200 to 255, while 6 to 9 use fixed colors.
					int bubbleType=currentBubble.getType();
					int baseColor=0;
					int baseColorLevel=0;
					int particleAlpha=0;
					
					popBitmap=pinkBallBitmap;
					baseColorLevel=randomInt(200, 255);
					
					switch(bubbleType){
						case 1:
							// depending on bubble type (color)
							// declare here the different bitmaps to create the explosion
							popBitmap=pinkBallBitmap;

							particleAlpha=255;
							baseColor=Color.argb(particleAlpha, baseColorLevel, 0, baseColorLevel);

							break;
						case 2:
							popBitmap=redBallBitmap;
							
							particleAlpha=255;
							baseColor=Color.argb(particleAlpha, baseColorLevel, 0, 0);

							break;
						case 3:
							popBitmap=blueBallBitmap;
							
							particleAlpha=255;
							baseColor=Color.argb(particleAlpha, 0, 0, baseColorLevel);

							break; 
						case 4:
							popBitmap=greenBallBitmap;
							particleAlpha=255;
							baseColor=Color.argb(particleAlpha, 0, baseColorLevel, 0);

							break; 
						case 5:
							popBitmap=yellowBallBitmap;
							particleAlpha=255;
							baseColor=Color.argb(particleAlpha, baseColorLevel, baseColorLevel, 0);

							break;
						case 6:
							popBitmap=magentaBallBitmap;
							particleAlpha=255;
							baseColor=Color.argb(particleAlpha, 0, 255, 255);
							break;
						case 7:
							popBitmap=orangeBallBitmap;
							particleAlpha=255;
							baseColor=Color.argb(particleAlpha, 255, 128, 0);
							break;
						case 8:
							popBitmap=bordeauxBallBitmap;
							particleAlpha=255;
							baseColor=Color.argb(particleAlpha, 0, 0, 0);
							break;
						case 9:
							popBitmap=whiteBallBitmap;
							particleAlpha=255;
							baseColor=Color.argb(particleAlpha, 255, 255, 255);
							break;
					}
					
					// The pop animation is sized and placed at the bubble's own box.
					popSprite = new AnimatedSprite(popBitmap,currentBubble.width,currentBubble.height);
					
					currentAnimation=new PlacedSprite(popSprite,currentBubble.posX,currentBubble.posY);
					
					animations.add(currentAnimation);
					
					// A normal pop gets an Explosion built with 20 and full particleSize at the
					// bubble centre; once allPopped is set, 6 and half size at its top-left
					// corner.
					if(!allPopped){
						particles.add(new Explosion(20, currentBubble.posX+(currentBubble.width/2), currentBubble.posY+(currentBubble.height/2), baseColor,particleSize));
					}else{
						particles.add(new Explosion(6, (int) currentBubble.getPosX(), (int) currentBubble.getPosY(), baseColor, particleSize/2));
					}
					
					playSound(popSoundIndex);
					
					popSoundIndex++;
					
					if(popSoundIndex>3){
						popSoundIndex=1;
					}
					// A single pop buzzes for 30 ms; during a chain reaction the 300 ms buzz below
					// is used instead.
					if(!chainReaction){
						if(vibrationEnabled){
							vibrator.vibrate(30);
						}
					}


					bubbles.remove(currentBubble);
				}
			}
			
			// While the chain reaction lasts, every remaining bubble is marked for popping and a
			// 300 ms buzz fires each frame; sounds are capped at five, e.g. 12 bubbles play 5
			// random explosion samples.
			if(chainReaction){
				if(!bubbles.isEmpty()){
					if(vibrationEnabled){
						vibrator.vibrate(300);
					}
					int availableBubbles=0;
					for(j = 0; j< bubbles.size(); j++){
						currentBubble=(Bubble)bubbles.get(j);
						if(currentBubble!=null){
							if(!currentBubble.removed){
								currentBubble.removed=true;
								availableBubbles++;
							}
						}
					}
					int explosionSoundCount=0;
					if (availableBubbles > 5) {
						explosionSoundCount = 5;
					} else {
						explosionSoundCount = availableBubbles;
					}
					int e = 0;
					while (e < explosionSoundCount) {
						playSound(randomInt(1, 3));
						e++;
					}
				}
			}
			
			// Both lists must be empty, so the round ends only after the last explosion has
			// played; an empty board after a timeout or chain reaction counts as a loss.
			if(bubbles.isEmpty() && particles.isEmpty()){
				if(timeExpired==false && chainReaction==false){
					levelWon=true;
				}else{
					allPopped=true;
				}
			}
			
			// Fires once, when secondsLeft first drops below zero: a 5 s level shows "00" for its
			// sixth second and blows up the board at 6 s.
			if(secondsLeft<0){
				if(timeExpired==false){
					timeExpired=true;
					if(!bubbles.isEmpty()){
						int availableBubbles = 0;
						for (j = 0; j < bubbles.size(); j++) {
							currentBubble = (Bubble) bubbles.get(j);
							if (currentBubble != null) {
								if (!currentBubble.removed) {
									currentBubble.removed = true;
									availableBubbles++;
								}
							}
						}
						int s = 0;
						int explosionSoundCount=0;
						if (availableBubbles > 5) {
							explosionSoundCount = 5;
						} else {
							explosionSoundCount = availableBubbles;
						}
						while (s < explosionSoundCount) {
							playSound(randomInt(1, 3));
							s++;
						}
					}
				}
			}
		
		}
		
		/**
		 * Steps active explosions and drops the ones that report inactive.
		 */
		private void updateParticles(){
			int i=0;
			for(i = 0; i< particles.size(); i++){
				currentExplosion=(Explosion)particles.get(i);
				if(currentExplosion!=null){
				   if(currentExplosion.isActive()){
					   currentExplosion.update();
					}
				}
				if(currentExplosion.isActive()==false){
					particles.remove(i);
				}
			}
		}
		
		/**
		 * Drops pop animations flagged finished and explosions that report finished.
		 */
		private void removeFinishedAnimations(){
			
			int k;
			if(!animations.isEmpty()){
				for(k = 0; k < animations.size(); k++){
					if(animations.get(k)!= null){
						currentAnimation=(PlacedSprite) animations.get(k);
						if(currentAnimation.finished){
							animations.remove(k);
						}
					}
				}
			}
			// Explosions are also removed here by isFinished, so either test can drop one.
			if(!particles.isEmpty()){
				for(k = 0; k < particles.size(); k++){
					if(particles.get(k)!= null){
						currentExplosion=(Explosion) particles.get(k);
						if(currentExplosion.isFinished()){
							particles.remove(k);
						}
					}
				}
			}
		}

		/**
		 * Empties all three lists so the next setLevelParameters starts from an empty board.
		 */
		private void clearBubbles(){
			bubbles.clear();
			animations.clear();
			particles.clear();
		}
		
		/**
		 * Stops but keeps the player; the next level's setup releases it before making a new one.
		 */
		private void stopMusic() {
			if(musicEnabled){
				if (music != null) {
					if (music.isPlaying()) {
						music.stop();
					}
				}
			}
		}
		
		/**
		 * Adds the pause length only if the countdown was running, e.g. paused at 20000 ms and
		 * resumed at 23500 ms adds 3500 ms.
		 */
		private void resumeGaming() {
			if(musicEnabled){
				if(music!=null && !music.isPlaying()){
					music.start();
				}
			}
			musicPlaying=true;
			if(timerStarted){
				resumeTime = System.currentTimeMillis();
				totalPausedMillis+=resumeTime-pauseTime;
			}
			gameState=STATE_GAMING;
			sendState("STATE", "STATE_GAMING");
		}

		/**
		 * Records the pause start only while the countdown runs, matching what resumeGaming
		 * subtracts.
		 */
		private void pauseGaming() {
			if(timerStarted){
				pauseTime = System.currentTimeMillis();
			}
			if(musicEnabled){
				if (music != null) {
					if(music.isPlaying()){
						music.pause();
					}
				}
			}
			musicPlaying=false;
			gameState=STATE_PAUSED;
		}
	
		/**
		 * Scales by the music stream's current to maximum ratio, e.g. 9 of 15 plays at 0.6 on both
		 * channels, once, at normal rate; the key must be one stored in soundIds.
		 */
		private void playSound(int soundIndex){
			if(soundEnabled){
				AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
				float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float volume = streamVolumeCurrent/streamVolumeMax;
				soundPool.play((Integer) soundIds.get(soundIndex), volume, volume, 1, 0, 1.0f);
			}
		}

		/**
		 * Sent through the Handler, so the UI reads it on the Handler's thread; the shared Bundle
		 * gains or updates this key.
		 */
		private void sendState(String key,String value){
			message = handler.obtainMessage();
			stateBundle.putString(key, value);
			message.setData(stateBundle);
			handler.sendMessage(message);
		}
		
		/**
		 * Places a bubble in a random free grid cell, retrying until one is free, so at most 18
		 * grid spawns may happen per level; setLevelParameters asks for at most 17.
		 */
		private Bubble spawnGridBubble(int bubbleType){
			bubbleWidth=(redBabyBitmap.getWidth());

			bubbleHeight=(GameThread.screenHeight*160)/1024;
			
			Boolean flag=true;
			int posIndex=0;
			
			while(flag){
				posIndex=randomInt(0, 17);
				if(slotOccupied[posIndex]==false){
					flag=false;
					slotOccupied[posIndex]=true;
				}
			}

			spawnX=gridSlots[posIndex].left;

			spawnY=gridSlots[posIndex].top;

			Boolean ghost=false;

			switch(bubbleType){
				case 1:
					currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,pinkBabyBitmap,eyeBitmap,1,ghost);
					break;
				case 2:
					currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,redBabyBitmap,eyeBitmap,2,ghost);
					break;
				case 3:
					currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,blueBabyBitmap,eyeBitmap,3,ghost);
					break;
				case 4:
					currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,greenBabyBitmap,eyeBitmap,4,ghost);
					break;
				case 5:
					currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,yellowBabyBitmap,eyeBitmap,5,ghost);
					break;
				case 6:
					currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,magentaBabyBitmap,eyeBitmap,6,ghost);
					break;
				case 7:
					currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,orangeBabyBitmap,eyeBitmap,7,ghost);
					break;
				case 8:
					currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,bordeauxBabyBitmap,eyeBitmap,8,ghost);
					break;
				case 9:
					currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,whiteBabyBitmap,eyeBitmap,9,ghost);
					break;
			}
				currentBubble.setSpeedFactor(currentSpeed);
				// When the millisecond clock ends in 0, about one spawn in ten, randomInt(3, 4)
				// picks fast or fastest with even odds instead of the level speed.
				if(System.currentTimeMillis()%10==0){
					int speedMultiplier=randomInt(3, 4);
					if(speedMultiplier==3){
						currentBubble.setSpeedFactor(fastSpeed);
					}
					if(speedMultiplier==4){
						currentBubble.setSpeedFactor(fastestSpeed);
					}
				}
		
			return currentBubble;
		}

		/**
		 * Places a bubble anywhere with one bubble size kept clear of each edge, e.g. a 298-wide
		 * bubble on a 1080 screen gets x from 298 to 782.
		 */
		private Bubble spawnFreeBubble(int bubbleType){
	        	
	    	bubbleWidth=(redBabyBitmap.getWidth());
	    		
	    	bubbleHeight=(GameThread.screenHeight*160)/1024;
	    	
	    	spawnX=randomInt(bubbleWidth, GameThread.screenWidth-bubbleWidth);
	    	spawnY=randomInt(bubbleHeight, GameThread.screenHeight-bubbleHeight);
	    	
	    	Boolean ghost=false;
	    	
	    	switch(bubbleType){
	    		case 1:
	    			currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,pinkBabyBitmap,eyeBitmap,1,ghost);
	    			break;
	    		case 2:
	    			currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,redBabyBitmap,eyeBitmap,2,ghost);
	    			break;
	    		case 3:
	    			currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,blueBabyBitmap,eyeBitmap,3,ghost);
	    			break;
	    		case 4:
	    			currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,greenBabyBitmap,eyeBitmap,4,ghost);
	    			break;
	    		case 5:
	    			currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,yellowBabyBitmap,eyeBitmap,5,ghost);
	    			break;
	    		case 6:
	    			currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,magentaBabyBitmap,eyeBitmap,6,ghost);
	    			break;
	    		case 7:
	    			currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,orangeBabyBitmap,eyeBitmap,7,ghost);
	    			break;
	    		case 8:
	    			currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,bordeauxBabyBitmap,eyeBitmap,8,ghost);
	    			break;
	    		case 9:
	    			currentBubble=new Bubble(spawnX,spawnY,bubbleWidth,bubbleHeight, GameThread.screenWidth,GameThread.screenHeight,whiteBabyBitmap,eyeBitmap,9,ghost);
	    			break;
	    	}

	    	currentBubble.setSpeedFactor(currentSpeed);
	    	
	    	if(System.currentTimeMillis()%10==0){	
	    		int speedMultiplier=randomInt(3, 4);
	    		if(speedMultiplier==3){
	    			currentBubble.setSpeedFactor(fastSpeed);
	    		}
	    		if(speedMultiplier==4){
	    			currentBubble.setSpeedFactor(fastestSpeed);
	    		}
	    	}
	    	
	    	return currentBubble;
		}
		
		/**
		 * Flags a third of the bubbles, rounded down, as ghosts, retrying random picks that are
		 * already ghosts; 17 bubbles, with the crown already a ghost, gain 5 more.
		 */
		private void markGhostBubbles(){
			int count=bubbles.size()/3;
			for(int c=0;c<count;c++){
				Boolean flag=true;
				int selected=0;
				while(flag){
					selected=randomInt(0,bubbles.size()-1);
					currentBubble=(Bubble)bubbles.get(selected);
					if(currentBubble.ghost==false){
						currentBubble.ghost=true;
		    			flag=false;
		    		}else{
		    			flag=true;
		    		}
				}
				
			}
		}

		/**
		 * Picks bubbleCount, currentSpeed and levelSeconds from the level band and the table for
		 * the mode, with some bands choosing speed from clock parity, then lays out the grid and
		 * spawns the bubbles.
		 */
		private void setLevelParameters(int levelValue) {
			if(adultMode==false){
				// Table used when adultMode is false: 30 to 40 s per level, with bubble counts
				// rising by level band.
				if(levelValue >= 0 && levelValue <= 2){
					bubbleCount=1;
		    		currentSpeed=slowSpeed;
		    		levelSeconds=30;
		    	}else{
		    		if(levelValue > 2 && levelValue <= 5 ){
		    			bubbleCount=2;
			    		currentSpeed=mediumSpeed;
			    		levelSeconds=30;
			    	}else{
			    		if(levelValue > 5 && levelValue <= 15 ){
			    			bubbleCount=4;
				    		currentSpeed=slowSpeed;
				    		levelSeconds=30;
				    	}else{
				    		if(levelValue > 15 && levelValue <= 25 ){
				    			bubbleCount=6;
					    		currentSpeed=slowSpeed;
					    		levelSeconds=30;
					    	}else{
					    		if(levelValue > 25 && levelValue <= 35 ){
					    			bubbleCount=6;
						    		currentSpeed=mediumSpeed;
						    		levelSeconds=30;
						    	}else{
						    		if(levelValue > 35 && levelValue <= 45 ){
						    			bubbleCount=8;
							    		currentSpeed=mediumSpeed;
							    		levelSeconds=35;
							    	}else{
							    		if(levelValue > 45 && levelValue <= 55 ){
							    			bubbleCount=8;
								    		currentSpeed=fastSpeed;
								    		levelSeconds=35;
								    	}else{
								    		if(levelValue > 55 && levelValue <= 75 ){
								    			bubbleCount=10;
									    		currentSpeed=mediumSpeed;
									    		levelSeconds=35;
									    	}else{
									    		if(levelValue > 75 && levelValue <= 85 ){
									    			bubbleCount=10;
										    		currentSpeed=fastSpeed;
										    		levelSeconds=35;
										    	}else{
										    		if(levelValue > 85 && levelValue <= 100 ){
										    			bubbleCount=12;
											    		currentSpeed=mediumSpeed;
											    		levelSeconds=40;
											    	}else{
											    		if(levelValue > 100  && levelValue <= 120 ){
											    			bubbleCount=14;
												    		currentSpeed=mediumSpeed;
												    		levelSeconds=40;
												    	}else{
												    		if(levelValue > 120 && levelValue <= 140 ){
												    			bubbleCount=16;
												    			if(System.currentTimeMillis()%2==0){
																    currentSpeed=mediumSpeed;
																}else{
																    currentSpeed=fastSpeed;
																}
												    			levelSeconds=40;
													    	}else{
													    		if(levelValue > 140 && levelValue <= 160 ){
													    			bubbleCount=18;
														    		if(System.currentTimeMillis()%2==0){
														    			currentSpeed=mediumSpeed;
														    		}else{
														    			currentSpeed=fastSpeed;
														    		}
														    		levelSeconds=40;
														    	}else{
														    		if(levelValue > 160 && levelValue <= 180 ){
														    			bubbleCount=22;
															    		if(System.currentTimeMillis()%2==0){
															    			currentSpeed=mediumSpeed;
															    		}else{
															    			currentSpeed=fastSpeed;
															    		}
															    		levelSeconds=40;
															    	}else{
															    		if(levelValue > 180 && levelValue <= 200 ){
															    			bubbleCount=26;
																    		if(System.currentTimeMillis()%2==0){
																    			currentSpeed=mediumSpeed;
																    		}else{
																    			currentSpeed=fastSpeed;
																    		}
																    		levelSeconds=40;
																    	}else{ 
																    		if(levelValue > 200){
																    			bubbleCount=randomInt(6, 24);
																    			
																    			if(bubbleCount%2!=0){
																    				bubbleCount=bubbleCount+1;
																    			}
															    				levelSeconds= bubbleCount;
															    				if(bubbleCount <10){
															    					currentSpeed=fastSpeed;
															    				}else{
															    					if(bubbleCount >=10 && bubbleCount < 16){
															    							if(System.currentTimeMillis()%2==0){
															    								currentSpeed=fastSpeed;
															    							}else{
															    								currentSpeed=fastestSpeed;
															    							}
															    					}else{
															    						if(bubbleCount >=16 ){
													    									if(System.currentTimeMillis()%2==0){
													    										currentSpeed=mediumSpeed;
													    									}else{
													    										currentSpeed=fastSpeed;
													    									}
															    						}
															    					}
															    				}
																    		}
																    	}
																	}
															    }
														    }
													    }
												    }
											    }
										    }
									    }
								    }
							    }
						    }
					    }
				    }
			    }
		    	
			}else{
				// Table used when adultMode is true: 5 to 15 s early on, then times derived from
				// the count.
				if(levelValue >= 0 && levelValue <= 2){
					// Adult table: short times early, then times derived from the count, e.g.
					// level 130 gives 16 bubbles and (16*3)/4 = 12 s; above 200 a random count of
					// 6 to 24 is made even, so 13 becomes 14 with 14*2/3 = 9 s.
					bubbleCount=1;
		    		currentSpeed=slowSpeed;
		    		levelSeconds=5;
		    	}else{
		    		if(levelValue > 2 && levelValue <= 5 ){
		    			bubbleCount=2;
			    		currentSpeed=mediumSpeed;
			    		levelSeconds=5;
			    	}else{
			    		if(levelValue > 5 && levelValue <= 15 ){
			    			bubbleCount=4;
				    		currentSpeed=mediumSpeed;
				    		levelSeconds=5;
				    	}else{
				    		if(levelValue > 15 && levelValue <= 25 ){
				    			bubbleCount=4;
					    		currentSpeed=fastSpeed;
					    		levelSeconds=10;
					    	}else{
					    		if(levelValue > 25 && levelValue <= 35 ){
					    			bubbleCount=6;
						    		currentSpeed=fastSpeed;
						    		levelSeconds=10;
						    	}else{
						    		if(levelValue > 35 && levelValue <= 45 ){
						    			bubbleCount=8;
						    			if(System.currentTimeMillis()%2==0){
						    				currentSpeed=mediumSpeed;
						    			}else{
						    				currentSpeed=fastSpeed;
						    			}
							    		levelSeconds=15;
							    	}else{
							    		if(levelValue > 45 && levelValue <= 55 ){
							    			bubbleCount=8;
								    		if(System.currentTimeMillis()%2==0){
								    			currentSpeed=fastSpeed;
								    		}else{
								    			currentSpeed=fastestSpeed;
								    		}
								    		levelSeconds=15;
								    	}else{
								    		if(levelValue > 55 && levelValue <= 75 ){
								    			bubbleCount=10;
									    		if(System.currentTimeMillis()%3==0){
									    			currentSpeed=fastSpeed;
									    		}else{
									    			if(System.currentTimeMillis()%2==0){
									    				currentSpeed=fastestSpeed;
									    			}else{
									    				currentSpeed=mediumSpeed;
									    			}
									    		}
									    		levelSeconds=bubbleCount;
									    	}else{
									    		if(levelValue > 75 && levelValue <= 85 ){
									    			bubbleCount=10;
										    		if(System.currentTimeMillis()%3==0){
										    			currentSpeed=fastSpeed;
										    		}else{
										    			if(System.currentTimeMillis()%2==0){
										    				currentSpeed=fastestSpeed;
										    			}else{
										    				currentSpeed=mediumSpeed;
										    			}
										    		}
										    		levelSeconds=bubbleCount;
										    	}else{
										    		if(levelValue > 85 && levelValue <= 100 ){
										    			bubbleCount=12;
											    		if(System.currentTimeMillis()%3==0){
											    			currentSpeed=fastSpeed;
											    		}else{
											    			if(System.currentTimeMillis()%2==0){
											    				currentSpeed=fastestSpeed;
											    			}else{
											    				currentSpeed=mediumSpeed;
											    			}
											    		}
											    		levelSeconds=bubbleCount;
											    	}else{
											    		if(levelValue > 100  && levelValue <= 120 ){
											    			bubbleCount=14;
												    		if(System.currentTimeMillis()%3==0){
												    			currentSpeed=fastSpeed;
												    		}else{
												    			if(System.currentTimeMillis()%2==0){
												    				currentSpeed=fastestSpeed;
												    			}else{
												    				currentSpeed=mediumSpeed;
												    			}
												    		}
												    		levelSeconds=bubbleCount;
												    	}else{
												    		if(levelValue > 120 && levelValue <= 140 ){
												    			bubbleCount=16;
													    		if(System.currentTimeMillis()%3==0){
													    			currentSpeed=fastSpeed;
													    		}else{
													    			if(System.currentTimeMillis()%2==0){
													    				currentSpeed=fastestSpeed;
													    			}else{
													    				currentSpeed=mediumSpeed;
													    			}
													    		}
													    		levelSeconds=(bubbleCount*3)/4;
													    	}else{
													    		if(levelValue > 140 && levelValue <= 160 ){
													    			bubbleCount=10;
														    		currentSpeed=fastestSpeed;
														    		levelSeconds=(bubbleCount*3)/4;
														    	}else{
														    		if(levelValue > 160 && levelValue <= 180 ){
														    			bubbleCount=22;
															    		if(System.currentTimeMillis()%3==0){
															    			currentSpeed=fastSpeed;
															    		}else{
															    			if(System.currentTimeMillis()%2==0){
															    				currentSpeed=fastestSpeed;
															    			}else{
															    				currentSpeed=mediumSpeed;
															    			}
															    		}
															    		levelSeconds=(bubbleCount*3)/4;
															    	}else{
															    		
															    		if(levelValue > 180 && levelValue <= 200 ){
															    			bubbleCount=26;
																    		if(System.currentTimeMillis()%3==0){
																    			currentSpeed=fastSpeed;
																    		}else{
																    			if(System.currentTimeMillis()%2==0){
																    				currentSpeed=fastestSpeed;
																    			}else{
																    				currentSpeed=mediumSpeed;
																    			}
																    		}
																    		levelSeconds=(bubbleCount*3)/4;
																    	}else{
																    		if(levelValue > 200 && levelValue <= 300 ){
																    			bubbleCount=randomInt(6, 24);
																    			
																    			if(bubbleCount%2!=0){
																    				bubbleCount=bubbleCount+1;
																    			}
																    			levelSeconds=(bubbleCount*2)/3;
																    		
																    			if(bubbleCount <10){
																    				currentSpeed=fastestSpeed;
																    			}else{
																    				if(bubbleCount >=10){
																    					if(System.currentTimeMillis()%2==0){
																    						currentSpeed=fastSpeed;
																    					}else{
																    						currentSpeed=fastestSpeed;
																    					}
																    				}
																    			}
																    		}else{
																    			if(levelValue > 300 && levelValue <= 400 ){
																    				bubbleCount=randomInt(6, 20);
																	    			
																	    			if(bubbleCount%2!=0){
																	    				bubbleCount=bubbleCount+1;
																	    			}
																	    			levelSeconds=(bubbleCount)/2;
																	    			currentSpeed=fastestSpeed;
																    			}else{
																    				if(levelValue > 400 ){
																    					if(System.currentTimeMillis()%5==0){
																    						bubbleCount=randomInt(6, 20);																
																	    			
																    						if(bubbleCount%2!=0){
																    							bubbleCount=bubbleCount+1;
																    						}
																    						levelSeconds=(bubbleCount)/2;
																    						currentSpeed=mediumSpeed;
																    					}else{
																    						bubbleCount=randomInt(6, 16);																
																	    			
																    						if(bubbleCount%2!=0){
																    							bubbleCount=bubbleCount+1;
																    						}
																    						levelSeconds=(bubbleCount)/3;
																    						currentSpeed=fastestSpeed;
																    					}
																    				}
																    			}
																    		}
																    	}
																	}
															    }
														    }
													    }
												    }
											    }
										    }
									    }
								    }
							    }
						    }
					    }
				    }
			    }
				
			}
			
			// lay out an 3x6 grid of randomly placed slots
			int columnWidth=GameThread.screenWidth/3;
			// Each slot is placed randomly inside its cell so it never spills over: on 1080x1920,
			// cells are 360x320 and slots 298x300, so column 0 starts between 0 and 62 and row 0
			// between 0 and 20.
			int rowHeight=GameThread.screenHeight/6;
			int slotWidth=(GameThread.screenWidth*166)/600;
			int slotHeight=(GameThread.screenHeight*160)/1024;
			
			for(int s=0;s<18;s++){
				slotOccupied[s]=false;
			}
			
			int column=0;
			int row=0;
			for(int s=0;s<18;s++){
				gridSlots[s]=new Rect();
				gridSlots[s].left=randomInt(column*columnWidth, (column+1)*columnWidth-slotWidth);
				gridSlots[s].top=randomInt(row*rowHeight, (row+1)*rowHeight-slotHeight);
				gridSlots[s].right=gridSlots[s].left+slotWidth;
				gridSlots[s].bottom=gridSlots[s].top+slotHeight;
				column++;
				// Fills row by row, three per row, so slot 4 is row 1, column 1.
				if(s%3==2){
					row++;
					column=0;
				}
			}
			
			// A count of 1 puts only the crowned target on the board, placed freely.
			int count=bubbleCount;
			if(count==1){
				targetColor=randomInt(1, 9);
				currentBubble=spawnFreeBubble(targetColor);
				currentBubble.ghost=true;
				currentBubble.hasOverlay=true;
				currentBubble.setOverlay(crownBitmap);
				bubbles.add(currentBubble);
			}else{
				if(count<18){
					// Spawns count/2 pairs, each of a color other than the target, e.g. a count of
					// 4 gives 2 pairs plus the crown; two pairs may share a color.
					int pairs=count/2;
					if(pairs==0){
						pairs=1;
					}
					targetColor=randomInt(1, 9);
					for(int p=0;p<pairs;p++){
						Boolean searching=true;
						int color=0;
						while(searching){
							color=randomInt(1, 9);
							if(color!=targetColor){
								searching=false;
							}
						}
						currentBubble=spawnGridBubble(color);
						bubbles.add(currentBubble);
						// spawnGridBubble also stores the new bubble in currentBubble
						otherBubble=spawnGridBubble(color);
						bubbles.add(currentBubble);
					}
					currentBubble=spawnGridBubble(targetColor);
					currentBubble.ghost=true;
					currentBubble.hasOverlay=true;
					currentBubble.setOverlay(crownBitmap);
					bubbles.add(currentBubble);
					markGhostBubbles();
					return;
				}
				// From 18 up, only the first 8 pairs go into the grid and the rest are placed
				// freely, so with the crown 17 of the 18 cells are used.
				if(count>=18){
					int pairs=count/2;
					if(pairs==0){
						pairs=1;
					}
					targetColor=randomInt(1, 9);
					for(int p=0;p<pairs;p++){
						Boolean searching=true;
						int color=0;
						while(searching){
							color=randomInt(1, 9);
							if(color!=targetColor){
								searching=false;
							}
						}
						// the grid only has room for the first pairs, the rest are placed freely
						if(p<8){
							currentBubble=spawnGridBubble(color);
						}else{
							currentBubble=spawnFreeBubble(color);
						}
						bubbles.add(currentBubble);
						if(p<8){
							otherBubble=spawnGridBubble(color);
						}else{
							otherBubble=spawnFreeBubble(color);
						}
						bubbles.add(otherBubble);
					}
					currentBubble=spawnGridBubble(targetColor);
					currentBubble.ghost=true;
					currentBubble.hasOverlay=true;
					currentBubble.setOverlay(crownBitmap);
					bubbles.add(currentBubble);
					markGhostBubbles();
					return;
				}
			}
			
		}
		
		/**
		 * Inclusive at both ends because Math.random() is below 1: randomInt(1, 9) yields 1
		 * through 9.
		 */
		private static int randomInt(int min, int max) {
			return (int) (min + Math.random() * (max - min + 1));
		}
		
		/**
		 * Tests the touch against the bubble's box truncated to whole pixels; Rect.contains counts
		 * the left and top edges but not the right and bottom ones.
		 */
		private static boolean isTouchingBubble(MotionEvent event, Bubble bubble){
	        hitRect=new Rect((int)bubble.posX,(int)bubble.posY,(int)(bubble.posX+bubble.width),(int)(bubble.posY+bubble.height));
	        
			return hitRect.contains((int)event.getX(),(int)event.getY());
		}

}
