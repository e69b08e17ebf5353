/*
 * Drives the career menus end to end: each test starts the game through GameHarness, reaches the
 * main menu and presses keys as a player would. It then checks two things: the screen reached,
 * through CareerSteps.show, which waits for a screen number and returns the strings it paints, and
 * scene fields read by reflection. Where a test needs save-game state, such as money, owned items
 * or training progress, it writes that state into the scene's arrays before pressing the keys that
 * use it. Screen 2 is the main menu, 3 the create-player screen and 5 the career hub, with the
 * other numbered screens reached from them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The main menu and the career hub, job by job, driven by keys from the start. */
public class CareerMenusTest {
    private static final int SOFT_LEFT = GameHarness.SOFT_LEFT, SOFT_RIGHT = GameHarness.SOFT_RIGHT;
    private static final int UP = GameHarness.UP, DOWN = GameHarness.DOWN, LEFT = GameHarness.LEFT, RIGHT = GameHarness.RIGHT;

    /**
     * Key codes may be the harness's named keys or raw codes such as 50, pressed one after
     * another.
     */
    private static void press(int... keys) throws InterruptedException {
        GameHarness.press(keys);
    }

    private static Object scene() {
        return CareerSteps.scene();
    }

    /**
     * Texts come from language table 0, the one the screen draws during these tests.
     */
    private static String text(int id) {
        return CareerSteps.text(id);
    }

    @Test
    public void newCareerTakesLooksAndAName() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.show(2);
        press(SOFT_LEFT);
        // With no profile, Play opens the create-player screen (3), which shows textId40.
        assertTrue(CareerSteps.show(3).contains(text(LocalizedText.textId40)));
        // Images 7 and 8 are kept by reference so the checks below can tell whether the choices
        // replaced them.
        Image[] images = GameHarness.canvas.gameScene.images;
        Image man = images[7];
        Image woman = images[8];
        // Four SOFT_LEFT presses lead from screen 3 to the name form (see CareerSteps.newCareer):
        // two come here and two below. The RIGHT and LEFT presses between them leave 1 in
        // attribute slots 6 and 11 and 2 in slot 9.
        press(RIGHT, SOFT_LEFT, RIGHT, SOFT_LEFT, LEFT);
        int[] attributes = CareerSteps.attributes();
        assertEquals(1, attributes[6]);
        assertEquals(1, attributes[11]);
        assertEquals(2, attributes[9]);
        // The changed looks put new image objects in slots 7 and 8 rather than keeping the ones
        // drawn first.
        assertNotSame(man, images[7]);
        assertNotSame(woman, images[8]);

        press(SOFT_LEFT, SOFT_LEFT);
        Form form = CareerSteps.nameForm();
        TextField field = CareerSteps.nameField(form);
        // An empty name is refused: OK replaces the text field with a StringItem message as item
        // 0.
        field.setString("");
        CareerSteps.command(form, Command.OK);
        assertEquals("\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a", ((StringItem) form.get(0)).getText());
        // BACK puts the text field back as item 0 so another name can be tried.
        CareerSteps.command(form, Command.BACK);
        // A digit gets the name refused with a second, different message.
        field.setString("Ann3");
        CareerSteps.command(form, Command.OK);
        assertEquals("\u59d3\u540d\u5305\u542b\u975e\u6cd5\u5b57\u7b26", ((StringItem) form.get(0)).getText());
        CareerSteps.command(form, Command.BACK);
        // After a refusal the same field object returns, emptied rather than still holding the
        // refused name.
        assertSame(field, form.get(0));
        assertEquals("", field.getString());

        field.setString("Roger");
        // An accepted name closes the form and brings the canvas back. The hub (5) then shows
        // textId20, and the name is stored as playerName.
        CareerSteps.command(form, Command.OK);
        CareerSteps.waitForCanvas();
        assertTrue(CareerSteps.show(5).contains(text(LocalizedText.textId20)));
        assertEquals("Roger", GameHarness.get(scene(), "playerName"));
    }

    @Test
    public void canvasMultiTapTypesTheNameOnScreen4() throws Exception {
        GameCanvas game = GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.show(2);
        press(SOFT_LEFT);
        CareerSteps.show(3);
        // Four SOFT_LEFT presses walk from screen 3 to the name form, which is then pushed behind
        // the canvas.
        press(SOFT_LEFT, SOFT_LEFT, SOFT_LEFT, SOFT_LEFT);
        CareerSteps.nameForm();
        // The canvas comes back in front of the form: screen 4 then takes the name by multi-tap.
        GameHarness.display().setCurrent(game);
        CareerSteps.waitForCanvas();
        CareerSteps.show(4);
        // Taps go to multi-tap only once the loop has run screen 4 again since the canvas came back.
        GameHarness.waitFor("screen 4 to take taps", new Callable<Boolean>() {
            public Boolean call() {
                return (Boolean) GameHarness.get(scene(), "textEntryActive");
            }
        });
        // Key code 50 is the '2' key; three quick presses cycle A, B, C on it, so the typed text
        // ends in C after its starting prefix.
        press(50, 50, 50);
        assertEquals("\u73a9\u5bb6C", GameHarness.get(scene(), "nameText").toString());
        // Waiting out keyRepeatTimer ends the tap sequence, so 51, the '3' key, starts a new
        // letter and adds D.
        CareerSteps.waitOut("keyRepeatTimer");
        press(51);
        assertEquals("\u73a9\u5bb6CD", GameHarness.get(scene(), "nameText").toString());
        // SOFT_RIGHT takes off the last letter, so the drawn name ends in C again.
        press(SOFT_RIGHT);
        CareerSteps.waitOut("keyRepeatTimer");
        assertTrue(CareerSteps.screenTexts().contains("\u73a9\u5bb6C*"));
        // SOFT_LEFT accepts the typed text as playerName and goes on to the hub.
        press(SOFT_LEFT);
        CareerSteps.show(5);
        assertEquals("\u73a9\u5bb6C", GameHarness.get(scene(), "playerName"));
        // On the hub the '2' key no longer types; it moves the selection, from the first row to
        // row 4.
        press(50);
        assertEquals(4, GameHarness.getInt(scene(), "selectedEntry"));
    }

    @Test
    public void playWithAProfileGoesStraightToTheHub() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.newCareer("Roger");
        // SOFT_RIGHT leaves the hub for the main menu. Once hasProfile is set, Play skips screen 3
        // and the name form and opens the hub directly, with the canvas staying in front.
        press(SOFT_RIGHT);
        CareerSteps.show(2);
        press(SOFT_LEFT);
        CareerSteps.show(5);
        assertSame(GameHarness.canvas, GameHarness.display().getCurrent());
    }

    @Test
    public void shopBrowsesCategoriesAndPagesAndSells() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.newCareer("Roger");
        // Hub row 3 opens the shop's category list (10), which names the four categories textId87
        // to textId87 + 3.
        press(DOWN, DOWN, DOWN, SOFT_LEFT);
        List<String> categories = CareerSteps.show(10);
        for (int category = 0; category < 4; category++) {
            assertTrue(categories.contains(text(LocalizedText.textId87 + category)));
            press(SOFT_LEFT);
            // Each category lists 10 items over two pages: the title reads (5/10) on the first
            // page and (10/10) after RIGHT.
            assertTrue(CareerSteps.show(11).contains(text(LocalizedText.textId87 + category) + "(5/10)"));
            press(RIGHT);
            assertTrue(CareerSteps.screenTexts().contains(text(LocalizedText.textId87 + category) + "(10/10)"));
            // LEFT returns to the first page and SOFT_RIGHT to the category list; DOWN then
            // selects the next category.
            press(LEFT, SOFT_RIGHT);
            CareerSteps.show(10);
            press(DOWN);
        }
        // Four DOWN presses over four categories bring the selection back to category 0, whose
        // item list opens here.
        press(SOFT_LEFT);
        CareerSteps.show(11);
        // Item 1 costs 5000 (see CareerRulesTest). With 0 credits, SOFT_LEFT shows the refusal
        // textId93, and neither money nor ownership changes.
        press(DOWN, SOFT_LEFT);
        assertTrue(CareerSteps.screenTexts().contains(text(LocalizedText.textId93)));
        assertEquals(0, CareerSteps.credits());
        assertFalse(CareerSteps.items()[0][1][1]);

        // The refusal message runs on the timer countdown, which is waited out before the next
        // purchase attempt.
        CareerSteps.waitOut("timer");
        // Money as a save game would hold it after some prizes.
        GameHarness.set(scene(), "credits", 6000);
        press(SOFT_LEFT);
        // With enough money, SOFT_LEFT opens a confirmation showing textId91; LEFT moves to the
        // accepting choice and SOFT_LEFT buys.
        assertTrue(CareerSteps.screenTexts().contains(text(LocalizedText.textId91)));
        press(LEFT, SOFT_LEFT);
        // 6000 - 5000 leaves 1000, and flag [0][1][1] marks item 1 of category 0 as owned.
        assertEquals(1000, CareerSteps.credits());
        assertTrue(CareerSteps.items()[0][1][1]);
        // textId92 then shows on two rows: the bought item and item 0, which a new career already
        // owns (see resetBringsBackANewCareer).
        assertEquals(2, countOf(CareerSteps.screenTexts(), text(LocalizedText.textId92)));
    }

    @Test
    public void equippingAnOwnedItemAddsItsModifiers() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.newCareer("Roger");
        // The headband (category 0, item 1: +1 to every stat) bought, as a save game would hold it.
        CareerSteps.items()[0][1][1] = true;
        // Stats are taken with the modifiers of what is worn now, before the headband goes on.
        int[] before = new int[5];
        for (int stat = 0; stat < 5; stat++) {
            before[stat] = CareerSteps.effectiveStat(stat);
        }
        // Hub row 4 leads to screen 12, whose first entry opens the equipment list (13).
        press(DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
        CareerSteps.show(12);
        press(SOFT_LEFT);
        CareerSteps.show(13);
        // DOWN selects the headband and SOFT_LEFT wears it, so attribute slot 9 holds its index 1.
        // Its +1 on each stat counts as 10 points, so every effective stat rises by exactly 10.
        press(DOWN, SOFT_LEFT);
        assertEquals(1, CareerSteps.attributes()[9]);
        for (int stat = 0; stat < 5; stat++) {
            assertEquals(before[stat] + 10, CareerSteps.effectiveStat(stat));
        }
        // Item 2 is not owned, so choosing it leaves the headband in slot 9.
        press(DOWN, SOFT_LEFT);
        assertEquals(1, CareerSteps.attributes()[9]);
    }

    @Test
    public void statusShowsEachStatsLevelAndProgress() throws Exception {
        GameCanvas game = GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.newCareer("Roger");
        // Training progress as a save game would hold it.
        CareerSteps.attributes()[0] = 57;
        game.levelScreen.stats[0][3] = 40;
        press(DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
        CareerSteps.show(12);
        press(UP, SOFT_LEFT);
        List<String> texts = CareerSteps.show(14);
        // Each status line reads: stat name, level word, raw level, the level with worn modifiers
        // in brackets, then column 3 of the stats row as a percentage.
        String level = " " + text(LocalizedText.textId53) + " ";
        // A stat of 57 shows level 5 both raw and with modifiers, and the 40 in column 3 shows as
        // EXP 40%.
        assertTrue(texts.contains(text(game.levelScreen.stats[0][0]) + level + "5(5) / EXP 40%"));
        // The jacket a new player wears (category 1, item 1) adds 1 to the fifth stat.
        assertTrue(texts.contains(text(game.levelScreen.stats[4][0]) + level + "0(1) / EXP 0%"));
        press(SOFT_RIGHT);
        CareerSteps.show(12);
    }

    @Test
    public void optionsSetTheVolumeOrStopTheMusic() throws Exception {
        GameCanvas game = GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.show(2);
        // Main menu row 2 opens the options (6), and their first entry opens the volume list (7).
        press(DOWN, DOWN, SOFT_LEFT);
        CareerSteps.show(6);
        press(SOFT_LEFT);
        CareerSteps.show(7);
        // The list opens on the current setting: row 1 for the default volume.
        assertEquals(1, GameHarness.getInt(scene(), "selectedEntry"));
        // UP to row 0 sets 99 and keeps the music playing.
        press(UP, SOFT_LEFT);
        CareerSteps.show(6);
        assertEquals(99, SoundManager.volume);
        assertTrue(SoundManager.isPlaying());

        press(SOFT_LEFT);
        CareerSteps.show(7);
        // Reopened on row 0, UP wraps to row 3. That row turns sound off and stops the music but
        // leaves the volume at 99.
        press(UP, SOFT_LEFT);
        CareerSteps.show(6);
        assertFalse(game.soundOn);
        assertFalse(SoundManager.isPlaying());
        assertEquals(99, SoundManager.volume);

        press(SOFT_LEFT);
        CareerSteps.show(7);
        // With sound off the list opens on row 3; UP to row 2 turns sound back on at 33 and
        // restarts the music.
        assertEquals(3, GameHarness.getInt(scene(), "selectedEntry"));
        press(UP, SOFT_LEFT);
        CareerSteps.show(6);
        assertTrue(game.soundOn);
        assertEquals(33, SoundManager.volume);
        assertTrue(SoundManager.isPlaying());
    }

    @Test
    public void resetCareerAsksAndWipesOnlyOnYes() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.newCareer("Roger");
        press(SOFT_RIGHT);
        CareerSteps.show(2);
        // Options entry 1 asks for confirmation (8) before wiping the career.
        press(DOWN, DOWN, SOFT_LEFT);
        CareerSteps.show(6);
        press(DOWN, SOFT_LEFT);
        List<String> texts = CareerSteps.show(8);
        assertTrue(texts.contains(text(LocalizedText.textId27)));
        // SOFT_LEFT on the default choice declines: back to options with the profile kept.
        press(SOFT_LEFT);
        CareerSteps.show(6);
        assertTrue((Boolean) GameHarness.get(scene(), "hasProfile"));

        press(SOFT_LEFT);
        CareerSteps.show(8);
        // UP moves to the accepting choice; the reset clears hasProfile and shows screen 9.
        press(UP, SOFT_LEFT);
        CareerSteps.show(9);
        assertFalse((Boolean) GameHarness.get(scene(), "hasProfile"));
        // After the reset, Play goes to the create-player screen (3) again, as on a first start.
        press(SOFT_LEFT);
        CareerSteps.show(2);
        press(SOFT_LEFT);
        CareerSteps.show(3);
    }

    @Test
    public void helpPagesAndAbout() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.show(2);
        // Main menu row 3 opens help (15), whose four pages show textId159 to textId159 + 3.
        press(DOWN, DOWN, DOWN, SOFT_LEFT);
        assertTrue(CareerSteps.show(15).contains(text(LocalizedText.textId159)));
        for (int page = 1; page <= 3; page++) {
            press(RIGHT);
            assertTrue(CareerSteps.screenTexts().contains(text(LocalizedText.textId159 + page)));
        }
        // A RIGHT on the last page stays on page 3 rather than wrapping.
        press(RIGHT);
        assertEquals(3, GameHarness.getInt(scene(), "helpPage"));
        // Every page fits the 240x320 screen, so scrolling keeps its first line at the top.
        press(DOWN);
        assertEquals(0, GameHarness.getInt(scene(), "firstVisibleLine"));
        // Four LEFT presses from page 3 stop at page 0.
        press(LEFT, LEFT, LEFT, LEFT);
        assertEquals(0, GameHarness.getInt(scene(), "helpPage"));
        // A text that overflows only at its last character puts that character on a line of its own.
        Method wrapText = CharacterSelect.class.getDeclaredMethod("wrapText", String.class, int.class, int.class, int.class, int.class);
        wrapText.setAccessible(true);
        // The width holds four of the characters plus 7 pixels, so only the fifth spills over.
        int width = GameHarness.canvas.fontStringWidth("\u4e00\u4e00\u4e00\u4e00", 0) + 7;
        wrapText.invoke(scene(), "\u4e00\u4e00\u4e00\u4e00\u4e00", width, 0, 0, 320);
        // wrapText leaves its result in the scene's lineCount and lines fields.
        assertEquals(2, GameHarness.getInt(scene(), "lineCount"));
        assertEquals("\u4e00", ((StringBuffer[]) GameHarness.get(scene(), "lines"))[1].toString());
        press(SOFT_RIGHT);
        CareerSteps.show(2);
        // Main menu row 1 opens the about screen (21) with textId19; SOFT_RIGHT returns to the
        // main menu.
        press(DOWN, SOFT_LEFT);
        assertTrue(CareerSteps.show(21).contains(text(LocalizedText.textId19)));
        press(SOFT_RIGHT);
        CareerSteps.show(2);
    }

    @Test
    public void exhibitionLoadsTheChosenOpponent() throws Exception {
        GameCanvas game = GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.newCareer("Roger");
        // Hub row 1 opens the exhibition opponent list (16), whose label first reads textId51,
        // then textId52 + 5.
        press(DOWN, SOFT_LEFT);
        List<String> texts = CareerSteps.show(16);
        assertTrue(texts.contains(text(LocalizedText.textId51) + ": " + text(LocalizedText.textId52 + 5)));
        // These keys end on entry 9 with showWomen set, labelled textId51 + 19 with textId52.
        press(RIGHT, DOWN, LEFT, LEFT);
        assertEquals(9, GameHarness.getInt(scene(), "selectedEntry"));
        assertTrue((Boolean) GameHarness.get(scene(), "showWomen"));
        assertTrue(CareerSteps.screenTexts().contains(text(LocalizedText.textId51 + 19) + ": " + text(LocalizedText.textId52)));
        // SOFT_LEFT brings up textId71; LEFT then SOFT_LEFT starts the match, and the canvas
        // reaches state 3.
        press(SOFT_LEFT);
        assertTrue(CareerSteps.screenTexts().contains(text(LocalizedText.textId71)));
        press(LEFT, SOFT_LEFT);
        GameHarness.waitForState(3);
        // Mode 1 marks an exhibition, while a tournament match below runs in mode 0. Player 0 is
        // the chosen opponent and player 1 carries the player's name.
        assertEquals(1, game.levelScreen.mode);
        assertEquals(text(LocalizedText.textId51 + 19), game.levelScreen.players[0].label);
        assertEquals("Roger", game.levelScreen.players[1].label);
    }

    @Test
    public void tournamentsListInfoAndAWonFinal() throws Exception {
        GameCanvas game = GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.newCareer("Roger");
        press(SOFT_LEFT);
        // Hub row 0 lists the tournaments (17), two of whose rows read ---.
        List<String> rows = CareerSteps.show(17);
        assertTrue(rows.contains(text(LocalizedText.textId75)));
        assertEquals(2, countOf(rows, "---"));
        // SOFT_LEFT on row 3 opens no confirmation, so that tournament cannot be entered yet.
        press(DOWN, DOWN, DOWN, SOFT_LEFT);
        assertFalse((Boolean) GameHarness.get(scene(), "confirmOpen"));
        // Two rows further down, SOFT_LEFT shows the tournament's info: 3 filled into textId69,
        // 2000 into textId66, and textId83.
        press(DOWN, DOWN, SOFT_LEFT);
        List<String> info = CareerSteps.screenTexts();
        assertTrue(info.contains(CharacterSelect.fillPlaceholder(text(LocalizedText.textId69), 3)));
        assertTrue(info.contains(CharacterSelect.fillPlaceholder(text(LocalizedText.textId66), 2000)));
        assertTrue(info.contains(text(LocalizedText.textId83)));
        // Confirming starts a tournament match, in mode 0.
        press(SOFT_LEFT);
        GameHarness.waitForState(3);
        assertEquals(0, game.levelScreen.mode);

        // The final (roundIndex 6) won by the player, ending as a match ends.
        game.gameScene.roundIndex = 6;
        game.levelScreen.humanWonMatch = true;
        GameHarness.set(game.levelScreen, "matchEndTimer", 0);
        // With matchEndTimer at 0 and state 3, the match ends as soon as the loop runs, leading to
        // the result screen (22).
        game.levelScreen.state = 3;
        List<String> result = CareerSteps.show(22);
        assertTrue(result.contains(text(LocalizedText.textId109)));
        assertTrue(result.contains(CharacterSelect.fillPlaceholder(text(LocalizedText.textId110), 2000)));
        // The first SOFT_LEFT moves on to textId111 with the 2000; the second returns to the hub.
        press(SOFT_LEFT);
        assertTrue(CareerSteps.screenTexts().contains(CharacterSelect.fillPlaceholder(text(LocalizedText.textId111), 2000)));
        press(SOFT_LEFT);
        CareerSteps.show(5);
        // The 2000 is added to the new career's 0 credits, and placing 0 is stored at index 0,
        // where a new career holds -1.
        assertEquals(2000, CareerSteps.credits());
        assertEquals(0, ((int[]) GameHarness.get(scene(), "tournamentPlacings"))[0]);
    }

    /**
     * Counts exact matches only, so rows that merely contain the text are not counted.
     */
    private static int countOf(List<String> texts, String text) {
        int count = 0;
        for (String each : texts) {
            if (each.equals(text)) {
                count++;
            }
        }
        return count;
    }
}
