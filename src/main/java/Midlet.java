/*
 * Creates one GameScreen on the first start, shows it and calls its start method. Later starts
 * only show the same screen again. Pausing passes on to the screen and then reports the paused
 * state.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
    private GameScreen canvas = null;
    
    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameScreen(this);
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.start();
        } else {
            // Resume path: the existing screen is shown again, and start is not called a second
            // time.
            Display.getDisplay(this).setCurrent(this.canvas);
        }
    }
    
    protected void pauseApp() {
        // Any exception from pausing is swallowed; notifyPaused is skipped when pause() throws.
        try {
            if (this.canvas != null) {
                this.canvas.pause();
            }
            notifyPaused();
        } catch (Exception e) {
        }
    }
    
    protected void destroyApp(boolean unconditional) {
    }
    
    protected void cleanup() {
    }
}
