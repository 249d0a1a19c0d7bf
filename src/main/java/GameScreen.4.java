import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable, CommandListener {

    public static final int maxChars = 5;
    static int chapter5Base = 194;
    public int mainState = 0;
    public int subState = 0;
    public boolean[] slotUsed = new boolean[5 * 5];
    public int[] segmentYs = new int[5 * 5];
    public int[] levelData = new int[5 * 8 + 1];
    public int[] monsterState = new int[5 * 8 + 1];
    public static final int STATE_MENU = 2;
    public int[] killCounts = new int[6];
    public boolean[] flags = new boolean[31];
    protected Command selectCommand = new Command(" ", Command.OK, 0);
    public int gameState = 2000;
    public int[] ammoCounts;
    public int frameCount = 0;
    public int idleTicks = 0;
    public boolean firePressed = false;
    public int coins2 = 0;
    public int effectTimer;
    public int shakeLevel = 0;
    public boolean flagDr = false;
    public int cooldownTick = 0;
    public boolean flagDc = false;
    public boolean actionPending = false;
    public int phase;
    public int currentIndex = 0;
    public boolean dead2 = false;
    public int attackMode;
    public int activeIndex;
    public int[] hitCounts;
    public int[] shotSlots;
    public int bulletSlot;
    public int flagD7 = 0;
    public int bulletIndex;
    public int enemyIdx;
    public int shiftIndex;
    public int bombSlot = 0;
    public int delay = 0;
    public int cooldown;
    public int lane;
    public boolean dead = false;
    public SpriteState player = null;
    public SpriteState[] enemies = null;
    public SpriteState[] shots = null;
    public SpriteState[] sprites2 = null;
    public int attackType;
    public boolean fireHeld = false;
    public int flagElse;
    public boolean bossActive = false;
    public boolean bossSpawned = false;
    public int bossIndex;
    public int width;
    public int anchorX;
    public int anchorY;
    public boolean finished = false;
    public int damage;
    public int shotStage;
    public byte flags2[] = new byte[4];
    public int height;
    public final short comboOffsets[] = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
    private boolean alive = false;
    private boolean hasSaveItem = false;
    private Image backBuffer = null;

    static int fontHeight = smallFont.getHeight();

    public boolean flagEJ = false;
    public int chargeFrames = 0;

    /**
     * Uses the queued item at bombSlot once coins2 is nonzero and cooldown has passed 4. The item
     * code picks the effect: 3, 4 and 5 each set their own flags. An effect that is already
     * running returns before the queue is touched, so the item is kept for later.
     */
    private void removeQueuedItem() {
        if (coins2 != 0 && cooldown > 4) {
            if (ammoCounts[bombSlot] == 3) {
                // Code 3 is refused while dead2, flagDr, finished or flagDc is set, so two of
                // these effects never stack.
                if (dead2 || flagDr || finished || flagDc) {
                    return;
                }
                shakeLevel = 0;
                flagDr = true;
                flagEJ = true;
                chargeFrames = 0;
            } else if (ammoCounts[bombSlot] == 4) {
                // Code 4 shares the same guard as code 3, so it also waits until no effect is
                // running.
                if (dead2 || flagDr || finished || flagDc) {
                    return;
                }
                cooldownTick = -8;
                flagDc = true;
                flagEJ = true;
                chargeFrames = 0;
            } else if (ammoCounts[bombSlot] == 5) {
                // Code 5 only checks dead; a second use while it is set returns and keeps the
                // item.
                if (dead) {
                    return;
                }
                dead = true;
                effectTimer = 0;
            }

            // Remove the used item and shift the rest of the queue down
            if (coins2 != bombSlot + 1) {
                // Entries past bombSlot move one place left and the old last entry is zeroed. For
                // example, with coins2 = 3, bombSlot = 0 and the queue [3,4,5], the result is
                // [4,5,0] with coins2 = 2.
                shiftIndex = bombSlot;
                while (shiftIndex < coins2 - 1) {
                    ammoCounts[shiftIndex] = ammoCounts[shiftIndex + 1];
                    shiftIndex++;
                }
                ammoCounts[shiftIndex] = 0;
                coins2--;
            } else {
                ammoCounts[bombSlot] = 0;
                coins2--;
            }

            // When the removed item was last in the queue, bombSlot steps back so it stays below
            // coins2. It stays at 0 when the queue becomes empty.
            if (bombSlot == coins2 && bombSlot != 0) {
                bombSlot--;
            }

            // Resetting cooldown means a held key cannot use a second item on the next frame.
            cooldown = 0;
        }

    }

    /**
     * Fires a volley into free shot slots. It does nothing while an effect, a pending fire, death
     * or player death is active, or until idleTicks has passed 4.
     */
    private void planPath() {
        if (flagDr || firePressed || dead2 || flagDc || player.dead || idleTicks <= 4) {
            return;
        }

        // hitCounts[0] scans for the first free slot for the centre shot. hitCounts[1..4] then
        // hold the slots picked for the side shots.
        hitCounts[0] = 0;
        while (hitCounts[0] < 5 * 5) {
            if (!shots[hitCounts[0]].active) {
                if (gameState == 2) {
                    return;
                }
                shotStage = 0;
                idleTicks = 0;
                // hitPoints % 3 chooses the weapon type. Each type sets shot width (damage),
                // height (lives) and the damage dealt (direction).
                if (player.hitPoints % 3 == 0) {
                    configureShot(2, 3, 3);
                } else if (player.hitPoints % 3 == 1) {
                    configureShot(4, 5, 4);
                } else if (player.hitPoints % 3 == 2) {
                    configureShot(6, 7, 5);
                }
                shotStage = 1;
                // The power level (hitPoints / 3) decides how many side shots follow
                if (player.hitPoints / 3 == 0) {
                    return;
                }
                // The search for each side shot starts just past the previous slot, so one slot is
                // never handed out twice in a volley.
                hitCounts[shotStage] = hitCounts[0] + 1;
                // The loop tests shotSlots[shotStage], while the slot being stepped is
                // hitCounts[shotStage].
                while (shotSlots[shotStage] < 5 * 5) {
                    if (!shots[hitCounts[shotStage]].active) {
                        if (player.hitPoints % 3 == 0) {
                            configureShot(2, 2, 3);
                        } else if (player.hitPoints % 3 == 1) {
                            configureShot(4, 4, 4);
                        } else if (player.hitPoints % 3 == 2) {
                            configureShot(6, 6, 5);
                        }
                        hitCounts[shotStage + 1] = hitCounts[shotStage] + 1;
                        shotStage++;
                        // Precedence groups this as (level 1 and stage 3) or (level 2 and stage
                        // 5).
                        if (player.hitPoints / 3 == 1 && shotStage == 3
                                || player.hitPoints / 3 == 2 && shotStage == 5) {
                            return;
                        }
                    }
                    hitCounts[shotStage]++;
                }
            }
            hitCounts[0]++;
        }

    }

    /**
     * Sets up the shot in slot hitCounts[shotStage]. damage and lives are the half-widths used in
     * the hit box, and direction is the damage applied. speed records which stage of the volley
     * the shot is.
     */
    private void configureShot(int damage, int lives, int direction) {
        shots[hitCounts[shotStage]].hitPoints = player.hitPoints % 3;
        shots[hitCounts[shotStage]].speed = shotStage;
        shots[hitCounts[shotStage]].damage = damage;
        shots[hitCounts[shotStage]].lives = lives;
        shots[hitCounts[shotStage]].direction = direction;
        // Each stage has its own offset and velocity; cooldown is the x step and score is the y
        // step. Stage 0 goes straight up at 14 per frame. Stages 1 and 2 drift 2 sideways at 12
        // up, and stages 3 and 4 drift 4 sideways at 10 up, which gives the spread.
        switch (shotStage) {
            case 0:
                shots[hitCounts[shotStage]].placeAt(player.x, player.y - 13);
                shots[hitCounts[shotStage]].cooldown = 0;
                shots[hitCounts[shotStage]].score = -14;
                break;
            case 1:
                shots[hitCounts[shotStage]].placeAt(player.x - 1, player.y - 13 + 1);
                shots[hitCounts[shotStage]].cooldown = -2;
                shots[hitCounts[shotStage]].score = -12;
                break;
            case 2:
                shots[hitCounts[shotStage]].placeAt(player.x + 1, player.y - 13 + 1);
                shots[hitCounts[shotStage]].cooldown = 2;
                shots[hitCounts[shotStage]].score = -12;
                break;
            case 3:
                shots[hitCounts[shotStage]].placeAt(player.x - 2, player.y - 13 + 2);
                shots[hitCounts[shotStage]].cooldown = -4;
                shots[hitCounts[shotStage]].score = -10;
                break;
            case 4:
                shots[hitCounts[shotStage]].placeAt(player.x + 2, player.y - 13 + 2);
                shots[hitCounts[shotStage]].cooldown = 4;
                shots[hitCounts[shotStage]].score = -10;
                break;
        }
    }

    private void moveShots() {
        activeIndex = 0;
        while (activeIndex < 5 * 5) {
            if (shots[activeIndex].active) {
                // A shot is switched off once it leaves the field (x from 2 to 178, y from 2 to
                // 224) and is not moved on that frame.
                if (shots[activeIndex].y < 2 || shots[activeIndex].x < 2 || shots[activeIndex].x > 178 || shots[activeIndex].y > 224) {
                    shots[activeIndex].active = false;
                } else {
                    shots[activeIndex].x += shots[activeIndex].cooldown;
                    shots[activeIndex].y += shots[activeIndex].score;
                }
            }
            activeIndex++;
        }

    }

    private void animateEnemies() {
        // Only live, active enemies animate. frame wraps at 16.
        for (bulletSlot = 0; bulletSlot < 4 * 6; bulletSlot++) {
            if (enemies[bulletSlot].active && !enemies[bulletSlot].dead) {
                enemies[bulletSlot].frame = (enemies[bulletSlot].frame + 1) % 16;
                // advanceActor is run for the enemy at bulletSlot.
                advanceActor();
            }
        }
    }

    /**
     * Checks the melee strike. attackMode sets the reach: higher modes test boxes further above
     * the player (offsets 6, 30, 60 and 84 above player.y - 15).
     */
    private void checkCollisions() {
        for (enemyIdx = 0;
                enemyIdx < 4 * 6;
                enemyIdx++) {
            if (enemies[enemyIdx].active
                    && !enemies[enemyIdx].dead
                    && player.active
                    && !isInvulnerable()) {
                attackType = attackMode;

                // Attack modes above 15 fold back onto the three longest reaches
                if (attackType > 15 && attackType % 3 == 0) {
                    attackType = 0x0f;
                }

                if (attackType > 15 && attackType % 3 == 1) {
                    attackType = 13;
                }

                if (attackType > 15 && attackType % 3 == 2) {
                    attackType = 14;
                }

                damage = 2;
                // Each reach falls through to the shorter ones until something is hit
                switch (attackType) {
                    case 0x0f:
                    case 14:
                    case 13:
                        // If a far box misses, control falls into the case below it and tests the
                        // next shorter box. A hit uses continue, so each enemy takes damage at
                        // most once per strike.
                        if (distance(player.x, enemies[enemyIdx].x)
                                <= 30 + enemies[enemyIdx].damage
                                && distance(player.y - 15 - 84,
                                        enemies[enemyIdx].y)
                                <= 9 + enemies[enemyIdx].lives) {
                            enemies[enemyIdx].phase -= damage;
                            damageEnemy();
                            continue;
                        }

                    case 12:
                    case 11:
                    case 10:
                    case 9:
                    case 8:
                        if (distance(player.x, enemies[enemyIdx].x)
                                <= 25 + enemies[enemyIdx].damage
                                && distance(player.y - 15 - 60,
                                        enemies[enemyIdx].y)
                                <= 8 + enemies[enemyIdx].lives) {
                            enemies[enemyIdx].phase -= damage;
                            damageEnemy();
                            continue;
                        }

                    case 7:
                    case 6:
                    case 5:
                    case 4:
                    case 3:
                        if (distance(player.x, enemies[enemyIdx].x)
                                <= 19 + enemies[enemyIdx].damage
                                && distance(player.y - 15 - 30,
                                        enemies[enemyIdx].y)
                                <= 7 + enemies[enemyIdx].lives) {
                            enemies[enemyIdx].phase -= damage;
                            damageEnemy();
                            continue;
                        }

                    case 2:
                    case 1:
                    case 0:
                        if (distance(player.x, enemies[enemyIdx].x)
                                <= 13 + enemies[enemyIdx].damage
                                && distance(player.y - 15 - 6,
                                        enemies[enemyIdx].y)
                                <= 5 + enemies[enemyIdx].lives) {
                            enemies[enemyIdx].phase -= damage;
                            damageEnemy();
                        }

                        break;
                    // A negative attackMode matches no case and does no damage.
                    default:
                        continue;
                }
            }
        }

        // The sprites2 list is checked with the same boxes. Entries whose hitPoints is 6 are never
        // hit. Entries whose hitPoints is 4 are marked dead and keep active; the rest are switched
        // off.
        for (enemyIdx = 0;
                enemyIdx < 4 * 10;
                enemyIdx++) {

            if (sprites2[enemyIdx].active
                    && player.active
                    && (sprites2[enemyIdx].hitPoints != 6)) {

                attackType = attackMode;

                if (attackType > 15 && attackType % 3 == 0) {
                    attackType = 0x0f;
                }

                if (attackType > 15 && attackType % 3 == 1) {
                    attackType = 13;
                }

                if (attackType > 15 && attackType % 3 == 2) {
                    attackType = 14;
                }

                switch (attackType) {
                    case 0x0f:
                    case 14:
                    case 13:
                        if (distance(player.x, sprites2[enemyIdx].x)
                                <= 30 + sprites2[enemyIdx].damage
                                && distance(player.y - 15 - 84,
                                        sprites2[enemyIdx].y)
                                <= 9 + sprites2[enemyIdx].lives) {
                            if (sprites2[enemyIdx].hitPoints
                                    == 4) {
                                sprites2[enemyIdx].dead = true;
                            } else {
                                sprites2[enemyIdx].active = false;
                            }
                            continue;
                        }

                    case 12:
                    case 11:
                    case 10:
                    case 9:
                    case 8:
                        if (distance(player.x, sprites2[enemyIdx].x)
                                <= 25 + sprites2[enemyIdx].damage
                                && distance(player.y - 15 - 60,
                                        sprites2[enemyIdx].y)
                                <= 8 + sprites2[enemyIdx].lives) {
                            if (sprites2[enemyIdx].hitPoints
                                    == 4) {
                                sprites2[enemyIdx].dead = true;
                            } else {
                                sprites2[enemyIdx].active = false;
                            }
                            continue;
                        }

                    case 7:
                    case 6:
                    case 5:
                    case 4:
                    case 3:
                        if (distance(player.x, sprites2[enemyIdx].x)
                                <= 19 + sprites2[enemyIdx].damage
                                && distance(player.y - 15 - 30,
                                        sprites2[enemyIdx].y)
                                <= 7 + sprites2[enemyIdx].lives) {
                            if (sprites2[enemyIdx].hitPoints
                                    == 4) {
                                sprites2[enemyIdx].dead = true;
                            } else {
                                sprites2[enemyIdx].active = false;
                            }
                            continue;
                        }

                    case 2:
                    case 1:
                    case 0:
                        if (distance(player.x, sprites2[enemyIdx].x)
                                <= 13 + sprites2[enemyIdx].damage
                                && distance(player.y - 15 - 6,
                                        sprites2[enemyIdx].y)
                                <= 5 + sprites2[enemyIdx].lives) {
                            if (sprites2[enemyIdx].hitPoints
                                    == 4) {
                                sprites2[enemyIdx].dead = true;
                            } else {
                                sprites2[enemyIdx].active = false;
                            }
                        }

                        break;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Checks the forward hit box. Its height and offset above the player grow by 4 for each
     * shakeLevel.
     */
    private void checkHitFront() {
        for (enemyIdx = 0;
                enemyIdx < 4 * 6;
                enemyIdx++) {
            if (enemies[enemyIdx].active
                    && !enemies[enemyIdx].dead
                    && player.active
                    && !isInvulnerable()
                    && distance(player.x, enemies[enemyIdx].x) <= 14 + enemies[enemyIdx].damage
                    && distance(player.y - 8 - (shakeLevel << 2), enemies[enemyIdx].y) <= (shakeLevel << 2) + enemies[enemyIdx].lives) {
                damage = 2;
                enemies[enemyIdx].phase -= damage;
                damageEnemy();
            }
        }

        for (enemyIdx = 0;
                enemyIdx < 4 * 10;
                enemyIdx++) {
            if (sprites2[enemyIdx].active
                    && player.active
                    && distance(player.x, sprites2[enemyIdx].x) <= 14 + sprites2[enemyIdx].damage
                    && distance(player.y - 8 - (shakeLevel << 2), sprites2[enemyIdx].y) <= (shakeLevel << 2) + sprites2[enemyIdx].lives) {
                if (sprites2[enemyIdx].hitPoints == 4) {
                    sprites2[enemyIdx].dead = true;
                } else {
                    sprites2[enemyIdx].active = false;
                }
            }
        }

    }

    /**
     * Checks hits below the anchor point: an enemy counts once its y is above anchorY + lives - 8
     * * shakeLevel.
     */
    private void checkHitBelow() {
        for (enemyIdx = 0; enemyIdx < 4 * 6; enemyIdx++) {

            if (enemies[enemyIdx].active
                    && !enemies[enemyIdx].dead
                    && player.active
                    && !isInvulnerable()
                    && distance(anchorX, enemies[enemyIdx].x) <= 14 + enemies[enemyIdx].damage
                    && enemies[enemyIdx].y < anchorY + enemies[enemyIdx].lives - 8 * shakeLevel) {
                damage = 2;
                enemies[enemyIdx].phase -= damage;
                damageEnemy();
            }
        }

        for (enemyIdx = 0; enemyIdx < 4 * 10; enemyIdx++) {
            if (sprites2[enemyIdx].active
                    && player.active
                    && distance(anchorX, sprites2[enemyIdx].x) <= 14 + sprites2[enemyIdx].damage
                    && sprites2[enemyIdx].y < anchorY + sprites2[enemyIdx].lives - 8 * shakeLevel) {
                if (sprites2[enemyIdx].hitPoints == 4) {
                    sprites2[enemyIdx].dead = true;
                } else {
                    sprites2[enemyIdx].active = false;
                }
            }
        }

    }

    /**
     * Checks the area hit, which deals 1 damage. The terms are joined by OR, so being close on
     * either the x or the y axis is enough to count.
     */
    private void checkHitAround() {
        for (enemyIdx = 0; enemyIdx < 4 * 6; enemyIdx++) {
            if (enemies[enemyIdx].active
                    && !enemies[enemyIdx].dead
                    && player.active
                    && !isInvulnerable()
                    && (distance(player.x, enemies[enemyIdx].x) < 7 + enemies[enemyIdx].damage
                    || distance(player.y, enemies[enemyIdx].y) < 7 + enemies[enemyIdx].lives
                    || distance(distance(player.x, enemies[enemyIdx].x), distance(player.y, enemies[enemyIdx].y)) < 5 + (enemies[enemyIdx].damage + enemies[enemyIdx].lives) / 2)) {
                damage = 1;
                enemies[enemyIdx].phase -= damage;
                damageEnemy();
            }
        }

        for (enemyIdx = 0; enemyIdx < 4 * 10; enemyIdx++) {
            if (sprites2[enemyIdx].active && player.active
                    && (distance(player.x, sprites2[enemyIdx].x) < 7 + sprites2[enemyIdx].damage
                    || distance(player.y, sprites2[enemyIdx].y) < 7 + sprites2[enemyIdx].lives
                    || distance(distance(player.x, sprites2[enemyIdx].x), distance(player.y, sprites2[enemyIdx].y)) < 5 + (sprites2[enemyIdx].damage + sprites2[enemyIdx].lives) / 2)) {
                if (sprites2[enemyIdx].hitPoints == 4) {
                    sprites2[enemyIdx].dead = true;
                } else {
                    sprites2[enemyIdx].active = false;
                }
            }
        }

    }

    /**
     * A dead enemy stays active for more than 12 timer ticks before its slot is reset, which
     * leaves room for a death animation.
     */
    private void removeDeadEnemies() {
        for (enemyIdx = 0; enemyIdx < 4 * 6; enemyIdx++) {
            if (enemies[enemyIdx].active && enemies[enemyIdx].dead
                    && enemies[enemyIdx].timer > 12) {
                enemies[enemyIdx].resetState();
            }
        }

    }

    /**
     * Each shot hits at most one enemy: the break stops the scan after the first hit. The hit test
     * sums both half-widths on each axis.
     */
    private void checkShotHits() {
        for (bulletIndex = 0; bulletIndex < 5 * 5; bulletIndex++) {
            if (shots[bulletIndex].active) {
                for (enemyIdx = 0;
                        enemyIdx < 4 * 6;
                        enemyIdx++) {
                    if (enemies[enemyIdx].active
                            && !enemies[enemyIdx].dead
                            && player.active
                            && !isInvulnerable()
                            && distance(shots[bulletIndex].x,
                                    enemies[enemyIdx].x)
                            <= shots[bulletIndex].damage + enemies[enemyIdx].damage
                            && distance(shots[bulletIndex].y,
                                    enemies[enemyIdx].y)
                            <= shots[bulletIndex].lives + enemies[enemyIdx].lives) {
                        shots[bulletIndex].active = false;
                        damage = shots[bulletIndex].direction;
                        enemies[enemyIdx].phase -= damage;
                        damageEnemy();
                        // An enemy that survives records where it was hit relative to its own
                        // position. Types 15 and 18 keep the full y offset instead of half.
                        if (!enemies[enemyIdx].dead) {
                            enemies[enemyIdx].visible = true;
                            enemies[enemyIdx].elapsed = 1;
                            enemies[enemyIdx].delay = 0;
                            enemies[enemyIdx].width = shots[bulletIndex].x - enemies[enemyIdx].x;
                            enemies[enemyIdx].height = (shots[bulletIndex].y - enemies[enemyIdx].y) / 2;
                            if (enemies[enemyIdx].energy == 15
                                    || enemies[enemyIdx].energy == 18) {
                                enemies[enemyIdx].height = shots[bulletIndex].y - enemies[enemyIdx].y;
                            }
                        }
                        break;
                    }
                }

            }
        }

    }

    /**
     * Reads enemies[enemyIdx], so enemyIdx must be set first. Some types are always immune; others
     * are immune only in certain tick ranges.
     */
    private boolean isInvulnerable() {
        if (enemies[enemyIdx].energy == 16
                || enemies[enemyIdx].energy == 17
                || enemies[enemyIdx].energy == 19) {
            return true;
        }

        if (enemies[enemyIdx].energy == 35
                && enemies[enemyIdx].tick > 4
                || enemies[enemyIdx].energy == 40
                && enemies[enemyIdx].tick > 2) {
            return true;
        }

        if ((enemies[enemyIdx].energy == 50)
                && enemies[enemyIdx].tick < 2
                || (enemies[enemyIdx].energy == 57)
                || (enemies[enemyIdx].energy == 58)) {
            return true;
        }

        return false;
    }

    /**
     * Works on enemies[enemyIdx] using damage. phase above 3 chooses the second set of enemy
     * codes. A kill is only processed once the enemy's phase has dropped to 0 or below.
     */
    private void damageEnemy() {
        if (phase > 3) {

            // Type 46 ignores damage while its tick is positive: the subtraction is undone here.
            if (enemies[enemyIdx].energy == 46
                    && enemies[enemyIdx].tick > 0) {
                enemies[enemyIdx].phase += damage;
                return;
            }

            if (player.dead || enemies[enemyIdx].phase > 0) {
                return;
            }

            flagElse++;
            if (player.active) {
                if (flags2[2] == 0) {
                    player.bonus += enemies[enemyIdx].bonus;
                } else {
                    // With flags2[2] set, a kill scores 2.5 times the bonus, using integer
                    // division. For example, a bonus of 7 gives 17.
                    player.bonus += (enemies[enemyIdx].bonus * 5) / 2;
                }
            }
            enemies[enemyIdx].dead = true;
            // A jumping enemy other than types 55, 57 and 58 ends the fight. Every other live
            // enemy is marked dead, each of them counted in flagElse, and all sprites2 entries are
            // switched off.
            if (enemies[enemyIdx].jumping
                    && enemies[enemyIdx].energy != 55
                    && enemies[enemyIdx].energy != 57
                    && enemies[enemyIdx].energy != 58) {
                // Killing this enemy clears every other enemy and sprite
                for (int i = 0; i < 24; i++) {
                    if (enemies[i].active && !enemies[i].dead) {
                        flagElse++;
                        enemies[i].dead = true;
                    }
                }
                for (int i = 0; i < 40; i++) {
                    if (sprites2[i].active) {
                        sprites2[i].active = false;
                    }
                }
                if (enemies[enemyIdx].energy == 35
                        || enemies[enemyIdx].energy == 42
                        || enemies[enemyIdx].energy == 50) {
                    enterState(3);
                    alive = false;
                    hasSaveItem = true;
                    bossSpawned = false;
                    fireHeld = true;
                } else if (enemies[enemyIdx].energy == 34) {
                    enterState(1);
                    bossActive = false;
                    // flagD7 and delay are set for each type before the state change takes effect.
                    flagD7 = 73;
                    delay = 1000;
                } else if (enemies[enemyIdx].energy == 41) {
                    enterState(1);
                    bossActive = false;
                    flagD7 = 68;
                    delay = 1200;
                } else if (enemies[enemyIdx].energy == 49) {
                    enterState(1);
                    bossActive = false;
                    flagD7 = 102;
                    delay = 1200;
                }
            } else if (enemies[enemyIdx].energy == 55) {
                // Each type-55 kill adds to the tick of the enemy at bossIndex.
                enemies[bossIndex].tick++;
            }

            if (enemies[enemyIdx].state > 0) {
                spawnCoins();
            }

            if (((enemies[enemyIdx].energy == 47)
                    || (enemies[enemyIdx].energy == 48))
                    && enemies[enemyIdx].paused) {
                // Killing a paused type 47 or 48 unpauses the enemy named by its rank.
                enemies[enemies[enemyIdx].rank].paused = false;
            }
        } else {
            if (player.dead || enemies[enemyIdx].phase > 0) {
                return;
            }

            flagElse++;

            // The result of the second monsterKind call is discarded.
            if (monsterKind(enemies[enemyIdx].energy) != 2) {
                monsterKind(enemies[enemyIdx].energy);
            }

            if (player.active) {
                if (flags2[2] == 0) {
                    player.bonus += enemies[enemyIdx].bonus;
                } else {
                    player.bonus += (enemies[enemyIdx].bonus * 5) / 2;
                }
            }
            enemies[enemyIdx].dead = true;
            if (enemies[enemyIdx].jumping
                    && enemies[enemyIdx].energy != 28) {
                for (int i = 0; i < 24; i++) {
                    if (enemies[i].active && !enemies[i].dead) {
                        flagElse++;
                        enemies[i].dead = true;
                    }
                }
                for (int i = 0; i < 40; i++) {
                    if (sprites2[i].active) {
                        sprites2[i].active = false;
                    }
                }
                if (enemies[enemyIdx].energy == 5) {
                    bossActive = false;
                    actionPending = false;
                    flagD7 = 80;
                    delay = 875;
                    enterState(1);
                } else if (enemies[enemyIdx].energy == 15) {
                    bossActive = false;
                    flagD7 = 79;
                    delay = 1001;
                } else if ((enemies[enemyIdx].energy == 6)
                        || (enemies[enemyIdx].energy == 18)
                        || (enemies[enemyIdx].energy == 27)) {
                    enterState(3);
                    bossSpawned = false;
                    fireHeld = true;
                } else if (enemies[enemyIdx].energy == 26) {
                    bossActive = false;
                    flagD7 = 78;
                    delay = 1100;
                    enterState(1);
                }
            }

            if (enemies[enemyIdx].state > 0) {
                spawnCoins();
            }

            // A type-1 enemy switches off its linked sprite, but only when that sprite links back
            // to this enemy.
            if (enemies[enemyIdx].energy == 1
                    && sprites2[enemies[enemyIdx].rank].rank == enemyIdx) {
                sprites2[enemies[enemyIdx].rank].active = false;
            }
        }

    }

}
