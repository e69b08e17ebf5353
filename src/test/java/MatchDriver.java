import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;


/**
 * Takes a new game from the main menu to the career hub and plays matches with keys, as a player
 * does. The human is the near player (players[1]); FighterAi drives the far one.
 */
final class MatchDriver {
    static GameCanvas game;

    private MatchDriver() {
    }

    /** New game: main menu, Play, the create-player rows, the name form with its OK, the hub. */
    static void toCareerHub() throws Exception {
        game = GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.newCareer("ACE");
    }

    /** Hub row 0, then the given tournament row, confirmed: waits for the court. */
    static void startTournament(int row) throws Exception {
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScreen(17);
        for (int i = 0; i < row; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.FIRE, GameHarness.FIRE);
        GameHarness.waitForState(3);
    }

    /** Hub row 1; on the grid Left from the first man wraps to the last woman; Yes on the box. */
    static void startExhibitionAgainstLastWoman() throws Exception {
        GameHarness.press(GameHarness.DOWN, GameHarness.FIRE);
        GameHarness.waitForScreen(16);
        GameHarness.press(GameHarness.LEFT, GameHarness.FIRE, GameHarness.LEFT, GameHarness.FIRE);
        GameHarness.waitForState(3);
    }

    static BoardScreen board() {
        return game.levelScreen;
    }

    static FighterAi player(int index) {
        return game.levelScreen.players[index];
    }

    static Projectile ball() {
        return (Projectile) GameHarness.get(game.levelScreen, "ball");
    }

    static int menuScreen() {
        return GameHarness.getInt(game.gameScene, "currentScreen");
    }

    /** Waits for a menu drawn over the match (the canvas stays in its match state). */
    static void waitForMenu(final int screen) throws Exception {
        GameHarness.waitFor("menu screen " + screen, new Callable<Boolean>() {
            public Boolean call() {
                return menuScreen() == screen;
            }
        });
    }

    /** Waits until a point is about to be served, with the ball still held. */
    static void waitForServe() throws Exception {
        GameHarness.waitFor("a serve", new Callable<Boolean>() {
            public Boolean call() {
                return game.state == 3 && board().state == 1 && ball().shot == 1;
            }
        });
    }

    /** Runs the given code while the game loop waits in its pause, as when the phone hides it. */
    static void whilePaused(Runnable code) throws Exception {
        game.pauseGame();
        final Thread loop = (Thread) GameHarness.get(game, "gameThread");
        GameHarness.waitFor("the game loop is paused", new Callable<Boolean>() {
            public Boolean call() {
                return loop.getState() == Thread.State.WAITING;
            }
        });
        try {
            code.run();
        } finally {
            game.resumeGame();
        }
    }

    /** The human wins both games by the scoring methods; keys move on to the next game and out. */
    static void humanWinsMatch() throws Exception {
        for (int games = 0; games < 2; games++) {
            waitForServe();
            whilePaused(new Runnable() {
                public void run() {
                    for (int points = 0; points < 4; points++) {
                        player(1).winPoint(0);
                    }
                }
            });
            GameHarness.press(GameHarness.FIRE);
        }
        assertTrue(board().humanWonMatch);
        GameHarness.press(GameHarness.FIRE);
    }

    /**
     * Plays with keys until the given condition holds: serves with 5 (toss, then swing), moves on
     * from a won game or a finished match with 5 and, when hitting is on, swings with 5 at a ball
     * coming near. Returns the popups seen.
     */
    static Set<Integer> play(boolean hitting, Callable<Boolean> until, long timeoutMillis) throws Exception {
        Set<Integer> popups = new HashSet<Integer>();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!until.call()) {
            assertTrue("play reaches its end in time", System.currentTimeMillis() < end);
            BoardScreen board = board();
            FighterAi human = player(1);
            Projectile ball = ball();
            popups.add(board.popupId);
            boolean serving = board.state == 1 && board.turn == 1 && (human.state == 0 || human.state == 1);
            boolean ballComing = hitting && board.state == 1 && human.state == 3 && ball.inPlay && board.lastHitter == 0
                    && (Math.abs(human.positionX - ball.ax) + Math.abs(human.positionZ - ball.az) >> 4) < 150;
            if (game.state == 3 && !board.suspended && (serving || ballComing || board.state == 2 || board.state == 3)) {
                GameHarness.press('5');
            }
            Thread.sleep(30);
        }
        return popups;
    }

    /** Plays without returning the ball until the match is over and the menus are back. */
    static Set<Integer> playUntilMenus() throws Exception {
        return play(false, new Callable<Boolean>() {
            public Boolean call() {
                return game.state == 1;
            }
        }, 240000);
    }
}
