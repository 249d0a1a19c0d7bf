import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen extends GameCanvas implements Runnable, CommandListener {

    static int chapter3Base = 153;
    static int chapter5Base = 194;
    private static final int MAX_SPRITE_CELLS = 30;

    public int cooldownTick = 0;
    public boolean introActive = false;
    public boolean effectActive = false;
    public int currentIndex = 0;
    public int[] hitCounts;

    /** Index of the enemy, sprite or cell currently being handled. */
    public int entityIndex;

    public SpriteState player = null;
    public SpriteState[] enemies = null;
    public SpriteState[] sprites2 = null;
    public SpriteState[] slotCellsE = null;
    public boolean gravityOn;

    private int imageFrame = 0;

    protected Image[] sprites = new Image[commonImageSlots + extraImageSlots];

    /**
     * Draws the tile pattern around the player while {@link #cooldownTick} runs
     * from 1 to 35, then clears {@link #effectActive} and {@link #introActive}.
     */
    private void drawIntroAnimation(Graphics g) {
        // Ticks 1 to 35 draw the pattern; reaching 36 ends the effect without drawing, so the
        // pattern shows for 35 frames after the first call, which only advances the counter.
        if (cooldownTick >= 36) {
            effectActive = false;
            introActive = false;
            return;
        }
        // On tick 0 nothing is drawn but the counter still advances, giving one blank frame before
        // the pattern appears.
        if (cooldownTick > 0) {
            // Alternate between two frames every tick
            imageFrame = cooldownTick % 2;
            // Horizontal row of 4 tiles
            for (int k = 0; k < 4; k++) {
                // Inside this block cooldownTick is at least 1, so only the 35 test can fail; tick
                // 35 draws the still frame 34 instead of frames 32 and 33.
                if (cooldownTick != 0 && cooldownTick != 35) {
                    // Tiles sit 72 pixels apart starting 168 left of the player, and the last two
                    // move a further 46 to leave a gap around the player. For k = 0..3 the x
                    // offsets are -168, -96, 22 and 94.
                    g.drawImage(sprites[32 + imageFrame], player.x - 168 + 72 * k + (k >= 2 ? 46 : 0), player.y - 14, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Last tick: still frame
                    g.drawImage(sprites[34], player.x - 168 + 72 * k + (k >= 2 ? 46 : 0), player.y - 14, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Vertical column and two diagonals of 6 tiles each
            for (int t = 0; t < 6; t++) {
                // As in the row, only tick 35 takes the still-frame branch here, since
                // cooldownTick is never 0 inside this block.
                if (cooldownTick != 0 && cooldownTick != 35) {
                    // Vertical tile (rotated)
                    g.drawRegion(sprites[32 + imageFrame], 0, 0, sprites[32 + imageFrame].getWidth(), sprites[32 + imageFrame].getHeight(), Sprite.TRANS_ROT90, player.x - 9, player.y - 236 + 72 * t + (t >= 3 ? 38 : -2), Graphics.TOP | Graphics.LEFT);
                    // Descending diagonal tile
                    g.drawImage(sprites[35 + imageFrame], player.x - 184 + 16 + 48 * t + (t >= 3 ? 36 : 0), player.y - 180 + 12 + 48 * t + (t >= 3 ? 36 : 0), Graphics.TOP | Graphics.LEFT);
                    // Ascending diagonal tile (mirrored)
                    g.drawRegion(sprites[35 + imageFrame], 0, 0, sprites[35 + imageFrame].getWidth(), sprites[35 + imageFrame].getHeight(), Sprite.TRANS_MIRROR, player.x - 184 + 16 + 48 * t + (t >= 3 ? 37 : 0), player.y + 124 - 16 - 48 * t - (t >= 3 ? 36 : 0), Graphics.TOP | Graphics.LEFT);
                } else {
                    // Last tick: still frames
                    g.drawRegion(sprites[34], 0, 0, sprites[34].getWidth(), sprites[34].getHeight(), Sprite.TRANS_ROT90, player.x - 9, player.y - 236 + 72 * t + (t >= 3 ? 38 : -2), Graphics.TOP | Graphics.LEFT);
                    // The still diagonal uses frame 37, which follows the animated pair 35 and 36
                    // just as 34 follows 32 and 33.
                    g.drawImage(sprites[37], player.x - 184 + 16 + 48 * t + (t >= 3 ? 36 : 0), player.y - 180 + 12 + 48 * t + (t >= 3 ? 36 : 0), Graphics.TOP | Graphics.LEFT);
                    // Mirrored diagonals use 37 where the descending ones use 36 after the gap, so
                    // the two diagonals are one pixel apart in x past t = 3.
                    g.drawRegion(sprites[37], 0, 0, sprites[37].getWidth(), sprites[37].getHeight(), Sprite.TRANS_MIRROR, player.x - 184 + 16 + 48 * t + (t >= 3 ? 37 : 0), player.y + 124 - 16 - 48 * t - (t >= 3 ? 36 : 0), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // The counter advances on every call, including tick 0, and only stops once the effect is
        // cleared at 36.
        cooldownTick++;
    }

    /**
     * Draws the current enemy's four-frame animation, picked by its timer.
     *
     * @param g Graphics context
     * @param cx X offset
     * @param cy Y offset
     */
    private void drawEnemyAnim4(Graphics g, int cx, int cy) {
        // The ranges share their ends, so at timers 1, 2 and 3 two frames are drawn on top of each
        // other. A timer outside 0 to 4 draws nothing.
        if (0 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 1) {
            // With gravity on, the frame sinks one pixel per timer step from two pixels above the
            // usual offset. At timer 4 it is drawn at y + 4 + cy - 10, that is, two pixels below
            // the gravity-off position.
            g.drawImage(sprites[47], enemies[entityIndex].x - 10 + cx, gravityOn ? enemies[entityIndex].y - 10 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 8 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (1 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 2) {
            g.drawImage(sprites[48], enemies[entityIndex].x - 10 + cx, gravityOn ? enemies[entityIndex].y - 10 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 8 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (2 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 3) {
            g.drawImage(sprites[49], enemies[entityIndex].x - 10 + cx, gravityOn ? enemies[entityIndex].y - 10 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 8 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (3 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 4) {
            g.drawImage(sprites[50], enemies[entityIndex].x - 10 + cx, gravityOn ? enemies[entityIndex].y - 10 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 8 + cy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the current enemy's six-frame animation, picked by its timer.
     *
     * @param g Graphics context
     * @param cx X offset
     * @param cy Y offset
     */
    private void drawEnemyAnim6(Graphics g, int cx, int cy) {
        // Each frame covers two timer steps and shares its end value with the next, so even timers
        // from 2 to 10 draw two frames. A timer outside 0 to 12 draws nothing.
        if (0 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 2) {
            // The 16-pixel offset centres a 32-pixel frame on the enemy; with gravity on, the
            // timer is added to y so the frame drifts down as it plays.
            g.drawImage(sprites[51], enemies[entityIndex].x - 16 + cx, gravityOn ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (2 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 4) {
            g.drawImage(sprites[52], enemies[entityIndex].x - 16 + cx, gravityOn ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (4 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 6) {
            g.drawImage(sprites[53], enemies[entityIndex].x - 16 + cx, gravityOn ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (6 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 8) {
            g.drawImage(sprites[54], enemies[entityIndex].x - 16 + cx, gravityOn ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (8 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 10) {
            g.drawImage(sprites[55], enemies[entityIndex].x - 16 + cx, gravityOn ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (10 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 12) {
            g.drawImage(sprites[56], enemies[entityIndex].x - 16 + cx, gravityOn ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Starts a cell in the first free slot, relative to the current enemy.
     *
     * @param ox X offset relative to enemy
     * @param oy Y offset relative to enemy
     * @param delay delay in frames
     * @param type cell type
     */
    private void spawnEnemyCell(int ox, int oy, int delay, int type) {
        // When all 30 slots are active, the request is dropped without any signal.
        for (int slot = 0; slot < MAX_SPRITE_CELLS; slot++) {
            if (!slotCellsE[slot].active) {
                slotCellsE[slot].x = enemies[entityIndex].x + ox;
                slotCellsE[slot].y = enemies[entityIndex].y + oy;
                slotCellsE[slot].active = true;
                // A negative timer is a start delay that updateCells counts up to 0 before
                // drawing. For example, a delay of 5 gives five frames of waiting.
                slotCellsE[slot].timer = 0 - delay;
                // The energy field holds the cell type here; updateCells reads it to pick the
                // animation and the gravity rule.
                slotCellsE[slot].energy = type;
                return;
            }
        }
    }

    /**
     * Starts a cell in the first free slot, relative to the player.
     *
     * @param ox X offset relative to player
     * @param oy Y offset relative to player
     * @param delay delay in frames
     * @param type cell type
     */
    private void spawnPlayerCell(int ox, int oy, int delay, int type) {
        // This shares the slot pool with spawnEnemyCell and drops the request silently when all 30
        // slots are in use.
        for (int pi = 0; pi < MAX_SPRITE_CELLS; pi++) {
            if (!slotCellsE[pi].active) {
                slotCellsE[pi].x = player.x + ox;
                slotCellsE[pi].y = player.y + oy;
                slotCellsE[pi].active = true;
                slotCellsE[pi].timer = 0 - delay;
                slotCellsE[pi].energy = type;
                return;
            }
        }
    }

    /**
     * Updates and renders active cells.
     * Counts down the start delay, then plays the animation for the cell's type
     * and frees the slot once the timer passes 12.
     *
     * @param g Graphics context
     */
    private void updateCells(Graphics g) {
        // This loop writes the shared entityIndex field, so it leaves the field at
        // MAX_SPRITE_CELLS. Other enemy or sprite code that relies on entityIndex must not run
        // inside this loop or expect its old value afterwards.
        for (entityIndex = 0; entityIndex < MAX_SPRITE_CELLS; entityIndex++) {
            if (slotCellsE[entityIndex].active) {
                // Apply gravity
                if (gravityOn && slotCellsE[entityIndex].energy < 3) {
                    slotCellsE[entityIndex].y++;
                }
                // While delayed, the cell is not drawn and the animation timer does not advance.
                if (slotCellsE[entityIndex].timer < 0) {
                    slotCellsE[entityIndex].timer++;
                } else {
                    // Types 1 and 3 use the small 16-pixel four-frame set; every other type uses
                    // the 32-pixel six-frame set.
                    if (slotCellsE[entityIndex].energy != 1 && slotCellsE[entityIndex].energy != 3) {
                        // Six-frame animation (timer 0-12)
                        if (0 <= slotCellsE[entityIndex].timer && slotCellsE[entityIndex].timer <= 2) {
                            g.drawImage(sprites[51], slotCellsE[entityIndex].x - 16, slotCellsE[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                        if (2 <= slotCellsE[entityIndex].timer && slotCellsE[entityIndex].timer <= 4) {
                            g.drawImage(sprites[52], slotCellsE[entityIndex].x - 16, slotCellsE[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                        if (4 <= slotCellsE[entityIndex].timer && slotCellsE[entityIndex].timer <= 6) {
                            g.drawImage(sprites[53], slotCellsE[entityIndex].x - 16, slotCellsE[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                        if (6 <= slotCellsE[entityIndex].timer && slotCellsE[entityIndex].timer <= 8) {
                            g.drawImage(sprites[54], slotCellsE[entityIndex].x - 16, slotCellsE[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                        if (8 <= slotCellsE[entityIndex].timer && slotCellsE[entityIndex].timer <= 10) {
                            g.drawImage(sprites[55], slotCellsE[entityIndex].x - 16, slotCellsE[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                        if (10 <= slotCellsE[entityIndex].timer && slotCellsE[entityIndex].timer <= 12) {
                            g.drawImage(sprites[56], slotCellsE[entityIndex].x - 16, slotCellsE[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        // Four-frame animation for types 1 and 3 (timer 0-12)
                        if (0 <= slotCellsE[entityIndex].timer && slotCellsE[entityIndex].timer <= 3) {
                            // Shared range ends at 3, 6 and 9 draw two frames on the same tick, as
                            // in the six-frame set.
                            g.drawImage(sprites[47], slotCellsE[entityIndex].x - 8, slotCellsE[entityIndex].y - 8, Graphics.TOP | Graphics.LEFT);
                        }
                        if (3 <= slotCellsE[entityIndex].timer && slotCellsE[entityIndex].timer <= 6) {
                            g.drawImage(sprites[48], slotCellsE[entityIndex].x - 8, slotCellsE[entityIndex].y - 8, Graphics.TOP | Graphics.LEFT);
                        }
                        if (6 <= slotCellsE[entityIndex].timer && slotCellsE[entityIndex].timer <= 9) {
                            g.drawImage(sprites[49], slotCellsE[entityIndex].x - 8, slotCellsE[entityIndex].y - 8, Graphics.TOP | Graphics.LEFT);
                        }
                        if (9 <= slotCellsE[entityIndex].timer && slotCellsE[entityIndex].timer <= 12) {
                            g.drawImage(sprites[50], slotCellsE[entityIndex].x - 8, slotCellsE[entityIndex].y - 8, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // The timer advances after drawing, so the frame for timer 12 is shown once
                    // before the slot is freed.
                    slotCellsE[entityIndex].timer++;
                    // A cell lives 13 drawn frames after its delay (timer 0 through 12), then its
                    // slot becomes free for the next spawn.
                    if (slotCellsE[entityIndex].timer > 12) {
                        slotCellsE[entityIndex].active = false;
                    }
                }
            }
        }
    }

    /**
     * Draws image frameIdx at (x, y); the last argument is not used.
     */
    private void drawImageAt(Graphics g, int frameIdx, int x, int y, int ignored) {
        g.drawImage(sprites[frameIdx], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws frame frameBase + frameGe (0 to 11) at the current sprites2 entry, shifted by entI.
     */
    private void drawSprite2Frame(Graphics g, int frameBase, int entI, int frameGe) {
        // A frameGe outside 0 to 11 draws nothing, which keeps the index inside the twelve-frame
        // block.
        if (frameGe >= 0 && frameGe <= 11) {
            // Both x and y are shifted by the same entI, so it moves the frame diagonally up and
            // left, centring it when entI is half the frame size.
            g.drawImage(sprites[frameBase + frameGe], sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws frame frameBase + frame (0 to 7) at the given position.
     */
    private void drawFrameAt(Graphics g, int frameBase, int frame, int drawX, int drawY) {
        // A frame outside 0 to 7 is skipped, so the index never leaves the eight-frame block.
        if (frame >= 0 && frame <= 7) {
            g.drawImage(sprites[frameBase + frame], drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws frame base + dir for dir 0 to 7. Frames from 2 on are drawn two
     * pixels higher unless base is chapter3Base + 13.
     */
    private void drawDirFrame(Graphics g, int base, int dir, int cx, int cy) {
        // A dir outside 0 to 7 draws nothing.
        switch (dir) {
            case 0:
                g.drawImage(sprites[base], cx, cy, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(sprites[base + 1], cx, cy, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                // The set at chapter3Base + 13 is drawn at cy for every direction; all other bases
                // lift frames 2 to 7 by two pixels.
                if (base == chapter3Base + 13) {
                    g.drawImage(sprites[base + 2], cx, cy, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                // Raised by two pixels
                g.drawImage(sprites[base + 2], cx, cy - 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                if (base == chapter3Base + 13) {
                    g.drawImage(sprites[base + 3], cx, cy, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.drawImage(sprites[base + 3], cx, cy - 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                if (base == chapter3Base + 13) {
                    g.drawImage(sprites[base + 4], cx, cy, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.drawImage(sprites[base + 4], cx, cy - 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                if (base == chapter3Base + 13) {
                    g.drawImage(sprites[base + 5], cx, cy, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.drawImage(sprites[base + 5], cx, cy - 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                if (base == chapter3Base + 13) {
                    g.drawImage(sprites[base + 6], cx, cy, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.drawImage(sprites[base + 6], cx, cy - 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                if (base == chapter3Base + 13) {
                    g.drawImage(sprites[base + 7], cx, cy, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.drawImage(sprites[base + 7], cx, cy - 2, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Draws one of twelve directions at the current sprites2 entry, shifted by entI.
     * Directions 0-2 use frameBase frames; the rest transform chapter5Base frames 19-21.
     */
    private void drawSprite2Dir(Graphics g, int frameBase, int entI, int frameGe) {
        // Only directions 0 to 2 use frameBase. Directions 3 to 11 always use the chapter5Base 19
        // to 21 frames, whatever frameBase is passed, and any other value draws nothing.
        switch (frameGe) {
            case 0:
                g.drawImage(sprites[frameBase], sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(sprites[frameBase + 1], sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(sprites[frameBase + 2], sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                // Each of the frames 19, 20 and 21 serves four directions through rotation or
                // mirroring, so only three images are needed for nine directions.
                g.drawRegion(sprites[chapter5Base + 19], 0, 0, sprites[chapter5Base + 19].getWidth(), sprites[chapter5Base + 19].getHeight(), Sprite.TRANS_ROT90, sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.drawRegion(sprites[chapter5Base + 21], 0, 0, sprites[chapter5Base + 21].getWidth(), sprites[chapter5Base + 21].getHeight(), Sprite.TRANS_MIRROR_ROT180, sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.drawRegion(sprites[chapter5Base + 20], 0, 0, sprites[chapter5Base + 20].getWidth(), sprites[chapter5Base + 20].getHeight(), Sprite.TRANS_MIRROR_ROT180, sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                g.drawRegion(sprites[chapter5Base + 19], 0, 0, sprites[chapter5Base + 19].getWidth(), sprites[chapter5Base + 19].getHeight(), Sprite.TRANS_ROT180, sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                g.drawRegion(sprites[chapter5Base + 20], 0, 0, sprites[chapter5Base + 20].getWidth(), sprites[chapter5Base + 20].getHeight(), Sprite.TRANS_ROT180, sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 8:
                g.drawRegion(sprites[chapter5Base + 21], 0, 0, sprites[chapter5Base + 21].getWidth(), sprites[chapter5Base + 21].getHeight(), Sprite.TRANS_ROT180, sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 9:
                g.drawRegion(sprites[chapter5Base + 19], 0, 0, sprites[chapter5Base + 19].getWidth(), sprites[chapter5Base + 19].getHeight(), Sprite.TRANS_ROT270, sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 10:
                g.drawRegion(sprites[chapter5Base + 21], 0, 0, sprites[chapter5Base + 21].getWidth(), sprites[chapter5Base + 21].getHeight(), Sprite.TRANS_MIRROR, sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 11:
                g.drawRegion(sprites[chapter5Base + 20], 0, 0, sprites[chapter5Base + 20].getWidth(), sprites[chapter5Base + 20].getHeight(), Sprite.TRANS_MIRROR, sprites2[entityIndex].x - entI, sprites2[entityIndex].y - entI, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Draws one of five poses from three frames, mirroring frames for poses 2 and 4.
     */
    private void drawFlipFrame(Graphics g, int frameBase, int frameGe, int drawX, int drawY) {
        // The poses map in reverse: pose 0 uses frameBase + 2 and pose 3 uses frameBase. Any value
        // outside 0 to 4 draws nothing.
        switch (frameGe) {
            case 0:
                g.drawImage(sprites[frameBase + 2], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(sprites[frameBase + 1], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawRegion(sprites[frameBase + 1], 0, 0, sprites[frameBase + 1].getWidth(), sprites[frameBase + 1].getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(sprites[frameBase], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.drawRegion(sprites[frameBase], 0, 0, sprites[frameBase].getWidth(), sprites[frameBase].getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Draws one of five frames for steps 0 to 9, going up to frame 4 at step 5
     * and back down, shifted by entI.
     */
    private void drawFrameSet(Graphics g, int frameBase, int entI, int frameGe, int drawX, int drawY) {
        // The mapping is symmetric around step 5, so steps 0 to 9 play up to frame 4 and back
        // down. Steps 0 and 10 are not paired; any value outside 0 to 9 draws nothing.
        switch (frameGe) {
            case 0:
                g.drawImage(sprites[frameBase], drawX - entI, drawY - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
            case 9:
                g.drawImage(sprites[frameBase + 1], drawX - entI, drawY - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
            case 3:
            case 7:
            case 8:
                g.drawImage(sprites[frameBase + 2], drawX - entI, drawY - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
            case 6:
                g.drawImage(sprites[frameBase + 3], drawX - entI, drawY - entI, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.drawImage(sprites[frameBase + 4], drawX - entI, drawY - entI, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Draws frame chapter5Base + 3 at the current enemy, mirrored from step 8 on.
     */
    private void drawEnemyA(Graphics g, int frameGe) {
        // Unlike drawEnemyB, this mirrors from step 8 rather than 9; the two differ only in that
        // threshold.
        if (frameGe < 8) {
            g.drawImage(sprites[chapter5Base + 3], enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(sprites[chapter5Base + 3], 0, 0, sprites[chapter5Base + 3].getWidth(), sprites[chapter5Base + 3].getHeight(), Sprite.TRANS_MIRROR, enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws frame chapter5Base + 3 at the current enemy, mirrored from step 9 on.
     */
    private void drawEnemyB(Graphics g, int frameGe) {
        if (frameGe < 9) {
            g.drawImage(sprites[chapter5Base + 3], enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(sprites[chapter5Base + 3], 0, 0, sprites[chapter5Base + 3].getWidth(), sprites[chapter5Base + 3].getHeight(), Sprite.TRANS_MIRROR, enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a mirrored frame: chapter5Base + 6 or chapter5Base + 15 when base
     * names one of them, else chapter5Base + 16.
     */
    private void drawRegionFrame(Graphics g, int base, int drawX, int drawY) {
        // Any base other than these two, including unrelated values, falls through to frame
        // chapter5Base + 16.
        if (base == chapter5Base + 6) {
            g.drawRegion(sprites[chapter5Base + 6], 0, 0, sprites[chapter5Base + 6].getWidth(), sprites[chapter5Base + 6].getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        } else if (base == chapter5Base + 15) {
            g.drawRegion(sprites[chapter5Base + 15], 0, 0, sprites[chapter5Base + 15].getWidth(), sprites[chapter5Base + 15].getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(sprites[chapter5Base + 16], 0, 0, sprites[chapter5Base + 16].getWidth(), sprites[chapter5Base + 16].getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

}
