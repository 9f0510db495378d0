package com.calvidor.bubblefrenzytwo;

/**
 * An animated sprite with the position to draw it at; finished starts false.
 */
public final class PlacedSprite{
	
		public AnimatedSprite sprite;
		public float x;
		public float y;

		
		boolean finished;
		
		public PlacedSprite() {
		}
		
		PlacedSprite(AnimatedSprite a_sprite, float a_x, float a_y) {
			
			finished = false;
			
			x = a_x;
			y = a_y;
			
			sprite = a_sprite;
		}	

	}
