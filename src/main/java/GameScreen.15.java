import java.io.InputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas
  implements Runnable, CommandListener
{
  static int bossSpriteBase;

  static
  {
    bossSpriteBase = 121;
  }

  public boolean running = false;

  public int[] monsterSpawnTable = new int[25];

  public int[] valueTable = new int[26];

  protected static final Font smallFont
      = Font.getFont(0, 0, 0);

  public boolean unfolded = false;

  public boolean paused = false;

  public int gameState = 2000;

  public int keyTimer;

  public boolean key1Pressed = false;

  public boolean isMelee = false;

  public boolean key3Pressed = false;

  public boolean downPressed = false;

  public boolean firePressed = false;

  public boolean isBowing = false;

  public boolean isGuarding = false;

  public boolean fireHeld = false;

  public int levelNumber;

  public int optionCursor = 1;

  public boolean menuOpen;

  public boolean inOptionDialog = false;

  public boolean inScrollDialog = false;

  public byte[] flags2 = new byte[4];

  public final short[] offsetTable = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};

  private Image monternetLogo = null;

  private Image backBuffer = null;

  static Image[] raceImages = new Image[4];

  static boolean finishedFlag = false;

  int panelSlide = -176;
  boolean exitRequested = false;

  static int fontHeight = GameScreen.smallFont.getHeight();

  int cursorOffset = 0;

  boolean pendingAction = false;

  private int loadProgress = 0;

  protected long startTime;

  public int pageIndex = 0;

  public String[] pageTexts;

  public int lineIndex = 0;

  public int lineCount;

  public int[] lineSpeakerIds;

  private void handleNavKey(int key)
  {
    // Keys 22 and 20 toggle flags2[1]; key 21 closes the scroll dialog and saves.
    int rd = key == 22 || key == 20
        ? 1 
        : 0;
    if (rd != 0) {
      flags2[1] = (byte) (1 - flags2[1]);
      return;
    }
    if (key != 21)
      return;
    inScrollDialog = false;
    if (menuOpen) {
      startPanelSlide(
          (GameScreen.smallFont.getHeight() + 1) * 6 + 46);
    }
    saveProgress(0);
  }

  private void onSelectKey(int key){
    // The option count comes from flags2[0] or flags2[3], depending on flags2[2].
    int max = flags2[2] == 0
        ? flags2[0]
        : flags2[3];

    if (key == 1) {
      optionCursor--;
      if (optionCursor == -1)
        optionCursor = (max - 1);
    }
    else if (key == 6) {
      optionCursor++;

      // Moving down from the last option wraps to 0; moving up from 0 wraps to max - 1.
      if (optionCursor == max + 1 - 1)
        optionCursor = 0;
    }
    else if ((key >= 49 && key <= 49 + max - 1) || key == 22 || key == 20) {
      // Digit keys starting at '1' (49) select directly and give a 1-based cursor; keys 22 and 20
      // instead advance the current cursor by one.
      optionCursor = key >= 49 && key <= 49 + max - 1 
          ? (key - 49 + 1) 
          : (optionCursor + 1);

      if (optionCursor > 0) {
        if (gameState == 2) {
          finishedFlag = true;
          pendingAction = true;
        } else {
          pendingAction = true;
          unfolded = true;
          exitRequested = true;
          System.out.println("unfold 7");
        }
      }
    }
    else if (key == 21) {
      inOptionDialog = false;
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
      isMelee = false;
      break;
    case 2:
    case 52:
      downPressed = false;
      break;
    case 53:
    case 20:
      firePressed = false;
      fireHeld = false;
      paused = true;
      energyLevel = 0;
      break;
    case 54:
    case 5:
      isBowing = false;
      break;
    case 56:
    case 6:
      isGuarding = false;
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
    keyTimer = 16;
  }

  public int energyLevel = 0;
  public int[] hitCounts;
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

    g.drawImage(backBuffer, (176 - backBuffer
        .getWidth()) / 2, (204 + monternetLogo
        .getHeight()) / 2, 4 | 16);

    g.setColor(16777215);
    // A white rectangle hides the part of the 120-pixel bar beyond loadProgress, so the bar
    // appears to fill from left to right.
    if (loadProgress <= 120) {
      g.fillRect((176 - backBuffer
          .getWidth()) / 2 + 
          loadProgress, (204 + monternetLogo
          .getHeight()) / 2, 120 - loadProgress, backBuffer.getHeight());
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
      // Only the first 3300 bytes are read, in a single read call that may return fewer; trailing
      // zero bytes become part of the decoded string.
      buf = new byte[3300 - 0];
      is.read(buf);
      is.close();
      String fileContent = new String(buf, "UTF-8");
        return fileContent;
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

  public static final String[] raceNames = { "蒙面人", "科罗拉星人", "雷德", "亚曼德星军人" };
  public String[] dialogLines;

  public static int indexOfRace(String text, int speakerP) {
    String speaker = text.substring(speakerP, text.indexOf("]"));
    for (int i = 0; i < raceNames.length; ++i)
      if (speaker
          .equals(raceNames[i]))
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
      lineSpeakerIds[lineCount] = indexOfRace(
          dialogLines[lineCount], dialogLines[lineCount].indexOf("[") + 1);
      ++p;
      ++lineCount;
    }
    wrapCurrentLine(); System.gc();
  }

  // Breaks text into display lines; a newline pads the result to a multiple of unit lines.
  public String[] wrapText(String text, int maxWidth, int unit) {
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
          // After a newline, blank lines pad the count up to a multiple of unit, so with unit 2
          // each source line starts a fresh two-line page.
          while (lineCount % unit != 0)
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
    int slideY = 204 - GameScreen.fontHeight - panelH;
    drawMenuPanel(g, panelSlide, slideY, panelH);
    // Text and portrait are drawn only once the panel has fully slid into place.
    if (panelSlide == 0) {
      g.drawImage(
          raceImages[lineSpeakerIds[lineIndex]],
          lineSpeakerIds[lineIndex] > 2 ? 23 : 124,
          slideY - 50, 4 | 16);
      try
      {
        g.setColor(16777215);
        for (int i = pageIndex; (i < pageTexts.length) && (i < 
            pageIndex + 2); ++i)
          g.drawString(pageTexts[i], 9, 
              slideY + 9 + (i - pageIndex) * 
              GameScreen.smallFont.getHeight(), 4 | 16); 
      }
      catch (Exception e) {
        System.out.println(
            new StringBuffer().append("draw dialog error: ").append(e).toString());
      }
    }
  }

}
