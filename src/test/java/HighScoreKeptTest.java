/*
 * A high score stored as decimal text before the menu is reached is read into GameMain.highScore.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HighScoreKeptTest {
   @Test
   public void storedHighScoreIsReadAtStart() throws Exception {
      Phone.start();
      Store.openStore();
      Store.addRecord("1234".getBytes());
      Phone.menu();
      assertEquals(1234, GameMain.highScore);
   }
}
