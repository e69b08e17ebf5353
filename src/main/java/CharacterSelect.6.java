import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class CharacterSelect {

    private static int imageIndex;

    // Main canvas reference
    private final GameCanvas game;

    public int difficulty;
    private int hitCount = 0;
    private int lastSettingValue;
    public int currentSlot = 0;
    private int pauseTimer = 0;

    public static final int STATE_MENU;
    public static final int STATE_OVER;
    public static final int ITEM_COUNT;

    private int lastIndex2;
    private boolean advanceRequested;
    private int lastIndex;

    private static int[][][] cellCosts;
    private boolean[][][] cellUnlocked; // [col][row][0] and [col][row][1], saved with the game

    private int savedRow = 0;

    private boolean locked;
    private static char[][] keyChars; // characters per digit key for multi-tap entry

    private static int[] groupSizes;
    public static final int ROWS;

    public int coins;
    private static int[] cursorIndices;
    private boolean hintOn = false;
    private boolean muted = false;

    public Image backBuffer = null;
    private int cursorX;               // loading progress, 0..100
    private int labelWidth;        // maximum label width for layout

    private boolean active = false;
    private boolean charPressed;   // valid character key was pressed
    private char keyChar;      // character mapped from the pressed key
    private boolean charReady;
    public int[] attributes;
    private int[] freeSlots = new int[7]; // -1 marks a slot already taken

    public static final int STATE_LOGO;

    private int bonus = 0;
    private int[] highScores = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static final String[] imagePaths;
    private StringBuffer[] lines = null;
    private boolean[] enemyAlive;

    private boolean active2;
    private boolean dirty = false;

    private boolean clearScreen;
    private boolean ready;
    private boolean pending;
    private boolean done;

    private boolean hasSave;
    private String playerName;
    private int credits;
    private int[] enemyTypes;      // key codes accepted for text entry


    /**
     * Picks a random entry of freeSlots that is still free, makes it the
     * current slot and marks it as taken (-1).
     */
    private void takeFreeSlot() {
        // Requires at least one entry that is not -1; otherwise this scan never ends. Starting at
        // a random index and stepping forward with wrap-around picks a free entry in at most 7
        // steps.
        int i = GameCanvas.randomInt(7);
        while (freeSlots[i] == -1) {
            if (++i >= 7) i = 0;
        }
        // The slot value is stored in both fields, and the entry is then set to -1 so it cannot be
        // drawn again.
        currentSlot = savedRow = freeSlots[i];
        freeSlots[i] = -1;
    }

    /**
     * Loads the image at imagePaths[imageIndex] unless already loaded,
     * resetting the load step and the progress first.
     */
    public final void loadImage() {
        // Only resets the load step and progress when nothing is loaded yet. A failed load leaves
        // backBuffer null, so the next call tries again.
        if (backBuffer == null) {
            game.levelScreen.loadStep = 0;
            cursorX = 0;
            try {
                backBuffer = Image.createImage(imagePaths[imageIndex]);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the loading progress percentage (capped at 100) shown by
     * drawProgress() and requests a repaint.
     */
    public final void setProgress(int p) {
        // Only the upper bound is capped.
        if (p > 100) {
            cursorX = 100;
        } else {
            cursorX = p;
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
        // Multiplying before dividing keeps integer precision. For example, a width of 240 at 50%
        // gives (240 - 20) * 50 / 100 = 110 pixels inside the 220-pixel outline.
        int barWidth = (game.screenWidth - 20) * cursorX / 100;
        g.setColor(0x0000A0);
        g.fillRect(10, game.playAreaBottom - 20, barWidth, 10);
        g.setColor(0);
        g.drawRect(10, game.playAreaBottom - 20, game.screenWidth - 20, 10);
    }
    /** Drop the background Image reference and let GC reclaim it. */
    public final void releaseImage() {
        if (backBuffer != null) {
            backBuffer = null;
        }
    }

    /** Persist the game-wide settings store using RMS (record 1 only). */
    public final void saveSettings() {
        RecordStore rs = null;
        try {
            // Deleting first means the store is recreated empty, so the new data lands in record
            // 1, the first id a new store hands out. If the delete fails, the existing record 1 is
            // overwritten instead.
            RecordStore.deleteRecordStore("Settings");
        } catch (Exception e) {
        }
        try {
            rs = RecordStore.openRecordStore("Settings", true);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            // The field order here must match loadSettings exactly.
            ds.writeBoolean(game.hasSavedGame);
            ds.writeBoolean(game.titleVisible);
            ds.writeInt(SoundManager.volume);
            ds.writeBoolean(game.skipIntro);
            ds.writeBoolean(muted);
            ds.writeBoolean(hintOn);
            ds.writeInt(GameCanvas.counter);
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
            game.hasSavedGame = ds.readBoolean();
            game.titleVisible = ds.readBoolean();
            SoundManager.volume = ds.readInt();
            game.skipIntro = ds.readBoolean();
            muted = ds.readBoolean();
            hintOn = ds.readBoolean();
            GameCanvas.counter = ds.readInt();
            ds.close();
            return;
        } catch (Exception e) {
            // Only these four fall back to defaults. muted, hintOn and counter keep their current
            // values, and any fields read before the failure keep what was read.
            game.hasSavedGame = false;
            game.titleVisible = true;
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
            // The previous store is deleted before writing, so a failure during writing leaves no
            // SaveGame record at all.
            RecordStore.deleteRecordStore("SaveGame");
        } catch (Exception e) {
        }
        try {
            rs = RecordStore.openRecordStore("SaveGame", true);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            // The field order must match loadGame field for field, since the record has no tags or
            // version.
            ds.writeBoolean(hasSave);
            // writeUTF throws on a null playerName, which ends the save with nothing written.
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
            ds.writeInt(lastSettingValue);

            // Only columns 1, 3 and 4 of each of the 5 levels' stats are stored.
            for (int lvl = 0; lvl < 5; ++lvl) {
                ds.writeInt(game.levelScreen.stats[lvl][1]);
                ds.writeInt(game.levelScreen.stats[lvl][3]);
                ds.writeInt(game.levelScreen.stats[lvl][4]);
            }

            ds.writeInt(hitCount);
            ds.writeInt(difficulty);
            ds.writeInt(pauseTimer);
            ds.writeInt(currentSlot);
            ds.writeInt(savedRow);
            ds.writeInt(bonus);
            ds.writeInt(coins);

            int k;
            // 4 columns x 10 rows x 2 flags gives 80 booleans.
            for (k = 0; k < 4; ++k) {
                for (int row = 0; row < 10; ++row) {
                    ds.writeBoolean(cellUnlocked[k][row][0]);
                    ds.writeBoolean(cellUnlocked[k][row][1]);
                }
            }

            for (k = 0; k < 10; ++k) {
                ds.writeInt(highScores[k]);
            }

            for (k = 0; k < 10; ++k) {
                ds.writeBoolean(enemyAlive[k]);
            }

            ds.close();
            byte[] data = bs.toByteArray();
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
            // Collecting garbage first frees memory for the record's byte array.
            System.gc();
            byte[] data = rs.getRecord(1);
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
            hasSave = ds.readBoolean();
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
            lastSettingValue = ds.readInt();

            for (int lvl = 0; lvl < 5; ++lvl) {
                game.levelScreen.stats[lvl][1] = ds.readInt();
                game.levelScreen.stats[lvl][3] = ds.readInt();
                game.levelScreen.stats[lvl][4] = ds.readInt();
            }

            hitCount = ds.readInt();
            difficulty = ds.readInt();
            pauseTimer = ds.readInt();
            currentSlot = ds.readInt();
            savedRow = ds.readInt();
            bonus = ds.readInt();
            coins = ds.readInt();

            int k;
            for (k = 0; k < 4; ++k) {
                for (int row = 0; row < 10; ++row) {
                    cellUnlocked[k][row][0] = ds.readBoolean();
                    cellUnlocked[k][row][1] = ds.readBoolean();
                }
            }

            for (k = 0; k < 10; ++k) {
                highScores[k] = ds.readInt();
            }

            for (k = 0; k < 10; ++k) {
                enemyAlive[k] = ds.readBoolean();
            }

            ds.close();
        } catch (Exception e) {
            // Fields read before the failure keep their new values. Only the saved-game flag is
            // cleared.
            game.hasSavedGame = false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Stop the sound and switch to state 23. */
    public final void resetGame() {
        SoundManager.stop();
        select(23, 0);
    }

    /** Replace the first '#' placeholder in a format string with `value`. */
    public static String fillPlaceholder(String template, int value) {
        StringBuffer result = new StringBuffer(template);
        int idx;
        // 35 is '#'. The value is inserted at the '#' position, and then the first '#' in the
        // result is deleted. The digits and sign of an int never contain '#', so that is still the
        // original placeholder. For example, "Level #" with 3 gives "Level 3". Only the first '#'
        // is replaced.
        if ((idx = template.indexOf(35)) != -1) {
            result.insert(idx, value);
            result.deleteCharAt(result.toString().indexOf(35));
        }
        return result.toString();
    }

    /**
     * Sets labelWidth to the widest of five label strings, for layout.
     */
    private void computeMaxWidth() {
        int t2 = game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId54), 0);
        int key = game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId55), 0);
        // This local shadows the coins field; the field is not changed.
        int coins = game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId56), 0);
        int width4 = game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId57), 0);
        int width5 = game.stringWidth2(LocalizedText.getText(0, LocalizedText.textId58), 0);
        labelWidth = Math.max(t2, key);
        labelWidth = Math.max(labelWidth, coins);
        labelWidth = Math.max(labelWidth, width4);
        labelWidth = Math.max(labelWidth, width5);
    }

    /**
     * Compute the effective value (0..100) of the given attribute: its base
     * value plus ten times the cellCosts contribution of the four attributes
     * listed in cursorIndices, clamped at 100.
     */
    private int computeBonus(int catIndex) {
        int total = attributes[catIndex];

        for (int item = 0; item <= 3; ++item) {
            // Each attribute value is used as a row index into cellCosts, so it must lie within
            // that table's bounds. For example, a base of 40 with contributions 1, 0, 2 and 3
            // gives 40 + 60 = 100.
            total += cellCosts[item][attributes[cursorIndices[item]]][groupSizes[catIndex]] * 10;
        }

        if (total > 100) {
            total = 100;
        }

        return total;
    }

    /** Multi-tap text entry: maps repeated presses of a digit key to a character. */
    public final boolean handleKey(int keyCode) {
        if (!advanceRequested) {
            return false;
        } else {
            // Any key code listed in enemyTypes returns true, even when no character is produced.
            for (int i = 0; i < enemyTypes.length; ++i) {
                if (keyCode == enemyTypes[i]) {
                    // A key equal to enemyTypes[lastIndex] is accepted but ignored.
                    if (keyCode != enemyTypes[lastIndex]) {
                        char c = '\0';
                        // Pressing the same key again advances to its next character. A different
                        // key starts again at its first character.
                        if (keyCode == lastBonus) {
                            lastIndex2++;
                        } else if (keyCode != lastBonus) {
                            lastIndex2 = 0;
                        }
                        switch (keyCode) {
                            case '0':
                            case '1':
                                lastIndex2 = 0;
                                // Key codes are compared to char literals, so keyCode - 48 gives
                                // the digit row of keyChars. Keys 0 and 1 always give their first
                                // character.
                                c = keyChars[keyCode - 48][0];
                                break;
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '8':
                                // Wraps after index 6, so these rows of keyChars need at least 7
                                // entries.
                                if (lastIndex2 > 6) {
                                    lastIndex2 = 0;
                                }

                                c = keyChars[keyCode - 48][lastIndex2];
                                break;
                            case '7':
                            case '9':
                                // Wraps after index 8, so these rows need at least 9 entries.
                                if (lastIndex2 > 8) {
                                    lastIndex2 = 0;
                                }

                                c = keyChars[keyCode - 48][lastIndex2];
                                break;
                            // Accepted codes that are not digits leave c as '\0'.
                            default:
                                break;
                        }

                        lastBonus = keyCode;
                        keyChar = c;
                        charPressed = true;
                    }

                    return true;
                }
            }

            return false;
        }
    }
    /**
     * The previous key code accepted, used to detect repeated presses.
     */
    private int lastBonus;
    public final boolean consumeKey() {
        // charPressed is not cleared here, so repeated calls keep returning true until something
        // else resets it.
        if (advanceRequested && charPressed) {
            charReady = true;
            return true;
        } else {
            return false;
        }
    }

}
