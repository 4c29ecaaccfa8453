/*
 * Checks the main menu's cursor: the first key only enables input, UP wraps from item 0 to item 5,
 * and SELECT on item 3 opens scene 4.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {
   @Test
   public void firstKeyEnablesCursorWrapsSelectActs() throws Exception {
      Phone.start();
      Phone.answer(6, false);
      Phone.waitUntil("the menu", () -> Phone.top() instanceof GameMain && Phone.top().isActive());
      GameMain main = (GameMain) Phone.top();
      // menuKey waits until the loop has cleared keyHandled, so state is read after the key took
      // effect.
      Phone.menuKey(Phone.DOWN);
      assertTrue((Boolean) Phone.get(main, "inputEnabled"));
      assertEquals(0, Phone.get(main, "state"));
      Phone.menuKey(Phone.UP);
      assertEquals(5, Phone.get(main, "state"));
      Phone.menuKey(Phone.DOWN);
      assertEquals(0, Phone.get(main, "state"));
      Phone.menuKey(Phone.DOWN);
      Phone.menuKey(Phone.DOWN);
      Phone.menuKey(Phone.DOWN);
      Phone.press(Phone.SELECT);
      Phone.waitScene(4);
   }
}
