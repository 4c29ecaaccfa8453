/*
 * Static helpers: they open resource streams, generate pseudo-random numbers, play sound through
 * one shared MMAPI `Player`, and vibrate the display. The two enabled flags gate sound and
 * vibration.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
   private static int seed = (int)System.currentTimeMillis();
   private static boolean soundEnabled = true;
   private static boolean vibrationEnabled = true;
   private static Player player = null;

   public static final DataInputStream openStream(String resource) {
      return new DataInputStream(AppLink.instance.getClass().getResourceAsStream("/" + resource));
   }

   // linear congruential generator
   public static final int nextRandom() {
      // A linear congruential step; int overflow and Java's `%` keep the sign, so the result can
      // be negative.
      return seed = (seed * 214014 + 2531011) % 701239857;
   }

   public static final int randomInt(int min, int max) {
      // The range is inclusive, and negative remainders are reflected. Example: with min 3 and max
      // 5, a remainder of -2 gives 5 and a remainder of 1 gives 4.
      int rand = nextRandom() % (max - min + 1);
      return rand < 0 ? min - rand : min + rand;
   }

   public static final void setSoundEnabled(boolean enabled) {
      if (!enabled) {
         // Disabling sound stops the current player first.
         stopSound();
      }

      soundEnabled = enabled;
   }

   public static final void setVibrationEnabled(boolean enabled) {
      if (!enabled) {
         // A duration of 0 stops any running vibration, per MIDP `Display.vibrate`.
         vibrate(0);
      }

      vibrationEnabled = enabled;
   }

   public static final void playSound(String resource, boolean loop) {
      if (soundEnabled) {
         // The previous player is stopped first, so at most one plays at a time.
         stopSound();

         DataInputStream stream = null;

         try {
            stream = openStream(resource);
            player = Manager.createPlayer(
               stream,
               resource.toLowerCase().endsWith(".wav") ? "audio/x-wav" : "audio/midi"
            );
            if (loop) {
               // A loop count of -1 makes the sound repeat until it is stopped.
               player.setLoopCount(-1);
            }

            player.start();
         } catch (Exception ex) {
            System.out.println("Error play sound " + ex);
            // A player that was made owns the stream; stopSound closes it.
            if (player == null) {
               try {
                  stream.close();
               } catch (Exception closeEx) {
               }
            }
         }
      }

   }

   public static final void stopSound() {
      if (player != null) {
         try {
            player.stop();
            player.deallocate();
            player.close();
            player = null;
         } catch (Exception ex) {
            // ignore
         }
      }

   }

   public static final void vibrate(int duration) {
      if (vibrationEnabled) {
         try {
            Display.getDisplay(AppLink.instance).vibrate(duration);
         } catch (Exception ex) {
            // ignore
         }
      }

   }
}
