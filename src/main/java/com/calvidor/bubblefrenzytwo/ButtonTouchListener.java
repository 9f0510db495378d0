/*
 * Sets a highlight colour on touch-down and restores the normal colour on up or cancel; the view
 * must be a TextView or the cast throws.
 */
package com.calvidor.bubblefrenzytwo;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Changes a button's text colour while it is pressed.
 */
public final class ButtonTouchListener implements View.OnTouchListener {
	
	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
    	
        	switch (event.getAction()) {
        	
        	case MotionEvent.ACTION_DOWN: 
        		((TextView) view).setTextColor(0xFF01B0F0);
        		break;
        		
        	// Cancel falls through to the up case, so an interrupted press also restores the
        	// colour.
        	case MotionEvent.ACTION_CANCEL:
        		
        	case MotionEvent.ACTION_UP:

        		((TextView) view).setTextColor(0xFFFFE4E1);

        	default:
        		break;
        
        	}

        	// Returning false leaves the event unconsumed, so the view's own click handling still
        	// runs.
        	return false;
        	
        }
	

}
