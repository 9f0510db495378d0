/*
 * Runs whole games of MainActivity under Robolectric and checks what a player would see, hear and
 * feel. A shadow SurfaceView gives the game a fresh Canvas over one shared bitmap, so drawn pixels
 * can be read back, and every MediaPlayer created is recorded so tests can check which ones were
 * released. A test taps a mode button, fires the surface callbacks itself, and then alternates
 * between moving the main looper's clock and polling in real time until the game thread reaches a
 * state. Board reads and touches are made while holding the surface holder's lock, the same lock
 * the game's frames wait on, so positions cannot move between reading and touching. The order is
 * always start, then begin, then touches, and @After leaves any game still running through the
 * menu button so its thread ends.
 */
package com.calvidor.bubblefrenzytwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * Native graphics makes Canvas calls really paint the bitmap, which the crown's pixel check reads;
 * the shadow config replaces the holder of every SurfaceView in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTest.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /** The phone's surface: its holder hands out a Canvas over one screen bitmap. */
    @Implements(SurfaceView.class)
    public static class ShadowGameSurface extends ShadowSurfaceView {
        static Bitmap screen;
        /**
         * Only lockCanvas(Rect) is overridden; the dirty rectangle is ignored, so every frame can
         * draw over the whole bitmap.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                // A new Canvas on each lock, so clips or transforms set during one frame never
                // reach the next.
                return new Canvas(screen);
            }
        };

        /**
         * Returning the one holder means the callbacks GameView registers end up on the holder
         * that start() later iterates.
         */
        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        /**
         * Gives the test this subclassed holder, whose callbacks are the ones GameView registered.
         */
        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /**
     * Values of game.gameState that the tests compare against: once play runs after the level
     * text, after a lost level, and while paused or without a surface.
     */
    private static final int STATE_GAMING = 5;
    private static final int STATE_LOOSING = 8;
    private static final int STATE_PAUSED = 9;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GameView view;
    private GameThread game;
    private ShadowSurfaceView.FakeSurfaceHolder holder;
    /**
     * Filled by the create listener; lets tests check that every player except the current music
     * has reached the END state.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void launch() {
        // The 320 px width is also what freePoint scans and what the particle-radius check scales
        // by.
        ShadowGameSurface.screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // The phone's media decoder: every raw file plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener is static, so it is set again in every test to fill this instance's list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the posted tasks of launch, such as the splash giving way to the menu, so the mode
        // buttons can be found.
        idle();
    }

    /** Ends a game left running the way a player does, so its thread stops. */
    @After
    public void leaveGame() {
        // Some tests have already stopped the thread through the menu or exit buttons, and
        // clicking again would act on a menu screen.
        if (game != null && game.isAlive()) {
            activity.findViewById(R.id.buttonmenu).performClick();
        }
    }

    private void idle() {
        // Runs the main-looper tasks that are already due without moving the clock; advance() is
        // what moves the clock that the game's timer follows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the phone's clock run on. */
    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, in real time, for the game thread to reach a condition. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall time; the assertion fails the test instead of hanging if the game
        // thread never gets there.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Leaves the game thread time to run, then idles the looper so the UI changes it
            // posted can take effect before the condition is checked again.
            Thread.sleep(5);
            idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void save(String file, String key, Object value) {
        // Integers go in with putInt and anything else is cast to Boolean, so a String value would
        // throw ClassCastException; commit writes synchronously, before the activity reads the
        // value.
        if (value instanceof Integer) {
            activity.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, (Integer) value).commit();
        } else {
            activity.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, (Boolean) value).commit();
        }
    }

    /** Taps a mode's button, lets the phone create the surface, and waits for the level text. */
    private void start(int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        view = (GameView) activity.findViewById(R.id.game);
        game = view.getGameThread();
        // The same holder instance the shadow hands to GameView through getHolder.
        holder = ((ShadowGameSurface) Shadow.extract(view)).getFakeSurfaceHolder();
        // Robolectric creates no surface, so the test plays the system's part by calling
        // surfaceCreated on every registered callback.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        waitFor(() -> shown(R.id.textlevel));
    }

    /** Waits out the level text until play begins. */
    private void begin() throws InterruptedException {
        // Just over a second of looper time, enough to get past the level text.
        advance(1001);
        // Waits for both conditions, because the game thread sets the state and the timer view is
        // shown through the main looper, so they can change at different moments.
        waitFor(() -> game.gameState == STATE_GAMING && shown(R.id.texttime));
    }

    private void touch(Point point) {
        long now = SystemClock.uptimeMillis();
        // A tap is a DOWN followed by an UP at the same point and the same time, with no meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    private static boolean inside(Bubble bubble, int x, int y) {
        // Rect.contains counts the left and top edges as inside and the right and bottom edges as
        // outside.
        return new Rect((int) bubble.posX, (int) bubble.posY, (int) (bubble.posX + bubble.width),
                (int) (bubble.posY + bubble.height)).contains(x, y);
    }

    /** A point of the bubble (or, for null, of the screen) that no bubble drawn above it covers. */
    private Point freePoint(Bubble bubble) {
        // For null the index is -1, so every bubble counts as a cover; otherwise only bubbles
        // later in the list, which are drawn above this one, count.
        int index = bubble == null ? -1 : game.bubbles.indexOf(bubble);
        // The bubble's box is shrunk by 4 px on every side and scanned on a 4 px grid row by row;
        // for example, a 60 px bubble at (100, 50) is tried from (104, 54) to (152, 152), and the
        // first grid point that no later bubble contains is returned.
        Rect area = bubble == null ? new Rect(0, 0, 320, 470)
                : new Rect((int) bubble.posX + 4, (int) bubble.posY + 4, (int) (bubble.posX + bubble.width) - 4,
                        (int) (bubble.posY + bubble.height) - 4);
        for (int y = area.top; y < area.bottom; y += 4) {
            for (int x = area.left; x < area.right; x += 4) {
                boolean covered = false;
                for (int i = index + 1; i < game.bubbles.size(); i++) {
                    covered |= inside((Bubble) game.bubbles.get(i), x, y);
                }
                if (!covered) {
                    return new Point(x, y);
                }
            }
        }
        // Null when every grid point is covered; touchBubble then tries again after the board has
        // moved.
        return null;
    }

    /** Touches the bubble between two frames, where no other bubble covers it. */
    private void touchBubble(Bubble bubble) throws InterruptedException {
        Point point = null;
        // Retries every 5 ms until the game has moved the covering bubbles off this one.
        while (point == null) {
            Thread.sleep(5);
            // The view's touch handling waits for this same lock (see
            // aTouchWaitsForTheFrameBeingDrawn); Java monitors are reentrant, so the touch made
            // here goes through at once and lands on the positions that were just read.
            synchronized (holder) {
                point = freePoint(bubble);
                if (point != null) {
                    touch(point);
                }
            }
        }
    }

    /** Pops a bubble as a player does, and waits for it to leave the board. */
    private void pop(Bubble bubble) throws InterruptedException {
        touchBubble(bubble);
        // The touch only starts the pop; the game thread removes the bubble on a later frame.
        waitFor(() -> !game.bubbles.contains(bubble));
    }

    private void touchEmptySpace() throws InterruptedException {
        synchronized (holder) {
            // freePoint(null) gives a screen point that lies inside no bubble; if there is none,
            // touch gets null and throws.
            touch(freePoint(null));
        }
    }

    private Bubble crowned() {
        // Iterates a copy, so the game thread removing a bubble does not disturb this loop; gives
        // null when no bubble is crowned.
        for (Object bubble : new ArrayList<Object>(game.bubbles)) {
            if (((Bubble) bubble).hasOverlay) {
                return (Bubble) bubble;
            }
        }
        return null;
    }

    /** The bubbles of the board in the order the rules allow: one colour after another, the crowned one last. */
    private List<Bubble> rightOrder() {
        List<Bubble> order = new ArrayList<>();
        // Goes through types 1 to 9 in ascending order; for example, a board of type 2, type 1 and
        // a crowned bubble gives [type 1, type 2, crown].
        for (int type = 1; type <= 9; type++) {
            for (Object bubble : game.bubbles) {
                if (((Bubble) bubble).type == type && !((Bubble) bubble).hasOverlay) {
                    order.add((Bubble) bubble);
                }
            }
        }
        // Appended even when no bubble is crowned, in which case the list ends with null.
        order.add(crowned());
        return order;
    }

    private void clearBoard() throws InterruptedException {
        for (Bubble bubble : rightOrder()) {
            pop(bubble);
        }
    }

    private void pause() {
        // Sent straight to the activity rather than through a view, then idled so the pause screen
        // is shown.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
    }

    @Test
    public void babyStartsAtLevelOneWhenNoneIsSaved() throws InterruptedException {
        start(R.id.buttonStartBaby);
        // The level text has a leading space and the timer a trailing one, as the game formats
        // them.
        assertEquals(" LEVEL 01", text(R.id.textlevel));
        begin();
        assertFalse(shown(R.id.textlevel));
        assertEquals("30 ", text(R.id.texttime));
    }

    @Test
    public void adultStartsAtItsSavedLevel() throws InterruptedException {
        // Both keys are saved so that reading the baby key by mistake would show LEVEL 03 here.
        save("MyPrefsFile", "levelBaby", 3);
        save("MyPrefsFile", "level", 7);
        start(R.id.buttonStartAdult);
        assertEquals(" LEVEL 07", text(R.id.textlevel));
    }

    @Test
    public void touchPopsTheCrownedBubbleWithItsEffects() throws InterruptedException {
        // A second game, so that what the first one leaves behind shows.
        start(R.id.buttonStartBaby);
        // The first game is left at once, and the second one shows whatever state the first left
        // behind.
        activity.findViewById(R.id.buttonmenu).performClick();
        start(R.id.buttonStartBaby);
        begin();
        Bubble bubble = crowned();
        // Level 1 has one bubble, which is also the crowned one, so touching it is allowed.
        assertEquals(1, game.bubbles.size());
        synchronized (holder) {
            // The crown is drawn above the bubble: its gold band covers the bubble's upper part.
            int x = (int) bubble.posX + 43;
            int y = (int) bubble.posY + 28;
            // The offsets are points inside the crown band; the pixel is read under the lock so no
            // frame is half drawn.
            assertEquals(0xFFFFC800, ShadowGameSurface.screen.getPixel(x, y));
        }
        touchEmptySpace();
        advance(2000);
        // Two seconds of looper time after the tap take the 30 s timer to 28.
        waitFor(() -> text(R.id.texttime).equals("28 "));
        touchBubble(bubble);
        // Taken under the lock, before its few frames end and it leaves the list.
        PlacedSprite[] started = new PlacedSprite[1];
        waitFor(() -> {
            synchronized (holder) {
                if (!game.animations.isEmpty()) {
                    started[0] = (PlacedSprite) game.animations.get(0);
                }
            }
            return started[0] != null;
        });
        PlacedSprite popAnimation = started[0];
        // Held so the game thread cannot move the animation or the board during the checks; the
        // particle radius expected below is 12 * 320 / 480 = 8 px.
        synchronized (holder) {
            // The frame that popped the bubble is done: the pop animation plays over the bubble, at its size.
            assertEquals(bubble.posX, popAnimation.x, 0);
            assertEquals(bubble.width, popAnimation.sprite.getWidth(), 0);
            // Particles keep their size from game to game: 12 px on a 480 px wide screen.
            assertEquals(12 * 320 / 480, Particle.maxRadius);
            // The pop sounds take turns.
            assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.explosion)
                    || shadowOf(game.soundPool).wasResourcePlayed(R.raw.explosionbis)
                    || shadowOf(game.soundPool).wasResourcePlayed(R.raw.explosionter));
            // The single pop buzzes the phone's vibrator for 30 ms.
            assertEquals(30, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        }
        // The animation ends on the sheet's last frame, not one past it.
        waitFor(() -> popAnimation.finished);
        // When finished, the frame index is frameCount - 1.
        assertEquals(popAnimation.sprite.getFrameCount() - 1, popAnimation.sprite.getFrame());
    }

    @Test
    public void aTouchWaitsForTheFrameBeingDrawn() throws InterruptedException {
        start(R.id.buttonStartBaby);
        begin();
        Bubble bubble = crowned();
        Thread touching;
        synchronized (holder) {
            // The test holds the surface's lock, as the game thread does while it draws a frame.
            Point point = freePoint(bubble);
            // The point is taken while the lock is held, so it is valid for the frame the touch
            // waits behind.
            touching = new Thread(() -> touch(point));
            touching.start();
            // 300 ms of wall time; a thread still alive after that is blocked on the holder's
            // lock, and the bubble is still there.
            touching.join(300);
            assertTrue(touching.isAlive());
            assertFalse(bubble.removed);
        }
        // Once the lock is released the touch goes through and pops the only bubble.
        touching.join();
        waitFor(() -> game.bubbles.isEmpty());
    }

    @Test
    public void popBurstSpreadsEvenlyAroundTheBubble() {
        // The two divisions by 400 below take the mean over that many particles, starting at the
        // origin.
        Explosion burst = new Explosion(400, 0, 0, 0xFF0000FF, 12);
        for (int i = 0; i < 9; i++) {
            burst.update();
        }
        float[] sum = new float[2];
        // A canvas that only adds up circle centres, so the mean position can be worked out
        // without drawing anything.
        burst.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                sum[0] += x;
                sum[1] += y;
            }
        });
        // Nine steps of up to 9 px each way: the burst's centre stays where it began.
        assertEquals(0, sum[0] / 400, 10);
        assertEquals(0, sum[1] / 400, 10);
    }

    @Test
    public void clearingTheBoardLoadsAndSavesTheNextLevel() throws InterruptedException {
        save("MyPrefsFile", "levelBaby", 3);
        start(R.id.buttonStartBaby);
        begin();
        // Level 3 of baby mode lays out three bubbles.
        assertEquals(3, game.bubbles.size());
        clearBoard();
        waitFor(() -> shown(R.id.scoring));
        // Looper time for the scoring screen to give way to the next level's text.
        advance(2600);
        waitFor(() -> text(R.id.textlevel).equals(" LEVEL 04"));
        // The level reached is already saved by the time its text shows.
        assertEquals(4, activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("levelBaby", 0));
        begin();
        synchronized (holder) {
            // Only the new level's track is kept: the last one and the jingle were let go.
            for (MediaPlayer player : players) {
                // Checked under the lock so the game thread cannot swap its music while the
                // players are looked at.
                assertTrue(player == game.music || shadowOf(player).getState() == ShadowMediaPlayer.State.END);
            }
        }
    }

    @Test
    public void crownTouchedTooEarlyFailsAndATouchReloadsTheLevel() throws InterruptedException {
        save("MyPrefsFile", "levelBaby", 3);
        start(R.id.buttonStartBaby);
        begin();
        // Touching the crowned bubble while bubbles of other colours remain loses the level.
        touchBubble(crowned());
        waitFor(() -> shown(R.id.levelingamefailed));
        // A loss empties the board.
        assertTrue(game.bubbles.isEmpty());
        // Leaving the app during the jingle and coming back keeps the loss.
        loseAndRegainSurface();
        // The surface loss set the paused state, and regaining the surface brings back the losing
        // state from before it.
        assertEquals(STATE_LOOSING, game.gameState);
        touchEmptySpace();
        waitFor(() -> shown(R.id.textlevel));
        // A lost level starts again at the same level.
        assertEquals(" LEVEL 03", text(R.id.textlevel));
    }

    @Test
    public void newColourTooSoonSetsOffTheChainReaction() throws InterruptedException {
        save("MyPrefsFile", "levelBaby", 16);
        List<Bubble> order;
        do {
            // Three pairs, started again in the rare case that all came out in one colour.
            if (game != null) {
                activity.findViewById(R.id.buttonmenu).performClick();
            }
            start(R.id.buttonStartBaby);
            begin();
            order = rightOrder();
        } while (order.get(0).type == order.get(order.size() - 2).type);
        // After one bubble of the lowest colour is popped, its partner is still on the board, so
        // touching the highest colour is out of turn.
        pop(order.get(0));
        touchBubble(order.get(order.size() - 2));
        waitFor(() -> shown(R.id.levelingamefailed));
    }

    @Test
    public void runningOutOfTimePopsTheRestAndReloadsAfterTheJingle() throws InterruptedException {
        start(R.id.buttonStartAdult);
        begin();
        // Adult level 1 gives five seconds.
        assertEquals("05 ", text(R.id.texttime));
        touchEmptySpace();
        advance(5000);
        waitFor(() -> text(R.id.texttime).equals("00 "));
        // One more second after the timer shows zero brings up the failure screen.
        advance(1000);
        waitFor(() -> shown(R.id.levelingamefailed));
        advance(3600);
        waitFor(() -> shown(R.id.textlevel));
        // Running out of time keeps the player at the same level.
        assertEquals(" LEVEL 01", text(R.id.textlevel));
    }

    @Test
    public void pauseStopsTheClockAndResumeGoesOn() throws InterruptedException {
        start(R.id.buttonStartBaby);
        begin();
        touchEmptySpace();
        advance(1000);
        waitFor(() -> text(R.id.texttime).equals("29 "));
        // Back during play pauses the game, as the menu key does in pause().
        activity.onBackPressed();
        idle();
        assertTrue(shown(R.id.buttonresume) && shown(R.id.buttonmenu) && shown(R.id.buttonexit));
        assertEquals(STATE_PAUSED, game.gameState);
        // Five seconds pass while paused and must not count.
        advance(5000);
        activity.findViewById(R.id.buttonresume).performClick();
        assertFalse(shown(R.id.buttonresume));
        advance(1000);
        // One second after resuming takes 29 to 28, so the paused time was skipped.
        waitFor(() -> text(R.id.texttime).equals("28 "));
    }

    @Test
    public void menuInPauseStopsTheGameAndShowsTheMenu() throws InterruptedException {
        start(R.id.buttonStartBaby);
        begin();
        pause();
        activity.findViewById(R.id.buttonmenu).performClick();
        // Checked straight after the click, so the click returns only once the game thread has
        // ended.
        assertFalse(game.isAlive());
        assertNotNull(activity.findViewById(R.id.menulayout));
    }

    @Test
    public void exitInPauseSavesTheLevelAndFinishes() throws InterruptedException {
        save("MyPrefsFile", "level", 7);
        start(R.id.buttonStartAdult);
        begin();
        pause();
        activity.findViewById(R.id.buttonexit).performClick();
        assertFalse(game.isAlive());
        assertTrue(activity.isFinishing());
        // Leaving from pause keeps the level that was being played.
        assertEquals(7, activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("level", 0));
    }

    @Test
    public void settingsTurnedOffSilenceTheGame() throws InterruptedException {
        save("GameSettings", "sound", false);
        save("GameSettings", "music", false);
        save("GameSettings", "vibrate", false);
        start(R.id.buttonStartBaby);
        begin();
        // Cleared after play begins, so only players made while clearing the board and scoring are
        // counted.
        players.clear();
        clearBoard();
        waitFor(() -> shown(R.id.scoring));
        // With sound off the game creates no SoundPool, and with vibration off it never buzzes.
        assertNull(game.soundPool);
        assertTrue(players.isEmpty());
        assertEquals(0, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    /** The phone takes the surface away, the game waits, and the phone gives it back. */
    private void loseAndRegainSurface() throws InterruptedException {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Fired on every callback registered, as the system would when the app is left.
            callback.surfaceDestroyed(holder);
        }
        // Set synchronously inside surfaceDestroyed, before the thread has reacted.
        assertEquals(STATE_PAUSED, game.gameState);
        // WAITING shows the game thread is parked until the surface comes back.
        waitFor(() -> game.getState() == Thread.State.WAITING);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void surfaceLostSuspendsAndRegainedResumes() throws InterruptedException {
        start(R.id.buttonStartBaby);
        begin();
        loseAndRegainSurface();
        assertEquals(STATE_GAMING, game.gameState);
        // The thread wakes once the surface is recreated.
        waitFor(() -> game.getState() != Thread.State.WAITING);
    }

    /** Starts a mode at a saved level, reads the board it lays out, and goes back to the menu. */
    private String board(int button, String levelKey, int level) throws InterruptedException {
        save("MyPrefsFile", levelKey, level);
        start(button);
        // Read while the level text shows, after the board is laid out but before play starts.
        String board = game.bubbles.size() + " bubbles, " + game.levelSeconds + " s";
        // Leaving stops this game's thread, so the next board() call starts a fresh one.
        activity.findViewById(R.id.buttonmenu).performClick();
        return board;
    }

    @Test
    public void levelTablesChangeAtTheirBandEdges() throws InterruptedException {
        // Each pair of levels sits on either side of a band edge: baby mode goes from 1 to 3
        // bubbles at level 3, and from 30 to 35 s at level 36.
        assertEquals("1 bubbles, 30 s", board(R.id.buttonStartBaby, "levelBaby", 2));
        assertEquals("3 bubbles, 30 s", board(R.id.buttonStartBaby, "levelBaby", 3));
        assertEquals("7 bubbles, 30 s", board(R.id.buttonStartBaby, "levelBaby", 35));
        assertEquals("9 bubbles, 35 s", board(R.id.buttonStartBaby, "levelBaby", 36));
        assertEquals("27 bubbles, 40 s", board(R.id.buttonStartBaby, "levelBaby", 200));
        // Adult time rises from 5 to 10 s at level 16, and at level 141 the board drops from 17
        // bubbles and 12 s to 11 bubbles and 7 s.
        assertEquals("5 bubbles, 5 s", board(R.id.buttonStartAdult, "level", 15));
        assertEquals("5 bubbles, 10 s", board(R.id.buttonStartAdult, "level", 16));
        assertEquals("17 bubbles, 12 s", board(R.id.buttonStartAdult, "level", 140));
        assertEquals("11 bubbles, 7 s", board(R.id.buttonStartAdult, "level", 141));
    }
}
