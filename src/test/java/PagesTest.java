/*
 * Opens the menu's pages one at a time and checks their keys: the sound toggle, help scrolling,
 * the About text's held star and clearing the high score. Each page is left with SELECT back to
 * the active menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PagesTest {
   private static void leave() throws Exception {
      Phone.press(Phone.SELECT);
      Phone.waitUntil("the menu", () -> Phone.top() instanceof GameMain && Phone.top().isActive());
   }

   private static Screen open(int item, int scene) throws Exception {
      Phone.choose(item);
      Phone.waitScene(scene);
      return Phone.top();
   }

   @Test
   public void soundItemFlipsSound() throws Exception {
      // Phone.menu() runs first so soundOn is read after the sound question is answered.
      boolean before = Phone.menu() != null && GameMain.soundOn;
      // Item 1 leaves the menu on top, so Phone.choose does not wait for it to close.
      Phone.choose(1);
      Phone.waitUntil("sound flipped", () -> GameMain.soundOn != before);
      Phone.choose(1);
      Phone.waitUntil("sound flipped back", () -> GameMain.soundOn == before);
   }

   @Test
   public void helpScrollsToItsEndAndSelectLeaves() throws Exception {
      Screen help = open(2, 3);
      Phone.press(Phone.KEY_8);
      Object stopped = Phone.get(help, "offset");
      // A tap must not keep scrolling: the offset is unchanged 300 ms later.
      Thread.sleep(300);
      assertEquals(stopped, Phone.get(help, "offset"));
      Phone.canvas().keyPressed(Phone.DOWN);
      // Holding DOWN scrolls until the page clears scrollingDown at the end of the text.
      Phone.waitUntil("the end of the text", () -> !(Boolean) Phone.get(help, "scrollingDown"));
      Phone.canvas().keyReleased(Phone.DOWN);
      // The end is the height of the text as drawStage wraps it.
      assertEquals(Font.measureHeight(Font.wrapText(Font.getString(7), GameCanvas.width - 40)), Phone.get(help, "offset"));
      leave();
   }

   @Test
   public void aboutSwitchesTextAfterStarHeldAndReleaseResets() throws Exception {
      Screen about = open(3, 4);
      Phone.canvas().keyPressed(Phone.STAR);
      Phone.waitUntil("a short hold", () -> (Integer) Phone.get(about, "waitLeft") < 50);
      Phone.canvas().keyReleased(Phone.STAR);
      // Letting go early puts the countdown back to 60 and keeps text 8.
      assertEquals(60, Phone.get(about, "waitLeft"));
      assertEquals(8, Phone.get(about, "warningTextId"));
      Phone.canvas().keyPressed(Phone.STAR);
      Phone.waitUntil("text 20", () -> (Integer) Phone.get(about, "warningTextId") == 20);
      Phone.canvas().keyReleased(Phone.STAR);
      leave();
   }

   @Test
   public void leftSoftKeyClearsHighScore() throws Exception {
      Phone.menu();
      GameMain.highScore = 500;
      Store.setRecord(0, "500".getBytes());
      Phone.choose(4);
      Phone.waitScene(5);
      // The left soft key zeroes both the field and record 0.
      Phone.press(Phone.SOFT_LEFT);
      assertEquals(0, GameMain.highScore);
      assertEquals("0", new String(Store.getRecord(0)));
      leave();
   }
}
