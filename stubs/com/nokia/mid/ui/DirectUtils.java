// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves: only the
// members this game calls, written from its callers.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
   public static DirectGraphics getDirectGraphics(Graphics graphics) {
      return new DirectGraphics(graphics);
   }
}
