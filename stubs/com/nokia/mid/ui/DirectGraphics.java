// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves: only the
// members this game calls, written from its callers.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on a MIDP Graphics. The game only passes manipulation 0, so none is applied.
 */
public final class DirectGraphics {
   private final Graphics graphics;

   DirectGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
      this.graphics.drawImage(image, x, y, anchor);
   }

   /**
    * Draws 4444 pixels (4 bits each of alpha, red, green, blue) through an image, so the drawing
    * is blended and clipped like any other; without transparency every pixel is opaque.
    */
   public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
         int width, int height, int manipulation, int format) {
      int[] argb = new int[width * height];
      for (int row = 0; row < height; ++row) {
         for (int col = 0; col < width; ++col) {
            // format is ignored here and the data is always read as 4444, unlike Nokia's, which
            // reads the format passed.
            int pixel = pixels[offset + row * scanlength + col];
            int alpha = transparency ? (pixel >> 12 & 0xF) * 0x11 : 0xFF;
            argb[row * width + col] = alpha << 24 | (pixel >> 8 & 0xF) * 0x11 << 16
                  | (pixel >> 4 & 0xF) * 0x11 << 8 | (pixel & 0xF) * 0x11;
         }
      }

      this.graphics.drawImage(Image.createRGBImage(argb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
   }
}
