/*
 * Runs a pre-game intro one update at a time: assets load across several updates behind a logo and
 * star strip, the screen waits for a key, then three slot reels drop, spin and settle before
 * onUpdate returns 3. onPaint draws from the same state, phase and timers that onUpdate advances,
 * so a new state or phase needs a case in both. Every timer moves by a fixed 67 per update rather
 * than by measured time.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Intro state machine: 0 loads the logo, sound image and music; 1 loads one intro image per update;
 * 2 waits for a key; 4 plays the reel animation. onUpdate returns 0 to continue, 1 or 2 for the
 * key choice, and 3 when done.
 */
public final class IntroScreen extends BaseScreen {

    private Image logoImage;
    private Image starStrip;
    private Image soundImage;

    /**
     * Filled in imagePaths order; painting refers to the indices, 3 as the backdrop and 0, 4, 5 as
     * the dropping reels.
     */
    private Image[] introImages;

    private String[] imagePaths = {
        "/aspire/cmcc.png",
        "/aspire/sp.png",
        "/aspire/cp.png",
        "/aspire/bg.png",
        "/aspire/des0.png",
        "/aspire/des1.png",
        "/aspire/roll0.png",
        "/aspire/roll1.png",
        "/aspire/roll2.png"
    };


    /**
     * Next imagePaths entry to load; one image is loaded per state-1 update.
     */
    private int loadIndex;
    private int endTimer;

    private int state;
    private Player player;
    private boolean musicPending;

    /**
     * Step within state 4: 0 drop, 1 spin until every reel timer reaches 0, 2 wait on endTimer.
     */
    private int phase;

    private int dropMillis;
    private boolean blink = false;

    /**
     * Per-reel countdowns, left to right, set to 1500, 1000 and 2000 in state 0, so the middle
     * reel settles first and the right one last.
     */
    private int[] rollTimers = new int[3];

    private int[] reelImageIndex = new int[3];

    public IntroScreen() {
        // Image each reel settles on: the left reel shows introImages[2], the middle [0] and the
        // right [1].
        this.reelImageIndex[0] = 2;
        this.reelImageIndex[2] = 1;
    }

    protected final void onInit() {
        state = 0;

        this.introImages = new Image[this.imagePaths.length];

        try {
            Image source = Image.createImage("/aspire/star.png");
            // The strip is 175 px wide: columns 0 to 49 copy the source's first 50, and each of
            // five 25-px cells from x = 50 shows source columns 75 to 99; for i = 2 the source
            // sits at x = 25, so its column 75 lands at the cell's left edge x = 100.
            this.starStrip = Image.createImage(175, 51);
            Graphics g = this.starStrip.getGraphics();

            g.setClip(0, 0, 50, 51);
            g.drawImage(source, 0, 0, 20);

            for (int i = 0; i < 5; i++) {
                if (i < 0) {
                    g.setClip(50 + i * 25, 0, 25, 51);
                    g.drawImage(source, i * 25, 0, 20);
                } else {
                    g.setClip(50 + i * 25, 0, 25, 51);
                    g.drawImage(source, i * 25 - 25, 0, 20);
                }
            }

            // Offset 0 hides both soft-key bands while loading.
            setBarOffsets(0, 0);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected final void onRelease() {
        logoImage = null;
        soundImage = null;
        starStrip = null;

        for (int i = 0; i < this.introImages.length; i++) {
            this.introImages[i] = null;
        }
        this.introImages = null;
        // onInit reads imagePaths, so setup must not run again after destroy.
        this.imagePaths = null;

        if (player != null) {
            player.close();
        }
        player = null;
    }

    protected final void onPaint(Graphics g) {
    		int offset;

        // This fill covers the top image that render drew before onPaint; state 0 shows only
        // black.
        g.setColor(0);
        g.fillRect(0, 0, width, height);

        switch (state) {
            case 0:
                break;

            case 1:
                g.drawImage(logoImage, width / 2, height / 2 - 10, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(starStrip, width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
                break;

            case 2:
                // The sound image sits just above the 17-px soft-key bar.
                g.drawImage(soundImage, width / 2, height - 17, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(logoImage, width / 2, height / 2 - 10, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(starStrip, width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
                break;

            case 4:
                g.drawImage(introImages[3], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);

                switch (phase) {
                    case 0:
                         // dropMillis grows by 67 per update, so offset counts updates and the
                         // reels drop 5 px each time.
                         offset = dropMillis / 67;
                         // Reels are 52 px apart; dropMillis 134 gives offset 2, 10 px below
                         // centre.
                         g.drawImage(introImages[0], width / 2 - 52, height / 2 + offset * 5, Graphics.HCENTER | Graphics.VCENTER);
                         g.drawImage(introImages[4], width / 2, height / 2 + offset * 5, Graphics.HCENTER | Graphics.VCENTER);
                         g.drawImage(introImages[5], width / 2 + 52, height / 2 + offset * 5, Graphics.HCENTER | Graphics.VCENTER);
                         break;

                    case 1:
                    case 2:
                        for (int i = 0; i < 3; i++) {
                            // Above 800 ms a reel alternates images 6 and 7 with blink, from 201
                            // to 800 it shows image 8 only on blink updates, and at 200 or less it
                            // shows its final image.
                            if (rollTimers[i] > 800) {
                                if (blink) {
                                    g.drawImage(introImages[6], width / 2 + 52 * (i - 1), height / 2 - 2, Graphics.HCENTER | Graphics.VCENTER);
                                } else {
                                    g.drawImage(introImages[7], width / 2 + 52 * (i - 1), height / 2 - 2, Graphics.HCENTER | Graphics.VCENTER);
                                }
                            }
                            else if (rollTimers[i] > 200) {
                                if (blink) {
                                    g.drawImage(introImages[8], width / 2 + 52 * (i - 1), height / 2, Graphics.HCENTER | Graphics.VCENTER);
                                }
                            }
                            else {
                            		// Timer / 67 gives 2, 1 or 0, hence offsets -2, 2 and 0: the
                            		// left reel's timer paints as 160, 93, 26, -41 and 0, a 2-px
                            		// bounce up, down, then rest.
                            		if((rollTimers[i] / 67) == 2){
                            			offset = -2;
                            		} else {
                            			offset = (rollTimers[i] / 67) << 1;
                            		}

                    			g.drawImage(introImages[this.reelImageIndex[i]], width / 2 + 52 * (i - 1), height / 2 + offset, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                        break;
                }
                break;
        }
    }

    protected final int onUpdate() {
        switch (state) {
            case 0:

                try {
                    logoImage = Image.createImage("/aspire/gamelogo.png");
                    soundImage = Image.createImage("/aspire/sound.png");
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // With an absolute path the class used does not matter; the MIDI is realized
                    // here and prefetched after the images. A failed load leaves player null,
                    // which later code checks.
                    player = Manager.createPlayer(Runtime.getRuntime().getClass().getResourceAsStream("/aspire/sound.mid"), "audio/midi");
                    player.realize();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (MediaException e) {
                    e.printStackTrace();
                }

                loadIndex = 0;
                dropMillis = 0;
                state = 1;
                phase = 0;

                rollTimers[0] = 1500;
                rollTimers[1] = 1000;
                rollTimers[2] = 2000;

                endTimer = 0;

                break;

            case 1:

                // A failed image prints its path and leaves a null slot; loadIndex still advances,
                // so loading always finishes after one update per path.
                if (loadIndex < this.introImages.length) {
                    try {
                        introImages[loadIndex] = Image.createImage(this.imagePaths[loadIndex]);
                    }
                    catch (IOException e) {System.out.println(this.imagePaths[loadIndex]);
                    }

                		loadIndex++;
                } else {
                    try {
                        if (player != null) {
                            player.prefetch();
                        }
                    }
                    catch (MediaException e) {
                        e.printStackTrace();
                    }
                    state = 2;
                    // Bands 1 and 2 appear in the soft-key bar while waiting for the key.
                    setBarOffsets(1, 2);
                }
                break;

            case 2:
                // Key 32 or 16 sets musicPending, so the music starts once the reels have dropped. Key 64
                // skips the music.
                if (hasKey(32) || hasKey(16)) {
                    this.musicPending = true;
                    state = 4;
                    setBarOffsets(0, 0);
                    // Returns 1 or 2 only on the update that leaves state 2; later updates return
                    // 0 until the end.
                    return 1;
                }

                if (hasKey(64)) {
                    this.musicPending = false;
                    state = 4;
                    setBarOffsets(0, 0);
                    return 2;
                }
                break;

            case 4:
                switch (phase) {
                    case 0:
                        // Each update counts as 67 ms, the step every timer here uses.
                        this.dropMillis += 67;

                        // Passes after two updates (67, then 134). musicPending is cleared so the music
                        // starts only once.
                        if (this.dropMillis > 100) {
                            if (this.musicPending && player != null) {
                                try {
                                    player.start();
                                }
                                catch (MediaException e) {
                                    e.printStackTrace();
                                }
                                this.musicPending = false;
                            }
                            phase = 1;
                        }
                        break;

                    case 1:

                        int timerSum = 0;

                        for (int i = 0; i < 3; i++) {
                            if (rollTimers[i] > 0) {
                                rollTimers[i] -= 67;
                            } else {
                                // A timer can dip below zero by up to 66 for one update, then is
                                // pinned at 0. timerSum is 0 once all three are pinned.
                                rollTimers[i] = 0;
                            }

                            timerSum += rollTimers[i];
                        }

                        // Flips each spin update, driving the alternation in onPaint.
                        blink = !blink;

                        // The 2000 timer goes 57, -10, then 0 on the 31st update, so phase 2
                        // starts then, the others having pinned earlier.
                        if (timerSum == 0) {
                            phase = 2;
                        }
                        break;

                    case 2:
                        this.endTimer += 67;

                        // endTimer reaches 2010 on the 30th update of phase 2, the first value
                        // over 2000.
                        if (this.endTimer > 2000) {
                            return 3;
                        }
                        break;
                }
                break;
        }

        // 0 means keep going, including state 2 with no key yet.
        return 0;
    }

}
