import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Character and stage select screen: it builds the stat panels, loads a stage into the level
 * screen and applies each round's result to the player's scores, credits and unlocks.
 */
public final class CharacterSelect {
    private final GameCanvas game;
    private boolean hintOn = false;
    private int cellSize;
    private int labelWidth;
    private boolean active = false;
    private static final short[][] cellWidths;
    private boolean ready;
    private boolean autoRepeat = true;
    private boolean dirty = false;
    private int ammo;
    private int hitCount = 0;
    public int difficulty = 0;
    private int pauseTimer = 0;
    public int currentSlot = 0;
    private int savedRow = 0;
    private boolean muted = false;
    public int coins;
    private int currentStage = -1;
    private int[] freeSlots = new int[7];
    public static final int[] levelDeltas;
    /**
     * One result per difficulty (10 entries), where -1 means not yet cleared; onRoundEnd stores
     * the stage result here and reads it to decide unlocks.
     */
    private int[] highScores = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private boolean[] enemyAlive;
    public static final int[][] stageTable;
    private boolean bossActive;
    private boolean hasSave;
    private String playerName;
    private int credits;
    private boolean active2;
    public int[] attributes;
    private static int[][] costTable;
    private static int[][][] cellCosts;
    private boolean[][][] cellUnlocked;
    private static int[] cursorIndices;
    private boolean clearScreen;
    private boolean dirtyFlag;
    private boolean closing;
    private int lastTick;
    private int lastFrame;
    private static int firstImage;
    private static int imageIndex;
    private static int bonusA;
    private static int imageCount;
    public Image[] images;
    public static final int COLOR_GREEN;
    public static final int COLOR_RED;
    public static final int COLOR_BLUE;
    public static final int COLOR_WHITE;
    public static final int COLOR_BLACK;

    /**
     * value and syncValue are percentages of totalW, truncated by integer division, so totalW 60
     * and value 50 fill 30 px. The bar is always 4 px high.
     */
    private void drawBar(Graphics g, int x, int y, int totalW, int h, int value, int syncValue) {
        g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        // The green syncValue bar is drawn first and value is painted over it, so green shows only
        // where syncValue exceeds value. A syncValue of -1 or 0 draws no green.
        if (syncValue > 0) {
            g.setColor(65280);
            g.fillRect(x, y, totalW * syncValue / 100, 4);
        }
        // A positive value draws red. Zero or a negative value draws blue at its magnitude, and
        // zero fills nothing.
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
     * With cursor -1 this shows the player's stats, with the chosen items' bonuses shown as green
     * overflow. Any other cursor shows row cursor of costTable with no overflow.
     */
    private void drawStatPanel(Graphics g, int x, int y, int cursor, int valueHeight) {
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
        // Bonus column k+1 of cellCosts adds to stat k, and each total is capped at 100.
        // attributes[cursorIndices[i]] must be a valid item index for category i.
        if (cursor == -1) {
            total0 = base0 = this.attributes[0];
            total1 = base1 = this.attributes[1];
            total2 = base2 = this.attributes[2];
            total3 = base3 = this.attributes[3];
            total4 = base4 = this.attributes[4];
            // add the bonuses of the item chosen in each of the four slots
            for (int i = 0; i <= 3; i++) {
                int slot = cursorIndices[i];
                total0 += cellCosts[i][this.attributes[slot]][1];
                total3 += cellCosts[i][this.attributes[slot]][4];
                total1 += cellCosts[i][this.attributes[slot]][2];
                total4 += cellCosts[i][this.attributes[slot]][5];
                total2 += cellCosts[i][this.attributes[slot]][3];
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
            base0 = costTable[cursor][0];
            base1 = costTable[cursor][1];
            base2 = costTable[cursor][2];
            base3 = costTable[cursor][3];
            base4 = costTable[cursor][4];
            // Totals of -1 suppress the green overflow bar in drawBar.
            total4 = -1;
            total3 = -1;
            total2 = -1;
            total1 = -1;
            total0 = -1;
        }
        this.drawAttributeBars(g, y, valueHeight, true, base0, base1, base2, base3, base4, total0, total1, total2, total3, total4);
        y += 3;
        if (cursor == -1) {
            this.game.drawText(g, this.playerName, this.game.centerX, y, 17, -1, 0, false);
            // ammo holds the bottom row y written by drawAttributeBars, so the bar drawing above
            // must run before this read.
            int lineY = this.ammo;
            String string = this.fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId111), this.credits);
            this.game.drawText(g, string, this.game.centerX + 4, lineY, 20, -1, 0, false);
            return;
        }
        String string = new StringBuffer(String.valueOf(LocalizedText.getText(0, LocalizedText.textId51 + cursor))).append(": ").append(LocalizedText.getText(0, LocalizedText.textId52 + costTable[cursor][5])).toString();
        this.game.drawText(g, string, this.game.centerX, y, 17, -1, 0, false);
    }

    private void drawNamePanel(Graphics g, int x, int y, int cursor, int valueHeight) {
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
            int slot = cursorIndices[i];
            total0 += cellCosts[i][this.attributes[slot]][1];
            total3 += cellCosts[i][this.attributes[slot]][4];
            total1 += cellCosts[i][this.attributes[slot]][2];
            total4 += cellCosts[i][this.attributes[slot]][5];
            total2 += cellCosts[i][this.attributes[slot]][3];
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
        int lineY = this.ammo;
        String string = this.fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId111), this.credits);
        this.game.drawText(g, string, this.game.centerX + 4, lineY, 20, -1, 0, false);
    }

    /**
     * Stats are laid out as hp and agi in the first row, att and def in the second, and spd alone
     * in the third. Each label is at x 8 or centerX+4, and its bar starts labelWidth+4 px to the
     * right and sits 5 px below the label's top.
     */
    private void drawAttributeBars(Graphics g, int y, int panelHeight, boolean center, int hp, int att, int spd, int agi, int def, int s_hp, int s_att, int s_spd, int s_agi, int s_def) {
        g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        GameCanvas.fillGradientRect(g, 2, y, this.game.screenWidth - 5, panelHeight, 170, 0);
        g.setColor(16777215);
        g.drawRect(2, y, this.game.screenWidth - 5, panelHeight);
        if (center) {
            y += this.cellSize;
        }
        int row1Y = y + (this.cellSize >> 1);
        int col1BarX = this.labelWidth + 4;
        // Both columns share this width. For example, centerX 120 and labelWidth 40 give a 60 px
        // bar.
        int col1BarW = this.game.centerX - col1BarX - 16;
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId54), 8, row1Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row1Y + 4 + 1, col1BarW, 4, hp, s_hp);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId55), this.game.centerX + 4, row1Y, 20, -1, 0, false);
        this.drawBar(g, this.game.centerX + 4 + col1BarX, row1Y + 4 + 1, col1BarW, 4, agi, s_agi);
        int row2Y = row1Y + this.cellSize;
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId56), 8, row2Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row2Y + 4 + 1, col1BarW, 4, att, s_att);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId57), this.game.centerX + 4, row2Y, 20, -1, 0, false);
        this.drawBar(g, this.game.centerX + 4 + col1BarX, row2Y + 4 + 1, col1BarW, 4, def, s_def);
        int row3Y = row2Y + this.cellSize;
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId58), 8, row3Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row3Y + 4 + 1, col1BarW, 4, spd, s_spd);
        // The last row's y is kept in ammo so the panel draw methods can place the credits line
        // beside the spd bar.
        this.ammo = row3Y;
    }

    /**
     * This is the same layout as drawAttributeBars, but the box is 9 px shorter, it starts a
     * quarter cell down and the rows are cellSize-2 apart.
     */
    private void drawAttributeBarsCompact(Graphics g, int y, int panelHeight, boolean center, int hp, int att, int spd, int agi, int def, int s_hp, int s_att, int s_spd, int s_agi, int s_def) {
        g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        GameCanvas.fillGradientRect(g, 2, y, this.game.screenWidth - 5, panelHeight - 9, 170, 0);
        g.setColor(16777215);
        g.drawRect(2, y, this.game.screenWidth - 5, panelHeight - 9);
        if (center) {
            y += (this.cellSize >> 1) + 2;
        }
        int row1Y = y + (this.cellSize >> 2);
        int col1BarX = this.labelWidth + 4;
        int col1BarW = this.game.centerX - col1BarX - 16;
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId54), 8, row1Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row1Y + 4 + 1, col1BarW, 4, hp, s_hp);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId55), this.game.centerX + 4, row1Y, 20, -1, 0, false);
        this.drawBar(g, this.game.centerX + 4 + col1BarX, row1Y + 4 + 1, col1BarW, 4, agi, s_agi);
        int row2Y = row1Y + (this.cellSize - 2);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId56), 8, row2Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row2Y + 4 + 1, col1BarW, 4, att, s_att);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId57), this.game.centerX + 4, row2Y, 20, -1, 0, false);
        this.drawBar(g, this.game.centerX + 4 + col1BarX, row2Y + 4 + 1, col1BarW, 4, def, s_def);
        int row3Y = row2Y + (this.cellSize - 2);
        this.game.drawText(g, LocalizedText.getText(0, LocalizedText.textId58), 8, row3Y, 20, -1, 0, false);
        this.drawBar(g, col1BarX + 8, row3Y + 4 + 1, col1BarW, 4, spd, s_spd);
        this.ammo = row3Y;
    }

    /**
     * Sets up the level screen for the mode in hitCount and switches the game to state 2.
     */
    private void loadStage() {
        this.muted = false;
        this.game.levelScreen.selection = 0;
        // Mode 0 takes its coins, its seven free slots from columns 6 to 12 and its theme from
        // column 5 of the difficulty's stageTable row. Modes 1 and 2 pick a random theme from 0 to
        // 3.
        switch (this.hitCount) {
            case 0: {
                this.muted = true;
                this.coins = levelDeltas[stageTable[this.difficulty][1]];
                int i = 0;
                while (i < 7) {
                    this.freeSlots[i] = stageTable[this.difficulty][i + 6];
                    ++i;
                }
                this.takeFreeSlot();
                this.pauseTimer = stageTable[this.difficulty][5];
                break;
            }
            case 1: {
                this.pauseTimer = GameCanvas.randomInt(4);
                break;
            }
            case 2: {
                this.pauseTimer = GameCanvas.randomInt(4);
                // Both set to -1 so that refreshDisplay fills players[0] with the player's own
                // data.
                this.savedRow = -1;
                this.currentSlot = -1;
            }
        }
        // mode, theme and both player records are written before the level screen is reset below.
        this.game.levelScreen.mode = this.hitCount;
        this.game.levelScreen.themeIndex = this.pauseTimer;
        this.refreshDisplay();
        CharacterSelect characterSelect = this;
        // This runs only while menu images are held: it drops them, except imageIndex and bonusA,
        // and gives the VM time to collect them before loading the stage image.
        if (this.active) {
            // free the menu images before the stage starts
            characterSelect.active = false;
            System.gc();
            characterSelect.clearText();
            for (int i = firstImage; i < imageCount; ++i) {
                if (i == imageIndex || i == bonusA) continue;
                characterSelect.images[i] = null;
            }
            System.gc();
            Thread.currentThread();
            Thread.yield();
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException interruptedException) {
            }
        }
        // Key flags are cleared so a key press from the menu does not carry into the stage.
        this.game.clearKeyFlags();
        this.game.levelScreen.reset();
        this.loadImage();
        this.game.state = 2;
        this.game.drawSoftKeyArrows(null, -1, -1);
    }

    /**
     * Applies the finished round for the mode in hitCount, then reloads menu images if the game
     * went back to state 1.
     */
    public final void onRoundEnd() {
        switch (this.hitCount) {
            case 0: {
                if (this.game.levelScreen.ready) {
                    this.game.state = 1;
                    this.select(5, 0);
                    break;
                }
                // A result of 0, 1 or 2 is reached only at coins 6 or 5 as tested here. Any other
                // case either continues the stage (when autoRepeat is set) or returns to menu 5.
                if (this.game.levelScreen.autoRepeat && this.coins == 6) {
                    this.currentStage = 0;
                    this.lastFrame = 0;
                    this.lastTick = 0;
                } else if (!this.game.levelScreen.autoRepeat && this.coins == 6) {
                    this.currentStage = 1;
                } else if (!this.game.levelScreen.autoRepeat && this.coins == 5) {
                    this.currentStage = 2;
                } else {
                    this.currentStage = -1;
                }
                if (this.currentStage != -1) {
                    this.highScores[this.difficulty] = this.currentStage;
                    // Columns 2 to 4 of the stageTable row hold the credit reward for results 0 to
                    // 2.
                    this.credits += stageTable[this.difficulty][2 + this.currentStage];
                    this.muted = false;
                    this.game.state = 1;
                    if (this.currentStage == 0) {
                        // unlock the next stage once all earlier stages have a result
                        int stage = this.difficulty;
                        // The check always covers at least entries 0 and 1. For example,
                        // difficulty 0 or 1 checks entries 0 and 1 and unlocks enemyAlive[3],
                        // while difficulty 4 checks 0 to 3 and unlocks enemyAlive[5]. No unlock
                        // happens past index 9.
                        if (stage < 2) {
                            stage = 2;
                        }
                        boolean allCleared = true;
                        for (int i = 0; i < stage; ++i) {
                            if (this.highScores[i] == -1) {
                                allCleared = false;
                            }
                        }
                        boolean unlockedNext;
                        if (allCleared) {
                            if (stage + 1 < 10) {
                                this.enemyAlive[stage + 1] = true;
                            }
                            unlockedNext = true;
                        } else {
                            unlockedNext = false;
                        }
                        if (unlockedNext) {
                            // unlock the items tied to the next stage
                            int nextStage = this.difficulty + 1;
                            if (nextStage > 0) {
                                for (int i = 0; i <= 3; ++i) {
                                    for (int j = 0; j < 10; ++j) {
                                        // Unlocks every item in the four categories whose column 7
                                        // equals difficulty+1.
                                        if (cellCosts[i][j][7] == nextStage && !this.cellUnlocked[i][j][0]) {
                                            this.cellUnlocked[i][j][0] = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.active2 = false;
                    this.select(22, 0);
                    this.game.backgroundTask.play(SoundManager.BGM2, 1);
                    break;
                }
                // The stage continues in place, without leaving state 2: the next coin and free
                // slot are taken, the players are refreshed and the level screen is reset.
                if (this.game.levelScreen.autoRepeat) {
                    ++this.coins;
                    this.takeFreeSlot();
                    this.refreshDisplay();
                    this.game.levelScreen.tickLoading();
                    this.game.clearKeyFlags();
                    this.game.levelScreen.reset();
                    break;
                }
                this.game.state = 1;
                this.select(5, 0);
                break;
            }
            case 1: {
                this.game.state = 1;
                this.select(5, 1);
                break;
            }
            case 2: {
                // Each of the first three attributes gains 5 points per unit in column 4 of the
                // matching level-screen stat.
                for (int i = 0; i <= 2; ++i) {
                    this.attributes[i] += 5 * this.game.levelScreen.stats[i][4];
                }
                this.game.state = 1;
                this.select(18, 0);
                break;
            }
            default:
                break;
        }
        // Level images are released before the menu images are loaded, so both sets are never held
        // at once.
        if (this.game.state == 1) {
            this.game.levelScreen.releaseLoadedImages();
            this.loadImages();
            this.game.needsRepaint = true;
        }
    }

    /**
     * Copies opponent and player stats into the two level-screen player records, with every value
     * capped at 100.
     */
    private void refreshDisplay() {
        // The opponent's label and attrs come from row currentSlot, but its values come from row
        // savedRow.
        if (this.currentSlot != -1) {
            this.game.levelScreen.players[0].label = LocalizedText.getText(0, LocalizedText.textId51 + this.currentSlot);
            this.game.levelScreen.players[0].attr1 = costTable[this.currentSlot][7];
            this.game.levelScreen.players[0].attr2 = costTable[this.currentSlot][8];
            this.game.levelScreen.players[0].attr3 = costTable[this.currentSlot][9];
            this.game.levelScreen.players[0].attr4 = costTable[this.currentSlot][10];
            this.game.levelScreen.players[0].attr5 = costTable[this.currentSlot][11];
            // Scaled to the range 20 to 100, so a table value of 50 gives 60.
            this.game.levelScreen.players[0].value1 = 20 + costTable[this.savedRow][0] * 80 / 100;
            this.game.levelScreen.players[0].value2 = 20 + costTable[this.savedRow][3] * 80 / 100;
            this.game.levelScreen.players[0].value3 = 20 + costTable[this.savedRow][1] * 80 / 100;
            this.game.levelScreen.players[0].value4 = 20 + costTable[this.savedRow][4] * 80 / 100;
            this.game.levelScreen.players[0].value5 = 20 + costTable[this.savedRow][2] * 80 / 100;
            this.game.levelScreen.players[0].bonus = costTable[this.savedRow][5];
        }
        this.game.levelScreen.players[1].label = this.playerName;
        this.game.levelScreen.players[1].attr1 = this.attributes[7];
        this.game.levelScreen.players[1].attr2 = this.attributes[8];
        this.game.levelScreen.players[1].attr3 = this.attributes[9];
        this.game.levelScreen.players[1].attr4 = this.attributes[10];
        this.game.levelScreen.players[1].attr5 = this.attributes[11];
        // The player's stats scale to 40 to 100 (value3 to 50 to 100), then each item bonus adds
        // 10 per point. For example, attribute 50 gives 70, and a bonus of 2 brings it to 90.
        int value1 = 40 + this.attributes[0] * 60 / 100;
        int value2 = 40 + this.attributes[3] * 60 / 100;
        int value3 = 50 + this.attributes[1] * 50 / 100;
        int value4 = 40 + this.attributes[4] * 60 / 100;
        int value5 = 40 + this.attributes[2] * 60 / 100;
        for (int i = 0; i <= 3; i++) {
            int slot = cursorIndices[i];
            value1 += cellCosts[i][this.attributes[slot]][1] * 10;
            value2 += cellCosts[i][this.attributes[slot]][4] * 10;
            value3 += cellCosts[i][this.attributes[slot]][2] * 10;
            value4 += cellCosts[i][this.attributes[slot]][5] * 10;
            value5 += cellCosts[i][this.attributes[slot]][3] * 10;
        }
        if (value1 > 100) {
            value1 = 100;
        }
        if (value2 > 100) {
            value2 = 100;
        }
        if (value3 > 100) {
            value3 = 100;
        }
        if (value4 > 100) {
            value4 = 100;
        }
        if (value5 > 100) {
            value5 = 100;
        }
        this.game.levelScreen.players[1].value1 = value1;
        this.game.levelScreen.players[1].value2 = value2;
        this.game.levelScreen.players[1].value3 = value3;
        this.game.levelScreen.players[1].value4 = value4;
        this.game.levelScreen.players[1].value5 = value5;
        this.game.levelScreen.players[1].bonus = 0;
        // With no opponent slot chosen, players[0] mirrors the player exactly.
        if (this.currentSlot == -1) {
            this.game.levelScreen.players[0].label = this.playerName;
            this.game.levelScreen.players[0].attr1 = this.attributes[7];
            this.game.levelScreen.players[0].attr2 = this.attributes[8];
            this.game.levelScreen.players[0].attr3 = this.attributes[9];
            this.game.levelScreen.players[0].attr4 = this.attributes[10];
            this.game.levelScreen.players[0].attr5 = this.attributes[11];
            this.game.levelScreen.players[0].value1 = value1;
            this.game.levelScreen.players[0].value2 = value2;
            this.game.levelScreen.players[0].value3 = value3;
            this.game.levelScreen.players[0].value4 = value4;
            this.game.levelScreen.players[0].value5 = value5;
            this.game.levelScreen.players[0].bonus = 0;
        }
    }

}
