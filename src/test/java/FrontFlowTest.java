import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrontFlowTest {
    @Test
    public void firstStartReachesTheMainMenu() throws Exception {
        GameCanvas game = GameHarness.start();
        GameHarness.toMainMenu();
        assertTrue(game.titleVisible);
        assertEquals(0, GameHarness.getInt(game.gameScene, "stringvalue"));
    }
}
