/*
 * Exercises MainActivity's menu screens (splash, main menu, promo images, settings, tutorial and
 * exit) without starting a game. @Before only creates the activity, so the splash can be checked
 * first, and showScreen then finishes the lifecycle and idles the main looper so posted screen
 * changes take effect. lastPlayer always holds the most recently created MediaPlayer, which lets
 * tests tell whether a screen kept its music player or made a new one. Each click is followed by
 * idling the looper so its results are visible.
 */
package com.calvidor.bubblefrenzytwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MediaPlayer lastPlayer;

    @Before
    public void launch() {
        // The phone's media decoder: every raw file plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener is static and is set again for every test, so it overwrites lastPlayer with
        // each player created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
        // create() only, not setup(), so the splash can be seen before the activity is started and
        // shown.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
    }

    private void showScreen() {
        controller.start().resume().visible();
        // Runs the posted tasks, including the one that replaces the splash with the menu.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashFadesIntoMenu() {
        assertNotNull(activity.findViewById(R.id.splashlayout));
        showScreen();
        assertNull(activity.findViewById(R.id.splashlayout));
        int[] buttons = {R.id.buttonStartBaby, R.id.buttonStartAdult, R.id.buttonsettings, R.id.buttontutorial, R.id.buttonexit};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // With no level saved the adult button reads Adult.
        assertEquals("Adult", ((Button) activity.findViewById(R.id.buttonStartAdult)).getText().toString());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int imageOf(int id) {
        // Identifies the image shown by the resource it was loaded from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int tutorialPage() {
        // Index 3 of getCompoundDrawables is the bottom drawable, where the tutorial page is
        // shown.
        Drawable page = ((TextView) activity.findViewById(R.id.textinvisible)).getCompoundDrawables()[3];
        return shadowOf(page).getCreatedFromResId();
    }

    private String label(int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void adultButtonFollowsSavedLevel() {
        activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putInt("level", 201).commit();
        showScreen();
        // A saved adult level of 201 renames the button.
        assertEquals("Hyper", label(R.id.buttonStartAdult));
    }

    @Test
    public void promoArrowsWrapAndImageOpensItsStorePage() {
        showScreen();
        assertEquals(R.drawable.promozombie, imageOf(R.id.imageviewmandragone));
        click(R.id.buttonleft);
        // Left from the zombie promo wraps round to the baby-music promo.
        assertEquals(R.drawable.promobabymusic, imageOf(R.id.imageviewmandragone));
        click(R.id.imageviewmandragone);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The image opens a view intent whose link ends with the promo's name.
        assertTrue(store.getDataString().endsWith("babymusic"));
        click(R.id.buttonright);
        // Right from baby-music wraps back to zombie, so both arrows step through one cycle.
        assertEquals(R.drawable.promozombie, imageOf(R.id.imageviewmandragone));
        click(R.id.buttonright);
        assertEquals(R.drawable.promobubble, imageOf(R.id.imageviewmandragone));
    }

    @Test
    public void settingsToggleStoreAndShowEachSetting() {
        showScreen();
        MediaPlayer menuMusic = lastPlayer;
        assertTrue(menuMusic.isPlaying());
        click(R.id.buttonsettings);
        assertEquals("Sound on", label(R.id.buttonsound));
        assertEquals("Music on", label(R.id.buttonmusic));
        assertEquals("Vibra on", label(R.id.buttonvibrate));
        click(R.id.buttonsound);
        click(R.id.buttonvibrate);
        assertEquals("Sound off", label(R.id.buttonsound));
        assertEquals("Vibra off", label(R.id.buttonvibrate));
        // Turning a setting off is stored at once in the GameSettings file.
        assertFalse(activity.getSharedPreferences("GameSettings", Context.MODE_PRIVATE).getBoolean("sound", true));
        click(R.id.buttonmusic);
        assertEquals("Music off", label(R.id.buttonmusic));
        // Turning music off pauses the current player.
        assertFalse(menuMusic.isPlaying());
        click(R.id.buttonmusic);
        assertEquals("Music on", label(R.id.buttonmusic));
        // Turning music back on makes a new player instead of restarting the paused one.
        assertTrue(lastPlayer != menuMusic && lastPlayer.isPlaying());
        click(R.id.buttongraphics);
        AlertDialog credits = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(credits.isShowing());
        assertEquals("Close", credits.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The credits dialog is closed through its negative button.
        credits.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MediaPlayer settingsMusic = lastPlayer;
        click(R.id.buttonback);
        assertNotNull(activity.findViewById(R.id.menulayout));
        // The menu's new player takes over: the one before it is let go, not left playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(settingsMusic).getState());
        assertTrue(lastPlayer.isPlaying());
    }

    @Test
    public void tutorialPagesWrapAndRestartFromTheMenu() {
        showScreen();
        click(R.id.buttontutorial);
        assertEquals(R.drawable.tutoone, tutorialPage());
        click(R.id.buttonbacktuto);
        // Back from the first page wraps round to the sixth.
        assertEquals(R.drawable.tutosix, tutorialPage());
        click(R.id.buttonnexttuto);
        click(R.id.buttonnexttuto);
        // Two steps forward from the sixth page wrap round to the second.
        assertEquals(R.drawable.tutotwo, tutorialPage());
        click(R.id.buttonmenututo);
        assertNotNull(activity.findViewById(R.id.menulayout));
        click(R.id.buttontutorial);
        // Coming back from the menu starts the tutorial at its first page again.
        assertEquals(R.drawable.tutoone, tutorialPage());
    }

    @Test
    public void exitButtonFinishes() {
        showScreen();
        click(R.id.buttonexit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyOnMenuSaysGoodbyeAndFinishes() {
        showScreen();
        activity.onBackPressed();
        // The toast must exist; its text is not checked.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicPausesOnLeavingAndRestartsAfterTutorial() {
        showScreen();
        click(R.id.buttontutorial);
        MediaPlayer menuMusic = lastPlayer;
        // userLeaving after pause is the sequence the system runs when the user leaves the app.
        controller.pause().userLeaving();
        assertFalse(menuMusic.isPlaying());
        controller.stop().restart();
        // The same player starts again after restart, rather than a new one being made.
        assertTrue(menuMusic.isPlaying());
    }
}
