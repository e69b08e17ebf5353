/*
 * Runs one match screen for two FighterAi players and a Projectile ball: staged asset loading, a
 * per-frame state machine, perspective drawing, score popups and a short replay. tickLoading is
 * called repeatedly until it returns true, reset then starts a match, beginGame starts each game
 * and preparePoint each point, and awardGame records a won game and moves update into its
 * post-game states. update advances fighters, ball and timers and records frames into a ring
 * buffer that state 4 plays back, while render reads the same fields to draw the court back to
 * front. The fighters and ball receive this object when they are built and share its public
 * fields.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen {
    /**
     * Supplies screen size, frameDeltaMillis, key flags, font drawing and sound. The millisecond
     * timers in this class subtract frameDeltaMillis, so their speed follows the canvas's measured
     * frame time rather than a fixed tick.
     */
    private final GameCanvas game;
    /**
     * The object read from game.gameScene at construction. It owns the images array, attributes,
     * opponentRow and round data. This class fills and clears the image slots from
     * IMG_PLAYER_ANIM_FIRST to IMAGE_COUNT - 1 and only reads the rest.
     */
    public final CharacterSelect assets;
    /**
     * Next step index for tickLoading: 0 is the background, then one image per step, then the
     * layout step. This class sets it to 0 only in the constructor.
     */
    public int loadStep;
    /**
     * While true, update only forwards to game.gameScene.update and render draws the pause
     * overlay. Set by the right soft key in update and cleared in reset.
     */
    public boolean suspended;
    /**
     * Requests one more full draw. render clears it each time it draws the court, so a suspended
     * screen still gets the court drawn once under the overlay while this is set.
     */
    public boolean dirty;
    private boolean timedOut;
    public boolean matchQuit;
    /**
     * Set in awardGame when the fighter who reaches two games is human, and cleared in reset.
     */
    public boolean humanWonMatch;
    /**
     * Projection origin. originX is the screen's centre column, and originY starts at -19 and is
     * lowered by half of the vertical space the background leaves, as computed in loadAsset.
     */
    private int originX;
    private int originY;
    /**
     * Output of projectPoint. Each call overwrites both, so every caller copies or adjusts them
     * straight after the call and before the next projection.
     */
    public int screenX;
    public int screenY;
    /**
     * Top-left of the power bar, set in render from the serving fighter's sprite box. barY is
     * reset to -1 at the start of each render and serves as the not-placed-this-frame marker.
     */
    private int barX;
    private int barY;
    /**
     * Charge shown by the power bar for a human server. At 1440 or more the bar is drawn full and
     * flashing; below that the fill is (power >> 4) * 41 / 100 pixels.
     */
    public int power;
    /**
     * Serve box 1 to 4. beginGame sets 1 or 4 from turn, and preparePoint swaps it inside the
     * pairs 1/2 and 3/4.
     */
    public int serveBox;
    /**
     * update's state: 0 intro countdown, 1 play, 2 after a won game, 3 match result, 4 replay.
     */
    public int state;
    /**
     * Indexes timeLimits, so it must be 0 to 2. Mode 2 skips replays, starts on turn 0, ends
     * rallies without the elapsed wait, draws stat bars instead of the score HUD and counts down
     * the stat flash timers.
     */
    public int mode;
    /**
     * Index into backgroundNames, so 0 to 3.
     */
    public int themeIndex;
    /**
     * True once the final loading step has projected the fixed scenery. releaseLoadedImages does
     * nothing until then.
     */
    private boolean loadReady;
    /**
     * Bottom edge for the net image, computed once in the layout step.
     */
    private int netY;
    /**
     * Null if the load failed or after releaseLoadedImages, in which case render draws only the
     * black bands.
     */
    private javax.microedition.lcdui.Image backgroundImage;
    /**
     * Height of the loaded background, or 0 after a failed load, which makes render's top band
     * cover the whole screen.
     */
    public int backgroundHeight;
    /**
     * Background resource names, loaded as /gfx/<name>.png.
     */
    private static final String[] backgroundNames = {
        "Sand_320x240",
        "Grass_320x240",
        "Lilac_320x240",
        "Synth_320x240",
    };
    /**
     * Cached contents of /gfx/Clothes.pal: 2880 bytes read as ten 288-byte records, one per
     * palette index. Loaded by the first loadSprite call and dropped by releaseLoadedImages.
     */
    private byte[] palette;
    /**
     * Screen anchors for the three umpire images, computed once in the final loading step from
     * fixed world points.
     */
    private int umpireX;
    private int umpireY;
    private int umpirePart1X;
    private int umpirePart1Y;
    private int umpirePart2X;
    private int umpirePart2Y;
    /**
     * Index of the fighter who won each game, in order. -1 marks an empty slot, and gamesPlayed
     * counts the used slots (up to 3).
     */
    private int[] gameWinners;
    /**
     * Lowest priority showPopup accepts. It holds the shown popup's priority, or -1 after a clear
     * or expiry so that any popup may then replace it.
     */
    private int minPriority;
    /**
     * Text id of the popup on screen, or -1 for none. It also hides the scoreboard and decides the
     * left soft key label in render.
     */
    public int popupId;
    private int popupLine2;
    /**
     * Milliseconds left for the popup. tickTimers clears the popup when this reaches 0.
     */
    private int popupTimer;
    /**
     * Intro countdown in milliseconds per mode: 3500 for mode 0, 2500 for mode 1 and 1000 for mode
     * 2.
     */
    private static int[] timeLimits = {3500, 2500, 1000};
    /**
     * Milliseconds of intro left in state 0, loaded from timeLimits by reset.
     */
    private int countdown;
    /**
     * Milliseconds before state 3 moves on by itself, set to 5000 when state 3 starts.
     */
    private int matchEndTimer;
    /**
     * Set to 3 or 5 in awardGame when fighter 1 wins the match, and to 0 on any other fighter-1
     * game win.
     */
    public int celebrationLoops;
    /**
     * Number of games recorded in gameWinners, 0 to 3. awardGame uses it as the index of the next
     * slot.
     */
    private int gamesPlayed;
    public int selection;
    private int extraTally;
    private static int[] levelSteps = {1, 2, 3};
    public boolean roundEnded;
    public int idleTicks;
    /**
     * Which fighter serves this game, 0 or 1. State 2 toggles it between games, and render uses it
     * to pick which sprite places the power bar.
     */
    public int turn;
    /**
     * Fault count for the current point. After a rally ends, preparePoint keeps the serve box and
     * this count only when it is exactly 1, so the same box is served again.
     */
    public int faultCount;
    public int lastHitter;
    /**
     * Set when a point ends. While set, recording winds down in update, and render counts down
     * scoreDelay and then adds to elapsed. This class only ever clears it.
     */
    public boolean pointOver;
    /**
     * Index of the fighter who won the last point. A replay follows only when that fighter is not
     * computer-controlled.
     */
    public int pointWinner;
    /**
     * Milliseconds after pointOver before render starts showing the score, set to 2000 by
     * preparePoint.
     */
    private int scoreDelay;
    /**
     * Milliseconds the score has been on screen. Outside mode 2, update ends a rally only once
     * this reaches 2000.
     */
    public int elapsed;
    /**
     * Whether the game scoreboard is drawn. Set by awardGame and cleared for every new point.
     */
    private boolean scoreboardShown;
    /**
     * Set by awardGame when a fighter reaches two games. State 2 then shows the result popup
     * instead of starting another game.
     */
    private boolean matchOver;
    private int matchWinner;
    private Projectile ball;
    /**
     * Index 0 is drawn from the top sheets and topSheetFrames, index 1 from the bottom sheets and
     * bottomSheetFrames. Fighter 1 is the one whose skills addProgress raises.
     */
    FighterAi[] players;
    /**
     * One row per stat 0 to 4. Columns: [0] label text id, [1] calls since the last gain, [2] copy
     * of [3] taken at reset, [3] bar percent 0 to 99, [4] level-ups this match, [5] flash time
     * left in ms.
     */
    public int[][] stats;
    /**
     * Calls to addProgress needed per gain, by stat and by tier (attribute / 5). Example:
     * attribute 23 gives tier 4 and so needs 8 calls. All five rows hold the same values.
     */
    private static int[][] growthTable = {
        { 2, 3, 5, 7, 8, 8, 10, 12, 15, 18, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100 },
        { 2, 3, 5, 7, 8, 8, 10, 12, 15, 18, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100 },
        { 2, 3, 5, 7, 8, 8, 10, 12, 15, 18, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100 },
        { 2, 3, 5, 7, 8, 8, 10, 12, 15, 18, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100 },
        { 2, 3, 5, 7, 8, 8, 10, 12, 15, 18, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100 },
    };
    /**
     * Replay ring of 715 ints, which is 65 records of 11 ints: ball ax, ay, az, then positionX,
     * positionZ, currentMove and moveFrame of fighter 0 and then of fighter 1. Because 715 is a
     * multiple of 11, wrapping to 0 always lands on a record boundary.
     */
    private int[] replayBuffer;
    /**
     * replayRead equal to replayWrite means empty, so at most 64 records are held; recording
     * beyond that drops the oldest record.
     */
    private int replayRead;
    private int replayWrite;
    /**
     * Milliseconds of recording left once pointOver is set, reset to 1000 by preparePoint.
     */
    private int recordingLeft;
    /**
     * Splash effect state. Screen position and depth are fixed by showSplash, and splashTick
     * counts draw calls in steps of 4.
     */
    private boolean splashActive;
    private int splashDepth;
    private int splashX;
    private int splashY;
    private int splashTick;
    // Glyph sequences per language and points (0, 15, 30, 40, advantage)
    private static int[][][] scoreGlyphs = {
        {
            { CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_1, CharacterSelect.FRAME_SCORES_4 },
            { CharacterSelect.FRAME_SCORES_2, CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_3, CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_5 }
        },
        {
            { CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_1, CharacterSelect.FRAME_SCORES_4 },
            { CharacterSelect.FRAME_SCORES_2, CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_3, CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_5, CharacterSelect.FRAME_SCORES_17, CharacterSelect.FRAME_SCORES_7,
                    CharacterSelect.FRAME_SCORES_13, CharacterSelect.FRAME_SCORES_18 }
        },
        {
            { CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_1, CharacterSelect.FRAME_SCORES_4 },
            { CharacterSelect.FRAME_SCORES_2, CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_3, CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_6, CharacterSelect.FRAME_SCORES_14, CharacterSelect.FRAME_SCORES_15,
                    CharacterSelect.FRAME_SCORES_16, CharacterSelect.FRAME_SCORES_8, CharacterSelect.FRAME_SCORES_11,
                    CharacterSelect.FRAME_SCORES_12 }
        },
        {
            { CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_1, CharacterSelect.FRAME_SCORES_4 },
            { CharacterSelect.FRAME_SCORES_2, CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_3, CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_6, CharacterSelect.FRAME_SCORES_8, CharacterSelect.FRAME_SCORES_13,
                    CharacterSelect.FRAME_SCORES_16, CharacterSelect.FRAME_SCORES_18 }
        },
        {
            { CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_1, CharacterSelect.FRAME_SCORES_4 },
            { CharacterSelect.FRAME_SCORES_2, CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_3, CharacterSelect.FRAME_SCORES_0 },
            { CharacterSelect.FRAME_SCORES_6, CharacterSelect.FRAME_SCORES_13, CharacterSelect.FRAME_SCORES_16,
                    CharacterSelect.FRAME_SCORES_10, CharacterSelect.FRAME_SCORES_18 }
        },
    };
    /**
     * CRC-32 lookup table used to rewrite PNG chunk CRCs, built on the first loadSprite call that
     * reaches it.
     */
    private boolean crcReady;
    private long[] crcTable;
    /**
     * Frame tables filled by the static initializer. Each row holds [0] source x and [1] source y
     * in the sheet, [2] width and [3] height, [4] x and [5] y offset added to the fighter's
     * anchor, and [6] the sheet number 1 to 4.
     */
    private static int[][] topSheetFrames;
    private static int[][] bottomSheetFrames;
    /**
     * First row in the frame tables for each of the 18 moves.
     */
    private static int[] moveFirstFrames;
    /**
     * Frames per move, indexed by move like moveFirstFrames.
     */
    public static final int[] moveFrameCounts = {
        3, 6, 6, 6, 6, 6, 6, 7, 4, 4, 4, 4, 4, 4, 5, 5, 6, 6
    };
    public static final int[] moveSpeeds = {
        4, 5, 7, 9, 4, 6, 8, 7, 10, 10, 10, 10, 10, 10, 8, 5, 8, 8
    };

    /**
     * Sets every counter and flag to its starting value, then builds the ball and both fighters.
     * The ball must exist first because both FighterAi instances are given it, and all three are
     * given this object.
     */
    public BoardScreen(GameCanvas game) {
        loadStep = 0;
        suspended = false;
        dirty = false;
        timedOut = false;
        matchQuit = false;
        humanWonMatch = false;
        power = 0;
        serveBox = 1;
        state = 0;
        mode = 0;
        themeIndex = 0;
        loadReady = false;
        palette = null;
        gameWinners = new int[] { -1, -1, -1 };
        minPriority = 0;
        popupId = -1;
        popupLine2 = -1;
        popupTimer = 0;
        countdown = 0;
        matchEndTimer = 0;
        celebrationLoops = 0;
        gamesPlayed = 0;
        selection = 0;
        extraTally = 0;
        roundEnded = false;
        idleTicks = 0;
        turn = 0;
        faultCount = 0;
        lastHitter = 0;
        pointOver = false;
        pointWinner = 0;
        scoreDelay = 0;
        elapsed = 0;
        scoreboardShown = false;
        matchOver = false;
        matchWinner = 0;
        players = new FighterAi[2];
        // Label text ids in display order; every other column starts at 0.
        stats = new int[][] {
            { LocalizedText.textId59, 0, 0, 0, 0, 0 },
            { LocalizedText.textId61, 0, 0, 0, 0, 0 },
            { LocalizedText.textId63, 0, 0, 0, 0, 0 },
            { LocalizedText.textId60, 0, 0, 0, 0, 0 },
            { LocalizedText.textId62, 0, 0, 0, 0, 0 }
        };
        replayBuffer = new int[0x2CB];
        replayRead = 0;
        replayWrite = 0;
        recordingLeft = 0;
        crcReady = false;
        splashActive = false;
        crcTable = new long[256];
        this.game = game;
        assets = game.gameScene;
        originX = this.game.centerX;
        // Starting value before loadAsset adds the background centering offset.
        originY = -19;
        ball = new Projectile(game, this);
        players[0] = new FighterAi(game, this, ball, true, true);
        players[1] = new FighterAi(game, this, ball, false, false);
    }

    /**
     * Performs one loading step per call. Step 0 loads the background, and steps from 1 load
     * images IMG_PLAYER_ANIM_FIRST up to IMAGE_COUNT - 1. The step after those computes screen layout and returns
     * true.
     */
    public final boolean tickLoading() {
        boolean done;
        // A false result means this was not the last step, including a step whose load failed, so
        // loading moves on to the next step instead of retrying.
        if (!(done = loadAsset(loadStep))) {
            // Example: with 20 images, 100 / 20 + 1 = 6, so step 5 reports progress 30.
            game.gameScene.setProgress(loadStep * (100 / (CharacterSelect.IMAGE_COUNT - CharacterSelect.IMG_PLAYER_ANIM_FIRST) + 1));
            loadStep++;
        } else {
            game.gameScene.setProgress(100);
            game.gameScene.releaseImage();
        }
        // Collecting after every step frees what the step discarded before the next load.
        System.gc();
        return done;
    }

    /**
     * Runs one loading step. Step 0 loads the background, steps 1 to IMAGE_COUNT -
     * IMG_PLAYER_ANIM_FIRST load one image each, and any later step computes the scenery layout
     * and returns true. Exceptions are swallowed, so a failed step returns false.
     */
    private boolean loadAsset(int index) {
        boolean loaded = false;
        // Step 1 maps to slot IMG_PLAYER_ANIM_FIRST, step 2 to the next slot, and so on.
        int imageIndex = CharacterSelect.IMG_PLAYER_ANIM_FIRST + (index - 1);
        try {
            // Each step collects garbage, yields and sleeps 100 ms, so loading takes at least 100
            // ms per step.
            System.gc();
            Thread.yield();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }

            if (index == 0) {
                try {
                    backgroundImage = javax.microedition.lcdui.Image
                            .createImage("/gfx/" + backgroundNames[themeIndex] + ".png");
                    backgroundHeight = backgroundImage.getHeight();
                    originY = -19;
                    // Centres the court vertically. Example: a 300-pixel screen and a 240-pixel
                    // background give originY = -19 + 30 = 11.
                    originY += game.screenHeight - backgroundHeight >> 1;
                } catch (Exception e) {
                    // With no background, backgroundHeight 0 makes render fill black bars, and originY
                    // keeps its last value.
                    backgroundHeight = 0;
                }
            } else if (imageIndex < CharacterSelect.IMAGE_COUNT) {
                // Slots already holding an image are kept, so only slots that were never loaded or
                // were cleared by releaseLoadedImages are read again.
                if (assets.images[imageIndex] == null) {
                    // Only one fighter-1 sheet set is loaded, chosen by attributes[6] and tinted
                    // with fighter 1's five values. spriteFileSizes entries are passed as
                    // loadSprite's byte size. The bases 1, 10, 5 and 14 must match reloadSprites
                    // and the sets render draws from.
                    if (imageIndex >= CharacterSelect.IMG_MAN_BOTTOM_1 && imageIndex <= CharacterSelect.IMG_MAN_BOTTOM_4) {
                        if (assets.attributes[6] == 0) {
                            assets.images[imageIndex] = loadSprite(CharacterSelect.imagePaths[imageIndex],
                                    CharacterSelect.spriteFileSizes[1 + (imageIndex - CharacterSelect.IMG_MAN_BOTTOM_1)],
                                    players[1].shirtPalette, players[1].outfitPaletteB, players[1].headPalette,
                                    players[1].shoePalette, players[1].skinPalette);
                        }
                    } else if (imageIndex >= CharacterSelect.IMG_WOMAN_BOTTOM_1 && imageIndex <= CharacterSelect.IMG_WOMAN_BOTTOM_4) {
                        if (assets.attributes[6] != 0) {
                            assets.images[imageIndex] = loadSprite(CharacterSelect.imagePaths[imageIndex],
                                    CharacterSelect.spriteFileSizes[10 + (imageIndex - CharacterSelect.IMG_WOMAN_BOTTOM_1)],
                                    players[1].shirtPalette, players[1].outfitPaletteB, players[1].headPalette,
                                    players[1].shoePalette, players[1].skinPalette);
                        }
                    } else if (imageIndex >= CharacterSelect.IMG_MAN_TOP_1 && imageIndex <= CharacterSelect.IMG_MAN_TOP_4) {
                        // Fighter 0's sheets: the man set when opponentRow is below 10 and the
                        // woman set otherwise, with size bases 5 and 14 and fighter 0's five
                        // palette values.
                        if (assets.opponentRow < 10) {
                            assets.images[imageIndex] = loadSprite(CharacterSelect.imagePaths[imageIndex],
                                    CharacterSelect.spriteFileSizes[5 + (imageIndex - CharacterSelect.IMG_MAN_TOP_1)],
                                    players[0].shirtPalette, players[0].outfitPaletteB, players[0].headPalette,
                                    players[0].shoePalette, players[0].skinPalette);
                        }
                    } else if (imageIndex >= CharacterSelect.IMG_WOMAN_TOP_1 && imageIndex <= CharacterSelect.IMG_WOMAN_TOP_4) {
                        if (assets.opponentRow >= 10) {
                            assets.images[imageIndex] = loadSprite(CharacterSelect.imagePaths[imageIndex],
                                    CharacterSelect.spriteFileSizes[14 + (imageIndex - CharacterSelect.IMG_WOMAN_TOP_1)],
                                    players[0].shirtPalette, players[0].outfitPaletteB, players[0].headPalette,
                                    players[0].shoePalette, players[0].skinPalette);
                        }
                    } else {
                        // Every other image loads untinted, and a failure leaves its slot null.
                        // render checks for null before drawing the net and the fighter sheets.
                        try {
                            assets.images[imageIndex] = javax.microedition.lcdui.Image
                                    .createImage(CharacterSelect.imagePaths[imageIndex]);
                        } catch (Exception e) {
                            assets.images[imageIndex] = null;
                        }
                    }
                }
            } else {
                // Projects fixed world points once for the net image and the three umpire images.
                // Column 3 of CharacterSelect.spriteFrames is the height used elsewhere in this class.
                projectPoint(0, 0, 0);
                // The net's bottom edge is the projected world origin plus a quarter of the net
                // frame's height.
                netY = screenY + (CharacterSelect.spriteFrames[CharacterSelect.FRAME_NET][3] >> 2);

                // The umpire and its two parts are anchored at fixed world points; their y offsets
                // add an eighth or a third of each frame's height.
                projectPoint(-4480, 0, 0);
                umpireX = screenX;
                umpireY = screenY + (CharacterSelect.spriteFrames[CharacterSelect.FRAME_UMPIRE][3] >> 3);

                projectPoint(-3680, 0, 800);
                umpirePart1X = screenX;
                umpirePart1Y = screenY + CharacterSelect.spriteFrames[CharacterSelect.FRAME_UMPIRE_PART_1][3] / 3;

                projectPoint(3680, 0, -640);
                umpirePart2X = screenX;
                umpirePart2Y = screenY + CharacterSelect.spriteFrames[CharacterSelect.FRAME_UMPIRE_PART_2][3] / 3;

                // Marks loading complete so releaseLoadedImages will free these assets later.
                loadReady = true;
                loaded = true;
            }
        } catch (Exception e) {
        }
        return loaded;
    }

    /**
     * Frees the background, the palette cache and every match image slot, so the next load reads
     * them again. Does nothing unless the last load reached its final step.
     */
    public final void releaseLoadedImages() {
        if (loadReady) {
            // Cleared first so a second call does nothing.
            loadReady = false;
            System.gc();
            backgroundImage = null;
            palette = null;
            for (int index = CharacterSelect.IMG_PLAYER_ANIM_FIRST; index < CharacterSelect.IMAGE_COUNT; index++) {
                assets.images[index] = null;
            }
            // Collects, yields and pauses 100 ms after dropping the references, as loadAsset does
            // between steps.
            System.gc();
            Thread.yield();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Starts a new match in the current mode: stops sound, clears match flags, game counters, move
     * counters, popups and per-match stat columns, loads the intro countdown, then starts the
     * first game.
     */
    public final void reset() {
        SoundManager.stop();
        game.matchInProgress = true;
        matchQuit = false;
        timedOut = false;
        state = 0;
        countdown = timeLimits[mode];
        humanWonMatch = false;
        suspended = false;
        // With the frame delta at 0, any timer updated before the canvas next sets it subtracts
        // nothing.
        game.frameDeltaMillis = 0L;
        splashActive = false;

        for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
            players[playerIndex].gamesWon = 0;
            // All six move counters per fighter are cleared, and gamesWon is cleared only here.
            for (int counterIndex = 0; counterIndex < 6; counterIndex++) {
                players[playerIndex].moveCounters[counterIndex] = 0;
            }
        }

        gamesPlayed = 0;
        extraTally = 0;
        roundEnded = false;
        // Mode 2 starts on turn 0 (serveBox 1), and other modes start on turn 1 (serveBox 4).
        if (mode == 2) {
            turn = 0;
        } else {
            turn = 1;
        }

        popupId = -1;
        popupLine2 = -1;
        popupTimer = 0;
        minPriority = 0;
        for (int queueIndex = 0; queueIndex < 3; queueIndex++) {
            gameWinners[queueIndex] = -1;
        }

        // Level-ups [4] and flash timer [5] go to 0, and [2] records the bar percent the match
        // started with.
        for (int statIndex = 0; statIndex < 5; statIndex++) {
            stats[statIndex][4] = 0;
            stats[statIndex][5] = 0;
            stats[statIndex][2] = stats[statIndex][3];
        }
        // beginGame runs after minPriority is reset to 0, so its popup clear takes effect.
        beginGame();
    }

    /**
     * Starts a game for the current turn: turn 0 gives serveBox 1, and turn 1 gives serveBox 4. The
     * popup clear at priority 0 only takes effect when minPriority is 0 or -1, so a
     * higher-priority popup still showing survives it.
     */
    private void beginGame() {
        // Points are cleared before preparePoint compares them, so a new game starts with no score
        // popup.
        FighterAi fighterAi = players[0];
        fighterAi.points = 0;
        fighterAi = players[1];
        fighterAi.points = 0;
        if (turn == 0) {
            serveBox = 1;
        } else {
            serveBox = 4;
        }
        faultCount = 0;
        // true keeps the serve box just chosen; false would swap it straight away to 2 or 3.
        preparePoint(true);
        showPopup(-1, -1, 0, 0, 0);
    }

    /**
     * Per-frame state machine. State 0 is the intro countdown, 1 is play, 2 waits for a key after
     * a won game, 3 shows the match result popup, and 4 plays the replay. The right soft key is checked after
     * the switch, so it opens the in-match menu from any state.
     */
    public final void update() {
        // While paused, both the switch and the right soft key check below are skipped.
        if (suspended) {
            game.needsRepaint = true;

            game.gameScene.update();
            return;
        }
        game.needsRepaint = true;

        switch (state) {
            case 0:
                // tickTimers runs in states 0 to 3 but not in 4, so popups and stat flashes do not
                // count down during a replay.
                tickTimers();

                // Example: mode 1 starts at 2500 ms, so with 50 ms frames play begins on the 50th
                // update.
                countdown = (int) (countdown - game.frameDeltaMillis);
                if (countdown <= 0) {
                    state = 1;
                    dirty = true;
                }

                // Both fighters are held in IDLE at moveFrame 16, which render reads as frame 1
                // because 16 >> 4 = 1.
                players[0].setMove(FighterAi.IDLE, false);
                players[0].moveFrame = 16;
                players[1].setMove(FighterAi.IDLE, false);
                players[1].moveFrame = 16;
                break;

            case 1:
                // Fighters move before the ball each frame, and the frame is recorded only after
                // both have moved.
                players[0].updateAI(0);
                players[1].updateAI(1);
                ball.update();

                tickTimers();

                // Record frames into the ring buffer for the replay
                boolean replayNeeded = true;
                // Recording stops 1000 ms (recordingLeft, set in preparePoint) after pointOver is
                // switched on, so the replay ends about a second after that point.
                if (pointOver) {
                    recordingLeft = (int) (recordingLeft - game.frameDeltaMillis);
                    if (recordingLeft < 0) {
                        replayNeeded = false;
                    }
                }

                if (replayNeeded) {
                    replayBuffer[replayWrite++] = ball.ax;
                    replayBuffer[replayWrite++] = ball.ay;
                    replayBuffer[replayWrite++] = ball.az;
                    replayBuffer[replayWrite++] = players[0].positionX;
                    replayBuffer[replayWrite++] = players[0].positionZ;
                    replayBuffer[replayWrite++] = players[0].currentMove;
                    replayBuffer[replayWrite++] = players[0].moveFrame;
                    replayBuffer[replayWrite++] = players[1].positionX;
                    replayBuffer[replayWrite++] = players[1].positionZ;
                    replayBuffer[replayWrite++] = players[1].currentMove;
                    replayBuffer[replayWrite++] = players[1].moveFrame;
                    // The wrap is checked after a whole record: 715 = 65 × 11, so the index
                    // reaches exactly 715 and never stops part-way through a record.
                    if (replayWrite >= 0x2CB) {
                        replayWrite = 0;
                    }
                    // The writer has caught up with the reader, which would read as empty, so the
                    // reader moves one record ahead and the oldest record is dropped.
                    if (replayWrite == replayRead) {
                        replayRead += 11;
                        if (replayRead >= 0x2CB) {
                            replayRead = 0;
                        }
                    }
                }

                // A rally ends when ball.shot returns to 0. Outside mode 2 it also waits until
                // elapsed reaches 2000 ms.
                if (ball.shot == 0 && (mode == 2 || elapsed >= 2000)) {
                    boolean showReplay = true;
                    // A replay follows only outside mode 2 and only when the point's winner is
                    // human-controlled.
                    if (mode == 2) {
                        showReplay = false;
                    } else if (players[pointWinner].isComputer) {
                        showReplay = false;
                    }
                    if (showReplay) {
                        // Key flags are cleared so a key already flagged during play does not end
                        // the replay on its first update.
                        game.clearKeyFlags();
                        state = 4;
                        dirty = true;
                    } else {
                        // The serveBox is kept only when faultCount is 1.
                        preparePoint(faultCount == 1);
                    }
                }
                break;

            case 2:
                players[0].updateAI(0);
                players[1].updateAI(1);
                ball.update();

                tickTimers();

                // Until fire or the left soft key, the fighters and ball keep updating and timers
                // keep running in the post-game pause.
                if (game.fireHeld || game.softLeftPressed) {
                    game.clearKeyFlags();

                    players[0].clearIntents();
                    players[1].clearIntents();

                    // matchOver is set in awardGame once a fighter's gamesWon reaches 2.
                    if (matchOver) {
                        FighterAi pairPlayer = players[matchWinner];
                        if (!pairPlayer.isComputer) {
                            // Priority 3 with 6000 ms, so lower-priority popups cannot replace the
                            // result while state 3 runs its own 5000 ms timer.
                            showPopup(LocalizedText.textId104, -1, game.centerY, 6000, 3);
                        } else {
                            showPopup(LocalizedText.textId105, -1, game.centerY, 6000, 3);
                        }
                        state = 3;
                        matchEndTimer = 5000;
                    } else {
                        state = 1;
                        // Toggles turn between 0 and 1. beginGame then derives the serveBox from it.
                        turn++;
                        turn &= 1;
                        beginGame();
                    }
                }
                break;

            case 3:
                players[0].updateAI(0);
                players[1].updateAI(1);
                ball.update();
                tickTimers();

                boolean advance = false;
                matchEndTimer = (int) (matchEndTimer - game.frameDeltaMillis);
                // The result screen ends on the first update that sees the timer at or below 0, or
                // earlier on a key press.
                if (matchEndTimer <= 0 || game.fireHeld || game.softLeftPressed) {
                    advance = true;
                }

                if (advance) {
                    game.fireHeld = false;
                    game.softLeftPressed = false;
                    // Marks the match finished before handing control back through onRoundEnd.
                    game.matchInProgress = false;
                    game.gameScene.onRoundEnd();
                    break;
                }
                break;

            case 4:
                // Play back the recorded frames
                boolean replayDone = true;
                // One record is applied per update, overwriting live ball coordinates, positions,
                // moves and frames, so the replay runs at the update rate.
                if (replayWrite != replayRead) {
                    ball.ax = replayBuffer[replayRead++];
                    ball.ay = replayBuffer[replayRead++];
                    ball.az = replayBuffer[replayRead++];
                    players[0].positionX = replayBuffer[replayRead++];
                    players[0].positionZ = replayBuffer[replayRead++];
                    players[0].currentMove = replayBuffer[replayRead++];
                    players[0].moveFrame = replayBuffer[replayRead++];
                    players[1].positionX = replayBuffer[replayRead++];
                    players[1].positionZ = replayBuffer[replayRead++];
                    players[1].currentMove = replayBuffer[replayRead++];
                    players[1].moveFrame = replayBuffer[replayRead++];
                    // Same whole-record wrap as during recording.
                    if (replayRead >= 0x2CB) {
                        replayRead = 0;
                    }
                    replayDone = replayRead == replayWrite;
                }

                // Ends after the last record or on a key, then returns to play and sets up the
                // next point the same way state 1 does when no replay is shown.
                if (replayDone || game.fireHeld || game.softLeftPressed) {
                    game.clearKeyFlags();

                    players[0].clearIntents();
                    players[1].clearIntents();

                    state = 1;
                    preparePoint(faultCount == 1);
                }
                break;
        }

        if (game.softRightPressed) {
            game.softLeftPressed = false;
            game.softRightPressed = false;
            // dirty makes render draw the court once more under the pause overlay.
            suspended = true;

            assets.openPauseMenu();
            game.needsRepaint = true;
            dirty = true;
        }
    }

    /**
     * Draws while playing, and once more after suspending because dirty is still set. Back-to-front
     * order: background, ball shadow, far objects, fighter 0, middle objects, the net and umpire
     * images, near objects, fighter 1, nearest objects, then HUD, popup, power bar and soft keys.
     */
    public final void render(Graphics graphics) {
        if (!suspended || dirty) {
            // Reset each frame; only the serving fighter's sprite block sets barY, so no bar is
            // drawn when that sprite was skipped.
            barY = -1;

            graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
            // Example: a 300-pixel screen and a 240-pixel background give bandHeight 60, so black
            // rows 0 to 59 and 240 to 299; the centred image, rows 30 to 269, then covers the
            // inner part of each band.
            if (backgroundHeight < game.screenHeight) {
                int bandHeight = game.screenHeight - backgroundHeight;
                graphics.setColor(0);
                graphics.fillRect(0, 0, game.screenWidth, bandHeight);
                graphics.fillRect(0, game.screenHeight - bandHeight, game.screenWidth, bandHeight);
            }
            if (backgroundImage != null) {
                graphics.drawImage(backgroundImage, game.centerX, game.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
            }
            int frameIndexA;
            int frameIndexB;
            int imageSlot;
            // Cleared here, so each dirty request gives a suspended screen exactly one more court
            // draw.
            dirty = false;
            // The shadow is projected at ground height (y = 0) and drawn half the ball's height.
            projectPoint(ball.ax, 0, ball.az);
            // The box is centred on the ground point, and the fill covers only its upper half.
            screenX -= ball.ballWidth >> 1;
            screenY -= ball.ballHeight >> 1;
            graphics.setColor(0);
            graphics.fillRect(screenX, screenY, ball.ballWidth, ball.ballHeight >> 1);
            // Depth bands for the ball and splash. Farther than fighter 0 is drawn here, (0,
            // fighter 0] after fighter 0, [fighter 1, 0] after the umpire images, and at or nearer
            // than fighter 1 last. The bands assume fighter 0 stands at positive depth and fighter
            // 1 at zero or below.
            if (splashDepth > players[0].positionZ) {
                drawSplash(graphics);
            }
            // The ball uses the same four depth bands as the splash, so both are layered the same
            // way against the fighters and the net.
            if (ball.az > players[0].positionZ) {
                ball.draw(graphics);
            }
            Graphics fighterGraphics = graphics;
            BoardScreen self = this;
            // moveFrame counts in sixteenths of a frame. Example: moveFrame 40 on a move starting
            // at row 10 gives row 10 + 2 = 12.
            frameIndexA = moveFirstFrames[self.players[0].currentMove] + (self.players[0].moveFrame >> 4);
            imageSlot = CharacterSelect.IMG_MAN_TOP_1;
            // For the two dive moves, the index is pulled back by the summed moveFrameCounts of
            // SIDESTEP_RIGHT, CELEBRATE_TITLE and CELEBRATE_WIN, so those moves read rows stored earlier in the table.
            if (self.players[0].currentMove == FighterAi.DIVE_RIGHT
                    || self.players[0].currentMove == FighterAi.DIVE_LEFT) {
                frameIndexA -= moveFrameCounts[FighterAi.SIDESTEP_RIGHT]
                        + moveFrameCounts[FighterAi.CELEBRATE_TITLE]
                        + moveFrameCounts[FighterAi.CELEBRATE_WIN];
            }
            // The second variant's frames are rows 47–93, the same layout shifted by 47. The sheet
            // choice here (opponentRow >= 10) must match loadAsset and reloadSprites, or a null
            // sheet is looked up and the fighter is skipped.
            if (self.assets.opponentRow >= 10) {
                imageSlot = CharacterSelect.IMG_WOMAN_TOP_1;
                frameIndexA += 47;
            }
            // The sheet comes from column 6 of the row. A null sheet skips this fighter, but the
            // ball and splash bands below still draw.
            if (self.assets.images[imageSlot + topSheetFrames[frameIndexA][6] - 1] != null) {
                self.projectPoint(self.players[0].positionX, 0, self.players[0].positionZ);
                // The projected foot point moved 23 left and 54 up gives the sprite box's top-left
                // corner.
                self.screenX -= 23;
                self.screenY -= 54;

                // spriteLeft and spriteTop receive the sprite box's top-left. The state-0 name labels
                // are positioned from them (+23 here, +29 for fighter 1).
                self.players[0].spriteLeft = self.screenX;
                self.players[0].spriteTop = self.screenY;
                if (self.turn == 0) {
                    // The bar sits 26 pixels right of the box's left edge and 20 pixels above it,
                    // and only when fighter 0 serves.
                    self.barX = self.screenX + 35 - 9;
                    self.barY = self.screenY - 20;
                }

                self.screenX += topSheetFrames[frameIndexA][4];
                self.screenY += topSheetFrames[frameIndexA][5];

                // Draws only when the frame rectangle overlaps the screen. The clip limits
                // drawImage to one frame, and the sheet is shifted by the frame's source x and y
                // so that frame lands inside the clip.
                if (self.screenX > -topSheetFrames[frameIndexA][2] && self.screenX < self.game.screenWidth && self.screenY > -topSheetFrames[frameIndexA][3] && self.screenY < self.game.screenHeight) {
                    fighterGraphics.setClip(self.screenX, self.screenY, topSheetFrames[frameIndexA][2], topSheetFrames[frameIndexA][3]);
                    fighterGraphics.drawImage(self.assets.images[imageSlot + topSheetFrames[frameIndexA][6] - 1], self.screenX - topSheetFrames[frameIndexA][0], self.screenY - topSheetFrames[frameIndexA][1], Graphics.TOP | Graphics.LEFT);
                }
            }
            if (splashDepth <= players[0].positionZ && splashDepth > 0) {
                drawSplash(graphics);
            }
            if (ball.az <= players[0].positionZ && ball.az > 0) {
                ball.draw(graphics);
            }
            
            // The clip is restored because the fighter draw left it at the sprite rectangle.
            graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
            if (assets.images[CharacterSelect.IMG_NET] != null) {
                graphics.drawImage(assets.images[CharacterSelect.IMG_NET], game.centerX, netY, Graphics.HCENTER | Graphics.BOTTOM);
            }
            // The umpire parts use positions fixed during loading, so they do not move during
            // play.
            assets.drawImageAligned(graphics, CharacterSelect.FRAME_UMPIRE_PART_1, umpirePart1X, umpirePart1Y, Graphics.HCENTER | Graphics.BOTTOM);
            assets.drawImageAligned(graphics, CharacterSelect.FRAME_UMPIRE_PART_2, umpirePart2X, umpirePart2Y, Graphics.HCENTER | Graphics.BOTTOM);
            assets.drawImageAligned(graphics, CharacterSelect.FRAME_UMPIRE, umpireX, umpireY, Graphics.HCENTER | Graphics.BOTTOM);
            if (splashDepth <= 0 && splashDepth >= players[1].positionZ) {
                drawSplash(graphics);
            }
            if (ball.az <= 0 && ball.az >= players[1].positionZ) {
                ball.draw(graphics);
            }
            Graphics fighterGraphics2 = graphics;
            BoardScreen self1 = this;
            // Same sixteenths-of-a-frame indexing as fighter 0, read from bottomSheetFrames.
            frameIndexB = moveFirstFrames[self1.players[1].currentMove] + (self1.players[1].moveFrame >> 4);
            imageSlot = CharacterSelect.IMG_MAN_BOTTOM_1;
            // Fighter 1's alternate sheet (attributes[6] != 0) uses rows 61–121 of bottomSheetFrames.
            // This must agree with the set that loadAsset loaded.
            if (self1.assets.attributes[6] != 0) {
                imageSlot = CharacterSelect.IMG_WOMAN_BOTTOM_1;
                frameIndexB += 61;
            }
            if (self1.assets.images[imageSlot + bottomSheetFrames[frameIndexB][6] - 1] != null) {
                self1.projectPoint(self1.players[1].positionX, 0, self1.players[1].positionZ);
                // Fighter 1's box is 29 left and 65 up from its foot point, and its bar goes 42
                // right and 20 above when fighter 1 serves.
                self1.screenX -= 29;
                self1.screenY -= 65;
                self1.players[1].spriteLeft = self1.screenX;
                self1.players[1].spriteTop = self1.screenY;
                if (1 == self1.turn) {
                    self1.barX = self1.screenX + 51 - 9;
                    self1.barY = self1.screenY - 20;
                }
                self1.screenX += bottomSheetFrames[frameIndexB][4];
                self1.screenY += bottomSheetFrames[frameIndexB][5];
                if (self1.screenX > -bottomSheetFrames[frameIndexB][2] && self1.screenX < self1.game.screenWidth
                        && self1.screenY > -bottomSheetFrames[frameIndexB][3] && self1.screenY < self1.game.screenHeight) {
                    fighterGraphics2.setClip(self1.screenX, self1.screenY, bottomSheetFrames[frameIndexB][2],
                            bottomSheetFrames[frameIndexB][3]);
                    fighterGraphics2.drawImage(self1.assets.images[imageSlot + bottomSheetFrames[frameIndexB][6] - 1],
                            self1.screenX - bottomSheetFrames[frameIndexB][0], self1.screenY - bottomSheetFrames[frameIndexB][1],
                            Graphics.TOP | Graphics.LEFT);
                }
            }
            if (splashDepth <= players[1].positionZ) {
                drawSplash(graphics);
            }
            if (ball.az <= players[1].positionZ) {
                ball.draw(graphics);
            }
            Graphics hudGraphics = graphics;
            BoardScreen self2 = this;
            // During a replay the HUD is replaced by one text line drawn only on frames where bit
            // 1 of GameCanvas.frameIndex is clear.
            if (self2.state == 4) {
                if ((GameCanvas.frameIndex & 2) == 0) {
                    self2.drawText(hudGraphics, LocalizedText.getText(0, LocalizedText.textId103), 4, 4,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (self2.mode == 2) {
                    // Mode 2 HUD: a black box behind the textId64 heading, then five stat rows
                    // spaced one line height plus 2 apart, starting one row below the heading.
                    int labelWidth = 4 + self2.game.fontStringWidth(LocalizedText.getText(0, LocalizedText.textId64), 0);
                    int rowHeight = self2.game.fontLineHeights[0] + 2;
                    int rowY = rowHeight + 8;

                    hudGraphics.setColor(0);
                    hudGraphics.setClip(0, 0, self2.game.screenWidth, self2.game.screenHeight);
                    hudGraphics.fillRect(2, 3, labelWidth, rowHeight);
                    self2.game.drawText(hudGraphics, LocalizedText.getText(0, LocalizedText.textId64), 4, 4,
                            Graphics.TOP | Graphics.LEFT, -1, 0, false);

                    for (int statRow = 0; statRow < 5; statRow++) {
                        hudGraphics.setClip(0, 0, self2.game.screenWidth, self2.game.screenHeight);
                        hudGraphics.setColor(0);
                        hudGraphics.fillRect(46, rowY, 40, 6);
                        // A row whose flash timer [5] is still running blinks by drawing only on
                        // frames where bit 1 of frameIndex is set.
                        if (self2.stats[statRow][5] <= 0 || (GameCanvas.frameIndex & 2) != 0) {
                            hudGraphics.setColor(0xFFFFFF);
                            // Bar width is 38 * percent / 100 from x 46. Example: percent 50 gives
                            // 19 pixels, and the grey lines at 46 and 84 frame the track.
                            hudGraphics.fillRect(46, rowY, 38 * self2.stats[statRow][3] / 100, 6);
                        }
                        hudGraphics.setColor(0x808080);
                        hudGraphics.drawLine(46, rowY, 46, rowY + 5);
                        hudGraphics.drawLine(84, rowY, 84, rowY + 5);
                        if (self2.stats[statRow][5] <= 0 || (GameCanvas.frameIndex & 2) != 0) {
                            // The label is drawn twice, one pixel apart in both directions, with
                            // colour arguments 0 then -1.
                            self2.game.drawText(hudGraphics, LocalizedText.getText(0, self2.stats[statRow][0]), 5,
                                    rowY - 3, Graphics.TOP | Graphics.LEFT, 0, 0, false);
                            self2.game.drawText(hudGraphics, LocalizedText.getText(0, self2.stats[statRow][0]), 4,
                                    rowY - 4, Graphics.TOP | Graphics.LEFT, -1, 0, false);
                        }
                        rowY += rowHeight;
                    }
                } else {
                    hudGraphics.setClip(0, 0, self2.game.screenWidth, self2.game.screenHeight);
                    // State 0 overlay: each fighter's name placed from its sprite box, plus a
                    // black band two line heights tall across the centre with white edges, holding
                    // a label chosen by mode and round.
                    if (self2.state == 0) {
                        self2.game.drawText(hudGraphics, self2.players[0].label,
                                self2.players[0].spriteLeft + 23,
                                self2.players[0].spriteTop + 59 - self2.game.fontLineHeights[2] * 3,
                                Graphics.TOP | Graphics.HCENTER, -1, 0, false);
                        self2.game.drawText(hudGraphics, self2.players[1].label,
                                self2.players[1].spriteLeft + 29, self2.players[1].spriteTop,
                                Graphics.TOP | Graphics.HCENTER, -1, 0, false);

                        hudGraphics.setClip(0, 0, self2.game.screenWidth, self2.game.screenHeight);
                        hudGraphics.setColor(0);
                        hudGraphics.fillRect(0, self2.game.centerY - self2.game.fontLineHeights[0],
                                self2.game.screenWidth, self2.game.fontLineHeights[0] << 1);
                        hudGraphics.setColor(0xFFFFFF);
                        hudGraphics.drawLine(0, self2.game.centerY - self2.game.fontLineHeights[0],
                                self2.game.screenWidth, self2.game.centerY - self2.game.fontLineHeights[0]);
                        hudGraphics.drawLine(0, self2.game.centerY + self2.game.fontLineHeights[0],
                                self2.game.screenWidth, self2.game.centerY + self2.game.fontLineHeights[0]);

                        String label;
                        if (self2.mode == 0) {
                            if (self2.assets.roundIndex == 6) {
                                label = LocalizedText.getText(0, LocalizedText.textId86);
                            } else if (self2.assets.roundIndex == 5) {
                                label = LocalizedText.getText(0, LocalizedText.textId85);
                            } else {
                                // Example: roundIndex 3 with a level delta of 2 reads as level 2. roundIndex
                                // 5 and 6 have their own labels.
                                int levelDelta = CharacterSelect.firstRoundByRoundCount[CharacterSelect.tournamentTable[self2.assets.tournamentIndex][1]];
                                int levelNumber = 1 + (self2.assets.roundIndex - levelDelta);
                                label = CharacterSelect.fillPlaceholder(
                                        LocalizedText.getText(0, LocalizedText.textId84), levelNumber);
                            }
                        } else if (self2.mode == 1) {
                            label = LocalizedText.getText(0, LocalizedText.textId39);
                        } else {
                            label = LocalizedText.getText(0, LocalizedText.textId22);
                        }

                        self2.game.drawText(hudGraphics, label, self2.game.centerX,
                                self2.game.centerY - (self2.game.fontLineHeights[2] >> 1),
                                Graphics.TOP | Graphics.HCENTER, -1, 0, false);
                    }

                    // scoreDelay and elapsed advance here in render, not in update. The 2000 ms
                    // delay and the elapsed >= 2000 round end checked in update therefore only
                    // progress while frames are being drawn.
                    if (self2.pointOver) {
                        // Example: with 50 ms frames the score appears 40 frames after pointOver,
                        // and elapsed reaches 2000 about 40 frames later, so outside mode 2 a
                        // rally ends about four seconds after its point.
                        self2.scoreDelay = (int) (self2.scoreDelay - self2.game.frameDeltaMillis);
                        if (self2.scoreDelay <= 0) {
                            self2.elapsed = (int) (self2.elapsed + self2.game.frameDeltaMillis);

                            hudGraphics.setClip(0, 0, self2.game.screenWidth, self2.game.screenHeight);
                            int rowY = self2.game.centerY - (CharacterSelect.spriteFrames[CharacterSelect.FRAME_SCORES_0][3] >> 1);
                            // Score glyphs need the scores sheet; the names below are drawn even
                            // without it.
                            if (self2.assets.images[CharacterSelect.IMG_SCORES] != null) {
                                int points0 = self2.players[0].points;
                                int points1 = self2.players[1].points;
                                int language = GameCanvas.languageIndex;
                                // scoreGlyphs is indexed by GameCanvas.languageIndex and each fighter's
                                // points, so both must stay within 0–4.
                                int glyphCount0 = scoreGlyphs[language][points0].length;
                                int glyphCount1 = scoreGlyphs[language][points1].length;
                                // Total width is the separator, a 4-pixel gap and both fighters'
                                // glyph widths, so the whole line centres on centerX.
                                int totalWidth = CharacterSelect.spriteFrames[CharacterSelect.FRAME_SCORES_19][2] + 4;
                                for (int index = 0; index < glyphCount0; index++) {
                                    totalWidth += CharacterSelect.spriteFrames[scoreGlyphs[language][points0][index]][2];
                                }
                                for (int index = 0; index < glyphCount1; index++) {
                                    totalWidth += CharacterSelect.spriteFrames[scoreGlyphs[language][points1][index]][2];
                                }
                                int cursorX = self2.game.centerX - (totalWidth >> 1);
                                // Fighter 1's score is drawn on the left and fighter 0's on the
                                // right, matching the names below: fighter 1 right-aligned 8
                                // pixels left of centre and fighter 0 left-aligned 8 pixels right
                                // of it.
                                for (int slot = 0; slot < glyphCount1; slot++) {
                                    int cell = scoreGlyphs[language][points1][slot];
                                    self2.assets.drawImageAligned(hudGraphics, cell, cursorX, rowY,
                                            Graphics.TOP | Graphics.LEFT);
                                    cursorX += CharacterSelect.spriteFrames[cell][2];
                                }
                                // The separator is drawn 2 pixels after fighter 1's glyphs, and
                                // fighter 0's glyphs start 4 pixels past its width, leaving 2
                                // pixels on each side.
                                self2.assets.drawImageAligned(hudGraphics, CharacterSelect.FRAME_SCORES_19,
                                        cursorX + 2, rowY, Graphics.TOP | Graphics.LEFT);
                                int rightX = cursorX + (CharacterSelect.spriteFrames[CharacterSelect.FRAME_SCORES_19][2] + 4);
                                for (int slot = 0; slot < glyphCount0; slot++) {
                                    int cell2 = scoreGlyphs[language][points0][slot];
                                    self2.assets.drawImageAligned(hudGraphics, cell2, rightX, rowY,
                                            Graphics.TOP | Graphics.LEFT);
                                    rightX += CharacterSelect.spriteFrames[cell2][2];
                                }
                            }
                            int nameY = rowY + (CharacterSelect.spriteFrames[CharacterSelect.FRAME_SCORES_0][3] + 4);
                            hudGraphics.setClip(0, 0, self2.game.screenWidth, self2.game.screenHeight);
                            self2.game.drawText(hudGraphics, self2.players[1].label,
                                    self2.game.centerX - 8, nameY, Graphics.TOP | Graphics.RIGHT, -1, 0, false);
                            self2.game.drawText(hudGraphics, self2.players[0].label,
                                    self2.game.centerX + 8, nameY, Graphics.TOP | Graphics.LEFT, -1, 0, false);
                        }
                    }

                    // The scoreboard shows only after awardGame, not in state 3, and never while a
                    // popup is up.
                    if (self2.scoreboardShown && self2.state != 3 && self2.popupId == -1) {
                        int scoreboardX = self2.game.centerX - (CharacterSelect.spriteFrames[CharacterSelect.FRAME_SCOREBOARD][2] >> 1);
                        int scoreboardY = self2.game.centerY - (CharacterSelect.spriteFrames[CharacterSelect.FRAME_SCOREBOARD][3] >> 1);
                        self2.assets.drawImageAligned(hudGraphics, CharacterSelect.FRAME_SCOREBOARD, scoreboardX, scoreboardY,
                                Graphics.TOP | Graphics.LEFT);

                        // One marker per recorded game. The column comes from scoreboardColumnX[gameIndex],
                        // and the row from scoreboardRowY of the fighter who won it (0 or 1).
                        for (int gameIndex = 0; gameIndex < self2.gamesPlayed; gameIndex++) {
                            self2.assets.drawImageAligned(hudGraphics, CharacterSelect.FRAME_SCOREBOARD_PART_1,
                                    scoreboardX + CharacterSelect.scoreboardColumnX[gameIndex],
                                    scoreboardY + CharacterSelect.scoreboardRowY[self2.gameWinners[gameIndex]],
                                    Graphics.TOP | Graphics.LEFT);
                        }

                        // When the first two games went to the same fighter, both rows get a mark
                        // in the third column.
                        if (self2.gamesPlayed == 2 && self2.gameWinners[0] == self2.gameWinners[1]) {
                            self2.assets.drawImageAligned(hudGraphics, CharacterSelect.FRAME_SCOREBOARD_PART_2,
                                    scoreboardX + CharacterSelect.scoreboardColumnX[2],
                                    scoreboardY + CharacterSelect.scoreboardRowY[0], Graphics.TOP | Graphics.LEFT);
                            self2.assets.drawImageAligned(hudGraphics, CharacterSelect.FRAME_SCOREBOARD_PART_2,
                                    scoreboardX + CharacterSelect.scoreboardColumnX[2],
                                    scoreboardY + CharacterSelect.scoreboardRowY[1], Graphics.TOP | Graphics.LEFT);
                        }

                        hudGraphics.setClip(0, 0, self2.game.screenWidth, self2.game.screenHeight);
                        // Names are centred 52 pixels into the board, on rows 29 and 61 from its
                        // top.
                        self2.game.drawText(hudGraphics, self2.players[0].label, scoreboardX + 52,
                                scoreboardY + 29 - (self2.game.fontLineHeights[2] >> 1),
                                Graphics.TOP | Graphics.HCENTER, -1, 0, false);
                        self2.game.drawText(hudGraphics, self2.players[1].label, scoreboardX + 52,
                                scoreboardY + 61 - (self2.game.fontLineHeights[2] >> 1),
                                Graphics.TOP | Graphics.HCENTER, -1, 0, false);
                    }
                }

                Graphics popupGraphics = hudGraphics;
                BoardScreen self3 = self2;
                // The popup is placed from the height of the first message glyph; drawText skips
                // any character other than a space, '.' or 'A' to 'Z'.
                if (self2.popupId != -1) {
                    int popupY = self3.game.centerY - (CharacterSelect.spriteFrames[CharacterSelect.FRAME_MESSAGES_FIRST][3] >> 1);
                    self3.drawText(popupGraphics, LocalizedText.getText(0, self3.popupId), self3.game.centerX,
                            popupY, Graphics.TOP | Graphics.HCENTER);
                    if (self3.popupLine2 != -1) {
                        int popupY2 = popupY + (CharacterSelect.spriteFrames[CharacterSelect.FRAME_MESSAGES_FIRST][3] + (CharacterSelect.spriteFrames[CharacterSelect.FRAME_MESSAGES_FIRST][3] >> 1));
                        self3.drawText(popupGraphics, LocalizedText.getText(0, self3.popupId), self3.game.centerX,
                                popupY2, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }

            // The bar shows only for a human server whose sprite was drawn this frame, while power
            // is positive and the server's FighterAi state is 1 or 2.
            if (!players[turn].isComputer && barY != -1 && power > 0
                    && (players[turn].state == 1 || players[turn].state == 2)) {
                // Example: power 800 gives 800 >> 4 = 50, then 50 * 41 / 100 = 20 pixels, filled
                // up from the bottom of the 41-pixel bar.
                int barFill = (power >> 4) * 41 / 100;
                if (barFill > 41) {
                    barFill = 41;
                }
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(barX, barY, 9, 41);
                // From 1440 the bar is full and alternates red and yellow on bit 0 of frameIndex;
                // otherwise it is orange.
                if (power >= 1440) {
                    barFill = 41;
                    if ((GameCanvas.frameIndex & 1) == 0) {
                        graphics.setColor(0xFF0000);
                    } else {
                        graphics.setColor(0xFFFF00);
                    }
                } else {
                    graphics.setColor(0xFFA000);
                }
                graphics.fillRect(barX, barY + 41 - barFill, 9, barFill);
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(barX, barY, 9, 41);
            }
            if (!suspended) {
                graphics.setColor(0);
                int leftLabel = -1;
                // The left soft key label appears in states 2 and 3 while no popup is up, and
                // throughout state 4; otherwise -1 is passed.
                if (state == 2 && popupId == -1 || state == 3 && popupId == -1 || state == 4) {
                    leftLabel = GameCanvas.UP_SLOT;
                }
                game.drawSoftKeyLabels(graphics, leftLabel, GameCanvas.DOWN_SLOT);
            }
        }
        // Once suspended, only the fade and the two soft keys are drawn.
        if (suspended) {
            game.gameScene.drawScreen(graphics);
            game.drawSoftKeyLabels(graphics, GameCanvas.LEFT_SLOT, GameCanvas.ACTION_SLOT);
        }
    }

    /**
     * With keepServeBox false the serveBox alternates within its pair, 1↔2 or 3↔4. It never moves
     * between pairs here. Every call empties the replay buffer and restarts scoreDelay (2000 ms)
     * and recordingLeft (1000 ms).
     */
    public final void preparePoint(boolean keepServeBox) {
        dirty = true;
        // false also clears faultCount, while true keeps both the serve box and the fault count.
        if (!keepServeBox) {
            faultCount = 0;
            // Example: a point served from box 1 without a fault moves the next serve to box 2.
            if (serveBox == 1) {
                serveBox = 2;
            } else if (serveBox == 2) {
                serveBox = 1;
            } else if (serveBox == 3) {
                serveBox = 4;
            } else if (serveBox == 4) {
                serveBox = 3;
            }
        }
        pointOver = false;
        scoreDelay = 2000;
        elapsed = 0;
        scoreboardShown = false;
        matchOver = false;

        BoardScreen self = this;
        // Emptying the ring here means a replay only shows frames from the point just played.
        self.replayWrite = 0;
        self.replayRead = 0;
        self.recordingLeft = 1000;

        // beginRound runs before the points comparison below, so the popup reflects whatever
        // points beginRound leaves.
        players[0].beginRound(0);
        players[1].beginRound(1);
        ball.reset();

        // Ties count as fighter 1 leading.
        int leader;
        if (players[0].points > players[1].points) {
            leader = 0;
        } else {
            leader = 1;
        }

        boolean needsPopup = false;
        // Both fighters at points 3 show textId102 at priority 1. A lone points 3, or any points 4,
        // shows one of two priority-3 popups, chosen by whether the leader's gamesWon is 1.
        if (players[0].points == 3 && players[1].points == 3) {
            showPopup(LocalizedText.textId102, -1, game.centerY, 2000, 1);
        } else if ((players[0].points == 3 && players[1].points < 3)
                || (players[1].points == 3 && players[0].points < 3)
                || players[0].points == 4 || players[1].points == 4) {
            needsPopup = true;
        }

        if (needsPopup) {
            if (players[leader].gamesWon == 1) {
                showPopup(LocalizedText.textIdInt2, -1, game.centerY, 2000, 3);
            } else {
                showPopup(LocalizedText.textIdInt1, -1, game.centerY, 2000, 3);
            }
        }
    }

    /**
     * The game winner is the fighter with the higher points, and ties go to fighter 1. gameWinners
     * has 3 slots, and gamesPlayed and gamesWon are cleared only in reset. A third game always
     * brings one fighter to gamesWon 2, and the shown flow then ends the match through state 3.
     */
    public final void awardGame() {
        // Flags are cleared first, and scoreboardShown and matchOver are then set again below as
        // this game's result requires.
        scoreboardShown = false;
        matchOver = false;
        pointOver = false;
        int gameWinner;
        if (players[0].points > players[1].points) {
            gameWinner = 0;
        } else {
            gameWinner = 1;
        }
        // Keys are cleared so a key already flagged does not leave state 2 on its first update.
        game.clearKeyFlags();
        state = 2;
        matchEndTimer = 4000;
        scoreboardShown = true;
        // gamesPlayed must be below 3 here, since gameWinners has three slots and only reset
        // empties them.
        gameWinners[gamesPlayed] = gameWinner;
        gamesPlayed++;
        players[gameWinner].gamesWon++;
        // gamesWon 2 means this fighter has won two games. matchOver sends state 2 to the final popup,
        // and humanWonMatch is set only when that fighter is human.
        if (players[gameWinner].gamesWon == 2) {
            matchOver = true;
            matchWinner = gameWinner;
            if (!players[gameWinner].isComputer) {
                humanWonMatch = true;
            }
        }
        game.soundManager.play(SoundManager.BGM3, 1);
        if (gameWinner == 1) {
            // A fighter-1 win sets its state to 7 and fighter 0's to 6. A fighter-0 win sets both
            // states to 6 and both moves to IDLE.
            players[1].state = 7;
            players[0].state = 6;
            celebrationLoops = 0;
            if (matchOver) {
                // CELEBRATE_TITLE with celebrationLoops 5 applies only in mode 0 with roundIndex at 6. Every other
                // fighter-1 win uses CELEBRATE_WIN and 3.
                if (game.gameScene.roundIndex == 6 && mode == 0) {
                    players[1].setMove(FighterAi.CELEBRATE_TITLE, true);
                    celebrationLoops = 5;
                } else {
                    players[1].setMove(FighterAi.CELEBRATE_WIN, true);
                    celebrationLoops = 3;
                }
            }
        } else {
            players[0].state = 6;
            players[0].setMove(FighterAi.IDLE, true);
            players[1].state = 6;
            players[1].setMove(FighterAi.IDLE, true);
        }
    }

    /**
     * Converts a world point to screenX and screenY: shifts it by fixed camera offsets, rotates it
     * by the fixed angle 138 with the sin and cos tables shifted down 10 bits, then divides by
     * depth with scales 690 across and 502 down. A larger depth draws closer to the origin.
     */
    public final void projectPoint(int x, int y, int z) {
        z += 26664;
        y -= 15712;
        int depth = (z * GameCanvas.cosOf((short) 138) - y * GameCanvas.sinOf((short) 138)) >> 10;
        int screenOffsetY = (y * GameCanvas.cosOf((short) 138) + z * GameCanvas.sinOf((short) 138)) >> 10;
        // A zero depth is nudged to 1 so the divisions below never divide by zero.
        if (depth == 0) {
            depth += 1;
        }
        // x is subtracted, so positive world x lands left of originX.
        screenX = originX - x * 690 / depth;
        screenY = originY - screenOffsetY * 502 / depth;
        // Adds the original y back, scaled by depth. Every call in this file passes y = 0, which
        // makes this term 0.
        screenY += (y + 15712) * 502 / depth;
    }

    /**
     * Replaces the current popup when priority is at least minPriority, and otherwise does
     * nothing. id -1 clears it. Example: while a priority-3 popup is showing, the priority-1
     * textId102 popup is refused until that popup expires or is cleared.
     */
    public final void showPopup(int id, int anchorX, int anchorY, int duration, int priority) {
        if (priority >= minPriority) {
            // dirty is raised when a popup appears over an empty slot so the screen redraws.
            if (popupId == -1) {
                dirty = true;
            }

            popupId = id;
            popupLine2 = -1;
            popupTimer = duration;
            if (id == -1) {
                // -1 rather than 0, so the next call is accepted whatever priority it passes.
                minPriority = -1;
                dirty = true;
                return;
            }
            minPriority = priority;
        }
    }

    /**
     * Width in pixels from CharacterSelect.spriteFrames column 2. Space uses FRAME_MESSAGES_NARROW, '.' uses FRAME_MESSAGES_DOT, and
     * 'A'–'Z' map to consecutive glyphs starting at FRAME_MESSAGES_FIRST. Any other character adds nothing.
     * The mapping must match drawText.
     */
    private static int measureText(String text) {
        // Example: "A.B" measures glyph A, the '.' glyph and glyph B added together; lower-case
        // letters and digits add 0.
        int length = text.length();
        int width = 0;
        for (int index = 0; index < length; index++) {
            char letter;
            if ((letter = text.charAt(index)) == ' ') {
                width += CharacterSelect.spriteFrames[CharacterSelect.FRAME_MESSAGES_NARROW][2];
            } else {
                int glyph = -1;
                if (letter == '.') {
                    glyph = CharacterSelect.FRAME_MESSAGES_DOT;
                } else if (letter >= 'A' && letter <= 'Z') {
                    glyph = CharacterSelect.FRAME_MESSAGES_FIRST + (letter - 'A');
                }
                if (glyph != -1) {
                    width = width + CharacterSelect.spriteFrames[glyph][2];
                }
            }
        }
        return width;
    }

    /**
     * Draws nothing until images[IMG_MESSAGES] is loaded. Characters without a glyph take no space,
     * which matches measureText.
     */
    private void drawText(Graphics graphics, String text, int x, int y, int align) {
        if (assets.images[CharacterSelect.IMG_MESSAGES] != null) {
            // HCENTER shifts left by half the measured width and RIGHT by all of it; the loop then
            // draws each glyph top-left from there.
            if ((align & Graphics.HCENTER) != 0) {
                x -= measureText(text) >> 1;
            } else if ((align & Graphics.RIGHT) != 0) {
                x -= measureText(text);
            }
            int length = text.length();
            for (int index = 0; index < length; index++) {
                char letter;
                if ((letter = text.charAt(index)) == ' ') {
                    x += CharacterSelect.spriteFrames[CharacterSelect.FRAME_MESSAGES_NARROW][2];
                } else {
                    int glyph = -1;
                    if (letter == '.') {
                        glyph = CharacterSelect.FRAME_MESSAGES_DOT;
                    } else if (letter >= 'A' && letter <= 'Z') {
                        glyph = CharacterSelect.FRAME_MESSAGES_FIRST + (letter - 'A');
                    }
                    if (glyph != -1) {
                        assets.drawImageAligned(graphics, glyph, x, y, Graphics.TOP | Graphics.LEFT);
                        x += CharacterSelect.spriteFrames[glyph][2];
                    }
                }
            }
        }
    }

    /**
     * Counts down the mode 2 stat flash timers and the popup timer by frameDeltaMillis, clearing
     * an expired popup and its priority.
     */
    private void tickTimers() {
        if (mode == 2) {
            for (int statIndex = 0; statIndex < 5; statIndex++) {
                // Only running timers are decremented, so a timer can end a little below 0 and
                // then stays there.
                if (stats[statIndex][5] > 0) {
                    int[] statRow = stats[statIndex];
                    statRow[5] = (int) (statRow[5] - game.frameDeltaMillis);
                }
            }
        }

        if (popupId != -1) {
            popupTimer = (int) (popupTimer - game.frameDeltaMillis);
            if (popupTimer <= 0) {
                timedOut = false;
                popupId = -1;
                minPriority = -1;
                dirty = true;
            }
        }
    }

    /**
     * Counts one event for stat 0 to 4. After growthTable[stat][tier] events it adds amount to the
     * bar percent; passing 100 wraps the percent, counts a level-up and raises the matching
     * attribute and fighter 1's skill by 5 while they are 95 or less. The flash timer restarts
     * only when a gain happens.
     */
    public final void addProgress(int stat, int amount) {
        int tier;
        // Attributes of 100 or more give tier 20 and stop all growth.
        if ((tier = assets.attributes[stat] / 5) >= 20) {
            return;
        }
        // Example: attribute 23 gives tier 4 and a threshold of 8, so the gain happens on the 8th
        // call and the counter restarts at 0.
        if (++stats[stat][1] < growthTable[stat][tier]) {
            return;
        }
        stats[stat][1] = 0;
        stats[stat][3] += amount;
        // Example: percent 90 plus amount 25 gives 115, stored as 15 with one level-up counted.
        if (stats[stat][3] >= 100) {
            stats[stat][3] -= 100;
            stats[stat][4]++;
            // A value of 95 becomes 100 and then stops, since 100 fails the <= 95 test.
            if (assets.attributes[stat] <= 95) {
                assets.attributes[stat] += 5;
            }
            // Stat index to fighter 1 field: 0 strength, 1 runSpeed, 2 reaction, 3 technique, 4
            // ballControl.
            switch (stat) {
                case 0:
                    if (players[1].strength <= 95) {
                        players[1].strength += 5;
                    }
                    break;
                case 1:
                    if (players[1].runSpeed <= 95) {
                        players[1].runSpeed += 5;
                    }
                    break;
                case 2:
                    if (players[1].reaction <= 95) {
                        players[1].reaction += 5;
                    }
                    break;
                case 3:
                    if (players[1].technique <= 95) {
                        players[1].technique += 5;
                    }
                    break;
                case 4:
                    if (players[1].ballControl <= 95) {
                        players[1].ballControl += 5;
                    }
                    break;
            }
        }
        // 1000 ms flash that render uses to blink this row in mode 2.
        stats[stat][5] = 1000;
    }

    /**
     * The screen position is projected once, so later camera or ball changes do not move the
     * splash. splashDepth selects its depth band in render.
     */
    public final void showSplash(int x, int depth) {
        splashDepth = depth;
        // Projected at ground level, y 0.
        projectPoint(x, 0, depth);
        splashX = screenX;
        splashY = screenY;
        splashTick = 0;
        splashActive = true;
    }

    /**
     * Advances by 4 per draw call, so each of the four frames (FRAME_BALL_SMALL to FRAME_BALL_SMALL + 3) lasts
     * 4 calls. After 16 calls the splash switches off. The speed therefore follows draw calls, not
     * time.
     */
    private void drawSplash(Graphics graphics) {
        if (splashActive) {
            splashTick += 4;
            int frame;
            // Trace: calls 1 to 3 give ticks 4 to 12 and frame 0, calls 4 to 7 frame 1, calls 8 to
            // 11 frame 2, calls 12 to 15 frame 3, and call 16 reaches 64 and switches the splash
            // off without drawing.
            if ((frame = splashTick >> 4) > 3) {
                splashActive = false;
                return;
            }
            assets.drawImageAligned(graphics, CharacterSelect.FRAME_BALL_SMALL + frame, splashX, splashY,
                    Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Rebuilds fighter 0's four sheets from their resources with its current palette values,
     * choosing the man or woman set and size base 5 or 14 the same way loadAsset does.
     */
    public final void reloadSprites() {
        int spriteFirst = CharacterSelect.IMG_MAN_TOP_1;
        int spriteLast = CharacterSelect.IMG_MAN_TOP_4;
        int paletteBase = 5;
        if (assets.opponentRow >= 10) {
            spriteFirst = CharacterSelect.IMG_WOMAN_TOP_1;
            spriteLast = CharacterSelect.IMG_WOMAN_TOP_4;
            paletteBase = 14;
        }
        // The loop includes spriteLast, and each slot is cleared before loading so the old image
        // is no longer referenced during the new load.
        for (int index = spriteFirst; index < spriteLast + 1; index++) {
            if (assets.images[index] != null) {
                assets.images[index] = null;
            }
            assets.images[index] = loadSprite(CharacterSelect.imagePaths[index],
                    CharacterSelect.spriteFileSizes[paletteBase + (index - spriteFirst)], players[0].shirtPalette,
                    players[0].outfitPaletteB, players[0].headPalette, players[0].shoePalette, players[0].skinPalette);
        }
    }

    /**
     * Reads a palette-indexed PNG of exactly size bytes, overwrites parts of its PLTE chunk with
     * five records from Clothes.pal, recomputes that chunk's CRC and decodes the result. Returns
     * null if the palette file cannot be read or no PLTE tag is found.
     */
    public final javax.microedition.lcdui.Image loadSprite(String path, int size, int paletteA, int paletteB, int paletteC,
            int paletteD, int paletteE) {
        byte[] bytes = new byte[size];
        // The palette file is read once and kept across calls until releaseLoadedImages drops it.
        if (palette == null) {
            palette = new byte[2880];
            DataInputStream stream;
            try {
                stream = new DataInputStream(getClass().getResourceAsStream("/gfx/Clothes.pal"));
                stream.readFully(palette);
            } catch (Exception e) {
                palette = null;
                return null;
            }
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        // readFully needs size to match the resource; a read failure is swallowed and leaves the
        // unread part of the array as zeros.
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            stream.readFully(bytes);
        } catch (Exception e) {
        }
        try {
            stream.close();
        } catch (Exception e) {
        }
        // Locate the PLTE chunk of the PNG
        boolean found = false;
        int offset = 0;
        // Scans for the ASCII chunk type PLTE, so offset ends on the type bytes, which follow the
        // chunk's 4-byte length field.
        while (offset + 5 < size && !found) {
            if (bytes[offset] == 'P' && bytes[offset + 1] == 'L' && bytes[offset + 2] == 'T' && bytes[offset + 3] == 'E') {
                found = true;
            } else {
                offset++;
            }
        }
        if (!found) {
            return null;
        }
        // offset now points at the palette data, 3 bytes per colour.
        offset += 4;
        // Each palette index selects a 288-byte record. Data bytes 0 to 47 come from record A, 48
        // to 71 from B, 96 to 143 from C's bytes 72 to 119, 144 to 167 from D's bytes 120 to 143,
        // and 528 to 671 from E's bytes 144 to 287; bytes 72 to 95 and 168 to 527 keep the file's
        // colours. Each index must be 0 to 9 to stay inside the 2880 bytes.
        for (int k = 0; k < 48; k++) {
            bytes[offset + k] = palette[paletteA * 288 + k];
        }
        for (int k = 0; k < 24; k++) {
            bytes[offset + 48 + k] = palette[paletteB * 288 + 48 + k];
        }
        for (int k = 0; k < 48; k++) {
            bytes[offset + 96 + k] = palette[paletteC * 288 + 72 + k];
        }
        for (int k = 0; k < 24; k++) {
            bytes[offset + 144 + k] = palette[paletteD * 288 + 120 + k];
        }
        for (int k = 0; k < 144; k++) {
            bytes[offset + 528 + k] = palette[paletteE * 288 + 144 + k];
        }

        // Recompute the chunk CRC over type and palette data
        offset -= 4;
        // offset has just been moved back to the chunk type, because a PNG chunk CRC covers type
        // and data. The table below is the reflected CRC-32 table for polynomial 0xEDB88320, built
        // on first use and reused.
        if (!crcReady) {
            for (int entry = 0; entry < 256; entry++) {
                long value = entry;
                for (int bit = 0; bit < 8; bit++) {
                    if ((value & 1L) != 0L) {
                        value = 0xEDB88320L ^ value >> 1;
                    } else {
                        value >>= 1;
                    }
                }
                crcTable[entry] = value;
            }
            crcReady = true;
        }
        long crc = 0xFFFFFFFFL;
        // The CRC runs over 4 type bytes and 768 data bytes and is written at offset + 4 + 768,
        // which is the chunk's CRC field only when its data is 768 bytes, that is 256 colours.
        for (int n = 0; n < 4 + 768; n++) {
            crc = crcTable[(int) ((crc ^ bytes[offset + n]) & 255L)] ^ crc >> 8;
        }
        long inverted = crc ^ 0xFFFFFFFFL;
        // Stored big-endian after the data, as PNG requires.
        bytes[offset + 4 + 768] = (byte) (inverted >> 24 & 255L);
        bytes[offset + 4 + 768 + 1] = (byte) (inverted >> 16 & 255L);
        bytes[offset + 4 + 768 + 2] = (byte) (inverted >> 8 & 255L);
        bytes[offset + 4 + 768 + 3] = (byte) (inverted & 255L);
        return javax.microedition.lcdui.Image.createImage(bytes, 0, size);
    }

    static {
        // topSheetFrames has 94 rows: 0 to 46 for the man set and 47 to 93 for the woman set,
        // which render selects by adding 47. Columns left unset default to 0.
        int[][] frames = new int[94][];
        int[] row1 = new int[7];
        row1[2] = 20;
        row1[3] = 35;
        row1[4] = 10;
        row1[5] = 21;
        row1[6] = 1;
        frames[0] = row1;
        frames[1] = new int[] { 39, 36, 23, 36, 10, 20, 1 };
        int[] row2 = new int[7];
        row2[0] = 20;
        row2[2] = 24;
        row2[3] = 35;
        row2[4] = 12;
        row2[5] = 22;
        row2[6] = 1;
        frames[2] = row2;
        frames[3] = new int[] { 86, 36, 27, 36, 5, 20, 1 };
        int[] row3 = new int[7];
        row3[1] = 72;
        row3[2] = 31;
        row3[3] = 36;
        row3[5] = 20;
        row3[6] = 1;
        frames[4] = row3;
        int[] row4 = new int[7];
        row4[1] = 74;
        row4[2] = 28;
        row4[3] = 37;
        row4[4] = 3;
        row4[5] = 19;
        row4[6] = 2;
        frames[5] = row4;
        frames[6] = new int[] { 44, 37, 24, 37, 6, 19, 2 };
        frames[7] = new int[] { 68, 37, 24, 37, 6, 19, 2 };
        frames[8] = new int[] { 18, 38, 19, 39, 14, 20, 3 };
        int[] row5 = new int[7];
        row5[0] = 78;
        row5[2] = 21;
        row5[3] = 37;
        row5[4] = 14;
        row5[5] = 19;
        row5[6] = 2;
        frames[9] = row5;
        frames[10] = new int[] { 81, 72, 19, 37, 16, 19, 1 };
        frames[11] = new int[] { 21, 37, 23, 37, 18, 19, 2 };
        frames[12] = new int[] { 62, 36, 24, 36, 17, 19, 1 };
        frames[13] = new int[] { 63, 72, 18, 37, 14, 20, 1 };
        int[] row6 = new int[7];
        row6[1] = 38;
        row6[2] = 18;
        row6[3] = 39;
        row6[4] = 14;
        row6[5] = 20;
        row6[6] = 3;
        frames[14] = row6;
        int[] row7 = new int[7];
        row7[0] = 99;
        row7[2] = 18;
        row7[3] = 38;
        row7[4] = 15;
        row7[5] = 19;
        row7[6] = 3;
        frames[15] = row7;
        frames[16] = new int[] { 18, 36, 21, 36, 11, 19, 1 };
        frames[17] = new int[] { 37, 38, 27, 41, 5, 14, 3 };
        frames[18] = new int[] { 64, 38, 24, 42, 9, 12, 3 };
        frames[19] = new int[] { 88, 38, 18, 51, 14, 4, 3 };
        int[] row8 = new int[7];
        row8[2] = 19;
        row8[3] = 37;
        row8[4] = 14;
        row8[5] = 19;
        row8[6] = 2;
        frames[20] = row8;
        int[] row9 = new int[7];
        row9[0] = 96;
        row9[2] = 16;
        row9[3] = 36;
        row9[4] = 17;
        row9[5] = 18;
        row9[6] = 1;
        frames[21] = row9;
        int[] row10 = new int[7];
        row10[1] = 36;
        row10[2] = 18;
        row10[3] = 36;
        row10[4] = 14;
        row10[5] = 19;
        row10[6] = 1;
        frames[22] = row10;
        frames[23] = new int[] { 28, 74, 32, 37, 9, 17, 2 };
        frames[24] = new int[] { 60, 74, 33, 37, 10, 17, 2 };
        int[] row11 = new int[7];
        row11[0] = 44;
        row11[2] = 26;
        row11[3] = 35;
        row11[4] = 16;
        row11[5] = 19;
        row11[6] = 1;
        frames[25] = row11;
        int[] row12 = new int[7];
        row12[2] = 33;
        row12[3] = 37;
        row12[4] = 10;
        row12[5] = 17;
        row12[6] = 3;
        frames[26] = row12;
        frames[27] = new int[] { 31, 72, 32, 36, 8, 18, 1 };
        int[] row13 = new int[7];
        row13[0] = 66;
        row13[2] = 33;
        row13[3] = 37;
        row13[4] = 6;
        row13[5] = 17;
        row13[6] = 3;
        frames[28] = row13;
        int[] row14 = new int[7];
        row14[0] = 70;
        row14[2] = 26;
        row14[3] = 35;
        row14[4] = 7;
        row14[5] = 19;
        row14[6] = 1;
        frames[29] = row14;
        int[] row15 = new int[7];
        row15[0] = 33;
        row15[2] = 33;
        row15[3] = 37;
        row15[4] = 6;
        row15[5] = 17;
        row15[6] = 3;
        frames[30] = row15;
        int[] row16 = new int[7];
        row16[0] = 38;
        row16[2] = 20;
        row16[3] = 37;
        row16[4] = 14;
        row16[5] = 19;
        row16[6] = 2;
        frames[31] = row16;
        int[] row17 = new int[7];
        row17[0] = 58;
        row17[2] = 20;
        row17[3] = 37;
        row17[4] = 14;
        row17[5] = 19;
        row17[6] = 2;
        frames[32] = row17;
        int[] row18 = new int[7];
        row18[1] = 37;
        row18[2] = 21;
        row18[3] = 37;
        row18[4] = 13;
        row18[5] = 19;
        row18[6] = 2;
        frames[33] = row18;
        int[] row19 = new int[7];
        row19[0] = 19;
        row19[2] = 19;
        row19[3] = 37;
        row19[4] = 15;
        row19[5] = 19;
        row19[6] = 2;
        frames[34] = row19;
        int[] row20 = new int[7];
        row20[1] = 25;
        row20[2] = 26;
        row20[3] = 35;
        row20[4] = 11;
        row20[5] = 21;
        row20[6] = 4;
        frames[35] = row20;
        frames[36] = new int[] { 52, 25, 45, 35, 2, 20, 4 };
        frames[37] = new int[] { 56, 60, 57, 36, -3, 20, 4 };
        int[] row21 = new int[7];
        row21[2] = 38;
        row21[3] = 17;
        row21[4] = 3;
        row21[5] = 40;
        row21[6] = 4;
        frames[38] = row21;
        int[] row22 = new int[7];
        row22[0] = 76;
        row22[2] = 24;
        row22[3] = 25;
        row22[4] = 13;
        row22[5] = 32;
        row22[6] = 4;
        frames[39] = row22;
        int[] row23 = new int[7];
        row23[1] = 25;
        row23[2] = 26;
        row23[3] = 35;
        row23[4] = 10;
        row23[5] = 21;
        row23[6] = 4;
        frames[40] = row23;
        frames[41] = new int[] { 26, 25, 26, 35, 14, 21, 4 };
        frames[42] = new int[] { 97, 25, 45, 35, 2, 20, 4 };
        int[] row24 = new int[7];
        row24[1] = 60;
        row24[2] = 56;
        row24[3] = 36;
        row24[4] = -5;
        row24[5] = 20;
        row24[6] = 4;
        frames[43] = row24;
        int[] row25 = new int[7];
        row25[0] = 38;
        row25[2] = 38;
        row25[3] = 17;
        row25[4] = 4;
        row25[5] = 40;
        row25[6] = 4;
        frames[44] = row25;
        int[] row26 = new int[7];
        row26[0] = 100;
        row26[2] = 24;
        row26[3] = 25;
        row26[4] = 15;
        row26[5] = 32;
        row26[6] = 4;
        frames[45] = row26;
        frames[46] = new int[] { 26, 25, 26, 35, 14, 21, 4 };
        int[] row27 = new int[7];
        row27[2] = 19;
        row27[3] = 35;
        row27[4] = 11;
        row27[5] = 21;
        row27[6] = 1;
        frames[47] = row27;
        frames[48] = new int[] { 87, 35, 22, 36, 11, 20, 1 };
        int[] row28 = new int[7];
        row28[0] = 19;
        row28[2] = 24;
        row28[3] = 35;
        row28[4] = 12;
        row28[5] = 22;
        row28[6] = 1;
        frames[49] = row28;
        frames[50] = new int[] { 26, 71, 27, 36, 5, 20, 1 };
        int[] row29 = new int[7];
        row29[1] = 74;
        row29[2] = 31;
        row29[3] = 37;
        row29[5] = 19;
        row29[6] = 2;
        frames[51] = row29;
        frames[52] = new int[] { 92, 37, 28, 37, 3, 19, 2 };
        frames[53] = new int[] { 44, 37, 24, 37, 6, 19, 2 };
        frames[54] = new int[] { 68, 37, 24, 37, 6, 19, 2 };
        int[] row30 = new int[7];
        row30[0] = 37;
        row30[2] = 19;
        row30[3] = 39;
        row30[4] = 14;
        row30[5] = 20;
        row30[6] = 3;
        frames[55] = row30;
        int[] row31 = new int[7];
        row31[0] = 95;
        row31[2] = 21;
        row31[3] = 37;
        row31[4] = 14;
        row31[5] = 19;
        row31[6] = 2;
        frames[56] = row31;
        int[] row32 = new int[7];
        row32[0] = 36;
        row32[2] = 19;
        row32[3] = 37;
        row32[4] = 16;
        row32[5] = 19;
        row32[6] = 2;
        frames[57] = row32;
        frames[58] = new int[] { 21, 37, 23, 37, 18, 19, 2 };
        int[] row33 = new int[7];
        row33[1] = 71;
        row33[2] = 26;
        row33[3] = 36;
        row33[4] = 15;
        row33[5] = 19;
        row33[6] = 1;
        frames[59] = row33;
        int[] row34 = new int[7];
        row34[2] = 18;
        row34[3] = 37;
        row34[4] = 14;
        row34[5] = 20;
        row34[6] = 2;
        frames[60] = row34;
        int[] row35 = new int[7];
        row35[0] = 19;
        row35[2] = 18;
        row35[3] = 39;
        row35[4] = 14;
        row35[5] = 20;
        row35[6] = 3;
        frames[61] = row35;
        frames[62] = new int[] { 97, 74, 17, 38, 16, 19, 2 };
        frames[63] = new int[] { 66, 35, 21, 36, 11, 19, 1 };
        int[] row36 = new int[7];
        row36[0] = 56;
        row36[2] = 27;
        row36[3] = 41;
        row36[4] = 5;
        row36[5] = 14;
        row36[6] = 3;
        frames[64] = row36;
        int[] row37 = new int[7];
        row37[0] = 83;
        row37[2] = 24;
        row37[3] = 42;
        row37[4] = 9;
        row37[5] = 12;
        row37[6] = 3;
        frames[65] = row37;
        int[] row38 = new int[7];
        row38[0] = 107;
        row38[2] = 18;
        row38[3] = 51;
        row38[4] = 14;
        row38[5] = 4;
        row38[6] = 3;
        frames[66] = row38;
        int[] row39 = new int[7];
        row39[0] = 18;
        row39[2] = 18;
        row39[3] = 37;
        row39[4] = 15;
        row39[5] = 19;
        row39[6] = 2;
        frames[67] = row39;
        frames[68] = new int[] { 32, 35, 16, 36, 17, 18, 1 };
        frames[69] = new int[] { 48, 35, 18, 36, 14, 19, 1 };
        int[] row40 = new int[7];
        row40[0] = 96;
        row40[2] = 32;
        row40[3] = 35;
        row40[4] = 9;
        row40[5] = 19;
        row40[6] = 1;
        frames[70] = row40;
        frames[71] = new int[] { 53, 71, 33, 36, 10, 18, 1 };
        int[] row41 = new int[7];
        row41[0] = 69;
        row41[2] = 27;
        row41[3] = 35;
        row41[4] = 16;
        row41[5] = 19;
        row41[6] = 1;
        frames[72] = row41;
        frames[73] = new int[] { 31, 74, 33, 37, 10, 17, 2 };
        int[] row42 = new int[7];
        row42[1] = 35;
        row42[2] = 32;
        row42[3] = 35;
        row42[4] = 8;
        row42[5] = 19;
        row42[6] = 1;
        frames[74] = row42;
        frames[75] = new int[] { 86, 71, 33, 36, 6, 18, 1 };
        int[] row43 = new int[7];
        row43[0] = 43;
        row43[2] = 26;
        row43[3] = 35;
        row43[4] = 7;
        row43[5] = 19;
        row43[6] = 1;
        frames[76] = row43;
        frames[77] = new int[] { 64, 74, 33, 37, 6, 17, 2 };
        int[] row44 = new int[7];
        row44[0] = 55;
        row44[2] = 20;
        row44[3] = 37;
        row44[4] = 14;
        row44[5] = 19;
        row44[6] = 2;
        frames[78] = row44;
        int[] row45 = new int[7];
        row45[0] = 75;
        row45[2] = 20;
        row45[3] = 37;
        row45[4] = 14;
        row45[5] = 19;
        row45[6] = 2;
        frames[79] = row45;
        int[] row46 = new int[7];
        row46[1] = 37;
        row46[2] = 21;
        row46[3] = 37;
        row46[4] = 13;
        row46[5] = 19;
        row46[6] = 2;
        frames[80] = row46;
        int[] row47 = new int[7];
        row47[2] = 19;
        row47[3] = 38;
        row47[4] = 15;
        row47[5] = 18;
        row47[6] = 3;
        frames[81] = row47;
        int[] row48 = new int[7];
        row48[1] = 25;
        row48[2] = 26;
        row48[3] = 35;
        row48[4] = 11;
        row48[5] = 21;
        row48[6] = 4;
        frames[82] = row48;
        frames[83] = new int[] { 52, 25, 45, 35, 2, 20, 4 };
        frames[84] = new int[] { 56, 60, 57, 36, -3, 20, 4 };
        int[] row49 = new int[7];
        row49[2] = 38;
        row49[3] = 17;
        row49[4] = 3;
        row49[5] = 40;
        row49[6] = 4;
        frames[85] = row49;
        int[] row50 = new int[7];
        row50[0] = 76;
        row50[2] = 24;
        row50[3] = 25;
        row50[4] = 13;
        row50[5] = 32;
        row50[6] = 4;
        frames[86] = row50;
        int[] row51 = new int[7];
        row51[1] = 25;
        row51[2] = 26;
        row51[3] = 35;
        row51[4] = 10;
        row51[5] = 21;
        row51[6] = 4;
        frames[87] = row51;
        frames[88] = new int[] { 26, 25, 26, 35, 14, 21, 4 };
        frames[89] = new int[] { 97, 25, 45, 35, 2, 20, 4 };
        int[] row52 = new int[7];
        row52[1] = 60;
        row52[2] = 56;
        row52[3] = 36;
        row52[4] = -5;
        row52[5] = 20;
        row52[6] = 4;
        frames[90] = row52;
        int[] row53 = new int[7];
        row53[0] = 38;
        row53[2] = 38;
        row53[3] = 17;
        row53[4] = 4;
        row53[5] = 40;
        row53[6] = 4;
        frames[91] = row53;
        int[] row54 = new int[7];
        row54[0] = 100;
        row54[2] = 24;
        row54[3] = 37;
        row54[4] = 3;
        row54[5] = 32;
        row54[6] = 4;
        frames[92] = row54;
        frames[93] = new int[] { 26, 25, 26, 35, 14, 21, 4 };
        topSheetFrames = frames;
        // bottomSheetFrames has 122 rows: 0 to 60 for the man set and 61 to 121 for the woman set.
        // 61 equals the last move's first row, 55, plus its 6 frames.
        int[][] framesB = new int[122][];
        framesB[0] = new int[] { 147, 47, 27, 48, 11, 21, 1 };
        int[] row56 = new int[7];
        row56[1] = 95;
        row56[2] = 27;
        row56[3] = 48;
        row56[4] = 13;
        row56[5] = 21;
        row56[6] = 1;
        framesB[1] = row56;
        framesB[2] = new int[] { 95, 47, 26, 48, 13, 21, 1 };
        framesB[3] = new int[] { 27, 95, 27, 48, 15, 21, 1 };
        framesB[4] = new int[] { 108, 95, 31, 48, 16, 21, 1 };
        int[] row57 = new int[7];
        row57[1] = 47;
        row57[2] = 37;
        row57[3] = 47;
        row57[4] = 13;
        row57[5] = 22;
        row57[6] = 1;
        framesB[5] = row57;
        int[] row58 = new int[7];
        row58[2] = 44;
        row58[3] = 48;
        row58[4] = 11;
        row58[5] = 21;
        row58[6] = 2;
        framesB[6] = row58;
        int[] row59 = new int[7];
        row59[2] = 31;
        row59[3] = 53;
        row59[4] = 12;
        row59[5] = 15;
        row59[6] = 3;
        framesB[7] = row59;
        int[] row60 = new int[7];
        row60[0] = 61;
        row60[2] = 21;
        row60[3] = 49;
        row60[4] = 14;
        row60[5] = 20;
        row60[6] = 2;
        framesB[8] = row60;
        framesB[9] = new int[] { 54, 95, 27, 48, 12, 21, 1 };
        int[] row61 = new int[7];
        row61[0] = 111;
        row61[2] = 27;
        row61[3] = 50;
        row61[4] = 10;
        row61[5] = 19;
        row61[6] = 2;
        framesB[10] = row61;
        framesB[11] = new int[] { 30, 50, 33, 50, 1, 19, 2 };
        int[] row62 = new int[7];
        row62[1] = 101;
        row62[2] = 31;
        row62[3] = 51;
        row62[4] = 4;
        row62[5] = 18;
        row62[6] = 2;
        framesB[12] = row62;
        int[] row63 = new int[7];
        row63[0] = 142;
        row63[2] = 23;
        row63[3] = 59;
        row63[4] = 13;
        row63[5] = 9;
        row63[6] = 3;
        framesB[13] = row63;
        int[] row64 = new int[7];
        row64[0] = 99;
        row64[2] = 21;
        row64[3] = 58;
        row64[4] = 16;
        row64[5] = 10;
        row64[6] = 3;
        framesB[14] = row64;
        framesB[15] = new int[] { 133, 50, 19, 51, 17, 16, 2 };
        framesB[16] = new int[] { 55, 47, 20, 48, 19, 19, 1 };
        int[] row65 = new int[7];
        row65[0] = 82;
        row65[2] = 29;
        row65[3] = 49;
        row65[4] = 18;
        row65[5] = 18;
        row65[6] = 2;
        framesB[17] = row65;
        int[] row66 = new int[7];
        row66[0] = 21;
        row66[2] = 24;
        row66[3] = 46;
        row66[4] = 19;
        row66[5] = 21;
        row66[6] = 1;
        framesB[18] = row66;
        framesB[19] = new int[] { 33, 59, 18, 63, 16, 4, 3 };
        int[] row67 = new int[7];
        row67[0] = 44;
        row67[2] = 17;
        row67[3] = 49;
        row67[4] = 17;
        row67[5] = 18;
        row67[6] = 2;
        framesB[20] = row67;
        framesB[21] = new int[] { 121, 47, 26, 48, 15, 21, 1 };
        framesB[22] = new int[] { 81, 95, 27, 48, 15, 21, 1 };
        framesB[23] = new int[] { 101, 101, 37, 51, 12, 19, 2 };
        framesB[24] = new int[] { 31, 101, 35, 51, 14, 19, 2 };
        int[] row68 = new int[7];
        row68[0] = 138;
        row68[2] = 30;
        row68[3] = 50;
        row68[4] = 18;
        row68[5] = 19;
        row68[6] = 2;
        framesB[25] = row68;
        framesB[26] = new int[] { 63, 50, 35, 50, 15, 20, 2 };
        framesB[27] = new int[] { 138, 101, 37, 51, 9, 19, 2 };
        framesB[28] = new int[] { 66, 101, 35, 51, 9, 19, 2 };
        int[] row69 = new int[7];
        row69[1] = 50;
        row69[2] = 30;
        row69[3] = 50;
        row69[4] = 9;
        row69[5] = 19;
        row69[6] = 2;
        framesB[29] = row69;
        framesB[30] = new int[] { 98, 50, 35, 50, 4, 20, 2 };
        int[] row70 = new int[7];
        row70[0] = 119;
        row70[2] = 21;
        row70[3] = 47;
        row70[4] = 12;
        row70[5] = 20;
        row70[6] = 1;
        framesB[31] = row70;
        int[] row71 = new int[7];
        row71[0] = 61;
        row71[2] = 18;
        row71[3] = 47;
        row71[4] = 13;
        row71[5] = 20;
        row71[6] = 1;
        framesB[32] = row71;
        int[] row72 = new int[7];
        row72[0] = 45;
        row72[2] = 16;
        row72[3] = 47;
        row72[4] = 16;
        row72[5] = 20;
        row72[6] = 1;
        framesB[33] = row72;
        framesB[34] = new int[] { 37, 47, 18, 48, 15, 20, 1 };
        int[] row73 = new int[7];
        row73[0] = 79;
        row73[2] = 20;
        row73[3] = 47;
        row73[4] = 14;
        row73[5] = 20;
        row73[6] = 1;
        framesB[35] = row73;
        int[] row74 = new int[7];
        row74[0] = 140;
        row74[2] = 21;
        row74[3] = 47;
        row74[4] = 14;
        row74[5] = 20;
        row74[6] = 1;
        framesB[36] = row74;
        int[] row75 = new int[7];
        row75[0] = 99;
        row75[2] = 20;
        row75[3] = 47;
        row75[4] = 15;
        row75[5] = 20;
        row75[6] = 1;
        framesB[37] = row75;
        int[] row76 = new int[7];
        row76[2] = 21;
        row76[3] = 46;
        row76[4] = 13;
        row76[5] = 20;
        row76[6] = 1;
        framesB[38] = row76;
        int[] row77 = new int[7];
        row77[0] = 71;
        row77[2] = 28;
        row77[3] = 57;
        row77[4] = 17;
        row77[5] = 10;
        row77[6] = 3;
        framesB[39] = row77;
        int[] row78 = new int[7];
        row78[1] = 59;
        row78[2] = 33;
        row78[3] = 59;
        row78[4] = 18;
        row78[5] = 8;
        row78[6] = 3;
        framesB[40] = row78;
        int[] row79 = new int[7];
        row79[0] = 114;
        row79[1] = 59;
        row79[2] = 34;
        row79[3] = 66;
        row79[4] = 15;
        row79[6] = 3;
        framesB[41] = row79;
        int[] row80 = new int[7];
        row80[0] = 84;
        row80[1] = 59;
        row80[2] = 30;
        row80[3] = 66;
        row80[4] = 20;
        row80[6] = 3;
        framesB[42] = row80;
        framesB[43] = new int[] { 51, 59, 33, 64, 20, 2, 3 };
        framesB[44] = new int[] { 152, 50, 22, 51, 18, 16, 2 };
        int[] row81 = new int[7];
        row81[0] = 31;
        row81[2] = 20;
        row81[3] = 56;
        row81[4] = 14;
        row81[5] = 11;
        row81[6] = 3;
        framesB[45] = row81;
        int[] row82 = new int[7];
        row82[0] = 51;
        row82[2] = 20;
        row82[3] = 56;
        row82[4] = 17;
        row82[5] = 11;
        row82[6] = 3;
        framesB[46] = row82;
        int[] row83 = new int[7];
        row83[0] = 120;
        row83[2] = 22;
        row83[3] = 59;
        row83[4] = 18;
        row83[5] = 8;
        row83[6] = 3;
        framesB[47] = row83;
        framesB[48] = new int[] { 75, 47, 20, 48, 18, 19, 1 };
        int[] row84 = new int[7];
        row84[1] = 40;
        row84[2] = 23;
        row84[3] = 40;
        row84[4] = 15;
        row84[5] = 27;
        row84[6] = 4;
        framesB[49] = row84;
        int[] row85 = new int[7];
        row85[0] = 54;
        row85[1] = 80;
        row85[2] = 54;
        row85[3] = 52;
        row85[5] = 14;
        row85[6] = 4;
        framesB[50] = row85;
        framesB[51] = new int[] { 23, 40, 66, 40, -7, 26, 4 };
        int[] row86 = new int[7];
        row86[0] = 38;
        row86[2] = 38;
        row86[3] = 21;
        row86[4] = 9;
        row86[5] = 46;
        row86[6] = 4;
        framesB[52] = row86;
        int[] row87 = new int[7];
        row87[0] = 101;
        row87[2] = 25;
        row87[3] = 30;
        row87[4] = 5;
        row87[5] = 36;
        row87[6] = 4;
        framesB[53] = row87;
        int[] row88 = new int[7];
        row88[1] = 40;
        row88[2] = 23;
        row88[3] = 40;
        row88[4] = 13;
        row88[5] = 27;
        row88[6] = 4;
        framesB[54] = row88;
        int[] row89 = new int[7];
        row89[0] = 126;
        row89[2] = 23;
        row89[3] = 40;
        row89[4] = 13;
        row89[5] = 27;
        row89[6] = 4;
        framesB[55] = row89;
        int[] row90 = new int[7];
        row90[1] = 80;
        row90[2] = 54;
        row90[3] = 52;
        row90[4] = -3;
        row90[5] = 14;
        row90[6] = 4;
        framesB[56] = row90;
        framesB[57] = new int[] { 89, 40, 67, 40, -8, 26, 4 };
        int[] row91 = new int[7];
        row91[2] = 38;
        row91[3] = 21;
        row91[4] = 3;
        row91[5] = 46;
        row91[6] = 4;
        framesB[58] = row91;
        int[] row92 = new int[7];
        row92[0] = 76;
        row92[2] = 25;
        row92[3] = 30;
        row92[4] = 11;
        row92[5] = 36;
        row92[6] = 4;
        framesB[59] = row92;
        int[] row93 = new int[7];
        row93[0] = 126;
        row93[2] = 23;
        row93[3] = 40;
        row93[4] = 13;
        row93[5] = 27;
        row93[6] = 4;
        framesB[60] = row93;
        int[] row94 = new int[7];
        row94[1] = 91;
        row94[2] = 26;
        row94[3] = 46;
        row94[4] = 12;
        row94[5] = 23;
        row94[6] = 1;
        framesB[61] = row94;
        framesB[62] = new int[] { 78, 91, 27, 46, 13, 23, 1 };
        framesB[63] = new int[] { 26, 91, 26, 46, 13, 23, 1 };
        framesB[64] = new int[] { 105, 91, 27, 46, 15, 23, 1 };
        int[] row95 = new int[7];
        row95[0] = 54;
        row95[2] = 31;
        row95[3] = 46;
        row95[4] = 16;
        row95[5] = 23;
        row95[6] = 2;
        framesB[65] = row95;
        framesB[66] = new int[] { 60, 45, 37, 45, 13, 24, 1 };
        int[] row96 = new int[7];
        row96[0] = 118;
        row96[2] = 44;
        row96[3] = 46;
        row96[4] = 11;
        row96[5] = 23;
        row96[6] = 2;
        framesB[67] = row96;
        int[] row97 = new int[7];
        row97[2] = 31;
        row97[3] = 51;
        row97[4] = 12;
        row97[5] = 17;
        row97[6] = 3;
        framesB[68] = row97;
        framesB[69] = new int[] { 35, 93, 21, 48, 14, 21, 2 };
        framesB[70] = new int[] { 132, 91, 27, 46, 12, 23, 1 };
        int[] row98 = new int[7];
        row98[2] = 27;
        row98[3] = 46;
        row98[4] = 10;
        row98[5] = 23;
        row98[6] = 2;
        framesB[71] = row98;
        int[] row99 = new int[7];
        row99[0] = 85;
        row99[2] = 33;
        row99[3] = 46;
        row99[4] = 1;
        row99[5] = 23;
        row99[6] = 2;
        framesB[72] = row99;
        framesB[73] = new int[] { 29, 46, 31, 47, 4, 22, 2 };
        int[] row100 = new int[7];
        row100[0] = 119;
        row100[2] = 23;
        row100[3] = 56;
        row100[4] = 13;
        row100[5] = 12;
        row100[6] = 3;
        framesB[74] = row100;
        int[] row101 = new int[7];
        row101[0] = 98;
        row101[2] = 21;
        row101[3] = 56;
        row101[4] = 16;
        row101[5] = 12;
        row101[6] = 3;
        framesB[75] = row101;
        framesB[76] = new int[] { 124, 93, 19, 49, 17, 18, 2 };
        framesB[77] = new int[] { 132, 45, 20, 46, 19, 21, 1 };
        int[] row102 = new int[7];
        row102[1] = 46;
        row102[2] = 29;
        row102[3] = 47;
        row102[4] = 18;
        row102[5] = 20;
        row102[6] = 2;
        framesB[78] = row102;
        int[] row103 = new int[7];
        row103[0] = 22;
        row103[2] = 24;
        row103[3] = 44;
        row103[4] = 19;
        row103[5] = 23;
        row103[6] = 1;
        framesB[79] = row103;
        framesB[80] = new int[] { 33, 57, 18, 61, 16, 6, 3 };
        framesB[81] = new int[] { 97, 45, 17, 46, 17, 21, 1 };
        framesB[82] = new int[] { 52, 91, 26, 46, 15, 23, 1 };
        int[] row104 = new int[7];
        row104[0] = 27;
        row104[2] = 27;
        row104[3] = 46;
        row104[4] = 15;
        row104[5] = 23;
        row104[6] = 2;
        framesB[83] = row104;
        framesB[84] = new int[] { 128, 46, 35, 47, 14, 22, 2 };
        framesB[85] = new int[] { 56, 93, 34, 48, 14, 21, 2 };
        int[] row105 = new int[7];
        row105[1] = 45;
        row105[2] = 30;
        row105[3] = 45;
        row105[4] = 18;
        row105[5] = 22;
        row105[6] = 1;
        framesB[86] = row105;
        framesB[87] = new int[] { 60, 46, 34, 47, 15, 22, 2 };
        int[] row106 = new int[7];
        row106[1] = 93;
        row106[2] = 35;
        row106[3] = 47;
        row106[4] = 9;
        row106[5] = 22;
        row106[6] = 2;
        framesB[88] = row106;
        framesB[89] = new int[] { 90, 93, 34, 48, 10, 21, 2 };
        framesB[90] = new int[] { 30, 45, 30, 45, 9, 21, 1 };
        framesB[91] = new int[] { 94, 46, 34, 47, 6, 21, 2 };
        int[] row107 = new int[7];
        row107[0] = 120;
        row107[2] = 21;
        row107[3] = 45;
        row107[4] = 12;
        row107[5] = 22;
        row107[6] = 1;
        framesB[92] = row107;
        int[] row108 = new int[7];
        row108[0] = 62;
        row108[2] = 18;
        row108[3] = 45;
        row108[4] = 13;
        row108[5] = 22;
        row108[6] = 1;
        framesB[93] = row108;
        int[] row109 = new int[7];
        row109[0] = 46;
        row109[2] = 16;
        row109[3] = 45;
        row109[4] = 16;
        row109[5] = 22;
        row109[6] = 1;
        framesB[94] = row109;
        framesB[95] = new int[] { 114, 45, 18, 46, 15, 22, 1 };
        int[] row110 = new int[7];
        row110[0] = 80;
        row110[2] = 20;
        row110[3] = 45;
        row110[4] = 14;
        row110[5] = 22;
        row110[6] = 1;
        framesB[96] = row110;
        int[] row111 = new int[7];
        row111[0] = 141;
        row111[2] = 21;
        row111[3] = 45;
        row111[4] = 14;
        row111[5] = 22;
        row111[6] = 1;
        framesB[97] = row111;
        int[] row112 = new int[7];
        row112[0] = 100;
        row112[2] = 20;
        row112[3] = 45;
        row112[4] = 15;
        row112[5] = 22;
        row112[6] = 1;
        framesB[98] = row112;
        int[] row113 = new int[7];
        row113[2] = 22;
        row113[3] = 44;
        row113[4] = 13;
        row113[5] = 22;
        row113[6] = 1;
        framesB[99] = row113;
        int[] row114 = new int[7];
        row114[0] = 71;
        row114[2] = 27;
        row114[3] = 55;
        row114[4] = 17;
        row114[5] = 12;
        row114[6] = 3;
        framesB[100] = row114;
        int[] row115 = new int[7];
        row115[1] = 57;
        row115[2] = 33;
        row115[3] = 57;
        row115[4] = 18;
        row115[5] = 10;
        row115[6] = 3;
        framesB[101] = row115;
        framesB[102] = new int[] { 114, 57, 34, 65, 15, 1, 3 };
        framesB[103] = new int[] { 84, 57, 30, 64, 20, 2, 3 };
        framesB[104] = new int[] { 51, 57, 33, 62, 20, 4, 3 };
        framesB[105] = new int[] { 143, 93, 22, 49, 18, 18, 2 };
        int[] row116 = new int[7];
        row116[0] = 31;
        row116[2] = 20;
        row116[3] = 54;
        row116[4] = 14;
        row116[5] = 13;
        row116[6] = 3;
        framesB[106] = row116;
        int[] row117 = new int[7];
        row117[0] = 51;
        row117[2] = 20;
        row117[3] = 54;
        row117[4] = 17;
        row117[5] = 13;
        row117[6] = 3;
        framesB[107] = row117;
        int[] row118 = new int[7];
        row118[0] = 142;
        row118[2] = 22;
        row118[3] = 57;
        row118[4] = 18;
        row118[5] = 10;
        row118[6] = 3;
        framesB[108] = row118;
        framesB[109] = new int[] { 152, 45, 20, 46, 18, 21, 1 };
        int[] row119 = new int[7];
        row119[1] = 40;
        row119[2] = 23;
        row119[3] = 40;
        row119[4] = 15;
        row119[5] = 27;
        row119[6] = 4;
        framesB[110] = row119;
        int[] row120 = new int[7];
        row120[0] = 54;
        row120[1] = 80;
        row120[2] = 54;
        row120[3] = 52;
        row120[5] = 14;
        row120[6] = 4;
        framesB[111] = row120;
        framesB[112] = new int[] { 23, 40, 66, 40, -7, 26, 4 };
        int[] row121 = new int[7];
        row121[0] = 38;
        row121[2] = 38;
        row121[3] = 21;
        row121[4] = 9;
        row121[5] = 46;
        row121[6] = 4;
        framesB[113] = row121;
        int[] row122 = new int[7];
        row122[0] = 101;
        row122[2] = 25;
        row122[3] = 30;
        row122[4] = 5;
        row122[5] = 36;
        row122[6] = 4;
        framesB[114] = row122;
        int[] row123 = new int[7];
        row123[1] = 40;
        row123[2] = 23;
        row123[3] = 40;
        row123[4] = 13;
        row123[5] = 27;
        row123[6] = 4;
        framesB[115] = row123;
        int[] row124 = new int[7];
        row124[0] = 126;
        row124[2] = 23;
        row124[3] = 40;
        row124[4] = 13;
        row124[5] = 27;
        row124[6] = 4;
        framesB[116] = row124;
        int[] row125 = new int[7];
        row125[1] = 80;
        row125[2] = 54;
        row125[3] = 52;
        row125[4] = -3;
        row125[5] = 14;
        row125[6] = 4;
        framesB[117] = row125;
        framesB[118] = new int[] { 89, 40, 67, 40, -8, 26, 4 };
        int[] row126 = new int[7];
        row126[2] = 38;
        row126[3] = 21;
        row126[4] = 3;
        row126[5] = 46;
        row126[6] = 4;
        framesB[119] = row126;
        int[] row127 = new int[7];
        row127[0] = 76;
        row127[2] = 25;
        row127[3] = 30;
        row127[4] = 11;
        row127[5] = 36;
        row127[6] = 4;
        framesB[120] = row127;
        int[] row128 = new int[7];
        row128[0] = 126;
        row128[2] = 23;
        row128[3] = 40;
        row128[4] = 13;
        row128[5] = 27;
        row128[6] = 4;
        framesB[121] = row128;
        bottomSheetFrames = framesB;
        // Example: move 7 starts at row 16 with 7 frames, rows 16 to 22, and move 8 starts at 23.
        // Moves sharing a start (1 to 3, 4 to 6, 10 and 11, 12 and 13) reuse the same rows, and
        // move 0 starts at row 0.
        int[] offsets = new int[18];
        offsets[1] = 3;
        offsets[2] = 3;
        offsets[3] = 3;
        offsets[4] = 10;
        offsets[5] = 10;
        offsets[6] = 10;
        offsets[7] = 16;
        offsets[8] = 23;
        offsets[9] = 27;
        offsets[10] = 31;
        offsets[11] = 31;
        offsets[12] = 35;
        offsets[13] = 35;
        offsets[14] = 39;
        offsets[15] = 44;
        offsets[16] = 49;
        offsets[17] = 55;
        moveFirstFrames = offsets;
    }
}
