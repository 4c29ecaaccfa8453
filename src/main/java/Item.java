/*
 * A collectible gem that scrolls left with the level. `activate` places an instance and picks its
 * animation by kind, `update` moves it and retires it, and `draw` paints it and steps its frame.
 * Instances are reused through the `active` flag.
 */
import javax.microedition.lcdui.Graphics;

public final class Item extends Sprite {
   private static final byte[] COLLECT_FRAMES = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
   /**
    * Each of the 5 kinds has one three-frame loop, so `kind` must be from 0 to 4, matching
    * `kindCount`.
    */
   private static final byte[][] FRAME_SETS = new byte[][]{
            {8, 9, 10}, {11, 12, 13}, {14, 15, 16},
            {17, 18, 19}, {20, 21, 22}
         };
   /**
    * The sheet is static, so it is loaded once and shared by every item.
    */
   private static Sprites sheet;
   public CombatScreen owner;
   public boolean active;
   public int kind;
   public boolean collected;
   public static int kindCount = 5;

   public Item(CombatScreen owner) {
      this.owner = owner;
      this.loadSheet();
   }

   public final void loadSheet() {
      try {
         if (sheet == null) {
            sheet = new Sprites("gemasGrandes.ibs");
         }

         this.image = sheet;
         this.active = false;
      } catch (Exception ex) {
         System.out.println("error load Item " + ex);
      }

   }

   public final void unloadSheet() {
      if (sheet != null) {
         sheet = null;
      }

   }

   public final void selectFrames() {
      this.setFrames(FRAME_SETS[this.kind]);
   }

   public final void activate(int x, int y, int kind) {
      try {
         this.kind = kind;
         this.selectFrames();
         this.posX = x;
         this.posY = y;
         this.active = true;
         this.collected = false;
      } catch (Exception ex) {
         System.out.println("Error activate item" + ex);
      }

   }

   public final void update() {
      try {
         if (this.active) {
            this.posX -= this.owner.level.scrollSpeed;
            // An item is retired once its position passes the left edge.
            if (this.posX < 0) {
               this.active = false;
            }

            if (this.collected) {
               // `setFrames` ignores the same array, so the collect animation does not restart
               // each update. `nextFrame` in `draw` sets `finished` after the last frame, and the
               // next update retires the item.
               this.setFrames(COLLECT_FRAMES);
               if (this.finished) {
                  this.active = false;
               }
            }
         }
      } catch (Exception ex) {
         System.out.println("error update Item " + ex);
      }

   }

   public final void draw(Graphics graphics) {
      if (this.active) {
         super.draw(graphics);
         this.nextFrame();
      }

   }
}
