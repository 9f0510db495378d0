/*
 * Runs the whole app in one activity by swapping layouts with setContentView: a splash whose fade
 * ends by showing the menu, then the menu, settings, tutorial and game screens. Each screen
 * re-binds its widget fields after inflation. Every click lands in onClick, which plays the click
 * sound when sound is on and then dispatches on the view id. Four settings flags live in the
 * GameSettings preferences and are reloaded into settingsFlags before use, while level progress
 * lives in MyPrefsFile. A null game field means no game is running, and onBackPressed, onKeyDown
 * and onUserLeaveHint check it to choose between menu and in-game behavior.
 */
package com.calvidor.bubblefrenzytwo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {

    public int screenWidth;
    public int screenHeight;
    public static Typeface bubbleFont;
    public static Typeface bubbleTutorialFont;
    /**
     * Only the tutorial screen sets this, to 3, and onRestart reads it to decide whether to
     * restart the menu music.
     */
    public int currentScreen = 0;
    /**
     * Maps key 1 to the sample id returned by SoundPool.load. The map is raw, so onClick casts the
     * value back to Integer.
     */
    private HashMap soundIds;
    private SoundPool soundPool;
    private Button startAdultButton;
    private Button startBabyButton;
    private Button settingsButton;
    private Button tutorialButton;
    private Button exitButton;
    private Button resumeButton;
    private Button menuButton;
    private Button soundButton;
    private Button musicButton;
    private Button vibrateButton;
    private Button graphicsButton;
    private Button backButton;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private MediaPlayer musicPlayer;
    private GameView gameView;
    private GameThread game;
    private Button backTutoButton;
    private Button menuTutoButton;
    private Button nextTutoButton;
    private ImageView tutorialImage;
    /**
     * Current tutorial page, kept within 1 to 6 by the back and next handlers, which wrap around.
     */
    public int tutorialPage = 1;
    private ImageView promoImage;
    /**
     * Promo shown on the menu, kept within 1 to 5 by the arrow handlers, which wrap around. The
     * promo click uses it to pick the link to open.
     */
    public int promoIndex = 1;
    private TextView loadingText;
    private TextView levelText;
    private TextView timeText;
    private ImageView scoringImage;
    private ImageView levelFailedImage;
    private AdView adView;
    private AdView secondAdView;
    private TextView tutorialText;
    /**
     * Index 0 is sound, 1 music, 2 vibrate and 3 details, matching the keys read by loadSettings.
     * refreshSettingLabels and the click handlers use the same order.
     */
    private boolean[] settingsFlags = new boolean[4];

    /**
     * Tutorial methods.
     * 
     * @param index
     */
    private void showTutorialPage(int index) {
        // The index must be 1 to 6, as the tutorial handlers keep tutorialPage. Any other value
        // leaves img null, and the setBounds below would throw.
        Drawable img = null;
        switch (index) {
            case 1:
                img = this.getBaseContext().getResources().getDrawable(R.drawable.tutoone);
                break;
            case 2:
                img = this.getBaseContext().getResources().getDrawable(R.drawable.tutotwo);
                break;
            case 3:
                img = this.getBaseContext().getResources().getDrawable(R.drawable.tutothree);
                break;
            case 4:
                img = this.getBaseContext().getResources().getDrawable(R.drawable.tutofour);
                break;
            case 5:
                img = this.getBaseContext().getResources().getDrawable(R.drawable.tutofive);
                break;
            case 6:
                img = this.getBaseContext().getResources().getDrawable(R.drawable.tutosix);
                break;
            default:
                break;
        }
        // setCompoundDrawables draws with the drawable's own bounds, so the page is first sized to
        // the full screen. It is then attached below a one-space text, so the TextView shows only
        // the image.
        img.setBounds(0, 0, this.screenWidth, this.screenHeight);
        tutorialText.setText(" ");
        tutorialText.setCompoundDrawables(null, null, null, img);
    }

    /**
     * Promo methods.
     */
    private void showPromo(int index, Animation anim) {
        // An index outside 1 to 5 keeps the previous image but still plays the slide animation.
        switch (index) {
            case 1:
                promoImage.setImageResource(R.drawable.promozombie);
                break;
            case 2:
                promoImage.setImageResource(R.drawable.promobubble);
                break;
            case 3:
                promoImage.setImageResource(R.drawable.promodivination);
                break;
            case 4:
                promoImage.setImageResource(R.drawable.promoxmastree);
                break;
            case 5:
                promoImage.setImageResource(R.drawable.promobabymusic);
                break;
            default:
                break;
        }
        promoImage.startAnimation(anim);
    }

    /**
     * Menu methods.
     * 
     * @param button
     */
    private void styleMenuButton(Button button) {
        // Height and text size are scaled only on short screens. For a 320 px tall screen the
        // button gets height 320 / 10 = 32 and text size 320 / 22 = 14 by integer division. Width
        // is always half the screen, for example 240 on a 480 px wide one.
        button.setTextColor(0xFFFFE4E1);
        if (screenHeight <= 320) {
            button.setHeight(screenHeight / 10);
            button.setTextSize(screenHeight / 22);
        }
        button.setWidth(screenWidth / 2);
        button.setTypeface(bubbleFont);
        // The click listener is this activity, so every styled button is handled by the id switch
        // in onClick.
        button.setOnTouchListener(new ButtonTouchListener());
        button.setOnClickListener(this);
    }

    private void startGame(Boolean adult) {
        // The main layout must be inflated first, because every findViewById below looks up views
        // in it.
        setContentView(R.layout.main);
        // Menu music is stopped and released before the game starts. Clearing the field lets later
        // null checks see that no menu player exists.
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        WindowManager windowmanager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int x = windowmanager.getDefaultDisplay().getWidth();
        int y = windowmanager.getDefaultDisplay().getHeight();
        resumeButton = (Button) this.findViewById(R.id.buttonresume);
        styleMenuButton(resumeButton);
        resumeButton.setVisibility(View.INVISIBLE);
        menuButton = (Button) this.findViewById(R.id.buttonmenu);
        styleMenuButton(menuButton);
        menuButton.setVisibility(View.INVISIBLE);
        exitButton = (Button) this.findViewById(R.id.buttonexit);
        styleMenuButton(exitButton);
        exitButton.setVisibility(View.INVISIBLE);
        gameView = (GameView) this.findViewById(R.id.game);
        this.adView = (AdView) this.findViewById(R.id.adView);
        this.secondAdView = (AdView) this.findViewById(R.id.adViewBis);
        // Initiate a generic request to load it with an ad
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        this.adView.loadAd(adRequest);
        this.secondAdView.loadAd(adRequest);
        // Now the loading text
        loadingText = (TextView) findViewById(R.id.loading);
        loadingText.setTypeface(MainActivity.bubbleFont);
        loadingText.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.enter_left);
        loadingText.startAnimation(animation);

        // the level text
        levelText = (TextView) this.findViewById(R.id.textlevel);
        levelText.setTypeface(MainActivity.bubbleFont);
        levelText.setVisibility(TextView.INVISIBLE);
        levelFailedImage = (ImageView) this.findViewById(R.id.levelingamefailed);
        levelFailedImage.setVisibility(ImageView.INVISIBLE);
        timeText = (TextView) this.findViewById(R.id.texttime);
        timeText.setTypeface(MainActivity.bubbleFont);
        timeText.setVisibility(TextView.INVISIBLE);
        // the scoring image, hidden for now
        scoringImage = (ImageView) this.findViewById(R.id.scoring);
        scoringImage.setVisibility(ImageView.INVISIBLE);
        // settings
        game = gameView.getGameThread();
        game.setMainActivity(this);
        game.setGameView(gameView);
        loadSettings();
        game.applySettings(settingsFlags);
        // we get the level (baby or adult)
        game.setAdultMode(adult);
        // Progress is kept per mode, under level for adult and levelBaby for baby. A missing key
        // reads as 0, which, like a stored 0, starts the game at level 1.
        SharedPreferences mysettings = this.getSharedPreferences("MyPrefsFile", 0);
        int level = 0;
        if (adult) {
            level = mysettings.getInt("level", 0);
        } else {
            level = mysettings.getInt("levelBaby", 0);
        }
        if (level == 0) {
            level = 1;
        }
        game.setLevel(level);
        // on gere l'ecran
        GameThread.setScreenSize(x, y);
        gameView.setActivity(this);
        // Hands the widgets of the freshly inflated layout to the view, whose show and hide
        // helpers use these fields. screenHeight comes from the metrics read in onCreate, not from
        // y above.
        gameView.resumeButton = this.resumeButton;
        gameView.menuButton = this.menuButton;
        gameView.exitButton = this.exitButton;
        gameView.levelText = this.levelText;
        gameView.loadingText = this.loadingText;
        gameView.timeText = this.timeText;
        gameView.scoringImage = this.scoringImage;
        gameView.levelFailedImage = this.levelFailedImage;
        gameView.screenHeight = screenHeight;
    }

    private void refreshSettingLabels() {
        // Each label follows its flag. The graphics button gets Credits on both branches, so its
        // label is the same whatever flag 3 holds.
        soundButton.setText((settingsFlags[0]) ? "Sound on" : "Sound off");
        musicButton.setText((settingsFlags[1]) ? "Music on" : "Music off");
        vibrateButton.setText((settingsFlags[2]) ? "Vibra on" : "Vibra off");
        graphicsButton.setText((settingsFlags[3]) ? "Credits" : "Credits");
    }

    /**
     * Like styleMenuButton but without resizing, for the back and tutorial buttons that keep their
     * layout size.
     */
    private void styleSettingsButton(Button button) {
        button.setTextColor(0xFFFFE4E1);
        button.setTypeface(bubbleFont);
        button.setOnTouchListener(new ButtonTouchListener());
        button.setOnClickListener(this);
    }

    /**
     * Does nothing when music is off or no player exists, so callers create the player first when
     * they want sound.
     */
    private void restartMusic(Boolean looping) {
        loadSettings();
        // Reloads settings first so a music toggle made since then is respected.
        if (settingsFlags[1] && musicPlayer != null) {
            musicPlayer.setLooping(looping);
            musicPlayer.start();
        }
    }

    /**
     * Each missing key defaults to true, so with no saved settings, sound, music, vibrate and
     * details are all on.
     */
    private void loadSettings() {
        SharedPreferences mysettings = this.getSharedPreferences("GameSettings", 0);
        this.settingsFlags[0] = mysettings.getBoolean("sound", true);
        this.settingsFlags[1] = mysettings.getBoolean("music", true);
        this.settingsFlags[2] = mysettings.getBoolean("vibrate", true);
        this.settingsFlags[3] = mysettings.getBoolean("details", true);
    }

    final void showMenu() {
        // Inflates the menu and re-binds every menu widget, so fields that pointed at views of an
        // earlier layout now point at the new ones.
        setContentView(R.layout.menu);
        this.adView = (AdView) this.findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        this.adView.loadAd(adRequest);
        View menuLayout = findViewById(R.id.menulayout);
        final Animation splashScreenMenuAnimation = AnimationUtils.loadAnimation(this,
                R.anim.fade);
        menuLayout.startAnimation(splashScreenMenuAnimation);
        // One enter_left animation instance is shared by the five menu buttons, so they slide in
        // together.
        Animation animation = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.enter_left);
        startBabyButton = (Button) this.findViewById(R.id.buttonStartBaby);
        styleMenuButton(startBabyButton);
        startBabyButton.startAnimation(animation);
        startAdultButton = (Button) this.findViewById(R.id.buttonStartAdult);
        //We get level size.
        SharedPreferences mysettings = this.getSharedPreferences("MyPrefsFile", 0);
        // Only the adult level picks the label, and each later check overwrites the earlier ones.
        // For level 250 the first two tests pass and the button reads Hyper. At 100 or below the
        // button keeps its layout text.
        int level = mysettings.getInt("level", 0);
        if (level > 100) {
            startAdultButton.setText("Super");
        }
        if (level > 200) {
            startAdultButton.setText("Hyper");
        }
        if (level > 300) {
            startAdultButton.setText("Crazy");
        }
        if (level > 400) {
            startAdultButton.setText("Frenzy");
        }
        styleMenuButton(startAdultButton);
        startAdultButton.startAnimation(animation);
        settingsButton = (Button) this.findViewById(R.id.buttonsettings);
        styleMenuButton(settingsButton);
        settingsButton.startAnimation(animation);
        tutorialButton = (Button) this.findViewById(R.id.buttontutorial);
        styleMenuButton(tutorialButton);
        tutorialButton.startAnimation(animation);
        exitButton = (Button) this.findViewById(R.id.buttonexit);
        styleMenuButton(exitButton);
        exitButton.startAnimation(animation);

        // On ajoute les deux promos
        leftArrow = (ImageView) this.findViewById(R.id.buttonleft);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) this.findViewById(R.id.buttonright);
        rightArrow.setOnClickListener(this);
        promoImage = (ImageView) this.findViewById(R.id.imageviewmandragone);
        promoImage.setOnClickListener(this);
        // On ajoute la musique si necessaire
        this.loadSettings();
        // The player is created only when music is on, after the one it held before is released.
        // Otherwise musicPlayer keeps whatever it held before.
        if (settingsFlags[1]) {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
            }
            //similar to set the data source and invoking prepare()
            musicPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.menu);
            // A player that was just created is not yet playing, so this starts the menu track
            // looping.
            if (!musicPlayer.isPlaying()) {
                restartMusic(true);
            }
        }
    }

    private void initSounds() {
        // Up to 15 streams. The click sound is stored under key 1, which onClick plays. A pool
        // loaded before is released first.
        if (this.soundPool != null) {
            this.soundPool.release();
        }
        this.soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 100);
        this.soundIds = new HashMap();
        // Loaded with priority 1. The id returned here is what onClick later passes to play.
        this.soundIds.put(1, this.soundPool.load(this.getBaseContext(), R.raw.finger, 1));
    }

    /**
     * Stores the running game's level under the key for its mode. With no game, the commit writes
     * nothing new. commit writes synchronously before returning.
     */
    public final void saveProgress() {
        SharedPreferences mysettings = this.getSharedPreferences("MyPrefsFile", 0);
        SharedPreferences.Editor editor = mysettings.edit();
        if (game != null) {
            if (game.isAdultMode()) {
                editor.putInt("level", game.getLevel());
            } else {
                editor.putInt("levelBaby", game.getLevel());
            }
        }
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // During a game, back toggles pause and rebuilds the sound pool. On the menu screens it
        // releases all audio, shows a random goodbye toast and closes the activity.
        if (game != null) {
            game.togglePause();
            this.initSounds();
        }
        if (game == null) {
            soundPool.release();
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            }
            // Math.random() is in [0, 1), so this gives 1 to 5. For example, 0.93 gives 1 + 4.65 =
            // 5.65, truncated to 5.
            int random = (int) (1 + (Math.random() * 5));
            switch (random) {
                case 1:
                    Toast.makeText(this, "We are an indie company, download our games...", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this, "Enjoy the Bubbles...", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(this, "Goodbye...", Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(this, "See you soon ?", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(this, "Enjoy +500 levels...", Toast.LENGTH_LONG).show();
            	    break;
                case 6:
            	    Toast.makeText(this, "Have you tried our game Zombies Inside ???.", Toast.LENGTH_LONG).show();
            	    break;
            }
            finish();
        }
    }

    /**
     * Handles clicks on the menu, game, settings, tutorial and promo views.
     * 
     * @param v
     */
    public void onClick(View v) {
        // The editor is opened for every click, but only the toggle cases put and commit values.
        SharedPreferences prefs = this.getSharedPreferences("GameSettings", 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (this.settingsFlags[0]) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Click volume is a third of the music stream's current level as a fraction of its
            // maximum. At 9 of 15 that is 0.6 / 3 = 0.2 on both channels, played once at normal
            // rate.
            float volume = actualVolume / maxVolume;
            volume = volume / 3.0f;
            this.soundPool.play((Integer) this.soundIds.get(1), volume, volume, 1, 0, 1.f);
        }
        switch (v.getId()) {
            case R.id.buttonresume:
                // Unpauses the game, hides the pause overlay buttons and brings the timer back.
                if (game != null) {
                    game.togglePause();
                }
                gameView.hideMenuButtons();
                gameView.timeText.setVisibility(TextView.VISIBLE);
                gameView.requestLayout();
                break;
            case R.id.buttonmenu:
                // Ends the running game: exiting is set before stopThread, bitmaps are recycled,
                // and game is cleared so the rest of the activity behaves as in menu mode.
                if (game != null) {
                    game.exiting = true;
                    game.stopThread();
                    game.recycleBitmaps();
                    game = null;
                }
                this.gameView.hideMenuButtons();
                this.loadSettings();
                // The sound pool and the menu player are rebuilt for the menu. This setContentView
                // is repeated inside showMenu, which inflates the menu itself.
                this.initSounds();
                this.musicPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.menu);
                if (this.settingsFlags[1]) {
                    this.restartMusic(true);
                }
                this.setContentView(R.layout.menu);
                this.showMenu();
                this.gameView.requestLayout();
                break;
            case R.id.buttonexit:
                // Releases both audio objects before ending the game and finishing the activity.
                soundPool.release();
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.release();
                    musicPlayer = null;
                }
                if (game != null) {
                    game.exitGame();
                }
                finish();
                break;
            case R.id.buttonStartBaby:
                startGame(false);
                break;
            case R.id.buttonStartAdult:
                startGame(true);
                break;
            case R.id.buttonsettings:
                // Builds the settings screen with a banner. Its labels come from the stored flags,
                // reloaded just before.
                this.setContentView(R.layout.settings);
                // we add the banner
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                AdRequest adRequest = adRequestBuilder.build();
                adView = (AdView) this.findViewById(R.id.adView);
                adView.loadAd(adRequest);
                Animation animation = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.enter_left);
                this.soundButton = (Button) this.findViewById(R.id.buttonsound);
                styleMenuButton(this.soundButton);
                soundButton.startAnimation(animation);
                this.musicButton = (Button) this.findViewById(R.id.buttonmusic);
                styleMenuButton(this.musicButton);
                musicButton.startAnimation(animation);
                this.vibrateButton = (Button) this.findViewById(R.id.buttonvibrate);
                styleMenuButton(this.vibrateButton);
                vibrateButton.startAnimation(animation);
                this.graphicsButton = (Button) this.findViewById(R.id.buttongraphics);
                styleMenuButton(this.graphicsButton);
                graphicsButton.startAnimation(animation);
                this.backButton = (Button) this.findViewById(R.id.buttonback);
                styleSettingsButton(this.backButton);
                this.backButton.startAnimation(animation);
                //On met a jour les labels
                this.loadSettings();
                this.refreshSettingLabels();
                break;
            case R.id.buttontutorial:
                this.currentScreen = 3;
                this.setContentView(R.layout.tutorial);
                View menuLayout = this.findViewById(R.id.tutoriallayout);
                final Animation splashScreenMenuAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.fade);
                menuLayout.startAnimation(splashScreenMenuAnimation);
                this.tutorialImage = (ImageView) this.findViewById(R.id.tutorialimage);
                this.backTutoButton = (Button) this.findViewById(R.id.buttonbacktuto);
                this.styleSettingsButton(backTutoButton);
                this.nextTutoButton = (Button) this.findViewById(R.id.buttonnexttuto);
                this.styleSettingsButton(nextTutoButton);
                this.menuTutoButton = (Button) this.findViewById(R.id.buttonmenututo);
                this.styleSettingsButton(menuTutoButton);
                // we set a drawable image
                tutorialText = (TextView) this.findViewById(R.id.textinvisible);
                showTutorialPage(tutorialPage);
                break;
            case R.id.imageviewmandragone:
                // Opens the store page of the promo currently shown, chosen by promoIndex, as a
                // browsable view intent.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                switch (this.promoIndex) {
                    case 1:
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calvidor.zombiesinside"));
                        break;
                    case 2:
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calvidor.bubblecircus"));
                        break;
                    case 3:
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calvidor.divination"));
                        break;
                    case 4:
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calvidor.christmastree"));
                        break;
                    case 5:
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calvidor.babymusic"));
                        break;
                }
                this.startActivity(i);
                break;
            case R.id.buttonleft:
                // Wraps backward: from 1 the index becomes 0 and is set to 5. The image slides in
                // with enter_right, the opposite direction to the forward arrow.
                this.promoIndex = this.promoIndex - 1;
                if (this.promoIndex <= 0) {
                    this.promoIndex = 5;
                }
                Animation animation2 = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.enter_right);
                this.showPromo(this.promoIndex, animation2);
                break;
            case R.id.buttonright:
                // Wraps forward: from 5 the index becomes 6 and is set back to 1.
                this.promoIndex = this.promoIndex + 1;
                if (this.promoIndex > 5) {
                    this.promoIndex = 1;
                }
                Animation animation3 = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.enter_left);
                this.showPromo(this.promoIndex, animation3);
                break;
            case R.id.buttonsound:
                // Each toggle writes the opposite of the current flag, commits, then reloads so
                // settingsFlags matches what was stored. If sound was on, false is written and the
                // label reads Sound off.
                editor.putBoolean("sound", !this.settingsFlags[0]);
                editor.commit();
                this.loadSettings();
                this.refreshSettingLabels();
                break;
            case R.id.buttonmusic:
                editor.putBoolean("music", !this.settingsFlags[1]);
                editor.commit();
                this.loadSettings();
                this.refreshSettingLabels();
                // Turning music off stops the player. Turning it on replaces the player with a
                // fresh menu player and starts it looping, because the reloaded flag is now true.
                if (!this.settingsFlags[1] && musicPlayer != null) {
                    musicPlayer.stop();
                }
                if (this.settingsFlags[1]) {
                    if (musicPlayer != null) {
                        musicPlayer.release();
                    }
                    musicPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.menu);
                    this.restartMusic(true);
                }
                break;
            case R.id.buttonvibrate:
                // The value is only stored here. The game receives it through applySettings when
                // the next game starts.
                editor.putBoolean("vibrate", !this.settingsFlags[2]);
                editor.commit();
                this.loadSettings();
                this.refreshSettingLabels();
                break;
            case R.id.buttongraphics:
                // we display a popin for info.
                AlertDialog.Builder adb=new AlertDialog.Builder(this);	 
                String s = "Credits: Example Studio (From Example City). \n This is a beta version, hope you enjoy it. We expect your feedback.";
                adb.setMessage(s);
                // The dialog has only a Close button, handled by DialogClickListener.
                DialogClickListener dialogListener = new DialogClickListener(this);
                adb.setNegativeButton("Close", dialogListener);
                adb.show();
                break;
            case R.id.buttonback:
                // Returns to the menu. Every toggle has already committed its own change, so this
                // commit has nothing pending.
                setContentView(R.layout.menu);
                showMenu();
                // on stocke les settings
                editor.commit();
                this.loadSettings();
                this.refreshSettingLabels();
                break;
            case R.id.buttonbacktuto:
                // Wraps backward through the six pages: page 1 goes to page 6.
                this.tutorialPage = this.tutorialPage - 1;
                if (this.tutorialPage <= 0) {
                    this.tutorialPage = 6;
                }
                showTutorialPage(tutorialPage);
                break;
            case R.id.buttonnexttuto:
                // Wraps forward: page 6 goes to page 1.
                this.tutorialPage = this.tutorialPage + 1;
                if (this.tutorialPage > 6) {
                    this.tutorialPage = 1;
                }
                showTutorialPage(tutorialPage);
                break;
            case R.id.buttonmenututo:
                // Resets the page so the next tutorial visit opens on page 1. showMenu inflates
                // the menu layout itself.
                this.tutorialPage = 1;
                showMenu();
                break;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        //---set if to have no title---
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //---set it to full screen---
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // detect the screen metrics
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        Log.e("Baby Boom", "Metric: density " + dm.density);
        Log.e("Baby Boom", "Metric: densityDpi " + dm.densityDpi);
        Log.e("Baby Boom", "Metric: scaledDensity " + dm.scaledDensity);
        Log.e("Baby Boom", "Metric: heightPixels " + dm.heightPixels);
        // These pixel sizes drive button scaling and the bounds of the tutorial images.
        screenHeight = dm.heightPixels;
        Log.e("Baby Boom", "Metric: widthPixels " + dm.widthPixels);
        screenWidth = dm.widthPixels;
        Log.e("Baby Boom", "Metric: density " + dm.xdpi);
        Log.e("Baby Boom", "Metric: density " + dm.ydpi);
        //initialing.
        this.initSounds();
        //we show the banner
        setContentView(R.layout.splash);
        //Typeface for play game - bubble frenzy
        MainActivity.bubbleFont = Typeface.createFromAsset(this.getAssets(),
                "data/fonts/bubblefont.ttf");
        MainActivity.bubbleTutorialFont = Typeface.createFromAsset(this.getAssets(),
                "data/fonts/bubblefonttuto.ttf");
        //now we add the splash
        View splashLayout = this.findViewById(R.id.splashlayout);
        final Animation splashScreenAnimation = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.fade);
        // When the splash fade finishes, the menu replaces the splash layout.
        splashScreenAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                //show menu button
                showMenu();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        splashLayout.startAnimation(splashScreenAnimation);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles pause during a game and is consumed either way, so on the menu
        // screens it does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (game != null) {
                game.togglePause();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        //Only restart music if after tutorial
        if (this.currentScreen == 3 && this.musicPlayer != null) {
            this.restartMusic(true);
        }
        onStart();
    }

    @Override
    protected void onUserLeaveHint() {
        // With no game running, this calls onStop directly. During a game it pauses the game's
        // music instead. In both cases the menu player, if any, is paused.
        if (game == null) {
            //this call only if we are on menu mode
            onStop();
        } else {
            //this call pause mode
            if (game.music != null) {
                game.music.pause();
            }
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }
}
