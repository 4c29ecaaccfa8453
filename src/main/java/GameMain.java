/*
 * Runs the intro and main menu on a Screen: update drives the flow, render paints either the logo
 * or the menu, and keyPress moves the highlighted item or requests its action. update first calls
 * init (logo frames, menu images, fonts, strings, the stored high score, an opening scene), then
 * loops acting on fireRequested and repainting until quit is set, then releases fonts, the record
 * store and the scene. Choosing item 0 runs a CombatScreen with the menu images dropped and
 * reloads them afterwards, repeating while replay is true.
 */
import javax.microedition.lcdui.Graphics;

public final class GameMain extends Screen {
    // − Módulos Internos −
    public static GameScene menu;
    // − Estado Global −
    public static long highScore;

    // − Intro (splash/logo) −
    private int frame;
    private Sprites cover;
    private Sprites sprites;
    // − Menú −
    public static boolean quit;
    public static boolean soundOn;
    /**
     * Set by keyPress on fire and cleared by update when it acts, so one press triggers one
     * action.
     */
    private boolean fireRequested;
    private int animFrame;
    /**
     * Set when keyPress handles a key and cleared after update repaints, so at most one menu key
     * is handled per loop pass.
     */
    private boolean keyHandled;
    /**
     * 101 while the logo plays, so render shows paintLoading; otherwise the highlighted item, kept
     * between firstItem and lastItem by keyPress.
     */
    private int state;
    /**
     * Copy of state taken at the top of each update pass; the switch acts on it and paintMenu
     * highlights it.
     */
    private int selection;
    /**
     * Item range shown and cycled through; each item index is also the string id of its label.
     */
    private int firstItem;
    private int lastItem;
    // − Control de Flujo −
    public static boolean showTips;
    public static boolean gemTipPending;
    public static boolean comboTipPending;
    public static boolean firstLaunch;
    /**
     * Read after each combat round; while true, update starts another round without going back to
     * the menu.
     */
    public static boolean replay;
    /**
     * False until the first key after the intro; until then paintMenu shows a prompt instead of
     * the items.
     */
    private boolean inputEnabled;

    private void init() throws Exception {
        final FrameTimer frameTimer;
        final int frameCount;
        int i;
        inputEnabled = false;
        quit = false;
        fireRequested = false;
        keyHandled = false;
        firstItem = 0;
        lastItem = 5;
        loadLogo();
        // Logo phase: each logo frame is shown for about 2000 ms, since sleepFor waits only what
        // remains of that time after the repaint request.
        state = 101;
        frameCount = sprites.getFrameCount();
        frameTimer = new FrameTimer();
        animFrame = 0;
        for (i = 0; i < frameCount; i++) {
            frameTimer.start();
            frame = i;
            requestRepaint();
            frameTimer.sleepFor(2000);
        }
        // Drops the logo before loadMenu reuses the same field for the selector sheet.
        sprites = null;
        System.gc();
        state = 0;
        animFrame = 0;
        quit = false;
        loadMenu();
        Font.selectFont("FontSmall");
        menu = new GameScene();
        // Record 0 holds the high score as decimal text: on the first run an empty record is added
        // and then set to "0", later runs parse it with Long.parseLong.
        Store.openStore();
        if (Store.getRecordCount() == 0) {
            highScore = 0;
            Store.addRecord("".getBytes());
            Store.setRecord(0, Long.toString(highScore).getBytes());
        } else {
            highScore = Long.parseLong(new String(Store.getRecord(0)));
        }
        // active is cleared around each menu.run() call here and in update, and set back once the
        // scene returns.
        active = false;
        menu.setScene(6);
        menu.run();
        active = true;
        // The one soundOn flag turns both sound and vibration on or off.
        SoundManager.setSoundEnabled(soundOn);
        SoundManager.setVibrationEnabled(soundOn);
        // Makes the first game start show scenes 7 and 9 before play.
        firstLaunch = true;
        showTips = false;
    }

    private void loadLogo() throws Exception {
        try {
            sprites = new Sprites("logo.ibs");
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error preload game ").append(e).toString());
        }
    }

    private void loadMenu() throws Exception {
        try {
            cover = new Sprites("portada.ibs");
            sprites = new Sprites("selector.ibs");
            Font.loadFont("FontSmall");
            Font.loadFont("FontBig");
            Font.loadStrings("strings.str");
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error load game ").append(e).toString());
        }
    }

    private void unloadSprites() {
        cover = null;
        sprites = null;
        System.gc();
    }

    private void shutdown() {
        Font.unloadFont("FontSmall");
        Font.unloadFont("FontBig");
        Store.closeStore();
        if (menu != null) {
            menu.release();
            menu = null;
        }
        unloadSprites();
        System.gc();
    }

    public final void update() throws Exception {
        try {
            active = true;
            init();
            SoundManager.playSound("moony2.mid", true);
            do {
                // state is copied before acting, so a key pressed during an action takes effect on
                // the next pass.
                selection = state;
                if (fireRequested) {
                    fireRequested = false;
                    switch (selection) {
                        case 0:
                            do {
                                // Tip flags are re-armed for every round, including each replay.
                                gemTipPending = true;
                                comboTipPending = true;
                                if (firstLaunch) {
                                    active = false;
                                    menu.setScene(7);
                                    menu.run();
                                    menu.setSceneWithBackground(9, 53, -1, true);
                                    menu.run();
                                    active = true;
                                    firstLaunch = false;
                                }
                                menu.setSceneWithBackground(9, 9, 5, true);
                                menu.run();
                                active = false;
                                // Menu images and music are released before the CombatScreen is
                                // built, and the menu range is reset after it returns.
                                unloadSprites();
                                SoundManager.stopSound();
                                new CombatScreen();
                                System.gc();
                                loadMenu(); /// restaura los recursos del menú
                                state = 0;
                                firstItem = 0;
                                lastItem = 5;
                                active = true;
                            } while (replay);
                            SoundManager.stopSound();
                            SoundManager.playSound("moony2.mid", true);
                            break;
                        case 1:
                            // Toggling also restarts or stops the looping menu music to match.
                            soundOn = !soundOn;
                            SoundManager.setVibrationEnabled(soundOn);
                            SoundManager.setSoundEnabled(soundOn);
                            if (!soundOn) {
                                SoundManager.stopSound();
                            } else {
                                SoundManager.playSound("moony2.mid", true);
                            }
                            break;
                        case 2:
                            active = false;
                            menu.setScene(3);
                            menu.run();
                            active = true;
                            break;
                        case 3:
                            active = false;
                            menu.setScene(4);
                            menu.run();
                            active = true;
                            break;
                        case 4:
                            active = false;
                            menu.setScene(5);
                            menu.run();
                            active = true;
                            break;
                        case 5:
                            // Ends the loop; shutdown follows.
                            quit = true;
                            break;
                        case 6:
                        case 8:
                            state = 0;
                            firstItem = 0;
                            lastItem = 5;
                            break;
                    }
                }
                requestRepaint();
                keyHandled = false;
            } while (!quit);
            active = false;
            shutdown();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error: ").append(e).toString());
        }
    }

    public final void paintLoading(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        if (sprites != null) {
            sprites.drawFrame(g, frame, GameCanvas.centerX, GameCanvas.centerY, 3, 0);
        }
    }

    public final void paintMenu(Graphics g) {
        g.setColor(2237013);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        cover.drawFrame(g, 0, GameCanvas.centerX, GameCanvas.centerY, 3, 0);
        if (inputEnabled) {
            // Rows are 10 px apart and the block is centered on centerY, shifted down 10; items 0
            // to 5 give 6 rows, so the first row sits at centerY - 30 + 10 = centerY - 20.
            int i = GameCanvas.centerY - (lastItem + 1 - firstItem) * 10 / 2 + 10;
            // The cursor advances one frame per paint and wraps at the selector's frame count.
            animFrame = animFrame + 1;
            if (animFrame == sprites.getFrameCount()) {
                animFrame = 0;
            }
            // Rows start 5 px inside the cover's left edge: the cursor is drawn 10 px further
            // right and the labels 20 px further right.
            int j = GameCanvas.centerX - cover.getWidth(0) / 2 + 5;
            Font.selectFont("FontBig");
            int k = 0;
            for (int m = firstItem; m < lastItem + 1; m++) {
                if (m == selection) {
                    sprites.drawFrame(g, animFrame, j + 10, i + 10 * k - 1, 6, 0);
                }
                // Item 1's label is string 1 when sound is on and string 47 when off; other items
                // use their own index.
                if (m != 1) {
                    Font.drawStringById(g, j + 20, i + 10 * k, 6, m);
                } else if (soundOn) {
                    Font.drawStringById(g, j + 20, i + 10 * k, 6, 1);
                } else {
                    Font.drawStringById(g, j + 20, i + 10 * k, 6, 47);
                }
                k++;
            }
            Font.selectFont("FontSmall");
        } else {
            Font.selectFont("FontSmall");
            // Before input is enabled, string 23 is wrapped to the screen width minus 10 and
            // centered at three-quarter height.
            Font.drawText(g, GameCanvas.centerX, GameCanvas.centerY + GameCanvas.centerY / 2, 3, Font.wrapText(Font.getString(23), GameCanvas.width - 10));
        }
    }

    public final void render(Graphics g, boolean redraw) {
        if (state == 101) {
            paintLoading(g);
        } else {
            paintMenu(g);
        }
    }

    public final void keyPress(int keyCode) {
        if (!keyHandled && (state != 101) && (state != 100) && inputEnabled) {
            inputEnabled = true;
            keyHandled = true;
            // Codes 6 and 56 move down and 1 and 50 move up, both wrapping within
            // firstItem..lastItem; -5 and 53 request the action.
            switch (keyCode) {
                case 6:
                case 56:
                    state += 1;
                    if (state > lastItem) {
                        state = firstItem;
                    }
                    break;
                case 1:
                case 50:
                    state -= 1;
                    if (state < firstItem) {
                        state = lastItem;
                    }
                    break;
                case -5:
                case 53:
                    fireRequested = true;
                    break;
                default:
                    keyHandled = false;
                    break;
            }
        } else if ((state == 101)
                && ((keyCode == -5) || (keyCode == 53))) {
            quit = true;
        }
        // The first press after the intro only reaches this branch, enabling input without moving
        // the cursor.
        if (!keyHandled && (state != 101) && (state != 100)) {
            inputEnabled = true;
        }
    }

    public final void keyRelease(int keyCode) {
    }
}
