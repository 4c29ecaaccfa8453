/*
 * Follows a first game from the menu: tips answered Yes, the story page (text 53) passed with
 * SELECT, the get-ready page (text 9), then the cave, whose map must have updated more than five
 * times.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class PlayTest {
   @Test
   public void firstGameAsksTipsShowsStoryAndGetReadyThenCombatRuns() throws Exception {
      Phone.choose(0);
      Phone.answer(7, true);
      assertTrue(GameMain.showTips);
      Phone.waitUntil("the story", () -> Phone.scene() == 9 && (Integer) Phone.get(Phone.top(), "textId") == 53);
      Phone.press(Phone.SELECT);
      Phone.waitUntil("get ready", () -> Phone.scene() == 9 && (Integer) Phone.get(Phone.top(), "textId") == 9);
      Phone.waitUntil("the cave", () -> Phone.top() instanceof CombatScreen && Phone.top().isActive());
      CombatScreen combat = (CombatScreen) Phone.top();
      Phone.waitUntil("the map to scroll", () -> combat.level != null && combat.level.tick > 5);
   }
}
