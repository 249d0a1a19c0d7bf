import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.game.GameCanvas;

    public class GameScreen extends GameCanvas implements Runnable, CommandListener {
    		public int phase;
    		public int currentIndex = 0;
    		public int[] synchState;
    		public int[] bulletSlot;
    		public int counter;
    		public SpriteState player = null;
    		public SpriteState[] shots = null;
    		public SpriteState[] sprites2 = null;
    		public int count;
    		public int dirX; 
    		public int dirY; 
    		public boolean gravityOn;
    		    		
    	  /**
    	   * Sets the velocity of the sprite in bulletSlot[count] from the offset. The sector is
    	   * picked on absolute values and the signs are applied afterwards. dirX and dirY are
    	   * shared fields, so they are overwritten on every call. A zero offset counts as
    	   * positive.
    	   */
    	  private void setDirectionSixWay(int differenceX,int differenceY){ 		
    			if(differenceX < 0){
    				dirX = -1;
    				differenceX = 0-differenceX;
    			}
    			else{
    				dirX = 1;
    			}
    			
    			if(differenceY < 0){
    				dirY = -1;
    				differenceY = 0-differenceY;
    			}
    			else{
    				dirY = 1;
    			}
    			
    			// The ratio tests go from steepest to shallowest. For example, dx=1, dy=2 fails
    			// 2>=6 but passes 6>=5, so the pair is (1,3) before the signs are applied.
    			if (differenceY>=6*differenceX) { 
    				sprites2[bulletSlot[count]].cooldown = 0; 
    				sprites2[bulletSlot[count]].score = 3;
    			}
    			else if (3*differenceY>=5*differenceX) { 
    				sprites2[bulletSlot[count]].cooldown = 1; 
    				sprites2[bulletSlot[count]].score = 3;
    			}
    			else if (5*differenceY>=3*differenceX) { 
    				sprites2[bulletSlot[count]].cooldown = 2; 
    				sprites2[bulletSlot[count]].score = 2;
    			}
    			else if (6*differenceY>=differenceX) { 
    				sprites2[bulletSlot[count]].cooldown = 3; 
    				sprites2[bulletSlot[count]].score = 1 ;
    			}
    			else { 
    				sprites2[bulletSlot[count]].cooldown = 3; 
    				sprites2[bulletSlot[count]].score =0 ;
    			}
    			
    			// Signs go on last, so the table above only has to cover the first quadrant.
    			sprites2[bulletSlot[count]].cooldown  = sprites2[bulletSlot[count]].cooldown * dirX; 
    			sprites2[bulletSlot[count]].score  = sprites2[bulletSlot[count]].score * dirY; 
    		}
    		
    	  private void aimAtTwelve(int differenceX, int differenceY, int index){

    		if(differenceX < 0){
    				dirX = -1;
    				differenceX = 0-differenceX;
    			}
    			else{
    				dirX = 1;
    			}
    			
    			if(differenceY < 0){
    				dirY = -1;
    				differenceY = 0-differenceY;
    			}
    			else{
    				dirY = 1;
    			}
    		
    		// Picks one of four sectors from the absolute offsets, 0 being straight along the y
    		// axis. For example, dx=2, dy=4 fails 4>=10 but passes 4>=2, so index 11.
    		if (differenceY>=5*differenceX) { 
    				sprites2[index].index = 0; 
    			}
    			else if (differenceY>=differenceX) { 
    			
    				sprites2[index].index = 11; 
    			}
    			else if (5*differenceY>=differenceX) { 
    			
    				sprites2[index].index = 10;
    			}
    			else{
    				sprites2[index].index = 9;
    			}
    			
    			if(dirX == -1){
    				// When x is negative, the index is mirrored across the vertical axis: sector k
    				// becomes 12-k, and 0 stays 0.
    				sprites2[index].index = (12 - sprites2[index].index) % 12;
    			}
    			if(dirY == -1){
    				// When y points up, the index is mirrored across the horizontal axis, so with
    				// 0 straight down, sector k becomes 6-k (mod 12), and an index already
    				// mirrored for x is mirrored again.
    				sprites2[index].index = (12 - sprites2[index].index + 6) % 12;
    			}
    			
    			// turn one step at a time towards the wanted direction
    			if(sprites2[index].limit != sprites2[index].index){ 
    				if(sprites2[index].limit < 6){
    					// For limit below 6, it turns clockwise (+1) only when the target lies in
    					// the half circle after limit. Anything else, including the exact opposite
    					// heading, turns the other way (+11, which is -1 mod 12).
    					if((sprites2[index].limit + 6) % 12 > sprites2[index].index && sprites2[index].limit < sprites2[index].index){
    						sprites2[index].index = (sprites2[index].limit + 1) % 12;
    						sprites2[index].limit = sprites2[index].index;
    					}
    					else{
    						sprites2[index].index = (sprites2[index].limit + 11) % 12;
    						sprites2[index].limit = sprites2[index].index;
    					}
    				}
    				else{
    					 // The mirror test for limit 6 to 11. The target half is reached by
    					 // stepping -1 (+11), otherwise it steps +1 and wraps through 0.
    					 if((sprites2[index].limit + 6) % 12 <= sprites2[index].index && sprites2[index].limit >= sprites2[index].index){
    					 	sprites2[index].index = (sprites2[index].limit + 11) % 12;
    					 	sprites2[index].limit = sprites2[index].index; 
    					 }
    					 else{
    					 	sprites2[index].index = (sprites2[index].limit + 1) % 12;
    					 	sprites2[index].limit = sprites2[index].index;
    					 }
    				}
    			}
    			
    			// Maps each of the 12 headings to a per-step (x, y) pair kept in cooldown and
    			// score, with each axis in -3..3. Any index outside 0..11 leaves the pair as it
    			// was.
    			switch (sprites2[index].index){
    				case 0:{
    					sprites2[index].cooldown= 0; 
    					sprites2[index].score = 3;
    					 
    					break;
    				}
    				case 1:{
    					sprites2[index].cooldown=  -1; 
    					sprites2[index].score = 2;
    					 
    					break;
    				}
    				case 2:{
    					sprites2[index].cooldown = -2; 
    					sprites2[index].score = 1;
    					 
    					break;
    				}
    				case 3:{
    					sprites2[index].cooldown = -3; 
    					sprites2[index].score = 0;
    					 
    					break;
    				}
    				case 4:{
    					sprites2[index].cooldown = -2; 
    					sprites2[index].score = -1;
    					 
    					break;
    				}
    				case 5:{
    					sprites2[index].cooldown = -1; 
    					sprites2[index].score = -2;
    					 
    					break;
    				}
    				case 6:{
    	  					sprites2[index].cooldown = 0; 
    	  					sprites2[index].score = -3;
    					 
    					break;
    				}
    				case 7:{
    					sprites2[index].cooldown = 1; 
    					sprites2[index].score = -2;
   					 
    					break;
    				}
    				case 8:{
    					sprites2[index].cooldown = 2; 
    					sprites2[index].score = -1;
   					 
    					break;
    				}
    				case 9:{
    					sprites2[index].cooldown = 3; 
    					sprites2[index].score = 0;
    					
    					break;
    				}
    				case 10:{
    					sprites2[index].cooldown = 2; 
    					sprites2[index].score = 1;
    					 
    					break;
    				}
    				case 11:{
    					sprites2[index].cooldown = 1; 
    					sprites2[index].score = 2;
    				 
    					break;
    				}
    				default:{
    					break;
    				}
    			}
    			
    		}
    	 
    	  /**
    	   * An eight-heading version of aimAtTwelve, using the same turn-one-step rule with
    	   * half-turn 4 and a step of +1 or +7 mod 8.
    	   */
    	  private void aimAtEight(int differenceX, int differenceY, int index){

  			if(differenceX < 0){
  				dirX = -1;
  				differenceX = 0-differenceX;
  			}
  			else{
  				dirX = 1;
  			}
  			
  			if(differenceY < 0){
  				dirY = -1;
  				differenceY = 0-differenceY;
  			}
  			else{
  				dirY = 1;
  			}
  			
  			// For example, dx=2, dy=3 fails 6>=10 but passes 15>=4, giving index 7.
  			if (2*differenceY>=5*differenceX) { 
  				sprites2[index].index = 0; 
  			}
  			else if (5*differenceY>=2*differenceX) { 
  				sprites2[index].index = 7; 
  			}
  			else{ 
  				sprites2[index].index = 6;
  			}
  			
  			// This multiplies the velocity from the previous call, not the new heading. The switch
  			// below overwrites both fields for indices 0..7.
  			sprites2[index].cooldown = sprites2[index].cooldown * dirX; 
			sprites2[index].score = sprites2[index].score * dirY;
  			
  			if(dirX == -1){
  				// The same axis mirroring as in aimAtTwelve, in 8 sectors: x flips k to 8-k, and y
  				// flips k to 4-k mod 8.
  				sprites2[index].index = (8 - sprites2[index].index) % 8;
  			}
  			if(dirY == -1){
  				sprites2[index].index = (8 - sprites2[index].index + 4) % 8;
  			}
  			
  			// turn one step at a time towards the wanted direction
  			if(sprites2[index].limit != sprites2[index].index){ 
  				
  				if(sprites2[index].limit < 4){
  					if((sprites2[index].limit + 4) % 8 > sprites2[index].index && sprites2[index].limit < sprites2[index].index){
  						sprites2[index].index = (sprites2[index].limit + 1) % 8;
  						sprites2[index].limit = sprites2[index].index;
  					}
  					else{
  						sprites2[index].index = (sprites2[index].limit + 7) % 8;
  						sprites2[index].limit = sprites2[index].index;
  					}
  				}
  				else{
  					 if((sprites2[index].limit + 4) % 8 <= sprites2[index].index && sprites2[index].limit >= sprites2[index].index){
  					 	sprites2[index].index = (sprites2[index].limit + 7) % 8;
  					 	sprites2[index].limit = sprites2[index].index; 
  					 }
  					 else{
  					 	sprites2[index].index = (sprites2[index].limit + 1) % 8;
  					 	sprites2[index].limit = sprites2[index].index;
  					 }
  				}
  			}
  			
  			switch (sprites2[index].index){
  				case 0:{
  					sprites2[index].cooldown = 0; 
  					sprites2[index].score = 3;
  					
  					break;
  				}
  				case 1:{
  					sprites2[index].cooldown = -2; 
  					sprites2[index].score = 2;
  					
  					break;
  				}
  				case 2:{
  					sprites2[index].cooldown = -3; 
  					sprites2[index].score = 0;
  					
  					break;
  				}
  				case 3:{
  					sprites2[index].cooldown = -2; 
  					sprites2[index].score = -2;
  					
  					break;
  				}
  				case 4:{
  					sprites2[index].cooldown = 0; 
  					sprites2[index].score  =-3;
  					
  					break;
  				}
  				case 5:{
  					sprites2[index].cooldown = 2; 
  					sprites2[index].score = -2;
  					
  					break;
  				}
  				case 6:{
  					sprites2[index].cooldown = 3; 
  					sprites2[index].score = 0;
  					
  					break;
  				}
  				case 7:{
  					sprites2[index].cooldown = 2; 
  					sprites2[index].score = 2;
  					
  					break;
  				}
  				
  				default:{
  					break;
  				}
  			}
  			
  		}
    	
    	  /**
    	   * Copies row value of the table into the velocity of the current bullet slot. value must
    	   * be 0..9, or the array lookup throws.
    	   */
    	  private void setDirectionFromTable(int value) {
    		 		  
    		  int[][] aimArray = {{-6,-6},{-3,8},{-1,9},{1,9},{3,8},{6,6},{3,8},{1,9},{-1,9},{-3,8}};
    		  
    		  sprites2[bulletSlot[count]].cooldown = aimArray[value][0];
    		  sprites2[bulletSlot[count]].score = aimArray[value][1];
   	  }
    	  
    	  /**
    	   * Advances every active slot in sprites2 by one frame. The loop uses the counter field
    	   * as its index, so anything else that reads counter sees the last slot processed. Slots
    	   * 0..39 and shots 0..24 must already exist. phase above 3 selects a set of behaviours
    	   * that uses a larger hit margin and has the type 10 sprite in place of types 5 and 7.
    	   */
    	  private void updateSprites() {
		
    		  if (phase>3) {
    			  
    		    for(counter=0; counter<40; counter++) {
    		    	if (sprites2[counter].active) {
    		    		
    		    	// Dead sprites sink by one pixel per frame while gravity is on, and this
    		    	// happens before the type checks.
    		    	if(sprites2[counter].dead && gravityOn) {
    		    		sprites2[counter].y++;
    		    	}
    		    
    				if(sprites2[counter].hitPoints==4) {
    				
    								// a sprite that was hit no longer moves on its own
    								if(sprites2[counter].dead) {
    									// The continue also skips the bounds check and the
    									// velocity step below, so a dead type 4 sprite moves only
    									// through the gravity step above.
    									continue;
    								}
    						
    												for (int i=0; i<25;i++)
    								    			 { 
    								    				if(shots[i].active && player.active){ 
    								    						// The hit test is a box overlap on each axis, using
    								    						// damage and lives as the half extents plus 2 pixels
    								    						// of slack. No shot counts while the player is
    								    						// inactive.
    								    						if (distance(sprites2[counter].x,shots[i].x)<=sprites2[counter].damage+shots[i].damage+2) {
    								    							if (distance(sprites2[counter].y,shots[i].y)<=sprites2[counter].lives+shots[i].lives+2) { 
    								    		  							
    								    							sprites2[counter].dead=true;      // has it been hit?, if so ...
    								    							shots[i].active = false;
    								    							}			    							
    								    					} 		    			
    								    			     }		 									
    									
    								}
    						
    												// Re-aims every 5th frame, and only until frame 60,
    												// so after that the sprite keeps its last heading.
    												sprites2[counter].frame++;
    												if 	((sprites2[counter].frame)%5==0) { 
    							    		   
    							    			 		if ((sprites2[counter].frame < 60) && (player.active)) {
    							    			 			aimAtTwelve(player.x - sprites2[counter].x, player.y - sprites2[counter].y, counter);
    							    			 		}
    							    			 } 
    				 
    								}
    		
    				else if(sprites2[counter].hitPoints==10) {    				
    								if(sprites2[counter].dead) {
    									continue;
    								}

    												for (int i=0; i<25;i++)
    								    			 { 
    								    				if(shots[i].active && player.active){ 
    								    						if (distance(sprites2[counter].x,shots[i].x)<=sprites2[counter].damage+shots[i].damage+2) { 
    								    							if (distance(sprites2[counter].y,shots[i].y)<=sprites2[counter].lives+shots[i].lives+2) { 
    								    		  							
    								    							shots[i].active = false;
    								    							
    								    							// This type has its own health in phase, which each
    								    							// hit lowers by the shot's direction value. The shot
    								    							// is used up even when the sprite survives.
    								    							sprites2[counter].phase = sprites2[counter].phase-shots[i].direction;
    								    							
    								    							if (sprites2[counter].phase<=0) {
    								    							sprites2[counter].dead=true;
    								    							
    								    							}
    								    							
    								    					}											
    								    					} 		    			
    								    			     }		 									
    									
    								}
    												sprites2[counter].frame++;
    												if 	((sprites2[counter].frame)%5==0) { 
  							    		   
  							    			 		if ((sprites2[counter].frame < 60) && (player.active)) {
  							    			 			aimAtTwelve(player.x - sprites2[counter].x, player.y - sprites2[counter].y, counter);
  							    			 		}
    							    			 } 
    								
    				}
    				
    				// explosion animation, its size follows the frame
    				else if (sprites2[counter].hitPoints == 6) {			
							 
							 // Only tick, the size stage, changes before frame 22. From frame 22
							 // the hit box grows to 14, then shrinks, and at frame 46 the slot is
							 // freed.
							 if (sprites2[counter].frame<15) { 
								 sprites2[counter].tick=0;

							 }
							 else if (sprites2[counter].frame<22) {
								 sprites2[counter].tick=1;
							 }
							 else if (sprites2[counter].frame<25) { 
								 sprites2[counter].damage=7;
								 sprites2[counter].lives=7;
								 sprites2[counter].tick=2;
							 }
							 else if (sprites2[counter].frame<28) { 
								 sprites2[counter].damage=9;
								 sprites2[counter].lives=9;
								 sprites2[counter].tick=3;
							 }
							 else if (sprites2[counter].frame<35) { 
								 sprites2[counter].damage=14;
								 sprites2[counter].lives=14;
								 sprites2[counter].tick=4;
							 }
							 else if (sprites2[counter].frame<40) { 
								 sprites2[counter].damage=12;
								 sprites2[counter].lives=12;
								 sprites2[counter].tick=5;
							 }
							 else if (sprites2[counter].frame<43) { 
								 sprites2[counter].damage=9;
								 sprites2[counter].lives=9;
								 sprites2[counter].tick=6;
							 }
							 else if (sprites2[counter].frame<46) {
								 sprites2[counter].tick=7;
							 }
							 else {
								 sprites2[counter].active=false;
							 }
				 
				 
							 sprites2[counter].frame++; 
    			 
    							}
				
    				else if (sprites2[counter].hitPoints == 8) {

    					// The hit box shrinks from 10 to 4 as frame rises, but frame is never
    					// advanced here, so it only changes if something else sets frame.
    					if (sprites2[counter].frame > 11) {
    						sprites2[counter].damage=4;
							sprites2[counter].lives=4; 
    					}
    					else if (sprites2[counter].frame > 7) {
    						sprites2[counter].damage=7; 
							sprites2[counter].lives=7; 
    					}
    					else if (sprites2[counter].frame > 3) { 
    						sprites2[counter].damage=10; 
							sprites2[counter].lives=10; 
    					}
    				}
    				
				 // A sprite is freed once it leaves the 0..176 by 0..204 area. Otherwise it moves
				 // by count times the per-step velocity, so count acts as a speed multiplier.
				 if ((sprites2[counter].y>204) || (sprites2[counter].x<0) || (sprites2[counter].x>176)  || (sprites2[counter].y<0)) {  
					 sprites2[counter].active=false;
    					}
				 else { 
				 sprites2[counter].x = sprites2[counter].x + (sprites2[counter].count * sprites2[counter].cooldown); 
				 sprites2[counter].y = sprites2[counter].y + (sprites2[counter].count * sprites2[counter].score);
    				}
			} 
		}
    			
		}
    		  
		else { 
			for (counter=0; counter<40; counter++) {
    		    	if (sprites2[counter].active) {
						
    		    		if(sprites2[counter].dead && gravityOn) {
    		    			sprites2[counter].y++;
    		    		}
    		    
    				if(sprites2[counter].hitPoints==4) {
    				
    								// a sprite that was hit no longer moves on its own
    								if(sprites2[counter].dead) {
    									continue;
    								}
    						
    												for (int i=0; i<25;i++)
    								    			 { 
    								    				if(shots[i].active && player.active){ 
    								    						if (distance(sprites2[counter].x,shots[i].x)<=sprites2[counter].damage+shots[i].damage+2) {
    								    							if (distance(sprites2[counter].y,shots[i].y)<=sprites2[counter].lives+shots[i].lives+2) { 
    								    		  							
    								    							sprites2[counter].dead=true;      // has it been hit?, if so ...
    								    							shots[i].active = false;
    								    							}			    							
    								    					} 		    			
    								    			     }		 									
    									
    								}
    						
    												sprites2[counter].frame++;
    												if 	((sprites2[counter].frame)%5==0) { 
    							    		   
    							    			 		if ((sprites2[counter].frame < 60) && (player.active)) {
    							    			 			aimAtTwelve(player.x - sprites2[counter].x, player.y - sprites2[counter].y, counter);
    							    			 		}
    							    			 } 
    				 
    								}
    		
    				else if(sprites2[counter].hitPoints==5) {    				
    								if(sprites2[counter].dead) {
    									continue;
    								}

    												for (int i=0; i<25;i++)
    								    			 { 
    								    				if(shots[i].active && player.active){ 
    								    						// This type and type 7 use the exact box sizes with
    								    						// no slack of 2.
    								    						if (distance(sprites2[counter].x,shots[i].x)<=sprites2[counter].damage+shots[i].damage) { 
    								    							if (distance(sprites2[counter].y,shots[i].y)<=sprites2[counter].lives+shots[i].lives) { 
    								    		  							
    								    							sprites2[counter].dead=true;      // has it been hit?, if so ...
    								    							shots[i].active = false;
    								    					}											
    								    					} 		    			
    								    			     }		 									
    									
    								}
    												sprites2[counter].frame++;
    												if 	((sprites2[counter].frame)%5==0) { 
  							    		   
  							    			 		// This type re-aims only at frame 5 and frame 10, so
  							    			 		// it turns at most two eight-way steps.
  							    			 		if ((sprites2[counter].frame < 12) && (player.active)) {
  							    			 			aimAtEight(player.x - sprites2[counter].x, player.y - sprites2[counter].y, counter);
  							    			 		}
    							    			 } 
    								
    				}
    				
    				// explosion animation, its size follows the frame
    				else if (sprites2[counter].hitPoints == 6) {			
							 
							 if (sprites2[counter].frame<15) { 
								 sprites2[counter].tick=0;

							 }
							 else if (sprites2[counter].frame<22) {
								 sprites2[counter].tick=1;
							 }
							 else if (sprites2[counter].frame<25) { 
								 sprites2[counter].damage=7;
								 sprites2[counter].lives=7;
								 sprites2[counter].tick=2;
							 }
							 else if (sprites2[counter].frame<28) { 
								 sprites2[counter].damage=9;
								 sprites2[counter].lives=9;
								 sprites2[counter].tick=3;
							 }
							 else if (sprites2[counter].frame<35) { 
								 sprites2[counter].damage=14;
								 sprites2[counter].lives=14;
								 sprites2[counter].tick=4;
							 }
							 else if (sprites2[counter].frame<40) { 
								 sprites2[counter].damage=12;
								 sprites2[counter].lives=12;
								 sprites2[counter].tick=5;
							 }
							 else if (sprites2[counter].frame<43) { 
								 sprites2[counter].damage=9;
								 sprites2[counter].lives=9;
								 sprites2[counter].tick=6;
							 }
							 else if (sprites2[counter].frame<46) {
								 sprites2[counter].tick=7;
							 }
							 else {
								 sprites2[counter].active=false;
							 }
				 
				 
							 sprites2[counter].frame++; 
    			 
				
				 }
    					
    					else if (sprites2[counter].hitPoints == 7) {
        		    		if(sprites2[counter].dead) {
        		    			continue;
        		    		}
        		    			
        						for (int i=0; i<25;i++)
        		    			 { 
        		    				if(shots[i].active && player.active){ 
        		    						if 	(distance(sprites2[counter].x,shots[i].x)<=sprites2[counter].damage+shots[i].damage) {
        		    							if 	(distance(sprites2[counter].y,shots[i].y)<=sprites2[counter].lives+shots[i].lives) {
        		    		  							
        		    							sprites2[counter].dead=true;      // has it been hit?, if so ...
        		    							shots[i].active = false;
        		    							}						
        		    					} 		    			
        		    			     }									
        		    		
        		    			 }
        		    		sprites2[counter].frame++;
        		    		 if 	((sprites2[counter].frame)%5==0) { 
        		    		
        		    			 if ((sprites2[counter].frame < 60) && (player.active)) { 
        		    			           aimAtEight(player.x - sprites2[counter].x, player.y - sprites2[counter].y, counter);
        		    			   }
        		    			      		 } 	    		    	 }    		    
        		
        
    					
				 // A sprite is freed when its position is outside the area, and the check uses the
				 // position before this frame's move, so a sprite can sit outside the area for one
				 // frame.
				 if ((sprites2[counter].y>204) || (sprites2[counter].x<0) || (sprites2[counter].x>176)  || (sprites2[counter].y<0)) {  
					 sprites2[counter].active=false;}
				 else { 
					 sprites2[counter].x = sprites2[counter].x + (sprites2[counter].count * sprites2[counter].cooldown); 
					 sprites2[counter].y = sprites2[counter].y + (sprites2[counter].count * sprites2[counter].score);
					 }
			} 
		} 
		}
	  }
      
}
