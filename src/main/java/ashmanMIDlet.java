/*
 * Creates one GameCanvas when the MIDlet is built. startApp makes the canvas current and starts
 * it, while pauseApp and destroyApp both stop it. exit goes through destroyApp so the canvas stops
 * before the platform is told the MIDlet is done.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

//this is the main midlet that launches whole the game
public class ashmanMIDlet extends MIDlet {

    final void exit() {
        destroyApp(false);
        notifyDestroyed();
    }

    private GameCanvas gameCanvas =new GameCanvas(this);

    protected final void startApp() throws MIDletStateChangeException {
        if(gameCanvas != null) {
            Display.getDisplay(this).setCurrent(gameCanvas);
            gameCanvas.start();
        }
    }

    protected final void pauseApp() {
        if (gameCanvas != null) {
            gameCanvas.stop();
        }
    }

    protected final void destroyApp(boolean unconditional) {
        if (gameCanvas != null) {
            gameCanvas.stop();
        }
    }
}
