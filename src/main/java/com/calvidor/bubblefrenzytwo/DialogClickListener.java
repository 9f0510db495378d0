/*
 * Dialog click callback that keeps a reference to the main activity but ignores every button
 * press.
 */
package com.calvidor.bubblefrenzytwo;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;
	
	DialogClickListener(MainActivity a_activity) {
		activity = a_activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Nothing to do on click
	}
	

}
