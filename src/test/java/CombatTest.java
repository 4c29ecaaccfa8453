/*
 * Plays the cave through Phone and checks gem scoring, gem loss on wall hits, and the pause and
 * end-of-game questions. Phone.fill always returns true, so at the head of each wait's && it
 * refills the whole grid on every poll, rows the scrolling makes included, and the test decides
 * what the dragon meets.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CombatTest {
   /**
    * A gem of the given kind placed on the dragon, in an empty cave, until it is taken.
    */
   private static void takeGem(CombatScreen combat, int kind, long score) throws Exception {
      // Enemy slot 0 is put on the dragon's own position with the given kind, so the dragon takes
      // it within a few frames.
      combat.enemies[0].activate(combat.player.posX, combat.player.posY, kind);
      // Score is compared exactly, so callers pass the running total.
      Phone.waitUntil("score " + score, () -> Phone.fill(combat, -1) && CombatScreen.score == score);
   }

   @Test
   public void gemsScoreTenAndThreeOfAKindFireTheCombo() throws Exception {
      CombatScreen combat = Phone.play();
      takeGem(combat, 2, 10);
      takeGem(combat, 2, 20);
      assertFalse(Dragon.attacking);
      // The jump from 20 to 330 is the gem's 10 plus 300 more.
      takeGem(combat, 2, 330);
      assertTrue(Dragon.attacking);
   }

   @Test
   public void wallsOfKind8TakeOneGemOthersAllThenTheDragonFallsAndTheGameEnds() throws Exception {
      CombatScreen combat = Phone.play();
      Phone.set(combat, "ammoSlots", new int[] {0, 1, 2});
      Phone.waitUntil("a hit on kind 8", () -> Phone.fill(combat, 8) && combat.hitFlashTicks > 0);
      // Emptying the cave at once keeps a second hit from landing before the check.
      Phone.fill(combat, -1);
      assertArrayEquals(new int[] {0, 1, -1}, (int[]) Phone.get(combat, "ammoSlots"));
      // Otherwise the next wait would pass on this hit's flash.
      Phone.waitUntil("the flash to end", () -> Phone.fill(combat, -1) && combat.hitFlashTicks == 0);
      Phone.waitUntil("a hit on kind 7", () -> Phone.fill(combat, 7) && combat.hitFlashTicks > 0);
      Phone.fill(combat, -1);
      assertArrayEquals(new int[] {-1, -1, -1}, (int[]) Phone.get(combat, "ammoSlots"));
      Phone.waitUntil("the flash to end", () -> Phone.fill(combat, -1) && combat.hitFlashTicks == 0);
      // With no gems left, a hit sets the dragon's priority to 3 and the game-end scene 12
      // follows.
      Phone.waitUntil("a hit with no gems", () -> Phone.fill(combat, 7) && combat.player.priority == 3);
      Phone.waitScene(12);
   }

   @Test
   public void pauseYesGoesOnNoEndsTheGame() throws Exception {
      CombatScreen combat = Phone.play();
      Phone.press(Phone.SOFT_LEFT);
      Phone.answer(13, true);
      int tick = combat.level.tick;
      // Three ticks past the saved one show the map is updating again.
      Phone.waitUntil("the game to go on", () -> Phone.fill(combat, -1) && combat.level.tick > tick + 3);
      Phone.press(Phone.SOFT_LEFT);
      Phone.answer(13, false);
      Phone.waitUntil("the game's end", () -> Phone.fill(combat, -1) && Phone.scene() == 12);
   }

   @Test
   public void gameEndSavesHighScoreAndPlayAgainYesOrNo() throws Exception {
      CombatScreen combat = Phone.play();
      CombatScreen.score = 777;
      Phone.waitUntil("the high score", () -> Phone.fill(combat, -1) && GameMain.highScore == 777);
      Phone.press(Phone.SOFT_LEFT);
      Phone.answer(13, false);
      Phone.waitScene(12);
      assertEquals("777", new String(Store.getRecord(0)));
      Phone.answer(12, true);
      Phone.waitUntil("the next game", () -> Phone.top() instanceof CombatScreen && Phone.top() != combat);
      Phone.press(Phone.SOFT_LEFT);
      Phone.answer(13, false);
      Phone.answer(12, false);
      Phone.waitScene(8);
      Phone.waitUntil("the menu", () -> Phone.top() instanceof GameMain && Phone.top().isActive());
   }
}
