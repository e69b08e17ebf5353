import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private GameCanvas engine = null;

    public static String appVersion;

    public GameMIDlet() {
    		// Read from the application descriptor. Falls back to "?" so appVersion is never null.
    		appVersion = this.getAppProperty("MIDlet-Version");
    		if(appVersion != null)
    			appVersion = appVersion.trim();
    		else
    			appVersion = "?";

    		this.engine = new GameCanvas(this);
    }

    public void startApp() {
        // startApp also runs on resume from pause. No current displayable means this is the first
        // start, so startGame runs once and later calls resume instead.
        if (Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(this.engine);
            this.engine.startGame();
        } else {
            // The current screen is left as it is: MicroEmulator answers setCurrent of the shown
            // canvas with showNotify and then hideNotify, which would leave the game paused.
            if (this.engine != null) {
                this.engine.resumeGame();
            }
        }
    }

    public void pauseApp() {
        if (this.engine != null) {
            this.engine.pauseGame();
        }
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        if (this.engine != null) {
            this.engine.stopGame();
        }
    }
}
