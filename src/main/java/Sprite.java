/*
 * Base animated sprite. It steps through a byte list of frame indices into a `Sprites` sheet, sets
 * `finished` when the list wraps, draws at its position offset by the combat viewport, and offers
 * a box-overlap test.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
   public Sprites image;
   public byte[] frames;
   public int frame;
   public int posX;
   public int posY;
   public int priority;
   public int transform;
   public boolean finished;

   public Sprite() {
      try {
         this.frames = null;
         this.frame = 0;
      } catch (Exception ex) {
         System.out.println("constructor sprite " + ex);
      }

   }

   public final void nextFrame() {
      // At the end of the list the frame wraps to 0 and `finished` is set. An entry above 99 is
      // stepped over. Example: frames {0, 100, 1} go from index 0 straight to index 2.
      if (++this.frame > this.frames.length - 1) {
         this.finished = true;
         this.frame = 0;
      } else {
         this.finished = false;
      }

      if (this.frames[this.frame] > 99 && ++this.frame > this.frames.length - 1) {
         this.finished = true;
         this.frame = 0;
      }

   }

   public final void setFrames(byte[] frames) {
      // Passing the array already in use does nothing, so callers can set frames on every tick
      // without restarting the animation.
      if (this.frames == null || this.frames != frames) {
         this.frames = frames;
         this.frame = 0;
         if (this.frames[this.frame] > 99) {
            ++this.frame;
         }

         this.finished = false;
      }

   }

   public final boolean collides(Sprite other) {
      // Each box is centred on `posX`, uses half the frame width on each side, and rises the full
      // frame height above `posY`; frame 0 sets the size. Edges that touch count as a collision.
      int halfW1 = this.image.getWidth(0) / 2;
      int halfH1 = this.image.getHeight(0);
      int halfW2 = other.image.getWidth(0) / 2;
      int halfH2 = other.image.getHeight(0);
      int left1 = this.posX - halfW1;
      int right1 = this.posX + halfW1;
      int top1 = this.posY - halfH1;
      int bottom1 = this.posY;
      int left2 = other.posX - halfW2;
      int right2 = other.posX + halfW2;
      int top2 = other.posY - halfH2;
      int bottom2 = other.posY;
      if (left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2) {
         return ((left1 >= left2 && left1 <= right2 || right1 >= left2 && right1 <= right2 || left1 <= left2 && right1 >= right2) && (top1 >= top2 && top1 <= bottom2 || bottom1 >= top2 && bottom1 <= bottom2 || top1 <= top2 && bottom1 >= bottom2));
      } else {
         return false;
      }
   }

   public void draw(Graphics graphics) {
      int frameIndex = this.frames[this.frame];
      // World coordinates become screen coordinates by subtracting the viewport position.
      this.image.drawFrame(graphics, frameIndex, this.posX - CombatScreen.viewportX, this.posY - CombatScreen.viewportY, 33, this.transform);
   }

   public final void drawAtLayer(Graphics graphics, int layer) {
      int frameIndex = this.frames[this.frame];
      this.image.drawFrame(graphics, frameIndex, this.posX - CombatScreen.viewportX, this.posY - CombatScreen.viewportY, layer, this.transform);
   }
}
