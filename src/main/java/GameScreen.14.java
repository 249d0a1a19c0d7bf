import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable, CommandListener {

	static int commonImageSlots = 105;
	static int extraImageSlots = 117;
	static int firstCommonIndex = 0;
	static int effectSpriteBase = 63;
	static int bonusImageBase = 105;
	static int bossSpriteBase = 121;
	static int chapter3Base = 153;
	static int bossTwoSpriteBase = 182;
	static int chapter5Base = 194;
	public boolean running = false;
	public int[] statusValues = new int[25];
	public int[] slotValues = new int[41];
	protected static final Font smallFont = Font.getFont(0,0,0);
	protected static byte[][] frameTable = null;
	public static final short[] moveRows = {176, 155, 157, 139, 145, 186}; // rows of each move table
	public static final short[] moveColumns = {44, 41, 41, 143, 86, 218}; // columns of each move table
	static final short[] moveDataLengths = {2868, 2664, 2781, 2367, 3135, 2934};
    
	protected byte moveMode = (byte) 0;//frame table mode
	public boolean dialogDone_D1 = false;
	public boolean paused = false;
	public int gameState_D3 = 2000;//game state 
	public int previousScreenId = 0;//previous game state
	public String[] menuItems = null;//menu item list
	public int selectedIndex_E5;
	public int scrollOffset_E6;
	public int keyTimer_Er;
	public boolean keyHeld = false;
	public int frameCount_Ew = 0;
	public boolean key1Pressed_Ey = false;
	public boolean isMelee = false;
	public boolean key3Pressed = false;
	public boolean downPressed_De = false;
	public boolean firePressed_Eb = false;
	public boolean isBowing = false;
	public boolean isGuarding_Dj = false;
	public boolean stageEventDone = false;
	public boolean stageEventShown = false;
	public boolean actionPending_Dd = false;
	public int levelNumber;//current level
	public int phase_E2;
	public int fadeCounter_E1 = 0;
	public int playerX_Eu;
	public boolean hudHidden_D9 = false;
	public boolean animPaused_D8 = false; //animation pause
	public boolean hudMarkShown = false;
	public int hudTrack = 0;
	public int currentIndex_Ev = 0;
	public int menuCursor_Et = 1; //current menu index
	public int optionCursor_Es = 1;
	public int dialogCursor = 0;
	public boolean menuOpen_De;
	public boolean inOptionDialog = false;
	public boolean inScrollDialog = false;
	public int energyLevel_Eq = 0;//energy level
	public boolean characterBusy = false;
	public boolean energyPulse_Ep = false;
	public boolean dead2_Do = false;
	public int loopIndex_Em;
	public int[] hitCounts;
	public int stageTimer = 0;
	public int delay_Ek = 0;
	public int dialogIndex = 0;
	public boolean bossEngaged = false;
	public boolean bossFinished = false;
	public boolean dead = false;
	public boolean coinsPaused = false;
	public SpriteState player = null;
	public SpriteState[] enemies;
    public SpriteState[] shots = null;
    public SpriteState[] sprites2;
	public SpriteState[] coins;
	public boolean fireHeld_Eg = false;
	public boolean blinking = false;
	public int stageCounter;
	public int stageOffset;
	public boolean bossActive_E4 = false;
	public boolean bossSpawned = false;
	public int lane;
	public boolean battleStarting_Dp = false;
	public boolean inOptionMenu = false;
	public int attackMode;
	public boolean endScreenShown = false;
	public SpriteState[] slotCellsE;
	public int difficultyChoice;
	public boolean inChoiceDialog = false;
	public int langOffset;
	public boolean inOptionPick = false;
	public byte[] saveBytes = new byte[4];
	public int levelNumber2;
	public final short[] offsetTable =
	{
	    -27, 12, 35, -35, 19, 27, -12, -4, 4, -19
	};
	private boolean alive = false;
	private boolean dying = false;
	private boolean hasSaveItem = false;
	protected Image[] sprites = new Image[commonImageSlots + extraImageSlots];
	private Midlet midlet = null;
	public boolean chapter1Loaded;
	public boolean chapter2Loaded;
	public boolean chapter3Loaded;
	public boolean chapter4Loaded;
	public boolean chapter5Loaded;
	static Image[] titleImages = new Image[2];
	static Image[] menuImages = new Image[20];
	static Image[] etcImages = new Image[3];
	static Image[] raceImages = new Image[4];
	static boolean titleChoiceMade = false;
	public int loadProgress2 = 0;//loading bar

	private int scrollOffset2;
	static final int visibleRows = (screenHeight - 46) / (smallFont.getHeight() + 1);
	public static final int backgroundColor = 12639680;
	
	boolean startRequested = false;
	boolean isSlidingOut = false;
	boolean gameEnding = false;
	boolean exitRequested = false;
	int cursorOffset = 0;
	boolean menuSelectRequested = false;
	byte[] tempBuffer = null;
	public boolean stageEnded = false;
	static int savedScreenId;
	public boolean skipNextLoad = false;
	boolean choiceConfirmed = false;
	public int pageIndex_E8 = 0;
	public String[] pageTexts;
	public int lineIndex_E9 = 0;
	public int lineCount;

	// Reloads the move table unless the one for the current phase is already loaded
	private void loadMoveData()
	{
		// The cache check uses moveMode as the loaded-phase marker. Only phases 1 and 2 ever set a
		// matching value (1 and 16), so phases 3 to 6 reload their table on every call. The 256,
		// 16384, 65536 and 1048576 tests can never match, because a byte holds at most 127.
		if ((moveMode != 1 || phase_E2 != 1) && (moveMode != 16 || phase_E2 != 2) && (moveMode != 256 || phase_E2 != 3) && (moveMode != 16384 || phase_E2 != 4)
				&& (moveMode != 65536 || phase_E2 != 5) && (moveMode != 1048576 || phase_E2 != 6))
		{
			frameTable = null;
			// phase_E2 must be in 1..6 here. Any other value indexes outside moveRows and
			// moveColumns and throws before the read.
			frameTable = new byte[moveRows[phase_E2 - 1]][moveColumns[phase_E2 - 1]];
			try
			{
				// Read failures are swallowed, so the table stays allocated but may be zero-filled
				// or partly filled. moveMode is updated below whether or not the read succeeded.
				readByteTable("/Move" + phase_E2 + ".dat", frameTable, moveRows[phase_E2 - 1], moveDataLengths[phase_E2 - 1]);
			}
			catch (Exception e)
			{
			}
			// Only phases 1 and 2 record a marker that the check above recognises. The other
			// phases write 0 and so always fall through to a fresh load.
			if (phase_E2 == 1)
			{
				moveMode = 1;
			}
			else if (phase_E2 == 2)
			{
				moveMode = 16;
			}
			else if (phase_E2 == 3)
			{
				moveMode = 0;
			}
			else if (phase_E2 == 4)
			{
				moveMode = 0;
			}
			else if (phase_E2 == 5)
			{
				moveMode = 0;
			}
			else if (phase_E2 == 6)
			{
				moveMode = 0;
			}
			// The scratch buffer is rebuilt only after a table load. Callers that cleared
			// tempBuffer get a new one only when this branch runs.
			tempBuffer = createBuffer();
			// The previous table was nulled before allocating the new one. The gc and short delay
			// give the heap a chance to reclaim it before later image loads.
			System.gc();
			delay(10);
		}
	}

	public void loadGameImages()
	{
		// State 137 is the loading screen; setting it before the first repaint lets the progress
		// bar show while slots are cleared. The method only switches to play (state 3) if nothing
		// changed the state during loading.
		gameState_D3 = 137;
		loadProgress2 = 0;
		repaint();
		this.serviceRepaints();
		pageTexts = null;
		for (int i = 0; i < raceImages.length; i++)
		{
		    raceImages[i] = null;
		}
		// Every sprite slot is cleared, so each guarded load below always runs on this path. The
		// later null checks matter only if the loads are reordered.
		for (int i = 0; i < commonImageSlots + extraImageSlots; i++)
		{
			sprites[i] = null;
		}
		System.gc();
		delay(500);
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
			loadImages("/part00.dat", sprites, 0, 0, 63);
		}
		System.gc();
		delay(100);
		if (sprites[effectSpriteBase] == null)
		{
			System.out.println("load common1=============");
			loadImages("/part01.dat", sprites, 0, 63, 42);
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
		delay(100);
		if (levelNumber == 1)
		{
			// Per-level counts must fit below 222 (commonImageSlots + extraImageSlots). For
			// example, level 5 writes 195..221, which is 27 slots ending exactly at the array end.
			loadImages("/part1.dat", sprites, 1, bonusImageBase + 1, 15);
		}
		else if (levelNumber == 2)
		{
			loadImages("/part2.dat", sprites, 1, bossSpriteBase + 1, 31);
		}
		else if (levelNumber == 3)
		{
			// Level 3 reads part4.dat, and levels 4 and 5 read part5 and part6. File numbers are
			// one ahead of level numbers from level 3 on.
			loadImages("/part4.dat", sprites, 1, chapter3Base + 1, 28);
		}
		else if (levelNumber == 4)
		{
			loadImages("/part5.dat", sprites, 1, bossTwoSpriteBase + 1, 11);
		}
		else if (levelNumber == 5)
		{
			loadImages("/part6.dat", sprites, 1, chapter5Base + 1, 27);
		}
		if (gameState_D3 == 137)
		{
			loadProgress2 = 100;
			repaint();
			this.serviceRepaints();
			delay(500);
			gameState_D3 = 3;
			repaint();
			this.serviceRepaints();
		}
	}
	
	public void initTitleScreen()
	{
	    System.out.println("init title============================");
	    // The state before loading is kept so that the branch below can tell a finished stage
	    // (state 4) from a normal return to title.
	    savedScreenId = gameState_D3;//hold scene id
		gameState_D3 = 137;
		loadProgress2 = 0;
		repaint();
		this.serviceRepaints();
	    fireHeld_Eg = false;
		int i;
		// Each group is released with its own gc and delay, so that several large image groups are
		// never all waiting for collection at once.
		for (i = 0; i < etcImages.length; i++)
		{
		    etcImages[i] = null;
		}
		System.gc();
		delay(1000);
		for (i = 0; i < raceImages.length; i++)
		{
		    raceImages[i] = null;
		}
		System.gc();
		delay(1000);
		for (i = 0; i < commonImageSlots + extraImageSlots; i++){
			sprites[i] = null;
		}
		System.gc();
		delay(1000);
	    {
	    	// Only the first image of the current level's set (index 0 of the level file) is
	    	// loaded into the chapter base slot. It is presumably a title preview, and the rest is
	    	// loaded by loadGameImages.
	    	loadImages("/ttl.dat", titleImages, 0, 0, titleImages.length);
	    	loadImages("/menu.dat", menuImages, 0, 0, menuImages.length);
	    	if (levelNumber == 1)
	    	{
				if (sprites[bonusImageBase] == null)
				{
					loadImages("/part1.dat", sprites, 0, bonusImageBase, 1);
				}
	    	}
	    	else if (levelNumber == 2)
	    	{
				if (sprites[bossSpriteBase] == null)
				{
					loadImages("/part2.dat", sprites, 0, bossSpriteBase, 1);
				}
	    	}
	    	else if (levelNumber == 3)
	    	{
				if (sprites[chapter3Base] == null)
				{
					loadImages("/part4.dat", sprites, 0, chapter3Base, 1);
				}
	    	}
	    	else if (levelNumber == 4)
	    	{
				if (sprites[bossTwoSpriteBase] == null)
				{
					loadImages("/part5.dat", sprites, 0, bossTwoSpriteBase, 1);
				}
	    	}
	    	else if (levelNumber == 5)
	    	{
				if (sprites[chapter5Base] == null)
				{		    
					loadImages("/part6.dat", sprites, 0, chapter5Base, 1);
				}
	    	}
	    	// Coming from state 4 advances to the next level and resets stage state. This is the
	    	// same work advanceChapter does, without the chapter-flag handling, so edits must be
	    	// mirrored in both places.
	    	if (savedScreenId == 4)
	    	{
	    		alive = false;
	    		hasSaveItem = false;
	    		dying = false;
	    		tempBuffer = null;
	    		System.gc();
	    		levelNumber++;//next level
	    		// Phase skips 3: levels 1,2 use phases 1,2 and levels 3,4,5 use phases 4,5,6.
	    		// Level 6 or higher would give phase 7 and overflow the move tables.
	    		if (levelNumber < 3)
	    		{
	    	    	phase_E2 = levelNumber;
	    		}
	    		else
	    		{
	    	    	phase_E2 = levelNumber+1;
	    		}
	    		skipNextLoad = false;
        		loadMoveData();
	    		for (i = 0; i < 6; i++)
	    		{
	    			// Six sprite sets are loaded per phase, three apart. For example, phase 4
	    			// loads 4, 7, 10, 13, 16 and 19.
	    			loadSpriteSet(phase_E2 + 3*i);
	    		}

	            fadeCounter_E1 = 0;

	    		player.x = 88;
	    		player.y = 172;
	            stageTimer = 0;
	            delay_Ek = 0;
	            loopIndex_Em = 0;
				// The loop bounds 25, 24, 40, 5 and 30 must not exceed the lengths of shots,
				// enemies, sprites2, coins and slotCellsE. loopIndex_Em is a shared field, so it
				// is reset before each loop.
				while (loopIndex_Em<25)
				{
					shots[loopIndex_Em].active = false;
					loopIndex_Em ++;
				}

	            loopIndex_Em = 0;
				while (loopIndex_Em < 24)
				{
					enemies[loopIndex_Em].active = false;
					loopIndex_Em ++;
				}
	            loopIndex_Em = 0;
				while (loopIndex_Em<40)
				{
					sprites2[loopIndex_Em].active = false;
					loopIndex_Em ++;
				}

	            loopIndex_Em = 0;
				while (loopIndex_Em<5)
				{
					coins[loopIndex_Em].active = false;
					loopIndex_Em ++;
				}
	            loopIndex_Em = 0;
				while (loopIndex_Em < 30)
				{
					slotCellsE[loopIndex_Em].active = false;
					loopIndex_Em ++;
				}

	            actionPending_Dd = false;
	            stageEventDone = false;
	            battleStarting_Dp = false;
	            stageEventShown = false;
	            stageEnded = false;
	            bossActive_E4 = false;
	            bossSpawned = false;
	            characterBusy = false;
	            dead2_Do = false;
	            bossEngaged = false;
	            bossFinished = false;
	            dead = false;
	            coinsPaused = false;
	            fireHeld_Eg = false;
	            blinking = false;
	            energyPulse_Ep = false;
	            attackMode = 0;
	            paused = false;
	            energyLevel_Eq = 0;
	            hudHidden_D9 = false;
	            animPaused_D8 = false;//animation pause
	            hudMarkShown = false;
	            hudTrack = 0;
	            currentIndex_Ev = 0;
	            menuOpen_De = false;

	            lane = 0;
	    		stageCounter = 0;
	    		stageOffset = 0;

	            // -100 is kept as the "no key" value for keyTimer_Er, distinct from any real key
	            // code, which are all non-negative after Math.abs.
	            keyTimer_Er = -100;
	            playerX_Eu = 0;
	            scrollOffset_E6 = 0;

	    		player.flip = false;
	    	}
		}
		
	    if (gameState_D3 == 137)
	    {
			loadProgress2 = 100;
			repaint();
			this.serviceRepaints();
			delay(500);
			// Title is state 2. The change happens only if the state is still 137, so a state
			// switch made during loading is left alone.
			gameState_D3 = 2;
	        setScene(0);
	    	inOptionMenu = false;

			repaint();
			this.serviceRepaints();
	    }
	}

	private void advanceChapter(boolean reload)
	{
		alive = false;
		hasSaveItem = false;
		dying = false;
		tempBuffer = null;
		System.gc();
		levelNumber++;//next level
			
		if (levelNumber < 3)
		{
			phase_E2 = levelNumber;
		}
		else
		{
			phase_E2 = levelNumber+1;
		}
    		
		// The loading screen is shown only when leaving a real screen (state above 1).
		// skipNextLoad suppresses it once and is cleared here.
		if (gameState_D3 > 1 && !this.skipNextLoad)
		{
			savedScreenId = gameState_D3;//hold scene id
			gameState_D3 = 137;
			loadProgress2 = 0;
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
	    	// With reload false, level data is always loaded again. With reload true, a chapter
	    	// already marked loaded is skipped. The other chapters' flags are cleared so that
	    	// returning to them loads again.
	    	if (!chapter1Loaded||!reload){//prevent double loading
	    		loadLevelData(1,reload);
	    		chapter1Loaded = true;
	    	}
		}
		else if (levelNumber == 2)
		{
			chapter1Loaded = false;
			chapter3Loaded = false;
			chapter4Loaded = false;
			chapter5Loaded = false;
			if (!chapter2Loaded||!reload){
				loadLevelData(2,reload);
				chapter2Loaded = true;
			}
		}
		else if (levelNumber == 3)
		{
			chapter1Loaded = false;
			chapter2Loaded = false;
			chapter4Loaded = false;
			chapter5Loaded = false;
			if (!chapter3Loaded||!reload){
				loadLevelData(3,reload);
				chapter3Loaded = true;
			}
		}
		else if (levelNumber == 4)
		{
			chapter1Loaded = false;
			chapter2Loaded = false;
			chapter3Loaded = false;
			chapter5Loaded = false;
			if (!chapter4Loaded||!reload){
				loadLevelData(4,reload);
				chapter4Loaded = true;
			}
		}
		else if (levelNumber == 5)
		{
			chapter1Loaded = false;
			chapter2Loaded = false;
			chapter3Loaded = false;
			chapter4Loaded = false;
			if (!chapter5Loaded||!reload){
				loadLevelData(5,reload);
				chapter5Loaded = true;
			}
		}
    	loadMoveData();
		for (int i = 0; i < 6; i++)
		{
			loadSpriteSet(phase_E2 + 3*i);
		}
		
        fadeCounter_E1 = 0;
		player.x = 88;
		player.y = 172;
        stageTimer = 0;
        delay_Ek = 0;
        loopIndex_Em = 0;
		while (loopIndex_Em<25)
		{
			shots[loopIndex_Em].active = false;
			loopIndex_Em ++;
		}

        loopIndex_Em = 0;
		while (loopIndex_Em < 24)
		{
			enemies[loopIndex_Em].active = false;
			loopIndex_Em ++;
		}
        loopIndex_Em = 0;
		while (loopIndex_Em<40)
		{
			sprites2[loopIndex_Em].active = false;
			loopIndex_Em ++;
		}

        loopIndex_Em = 0;
		while (loopIndex_Em<5)
		{
			coins[loopIndex_Em].active = false;
			loopIndex_Em ++;
		}
        loopIndex_Em = 0;
		while (loopIndex_Em < 30)
		{
			slotCellsE[loopIndex_Em].active = false;
			loopIndex_Em ++;
		}

        actionPending_Dd = false;
        stageEventDone = false;
        battleStarting_Dp = false;
        stageEventShown = false;
        stageEnded = false;
        bossActive_E4 = false;
        bossSpawned = false;
        characterBusy = false;
        dead2_Do = false;
        bossEngaged = false;
        bossFinished = false;
        dead = false;
        coinsPaused = false;
        fireHeld_Eg = false;
        blinking = false;
        energyPulse_Ep = false;
        attackMode = 0;
        paused = false;
        energyLevel_Eq = 0;
        hudHidden_D9 = false;
        animPaused_D8 = false;//animation pause
        hudMarkShown = false;
        hudTrack = 0;
        currentIndex_Ev = 0;
        menuOpen_De = false;

        lane = 0;
		stageCounter = 0;
		stageOffset = 0;

        keyTimer_Er = -100;
        playerX_Eu = 0;
        scrollOffset_E6 = 0;

		player.flip = false;
		if (gameState_D3 == 137)
		{
			loadProgress2 = 100;
			repaint();
			this.serviceRepaints();
			delay(500);
			// The saved id is overwritten at once. After a chapter advance the game always resumes
			// in play state 3, with the HUD hidden while the intro dialog runs.
			gameState_D3 = savedScreenId;
			gameState_D3 = 3;
	        dialogIndex = 0;
	        hudHidden_D9 = true;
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
 		if (startRequested||isSlidingOut||gameEnding||exitRequested||menuSelectRequested)
 		{
 			return;
 		}
		switch (gameState_D3)
		{
			case 1:
				repaint();
				return;
			case 2:
				if (!inOptionPick && !inScrollDialog && !inChoiceDialog && !inOptionDialog && !isSlidingOut)
				{
					// On the title screen with no dialog open, keys 22, 20 and 53 start the game.
					// Once the option menu is open, every key goes to menu navigation instead.
					if (key != 22 && key != 20 && key != 53 || inOptionMenu)
					{
						if (!inOptionMenu)
						{
							if (key == 21)
							{
								isSlidingOut = true;
								return;
							}
							break;
						}
						handleMenuNavKey(key);
						return;
					}
					startRequested = true;
					return;
				}
				if (inChoiceDialog)
				{
					handleChoiceKey(key);
					return;
				}
				if (inOptionPick)
				{
					handleOptionKey(key);
					return;
				}
				if (inOptionDialog)
				{
					onSelectKey(key);
					return;
				}
				handleNavKey(key);
				return;
	        case 3:
				if (menuOpen_De == true)
				{
					if (!inOptionPick && !inScrollDialog && !inChoiceDialog && !inOptionDialog)
					{
						if (coinsPaused)
						{
							handleSubMenuKey(key);
							return;
						}
						handleMainMenuKey(key);
						return;
					}
					if (inChoiceDialog)
					{
						handleChoiceKey(key);
						return;
					}
					if (inOptionPick)
					{
						handleOptionKey(key);
						return;
					}
					if (inOptionDialog)
					{
						onSelectKey(key);
						return;
					}

					handleNavKey(key);
					return;
				}
				// Each key press in play is recorded before dispatch. Both the digit codes (50,
				// 52, 54, 56, 53) and the direction codes map to the same action.
				keyTimer_Er = key;
		    	switch (key)
		        {
					case 1:
					case 50:
						isMelee = true;
						return;
					case 2:
					case 52:
						downPressed_De = true;
						return;
		            case 5:
		            case 54:
		                isBowing = true;
		                return;
		            case 6:
		            case 56:
		                isGuarding_Dj = true;
		                return;
					case 20:
					case 53:
						firePressed_Eb = true;
		                return;
					case 21:
		                if (hudHidden_D9)
		                {
							// Dialog text advances two entries per press. When the pages run out
							// the next line is wrapped, and after the last line the dialog closes.
							pageIndex_E8 += 2;
							if (pageIndex_E8 >= pageTexts.length)
							{
			                	lineIndex_E9++;
								if (lineIndex_E9 >= lineCount)
								{
									gameState_D3 = 3;
									exitRequested = true;
									inChoiceDialog = false;
									inOptionDialog = false;
									System.out.println("unfold 3");
									return;
								}
								wrapCurrentLine();
								pageIndex_E8 = 0;
								return;
							}
							return;
		                }
		                inChoiceDialog = false;
		                inOptionDialog = false;
		                menuOpen_De = true;
		                startPanelSlide(
		                    (smallFont.getHeight()+1)*6 + 8+ 38);
		                if (coinsPaused)
		                {
		                    menuCursor_Et = 1;
		                    return;
		                }
		                menuCursor_Et = 0;
		                return;
	                case 22:
		                if (hudHidden_D9)
		                {
		                	exitRequested = true;
		                    inChoiceDialog = false;
		                    inOptionDialog = false;
			        		System.out.println("unfold 2");
			        		return;
		                }
		                return;
	                case 49:
	                	key1Pressed_Ey = true;
	                	return;
	                case 51:
	                	key3Pressed = true;
	                	return;
	                default:
	                	return;
		        }

			case 4:
	            if (!menuOpen_De)
	            {
			        keyTimer_Er = key;
				    keyHeld = true;
				    return;
	            }
	            break;
			case 6:
				handleScrollKey(key);
				return;
			case 7:
			case 8:
				if (key == 21||key == 20)
				{
					gameState_D3 = this.previousScreenId;
				}
				break;
			case 2000:
				gameState_D3 = 0;
				return;
			default:
				break;
		}
	}

	private void updateSoftKeys()
	{
		switch (gameState_D3)
		{
	    case 1:
	    	setSoftKeys(-1, -1);
			return;
	    case 2:
	    	if (inOptionMenu)
	    	{
	    		if (inScrollDialog)
	    		{
	    			setSoftKeys(1, 0);
	    			return;
	    		}
	    		setSoftKeys(1, 2);
	    		return;
	    	}
            setSoftKeys(4, 3);
            return;
		case 3:
			if (menuOpen_De == true)
			{
	            if (inScrollDialog)
	        	{
                   setSoftKeys(1, 0);
                   return;
	        	}
	            if (!inChoiceDialog && !inOptionPick && !inOptionDialog)
	            {
	            	setSoftKeys(coinsPaused ? -1 : 1, 2);
	            	return;
	            }
	            setSoftKeys(1, 2);
	            return;
	        }
	        if (hudHidden_D9)
	        {
	    		setSoftKeys(10, 8);
	    		return;
	        }
	        if (coinsPaused)
        	{
	    		setSoftKeys(4, -1);
	    		return;
            }
	        setSoftKeys(-1, -1);
			return;
	    case 4:
	    	// After level 10, the ending softkeys differ depending on whether the end screen has
	    	// already been shown or its load was skipped.
	    	if (levelNumber2 > 10)
	    	{
	    		if (!endScreenShown && !this.skipNextLoad)
	    		{
	    			setSoftKeys(7, -1);
	    			return;
	    		}
	    		setSoftKeys(6, -1);
	    		return;
	    	}
	        setSoftKeys(8, -1);
	        return;
	    case 6:
		case 7:
		case 8:
		case 71:
			setSoftKeys(1, -1);
			return;
		case 2000:
			leaveSplash();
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
	        case 22:
	        case 20:
	        	// Digit keys 1 and 2 (codes 49 and 50) pick a choice directly; the other confirm
	        	// keys keep the current choice. Byte 2 is written and saved at once.
	        	if (key >= 49 && key <= 50)
	        	{
	        		difficultyChoice = key - 49;
	        	}
	        	
				saveBytes[2] = (byte)(this.difficultyChoice);

	        	saveProgress(0);
	        	if (gameState_D3 == 2)
	        	{
		        	titleChoiceMade = true;
		        	choiceConfirmed = true;
	        	}
	        	else
	        	{
					choiceConfirmed = true;
					exitRequested = true;
	        	    dialogDone_D1 = true;
	        	}

				return;
			case 21:
				inChoiceDialog = false;
                if (this.menuOpen_De == true)//main menu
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
			if (scrollOffset2 > 0)
			{
				scrollOffset2--;
				repaint();
			}
			return;
		}
		
		if (key == 6 || key == 56)
		{
			// Scrolling stops when the last row is visible. When the list is shorter than
			// visibleRows the bound is negative, and no scrolling happens.
			if (scrollOffset2 < (menuItems.length - visibleRows))
			{
				scrollOffset2++;
				repaint();
			}
			return;
		}
		
		if (key == 21||key == 20)
		{
			gameState_D3 = this.previousScreenId;
		}
		return;
	}
	
	private void handleMenuNavKey(int key)
	{
		switch(key)
		{
			case 50:
			case 1:
				// The option menu cursor wraps within 1..7. Index 7 is quit in activateMenuItem.
				menuCursor_Et--;
				if (menuCursor_Et == 0)
				{
					menuCursor_Et = 7;//last one
					return;
				}
				return;
			case 56:
			case 6:
				menuCursor_Et++;
				if (menuCursor_Et == 8)
				{
					menuCursor_Et = 1;//first one
					return;
				}
				return;
			case 53:
			case 22:
			case 20:
				menuSelectRequested = true;
				return;
			case 21:
            	if (this.gameState_D3 == 2)
            	{
        			inOptionMenu = false;
            	}
				return;
			default:
				break;
		}	
	}

	private void handleMainMenuKey(int key)
	{
		if (key == 1)
		{
			menuCursor_Et--;
			// The in-game menu wraps within 0..6. Digit keys 1 to 7 select entries 0..6 directly.
			if (menuCursor_Et == -1)
			{
				menuCursor_Et = 6;		
				return;
			}
			return;
		}
		
		if (key == 6)
		{
			menuCursor_Et++;
			if (menuCursor_Et == 7)
			{
				menuCursor_Et = 0;
				return;
			}
			return;
		}
		
		if ((key >= 49 && key <= 55)
			|| key == 22
			|| key == 20)
		{
			if (key >= 49 && key <= 55)
			{
				menuCursor_Et = key - 49;
			}
			
			activateMenuItem();
			return;
		}
		// Leaving the menu picks the resume scene from the flags in priority order: alive, then
		// dying, then the save item, then the default.
		if (key == 21 || key == -8)			
		{
			exitRequested = true;
			System.out.println("unfold 5");
			switch (gameState_D3)
			{
			case 3:
				if (alive == true)
				{
					setScene(2);
					return;
				}
				if (dying == true)
				{
					setScene(4);
					return;
				}
				if (hasSaveItem == true)
				{
					setScene(3);
					return;
				}
	            setScene(1);
	            return;
			case 4:
				setScene(3);
				break;
			default:
				break;
			}
			return;
		}
	}

	private void handleSubMenuKey(int key)
	{
		if (key == 1)
		{
			menuCursor_Et--;
			// The paused submenu skips entry 0 and wraps within 1..6. Digit keys 1 to 6 therefore
			// map to entries 1..6, hence key - 48.
			if (menuCursor_Et == 0)
			{
				menuCursor_Et = 6;
				return;
			}
			return;
		}
		if (key == 6)
		{
			menuCursor_Et++;
			if (menuCursor_Et == 7)
			{
				menuCursor_Et = 1;
				return;
			}
			return;
		}
		if ((key >= 49 && key <= 54)
			|| key == 22
			|| key == 20)
		{
			if (key >= 49 && key <= 54)
			{
				menuCursor_Et = key - 48;
			}
			activateMenuItem();
			return;
		}

		if (key == 21)			
		{
        	if (this.gameState_D3 == 2)
        	{
    			inOptionMenu = false;
        	}
		}
	}

	private void activateMenuItem()
	{
		// Entry 0 resumes play. It does nothing further when the HUD is hidden, so a dialog in
		// progress is not disturbed.
		if (menuCursor_Et == 0)
		{
			exitRequested = true;
			System.out.println("unfold 6");
			if (gameState_D3 == 3)
			{
				if (alive == true)
				{
					setScene(2);
					return;
				}
				if (dying == true)
				{
					setScene(4);
					return;
				}
				if (hasSaveItem == true)
				{
					setScene(3);
					return;
				}
				if (hudHidden_D9 == true)
				{
					return;
				}
		        setScene(1);
		        return;
			}
			return;
		}

	    if (menuCursor_Et == 1)
		{
	    	openChoiceDialog();
			return;
		}

		if (menuCursor_Et == 2)
		{
			langOffset = 0;
			inOptionPick  = true;
			// Two-row panels use (h+1)*2 + 46. For example, a 12 px font gives 72.
			startPanelSlide((smallFont.getHeight()+1 << 1)+8+ 38  );
			return;
		}
		
		if (menuCursor_Et == 3)
		{
			scrollOffset2 = 0;
			previousScreenId = gameState_D3;
			gameState_D3 = 6;
			return;
		}
		if (menuCursor_Et == 4)
		{
			previousScreenId = gameState_D3;
			gameState_D3 = 8;
			return;
		}
		if (menuCursor_Et == 5)
		{
            dialogCursor = 0;
			inScrollDialog  = true;
			startPanelSlide(
					(smallFont.getHeight()+1 << 1)+8+ 38  );
			return;
		}
		if (menuCursor_Et == 6)
		{
	        if (menuOpen_De == false)
	        {
		        previousScreenId = gameState_D3;
	    		gameState_D3 = 7;
	    		return;
	        }
	        // From the in-game menu, entry 6 closes the menu and returns to the title, which
	        // reloads the title images.
	        menuOpen_De = false;
        	if (gameState_D3 == 3)
        	{
        		initTitleScreen();
        		return;
        	}
			return;
		}
		
		if (menuCursor_Et == 7) //quit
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
	
	private void handleOptionKey(int key)
	{
		switch(key)
		{
			case 1:
			case 6:
				if (langOffset== 0)
				{
					langOffset= 1;
				}
				else
				{
					langOffset= 0;
				}
				return;
			case 49:
			case 50:
			case 22:
			case 20:
				if (key >= 49 && key <= 50)
				{
					langOffset = key - 49;
				}
				
				// The language choice shares save byte 2 with the difficulty choice, so whichever
				// is saved last wins.
				saveBytes[2] = (byte)(langOffset);

				saveProgress(0);

				inOptionPick = false;
				inOptionDialog = true;
				startPanelSlide((smallFont.getHeight()+1)*6  + 8+ 38);

				optionCursor_Es = 0;
				return;
			case 21:
				inOptionPick = false;
                if (this.menuOpen_De == true)//main menu
                {
					startPanelSlide((smallFont.getHeight()+1)*6  + 8+ 38);
                }
                return;
		}
	}
}
