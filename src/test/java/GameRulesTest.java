/*
 * Checks two rules under the features: a key during the splash starts loading early, and a
 * mid-boss replays its stage section until it is killed, after which the schedule moves past it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules and branches that the features rest on. */
public class GameRulesTest {

    @Test
    public void anyKeyCutsTheSplashShort() throws Exception {
        final Game g = Game.start();
        final GameScreen s = g.screen;
        assertEquals(2000, s.gameState);
        g.key(Game.SELECT);
        assertTrue("loading starts before the splash has run out", s.gameState != 2000);
        assertTrue((Integer) g.get("loadProgress") < 270);
        g.atTitle();
    }

    @Test
    public void midBossLoopsItsSectionUntilKilled() throws Exception {
        final Game g = Game.start();
        final GameScreen s = g.screen;
        g.newGame();
        g.play();
        // Spawn row 61 at tick 705 brings the mid-boss; while it lives, the clock falls back below
        // 700 and the section plays again.
        s.spawnIndex = 61;
        s.stageClock = 705;
        g.waitFor("the mid-boss", 20, () -> s.midBossActive);
        g.waitFor("the section to start again", 40, () -> s.stageClock < 700);
        assertTrue(s.midBossActive);
        g.kill(5, "the mid-boss killed", () -> !s.midBossActive);
        assertTrue("the stage moves on past the mid-boss section", s.spawnIndex >= 80 && s.stageClock >= 875);
    }
}
