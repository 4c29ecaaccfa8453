/*
 * Runs one combat session: the constructor builds the tile map, the player, five collectable items
 * and the HUD sprite sheets, then calls run(). In update(), each frame runs updateCombat and then
 * requests a repaint, and the loop repeats until the static gameOver flag is set. Inside
 * updateCombat the level scrolls, items spawn and are collected by handleHits, the camera follows
 * the player, and touching solid tiles costs held gems or the player's life. render draws the
 * level, a blinking player, the items and a HUD of orbiting gem icons and scores. Key handlers
 * only set fireHeld or menuRequested, and the next frame reads them.
 */
import javax.microedition.lcdui.Graphics;

public final class CombatScreen extends Screen {
    
    /**
     * Copied from GameCanvas when the class is initialised, so later changes to the canvas size
     * are not seen here.
     */
    public static int screenHeight = GameCanvas.height;
    public static int screenWidth = GameCanvas.width;
    
    /**
     * Half the screen size; updateView subtracts these from the camera centre so the player sits
     * mid-screen.
     */
    private int offsetY = CombatScreen.screenHeight / 2;
    private int offsetX = CombatScreen.screenWidth / 2;
    
    /**
     * Published for other classes and set from the level on each updateView call, so it lags until
     * the first call.
     */
    public static int viewportX;
    
    public static int viewportY;
    
    /**
     * Ends the loop in update(); updateCombat sets it when exitRequested is true.
     */
    public static boolean gameOver;
    
    public TileMap level;
    public Dragon player;
    public Item enemies[];
    public int enemyCount;
    /**
     * 0 means handleHits will call setRising on the next frame; any other value makes it call
     * setFalling instead.
     */
    private int phase;
    private boolean fireHeld;
    public int baseRange = 40;
    public static long score;
    /**
     * Kinds of the last three gems collected, newest in slot 0; -1 marks an empty slot.
     */
    private int ammoSlots[] = { -1, -1, -1 };
    /**
     * Degrees for the orbiting icons; it advances 15 per frame only while slot 0 is filled.
     */
    private int angle = 0;
    private Sprites gaugeImages;
    private Sprites iconSheet;
    public int centerX;
    public int centerY;
    /**
     * While true, drawHud steps gaugeFrame through the gauge sheet once and then empties every
     * slot.
     */
    private boolean gaugeAnimating;
    private int gaugeFrame;
    /**
     * Hit cooldown: 0 means the player can be hurt. A hit starts it counting, and the player
     * blinks while it is non-zero.
     */
    public int hitFlashTicks;
    /**
     * These two counters feed getRatingText and the debug overlay.
     */
    public static int spawnedCount;
    public static int collectedCount;
    public boolean exitRequested;
    public boolean menuRequested;
    private FrameTimer frameTimer;
    
    public CombatScreen() throws Exception {
        // Placeholder viewport until updateView copies the real offsets from the level a few lines
        // below.
        CombatScreen.viewportX = CombatScreen.screenWidth;
        CombatScreen.viewportY = CombatScreen.screenHeight;
        this.level = new TileMap(GameCanvas.width, GameCanvas.height, this);
        System.gc();
        this.player = new Dragon(this);
        this.player.reset();
        // enemyCount must match enemies.length, because updateCombat loops over enemyCount while
        // render and release loop over the array length.
        this.enemyCount = 5;
        this.enemies = new Item[this.enemyCount];
        for (int idx = 0; idx < this.enemies.length; idx++) {
            this.enemies[idx] = new Item(this);
        }
        this.loadInterfaces();
        this.updateView();
        this.phase = 0;
        this.fireHeld = false;
        CombatScreen.score = 0L;
        this.gaugeFrame = 0;
        this.gaugeAnimating = false;
        this.exitRequested = false;
        // The camera centre starts on the player, so the first updateView after this does not
        // jump.
        this.centerX = this.player.posX;
        this.centerY = this.player.posY;
        this.hitFlashTicks = 0;
        // Called last, once every field it may touch has been set.
        this.run();
    }
    
    public final void update() throws Exception {
        // A new timer is made each session, so no timing carries over from a previous one.
        this.frameTimer = new FrameTimer();
        CombatScreen.gameOver = false;
        active = true;
        SoundManager.stopSound();
        SoundManager.playSound("moony.mid", true);
        do {
            // Each frame starts the timer, runs the game step, repaints unless the game just
            // ended, then passes 90 ms to sleepFor.
            this.frameTimer.start();
            this.updateCombat();
            if (!CombatScreen.gameOver) {
                this.requestRepaint();
            }
            this.frameTimer.sleepFor(90L);
        } while (!CombatScreen.gameOver);
        // Releases the level and the player before the menus run. The high score is then written
        // to record 0 as decimal text bytes.
        this.release();
        Store.setRecord(0, Long.toString(GameMain.highScore).getBytes());
        // active is cleared while a nested menu runs and set again afterwards; the same pattern is
        // used for every menu this class opens.
        active = false;
        GameMain.menu.setScene(12);
        GameMain.menu.run();
        active = true;
        // Scene 8 follows scene 12 only when no replay was chosen.
        if (!GameMain.replay) {
            active = false;
            GameMain.menu.setScene(8);
            GameMain.menu.run();
            active = true;
        }
    }
    
    public final void release() {
        this.level.release();
        // Level and player are nulled, so updateCombat and render must not run after this. The
        // enemies keep their objects and only lose their sheets.
        this.level = null;
        this.frameTimer = null;
        this.player.unloadSprites();
        this.player = null;
        for (int idx = 0; idx < this.enemies.length; idx++) {
            this.enemies[idx].unloadSheet();
        }
        System.gc();
    }
    
    public final void updateView() {
        // With a 176x208 canvas, offsetX is 88 and offsetY is 104, so dx = centerX - 88 and
        // dy = centerY - 104.
        int dx = this.centerX - this.offsetX;
        int dy = this.centerY - this.offsetY;
        this.level.scrollTo(dx, dy);
        // Only Y is taken straight from level.offsetY; X goes through getViewportX.
        CombatScreen.viewportX = this.level.getViewportX();
        CombatScreen.viewportY = this.level.offsetY;
        // Moves the camera centre for the next frame, after this frame's scroll is already done.
        this.trackPlayerY();
    }
    
    /**
     * When the player is more than 10 px above or below the camera centre, the centre moves by
     * Dragon.verticalSpeed. The sign of verticalSpeed sets the direction, not the sign of the gap;
     * for example posY 150 and centerY 130 give a gap of 20, which is over 10, so centerY gains
     * verticalSpeed.
     */
    public final void trackPlayerY() {
        if (Math.abs(this.player.posY - this.centerY) > 10) {
            this.centerY += Dragon.verticalSpeed;
        }
    }
    
    public final void loadInterfaces() {
        try {
            // Each sheet is loaded only while its field is still null, so later calls reuse it. If
            // loading fails, the error is printed and the field stays null.
            if (this.gaugeImages == null) {
                this.gaugeImages = new Sprites("runa.ibs");
            }
            if (this.iconSheet == null) {
                this.iconSheet = new Sprites("gemasPeque.ibs");
            }
        }
        catch (Exception error) {
            System.out.println(new StringBuffer().append("error load loadInterface ").append(error).toString());
        }
    }
    
    private void handleHits() {
        if (this.phase == 0) {
            this.player.setRising();
            phase++;
        }
        else if (this.player.priority != 3) {
            this.player.setFalling();
        }
        if (this.player.priority != 3 && this.fireHeld) {
            this.phase = 0;
        }
        int found = 0;
        int kind = 0;
        // Every active, uncollected item that overlaps the player is scored (+10) and counted.
        // Only when not attacking does it go into the slots, and if several are hit in one frame,
        // only the last one's kind is pushed.
        for (int idx = 0; idx < this.enemies.length; idx++) {
            if (this.enemies[idx].active && !this.enemies[idx].collected && this.player.collides(this.enemies[idx])) {
                this.enemies[idx].collected = true;
                CombatScreen.score += 10L;
                CombatScreen.collectedCount++;
                if (!Dragon.attacking) {
                    found = 1;
                    kind = this.enemies[idx].kind;
                }
            }
        }
        if (found != 0) {
            // Each tip shows at most once, because its pending flag is cleared only after the tip
            // screen runs without an exception.
            if (GameMain.gemTipPending && GameMain.showTips) {
                try {
                    active = false;
                    GameMain.menu.setSceneWithBackground(9, 54, -1, false);
                    GameMain.menu.run();
                    active = true;
                    GameMain.gemTipPending = false;
                }
                catch (Exception error) {
                    System.out.println(new StringBuffer().append("error al crear screen ").append(error).toString());
                }
            }
            // Shifts the slots toward the end, dropping slot 2, then puts the new kind in slot 0.
            for (int idx = this.ammoSlots.length - 1; idx > 0; idx--) {
                this.ammoSlots[idx] = this.ammoSlots[idx - 1];
            }
            this.ammoSlots[0] = kind;
            // The slots are full only when all three hold the same kind and none is -1. For
            // example, collecting kind 3 three times gives [3,-1,-1], then [3,3,-1], then [3,3,3],
            // which is full; [2,3,3] is not.
            int full = 1;
            for (int idx = 0; idx < this.ammoSlots.length - 1; idx++) {
                if (this.ammoSlots[idx] != this.ammoSlots[idx + 1] || this.ammoSlots[idx] == -1) {
                    full = 0;
                }
            }
            if (full != 0) {
                if (GameMain.comboTipPending && GameMain.showTips) {
                    try {
                        active = false;
                        GameMain.menu.setSceneWithBackground(9, 55, -1, false);
                        GameMain.menu.run();
                        active = true;
                        GameMain.comboTipPending = false;
                    }
                    catch (Exception error) {
                        System.out.println(new StringBuffer().append("error al crear infoScreen ").append(error).toString());
                    }
                }
                // A full set adds a 300 bonus and starts the gauge animation. When that animation
                // ends, drawHud empties the slots.
                CombatScreen.score += 300L;
                this.gaugeAnimating = true;
                this.player.startFire();
            }
        }
    }
    
    public static final String getRatingText() {
        // Also true when nothing has spawned yet, since both counts are then 0.
        if (CombatScreen.spawnedCount == CombatScreen.collectedCount) {
            return Font.getString(19);
        }
        if (CombatScreen.collectedCount == 0) {
            return Font.getString(18);
        }
        // This is integer division of spawned by collected, so a lower ratio rates better. For
        // example, 10 spawned and 4 collected gives 2. Equal counts are caught earlier, and zero
        // collected is checked first to avoid division by zero.
        switch (CombatScreen.spawnedCount / CombatScreen.collectedCount) {
            case 1: {
                return Font.getString(15);
            }
            case 2: {
                return Font.getString(16);
            }
            case 3: {
                return Font.getString(17);
            }
            case 4: {
                // A ratio of 4 or more gets the same text as collecting nothing.
                return Font.getString(18);
            }
            default: {
                return Font.getString(18);
            }
        }
    }
    
    private void spawnEnemy() {
        int found = 0;
        int row = this.level.rows - 1;
        // The scan starts at a random column from 0 to 6 and takes the first free tile of the last
        // row. Only enemies[0] is ever activated, and spawnedCount grows only when it is.
        for (int col = SoundManager.randomInt(0, 6); col < this.level.cols; col++) {
            if (this.level.tiles[row][col] == -1) {
                if (0 < this.enemies.length) {
                    if (!this.enemies[0].active) {
                        this.enemies[0].activate(row * TileMap.tileWidth + TileMap.originX, col * TileMap.tileHeight + TileMap.originY, SoundManager.randomInt(0, Item.kindCount - 1));
                        CombatScreen.spawnedCount++;
                    }
                    // found is set even when enemies[0] is already active, so a busy item cancels
                    // this spawn attempt instead of trying later columns.
                    found = 1;
                }
            }
            if (found != 0) {
                return;
            }
        }
    }
    
    private void updateCombat() {
        try {
            // Scrolling doubles from 8 to 16 while the dragon attacks.
            if (Dragon.attacking) {
                this.level.scrollSpeed = 16;
            }
            else {
                this.level.scrollSpeed = 8;
            }
            this.level.update();
            // A spawn is tried only when level.tick is a multiple of 40.
            if (this.level.tick % 40 == 0) {
                this.spawnEnemy();
            }
            // Collection and the rise/fall choice come before player.update, and the camera moves
            // after it, so it follows this frame's position.
            this.handleHits();
            this.player.update();
            this.updateView();
            // If the drawn player leaves the visible band, it is pushed 20 px back toward it. For
            // example, offsetY 100 and drawY 90 give -10, so posY gains 20. The tile hit test runs
            // only when the player is inside the band.
            if (Dragon.drawY - this.level.offsetY < 0) {
                this.player.posY += 20;
            }
            else if (Dragon.drawY - this.level.offsetY > GameCanvas.height) {
                this.player.posY -= 20;
            }
            else if ((this.level.grounded || this.level.climbing) && this.player.priority != 3 && (this.level.isSolidAt(Dragon.drawX, Dragon.drawY) || this.level.isSolidAt(Dragon.drawX, Dragon.drawY - 10)) && this.hitFlashTicks == 0) {
                SoundManager.vibrate(2000);
                // On ground types other than 8, any held gem is lost all at once. On type 8 one
                // slot is lost per hit, newest-filled slot 2 first. With no slots left, the player
                // dies through setDying.
                if (this.level.groundType != 8 && this.hitFlashTicks == 0) {
                    if (this.ammoSlots[0] != -1) {
                        for (int idx = 0; idx < this.ammoSlots.length; idx++) {
                            this.ammoSlots[idx] = -1;
                        }
                        // The cooldown starts only when gems were lost; the death path leaves it
                        // at 0.
                        ++this.hitFlashTicks;
                    }
                    else {
                        System.out.println("1muero");
                        this.player.setDying();
                    }
                }
                else {
                    ++this.hitFlashTicks;
                    if (this.ammoSlots[2] != -1) {
                        this.ammoSlots[2] = -1;
                    }
                    else if (this.ammoSlots[1] != -1) {
                        this.ammoSlots[1] = -1;
                    }
                    else if (this.ammoSlots[0] != -1) {
                        this.ammoSlots[0] = -1;
                    }
                    else {
                        System.out.println("muero");
                        this.player.setDying();
                    }
                }
            }
            // Once started, the cooldown climbs by one each frame. When it reaches 30, the next
            // frame resets it to 0, which ends the immunity and the blinking.
            if (this.hitFlashTicks > 0 && this.hitFlashTicks < 30) {
                ++this.hitFlashTicks;
            }
            else {
                this.hitFlashTicks = 0;
            }
            for (int idx = 0; idx < this.enemyCount; idx++) {
                this.enemies[idx].update();
            }
            if (this.exitRequested) {
                CombatScreen.gameOver = true;
            }
            // fireHeld is cleared so the dragon does not keep rising from a press made before the
            // pause menu.
            if (this.menuRequested) {
                active = false;
                GameMain.menu.setScene(13);
                GameMain.menu.run();
                active = true;
                this.menuRequested = false;
                this.fireHeld = false;
            }
        }
        catch (Exception error) {
            System.out.println(new StringBuffer().append("error update combat ").append(error).toString());
        }
    }
    
    private int computeX(final int angle, final int base, final int radius) {
        // Treats Trig.cos as fixed point with 16 fractional bits. If Trig.cos(0) returns 65536,
        // radius 20 gives base + 20.
        return (radius * Trig.cos(angle) >> 16) + base;
    }
    
    private int computeY(final int angle, final int base, final int radius) {
        return (radius * Trig.sin(angle) >> 16) + base;
    }
    
    /**
     * Icons orbit at half the player's image width, 120 degrees apart. Their Y is shifted by
     * viewportY and half the player's height, while X uses posX as it is.
     */
    private void drawHud(final Graphics graphics) {
        int halfWidth = this.player.image.getWidth(0) / 2;
        if (this.angle > 360) {
            this.angle = 0;
        }
        int x1 = this.computeX(this.angle, this.player.posX, halfWidth);
        int y1 = this.computeY(this.angle, this.player.posY, halfWidth);
        if (this.ammoSlots[0] != -1) {
            this.iconSheet.drawFrame(graphics, this.ammoSlots[0], x1, y1 - CombatScreen.viewportY - this.player.image.getHeight(0) / 2, 20, 0);
            this.angle += 15;
        }
        int angle2;
        if ((angle2 = this.angle + 120) > 360) {
            angle2 -= 360;
        }
        int x2 = this.computeX(angle2, this.player.posX, halfWidth);
        int y2 = this.computeY(angle2, this.player.posY, halfWidth);
        if (this.ammoSlots[1] != -1) {
            this.iconSheet.drawFrame(graphics, this.ammoSlots[1], x2, y2 - CombatScreen.viewportY - this.player.image.getHeight(0) / 2, 20, 0);
        }
        int angle3;
        if ((angle3 = angle2 + 120) > 360) {
            angle3 -= 360;
        }
        int x3 = this.computeX(angle3, this.player.posX, halfWidth);
        int y3 = this.computeY(angle3, this.player.posY, halfWidth);
        if (this.ammoSlots[2] != -1) {
            this.iconSheet.drawFrame(graphics, this.ammoSlots[2], x3, y3 - CombatScreen.viewportY - this.player.image.getHeight(0) / 2, 20, 0);
        }
        // Gauge at the bottom-left, with the three slot icons drawn over it at fixed spots.
        this.gaugeImages.drawFrame(graphics, this.gaugeFrame, 28, GameCanvas.height - 28, 3, 0);
        if (this.ammoSlots[0] != -1) {
            this.iconSheet.drawFrame(graphics, this.ammoSlots[0], 25, GameCanvas.height - 41, 20, 0);
        }
        if (this.ammoSlots[1] != -1) {
            this.iconSheet.drawFrame(graphics, this.ammoSlots[1], 17, GameCanvas.height - 26, 20, 0);
        }
        if (this.ammoSlots[2] != -1) {
            this.iconSheet.drawFrame(graphics, this.ammoSlots[2], 33, GameCanvas.height - 26, 20, 0);
        }
        // Advances one frame per draw while animating. On the last frame it stops, rewinds to
        // frame 0 and empties all three slots, which uses up the combo.
        if (this.gaugeAnimating) {
            if (this.gaugeFrame < this.gaugeImages.getFrameCount() - 1) {
                ++this.gaugeFrame;
            }
            else {
                this.gaugeFrame = 0;
                this.gaugeAnimating = false;
                this.ammoSlots[0] = -1;
                this.ammoSlots[1] = -1;
                this.ammoSlots[2] = -1;
            }
        }
        // The high score is raised here during drawing, so it is saved in update() only after at
        // least one frame has been drawn.
        if (CombatScreen.score > GameMain.highScore) {
            GameMain.highScore = CombatScreen.score;
        }
        // Score at the top-right, high score at the bottom-right, with a small marker under it.
        Font.drawText(graphics, GameCanvas.width - 10, 10, 24, new StringBuffer().append("").append(CombatScreen.score).toString());
        Font.drawText(graphics, GameCanvas.width - 10, GameCanvas.height - 20, 24, new StringBuffer().append("").append(GameMain.highScore).toString());
        this.drawGradientBar(graphics, GameCanvas.width - 10, GameCanvas.height, 5, true, 16770048);
    }
    
    /**
     * Draws height horizontal lines; line r spans x-r to x+r, stacked up from y when upward is
     * true, which makes a triangle. For example, height 5 gives widths 1, 3, 5, 7 and 9.
     */
    public final void drawGradientBar(final Graphics graphics, final int x, final int y, final int height, final boolean upward, final int color) {
        graphics.setColor(color);
        for (int row = 0; row < height; row++) {
            graphics.drawLine(x - row, upward ? (y - row) : (y + row), x + row, upward ? (y - row) : (y + row));
        }
    }
    
    protected final void render(final Graphics graphics, final boolean fullRepaint) {
        this.level.draw(graphics);
        // During the cooldown the player is drawn only on even counts, which makes it blink, but
        // it is always drawn while attacking.
        if (this.hitFlashTicks == 0 || this.hitFlashTicks % 2 == 0 || Dragon.attacking) {
            this.player.draw(graphics);
        }
        for (int idx = 0; idx < this.enemies.length; idx++) {
            this.enemies[idx].draw(graphics);
        }
        this.drawHud(graphics);
        // The debug overlay shows TileMap.debugValue, the spawn and collect counts and the rating
        // text.
        if (TileMap.debugMode) {
            Font.drawText(graphics, GameCanvas.centerX, GameCanvas.centerY - 40, 3, new StringBuffer().append(Font.getString(12)).append(TileMap.debugValue).toString());
            Font.drawText(graphics, GameCanvas.centerX, GameCanvas.centerY + 10, 3, new StringBuffer().append(Font.getString(13)).append(CombatScreen.spawnedCount).toString());
            Font.drawText(graphics, GameCanvas.centerX, GameCanvas.centerY + 25, 3, new StringBuffer().append(Font.getString(14)).append(CombatScreen.collectedCount).toString());
            Font.drawText(graphics, GameCanvas.centerX, GameCanvas.centerY + 45, 3, CombatScreen.getRatingText());
        }
    }
    
    protected final void keyPress(final int keyCode) {
        // Key codes -6 and -7 only request the pause menu; any other key counts as fire.
        if (keyCode == -6 || keyCode == -7) {
            this.menuRequested = true;
            return;
        }
        this.fireHeld = true;
    }
    
    protected final void keyRelease(final int keyCode) {
        // Releasing any key clears fire, even when another key is still held.
        this.fireHeld = false;
    }

}
