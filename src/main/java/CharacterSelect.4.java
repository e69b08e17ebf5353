import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the character-select screens. playerY chooses the layout, and cursor2 the highlighted row
 * or cell within it.
 */
public final class CharacterSelect  {
    private final GameCanvas game;
    private boolean hintOn = false;
    private int tileSize;
    private int cursorX;
    private int cellSize;
    private int lineSpacing;
    private int margin;
    private int labelWidth;
    private boolean active = false;
    private int frameCounter = 0;
    private int frameLimit = 0;
    private StringBuffer[] lines = null;
    private int menuLength;
    private int bestScore;
    private int leftX;
    private int soundVolume = 0;
    private static final short[][] cellWidths;
    private boolean ready;
    private int playerX;
    private int playerY = 0;
    private int cursor2;
    private StringBuffer statusText = null;
    private int energy;
    private int ammo;
    private int comboCount = 0;
    private int hitCount = 0;
    public int difficulty = 0;
    private boolean muted = false;
    /**
     * Starts at -1; the panel that reads it adds 2 before indexing stageTable.
     */
    private int currentStage = -1;
    /**
     * Ten slots, all starting at -1, which draws no icon in the two list pages.
     */
    private int[] highScores = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private boolean[] enemyAlive;
    private int counter;
    public static final int[][] stageTable;
    private boolean bossActive;
    private int bossHealth;
    private int shieldTime;
    private boolean hasSave;
    private String playerName;
    private int credits;
    private boolean active2;
    public int[] attributes;
    private int activeGroup;
    private int exitY;
    private int itemX;
    private int itemCount;
    private static int[][][] cellCosts;
    private boolean[][][] cellUnlocked;
    private int logoHeight;
    private int logoWidth;
    private int repeatCount;
    private boolean clearScreen;
    private boolean dirtyFlag;
    private int elapsed;
    private boolean closing;
    private boolean locked;
    private int lastTick;
    private int lastFrame;
    private static int firstSlot;
    private static int imageIndex;
    private static int scoreD;
    private static int bonusA;
    private static int bonusB;
    private static int bonusC;
    private static int bonusD;
    public static final int ITEM_COUNT;
    public Image[] images;
    private static int colorRed;
    private static int colorGreen;
    private static int barWidth;
    private static int barHeight;
    private static int gridOriginX;
    private static int cellSize2;
    private static int cellGap;
    private static int animPhase;
    private static int animSpeed;
    private static int itemSlotN;
    private static int itemSlotO;
    private static int itemSlotP;
    private static int cameraX;
    private static int cameraY;
    private static int cameraZoom;
    public static final int COLOR_GREEN;
    public static final int COLOR_BLUE;
    public static final int COLOR_WHITE;
    public static final int TILE_DOOR;
    public static final int TILE_KEY;
    public static final int ITEM_HEALTH;
    public static final int ITEM_SHIELD;
    public static final int ITEM_SPEED;
    public static final int MODE_HARD;
    public static final int SCREEN_TITLE;
    public static final int SCREEN_HELP;
    public static final int SCREEN_SCORES;
    public static final int SCREEN_GAME;
    public static final int SOUND_HIT;
    public static final int SOUND_MUSIC;
    public static final int SOUND_EFFECTS;
    public static final int[][] directionVectors;
    private static final int MAX_LIVES;
    private static final int MAX_LEVEL;
    private boolean appendNext;

    public final void drawScreen(Graphics graphics) {
        int indicatorIndex = cameraY;
        // Nothing is drawn while inactive, unless the level screen has finished.
        if (!active && !game.levelScreen.finished) {
            return;
        }
        // Background: plain colour, logo screen or tiled pattern
        if (!game.levelScreen.finished) {
            graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
            if (playerY == 0) {
                graphics.setColor(80);
                graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
            } else if (playerY == 2) {
                graphics.setColor(16579836);
                graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                // The image is drawn only when images[imageIndex] is loaded; otherwise the plain
                // fill stays.
                if (images[imageIndex] != null) {
                    int offset = 0;
                    drawImageAligned(graphics, colorGreen, game.centerX, 0, 17);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                }
            } else if (images[firstSlot] != null) {
                int rowY2 = frameLimit;
                // Two spare tiles per row and column cover partial tiles at both edges when the
                // pattern starts at a non-zero offset. A 176 px screen with 32 px tiles gets 7
                // columns. Tiles whose corner falls off screen are skipped.
                int columns = game.screenWidth / directionVectors[colorRed][2] + 2;
                int rows = game.screenHeight / directionVectors[colorRed][3] + 2;
                for (int row2 = 0; row2 < rows; row2++) {
                    int colX = frameCounter;
                    for (int col = 0; col < columns; col++) {
                        if (colX < game.screenWidth && rowY2 < game.screenHeight) {
                            drawImageAligned(graphics, colorRed, colX, rowY2, 20);
                        }
                        colX += directionVectors[colorRed][2];
                    }
                    rowY2 += directionVectors[colorRed][3];
                }
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
            } else {
                graphics.setColor(1194929);
                graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
            }
        }
        // Text starts black in the first font. Some states change the colour before drawing.
        graphics.setColor(0);
        graphics.setFont(game.fonts[0]);
        // Each case draws its content and soft-key arrows, then returns. A playerY outside 0..28
        // leaves only the background.
        switch (playerY) {
            case 0:
                drawItemList(graphics, 0, game.playAreaBottom);
                // -1 leaves that soft key without an arrow.
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, -1);
                return;
            case 1:
                drawItemList(graphics, 0, game.playAreaBottom);
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            case 2: {
                // The title sits one and a half line heights above the bottom. Below 116 px it is
                // tightened to one line plus 2. With line 12, a bottom of 200 gives 182 and a
                // bottom of 100 gives 86. The prompt is then drawn 15 px lower.
                int titleY = game.playAreaBottom - game.fontLineHeights[0] - (game.fontLineHeights[0] >> 1);
                if (game.playAreaBottom < 116) {
                    titleY = game.playAreaBottom - game.fontLineHeights[0] - 2;
                }
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textPrompt), game.centerX, titleY + 15, 17, 0, 0, false);
                int listTop;
                if (game.playAreaBottom < 116) {
                    listTop = 0;
                } else {
                    listTop = game.fontLineHeights[0] + 2;
                }
                drawItemList(graphics, listTop + directionVectors[colorGreen][3], titleY);
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.SELECT_SLOT);
                return;
            }
            case 3: {
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId40), 3);
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                int topY3 = MAX_LEVEL;
                int bottom2 = game.playAreaBottom;
                int width;
                // The column is the screen width less 8 px of margins and a 46 px strip on the
                // right, capped at 160. A 176 px screen gives 122, and 240 gives 160.
                if ((width = game.screenWidth + -8 - 46) > 160) {
                    width = 160;
                }
                int x3 = 4 + (width >> 1);
                // This centres a block seven pitches tall between MAX_LEVEL and playAreaBottom.
                // That block is four rows two pitches apart plus the last row. With top 30, bottom
                // 200 and pitch 16, the first row is at 30+85-56 = 59.
                int row1Y3 = topY3 + (bottom2 - topY3 >> 1) - ((lineSpacing * 7) >> 1);
                drawOptionRow(graphics, cellWidths[playerY][0], x3, row1Y3, width, cursor2 == 0, LocalizedText.textId42, LocalizedText.textOptionHelp, -1, -1, -1, attributes[6]);
                int row2Y3 = row1Y3 + (lineSpacing << 1);
                drawOptionRow(graphics, cellWidths[playerY][1], x3, row2Y3, width, cursor2 == 1, LocalizedText.textId47, LocalizedText.textId48, LocalizedText.textId49, -1, -1, attributes[11]);
                int row3Y2 = row2Y3 + (lineSpacing << 1);
                drawOptionRow(graphics, cellWidths[playerY][2], x3, row3Y2, width, cursor2 == 2 ? true : false, LocalizedText.textId47, LocalizedText.textId48, LocalizedText.textId49, -1, -1, attributes[9]);
                int row4Y2 = row3Y2 + (lineSpacing << 1);
                drawItemFrame(graphics, LocalizedText.getText(0, cellWidths[playerY][3]), x3, row4Y2, width, 0, cursor2 == 3 ? true : false);
                // A non-zero attributes[6] swaps the indicator from cameraY's image to
                // cameraZoom's. The other option pages repeat this swap.
                if (attributes[6] != 0) {
                    indicatorIndex = cameraZoom;
                }
                // The subtraction binds before the shift, which puts the indicator midway between
                // the column's right edge and the screen edge. At 176 px the column ends at 126,
                // so x is 176-25 = 151.
                drawImageAligned(graphics, indicatorIndex, game.screenWidth - (game.screenWidth - (x3 + (width >> 1)) >> 1), game.centerY, 33);
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 4: {
                StringBuffer buffer = new StringBuffer();
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId36), game.centerY >> 1);
                // The text is left-aligned in a centred box eight W's wide, so it doesn't shift as
                // it grows.
                int textWidth = game.stringWidth2("WWWWWWWW", 0);
                int x4 = game.centerX - (textWidth >> 1);
                // statusText must be non-null in this state, because its length is read without a
                // check.
                if (statusText.length() > 0) {
                    buffer.append(statusText.toString());
                }
                // When energy is 0 or less, "*" is appended and appendNext is set again on every
                // repaint.
                if (energy <= 0) {
                    buffer.append("*");
                    appendNext = true;
                }
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                game.drawText(graphics, buffer.toString(), x4, game.centerY, 20, -1, 0, false);
                // The PAUSE_SLOT arrow is offered only once the text holds at least one character.
                if (statusText.length() >= 1) {
                    game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.PAUSE_SLOT);
                    return;
                } else {
                    game.drawSoftKeyArrows(graphics, -1, -1);
                    return;
                }
            }
            case 5:
            case 6:
            case 7:
                drawItemList(graphics, 0, game.playAreaBottom);
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            case 8: {
                int startY = game.centerY - (lineSpacing << 1);
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId158), game.centerX, startY, 17, -1, 0, false);
                int startY2 = startY + lineSpacing;
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId27), game.centerX, startY2, 17, -1, 0, false);
                drawItemList(graphics, startY2 + lineSpacing, -1);
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 9:
                drawTextLines(graphics, 0, -1, false);
                // The list starts below a block of bestScore lines centred on centerY. Four 14 px
                // lines put it at centerY+28.
                drawItemList(graphics, game.centerY + ((bestScore * cellSize) >> 1), -1);
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            case 10: {
                // The height left after the label band (MAX_LIVES) and four lines is split into
                // three equal gaps.
                int gap2 = (game.playAreaBottom - (MAX_LIVES + (lineSpacing << 2))) / 3;
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId23), gap2);
                drawItemList(graphics, gap2 + MAX_LIVES + gap2, game.playAreaBottom - gap2);
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 11: {
                String rangeText;
                // Entries are paged five at a time, and exitY picks the page. Page 1 with cursor 2
                // is entry 7.
                int baseIndex2 = exitY * 5;
                int selectedIndex2 = baseIndex2 + cursor2;
                int listHeight2 = lineSpacing * 5;
                int footerHeight2 = (cellSize << 2) - 4;
                // Four gaps share what is left after the label, five rows and a stat block four
                // cellSize tall less 4 px.
                int gap3 = (game.playAreaBottom - (MAX_LIVES + listHeight2 + footerHeight2)) / 4;
                if (exitY == 0) {
                    rangeText = "(5/10)";
                } else {
                    rangeText = "(10/10)";
                }
                drawLabel(graphics, new StringBuffer(String.valueOf(LocalizedText.getText(0, LocalizedText.textId87 + activeGroup))).append(rangeText).toString(), gap3);
                int width;
                if ((width = (game.screenWidth - 8) - 46) > 160) {
                    width = 160;
                }
                int x5 = 4 + (width >> 1);
                int rowY3 = gap3 + (MAX_LIVES + gap3);
                for (int row3 = 0; row3 < 5; row3++) {
                    String rowText;
                    // The second flag is tested first, so when it is set the fixed textId92 label
                    // is shown whatever the first flag holds. Only an entry with the first flag
                    // set and the second clear shows its name and cost.
                    if (cellUnlocked[activeGroup][baseIndex2 + row3][1]) {
                        rowText = LocalizedText.getText(0, LocalizedText.textId92);
                    } else if (!cellUnlocked[activeGroup][baseIndex2 + row3][0]) {
                        rowText = "---";
                    } else {
                        rowText = new StringBuffer(String.valueOf(LocalizedText.getText(0, cellCosts[activeGroup][baseIndex2 + row3][0]))).append("  ").append(fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId112), cellCosts[activeGroup][baseIndex2 + row3][6])).toString();
                    }
                    drawItemFrame(graphics, rowText, x5, rowY3, width, 0, cursor2 == row3 ? true : false);
                    rowY3 += lineSpacing;
                }
                // Page arrows blink off every other phase when a background image is present
                int arrowY2;
                // Bit 4 of frameIndex flips every 4 frames, so the arrows are hidden for 4 frames
                // and shown for 4. Without an image in firstSlot they are always drawn. Both
                // branches leave arrowY2 equal to rowY3.
                if ((GameCanvas.frameIndex & 4) != 0 && images[firstSlot] != null) {
                    arrowY2 = rowY3;
                } else {
                    // rowY3 is now one pitch below the fifth row, so stepping back two and a half
                    // pitches puts the arrow at the list's vertical middle. With the list top at
                    // 40 and a 16 px pitch, rowY3 is 120 and the arrow goes at 80.
                    int arrowY3 = (rowY3 - ((lineSpacing << 1) + (lineSpacing >> 1)));
                    // Page 0 shows only the barHeight arrow at the column's right edge. Other
                    // pages show only the barWidth arrow at its left edge.
                    if (exitY == 0) {
                        drawImageAligned(graphics, barHeight, x5 + (width >> 1), arrowY3, 3);
                    } else {
                        drawImageAligned(graphics, barWidth, x5 - (width >> 1), arrowY3, 3);
                    }
                    arrowY2 = arrowY3 + ((lineSpacing << 1) + (lineSpacing >> 1));
                }
                if (attributes[6] != 0) {
                    indicatorIndex = cameraZoom;
                }
                drawImageAligned(graphics, indicatorIndex, game.screenWidth - (game.screenWidth - (x5 + (width >> 1)) >> 1), game.centerY, 33);
                // Bars and the credit line appear only for an entry whose first flag is set.
                // Stored values are scaled by 10 for the bars, so 7 draws as 70.
                if (cellUnlocked[activeGroup][selectedIndex2][0]) {
                    int y1 = arrowY2 + gap3;
                    drawAttributeBars(graphics, y1, cellSize << 2, false, cellCosts[activeGroup][selectedIndex2][1] * 10, cellCosts[activeGroup][selectedIndex2][2] * 10, cellCosts[activeGroup][selectedIndex2][3] * 10, cellCosts[activeGroup][selectedIndex2][4] * 10, cellCosts[activeGroup][selectedIndex2][5] * 10, -1, -1, -1, -1, -1);
                    int ammoValue = ammo;
                    String creditsText2 = fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId111), credits);
                    // The credit line's y comes from ammo, not from this layout.
                    game.drawText(graphics, creditsText2, game.centerX + 4, ammoValue, 20, -1, 0, false);
                }
                // A pending message (itemX not -1) wins over the confirm dialog, so the two are
                // never drawn in the same frame.
                if (itemX != -1) {
                    if (bestScore == 0) {
                        // The text is wrapped only while bestScore is 0. The box below is
                        // cellSize*(bestScore+1) tall, so 3 at 14 px gives 56.
                        wrapText(LocalizedText.getText(0, itemX), game.screenWidth - 16, 0, 0, game.playAreaBottom);
                    }
                    int boxWidth = game.screenWidth - 16;
                    int boxHeight = cellSize * (bestScore + 1);
                    int boxTop = game.centerY - (boxHeight >> 1);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    GameCanvas.fillGradientRect(graphics, game.centerX - (boxWidth >> 1), boxTop, boxWidth, boxHeight, 170, 0);
                    graphics.setColor(16777215);
                    graphics.drawRect(game.centerX - (boxWidth >> 1), boxTop, boxWidth, boxHeight);
                    drawTextLines(graphics, 0, -1, false);
                } else if (ready) {
                    int nameWidth;
                    int arrowX;
                    int width2 = 8 + game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId91), 0);
                    int height3 = lineSpacing * 3;
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    GameCanvas.fillGradientRect(graphics, game.centerX - (width2 >> 1), game.centerY - (height3 >> 1), width2, height3, 170, 0);
                    graphics.setColor(16777215);
                    graphics.drawRect(game.centerX - (width2 >> 1), game.centerY - (height3 >> 1), width2, height3);
                    // playerX 0 highlights the left choice. The fill is 4 px wider than the chosen
                    // word and starts 2 px before it. A 30 px word on the right gets a fill from
                    // centerX+6 that is 34 wide. The fill is drawn before the text so the words
                    // stay on top.
                    if (playerX == 0) {
                        nameWidth = 4 + game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId29), 0);
                        arrowX = (game.centerX - 8) - nameWidth + 2;
                    } else {
                        nameWidth = 4 + game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId28), 0);
                        arrowX = game.centerX + 8 + -2;
                    }
                    // 16744480 is 0xFF8020, the highlight behind the chosen word.
                    graphics.setColor(16744480);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics.fillRect(arrowX, game.centerY - 1, nameWidth, game.fontLineHeights[0] + 2);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId91), game.centerX, game.centerY - lineSpacing, 17, -1, 0, false);
                    // textId29 is right-aligned to end 8 px left of centre, and textId28 starts 8
                    // px right of it.
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId29), game.centerX - 8, game.centerY, 24, -1, 0, false);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId28), game.centerX + 8, game.centerY, 20, -1, 0, false);
                }
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 12: {
                int listHeight3 = (cellSize * 5) - 4;
                // The footer has one row per entry of cellWidths[playerY], so the gaps shrink as
                // that table grows.
                int footerHeight3 = lineSpacing * cellWidths[playerY].length;
                int gap4 = (game.playAreaBottom - (MAX_LIVES + listHeight3 + footerHeight3)) / 4;
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId24), gap4);
                int listY3 = gap4 + (MAX_LIVES + gap4);
                drawStatPanel(graphics, 4, listY3, -1, listHeight3);
                int width;
                if ((width = (game.screenWidth - 8) - 46) > 160) {
                    width = 160;
                }
                int x6 = 4 + (width >> 1);
                int y = listY3 + (listHeight3 + gap4);
                for (int row4 = 0; row4 < cellWidths[playerY].length; row4++) {
                    drawItemFrame(graphics, LocalizedText.getText(0, cellWidths[playerY][row4]), x6, y, width, 0, cursor2 == row4 ? true : false);
                    y += lineSpacing;
                }
                if (attributes[6] != 0) {
                    indicatorIndex = cameraZoom;
                }
                drawImageAligned(graphics, indicatorIndex, game.screenWidth - (game.screenWidth - (x6 + (width >> 1)) >> 1), y - lineSpacing, 33);
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 13: {
                String rangeText;
                // bossHealth picks the page and shieldTime the group. Rows advance margin+3 and
                // are drawn 6 px above their slot. A name and the stat bars need only the second
                // flag.
                int baseIndex3 = bossHealth * 5;
                int selectedIndex3 = baseIndex3 + cursor2;
                int listHeight4 = margin * 5;
                int footerHeight4 = cellSize << 2;
                int statHeight = (cellSize * 3) + 5;
                int gap5 = (game.playAreaBottom - (MAX_LIVES + footerHeight4 + listHeight4 + statHeight)) / 5;
                if (bossHealth == 0) {
                    rangeText = "(5/10)";
                } else {
                    rangeText = "(10/10)";
                }
                int y2 = gap5;
                drawLabel(graphics, new StringBuffer(String.valueOf(LocalizedText.getText(0, LocalizedText.textId87 + shieldTime))).append(rangeText).toString(), y2);
                int y3 = y2 + (MAX_LIVES + gap5);
                drawNamePanel(graphics, 4, y3, -1, footerHeight4);
                int width;
                if ((width = (game.screenWidth - 8) - 46) > 160) {
                    width = 160;
                }
                int x7 = 4 + (width >> 1);
                int y4 = y3 + (gap5 + footerHeight4);
                for (int row5 = 0; row5 < 5; row5++) {
                    String rowText;
                    if (cellUnlocked[shieldTime][baseIndex3 + row5][1]) {
                        rowText = LocalizedText.getText(0, cellCosts[shieldTime][baseIndex3 + row5][0]);
                    } else {
                        rowText = "---";
                    }
                    drawItemFrame(graphics, rowText, x7, y4 + -6, width, 0, cursor2 == row5);
                    y4 += margin + 3;
                }
                int arrowY;
                if ((GameCanvas.frameIndex & 4) != 0 && images[firstSlot] != null) {
                    arrowY = y4;
                } else {
                    arrowY = (y4 - ((lineSpacing << 1) + (lineSpacing >> 1)));
                    if (bossHealth == 0) {
                        drawImageAligned(graphics, barHeight, x7 + (width >> 1), arrowY, 3);
                    } else {
                        drawImageAligned(graphics, barWidth, x7 - (width >> 1), arrowY, 3);
                    }
                    y4 = arrowY + ((lineSpacing << 1) + (lineSpacing >> 1));
                }
                if (attributes[6] != 0) {
                    indicatorIndex = cameraZoom;
                }
                drawImageAligned(graphics, indicatorIndex, game.screenWidth - (game.screenWidth - (x7 + (width >> 1)) >> 1), y4 - lineSpacing, 33);
                int y5 = y4 + (gap5 - 5);
                if (cellUnlocked[shieldTime][selectedIndex3][1]) {
                    drawAttributeBarsCompact(graphics, y5, statHeight, false, cellCosts[shieldTime][selectedIndex3][1] * 10, cellCosts[shieldTime][selectedIndex3][2] * 10, cellCosts[shieldTime][selectedIndex3][3] * 10, cellCosts[shieldTime][selectedIndex3][4] * 10, cellCosts[shieldTime][selectedIndex3][5] * 10, -1, -1, -1, -1, -1);
                }
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 14: {
                int listHeight5 = (cellSize * 5) - 4;
                int startY3 = 0;
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId94), 3);
                int listY4 = 3 + (MAX_LIVES + lineSpacing);
                drawStatPanel(graphics, 4, listY4, -1, listHeight5);
                int boxY = listY4 + listHeight5;
                int boxW = game.screenWidth - 4;
                int boxH = (cellSize * 5) + 8;
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                GameCanvas.fillGradientRect(graphics, 2, boxY, boxW, boxH, 170, 0);
                graphics.setColor(16777215);
                graphics.drawRect(2, boxY, boxW, boxH);
                int boxY2 = boxY + 4;
                for (int row6 = 0; row6 < 5; row6++) {
                    int attributeLevel;
                    int bonusLevel;
                    StringBuffer buffer2 = new StringBuffer();
                    buffer2.append(LocalizedText.getText(0, game.levelScreen.stats[row6][0]));
                    buffer2.append(new StringBuffer(" ").append(LocalizedText.getText(0, LocalizedText.textId53)).toString());
                    // Levels show as one digit: 57 shows 5, and 100 or more shows 9. The bonus in
                    // brackets is capped the same way.
                    if ((attributeLevel = attributes[row6 + 0] / 10) >= 10) {
                        attributeLevel = 9;
                    }
                    buffer2.append(new StringBuffer(" ").append(attributeLevel).toString());
                    if ((bonusLevel = computeBonus(row6 + 0) / 10) >= 10) {
                        bonusLevel = 9;
                    }
                    buffer2.append(new StringBuffer("(").append(bonusLevel).append(") / EXP ").toString());
                    buffer2.append(new StringBuffer(String.valueOf(game.levelScreen.stats[row6][3])).append("%").toString());
                    game.drawText(graphics, buffer2.toString(), 6, boxY2, 20, -1, 0, false);
                    boxY2 += cellSize;
                }
                game.drawSoftKeyArrows(graphics, -1, GameCanvas.ACTION_SLOT);
                return;
            }
            case 15: {
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId17), game.centerX, 2, 17, -1, 0, false);
                String msg = LocalizedText.getText(0, LocalizedText.textId159 + comboCount);
                int y6 = 2 + cellSize + 2;
                game.drawText(graphics, msg, game.centerX, y6, 17, -1, 0, false);
                int msgW = game.stringWidth2(msg, 0);
                // comboCount pages run 0 to 3. The back arrow is hidden on page 0 and the forward
                // arrow on page 3.
                if (comboCount > 0) {
                    drawImageAligned(graphics, barWidth, (game.centerX - 4) - (msgW >> 1), y6, 24);
                }
                if (comboCount < 3) {
                    drawImageAligned(graphics, barHeight, game.centerX + 4 + (msgW >> 1), y6, 20);
                }
                drawTextLines(graphics, menuLength, 0, false);
                game.drawSoftKeyArrows(graphics, -1, GameCanvas.ACTION_SLOT);
                return;
            }
            case 16: {
                // Five gaps share the height left after the label band, two image rows sized from
                // cellSize2's image, and five lines.
                int gap6 = (game.playAreaBottom - ((MAX_LIVES + (directionVectors[cellSize2][2] << 1)) + (cellSize * 5))) / 5;
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId39), gap6);
                // This gives even spacing for five images: six equal gaps. A 176 px screen with 24
                // px images gets gaps of 9.
                int x8 = (game.screenWidth - (directionVectors[cellSize2][2] * 5)) / 6;
                // bossActive switches to the second image set and shifts the panel index by 10, so
                // cursor 0..9 becomes 10..19.
                int imgBase = bossActive ? cellGap : cellSize2;
                int y7 = MAX_LIVES + (gap6 << 1);
                for (int row7 = 0; row7 < 2; row7++) {
                    int cellX = x8;
                    for (int col2 = 0; col2 < 5; col2++) {
                        drawImageAligned(graphics, imgBase + (row7 * 5) + col2, cellX, y7, 20);
                        // Cursor numbers run row by row, so row 1, column 2 is cursor 7. The red
                        // (0xFF0000) frame sits 1 px outside the image.
                        if (cursor2 == (row7 * 5) + col2) {
                            graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                            GameCanvas.drawBorderedRect(graphics, cellX - 1, y7 - 1, directionVectors[imgBase][2] + 1, directionVectors[imgBase][3] + 1, 16711680);
                        }
                        cellX += directionVectors[imgBase][2] + x8;
                    }
                    y7 += directionVectors[imgBase][3] + gap6;
                }
                if ((GameCanvas.frameIndex & 4) == 0 || images[firstSlot] == null) {
                    // This puts the side arrows midway in the gap between the two image rows. With
                    // top 40, rows 24 tall and a gap of 10, the arrows sit at 40+24+5 = 69.
                    int arrowY = y7 - ((directionVectors[imgBase][3] + gap6) + (gap6 >> 1));
                    drawImageAligned(graphics, barWidth, 2, arrowY, 6);
                    drawImageAligned(graphics, barHeight, game.screenWidth - 2, arrowY, 10);
                }
                drawStatPanel(graphics, x8, y7, bossActive ? cursor2 + 10 : cursor2, (game.playAreaBottom - y7) - gap6);
                if (ready) {
                    int nameWidth2;
                    int arrowX2;
                    int width3 = 8 + game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId71), 0);
                    int height4 = lineSpacing * 3;
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    GameCanvas.fillGradientRect(graphics, game.centerX - (width3 >> 1), game.centerY - (height4 >> 1), width3, height4, 170, 0);
                    graphics.setColor(16777215);
                    graphics.drawRect(game.centerX - (width3 >> 1), game.centerY - (height4 >> 1), width3, height4);
                    if (playerX == 0) {
                        nameWidth2 = 4 + game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId29), 0);
                        arrowX2 = (game.centerX - 8) - nameWidth2 + 2;
                    } else {
                        nameWidth2 = 4 + game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId28), 0);
                        arrowX2 = game.centerX + 8 + -2;
                    }
                    graphics.setColor(16744480);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics.fillRect(arrowX2, game.centerY - 1, nameWidth2, game.fontLineHeights[0] + 2);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId71), game.centerX, game.centerY - lineSpacing, 17, -1, 0, false);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId29), game.centerX - 8, game.centerY, 24, -1, 0, false);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId28), game.centerX + 8, game.centerY, 20, -1, 0, false);
                }
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 17: {
                int gap7 = (game.playAreaBottom - (MAX_LIVES + (lineSpacing * 5))) / 3;
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId72 + counter), gap7);
                int listY5 = gap7 + MAX_LIVES;
                int bottom3 = game.playAreaBottom;
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                if (!ready) {
                    int rowY4 = listY5 + (bottom3 - listY5 >> 1) - ((lineSpacing * 5) >> 1);
                    for (int row8 = 0; row8 < 5; row8++) {
                        // There are five entries per page, and counter picks the page. highScores
                        // has ten slots, all starting at -1, which covers two pages. An entry's
                        // icon is drawn only when its value is 0 or more, offset from animPhase.
                        int index = row8 + (counter * 5);
                        if (enemyAlive[index]) {
                            drawItemFrame(graphics, LocalizedText.getText(0, LocalizedText.textId73 + index), game.centerX, rowY4, 300, 0, cursor2 == row8 ? true : false);
                            if (highScores[index] > -1) {
                                drawImageAligned(graphics, animPhase + highScores[index], (game.centerX - 150) + 5, rowY4 + 1 + (cellSize >> 1), 6);
                            }
                        } else {
                            drawItemFrame(graphics, "---", game.centerX, rowY4, 300, 0, cursor2 == row8 ? true : false);
                        }
                        rowY4 += lineSpacing;
                    }
                    if ((GameCanvas.frameIndex & 4) == 0 || images[firstSlot] == null) {
                        int arrowY4 = rowY4 - ((lineSpacing << 1) + (lineSpacing >> 1));
                        if (counter == 0) {
                            int listY2;
                            // On a 176 px screen the arrow would land at 88+155 = 243, off the
                            // screen. It is clamped so its centre stays half the image width
                            // inside the edge. The left arrow below is clamped the same way.
                            if ((listY2 = game.centerX + 150 + 5) > game.screenWidth - (directionVectors[barHeight][2] >> 1)) {
                                listY2 = game.screenWidth - (directionVectors[barHeight][2] >> 1);
                            }
                            drawImageAligned(graphics, barHeight, listY2, arrowY4, 3);
                        } else {
                            int listY;
                            if ((listY = (game.centerX - 150) - 5) < directionVectors[barHeight][2] >> 1) {
                                listY = directionVectors[barHeight][2] >> 1;
                            }
                            drawImageAligned(graphics, barWidth, listY, arrowY4, 3);
                        }
                    }
                } else {
                    int nameWidth2;
                    int arrowX2;
                    int width4 = game.screenWidth - 20;
                    // The box holds seven cellSize lines plus the choice row and is shifted 20 px
                    // below centre. Text starts 5 px inside its top.
                    int height5 = (cellSize << 3) + 4 + 20;
                    GameCanvas.fillGradientRect(graphics, game.centerX - (width4 >> 1), (game.centerY - (height5 >> 1)) + 20, width4, height5, 170, 0);
                    graphics.setColor(16777215);
                    graphics.drawRect(game.centerX - (width4 >> 1), (game.centerY - (height5 >> 1)) + 20, width4, height5);
                    int y8 = (game.centerY - (height5 >> 1)) + 25;
                    game.drawText(graphics, LocalizedText.getText(0, stageTable[difficulty][0]), game.centerX, y8, 17, -1, 0, false);
                    int y9 = y8 + cellSize;
                    game.drawText(graphics, fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId69), stageTable[difficulty][1]), game.centerX, y9, 17, -1, 0, false);
                    int y10 = y9 + cellSize;
                    game.drawText(graphics, fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId66), stageTable[difficulty][2]), game.centerX, y10, 17, -1, 0, false);
                    int y11 = y10 + cellSize;
                    game.drawText(graphics, fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId67), stageTable[difficulty][3]), game.centerX, y11, 17, -1, 0, false);
                    int y12 = y11 + cellSize;
                    game.drawText(graphics, fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId68), stageTable[difficulty][4]), game.centerX, y12, 17, -1, 0, false);
                    int y13 = y12 + cellSize;
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId83 + stageTable[difficulty][5]), game.centerX, y13, 17, -1, 0, false);
                    int y14 = y13 + cellSize;
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId70), game.centerX, y14, 17, -1, 0, false);
                    int y15 = y14 + cellSize + 4;
                    if (playerX == 0) {
                        nameWidth2 = 4 + game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId29), 0);
                        arrowX2 = (game.centerX - 8) - nameWidth2 + 2;
                    } else {
                        nameWidth2 = 4 + game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId28), 0);
                        arrowX2 = game.centerX + 8 + -2;
                    }
                    graphics.setColor(16744480);
                    graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics.fillRect(arrowX2, y15 - 1, nameWidth2, game.fontLineHeights[0] + 2);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId29), game.centerX - 8, y15, 24, -1, 0, false);
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId28), game.centerX + 8, y15, 20, -1, 0, false);
                }
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 18: {
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId65), 3);
                int minY = MAX_LEVEL;
                int startY4 = minY + (game.playAreaBottom - minY >> 1) - ((lineSpacing * 5) >> 1);
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                for (int row9 = 0; row9 < 5; row9++) {
                    int topY;
                    StringBuffer buffer3 = new StringBuffer();
                    buffer3.append(LocalizedText.getText(0, game.levelScreen.stats[row9][0]));
                    buffer3.append(" +");
                    // The shown percent is stats[3] plus 100 for each step of stats[4], so 40 with
                    // 1 shows "+140%". When stats[4] is 0 and stats[2] equals stats[3], it shows
                    // +0.
                    if (game.levelScreen.stats[row9][4] != 0 || game.levelScreen.stats[row9][2] != game.levelScreen.stats[row9][3]) {
                        topY = game.levelScreen.stats[row9][3] + (game.levelScreen.stats[row9][4] * 100);
                    } else {
                        topY = 0;
                    }
                    buffer3.append(topY);
                    buffer3.append("%  ");
                    // The extra spaces leave room for the icon drawn right-aligned 4 px inside the
                    // right end of the 300 px row.
                    if (game.levelScreen.stats[row9][4] > 0) {
                        buffer3.append("  ");
                    }
                    drawItemFrame(graphics, buffer3.toString(), game.centerX, startY4, 300, 0, false);
                    if (game.levelScreen.stats[row9][4] > 0) {
                        drawImageAligned(graphics, gridOriginX, game.centerX + 150 + -4, startY4 + (lineSpacing >> 1), 10);
                    }
                    startY4 += lineSpacing;
                }
                game.drawSoftKeyArrows(graphics, GameCanvas.LEFT_SLOT, -1);
                return;
            }
            case 19: {
                int startY5 = game.centerY - lineSpacing;
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId27), game.centerX, startY5, 17, -1, 0, false);
                drawItemList(graphics, lineSpacing << 1, game.playAreaBottom);
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 20:
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId37), game.centerX, game.centerY - cellSize, 17, -1, 0, false);
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId38), game.centerX, game.centerY + cellSize, 17, -1, 0, false);
                game.drawSoftKeyArrows(graphics, -1, -1);
                return;
            case 21:
                drawLabel(graphics, LocalizedText.getText(0, LocalizedText.textId19), 4);
                drawTextLines(graphics, menuLength, 0, false);
                game.drawSoftKeyArrows(graphics, -1, GameCanvas.ACTION_SLOT);
                return;
            case 22: {
                int gap;
                // Framed panel: corner images joined by lines
                graphics.setColor(16763447);
                // Anchors 20, 24, 36 and 40 are the MIDP TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and
                // BOTTOM|RIGHT values, each placing a corner 8 px inside.
                drawImageAligned(graphics, itemSlotN, 8, 8, 20);
                drawImageAligned(graphics, itemSlotO, game.screenWidth - 8, 8, 24);
                drawImageAligned(graphics, itemSlotP, 8, game.playAreaBottom - 8, 36);
                drawImageAligned(graphics, cameraX, game.screenWidth - 8, game.playAreaBottom - 8, 40);
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                // The inner outline starts 11 px in, and its right and bottom edges end 12 px in
                // (screenWidth-12, playAreaBottom-12).
                graphics.drawRect(11, 11, game.screenWidth - 23, game.playAreaBottom - 23);
                // Edge lines run between the corner images. Horizontal lines start after the
                // top-left image's width and stop before the top-right's. Both vertical lines use
                // the top-left and bottom-left heights.
                int startX = 8 + directionVectors[itemSlotN][2];
                int startY6 = 0;
                int endX = (game.screenWidth - 8) - directionVectors[itemSlotO][2];
                graphics.drawLine(startX, 8, endX, 8);
                int i10 = game.playAreaBottom - 8;
                graphics.drawLine(startX, i10, endX, i10);
                int topY4 = 8 + directionVectors[itemSlotN][3];
                int bottomY = (game.playAreaBottom - 8) - directionVectors[itemSlotP][3];
                graphics.drawLine(8, topY4, 8, bottomY);
                int i11 = game.screenWidth - 8;
                graphics.drawLine(i11, topY4, i11, bottomY);
                // Stage 0 adds a line, so six lines share five gaps instead of five sharing four.
                // With a bottom of 200 and lines of 14, the gap is (180-84)/5 = 19 instead of
                // (180-70)/4 = 27.
                if (currentStage == 0) {
                    gap = ((game.playAreaBottom - 20) - (cellSize * 6)) / 5;
                } else {
                    gap = ((game.playAreaBottom - 20) - (cellSize * 5)) / 4;
                }
                int y16 = gap + 10;
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId20), game.centerX, y16, 17, -1, 0, false);
                int y17 = y16 + cellSize;
                game.drawText(graphics, LocalizedText.getText(0, stageTable[difficulty][0]), game.centerX, y17, 17, -1, 0, false);
                if (currentStage == 0) {
                    y17 += cellSize + gap;
                    game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId109), game.centerX, y17, 17, -1, 0, false);
                }
                int baseIdx = animSpeed;
                String line1 = fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId110), stageTable[difficulty][2 + currentStage]);
                int creditColor = credits;
                // Unless active2 is set, the line shows the balance after paying this stage's
                // price. 500 credits with a price of 120 shows 380.
                if (!active2) {
                    creditColor -= stageTable[difficulty][2 + currentStage];
                }
                String line2 = fillPlaceholder(LocalizedText.getText(0, LocalizedText.textId111), creditColor);
                int maxWidth2 = Math.max(game.stringWidth2(line1, 0), game.stringWidth2(line2, 0));
                // This centres the icon, a 16 px space and the wider of the two lines on
                // centerX+4.
                int imgX = (game.centerX + 4) - ((maxWidth2 + directionVectors[baseIdx][2]) + 16 >> 1);
                int y19 = y17 + (cellSize + gap);
                // On stage 0 the icon blinks every 500 ms until it has blinked a few times
                if (currentStage == 0) {
                    // In an on phase lastTick moves one past lastFrame at most once, and the next
                    // off phase copies it back into lastFrame. Starting from equal counters, the
                    // icon is hidden in two off phases and then stays drawn once lastFrame exceeds
                    // 2. A phase with no repaint is not counted.
                    if (System.currentTimeMillis() / 500L % 2L == 0L || lastFrame > 2) {
                        if (lastTick == lastFrame) {
                            lastTick++;
                        }
                        drawImageAligned(graphics, baseIdx + currentStage, imgX, y19 + cellSize, 6);
                    } else {
                        lastFrame = lastTick;
                        if (lastFrame > 2) {
                            drawImageAligned(graphics, baseIdx + currentStage, imgX, y19 + cellSize, 6);
                        }
                    }
                } else {
                    drawImageAligned(graphics, baseIdx + currentStage, imgX, y19 + cellSize, 6);
                }
                int textX = imgX + (directionVectors[baseIdx][2] + 16);
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                game.drawText(graphics, line1, textX, y19, 20, -1, 0, false);
                game.drawText(graphics, line2, textX, y19 + cellSize, 20, -1, 0, false);
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId108), game.centerX, y19 + cellSize + cellSize + gap, 17, -1, 0, false);
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, -1);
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
                int startY7 = game.centerY - (lineSpacing << 1);
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId154), game.centerX, startY7, 17, -1, 0, false);
                int startY8 = startY7 + lineSpacing;
                game.drawText(graphics, LocalizedText.getText(0, LocalizedText.textId155), game.centerX, startY8, 17, -1, 0, false);
                drawItemList(graphics, startY8 + lineSpacing, -1);
                game.drawSoftKeyArrows(graphics, GameCanvas.RIGHT_SLOT, GameCanvas.ACTION_SLOT);
                return;
            }
            case 27:
                game.drawCurrentMenu(graphics);
                return;
            case 28:
                drawItemList(graphics, 0, game.playAreaBottom);
                return;
            default:
                return;
        }
    }

}
