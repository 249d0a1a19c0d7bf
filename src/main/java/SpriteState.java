public class SpriteState {

    public int x;
    public int y;
    public boolean active;
    public int hitPoints;
    public int speed;
    public boolean dead;
    public boolean pickupFlash;
    public int frame;
    public int health;
    public int hitDamage;
    public int timer;
    public int type;
    public int item;
    public int score;
    public int moveSpeed;
    public int halfWidth;
    public int halfHeight;
    public int stage;
    public int stageTicks;
    public int stepX;
    public int stepY;
    public boolean isBoss;
    public boolean attacking;
    public int rank;
    public boolean paused;
    public boolean hitEffectVisible;
    public int hitEffectFrame;
    public int elapsed;
    public int hitEffectDx;
    public int hitEffectDy;
    public int index;
    public int limit;
    public int tick;

    public SpriteState() {
        resetState();
    }

    /**
     * Clears flags and timers but leaves position, hitPoints, health, score and the hit box as they
     * were.
     */
    public void resetState() {
        active = false;
        dead = false;
        pickupFlash = false;
        frame = 0;
        timer = 0;
        paused = false;
        hitEffectVisible = false;
        hitEffectFrame = 0;
        elapsed = 0;
        isBoss = false;
    }

    /**
     * Activates at a position with stage set to 1 and stageTicks to 0; hitEffectVisible stays false
     * until set by the caller.
     */
    public void startAt(int newX, int newY) {
        active = true;
        dead = false;
        x = newX;
        y = newY;
        timer = 0;
        stage = 1;
        stageTicks = 0;
        paused = false;
        hitEffectVisible = false;
        hitEffectFrame = 0;
        elapsed = 0;
        isBoss = false;
    }

    /**
     * Lighter restart that keeps stage, stageTicks, paused and hitEffectVisible unchanged, unlike
     * startAt, and zeroes item instead.
     */
    public void placeAt(int newX, int newY) {
        dead = false;
        active = true;
        x = newX;
        y = newY;
        timer = 0;
        item = 0;
    }
}
