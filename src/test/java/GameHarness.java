import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Boots MicroEmulator headless once per JVM, with the project's 240x320 device and game.jad, and
 * starts GameMIDlet as the program does. Keys go in through the display, as a phone delivers them.
 */
public final class GameHarness {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static final List<String> platformRequests = new ArrayList<String>();
    public static volatile boolean destroyed;
    private static Common common;

    public static GameMIDlet midlet;
    public static GameCanvas canvas;

    private GameHarness() {
    }

    private static synchronized void boot(String rms) {
        if (common != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final NoUiDisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public org.microemu.DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return GameHarness.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                platformRequests.add(url);
                return false;
            }
        };
        common = new Common(context) {
            public void notifyDestroyed(MIDletContext midletContext) {
                destroyed = true;
            }
        };
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", rms, "--device", "dev/device.xml",
                "--propertiesjad", "game.jad", "--appclassloader", "system", "GameMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    /** Starts a new game on a memory record store that is emptied first. */
    public static GameCanvas start() throws Exception {
        boot("memory");
        stop();
        for (String name : listStores()) {
            // ActivationScreen leaves "Aspire" open after its second read; a store must be closed to go.
            RecordStore.openRecordStore(name, false).closeRecordStore();
            RecordStore.deleteRecordStore(name);
        }
        return launch();
    }

    /** Starts a new game on a file record store kept under the given home folder. */
    public static GameCanvas startOnFiles(String home) throws Exception {
        System.setProperty("user.home", home);
        boot("file");
        stop();
        return launch();
    }

    private static String[] listStores() {
        String[] names = RecordStore.listRecordStores();
        return names == null ? new String[0] : names;
    }

    /** Ends the running game as the phone does when the MIDlet is destroyed. */
    public static void stop() throws Exception {
        if (canvas != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            canvas = null;
        }
    }

    private static GameCanvas launch() throws Exception {
        // A real start begins in a fresh VM: the purchase made in an earlier run is not remembered.
        setStatic(ActivationScreen.class, "purchased", Boolean.FALSE);
        platformRequests.clear();
        destroyed = false;
        common.initMIDlet(true);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) get(midlet, "engine");
        waitFor("the canvas is shown", new Callable<Boolean>() {
            public Boolean call() {
                return display().getCurrent() == canvas;
            }
        });
        return canvas;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, held for a few frames as a thumb does. */
    public static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        Thread.sleep(200);
        display().keyReleased(keyCode);
        // The game loop reads the key on its next update: waits for two more frames, or 2 s
        // where the loop is paused.
        int frame = GameCanvas.frameIndex;
        long end = System.currentTimeMillis() + 2000;
        do {
            Thread.sleep(50);
        } while (GameCanvas.frameIndex - frame < 2 && System.currentTimeMillis() < end);
    }

    /** Presses the key that ends the game: the MIDlet is gone before the key comes up. */
    public static void pressToEnd(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        waitFor("notifyDestroyed", new Callable<Boolean>() {
            public Boolean call() {
                return destroyed;
            }
        });
        canvas = null;
    }

    public static void press(int... keyCodes) throws InterruptedException {
        for (int keyCode : keyCodes) {
            press(keyCode);
        }
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void waitForState(final int state) throws Exception {
        waitFor("GameCanvas.state is " + state, new Callable<Boolean>() {
            public Boolean call() {
                return canvas.state == state;
            }
        });
    }

    public static void waitForScreen(final int screen) throws Exception {
        waitFor("CharacterSelect screen " + screen, new Callable<Boolean>() {
            public Boolean call() {
                return canvas.state == 1 && ((Integer) get(canvas.gameScene, "currentScreen")) == screen;
            }
        });
    }

    /** Intro with sound, the purchase prompt confirmed, its result, the start screen: the main menu. */
    public static void toMainMenu() throws Exception {
        waitFor("the intro asks about sound", new Callable<Boolean>() {
            public Boolean call() {
                Object intro = get(canvas, "introScreen");
                return intro != null && ((Integer) get(intro, "state")) == 2;
            }
        });
        press(SOFT_LEFT);
        waitForState(7);
        waitFor("the purchase prompt", new Callable<Boolean>() {
            public Boolean call() {
                Object screen = get(canvas, "activationScreen");
                return screen != null && ((Integer) get(screen, "state")) == 1;
            }
        });
        press(SOFT_LEFT);
        waitFor("the purchase result", new Callable<Boolean>() {
            public Boolean call() {
                Object screen = get(canvas, "activationScreen");
                return screen != null && ((Integer) get(screen, "state")) == 3;
            }
        });
        press(SOFT_LEFT);
        waitForState(4);
        press(FIRE);
        waitForScreen(2);
        // The soft keys take presses once the menu has drawn them.
        waitFor("the menu's soft keys drawn", new Callable<Boolean>() {
            public Boolean call() {
                return (Boolean) get(canvas, "hasLeftSoftKey");
            }
        });
    }

    public static Object get(Object target, String name) {
        try {
            Field field = field(target instanceof Class ? (Class<?>) target : target.getClass(), name);
            return field.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int getInt(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            field(type, name).set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
