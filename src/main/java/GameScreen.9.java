import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen extends GameCanvas implements Runnable,CommandListener {
   
   public static final int SLOT_COUNT = 5;
   static int bonusImageBase = 105;
   static int bossSpriteBase = 121;
   static int chapter3Base = 153;
   static int bossTwoSpriteBase = 182;
   static int chapter5Base = 194;
   public static final int MODE_COUNT = 2;
   
   public boolean extraFlag = false;
   
   public int shortTable[] = new int[25];
   
   public int shortTableAlt[] = new int[25];
   
   public int longTable[] = new int[41];
   
   public int longTableAlt[] = new int[41];
   
   protected Command softCommand = new Command(" ", Command.OK, 0);
   
   public static int frameCounter = 0;
   
   protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
   
   public int gameState = 2000;
   
   public String menuItems[] = null;
   
   public int ammoCounts[];
   
   public int coins2;
   
   public boolean flagDr;
   
   public boolean flagDc;
   
   public boolean actionPending;
   
   public int phase;
   
   public int fadeCounter;
   
   public int playerX;
   
   public boolean hudHidden;
   
   public int currentIndex;
   
   public int menuCursor = 1;
   
   public int optionCursor = 1;
   
   public int flagEr;
   
   public boolean menuOpen;
   
   public boolean inOptionDialog;
   
   public boolean inScrollDialog;
   
   public boolean dead2;
   
   public int hitCounts[];
   
   public int cellCount;
   
   public int bombSlot;
   
   public int delay;
   
   public int bombCount;
   
   public int dialogIndex;
   
   public boolean gameOver;
   
   public boolean coinsPaused;
   
   public SpriteState player;
   
   public SpriteState enemies[];
   
   public int attackType;
   
   public boolean fireHeld;
   
   public int cellsWanted;
   
   public int iconCount;
   
   public int bossIndex;
   
   public int lane;
   
   public boolean finished;
   
   public boolean inOptionMenu;
   
   public int difficultyChoice;
   
   public boolean inChoiceDialog;
   
   public int langOffset;
   
   public boolean inOptionPick;
   
   public byte saveBytes[] = new byte[4];
   
   public int levelNumber;
   
   public final short comboOffsets[] = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};

   static int screenBottom = 204 - smallFont.getHeight() - 1 + 3;
   
   protected Image sprites[] = new Image[baseSpriteCount + extraSpriteCount];
   
   private Image backBuffer = null;
   
   static Image menuImages[]  = new Image[20];
   
   static Image hudImages[]  = new Image[5];
   
   static String langStrings[] = {
	  "\u53D8\u66F4", "\u8FD4\u56DE", "\u9009\u62E9", "\u5F00\u59CB", "\u83DC\u5355", "\u6682\u505C", "\u6807\u9898", "\u4E0B\u4E00\u5173", "\u8df3\u8fc7", "\u4E0B\u4E00\u9875", "\u7ee7\u7eed", 
   };
   
   static int leftCmdIndex  = -1;
   
   static int rightCmdIndex  = -1;
   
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
   
   public int highScores[] = new int[5];
   
   public static int maxLevel = 14;

   protected static final String mainMenuItems[] = {
	  "\u7EE7\u7EED", "\u6267\u884C", "\u8BFB\u53D6", "\u8BF4\u660E", "\u9AD8\u5206\u699C", "\u9009\u9879", "\u5173\u4E8E"
   };
   
   protected static final String pauseMenuItems[] ={
	  "\u7EE7\u7EED", "\u91CD\u65B0\u5F00\u59CB", "\u8BFB\u53D6", "\u5E2E\u52A9", "\u7EAA\u5F55", "\u9009\u9879", "\u9000\u51FA"
   };
   
   protected static final String modeItems[] = {
	  "\u7B80\u6613\u6A21\u5F0F", "\u56F0\u96BE\u6A21\u5F0F"
   };

   protected static final String levelItems[] = {
	  "\u7B2C1\u5173", "\u7B2C2\u5173", "\u7B2C3\u5173", "\u7B2C4\u5173", "\u7B2C5\u5173", "\u7b2c6\u516d\u5173"
   };

   protected static final String soundOnItems[] = {
	  "\u58F0\u97F3 \u5F00"
   };
   
   protected static final String soundOffItems[] = {
	  "\u58F0\u97F3 \u5173"
   };
   
   public boolean needsRedraw;
   
   public int loadProgress2;

   static final int panelColors[][] = {
	   {72, 24, 24}, {0, 52, 113}, {36, 72, 0}, {36, 72, 85}, {66, 78, 58}, {0, 0, 51}
   };
   
   private int scrollOffset2;
   
   static final int visibleRows = ((screenBottom - 46) / (smallFont.getHeight() + 1));
   
   int slideOffset;
   
   int slideHeight;
   
   boolean flagDR;
   
   boolean isSlidingOut;
   
   int panelSlide = -176;
   
   int panelDelta;
   
   int panelHeight;
   
   int panelTop;
   
   int panelShift;
   
   boolean flagT;
   
   boolean exitRequested;
   
   static int fontHeight = smallFont.getHeight();
   
   int cursorOffset;
   
   int animFrame2;
   
   public int pageIndex;
   
   // Slot 0: progress bytes, 1: high scores, 2..11: game state, 12: max level
   protected void saveProgress(int slotIndex){
        try{
            // Slots 0 and 1 write one record each and leave game state alone.
            if(slotIndex < 2){
                recordStore = RecordStore.openRecordStore("dragon1",true);
                if(0 == slotIndex){
                    recordStore.setRecord(1,saveBytes,0,saveBytes.length);
                }else{
                    // There are five high scores, each a 4-byte big-endian int, so the record is
                    // 20 bytes in rank order.
                    byte scoreBytes[] = new byte[4 * 5];
                    for(int j = 0; j < 5; j++)
                        writeInt(scoreBytes,(j * 4),highScores[j]);

                    recordStore.setRecord(2,scoreBytes,0,scoreBytes.length);
                }
                recordStore.closeRecordStore();
            }else if(slotIndex < 12){
                // Slots 2..6 track first-mode progress in saveBytes[0], and slots 7..11 track
                // second-mode progress in saveBytes[3].
                if(slotIndex < 7){
                    // Progress rises by at most one per save and is capped at 5. It only rises
                    // when the stored value is below slotIndex - 1. For example, saving slot 4
                    // bumps saveBytes[0] only while it is under 3.
                    if(saveBytes[0] < 5 && saveBytes[0] < slotIndex - 1){
                        saveBytes[0]++;
                        // This progress write has its own catch, so a failure here does not stop
                        // the game-state record below from being written.
                        try{
                            recordStore = RecordStore.openRecordStore("dragon1",true);
                            recordStore.setRecord(1,saveBytes,0,saveBytes.length);
                            recordStore.closeRecordStore();
                        }catch(RecordStoreException e) { }
                    }
                }else if(saveBytes[3] < 5 && saveBytes[3] < slotIndex - 5 - 1){
                    saveBytes[3]++;
                    try{
                        recordStore = RecordStore.openRecordStore("dragon1",true);
                        recordStore.setRecord(1,saveBytes,0,saveBytes.length);
                        recordStore.closeRecordStore();
                    }catch(RecordStoreException e){ }
                }
                // The game-state record holds ten big-endian ints at offsets 0, 4, ..., 36, in the
                // order written below. Any reader must use the same order.
                byte bdata[] = new byte[10 * 4];
                savedStage = player.hitPoints;
                savedScore = player.bonus;
                savedStar1 = ammoCounts[0];
                savedStar2 = ammoCounts[1];
                savedStar3 = ammoCounts[2];
                savedStar4 = ammoCounts[3];
                savedStar5 = ammoCounts[4];
                savedLives = coins2;
                savedFlag = bombSlot;
                savedLevel = player.phase;
                recordStore = RecordStore.openRecordStore("dragon1",true);
                writeInt(bdata,0,savedStage);
                writeInt(bdata,4,savedScore);
                writeInt(bdata,8,savedStar1);
                writeInt(bdata,12,savedStar2);
                writeInt(bdata,16,savedStar3);
                writeInt(bdata,20,savedStar4);
                writeInt(bdata,24,savedStar5);
                writeInt(bdata,28,savedLives);
                writeInt(bdata,32,savedFlag);
                writeInt(bdata,36,savedLevel);
                recordStore.setRecord(slotIndex + 1,bdata,0,bdata.length);
                recordStore.closeRecordStore();
            }else if(slotIndex == 12){
                try{
                    byte levelBytes[] = new byte[1];
                    // The value is stored as a single byte, so only values up to 127 survive
                    // unchanged. The current 14 fits.
                    levelBytes[0] = (byte)maxLevel;
                    recordStore = RecordStore.openRecordStore("dragon1",true);
                    recordStore.setRecord(slotIndex + 1,levelBytes,0,levelBytes.length);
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
     * score that beats nothing leaves the table unchanged. Example: [90,70,50,30,10] with bonus 60
     * becomes [90,70,60,50,30].
     */
    protected void insertScore(){
        for(int i = 0; i < 5; i++){
            if(highScores[i] >= player.bonus)
                continue;
            // At the last rank there is nothing below to shift, so the entry is simply
            // overwritten.
            if(4 != i){
                int tail[] = new int[4 - i];
                System.arraycopy(highScores,i,tail,0,tail.length);
                System.arraycopy(tail,0,highScores,i + 1,tail.length);
            }
            highScores[i] = player.bonus;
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
    private void writeInt(byte buffer[],int offset,int i){
        buffer[0 + offset] = (byte)(i >> 24 & 0xff);
        buffer[1 + offset] = (byte)(i >> 16 & 0xff);
        buffer[2 + offset] = (byte)(i >> 8 & 0xff);
        buffer[3 + offset] = (byte)(i >> 0 & 0xff);
    }

    /**
     * Counts above 18 are cut to 16, 17 or 18 with the same remainder mod 3. The loop below then
     * still lands on the same icons. Example: 22 has remainder 1, so it becomes 16 and draws 16,
     * 13, 10, 7, 4, 1. The field iconCount is left negative once the loop ends.
     */
    private void drawIconColumn(Graphics graphics){
        iconCount = cellsWanted;
        if(iconCount > 18 && iconCount % 3 == 0)
            iconCount = 18;
        if(iconCount > 18 && iconCount % 3 == 1)
            iconCount = 16;
        if(iconCount > 18 && iconCount % 3 == 2)
            iconCount = 17;
        // Every third count gets one icon, stacked 6 pixels per count step beside the current boss
        // enemy.
        for(; iconCount >= 0; iconCount -= 3)
            graphics.drawImage(sprites[pickSprite(iconCount)],
                    enemies[bossIndex].x - 16 - 8,
                    enemies[bossIndex].y + 12 - 16 + iconCount * 6,0);
    }

    /**
     * The outline is 101 pixels wide and the fill starts one pixel inside it. loadProgress2 values
     * up to 99 stay within the frame.
     */
    private void drawLoadingBar2(Graphics graphics){
        graphics.setColor(0);
        graphics.fillRect(0,0 - 1,176,204 + 1);
        graphics.setColor(0xffffff);
        graphics.setColor(0xffffff);
        graphics.drawRect(38,204 - 28,101,10);
        graphics.setColor(0xff0000);
        graphics.fillRect(39,204 - 27,loadProgress2,9);
        graphics.setColor(0xffffff);
        // Anchor 1 | 0x20 is HCENTER | BOTTOM, which centers the text above y 172.
        graphics.drawString(TextResources.getText(50),176 / 2,
                172,1 | 0x20);
    }

    public void paint(Graphics graphics){
        // Key handling runs on every repaint except in states 0 and 4. State 4 runs it only when
        // needsRedraw is set.
        if(gameState != 0 && gameState != 4
                || gameState == 4 && needsRedraw)
            handleActionKey();
        // Drawing helpers narrow the clip, so it is reset to the full 176x204 screen before each
        // frame.
        graphics.setClip(0,0,176,204);
        switch(gameState){
        case 0:
        case 1:
            drawMenu2(graphics);
            break;
        case 2:
            drawScrollingColumns(graphics);
            if(!inOptionMenu)
                drawTitleImages(graphics);
            if(flagDR || isSlidingOut)
                drawStripes(graphics);
            if(inOptionMenu || exitRequested)
                drawMenu(graphics);
            drawFooter(graphics);
            break;

        case 3:
            if(hudHidden && dialogIndex != 1){
                drawScrollingColumns(graphics);
                if(actionPending)  drawIconColumn(graphics);
                drawUnits(graphics);
                drawEffects(graphics);
                drawDialog(graphics);

                drawFooter(graphics);
            }else{
                // In phase 1 with no delay left, the frame is only blanked. The footer is also
                // skipped.
                if(phase == 1 && delay == 0){
                    clearScreen(graphics);
                    return;
                }
                drawScrollingColumns(graphics);
                if(!hudHidden || phase == 3){
                    drawUnits(graphics);
                    drawSideScenery(graphics);
                }

                if(phase == 1 && actionPending) drawIconColumn(graphics);

                // These overlays are drawn only while the player is alive. The enemies and
                // everything after them still draw.
                if(!player.dead){
                    if(dead2) drawHitEffect(graphics);
                    if(flagDr) drawStackedBlocks(graphics);
                    if(finished) drawFloor(graphics);
                    if(flagDc) drawTimerBar(graphics);

                }

                drawEnemies(graphics);
                drawEffects(graphics);
                if(!hudHidden) drawProjectiles(graphics);
                if(!coinsPaused && !hudHidden) drawPlayerSprites(graphics);
                drawScore(graphics);
                if(!hudHidden){
                    drawShieldIcon(graphics);
                    drawAmmo(graphics);
                }
                drawHud(graphics);
                drawHealthBar(graphics);
                if(!hudHidden) drawEnergyBar(graphics);
                if(coinsPaused && !menuOpen) drawStartMessage(graphics);

                if(!coinsPaused){
                    if(fireHeld && playerX > 140) drawPauseMessage(graphics);
                    if(fadeCounter < 25) drawGameOverMessage(graphics);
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
            drawStage(graphics,levelNumber);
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
            drawLoadingBar2(graphics);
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
    public Image loadImage(String s1){
        try{
            return Image.createImage((new StringBuffer()).
                    append("/").
                    append(s1).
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
     * phase indexes panelColors as phase - 1, so phase must be 1..6 whenever a footer is drawn.
     */
    private void drawFooter(Graphics graphics){
        graphics.setClip(0,0,176,204);
        // The footer band starts 2 pixels above screenBottom and runs to the bottom edge.
        graphics.setColor(panelColors[phase - 1][0],panelColors[phase - 1][1],panelColors[phase - 1][2]);
        graphics.fillRect(0,screenBottom - 2,176,204 - screenBottom + 2);
        graphics.setColor(0xffffff);
        graphics.setFont(smallFont);
        // An index of -1 hides that soft-key label. frameCounter * 10 + index must stay below
        // langStrings.length (11).
        if(leftCmdIndex != -1)
            graphics.drawString(langStrings[frameCounter * 10 + leftCmdIndex],2,205,
                    4 | 0x20);
        if(rightCmdIndex != -1)
            graphics.drawString(langStrings[frameCounter * 10 + rightCmdIndex],174,
                    205,8 | 0x20);
    }

    /**
     * menuItems must be non-null and non-empty, because its length divides the scroll-bar size.
     * Rows outside the array are skipped, and null entries are left blank.
     */
    private void drawScrollList(Graphics graphics){
        int i = scrollOffset2 * (smallFont.getHeight() + 1);
        graphics.setClip(0,0 - 1,176,204 + 1);
        graphics.setColor(0);
        graphics.fillRect(0,0 - 1,176,204 + 1);
        graphics.setFont(smallFont);
        // The thumb length is track length * visibleRows / item count. A list shorter than
        // visibleRows gives a thumb longer than the track.
        drawScrollBar(graphics,(screenBottom - 23 - 1) - 7,6,
                ((screenBottom - 23 - 1) - 7) * visibleRows / menuItems.length);

        graphics.setColor(0xff0000);
        graphics.drawString(TextResources.getText(40),176 / 2,7,17); 
        graphics.setColor(0xffffff);
        // List text is clipped to start at y 20, so scrolled rows cannot overwrite the title.
        graphics.setClip(0,20,176,screenBottom - 0);
        for(int j = 0; j < visibleRows; j++) {                      
            if(scrollOffset2 + j < 0
                    || scrollOffset2 + j >= menuItems.length)
                continue;
            if(menuItems[scrollOffset2 + j]!= null) {
	               graphics.drawString(menuItems[scrollOffset2 + j],7,
	                       28 + j * (smallFont.getHeight() + 1),0);
            }
            
        }

        graphics.setClip(0,0,176,204);
        graphics.drawImage(hudImages[0],0,0,0);
        graphics.drawRegion(hudImages[0],0,0,hudImages[0].getWidth(),hudImages[0].getHeight(),Sprite.TRANS_ROT180,0,screenBottom - hudImages[0].getHeight(),0);
    }

    /**
     * i is the track height, j the bar width at the right edge, and k the thumb length. The thumb
     * top moves with scrollOffset2 in proportion to the list length.
     */
    public void drawScrollBar(Graphics graphics,int i,int j,int k){
        graphics.setColor(0xc0ddc0);
        graphics.fillRect(176 - j,6,j,i + 1);
        graphics.setColor(0xc0c0c0);
        graphics.fillRect((176 - j) + 1,6 + 1,j - 2,i - 2 + 1);
        graphics.setColor(0xff);
        graphics.fillRect((176 - j) + 1,
                (6 + 1) - 0 + (scrollOffset2 * ((screenBottom - 23 - 1) - 7)) / menuItems.length,
                j - 2,k - 0);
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
     * i is the horizontal slide offset, j the top and k the height. Corner pieces are 51x23
     * normally and 12x8 when the HUD is hidden. When panelDelta is 0 the panel re-centres
     * vertically. With the HUD hidden, though, the caller's j is kept.
     */
    private void drawMenuPanel(Graphics graphics,int i,int j,int k){
        if(panelDelta == 0){
            panelShift = 0;
            panelTop = (204 - fontHeight) / 2 - k / 2;
            panelHeight = k;
            if(hudHidden) ;
            else
                j = panelTop;
        }

        // The dark body and side corners draw only once the panel has fully slid in.
        if(panelSlide == 0){
            graphics.drawImage(hudHidden ? hudImages[3] : hudImages[1],
                    i,j - panelShift,
                    0);

            // Rotating the same corner image by 180 degrees gives the opposite corner, so one
            // image serves both ends.
            graphics.drawRegion(hudHidden ? hudImages[3] : hudImages[1],
                    0,0,
                    hudHidden ? 12 : 51,
                    hudHidden ? 8 : 23,
                    Sprite.TRANS_ROT180,
                    176 - (hudHidden ? 12 : 51),
                    (j + (panelDelta == 0 ? k : panelHeight)) - (hudHidden ? 8 : 23) + panelShift,
                    0);

            graphics.setColor(0, 0, 0);
            graphics.fillRect(i + (hudHidden ? 12 : 51),
                    j - panelShift,
                    176 - (hudHidden ? 12 : 51),
                    hudHidden ? 8 : 23);
            graphics.fillRect(0,
                    j + (hudHidden ? 8 : 23) - panelShift,
                    176,
                    ((panelDelta == 0 ? k : panelHeight) - 2 * (hudHidden ? 8 : 23)) + (panelShift << 1));
            graphics.fillRect(0,
                    (j + (panelDelta == 0 ? k : panelHeight)) - (hudHidden ? 8 : 23) + panelShift,
                    176 - (hudHidden ? 12 : 51),
                    hudHidden ? 8 : 23);
        }
        graphics.drawImage(hudHidden ? hudImages[2] : hudImages[0],
                i,j - panelShift,
                0);

        // The bottom edge reuses the top edge image rotated by 180 degrees. Its x is -i, so it
        // slides in from the opposite side to the top edge.
        graphics.drawRegion(hudHidden ? hudImages[2] : hudImages[0],
                0,0,
                176,hudHidden ? 8 : 23,
                Sprite.TRANS_ROT180,-i,
                (j + (panelDelta == 0 ? k : panelHeight))
                - (hudHidden ? 8 : 23) + panelShift,
                0);
    }

    /**
     * A size change on a panel that is already open becomes a delta, rounded toward zero to a
     * multiple of 4. For example, 100 to 130 gives 28. Otherwise the panel restarts off-screen at
     * -176 with the new height and a centred top.
     */
    private void startPanelSlide(int i){
        panelDelta = 0;
        if(panelSlide == 0 && panelHeight != 0){
            panelDelta = i - panelHeight;
            panelDelta -= panelDelta % 4;
        }
        panelSlide = -176;
        if(panelDelta != 0)
            panelSlide = 0;
        else{
            panelTop = (204 - fontHeight) / 2 - i / 2;
            panelHeight = i;
        }
        exitRequested = false;
        flagT = true;
    }

    private void drawMenu(Graphics graphics){
        // The counter wraps near 120. Its value mod 3 picks one of three cursor frames.
        if(animFrame2++ >= 120)
            animFrame2 = 0;
        if(inChoiceDialog){
            drawMenuPanel(graphics,panelSlide,panelTop,46 + ((smallFont.getHeight() + 1) << 1));
            drawTextList(graphics,modeItems,difficultyChoice,0,2,panelTop + 23);
        }else if(inOptionPick){
            drawMenuPanel(graphics,panelSlide,panelTop,46 + ((smallFont.getHeight() + 1) << 1));
            drawTextList(graphics,modeItems,langOffset,0,2,panelTop + 23);
        }else if(inOptionDialog){
            drawMenuPanel(graphics,panelSlide,panelTop,46 + ((smallFont.getHeight() + 1) * 6));
            // The list length is the unlocked count of the mode chosen by saveBytes[2]. It is the
            // same counter that saveProgress raises.
            drawTextList(graphics,levelItems,optionCursor,0,
                    saveBytes[2] == 0 ? saveBytes[0] : saveBytes[3],
                    panelTop + 23);
        }else if(inScrollDialog){
            drawMenuPanel(graphics,panelSlide,panelTop,
                    46 + ((smallFont.getHeight() + 1) << 1));
            drawTextList(graphics,
                    saveBytes[1] == 1 ? soundOnItems : soundOffItems,
                    flagEr,0,2,
                    panelTop + 23 + (smallFont.getHeight() + 1) / 2);
        }else if(menuOpen){
            if(gameState == 3){
                drawMenuPanel(graphics,panelSlide,panelTop,46 + ((smallFont.getHeight() + 1) * 6));
                // When coinsPaused is set, the pause list starts from its second item and is half
                // a row lower, so one entry fewer shows.
                drawTextList(graphics,
                        pauseMenuItems,menuCursor,
                        coinsPaused ? 1 : 0,
                        coinsPaused ?
                        (mainMenuItems.length - 1) : mainMenuItems.length,
                        (panelTop - 10 + 25) + (coinsPaused ? (smallFont.getHeight() + 1) / 2 : 0));
            }else{
                drawMenuPanel(graphics,panelSlide,panelTop,46 + ((smallFont.getHeight() + 1) * 6));
                drawTextList(graphics,pauseMenuItems,menuCursor,0,mainMenuItems.length,panelTop - 10 + 25);
            }
        }else if(inOptionMenu && gameState == 2){
            graphics.drawImage(menuImages[0], 0, 0, 0);
            for(int i = 0; i < 7; i++){
                // The seventh item skips one image index, using menuImages[11] instead of [10].
                if(i == 6)
                    graphics.drawImage(menuImages[(4 + i) + 1],93, 81 + (smallFont.getHeight() - 5) * i,20 | 4);
                else
                    graphics.drawImage(menuImages[4 + i],93, 81 + (smallFont.getHeight() - 5) * i,20 | 4);
		
                if(i == menuCursor - 1){
                    if(animFrame2 % 3 == 0)
                        graphics.drawImage(menuImages[1],
                                81 + cursorOffset,
                                81 + (smallFont.getHeight() - 5) * i,
                                8 | 0x10);
		    
                    else if(animFrame2 % 3 == 1)
                        graphics.drawImage(menuImages[2],
                                81 + cursorOffset,
                                81 + (smallFont.getHeight() - 5) * i,
                                8 | 0x10);
		    
                    else if(animFrame2 % 3 == 2)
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
}
