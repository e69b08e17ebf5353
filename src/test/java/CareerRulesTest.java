/*
 * Checks the rules under the career menus: the shop's price check and confirmation, the letters a
 * name may use, how worn items change stats, that saving and loading restore each saved field, and
 * what a reset leaves. Each test reaches the main menu through GameHarness, then either presses
 * keys or calls the scene's methods directly. Fields are read and written by reflection through
 * GameHarness.get and set and the CareerSteps accessors. State is set as a save game would hold
 * it, so each rule is reached without playing matches.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the career menus rest on: buying, names, equipped modifiers, the save game and the reset. */
public class CareerRulesTest {
    private static final int SOFT_LEFT = GameHarness.SOFT_LEFT, SOFT_RIGHT = GameHarness.SOFT_RIGHT;
    private static final int UP = GameHarness.UP, DOWN = GameHarness.DOWN, LEFT = GameHarness.LEFT;

    private static Object scene() {
        return CareerSteps.scene();
    }

    @Test
    public void buyingTakesThePriceOnlyWhenConfirmedAndAffordable() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.newCareer("Roger");
        // openShop(0) goes from the hub to category 0's item list (11), with row 0 selected.
        CareerSteps.openShop(0);
        // Item 1 of category 0 costs 5000. Money is set as a save game would hold it.
        GameHarness.press(DOWN);
        GameHarness.set(scene(), "credits", 4999);
        // 4999 is one short of the price: the refusal textId93 becomes the message, and no
        // confirmation opens.
        GameHarness.press(SOFT_LEFT);
        assertEquals(LocalizedText.textId93, GameHarness.getInt(scene(), "messageTextId"));
        assertFalse((Boolean) GameHarness.get(scene(), "confirmOpen"));
        assertEquals(4999, CareerSteps.credits());
        assertFalse(CareerSteps.items()[0][1][1]);
        CareerSteps.waitOut("timer");

        GameHarness.set(scene(), "credits", 5000);
        // With exactly 5000, the first SOFT_LEFT opens the confirmation and the second declines on
        // the default choice, so nothing is spent.
        GameHarness.press(SOFT_LEFT, SOFT_LEFT);
        assertEquals(5000, CareerSteps.credits());
        assertFalse(CareerSteps.items()[0][1][1]);
        // LEFT moves to the accepting choice, and the whole 5000 is taken, leaving 0: money equal
        // to the price is enough.
        GameHarness.press(SOFT_LEFT, LEFT, SOFT_LEFT);
        assertEquals(0, CareerSteps.credits());
        assertTrue(CareerSteps.items()[0][1][1]);

        // Neither an owned item nor one not offered ("---") can be bought, whatever the money.
        GameHarness.set(scene(), "credits", 100000);
        // Item 1 is owned now, so SOFT_LEFT on it opens nothing.
        GameHarness.press(SOFT_LEFT);
        assertFalse((Boolean) GameHarness.get(scene(), "confirmOpen"));
        GameHarness.press(DOWN, SOFT_LEFT);
        assertFalse((Boolean) GameHarness.get(scene(), "confirmOpen"));
        // messageTextId of -1 means no message was set either, not even the textId93 refusal.
        assertEquals(-1, GameHarness.getInt(scene(), "messageTextId"));
        assertEquals(100000, CareerSteps.credits());
        assertFalse(CareerSteps.items()[0][2][1]);
    }

    @Test
    public void namesTakeUpToEightChineseOrLatinLetters() throws Exception {
        GameCanvas game = GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.show(2);
        // The form is opened directly with an empty starting name, so getName can be checked after
        // each answer.
        NameInputScreen input = new NameInputScreen(GameHarness.midlet, game, "");
        input.show();
        Form form = CareerSteps.nameForm();
        TextField field = CareerSteps.nameField(form);
        // Each refused name sits just outside an accepted range: a digit, a space, '@' and '['
        // around A–Z, '`' and '{' around a–z. The rest are U+4DFF and U+9FA6 around U+4E00–U+9FA5,
        // and U+E7C6 and U+E7F4 around U+E7C7–U+E7F3.
        String[] refused = {"A1", "A B", "A@", "A[", "A`", "A{", "\u4dff", "\u9fa6", "\ue7c6", "\ue7f4"};
        for (String name : refused) {
            field.setString(name);
            CareerSteps.command(form, Command.OK);
            // The name is the assertion message, so a failure shows which name got through; a
            // refused name leaves getName empty.
            assertEquals(name, "\u59d3\u540d\u5305\u542b\u975e\u6cd5\u5b57\u7b26", ((StringItem) form.get(0)).getText());
            assertEquals(0, input.getName().length());
            CareerSteps.command(form, Command.BACK);
        }
        try {
            // The field holds at most eight characters; TextField.setString throws
            // IllegalArgumentException for a longer text.
            field.setString("ABCDEFGHI");
            fail("a ninth character fits the field");
        } catch (IllegalArgumentException expected) {
        }
        // Eight characters are taken as they stand, each at one end of an accepted range.
        field.setString("\u4e00\u9fa5\ue7c7\ue7f3AZaz");
        CareerSteps.command(form, Command.OK);
        assertEquals("\u4e00\u9fa5\ue7c7\ue7f3AZaz", input.getName().toString());
        CareerSteps.waitForCanvas();
    }

    @Test
    public void effectiveStatsAddTenPerModifierOfEachWornItemUpTo100() throws Exception {
        GameHarness.start();
        GameHarness.toMainMenu();
        int[] attributes = CareerSteps.attributes();
        int[] base = {50, 95, 0, 30, 10};
        System.arraycopy(base, 0, attributes, 0, 5);
        // Worn: headwear 4 (+1 -1 +1 +1 +2), jacket 0 (none), racket 2 (+3 -3 -2 +1 0),
        // shoes 9 (-1 +5 -1 -2 +2).
        attributes[9] = 4;
        attributes[7] = 0;
        attributes[12] = 2;
        attributes[10] = 9;
        // Stat 0: +1 +3 -1 = 3, so 50 + 30 = 80. Stat 1: -1 -3 +5 = 1 gives 105, held at 100. Stat
        // 2: +1 -2 -1 = -2 gives -20, with no floor at 0. Stat 3: +1 +1 -2 = 0. Stat 4: +2 +0 +2 =
        // 4, so 50.
        int[] expected = {50 + 30, 100, 0 - 20, 30 + 0, 10 + 40};
        for (int stat = 0; stat < 5; stat++) {
            assertEquals(expected[stat], CareerSteps.effectiveStat(stat));
        }
    }

    @Test
    public void theSaveGameAndSettingsReadBackWhatWasWritten() throws Exception {
        GameCanvas game = GameHarness.start();
        GameHarness.toMainMenu();
        CharacterSelect scene = game.gameScene;
        // Each int field gets 1000 plus its index, so a value loaded into another field's place
        // would show.
        String[] ints = {"credits", "chosenHairColor", "matchMode", "tournamentIndex", "courtSurface", "opponentRow", "opponentStatsRow", "bonus", "roundIndex"};
        for (int i = 0; i < ints.length; i++) {
            GameHarness.set(scene, ints[i], 1000 + i);
        }
        GameHarness.set(scene, "hasProfile", true);
        GameHarness.set(scene, "playerName", "\u674e\u5a1cAb");
        // All 13 attributes and columns 1, 3 and 4 of each stats row are filled; only those
        // columns are checked after loading.
        for (int i = 0; i < 13; i++) {
            scene.attributes[i] = 20 + i;
        }
        for (int stat = 0; stat < 5; stat++) {
            game.levelScreen.stats[stat][1] = 30 + stat;
            game.levelScreen.stats[stat][3] = 40 + stat;
            game.levelScreen.stats[stat][4] = 50 + stat;
        }
        // The ownership pattern differs between the two flag columns, so each flag is checked on
        // its own.
        boolean[][][] items = CareerSteps.items();
        for (int category = 0; category < 4; category++) {
            for (int item = 0; item < 10; item++) {
                items[category][item][0] = (category + item) % 2 == 0;
                items[category][item][1] = (category + item) % 3 == 0;
            }
        }
        int[] placings = {2, 1, 0, -1, 0, 1, 2, -1, 0, 1};
        boolean[] unlocked = {true, false, true, true, false, false, true, false, true, false};
        GameHarness.set(scene, "tournamentPlacings", placings.clone());
        GameHarness.set(scene, "tournamentUnlocked", unlocked.clone());
        // matchInProgress, soundOn, skipIntro and the static volume fall back to defaults once the
        // Settings store is gone, so they travel with saveSettings.
        game.matchInProgress = true;
        game.soundOn = false;
        game.skipIntro = true;
        SoundManager.volume = 33;
        GameHarness.set(scene, "inTournament", true);
        GameHarness.set(scene, "languageChosen", true);
        scene.saveSettings();
        scene.saveGame();

        // Every saved field is changed next. Arrays get single probes (attribute 0, stats [4][4],
        // flag [3][9][1]), and the placings and unlocks get fresh zeroed arrays.
        for (int i = 0; i < ints.length; i++) {
            GameHarness.set(scene, ints[i], 0);
        }
        GameHarness.set(scene, "hasProfile", false);
        GameHarness.set(scene, "playerName", null);
        scene.attributes[0] = 0;
        game.levelScreen.stats[4][4] = 0;
        items[3][9][1] = !items[3][9][1];
        GameHarness.set(scene, "tournamentPlacings", new int[10]);
        GameHarness.set(scene, "tournamentUnlocked", new boolean[10]);
        game.matchInProgress = false;
        game.soundOn = true;
        game.skipIntro = false;
        SoundManager.volume = 0;
        GameHarness.set(scene, "inTournament", false);
        GameHarness.set(scene, "languageChosen", false);
        // A save that cannot be written, with no name, keeps the one before.
        scene.saveGame();
        scene.loadSettings();
        scene.loadGame();

        for (int i = 0; i < ints.length; i++) {
            assertEquals(ints[i], 1000 + i, GameHarness.getInt(scene, ints[i]));
        }
        assertTrue((Boolean) GameHarness.get(scene, "hasProfile"));
        assertEquals("\u674e\u5a1cAb", GameHarness.get(scene, "playerName"));
        for (int i = 0; i < 13; i++) {
            assertEquals(20 + i, scene.attributes[i]);
        }
        for (int stat = 0; stat < 5; stat++) {
            int[] row = game.levelScreen.stats[stat];
            assertArrayEquals(new int[] {30 + stat, 40 + stat, 50 + stat}, new int[] {row[1], row[3], row[4]});
        }
        // The items array fetched before saving shows the saved flags again, so loading fills it
        // in place.
        for (int category = 0; category < 4; category++) {
            for (int item = 0; item < 10; item++) {
                assertEquals((category + item) % 2 == 0, items[category][item][0]);
                assertEquals((category + item) % 3 == 0, items[category][item][1]);
            }
        }
        // The placings and unlocks are fetched again, since new arrays were set in those fields.
        assertArrayEquals(placings, (int[]) GameHarness.get(scene, "tournamentPlacings"));
        assertArrayEquals(unlocked, (boolean[]) GameHarness.get(scene, "tournamentUnlocked"));
        assertTrue(game.matchInProgress);
        assertFalse(game.soundOn);
        assertTrue(game.skipIntro);
        assertEquals(33, SoundManager.volume);
        assertTrue((Boolean) GameHarness.get(scene, "inTournament"));
        assertTrue((Boolean) GameHarness.get(scene, "languageChosen"));

        // Without the stores, the settings fall back to their defaults and the game keeps what it has.
        RecordStore.deleteRecordStore("Settings");
        RecordStore.deleteRecordStore("SaveGame");
        scene.loadSettings();
        scene.loadGame();
        assertFalse(game.matchInProgress);
        assertTrue(game.soundOn);
        assertFalse(game.skipIntro);
        assertEquals(66, SoundManager.volume);
        assertEquals("\u674e\u5a1cAb", GameHarness.get(scene, "playerName"));
    }

    @Test
    public void resetBringsBackANewCareer() throws Exception {
        GameCanvas game = GameHarness.start();
        GameHarness.toMainMenu();
        CareerSteps.newCareer("Roger");
        // A career well under way, as a save game would hold it.
        GameHarness.set(scene(), "credits", 7000);
        int[] attributes = CareerSteps.attributes();
        for (int i = 0; i < 13; i++) {
            attributes[i] = 2;
        }
        for (int stat = 0; stat < 5; stat++) {
            for (int column = 1; column < 6; column++) {
                game.levelScreen.stats[stat][column] = 9;
            }
        }
        boolean[][][] items = CareerSteps.items();
        for (int category = 0; category < 4; category++) {
            for (int item = 0; item < 10; item++) {
                items[category][item][0] = true;
                items[category][item][1] = true;
            }
        }
        // These are the scene's own arrays, so the reset's writes show in them.
        int[] placings = (int[]) GameHarness.get(scene(), "tournamentPlacings");
        boolean[] unlocked = (boolean[]) GameHarness.get(scene(), "tournamentUnlocked");
        for (int i = 0; i < 10; i++) {
            placings[i] = 0;
            unlocked[i] = true;
        }
        // From the hub: main menu, options (6), the reset entry (8), the accepting choice, then
        // screen 9.
        GameHarness.press(SOFT_RIGHT);
        CareerSteps.show(2);
        GameHarness.press(DOWN, DOWN, SOFT_LEFT);
        CareerSteps.show(6);
        GameHarness.press(DOWN, SOFT_LEFT);
        CareerSteps.show(8);
        GameHarness.press(UP, SOFT_LEFT);
        CareerSteps.show(9);

        assertFalse((Boolean) GameHarness.get(scene(), "hasProfile"));
        // The name being typed goes back to the text textId50.
        assertEquals(CareerSteps.text(LocalizedText.textId50), GameHarness.get(scene(), "nameText").toString());
        assertEquals(0, CareerSteps.credits());
        // Every attribute is 0 except slot 5, which is 5.
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0}, attributes);
        for (int stat = 0; stat < 5; stat++) {
            int[] row = game.levelScreen.stats[stat];
            // Column 2 of each stats row keeps its 9; columns 1, 3, 4 and 5 go back to 0.
            assertArrayEquals(new int[] {9, 0, 0, 0, 0}, new int[] {row[2], row[1], row[3], row[4], row[5]});
        }
        for (int category = 0; category < 4; category++) {
            for (int item = 0; item < 10; item++) {
                // Flag 0 is set again for item 0 of each category and for item 1 of category 0;
                // flag 1, ownership, only for item 0.
                assertEquals(item == 0 || category == 0 && item == 1, items[category][item][0]);
                assertEquals(item == 0, items[category][item][1]);
            }
        }
        // Placings return to -1, and only the first three tournaments stay unlocked.
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, placings);
        assertArrayEquals(new boolean[] {true, true, true, false, false, false, false, false, false, false}, unlocked);
    }
}
