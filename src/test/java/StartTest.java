/*
 * After the splash, RIGHT then SELECT on the sound question picks No, and the menu opens with
 * sound off.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class StartTest {
   @Test
   public void splashThenSoundQuestionAnsweredNo() throws Exception {
      Phone.start();
      Phone.waitScene(6);
      Phone.press(Phone.RIGHT);
      Phone.press(Phone.SELECT);
      Phone.waitUntil("the menu", () -> Phone.top() instanceof GameMain);
      assertFalse(GameMain.soundOn);
   }
}
