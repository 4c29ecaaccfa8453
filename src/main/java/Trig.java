/**
 * Sine and cosine of an angle in degrees, in 16.16 fixed point (65536 is 1.0).
 */
public final class Trig {
   public static final int sin(int angle) {
      // Truncated: sin(30) is 32767, as the double is just under 0.5.
      return (int)(Math.sin(Math.toRadians(angle)) * 65536.0);
   }

   public static final int cos(int angle) {
      return (int)(Math.cos(Math.toRadians(angle)) * 65536.0);
   }
}
