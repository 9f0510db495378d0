package com.calvidor.bubblefrenzytwo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one frame of a horizontal sprite sheet. The scratch rects are static, so all instances
 * share them and drawing must stay on one thread.
 */
public final class AnimatedSprite {
	
	// Destination of the current frame on the canvas
	static  Rect dstRect = new Rect(); // Scratch rect
	
	// To draw the sprite sheet bitmap only within its frame bounds
	static  Rect srcRect = new Rect(); // Scratch rect

	// Looping flag
	public  Boolean looping = false;

	// The current frame of the sprite sheet
	public  int     frame = 0;
	
	// The sprite sheet bitmaps
	public  Bitmap bitmap;
	public  Bitmap sheet;
	
	// The length of the animation sequence
	public  int frameCount;

	// Loc
	public float width;
	public float height;
	public float x;
	public float y;
	
	/**
	 * The position is truncated to whole pixels.
	 */
	public final void setPosition(double a_x, double a_y) {
		x = (int)a_x;
		y = (int)a_y;
	}
	
	
	public AnimatedSprite() {
	}
	
	AnimatedSprite(Bitmap a_sheet, float a_w, float a_h) {
		width  = a_w;
		height = a_h;

		// Sheets are always split into 6 frames of equal width.
		frameCount = 6;
		
		sheet = a_sheet;
		bitmap = a_sheet;
	}


	public final float getHeight() {
		return height;
	}

	public final void draw(Canvas a_canvas, int a_width, int a_height) {
		
		// The sub-rectangle of the sprite sheet that contains the 
		//  chosen image in the sprite sheet: arguments are (xpos, ypos, xpos + width, ypos + height)		
		srcRect.left = frame * (bitmap.getWidth() / frameCount);
		srcRect.top = 0;
		// Frame width uses integer division: a 600 px sheet gives 100 px slices, with frame 2
		// covering 200 to 300. Leftover columns are never drawn.
		srcRect.right = (frame + 1) * (bitmap.getWidth() / frameCount);
		srcRect.bottom = bitmap.getHeight();
	
		// The sub-rectangle of draw area to display the chosen 
		//  of the sprite sheet: arguments are (xpos, ypos, xpos + width, ypos + height)
		dstRect.left   = (int) x;
	    dstRect.top    = (int) y;
	    
		// The destination size comes from the arguments, not from width and height, so the frame
		// is scaled to fit.
		dstRect.right  = (int) (x + a_width);
		dstRect.bottom = (int) (y + a_height);
		
		// Draw the current frame of the sprite sheet, resized into the destination rect
		a_canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		

	} // END public void draw(Canvas ){


	public final float getWidth() {
		return width;
	}


	public final void nextFrame() {
		if (frame < frameCount - 1) {
			frame++;
		} else {
			frame = 0;
		}
	}


	public final int getFrame() {
		return frame;
	}


	public final int getFrameCount() {
		return frameCount;
	}
	
}
