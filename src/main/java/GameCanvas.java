/*
 * Full-screen MIDP canvas that runs the whole game: one worker thread in run() updates the current
 * screen, repaints when asked, then paces the frame to about 62 ms. An int state from 0 to 10
 * picks which screen object run() updates and paint() draws, and run() moves it on, for example
 * from intro (0) to activation (7) and then to the exit page (10) or loading (6), and from 2 to
 * the board (3). Key callbacks turn key codes into held-direction flags, soft-key flags and
 * keyMask, which the screens read on their next update. startGame must run first to create the
 * thread and set running. pauseGame/resumeGame and the show/hide callbacks park and wake that
 * thread through this object's monitor.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

   public static int languageIndex = 0;

   /**
    * drawText and fontStringWidth pick fonts by index, so a fontIndex must be 0 to 2; index 0 also
    * sets the height of the soft-key row.
    */
   public final Font[] fonts = new Font[3];
   private int[] lineSpacings = new int[4];
   /**
    * Only entries 0 to 2 are filled; the constructor raises entry 0 by one, so it is one pixel
    * more than fonts[0].getHeight().
    */
   public int[] fontLineHeights = new int[4];

   public final int screenWidth;
   public final int screenHeight;
   public final int centerX;
   public final int centerY;

   /**
    * Screen selector read by paint and run; it starts at 0, so the intro screen comes first.
    * Values outside 0 to 10 draw and update nothing.
    */
   public int state;
   public boolean soundOn;
   public boolean skipIntro;
   public boolean matchInProgress = false;
   private boolean running = false;
   private boolean hasLeftSoftKey;
   private boolean hasRightSoftKey;
   private volatile Thread gameThread = null;
   private volatile boolean paused = false;
   /**
    * Set by any code that needs a new frame; run turns each request into one repaint through
    * repaintCountdown.
    */
   public volatile boolean needsRepaint = false;
   private int repaintCountdown = 3;
   private volatile boolean isHidden = false;
   /**
    * Raised by showNotify when the canvas returns after being hidden; nothing in this class clears
    * it.
    */
   public volatile boolean resumeRequested = false;
   public boolean canResumeMusic;
   /**
    * Checked at the start of each running frame; run then destroys the MIDlet instead of updating
    * that frame.
    */
   public boolean exitRequested = false;
   private long lastFrameMillis = 0L;
   /**
    * Milliseconds since the previous running frame, capped at 1000 by run.
    */
   public long frameDeltaMillis = 0L;
   public static int frameIndex = 0;
   /**
    * While above zero, keyPressed, keyReleased and commandAction ignore input; run subtracts each
    * frame's delta from it.
    */
   private int inputLockMillis = 0;

   public static GameMIDlet midlet;
   private AboutScreen exitPage;
   private ActivationScreen activationScreen;
   public final int playAreaBottom;
   public boolean anyKeyPressed = false;
   /**
    * Raised by key codes -6/-7 only while a label is shown on that side, by fire in some states,
    * and by commands. Only clearKeyFlags lowers softRightPressed.
    */
   public boolean softLeftPressed = false;
   public boolean softRightPressed = false;
   public boolean upHeld = false;
   public boolean downHeld = false;
   public boolean leftHeld = false;
   public boolean rightHeld = false;
   public boolean fireHeld = false;
   public boolean starHeld = false;
   public boolean[] digitKeysHeld = new boolean[10];
   /**
    * Code of the last key event, rebuilt by updateKeyMask as 32, 64, 16 or 0; the intro,
    * activation and exit screens take it as their input.
    */
   public int keyMask = 0;
   public final CharacterSelect gameScene;
   public final BoardScreen levelScreen;
   public final SoundManager soundManager;
   private IntroScreen introScreen;
   private volatile boolean canUpdate = true;
   private volatile boolean updateDone = false;
   private static Random random = new Random();
   /**
    * The static block gives these slots 1, 2, 4, 5, 6, 8 and 9; 0, 3 and 7 are left out.
    */
   public static final int LEFT_SLOT;
   public static final int RIGHT_SLOT;
   public static final int UP_SLOT;
   public static final int DOWN_SLOT;
   public static final int ACTION_SLOT;
   public static final int ALT_SLOT;
   public static final int PAUSE_SLOT;
   private static short nextSlot;
   private static int commandCount;
   /**
    * commands and slotShown are both sized commandCount (12) and indexed by slot.
    */
   private Command[] commands;
   private boolean[] slotShown;
   // Slot numbers are handed out in sequence; some values in between are skipped.
   static {
      nextSlot = 0;
      nextSlot++;
      LEFT_SLOT = nextSlot++;
      RIGHT_SLOT = nextSlot++;
      nextSlot++;
      UP_SLOT = nextSlot++;
      DOWN_SLOT = nextSlot++;
      ACTION_SLOT = nextSlot++;
      nextSlot++;
      ALT_SLOT = nextSlot++;
      PAUSE_SLOT = nextSlot++;
      // The cursor is 10 after PAUSE_SLOT. The pre-increment makes it 11 and adding 1 gives 12, so
      // commandCount is 12. That is the length of softKeyTextIds, which both soft-key drawers index by
      // slot.
      commandCount = nextSlot = (short)(++nextSlot + 1);
   }
   /**
    * Entry i is the text id of the label drawn for slot i.
    */
   private static final int[] softKeyTextIds = new int[]{LocalizedText.textId5, LocalizedText.textId6, LocalizedText.textId7, LocalizedText.textId8, LocalizedText.textId9, LocalizedText.textId10, LocalizedText.textId11, LocalizedText.textId12, LocalizedText.textId13, 
         LocalizedText.textId14, LocalizedText.textId32, LocalizedText.textId31};
   
   /**
    * Per command slot, whether commandAction raises the left soft-key flag (true) or the right one
    * (false).
    */
   private static final boolean[] commandIsLeftKey = new boolean[]{true, true, true, true, true, false, false, false, false, false};
   private int initStage;

   public GameCanvas(GameMIDlet midlet) {
      this.commands = new Command[commandCount];
      this.slotShown = new boolean[commandCount];
      this.hasLeftSoftKey = false;
      this.hasRightSoftKey = false;
      GameCanvas.midlet = midlet;
      // Full-screen mode is set before the size is read, so the width and height cover the whole
      // display.
      this.setFullScreenMode(true);
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      // The system face, plain or bold, in the small size. Entries 0 and 2 are the same font.
      this.fonts[0] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.fonts[1] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      this.fonts[2] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.fontLineHeights[0] = this.fonts[0].getHeight();
      this.fontLineHeights[1] = this.fonts[1].getHeight();
      this.fontLineHeights[2] = this.fonts[2].getHeight();
      this.initStage = 0;
      int i = 0;

      try {
         // Runs once: lineSpacings[0] becomes the font height plus one, and fontLineHeights[0]
         // takes that same value.
         for(; i < 1; ++i) {
            this.lineSpacings[0] = this.fontLineHeights[0] + 1;
            this.fontLineHeights[0] += 1;
         }
      } catch (Exception ignored) {
      }

      // The bottom row is one enlarged line of fonts[0], kept for soft-key labels; centerY is the
      // middle of the area above it, not of the whole screen. For a 240x320 screen with a 14-pixel
      // font, the line is 15, so playAreaBottom is 305 and centerY 152.
      this.playAreaBottom = this.screenHeight - this.fontLineHeights[0];
      this.centerX = this.screenWidth >> 1;
      this.centerY = this.playAreaBottom >> 1;
      LocalizedText.initTextTable();
      this.soundManager = new SoundManager(this);
      this.gameScene = new CharacterSelect(this);
      this.levelScreen = new BoardScreen(this);
      this.soundOn = true;
      this.skipIntro = false;
      this.gameScene.loadSettings();
      LocalizedText.setLangPath();
      LocalizedText.loadTextBlock(1);
      this.gameScene.loadGame();
      this.gameScene.start();
      this.introScreen = new IntroScreen();
      this.introScreen.setup(this.getWidth(), this.getHeight());
   }

   /**
    * Called by the platform when the canvas becomes visible. It always clears held keys and wakes
    * the run loop, but goes further only after a hide: on the board (state 3) an active,
    * unsuspended match is suspended and the pause menu opened; states 4, 5, 6, 8 and 9 open the
    * pause menu and a wallpaper, then switch to 9.
    */
   protected final void showNotify() {
      this.needsRepaint = true;
      if (this.isHidden) {
         this.resumeRequested = true;
      }

      // Keys still flagged as held when the canvas was hidden would otherwise keep acting as held.
      this.clearKeyFlags();
      this.resumeGame();
      if (this.isHidden) {
         this.isHidden = false;
         if (this.state == 3) {
            if (this.matchInProgress && !this.levelScreen.suspended) {
               this.levelScreen.suspended = true;
               this.gameScene.openPauseMenu();
               this.levelScreen.dirty = true;
               return;
            }
         } else if (this.state == 4 || this.state == 5 || this.state == 6 || this.state == 8 || this.state == 9) {
            this.levelScreen.suspended = true;
            this.gameScene.openPauseMenu();
            // showWallpaper gets the state from before the switch to 9.
            this.gameScene.showWallpaper(this.state);
            this.state = 9;
            return;
         }

      }
   }

   /**
    * Called when the canvas is hidden; isHidden tells the next showNotify to run its resume
    * handling.
    */
   protected final void hideNotify() {
      this.isHidden = true;
      this.pauseGame();
   }

   public final void paint(Graphics g) {
      // Paint and the update step in run() keep each other out. Paint only draws after an update
      // has finished (updateDone true), and it clears canUpdate so run() skips the state update
      // while drawing.
      if (g != null && this.running && this.updateDone) {
         this.canUpdate = false;
         switch (this.state) {
         case 0:
            this.introScreen.render(g);
            break;
         case 1:
            this.gameScene.drawScreen(g);
            break;
         case 2:
            this.gameScene.drawProgress(g);
            break;
         case 3:
            this.levelScreen.render(g);
            break;
         case 4:
            this.gameScene.clearIfNeeded(g);
            this.gameScene.drawStartScreen(g);
            break;
         case 5:
            this.gameScene.drawMenu(g);
            break;
         case 6:
            // In state 6 nothing is drawn until gameScene has a loading image.
            if (this.gameScene.loadingImage != null) {
               this.gameScene.drawProgress(g);
            }
            break;
         case 7:
            // activationScreen exists only while state is 7; run sets it to null when leaving that
            // state.
            if (this.activationScreen != null) {
               this.activationScreen.render(g);
            }
            break;
         case 8:
            this.gameScene.drawFadingLogo(g);
            break;
         case 9:
            this.gameScene.drawPauseScreen(g);
            break;
         case 10:
            this.drawExitPage(g);
         }

         this.canUpdate = true;
      }

   }

   /**
    * Used on show and after the activation screen, so a key still down is not read as a new press.
    * keyMask is left as it is.
    */
   public final void clearKeyFlags() {
      this.anyKeyPressed = false;
      this.softLeftPressed = false;
      this.softRightPressed = false;
      this.upHeld = false;
      this.downHeld = false;
      this.leftHeld = false;
      this.rightHeld = false;
      this.fireHeld = false;
      this.starHeld = false;

      for(int i = 0; i < this.digitKeysHeld.length; ++i) {
         this.digitKeysHeld[i] = false;
      }

   }

   /**
    * gameScene.handleKey sees each press first; when it returns true the press ends there.
    * Otherwise -6 and -7 count as soft keys only while the last soft-key draw showed a label on
    * that side. Every other code, including -6/-7 with no label, goes to setKeyState.
    */
   protected final void keyPressed(int keyCode) {
      if (!this.gameScene.handleKey(keyCode)) {
         if (this.inputLockMillis <= 0) {
            this.anyKeyPressed = true;
            if (this.hasLeftSoftKey && keyCode == -6) {
               this.softLeftPressed = true;
            } else if (this.hasRightSoftKey && keyCode == -7) {
               this.softRightPressed = true;
            } else {
               this.setKeyState(keyCode, true);
            }

            this.updateKeyMask(keyCode);
         }

      }
   }

   /**
    * The release goes through setKeyState with false; keyMask is then rebuilt from code 0, which
    * leaves 16 while fireHeld is still set and 0 otherwise.
    */
   protected final void keyReleased(int keyCode) {
      if (!this.gameScene.consumeKey()) {
         if (this.inputLockMillis <= 0) {
            this.setKeyState(keyCode, false);
            this.updateKeyMask(0);
         }

      }
   }

   /**
    * Keypad 2, 8, 4, 6 and 5 give up, down, left, right and fire in every state. Outside state 1,
    * keys 1, 3, 7 and 9 set two flags for the diagonals. Digits also set digitKeysHeld and return,
    * and '#' returns with no effect. Only codes that are not keypad digits, '#' or '*' go to
    * getGameAction.
    */
   private void setKeyState(int keyCode, boolean pressed) {
      // Stays -99999 if getGameAction throws, which lands in the default branch and changes
      // nothing.
      int gameAction = -99999;
      if (keyCode == 50) {
         this.upHeld = pressed;
      } else if (keyCode == 56) {
         this.downHeld = pressed;
      } else if (keyCode == 52) {
         this.leftHeld = pressed;
      } else if (keyCode == 54) {
         this.rightHeld = pressed;
      } else if (keyCode == 53) {
         this.fireHeld = pressed;
      } else if (this.state != 1) {
         if (keyCode == 49) {
            this.upHeld = pressed;
            this.leftHeld = pressed;
         } else if (keyCode == 51) {
            this.upHeld = pressed;
            this.rightHeld = pressed;
         } else if (keyCode == 55) {
            this.downHeld = pressed;
            this.leftHeld = pressed;
         } else if (keyCode == 57) {
            this.downHeld = pressed;
            this.rightHeld = pressed;
         }
      }

      // In state 1 keypad 5 also acts as the left soft key.
      if (this.state == 1 && keyCode == 53) {
         this.softLeftPressed = pressed;
      }

      switch(keyCode) {
      case 35:
         return;
      case 42:
         this.starHeld = pressed;
         return;
      case 48:
         this.digitKeysHeld[0] = pressed;
         return;
      case 49:
         this.digitKeysHeld[1] = pressed;
         return;
      case 50:
         this.digitKeysHeld[2] = pressed;
         return;
      case 51:
         this.digitKeysHeld[3] = pressed;
         return;
      case 52:
         this.digitKeysHeld[4] = pressed;
         return;
      case 53:
         this.digitKeysHeld[5] = pressed;
         return;
      case 54:
         this.digitKeysHeld[6] = pressed;
         return;
      case 55:
         this.digitKeysHeld[7] = pressed;
         return;
      case 56:
         this.digitKeysHeld[8] = pressed;
         return;
      case 57:
         this.digitKeysHeld[9] = pressed;
         return;
      default:
         try {
            gameAction = this.getGameAction(keyCode);
         } catch (Exception ignored) {
         }

         // Game action codes follow Canvas: 1 up, 2 left, 5 right, 6 down, 8 fire. Fire has no
         // break, so it falls into the default branch.
         switch(gameAction) {
         case 1:
            this.upHeld = pressed;
            break;
         case 2:
            this.leftHeld = pressed;
            break;
         case 5:
            this.rightHeld = pressed;
            break;
         case 6:
            this.downHeld = pressed;
            break;
         case 8:
            this.fireHeld = pressed;
         case 3:
         case 4:
         case 7:
         default:
            // On the board, fire only acts as the left soft key while levelScreen is suspended (in-match menu open).
            if (this.state == 3) {
               if (!this.levelScreen.suspended) {
                  break;
               }
            }

            if (gameAction == 8) {
               this.softLeftPressed = pressed;
            }
         }
      }
   }

   /**
    * Checked in priority order: -6 gives 32, -7 gives 64, keypad 5 or a held fire gives 16,
    * anything else 0. A soft key therefore wins over fire. The mask is stored and also returned.
    */
   private int updateKeyMask(int keyCode) {
      if (keyCode == -6) {
         this.keyMask = 32;
      } else if (keyCode == -7) {
         this.keyMask = 64;
      } else if (keyCode == 53 || this.fireHeld) {
         this.keyMask = 16;
      } else {
         this.keyMask = 0;
      }

      return this.keyMask;
   }

   /**
    * Mode 0 builds and sizes the exit page; mode 1 runs one update of it. Any other mode does
    * nothing.
    */
   public final void runExitPage(int mode) {
      if (mode == 0) {
         this.exitPage = new AboutScreen();
         this.exitPage.setup(this.getWidth(), this.getHeight());
         // The key that opened the exit page is still down; it must not also close the page.
         this.keyMask = 0;
      } else if (mode == 1) {
         // Results 0 and 1 both close the menu and request exit; 1 calls openWebsite first. Any
         // other result keeps the menu open. Mode 0 must have run first, or exitPage is null.
         int result = this.exitPage.update(this.keyMask);
         switch(result) {
         case 0:
            break;
         case 1:
            AboutScreen.openWebsite(midlet);
            break;
         default:
            return;
         }

         // After the page closes it is freed and sound stopped; exitRequested makes the next frame
         // of run destroy the MIDlet.
         this.exitPage.destroy();
         this.exitPage = null;
         SoundManager.stop();
         this.exitRequested = true;
      }

   }

   /**
    * With no page built, state 10 shows a black screen.
    */
   public final void drawExitPage(Graphics g) {
      if (this.exitPage != null) {
         this.exitPage.render(g);
      } else {
         g.setColor(0);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
      }

   }

   /**
    * Each pass waits while paused. Then, if running, it measures the frame, either exits or
    * updates the current state (unless paint is drawing), updates sound, repaints when asked and
    * paces the frame. The loop lives only while gameThread is this thread, so stopGame or a later
    * startGame ends it at the next check.
    */
   public final void run() {
      long nextReset = System.currentTimeMillis() + 1000L;
      Thread currentThread = Thread.currentThread();

      try {
         while(currentThread == this.gameThread) {
            while(this.paused && currentThread == this.gameThread) {
               try {
                  synchronized(this) {
                     // The thread sleeps until resumeGame calls notifyAll(). After waking it
                     // re-checks both paused and the thread identity.
                     this.wait();
                  }
               } catch (Exception ignored) {
               }
            }

            if (this.running && !this.paused) {
               long now = System.currentTimeMillis();
               // On the first frame lastFrameMillis is 0, so the delta is the whole clock value
               // and the cap makes it 1000.
               this.frameDeltaMillis = now - this.lastFrameMillis;
               if (this.frameDeltaMillis > 1000L) {
                  this.frameDeltaMillis = 1000L;
               }

               this.lastFrameMillis = now;
               if (this.exitRequested) {
                  midlet.destroyApp(false);
                  midlet.notifyDestroyed();
                  this.exitRequested = false;
               } else {
                  if (this.inputLockMillis > 0) {
                     // Example: 30 ms left and a 62 ms frame leave -32, which already counts as
                     // unlocked.
                     this.inputLockMillis = (int)(this.inputLockMillis - this.frameDeltaMillis);
                  }

                  ++frameIndex;
                  if (this.canUpdate) {
                     this.updateDone = false;
                     switch(this.state) {
                     case 0:
                        // Results 1 and 2 set the sound choice, and 3 replaces the intro with the
                        // activation screen; other results keep the intro.
                        switch(this.introScreen.update(this.keyMask)) {
                        case 1:
                           this.soundOn = true;
                           break;
                        case 2:
                           this.soundOn = false;
                           break;
                        case 3:
                           this.introScreen.destroy();
                           this.introScreen = null;
                           this.activationScreen = new ActivationScreen();
                           this.activationScreen.setup(this.getWidth(), this.getHeight());
                           this.state = 7;
                        }

                        this.needsRepaint = true;
                        break;
                     case 1:
                        this.gameScene.update();
                        break;
                     case 2:
                        // Loading moves to the board once tickLoading reports it is done, and the
                        // scene's image is released first.
                        if (this.levelScreen.tickLoading()) {
                           this.gameScene.releaseImage();
                           this.state = 3;
                        }
                        break;
                     case 3:
                        this.levelScreen.update();
                        break;
                     case 4:
                        this.gameScene.loadLogo();
                        this.gameScene.onAdvance();
                        break;
                     case 5:
                        this.gameScene.slideLogo();
                        break;
                     case 6:
                        this.gameScene.loadImage();
                        this.gameScene.advanceLoadProgress();
                        break;
                     case 7:
                        // Result 1 falls through into case 0, so going to the exit page also
                        // clears keyMask. Result 2 moves to state 6, and other results keep the
                        // screen.
                        switch(this.activationScreen.update(this.keyMask)) {
                        case 1:
                           this.activationScreen.destroy();
                           this.activationScreen = null;
                           this.runExitPage(0);
                           this.state = 10;
                        case 0:
                           this.keyMask = 0;
                           break;
                        case 2:
                           this.activationScreen.destroy();
                           this.activationScreen = null;
                           this.state = 6;
                           this.gameScene.resetOffsets();
                           // The key that closed this screen must not also pass the start screen.
                           this.clearKeyFlags();
                        }

                        this.needsRepaint = true;
                        break;
                     case 8:
                        this.gameScene.updateFade();
                        break;
                     case 9:
                        this.gameScene.scrollWallpaper();
                        break;
                     case 10:
                        this.runExitPage(1);
                        this.needsRepaint = true;
                     }

                     this.updateDone = true;
                  }

                  // Sound is updated on every running frame, even when paint held back the state
                  // update.
                  this.soundManager.update();
                  if (this.needsRepaint) {
                     this.repaintCountdown = 2;
                  }

                  // Setting needsRepaint puts the countdown at 2, and the pre-decrement brings it
                  // to 1, so each request gives one repaint. A frame without a request drops the
                  // countdown to 0 or below and skips painting. The starting value of 3 gives two
                  // repaints at start-up.
                  if (--this.repaintCountdown > 0) {
                     this.repaint();
                     this.serviceRepaints();
                     this.needsRepaint = false;
                  }

                  if (nextReset <= System.currentTimeMillis()) {
                     nextReset = System.currentTimeMillis() + 1000L;
                  }

                  Thread.yield();
                  synchronized(this) {
                     // Every frame waits at least 20 ms. A notifyAll() from resumeGame can end this
                     // wait early.
                     this.wait(20L);
                  }

                  // Pads the frame to at least 62 ms from its start. Example: update and paint
                  // take 15 ms and the 20 ms wait ends on time, so about 35 ms have passed and the
                  // thread waits another 27 ms.
                  long frameTime = System.currentTimeMillis() - now;
                  if (frameTime < 62L) {
                     synchronized(this) {
                        this.wait(62L - frameTime);
                     }
                  }
               }
            }
         }

      } catch (InterruptedException ignored) {
      }
   }

   /**
    * Starts a new loop thread and marks the game running; until running is set, the loop skips its
    * frame work. Calling it again replaces gameThread, and the older loop then ends.
    */
   public final synchronized void startGame() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
      this.soundManager.resumeSound();
      this.running = true;
   }

   /**
    * Saves settings and the game and pauses sound, then clears gameThread so the loop leaves at
    * its next check.
    */
   public final synchronized void stopGame() {
      this.gameScene.saveSettings();
      this.gameScene.saveGame();
      this.soundManager.pauseSound();
      this.gameThread = null;
      this.running = false;
   }

   /**
    * run sees paused at the top of its next pass and waits on this object until resumeGame calls
    * notifyAll().
    */
   public final void pauseGame() {
      synchronized(this) {
         this.paused = true;
      }

      this.soundManager.pauseSound();
   }

   public final void resumeGame() {
      synchronized(this) {
         // paused is cleared before notifyAll(), so the waiting run loop sees it false when it wakes.
         // A loop left from an earlier start may wait too; it wakes as well, and then ends.
         this.paused = false;
      }

      synchronized(this) {
         this.notifyAll();
      }

      this.soundManager.resumeSound();
   }

   /**
    * Clearing the sign bit gives a value from 0 to Integer.MAX_VALUE, so the result lies from 0 to
    * bound-1 for a positive bound, and a zero bound throws ArithmeticException. Example: nextInt()
    * of -5 becomes 2147483643, which gives 3 with bound 10.
    */
   public static int randomInt(int bound) {
      return (random.nextInt() << 1 >>> 1) % bound;
   }

   /**
    * Sets which soft-key sides keyPressed accepts (a slot of 0 or below turns a side off) and
    * marks the two slots in slotShown. It then draws each label as four white copies shifted one
    * pixel up, down, left and right, with a black copy on top, which gives outlined text. Left
    * labels are anchored top-left at x 2, right labels top-right at screenWidth - 2.
    */
   public final void drawOutlinedSoftKeys(Graphics g, int leftSlot, int rightSlot) {
      if (leftSlot <= 0) {
         this.hasLeftSoftKey = false;
      } else {
         this.hasLeftSoftKey = true;
      }

      if (rightSlot <= 0) {
         this.hasRightSoftKey = false;
      } else {
         this.hasRightSoftKey = true;
      }

      // Only the two given slots stay marked in slotShown. Slots must be below commandCount,
      // and -1 is skipped.
      for(int i = 0; i < commandCount; ++i) {
         if (i != leftSlot && i != rightSlot && this.slotShown[i]) {
            this.slotShown[i] = false;
         }
      }

      if (leftSlot != -1 && !this.slotShown[leftSlot]) {
         this.slotShown[leftSlot] = true;
      }

      if (rightSlot != -1 && !this.slotShown[rightSlot]) {
         this.slotShown[rightSlot] = true;
      }

      if (g != null) {
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.setColor(0);
         // The label top sits one enlarged line above the screen bottom, the row that
         // playAreaBottom leaves free.
         int baseY = this.screenHeight - this.fontLineHeights[0];

         for(int i = 0; i < commandCount; ++i) {
            if (leftSlot == i) {
               g.setClip(0, 0, this.screenWidth, this.screenHeight);
               g.setColor(0);
               // Colour -1 makes drawText use white, so the setColor(0) above does not hold for
               // these copies.
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), 2, baseY - 1, 20, -1, 0, false);
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), 2, baseY + 1, 20, -1, 0, false);
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), 1, baseY, 20, -1, 0, false);
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), 3, baseY, 20, -1, 0, false);
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), 2, baseY, 20, 0, 0, false);
            }

            if (rightSlot == i) {
               g.setClip(0, 0, this.screenWidth, this.screenHeight);
               g.setColor(0);
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), this.screenWidth - 2, baseY - 1, 24, -1, 0, false);
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), this.screenWidth - 2, baseY + 1, 24, -1, 0, false);
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), this.screenWidth - 2 - 1, baseY, 24, -1, 0, false);
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), this.screenWidth - 2 + 1, baseY, 24, -1, 0, false);
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), this.screenWidth - 2, baseY, 24, 0, 0, false);
            }
         }
      }

   }

   /**
    * Same side and slot handling as drawOutlinedSoftKeys, but each label is drawn in white on a
    * black box in its bottom corner.
    */
   public final void drawSoftKeyLabels(Graphics g, int leftSlot, int rightSlot) {
      if (leftSlot <= 0) {
         this.hasLeftSoftKey = false;
      } else {
         this.hasLeftSoftKey = true;
      }

      if (rightSlot <= 0) {
         this.hasRightSoftKey = false;
      } else {
         this.hasRightSoftKey = true;
      }

      for(int i = 0; i < commandCount; ++i) {
         if (i != leftSlot && i != rightSlot && this.slotShown[i]) {
            this.slotShown[i] = false;
         }
      }

      if (leftSlot != -1 && !this.slotShown[leftSlot]) {
         this.slotShown[leftSlot] = true;
      }

      if (rightSlot != -1 && !this.slotShown[rightSlot]) {
         this.slotShown[rightSlot] = true;
      }

      if (g != null) {
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.setColor(0);
         int baseY = this.screenHeight - this.fontLineHeights[0];

         for(int i = 0; i < commandCount; ++i) {
            if (leftSlot == i) {
               g.setClip(0, 0, this.screenWidth, this.screenHeight);
               g.setColor(0);
               // The box is the label width plus 6 wide and one enlarged line plus 1 high; a
               // 30-pixel label with a 15-pixel line gets a 36 by 16 box.
               int lblWidth = this.fontStringWidth(LocalizedText.getText(0, softKeyTextIds[i]), 0) + 6;
               int lblHeight = this.fontLineHeights[0] + 1;
               g.fillRect(0, this.screenHeight - lblHeight, lblWidth, lblHeight);
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), 2, baseY, 20, -1, 0, false);
            }

            if (rightSlot == i) {
               g.setClip(0, 0, this.screenWidth, this.screenHeight);
               g.setColor(0);
               int lblWidth = this.fontStringWidth(LocalizedText.getText(0, softKeyTextIds[i]), 0) + 6;
               int lblHeight = this.fontLineHeights[0] + 1;
               g.fillRect(this.screenWidth - lblWidth, this.screenHeight - lblHeight, lblWidth, lblHeight);
               this.drawText(g, LocalizedText.getText(0, softKeyTextIds[i]), this.screenWidth - 2, baseY, 24, -1, 0, false);
            }
         }
      }

   }

   /**
    * Commands raise the same soft-key flags as keys -6/-7, so the screens handle both the same
    * way.
    */
   public final void commandAction(Command cmd, Displayable target) {
      if (this.inputLockMillis <= 0) {
         // The loop starts at 1, so slot 0 never raises a flag. A true commandIsLeftKey entry
         // raises the left soft-key flag; a false one raises the right.
         for(int i = 1; i < commandCount; ++i) {
            if (cmd == this.commands[i]) {
               if (commandIsLeftKey[i]) {
                  synchronized(this) {
                     this.softLeftPressed = true;
                  }
               } else {
                  synchronized(this) {
                     this.softRightPressed = true;
                  }
               }
            }
         }

      }
   }

   public static void setClipRect(Graphics g, int x, int y, int width, int height) {
      g.setClip(x, y, width, height);
   }

   /**
    * drawRect covers width + 1 by height + 1 pixels, so the second call draws a ring one pixel
    * outside the first, giving a two-pixel border.
    */
   public static final void drawBorderedRect(Graphics g, int x, int y, int width, int height, int color) {
      g.setColor(color);
      g.drawRect(x, y, width, height);
      g.drawRect(x - 1, y - 1, width + 2, height + 2);
   }

   /**
    * Draws one horizontal line per row from y downward, each width + 1 pixels long. The red and
    * green terms are always 0, and blue falls from 170 at the top toward 0. Example: with height
    * 10, row 5 gives 170 - 85 = 85.
    */
   public static final void fillGradientRect(Graphics g, int x, int y, int width, int height, int rScale, int gScale) {
      for(int i = 0; i < height; ++i) {
         int rVal = 0 + (i * 0 / height) << 16;
         int gVal = 0 + (i * 0 / height) << 8;
         int bVal = 170 + (i * -170 / height);
         g.setColor(rVal | gVal | bVal);
         g.drawLine(x, y, x + width, y);
         ++y;
      }

   }

   public final int fontStringWidth(String text, int fontIndex) {
      return this.fonts[fontIndex].stringWidth(text);
   }

   /**
    * Colour -1 means white, unless withShadow is set; then it means the colour already on g. With
    * a shadow, a black copy is drawn 1 right and 2 down first. Anchor 3 (centred both ways)
    * becomes 17 (top, horizontal centre), since drawString does not accept vertical centring. The
    * one text compared below is always drawn in 0xFFFF00, whatever colour is passed.
    */
   public final void drawText(Graphics g, String text, int x, int y, int anchor, int color, int fontIndex, boolean withShadow) {
      if (withShadow && color == -1) {
         color = g.getColor();
      }

      g.setFont(this.fonts[fontIndex]);
      if (anchor == 3) {
         anchor = 17;
      }

      if (withShadow) {
         g.setColor(0);
         g.drawString(text, x + 1, y + 2, anchor);
      }

      if (text.equals("\u66f4\u591a\u6e38\u620f")) {
         g.setColor(16776960);
      } else {
         if (color != -1) {
            g.setColor(color);
         }

         if (color == -1) {
            g.setColor(16777215);
         }

      }

      g.drawString(text, x, y, anchor);
   }

   // Sine over a 256-step circle, scaled to 1024.
   private static final short[] sinTable = new short[]{
      0, 25, 50, 75, 100, 125, 150, 175, 199, 224, 248, 273, 297, 321, 344, 368,
      391, 414, 437, 460, 482, 504, 526, 547, 568, 589, 609, 629, 649, 668, 687, 706,
      724, 741, 758, 775, 791, 807, 822, 837, 851, 865, 878, 890, 903, 914, 925, 936,
      946, 955, 964, 972, 979, 986, 993, 999, 1004, 1008, 1012, 1016, 1019, 1021, 1022, 1023,
      1024, 1023, 1022, 1021, 1019, 1016, 1012, 1008, 1004, 999, 993, 986, 979, 972, 964, 955,
      946, 936, 925, 914, 903, 890, 878, 865, 851, 837, 822, 807, 791, 775, 758, 741,
      724, 706, 687, 668, 649, 629, 609, 589, 568, 547, 526, 504, 482, 460, 437, 414,
      391, 368, 344, 321, 297, 273, 248, 224, 199, 175, 150, 125, 100, 75, 50, 25,
      0, -25, -50, -75, -100, -125, -150, -175, -199, -224, -248, -273, -297, -321, -344, -368,
      -391, -414, -437, -460, -482, -504, -526, -547, -568, -589, -609, -629, -649, -668, -687, -706,
      -724, -741, -758, -775, -791, -807, -822, -837, -851, -865, -878, -890, -903, -914, -925, -936,
      -946, -955, -964, -972, -979, -986, -993, -999, -1004, -1008, -1012, -1016, -1019, -1021, -1022, -1023,
      -1024, -1023, -1022, -1021, -1019, -1016, -1012, -1008, -1004, -999, -993, -986, -979, -972, -964, -955,
      -946, -936, -925, -914, -903, -890, -878, -865, -851, -837, -822, -807, -791, -775, -758, -741,
      -724, -706, -687, -668, -649, -629, -609, -589, -568, -547, -526, -504, -482, -460, -437, -414,
      -391, -368, -344, -321, -297, -273, -248, -224, -199, -175, -150, -125, -100, -75, -50, -25};
   private static int angleShift = 6;
   /**
    * The mask wraps any index modulo 256, so -1 reads entry 255 (-25).
    */
   public static int sinOf(short index) {
      return sinTable[index & 255];
   }

   /**
    * Adds a quarter turn of 64 steps before the mask, since + binds tighter than &; cosOf(0) reads
    * sinTable[64] = 1024.
    */
   public static int cosOf(short angle) {
      return sinTable[angle + 64 & 255];
   }

   // Direction of (x, y) in 256 steps: 0 is up, 64 right, 128 down, 192 left.
   public static short angleOf(int x, int y) {
      // Axis cases return exact directions; (0, 0) is caught by the first test and gives 128.
      if (x == 0) {
         return (short)(y < 0 ? 0 : 128);
      } else if (y == 0) {
         return (short)(x < 0 ? 192 : 64);
      } else {
         // Off the axes, the smaller of |x| and |y| is shifted left by angleShift (6) and divided
         // by the larger. That gives an index from 0 to 64, which is added to or subtracted from
         // the quadrant's base direction. Example: (3, -4) reads atanTable[192 / 4 = 48] = 26,
         // about 36.6 degrees.
         int absX;
         int absY;
         if (x > 0 && y < 0) {
            if ((absY = -y) > x) {
               return atanTable[(x << angleShift) / absY];
            } else {
               return (short)(64 - atanTable[(absY << angleShift) / x]);
            }
         } else if (x > 0 && y > 0) {
            if (y <= x) {
               return (short)(64 + atanTable[(y << angleShift) / x]);
            } else {
               return (short)(128 - atanTable[(x << angleShift) / y]);
            }
         } else if (x < 0 && y > 0) {
            if (y > (absX = -x)) {
               return (short)(128 + atanTable[(absX << angleShift) / y]);
            } else {
               return (short)(192 - atanTable[(y << angleShift) / absX]);
            }
         } else {
            absX = -x;
            if ((absY = -y) <= absX) {
               return (short)(192 + atanTable[(absY << angleShift) / absX]);
            } else {
               return (short)(256 - atanTable[(absX << angleShift) / absY]);
            }
         }
      }
   }

   /**
    * Indexed by the 64-scaled ratio from angleOf; entries rise from 0 to 32, one eighth of the
    * 256-step circle, reached when |x| equals |y|.
    */
   private static final short[] atanTable = new short[]{0, 0, 1, 1, 2, 3, 3, 4, 5, 5, 6, 6, 7, 8, 8, 9, 9, 10, 11, 11, 12, 12, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21, 22, 22, 23, 23, 24, 24, 24, 25, 25, 26, 26, 27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 31, 31, 31, 32};

}
