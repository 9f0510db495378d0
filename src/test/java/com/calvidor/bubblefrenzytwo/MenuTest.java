package com.calvidor.bubblefrenzytwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // The phone's media decoder: every raw file plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
    }

    private void showScreen() {
        controller.start().resume().visible();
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
        assertEquals("Adult", ((Button) activity.findViewById(R.id.buttonStartAdult)).getText().toString());
    }
}
