import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable, CommandListener {
    static int effectSpriteBase = 63;
    static int bonusImageBase = 105;
    static int bossSpriteBase = 121;
    static int chapter3Base = 153;
    static int bossTwoSpriteBase = 182;
    static int chapter5Base = 194;
    public static final int STATE_MENU = 2;
    public int[] slotIds = new int[25];
    public int[] segmentYs = new int[25];

    Image backgroundImage;

    protected static final Font smallFont = Font.getFont(0, 0, 0);
    public int animFrame = 0;
    public int scrollOffset; // Y scroll
    public boolean isMelee = false;

    public boolean downPressed = false;
    public boolean isBowing = false;
    public boolean isGuarding = false;
    public int effectTimer;
    public int shakeLevel = 0;
    public int cooldownTick = 0;
    public boolean hurtBlink = false;
    public int levelNumber;
    public int phase;

    public boolean animPaused = false;
    public int currentIndex = 0;

    public boolean menuOpen;

    public boolean inScrollDialog = false;

    public boolean dead2 = false;

    public int attackMode;

    public int hitFxIndex;

    public int[] hitCounts;

    public int entityIndex;

    public int extraCount;
    public int cellCount;


    public boolean altHitEffect = false;

    public boolean dead = false;

    public boolean coinsPaused = false;

    public SpriteState player = null;

    public SpriteState[] shots = null;

    public int menuState = 0;

    public int animationTick = 0;
    public boolean blinking = false;
    public int bonusCount;

    public int lives;

    public int timerSeconds;


    public int scoreValue;


    public int lane;
    public int anchorX;
    public int anchorY;
    public boolean finished = false;

    public final short[] comboOffsets = new short[]{-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
    private Image[] columnImages = new Image[6];
    private Graphics[] columnGraphics = new Graphics[6];

    static int screenBottom = 204 - smallFont.getHeight() - 1 + 3;
    protected Image[] sprites = new Image[commonImageSlots + extraImageSlots];  // global image cache

    private Image boxImage = null;
    static Image[] titleImages = new Image[2];
    static Image[] hudImages = new Image[5];

    public boolean needsRedraw = false;
    int panelSlide = -176;
    int panelDelta = 0;
    static int panelOffset = 15;
    static int progressWidth = 0;
    static int[] barColors = {12582912, 16711680, 16737894, 16711680, 12582912, 12582912, 9568770};
    private byte animColumn = 0;
    byte[] tempBuffer = null;
    public boolean poweredUp = false;
    public int chargeFrames = 0;

    protected void drawTextList(final Graphics graphics, final String[] list, final int selected, final int startIndex, final int maxLines, int startY) {
        graphics.setColor(0xffffff);
        int yPos = startY;
        int drawIndex = 0;
        // The list is drawn only while the panel is fully in place; any slide or pending delta
        // hides it for that frame.
        if (this.panelSlide != 0 || this.panelDelta != 0) {
            return;
        }
        // Shows at most maxLines rows and stops early at the end of the list; rows are 20 pixels
        // apart.
        for (int i = startIndex; i < startIndex + maxLines && i < list.length; ++i, ++drawIndex) {
            // selected is an absolute list index, so it is compared relative to startIndex to find
            // the visible row with the cursor.
            if (drawIndex == selected - startIndex) {
                graphics.drawImage(GameScreen.hudImages[4], 55, yPos, 8 | 0x10);
            }
            if (!this.inScrollDialog) {
                graphics.drawString(String.valueOf(drawIndex + 1), 58, yPos, 0x10 | 4);
                graphics.drawString(new StringBuffer().append(".  ").append(list[i]).toString(), 69, yPos, 0x10 | 4);
            } else {
                graphics.drawString(new StringBuffer().append("").append(list[i]).toString(), 63, yPos, 0x10 | 4);
            }
            yPos += 20;
        }
    }

    /**
     * Draws four nested rectangles growing upward from maxHeight, so currentHeight animates the
     * panel opening; heights below 7 give negative inner sizes.
     */
    public void drawPanel(final Graphics graphics, final int maxHeight, final int currentHeight, final int clr1, final int clr2, final int clr3, final int clr4) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(clr1);
        graphics.fillRect(0, maxHeight - currentHeight, 176, currentHeight);
        graphics.setColor(clr2);
        graphics.fillRect(4, maxHeight - currentHeight + 4, 171, currentHeight - 5);
        graphics.setColor(clr3);
        graphics.fillRect(2, maxHeight - currentHeight + 2, 171, currentHeight - 5);
        graphics.setColor(clr4);
        graphics.fillRect(3, maxHeight - currentHeight + 3, 169, currentHeight - 7);
    }

    private void drawStage(final Graphics graphics, final int id) {
        // Ids above 11 are clamped to 11 so a long-running counter keeps showing the full panel;
        // ids below 1 draw nothing.
        final int id2 = (id > 11) ? 11 : id;
        if (id >= 1) {
            graphics.setColor(0);
            graphics.setClip(0, 0, 176, 204);
            graphics.fillRect(0, 0, 176, 204);
            needsRedraw = true;
            // Cases fall through, so a higher stage also draws every lower row
            switch (id2) {
                case 1: {
                    break;
                }
                case 11: {
                    drawNumber(graphics, 129 + GameScreen.panelOffset, 167, player.bonus);
                }
                case 10: {
                    drawOutlinedText(graphics, 32 - GameScreen.panelOffset, 162, new StringBuffer().append(TextResources.getText(43)).append(" : ").toString(), 16719872,
                            7942929);
                }
                case 9: {
                    drawNumber(graphics, 129 + GameScreen.panelOffset, 146, this.scoreValue);
                }
                case 8: {
                    drawOutlinedText(graphics, 32 - GameScreen.panelOffset, 140, new StringBuffer().append(TextResources.getText(44)).append(" : ").toString(), 7339884,
                            230144);
                }
                case 7: {
                    drawOutlinedText(graphics, 75 + GameScreen.panelOffset, 120, "=", 7339884, 230144);
                    drawNumber(graphics, 129 + GameScreen.panelOffset, 125, this.timerSeconds);
                }
                case 6: {
                    drawHpBar(graphics);
                }
                case 5: {
                    drawOutlinedText(graphics, 32 - GameScreen.panelOffset, 105, TextResources.getText(45),
                            7339884, 230144);
                }
                case 4: {
                    drawOutlinedText(graphics, 75 + GameScreen.panelOffset, 85, "=", 7339884, 230144);
                    drawNumber(graphics, 129 + GameScreen.panelOffset, 92, lives);
                }
                case 3: {
                    drawNumber(graphics, 115 + GameScreen.panelOffset, 74, this.bonusCount);
                    graphics.drawImage(this.sprites[0], 129 + GameScreen.panelOffset, 72, 0);
                }
                case 2: {
                    drawOutlinedText(graphics, 32 - GameScreen.panelOffset, 70, TextResources.getText(46),
                            7339884, 230144);
                    break;
                }
                // Unreachable for clamped ids 1 to 11; it returns before the level title lines are
                // drawn.
                default:
                    return;
            }
            // The title string is built twice, once to measure its width for centring on the
            // 176-pixel screen and once to draw it.
            drawOutlinedText(graphics, (176 - smallFont.stringWidth(new StringBuffer().append(TextResources.getText(47)).append(this.levelNumber).append(TextResources.getText(48)).toString())) / 2, 34,
                    new StringBuffer().append(TextResources.getText(47)).append(this.levelNumber).append(TextResources.getText(48)).toString(), 16579836, 254);
            drawOutlinedText(graphics, (176 - smallFont.stringWidth(TextResources.getText(49))) / 2, 8, TextResources.getText(49),
                    16579836, 254);
        }
    }

    private void drawHpBar(final Graphics graphics) {

        // Negative phase is clamped to 0 and written back to the player, so both bar widths stay
        // non-negative.
        if (player.phase < 0) {
            player.phase = 0;
        }
        graphics.drawImage(this.sprites[GameScreen.effectSpriteBase + 5], 77 + GameScreen.panelOffset, 107, 0);
        graphics.setColor(458496);
        // Each phase unit is 3 pixels of the 58-pixel bar; phase 10 gives a 30-pixel filled part
        // and a 28-pixel remainder, and phases above 19 make the remainder width negative.
        graphics.fillRect(80 + GameScreen.panelOffset + 2, 110, player.phase * 3, 2);
        graphics.setColor(8407092);
        graphics.fillRect(80 + player.phase * 3 + GameScreen.panelOffset + 2, 110, 58 - player.phase * 3, 2);
    }

    /**
     * Draws the text four times offset by one pixel in color2 and once on top in color1, giving a
     * one-pixel outline.
     */
    private void drawOutlinedText(final Graphics graphics, final int x, final int y, final String str, final int color1, final int color2) {
        graphics.setColor(color2);
        graphics.drawString(str, x - 1, y, 0);
        graphics.drawString(str, x + 1, y, 0);
        graphics.drawString(str, x, y + 1, 0);
        graphics.drawString(str, x, y - 1, 0);
        graphics.setColor(color1);
        graphics.drawString(str, x, y, 0);
    }

    private void drawNumber(final Graphics graphics, final int xPos, final int yPos, final int n) {
        int num3 = n;
        entityIndex = 0;
        // Draws at most 7 digits right to left, each 8 pixels further left; with n = 305 the
        // digits 5, 0, 3 land at xPos, xPos-8, xPos-16.
        while (entityIndex < 7) {
            // A zero value still draws a single 0 glyph; leading zeros are never drawn because the
            // loop stops once the remaining value is 0.
            if (num3 == 0) {
                if (entityIndex == 0) {
                    drawClippedImage(graphics, xPos, yPos, this.sprites[GameScreen.effectSpriteBase + 12], 72, 0, 8, 7);
                }
                return;
            }
            if (num3 % 10 != 0) {
                // The digit strip holds 1..9 at x = 0..64 and 0 at x = 72, so digit d starts at
                // d*8-8; digit 3 reads x 16..23.
                drawClippedImage(graphics, xPos - 8 * entityIndex, yPos, this.sprites[GameScreen.effectSpriteBase + 12], (num3 % 10 << 3) - 8, 0, 8, 7);
            } else {
                drawClippedImage(graphics, xPos - 8 * entityIndex, yPos, this.sprites[GameScreen.effectSpriteBase + 12], 72, 0, 8, 7);
            }
            num3 /= 10;
            ++entityIndex;
        }
        // Only reached when the value has 7 or more digits; it resets the clip and redraws the HUD
        // strip at the top and, rotated, at the bottom.
        graphics.setClip(0, 0, 176, 204);
        graphics.drawImage(GameScreen.hudImages[0], 0, 0, 0);
        graphics.drawRegion(GameScreen.hudImages[0], 0, 0, GameScreen.hudImages[0].getWidth(), GameScreen.hudImages[0].getHeight(), 3, 0, GameScreen.screenBottom - GameScreen.hudImages[0].getHeight(), 0);
    }

    private void drawMenu2(final Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 176, 204);
        if (this.boxImage != null) {
            graphics.drawImage(this.boxImage, 10, 10, 4 | 0x10);
        }
        if (this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, 88, 85, 17);
        }

        if (menuState == 0) {
            // Seven one-pixel lines, one per barColors entry, form the 7-pixel-high progress bar
            // inside the rounded frame.
            for (int i = 0; i < 7; ++i) {
                graphics.setColor(GameScreen.barColors[i]);
                graphics.drawLine(39, 177 + i, 39 + GameScreen.progressWidth, 177 + i);
            }
            graphics.setColor(62, 2, 10);
            graphics.drawRoundRect(39, 176, 101, 7, 7, 5);
        }
        graphics.setColor(0, 0, 0);
        graphics.drawString(TextResources.getText(50), 88, 172, 1 | 0x20);
    }

    private void drawTitleImages(final Graphics graphics) {
        graphics.drawImage(GameScreen.titleImages[0], 88, 92, 2 | 1);
        graphics.drawImage(GameScreen.titleImages[1], 88, 136, 0x10 | 1);
    }

    private void renderColumn(final int tick) {

        // The map bytes are loaded lazily and reloaded on the next call if a previous draw failed.
        if (tempBuffer == null) {
            tempBuffer = loadMapTile();
        }
        try {
            if (phase < 4) {
                // Work is spread over ticks: each tick renders one 3-row by 11-tile strip into one
                // of six 48-pixel column buffers, picked by ((tick-1)/3) % 6.
                if (tick % 3 == 1) {
                    animColumn = (byte) (((tick - 1) / 3) % 6);
                    for (int i = 2; i >= 0; --i) {
                        for (int j = 10; j >= 0; --j) {
                            // Rows are 11 bytes; the start row steps back 3 rows every 3 ticks, so
                            // the map is walked bottom to top.
                            final byte tileIdx = tempBuffer[(i + (98 - 3 * ((tick - 1) / 3))) * 11 + j];
                            // Tile index is split into sheet column and row; this sheet is 12
                            // tiles wide, so tile 25 reads from column 1, row 2.
                            drawClippedImage(columnGraphics[animColumn], j * 16, i * 16, sprites[GameScreen.bonusImageBase], (tileIdx % 12) * 16, (tileIdx / 12) * 16, 16, 16);
                        }
                    }
                    return;
                }
                if (tick % 3 == 2) {
                    animColumn = (byte) (((tick - 1) / 3) % 6);
                    for (int i = 2; i >= 0; --i) {
                        for (int j = 10; j >= 0; --j) {
                            final byte tileIdx = tempBuffer[(i + (105 - 3 * ((tick - 2) / 3))) * 11 + j];
                            drawClippedImage(columnGraphics[animColumn], j * 16, i * 16, sprites[GameScreen.bossSpriteBase], (tileIdx % 8) * 16, (tileIdx / 8) * 16, 16, 16);
                        }
                    }
                    return;
                }
            } else {
                if (tick % 3 == 1) {
                    animColumn = (byte) (((tick - 1) / 3) % 6);
                    for (int i = 2; i >= 0; --i) {
                        for (int j = 10; j >= 0; --j) {
                            final byte tileIdx = tempBuffer[(i + (88 - 3 * ((tick - 1) / 3))) * 11 + j];
                            drawClippedImage(columnGraphics[animColumn], j * 16, i * 16, sprites[GameScreen.chapter3Base], (tileIdx % 16) * 16, (tileIdx / 16) * 16, 16, 16);
                        }
                    }
                    return;
                }
                if (tick % 3 == 2) {
                    animColumn = (byte) (((tick - 1) / 3) % 6);
                    for (int i = 2; i >= 0; --i) {
                        for (int j = 10; j >= 0; --j) {
                            final byte tileIdx = tempBuffer[(i + (127 - 3 * ((tick - 2) / 3))) * 11 + j];
                            drawClippedImage(columnGraphics[animColumn], j * 16, i * 16, sprites[GameScreen.bossTwoSpriteBase], (tileIdx % 14) * 16, (tileIdx / 14) * 16, 16, 16);
                        }
                    }
                    return;
                }
                // Only phases 4 and above use all three tick residues; below 4, ticks with tick %
                // 3 == 0 draw nothing.
                if (tick % 3 == 0) {
                    animColumn = (byte) (((tick - 1) / 3) % 6);
                    for (int i = 2; i >= 0; --i) {
                        for (int j = 10; j >= 0; --j) {
                            final byte tileIdx = tempBuffer[(i + (127 - 3 * ((tick - 3) / 3))) * 11 + j];
                            drawClippedImage(columnGraphics[animColumn], j * 16, i * 16, sprites[GameScreen.chapter5Base], (tileIdx % 10) * 16, (tileIdx / 10) * 16, 16, 16);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            tempBuffer = null;
        }
    }

    private void drawScrollingColumns(final Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 204);
        graphics.fillRect(0, 0, 176, 204);


        if (!player.active) {
            hurtBlink = false;
            poweredUp = false;
        }

        // While hurtBlink is set, 8 of every 16 cooldown ticks skip the background, producing the
        // flicker pattern.
        if (hurtBlink && (cooldownTick % 16 == 0 || cooldownTick % 16 == 1 || cooldownTick % 16 == 4 || cooldownTick % 16 == 5 || cooldownTick % 16 == 6 || cooldownTick % 16 == 7 || cooldownTick % 16 == 10 || cooldownTick % 16 == 11)) {
            return;
        }

        for (entityIndex = 5; entityIndex >= 0; --entityIndex) {
            // The six buffers are drawn in a ring order offset by animColumn, so the most recently
            // filled strip wraps to its place as scrollOffset moves.
            graphics.drawImage(columnImages[entityIndex], 0, (6 - entityIndex + animColumn) % 6 * 48 + scrollOffset - 80 + 12, 0);
        }
    }

    private void drawPlayerSprites(final Graphics graphics) {

        if (dead) {
            // During death the sprite shows in short windows (under 82, 85-87, 91-93, 97 on),
            // blinking with gaps of 3 ticks; dead clears once the timer reaches 100.
            if (effectTimer < 82) {
                graphics.drawImage(sprites[38], player.x - 19, player.y - 18, 0);
            } else if (effectTimer >= 85) {
                if (effectTimer < 88) {
                    graphics.drawImage(sprites[38], player.x - 19, player.y - 18, 0);
                } else if (effectTimer >= 91) {
                    if (effectTimer < 94) {
                        graphics.drawImage(sprites[38], player.x - 19, player.y - 18, 0);
                    } else if (effectTimer >= 97) {
                        graphics.drawImage(sprites[38], player.x - 19, player.y - 18, 0);
                    }
                }
            }

            if (effectTimer >= 100) {
                dead = false;
            }
            effectTimer++;
        }


        // Powered-up sprites sit 8 slots later and are 4 pixels wider, so they are drawn at x-20
        // instead of x-16.
        final int bt = poweredUp ? 8 : 0;
        animFrame++;
        // animFrame advances once here and again in the moving branches, so those branches animate
        // twice as fast.
        if (animFrame >= 12) {
            animFrame = 0;
        }

        // The charge animation runs for 12 frames, 2 frames per sprite, before normal poses
        // resume.
        if (poweredUp && chargeFrames < 12 && canPlayerMove()) {
            if (chargeFrames >= 0 && chargeFrames < 2) {
                graphics.drawImage(sprites[4], player.x - 16, player.y - 16, 0);
            } else if (chargeFrames >= 2 && chargeFrames < 4) {
                graphics.drawImage(sprites[5], player.x - 16, player.y - 16, 0);
            } else if (chargeFrames >= 4 && chargeFrames < 6) {
                graphics.drawImage(sprites[6], player.x - 16, player.y - 16, 0);
            } else if (chargeFrames >= 6 && chargeFrames < 8) {
                graphics.drawImage(sprites[7], player.x - 16, player.y - 16, 0);
            } else if (chargeFrames >= 8 && chargeFrames < 10) {
                graphics.drawImage(sprites[8], player.x - 16, player.y - 16, 0);
            } else if (chargeFrames >= 10 && chargeFrames < 12) {
                graphics.drawImage(sprites[10], player.x - 19, player.y - 16, 0);
                // animFrame % 4 % 2 alternates between two flame sprites each frame.
                graphics.drawImage(sprites[57 + animFrame % 4 % 2], player.x - 19 + 14, player.y - 16 + 22, 0);
            }
            chargeFrames++;
        } else if (downPressed && canPlayerMove()) {
            if (!animPaused) {
                animFrame++;
                if (animFrame >= 12) {
                    animFrame = 0;
                }
            }
            graphics.drawImage(sprites[1 + bt], player.x - ((bt == 8) ? 20 : 16), player.y - 16, 0);
            if (poweredUp) {
                graphics.drawImage(sprites[59 + animFrame % 4 % 2], player.x - 20 + 11, player.y - 16 + 23, 0);
            } else {
                graphics.drawImage(sprites[59 + animFrame % 4 % 2], player.x - 16 + 8, player.y - 16 + 22, 0);
            }
        } else if ((isMelee || isGuarding) && canPlayerMove()) {
            if (!animPaused) {
                animFrame++;
                if (animFrame >= 12) {
                    animFrame = 0;
                }
            }
            graphics.drawImage(sprites[2 + bt], player.x - ((bt == 8) ? 20 : 16), player.y - 16, 0);
            if (poweredUp) {
                graphics.drawImage(sprites[57 + animFrame % 4 % 2], player.x - 20 + 14, player.y - 16 + 22, 0);
            } else {
                graphics.drawImage(sprites[57 + animFrame % 4 % 2], player.x - 16 + 10, player.y - 16 + 23, 0);
            }
        } else if (isBowing && canPlayerMove()) {
            if (!animPaused) {
                animFrame++;
                if (animFrame >= 12) {
                    animFrame = 0;
                }
            }
            graphics.drawImage(sprites[3 + bt], player.x - ((bt == 8) ? 20 : 16), player.y - 16, 0);
            if (poweredUp) {
                graphics.drawImage(sprites[61 + animFrame % 4 % 2], player.x - 20 + 18, player.y - 16 + 22, 0);
            } else {
                graphics.drawImage(sprites[61 + animFrame % 4 % 2], player.x - 16 + 11, player.y - 16 + 21, 0);
            }
        } else if (canPlayerMove()) {
            graphics.drawImage(sprites[2 + bt], player.x - ((bt == 8) ? 20 : 16), player.y - 16, 0);
            if (poweredUp) {
                graphics.drawImage(sprites[57 + animFrame % 4 % 2], player.x - 20 + 14, player.y - 16 + 22, 0);
            } else {
                graphics.drawImage(sprites[57 + animFrame % 4 % 2], player.x - 16 + 10, player.y - 16 + 23, 0);
            }
        }
        if (blinking) {
            if (animationTick > 22) {
                blinking = false;
                animationTick = -1;
            }
            animationTick++;
        }
        if (hurtBlink && cooldownTick < 0) {
            // The hurt effect swaps between two sprites on frames -8, -7, -4, -3 of the negative
            // cooldown countdown.
            if (cooldownTick == -8 || cooldownTick == -7 || cooldownTick == -4 || cooldownTick == -3) {
                graphics.drawImage(sprites[30], player.x - 10, player.y - 9, 0);
            } else {
                graphics.drawImage(sprites[31], player.x - 15, player.y - 13, 0);
            }
        }


        if (altHitEffect && player.flipped) {

            // The flipped effects last 13 frames (0 to 12); boundary frames match two ranges and
            // draw both sprites.
            if (player.frame <= 12) {
                if (0 <= player.frame && player.frame <= 2) {
                    graphics.drawImage(this.sprites[39], player.x - 17, player.y - 16, 0);
                }
                if (2 <= player.frame) {
                    int frame = player.frame;
                }
                if (4 <= player.frame && player.frame <= 6) {
                    graphics.drawImage(this.sprites[39], player.x - 17, player.y - 16, 0);
                }
                if (6 <= player.frame && player.frame <= 8) {
                    graphics.drawImage(this.sprites[40], player.x - 17, player.y - 16, 0);
                }
                if (8 <= player.frame && player.frame <= 10) {
                    graphics.drawImage(this.sprites[41], player.x - 17, player.y - 16, 0);
                }
                if (10 <= player.frame && player.frame <= 12) {
                    graphics.drawImage(this.sprites[42], player.x - 17, player.y - 16, 0);
                }
            } else {
                player.flipped = false;
                altHitEffect = false;
            }
            ++player.frame;
        } else if (player.flipped) {
            if (player.frame <= 12) {
                if (0 <= player.frame && player.frame <= 2) {
                    graphics.drawImage(this.sprites[43], player.x - 17, player.y - 16, 0);
                }
                if (2 <= player.frame && player.frame <= 4) {
                    graphics.drawImage(this.sprites[44], player.x - 17, player.y - 16, 0);
                }
                if (4 <= player.frame && player.frame <= 6) {
                    graphics.drawImage(this.sprites[45], player.x - 17, player.y - 16, 0);
                }
                if (6 <= player.frame && player.frame <= 8) {
                    graphics.drawImage(this.sprites[46], player.x - 16, player.y - 16, 0);
                }
                if (8 <= player.frame) {
                    int frame = player.frame;
                }
                if (10 <= player.frame && player.frame <= 12) {
                    graphics.drawImage(this.sprites[46], player.x - 16, player.y - 16, 0);
                }
            } else {
                altHitEffect = false;
            }
            ++player.frame;
        }

        if (player.dead) {
            player.timer++;
            // After 35 ticks dead, the player is deactivated unless the menu is open.
            if (player.timer >= 35 && !menuOpen) {
                player.active = false;
                coinsPaused = true;
            }
        }

        if (player.visible) {
            // The trailing effect steps through 4 sprites, 2 ticks each, then hides and resets its
            // delay.
            graphics.drawImage(sprites[effectSpriteBase + 16 + player.delay / 2], player.x + player.width - 8, player.y + player.height - 8, 0);
            player.delay++;
            if (player.delay > 7) {
                player.visible = false;
                player.delay = 0;
            }
        }


    }

    private void drawHitEffect(final Graphics graphics) {
        hitFxIndex = attackMode;
        // Values above 15 fold onto 13, 14 or 15 by their remainder mod 3, keeping the same step
        // parity in the loop below.
        if (hitFxIndex > 15 && hitFxIndex % 3 == 0) {
            hitFxIndex = 15;
        }
        if (hitFxIndex > 15 && hitFxIndex % 3 == 1) {
            hitFxIndex = 13;
        }
        if (hitFxIndex > 15 && hitFxIndex % 3 == 2) {
            hitFxIndex = 14;
        }
        // Draws a mirrored pair per step, every third index down to 0 or below, each higher and
        // wider apart as the index grows.
        while (hitFxIndex >= 0) {
            graphics.drawImage(sprites[hitFxSprite(hitFxIndex)], player.x - 7 - hitFxIndex - 10, player.y - 31 - hitFxIndex * 6, 0);
            graphics.drawImage(sprites[hitFxSprite(hitFxIndex)], player.x + 7 + hitFxIndex - 10, player.y - 31 - hitFxIndex * 6, 0);
            hitFxIndex -= 3;
        }
        ++attackMode;
        // The effect runs for 51 ticks, then clears dead2 and restarts from 0.
        if (attackMode > 50) {
            dead2 = false;
            attackMode = 0;
        }
    }

    // Map hit-fx frame index to a sprite index
    private int hitFxSprite(int lane) {
        // Index bands map to sprites, with attackMode parity choosing between two frames; anything
        // above 15 gives sprite 0.
        if (lane <= 2) {
            return 21;
        } else if (lane <= 7) {
            if (attackMode % 2 == 0) {
                return 22;
            }
            return 23;
        } else if (lane <= 12) {
            if (attackMode % 2 == 0) {
                return 24;
            }
            return 25;
        } else if (lane <= 15) {
            if (attackMode % 2 == 0) {
                return 26;
            }
            return 27;
        }
        return 0;
    }

    private int pickSprite(final int i) {
        if (i <= 3) {
            return effectSpriteBase + 24;
        }
        if (i <= 8) {
            return effectSpriteBase + 24 + 1;
        }
        if (i <= 13) {
            return effectSpriteBase + 24 + 2;
        }
        if (i <= 18) {
            return effectSpriteBase + 24 + 3;
        }
        return 0;
    }

    private void drawEnemies(final Graphics graphics) {
        for (entityIndex = 0; entityIndex < 25; ++entityIndex) {
            if (shots[entityIndex].active) {
                // hitPoints mod 3 picks one of three shot sizes, each offset by half its size so
                // the shot is centred on x, y.
                switch (shots[entityIndex].hitPoints % 3) {
                    case 0: {
                        drawShotPiece(graphics, 12, shots[entityIndex].speed, shots[entityIndex].x - 4, shots[entityIndex].y - 4);
                        break;
                    }
                    case 1: {
                        drawShotPiece(graphics, 15, shots[entityIndex].speed, shots[entityIndex].x - 8, shots[entityIndex].y - 8);
                        break;
                    }
                    case 2: {
                        drawShotPiece(graphics, 18, shots[entityIndex].speed, shots[entityIndex].x - 14, shots[entityIndex].y - 14);
                        break;
                    }
                }
            }
        }
    }

    private void drawStackedBlocks(final Graphics graphics) {
        cellCount = shakeLevel;
        // The first stack piece is clipped to shakeLevel*9 pixels; higher levels add full 27-pixel
        // blocks, each covering 3 levels.
        drawClippedImage(graphics, player.x - 16, player.y - cellCount * 9 - 9, sprites[28], 0, 0, 32, cellCount * 9);
        if (cellCount > 3) {
            cellCount -= 3;
            while (cellCount > 3) {
                graphics.drawImage(this.sprites[29], player.x - 16, player.y - cellCount * 9 - 9, 0);
                cellCount -= 3;
            }
            drawClippedImage(graphics, player.x - 16, player.y - cellCount * 9 - 9, sprites[29], 0, 0, 32, cellCount * 9);
        }
    }

    private void drawFloor(final Graphics graphics) {
        for (cellCount = 0; cellCount < 8; ++cellCount) {
            // Eight 27-pixel blocks stacked upward from the anchor, lifted further by 9 pixels per
            // shake level.
            graphics.drawImage(this.sprites[29], anchorX - 16, anchorY - cellCount * 27 - 27 - this.shakeLevel * 9, 0);
        }
    }
}
