/*
 * Drives the player dragon through rising, falling and dying states, and moves it vertically by a
 * speed that eases toward a cap. `update` advances that speed and the animation, and it times the
 * fire attack. `draw` paints either the dragon or the fire sprite, and only then runs the state
 * checks in `updateAction`. Several fields are static, so all instances share them: the sheets,
 * `verticalSpeed`, `attacking` and the probe point `drawX`/`drawY`. `reset` must run before the
 * first `draw`, because `updateDrawPos` indexes `frames`.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Player character. priority works as a state: 1 rising, 2 falling, 3 dying.
 */
public final class Dragon extends Warrior {
    /**
     * The fire sheet and sprite are static and shared by every dragon; each `loadSprites` call
     * builds a new `fireSprite`.
     */
    private static Sprites fireSheet;
    private static Sprite fireSprite;
    private static final byte[] IDLE_FRAMES   = {0, 1, 2, 3, 4};
    private static final byte[] ATTACK_FRAMES = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
    private static final byte[] RISE_FRAMES   = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
    private static final byte[] FALL_FRAMES   = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    private static final byte[] DEATH_FRAMES  = {3, 4, 3, 4};

    /**
     * `updateSpeed` adds this speed to `posY`, so a negative value moves the dragon up the screen.
     */
    public static int verticalSpeed = 0;
    /**
     * `updateSpeed` overwrites this with 8 on every call, so 4 only holds until the first update.
     */
    private int speedCap = 4;
    private int tick;
    private int fireCounter = 0;
    private int fireDuration = 100;
    /**
     * While this is set, `draw` shows the fire instead of the dragon, and `setDying` is ignored.
     */
    public static boolean attacking;
    private boolean burning;
    /**
     * `drawX` and `drawY` are the probe point written by `updateDrawPos`; `spawn` tests it against
     * the tile map.
     */
    public static int drawX;
    public static int drawY;
    public static Sprites dragonSheet;

    public Dragon(CombatScreen owner) {
        super(owner);
        this.loadSprites();
    }

    public final void loadSprites() {
        try {
            // Each sheet is loaded only when it is null, so it is kept across instances until
            // `unloadSprites` clears `dragonSheet`.
            if (dragonSheet == null) {
                dragonSheet = new Sprites("dragon.ibs");
            }

            if (fireSheet == null) {
                fireSheet = new Sprites("fuego.ibs");
            }

            fireSprite = new Sprite();
            fireSprite.image = fireSheet;
            fireSprite.setFrames(IDLE_FRAMES);
            // `updateDrawPos` and `draw` read `this.image`, so the sheet must be attached before
            // either one runs.
            this.useDragonSheet();
        } catch (Exception ex) {
            System.out.println("error load Dragon " + ex);
        }
    }

    public final void unloadSprites() {
        dragonSheet = null;
    }

    public final void reset() {
        try {
            // `setRising` runs before `spawn` so that `frames` is already set when the loop in
            // `spawn` calls `updateDrawPos`, which indexes `frames`.
            this.setRising();
            this.spawn();
            attacking = false;
            this.burning = false;
        } catch (Exception ex) {
            System.out.println("Error activate " + ex);
        }
    }

    private void advanceTick() {
        ++this.tick;
        // The counter runs from 0 to 5000; the step after 5000 reads 5001 and is reset to 0.
        if (this.tick > 5000) {
            this.tick = 0;
        }
    }

    public final void setRising() {
        // Does not override a death that has started.
        if (this.priority != 1 && this.priority != 3) {
            this.priority = 1;
            this.setFrames(RISE_FRAMES);
        }
    }

    /**
     * Only the state changes here; `updateAction` switches to the fall animation once the current
     * animation has finished.
     */
    public final void setFalling() {
        if (this.priority != 2) {
            this.priority = 2;
        }
    }

    public final void setDying() {
        // Dying zeroes the speed, then `updateSpeed` adds 2 per tick with no cap: 2, 4, 6 and on.
        if (this.priority != 3 && !attacking) {
            this.priority = 3;
            verticalSpeed = 0;
            this.setFrames(DEATH_FRAMES);
        }
    }

    public final void startFire() {
        // A press while the fire is already running changes nothing, so the fire animation and
        // counter do not restart.
        if (!attacking) {
            attacking = true;
            fireSprite.setFrames(ATTACK_FRAMES);
        }
    }

    public final void spawn() {
        this.owner.level.reset();
        verticalSpeed = 0;
        this.posY = 50;
        this.posX = this.owner.baseRange;

        // The spawn point drops two tiles per step, for at most rows/2 steps, and stops at the
        // first probe whose tile is -1. Example: with 12 rows and a tile size of 8 there are up to
        // 6 steps, from y 66 down to y 146.
        for (int i = 0; i < this.owner.level.rows / 2; ++i) {
            this.posY += 2 * TileMap.tileSize;
            this.updateDrawPos();
            if (this.owner.level.tileAt(drawX, drawY) == -1) {
                break;
            }
        }

        // The priority is set directly rather than through `setRising`, so a respawn also clears
        // the dying state.
        this.priority = 1;
        this.setFrames(RISE_FRAMES);
        this.owner.centerX = this.posX;
        this.owner.centerY = this.posY;
    }

    private void checkFallenOut() {
        // A dead dragon that falls far below the screen, twice its height, requests exit unless
        // the game is over.
        if (this.priority == 3 && this.posY > GameCanvas.height * 2 && !CombatScreen.gameOver) {
            this.owner.exitRequested = true;
        }
    }

    private void updateAction() {
        if (this.priority != 3) {
            // The reference compare on `FALL_FRAMES` stops the fall animation from restarting each
            // frame; `finished` comes from `nextFrame`.
            if (this.priority == 2 && this.finished && this.frames != FALL_FRAMES) {
                this.setFrames(FALL_FRAMES);
            }

            // A dying dragon no longer updates the probe point, but it still runs the fall-out
            // check below.
            this.updateDrawPos();
        }

        this.checkFallenOut();
    }

    private void updateSpeed() {
        this.speedCap = 8;
        if (this.priority == 1) {
            // Rising pulls speed toward -8 and falling toward +8; a reversal first drops by 6 per
            // tick. Example: speed 8 on rising goes 2, -4, -5 ... -8.
            if (verticalSpeed > 0) {
                verticalSpeed -= 6;
            } else if (Math.abs(verticalSpeed) < this.speedCap) {
                --verticalSpeed;
            }
        } else if (this.priority == 2) {
            if (verticalSpeed < 0) {
                verticalSpeed += 6;
            } else if (Math.abs(verticalSpeed) < this.speedCap) {
                ++verticalSpeed;
            }
        } else if (this.priority == 3) {
            verticalSpeed += 2;
        }

        this.posY += verticalSpeed;
    }

    public final void useDragonSheet() {
        this.image = dragonSheet;
    }

    private void updateDrawPos() {
        // The probe sits half a frame right of `posX` and half a frame above `posY`, shifted by
        // the current speed. Example: a 20×16 frame at (40, 100) with speed -3 gives the probe
        // (50, 89).
        drawX = this.posX + this.image.getWidth(this.frames[this.frame]) / 2;
        drawY = this.posY - this.image.getHeight(this.frames[this.frame]) / 2 + verticalSpeed;
    }

    public final void update() {
        try {
            // The tick count and speed advance before the frame step, and the fire timing runs
            // last.
            this.advanceTick();
            this.updateSpeed();
            this.nextFrame();
            if (attacking) {
                fireSprite.posX = this.posX;
                fireSprite.posY = this.posY;
                ++this.fireCounter;
                // The counter counts every update while attacking, so the fire lasts 101 updates
                // before it ends and bumps `owner.hitFlashTicks` once.
                if (this.fireCounter > this.fireDuration) {
                    this.burning = false;
                    attacking = false;
                    this.fireCounter = 0;
                    ++this.owner.hitFlashTicks;
                }
            }
        } catch (Exception ex) {
            System.out.println("error update user " + ex);
        }

    }

    public final void draw(Graphics graphics) {
        if (!attacking && !this.burning) {
            super.draw(graphics);
        } else {
            // The fire sprite steps its own frame here, so the fire animation is paced by draws,
            // not by updates.
            fireSprite.draw(graphics);
            fireSprite.nextFrame();
        }

        // State checks run after painting, so the animation switch and the fall-out exit happen in
        // the draw pass.
        this.updateAction();
    }
}
