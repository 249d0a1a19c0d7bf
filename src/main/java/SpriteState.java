public class SpriteState {

    public int x;
    public int y;
    public boolean active;
    public int hitPoints;
    public int speed;
    public boolean dead;
    public boolean flipped;
    public int frame;
    public int phase;
    public int direction;
    public int timer;
    public int energy;
    public int state;
    public int bonus;
    public int count;
    public int damage;
    public int lives;
    public int stage;
    public int angle;
    public int cooldown;
    public int score;
    public boolean jumping;
    public boolean attacking;
    public int rank;
    public boolean paused;
    public boolean visible;
    public int delay;
    public int elapsed;
    public int width;
    public int height;
    public int index;
    public int limit;
    public int tick;

    public SpriteState() {
        resetState();
    }

    /**
     * Clears flags and timers but leaves position, hit points, score and lives as they were.
     */
    public void resetState() {
        active = false;
        dead = false;
        flipped = false;
        frame = 0;
        timer = 0;
        paused = false;
        visible = false;
        delay = 0;
        elapsed = 0;
        jumping = false;
    }

    /**
     * Activates at a position with stage set to 1 and angle to 0; visible stays false until set by
     * the caller.
     */
    public void startAt(int paramInt1, int paramInt2) {
        active = true;
        dead = false;
        x = paramInt1;
        y = paramInt2;
        timer = 0;
        stage = 1;
        angle = 0;
        paused = false;
        visible = false;
        delay = 0;
        elapsed = 0;
        jumping = false;
    }

    /**
     * Lighter restart that keeps stage, angle, paused and visible unchanged, unlike startAt, and
     * zeroes state instead.
     */
    public void placeAt(int paramInt1, int paramInt2) {
        dead = false;
        active = true;
        x = paramInt1;
        y = paramInt2;
        timer = 0;
        state = 0;
    }
}
