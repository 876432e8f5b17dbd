import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    private int tracePoint;
    private boolean active = true;
    private byte[] counters = new byte[]{(byte) (1), (byte) (1)};
    private byte gunOffsetX;
    private byte playerHeight;
    private byte shotWidth = 10;
    private byte shotHeight = 3;
    private int enemyCount = 0;
    private short burstTimer = 0;
    private byte weaponKind;
    private int[][] enemyShots;
    private int[][] playerShots;
    private int[][] enemies;
    private int[][] players;
    private byte flag = 1;
    private byte shotLevel = 1;
    private short speedA;
    private short speedB;
    private boolean halted = false;
    private boolean wipeActive = false;
    private int hitX = 0;
    private byte phase;
    private short shotCounter = 0;
    private byte[][] sizeTable = {{10, 8, 5, 5}, {14, 12, 6, 6}, {22, 7, 7, 7}};
    private Image[] shotImages = null;
    private Image[] enemyImages = null;
    private Image[] specialImages = null;
    private boolean bossActive = false;
    private boolean paused = false;
    private boolean burstActive = false;
    private int ceiling = 32000;
    private int enemyShotCounter = 0;
    private int spawnedCount = 0;
    private boolean ready = true;
    private boolean showTarget = true;
    private byte targetIndex = -1;
    private short[] slots = {-1, -1, -1};
    private byte selection = -1;

    private void spawnWave(int kind, int pattern) {
        tracePoint = 17;
        int spawned = 0;
        int maxCount;
        // Patterns 0..18 place one enemy, so the spawned-based formulas in cases 5 and 6 always
        // see spawned == 1. Patterns 31..41 place two, so spawned is 1 or 2 there.
        if (pattern >= 0 && pattern <= 18) {
            maxCount = 1;
        } else if (pattern >= 31 && pattern <= 41) {
            maxCount = 2;
        } else if (pattern == 52 || pattern == 51) {
            maxCount = 5;
        } else if(pattern==81){
            maxCount= 8;
        } else if(pattern==19){
        	maxCount = 3;
        } else {
            maxCount = 1;
        }
        // Any exception, such as a zero divisor in cases 15, 16 or 40 or a missing image, is
        // printed and ends the wave. Rows already filled stay active.
        try {
            // Scans the 25-row enemy table for free rows (column 4 == -1). Each free row counts
            // toward spawned, and the wave ends once spawned passes maxCount, so a full table
            // yields fewer enemies without any error.
            for (int slot = 0; slot < 25; slot++) {
                if (enemies[slot][4] == -1) {
                    spawned++;
                    if (spawned > maxCount) {
                        return;
                    }
                    spawnedCount++;
                    enemies[slot][2] = kind;
                    enemies[slot][4] = 1;
                    enemies[slot][5] = 0;
                    enemies[slot][7] = pattern;
                    // Patterns 17..19 and 92..94 take their size from the first special image. All
                    // other patterns use the per-kind enemy image, which is loaded on first use.
                    if(pattern>=17 && pattern<=19 || pattern >= 92  && pattern<=94){
                    	enemies[slot][8] = specialImages[0].getWidth();
					    enemies[slot][9] = specialImages[0].getHeight();
                    } else {
                    	if(enemyImages[kind]==null){
							loadEnemyImages();
						}
                        enemies[slot][8] = enemyImages[kind].getWidth();
					    enemies[slot][9] = enemyImages[kind].getHeight();
                    }
                    enemies[slot][16] = randomInt(5);
                    // Column 13 is read only after this call, so speed and column 12 depend on
                    // what initEntityType leaves in it. For example, column 13 = 1 gives speed
                    // (1+2)*10 = 30.
                    initEntityType(kind, (short) slot, pattern);
                    enemies[slot][17] = 0;
                    enemies[slot][14] = -1;
                    enemies[slot][22] = 0;
                    int speed = (enemies[slot][13] + 2) * 10;
                    enemies[slot][12] = randomInt(enemies[slot][13] + 3);
                    switch (pattern) {
                        case 0:
                            // Positions are in tenths of a pixel on a 128-pixel screen, so 1280 is
                            // the right edge. Columns 10 and 11 are the x and y steps per tick.
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = randomInt(12) * 100;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -1 * flag * 10;
                            enemies[slot][17] = 20;
                            break;
                        case 1:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = (128 - enemies[slot][9]) * 10;
                            enemies[slot][11] = -speed;
                            enemies[slot][10] = -speed;
                            enemies[slot][17] = 20;
                            break;
                        case 2:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = 0;
                            enemies[slot][11] = speed;
                            enemies[slot][10] = -speed;
                            enemies[slot][17] = 20;
                            break;
                        case 3:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = 0;
                            // Integer division truncates before the multiply. With speed 30, the y
                            // step is 20/3*2 = 12 and the x step is -30/3*2 = -20.
                            enemies[slot][11] = (speed - 10) / 3 * 2;
                            enemies[slot][10] = -speed / 3 * 2;
                            break;
                        case 4:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = 1180;
                            enemies[slot][11] = (-speed + 10) / 3 * 2;
                            enemies[slot][10] = -speed / 3 * 2;
                            break;
                        case 5:
                            enemies[slot][0] = 1280 + (128 - enemies[slot][8]) * 10 * (spawned - 1) / 2;
                            enemies[slot][1] = (128 - enemies[slot][9]) * 10 * spawned / 2;
                            enemies[slot][11] = -speed;
                            enemies[slot][10] = -(speed - 2 * (enemies[slot][13] + 2));
                            break;
                        case 6:
                            enemies[slot][0] = 1280 + (128 - enemies[slot][8]) * 10 * (spawned - 1) / 2;
                            enemies[slot][1] = (128 - enemies[slot][9]) * 10 * (2 - spawned) / 2;
                            enemies[slot][11] = speed;
                            enemies[slot][10] = -(speed - 2 * (enemies[slot][13] + 2));
                            break;
                        case 7:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = (128 - enemies[slot][9]) * 10;
                            enemies[slot][11] = -speed;
                            enemies[slot][10] = -(speed - 6 * (enemies[slot][13] + 2));
                            break;
                        case 8:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = 0;
                            enemies[slot][11] = speed;
                            enemies[slot][10] = -(speed - 6 * (enemies[slot][13] + 2));
                            break;
                        case 9:
                            enemies[slot][0] = (128 - enemies[slot][8]) * 10;
                            enemies[slot][1] = 1280;
                            enemies[slot][11] = -speed * 2;
                            enemies[slot][10] = -speed / 2;
                            break;
                        case 10:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = randomInt(128 - enemies[slot][9]) * 10;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            enemies[slot][17] = 15;
                            break;
                        case 11:
                            enemies[slot][0] = 1280 - enemies[slot][8] * 10;
                            enemies[slot][1] = randomInt(128 - enemies[slot][9]) * 10;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -30;
                            enemies[slot][17] = -1;
                            break;
                        case 12:
                            enemies[slot][0] = 1270;
                            enemies[slot][1] = randomInt(128 - enemies[slot][9]) * 10;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -20;
                            enemies[slot][17] = 20;
                            break;
                        case 13:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = 0;
                            enemies[slot][11] = speed / 3 * 2;
                            enemies[slot][10] = -speed;
                            break;
                        case 14:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = (128 - enemies[slot][9]) * 10;
                            enemies[slot][11] = -speed / 3 * 2;
                            enemies[slot][10] = -speed;
                            break;
                        case 15:
                            enemies[slot][0] = (128 - enemies[slot][8]) * 5;
                            enemies[slot][1] = 0;
                            enemies[slot][11] = speed * 2 / 3;
                            enemies[slot][10] = 0;
                            // Column 17 is the number of ticks needed to fall half the free
                            // height. With height 28 and speed 30, the y step is 20 and 500/20 =
                            // 25 ticks.
                            enemies[slot][17] = (128 - enemies[slot][9]) * 5 / enemies[slot][11];
                            break;
                        case 16:
                            enemies[slot][0] = (128 - enemies[slot][8]) * 5;
                            enemies[slot][1] = (128 - enemies[slot][9]) * 10;
                            enemies[slot][11] = -speed * 2 / 3;
                            enemies[slot][10] = 0;
                            // The y step is negative here, so the leading minus keeps the tick
                            // count positive.
                            enemies[slot][17] = -(128 - enemies[slot][9]) * 5 / enemies[slot][11];
                            break;
                        case 17:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = (128 - enemies[slot][9]) * 5;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            enemies[slot][17] = 0;
                            // Patterns 17 to 19 copy the new enemy's column 3 into enemyCount, so
                            // the last enemy placed wins.
                            enemyCount = enemies[slot][3];
                            break;
                        case 18:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = 830;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            enemies[slot][17] = 0;
                            enemyCount = enemies[slot][3];
                            break;
                        case 19:
                            // Up to three enemies are placed at 10, 30 and 50 pixels. Column 23
                            // and slots[] record each one's position in the group, and only the
                            // middle one gets column 22 = 1. maxCount is 3 for pattern 19, which
                            // keeps spawned-1 inside slots.
                            if (spawned == 1) {
                                enemies[slot][1] = 100;
                            } else if (spawned == 2) {
                                enemies[slot][1] = 300;
                                enemies[slot][22] = 1;
                            } else if (spawned == 3) {
                                enemies[slot][1] = 500;
                            }
                            enemies[slot][23] = spawned-1;
                            slots[spawned-1] = (short) slot;
                            enemies[slot][0] = 1180;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            enemies[slot][17] = 0;
                            enemyCount = enemies[slot][3];
                            break;
                        case 20:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = (128 - enemies[slot][9]) / 5 * 10;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            // Column 10 is negative, so the minus gives the positive number of
                            // ticks to cross a third of the free width. With width 28 and speed
                            // 30, that is -1000/3/-30 = 11.
                            enemies[slot][17] = -(128 - enemies[slot][8]) * 10 / 3 / enemies[slot][10];
                            break;
                        case 21:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = (128 - enemies[slot][9]) / 5 * 4 * 10;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            enemies[slot][17] = -(128 - enemies[slot][8]) * 10 / 3 / enemies[slot][10];
                            break;
                        case 22:
                            enemies[slot][0] = (128 - enemies[slot][8]) * 10;
                            enemies[slot][1] = randomInt(128 - enemies[slot][9]) * 10;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            enemies[slot][17] = -4;
                            break;
                        case 23:
                            enemies[slot][0] = (128 - enemies[slot][8]) * 10;
                            enemies[slot][1] = (128 - enemies[slot][9]) * 10 / 4 * randomInt(4);
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            enemies[slot][17] = 0;
                            break;
                        case 31:
                            enemies[slot][0] = 1280;
                            // spawned 1 sits speedA pixels above centre and spawned 2 sits speedA
                            // pixels below it. With speedA 20 and height 10, the rows start at 390
                            // and 790.
                            enemies[slot][1] = (((spawned * 2) - 3) * speedA + 64 - enemies[slot][9] / 2) * 10;
                            enemies[slot][11] = speed;
                            enemies[slot][10] = -speed;
                            enemies[slot][17] = -3;
                            break;
                        case 32:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = (((spawned * 2) - 3) * speedB + 64 - enemies[slot][9] / 2) * 10;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            break;
                        case 33:
                            // The first enemy starts at the top and moves down, and the second
                            // starts at 1280 and moves up. Case 34 mirrors this.
                            enemies[slot][1] = 128 * (spawned - 1) * 10;
                            enemies[slot][0] = 1280 - randomInt((128 - enemies[slot][8]) / 2) * 10 - 100;
                            enemies[slot][11] = speed * (spawned <= 1 ? 1 : -1);
                            enemies[slot][10] = 0;
                            break;
                        case 34:
                            enemies[slot][1] = 128 * (2 - spawned) * 10;
                            enemies[slot][0] = 1280 - randomInt((128 - enemies[slot][8]) / 2) * 10 - 100;
                            enemies[slot][11] = speed * (spawned <= 1 ? -1 : 1);
                            enemies[slot][10] = 0;
                            break;
                        case 35:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = (25 + (spawned - 1) * 128 / 5 * 3 - enemies[slot][9] / 2) * 10;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            break;
                        case 36:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = (50 + (spawned - 1) * 128 / 5 - enemies[slot][9] / 2) * 10;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            break;
                        case 37:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = (25 + (spawned - 1) * 128 / 5 * 3 - enemies[slot][9] / 2) * 10;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            break;
                        case 38:
                            enemies[slot][1] = (spawned - 1) * (128 - enemies[slot][9]) * 10;
                            enemies[slot][0] = 1000;
                            enemies[slot][11] = speed * (spawned == 1 ? 1 : -1);
                            enemies[slot][10] = -speed;
                            break;
                        case 39:
                            enemies[slot][0] = 1280;
                            enemies[slot][1] = (50 + (spawned - 1) * 128 / 5 - (2 - spawned) * enemies[slot][9] / 2) * 10;
                            enemies[slot][11] = 0;
                            enemies[slot][10] = -speed;
                            break;
                        case 40:
                            enemies[slot][0] = 0;
                            enemies[slot][1] = (spawned - 1) * (128 - enemies[slot][9]) * 10;
                            enemies[slot][11] = (-2 * spawned + 3) * speed / 2;
                            enemies[slot][10] = speed / 2;
                            // With spawned 1 the y step is +speed/2 and with spawned 2 it is
                            // -speed/2. abs keeps the tick count positive for both.
                            enemies[slot][17] = abs((128 - enemies[slot][9]) * 5 / enemies[slot][11]) - 4;
                            break;
                        case 41:
                            enemies[slot][0] = (128 - enemies[slot][8]) * 5;
                            enemies[slot][1] = (spawned - 1) * (128 - enemies[slot][9]) * 10;
                            enemies[slot][11] = (-2 * spawned + 3) * speed / 3 * 2;
                            enemies[slot][10] = 0;
                            enemies[slot][17] = 15;
                            break;
                        case 51:
                            byte[] offsets = new byte[]{5, 0, 10, 0, 10, 5, 10, 10, 5, 10};
                            // The offsets come in x,y pairs for spawned 1..5, and the 10-entry
                            // table covers the 5 enemies maxCount allows for pattern 51.
                            enemies[slot][0] = (128 - enemies[slot][8]) * offsets[(spawned - 1) * 2];
                            enemies[slot][1] = (128 - enemies[slot][8]) * offsets[(spawned - 1) * 2 + 1];

                            switch (spawned) {
                                case 1:
                                    enemies[slot][11] = speed;
                                    enemies[slot][10] = 0;
                                    break;
                                case 2:
                                    enemies[slot][11] = speed * 14 / 10;
                                    enemies[slot][10] = -speed * 14 / 10;

                                    break;
                                case 3:
                                    enemies[slot][11] = 0;
                                    enemies[slot][10] = -speed;
                                    break;
                                case 4:
                                    enemies[slot][11] = -speed * 14 / 10;
                                    enemies[slot][10] = -speed * 14 / 10;
                                    break;
                                case 5:
                                    enemies[slot][11] = -speed;
                                    enemies[slot][10] = 0;
                                    break;
                            }
                            break;
                        case 90:
                            enemies[slot][0] = 128;
                            enemies[slot][1] = (128 - enemies[slot][9]) / 2;
                            enemies[slot][11] = 0;
                            enemies[slot][6] = 0;
                            enemies[slot][15] = 1;
                            break;
                        case 91:
                            enemies[slot][0] = 128 + 20;
                            enemies[slot][1] = 64 + (randomInt(20) - 10);
                            enemies[slot][11] = 0;
                            enemies[slot][6] = 1;
                            enemies[slot][15] = 1;
                            break;
                        case 92:
                            enemies[slot][0] = 128 + 30;
                            enemies[slot][1] = (128 - enemies[slot][9]) / 2;
                            enemies[slot][11] = 0;
                            enemies[slot][6] = 0;
                            enemies[slot][15] = 3;
                            break;
                        case 93:
                            enemies[slot][0] = 128 + 80;
                            enemies[slot][1] = (128 - enemies[slot][9]) / 2;
                            enemies[slot][11] = 0;
                            enemies[slot][6] = 0;
                            enemies[slot][15] = 3;
                            break;
                        case 94:
                            enemies[slot][0] = 128 + 120;
                            enemies[slot][1] = (128 - enemies[slot][9]) / 2;
                            enemies[slot][11] = 0;
                            enemies[slot][6] = 0;
                            enemies[slot][15] = 3;
                            break;
                        case 95:
                            enemies[slot][0] = 128 + 50;
                            enemies[slot][1] = (64 + 30) + (randomInt(20) - 10);
                            enemies[slot][11] = 0;
                            enemies[slot][6] = 1;
                            enemies[slot][15] = 1;
                            break;
                        case 96:
                            enemies[slot][0] = 128 + 70;
                            enemies[slot][1] = (64 + 40) + (randomInt(20) - 10);
                            enemies[slot][11] = 0;
                            enemies[slot][6] = 1;
                            enemies[slot][15] = 1;
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateShake() {
        tracePoint = 3400;
        // A burst fires on even timer values only, so it fires every other tick. Halting or
        // pausing freezes the timer, and the burst ends once the timer drops below zero.
        if (burstActive && !halted && !paused) {
            if (burstTimer % 2 == 0) {
                firePlayerShot();
            }
            burstTimer--;
            if (burstTimer < 0) {
                burstTimer = 0;
                burstActive = false;
            }
        }
    }

    /**
     * draw screen wipe animation
     */
    private short drawWipe(Graphics g, int mode, short step, int delta) {
        // The caller must store the returned step. Once it passes 16, the wipe is marked finished
        // and nothing is drawn on that call.
        short next = (short) (step + delta);
        switch (mode) {
            case 0:
                if (next > 16) {
                    wipeActive = false;
                } else {
                    // 17 bands spaced 16 pixels apart each shrink by one pixel per step, so the
                    // screen uncovers from the top of each band.
                    for (int row = 0; row <= 16; row++) {
                        g.setColor(0x00000000);
                        g.fillRect(0, 16 * row, 128, (16 - next));
                    }

                }
                break;
            case 7:
                g.setColor(0);
                if (next > 16) {
                    wipeActive = false;
                } else {
                    for (int row = 0; row <= 16; row++) {
                        for (int col = 0; col <= 16; col++) {
                            g.fillRect(16 * col, 16 * row, (16 - next), (16 - next * 128 / 128));
                        }
                    }
                }
                break;
            default:
                break;
        }
        return next;
    }

    private void drawHud(Graphics g) {
        tracePoint = 3971;
        drawPlayerShots(g);
        // The aim line is drawn only for weapon kind 8 and never during a boss, a burst or a
        // pause. It is drawn after the player shots and before the enemy shots, so enemy shots
        // appear on top.
        if(!bossActive && !burstActive && !paused && showTarget && weaponKind == 8) {
			findTarget();
            if(targetIndex == -1) {
                // With no target, the line ends at x 138, past the 128-pixel screen width.
                drawScrollingBackground(g, players[0][0] + gunOffsetX - 2, players[0][1], 138);
            } else {
                computeHitBox(targetIndex);
				drawScrollingBackground(g, players[0][0] + gunOffsetX - 2, players[0][1], hitX);
            }
		}
        drawEnemyShots(g);
    }

    private void drawEnemyShots(Graphics g) {
        tracePoint = 3977;
        for (short shot = 0; shot < 50; shot++) {
            if (enemyShots[shot][2] == -1) continue;
            // Anchor 20 is Graphics.TOP | Graphics.LEFT. The shot is drawn before it moves, so it
            // appears at the previous tick's position.
            g.drawImage(shotImages[enemyShots[shot][3]], enemyShots[shot][0] / 10, enemyShots[shot][1] / 10, 20);
            if (!paused) {
                enemyShots[shot][0] = enemyShots[shot][0] + enemyShots[shot][4];
                enemyShots[shot][1] = enemyShots[shot][1] + enemyShots[shot][5];
            }
            // A shot that leaves the screen is freed by setting column 2 to -1, and the next spawn
            // can reuse its slot.
            if (enemyShots[shot][1] / 10 <= 0 || enemyShots[shot][1] / 10 > 128) enemyShots[shot][2] = -1;
            if (enemyShots[shot][0] / 10 <= 0 || enemyShots[shot][0] / 10 >= 128) enemyShots[shot][2] = -1;
        }
    }

    private void drawPlayerShots(Graphics g) {
        tracePoint = 4074;
        for (short shot = 0; shot < 100; shot++) {
            if (playerShots[shot][2] == -1) continue;
            // Shots of kind 100 neither move nor draw here but are still bounds-checked. While
            // paused, player shots are not drawn.
            if (!paused && playerShots[shot][3] != 100) {
                playerShots[shot][0] += playerShots[shot][4];
                playerShots[shot][1] += playerShots[shot][5];
                g.drawImage(shotImages[playerShots[shot][3]], playerShots[shot][0] / 10, playerShots[shot][1] / 10, 20);
            }
            if (isOutOfBounds(playerShots[shot][0] / 10, playerShots[shot][1] / 10, shotWidth, shotHeight)) {
                playerShots[shot][2] = -1;
            }
        }
    }

    private void firePlayerShot() {
        byte[][] directions = new byte[][]{
                {(byte) (23), (byte) (19)},
                {(byte) (26), (byte) (15)},
                {(byte) (28), (byte) (10)},
                {(byte) (29), (byte) (5)},
                {(byte) (30), (byte) (0)},
                {(byte) (29), (byte) (-5)},
                {(byte) (28), (byte) (-10)},
                {(byte) (26), (byte) (-15)},
                {(byte) (23), (byte) (-19)},
        };

        // The index sweeps back and forth across the fan: directions.length is 9, so the modulus
        // is 17, counter % 17 - 8 runs from -8 to 8, and abs gives 8,7,...,0,1,...,8. Each row is
        // roughly 30 tenths of a pixel long, about 3 pixels per tick.
        int index = abs(shotCounter % ((directions.length * 2) - 1) - directions.length + 1);
        shotCounter += 1;
        // The reset keeps the short counter well below its 32767 limit. 10000 % 17 is 4, so the
        // sweep jumps to a new angle at the wrap.
        if (shotCounter > 10000) {
            shotCounter = 0;
        }

        // Only the first free slot of the 100 is used. If every slot is busy, no shot is fired,
        // but the sweep counter has already advanced.
        for (short shot = 0; shot < 100; shot++) {
            if (playerShots[shot][2] != -1) continue;
            playerShots[shot][2] = 1;
            playerShots[shot][3] = 25;
            // The shot leaves from the gun offset at half the player's height, converted to tenths
            // of a pixel.
            playerShots[shot][1] = (players[0][1] + playerHeight / 2) * 10;
            playerShots[shot][0] = (players[0][0] + gunOffsetX) * 10;
            // Column 6 grows by 30 per shot level: level 1 gives 90 and level 2 gives 120.
            playerShots[shot][6] = 90 + 30 * (shotLevel - 1);
            playerShots[shot][7] = 110;
            playerShots[shot][4] = directions[index][0];
            playerShots[shot][5] = directions[index][1];
            return;
        }
    }

    private void spawnEnemyShot(int agent, int locationX, int locationY) {
        byte[][] directions = new byte[][]{
                {(byte) (23), (byte) (19)},
                {(byte) (26), (byte) (15)},
                {(byte) (28), (byte) (10)},
                {(byte) (29), (byte) (5)},
                {(byte) (30), (byte) (0)},
                {(byte) (29), (byte) (-5)},
                {(byte) (28), (byte) (-10)},
                {(byte) (26), (byte) (-15)},
                {(byte) (23), (byte) (-19)},};

        // Uses the same 17-step sweep as the player's fan. This method only reads
        // enemyShotCounter, so the angle changes only when that counter changes.
        int index = abs(enemyShotCounter % ((directions.length * 2) - 1) - directions.length + 1);
        for (byte slot = 0; slot < 50; slot++) {

            if (enemyShots[slot][2] == -1) {
                enemyShots[slot][6] = enemies[agent][20];
                enemyShots[slot][3] = 32;
                enemyShots[slot][0] = enemies[agent][0] + (locationX * 10);
                // Height * 5 is half the enemy's height in tenths of a pixel, so the offset is
                // measured from the enemy's vertical middle.
                enemyShots[slot][1] = enemies[agent][1] + enemies[agent][9] * 5 + (locationY * 10);

                // Negating x sends the shot leftward, toward the player side.
                enemyShots[slot][4] = -(directions[index][0]);
                enemyShots[slot][5] = directions[index][1];
                enemyShots[slot][2] = 1;
                // Setting slot to 50 ends the loop after one shot. If no slot is free, the shot is
                // dropped.
                slot = 50;
            }

        }
    }
}
