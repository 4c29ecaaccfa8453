/*
 * Drives one map directly: scrolling, tile lookups, view clamping and the passage in new rows. The
 * map is built for each test and its reset zeroes the static origin, so no test inherits another's
 * originX. 176 by 220 gives 13 rows and 14 columns.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TileMapTest {
   private final TileMap map = new TileMap(176, 220, null);

   @Test
   public void rowLeavingTheViewShiftsTheGridOriginStaysWithinOneTile() {
      int[] second = this.map.tiles[1];
      this.map.scrollSpeed = 8;
      // At speed 8 the first update leaves originX at -8; the second reaches -16, shifts the grid
      // one row and returns the origin to 0.
      this.map.update();
      assertEquals(-8, TileMap.originX);
      assertSame(second, this.map.tiles[1]);
      this.map.update();
      assertEquals(0, TileMap.originX);
      assertSame(second, this.map.tiles[0]);
      // 11 does not divide 16, so many offsets occur; tick counts the 2 earlier updates plus 200.
      this.map.scrollSpeed = 11;
      for (int update = 0; update < 200; ++update) {
         this.map.update();
         assertTrue(TileMap.originX > -TileMap.tileWidth && TileMap.originX <= 0);
      }
      assertEquals(202, this.map.tick);
   }

   @Test
   public void tileLookupsFollowTheOriginAndGiveMinusOneOutside() {
      this.map.tiles[2][3] = 7;
      TileMap.originX = -5;
      TileMap.originY = 4;
      // Origin (-5, 4): x 27 gives row (27 + 5) / 16 = 2, y 52 gives column (52 - 4) / 16 = 3.
      assertEquals(7, this.map.tileAt(2 * 16 - 5, 3 * 16 + 4));
      assertEquals(this.map.tiles[1][3], this.map.tileAt(2 * 16 - 6, 3 * 16 + 4));
      assertTrue(this.map.isSolidAt(2 * 16 + 10, 3 * 16 + 19));
      assertEquals(7, this.map.groundType);
      this.map.tiles[2][3] = -1;
      assertFalse(this.map.isSolidAt(2 * 16 + 10, 3 * 16 + 19));
      assertEquals(7, this.map.groundType);
      assertEquals(-1, this.map.tileAt(-6, 10));
      assertEquals(-1, this.map.tileAt(10, 3));
      assertEquals(-1, this.map.tileAt(this.map.rows * 16 - 5, 10));
      assertEquals(-1, this.map.tileAt(10, this.map.cols * 16 + 4));
   }

   @Test
   public void scrollToClampsAtBothEnds() {
      this.map.scrollTo(-48, -30);
      assertEquals(0, this.map.getViewportX());
      assertEquals(0, this.map.offsetY);
      this.map.scrollTo(5000, 5000);
      // The far ends are 13 * 16 - 176 = 32 and 14 * 16 - 220 = 4.
      assertEquals(this.map.rows * 16 - 176, this.map.getViewportX());
      assertEquals(this.map.cols * 16 - 220, this.map.offsetY);
   }

   @Test
   public void everyNewRowLeavesAPassageAndSetsGroundedAndClimbing() {
      this.map.scrollSpeed = 16;
      // Speed 16 shifts one row an update and keeps originX at 0, so x 52 stays in row 3.
      Dragon.drawX = 52;
      for (int update = 0; update < 300; ++update) {
         this.map.update();
         int[] row = this.map.tiles[this.map.rows - 1];
         int free = 0;
         for (int col = 0; col < row.length && free < 4; ++col) {
            free = row[col] == -1 ? free + 1 : 0;
         }
         assertEquals(4, free);
         int[] dragonRow = this.map.tiles[3];
         assertEquals(dragonRow[this.map.cols - 1] != -1, this.map.grounded);
         assertEquals(dragonRow[0] != -1, this.map.climbing);
      }
   }
}
