import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main game canvas: loads resources, spawns monsters and handles pause and resume. It holds fixed
 * pools of enemies (24), enemyShots (40) and pickups in coins (5); pool slots are reused by
 * flipping active rather than by allocating.
 */
public class GameScreen extends GameCanvas implements Runnable, CommandListener {

	public static final int OFF_SCREEN = -100;
	public static final int UNIT_STEP = 1;
	public static final int STAGE_COUNT = 6;
	public static final int MODE_COUNT = 2;
	public static final int SOUND_COUNT = 5;

	public int currentStage;
	public static int activeScreen;

	private static Player[] players = new Player[SOUND_COUNT];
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
	public int[] tileY = new int[31];
	public int[] tileType = new int[31];
	public int[] tileFrame = new int[31];

	Image screenImage;
	protected Command leftCommand;
	protected Command rightCommand;
	protected Command softCommand = new Command(" ", Command.OK, 0);
	protected Command selectCommand = new Command(" ", Command.OK, 0);

	public static int languageIndex = 0;
	static String locale;

	protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Character count that fits on one text line: a 176-pixel width less a 5-pixel margin on each
	 * side, divided by the pixel width of one wide glyph. splitTexts() uses it as the maximum line
	 * length.
	 */
	public static int charsPerLine = (176 - 5 - 5) / smallFont.stringWidth("哈");

	long startMemory;

	protected static byte[][] moveTable = null;

	public static final short[] moveRowCounts = {176, 155, 157, 139, 145, 186};
	public static final short[] moveColCounts = {44, 41, 41, 143, 86, 218};
	static final short[] moveOffsets = {2868, 2664, 2781, 2367, 3135, 2934};
	protected byte moveTableMarker = 0;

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
	public static final int KEY_SELECT = 20;

	public static final int KEY_SOFT_LEFT = 21;

	public static final int KEY_SOFT_RIGHT = 22;

	public boolean musicOn = false;
	public boolean soundFxOn = false;
	public boolean vibrateOn = false;
	public boolean fireReleased = false;

	public volatile int gameState = 2000;
	public int previousScreenId = 0;

	public String[] helpLines = null;

	public int animFrame = 0;

	public int selectedIndex;
	public int scrollOffset;
	public int[] itemQueue; 
	public int lastKey;

	public boolean dialogOpen = false;

	public int frameCount = 0;

	public int hitTimer = 0;

	public boolean leftPressed = false;

	public boolean upHeld = false;

	public boolean key3Pressed = false;
	public boolean leftHeld = false;
	public boolean firePressed = false;
	public boolean rightHeld = false;
	public boolean downHeld = false;

	public int flashing = 0;
	public boolean reloading = false;
	public int stackStep;
	public int hitCount = 0;

	public boolean hitFlash = false;

	public int burstTick = 0;

	public boolean chargeReady = false;

	public boolean bossAttackActive = false;

	public int levelNumber;

	public int levelStart;
	public int scrollTicks = 0;

	public int clearTicks;

	public boolean hudHidden = false;

	public boolean animPaused = false;

	public boolean bonusActive = false;

	public int bonusTimer = 0;
	public int currentIndex = 0;

	public int selectedItem = 1;
	public int loadLevelCursor = 1;

	public int optionValue = 0;
	
	public boolean menuOpen;
	public boolean inLoadLevelPick = false;
	public boolean inSoundDialog = false; 
	public int energyLevel = 0;

	public boolean energyFull = false;

	public boolean energyPulse = false;

	public boolean chargeAttackActive = false;

	public int spriteSlot;
	public int hitFxIndex;
	public int loopIndex;

	public int[] shotSlots;
	public int[] hitTotals;
	public int[] bulletSlot;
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

	public int selectedItemSlot = 0;

	public int stageClock = 0;
	public int blinkCount;

	public int cooldown;
	public int bombCount;

	public int dialogIndex = 0;

	public boolean gameOver = false;

	public int shotCount = 0;

	public boolean shotsFrozen = false;
	public boolean shotsHidden = false;
	public boolean shieldActive = false;

	public boolean gameLost = false;
	public SpriteState player = null;
	public SpriteState[] enemies = null;
	public SpriteState[] shots = null;
	public SpriteState[] enemyShots = null;
	public SpriteState[] coins = null;
	public int menuState = 0;

	public int reachStep;

	public boolean stageCleared = false;

	public int animationTick = 0;

	public boolean blinking = false;
	public int count;
	public int index;
	public int dirX;
	public int dirY;
	public int bossAttackStep;
	public int iconCount;
	public int segmentIndex;
	public int tempValue;
	public int tickCount = 0;
	public int panelHeight;
	public int panelWidth;
	public int killPercent;
	public int killBonus;
	public int healthBonus;
	public int scoreValue;
	public boolean midBossActive = false;
	public boolean finalBossActive = false;
	public int bossIndex;
	public int lane;
	public int anchorX;
	public int anchorY;

	public boolean hitBelowActive = false;
	public boolean inTitleMenu = false;
	public int damage;
	public int lastShooterIndex;
	public int shotTimer;
	public boolean shotReady = false;
	public int shotStage;
	public boolean scrolledThisTick;
	public SpriteState[] extraSprites = null;

	public int difficultyChoice;
	public boolean inChoiceDialog = false;
	public int loadModeChoice;

	public boolean inLoadModePick = false;
	public byte[] settings = new byte[4];


	public static final int GRAVITY_DOWN = -8;

	public int frameDelay;
	public short startX;
	public short frameLength;
	public short frameAttack;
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

	public int comboOffsetIndex;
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

	private boolean bossMusicOn = false; 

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
	public boolean onScreen = true; 

	private Image splashImage = null; 

	private Image sloganImage = null; 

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

	static Image[] faceImages = new Image[4]; 

	static String[] softKeyLabels = { "变更", "返回", "选择", "开始", "菜单", "暂停",
			"标题", "下一关", "跳过", "下一页", "继续" };

	static int commonImageSlots = 105 ;

	static int extraImageSlots = 117
			;

	static int firstCommonIndex = 0 ;
	static boolean imagesLoaded = false;

	static boolean loadGameRequested = false;
	static int soundIndex = -1; 
	static int rightCmdIndex = -1; 
	int spawnCount;



	protected RecordStore recordStore; 

	protected int savedAttackLevel;
	protected int savedScore;
	protected int savedItem1;
	protected int savedItem2;
	protected int savedItem3;
	protected int savedItem4;
	protected int savedItem5;
	protected int savedItemCount;
	
	protected int savedItemSlot;
	protected int savedHealth;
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
	public int loadingPercent = 0;

	Image loadingImage = null;

	static final int[][] panelColors = { { 72, 24, 24 }, { 0, 52, 113 },
			{ 36, 72, 0 }, { 36, 72, 85 }, { 66, 78, 58 }, { 0, 0, 51 } }; 

	private int helpScrollRow;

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

	byte[] mapTileData = null;

	public boolean charging = false;

	public int chargeFrames = 0;
	private int deadCount = 0;

	int blinkFrame = 0;
	int gaugeWidth;
	int blinkTimer = 0;
	int cursorAnimFrame = 0;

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
	 * Plays the clip at index only when settings[1] is 1 and onScreen is true. Any other state is a
	 * silent no-op. A player is deallocated only through a matching stopSound() call.
	 */
	private void playSound(int index) {
		if (settings[1] == 1) {
			if (onScreen) {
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
	 * Does nothing unless a clip is current and settings[1] is 1. The index is kept in
	 * lastPlayedIndex before currentPlayer is reset, so the reset happens even if deallocate()
	 * throws.
	 */
	private void stopSound() {
		try {
			if (currentPlayer > -1 && settings[1] == 1) {
				lastPlayedIndex = currentPlayer;
				currentPlayer = -1;
				players[lastPlayedIndex].deallocate();
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Resets the per-enemy fields that no other code reads for the slot at index. Fields not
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
	 * slot is the slot index (0 to 40), and dx and dy are the per-frame deltas. Each shot starts
	 * with a life of 100.
	 */
	public void initShot(int slot, int dx, int dy) {
		shotHit[slot] = false;
		shotActive[slot] = true;
		shotDx[slot] = dx;
		shotDy[slot] = dy;
		shotLife[slot] = 100;
	}
	/**
	 * slot is the slot index (0 to 5), kind the kind and amount the count. The timer and age
	 * restart at 0 so the item's lifetime counts from this call.
	 */
	public void initItem(int kind, int amount, int slot) {
		itemActive[slot] = true;
		itemTimer[slot] = 0;
		itemKind[slot] = kind;
		itemCount[slot] = amount;
		itemAge[slot] = 0;
	}
	public void playerUpdate(Player p, String event, Object eventData) {
	}

	protected void setCommands(Command leftSoftCommand, Command rightSoftCommand) {
		if (leftSoftCommand != null) {
			addCommand(leftSoftCommand);
			this.leftCommand = leftSoftCommand;
		}
		if (rightSoftCommand != null) {
			addCommand(rightSoftCommand);
			this.rightCommand = rightSoftCommand;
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
			languageIndex = 2;
		} else if (locale.endsWith("zh-CN")) {
			languageIndex = 0;
		} else {
			languageIndex = 1;
		}
	}

	/**
	 * English (index 2) is wrapped by pixel width. Other languages are cut into fixed-size runs of
	 * characters by splitTexts(), which ignores the width argument.
	 */
	public void setWrappedText(Font font, String raw, int width) {
		if (languageIndex == 2) {
			helpLines = wrapText(font, raw, width);
		} else {
			helpLines = splitTexts(raw);
		}
	}

	// Splits text at '&' markers into lines of at most charsPerLine characters.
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
				// the following charsPerLine characters on one line of their own. The text after that
				// continues to be split below.
				if (raw.charAt(start) == '[' && raw.charAt(start + 2) == ']') {
					start += charsPerLine + 2;
					// Both substring ends are clipped to pos, so a tagged segment shorter than
					// charsPerLine does not read past its '&'.
					lines[lineCount++] = raw.substring(tagStart, start < pos ? start : pos);
				}
				for (int from = start; from < pos; from += charsPerLine) {
					// When the characters at start + 1 and start + 3 are '2' and '4', the whole
					// rest of the segment is kept as a single unsplit line. Setting from to pos
					// then ends the loop.
					if (raw.charAt(start + 1) == '2' && raw.charAt(start + 2 + 1) == '4') {
						lines[lineCount++] = raw.substring(from, pos);
						from = pos;
					} else {
						// For example, with charsPerLine 10 and a 25-character segment, this produces
						// lines of 10, 10 and 5 characters.
						lines[lineCount++] = raw.substring(from, from + charsPerLine < pos ? from + charsPerLine : pos);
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

    public static final int MAX_DIGIT_STRING_LENGTH = 5;

    static int bgAnimationFirstId = 153;
    static int bgAnimationLastId = 182;

    public int[] monsterSpawnTable = new int[25];

    Image com2usLogo;

    public int lastCommand = 0;

    public String[] dynamicMenuItems = null;

    public int mapNumber;

    public int menuCursorIndex = 0;

    public int menuCursor = 1;

    public int spawnSlot;

    public int[] workValues;
    public int[] workTable;

    public int activeIndex;

    public int spawnIndex = 0;

    public int savedMidletState = 0;

    public int playerMonster;

    public int linkedEnemyIndex;

    public final short[] jitterOffsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};

    InputStream is = null;

    private Image[] columnImages = new Image[6];

    private Graphics[] columnGraphics = new Graphics[6];

    private Image monternetLogo = null;

    boolean choicePending = false;

    /**
     * Wraps text into an array of lines that fit the given pixel width.
     * Breaks on spaces and '~'; '&' forces a line break.
     */
    public static String[] wrapText(Font font, String text, int availableWidth) {
        int strLen = text.length();
        int initialWidth = font.stringWidth(text);
        // Makes a first guess at the line count: three times the number of full widths the whole
        // text spans, with a floor of 10. Text 500 px wide in a 100 px area gives 15.
        int lineCapacity = (initialWidth / availableWidth) * 3;
        String[] lines;

        if (lineCapacity < 10) {
            lineCapacity = 10;
        }

        lines = new String[lineCapacity];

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
            int nextTilde = text.indexOf("~", scanIndex + 1);

            // Find next break point (space or '~').
            scanIndex = text.indexOf(' ', scanIndex + 1);
            if (-1 == scanIndex) {
                scanIndex = strLen;
            }
            if (nextTilde != -1 && nextTilde < scanIndex) {
                scanIndex = nextTilde;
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
                if (lineIndex >= lineCapacity) {
                    String[] oldLines = new String[lineCapacity];
                    System.arraycopy(lines, 0, oldLines, 0, lineCapacity);
                    lineCapacity = lineCapacity << 1;
                    lines = new String[lineCapacity];
                    System.arraycopy(oldLines, 0, lines, 0, oldLines.length);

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
        setWrappedText(smallFont, TextResources.getText(0), 164);

        // Overwrites the built-in labels in place. Text ids 20-21 are modes, 22-27 levels, 29
        // sound on and 31 sound off.
        for (int i = 0; i < MODE_COUNT; i++) {
            modeItems[i] = TextResources.getText(20 + i);
        }
        for (int i = 0; i < STAGE_COUNT; i++) {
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

        // The locale and languageIndex must be set before initArrays() and before TextResources is
        // told the language.
        locale = "zh-CN";
        setLanguageFromLocale();

        TextResources.setLanguageIndex(languageIndex);

        // Missing images are skipped.
        try {
            monternetLogo = Image.createImage("/monternet.png");
            sloganImage = Image.createImage("/slogan.png");
            boxImage = Image.createImage("/bbox50.png");
            com2usLogo = Image.createImage("/com2us.png");
        } catch (Exception ignored) {
        }

        System.out.println("Free memory0: " + Runtime.getRuntime().freeMemory());
        // Allocates six 176x48 off-screen tiles, each with its own Graphics. The free-memory
        // printouts bracket these allocations.
        for (int i = 0; i < 6; i++) {
            columnImages[i] = Image.createImage(176, 48);
            columnGraphics[i] = columnImages[i].getGraphics();
        }
        System.out.println("Free memory1: " + Runtime.getRuntime().freeMemory());
        initArrays();
        System.out.println("Free memory2: " + Runtime.getRuntime().freeMemory());
        gameState = 2000;

        startMemory = Runtime.getRuntime().totalMemory();
    }

    public byte[] loadMapTile() {
        short[] mapSizes = {1111, 1199, 1221, 1001, 1430, 1430};
        // mapNumber runs from 1 to 6 and selects both the buffer size and the file name. mapNumber 0 or
        // anything above 6 throws ArrayIndexOutOfBoundsException.
        byte[] mapBuffer = new byte[mapSizes[mapNumber - 1]];

        is = this.getClass().getResourceAsStream("/MapTile" + mapNumber + ".dat");
        try {
            // Reads until the buffer is full or the file ends. Bytes past the end stay zero and the
            // buffer is returned anyway.
            readFully(is, mapBuffer);
            is.close();
            is = null;
        } catch (Exception e) {
        }
        return mapBuffer;
    }

    /** Reads until the buffer is full or the stream ends, since one read may return fewer bytes. */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int count = 0;
        int n;
        while (count < buffer.length && (n = in.read(buffer, count, buffer.length - count)) > 0) {
            count += n;
        }
        return count;
    }

    protected void loadMapData(String fileName, byte[][] targetArray, short mapRows, short dataLength) {
        int column = 0;
        int rawIndex = 0;
        is = this.getClass().getResourceAsStream(fileName);
        // The buffer is sized by dataLength and filled until it is full or the file ends. A file
        // that is longer is cut off; bytes that are never read stay zero.
        byte[] fileBytes = new byte[dataLength];
        try {
            readFully(is, fileBytes);
            is.close();
            is = null;
        } catch (Exception e) {
        }

        int rawLength = fileBytes.length;
        // Stops at mapRows rows or at the end of the buffer, whichever comes first. Cells past a
        // row's separator keep their previous contents.
        for (int row = 0; row < mapRows && rawIndex < rawLength; row++) {
            // Rows are terminated by a separator byte that depends on the mapNumber.
            for (column = 0; rawIndex < rawLength; column++) {
                // Rows end at a separator byte: '9' before mapNumber 4 and 0x9B from mapNumber 4 on. The
                // separator is consumed and never stored, and a row may be shorter than the target
                // array's width.
                if ((mapNumber > 3 && fileBytes[rawIndex] == (byte) '\u009b') || (mapNumber < 4 && fileBytes[rawIndex] == '9')) {
                    rawIndex++;
                    break;
                } else {
                    targetArray[row][column] = fileBytes[rawIndex++];
                }
            }
        }
    }

    private short readShort(byte[] byteArray, int offset) {
        // Big-endian: the high byte comes first, and both are masked so the sign bit does not
        // spread.
        return (short) (((byteArray[0 + offset] & 0xFF) << 8) | (byteArray[1 + offset] & 0xFF));
    }

    protected void loadShortTable(String fileName, short[][] targetArray, short dataLength) {
        int readOffset = 0;
        short value = 0;
        byte[] shortBytes = new byte[2];
        try {
            is = this.getClass().getResourceAsStream(fileName);

            int secondRowIndex = 0;
            int thirdRowIndex = 0;

            // Reads a fixed 473 big-endian shorts and splits them by position. Entries 0-139 go to
            // row 0 (140 values), 140-285 to row 1 (146 values), and 286-472 to row 2 (187
            // values). dataLength is not consulted.
            for (int i = 0; i < 473; i++) {
                readFully(is, shortBytes);
                // readOffset stays 0, so each pair is decoded from the start of shortBytes. The bytes
                // {0x01, 0x2C} give 300.
                value = readShort(shortBytes, readOffset);
                if (i < 140) {
                    targetArray[0][i] = value;
                } else if (i >= 140 && i < 286) {
                    targetArray[1][secondRowIndex++] = value;
                } else {
                    targetArray[2][thirdRowIndex++] = value;
                }
            }
            is.close();
            is = null;
        } catch (Exception e) {
        }
    }

    /** Places the monster of the current spawn row into the first free enemy slot. */
    public void spawnMonsters() {
        // mapNumber 4 and up uses types 29-59, and lower maps use types 0-28. A type from the other
        // set reaches default and spawns nothing.
        if (mapNumber > 3) {
            for (spawnSlot = 0; spawnSlot < 24; spawnSlot++) {
                if (!enemies[spawnSlot].active) {
                    enemies[spawnSlot].type = moveTable[spawnIndex][3];

                    switch (enemies[spawnSlot].type) {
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
                            enemies[spawnSlot].isBoss = true;
                            bossIndex = spawnSlot;
                            midBossActive = true;
                            return;
                        case 35:
                            spawnMonster(39, 15, 5, 420, 6, 85000);
                            enemies[spawnSlot].isBoss = true;
                            bossIndex = spawnSlot;
                            comboOffsetIndex = 0;
                            finalBossActive = true;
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
                            enemies[spawnSlot].isBoss = true;
                            bossIndex = spawnSlot;
                            midBossActive = true;
                            // Only when gameLost is set does this continue into case 42, which
                            // overwrites the type 41 stats with the stronger boss.
                            if (!gameLost) {
                                return;
                            }
                            // falls through: the slot is set up again as the type 42 boss
                        case 42:
                            spawnMonster(39, 24, 4, 600, 10, 100000);
                            enemies[spawnSlot].isBoss = true;
                            bossIndex = spawnSlot;
                            enemies[spawnSlot].tick = 0;
                            finalBossActive = true;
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
                            enemies[spawnSlot].isBoss = true;
                            bossIndex = spawnSlot;
                            midBossActive = true;
                            enemies[spawnSlot].limit = 0;
                            enemies[spawnSlot].rank = 0;
                            enemies[spawnSlot].speed = 0;
                            // Without gameLost, the boss stays type 49. With it, the slot is
                            // rebuilt as type 50.
                            if (!gameLost) {
                                return;
                            }
                            // falls through: the slot is set up again as the type 50 boss
                        case 50:
                            spawnMonster(18, 23, 2, 400, 12, 150000);
                            enemies[spawnSlot].isBoss = true;
                            enemies[spawnSlot].tick = 0;
                            bossIndex = spawnSlot;
                            finalBossActive = true;
                            return;
                        case 55:
                            spawnMonster(17, 11, 2, 250, 12, 50000);
                            enemies[spawnSlot].isBoss = true;
                            enemies[spawnSlot].tick = 0;
                            return;
                        case 57:
                            spawnMonster(0, 0, 2, 10000, 0, 0);
                            enemies[spawnSlot].speed = 0;
                            enemies[spawnSlot].isBoss = true;
                            return;
                        case 58:
                            spawnMonster(0, 0, 2, 10000, 0, 0);
                            enemies[spawnSlot].speed = 0;
                            enemies[spawnSlot].isBoss = true;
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
                enemies[spawnSlot].type = moveTable[spawnIndex][3];
                switch (enemies[spawnSlot].type) {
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
                        enemies[spawnSlot].isBoss = true;
                        midBossActive = true;
                        bossIndex = spawnSlot;
                        return;
                    case 6:
                        spawnMonster(15, 20, 3, 180, 5, 50000);
                        enemies[spawnSlot].isBoss = true;
                        finalBossActive = true;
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
                        enemies[spawnSlot].isBoss = true;
                        bossIndex = spawnSlot;
                        midBossActive = true;
                        // With gameLost, the type 15 boss is replaced in the same slot by the
                        // type 16 stats. midBossActive and bossIndex remain set.
                        if (gameLost) {
                            spawnMonster(7, 7, 2, 10000, 0, 5000);
                            enemies[spawnSlot].isBoss = true;
                            return;
                        }
                        return;
                    case 16:
                        spawnMonster(7, 7, 2, 10000, 0, 5000);
                        enemies[spawnSlot].isBoss = true;
                        return;
                    case 17:
                        spawnMonster(6, 6, 2, 10000, 0, 7000);
                        enemies[spawnSlot].isBoss = true;
                        return;
                    case 18:
                        spawnMonster(8, 75, 2, 240, 0, 60000);
                        enemies[spawnSlot].isBoss = true;
                        bossIndex = spawnSlot;
                        finalBossActive = true;
                        return;
                    case 19:
                        spawnMonster(8, 8, 2, 10000, 0, 20000);
                        enemies[spawnSlot].isBoss = true;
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
                        enemies[spawnSlot].isBoss = true;
                        bossIndex = spawnSlot;
                        comboOffsetIndex = 0;
                        midBossActive = true;
                        if (!gameLost) {
                            return;
                        }
                        // falls through: the slot is set up again as the type 27 boss
                    case 27:
                        spawnMonster(30, 30, 3, 720, 0, 75000);
                        enemies[spawnSlot].isBoss = true;
                        bossIndex = spawnSlot;
                        finalBossActive = true;
                        return;
                    case 28:
                        spawnMonster(6, 6, 0, 110, 0, 10000);
                        enemies[spawnSlot].isBoss = true;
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
    public int monsterKind(int type) {
        if (type >= 10 && type <= 28) {
            if (type != 15 && type != 18 && type != 26 && type != 27) {
                return 2;
            }
            return 3;
        }
        if (type != 0 && type != 51) {
            switch (type) {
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
    public boolean hasAttackFlag(int type) {
        switch (type) {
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
     * The arguments go to SpriteState fields whose names mostly match the parameters. health is
     * scaled as below, and killScore is divided by 100 into score, so 4370 becomes 43.
     */
    public void spawnMonster(int halfWidth, int halfHeight, int speed, int health, int hitDamage, int killScore) {
        // In mapNumber 4, these particular spawn rows are placed 200 px lower than their table y.
        if (mapNumber == 4 && (spawnIndex == 59 || spawnIndex == 60 || spawnIndex == 61 || spawnIndex == 64 || spawnIndex == 65 || spawnIndex == 66 || spawnIndex == 118)) {
            // Table x is offset by 88 px for every spawn.
            enemies[spawnSlot].startAt(moveTable[spawnIndex][0] + 88, moveTable[spawnIndex][1] + 200);
        } else {
            enemies[spawnSlot].startAt(moveTable[spawnIndex][0] + 88, moveTable[spawnIndex][1]);
        }
        enemies[spawnSlot].item = moveTable[spawnIndex][4];
        // hitPoints records the source spawn row, not health.
        enemies[spawnSlot].hitPoints = spawnIndex;
        enemies[spawnSlot].halfWidth = halfWidth;
        enemies[spawnSlot].halfHeight = halfHeight;
        enemies[spawnSlot].moveSpeed = speed;
        enemies[spawnSlot].hitDamage = hitDamage;
        enemies[spawnSlot].score = killScore / 100;

        // Scale by difficulty and, for weaker monster kinds, by the player's weapon level.
        if (settings[2] == 0) {
            if(monsterKind(enemies[spawnSlot].type) > 1){
                enemies[spawnSlot].health = health;
            } else {
                if(player.hitPoints < 3) {
                    enemies[spawnSlot].health = health;
                } else if (player.hitPoints < 6) {
                    enemies[spawnSlot].health = health * 3/2;  
                } else {        
                    enemies[spawnSlot].health = health << 1;
                }
            }
        } else {   
            if(monsterKind(enemies[spawnSlot].type) > 1){ 
                enemies[spawnSlot].health = health * 3/2;
            } else {
                if(player.hitPoints < 3) {
                    enemies[spawnSlot].health = health * 3/2; 
                } else if (player.hitPoints < 6) {
                    enemies[spawnSlot].health = health * 9/4;  
                } else {        
                    enemies[spawnSlot].health = health * 3;
                }
            }
        }
    }

    /** Steps the player 3 pixels toward (anchorX, anchorY), vertical axis first. */
    public void movePlayerToward(int anchorX, int anchorY) {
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
        // Horizontal reach grows with player.halfWidth. Vertically, the player must be within a
        // window running from 15 above the monster's y to 110 below it.
        return distance(enemies[activeIndex].x, player.x) <= player.halfWidth + 40
                && enemies[activeIndex].y - 15 < player.y
                && enemies[activeIndex].y + 110 > player.y;
    }

    /**
     * False once the dead player's timer has passed 13, and on two of every
     * eight frames while blinking; true otherwise.
     */
    public boolean isPlayerVisible() {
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
        // onScreen is false only after pause(), so this restores the saved state only when coming
        // back from a hide.
        if (!onScreen) {
            gameState = savedMidletState;
            switch (gameState) {
                case 3:
                    if (!menuOpen && !choicePending && !pendingAction && !hudHidden) {
                        menuOpen = true;
                        // The slide height fits six menu rows plus 46 px. With a 16 px font, that
                        // is 148.
                        startPanelSlide((smallFont.getHeight() + 1) * 6 + 46);
                        // When gameLost is set, the cursor starts on entry 1 instead of 0.
                        if (gameLost) {
                            menuCursor = 1;
                            break;
                        }
                        menuCursor = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        // Setting this re-arms pause(), so the next hide saves state again.
        onScreen = true;
    }

    protected void hideNotify() {
        // Resources are released before pausing. Any exception from pause() is ignored so the hide
        // completes.
        stopSound();
        try {
            pause();
        } catch (Exception ignored) {
        }
    }

    protected void start() {
        if (!onScreen) {
            gameState = savedMidletState;
            switch (gameState) {
                case 3:
                    if (!menuOpen && !choicePending && !pendingAction && !hudHidden) {
                        menuOpen = true;
                        startPanelSlide((smallFont.getHeight() + 1) * 6 + 46);
                        if (gameLost) {
                            menuCursor = 1;
                            break;
                        }
                        menuCursor = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        // The game thread is created once. Later resumes reuse the running one.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        onScreen = true;
    }

    protected void pause() {
        // The guard makes repeated pause calls harmless: state is saved only once, so 9 is never
        // saved as the state to restore. Input flags are cleared so that no key stays latched
        // across the pause.
        if (onScreen) {
            onScreen = false;
            upHeld = false;
            leftHeld = false;
            firePressed = false;
            fireReleased = true;
            energyLevel = 0;
            rightHeld = false;
            downHeld = false;
            savedMidletState = gameState;
            gameState = 9;
        }
    }

    /** Converts five ASCII digits to their value; the array is changed in place. */
    public int parseDigits(byte[] digits) {

        for (int k = 0; k < MAX_DIGIT_STRING_LENGTH; k++) {
            // Subtracting 48 ('0') changes the caller's array. A second call on the same bytes
            // gives wrong values. {'0','1','2','3','4'} gives 1234.
            digits[k] -= 48;
        }
        return digits[0] * 10000 + digits[1] * 1000 + digits[2] * 100 + digits[3] * 10 + digits[4];
    }
    public static final int maxChars = 5;
    static int level1SpriteBase = 105;
    static int level2SpriteBase = 121;
    static int level3SpriteBase = 153;
    static int level4SpriteBase = 182;
    static int level5SpriteBase = 194;
    public int choiceIndex;
    public int frame = 0;
    public boolean screenState = false;
    public int[] slotTimes = new int[25];
    public final short[][] timeTable = new short[3][187];
    public final int[] midBossLoopEnd = {934, 980, 1050, 960, 1160, 1195};
    public final int[] midBossLoopStart = {671, 710, 800, 700, 1040, 1002};
    public final int[] midBossLoopSpawnIndex = {61, 62, 60, 52, 55, 86};
    public final int[] finalBossLoopEnd = {1900, 1870, 2020, 1820, 2240, 2350};
    public final int[] finalBossLoopStart = {1629, 1631, 1920, 1617, 2100, 2130};
    public final int[] finalBossLoopSpawnIndex = {140, 140, 145, 119, 133, 175};
    public boolean pendingLoadGame = false;
    public boolean pendingNewGame = false;
    public boolean pendingReset = false;
    public boolean keyHeld = false;
    public int idleTicks = 0;
    public boolean key1Pressed = false;
    public int heldItemCount = 0;
    public boolean isMoving = false;
    public boolean hitFrontActive = false;
    public boolean hitAroundActive = false;
    public boolean leavingStage = false;
    public int dialogLine = 0;
    public boolean fireArmed = false;
    public int chargeAttackTick;
    public int[] data;
    public int swapTimer;
    public int stepCount;
    public int enemiesSpawned;
    public int killCount;
    public int attackTicks;
    public boolean gameCompleted = false;
    public int mode;
    public int resultStep;
    public final short[] offsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
    public int extraCounter = 0;
    private boolean deathMusicOn = false;
    private boolean clearMusicOn = false;
    int loadedCount = 0;
    static boolean newGameRequested = false;
    static int leftCmdIndex = -1;
    public static final int backgroundColor = 12639680;
    boolean foldingIn = false;
    boolean menuDelayActive = false;
    public boolean poweredUp = false;

    /**
     * Reads images from a packed resource: each entry is a 5-byte size header followed by the image bytes.
     */
    protected void loadImages(String fileName, Image[] targetArray, int skipCount, int startIndex, int loadCount) {
        // Reads entries in sequence. Each entry is a 5-byte header, turned into a byte count by
        // parseDigits, followed by that many image bytes; skipCount entries are passed over before
        // loadCount entries are decoded into targetArray from startIndex onward.
        byte[] imageBuffer = null;
        int imageSize = 0;

        try {
            byte[] numberBuffer = new byte[MAX_DIGIT_STRING_LENGTH];
            InputStream is = getClass().getResourceAsStream(fileName);

            // Skipping still has to read each header, because entry lengths vary and the only way
            // to find the next entry is to read the size of the current one.
            for (int i = 0; i < skipCount; i++) {
                readFully(is, numberBuffer);
                int size = parseDigits(numberBuffer);
                readFully(is, new byte[size]);
            }

            int readCount = loadCount;
            int targetIndex = startIndex;

            // One pass per image. If one image fails to decode, that slot keeps its old contents,
            // but targetIndex still advances so the remaining images stay in their own slots.
            while (readCount > 0) {
                readFully(is, numberBuffer);
                imageSize = parseDigits(numberBuffer);

                // A new buffer is made for every entry and released right after decoding, so only
                // one compressed image is held at a time.
                imageBuffer = new byte[imageSize];
                readFully(is, imageBuffer);

                try {
                    targetArray[targetIndex] = Image.createImage(imageBuffer, 0, imageSize);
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
                    loadingPercent = 100 * (targetIndex - startIndex + 1) / loadCount;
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
        } catch (Exception e) {
            System.out.println("loadcompng: error" + e);
        }
    }

    /**
     * Empties the stage-specific sprite slots, from commonImageSlots up to the end of the array,
     * before loading the picture for the given stage. Stage numbers outside 1 to 5 load nothing.
     */
    public void loadStageImages(int stageNum, boolean keepTitleImages) {

        // Clearing these slots first, then collecting garbage and pausing, frees the previous
        // stage's images before the new ones are decoded, so both sets are never held in memory
        // together.
        for (int i = commonImageSlots; i < commonImageSlots + extraImageSlots; i++)
            sprites[i] = null;
        System.gc();
        sleepFor(500);
        // Unless keepTitleImages is set, the title and menu images are released and the faces are
        // loaded only once, because faceImages stays filled across stages.
        if (!keepTitleImages) {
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
            if (faceImages[0] == null) {
                System.out.println("load faces=============");
                loadImages("/face.dat", faceImages, 0, 0, faceImages.length);
            }
            System.gc();
            sleepFor(100);
        }
        try {
            if (stageNum == 1)
                loadImages("/part1.dat", sprites, 0, level1SpriteBase, 1);
            else if (stageNum == 2)
                loadImages("/part2.dat", sprites, 0, level2SpriteBase, 1);
            else if (stageNum == 3)
                loadImages("/part4.dat", sprites, 0, level3SpriteBase, 1);
            else if (stageNum == 4)
                loadImages("/part5.dat", sprites, 0, level4SpriteBase, 1);
            else if (stageNum == 5)
                loadImages("/part6.dat", sprites, 0, level5SpriteBase, 1);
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
                for (; i < SOUND_COUNT; i++) {
                    InputStream is = getClass().getResourceAsStream("/" + i + ".mid");
                    players[i] = Manager.createPlayer(is, "audio/midi");
                    players[i].realize();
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

            if (inTitleMenu || (menuOpen && !hudHidden)) {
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
                // Closing slides the panel back to -176. The pendingLoadGame or pendingNewGame flag
                // only takes effect once the slide has finished.
                if (exitRequested && !foldingIn && !hudHidden) {
                    if (panelSlide != -176) {
                        panelSlide -= 16;
                    } else {
                        exitRequested = false;
                        System.out.println("unfold complete 1");
                        if (pendingLoadGame || pendingNewGame) {
                            gameState = 3;
                        }
                        if (choicePending) {
                            choicePending = false;
                        }
                        if (pendingAction) {
                            pendingAction = false;
                        }

                        inChoiceDialog = false;
                        inLoadLevelPick = false;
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
                    com2usLogo = null;
                    boxImage = null;
                    monternetLogo = null;
                    sloganImage = null;
                    System.gc();
                    initTitleScreen();
                    gameState = STATE_MENU;
                    continue;
                case 1:
                    repaint();
                    sleepFor(50);

                    System.gc();
                    gameState = STATE_MENU;
                    initTitleScreen();
                    continue;
                // During a slide, slideOffset climbs to 176 in steps of 16. After that, three more
                // 100 ms ticks pass before the choice dialog or title menu appears.
                case STATE_MENU:
                    if (slidingIn || isSlidingOut) {

                        if (slideOffset >= 176) {
                            slideHeight++;

                            sleepFor(100);

                            if (slideHeight > 2) {
                                if (slidingIn) {
                                    slidingIn = false;
                                    openChoiceDialog();
                                    inTitleMenu = true;
                                    menuCursor = 1;
                                } else if (isSlidingOut) {
                                    isSlidingOut = false;
                                    inTitleMenu = true;
                                }
                                slideOffset = 0;
                                slideHeight = 0;
                            }
                        }

                        if (slideOffset < 176) {
                            slideOffset += 16;
                        }
                    }
                    // The request flags are consumed here. They start the closing slide and mark a
                    // new game or a load, which is handled once the panel has fully closed.
                    if (newGameRequested) {
                        newGameRequested = false;
                        exitRequested = true;
                        System.out.println("unfold 0");
                        pendingNewGame = true;
                        continue;
                    }
                    if (loadGameRequested) {
                        loadGameRequested = false;
                        pendingLoadGame = true;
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
                        stageClock = 2;
                        inTitleMenu = false;
                        pendingReset = false;
                    }

                    player.y = 300;
                    if (inTitleMenu) {
                        stopSound();
                    } else {
                        playSound(0);
                    }
                    break;
                case 3:
                    break;

                case 4:
                    clearMusicOn = false;
                    deathMusicOn = false;
                    if (menuOpen) {
                        stopSound();
                    } else {
                        playSound(3);
                    }

                    // first tick of the results screen: add the stage bonus to the score
                    if (stageClock == 0) {
                        // Stage bonus. With 30 kills out of 40 spawns, killPercent is 75; on level
                        // 2 the kill bonus is 75*100*2 = 15000, and with health 4 the health bonus
                        // is (4+1)*200*2 = 2000.
                        killPercent = killCount * 100 / enemiesSpawned;
                        killBonus = killPercent * 100 * levelNumber;
                        healthBonus = (player.health + 1) * 200 * levelNumber;
                        scoreValue = player.score;
                        player.score = scoreValue + killBonus + healthBonus;
                        choiceIndex = -1;
                        // The score is capped at 9999999.
                        if (player.score > 9999999)
                            player.score = 9999999;

                        frameCount = 7;

                        // Progress for the next level is saved; when settings[2] is set, the save
                        // index is shifted up by 6. Finishing level 5 instead records a high score
                        // and resets the saved progress to 1.
                        if (levelNumber != 5) {
                            if (settings[2] == 0) {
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

                    // lastKey 21 confirms the results screen. The first press after step 10 moves
                    // on: to the ending when the game is complete, otherwise to the next chapter's
                    // dialog. An earlier press jumps straight to step 11.
                    if (lastKey == KEY_SOFT_LEFT && resultStep > 10) {
                        resultStep = 11;
                        keyHeld = false;
                        if (gameCompleted) {

                            lastKey = 100;

                            skipNextLoad = true;
                            inTitleMenu = false;
                            resetLevel();
                            initTitleScreen();
                            playSound(0);
                            gameState = STATE_MENU;
                            continue;
                        }

                        stopSound();
                        stageClock = -1;
                        advanceChapter(false);

                        inTitleMenu = false;

                        frame = 172;
                        gameState = 3;
                        dialogIndex = 0;
                        hudHidden = true;
                        System.out.println("initdialog===============3");
                    } else if (lastKey == KEY_SOFT_LEFT) {
                        resultStep = 11;
                        lastKey = 100;
                    }

                    // resultStep advances on every third tick, so the result lines appear one
                    // after another.
                    if (frameCount > 2) {
                        resultStep++;

                        keyHeld = false;

                        frameCount = 0;
                    }
                    frameCount++;

                    stageClock++;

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
                    if (loadProgress++ > 270) {
                        gameState = 0;
                    }
                    continue;
                default:
                    continue;
            }

            if (menuOpen && !exitRequested) {
                stopSound();
            }

            if (!menuOpen) {
                if (pendingLoadGame && !exitRequested) {
                    resetLevel();

                    if (settings[2] == 0) {
                        loadGame(loadLevelCursor + 1);
                    } else {
                        loadGame(loadLevelCursor + 1 + 6);
                    }
                    // The selected entry becomes the level number. mapNumber equals the level number
                    // below 3 and is one higher from 3 on, so mapNumber 3 is never reached through
                    // this path.
                    levelNumber = loadLevelCursor - 1;
                    if (levelNumber < 3) {
                        mapNumber = levelNumber;
                    } else {
                        mapNumber = levelNumber + 1;
                    }
                    advanceChapter(false);

                    player.y = 172;
                    pendingLoadGame = false;
                }
                if (pendingNewGame && !exitRequested) {
                    resetLevel();
                    advanceChapter(false);

                    menuOpen = false;
                    player.y = 172;
                    dialogIndex = 0;
                    pendingNewGame = false;
                }
                if (fireReleased) {
                    fireReleased = false;

                    if (energyPulse && !player.dead) {
                        chargeAttackActive = true;
                        chargeAttackTick = 0;
                        attackTicks = 0;
                    }
                    energyPulse = false;
                }
                if (mapNumber == 1 && stageClock == 0 && gameState != STATE_MENU) {
                    if (!gameOver) {
                        dialogIndex = 0;
                    }
                    stageClock++;
                    gameOver = false;
                }

                // These stageClock values, one per map, are where the boss dialog starts. dialogIndex
                // 1 also lets the paused player move again further down.
                if ((mapNumber == 1 && stageClock == 1629)
                        || (mapNumber == 2 && stageClock == 1630) || (mapNumber == 3 && stageClock == 1915) ||
                        (mapNumber == 4 && stageClock == 1615) || (mapNumber == 5 && stageClock == 2095) ||
                        (mapNumber == 6 && stageClock == 2128)) {

                    dialogIndex = 1;
                    dialogLine = 0;
                    stageClock++;
                }
                if (!hudHidden) {

                    // Every 48 scroll ticks a new background column is drawn. For mapNumber 1 at
                    // scrollTicks 96, that is column 1+15+2*3 = 22.
                    if (scrollTicks % 48 == 0 && scrollTicks != 0) {
                        scrollOffset = 0;
                        renderColumn(mapNumber + 15 + scrollTicks / 48 * 3);
                    }

                    // boss entry point of each stage
                    if ((mapNumber == 1 && stageClock == 1530)
                            || (mapNumber == 2 && stageClock == 1485) || (mapNumber == 3 && stageClock == 1776)
                            || (mapNumber == 4 && stageClock == 1510) || (mapNumber == 5 && stageClock == 2000) ||
                            (mapNumber == 6 && stageClock == 2007)) {

                        if (!player.active) {
                            menuOpen = true;

                            startPanelSlide(46 + 6 * (smallFont.getHeight() + 1));

                            menuCursor = 1;
                        } else {
                            animPaused = true;
                            energyPulse = false;
                            attackTicks = 0;
                            bossMusicOn = true;
                            playSound(2);
                        }
                    }
                    // While paused, the player is steered to 88,172. When leaving the stage, the
                    // player rises 10 pixels per tick.
                    if (animPaused) {

                        isMoving = false;
                        energyLevel = 0;

                        movePlayerToward(88, 172);

                    } else if (leavingStage) {

                        isMoving = true;
                        energyLevel = 0;
                        player.y -= 10;
                    } else {
                        updatePlayerInput();

                        fireVolley();
                    }

                    moveShots();

                    animateEnemies();

                    if (!stageCleared) {

                        // Every spawn scheduled for the current stageClock value is handled in the same
                        // tick, because the loop keeps going while the next entry matches. The
                        // first three maps read thresholds; later maps read timeTable rows
                        // from 0.
                        if (mapNumber < 4) {
                            while (thresholds[mapNumber - 1][spawnIndex] == stageClock) {
                                enemiesSpawned++;

                                spawnMonsters();

                                spawnIndex++;
                            }
                        } else {

                            while (timeTable[mapNumber - 3 - 1][spawnIndex] == stageClock) {
                                enemiesSpawned++;

                                spawnMonsters();

                                spawnIndex++;
                            }
                        }

                    }

                    updateEnemyShots();

                    moveCoins();
                    if (chargeAttackActive) {

                        checkChargeAttackHits();
                    }
                    if (hitFrontActive) {

                        checkHitFront();
                        stackStep++;
                        // After 50 ticks of the front hit, the player's position is stored as the
                        // anchor and the below hit follows for 24 more ticks.
                        if (stackStep > 50) {
                            anchorX = player.x;
                            anchorY = player.y;
                            hitFrontActive = false;
                            hitBelowActive = true;
                            stackStep = 0;
                            idleTicks = -4;
                        }
                    }
                    if (hitBelowActive) {

                        checkHitBelow();
                        stackStep++;
                        if (stackStep > 24) {
                            hitBelowActive = false;
                            poweredUp = false;
                            chargeFrames = 0;
                            stackStep = 0;
                        }
                    }
                    if (hitAroundActive) {

                        checkHitAround();
                    }

                    checkShotHits();

                    scrolledThisTick = false;
                    updateStage();

                    checkPlayerHits();

                    removeDeadEnemies();

                    collectCoins();
                    // stageClock is the stage clock. Spawn schedules, dialog points and the boss loops
                    // in updateStage are all keyed to it.
                    stageClock++;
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
                            loadGameImages();
                            hudHidden = false;
                            inLoadLevelPick = false;

                            playSound(1);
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
        if (shieldActive || blinking) {
            return;
        }

        reachStep = bossAttackStep;
        // Steps above 18 are folded back onto 16 to 18 by their remainder mod 3: 19 becomes 16, 20
        // becomes 17, 21 becomes 18.
        if (reachStep > 18 && reachStep % 3 == 0) {
            reachStep = 18;
        }
        if (reachStep > 18 && reachStep % 3 == 1) {
            reachStep = 16;
        }
        if (reachStep > 18 && reachStep % 3 == 2) {
            reachStep = 17;
        }
        // Higher steps are checked against their own wider box first, then fall through to
        // narrower boxes. Steps 0 to 3 skip straight to the smallest box at the end, and other
        // values return with no check.
        switch (reachStep) {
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
                if (distance(player.x, enemies[bossIndex].x) <= player.halfWidth + 12 &&
                        distance(player.y, 15 + enemies[bossIndex].y + reachStep * 6) <= player.halfHeight + 12) {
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
                if (distance(player.x, enemies[bossIndex].x) <= player.halfWidth + 10 &&
                        distance(player.y, 15 + enemies[bossIndex].y + reachStep * 6) <= player.halfHeight + 11) {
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
                if (distance(player.x, enemies[bossIndex].x) <= player.halfWidth + 8 &&
                        distance(player.y, 15 + enemies[bossIndex].y + reachStep * 6) <= player.halfHeight + 8) {
                    player.health -= 4;

                    onPlayerHit();

                    return;
                }

                break;

            default:
                return;
        }

        if (distance(player.x, enemies[bossIndex].x) <= player.halfWidth + 6 &&
                distance(player.y, 15 + enemies[bossIndex].y + reachStep * 6) <= player.halfHeight + 6) {
            player.health -= 4;

            onPlayerHit();
        }
    }

    /**
     * Runs the stage clock. While a boss section is active, stageClock is wound back so the same spawns
     * repeat; with no boss, the stage scrolls. When stageCleared is set, a countdown leads to the
     * results screen.
     */
    private void updateStage() {

        if (midBossActive) {

            // The mapNumber 1 attack runs through steps 0 to 40, then stops and resets.
            if (mapNumber == 1 && bossAttackActive) {
                tryAttackHit();
                bossAttackStep++;
                if (bossAttackStep > 40) {
                    bossAttackActive = false;
                    bossAttackStep = 0;
                }
            }

            // loop the boss section until the boss is beaten
            if (stageClock > midBossLoopEnd[mapNumber - 1]) {
                stageClock = midBossLoopStart[mapNumber - 1];
                spawnIndex = midBossLoopSpawnIndex[mapNumber - 1];
                return;
            }
        } else if (finalBossActive) {

            if (stageClock > finalBossLoopEnd[mapNumber - 1]) {
                stageClock = finalBossLoopStart[mapNumber - 1];
                spawnIndex = finalBossLoopSpawnIndex[mapNumber - 1];
                return;
            }
        } else {
            if (!stageCleared) {
                scrollTicks++;
                scrollOffset++;
                scrolledThisTick = true;
                return;
            }

            // After 140 ticks the player flies off; after 225 the results screen (state 4) starts
            // with stageClock -1, which becomes 0 on its first tick.
            clearTicks++;
            if (clearTicks > 140) {
                leavingStage = true;
            }
            if (clearTicks > 225) {
                leavingStage = false;
                stageClock = -1;
                resultStep = 0;
                gameState = 4;
                clearMusicOn = false;
                deathMusicOn = false;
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
        if (!(player.active && !player.dead)) {
            return;
        }
        isMoving = false;

        // switch to the next slot that is not empty
        if (key1Pressed && heldItemCount != 0) {
            // Swapping waits at least 5 ticks between changes and only moves to the next slot,
            // wrapping around, when that slot is not empty.
            if (swapTimer > 4) {
                if (itemQueue[(selectedItemSlot + 1) % heldItemCount] != 0) {
                    selectedItemSlot = (selectedItemSlot + 1) % heldItemCount;
                    swapTimer = 0;
                }
            }
        }

        if (key3Pressed) {
            useSelectedItem();
        }

        if (upHeld) {
            isMoving = true;
            // Moves are 6 pixels and the bounds are checked before the step, so the player can end
            // up to 5 pixels past a bound; for example y 29 becomes 23.
            if (player.y > 28) {
                player.y -= 6;
            }
        }

        if (downHeld) {
            isMoving = true;
            if (player.y < 176) {
                player.y += 6;
            }
        }

        if (rightHeld) {
            isMoving = true;
            if (player.x < 160) {
                player.x += 6;
            }
        }

        if (leftHeld) {
            isMoving = true;
            if (player.x > 16) {
                player.x -= 6;
            }
        }

        if (firePressed) {
            // No charging while any attack is still running; the charge drops back to zero.
            if (chargeAttackActive || hitFrontActive || hitBelowActive || hitAroundActive) {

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
    public int mainState = 0;
    public int subState = 0;
    public boolean[] slotUsed = new boolean[5 * 5];
    public int[] killCounts = new int[6];
    public int effectTimer;
    public int width;
    public int height;

    /**
     * Uses the queued item at selectedItemSlot once heldItemCount is nonzero and cooldown has passed 4. The item
     * code picks the effect: 3, 4 and 5 each set their own flags. An effect that is already
     * running returns before the queue is touched, so the item is kept for later.
     */
    private void useSelectedItem() {
        if (heldItemCount != 0 && cooldown > 4) {
            if (itemQueue[selectedItemSlot] == 3) {
                // Code 3 is refused while chargeAttackActive, hitFrontActive, hitBelowActive or hitAroundActive is set, so two of
                // these effects never stack.
                if (chargeAttackActive || hitFrontActive || hitBelowActive || hitAroundActive) {
                    return;
                }
                stackStep = 0;
                hitFrontActive = true;
                poweredUp = true;
                chargeFrames = 0;
            } else if (itemQueue[selectedItemSlot] == 4) {
                // Code 4 shares the same guard as code 3, so it also waits until no effect is
                // running.
                if (chargeAttackActive || hitFrontActive || hitBelowActive || hitAroundActive) {
                    return;
                }
                burstTick = -8;
                hitAroundActive = true;
                poweredUp = true;
                chargeFrames = 0;
            } else if (itemQueue[selectedItemSlot] == 5) {
                // Code 5 only checks shieldActive; a second use while it is set returns and keeps the
                // item.
                if (shieldActive) {
                    return;
                }
                shieldActive = true;
                effectTimer = 0;
            }

            // Remove the used item and shift the rest of the queue down
            if (heldItemCount != selectedItemSlot + 1) {
                // Entries past selectedItemSlot move one place left and the old last entry is zeroed. For
                // example, with heldItemCount = 3, selectedItemSlot = 0 and the queue [3,4,5], the result is
                // [4,5,0] with heldItemCount = 2.
                shiftIndex = selectedItemSlot;
                while (shiftIndex < heldItemCount - 1) {
                    itemQueue[shiftIndex] = itemQueue[shiftIndex + 1];
                    shiftIndex++;
                }
                itemQueue[shiftIndex] = 0;
                heldItemCount--;
            } else {
                itemQueue[selectedItemSlot] = 0;
                heldItemCount--;
            }

            // When the removed item was last in the queue, selectedItemSlot steps back so it stays below
            // heldItemCount. It stays at 0 when the queue becomes empty.
            if (selectedItemSlot == heldItemCount && selectedItemSlot != 0) {
                selectedItemSlot--;
            }

            // Resetting cooldown means a held key cannot use a second item on the next frame.
            cooldown = 0;
        }

    }

    /**
     * Fires a volley into free shot slots. It does nothing while an effect, a pending fire, chargeAttackActive
     * or player death is active, or until idleTicks has passed 4.
     */
    private void fireVolley() {
        if (hitFrontActive || firePressed || chargeAttackActive || hitAroundActive || player.dead || idleTicks <= 4) {
            return;
        }

        // shotSlots[0] scans for the first free slot for the centre shot. shotSlots[1..4] then
        // hold the slots picked for the side shots.
        shotSlots[0] = 0;
        while (shotSlots[0] < 5 * 5) {
            if (!shots[shotSlots[0]].active) {
                if (gameState == STATE_MENU) {
                    return;
                }
                shotStage = 0;
                idleTicks = 0;
                // hitPoints % 3 chooses the weapon type. Each type sets shot width (halfWidth),
                // height (halfHeight) and the damage dealt (hitDamage).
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
                shotSlots[shotStage] = shotSlots[0] + 1;
                while (shotSlots[shotStage] < 5 * 5) {
                    if (!shots[shotSlots[shotStage]].active) {
                        if (player.hitPoints % 3 == 0) {
                            configureShot(2, 2, 3);
                        } else if (player.hitPoints % 3 == 1) {
                            configureShot(4, 4, 4);
                        } else if (player.hitPoints % 3 == 2) {
                            configureShot(6, 6, 5);
                        }
                        shotSlots[shotStage + 1] = shotSlots[shotStage];
                        shotStage++;
                        // Precedence groups this as (level 1 and stage 3) or (level 2 and stage
                        // 5).
                        if (player.hitPoints / 3 == 1 && shotStage == 3
                                || player.hitPoints / 3 == 2 && shotStage == 5) {
                            return;
                        }
                    }
                    shotSlots[shotStage]++;
                }
            }
            shotSlots[0]++;
        }

    }

    /**
     * Sets up the shot in slot shotSlots[shotStage]. halfWidth and halfHeight are the half-widths
     * used in the hit box, and hitDamage is the damage applied. speed records which stage of the
     * volley the shot is.
     */
    private void configureShot(int halfWidth, int halfHeight, int hitDamage) {
        shots[shotSlots[shotStage]].hitPoints = player.hitPoints % 3;
        shots[shotSlots[shotStage]].speed = shotStage;
        shots[shotSlots[shotStage]].halfWidth = halfWidth;
        shots[shotSlots[shotStage]].halfHeight = halfHeight;
        shots[shotSlots[shotStage]].hitDamage = hitDamage;
        // Each stage has its own offset and velocity; stepX is the x step and stepY is the y
        // step. Stage 0 goes straight up at 14 per frame. Stages 1 and 2 drift 2 sideways at 12
        // up, and stages 3 and 4 drift 4 sideways at 10 up, which gives the spread.
        switch (shotStage) {
            case 0:
                shots[shotSlots[shotStage]].placeAt(player.x, player.y - 13);
                shots[shotSlots[shotStage]].stepX = 0;
                shots[shotSlots[shotStage]].stepY = -14;
                break;
            case 1:
                shots[shotSlots[shotStage]].placeAt(player.x - 1, player.y - 13 + 1);
                shots[shotSlots[shotStage]].stepX = -2;
                shots[shotSlots[shotStage]].stepY = -12;
                break;
            case 2:
                shots[shotSlots[shotStage]].placeAt(player.x + 1, player.y - 13 + 1);
                shots[shotSlots[shotStage]].stepX = 2;
                shots[shotSlots[shotStage]].stepY = -12;
                break;
            case 3:
                shots[shotSlots[shotStage]].placeAt(player.x - 2, player.y - 13 + 2);
                shots[shotSlots[shotStage]].stepX = -4;
                shots[shotSlots[shotStage]].stepY = -10;
                break;
            case 4:
                shots[shotSlots[shotStage]].placeAt(player.x + 2, player.y - 13 + 2);
                shots[shotSlots[shotStage]].stepX = 4;
                shots[shotSlots[shotStage]].stepY = -10;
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
                    shots[activeIndex].x += shots[activeIndex].stepX;
                    shots[activeIndex].y += shots[activeIndex].stepY;
                }
            }
            activeIndex++;
        }

    }

    private void animateEnemies() {
        // Only live, active enemies animate. frame wraps at 16.
        for (activeIndex = 0; activeIndex < 4 * 6; activeIndex++) {
            if (enemies[activeIndex].active && !enemies[activeIndex].dead) {
                enemies[activeIndex].frame = (enemies[activeIndex].frame + 1) % 16;
                // advanceActor is run for the enemy at activeIndex.
                advanceActor();
            }
        }
    }

    /**
     * Checks the charged attack. chargeAttackTick sets the reach: higher modes test boxes further above
     * the player (offsets 6, 30, 60 and 84 above player.y - 15).
     */
    private void checkChargeAttackHits() {
        for (enemyIdx = 0;
                enemyIdx < 4 * 6;
                enemyIdx++) {
            if (enemies[enemyIdx].active
                    && !enemies[enemyIdx].dead
                    && player.active
                    && !isInvulnerable()) {
                reachStep = chargeAttackTick;

                // Attack modes above 15 fold back onto the three longest reaches
                if (reachStep > 15 && reachStep % 3 == 0) {
                    reachStep = 0x0f;
                }

                if (reachStep > 15 && reachStep % 3 == 1) {
                    reachStep = 13;
                }

                if (reachStep > 15 && reachStep % 3 == 2) {
                    reachStep = 14;
                }

                damage = 2;
                // Each reach falls through to the shorter ones until something is hit
                switch (reachStep) {
                    case 0x0f:
                    case 14:
                    case 13:
                        // If a far box misses, control falls into the case below it and tests the
                        // next shorter box. A hit uses continue, so each enemy takes damage at
                        // most once per strike.
                        if (distance(player.x, enemies[enemyIdx].x)
                                <= 30 + enemies[enemyIdx].halfWidth
                                && distance(player.y - 15 - 84,
                                        enemies[enemyIdx].y)
                                <= 9 + enemies[enemyIdx].halfHeight) {
                            enemies[enemyIdx].health -= damage;
                            onEnemyHit();
                            continue;
                        }

                    case 12:
                    case 11:
                    case 10:
                    case 9:
                    case 8:
                        if (distance(player.x, enemies[enemyIdx].x)
                                <= 25 + enemies[enemyIdx].halfWidth
                                && distance(player.y - 15 - 60,
                                        enemies[enemyIdx].y)
                                <= 8 + enemies[enemyIdx].halfHeight) {
                            enemies[enemyIdx].health -= damage;
                            onEnemyHit();
                            continue;
                        }

                    case 7:
                    case 6:
                    case 5:
                    case 4:
                    case 3:
                        if (distance(player.x, enemies[enemyIdx].x)
                                <= 19 + enemies[enemyIdx].halfWidth
                                && distance(player.y - 15 - 30,
                                        enemies[enemyIdx].y)
                                <= 7 + enemies[enemyIdx].halfHeight) {
                            enemies[enemyIdx].health -= damage;
                            onEnemyHit();
                            continue;
                        }

                    case 2:
                    case 1:
                    case 0:
                        if (distance(player.x, enemies[enemyIdx].x)
                                <= 13 + enemies[enemyIdx].halfWidth
                                && distance(player.y - 15 - 6,
                                        enemies[enemyIdx].y)
                                <= 5 + enemies[enemyIdx].halfHeight) {
                            enemies[enemyIdx].health -= damage;
                            onEnemyHit();
                        }

                        break;
                    // A negative chargeAttackTick matches no case and does no damage.
                    default:
                        continue;
                }
            }
        }

        // The enemyShots list is checked with the same boxes. Entries whose hitPoints is 6 are never
        // hit. Entries whose hitPoints is 4 are marked dead and keep active; the rest are switched
        // off.
        for (enemyIdx = 0;
                enemyIdx < 4 * 10;
                enemyIdx++) {

            if (enemyShots[enemyIdx].active
                    && player.active
                    && (enemyShots[enemyIdx].hitPoints != 6)) {

                reachStep = chargeAttackTick;

                if (reachStep > 15 && reachStep % 3 == 0) {
                    reachStep = 0x0f;
                }

                if (reachStep > 15 && reachStep % 3 == 1) {
                    reachStep = 13;
                }

                if (reachStep > 15 && reachStep % 3 == 2) {
                    reachStep = 14;
                }

                switch (reachStep) {
                    case 0x0f:
                    case 14:
                    case 13:
                        if (distance(player.x, enemyShots[enemyIdx].x)
                                <= 30 + enemyShots[enemyIdx].halfWidth
                                && distance(player.y - 15 - 84,
                                        enemyShots[enemyIdx].y)
                                <= 9 + enemyShots[enemyIdx].halfHeight) {
                            if (enemyShots[enemyIdx].hitPoints
                                    == 4) {
                                enemyShots[enemyIdx].dead = true;
                            } else {
                                enemyShots[enemyIdx].active = false;
                            }
                            continue;
                        }

                    case 12:
                    case 11:
                    case 10:
                    case 9:
                    case 8:
                        if (distance(player.x, enemyShots[enemyIdx].x)
                                <= 25 + enemyShots[enemyIdx].halfWidth
                                && distance(player.y - 15 - 60,
                                        enemyShots[enemyIdx].y)
                                <= 8 + enemyShots[enemyIdx].halfHeight) {
                            if (enemyShots[enemyIdx].hitPoints
                                    == 4) {
                                enemyShots[enemyIdx].dead = true;
                            } else {
                                enemyShots[enemyIdx].active = false;
                            }
                            continue;
                        }

                    case 7:
                    case 6:
                    case 5:
                    case 4:
                    case 3:
                        if (distance(player.x, enemyShots[enemyIdx].x)
                                <= 19 + enemyShots[enemyIdx].halfWidth
                                && distance(player.y - 15 - 30,
                                        enemyShots[enemyIdx].y)
                                <= 7 + enemyShots[enemyIdx].halfHeight) {
                            if (enemyShots[enemyIdx].hitPoints
                                    == 4) {
                                enemyShots[enemyIdx].dead = true;
                            } else {
                                enemyShots[enemyIdx].active = false;
                            }
                            continue;
                        }

                    case 2:
                    case 1:
                    case 0:
                        if (distance(player.x, enemyShots[enemyIdx].x)
                                <= 13 + enemyShots[enemyIdx].halfWidth
                                && distance(player.y - 15 - 6,
                                        enemyShots[enemyIdx].y)
                                <= 5 + enemyShots[enemyIdx].halfHeight) {
                            if (enemyShots[enemyIdx].hitPoints
                                    == 4) {
                                enemyShots[enemyIdx].dead = true;
                            } else {
                                enemyShots[enemyIdx].active = false;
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
     * stackStep.
     */
    private void checkHitFront() {
        for (enemyIdx = 0;
                enemyIdx < 4 * 6;
                enemyIdx++) {
            if (enemies[enemyIdx].active
                    && !enemies[enemyIdx].dead
                    && player.active
                    && !isInvulnerable()
                    && distance(player.x, enemies[enemyIdx].x) <= 14 + enemies[enemyIdx].halfWidth
                    && distance(player.y - 8 - (stackStep << 2), enemies[enemyIdx].y) <= (stackStep << 2) + enemies[enemyIdx].halfHeight) {
                damage = 2;
                enemies[enemyIdx].health -= damage;
                onEnemyHit();
            }
        }

        for (enemyIdx = 0;
                enemyIdx < 4 * 10;
                enemyIdx++) {
            if (enemyShots[enemyIdx].active
                    && player.active
                    && distance(player.x, enemyShots[enemyIdx].x) <= 14 + enemyShots[enemyIdx].halfWidth
                    && distance(player.y - 8 - (stackStep << 2), enemyShots[enemyIdx].y) <= (stackStep << 2) + enemyShots[enemyIdx].halfHeight) {
                if (enemyShots[enemyIdx].hitPoints == 4) {
                    enemyShots[enemyIdx].dead = true;
                } else {
                    enemyShots[enemyIdx].active = false;
                }
            }
        }

    }

    /**
     * Checks hits below the anchor point: an enemy counts once its y is above anchorY + halfHeight - 8
     * * stackStep.
     */
    private void checkHitBelow() {
        for (enemyIdx = 0; enemyIdx < 4 * 6; enemyIdx++) {

            if (enemies[enemyIdx].active
                    && !enemies[enemyIdx].dead
                    && player.active
                    && !isInvulnerable()
                    && distance(anchorX, enemies[enemyIdx].x) <= 14 + enemies[enemyIdx].halfWidth
                    && enemies[enemyIdx].y < anchorY + enemies[enemyIdx].halfHeight - 8 * stackStep) {
                damage = 2;
                enemies[enemyIdx].health -= damage;
                onEnemyHit();
            }
        }

        for (enemyIdx = 0; enemyIdx < 4 * 10; enemyIdx++) {
            if (enemyShots[enemyIdx].active
                    && player.active
                    && distance(anchorX, enemyShots[enemyIdx].x) <= 14 + enemyShots[enemyIdx].halfWidth
                    && enemyShots[enemyIdx].y < anchorY + enemyShots[enemyIdx].halfHeight - 8 * stackStep) {
                if (enemyShots[enemyIdx].hitPoints == 4) {
                    enemyShots[enemyIdx].dead = true;
                } else {
                    enemyShots[enemyIdx].active = false;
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
                    && (distance(player.x, enemies[enemyIdx].x) < 7 + enemies[enemyIdx].halfWidth
                    || distance(player.y, enemies[enemyIdx].y) < 7 + enemies[enemyIdx].halfHeight
                    || distance(distance(player.x, enemies[enemyIdx].x), distance(player.y, enemies[enemyIdx].y)) < 5 + (enemies[enemyIdx].halfWidth + enemies[enemyIdx].halfHeight) / 2)) {
                damage = 1;
                enemies[enemyIdx].health -= damage;
                onEnemyHit();
            }
        }

        for (enemyIdx = 0; enemyIdx < 4 * 10; enemyIdx++) {
            if (enemyShots[enemyIdx].active && player.active
                    && (distance(player.x, enemyShots[enemyIdx].x) < 7 + enemyShots[enemyIdx].halfWidth
                    || distance(player.y, enemyShots[enemyIdx].y) < 7 + enemyShots[enemyIdx].halfHeight
                    || distance(distance(player.x, enemyShots[enemyIdx].x), distance(player.y, enemyShots[enemyIdx].y)) < 5 + (enemyShots[enemyIdx].halfWidth + enemyShots[enemyIdx].halfHeight) / 2)) {
                if (enemyShots[enemyIdx].hitPoints == 4) {
                    enemyShots[enemyIdx].dead = true;
                } else {
                    enemyShots[enemyIdx].active = false;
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
                            <= shots[bulletIndex].halfWidth + enemies[enemyIdx].halfWidth
                            && distance(shots[bulletIndex].y,
                                    enemies[enemyIdx].y)
                            <= shots[bulletIndex].halfHeight + enemies[enemyIdx].halfHeight) {
                        shots[bulletIndex].active = false;
                        damage = shots[bulletIndex].hitDamage;
                        enemies[enemyIdx].health -= damage;
                        onEnemyHit();
                        // An enemy that survives records where it was hit relative to its own
                        // position. Types 15 and 18 keep the full y offset instead of half.
                        if (!enemies[enemyIdx].dead) {
                            enemies[enemyIdx].hitEffectVisible = true;
                            enemies[enemyIdx].elapsed = 1;
                            enemies[enemyIdx].hitEffectFrame = 0;
                            enemies[enemyIdx].hitEffectDx = shots[bulletIndex].x - enemies[enemyIdx].x;
                            enemies[enemyIdx].hitEffectDy = (shots[bulletIndex].y - enemies[enemyIdx].y) / 2;
                            if (enemies[enemyIdx].type == 15
                                    || enemies[enemyIdx].type == 18) {
                                enemies[enemyIdx].hitEffectDy = shots[bulletIndex].y - enemies[enemyIdx].y;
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
        if (enemies[enemyIdx].type == 16
                || enemies[enemyIdx].type == 17
                || enemies[enemyIdx].type == 19) {
            return true;
        }

        if (enemies[enemyIdx].type == 35
                && enemies[enemyIdx].tick > 4
                || enemies[enemyIdx].type == 40
                && enemies[enemyIdx].tick > 2) {
            return true;
        }

        if ((enemies[enemyIdx].type == 50)
                && enemies[enemyIdx].tick < 2
                || (enemies[enemyIdx].type == 57)
                || (enemies[enemyIdx].type == 58)) {
            return true;
        }

        return false;
    }

    /**
     * Works on enemies[enemyIdx] using damage. mapNumber above 3 chooses the second set of enemy
     * codes. A kill is only processed once the enemy's health has dropped to 0 or below.
     */
    private void onEnemyHit() {
        if (mapNumber > 3) {

            // Type 46 ignores damage while its tick is positive: the subtraction is undone here.
            if (enemies[enemyIdx].type == 46
                    && enemies[enemyIdx].tick > 0) {
                enemies[enemyIdx].health += damage;
                return;
            }

            if (player.dead || enemies[enemyIdx].health > 0) {
                return;
            }

            killCount++;
            if (player.active) {
                if (settings[2] == 0) {
                    player.score += enemies[enemyIdx].score;
                } else {
                    // With settings[2] set, a kill adds 2.5 times its score, using integer
                    // division. For example, a score of 7 gives 17.
                    player.score += (enemies[enemyIdx].score * 5) / 2;
                }
            }
            enemies[enemyIdx].dead = true;
            // A boss enemy (isBoss) other than types 55, 57 and 58 ends the fight. Every other live
            // enemy is marked dead, each of them counted in killCount, and all enemyShots entries are
            // switched off.
            if (enemies[enemyIdx].isBoss
                    && enemies[enemyIdx].type != 55
                    && enemies[enemyIdx].type != 57
                    && enemies[enemyIdx].type != 58) {
                // Killing this enemy clears every other enemy and sprite
                for (int i = 0; i < 24; i++) {
                    if (enemies[i].active && !enemies[i].dead) {
                        killCount++;
                        enemies[i].dead = true;
                    }
                }
                for (int i = 0; i < 40; i++) {
                    if (enemyShots[i].active) {
                        enemyShots[i].active = false;
                    }
                }
                if (enemies[enemyIdx].type == 35
                        || enemies[enemyIdx].type == 42
                        || enemies[enemyIdx].type == 50) {
                    playSound(3);
                    bossMusicOn = false;
                    clearMusicOn = true;
                    finalBossActive = false;
                    stageCleared = true;
                } else if (enemies[enemyIdx].type == 34) {
                    playSound(1);
                    midBossActive = false;
                    // spawnIndex and stageClock are set for each type before the state change
                    // takes effect.
                    spawnIndex = 73;
                    stageClock = 1000;
                } else if (enemies[enemyIdx].type == 41) {
                    playSound(1);
                    midBossActive = false;
                    spawnIndex = 68;
                    stageClock = 1200;
                } else if (enemies[enemyIdx].type == 49) {
                    playSound(1);
                    midBossActive = false;
                    spawnIndex = 102;
                    stageClock = 1200;
                }
            } else if (enemies[enemyIdx].type == 55) {
                // Each type-55 kill adds to the tick of the enemy at bossIndex.
                enemies[bossIndex].tick++;
            }

            if (enemies[enemyIdx].item > 0) {
                spawnCoins();
            }

            if (((enemies[enemyIdx].type == 47)
                    || (enemies[enemyIdx].type == 48))
                    && enemies[enemyIdx].paused) {
                // Killing a paused type 47 or 48 unpauses the enemy named by its rank.
                enemies[enemies[enemyIdx].rank].paused = false;
            }
        } else {
            if (player.dead || enemies[enemyIdx].health > 0) {
                return;
            }

            killCount++;

            // The result of the second monsterKind call is discarded.
            if (monsterKind(enemies[enemyIdx].type) != 2) {
                monsterKind(enemies[enemyIdx].type);
            }

            if (player.active) {
                if (settings[2] == 0) {
                    player.score += enemies[enemyIdx].score;
                } else {
                    player.score += (enemies[enemyIdx].score * 5) / 2;
                }
            }
            enemies[enemyIdx].dead = true;
            if (enemies[enemyIdx].isBoss
                    && enemies[enemyIdx].type != 28) {
                for (int i = 0; i < 24; i++) {
                    if (enemies[i].active && !enemies[i].dead) {
                        killCount++;
                        enemies[i].dead = true;
                    }
                }
                for (int i = 0; i < 40; i++) {
                    if (enemyShots[i].active) {
                        enemyShots[i].active = false;
                    }
                }
                if (enemies[enemyIdx].type == 5) {
                    midBossActive = false;
                    bossAttackActive = false;
                    spawnIndex = 80;
                    stageClock = 875;
                    playSound(1);
                } else if (enemies[enemyIdx].type == 15) {
                    midBossActive = false;
                    spawnIndex = 79;
                    stageClock = 1001;
                } else if ((enemies[enemyIdx].type == 6)
                        || (enemies[enemyIdx].type == 18)
                        || (enemies[enemyIdx].type == 27)) {
                    playSound(3);
                    finalBossActive = false;
                    stageCleared = true;
                } else if (enemies[enemyIdx].type == 26) {
                    midBossActive = false;
                    spawnIndex = 78;
                    stageClock = 1100;
                    playSound(1);
                }
            }

            if (enemies[enemyIdx].item > 0) {
                spawnCoins();
            }

            // A type-1 enemy switches off its linked sprite, but only when that sprite links back
            // to this enemy.
            if (enemies[enemyIdx].type == 1
                    && enemyShots[enemies[enemyIdx].rank].rank == enemyIdx) {
                enemyShots[enemies[enemyIdx].rank].active = false;
            }
        }

    }
  public boolean powerUpCollected = false;
  public boolean healthCollected = false;

  /**
   * Fires one shot from enemies[activeIndex] into the first free slot of enemyShots. Steps 1 to 8
   * are compass directions, with stepX as x velocity and stepY as y velocity; step 9 repeats
   * step 1. If no slot is free nothing spawns.
   */
  private void spawnRadialShot(int step)
  {
    if (step < 1 || step > 9) return;
    bulletSlot[0] = 0;
    while (bulletSlot[0] < 40) {
      if (!enemyShots[bulletSlot[0]].active) {
        // Category 59 fires from 15 pixels above the enemy's centre.
        if (this.category == 59) {
          enemyShots[bulletSlot[0]].placeAt(this.enemies[activeIndex].x, this.enemies[activeIndex].y - 15);
        } else {
          enemyShots[bulletSlot[0]].placeAt(this.enemies[activeIndex].x, this.enemies[activeIndex].y);
        }
        setShotStats(4, 5, 5, 1);
        enemyShots[bulletSlot[0]].hitPoints = 0;
        switch (step) {
        case 1:
        case 9:
          enemyShots[bulletSlot[0]].stepX = 0;
          enemyShots[bulletSlot[0]].stepY = 6;
          return;
        case 2:
          enemyShots[bulletSlot[0]].stepX = -4;
          enemyShots[bulletSlot[0]].stepY = 4;
          return;
        case 3:
          enemyShots[bulletSlot[0]].stepX = -6;
          enemyShots[bulletSlot[0]].stepY = 0;
          return;
        case 4:
          enemyShots[bulletSlot[0]].stepX = -4;
          enemyShots[bulletSlot[0]].stepY = -4;
          return;
        case 5:
          enemyShots[bulletSlot[0]].stepX = 0;
          enemyShots[bulletSlot[0]].stepY = -6;
          return;
        case 6:
          enemyShots[bulletSlot[0]].stepX = 4;
          enemyShots[bulletSlot[0]].stepY = -4;
          return;
        case 7:
          enemyShots[bulletSlot[0]].stepX = 6;
          enemyShots[bulletSlot[0]].stepY = 0;
          return;
        case 8:
          enemyShots[bulletSlot[0]].stepX = 4;
          enemyShots[bulletSlot[0]].stepY = 4;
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
  private void spawnOrbitShot(int direction)
  {
    if (direction < 1 || direction > 12) return;
    bulletSlot[0] = 0;
    while (bulletSlot[0] < 40) {
      if (!enemyShots[bulletSlot[0]].active) {
        enemyShots[bulletSlot[0]].placeAt(this.enemies[activeIndex].x, this.enemies[activeIndex].y);
        enemyShots[bulletSlot[0]].hitPoints = 9;
        enemyShots[bulletSlot[0]].index = direction;
        if (direction <= 4) {
          switch (direction) {
          case 1:
            setShotStats(4, 2, 8, 1);
            enemyShots[bulletSlot[0]].stepX = 0;
            enemyShots[bulletSlot[0]].stepY = 10;
            return;
          case 2:
            setShotStats(4, 3, 5, 1);
            enemyShots[bulletSlot[0]].stepX = -5;
            enemyShots[bulletSlot[0]].stepY = 8;
            return;
          case 3:
            setShotStats(4, 5, 3, 1);
            enemyShots[bulletSlot[0]].stepX = -8;
            enemyShots[bulletSlot[0]].stepY = 5;
            return;
          case 4:
            setShotStats(4, 8, 2, 1);
            enemyShots[bulletSlot[0]].stepX = -10;
            enemyShots[bulletSlot[0]].stepY = 0;
            return;
          }
        } else if (direction <= 8) {
          switch (direction) {
          case 5:
            setShotStats(4, 5, 3, 1);
            enemyShots[bulletSlot[0]].stepX = -8;
            enemyShots[bulletSlot[0]].stepY = -5;
            return;
          case 6:
            setShotStats(4, 3, 5, 1);
            enemyShots[bulletSlot[0]].stepX = -5;
            enemyShots[bulletSlot[0]].stepY = -8;
            return;
          case 7:
            setShotStats(4, 2, 8, 1);
            enemyShots[bulletSlot[0]].stepX = 0;
            enemyShots[bulletSlot[0]].stepY = -10;
            return;
          case 8:
            setShotStats(4, 3, 5, 1);
            enemyShots[bulletSlot[0]].stepX = 5;
            enemyShots[bulletSlot[0]].stepY = -8;
            return;
          }
        } else {
          switch (direction) {
          case 9:
            setShotStats(4, 5, 3, 1);
            enemyShots[bulletSlot[0]].stepX = 8;
            enemyShots[bulletSlot[0]].stepY = -5;
            return;
          case 10:
            setShotStats(4, 8, 2, 1);
            enemyShots[bulletSlot[0]].stepX = 10;
            enemyShots[bulletSlot[0]].stepY = 0;
            return;
          case 11:
            setShotStats(4, 5, 3, 1);
            enemyShots[bulletSlot[0]].stepX = 8;
            enemyShots[bulletSlot[0]].stepY = 5;
            return;
          case 12:
            setShotStats(4, 3, 5, 1);
            enemyShots[bulletSlot[0]].stepX = 5;
            enemyShots[bulletSlot[0]].stepY = 8;
            return;
          }
        }
      }
      bulletSlot[0]++;
    }
  }

  /**
   * Drops pickups from enemies[enemyIdx] depending on its item. Below 6 one coin takes on the
   * enemy's own item. From 6 to 11 two coins go out in mirrored x directions, and from 12 up
   * three coins are used. Fewer coins spawn when slots are short.
   */
  private void spawnCoins()
  {
    if (this.enemies[this.enemyIdx].item < 6)
    {
      for (this.cellCount = 0; this.cellCount < 5; this.cellCount++) {
        if (!this.coins[this.cellCount].active) {
          this.coins[this.cellCount].placeAt(this.enemies[this.enemyIdx].x, this.enemies[this.enemyIdx].y);
          this.coins[this.cellCount].item = this.enemies[this.enemyIdx].item;
          // Direction is picked from animFrame parity, to vary the drop.
          this.coins[this.cellCount].stepX = (this.animFrame % 2 == 0 ? 3 : -3);
          this.coins[this.cellCount].stepY = (this.animFrame % 3 != 0 ? 2 : -2);
          // Near the top edge the coin is forced to travel downward.
          if (this.coins[this.cellCount].y < 5) {
            this.coins[this.cellCount].stepY = 2;
          }
          // Items up to 2 get collision size 12 and others 14.
          if (this.coins[this.cellCount].item <= 2) {
            this.coins[this.cellCount].halfWidth = 12;
          } else {
            this.coins[this.cellCount].halfWidth = 14;
          }
          return;
        }
      }
    }
    else if (this.enemies[this.enemyIdx].item < 12)
    {
      this.spawnCount = 0;
      for (this.cellCount = 0; this.cellCount < 5; this.cellCount++) {
        if (!this.coins[this.cellCount].active) {
          this.coins[this.cellCount].placeAt(this.enemies[this.enemyIdx].x, this.enemies[this.enemyIdx].y);
          this.coins[this.cellCount].stepX = (this.spawnCount == 0 ? 3 : -3);
          this.coins[this.cellCount].stepY = 2;
          if (this.spawnCount == 0) {
            switch (this.enemies[this.enemyIdx].item) {
            case 6:
              this.coins[this.cellCount].item = 2;
              break;
            case 7:
              this.coins[this.cellCount].item = 1;
              break;
            case 8:
              this.coins[this.cellCount].item = 1;
              break;
            case 9:
              this.coins[this.cellCount].item = 1;
              break;
            case 10:
              this.coins[this.cellCount].item = 2;
              break;
            case 11:
              this.coins[this.cellCount].item = 5;
            }
          } else {
            switch (this.enemies[this.enemyIdx].item) {
            case 6:
              this.coins[this.cellCount].item = 1;
              break;
            case 7:
              this.coins[this.cellCount].item = 3;
              break;
            case 8:
              this.coins[this.cellCount].item = 4;
              break;
            case 9:
              this.coins[this.cellCount].item = 5;
              break;
            case 10:
              this.coins[this.cellCount].item = 4;
              break;
            case 11:
              this.coins[this.cellCount].item = 3;
            }

          }

          if (this.coins[this.cellCount].item <= 2) {
            this.coins[this.cellCount].halfWidth = 12;
          } else {
            this.coins[this.cellCount].halfWidth = 14;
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
          this.coins[this.cellCount].stepX = (this.spawnCount == 0 ? -3 : 3);
          this.coins[this.cellCount].stepY = (this.spawnCount == 1 ? -2 : 2);
          if (this.spawnCount == 0) {
            switch (this.enemies[this.enemyIdx].item) {
            case 12:
              this.coins[this.cellCount].item = 4;
              break;
            case 13:
              this.coins[this.cellCount].item = 1;
              break;
            case 14:
              this.coins[this.cellCount].item = 4;
            }
          } else if (this.spawnCount == 1) {
            switch (this.enemies[this.enemyIdx].item) {
            case 12:
              this.coins[this.cellCount].item = 5;
              break;
            case 13:
              this.coins[this.cellCount].item = 2;
              break;
            case 14:
              this.coins[this.cellCount].item = 1;
            }
          } else {
            switch (this.enemies[this.enemyIdx].item) {
            case 12:
              this.coins[this.cellCount].item = 2;
              break;
            case 13:
              this.coins[this.cellCount].item = 3;
              break;
            case 14:
              this.coins[this.cellCount].item = 2;
            }
          }
          if (this.coins[this.cellCount].item <= 2) {
            this.coins[this.cellCount].halfWidth = 12;
          } else {
            this.coins[this.cellCount].halfWidth = 14;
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
        this.coins[this.cellCount].x += this.coins[this.cellCount].stepX;
        this.coins[this.cellCount].y += this.coins[this.cellCount].stepY;
      }
  }

  private void bounceCoin()
  {
    // While timer is below 2 the side and top edges force velocity back inward without counting a
    // bounce; only later hits flip direction and add to timer.
    if (this.coins[this.cellCount].x <= 0) {
      if (this.coins[this.cellCount].timer < 2)
        this.coins[this.cellCount].stepX = 3;
      else {
        this.coins[this.cellCount].stepX = (0 - this.coins[this.cellCount].stepX);
        this.coins[this.cellCount].timer += 1;
      }
    }
    if (this.coins[this.cellCount].x >= 176)
    {
      if (this.coins[this.cellCount].timer < 2)
        this.coins[this.cellCount].stepX = -3;
      else {
        this.coins[this.cellCount].stepX = (0 - this.coins[this.cellCount].stepX);
        this.coins[this.cellCount].timer += 1;
      }
    }
    if (this.coins[this.cellCount].y <= 0) {
      if (this.coins[this.cellCount].timer < 2)
        this.coins[this.cellCount].stepY = 2;
      else {
        this.coins[this.cellCount].stepY = (0 - this.coins[this.cellCount].stepY);
        this.coins[this.cellCount].timer += 1;
      }
    }
    // The bottom edge always reflects and counts, with no timer grace, so coins cannot be held on
    // screen there.
    if (this.coins[this.cellCount].y >= 204)
    {
      this.coins[this.cellCount].stepY = (0 - this.coins[this.cellCount].stepY);
      this.coins[this.cellCount].timer += 1;
    }
  }

  private void checkPlayerHits()
  {
    for (this.bulletIndex = 0; this.bulletIndex < 40; this.bulletIndex++)
    {
      if ((!this.enemyShots[this.bulletIndex].active) || (!this.player.active)) {
        continue;
      }
      if (this.shieldActive) {
        // In the shieldActive branch the player's own half-size is replaced by a fixed 17, so a shot
        // within its halfWidth + 17 on x and halfHeight + 17 on y is cleared.
        if ((distance(this.enemyShots[this.bulletIndex].x, this.player.x) <= this.enemyShots[this.bulletIndex].halfWidth + 17) && (distance(this.enemyShots[this.bulletIndex].y, this.player.y) <= this.enemyShots[this.bulletIndex].halfHeight + 17))
        {
          // Shots with hitPoints 4 are flagged dead instead of being deactivated at once, unlike
          // every other kind.
          if (this.enemyShots[this.bulletIndex].hitPoints == 4) {
            this.enemyShots[this.bulletIndex].dead = true;
          }
          else
            this.enemyShots[this.bulletIndex].active = false;
        }
      }
      else
      {
        if ((distance(this.enemyShots[this.bulletIndex].x, this.player.x) > this.enemyShots[this.bulletIndex].halfWidth + this.player.halfWidth) || (distance(this.enemyShots[this.bulletIndex].y, this.player.y) > this.enemyShots[this.bulletIndex].halfHeight + this.player.halfHeight)) {
          continue;
        }
        if (this.enemyShots[this.bulletIndex].hitPoints == 4) {
          this.enemyShots[this.bulletIndex].dead = true;
        } else {
          this.enemyShots[this.bulletIndex].active = false;
        }
        // While blinking the shot is still consumed, but the player takes no loss.
        if (this.blinking)
        {
          continue;
        }if (this.settings[2] == 0)
        {
          this.player.health -= this.enemyShots[this.bulletIndex].hitDamage;
        }
        else {
          this.player.health -= (this.enemyShots[this.bulletIndex].hitDamage + 1);
        }

        onPlayerHit();
        // The hit effect is skipped once onPlayerHit has marked the player dead.
        if (this.player.dead) {
          continue;
        }

        // put the hit effect at half the distance to the bullet
        this.player.hitEffectVisible = true;
        this.player.hitEffectFrame = 0;
        // Worked example: a shot at x 100 with the player at x 80 gives hitEffectDx 10, half the gap,
        // with the sign carried from the offset.
        this.player.hitEffectDx = ((this.enemyShots[this.bulletIndex].x - this.player.x) / 2);
        this.player.hitEffectDy = ((this.enemyShots[this.bulletIndex].y - this.player.y) / 2);
      }

    }

    for (this.enemyIdx = 0; this.enemyIdx < 24; this.enemyIdx++)
    {
      // Contact with enemies counts only when the enemy passes hasAttackFlag and the player is not
      // invulnerable.
      if ((this.enemies[this.enemyIdx].active) && (this.player.active) && (!isInvulnerable()) && (hasAttackFlag(this.enemies[this.enemyIdx].type)))
      {
        if (this.shieldActive) {
          if ((distance(this.enemies[this.enemyIdx].x, this.player.x) <= this.enemies[this.enemyIdx].halfWidth + 17) && (distance(this.enemies[this.enemyIdx].y, this.player.y) <= this.enemies[this.enemyIdx].halfHeight + 17))
          {
            if (!this.enemies[this.enemyIdx].dead) {
              this.damage = this.player.hitDamage;
              this.enemies[this.enemyIdx].health -= this.damage;
              onEnemyHit();
            }
          }
        }
        else if ((distance(this.enemies[this.enemyIdx].x, this.player.x) <= this.enemies[this.enemyIdx].halfWidth + this.player.halfWidth) && (distance(this.enemies[this.enemyIdx].y, this.player.y) <= this.enemies[this.enemyIdx].halfHeight + this.player.halfHeight))
        {
          if (!this.enemies[this.enemyIdx].dead) {
            this.damage = this.player.hitDamage;
            this.enemies[this.enemyIdx].health -= this.damage;
            onEnemyHit();
            // Enemy contact damages both sides, but the player's share is skipped while blinking.
            if (!this.blinking) {
              this.player.health -= this.enemies[this.enemyIdx].hitDamage;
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
      // Death triggers when health drops below zero, so health 0 still survives.
      if (this.player.health < 0) {
        this.bossMusicOn = false;
        this.deathMusicOn = true;

        playSound(4);

        this.player.timer = 0;
        this.player.dead = true;
        // The score is inserted and progress saved before the debris burst is spawned.
        insertScore();
        saveProgress(1);
        // Ten debris pieces with fixed offsets and types make up the death burst.
        spawnPlayerCell(8, 8, 1, 3);
        spawnPlayerCell(-3, -6, 1, 4);
        spawnPlayerCell(7, -12, 3, 4);
        spawnPlayerCell(-9, 5, 4, 3);
        spawnPlayerCell(5, -13, 5, 4);
        spawnPlayerCell(-5, -15, 6, 3);
        spawnPlayerCell(10, 13, 6, 4);
        spawnPlayerCell(-15, 15, 7, 4);
        spawnPlayerCell(2, 2, 8, 3);
        spawnPlayerCell(-2, -1, 9, 4);
      }
      else if (this.player.hitPoints > 0) {
        this.player.hitPoints -= 1;
      }
    }
  }

  private void collectCoins() {
    if ((!this.player.active) || (this.gameLost) || (this.player.dead)) {
      return;
    }
    for (this.cellCount = 0; this.cellCount < 5; this.cellCount++)
      if ((this.coins[this.cellCount].active) && (distance(this.coins[this.cellCount].x, this.player.x) <= this.coins[this.cellCount].halfWidth + this.player.halfWidth + 4) && (distance(this.coins[this.cellCount].y, this.player.y) <= this.coins[this.cellCount].halfHeight + this.player.halfHeight + 4) && (this.player.active)) {
        this.coins[this.cellCount].active = false;

        // Item 1 adds one weapon level, capped at 8; at the cap it falls through the later
        // checks and gives nothing, since item 1 fails both the item-2 and the 3..5 tests.
        if ((this.coins[this.cellCount].item == 1) && (this.player.hitPoints < 8))
        {
          this.player.score += 100;
          this.player.pickupFlash = true;
          this.player.frame = 0;
          this.player.hitPoints += 1;
          this.powerUpCollected = true;
        }
        else if (this.coins[this.cellCount].item == 2)
        {
          this.player.score += 100;
          this.player.pickupFlash = true;
          this.player.frame = 0;
          // Health gains 8 but is capped at 19; for example 10 becomes 18, while 11 or more becomes
          // 19.
          if (this.player.health >= 11)
            this.player.health = 19;
          else {
            this.player.health += 8;
          }
          this.healthCollected = true;
        } else {
          // Only items 3 to 5 reach the item slots; any other item is consumed without reward.
          if ((this.coins[this.cellCount].item < 3) || (this.coins[this.cellCount].item > 5)) continue;
          this.player.score += 200;
          // store the pickup in the first empty item slot
          for (this.slotIndex = 0; this.slotIndex < 5; this.slotIndex++)
            if (this.itemQueue[this.slotIndex] == 0) {
              this.heldItemCount += 1;
              this.itemQueue[this.slotIndex] = this.coins[this.cellCount].item;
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
      if (!this.enemyShots[this.bulletSlot[0]].active)
      {
        enemyShots[bulletSlot[0]].placeAt(this.category == 57 ? this.enemies[this.activeIndex].x - 17 : this.enemies[this.activeIndex].x + 17, this.enemies[this.activeIndex].y - 22);
        // The boss tick picks the shot kind: below 2 it is a small shot with hitPoints 2,
        // otherwise a large one with hitPoints 0.
        if (this.enemies[this.bossIndex].tick < 2) {
          setShotStats(5, 3, 3, 1);
          enemyShots[bulletSlot[0]].hitPoints = 2;
        } else {
          setShotStats(7, 6, 6, 1);
          enemyShots[bulletSlot[0]].hitPoints = 0;
        }
        switch (dir)
        {
        case 1:
          enemyShots[bulletSlot[0]].stepX = 6;
          enemyShots[bulletSlot[0]].stepY = 4;
          break;
        case 2:
          enemyShots[bulletSlot[0]].stepX = 4;
          enemyShots[bulletSlot[0]].stepY = 6;
          break;
        case 3:
          enemyShots[bulletSlot[0]].stepX = 2;
          enemyShots[bulletSlot[0]].stepY = 8;
          break;
        case 4:
          enemyShots[bulletSlot[0]].stepX = 0;
          enemyShots[bulletSlot[0]].stepY = 9;
          break;
        case 5:
          enemyShots[bulletSlot[0]].stepX = -2;
          enemyShots[bulletSlot[0]].stepY = 8;
          break;
        case 6:
          enemyShots[bulletSlot[0]].stepX = -4;
          enemyShots[bulletSlot[0]].stepY = 6;
          break;
        case 7:
          enemyShots[bulletSlot[0]].stepX = -6;
          enemyShots[bulletSlot[0]].stepY = 4;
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
      if (!enemyShots[bulletSlot[0]].active) {
        if (this.category == 38) {
          enemyShots[bulletSlot[0]].placeAt(this.enemies[this.activeIndex].x, this.enemies[this.activeIndex].y + 5);
          setShotStats(6, 3, 3, 1);
          enemyShots[bulletSlot[0]].hitPoints = 2;
        } else if (this.category == 41) {
          enemyShots[bulletSlot[0]].placeAt(this.enemies[this.activeIndex].x, this.enemies[this.activeIndex].y + 25);
          setShotStats(6, 3, 3, 1);
          enemyShots[bulletSlot[0]].hitPoints = 2;
        } else if (this.category == 42) {
          enemyShots[bulletSlot[0]].placeAt(this.enemies[this.activeIndex].x, this.enemies[this.activeIndex].y + 10);
          setShotStats(6, 6, 6, 1);
          enemyShots[bulletSlot[0]].hitPoints = 0;
        } else if (this.category == 44) {
          enemyShots[bulletSlot[0]].placeAt(this.enemies[this.activeIndex].x, this.enemies[this.activeIndex].y + 5);
          setShotStats(6, 3, 3, 1);
          enemyShots[bulletSlot[0]].hitPoints = 2;
        } else if ((this.category == 57) || (this.category == 58)) {
          enemyShots[bulletSlot[0]].placeAt(this.category == 57 ? this.enemies[this.activeIndex].x - 17 : this.enemies[this.activeIndex].x + 17, this.enemies[this.activeIndex].y - 22);
          if (this.enemies[this.bossIndex].tick < 2) {
            setShotStats(5, 3, 3, 1);
            enemyShots[bulletSlot[0]].hitPoints = 2;
          }
          else {
            setShotStats(7, 6, 6, 1);
            enemyShots[bulletSlot[0]].hitPoints = 0;
          }
        }
        switch (step) {
        case 1:
          enemyShots[bulletSlot[0]].stepX = 8;
          enemyShots[bulletSlot[0]].stepY = 1;
          return;
        case 2:
          enemyShots[bulletSlot[0]].stepX = 7;
          enemyShots[bulletSlot[0]].stepY = 3;
          return;
        case 3:
          enemyShots[bulletSlot[0]].stepX = 5;
          enemyShots[bulletSlot[0]].stepY = 5;
          return;
        case 4:
          enemyShots[bulletSlot[0]].stepX = 3;
          enemyShots[bulletSlot[0]].stepY = 7;
          return;
        case 5:
          enemyShots[bulletSlot[0]].stepX = 1;
          enemyShots[bulletSlot[0]].stepY = 8;
          return;
        case 6:
          enemyShots[bulletSlot[0]].stepX = -1;
          enemyShots[bulletSlot[0]].stepY = 8;
          return;
        case 7:
          enemyShots[bulletSlot[0]].stepX = -3;
          enemyShots[bulletSlot[0]].stepY = 7;
          return;
        case 8:
          enemyShots[bulletSlot[0]].stepX = -5;
          enemyShots[bulletSlot[0]].stepY = 5;
          return;
        case 9:
          enemyShots[bulletSlot[0]].stepX = -7;
          enemyShots[bulletSlot[0]].stepY = 3;
          return;
        case 10:
          enemyShots[bulletSlot[0]].stepX = -8;
          enemyShots[bulletSlot[0]].stepY = 1;
        }
        // Only one shot spawns per call; the slot search advances only past active slots.
        return; } bulletSlot[0] += 1;
    }
  }

  private void setIndexedShotStats(int hitDamage, int halfWidth, int halfHeight, int moveSpeed){
    enemyShots[bulletSlot[index]].hitDamage = hitDamage;
    enemyShots[bulletSlot[index]].halfWidth    = halfWidth;
    enemyShots[bulletSlot[index]].halfHeight     = halfHeight;
    enemyShots[bulletSlot[index]].moveSpeed     = moveSpeed;
  }
  private void setShotStats(int hitDamage, int halfWidth, int halfHeight, int moveSpeed){
    enemyShots[bulletSlot[0]].hitDamage = hitDamage;
    enemyShots[bulletSlot[0]].halfWidth    = halfWidth;
    enemyShots[bulletSlot[0]].halfHeight     = halfHeight;
    enemyShots[bulletSlot[0]].moveSpeed     = moveSpeed;
  }

/**
 * Spawns one enemy attack for enemies[activeIndex]: `attack` chooses where the bullets are placed
 * and how they are aimed, then `enemyCategory` sets their stats. It scans the 40-slot enemyShots
 * pool for a free (inactive) entry and returns after handling the first free one. If all 40 are
 * active, nothing is spawned and no field is touched.
 */
private void performAction(int enemyCategory, short attack) {
    // Maps above 3 use a separate attack table. Attack numbers such as 1, 2, 3, 5, 12, 14 and 17
    // exist in both branches but differ in detail: different offsets, and a `limit` that depends
    // on `enemyCategory`.
    if(mapNumber >3){
          // bulletSlot[0] serves as the loop counter. When the switch runs, it holds the index of
          // the first free slot, and setShotStats writes to that slot.
          for(bulletSlot[0]=0;bulletSlot[0]<40;bulletSlot[0]++){
        //敵機の攻撃配列に対して
        if(!enemyShots[bulletSlot[0]].active){//攻撃未登場時

            switch(attack){
              case 1:  //単発弾
                if(enemyCategory==1){
                  enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 15);
                }else{
                  enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                }

                enemyShots[bulletSlot[0]].stepX    = 0;
                enemyShots[bulletSlot[0]].stepY = 1;
                count = 1;

                if(enemyCategory==0){
                  enemies[activeIndex].paused=false;
                }
                break;
              case 2:  //先鋭角度の輪弾
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                enemyShots[bulletSlot[0]].stepX    = -1;
                enemyShots[bulletSlot[0]].stepY = 4;

                count = 1;
                // Multi-bullet patterns look for more free slots after bulletSlot[0] and store
                // them in bulletSlot[1..]. bulletSlot must therefore have at least count+1
                // entries, because bulletSlot[count+1] is written even on the last pass.
                bulletSlot[count]=bulletSlot[0]+1;
                // Stops at index 40 or at two bullets, whichever comes first. If no later slot is
                // free, count stays 1 and only the first bullet is fired.
                while(bulletSlot[count]<40&&count<2){
                  if(!enemyShots[bulletSlot[count]].active){
                    enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                    enemyShots[bulletSlot[count]].stepX    = 1;
                    enemyShots[bulletSlot[count]].stepY = 4;
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                  // This advances the slot that becomes the next search start. After a hit it is
                  // the freshly copied slot+1, so that slot gets skipped too. Example: with slots
                  // 3 and 4 free, bullet 2 goes to 4, bulletSlot[2] becomes 5, then 6, and the
                  // loop exits because count reached 2.
                  bulletSlot[count]++;
                }
                break;

              case 3:  //偏向角度の輪弾
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                enemyShots[bulletSlot[0]].stepX    = -1;
                enemyShots[bulletSlot[0]].stepY = 4;
                count = 1;
                bulletSlot[count]=bulletSlot[0]+1;
                // Three bullets with stepX -1, 0 and 1. If fewer free slots are found, the
                // later bullets are simply absent.
                while(bulletSlot[count]<40&&count<3){
                  if(!enemyShots[bulletSlot[count]].active){
                    enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                    if(count==1){
                      enemyShots[bulletSlot[count]].stepX    = 0;
                      enemyShots[bulletSlot[count]].stepY = 4;

                    }else if(count==2){
                      enemyShots[bulletSlot[count]].stepX    = 1;
                      enemyShots[bulletSlot[count]].stepY = 4;
                    }
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                  bulletSlot[count]++;
                }
                break;

              case 5:  //自機二方向1列
                count = 0;
                if( enemyCategory == 37 ) {enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y - 15);}
                else {enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);}
                // setDirectionSixteenWay gets no slot argument. It depends on bulletSlot[count] with
                // count still 0 at this point, which is why count is set to 1 only afterwards.
                setDirectionSixteenWay( player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                count = 1;
                break;

              case 12:  //自機狙い当て込み
                if(enemyCategory==39){
                  enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 10);
                  enemyShots[bulletSlot[0]].limit         = 0;
                  // The aim vector is measured from the spawn point, so the same y offset (+10) is
                  // subtracted from the player delta. The other branches follow this pattern with
                  // 0, 19 and 5.
                  aimAtTwelve( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 10), bulletSlot[0]);
                }else if(enemyCategory==36){
                  enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x + 5, enemies[activeIndex].y);
                  enemyShots[bulletSlot[0]].limit         = 0;
                  aimAtTwelve( (player.x - enemies[activeIndex].x - 5), (player.y - enemies[activeIndex].y), bulletSlot[0]);
                }else if(enemyCategory==50){
                  enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 19);
                  enemyShots[bulletSlot[0]].limit         = 3;
                  aimAtTwelve( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 19), bulletSlot[0]);
                }else{
                  enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);
                  enemyShots[bulletSlot[0]].limit         = 0;
                  aimAtTwelve( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y), bulletSlot[0]);
                }
                count = 1;
                break;

              case 14:  //自機狙い当て込み
                if(enemyCategory==50){
                  enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 19);
                  enemyShots[bulletSlot[0]].limit         = 9;
                  aimAtTwelve( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 19), bulletSlot[0]);
                }else{
                  enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                  enemyShots[bulletSlot[0]].limit         = 0;
                  aimAtTwelve( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 5), bulletSlot[0]);
                }
                count = 1;
                break;

              case 17:  //横位置をずらした弾
                // comboOffsets is cycled through indices 0..9 and wraps after 9. count is not set
                // here, so whatever value the previous call left is still in effect. This matters
                // for enemyCategory cases that loop over count.
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x + comboOffsets[comboOffsetIndex], enemies[activeIndex].y + 10);
                enemyShots[bulletSlot[0]].stepX    = 0;
                enemyShots[bulletSlot[0]].stepY = 1;
                comboOffsetIndex ++;
                if( comboOffsetIndex > 9 ) { comboOffsetIndex = 0; }
                break;

              case 20:  //自機左狙い当て込み
                // x offset -8+4 gives -4. The aim delta uses the opposite sign (+4, +17), so it is
                // measured from the spawn point.
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x - 8+4, enemies[activeIndex].y - 17);
                enemyShots[bulletSlot[0]].limit         = 0;
                aimAtTwelve( (player.x - enemies[activeIndex].x) + 8-4, (player.y - enemies[activeIndex].y) + 17, bulletSlot[0]);
                count = 1;
                break;
              case 21: //自機右狙い当て込み
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x + 8-4, enemies[activeIndex].y - 17);
                enemyShots[bulletSlot[0]].limit         = 0;
                aimAtTwelve( (player.x - enemies[activeIndex].x) - 8+4, (player.y - enemies[activeIndex].y) + 17, bulletSlot[0]);
                count = 1;
                break;

              case 22:  //自機左狙い当て込み
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x-8+4, enemies[activeIndex].y - 10);
                enemyShots[bulletSlot[0]].limit         = 0;
                aimAtTwelve( (player.x - enemies[activeIndex].x) + 8-4, (player.y - enemies[activeIndex].y) + 10, bulletSlot[0]);
                count = 1;
                break;
              case 23: //自機右狙い当て込み
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x + 8-4, enemies[activeIndex].y - 10);
                enemyShots[bulletSlot[0]].limit         = 0;
                aimAtTwelve( (player.x - enemies[activeIndex].x) - 8+4, (player.y - enemies[activeIndex].y) + 10, bulletSlot[0]);
                count = 1;
                break;

              // Movement-mode cases 24–45 other than 29 only change the enemy's state. They spawn
              // nothing, yet the enemyCategory switch below still writes stats into the free slot
              // bulletSlot[0].
              case 24:  //自機追跡移動モード（停止）
                enemies[activeIndex].paused=true;
                enemies[activeIndex].speed=1;

                enemies[activeIndex].attacking=false;
                break;

              case 25:  //自機追跡移動モード（突貫）
                enemies[activeIndex].paused=false;
                enemies[activeIndex].speed=10;
                enemies[activeIndex].attacking=false;
                break;

              case 26:  //すれ違い攻撃（突撃）
                enemies[activeIndex].speed=1;
                enemies[activeIndex].attacking=true;
                break;

              //Tick行動モード//
              case 28:  //すれ違い攻撃 ルーチン
                // Starts the pass routine only once. A tick that is already nonzero is left alone,
                // so repeated calls do not restart it.
                if(enemies[activeIndex].tick==0){
                  enemies[activeIndex].tick=2;
                  enemies[activeIndex].speed=0;
                }
                break;

              // There is deliberately no break here: after placing the bullet, execution falls
              // into case 30 and also sets paused=true with speed 1.
              case 29:  //弾を出してから case 30 の移動へ続く
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);
                enemyShots[bulletSlot[0]].stepX    = 0;
                enemyShots[bulletSlot[0]].stepY = 1;
                count = 1;

              case 30:  //自機追従移動モード（中）
                enemies[activeIndex].paused=true;
                enemies[activeIndex].speed=1;
                break;

              case 31:  //自機追従移動モード（突貫）
                enemies[activeIndex].paused=false;
                enemies[activeIndex].speed=9;
                break;

              case 33:  //自機追跡移動モード（停止）
                enemies[activeIndex].paused=true;
                enemies[activeIndex].speed=1;
                enemies[activeIndex].attacking=false;
                break;

              case 34:  //自機追跡移動モード
                enemies[activeIndex].paused=false;
                enemies[activeIndex].speed=1;
                enemies[activeIndex].attacking=false;
                break;

              case 35:  //すれ違い攻撃（停止）
                enemies[activeIndex].paused=true;
                enemies[activeIndex].speed=1;
                enemies[activeIndex].attacking=true;
                break;

              case 36:  //すれ違い攻撃（突撃）
                enemies[activeIndex].paused=false;
                enemies[activeIndex].speed=1;
                enemies[activeIndex].attacking=true;
                break;

              case 37:  //左右移動モード
                enemies[activeIndex].tick=1;
                enemies[activeIndex].speed=1;
                break;

              case 38:  //上下移動モード（start 上）
                enemies[activeIndex].tick=4;
                enemies[activeIndex].speed=1;
                break;

              case 39:  //上下移動モード（start 中）
                enemies[activeIndex].tick=7;
                enemies[activeIndex].speed=1;
                break;

              case 40:  //上下移動モード（start 下）
                enemies[activeIndex].tick=10;
                enemies[activeIndex].speed=1;
                break;

              case 41:  // 攻撃モード
                enemies[activeIndex].attacking=true;
                enemies[activeIndex].speed=1;
                break;

              case 42:  // 停止・攻撃待機モード
                enemies[activeIndex].attacking=false;
                enemies[activeIndex].speed=1;
                enemies[activeIndex].paused=true;
                break;

              case 43:  // 追尾モード 再装着
                enemies[activeIndex].attacking=false;
                enemies[activeIndex].speed=10;
                enemies[activeIndex].paused=false;
                break;

              case 44:  // 停止
                enemies[activeIndex].paused=true;
                enemies[activeIndex].speed=1;
                break;

              case 45:  // 高速追尾モード 再装着
                enemies[activeIndex].paused=false;
                enemies[activeIndex].speed=17;
                break;

            }//攻撃の種類行ごとの演算処理

            // This second switch applies bullet stats (hitDamage, halfWidth, halfHeight, move speed,
            // hitPoints) selected by `enemyCategory` to the slots the attack filled.
            switch(enemyCategory){
              case 30:
              case 32:
                setShotStats(5,3,3,3);
                enemyShots[bulletSlot[0]].hitPoints    =2;
                break;

              case 52:
              case 54:
                // Loops over every bullet this call placed. It relies on count having been set by
                // the attack switch; a stale count would reach into bulletSlot entries left from
                // an earlier call.
                for(index=0;index<count;index++){
                  setIndexedShotStats(3,3,3,2);
                  enemyShots[bulletSlot[index]].hitPoints    =2;
                }
                break;
              case 31:
              case 37:
                setShotStats(5,6,6,3);
                enemyShots[bulletSlot[0]].hitPoints    =0;
                break;
              case 33:
                setShotStats(4,3,3,3);
                enemyShots[bulletSlot[0]].hitPoints    =2;
                break;
              case 34:

                setShotStats(6,3,3,2);
                enemyShots[bulletSlot[0]].hitPoints    =10;
                enemyShots[bulletSlot[0]].frame=0;
                // Only enemyCategory 34 starts the bullet at health 10.
                enemyShots[bulletSlot[0]].health   =10;
                break;
              case 35:
                setShotStats(10,5,5,3);

                enemyShots[bulletSlot[0]].hitPoints    =6;
                enemyShots[bulletSlot[0]].tick=0;
                enemyShots[bulletSlot[0]].frame=0;
                break;
              case 36:

                setShotStats(3,3,3,2);

                enemyShots[bulletSlot[0]].hitPoints    =4;
                enemyShots[bulletSlot[0]].frame=0;
                break;
              case 39:

                setShotStats(6,3,3,2);

                enemyShots[bulletSlot[0]].hitPoints    =4;
                enemyShots[bulletSlot[0]].frame=0;
                break;
              case 45:
                setShotStats(5,14,14,3);

                enemyShots[bulletSlot[0]].hitPoints=8;
                enemyShots[bulletSlot[0]].frame=0;
                break;
              case 50:
                setShotStats(7,3,3,2);
                enemyShots[bulletSlot[0]].hitPoints    =4;
                enemyShots[bulletSlot[0]].frame=0;
                break;
              case 53:
                setShotStats(5,3,3,2);
                enemyShots[bulletSlot[0]].hitPoints    =4;
                enemyShots[bulletSlot[0]].frame=0;
                break;

            }
            //空き配列を1つ使ったら終了
            return;
       }
      }
    }else{
        // Maps 1–3. This table adds attacks 4, 6, 7, 10, 11, 13, 15 and 16.
        for(bulletSlot[0]=0;bulletSlot[0]<40;bulletSlot[0]++){
            //敵機の攻撃配列に対して
            if(!enemyShots[bulletSlot[0]].active){//攻撃未登場時

            switch(attack){
              case 1:  //単発弾
                if(enemyCategory==1){
                  enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 15);
                }else{
                  enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                }

                enemyShots[bulletSlot[0]].stepX    = 0;
                enemyShots[bulletSlot[0]].stepY = 1;
                count = 1;


                if(enemyCategory==0){
                  enemies[activeIndex].paused=false;
                }
                break;
              case 2:  //先鋭角度の輪弾
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                enemyShots[bulletSlot[0]].stepX    = -1;
                // In map 1 the sharp-angle ring bullets get stepY 5 instead of 4.
                enemyShots[bulletSlot[0]].stepY = mapNumber==1?5:4;

                count = 1;
                bulletSlot[count]=bulletSlot[0]+1;
                while(bulletSlot[count]<40&&count<2){
                  if(!enemyShots[bulletSlot[count]].active){
                    enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                    enemyShots[bulletSlot[count]].stepX    = 1;
                    enemyShots[bulletSlot[count]].stepY = mapNumber==1?5:4;
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                  bulletSlot[count]++;
                }
                break;
              case 3:  //偏向角度の輪弾
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                enemyShots[bulletSlot[0]].stepX    = -1;
                enemyShots[bulletSlot[0]].stepY = 4;
                count = 1;
                bulletSlot[count]=bulletSlot[0]+1;
                while(bulletSlot[count]<40&&count<3){
                  if(!enemyShots[bulletSlot[count]].active){
                    enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                    if(count==1){
                      enemyShots[bulletSlot[count]].stepX    = 0;
                      enemyShots[bulletSlot[count]].stepY = 4;

                    }else if(count==2){
                      enemyShots[bulletSlot[count]].stepX    = 1;
                      enemyShots[bulletSlot[count]].stepY = 4;
                    }
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                  bulletSlot[count]++;
                }
                break;

              case 4:  //均等角度の輪弾（5way）
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                // A 5-way spread with stepX -2..2, one for each angle step. If fewer than five
                // free slots exist, the outer angles are dropped from the positive side.
                enemyShots[bulletSlot[0]].stepX    = -2;
                enemyShots[bulletSlot[0]].stepY = 2;
                count = 1;
                bulletSlot[count]=bulletSlot[0]+1;
                while(bulletSlot[count]<40&&count<5){
                  if(!enemyShots[bulletSlot[count]].active){
                    enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                    if(count==1){
                      enemyShots[bulletSlot[count]].stepX    = -1;
                      enemyShots[bulletSlot[count]].stepY = 2;
                    }else if(count==2){
                      enemyShots[bulletSlot[count]].stepX    = 0;
                      enemyShots[bulletSlot[count]].stepY = 2;
                    }else if(count==3){
                      enemyShots[bulletSlot[count]].stepX    = 1;
                      enemyShots[bulletSlot[count]].stepY = 2;
                    }else if(count==4){
                      enemyShots[bulletSlot[count]].stepX    = 2;
                      enemyShots[bulletSlot[count]].stepY = 2;
                    }
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                 bulletSlot[count]++;
                }
                break;

              case 5:  //自機二方向1列
                count = 0;
                // Map 1 always uses the +5 spawn offset, whatever the enemyCategory.
                if( mapNumber == 1 ) {enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);}
                else if( enemyCategory == 27 ) {enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 10);}
                else {enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);}
                setDirectionSixteenWay( player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                count = 1;
                break;

              case 6:  //自機二方向2列
                enemies[activeIndex].paused=false;
                count = 0;
                // Two columns at x-10 and x+10. Both use the same aim delta, measured from the
                // enemy centre, so they fly parallel.
                enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x - 10, enemies[activeIndex].y + 5);
                setDirectionSixteenWay( player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                count = 1;
                bulletSlot[count]=bulletSlot[0]+1;
                while(bulletSlot[count]<40&&count<2){
                  if(!enemyShots[bulletSlot[count]].active){
                    enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x + 10, enemies[activeIndex].y + 5);
                    setDirectionSixteenWay( player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                  bulletSlot[count]++;
                }
                break;
              case 7:
                // Attack 7 only raises a flag for other code. It spawns nothing, but the category
                // switch still writes stats into bulletSlot[0] before returning.
                bossAttackActive = true;
                bossAttackStep = 0;
                break;

              case 10:  //自機狙い当て込み
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 17);
                enemyShots[bulletSlot[0]].limit         = 0;
                aimAtTwelve( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 17), bulletSlot[0]);
                count = 1;
                break;

              case 11:  //tick に応じた高さから自機狙い
                count = 0;
                // The spawn height depends on tick: 16 above the enemy when tick==1, otherwise 29.
                // The aim delta adds back the same 16 or 29.
                enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, (enemies[activeIndex].tick == 1)?enemies[activeIndex].y - 16: enemies[activeIndex].y - 29);
                enemyShots[bulletSlot[count]].limit         = 0;
                aimAtEight( (player.x - enemies[activeIndex].x), (enemies[activeIndex].tick == 1)? (player.y - enemies[activeIndex].y) + 16:(player.y - enemies[activeIndex].y) + 29, bulletSlot[0]);
                count = 1;
                break;

              case 12:  //自機狙い当て込み
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);
                enemyShots[bulletSlot[0]].limit         = 0;
                aimAtTwelve( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y), bulletSlot[0]);
                count = 1;
                break;
              case 13:  //Rankに従った弾発射
                count = 0;
                enemyShots[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);
								// rank cycles through 0..9, and each shot takes the next entry
								// from the direction table. Category 1 below overwrites rank with a
								// slot index, which changes where this cycle continues.
								enemies[activeIndex].rank = (enemies[activeIndex].rank+1)%10;
                setDirectionFromTable(enemies[activeIndex].rank);
                count = 1;
                break;

              case 14:  //自機狙い当て込み
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                enemyShots[bulletSlot[0]].limit         = 0;
                aimAtTwelve( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 5), bulletSlot[0]);
                count = 1;
                break;


              case 15:  //自機左狙い当て込み生成
                // A fixed screen position: -60+54+51 gives x=45, y=0. The aim is still computed
                // from the enemy position, not from this spawn point. count is not set.
                enemyShots[bulletSlot[0]].placeAt(-60+54+51, 0);
                enemyShots[bulletSlot[0]].limit         = 0;
								aimAtEight( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y), bulletSlot[0]);

                break;
              case 16:  //自機右狙い当て込み生成
                enemyShots[bulletSlot[0]].placeAt(131, 0);
                enemyShots[bulletSlot[0]].limit         = 0;
								aimAtEight( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y), bulletSlot[0]);

                break;

              case 17:  //横位置をずらした弾
                enemyShots[bulletSlot[0]].placeAt(enemies[activeIndex].x + comboOffsets[comboOffsetIndex], enemies[activeIndex].y + 10);
                enemyShots[bulletSlot[0]].stepX    = 0;
                enemyShots[bulletSlot[0]].stepY = 1;
                comboOffsetIndex ++;
                if( comboOffsetIndex > 9 ) { comboOffsetIndex = 0; }
                break;

              }
              switch(enemyCategory){
              case 0:
                setShotStats(3,6,6,6);
                enemyShots[bulletSlot[0]].hitPoints    =0;
                break;
              case 1:
                setShotStats(4,6,7,5);
                enemyShots[bulletSlot[0]].hitPoints    =1;
                // This links the bullet and the enemy both ways: the bullet stores the enemy
                // index, and the enemy stores the bullet's slot.
                enemyShots[bulletSlot[0]].rank= activeIndex;//直属隊長を記録
                enemies[activeIndex].rank   = bulletSlot[0];//直属隊員を記録
                break;
              case 2:
                for(index=0;index<count;index++){
                  setIndexedShotStats(2,3,3,1);
                  enemyShots[bulletSlot[index]].hitPoints    =2;
                }
                break;
              case 3:
                setShotStats(2,3,3,6);
                enemyShots[bulletSlot[0]].hitPoints    =2;
                break;


              case 4:
                for(index=0;index<count;index++){
                  setIndexedShotStats(4,5,5,2);
                  enemyShots[bulletSlot[index]].hitPoints    =3;
                  enemyShots[bulletSlot[index]].frame=0;
                }
                break;
              case 5:
                break;
              case 6:
                // Category 6 applies stats only to the 5-way ring (attack 4). For other attacks the
                // slot keeps whatever was there before.
                if(attack==4){
                  for(index=0;index<count;index++){
                    setIndexedShotStats(4,3,3,2);
                    enemyShots[bulletSlot[index]].hitPoints    =2;
                  }
                }
                break;

              case 7:
              case 8:
                setShotStats(2,3,3,2);

                enemyShots[bulletSlot[0]].hitPoints    =2;
                break;
              case 11:
              case 17:
                setShotStats(5,3,3,2);
                enemyShots[bulletSlot[0]].hitPoints =4;
                enemyShots[bulletSlot[0]].frame=0;
                break;
              case 12:
                setShotStats(5,10,10,2);

                enemyShots[bulletSlot[0]].hitPoints    =5;
                enemyShots[bulletSlot[0]].frame=0;
                break;
              case 13:
                setShotStats(3,3,3,7);


                enemyShots[bulletSlot[0]].hitPoints    =2;
                break;
              case 14:
              case 51:

                for(index=0;index<count;index++){
                  setIndexedShotStats(3,3,3,2);
                  enemyShots[bulletSlot[index]].hitPoints    =2;
                }
                break;

              case 16:
              case 25:
              case 28:
                setShotStats(4,3,3,3);

                enemyShots[bulletSlot[0]].hitPoints    =2;
                break;

              case 19:
                setShotStats(4,3,3,1);


                enemyShots[bulletSlot[0]].hitPoints    =2;
                break;

              case 20:

                setShotStats(3,3,3,2);

                enemyShots[bulletSlot[0]].hitPoints    =4;
                enemyShots[bulletSlot[0]].frame=0;
                break;

              case 21:
              case 23:
              case 24:
                setShotStats(5,3,3,2);

                enemyShots[bulletSlot[0]].hitPoints    =2;
                break;
              case 22:
                setShotStats(5,6,6,2);

                enemyShots[bulletSlot[0]].hitPoints    =0;
                break;
              case 26:
                setShotStats(8,5,5,3);

                enemyShots[bulletSlot[0]].hitPoints=6;
                enemyShots[bulletSlot[0]].tick=0;
                enemyShots[bulletSlot[0]].frame=0;
                break;
              case 27:
                // The same category gives two different profiles: a light bullet for the two-direction
                // attack 5, and a heavier one with hitPoints 7 for every other attack.
                if(attack==5){
                  setShotStats(2,3,3,2);
                  enemyShots[bulletSlot[0]].hitPoints =2;
                }else{

                  setShotStats(6,8,8,2);
                  enemyShots[bulletSlot[0]].hitPoints =7;
                  enemyShots[bulletSlot[0]].frame=0;
                }
                break;

              }
              //空き配列を1つ使ったら終了
              return;
            }
        }
      }
  }
    		public int[] synchState;
    		public int counter;
    		    		
    	  /**
    	   * Sets the velocity of the sprite in bulletSlot[count] from the offset. The sector is
    	   * picked on absolute values and the signs are applied afterwards. dirX and dirY are
    	   * shared fields, so they are overwritten on every call. A zero offset counts as
    	   * positive.
    	   */
    	  private void setDirectionSixteenWay(int differenceX,int differenceY){ 		
    			if(differenceX < 0){
    				dirX = -1;
    				differenceX = 0-differenceX;
    			}
    			else{
    				dirX = 1;
    			}
    			
    			if(differenceY < 0){
    				dirY = -1;
    				differenceY = 0-differenceY;
    			}
    			else{
    				dirY = 1;
    			}
    			
    			// The ratio tests go from steepest to shallowest. For example, dx=1, dy=2 fails
    			// 2>=6 but passes 6>=5, so the pair is (1,3) before the signs are applied.
    			if (differenceY>=6*differenceX) { 
    				enemyShots[bulletSlot[count]].stepX = 0; 
    				enemyShots[bulletSlot[count]].stepY = 3;
    			}
    			else if (3*differenceY>=5*differenceX) { 
    				enemyShots[bulletSlot[count]].stepX = 1; 
    				enemyShots[bulletSlot[count]].stepY = 3;
    			}
    			else if (5*differenceY>=3*differenceX) { 
    				enemyShots[bulletSlot[count]].stepX = 2; 
    				enemyShots[bulletSlot[count]].stepY = 2;
    			}
    			else if (6*differenceY>=differenceX) { 
    				enemyShots[bulletSlot[count]].stepX = 3; 
    				enemyShots[bulletSlot[count]].stepY = 1 ;
    			}
    			else { 
    				enemyShots[bulletSlot[count]].stepX = 3; 
    				enemyShots[bulletSlot[count]].stepY =0 ;
    			}
    			
    			// Signs go on last, so the table above only has to cover the first quadrant.
    			enemyShots[bulletSlot[count]].stepX  = enemyShots[bulletSlot[count]].stepX * dirX; 
    			enemyShots[bulletSlot[count]].stepY  = enemyShots[bulletSlot[count]].stepY * dirY; 
    		}
    		
    	  private void aimAtTwelve(int differenceX, int differenceY, int slot){

    		if(differenceX < 0){
    				dirX = -1;
    				differenceX = 0-differenceX;
    			}
    			else{
    				dirX = 1;
    			}
    			
    			if(differenceY < 0){
    				dirY = -1;
    				differenceY = 0-differenceY;
    			}
    			else{
    				dirY = 1;
    			}
    		
    		// Picks one of four sectors from the absolute offsets, 0 being straight along the y
    		// axis. For example, dx=2, dy=4 fails 4>=10 but passes 4>=2, so index 11.
    		if (differenceY>=5*differenceX) { 
    				enemyShots[slot].index = 0; 
    			}
    			else if (differenceY>=differenceX) { 
    			
    				enemyShots[slot].index = 11; 
    			}
    			else if (5*differenceY>=differenceX) { 
    			
    				enemyShots[slot].index = 10;
    			}
    			else{
    				enemyShots[slot].index = 9;
    			}
    			
    			if(dirX == -1){
    				// When x is negative, the index is mirrored across the vertical axis: sector k
    				// becomes 12-k, and 0 stays 0.
    				enemyShots[slot].index = (12 - enemyShots[slot].index) % 12;
    			}
    			if(dirY == -1){
    				// When y points up, the index is mirrored across the horizontal axis, so with
    				// 0 straight down, sector k becomes 6-k (mod 12), and an index already
    				// mirrored for x is mirrored again.
    				enemyShots[slot].index = (12 - enemyShots[slot].index + 6) % 12;
    			}
    			
    			// turn one step at a time towards the wanted direction
    			if(enemyShots[slot].limit != enemyShots[slot].index){ 
    				if(enemyShots[slot].limit < 6){
    					// For limit below 6, it turns clockwise (+1) only when the target lies in
    					// the half circle after limit. Anything else, including the exact opposite
    					// heading, turns the other way (+11, which is -1 mod 12).
    					if((enemyShots[slot].limit + 6) % 12 > enemyShots[slot].index && enemyShots[slot].limit < enemyShots[slot].index){
    						enemyShots[slot].index = (enemyShots[slot].limit + 1) % 12;
    						enemyShots[slot].limit = enemyShots[slot].index;
    					}
    					else{
    						enemyShots[slot].index = (enemyShots[slot].limit + 11) % 12;
    						enemyShots[slot].limit = enemyShots[slot].index;
    					}
    				}
    				else{
    					 // The mirror test for limit 6 to 11. The target half is reached by
    					 // stepping -1 (+11), otherwise it steps +1 and wraps through 0.
    					 if((enemyShots[slot].limit + 6) % 12 <= enemyShots[slot].index && enemyShots[slot].limit >= enemyShots[slot].index){
    					 	enemyShots[slot].index = (enemyShots[slot].limit + 11) % 12;
    					 	enemyShots[slot].limit = enemyShots[slot].index; 
    					 }
    					 else{
    					 	enemyShots[slot].index = (enemyShots[slot].limit + 1) % 12;
    					 	enemyShots[slot].limit = enemyShots[slot].index;
    					 }
    				}
    			}
    			
    			// Maps each of the 12 headings to a per-step (x, y) pair kept in stepX and
    			// stepY, with each axis in -3..3. Any index outside 0..11 leaves the pair as it
    			// was.
    			switch (enemyShots[slot].index){
    				case 0:{
    					enemyShots[slot].stepX= 0; 
    					enemyShots[slot].stepY = 3;
    					 
    					break;
    				}
    				case 1:{
    					enemyShots[slot].stepX=  -1; 
    					enemyShots[slot].stepY = 2;
    					 
    					break;
    				}
    				case 2:{
    					enemyShots[slot].stepX = -2; 
    					enemyShots[slot].stepY = 1;
    					 
    					break;
    				}
    				case 3:{
    					enemyShots[slot].stepX = -3; 
    					enemyShots[slot].stepY = 0;
    					 
    					break;
    				}
    				case 4:{
    					enemyShots[slot].stepX = -2; 
    					enemyShots[slot].stepY = -1;
    					 
    					break;
    				}
    				case 5:{
    					enemyShots[slot].stepX = -1; 
    					enemyShots[slot].stepY = -2;
    					 
    					break;
    				}
    				case 6:{
    	  					enemyShots[slot].stepX = 0; 
    	  					enemyShots[slot].stepY = -3;
    					 
    					break;
    				}
    				case 7:{
    					enemyShots[slot].stepX = 1; 
    					enemyShots[slot].stepY = -2;
   					 
    					break;
    				}
    				case 8:{
    					enemyShots[slot].stepX = 2; 
    					enemyShots[slot].stepY = -1;
   					 
    					break;
    				}
    				case 9:{
    					enemyShots[slot].stepX = 3; 
    					enemyShots[slot].stepY = 0;
    					
    					break;
    				}
    				case 10:{
    					enemyShots[slot].stepX = 2; 
    					enemyShots[slot].stepY = 1;
    					 
    					break;
    				}
    				case 11:{
    					enemyShots[slot].stepX = 1; 
    					enemyShots[slot].stepY = 2;
    				 
    					break;
    				}
    				default:{
    					break;
    				}
    			}
    			
    		}
    	 
    	  /**
    	   * An eight-heading version of aimAtTwelve, using the same turn-one-step rule with
    	   * half-turn 4 and a step of +1 or +7 mod 8.
    	   */
    	  private void aimAtEight(int differenceX, int differenceY, int slot){

  			if(differenceX < 0){
  				dirX = -1;
  				differenceX = 0-differenceX;
  			}
  			else{
  				dirX = 1;
  			}
  			
  			if(differenceY < 0){
  				dirY = -1;
  				differenceY = 0-differenceY;
  			}
  			else{
  				dirY = 1;
  			}
  			
  			// For example, dx=2, dy=3 fails 6>=10 but passes 15>=4, giving index 7.
  			if (2*differenceY>=5*differenceX) { 
  				enemyShots[slot].index = 0; 
  			}
  			else if (5*differenceY>=2*differenceX) { 
  				enemyShots[slot].index = 7; 
  			}
  			else{ 
  				enemyShots[slot].index = 6;
  			}
  			
  			// This multiplies the velocity from the previous call, not the new heading. The switch
  			// below overwrites both fields for indices 0..7.
  			enemyShots[slot].stepX = enemyShots[slot].stepX * dirX; 
			enemyShots[slot].stepY = enemyShots[slot].stepY * dirY;
  			
  			if(dirX == -1){
  				// The same axis mirroring as in aimAtTwelve, in 8 sectors: x flips k to 8-k, and y
  				// flips k to 4-k mod 8.
  				enemyShots[slot].index = (8 - enemyShots[slot].index) % 8;
  			}
  			if(dirY == -1){
  				enemyShots[slot].index = (8 - enemyShots[slot].index + 4) % 8;
  			}
  			
  			// turn one step at a time towards the wanted direction
  			if(enemyShots[slot].limit != enemyShots[slot].index){ 
  				
  				if(enemyShots[slot].limit < 4){
  					if((enemyShots[slot].limit + 4) % 8 > enemyShots[slot].index && enemyShots[slot].limit < enemyShots[slot].index){
  						enemyShots[slot].index = (enemyShots[slot].limit + 1) % 8;
  						enemyShots[slot].limit = enemyShots[slot].index;
  					}
  					else{
  						enemyShots[slot].index = (enemyShots[slot].limit + 7) % 8;
  						enemyShots[slot].limit = enemyShots[slot].index;
  					}
  				}
  				else{
  					 if((enemyShots[slot].limit + 4) % 8 <= enemyShots[slot].index && enemyShots[slot].limit >= enemyShots[slot].index){
  					 	enemyShots[slot].index = (enemyShots[slot].limit + 7) % 8;
  					 	enemyShots[slot].limit = enemyShots[slot].index; 
  					 }
  					 else{
  					 	enemyShots[slot].index = (enemyShots[slot].limit + 1) % 8;
  					 	enemyShots[slot].limit = enemyShots[slot].index;
  					 }
  				}
  			}
  			
  			switch (enemyShots[slot].index){
  				case 0:{
  					enemyShots[slot].stepX = 0; 
  					enemyShots[slot].stepY = 3;
  					
  					break;
  				}
  				case 1:{
  					enemyShots[slot].stepX = -2; 
  					enemyShots[slot].stepY = 2;
  					
  					break;
  				}
  				case 2:{
  					enemyShots[slot].stepX = -3; 
  					enemyShots[slot].stepY = 0;
  					
  					break;
  				}
  				case 3:{
  					enemyShots[slot].stepX = -2; 
  					enemyShots[slot].stepY = -2;
  					
  					break;
  				}
  				case 4:{
  					enemyShots[slot].stepX = 0; 
  					enemyShots[slot].stepY  =-3;
  					
  					break;
  				}
  				case 5:{
  					enemyShots[slot].stepX = 2; 
  					enemyShots[slot].stepY = -2;
  					
  					break;
  				}
  				case 6:{
  					enemyShots[slot].stepX = 3; 
  					enemyShots[slot].stepY = 0;
  					
  					break;
  				}
  				case 7:{
  					enemyShots[slot].stepX = 2; 
  					enemyShots[slot].stepY = 2;
  					
  					break;
  				}
  				
  				default:{
  					break;
  				}
  			}
  			
  		}
    	
    	  /**
    	   * Copies the row of the table into the velocity of the current bullet slot. row must
    	   * be 0..9, or the array lookup throws.
    	   */
    	  private void setDirectionFromTable(int row) {
    		 		  
    		  int[][] aimArray = {{-6,-6},{-3,8},{-1,9},{1,9},{3,8},{6,6},{3,8},{1,9},{-1,9},{-3,8}};
    		  
    		  enemyShots[bulletSlot[count]].stepX = aimArray[row][0];
    		  enemyShots[bulletSlot[count]].stepY = aimArray[row][1];
   	  }
    	  
    	  /**
    	   * Advances every active slot in enemyShots by one frame. The loop uses the counter field
    	   * as its index, so anything else that reads counter sees the last slot processed. Slots
    	   * 0..39 and shots 0..24 must already exist. mapNumber above 3 selects a set of behaviours
    	   * that uses a larger hit margin and has the type 10 sprite in place of types 5 and 7.
    	   */
    	  private void updateEnemyShots() {
		
    		  if (mapNumber>3) {
    			  
    		    for(counter=0; counter<40; counter++) {
    		    	if (enemyShots[counter].active) {
    		    		
    		    	// Dead sprites sink by one pixel per frame while the map scrolls, and this
    		    	// happens before the type checks.
    		    	if(enemyShots[counter].dead && scrolledThisTick) {
    		    		enemyShots[counter].y++;
    		    	}
    		    
    				if(enemyShots[counter].hitPoints==4) {
    				
    								// a sprite that was hit no longer moves on its own
    								if(enemyShots[counter].dead) {
    									// The continue also skips the bounds check and the
    									// velocity step below, so a dead type 4 sprite moves only
    									// through the scroll step above.
    									continue;
    								}
    						
    												for (int i=0; i<25;i++)
    								    			 { 
    								    				if(shots[i].active && player.active){ 
    								    						// The hit test is a box overlap on each axis, using
    								    						// halfWidth and halfHeight as the half extents plus 2 pixels
    								    						// of slack. No shot counts while the player is
    								    						// inactive.
    								    						if (distance(enemyShots[counter].x,shots[i].x)<=enemyShots[counter].halfWidth+shots[i].halfWidth+2) {
    								    							if (distance(enemyShots[counter].y,shots[i].y)<=enemyShots[counter].halfHeight+shots[i].halfHeight+2) { 
    								    		  							
    								    							enemyShots[counter].dead=true;      // has it been hit?, if so ...
    								    							shots[i].active = false;
    								    							}			    							
    								    					} 		    			
    								    			     }		 									
    									
    								}
    						
    												// Re-aims every 5th frame, and only until frame 60,
    												// so after that the sprite keeps its last heading.
    												enemyShots[counter].frame++;
    												if 	((enemyShots[counter].frame)%5==0) { 
    							    		   
    							    			 		if ((enemyShots[counter].frame < 60) && (player.active)) {
    							    			 			aimAtTwelve(player.x - enemyShots[counter].x, player.y - enemyShots[counter].y, counter);
    							    			 		}
    							    			 } 
    				 
    								}
    		
    				else if(enemyShots[counter].hitPoints==10) {    				
    								if(enemyShots[counter].dead) {
    									continue;
    								}

    												for (int i=0; i<25;i++)
    								    			 { 
    								    				if(shots[i].active && player.active){ 
    								    						if (distance(enemyShots[counter].x,shots[i].x)<=enemyShots[counter].halfWidth+shots[i].halfWidth+2) { 
    								    							if (distance(enemyShots[counter].y,shots[i].y)<=enemyShots[counter].halfHeight+shots[i].halfHeight+2) { 
    								    		  							
    								    							shots[i].active = false;
    								    							
    								    							// This type has its own life in health, which each
    								    							// hit lowers by the shot's hitDamage value. The shot
    								    							// is used up even when the sprite survives.
    								    							enemyShots[counter].health = enemyShots[counter].health-shots[i].hitDamage;
    								    							
    								    							if (enemyShots[counter].health<=0) {
    								    							enemyShots[counter].dead=true;
    								    							
    								    							}
    								    							
    								    					}											
    								    					} 		    			
    								    			     }		 									
    									
    								}
    												enemyShots[counter].frame++;
    												if 	((enemyShots[counter].frame)%5==0) { 
  							    		   
  							    			 		if ((enemyShots[counter].frame < 60) && (player.active)) {
  							    			 			aimAtTwelve(player.x - enemyShots[counter].x, player.y - enemyShots[counter].y, counter);
  							    			 		}
    							    			 } 
    								
    				}
    				
    				// explosion animation, its size follows the frame
    				else if (enemyShots[counter].hitPoints == 6) {			
							 
							 // Only tick, the size stage, changes before frame 22. From frame 22
							 // the hit box grows to 14, then shrinks, and at frame 46 the slot is
							 // freed.
							 if (enemyShots[counter].frame<15) { 
								 enemyShots[counter].tick=0;

							 }
							 else if (enemyShots[counter].frame<22) {
								 enemyShots[counter].tick=1;
							 }
							 else if (enemyShots[counter].frame<25) { 
								 enemyShots[counter].halfWidth=7;
								 enemyShots[counter].halfHeight=7;
								 enemyShots[counter].tick=2;
							 }
							 else if (enemyShots[counter].frame<28) { 
								 enemyShots[counter].halfWidth=9;
								 enemyShots[counter].halfHeight=9;
								 enemyShots[counter].tick=3;
							 }
							 else if (enemyShots[counter].frame<35) { 
								 enemyShots[counter].halfWidth=14;
								 enemyShots[counter].halfHeight=14;
								 enemyShots[counter].tick=4;
							 }
							 else if (enemyShots[counter].frame<40) { 
								 enemyShots[counter].halfWidth=12;
								 enemyShots[counter].halfHeight=12;
								 enemyShots[counter].tick=5;
							 }
							 else if (enemyShots[counter].frame<43) { 
								 enemyShots[counter].halfWidth=9;
								 enemyShots[counter].halfHeight=9;
								 enemyShots[counter].tick=6;
							 }
							 else if (enemyShots[counter].frame<46) {
								 enemyShots[counter].tick=7;
							 }
							 else {
								 enemyShots[counter].active=false;
							 }
				 
				 
							 enemyShots[counter].frame++; 
    			 
    							}
				
    				else if (enemyShots[counter].hitPoints == 8) {

    					// The hit box shrinks from 10 to 4 as frame rises, but frame is never
    					// advanced here, so it only changes if something else sets frame.
    					if (enemyShots[counter].frame > 11) {
    						enemyShots[counter].halfWidth=4;
							enemyShots[counter].halfHeight=4; 
    					}
    					else if (enemyShots[counter].frame > 7) {
    						enemyShots[counter].halfWidth=7; 
							enemyShots[counter].halfHeight=7; 
    					}
    					else if (enemyShots[counter].frame > 3) { 
    						enemyShots[counter].halfWidth=10; 
							enemyShots[counter].halfHeight=10; 
    					}
    				}
    				
				 // A sprite is freed once it leaves the 0..176 by 0..204 area. Otherwise it moves
				 // by moveSpeed times the per-step velocity, so moveSpeed acts as a speed multiplier.
				 if ((enemyShots[counter].y>204) || (enemyShots[counter].x<0) || (enemyShots[counter].x>176)  || (enemyShots[counter].y<0)) {  
					 enemyShots[counter].active=false;
    					}
				 else { 
				 enemyShots[counter].x = enemyShots[counter].x + (enemyShots[counter].moveSpeed * enemyShots[counter].stepX); 
				 enemyShots[counter].y = enemyShots[counter].y + (enemyShots[counter].moveSpeed * enemyShots[counter].stepY);
    				}
			} 
		}
    			
		}
    		  
		else { 
			for (counter=0; counter<40; counter++) {
    		    	if (enemyShots[counter].active) {
						
    		    		if(enemyShots[counter].dead && scrolledThisTick) {
    		    			enemyShots[counter].y++;
    		    		}
    		    
    				if(enemyShots[counter].hitPoints==4) {
    				
    								// a sprite that was hit no longer moves on its own
    								if(enemyShots[counter].dead) {
    									continue;
    								}
    						
    												for (int i=0; i<25;i++)
    								    			 { 
    								    				if(shots[i].active && player.active){ 
    								    						if (distance(enemyShots[counter].x,shots[i].x)<=enemyShots[counter].halfWidth+shots[i].halfWidth+2) {
    								    							if (distance(enemyShots[counter].y,shots[i].y)<=enemyShots[counter].halfHeight+shots[i].halfHeight+2) { 
    								    		  							
    								    							enemyShots[counter].dead=true;      // has it been hit?, if so ...
    								    							shots[i].active = false;
    								    							}			    							
    								    					} 		    			
    								    			     }		 									
    									
    								}
    						
    												enemyShots[counter].frame++;
    												if 	((enemyShots[counter].frame)%5==0) { 
    							    		   
    							    			 		if ((enemyShots[counter].frame < 60) && (player.active)) {
    							    			 			aimAtTwelve(player.x - enemyShots[counter].x, player.y - enemyShots[counter].y, counter);
    							    			 		}
    							    			 } 
    				 
    								}
    		
    				else if(enemyShots[counter].hitPoints==5) {    				
    								if(enemyShots[counter].dead) {
    									continue;
    								}

    												for (int i=0; i<25;i++)
    								    			 { 
    								    				if(shots[i].active && player.active){ 
    								    						// This type and type 7 use the exact box sizes with
    								    						// no slack of 2.
    								    						if (distance(enemyShots[counter].x,shots[i].x)<=enemyShots[counter].halfWidth+shots[i].halfWidth) { 
    								    							if (distance(enemyShots[counter].y,shots[i].y)<=enemyShots[counter].halfHeight+shots[i].halfHeight) { 
    								    		  							
    								    							enemyShots[counter].dead=true;      // has it been hit?, if so ...
    								    							shots[i].active = false;
    								    					}											
    								    					} 		    			
    								    			     }		 									
    									
    								}
    												enemyShots[counter].frame++;
    												if 	((enemyShots[counter].frame)%5==0) { 
  							    		   
  							    			 		// This type re-aims only at frame 5 and frame 10, so
  							    			 		// it turns at most two eight-way steps.
  							    			 		if ((enemyShots[counter].frame < 12) && (player.active)) {
  							    			 			aimAtEight(player.x - enemyShots[counter].x, player.y - enemyShots[counter].y, counter);
  							    			 		}
    							    			 } 
    								
    				}
    				
    				// explosion animation, its size follows the frame
    				else if (enemyShots[counter].hitPoints == 6) {			
							 
							 if (enemyShots[counter].frame<15) { 
								 enemyShots[counter].tick=0;

							 }
							 else if (enemyShots[counter].frame<22) {
								 enemyShots[counter].tick=1;
							 }
							 else if (enemyShots[counter].frame<25) { 
								 enemyShots[counter].halfWidth=7;
								 enemyShots[counter].halfHeight=7;
								 enemyShots[counter].tick=2;
							 }
							 else if (enemyShots[counter].frame<28) { 
								 enemyShots[counter].halfWidth=9;
								 enemyShots[counter].halfHeight=9;
								 enemyShots[counter].tick=3;
							 }
							 else if (enemyShots[counter].frame<35) { 
								 enemyShots[counter].halfWidth=14;
								 enemyShots[counter].halfHeight=14;
								 enemyShots[counter].tick=4;
							 }
							 else if (enemyShots[counter].frame<40) { 
								 enemyShots[counter].halfWidth=12;
								 enemyShots[counter].halfHeight=12;
								 enemyShots[counter].tick=5;
							 }
							 else if (enemyShots[counter].frame<43) { 
								 enemyShots[counter].halfWidth=9;
								 enemyShots[counter].halfHeight=9;
								 enemyShots[counter].tick=6;
							 }
							 else if (enemyShots[counter].frame<46) {
								 enemyShots[counter].tick=7;
							 }
							 else {
								 enemyShots[counter].active=false;
							 }
				 
				 
							 enemyShots[counter].frame++; 
    			 
				
				 }
    					
    					else if (enemyShots[counter].hitPoints == 7) {
        		    		if(enemyShots[counter].dead) {
        		    			continue;
        		    		}
        		    			
        						for (int i=0; i<25;i++)
        		    			 { 
        		    				if(shots[i].active && player.active){ 
        		    						if 	(distance(enemyShots[counter].x,shots[i].x)<=enemyShots[counter].halfWidth+shots[i].halfWidth) {
        		    							if 	(distance(enemyShots[counter].y,shots[i].y)<=enemyShots[counter].halfHeight+shots[i].halfHeight) {
        		    		  							
        		    							enemyShots[counter].dead=true;      // has it been hit?, if so ...
        		    							shots[i].active = false;
        		    							}						
        		    					} 		    			
        		    			     }									
        		    		
        		    			 }
        		    		enemyShots[counter].frame++;
        		    		 if 	((enemyShots[counter].frame)%5==0) { 
        		    		
        		    			 if ((enemyShots[counter].frame < 60) && (player.active)) { 
        		    			           aimAtEight(player.x - enemyShots[counter].x, player.y - enemyShots[counter].y, counter);
        		    			   }
        		    			      		 } 	    		    	 }    		    
        		
        
    					
				 // A sprite is freed when its position is outside the area, and the check uses the
				 // position before this frame's move, so a sprite can sit outside the area for one
				 // frame.
				 if ((enemyShots[counter].y>204) || (enemyShots[counter].x<0) || (enemyShots[counter].x>176)  || (enemyShots[counter].y<0)) {  
					 enemyShots[counter].active=false;}
				 else { 
					 enemyShots[counter].x = enemyShots[counter].x + (enemyShots[counter].moveSpeed * enemyShots[counter].stepX); 
					 enemyShots[counter].y = enemyShots[counter].y + (enemyShots[counter].moveSpeed * enemyShots[counter].stepY);
					 }
			} 
		} 
		}
	  }
    
	public short command;

    public int[] highScores = new int[5];

	private void advanceActor()
	{
		// Maps 0-3 and maps 4 and up use different loop points, category handling and diagonal
		// tables, so each half reads its own frame data and returns before the other half runs.
		if (mapNumber < 4) {
			// Loop the animation while the actor is still a boss (isBoss)
			if (enemies[activeIndex].isBoss) {
				if (mapNumber == 1) {
					// While isBoss, stage is forced back to a loop start once it passes the
					// limit, so the actor repeats a segment and never reaches endFrame until
					// isBoss clears.
					if (midBossActive && enemies[activeIndex].stage > 9) {
						enemies[activeIndex].stage = 2;
						enemies[activeIndex].stageTicks = 0;
					} else if (finalBossActive && enemies[activeIndex].stage > 12) {
						enemies[activeIndex].stage = 3;
						enemies[activeIndex].stageTicks = 0;
					}
				} else if (mapNumber == 2) {
					if (enemies[activeIndex].type == 16) {
						if (enemies[activeIndex].stage > 6) {
							enemies[activeIndex].stage = 2;
							enemies[activeIndex].stageTicks = 0;
						}
					} else if (enemies[activeIndex].type == 19) {
						if (enemies[activeIndex].stage > 11) {
							enemies[activeIndex].stage = 2;
							enemies[activeIndex].stageTicks = 0;
						}
					} else if (enemies[activeIndex].stage > 3) {
				        enemies[activeIndex].stage = 2;
				        enemies[activeIndex].stageTicks = 0;
					  }
				}
			}
			// Get frame data
			command = moveTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 2];
			frameLength = moveTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 3];
			frameAttack = moveTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 4];
			category = moveTable[enemies[activeIndex].hitPoints][3];
			endFrame = moveTable[enemies[activeIndex].hitPoints][2];

			// stageTicks counts ticks within the current frame; when it reaches frameLength the frame's
			// action fires once and the stage advances. stageTicks is set to -1 so the increment below
			// leaves it at 0 for the new stage.
			if (enemies[activeIndex].stageTicks == frameLength) {			
				// Go to next frame
				if (frameAttack != 0)
					performAction(category, frameAttack);
				// The last stage is endFrame itself, so an actor whose row has endFrame 5 plays
				// stages 0..5 and is deactivated after stage 5 finishes, without moving on that
				// tick.
				if (enemies[activeIndex].stage == endFrame)
				{
					enemies[activeIndex].active = false;
					return;
				}
				enemies[activeIndex].stage++;
				enemies[activeIndex].stageTicks = -1;
		
			}
			enemies[activeIndex].stageTicks++;

			switch (category) {
			case 1:
				if (command == 26) {
					enemies[activeIndex].y += 5;
					return;
				}
				break;
			case 0:
				if (command == 27) {
					enemies[activeIndex].paused = true;
				} else enemies[activeIndex].paused = false;
				break;
			case 4:
				if (command == 38 && enemies[activeIndex].stageTicks != 0) {
					enemies[activeIndex].paused = true;
				} else enemies[activeIndex].paused = false;
				break;
			case 12: // Spacing bombs
				if (command == 30) {
					enemies[activeIndex].tick = 1;
				} else if (command == 31) {
					enemies[activeIndex].tick = 2;
				} else if (command == 32) {
					enemies[activeIndex].tick = 3;
				}
				break;
			case 23:
			case 51:
				if (command == 11) {
					enemies[activeIndex].tick = 0;
				} else if (command == 33) {
					enemies[activeIndex].tick = 1;
				} else {
					enemies[activeIndex].tick = 2;
				}
				break;
			case 24:
				switch (command) {
				case 10:
					enemies[activeIndex].tick = 2;
					break;
				case 11:
					enemies[activeIndex].tick = 0;
					break;
				case 12:
					enemies[activeIndex].tick = 4;
					break;
				case 13:
					enemies[activeIndex].tick = 7;
					break;
				case 14:
					enemies[activeIndex].tick = 1;
					break;
				case 15:
					enemies[activeIndex].tick = 5;
					break;
				case 16:
					enemies[activeIndex].tick = 3;
					break;
				// Command 9 gives tick 6 and reaches default with nothing more to do.
				case 9:
					enemies[activeIndex].tick = 6;
				default:
					break;
				}
				break;
			default:
				break;
			}

			// Cancel the downward drift for the moving commands
			if ((midBossActive || finalBossActive || stageCleared) && (command <= 8
					|| command == 27))
				enemies[activeIndex].y--;

			// Move by the frame's command
			switch(command) {
			case 0:
				enemies[activeIndex].x += enemies[activeIndex].moveSpeed;
				enemies[activeIndex].y++;
				return;
			case 1:
				enemies[activeIndex].x -= enemies[activeIndex].moveSpeed;
				enemies[activeIndex].y++;
				return;
			case 2:
				enemies[activeIndex].y += enemies[activeIndex].moveSpeed;
				enemies[activeIndex].y++;
				return;
			case 3:
				enemies[activeIndex].y -= enemies[activeIndex].moveSpeed;
				enemies[activeIndex].y++;
				return;
			case 4:
				enemies[activeIndex].x += enemies[activeIndex].moveSpeed-1;
				enemies[activeIndex].y += enemies[activeIndex].moveSpeed-1;
				enemies[activeIndex].y++;
				return;
			case 5:
				enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-1;
				enemies[activeIndex].y += enemies[activeIndex].moveSpeed-1;
				enemies[activeIndex].y++;
				return;
			case 6:
				enemies[activeIndex].x += enemies[activeIndex].moveSpeed-1;
				enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-1;
				enemies[activeIndex].y++;
				return;
			case 7:
				enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-1;
				enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-1;
				enemies[activeIndex].y++;
				return;
			case 10:
				enemies[activeIndex].x -= enemies[activeIndex].moveSpeed;
				return;
			case 11:
				enemies[activeIndex].y += enemies[activeIndex].moveSpeed;
				return;
			case 12:
				enemies[activeIndex].y -= enemies[activeIndex].moveSpeed;

				return;
			case 8:
			case 34:
				enemies[activeIndex].y++;
				return;
			case 9:
				enemies[activeIndex].x += enemies[activeIndex].moveSpeed;
				return;
			case 35:
				enemies[activeIndex].y--;
				return;
			case 18:
			case 20:
			case 22:
			case 24:
				enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-1;
				enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-3;
				return;
			case 19:
			case 21:
			case 23:
			case 25:
				enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-3;
				enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-1;
				return;
			case 13:
			case 14:
			case 15:
			case 16:
				enemies[activeIndex].x += enemies[activeIndex].moveSpeed-1;
				enemies[activeIndex].y += enemies[activeIndex].moveSpeed-1;
				
				return;
			case 30:
			case 31:
			case 32:
				enemies[activeIndex].y += enemies[activeIndex].moveSpeed;
				enemies[activeIndex].y++;
				return;
			case 17:
				if (category == 4) {
					enemies[activeIndex].frame += 4;
					enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
				}
				return;
			case 38: // Rotate frame
				enemies[activeIndex].frame += 4;
				enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
				return;
			case 27:
				if (category == 1) {
					enemies[activeIndex].frame++;
					enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
				}
				enemies[activeIndex].y++;

				return;
			case 33:
				return;
			}
			return;
		}

		// Loop the animation while the actor is still a boss (isBoss)
		if (enemies[activeIndex].isBoss) {
			if (mapNumber == 4) {
				if (midBossActive && enemies[activeIndex].stage > 7) {
					enemies[activeIndex].stage = 2;
					enemies[activeIndex].stageTicks = 0;
				} else if (finalBossActive && enemies[activeIndex].stage > 44) {
					enemies[activeIndex].stage = 5;
					enemies[activeIndex].stageTicks = 0;
				}
			} else if (mapNumber == 5) {
				if (midBossActive) {
					if (enemies[activeIndex].stage > 26) {
						enemies[activeIndex].stage = 2;
						enemies[activeIndex].stageTicks = 0;
					}
				} else if (finalBossActive && enemies[activeIndex].stage > 12) {
					enemies[activeIndex].stage = 2;
					enemies[activeIndex].stageTicks = 0;
				}
			} else if (mapNumber == 6) {
				if (midBossActive && enemies[activeIndex].stage > 70) {
					enemies[activeIndex].stage = 2;
					enemies[activeIndex].stageTicks = 0;
				} else if (finalBossActive) {
					// The stage > 5 test below skips type 55, so type 55 loops over 3..6
					// while other actors loop over 2..5.
					if (enemies[activeIndex].type == 55 && enemies[activeIndex].stage > 6) {
						enemies[activeIndex].stage = 3;
						enemies[activeIndex].stageTicks = 0;
					}
					if (enemies[activeIndex].type != 55 && enemies[activeIndex].stage > 5) {
						enemies[activeIndex].stage = 2;
						enemies[activeIndex].stageTicks = 0;
					}
				}
			}
		}

		// Get frame data
		command = moveTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 2];
		frameLength = moveTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 3];
		frameAttack = moveTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 4];
		category = moveTable[enemies[activeIndex].hitPoints][3];
		endFrame = moveTable[enemies[activeIndex].hitPoints][2];

		// tick ramps toward 5 or 0 on odd stageTicks only, so it moves at most one step every two
		// ticks and stays clamped to 0..5.
		if (command == 34 && enemies[activeIndex].stageTicks % 2 == 1) {
			enemies[activeIndex].tick++;
			if (enemies[activeIndex].tick > 5) {
				enemies[activeIndex].tick = 5;
			}
		}
		if (command == 35 && enemies[activeIndex].stageTicks % 2 == 1) {
			enemies[activeIndex].tick--;
			if (enemies[activeIndex].tick < 0) {
				enemies[activeIndex].tick = 0;
			}
		}

		// Go to next frame
		if (enemies[activeIndex].stageTicks == frameLength) {
			if (frameAttack != 0)
				performAction(category, frameAttack);
			if (enemies[activeIndex].stage == endFrame)
			{
				enemies[activeIndex].active = false;
				return;
			}
			enemies[activeIndex].stage++;
			enemies[activeIndex].stageTicks = -1;
		}
		enemies[activeIndex].stageTicks++;

		// Attack patterns by category
		switch (category) {
		case 55:
			// tick runs only while 1..12; speed acts as a timer that flips tick up at 6 and 8,
			// down at 19 and 21, and ends the pattern by setting tick to 0 at 23.
			if (enemies[activeIndex].tick > 0 && enemies[activeIndex].tick < 13) {
				if (enemies[activeIndex].speed == 6 || enemies[activeIndex].speed == 8) {
					enemies[activeIndex].tick++;
				} else if (enemies[activeIndex].speed == 19 || enemies[activeIndex].speed == 21) {
					enemies[activeIndex].tick--;
				} else if (enemies[activeIndex].speed == 23) {
					enemies[activeIndex].tick = 0;
				}
				enemies[activeIndex].speed++;
			}
			break;
		case 41:
		case 42:
			if (enemies[activeIndex].speed > 0 && enemies[activeIndex].attacking) {
				enemies[activeIndex].speed++;
				if (enemies[activeIndex].speed > 15) {
					enemies[activeIndex].speed = 0;
				}
				// stageClock*5 % 8 + 2 keeps the direction in 2..9; for stageClock 3 it gives
				// 15 % 8 + 2 = 9.
				spawnSpreadShot(stageClock * 5 % 8 + 2);
			}
			// fall through
		case 38:
			if (enemies[activeIndex].speed > 0) {
				if (category == 38 || (category != 38 && !enemies[activeIndex].attacking)) {
					if (enemies[activeIndex].speed > 10) {
						enemies[activeIndex].speed = 0;
					} else {
						// speed doubles as the spread direction: it climbs while paused and falls
						// otherwise, and the pattern ends when it exceeds 10 or drops to 0.
						spawnSpreadShot(enemies[activeIndex].speed);
						if (enemies[activeIndex].paused) {
							enemies[activeIndex].speed++;
						} else enemies[activeIndex].speed--;
					}
				}
			}
			break;
		case 44:
			if (enemies[activeIndex].tick == 0) {
				if (isPlayerNearMonster()) {
					enemies[activeIndex].tick = 1;
					enemies[activeIndex].speed = 0;
				} else {
					enemies[activeIndex].hitDamage = 5;
				}
			}
			// tick 1 is a dive of 3 pixels per tick lasting about 15 ticks; hitDamage is set to 7
			// after the end check, so the reset to 5 only shows on the next tick.
			if (enemies[activeIndex].tick == 1) {
				if (enemies[activeIndex].speed >= 14) {
					enemies[activeIndex].tick = 0;
					enemies[activeIndex].hitDamage = 5;
				}
				enemies[activeIndex].y += 3;
				enemies[activeIndex].hitDamage = 7;
				enemies[activeIndex].speed++;
			} else if (enemies[activeIndex].tick == 2) {
				if (enemies[activeIndex].speed >= 16) {
					enemies[activeIndex].tick = 0;
				}
				enemies[activeIndex].speed++;
				// The index runs from 11 down to 3 and then back up: speed 1 gives 10, speed 8
				// gives 3, speed 9 gives 1, speed 16 gives 8.
				spawnSpreadShot(enemies[activeIndex].speed < 9 ? 11 - enemies[activeIndex].speed : enemies[activeIndex].speed - 8);
			}
			break;
		case 59:
			if (enemies[activeIndex].speed > 0) {
				if (enemies[activeIndex].speed > 17) {
					enemies[activeIndex].speed = 0;
				} else {
					// (speed-1) % 8 + 1 keeps the direction in 1..8, so speed 9 wraps back to 1.
					spawnRadialShot((enemies[activeIndex].speed-1) % 8 + 1);
					if (enemies[activeIndex].paused) {
						enemies[activeIndex].speed++;
					} else enemies[activeIndex].speed--;
				}
			}
			// fall through
		case 37: // Spacing direction
			if (command == 30) {
				enemies[activeIndex].tick = 1;
			} else if (command == 31) {
				enemies[activeIndex].tick = 2;
			} else if (command == 8) {
				enemies[activeIndex].tick = 0;
			}
			break;
		case 45:
			if (enemies[activeIndex].tick == 0 && command == 2) {
				enemies[activeIndex].tick = 1;
			}
			if (enemies[activeIndex].tick > 0) {
					enemies[activeIndex].tick++;
			}
			// About ten ticks after command 2 starts the count, the actor runs action 29 and is
			// removed; the movement below still runs this tick.
			if (enemies[activeIndex].tick > 10) {
				performAction(category, (short)29);
				enemies[activeIndex].active = false;
			}
			break;
		case 46:
			if (enemies[activeIndex].speed > 0) {
				if (enemies[activeIndex].speed > 9) {
					enemies[activeIndex].speed = 0;
				} else {
					enemies[activeIndex].tick = 2;
					spawnRadialShot(enemies[activeIndex].speed);
					if (enemies[activeIndex].paused) {
						enemies[activeIndex].speed++;
					} else enemies[activeIndex].speed--;
				}
			} else if (command == 27) {
				enemies[activeIndex].tick = 1;
			} else {
				enemies[activeIndex].tick = 0;
			}
			break;
		case 47:
		case 48:
			enemies[activeIndex].y++;
			break;
		case 49:
			// Remember the trail positions
			ringPositions[enemies[activeIndex].limit][0] = enemies[activeIndex].x;
			ringPositions[enemies[activeIndex].limit][1] = enemies[activeIndex].y;
			enemies[activeIndex].limit = (enemies[activeIndex].limit+1) % 5;
			if (enemies[activeIndex].speed > 0) {
				if (!enemies[activeIndex].attacking) {
					if (enemies[activeIndex].paused) {
						// Directions stay in 1..12: paused speed 1 gives (9 % 12)+1 = 10, unpaused
						// speed 1 gives (15 % 12)+1 = 4.
						spawnOrbitShot(((enemies[activeIndex].speed + 8)%12)+1);
					} else spawnOrbitShot(((16 - enemies[activeIndex].speed)%12)+1);
					if (enemies[activeIndex].speed >= 5) {
						enemies[activeIndex].speed = 0;
					} else enemies[activeIndex].speed++;
				} else {
					if (enemies[activeIndex].paused) {
						spawnOrbitShot(((enemies[activeIndex].speed - 1)%12)+1);
					} else spawnOrbitShot(((13 - enemies[activeIndex].speed)%12)+1);
					if (enemies[activeIndex].speed >= 13) {
						enemies[activeIndex].speed = 0;
					} else enemies[activeIndex].speed++;
				}
			}
		break;
		case 57:
		case 58:
			// These patterns act only on every third tick of stageClock.
			if (stageClock%3 == 0) {
				if (enemies[activeIndex].speed > 0) {
					if (enemies[activeIndex].attacking) {
						if (enemies[activeIndex].speed >= 10) {
							// Setting -1 lets the increment below leave speed at 0, which stops
							// the pattern on the next check.
							enemies[activeIndex].speed = -1;
						}
						// stageClock*5 % 7 + 1 stays in 1..7; stageClock 4 gives 20 % 7 + 1 = 7.
						spawnBulletPattern(stageClock*5%7+1);
						enemies[activeIndex].speed++;
					} else {
						if (enemies[activeIndex].speed > 10) {
							enemies[activeIndex].speed = 0;
						} else {
							spawnSpreadShot(enemies[activeIndex].speed);
							if (enemies[activeIndex].paused) {
								enemies[activeIndex].speed++;
							} else enemies[activeIndex].speed--;
						}
					}
				}
			}
			break;
		}

		// Cancel the downward drift for the moving commands
		if ((midBossActive || finalBossActive || stageCleared) && (command <= 8
				|| command == 27))
			enemies[activeIndex].y--;

		// Move by the frame's command
		switch(command) {
		case 0:
			enemies[activeIndex].x += enemies[activeIndex].moveSpeed;
			enemies[activeIndex].y++;
			return;
		case 1:
			enemies[activeIndex].x -= enemies[activeIndex].moveSpeed;
			enemies[activeIndex].y++;
			return;
		case 2:
			enemies[activeIndex].y += enemies[activeIndex].moveSpeed;
			enemies[activeIndex].y++;
			return;
		case 3:
			enemies[activeIndex].y -= enemies[activeIndex].moveSpeed;
			enemies[activeIndex].y++;
			return;
		case 4:
			enemies[activeIndex].x += enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y += enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y++;
			return;
		case 5:
			enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y += enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y++;
			return;
		case 6:
			enemies[activeIndex].x += enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y++;
			return;
		case 7:
			enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y++;
			return;
		case 10:
			enemies[activeIndex].x -= enemies[activeIndex].moveSpeed;
			return;
		case 11:
			enemies[activeIndex].y += enemies[activeIndex].moveSpeed;
			return;
		case 12:
			enemies[activeIndex].y -= enemies[activeIndex].moveSpeed;
			return;
		case 8:
		case 34:
			enemies[activeIndex].y++;
			return;
		case 9:
			enemies[activeIndex].x += enemies[activeIndex].moveSpeed;
			return;
		case 35:
			enemies[activeIndex].y--;
			return;
		case 18:
			enemies[activeIndex].x += enemies[activeIndex].moveSpeed-3;
			enemies[activeIndex].y += enemies[activeIndex].moveSpeed-1;
			return;
		case 19:
			enemies[activeIndex].x += enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y += enemies[activeIndex].moveSpeed-3;
			return;
		case 20:
			enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-3;
			enemies[activeIndex].y += enemies[activeIndex].moveSpeed-1;
			return;
		case 21:
			enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y += enemies[activeIndex].moveSpeed-3;
			return;
		case 22:
			enemies[activeIndex].x += enemies[activeIndex].moveSpeed-3;
			enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-1;
			return;
		case 23:
			enemies[activeIndex].x += enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-3;
			return;
		case 24:
			enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-3;
			enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-1;
			return;
		case 25:
			enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-3;

			return;
		case 13:
			enemies[activeIndex].x += enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y += enemies[activeIndex].moveSpeed-1;

			return;
		case 14:
			enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y += enemies[activeIndex].moveSpeed-1;

			return;
		case 15:
			enemies[activeIndex].x += enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-1;

			return;
		case 16:
			enemies[activeIndex].x -= enemies[activeIndex].moveSpeed-1;
			enemies[activeIndex].y -= enemies[activeIndex].moveSpeed-1;

			return;
		case 30:
		case 31:
		case 32:
			enemies[activeIndex].y += enemies[activeIndex].moveSpeed;
			enemies[activeIndex].y++;
			return;
		case 17:
			if (category == 4) {
				enemies[activeIndex].frame += 4;
				enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
			}

			return;
		case 38: // Rotate frame
			enemies[activeIndex].frame += 4;
			enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
			return;
		case 27:
			if (category == 1) {
				enemies[activeIndex].frame++;
				enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
			}
			enemies[activeIndex].y++;

			return;
		case 33:
			return;
		}
	}

	/**
	 * slot picks the work: below 2 loads settings and high scores, 2..11 loads the save
	 * slot in record slot+1, and 12 loads the max level from record 13. A store that is new
	 * or has fewer than 13 records is filled with defaults instead, and nothing is read on that
	 * call.
	 */
	protected void loadGame(int slot) {
        System.gc();
        int idx;
        try {
            recordStore = RecordStore.openRecordStore("dragon1", true);
		    byte[] slotBytes = new byte[40];
		    byte[] scoreBytes = new byte[20];
            byte[] levelBytes = new byte[1];
            // Record ids
            // 1 : Settings flags
            // 2 : High scores
            // 3-12 : Save slots
            // 13 : Max level
            if (recordStore.getNumRecords() < 13) {
                settings[0] = 1;
                settings[1] = 1;
                settings[2] = 0;
                settings[3] = 1;
                // Temporary fill
                for (idx = slotBytes.length - 1; idx >= 0; idx--) {
                	slotBytes[idx] = 0;
                }
                recordStore.addRecord(settings, 0, settings.length);
                // The high-score record is 20 zero bytes, five 4-byte ints read back at offsets 0,
                // 4, ... 16.
                recordStore.addRecord(scoreBytes, 0, scoreBytes.length);
                for (idx = 0; idx < 10; idx++) {
                    recordStore.addRecord(slotBytes, 0, slotBytes.length);
                }
                // Default save slot data
                writeInt(slotBytes, 0, 0);
                writeInt(slotBytes, 4, 0);
                writeInt(slotBytes, 8, 0);
                writeInt(slotBytes, 12, 0);
                writeInt(slotBytes, 16, 0);
                writeInt(slotBytes, 20, 0);
                writeInt(slotBytes, 24, 0);
                writeInt(slotBytes, 28, 0);
                writeInt(slotBytes, 32, 0);
                // Slots are forty bytes, ten ints; the last one is read back into player.health, so
                // a fresh slot starts with health 19.
                writeInt(slotBytes, 36, 19);
                // Save Game Data
                recordStore.setRecord(3, slotBytes, 0, slotBytes.length);
                recordStore.setRecord(4, slotBytes, 0, slotBytes.length);
                recordStore.setRecord(5, slotBytes, 0, slotBytes.length);
                recordStore.setRecord(6, slotBytes, 0, slotBytes.length);
                recordStore.setRecord(7, slotBytes, 0, slotBytes.length);
                recordStore.setRecord(8, slotBytes, 0, slotBytes.length);
                recordStore.setRecord(9, slotBytes, 0, slotBytes.length);
                recordStore.setRecord(10, slotBytes, 0, slotBytes.length);
                recordStore.setRecord(11, slotBytes, 0, slotBytes.length);
                recordStore.setRecord(12, slotBytes, 0, slotBytes.length);
                // Only the low byte is stored, so maxLevel must fit in a byte to read back
                // unchanged.
                levelBytes[0] = (byte) maxLevel;
                recordStore.addRecord(levelBytes, 0, levelBytes.length);
            } else if (slot < 2) {
                settings = recordStore.getRecord(1);
                byte[] highScoreBuffer = recordStore.getRecord(2);
                for (idx = 0; idx < 5; idx++) {
                    highScores[idx] = readInt(highScoreBuffer, 4 * idx);
                }
            } else if (slot < 12) {
                byte[] saveData = recordStore.getRecord(slot + 1);
                player.hitPoints = readInt(saveData, 0);
                player.score = readInt(saveData, 4);
                itemQueue[0] = readInt(saveData, 8);
                itemQueue[1] = readInt(saveData, 12);
                itemQueue[2] = readInt(saveData, 16);
                itemQueue[3] = readInt(saveData, 20);
                itemQueue[4] = readInt(saveData, 24);
                heldItemCount = readInt(saveData, 28);
                selectedItemSlot = readInt(saveData, 32);
        		player.health = readInt(saveData, 36);
                // score is read from the slot and then cleared, so a loaded game always starts
                // with score 0.
                player.score = 0;
            } else if (slot == 12) {
                byte[] saveBuffer = recordStore.getRecord(slot + 1);
                maxLevel = saveBuffer[0];
            }
            // Any RecordStoreException skips this close, which leaves the store open and the
            // fields partly loaded.
            recordStore.closeRecordStore();
        } catch (RecordStoreException err) {
        }
	}
   
   public boolean extraFlag = false;
   
   public int shortTableAlt[] = new int[25];
   
   public int longTable[] = new int[41];
   
   public int longTableAlt[] = new int[41];
   
   public int soundDialogCursor;
   
   // Slot 0: progress bytes, 1: high scores, 2..11: game state, 12: max level
   protected void saveProgress(int slot){
        try{
            // Slots 0 and 1 write one record each and leave game state alone.
            if(slot < 2){
                recordStore = RecordStore.openRecordStore("dragon1",true);
                if(0 == slot){
                    recordStore.setRecord(1,settings,0,settings.length);
                }else{
                    // There are five high scores, each a 4-byte big-endian int, so the record is
                    // 20 bytes in rank order.
                    byte scoreBytes[] = new byte[4 * 5];
                    for(int j = 0; j < 5; j++)
                        writeInt(scoreBytes,(j * 4),highScores[j]);

                    recordStore.setRecord(2,scoreBytes,0,scoreBytes.length);
                }
                recordStore.closeRecordStore();
            }else if(slot < 12){
                // Slots 2..6 track first-mode progress in settings[0], and slots 7..11 track
                // second-mode progress in settings[3].
                if(slot < 7){
                    // Progress rises by at most one per save and is capped at 5. It only rises
                    // when the stored value is below slot - 1. For example, saving slot 4
                    // bumps settings[0] only while it is under 3.
                    if(settings[0] < 5 && settings[0] < slot - 1){
                        settings[0]++;
                        // This progress write has its own catch, so a failure here does not stop
                        // the game-state record below from being written.
                        try{
                            recordStore = RecordStore.openRecordStore("dragon1",true);
                            recordStore.setRecord(1,settings,0,settings.length);
                            recordStore.closeRecordStore();
                        }catch(RecordStoreException e) { }
                    }
                }else if(settings[3] < 5 && settings[3] < slot - 5 - 1){
                    settings[3]++;
                    try{
                        recordStore = RecordStore.openRecordStore("dragon1",true);
                        recordStore.setRecord(1,settings,0,settings.length);
                        recordStore.closeRecordStore();
                    }catch(RecordStoreException e){ }
                }
                // The game-state record holds ten big-endian ints at offsets 0, 4, ..., 36, in the
                // order written below. Any reader must use the same order.
                byte slotBytes[] = new byte[10 * 4];
                savedAttackLevel = player.hitPoints;
                savedScore = player.score;
                savedItem1 = itemQueue[0];
                savedItem2 = itemQueue[1];
                savedItem3 = itemQueue[2];
                savedItem4 = itemQueue[3];
                savedItem5 = itemQueue[4];
                savedItemCount = heldItemCount;
                savedItemSlot = selectedItemSlot;
                savedHealth = player.health;
                recordStore = RecordStore.openRecordStore("dragon1",true);
                writeInt(slotBytes,0,savedAttackLevel);
                writeInt(slotBytes,4,savedScore);
                writeInt(slotBytes,8,savedItem1);
                writeInt(slotBytes,12,savedItem2);
                writeInt(slotBytes,16,savedItem3);
                writeInt(slotBytes,20,savedItem4);
                writeInt(slotBytes,24,savedItem5);
                writeInt(slotBytes,28,savedItemCount);
                writeInt(slotBytes,32,savedItemSlot);
                writeInt(slotBytes,36,savedHealth);
                recordStore.setRecord(slot + 1,slotBytes,0,slotBytes.length);
                recordStore.closeRecordStore();
            }else if(slot == 12){
                try{
                    byte levelBytes[] = new byte[1];
                    // The value is stored as a single byte, so only values up to 127 survive
                    // unchanged. The current 14 fits.
                    levelBytes[0] = (byte)maxLevel;
                    recordStore = RecordStore.openRecordStore("dragon1",true);
                    recordStore.setRecord(slot + 1,levelBytes,0,levelBytes.length);
                    recordStore.closeRecordStore();
                }catch(RecordStoreException e){
                    return;
                }
            }
            return;
        }catch(RecordStoreException e){
            return;
        }
    }

    /**
     * The table is kept in descending order. The new score goes in front of the first entry it
     * strictly beats, and the last entry drops off. A tie with an existing score lands below it. A
     * score that beats nothing leaves the table unchanged. Example: [90,70,50,30,10] with score 60
     * becomes [90,70,60,50,30].
     */
    protected void insertScore(){
        for(int i = 0; i < 5; i++){
            if(highScores[i] >= player.score)
                continue;
            // At the last rank there is nothing below to shift, so the entry is simply
            // overwritten.
            if(4 != i){
                int tail[] = new int[4 - i];
                System.arraycopy(highScores,i,tail,0,tail.length);
                System.arraycopy(tail,0,highScores,i + 1,tail.length);
            }
            highScores[i] = player.score;
            break;
        }

    }

    /**
     * Reads a big-endian int from 4 bytes, the inverse of writeInt. The & 0xff stops a byte at
     * 0x80 or above from sign-extending over the higher bits.
     */
    private int readInt(byte buffer[],int offset){
        return ((buffer[0 + offset] & 0xff) << 24) | ((buffer[1 + offset]
                & 0xff) << 16)
                | ((buffer[2 + offset] & 0xff) << 8)
                | (buffer[3 + offset] & 0xff);
    }

    /**
     * Writes a big-endian int as 4 bytes; for example, 300 becomes 00 00 01 2C. The buffer needs
     * offset + 4 bytes.
     */
    private void writeInt(byte buffer[],int offset,int value){
        buffer[0 + offset] = (byte)(value >> 24 & 0xff);
        buffer[1 + offset] = (byte)(value >> 16 & 0xff);
        buffer[2 + offset] = (byte)(value >> 8 & 0xff);
        buffer[3 + offset] = (byte)(value >> 0 & 0xff);
    }

    /**
     * Counts above 18 are cut to 16, 17 or 18 with the same remainder mod 3. The loop below then
     * still lands on the same icons. Example: 22 has remainder 1, so it becomes 16 and draws 16,
     * 13, 10, 7, 4, 1. The field iconCount is left negative once the loop ends.
     */
    private void drawBossAttack(Graphics graphics){
        iconCount = bossAttackStep;
        if(iconCount > 18 && iconCount % 3 == 0)
            iconCount = 18;
        if(iconCount > 18 && iconCount % 3 == 1)
            iconCount = 16;
        if(iconCount > 18 && iconCount % 3 == 2)
            iconCount = 17;
        // Every third count gets one icon, stacked 6 pixels per count step beside the current boss
        // enemy.
        for(; iconCount >= 0; iconCount -= 3)
            graphics.drawImage(sprites[bossAttackSprite(iconCount)],
                    enemies[bossIndex].x - 16 - 8,
                    enemies[bossIndex].y + 12 - 16 + iconCount * 6,0);
    }

    /**
     * The outline is 101 pixels wide and the fill starts one pixel inside it. loadingPercent values
     * up to 99 stay within the frame.
     */
    private void drawLoadingScreen(Graphics graphics){
        graphics.setColor(0);
        graphics.fillRect(0,0 - 1,176,204 + 1);
        graphics.setColor(0xffffff);
        graphics.setColor(0xffffff);
        graphics.drawRect(38,204 - 28,101,10);
        graphics.setColor(0xff0000);
        graphics.fillRect(39,204 - 27,loadingPercent,9);
        graphics.setColor(0xffffff);
        // Anchor 1 | 0x20 is HCENTER | BOTTOM, which centers the text above y 172.
        graphics.drawString(TextResources.getText(50),176 / 2,
                172,1 | 0x20);
    }

    public void paint(Graphics graphics){
        // Softkey updating runs on every repaint except in states 0 and 4. State 4 runs it only when
        // needsRedraw is set.
        if(gameState != 0 && gameState != 4
                || gameState == 4 && needsRedraw)
            updateSoftKeys();
        // Drawing helpers narrow the clip, so it is reset to the full 176x204 screen before each
        // frame.
        graphics.setClip(0,0,176,204);
        switch(gameState){
        case 0:
        case 1:
            drawStartupScreen(graphics);
            break;
        case STATE_MENU:
            drawScrollingColumns(graphics);
            if(!inTitleMenu)
                drawTitleImages(graphics);
            if(slidingIn || isSlidingOut)
                drawStripes(graphics);
            if(inTitleMenu || exitRequested)
                drawMenu(graphics);
            drawFooter(graphics);
            break;

        case 3:
            if(hudHidden && dialogIndex != 1){
                drawScrollingColumns(graphics);
                if(bossAttackActive)  drawBossAttack(graphics);
                drawUnits(graphics);
                drawEnemyShots(graphics);
                drawDialog(graphics);

                drawFooter(graphics);
            }else{
                // In mapNumber 1 while stageClock is zero, the frame is only blanked. The footer is also
                // skipped.
                if(mapNumber == 1 && stageClock == 0){
                    clearScreen(graphics);
                    return;
                }
                drawScrollingColumns(graphics);
                if(!hudHidden || mapNumber == 3){
                    drawUnits(graphics);
                    updateCells(graphics);
                }

                if(mapNumber == 1 && bossAttackActive) drawBossAttack(graphics);

                // These overlays are drawn only while the player is alive. The enemies and
                // everything after them still draw.
                if(!player.dead){
                    if(chargeAttackActive) drawHitEffect(graphics);
                    if(hitFrontActive) drawStackedBlocks(graphics);
                    if(hitBelowActive) drawLaunchedStack(graphics);
                    if(hitAroundActive) drawCrossBurst(graphics);

                }

                drawPlayerShots(graphics);
                drawEnemyShots(graphics);
                if(!hudHidden) drawPickups(graphics);
                if(!gameLost && !hudHidden) drawPlayerSprites(graphics);
                drawScore(graphics);
                if(!hudHidden){
                    drawSelectedItemMarker(graphics);
                    drawAmmo(graphics);
                }
                drawHud(graphics);
                drawHealthBar(graphics);
                if(!hudHidden) drawEnergyBar(graphics);
                if(gameLost && !menuOpen) drawGameOverMessage(graphics);

                if(!gameLost){
                    if(stageCleared && clearTicks > 140) drawStageClearMessage(graphics);
                    if(scrollTicks < 25) drawStartMessage(graphics);
                }
            }

            // && binds tighter than ||, so an open menu always draws. A pending exit draws only
            // when the HUD is shown.
            if(menuOpen || exitRequested && !hudHidden){
                drawMenu(graphics);
                drawFooter(graphics);
            }
            break;

        case 4:
            drawStageResult(graphics,resultStep);
            drawFooter(graphics);
            break;

        case 6:
            drawScrollList(graphics);
            drawFooter(graphics);
            break;

        case 7:
            drawAbout(graphics);
            drawFooter(graphics);
            break;

        case 8:
            drawHighScores(graphics);
            drawFooter(graphics);
            break;

        case 137:
            drawLoadingScreen(graphics);
            break;

        case 2000:
            drawLoadingBar(graphics);
            break;
        }
    }

    private void clearScreen(Graphics graphics){
        graphics.setColor(0);
        graphics.fillRect(0,0,176,204);

    }

    /**
     * Five ranked rows are spaced 28 pixels apart from y 50. The HUD frame image caps the top, and
     * its 180-degree rotation caps the bottom above the footer.
     */
    private void drawHighScores(Graphics graphics){
        graphics.setColor(0);
        graphics.fillRect(0,0,176,204);
        graphics.setFont(smallFont);
        graphics.setColor(0xff0000);
        graphics.drawString(TextResources.getText(33),176 / 2,20,17);
        graphics.setFont(smallFont);
        graphics.setColor(0xffffff);
        for(int i = 0; i < 5; i++){
            graphics.drawString(String.valueOf(i + 1),63 - 12,50 + i * 28,0);
            graphics.drawString(".",62,50 + i * 28,0);
            graphics.drawString((new StringBuffer()).
                    append(highScores[i]).
                    append(" ").
                    append(TextResources.getText(34)).
                    toString(),70 + 1,50 + i * 28,0);
        }

        graphics.setClip(0,0,176,204);
        graphics.drawImage(hudImages[0],0,0,0);
        graphics.drawRegion(hudImages[0],0,0,hudImages[0].getWidth(),hudImages[0].getHeight(),Sprite.TRANS_ROT180,0,screenBottom - hudImages[0].getHeight(),0);
    }

    /**
     * Resolves the name as "/" + name + ".png" on the classpath. Any failure gives null, and
     * Graphics.drawImage throws NullPointerException on a null image.
     */
    public Image loadImage(String name){
        try{
            return Image.createImage((new StringBuffer()).
                    append("/").
                    append(name).
                    append(".png").
                    toString());
        }catch(Exception e){
            return null;
        }
    }

    /**
     * The lines step by font height minus one. The shifts << 1 and << 2 equal * 2 and * 4.
     */
    private void drawAbout(Graphics graphics){
        graphics.setColor(0);
        graphics.fillRect(0,0,176,204);
        graphics.setColor(0xff0000);
        graphics.drawString("\u5173\u4E8E",176 / 2,7,17); 
        graphics.setColor(0xffffff);
        graphics.drawString("\u5BA2\u670D\u7535\u8BDD",176 / 2,
                29 + (smallFont.getHeight() - 1) * 0,17);

        graphics.drawString("000-00000000",176 / 2,
                29 + (smallFont.getHeight() - 1) * 1,17);

        graphics.drawString("\u7535\u5B50\u90AE\u4EF6",176 / 2,
                29 + (smallFont.getHeight() - 1 << 1),17);

        graphics.drawString("support@company.example",176 / 2,
                29 + (smallFont.getHeight() - 1) * 3,17);

        graphics.drawString("\u516C\u53F8\u4E3B\u9875",176 / 2,
                29 + (smallFont.getHeight() - 1 << 2),17);

        graphics.drawString("www.company.example",176 / 2,
                29 + (smallFont.getHeight() - 1) * 5,17);

        // Anchor 20 (TOP | LEFT) and anchor 24 (TOP | RIGHT) put these two strings on the same
        // row, on either side of x 74..76.
        graphics.drawString("\uFF08\u793A\u4F8B\u516C\u53F8\uFF09",
                76,29 + (smallFont.getHeight() - 1) * 6,20);

        graphics.setColor(0xff0000);
        graphics.drawString("ExampleSoft", 74,
                29 + (smallFont.getHeight() - 1) * 6,24);

        graphics.drawImage(hudImages[0],0,0,0);
        graphics.drawRegion(hudImages[0],0,0,hudImages[0].getWidth(),hudImages[0].getHeight(),Sprite.TRANS_ROT180,0,screenBottom - hudImages[0].getHeight(),0);
    }

    /**
     * mapNumber indexes panelColors as mapNumber - 1, so mapNumber must be 1..6 whenever a
     * footer is drawn.
     */
    private void drawFooter(Graphics graphics){
        graphics.setClip(0,0,176,204);
        // The footer band starts 2 pixels above screenBottom and runs to the bottom edge.
        graphics.setColor(panelColors[mapNumber - 1][0],panelColors[mapNumber - 1][1],panelColors[mapNumber - 1][2]);
        graphics.fillRect(0,screenBottom - 2,176,204 - screenBottom + 2);
        graphics.setColor(0xffffff);
        graphics.setFont(smallFont);
        // An index of -1 hides that soft-key label. languageIndex * 10 + index must stay below
        // softKeyLabels.length (11).
        if(leftCmdIndex != -1)
            graphics.drawString(softKeyLabels[languageIndex * 10 + leftCmdIndex],2,205,
                    4 | 0x20);
        if(rightCmdIndex != -1)
            graphics.drawString(softKeyLabels[languageIndex * 10 + rightCmdIndex],174,
                    205,8 | 0x20);
    }

    /**
     * helpLines must be non-null and non-empty, because its length divides the scroll-bar size.
     * Rows outside the array are skipped, and null entries are left blank.
     */
    private void drawScrollList(Graphics graphics){
        graphics.setClip(0,0 - 1,176,204 + 1);
        graphics.setColor(0);
        graphics.fillRect(0,0 - 1,176,204 + 1);
        graphics.setFont(smallFont);
        // The thumb length is track length * visibleRows / item count. A list shorter than
        // visibleRows gives a thumb longer than the track.
        drawScrollBar(graphics,(screenBottom - 23 - 1) - 7,6,
                ((screenBottom - 23 - 1) - 7) * visibleRows / helpLines.length);

        graphics.setColor(0xff0000);
        graphics.drawString(TextResources.getText(40),176 / 2,7,17); 
        graphics.setColor(0xffffff);
        // List text is clipped to start at y 20, so scrolled rows cannot overwrite the title.
        graphics.setClip(0,20,176,screenBottom - 0);
        for(int j = 0; j < visibleRows; j++) {                      
            if(helpScrollRow + j < 0
                    || helpScrollRow + j >= helpLines.length)
                continue;
            if(helpLines[helpScrollRow + j]!= null) {
	               graphics.drawString(helpLines[helpScrollRow + j],7,
	                       28 + j * (smallFont.getHeight() + 1),0);
            }
            
        }

        graphics.setClip(0,0,176,204);
        graphics.drawImage(hudImages[0],0,0,0);
        graphics.drawRegion(hudImages[0],0,0,hudImages[0].getWidth(),hudImages[0].getHeight(),Sprite.TRANS_ROT180,0,screenBottom - hudImages[0].getHeight(),0);
    }

    /**
     * trackHeight is the track height, barWidth the bar width at the right edge, and thumbLength
     * the thumb length. The thumb top moves with helpScrollRow in proportion to the list length.
     */
    public void drawScrollBar(Graphics graphics,int trackHeight,int barWidth,int thumbLength){
        graphics.setColor(0xc0ddc0);
        graphics.fillRect(176 - barWidth,6,barWidth,trackHeight + 1);
        graphics.setColor(0xc0c0c0);
        graphics.fillRect((176 - barWidth) + 1,6 + 1,barWidth - 2,trackHeight - 2 + 1);
        graphics.setColor(0xff);
        graphics.fillRect((176 - barWidth) + 1,
                (6 + 1) - 0 + (helpScrollRow * ((screenBottom - 23 - 1) - 7)) / helpLines.length,
                barWidth - 2,thumbLength - 0);
    }

    /**
     * Even stripes slide in from the right and odd ones from the left, closing toward each other
     * as slideOffset grows. 51 stripes at 6 pixels each span 306 pixels, more than the 204-pixel
     * height.
     */
    private void drawStripes(Graphics graphics){
        for(int i = 0; i < 51; i++){
            graphics.setColor(0);
            if(i % 2 ==
                    0)
                graphics.fillRect(176 - slideOffset,
                        2 + 6 * i - slideHeight,
                        176,2 + (slideHeight << 1));
            else
                graphics.fillRect(-176 + slideOffset,
                        2 + 6 * i - slideHeight,
                        176,2 + (slideHeight << 1));
        }
    }

    /**
     * slideX is the horizontal slide offset, topY the top and targetHeight the height. Corner
     * pieces are 51x23 normally and 12x8 when the HUD is hidden. When panelDelta is 0 the panel
     * re-centres vertically. With the HUD hidden, though, the caller's topY is kept.
     */
    private void drawMenuPanel(Graphics graphics,int slideX,int topY,int targetHeight){
        if(panelDelta == 0){
            panelShift = 0;
            panelTop = (204 - fontHeight) / 2 - targetHeight / 2;
            panelHeight = targetHeight;
            if(hudHidden) ;
            else
                topY = panelTop;
        }

        // The dark body and side corners draw only once the panel has fully slid in.
        if(panelSlide == 0){
            graphics.drawImage(hudHidden ? hudImages[3] : hudImages[1],
                    slideX,topY - panelShift,
                    0);

            // Rotating the same corner image by 180 degrees gives the opposite corner, so one
            // image serves both ends.
            graphics.drawRegion(hudHidden ? hudImages[3] : hudImages[1],
                    0,0,
                    hudHidden ? 12 : 51,
                    hudHidden ? 8 : 23,
                    Sprite.TRANS_ROT180,
                    176 - (hudHidden ? 12 : 51),
                    (topY + (panelDelta == 0 ? targetHeight : panelHeight)) - (hudHidden ? 8 : 23) + panelShift,
                    0);

            graphics.setColor(0, 0, 0);
            graphics.fillRect(slideX + (hudHidden ? 12 : 51),
                    topY - panelShift,
                    176 - (hudHidden ? 12 : 51),
                    hudHidden ? 8 : 23);
            graphics.fillRect(0,
                    topY + (hudHidden ? 8 : 23) - panelShift,
                    176,
                    ((panelDelta == 0 ? targetHeight : panelHeight) - 2 * (hudHidden ? 8 : 23)) + (panelShift << 1));
            graphics.fillRect(0,
                    (topY + (panelDelta == 0 ? targetHeight : panelHeight)) - (hudHidden ? 8 : 23) + panelShift,
                    176 - (hudHidden ? 12 : 51),
                    hudHidden ? 8 : 23);
        }
        graphics.drawImage(hudHidden ? hudImages[2] : hudImages[0],
                slideX,topY - panelShift,
                0);

        // The bottom edge reuses the top edge image rotated by 180 degrees. Its x is -slideX, so it
        // slides in from the opposite side to the top edge.
        graphics.drawRegion(hudHidden ? hudImages[2] : hudImages[0],
                0,0,
                176,hudHidden ? 8 : 23,
                Sprite.TRANS_ROT180,-slideX,
                (topY + (panelDelta == 0 ? targetHeight : panelHeight))
                - (hudHidden ? 8 : 23) + panelShift,
                0);
    }

    /**
     * A size change on a panel that is already open becomes a delta, rounded toward zero to a
     * multiple of 4. For example, 100 to 130 gives 28. Otherwise the panel restarts off-screen at
     * -176 with the new height and a centred top.
     */
    private void startPanelSlide(int targetHeight){
        panelDelta = 0;
        if(panelSlide == 0 && panelHeight != 0){
            panelDelta = targetHeight - panelHeight;
            panelDelta -= panelDelta % 4;
        }
        panelSlide = -176;
        if(panelDelta != 0)
            panelSlide = 0;
        else{
            panelTop = (204 - fontHeight) / 2 - targetHeight / 2;
            panelHeight = targetHeight;
        }
        exitRequested = false;
        foldingIn = true;
    }

    private void drawMenu(Graphics graphics){
        // The counter wraps near 120. Its value mod 3 picks one of three cursor frames.
        if(cursorAnimFrame++ >= 120)
            cursorAnimFrame = 0;
        if(inChoiceDialog){
            drawMenuPanel(graphics,panelSlide,panelTop,46 + ((smallFont.getHeight() + 1) << 1));
            drawTextList(graphics,modeItems,difficultyChoice,0,MODE_COUNT,panelTop + 23);
        }else if(inLoadModePick){
            drawMenuPanel(graphics,panelSlide,panelTop,46 + ((smallFont.getHeight() + 1) << 1));
            drawTextList(graphics,modeItems,loadModeChoice,0,MODE_COUNT,panelTop + 23);
        }else if(inLoadLevelPick){
            drawMenuPanel(graphics,panelSlide,panelTop,46 + ((smallFont.getHeight() + 1) * 6));
            // The list length is the unlocked count of the mode chosen by settings[2]. It is the
            // same counter that saveProgress raises.
            drawTextList(graphics,levelItems,loadLevelCursor,0,
                    settings[2] == 0 ? settings[0] : settings[3],
                    panelTop + 23);
        }else if(inSoundDialog){
            drawMenuPanel(graphics,panelSlide,panelTop,
                    46 + ((smallFont.getHeight() + 1) << 1));
            drawTextList(graphics,
                    settings[1] == 1 ? soundOnItems : soundOffItems,
                    soundDialogCursor,0,2,
                    panelTop + 23 + (smallFont.getHeight() + 1) / 2);
        }else if(menuOpen){
            if(gameState == 3){
                drawMenuPanel(graphics,panelSlide,panelTop,46 + ((smallFont.getHeight() + 1) * 6));
                // When gameLost is set, the pause list starts from its second item and is half
                // a row lower, so one entry fewer shows.
                drawTextList(graphics,
                        pauseMenuItems,menuCursor,
                        gameLost ? 1 : 0,
                        gameLost ?
                        (mainMenuItems.length - 1) : mainMenuItems.length,
                        (panelTop - 10 + 25) + (gameLost ? (smallFont.getHeight() + 1) / 2 : 0));
            }else{
                drawMenuPanel(graphics,panelSlide,panelTop,46 + ((smallFont.getHeight() + 1) * 6));
                drawTextList(graphics,pauseMenuItems,menuCursor,0,mainMenuItems.length,panelTop - 10 + 25);
            }
        }else if(inTitleMenu && gameState == STATE_MENU){
            graphics.drawImage(menuImages[0], 0, 0, 0);
            for(int i = 0; i < 7; i++){
                // The seventh item skips one image index, using menuImages[11] instead of [10].
                if(i == 6)
                    graphics.drawImage(menuImages[(4 + i) + 1],93, 81 + (smallFont.getHeight() - 5) * i,20 | 4);
                else
                    graphics.drawImage(menuImages[4 + i],93, 81 + (smallFont.getHeight() - 5) * i,20 | 4);
		
                if(i == menuCursor - 1){
                    if(cursorAnimFrame % 3 == 0)
                        graphics.drawImage(menuImages[1],
                                81 + cursorOffset,
                                81 + (smallFont.getHeight() - 5) * i,
                                8 | 0x10);
		    
                    else if(cursorAnimFrame % 3 == 1)
                        graphics.drawImage(menuImages[2],
                                81 + cursorOffset,
                                81 + (smallFont.getHeight() - 5) * i,
                                8 | 0x10);
		    
                    else if(cursorAnimFrame % 3 == 2)
                        graphics.drawImage(menuImages[3],
                                81 + cursorOffset,
                                81 + (smallFont.getHeight() - 5) * i,
                                8 | 0x10);
		    
                    // The highlighted item uses the image 8 slots later, keeping the same skip for
                    // the seventh item.
                    if(i == 6)
                        graphics.drawImage(menuImages[(4 + i) + 8 + 1],93,
                                81 + (smallFont.getHeight() - 5) * i,20 | 4);
                    else
                        graphics.drawImage(menuImages[4 + i + 8],93, 81 + (smallFont.getHeight() - 5) * i,20 | 4);
                }
		
            }
        }
    }
    static int effectSpriteBase = 63;
    public int[] slotIds = new int[25];

    public int extraCount;


    public boolean altHitEffect = false;

    protected void drawTextList(final Graphics graphics, final String[] list, final int selected, final int startIndex, final int maxLines, int startY) {
        graphics.setColor(0xffffff);
        int yPos = startY;
        int drawIndex = 0;
        // The list is drawn only while the panel is fully in place; any slide or pending delta
        // hides it for that frame.
        if (this.panelSlide != 0 || this.panelDelta != 0) {
            return;
        }
        // Shows at most maxLines rows and stops early at the end of the list; rows are 20 pixels
        // apart.
        for (int i = startIndex; i < startIndex + maxLines && i < list.length; ++i, ++drawIndex) {
            // selected is an absolute list index, so it is compared relative to startIndex to find
            // the visible row with the cursor.
            if (drawIndex == selected - startIndex) {
                graphics.drawImage(GameScreen.hudImages[4], 55, yPos, 8 | 0x10);
            }
            if (!this.inSoundDialog) {
                graphics.drawString(String.valueOf(drawIndex + 1), 58, yPos, 0x10 | 4);
                graphics.drawString(new StringBuffer().append(".  ").append(list[i]).toString(), 69, yPos, 0x10 | 4);
            } else {
                graphics.drawString(new StringBuffer().append("").append(list[i]).toString(), 63, yPos, 0x10 | 4);
            }
            yPos += 20;
        }
    }

    /**
     * Draws four nested rectangles growing upward from maxHeight, so currentHeight animates the
     * panel opening; heights below 7 give negative inner sizes.
     */
    public void drawPanel(final Graphics graphics, final int maxHeight, final int currentHeight, final int clr1, final int clr2, final int clr3, final int clr4) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(clr1);
        graphics.fillRect(0, maxHeight - currentHeight, 176, currentHeight);
        graphics.setColor(clr2);
        graphics.fillRect(4, maxHeight - currentHeight + 4, 171, currentHeight - 5);
        graphics.setColor(clr3);
        graphics.fillRect(2, maxHeight - currentHeight + 2, 171, currentHeight - 5);
        graphics.setColor(clr4);
        graphics.fillRect(3, maxHeight - currentHeight + 3, 169, currentHeight - 7);
    }

    private void drawStageResult(final Graphics graphics, final int step) {
        // Steps above 11 are clamped to 11 so a long-running counter keeps showing the full panel;
        // steps below 1 draw nothing.
        final int clampedStep = (step > 11) ? 11 : step;
        if (step >= 1) {
            graphics.setColor(0);
            graphics.setClip(0, 0, 176, 204);
            graphics.fillRect(0, 0, 176, 204);
            needsRedraw = true;
            // Cases fall through, so a higher stage also draws every lower row
            switch (clampedStep) {
                case 1: {
                    break;
                }
                case 11: {
                    drawNumber(graphics, 129 + GameScreen.panelOffset, 167, player.score);
                }
                case 10: {
                    drawOutlinedText(graphics, 32 - GameScreen.panelOffset, 162, new StringBuffer().append(TextResources.getText(43)).append(" : ").toString(), 16719872,
                            7942929);
                }
                case 9: {
                    drawNumber(graphics, 129 + GameScreen.panelOffset, 146, this.scoreValue);
                }
                case 8: {
                    drawOutlinedText(graphics, 32 - GameScreen.panelOffset, 140, new StringBuffer().append(TextResources.getText(44)).append(" : ").toString(), 7339884,
                            230144);
                }
                case 7: {
                    drawOutlinedText(graphics, 75 + GameScreen.panelOffset, 120, "=", 7339884, 230144);
                    drawNumber(graphics, 129 + GameScreen.panelOffset, 125, this.healthBonus);
                }
                case 6: {
                    drawHpBar(graphics);
                }
                case 5: {
                    drawOutlinedText(graphics, 32 - GameScreen.panelOffset, 105, TextResources.getText(45),
                            7339884, 230144);
                }
                case 4: {
                    drawOutlinedText(graphics, 75 + GameScreen.panelOffset, 85, "=", 7339884, 230144);
                    drawNumber(graphics, 129 + GameScreen.panelOffset, 92, killBonus);
                }
                case 3: {
                    drawNumber(graphics, 115 + GameScreen.panelOffset, 74, this.killPercent);
                    graphics.drawImage(this.sprites[0], 129 + GameScreen.panelOffset, 72, 0);
                }
                case 2: {
                    drawOutlinedText(graphics, 32 - GameScreen.panelOffset, 70, TextResources.getText(46),
                            7339884, 230144);
                    break;
                }
                // Unreachable for clamped steps 1 to 11; it returns before the level title lines are
                // drawn.
                default:
                    return;
            }
            // The title string is built twice, once to measure its width for centring on the
            // 176-pixel screen and once to draw it.
            drawOutlinedText(graphics, (176 - smallFont.stringWidth(new StringBuffer().append(TextResources.getText(47)).append(this.levelNumber).append(TextResources.getText(48)).toString())) / 2, 34,
                    new StringBuffer().append(TextResources.getText(47)).append(this.levelNumber).append(TextResources.getText(48)).toString(), 16579836, 254);
            drawOutlinedText(graphics, (176 - smallFont.stringWidth(TextResources.getText(49))) / 2, 8, TextResources.getText(49),
                    16579836, 254);
        }
    }

    private void drawHpBar(final Graphics graphics) {

        // Negative health is clamped to 0 and written back to the player, so both bar widths stay
        // non-negative.
        if (player.health < 0) {
            player.health = 0;
        }
        graphics.drawImage(this.sprites[GameScreen.effectSpriteBase + 5], 77 + GameScreen.panelOffset, 107, 0);
        graphics.setColor(458496);
        // Each health unit is 3 pixels of the 58-pixel bar; health 10 gives a 30-pixel filled part
        // and a 28-pixel remainder, and health above 19 makes the remainder width negative.
        graphics.fillRect(80 + GameScreen.panelOffset + 2, 110, player.health * 3, 2);
        graphics.setColor(8407092);
        graphics.fillRect(80 + player.health * 3 + GameScreen.panelOffset + 2, 110, 58 - player.health * 3, 2);
    }

    /**
     * Draws the text four times offset by one pixel in outlineColor and once on top in fillColor, giving a
     * one-pixel outline.
     */
    private void drawOutlinedText(final Graphics graphics, final int x, final int y, final String text, final int fillColor, final int outlineColor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 0);
        graphics.drawString(text, x + 1, y, 0);
        graphics.drawString(text, x, y + 1, 0);
        graphics.drawString(text, x, y - 1, 0);
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, 0);
    }

    private void drawNumber(final Graphics graphics, final int xPos, final int yPos, final int n) {
        int remaining = n;
        entityIndex = 0;
        // Draws at most 7 digits right to left, each 8 pixels further left; with n = 305 the
        // digits 5, 0, 3 land at xPos, xPos-8, xPos-16.
        while (entityIndex < 7) {
            // A zero value still draws a single 0 glyph; leading zeros are never drawn because the
            // loop stops once the remaining value is 0.
            if (remaining == 0) {
                if (entityIndex == 0) {
                    drawClippedImage(graphics, xPos, yPos, this.sprites[GameScreen.effectSpriteBase + 12], 72, 0, 8, 7);
                }
                return;
            }
            if (remaining % 10 != 0) {
                // The digit strip holds 1..9 at x = 0..64 and 0 at x = 72, so digit d starts at
                // d*8-8; digit 3 reads x 16..23.
                drawClippedImage(graphics, xPos - 8 * entityIndex, yPos, this.sprites[GameScreen.effectSpriteBase + 12], (remaining % 10 << 3) - 8, 0, 8, 7);
            } else {
                drawClippedImage(graphics, xPos - 8 * entityIndex, yPos, this.sprites[GameScreen.effectSpriteBase + 12], 72, 0, 8, 7);
            }
            remaining /= 10;
            ++entityIndex;
        }
        // Only reached when the value has 7 or more digits; it resets the clip and redraws the HUD
        // strip at the top and, rotated, at the bottom.
        graphics.setClip(0, 0, 176, 204);
        graphics.drawImage(GameScreen.hudImages[0], 0, 0, 0);
        graphics.drawRegion(GameScreen.hudImages[0], 0, 0, GameScreen.hudImages[0].getWidth(), GameScreen.hudImages[0].getHeight(), 3, 0, GameScreen.screenBottom - GameScreen.hudImages[0].getHeight(), 0);
    }

    private void drawStartupScreen(final Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 176, 204);
        if (this.boxImage != null) {
            graphics.drawImage(this.boxImage, 10, 10, 4 | 0x10);
        }
        if (this.com2usLogo != null) {
            graphics.drawImage(this.com2usLogo, 88, 85, 17);
        }

        if (menuState == 0) {
            // Seven one-pixel lines, one per barColors entry, form the 7-pixel-high progress bar
            // inside the rounded frame.
            for (int i = 0; i < 7; ++i) {
                graphics.setColor(GameScreen.barColors[i]);
                graphics.drawLine(39, 177 + i, 39 + GameScreen.progressWidth, 177 + i);
            }
            graphics.setColor(62, 2, 10);
            graphics.drawRoundRect(39, 176, 101, 7, 7, 5);
        }
        graphics.setColor(0, 0, 0);
        graphics.drawString(TextResources.getText(50), 88, 172, 1 | 0x20);
    }

    private void drawTitleImages(final Graphics graphics) {
        graphics.drawImage(GameScreen.titleImages[0], 88, 92, 2 | 1);
        graphics.drawImage(GameScreen.titleImages[1], 88, 136, 0x10 | 1);
    }

    private void renderColumn(final int tick) {

        // The map bytes are loaded lazily and reloaded on the next call if a previous draw failed.
        if (mapTileData == null) {
            mapTileData = loadMapTile();
        }
        try {
            if (mapNumber < 4) {
                // Work is spread over ticks: each tick renders one 3-row by 11-tile strip into one
                // of six 48-pixel column buffers, picked by ((tick-1)/3) % 6.
                if (tick % 3 == 1) {
                    animColumn = (byte) (((tick - 1) / 3) % 6);
                    for (int i = 2; i >= 0; --i) {
                        for (int j = 10; j >= 0; --j) {
                            // Rows are 11 bytes; the start row steps back 3 rows every 3 ticks, so
                            // the map is walked bottom to top.
                            final byte tileIdx = mapTileData[(i + (98 - 3 * ((tick - 1) / 3))) * 11 + j];
                            // Tile index is split into sheet column and row; this sheet is 12
                            // tiles wide, so tile 25 reads from column 1, row 2.
                            drawClippedImage(columnGraphics[animColumn], j * 16, i * 16, sprites[GameScreen.level1SpriteBase], (tileIdx % 12) * 16, (tileIdx / 12) * 16, 16, 16);
                        }
                    }
                    return;
                }
                if (tick % 3 == 2) {
                    animColumn = (byte) (((tick - 1) / 3) % 6);
                    for (int i = 2; i >= 0; --i) {
                        for (int j = 10; j >= 0; --j) {
                            final byte tileIdx = mapTileData[(i + (105 - 3 * ((tick - 2) / 3))) * 11 + j];
                            drawClippedImage(columnGraphics[animColumn], j * 16, i * 16, sprites[GameScreen.level2SpriteBase], (tileIdx % 8) * 16, (tileIdx / 8) * 16, 16, 16);
                        }
                    }
                    return;
                }
            } else {
                if (tick % 3 == 1) {
                    animColumn = (byte) (((tick - 1) / 3) % 6);
                    for (int i = 2; i >= 0; --i) {
                        for (int j = 10; j >= 0; --j) {
                            final byte tileIdx = mapTileData[(i + (88 - 3 * ((tick - 1) / 3))) * 11 + j];
                            drawClippedImage(columnGraphics[animColumn], j * 16, i * 16, sprites[GameScreen.level3SpriteBase], (tileIdx % 16) * 16, (tileIdx / 16) * 16, 16, 16);
                        }
                    }
                    return;
                }
                if (tick % 3 == 2) {
                    animColumn = (byte) (((tick - 1) / 3) % 6);
                    for (int i = 2; i >= 0; --i) {
                        for (int j = 10; j >= 0; --j) {
                            final byte tileIdx = mapTileData[(i + (127 - 3 * ((tick - 2) / 3))) * 11 + j];
                            drawClippedImage(columnGraphics[animColumn], j * 16, i * 16, sprites[GameScreen.level4SpriteBase], (tileIdx % 14) * 16, (tileIdx / 14) * 16, 16, 16);
                        }
                    }
                    return;
                }
                // Only mapNumber 4 and above use all three tick residues; below 4, ticks with tick %
                // 3 == 0 draw nothing.
                if (tick % 3 == 0) {
                    animColumn = (byte) (((tick - 1) / 3) % 6);
                    for (int i = 2; i >= 0; --i) {
                        for (int j = 10; j >= 0; --j) {
                            final byte tileIdx = mapTileData[(i + (127 - 3 * ((tick - 3) / 3))) * 11 + j];
                            drawClippedImage(columnGraphics[animColumn], j * 16, i * 16, sprites[GameScreen.level5SpriteBase], (tileIdx % 10) * 16, (tileIdx / 10) * 16, 16, 16);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            mapTileData = null;
        }
    }

    private void drawScrollingColumns(final Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 204);
        graphics.fillRect(0, 0, 176, 204);


        if (!player.active) {
            hitAroundActive = false;
            poweredUp = false;
        }

        // While hitAroundActive is set, 8 of every 16 burst ticks skip the background, producing the
        // flicker pattern.
        if (hitAroundActive && (burstTick % 16 == 0 || burstTick % 16 == 1 || burstTick % 16 == 4 || burstTick % 16 == 5 || burstTick % 16 == 6 || burstTick % 16 == 7 || burstTick % 16 == 10 || burstTick % 16 == 11)) {
            return;
        }

        for (entityIndex = 5; entityIndex >= 0; --entityIndex) {
            // The six buffers are drawn in a ring order offset by animColumn, so the most recently
            // filled strip wraps to its place as scrollOffset moves.
            graphics.drawImage(columnImages[entityIndex], 0, (6 - entityIndex + animColumn) % 6 * 48 + scrollOffset - 80 + 12, 0);
        }
    }

    private void drawPlayerSprites(final Graphics graphics) {

        if (shieldActive) {
            // While shielded the sprite shows in short windows (under 82, 85-87, 91-93, 97 on),
            // blinking with gaps of 3 ticks; shieldActive clears once the timer reaches 100.
            if (effectTimer < 82) {
                graphics.drawImage(sprites[38], player.x - 19, player.y - 18, 0);
            } else if (effectTimer >= 85) {
                if (effectTimer < 88) {
                    graphics.drawImage(sprites[38], player.x - 19, player.y - 18, 0);
                } else if (effectTimer >= 91) {
                    if (effectTimer < 94) {
                        graphics.drawImage(sprites[38], player.x - 19, player.y - 18, 0);
                    } else if (effectTimer >= 97) {
                        graphics.drawImage(sprites[38], player.x - 19, player.y - 18, 0);
                    }
                }
            }

            if (effectTimer >= 100) {
                shieldActive = false;
            }
            effectTimer++;
        }


        // Powered-up sprites sit 8 slots later and are 4 pixels wider, so they are drawn at x-20
        // instead of x-16.
        final int poweredShift = poweredUp ? 8 : 0;
        animFrame++;
        // animFrame advances once here and again in the moving branches, so those branches animate
        // twice as fast.
        if (animFrame >= 12) {
            animFrame = 0;
        }

        // The charge animation runs for 12 frames, 2 frames per sprite, before normal poses
        // resume.
        if (poweredUp && chargeFrames < 12 && isPlayerVisible()) {
            if (chargeFrames >= 0 && chargeFrames < 2) {
                graphics.drawImage(sprites[4], player.x - 16, player.y - 16, 0);
            } else if (chargeFrames >= 2 && chargeFrames < 4) {
                graphics.drawImage(sprites[5], player.x - 16, player.y - 16, 0);
            } else if (chargeFrames >= 4 && chargeFrames < 6) {
                graphics.drawImage(sprites[6], player.x - 16, player.y - 16, 0);
            } else if (chargeFrames >= 6 && chargeFrames < 8) {
                graphics.drawImage(sprites[7], player.x - 16, player.y - 16, 0);
            } else if (chargeFrames >= 8 && chargeFrames < 10) {
                graphics.drawImage(sprites[8], player.x - 16, player.y - 16, 0);
            } else if (chargeFrames >= 10 && chargeFrames < 12) {
                graphics.drawImage(sprites[10], player.x - 19, player.y - 16, 0);
                // animFrame % 4 % 2 alternates between two flame sprites each frame.
                graphics.drawImage(sprites[57 + animFrame % 4 % 2], player.x - 19 + 14, player.y - 16 + 22, 0);
            }
            chargeFrames++;
        } else if (leftHeld && isPlayerVisible()) {
            if (!animPaused) {
                animFrame++;
                if (animFrame >= 12) {
                    animFrame = 0;
                }
            }
            graphics.drawImage(sprites[1 + poweredShift], player.x - ((poweredShift == 8) ? 20 : 16), player.y - 16, 0);
            if (poweredUp) {
                graphics.drawImage(sprites[59 + animFrame % 4 % 2], player.x - 20 + 11, player.y - 16 + 23, 0);
            } else {
                graphics.drawImage(sprites[59 + animFrame % 4 % 2], player.x - 16 + 8, player.y - 16 + 22, 0);
            }
        } else if ((upHeld || downHeld) && isPlayerVisible()) {
            if (!animPaused) {
                animFrame++;
                if (animFrame >= 12) {
                    animFrame = 0;
                }
            }
            graphics.drawImage(sprites[2 + poweredShift], player.x - ((poweredShift == 8) ? 20 : 16), player.y - 16, 0);
            if (poweredUp) {
                graphics.drawImage(sprites[57 + animFrame % 4 % 2], player.x - 20 + 14, player.y - 16 + 22, 0);
            } else {
                graphics.drawImage(sprites[57 + animFrame % 4 % 2], player.x - 16 + 10, player.y - 16 + 23, 0);
            }
        } else if (rightHeld && isPlayerVisible()) {
            if (!animPaused) {
                animFrame++;
                if (animFrame >= 12) {
                    animFrame = 0;
                }
            }
            graphics.drawImage(sprites[3 + poweredShift], player.x - ((poweredShift == 8) ? 20 : 16), player.y - 16, 0);
            if (poweredUp) {
                graphics.drawImage(sprites[61 + animFrame % 4 % 2], player.x - 20 + 18, player.y - 16 + 22, 0);
            } else {
                graphics.drawImage(sprites[61 + animFrame % 4 % 2], player.x - 16 + 11, player.y - 16 + 21, 0);
            }
        } else if (isPlayerVisible()) {
            graphics.drawImage(sprites[2 + poweredShift], player.x - ((poweredShift == 8) ? 20 : 16), player.y - 16, 0);
            if (poweredUp) {
                graphics.drawImage(sprites[57 + animFrame % 4 % 2], player.x - 20 + 14, player.y - 16 + 22, 0);
            } else {
                graphics.drawImage(sprites[57 + animFrame % 4 % 2], player.x - 16 + 10, player.y - 16 + 23, 0);
            }
        }
        if (blinking) {
            if (animationTick > 22) {
                blinking = false;
                animationTick = -1;
            }
            animationTick++;
        }
        if (hitAroundActive && burstTick < 0) {
            // The burst effect swaps between two sprites on frames -8, -7, -4, -3 of the negative
            // burstTick warmup.
            if (burstTick == -8 || burstTick == -7 || burstTick == -4 || burstTick == -3) {
                graphics.drawImage(sprites[30], player.x - 10, player.y - 9, 0);
            } else {
                graphics.drawImage(sprites[31], player.x - 15, player.y - 13, 0);
            }
        }


        if (altHitEffect && player.pickupFlash) {

            // The pick-up flash effects last 13 frames (0 to 12); boundary frames match two ranges and
            // draw both sprites.
            if (player.frame <= 12) {
                if (0 <= player.frame && player.frame <= 2) {
                    graphics.drawImage(this.sprites[39], player.x - 17, player.y - 16, 0);
                }
                if (4 <= player.frame && player.frame <= 6) {
                    graphics.drawImage(this.sprites[39], player.x - 17, player.y - 16, 0);
                }
                if (6 <= player.frame && player.frame <= 8) {
                    graphics.drawImage(this.sprites[40], player.x - 17, player.y - 16, 0);
                }
                if (8 <= player.frame && player.frame <= 10) {
                    graphics.drawImage(this.sprites[41], player.x - 17, player.y - 16, 0);
                }
                if (10 <= player.frame && player.frame <= 12) {
                    graphics.drawImage(this.sprites[42], player.x - 17, player.y - 16, 0);
                }
            } else {
                player.pickupFlash = false;
                altHitEffect = false;
            }
            ++player.frame;
        } else if (player.pickupFlash) {
            if (player.frame <= 12) {
                if (0 <= player.frame && player.frame <= 2) {
                    graphics.drawImage(this.sprites[43], player.x - 17, player.y - 16, 0);
                }
                if (2 <= player.frame && player.frame <= 4) {
                    graphics.drawImage(this.sprites[44], player.x - 17, player.y - 16, 0);
                }
                if (4 <= player.frame && player.frame <= 6) {
                    graphics.drawImage(this.sprites[45], player.x - 17, player.y - 16, 0);
                }
                if (6 <= player.frame && player.frame <= 8) {
                    graphics.drawImage(this.sprites[46], player.x - 16, player.y - 16, 0);
                }
                if (10 <= player.frame && player.frame <= 12) {
                    graphics.drawImage(this.sprites[46], player.x - 16, player.y - 16, 0);
                }
            } else {
                player.pickupFlash = false;
            }
            ++player.frame;
        }

        if (player.dead) {
            player.timer++;
            // After 35 ticks dead, the player is deactivated unless the menu is open.
            if (player.timer >= 35 && !menuOpen) {
                player.active = false;
                gameLost = true;
            }
        }

        if (player.hitEffectVisible) {
            // The trailing effect steps through 4 sprites, 2 ticks each, then hides and resets its
            // hitEffectFrame.
            graphics.drawImage(sprites[effectSpriteBase + 16 + player.hitEffectFrame / 2], player.x + player.hitEffectDx - 8, player.y + player.hitEffectDy - 8, 0);
            player.hitEffectFrame++;
            if (player.hitEffectFrame > 7) {
                player.hitEffectVisible = false;
                player.hitEffectFrame = 0;
            }
        }


    }

    private void drawHitEffect(final Graphics graphics) {
        hitFxIndex = chargeAttackTick;
        // Values above 15 fold onto 13, 14 or 15 by their remainder mod 3, keeping the same step
        // parity in the loop below.
        if (hitFxIndex > 15 && hitFxIndex % 3 == 0) {
            hitFxIndex = 15;
        }
        if (hitFxIndex > 15 && hitFxIndex % 3 == 1) {
            hitFxIndex = 13;
        }
        if (hitFxIndex > 15 && hitFxIndex % 3 == 2) {
            hitFxIndex = 14;
        }
        // Draws a mirrored pair per step, every third index down to 0 or below, each higher and
        // wider apart as the index grows.
        while (hitFxIndex >= 0) {
            graphics.drawImage(sprites[hitFxSprite(hitFxIndex)], player.x - 7 - hitFxIndex - 10, player.y - 31 - hitFxIndex * 6, 0);
            graphics.drawImage(sprites[hitFxSprite(hitFxIndex)], player.x + 7 + hitFxIndex - 10, player.y - 31 - hitFxIndex * 6, 0);
            hitFxIndex -= 3;
        }
        ++chargeAttackTick;
        // The effect runs for 51 ticks, then clears chargeAttackActive and restarts from 0.
        if (chargeAttackTick > 50) {
            chargeAttackActive = false;
            chargeAttackTick = 0;
        }
    }

    // Map hit-fx frame index to a sprite index
    private int hitFxSprite(int fxIndex) {
        // Index bands map to sprites, with chargeAttackTick parity choosing between two frames; anything
        // above 15 gives sprite 0.
        if (fxIndex <= 2) {
            return 21;
        } else if (fxIndex <= 7) {
            if (chargeAttackTick % 2 == 0) {
                return 22;
            }
            return 23;
        } else if (fxIndex <= 12) {
            if (chargeAttackTick % 2 == 0) {
                return 24;
            }
            return 25;
        } else if (fxIndex <= 15) {
            if (chargeAttackTick % 2 == 0) {
                return 26;
            }
            return 27;
        }
        return 0;
    }

    private int bossAttackSprite(final int step) {
        if (step <= 3) {
            return effectSpriteBase + 24;
        }
        if (step <= 8) {
            return effectSpriteBase + 24 + 1;
        }
        if (step <= 13) {
            return effectSpriteBase + 24 + 2;
        }
        if (step <= 18) {
            return effectSpriteBase + 24 + 3;
        }
        return 0;
    }

    private void drawPlayerShots(final Graphics graphics) {
        for (entityIndex = 0; entityIndex < 25; ++entityIndex) {
            if (shots[entityIndex].active) {
                // hitPoints mod 3 picks one of three shot sizes, each offset by half its size so
                // the shot is centred on x, y.
                switch (shots[entityIndex].hitPoints % 3) {
                    case 0: {
                        drawFlipFrame(graphics, 12, shots[entityIndex].speed, shots[entityIndex].x - 4, shots[entityIndex].y - 4);
                        break;
                    }
                    case 1: {
                        drawFlipFrame(graphics, 15, shots[entityIndex].speed, shots[entityIndex].x - 8, shots[entityIndex].y - 8);
                        break;
                    }
                    case 2: {
                        drawFlipFrame(graphics, 18, shots[entityIndex].speed, shots[entityIndex].x - 14, shots[entityIndex].y - 14);
                        break;
                    }
                }
            }
        }
    }

    private void drawStackedBlocks(final Graphics graphics) {
        cellCount = stackStep;
        // The first stack piece is clipped to stackStep*9 pixels; higher levels add full 27-pixel
        // blocks, each covering 3 levels.
        drawClippedImage(graphics, player.x - 16, player.y - cellCount * 9 - 9, sprites[28], 0, 0, 32, cellCount * 9);
        if (cellCount > 3) {
            cellCount -= 3;
            while (cellCount > 3) {
                graphics.drawImage(this.sprites[29], player.x - 16, player.y - cellCount * 9 - 9, 0);
                cellCount -= 3;
            }
            drawClippedImage(graphics, player.x - 16, player.y - cellCount * 9 - 9, sprites[29], 0, 0, 32, cellCount * 9);
        }
    }

    private void drawLaunchedStack(final Graphics graphics) {
        for (cellCount = 0; cellCount < 8; ++cellCount) {
            // Eight 27-pixel blocks stacked upward from the anchor, lifted further by 9 pixels per
            // stackStep level.
            graphics.drawImage(this.sprites[29], anchorX - 16, anchorY - cellCount * 27 - 27 - this.stackStep * 9, 0);
        }
    }
    private static final int MAX_SPRITE_CELLS = 30;
    public SpriteState[] explosionCells = null;

    private int imageFrame = 0;

    /**
     * Draws the tile pattern around the player while {@link #burstTick} runs
     * from 1 to 35, then clears {@link #hitAroundActive} and {@link #poweredUp}.
     */
    private void drawCrossBurst(Graphics g) {
        // Ticks 1 to 35 draw the pattern; reaching 36 ends the effect without drawing, so the
        // pattern shows for 35 frames after the warmup calls, which only advance the counter.
        if (burstTick >= 36) {
            hitAroundActive = false;
            poweredUp = false;
            return;
        }
        // On tick 0 nothing is drawn but the counter still advances, giving one blank frame before
        // the pattern appears.
        if (burstTick > 0) {
            // Alternate between two frames every tick
            imageFrame = burstTick % 2;
            // Horizontal row of 4 tiles
            for (int k = 0; k < 4; k++) {
                // Inside this block burstTick is at least 1, so only the 35 test can fail; tick
                // 35 draws the still frame 34 instead of frames 32 and 33.
                if (burstTick != 0 && burstTick != 35) {
                    // Tiles sit 72 pixels apart starting 168 left of the player, and the last two
                    // move a further 46 to leave a gap around the player. For k = 0..3 the x
                    // offsets are -168, -96, 22 and 94.
                    g.drawImage(sprites[32 + imageFrame], player.x - 168 + 72 * k + (k >= 2 ? 46 : 0), player.y - 14, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Last tick: still frame
                    g.drawImage(sprites[34], player.x - 168 + 72 * k + (k >= 2 ? 46 : 0), player.y - 14, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Vertical column and two diagonals of 6 tiles each
            for (int t = 0; t < 6; t++) {
                // As in the row, only tick 35 takes the still-frame branch here, since
                // burstTick is never 0 inside this block.
                if (burstTick != 0 && burstTick != 35) {
                    // Vertical tile (rotated)
                    g.drawRegion(sprites[32 + imageFrame], 0, 0, sprites[32 + imageFrame].getWidth(), sprites[32 + imageFrame].getHeight(), Sprite.TRANS_ROT90, player.x - 9, player.y - 236 + 72 * t + (t >= 3 ? 38 : -2), Graphics.TOP | Graphics.LEFT);
                    // Descending diagonal tile
                    g.drawImage(sprites[35 + imageFrame], player.x - 184 + 16 + 48 * t + (t >= 3 ? 36 : 0), player.y - 180 + 12 + 48 * t + (t >= 3 ? 36 : 0), Graphics.TOP | Graphics.LEFT);
                    // Ascending diagonal tile (mirrored)
                    g.drawRegion(sprites[35 + imageFrame], 0, 0, sprites[35 + imageFrame].getWidth(), sprites[35 + imageFrame].getHeight(), Sprite.TRANS_MIRROR, player.x - 184 + 16 + 48 * t + (t >= 3 ? 37 : 0), player.y + 124 - 16 - 48 * t - (t >= 3 ? 36 : 0), Graphics.TOP | Graphics.LEFT);
                } else {
                    // Last tick: still frames
                    g.drawRegion(sprites[34], 0, 0, sprites[34].getWidth(), sprites[34].getHeight(), Sprite.TRANS_ROT90, player.x - 9, player.y - 236 + 72 * t + (t >= 3 ? 38 : -2), Graphics.TOP | Graphics.LEFT);
                    // The still diagonal uses frame 37, which follows the animated pair 35 and 36
                    // just as 34 follows 32 and 33.
                    g.drawImage(sprites[37], player.x - 184 + 16 + 48 * t + (t >= 3 ? 36 : 0), player.y - 180 + 12 + 48 * t + (t >= 3 ? 36 : 0), Graphics.TOP | Graphics.LEFT);
                    // Mirrored diagonals use 37 where the descending ones use 36 after the gap, so
                    // the two diagonals are one pixel apart in x past t = 3.
                    g.drawRegion(sprites[37], 0, 0, sprites[37].getWidth(), sprites[37].getHeight(), Sprite.TRANS_MIRROR, player.x - 184 + 16 + 48 * t + (t >= 3 ? 37 : 0), player.y + 124 - 16 - 48 * t - (t >= 3 ? 36 : 0), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // The counter advances on every call, including tick 0, and only stops once the effect is
        // cleared at 36.
        burstTick++;
    }

    /**
     * Draws the current enemy's four-frame animation, picked by its timer.
     *
     * @param g Graphics context
     * @param cx X offset
     * @param cy Y offset
     */
    private void drawEnemyAnim4(Graphics g, int cx, int cy) {
        // The ranges share their ends, so at timers 1, 2 and 3 two frames are drawn on top of each
        // other. A timer outside 0 to 4 draws nothing.
        if (0 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 1) {
            // With scrolledThisTick set, the frame sinks one pixel per timer step from two pixels
            // above the usual offset. At timer 4 it is drawn at y + 4 + cy - 10, that is, two pixels
            // below the no-scroll position.
            g.drawImage(sprites[47], enemies[entityIndex].x - 10 + cx, scrolledThisTick ? enemies[entityIndex].y - 10 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 8 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (1 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 2) {
            g.drawImage(sprites[48], enemies[entityIndex].x - 10 + cx, scrolledThisTick ? enemies[entityIndex].y - 10 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 8 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (2 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 3) {
            g.drawImage(sprites[49], enemies[entityIndex].x - 10 + cx, scrolledThisTick ? enemies[entityIndex].y - 10 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 8 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (3 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 4) {
            g.drawImage(sprites[50], enemies[entityIndex].x - 10 + cx, scrolledThisTick ? enemies[entityIndex].y - 10 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 8 + cy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the current enemy's six-frame animation, picked by its timer.
     *
     * @param g Graphics context
     * @param cx X offset
     * @param cy Y offset
     */
    private void drawEnemyAnim6(Graphics g, int cx, int cy) {
        // Each frame covers two timer steps and shares its end value with the next, so even timers
        // from 2 to 10 draw two frames. A timer outside 0 to 12 draws nothing.
        if (0 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 2) {
            // The 16-pixel offset centres a 32-pixel frame on the enemy; with scrolledThisTick set, the
            // timer is added to y so the frame drifts down as it plays.
            g.drawImage(sprites[51], enemies[entityIndex].x - 16 + cx, scrolledThisTick ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (2 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 4) {
            g.drawImage(sprites[52], enemies[entityIndex].x - 16 + cx, scrolledThisTick ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (4 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 6) {
            g.drawImage(sprites[53], enemies[entityIndex].x - 16 + cx, scrolledThisTick ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (6 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 8) {
            g.drawImage(sprites[54], enemies[entityIndex].x - 16 + cx, scrolledThisTick ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (8 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 10) {
            g.drawImage(sprites[55], enemies[entityIndex].x - 16 + cx, scrolledThisTick ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
        if (10 <= enemies[entityIndex].timer && enemies[entityIndex].timer <= 12) {
            g.drawImage(sprites[56], enemies[entityIndex].x - 16 + cx, scrolledThisTick ? enemies[entityIndex].y - 16 + cy + enemies[entityIndex].timer : enemies[entityIndex].y - 16 + cy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Starts a cell in the first free slot, relative to the current enemy.
     *
     * @param ox X offset relative to enemy
     * @param oy Y offset relative to enemy
     * @param delay delay in frames
     * @param type cell type
     */
    private void spawnEnemyCell(int ox, int oy, int delay, int type) {
        // When all 30 slots are active, the request is dropped without any signal.
        for (int slot = 0; slot < MAX_SPRITE_CELLS; slot++) {
            if (!explosionCells[slot].active) {
                explosionCells[slot].x = enemies[entityIndex].x + ox;
                explosionCells[slot].y = enemies[entityIndex].y + oy;
                explosionCells[slot].active = true;
                // A negative timer is a start delay that updateCells counts up to 0 before
                // drawing. For example, a delay of 5 gives five frames of waiting.
                explosionCells[slot].timer = 0 - delay;
                // The type field holds the cell type here; updateCells reads it to pick the
                // animation and the scroll drift.
                explosionCells[slot].type = type;
                return;
            }
        }
    }

    /**
     * Starts a cell in the first free slot, relative to the player.
     *
     * @param ox X offset relative to player
     * @param oy Y offset relative to player
     * @param delay delay in frames
     * @param type cell type
     */
    private void spawnPlayerCell(int ox, int oy, int delay, int type) {
        // This shares the slot pool with spawnEnemyCell and drops the request silently when all 30
        // slots are in use.
        for (int slot = 0; slot < MAX_SPRITE_CELLS; slot++) {
            if (!explosionCells[slot].active) {
                explosionCells[slot].x = player.x + ox;
                explosionCells[slot].y = player.y + oy;
                explosionCells[slot].active = true;
                explosionCells[slot].timer = 0 - delay;
                explosionCells[slot].type = type;
                return;
            }
        }
    }

    /**
     * Updates and renders active cells.
     * Counts down the start delay, then plays the animation for the cell's type
     * and frees the slot once the timer passes 12.
     *
     * @param g Graphics context
     */
    private void updateCells(Graphics g) {
        // This loop writes the shared entityIndex field, so it leaves the field at
        // MAX_SPRITE_CELLS. Other enemy or sprite code that relies on entityIndex must not run
        // inside this loop or expect its old value afterwards.
        for (entityIndex = 0; entityIndex < MAX_SPRITE_CELLS; entityIndex++) {
            if (explosionCells[entityIndex].active) {
                // Follow scrolling
                if (scrolledThisTick && explosionCells[entityIndex].type < 3) {
                    explosionCells[entityIndex].y++;
                }
                // While delayed, the cell is not drawn and the animation timer does not advance.
                if (explosionCells[entityIndex].timer < 0) {
                    explosionCells[entityIndex].timer++;
                } else {
                    // Types 1 and 3 use the small 16-pixel four-frame set; every other type uses
                    // the 32-pixel six-frame set.
                    if (explosionCells[entityIndex].type != 1 && explosionCells[entityIndex].type != 3) {
                        // Six-frame animation (timer 0-12)
                        if (0 <= explosionCells[entityIndex].timer && explosionCells[entityIndex].timer <= 2) {
                            g.drawImage(sprites[51], explosionCells[entityIndex].x - 16, explosionCells[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                        if (2 <= explosionCells[entityIndex].timer && explosionCells[entityIndex].timer <= 4) {
                            g.drawImage(sprites[52], explosionCells[entityIndex].x - 16, explosionCells[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                        if (4 <= explosionCells[entityIndex].timer && explosionCells[entityIndex].timer <= 6) {
                            g.drawImage(sprites[53], explosionCells[entityIndex].x - 16, explosionCells[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                        if (6 <= explosionCells[entityIndex].timer && explosionCells[entityIndex].timer <= 8) {
                            g.drawImage(sprites[54], explosionCells[entityIndex].x - 16, explosionCells[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                        if (8 <= explosionCells[entityIndex].timer && explosionCells[entityIndex].timer <= 10) {
                            g.drawImage(sprites[55], explosionCells[entityIndex].x - 16, explosionCells[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                        if (10 <= explosionCells[entityIndex].timer && explosionCells[entityIndex].timer <= 12) {
                            g.drawImage(sprites[56], explosionCells[entityIndex].x - 16, explosionCells[entityIndex].y - 16, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        // Four-frame animation for types 1 and 3 (timer 0-12)
                        if (0 <= explosionCells[entityIndex].timer && explosionCells[entityIndex].timer <= 3) {
                            // Shared range ends at 3, 6 and 9 draw two frames on the same tick, as
                            // in the six-frame set.
                            g.drawImage(sprites[47], explosionCells[entityIndex].x - 8, explosionCells[entityIndex].y - 8, Graphics.TOP | Graphics.LEFT);
                        }
                        if (3 <= explosionCells[entityIndex].timer && explosionCells[entityIndex].timer <= 6) {
                            g.drawImage(sprites[48], explosionCells[entityIndex].x - 8, explosionCells[entityIndex].y - 8, Graphics.TOP | Graphics.LEFT);
                        }
                        if (6 <= explosionCells[entityIndex].timer && explosionCells[entityIndex].timer <= 9) {
                            g.drawImage(sprites[49], explosionCells[entityIndex].x - 8, explosionCells[entityIndex].y - 8, Graphics.TOP | Graphics.LEFT);
                        }
                        if (9 <= explosionCells[entityIndex].timer && explosionCells[entityIndex].timer <= 12) {
                            g.drawImage(sprites[50], explosionCells[entityIndex].x - 8, explosionCells[entityIndex].y - 8, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // The timer advances after drawing, so the frame for timer 12 is shown once
                    // before the slot is freed.
                    explosionCells[entityIndex].timer++;
                    // A cell lives 13 drawn frames after its delay (timer 0 through 12), then its
                    // slot becomes free for the next spawn.
                    if (explosionCells[entityIndex].timer > 12) {
                        explosionCells[entityIndex].active = false;
                    }
                }
            }
        }
    }

    /**
     * Draws image frameIdx at (x, y); the last argument is not used.
     */
    private void drawImageAt(Graphics g, int frameIdx, int x, int y, int ignored) {
        g.drawImage(sprites[frameIdx], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws frame frameBase + frameIndex (0 to 11) at the current enemyShots entry, shifted by offset.
     */
    private void drawEnemyShotFrame(Graphics g, int frameBase, int offset, int frameIndex) {
        // A frameIndex outside 0 to 11 draws nothing, which keeps the index inside the twelve-frame
        // block.
        if (frameIndex >= 0 && frameIndex <= 11) {
            // Both x and y are shifted by the same offset, so it moves the frame diagonally up and
            // left, centring it when offset is half the frame size.
            g.drawImage(sprites[frameBase + frameIndex], enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws frame frameBase + frame (0 to 7) at the given position.
     */
    private void drawFrameAt(Graphics g, int frameBase, int frame, int drawX, int drawY) {
        // A frame outside 0 to 7 is skipped, so the index never leaves the eight-frame block.
        if (frame >= 0 && frame <= 7) {
            g.drawImage(sprites[frameBase + frame], drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws frame base + dir for dir 0 to 7. Frames from 2 on are drawn two
     * pixels higher unless base is level3SpriteBase + 13.
     */
    private void drawDirFrame(Graphics g, int base, int dir, int drawX, int drawY) {
        // A dir outside 0 to 7 draws nothing.
        switch (dir) {
            case 0:
                g.drawImage(sprites[base], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(sprites[base + 1], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                // The set at level3SpriteBase + 13 is drawn at drawY for every direction; all other bases
                // lift frames 2 to 7 by two pixels.
                if (base == level3SpriteBase + 13) {
                    g.drawImage(sprites[base + 2], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                // Raised by two pixels
                g.drawImage(sprites[base + 2], drawX, drawY - 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                if (base == level3SpriteBase + 13) {
                    g.drawImage(sprites[base + 3], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.drawImage(sprites[base + 3], drawX, drawY - 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                if (base == level3SpriteBase + 13) {
                    g.drawImage(sprites[base + 4], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.drawImage(sprites[base + 4], drawX, drawY - 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                if (base == level3SpriteBase + 13) {
                    g.drawImage(sprites[base + 5], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.drawImage(sprites[base + 5], drawX, drawY - 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                if (base == level3SpriteBase + 13) {
                    g.drawImage(sprites[base + 6], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.drawImage(sprites[base + 6], drawX, drawY - 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                if (base == level3SpriteBase + 13) {
                    g.drawImage(sprites[base + 7], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.drawImage(sprites[base + 7], drawX, drawY - 2, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Draws one of twelve directions at the current enemyShots entry, shifted by offset.
     * Directions 0-2 use frameBase frames; the rest transform level5SpriteBase frames 19-21.
     */
    private void drawEnemyShotDir(Graphics g, int frameBase, int offset, int dir) {
        // Only directions 0 to 2 use frameBase. Directions 3 to 11 always use the level5SpriteBase 19
        // to 21 frames, whatever frameBase is passed, and any other value draws nothing.
        switch (dir) {
            case 0:
                g.drawImage(sprites[frameBase], enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(sprites[frameBase + 1], enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(sprites[frameBase + 2], enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                // Each of the frames 19, 20 and 21 serves three directions through rotation or
                // mirroring, so only three images are needed for nine directions.
                g.drawRegion(sprites[level5SpriteBase + 19], 0, 0, sprites[level5SpriteBase + 19].getWidth(), sprites[level5SpriteBase + 19].getHeight(), Sprite.TRANS_ROT90, enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.drawRegion(sprites[level5SpriteBase + 21], 0, 0, sprites[level5SpriteBase + 21].getWidth(), sprites[level5SpriteBase + 21].getHeight(), Sprite.TRANS_MIRROR_ROT180, enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.drawRegion(sprites[level5SpriteBase + 20], 0, 0, sprites[level5SpriteBase + 20].getWidth(), sprites[level5SpriteBase + 20].getHeight(), Sprite.TRANS_MIRROR_ROT180, enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                g.drawRegion(sprites[level5SpriteBase + 19], 0, 0, sprites[level5SpriteBase + 19].getWidth(), sprites[level5SpriteBase + 19].getHeight(), Sprite.TRANS_ROT180, enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                g.drawRegion(sprites[level5SpriteBase + 20], 0, 0, sprites[level5SpriteBase + 20].getWidth(), sprites[level5SpriteBase + 20].getHeight(), Sprite.TRANS_ROT180, enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 8:
                g.drawRegion(sprites[level5SpriteBase + 21], 0, 0, sprites[level5SpriteBase + 21].getWidth(), sprites[level5SpriteBase + 21].getHeight(), Sprite.TRANS_ROT180, enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 9:
                g.drawRegion(sprites[level5SpriteBase + 19], 0, 0, sprites[level5SpriteBase + 19].getWidth(), sprites[level5SpriteBase + 19].getHeight(), Sprite.TRANS_ROT270, enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 10:
                g.drawRegion(sprites[level5SpriteBase + 21], 0, 0, sprites[level5SpriteBase + 21].getWidth(), sprites[level5SpriteBase + 21].getHeight(), Sprite.TRANS_MIRROR, enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 11:
                g.drawRegion(sprites[level5SpriteBase + 20], 0, 0, sprites[level5SpriteBase + 20].getWidth(), sprites[level5SpriteBase + 20].getHeight(), Sprite.TRANS_MIRROR, enemyShots[entityIndex].x - offset, enemyShots[entityIndex].y - offset, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Draws one of five poses from three frames, mirroring frames for poses 2 and 4.
     */
    private void drawFlipFrame(Graphics g, int frameBase, int pose, int drawX, int drawY) {
        // The poses map in reverse: pose 0 uses frameBase + 2 and pose 3 uses frameBase. Any value
        // outside 0 to 4 draws nothing.
        switch (pose) {
            case 0:
                g.drawImage(sprites[frameBase + 2], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(sprites[frameBase + 1], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawRegion(sprites[frameBase + 1], 0, 0, sprites[frameBase + 1].getWidth(), sprites[frameBase + 1].getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(sprites[frameBase], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.drawRegion(sprites[frameBase], 0, 0, sprites[frameBase].getWidth(), sprites[frameBase].getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Draws one of five frames for steps 0 to 9, going up to frame 4 at step 5
     * and back down, shifted by offset.
     */
    private void drawFrameSet(Graphics g, int frameBase, int offset, int step, int drawX, int drawY) {
        // The mapping is symmetric around step 5, so steps 0 to 9 play up to frame 4 and back
        // down. Steps 0 and 10 are not paired; any value outside 0 to 9 draws nothing.
        switch (step) {
            case 0:
                g.drawImage(sprites[frameBase], drawX - offset, drawY - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
            case 9:
                g.drawImage(sprites[frameBase + 1], drawX - offset, drawY - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
            case 3:
            case 7:
            case 8:
                g.drawImage(sprites[frameBase + 2], drawX - offset, drawY - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
            case 6:
                g.drawImage(sprites[frameBase + 3], drawX - offset, drawY - offset, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.drawImage(sprites[frameBase + 4], drawX - offset, drawY - offset, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Draws frame level5SpriteBase + 3 at the current enemy, mirrored from step 8 on.
     */
    private void drawDiveFrame(Graphics g, int step) {
        // Unlike drawSpreadFireFrame, this mirrors from step 8 rather than 9; the two differ only in that
        // threshold.
        if (step < 8) {
            g.drawImage(sprites[level5SpriteBase + 3], enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(sprites[level5SpriteBase + 3], 0, 0, sprites[level5SpriteBase + 3].getWidth(), sprites[level5SpriteBase + 3].getHeight(), Sprite.TRANS_MIRROR, enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws frame level5SpriteBase + 3 at the current enemy, mirrored from step 9 on.
     */
    private void drawSpreadFireFrame(Graphics g, int step) {
        if (step < 9) {
            g.drawImage(sprites[level5SpriteBase + 3], enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(sprites[level5SpriteBase + 3], 0, 0, sprites[level5SpriteBase + 3].getWidth(), sprites[level5SpriteBase + 3].getHeight(), Sprite.TRANS_MIRROR, enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a mirrored frame: level5SpriteBase + 6 or level5SpriteBase + 15 when base
     * names one of them, else level5SpriteBase + 16.
     */
    private void drawMirroredFrame(Graphics g, int base, int drawX, int drawY) {
        // Any base other than these two, including unrelated values, falls through to frame
        // level5SpriteBase + 16.
        if (base == level5SpriteBase + 6) {
            g.drawRegion(sprites[level5SpriteBase + 6], 0, 0, sprites[level5SpriteBase + 6].getWidth(), sprites[level5SpriteBase + 6].getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        } else if (base == level5SpriteBase + 15) {
            g.drawRegion(sprites[level5SpriteBase + 15], 0, 0, sprites[level5SpriteBase + 15].getWidth(), sprites[level5SpriteBase + 15].getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(sprites[level5SpriteBase + 16], 0, 0, sprites[level5SpriteBase + 16].getWidth(), sprites[level5SpriteBase + 16].getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

	public boolean unitFlags[] = new boolean[25];
	Image image;
	public int status = 0;
	public int[] values;
	public boolean stateFlag = false;
	public int ringIndex;
	private Image cachedImage = null;

	// Draws the first 24 units: the lower layer first, then the upper layer.
	private void drawUnits(Graphics g)
	{
		// Maps 1 to 3 use this switch over types 0 to 25. Later maps skip it and use the two
		// loops below, which handle types 21 to 59. Each branch returns before the other runs.
		if (mapNumber < 4)
		{
			try
			{
				// Only slots 0 to 23 are drawn, although enemies has 25 entries. Every slot must
				// hold a non-null SpriteState, because each one is dereferenced before its active flag is
				// checked.
				for (entityIndex = 0; entityIndex < 24; entityIndex++)
					if (enemies[entityIndex].active && !hasAttackFlag(enemies[entityIndex].type))
					{
						switch (enemies[entityIndex].type)
						{
						case 0:
							if (!enemies[entityIndex].dead)
							{
								g.drawImage(enemies[entityIndex].paused ? sprites[level1SpriteBase + 1] : sprites[level1SpriteBase + 2], enemies[entityIndex].x - 8, enemies[entityIndex].y - 8, 0);
							}
							else
							{
								drawEnemyAnim4(g, 0, 0);
								// Types 0, 4, 45, 49, 50 and 34 draw their explosion with
								// drawEnemyAnim4 instead of drawEnemyAnim6. Each destroyed unit still
								// increments timer once per frame.
								enemies[entityIndex].timer++;
							}
							break;
						case 1:
							if (!enemies[entityIndex].dead)
							{
								// frame / 4 % 2 switches images every four frames. frame 0 to 3
								// gives +3, 4 to 7 gives +4, and the pattern repeats.
								g.drawImage(sprites[level1SpriteBase + 3 + enemies[entityIndex].frame / 4 % 2], enemies[entityIndex].x - 12, enemies[entityIndex].y - 12, 0);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								enemies[entityIndex].timer++;
							}
							break;
						case 2:
						case 7:
							if (!enemies[entityIndex].dead)
							{
								g.drawImage(sprites[level1SpriteBase + 5 + enemies[entityIndex].frame / 4 % 2], enemies[entityIndex].x - 12, enemies[entityIndex].y - 12, 0);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								enemies[entityIndex].timer++;
							}
							break;
						case 5:
							if (!enemies[entityIndex].dead)
							{
								g.drawImage(sprites[level1SpriteBase + 11 + enemies[entityIndex].frame / 4 % 2], enemies[entityIndex].x - 24 - 8, enemies[entityIndex].y - 24, 0);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								if (enemies[entityIndex].timer == 0)
								{
									// The timer == 0 guard queues these explosion cells only on the
									// first frame of the explosion. After that, timer only counts
									// frames.
									spawnEnemyCell(-11, 5, 2, 1);
									spawnEnemyCell(11, 1, 3, 2);
									spawnEnemyCell(0, -11, 7, 1);
									spawnEnemyCell(-6, 4, 8, 2);
									spawnEnemyCell(3, 4, 11, 1);
								}
								enemies[entityIndex].timer++;
								// Clearing midBossActive here runs on every frame of the explosion,
								// not only the first. Types 15, 34 and 41 do the same.
								midBossActive = false;
							}
							break;
						case 10:
							if (!enemies[entityIndex].dead)
							{
								g.drawImage(sprites[level2SpriteBase + 1], enemies[entityIndex].x - 8, enemies[entityIndex].y - 24, 0);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								if (enemies[entityIndex].timer == 0)
								{
									spawnEnemyCell(0, -8, 1, 1);
									spawnEnemyCell(0, 8, 3, 1);
									spawnEnemyCell(0, 1, 8, 1);
								}
								enemies[entityIndex].timer++;
							}
							break;
						case 11:
							if (!enemies[entityIndex].dead)
							{
								g.drawImage(sprites[level2SpriteBase + 2], enemies[entityIndex].x - 16, enemies[entityIndex].y - 48, 0);
								g.drawImage(sprites[level2SpriteBase + 30], enemies[entityIndex].x - 8, enemies[entityIndex].y - 8 + 17, 0);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								if (enemies[entityIndex].timer == 0)
								{
									spawnEnemyCell(0, 12, 1, 2);
									spawnEnemyCell(0, -13, 2, 2);
									spawnEnemyCell(1, 4, 7, 1);
									spawnEnemyCell(-1, -2, 9, 1);
								}
								enemies[entityIndex].timer++;
							}
							break;
						case 12:
							if (!enemies[entityIndex].dead)
							{
								g.drawImage(sprites[level2SpriteBase + 3], enemies[entityIndex].x - 16, enemies[entityIndex].y - 48, 0);
								if (enemies[entityIndex].tick == 0)
								{
									// tick selects which attached parts are still drawn. Mode 0
									// draws two upper parts, mode 1 replaces the lower one, and
									// mode 2 draws only one at the top row. Any other mode draws
									// just the body.
									g.drawImage(sprites[level2SpriteBase + 14], enemies[entityIndex].x - 8, enemies[entityIndex].y - 8 - 29, 0);
									g.drawImage(sprites[level2SpriteBase + 14], enemies[entityIndex].x - 8, enemies[entityIndex].y - 8 - 16, 0);
								}
								else if (enemies[entityIndex].tick == 1)
								{
									g.drawImage(sprites[level2SpriteBase + 14], enemies[entityIndex].x - 8, enemies[entityIndex].y - 8 - 29, 0);
									g.drawImage(sprites[level2SpriteBase + 13], enemies[entityIndex].x - 12, enemies[entityIndex].y - 12 - 16, 0);
								}
								else if (enemies[entityIndex].tick == 2)
								{
									g.drawImage(sprites[level2SpriteBase + 13], enemies[entityIndex].x - 12, enemies[entityIndex].y - 12 - 29, 0);
								}
							}
							else
							{
								// This explosion is drawn with a cy offset of 10 instead of
								// 0. Type 37/59 below does the same.
								drawEnemyAnim6(g, 0, 10);
								if (enemies[entityIndex].timer == 0)
								{
									spawnEnemyCell(3, 8, 1, 1);
									spawnEnemyCell(-3, -6, 2, 1);
									spawnEnemyCell(0, 22, 5, 2);
									spawnEnemyCell(0, -23, 5, 2);
									spawnEnemyCell(2, -9, 8, 1);
									spawnEnemyCell(-4, 0, 10, 2);
									spawnEnemyCell(1, 3, 12, 1);
								}
								enemies[entityIndex].timer++;
							}
							break;
						case 15:
							if (!enemies[entityIndex].dead)
							{
								g.drawImage(sprites[level2SpriteBase + 15], enemies[entityIndex].x - 16, enemies[entityIndex].y - 76, 0);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								if (enemies[entityIndex].timer == 0)
								{
									spawnEnemyCell(3, 38, 1, 2);
									spawnEnemyCell(-3, -36, 1, 2);
									spawnEnemyCell(1, 2, 3, 1);
									spawnEnemyCell(0, 12, 5, 2);
									spawnEnemyCell(0, -13, 5, 2);
									spawnEnemyCell(2, -5, 8, 1);
									spawnEnemyCell(-4, 4, 10, 1);
									spawnEnemyCell(-1, -31, 14, 2);
									spawnEnemyCell(2, 30, 15, 2);
									spawnEnemyCell(-2, -14, 17, 1);
									spawnEnemyCell(1, 17, 18, 1);
								}
								enemies[entityIndex].timer++;
								midBossActive = false;
							}
							break;
						case 16:
							if (!enemies[entityIndex].dead)
							{
								// setDirection runs before drawing. The direction toward the player has
								// to be current when index picks the overlay frame. The same
								// applies to types 21, 22, 30 and 31 below.
								setDirection(player.x - enemies[entityIndex].x, player.y - enemies[entityIndex].y);
								drawDirFrame(g, level2SpriteBase + 17, enemies[entityIndex].index, enemies[entityIndex].x - 12, enemies[entityIndex].y - 12);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								enemies[entityIndex].timer++;
							}
							break;
						case 17:
							if (!enemies[entityIndex].dead)
							{
								// Scene 2 uses image 30 with a -8 y offset. All other scenes use
								// image 31 with a -10 y offset.
								g.drawImage(sprites[mapNumber == 2 ? level2SpriteBase + 30 : level2SpriteBase + 31], enemies[entityIndex].x - 8, mapNumber == 2 ? enemies[entityIndex].y - 8 : enemies[entityIndex].y - 10, 0);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								enemies[entityIndex].timer++;
							}
							break;
						case 18:
							if (!enemies[entityIndex].dead)
							{
								g.drawImage(sprites[level2SpriteBase + 16], enemies[entityIndex].x - 24, enemies[entityIndex].y - 26 - 48, 0);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								if (enemies[entityIndex].timer == 0)
								{
									spawnEnemyCell(8, 58, 1, 1);
									spawnEnemyCell(-3, -16, 1, 2);
									spawnEnemyCell(7, 112, 3, 2);
									spawnEnemyCell(-1, 70, 4, 1);
									spawnEnemyCell(0, 51, 5, 2);
									spawnEnemyCell(9, -1, 5, 2);
									spawnEnemyCell(2, 80, 8, 1);
									spawnEnemyCell(-2, 41, 9, 2);
									spawnEnemyCell(2, 63, 9, 2);
									spawnEnemyCell(-4, 100, 10, 1);
									spawnEnemyCell(0, 30, 12, 2);
									spawnEnemyCell(-9, 70, 14, 1);
								}
								// Types 18, 6, 35 and 42 clear finalBossActive instead of midBossActive.
								// Their explosions release a different flag.
								finalBossActive = false;
								enemies[entityIndex].timer++;
							}
							break;
						case 19:
							if (!enemies[entityIndex].dead)
							{
								drawFrameSet(g, 141, 12, enemies[entityIndex].rank, enemies[entityIndex].x, enemies[entityIndex].y);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								enemies[entityIndex].timer++;
							}
							break;
						}
						// The hit effect runs for 8 frames. hitEffectFrame goes 0 to 7, and
						// hitEffectFrame / 2 picks effect images 13 to 16, two frames each. When it
						// reaches 8, hitEffectVisible, elapsed and hitEffectFrame are all reset together.
						if (enemies[entityIndex].hitEffectVisible)
						{
							g.drawImage(sprites[effectSpriteBase + 13 + enemies[entityIndex].hitEffectFrame / 2], enemies[entityIndex].x + enemies[entityIndex].hitEffectDx - 8, enemies[entityIndex].y + enemies[entityIndex].hitEffectDy - 12, 0);
							enemies[entityIndex].hitEffectFrame++;
							if (enemies[entityIndex].hitEffectFrame > 7)
							{
								enemies[entityIndex].hitEffectVisible = false;
								enemies[entityIndex].elapsed = 0;
								enemies[entityIndex].hitEffectFrame = 0;
							}
						}
					}
				for (entityIndex = 0; entityIndex < 24; entityIndex++)
					if (enemies[entityIndex].active && hasAttackFlag(enemies[entityIndex].type))
					{
						switch (enemies[entityIndex].type)
						{
						case 3:
						case 8:
							if (!enemies[entityIndex].dead)
							{
								// The four ranges alternate images 7 and 8 every four frames. For
								// frame values of 12 or more, image 8 is kept.
								if (enemies[entityIndex].frame < 4)
								{
									g.drawImage(sprites[level1SpriteBase + 7], enemies[entityIndex].x - 16, enemies[entityIndex].y - 12, 0);
								}
								else if (enemies[entityIndex].frame < 8)
								{
									g.drawImage(sprites[level1SpriteBase + 8], enemies[entityIndex].x - 16, enemies[entityIndex].y - 12, 0);
								}
								else if (enemies[entityIndex].frame < 12)
								{
									g.drawImage(sprites[level1SpriteBase + 7], enemies[entityIndex].x - 16, enemies[entityIndex].y - 12, 0);
								}
								else
								{
									g.drawImage(sprites[level1SpriteBase + 8], enemies[entityIndex].x - 16, enemies[entityIndex].y - 12, 0);
								}
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								enemies[entityIndex].timer++;
							}
							break;
						case 4:
							if (!enemies[entityIndex].dead)
							{
								// The sprite changes once frame reaches 7.
								if (enemies[entityIndex].frame < 7)
									g.drawImage(sprites[level1SpriteBase + 9], enemies[entityIndex].x - 12, enemies[entityIndex].y - 8, 0);
								else
									g.drawImage(sprites[level1SpriteBase + 10], enemies[entityIndex].x - 12, enemies[entityIndex].y - 8, 0);
								// When paused is set, two effect sprites are drawn 10 px either side
								// of centre and 5 px below it. They switch image every two frames.
								if (enemies[entityIndex].paused)
									if (enemies[entityIndex].frame % 4 < 2)
									{
										g.drawImage(sprites[effectSpriteBase + 22], enemies[entityIndex].x + 10 - 8, enemies[entityIndex].y + 5 - 8, 0);
										g.drawImage(sprites[effectSpriteBase + 22], enemies[entityIndex].x - 10 - 8, enemies[entityIndex].y + 5 - 8, 0);
									}
									else
									{
										g.drawImage(sprites[effectSpriteBase + 23], enemies[entityIndex].x + 10 - 8, enemies[entityIndex].y + 5 - 8, 0);
										g.drawImage(sprites[effectSpriteBase + 23], enemies[entityIndex].x - 10 - 8, enemies[entityIndex].y + 5 - 8, 0);
									}
							}
							else
							{
								enemies[entityIndex].timer++;
								drawEnemyAnim4(g, 0, 0);
							}
							break;
						case 6:
							if (!enemies[entityIndex].dead)
							{
								// This unit's frame counter advances during drawing, not in update
								// logic, and wraps at 16. Removing this line would stop its
								// animation.
								enemies[entityIndex].frame = (enemies[entityIndex].frame + 1) % 16;

								// Three copies are stacked upward at 8 px steps, at y - 32, y - 40
								// and y - 48.
								for (int i = 0; i < 3; i++)
									g.drawImage(sprites[level1SpriteBase + 14], enemies[entityIndex].x - 15, enemies[entityIndex].y - 24 - 8 * (i + 1), 0);

								g.drawImage(sprites[level1SpriteBase + 13], enemies[entityIndex].x - 48, enemies[entityIndex].y - 24, 0);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								if (enemies[entityIndex].timer == 0)
								{
									spawnEnemyCell(-11, 3, 1, 1);
									spawnEnemyCell(11, -1, 2, 2);
									spawnEnemyCell(0, 7, 7, 1);
									spawnEnemyCell(-6, -4, 8, 2);
									spawnEnemyCell(3, -4, 11, 1);
								}
								enemies[entityIndex].timer++;
								finalBossActive = false;
							}
							break;
						case 13:
						case 14:
						case 25:
							if (!enemies[entityIndex].dead)
							{
								g.drawImage(sprites[level2SpriteBase + 4], enemies[entityIndex].x - 16, enemies[entityIndex].y - 12, 0);
							}
							else
							{
								drawEnemyAnim6(g, 0, 0);
								enemies[entityIndex].timer++;
							}
							break;
						}
						if (enemies[entityIndex].hitEffectVisible)
						{
							// For type 46 the marker image is hidden unless tick is 0, but
							// hitEffectFrame still advances. The marker therefore expires on the same
							// 8-frame schedule either way.
							if (enemies[entityIndex].type == 46 && enemies[entityIndex].tick != 0)
							{
							}
							else
								g.drawImage(sprites[effectSpriteBase + 13 + enemies[entityIndex].hitEffectFrame / 2], enemies[entityIndex].x + enemies[entityIndex].hitEffectDx - 8, enemies[entityIndex].y + enemies[entityIndex].hitEffectDy - 12, 0);
							enemies[entityIndex].hitEffectFrame++;
							if (enemies[entityIndex].hitEffectFrame > 7)
							{
								enemies[entityIndex].hitEffectVisible = false;
								enemies[entityIndex].elapsed = 0;
								enemies[entityIndex].hitEffectFrame = 0;
							}
						}
					}
				return;
			}
			catch (NullPointerException ex)
			{
				// entityIndex is a field, so it still holds the index of the slot that failed. The same
				// element is dereferenced again here to log its type.
				System.out.println("unitEnemy[j].nType-----> " + enemies[entityIndex].type);
				ex.printStackTrace();
				return;
			}
		}
		// Scenes 4 and up draw lower-layer units first, so the upper-layer loop below paints over
		// them. The same order is used in the block above.
		for (entityIndex = 0; entityIndex < 24; entityIndex++)
			if (enemies[entityIndex].active && !hasAttackFlag(enemies[entityIndex].type))
			{
				// Types 21/30 and 22/31 draw a base image plus a rotated part. They are tested
				// before the switch because each pair shares one drawing path.
				if (enemies[entityIndex].type == 21 || enemies[entityIndex].type == 30)
				{
					if (!enemies[entityIndex].dead)
					{
						setDirection(player.x - enemies[entityIndex].x, player.y - enemies[entityIndex].y);
						g.drawImage(sprites[level3SpriteBase + 2], enemies[entityIndex].x - 12, enemies[entityIndex].y - 12, 0);
						drawDirFrame(g, level3SpriteBase + 13, enemies[entityIndex].index, enemies[entityIndex].x - 12, enemies[entityIndex].y - 12);
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						enemies[entityIndex].timer++;
					}
				}
				else if (enemies[entityIndex].type == 22 || enemies[entityIndex].type == 31)
				{
					if (!enemies[entityIndex].dead)
					{
						setDirection(player.x - enemies[entityIndex].x, player.y - enemies[entityIndex].y);
						g.drawImage(sprites[level3SpriteBase + 3], enemies[entityIndex].x - 16, enemies[entityIndex].y - 16, 0);
						drawDirFrame(g, level3SpriteBase + 15, enemies[entityIndex].index, enemies[entityIndex].x - 16, enemies[entityIndex].y - 16);
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						enemies[entityIndex].timer++;
					}
				}
				else
					switch (enemies[entityIndex].type)
					{
					case 34:
						if (!enemies[entityIndex].dead)
						{
							g.drawImage(sprites[level3SpriteBase + 7], enemies[entityIndex].x - 24, enemies[entityIndex].y - 28, 0);
						}
						else
						{
							drawEnemyAnim4(g, 0, 0);
							if (enemies[entityIndex].timer == 0)
							{
								spawnEnemyCell(14, 18, 1, 1);
								spawnEnemyCell(-23, -16, 1, 2);
								spawnEnemyCell(7, -22, 3, 2);
								spawnEnemyCell(-1, 20, 4, 1);
								spawnEnemyCell(20, 0, 5, 2);
								spawnEnemyCell(9, -13, 5, 2);
								spawnEnemyCell(-22, 18, 8, 1);
								spawnEnemyCell(-2, -23, 9, 2);
								spawnEnemyCell(2, 5, 9, 2);
								spawnEnemyCell(-4, 11, 10, 1);
								spawnEnemyCell(0, 20, 12, 2);
								spawnEnemyCell(-7, -14, 14, 1);
							}
							enemies[entityIndex].timer++;
							midBossActive = false;
						}
						break;
					case 36:
						if (!enemies[entityIndex].dead)
						{
							g.drawImage(sprites[level4SpriteBase + 1], enemies[entityIndex].x - 20, enemies[entityIndex].y - 16, 0);
						}
						else
						{
							drawEnemyAnim6(g, 0, 0);
							if (enemies[entityIndex].timer == 0)
							{
								spawnEnemyCell(-10, -3, 1, 1);
								spawnEnemyCell(4, 5, 4, 2);
								spawnEnemyCell(-8, 2, 5, 2);
							}
							enemies[entityIndex].timer++;
						}
						break;
					case 37:
					case 59:
						if (!enemies[entityIndex].dead)
						{
							g.drawImage(sprites[level4SpriteBase + 2], enemies[entityIndex].x - 20, enemies[entityIndex].y - 24, 0);
						}
						else
						{
							drawEnemyAnim6(g, 0, 10);
							if (enemies[entityIndex].timer == 0)
							{
								spawnEnemyCell(-3, 10, 1, 1);
								spawnEnemyCell(4, 3, 3, 2);
								spawnEnemyCell(-2, -2, 5, 2);
							}
							enemies[entityIndex].timer++;
						}
						break;
					case 38:
						if (!enemies[entityIndex].dead)
						{
							// The index jumps by 7, not 1. Frames alternate between level4SpriteBase
							// + 3 and + 10 every four frames.
							g.drawImage(sprites[level4SpriteBase + 3 + enemies[entityIndex].frame / 4 % 2 * 7], enemies[entityIndex].x - 16, enemies[entityIndex].y - 20, 0);
						}
						else
						{
							drawEnemyAnim6(g, 0, 0);
							if (enemies[entityIndex].timer == 0)
							{
								spawnEnemyCell(3, 6, 1, 1);
								spawnEnemyCell(-4, 4, 2, 2);
								spawnEnemyCell(-3, -4, 4, 2);
							}
							enemies[entityIndex].timer++;
						}
						break;
					case 39:
						if (!enemies[entityIndex].dead)
						{
							g.drawImage(sprites[level4SpriteBase + 4], enemies[entityIndex].x - 16, enemies[entityIndex].y - 20, 0);
						}
						else
						{
							drawEnemyAnim6(g, 0, 0);
							if (enemies[entityIndex].timer == 0)
							{
								spawnEnemyCell(-3, 8, 1, 1);
								spawnEnemyCell(4, -5, 2, 2);
								spawnEnemyCell(-3, -3, 4, 2);
								spawnEnemyCell(3, 5, 6, 2);
							}
							enemies[entityIndex].timer++;
						}
						break;
					case 41:
						if (!enemies[entityIndex].dead)
						{
							// This one alternates every two frames, between base + 6 and + 7.
							g.drawImage(sprites[level4SpriteBase + 6 + enemies[entityIndex].frame / 2 % 2], enemies[entityIndex].x - 48, enemies[entityIndex].y - 36, 0);
						}
						else
						{
							drawEnemyAnim6(g, 0, 0);
							if (enemies[entityIndex].timer == 0)
							{
								spawnEnemyCell(14, -18, 1, 1);
								spawnEnemyCell(-23, 16, 2, 2);
								spawnEnemyCell(2, -22, 4, 2);
								spawnEnemyCell(-1, 20, 5, 1);
								spawnEnemyCell(15, 0, 5, 2);
								spawnEnemyCell(9, -12, 5, 2);
								spawnEnemyCell(-22, 18, 8, 1);
								spawnEnemyCell(-20, -14, 9, 2);
								spawnEnemyCell(2, 15, 9, 2);
								spawnEnemyCell(-3, 8, 10, 1);
								spawnEnemyCell(0, 14, 12, 2);
								spawnEnemyCell(-1, -11, 14, 1);
							}
							enemies[entityIndex].timer++;
							midBossActive = false;
						}
						break;
					}
				if (enemies[entityIndex].hitEffectVisible)
				{
					g.drawImage(sprites[effectSpriteBase + 13 + enemies[entityIndex].hitEffectFrame / 2], enemies[entityIndex].x + enemies[entityIndex].hitEffectDx - 8, enemies[entityIndex].y + enemies[entityIndex].hitEffectDy - 12, 0);
					enemies[entityIndex].hitEffectFrame++;
					if (enemies[entityIndex].hitEffectFrame > 7)
					{
						enemies[entityIndex].hitEffectVisible = false;
						enemies[entityIndex].elapsed = 0;
						enemies[entityIndex].hitEffectFrame = 0;
					}
				}
			}
		for (entityIndex = 0; entityIndex < 24; entityIndex++)
			if (enemies[entityIndex].active && hasAttackFlag(enemies[entityIndex].type))
			{
				switch (enemies[entityIndex].type)
				{
				case 29:
					if (!enemies[entityIndex].dead)
					{
						g.drawImage(sprites[level3SpriteBase + 1], enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, 0);
						g.drawImage(sprites[level3SpriteBase + 11 + enemies[entityIndex].frame / 4 % 2], enemies[entityIndex].x - 16, enemies[entityIndex].y - 20, 0);
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						if (enemies[entityIndex].timer == 0)
						{
							spawnEnemyCell(1, 13, 1, 1);
							spawnEnemyCell(-23, -8, 1, 2);
							spawnEnemyCell(17, -8, 3, 2);
							spawnEnemyCell(0, -8, 3, 1);
						}
						enemies[entityIndex].timer++;
					}
					break;
				case 32:
				case 52:
				case 53:
					if (!enemies[entityIndex].dead)
					{
						// This alternates on every frame, between level3SpriteBase + 4 and + 5.
						g.drawImage(sprites[level3SpriteBase + 4 + enemies[entityIndex].frame % 2], enemies[entityIndex].x - 16, enemies[entityIndex].y - 16, 0);
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						enemies[entityIndex].timer++;
					}
					break;
				case 33:
				case 54:
					if (!enemies[entityIndex].dead)
					{
						drawImageAt(g, level3SpriteBase + 6, enemies[entityIndex].x - 16, enemies[entityIndex].y - 20, 16);
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						enemies[entityIndex].timer++;
					}
					break;
				case 35:
					if (!enemies[entityIndex].dead)
					{
						// Ticks 0 and 1 share level3SpriteBase + 8. Ticks 2 and 3 pick + 9 and
						// + 10. Any tick of 4 or more stays on + 10.
						if (enemies[entityIndex].tick < 2)
							drawImageAt(g, level3SpriteBase + 8, enemies[entityIndex].x - 48, enemies[entityIndex].y - 24, 48);
						else if (enemies[entityIndex].tick < 4)
							g.drawImage(sprites[level3SpriteBase + 7 + enemies[entityIndex].tick], enemies[entityIndex].x - 48, enemies[entityIndex].y - 24, 0);
						else
							g.drawImage(sprites[level3SpriteBase + 10], enemies[entityIndex].x - 48, enemies[entityIndex].y - 24, 0);
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						if (enemies[entityIndex].timer == 0)
						{
							spawnEnemyCell(30, 10, 1, 1);
							spawnEnemyCell(-30, -8, 1, 2);
							spawnEnemyCell(3, -21, 3, 2);
							spawnEnemyCell(-21, 8, 4, 1);
							spawnEnemyCell(0, 12, 5, 2);
							spawnEnemyCell(5, -15, 5, 2);
							spawnEnemyCell(4, -4, 8, 1);
							spawnEnemyCell(-4, 4, 9, 2);
							spawnEnemyCell(26, 8, 9, 2);
							spawnEnemyCell(-24, 7, 10, 1);
							spawnEnemyCell(1, 7, 12, 2);
						}
						enemies[entityIndex].timer++;
						finalBossActive = false;
					}
					break;
				case 40:
					if (!enemies[entityIndex].dead)
					{
						// From tick 3 on, image 11 replaces image 5 at the same position.
						if (enemies[entityIndex].tick < 3)
							g.drawImage(sprites[level4SpriteBase + 5], enemies[entityIndex].x - 8, enemies[entityIndex].y - 16, 0);
						else
							g.drawImage(sprites[level4SpriteBase + 11], enemies[entityIndex].x - 8, enemies[entityIndex].y - 16, 0);
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						if (enemies[entityIndex].timer == 0)
						{
							spawnEnemyCell(2, 4, 1, 1);
							spawnEnemyCell(-1, -3, 3, 1);
						}
						enemies[entityIndex].timer++;
					}
					break;
				case 42:
					// frame advances here and wraps at 16. The image below therefore alternates
					// every four draws, and the second image is shifted by 18, -2.
					enemies[entityIndex].frame = (enemies[entityIndex].frame + 1) % 16;
					System.out.println("Boss Explosion: " + unitFlags[entityIndex]);
					if (!enemies[entityIndex].dead)
					{
						if (enemies[entityIndex].frame / 4 % 2 == 0)
							g.drawImage(sprites[level4SpriteBase + 8], enemies[entityIndex].x - 64, enemies[entityIndex].y - 40, 0);
						else
							g.drawImage(sprites[level4SpriteBase + 9], enemies[entityIndex].x - 64 + 18, enemies[entityIndex].y - 40 - 2, 0);
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						if (enemies[entityIndex].timer == 0)
						{
							spawnEnemyCell(5, 13, 1, 1);
							spawnEnemyCell(-43, -6, 1, 2);
							spawnEnemyCell(40, 5, 3, 2);
							spawnEnemyCell(25, -20, 4, 1);
							spawnEnemyCell(1, -4, 5, 2);
							spawnEnemyCell(-5, 10, 5, 2);
							spawnEnemyCell(-38, 4, 8, 1);
							spawnEnemyCell(40, 3, 9, 2);
							spawnEnemyCell(2, 5, 9, 2);
							spawnEnemyCell(-4, 11, 10, 1);
							spawnEnemyCell(0, -30, 12, 2);
							spawnEnemyCell(-7, -14, 14, 1);
						}
						enemies[entityIndex].timer++;
						finalBossActive = false;
					}
					break;
				case 43:
					if (!enemies[entityIndex].dead)
						drawImageAt(g, level5SpriteBase + 1, enemies[entityIndex].x - 32, enemies[entityIndex].y - 20, 32);
					else
					{
						drawEnemyAnim6(g, 0, 0);
						if (enemies[entityIndex].timer == 0)
						{
							spawnEnemyCell(17, -3, 3, 2);
							spawnEnemyCell(-21, 6, 4, 2);
						}
						enemies[entityIndex].timer++;
					}
					break;
				case 44:
					if (!enemies[entityIndex].dead)
					{
						// Modes 0 to 2 each use a different drawing path. Any other mode draws
						// nothing while the unit is alive.
						switch (enemies[entityIndex].tick)
						{
						case 0:
							g.drawImage(sprites[level5SpriteBase + 2], enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, 0);
							break;
						case 1:
							drawDiveFrame(g, enemies[entityIndex].speed);
							break;
						case 2:
							drawSpreadFireFrame(g, enemies[entityIndex].speed);
							break;
						}
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						if (enemies[entityIndex].timer == 0)
						{
							spawnEnemyCell(4, 1, 1, 1);
							spawnEnemyCell(-5, -6, 1, 2);
							spawnEnemyCell(10, -12, 3, 1);
							spawnEnemyCell(-9, 8, 4, 2);
						}
						enemies[entityIndex].timer++;
					}
					break;
				case 45:
					if (!enemies[entityIndex].dead)
					{
						// Drawn only on even ticks, so the unit blinks as tick advances.
						if (enemies[entityIndex].tick % 2 == 0)
							g.drawImage(sprites[level5SpriteBase + 4], enemies[entityIndex].x - 8, enemies[entityIndex].y - 8, 0);
					}
					else
					{
						drawEnemyAnim4(g, 0, 0);
						enemies[entityIndex].timer++;
					}
					break;
				case 46:
					if (!enemies[entityIndex].dead)
					{
						g.drawImage(sprites[level5SpriteBase + 5], enemies[entityIndex].x - 16, enemies[entityIndex].y - 16, 0);
						// The extra overlay is shown only in modes 1 and 2. It alternates every
						// four frames.
						switch (enemies[entityIndex].tick)
						{
						case 1:
						case 2:
							g.drawImage(sprites[level5SpriteBase + 13 + enemies[entityIndex].frame / 4 % 2], enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, 0);
							break;
						}
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						enemies[entityIndex].timer++;
					}
					break;
				case 47:
					if (!enemies[entityIndex].dead)
					{
						// The attached part is drawn before the body, so the body image covers it.
						if (enemies[entityIndex].paused)
							drawBeamToPartner(g);
						else
							drawBeamToRightEdge(g);
						g.drawImage(sprites[level5SpriteBase + 6], enemies[entityIndex].x - 16, enemies[entityIndex].y - 16, 0);
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						enemies[entityIndex].timer++;
					}
					break;
				case 48:
					if (!enemies[entityIndex].dead)
					{
						// The helper runs only when paused is false. The block sprite is drawn in
						// both cases.
						if (!enemies[entityIndex].paused)
							drawBeamFromLeftEdge(g);
						drawMirroredFrame(g, level5SpriteBase + 6, enemies[entityIndex].x - 16, enemies[entityIndex].y - 16);
					}
					else
					{
						drawEnemyAnim6(g, 0, 0);
						enemies[entityIndex].timer++;
					}
					break;
				case 49:
					if (!enemies[entityIndex].dead)
					{
						// ringIndex stores this unit's limit. The two trailing rings are taken
						// from the next two slots of the 5-entry ringPositions buffer, wrapping
						// modulo 5. For example, limit 4 uses slots 0 and 1.
						ringIndex = enemies[entityIndex].limit;
						drawImageAt(g, level5SpriteBase + 8, ringPositions[(ringIndex + 1) % 5][0] - 24, ringPositions[(ringIndex + 1) % 5][1] - 24, 24);
						drawImageAt(g, level5SpriteBase + 8, ringPositions[(ringIndex + 2) % 5][0] - 24, ringPositions[(ringIndex + 2) % 5][1] - 24, 24);
						drawImageAt(g, level5SpriteBase + 7, enemies[entityIndex].x - 24, enemies[entityIndex].y - 24, 24);
					}
					else
					{
						drawEnemyAnim4(g, 0, 0);
						if (enemies[entityIndex].timer == 0)
						{
							spawnEnemyCell(14, 18, 1, 1);
							spawnEnemyCell(-15, -14, 1, 2);
							spawnEnemyCell(7, -14, 3, 2);
							spawnEnemyCell(-1, 5, 4, 1);
							spawnEnemyCell(10, 0, 5, 2);
							spawnEnemyCell(9, -12, 5, 2);
							spawnEnemyCell(-12, 8, 8, 1);
							spawnEnemyCell(-2, -16, 9, 2);
							spawnEnemyCell(2, 5, 9, 2);
							spawnEnemyCell(-4, 6, 10, 1);
							spawnEnemyCell(0, 10, 12, 2);
							spawnEnemyCell(-7, -10, 14, 1);
						}
						enemies[entityIndex].timer++;
					}
					break;
				case 50:
					if (!enemies[entityIndex].dead)
					{
						// The left half is drawn to the left of x. The same image, mirrored
						// with TRANS_MIRROR, forms the right half, starting at x.
						drawImageAt(g, level5SpriteBase + 9, enemies[entityIndex].x - 88, enemies[entityIndex].y - 48, 88);
						g.drawRegion(sprites[level5SpriteBase + 9], 0, 0, sprites[level5SpriteBase + 9].getWidth(), sprites[level5SpriteBase + 9].getHeight(), Sprite.TRANS_MIRROR, enemies[entityIndex].x, enemies[entityIndex].y - 48, 0);
					}
					else
					{
						drawEnemyAnim4(g, 0, 0);
						if (enemies[entityIndex].timer == 0)
						{
							spawnEnemyCell(54, 18, 1, 1);
							spawnEnemyCell(-23, -36, 1, 2);
							spawnEnemyCell(17, -25, 3, 2);
							spawnEnemyCell(-65, 10, 4, 1);
							spawnEnemyCell(7, -42, 3, 2);
							spawnEnemyCell(-34, 10, 4, 1);
							spawnEnemyCell(50, 0, 5, 2);
							spawnEnemyCell(59, -43, 5, 2);
							spawnEnemyCell(-32, 18, 8, 1);
							spawnEnemyCell(-22, -23, 9, 2);
							spawnEnemyCell(23, 5, 9, 2);
							spawnEnemyCell(-21, -23, 9, 2);
							spawnEnemyCell(2, -32, 9, 2);
							spawnEnemyCell(-14, 11, 10, 1);
							spawnEnemyCell(40, 20, 12, 2);
							spawnEnemyCell(-67, -34, 14, 1);
							spawnEnemyCell(20, 20, 12, 2);
							spawnEnemyCell(-7, -24, 14, 1);
						}
						enemies[entityIndex].timer++;
					}
					break;
				case 55:
					if (!enemies[entityIndex].dead)
						drawSegmentedEnemy(g);
					else
					{
						// Explosion cells are started only when timer is 0. This case resets timer from
						// 12 to -6, so the same burst repeats every 18 frames: -6, -5 … 11, then
						// -6 again, passing 0 once per cycle. It keeps going until the unit at
						// bossIndex goes inactive.
						if (enemies[entityIndex].timer == 0)
						{
							spawnEnemyCell(13, 0, 1, 2);
							spawnEnemyCell(-5, 2, 2, 1);
							spawnEnemyCell(0, -7, 4, 1);
							spawnEnemyCell(0, 7, 6, 2);
							spawnEnemyCell(5, -2, 8, 1);
							spawnEnemyCell(-13, 0, 10, 2);
						}
						enemies[entityIndex].timer++;
						if (enemies[entityIndex].timer > 11)
							enemies[entityIndex].timer = -6;
						// This segment is only switched off once the controlling unit is gone.
						// Until then it keeps replaying its explosion.
						if (!enemies[bossIndex].active)
							enemies[entityIndex].active = false;
					}
					break;
				}
				if (enemies[entityIndex].hitEffectVisible)
				{
					if (enemies[entityIndex].type == 46 && enemies[entityIndex].tick != 0)
					{
					}
					else
						g.drawImage(sprites[effectSpriteBase + 13 + enemies[entityIndex].hitEffectFrame / 2], enemies[entityIndex].x + enemies[entityIndex].hitEffectDx - 8, enemies[entityIndex].y + enemies[entityIndex].hitEffectDy - 12, 0);
					enemies[entityIndex].hitEffectFrame++;
					if (enemies[entityIndex].hitEffectFrame > 7)
					{
						enemies[entityIndex].hitEffectVisible = false;
						enemies[entityIndex].elapsed = 0;
						enemies[entityIndex].hitEffectFrame = 0;
					}
				}
			}
	}
	public static final int threadground = 5;
	// Base indices into the sprite table.
	static int hudBase = 63;
	public static final int SCALE = 2;
	Image frameImage;
	public String[] lines = null;
	public int gameMode = 0;
	public int tileX;
	public int ticks;
	public int energyBlink;
	public boolean stageFlag = false;
	public int menuIndex;

    private void drawSegmentedEnemy(Graphics graphics) {
	    // Only ticks 1 to 12 draw anything; four bands of three ticks each move the column left,
	    // up, down or right of the enemy.
	    if (this.enemies[this.entityIndex].tick > 0 && this.enemies[this.entityIndex].tick <= 12){
	    	int bandEnd;
	    	int dx;
	    	int dy;
	        if (this.enemies[this.entityIndex].tick < 4){
	            bandEnd = 3;
	            dx = -13;
	            dy = 0;
	        }else if (this.enemies[this.entityIndex].tick < 7){
	            bandEnd = 6;
	            dx = 0;
	            dy = -7;
	        }else if (this.enemies[this.entityIndex].tick < 10){
	            bandEnd = 9;
	            dx = 0;
	            dy = 7;
	        }else {
	            bandEnd = 12;
	            dx = 13;
	            dy = 0;
	        }
	        // Each tick band maps to 2, 1, 0 after subtracting tick (tick 1 gives 3-1=2, tick 3
	        // gives 0), so only the first three images of each range are picked; the band also
	        // sets the offset of the whole column.
	        graphics.drawImage(this.sprites[level5SpriteBase + 22 + bandEnd - this.enemies[this.entityIndex].tick], this.enemies[this.entityIndex].x + dx - 24, this.enemies[this.entityIndex].y + dy + 2, 0);
	        graphics.drawImage(this.sprites[level5SpriteBase + 25 + bandEnd - this.enemies[this.entityIndex].tick], this.enemies[this.entityIndex].x + dx - 24, this.enemies[this.entityIndex].y + dy +34, 0);
	        segmentIndex = 0;
	        // Fifteen body pieces 8 pixels apart: y+42 down to y+42+112, so the column spans about
	        // 160 pixels below the head.
	        while (segmentIndex < 15) {
	            graphics.drawImage(this.sprites[level5SpriteBase + 25 + bandEnd - this.enemies[this.entityIndex].tick], this.enemies[this.entityIndex].x + dx - 24, this.enemies[this.entityIndex].y + dy + 42 + (segmentIndex << 3), 0);
	            segmentIndex++;
	        }
	        // The first tick of each band (tick%3==1) never hurts; the last tick uses a wider
	        // reach (halfWidth+20) than the middle one (+7), and only a player below the head is
	        // hit.
	        if (!this.shieldActive && !this.blinking && this.enemies[this.entityIndex].tick % 3 != 1 && this.distance(this.player.x, this.enemies[this.entityIndex].x + dx) <= (this.enemies[this.entityIndex].tick % 3 == 0 ? this.player.halfWidth + 20 : this.player.halfWidth + 7) && this.player.y > this.enemies[this.entityIndex].y + dy) {
	            // Takes 14 from the player's health, against 3 for the beam enemies below.
	            this.player.health -= 14;
	            this.onPlayerHit();
	        }
	    }
	}
	private void drawBeamToPartner(Graphics graphics) {
	    this.tileX = this.enemies[this.entityIndex].x + 32;
	    // rank holds the index of the partner enemy; the beam is tiled every 8 pixels between the
	    // two, 32 pixels in from each end.
	    while (this.tileX < this.enemies[this.enemies[this.entityIndex].rank].x - 32) {
	        graphics.drawImage(this.sprites[level5SpriteBase + 17 + this.enemies[this.entityIndex].frame / 4 % 2], this.tileX, this.enemies[this.entityIndex].y - 4, 0);
	        this.tileX += 8;
	    }
	    graphics.drawImage(this.sprites[level5SpriteBase + 15 + this.enemies[this.entityIndex].frame / 4 % 2], this.enemies[this.entityIndex].x + 16, this.enemies[this.entityIndex].y - 4, 0);
	    this.drawMirroredFrame(graphics, level5SpriteBase + 15 + this.enemies[this.entityIndex].frame / 4 % 2, this.enemies[this.enemies[this.entityIndex].rank].x - 32, this.enemies[this.entityIndex].y - 4);
	    // The player is hit only while strictly between the two enemies' x and within halfHeight+8
	    // vertically.
	    if (!this.shieldActive && !this.blinking && this.player.x < this.enemies[this.enemies[this.entityIndex].rank].x && this.player.x > this.enemies[this.entityIndex].x && this.distance(this.player.y, this.enemies[this.entityIndex].y) < this.player.halfHeight + 8) {
	        this.player.health -= 3;
	        this.onPlayerHit();
	    }
	}
	private void drawBeamToRightEdge(Graphics graphics) {
	    this.tileX = this.enemies[this.entityIndex].x + 32;
	    // Tiles until 178, two pixels past the 176-pixel screen width, so the beam reaches the
	    // right edge.
	    while (this.tileX < 178) {
	        graphics.drawImage(this.sprites[level5SpriteBase + 17 + this.enemies[this.entityIndex].frame / 4 % 2], this.tileX, this.enemies[this.entityIndex].y - 4, 0);
	        this.tileX += 8;
	    }
	    graphics.drawImage(this.sprites[level5SpriteBase + 15 + this.enemies[this.entityIndex].frame / 4 % 2], this.enemies[this.entityIndex].x + 16, this.enemies[this.entityIndex].y - 4, 0);
	    if (!this.shieldActive && !this.blinking && this.player.x > this.enemies[this.entityIndex].x && this.distance(this.player.y, this.enemies[this.entityIndex].y) < this.player.halfHeight + 8) {
	        this.player.health -= 3;
	        this.onPlayerHit();
	    }
	}
	private void drawBeamFromLeftEdge(Graphics graphics) {
	    this.tileX = 0;
	    // Tiles from the left screen edge up to 32 pixels short of the enemy.
	    while (this.tileX < this.enemies[this.entityIndex].x - 32) {
	        graphics.drawImage(this.sprites[level5SpriteBase + 17 + this.enemies[this.entityIndex].frame / 4 % 2], this.tileX, this.enemies[this.entityIndex].y - 4, 0);
	        this.tileX += 8;
	    }
	    this.drawMirroredFrame(graphics, level5SpriteBase + 15 + this.enemies[this.entityIndex].frame / 4 % 2, this.enemies[this.entityIndex].x - 32, this.enemies[this.entityIndex].y - 4);
	    if (!this.shieldActive && !this.blinking && this.player.x < this.enemies[this.entityIndex].x && this.distance(this.player.y, this.enemies[this.entityIndex].y) < this.player.halfHeight + 8) {
	        this.player.health -= 3;
	        this.onPlayerHit();
	    }
	}
	// Maps a movement vector to one of eight direction indices for the current enemy.
	private void setDirection(int dx, int dy) {
	    if (dx < 0) {
	    	this.dirX = -1;
	        dx = 0 - dx;
	    } else {
	    	this.dirX = 1;
	    }
	    if (dy < 0) {
	    	this.dirY = -1;
	        dy = 0 - dy;
	    } else {
	    	this.dirY = 1;
	    }
	    // Tests on absolute values: 2*dy>=5*dx is a steep vector, 5*dy>=2*dx a diagonal one, else
	    // nearly flat; no division, so dx=0 is allowed.
	    if (2 * dy >= 5 * dx) {
	        this.enemies[this.entityIndex].index = 0;
	    } else if (5 * dy >= 2 * dx) {
	        this.enemies[this.entityIndex].index = 7;
	    } else {
	        this.enemies[this.entityIndex].index = 6;
	    }
	    if (this.dirX == -1) {
	    	// Mirrors the index across the vertical axis; the %8 keeps index 0 at 0.
	    	this.enemies[this.entityIndex].index = (8 - this.enemies[this.entityIndex].index) % 8;
	    }
	    if (this.dirY == -1) {
	    	// Mirrors across the horizontal axis: (12-index)%8, applied after the x mirror so both
	    	// signs combine.
	    	this.enemies[this.entityIndex].index = (8 - this.enemies[this.entityIndex].index + 4) % 8;
	    }
	}
	private void drawEnemyShots(Graphics graphics) {
	        // Maps below 4 and from 4 on draw different sets of shot kinds.
	        if (this.mapNumber < 4) {
	            this.entityIndex = 0;
	            // Only the first 40 of the 41 entries are walked.
	            while (this.entityIndex < 40) {
	                if (this.enemyShots[this.entityIndex].active) {
	                    switch (this.enemyShots[this.entityIndex].hitPoints) {
	                        case 0: {
	                            graphics.drawImage(this.sprites[hudBase + 20], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            break;
	                        }
	                        case 1: {
	                            graphics.drawImage(this.sprites[level1SpriteBase + 15], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            break;
	                        }
	                        case 2: {
	                            graphics.drawImage(this.sprites[hudBase + 21], this.enemyShots[this.entityIndex].x - 4, this.enemyShots[this.entityIndex].y - 4, 0);
	                            break;
	                        }
	                        case 3: {
	                            // Alternates two images every two frames; the frame counter is
	                            // advanced here while drawing.
	                            if (this.enemyShots[this.entityIndex].frame % 4 < 2) {
	                                graphics.drawImage(this.sprites[hudBase + 22], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            } else {
	                                graphics.drawImage(this.sprites[hudBase + 23], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            }
	                            ++this.enemyShots[this.entityIndex].frame;
	                            break;
	                        }
	                        case 4:
	                        case 10: {
	                            if (!this.enemyShots[this.entityIndex].dead) {
	                                this.drawEnemyShotFrame(graphics, hudBase + 30, 8, this.enemyShots[this.entityIndex].index);
	                                break;
	                            }
	                            // A dead entry counts its timer up each draw and switches image
	                            // every three ticks, then turns itself off at 12.
	                            ++this.enemyShots[this.entityIndex].timer;
	                            if (0 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 3) {
	                                graphics.drawImage(this.sprites[47], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            }
	                            if (3 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 6) {
	                                graphics.drawImage(this.sprites[48], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            }
	                            if (6 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 9) {
	                                graphics.drawImage(this.sprites[49], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            }
	                            if (9 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 12) {
	                                graphics.drawImage(this.sprites[50], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            }
	                            if (this.enemyShots[this.entityIndex].timer >= 12) {
	                                this.enemyShots[this.entityIndex].active = false;
	                                break;
	                            }
	                            break;
	                        }
	                        case 5: {
	                            if (!this.enemyShots[this.entityIndex].dead) {
	                                // Index 0 to 8 draws a number sprite; 9 and higher pick one of
	                                // two fixed images.
	                                if (this.enemyShots[this.entityIndex].index < 9) {
	                                    this.drawFrameAt(graphics, level2SpriteBase + 5, this.enemyShots[this.entityIndex].index, this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16);
	                                    break;
	                                }
	                                graphics.drawImage(this.sprites[(this.enemyShots[this.entityIndex].index == 9) ? (level2SpriteBase + 13) : (level2SpriteBase + 14)], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            } else {
	                                // Same countdown as above but with six images of two ticks
	                                // each, also ending at 12.
	                                ++this.enemyShots[this.entityIndex].timer;
	                                if (0 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 2) {
	                                    graphics.drawImage(this.sprites[51], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                }
	                                if (2 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 4) {
	                                    graphics.drawImage(this.sprites[52], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                }
	                                if (4 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 6) {
	                                    graphics.drawImage(this.sprites[53], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                }
	                                if (6 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 8) {
	                                    graphics.drawImage(this.sprites[54], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                }
	                                if (8 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 10) {
	                                    graphics.drawImage(this.sprites[55], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                }
	                                if (10 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 12) {
	                                    graphics.drawImage(this.sprites[56], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                }
	                                if (this.enemyShots[this.entityIndex].timer >= 12) {
	                                    this.enemyShots[this.entityIndex].active = false;
	                                    break;
	                                }
	                                break;
	                            }
	                        }
	                        case 6: {
	                            // Tick 1 flashes on even frames only; ticks 3 and 6 share one
	                            // image, and ticks beyond 7 draw nothing.
	                            if (this.enemyShots[this.entityIndex].tick == 0 || (this.enemyShots[this.entityIndex].tick == 1 && this.enemyShots[this.entityIndex].frame % 2 == 0)) {
	                                graphics.drawImage(this.sprites[hudBase + 24], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.enemyShots[this.entityIndex].tick == 2) {
	                                graphics.drawImage(this.sprites[hudBase + 25], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.enemyShots[this.entityIndex].tick == 3 || this.enemyShots[this.entityIndex].tick == 6) {
	                                graphics.drawImage(this.sprites[hudBase + 26], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.enemyShots[this.entityIndex].tick == 4) {
	                                graphics.drawImage(this.sprites[hudBase + 27], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.enemyShots[this.entityIndex].tick == 5) {
	                                graphics.drawImage(this.sprites[hudBase + 28], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.enemyShots[this.entityIndex].tick == 7) {
	                                graphics.drawImage(this.sprites[hudBase + 29], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            break;
	                        }
	                    }
	                }
	                ++this.entityIndex;
	            }
	        }
	        else {
	            this.entityIndex = 0;
	            while (this.entityIndex < 40) {
	                if (this.enemyShots[this.entityIndex].active) {
	                    switch (this.enemyShots[this.entityIndex].hitPoints) {
	                        case 0: {
	                            graphics.drawImage(this.sprites[hudBase + 20], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            break;
	                        }
	                        case 2: {
	                            graphics.drawImage(this.sprites[hudBase + 21], this.enemyShots[this.entityIndex].x - 4, this.enemyShots[this.entityIndex].y - 4, 0);
	                            break;
	                        }
	                        case 4:
	                        case 10: {
	                            if (!this.enemyShots[this.entityIndex].dead) {
	                                this.drawEnemyShotFrame(graphics, hudBase + 30, 8, this.enemyShots[this.entityIndex].index);
	                                break;
	                            }
	                            ++this.enemyShots[this.entityIndex].timer;
	                            if (0 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 3) {
	                                graphics.drawImage(this.sprites[47], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            }
	                            if (3 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 6) {
	                                graphics.drawImage(this.sprites[48], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            }
	                            if (6 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 9) {
	                                graphics.drawImage(this.sprites[49], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            }
	                            if (9 <= this.enemyShots[this.entityIndex].timer && this.enemyShots[this.entityIndex].timer <= 12) {
	                                graphics.drawImage(this.sprites[50], this.enemyShots[this.entityIndex].x - 8, this.enemyShots[this.entityIndex].y - 8, 0);
	                            }
	                            if (this.enemyShots[this.entityIndex].timer >= 12) {
	                                this.enemyShots[this.entityIndex].active = false;
	                                break;
	                            }
	                            break;
	                        }
	                        case 6: {
	                            if (this.enemyShots[this.entityIndex].tick == 0 || (this.enemyShots[this.entityIndex].tick == 1 && this.enemyShots[this.entityIndex].frame % 2 == 0)) {
	                                graphics.drawImage(this.sprites[hudBase + 24], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.enemyShots[this.entityIndex].tick == 2) {
	                                graphics.drawImage(this.sprites[hudBase + 25], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.enemyShots[this.entityIndex].tick == 3 || this.enemyShots[this.entityIndex].tick == 6) {
	                                graphics.drawImage(this.sprites[hudBase + 26], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.enemyShots[this.entityIndex].tick == 4) {
	                                graphics.drawImage(this.sprites[hudBase + 27], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.enemyShots[this.entityIndex].tick == 5) {
	                                graphics.drawImage(this.sprites[hudBase + 28], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            if (this.enemyShots[this.entityIndex].tick == 7) {
	                                graphics.drawImage(this.sprites[hudBase + 29], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                break;
	                            }
	                            break;
	                        }
	                        case 8: {
	                            // Plays for 16 frames, cycling three images every three frames,
	                            // then deactivates itself.
	                            if (this.enemyShots[this.entityIndex].frame <= 15) {
	                                graphics.drawImage(this.sprites[level5SpriteBase + 10 + this.enemyShots[this.entityIndex].frame / 3 % 3], this.enemyShots[this.entityIndex].x - 16, this.enemyShots[this.entityIndex].y - 16, 0);
	                                ++this.enemyShots[this.entityIndex].frame;
	                            }
	                            else {
	                                this.enemyShots[this.entityIndex].active = false;
	                            }
	                            break;
	                        }
	                        case 9: {
	                            // index is 1-based here, hence the minus one.
	                            this.drawEnemyShotDir(graphics, level5SpriteBase + 19, 8, this.enemyShots[this.entityIndex].index - 1);
	                            break;
	                        }
	                    }
	                }
	                ++this.entityIndex;
	            }
	        }
	    }
	private void drawPickups(Graphics graphics) {
	    this.entityIndex = 0;
	    // Only the first five of the six entries are drawn; item must be at least 1 to stay
	    // inside the HUD sprites.
	    while (this.entityIndex < 5) {
	        if (this.coins[this.entityIndex].active) {
	            // The same halfWidth is used for both axes, so the sprite is treated as square.
	            graphics.drawImage(this.sprites[hudBase + this.coins[this.entityIndex].item - 1], this.coins[this.entityIndex].x - this.coins[this.entityIndex].halfWidth + 2, this.coins[this.entityIndex].y - this.coins[this.entityIndex].halfWidth + 2, 0);
	        }
	       ++this.entityIndex;
	    }
	}
	private void drawScore(Graphics graphics) {
	    // Clamped to seven digits because the loop below draws at most seven.
	    if (this.player.score > 9999999) {
	        this.player.score = 9999999;
	    }
	    int remaining = this.player.score;
	    this.entityIndex = 0;
	    // Digits are drawn right to left from x=152, 8 pixels apart; leading zeros stop the loop,
	    // so 305 draws 5 at 152, 0 at 144 and 3 at 136.
	    while (this.entityIndex < 7) {
	        if (remaining == 0) {
	            // A score of zero still shows a single 0 in the rightmost place.
	            if (this.entityIndex == 0) {
	                this.drawClippedImage(graphics, 152 - 8 * this.entityIndex, 3, this.sprites[hudBase + 12], 72, 0, 8, 7);
	            }
	            return;
	        }
	        if (remaining % 10 != 0) {
	            // The sheet holds digits 1 to 9 at 8-pixel steps from x=0 and 0 at x=72; digit 3
	            // is cut from x=16.
	            this.drawClippedImage(graphics, 152 - 8 * this.entityIndex, 3, this.sprites[hudBase + 12], (remaining % 10 << 3) - 8, 0, 8, 7);
	        }
	        else {
	            this.drawClippedImage(graphics, 152 - 8 * this.entityIndex, 3, this.sprites[hudBase + 12], 72, 0, 8, 7);
	        }
	        remaining /= 10;
	        ++this.entityIndex;
	    }
	}
	private void drawSelectedItemMarker(Graphics graphics) {
	    if (this.heldItemCount != 0) {
	        // Drawn at the x that drawAmmo uses for slot selectedItemSlot, on the same row as the item
	        // icons.
	        graphics.drawImage(this.sprites[hudBase + 11], 176 - 17 * (this.selectedItemSlot + 1), 185, 0);
	    }
	}
	private void drawAmmo(Graphics graphics) {
	    this.cellIndex = 0;
	    while (this.cellIndex < 5) {
	        // A non-zero item code is at least 3, mapping to hudBase+2 onwards; slots fill right to
	        // left, 17 pixels apart from x=159.
	        if (this.itemQueue[this.cellIndex] != 0) {
	            graphics.drawImage(this.sprites[hudBase + 2 + this.itemQueue[this.cellIndex] - 3], 176 - 17 * (this.cellIndex + 1), 185, 0);
	        }
	        ++this.cellIndex;
	    }
	}
	private void drawHud(Graphics graphics) {
	        if (!this.hudHidden) {
	            // etcImages holds three images, so these offsets stay in range only while
	            // languageIndex is 0.
	            graphics.drawImage(etcImages[this.languageIndex * 3 + 1], 2, 202, 36);
	        }
	        graphics.drawImage(etcImages[this.languageIndex * 3], 2, 3, 0);
	        if ((this.midBossActive || this.finalBossActive) && !this.gameLost) {
	            graphics.drawImage(etcImages[this.languageIndex * 3 + 2], 2, 16, 0);
	            this.drawGauge(graphics);
	        }
	    }
	private void drawGauge(Graphics graphics) {
	    // Each mapNumber scales the boss's remaining health value into a bar width in pixels; maps
	    // without a case show an empty bar.
	    switch (this.mapNumber) {
	        case 1: {
	            if (this.midBossActive) {
	                this.gaugeWidth = this.enemies[this.bossIndex].health;
	            }
	            else {
	                this.gaugeWidth = this.enemies[this.bossIndex].health << 1;
	                this.gaugeWidth /= 3;
	            }
	            break;
	        }
	        case 2: {
	            this.gaugeWidth = this.enemies[this.bossIndex].health;
	            this.gaugeWidth /= 2;
	            break;
	        }
	        case 4: {
	            if (this.midBossActive) {
	                this.gaugeWidth = this.enemies[this.bossIndex].health << 1;
	                this.gaugeWidth /= 5;
	            }
	            else {
	                this.gaugeWidth = this.enemies[this.bossIndex].health << 1;
	                this.gaugeWidth /= 7;
	            }
	            break;
	        }
	        case 5: {
	            if (this.midBossActive) {
	                this.gaugeWidth = this.enemies[this.bossIndex].health;
	                this.gaugeWidth /= 4;
	            }
	            else {
	                this.gaugeWidth = this.enemies[this.bossIndex].health;
	                this.gaugeWidth /= 5;
	            }
	            break;
	        }
	        case 6: {
	            if (this.midBossActive) {
	                this.gaugeWidth = this.enemies[this.bossIndex].health * 12;
	                this.gaugeWidth /= 35;
	            }
	            else {
	                // The shift binds after both additions, so the whole sum of the boss and its
	                // isBoss parts is doubled before dividing by 15.
	                this.gaugeWidth = this.enemies[this.bossIndex].health + ((this.enemies[this.bossIndex + 1].isBoss ? this.enemies[this.bossIndex + 1].health : 0) + ((this.enemies[this.bossIndex + 2].isBoss ? this.enemies[this.bossIndex + 2].health : 0))) << 1;
	                this.gaugeWidth /= 15;
	            }
	            break;
	        }
	        default: {
	            this.gaugeWidth = 0;
	            break;
	        }
	    }
	    // When settings[2] is set the bar shrinks to two thirds, for example 30 becomes 20.
	    if (this.settings[2] != 0) {
	        this.gaugeWidth <<= 1;
	        this.gaugeWidth /= 3;
	    }
	    // The bar blinks on three frames of every eight (blinkFrame 5 to 7) once its width is 20
	    // or less.
	    this.blinkFrame = (this.blinkFrame + 1) % 8;
	    if (this.gaugeWidth <= 20 && this.blinkFrame >= 5) {
	        graphics.drawImage(this.sprites[hudBase + 10], 32, 16, 0);
	        graphics.setColor(255, 0, 0);
	    }
	    else {
	        graphics.drawImage(this.sprites[hudBase + 9], 34, 16, 0);
	        graphics.setColor(255, 0, 0);
	    }
	    graphics.fillRect(37, 19, this.gaugeWidth, 2);
	}
	private void drawHealthBar(Graphics graphics) {
	    // Health is clamped to 0..19 so the bar is at most 57 pixels (19*3).
	    if (this.player.health > 19) {
	        this.player.health = 19;
	    }
	    if (this.player.health < 0) {
	        this.player.health = 0;
	    }
	    this.blinkTimer = (this.blinkTimer + 1) % 8;
	    // Blinks in the lighter colour only while health is 4 or less and the player is still
	    // active.
	    if (this.player.health <= 4 && this.blinkTimer >= 5 && this.player.active) {
	        graphics.drawImage(this.sprites[hudBase + 6], 28, 4, 0);
	        graphics.setColor(108, 215, 255);
	    }
	    else {
	        graphics.drawImage(this.sprites[hudBase + 5], 28, 4, 0);
	        graphics.setColor(51, 102, 255);
	    }
	    graphics.fillRect(33, 7, this.player.health * 3, 2);
	}
	private void drawEnergyBar(Graphics graphics) {
	    // Energy bar of 17 cells: filled up to energyLevel, or blinking while energyPulse is set.
	    if (!this.energyPulse) {
	        // Seventeen 3-pixel cells; the full cell is cut from x=0 and the empty one from x=30
	        // of the same sheet.
	        for (int i = 0; i < 17; ++i) {
	            if (i < this.energyLevel) {
	                this.drawClippedImage(graphics, 28 + i * 3, 193, this.sprites[hudBase + 7], 0, 0, 3, 8);
	            }
	            else {
	                this.drawClippedImage(graphics, 28 + i * 3, 193, this.sprites[hudBase + 7], 30, 0, 3, 8);
	            }
	        }
	    }
	    else {
	        // While energyPulse is set the whole bar alternates every four frames between two
	        // images, ignoring energyLevel.
	        this.energyBlink = (this.energyBlink + 1) % 8;
	        if (this.energyBlink < 4) {
	            for (int i = 0; i < 17; ++i) {
	                this.drawClippedImage(graphics, 28 + i * 3, 193, this.sprites[hudBase + 8], 0, 0, 3, 8);
	            }
	        }
	        else {
	            for (int i = 0; i < 17; ++i) {
	                this.drawClippedImage(graphics, 28 + i * 3, 193, this.sprites[hudBase + 7], 0, 0, 3, 8);
	            }
	        }
	    }
	}
	/**
	 * 外枠文字描画ヘルパ — Outer frame text
	 */
	private void drawOutlinedText(Graphics g, String text, int fillColor, int outlineColor) {
		// Four copies shifted one pixel left, right, down and up in the outline colour, then the
		// text on top; anchor 17 is HCENTER|TOP, so x=88 centres the text.
		g.setFont(this.smallFont);
		g.setColor(outlineColor);
		g.drawString(text, 87, 102, 17);
		g.drawString(text, 89, 102, 17);
		g.drawString(text, 88, 103, 17);
		g.drawString(text, 88, 101, 17);
		g.setColor(fillColor);
		g.drawString(text, 88, 102, 17);
	}
	private void drawStartMessage(Graphics g) {
		// Colours are packed 0xRRGGBB integers; the first is the fill, the second the outline.
		drawOutlinedText(g, TextResources.getText(52), 16579836, 254);
	}
	private void drawGameOverMessage(Graphics g) {
		drawOutlinedText(g, TextResources.getText(53), 16719872, 7942929);
		drawFooter(g);
	}
	private void drawStageClearMessage(Graphics g) {
		drawOutlinedText(g, TextResources.getText(54), 16579836, 254);
	}
	private void drawClippedImage(Graphics graphics, final int x, final int y, final Image image, final int srcX, final int srcY, final int clipWidth, final int clipHeight) {
	    // Draws one 8x7 or similar cell of a sprite sheet by clipping, then restores the full
	    // 176x204 screen clip; later drawing depends on that reset.
	    graphics.setClip(x, y, clipWidth, clipHeight);
	    graphics.drawImage(image, x - srcX, y - srcY, 0);
	    graphics.setClip(0, 0, 176, 204);
	}
	private void initArrays() {
		this.player = new SpriteState();
	    // Each array is one entry longer than the loops above walk; every entry is created here so
	    // the draw code never meets null.
	    this.shots = new SpriteState[26];
	    this.enemies = new SpriteState[25];
	    this.enemyShots = new SpriteState[41];
	    this.coins = new SpriteState[6];
	    this.explosionCells = new SpriteState[31];
	    this.itemQueue = new int[5];
	    this.shotSlots = new int[26];
	    this.bulletSlot = new int[41];
	    // The player starts with a 2x2 half size and hitDamage 2.
	    this.player.halfWidth = 2;
	    this.player.halfHeight = 2;
	    this.player.hitDamage = 2;
	    this.player.dead = false;
	    for (this.loopIndex = 0; this.loopIndex < 26; ++this.loopIndex) {
	    	this.shots[this.loopIndex] = new SpriteState();
	    }
	    for (this.loopIndex = 0; this.loopIndex < 25; ++this.loopIndex) {
	    	this.enemies[this.loopIndex] = new SpriteState();
	    }
	    for (this.loopIndex = 0; this.loopIndex < 41; ++this.loopIndex) {
	    	this.enemyShots[this.loopIndex] = new SpriteState();
	    }
	    for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
	    	this.coins[this.loopIndex] = new SpriteState();
	    }
	    for (this.loopIndex = 0; this.loopIndex < 31; ++this.loopIndex) {
	    	this.explosionCells[this.loopIndex] = new SpriteState();
	    }
	    for (this.loopIndex = 0; this.loopIndex < 5; ++this.loopIndex) {
	    	this.itemQueue[this.loopIndex] = 0;
	    }
	    this.levelNumber = 0;
	    this.mapNumber = 0;
	}
	/**
	 * Unlike initArrays this keeps the arrays and only resets the player and counters, so health
	 * starts full at 19 and score at 0.
	 */
	private void resetLevel() {
	    this.player.active = true;
	    this.player.hitPoints = 0;
	    this.player.health = 19;
	    this.player.dead = false;
	    this.player.score = 0;
	    for (this.loopIndex = 0; this.loopIndex < 5; ++this.loopIndex) {
	    	this.itemQueue[this.loopIndex] = 0;
	    }
	    this.levelNumber = 0;
	    this.mapNumber = 0;
	    this.selectedItemSlot = 0;
	    this.heldItemCount = 0;
	    this.stageFlag = false;
	}
	public int[] statusValues = new int[25];
	public static final short[] moveRows = {176, 155, 157, 139, 145, 186}; // rows of each move table
	public static final short[] moveColumns = {44, 41, 41, 143, 86, 218}; // columns of each move table
	static final short[] moveDataLengths = {2868, 2664, 2781, 2367, 3135, 2934};
	public int dialogCursor = 0;
	public boolean bossEngaged = false;
	public boolean bossFinished = false;
	public final short[] offsetTable =
	{
	    -27, 12, 35, -35, 19, 27, -12, -4, 4, -19
	};

	// Reloads the move table unless the one for the current mapNumber is already loaded
	private void loadMoveData()
	{
		// The cache check uses moveTableMarker as the loaded-map marker. Only maps 1 and 2 ever set a
		// matching value (1 and 16), so maps 3 to 6 reload their table on every call. The 256,
		// 16384, 65536 and 1048576 tests can never match, because a byte holds at most 127.
		if ((moveTableMarker != 1 || mapNumber != 1) && (moveTableMarker != 16 || mapNumber != 2) && (moveTableMarker != 256 || mapNumber != 3) && (moveTableMarker != 16384 || mapNumber != 4)
				&& (moveTableMarker != 65536 || mapNumber != 5) && (moveTableMarker != 1048576 || mapNumber != 6))
		{
			moveTable = null;
			// mapNumber must be in 1..6 here. Any other value indexes outside moveRows and
			// moveColumns and throws before the read.
			moveTable = new byte[moveRows[mapNumber - 1]][moveColumns[mapNumber - 1]];
			try
			{
				// Read failures are swallowed, so the table stays allocated but may be zero-filled
				// or partly filled. moveTableMarker is updated below whether or not the read succeeded.
				loadMapData("/Move" + mapNumber + ".dat", moveTable, moveRows[mapNumber - 1], moveDataLengths[mapNumber - 1]);
			}
			catch (Exception e)
			{
			}
			// Only maps 1 and 2 record a marker that the check above recognises. The other
			// maps write 0 and so always fall through to a fresh load.
			if (mapNumber == 1)
			{
				moveTableMarker = 1;
			}
			else if (mapNumber == 2)
			{
				moveTableMarker = 16;
			}
			else if (mapNumber == 3)
			{
				moveTableMarker = 0;
			}
			else if (mapNumber == 4)
			{
				moveTableMarker = 0;
			}
			else if (mapNumber == 5)
			{
				moveTableMarker = 0;
			}
			else if (mapNumber == 6)
			{
				moveTableMarker = 0;
			}
			// The tile map is reloaded only after a table load. Callers that cleared
			// mapTileData get a new one only when this branch runs.
			mapTileData = loadMapTile();
			// The previous table was nulled before allocating the new one. The gc and short delay
			// give the heap a chance to reclaim it before later image loads.
			System.gc();
			sleepFor(10);
		}
	}

	public void loadGameImages()
	{
		// State 137 is the loading screen; setting it before the first repaint lets the progress
		// bar show while slots are cleared. The method only switches to play (state 3) if nothing
		// changed the state during loading.
		gameState = 137;
		loadingPercent = 0;
		repaint();
		this.serviceRepaints();
		pageTexts = null;
		for (int i = 0; i < faceImages.length; i++)
		{
		    faceImages[i] = null;
		}
		// Every sprite slot is cleared, so each guarded load below always runs on this path. The
		// later null checks matter only if the loads are reordered.
		for (int i = 0; i < commonImageSlots + extraImageSlots; i++)
		{
			sprites[i] = null;
		}
		System.gc();
		sleepFor(500);
		if (etcImages[0] == null)
		{
			System.out.println("load etc=============");
			loadImages("/etc.dat", etcImages, 0, 0, etcImages.length);
		}
		if (sprites[firstCommonIndex] == null)
		{
			System.out.println("load common0=============");
			// Common images fill slots 0..62 and 63..104, which adds up to commonImageSlots (105).
			// Level images start just past each chapter base.
			loadImages("/part00.dat", sprites, 0, firstCommonIndex, 63);
		}
		System.gc();
		sleepFor(100);
		if (sprites[effectSpriteBase] == null)
		{
			System.out.println("load common1=============");
			loadImages("/part01.dat", sprites, 0, effectSpriteBase, 42);
			// Level 5 discards slots 85..92 of the common set right after loading them.
			if (levelNumber == 5)
			{
				for (int i = 85; i < 93; i++)
				{
					sprites[i] = null;
				}
			}
		}
		System.gc();
		sleepFor(100);
		if (levelNumber == 1)
		{
			// Per-level counts must fit below 222 (commonImageSlots + extraImageSlots). For
			// example, level 5 writes 195..221, which is 27 slots ending exactly at the array end.
			loadImages("/part1.dat", sprites, 1, level1SpriteBase + 1, 15);
		}
		else if (levelNumber == 2)
		{
			loadImages("/part2.dat", sprites, 1, level2SpriteBase + 1, 31);
		}
		else if (levelNumber == 3)
		{
			// Level 3 reads part4.dat, and levels 4 and 5 read part5 and part6. File numbers are
			// one ahead of level numbers from level 3 on.
			loadImages("/part4.dat", sprites, 1, level3SpriteBase + 1, 28);
		}
		else if (levelNumber == 4)
		{
			loadImages("/part5.dat", sprites, 1, level4SpriteBase + 1, 11);
		}
		else if (levelNumber == 5)
		{
			loadImages("/part6.dat", sprites, 1, level5SpriteBase + 1, 27);
		}
		if (gameState == 137)
		{
			loadingPercent = 100;
			repaint();
			this.serviceRepaints();
			sleepFor(500);
			gameState = 3;
			repaint();
			this.serviceRepaints();
		}
	}
	
	public void initTitleScreen()
	{
	    System.out.println("init title============================");
	    // The state before loading is kept so that the branch below can tell a finished stage
	    // (state 4) from a normal return to title.
	    savedScreenId = gameState;//hold scene id
		gameState = 137;
		loadingPercent = 0;
		repaint();
		this.serviceRepaints();
	    stageCleared = false;
		int i;
		// Each group is released with its own gc and delay, so that several large image groups are
		// never all waiting for collection at once.
		for (i = 0; i < etcImages.length; i++)
		{
		    etcImages[i] = null;
		}
		System.gc();
		sleepFor(1000);
		for (i = 0; i < faceImages.length; i++)
		{
		    faceImages[i] = null;
		}
		System.gc();
		sleepFor(1000);
		for (i = 0; i < commonImageSlots + extraImageSlots; i++){
			sprites[i] = null;
		}
		System.gc();
		sleepFor(1000);
	    {
	    	// Only the first image of the current level's set (index 0 of the level file) is
	    	// loaded into the chapter base slot. It is presumably a title preview, and the rest is
	    	// loaded by loadGameImages.
	    	loadImages("/ttl.dat", titleImages, 0, 0, titleImages.length);
	    	loadImages("/menu.dat", menuImages, 0, 0, menuImages.length);
	    	if (levelNumber == 1)
	    	{
				if (sprites[level1SpriteBase] == null)
				{
					loadImages("/part1.dat", sprites, 0, level1SpriteBase, 1);
				}
	    	}
	    	else if (levelNumber == 2)
	    	{
				if (sprites[level2SpriteBase] == null)
				{
					loadImages("/part2.dat", sprites, 0, level2SpriteBase, 1);
				}
	    	}
	    	else if (levelNumber == 3)
	    	{
				if (sprites[level3SpriteBase] == null)
				{
					loadImages("/part4.dat", sprites, 0, level3SpriteBase, 1);
				}
	    	}
	    	else if (levelNumber == 4)
	    	{
				if (sprites[level4SpriteBase] == null)
				{
					loadImages("/part5.dat", sprites, 0, level4SpriteBase, 1);
				}
	    	}
	    	else if (levelNumber == 5)
	    	{
				if (sprites[level5SpriteBase] == null)
				{		    
					loadImages("/part6.dat", sprites, 0, level5SpriteBase, 1);
				}
	    	}
	    	// Coming from state 4 advances to the next level and resets stage state. This is the
	    	// same work advanceChapter does, without the chapter-flag handling, so edits must be
	    	// mirrored in both places.
	    	if (savedScreenId == 4)
	    	{
	    		bossMusicOn = false;
	    		clearMusicOn = false;
	    		deathMusicOn = false;
	    		mapTileData = null;
	    		System.gc();
	    		levelNumber++;//next level
	    		// mapNumber skips 3: levels 1,2 use maps 1,2 and levels 3,4,5 use maps 4,5,6.
	    		// Level 6 or higher would give mapNumber 7 and overflow the move tables.
	    		if (levelNumber < 3)
	    		{
	    	    	mapNumber = levelNumber;
	    		}
	    		else
	    		{
	    	    	mapNumber = levelNumber+1;
	    		}
	    		skipNextLoad = false;
        		loadMoveData();
	    		for (i = 0; i < 6; i++)
	    		{
	    			// Six tile strips are rendered per mapNumber, three apart. For example, mapNumber 4
	    			// renders 4, 7, 10, 13, 16 and 19.
	    			renderColumn(mapNumber + 3*i);
	    		}

	            scrollTicks = 0;

	    		player.x = 88;
	    		player.y = 172;
	            spawnIndex = 0;
	            stageClock = 0;
	            loopIndex = 0;
				// The loop bounds 25, 24, 40, 5 and 30 must not exceed the lengths of shots,
				// enemies, enemyShots, coins and explosionCells. loopIndex is a shared field, so it
				// is reset before each loop.
				while (loopIndex<25)
				{
					shots[loopIndex].active = false;
					loopIndex ++;
				}

	            loopIndex = 0;
				while (loopIndex < 24)
				{
					enemies[loopIndex].active = false;
					loopIndex ++;
				}
	            loopIndex = 0;
				while (loopIndex<40)
				{
					enemyShots[loopIndex].active = false;
					loopIndex ++;
				}

	            loopIndex = 0;
				while (loopIndex<5)
				{
					coins[loopIndex].active = false;
					loopIndex ++;
				}
	            loopIndex = 0;
				while (loopIndex < MAX_SPRITE_CELLS)
				{
					explosionCells[loopIndex].active = false;
					loopIndex ++;
				}

	            bossAttackActive = false;
	            hitFrontActive = false;
	            hitBelowActive = false;
	            hitAroundActive = false;
	            poweredUp = false;
	            midBossActive = false;
	            finalBossActive = false;
	            fireArmed = false;
	            chargeAttackActive = false;
	            bossEngaged = false;
	            bossFinished = false;
	            shieldActive = false;
	            gameLost = false;
	            stageCleared = false;
	            blinking = false;
	            energyPulse = false;
	            chargeAttackTick = 0;
	            fireReleased = false;
	            energyLevel = 0;
	            hudHidden = false;
	            animPaused = false;//animation pause
	            leavingStage = false;
	            dialogLine = 0;
	            currentIndex = 0;
	            menuOpen = false;

	            lane = 0;
	    		enemiesSpawned = 0;
	    		killCount = 0;

	            // -100 is kept as the "no key" value for lastKey, distinct from any real key
	            // code, which are all non-negative after Math.abs.
	            lastKey = -100;
	            clearTicks = 0;
	            scrollOffset = 0;

	    		player.pickupFlash = false;
	    	}
		}
		
	    if (gameState == 137)
	    {
			loadingPercent = 100;
			repaint();
			this.serviceRepaints();
			sleepFor(500);
			// Title is state 2. The change happens only if the state is still 137, so a state
			// switch made during loading is left alone.
			gameState = STATE_MENU;
	        playSound(0);
	    	inTitleMenu = false;

			repaint();
			this.serviceRepaints();
	    }
	}

	private void advanceChapter(boolean forTitleScreen)
	{
		bossMusicOn = false;
		clearMusicOn = false;
		deathMusicOn = false;
		mapTileData = null;
		System.gc();
		levelNumber++;//next level
			
		if (levelNumber < 3)
		{
			mapNumber = levelNumber;
		}
		else
		{
			mapNumber = levelNumber+1;
		}
    		
		// The loading screen is shown only when leaving a real screen (state above 1).
		// skipNextLoad suppresses it once and is cleared here.
		if (gameState > 1 && !this.skipNextLoad)
		{
			savedScreenId = gameState;//hold scene id
			gameState = 137;
			loadingPercent = 0;
			repaint();
			this.serviceRepaints();
		}
		else if (this.skipNextLoad)
		{
			skipNextLoad = false;//reset
		}
		if (levelNumber == 1)
		{
			chapter2Loaded = false;
			chapter3Loaded = false;
			chapter4Loaded = false;
			chapter5Loaded = false;
	    	// With forTitleScreen false, level data is always loaded again. With forTitleScreen true,
	    	// a chapter already marked loaded is skipped. The other chapters' flags are cleared so that
	    	// returning to them loads again.
	    	if (!chapter1Loaded||!forTitleScreen){//prevent double loading
	    		loadStageImages(1,forTitleScreen);
	    		chapter1Loaded = true;
	    	}
		}
		else if (levelNumber == 2)
		{
			chapter1Loaded = false;
			chapter3Loaded = false;
			chapter4Loaded = false;
			chapter5Loaded = false;
			if (!chapter2Loaded||!forTitleScreen){
				loadStageImages(2,forTitleScreen);
				chapter2Loaded = true;
			}
		}
		else if (levelNumber == 3)
		{
			chapter1Loaded = false;
			chapter2Loaded = false;
			chapter4Loaded = false;
			chapter5Loaded = false;
			if (!chapter3Loaded||!forTitleScreen){
				loadStageImages(3,forTitleScreen);
				chapter3Loaded = true;
			}
		}
		else if (levelNumber == 4)
		{
			chapter1Loaded = false;
			chapter2Loaded = false;
			chapter3Loaded = false;
			chapter5Loaded = false;
			if (!chapter4Loaded||!forTitleScreen){
				loadStageImages(4,forTitleScreen);
				chapter4Loaded = true;
			}
		}
		else if (levelNumber == 5)
		{
			chapter1Loaded = false;
			chapter2Loaded = false;
			chapter3Loaded = false;
			chapter4Loaded = false;
			if (!chapter5Loaded||!forTitleScreen){
				loadStageImages(5,forTitleScreen);
				chapter5Loaded = true;
			}
		}
    	loadMoveData();
		for (int i = 0; i < 6; i++)
		{
			renderColumn(mapNumber + 3*i);
		}
		
        scrollTicks = 0;
		player.x = 88;
		player.y = 172;
        spawnIndex = 0;
        stageClock = 0;
        loopIndex = 0;
		while (loopIndex<25)
		{
			shots[loopIndex].active = false;
			loopIndex ++;
		}

        loopIndex = 0;
		while (loopIndex < 24)
		{
			enemies[loopIndex].active = false;
			loopIndex ++;
		}
        loopIndex = 0;
		while (loopIndex<40)
		{
			enemyShots[loopIndex].active = false;
			loopIndex ++;
		}

        loopIndex = 0;
		while (loopIndex<5)
		{
			coins[loopIndex].active = false;
			loopIndex ++;
		}
        loopIndex = 0;
		while (loopIndex < MAX_SPRITE_CELLS)
		{
			explosionCells[loopIndex].active = false;
			loopIndex ++;
		}

        bossAttackActive = false;
        hitFrontActive = false;
        hitBelowActive = false;
        hitAroundActive = false;
        poweredUp = false;
        midBossActive = false;
        finalBossActive = false;
        fireArmed = false;
        chargeAttackActive = false;
        bossEngaged = false;
        bossFinished = false;
        shieldActive = false;
        gameLost = false;
        stageCleared = false;
        blinking = false;
        energyPulse = false;
        chargeAttackTick = 0;
        fireReleased = false;
        energyLevel = 0;
        hudHidden = false;
        animPaused = false;//animation pause
        leavingStage = false;
        dialogLine = 0;
        currentIndex = 0;
        menuOpen = false;

        lane = 0;
		enemiesSpawned = 0;
		killCount = 0;

        lastKey = -100;
        clearTicks = 0;
        scrollOffset = 0;

		player.pickupFlash = false;
		if (gameState == 137)
		{
			loadingPercent = 100;
			repaint();
			this.serviceRepaints();
			sleepFor(500);
			// The saved id is overwritten at once. After a chapter advance the game always resumes
			// in play state 3, with the HUD hidden while the intro dialog runs.
			gameState = savedScreenId;
			gameState = 3;
	        dialogIndex = 0;
	        hudHidden = true;
	        startDialog();
			repaint();
			this.serviceRepaints();
			System.out.println("initdialog===============4");
		}
	}

	protected void keyPressed(int keyCode)
	{
		// Key codes are folded to positive so that negative soft-key codes match the same cases as
		// their absolute values.
		int key = Math.abs(keyCode);
 		// While a start, slide-out, ending, exit or menu selection is pending, all key input is
 		// dropped until the run loop handles the request.
 		if (slidingIn||isSlidingOut||foldingIn||exitRequested||menuDelayActive)
 		{
 			return;
 		}
		switch (gameState)
		{
			case 1:
				repaint();
				return;
			case STATE_MENU:
				if (!inLoadModePick && !inSoundDialog && !inChoiceDialog && !inLoadLevelPick && !isSlidingOut)
				{
					// On the title screen with no dialog open, keys 22, 20 and 53 start the game.
					// Once the title menu is open, every key goes to menu navigation instead.
					if (key != KEY_SOFT_RIGHT && key != KEY_SELECT && key != 53 || inTitleMenu)
					{
						if (!inTitleMenu)
						{
							if (key == KEY_SOFT_LEFT)
							{
								isSlidingOut = true;
								return;
							}
							break;
						}
						handleTitleMenuKey(key);
						return;
					}
					slidingIn = true;
					return;
				}
				if (inChoiceDialog)
				{
					handleChoiceKey(key);
					return;
				}
				if (inLoadModePick)
				{
					handleLoadModeKey(key);
					return;
				}
				if (inLoadLevelPick)
				{
					handleLoadLevelKey(key);
					return;
				}
				handleSoundToggleKey(key);
				return;
	        case 3:
				if (menuOpen == true)
				{
					if (!inLoadModePick && !inSoundDialog && !inChoiceDialog && !inLoadLevelPick)
					{
						if (gameLost)
						{
							handleGameOverMenuKey(key);
							return;
						}
						handlePauseMenuKey(key);
						return;
					}
					if (inChoiceDialog)
					{
						handleChoiceKey(key);
						return;
					}
					if (inLoadModePick)
					{
						handleLoadModeKey(key);
						return;
					}
					if (inLoadLevelPick)
					{
						handleLoadLevelKey(key);
						return;
					}

					handleSoundToggleKey(key);
					return;
				}
				// Each key press in play is recorded before dispatch. Both the digit codes (50,
				// 52, 54, 56, 53) and the direction codes map to the same action.
				lastKey = key;
		    	switch (key)
		        {
					case 1:
					case 50:
						upHeld = true;
						return;
					case 2:
					case 52:
						leftHeld = true;
						return;
		            case 5:
		            case 54:
		                rightHeld = true;
		                return;
		            case 6:
		            case 56:
		                downHeld = true;
		                return;
					case KEY_SELECT:
					case 53:
						firePressed = true;
		                return;
					case KEY_SOFT_LEFT:
		                if (hudHidden)
		                {
							// Dialog text advances two entries per press. When the pages run out
							// the next line is wrapped, and after the last line the dialog closes.
							pageIndex += 2;
							if (pageIndex >= pageTexts.length)
							{
			                	lineIndex++;
								if (lineIndex >= lineCount)
								{
									gameState = 3;
									exitRequested = true;
									inChoiceDialog = false;
									inLoadLevelPick = false;
									System.out.println("unfold 3");
									return;
								}
								wrapCurrentLine();
								pageIndex = 0;
								return;
							}
							return;
		                }
		                inChoiceDialog = false;
		                inLoadLevelPick = false;
		                menuOpen = true;
		                startPanelSlide(
		                    (smallFont.getHeight()+1)*6 + 8+ 38);
		                if (gameLost)
		                {
		                    menuCursor = 1;
		                    return;
		                }
		                menuCursor = 0;
		                return;
	                case KEY_SOFT_RIGHT:
		                if (hudHidden)
		                {
		                	exitRequested = true;
		                    inChoiceDialog = false;
		                    inLoadLevelPick = false;
			        		System.out.println("unfold 2");
			        		return;
		                }
		                return;
	                case 49:
	                	key1Pressed = true;
	                	return;
	                case 51:
	                	key3Pressed = true;
	                	return;
	                default:
	                	return;
		        }

			case 4:
	            if (!menuOpen)
	            {
			        lastKey = key;
				    keyHeld = true;
				    return;
	            }
	            break;
			case 6:
				handleScrollKey(key);
				return;
			case 7:
			case 8:
				if (key == KEY_SOFT_LEFT||key == KEY_SELECT)
				{
					gameState = this.previousScreenId;
				}
				break;
			case 2000:
				gameState = 0;
				return;
			default:
				break;
		}
	}

	private void updateSoftKeys()
	{
		switch (gameState)
		{
	    case 1:
	    	setCommandIndices(-1, -1);
			return;
	    case STATE_MENU:
	    	if (inTitleMenu)
	    	{
	    		if (inSoundDialog)
	    		{
	    			setCommandIndices(1, 0);
	    			return;
	    		}
	    		setCommandIndices(1, 2);
	    		return;
	    	}
            setCommandIndices(4, 3);
            return;
		case 3:
			if (menuOpen == true)
			{
	            if (inSoundDialog)
	        	{
                   setCommandIndices(1, 0);
                   return;
	        	}
	            if (!inChoiceDialog && !inLoadModePick && !inLoadLevelPick)
	            {
	            	setCommandIndices(gameLost ? -1 : 1, 2);
	            	return;
	            }
	            setCommandIndices(1, 2);
	            return;
	        }
	        if (hudHidden)
	        {
	    		setCommandIndices(10, 8);
	    		return;
	        }
	        if (gameLost)
        	{
	    		setCommandIndices(4, -1);
	    		return;
            }
	        setCommandIndices(-1, -1);
			return;
	    case 4:
	    	// After resultStep 10, the softkeys shown here differ depending on whether the game has
	    	// been completed or the next load was skipped.
	    	if (resultStep > 10)
	    	{
	    		if (!gameCompleted && !this.skipNextLoad)
	    		{
	    			setCommandIndices(7, -1);
	    			return;
	    		}
	    		setCommandIndices(6, -1);
	    		return;
	    	}
	        setCommandIndices(8, -1);
	        return;
	    case 6:
		case 7:
		case 8:
		case 71:
			setCommandIndices(1, -1);
			return;
		case 2000:
			resetTimer();
    		break;
		default:
			break;
		}
	}
	
	private void handleChoiceKey(int key)
	{
		switch (key)
		{
			case 1:
			case 6:
				if (difficultyChoice == 0)
				{
					difficultyChoice= 1;
				}
				else
				{
					difficultyChoice= 0;
				}
				return;
	        case 49:
	        case 50:
	        case KEY_SOFT_RIGHT:
	        case KEY_SELECT:
	        	// Digit keys 1 and 2 (codes 49 and 50) pick a choice directly; the other confirm
	        	// keys keep the current choice. Byte 2 is written and saved at once.
	        	if (key >= 49 && key <= 50)
	        	{
	        		difficultyChoice = key - 49;
	        	}
	        	
				settings[2] = (byte)(this.difficultyChoice);

	        	saveProgress(0);
	        	if (gameState == STATE_MENU)
	        	{
		        	newGameRequested = true;
		        	choicePending = true;
	        	}
	        	else
	        	{
					choicePending = true;
					exitRequested = true;
	        	    pendingNewGame = true;
	        	}

				return;
			case KEY_SOFT_LEFT:
				inChoiceDialog = false;
                if (this.menuOpen == true)//game menu
                {
					startPanelSlide((smallFont.getHeight(  )+1)*6  + 8+ 38 );
                }
                return;
		}
		return;
	}

	private void handleScrollKey(int key)
	{
		if (key == 1 || key == 50)
		{
			if (helpScrollRow > 0)
			{
				helpScrollRow--;
				repaint();
			}
			return;
		}
		
		if (key == 6 || key == 56)
		{
			// Scrolling stops when the last row is visible. When the list is shorter than
			// visibleRows the bound is negative, and no scrolling happens.
			if (helpScrollRow < (helpLines.length - visibleRows))
			{
				helpScrollRow++;
				repaint();
			}
			return;
		}
		
		if (key == KEY_SOFT_LEFT||key == KEY_SELECT)
		{
			gameState = this.previousScreenId;
		}
		return;
	}
	
	private void handleTitleMenuKey(int key)
	{
		switch(key)
		{
			case 50:
			case 1:
				// The title menu cursor wraps within 1..7. Index 7 is quit in activateMenuItem.
				menuCursor--;
				if (menuCursor == 0)
				{
					menuCursor = 7;//last one
					return;
				}
				return;
			case 56:
			case 6:
				menuCursor++;
				if (menuCursor == 8)
				{
					menuCursor = 1;//first one
					return;
				}
				return;
			case 53:
			case KEY_SOFT_RIGHT:
			case KEY_SELECT:
				menuDelayActive = true;
				return;
			case KEY_SOFT_LEFT:
            	if (this.gameState == STATE_MENU)
            	{
        			inTitleMenu = false;
            	}
				return;
			default:
				break;
		}	
	}

	private void handlePauseMenuKey(int key)
	{
		if (key == 1)
		{
			menuCursor--;
			// The in-game menu wraps within 0..6. Digit keys 1 to 7 select entries 0..6 directly.
			if (menuCursor == -1)
			{
				menuCursor = 6;		
				return;
			}
			return;
		}
		
		if (key == 6)
		{
			menuCursor++;
			if (menuCursor == 7)
			{
				menuCursor = 0;
				return;
			}
			return;
		}
		
		if ((key >= 49 && key <= 55)
			|| key == KEY_SOFT_RIGHT
			|| key == KEY_SELECT)
		{
			if (key >= 49 && key <= 55)
			{
				menuCursor = key - 49;
			}
			
			activateMenuItem();
			return;
		}
		// Leaving the menu picks the music track from the flags in priority order: bossMusicOn, then
		// deathMusicOn, then clearMusicOn, then the default.
		if (key == KEY_SOFT_LEFT || key == -8)			
		{
			exitRequested = true;
			System.out.println("unfold 5");
			switch (gameState)
			{
			case 3:
				if (bossMusicOn == true)
				{
					playSound(2);
					return;
				}
				if (deathMusicOn == true)
				{
					playSound(4);
					return;
				}
				if (clearMusicOn == true)
				{
					playSound(3);
					return;
				}
	            playSound(1);
	            return;
			case 4:
				playSound(3);
				break;
			default:
				break;
			}
			return;
		}
	}

	private void handleGameOverMenuKey(int key)
	{
		if (key == 1)
		{
			menuCursor--;
			// The game-over menu skips entry 0 and wraps within 1..6. Digit keys 1 to 6 therefore
			// map to entries 1..6, hence key - 48.
			if (menuCursor == 0)
			{
				menuCursor = 6;
				return;
			}
			return;
		}
		if (key == 6)
		{
			menuCursor++;
			if (menuCursor == 7)
			{
				menuCursor = 1;
				return;
			}
			return;
		}
		if ((key >= 49 && key <= 54)
			|| key == KEY_SOFT_RIGHT
			|| key == KEY_SELECT)
		{
			if (key >= 49 && key <= 54)
			{
				menuCursor = key - 48;
			}
			activateMenuItem();
			return;
		}

		if (key == KEY_SOFT_LEFT)			
		{
        	if (this.gameState == STATE_MENU)
        	{
    			inTitleMenu = false;
        	}
		}
	}

	private void activateMenuItem()
	{
		// Entry 0 resumes play. It does nothing further when the HUD is hidden, so a dialog in
		// progress is not disturbed.
		if (menuCursor == 0)
		{
			exitRequested = true;
			System.out.println("unfold 6");
			if (gameState == 3)
			{
				if (bossMusicOn == true)
				{
					playSound(2);
					return;
				}
				if (deathMusicOn == true)
				{
					playSound(4);
					return;
				}
				if (clearMusicOn == true)
				{
					playSound(3);
					return;
				}
				if (hudHidden == true)
				{
					return;
				}
		        playSound(1);
		        return;
			}
			return;
		}

	    if (menuCursor == 1)
		{
	    	openChoiceDialog();
			return;
		}

		if (menuCursor == 2)
		{
			loadModeChoice = 0;
			inLoadModePick  = true;
			// Two-row panels use (h+1)*2 + 46. For example, a 12 px font gives 72.
			startPanelSlide((smallFont.getHeight()+1 << 1)+8+ 38  );
			return;
		}
		
		if (menuCursor == 3)
		{
			helpScrollRow = 0;
			previousScreenId = gameState;
			gameState = 6;
			return;
		}
		if (menuCursor == 4)
		{
			previousScreenId = gameState;
			gameState = 8;
			return;
		}
		if (menuCursor == 5)
		{
            dialogCursor = 0;
			inSoundDialog  = true;
			startPanelSlide(
					(smallFont.getHeight()+1 << 1)+8+ 38  );
			return;
		}
		if (menuCursor == 6)
		{
	        if (menuOpen == false)
	        {
		        previousScreenId = gameState;
	    		gameState = 7;
	    		return;
	        }
	        // From the in-game menu, entry 6 closes the menu and returns to the title, which
	        // reloads the title images.
	        menuOpen = false;
        	if (gameState == 3)
        	{
        		initTitleScreen();
        		return;
        	}
			return;
		}
		
		if (menuCursor == 7) //quit
		{
			midlet.destroyApp(false);
			midlet.notifyDestroyed();			
			return;
		}
	}
	
	private void openChoiceDialog()
	{
		this.difficultyChoice= 0;
		inChoiceDialog = true;
		startPanelSlide(
				(smallFont.getHeight()+1 << 1)+8+ 38  );
	}
	
	private void handleLoadModeKey(int key)
	{
		switch(key)
		{
			case 1:
			case 6:
				if (loadModeChoice== 0)
				{
					loadModeChoice= 1;
				}
				else
				{
					loadModeChoice= 0;
				}
				return;
			case 49:
			case 50:
			case KEY_SOFT_RIGHT:
			case KEY_SELECT:
				if (key >= 49 && key <= 50)
				{
					loadModeChoice = key - 49;
				}
				
				// The load-mode choice shares save byte 2 with the difficulty choice, so whichever
				// is saved last wins.
				settings[2] = (byte)(loadModeChoice);

				saveProgress(0);

				inLoadModePick = false;
				inLoadLevelPick = true;
				startPanelSlide((smallFont.getHeight()+1)*6  + 8+ 38);

				loadLevelCursor = 0;
				return;
			case KEY_SOFT_LEFT:
				inLoadModePick = false;
                if (this.menuOpen == true)//game menu
                {
					startPanelSlide((smallFont.getHeight()+1)*6  + 8+ 38);
                }
                return;
		}
	}

  static
  {
    level2SpriteBase = 121;
  }

  public int[] valueTable = new int[26];

  private void handleSoundToggleKey(int key)
  {
    // Keys 22 and 20 toggle settings[1]; key 21 closes the sound dialog and saves.
    if (key == KEY_SOFT_RIGHT || key == KEY_SELECT) {
      settings[1] = (byte) (1 - settings[1]);
      return;
    }
    if (key != KEY_SOFT_LEFT)
      return;
    inSoundDialog = false;
    if (menuOpen) {
      startPanelSlide(
          (GameScreen.smallFont.getHeight() + 1) * 6 + 46);
    }
    saveProgress(0);
  }

  private void handleLoadLevelKey(int key){
    // The level count comes from settings[0] or settings[3], depending on settings[2].
    int max = settings[2] == 0
        ? settings[0]
        : settings[3];

    if (key == 1) {
      loadLevelCursor--;
      if (loadLevelCursor == -1)
        loadLevelCursor = (max - 1);
    }
    else if (key == 6) {
      loadLevelCursor++;

      // Moving down from the last option wraps to 0; moving up from 0 wraps to max - 1.
      if (loadLevelCursor == max + 1 - 1)
        loadLevelCursor = 0;
    }
    else if ((key >= 49 && key <= 49 + max - 1) || key == KEY_SOFT_RIGHT || key == KEY_SELECT) {
      // Digit keys starting at '1' (49) select directly and give a 1-based cursor; keys 22 and 20
      // instead advance the current cursor by one.
      loadLevelCursor = key >= 49 && key <= 49 + max - 1 
          ? (key - 49 + 1) 
          : (loadLevelCursor + 1);

      if (loadLevelCursor > 0) {
        if (gameState == STATE_MENU) {
          loadGameRequested = true;
          pendingAction = true;
        } else {
          pendingAction = true;
          pendingLoadGame = true;
          exitRequested = true;
          System.out.println("unfold 7");
        }
      }
    }
    else if (key == KEY_SOFT_LEFT) {
      inLoadLevelPick = false;
      if (menuOpen)
        startPanelSlide((GameScreen.smallFont.getHeight() + 1) * 6 + 46);
    }
  }

  protected void keyRepeated(int key)
  {
  }

  protected void keyReleased(int key)
  {
    // Math.abs folds negative key codes onto the same cases as the positive ones.
    switch (Math.abs(key))
    {
    case 1:
    case 50:
      upHeld = false;
      break;
    case 2:
    case 52:
      leftHeld = false;
      break;
    case 53:
    case KEY_SELECT:
      firePressed = false;
      fireArmed = false;
      fireReleased = true;
      energyLevel = 0;
      break;
    case 54:
    case 5:
      rightHeld = false;
      break;
    case 56:
    case 6:
      downHeld = false;
      break;
    case 49:
      key1Pressed = false;
      break;
    case 51:
      key3Pressed = false;
      break;
    default:
      break;
    }
    lastKey = 16;
  }
  private void drawLoadingBar(Graphics g) {
    g.setColor(16777215);
    g.fillRect(0, 0, 176, 204);

    // The logo is drawn only once progress reaches 115; the bar is still placed using the logo's
    // height, so the logo must already be loaded.
    if (loadProgress >= 115) {
      g.drawImage(monternetLogo, (176 - monternetLogo
          .getWidth()) / 2, (204 - monternetLogo
          .getHeight()) / 2 - 20, 4 | 16);
    }

    g.drawImage(sloganImage, (176 - sloganImage
        .getWidth()) / 2, (204 + monternetLogo
        .getHeight()) / 2, 4 | 16);

    g.setColor(16777215);
    // A white rectangle hides the part of the 120-pixel bar beyond loadProgress, so the bar
    // appears to fill from left to right.
    if (loadProgress <= 120) {
      g.fillRect((176 - sloganImage
          .getWidth()) / 2 + 
          loadProgress, (204 + monternetLogo
          .getHeight()) / 2, 120 - loadProgress, sloganImage.getHeight());
    }
  }

  public int jumpTarget;
  protected long getElapsedTime()
  {
    return System.currentTimeMillis() - startTime;
  }

  protected void resetTimer()
  {
    startTime = System.currentTimeMillis();
  }

  public synchronized String readResourceText(String name)
  {
    byte[] buf = null;
    try {
      InputStream is = getClass().getResourceAsStream(name);
      // Only the first 3300 bytes are read, and only the bytes read are decoded.
      buf = new byte[3300 - 0];
      int length = readFully(is, buf);
      is.close();
      return new String(buf, 0, length, "UTF-8");
    }
    catch (Exception e) {
    }return "";
  }

  public void startDialog()
  {
    lineIndex = 0;
    pageIndex = 0;
    lineCount = 0;
    loadDialogSection();
    startPanelSlide((GameScreen.smallFont.getHeight() + 1 << 1) + 46);
  }

  public void loadDialogSection()
  {
    try {
      String fullDialog = readResourceText("/start.txt");
      // A section starts at the line holding "#" plus the level number and ends at the next "---".
      // The search is by prefix, so "#1" also matches "#10" if that comes first.
      int startMarker = fullDialog.indexOf(
          new StringBuffer().append("#")
              .append(levelNumber)
              .toString());
      int contentStart = fullDialog.indexOf("\n", startMarker) + 1;
      int contentEnd = fullDialog.indexOf("---", startMarker);
      String section = fullDialog.substring(contentStart, contentEnd);
      System.gc();
      parseDialogLines(section);
      System.gc();
    } catch (Exception e) {
      System.out.print(
          new StringBuffer().append("getDialog Error: ").append(e).toString());
    }
  }


  public static int indexOfSpeaker(String text, int speakerStart) {
    String speaker = text.substring(speakerStart, text.indexOf("]"));
    for (int i = 0; i < speakerNames.length; ++i)
      if (speaker
          .equals(speakerNames[i]))
        return i;
    return -1;
  }

  public void parseDialogLines(String text) {
    lineCount = 0;
    dialogLines = null;
    lineSpeakerIds = null;
    dialogLines = new String[10];
    lineSpeakerIds = new int[10];
    int p = 0;
    // Every line, including the last, must end with a newline; otherwise indexOf returns -1 and
    // substring throws. At most 10 lines fit the arrays.
    while (p < text.length() - 1)
    {
      dialogLines[lineCount] = text.substring(p, p = text
          .indexOf("\n", p)).trim();
      // The speaker is the text between the first "[" and the first "]"; an unknown name gives -1,
      // which drawDialog would then use as an image index.
      lineSpeakerIds[lineCount] = indexOfSpeaker(
          dialogLines[lineCount], dialogLines[lineCount].indexOf("[") + 1);
      ++p;
      ++lineCount;
    }
    wrapCurrentLine(); System.gc();
  }

  // Breaks text into display lines; a newline pads the result to a multiple of linesPerPage lines.
  public String[] wrapText(String text, int maxWidth, int linesPerPage) {
    // At most 50 display lines are produced; a longer text overflows this array.
    String[] result = new String[50];
    int lineCount = 0;
    char[] textChars = text.toCharArray();
    // Sized for about one character per 6 pixels plus slack, while each character is counted as 12
    // pixels wide, so one line never fills the buffer before a wrap.
    char[] lineBuf = new char[maxWidth / 6 + 5];
    int bufLen = 0;
    int lineWidth = 0;

    for (int i = 0; i < textChars.length; ++i) {
      int charW = 12;
      if (textChars[i] == '[') continue;
      if (textChars[i] == ']')
        textChars[i] = '：';
      // A wrap happens 36 pixels short of maxWidth; with 166 and 12-pixel characters that leaves
      // 130 pixels, so a line holds 10 characters. A maxWidth of -1 turns off width wrapping.
      if ((textChars[i] == '\n') || ((maxWidth != -1) && 
          (lineWidth + charW > 
          maxWidth - 36))) {
        lineWidth = 0;
        result[(lineCount++)] = new String(lineBuf, 0, bufLen);
        bufLen = 0;
        if (textChars[i] == '\n') {
          // After a newline, blank lines pad the count up to a multiple of linesPerPage, so with
          // linesPerPage 2 each source line starts a fresh two-line page.
          while (lineCount % linesPerPage != 0)
            result[(lineCount++)] = "";
          continue;
        }
      }
      // A space is dropped at the start of a wrapped line, except when it is the very first
      // character of the text.
      if ((textChars[i] != ' ') || (lineWidth != 0) || (i == 0)) {
        lineWidth += charW;
        lineBuf[(bufLen++)] = textChars[i];
      }
    }
    // A leftover tail made of a single full stop is dropped instead of becoming a line of its own.
    if ((bufLen > 0) && (
        (bufLen > 1) || (
        (lineBuf[0] != '.') && (lineBuf[0] != '。'))))
      result[lineCount++] = new String(lineBuf, 0, bufLen);

    String[] trimmed = new String[lineCount];
    System.arraycopy(result, 0, trimmed, 0, lineCount);
    System.gc();
    return trimmed;
  }

  public void wrapCurrentLine() {
    pageTexts = wrapText(
        dialogLines[lineIndex], 166, 2);
  }

  private void drawDialog(Graphics g) {
    int panelH = (GameScreen.smallFont.getHeight() + 1 << 1) + 46 - 32;
    int panelY = 204 - GameScreen.fontHeight - panelH;
    drawMenuPanel(g, panelSlide, panelY, panelH);
    // Text and portrait are drawn only once the panel has fully slid into place.
    if (panelSlide == 0) {
      g.drawImage(
          faceImages[lineSpeakerIds[lineIndex]],
          lineSpeakerIds[lineIndex] > 2 ? 23 : 124,
          panelY - 50, 4 | 16);
      try
      {
        g.setColor(16777215);
        for (int i = pageIndex; (i < pageTexts.length) && (i < 
            pageIndex + 2); ++i)
          g.drawString(pageTexts[i], 9, 
              panelY + 9 + (i - pageIndex) * 
              GameScreen.smallFont.getHeight(), 4 | 16); 
      }
      catch (Exception e) {
        System.out.println(
            new StringBuffer().append("draw dialog error: ").append(e).toString());
      }
    }
  }
}
