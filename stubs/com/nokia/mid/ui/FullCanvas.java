// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves: only the
// members this game calls, written from its callers.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A MIDP canvas that takes the whole screen.
 */
public abstract class FullCanvas extends Canvas {
   protected FullCanvas() {
      this.setFullScreenMode(true);
   }
}
