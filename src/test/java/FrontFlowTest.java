/*
 * Drives a freshly launched game with keys through the intro's sound question, the purchase
 * prompt, the start screen and the main menu, and checks where each path ends up.
 * GameHarness.start empties the memory record stores and launches a new MIDlet for each test.
 * Since keys reach the game loop asynchronously, each step waits on a reflected field (intro
 * state, purchase screen state, canvas state, menu screen or row) before the next press. Exits go
 * through GameHarness.pressToEnd, which returns once notifyDestroyed has run; the test then
 * inspects the record store names and the URLs handed to platformRequest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class FrontFlowTest {
    /**
     * The only URL expected in GameHarness.platformRequests when the player leaves through the
     * link.
     */
    private static final String LINK = "http://wap.gamehub.example";

    @Test
    public void firstStartReachesTheMainMenu() throws Exception {
        GameCanvas game = GameHarness.start();
        GameHarness.toMainMenu();
        // toMainMenu answers the sound question with the left soft key, so sound ends up on.
        assertTrue(game.soundOn);
        assertEquals(0, GameHarness.getInt(game.gameScene, "selectedEntry"));
        assertTrue((Boolean) GameHarness.get(game, "hasRightSoftKey"));
        // start deleted every store, so a store present here was written during this run.
        assertTrue(stores().contains("Aspire"));
    }

    @Test
    public void decliningThePurchaseShowsTheExitPageAndEnds() throws Exception {
        GameCanvas game = GameHarness.start();
        waitForIntroScreenState(2);
        // The right soft key answers the sound question with no, which the soundOn check below
        // confirms.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        waitForPrompt(1);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        // Declining the purchase moves the canvas to state 10, the exit page. Its right soft key
        // ends the MIDlet without the link, so no URL is recorded.
        GameHarness.waitForState(10);
        GameHarness.pressToEnd(GameHarness.SOFT_RIGHT);
        assertFalse(game.soundOn);
        assertTrue(GameHarness.platformRequests.isEmpty());
        assertTrue(stores().containsAll(Arrays.asList("Aspire", "Settings")));
        // With no player named yet, writing the save game fails and leaves no store behind.
        assertFalse(stores().contains("SaveGame"));
    }

    @Test
    public void pausingTheStartScreenShowsTheWallpaperUntilAKey() throws Exception {
        GameCanvas game = GameHarness.start();
        waitForIntroScreenState(2);
        GameHarness.press(GameHarness.SOFT_LEFT);
        waitForPrompt(1);
        GameHarness.press(GameHarness.SOFT_LEFT);
        // State 3 of the purchase screen is its result. The next left soft key leads to canvas
        // state 4, the start screen.
        waitForPrompt(3);
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitForState(4);
        // Losing and regaining the display moves the start screen to state 9. A fire press returns
        // to state 4, and a second fire reaches menu screen 2.
        interrupt(game);
        GameHarness.waitForState(9);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForState(4);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScreen(2);
    }

    @Test
    public void pausingAndResumingOnTheMenuAndInAMatch() throws Exception {
        final GameCanvas game = GameHarness.start();
        GameHarness.toMainMenu();
        // The window is minimised and restored: MicroEmulator calls pauseApp, then startApp.
        MIDletBridge.getMIDletAccess(GameHarness.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(GameHarness.midlet).startApp();
        // The sleep gives the resumed loop time to run before DOWN. waitForRow then shows keys
        // still move the selection after the resume.
        Thread.sleep(500);
        GameHarness.press(GameHarness.DOWN);
        waitForRow(1);

        // Play, create a player, name it and start a training match.
        GameHarness.press(GameHarness.UP);
        waitForRow(0);
        CareerSteps.newCareer("Ace");
        // From the career hub, two rows down and the left soft key start a training match, canvas
        // state 3.
        GameHarness.press(GameHarness.DOWN, GameHarness.DOWN, GameHarness.SOFT_LEFT);
        GameHarness.waitForState(3);

        // A call comes in: another screen takes the display, and the match is given back.
        interrupt(game);
        // After the interruption the match is suspended under screen 23, the in-match menu, while
        // the canvas stays in its match state.
        GameHarness.waitFor("the match pause menu", new Callable<Boolean>() {
            public Boolean call() {
                return game.levelScreen.suspended && GameHarness.getInt(game.gameScene, "currentScreen") == 23;
            }
        });
        assertEquals(3, game.state);
        // The left soft key picks the menu's first item, Resume.
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitFor("the match goes on", new Callable<Boolean>() {
            public Boolean call() {
                return !game.levelScreen.suspended;
            }
        });
        assertEquals(3, game.state);
    }

    @Test
    public void exitFromTheMainMenuWithAndWithoutTheLink() throws Exception {
        // Each pass launches a new game. pressToEnd already cleared the canvas, so start only
        // empties the stores and each pass checks its own writes.
        for (int key : new int[] {GameHarness.SOFT_RIGHT, GameHarness.SOFT_LEFT}) {
            GameHarness.start();
            GameHarness.toMainMenu();
            GameHarness.press(GameHarness.UP, GameHarness.SOFT_LEFT);
            GameHarness.waitForScreen(19);
            GameHarness.press(GameHarness.UP, GameHarness.SOFT_LEFT);
            // Screen 27 is the exit page. The sleep and the destroyed check show it waits for a
            // key rather than ending on its own.
            GameHarness.waitForScreen(27);
            Thread.sleep(500);
            assertFalse(GameHarness.destroyed);
            GameHarness.pressToEnd(key);
            // The left soft key leaves through LINK; the right one leaves with no request.
            assertEquals(key == GameHarness.SOFT_LEFT ? Arrays.asList(LINK) : Arrays.asList(),
                    GameHarness.platformRequests);
            assertTrue(stores().containsAll(Arrays.asList("Aspire", "Settings")));
            assertFalse(stores().contains("SaveGame"));
        }
    }

    @Test
    public void moreGamesOpensTheLinkAndEnds() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        // Down and the left soft key open screen 26. Up then selects the entry whose left soft key
        // opens the link and ends.
        GameHarness.press(GameHarness.DOWN, GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen(26);
        GameHarness.press(GameHarness.UP);
        GameHarness.pressToEnd(GameHarness.SOFT_LEFT);
        assertEquals(Arrays.asList(LINK), GameHarness.platformRequests);
        assertTrue(stores().contains("Settings"));
        assertFalse(stores().contains("SaveGame"));
    }

    /** Another Displayable takes the display, as an incoming call does, then the game is shown again. */
    private static void interrupt(GameCanvas game) throws Exception {
        Display display = Display.getDisplay(GameHarness.midlet);
        display.setCurrent(new Form("call"));
        // The sleeps give the game loop time to react to losing and then regaining the display.
        Thread.sleep(500);
        display.setCurrent(game);
        Thread.sleep(300);
    }

    private static void waitForIntroScreenState(final int state) throws Exception {
        GameHarness.waitFor("the intro state " + state, new Callable<Boolean>() {
            public Boolean call() {
                // introScreen stays null until the canvas creates it, so the check guards before
                // reading its state.
                Object intro = GameHarness.get(GameHarness.canvas, "introScreen");
                return intro != null && GameHarness.getInt(intro, "state") == state;
            }
        });
    }

    private static void waitForPrompt(final int state) throws Exception {
        GameHarness.waitFor("the purchase screen state " + state, new Callable<Boolean>() {
            public Boolean call() {
                // activationScreen is likewise null until the purchase step begins.
                Object screen = GameHarness.get(GameHarness.canvas, "activationScreen");
                return screen != null && GameHarness.getInt(screen, "state") == state;
            }
        });
    }

    private static void waitForRow(final int row) throws Exception {
        GameHarness.waitFor("menu row " + row, new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.getInt(GameHarness.canvas.gameScene, "selectedEntry") == row;
            }
        });
    }

    /** The game ends while the key is still down, so it is never released. */
    private static List<String> stores() {
        return Arrays.asList(RecordStore.listRecordStores());
    }
}
