import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the MIDlet as MicroEmulator starts it and plays it through the canvas's own keys.
 */
public final class Phone {
   public static final int UP = -1;
   public static final int DOWN = -2;
   public static final int LEFT = -3;
   public static final int RIGHT = -4;
   public static final int SELECT = -5;
   public static final int SOFT_LEFT = -6;
   /**
    * The values of Canvas.KEY_STAR and KEY_NUM8, the character codes of '*' and '8'.
    */
   public static final int STAR = 42;
   public static final int KEY_8 = 56;
   /**
    * The sound question comes once a JVM, so only the first menu() answers it.
    */
   private static boolean menuReached;

   public interface Check {
      boolean ok() throws Exception;
   }

   /**
    * Starts the MIDlet once a JVM; the game's statics are shared by every test of a class.
    */
   public static synchronized void start() throws Exception {
      if (AppLink.instance == null) {
         // The system class loader lets the tests see the same classes and statics as the MIDlet.
         // Records are kept in memory.
         Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "AppLink"});
      }
      // Runs on every call, so a test may call start() whether or not the MIDlet is already up.
      waitUntil("the canvas", () -> AppLink.instance != null
            && Display.getDisplay(AppLink.instance).getCurrent() instanceof GameCanvas);
   }

   public static GameCanvas canvas() {
      return (GameCanvas) Display.getDisplay(AppLink.instance).getCurrent();
   }

   /**
    * A key pressed and released, then a pause longer than one frame of the game's loops, as a
    * player's pace.
    */
   public static void press(int key) throws Exception {
      canvas().keyPressed(key);
      canvas().keyReleased(key);
      Thread.sleep(150);
   }

   public static void waitUntil(String what, Check check) throws Exception {
      // Gives each wait 30 seconds. fail throws, which ends the loop.
      long end = System.currentTimeMillis() + 30000;
      while (!check.ok()) {
         if (System.currentTimeMillis() > end) {
            fail("timed out waiting for " + what);
         }
         Thread.sleep(20);
      }
   }

   /**
    * A field of an object, or a static one when target is a Class.
    */
   private static Field field(Object target, String name) throws Exception {
      Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }

   public static Object get(Object target, String name) throws Exception {
      // A static field is read with a null receiver.
      return field(target, name).get(target instanceof Class ? null : target);
   }

   public static void set(Object target, String name, Object value) throws Exception {
      // For a static field, Field.set ignores the object passed, so a Class target works too.
      field(target, name).set(target, value);
   }

   /**
    * The screen that gets the keys: the top of GameCanvas's stack.
    */
   public static Screen top() throws Exception {
      int size = (Integer) get(GameCanvas.class, "stackSize");
      // Slots at stackSize and above are not on the stack.
      return size == 0 ? null : ((Screen[]) get(GameCanvas.class, "stack"))[size - 1];
   }

   /**
    * The scene on top, or -1 when the top is not an active GameScene.
    */
   public static int scene() throws Exception {
      Screen top = top();
      return top instanceof GameScene && top.isActive() ? (Integer) get(top, "stage") : -1;
   }

   public static void waitScene(int scene) throws Exception {
      waitUntil("scene " + scene, () -> scene() == scene);
   }

   /**
    * Picks an answer on the question on top (49 Yes, 50 No) and confirms it.
    */
   public static void answer(int scene, boolean yes) throws Exception {
      waitScene(scene);
      Screen question = top();
      // Each question keeps its pick in its own field. Scene 13 and any other scene use
      // continueChoice.
      String choice = scene == 6 ? "soundChoice" : scene == 7 ? "tipsChoice" : scene == 12 ? "replayChoice" : "continueChoice";
      // Pressed only when the pick differs, since LEFT moves it to Yes and RIGHT to No.
      if (((Integer) get(question, choice) == 49) != yes) {
         press(yes ? LEFT : RIGHT);
      }
      press(SELECT);
      // Waits for the close, so the next step sees the screen that follows.
      waitUntil("scene " + scene + " to close", () -> scene() != scene);
   }

   /**
    * The menu with its keys enabled, the sound question answered No on the way.
    */
   public static GameMain menu() throws Exception {
      start();
      if (!menuReached) {
         answer(6, false);
         menuReached = true;
      }
      waitUntil("the menu", () -> top() instanceof GameMain && top().isActive());
      GameMain main = (GameMain) top();
      if (!(Boolean) get(main, "inputEnabled")) {
         // A first key only enables input and leaves state at 0, so DOWN moves nothing.
         press(DOWN);
      }
      return main;
   }

   /**
    * A menu key, then a wait until the menu's loop has taken it.
    */
   public static void menuKey(int key) throws Exception {
      press(key);
      // keyHandled goes false once the loop has taken the key.
      waitUntil("the menu's loop", () -> !(Boolean) get(top(), "keyHandled"));
   }

   public static void choose(int item) throws Exception {
      GameMain main = menu();
      while ((Integer) get(main, "state") != item) {
         menuKey(DOWN);
      }
      press(SELECT);
      // Item 1 leaves the menu active on top, so the wait passes at once for it.
      waitUntil("the menu to act", () -> top() != main || !main.isActive() || item == 1);
   }

   /**
    * A new game in the cave: from the menu (tips No, the story page passed), or else by ending the
    * running one and answering Play again Yes.
    */
   public static CombatScreen play() throws Exception {
      start();
      Screen old = combat();
      // A game running on top is paused and ended with No, which leads to scene 12.
      if (top() == old && old != null) {
         press(SOFT_LEFT);
         answer(13, false);
      }
      if (old != null) {
         answer(12, true);
      } else {
         choose(0);
         // The tips question and the story come only on the first game.
         if (GameMain.firstLaunch) {
            answer(7, false);
            waitUntil("the story", () -> scene() == 9 && (Integer) get(top(), "textId") == 53);
            press(SELECT);
         }
      }
      waitUntil("a new game", () -> top() instanceof CombatScreen && top() != old && top().isActive());
      return (CombatScreen) top();
   }

   /**
    * The combat screen on the stack, if any.
    */
   public static CombatScreen combat() throws Exception {
      // Scans the whole array, slots above stackSize too.
      Screen[] stack = (Screen[]) get(GameCanvas.class, "stack");
      for (int index = 0; index < stack.length; ++index) {
         if (stack[index] instanceof CombatScreen) {
            return (CombatScreen) stack[index];
         }
      }
      return null;
   }

   /**
    * Fills the whole map with one kind (-1 empties it), so the test decides what the dragon hits.
    */
   public static boolean fill(CombatScreen combat, int kind) {
      TileMap level = combat.level;
      int[][] tiles = level == null ? null : level.tiles;
      // A null map fills nothing.
      for (int row = 0; tiles != null && row < tiles.length; ++row) {
         java.util.Arrays.fill(tiles[row], kind);
      }
      // Always true, so it can go first in an && and run on every poll.
      return true;
   }
}
