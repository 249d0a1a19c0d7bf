import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable, CommandListener
{
	public static final int threadground = 5;
	// Base indices into the sprite table.
	static int hudBase = 63;
	static int CHT = 105, imageBodyDamage = 121, extraImageBase = 153, imagetime = 182, wallianswer = 194;
	public int caseCounter = 0;
	public int byteCounter = 0;
	public static final int SCALE = 2;
	public int[] levelData = new int[41];
	public int[] slotValues = new int[41];
	public int[] monsterState = new int[41];
	Image frameImage;
	public static int frameCounter = 0;
	protected static final Font smallFont = Font.getFont(0, 0, 0);
	public String[] lines = null;
	public int[] ammoCounts;
	public int gameMode = 0;
	public int coins2 = 0;
	public int levelNumber;
	public int phase;
	public boolean hudHidden = false;
	public int index = 0;
	public int energyLevel = 0;
	public boolean energyPulse = false;
	public int loopIndex;
	public int[] hitCounts;
	public int[] bulletSlot;
	public int entityIndex;
	public int cellIndex;
	public int bombSlot = 0;
	public boolean gameOver = false;
	public boolean dead = false;
	public boolean coinsPaused = false;
	public SpriteState player = null;
	public SpriteState[] enemies = null;
	public SpriteState[] slotCellsE = null;
	public SpriteState[] sprites2 = null;
	public SpriteState[] coins = null;
	public boolean blinking = false;
	public int dirX;
	public int dirY;
	public int tileX;
	public int segmentIndex;
	public boolean bossActive = false;
	public boolean bossSpawned = false;
	public int bossIndex;
	public int ticks;
	public int energyBlink;
	public boolean stageFlag = false;
	public SpriteState[] shots = null;
	public int menuIndex;
	public byte[] flags2 = new byte[4];
	protected Image[] sprites = new Image[commonImageSlots + extraImageSlots];
	private Image backBuffer = null;
	static Image[] etcImages = new Image[3];
	int blinkFrame = 0;
	int gaugeWidth;
	int blinkTimer = 0;
	public int pageIndex = 0;

    private void drawSegmentedEnemy(Graphics graphics) {
	    // Only ticks 1 to 12 draw anything; four bands of three ticks each move the column left,
	    // up, down or right of the enemy.
	    if (this.enemies[this.entityIndex].tick > 0 && this.enemies[this.entityIndex].tick <= 12){
	    	int sprite;
	    	int dx;
	    	int dy;
	        if (this.enemies[this.entityIndex].tick < 4){
	            sprite = 3;
	            dx = -13;
	            dy = 0;
	        }else if (this.enemies[this.entityIndex].tick < 7){
	            sprite = 6;
	            dx = 0;
	            dy = -7;
	        }else if (this.enemies[this.entityIndex].tick < 10){
	            sprite = 9;
	            dx = 0;
	            dy = 7;
	        }else {
	            sprite = 12;
	            dx = 13;
	            dy = 0;
	        }
	        // Each tick band maps to 2, 1, 0 after subtracting tick (tick 1 gives 3-1=2, tick 3
	        // gives 0), so only the first three images of each range are picked; the band also
	        // sets the offset of the whole column.
	        graphics.drawImage(this.sprites[wallianswer + 22 + sprite - this.enemies[this.entityIndex].tick], this.enemies[this.entityIndex].x + dx - 24, this.enemies[this.entityIndex].y + dy + 2, 0);
	        graphics.drawImage(this.sprites[wallianswer + 25 + sprite - this.enemies[this.entityIndex].tick], this.enemies[this.entityIndex].x + dx - 24, this.enemies[this.entityIndex].y + dy +34, 0);
	        segmentIndex = 0;
	        // Fifteen body pieces 8 pixels apart: y+42 down to y+42+112, so the column spans about
	        // 160 pixels below the head.
	        while (segmentIndex < 15) {
	            graphics.drawImage(this.sprites[wallianswer + 25 + sprite - this.enemies[this.entityIndex].tick], this.enemies[this.entityIndex].x + dx - 24, this.enemies[this.entityIndex].y + dy + 42 + (segmentIndex << 3), 0);
	            segmentIndex++;
	        }
	        // The first tick of each band (tick%3==1) never hurts; the last tick uses a wider
	        // reach (halfWidth+20) than the middle one (+7), and only a player below the head is
	        // hit.
	        if (!this.dead && !this.blinking && this.enemies[this.entityIndex].tick % 3 != 1 && this.distance(this.player.x, this.enemies[this.entityIndex].x + dx) <= (this.enemies[this.entityIndex].tick % 3 == 0 ? this.player.halfWidth + 20 : this.player.halfWidth + 7) && this.player.y > this.enemies[this.entityIndex].y + dy) {
	            // Takes 14 from the player's health, against 3 for the beam enemies below.
	            this.player.phase -= 14;
	            this.onPlayerHit();
	        }
	    }
	}
	private void drawChainEnemy(Graphics graphics) {
	    this.tileX = this.enemies[this.entityIndex].x + 32;
	    // rank holds the index of the partner enemy; the beam is tiled every 8 pixels between the
	    // two, 32 pixels in from each end.
	    while (this.tileX < this.enemies[this.enemies[this.entityIndex].rank].x - 32) {
	        graphics.drawImage(this.sprites[wallianswer + 17 + this.enemies[this.entityIndex].frame / 4 % 2], this.tileX, this.enemies[this.entityIndex].y - 4, 0);
	        this.tileX += 8;
	    }
	    graphics.drawImage(this.sprites[wallianswer + 15 + this.enemies[this.entityIndex].frame / 4 % 2], this.enemies[this.entityIndex].x + 16, this.enemies[this.entityIndex].y - 4, 0);
	    this.drawTile(graphics, wallianswer + 15 + this.enemies[this.entityIndex].frame / 4 % 2, this.enemies[this.enemies[this.entityIndex].rank].x - 32, this.enemies[this.entityIndex].y - 4);
	    // The player is hit only while strictly between the two enemies' x and within halfHeight+8
	    // vertically.
	    if (!this.dead && !this.blinking && this.player.x < this.enemies[this.enemies[this.entityIndex].rank].x && this.player.x > this.enemies[this.entityIndex].x && this.distance(this.player.y, this.enemies[this.entityIndex].y) < this.player.halfHeight + 8) {
	        this.player.phase -= 3;
	        this.onPlayerHit();
	    }
	}
	private void drawEdgeEnemy(Graphics graphics) {
	    this.tileX = this.enemies[this.entityIndex].x + 32;
	    // Tiles until 178, two pixels past the 176-pixel screen width, so the beam reaches the
	    // right edge.
	    while (this.tileX < 178) {
	        graphics.drawImage(this.sprites[wallianswer + 17 + this.enemies[this.entityIndex].frame / 4 % 2], this.tileX, this.enemies[this.entityIndex].y - 4, 0);
	        this.tileX += 8;
	    }
	    graphics.drawImage(this.sprites[wallianswer + 15 + this.enemies[this.entityIndex].frame / 4 % 2], this.enemies[this.entityIndex].x + 16, this.enemies[this.entityIndex].y - 4, 0);
	    if (!this.dead && !this.blinking && this.player.x > this.enemies[this.entityIndex].x && this.distance(this.player.y, this.enemies[this.entityIndex].y) < this.player.halfHeight + 8) {
	        this.player.phase -= 3;
	        this.onPlayerHit();
	    }
	}
	private void drawLeftGroundEnemy(Graphics graphics) {
	    this.tileX = 0;
	    // Tiles from the left screen edge up to 32 pixels short of the enemy.
	    while (this.tileX < this.enemies[this.entityIndex].x - 32) {
	        graphics.drawImage(this.sprites[wallianswer + 17 + this.enemies[this.entityIndex].frame / 4 % 2], this.tileX, this.enemies[this.entityIndex].y - 4, 0);
	        this.tileX += 8;
	    }
	    this.drawTile(graphics, wallianswer + 15 + this.enemies[this.entityIndex].frame / 4 % 2, this.enemies[this.entityIndex].x - 32, this.enemies[this.entityIndex].y - 4);
	    if (!this.dead && !this.blinking && this.player.x < this.enemies[this.entityIndex].x && this.distance(this.player.y, this.enemies[this.entityIndex].y) < this.player.halfHeight + 8) {
	        this.player.phase -= 3;
	        this.onPlayerHit();
	    }
	}
	// Maps a movement vector to one of eight direction indices for the current enemy.
	private void setDirection(int dx, int dy) {
	    if (dx < 0) {
	    	this.dirX = -1;
	        dx = 0 - dx;
	    } else {
	    	this.dirX = 1;
	    }
	    if (dy < 0) {
	    	this.dirY = -1;
	        dy = 0 - dy;
	    } else {
	    	this.dirY = 1;
	    }
	    // Tests on absolute values: 2*dy>=5*dx is a steep vector, 5*dy>=2*dx a diagonal one, else
	    // nearly flat; no division, so dx=0 is allowed.
	    if (2 * dy >= 5 * dx) {
	        this.enemies[this.entityIndex].index = 0;
	    } else if (5 * dy >= 2 * dx) {
	        this.enemies[this.entityIndex].index = 7;
	    } else {
	        this.enemies[this.entityIndex].index = 6;
	    }
	    if (this.dirX == -1) {
	    	// Mirrors the index across the vertical axis; the %8 keeps index 0 at 0.
	    	this.enemies[this.entityIndex].index = (8 - this.enemies[this.entityIndex].index) % 8;
	    }
	    if (this.dirY == -1) {
	    	// Mirrors across the horizontal axis: (12-index)%8, applied after the x mirror so both
	    	// signs combine.
	    	this.enemies[this.entityIndex].index = (8 - this.enemies[this.entityIndex].index + 4) % 8;
	    }
	}
	private void drawEffects(Graphics graphics) {
	        // Phases below 4 and from 4 on draw different sets of effect kinds.
	        if (this.phase < 4) {
	            this.entityIndex = 0;
	            // Only the first 40 of the 41 entries are walked.
	            while (this.entityIndex < 40) {
	                if (this.sprites2[this.entityIndex].active) {
	                    switch (this.sprites2[this.entityIndex].kind) {
	                        case 0: {
	                            graphics.drawImage(this.sprites[hudBase + 20], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            break;
	                        }
	                        case 1: {
	                            graphics.drawImage(this.sprites[CHT + 15], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            break;
	                        }
	                        case 2: {
	                            graphics.drawImage(this.sprites[hudBase + 21], this.sprites2[this.entityIndex].x - 4, this.sprites2[this.entityIndex].y - 4, 0);
	                            break;
	                        }
	                        case 3: {
	                            // Alternates two images every two frames; the frame counter is
	                            // advanced here while drawing.
	                            if (this.sprites2[this.entityIndex].frame % 4 < 2) {
	                                graphics.drawImage(this.sprites[hudBase + 22], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            } else {
	                                graphics.drawImage(this.sprites[hudBase + 23], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            }
	                            final SpriteState sprites2 = this.sprites2[this.entityIndex];
	                            ++sprites2.frame;
	                            break;
	                        }
	                        case 4:
	                        case 10: {
	                            if (!this.sprites2[this.entityIndex].dead) {
	                                this.drawAnimFrames(graphics, hudBase + 30, 8, this.sprites2[this.entityIndex].index);
	                                break;
	                            }
	                            // A dead entry counts its timer up each draw and switches image
	                            // every three ticks, then turns itself off at 12.
	                            final SpriteState sprites3 = this.sprites2[this.entityIndex];
	                            ++sprites3.timer;
	                            if (0 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 3) {
	                                graphics.drawImage(this.sprites[47], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            }
	                            if (3 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 6) {
	                                graphics.drawImage(this.sprites[48], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            }
	                            if (6 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 9) {
	                                graphics.drawImage(this.sprites[49], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            }
	                            if (9 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 12) {
	                                graphics.drawImage(this.sprites[50], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            }
	                            if (this.sprites2[this.entityIndex].timer >= 12) {
	                                this.sprites2[this.entityIndex].active = false;
	                                break;
	                            }
	                            break;
	                        }
	                        case 5: {
	                            if (!this.sprites2[this.entityIndex].dead) {
	                                // Index 0 to 8 draws a number sprite; 9 and higher pick one of
	                                // two fixed images.
	                                if (this.sprites2[this.entityIndex].index < 9) {
	                                    this.drawNumberSprite(graphics, imageBodyDamage + 5, this.sprites2[this.entityIndex].index, this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16);
	                                    break;
	                                }
	                                graphics.drawImage(this.sprites[(this.sprites2[this.entityIndex].index == 9) ? (imageBodyDamage + 13) : (imageBodyDamage + 14)], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            } else {
	                                // Same countdown as above but with six images of two ticks
	                                // each, also ending at 12.
	                                final SpriteState sprites4 = this.sprites2[this.entityIndex];
	                                ++sprites4.timer;
	                                if (0 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 2) {
	                                    graphics.drawImage(this.sprites[51], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                }
	                                if (2 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 4) {
	                                    graphics.drawImage(this.sprites[52], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                }
	                                if (4 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 6) {
	                                    graphics.drawImage(this.sprites[53], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                }
	                                if (6 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 8) {
	                                    graphics.drawImage(this.sprites[54], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                }
	                                if (8 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 10) {
	                                    graphics.drawImage(this.sprites[55], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                }
	                                if (10 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 12) {
	                                    graphics.drawImage(this.sprites[56], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                }
	                                if (this.sprites2[this.entityIndex].timer >= 12) {
	                                    this.sprites2[this.entityIndex].active = false;
	                                    break;
	                                }
	                                break;
	                            }
	                        }
	                        case 6: {
	                            // Tick 1 flashes on even frames only; ticks 3 and 6 share one
	                            // image, and ticks beyond 7 draw nothing.
	                            if (this.sprites2[this.entityIndex].tick == 0 || (this.sprites2[this.entityIndex].tick == 1 && this.sprites2[this.entityIndex].frame % 2 == 0)) {
	                                graphics.drawImage(this.sprites[hudBase + 24], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.sprites2[this.entityIndex].tick == 2) {
	                                graphics.drawImage(this.sprites[hudBase + 25], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.sprites2[this.entityIndex].tick == 3 || this.sprites2[this.entityIndex].tick == 6) {
	                                graphics.drawImage(this.sprites[hudBase + 26], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.sprites2[this.entityIndex].tick == 4) {
	                                graphics.drawImage(this.sprites[hudBase + 27], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.sprites2[this.entityIndex].tick == 5) {
	                                graphics.drawImage(this.sprites[hudBase + 28], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.sprites2[this.entityIndex].tick == 7) {
	                                graphics.drawImage(this.sprites[hudBase + 29], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            break;
	                        }
	                    }
	                }
	                ++this.entityIndex;
	            }
	        }
	        else {
	            this.entityIndex = 0;
	            while (this.entityIndex < 40) {
	                if (this.sprites2[this.entityIndex].active) {
	                    switch (this.sprites2[this.entityIndex].kind) {
	                        case 0: {
	                            graphics.drawImage(this.sprites[hudBase + 20], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            break;
	                        }
	                        case 2: {
	                            graphics.drawImage(this.sprites[hudBase + 21], this.sprites2[this.entityIndex].x - 4, this.sprites2[this.entityIndex].y - 4, 0);
	                            break;
	                        }
	                        case 4:
	                        case 10: {
	                            if (!this.sprites2[this.entityIndex].dead) {
	                                this.drawAnimFrames(graphics, hudBase + 30, 8, this.sprites2[this.entityIndex].index);
	                                break;
	                            }
	                            final SpriteState sprites5 = this.sprites2[this.entityIndex];
	                            ++sprites5.timer;
	                            if (0 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 3) {
	                                graphics.drawImage(this.sprites[47], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            }
	                            if (3 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 6) {
	                                graphics.drawImage(this.sprites[48], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            }
	                            if (6 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 9) {
	                                graphics.drawImage(this.sprites[49], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            }
	                            if (9 <= this.sprites2[this.entityIndex].timer && this.sprites2[this.entityIndex].timer <= 12) {
	                                graphics.drawImage(this.sprites[50], this.sprites2[this.entityIndex].x - 8, this.sprites2[this.entityIndex].y - 8, 0);
	                            }
	                            if (this.sprites2[this.entityIndex].timer >= 12) {
	                                this.sprites2[this.entityIndex].active = false;
	                                break;
	                            }
	                            break;
	                        }
	                        case 6: {
	                            if (this.sprites2[this.entityIndex].tick == 0 || (this.sprites2[this.entityIndex].tick == 1 && this.sprites2[this.entityIndex].frame % 2 == 0)) {
	                                graphics.drawImage(this.sprites[hudBase + 24], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.sprites2[this.entityIndex].tick == 2) {
	                                graphics.drawImage(this.sprites[hudBase + 25], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.sprites2[this.entityIndex].tick == 3 || this.sprites2[this.entityIndex].tick == 6) {
	                                graphics.drawImage(this.sprites[hudBase + 26], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.sprites2[this.entityIndex].tick == 4) {
	                                graphics.drawImage(this.sprites[hudBase + 27], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.sprites2[this.entityIndex].tick == 5) {
	                                graphics.drawImage(this.sprites[hudBase + 28], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.sprites2[this.entityIndex].tick == 7) {
	                                graphics.drawImage(this.sprites[hudBase + 29], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            break;
	                        }
	                        case 8: {
	                            // Plays for 16 frames, cycling three images every three frames,
	                            // then deactivates itself.
	                            if (this.sprites2[this.entityIndex].frame <= 15) {
	                                graphics.drawImage(this.sprites[wallianswer + 10 + this.sprites2[this.entityIndex].frame / 3 % 3], this.sprites2[this.entityIndex].x - 16, this.sprites2[this.entityIndex].y - 16, 0);
	                                final SpriteState sprites6 = this.sprites2[this.entityIndex];
	                                ++sprites6.frame;
	                            }
	                            else {
	                                this.sprites2[this.entityIndex].active = false;
	                            }
	                            break;
	                        }
	                        case 9: {
	                            // index is 1-based here, hence the minus one.
	                            this.drawFrameSprite(graphics, wallianswer + 19, 8, this.sprites2[this.entityIndex].index - 1);
	                            break;
	                        }
	                    }
	                }
	                ++this.entityIndex;
	            }
	        }
	    }
	private void drawProjectiles(Graphics graphics) {
	    this.entityIndex = 0;
	    // Only the first five of the six entries are drawn; state must be at least 1 to stay
	    // inside the HUD sprites.
	    while (this.entityIndex < 5) {
	        if (this.coins[this.entityIndex].active) {
	            // The same halfWidth is used for both axes, so the sprite is treated as square.
	            graphics.drawImage(this.sprites[hudBase + this.coins[this.entityIndex].state - 1], this.coins[this.entityIndex].x - this.coins[this.entityIndex].halfWidth + 2, this.coins[this.entityIndex].y - this.coins[this.entityIndex].halfWidth + 2, 0);
	        }
	       ++this.entityIndex;
	    }
	}
	private void drawScore(Graphics graphics) {
	    // Clamped to seven digits because the loop below draws at most seven.
	    if (this.player.bonus > 9999999) {
	        this.player.bonus = 9999999;
	    }
	    int remaining = this.player.bonus;
	    this.entityIndex = 0;
	    // Digits are drawn right to left from x=152, 8 pixels apart; leading zeros stop the loop,
	    // so 305 draws 5 at 152, 0 at 144 and 3 at 136.
	    while (this.entityIndex < 7) {
	        if (remaining == 0) {
	            // A score of zero still shows a single 0 in the rightmost place.
	            if (this.entityIndex == 0) {
	                this.drawClippedImage(graphics, 152 - 8 * this.entityIndex, 3, this.sprites[hudBase + 12], 72, 0, 8, 7);
	            }
	            return;
	        }
	        if (remaining % 10 != 0) {
	            // The sheet holds digits 1 to 9 at 8-pixel steps from x=0 and 0 at x=72; digit 3
	            // is cut from x=16.
	            this.drawClippedImage(graphics, 152 - 8 * this.entityIndex, 3, this.sprites[hudBase + 12], (remaining % 10 << 3) - 8, 0, 8, 7);
	        }
	        else {
	            this.drawClippedImage(graphics, 152 - 8 * this.entityIndex, 3, this.sprites[hudBase + 12], 72, 0, 8, 7);
	        }
	        remaining /= 10;
	        ++this.entityIndex;
	    }
	}
	private void drawShieldIcon(Graphics graphics) {
	    if (this.coins2 != 0) {
	        // Drawn in the slot after the last one given by bombSlot, on the same row as the ammo
	        // icons.
	        graphics.drawImage(this.sprites[hudBase + 11], 176 - 17 * (this.bombSlot + 1), 185, 0);
	    }
	}
	private void drawAmmo(Graphics graphics) {
	    this.cellIndex = 0;
	    while (this.cellIndex < 5) {
	        // A non-zero count is at least 3, mapping to hudBase+2 onwards; slots fill right to
	        // left, 17 pixels apart from x=159.
	        if (this.ammoCounts[this.cellIndex] != 0) {
	            graphics.drawImage(this.sprites[hudBase + 2 + this.ammoCounts[this.cellIndex] - 3], 176 - 17 * (this.cellIndex + 1), 185, 0);
	        }
	        ++this.cellIndex;
	    }
	}
	private void drawHud(Graphics graphics) {
	        if (!this.hudHidden) {
	            // etcImages holds three images, so these offsets stay in range only while
	            // frameCounter is 0.
	            graphics.drawImage(etcImages[this.frameCounter * 3 + 1], 2, 202, 36);
	        }
	        graphics.drawImage(etcImages[this.frameCounter * 3], 2, 3, 0);
	        if ((this.bossActive || this.bossSpawned) && !this.coinsPaused) {
	            graphics.drawImage(etcImages[this.frameCounter * 3 + 2], 2, 16, 0);
	            this.drawGauge(graphics);
	        }
	    }
	private void drawGauge(Graphics graphics) {
	    // Each phase scales the boss's remaining phase value into a bar width in pixels; phases
	    // without a case show an empty bar.
	    switch (this.phase) {
	        case 1: {
	            if (this.bossActive) {
	                this.gaugeWidth = this.enemies[this.bossIndex].phase;
	            }
	            else {
	                this.gaugeWidth = this.enemies[this.bossIndex].phase << 1;
	                this.gaugeWidth /= 3;
	            }
	            break;
	        }
	        case 2: {
	            this.gaugeWidth = this.enemies[this.bossIndex].phase;
	            this.gaugeWidth /= 2;
	            break;
	        }
	        case 4: {
	            if (this.bossActive) {
	                this.gaugeWidth = this.enemies[this.bossIndex].phase << 1;
	                this.gaugeWidth /= 5;
	            }
	            else {
	                this.gaugeWidth = this.enemies[this.bossIndex].phase << 1;
	                this.gaugeWidth /= 7;
	            }
	            break;
	        }
	        case 5: {
	            if (this.bossActive) {
	                this.gaugeWidth = this.enemies[this.bossIndex].phase;
	                this.gaugeWidth /= 4;
	            }
	            else {
	                this.gaugeWidth = this.enemies[this.bossIndex].phase;
	                this.gaugeWidth /= 5;
	            }
	            break;
	        }
	        case 6: {
	            if (this.bossActive) {
	                this.gaugeWidth = this.enemies[this.bossIndex].phase * 12;
	                this.gaugeWidth /= 35;
	            }
	            else {
	                // The shift binds after both additions, so the whole sum of the boss and its
	                // jumping parts is doubled before dividing by 15.
	                this.gaugeWidth = this.enemies[this.bossIndex].phase + ((this.enemies[this.bossIndex + 1].jumping ? this.enemies[this.bossIndex + 1].phase : 0) + ((this.enemies[this.bossIndex + 2].jumping ? this.enemies[this.bossIndex + 2].phase : 0))) << 1;
	                this.gaugeWidth /= 15;
	            }
	            break;
	        }
	        default: {
	            this.gaugeWidth = 0;
	            break;
	        }
	    }
	    // When flags2[2] is set the bar shrinks to two thirds, for example 30 becomes 20.
	    if (this.flags2[2] != 0) {
	        this.gaugeWidth <<= 1;
	        this.gaugeWidth /= 3;
	    }
	    // The bar blinks on three frames of every eight (blinkFrame 5 to 7) once its width is 20
	    // or less.
	    this.blinkFrame = (this.blinkFrame + 1) % 8;
	    if (this.gaugeWidth <= 20 && this.blinkFrame >= 5) {
	        graphics.drawImage(this.sprites[hudBase + 10], 32, 16, 0);
	        graphics.setColor(255, 0, 0);
	    }
	    else {
	        graphics.drawImage(this.sprites[hudBase + 9], 34, 16, 0);
	        graphics.setColor(255, 0, 0);
	    }
	    graphics.fillRect(37, 19, this.gaugeWidth, 2);
	}
	private void drawHealthBar(Graphics graphics) {
	    // Health is clamped to 0..19 so the bar is at most 57 pixels (19*3).
	    if (this.player.phase > 19) {
	        this.player.phase = 19;
	    }
	    if (this.player.phase < 0) {
	        this.player.phase = 0;
	    }
	    this.blinkTimer = (this.blinkTimer + 1) % 8;
	    // Blinks in the lighter colour only while health is 4 or less and the player is still
	    // active.
	    if (this.player.phase <= 4 && this.blinkTimer >= 5 && this.player.active) {
	        graphics.drawImage(this.sprites[hudBase + 6], 28, 4, 0);
	        graphics.setColor(108, 215, 255);
	    }
	    else {
	        graphics.drawImage(this.sprites[hudBase + 5], 28, 4, 0);
	        graphics.setColor(51, 102, 255);
	    }
	    graphics.fillRect(33, 7, this.player.phase * 3, 2);
	}
	private void drawEnergyBar(Graphics graphics) {
	    // Energy bar of 17 cells: filled up to energyLevel, or blinking while energyPulse is set.
	    if (!this.energyPulse) {
	        // Seventeen 3-pixel cells; the full cell is cut from x=0 and the empty one from x=30
	        // of the same sheet.
	        for (int i = 0; i < 17; ++i) {
	            if (i < this.energyLevel) {
	                this.drawClippedImage(graphics, 28 + i * 3, 193, this.sprites[hudBase + 7], 0, 0, 3, 8);
	            }
	            else {
	                this.drawClippedImage(graphics, 28 + i * 3, 193, this.sprites[hudBase + 7], 30, 0, 3, 8);
	            }
	        }
	    }
	    else {
	        // While energyPulse is set the whole bar alternates every four frames between two
	        // images, ignoring energyLevel.
	        this.energyBlink = (this.energyBlink + 1) % 8;
	        if (this.energyBlink < 4) {
	            for (int i = 0; i < 17; ++i) {
	                this.drawClippedImage(graphics, 28 + i * 3, 193, this.sprites[hudBase + 8], 0, 0, 3, 8);
	            }
	        }
	        else {
	            for (int i = 0; i < 17; ++i) {
	                this.drawClippedImage(graphics, 28 + i * 3, 193, this.sprites[hudBase + 7], 0, 0, 3, 8);
	            }
	        }
	    }
	}
	/**
	 * 外枠文字描画ヘルパ — Outer frame text
	 */
	private void drawOutlinedText(Graphics g, String tmp, int w1, int w2) {
		// Four copies shifted one pixel left, right, down and up in the outline colour, then the
		// text on top; anchor 17 is HCENTER|TOP, so x=88 centres the text.
		g.setFont(this.smallFont);
		g.setColor(w2);
		g.drawString(tmp, 87, 102, 17);
		g.drawString(tmp, 89, 102, 17);
		g.drawString(tmp, 88, 103, 17);
		g.drawString(tmp, 88, 101, 17);
		g.setColor(w1);
		g.drawString(tmp, 88, 102, 17);
	}
	private void drawStartMessage(Graphics g) {
		String tmp = TextResources.getText(52);
		// Colours are packed 0xRRGGBB integers; the first is the fill, the second the outline.
		drawOutlinedText(g, tmp, 16579836, 254);
	}
	private void drawGameOverMessage(Graphics g) {
		String tmp = TextResources.getText(53);
		drawOutlinedText(g, tmp, 16719872, 7942929);
		drawFooter(g);
	}
	private void drawPauseMessage(Graphics g) {
		String tmp = TextResources.getText(54);
		drawOutlinedText(g, tmp, 16579836, 254);
	}
	private void drawClippedImage(Graphics graphics, final int x, final int y, final Image image, final int n3, final int n4, final int n5, final int n6) {
	    // Draws one 8x7 or similar cell of a sprite sheet by clipping, then restores the full
	    // 176x204 screen clip; later drawing depends on that reset.
	    graphics.setClip(x, y, n5, n6);
	    graphics.drawImage(image, x - n3, y - n4, 0);
	    graphics.setClip(0, 0, 176, 204);
	}
	private void initArrays() {
		this.player = new SpriteState();
	    // Each array is one entry longer than the loops above walk; every entry is created here so
	    // the draw code never meets null.
	    this.slotCellsE = new SpriteState[26];
	    this.enemies = new SpriteState[25];
	    this.sprites2 = new SpriteState[41];
	    this.coins = new SpriteState[6];
	    this.shots = new SpriteState[31];
	    this.ammoCounts = new int[5];
	    this.hitCounts = new int[26];
	    this.bulletSlot = new int[41];
	    // The player starts with a 2x2 half size facing direction 2.
	    this.player.halfWidth = 2;
	    this.player.halfHeight = 2;
	    this.player.direction = 2;
	    this.player.dead = false;
	    for (this.loopIndex = 0; this.loopIndex < 26; ++this.loopIndex) {
	    	this.slotCellsE[this.loopIndex] = new SpriteState();
	    }
	    for (this.loopIndex = 0; this.loopIndex < 25; ++this.loopIndex) {
	    	this.enemies[this.loopIndex] = new SpriteState();
	    }
	    for (this.loopIndex = 0; this.loopIndex < 41; ++this.loopIndex) {
	    	this.sprites2[this.loopIndex] = new SpriteState();
	    }
	    for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
	    	this.coins[this.loopIndex] = new SpriteState();
	    }
	    for (this.loopIndex = 0; this.loopIndex < 31; ++this.loopIndex) {
	    	this.shots[this.loopIndex] = new SpriteState();
	    }
	    for (this.loopIndex = 0; this.loopIndex < 5; ++this.loopIndex) {
	    	this.ammoCounts[this.loopIndex] = 0;
	    }
	    this.levelNumber = 0;
	    this.phase = 0;
	}
	/**
	 * Unlike initArrays this keeps the arrays and only resets the player and counters, so health
	 * starts full at 19 and score at 0.
	 */
	private void resetLevel() {
	    this.player.active = true;
	    this.player.kind = 0;
	    this.player.phase = 19;
	    this.player.dead = false;
	    this.player.bonus = 0;
	    for (this.loopIndex = 0; this.loopIndex < 5; ++this.loopIndex) {
	    	this.ammoCounts[this.loopIndex] = 0;
	    }
	    this.levelNumber = 0;
	    this.phase = 0;
	    this.bombSlot = 0;
	    this.coins2 = 0;
	    this.stageFlag = false;
	}
}
