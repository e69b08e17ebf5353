import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/** Steps a player takes between matches, and a look at the texts the screen shows. */
final class CareerSteps {
    private CareerSteps() {
    }

    static Object scene() {
        return GameHarness.canvas.gameScene;
    }

    static String text(int id) {
        return LocalizedText.getText(0, id);
    }

    /** Paints the current screen once, as the phone does, and returns the strings it draws. */
    static List<String> screenTexts() throws Exception {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 100 && texts.isEmpty(); i++) {
            GameHarness.display().paint(new TextRecorder(texts));
            if (texts.isEmpty()) {
                Thread.sleep(20);
            }
        }
        return texts;
    }

    /** Waits for a menu screen and paints it, which also sets the soft keys it offers. */
    static List<String> show(int screen) throws Exception {
        GameHarness.waitForScreen(screen);
        return screenTexts();
    }

    /** The name form NameInputScreen puts in front of the canvas. */
    static Form nameForm() throws Exception {
        GameHarness.waitFor("the name form", new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.display().getCurrent() instanceof Form;
            }
        });
        return (Form) GameHarness.display().getCurrent();
    }

    static TextField nameField(Form form) {
        return (TextField) form.get(0);
    }

    /** Fires the form's command of the given type, as the phone's soft key does. */
    static void command(Form form, int type) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(form)) {
            if (((Command) command).getCommandType() == type) {
                GameHarness.display().commandAction((Command) command, form);
                return;
            }
        }
        throw new AssertionError("the form has no command of type " + type);
    }

    static void waitForCanvas() throws Exception {
        GameHarness.waitFor("the game canvas in front", new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.display().getCurrent() == GameHarness.canvas;
            }
        });
    }

    /** From the main menu: Play, the create-player screen as it comes, and the name typed in the form. */
    static void newCareer(String name) throws Exception {
        show(2);
        GameHarness.press(GameHarness.SOFT_LEFT);
        show(3);
        GameHarness.press(GameHarness.SOFT_LEFT, GameHarness.SOFT_LEFT, GameHarness.SOFT_LEFT, GameHarness.SOFT_LEFT);
        Form form = nameForm();
        nameField(form).setString(name);
        command(form, Command.OK);
        waitForCanvas();
        show(5);
        assertEquals(name, GameHarness.get(scene(), "playerName"));
    }

    /** From the career hub to the items of a shop category (screen 11). */
    static void openShop(int category) throws Exception {
        GameHarness.press(GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.SOFT_LEFT);
        show(10);
        for (int i = 0; i < category; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.SOFT_LEFT);
        show(11);
    }

    /**
     * From the career hub (row 0): enters the tournament on the given row and wins its final. The
     * match ends as a match does, with the outcome set on the board: the player won (humanWonMatch) in
     * round 6, the final.
     */
    static void winFinal(int row) throws Exception {
        GameHarness.press(GameHarness.SOFT_LEFT);
        show(17);
        for (int i = 0; i < row; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.SOFT_LEFT, GameHarness.SOFT_LEFT);
        GameHarness.waitForState(3);
        GameCanvas game = GameHarness.canvas;
        game.gameScene.roundIndex = 6;
        game.levelScreen.humanWonMatch = true;
        GameHarness.set(game.levelScreen, "matchEndTimer", 0);
        game.levelScreen.state = 3;
        show(22);
        GameHarness.press(GameHarness.SOFT_LEFT, GameHarness.SOFT_LEFT);
        show(5);
    }

    /** Waits until a countdown of the menu screen (e.g. keyRepeatTimer, timer) has run out. */
    static void waitOut(final String countdown) throws Exception {
        GameHarness.waitFor(countdown + " run out", new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.getInt(scene(), countdown) <= 0;
            }
        });
    }

    static int credits() {
        return GameHarness.getInt(scene(), "credits");
    }

    static int[] attributes() {
        return (int[]) GameHarness.get(scene(), "attributes");
    }

    static boolean[][][] items() {
        return (boolean[][][]) GameHarness.get(scene(), "cellUnlocked");
    }

    /** A stat with the equipped items' modifiers added (CharacterSelect.computeEffectiveStat). */
    static int effectiveStat(int stat) throws Exception {
        Method computeEffectiveStat = CharacterSelect.class.getDeclaredMethod("computeEffectiveStat", int.class);
        computeEffectiveStat.setAccessible(true);
        return (Integer) computeEffectiveStat.invoke(scene(), stat);
    }

    /** Records the strings drawn; the rest of the drawing goes nowhere. */
    private static final class TextRecorder extends Graphics {
        private final List<String> texts;
        private int color;
        private int clipX;
        private int clipY;
        private int clipWidth = 240;
        private int clipHeight = 320;
        private Font font = Font.getDefaultFont();

        TextRecorder(List<String> texts) {
            this.texts = texts;
        }

        public void drawString(String text, int x, int y, int anchor) {
            texts.add(text);
        }

        public void setClip(int x, int y, int width, int height) {
            clipX = x;
            clipY = y;
            clipWidth = width;
            clipHeight = height;
        }

        public int getClipX() {
            return clipX;
        }

        public int getClipY() {
            return clipY;
        }

        public int getClipWidth() {
            return clipWidth;
        }

        public int getClipHeight() {
            return clipHeight;
        }

        public void setColor(int rgb) {
            color = rgb;
        }

        public int getColor() {
            return color;
        }

        public void setFont(Font font) {
            this.font = font;
        }

        public Font getFont() {
            return font;
        }

        public void clipRect(int x, int y, int width, int height) {
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }

        public void drawRGB(int[] rgb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void drawRect(int x, int y, int width, int height) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }
    }
}
