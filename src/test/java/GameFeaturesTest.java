/*
 * Drives the running MIDlet through the Game harness, one test per feature. Each test starts a
 * fresh headless emulator, reaches the screen under test with key presses and bounded waits, and
 * then checks the GameScreen fields, static image tables and record store entries that the feature
 * should change. Some tests write record store entries first and restart the MIDlet so that the
 * game reads them on its next start. Where playing through would be slow, tests move the player,
 * weaken enemies or set the stage clock directly, or call private members through reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each feature, each through the running MIDlet as a player drives it. */
public class GameFeaturesTest {

    /**
     * Scans only the first count slots in index order and returns the lowest-indexed active one,
     * or null when none is active; count must not exceed the pool length.
     */
    private static SpriteState firstActive(SpriteState[] pool, int count) {
        for (int i = 0; i < count; i++) {
            if (pool[i].active) {
                return pool[i];
            }
        }
        return null;
    }

    /** Sends the stage clock to the final boss row, weakens the boss and waits for its kill. */
    private static void killFinalBoss(final Game g, int row, int tick, final int type) throws Exception {
        final GameScreen s = g.screen;
        // Jumping the spawn row ahead and setting the clock four ticks before the row's tick lets
        // the schedule reach the boss row within a few ticks; row and tick go together, for
        // example row 140 at tick 1630 for level 1.
        s.spawnIndex = row;
        s.stageClock = tick - 4;
        g.waitFor("the final boss", 20, () -> g.enemy(type) != null);
        // kill keeps the boss at one health point with the player under it, so the player's own
        // shots finish it; stageCleared is the sign that the stage ended.
        g.kill(type, "the final boss killed", () -> s.stageCleared);
    }

    /**
     * Renders one frame off screen at 176 by 220 and counts the pixels whose RGB, with alpha
     * masked off, equals rgb; with rgb 0 the count is unused and the call only shows that painting
     * does not throw.
     */
    private static int countPixels(GameScreen s, int rgb) {
        Image img = Image.createImage(176, 220);
        s.paint(img.getGraphics());
        int[] px = new int[176 * 220];
        img.getRGB(px, 0, 176, 0, 0, 176, 220);
        int n = 0;
        for (int p : px) {
            n += (p & 0xffffff) == rgb ? 1 : 0;
        }
        return n;
    }

    @Test
    public void splashLoadingThenTitleWithResourcesLoaded() throws Exception {
        final Game g = Game.start();
        final GameScreen s = g.screen;
        final List<Integer> states = new ArrayList<>();
        // Polls gameState on its own thread and appends only changes, so the list records the
        // order of states, such as 2000, 0, 2, and stops once the last entry is 2.
        Thread sampler = new Thread(() -> {
            while (states.isEmpty() || states.get(states.size() - 1) != 2) {
                if (states.isEmpty() || states.get(states.size() - 1) != s.gameState) {
                    states.add(s.gameState);
                }
                Thread.yield();
            }
        });
        sampler.setDaemon(true);
        sampler.start();
        // join gives up after 40 s even if the title never comes, and the daemon flag keeps a
        // stuck sampler from holding the JVM open.
        sampler.join(40000);
        assertEquals(2000, (int) states.get(0));
        // indexOf returns -1 for a state never seen, so requiring indexOf(0) > 0 also fails when
        // loading was skipped.
        assertTrue("splash, then loading, then title: " + states,
                states.indexOf(0) > 0 && states.indexOf(2) > states.indexOf(0));
        assertTrue((Integer) g.get("loadProgress") > 270);
        for (Object[] images : new Object[][] {GameScreen.titleImages, GameScreen.menuImages, GameScreen.hudImages}) {
            for (Object image : images) {
                assertNotNull(image);
            }
        }
        // A positive third entry in row 1 shows the row's text was split at its separator and not
        // read as one value.
        assertEquals(176, GameScreen.moveTable.length);
        assertTrue("Move1 rows are split at their separator", GameScreen.moveTable[1][2] > 0);
        assertTrue("TIME_SHOW is read", s.timeTable[0][0] > 0 && s.timeTable[2][186] >= s.timeTable[2][0]);
        // players is read by reflection; every entry must have been created during loading.
        for (Object player : (Object[]) g.get("players")) {
            assertNotNull(player);
        }
    }

    @Test
    public void mainMenuCursorMovesAndWraps() throws Exception {
        final Game g = Game.start().atTitle();
        final GameScreen s = g.screen;
        // key sends each press through the display's event queue and waits for it, so the cursor
        // can be checked right after without polling.
        g.key(Game.LSK);
        g.waitFor("the main menu", 10, () -> s.inTitleMenu && !s.isSlidingOut);
        assertEquals(1, s.menuCursor);
        g.key(Game.DOWN);
        assertEquals(2, s.menuCursor);
        // The cursor runs 1 to 7: from 2, two UP presses pass 1 and wrap to 7, and DOWN from 7
        // wraps back to 1.
        g.key(Game.UP, Game.UP);
        assertEquals(7, s.menuCursor);
        g.key(Game.DOWN);
        assertEquals(1, s.menuCursor);
        g.key(Game.LSK);
        assertFalse(s.inTitleMenu);
    }

    @Test
    public void newGameStoresDifficultyAndOpensLevelOneDialog() throws Exception {
        final Game g = Game.start().atTitle();
        final GameScreen s = g.screen;
        g.key(Game.SELECT);
        g.waitFor("the difficulty choice", 10, () -> s.inChoiceDialog && !s.slidingIn && !s.foldingIn);
        // DOWN moves the choice from 0 to 1; the asserts below show 1 is hard mode, kept in
        // settings[2] and in byte 2 of record 1.
        g.key(Game.DOWN);
        assertEquals(1, s.difficultyChoice);
        g.key(Game.SELECT);
        g.dialog("the story dialog", 1);
        assertEquals(1, s.settings[2]);
        assertEquals("hard mode is saved in record 1", 1, Game.record(1)[2]);
        assertEquals(1, s.levelNumber);
        assertEquals(1, s.mapNumber);
        // The portrait of the first line's speaker must be loaded while the dialog is open.
        assertNotNull("the speaker's portrait", GameScreen.faceImages[s.lineSpeakerIds[0]]);
    }

    @Test
    public void storyDialogPagesAndClosesIntoPlay() throws Exception {
        final Game g = Game.start();
        final GameScreen s = g.screen;
        g.newGame();
        g.idle();
        int lines = s.lineCount;
        assertTrue(lines > 1);
        g.key(Game.LSK);
        assertTrue("the next page or line", s.pageIndex == 2 || s.lineIndex == 1);
        // Each left soft key press shows the next line or page; the loop stops once exitRequested
        // shows the dialog closing, and gives up after 40 presses.
        for (int i = 0; i < 40 && !s.exitRequested; i++) {
            g.key(Game.LSK);
        }
        assertEquals(lines, s.lineIndex);
        g.waitFor("play", 20, () -> s.gameState == 3 && !s.hudHidden && !s.exitRequested);
        assertNotNull("play images", s.sprites[0]);
        assertNotNull(GameScreen.etcImages[0]);
        // Closing the dialog loads the play images and releases the portraits.
        assertNull("portraits released", GameScreen.faceImages[0]);
    }

    @Test
    public void playMovesFiresSpawnsUsesItemsAndCharges() throws Exception {
        final Game g = Game.start();
        final GameScreen s = g.screen;
        g.newGame();
        g.play();
        int x = s.player.x;
        int y = s.player.y;
        // The RIGHT hold is twice as long as the LEFT one, so it carries the player past the
        // starting x; the 3 s hold then pins the player at the right edge.
        g.hold(Game.LEFT, 400);
        assertTrue(s.player.x < x);
        g.hold(Game.RIGHT, 800);
        assertTrue(s.player.x > x);
        g.hold(Game.UP, 400);
        assertTrue(s.player.y < y);
        y = s.player.y;
        g.hold(Game.DOWN, 200);
        assertTrue(s.player.y > y);
        g.hold(Game.RIGHT, 3000);
        assertTrue("the right bound", s.player.x >= 160 && s.player.x < 166);

        // No fire key has been pressed, so the shot comes without one; enemiesSpawned > 0 shows
        // the enemy came from the stage schedule.
        g.waitFor("a shot", 5, () -> firstActive(s.shots, 25) != null);
        g.waitFor("a scheduled enemy", 10, () -> firstActive(s.enemies, 24) != null && s.enemiesSpawned > 0);

        // Holding SELECT builds energyLevel until energyPulse marks a full charge, and only the
        // release starts the charged attack.
        g.press(Game.SELECT);
        g.waitFor("charging", 5, () -> s.energyLevel > 0);
        g.waitFor("a full charge", 5, () -> s.energyPulse);
        g.release(Game.SELECT);
        g.waitFor("the charged attack", 5, () -> s.chargeAttackActive);
        g.waitFor("the charged attack to end", 20, () -> !s.chargeAttackActive);

        final int y0 = s.player.y;
        // Each poll either moves the player onto a dropped item of kind 3 or more, or weakens
        // every live enemy carrying such an item and puts the player under it at the starting
        // height so its kill drops the item; the wait ends once two items are held.
        g.waitFor("two items dropped by the level's enemies and picked up", 60, () -> {
            for (int i = 0; i < 5; i++) {
                if (s.coins[i].active && s.coins[i].item >= 3) {
                    s.player.x = s.coins[i].x;
                    s.player.y = s.coins[i].y;
                    return s.heldItemCount >= 2;
                }
            }
            for (int i = 0; i < 24; i++) {
                SpriteState e = s.enemies[i];
                if (e.active && !e.dead && e.item >= 3) {
                    e.health = Math.min(e.health, 1);
                    s.player.x = e.x;
                    s.player.y = y0;
                }
            }
            return s.heldItemCount >= 2;
        });
        int kept = s.itemQueue[0];
        int used = s.itemQueue[1];
        // Codes 49 and 51 are the MIDP number keys 1 and 3: 1 moves the selection to slot 1 and 3
        // uses the item there, which shows as hitFrontActive for item 3, hitAroundActive for item
        // 4 and shieldActive for any other.
        g.hold(49, 300);
        assertEquals("1 changes the item", 1, s.selectedItemSlot);
        g.hold(51, 200);
        assertTrue("3 uses the item", used == 3 ? s.hitFrontActive : used == 4 ? s.hitAroundActive : s.shieldActive);
        // Using an item leaves one held item, sends the selection back to slot 0 and clears slot
        // 1, while slot 0 keeps its item.
        assertEquals(1, s.heldItemCount);
        assertEquals(0, s.selectedItemSlot);
        assertEquals(kept, s.itemQueue[0]);
        assertEquals(0, s.itemQueue[1]);

        g.waitFor("the item's effect to end", 20, () -> !s.hitFrontActive && !s.hitAroundActive);
        // hideNotify suspends the game and the sleep lets the game thread settle, so the direct
        // fireVolley call below does not race a play tick that moves or frees shots.
        s.hideNotify();
        Thread.sleep(200);
        // A power level 1 volley with only slots 20-22 free takes all three, one stage each.
        s.player.hitPoints = 3;
        s.idleTicks = 5;
        for (int i = 0; i < 25; i++) {
            s.shots[i].active = i < 20 || i > 22;
        }
        // fireVolley is not public, so it is looked up and called through reflection.
        Method volley = GameScreen.class.getDeclaredMethod("fireVolley");
        volley.setAccessible(true);
        volley.invoke(s);
        for (int i = 20; i <= 22; i++) {
            assertTrue(s.shots[i].active);
            assertEquals("the centre shot, then the two side shots", i - 20, s.shots[i].speed);
        }
    }

    @Test
    public void pauseMenuEntriesWork() throws Exception {
        final Game g = Game.start();
        final GameScreen s = g.screen;
        g.newGame();
        g.play();
        // In play the left soft key opens the pause menu with a cursor from 0 to 6, so UP from 0
        // wraps to 6 and DOWN brings it back to 0, resume.
        g.key(Game.LSK);
        g.idle();
        assertTrue(s.menuOpen);
        assertEquals(0, s.menuCursor);
        g.key(Game.UP);
        assertEquals("the cursor wraps", 6, s.menuCursor);
        g.key(Game.DOWN);
        // An unchanged stageClock after 300 ms shows that play is frozen while the menu is open.
        int clock = s.stageClock;
        Thread.sleep(300);
        assertEquals("play stops while the menu is open", clock, s.stageClock);
        g.key(Game.SELECT);
        g.idle();
        assertFalse("resume", s.menuOpen);

        g.key(Game.LSK);
        g.idle();
        // Number keys pick pause menu entries directly: 4 (code 52) opens help, state 6, and 5
        // (code 53) opens the records, state 8, whose back key returns to play, state 3; 6 opens
        // the options and 3 the load pick.
        g.key(52);
        assertEquals("help", 6, s.gameState);
        g.key(Game.LSK);
        g.key(53);
        assertEquals("records", 8, s.gameState);
        g.key(Game.LSK);
        assertEquals(3, s.gameState);
        g.key(54);
        g.idle();
        assertTrue("options", s.inSoundDialog);
        g.key(Game.LSK);
        g.idle();
        g.key(51);
        g.idle();
        assertTrue("load", s.inLoadModePick);
        g.key(Game.LSK);
        g.idle();

        // Key 2 (code 50) restarts: it asks the difficulty again, and the score set to 1234
        // beforehand is back to 0 once level 1 reopens.
        g.key(50);
        g.idle();
        assertTrue("restart asks the difficulty", s.inChoiceDialog);
        s.player.score = 1234;
        g.key(Game.SELECT);
        g.dialog("level 1 again", 1);
        assertFalse(s.menuOpen);
        assertEquals(0, s.player.score);

        g.play();
        g.key(Game.LSK);
        g.idle();
        // Key 7 (code 55) leaves play for the title with the menu closed.
        g.key(55);
        g.atTitle();
        assertFalse(s.menuOpen);
    }

    @Test
    public void finalBossLeadsToResultsAndNextLevel() throws Exception {
        final Game g = Game.start();
        final GameScreen s = g.screen;
        g.newGame();
        g.play();
        // Row 140 at tick 1630 with monster type 6 brings the level 1 final boss.
        killFinalBoss(g, 140, 1630, 6);
        // A fire press and release after the kill must not undo stageCleared.
        g.key(Game.SELECT);
        assertTrue("releasing fire keeps the stage clear", s.stageCleared);
        g.waitFor("the results screen", 40, () -> s.gameState == 4);
        g.waitFor("the first results tick", 5, () -> s.stageClock > 0);
        // A 250 ms hold early in the results jumps to the end: resultStep reaches 11 or more while
        // the state stays 4.
        g.hold(Game.LSK, 250);
        assertEquals("an early key shows every line at once", 4, s.gameState);
        assertTrue(s.resultStep >= 11);
        // The percent uses integer division: 18 kills of 24 spawned give killPercent 75 and
        // killBonus 7500, and health 2 gives healthBonus (2 + 1) * 200 = 600, both added to
        // scoreValue.
        assertEquals(s.killCount * 100 / s.enemiesSpawned, s.killPercent);
        assertEquals(s.killPercent * 100, s.killBonus);
        assertEquals((s.player.health + 1) * 200, s.healthBonus);
        assertEquals(s.scoreValue + s.killBonus + s.healthBonus, s.player.score);
        // Byte 0 of record 1 holds the highest unlocked level, now 2.
        assertEquals("level 2 unlocked", 2, Game.record(1)[0]);
        Thread.sleep(300);
        // After a pause, a second hold leaves the results for the level 2 dialog, with map 2,
        // stageCleared reset and the clock started again.
        g.hold(Game.LSK, 250);
        g.dialog("the level 2 dialog", 2);
        assertEquals(2, s.mapNumber);
        assertFalse(s.stageCleared);
        assertTrue("the stage clock starts again", s.stageClock <= 1);
    }

    @Test
    public void finishingLevelFiveRecordsTheScoreAndReturnsToTitle() throws Exception {
        Game g = Game.start().atTitle();
        // Record 1 is written before the restart so that the new MIDlet reads it: byte 0 unlocks
        // level 5, byte 1 turns sound on and byte 2 picks easy.
        Game.setRecord(1, new byte[] {5, 1, 0, 1});
        g = g.restart();
        final GameScreen s = g.screen;
        // Main menu entry 2 opens the mode pick; SELECT takes the first mode, the level pick, and
        // key 5 (code 53) starts level 5.
        g.titleMenu(2, "the mode choice", () -> s.inLoadModePick);
        g.key(Game.SELECT);
        g.idle();
        g.key(53);
        g.dialog("the level 5 dialog", 5);
        g.play();
        // Row 175 at tick 2131 with type 50 brings the level 5 final boss.
        killFinalBoss(g, 175, 2131, 50);
        // resultStep above 10 shows the results have finished stepping in, and gameCompleted marks
        // the last level.
        g.waitFor("the results screen", 40, () -> s.gameState == 4 && s.resultStep > 10);
        assertTrue(s.gameCompleted);
        int score = s.player.score;
        assertTrue(score > 0);
        // Leaving the last level's results returns to the title at level 1 and puts the score
        // first in the list; record 2 holds five big-endian 4-byte ints, so one score gives score,
        // 0, 0, 0, 0.
        g.hold(Game.LSK, 250);
        g.atTitle();
        assertEquals(1, s.levelNumber);
        assertEquals(score, s.highScores[0]);
        assertArrayEquals(Game.ints(score, 0, 0, 0, 0), Game.record(2));
    }

    @Test
    public void healthBelowZeroEndsTheGame() throws Exception {
        final Game g = Game.start();
        final GameScreen s = g.screen;
        g.newGame();
        g.play();
        // Each poll turns blinking off, caps health at 0 and moves the player onto the first live
        // enemy shot, so that the next hit takes health below zero.
        g.waitFor("the player hit below zero health", 40, () -> {
            if (s.player.dead) {
                return true;
            }
            s.blinking = false;
            s.player.health = Math.min(s.player.health, 0);
            SpriteState shot = firstActive(s.enemyShots, 40);
            if (shot != null) {
                s.player.x = shot.x;
                s.player.y = shot.y;
            }
            return false;
        });
        g.waitFor("game over", 10, () -> s.gameLost && !s.player.active);
        // The game-over message is found by painting a frame and counting pixels of colour
        // 0xff2000.
        assertTrue("the game-over message", countPixels(s, 0xff2000) > 0);
        g.key(Game.LSK);
        g.idle();
        assertTrue(s.menuOpen);
        // After game over the menu opens on entry 1 and UP wraps to 6, since entry 0, resume, is
        // left out.
        assertEquals(1, s.menuCursor);
        g.key(Game.UP);
        assertEquals("the game-over menu has no resume entry", 6, s.menuCursor);
    }

    @Test
    public void loadStartsAnUnlockedStageWithItsSavedState() throws Exception {
        Game g = Game.start().atTitle();
        // Record 1 unlocks stages up to 2; the asserts below map record 4's ten big-endian ints
        // onto hitPoints 5, items 3 and 4, two held items, slot 1 and health 12, while the score
        // still starts at 0.
        Game.setRecord(1, new byte[] {2, 1, 0, 1});
        Game.setRecord(4, Game.ints(5, 777, 3, 4, 0, 0, 0, 2, 1, 12));
        g = g.restart();
        final GameScreen s = g.screen;
        g.titleMenu(2, "the mode choice", () -> s.inLoadModePick);
        g.key(Game.SELECT);
        g.idle();
        assertTrue(s.inLoadLevelPick);
        // Key 3 on a locked stage does nothing: the pick stays open and no load is requested.
        g.key(51);
        assertTrue("stage 3 is locked", s.inLoadLevelPick && !GameScreen.loadGameRequested && !s.pendingLoadGame);
        // Two DOWN presses from 0 land on 0 again, so the list wraps over two entries, stages 1
        // and 2.
        g.key(Game.DOWN, Game.DOWN);
        assertEquals("the list holds the two unlocked stages", 0, s.loadLevelCursor);
        // Key 2 (code 50) loads stage 2 straight from the list.
        g.key(50);
        g.dialog("the stage 2 dialog", 2);
        assertEquals(5, s.player.hitPoints);
        assertEquals(12, s.player.health);
        assertEquals(3, s.itemQueue[0]);
        assertEquals(4, s.itemQueue[1]);
        assertEquals(2, s.heldItemCount);
        assertEquals(1, s.selectedItemSlot);
        assertEquals(0, s.player.score);
    }

    @Test
    public void helpTextIsWrappedAndScrolls() throws Exception {
        final Game g = Game.start();
        final GameScreen s = g.screen;
        g.titleMenu(3, "help", () -> s.gameState == 6);
        String help = TextResources.getText(0);
        StringBuilder joined = new StringBuilder();
        int lines = 0;
        for (String line : s.helpLines) {
            if (line != null) {
                // A wrapped line may run at most two characters past charsPerLine; joined, the
                // lines must equal the help text up to its last '&' with every '&' removed, so
                // wrapping neither drops nor adds text.
                assertTrue(line, line.length() <= GameScreen.charsPerLine + 2);
                joined.append(line);
                lines++;
            }
        }
        assertTrue(lines > GameScreen.visibleRows);
        assertEquals(help.substring(0, help.lastIndexOf('&')).replace("&", ""), joined.toString());
        // UP at row 0 stays at 0 with no wrap; two DOWN presses give 2 and one UP gives 1.
        g.key(Game.UP);
        assertEquals(0, g.get("helpScrollRow"));
        g.key(Game.DOWN, Game.DOWN);
        assertEquals(2, g.get("helpScrollRow"));
        g.key(Game.UP);
        assertEquals(1, g.get("helpScrollRow"));
        g.key(Game.LSK);
        assertEquals(2, s.gameState);
    }

    @Test
    public void recordsShowTheStoredScoresInOrder() throws Exception {
        Game g = Game.start().atTitle();
        // Five scores are written as big-endian ints before the restart so that the new MIDlet
        // reads them into highScores.
        Game.setRecord(2, Game.ints(900, 700, 500, 300, 100));
        g = g.restart();
        final GameScreen s = g.screen;
        g.titleMenu(4, "records", () -> s.gameState == 8);
        assertArrayEquals(new int[] {900, 700, 500, 300, 100}, s.highScores);
        // Painting the records screen must not throw; the count is not checked.
        countPixels(s, 0);
        g.key(Game.LSK);
        assertEquals(2, s.gameState);
    }

    @Test
    public void soundOptionTogglesIsSavedAndGatesMusic() throws Exception {
        Game g = Game.start();
        GameScreen s = g.screen;
        g.atTitle();
        // currentPlayer 0 means the title music is playing; it is read by reflection.
        g.waitFor("the title music", 5, () -> (Integer) g.get("currentPlayer") == 0);
        g.titleMenu(5, "the sound option", () -> s.inSoundDialog);
        // Each SELECT toggles the sound, so one press turns it off and two more leave it off
        // again.
        g.key(Game.SELECT);
        assertEquals(0, s.settings[1]);
        g.key(Game.SELECT, Game.SELECT);
        assertEquals(0, s.settings[1]);
        g.key(Game.LSK);
        assertFalse(s.inSoundDialog);
        // Byte 1 of record 1 holds the sound setting, and byte 0 still holds unlocked level 1.
        assertEquals("saved in record 1", 0, Game.record(1)[1]);
        assertEquals("record 1 keeps the unlocks", 1, Game.record(1)[0]);

        // The restarted MIDlet reads sound off back, and 300 ms later currentPlayer is still -1,
        // so no music has started.
        final Game again = g.restart().atTitle();
        assertEquals("read back on the next start", 0, again.screen.settings[1]);
        Thread.sleep(300);
        assertEquals("no music while the sound is off", -1, (int) (Integer) again.get("currentPlayer"));
    }

    @Test
    public void aboutScreenAndBack() throws Exception {
        final Game g = Game.start();
        final GameScreen s = g.screen;
        g.titleMenu(6, "about", () -> s.gameState == 7);
        // Painting the about screen must not throw; the count is not checked.
        countPixels(s, 0);
        g.key(Game.LSK);
        assertEquals(2, s.gameState);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        final Game g = Game.start();
        // Entry 7 ends the MIDlet; flush returns early once its context is gone, so the final key
        // press does not fail while the emulator tears it down.
        g.titleMenu(7, "the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(g.midlet) == null);
    }

    @Test
    public void suspendInPlayResumesIntoThePauseMenu() throws Exception {
        final Game g = Game.start();
        final GameScreen s = g.screen;
        g.newGame();
        g.play();
        // hideNotify suspends play to state 9 and freezes stageClock; showNotify returns to state
        // 3 with the pause menu open on resume, cursor 0.
        s.hideNotify();
        assertEquals(9, s.gameState);
        int clock = s.stageClock;
        Thread.sleep(300);
        assertEquals("play is suspended", clock, s.stageClock);
        s.showNotify();
        assertEquals(3, s.gameState);
        assertTrue(s.menuOpen);
        assertEquals(0, s.menuCursor);
    }
}
