import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas holding fixed pools of enemies (24), enemy shots in sprites2 (40) and pickups in
 * coins (5); pool slots are reused by flipping active rather than by allocating.
 */
public class GameScreen extends GameCanvas implements Runnable, CommandListener
{

  static int chapter5Base = 194;
  public boolean running = false;
  public int[] levelData = new int[41];
  protected Command softCommand = new Command(" ", Command.OK, 0);
  protected Command selectCommand = new Command(" ", Command.OK, 0);
  public int animFrame = 0;
  public int[] ammoCounts;
  public int frameCount = 0;
  public int coins2 = 0;
  public int currentIndex = 0;
  public int[] hitCounts;
  public int[] bulletSlot;
  public int activeIndex;
  public int bulletIndex;
  public int enemyIdx;
  public int cellCount;
  public int slotIndex;
  public boolean gameOver = false;
  public boolean hitPointCollected = false;
  public boolean phaseCollected = false;
  public boolean dead = false;
  public boolean coinsPaused = false;
  public Entity player = null;
  public Entity[] enemies = null;
  public Entity[] sprites2 = null;
  public Entity[] coins = null;
  public int animationTick = 0;
  public boolean blinking = false;
  public int bossIndex;
  public int damage;
  public byte[] flags2 = new byte[4];
  public int levelNumber2;
  public short category;
  public final short[] comboOffsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
  private boolean alive = false;
  private boolean dying = false;
  int spawnCount;
  public int pageIndex = 0;

  /**
   * Fires one shot from enemies[activeIndex] into the first free slot of sprites2. Steps 1 to 8
   * are compass directions, with cooldown as x velocity and score as y velocity; step 9 repeats
   * step 1. If no slot is free nothing spawns.
   */
  private void spawnRadialShot(int step)
  {
    if (step < 1 || step > 9) return;
    bulletSlot[0] = 0;
    while (bulletSlot[0] < 40) {
      if (!sprites2[bulletSlot[0]].active) {
        // Category 59 fires from 15 pixels above the enemy's centre.
        if (this.category == 59) {
          sprites2[bulletSlot[0]].placeAt(this.enemies[activeIndex].x, this.enemies[activeIndex].y - 15);
        } else {
          sprites2[bulletSlot[0]].placeAt(this.enemies[activeIndex].x, this.enemies[activeIndex].y);
        }
        setCurrentFrame(4, 5, 5, 1);
        sprites2[bulletSlot[0]].hitPoints = 0;
        switch (step) {
        case 1:
        case 9:
          sprites2[bulletSlot[0]].cooldown = 0;
          sprites2[bulletSlot[0]].score = 6;
          return;
        case 2:
          sprites2[bulletSlot[0]].cooldown = -4;
          sprites2[bulletSlot[0]].score = 4;
          return;
        case 3:
          sprites2[bulletSlot[0]].cooldown = -6;
          sprites2[bulletSlot[0]].score = 0;
          return;
        case 4:
          sprites2[bulletSlot[0]].cooldown = -4;
          sprites2[bulletSlot[0]].score = -4;
          return;
        case 5:
          sprites2[bulletSlot[0]].cooldown = 0;
          sprites2[bulletSlot[0]].score = -6;
          return;
        case 6:
          sprites2[bulletSlot[0]].cooldown = 4;
          sprites2[bulletSlot[0]].score = -4;
          return;
        case 7:
          sprites2[bulletSlot[0]].cooldown = 6;
          sprites2[bulletSlot[0]].score = 0;
          return;
        case 8:
          sprites2[bulletSlot[0]].cooldown = 4;
          sprites2[bulletSlot[0]].score = 4;
          return;
        }
      }
      bulletSlot[0]++;
    }
  }

  /**
   * Like spawnRadialShot, but with twelve directions of roughly speed 10 that go clockwise from
   * straight down, for example 4 is (-10, 0) and 10 is (10, 0). These shots carry hitPoints 9 and
   * keep their index.
   */
  private void spawnOrbitShot(int index)
  {
    if (index < 1 || index > 12) return;
    bulletSlot[0] = 0;
    while (bulletSlot[0] < 40) {
      if (!sprites2[bulletSlot[0]].active) {
        sprites2[bulletSlot[0]].placeAt(this.enemies[activeIndex].x, this.enemies[activeIndex].y);
        sprites2[bulletSlot[0]].hitPoints = 9;
        sprites2[bulletSlot[0]].index = index;
        if (index <= 4) {
          switch (index) {
          case 1:
            setCurrentFrame(4, 2, 8, 1);
            sprites2[bulletSlot[0]].cooldown = 0;
            sprites2[bulletSlot[0]].score = 10;
            return;
          case 2:
            setCurrentFrame(4, 3, 5, 1);
            sprites2[bulletSlot[0]].cooldown = -5;
            sprites2[bulletSlot[0]].score = 8;
            return;
          case 3:
            setCurrentFrame(4, 5, 3, 1);
            sprites2[bulletSlot[0]].cooldown = -8;
            sprites2[bulletSlot[0]].score = 5;
            return;
          case 4:
            setCurrentFrame(4, 8, 2, 1);
            sprites2[bulletSlot[0]].cooldown = -10;
            sprites2[bulletSlot[0]].score = 0;
            return;
          }
        } else if (index <= 8) {
          switch (index) {
          case 5:
            setCurrentFrame(4, 5, 3, 1);
            sprites2[bulletSlot[0]].cooldown = -8;
            sprites2[bulletSlot[0]].score = -5;
            return;
          case 6:
            setCurrentFrame(4, 3, 5, 1);
            sprites2[bulletSlot[0]].cooldown = -5;
            sprites2[bulletSlot[0]].score = -8;
            return;
          case 7:
            setCurrentFrame(4, 2, 8, 1);
            sprites2[bulletSlot[0]].cooldown = 0;
            sprites2[bulletSlot[0]].score = -10;
            return;
          case 8:
            setCurrentFrame(4, 3, 5, 1);
            sprites2[bulletSlot[0]].cooldown = 5;
            sprites2[bulletSlot[0]].score = -8;
            return;
          }
        } else {
          switch (index) {
          case 9:
            setCurrentFrame(4, 5, 3, 1);
            sprites2[bulletSlot[0]].cooldown = 8;
            sprites2[bulletSlot[0]].score = -5;
            return;
          case 10:
            setCurrentFrame(4, 8, 2, 1);
            sprites2[bulletSlot[0]].cooldown = 10;
            sprites2[bulletSlot[0]].score = 0;
            return;
          case 11:
            setCurrentFrame(4, 5, 3, 1);
            sprites2[bulletSlot[0]].cooldown = 8;
            sprites2[bulletSlot[0]].score = 5;
            return;
          case 12:
            setCurrentFrame(4, 3, 5, 1);
            sprites2[bulletSlot[0]].cooldown = 5;
            sprites2[bulletSlot[0]].score = 8;
            return;
          }
        }
      }
      bulletSlot[0]++;
    }
  }

  /**
   * Drops pickups from enemies[enemyIdx] depending on its state. Below 6 one coin takes on the
   * enemy's own state. From 6 to 11 two coins go out in mirrored x directions, and from 12 up
   * three coins are used. Fewer coins spawn when slots are short.
   */
  private void spawnCoins()
  {
    if (this.enemies[this.enemyIdx].state < 6)
    {
      for (this.cellCount = 0; this.cellCount < 5; this.cellCount++) {
        if (!this.coins[this.cellCount].active) {
          this.coins[this.cellCount].placeAt(this.enemies[this.enemyIdx].x, this.enemies[this.enemyIdx].y);
          this.coins[this.cellCount].state = this.enemies[this.enemyIdx].state;
          // Direction is picked from animFrame parity, to vary the drop.
          this.coins[this.cellCount].cooldown = (this.animFrame % 2 == 0 ? 3 : -3);
          this.coins[this.cellCount].score = (this.animFrame % 3 != 0 ? 2 : -2);
          // Near the top edge the coin is forced to travel downward.
          if (this.coins[this.cellCount].y < 5) {
            this.coins[this.cellCount].score = 2;
          }
          // States up to 2 get collision size 12 and others 14.
          if (this.coins[this.cellCount].state <= 2) {
            this.coins[this.cellCount].damage = 12;
          } else {
            this.coins[this.cellCount].damage = 14;
          }
          return;
        }
      }
    }
    else if (this.enemies[this.enemyIdx].state < 12)
    {
      this.spawnCount = 0;
      for (this.cellCount = 0; this.cellCount < 5; this.cellCount++) {
        if (!this.coins[this.cellCount].active) {
          this.coins[this.cellCount].placeAt(this.enemies[this.enemyIdx].x, this.enemies[this.enemyIdx].y);
          this.coins[this.cellCount].cooldown = (this.spawnCount == 0 ? 3 : -3);
          this.coins[this.cellCount].score = 2;
          if (this.spawnCount == 0) {
            switch (this.enemies[this.enemyIdx].state) {
            case 6:
              this.coins[this.cellCount].state = 2;
              break;
            case 7:
              this.coins[this.cellCount].state = 1;
              break;
            case 8:
              this.coins[this.cellCount].state = 1;
              break;
            case 9:
              this.coins[this.cellCount].state = 1;
              break;
            case 10:
              this.coins[this.cellCount].state = 2;
              break;
            case 11:
              this.coins[this.cellCount].state = 5;
            }
          } else {
            switch (this.enemies[this.enemyIdx].state) {
            case 6:
              this.coins[this.cellCount].state = 1;
              break;
            case 7:
              this.coins[this.cellCount].state = 3;
              break;
            case 8:
              this.coins[this.cellCount].state = 4;
              break;
            case 9:
              this.coins[this.cellCount].state = 5;
              break;
            case 10:
              this.coins[this.cellCount].state = 4;
              break;
            case 11:
              this.coins[this.cellCount].state = 3;
            }

          }

          if (this.coins[this.cellCount].state <= 2) {
            this.coins[this.cellCount].damage = 12;
          } else {
            this.coins[this.cellCount].damage = 14;
          }
          this.spawnCount += 1;
          if (this.spawnCount == 2) break;
        }
      }
    } else { this.spawnCount = 0;
      // The third coin (spawnCount 2) moves right and down, the first left and down, and the
      // second right and up.
      for (this.cellCount = 0; this.cellCount < 5; this.cellCount++)
        if (!this.coins[this.cellCount].active) {
          this.coins[this.cellCount].placeAt(this.enemies[this.enemyIdx].x, this.enemies[this.enemyIdx].y);
          this.coins[this.cellCount].cooldown = (this.spawnCount == 0 ? -3 : 3);
          this.coins[this.cellCount].score = (this.spawnCount == 1 ? -2 : 2);
          if (this.spawnCount == 0) {
            switch (this.enemies[this.enemyIdx].state) {
            case 12:
              this.coins[this.cellCount].state = 4;
              break;
            case 13:
              this.coins[this.cellCount].state = 1;
              break;
            case 14:
              this.coins[this.cellCount].state = 4;
            }
          } else if (this.spawnCount == 1) {
            switch (this.enemies[this.enemyIdx].state) {
            case 12:
              this.coins[this.cellCount].state = 5;
              break;
            case 13:
              this.coins[this.cellCount].state = 2;
              break;
            case 14:
              this.coins[this.cellCount].state = 1;
            }
          } else {
            switch (this.enemies[this.enemyIdx].state) {
            case 12:
              this.coins[this.cellCount].state = 2;
              break;
            case 13:
              this.coins[this.cellCount].state = 3;
              break;
            case 14:
              this.coins[this.cellCount].state = 2;
            }
          }
          if (this.coins[this.cellCount].state <= 2) {
            this.coins[this.cellCount].damage = 12;
          } else {
            this.coins[this.cellCount].damage = 14;
          }
          this.spawnCount += 1;
          if (this.spawnCount == 3) break;
        }
    }
  }

  private void moveCoins()
  {
    for (this.cellCount = 0; this.cellCount < 5; this.cellCount++)
      if (this.coins[this.cellCount].active) {
        // Bouncing runs before expiry and movement, so a wall hit that pushes timer to 7 ends the
        // coin before it steps again.
        bounceCoin();
        if (this.coins[this.cellCount].timer >= 7) {
          this.coins[this.cellCount].active = false;
          // Returning here stops the scan for this frame, so coins in later slots do not move
          // until the next call.
          return;
        }
        this.coins[this.cellCount].x += this.coins[this.cellCount].cooldown;
        this.coins[this.cellCount].y += this.coins[this.cellCount].score;
      }
  }

  private void bounceCoin()
  {
    // While timer is below 2 the side and top edges force velocity back inward without counting a
    // bounce; only later hits flip direction and add to timer.
    if (this.coins[this.cellCount].x <= 0) {
      if (this.coins[this.cellCount].timer < 2)
        this.coins[this.cellCount].cooldown = 3;
      else {
        this.coins[this.cellCount].cooldown = (0 - this.coins[this.cellCount].cooldown);
        this.coins[this.cellCount].timer += 1;
      }
    }
    if (this.coins[this.cellCount].x >= 176)
    {
      if (this.coins[this.cellCount].timer < 2)
        this.coins[this.cellCount].cooldown = -3;
      else {
        this.coins[this.cellCount].cooldown = (0 - this.coins[this.cellCount].cooldown);
        this.coins[this.cellCount].timer += 1;
      }
    }
    if (this.coins[this.cellCount].y <= 0) {
      if (this.coins[this.cellCount].timer < 2)
        this.coins[this.cellCount].score = 2;
      else {
        this.coins[this.cellCount].score = (0 - this.coins[this.cellCount].score);
        this.coins[this.cellCount].timer += 1;
      }
    }
    // The bottom edge always reflects and counts, with no timer grace, so coins cannot be held on
    // screen there.
    if (this.coins[this.cellCount].y >= 204)
    {
      this.coins[this.cellCount].score = (0 - this.coins[this.cellCount].score);
      this.coins[this.cellCount].timer += 1;
    }
  }

  private void checkCollisions2()
  {
    for (this.bulletIndex = 0; this.bulletIndex < 40; this.bulletIndex++)
    {
      if ((!this.sprites2[this.bulletIndex].active) || (!this.player.active)) {
        continue;
      }
      if (this.dead) {
        // In the dead branch the player's own half-size is replaced by a fixed 17, so a shot
        // within its damage + 17 on x and lives + 17 on y is cleared.
        if ((distance(this.sprites2[this.bulletIndex].x, this.player.x) <= this.sprites2[this.bulletIndex].damage + 17) && (distance(this.sprites2[this.bulletIndex].y, this.player.y) <= this.sprites2[this.bulletIndex].lives + 17))
        {
          // Shots with hitPoints 4 are flagged dead instead of being deactivated at once, unlike
          // every other kind.
          if (this.sprites2[this.bulletIndex].hitPoints == 4) {
            this.sprites2[this.bulletIndex].dead = true;
          }
          else
            this.sprites2[this.bulletIndex].active = false;
        }
      }
      else
      {
        if ((distance(this.sprites2[this.bulletIndex].x, this.player.x) > this.sprites2[this.bulletIndex].damage + this.player.damage) || (distance(this.sprites2[this.bulletIndex].y, this.player.y) > this.sprites2[this.bulletIndex].lives + this.player.lives)) {
          continue;
        }
        if (this.sprites2[this.bulletIndex].hitPoints == 4) {
          this.sprites2[this.bulletIndex].dead = true;
        } else {
          this.sprites2[this.bulletIndex].active = false;
        }
        // While blinking the shot is still consumed, but the player takes no loss.
        if (this.blinking)
        {
          continue;
        }if (this.flags2[2] == 0)
        {
          this.player.phase -= this.sprites2[this.bulletIndex].direction;
        }
        else {
          this.player.phase -= (this.sprites2[this.bulletIndex].direction + 1);
        }

        onPlayerHit();
        // Knockback is skipped once onPlayerHit has marked the player dead.
        if (this.player.dead) {
          continue;
        }

        // knock the player back towards half the distance to the bullet
        this.player.visible = true;
        this.player.delay = 0;
        // Worked example: a shot at x 100 with the player at x 80 gives width 10, half the gap,
        // with the sign carried from the offset.
        this.player.width = ((this.sprites2[this.bulletIndex].x - this.player.x) / 2);
        this.player.height = ((this.sprites2[this.bulletIndex].y - this.player.y) / 2);
      }

    }

    for (this.enemyIdx = 0; this.enemyIdx < 24; this.enemyIdx++)
    {
      // Contact with enemies counts only when the enemy passes hasAttackFlag and the player is not
      // invulnerable.
      if ((this.enemies[this.enemyIdx].active) && (this.player.active) && (!isInvulnerable()) && (hasAttackFlag(this.enemies[this.enemyIdx].energy)))
      {
        if (this.dead) {
          if ((distance(this.enemies[this.enemyIdx].x, this.player.x) <= this.enemies[this.enemyIdx].damage + 17) && (distance(this.enemies[this.enemyIdx].y, this.player.y) <= this.enemies[this.enemyIdx].lives + 17))
          {
            if (!this.enemies[this.enemyIdx].dead) {
              this.damage = this.player.direction;
              this.enemies[this.enemyIdx].phase -= this.damage;
              damageEnemy();
            }
          }
        }
        else if ((distance(this.enemies[this.enemyIdx].x, this.player.x) <= this.enemies[this.enemyIdx].damage + this.player.damage) && (distance(this.enemies[this.enemyIdx].y, this.player.y) <= this.enemies[this.enemyIdx].lives + this.player.lives))
        {
          if (!this.enemies[this.enemyIdx].dead) {
            this.damage = this.player.direction;
            this.enemies[this.enemyIdx].phase -= this.damage;
            damageEnemy();
            // Enemy contact damages both sides, but the player's share is skipped while blinking.
            if (!this.blinking) {
              this.player.phase -= this.enemies[this.enemyIdx].direction;
              onPlayerHit();
            }
          }
        }
      }
    }
  }

  private void onPlayerHit()
  {
    // Only the first fatal hit runs the death sequence; player.dead blocks repeats.
    if (!this.player.dead)
    {
      this.animationTick = 0;
      this.blinking = true;
      // Death triggers when phase drops below zero, so phase 0 still survives.
      if (this.player.phase < 0) {
        this.alive = false;
        this.dying = true;

        startDeath(4);

        this.player.timer = 0;
        this.player.dead = true;
        // The score is inserted and progress saved before the debris burst is spawned.
        insertScore();
        saveProgress(1);
        // Ten debris pieces with fixed offsets and types make up the death burst.
        spawnDebris(8, 8, 1, 3);
        spawnDebris(-3, -6, 1, 4);
        spawnDebris(7, -12, 3, 4);
        spawnDebris(-9, 5, 4, 3);
        spawnDebris(5, -13, 5, 4);
        spawnDebris(-5, -15, 6, 3);
        spawnDebris(10, 13, 6, 4);
        spawnDebris(-15, 15, 7, 4);
        spawnDebris(2, 2, 8, 3);
        spawnDebris(-2, -1, 9, 4);
      }
      else if (this.player.hitPoints > 0) {
        this.player.hitPoints -= 1;
      }
    }
  }

  private void collectCoins() {
    if ((!this.player.active) || (this.coinsPaused) || (this.player.dead)) {
      return;
    }
    for (this.cellCount = 0; this.cellCount < 5; this.cellCount++)
      if ((this.coins[this.cellCount].active) && (distance(this.coins[this.cellCount].x, this.player.x) <= this.coins[this.cellCount].damage + this.player.damage + 4) && (distance(this.coins[this.cellCount].y, this.player.y) <= this.coins[this.cellCount].lives + this.player.lives + 4) && (this.player.active)) {
        this.coins[this.cellCount].active = false;

        // State 1 restores one hit point, capped at 8; at the cap it falls through the later
        // checks and gives nothing, since state 1 fails both the state-2 and the 3..5 tests.
        if ((this.coins[this.cellCount].state == 1) && (this.player.hitPoints < 8))
        {
          this.player.bonus += 100;
          this.player.flipped = true;
          this.player.frame = 0;
          this.player.hitPoints += 1;
          this.hitPointCollected = true;
        }
        else if (this.coins[this.cellCount].state == 2)
        {
          this.player.bonus += 100;
          this.player.flipped = true;
          this.player.frame = 0;
          // Phase gains 8 but is capped at 19; for example 10 becomes 18, while 11 or more becomes
          // 19.
          if (this.player.phase >= 11)
            this.player.phase = 19;
          else {
            this.player.phase += 8;
          }
          this.phaseCollected = true;
        } else {
          // Only states 3 to 5 reach the ammo slots; any other state is consumed without reward.
          if ((this.coins[this.cellCount].state < 3) || (this.coins[this.cellCount].state > 5)) continue;
          this.player.bonus += 200;
          // store the pickup in the first empty ammo slot
          for (this.slotIndex = 0; this.slotIndex < 5; this.slotIndex++)
            if (this.ammoCounts[this.slotIndex] == 0) {
              this.coins2 += 1;
              this.ammoCounts[this.slotIndex] = this.coins[this.cellCount].state;
              // This return ends collection for the frame, so a second overlapping coin waits
              // until the next call; if all five slots are full the coin is still consumed.
              return;
            }
        }
      }
  }

  /**
   * Seven downward directions fan out from right to left, with step 4 straight down at speed 9.
   * The shot comes from the side of the enemy chosen by category: category 57 fires from the left
   * side, any other from the right.
   */
  private void spawnBulletPattern(int dir)
  {
    if ((dir < 1) || (dir > 7)) return;
    this.bulletSlot[0] = 0;
    while (this.bulletSlot[0] < 40)
    {
      if (!this.sprites2[this.bulletSlot[0]].active)
      {
        sprites2[bulletSlot[0]].placeAt(this.category == 57 ? this.enemies[this.activeIndex].x - 17 : this.enemies[this.activeIndex].x + 17, this.enemies[this.activeIndex].y - 22);
        // The boss tick picks the shot kind: below 2 it is a small shot with hitPoints 2,
        // otherwise a large one with hitPoints 0.
        if (this.enemies[this.bossIndex].tick < 2) {
          setCurrentFrame(5, 3, 3, 1);
          sprites2[bulletSlot[0]].hitPoints = 2;
        } else {
          setCurrentFrame(7, 6, 6, 1);
          sprites2[bulletSlot[0]].hitPoints = 0;
        }
        switch (dir)
        {
        case 1:
          sprites2[bulletSlot[0]].cooldown = 6;
          sprites2[bulletSlot[0]].score = 4;
          break;
        case 2:
          sprites2[bulletSlot[0]].cooldown = 4;
          sprites2[bulletSlot[0]].score = 6;
          break;
        case 3:
          sprites2[bulletSlot[0]].cooldown = 2;
          sprites2[bulletSlot[0]].score = 8;
          break;
        case 4:
          sprites2[bulletSlot[0]].cooldown = 0;
          sprites2[bulletSlot[0]].score = 9;
          break;
        case 5:
          sprites2[bulletSlot[0]].cooldown = -2;
          sprites2[bulletSlot[0]].score = 8;
          break;
        case 6:
          sprites2[bulletSlot[0]].cooldown = -4;
          sprites2[bulletSlot[0]].score = 6;
          break;
        case 7:
          sprites2[bulletSlot[0]].cooldown = -6;
          sprites2[bulletSlot[0]].score = 4;
        }

        return;
      }
      bulletSlot[0] += 1;
    }
  }

  /**
   * Ten downward directions sweep from right (8, 1) to left (-8, 1). The spawn offset and shot
   * size depend on category. For a category not listed here the slot is reused at its old position
   * and frame.
   */
  private void spawnSpreadShot(int step)
  {
    if (step < 1 || step > 10) return;
    bulletSlot[0] = 0;
    while (bulletSlot[0] < 40) {
      if (!sprites2[bulletSlot[0]].active) {
        if (this.category == 38) {
          sprites2[bulletSlot[0]].placeAt(this.enemies[this.activeIndex].x, this.enemies[this.activeIndex].y + 5);
          setCurrentFrame(6, 3, 3, 1);
          sprites2[bulletSlot[0]].hitPoints = 2;
        } else if (this.category == 41) {
          sprites2[bulletSlot[0]].placeAt(this.enemies[this.activeIndex].x, this.enemies[this.activeIndex].y + 25);
          setCurrentFrame(6, 3, 3, 1);
          sprites2[bulletSlot[0]].hitPoints = 2;
        } else if (this.category == 42) {
          sprites2[bulletSlot[0]].placeAt(this.enemies[this.activeIndex].x, this.enemies[this.activeIndex].y + 10);
          setCurrentFrame(6, 6, 6, 1);
          sprites2[bulletSlot[0]].hitPoints = 0;
        } else if (this.category == 44) {
          sprites2[bulletSlot[0]].placeAt(this.enemies[this.activeIndex].x, this.enemies[this.activeIndex].y + 5);
          setCurrentFrame(6, 3, 3, 1);
          sprites2[bulletSlot[0]].hitPoints = 2;
        } else if ((this.category == 57) || (this.category == 58)) {
          sprites2[bulletSlot[0]].placeAt(this.category == 57 ? this.enemies[this.activeIndex].x - 17 : this.enemies[this.activeIndex].x + 17, this.enemies[this.activeIndex].y - 22);
          if (this.enemies[this.bossIndex].tick < 2) {
            setCurrentFrame(5, 3, 3, 1);
            sprites2[bulletSlot[0]].hitPoints = 2;
          }
          else {
            setCurrentFrame(7, 6, 6, 1);
            sprites2[bulletSlot[0]].hitPoints = 0;
          }
        }
        switch (step) {
        case 1:
          sprites2[bulletSlot[0]].cooldown = 8;
          sprites2[bulletSlot[0]].score = 1;
          return;
        case 2:
          sprites2[bulletSlot[0]].cooldown = 7;
          sprites2[bulletSlot[0]].score = 3;
          return;
        case 3:
          sprites2[bulletSlot[0]].cooldown = 5;
          sprites2[bulletSlot[0]].score = 5;
          return;
        case 4:
          sprites2[bulletSlot[0]].cooldown = 3;
          sprites2[bulletSlot[0]].score = 7;
          return;
        case 5:
          sprites2[bulletSlot[0]].cooldown = 1;
          sprites2[bulletSlot[0]].score = 8;
          return;
        case 6:
          sprites2[bulletSlot[0]].cooldown = -1;
          sprites2[bulletSlot[0]].score = 8;
          return;
        case 7:
          sprites2[bulletSlot[0]].cooldown = -3;
          sprites2[bulletSlot[0]].score = 7;
          return;
        case 8:
          sprites2[bulletSlot[0]].cooldown = -5;
          sprites2[bulletSlot[0]].score = 5;
          return;
        case 9:
          sprites2[bulletSlot[0]].cooldown = -7;
          sprites2[bulletSlot[0]].score = 3;
          return;
        case 10:
          sprites2[bulletSlot[0]].cooldown = -8;
          sprites2[bulletSlot[0]].score = 1;
        }
        // Only one shot spawns per call; the slot search advances only past active slots.
        return; } bulletSlot[0] += 1;
    }
  }

}
