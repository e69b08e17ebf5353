import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The rules the match jobs rest on, on matches loaded through the menus: the scoring methods are
 * called directly while the game loop is paused, and the ball is placed to force faults, outs and
 * nets.
 */
public class MatchRulesTest {
    private static BoardScreen board;
    private static FighterAi computer;
    private static FighterAi human;

    private static void loadExhibition() throws Exception {
        MatchDriver.toCareerHub();
        MatchDriver.startExhibitionAgainstLastWoman();
        board = MatchDriver.board();
        computer = MatchDriver.player(0);
        human = MatchDriver.player(1);
        MatchDriver.waitForServe();
    }

    /** Point to the given player, as Projectile gives it; the rally end then sets up the next. */
    private static void point(int winner, boolean rallyEnds) {
        MatchDriver.player(winner).winPoint(winner ^ 1);
        if (rallyEnds) {
            board.preparePoint(board.faultCount == 1);
        }
    }

    private static void assertScore(int computerPoints, int humanPoints) {
        assertEquals(computerPoints, computer.points);
        assertEquals(humanPoints, human.points);
    }

    /** Puts the ball in flight as struck by the shooter: serve (shot 3) or rally (shot 4). */
    private static void placeBall(int shot, int shooter, int x, int height, int depth, int vy, int speed) {
        Projectile ball = MatchDriver.ball();
        ball.shot = shot;
        ball.inPlay = true;
        ball.bounces = 0;
        ball.ax = x;
        ball.ay = height;
        ball.az = depth;
        ball.vy = vy;
        board.lastHitter = shooter;
        GameHarness.set(ball, "groundSpeed", speed);
        // Angle 0 runs toward the far side, 128 toward the near side.
        GameHarness.set(ball, "heading", shooter == 1 ? 0 : 128);
        GameHarness.set(ball, "arrivalCountdown", 1000);
    }

    private static int opponentSheet(int slot) {
        return slot >= 10 ? CharacterSelect.IMG_WOMAN_TOP_1 : CharacterSelect.IMG_MAN_TOP_1;
    }

    @Test
    public void pointsRunThroughDeuceAndAdvantageAndTwoGamesWinTheMatch() throws Exception {
        loadExhibition();
        MatchDriver.whilePaused(new Runnable() {
            public void run() {
                point(1, false);
                point(1, false);
                point(0, false);
                point(0, false);
                point(0, false);
                assertScore(3, 2);
                point(1, true);
                assertScore(3, 3);
                assertEquals(LocalizedText.textId102, board.popupId);
                point(1, true);
                assertScore(3, 4);
                assertEquals(LocalizedText.textIdInt1, board.popupId);
                // Losing the next point takes the advantage back to deuce.
                point(0, false);
                assertScore(3, 3);
                point(0, false);
                assertScore(4, 3);
                point(0, false);
                assertEquals(1, computer.gamesWon);
                assertEquals(2, board.state);
            }
        });
        GameHarness.press(GameHarness.FIRE);
        MatchDriver.waitForServe();
        assertScore(0, 0);
        MatchDriver.whilePaused(new Runnable() {
            public void run() {
                for (int i = 0; i < 4; i++) {
                    point(1, false);
                }
                assertEquals(1, human.gamesWon);
                assertFalse(board.humanWonMatch);
            }
        });
        GameHarness.press(GameHarness.FIRE);
        MatchDriver.waitForServe();
        MatchDriver.whilePaused(new Runnable() {
            public void run() {
                point(1, false);
                point(1, false);
                point(1, true);
                assertEquals(LocalizedText.textIdInt2, board.popupId);
                point(1, false);
                assertEquals(2, human.gamesWon);
                assertTrue(board.humanWonMatch);
            }
        });
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the match is over", new Callable<Boolean>() {
            public Boolean call() {
                return board.state == 3;
            }
        });
        assertEquals(LocalizedText.textId104, board.popupId);
    }

    @Test
    public void serveIntoTheNetIsAFaultAndASecondFaultLosesThePoint() throws Exception {
        loadExhibition();
        assertEquals(1, board.turn);
        MatchDriver.whilePaused(new Runnable() {
            public void run() {
                // Low over the middle line: the net stops it.
                placeBall(3, 1, -1000, 100, -50, -10, 100);
                MatchDriver.ball().update();
                assertEquals(1, board.faultCount);
                assertEquals(LocalizedText.textId99, board.popupId);
                assertScore(0, 0);
                // The second serve lands beyond the service box.
                board.preparePoint(board.faultCount == 1);
                placeBall(3, 1, -1000, 5, 6000, -40, 0);
                MatchDriver.ball().update();
                assertEquals(LocalizedText.textId100, board.popupId);
                assertScore(1, 0);
            }
        });
    }

    @Test
    public void rallyBallOutOrIntoTheNetLosesThePoint() throws Exception {
        loadExhibition();
        MatchDriver.whilePaused(new Runnable() {
            public void run() {
                // The computer's shot bounces wide of the human's half.
                placeBall(4, 0, 3500, 5, -3000, -40, 0);
                MatchDriver.ball().update();
                assertEquals(LocalizedText.textId98, board.popupId);
                assertScore(0, 1);
                // The human's shot stays low over the middle line.
                placeBall(4, 1, 0, 100, -50, -10, 100);
                MatchDriver.ball().update();
                assertScore(1, 1);
                // Heading left and near into the side wall, the ball turns right and still comes near.
                placeBall(4, 0, -5200, 600, -3000, 0, 100);
                GameHarness.set(MatchDriver.ball(), "heading", 160);
                MatchDriver.ball().update();
                assertEquals(96, GameHarness.getInt(MatchDriver.ball(), "heading"));
            }
        });
    }

    @Test
    public void wonRoundLeadsToTheNextAndAWonFinalPaysAndUnlocks() throws Exception {
        MatchDriver.toCareerHub();
        final CharacterSelect career = MatchDriver.game.gameScene;
        // Both earlier tournaments already have a placing, so winning the third unlocks the fourth.
        int[] placings = (int[]) GameHarness.get(career, "tournamentPlacings");
        placings[0] = 1;
        placings[1] = 2;
        MatchDriver.startTournament(2);
        assertEquals(3, career.roundIndex);
        int firstOpponent = career.opponentRow;
        Object firstSheet = career.images[opponentSheet(firstOpponent)];

        MatchDriver.humanWinsMatch();
        GameHarness.waitFor("the next round", new Callable<Boolean>() {
            public Boolean call() {
                return career.roundIndex == 4 && MatchDriver.board().state == 0;
            }
        });
        assertEquals(3, MatchDriver.game.state);
        assertNotEquals(firstOpponent, career.opponentRow);
        assertEquals(LocalizedText.getText(0, LocalizedText.textId51 + career.opponentRow), MatchDriver.player(0).label);
        // The new opponent's sheet is tinted anew (or loaded, when the sex changed).
        assertNotNull(career.images[opponentSheet(career.opponentRow)]);
        assertNotSame(firstSheet, career.images[opponentSheet(career.opponentRow)]);
        assertEquals(0, MatchDriver.player(1).gamesWon);

        career.roundIndex = 6;
        MatchDriver.humanWinsMatch();
        GameHarness.waitForScreen(22);
        assertEquals(CharacterSelect.tournamentTable[2][2], GameHarness.getInt(career, "credits"));
        assertEquals(0, placings[2]);
        assertTrue(((boolean[]) GameHarness.get(career, "tournamentUnlocked"))[3]);
        boolean[][][] offered = (boolean[][][]) GameHarness.get(career, "cellUnlocked");
        int[][][] items = (int[][][]) GameHarness.get(CharacterSelect.class, "equipmentTable");
        for (int category = 0; category < 4; category++) {
            for (int item = 0; item < 10; item++) {
                if (items[category][item][7] == 3) {
                    assertTrue(offered[category][item][0]);
                }
            }
        }
    }
}
