/*
 * Paints a fixed text through the base class's drawText, one line per '|' piece, and turns key
 * bits into a result code; openWebsite passes a fixed address to platformRequest.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AboutScreen extends BaseScreen {

    protected final void onInit() {
		setBarOffsets(3, 4);
	}

    protected final void onRelease() {
	}

    protected final void onPaint(Graphics g) {
		drawText(g, "更多精彩游戏|尽在游戏频道||wap.portal.example");
	}

    /**
     * Bits 32 or 16 win over 64.
     */
    protected final int onUpdate() {
        if (hasKey(32) || hasKey(16)) {
            return 1;
        }

        if (hasKey(64)) {
            return 0;
        }

        return 2;
    }

    public static void openWebsite(MIDlet midlet) {
        try {
            midlet.platformRequest("http://wap.gamehub.example");
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
