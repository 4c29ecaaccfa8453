/*
 * The base for every canvas screen. `run` pushes the screen, runs the subclass `update` loop, and
 * pops it in `finally`, so the stack stays balanced even when `update` throws.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
   protected boolean active;

   public final void run() throws Exception {
      GameCanvas.push(this);

      try {
         // A screen starts inactive, so the canvas neither paints it nor sends it keys until
         // `update` sets `active`.
         this.active = false;
         this.update();
      } catch (Exception ex) {
         throw ex;
      } finally {
         GameCanvas.pop();
      }

   }

   public final boolean isActive() {
      return this.active;
   }

   protected final void requestRepaint() {
      GameCanvas.flush();
   }

   protected abstract void update() throws Exception;

   protected abstract void render(Graphics graphics, boolean repaintAll);

   protected abstract void keyPress(int key);

   protected void keyRelease(int key) {
   }
}
