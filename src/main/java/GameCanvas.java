/*
 * Holds a single full-screen canvas and a stack of `Screen` objects. `paint` draws every active
 * screen from bottom to top over an optional background image, and key events go to the top screen
 * after `mapKey` reduces them to a small set of codes. `show` creates the canvas, so it must run
 * before `push`, `pop` or `flush`, which use `stack` and `instance`.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas {
   private static GameCanvas instance;
   private static Screen[] stack;
   private static int stackSize;
   private static Image background;
   private static boolean repaintAll;
   public static int width;
   public static int height;
   public static int centerX;
   public static int centerY;

   public static final void show() {
      // The canvas is created lazily on the first call; later calls only make it current again.
      // The stack holds up to 10 screens.
      if (instance == null) {
         instance = new GameCanvas();
         width = instance.getWidth();
         height = instance.getHeight();
         centerX = width / 2;
         centerY = height / 2;
         stack = new Screen[10];
         stackSize = 0;
         background = null;
         repaintAll = true;
      }

      Display.getDisplay(AppLink.instance).setCurrent(instance);
   }

   public static final void push(Screen screen) {
      stack[stackSize++] = screen;
   }

   public static final void pop() {
      stack[--stackSize] = null;
   }

   public static final void flush() {
      instance.repaint();
      // `serviceRepaints` blocks until the pending paint completes, so each `flush` paints one
      // frame synchronously.
      instance.serviceRepaints();
   }

   protected final void hideNotify() {
      // After the canvas was hidden, the next paint tells the screens to redraw everything.
      repaintAll = true;
   }

   protected final void showNotify() {
   }

   public final void paint(Graphics graphics) {
      try {
         graphics.setClip(0, 0, width, height);
         if (background != null) {
            graphics.drawImage(background, 0, 0, 20);
         }

         // Drawing from the bottom up leaves the topmost screen painted over the ones below it.
         for(int index = 0; index < stackSize; ++index) {
            if (stack[index].isActive()) {
               stack[index].render(graphics, repaintAll);
            }
         }

         // `repaintAll` is true only for the first paint after `show` or after `hideNotify`.
         repaintAll = false;
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public final void keyPressed(int key) {
      // Only the top screen receives keys, and only while it is active.
      if (stackSize > 0 && stack[stackSize - 1].isActive()) {
         stack[stackSize - 1].keyPress(this.mapKey(key));
      }

   }

   public final void keyReleased(int key) {
      if (stackSize > 0 && stack[stackSize - 1].isActive()) {
         stack[stackSize - 1].keyRelease(this.mapKey(key));
      }

   }

   private int mapKey(int key) {
      // The digit, star and pound codes, plus -5, -6 and -7, are passed through unchanged.
      switch(key) {
      case -7:
      case -6:
      case -5:
      case 35:
      case 42:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
         return key;
      default:
         // Any other key is mapped through the standard Canvas game actions UP (1), LEFT (2),
         // RIGHT (5) and DOWN (6), and 0 if none matches. Example: a joystick key whose game
         // action is UP returns 1.
         switch(this.getGameAction(key)) {
         case 1:
            return 1;
         case 2:
            return 2;
         case 5:
            return 5;
         case 6:
            return 6;
         default:
            if (key == -5) {
               return -5;
            } else if (key == -6) {
               return -6;
            } else {
               return key == -7 ? -7 : 0;
            }
         }
      }
   }
}
