import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test harness: runs Midlet in MicroEmulator's headless mode inside the test JVM and drives its
 * GameScreen with the key codes of the README's device. Every wait is bounded.
 */
final class Game {
    /**
     * Negative codes are what the device reports for its navigation and soft keys. Digit keys are
     * passed as their character codes, so 49 is '1'.
     */
    static final int UP = -1, LEFT = -2, RIGHT = -5, DOWN = -6, SELECT = -20, LSK = -21, RSK = -22;

    /**
     * The one game whose threads still run. park() suspends it before the next emulator or MIDlet
     * starts.
     */
    private static Game running;

    final Midlet midlet;
    final GameScreen screen;

    private Game(Midlet midlet, GameScreen screen) {
        this.midlet = midlet;
        this.screen = screen;
    }

    /** A new emulator with an empty in-memory record store, booted to the title. */
    static Game start() throws Exception {
        park();
        // The casts and field reads in attach() need Midlet and GameScreen to come from the test's
        // own class loader.
        Headless.main(new String[] {"--usesystemclassloader", "--device", "phone/device.xml", "Midlet"});
        return attach();
    }

    /** The same emulator and record store, a new Midlet: what a second start of the game sees. */
    Game restart() throws Exception {
        park();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return attach();
    }

    /** Game threads never end, so an old game is left suspended (state 9), where it only sleeps. */
    private static void park() throws InterruptedException {
        if (running != null) {
            // A tick already in progress may still write its own state. Writing 9 again after the
            // pause makes the suspension hold.
            running.screen.gameState = 9;
            Thread.sleep(200);
            running.screen.gameState = 9;
            running = null;
        }
    }

    private static Game attach() throws Exception {
        final MIDlet m = MIDletBridge.getCurrentMIDlet();
        assertTrue("the MIDlet did not start: " + m, m instanceof Midlet);
        // The new MIDlet has 5 s to show its GameScreen. Until then getCurrent() may return null
        // or another screen.
        long end = System.currentTimeMillis() + 5000;
        Displayable d = null;
        while (!(d instanceof GameScreen)) {
            assertTrue("no GameScreen shown", System.currentTimeMillis() < end);
            Thread.sleep(10);
            d = Display.getDisplay(m).getCurrent();
        }
        running = new Game((Midlet) m, (GameScreen) d);
        return running;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls until the condition holds; fails after the given seconds. */
    void waitFor(String what, int seconds, Condition c) throws Exception {
        // The long multiply keeps large second counts from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is tested before the deadline, so a condition that holds at the last poll
        // still passes.
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + seconds + " s waiting for: " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Waits for the title with no slide or panel in motion. */
    Game atTitle() throws Exception {
        final GameScreen s = screen;
        waitFor("the title", 40, () -> s.gameState == 2 && !s.slidingIn && !s.isSlidingOut
                && !s.foldingIn && !s.exitRequested && !s.menuDelayActive);
        return this;
    }

    /** Waits until panels and slides are at rest, so that the next key is not dropped. */
    void idle() throws Exception {
        final GameScreen s = screen;
        waitFor("the screen at rest", 10, () -> !s.slidingIn && !s.isSlidingOut && !s.foldingIn
                && !s.exitRequested && !s.menuDelayActive && s.gameState != 137);
    }

    /** Presses a key the way the device does: through the display's event queue. */
    void press(int keyCode) throws Exception {
        // Keys go through the display's event queue so the game handles them on its event thread,
        // as on the device.
        DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        da.keyPressed(keyCode);
        // Waiting for the queue to drain lets the caller assert on state right after the call.
        flush(da.getDisplay());
    }

    void release(int keyCode) throws Exception {
        DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        da.keyReleased(keyCode);
        flush(da.getDisplay());
    }

    /** Presses and releases a key, holding it for the given time. */
    void hold(int keyCode, int millis) throws Exception {
        press(keyCode);
        Thread.sleep(millis);
        release(keyCode);
    }

    void key(int... keyCodes) throws Exception {
        for (int k : keyCodes) {
            // Each key is held for 30 ms.
            hold(k, 30);
        }
    }

    private void flush(Display display) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after every queued event, so the latch opens once the key has been
        // handled.
        display.callSerially(done::countDown);
        long end = System.currentTimeMillis() + 5000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            // A destroyed MIDlet may never run the callback. Returning here lets exit tests pass
            // instead of reporting a stuck thread.
            if (MIDletBridge.getMIDletContext(midlet) == null) {
                return;
            }
            assertTrue("event thread stuck", System.currentTimeMillis() < end);
        }
    }

    /** Opens the title's main menu, runs the entry at the given cursor position (1..7) and waits. */
    void titleMenu(int item, String what, Condition done) throws Exception {
        final GameScreen s = screen;
        atTitle();
        key(LSK);
        waitFor("the main menu", 10, () -> s.inTitleMenu && !s.isSlidingOut);
        // item must be 1..7. The cursor wraps, so any other value is never reached and this loop
        // never ends.
        while (s.menuCursor != item) {
            key(DOWN);
        }
        key(SELECT);
        waitFor(what, 10, done);
        idle();
    }

    /** Starts a new easy game from the title and waits for the level 1 story dialog. */
    void newGame() throws Exception {
        final GameScreen s = screen;
        atTitle();
        key(SELECT);
        waitFor("the difficulty choice", 10, () -> s.inChoiceDialog && !s.slidingIn && !s.foldingIn);
        key(SELECT);
        dialog("the level 1 story dialog", 1);
    }

    /** Waits until the story dialog of the given level stands open. */
    void dialog(String what, int level) throws Exception {
        final GameScreen s = screen;
        waitFor(what, 20, () -> s.gameState == 3 && s.hudHidden && s.levelNumber == level
                && s.dialogLines != null && !s.foldingIn && s.panelSlide == 0);
    }

    /** Skips the story dialog and waits for play. */
    void play() throws Exception {
        final GameScreen s = screen;
        idle();
        key(RSK);
        waitFor("play", 20, () -> s.gameState == 3 && !s.hudHidden && !s.exitRequested);
    }

    /** The first live enemy of the given monster type, or null. */
    SpriteState enemy(int type) {
        // The enemy pool has 24 slots.
        for (int i = 0; i < 24; i++) {
            SpriteState e = screen.enemies[i];
            if (e.active && !e.dead && e.type == type) {
                return e;
            }
        }
        return null;
    }

    /** Weakens the enemy of the given type and keeps the player's fire under it until done. */
    void kill(int type, String what, Condition done) throws Exception {
        waitFor(what, 40, () -> {
            SpriteState e = enemy(type);
            if (e != null) {
                // Health is capped at 1 so the next shot kills, and the player is kept under the
                // enemy so the shots hit. This repeats every poll because the enemy moves.
                e.health = Math.min(e.health, 1);
                screen.player.x = e.x;
            }
            return done.holds();
        });
    }

    Object get(String field) throws Exception {
        Field f = GameScreen.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(screen);
    }

    static byte[] record(int id) throws Exception {
        // The store is created if missing and closed after each access, so the game sees the
        // change on its next open.
        RecordStore rs = RecordStore.openRecordStore("dragon1", true);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    static void setRecord(int id, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("dragon1", true);
        try {
            rs.setRecord(id, data, 0, data.length);
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Each value becomes 4 big-endian bytes. For example, ints(777) gives {0, 0, 3, 9}.
     */
    static byte[] ints(int... values) {
        byte[] b = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            for (int k = 0; k < 4; k++) {
                b[i * 4 + k] = (byte) (values[i] >> (24 - 8 * k));
            }
        }
        return b;
    }
}
