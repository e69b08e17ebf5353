/*
 * Base for full-screen states: setup stores the size, loads the frame images and small system
 * font, then calls onInit, so subclasses can use width and height there. render clears to black,
 * draws the top image, lets the subclass paint, then draws the soft-key bar. update exposes one
 * call's key bits to onUpdate.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen {

	public int width;

	public int height;

	private Image softImage;

	private Image lastImage;

	private int[] barOffsets = new int[2];

	private Font font;

	private int lineHeight;

	private int keyState;

	public final boolean hasKey(int keyBit) {
		if ((this.keyState & keyBit) != 0) {
			return true;
		}
		return false;
	}

	public final void setBarOffsets(int left, int right) {
		this.barOffsets[0] = left;
		this.barOffsets[1] = right;
	}

	public final void setup(int width, int height) {

		this.width = width;
		this.height = height;

		try {
			this.softImage = Image.createImage("/aspire/soft.png");
			this.lastImage = Image.createImage("/aspire/last.png");
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.lineHeight = this.font.getHeight();

		onInit();
	}

	protected abstract void onInit();

	protected abstract void onRelease();

	public final void render(Graphics g) {
		g.setFont(this.font);
		g.setColor(0);
		g.fillRect(0, 0, width, height);

		g.drawImage(lastImage, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
		onPaint(g);

		// Only the bottom 17 px are kept, so offset n puts the image top at height - 17n and shows
		// its rows 17(n-1) to 17n - 1; offset 3 shows rows 34 to 50, and 0 shows nothing. Anchors
		// 20 and 24 are TOP|LEFT and TOP|RIGHT.
		g.setClip(0, this.height - 17, width, 17);
        g.drawImage(softImage, 0, this.height - this.barOffsets[0] * 17, 20);
        g.drawImage(softImage, width, this.height - this.barOffsets[1] * 17, 24);
	}

	protected abstract void onPaint(Graphics g);

	public final void destroy() {
		this.softImage = null;
        this.lastImage = null;

		onRelease();
	}

	public final int update(int keyState) {
		this.keyState = keyState;
		int result = onUpdate();
		// Cleared so hasKey sees no keys outside onUpdate.
		this.keyState = 0;

		return result;
	}

	protected abstract int onUpdate();

	public final void drawText(Graphics g, String text) {
		g.setColor(0xffffff);

		String lineText = null;
		int separatorIndex;
        int lineIndex = 0;
		int middleX = this.width >> 1;
		int lineTop = (this.height >> 1) - (this.lineHeight * 3);

		// Each '|' ends a line, so 'a||b' draws a, a blank line, then b.
		while (text.indexOf("|") != -1) {

			separatorIndex = text.indexOf("|");

			if (separatorIndex == 0) {
				lineText = "";
				text = text.substring(1);
			} else {
				lineText = text.substring(0, separatorIndex);
				text = text.substring(separatorIndex + 1);
			}

			g.drawString(lineText, middleX, lineTop + lineIndex * this.lineHeight, Graphics.TOP | Graphics.HCENTER);
			lineIndex++;
		}
		g.drawString(text, middleX, lineTop + lineIndex * this.lineHeight, Graphics.TOP | Graphics.HCENTER);
	}

}
