package com.calvidor.bubblefrenzytwo;

import android.graphics.Canvas;
import android.util.Log;

/**
 * Runs a burst of particles from one point until every particle has died.
 */
public class Explosion {

	private static final String TAG = Explosion.class.getSimpleName();
	
    private Particle[] particles;
    
    // 0 while running, 1 once finished
    private int state;
    private int color;
    private int count;

    public Explosion() {
        // default c-tor
    };
	
    /**
     * Only this constructor fills particles, and draw() and update() need it.
     */
    public Explosion(int num, float x, float y, int color, int radius) {
    	
    	Log.d(TAG, "Explosion created at " + x + "," +y);
    	
    	state = 0;
        particles = new Particle[num];
        
        this.color = color;

		for (int i = 0; i < particles.length; i++) {
		    particles[i] = new Particle(x, y, color, radius);
		}

		count = num;
		
    }
	
    public final void draw(Canvas a_canvas) {

        // Draw every particle that is still alive
        for (int i = 0; i < particles.length; i++) {
            if (particles[i].isAlive()) {
                particles[i].draw(a_canvas);
            }
        }
    }

	public final boolean isActive() {
		if (state == 0) {
			return true;
		}
		return false;
	}
	
	public final boolean isFinished() {
		if (state == 1) {
			return true;
		}
		return false;
	}

	public final void update() {
		
		// Don't need to update at all if it's finished
		if (state == 1) {
			return;
		}
		
		boolean allDead = true;
		
		// Keep updating the explosion until all the particles are finished
        for (int i = 0; i < particles.length; i++) {
            if (particles[i].isAlive()) {
                particles[i].update();
                allDead = false;
            }
        }
        
        // The pass that updates the last live particle still counts it as alive, so state turns 1
        // on the following update.
        if (allDead) {
        	state = 1;
        }
		
	}


}
