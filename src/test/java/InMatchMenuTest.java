import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** The in-match menu on the right soft key. Its last item ends the MIDlet, so it runs alone. */
public class InMatchMenuTest {
    @Test
    public void menuResumesSwitchesSoundQuitsAndExits() throws Exception {
        MatchDriver.toCareerHub();
        final GameCanvas game = MatchDriver.game;
        MatchDriver.startTournament(0);
        MatchDriver.waitForServe();
        BoardScreen board = MatchDriver.board();
        FighterAi human = MatchDriver.player(1);
        int x = human.positionX;

        // The match stands still under the menu, and Resume lets it go on. Items are picked with the
        // left soft key: 5 or fire would also reach the match once it resumes.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        MatchDriver.waitForMenu(23);
        assertTrue(board.suspended);
        GameHarness.press('4');
        assertEquals(x, human.positionX);
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertFalse(board.suspended);
        GameHarness.press('4');
        assertTrue(human.positionX < x);

        // Sound, Off.
        GameHarness.press(GameHarness.SOFT_RIGHT, GameHarness.DOWN, GameHarness.SOFT_LEFT);
        MatchDriver.waitForMenu(24);
        GameHarness.press(GameHarness.DOWN, GameHarness.SOFT_LEFT);
        MatchDriver.waitForMenu(23);
        assertFalse(game.soundOn);

        // Quit match, Yes: back to the hub, the tournament given up.
        GameHarness.press(GameHarness.DOWN, GameHarness.SOFT_LEFT);
        MatchDriver.waitForMenu(25);
        GameHarness.press(GameHarness.UP, GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen(5);
        assertEquals(-1, ((int[]) GameHarness.get(game.gameScene, "tournamentPlacings"))[0]);

        // Exit game, Yes: the exit page; leaving it without the link ends the MIDlet.
        MatchDriver.startTournament(0);
        GameHarness.press(GameHarness.SOFT_RIGHT, GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.SOFT_LEFT);
        MatchDriver.waitForMenu(28);
        GameHarness.press(GameHarness.UP, GameHarness.SOFT_LEFT);
        MatchDriver.waitForMenu(27);
        GameHarness.pressToEnd(GameHarness.SOFT_RIGHT);
        assertTrue(GameHarness.platformRequests.isEmpty());
    }
}
