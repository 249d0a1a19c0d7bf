import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameScreen extends GameCanvas implements Runnable, CommandListener {
    public static final int maxChars = 5;
    static int commonImageSlots = 105;
    static int extraImageSlots = 117;
    static int bonusImageBase = 105;
    static int bossSpriteBase = 121;
    static int chapter3Base = 153;
    static int bossTwoSpriteBase = 182;
    static int chapter5Base = 194;
    public int choiceIndex;
    private static Player[] musicPlayers = new Player[5];
    public int frame = 0;
    public static final int STATE_MENU = 2;
    public boolean screenState = false;
    public int[] slotTimes = new int[25];
    public int[] segmentYs = new int[25];
    public int[] monsterHealth = new int[41];
    public int[] levelData = new int[41];
    public int[] slotValues = new int[41];
    Image backgroundImage;
    protected Command softCommand = new Command(" ", Command.OK, 0);
    protected static final Font smallFont = Font.getFont(0, 0, 0);
    public final short[][] timeTable = new short[3][187];
    public final int[] stageEnd = {934, 980, 1050, 960, 1160, 1195};
    public final int[] stageRestart = {671, 710, 800, 700, 1040, 1002};
    public final int[] stageRestartIndex = {61, 62, 60, 52, 55, 86};
    public final int[] bossEnd = {1900, 1870, 2020, 1820, 2240, 2350};
    public final int[] bossRestart = {1629, 1631, 1920, 1617, 2100, 2130};
    public final int[] bossRestartIndex = {140, 140, 145, 119, 133, 175};
    public boolean pendingOpen = false;
    public boolean pendingReturn = false;
    public boolean pendingReset = false;
    public boolean pendingAttack = false;
    public int gameState = 2000;
    public int animFrame = 0;
    public int scrollOffset;
    public int[] ammoCounts;
    public int keyTimer;
    public boolean keyHeld = false;
    public int frameCount = 0;
    public int idleTicks = 0;
    public boolean key1Pressed = false;
    public boolean isMelee = false;
    public boolean key3Pressed = false;
    public boolean downPressed = false;
    public boolean firePressed = false;
    public boolean isBowing = false;
    public boolean isGuarding = false;
    public int coins2 = 0;
    public boolean isMoving = false;
    public int shakeLevel = 0;
    public boolean hitFrontActive = false;
    public boolean hitAroundActive = false;
    public boolean actionPending = false;
    public int levelNumber;
    public int phase;
    public int fadeCounter = 0;
    public int deathTimer;
    public boolean hudHidden = false;
    public boolean animPaused = false;
    public boolean leavingStage = false;
    public int dialogLine = 0;
    public int index = 0;
    public int menuCursor = 1;
    public int optionCursor = 1;
    public boolean menuOpen;
    public boolean inOptionDialog = false;
    public int energyLevel = 0;
    public boolean fireArmed = false;
    public boolean energyPulse = false;
    public boolean dead2 = false;
    public int attackMode;
    public int loopIndex;
    public int[] data;
    public int spawnIndex = 0;
    public int bombSlot = 0;
    public int delay = 0;
    public int swapTimer;
    public int cooldown;
    public int stepCount;
    public int dialogIndex = 0;
    public boolean gameOver = false;
    public boolean dead = false;
    public SpriteState player = null;
    public SpriteState[] enemies = null;
    public int attackType;
    public boolean fireHeld = false;
    public boolean blinking = false;
    public int cellsWanted;
    public int spawnCount;
    public int killCount;
    public int bonusCount;
    public int lives;
    public int timerSeconds;
    public int scoreValue;
    public boolean bossActive = false;
    public boolean bossSpawned = false;
    public int bossIndex;
    public int anchorX;
    public int anchorY;
    public boolean finished = false;
    public boolean inOptionMenu = false;
    public int attackTicks;
    public boolean gameCompleted = false;
    public boolean gravityOn;
    public boolean inChoiceDialog = false;
    public int mode;
    public byte[] flags2 = new byte[4];
    public int resultStep;
    public final short[] offsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
    public int extraCounter = 0;
    private boolean alive = false;
    private boolean fireLocked = false;
    private boolean hasSaveItem = false;
    protected Image[] sprites = new Image[commonImageSlots + extraImageSlots];
    private Image monternetLogo = null;
    private Image backBuffer = null;
    private Image boxImage = null;
    int loadedCount = 0;
    static Image[] titleImages = new Image[2];
    static Image[] menuImages = new Image[20];
    static Image[] hudImages = new Image[5];
    static Image[] raceImages = new Image[4];
    static boolean unfoldZero = false;
    static boolean finishedFlag = false;
    static int leftCmdIndex = -1;
    static int rightCmdIndex = -1;
    public boolean needsRedraw = false;
    public int loadProgress2 = 0;
    public static final int backgroundColor = 12639680;
    int slideOffset = 0;
    int slideHeight = 0;
    boolean slidingIn = false;
    boolean isSlidingOut = false;
    int panelSlide = -176;
    int panelDelta = 0;
    int panelShift = 0;
    boolean foldingIn = false;
    boolean exitRequested = false;
    static int fontHeight = smallFont.getHeight();
    int cursorOffset = 0;
    boolean menuDelayActive = false;
    static int progressWidth = 0;
    public boolean hurtFlag = false;
    public int chargeFrames = 0;
    public boolean skipNextLoad = false;
    boolean choicePending = false;
    boolean pendingAction = false;
    private int splashTicks = 0;
    public int pageIndex = 0;

    /**
     * Reads images from a packed resource: each entry is a 5-byte size header followed by the image bytes.
     */
    protected void loadImages(String fileName, Image[] targetArray, int skipCount, int startIndex, int loadCount) {
        // Reads entries in sequence. Each entry is a 5-byte header, turned into a byte count by
        // parseDigits, followed by that many image bytes; skipCount entries are passed over before
        // loadCount entries are decoded into targetArray from startIndex onward.
        byte[] imageBuffer = null;
        int imageSize = 0;
        Image image = null;

        try {
            byte[] numberBuffer = new byte[5];
            InputStream is = getClass().getResourceAsStream(fileName);

            // Skipping still has to read each header, because entry lengths vary and the only way
            // to find the next entry is to read the size of the current one.
            for (int i = 0; i < skipCount; i++) {
                is.read(numberBuffer);
                int size = parseDigits(numberBuffer);
                is.skip(size);
            }

            int readCount = loadCount;
            int targetIndex = startIndex;

            // One pass per image. If one image fails to decode, that slot keeps its old contents,
            // but targetIndex still advances so the remaining images stay in their own slots.
            while (readCount > 0) {
                is.read(numberBuffer);
                imageSize = parseDigits(numberBuffer);

                // A new buffer is made for every entry and released right after decoding, so only
                // one compressed image is held at a time.
                imageBuffer = new byte[imageSize];
                is.read(imageBuffer);

                try {
                    image = Image.createImage(imageBuffer, 0, imageSize);
                    targetArray[targetIndex] = image;
                } catch (Exception e) {
                    System.out.println(targetIndex + " byImageBufferArray: " + imageBuffer.length + ", nImageSize: " + imageSize);
                }

                imageBuffer = null;

                // The short pause plus the forced repaint let the progress bar move while the
                // loading thread is still busy.
                sleepFor(10);
                // Progress is counted two ways. In state 0x89 it is the share of this one call:
                // loading 4 of 8 gives 50. In the startup states below 2 it is a running count
                // over all startup loads out of 26: 13 loaded gives 50, and the value is capped at
                // 100.
                if (gameState == 0x89) {
                    loadProgress2 = 100 * (targetIndex - startIndex) / loadCount;
                } else if (gameState < 2) {
                    loadedCount++;
                    progressWidth = loadedCount * 100 / 26;
                    if (progressWidth > 99)
                        progressWidth = 100;
                }
                repaint();
                serviceRepaints();
                readCount--;
                targetIndex++;
            }

            is.close();
            is = null;
            image = null;
        } catch (Exception e) {
            System.out.println("loadcompng: error" + e);
        }
    }

    /**
     * Empties the stage-specific sprite slots, from commonImageSlots up to the end of the array,
     * before loading the picture for the given stage. Stage numbers outside 1 to 5 load nothing.
     */
    public void loadStageImages(int stageNum, boolean isSplashScreen) {

        // Clearing these slots first, then collecting garbage and pausing, frees the previous
        // stage's images before the new ones are decoded, so both sets are never held in memory
        // together.
        for (int i = commonImageSlots; i < commonImageSlots + extraImageSlots; i++)
            sprites[i] = null;
        System.gc();
        sleepFor(500);
        // Outside the splash screen, the title and menu images are released and the faces are
        // loaded only once, because raceImages stays filled across stages.
        if (!isSplashScreen) {
            System.out.println("load imgCommon and etc...");

            if (titleImages[0] != null) {
                System.out.println("release title image=============");
                for (int i = 0; i < titleImages.length; i++)
                    titleImages[i] = null;
            }
            if (menuImages[0] != null) {
                System.out.println("release menu image=============");
                for (int i = 0; i < menuImages.length; i++)
                    menuImages[i] = null;
            }
            System.gc();
            sleepFor(500);
            if (raceImages[0] == null) {
                System.out.println("load faces=============");
                loadImages("/face.dat", raceImages, 0, 0, raceImages.length);
            }
            System.gc();
            sleepFor(100);
        }
        try {
            if (stageNum == 1)
                loadImages("/part1.dat", sprites, 0, bonusImageBase, 1);
            else if (stageNum == 2)
                loadImages("/part2.dat", sprites, 0, bossSpriteBase, 1);
            else if (stageNum == 3)
                loadImages("/part4.dat", sprites, 0, chapter3Base, 1);
            else if (stageNum == 4)
                loadImages("/part5.dat", sprites, 0, bossTwoSpriteBase, 1);
            else if (stageNum == 5)
                loadImages("/part6.dat", sprites, 0, chapter5Base, 1);
            System.gc();
            sleepFor(100);
        } catch (Exception ignored) {
        }

    }

    public void loadUiImages() {

        loadImages("/ttl.dat", titleImages, 0, 0, titleImages.length);
        loadImages("/menu.dat", menuImages, 0, 0, menuImages.length);
        loadImages("/animenu.dat", hudImages, 0, 0, hudImages.length);
    }

    /**
     * Startup loading: the time table, the UI images, and five MIDI players from /0.mid to /4.mid.
     * gameState is set to 1 after the UI images load so the screen can show that progress.
     */
    public void initResources() {

        int i;
        try {
            loopIndex = 0;
            System.gc();
            sleepFor(50);

            loadShortTable("/TIME_SHOW.dat", timeTable, (short) 946);
            System.out.println("load UI image...");
            System.out.println("Free memory3: " + Runtime.getRuntime().freeMemory());
            loadUiImages();

            System.out.println("load UI image OK");
            gameState = 1;

            repaint();
            serviceRepaints();

            i = 0;
            try {
                // A failure on any track stops the loop, leaving that player and the ones after it
                // null. The game keeps running without them.
                for (; i < 5; i++) {
                    InputStream is = getClass().getResourceAsStream("/" + i + ".mid");
                    musicPlayers[i] = Manager.createPlayer(is, "audio/midi");
                    musicPlayers[i].realize();
                }
            } catch (Exception ignored) {
            }
            System.gc();

        } catch (Exception ignored) {
        }

    }

    /**
     * Main loop, one iteration per tick. Panel and menu animations advance first, then gameState
     * picks the work; states that finish with continue skip the gameplay update below.
     */
    public void run() {
        while (true) {
            if (gameState != 4) {
                needsRedraw = false;
            }
            // The menu action fires after the delay: cursorOffset climbs 0, 16, ... 112 over 7
            // ticks, and only then is the item activated.
            if (menuDelayActive) {
                if (cursorOffset < 100)
                    cursorOffset += 16;
                else {
                    menuDelayActive = false;
                    cursorOffset = 0;
                    activateMenuItem();
                }
            }

            if (inOptionMenu || (menuOpen && !hudHidden)) {
                // The panel slides from -176 to 0 in steps of 16, which takes 11 ticks. panelDelta
                // is different: it is run down to zero inside one tick.
                if (foldingIn) {
                    if (panelSlide != 0) {
                        panelSlide += 16;
                    }
                    while (panelDelta != 0) {
                        if (panelDelta > 0) {
                            panelDelta -= 4;
                            if (panelDelta < 0) {
                                panelDelta = 0;
                                panelShift = 0;
                            } else
                                panelShift += 2;
                        } else {
                            panelDelta += 4;
                            if (panelDelta > 0) {
                                panelDelta = 0;
                                panelShift = 0;
                            } else
                                panelShift -= 2;
                        }
                        repaint();
                    }
                    if (panelSlide == 0 && panelDelta == 0) {
                        foldingIn = false;
                    }
                }
                // Closing slides the panel back to -176. The pending open or return only takes
                // effect once the slide has finished.
                if (exitRequested && !foldingIn && !hudHidden) {
                    if (panelSlide != -176) {
                        panelSlide -= 16;
                    } else {
                        exitRequested = false;
                        System.out.println("unfold complete 1");
                        if (pendingOpen || pendingReturn) {
                            gameState = 3;
                        }
                        if (choicePending) {
                            choicePending = false;
                        }
                        if (pendingAction) {
                            pendingAction = false;
                        }

                        inChoiceDialog = false;
                        inOptionDialog = false;
                        menuOpen = false;
                    }
                }
            }
            switch (gameState) {
                case 0:
                    repaint();
                    loadStrings();
                    initResources();
                    loadGame(1);

                    advanceChapter(true);
                    backgroundImage = null;
                    boxImage = null;
                    monternetLogo = null;
                    backBuffer = null;
                    System.gc();
                    loadGameAssets();
                    gameState = STATE_MENU;
                    continue;
                case 1:
                    repaint();
                    sleepFor(50);

                    System.gc();
                    gameState = STATE_MENU;
                    loadGameAssets();
                    continue;
                // During a slide, slideOffset climbs to 176 in steps of 16. After that, three more
                // 100 ms ticks pass before the choice dialog or option menu appears.
                case STATE_MENU:
                    if (slidingIn || isSlidingOut) {

                        if (slideOffset >= 176) {
                            slideHeight++;

                            sleepFor(100);

                            if (slideHeight > 2) {
                                if (slidingIn) {
                                    slidingIn = false;
                                    openChoiceDialog();
                                    inOptionMenu = true;
                                    menuCursor = 1;
                                } else if (isSlidingOut) {
                                    isSlidingOut = false;
                                    inOptionMenu = true;
                                }
                                slideOffset = 0;
                                slideHeight = 0;
                            }
                        }

                        if (slideOffset < 176) {
                            slideOffset += 16;
                        }
                    }
                    // The unfold flags are consumed here. They start the closing slide and mark a
                    // return or an open, which is handled once the panel has fully closed.
                    if (unfoldZero) {
                        unfoldZero = false;
                        exitRequested = true;
                        System.out.println("unfold 0");
                        pendingReturn = true;
                        continue;
                    }
                    if (finishedFlag) {
                        finishedFlag = false;
                        pendingOpen = true;
                        exitRequested = true;
                        System.out.println("unfold 1");
                        sleepFor(100);
                        continue;
                    }
                    if (pendingReset) {
                        resetLevel();

                        advanceChapter(true);
                        repaint();
                        menuCursor = 1;
                        menuOpen = false;
                        delay = 2;
                        inOptionMenu = false;
                        pendingReset = false;
                    }

                    player.y = 300;
                    if (inOptionMenu) {
                        clearEnemies();
                    } else {
                        setMenuState(0);
                    }
                    break;
                case 3:
                    break;

                case 4:
                    hasSaveItem = false;
                    fireLocked = false;
                    if (menuOpen) {
                        clearEnemies();
                    } else {
                        setMenuState(3);
                    }

                    // first tick of the results screen: add the stage bonus to the score
                    if (delay == 0) {
                        // Stage bonus. With 30 kills out of 40 spawns, bonusCount is 75; on level
                        // 2 the kill bonus is 75*100*2 = 15000, and with health 4 the health bonus
                        // is (4+1)*200*2 = 2000.
                        bonusCount = killCount * 100 / spawnCount;
                        lives = bonusCount * 100 * levelNumber;
                        timerSeconds = (player.health + 1) * 200 * levelNumber;
                        scoreValue = player.score;
                        player.score = scoreValue + lives + timerSeconds;
                        choiceIndex = -1;
                        // The score is capped at 9999999.
                        if (player.score > 9999999)
                            player.score = 9999999;

                        frameCount = 7;

                        // Progress for the next level is saved; when flags2[2] is set, the save
                        // index is shifted up by 6. Finishing level 5 instead records a high score
                        // and resets the saved progress to 1.
                        if (levelNumber != 5) {
                            if (flags2[2] == 0) {
                                saveProgress(levelNumber + 1 + 1);
                            } else {
                                saveProgress(levelNumber + 1 + 6 + 1);
                            }
                        } else {
                            gameCompleted = true;
                            insertScore();
                            saveProgress(1);
                        }

                        needsRedraw = true;
                    }
                    if (menuOpen) {

                        repaint();

                        sleepFor(100);
                        continue;
                    }

                    // keyTimer 21 confirms the results screen. The first press after step 10 moves
                    // on: to the ending when the game is complete, otherwise to the next chapter's
                    // dialog. An earlier press jumps straight to step 11.
                    if (keyTimer == 21 && resultStep > 10) {
                        resultStep = 11;
                        keyHeld = false;
                        if (gameCompleted) {

                            keyTimer = 100;

                            skipNextLoad = true;
                            inOptionMenu = false;
                            resetLevel();
                            showEnding();
                            setMenuState(0);
                            gameState = 2;
                            continue;
                        }

                        clearEnemies();
                        delay = -1;
                        advanceChapter(false);

                        inOptionMenu = false;

                        frame = 172;
                        gameState = 3;
                        dialogIndex = 0;
                        hudHidden = true;
                        System.out.println("initdialog===============3");
                    } else if (keyTimer == 21) {
                        resultStep = 11;
                        keyTimer = 100;
                    }

                    // resultStep advances on every third tick, so the result lines appear one
                    // after another.
                    if (frameCount > 2) {
                        resultStep++;

                        keyHeld = false;

                        frameCount = 0;
                    }
                    frameCount++;

                    delay++;

                    repaint();
                    sleepFor(100);
                    continue;

                case 6:
                case 7:
                case 8:
                case 71:
                    repaint();
                    sleepFor(100);
                    continue;

                case 9:

                    sleepFor(150);
                    continue;

                case 2000:
                    repaint();
                    sleepFor(10);
                    // The splash screen stays up for about 271 ticks of at least 10 ms each before
                    // loading begins.
                    if (splashTicks++ > 270) {
                        gameState = 0;
                    }
                    continue;
                default:
                    continue;
            }

            if (menuOpen && !exitRequested) {
                clearEnemies();
            }

            if (!menuOpen) {
                if (pendingOpen) {
                    resetLevel();

                    if (flags2[2] == 0) {
                        loadGame(optionCursor + 1);
                    } else {
                        loadGame(optionCursor + 1 + 6);
                    }
                    // The selected entry becomes the level number. Phase equals the level number
                    // below 3 and is one higher from 3 on, so phase 3 is never reached through
                    // this path.
                    levelNumber = optionCursor - 1;
                    if (levelNumber < 3) {
                        phase = levelNumber;
                    } else {
                        phase = levelNumber + 1;
                    }
                    advanceChapter(false);

                    player.y = 172;
                    pendingOpen = false;
                }
                if (pendingReturn) {
                    resetLevel();
                    advanceChapter(false);

                    menuOpen = false;
                    player.y = 172;
                    dialogIndex = 0;
                    pendingReturn = false;
                }
                if (pendingAttack) {
                    pendingAttack = false;

                    if (energyPulse && !player.stunned) {
                        dead2 = true;
                        attackMode = 0;
                        attackTicks = 0;
                    }
                    energyPulse = false;
                }
                if (phase == 1 && delay == 0 && gameState != 2) {
                    if (!gameOver) {
                        dialogIndex = 0;
                    }
                    delay++;
                    gameOver = false;
                }

                // These delay values, one per phase, are where the boss dialog starts. dialogIndex
                // 1 also lets the paused player move again further down.
                if ((phase == 1 && delay == 1629)
                        || (phase == 2 && delay == 1630) || (phase == 3 && delay == 1915) ||
                        (phase == 4 && delay == 1615) || (phase == 5 && delay == 2095) ||
                        (phase == 6 && delay == 2128)) {

                    dialogIndex = 1;
                    dialogLine = 0;
                    delay++;
                }
                if (!hudHidden) {

                    // Every 48 scroll ticks a new background column is drawn. For phase 1 at
                    // fadeCounter 96, that is column 1+15+2*3 = 22.
                    if (fadeCounter % 48 == 0 && fadeCounter != 0) {
                        scrollOffset = 0;
                        renderColumn(phase + 15 + fadeCounter / 48 * 3);
                    }

                    // boss entry point of each stage
                    if ((phase == 1 && delay == 1530)
                            || (phase == 2 && delay == 1485) || (phase == 3 && delay == 1776)
                            || (phase == 4 && delay == 1510) || (phase == 5 && delay == 2000) ||
                            (phase == 6 && delay == 2007)) {

                        if (!player.active) {
                            menuOpen = true;

                            startPanelSlide(46 + 6 * (smallFont.getHeight() + 1));

                            menuCursor = 1;
                        } else {
                            animPaused = true;
                            energyPulse = false;
                            attackTicks = 0;
                            alive = true;
                            setMenuState(2);
                        }
                    }
                    // While paused, the player is steered to 88,172. When leaving the stage, the
                    // player rises 10 pixels per tick.
                    if (animPaused) {

                        isMoving = false;
                        energyLevel = 0;

                        movePlayerTo(88, 172);

                    } else if (leavingStage) {

                        isMoving = true;
                        energyLevel = 0;
                        player.y -= 10;
                    } else {
                        updatePlayerInput();

                        planPath();
                    }

                    moveShots();

                    animateEnemies();

                    if (!fireHeld) {

                        // Every spawn scheduled for the current delay value is handled in the same
                        // tick, because the loop keeps going while the next entry matches. The
                        // first three phases read stageSchedule; later phases read timeTable rows
                        // from 0.
                        if (phase < 4) {
                            while (stageSchedule[phase - 1][spawnIndex] == delay) {
                                spawnCount++;

                                spawnMonsters();

                                spawnIndex++;
                            }
                        } else {

                            while (timeTable[phase - 3 - 1][spawnIndex] == delay) {
                                spawnCount++;

                                spawnMonsters();

                                spawnIndex++;
                            }
                        }

                    }

                    updateSprites();

                    moveCoins();
                    if (dead2) {

                        checkCollisions();
                    }
                    if (hitFrontActive) {

                        checkHitFront();
                        shakeLevel++;
                        // After 50 ticks of the front hit, the player's position is stored as the
                        // anchor and the below hit follows for 24 more ticks.
                        if (shakeLevel > 50) {
                            anchorX = player.x;
                            anchorY = player.y;
                            hitFrontActive = false;
                            finished = true;
                            shakeLevel = 0;
                            idleTicks = -4;
                        }
                    }
                    if (finished) {

                        checkHitBelow();
                        shakeLevel++;
                        if (shakeLevel > 24) {
                            finished = false;
                            hurtFlag = false;
                            chargeFrames = 0;
                            shakeLevel = 0;
                        }
                    }
                    if (hitAroundActive) {

                        checkHitAround();
                    }

                    checkShotHits();

                    gravityOn = false;
                    updateStage();

                    checkCollisions2();

                    removeDeadEnemies();

                    collectCoins();
                    // delay is the stage clock. Spawn schedules, dialog points and the boss loops
                    // in updateStage are all keyed to it.
                    delay++;
                    if (isMoving) {

                        animFrame++;
                    }
                    idleTicks++;
                    swapTimer++;
                    cooldown++;
                    if (dialogIndex == 0x01) {

                        animPaused = false;
                    }
                } else if (hudHidden) {
                    if (foldingIn) {
                        if (panelSlide != 0) {
                            panelSlide += 16;
                        }
                        if (panelSlide == 0) {
                            foldingIn = false;
                        }
                    }
                    if (exitRequested && !foldingIn) {
                        if (panelSlide != -176) {
                            panelSlide -= 16;
                        } else {
                            exitRequested = false;
                            System.out.println("unfold complete 0");
                            closeDialog();
                            hudHidden = false;
                            inOptionDialog = false;

                            setMenuState(1);
                        }
                    }
                }

                repaint();
                sleepFor(80);
                continue;
            }

            repaint();
            sleepFor(100);
        }

    }

    public void sleepFor(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    public void setCommandIndices(int left, int right) {
        leftCmdIndex = left;
        rightCmdIndex = right;
    }

    /**
     * Checks the boss attack against the player; the hit box grows with the attack step.
     */
    private void tryAttackHit() {
        if (dead || blinking) {
            return;
        }

        attackType = cellsWanted;
        // Steps above 18 are folded back onto 16 to 18 by their remainder mod 3: 19 becomes 16, 20
        // becomes 17, 21 becomes 18.
        if (attackType > 18 && attackType % 3 == 0) {
            attackType = 18;
        }
        if (attackType > 18 && attackType % 3 == 1) {
            attackType = 16;
        }
        if (attackType > 18 && attackType % 3 == 2) {
            attackType = 17;
        }
        // Higher steps are checked against their own wider box first, then fall through to
        // narrower boxes. Steps 0 to 3 skip straight to the smallest box at the end, and other
        // values return with no check.
        switch (attackType) {
            case 0:
            case 1:
            case 2:
            case 3:

                break;

            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                // The vertical target moves down 6 pixels per step below the boss: step 16 aims at
                // boss.y + 15 + 96.
                if (distance(player.x, enemies[bossIndex].x) <= player.damage + 12 &&
                        distance(player.y, 15 + enemies[bossIndex].y + attackType * 6) <= player.lives + 12) {
                    player.health -= 4;

                    onPlayerHit();

                    return;
                }
                // falls through to the smaller hit boxes

            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                if (distance(player.x, enemies[bossIndex].x) <= player.damage + 10 &&
                        distance(player.y, 15 + enemies[bossIndex].y + attackType * 6) <= player.lives + 11) {
                    player.health -= 4;

                    onPlayerHit();

                    return;
                }
                // falls through to the smaller hit boxes

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (distance(player.x, enemies[bossIndex].x) <= player.damage + 8 &&
                        distance(player.y, 15 + enemies[bossIndex].y + attackType * 6) <= player.lives + 8) {
                    player.health -= 4;

                    onPlayerHit();

                    return;
                }

                break;

            default:
                return;
        }

        if (distance(player.x, enemies[bossIndex].x) <= player.damage + 6 &&
                distance(player.y, 15 + enemies[bossIndex].y + attackType * 6) <= player.lives + 6) {
            player.health -= 4;

            onPlayerHit();
        }
    }

    /**
     * Runs the stage clock. While a boss section is active, delay is wound back so the same spawns
     * repeat; with no boss, the stage scrolls. When fireHeld is set, a countdown leads to the
     * results screen.
     */
    private void updateStage() {

        if (bossActive) {

            // The phase 1 attack runs through steps 0 to 40, then stops and resets.
            if (phase == 1 && actionPending) {
                tryAttackHit();
                cellsWanted++;
                if (cellsWanted > 40) {
                    actionPending = false;
                    cellsWanted = 0;
                }
            }

            // loop the boss section until the boss is beaten
            if (delay > stageEnd[phase - 1]) {
                delay = stageRestart[phase - 1];
                spawnIndex = stageRestartIndex[phase - 1];
                return;
            }
        } else if (bossSpawned) {

            if (delay > bossEnd[phase - 1]) {
                delay = bossRestart[phase - 1];
                spawnIndex = bossRestartIndex[phase - 1];
                return;
            }
        } else {
            if (!fireHeld) {
                fadeCounter++;
                scrollOffset++;
                gravityOn = true;
                return;
            }

            // After 140 ticks the player flies off; after 225 the results screen (state 4) starts
            // with delay -1, which becomes 0 on its first tick.
            deathTimer++;
            if (deathTimer > 140) {
                leavingStage = true;
            }
            if (deathTimer > 225) {
                leavingStage = false;
                delay = -1;
                resultStep = 0;
                gameState = 4;
                hasSaveItem = false;
                fireLocked = false;
                if (levelNumber == 5) {
                    gameCompleted = true;
                }
            }
        }
    }

    /**
     * Reads held keys once per tick. Nothing happens while the player is inactive or stunned.
     */
    private void updatePlayerInput() {
        if (!(player.active && !player.stunned)) {
            return;
        }
        isMoving = false;

        // switch to the next slot that still has ammo
        if (key1Pressed && coins2 != 0) {
            // Swapping waits at least 5 ticks between changes and only moves to the next slot,
            // wrapping around, when that slot still has ammo.
            if (swapTimer > 4) {
                if (ammoCounts[(bombSlot + 1) % coins2] != 0) {
                    bombSlot = (bombSlot + 1) % coins2;
                    swapTimer = 0;
                }
            }
        }

        if (key3Pressed) {
            removeQueuedItem();
        }

        if (isMelee) {
            isMoving = true;
            // Moves are 6 pixels and the bounds are checked before the step, so the player can end
            // up to 5 pixels past a bound; for example y 29 becomes 23.
            if (player.y > 28) {
                player.y -= 6;
            }
        }

        if (isGuarding) {
            isMoving = true;
            if (player.y < 176) {
                player.y += 6;
            }
        }

        if (isBowing) {
            isMoving = true;
            if (player.x < 160) {
                player.x += 6;
            }
        }

        if (downPressed) {
            isMoving = true;
            if (player.x > 16) {
                player.x -= 6;
            }
        }

        if (firePressed) {
            // No charging while any attack is still running; the charge drops back to zero.
            if (dead2 || hitFrontActive || finished || hitAroundActive) {

                energyLevel = 0;
                return;
            }

            // The first tick of a press only arms the charge. The pulse is released after 17 more
            // held ticks.
            if (!fireArmed) {
                energyLevel = 0;
                fireArmed = true;
                return;
            }

            // charge while fire is held; release the pulse once fully charged
            if (energyLevel < 17) {
                energyLevel++;
            } else {
                energyPulse = true;
            }
        }
    }
}
