import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    private int animTimer;
    private DirectGraphics directGraphics;
    private byte speed = 1;
    private Random random = new Random();
    private boolean running = true;
    private long startTime;
    private byte playerWidth;
    private int[][] sprites;
    private int[][] effects;
    private int[][] playerPos;
    private byte flag = 1;
    private byte cameraDirY = 0;
    private boolean paused = false;
    private byte bossState;
    private short monsterIndex;
    private byte[][] spriteSizes = new byte[][]{{10, 8, 5, 5}, {14, 12, 6, 6}, {22, 7, 7, 7}};
    private Image[] tileImages = null;
    private boolean blink = false;
    private int tick = 0;
    private boolean gameOver2 = false;
    private boolean bossDead = false;
    private byte difficulty = 3;
    private byte bombs = 0;
    private short eventTimer = 0;
    private short[] slots = {-1, -1, -1};

    private void updateActor(byte p, Graphics graph) {
        sprites[p][12] += 1;
        // Actors with slot 15 equal to 3 skip frame stepping. For all others, every frame change
        // also clears slot 22.
        if (sprites[p][15] != 3 && sprites[p][12] >= sprites[p][13] + (3)) {
            // The frame index runs from 0 to slot 6 inclusive. The image drawn is tileImages[type
            // + frame].
            sprites[p][5]++;
            if (sprites[p][5] > sprites[p][6]) {
                sprites[p][5] = 0;
            }
            sprites[p][22] = 0;
            sprites[p][12] = 0;
        }

        if (sprites[p][15] == 1) {
            sprites[p][16] = this.randomPositive();
            // May fire only while the actor's pixel x is at least slot 23 past the player's x.
            // Example: actor at 1000 tenths (100 px), player at 30, slot 23 of 60 gives 70 >= 60.
            if (sprites[p][23] <= (sprites[p][0] / 10) - playerPos[0][0]) {
                // bossState must be nonzero, or the remainder throws ArithmeticException.
                if (sprites[p][16] % bossState == 1) {
                    if (!blink) {
                        sprites[p][12] = 0;
                        // A nonzero slot 22 makes paintEntity draw the last frame (slot 6).
                        // Resetting slot 12 holds that frame for slot 13 + 3 ticks, until the step
                        // above clears it.
                        sprites[p][22] = 10;
                        this.enemyFire(p);
                    }
                }
            }
        } else if (sprites[p][15] == 2) {
            sprites[p][16] = sprites[p][16] + 1;
            // bossState / 2 rounds down, so with bossState 1 the counter test is always met.
            if (sprites[p][16] >= bossState / 2 && sprites[p][23] <= (sprites[p][0] / 10) - playerPos[0][0]) {
                if (!blink) {
                    // nextInt can be negative, and a negative remainder is always <= 1. This test
                    // therefore passes about two times in three.
                    if (this.random.nextInt() % 6 <= 1) {
                        this.enemyFire(p);
                    }
                    sprites[p][12] = 0;
                    sprites[p][22] = 10;
                }
                sprites[p][16] = 0;
            }
        } else if (!paused && !blink) {
            switch (sprites[p][2]) {
                case 0:
                    if (difficulty == 4) {
                        if (bombs == 2) {
                            bossDead = true;
                            // The two calls sweep from opposite ends. With eventTimer at 5 the
                            // indices are 5 and 61.
                            fireDirectedShot((int) p, 0, 0, (int) eventTimer, 30);
                            fireDirectedShot((int) p, 40, 0, 66 - eventTimer, 30);
                            advanceAttack(40);
                        } else if (bombs == 1) {
                            bossDead = true;
                            fireRadialBurst(p, 11, 9, 20);
                            advanceAttack(40);
                        } else if (bombs == 0) {
                            bossDead = true;
                            eventTimer++;
                            // In this phase the idle branch keeps bossDead true and fires nothing.
                            if (eventTimer >= 15) {
                                bombs = (byte) this.randomInt(3);
                                eventTimer = 0;
                            }
                        } else {
                            // playBossHit takes a pixel origin (x / 10), while spawnRadialShots is
                            // given raw tenths.
                            playBossHit(p, sprites[p][0] / 10 + 7, sprites[p][1] / 10, 40, 40);
                        }
                    } else if (difficulty == 3) {
                        flag = 2;
                        if (bombs == 2) {
                            bossDead = true;
                            fireDirectedShot((int) p, 0, 0, (int) eventTimer, 30);
                            fireDirectedShot((int) p, 40, 0, 66 - eventTimer, 30);
                            // advanceAttack also increments eventTimer, so this pattern moves two
                            // steps per tick. The shot index sweeps by 2 and the attack ends after
                            // 21 ticks, not 41.
                            eventTimer++;
                            advanceAttack(40);
                        } else if (bombs == 1) {
                            bossDead = true;
                            fireRadialBurst(p, 11, 9, 20);
                            advanceAttack(40);
                        } else if (bombs == 0) {
                            // Fires on idle ticks where eventTimer is 0 and 8.
                            if (eventTimer % 8 == 0) {
                                this.spawnDownShot(p, 0, 0, sprites[p][18]);
                            }
                            bossDead = false;
                            eventTimer++;
                            if (eventTimer >= 15) {
                                eventTimer = 0;
                                bombs = (byte) this.randomInt(3);
                            }
                        } else {
                            playBossHit(p, sprites[p][0] / 10 + 7, sprites[p][1] / 10, 40, 40);
                        }
                    } else if (difficulty == 2) {
                        if (bombs == 2) {
                            bossDead = true;
                            fireRadialBurst(p, 11, 9, 20);
                            advanceAttack(40);
                        } else if (bombs == 1) {
                            this.handleFall(p);
                        } else if (bombs == 0) {
                            if (eventTimer % 8 == 0) {
                                this.spawnDownShot(p, 0, 0, sprites[p][18]);
                            }
                            bossDead = false;
                            eventTimer++;
                            if (eventTimer >= 15) {
                                bombs = (byte) this.randomInt(3);
                                eventTimer = 0;
                                if (bombs == 1) {
                                    this.chaseTarget(p);
                                }
                            }
                        } else {
                            playBossHit(p, sprites[p][0] / 10 + 9, sprites[p][1] / 10 + 17, 30, 20);
                        }
                    } else if (difficulty == 1) {
                        if (bombs == 2) {
                            bossDead = true;
                            if (eventTimer % 2 == 0 && eventTimer > 10 && eventTimer < 30) {
                                fireShot((int) p, 0, 0, 32);
                            }
                            advanceAttack(40);
                        } else if (bombs == 1) {
                            this.handleFall(p);
                        } else if (bombs == 0) {
                            if (eventTimer % 8 == 0) {
                                this.spawnDownShot(p, 0, 0, sprites[p][18]);
                            }
                            bossDead = false;
                            eventTimer++;
                            if (eventTimer >= 15) {
                                bombs = (byte) this.randomInt(3);
                                eventTimer = 0;
                                if (bombs == 1) {
                                    this.chaseTarget(p);
                                }
                            }
                        } else {
                            // At this phase any other bombs value sets gameOver2 instead of
                            // calling playBossHit. gameOver2 also makes paintEntity draw slot-15-3
                            // actors with the normal images.
                            gameOver2 = true;
                        }
                    }
                    break;
                case 4:
                    if (difficulty == 3) {
                        if (bombs == 2) {
                            bossDead = true;
                            fireDirectedShot((int) p, 8, 0, (int) eventTimer, 30);
                            advanceAttack(40);
                        } else if (bombs == 1) {
                            bossDead = true;
                            if (eventTimer == 6 || eventTimer == 10 || eventTimer == 14) {
                                // Coordinates here stay in tenths, so +110 is 11 px below the
                                // actor's top.
                                this.spawnRadialShots(sprites[p][0], sprites[p][1] + 110, 6, p, 20);
                            }
                            advanceAttack(20);
                        } else if (bombs == 0) {
                            bossDead = false;
                            if (eventTimer > 8 && eventTimer % 5 == 0) {
                                this.spawnAimedProjectile(p, 0, 0);
                            }
                            eventTimer++;
                            if (eventTimer >= 20) {
                                eventTimer = 0;
                                bombs = (byte) this.randomInt(3);
                            }
                        } else {
                            playBossHit(p, sprites[p][0] / 10 + 7, sprites[p][1] / 10, 40, 40);
                        }
                    } else if (difficulty == 2) {
                        if (bombs == 2) {
                            bossDead = true;
                            if (eventTimer == 6 || eventTimer == 12 || eventTimer == 18) {
                                this.spawnRadialShots(sprites[p][0], sprites[p][1] + 110, 6, p, 20);
                            }
                            advanceAttack(28);
                        } else if (bombs == 1) {
                            this.handleFall(p);
                        } else if (bombs == 0) {
                            bossDead = false;
                            eventTimer++;
                            if (eventTimer >= 15) {
                                bombs = (byte) this.randomInt(3);
                                eventTimer = 0;
                                if (bombs == 1) {
                                    this.chaseTarget(p);
                                }
                            }
                        } else {
                            playBossHit(p, sprites[p][0] / 10 + 9, sprites[p][1] / 10 + 17, 30, 20);
                        }
                    } else if (difficulty == 1) {
                        // bombs 3 can only occur here, because this phase rolls randomInt(4). It
                        // waits 5 ticks, fires 12 shots with indices 0 to 11 at once, and returns
                        // to idle without advanceAttack.
                        if (bombs == 3) {
                            bossDead = true;
                            eventTimer++;
                            if (eventTimer > 4) {
                                for (int i = 0; i < 12; ++i) {
                                    fireDirectedShot((int) p, 0, 8, i, 30);
                                }
                                eventTimer = 0;
                                bombs = 0;
                            }
                        } else if (bombs == 2) {
                            bossDead = true;
                            if (eventTimer == 6 || eventTimer == 12 || eventTimer == 18) {
                                this.spawnRadialShots(sprites[p][0], sprites[p][1] + 110, 6, p, 20);
                            }
                            advanceAttack(28);
                        } else if (bombs == 1) {
                            this.handleFall(p);
                        } else if (bombs == 0) {
                            bossDead = false;
                            eventTimer++;
                            if (eventTimer >= 15) {
                                bombs = (byte) this.randomInt(4);
                                eventTimer = 0;
                                if (bombs == 1) {
                                    this.chaseTarget(p);
                                }
                            }
                        } else {
                            gameOver2 = true;
                        }
                    }
                    break;
                case 7:
                    // Only the actor marked with slot 22 == 1 by activateRandomSlot runs this
                    // pattern. These actors have slot 15 equal to 3, so the frame step at the top
                    // never clears that mark.
                    if (sprites[p][22] == 1) {
                        if (bombs == 8) {
                            bossDead = true;
                            fireDirectedShot((int) p, 2, 24, (int) eventTimer, 30);
                            fireDirectedShot((int) p, 2, 24, eventTimer + 6, 30);
                            advanceAttack(40);
                        } else if (bombs == 7) {
                            bossDead = true;
                            fireRadialBurst(p, 4, 24, 20);
                            advanceAttack(40);
                        } else if (bombs == 6) {
                            bossDead = true;
                            if (eventTimer % 2 == 0 && eventTimer > 8 && eventTimer < 30) {
                                fireShot((int) p, 0, 8, 32);
                            }
                            advanceAttack(40);
                        } else if (bombs == 5) {
                            bossDead = true;
                            if (eventTimer % 8 == 0) {
                                this.spawnAimedProjectile(p, 5, 10);
                            }
                            advanceAttack(25);
                        } else if (bombs == 4) {
                            bossDead = true;
                            if (eventTimer % 4 == 0) {
                                this.spawnDownShot(p, 5, 10, sprites[p][18]);
                            }
                            advanceAttack(25);
                        } else if (bombs == 3) {
                            bossDead = true;
                            if (eventTimer % 8 == 0) {
                                this.spawnDownShot(p, -8, 5, 11);
                            }
                            advanceAttack(25);
                        } else if (bombs == 2) {
                            bossDead = true;
                            if (eventTimer == 8 || eventTimer == 12 || eventTimer == 16 || eventTimer == 20) {
                                this.spawnItem(2, 31);
                            }
                            advanceAttack(25);
                        } else if (bombs == 1) {
                            bossDead = true;
                            // Uses the shared tick rather than eventTimer, so shots fall on every
                            // other frame regardless of when the attack began.
                            if (tick % 2 == 0) {
                                this.spawnEnemyShot(p, -1, 8);
                            }
                            advanceAttack(40);
                        } else if (bombs == 0) {
                            bossDead = false;
                            eventTimer++;
                            if (eventTimer >= 15) {
                                if (this.randomInt(2) == 0) {
                                    // eventTimer is not reset here. The newly marked actor's idle
                                    // branch therefore already sees 15 or more and rolls again on
                                    // its next update.
                                    this.activateRandomSlot();
                                } else {
                                    bombs = (byte) (this.randomInt(8) + 1);
                                    eventTimer = 0;
                                }
                            }
                        } else {
                            // Any other bombs value fades for about 31 ticks and then returns to
                            // idle without lowering difficulty.
                            eventTimer++;
                            this.startFade(10);
                            if (eventTimer > 30) {
                                bossDead = false;
                                eventTimer = 0;
                                bombs = 0;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * At the left edge (x <= 0) the actor bounces right, vertical motion stops and eventTimer
     * counts the touch. At the right edge (pixel x >= 128 minus slot 8), and only after a left
     * touch, it takes a random velocity with random signs and goes idle.
     */
    private void handleFall(byte p) {
        if (sprites[p][0] <= 0) {
            sprites[p][10] = this.abs(sprites[p][10]);
            sprites[p][11] = 0;
            eventTimer++;
        } else if ((sprites[p][0] / 10) >= 128 - sprites[p][8]) {
            if (eventTimer > 0) {
                sprites[p][10] = (10 + this.randomInt(10)) * ((this.randomInt(2) == 0) ? 1 : -1);
                sprites[p][11] = (10 + this.randomInt(10)) * ((this.randomInt(2) == 0) ? 1 : -1);
                sprites[p][17] = 0;
                // eventTimer is not cleared, so the next idle phase starts part-way toward 15.
                bombs = 0;
            }
        }
    }

    private void chaseTarget(byte p) {
        // Velocity is a third of the pixel gap to the player. Example: player x 60, actor at 300
        // tenths (30 px) gives 10.
        sprites[p][10] = ((playerPos[0][0] - (sprites[p][0] / 10)) / 3);
        sprites[p][11] = ((playerPos[0][1] - (sprites[p][1] / 10)) / 3);
        // handleFall and playBossHit set slot 17 back to 0.
        sprites[p][17] = 2;
    }

    private void activateRandomSlot() {
        for (int i = 0; i < 3; ++i) {
            // Slot value -2 means no actor. Any other value is used as an index into sprites, so
            // the -1 defaults must be replaced before this runs or the access throws.
            if (slots[i] != -2) {
                sprites[slots[i]][22] = 0;
            }
        }
        boolean flag1 = true;
        // Loops until it draws a slot that is not -2. If all three slots are -2 it never ends.
        while (flag1) {
            short wIndex = slots[this.randomInt(3)];
            if (wIndex != -2) {
                sprites[wIndex][22] = 1;
                bossDead = false;
                flag1 = false;
            }
        }
    }

    private void fireRadialBurst(byte p, int offX, int offY, int timer) {
        // Four volleys six ticks apart, with the count falling 4, 3, 2, 1. Offsets are in pixels
        // and are scaled by 10 to the tenths held in slots 0 and 1.
        if (eventTimer == 6) {
            this.spawnRadialShots(sprites[p][0] + offX * 10, sprites[p][1] + offY * 10, 4, p, timer);
        } else if (eventTimer == 12) {
            this.spawnRadialShots(sprites[p][0] + offX * 10, sprites[p][1] + offY * 10, 3, p, timer);
        } else if (eventTimer == 18) {
            this.spawnRadialShots(sprites[p][0] + offX * 10, sprites[p][1] + offY * 10, 2, p, timer);
        } else if (eventTimer == 24) {
            this.spawnRadialShots(sprites[p][0] + offX * 10, sprites[p][1] + offY * 10, 1, p, timer);
        }
    }

    /**
     * Ends the attack once eventTimer passes t. The check follows the increment, so
     * advanceAttack(40) lets the caller's tests see eventTimer 0 to 40 (41 ticks) when the attack
     * started at 0.
     */
    private void advanceAttack(int t) {
        eventTimer++;
        if (eventTimer > t) {
            eventTimer = 0;
            bombs = 0;
        }
    }

    /**
     * Spawns particles every third tick. After 41 ticks it lowers difficulty by one. Once
     * difficulty reaches 0, no branch of types 0 or 4 matches and the actor does nothing further
     * here.
     */
    private void playBossHit(byte p, int originX, int originY, int v1, int v2) {
        eventTimer++;
        this.startFade(15);
        if (eventTimer % 3 == 0) {
            this.spawnParticles(originX, originY, v1, v2);
        }
        if (eventTimer > 40) {
            bossDead = false;
            eventTimer = 0;
            bombs = 0;
            difficulty--;
            sprites[p][17] = 0;
        }
    }

    private void paintEntity(Graphics graph, byte p) {
        // Actors with slot 15 equal to 3 are drawn by drawPlayerSprite unless gameOver2 is set.
        if (sprites[p][15] != 3 || gameOver2) {
            if (sprites[p][2] == 5) {
                // Type 5 ignores slot 22 and always shows its running frame, centred on the width
                // of its base image.
                graph.drawImage(tileImages[sprites[p][2] + sprites[p][5]], sprites[p][0] / 10 + ((tileImages[sprites[p][2]].getWidth() - tileImages[sprites[p][2] + sprites[p][5]].getWidth()) / 2), sprites[p][1] / 10, 20);
            } else if (sprites[p][22] == 0) {
                if (sprites[p][14] == -1) {
                    graph.drawImage(tileImages[sprites[p][2] + sprites[p][5]], sprites[p][0] / 10, sprites[p][1] / 10, 20);
                } else {
                    // 20 is TOP|LEFT. 8192 is DirectGraphics.FLIP_HORIZONTAL, used whenever slot
                    // 14 is not -1.
                    directGraphics.drawImage(tileImages[sprites[p][2] + sprites[p][5]], sprites[p][0] / 10, sprites[p][1] / 10, 20, 8192);
                }
            } else if (sprites[p][14] == -1) {
                // Frames narrower than tileImages[type] are shifted right by half the difference.
                // Example: a base 20 px wide and a frame 14 px wide give x + 3.
                graph.drawImage(tileImages[sprites[p][2] + sprites[p][6]], sprites[p][0] / 10 + ((tileImages[sprites[p][2]].getWidth() - tileImages[sprites[p][2] + sprites[p][6]].getWidth()) / 2), sprites[p][1] / 10, 20);
            } else {
                directGraphics.drawImage(tileImages[sprites[p][2] + sprites[p][6]], sprites[p][0] / 10 + ((tileImages[sprites[p][2]].getWidth() - tileImages[sprites[p][2] + sprites[p][6]].getWidth()) / 2), sprites[p][1] / 10, 20, 8192);
            }
        } else {
            this.drawPlayerSprite(graph, p);
        }
    }

    private boolean isOutOfBounds(int x, int y, int margin, int margin2) {
        // The screen is 128 × 128. Only the left and top edges get a margin, and x or y equal to
        // 128 still counts as inside.
        return y > 128 || y < -margin2 || x > 128 || x < -margin;
    }

    private void initEntityType(int type, short index, int param2) {
        // Every call resets animTimer to 16, whatever the type.
        animTimer = 16;
        int row = 0;
        // Per-type stats copied into the entity's slots 13, 3, 15, 18, 19, 20, 21, 6 and 23
        short[][] data = {
                {1, 350, 2, 30, 50, 20, 10, 1, 60},
                {1, 20, 1, 30, 10, 10, 10, 1, 60},
                {2, 20, 1, 30, 50, 20, 10, 0, 60},
                {1, 800, 2, 25, 500, 20, 0, 1, 60},
                {1, 20, 1, 31, 10, 10, 20, 0, 60},
                {2, 2000, 2, 32, 700, 20, 10, 1, 60},
                {2, 90, 1, 25, 25, 20, 10, 1, 60},
                {2, 12000, 3, 25, 1500, 25, 20, 0, 0},
                {2, 16000, 3, 31, 2800, 33, 20, 0, 0},
                {2, 4000, 3, 31, 3200, 33, 10, 0, 1}
        };

        // param2 from 17 to 19 selects rows 7 to 9 and records index in monsterIndex. A type with
        // no case keeps row 0 in either branch.
        if (param2 >= 17 && param2 <= 19) {
            switch (type) {
                case 0: row = 8; break;
                case 4: row = 7; break;
                case 7: row = 9; break;
                default: break;
            }
            monsterIndex = index;
        } else {
            switch (type) {
                case 0: row = 0; break;
                case 2: row = 1; break;
                case 4: row = 2; break;
                case 5: row = 3; break;
                case 7: row = 4; break;
                case 8: row = 5; break;
                case 10: row = 6; break;
                default: break;
            }
        }

        sprites[index][13] = data[row][0];
        sprites[index][3] = data[row][1];
        sprites[index][15] = data[row][2];
        sprites[index][18] = data[row][3];
        sprites[index][19] = data[row][4];
        sprites[index][20] = data[row][5];
        sprites[index][21] = data[row][6];
        // Slot 6 is the last frame index, so rows with 0 here show a single frame.
        sprites[index][6] = data[row][7];
        sprites[index][23] = data[row][8];
    }
}
