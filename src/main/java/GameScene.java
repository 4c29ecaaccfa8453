/*
 * Runs the text and menu screens, chosen by a stage number. `setScene` or `setSceneWithBackground`
 * picks the stage and measures the text height used for scrolling. `update`, called from
 * `Screen.run`, repeats `updateState` and a repaint every 70 ms until `finished` or
 * `exitRequested` is set, then holds for a delay and drops its sheets. Key handlers set the scroll
 * flags, the choice fields and the exit flags. The choice screens copy their current answer into
 * `GameMain` or `CombatScreen` on every update.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene extends Screen {
   private boolean finished;
   private boolean exitRequested;
   /**
    * Key presses set these flags; a key release or reaching the scroll limit clears them.
    */
   private boolean scrollingUp;
   private boolean scrollingDown;
   private int stage;
   private FrameTimer loadTimer;
   private FrameTimer frameTimer;
   /**
    * The scroll position in pixels, kept between 0 and `maxOffset` by `updateScroll`.
    */
   private int offset;
   private boolean showCredits;
   private int textId;
   private int maxOffset;
   /**
    * Each choice holds 49 or 50; the draw methods pass it as a string id, left/right toggles it,
    * and 49 means yes or on.
    */
   private int soundChoice;
   private int tipsChoice;
   private int replayChoice;
   private int continueChoice;
   private Sprites background;
   private Sprites overlaySheet;
   public boolean showBackground;
   /**
    * The number of updates left before stage 9 finishes; -1 waits for a key instead.
    */
   private int delay;
   private int warningTextId;
   /**
    * In stage 4 the star key must be held for this many updates, counted down in `waitLeft`.
    */
   private int waitStart = 60;
   private int waitLeft;
   private boolean charging;

   public GameScene() {
      this.waitLeft = this.waitStart;
   }

   public final void update() throws Exception {
      this.loadTimer = new FrameTimer();
      this.frameTimer = new FrameTimer();
      this.finished = false;
      // Stages 8 and 11 keep `exitRequested`; `showEnding` sets it, so for stage 8 the do-while
      // loop runs once.
      if (this.stage != 11 && this.stage != 8) {
         this.exitRequested = false;
      }

      this.scrollingUp = false;
      this.scrollingDown = false;

      do {
         // `active` is set on each pass so the canvas paints this screen and sends it keys.
         this.active = true;
         this.frameTimer.start();
         this.updateState();
         this.requestRepaint();
         this.frameTimer.sleepFor(70L);
      } while (!this.finished && !this.exitRequested);

      // Every stage except 9, 3 and 4 holds its last frame for 1000 ms, or 3000 ms in stages 8 and
      // 11; a press that sets `finished` cuts the hold short.
      if (this.stage != 9 && this.stage != 3 && this.stage != 4) {
         int delay = 1000;
         if (this.stage == 11 || this.stage == 8) {
            delay = 3000;
         }

         this.loadTimer.start();

         // The hold spins, reading the clock, rather than sleeping.
         while (this.loadTimer.elapsed() < delay && !this.finished) {
            System.currentTimeMillis();
         }
      }

      this.release();
   }

   public final void release() {
      try {
         this.loadTimer = null;
         this.frameTimer = null;
         if (this.background != null) {
            this.background = null;
         }

         if (this.overlaySheet != null) {
            this.overlaySheet = null;
         }
      } catch (Exception ex) {
         // ignore
      }

   }

   public final void setScene(int scene) {
      this.stage = scene;
      // Stage 13 draws without a background, so its sheet is not loaded.
      if (this.stage != 13) {
         try {
            if (this.background == null) {
               this.background = new Sprites("fondo.ibs");
            }
         } catch (Exception ex) {
            System.out.println("Error carga fondo " + ex);
         }
      }

      switch(this.stage) {
      case 3:
         this.showStage();
         break;
      case 4:
         this.showWarning();
         break;
      case 5:
         this.showScore();
         break;
      case 6:
         this.showSoundQuestion();
         break;
      case 7:
         this.showTipsQuestion();
         break;
      case 8:
         this.showEnding();
         break;
      case 12:
         this.showReplayQuestion();
         break;
      case 13:
         this.showContinueQuestion();
      }

   }

   public final void setSceneWithBackground(int scene, int textId, int delay, boolean showBg) {
      // Used for stage 9 messages; no show method runs here, and the background is loaded only
      // when `showBg` is true.
      this.stage = scene;
      this.delay = delay;
      this.setText(textId);
      this.showBackground = showBg;
      if (this.showBackground && this.stage != 13) {
         try {
            if (this.background == null) {
               this.background = new Sprites("fondo.ibs");
            }
         } catch (Exception ex) {
            System.out.println("Error carga fondo " + ex);
         }
      }

   }

   public final void showStage() {
      this.stage = 3;
      // maxOffset is the scroll limit, taken from the height of the text wrapped as it is drawn.
      this.maxOffset = Font.measureHeight(Font.wrapText(Font.getString(7), GameCanvas.width - 40));
      this.offset = 0;
   }

   public final void showWarning() {
      this.stage = 4;
      this.warningTextId = 8;
      // The text is wrapped at the same width that `drawWarning` uses, so the scroll limit matches
      // the drawn text.
      this.maxOffset = Font.measureHeight(Font.wrapText(Font.getString(this.warningTextId), GameCanvas.width - 40));
      this.offset = 0;
   }

   public final void showScore() {
      this.stage = 5;
   }

   public final void showEnding() {
      this.stage = 8;
      this.showCredits = true;
      this.exitRequested = true;
   }

   public final void showReplayQuestion() {
      this.stage = 12;
      this.replayChoice = 49;
      // The question string is measured without wrapping.
      this.maxOffset = Font.measureHeight(Font.getString(57));
      this.offset = 0;
   }

   public final void showContinueQuestion() {
      this.stage = 13;
      this.continueChoice = 49;
      this.maxOffset = Font.measureHeight(Font.getString(58));
      this.offset = 0;
   }

   public final void setText(int textId) {
      this.textId = textId;
      this.maxOffset = Font.measureHeight(Font.wrapText(Font.getString(this.textId), GameCanvas.width - 10));
   }

   public final void showSoundQuestion() {
      this.stage = 6;
      this.soundChoice = 49;
      // The height is taken from the choice string itself, here id 49.
      this.maxOffset = Font.measureHeight(Font.getString(this.soundChoice));
      this.offset = 0;
   }

   public final void showTipsQuestion() {
      this.stage = 7;
      this.tipsChoice = 49;
      this.maxOffset = Font.measureHeight(Font.getString(this.tipsChoice));
      this.offset = 0;
   }

   private void updateScroll() {
      // Scrolling moves 3 pixels per update and stops at either limit. Example: with `maxOffset`
      // 10, holding down gives 0, 3, 6, 9, then 10, and scrolling stops.
      if (this.scrollingUp) {
         this.offset -= 3;
         if (this.offset < 0) {
            this.offset = 0;
            this.scrollingUp = false;
         }
      } else if (this.scrollingDown) {
         this.offset += 3;
         if (this.offset > this.maxOffset) {
            this.offset = this.maxOffset;
            this.scrollingDown = false;
         }
      }

   }

   private void updateStage() {
      this.updateScroll();
   }

   private void updateWarning() {
      // The count drops only while the star key is held. After 61 updates it reaches -1, and the
      // text switches to id 20 with a new scroll limit, measured again on each later update.
      if (this.charging) {
         --this.waitLeft;
      }

      if (this.waitLeft < 0) {
         this.warningTextId = 20;
         this.maxOffset = Font.measureHeight(Font.wrapText(Font.getString(this.warningTextId), GameCanvas.width - 40));
      }

      this.updateScroll();
   }

   private void updateScore() {
      this.updateScroll();
   }

   private void updateSoundChoice() {
      this.updateScroll();
      // The choice is copied on every update, so the answer in effect when the loop ends is the
      // one last shown.
      if (this.soundChoice == 49) {
         GameMain.soundOn = true;
      } else {
         GameMain.soundOn = false;
      }

   }

   private void updateTipsChoice() {
      this.updateScroll();
      if (this.tipsChoice == 49) {
         GameMain.showTips = true;
      } else {
         GameMain.showTips = false;
      }

   }

   private void updateReplayChoice() {
      this.updateScroll();
      if (this.replayChoice == 49) {
         GameMain.replay = true;
      } else {
         GameMain.replay = false;
      }

   }

   private void updateContinueChoice() {
      this.updateScroll();
      if (this.continueChoice == 49) {
         // A continue choice of 49 clears the game-over flag; 50 sets it.
         CombatScreen.gameOver = false;
      } else {
         CombatScreen.gameOver = true;
      }

   }

   private void updateWait() {
      // A delay of -1 turns the countdown off. Otherwise, for example, a delay of 3 sets
      // `finished` on the fourth update.
      if (this.delay != -1) {
         if (this.delay > 0) {
            --this.delay;
         } else {
            this.finished = true;
         }
      }

      this.updateScroll();
   }

   private void updateState() {
      switch(this.stage) {
      case 3:
         this.updateStage();
         break;
      case 4:
         this.updateWarning();
         break;
      case 5:
         this.updateScore();
         break;
      case 6:
         this.updateSoundChoice();
         break;
      case 7:
         this.updateTipsChoice();
         break;
      case 9:
         this.updateWait();
         break;
      case 12:
         this.updateReplayChoice();
         break;
      case 13:
         this.updateContinueChoice();
      }

   }

   private void drawScrollBar(Graphics graphics) {
      graphics.setColor(14050561);
      // A V-shaped arrow shows when there is room to scroll that way; at the limit a filled block
      // is drawn instead.
      if (this.offset != 0) {
         graphics.drawLine(2, 20, 4, 10);
         graphics.drawLine(3, 20, 5, 10);
         graphics.drawLine(4, 10, 6, 20);
         graphics.drawLine(5, 10, 7, 20);
      } else {
         graphics.fillRect(2, 12, 6, 10);
      }

      graphics.drawLine(2, 25, 2, GameCanvas.height - 25);
      graphics.drawLine(7, 25, 7, GameCanvas.height - 25);
      if (this.offset != this.maxOffset) {
         graphics.drawLine(2, GameCanvas.height - 20, 4, GameCanvas.height - 10);
         graphics.drawLine(3, GameCanvas.height - 20, 5, GameCanvas.height - 10);
         graphics.drawLine(4, GameCanvas.height - 10, 6, GameCanvas.height - 20);
         graphics.drawLine(5, GameCanvas.height - 10, 7, GameCanvas.height - 20);
      } else {
         graphics.fillRect(2, GameCanvas.height - 21, 6, 10);
      }

      // The thumb is placed in proportion to `offset` over the track. Example: height 208,
      // `maxOffset` 100 and `offset` 50 give 25 + 50·154/100 = 102.
      graphics.fillRect(2, 25 + this.offset * (GameCanvas.height - 54) / this.maxOffset, 5, 5);
   }

   private void drawStage(Graphics graphics) {
      Font.setClip(10, 10, GameCanvas.width - 20, GameCanvas.height - 20);
      // The text top moves up by `offset`; the Font clip keeps it inside a 10-pixel inset.
      Font.drawText(graphics, GameCanvas.centerX, 20 - this.offset, 17, Font.wrapText(Font.getString(7), GameCanvas.width - 40));
      Font.resetClip();
      this.drawScrollBar(graphics);
   }

   private void drawWarning(Graphics graphics) {
      Font.setClip(10, 10, GameCanvas.width - 20, GameCanvas.height - 20);
      Font.drawText(graphics, GameCanvas.centerX, GameCanvas.centerY / 3 - this.offset, 17, Font.wrapText(Font.getString(this.warningTextId), GameCanvas.width - 40));
      Font.resetClip();
      this.drawScrollBar(graphics);
   }

   private void drawScoreText(Graphics graphics) {
      Font.drawText(graphics, GameCanvas.centerX, GameCanvas.centerY, 17, new StringBuffer().append(Font.getString(10)).append(GameMain.highScore).toString());
      Font.drawText(graphics, 10, GameCanvas.height, 36, Font.getString(11));
   }

   private void drawReplayQuestion(Graphics graphics) {
      String message = "";
      // A score below the high score shows string 21 followed by the score; otherwise string 22 is
      // shown.
      if (CombatScreen.score < GameMain.highScore) {
         message = new StringBuffer().append(message).append(Font.getString(21)).append(CombatScreen.score).append("~~").toString();
      } else {
         message = new StringBuffer().append(message).append(Font.getString(22)).append("~~").toString();
      }

      message = new StringBuffer().append(message).append(Font.getString(10)).append(GameMain.highScore).append("~~").toString();
      // Each segment ends with the "~~" marker before the whole message is wrapped.
      message = new StringBuffer().append(message).append(Font.getString(57)).append("~~").append(Font.getString(this.replayChoice)).toString();
      Font.drawText(graphics, GameCanvas.centerX, GameCanvas.centerY, 3, Font.wrapText(message, GameCanvas.width - 20));
   }

   private void drawContinueQuestion(Graphics graphics) {
      Font.drawStringById(graphics, GameCanvas.centerX, GameCanvas.centerY - 10, 17, 58);
      Font.drawStringById(graphics, GameCanvas.centerX, GameCanvas.centerY + 10, 17, this.continueChoice);
   }

   private void drawEnding(Graphics graphics) {
      Font.drawStringById(graphics, GameCanvas.centerX, GameCanvas.centerY, 17, 56);
   }

   private void drawMessage(Graphics graphics) {
      // Without a background, two rectangles are filled to make a framed box with a 2-pixel
      // border.
      if (!this.showBackground) {
         graphics.setColor(255);
         graphics.fillRect(18, 33, GameCanvas.width - 36, GameCanvas.height - 66);
         graphics.setColor(2237013);
         graphics.fillRect(20, 35, GameCanvas.width - 40, GameCanvas.height - 70);
      }

      Font.setClip(20, 35, GameCanvas.width - 40, GameCanvas.height - 70);
      Font.drawText(graphics, GameCanvas.centerX, GameCanvas.centerY, 3, Font.wrapText(Font.getString(this.textId), GameCanvas.width - 40));
      Font.resetClip();
   }

   private void drawSoundQuestion(Graphics graphics) {
      Font.drawStringById(graphics, GameCanvas.centerX, GameCanvas.centerY - 10, 17, 51);
      Font.drawStringById(graphics, GameCanvas.centerX, GameCanvas.centerY + 10, 17, this.soundChoice);
   }

   private void drawTipsQuestion(Graphics graphics) {
      Font.drawStringById(graphics, GameCanvas.centerX, GameCanvas.centerY - 10, 17, 52);
      Font.drawStringById(graphics, GameCanvas.centerX, GameCanvas.centerY + 10, 17, this.tipsChoice);
   }

   protected final void render(Graphics graphics, boolean repaintAll) {
      // Stage 9 without a background does not clear the screen, so the screens below stay visible
      // around the message box.
      if (this.stage != 9 || this.showBackground) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
         if (this.stage != 13) {
            // Stage 13 never loads `background`, so it skips this draw.
            this.background.drawFrame(graphics, 0, GameCanvas.centerX, GameCanvas.centerY, 3, 0);
         }
      }

      switch(this.stage) {
      case 3:
         this.drawStage(graphics);
         break;
      case 4:
         this.drawWarning(graphics);
         break;
      case 5:
         this.drawScoreText(graphics);
         break;
      case 6:
         this.drawSoundQuestion(graphics);
         break;
      case 7:
         this.drawTipsQuestion(graphics);
         break;
      case 8:
         this.drawEnding(graphics);
         break;
      case 9:
         this.drawMessage(graphics);
         break;
      case 10:
      case 11:
      default:
         break;
      case 12:
         this.drawReplayQuestion(graphics);
         break;
      case 13:
         this.drawContinueQuestion(graphics);
      }

   }

   protected final void keyPress(int key) {
      // The star key only has an effect in stage 4, where it starts the countdown.
      if (key == 42) {
         if (this.stage == 4) {
            this.charging = true;
            return;
         }

         return;
      } else if (key != 42 && (key != -6 || this.stage != 5)) {
         // The first select press sets `exitRequested`, which ends the loop. If the flag is
         // already set, as in stages 8 and 11, the press sets `finished`, which also ends the hold
         // wait.
         if (key == -5 || key == 53) {
            if (!this.exitRequested) {
               this.exitRequested = true;
               return;
            }

            this.finished = true;
            return;
         }

         if (key == 1 || key == 50) {
            this.scrollingUp = true;
            return;
         }

         if (key == 6 || key == 56) {
            this.scrollingDown = true;
            return;
         }

         // Left/right, or keys 4 and 6, toggle the current stage's choice between 49 and 50; other
         // stages ignore them.
         if (key == 5 || key == 54 || key == 2 || key == 52) {
            if (this.stage == 6) {
               if (this.soundChoice == 49) {
                  this.soundChoice = 50;
                  return;
               }

               this.soundChoice = 49;
               return;
            }

            if (this.stage == 7) {
               if (this.tipsChoice == 49) {
                  this.tipsChoice = 50;
                  return;
               }

               this.tipsChoice = 49;
               return;
            }

            if (this.stage == 12) {
               if (this.replayChoice == 49) {
                  this.replayChoice = 50;
                  return;
               }

               this.replayChoice = 49;
               return;
            }

            if (this.stage == 13) {
               if (this.continueChoice == 49) {
                  this.continueChoice = 50;
                  return;
               }

               this.continueChoice = 49;
               return;
            }
         } else {
            // Any other key stops scrolling in both directions.
            this.scrollingUp = false;
            this.scrollingDown = false;
         }

         return;
      }

      // The high score is reset to 0 and saved as decimal text in record 0.
      GameMain.highScore = 0L;

      try {
         Store.setRecord(0, Long.toString(GameMain.highScore).getBytes());
      } catch (Exception ex) {
         System.out.println("Error aux keypress " + ex);
      }

   }

   protected final void keyRelease(int key) {
      if (key == 1 || key == 50) {
         this.scrollingUp = false;
      } else if (key == 6 || key == 56) {
         this.scrollingDown = false;
      }

      // Releasing any key in stage 4 stops the countdown and restores the full count, so the star
      // key must be held without a break.
      if (this.stage == 4) {
         this.charging = false;
         this.waitLeft = this.waitStart;
      }

   }
}
