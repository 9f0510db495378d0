package com.calvidor.bubblefrenzytwo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class Particle {

    // The x-coordinate.
    private float x;
    
    // The y-coordinate.
    private float y;
    
    // The current color.
    private int color;
    
    // The maximum radius this particle can have.
    public static int maxRadius;
    
    // The x-velocity (per update)
    private double velX;

    // The y-velocity (per update)
    private double velY;

    // The radius.
    private float radius;
    
    // The initial radius.
    private float initialRadius;
    
    // The state: 0 while alive, 1 once dead.
    private int state;
    
    // This frame number
    private int frame;
    
    // The number of frames it will take to recede into nothingness
    private int maxFrames;
    
    /**
     * Shared by every particle, so draw() sets the colour right before drawing.
     */
    static final Paint paint = new Paint();

    /**
     * All particles of an explosion start at the same point. maxRadius is static, so each new
     * particle overwrites it for all of them.
     */
    public Particle(float a_x, float a_y, int a_color, int a_maxRadius) {
    	x = a_x;
    	y = a_y;
        
        state = 0;
        
        initialRadius = radius;
        
        // The particle will have 10 frames until the end of its lifetime
        maxFrames = 10;
        
        // Start at zero frame
        frame = 0;
        
        maxRadius = a_maxRadius;
        
        // Randomise a velocity value around the center of x,y
        velX = randomVelocity() - 9;
        velY = randomVelocity() - 9;
        
        // Dampen any random explosions that come out over target speed
        if (velX*velX + velY*velY > 81) {
        	// Speeds above 9 (squared over 81) are cut to 70%, e.g. (-9, 6) becomes (-6.3, 4.2).
        	velX *=0.7;
        	velY *=0.7;
        }
        
        // Most particles take the explosion's colour, the rest are debris
        int debrisRoll = randomInt(0,4);
        
    	// randomInt(0,4) is inclusive, so one particle in five is debris with a smaller radius:
    	// for maxRadius 12, that is 4 to 6 instead of 4 to 12.
    	if (debrisRoll < 4) {
    		radius = randomInt(maxRadius/3, maxRadius);    		
        	color = (a_color);
        	paint.setColor(color);
        	
    	// Debris is black or white
    	} else if (debrisRoll == 4){
    		radius = randomInt(maxRadius/3, maxRadius/2);    		
    		
    		// Debris is black when the current millisecond count divides by 3, otherwise white.
    		if (System.currentTimeMillis() % 3 == 0) {
    			color = (Color.argb(255, 0, 0, 0));
    		} else {
    			color = (Color.argb(255, 255, 255, 255));
    		}
    		
    		paint.setColor(color);
    	}
    	
	}
    
	private static int randomInt(int a_start, int a_finish) {
		return (int)(a_start + Math.random()*(a_finish-a_start+1));
	}

	
	/**
	 * Returns 0 up to 18. The constructor subtracts 9, giving -9 to 9 per axis, so particles
	 * spread evenly around the centre.
	 */
	private static double randomVelocity() {
		return Math.random()*18;
	}
	

    public final void draw(Canvas a_canvas) {

    	// Set the paint with the particle's current color
    	paint.setColor(color);
    	
    	// Draw circle on canvas with given radius and its color
    	a_canvas.drawCircle(x,y,radius, paint);
    	paint.setColor(color);
    	

    }

	public final boolean isAlive() {
		if (state == 0) {
			return true;
		}
		return false;
	}

	public final void update() {
		
		// Nothing to do if it's dead
		if (state == 1) {
			return;
		}
	
		// Move the particle
		x += velX;
		y += velY;
		
		// The unsigned shift gives an alpha of 0 to 255. It drops by 2 per update and is written
		// back into the top byte.
		int alpha = ((color >>> 24) - 2);
		
		// Fade the particle out; once it's no longer visible it's dead
		if (alpha <= 0) {
			state = 1;
		} else {
			color = ((color & 0x00FFFFFF) + (alpha << 24));
			paint.setAlpha(alpha);
			
			// Inc frame
			frame++;
		}
			
		// Don't let a particle persist for ever
		if (frame >= maxFrames) {
			// The 10-frame cap ends a particle first: one that starts opaque is still at alpha
			// 235.
			state = 1;
		}

	}
    
}
