package com.calvidor.bubblefrenzytwo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * This is a class of simple colliding objects within a bounded area.
 */
final class Bubble {

	// The bubble's bitmap
	public Bitmap             sprite; 	

	// Effect bitmap drawn over the bubble for part of its cycle
	public Bitmap             effectSprite; 	
	
	// Number of times the bubble has been drawn
	public int                frameCount;
	
	// The bubble's type
	public int type;
	
	// Bounds of the most recently created bubble
	static  Rect bounds  = new Rect();
	static  Rect scratchRect = new Rect(); // Scratch rect

	// Needed to draw the sprites 
	static final Paint paint = new Paint();
	
	public int      hitCount   = 0;
	public int      spinCount  = 0;
	boolean         spinning   = false;
	int             spinFrame  = 0;
	public  Matrix  matrix 	   = new Matrix();
	public  Boolean clockwise  = true;
	int             angle      = 0;
	int             cycleLength = 0;
	int             animCounter = 0;
	int             cycleFrame  = 0;
	int             animDelay   = 0;
	boolean         removed     = false;
	boolean         collided    = false;
	boolean         showDebug   = false;

	// Whether this bubble was created as a ghost
	boolean ghost      = false;
	int     tick     = 0;
	int updateCount = 0;
	
	public float offsetX   = 0;
	public float offsetY   = 0;
	
	// Bubbles can have decoration hung on them 
	public boolean   hasOverlay    = false;
	
	public Double speedFactor = 50.0;
	
	public Bitmap     overlayBitmap;	// Overlay drawn over the base bitmap

	// World variables
	public float  posX;
	public float  posY;
	public float  height;
	public float  width;

	int areaWidth;
    int areaHeight;
	
	public Double velocityX;
	public Double velocityY;
	public double scaleX;
	public double scaleY;
	public Double worldX;
	public Double worldY;
	public double mass;


	Bubble() {
	}

	/**
	 * Create a bubble at the given coordinates with the given bitmap and type.
	 */
	Bubble(int x, int y, int w, int h, int aW, int aH, Bitmap s, Bitmap eS, int t, boolean isGhost) {
		
		this.sprite = s;
		this.effectSprite = eS;
		
		areaWidth = aW;
		areaHeight = aH;
		
		// Integer division: a 480x800 area gives scale 64 on both axes, so the world is 30720 x
		// 51200 units, while 500 wide gives 61. A zero width or height throws ArithmeticException.
		scaleX = 30720/areaWidth;
		scaleY = 51200/areaHeight;
		
		posX = x;
		posY = y;
		width = w;
		height = h;
		
		// World variables
		worldX = posX*scaleX;
		worldY = posY*scaleY;
		// Mass scales with width in world units, e.g. 60 px at scale 64 gives 3840.
		mass = width * scaleX;
		
		// At speedFactor 50 and width 480 this picks 50 to 55 world units per update, under one
		// pixel at scale 64.
		velocityX = randomDouble((speedFactor * areaWidth / 480.0), speedFactor + (speedFactor / 10.0) * areaWidth / 480.0);
		velocityY = randomDouble((speedFactor * areaHeight / 800.0), speedFactor + (speedFactor / 10.0) * areaHeight / 800.0);
		
		// Pick a random starting direction
		int direction = randomInt(0, 3);
		
		// randomInt is inclusive, so 0 to 3 are equally likely, and 3 keeps both components
		// positive.
		if (direction == 0) {velocityX = -velocityX;}
		if (direction == 1) {velocityY = -velocityY;}
		if (direction == 2) {velocityX = -velocityX; velocityY = -velocityY;}
		
		type	   = t;
		
		// Timing of the effect sprite cycle
		cycleLength = randomInt(200, 300); // Frames the effect sprite is shown for
		animDelay   = randomInt(5, 10);
		
		bounds     = new Rect(x, y, x+w, y+h);
		
		overlayBitmap = null;
		
		ghost = isGhost; 

	}

	private static double randomDouble(double a_start, double a_finish) {
	    return (a_finish - a_start) * Math.random() + a_start;
	}
	
	
	/**
	 * Inclusive at both ends: randomInt(5, 10) returns 5 to 10.
	 */
	private static int randomInt(int a_start, int a_finish) {
	    return (int)(a_start + Math.random()*(a_finish-a_start+1));
	}

	
	public final float getPosX() {
		return posX;
	}

	public final void setSpeedFactor(double a_factor) {
		speedFactor = a_factor;
	}

	/**
	 * Stores the bitmap only when hasOverlay is already true, so set hasOverlay first. draw()
	 * draws overlayBitmap whenever hasOverlay is true, so it must not be left null then.
	 */
	public final void setOverlay(Bitmap a_bitmap) {

		if (hasOverlay == true) {
			overlayBitmap = a_bitmap;
		}
		
	}



	/**
	 * Rotation goes through the canvas matrix, so bubble, overlay and effect sprite all turn
	 * together. The matrix is cleared before the debug text is drawn.
	 */
	public final void draw(Canvas a_canvas) {

		frameCount++;

		// Only draw bubbles that haven't been removed
		if (!removed) {
			if (spinning) {
				spinFrame++;

				// Reset the matrix before setting this frame's rotation
				matrix.reset();

				// Phases of the spin: the angle swings one way, then settles back
				if (spinFrame <=4) {
					// angle is an int, so += 2.5 truncates and steps 0, 2, 4, 6, 8. Clockwise, the
					// phases end at 8, -10, 4, -6 and then 0, where the half-degree steps no
					// longer change it.
					if (clockwise) {
						angle += 2.5; 
					} else {
						angle -= 2.5;
					}
				} 

				if (spinFrame >= 5 && spinFrame <= 13) {
					if (clockwise) {
						angle -= 2; 
					} else {
						angle += 2;
					}
				} 

				if (spinFrame >= 14 && spinFrame <= 27) {
					if (clockwise) {
						angle += 1; 
					} else {
						angle -=1;
					}
				} 

				if (spinFrame >= 28 && spinFrame <= 37) {
					if (clockwise) {
						angle -= 1; 
					} else {
						angle +=1;
					}
				} 

				if (spinFrame >= 38 && spinFrame <= 49) {
					if (clockwise) {
						angle += 0.5F; 
					} else {
						angle -= 0.5F;
					}
				} 

				if (spinFrame >= 50 && spinFrame <= 54) {
					if (clockwise) {
						angle -= 0.5F; 
					} else {
						angle += 0.5F;
					}
				} 

				// If it's finished do final setups
				if (spinFrame > 54) {
					// This runs on frame 55, so a spin lasts 54 frames plus one drawn at angle 0.
					angle = 0;
					spinning = false;
					spinFrame = 0;
				}

				// Rotate the canvas about the bubble's centre
				matrix.setRotate(angle, posX + width/2f, posY + height/2f);

				a_canvas.setMatrix(matrix);

			} // endif - if spinning

			a_canvas.drawBitmap(sprite, posX, posY, paint);
			// The overlay offset scales with the area: at 480x800 it sits 25 px left of and 12 px
			// above the bubble.
			if (hasOverlay) {a_canvas.drawBitmap(overlayBitmap, posX - (areaWidth * 32/600), posY - (areaHeight * 16/1024), paint);}
			
			// cycleFrame is incremented before the test, so the effect shows for cycleLength - 1
			// draws.
			cycleFrame++;

			if (cycleFrame < cycleLength) {
				// At 480x800 the effect is offset 39 px right and 76 px down.
				a_canvas.drawBitmap(effectSprite, posX + (areaWidth * 49/600), posY + (areaHeight * 98/1024), paint);
			} 

			// Then restart the cycle after a delay
			if (cycleFrame >= cycleLength) {
				// The post-increment makes the gap animDelay + 2 draws, which is 7 to 12 with the
				// delays picked in the constructor.
				if (animCounter++ > animDelay) {
					cycleFrame = 0;
					animCounter = 0;
				}
			}


			// Reset the whole canvas matrix to normal
			a_canvas.setMatrix(null);

			if (showDebug) {
				paint.setARGB(255, 0, 0, 0);
				a_canvas.drawText(""+Math.round(velocityX), posX, posY, paint);
				a_canvas.drawText(""+Math.round(velocityY), posX, posY+20f, paint);
				a_canvas.drawText(""+spinFrame, posX, posY + 40f, paint);
			}

		} // endif removed

	}

	
	/**
	 * Only approaching pairs exchange velocity, meaning the offset and the relative velocity have
	 * a negative dot product. The change is equal and opposite, so the sum of both velocities is
	 * kept, and only this bubble's mass is used. Both bubbles start spinning even when they are
	 * moving apart.
	 */
	public final void bounceOff(Bubble b) {
		      
		Double distanceX    = worldX - b.worldX;
		Double distanceY    = worldY - b.worldY;
		Double speedX		= velocityX - b.velocityX; 		// Relative velocity
		Double speedY       = velocityY - b.velocityY;

		Double dotProduct = (distanceX*speedX + distanceY*speedY) / (mass);
		
		if (dotProduct < 0.0) {
			
			velocityX -= ((dotProduct * distanceX)/(mass*1.25));
			velocityY -= ((dotProduct * distanceY)/(mass*1.25));
			
			b.velocityX += ((dotProduct * distanceX)/(mass*1.25));
			b.velocityY += ((dotProduct * distanceY)/(mass*1.25));
			
		// Both bubbles start spinning, unless they're already spinning
		}
		
		if (!spinning) {
			spinning = true;
			// The direction comes from the x velocity after the bounce, and zero counts as
			// counter-clockwise.
			if (velocityX > 0.0) {
				clockwise = true;
			} else {
				clockwise = false;
			}
		} 

		if (!b.spinning) {
			b.spinning = true;
			if (b.velocityX > 0.0) {
				b.clockwise = true;
			} else {
				b.clockwise = false;
			}
		}

	}


	public final float getPosY() {
		return posY;
	}


	/**
	 * Circle test that uses half of each height as the radius. It sets collided on both bubbles
	 * either way, so only the last pair tested against a bubble decides its flag.
	 */
	public final boolean intersects(Bubble b) {
		// get difference vector between both centers
		float difx = this.posX + (this.width/2) - (b.posX + (b.width/2));
		float dify = this.posY + (this.height/2) - (b.posY + (b.height/2));
		
		// Sum of both radii
		float r = (this.height/2) + (b.height/2);
		
		if (difx * difx + dify * dify < r * r) {
			this.collided = true;
			b.collided     = true;
			return true;
		}
		
		this.collided = false;
		b.collided     = false;
		return false;
	}	


	public final int getType() {
		return type;
	}


	/**
	 * While not removed, the side walls clamp posX back inside, force the x velocity inward and
	 * return true at once. The bottom turns the y velocity upward and returns true without moving
	 * posY. The top only turns the y velocity downward and returns false.
	 */
	public final boolean bounceOffWalls() {
		
		boolean hit = false;
		
		if (!removed) {	
			
			if (posX < 0) {
				velocityX = Math.abs(velocityX);
				posX = 0;
		    	// Force it to spin!
		    	if (!spinning) {
		    		spinning = true;
					if (velocityX > 0.0) {
						clockwise = true;
					} else {
						clockwise = false;
					}
		    	} 
				hit = true;
				return hit;
			} 
			
			if (posX + width > areaWidth) {
				velocityX = -(Math.abs(velocityX));
				posX = areaWidth - width;
		    	// Force it to spin!
		    	if (!spinning) {
		    		spinning = true;
					if (velocityX > 0.0) {
						clockwise = true;
					} else {
						clockwise = false;
					}
		    	} 
				hit = true;
				return hit;
			}
        }
		

		if (posY + height > areaHeight) {
			velocityY = -(Math.abs(velocityY));
	    	// Force it to spin!
	    	if (!spinning) {
	    		spinning = true;
				if (velocityX > 0.0) {
					clockwise = true;
				} else {
					clockwise = false;
				}
	    	} 
	    	hit = true;
			return hit;
			
		}
		
		if (posY < 0) {
			if (velocityY < 0) {
				velocityY = -(velocityY);
			}
	    	// Force it to spin!
	    	if (!spinning) {
	    		spinning = true;
				if (velocityX > 0.0) {
					clockwise = true;
				} else {
					clockwise = false;
				}
	    	} 

		}
		return hit;
	}

	
public final void update() {
		
		
		// Each component is held to a magnitude of at least speedFactor*area/480 for x or /800 for
		// y, which is 50 at 480x800 with speedFactor 50. A velocity of exactly zero becomes the
		// negative minimum.
		updateCount++;
		// Set the limit to prevent velocity from falling off to zero
		if (velocityX > 0.0  && velocityX < speedFactor * areaWidth/480.0) {
			velocityX = (speedFactor * areaWidth/480.0);
		}
		
		if (velocityX <= 0.0  && velocityX > -(speedFactor * areaWidth/480.0)) {
			velocityX = -(speedFactor * areaWidth/480.0);
		}
		
		if (velocityY > 0.0  && velocityY < speedFactor * areaHeight/800.0) {
			velocityY = (speedFactor * areaHeight/800.0);
		}
		
		if (velocityY <= 0.0  && velocityY > -(speedFactor * areaHeight/800.0)) {
			velocityY = -(speedFactor * areaHeight/800.0);
		}
		
		
		
		// The pixel position is always rebuilt from the world position and truncated to whole
		// pixels, so a posX set elsewhere lasts only until the next update.
		worldX += velocityX;
		worldY += velocityY;
		
		posX = (int)(worldX / scaleX);
		posY = (int)(worldY / scaleY);
	}

	
	
	}
