/*
 * Runs the game twice on one file-backed record store: the first start builds a career through the
 * menus and changes the sound settings, and the second start must restore every value without any
 * new input. Values that the menus cannot reach quickly are written straight into the scene by
 * reflection. The checks after the restart compare each value with what was set before the stop.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The career and the sound settings kept in MicroEmulator's file record store across two starts. */
public class SaveLoadTest {
    private static final int SOFT_LEFT = GameHarness.SOFT_LEFT, SOFT_RIGHT = GameHarness.SOFT_RIGHT;
    private static final int UP = GameHarness.UP, DOWN = GameHarness.DOWN, LEFT = GameHarness.LEFT;

    /**
     * A fresh folder for each run means record stores left by earlier runs cannot satisfy the
     * reload, and both starts use the same root so the second one reads what the first wrote.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void theCareerAndTheSoundSettingsComeBackOnTheNextStart() throws Exception {
        GameCanvas game = GameHarness.startOnFiles(home.getRoot().getPath());
        GameHarness.toMainMenu();
        CareerSteps.newCareer("Roger");
        // Money as a save game would hold it, spent on the headband, which is then worn.
        GameHarness.set(game.gameScene, "credits", 6000);
        // Screen numbers are checked after each key group, so a key that lands on the wrong screen
        // fails at once instead of later in the run.
        GameHarness.press(DOWN, DOWN, DOWN, SOFT_LEFT);
        CareerSteps.show(10);
        GameHarness.press(SOFT_LEFT);
        CareerSteps.show(11);
        GameHarness.press(DOWN, SOFT_LEFT, LEFT, SOFT_LEFT, SOFT_RIGHT);
        CareerSteps.show(10);
        GameHarness.press(SOFT_RIGHT);
        CareerSteps.show(5);
        GameHarness.press(DOWN, SOFT_LEFT);
        CareerSteps.show(12);
        GameHarness.press(SOFT_LEFT);
        CareerSteps.show(13);
        GameHarness.press(DOWN, SOFT_LEFT, SOFT_RIGHT);
        CareerSteps.show(12);
        GameHarness.press(SOFT_RIGHT);
        CareerSteps.show(5);
        GameHarness.press(UP, UP, UP, UP);
        CareerSteps.winFinal(0);
        CareerSteps.winFinal(1);
        // Training progress as the matches leave it on the board.
        for (int stat = 0; stat < 5; stat++) {
            // Each stat gets different values in its three columns, for example stat 2 gets 3, 20
            // and 0, so a row or column stored in the wrong place would fail the check after the
            // restart.
            game.levelScreen.stats[stat][1] = stat + 1;
            game.levelScreen.stats[stat][3] = 10 * stat;
            game.levelScreen.stats[stat][4] = stat & 1;
        }
        GameHarness.press(SOFT_RIGHT);
        CareerSteps.show(2);
        GameHarness.press(DOWN, DOWN, SOFT_LEFT);
        CareerSteps.show(6);
        GameHarness.press(SOFT_LEFT);
        CareerSteps.show(7);
        GameHarness.press(DOWN, SOFT_LEFT);
        CareerSteps.show(6);
        GameHarness.press(SOFT_LEFT);
        CareerSteps.show(7);
        GameHarness.press(DOWN, SOFT_LEFT);
        CareerSteps.show(6);
        // These are checked before the stop, so a failure here points at the settings menu and not
        // at saving.
        assertFalse(game.soundOn);
        assertEquals(33, SoundManager.volume);

        GameHarness.stop();
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(Arrays.asList("Settings", "SaveGame")));
        // A new VM starts with SoundManager's own volume.
        GameHarness.setStatic(SoundManager.class, "volume", 0);
        game = GameHarness.startOnFiles(home.getRoot().getPath());
        assertFalse(game.soundOn);
        assertEquals(33, SoundManager.volume);
        GameHarness.toMainMenu();
        CareerSteps.show(2);
        GameHarness.press(SOFT_LEFT);
        CareerSteps.show(5);
        assertEquals("Roger", GameHarness.get(game.gameScene, "playerName"));
        assertEquals(1000 + 2000 + 2500, CareerSteps.credits());
        assertEquals(1, CareerSteps.attributes()[9]);
        assertTrue(CareerSteps.items()[0][1][1]);
        assertTrue(CareerSteps.items()[0][2][0]);
        assertTrue(((boolean[]) GameHarness.get(game.gameScene, "tournamentUnlocked"))[3]);
        // The two won finals are the first two entries, 0, and untouched tournaments stay at -1.
        assertArrayEquals(new int[] {0, 0, -1, -1, -1, -1, -1, -1, -1, -1}, (int[]) GameHarness.get(game.gameScene, "tournamentPlacings"));
        for (int stat = 0; stat < 5; stat++) {
            int[] row = game.levelScreen.stats[stat];
            assertArrayEquals(new int[] {stat + 1, 10 * stat, stat & 1}, new int[] {row[1], row[3], row[4]});
        }
    }
}
