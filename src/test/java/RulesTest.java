/*
 * Checks smaller rules without playing: wrapping and measuring text, the three sprite formats,
 * frame wrap-around, randomInt's bounds and the rating texts.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RulesTest {
   /**
    * The game left at the sound question, where nothing else selects a font.
    */
   @BeforeClass
   public static void loaded() throws Exception {
      Phone.start();
      Phone.waitScene(6);
   }

   /**
    * Values are given as ints and cast, so bytes above 127 can be written as they are.
    */
   private static Sprites sprites(int... bytes) throws Exception {
      byte[] data = new byte[bytes.length];
      for (int index = 0; index < bytes.length; ++index) {
         data[index] = (byte) bytes[index];
      }
      return new Sprites(new DataInputStream(new ByteArrayInputStream(data)));
   }

   private static int[] drawn(Sprites sprites, int width, int x, int y, int anchor) {
      Image image = Image.createImage(width, 1);
      Graphics graphics = image.getGraphics();
      // The strip starts red, so a pixel the frame leaves undrawn reads back as 0xFFFF0000.
      graphics.setColor(0xFF0000);
      graphics.fillRect(0, 0, width, 1);
      sprites.drawFrame(graphics, 0, x, y, anchor, 0);
      int[] pixels = new int[width];
      image.getRGB(pixels, 0, width, 0, 0, width, 1);
      return pixels;
   }

   @Test
   public void wrapTextBreaksAtTheLastSpaceAndMeasureCountsLines() {
      Font.selectFont("FontSmall");
      // At width 40 the last space that still fits becomes the break '^'; a word with no space
      // stays whole even past width 20.
      assertEquals("aaa bbb^ccc", Font.wrapText("aaa bbb ccc", 40));
      assertEquals("abcdefghijkl", Font.wrapText("abcdefghijkl", 20));
      // Two lines measure 16 in FontSmall; in FontBig three parts split by '~' measure 30.
      assertEquals(16, Font.measureHeight("aaa bbb^ccc"));
      Font.selectFont("FontBig");
      assertEquals(30, Font.measureHeight("a~b~c"));
      // The selected font is static, so FontSmall is put back for the other tests.
      Font.selectFont("FontSmall");
   }

   @Test
   public void spritesReadTheirThreeFormats() throws Exception {
      int white = 0xFFFFFFFF;
      int red = 0xFFFF0000;
      // Format 1, one palette byte a pixel, 192 transparent; bottom-right anchor.
      Sprites bytes = sprites(1, 0, 1, 0, 2, 0, 1, 255, 192);
      // Anchor 40 is Graphics.BOTTOM | RIGHT, so a frame drawn at (2, 1) ends at the strip's right
      // edge; the red second pixel is one it left undrawn.
      assertArrayEquals(new int[] {white, red}, drawn(bytes, 2, 2, 1, 40));
      // Format 2, a 16-colour palette and two pixels a byte, the high nibble first.
      Sprites nibbles = sprites(2, 0, 1, 0, 255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 1, 0x10, 0x10);
      assertArrayEquals(new int[] {white, 0xFF000000, white}, drawn(nibbles, 3, 0, 0, 0));
      // Format 4, encoded images.
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      // After the format byte come two shorts, 1 and the PNG's length, then the PNG itself.
      java.io.DataOutputStream out = new java.io.DataOutputStream(data);
      out.writeByte(4);
      out.writeShort(1);
      out.writeShort(png.size());
      out.write(png.toByteArray());
      Sprites images = new Sprites(new DataInputStream(new ByteArrayInputStream(data.toByteArray())));
      assertEquals(3, images.getWidth(0));
      assertEquals(2, images.getHeight(0));
   }

   @Test
   public void nextFrameWrapsWhenItSkipsTheLastEntry() {
      Sprite sprite = new Sprite();
      sprite.setFrames(new byte[] {0, 1, 100});
      sprite.nextFrame();
      sprite.nextFrame();
      // Two steps through the three entries wrap back to frame 0 and set finished.
      assertEquals(0, sprite.frame);
      assertTrue(sprite.finished);
   }

   @Test
   public void randomIntStaysWithinItsBoundsAndReachesBoth() {
      boolean[] seen = new boolean[4];
      for (int draw = 0; draw < 1000; ++draw) {
         int value = SoundManager.randomInt(2, 5);
         // Both bounds are inclusive: every draw lies in 2..5 and all four values turn up in 1000
         // draws.
         assertTrue(value >= 2 && value <= 5);
         seen[value - 2] = true;
      }
      assertArrayEquals(new boolean[] {true, true, true, true}, seen);
   }

   @Test
   public void ratingFollowsSpawnedOverTaken() {
      // Each case is spawned count, taken count and the expected string's id; comparing through
      // Font.getString keeps the test off the wording.
      int[][] cases = {{7, 7, 19}, {7, 0, 18}, {3, 2, 15}, {5, 2, 16}, {9, 3, 17}, {8, 2, 18}, {20, 3, 18}};
      for (int index = 0; index < cases.length; ++index) {
         CombatScreen.spawnedCount = cases[index][0];
         CombatScreen.collectedCount = cases[index][1];
         assertEquals(Font.getString(cases[index][2]), CombatScreen.getRatingText());
      }
   }
}
