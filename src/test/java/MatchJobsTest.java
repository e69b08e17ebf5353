import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The match jobs, each started from the menus and played with keys. */
public class MatchJobsTest {
    private static final int[] NO_PLACINGS = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    @Test
    public void tournamentMatchIsPlayedToItsResult() throws Exception {
        MatchDriver.toCareerHub();
        GameCanvas game = MatchDriver.game;
        MatchDriver.startTournament(0);
        BoardScreen board = MatchDriver.board();
        FighterAi human = MatchDriver.player(1);
        assertEquals(0, board.mode);
        assertEquals(0, board.state);
        MatchDriver.waitForServe();
        // The human serves first: 4 slides along the baseline, 5 tosses and 5 again swings.
        int startX = human.positionX;
        GameHarness.press('4');
        assertTrue(human.positionX < startX);
        GameHarness.press('5');
        GameHarness.press('5');
        GameHarness.waitFor("the serve is struck", new Callable<Boolean>() {
            public Boolean call() {
                return MatchDriver.ball().shot == 3 && MatchDriver.board().lastHitter == 1;
            }
        });

        Set<Integer> popups = MatchDriver.playUntilMenus();

        // The computer took two games, passing game point and match point, and the human lost.
        assertEquals(2, MatchDriver.player(0).gamesWon);
        assertTrue(popups.contains(LocalizedText.textIdInt1));
        assertTrue(popups.contains(LocalizedText.textIdInt2));
        assertTrue(popups.contains((int) LocalizedText.textId105));
        // A first-round loss goes back to the hub with no prize and no placing.
        assertEquals(5, MatchDriver.menuScreen());
        assertEquals(0, GameHarness.getInt(game.gameScene, "credits"));
        assertArrayEquals(NO_PLACINGS, (int[]) GameHarness.get(game.gameScene, "tournamentPlacings"));
    }

    @Test
    public void exhibitionIsPlayedAgainstTheChosenOpponent() throws Exception {
        MatchDriver.toCareerHub();
        GameCanvas game = MatchDriver.game;
        MatchDriver.startExhibitionAgainstLastWoman();
        assertEquals(1, MatchDriver.board().mode);
        assertEquals(14, game.gameScene.opponentRow);
        assertEquals(LocalizedText.getText(0, LocalizedText.textId51 + 14), MatchDriver.player(0).label);
        assertNotNull(game.gameScene.images[CharacterSelect.IMG_WOMAN_TOP_1]);

        Set<Integer> popups = MatchDriver.playUntilMenus();

        assertTrue(popups.contains((int) LocalizedText.textId105));
        assertEquals(5, MatchDriver.menuScreen());
        assertEquals(1, GameHarness.getInt(game.gameScene, "selectedEntry"));
    }

    @Test
    public void trainingHitsRaiseTheStatsShownOnItsResult() throws Exception {
        MatchDriver.toCareerHub();
        GameCanvas game = MatchDriver.game;
        GameHarness.press(GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
        GameHarness.waitForState(3);
        final BoardScreen board = MatchDriver.board();
        assertEquals(2, board.mode);
        assertEquals("ACE", MatchDriver.player(0).label);

        MatchDriver.play(true, new Callable<Boolean>() {
            public Boolean call() {
                return board.stats[1][3] > 0;
            }
        }, 90000);
        // A shot that bounces twice scores nothing in training, and no applause plays.
        MatchDriver.whilePaused(new Runnable() {
            public void run() {
                MatchDriver.game.soundManager.resumeSound();
                // A hit sound the loop started as it paused is stopped, so only this update counts.
                SoundManager.stop();
                Projectile ball = MatchDriver.ball();
                ball.shot = 4;
                ball.inPlay = true;
                ball.bounces = 1;
                ball.ay = 5;
                ball.vy = -40;
                GameHarness.set(ball, "groundSpeed", 0);
                ball.update();
                assertEquals(2, ball.bounces);
                assertEquals(-1, GameHarness.getInt(SoundManager.class, "currentSoundId"));
            }
        });

        // A session ends from the in-match menu: Quit match, Yes.
        GameHarness.press(GameHarness.SOFT_RIGHT, GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
        GameHarness.press(GameHarness.UP, GameHarness.FIRE);
        GameHarness.waitForScreen(18);
        assertTrue(board.stats[1][3] > board.stats[1][2]);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScreen(5);
        assertEquals(2, GameHarness.getInt(game.gameScene, "selectedEntry"));
    }
}
