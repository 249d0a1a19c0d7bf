import java.io.InputStream;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas: loads resources, spawns monsters and handles pause and
 * resume.
 */
public class GameScreen extends GameCanvas implements Runnable, CommandListener {

    public static final int MAX_DIGIT_STRING_LENGTH = 5;

    static int bgAnimationFirstId = 153;
    static int bgAnimationLastId = 182;

    public int caseCounter = 0;

    public static final int STATE_MENU = 2;

    public int[] monsterSpawnTable = new int[25];
    public int[] monsterHealth = new int[41];
    public int[] monsterState = new int[41];

    Image backgroundImage;

    public static int languageIndex = 0;
    static String locale;

    protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    long startMemory;

    // One row per spawn point: x, y, (unused here), monster type, initial state
    protected static byte[][] frameTable = null;

    public boolean paused = false; // Pause flag

    public int gameState = 2000;

    public int lastCommand = 0;

    public String[] dynamicMenuItems = null;

    public boolean isMelee = false;
    public boolean downPressed = false;
    public boolean firePressed = false;
    public boolean isBowing = false;
    public boolean isGuarding = false;

    public int phase;

    public boolean gameEnded = false;

    public int menuCursorIndex = 0;

    public int optionsMenuSelection = 1;

    public boolean optionsMenuVisible;

    public int energyLevel = 0;

    public int spawnSlot;

    public int[] workValues;
    public int[] workTable;

    public int activeMonsterSlot;

    public int spawnRow = 0;

    public boolean gameOver = false;

    public int savedMidletState = 0;

    public boolean coinsPaused = false;

    public Actor player = null;
    public Actor[] enemies = null;

    public int animationTick = 0;

    public boolean blinking = false;

    public boolean bossActive = false;
    public boolean bossSpawned = false;

    public int bossIndex;

    public int playerMonster;

    public int linkedEnemyIndex;

    public byte[] flags2 = new byte[4];

    public final short[] jitterOffsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};

    public int bossPhase;

    InputStream is = null;

    private Image[] phaseTiles = new Image[6];

    private Graphics[] phaseGraphics = new Graphics[6];

    private Midlet midlet = null;

    private Thread gameThread;
    public boolean firstShow = true;

    private Image monternetLogo = null;
    private Image backBuffer = null;
    private Image boxImage = null;

    protected static final String[] modeItems = {"\u7b80\u6613\u6a21\u5f0f", "\u56f0\u96be\u6a21\u5f0f"};

    protected static final String[] levelItems = {"\u7b2c1\u5173", "\u7b2c2\u5173", "\u7b2c3\u5173", "\u7b2c4\u5173",
            "\u7b2c5\u5173", "\u7b2c6\u516d\u5173"};

    protected static final String[] soundOnItems = {"\u58f0\u97f3 \u5f00"};
    protected static final String[] soundOffItems = {"\u58f0\u97f3 \u5173"};

    boolean hasPendingCommand = false;
    boolean shouldQuitAfterComposer = false;

    /**
     * Wraps text into an array of lines that fit the given pixel width.
     * Breaks on spaces and '~'; '&' forces a line break.
     */
    public static String[] wrapText(Font font, String text, int availableWidth) {
        int strLen = text.length();
        int initialWidth = font.stringWidth(text);
        // Makes a first guess at the line count: three times the number of full widths the whole
        // text spans, with a floor of 10. Text 500 px wide in a 100 px area gives 15.
        int linesNeeded = (initialWidth / availableWidth) * 3;
        String[] lines;

        if (linesNeeded < 10) {
            linesNeeded = 10;
        }

        lines = new String[linesNeeded];

        int lineIndex = 0;
        int lineStart = 0;
        int scanIndex = 0;
        int forceBreak = 0;
        int nextBreakIndex = 0;

        // Track forced line breaks.
        int paragraphIndex = text.indexOf('&');
        if (-1 == paragraphIndex) {
            paragraphIndex = strLen;
        }

        do {
            // A '~' counts as a break point just like a space. Whichever comes first wins.
            int nextParagraph = text.indexOf("~", scanIndex + 1);

            // Find next break point (space or '~').
            scanIndex = text.indexOf(' ', scanIndex + 1);
            if (-1 == scanIndex) {
                scanIndex = strLen;
            }
            if (nextParagraph != -1 && nextParagraph < scanIndex) {
                scanIndex = nextParagraph;
            }

            if (-1 != scanIndex) {
                nextBreakIndex = text.indexOf("~", scanIndex + 1);
                int nextSpace = text.indexOf(' ', scanIndex + 1);
                if (-1 == nextSpace) {
                    nextSpace = strLen;
                }
                if (nextBreakIndex != -1 && nextBreakIndex < nextSpace) {
                    nextSpace = nextBreakIndex;
                }
                nextBreakIndex = nextSpace;

                // A pending '&' that comes before the next space or '~' becomes the lookahead end.
                // That way the width test covers only the text up to the forced break.
                if (paragraphIndex != strLen) {
                    nextBreakIndex = text.indexOf('&', scanIndex + 1);

                    // When no further '&' exists, indexOf gives -1, which is less than nextSpace.
                    // nextBreakIndex can then be -1.
                    if (nextBreakIndex < nextSpace) {
                        nextSpace = nextBreakIndex;
                    }
                }
                nextBreakIndex = nextSpace;
            }

            // Handle explicit line break ('&').
            if (paragraphIndex <= scanIndex) {
                forceBreak = 1;
                scanIndex = paragraphIndex;
                paragraphIndex = text.indexOf('&', paragraphIndex + 1);

                if (-1 == paragraphIndex) {
                    paragraphIndex = strLen;
                }
            }

            // Wrap if the next text chunk exceeds the available width.
            if (1 == forceBreak || availableWidth < font.substringWidth(text, lineStart, nextBreakIndex - lineStart)) {
                forceBreak = 0;

                // Shrink line until it fits; then break.
                if (availableWidth < font.substringWidth(text, lineStart, scanIndex - lineStart)) {
                    do {
                        scanIndex--;

                    } while (availableWidth - 10 < font.substringWidth(text, lineStart, scanIndex - lineStart));

                    lines[lineIndex] = text.substring(lineStart, scanIndex);
                    scanIndex--;
                } else {
                    lines[lineIndex] = text.substring(lineStart, scanIndex);
                    // 126 is '~'. Only the first '~' inside the emitted line is removed, so it
                    // never shows up in the text.
                    nextBreakIndex = lines[lineIndex].indexOf(126);
                    if (nextBreakIndex != -1) {
                        lines[lineIndex] = new StringBuffer().append(lines[lineIndex].substring(0, nextBreakIndex)).append(lines[lineIndex].substring(nextBreakIndex + 1)).toString();
                    }

                }
                lineIndex++;

                // Expand line buffer if needed.
                if (lineIndex >= linesNeeded) {
                    String[] largerLines = new String[linesNeeded];
                    System.arraycopy(lines, 0, largerLines, 0, linesNeeded);
                    linesNeeded = linesNeeded << 1;
                    lines = new String[linesNeeded];
                    System.arraycopy(largerLines, 0, lines, 0, largerLines.length);

                }
                scanIndex++;
                lineStart = scanIndex;
            }

        } while (scanIndex < strLen);

        // Trims the result to the lines actually produced. Empty text still runs one pass, so it
        // yields one line.
        String[] result = new String[lineIndex];
        System.arraycopy(lines, 0, result, 0, lineIndex);
        return result;

    }

    public void loadStrings() {
        // Lays out the text block for string 0 at 164 px wide before the menu labels are replaced.
        drawTextBlock(smallFont, TextResources.getText(0), 164);

        // Overwrites the built-in labels in place. Text ids 20-21 are modes, 22-27 levels, 29
        // sound on and 31 sound off.
        for (int i = 0; i < 2; i++) {
            modeItems[i] = TextResources.getText(20 + i);
        }
        for (int i = 0; i < 6; i++) {
            levelItems[i] = TextResources.getText(22 + i);
        }
        for (int i = 0; i < 1; i++) {
            soundOnItems[i] = TextResources.getText(29 + i);
        }
        for (int i = 0; i < 1; i++) {
            soundOffItems[i] = TextResources.getText(31 + i);
        }
    }

    public GameScreen(Midlet midlet) {
        super(false);
        setFullScreenMode(true);

        this.midlet = midlet; // set the midlet reference

        setCommandListener(this); // set the command listener to this screen

        // The locale and languageIndex must be set before initialize() and before TextResources is
        // told the language.
        locale = "zh-CN";
        initialize();

        TextResources.setLanguageIndex(languageIndex);

        // Missing images are skipped.
        try {
            monternetLogo = Image.createImage("/monternet.png");
            backBuffer = Image.createImage("/slogan.png");
            boxImage = Image.createImage("/bbox50.png");
            backgroundImage = Image.createImage("/com2us.png");
        } catch (Exception ignored) {
        }

        System.out.println("Free memory0: " + Runtime.getRuntime().freeMemory());
        // Allocates six 176x48 off-screen tiles, each with its own Graphics. The free-memory
        // printouts bracket these allocations.
        for (int i = 0; i < 6; i++) {
            phaseTiles[i] = Image.createImage(176, 48);
            phaseGraphics[i] = phaseTiles[i].getGraphics();
        }
        System.out.println("Free memory1: " + Runtime.getRuntime().freeMemory());
        initArrays();
        System.out.println("Free memory2: " + Runtime.getRuntime().freeMemory());
        gameState = 2000;

        startMemory = Runtime.getRuntime().totalMemory();
    }

    public byte[] loadMapTile() {
        short[] mapSizes = {1111, 1199, 1221, 1001, 1430, 1430};
        // phase runs from 1 to 6 and selects both the buffer size and the file name. Phase 0 or
        // anything above 6 throws ArrayIndexOutOfBoundsException.
        byte[] mapBuffer = new byte[mapSizes[phase - 1]];

        is = this.getClass().getResourceAsStream("/MapTile" + phase + ".dat");
        try {
            // Only one read call is made. Bytes not delivered by it stay zero and the buffer is
            // returned anyway.
            is.read(mapBuffer);
            is.close();
            is = null;
        } catch (Exception e) {
        }
        return mapBuffer;
    }

    protected void loadMapData(String string, byte[][] mapTargettedArray, short mapRows, short maxRowSize) {
        int column = 0;
        int rawIndex = 0;
        is = this.getClass().getResourceAsStream(string);
        // The buffer is sized by maxRowSize and filled with at most one read. A file that is
        // longer is cut off; bytes that are never read stay zero.
        byte[] mapTileEx = new byte[maxRowSize];
        try {
            is.read(mapTileEx);
            is.close();
            is = null;
        } catch (Exception e) {
        }

        int rawLength = mapTileEx.length;
        // Stops at mapRows rows or at the end of the buffer, whichever comes first. Cells past a
        // row's separator keep their previous contents.
        for (int row = 0; row < mapRows && rawIndex < rawLength; row++) {
            // Rows are terminated by a separator byte that depends on the phase.
            for (column = 0; rawIndex < rawLength; column++) {
                // Rows end at a separator byte: '9' before phase 4 and 0x9B from phase 4 on. The
                // separator is consumed and never stored, and a row may be shorter than the target
                // array's width.
                if ((phase > 3 && mapTileEx[rawIndex] == (byte) '\u009b') || (phase < 4 && mapTileEx[rawIndex] == (byte) '9')) {
                    rawIndex++;
                    break;
                } else {
                    mapTargettedArray[row][column] = mapTileEx[rawIndex++];
                }
            }
        }
    }

    private short readShort(byte[] byteArray, int offset) {
        // Big-endian: the high byte comes first, and both are masked so the sign bit does not
        // spread.
        return (short) (((byteArray[0 + offset] & 0xFF) << 8) | (byteArray[1 + offset] & 0xFF));
    }

    protected void loadShortTable(String string, short[][] string_shortTable, short rowCount) {
        int tc = 0;
        short tempShort = 0;
        byte[] shortSpace = new byte[2];
        try {
            is = this.getClass().getResourceAsStream(string);

            int secondRowIndex = 0;
            int thirdRowIndex = 0;

            // Reads a fixed 473 big-endian shorts and splits them by position. Entries 0-139 go to
            // row 0 (140 values), 140-285 to row 1 (146 values), and 286-472 to row 2 (187
            // values). rowCount is not consulted.
            for (int i = 0; i < 473; i++) {
                is.read(shortSpace);
                // tc stays 0, so each pair is decoded from the start of shortSpace. The bytes
                // {0x01, 0x2C} give 300.
                tempShort = readShort(shortSpace, tc);
                if (i < 140) {
                    string_shortTable[0][i] = tempShort;
                } else if (i >= 140 && i < 286) {
                    string_shortTable[1][secondRowIndex++] = tempShort;
                } else {
                    string_shortTable[2][thirdRowIndex++] = tempShort;
                }
            }
            is.close();
            is = null;
        } catch (Exception e) {
        }
    }

    /** Places the monster of the current spawn row into the first free enemy slot. */
    public void spawnMonsters() {
        // Phase 4 and up uses types 29-59, and lower phases use types 0-28. A type from the other
        // set reaches default and spawns nothing.
        if (phase > 3) {
            for (spawnSlot = 0; spawnSlot < 24; spawnSlot++) {
                if (!enemies[spawnSlot].active) {
                    enemies[spawnSlot].energy = frameTable[spawnRow][3];

                    switch (enemies[spawnSlot].energy) {
                        case 29:
                            spawnMonster(16, 8, 4, 10, 4, 4000);
                            return;
                        case 30:
                            spawnMonster(8, 10, 2, 8, 0, 4370);
                            return;
                        case 31:
                            spawnMonster(9, 11, 2, 9, 0, 4700);
                            return;
                        case 32:
                        case 52:
                        case 53:
                            spawnMonster(13, 13, 3, 6, 6, 4930);
                            return;
                        case 33:
                        case 54:
                            spawnMonster(9, 11, 4, 6, 6, 4240);
                            return;
                        case 34:
                            spawnMonster(20, 18, 2, 300, 0, 40000);
                            enemies[spawnSlot].jumping = true;
                            bossIndex = spawnSlot;
                            bossActive = true;
                            return;
                        case 35:
                            spawnMonster(39, 15, 5, 420, 6, 85000);
                            enemies[spawnSlot].jumping = true;
                            bossIndex = spawnSlot;
                            bossPhase = 0;
                            bossSpawned = true;
                            enemies[spawnSlot].tick = 0;
                            return;
                        case 36:
                            spawnMonster(12, 14, 0, 12, 0, 5000);
                            return;
                        case 37:
                        case 59:
                            spawnMonster(10, 21, 0, 20, 0, 5350);
                            enemies[spawnSlot].speed = 0;
                            enemies[spawnSlot].tick = 0;
                            return;
                        case 38:
                            spawnMonster(11, 16, 3, 15, 0, 5700);
                            enemies[spawnSlot].tick = 0;
                            return;
                        case 39:
                            spawnMonster(12, 17, 2, 15, 0, 5930);
                            return;
                        case 40:
                            spawnMonster(5, 12, 10, 5, 7, 5240);
                            enemies[spawnSlot].tick = 0;
                            enemies[spawnSlot].speed = 0;
                            return;
                        case 41:
                            spawnMonster(35, 27, 2, 480, 0, 57000);
                            enemies[spawnSlot].jumping = true;
                            bossIndex = spawnSlot;
                            bossActive = true;
                            // Only when coinsPaused is set does this continue into case 42, which
                            // overwrites the type 41 stats with the stronger boss.
                            if (!coinsPaused) {
                                return;
                            }
                            // falls through: the slot is set up again as the type 42 boss
                        case 42:
                            spawnMonster(39, 24, 4, 600, 10, 100000);
                            enemies[spawnSlot].jumping = true;
                            bossIndex = spawnSlot;
                            enemies[spawnSlot].tick = 0;
                            bossSpawned = true;
                            enemies[spawnSlot].paused = false;
                            enemies[spawnSlot].attacking = false;
                            return;
                        case 43:
                            spawnMonster(23, 17, 1, 15, 5, 6000);
                            return;
                        case 44:
                            spawnMonster(17, 17, 2, 15, 5, 6350);
                            enemies[spawnSlot].tick = 0;
                            enemies[spawnSlot].speed = 0;
                            return;
                        case 45:
                            spawnMonster(6, 6, 2, 13, 0, 6700);
                            enemies[spawnSlot].tick = 0;
                            return;
                        case 46:
                            spawnMonster(10, 10, 4, 10, 6, 6390);
                            enemies[spawnSlot].tick = 0;
                            return;
                        case 47:
                            spawnMonster(11, 11, 2, 10, 3, 6240);
                            // The slot of a type 47 enemy is kept so that the next type 48 can
                            // pair with it.
                            linkedEnemyIndex = spawnSlot;
                            enemies[spawnSlot].paused = true;
                            return;
                        case 48:
                            // Links this enemy with the last type 47 enemy, both ways.
                            spawnMonster(11, 11, 2, 10, 3, 6240);
                            enemies[spawnSlot].rank = linkedEnemyIndex;
                            // This assumes a type 47 was spawned earlier, since linkedEnemyIndex
                            // otherwise holds whatever slot it last had.
                            enemies[linkedEnemyIndex].rank = spawnSlot;
                            enemies[spawnSlot].paused = true;
                            return;
                        case 49:
                            spawnMonster(20, 20, 10, 350, 11, 67000);
                            enemies[spawnSlot].jumping = true;
                            bossIndex = spawnSlot;
                            bossActive = true;
                            enemies[spawnSlot].limit = 0;
                            enemies[spawnSlot].rank = 0;
                            enemies[spawnSlot].speed = 0;
                            // Without coinsPaused, the boss stays type 49. With it, the slot is
                            // rebuilt as type 50.
                            if (!coinsPaused) {
                                return;
                            }
                            // falls through: the slot is set up again as the type 50 boss
                        case 50:
                            spawnMonster(18, 23, 2, 400, 12, 150000);
                            enemies[spawnSlot].jumping = true;
                            enemies[spawnSlot].tick = 0;
                            bossIndex = spawnSlot;
                            bossSpawned = true;
                            return;
                        case 55:
                            spawnMonster(17, 11, 2, 250, 12, 50000);
                            enemies[spawnSlot].jumping = true;
                            enemies[spawnSlot].tick = 0;
                            return;
                        case 57:
                            spawnMonster(0, 0, 2, 10000, 0, 0);
                            enemies[spawnSlot].speed = 0;
                            enemies[spawnSlot].jumping = true;
                            return;
                        case 58:
                            spawnMonster(0, 0, 2, 10000, 0, 0);
                            enemies[spawnSlot].speed = 0;
                            enemies[spawnSlot].jumping = true;
                            return;
                        default:
                            return;
                    }
                }
            }
            return;
        }

        for (spawnSlot = 0; spawnSlot < 24; spawnSlot++) {
            if (!enemies[spawnSlot].active) {
                enemies[spawnSlot].energy = frameTable[spawnRow][3];
                switch (enemies[spawnSlot].energy) {
                    case 0:
                        spawnMonster(6, 7, 1, 3, 0, 1500);
                        return;
                    case 1:
                        spawnMonster(8, 10, 1, 3, 0, 1850);
                        return;
                    case 2:
                    case 7:
                        spawnMonster(8, 9, 1, 3, 0, 2200);
                        return;
                    case 3:
                    case 8:
                        spawnMonster(12, 6, 5, 3, 2, 2430);
                        return;
                    case 4:
                        spawnMonster(10, 5, 6, 3, 3, 2740);
                        return;
                    case 5:
                        spawnMonster(16, 15, 2, 120, 0, 24000);
                        enemies[spawnSlot].jumping = true;
                        bossActive = true;
                        bossIndex = spawnSlot;
                        return;
                    case 6:
                        spawnMonster(15, 20, 3, 180, 5, 50000);
                        enemies[spawnSlot].jumping = true;
                        bossSpawned = true;
                        bossIndex = spawnSlot;
                        return;
                    case 10:
                        spawnMonster(5, 17, 6, 3, 0, 2000);
                        return;
                    case 11:
                        spawnMonster(7, 27, 2, 5, 0, 2350);
                        return;
                    case 12:
                        spawnMonster(12, 27, 2, 7, 0, 2700);
                        enemies[spawnSlot].tick = 0;
                        return;
                    case 13:
                    case 14:
                    case 25:
                        spawnMonster(11, 8, 5, 3, 4, 1930);
                        return;
                    case 15:
                        spawnMonster(7, 45, 2, 240, 0, 29000);
                        enemies[spawnSlot].jumping = true;
                        bossIndex = spawnSlot;
                        bossActive = true;
                        // With coinsPaused, the type 15 boss is replaced in the same slot by the
                        // type 16 stats. bossActive and bossIndex remain set.
                        if (coinsPaused) {
                            spawnMonster(7, 7, 2, 10000, 0, 5000);
                            enemies[spawnSlot].jumping = true;
                            return;
                        }
                        return;
                    case 16:
                        spawnMonster(7, 7, 2, 10000, 0, 5000);
                        enemies[spawnSlot].jumping = true;
                        return;
                    case 17:
                        spawnMonster(6, 6, 2, 10000, 0, 7000);
                        enemies[spawnSlot].jumping = true;
                        return;
                    case 18:
                        spawnMonster(8, 75, 2, 240, 0, 60000);
                        enemies[spawnSlot].jumping = true;
                        bossIndex = spawnSlot;
                        bossSpawned = true;
                        return;
                    case 19:
                        spawnMonster(8, 8, 2, 10000, 0, 20000);
                        enemies[spawnSlot].jumping = true;
                        enemies[spawnSlot].rank = 0;
                        return;
                    case 20:
                        spawnMonster(5, 5, 0, 4, 0, 3000);
                        return;
                    case 21:
                        spawnMonster(8, 9, 2, 8, 0, 3350);
                        return;
                    case 22:
                        spawnMonster(8, 9, 2, 10, 0, 3700);
                        return;
                    case 23:
                    case 51:
                        spawnMonster(10, 5, 5, 4, 6, 3930);
                        enemies[spawnSlot].tick = 0;
                        return;
                    case 24:
                        spawnMonster(8, 8, 5, 5, 6, 3240);
                        enemies[spawnSlot].tick = 0;
                        return;
                    case 26:
                        spawnMonster(23, 31, 3, 300, 6, 34000);
                        enemies[spawnSlot].jumping = true;
                        bossIndex = spawnSlot;
                        bossPhase = 0;
                        bossActive = true;
                        if (!coinsPaused) {
                            return;
                        }
                        // falls through: the slot is set up again as the type 27 boss
                    case 27:
                        spawnMonster(30, 30, 3, 720, 0, 75000);
                        enemies[spawnSlot].jumping = true;
                        bossIndex = spawnSlot;
                        bossSpawned = true;
                        return;
                    case 28:
                        spawnMonster(6, 6, 0, 110, 0, 10000);
                        enemies[spawnSlot].jumping = true;
                        return;
                    default:
                        return;
                }
            }
        }
    }


    /**
     * Sorts types into groups 0-3. Within 10-28 the bosses 15, 18, 26 and 27 give 3 and the rest
     * give 2. Types 0 and 51 give 1. The switch handles everything else, and unlisted values give
     * 0.
     */
    public int monsterKind(int n) {
        if (n >= 10 && n <= 28) {
            if (n != 15 && n != 18 && n != 26 && n != 27) {
                return 2;
            }
            return 3;
        }
        if (n != 0 && n != 51) {
            switch (n) {
                case 5:
                case 6:
                case 41:
                case 42:
                    return 2;
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 36:
                case 37:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 52:
                case 53:
                case 54:
                case 57:
                case 58:
                case 59:
                    return 1;
                case 34:
                case 35:
                case 49:
                case 50:
                case 55:
                    return 3;
                case 38:
                case 39:
                case 40:
                    return 0;
                default:
                    return 0;
            }
        }
        return 1;
    }

    /**
     * Returns true for the listed types, false for the rest. The grouped blocks only split the
     * true set.
     */
    public boolean hasAttackFlag(int n) {
        switch (n) {
            case 14: 
            case 23: 
            case 24: 
            case 25: 
            case 26: 
            case 51: {
                return true;
            }
            case 3: 
            case 4: 
            case 6: 
            case 8: 
            case 13: {
                return true;
            }
            case 40: 
            case 42: 
            case 43: 
            case 44: 
            case 45: 
            case 46: 
            case 47: 
            case 48: 
            case 29: 
            case 33: 
            case 32: {
                return true;
            }
            case 52: 
            case 53: 
            case 54: 
            case 35: 
            case 55: 
            case 56: 
            case 57: 
            case 58: 
            case 49: 
            case 50: {
                return true;
            }
            case 59:
            case 30:
            case 31:
            case 36:
            case 37:
            case 34:
            case 38:
            case 39:
            case 41: {
                return false;
            }
        }
        return false;
    }

    /**
     * The arguments go to Actor fields whose names differ from the parameters. radius becomes
     * phase after scaling, and range is divided by 100 into bonus, so 4370 becomes 43.
     */
    public void spawnMonster(int damage, int hp, int speed, int radius, int jumpInterval, int range) {
        // In phase 4, these particular spawn rows are placed 200 px lower than their table y.
        if (phase == 4 && (spawnRow == 59 || spawnRow == 60 || spawnRow == 61 || spawnRow == 64 || spawnRow == 65 || spawnRow == 66 || spawnRow == 118)) {
            // Table x is offset by 88 px for every spawn.
            enemies[spawnSlot].startAt(frameTable[spawnRow][0] + 88, frameTable[spawnRow][1] + 200);
        } else {
            enemies[spawnSlot].startAt(frameTable[spawnRow][0] + 88, frameTable[spawnRow][1]);
        }
        enemies[spawnSlot].state = frameTable[spawnRow][4];
        // hitPoints records the source spawn row, not health.
        enemies[spawnSlot].hitPoints = spawnRow;
        enemies[spawnSlot].damage = damage;
        enemies[spawnSlot].lives = hp;
        enemies[spawnSlot].count = speed;
        enemies[spawnSlot].direction = jumpInterval;
        enemies[spawnSlot].bonus = range / 100;

        // Scale by difficulty and, for weaker monster kinds, by the player's hit points.
        if (flags2[2] == 0) {
            if(monsterKind(enemies[spawnSlot].energy) > 1){
                enemies[spawnSlot].phase = radius;
            } else {
                if(player.hitPoints < 3) {
                    enemies[spawnSlot].phase = radius;
                } else if (player.hitPoints < 6) {
                    enemies[spawnSlot].phase = radius * 3/2;  
                } else {        
                    enemies[spawnSlot].phase = radius << 1;
                }
            }
        } else {   
            if(monsterKind(enemies[spawnSlot].energy) > 1){ 
                enemies[spawnSlot].phase = radius * 3/2;
            } else {
                if(player.hitPoints < 3) {
                    enemies[spawnSlot].phase = radius * 3/2; 
                } else if (player.hitPoints < 6) {
                    enemies[spawnSlot].phase = radius * 9/4;  
                } else {        
                    enemies[spawnSlot].phase = radius * 3;
                }
            }
        }
    }

    /** Steps the player 3 pixels toward (anchorX, anchorY), vertical axis first. */
    public void moveCameraToward(int anchorX, int anchorY) {
        // Moves on only one axis per call and stops within 3 px. The dead zone keeps the player
        // from oscillating around the anchor.
        if (player.y >= anchorY + 3) {
            player.y -= 3;
        } else if (player.y <= anchorY - 3) {
            player.y += 3;
        } else if (player.x >= anchorX + 3) {
            player.x -= 3;
        } else if (player.x <= anchorX - 3) {
            player.x += 3;
        }
    }

    /** True when the player is close enough to the active monster. */
    public boolean isPlayerNearMonster() {
        // Horizontal reach grows with player.damage. Vertically, the player must be within a
        // window running from 15 above the monster's y to 110 below it.
        return distance(enemies[activeMonsterSlot].x, player.x) <= player.damage + 40
                && enemies[activeMonsterSlot].y - 15 < player.y
                && enemies[activeMonsterSlot].y + 110 > player.y;
    }

    /**
     * False once the dead player's timer has passed 13, and on two of every
     * eight frames while blinking; true otherwise.
     */
    public boolean canPlayerMove() {
        if (player.dead && player.timer > 13) {
            return false;
        }
        if (!blinking) {
            return true;
        }
        // While blinking, ticks 0 and 1 of every 8 return false.
        return animationTick % 8 >= 2;
    }

    public int distance(int a, int b) {
        // Absolute difference without Math.abs. It can overflow only when the inputs span more
        // than the int range.
        return a >= b ? a - b : b - a;
    }

    protected void showNotify() {
        // firstShow is false only after pause(), so this restores the saved state only when coming
        // back from a hide.
        if (!firstShow) {
            gameState = savedMidletState;
            switch (gameState) {
                case 3:
                    if (!optionsMenuVisible && !hasPendingCommand && !shouldQuitAfterComposer && !gameEnded) {
                        optionsMenuVisible = true;
                        // The slide height fits six menu rows plus 46 px. With a 16 px font, that
                        // is 148.
                        startPanelSlide((smallFont.getHeight() + 1) * 6 + 46);
                        // When coinsPaused is set, the cursor starts on entry 1 instead of 0.
                        if (coinsPaused) {
                            optionsMenuSelection = 1;
                            break;
                        }
                        optionsMenuSelection = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        // Setting this re-arms pause(), so the next hide saves state again.
        firstShow = true;
    }

    protected void hideNotify() {
        // Resources are released before pausing. Any exception from pause() is ignored so the hide
        // completes.
        releaseResources();
        try {
            pause();
        } catch (Exception ignored) {
        }
    }

    protected void start2() {
        if (!firstShow) {
            gameState = savedMidletState;
            switch (gameState) {
                case 3:
                    if (!optionsMenuVisible && !hasPendingCommand && !shouldQuitAfterComposer && !gameEnded) {
                        optionsMenuVisible = true;
                        startPanelSlide((smallFont.getHeight() + 1) * 6 + 46);
                        if (coinsPaused) {
                            optionsMenuSelection = 1;
                            break;
                        }
                        optionsMenuSelection = 0;
                    }
                    break;
                case 6:
                case 8: {
                    int command = lastCommand;
                    break;
                }
                default:
                    break;
            }
        }
        // The game thread is created once. Later resumes reuse the running one.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        firstShow = true;
    }

    protected void pause() {
        // The guard makes repeated pause calls harmless: state is saved only once, so 9 is never
        // saved as the state to restore. Input flags are cleared so that no key stays latched
        // across the pause.
        if (firstShow) {
            firstShow = false;
            isMelee = false;
            downPressed = false;
            firePressed = false;
            paused = true;
            energyLevel = 0;
            isBowing = false;
            isGuarding = false;
            savedMidletState = gameState;
            gameState = 9;
        }
    }

    /** Converts five ASCII digits to their value; the array is changed in place. */
    public int parseDigits(byte[] digits) {

        for (int k = 0; k < 5; k++) {
            // Subtracting 48 ('0') changes the caller's array. A second call on the same bytes
            // gives wrong values. {'0','1','2','3','4'} gives 1234.
            digits[k] -= 48;
        }
        return digits[0] * 10000 + digits[1] * 1000 + digits[2] * 100 + digits[3] * 10 + digits[4];
    }

}
