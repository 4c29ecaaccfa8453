import javax.microedition.lcdui.Graphics;

/**
 * The combat map: a grid that scrolls left without end, with solid walls from the top and the
 * bottom and a free passage between. The axes are crossed: a row runs along x and a column
 * along y.
 */
public final class TileMap {
   public static int tileWidth = 16;
   public static int tileHeight = 16;
   public static int tileSize = 16;
   /**
    * World position of tile [0][0]; originX stays within one tile left of 0.
    */
   public static int originX;
   public static int originY;
   public static boolean debugMode = false;
   /**
    * Rows made since the last reset.
    */
   public static int debugValue;
   public int[][] tiles;
   public int rows;
   public int cols;
   public int scrollSpeed;
   public int tick;
   public int offsetY;
   public int groundType;
   public boolean grounded;
   public boolean climbing;
   private int viewWidth;
   private int viewHeight;
   private int viewX;
   private int passageTop;
   private int passageSize;
   private int wallKind;

   /**
    * One row more than the view holds, and one for the column coming in at the right edge.
    */
   public TileMap(int width, int height, CombatScreen owner) {
      this.viewWidth = width;
      this.viewHeight = height;
      // A 176-pixel view gives 176 / 16 + 2 = 13 rows.
      this.rows = width / tileWidth + 2;
      // Rounded up so a part tile at the bottom is covered: a height of 220 gives (220 + 15) / 16
      // = 14 columns.
      this.cols = (height + tileHeight - 1) / tileHeight;
      this.tiles = new int[this.rows][this.cols];
      this.reset();
   }

   public final void reset() {
      originX = 0;
      originY = 0;
      debugValue = 0;
      this.tick = 0;
      this.viewX = 0;
      this.offsetY = 0;
      // The first rows keep one wide passage, so the dragon starts in free space.
      this.passageTop = 2;
      // With 14 columns this leaves columns 2 to 11 free, 10 tiles.
      this.passageSize = this.cols - 4;
      this.wallKind = 8;

      for(int row = 0; row < this.rows; ++row) {
         this.fillRow(this.tiles[row]);
      }

   }

   private void fillRow(int[] row) {
      for(int col = 0; col < this.cols; ++col) {
         // -1 marks a free tile. Every other value is a wall kind.
         row[col] = col >= this.passageTop && col < this.passageTop + this.passageSize ? -1 : this.wallKind;
      }

      // Counts the rows filled by reset as well.
      ++debugValue;
   }

   /**
    * The next row's passage moves up or down by at most one tile and keeps at least four free
    * tiles, so the dragon can always follow it.
    */
   private void makeRow(int[] row) {
      this.passageSize = Math.max(4, Math.min(this.cols - 2, this.passageSize + SoundManager.randomInt(-1, 1)));
      // Clamped after the size, so top + size never passes cols.
      this.passageTop = Math.max(0, Math.min(this.cols - this.passageSize, this.passageTop + SoundManager.randomInt(-1, 1)));
      // Soft walls (kind 8) cost one gem a hit, hard ones all of them.
      if (SoundManager.randomInt(0, 9) == 0) {
         this.wallKind = this.wallKind == 8 ? 7 : 8;
      }

      this.fillRow(row);
   }

   public final void update() {
      ++this.tick;
      originX -= this.scrollSpeed;

      // Once a whole row has left the view, the grid moves up one row and a new last row is made.
      while(originX <= -tileWidth) {
         int[] first = this.tiles[0];
         for(int row = 0; row < this.rows - 1; ++row) {
            this.tiles[row] = this.tiles[row + 1];
         }

         this.makeRow(first);
         this.tiles[this.rows - 1] = first;
         originX += tileWidth;
      }

      // Column cols - 1 is the bottom tile and column 0 the top one of the dragon's row.
      int row = (Dragon.drawX - originX) / tileWidth;
      if (row >= 0 && row < this.rows) {
         this.grounded = this.tiles[row][this.cols - 1] != -1;
         this.climbing = this.tiles[row][0] != -1;
      } else {
         this.grounded = false;
         this.climbing = false;
      }

   }

   /**
    * The view's top-left corner, kept within the map.
    */
   public final void scrollTo(int x, int y) {
      // When the map is narrower than the view, the upper bound goes negative and max gives 0. A
      // 13-row map and a 176 view allow 0 to 32.
      this.viewX = Math.max(0, Math.min(this.rows * tileWidth - this.viewWidth, x));
      this.offsetY = Math.max(0, Math.min(this.cols * tileHeight - this.viewHeight, y));
   }

   public final int getViewportX() {
      return this.viewX;
   }

   public final int tileAt(int x, int y) {
      // Checked before dividing, since integer division rounds toward zero: x = -5 would otherwise
      // land in row 0.
      if (x < originX || y < originY) {
         return -1;
      }

      int row = (x - originX) / tileWidth;
      int col = (y - originY) / tileHeight;
      return row < this.rows && col < this.cols ? this.tiles[row][col] : -1;
   }

   public final boolean isSolidAt(int x, int y) {
      int kind = this.tileAt(x, y);
      if (kind == -1) {
         return false;
      }

      // Set only on a solid tile, so a free one keeps the last kind.
      this.groundType = kind;
      return true;
   }

   public final void draw(Graphics graphics) {
      graphics.setColor(0x101020);
      graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);

      for(int row = 0; row < this.rows; ++row) {
         for(int col = 0; col < this.cols; ++col) {
            int kind = this.tiles[row][col];
            if (kind != -1) {
               graphics.setColor(kind == 8 ? 0x806040 : 0x505060);
               // Every row is drawn, also those outside the view, and the Graphics clip cuts them
               // off.
               graphics.fillRect(row * tileWidth + originX - this.viewX, col * tileHeight + originY - this.offsetY, tileWidth, tileHeight);
            }
         }
      }

   }

   public final void release() {
      // After this, update, tileAt and draw find tiles null.
      this.tiles = null;
   }
}
