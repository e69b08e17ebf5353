import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterSelect
{
	private final GameCanvas game;

	private int lineSpacing;

	// wrapped text lines
	private StringBuffer lines[] = null;

	// text scroll offset, number of wrapped lines, font index, top and bottom of the text area
	private int menuLength;
	private int lineCount;
	private int fontIndex;
	private int levelNumber;
	private int bottom;

	private int cursor;
	// maximum number of menu items shown at once
	private int fireCooldown;

	/**
	 * (line, column) -> menu item. The low bits hold a text id, bits 0x6000 are flags:
	 * items with 0x2000 set are not listed, items with any of them set cannot be selected.
	 */
	private static final short cells[][];

	private boolean dirty;
	// current menu line
	private int playerY = 0;
	// selected item in the current menu line
	private int cursor2;
	private boolean busy = false;
	private boolean enabled;
	private boolean visible;

	private static Image bgImage;                // background panel strip
	private static Image bg2Image;               // wide variant strip
	private static Image frameImage;             // selection frame sprite
	private static int firstSlot;

	public Image images[];

	// sprite indices of the label button (whole, left part, right part)
	private static int colorBlue;
	private static int centerButtonIndex;
	private static int fontBaseline;
	// sprite indices of the scroll arrows (up, down)
	private static int gridOriginX;
	private static int gridOriginY;

	public static final int MENU_STYLE;

	/** Stores sizes of frequently drawn images: x, y, w, h, xofs, yofs, image slot. */
	public static final int directionVectors[][];

	private static final int FONT_TYPE_MENUBOLD;

	// ======================================================================
	// METHODS
	// ======================================================================

	private void select(
						   int line, int col)
	{
		clearText();
		game.needsRepaint = true;
		playerY = line;
		// A column of -1 keeps the current selection within the new line.
		if (col != -1)
			cursor2 = col;
		cursor = 0;
	}

	/**
	 * Moves to the next (or previous) selectable item of the given line, wrapping around.
	 * Returns -1 if the line has no selectable item.
	 */
	private static int findEnabledItem(
									   int line, int nextSel, boolean backwards)
	{
		int l = cells[line].length;
		// Every item is tested at most once, so a line with no selectable item returns -1 instead
		// of looping forever. The starting item is tested last, after the index wraps back to it.
		int tries = l;
		while (true)
		{
			if (!backwards)
			{
				if (nextSel < l - 1)
					nextSel++;
				else
					nextSel = 0;
			}
			else
			{
				if (nextSel > 0)
					nextSel--;
				else
					nextSel = l - 1;
			}
			// An item is selectable only when both flag bits are clear. Hidden items (0x2000) are
			// skipped here too.
			if ((cells[line][nextSel] & 0x6000) == 0)
				return nextSel;
			if (--tries == 0)
				return -1;
		}
	}

	private void drawLabel(
							Graphics gr, String label, int y)
	{
		final int labelWidth = game.stringWidth2(label, 0);

		if (images[directionVectors[colorBlue][6]] != null)
		{
			// If the label is wider than that sprite, the button is drawn as two parts. Each part
			// is pushed outward by half the label width plus the difference between the two sprite
			// widths.
			if (labelWidth > directionVectors[centerButtonIndex][2])
			{
				int leftX = game.centerX - (directionVectors[colorBlue][2] - directionVectors[centerButtonIndex][2]) - (labelWidth >> 1),
						rightX = game.centerX + (directionVectors[colorBlue][2] - directionVectors[centerButtonIndex][2]) + (labelWidth >> 1);
				drawImageAligned(gr, centerButtonIndex, leftX, y, Graphics.TOP | Graphics.LEFT);
				drawImageAligned(gr, fontBaseline, rightX, y, Graphics.TOP | Graphics.RIGHT);
			}
			else
				drawImageAligned(gr, colorBlue, game.centerX, y, Graphics.TOP | Graphics.HCENTER);
			game.drawText(gr, label, game.centerX, y, Graphics.TOP | Graphics.HCENTER, -1, 0, false);
		}
		else   // no button sprites: plain box
		{
			gr.setClip(0, 0, game.screenWidth, game.screenHeight);
			gr.setColor(0x8b1613);
			int rectWidth = directionVectors[colorBlue][2];
			if (labelWidth > rectWidth)
				rectWidth = labelWidth;
			// The fallback box uses the constant itself as a height. Its width is at least the
			// sprite width and grows to fit the label.
			int rectHeight = FONT_TYPE_MENUBOLD - 2;
			int x = game.centerX - (rectWidth >> 1) - 1;
			gr.fillRect(x, y, rectWidth, rectHeight); // box
			gr.setColor(0);
			// This pair of 2 px black bars, offset by 2, forms a drop shadow below and to the
			// right of the box.
			gr.fillRect(x + 2, y + rectHeight, rectWidth, 2); // shadow below
			gr.fillRect(x + rectWidth, y + 2, 2, rectHeight); // shadow right

			game.drawText(gr, label, game.centerX, y, Graphics.TOP | Graphics.HCENTER, -1, 0, false);
		}
	}

	private void drawItemList(
							   Graphics gr, int top, int bottom)
	{
		int itemsToShow = 0, itemCount = 0;

		for (int i = 0; i < cells[playerY].length; i++)
			if ((cells[playerY][i] & 0x2000) == 0)
				itemsToShow++;

		// center the list between top and bottom unless bottom is -1
		if (bottom != -1)
			top = (top) + ((bottom - top) >> 1) - (lineSpacing * Math.min(itemsToShow, fireCooldown) >> 1);
		gr.setClip(0, 0, game.screenWidth, game.screenHeight);

		// The index i still counts hidden items, so the cursor2 comparison uses raw positions in
		// cells.
		for (int i = 0; itemCount < Math.min(itemsToShow, fireCooldown); i++)
			if ((cells[playerY][i] & 0x2000) == 0)
			{
				drawItemFrame(gr, LocalizedText.getText(0, cells[playerY][i]), game.centerX, top, game.screenWidth, 0, cursor2 == i);
				top += lineSpacing;
				itemCount++;
			}
	}

	private void drawItemFrame(
								Graphics gr, String str, int x, int y, int w, int index, boolean isSelected)
	{
		if (bgImage == null)
			try
			{
				bgImage = Image.createImage("/gfx/bg.png");
			}
			catch (IOException e)
			{
				e.printStackTrace();
				System.out.println("bg load error");
			}
		int x0, y0;
		x0 = y0 = 0;
		int yTexture0;
		if (isSelected)
			yTexture0 = 0;
		else
			yTexture0 = 26;
		int halfTiles;
		if (w >= game.screenWidth)
			halfTiles = 8;
		else
			halfTiles = 5;
		gr.setClip(0, 0, game.screenWidth, game.screenHeight);
		// The strip is 13 px tiles: left cap at 0, body at 14, right cap at 41. Row 0 is the
		// selected look and row 26 the normal one. Full width gives 16 body tiles (208 px) plus
		// the caps, centered on x.
		drawClippedImage(gr, x - (halfTiles * 13 + 13), y,
						 bgImage, 0, yTexture0, 13, 26);
		for (int i = 0; i < halfTiles << 1; i++)
			drawClippedImage(gr, x + x0 + i * 13 - (halfTiles * 13), y,
							 bgImage, 0x0e, yTexture0, 13, 26);
		drawClippedImage(gr, x + x0 + (halfTiles * 13), y,
						 bgImage, 41, yTexture0, 13, 26);

		game.drawText(gr, str, x, y + 3, Graphics.TOP | Graphics.HCENTER, -1, 0, false);
		gr.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/** Draws a tiled strip segment clipped to its screen region (used for frames). */
	private static void drawClippedImage(
										  Graphics gr, int x, int y, Image img, int xTexture, int yTexture, int w, int h)
	{
		int clipX = gr.getClipX();
		int clipY = gr.getClipY();
		int clipW = gr.getClipWidth();
		int clipH = gr.getClipHeight();

		int clipX2 = x;
		int clipY2 = y;
		int clipW2 = w;
		int clipH2 = h;

		// The target rectangle is intersected with the current clip, so this method never draws
		// outside a clip set by the caller.
		if (clipX2 < clipX)
		{
			clipW2 -= (clipX - clipX2);
			clipX2 = clipX;
		}
		if (clipX2 + clipW2 > clipX + clipW)
		{
			clipW2 = (clipX + clipW) - clipX2;
		}
		if (clipY2 < clipY)
		{
			clipH2 -= (clipY - clipY2);
			clipY2 = clipY;
		}
		if (clipY2 + clipH2 > clipY + clipH)
		{
			clipH2 = (clipY + clipH) - clipY2;
		}
		gr.setClip(clipX2, clipY2, clipW2, clipH2);
		try
		{
			// The whole strip is shifted by the texture offset, so only the requested tile shows
			// through the clip. For example, x 100 with xTexture 14 puts the image at 86 and shows
			// strip columns 14 to 26.
			gr.drawImage(img, x - xTexture, y - yTexture, Graphics.TOP | Graphics.LEFT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The caller's clip is restored even if drawing failed.
		gr.setClip(clipX, clipY, clipW, clipH);
	}

	/** Draws a titled row with up to three options, framing the selected one. */
	private void drawOptionRow(
								Graphics gr, int line, int x, int y, int w, boolean bFirstScreen, int col1, int col2, int col3, int col4, int col5, int selection)
	{
		String title = LocalizedText.getText(0, line & ~0x6000);
		int height = game.fontLineHeights[0];
		int colCount = 0;
		int colsArray[];
		colsArray = new int[]{col1, col2, col3, -1, -1};
		for (int i = 0; i < 5; i++)
			if (colsArray[i] != -1)
				colCount++;

		if (bg2Image == null)
			try
			{
				bg2Image = Image.createImage("/gfx/bg2.png");
			}
			catch (IOException e)
			{
				e.printStackTrace();
				System.out.println("bg2 load error");
			}
		if (frameImage == null)
			try
			{
				frameImage = Image.createImage("/gfx/kuang.png");
			}
			catch (IOException e)
			{
				e.printStackTrace();
				System.out.println("kuang load error");
			}
		int halfTiles;
		int yTexture0;
		// Tiles here are 26×52. Row 0 is the first-screen look and row 52 the other one.
		if (bFirstScreen)
			yTexture0 = 0;
		else
			yTexture0 = 26 << 1;
		if (w >= game.screenWidth)
			halfTiles = 8;
		else
			halfTiles = 2;
		gr.setClip(0, 0, game.screenWidth, game.screenHeight);
		drawClippedImage(gr, x - (halfTiles * 26 + 26), y - 4,
						 bg2Image, 0, yTexture0, 26, 52);
		for (int i = 0; i < halfTiles << 1; i++)
			drawClippedImage(gr, x + i * 26 - (halfTiles * 26), y - 4,
							 bg2Image, 0x1c, yTexture0, 26, 52);
		drawClippedImage(gr, x + (halfTiles * 26), y - 4,
						 bg2Image, 82, yTexture0, 26, 52);
		game.drawText(gr, title, x, y + 2, Graphics.TOP | Graphics.HCENTER, -1, 0, false);

		// Columns are spread evenly across w. With w 240 and 3 columns, step is 70 and the first
		// column sits at x - 64.
		int step = w / (colCount + 1) + 10;
		int xTryceL = x - (w >> 1) + step - 10 - 4;
		int yu = y + (height + 2);

		for (int i = 0; i < 5; i++)
			if (colsArray[i] != -1)
			{
				// The selection refers to the column's position 0 to 4, not to its text id.
				if (selection == i)
				{
					gr.setColor(0xcc);
					gr.setClip(0, 0, game.screenWidth, game.screenHeight);
					game.stringWidth2(LocalizedText.getText(0, colsArray[i]), 0);
					gr.drawImage(frameImage, xTryceL, yu - 2, Graphics.TOP | Graphics.HCENTER);
				}
				game.drawText(gr, LocalizedText.getText(0, colsArray[i]), xTryceL, yu, Graphics.TOP | Graphics.HCENTER, -1, 0, false);
				xTryceL += step;
			}
		gr.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * Prepare text for output.
	 *
	 * @param text     text to output
	 * @param maxWidth maximum width for text blocks
	 */
	private void wrapText(
						   String text, int maxWidth, int escCount, int topGap, int bottomGap)
	{
		// The scroll and line counts are reset even for empty text, so drawTextLines then draws
		// nothing.
		menuLength = 0;
		lineCount = 0;

		// non-existent text, nothing to do
		if (text == null || text.length() == 0)
			return;

		this.levelNumber = topGap;
		this.bottom = bottomGap;
		fontIndex = 0;

		// The buffers are recreated here because clearText drops them.
		if (lines == null)
		{
			lines = new StringBuffer[90];
			for (int i = 0; i < 90; i++)
				lines[i] = new StringBuffer();
		}

		StringBuffer line;
		StringBuffer word;
		int oldUtl;
		char ch;
		int pos = 0;
		while (true)
		{
			line = new StringBuffer();

			// skip a space or line break at line start
			ch = text.charAt(pos);
			// Words keep their leading space, so only the space or break that starts a line is
			// dropped.
			if (ch == ' ' || ch == '\n')
				pos++;

			// extract words from line
			int wordCounter = 0;
			while (true)
			{
				word = new StringBuffer();
				oldUtl = pos;

				ch = text.charAt(pos);
				do
				{
					if (ch != '\n')
					{
						word.append(ch);
						pos++;
						try
						{
							ch = text.charAt(pos);
						}
						catch (IndexOutOfBoundsException e)
						{
							// A '\0' marks the end of text for the checks below.
							ch = '\0';
						}
					}
				}
				// a space followed by '!' does not end the word
				while (ch == ' ' && pos + 1 < text.length() && text.charAt(pos + 1) == '!'
						|| ch != ' ' && ch != '\0' && ch != '\n');

				int stringWidth;
				if ((stringWidth = game.stringWidth2(new StringBuffer(String.valueOf(line.toString())).append(word.toString()).toString(), 0)) < maxWidth - 6)
				{
					line.append(word.toString());
					wordCounter++;
				}
				else
				{
					// On overflow the word is pushed back to start the next line. If it is the
					// only word, it is split instead.
					pos = oldUtl;
					ch = text.charAt(pos);
					// word alone is too wide: split it
					if (wordCounter == 0)
					{
						word = new StringBuffer();
						do
						{
							word.append(ch);
							pos++;

							ch = text.charAt(pos);
						}
						while ((stringWidth = game.stringWidth2(line.toString(), 0) + game.stringWidth2(word.toString(), 0)) < maxWidth - 6);

						// The character that crossed the width is removed and reread on the next
						// line.
						word.deleteCharAt(word.length() - 1);
						line.append(word.toString());
						pos--;
						ch = text.charAt(pos);
					}
				}

				if (stringWidth >= maxWidth - 6 || ch == '\0' || ch == '\n') // line is complete
				{
					lines[lineCount] = line;
					lineCount++;

					// Wrapping stops at the end of text, at a trailing line break, or when all 90
					// buffers are full.
					if ((ch == '\n' && pos + 1 >= text.length()) || lineCount >= 90 || ch == '\0')
						return;
					break;
				}
			}
		}
	}

	/**
	 * Scroll displayed text down or up
	 */
	private void scrollText(
							 int dir)
	{
		if (dir < 0)
		{
			if (menuLength > 0)
				menuLength--;
		}
		else
		{
			int lineHeight = game.fontLineHeights[fontIndex];
			// menuLength is the first shown line. It can rise until the last line is visible: 20
			// lines with 6 fitting gives at most 14.
			int maxItems = (bottom - levelNumber) / lineHeight;
			// fewer lines fit when the scroll arrows are shown
			int maxItemsScrolled = (bottom - levelNumber - (directionVectors[gridOriginX][2] << 1)) / lineHeight;

			int min;
			if (lineCount > maxItems)
				min = Math.min(maxItemsScrolled, lineCount);
			else
				min = Math.min(maxItems, lineCount);
			if (menuLength < lineCount - min)
				menuLength++;
		}
	}

	/**
	 * Draws the wrapped text starting at the given line, with blinking scroll arrows
	 * when it does not fit.
	 */
	private void drawTextLines(
								Graphics gr, int top, int color, boolean dottedBorder)
	{
		if (lineCount == 0 || lines == null)
			return;

		int lineHeight = game.fontLineHeights[fontIndex];
		int maxItems = (bottom - levelNumber) / lineHeight;
		int maxItemsScrolled = (bottom - levelNumber - (directionVectors[gridOriginX][2] << 1)) / lineHeight;

		int min = Math.min(maxItems, lineCount);
		// The block is centered between levelNumber and bottom using the count that fits without
		// arrows.
		int y = levelNumber + ((bottom - levelNumber) - (lineHeight * min) >> 1);

		int backupTop = y;
		if (lineCount > maxItems)
		{
			// leave room for the up arrow
			y += directionVectors[gridOriginX][3];
			min = Math.min(maxItemsScrolled, lineCount);
		}

		if (color != -1)
			gr.setColor(color);
		// The start line is kept inside the wrapped lines.
		if (top >= lineCount)
			top = lineCount - 1;
		GameCanvas.setClipRect(gr, 0, 0, game.screenWidth, game.screenHeight);
		int elementX;
		int align;
		// Column 3 shows its text left-aligned at a tenth of the center x.
		if (cursor2 == 3)
		{
			align = Graphics.LEFT;
			elementX = game.centerX / 10;
		}
		else
		{
			align = Graphics.HCENTER;
			elementX = game.centerX;
		}
		if (lineCount > 0)
			for (int i = 0; i < Math.min(min, lineCount); i++)
			{
				game.drawText(gr, lines[top + i].toString(), elementX, y, Graphics.TOP | align, -1, fontIndex, false);
				y += lineHeight;
			}
		// While frameIndex bit 4 is set the arrows are hidden, so they blink every 4 frames.
		// Without the image in firstSlot they are always shown.
		if (lineCount > maxItems && ((GameCanvas.frameIndex & 4) == 0 || images[firstSlot] == null))
		{
			if (menuLength != 0)
				drawImageAligned(gr, gridOriginX, game.centerX, backupTop, Graphics.TOP | Graphics.HCENTER);
			if (menuLength + min < lineCount)
				drawImageAligned(gr, gridOriginY, game.centerX, y, Graphics.TOP | Graphics.HCENTER);
			GameCanvas.setClipRect(gr, 0, 0, game.screenWidth, game.screenHeight);
		}
	}

	/**
	 * Release used resources.
	 */
	private void clearText()
	{
		if (lineCount > 0)
		{
			for (int i = 0; i < 90; i++)
				lines[i] = null;
			// This releases the buffers only when text was wrapped. The next wrapText allocates
			// new ones.
			lines = null;
			lineCount = 0;
		}
	}

	public final void drawImageAligned(
										Graphics gr, int index, int x, int y, int anchor)
	{
		// Each row of directionVectors is the source x, y, w, h, a draw offset x, y and an image
		// slot. Nothing is drawn when the slot is empty.
		if (images[directionVectors[index][6]] != null)
		{
			int xDst = x + directionVectors[index][4];
			int yDst = y + directionVectors[index][5];

			// horizontal alignment
			if ((anchor & Graphics.HCENTER) != 0)
				xDst -= directionVectors[index][2] >> 1;
			else if ((anchor & Graphics.RIGHT) != 0)
				xDst -= directionVectors[index][2];

			// vertical alignment
			if ((anchor & Graphics.VCENTER) != 0)
				yDst -= directionVectors[index][3] >> 1;
			else if ((anchor & Graphics.BOTTOM) != 0)
				yDst -= directionVectors[index][3];

			// drawing of image
			gr.setClip(xDst,
					   yDst,
					   directionVectors[index][2],
					   directionVectors[index][3]);

			gr.drawImage(images[directionVectors[index][6]],
						 xDst - directionVectors[index][0],
						 yDst - directionVectors[index][1], Graphics.TOP | Graphics.LEFT);
		}
	}
}
