/*
 * Applies game-state messages to the GameView's widgets on the thread of this Handler's looper.
 * Each Message's Bundle carries a STATE string that picks which menu buttons, level text, scoring,
 * timer and failure image are shown or hidden, and an optional timeText that updates the timer
 * label.
 */
package com.calvidor.bubblefrenzytwo;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class GameHandler extends Handler {
	
	final GameView view;
	
	GameHandler(GameView a_view) {
		view = a_view;
	}
	@Override
	public final void handleMessage(final Message m) {
		// Matches by reference (==), so only the identical String instance, such as the same
		// literal constant, selects a branch.
		if(m.getData().getString("STATE") == "STATE_PAUSED") {
			view.showMenuButtons();
			view.hideLevelText();
			view.hideScoring();
			view.timeText.setVisibility(View.INVISIBLE);
			view.loadingText.setVisibility(View.INVISIBLE);
			view.levelFailedImage.setVisibility(View.INVISIBLE);
			view.requestLayout();
		}
		if(m.getData().getString("STATE") == "STATE_GAMING") {
			view.hideMenuButtons();
			view.hideLevelText();
			view.hideScoring();
			view.levelFailedImage.setVisibility(View.INVISIBLE);
			view.loadingText.setVisibility(View.INVISIBLE);
			view.timeText.setVisibility(View.VISIBLE);
			view.requestLayout();
		}
		// Checked apart from STATE, so one message can both switch state and set the timer text,
		// which gets a trailing space.
		if(m.getData().getString("timeText") != null) {

			view.timeText.setText(m.getData().getString("timeText")+" ");
			view.requestLayout();
		}
		if(m.getData().getString("STATE") == "STATE_LEVELLING") {
			view.hideScoring();
			view.hideMenuButtons();
			view.levelText.setText(" LEVEL "  + m.getData().getString("level"));
			view.showLevelText();
			view.loadingText.setVisibility(View.INVISIBLE);
			view.timeText.setVisibility(View.INVISIBLE);
			view.scoringImage.setVisibility(View.INVISIBLE);
			view.levelFailedImage.setVisibility(View.INVISIBLE);
			view.requestLayout();
		}
		if(m.getData().getString("STATE") == "STATE_LOOSING") {
			view.hideMenuButtons();
			view.hideScoring();
			view.hideLevelText();
			view.timeText.setVisibility(View.INVISIBLE);
			view.loadingText.setVisibility(View.INVISIBLE);
			
			view.levelFailedImage.setVisibility(View.VISIBLE);
			view.requestLayout();
		}
		// Scoring leaves the menu buttons, level text and loading text as they were.
		if(m.getData().getString("STATE") == "STATE_SCORING") {
			view.showScoring();
			view.timeText.setVisibility(View.INVISIBLE);
			view.levelFailedImage.setVisibility(View.INVISIBLE);
								
			view.requestLayout();
		}
		
		
	}
}
