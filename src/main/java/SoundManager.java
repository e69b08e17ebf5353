/*
 * Plays one MIDI sound at a time: play maps a sound number through soundIds to a path, stops the
 * current player, then builds and starts a new one with the shared volume and loop count. The
 * current player and id are static, so all instances share one sound, and stop releases it.
 * Nothing plays unless the canvas's soundOn is set and resumeSound has cleared soundPaused, which
 * starts true.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
    private static byte nextId = 0;
    public static final byte SFX_APPLAUSE;
    public static final byte SFX_BALL_HIT;
    public static final byte SFX_BALL_HIT_EXTRA;
    public static final byte SFX_BALL_HIT_STANDARD;
    public static final byte SFX_KANSEI;
    public static final byte BGM3;
    public static final byte BGM2;
    public static final byte BGM1;
    public static int volume;
    private static final byte[] soundDelays;
    private static final String[] soundPaths;
    private static final byte[] soundIds;
    private GameCanvas engine;
    private volatile boolean soundPaused = true;
    private static int currentSoundId;
    private static Player currentPlayer;

    private int fadeRemaining = 0;
    private volatile int playingDuration = 0;
    private static Hashtable playerCache;

    /**
     * Counts fadeRemaining down by the canvas's frame time while positive; it can end below zero.
     */
    public final void update() {
        if (this.fadeRemaining > 0) {
            this.fadeRemaining = (int) (this.fadeRemaining - this.engine.frameDeltaMillis);
        }
    }

    private synchronized void setSoundPaused(boolean pausing) {
        this.soundPaused = pausing;
    }

    /**
     * The flag is set before stop, so a play arriving after it returns early.
     */
    final void pauseSound() {
        setSoundPaused(true);
        stop();
    }

    final void resumeSound() {
        setSoundPaused(false);
    }

    /**
     * Returns a realized player or null; a player made before a failure is closed first.
     */
    private Player createPlayer(String name, String type) {
        System.out.println("createPlayer " + name);
        Player player = null;
        try {
            InputStream in = getClass().getResourceAsStream(name);
            player = Manager.createPlayer(in, type);
            player.realize();
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.close();
            }
        }
        return null;
    }

    public final void play(byte seNo, int loop) {
        // Nothing plays while soundOn is false.
        if (!this.engine.soundOn) {
            return;
        }
        if (soundIds[seNo] == -1 || this.soundPaused) {
            return;
        }
        stop();
        // For example BGM3 is 5, giving /sfx/bgm3.mid.
        currentPlayer = createPlayer(soundPaths[soundIds[seNo]] + ".mid", "audio/midi");
        if (currentPlayer == null) {
            return;
        }

        ((VolumeControl) currentPlayer.getControl("VolumeControl")).setLevel(volume);
        // MMAPI rejects a loop count of 0, so 0 is turned into -1, play forever.
        if (loop == 0)
            loop = -1;
        try
        {
            currentPlayer.setLoopCount(loop);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the id is reset so isPlaying is false, though currentPlayer stays set until
        // the next stop.
        try {
            currentPlayer.start();
            currentSoundId = soundIds[seNo];
            this.playingDuration = soundDelays[seNo];
        } catch (Exception e) {
            currentSoundId = -1;
            this.playingDuration = 0;
            e.printStackTrace();
        }
    }

    /**
     * Each step has its own try, so a failing one does not keep the rest, or the field reset, from
     * running.
     */
    public static void stop() {
        System.out.println("stopSound");
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
            } catch (Exception e) {
            }
            try {
                currentPlayer.deallocate();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                currentPlayer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentSoundId = -1;
            currentPlayer = null;
        }
    }

    public static boolean isPlaying()
    {
        // All three must hold; a player that ended on its own is no longer STARTED.
        return (currentPlayer != null) && (currentSoundId != -1) && (currentPlayer.getState() == Player.STARTED);
    }

    static
    {
        // nextId goes to 1 because SFX_APPLAUSE takes 0 directly; the rest get 1 to 7 in order, so
        // each constant is its own index in soundPaths and soundDelays.
        nextId = ((byte)(nextId + 1));
        SFX_APPLAUSE = 0;
        SFX_BALL_HIT = nextId++;
        SFX_BALL_HIT_EXTRA = nextId++;
        SFX_BALL_HIT_STANDARD = nextId++;
        SFX_KANSEI = nextId++;
        BGM3 = nextId++;
        BGM2 = nextId++;
        BGM1 = nextId++;

        volume = 0;

        soundDelays = new byte[] { 10, 10, 10, 10, 20, 50, 50, 50 };

        soundPaths = new String[] { "/sfx/applause", "/sfx/ball_hit", "/sfx/ball_hit_extra", "/sfx/ball_hit_standard", "/sfx/kansei", "/sfx/bgm3", "/sfx/bgm2", "/sfx/bgm1" };

        soundIds = new byte[] { SFX_APPLAUSE, SFX_BALL_HIT, SFX_BALL_HIT_EXTRA, SFX_BALL_HIT_STANDARD, SFX_KANSEI, BGM3, BGM2, BGM1 };

        currentSoundId = -1;

        currentPlayer = null;
    }

    SoundManager(GameCanvas engine)
    {
        this.engine = engine;
        // The cache is static and made only by the first instance.
        if (playerCache == null)
            playerCache = new Hashtable();
    }
}
