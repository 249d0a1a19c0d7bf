import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameScreen extends GameCanvas implements Runnable, CommandListener {

	public static final int OFF_SCREEN = -100;
	public static final int UNIT_STEP = 1;
	public static final int STAGE_COUNT = 6;
	public static final int MODE_COUNT = 2;
	public static final int SOUND_COUNT = 5;

	public int currentStage;
	public static int activeScreen;

	private static Player[] players = new Player[5];
	private int currentPlayer = -1;

	public boolean initialized = false;
	public int caseCounter = 0;
	public int byteCounter = 0;
	public int scrollX = 0;
	public boolean scrolling = false;
	public int offsetX = 0;
	public int offsetY = 0;
	public int moveCount = 0;

	public static final int TABLE_ROWS = 3;
	public static final int PATTERN_ROWS = 3;
	public static final int STATE_MENU = 2;

	public boolean running = false;
	public int comboCount = 0;
	public boolean comboActive = false;
	public int waveIndex = 0;
	public int waveTimer = 0;
	public int waveCount = 0;
	public boolean[] enemyActive = new boolean[25];
	public int[] enemyX = new int[25];
	public int[] enemyY = new int[25];
	public boolean[] enemyHit = new boolean[25];
	public int[] enemyDir = new int[25];
	public int[] enemyTimer = new int[25];
	public boolean[] enemyDead = new boolean[25];
	public int[] enemyKind = new int[25];
	public int[] enemySpeed = new int[25];
	public int[] enemyFrameIdx = new int[25];
	public int[] enemyAnim = new int[25];
	public boolean[] enemyJumping = new boolean[25];
	public int[] enemyDelay = new int[25];
	public int[] enemyPhase = new int[25];
	public int[] enemyHealth = new int[25];
	public int[] enemyCool = new int[25];
	public int[] enemyScore = new int[25];
	public int[] enemyStage = new int[25];
	public int[] enemyBonus = new int[25];
	public int[] enemyWait = new int[25];
	public int[] enemySpeedX = new int[25];
	public int[] enemyAttack = new int[25];
	public boolean[] enemyFlipped = new boolean[25];
	public int[] enemyWidth = new int[25];
	public int[] enemyHeight = new int[25];
	public boolean[] enemyVisible = new boolean[25];
	public int[] segmentYs = new int[25];
	public int[] enemyLane = new int[25];
	public int[] enemyTargetX = new int[25];
	public int[] enemyTargetY = new int[25];
	public boolean[] bulletActive = new boolean[26];
	public int[] bulletX = new int[26];
	public int[] bulletY = new int[26];
	public int[] bulletDx = new int[26];
	public int[] bulletDy = new int[26];
	public int[] effectX = new int[26];
	public int[] effectY = new int[26];
	public int[] effectFrame = new int[26];
	public int[] effectType = new int[26];
	public int[] effectLife = new int[26];
	public boolean[] shotActive = new boolean[41];
	public int[] shotX = new int[41];
	public int[] shotY = new int[41];
	public int[] shotDx = new int[41];
	public int[] shotDy = new int[41];
	public int[] shotFrame = new int[41];
	public int[] shotKind = new int[41];
	public boolean[] shotHit = new boolean[41];
	public int[] shotLife = new int[41];
	public int[] shotDamage = new int[41];
	public int[] monsterHealth = new int[41];
	public int[] shotOwner = new int[41];
	public int[] levelData = new int[41];
	public int[] slotValues = new int[41];
	public int[] slotCount = new int[41];
	public int[] monsterState = new int[41];
	public int[] monsterX = new int[41];
	public int[] monsterY = new int[41];
	public boolean[] itemActive = new boolean[6];
	public int[] itemTimer = new int[6];
	public int[] itemX = new int[6];
	public int[] itemY = new int[6];
	public int[] itemKind = new int[6];
	public int[] itemCount = new int[6];
	public int[] itemFrame = new int[6];
	public int[] itemAge = new int[6];
	public boolean[] flags = new boolean[31];
	public int[] tileX = new int[31];
	public int[] tileY = new int[31];
	public int[] tileType = new int[31];
	public int[] tileFrame = new int[31];

	Image screenImage;
	protected Command leftCommand;
	protected Command rightCommand;
	protected Command softCommand = new Command(" ", Command.OK, 0);
	protected Command selectCommand = new Command(" ", Command.OK, 0);

	public static int frameCounter = 0;
	static String locale;

	protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Character count that fits on one text line: a 176-pixel width less a 5-pixel margin on each
	 * side, divided by the pixel width of one wide glyph. splitTexts() uses it as the maximum line
	 * length.
	 */
	public static int charWidth = (176 - 5 - 5) / smallFont.stringWidth("哈");

	long startMemory;

	protected static byte[][] frameTable = null;

	public static final short[] moveRowCounts = {176, 155, 157, 139, 145, 186};
	public static final short[] moveColCounts = {44, 41, 41, 143, 86, 218};
	static final short[] moveOffsets = {2868, 2664, 2781, 2367, 3135, 2934};
	protected byte moveMode = 0;

	public final int[][] thresholds = { { 15, 30, 45, 60, 80, 100, 120, 130, 170,
			170, 180, 210, 220, 230, 250, 260, 260, 280, 290, 292, 294, 320,
			322, 324, 340, 340, 340, 340, 350, 352, 354, 380, 382, 384, 400,
			400, 400, 400, 410, 412, 414, 440, 442, 444, 470, 472, 474, 500,
			502, 504, 530, 540, 550, 560, 570, 580, 585, 610, 615, 620, 670,
			710, 712, 714, 740, 742, 744, 744, 790, 800, 805, 806, 840, 850,
			855, 865, 870, 885, 900, 915, 950, 950, 950, 950, 950, 985, 985,
			985, 985, 985, 1030, 1032, 1034, 1060, 1062, 1064, 1090, 1092,
			1094, 1120, 1122, 1124, 1130, 1130, 1130, 1130, 1130, 1170, 1170,
			1170, 1170, 1170, 1170, 1210, 1210, 1210, 1210, 1210, 1290, 1293,
			1293, 1296, 1296, 1299, 1299, 1350, 1353, 1353, 1356, 1356, 1359,
			1359, 1410, 1413, 1413, 1416, 1416, 1419, 1419, 1600, 1630, 1632,
			1634, 1670, 1672, 1674, 1680, 1680, 1680, 1680, 1680, 1730, 1730,
			1730, 1730, 1730, 1760, 1763, 1763, 1766, 1766, 1769, 1769, 1810,
			1812, 1814, 1840, 1842, 1844, 1860, 1863, 1863, 1866, 1866, 1869,
			1869, 3000 },
			{ 40, 65, 65, 120, 140, 160, 220, 220, 250, 260, 280, 280, 300,
					300, 330, 330, 330, 330, 380, 384, 394, 404, 414, 430, 435,
					440, 440, 440, 445, 450, 455, 460, 460, 460, 480, 480, 510,
					515, 520, 525, 530, 535, 540, 540, 540, 545, 550, 555, 560,
					565, 570, 575, 580, 585, 590, 595, 600, 605, 670, 670, 670,
					670, 760, 790, 800, 800, 820, 820, 860, 863, 863, 866, 866,
					940, 940, 970, 970, 990, 990, 1080, 1085, 1090, 1095, 1100,
					1105, 1110, 1115, 1120, 1125, 1130, 1135, 1155, 1155, 1185,
					1185, 1200, 1200, 1200, 1220, 1223, 1223, 1226, 1226, 1240,
					1243, 1243, 1246, 1246, 1270, 1275, 1280, 1285, 1290, 1295,
					1300, 1300, 1305, 1310, 1315, 1320, 1325, 1330, 1335, 1340,
					1345, 1350, 1355, 1360, 1365, 1370, 1370, 1370, 1390, 1390,
					1400, 1400, 1550, 1550, 1550, 1550, 1680, 1690, 1730, 1730,
					1800, 1805, 1810, 1815, 1820, 1825, 1850, 1853, 1853, 1856,
					1856, 3000 },
			{ 40, 40, 40, 40, 60, 65, 65, 70, 90, 90, 90, 140, 145, 170, 170,
					175, 175, 180, 180, 180, 185, 185, 189, 220, 230, 240, 250,
					290, 300, 310, 330, 350, 350, 350, 350, 400, 400, 420, 420,
					440, 440, 475, 475, 475, 475, 475, 495, 495, 495, 495, 515,
					515, 515, 515, 515, 600, 600, 620, 620, 780, 810, 810, 850,
					850, 850, 850, 880, 880, 900, 900, 920, 940, 960, 1000,
					1003, 1003, 1006, 1006, 1140, 1143, 1143, 1146, 1146, 1150,
					1159, 1170, 1188, 1200, 1225, 1240, 1242, 1259, 1266, 1278,
					1280, 1280, 1285, 1285, 1290, 1290, 1350, 1350, 1370, 1370,
					1390, 1390, 1400, 1400, 1400, 1410, 1410, 1420, 1420, 1420,
					1430, 1430, 1450, 1450, 1450, 1480, 1480, 1480, 1530, 1530,
					1530, 1550, 1550, 1570, 1570, 1590, 1590, 1600, 1600, 1600,
					1630, 1630, 1650, 1650, 1776, 1776, 1801, 1801, 1818, 1818,
					1890, 1930, 1930, 1960, 1960, 1960, 1990, 1990, 2000, 2005,
					2005, 2010, 2010, 3000 } };

	public final short[][] shortTable = new short[3][187];

	public final int[] unitHpA = {934, 980, 1050, 960, 1160, 1195};
	public final int[] unitHpB = {671, 710, 800, 700, 1040, 1002};
	public final int[] unitSpeed = {61, 62, 60, 52, 55, 86};

	public final int[] unitPriceA = {1900, 1870, 2020, 1820, 2240, 2350};
	public final int[] unitPriceB = {1629, 1631, 1920, 1617, 2100, 2130};
	public final int[] unitRange = {140, 140, 145, 119, 133, 175};
	public static final int KEY_SOFT_LEFT_ALT = 20;

	public static final int KEY_SOFT_LEFT = 21;

	public static final int KEY_SOFT_RIGHT = 22;

	public boolean musicOn = false;
	public boolean soundFxOn = false;
	public boolean vibrateOn = false;
	public boolean paused = false;

	public int gameState = 2000;
	public int previousScreenId = 0;

	public String[] menuItems = null;

	public int animFrame = 0;

	public int selectedIndex;
	public int scrollOffset;
	public int[] ammoCounts; 
	public int keyTimer;

	public boolean dialogOpen = false;

	public int frameCount = 0;

	public int hitTimer = 0;

	public boolean leftPressed = false;

	public boolean isMelee = false;

	public boolean key3Pressed = false;
	public boolean downPressed = false;
	public boolean firePressed = false;
	public boolean isBowing = false;
	public boolean isGuarding = false;

	public int flashing = 0;
	public boolean reloading = false;
	public int shakeLevel;
	public int hitCount = 0;

	public boolean hitFlash = false;

	public int cooldownTick = 0;

	public boolean chargeReady = false;

	public boolean actionPending = false;

	public int levelNumber;

	public int levelStart;
	public int fadeCounter = 0;

	public int playerX;

	public boolean hudHidden = false;

	public boolean animPaused = false;

	public boolean bonusActive = false;

	public int bonusTimer = 0;
	public int currentIndex = 0;

	public int selectedItem = 1;
	public int optionCursor = 1;

	public int optionValue = 0;
	
	public boolean menuOpen;
	public boolean inOptionDialog = false;
	public boolean inScrollDialog = false; 
	public int energyLevel = 0;

	public boolean energyFull = false;

	public boolean energyPulse = false;

	public boolean dead2 = false;

	public int spriteSlot;
	public int hitFxIndex;
	public int loopIndex;

	public int[] hitCounts;
	public int[] hitTotals;
	public int bulletSlot;
	public int spriteIndex;
	public int entityIndex;
	public int spawnTimer = 0;
	public int bulletIndex;
	public int enemyIdx;
	public int cellCount;
	public int slotIndex;
	public int cellIndex;
	public int shiftIndex;
	public int cellPos;

	public int bombSlot = 0;

	public int delay = 0;
	public int blinkCount;

	public int cooldown;
	public int bombCount;

	public int dialogIndex = 0;

	public boolean gameOver = false;

	public int shotCount = 0;

	public boolean shotsFrozen = false;
	public boolean shotsHidden = false;
	public boolean dead = false;

	public boolean coinsPaused = false;
	public SpriteState player = null;
	public SpriteState[] enemies = null;
	public SpriteState[] shots = null;
	public SpriteState[] sprites2 = null;
	public SpriteState[] coins = null;
	public int menuState = 0;

	public int attackType;

	public boolean fireHeld = false;

	public int animationTick = 0;

	public boolean blinking = false;
	public int count;
	public int index;
	public int dirX;
	public int dirY;
	public int cellsWanted;
	public int iconCount;
	public int segmentIndex;
	public int tempValue;
	public int tickCount = 0;
	public int panelHeight;
	public int panelWidth;
	public int bonusCount;
	public int lives;
	public int timerSeconds;
	public int scoreValue;
	public boolean bossActive = false;
	public boolean bossSpawned = false;
	public int bossIndex;
	public int lane;
	public int anchorX;
	public int anchorY;

	public boolean finished = false;
	public boolean inOptionMenu = false;
	public int damage;
	public int lastShooterIndex;
	public int shotTimer;
	public boolean shotReady = false;
	public int shotStage;
	public boolean gravityOn;
	public SpriteState[] extraSprites = null;

	public int difficultyChoice;
	public boolean inChoiceDialog = false;
	public int langOffset;

	public boolean inOptionPick = false;
	public byte[] flags2 = new byte[4];


	public static final int GRAVITY_DOWN = -8;

	public int frameDelay;
	public short startX;
	public short frameLength;
	public short param;
	public short category;

	public short endFrame;

	public int[][] ringPositions = {
			{ 88, -10 }, 
			{ 88, -10 },
			{ 88, -10 }, 
			{ 88, -10 }, 
			{ 88, -10 }, 
	};
	public final short[] comboOffsets = { -27, 12, 35, -35, 19, 27, -12, -4, 4,
			-19 };

	public int bossPhase;
	protected static final byte[][] stagePatterns = {
			{ 1, 0, 0, 0, 1, 0, 0, 2, 1, 2, 2, 2, 0, 2, 2, 1, 2, 2, 8 },
			{ 0, 1, 1, 2, 0, 2, 2, 0, 2, 2, 1, 2, 2, 1, 0, 0, 1, 0, 8 },
			{ 0, 2, 0, 2, 2, 0, 2, 0, 0, 2, 2, 0, 0, 0, 0, 1, 1, 8 } };

	public int lastPlayedIndex = 0;
	InputStream resourceStream = null;
	
	public static final int SLOT_COUNT = 6;

	private Image[] bufferImages = new Image[SLOT_COUNT];

	private Graphics[] bufferGraphics = new Graphics[SLOT_COUNT];

	/**
	 * Bottom of the text area: 204 minus one font line and 1 pixel, plus 3. visibleRows below is
	 * derived from it, so it must be initialized before that field.
	 */
	static int screenBottom =
			204
					- smallFont.getHeight() - 1 + 3;

	private boolean alive = false; 

	private boolean sfxLoaded = false; 

	private boolean musicLoaded = false; 
	/**
	 * The array is sized from commonImageSlots and extraImageSlots, which are static fields. They
	 * are set before any instance is built, so the sum is 105 + 117 = 222 slots.
	 */
	protected Image[] sprites = new Image[commonImageSlots
			+ extraImageSlots];
	private Midlet midlet = null;

	private Thread gameThread; 
	public boolean firstShow = true; 

	private Image splashImage = null; 

	private Image backBuffer = null; 

	private Image boxImage = null; 
	public boolean chapter1Loaded, chapter2Loaded, chapter3Loaded, chapter4Loaded, chapter5Loaded, chapter6Loaded;
	int gameOverShown = 0;

	public static final int MODE_NORMAL = 1;
	public static final int MODE_HARD = 2;
	public static final int MODE_EXTRA = 3;

	public static final int MODE_BONUS = 4;

	static Image[] titleImages = new Image[2]; 

	static Image[] menuImages = new Image[20]; 

	static Image[] hudImages = new Image[5]; 

	static Image[] etcImages = new Image[3]; 

	static Image[] raceImages = new Image[4]; 

	static String[] langStrings = { "变更", "返回", "选择", "开始", "菜单", "暂停",
			"标题", "下一关", "跳过", "下一页", "继续" };

	static int commonImageSlots = 105 ;

	static int extraImageSlots = 117
			;

	static int firstCommonIndex = 0 ;
	static boolean imagesLoaded = false;
	static int grayLevel = 63;
	static int redLevel = 105;
	static int greenLevel = 121;
	static int blueLevel = 153;
	static int pinkLevel = 182;
	static int tanLevel = 194;

	static boolean finishedFlag = false;
	static int soundIndex = -1; 
	static int rightCmdIndex = -1; 
	int spawnCount;



	protected RecordStore recordStore; 

	protected int savedStage;
	protected int savedScore;
	protected int savedStar1;
	protected int savedStar2;
	protected int savedStar3;
	protected int savedStar4;
	protected int savedStar5;
	protected int savedLives;
	
	protected int savedFlag;
	protected int savedLevel;
	public int[] scoreSlots = new int[5];
	public static int maxLevel = 14;

	protected static final String[] mainMenuItems = { "继续", "执行", "读取", "说明",
			"高分榜", "选项", "关于" };

	protected static final String[] pauseMenuItems = { "继续", "重新开始", "读取", "帮助",
			"纪录", "选项", "退出" };

	protected static final String[] modeItems = { "简易模式", "困难模式" };

	protected static final String[] levelItems = { "第1关", "第2关", "第3关", "第4关",
			"第5关", "第6六关" };

	protected static final String[] soundOnItems = { "声音 开" };

	protected static final String[] soundOffItems = { "声音 关" };

	public boolean needsRedraw = false;
	public int loadProgress2 = 0;

	Image loadingImage = null;

	static final int[][] panelColors = { { 72, 24, 24 }, { 0, 52, 113 },
			{ 36, 72, 0 }, { 36, 72, 85 }, { 66, 78, 58 }, { 0, 0, 51 } }; 

	private int menuCursor;

	public static int scrollPosition = 0;
	/**
	 * Number of text rows that fit between y = 46 and screenBottom, counting each row as the font
	 * height plus 1 pixel of spacing.
	 */
	static final int visibleRows = (screenBottom - 46)
			/ (smallFont.getHeight() + 1);
	public static final int HIGHLIGHT_COLOR = 0xc0ddc0; 

	int slideOffset = 0;
	int slideHeight = 0;
	boolean slidingIn = false;
	boolean isSlidingOut = false;
	int panelSlide = -176; 
	int panelDelta = 0;
	int panelOffset0 = 0;
	int panelTop = 0;
	int panelShift = 0;
	boolean panelVisible = false;

	boolean exitRequested = false;
	static int fontHeight = smallFont.getHeight();

	int cursorOffset = 0;
	boolean cursorVisible = false;
	static int panelOffset = 15;
	static int progressWidth = 0;
	static int[] barColors = {
			0xc00000,
			0xff0000,
			0xff6666,
			0xff0000,
			0xc00000,
			0xc00000,
			0x920202,
	};
	private byte animColumn = 0;

	byte[] tempBuffer = null;

	public boolean charging = false;

	public int chargeFrames = 0;
	private int deadCount = 0;

	int blinkFrame = 0;
	int gaugeWidth;
	int blinkTimer = 0;
	int animFrame2 = 0;

	static final int DEFAULT_DELAY = 137;

	static int savedScreenId;

	public boolean skipNextLoad = false;

	boolean transitionDone = false;
	boolean pendingAction = false;

	private int loadProgress = 0;

	protected long startTime;

	public int pageIndex = 0;

	public String[] pageTexts;
	public String[] dialogLines;
	public int lineIndex = 0;

	public int lineCursor;

	public int lineCount;

	public int[] lineSpeakerIds;

	public static final String[] speakerNames = { "蒙面人", "科罗拉星人", "雷德",
			"亚曼德星军人" };

	/**
	 * Plays the clip at index only when flags2[1] is 1 and firstShow is true. Any other state is a
	 * silent no-op. A player is allocated only through a matching stopSound() call.
	 */
	private void playSound(int index) {
		if (flags2[1] == 1) {
			if (firstShow) {
				try {
					// Changing tracks first stops and deallocates the previously playing clip.
					// Replaying the same index restarts it without deallocating.
					if (this.currentPlayer != index) {
						stopSound();
						this.currentPlayer = index;
					}

					// Indices 0 to 2 loop 255 times, which treats them as background music. Higher
					// indices play once, as effects.
					if (this.currentPlayer < 3) {
						players[index].setLoopCount(255);
					} else {
						players[index].setLoopCount(1);
					}

					players[index].start();
				} catch (Exception e) {

				}
			}
		}
	}
	/**
	 * Does nothing unless a clip is current and flags2[1] is 1. The index is kept in
	 * lastPlayedIndex before currentPlayer is reset, so the reset happens even if deallocate()
	 * throws.
	 */
	private void stopSound() {
		try {
			if (currentPlayer > -1 && flags2[1] == 1) {
				lastPlayedIndex = currentPlayer;
				currentPlayer = -1;
				players[lastPlayedIndex].deallocate();
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Resets the per-enemy fields that the update loop reads for the slot at index. Fields not
	 * listed here, such as health and timers, keep the values left by the slot's previous
	 * occupant. The index must be below 25.
	 */
	public void initMonster(int index, int x, int y) {
		enemyActive[index] = true;
		enemyHit[index] = false;
		enemyX[index] = x;
		enemyY[index] = y;
		enemyKind[index] = 0;
		enemySpeedX[index] = 1;
		enemyAttack[index] = 0;
		enemyDead[index] = false;
		enemyJumping[index] = false;
		enemyDelay[index] = 0;
		enemyCool[index] = 0;
		enemyFlipped[index] = false;
	}
	
	/**
	 * The slot index shares the 26-entry bullet and effect arrays. Only the active flag and
	 * position are set here.
	 */
	public void initEffect(int index, int x, int y) {
		bulletActive[index] = true;
		effectX[index] = x;
		effectY[index] = y;
	}
	/**
	 * Despite its parameter names, x is the slot index (0 to 40), and y and z are the per-frame
	 * deltas. Each shot starts with a life of 100.
	 */
	public void initShot(int x, int y, int z) {
		shotHit[x] = false;
		shotActive[x] = true;
		shotDx[x] = y;
		shotDy[x] = z;
		shotLife[x] = 100;
	}
	/**
	 * z is the slot index (0 to 5), x the kind and y the count. The timer and age restart at 0 so
	 * the item's lifetime counts from this call.
	 */
	public void initItem(int x, int y, int z) {
		itemActive[z] = true;
		itemTimer[z] = 0;
		itemKind[z] = x;
		itemCount[z] = y;
		itemAge[z] = 0;
	}
	public void onPlayerUpdate(Player p, String s, Object o) {
	}

	protected void setCommands(Command softCommand, Command selectCommand) {
		if (softCommand != null) {
			addCommand(softCommand);
			this.leftCommand = softCommand;
		}
		if (selectCommand != null) {
			addCommand(selectCommand);
			this.rightCommand = selectCommand;
		}
	}

	/**
	 * Soft-key commands are turned into synthetic key codes, so menu handling only has to go
	 * through keyPressed().
	 */
	public void commandAction(Command cmd, Displayable d) {
		if (cmd == leftCommand) {
			keyPressed(KEY_SOFT_LEFT);
		} else if (cmd == rightCommand) {
			keyPressed(KEY_SOFT_RIGHT);
		}
	}

	/**
	 * Maps the device locale suffix to a language index: en-US is 2, zh-CN is 0, and anything else
	 * is 1. The locale must be non-null before this is called.
	 */
	public void setLanguageFromLocale() {
		if (locale.endsWith("en-US")) {
			frameCounter = 2;
		} else if (locale.endsWith("zh-CN")) {
			frameCounter = 0;
		} else {
			frameCounter = 1;
		}
	}

	/**
	 * English (index 2) is wrapped by pixel width. Other languages are cut into fixed-size runs of
	 * characters by splitTexts(), which ignores the width argument.
	 */
	public void setWrappedText(Font smallFont2, String raw, int width) {
		if (frameCounter == 2) {
			menuItems = wrapText(smallFont2, raw, width);
		} else {
			menuItems = splitTexts(raw);
		}
	}

	// Splits text at '&' markers into lines of at most charWidth characters.
	public static String[] splitTexts(String raw) {
		// The raw text must be non-empty, because charAt(0) is read before the loop checks the
		// length. Only text that ends with '&' has its last segment emitted. The result always has
		// 43 entries, and the unused ones stay null.
		int length = raw.length();
		int lineCount = 0;
		int start = 0;
		int pos = 0;
		String[] lines = new String[43];
		do {
			if (raw.charAt(pos) == '&') {
				int tagStart = start;
				// A segment that starts with a three-character tag such as "[x]" puts the tag and
				// the following charWidth characters on one line of their own. The text after that
				// continues to be split below.
				if (raw.charAt(start) == '[' && raw.charAt(start + 2) == ']') {
					start += charWidth + 2;
					// Both substring ends are clipped to pos, so a tagged segment shorter than
					// charWidth does not read past its '&'.
					lines[lineCount++] = raw.substring(tagStart, start < pos ? start : pos);
				}
				for (int from = start; from < pos; from += charWidth) {
					// When the characters at start + 1 and start + 3 are '2' and '4', the whole
					// rest of the segment is kept as a single unsplit line. Setting from to pos
					// then ends the loop.
					if (raw.charAt(start + 1) == '2' && raw.charAt(start + 2 + 1) == '4') {
						lines[lineCount++] = raw.substring(from, pos);
						from = pos;
					} else {
						// For example, with charWidth 10 and a 25-character segment, this produces
						// lines of 10, 10 and 5 characters.
						lines[lineCount++] = raw.substring(from, from + charWidth < pos ? from + charWidth : pos);
					}
				}
				// The next segment begins just after the '&', so the marker itself never appears
				// in the output.
				start = pos + 1;
			}
		} while (++pos < length);
		for (int i = 0; i < lines.length; i++) {}
		return lines;
	}
}
