import javax.microedition.lcdui.Image;

/**
 * Menu screens of the game. update() handles one step of the screen numbered by upgradeRow,
 * reading the press flags on game and clearing all of them at the end.
 */
public final class CharacterSelect {
    private final GameCanvas game;
    private boolean hintOn = false;
    private int cellSize;
    private int lineSpacing;
    private boolean pending = false;
    private int bgScrollX = 0;
    private int bgScrollY = 0;
    private int exitCountdown;
    private StringBuffer[] lines = null;
    private int lineCount;
    private int textHeight;
    private int bestScore = 0;
    private static final short[][] baseStats;
    private boolean ultMode;
    private int confirmChoice;
    private int upgradeRow = 0;
    private int stringvalue;
    private boolean navigationEnabled = true;
    private boolean nameConfirmed = false;
    private StringBuffer buffer = null;
    private int keyRepeatTimer;
    private static char[][] keyChars;
    private int comboCount = 0;
    private int lastSubReturnRow = 0;
    public int selectedEntry = 0;
    public int selectedStage = 0;
    private int windowBackgroundScroll = 0;
    /**
     * Ten slots, all -1 until set. A profile reset restores -1 in each.
     */
    private int[] gameOverScreen = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Entries that can be picked on screen 17.
     */
    private boolean[] charPressed;
    private int musicDrift;
    private boolean controlBlinkAlpha;
    private int selectedLevel;
    private int wardrobePreviewIndex;
    private int wardrobeCategory;
    private boolean hasProfile;
    private String playerName;
    private int coins;
    private boolean isUpdating;
    public int[] attributes;
    private static int[][] paletteTable;
    private int upgradeCategory;
    private int cursorDataIndex;
    private int messageTextId;
    private int timer;
    private int upgradePreviewIndex;
    private static int[][][] upgradeData;
    /**
     * Index [category][item][0] lets an item be previewed and bought on screen 11. Index [1] is
     * set by a purchase and is required to preview and equip the item on screen 13.
     */
    private boolean[][][] cellUnlocked;
    private static int[] categoryOffsets;
    private static int[] attributeSlots;
    private int sfxRepeatCooldown;
    private Image backgroundImage;
    private int frameIndex;
    private boolean loaded;
    private int offsetX;
    private int offsetY;
    private static Image frameImage;
    private int[] counters;
    private MathSettingsScreen nameInput;
    private boolean nameReceived;
    private static int firstSlot;
    private static int eighthSlot;
    private static int ninthSlot;
    public static final int MARGIN_LEFT;
    public static final int MARGIN_TOP;
    public static final int MARGIN_RIGHT;
    public static final int MARGIN_BOTTOM;
    public static final String[] imagePaths;
    public Image[] defaultCursor;
    private static int bgTargetScroll;
    public static final int PANEL_X;
    public static final int PANEL_WIDTH;
    public static final int PANEL_HEIGHT;
    public static final int[][] backgroundDimensions;
    public static final int[] colorPalette;
    private static final int fontHeight;
    private boolean textInputActive;
    private boolean charTyped;
    private boolean charReady;
    private char typedChar;
    private boolean advanceCursor;
    private boolean firstCharPending;

    public final void update() {
        boolean assertions = true;
        int previousRow = this.upgradeRow;
        int previousIndex = this.stringvalue;
        int previousLineCount = this.lineCount;
        int previousTimer = this.comboCount;
        int previousBonus = this.musicDrift;
        boolean previousUlt = this.ultMode;
        int previousColor = this.confirmChoice;
        int previousSprite = this.messageTextId;
        int previousFlag1 = this.cursorDataIndex;
        int previousFlag2 = this.selectedLevel;

        // Music is restarted only if it was not interrupted or resuming is allowed. It is not
        // restarted here on screens 0, 20 and 22, or once the world has finished.
        if (this.game.musicInterrupted && !this.game.canResumeMusic)
            assertions = false;
        if (assertions &&
            !SoundManager.isPlaying() && this.upgradeRow != 20 && this.upgradeRow != 0 && this.upgradeRow != 22 && !this.game.world.finished) {

            this.game.musicInterrupted = false;
            this.game.soundManager.play(SoundManager.BGM1, 0);
        }

        // scroll the menu background while a background image is loaded
        if (this.upgradeRow != 0 && this.upgradeRow != 2 &&
            this.defaultCursor[firstSlot] != null) {

            // Horizontal scroll steps left and wraps by the width in column 2. With a width of 64
            // the offset runs from -1 down to -64, and -65 becomes -1.
            if (--this.bgScrollX < -backgroundDimensions[bgTargetScroll][2])
                this.bgScrollX += backgroundDimensions[bgTargetScroll][2];
            // Vertical scroll steps down and wraps by the height in column 3. With a height of 64
            // the value 1 becomes -63, so the offset stays between -63 and 0.
            if (++this.bgScrollY > 0)
                this.bgScrollY -= backgroundDimensions[bgTargetScroll][3];
            this.game.needsRepaint = true;
        }

        // Up and down move the selection only on screens whose baseStats row has more than one
        // entry, and only while navigationEnabled is true. Messages and confirmation dialogs turn
        // it off.
        if (baseStats[this.upgradeRow].length > 1 && this.navigationEnabled)
            if (this.game.upPressed) {
                this.stringvalue = moveSelection(this.upgradeRow, this.stringvalue, true);
            } else if (this.game.downPressed) {
                this.stringvalue = moveSelection(this.upgradeRow, this.stringvalue, false);
            }
        switch (this.upgradeRow) {
            case 0:
                GameCanvas.counter = 0;
                this.hintOn = true;
                this.game.state = 0;
                LocalizedText.setLangPath();
                LocalizedText.loadTextBlock(0);
                LocalizedText.loadTextBlock(1);
                computeMaxWidth();
                break;

            case 2:
                if (this.game.selectPressed) {

                    switch (this.stringvalue) {
                        case 0:
                            if (!this.hasProfile) {

                                select(3, 0);
                                // Dropping the old image before buildSprite runs means this array
                                // holds no reference to it while the replacement is built. The
                                // same pattern comes before every sprite rebuild below.
                                if (this.defaultCursor[eighthSlot] != null) this.defaultCursor[eighthSlot] = null;

                                this.defaultCursor[eighthSlot] = this.game.world.buildSprite(imagePaths[eighthSlot], colorPalette[0], this.attributes[7], this.attributes[8], this.attributes[9], this.attributes[10], this.attributes[11]);
                                break;
                            }
                            select(5, 0);
                            break;

                        case 1:
                            select(26, 1);
                            break;

                        case 2:
                            select(6, 0);
                            break;

                        case 3:
                            select(15, -1);

                            // comboCount is the page shown on screen 15. It starts at 0 each time
                            // that screen is entered from here.
                            this.comboCount = 0;
                            // The fourth argument is twice cellSize plus 6, which is 26 for a
                            // cellSize of 10. Screen 15 passes the same value when it changes
                            // page, so all pages wrap alike.
                            wrapText(LocalizedText.getText(0, LocalizedText.textId95 + this.comboCount), this.game.screenWidth, 0, (this.cellSize << 1) + 6, this.game.playAreaBottom);
                            break;

                        case 4:
                            select(21, 0);
                            wrapText(LocalizedText.getText(0, LocalizedText.textId96), this.game.screenWidth, 0, 4 + fontHeight + 4, this.game.playAreaBottom);
                            break;

                        case 5:
                            select(19, 1);
                            break;
                    }
                    break;
                }
                if (this.game.backPressed) {

                    select(19, 1);
                }
                break;
            case 3:
                if (this.game.backPressed) { select(2, 0); break; }
                int previousEnabled = this.attributes[6];
                int previousPref = this.attributes[11];
                int previousVar = this.attributes[9];
                // On rows 0 to 2, select moves to the next row. Only row 3 uses select to confirm.
                if (this.stringvalue != 3 && this.game.selectPressed) { this.game.selectPressed = false; this.stringvalue++; }
                else { switch (this.stringvalue)
                    { case 0:
                            if (this.game.leftPressed || this.game.rightPressed) { this.attributes[6] = this.attributes[6] + 1 & 0x1; this.game.needsRepaint = true; }

                            break;
                        case 1:
                            // attributes[11] cycles through 0, 1 and 2 in either direction,
                            // wrapping at both ends.
                            if (this.game.rightPressed) { if (++this.attributes[11] > 2) this.attributes[11] = 0; this.game.needsRepaint = true; }
                            if (this.game.leftPressed) { if (--this.attributes[11] < 0) this.attributes[11] = 2; this.game.needsRepaint = true; }

                            break;
                        case 2:
                            // attributes[9] cycles through 0, 1 and 2 the same way.
                            if (this.game.rightPressed) { if (++this.attributes[9] > 2) this.attributes[9] = 0; this.game.needsRepaint = true; }
                            if (this.game.leftPressed) { if (--this.attributes[9] < 0) this.attributes[9] = 2; this.game.needsRepaint = true; }

                            break;
                        case 3:
                            if (this.game.selectPressed) {

                                // The chosen attributes[9] is kept in sfxRepeatCooldown, which
                                // screen 11 passes for item 0 of category 0.
                                this.sfxRepeatCooldown = this.attributes[9];
                                this.nameConfirmed = false;

                                select(4, 0);

                                // upgradeRow is set to 4 here as well as through select.
                                this.upgradeRow = 4;
                                this.nameReceived = false;
                                this.nameInput = new MathSettingsScreen(GameCanvas.midlet, this.game, this.buffer.toString());
                                this.nameInput.open();
                                break;
                            }
                            break; }

                    // Whenever one of the three values changed this update, both preview sprites
                    // are rebuilt: eighthSlot with colorPalette[0] and ninthSlot with
                    // colorPalette[7].
                    if (this.attributes[6] != previousEnabled || this.attributes[11] != previousPref || this.attributes[9] != previousVar) {

                        if (this.defaultCursor[eighthSlot] != null) this.defaultCursor[eighthSlot] = null;

                        this.defaultCursor[eighthSlot] = this.game.world.buildSprite(imagePaths[eighthSlot], colorPalette[0], this.attributes[7], this.attributes[8], this.attributes[9], this.attributes[10], this.attributes[11]);

                        if (this.defaultCursor[ninthSlot] != null) this.defaultCursor[ninthSlot] = null;

                        this.defaultCursor[ninthSlot] = this.game.world.buildSprite(imagePaths[ninthSlot], colorPalette[7], this.attributes[7], this.attributes[8], this.attributes[9], this.attributes[10], this.attributes[11]);
                    } }
                break;

            case 4:
                this.textInputActive = true;

                // While keyStates[5] is down, select is discarded for this update so it cannot
                // confirm the name.
                if (this.game.keyStates[5]) {
                    this.game.selectPressed = false;
                }

                if (this.keyRepeatTimer > 0) {

                    // keyRepeatTimer is reduced by frameTime, and the screen is repainted once
                    // when it runs out.
                    this.keyRepeatTimer = (int) (this.keyRepeatTimer - this.game.frameTime);
                    if (this.keyRepeatTimer <= 0) this.game.needsRepaint = true;
                }

                // Repaint every 8th tick regardless of input.
                if ((GameCanvas.tick & 7) == 0) {
                    this.game.needsRepaint = true;
                }

                if (this.game.selectPressed) {

                    this.game.selectPressed = false;
                    // An empty name cannot be confirmed.
                    if (this.buffer.length() > 0) {

                        this.nameConfirmed = true;
                    }
                }
                if (this.game.backPressed && this.buffer.length() > 0) {

                    this.game.backPressed = false;
                    this.buffer.deleteCharAt(this.buffer.length() - 1);
                    this.game.needsRepaint = true;
                }

                if (this.charTyped && this.charReady) {

                    // Each typed character restarts the 1500 countdown that the replace branch
                    // below checks.
                    this.keyRepeatTimer = 1500;
                    this.charTyped = false;
                    this.charReady = false;

                    System.out.println(new StringBuffer("CHAR ").append(this.typedChar).toString());

                    // names hold at most 8 characters
                    if (this.buffer.length() <= 8) {

                        this.game.needsRepaint = true;

                        // At exactly 8 characters nothing is appended; the new character
                        // overwrites the last one.
                        if (this.buffer.length() < 8) {

                            if (this.buffer.length() == 0) {

                                this.buffer.append((new StringBuffer()).append(this.typedChar).toString());

                                this.firstCharPending = true;
                            }

                            // A first character typed into an empty buffer is appended and marked
                            // pending. If the next character arrives with advanceCursor set while
                            // only that character exists, it replaces the pending one instead of
                            // adding a second, and both flags are cleared.
                            if (this.buffer.length() == 1 && this.advanceCursor && this.firstCharPending) {
                                this.advanceCursor = false;
                                this.firstCharPending = false;
                                this.buffer.setCharAt(0, this.typedChar);
                            }
                            else if (this.advanceCursor) {
                                this.buffer.append((new StringBuffer()).append(this.typedChar).toString());
                                this.advanceCursor = false;
                            } else if (this.keyRepeatTimer > 0) {
                                this.buffer.setCharAt(this.buffer.length() - 1, this.typedChar);
                            }
                        } else {
                            this.buffer.setCharAt(this.buffer.length() - 1, this.typedChar);
                        }
                    }
                }
                // Once a name has come back from the input screen, it is confirmed on the next
                // update without waiting for select.
                if (this.nameReceived) {
                    this.nameConfirmed = true;
                } else {

                    // nameInput is created together with nameReceived = false when screen 3 is
                    // confirmed, and is set to null only where nameReceived becomes true, so it is
                    // non-null on this branch. The length check and the takeover both run while
                    // holding the input buffer's monitor.
                    synchronized (this.nameInput.getInput()) {

                        if (this.nameInput.getInput().length() > 0)
                        {
                            // buffer now refers to the input screen's own StringBuffer object. The
                            // name is taken as soon as it is non-empty.
                            this.buffer = this.nameInput.getInput();
                            this.nameInput.dispose();
                            this.nameInput = null;
                            this.nameReceived = true;
                        }
                    }
                }
                if (this.game.selectPressed) {

                    this.game.selectPressed = false;
                    if (this.buffer.length() > 0)
                    {
                        this.nameConfirmed = true;
                    }
                }

                if (this.nameConfirmed) {

                    this.textInputActive = false;

                    this.playerName = this.buffer.toString();
                    this.hasProfile = true;

                    select(5, 0);
                }
                break;

            case 5:
                if (this.game.selectPressed) {

                    this.lastSubReturnRow = this.stringvalue;

                    switch (this.stringvalue)
                    {
                        case 0:
                            this.ultMode = false;
                            select(17, 0);
                            break;

                        case 1:
                            this.ultMode = false;
                            select(16, 0);
                            break;

                        case 2:
                            this.lastSubReturnRow = 2;

                            loadStage();
                            break;

                        case 3:
                            select(10, 0);
                            break;

                        case 4:
                            select(12, 0);
                            break;
                    }
                    break;
                }
                if (this.game.backPressed) select(2, 0);
                break;

            case 6:
                if (this.game.selectPressed) {

                    switch (this.stringvalue)
                    {
                        case 0:
                            {
                                int i = 0;
                                // Maps volume back to a row of screen 7: 99 gives 0, 66 gives 1
                                // and 33 gives 2. With sound off, or a volume under 33, row 3 is
                                // chosen.
                                if (this.game.soundEnabled) { i = 3 - SoundManager.volume / 33; }
                                else if (!this.game.soundEnabled) i = 3;
                                select(7, i);
                                break;
                            }

                        case 1:
                            select(8, 1);
                            break;
                    }
                }
                if (this.game.backPressed) select(2, 2);
                break;

            case 7:
                if (this.game.selectPressed) {

                    switch (this.stringvalue)
                    {
                        case 0:
                        case 1:
                        case 2:
                            this.game.soundEnabled = true;

                            // Rows 0 to 2 set volume to 99, 66 and 33. Row 3 stops music and
                            // disables sound.
                            SoundManager.volume = (3 - this.stringvalue) * 33;

                            this.game.soundManager.play(SoundManager.BGM1, 0);
                            break;

                        case 3:
                            SoundManager.stop();
                            this.game.soundEnabled = false;
                            break;
                    }

                    select(6, 0);
                    break;
                }

                if (this.game.backPressed) select(6, 0);
                break;

            case 8:
                if (this.game.selectPressed) {

                    if (this.stringvalue == 0) {

                        // Profile reset: the name goes back to the localized default text and
                        // coins to zero. All attributes become zero except attributes[5], which is
                        // set to 5.
                        this.hintOn = false;
                        this.hasProfile = false;
                        this.buffer = null;
                        this.buffer = new StringBuffer(LocalizedText.getText(0, LocalizedText.textId50));
                        this.coins = 0;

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

                            // Columns 1, 3, 4 and 5 of each of the five playerStats rows are
                            // cleared; the other columns keep their values.
                            this.game.world.playerStats[i][1] = 0;
                            this.game.world.playerStats[i][3] = 0;
                            this.game.world.playerStats[i][4] = 0;
                            this.game.world.playerStats[i][5] = 0;
                        }
                        int j;
                        // In each of the four categories only item 0 stays offered and owned.
                        // Items 1 to 9 become neither.
                        for (j = 0; j < 4; j++) {
                            this.cellUnlocked[j][0][0] = true;
                            this.cellUnlocked[j][0][1] = true;

                            for (i = 1; i < 10; i++) {
                                this.cellUnlocked[j][i][0] = false;
                                this.cellUnlocked[j][i][1] = false;
                            }
                        }

                        // Item 1 of category 0 is also offered for purchase after a reset.
                        this.cellUnlocked[0][1][0] = true;

                        // gameOverScreen returns to all -1, and charPressed keeps only entries 0
                        // to 2.
                        for (j = 0; j < 10; j++) {
                            this.gameOverScreen[j] = -1;
                        }
                        for (j = 0; j < 10; j++) {
                            this.charPressed[j] = false;
                        }
                        this.charPressed[0] = true;
                        this.charPressed[1] = true;
                        this.charPressed[2] = true;
                        select(9, 0);
                        wrapText(LocalizedText.getText(0, LocalizedText.textId26), this.game.screenWidth, 0, 0, this.game.playAreaBottom - this.lineSpacing); break;
                    }
                    // Any row other than 0 cancels back to screen 6.
                    select(6, 1);
                }
                else if (this.game.backPressed) {
                    select(6, 1);
                }
                break;
            case 9:
                if (this.game.selectPressed || this.game.backPressed) select(2, 0);
                break;

            case 10:
                if (this.game.selectPressed) {

                    this.upgradeCategory = this.stringvalue;
                    this.cursorDataIndex = 0;
                    this.ultMode = false;
                    this.messageTextId = -1;
                    // No cellIndex is -2, so the preview sprite is rebuilt on the first update of
                    // screen 11.
                    this.upgradePreviewIndex = -2;
                    select(11, 0);
                    break;
                }
                if (this.game.backPressed) select(5, 3);
                break;

            case 11:
                {
                    // Two pages of five: cursorDataIndex picks the page and stringvalue the row.
                    // Page 1, row 3 gives item 8.
                    int cellIndex = this.cursorDataIndex * 5 + this.stringvalue;

                    // While a message is shown, navigation is frozen and the screen only counts
                    // timer down by frameTime. The message clears when timer reaches zero.
                    if (this.messageTextId != -1) {

                        this.navigationEnabled = false;
                        this.timer = (int) (this.timer - this.game.frameTime);
                        if (this.timer <= 0) this.messageTextId = -1;

                        break;
                    }
                    if (!this.ultMode) {

                        this.navigationEnabled = true;

                        if (cellIndex != this.upgradePreviewIndex) {

                            this.upgradePreviewIndex = cellIndex;

                            int spriteStyle = this.attributes[7];
                            int backdropStyle = this.attributes[9];
                            int projectileStyle = this.attributes[10];

                            // Category 0 varies the value passed in the attributes[9] position,
                            // category 1 the attributes[7] position and category 3 the
                            // attributes[10] position. Any other category previews the current
                            // look unchanged.
                            if (this.upgradeCategory == 0) { backdropStyle = cellIndex; }
                            else if (this.upgradeCategory == 1) { spriteStyle = cellIndex; }
                            else if (this.upgradeCategory == 3) { projectileStyle = cellIndex; }

                            int imageSlot = eighthSlot;
                            int paletteIndex = 0;

                            // attributes[6], toggled between 0 and 1 on screen 3, switches the
                            // preview to ninthSlot with colorPalette[9].
                            if (this.attributes[6] != 0) { imageSlot = ninthSlot; paletteIndex = 9; }

                            if (this.cellUnlocked[this.upgradeCategory][cellIndex][0])
                            {
                                if (this.defaultCursor[imageSlot] != null) this.defaultCursor[imageSlot] = null;

                                // For category 0 with stringvalue 0 (item 0 or 5),
                                // sfxRepeatCooldown is passed instead of the previewed item. It
                                // holds the attributes[9] value stored when the profile was
                                // created.
                                this.defaultCursor[imageSlot] = this.game.world.buildSprite(imagePaths[imageSlot], colorPalette[paletteIndex], spriteStyle, this.attributes[8], (this.upgradeCategory == 0 && this.stringvalue == 0) ? this.sfxRepeatCooldown : backdropStyle, projectileStyle, this.attributes[11]);
                            }
                        }

                        if (this.game.leftPressed && this.cursorDataIndex != 0) {

                            this.cursorDataIndex = 0;
                            break;
                        }
                        if (this.game.rightPressed && this.cursorDataIndex == 0) {

                            this.cursorDataIndex = 1;
                            break;
                        }
                        if (this.game.selectPressed)
                        {
                            // Only items that are offered and not yet owned can be bought.
                            // Selecting any other item does nothing.
                            if (!this.cellUnlocked[this.upgradeCategory][cellIndex][1] && this.cellUnlocked[this.upgradeCategory][cellIndex][0]) {

                                // index 6 holds the item's price
                                if (this.coins >= upgradeData[this.upgradeCategory][cellIndex][6]) {

                                    // The confirmation opens with confirmChoice 1 highlighted.
                                    // Only choice 0 completes the purchase.
                                    this.ultMode = true;
                                    this.confirmChoice = 1;
                                    break;
                                }

                                this.messageTextId = LocalizedText.textIdNotAffordable;
                                this.timer = 2500;
                            }
                            break;
                        }
                        if (this.game.backPressed) {

                            select(10, this.upgradeCategory);
                        }
                        break;
                    }

                    this.navigationEnabled = false;

                    if (this.game.leftPressed && this.confirmChoice == 1) {

                        this.confirmChoice = 0;
                    }
                    else if (this.game.rightPressed && this.confirmChoice == 0) {

                        this.confirmChoice = 1;
                    }
                    if (this.game.selectPressed) {

                        if (this.confirmChoice == 0) {

                            this.cellUnlocked[this.upgradeCategory][cellIndex][1] = true;
                            // Coins were checked against this price when the dialog opened.
                            this.coins -= upgradeData[this.upgradeCategory][cellIndex][6];
                        }

                        this.ultMode = false;
                        break;
                    }
                    if (this.game.backPressed) {
                        this.ultMode = false;
                    }
                    break;
                }

            case 12:
                if (this.game.selectPressed) {

                    if (this.stringvalue == 4) {
                        select(14, 0);
                        break;
                    }
                    this.wardrobeCategory = this.stringvalue;
                    this.selectedLevel = 0;
                    select(13, 0);

                    break;
                }
                if (this.game.backPressed) select(5, 4);
                break;

            case 13:
                {
                    int cellIndex = this.selectedLevel * 5 + this.stringvalue;
                    this.navigationEnabled = true;

                    if (cellIndex != this.wardrobePreviewIndex) {

                        this.wardrobePreviewIndex = cellIndex;

                        int spriteStyle = this.attributes[7];
                        int backdropStyle = this.attributes[9];
                        int projectileStyle = this.attributes[10];

                        if (this.wardrobeCategory == 0) { backdropStyle = cellIndex; }
                        else if (this.wardrobeCategory == 1) { spriteStyle = cellIndex; }
                        else if (this.wardrobeCategory == 3) { projectileStyle = cellIndex; }

                        int imageSlot = eighthSlot;
                        int paletteIndex = 0;

                        if (this.attributes[6] != 0) { imageSlot = ninthSlot; paletteIndex = 9; }

                        if (this.cellUnlocked[this.wardrobeCategory][cellIndex][1]) {

                            if (this.defaultCursor[imageSlot] != null) this.defaultCursor[imageSlot] = null;

                            this.defaultCursor[imageSlot] = this.game.world.buildSprite(imagePaths[imageSlot], colorPalette[paletteIndex], spriteStyle, this.attributes[8], backdropStyle, projectileStyle, this.attributes[11]);
                        }
                    }

                    if (this.game.leftPressed && this.selectedLevel != 0) {

                        this.selectedLevel = 0;
                        break;
                    }
                    if (this.game.rightPressed && this.selectedLevel == 0) {

                        this.selectedLevel = 1;
                        break;
                    }
                    if (this.game.selectPressed) {

                        if (this.cellUnlocked[this.wardrobeCategory][cellIndex][1]) {
                            // attributeSlots maps the wardrobe category to the attributes index it
                            // sets. Only owned items are equipped.
                            this.attributes[attributeSlots[this.wardrobeCategory]] = cellIndex;
                        }
                        break;
                    }
                    if (this.game.backPressed) {

                        select(12, this.wardrobeCategory);
                    }
                    break;
                }

            case 14:
                if (this.game.backPressed) select(12, 4);
                break;

            case 15:
                {
                    int previousPage = this.comboCount;

                    if (this.game.backPressed) {

                        this.bestScore = 0;

                        select(2, 3);
                    } else if (this.game.upPressed) {

                        scrollText(-1);
                    } else if (this.game.downPressed) {

                        scrollText(1);
                    } else if (this.game.leftPressed && this.comboCount > 0) {

                        // Pages run from 0 to 3 and are read from textId95 onward.
                        this.comboCount--;
                    } else if (this.game.rightPressed && this.comboCount < 3) {

                        this.comboCount++;
                    }

                    // Text is rewrapped only when the page changed or nothing is wrapped yet
                    // (textHeight 0). Scrolling alone keeps the current lines.
                    if (this.comboCount == previousPage && this.textHeight != 0) {
                        break;
                    }
                    wrapText(LocalizedText.getText(0, LocalizedText.textId95 + this.comboCount), this.game.screenWidth, 0, (this.cellSize << 1) + 6, this.game.playAreaBottom);
                    break;
                }

            case 16:
                if (!this.ultMode) {

                    if (this.game.leftPressed) {

                        // The grid is two rows of five, 0 to 4 and 5 to 9. Moving left from 0
                        // gives 4 and from 5 gives 9, and each such wrap flips controlBlinkAlpha.
                        this.stringvalue--;

                        if (this.stringvalue < 0 || this.stringvalue == 4) {

                            this.stringvalue += 5;
                            this.controlBlinkAlpha = !this.controlBlinkAlpha;
                        }
                    } else if (this.game.rightPressed) {

                        this.stringvalue++;

                        // Moving right from 4 gives 0 and from 9 gives 5, and each such wrap also
                        // flips controlBlinkAlpha.
                        if (this.stringvalue == 5 || this.stringvalue == 10) {

                            this.stringvalue -= 5;
                            this.controlBlinkAlpha = !this.controlBlinkAlpha;
                        }
                    }

                    if (this.game.upPressed) {

                        // Up and down swap rows: 3 becomes 8 and 8 becomes 3.
                        this.stringvalue -= 5;

                        if (this.stringvalue < 0) {
                            this.stringvalue += 10;
                        }
                    }
                    else if (this.game.downPressed) {

                        this.stringvalue += 5;

                        if (this.stringvalue >= 10) {
                            this.stringvalue -= 10;
                        }
                    }

                    if (this.game.selectPressed) {

                        this.ultMode = true;

                        this.confirmChoice = 1;
                        break;
                    }
                    if (this.game.backPressed) {

                        select(5, 1);
                    }
                    break;
                }

                if (this.game.leftPressed && this.confirmChoice != 0) {
                    this.confirmChoice = 0;
                }
                else if (this.game.rightPressed && this.confirmChoice != 1) {
                    this.confirmChoice = 1;
                }
                if (this.game.selectPressed) {

                    if (this.confirmChoice == 0) {

                        // controlBlinkAlpha selects the second set of ten, so stringvalue 7
                        // becomes stage 17.
                        if (this.controlBlinkAlpha) this.stringvalue += 10;

                        this.selectedStage = this.windowBackgroundScroll = this.stringvalue;
                        this.lastSubReturnRow = 1;
                        loadStage();
                        break;
                    }

                    this.ultMode = false;
                    break;
                }
                if (this.game.backPressed) {
                    this.ultMode = false;
                }
                break;

            case 17:
                {
                    // Same page layout as screen 11: musicDrift picks the page of five, so
                    // musicDrift 1 with stringvalue 2 gives entry 7.
                    int entryIndex = this.stringvalue + this.musicDrift * 5;
                    if (!this.ultMode) {

                        if (this.game.leftPressed && this.musicDrift != 0) {

                            this.musicDrift = 0;
                            break;
                        }
                        if (this.game.rightPressed && this.musicDrift == 0) {

                            this.musicDrift = 1;
                            break;
                        }
                        // Only entries whose charPressed flag is set can be chosen. After a
                        // profile reset those are entries 0 to 2.
                        if (this.game.selectPressed && this.charPressed[entryIndex]) {

                            this.navigationEnabled = false;

                            this.ultMode = true;

                            // Unlike the other confirmations, this one opens on choice 0, which
                            // starts the stage.
                            this.confirmChoice = 0;

                            this.selectedEntry = this.stringvalue + this.musicDrift * 5;
                            break;
                        }
                        if (this.game.backPressed) {

                            select(5, 0);
                        }
                        break;
                    }
                    if (this.game.selectPressed) {

                        if (this.confirmChoice == 0) {

                            this.navigationEnabled = true;

                            this.lastSubReturnRow = 0;

                            loadStage();
                            break;
                        }

                        this.navigationEnabled = true;

                        this.ultMode = false;
                        break;
                    }
                    if (this.game.backPressed) {

                        this.navigationEnabled = true;

                        this.ultMode = false;
                        break;
                    }
                    // Left or right toggles confirmChoice. 0 becomes 1; 1 becomes 2, which is
                    // reset to 0.
                    if (!this.game.leftPressed && !this.game.rightPressed || ++this.confirmChoice <= 1) {
                        break;
                    }
                    this.confirmChoice = 0;
                    break;
                }
            case 18:
                if (this.game.selectPressed) select(5, 2);
                break;
            case 19:
                if (this.game.backPressed) {

                    select(2, 5);

                    break;
                }
                if (this.game.selectPressed)
                {
                    if (this.stringvalue == 1) {

                        select(2, 5);

                        break;
                    }
                    select(27, 1);

                    this.game.setMenuMode(0);
                }

                break;
            case 20:
                this.game.needsRepaint = true;
                // exitCountdown drops by one per update, and exit is requested when it reaches
                // zero.
                if (--this.exitCountdown <= 0) this.game.exitRequested = true;  break;
            case 21:
                if (this.game.backPressed)
                {
                    select(2, 4); break;
                }  if (this.game.upPressed)
                {
                    scrollText(-1); break;
                }  if (this.game.downPressed)
                {
                    scrollText(1);
                }

                break;
            case 22:
                if (this.game.selectPressed) {

                    // The first select only sets isUpdating. A later select moves to screen 5.
                    if (!this.isUpdating) {

                        this.isUpdating = true;

                        break;
                    }
                    select(5, 0);
                }
                break;

            case 23:
                if (this.game.selectPressed) {

                    switch (this.stringvalue) {

                        case 0:
                            this.game.world.finished = false;
                            break;

                        case 1:
                            select(24, this.game.soundEnabled ? 0 : 1);
                            break;

                        case 2:
                            select(25, 1);
                            break;

                        case 3:
                            select(28, 1);
                            break;
                    }

                    // Every selection and every back press marks the world dirty.
                    this.game.world.dirty = true; break;
                }  if (this.game.backPressed)
                {
                    this.game.world.finished = false;
                    this.game.world.dirty = true;
                }

                break;
            case 24:
                if (this.game.selectPressed) {

                    if (this.stringvalue == 0) {

                        this.game.soundEnabled = true;
                    } else {

                        this.game.soundEnabled = false;
                    }
                    select(23, 1);

                    this.game.world.dirty = true;
                }
                else if (this.game.backPressed) {

                    select(23, 1);

                    this.game.world.dirty = true;
                }
                break;
            case 25:
                if (this.game.selectPressed) {

                    if (this.stringvalue == 0) {

                        this.game.world.paused = true;
                        this.game.world.finished = false;
                        update2();
                    }
                    else {

                        select(23, 2);
                    }

                    this.game.world.dirty = true;
                }
                else if (this.game.backPressed) {

                    select(23, 2);

                    this.game.world.dirty = true;
                }
                break;

            case 26:
                if (this.game.backPressed) { select(2, 1); break; }
                if (this.game.selectPressed)
                {
                    if (this.stringvalue == 1) {

                        select(2, 1);
                        break;
                    }
                    // Row 0 opens the website, then stops sound and requests exit.
                    AboutScreen.openWebsite(GameCanvas.midlet);

                    SoundManager.stop();
                    this.game.exitRequested = true;
                }

                break;
            case 27:
                this.game.setMenuMode(1);
                break;
            case 28:
                if (this.game.selectPressed) {

                    if (this.stringvalue == 0) {

                        this.game.world.paused = true;
                        this.game.world.finished = false;

                        // update2() runs after paused is set and finished is cleared.
                        update2();
                        select(27, 1);
                        this.game.setMenuMode(0);
                    }
                    else {

                        select(23, 3);
                    }

                    this.game.world.dirty = true;
                }
                else if (this.game.backPressed) {

                    select(23, 3);

                    this.game.world.dirty = true;
                }
                break;
        }
        // Every press flag is cleared after one update, so each press acts once. Handlers that
        // must stop select from being seen again within the same update clear it earlier
        // themselves.
        this.game.selectPressed = false;
        this.game.backPressed = false;
        this.game.upPressed = false;
        this.game.downPressed = false;
        this.game.leftPressed = false;
        this.game.rightPressed = false;

        // A change to any of these tracked values, or game.state other than 1, forces a repaint.
        // Fields outside this list must set needsRepaint themselves when they change.
        if (previousRow != this.upgradeRow || previousIndex != this.stringvalue || previousLineCount != this.lineCount || previousTimer != this.comboCount || previousBonus != this.musicDrift || previousUlt != this.ultMode || previousColor != this.confirmChoice || previousSprite != this.messageTextId || previousFlag1 != this.cursorDataIndex || previousFlag2 != this.selectedLevel || this.game.state != 1)
        {
            this.game.needsRepaint = true;
        }
    }
}
