import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	private static final int BUTTON_HEIGHT = 30;
	private static final int BLINK_INTERVAL_MS = 500;
	private static final int START_MENU_ITEMS = 0;

	private final GameCanvas game;
	private boolean hintOn = false;
	private int cellWidth;
	private int cellHGap;
	private int cellHeight;
	private int cellVGap;
	private boolean active = false;
	private int fireCooldown;
	private int mapRows;
	private int leftX;
	private static final short[][] cellWidths;
	private boolean ready;
	private int cursor2;
	private boolean autoRepeat = true;
	private boolean stateChanged = false;
	private StringBuffer statusText = null;
	private boolean[] enemyAlive = {true,true,true,false,false,false,false,false,false,false};
	private int counter = 0;
	private boolean bossActive = false;
	private boolean hasSave = false;
	private int credits = 0;
	private boolean charPressed;
	public int[] attributes = {0,0,0,0,0,5,0,1,0,0,0,0,0};
	private static int[][][] cellCosts;
	private boolean[][][] cellUnlocked =  new boolean[][][] {
		new boolean[][] {{true, true}, {true, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}},
		new boolean[][] {{true, true}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}},
		new boolean[][] {{true, true}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}},
		new boolean[][] {{true, true}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}}};
	private Image backgroundImage;
	private Image iconSelected;
	private int menuTop = 0;
	private int menuBottom = 0;
	private int logoHeight = 0;
	private int logoWidth = 0;
	private int maxY = 0;
	private byte blinkStep = 0;
	private byte blinkCount = 0;
	private int repeatCount = 10;
	private boolean clearScreen = false;
	private int rowMessageBase = 0;
	private int rowMessageBaseB = 0;
	private static Image startImage;
	private boolean dirtyFlag = false;
	private int elapsed = 0;
	private int[] cellHeights = new int[cellWidths[2].length];
	private boolean[] doneFlags = new boolean[cellWidths[2].length];
	private int queueIndex = 20;
	private boolean closing;
	private int fadeAlpha = 0;
	private int eventCount = 5;
	private int fadeFrames = 2;
	private boolean locked = false;
	private int loopCount = 0;
	private int tickCount = 0;
	private int lastTick = 0;
	private static int firstImageIndex;
	private static int spriteImageIndex;
	private static int tintedSpriteImageIndex;
	private static int lastImageIndex;
	public static final int ROWS;
	public static final String[] imagePaths;
	public Image[] images = new Image[imagePaths.length];
	private static int gridOriginX;
	public static final int TEXT_ENDED;
	public static final int FADE_STEP;
	public static final int TEXT_INITED;
	public static final int[][] directionVectors;
	public static final int[] colorPalette;
	// character codes used for key input
	private int[] keyChars = {97, 56, 99, 100, 101, 52, 53, 54, 105, 35, 107, 108, 48, 57, 111, 112, 113, 49, 115, 50, 42, 55,
			119, 120, 51, 122, 32};
	private boolean charReady = false;
	private boolean appendNext = false;
	private boolean gameOver = false;
	private int keyIndex = 26;
	private boolean enableEnter = false;
	private boolean advanceRequested = false;
	private int lineCursor = 0;

	public MenuScreen(GameCanvas game) {
		this.game = game;
		cellWidth = this.game.fontLineHeights[0];
		// Row height is the line height plus a quarter of it plus 2, e.g. 16 gives 22.
		cellHeight = cellWidth + (cellWidth >> 2) + 2;
		cellVGap = cellWidth + 2;

		cellHGap = this.game.fontLineHeights[0];
	}

	public final void loadLogo() {

		if(iconSelected==null) {
			try
			{
				iconSelected = Image.createImage("/gfx/Logo.png");
				logoHeight = iconSelected.getHeight();
				logoWidth = iconSelected.getWidth();
			}catch (IOException e) {
				e.printStackTrace() ;
				System.out.println("it is failed to load ImgTitle");
			}
			blinkStep = 0;
			blinkCount = 0;
			// The slide starts from the screen centre, where the start screen draws the logo.
			maxY = game.screenHeight >> 1;
			clearScreen = true;
		}
		game.needsRepaint = true;
	}

	public final void clearIfNeeded(Graphics g) {
		if (clearScreen) {
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.setColor(0xffffff);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			clearScreen = false;
		}

	}

	public final void onAdvance() {
		if (game.advanceRequested) {
			// Both flags are cleared so the same press is not handled again in state 5.
			game.advanceRequested = false;
			game.softLeftPressed = false;
			game.state = 5;
		}
		game.needsRepaint = true;
	}

	public final void drawStartScreen(Graphics g) {
		if(locked) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			locked = false;
		}
		if(iconSelected!=null) {
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.drawImage(iconSelected, game.screenWidth>>1, game.screenHeight>>1, Graphics.HCENTER | Graphics.VCENTER);
			if (startImage==null) {
				try {
					startImage = Image.createImage("/gfx/start.png");
				}catch (IOException e) {
					e.printStackTrace() ;
					System.out.println("start img load error");
				}
			}
			// Blink: cover the start hint with a white bar on every other interval
			if ( (System.currentTimeMillis()/BLINK_INTERVAL_MS)%2!=0 && blinkStep<=2) {
				blinkStep = blinkCount;
				if (blinkStep<=2) {
					g.setColor(0xffffff);
					g.fillRect(0, (game.screenHeight<<1)/3, game.screenWidth, 20);
				}
			}else {
				if (blinkCount==blinkStep)
				{
					blinkCount++;
				}
				g.drawImage(startImage, game.screenWidth>>1, (game.screenHeight<<1)/3, Graphics.TOP|Graphics.HCENTER);
			}
			g.setColor(0xffffff);
			g.fillRect(0, game.screenHeight-BUTTON_HEIGHT, game.screenWidth, BUTTON_HEIGHT);	/// draw 2 softkey panel.
		}
	}

	public final void slideLogo() {
		int b = 0;

		b = logoHeight>>1;
		// The logo rises by repeatCount per call until its centre is half its height from the top,
		// which puts its top edge at 0. Only then do the items start sliding.
		if (maxY>b) {
			maxY -=repeatCount;
		}
		if (maxY<=b) {
			maxY = b;
			dirtyFlag = true;
		}

		// All items move at the same speed and the last one starts furthest left, so its done flag
		// means every item has arrived.
		if (maxY<=b && doneFlags[cellWidths[2].length-1]) {
			game.advanceRequested = false;
			loadImages();
			game.state = 1;
			select(2, START_MENU_ITEMS);

			// The logo image is released only after the menu images are loaded and the state has
			// changed.
			if(iconSelected!=null) {
				iconSelected =null;
				System.gc();
			}
		}
		if (dirtyFlag) {

			for (int i = 0; i < cellWidths[2].length; i++) {

				cellHeights[i] += queueIndex;
				if (cellHeights[i] > game.centerX) {
					cellHeights[i] = game.centerX;
					doneFlags[i] = true;
				}
			}
		}
		game.needsRepaint = true;
	}

	public final void drawMenu(Graphics g) {
		if(locked) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			locked = false;
		}
		if(!doneFlags[START_MENU_ITEMS]){
			g.drawImage(iconSelected, game.screenWidth>>1, maxY, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (maxY==(game.screenHeight>>1)) {
			g.setColor(0xffffff);
			g.fillRect(0, (game.screenHeight<<1)/3, game.screenWidth, 30);
		}

		if(!doneFlags[START_MENU_ITEMS]){
			g.setColor(0xffffff);
			// Paints over the strip the logo just left, which is repeatCount pixels high, the same
			// as its step per call.
			g.fillRect(0, (maxY+(logoHeight>>1)),  game.screenWidth,repeatCount);
		}
		g.setColor(0xffffff);
		g.fillRect(0, game.screenHeight-BUTTON_HEIGHT, game.screenWidth, BUTTON_HEIGHT);	/// draw 2 softkey panel.
		if(dirtyFlag)
		{
			for (int i = 0; i < cellWidths[2].length; i++) {
				int x3 = game.fontLineHeights[0] + 2 + logoHeight;
				int x11 = ((game.playAreaBottom-game.fontLineHeights[0] - (game.fontLineHeights[0]>>1)));
				int optCount = 0;
				for (int ii=0; ii < cellWidths[2].length; ii++) {
					// Entries with bit 0x2000 set are separators and do not count toward the
					// visible rows.
					boolean seperatorItem = (cellWidths[2][ii]&0x2000)!=0;
					if (!seperatorItem) {
						optCount++;
					}
				}
				// Center the visible items between the logo and the bottom area
				int startY;
				if (x11 == -1) {
					startY = x3;
				} else {
					// The minus binds before the shift. The result is the midpoint between x3 and
					// x11, less half the height of the rows, capped at fireCooldown. For x3 40,
					// x11 200, cellHeight 20 and 3 rows it is 40 + 80 - 30 = 90.
					startY = x3 + (x11 - x3 >> 1) - (cellHeight * Math.min(optCount, fireCooldown) >> 1);
				}
				g.setClip(0, 0, game.screenWidth, game.screenHeight);
				int y = startY + cellHeight*i;


				g.setColor(0xffffff);
				// Whitens a strip of 13 + queueIndex pixels ending 104 pixels left of the item,
				// wide enough to cover one step of movement.
				g.fillRect(cellHeights[i]-(117+queueIndex), y, 13+queueIndex, 26);


				drawItemFrame( g, Texts.getText(0, cellWidths[2][i]), cellHeights[i], y, game.screenWidth, 0, cursor2==i);
			}
		}
	}

	public final void tickCountdown() {
		elapsed++;

		setProgress(elapsed*10);
		game.needsRepaint = true;
		// Switches state on the 11th call.
		if (elapsed>10) {
			game.state = 8;
			fadeAlpha =  0;
			loadLogo();
			locked = true;
			releaseImage();
		}
	}

	/**
	 * Items start off-screen to the left, each centerX/3 further back, so they arrive one after
	 * another. For centerX 120 the offsets are -120, -160, -200 and so on.
	 */
	public final void resetOffsets() {
		int space = game.centerX/3;
		cellHeights[0]  = -game.centerX;
		for (int i = 0; i < (cellHeights.length-1); i++) {
			cellHeights[i+1]  = cellHeights[i] - space;
		}
		for (int i = 0; i < doneFlags.length; i++) {
			doneFlags[i] = false;
		}
	}

	/**
	 * Alpha rises by eventCount (5) per call and is held at 0xff, then fadeFrames more calls pass
	 * before state 4. Starting from 0 with fadeFrames at 2, state 4 is set on the 52nd call.
	 */
	public final void updateFade() {
		fadeAlpha +=eventCount;
		if (fadeAlpha >= 0xff) {
			fadeAlpha = 0xff;
		}
		if (fadeAlpha == 0xff) {
			fadeFrames--;
		}
		if (fadeFrames <= 0) {
			game.state = 4;
		}
		game.needsRepaint = true;
	}

	public final void drawFadingLogo(Graphics g) {
		if(locked) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			locked = false;
		}
		Image img = iconSelected;
		int x = (game.screenWidth/2 - logoWidth/2);
		int y = (game.screenHeight/2 - logoHeight/2);
		int alpha = fadeAlpha;
		// At full alpha the image is drawn directly, skipping the per-pixel copy.
		if (alpha==0xff) {
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		int imgw = img.getWidth();
		int imgh = img.getHeight();
		int[] rgbData = new int[imgw*imgh];
		img.getRGB(rgbData, 0, imgw, 0, 0, imgw, imgh);
		for (int i = 0; i < imgw; i++) {
			for (int j = 0; j < imgh; j++) {
				// the key colour becomes fully transparent, the rest takes the current alpha
				if ((rgbData[i+j*imgw]&0xffffff)== 0xde00ff) {
					// Clearing the top byte gives the key colour alpha 0, so it never shows at any
					// fade step.
					rgbData[i+j*imgw]&=0xffffff;

					continue;
				}
				// Keeps the RGB bits and replaces an opaque alpha byte with the current alpha,
				// e.g. 0xFF123456 at alpha 0x80 becomes 0x80123456.
				rgbData[i+j*imgw]&=0xffffff +(alpha<<24);
			}
		}
		g.drawRGB(rgbData, 0, imgw, x, y, imgw, imgh, true);
	}

	public final void showWallpaper(int state) {
		loopCount = state;

		if (backgroundImage == null) {
			try {
				backgroundImage = Image.createImage("/gfx/Wallpaper.png");
			}catch (IOException e) {
				e.printStackTrace();
				System.out.println("it is failed to load ImgBg");
			}
			menuTop = backgroundImage.getWidth();
			menuBottom = backgroundImage.getHeight();
		}
		locked = true;
	}

	public final void scrollWallpaper() {
		if (backgroundImage!=null) {
			rowMessageBaseB+=1;
			// Keeps the vertical offset within (-menuBottom, 0] so tiles always cover the top
			// edge.
			if (rowMessageBaseB>0) {
				rowMessageBaseB-=menuBottom;
			}
			rowMessageBase-=1;
			// Resets after one full tile width has scrolled, so the tiling looks unbroken.
			if (rowMessageBase<-menuTop+1) {
				rowMessageBase = 0;
			}
		}
		// Returns to the state saved by showWallpaper.
		if (game.advanceRequested || game.keyMask==32) {
			game.advanceRequested = false;
			game.softLeftPressed = false;
			game.levelScreen.finished = false;
			game.state = loopCount;
		}
		game.needsRepaint = true;
	}

	public final void drawPauseScreen(Graphics g) {
		int wallpaperStartY = rowMessageBaseB;
		// Two extra tiles on each axis cover the partial tile at the negative offset. For a
		// 240-pixel width and 100-pixel tiles that is 4 columns.
		int rowAmount = game.screenWidth / menuTop + 2;
		int colAmount = game.screenHeight / menuBottom + 2;
		for (int i0 = 0; i0 < colAmount; i0++) {
			int wallpaperStartX = rowMessageBase;
			for (int j0 = 0; j0 < rowAmount; j0++) {
				if (wallpaperStartX < game.screenWidth && wallpaperStartY < game.screenHeight) {
					g.drawImage(backgroundImage, wallpaperStartX, wallpaperStartY, Graphics.TOP | Graphics.LEFT);
				}
				wallpaperStartX += menuTop;
			}
			wallpaperStartY += menuBottom;
		}
		{
			g.setColor(0xffffff);
			g.drawString("\u6682\u505c", game.screenWidth>>1, game.screenHeight>>1, Graphics.TOP | Graphics.HCENTER);

			game.drawSoftKeys(g, GameCanvas.LEFT_SLOT, -1);
		}
		if (game.advanceRequested || game.keyMask==32) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		}
	}

	public final void start() {
		statusText = new StringBuffer(Texts.getText(0, Texts.STATUS_TEXT_ID));

		computeMaxWidth();
		game.needsRepaint = true;
		game.state = 1;
		if(!hintOn) {
			select(0, START_MENU_ITEMS);

		}else {
			game.state = 0;
		}
		game.resumeRequested = false;
		loadImages();
	}

	private void loadImages() {
		// Runs only once. A slot that fails to load stays null.
		if(!active) {
			active = true;
			System.gc();
			clearText();

			for (int i = firstImageIndex; i < lastImageIndex; i++) {
				if (images[i]==null) {
					if(i==spriteImageIndex || i==tintedSpriteImageIndex){
						int color = 0;
						if (i==tintedSpriteImageIndex) {
							// The tinted sprite uses palette entry 9, the plain one entry 0.
							color = 9;
						}
						images[i] = game.levelScreen.loadSprite(imagePaths[i], colorPalette[color], attributes[7], attributes[8], attributes[9], attributes[10], attributes[11]);
					}

					else {
						try {
							images[i] = Image.createImage(imagePaths[i]);
						} catch (Exception e) {
							images[i] = null;
						}
					}
				}

			}

			mapRows = game.playAreaBottom- directionVectors[gridOriginX][3]-game.fontLineHeights[0] - (game.fontLineHeights[0]>>1);
			// Screens taller than 128 pixels get an extra half-line margin.
			if( game.screenHeight>128) {
				leftX = mapRows - (game.fontLineHeights[0]>>1) - directionVectors[gridOriginX][3];
			}
			else {
				leftX = mapRows - directionVectors[gridOriginX][3];
			}
			// The number of rows of height cellHGap that fit, which drawMenu uses as its cap on
			// visible rows.
			fireCooldown = game.playAreaBottom/cellHGap;
			System.gc();
		}
	}


}
