/*
 * Runs the game's menus and the steps around a match. A static initializer fills number-indexed
 * tables for screen texts, tournaments, opponents, equipment, image paths and sprite frames, and
 * the rest of the code reads them by index. Before the menus, a chain of small steps animates the
 * logo, the start hint and a loading bar, and each step sets game.state and asks for a repaint. In
 * the menus, update() acts on the screen numbered by currentScreen using the press flags on game
 * and clears those flags at its end, while drawScreen() paints the same screen from the shared
 * fields such as selectedEntry, confirmOpen and the wrapped text lines. loadStage() hands
 * opponents, theme and ratings to game.levelScreen and switches to state 2, onRoundEnd() folds the
 * result back into credits, placings and unlocks, and two RMS record stores keep the settings and
 * the profile.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Static lookup tables for menus, tournaments, players, equipment and sprites. The tables are
 * built in one static initializer, whose step order matters.
 *
 * Menu screens of the game. update() handles one step of the screen numbered by currentScreen,
 * reading the press flags on game and clearing all of them at the end.
 *
 * Draws the character-select screens. currentScreen chooses the layout, and selectedEntry the highlighted row
 * or cell within it.
 *
 * Character and stage select screen: it builds the stat panels, loads a stage into the level
 * screen and applies each round's result to the player's scores, credits and unlocks.
 */
public final class CharacterSelect {
    /**
     * (screen, entry) -> menu item. The low bits hold a text id, bits 0x6000 are flags:
     * items with 0x2000 set are not listed, items with any of them set cannot be selected.
     */
    // Text ids shown for each screen; {-1} marks a screen without its own texts
    private static final short[][] screenTextIds;
    // Characters cycled through by each keypad key while typing a name
    private static char[][] keyChars;
    /**
     * Indexed by a tournament's round count (column 1 of tournamentTable), this gives the first
     * roundIndex, so that every tournament ends at round 6. A 3-round tournament starts at 4 and
     * plays 4, 5 and 6, while the 7-round one starts at 0. Entry 0 is -1, and no table row has
     * zero rounds.
     */
    public static final int[] firstRoundByRoundCount;
    // Per tournament: name text id, rounds, prize money for 1st/2nd/3rd place, then further settings
    public static final int[][] tournamentTable;
    // Per player: skill values followed by further attributes; column 6 is 0 for men and 1 for women
    private static int[][] playerStats;
    // Four equipment categories of ten items: name text id, five stat modifiers, price, required level
    private static int[][][] equipmentTable;
    /**
     * Maps attribute index 0 to 4 to the equipmentTable column of its bonus, which is always the
     * index plus one; computeEffectiveStat reads it.
     */
    private static int[] statBonusColumns;
    /**
     * Maps equipment category 0 to 3 to the attributes index that holds its equipped item:
     * category 0 uses attributes[9], 1 uses attributes[7], 2 uses attributes[12] and 3 uses
     * attributes[10]. attributes[9] is also the third option row cycled on screen 3, so that
     * choice is also the category 0 item index.
     */
    private static int[] equippedItemSlots;
    private boolean enabledFlag;
    /**
     * Running slot counter, used only while the static initializer numbers the images.
     */
    private static short imageCounter;
    private static int imgWallpaper;
    private static int imgLogo;
    private static int imgBar;
    private static int imgArrows;
    private static int imgMen;
    private static int imgWomen;
    private static int imgTrophies;
    private static int imgManStill;
    private static int imgWomanStill;
    /**
     * First image slot of the match images (9). loadImages loads only the slots below it, and
     * loadStage releases most of those slots again.
     */
    public static final int IMG_PLAYER_ANIM_FIRST;
    public static final int IMG_MAN_BOTTOM_1;
    public static final int IMG_MAN_BOTTOM_4;
    public static final int IMG_MAN_TOP_1;
    public static final int IMG_MAN_TOP_4;
    public static final int IMG_WOMAN_BOTTOM_1;
    public static final int IMG_WOMAN_BOTTOM_4;
    public static final int IMG_WOMAN_TOP_1;
    public static final int IMG_WOMAN_TOP_4;
    public static final int IMG_NET;
    public static final int IMG_BALL;
    private static int imgUmpire;
    public static final int IMG_MESSAGES;
    public static final int IMG_SCORES;
    private static int imgScoreboard;
    /**
     * Total number of image slots, 31, which equals the length of imagePaths.
     */
    public static final int IMAGE_COUNT;
    // Resource paths, indexed by the image constants above
    public static final String[] imagePaths;
    /**
     * Running counter, used only while the static initializer numbers the sprite frames.
     */
    private static short frameCounter;
    private static int frameWallpaper;
    private static int frameLogo;
    // sprite indices of the label button (whole, left part, right part)
    private static int frameBarWide;
    /**
     * Narrower 156 px bar cut. drawLabel pairs it with frameBarShifted when a label is wider than
     * it.
     */
    private static int frameBar;
    private static int frameBarShifted;
    private static int frameArrowHorizontalFirst;
    private static int frameArrowHorizontalSecond;
    // sprite indices of the scroll arrows (up, down)
    private static int frameArrowVerticalFirst;
    private static int frameArrowVerticalSecond;
    /**
     * First of ten 40 x 40 portrait frames (9 to 18) cut from Men.png in two rows of five. Screen
     * 16 adds row*5+col to it.
     */
    private static int frameMenFirst;
    /**
     * First of the matching ten Women.png portrait frames, 19 to 28.
     */
    private static int frameWomenFirst;
    /**
     * First of three 19 x 15 frames (29 to 31). Screen 17 adds a stored placing 0 to 2 to pick one
     * of them.
     */
    private static int frameArrowLargeFirst;
    /**
     * First of three trophy frames (32 to 34). Screen 22 adds lastPlacing to it.
     */
    private static int frameTrophyLarge;
    /**
     * First of four 16 x 16 corner frames (35 to 38), which screen 22 places at the corners of its
     * framed panel.
     */
    private static int frameTrophySmallFirst;
    private static int frameTrophySmallSecond;
    private static int frameTrophySmallThird;
    private static int frameTrophySmallFourth;
    private static int frameManStill;
    private static int frameWomanStill;
    public static final int FRAME_NET;
    public static final int FRAME_BALL_FIRST;
    public static final int FRAME_BALL_SMALL;
    public static final int FRAME_UMPIRE;
    public static final int FRAME_UMPIRE_PART_1;
    public static final int FRAME_UMPIRE_PART_2;
    public static final int FRAME_MESSAGES_FIRST;
    public static final int FRAME_MESSAGES_NARROW;
    public static final int FRAME_SCORES_0;
    public static final int FRAME_SCORES_1;
    public static final int FRAME_SCORES_2;
    public static final int FRAME_SCORES_3;
    public static final int FRAME_SCORES_4;
    public static final int FRAME_SCORES_5;
    public static final int FRAME_SCORES_6;
    public static final int FRAME_SCORES_7;
    public static final int FRAME_SCORES_8;
    public static final int FRAME_SCORES_10;
    public static final int FRAME_SCORES_11;
    public static final int FRAME_SCORES_12;
    public static final int FRAME_SCORES_13;
    public static final int FRAME_SCORES_14;
    public static final int FRAME_SCORES_15;
    public static final int FRAME_SCORES_16;
    public static final int FRAME_SCORES_17;
    public static final int FRAME_SCORES_18;
    public static final int FRAME_SCORES_19;
    public static final int FRAME_SCOREBOARD;
    public static final int FRAME_SCOREBOARD_PART_1;
    public static final int FRAME_SCOREBOARD_PART_2;
    /**
     * Number of frames, 109, which matches the number of rows in spriteFrames.
     */
    public static final int FRAME_COUNT;
    /** Stores sizes of frequently drawn images: x, y, w, h, xofs, yofs, image slot. */
    // Each frame: source x, source y, width, height, two offsets, image index
    public static final int[][] spriteFrames;
    public static final int[] scoreboardColumnX;
    public static final int[] scoreboardRowY;
    /**
     * Passed as the second argument of levelScreen.loadSprite. Only entries 0 and 9 are read in
     * this class.
     */
    public static final int[] spriteFileSizes;
    private static final int barHeight;
    /**
     * First y below a label drawn at y 3. Screens 3 and 18 use it as the top of their content
     * area.
     */
    private static final int barBottomY;
    public static final int FRAME_MESSAGES_DOT;
	/**
	 * Height of the white strip that drawStartScreen and drawMenu paint over the bottom of the
	 * screen for the soft keys.
	 */
	private static final int BUTTON_HEIGHT = 30;
	/**
	 * Half-period of the start-hint and trophy blinking. The phase is
	 * System.currentTimeMillis()/500, and odd and even phases alternate.
	 */
	private static final int BLINK_INTERVAL_MS = 500;
	/**
	 * Row index of the first item. slideLogo and drawMenu test itemArrived at it, and several
	 * showScreen calls use it as the starting row.
	 */
	private static final int FIRST_ITEM = 0;
	// Main canvas reference
	private final GameCanvas game;
	/**
	 * Set once screen 0 has run its language step, cleared by the profile reset on screen 8, and
	 * stored with the settings. start() uses it to skip screen 0.
	 */
	private boolean languageChosen = false;
	/**
	 * Line height of font 0, read once in the constructor; most layouts below step their rows by
	 * it.
	 */
	private int textLineHeight;
	/**
	 * Also the font 0 line height. loadImages divides playAreaBottom by it to get maxVisibleRows.
	 */
	private int cellHGap;
	/**
	 * Row pitch of the menu lists: the line height plus a quarter of it plus 2, so a 14 px font
	 * gives 14 + 3 + 2 = 19.
	 */
	private int lineSpacing;
	/**
	 * Line height plus 2. Screen 13 steps its item rows by margin + 3.
	 */
	private int margin;
	/**
	 * True while the menu images in the slots below IMG_PLAYER_ANIM_FIRST are held. loadImages
	 * sets it and loads them once, loadStage clears it and drops them, and drawScreen draws
	 * nothing while it is false unless the level screen is suspended.
	 */
	private boolean menuImagesLoaded = false;
	// maximum number of menu items shown at once
	private int maxVisibleRows;
	/**
	 * mapRows and leftX are set in loadImages from the play area height, the logo cut height and
	 * the font height.
	 */
	private int mapRows;
	private int leftX;
	/**
	 * True while a yes/no box is open on screens 11, 16 or 17. update then routes left and right
	 * to confirmChoice, and drawScreen draws the box over the screen.
	 */
	private boolean confirmOpen;
	// selected item in the current menu screen
	private int selectedEntry;
	private boolean autoRepeat = true;
	private boolean stateChanged = false;
	/**
	 * Name being typed on screen 4. start() and the profile reset fill it with the localized
	 * default text, and it is later replaced by the StringBuffer taken from nameInput.
	 */
	private StringBuffer nameText = null;
	/**
	 * One flag per tournamentTable row; screen 17 lets only a flagged entry be chosen. The first
	 * three start set, and onRoundEnd sets further ones after a first place.
	 */
	private boolean[] tournamentUnlocked = {true,true,true,false,false,false,false,false,false,false};
	/**
	 * 0 or 1: picks which five of the ten tournaments screen 17 lists.
	 */
	private int tournamentPage = 0;
	/**
	 * Screen 16 flag. When false, opponents 0 to 9 are shown; when true, 10 to 19, whose
	 * playerStats column 6 is 1. Moving left or right past a row edge flips it.
	 */
	private boolean showWomen = false;
	/**
	 * Stays false until a name is confirmed on screen 4. While it is false, the first main menu
	 * row goes to profile creation on screen 3; otherwise it goes to screen 5.
	 */
	private boolean hasProfile = false;
	/**
	 * Spent on screen 11 and earned from tournament prizes in onRoundEnd; saved with the game.
	 */
	private int credits = 0;
	/**
	 * Player profile. 0 to 4 are the skill values that setUpMatchPlayers reads as power, speed,
	 * reaction, technique and control. 6 is the 0/1 toggle of screen 3 that switches to the female
	 * figure, 9 and 11 are screen 3's three-way options, and 7, 9, 10 and 12 hold equipped items
	 * per equippedItemSlots. 8 goes to loadSprite and the outfit palette, and 5 starts at 5 and is
	 * reset to 5.
	 */
	public int[] attributes = {0,0,0,0,0,5,0,1,0,0,0,0,0};
	/**
	 * Per category and item, [0] means the item is offered (screen 11 shows its price) and [1]
	 * means it is owned (screen 13 can equip it). Item 0 of each category starts offered and
	 * owned, and category 0 item 1 starts offered. The profile reset on screen 8 restores exactly
	 * this state.
	 */
	private boolean[][][] cellUnlocked =  new boolean[][][] {
		new boolean[][] {{true, true}, {true, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}},
		new boolean[][] {{true, true}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}},
		new boolean[][] {{true, true}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}},
		new boolean[][] {{true, true}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}}};
	/**
	 * Wallpaper tile used only by the pause screen; its size is cached in wallpaperWidth and
	 * wallpaperHeight when it is loaded.
	 */
	private Image backgroundImage;
	/**
	 * Logo for the start, fade and sliding-menu steps. slideLogo drops it once the main menu takes
	 * over.
	 */
	private Image titleLogo;
	private int wallpaperWidth = 0;
	private int wallpaperHeight = 0;
	private int logoHeight = 0;
	private int logoWidth = 0;
	/**
	 * The logo's vertical centre. loadLogo puts it at mid-screen, and slideLogo moves it up.
	 */
	private int logoY = 0;
	/**
	 * Blink bookkeeping for the start hint in drawStartScreen. loadLogo resets both to 0.
	 */
	private byte blinkStep = 0;
	private byte blinkCount = 0;
	/**
	 * Pixels the logo rises per slideLogo call. drawMenu also uses it as the height of the strip
	 * it whitens under the logo.
	 */
	private int logoStep = 10;
	private boolean clearScreen = false;
	/**
	 * Pause wallpaper offsets. scrollWallpaper keeps them within one tile of 0 on the negative
	 * side, horizontally and vertically.
	 */
	private int wallpaperScrollX = 0;
	private int wallpaperScrollY = 0;
	private static Image startImage;
	/**
	 * Set by slideLogo once the logo reaches its stop. Only after that do the items slide in and
	 * get drawn.
	 */
	private boolean logoAtTop = false;
	/**
	 * Number of advanceLoadProgress calls so far; each one adds 10 percent.
	 */
	private int elapsed = 0;
	/**
	 * x position and arrival flag for each main menu item, sized by the six texts of screen 2.
	 * resetOffsets places the items off-screen to the left, and slideLogo moves them in.
	 */
	private int[] itemSlideX = new int[screenTextIds[2].length];
	private boolean[] itemArrived = new boolean[screenTextIds[2].length];
	/**
	 * Pixels each main menu item moves per slideLogo call.
	 */
	private int itemSlideStep = 20;
	private boolean closing;
	/**
	 * Fade state for drawFadingLogo. Alpha runs from 0 to 0xff, rising by fadeStep per updateFade
	 * call, and then fadeFrames more calls pass at full alpha.
	 */
	private int fadeAlpha = 0;
	private int fadeStep = 5;
	private int fadeFrames = 2;
	/**
	 * Set when the next draw of the start, menu or fade step must first whiten the whole screen;
	 * those draw methods clear it.
	 */
	private boolean clearPending = false;
	/**
	 * Game state to go back to when the pause wallpaper is left; set by showWallpaper.
	 */
	private int resumeState = 0;
	private int tickCount = 0;
	private int trophyBlinkCount = 0;
	/**
	 * Image slots, indexed by the image constants. A null slot makes drawImageAligned skip every
	 * frame cut from it.
	 */
	public Image[] images = new Image[imagePaths.length];
	// character codes used for key input
	private int[] acceptedKeyCodes = {97, 56, 99, 100, 101, 52, 53, 54, 105, 35, 107, 108, 48, 57, 111, 112, 113, 49, 115, 50, 42, 55,
			119, 120, 51, 122, 32};
	/**
	 * Set by consumeKey. update on screen 4 acts on a typed character only when both charPressed
	 * and charReady are set, and then clears both.
	 */
	private boolean charReady = false;
	/**
	 * Set by drawScreen on screen 4 whenever keyRepeatTimer has run out. The next typed character
	 * is then appended instead of replacing the last one.
	 */
	private boolean advanceCursor = false;
	private boolean gameOver = false;
	/**
	 * Index into acceptedKeyCodes of the one code that handleKey accepts but ignores; entry 26 is
	 * code 32.
	 */
	private int ignoredKeyIndex = 26;
	private boolean enableEnter = false;
	/**
	 * True only while screen 4 is collecting a name; handleKey and consumeKey do nothing while it
	 * is false.
	 */
	private boolean textEntryActive = false;
	private int lineCursor = 0;
    private boolean pending = false;
    /**
     * Menu wallpaper offsets. update moves them one pixel per tick on every screen except 0 and 2.
     */
    private int bgScrollX = 0;
    private int bgScrollY = 0;
    /**
     * Counted down by one per update on screen 20; at zero or below, game.exitRequested is set.
     */
    private int exitCountdown;
    // wrapped text lines
    private StringBuffer[] lines = null;
    // first shown line of the wrapped text, and the number of wrapped lines
    private int firstVisibleLine;
    /**
     * Number of lines wrapText filled. 0 means no text is wrapped, and screens 11 and 15 take that
     * as the cue to wrap again.
     */
    private int lineCount = 0;
    /**
     * Choice in a yes/no box: 0 is the left word (textId29) and 1 the right one (textId28). On
     * screens 11, 16 and 17, a select with 0 carries out the action and a select with 1 just
     * closes the box.
     */
    private int confirmChoice;
    // current menu screen
    private int currentScreen = 0;
    /**
     * When false, update ignores up and down. Screens 11 and 17 turn it off while a message or box
     * is open.
     */
    private boolean navigationEnabled = true;
    /**
     * Set on screen 4 once a non-empty name is confirmed or received. The same update then stores
     * the name and moves to screen 5.
     */
    private boolean nameConfirmed = false;
    /**
     * Milliseconds left in which a repeated keypress replaces the last character. It is set to
     * 1500 on each typed character and counted down by frameDeltaMillis.
     */
    private int keyRepeatTimer;
    /**
     * Help page 0 to 3. Screen 15 shows text textId95 + helpPage under the title textId159 +
     * helpPage.
     */
    private int helpPage = 0;
    /**
     * Match type chosen from screen 5: 0 is a tournament from tournamentTable, 1 a single match
     * against the opponent picked on screen 16, and 2 a match in which both sides get the player's
     * data. loadStage and onRoundEnd branch on it, and it is saved with the game.
     */
    private int matchMode = 0;
    /**
     * Row of tournamentTable chosen on screen 17.
     */
    public int tournamentIndex = 0;
    /**
     * Row of playerStats used for the opponent's label and palettes. loadStage sets it to -1 in
     * mode 2 so that both sides use the player.
     */
    public int opponentRow = 0;
    /**
     * Row of playerStats used for the opponent's skill values and rank. In this class it is always
     * set together with opponentRow.
     */
    private int opponentStatsRow = 0;
    /**
     * Ten slots, all starting at -1, which draws no icon in the two list pages.
     *
     * One result per tournament (10 entries), where -1 means not yet cleared; onRoundEnd stores
     * the stage result here and reads it to decide unlocks.
     *
     * Ten slots, all -1 until set. A profile reset restores -1 in each.
     */
    private int[] tournamentPlacings = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Wardrobe page, last previewed item and category for screen 13, matching the upgrade fields
     * used by screen 11.
     */
    private int wardrobePage;
    private int wardrobePreviewIndex;
    private int wardrobeCategory;
    /**
     * Confirmed profile name, drawn on the stat panels and given to the human player in
     * setUpMatchPlayers.
     */
    private String playerName;
    /**
     * False right after a tournament result is shown, so that screen 22 shows the balance without
     * the new prize. The first select on that screen sets it.
     */
    private boolean newBalanceShown;
    private static int[][] paletteTable;
    /**
     * Screen 11 category, page 0 or 1, and last previewed item. upgradePreviewIndex starts at -2,
     * so the first update of the screen always builds a preview.
     */
    private int upgradeCategory;
    private int upgradePage;
    /**
     * Text id of the timed message on screen 11, or -1 for none; timer holds its remaining
     * milliseconds.
     */
    private int messageTextId;
    private int timer;
    private int upgradePreviewIndex;
    private static int[] categoryOffsets;
    private int chosenHairColor;
    private int frameIndex;
    private boolean loaded;
    private int offsetX;
    private int offsetY;
    private int[] counters;
    /**
     * Native name input opened from screen 3. update polls its buffer on screen 4 and releases it
     * once a name arrives.
     */
    private NameInputScreen nameInput;
    private boolean nameReceived;
    /**
     * Set when the first character goes into an empty name. The next character typed after the
     * cursor advanced then replaces it.
     */
    private boolean firstCharPending;
	/**
	 * Font and text area that wrapText stores for drawTextLines and scrollText; textTop and
	 * textBottom are the topGap and bottomGap passed to wrapText.
	 */
	private int fontIndex;
	private int textTop;
	private int textBottom;

	/**
	 * Reset to 0 by showScreen.
	 */
	private int cursor;
	private boolean busy = false;
	private boolean enabled;
	private boolean visible;

	private static Image bgImage;                // background panel strip
	private static Image bg2Image;               // wide variant strip
	private static Image frameImage;             // selection frame sprite

    private int tileSize;
    private int soundVolume = 0;
    /**
     * y of the last row drawn by drawAttributeBars or drawAttributeBarsCompact; the credit line is
     * drawn at this y.
     */
    private int lastStatRowY;
    /**
     * True while a tournament is under way. loadStage sets it for mode 0, it is cleared when
     * onRoundEnd records a placing, and it is stored in the settings record.
     */
    private boolean inTournament = false;
    /**
     * Starts at -1; the panel that reads it adds 2 before indexing tournamentTable.
     */
    private int lastPlacing = -1;
    private int itemCount;
    private int trophyBlinkStep;
    private boolean dirty = false;
    /**
     * Theme index 0 to 3 given to levelScreen.themeIndex: column 5 of the tournament row, or a
     * random value for modes 1 and 2.
     */
    private int courtSurface = 0;
    /**
     * Current round of a tournament, numbered so that round 6 is the final; see
     * firstRoundByRoundCount.
     */
    public int roundIndex;
    /**
     * Seven playerStats rows from which a tournament draws its opponents. pickOpponent marks each
     * used entry -1, and entries that are -1 in the table are never picked.
     */
    private int[] opponentPool = new int[7];


    /**
     * Number of times the same key has been pressed in a row, minus one; handleKey uses it as the
     * column in keyChars.
     */
    private int tapIndex;

    /**
     * Loaded by loadImage from the imgLogo path before a stage starts, and dropped by
     * releaseImage.
     */
    public Image loadingImage = null;
    private int loadProgress;               // loading progress, 0..100
    private int labelWidth;        // maximum label width for layout
    private boolean charPressed;   // valid character key was pressed
    private char typedChar;      // character mapped from the pressed key

    private int bonus = 0;
    private boolean done;
    /**
     * Key code of the previous accepted press; a different key restarts the tap count at 0.
     */
    private int lastKeyCode;

    static {
        // Row n holds the texts of screen n, 30 rows for screens 0 to 29. A row's length also
        // matters: update navigates up and down only on rows longer than one. That is why rows 11
        // and 13 repeat one id five times, for the five rows those screens draw themselves.
        screenTextIds = new short[][]{
                {LocalizedText.textId0, LocalizedText.textId1, LocalizedText.textId2, LocalizedText.textId3, LocalizedText.textId4},
                {LocalizedText.textId0, LocalizedText.textId1, LocalizedText.textId2, LocalizedText.textId3, LocalizedText.textId4},
                {LocalizedText.textId16, LocalizedText.textId153, LocalizedText.textId18, LocalizedText.textId17, LocalizedText.textId19, LocalizedText.textId13},
                {LocalizedText.textId41, LocalizedText.textId44, LocalizedText.textId45, LocalizedText.textId46},
                {-1},
                {LocalizedText.textId20, LocalizedText.textId21, LocalizedText.textId22, LocalizedText.textId23, LocalizedText.textId24},
                {LocalizedText.textId30, LocalizedText.textId25},
                {LocalizedText.textId33, LocalizedText.textId34, LocalizedText.textId35, LocalizedText.textId31},
                {LocalizedText.textId29, LocalizedText.textId28},
                {LocalizedText.textId6},
                {LocalizedText.textId87, LocalizedText.textId88, LocalizedText.textId89, LocalizedText.textId90},
                {LocalizedText.textId23, LocalizedText.textId23, LocalizedText.textId23, LocalizedText.textId23, LocalizedText.textId23},
                {LocalizedText.textId87, LocalizedText.textId88, LocalizedText.textId89, LocalizedText.textId90, LocalizedText.textId94},
                {LocalizedText.textId24, LocalizedText.textId24, LocalizedText.textId24, LocalizedText.textId24, LocalizedText.textId24},
                {-1},
                {-1},
                {-1},
                {LocalizedText.textId73, LocalizedText.textId74, LocalizedText.textId75, LocalizedText.textId76, LocalizedText.textId77},
                {-1},
                {LocalizedText.textId29, LocalizedText.textId28},
                {-1},
                {-1},
                {-1},
                {LocalizedText.textId15, LocalizedText.textId30, LocalizedText.textId156, LocalizedText.textId157},
                {LocalizedText.textId32, LocalizedText.textId31},
                {LocalizedText.textId29, LocalizedText.textId28},
                {LocalizedText.textId29, LocalizedText.textId28},
                {-1},
                {LocalizedText.textId29, LocalizedText.textId28},
                {-1}};
        // Row d lists the characters that repeated presses of digit key d cycle through. Rows 7
        // and 9 have nine entries and rows 2 to 6 and 8 have seven, matching the wrap limits in
        // handleKey.
        keyChars = new char[][]{
                {'0'},
                {'1'},
                {'A', 'B', 'C', 'a', 'b', 'c', '2'},
                {'D', 'E', 'F', 'd', 'e', 'f', '3'},
                {'G', 'H', 'I', 'g', 'h', 'i', '4'},
                {'J', 'K', 'L', 'j', 'k', 'l', '5'},
                {'M', 'N', 'O', 'm', 'n', 'o', '6'},
                {'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's', '7'},
                {'T', 'U', 'V', 't', 'u', 'v', '8'},
                {'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z', '9'}};
        firstRoundByRoundCount = new int[]{-1, 6, 5, 4, 3, 2, 1, 0};
        // Column 5 is the court theme and also an offset from textId83 for the court's name.
        // Columns 6 to 12 are the playerStats rows of the opponent pool, with -1 for an empty
        // slot. Each row lists as many opponents as it has rounds: row 0 has 3 rounds and the pool
        // 0, 10, 1.
        tournamentTable = new int[][]{
                {LocalizedText.textId73, 3, 2000, 1000, 500, 0, 0, 10, 1, -1, -1, -1, -1},
                {LocalizedText.textId74, 3, 2500, 1300, 700, 1, 0, 10, 1, -1, -1, -1, -1},
                {LocalizedText.textId75, 4, 4000, 2000, 1500, 2, 1, 11, 2, 3, -1, -1, -1},
                {LocalizedText.textId76, 4, 5000, 2600, 1800, 3, 1, 11, 2, 3, -1, -1, -1},
                {LocalizedText.textId77, 4, 10000, 9000, 7500, 0, 2, 3, 4, 12, -1, -1, -1},
                {LocalizedText.textId78, 4, 13000, 9500, 8000, 1, 2, 3, 4, 12, -1, -1, -1},
                {LocalizedText.textId79, 5, 27000, 20000, 17000, 2, 3, 15, 5, 7, 8, -1, -1},
                {LocalizedText.textId80, 5, 45000, 37000, 23000, 3, 3, 15, 5, 7, 8, -1, -1},
                {LocalizedText.textId81, 5, 50000, 40000, 30000, 0, 3, 15, 5, 7, 8, -1, -1},
                {LocalizedText.textId82, 7, 100000, 80000, 60000, 1, 3, 15, 5, 7, 8, 19, 9}};
        // Columns 0 to 4 are the skill values in the order strength, speed, reaction, technique,
        // control, as setUpMatchPlayers reads them. Column 5 is a rank, shown as text textId52 +
        // value. Columns 7 to 11 are the shirt, outfit, head, shoe and skin palettes. Rows 0 to 9
        // fill the first portrait set of screen 16, and rows 10 to 19 the second.
        playerStats = new int[][]{
                {2, 2, 2, 2, 2, 5, 0, 1, 4, 3, 3, 0},
                {18, 4, 12, 7, 4, 5, 0, 2, 3, 2, 4, 1},
                {26, 15, 18, 24, 7, 4, 0, 3, 2, 1, 0, 0},
                {42, 26, 36, 26, 24, 3, 0, 4, 1, 0, 1, 0},
                {77, 7, 26, 42, 14, 2, 0, 0, 4, 4, 2, 2},
                {56, 26, 42, 50, 31, 2, 0, 1, 3, 3, 3, 2},
                {36, 64, 48, 62, 64, 1, 0, 2, 2, 2, 4, 0},
                {64, 50, 64, 56, 36, 1, 0, 3, 1, 1, 0, 0},
                {85, 36, 85, 34, 29, 1, 0, 4, 4, 0, 1, 2},
                {71, 53, 67, 56, 50, 0, 0, 0, 3, 4, 2, 0},
                {4, 13, 4, 7, 13, 5, 1, 1, 2, 1, 3, 2},
                {10, 18, 7, 13, 24, 4, 1, 2, 3, 0, 4, 0},
                {13, 36, 13, 21, 36, 3, 1, 3, 4, 4, 0, 0},
                {27, 42, 24, 24, 42, 3, 1, 4, 0, 3, 1, 2},
                {7, 77, 24, 42, 27, 2, 1, 0, 1, 2, 2, 1},
                {36, 50, 34, 29, 42, 2, 1, 1, 2, 1, 3, 0},
                {29, 50, 36, 36, 56, 2, 1, 2, 3, 0, 4, 0},
                {42, 56, 39, 53, 59, 1, 1, 3, 4, 4, 0, 2},
                {34, 85, 36, 42, 85, 0, 1, 4, 0, 3, 1, 0},
                {53, 71, 50, 53, 69, 0, 1, 0, 1, 2, 2, 0}};
        // Item 0 of each category is a starting item. onRoundEnd compares column 7 with
        // tournamentIndex + 1 to offer items. The stat panels add modifiers as raw points,
        // computeEffectiveStat and setUpMatchPlayers add ten points per modifier, and screen 11
        // draws each modifier times ten as a percent bar.
        equipmentTable = new int[][][]{
                {
                        {LocalizedText.textId113, 0, 0, 0, 0, 0, 2500, 0},
                        {LocalizedText.textId114, 1, 1, 1, 1, 1, 5000, 0},
                        {LocalizedText.textId115, 0, 1, 2, 1, 0, 9000, 2},
                        {LocalizedText.textId116, 0, 1, 2, 0, 2, 10000, 2},
                        {LocalizedText.textId117, 1, -1, 1, 1, 2, 30000, 3},
                        {LocalizedText.textId118, 2, 0, 2, 0, 1, 30000, 3},
                        {LocalizedText.textId119, 0, 2, 1, 1, 2, 70000, 5},
                        {LocalizedText.textId120, -1, 2, 0, 2, 2, 75000, 5},
                        {LocalizedText.textId121, 2, -1, 3, 1, 0, 95000, 6},
                        {LocalizedText.textId122, 1, -1, 3, 1, 3, 100000, 6}},
                {
                        {LocalizedText.textId123, 0, 0, 0, 0, 0, 0, 0},
                        {LocalizedText.textId124, 0, 0, 0, 0, 1, 3000, 1},
                        {LocalizedText.textId125, 0, 0, 0, 1, 0, 3000, 1},
                        {LocalizedText.textId126, 0, 0, 1, 0, 0, 3000, 1},
                        {LocalizedText.textId127, -1, -1, 0, 0, 2, 9000, 2},
                        {LocalizedText.textId128, -1, -1, 0, 2, 0, 9000, 2},
                        {LocalizedText.textId129, -1, -1, 2, 0, 0, 9000, 2},
                        {LocalizedText.textId130, 0, 0, 0, 0, 2, 18000, 4},
                        {LocalizedText.textId131, 0, 0, 0, 2, 0, 18000, 4},
                        {LocalizedText.textId132, 0, 0, 2, 0, 0, 18000, 4}},
                {
                        {LocalizedText.textId133, 0, 0, 0, 0, 0, 0, 0},
                        {LocalizedText.textId134, -2, 3, 1, 0, 0, 30000, 1},
                        {LocalizedText.textId135, 3, -3, -2, 1, 0, 33000, 1},
                        {LocalizedText.textId136, 0, 0, 2, 3, 0, 35000, 1},
                        {LocalizedText.textId137, 2, 2, 2, 2, 2, 80000, 4},
                        {LocalizedText.textId138, 0, 3, 0, 1, 2, 83000, 4},
                        {LocalizedText.textId139, 3, 0, 1, 2, 0, 85000, 4},
                        {LocalizedText.textId140, -1, -1, 2, 5, 1, 200000, 7},
                        {LocalizedText.textId141, -2, 4, 3, 0, 1, 230000, 7},
                        {LocalizedText.textId142, 5, -2, 1, 2, 0, 250000, 7}},
                {
                        {LocalizedText.textId143, 0, 0, 0, 0, 0, 0, 0},
                        {LocalizedText.textId144, 0, 1, 2, 0, 0, 8000, 2},
                        {LocalizedText.textId145, 0, 2, 1, 0, 0, 8500, 2},
                        {LocalizedText.textId146, 1, 1, 1, 0, 0, 19000, 4},
                        {LocalizedText.textId147, -1, 3, 0, 0, 0, 20000, 4},
                        {LocalizedText.textId148, 1, 2, 1, 0, 0, 22000, 4},
                        {LocalizedText.textId149, -2, 3, 2, 0, 2, 70000, 5},
                        {LocalizedText.textId150, -1, 2, 4, 0, 2, 75000, 5},
                        {LocalizedText.textId151, 0, 4, 1, 0, 1, 110000, 6},
                        {LocalizedText.textId152, -1, 5, -1, -2, 2, 120000, 6}}};
        statBonusColumns = new int[]{1, 2, 3, 4, 5};
        equippedItemSlots = new int[]{9, 7, 12, 10};

        // Image indices into imagePaths
        imageCounter = 0;
        // Each image constant takes the next slot, so its value is its row in imagePaths:
        // imgWallpaper is 0 and imgWomanStill is 8.
        imgWallpaper = imageCounter++;
        imgLogo = imageCounter++;
        imgBar = imageCounter++;
        imgArrows = imageCounter++;
        imgMen = imageCounter++;
        imgWomen = imageCounter++;
        imgTrophies = imageCounter++;
        imgManStill = imageCounter++;
        imgWomanStill = imageCounter++;
        // Slots from here on hold the match images; loadImages stops before this value.
        IMG_PLAYER_ANIM_FIRST = imageCounter;
        IMG_MAN_BOTTOM_1 = imageCounter++;
        // Only the first and last of each four-image animation get a name. The pre-increment and
        // the +1 skip slots 10 and 11, so IMG_MAN_BOTTOM_1 is 9 and IMG_MAN_BOTTOM_4 is 12,
        // matching ManBottom1 to ManBottom4 in imagePaths.
        short manBottomLast = (short) (++imageCounter + 1);
        imageCounter = manBottomLast;
        imageCounter = (short) (manBottomLast + 1);
        IMG_MAN_BOTTOM_4 = manBottomLast;
        IMG_MAN_TOP_1 = imageCounter++;
        // Same skip for the next run: IMG_MAN_TOP_1 is 13 and IMG_MAN_TOP_4 is 16.
        short manTopLast = (short) (++imageCounter + 1);
        imageCounter = manTopLast;
        imageCounter = (short) (manTopLast + 1);
        IMG_MAN_TOP_4 = manTopLast;
        IMG_WOMAN_BOTTOM_1 = imageCounter++;
        // IMG_WOMAN_BOTTOM_1 is 17 and IMG_WOMAN_BOTTOM_4 is 20.
        short womanBottomLast = (short) (++imageCounter + 1);
        imageCounter = womanBottomLast;
        imageCounter = (short) (womanBottomLast + 1);
        IMG_WOMAN_BOTTOM_4 = womanBottomLast;
        IMG_WOMAN_TOP_1 = imageCounter++;
        // IMG_WOMAN_TOP_1 is 21 and IMG_WOMAN_TOP_4 is 24; the counter then stands at 25 for
        // IMG_NET.
        short womanTopLast = (short) (++imageCounter + 1);
        imageCounter = womanTopLast;
        imageCounter = (short) (womanTopLast + 1);
        IMG_WOMAN_TOP_4 = womanTopLast;
        // Single images follow: net 25, ball 26, umpire 27, messages 28, scores 29 and scoreboard
        // 30.
        IMG_NET = imageCounter++;
        IMG_BALL = imageCounter++;
        imgUmpire = imageCounter++;
        IMG_MESSAGES = imageCounter++;
        IMG_SCORES = imageCounter++;
        imgScoreboard = imageCounter++;
        IMAGE_COUNT = imageCounter;
        // The order must follow the slot numbers above, including all four files of each animation
        // run.
        imagePaths = new String[]{"/gfx/Wallpaper.png", "/gfx/Logo.png", "/gfx/Bar.png", "/gfx/Arrows.png", "/gfx/Men.png",
                "/gfx/Women.png", "/gfx/Trophies.png", "/gfx/ManStill.png", "/gfx/WomanStill.png",
                "/gfx/ManBottom1.png", "/gfx/ManBottom2.png", "/gfx/ManBottom3.png", "/gfx/ManBottom4.png",
                "/gfx/ManTop1.png", "/gfx/ManTop2.png", "/gfx/ManTop3.png", "/gfx/ManTop4.png", "/gfx/WomanBottom1.png",
                "/gfx/WomanBottom2.png", "/gfx/WomanBottom3.png", "/gfx/WomanBottom4.png", "/gfx/WomanTop1.png",
                "/gfx/WomanTop2.png", "/gfx/WomanTop3.png", "/gfx/WomanTop4.png", "/gfx/Net_320x240.png",
                "/gfx/Ball.png", "/gfx/Umpire.png", "/gfx/Messages.png", "/gfx/Scores.png", "/gfx/Scoreboard.png"};

        // Frame indices into spriteFrames
        frameCounter = 0;
        // Frame 0 is the wallpaper, so the counter starts at 1 for the logo.
        frameCounter = (short) (0 + 1);
        frameWallpaper = 0;
        frameLogo = frameCounter++;
        frameBarWide = frameCounter++;
        frameBar = frameCounter++;
        frameBarShifted = frameCounter++;
        frameArrowHorizontalFirst = frameCounter++;
        frameArrowHorizontalSecond = frameCounter++;
        frameArrowVerticalFirst = frameCounter++;
        frameArrowVerticalSecond = frameCounter++;
        frameMenFirst = frameCounter++;
        // The seven nested assignments and the outer +1 step past the other nine men frames after
        // frameMenFirst (9), so womenFirstFrame is 19, the first Women.png row of spriteFrames.
        short womenFirstFrame = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) (++frameCounter
                + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1);
        frameCounter = womenFirstFrame;
        frameCounter = (short) (womenFirstFrame + 1);
        frameWomenFirst = womenFirstFrame;
        // Same pattern past the ten women frames, so largeArrowFrame is 29.
        short largeArrowFrame = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) (++frameCounter
                + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1);
        frameCounter = largeArrowFrame;
        frameCounter = (short) (largeArrowFrame + 1);
        frameArrowLargeFirst = largeArrowFrame;
        // Skips the other two large arrows (30 and 31), so the first trophy frame is 32.
        short largeTrophyFrame = (short) (++frameCounter + 1);
        frameCounter = largeTrophyFrame;
        frameCounter = (short) (largeTrophyFrame + 1);
        frameTrophyLarge = largeTrophyFrame;
        // Skips the other two trophies (33 and 34), so the first corner frame is 35.
        short smallTrophyFrame = (short) (++frameCounter + 1);
        frameCounter = smallTrophyFrame;
        frameCounter = (short) (smallTrophyFrame + 1);
        frameTrophySmallFirst = smallTrophyFrame;
        frameTrophySmallSecond = frameCounter++;
        frameTrophySmallThird = frameCounter++;
        frameTrophySmallFourth = frameCounter++;
        frameManStill = frameCounter++;
        frameWomanStill = frameCounter++;
        FRAME_NET = frameCounter++;
        // Steps past frames 42 to 45, one for each animation run, so the first ball frame is 46.
        short ballFrame = (short) ((frameCounter = (short) ((frameCounter = (short) (++frameCounter + 1)) + 1)) + 1);
        frameCounter = ballFrame;
        frameCounter = (short) (ballFrame + 1);
        FRAME_BALL_FIRST = ballFrame;
        // No pre-increment here: one ball frame (47) is skipped, and FRAME_BALL_SMALL is 48, the 4
        // x 4 cut.
        short smallBallFrame = (short) (frameCounter + 1);
        frameCounter = smallBallFrame;
        frameCounter = (short) (smallBallFrame + 1);
        FRAME_BALL_SMALL = smallBallFrame;
        // Skips ball frames 49 to 51, so the umpire frame is 52, followed by its two 18 x 20
        // parts.
        short umpireFrame = (short) ((frameCounter = (short) (++frameCounter + 1)) + 1);
        frameCounter = umpireFrame;
        frameCounter = (short) (umpireFrame + 1);
        FRAME_UMPIRE = umpireFrame;
        FRAME_UMPIRE_PART_1 = frameCounter++;
        FRAME_UMPIRE_PART_2 = frameCounter++;
        FRAME_MESSAGES_FIRST = frameCounter++;
        // Skips the seven message frames 56 to 62 after FRAME_MESSAGES_FIRST (55), so
        // FRAME_MESSAGES_NARROW is 63, the 9 px wide cut.
        short narrowMessageFrame = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) (++frameCounter + 1))
                + 1)) + 1)) + 1)) + 1)) + 1);
        frameCounter = narrowMessageFrame;
        frameCounter = (short) (narrowMessageFrame + 1);
        FRAME_MESSAGES_NARROW = narrowMessageFrame;
        // Twenty nested assignments and the outer +1 skip frames 64 to 85, so FRAME_SCORES_0 is
        // 86, the first Scores.png cut.
        short scoresFrame = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) (++frameCounter
                + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1))
                + 1)) + 1)) + 1);
        frameCounter = scoresFrame;
        frameCounter = (short) (scoresFrame + 1);
        FRAME_SCORES_0 = scoresFrame;
        FRAME_SCORES_1 = frameCounter++;
        FRAME_SCORES_2 = frameCounter++;
        FRAME_SCORES_3 = frameCounter++;
        FRAME_SCORES_4 = frameCounter++;
        FRAME_SCORES_5 = frameCounter++;
        FRAME_SCORES_6 = frameCounter++;
        FRAME_SCORES_7 = frameCounter++;
        FRAME_SCORES_8 = frameCounter++;
        // One frame (95) is skipped, so FRAME_SCORES_10 is 96 and the run goes on to
        // FRAME_SCORES_19 at 105.
        short scoresTenthFrame = (short) (frameCounter + 1);
        frameCounter = scoresTenthFrame;
        frameCounter = (short) (scoresTenthFrame + 1);
        FRAME_SCORES_10 = scoresTenthFrame;
        FRAME_SCORES_11 = frameCounter++;
        FRAME_SCORES_12 = frameCounter++;
        FRAME_SCORES_13 = frameCounter++;
        FRAME_SCORES_14 = frameCounter++;
        FRAME_SCORES_15 = frameCounter++;
        FRAME_SCORES_16 = frameCounter++;
        FRAME_SCORES_17 = frameCounter++;
        FRAME_SCORES_18 = frameCounter++;
        FRAME_SCORES_19 = frameCounter++;
        FRAME_SCOREBOARD = frameCounter++;
        FRAME_SCOREBOARD_PART_1 = frameCounter++;
        FRAME_SCOREBOARD_PART_2 = frameCounter++;
        // FRAME_COUNT is 109, one past FRAME_SCOREBOARD_PART_2.
        FRAME_COUNT = frameCounter++;
        // The row order must match the numbering above: 0 wallpaper, 1 logo, 2 to 4 bar cuts, 5 to
        // 8 small arrows, 9 to 28 portraits, 29 to 31 large arrows, 32 to 38 trophies and corners,
        // 39 and 40 the still figures, 41 the net, and then the match frames.
        spriteFrames = new int[][]{
                {0, 0, 120, 120, 0, 0, imgWallpaper},
                {0, 0, 230, 85, 0, 0, imgLogo},
                {0, 0, 172, 26, 0, 0, imgBar},
                {0, 0, 156, 26, 0, 0, imgBar},
                {16, 0, 156, 26, 0, 0, imgBar},
                {13, 0, 7, 13, 0, 0, imgArrows},
                {20, 0, 7, 13, 0, 0, imgArrows},
                {0, 0, 13, 7, 0, 0, imgArrows},
                {0, 7, 13, 7, 0, 0, imgArrows},
                {0, 0, 40, 40, 0, 0, imgMen},
                {40, 0, 40, 40, 0, 0, imgMen},
                {80, 0, 40, 40, 0, 0, imgMen},
                {120, 0, 40, 40, 0, 0, imgMen},
                {160, 0, 40, 40, 0, 0, imgMen},
                {0, 40, 40, 40, 0, 0, imgMen},
                {40, 40, 40, 40, 0, 0, imgMen},
                {80, 40, 40, 40, 0, 0, imgMen},
                {120, 40, 40, 40, 0, 0, imgMen},
                {160, 40, 40, 40, 0, 0, imgMen},
                {0, 0, 40, 40, 0, 0, imgWomen},
                {40, 0, 40, 40, 0, 0, imgWomen},
                {80, 0, 40, 40, 0, 0, imgWomen},
                {120, 0, 40, 40, 0, 0, imgWomen},
                {160, 0, 40, 40, 0, 0, imgWomen},
                {0, 40, 40, 40, 0, 0, imgWomen},
                {40, 40, 40, 40, 0, 0, imgWomen},
                {80, 40, 40, 40, 0, 0, imgWomen},
                {120, 40, 40, 40, 0, 0, imgWomen},
                {160, 40, 40, 40, 0, 0, imgWomen},
                {0, 13, 19, 15, 0, 0, imgArrows},
                {19, 13, 19, 15, 0, 0, imgArrows},
                {38, 13, 19, 15, 0, 0, imgArrows},
                {0, 0, 48, 55, 0, 0, imgTrophies},
                {48, 0, 42, 55, 0, 0, imgTrophies},
                {0, 55, 54, 40, 0, 0, imgTrophies},
                {54, 55, 16, 16, 0, 0, imgTrophies},
                {70, 55, 16, 16, 0, 0, imgTrophies},
                {54, 71, 16, 16, 0, 0, imgTrophies},
                {70, 71, 16, 16, 0, 0, imgTrophies},
                {0, 0, 23, 36, 0, 0, imgManStill},
                {0, 0, 22, 36, 0, 0, imgWomanStill},
                {0, 0, 177, 21, 0, 0, IMG_NET},
                {0, 0, 58, 70, 0, 0, IMG_MAN_BOTTOM_1},
                {0, 0, 46, 59, 0, 0, IMG_MAN_TOP_1},
                {0, 0, 58, 70, 0, 0, IMG_WOMAN_BOTTOM_1},
                {0, 0, 46, 59, 0, 0, IMG_WOMAN_TOP_1},
                {0, 0, 5, 5, 0, 0, IMG_BALL},
                {5, 0, 5, 5, 0, 0, IMG_BALL},
                {0, 5, 4, 4, 0, 0, IMG_BALL},
                {4, 5, 5, 5, 0, 0, IMG_BALL},
                {9, 5, 7, 7, 0, 0, IMG_BALL},
                {0, 10, 8, 7, 0, 0, IMG_BALL},
                {0, 0, 46, 88, 0, 0, imgUmpire},
                {0, 88, 18, 20, 0, 0, imgUmpire},
                {18, 88, 18, 20, 0, 0, imgUmpire},
                {0, 0, 22, 23, 0, 1, IMG_MESSAGES},
                {22, 0, 21, 23, 0, 1, IMG_MESSAGES},
                {43, 0, 21, 23, 0, 1, IMG_MESSAGES},
                {0, 0, 64, 32, 0, 0, IMG_MESSAGES},
                {0, 23, 21, 22, 0, 2, IMG_MESSAGES},
                {21, 23, 20, 22, 0, 2, IMG_MESSAGES},
                {0, 128, 64, 32, 0, 0, IMG_MESSAGES},
                {63, 23, 22, 22, 0, 2, IMG_MESSAGES},
                {111, 68, 9, 22, 0, 2, IMG_MESSAGES},
                {85, 23, 17, 22, 0, 2, IMG_MESSAGES},
                {84, 91, 23, 22, 0, 1, IMG_MESSAGES},
                {0, 192, 128, 32, 0, 0, IMG_MESSAGES},
                {0, 96, 64, 32, 0, 0, IMG_MESSAGES},
                {0, 45, 21, 23, 0, 1, IMG_MESSAGES},
                {0, 224, 64, 32, 0, 0, IMG_MESSAGES},
                {43, 45, 21, 23, 0, 1, IMG_MESSAGES},
                {0, 0, 0, 0, 0, 0, IMG_MESSAGES},
                {0, 64, 64, 32, 0, 0, IMG_MESSAGES},
                {86, 45, 20, 23, 0, 1, IMG_MESSAGES},
                {102, 23, 19, 23, 0, 1, IMG_MESSAGES},
                {0, 68, 20, 23, 0, 1, IMG_MESSAGES},
                {20, 68, 20, 23, 0, 1, IMG_MESSAGES},
                {0, 160, 128, 32, 0, 0, IMG_MESSAGES},
                {0, 0, 0, 0, 0, 0, IMG_MESSAGES},
                {68, 68, 21, 23, 0, 0, IMG_MESSAGES},
                {89, 68, 22, 23, 0, 1, IMG_MESSAGES},
                {0, 91, 20, 30, 0, -6, IMG_MESSAGES},
                {20, 91, 22, 30, 0, -6, IMG_MESSAGES},
                {42, 91, 20, 28, 0, -3, IMG_MESSAGES},
                {62, 91, 22, 30, 0, -5, IMG_MESSAGES},
                {84, 113, 6, 6, 0, 18, IMG_MESSAGES},
                {0, 0, 20, 30, 0, 0, IMG_SCORES},
                {20, 0, 15, 30, 0, 0, IMG_SCORES},
                {35, 0, 19, 30, 0, 0, IMG_SCORES},
                {54, 0, 22, 30, 0, 0, IMG_SCORES},
                {76, 0, 21, 30, 0, 0, IMG_SCORES},
                {0, 30, 50, 25, 0, 5, IMG_SCORES},
                {19, 30, 19, 25, 0, 5, IMG_SCORES},
                {0, 55, 16, 21, 0, 9, IMG_SCORES},
                {55, 30, 19, 25, 0, 5, IMG_SCORES},
                {63, 55, 15, 21, 0, 9, IMG_SCORES},
                {38, 31, 17, 24, 0, 9, IMG_SCORES},
                {87, 30, 11, 25, 0, 5, IMG_SCORES},
                {97, 0, 12, 25, 0, 5, IMG_SCORES},
                {16, 55, 18, 21, 0, 9, IMG_SCORES},
                {34, 55, 15, 21, 0, 9, IMG_SCORES},
                {49, 55, 14, 21, 0, 9, IMG_SCORES},
                {74, 31, 13, 24, 0, 6, IMG_SCORES},
                {78, 55, 16, 21, 0, 9, IMG_SCORES},
                {98, 48, 8, 7, 0, 23, IMG_SCORES},
                {94, 63, 15, 8, 0, 15, IMG_SCORES},
                {0, 0, 206, 78, 0, 0, imgScoreboard},
                {0, 78, 23, 24, 0, 0, imgScoreboard},
                {24, 78, 23, 24, 0, 0, imgScoreboard}};
        scoreboardColumnX = new int[]{113, 145, 177};
        scoreboardRowY = new int[]{18, 50};
        spriteFileSizes = new int[]{1277, 5781, 6415, 4465, 4185, 4052, 3446, 3137, 3584, 1222, 6083, 6076, 4465, 4185, 4193, 4272,
                2379, 3584};
        // Reads the wide bar height, 26, so it must run after spriteFrames is built. barBottomY is
        // then 29.
        barHeight = spriteFrames[frameBarWide][3];
        barBottomY = 3 + barHeight;
        // 85 is the 6 x 6 Messages.png cut just before the score digits.
        FRAME_MESSAGES_DOT = FRAME_SCORES_0 - 1;
    }

	/**
	 * All layout metrics come from the canvas's font 0 line height, so game.fontLineHeights must
	 * be filled before this runs.
	 */
	public CharacterSelect(GameCanvas game) {
		this.game = game;
		textLineHeight = this.game.fontLineHeights[0];
		lineSpacing = textLineHeight + (textLineHeight >> 2) + 2;
		margin = textLineHeight + 2;

		cellHGap = this.game.fontLineHeights[0];
	}

	/**
	 * Loads the logo once. Only on that first load does it put the logo's centre at mid-screen,
	 * restart the start-hint blink and ask for a full clear. A failed load leaves titleLogo null,
	 * so the next call tries again.
	 */
	public final void loadLogo() {

		if(titleLogo==null) {
			try
			{
				titleLogo = Image.createImage("/gfx/Logo.png");
				logoHeight = titleLogo.getHeight();
				logoWidth = titleLogo.getWidth();
			}catch (IOException e) {
				e.printStackTrace() ;
				System.out.println("it is failed to load ImgTitle");
			}
			blinkStep = 0;
			blinkCount = 0;
			logoY = game.screenHeight >> 1;
			clearScreen = true;
		}
		game.needsRepaint = true;
	}

	/**
	 * Whitens the whole screen once after loadLogo asked for it, then drops the request.
	 */
	public final void clearIfNeeded(Graphics g) {
		if (clearScreen) {
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.setColor(0xffffff);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			clearScreen = false;
		}

	}

	/**
	 * Any key on the start screen moves the game to state 5. Both press flags are cleared so that
	 * the key does not act again there.
	 */
	public final void onAdvance() {
		if (game.anyKeyPressed) {
			game.anyKeyPressed = false;
			game.softLeftPressed = false;
			game.state = 5;
		}
		game.needsRepaint = true;
	}

	/**
	 * Paints the centred logo, the start hint two thirds down the screen and a white soft-key
	 * strip. Nothing is drawn while titleLogo is null.
	 */
	public final void drawStartScreen(Graphics g) {
		if(clearPending) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			clearPending = false;
		}
		if(titleLogo!=null) {
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.drawImage(titleLogo, game.screenWidth>>1, game.screenHeight>>1, Graphics.HCENTER | Graphics.VCENTER);
			// start.png is loaded on the first draw and kept in a static field.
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
				// In an odd phase, blinkStep catches up with blinkCount, and the white bar is
				// drawn only while that value is 2 or less.
				blinkStep = blinkCount;
				if (blinkStep<=2) {
					g.setColor(0xffffff);
					g.fillRect(0, (game.screenHeight<<1)/3, game.screenWidth, 20);
				}
			}else {
				// An even phase bumps blinkCount once. Starting from 0 and 0, the hint is covered
				// in at most three odd phases; after that blinkStep exceeds 2 and the hint stays
				// shown.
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

	/**
	 * One animation step from the start screen to the main menu. The logo rises first, then the
	 * six items slide in from the left, and once the last item is in place the menu images load
	 * and screen 2 takes over in state 1.
	 */
	public final void slideLogo() {
		int logoStopY = 0;

		// The stop is half the logo height because logoY is the logo's centre.
		logoStopY = logoHeight>>1;
		// The logo rises by logoStep per call until its centre is half its height from the top,
		// which puts its top edge at 0. Only then do the items start sliding.
		if (logoY>logoStopY) {
			logoY -=logoStep;
		}
		if (logoY<=logoStopY) {
			logoY = logoStopY;
			logoAtTop = true;
		}

		// This needs the last item to have arrived, and items move only once logoAtTop is set.
		if (logoY<=logoStopY && itemArrived[screenTextIds[2].length-1]) {
			game.anyKeyPressed = false;
			loadImages();
			game.state = 1;
			showScreen(2, FIRST_ITEM);

			if(titleLogo!=null) {
				titleLogo =null;
				System.gc();
			}
		}
		if (logoAtTop) {

			for (int i = 0; i < screenTextIds[2].length; i++) {

				itemSlideX[i] += itemSlideStep;
				// Items stop at centerX, the x on which drawItemFrame centres them.
				if (itemSlideX[i] > game.centerX) {
					itemSlideX[i] = game.centerX;
					itemArrived[i] = true;
				}
			}
		}
		game.needsRepaint = true;
	}

	/**
	 * Draws the sliding main menu for slideLogo: the logo while the first item is still moving,
	 * white strips over what has moved, and the six items at their current itemSlideX.
	 */
	public final void drawMenu(Graphics g) {
		if(clearPending) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			clearPending = false;
		}
		if(!itemArrived[FIRST_ITEM]){
			g.drawImage(titleLogo, game.screenWidth>>1, logoY, Graphics.HCENTER | Graphics.VCENTER);
		}
		// While the logo is still at its starting height, the start-hint strip is whitened out.
		if (logoY==(game.screenHeight>>1)) {
			g.setColor(0xffffff);
			g.fillRect(0, (game.screenHeight<<1)/3, game.screenWidth, 30);
		}

		if(!itemArrived[FIRST_ITEM]){
			g.setColor(0xffffff);
			// Paints over the strip the logo just left, which is logoStep pixels high, the same
			// as its step per call.
			g.fillRect(0, (logoY+(logoHeight>>1)),  game.screenWidth,logoStep);
		}
		g.setColor(0xffffff);
		g.fillRect(0, game.screenHeight-BUTTON_HEIGHT, game.screenWidth, BUTTON_HEIGHT);	/// draw 2 softkey panel.
		if(logoAtTop)
		{
			for (int i = 0; i < screenTextIds[2].length; i++) {
				// The band between the logo and a line one and a half text lines above
				// playAreaBottom. optCount counts the items without the 0x2000 flag, as
				// drawItemList does.
				int menuAreaTop = game.fontLineHeights[0] + 2 + logoHeight;
				int menuAreaBottom = ((game.playAreaBottom-game.fontLineHeights[0] - (game.fontLineHeights[0]>>1)));
				int optCount = 0;
				for (int ii=0; ii < screenTextIds[2].length; ii++) {
					boolean seperatorItem = (screenTextIds[2][ii]&0x2000)!=0;
					if (!seperatorItem) {
						optCount++;
					}
				}
				// Center the visible items between the logo and the bottom area
				int startY;
				if (menuAreaBottom == -1) {
					startY = menuAreaTop;
				} else {
					// The minus binds before the shift. The result is the midpoint between menuAreaTop and
					// menuAreaBottom, less half the height of the rows, capped at maxVisibleRows. For menuAreaTop 40,
					// menuAreaBottom 200, lineSpacing 20 and 3 rows it is 40 + 80 - 30 = 90.
					startY = menuAreaTop + (menuAreaBottom - menuAreaTop >> 1) - (lineSpacing * Math.min(optCount, maxVisibleRows) >> 1);
				}
				g.setClip(0, 0, game.screenWidth, game.screenHeight);
				// Each of the six items is drawn at startY plus i rows, whatever its flags.
				int y = startY + lineSpacing*i;


				g.setColor(0xffffff);
				// Whitens a strip of 13 + itemSlideStep pixels ending 104 pixels left of the item,
				// wide enough to cover one step of movement.
				g.fillRect(itemSlideX[i]-(117+itemSlideStep), y, 13+itemSlideStep, 26);


				// The selected look follows selectedEntry, so the row chosen before the slide
				// shows as selected while it moves.
				drawItemFrame( g, LocalizedText.getText(0, screenTextIds[2][i]), itemSlideX[i], y, game.screenWidth, 0, selectedEntry==i);
			}
		}
	}

	/**
	 * Advances the boot loading bar by 10 percent per call. On the 11th call it switches to state
	 * 8 with fadeAlpha at 0, loads the logo and drops loadingImage.
	 */
	public final void advanceLoadProgress() {
		elapsed++;

		setProgress(elapsed*10);
		game.needsRepaint = true;
		if (elapsed>10) {
			game.state = 8;
			fadeAlpha =  0;
			loadLogo();
			clearPending = true;
			releaseImage();
		}
	}

	/**
	 * Lines the main menu items up off-screen to the left: item 0 at -centerX and each next one
	 * centerX/3 further left. With centerX 120 the six start at -120, -160, -200, -240, -280 and
	 * -320.
	 */
	public final void resetOffsets() {
		int space = game.centerX/3;
		itemSlideX[0]  = -game.centerX;
		for (int i = 0; i < (itemSlideX.length-1); i++) {
			itemSlideX[i+1]  = itemSlideX[i] - space;
		}
		for (int i = 0; i < itemArrived.length; i++) {
			itemArrived[i] = false;
		}
	}

	/**
	 * Alpha rises by fadeStep (5) per call and is held at 0xff, then fadeFrames more calls pass
	 * before state 4. Starting from 0 with fadeFrames at 2, state 4 is set on the 52nd call.
	 */
	public final void updateFade() {
		fadeAlpha +=fadeStep;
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

	/**
	 * Draws the centred logo at fadeAlpha: a per-pixel copy while alpha is below 0xff, and a plain
	 * drawImage once it is full.
	 */
	public final void drawFadingLogo(Graphics g) {
		if(clearPending) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			clearPending = false;
		}
		Image img = titleLogo;
		int x = (game.screenWidth/2 - logoWidth/2);
		int y = (game.screenHeight/2 - logoHeight/2);
		int alpha = fadeAlpha;
		if (alpha==0xff) {
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		// The pixel buffer is rebuilt on every call, one int per pixel of the logo.
		int imgw = img.getWidth();
		int imgh = img.getHeight();
		int[] rgbData = new int[imgw*imgh];
		img.getRGB(rgbData, 0, imgw, 0, 0, imgw, imgh);
		for (int i = 0; i < imgw; i++) {
			for (int j = 0; j < imgh; j++) {
				// the key colour becomes fully transparent, the rest takes the current alpha
				if ((rgbData[i+j*imgw]&0xffffff)== 0xde00ff) {
					// Clearing the top byte gives the pixel alpha 0.
					rgbData[i+j*imgw]&=0xffffff;

					continue;
				}
				// The mask is alpha in the top byte plus every colour bit, so the colour is kept
				// and the pixel's alpha bits are ANDed with alpha; an opaque pixel ends up at
				// exactly alpha.
				rgbData[i+j*imgw]&=0xffffff +(alpha<<24);
			}
		}
		// The final true makes drawRGB use the alpha channel.
		g.drawRGB(rgbData, 0, imgw, x, y, imgw, imgh, true);
	}

	/**
	 * Opens the pause wallpaper. It remembers the state to go back to and loads the tile once,
	 * caching its size for the tiling maths.
	 */
	public final void showWallpaper(int state) {
		resumeState = state;

		if (backgroundImage == null) {
			try {
				backgroundImage = Image.createImage("/gfx/Wallpaper.png");
			}catch (IOException e) {
				e.printStackTrace();
				System.out.println("it is failed to load ImgBg");
			}
			wallpaperWidth = backgroundImage.getWidth();
			wallpaperHeight = backgroundImage.getHeight();
		}
		clearPending = true;
	}

	/**
	 * Moves the wallpaper one pixel left and one pixel down per call. On any key, or keyMask 32,
	 * it unsuspends the level screen and returns to resumeState.
	 */
	public final void scrollWallpaper() {
		if (backgroundImage!=null) {
			wallpaperScrollY+=1;
			// Keeps the vertical offset within (-wallpaperHeight, 0] so tiles always cover the top
			// edge.
			if (wallpaperScrollY>0) {
				wallpaperScrollY-=wallpaperHeight;
			}
			wallpaperScrollX-=1;
			// Once the offset reaches -width, it jumps back to 0, a whole tile, so the pattern
			// looks continuous.
			if (wallpaperScrollX<-wallpaperWidth+1) {
				wallpaperScrollX = 0;
			}
		}
		if (game.anyKeyPressed || game.keyMask==32) {
			game.anyKeyPressed = false;
			game.softLeftPressed = false;
			game.levelScreen.suspended = false;
			game.state = resumeState;
		}
		game.needsRepaint = true;
	}

	/**
	 * Tiles the wallpaper from its scroll offsets, draws the fixed caption at mid-screen and the
	 * left soft key, and whitens everything on the frame in which a key ends the pause.
	 */
	public final void drawPauseScreen(Graphics g) {
		int wallpaperStartY = wallpaperScrollY;
		// Two extra tiles in each direction cover the partial tiles at both edges, because the
		// offsets can be up to one tile negative.
		int tilesAcross = game.screenWidth / wallpaperWidth + 2;
		int tilesDown = game.screenHeight / wallpaperHeight + 2;
		for (int i0 = 0; i0 < tilesDown; i0++) {
			int wallpaperStartX = wallpaperScrollX;
			for (int j0 = 0; j0 < tilesAcross; j0++) {
				if (wallpaperStartX < game.screenWidth && wallpaperStartY < game.screenHeight) {
					g.drawImage(backgroundImage, wallpaperStartX, wallpaperStartY, Graphics.TOP | Graphics.LEFT);
				}
				wallpaperStartX += wallpaperWidth;
			}
			wallpaperStartY += wallpaperHeight;
		}
		{
			g.setColor(0xffffff);
			g.drawString("\u6682\u505c", game.screenWidth>>1, game.screenHeight>>1, Graphics.TOP | Graphics.HCENTER);

			game.drawOutlinedSoftKeys(g, GameCanvas.LEFT_SLOT, -1);
		}
		if (game.anyKeyPressed || game.keyMask==32) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		}
	}

	/**
	 * Enters the menus. It sets the default name, measures the stat labels, shows screen 0 in
	 * state 1 unless a language was already chosen (then state 0), and loads the menu images.
	 */
	public final void start() {
		nameText = new StringBuffer(LocalizedText.getText(0, LocalizedText.textId50));

		// Needs the texts of the current language; screen 0 runs it again after loading its text
		// blocks.
		computeMaxWidth();
		game.needsRepaint = true;
		// State 1 is set first and replaced by 0 below when a language was already chosen.
		game.state = 1;
		if(!languageChosen) {
			showScreen(0, FIRST_ITEM);

		}else {
			game.state = 0;
		}
		game.resumeRequested = false;
		loadImages();
	}

	/**
	 * Loads the nine menu images once per menu visit. The two still figures are built by
	 * levelScreen.loadSprite from attributes 7 to 11; the rest are plain PNGs, and a failed load
	 * leaves the slot null so drawing falls back to plain shapes and fills.
	 */
	private void loadImages() {
		if(!menuImagesLoaded) {
			menuImagesLoaded = true;
			// Collecting garbage and dropping wrapped text first gives the images as much free
			// heap as possible.
			System.gc();
			clearText();

			// Only slots 0 to 8 are loaded, and each only while it is empty.
			for (int i = imgWallpaper; i < IMG_PLAYER_ANIM_FIRST; i++) {
				if (images[i]==null) {
					if(i==imgManStill || i==imgWomanStill){
						int sizeIndex = 0;
						if (i==imgWomanStill) {
							// WomanStill.png's byte size is entry 9 of spriteFileSizes, ManStill.png's entry 0.
							sizeIndex = 9;
						}
						// attributes 7 to 11 are passed in the same order that setUpMatchPlayers
						// uses for the shirt, outfit, head, shoe and skin palettes.
						images[i] = game.levelScreen.loadSprite(imagePaths[i], spriteFileSizes[sizeIndex], attributes[7], attributes[8], attributes[9], attributes[10], attributes[11]);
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

			mapRows = game.playAreaBottom- spriteFrames[frameLogo][3]-game.fontLineHeights[0] - (game.fontLineHeights[0]>>1);
			if( game.screenHeight>128) {
				leftX = mapRows - (game.fontLineHeights[0]>>1) - spriteFrames[frameLogo][3];
			}
			else {
				leftX = mapRows - spriteFrames[frameLogo][3];
			}
			// Lists longer than this are cut off by drawItemList: with a 200 px play area and a 14
			// px font, 14 rows fit.
			maxVisibleRows = game.playAreaBottom/cellHGap;
			System.gc();
		}
	}

    /**
     * Runs one menu tick. It restarts music if needed, scrolls the menu wallpaper, moves the
     * selection with up and down, and then acts on currentScreen. At the end it clears every press
     * flag and asks for a repaint if anything drawn has changed.
     */
    public final void update() {
        boolean musicAllowed = true;
        // Snapshot of the fields drawScreen depends on, compared at the end to decide whether to
        // repaint.
        int previousScreen = this.currentScreen;
        int previousIndex = this.selectedEntry;
        int previousScrollOffset = this.firstVisibleLine;
        int previousHelpPage = this.helpPage;
        int previousTournamentPage = this.tournamentPage;
        boolean previousConfirmOpen = this.confirmOpen;
        int previousChoice = this.confirmChoice;
        int previousMessageTextId = this.messageTextId;
        int previousShopPage = this.upgradePage;
        int previousWardrobePage = this.wardrobePage;

        // Music is restarted only if it was not interrupted or resuming is allowed. It is not
        // restarted here on screens 0, 20 and 22, or while the in-match menu is open (levelScreen.suspended).
        if (this.game.resumeRequested && !this.game.canResumeMusic)
            musicAllowed = false;
        // BGM1 is started again whenever nothing is playing on a screen where music is wanted.
        if (musicAllowed &&
            !SoundManager.isPlaying() && this.currentScreen != 20 && this.currentScreen != 0 && this.currentScreen != 22 && !this.game.levelScreen.suspended) {

            // Clearing resumeRequested here means the check above blocks music only until it has
            // started once.
            this.game.resumeRequested = false;
            this.game.soundManager.play(SoundManager.BGM1, 0);
        }

        // scroll the menu background while a background image is loaded
        if (this.currentScreen != 0 && this.currentScreen != 2 &&
            this.images[imgWallpaper] != null) {

            // The wallpaper cut is 120 x 120. x runs down and wraps by adding 120, and y runs up
            // and wraps by subtracting 120, which keeps both within one tile of 0.
            if (--this.bgScrollX < -spriteFrames[frameWallpaper][2])
                this.bgScrollX += spriteFrames[frameWallpaper][2];
            if (++this.bgScrollY > 0)
                this.bgScrollY -= spriteFrames[frameWallpaper][3];
            this.game.needsRepaint = true;
        }

        // Up and down move the selection only on screens whose screenTextIds row has more than one
        // entry, and only while navigationEnabled is true. Messages and confirmation dialogs turn
        // it off.
        if (screenTextIds[this.currentScreen].length > 1 && this.navigationEnabled)
            if (this.game.upHeld) {
                // findEnabledItem returns -1 on a row with no selectable item, and selectedEntry
                // then becomes -1.
                this.selectedEntry = findEnabledItem(this.currentScreen, this.selectedEntry, true);
            } else if (this.game.downHeld) {
                this.selectedEntry = findEnabledItem(this.currentScreen, this.selectedEntry, false);
            }
        switch (this.currentScreen) {
            case 0:
                // Screen 0 does its work on its first tick. It fixes language 0, loads text blocks
                // 0 and 1 and remeasures the stat labels, then leaves the menus for state 0.
                GameCanvas.languageIndex = 0;
                this.languageChosen = true;
                this.game.state = 0;
                LocalizedText.setLangPath();
                LocalizedText.loadTextBlock(0);
                LocalizedText.loadTextBlock(1);
                computeMaxWidth();
                break;

            case 2:
                // Main menu rows 0 to 5 lead to screen 3 or 5, then 26, 6, 15, 21 and 19, in that
                // order.
                if (this.game.softLeftPressed) {

                    switch (this.selectedEntry) {
                        case 0:
                            if (!this.hasProfile) {

                                // Screen 3 starts on row 0, and its preview figure is rebuilt from
                                // the current attributes.
                                showScreen(3, 0);
                                // Dropping the old image before loadSprite runs means this array
                                // holds no reference to it while the replacement is built. The
                                // same pattern comes before every sprite rebuild below.
                                if (this.images[imgManStill] != null) this.images[imgManStill] = null;

                                this.images[imgManStill] = this.game.levelScreen.loadSprite(imagePaths[imgManStill], spriteFileSizes[0], this.attributes[7], this.attributes[8], this.attributes[9], this.attributes[10], this.attributes[11]);
                                break;
                            }
                            showScreen(5, 0);
                            break;

                        case 1:
                            showScreen(26, 1);
                            break;

                        case 2:
                            showScreen(6, 0);
                            break;

                        case 3:
                            // -1 keeps selectedEntry at 3, which drawTextLines reads to left-align
                            // the help text.
                            showScreen(15, -1);

                            // helpPage is the page shown on screen 15. It starts at 0 each time
                            // that screen is entered from here.
                            this.helpPage = 0;
                            // The fourth argument is twice textLineHeight plus 6, which is 26 for a
                            // textLineHeight of 10. Screen 15 passes the same value when it changes
                            // page, so all pages wrap alike.
                            wrapText(LocalizedText.getText(0, LocalizedText.textId95 + this.helpPage), this.game.screenWidth, 0, (this.textLineHeight << 1) + 6, this.game.playAreaBottom);
                            break;

                        case 4:
                            showScreen(21, 0);
                            // The text starts 34 px from the top (4 + 26 + 4), below the label
                            // that screen 21 draws at y 4.
                            wrapText(LocalizedText.getText(0, LocalizedText.textId96), this.game.screenWidth, 0, 4 + barHeight + 4, this.game.playAreaBottom);
                            break;

                        case 5:
                            showScreen(19, 1);
                            break;
                    }
                    break;
                }
                // Back on the main menu opens the exit question with its second row selected.
                if (this.game.softRightPressed) {

                    showScreen(19, 1);
                }
                break;
            case 3:
                // Back returns to the main menu and keeps any values chosen here.
                if (this.game.softRightPressed) { showScreen(2, 0); break; }
                // Values from before this tick, so that the preview is rebuilt only when one of
                // them changes.
                int previousSex = this.attributes[6];
                int previousSkinTone = this.attributes[11];
                int previousHairColor = this.attributes[9];
                // Select on rows 0 to 2 only moves down a row; only row 3 acts on select.
                if (this.selectedEntry != 3 && this.game.softLeftPressed) { this.game.softLeftPressed = false; this.selectedEntry++; }
                else { switch (this.selectedEntry)
                    { case 0:
                            if (this.game.leftHeld || this.game.rightHeld) { this.attributes[6] = this.attributes[6] + 1 & 0x1; this.game.needsRepaint = true; }

                            break;
                        case 1:
                            // Rows 1 and 2 cycle attributes[11] and attributes[9] through 0, 1 and
                            // 2 with wrap: right from 2 gives 0 and left from 0 gives 2. Row 0
                            // toggles attributes[6] on either key.
                            if (this.game.rightHeld) { if (++this.attributes[11] > 2) this.attributes[11] = 0; this.game.needsRepaint = true; }
                            if (this.game.leftHeld) { if (--this.attributes[11] < 0) this.attributes[11] = 2; this.game.needsRepaint = true; }

                            break;
                        case 2:
                            if (this.game.rightHeld) { if (++this.attributes[9] > 2) this.attributes[9] = 0; this.game.needsRepaint = true; }
                            if (this.game.leftHeld) { if (--this.attributes[9] < 0) this.attributes[9] = 2; this.game.needsRepaint = true; }

                            break;
                        case 3:
                            if (this.game.softLeftPressed) {

                                // The chosen attributes[9] is kept in chosenHairColor, which
                                // screen 11 passes for row 0 (items 0 and 5) of category 0.
                                this.chosenHairColor = this.attributes[9];
                                // nameConfirmed is cleared so that a stale confirmation cannot
                                // skip name entry.
                                this.nameConfirmed = false;

                                showScreen(4, 0);

                                // currentScreen is set to 4 here as well as through showScreen.
                                this.currentScreen = 4;
                                this.nameReceived = false;
                                // The native input starts with the current nameText, which on a
                                // new profile is the localized default.
                                this.nameInput = new NameInputScreen(GameCanvas.midlet, this.game, this.nameText.toString());
                                this.nameInput.show();
                                break;
                            }
                            break; }

                    // Whenever one of the three values changed this update, both preview sprites
                    // are rebuilt: imgManStill with spriteFileSizes[0] and imgWomanStill with
                    // spriteFileSizes[9].
                    if (this.attributes[6] != previousSex || this.attributes[11] != previousSkinTone || this.attributes[9] != previousHairColor) {

                        if (this.images[imgManStill] != null) this.images[imgManStill] = null;

                        this.images[imgManStill] = this.game.levelScreen.loadSprite(imagePaths[imgManStill], spriteFileSizes[0], this.attributes[7], this.attributes[8], this.attributes[9], this.attributes[10], this.attributes[11]);

                        if (this.images[imgWomanStill] != null) this.images[imgWomanStill] = null;

                        this.images[imgWomanStill] = this.game.levelScreen.loadSprite(imagePaths[imgWomanStill], spriteFileSizes[9], this.attributes[7], this.attributes[8], this.attributes[9], this.attributes[10], this.attributes[11]);
                    } }
                break;

            case 4:
                // Turns handleKey on for this screen; it is turned off again once a name is
                // stored.
                this.textEntryActive = true;

                // While digitKeysHeld[5] is down, select is discarded for this update so it cannot
                // confirm the name.
                if (this.game.digitKeysHeld[5]) {
                    this.game.softLeftPressed = false;
                }

                if (this.keyRepeatTimer > 0) {

                    // keyRepeatTimer is reduced by frameDeltaMillis, and the screen is repainted once
                    // when it runs out.
                    this.keyRepeatTimer = (int) (this.keyRepeatTimer - this.game.frameDeltaMillis);
                    if (this.keyRepeatTimer <= 0) this.game.needsRepaint = true;
                }

                // Forces a repaint every eighth frame, which also refreshes the '*' shown after
                // the repeat window ends.
                if ((GameCanvas.frameIndex & 7) == 0) {
                    this.game.needsRepaint = true;
                }

                if (this.game.softLeftPressed) {

                    this.game.softLeftPressed = false;
                    // An empty name cannot be confirmed.
                    if (this.nameText.length() > 0) {

                        this.nameConfirmed = true;
                    }
                }
                // Back deletes the last character. With an empty name it does nothing, and the
                // flag is still cleared at the end of the tick.
                if (this.game.softRightPressed && this.nameText.length() > 0) {

                    this.game.softRightPressed = false;
                    this.nameText.deleteCharAt(this.nameText.length() - 1);
                    this.game.needsRepaint = true;
                }

                if (this.charPressed && this.charReady) {

                    // Opens a new 1.5 s window in which further presses replace this character
                    // instead of adding one.
                    this.keyRepeatTimer = 1500;
                    this.charPressed = false;
                    this.charReady = false;

                    System.out.println("CHAR " + this.typedChar);

                    // names hold at most 8 characters
                    if (this.nameText.length() <= 8) {

                        this.game.needsRepaint = true;

                        // Below 8 characters, a character is added or replaces the last one; at
                        // exactly 8 it can only replace the last one.
                        if (this.nameText.length() < 8) {

                            // An empty name takes the character directly.
                            if (this.nameText.length() == 0) {

                                this.nameText.append(this.typedChar);

                                this.firstCharPending = true;
                            }

                            // A first character typed into an empty nameText is appended and marked
                            // pending. If the next character arrives with advanceCursor set while
                            // only that character exists, it replaces the pending one instead of
                            // adding a second, and both flags are cleared.
                            if (this.nameText.length() == 1 && this.advanceCursor && this.firstCharPending) {
                                this.advanceCursor = false;
                                this.firstCharPending = false;
                                this.nameText.setCharAt(0, this.typedChar);
                            }
                            else if (this.advanceCursor) {
                                // drawScreen set advanceCursor after the repeat window ran out, so
                                // this character starts a new position.
                                this.nameText.append(this.typedChar);
                                this.advanceCursor = false;
                            } else if (this.keyRepeatTimer > 0) {
                                // Within the repeat window, the multi-tap cycle replaces the last
                                // character: a second press of 2 turns 'A' into 'B'.
                                this.nameText.setCharAt(this.nameText.length() - 1, this.typedChar);
                            }
                        } else {
                            this.nameText.setCharAt(this.nameText.length() - 1, this.typedChar);
                        }
                    }
                }
                // Once a name has been received, the input object is gone, so the poll below is
                // skipped.
                if (this.nameReceived) {
                    this.nameConfirmed = true;
                } else {

                    // Locks the input screen's buffer while reading it. nameInput is created when
                    // screen 3 opens this screen, so it is non-null until a name arrives.
                    synchronized (this.nameInput.getName()) {

                        if (this.nameInput.getName().length() > 0)
                        {
                            // nameText now refers to the input screen's own StringBuffer object. The
                            // name is taken as soon as it is non-empty.
                            this.nameText = this.nameInput.getName();
                            this.nameInput.release();
                            this.nameInput = null;
                            this.nameReceived = true;
                        }
                    }
                }
                if (this.game.softLeftPressed) {

                    this.game.softLeftPressed = false;
                    if (this.nameText.length() > 0)
                    {
                        this.nameConfirmed = true;
                    }
                }

                // Stores the name, marks the profile as existing and opens screen 5; later starts
                // from the main menu go straight there.
                if (this.nameConfirmed) {

                    this.textEntryActive = false;

                    this.playerName = this.nameText.toString();
                    this.hasProfile = true;

                    showScreen(5, 0);
                }
                break;

            case 5:
                if (this.game.softLeftPressed) {

                    // The row is stored as matchMode, and rows 0, 1 and 2 each set their own mode
                    // again before a stage starts.
                    this.matchMode = this.selectedEntry;

                    switch (this.selectedEntry)
                    {
                        case 0:
                            // confirmOpen is cleared so that screens 17 and 16 open on their
                            // lists.
                            this.confirmOpen = false;
                            showScreen(17, 0);
                            break;

                        case 1:
                            this.confirmOpen = false;
                            showScreen(16, 0);
                            break;

                        case 2:
                            this.matchMode = 2;

                            // Row 2 starts a match at once, with no opponent screen.
                            loadStage();
                            break;

                        case 3:
                            // Rows 3 and 4 open the category lists of screen 10 (buying) and
                            // screen 12 (equipping).
                            showScreen(10, 0);
                            break;

                        case 4:
                            showScreen(12, 0);
                            break;
                    }
                    break;
                }
                if (this.game.softRightPressed) showScreen(2, 0);
                break;

            case 6:
                if (this.game.softLeftPressed) {

                    switch (this.selectedEntry)
                    {
                        case 0:
                            {
                                int i = 0;
                                // Preselects the row that matches the current volume: 99 gives row
                                // 0, 66 row 1 and 33 row 2, and sound off gives row 3.
                                if (this.game.soundOn) { i = 3 - SoundManager.volume / 33; }
                                else if (!this.game.soundOn) i = 3;
                                showScreen(7, i);
                                break;
                            }

                        case 1:
                            // Row 1 opens the reset question with its second row preselected.
                            showScreen(8, 1);
                            break;
                    }
                }
                if (this.game.softRightPressed) showScreen(2, 2);
                break;

            case 7:
                if (this.game.softLeftPressed) {

                    switch (this.selectedEntry)
                    {
                        case 0:
                        case 1:
                        case 2:
                            this.game.soundOn = true;

                            // Rows 0 to 2 set the volume to 99, 66 or 33 and restart BGM1; row 3
                            // stops the sound.
                            SoundManager.volume = (3 - this.selectedEntry) * 33;

                            this.game.soundManager.play(SoundManager.BGM1, 0);
                            break;

                        case 3:
                            SoundManager.stop();
                            this.game.soundOn = false;
                            break;
                    }

                    showScreen(6, 0);
                    break;
                }

                if (this.game.softRightPressed) showScreen(6, 0);
                break;

            case 8:
                if (this.game.softLeftPressed) {

                    if (this.selectedEntry == 0) {

                        // Profile reset: the name goes back to the localized default text and
                        // credits to zero. All attributes become zero except attributes[5], which is
                        // set to 5.
                        this.languageChosen = false;
                        // With hasProfile false, the next start goes back to profile creation on
                        // screen 3.
                        this.hasProfile = false;
                        this.nameText = null;
                        this.nameText = new StringBuffer(LocalizedText.getText(0, LocalizedText.textId50));
                        this.credits = 0;

                        this.attributes[0] = 0;
                        this.attributes[1] = 0;
                        this.attributes[2] = 0;
                        this.attributes[3] = 0;
                        this.attributes[4] = 0;
                        this.attributes[5] = 5;
                        this.attributes[6] = 0;
                        this.attributes[7] = 0;
                        this.attributes[8] = 0;
                        this.attributes[9] = 0;
                        this.attributes[10] = 0;
                        this.attributes[11] = 0;
                        this.attributes[12] = 0;
                        int i;
                        for (i = 0; i < 5; i++) {

                            // Columns 1, 3, 4 and 5 of each of the five levelScreen.stats rows are
                            // cleared; the other columns keep their values.
                            this.game.levelScreen.stats[i][1] = 0;
                            this.game.levelScreen.stats[i][3] = 0;
                            this.game.levelScreen.stats[i][4] = 0;
                            this.game.levelScreen.stats[i][5] = 0;
                        }
                        int j;
                        for (j = 0; j < 4; j++) {
                            // Item 0 of every category is offered and owned again, and every other
                            // item is locked.
                            this.cellUnlocked[j][0][0] = true;
                            this.cellUnlocked[j][0][1] = true;

                            for (i = 1; i < 10; i++) {
                                this.cellUnlocked[j][i][0] = false;
                                this.cellUnlocked[j][i][1] = false;
                            }
                        }

                        // Category 0 item 1 is offered again, as in the initial table.
                        this.cellUnlocked[0][1][0] = true;

                        // tournamentPlacings returns to all -1, and tournamentUnlocked keeps only entries 0
                        // to 2.
                        for (j = 0; j < 10; j++) {
                            this.tournamentPlacings[j] = -1;
                        }
                        for (j = 0; j < 10; j++) {
                            this.tournamentUnlocked[j] = false;
                        }
                        this.tournamentUnlocked[0] = true;
                        this.tournamentUnlocked[1] = true;
                        this.tournamentUnlocked[2] = true;
                        showScreen(9, 0);
                        // The bottom gap leaves one list row free under the text for screen 9's
                        // item list.
                        wrapText(LocalizedText.getText(0, LocalizedText.textId26), this.game.screenWidth, 0, 0, this.game.playAreaBottom - this.lineSpacing); break;
                    }
                    showScreen(6, 1);
                }
                else if (this.game.softRightPressed) {
                    showScreen(6, 1);
                }
                break;
            case 9:
                // Either soft key leaves the reset notice for the main menu.
                if (this.game.softLeftPressed || this.game.softRightPressed) showScreen(2, 0);
                break;

            case 10:
                if (this.game.softLeftPressed) {

                    // Screen 11 always opens on page 0 with no message and no box.
                    this.upgradeCategory = this.selectedEntry;
                    this.upgradePage = 0;
                    this.confirmOpen = false;
                    this.messageTextId = -1;
                    this.upgradePreviewIndex = -2;
                    showScreen(11, 0);
                    break;
                }
                // Back returns to screen 5 with row 3 selected, the row that opened this list.
                if (this.game.softRightPressed) showScreen(5, 3);
                break;

            case 11:
                {
                    // Two pages of five: upgradePage picks the page and selectedEntry the row.
                    // Page 1, row 3 gives item 8.
                    int cellIndex = this.upgradePage * 5 + this.selectedEntry;

                    // While a message is shown, navigation is frozen and the screen only counts
                    // timer down by frameDeltaMillis. The message clears when timer reaches zero.
                    if (this.messageTextId != -1) {

                        // A message takes the whole tick: no paging, buying or leaving until it
                        // times out.
                        this.navigationEnabled = false;
                        this.timer = (int) (this.timer - this.game.frameDeltaMillis);
                        if (this.timer <= 0) this.messageTextId = -1;

                        break;
                    }
                    if (!this.confirmOpen) {

                        this.navigationEnabled = true;

                        // The preview figure is rebuilt only when the highlighted item changes.
                        if (cellIndex != this.upgradePreviewIndex) {

                            this.upgradePreviewIndex = cellIndex;

                            int shirtStyle = this.attributes[7];
                            int headwearStyle = this.attributes[9];
                            int shoeStyle = this.attributes[10];

                            // The previewed item replaces one equipped choice: the head value for
                            // category 0, the shirt for 1 and the shoes for 3. Category 2 changes
                            // nothing in the figure.
                            if (this.upgradeCategory == 0) { headwearStyle = cellIndex; }
                            else if (this.upgradeCategory == 1) { shirtStyle = cellIndex; }
                            else if (this.upgradeCategory == 3) { shoeStyle = cellIndex; }

                            int imageSlot = imgManStill;
                            int sizeIndex = 0;

                            // attributes[6], toggled between 0 and 1 on screen 3, switches the
                            // preview to imgWomanStill with spriteFileSizes[9].
                            if (this.attributes[6] != 0) { imageSlot = imgWomanStill; sizeIndex = 9; }

                            // An item that is not yet offered keeps the previous preview image.
                            if (this.cellUnlocked[this.upgradeCategory][cellIndex][0])
                            {
                                if (this.images[imageSlot] != null) this.images[imageSlot] = null;

                                // For category 0 with selectedEntry 0 (item 0 or 5),
                                // chosenHairColor is passed instead of the previewed item. It
                                // holds the attributes[9] value stored when the profile was
                                // created.
                                this.images[imageSlot] = this.game.levelScreen.loadSprite(imagePaths[imageSlot], spriteFileSizes[sizeIndex], shirtStyle, this.attributes[8], (this.upgradeCategory == 0 && this.selectedEntry == 0) ? this.chosenHairColor : headwearStyle, shoeStyle, this.attributes[11]);
                            }
                        }

                        // A page change ends the tick, so a select in the same tick is ignored.
                        if (this.game.leftHeld && this.upgradePage != 0) {

                            this.upgradePage = 0;
                            break;
                        }
                        if (this.game.rightHeld && this.upgradePage == 0) {

                            this.upgradePage = 1;
                            break;
                        }
                        if (this.game.softLeftPressed)
                        {
                            // Only an item that is offered but not owned can be bought; select on
                            // any other item does nothing.
                            if (!this.cellUnlocked[this.upgradeCategory][cellIndex][1] && this.cellUnlocked[this.upgradeCategory][cellIndex][0]) {

                                // index 6 holds the item's price
                                if (this.credits >= equipmentTable[this.upgradeCategory][cellIndex][6]) {

                                    // With enough credits the box opens with confirmChoice 1, the
                                    // right word, highlighted.
                                    this.confirmOpen = true;
                                    this.confirmChoice = 1;
                                    break;
                                }

                                // With too few credits, textId93 is shown for 2500 ms instead.
                                this.messageTextId = LocalizedText.textId93;
                                this.timer = 2500;
                            }
                            break;
                        }
                        if (this.game.softRightPressed) {

                            showScreen(10, this.upgradeCategory);
                        }
                        break;
                    }

                    // From here on the box is open: up and down are ignored, and left and right
                    // pick the word.
                    this.navigationEnabled = false;

                    if (this.game.leftHeld && this.confirmChoice == 1) {

                        this.confirmChoice = 0;
                    }
                    else if (this.game.rightHeld && this.confirmChoice == 0) {

                        this.confirmChoice = 1;
                    }
                    if (this.game.softLeftPressed) {

                        if (this.confirmChoice == 0) {

                            // Buying marks the item as owned; it is equipped only on screen 13.
                            this.cellUnlocked[this.upgradeCategory][cellIndex][1] = true;
                            // Credits were checked against this price when the dialog opened.
                            this.credits -= equipmentTable[this.upgradeCategory][cellIndex][6];
                        }

                        // Either word closes the box, and a purchase does not leave the screen.
                        this.confirmOpen = false;
                        break;
                    }
                    if (this.game.softRightPressed) {
                        this.confirmOpen = false;
                    }
                    break;
                }

            case 12:
                if (this.game.softLeftPressed) {

                    // Row 4 opens the stats screen 14; rows 0 to 3 open that category on screen 13
                    // at page 0.
                    if (this.selectedEntry == 4) {
                        showScreen(14, 0);
                        break;
                    }
                    this.wardrobeCategory = this.selectedEntry;
                    this.wardrobePage = 0;
                    showScreen(13, 0);

                    break;
                }
                if (this.game.softRightPressed) showScreen(5, 4);
                break;

            case 13:
                {
                    // Same paging as screen 11: page 1, row 3 is item 8.
                    int cellIndex = this.wardrobePage * 5 + this.selectedEntry;
                    this.navigationEnabled = true;

                    // Unlike screen 11, the preview here is rebuilt only for owned items.
                    if (cellIndex != this.wardrobePreviewIndex) {

                        this.wardrobePreviewIndex = cellIndex;

                        int shirtStyle = this.attributes[7];
                        int headwearStyle = this.attributes[9];
                        int shoeStyle = this.attributes[10];

                        if (this.wardrobeCategory == 0) { headwearStyle = cellIndex; }
                        else if (this.wardrobeCategory == 1) { shirtStyle = cellIndex; }
                        else if (this.wardrobeCategory == 3) { shoeStyle = cellIndex; }

                        int imageSlot = imgManStill;
                        int sizeIndex = 0;

                        if (this.attributes[6] != 0) { imageSlot = imgWomanStill; sizeIndex = 9; }

                        if (this.cellUnlocked[this.wardrobeCategory][cellIndex][1]) {

                            if (this.images[imageSlot] != null) this.images[imageSlot] = null;

                            // Unlike screen 11, no stored head value is substituted: category 0
                            // items are shown with their own index.
                            this.images[imageSlot] = this.game.levelScreen.loadSprite(imagePaths[imageSlot], spriteFileSizes[sizeIndex], shirtStyle, this.attributes[8], headwearStyle, shoeStyle, this.attributes[11]);
                        }
                    }

                    if (this.game.leftHeld && this.wardrobePage != 0) {

                        this.wardrobePage = 0;
                        break;
                    }
                    if (this.game.rightHeld && this.wardrobePage == 0) {

                        this.wardrobePage = 1;
                        break;
                    }
                    if (this.game.softLeftPressed) {

                        if (this.cellUnlocked[this.wardrobeCategory][cellIndex][1]) {
                            // equippedItemSlots maps the wardrobe category to the attributes index it
                            // sets. Only owned items are equipped.
                            this.attributes[equippedItemSlots[this.wardrobeCategory]] = cellIndex;
                        }
                        break;
                    }
                    if (this.game.softRightPressed) {

                        // Back returns to screen 12 with the category's row selected.
                        showScreen(12, this.wardrobeCategory);
                    }
                    break;
                }

            case 14:
                if (this.game.softRightPressed) showScreen(12, 4);
                break;

            case 15:
                {
                    int previousPage = this.helpPage;

                    if (this.game.softRightPressed) {

                        this.lineCount = 0;

                        showScreen(2, 3);
                    } else if (this.game.upHeld) {

                        // Up and down scroll the lines and left and right change the page; only
                        // the first of these that is held acts in a tick.
                        scrollText(-1);
                    } else if (this.game.downHeld) {

                        scrollText(1);
                    } else if (this.game.leftHeld && this.helpPage > 0) {

                        this.helpPage--;
                    } else if (this.game.rightHeld && this.helpPage < 3) {

                        this.helpPage++;
                    }

                    // Text is rewrapped only when the page changed or nothing is wrapped yet
                    // (lineCount 0). Scrolling alone keeps the current lines.
                    if (this.helpPage == previousPage && this.lineCount != 0) {
                        break;
                    }
                    // Same wrap arguments as on entry from the main menu, so every page has the
                    // same layout.
                    wrapText(LocalizedText.getText(0, LocalizedText.textId95 + this.helpPage), this.game.screenWidth, 0, (this.textLineHeight << 1) + 6, this.game.playAreaBottom);
                    break;
                }

            case 16:
                // Grid movement and select are handled only while no box is open.
                if (!this.confirmOpen) {

                    if (this.game.leftHeld) {

                        // The grid is two rows of five, 0 to 4 and 5 to 9. Moving left from 0
                        // gives 4 and from 5 gives 9, and each such wrap flips showWomen.
                        this.selectedEntry--;

                        if (this.selectedEntry < 0 || this.selectedEntry == 4) {

                            this.selectedEntry += 5;
                            this.showWomen = !this.showWomen;
                        }
                    } else if (this.game.rightHeld) {

                        this.selectedEntry++;

                        // Moving right from 4 gives 0 and from 9 gives 5, and each such wrap also
                        // flips showWomen.
                        if (this.selectedEntry == 5 || this.selectedEntry == 10) {

                            this.selectedEntry -= 5;
                            this.showWomen = !this.showWomen;
                        }
                    }

                    if (this.game.upHeld) {

                        // Up and down swap rows: 2 up gives -3 + 10 = 7, and 7 down gives 12 - 10
                        // = 2.
                        this.selectedEntry -= 5;

                        if (this.selectedEntry < 0) {
                            this.selectedEntry += 10;
                        }
                    }
                    else if (this.game.downHeld) {

                        this.selectedEntry += 5;

                        if (this.selectedEntry >= 10) {
                            this.selectedEntry -= 10;
                        }
                    }

                    // Select opens the confirm box with the right word, confirmChoice 1,
                    // highlighted.
                    if (this.game.softLeftPressed) {

                        this.confirmOpen = true;

                        this.confirmChoice = 1;
                        break;
                    }
                    if (this.game.softRightPressed) {

                        // Back returns to screen 5 with row 1, the row that opened this grid.
                        showScreen(5, 1);
                    }
                    break;
                }

                // Inside the box, left picks 0 and right picks 1.
                if (this.game.leftHeld && this.confirmChoice != 0) {
                    this.confirmChoice = 0;
                }
                else if (this.game.rightHeld && this.confirmChoice != 1) {
                    this.confirmChoice = 1;
                }
                if (this.game.softLeftPressed) {

                    if (this.confirmChoice == 0) {

                        // showWomen selects the second set of ten, so selectedEntry 7
                        // becomes opponent 17.
                        if (this.showWomen) this.selectedEntry += 10;

                        // Both fields point at the same playerStats row, so the opponent's looks
                        // and skills come from one entry.
                        this.opponentRow = this.opponentStatsRow = this.selectedEntry;
                        this.matchMode = 1;
                        loadStage();
                        break;
                    }

                    // The right word closes the box and leaves the grid as it was.
                    this.confirmOpen = false;
                    break;
                }
                if (this.game.softRightPressed) {
                    this.confirmOpen = false;
                }
                break;

            case 17:
                {
                    // Same page layout as screen 11: tournamentPage picks the page of five, so
                    // tournamentPage 1 with selectedEntry 2 gives entry 7.
                    int entryIndex = this.selectedEntry + this.tournamentPage * 5;
                    if (!this.confirmOpen) {

                        // Paging ends the tick, as on screen 11.
                        if (this.game.leftHeld && this.tournamentPage != 0) {

                            this.tournamentPage = 0;
                            break;
                        }
                        if (this.game.rightHeld && this.tournamentPage == 0) {

                            this.tournamentPage = 1;
                            break;
                        }
                        // Only entries whose tournamentUnlocked flag is set can be chosen. After a
                        // profile reset those are entries 0 to 2.
                        if (this.game.softLeftPressed && this.tournamentUnlocked[entryIndex]) {

                            // Opening the box freezes up and down. confirmChoice starts at 0, the
                            // accept word, unlike on screens 11 and 16.
                            this.navigationEnabled = false;

                            this.confirmOpen = true;

                            this.confirmChoice = 0;

                            // Same value as entryIndex; it selects the tournamentTable row that
                            // the box describes.
                            this.tournamentIndex = this.selectedEntry + this.tournamentPage * 5;
                            break;
                        }
                        if (this.game.softRightPressed) {

                            showScreen(5, 0);
                        }
                        break;
                    }
                    if (this.game.softLeftPressed) {

                        if (this.confirmChoice == 0) {

                            this.navigationEnabled = true;

                            // Accept starts the tournament with matchMode 0.
                            this.matchMode = 0;

                            loadStage();
                            break;
                        }

                        this.navigationEnabled = true;

                        this.confirmOpen = false;
                        break;
                    }
                    if (this.game.softRightPressed) {

                        this.navigationEnabled = true;

                        this.confirmOpen = false;
                        break;
                    }
                    // Either left or right toggles the choice: 0 goes to 1, and 1 goes to 2 and is
                    // then set back to 0.
                    if (!this.game.leftHeld && !this.game.rightHeld || ++this.confirmChoice <= 1) {
                        break;
                    }
                    this.confirmChoice = 0;
                    break;
                }
            case 18:
                // Select returns to screen 5 with row 2 selected, the row that starts this kind of
                // match.
                if (this.game.softLeftPressed) showScreen(5, 2);
                break;
            case 19:
                if (this.game.softRightPressed) {

                    // Back and row 1 both return to the main menu with its last row selected.
                    showScreen(2, 5);

                    break;
                }
                if (this.game.softLeftPressed)
                {
                    if (this.selectedEntry == 1) {

                        showScreen(2, 5);

                        break;
                    }
                    // Row 0 moves to screen 27, and runExitPage(0) starts that page; screen 27
                    // then calls runExitPage(1) on every tick.
                    showScreen(27, 1);

                    this.game.runExitPage(0);
                }

                break;
            case 20:
                // Screen 20 repaints on every tick while exitCountdown runs down.
                this.game.needsRepaint = true;
                if (--this.exitCountdown <= 0) this.game.exitRequested = true;  break;
            case 21:
                // Back returns to the main menu on row 4; up and down scroll the wrapped text.
                if (this.game.softRightPressed)
                {
                    showScreen(2, 4); break;
                }  if (this.game.upHeld)
                {
                    scrollText(-1); break;
                }  if (this.game.downHeld)
                {
                    scrollText(1);
                }

                break;
            case 22:
                if (this.game.softLeftPressed) {

                    // The first select only sets newBalanceShown. A later select moves to screen 5.
                    if (!this.newBalanceShown) {

                        this.newBalanceShown = true;

                        break;
                    }
                    // The second select leaves for screen 5 on row 0.
                    showScreen(5, 0);
                }
                break;

            case 23:
                if (this.game.softLeftPressed) {

                    switch (this.selectedEntry) {

                        case 0:
                            // Row 0 resumes the match.
                            this.game.levelScreen.suspended = false;
                            break;

                        case 1:
                            // Opens the sound choice with the row for the current setting
                            // preselected: 0 when sound is on, 1 when it is off.
                            showScreen(24, this.game.soundOn ? 0 : 1);
                            break;

                        case 2:
                            // Rows 2 and 3 open the two yes/no questions, each with row 1
                            // preselected.
                            showScreen(25, 1);
                            break;

                        case 3:
                            showScreen(28, 1);
                            break;
                    }

                    // Every selection and every back press marks levelScreen dirty.
                    this.game.levelScreen.dirty = true; break;
                }  if (this.game.softRightPressed)
                {
                    this.game.levelScreen.suspended = false;
                    this.game.levelScreen.dirty = true;
                }

                break;
            case 24:
                if (this.game.softLeftPressed) {

                    // Row 0 turns sound on and any other row turns it off; only the flag changes
                    // here, not the playback.
                    if (this.selectedEntry == 0) {

                        this.game.soundOn = true;
                    } else {

                        this.game.soundOn = false;
                    }
                    // Returns to the in-match menu on row 1, the sound row.
                    showScreen(23, 1);

                    this.game.levelScreen.dirty = true;
                }
                else if (this.game.softRightPressed) {

                    showScreen(23, 1);

                    this.game.levelScreen.dirty = true;
                }
                break;
            case 25:
                if (this.game.softLeftPressed) {

                    if (this.selectedEntry == 0) {

                        // Row 0 ends the match as a quit, and onRoundEnd then returns to the
                        // menus.
                        this.game.levelScreen.matchQuit = true;
                        this.game.levelScreen.suspended = false;
                        onRoundEnd();
                    }
                    else {

                        // Row 1 returns to the in-match menu on row 2.
                        showScreen(23, 2);
                    }

                    this.game.levelScreen.dirty = true;
                }
                else if (this.game.softRightPressed) {

                    showScreen(23, 2);

                    this.game.levelScreen.dirty = true;
                }
                break;

            case 26:
                if (this.game.softRightPressed) { showScreen(2, 1); break; }
                if (this.game.softLeftPressed)
                {
                    if (this.selectedEntry == 1) {

                        showScreen(2, 1);
                        break;
                    }
                    // Row 0 opens the web site through AboutScreen, stops the sound and asks the
                    // game to exit.
                    AboutScreen.openWebsite(GameCanvas.midlet);

                    SoundManager.stop();
                    this.game.exitRequested = true;
                }

                break;
            case 27:
                // Screen 27 hands every tick to runExitPage(1).
                this.game.runExitPage(1);
                break;
            case 28:
                if (this.game.softLeftPressed) {

                    if (this.selectedEntry == 0) {

                        this.game.levelScreen.matchQuit = true;
                        this.game.levelScreen.suspended = false;

                        // onRoundEnd() runs after matchQuit is set and suspended is cleared.
                        onRoundEnd();
                        // After the quit is recorded, the exit page is shown and started as from
                        // screen 19.
                        showScreen(27, 1);
                        this.game.runExitPage(0);
                    }
                    else {

                        showScreen(23, 3);
                    }

                    this.game.levelScreen.dirty = true;
                }
                else if (this.game.softRightPressed) {

                    showScreen(23, 3);

                    this.game.levelScreen.dirty = true;
                }
                break;
        }
        // Press flags are consumed here for every screen, so a press never reaches the next tick.
        this.game.softLeftPressed = false;
        this.game.softRightPressed = false;
        this.game.upHeld = false;
        this.game.downHeld = false;
        this.game.leftHeld = false;
        this.game.rightHeld = false;

        // Any change that drawScreen would show, or being outside state 1, asks for a repaint.
        if (previousScreen != this.currentScreen || previousIndex != this.selectedEntry || previousScrollOffset != this.firstVisibleLine || previousHelpPage != this.helpPage || previousTournamentPage != this.tournamentPage || previousConfirmOpen != this.confirmOpen || previousChoice != this.confirmChoice || previousMessageTextId != this.messageTextId || previousShopPage != this.upgradePage || previousWardrobePage != this.wardrobePage || this.game.state != 1)
        {
            this.game.needsRepaint = true;
        }
    }

	/**
	 * Switches to targetScreen. It frees wrapped text and asks for a repaint, so callers that need
	 * text call wrapText after this, never before.
	 */
	private void showScreen(
						   int targetScreen, int targetRow)
	{
		clearText();
		game.needsRepaint = true;
		currentScreen = targetScreen;
		// A targetRow of -1 keeps the current selection within the new targetScreen.
		if (targetRow != -1)
			selectedEntry = targetRow;
		cursor = 0;
	}

	/**
	 * Moves to the next (or previous) selectable item of the given screen, wrapping around.
	 * Returns -1 if the screen has no selectable item.
	 */
	private static int findEnabledItem(
									   int screenIndex, int nextSel, boolean backwards)
	{
		// With 4 rows, moving forward from 3 wraps to 0, and moving back from 0 wraps to 3.
		int rowCount = screenTextIds[screenIndex].length;
		// Every item is tested at most once, so a screenIndex with no selectable item returns -1 instead
		// of looping forever. The starting item is tested last, after the index wraps back to it.
		int tries = rowCount;
		while (true)
		{
			if (!backwards)
			{
				if (nextSel < rowCount - 1)
					nextSel++;
				else
					nextSel = 0;
			}
			else
			{
				if (nextSel > 0)
					nextSel--;
				else
					nextSel = rowCount - 1;
			}
			// 0x6000 covers both flag bits, so hidden items and disabled items are skipped alike.
			if ((screenTextIds[screenIndex][nextSel] & 0x6000) == 0)
				return nextSel;
			if (--tries == 0)
				return -1;
		}
	}

	/**
	 * Draws a title label centred at y. It uses one bar cut when the label fits, two overlapping
	 * bar pieces when it is wider, and a drawn box with a shadow when the bar image is not loaded.
	 */
	private void drawLabel(
							Graphics gr, String label, int y)
	{
		final int labelWidth = game.fontStringWidth(label, 0);

		// Column 6 of the frame is its image slot, imgBar.
		if (images[spriteFrames[frameBarWide][6]] != null)
		{
			if (labelWidth > spriteFrames[frameBar][2])
			{
				// The wide and narrow cuts differ by 16 px. For a 180 px label on centerX 120, the
				// left piece starts at 120 - 16 - 90 = 14 and the right piece ends at 120 + 16 +
				// 90 = 226, so the two 156 px pieces overlap in the middle.
				int leftX = game.centerX - (spriteFrames[frameBarWide][2] - spriteFrames[frameBar][2]) - (labelWidth >> 1),
						rightX = game.centerX + (spriteFrames[frameBarWide][2] - spriteFrames[frameBar][2]) + (labelWidth >> 1);
				drawImageAligned(gr, frameBar, leftX, y, Graphics.TOP | Graphics.LEFT);
				drawImageAligned(gr, frameBarShifted, rightX, y, Graphics.TOP | Graphics.RIGHT);
			}
			else
				drawImageAligned(gr, frameBarWide, game.centerX, y, Graphics.TOP | Graphics.HCENTER);
			// The text is drawn last so that it sits on the bar.
			game.drawText(gr, label, game.centerX, y, Graphics.TOP | Graphics.HCENTER, -1, 0, false);
		}
		else   // no button sprites: plain box
		{
			gr.setClip(0, 0, game.screenWidth, game.screenHeight);
			gr.setColor(0x8b1613);
			int rectWidth = spriteFrames[frameBarWide][2];
			if (labelWidth > rectWidth)
				rectWidth = labelWidth;
			// The fallback box, with its 2 px shadow, fills the wide bar sprite's height. Its width
			// is at least the sprite width and grows to fit the label.
			int rectHeight = barHeight - 2;
			// The -1 shifts the box left so that box and right shadow together stay near the
			// centre.
			int x = game.centerX - (rectWidth >> 1) - 1;
			gr.fillRect(x, y, rectWidth, rectHeight); // box
			gr.setColor(0);
			gr.fillRect(x + 2, y + rectHeight, rectWidth, 2); // shadow below
			gr.fillRect(x + rectWidth, y + 2, 2, rectHeight); // shadow right

			game.drawText(gr, label, game.centerX, y, Graphics.TOP | Graphics.HCENTER, -1, 0, false);
		}
	}

	/**
	 * Draws the rows of screenTextIds[currentScreen] that lack the 0x2000 flag, one drawItemFrame
	 * per row and lineSpacing apart, centred between top and bottom unless bottom is -1, in which
	 * case top is used as given.
	 */
	private void drawItemList(
							   Graphics gr, int top, int bottom)
	{
		int itemsToShow = 0, drawnCount = 0;

		for (int i = 0; i < screenTextIds[currentScreen].length; i++)
			if ((screenTextIds[currentScreen][i] & 0x2000) == 0)
				itemsToShow++;

		// center the list between top and bottom unless bottom is -1
		if (bottom != -1)
			top = (top) + ((bottom - top) >> 1) - (lineSpacing * Math.min(itemsToShow, maxVisibleRows) >> 1);
		// With top 0, bottom 200 and six visible rows of 19 px, the first row goes to 0 + 100 - 57
		// = 43. Only the first maxVisibleRows visible rows are drawn; there is no scrolling.
		gr.setClip(0, 0, game.screenWidth, game.screenHeight);

		// The index i still counts hidden items, so the selectedEntry comparison uses raw positions in
		// screenTextIds.
		for (int i = 0; drawnCount < Math.min(itemsToShow, maxVisibleRows); i++)
			if ((screenTextIds[currentScreen][i] & 0x2000) == 0)
			{
				// The selected row uses the selected texture of bg.png.
				drawItemFrame(gr, LocalizedText.getText(0, screenTextIds[currentScreen][i]), game.centerX, top, game.screenWidth, 0, selectedEntry == i);
				top += lineSpacing;
				drawnCount++;
			}
	}

	/**
	 * Draws one list row: a 13 x 26 left cap, a run of middle tiles and a right cap, all cut from
	 * bg.png and centred on x, with str centred on top. Rows as wide as the screen get 16 middle
	 * tiles, narrower ones 10.
	 */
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
		// bg.png holds the selected look at texture y 0 and the normal look at y 26.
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
		// With halfTiles 8 and x 120, the left cap covers 3 to 16, the middle tiles 16 to 224 and
		// the right cap 224 to 237, 234 px in all. The texture columns are 0 for the left cap, 14
		// for the middle and 41 for the right cap.
		drawClippedImage(gr, x - (halfTiles * 13 + 13), y,
						 bgImage, 0, yTexture0, 13, 26);
		for (int i = 0; i < halfTiles << 1; i++)
			drawClippedImage(gr, x + i * 13 - (halfTiles * 13), y,
							 bgImage, 0x0e, yTexture0, 13, 26);
		drawClippedImage(gr, x + (halfTiles * 13), y,
						 bgImage, 41, yTexture0, 13, 26);

		// The text sits 3 px below the row top.
		game.drawText(gr, str, x, y + 3, Graphics.TOP | Graphics.HCENTER, -1, 0, false);
		gr.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/** Draws a tiled strip segment clipped to its screen region (used for frames). */
	private static void drawClippedImage(
										  Graphics gr, int x, int y, Image img, int xTexture, int yTexture, int w, int h)
	{
		// Saves the caller's clip so that it can be restored after drawing.
		int clipX = gr.getClipX();
		int clipY = gr.getClipY();
		int clipW = gr.getClipWidth();
		int clipH = gr.getClipHeight();

		int clipX2 = x;
		int clipY2 = y;
		int clipW2 = w;
		int clipH2 = h;

		// Intersects the target rectangle with the current clip, so a tile never draws outside the
		// caller's area.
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
			// Shifting the image left and up by the texture position puts texel (xTexture,
			// yTexture) at (x, y): x 16 with xTexture 14 draws the image from x 2.
			gr.drawImage(img, x - xTexture, y - yTexture, Graphics.TOP | Graphics.LEFT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		gr.setClip(clipX, clipY, clipW, clipH);
	}

	/** Draws a titled row with up to three options, framing the selected one. */
	private void drawOptionRow(
								Graphics gr, int titleId, int x, int y, int w, boolean rowSelected, int col1, int col2, int col3, int col4, int col5, int selection)
	{
		// titleId may carry the flag bits of screenTextIds; they are masked off before the lookup.
		String title = LocalizedText.getText(0, titleId & ~0x6000);
		int height = game.fontLineHeights[0];
		int colCount = 0;
		int colsArray[];
		// Only col1 to col3 go into the array, and colCount counts those other than -1.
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
		// Tiles here are 26×52. Row 0 is the selected look and row 52 the normal one.
		if (rowSelected)
			yTexture0 = 0;
		else
			yTexture0 = 26 << 1;
		// Narrower rows use 4 middle tiles, so 6 tiles of 26 px give a 156 px strip.
		if (w >= game.screenWidth)
			halfTiles = 8;
		else
			halfTiles = 2;
		gr.setClip(0, 0, game.screenWidth, game.screenHeight);
		// The strip starts 4 px above y, so the title at y + 2 sits inside it. bg2.png holds the
		// caps at texture x 0 and 82 and the middle tile at 28.
		drawClippedImage(gr, x - (halfTiles * 26 + 26), y - 4,
						 bg2Image, 0, yTexture0, 26, 52);
		for (int i = 0; i < halfTiles << 1; i++)
			drawClippedImage(gr, x + i * 26 - (halfTiles * 26), y - 4,
							 bg2Image, 0x1c, yTexture0, 26, 52);
		drawClippedImage(gr, x + (halfTiles * 26), y - 4,
						 bg2Image, 82, yTexture0, 26, 52);
		game.drawText(gr, title, x, y + 2, Graphics.TOP | Graphics.HCENTER, -1, 0, false);

		// Options are spread across w: w 160 with 2 options gives a step of 160/3 + 10 = 63,
		// placing them at x - 31 and x + 32.
		int step = w / (colCount + 1) + 10;
		int optionX = x - (w >> 1) + step - 10 - 4;
		// Options sit one line plus 2 px below the title.
		int optionY = y + (height + 2);

		for (int i = 0; i < 5; i++)
			if (colsArray[i] != -1)
			{
				// selection is compared with the position in colsArray, so the value 1 frames the
				// second option.
				if (selection == i)
				{
					gr.setColor(0xcc);
					gr.setClip(0, 0, game.screenWidth, game.screenHeight);
					game.fontStringWidth(LocalizedText.getText(0, colsArray[i]), 0);
					// The frame image is drawn centred on the option, 2 px above the text and
					// before it, so the text stays on top.
					gr.drawImage(frameImage, optionX, optionY - 2, Graphics.TOP | Graphics.HCENTER);
				}
				game.drawText(gr, LocalizedText.getText(0, colsArray[i]), optionX, optionY, Graphics.TOP | Graphics.HCENTER, -1, 0, false);
				optionX += step;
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
		// Any earlier text is forgotten first, so a null or empty text leaves nothing to draw.
		firstVisibleLine = 0;
		lineCount = 0;

		// non-existent text, nothing to do
		if (text == null || text.length() == 0)
			return;

		// The gaps are stored for drawTextLines and scrollText, which measure the visible area
		// from them.
		this.textTop = topGap;
		this.textBottom = bottomGap;
		fontIndex = 0;

		// The 90 line buffers are allocated only when absent. clearText drops them whenever text
		// was wrapped, so each new screen allocates them again.
		if (lines == null)
		{
			lines = new StringBuffer[90];
			for (int i = 0; i < 90; i++)
				lines[i] = new StringBuffer();
		}

		StringBuffer line;
		StringBuffer word;
		int wordStart;
		char ch;
		int pos = 0;
		while (true)
		{
			// Each line gets a new buffer, which replaces lines[lineCount] when the line is
			// complete.
			line = new StringBuffer();

			// skip a space or line break at line start
			ch = text.charAt(pos);
			// Only one leading space or line break is skipped.
			if (ch == ' ' || ch == '\n')
				pos++;

			// extract words from line
			int wordCounter = 0;
			while (true)
			{
				word = new StringBuffer();
				wordStart = pos;

				ch = text.charAt(pos);
				// A word runs up to the next space, line break or end of text. Because the loop
				// appends before it tests, every word after the first carries the space in front
				// of it, so line + word measures exactly what would be drawn.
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
							// '\0' marks the end of the text for the tests below.
							ch = '\0';
						}
					}
				}
				// a space followed by '!' does not end the word
				while (ch == ' ' && pos + 1 < text.length() && text.charAt(pos + 1) == '!'
						|| ch != ' ' && ch != '\0' && ch != '\n');

				int stringWidth;
				// Each line keeps 6 px spare: a word is added only while the combined width stays
				// below maxWidth - 6.
				if ((stringWidth = game.fontStringWidth(line.toString() + word.toString(), 0)) < maxWidth - 6)
				{
					line.append(word.toString());
					wordCounter++;
				}
				else
				{
					// A word that does not fit is put back, to start the next line, where its
					// leading space is skipped.
					pos = wordStart;
					ch = text.charAt(pos);
					// word alone is too wide: split it
					if (wordCounter == 0)
					{
						// A lone word wider than the line is cut: characters are taken until the
						// width overflows, the last one is dropped, and pos steps back so that
						// this character starts the next line.
						word = new StringBuffer();
						do
						{
							word.append(ch);
							pos++;
							try
							{
								ch = text.charAt(pos);
							}
							catch (IndexOutOfBoundsException e)
							{
								ch = '\0';
							}
						}
						while ((stringWidth = game.fontStringWidth(line.toString(), 0) + game.fontStringWidth(word.toString(), 0)) < maxWidth - 6);

						word.deleteCharAt(word.length() - 1);
						line.append(word.toString());
						pos--;
						ch = text.charAt(pos);
					}
				}

				// A line ends when it is full, at the end of the text or at a line break.
				if (stringWidth >= maxWidth - 6 || ch == '\0' || ch == '\n') // line is complete
				{
					lines[lineCount] = line;
					lineCount++;

					// Stops at the end of the text, at a final line break or once 90 lines are
					// filled; any text beyond that is dropped.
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
			if (firstVisibleLine > 0)
				firstVisibleLine--;
		}
		else
		{
			// Uses the font and area stored by wrapText.
			int lineHeight = game.fontLineHeights[fontIndex];
			// firstVisibleLine is the first shown line. It can rise until the last line is visible: 20
			// lines with 6 fitting gives at most 14.
			int maxItems = (textBottom - textTop) / lineHeight;
			// fewer lines fit when the scroll arrows are shown
			int maxItemsScrolled = (textBottom - textTop - (spriteFrames[frameArrowVerticalFirst][2] << 1)) / lineHeight;

			// Uses the same visible-line count as drawTextLines, so scrolling stops exactly when
			// the last line is shown.
			int shownLines;
			if (lineCount > maxItems)
				shownLines = Math.min(maxItemsScrolled, lineCount);
			else
				shownLines = Math.min(maxItems, lineCount);
			if (firstVisibleLine < lineCount - shownLines)
				firstVisibleLine++;
		}
	}

	/**
	 * Draws the wrapped text starting at the given line, with blinking scroll arrows
	 * when it does not fit.
	 */
	private void drawTextLines(
								Graphics gr, int firstLine, int color, boolean dottedBorder)
	{
		// Nothing is drawn until wrapText has filled lines.
		if (lineCount == 0 || lines == null)
			return;

		int lineHeight = game.fontLineHeights[fontIndex];
		int maxItems = (textBottom - textTop) / lineHeight;
		// The room kept for arrows is twice the arrow frame's width (13 px, so 26 px). With a 200
		// px area and 14 px lines, 14 lines fit without arrows and 12 with them.
		int maxItemsScrolled = (textBottom - textTop - (spriteFrames[frameArrowVerticalFirst][2] << 1)) / lineHeight;

		int shownLines = Math.min(maxItems, lineCount);
		// The block is centered between textTop and textBottom using the count that fits without
		// arrows.
		int y = textTop + ((textBottom - textTop) - (lineHeight * shownLines) >> 1);

		// Kept as the up arrow's y.
		int backupTop = y;
		if (lineCount > maxItems)
		{
			// leave room for the up arrow
			y += spriteFrames[frameArrowVerticalFirst][3];
			shownLines = Math.min(maxItemsScrolled, lineCount);
		}

		if (color != -1)
			gr.setColor(color);
		// firstLine is clamped to the last line, while the caller's firstVisibleLine decides the
		// arrows below.
		if (firstLine >= lineCount)
			firstLine = lineCount - 1;
		GameCanvas.setClipRect(gr, 0, 0, game.screenWidth, game.screenHeight);
		int elementX;
		int align;
		// selectedEntry 3 shows its text left-aligned at a tenth of the center x.
		if (selectedEntry == 3)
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
			for (int i = 0; i < Math.min(shownLines, lineCount); i++)
			{
				// Lines are drawn from firstLine on; scrollText keeps firstVisibleLine +
				// shownLines within lineCount.
				game.drawText(gr, lines[firstLine + i].toString(), elementX, y, Graphics.TOP | align, -1, fontIndex, false);
				y += lineHeight;
			}
		// While the 4 bit of frameIndex is set the arrows are hidden, so they blink every 4 frames.
		// Without the image in imgWallpaper they are always shown.
		if (lineCount > maxItems && ((GameCanvas.frameIndex & 4) == 0 || images[imgWallpaper] == null))
		{
			// The up arrow shows when lines are scrolled off the top, and the down arrow shows
			// under the last line while more lines remain below.
			if (firstVisibleLine != 0)
				drawImageAligned(gr, frameArrowVerticalFirst, game.centerX, backupTop, Graphics.TOP | Graphics.HCENTER);
			if (firstVisibleLine + shownLines < lineCount)
				drawImageAligned(gr, frameArrowVerticalSecond, game.centerX, y, Graphics.TOP | Graphics.HCENTER);
			GameCanvas.setClipRect(gr, 0, 0, game.screenWidth, game.screenHeight);
		}
	}

	/**
	 * Release used resources.
	 */
	private void clearText()
	{
		// Only wrapped text is freed; with lineCount 0 any buffers stay in place.
		if (lineCount > 0)
		{
			for (int i = 0; i < 90; i++)
				lines[i] = null;
			lines = null;
			lineCount = 0;
		}
	}

	/**
	 * Draws one spriteFrames cut at (x, y) with a Graphics-style anchor. It clips to the cut's
	 * screen rectangle and draws the whole sheet shifted so that the cut lands there.
	 */
	public final void drawImageAligned(
										Graphics gr, int index, int x, int y, int anchor)
	{
		// Each row of spriteFrames is the source x, y, w, h, a draw offset x, y and an image
		// slot. Nothing is drawn when the slot is empty.
		if (images[spriteFrames[index][6]] != null)
		{
			// Columns 4 and 5 of the frame shift it; for example, message frames move 1 or 2 px
			// down.
			int xDst = x + spriteFrames[index][4];
			int yDst = y + spriteFrames[index][5];

			// horizontal alignment
			if ((anchor & Graphics.HCENTER) != 0)
				xDst -= spriteFrames[index][2] >> 1;
			else if ((anchor & Graphics.RIGHT) != 0)
				xDst -= spriteFrames[index][2];

			// vertical alignment
			if ((anchor & Graphics.VCENTER) != 0)
				yDst -= spriteFrames[index][3] >> 1;
			else if ((anchor & Graphics.BOTTOM) != 0)
				yDst -= spriteFrames[index][3];

			// drawing of image
			gr.setClip(xDst,
					   yDst,
					   spriteFrames[index][2],
					   spriteFrames[index][3]);

			// Frame 5 (13, 0, 7 x 13) anchored HCENTER at x 100 gets xDst 97, and the sheet is
			// drawn at 97 - 13 = 84. The clip is still set to the cut's rectangle when this
			// returns.
			gr.drawImage(images[spriteFrames[index][6]],
						 xDst - spriteFrames[index][0],
						 yDst - spriteFrames[index][1], Graphics.TOP | Graphics.LEFT);
		}
	}

    /**
     * Paints the screen chosen by currentScreen: a background first, then that screen's content
     * and soft keys. It reads the fields that update writes and, on screen 4, also sets
     * advanceCursor.
     */
    public final void drawScreen(Graphics graphics) {
        // Screens that show a player figure switch this to frameWomanStill when attributes[6] is
        // non-zero.
        int playerFigureFrame = frameManStill;
        // Nothing is drawn while menuImagesLoaded is false, unless the level screen is suspended.
        if (!menuImagesLoaded && !game.levelScreen.suspended) {
            return;
        }
        // Background: plain colour, logo screen or tiled pattern
        if (!game.levelScreen.suspended) {
            // While the level screen is suspended, no background is drawn, so the match stays
            // visible under the menu.
            graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
            if (currentScreen == 0) {
                // Screen 0 gets a dark blue fill, 0x000050.
                graphics.setColor(80);
                graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
            } else if (currentScreen == 2) {
                graphics.setColor(16579836);
                // Screen 2 gets a near-white fill, 0xFCFCFC, with the logo at the top.
                graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                // The image is drawn only when images[imgLogo] is loaded; otherwise the plain
                // fill stays.
                if (images[imgLogo] != null) {
                    drawImageAligned(graphics, frameLogo, game.centerX, 0, 17);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                }
            } else if (images[imgWallpaper] != null) {
                int tileY = bgScrollY;
                // Same tiling as the pause screen, using the 120 px wallpaper cut and update's
                // bgScrollX and bgScrollY.
                int columns = game.screenWidth / spriteFrames[frameWallpaper][2] + 2;
                int rows = game.screenHeight / spriteFrames[frameWallpaper][3] + 2;
                for (int row2 = 0; row2 < rows; row2++) {
                    int tileX = bgScrollX;
                    for (int col = 0; col < columns; col++) {
                        if (tileX < game.screenWidth && tileY < game.screenHeight) {
                            drawImageAligned(graphics, frameWallpaper, tileX, tileY, 20);
                        }
                        tileX += spriteFrames[frameWallpaper][2];
                    }
                    tileY += spriteFrames[frameWallpaper][3];
                }
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
            } else {
                // Without the wallpaper, a flat colour is used instead.
                graphics.setColor(1194929);
                graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
            }
        }
        graphics.setColor(0);
        graphics.setFont(game.fonts[0]);
        // Each case draws its content and soft-key arrows, then returns. A currentScreen outside 0..28
        // leaves only the background.
        switch (currentScreen) {
            // Anchor values are Graphics constants: 17 is TOP|HCENTER, 20 TOP|LEFT, 24 TOP|RIGHT,
            // 33 BOTTOM|HCENTER, 36 BOTTOM|LEFT, 40 BOTTOM|RIGHT, 3 HCENTER|VCENTER, 6
            // VCENTER|LEFT and 10 VCENTER|RIGHT.
            case 0:
                drawItemList(graphics, 0, game.playAreaBottom);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, -1);
                return;
            case 1:
                drawItemList(graphics, 0, game.playAreaBottom);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            case 2: {
                // The title line sits one and a half lines above playAreaBottom, or one line plus
                // 2 px above it when playAreaBottom is under 116 px.
                int titleY = game.playAreaBottom - game.fontLineHeights[0] - (game.fontLineHeights[0] >> 1);
                if (game.playAreaBottom < 116) {
                    titleY = game.playAreaBottom - game.fontLineHeights[0] - 2;
                }
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                // The title text is drawn 15 px below titleY, while the list is centred above
                // titleY.
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId106), game.centerX, titleY + 15, 17, 0, 0, false);
                int listTop;
                if (game.playAreaBottom < 116) {
                    listTop = 0;
                } else {
                    listTop = game.fontLineHeights[0] + 2;
                }
                // The list fills the band between the logo's bottom and titleY.
                drawItemList(graphics, listTop + spriteFrames[frameLogo][3], titleY);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ALT_SLOT);
                return;
            }
            case 3: {
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId40), 3);
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                int areaTop = barBottomY;
                int bottom2 = game.playAreaBottom;
                int width;
                // The option column is the screen width less 54 px, at most 160: 122 px on a 176
                // px screen, centred at 4 + 61 = 65.
                if ((width = game.screenWidth + -8 - 46) > 160) {
                    width = 160;
                }
                int listX = 4 + (width >> 1);
                // This centres a block seven pitches tall between barBottomY and playAreaBottom.
                // That block is four rows two pitches apart plus the last row. With top 30, bottom
                // 200 and pitch 16, the first row is at 30+85-56 = 59.
                int sexRowY = areaTop + (bottom2 - areaTop >> 1) - ((lineSpacing * 7) >> 1);
                // Each row's current value is passed as the selection, so the chosen option is
                // framed.
                drawOptionRow(graphics, screenTextIds[currentScreen][0], listX, sexRowY, width, selectedEntry == 0, LocalizedText.textId42, LocalizedText.textId43, -1, -1, -1, attributes[6]);
                int skinRowY = sexRowY + (lineSpacing << 1);
                drawOptionRow(graphics, screenTextIds[currentScreen][1], listX, skinRowY, width, selectedEntry == 1, LocalizedText.textId47, LocalizedText.textId48, LocalizedText.textId49, -1, -1, attributes[11]);
                int hairRowY = skinRowY + (lineSpacing << 1);
                drawOptionRow(graphics, screenTextIds[currentScreen][2], listX, hairRowY, width, selectedEntry == 2, LocalizedText.textId47, LocalizedText.textId48, LocalizedText.textId49, -1, -1, attributes[9]);
                int doneRowY = hairRowY + (lineSpacing << 1);
                // Row 3 is a plain item frame, shown as selected when selectedEntry is 3.
                drawItemFrame(graphics, LocalizedText.getText(0, screenTextIds[currentScreen][3]), listX, doneRowY, width, 0, selectedEntry == 3);
                // A non-zero attributes[6] swaps the player figure from frameManStill's image to
                // frameWomanStill's. The other option pages repeat this swap.
                if (attributes[6] != 0) {
                    playerFigureFrame = frameWomanStill;
                }
                // The subtraction binds before the shift, which puts the player figure midway between
                // the column's right edge and the screen edge. At 176 px the column ends at 126,
                // so x is 176-25 = 151.
                drawImageAligned(graphics, playerFigureFrame, game.screenWidth - (game.screenWidth - (listX + (width >> 1)) >> 1), game.centerY, 33);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 4: {
                StringBuffer shownName = new StringBuffer();
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId36), game.centerY >> 1);
                // The name starts where a centred string of eight 'W's would start, so it stays in
                // place as it grows.
                int textWidth = game.fontStringWidth("WWWWWWWW", 0);
                int nameX = game.centerX - (textWidth >> 1);
                // shownName must be non-null in this state, because its length is read without a
                // check.
                if (this.nameText.length() > 0) {
                    shownName.append(this.nameText.toString());
                }
                // When keyRepeatTimer is 0 or less, "*" is appended and advanceCursor is set again on every
                // repaint.
                if (keyRepeatTimer <= 0) {
                    shownName.append("*");
                    advanceCursor = true;
                }
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                game.drawText(graphics, shownName.toString(), nameX, game.centerY, 20, -1, 0, false);
                // Soft keys appear only once there is a character to confirm or delete.
                if (this.nameText.length() >= 1) {
                    game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.PAUSE_SLOT);
                    return;
                } else {
                    game.drawOutlinedSoftKeys(graphics, -1, -1);
                    return;
                }
            }
            case 5:
            case 6:
            case 7:
                drawItemList(graphics, 0, game.playAreaBottom);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            case 8: {
                // Two text lines two rows above centre, then the list right below them, not
                // centred because bottom is -1.
                int firstLineY = game.centerY - (lineSpacing << 1);
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId158), game.centerX, firstLineY, 17, -1, 0, false);
                int secondLineY = firstLineY + lineSpacing;
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId27), game.centerX, secondLineY, 17, -1, 0, false);
                drawItemList(graphics, secondLineY + lineSpacing, -1);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 9:
                drawTextLines(graphics, 0, -1, false);
                // The list starts below a block of lineCount lines centred on centerY. Four 14 px
                // lines put it at centerY+28.
                drawItemList(graphics, game.centerY + ((lineCount * textLineHeight) >> 1), -1);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            case 10: {
                // The height left after the label band (barHeight) and four lines is split into
                // three equal gaps.
                int gap2 = (game.playAreaBottom - (barHeight + (lineSpacing << 2))) / 3;
                // With playAreaBottom 200, barHeight 26 and 19 px rows, gap2 is (200 - 102) / 3 =
                // 32, so the label is at 32 and the list is centred between 90 and 168.
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId23), gap2);
                drawItemList(graphics, gap2 + barHeight + gap2, game.playAreaBottom - gap2);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 11: {
                String rangeText;
                // Entries are paged five at a time, and upgradePage picks the page. Page 1 with selectedEntry 2
                // is entry 7.
                int pageStart = upgradePage * 5;
                int selectedItem = pageStart + selectedEntry;
                int listHeight = lineSpacing * 5;
                int footerHeight2 = (textLineHeight << 2) - 4;
                // Four gaps share what is left after the label, five rows and a stat block four
                // textLineHeight tall less 4 px.
                int gap3 = (game.playAreaBottom - (barHeight + listHeight + footerHeight2)) / 4;
                if (upgradePage == 0) {
                    // The suffix tells which half of the ten items the page shows.
                    rangeText = "(5/10)";
                } else {
                    rangeText = "(10/10)";
                }
                // The label text is textId87 plus the category, the same ids that screen 10 lists.
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId87 + upgradeCategory) + rangeText, gap3);
                int width;
                if ((width = (game.screenWidth - 8) - 46) > 160) {
                    width = 160;
                }
                int listX = 4 + (width >> 1);
                int itemRowY = gap3 + (barHeight + gap3);
                for (int row3 = 0; row3 < 5; row3++) {
                    String rowText;
                    // Owned items show textId92, items not yet offered show '---', and offered
                    // items show their name and price.
                    if (cellUnlocked[upgradeCategory][pageStart + row3][1]) {
                        rowText = LocalizedText.getText(0, LocalizedText.textId92);
                    } else if (!cellUnlocked[upgradeCategory][pageStart + row3][0]) {
                        rowText = "---";
                    } else {
                        // fillPlaceholder puts the price in place of the '#' in textId112.
                        rowText = LocalizedText.getText(0, equipmentTable[upgradeCategory][pageStart + row3][0]) + "  " + fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId112), equipmentTable[upgradeCategory][pageStart + row3][6]);
                    }
                    drawItemFrame(graphics, rowText, listX, itemRowY, width, 0, selectedEntry == row3);
                    itemRowY += lineSpacing;
                }
                // Page arrows blink off every other phase when a background image is present
                int arrowY2;
                // The 4 bit of frameIndex flips every 4 frames, so the arrows are hidden for 4 frames
                // and shown for 4. Without an image in imgWallpaper they are always drawn. Both
                // branches leave arrowY2 equal to itemRowY.
                if ((GameCanvas.frameIndex & 4) != 0 && images[imgWallpaper] != null) {
                    arrowY2 = itemRowY;
                } else {
                    // itemRowY is now one pitch below the fifth row, so stepping back two and a half
                    // pitches puts the arrow at the list's vertical middle. With the list top at
                    // 40 and a 16 px pitch, itemRowY is 120 and the arrow goes at 80.
                    int arrowY3 = (itemRowY - ((lineSpacing << 1) + (lineSpacing >> 1)));
                    // Page 0 shows only the frameArrowHorizontalSecond arrow at the column's right edge. Other
                    // pages show only the frameArrowHorizontalFirst arrow at its left edge.
                    if (upgradePage == 0) {
                        drawImageAligned(graphics, frameArrowHorizontalSecond, listX + (width >> 1), arrowY3, 3);
                    } else {
                        drawImageAligned(graphics, frameArrowHorizontalFirst, listX - (width >> 1), arrowY3, 3);
                    }
                    arrowY2 = arrowY3 + ((lineSpacing << 1) + (lineSpacing >> 1));
                }
                if (attributes[6] != 0) {
                    playerFigureFrame = frameWomanStill;
                }
                drawImageAligned(graphics, playerFigureFrame, game.screenWidth - (game.screenWidth - (listX + (width >> 1)) >> 1), game.centerY, 33);
                // Details show for any offered item, owned or not. Modifiers are drawn times ten
                // as percent bars, so +2 draws 20 percent and -1 draws a 10 percent blue bar.
                if (cellUnlocked[upgradeCategory][selectedItem][0]) {
                    int itemBarsY = arrowY2 + gap3;
                    drawAttributeBars(graphics, itemBarsY, textLineHeight << 2, false, equipmentTable[upgradeCategory][selectedItem][1] * 10, equipmentTable[upgradeCategory][selectedItem][2] * 10, equipmentTable[upgradeCategory][selectedItem][3] * 10, equipmentTable[upgradeCategory][selectedItem][4] * 10, equipmentTable[upgradeCategory][selectedItem][5] * 10, -1, -1, -1, -1, -1);
                    String creditsText2 = fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId111), credits);
                    // The credit line's y comes from lastStatRowY, not from this layout.
                    game.drawText(graphics, creditsText2, game.centerX + 4, lastStatRowY, 20, -1, 0, false);
                }
                // A pending message (messageTextId not -1) wins over the confirm dialog, so the two are
                // never drawn in the same frame.
                if (messageTextId != -1) {
                    if (lineCount == 0) {
                        // The text is wrapped only while lineCount is 0. The box below is
                        // textLineHeight*(lineCount+1) tall, so 3 at 14 px gives 56.
                        wrapText(LocalizedText.getText(0, messageTextId), game.screenWidth - 16, 0, 0, game.playAreaBottom);
                    }
                    // The message box is 16 px narrower than the screen and centred on centerY.
                    int boxWidth = game.screenWidth - 16;
                    int boxHeight = textLineHeight * (lineCount + 1);
                    int boxTop = game.centerY - (boxHeight >> 1);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    GameCanvas.fillGradientRect(graphics, game.centerX - (boxWidth >> 1), boxTop, boxWidth, boxHeight, 170, 0);
                    graphics.setColor(16777215);
                    graphics.drawRect(game.centerX - (boxWidth >> 1), boxTop, boxWidth, boxHeight);
                    drawTextLines(graphics, 0, -1, false);
                } else if (confirmOpen) {
                    int highlightWidth;
                    int highlightX;
                    // The confirm box is 8 px wider than the question text and three rows tall.
                    int width2 = 8 + game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId91), 0);
                    int height3 = lineSpacing * 3;
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    GameCanvas.fillGradientRect(graphics, game.centerX - (width2 >> 1), game.centerY - (height3 >> 1), width2, height3, 170, 0);
                    graphics.setColor(16777215);
                    graphics.drawRect(game.centerX - (width2 >> 1), game.centerY - (height3 >> 1), width2, height3);
                    // confirmChoice 0 highlights the left choice. The fill is 4 px wider than the chosen
                    // word and starts 2 px before it. A 30 px word on the right gets a fill from
                    // centerX+6 that is 34 wide. The fill is drawn before the text so the words
                    // stay on top.
                    if (confirmChoice == 0) {
                        highlightWidth = 4 + game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId29), 0);
                        highlightX = (game.centerX - 8) - highlightWidth + 2;
                    } else {
                        highlightWidth = 4 + game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId28), 0);
                        highlightX = game.centerX + 8 + -2;
                    }
                    graphics.setColor(16744480);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics.fillRect(highlightX, game.centerY - 1, highlightWidth, game.fontLineHeights[0] + 2);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId91), game.centerX, game.centerY - lineSpacing, 17, -1, 0, false);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId29), game.centerX - 8, game.centerY, 24, -1, 0, false);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId28), game.centerX + 8, game.centerY, 20, -1, 0, false);
                }
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 12: {
                // The panel is five lines minus 4 px tall; the gaps share what is left of
                // playAreaBottom after label, panel and list, split four ways.
                int playerPanelHeight = (textLineHeight * 5) - 4;
                // The footer has one row per entry of screenTextIds[currentScreen], so the gaps shrink as
                // that table grows.
                int listHeight = lineSpacing * screenTextIds[currentScreen].length;
                int gap4 = (game.playAreaBottom - (barHeight + playerPanelHeight + listHeight)) / 4;
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId24), gap4);
                int playerPanelY = gap4 + (barHeight + gap4);
                // -1 draws the player's own stats with the equipment bonuses.
                drawStatPanel(graphics, 4, playerPanelY, -1, playerPanelHeight);
                int width;
                if ((width = (game.screenWidth - 8) - 46) > 160) {
                    width = 160;
                }
                int listX = 4 + (width >> 1);
                int y = playerPanelY + (playerPanelHeight + gap4);
                for (int row4 = 0; row4 < screenTextIds[currentScreen].length; row4++) {
                    drawItemFrame(graphics, LocalizedText.getText(0, screenTextIds[currentScreen][row4]), listX, y, width, 0, selectedEntry == row4);
                    y += lineSpacing;
                }
                if (attributes[6] != 0) {
                    playerFigureFrame = frameWomanStill;
                }
                // The figure stands with its feet on the last row's top.
                drawImageAligned(graphics, playerFigureFrame, game.screenWidth - (game.screenWidth - (listX + (width >> 1)) >> 1), y - lineSpacing, 33);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 13: {
                String rangeText;
                // wardrobePage picks the page and wardrobeCategory the group. Rows advance margin+3 and
                // are drawn 6 px above their slot. A name and the stat bars need only the second
                // flag.
                int pageStart = wardrobePage * 5;
                int selectedItem = pageStart + selectedEntry;
                // Rows are counted as margin apart in the height budget but drawn margin + 3 apart
                // below.
                int listHeight = margin * 5;
                int playerPanelHeight = textLineHeight << 2;
                int statHeight = (textLineHeight * 3) + 5;
                int gap5 = (game.playAreaBottom - (barHeight + playerPanelHeight + listHeight + statHeight)) / 5;
                if (wardrobePage == 0) {
                    rangeText = "(5/10)";
                } else {
                    rangeText = "(10/10)";
                }
                int labelY = gap5;
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId87 + wardrobeCategory) + rangeText, labelY);
                int playerPanelY = labelY + (barHeight + gap5);
                // The compact panel is textLineHeight * 4 tall, less than the five-line panel of
                // screen 12.
                drawStatPanelCompact(graphics, 4, playerPanelY, -1, playerPanelHeight);
                int width;
                if ((width = (game.screenWidth - 8) - 46) > 160) {
                    width = 160;
                }
                int listX = 4 + (width >> 1);
                int itemRowY = playerPanelY + (gap5 + playerPanelHeight);
                for (int row5 = 0; row5 < 5; row5++) {
                    String rowText;
                    if (cellUnlocked[wardrobeCategory][pageStart + row5][1]) {
                        rowText = LocalizedText.getText(0, equipmentTable[wardrobeCategory][pageStart + row5][0]);
                    } else {
                        rowText = "---";
                    }
                    // Only owned items are named here; every other row shows '---'.
                    drawItemFrame(graphics, rowText, listX, itemRowY + -6, width, 0, selectedEntry == row5);
                    itemRowY += margin + 3;
                }
                int arrowY;
                if ((GameCanvas.frameIndex & 4) != 0 && images[imgWallpaper] != null) {
                    arrowY = itemRowY;
                } else {
                    arrowY = (itemRowY - ((lineSpacing << 1) + (lineSpacing >> 1)));
                    if (wardrobePage == 0) {
                        drawImageAligned(graphics, frameArrowHorizontalSecond, listX + (width >> 1), arrowY, 3);
                    } else {
                        drawImageAligned(graphics, frameArrowHorizontalFirst, listX - (width >> 1), arrowY, 3);
                    }
                    itemRowY = arrowY + ((lineSpacing << 1) + (lineSpacing >> 1));
                }
                if (attributes[6] != 0) {
                    playerFigureFrame = frameWomanStill;
                }
                drawImageAligned(graphics, playerFigureFrame, game.screenWidth - (game.screenWidth - (listX + (width >> 1)) >> 1), itemRowY - lineSpacing, 33);
                // The item bars start one gap minus 5 px below the list, whether or not the arrows
                // were drawn.
                int itemBarsY = itemRowY + (gap5 - 5);
                // The highlighted item's stats appear only when it is owned.
                if (cellUnlocked[wardrobeCategory][selectedItem][1]) {
                    drawAttributeBarsCompact(graphics, itemBarsY, statHeight, false, equipmentTable[wardrobeCategory][selectedItem][1] * 10, equipmentTable[wardrobeCategory][selectedItem][2] * 10, equipmentTable[wardrobeCategory][selectedItem][3] * 10, equipmentTable[wardrobeCategory][selectedItem][4] * 10, equipmentTable[wardrobeCategory][selectedItem][5] * 10, -1, -1, -1, -1, -1);
                }
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 14: {
                int playerPanelHeight = (textLineHeight * 5) - 4;
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId94), 3);
                // The stat panel sits one row below the label, and the box of five stat lines
                // follows right under it.
                int playerPanelY = 3 + (barHeight + lineSpacing);
                drawStatPanel(graphics, 4, playerPanelY, -1, playerPanelHeight);
                int boxY = playerPanelY + playerPanelHeight;
                int boxW = game.screenWidth - 4;
                int boxH = (textLineHeight * 5) + 8;
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                GameCanvas.fillGradientRect(graphics, 2, boxY, boxW, boxH, 170, 0);
                graphics.setColor(16777215);
                graphics.drawRect(2, boxY, boxW, boxH);
                int statLineY = boxY + 4;
                for (int row6 = 0; row6 < 5; row6++) {
                    int attributeLevel;
                    int effectiveLevel;
                    StringBuffer statLine = new StringBuffer();
                    statLine.append(LocalizedText.getText(0, game.levelScreen.stats[row6][0]));
                    statLine.append(" ").append(LocalizedText.getText(0, LocalizedText.textId53));
                    // The level digit is the attribute divided by 10, capped at 9: 57 shows 5 and
                    // 100 shows 9.
                    if ((attributeLevel = attributes[row6 + 0] / 10) >= 10) {
                        attributeLevel = 9;
                    }
                    statLine.append(" ").append(attributeLevel);
                    // The figure in brackets is the same digit for the value with equipment
                    // bonuses, from computeEffectiveStat.
                    if ((effectiveLevel = computeEffectiveStat(row6 + 0) / 10) >= 10) {
                        effectiveLevel = 9;
                    }
                    statLine.append("(").append(effectiveLevel).append(") / EXP ");
                    // Column 3 of the level screen's stat row is shown as the percentage after
                    // EXP.
                    statLine.append(game.levelScreen.stats[row6][3]).append("%");
                    game.drawText(graphics, statLine.toString(), 6, statLineY, 20, -1, 0, false);
                    statLineY += textLineHeight;
                }
                game.drawOutlinedSoftKeys(graphics, -1, GameCanvas.ACTION_SLOT);
                return;
            }
            case 15: {
                // A title line at y 2, then the page title one line and 2 px lower, with page
                // arrows on either side.
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId17), game.centerX, 2, 17, -1, 0, false);
                String msg = LocalizedText.getText(0, LocalizedText.textId159 + helpPage);
                int pageTitleY = 2 + textLineHeight + 2;
                game.drawText(graphics, msg, game.centerX, pageTitleY, 17, -1, 0, false);
                int msgW = game.fontStringWidth(msg, 0);
                // helpPage pages run 0 to 3. The back arrow is hidden on page 0 and the forward
                // arrow on page 3.
                if (helpPage > 0) {
                    drawImageAligned(graphics, frameArrowHorizontalFirst, (game.centerX - 4) - (msgW >> 1), pageTitleY, 24);
                }
                if (helpPage < 3) {
                    drawImageAligned(graphics, frameArrowHorizontalSecond, game.centerX + 4 + (msgW >> 1), pageTitleY, 20);
                }
                // The wrapped page starts just below these two lines, because wrapText got a top
                // gap of two lines plus 6.
                drawTextLines(graphics, firstVisibleLine, 0, false);
                game.drawOutlinedSoftKeys(graphics, -1, GameCanvas.ACTION_SLOT);
                return;
            }
            case 16: {
                // Five gaps share the height left after the label band, two image rows sized from
                // frameMenFirst's image, and five lines.
                int gap6 = (game.playAreaBottom - ((barHeight + (spriteFrames[frameMenFirst][3] << 1)) + (textLineHeight * 5))) / 5;
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId39), gap6);
                // portraitGap spreads five 40 px portraits over six equal gaps: a 240 px screen
                // gives (240 - 200) / 6 = 6.
                int portraitGap = (game.screenWidth - (spriteFrames[frameMenFirst][2] * 5)) / 6;
                // showWomen switches to the second image set and shifts the panel index by 10, so
                // selectedEntry 0..9 becomes 10..19.
                int imgBase = showWomen ? frameWomenFirst : frameMenFirst;
                // The portraits start two gaps below the label band.
                int portraitRowY = barHeight + (gap6 << 1);
                for (int row7 = 0; row7 < 2; row7++) {
                    int cellX = portraitGap;
                    for (int col2 = 0; col2 < 5; col2++) {
                        drawImageAligned(graphics, imgBase + (row7 * 5) + col2, cellX, portraitRowY, 20);
                        // Entry numbers run row by row, so row 1, column 2 is entry 7. The red
                        // (0xFF0000) frame sits 1 px outside the image.
                        if (selectedEntry == (row7 * 5) + col2) {
                            graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                            GameCanvas.drawBorderedRect(graphics, cellX - 1, portraitRowY - 1, spriteFrames[imgBase][2] + 1, spriteFrames[imgBase][3] + 1, 16711680);
                        }
                        cellX += spriteFrames[imgBase][2] + portraitGap;
                    }
                    portraitRowY += spriteFrames[imgBase][3] + gap6;
                }
                if ((GameCanvas.frameIndex & 4) == 0 || images[imgWallpaper] == null) {
                    // This puts both arrows halfway down the gap between the two portrait rows.
                    int arrowY = portraitRowY - ((spriteFrames[imgBase][3] + gap6) + (gap6 >> 1));
                    drawImageAligned(graphics, frameArrowHorizontalFirst, 2, arrowY, 6);
                    drawImageAligned(graphics, frameArrowHorizontalSecond, game.screenWidth - 2, arrowY, 10);
                }
                // The panel fills the rest of the play area below the portraits, less one gap; its
                // index covers playerStats rows 0 to 19.
                drawStatPanel(graphics, portraitGap, portraitRowY, showWomen ? selectedEntry + 10 : selectedEntry, (game.playAreaBottom - portraitRowY) - gap6);
                if (confirmOpen) {
                    int highlightWidth;
                    int highlightX;
                    int width3 = 8 + game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId71), 0);
                    int height4 = lineSpacing * 3;
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    GameCanvas.fillGradientRect(graphics, game.centerX - (width3 >> 1), game.centerY - (height4 >> 1), width3, height4, 170, 0);
                    graphics.setColor(16777215);
                    graphics.drawRect(game.centerX - (width3 >> 1), game.centerY - (height4 >> 1), width3, height4);
                    if (confirmChoice == 0) {
                        highlightWidth = 4 + game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId29), 0);
                        highlightX = (game.centerX - 8) - highlightWidth + 2;
                    } else {
                        highlightWidth = 4 + game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId28), 0);
                        highlightX = game.centerX + 8 + -2;
                    }
                    graphics.setColor(16744480);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics.fillRect(highlightX, game.centerY - 1, highlightWidth, game.fontLineHeights[0] + 2);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId71), game.centerX, game.centerY - lineSpacing, 17, -1, 0, false);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId29), game.centerX - 8, game.centerY, 24, -1, 0, false);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId28), game.centerX + 8, game.centerY, 20, -1, 0, false);
                }
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 17: {
                // Three gaps share the height left after the label and five rows.
                int gap7 = (game.playAreaBottom - (barHeight + (lineSpacing * 5))) / 3;
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId72 + tournamentPage), gap7);
                int areaTop = gap7 + barHeight;
                int bottom3 = game.playAreaBottom;
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                if (!confirmOpen) {
                    // The list is centred between the label band and playAreaBottom.
                    int itemRowY = areaTop + (bottom3 - areaTop >> 1) - ((lineSpacing * 5) >> 1);
                    for (int row8 = 0; row8 < 5; row8++) {
                        // There are five entries per page, and tournamentPage picks the page. tournamentPlacings
                        // has ten slots, all starting at -1, which covers two pages. An entry's
                        // icon is drawn only when its value is 0 or more, offset from frameArrowLargeFirst.
                        int index = row8 + (tournamentPage * 5);
                        if (tournamentUnlocked[index]) {
                            // Width 300 selects the 16-tile frame on screens up to 300 px wide.
                            // The placing icon sits 5 px inside its left edge, at centerX - 150.
                            drawItemFrame(graphics, LocalizedText.getText(0, LocalizedText.textId73 + index), game.centerX, itemRowY, 300, 0, selectedEntry == row8);
                            if (tournamentPlacings[index] > -1) {
                                // frameArrowLargeFirst plus the stored placing 0, 1 or 2 picks one
                                // of the three 19 x 15 icons.
                                drawImageAligned(graphics, frameArrowLargeFirst + tournamentPlacings[index], (game.centerX - 150) + 5, itemRowY + 1 + (textLineHeight >> 1), 6);
                            }
                        } else {
                            drawItemFrame(graphics, "---", game.centerX, itemRowY, 300, 0, selectedEntry == row8);
                        }
                        itemRowY += lineSpacing;
                    }
                    if ((GameCanvas.frameIndex & 4) == 0 || images[imgWallpaper] == null) {
                        int arrowY4 = itemRowY - ((lineSpacing << 1) + (lineSpacing >> 1));
                        if (tournamentPage == 0) {
                            int rightArrowX;
                            // The arrow is pulled back so that its centre stays at least half an
                            // arrow width inside the screen.
                            if ((rightArrowX = game.centerX + 150 + 5) > game.screenWidth - (spriteFrames[frameArrowHorizontalSecond][2] >> 1)) {
                                rightArrowX = game.screenWidth - (spriteFrames[frameArrowHorizontalSecond][2] >> 1);
                            }
                            drawImageAligned(graphics, frameArrowHorizontalSecond, rightArrowX, arrowY4, 3);
                        } else {
                            int leftArrowX;
                            if ((leftArrowX = (game.centerX - 150) - 5) < spriteFrames[frameArrowHorizontalSecond][2] >> 1) {
                                leftArrowX = spriteFrames[frameArrowHorizontalSecond][2] >> 1;
                            }
                            drawImageAligned(graphics, frameArrowHorizontalFirst, leftArrowX, arrowY4, 3);
                        }
                    }
                } else {
                    int highlightWidth;
                    int highlightX;
                    // With the box open, the list is replaced by the chosen tournament's details.
                    int width4 = game.screenWidth - 20;
                    // The box holds seven textLineHeight lines plus the choice row and is shifted 20 px
                    // below centre. Text starts 5 px inside its top.
                    int height5 = (textLineHeight << 3) + 4 + 20;
                    GameCanvas.fillGradientRect(graphics, game.centerX - (width4 >> 1), (game.centerY - (height5 >> 1)) + 20, width4, height5, 170, 0);
                    graphics.setColor(16777215);
                    graphics.drawRect(game.centerX - (width4 >> 1), (game.centerY - (height5 >> 1)) + 20, width4, height5);
                    int tournamentNameY = (game.centerY - (height5 >> 1)) + 25;
                    // The lines show the name, the round count, the three prizes through
                    // fillPlaceholder, the court name from column 5 and a prompt, each one
                    // textLineHeight apart.
                    game.drawText(graphics, LocalizedText.getText(0, tournamentTable[tournamentIndex][0]), game.centerX, tournamentNameY, 17, -1, 0, false);
                    int roundsY = tournamentNameY + textLineHeight;
                    game.drawText(graphics, fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId69), tournamentTable[tournamentIndex][1]), game.centerX, roundsY, 17, -1, 0, false);
                    int winnerPrizeY = roundsY + textLineHeight;
                    game.drawText(graphics, fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId66), tournamentTable[tournamentIndex][2]), game.centerX, winnerPrizeY, 17, -1, 0, false);
                    int runnerUpPrizeY = winnerPrizeY + textLineHeight;
                    game.drawText(graphics, fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId67), tournamentTable[tournamentIndex][3]), game.centerX, runnerUpPrizeY, 17, -1, 0, false);
                    int thirdPrizeY = runnerUpPrizeY + textLineHeight;
                    game.drawText(graphics, fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId68), tournamentTable[tournamentIndex][4]), game.centerX, thirdPrizeY, 17, -1, 0, false);
                    int courtY = thirdPrizeY + textLineHeight;
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId83 + tournamentTable[tournamentIndex][5]), game.centerX, courtY, 17, -1, 0, false);
                    int promptY = courtY + textLineHeight;
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId70), game.centerX, promptY, 17, -1, 0, false);
                    // The choice row sits 4 px below the prompt.
                    int choiceY = promptY + textLineHeight + 4;
                    if (confirmChoice == 0) {
                        highlightWidth = 4 + game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId29), 0);
                        highlightX = (game.centerX - 8) - highlightWidth + 2;
                    } else {
                        highlightWidth = 4 + game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId28), 0);
                        highlightX = game.centerX + 8 + -2;
                    }
                    graphics.setColor(16744480);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics.fillRect(highlightX, choiceY - 1, highlightWidth, game.fontLineHeights[0] + 2);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId29), game.centerX - 8, choiceY, 24, -1, 0, false);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId28), game.centerX + 8, choiceY, 20, -1, 0, false);
                }
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 18: {
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId65), 3);
                int areaTop = barBottomY;
                int itemRowY = areaTop + (game.playAreaBottom - areaTop >> 1) - ((lineSpacing * 5) >> 1);
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                for (int row9 = 0; row9 < 5; row9++) {
                    int shownPercent;
                    StringBuffer statLine = new StringBuffer();
                    statLine.append(LocalizedText.getText(0, game.levelScreen.stats[row9][0]));
                    statLine.append(" +");
                    // A row shows stats[3] + 100 * stats[4] percent, so 20 and 1 give 120 percent.
                    // It shows 0 when stats[4] is 0 and stats[2] equals stats[3].
                    if (game.levelScreen.stats[row9][4] != 0 || game.levelScreen.stats[row9][2] != game.levelScreen.stats[row9][3]) {
                        shownPercent = game.levelScreen.stats[row9][3] + (game.levelScreen.stats[row9][4] * 100);
                    } else {
                        shownPercent = 0;
                    }
                    statLine.append(shownPercent);
                    statLine.append("%  ");
                    if (game.levelScreen.stats[row9][4] > 0) {
                        statLine.append("  ");
                    }
                    drawItemFrame(graphics, statLine.toString(), game.centerX, itemRowY, 300, 0, false);
                    if (game.levelScreen.stats[row9][4] > 0) {
                        drawImageAligned(graphics, frameArrowVerticalFirst, game.centerX + 150 + -4, itemRowY + (lineSpacing >> 1), 10);
                    }
                    itemRowY += lineSpacing;
                }
                game.drawOutlinedSoftKeys(graphics, GameCanvas.LEFT_SLOT, -1);
                return;
            }
            case 19: {
                int startY5 = game.centerY - lineSpacing;
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId27), game.centerX, startY5, 17, -1, 0, false);
                drawItemList(graphics, lineSpacing << 1, game.playAreaBottom);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 20:
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId37), game.centerX, game.centerY - textLineHeight, 17, -1, 0, false);
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId38), game.centerX, game.centerY + textLineHeight, 17, -1, 0, false);
                game.drawOutlinedSoftKeys(graphics, -1, -1);
                return;
            case 21:
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId19), 4);
                drawTextLines(graphics, firstVisibleLine, 0, false);
                game.drawOutlinedSoftKeys(graphics, -1, GameCanvas.ACTION_SLOT);
                return;
            case 22: {
                int gap;
                // Framed panel: corner images joined by lines
                graphics.setColor(16763447);
                drawImageAligned(graphics, frameTrophySmallFirst, 8, 8, 20);
                drawImageAligned(graphics, frameTrophySmallSecond, game.screenWidth - 8, 8, 24);
                drawImageAligned(graphics, frameTrophySmallThird, 8, game.playAreaBottom - 8, 36);
                drawImageAligned(graphics, frameTrophySmallFourth, game.screenWidth - 8, game.playAreaBottom - 8, 40);
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                graphics.drawRect(11, 11, game.screenWidth - 23, game.playAreaBottom - 23);
                int startX = 8 + spriteFrames[frameTrophySmallFirst][2];
                int endX = (game.screenWidth - 8) - spriteFrames[frameTrophySmallSecond][2];
                graphics.drawLine(startX, 8, endX, 8);
                int bottomEdgeY = game.playAreaBottom - 8;
                graphics.drawLine(startX, bottomEdgeY, endX, bottomEdgeY);
                int edgeTopY = 8 + spriteFrames[frameTrophySmallFirst][3];
                int bottomY = (game.playAreaBottom - 8) - spriteFrames[frameTrophySmallThird][3];
                graphics.drawLine(8, edgeTopY, 8, bottomY);
                int rightEdgeX = game.screenWidth - 8;
                graphics.drawLine(rightEdgeX, edgeTopY, rightEdgeX, bottomY);
                // lastPlacing 0 adds a line, so six lines share five gaps instead of five sharing four.
                // With a bottom of 200 and lines of 14, the gap is (180-84)/5 = 19 instead of
                // (180-70)/4 = 27.
                if (lastPlacing == 0) {
                    gap = ((game.playAreaBottom - 20) - (textLineHeight * 6)) / 5;
                } else {
                    gap = ((game.playAreaBottom - 20) - (textLineHeight * 5)) / 4;
                }
                int headingY = gap + 10;
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId20), game.centerX, headingY, 17, -1, 0, false);
                int lastHeadingY = headingY + textLineHeight;
                game.drawText(graphics, LocalizedText.getText(0, tournamentTable[tournamentIndex][0]), game.centerX, lastHeadingY, 17, -1, 0, false);
                if (lastPlacing == 0) {
                    lastHeadingY += textLineHeight + gap;
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId109), game.centerX, lastHeadingY, 17, -1, 0, false);
                }
                int trophyFrame = frameTrophyLarge;
                String prizeText = fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId110), tournamentTable[tournamentIndex][2 + lastPlacing]);
                int shownBalance = credits;
                // Unless newBalanceShown is set, the line shows the balance before this prize was
                // added: 500 credits after a prize of 120 shows 380.
                if (!newBalanceShown) {
                    shownBalance -= tournamentTable[tournamentIndex][2 + lastPlacing];
                }
                String balanceText = fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId111), shownBalance);
                int widerTextWidth = Math.max(game.fontStringWidth(prizeText, 0), game.fontStringWidth(balanceText, 0));
                int trophyX = (game.centerX + 4) - ((widerTextWidth + spriteFrames[trophyFrame][2]) + 16 >> 1);
                int prizeY = lastHeadingY + (textLineHeight + gap);
                // On lastPlacing 0 the icon blinks every 500 ms until it has blinked a few times
                if (lastPlacing == 0) {
                    // In an on phase trophyBlinkCount moves one past trophyBlinkStep at most once, and the next
                    // off phase copies it back into trophyBlinkStep. Starting from equal counters, the
                    // icon is hidden in two off phases and then stays drawn once trophyBlinkStep exceeds
                    // 2. A phase with no repaint is not counted.
                    if (System.currentTimeMillis() / BLINK_INTERVAL_MS % 2L == 0L || trophyBlinkStep > 2) {
                        if (trophyBlinkCount == trophyBlinkStep) {
                            trophyBlinkCount++;
                        }
                        drawImageAligned(graphics, trophyFrame + lastPlacing, trophyX, prizeY + textLineHeight, 6);
                    } else {
                        trophyBlinkStep = trophyBlinkCount;
                        if (trophyBlinkStep > 2) {
                            drawImageAligned(graphics, trophyFrame + lastPlacing, trophyX, prizeY + textLineHeight, 6);
                        }
                    }
                } else {
                    drawImageAligned(graphics, trophyFrame + lastPlacing, trophyX, prizeY + textLineHeight, 6);
                }
                int textX = trophyX + (spriteFrames[trophyFrame][2] + 16);
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                game.drawText(graphics, prizeText, textX, prizeY, 20, -1, 0, false);
                game.drawText(graphics, balanceText, textX, prizeY + textLineHeight, 20, -1, 0, false);
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId108), game.centerX, prizeY + textLineHeight + textLineHeight + gap, 17, -1, 0, false);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, -1);
                return;
            }
            case 23:
                drawItemList(graphics, 0, game.playAreaBottom);
                return;
            case 24:
                drawItemList(graphics, 0, game.playAreaBottom);
                return;
            case 25:
                drawItemList(graphics, 0, game.playAreaBottom);
                return;
            case 26: {
                int firstLineY = game.centerY - (lineSpacing << 1);
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId154), game.centerX, firstLineY, 17, -1, 0, false);
                int secondLineY = firstLineY + lineSpacing;
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId155), game.centerX, secondLineY, 17, -1, 0, false);
                drawItemList(graphics, secondLineY + lineSpacing, -1);
                game.drawOutlinedSoftKeys(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 27:
                game.drawExitPage(graphics);
                return;
            case 28:
                drawItemList(graphics, 0, game.playAreaBottom);
                return;
            default:
                return;
        }
    }

    /**
     * value and totalValue are percentages of totalW, truncated by integer division, so totalW 60
     * and value 50 fill 30 px. The bar is always 4 px high.
     */
    private void drawBar(Graphics g, int x, int y, int totalW, int h, int value, int totalValue) {
        g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        // The green totalValue bar is drawn first and value is painted over it, so green shows only
        // where totalValue exceeds value. A totalValue of -1 or 0 draws no green.
        if (totalValue > 0) {
            g.setColor(65280);
            g.fillRect(x, y, totalW * totalValue / 100, 4);
        }
        if (value > 0) {
            g.setColor(16711680);
        } else {
            value = -value;
            g.setColor(255);
        }
        g.fillRect(x, y, totalW * value / 100, 4);
        g.setColor(16777215);
        g.drawRect(x, y, totalW, 4);
    }

    /**
     * With opponentIndex -1 this shows the player's stats, with the chosen items' bonuses shown as green
     * overflow. Any other opponentIndex shows row opponentIndex of playerStats with no overflow.
     */
    private void drawStatPanel(Graphics g, int x, int y, int opponentIndex, int valueHeight) {
        int base0;
        int total0;
        int base1;
        int total1;
        int base2;
        int total2;
        int base3;
        int total3;
        int base4;
        int total4;
        // Bonus column k+1 of equipmentTable adds to stat k, and each total is capped at 100.
        // attributes[equippedItemSlots[i]] must be a valid item index for category i.
        if (opponentIndex == -1) {
            total0 = base0 = this.attributes[0];
            total1 = base1 = this.attributes[1];
            total2 = base2 = this.attributes[2];
            total3 = base3 = this.attributes[3];
            total4 = base4 = this.attributes[4];
            // add the bonuses of the item chosen in each of the four slots
            for (int i = 0; i <= 3; i++) {
                int slot = equippedItemSlots[i];
                total0 += equipmentTable[i][this.attributes[slot]][1];
                total3 += equipmentTable[i][this.attributes[slot]][4];
                total1 += equipmentTable[i][this.attributes[slot]][2];
                total4 += equipmentTable[i][this.attributes[slot]][5];
                total2 += equipmentTable[i][this.attributes[slot]][3];
            }
            if (total0 > 100) {
                total0 = 100;
            }
            if (total3 > 100) {
                total3 = 100;
            }
            if (total1 > 100) {
                total1 = 100;
            }
            if (total4 > 100) {
                total4 = 100;
            }
            if (total2 > 100) {
                total2 = 100;
            }
        } else {
            base0 = playerStats[opponentIndex][0];
            base1 = playerStats[opponentIndex][1];
            base2 = playerStats[opponentIndex][2];
            base3 = playerStats[opponentIndex][3];
            base4 = playerStats[opponentIndex][4];
            total4 = -1;
            total3 = -1;
            total2 = -1;
            total1 = -1;
            total0 = -1;
        }
        this.drawAttributeBars(g, y, valueHeight, true, base0, base1, base2, base3, base4, total0, total1, total2, total3, total4);
        y += 3;
        if (opponentIndex == -1) {
            this.game.drawText(g, this.playerName, this.game.centerX, y, 17, -1, 0, false);
            // lastStatRowY holds the bottom row y written by drawAttributeBars, so the bar drawing above
            // must run before this read.
            String string = this.fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId111), this.credits);
            this.game.drawText(g, string, this.game.centerX + 4, this.lastStatRowY, 20, -1, 0, false);
            return;
        }
        String string = LocalizedText.getText(0, LocalizedText.textId51 + opponentIndex) + ": " + LocalizedText.getText(0, LocalizedText.textId52 + playerStats[opponentIndex][5]);
        this.game.drawText(g, string, this.game.centerX, y, 17, -1, 0, false);
    }

    private void drawStatPanelCompact(Graphics g, int x, int y, int cursor, int valueHeight) {
        int base0;
        int total0 = base0 = this.attributes[0];
        int base1;
        int total1 = base1 = this.attributes[1];
        int base2;
        int total2 = base2 = this.attributes[2];
        int base3;
        int total3 = base3 = this.attributes[3];
        int base4;
        int total4 = base4 = this.attributes[4];
        // add the bonuses of the item chosen in each of the four slots
        for (int i = 0; i <= 3; i++) {
            int slot = equippedItemSlots[i];
            total0 += equipmentTable[i][this.attributes[slot]][1];
            total3 += equipmentTable[i][this.attributes[slot]][4];
            total1 += equipmentTable[i][this.attributes[slot]][2];
            total4 += equipmentTable[i][this.attributes[slot]][5];
            total2 += equipmentTable[i][this.attributes[slot]][3];
        }
        if (total0 > 100) {
            total0 = 100;
        }
        if (total3 > 100) {
            total3 = 100;
        }
        if (total1 > 100) {
            total1 = 100;
        }
        if (total4 > 100) {
            total4 = 100;
        }
        if (total2 > 100) {
            total2 = 100;
        }
        this.drawAttributeBarsCompact(g, y, valueHeight, true, base0, base1, base2, base3, base4, total0, total1, total2, total3, total4);
        y++;
        this.game.drawText(g, this.playerName, this.game.centerX, y, 17, -1, 0, false);
        String string = this.fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId111), this.credits);
        this.game.drawText(g, string, this.game.centerX + 4, this.lastStatRowY, 20, -1, 0, false);
    }

    /**
     * Stats are laid out as power/technique in the first row, speed/control in the second, and reaction alone
     * in the third. Each label is at x 8 or centerX+4, and its bar starts labelWidth+4 px to the
     * right and sits 5 px below the label's top.
     */
    private void drawAttributeBars(Graphics g, int y, int panelHeight, boolean center, int powerValue, int speedValue, int reactionValue, int techniqueValue, int controlValue, int powerTotal, int speedTotal, int reactionTotal, int techniqueTotal, int controlTotal) {
        g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        GameCanvas.fillGradientRect(g, 2, y, this.game.screenWidth - 5, panelHeight, 170, 0);
        g.setColor(16777215);
        g.drawRect(2, y, this.game.screenWidth - 5, panelHeight);
        if (center) {
            y += this.textLineHeight;
        }
        int row1Y = y + (this.textLineHeight >> 1);
        int col1BarX = this.labelWidth + 4;
        int col1BarW = this.game.centerX - col1BarX - 16;
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId54), 8, row1Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row1Y + 4 + 1, col1BarW, 4, powerValue, powerTotal);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId55), this.game.centerX + 4, row1Y, 20, -1, 0, false);
        this.drawBar(g, this.game.centerX + 4 + col1BarX, row1Y + 4 + 1, col1BarW, 4, techniqueValue, techniqueTotal);
        int row2Y = row1Y + this.textLineHeight;
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId56), 8, row2Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row2Y + 4 + 1, col1BarW, 4, speedValue, speedTotal);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId57), this.game.centerX + 4, row2Y, 20, -1, 0, false);
        this.drawBar(g, this.game.centerX + 4 + col1BarX, row2Y + 4 + 1, col1BarW, 4, controlValue, controlTotal);
        int row3Y = row2Y + this.textLineHeight;
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId58), 8, row3Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row3Y + 4 + 1, col1BarW, 4, reactionValue, reactionTotal);
        // The last row's y is kept in lastStatRowY so the panel draw methods can place the credits line
        // beside the reactionValue bar.
        this.lastStatRowY = row3Y;
    }

    /**
     * This is the same layout as drawAttributeBars, but the box is 9 px shorter, it starts a
     * quarter cell down and the rows are textLineHeight-2 apart.
     */
    private void drawAttributeBarsCompact(Graphics g, int y, int panelHeight, boolean center, int powerValue, int speedValue, int reactionValue, int techniqueValue, int controlValue, int powerTotal, int speedTotal, int reactionTotal, int techniqueTotal, int controlTotal) {
        g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        GameCanvas.fillGradientRect(g, 2, y, this.game.screenWidth - 5, panelHeight - 9, 170, 0);
        g.setColor(16777215);
        g.drawRect(2, y, this.game.screenWidth - 5, panelHeight - 9);
        if (center) {
            y += (this.textLineHeight >> 1) + 2;
        }
        int row1Y = y + (this.textLineHeight >> 2);
        int col1BarX = this.labelWidth + 4;
        int col1BarW = this.game.centerX - col1BarX - 16;
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId54), 8, row1Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row1Y + 4 + 1, col1BarW, 4, powerValue, powerTotal);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId55), this.game.centerX + 4, row1Y, 20, -1, 0, false);
        this.drawBar(g, this.game.centerX + 4 + col1BarX, row1Y + 4 + 1, col1BarW, 4, techniqueValue, techniqueTotal);
        int row2Y = row1Y + (this.textLineHeight - 2);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId56), 8, row2Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row2Y + 4 + 1, col1BarW, 4, speedValue, speedTotal);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId57), this.game.centerX + 4, row2Y, 20, -1, 0, false);
        this.drawBar(g, this.game.centerX + 4 + col1BarX, row2Y + 4 + 1, col1BarW, 4, controlValue, controlTotal);
        int row3Y = row2Y + (this.textLineHeight - 2);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId58), 8, row3Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row3Y + 4 + 1, col1BarW, 4, reactionValue, reactionTotal);
        this.lastStatRowY = row3Y;
    }

    /**
     * Sets up the level screen for the mode in matchMode and switches the game to state 2.
     */
    private void loadStage() {
        this.inTournament = false;
        this.game.levelScreen.selection = 0;
        // Mode 0 takes its roundIndex, its seven opponentPool entries from columns 6 to 12 and its theme from
        // column 5 of the tournament's tournamentTable row. Modes 1 and 2 pick a random theme from 0 to
        // 3.
        switch (this.matchMode) {
            case 0: {
                this.inTournament = true;
                this.roundIndex = firstRoundByRoundCount[tournamentTable[this.tournamentIndex][1]];
                int i = 0;
                while (i < 7) {
                    this.opponentPool[i] = tournamentTable[this.tournamentIndex][i + 6];
                    ++i;
                }
                this.pickOpponent();
                this.courtSurface = tournamentTable[this.tournamentIndex][5];
                break;
            }
            case 1: {
                this.courtSurface = GameCanvas.randomInt(4);
                break;
            }
            case 2: {
                this.courtSurface = GameCanvas.randomInt(4);
                // Both set to -1 so that setUpMatchPlayers fills players[0] with the player's own
                // data.
                this.opponentStatsRow = -1;
                this.opponentRow = -1;
            }
        }
        this.game.levelScreen.mode = this.matchMode;
        this.game.levelScreen.themeIndex = this.courtSurface;
        this.setUpMatchPlayers();
        // This runs only while menu images are held: it drops them, except imgLogo and imgArrows,
        // and gives the VM time to collect them before loading the stage image.
        if (this.menuImagesLoaded) {
            // free the menu images before the stage starts
            this.menuImagesLoaded = false;
            System.gc();
            this.clearText();
            for (int i = imgWallpaper; i < IMG_PLAYER_ANIM_FIRST; ++i) {
                if (i == imgLogo || i == imgArrows) continue;
                this.images[i] = null;
            }
            System.gc();
            Thread.yield();
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException interruptedException) {
            }
        }
        this.game.clearKeyFlags();
        this.game.levelScreen.reset();
        this.loadImage();
        this.game.state = 2;
        this.game.drawOutlinedSoftKeys(null, -1, -1);
    }

    /**
     * Applies the finished round for the mode in matchMode, then reloads menu images if the game
     * went back to state 1.
     */
    public final void onRoundEnd() {
        switch (this.matchMode) {
            case 0: {
                if (this.game.levelScreen.matchQuit) {
                    this.game.state = 1;
                    this.showScreen(5, 0);
                    break;
                }
                // A result of 0, 1 or 2 is reached only at roundIndex 6 or 5 as tested here. Any other
                // case either continues the stage (when levelScreen.humanWonMatch is set) or returns to menu 5.
                if (this.game.levelScreen.humanWonMatch && this.roundIndex == 6) {
                    this.lastPlacing = 0;
                    this.trophyBlinkStep = 0;
                    this.trophyBlinkCount = 0;
                } else if (!this.game.levelScreen.humanWonMatch && this.roundIndex == 6) {
                    this.lastPlacing = 1;
                } else if (!this.game.levelScreen.humanWonMatch && this.roundIndex == 5) {
                    this.lastPlacing = 2;
                } else {
                    this.lastPlacing = -1;
                }
                if (this.lastPlacing != -1) {
                    this.tournamentPlacings[this.tournamentIndex] = this.lastPlacing;
                    // Columns 2 to 4 of the tournamentTable row hold the credit reward for results 0 to
                    // 2.
                    this.credits += tournamentTable[this.tournamentIndex][2 + this.lastPlacing];
                    this.inTournament = false;
                    this.game.state = 1;
                    if (this.lastPlacing == 0) {
                        // unlock the next stage once all earlier stages have a result
                        int stage = this.tournamentIndex;
                        // The check always covers at least entries 0 and 1. For example,
                        // tournamentIndex 0 or 1 checks entries 0 and 1 and unlocks tournamentUnlocked[3],
                        // while tournamentIndex 4 checks 0 to 3 and unlocks tournamentUnlocked[5]. No unlock
                        // happens past index 9.
                        if (stage < 2) {
                            stage = 2;
                        }
                        boolean allCleared = true;
                        for (int i = 0; i < stage; ++i) {
                            if (this.tournamentPlacings[i] == -1) {
                                allCleared = false;
                            }
                        }
                        boolean unlockedNext;
                        if (allCleared) {
                            if (stage + 1 < 10) {
                                this.tournamentUnlocked[stage + 1] = true;
                            }
                            unlockedNext = true;
                        } else {
                            unlockedNext = false;
                        }
                        if (unlockedNext) {
                            // unlock the items tied to the next stage
                            int nextStage = this.tournamentIndex + 1;
                            if (nextStage > 0) {
                                for (int i = 0; i <= 3; ++i) {
                                    for (int j = 0; j < 10; ++j) {
                                        // Unlocks every item in the four categories whose column 7
                                        // equals tournamentIndex+1.
                                        if (equipmentTable[i][j][7] == nextStage && !this.cellUnlocked[i][j][0]) {
                                            this.cellUnlocked[i][j][0] = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.newBalanceShown = false;
                    this.showScreen(22, 0);
                    this.game.soundManager.play(SoundManager.BGM2, 1);
                    break;
                }
                // The stage continues in place, without leaving state 2: the next round and opponentPool
                // entry are taken, the players are refreshed and the level screen is reset.
                if (this.game.levelScreen.humanWonMatch) {
                    ++this.roundIndex;
                    this.pickOpponent();
                    this.setUpMatchPlayers();
                    this.game.levelScreen.reloadSprites();
                    this.game.clearKeyFlags();
                    this.game.levelScreen.reset();
                    break;
                }
                this.game.state = 1;
                this.showScreen(5, 0);
                break;
            }
            case 1: {
                this.game.state = 1;
                this.showScreen(5, 1);
                break;
            }
            case 2: {
                for (int i = 0; i <= 2; ++i) {
                    this.attributes[i] += 5 * this.game.levelScreen.stats[i][4];
                }
                this.game.state = 1;
                this.showScreen(18, 0);
                break;
            }
            default:
                break;
        }
        if (this.game.state == 1) {
            this.game.levelScreen.releaseLoadedImages();
            this.loadImages();
            this.game.needsRepaint = true;
        }
    }

    private void setUpMatchPlayers() {
        // The opponent's label and attrs come from row opponentRow, but its values come from row
        // opponentStatsRow.
        if (this.opponentRow != -1) {
            this.game.levelScreen.players[0].label = LocalizedText.getText(0, LocalizedText.textId51 + this.opponentRow);
            this.game.levelScreen.players[0].shirtPalette = playerStats[this.opponentRow][7];
            this.game.levelScreen.players[0].outfitPaletteB = playerStats[this.opponentRow][8];
            this.game.levelScreen.players[0].headPalette = playerStats[this.opponentRow][9];
            this.game.levelScreen.players[0].shoePalette = playerStats[this.opponentRow][10];
            this.game.levelScreen.players[0].skinPalette = playerStats[this.opponentRow][11];
            this.game.levelScreen.players[0].strength = 20 + playerStats[this.opponentStatsRow][0] * 80 / 100;
            this.game.levelScreen.players[0].technique = 20 + playerStats[this.opponentStatsRow][3] * 80 / 100;
            this.game.levelScreen.players[0].runSpeed = 20 + playerStats[this.opponentStatsRow][1] * 80 / 100;
            this.game.levelScreen.players[0].ballControl = 20 + playerStats[this.opponentStatsRow][4] * 80 / 100;
            this.game.levelScreen.players[0].reaction = 20 + playerStats[this.opponentStatsRow][2] * 80 / 100;
            this.game.levelScreen.players[0].rank = playerStats[this.opponentStatsRow][5];
        }
        this.game.levelScreen.players[1].label = this.playerName;
        this.game.levelScreen.players[1].shirtPalette = this.attributes[7];
        this.game.levelScreen.players[1].outfitPaletteB = this.attributes[8];
        this.game.levelScreen.players[1].headPalette = this.attributes[9];
        this.game.levelScreen.players[1].shoePalette = this.attributes[10];
        this.game.levelScreen.players[1].skinPalette = this.attributes[11];
        // The player's stats scale to 40 to 100 (speedRating to 50 to 100), then each item bonus adds
        // 10 per point. For example, attribute 50 gives 70, and a bonus of 2 brings it to 90.
        int powerRating = 40 + this.attributes[0] * 60 / 100;
        int techniqueRating = 40 + this.attributes[3] * 60 / 100;
        int speedRating = 50 + this.attributes[1] * 50 / 100;
        int controlRating = 40 + this.attributes[4] * 60 / 100;
        int reactionRating = 40 + this.attributes[2] * 60 / 100;
        for (int i = 0; i <= 3; i++) {
            int slot = equippedItemSlots[i];
            powerRating += equipmentTable[i][this.attributes[slot]][1] * 10;
            techniqueRating += equipmentTable[i][this.attributes[slot]][4] * 10;
            speedRating += equipmentTable[i][this.attributes[slot]][2] * 10;
            controlRating += equipmentTable[i][this.attributes[slot]][5] * 10;
            reactionRating += equipmentTable[i][this.attributes[slot]][3] * 10;
        }
        if (powerRating > 100) {
            powerRating = 100;
        }
        if (techniqueRating > 100) {
            techniqueRating = 100;
        }
        if (speedRating > 100) {
            speedRating = 100;
        }
        if (controlRating > 100) {
            controlRating = 100;
        }
        if (reactionRating > 100) {
            reactionRating = 100;
        }
        this.game.levelScreen.players[1].strength = powerRating;
        this.game.levelScreen.players[1].technique = techniqueRating;
        this.game.levelScreen.players[1].runSpeed = speedRating;
        this.game.levelScreen.players[1].ballControl = controlRating;
        this.game.levelScreen.players[1].reaction = reactionRating;
        this.game.levelScreen.players[1].rank = 0;
        if (this.opponentRow == -1) {
            this.game.levelScreen.players[0].label = this.playerName;
            this.game.levelScreen.players[0].shirtPalette = this.attributes[7];
            this.game.levelScreen.players[0].outfitPaletteB = this.attributes[8];
            this.game.levelScreen.players[0].headPalette = this.attributes[9];
            this.game.levelScreen.players[0].shoePalette = this.attributes[10];
            this.game.levelScreen.players[0].skinPalette = this.attributes[11];
            this.game.levelScreen.players[0].strength = powerRating;
            this.game.levelScreen.players[0].technique = techniqueRating;
            this.game.levelScreen.players[0].runSpeed = speedRating;
            this.game.levelScreen.players[0].ballControl = controlRating;
            this.game.levelScreen.players[0].reaction = reactionRating;
            this.game.levelScreen.players[0].rank = 0;
        }
    }


    /**
     * Picks a random entry of opponentPool that is still free, makes it the
     * opponentRow and marks it as taken (-1).
     */
    private void pickOpponent() {
        int i = GameCanvas.randomInt(7);
        while (opponentPool[i] == -1) {
            if (++i >= 7) i = 0;
        }
        opponentRow = opponentStatsRow = opponentPool[i];
        opponentPool[i] = -1;
    }

    /**
     * Loads the image at imagePaths[imgLogo] unless already loaded,
     * resetting the load step and the progress first.
     */
    public final void loadImage() {
        // Only resets the load step and progress when nothing is loaded yet. A failed load leaves
        // loadingImage null, so the next call tries again.
        if (loadingImage == null) {
            game.levelScreen.loadStep = 0;
            loadProgress = 0;
            try {
                loadingImage = Image.createImage(imagePaths[imgLogo]);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the loading progress percentage (capped at 100) shown by
     * drawProgress() and requests a repaint.
     */
    public final void setProgress(int p) {
        if (p > 100) {
            loadProgress = 100;
        } else {
            loadProgress = p;
        }
        game.needsRepaint = true;
    }

    /** Draw the loading screen ("\u8f7d\u5165\u4e2d\u2026\u2026") with a percentage-driven bar. */
    public final void drawProgress(Graphics g) {
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        g.setColor(0);
        g.drawString("\u8f7d\u5165\u4e2d\u2026\u2026",
                game.screenWidth >> 1,
                game.screenHeight * 3 / 4,
                Graphics.TOP | Graphics.HCENTER);
        game.drawText(g,
                LocalizedText.getText(0, LocalizedText.textId97),
                game.centerX, game.screenHeight - 30,
                Graphics.TOP | Graphics.HCENTER,
                0, 0, false);
        int barWidth = (game.screenWidth - 20) * loadProgress / 100;
        g.setColor(0x0000A0);
        g.fillRect(10, game.playAreaBottom - 20, barWidth, 10);
        g.setColor(0);
        g.drawRect(10, game.playAreaBottom - 20, game.screenWidth - 20, 10);
    }
    /** Drop the loadingImage reference and let GC reclaim it. */
    public final void releaseImage() {
        if (loadingImage != null) {
            loadingImage = null;
        }
    }

    /** Persist the game-wide settings store using RMS (record 1 only). */
    public final void saveSettings() {
        RecordStore rs = null;
        try {
            RecordStore.deleteRecordStore("Settings");
        } catch (Exception e) {
        }
        try {
            rs = RecordStore.openRecordStore("Settings", true);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            ds.writeBoolean(game.matchInProgress);
            ds.writeBoolean(game.soundOn);
            ds.writeInt(SoundManager.volume);
            ds.writeBoolean(game.skipIntro);
            ds.writeBoolean(inTournament);
            ds.writeBoolean(languageChosen);
            ds.writeInt(GameCanvas.languageIndex);
            ds.close();
            final byte[] data = bs.toByteArray();

            int count = rs.getNumRecords();
            if (count == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Load the game-wide settings store from RMS on boot. Falls back to defaults if absent. */
    public final void loadSettings() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("Settings", false);
            byte[] data = rs.getRecord(1);
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
            game.matchInProgress = ds.readBoolean();
            game.soundOn = ds.readBoolean();
            SoundManager.volume = ds.readInt();
            game.skipIntro = ds.readBoolean();
            inTournament = ds.readBoolean();
            languageChosen = ds.readBoolean();
            GameCanvas.languageIndex = ds.readInt();
            ds.close();
            return;
        } catch (Exception e) {
            // Only these four fall back to defaults. inTournament, languageChosen and languageIndex keep their current
            // values, and any fields read before the failure keep what was read.
            game.matchInProgress = false;
            game.soundOn = true;
            SoundManager.volume = 66;
            game.skipIntro = false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Persist the full game save (attributes, slots, stats) under SaveGame store. */
    public final void saveGame() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            ds.writeBoolean(hasProfile);
            // writeUTF throws on a null playerName, which ends the save with the old one kept.
            ds.writeUTF(playerName);
            ds.writeInt(credits);
            ds.writeInt(attributes[0]);
            ds.writeInt(attributes[1]);
            ds.writeInt(attributes[2]);
            ds.writeInt(attributes[3]);
            ds.writeInt(attributes[4]);
            ds.writeInt(attributes[5]);
            ds.writeInt(attributes[6]);
            ds.writeInt(attributes[7]);
            ds.writeInt(attributes[8]);
            ds.writeInt(attributes[9]);
            ds.writeInt(attributes[10]);
            ds.writeInt(attributes[11]);
            ds.writeInt(attributes[12]);
            ds.writeInt(chosenHairColor);

            // Only columns 1, 3 and 4 of each of the 5 levelScreen stats are stored.
            for (int statNumber = 0; statNumber < 5; ++statNumber) {
                ds.writeInt(game.levelScreen.stats[statNumber][1]);
                ds.writeInt(game.levelScreen.stats[statNumber][3]);
                ds.writeInt(game.levelScreen.stats[statNumber][4]);
            }

            ds.writeInt(matchMode);
            ds.writeInt(tournamentIndex);
            ds.writeInt(courtSurface);
            ds.writeInt(opponentRow);
            ds.writeInt(opponentStatsRow);
            ds.writeInt(bonus);
            ds.writeInt(roundIndex);

            int k;
            for (k = 0; k < 4; ++k) {
                for (int row = 0; row < 10; ++row) {
                    ds.writeBoolean(cellUnlocked[k][row][0]);
                    ds.writeBoolean(cellUnlocked[k][row][1]);
                }
            }

            for (k = 0; k < 10; ++k) {
                ds.writeInt(tournamentPlacings[k]);
            }

            for (k = 0; k < 10; ++k) {
                ds.writeBoolean(tournamentUnlocked[k]);
            }

            ds.close();
            byte[] data = bs.toByteArray();
            try {
                // The previous store is deleted only once the new record is complete.
                RecordStore.deleteRecordStore("SaveGame");
            } catch (Exception e) {
            }
            rs = RecordStore.openRecordStore("SaveGame", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Load the full game save from SaveGame store. Clears the saved-game flag on failure. */
    public final void loadGame() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SaveGame", false);
            System.gc();
            byte[] data = rs.getRecord(1);
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
            hasProfile = ds.readBoolean();
            playerName = ds.readUTF();
            credits = ds.readInt();
            attributes[0] = ds.readInt();
            attributes[1] = ds.readInt();
            attributes[2] = ds.readInt();
            attributes[3] = ds.readInt();
            attributes[4] = ds.readInt();
            attributes[5] = ds.readInt();
            attributes[6] = ds.readInt();
            attributes[7] = ds.readInt();
            attributes[8] = ds.readInt();
            attributes[9] = ds.readInt();
            attributes[10] = ds.readInt();
            attributes[11] = ds.readInt();
            attributes[12] = ds.readInt();
            chosenHairColor = ds.readInt();

            for (int statNumber = 0; statNumber < 5; ++statNumber) {
                game.levelScreen.stats[statNumber][1] = ds.readInt();
                game.levelScreen.stats[statNumber][3] = ds.readInt();
                game.levelScreen.stats[statNumber][4] = ds.readInt();
            }

            matchMode = ds.readInt();
            tournamentIndex = ds.readInt();
            courtSurface = ds.readInt();
            opponentRow = ds.readInt();
            opponentStatsRow = ds.readInt();
            bonus = ds.readInt();
            roundIndex = ds.readInt();

            int k;
            for (k = 0; k < 4; ++k) {
                for (int row = 0; row < 10; ++row) {
                    cellUnlocked[k][row][0] = ds.readBoolean();
                    cellUnlocked[k][row][1] = ds.readBoolean();
                }
            }

            for (k = 0; k < 10; ++k) {
                tournamentPlacings[k] = ds.readInt();
            }

            for (k = 0; k < 10; ++k) {
                tournamentUnlocked[k] = ds.readBoolean();
            }

            ds.close();
        } catch (Exception e) {
            game.matchInProgress = false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Stop the sound and switch to screen 23. */
    public final void openPauseMenu() {
        SoundManager.stop();
        showScreen(23, 0);
    }

    /** Replace the first '#' placeholder in a format string with `value`. */
    public static String fillPlaceholder(String template, int value) {
        StringBuffer result = new StringBuffer(template);
        int idx;
        if ((idx = template.indexOf(35)) != -1) {
            result.insert(idx, value);
            result.deleteCharAt(result.toString().indexOf(35));
        }
        return result.toString();
    }

    private void computeMaxWidth() {
        int powerLabelWidth = game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId54), 0);
        int techniqueLabelWidth = game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId55), 0);
        // Width of the speed label (textId56).
        int speedLabelWidth = game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId56), 0);
        int controlLabelWidth = game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId57), 0);
        int reactionLabelWidth = game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId58), 0);
        labelWidth = Math.max(powerLabelWidth, techniqueLabelWidth);
        labelWidth = Math.max(labelWidth, speedLabelWidth);
        labelWidth = Math.max(labelWidth, controlLabelWidth);
        labelWidth = Math.max(labelWidth, reactionLabelWidth);
    }

    /**
     * Compute the effective value (0..100) of the given attribute: its base
     * value plus ten times the equipmentTable contribution of the four attributes
     * listed in equippedItemSlots, clamped at 100.
     */
    private int computeEffectiveStat(int attributeIndex) {
        int total = attributes[attributeIndex];

        for (int categoryIndex = 0; categoryIndex <= 3; ++categoryIndex) {
            // Each attribute value is used as a row index into equipmentTable, so it must lie within
            // that table's bounds. For example, a base of 40 with contributions 1, 0, 2 and 3
            // gives 40 + 60 = 100.
            total += equipmentTable[categoryIndex][attributes[equippedItemSlots[categoryIndex]]][statBonusColumns[attributeIndex]] * 10;
        }

        if (total > 100) {
            total = 100;
        }

        return total;
    }

    /** Multi-tap text entry: maps repeated presses of a digit key to a character. */
    public final boolean handleKey(int keyCode) {
        if (!textEntryActive) {
            return false;
        } else {
            // Any key code listed in acceptedKeyCodes returns true, even when no character is produced.
            for (int i = 0; i < acceptedKeyCodes.length; ++i) {
                if (keyCode == acceptedKeyCodes[i]) {
                    // A key equal to acceptedKeyCodes[ignoredKeyIndex] is accepted but ignored.
                    if (keyCode != acceptedKeyCodes[ignoredKeyIndex]) {
                        char c = '\0';
                        if (keyCode == lastKeyCode) {
                            tapIndex++;
                        } else if (keyCode != lastKeyCode) {
                            tapIndex = 0;
                        }
                        switch (keyCode) {
                            case '0':
                            case '1':
                                tapIndex = 0;
                                // Key codes are compared to char literals, so keyCode - '0' gives
                                // the digit row of keyChars. Keys 0 and 1 always give their first
                                // character.
                                c = keyChars[keyCode - '0'][0];
                                break;
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '8':
                                if (tapIndex > 6) {
                                    tapIndex = 0;
                                }

                                c = keyChars[keyCode - '0'][tapIndex];
                                break;
                            case '7':
                            case '9':
                                if (tapIndex > 8) {
                                    tapIndex = 0;
                                }

                                c = keyChars[keyCode - '0'][tapIndex];
                                break;
                            default:
                                break;
                        }

                        lastKeyCode = keyCode;
                        typedChar = c;
                        charPressed = true;
                    }

                    return true;
                }
            }

            return false;
        }
    }
    public final boolean consumeKey() {
        if (textEntryActive && charPressed) {
            charReady = true;
            return true;
        } else {
            return false;
        }
    }
}
