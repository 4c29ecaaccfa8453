import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: shows the canvas and runs the game on a thread of its own.
 */
public final class AppLink extends MIDlet implements Runnable {
   /**
    * Set on every startApp. The tests wait on it to find the display.
    */
   public static AppLink instance;
   private Thread thread;

   protected final void startApp() {
      instance = this;
      GameCanvas.show();
      // A resume after pauseApp only shows the canvas again; the game thread starts once.
      if (this.thread == null) {
         this.thread = new Thread(this);
         this.thread.start();
      }

   }

   /**
    * GameMain.run blocks in the game's loop until the menu's Exit.
    */
   public final void run() {
      try {
         new GameMain().run();
      } catch (Exception ex) {
         System.out.println("error run game " + ex);
      }

      // Reached whether the game ended or threw, so the MIDlet always ends. The system does not
      // call destroyApp after notifyDestroyed.
      this.notifyDestroyed();
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }
}
