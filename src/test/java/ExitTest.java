/*
 * Choosing menu item 5 must end the MIDlet, seen as MicroEmulator's current MIDlet changing, and
 * leave Store's static store field null.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;

public class ExitTest {
   @Test
   public void exitClosesStoreAndDestroysMidlet() throws Exception {
      Phone.choose(5);
      Phone.waitUntil("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != AppLink.instance);
      assertNull(Phone.get(Store.class, "store"));
   }
}
