import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable  {

    private boolean running = true;
    private TileMap player = null;
    private Sound sound;
    private int combo2 = 0;
    private byte speed = 1;
    private Image
            backImage = null,
            cursorImage = null;

    private byte helpPage;
    private byte armor;
    private byte stage = 0;
    private int[] highScores = {200, 100, 50, 40, 20};
    private String[] highScoreNames = {"WWW", "WWW", "WWW", "WWW", "WWW"};
    private byte playerWidth;
    private byte playerHeight;
    private byte hitHeight =3;
    private byte bulletType;
    private int[][] enemyData;
    private int[][] playerShots;
    private int[][] sprites;
    private int[][] effects;
    private int[][] bullets;
    private byte[][] drops = (byte[][])null;
    private int[][] playerPos;
    private short[] levelData;
    private int bonus = 0;
    private int lastScore = 0;
    private byte formation=1;
    private byte caseFlag=0;
    private byte wave=0;
    private byte blinkTimer = 0;
    private short combo=0;
    private boolean paused=false;

    private byte doFlag=0;
    private boolean animating = false;
  
    private int hitX = 0;
    private int hitY = 0;
    private int hitW = 0;
    private int hitH = 0;

    private byte cooldown=-1;
    private int digit;
    private int count;
    private int pendingStage;
    private byte dropCount=0;
    private short bonus2 = 0;
    /**
     * Player hit box per caseFlag as {x offset, y offset, width, height} in pixels from playerPos;
     * caseFlag must stay 0 to 2.
     */
    private byte[][] spriteSizes={{10 ,8,5,5},{14 ,12,6,6},{22,7,7,7}};
    // twelve evenly spaced direction vectors of length 30
    byte[][] directions = {
        {30, 0},
        {26, 15},
        {15, 26},
        {0, 30},
        {-15, 26},
        {-26, 15},
        {-30, 0},
        {-26, -15},
        {-15, -26},
        {0, -30},
        {15, -26},
        {26, -15}};
    private Image[]
        backgroundImages = null,
        bulletImages = null;
			
    private byte leftLives = 2;
    private byte ammo=3;
    private long elapsedTime = 0L;
    private byte maxHits=6;
    private boolean bossActive = false;
    private boolean blink = false;
    private int highScore = 32000;
    private int tick = 0;
    private int comboCount = 0;
    private int killCount = 0;
    private int elapsed = 0;
    private byte phaseCounter = 0;
    private boolean gameOver2 = false;
    private boolean musicOn = true;
    private boolean dead = false;
    private boolean bossDead = false;
    private byte chapter = 1;
    private boolean allKilled = false;
    private boolean active=true;
    private byte activeSlot = -1;
    private byte bombs=0;
    private short eventTimer = 0;
    private short []bpos={-1,-1,-1};
    private int animTimer;
			
    // spawns the player's shots in free slots, laid out by the current formation
    private void fireShots() {
        animTimer = 19;
        int shot = 0;
        int offset = 0;
        pendingStage++;
        short slot = 0;
        // Slots whose [2] is -1 are free, and setting [2] to 1 last claims one. Formation 1 fills
        // two slots and formation 2 fills four, or fewer if the pool runs out.
        for(; slot < 100; slot++) {
            if(playerShots[slot][2] == -1) {
                playerShots[slot][5] = 0;
                playerShots[slot][4] =10*maxHits;
                switch(formation) {
                    case 1: 
                        // Shot coordinates are in tenths of a pixel. With hitHeight 3 the two
                        // shots sit 3 px above and 1 px below the player's middle.
                        playerShots[slot][1] = 10 * (playerPos[0][1] + playerHeight / 2 + hitHeight * (shot - 1)+(shot));
                        playerShots[slot][0] = 10*(playerPos[0][0]+playerWidth/2 );
                        offset = 1;
                        break;
                    case 2: 
                        offset = 3;
                        if(shot <= 1) {
                            // With hitHeight 3 the four shots sit at -7, -4, +1 and +4 px from the
                            // player's middle.
                            playerShots[slot][1] = 10*(playerPos[0][1] + playerHeight / 2 + hitHeight * (shot - 2)-1);
                        } else {
                            playerShots[slot][1] = 10*(playerPos[0][1] + playerHeight / 2 + hitHeight * (shot - 2)+1);
                        }
                        playerShots[slot][0] = 10*(playerPos[0][0]+playerWidth/2);
                }
                playerShots[slot][6] = blinkTimer;
                playerShots[slot][3] = 24;
                playerShots[slot][7] = -1;
                playerShots[slot][8] = 5;
                playerShots[slot][9] = 5;
                playerShots[slot][2] = 1;
                shot++;
                if(shot > offset) {
                    slot = 100;
                }
            }
        }
    }

    /**
     * Launches one projectile from the first free enemy slot, offset by (x, y) pixels from the
     * sprite. Nothing is spawned when all 50 slots are taken.
     */
    private void spawnProjectile(int sprite, int x, int y, int spriteNum) {
        for(byte p = 0; p < 50; p++) {
            if(enemyData[p][2] == -1) {
                enemyData[p][6] = sprites[sprite][20];
                enemyData[p][3] = spriteNum;
                enemyData[p][0] = sprites[sprite][0] + 10 * x;
                // sprites[s][9] * 5 is half the sprite height in tenths, so shots leave from its
                // vertical middle; a height of 8 adds 40.
                enemyData[p][1] = sprites[sprite][1]+ sprites[sprite][9] * 5+10*y;
                enemyData[p][4] = -(2 + randomInt(4)) * 10;
                // randomInt(2) * 2 - 1 turns 0 or 1 into -1 or +1 to pick the vertical direction.
                enemyData[p][5] = (0 + randomInt(2) * 2 - 1) * randomInt(4) * 10;
                enemyData[p][2] = 1;
                p = 50;
            }
        }
    }

    /**
     * Each call consumes one step of the levelData[2] countdown until it reaches bonus2, then ends
     * the transition.
     */
    private void drawTransition(Graphics g) {
        int[] arr = new int[]{0, 15461355, 13421772, 11316396, 9013641, 6513507, 3552822, 16777215};
        animTimer = 2222;
        if(levelData[2] > bonus2) {
            levelData[2]--;
            // Steps 27 to 20 flash the screen and grow a disc. levelData[2] must not exceed 27
            // here, or arr[27 - levelData[2]] goes below index 0. The disc is 52 px wide at 27 and
            // 80 px wide at 20.
            if(levelData[2] >= 20) {
                if(levelData[2] % 3 >= 2) {
                    // A value divisible by 3 sets no color, so the fill reuses the previous one.
                    g.setColor(0);
                } else if(levelData[2] % 3 >= 1) {
                    g.setColor(16777215);
                }
                g.fillRect(0, 0, 128, 128);

                if(formation == 1) {
                    // Formation 1 walks arr from black toward white, and formation 2 walks it
                    // backwards.
                    g.setColor(arr[27 - levelData[2]]);
                } else if(formation == 2) {
                    g.setColor(arr[levelData[2] - 20]);
                } else {
                    // 16776960 is yellow; each step adds 34 to the blue channel.
                    g.setColor(16776960 + 34 * (27 - levelData[2]));
                }
                int j = levelData[2] - 20;
                g.fillArc(64 - (20 - j) * 2, 64 - (20 - j) * 2, (20 - j) * 4, (20 - j) * 4, 360, 360);
            } else if(levelData[2] > 15) {
                // Steps 19 to 16 draw rays of length 6 to 9.
                drawSunburst(g, 64, 64, 25 - levelData[2]);
            } else {
                // Every 10 ticks a column of six bullets enters at y 0, 21 and so on up to 105,
                // alternating x -20 and 0, and moves 4 px right per call. The length check keeps
                // the batch inside bullets.
                if(tick % 10 == 0 && 6 + lastScore < bullets.length) {
                    for(short densityReg = (short)(0 + lastScore); densityReg < 6 + lastScore; densityReg++) {
                        if(densityReg % 2 == 0) {
                            bullets[densityReg][0] = -20;
                        } else {
                            bullets[densityReg][0] = 0;
                        }
                        bullets[densityReg][1] = 7 * 3 * (densityReg % 6);
                        bullets[densityReg][2] = 4;
                        bullets[densityReg][3] = 0;
                    }

                    lastScore += 7;
                }
                for(byte i = (byte)0; i < lastScore; i++) {
                    bullets[i][0] += bullets[i][2];
                    bullets[i][1] += bullets[i][3];
                    // 8 | 16 anchors the image at RIGHT | TOP.
                    g.drawImage(bulletImages[10], bullets[i][0], bullets[i][1], 8 | 16);
                }
            }
        } else {
            // bullets is set to null here, so it must be reallocated before the next transition
            // reads it.
            drawBossEffects();
            bossDead = false;
            blink = false;
            ammo--;
            bullets = (int[][])null;
        }
    }

    /**
     * Eight directions are each drawn both ways from the center, giving 16 rays. Each direction
     * gets 5 plus randomInt(15) stripes, each shifted one pixel further. Rays are white, or black
     * in formation 2.
     */
    private void drawSunburst(Graphics g, int centerX, int centerY, int rayLength) {
        int[][] rays = new int[][]{
            {1, 16, (5 + randomInt(15))},
            {5, 12, (5 + randomInt(15))},
            {13, 4, (5 + randomInt(15))},
            {17, 0, (5 + randomInt(15))},
            {-5, 12, (5 + randomInt(15))},
            {-9, 8, (5 + randomInt(15))},
            {-13, 4, (5 + randomInt(15))},
            {-15, 2, (5 + randomInt(15))}
        };

        for(byte direction = 0; direction < rays.length; direction++) {
            for(byte stripe = 0; stripe < rays[direction][2]; stripe++) {
                if(formation != 2) {
                    g.setColor(16777215);
                } else {
                    g.setColor(0);
                }

                g.drawLine(centerX, centerY, centerX + rays[direction][0] * rayLength + stripe, centerY + rays[direction][1] * rayLength + stripe);
                g.drawLine(centerX, centerY, centerX - rays[direction][0] * rayLength - stripe, centerY - rays[direction][1] * rayLength - stripe);
            }
        }
    }


    /**
     * restarts the countdown in levelData[2] once it has run out
     */
    private void resetRoundTimer() {
        if(levelData[2] <= 0)
        {
            // 28 makes the first decrement in drawTransition yield 27, the largest value its color
            // table accepts. levelData[1] is the value drawBossEffects passes to hitSprite.
            levelData[2] = 28;
            levelData[1] = 600;
        }
    }

    /**
     * Runs only while blink is set and applies hitSprite to every active sprite.
     */
    private void drawBossEffects() {
        if(blink) {
            for(byte b = 0; b < 25; b++) {
                if(sprites[b][4] != -1) {
                    hitSprite(b, levelData[1], 0, 0);
                }
                // This check runs after hitSprite, so a sprite that hitSprite deactivated spawns
                // no debris.
                if(sprites[b][4] != -1 && sprites[b][15] == 3) {
                    int rand = randomInt(6);
                    for(byte x = 0; x < 7 + rand; x++) {
                        addEffect(sprites[b][0] / 10 + randomInt(7),
                              sprites[b][1] / 10 + randomInt(7), randomInt(6), 0);
                    }
                }
            }
        }
    }

    /**
     * Shots and sprites are in tenths of a pixel and are divided by 10 before being compared with
     * playerPos, which is in pixels.
     */
    private void updateCollisions() {
        animTimer = 20;
        if(active && bulletType == 8 && activeSlot != -1) {
            hitSprite(activeSlot, 30, 0, 8);
        }

        short i = 0;
        byte j = 0;

        for(; i < 100; i++) {
            if(playerShots[i][2] != -1) {
                for(j = 0; j < 25; j++) {
                    if(sprites[j][4] != -1) {
                        computeHitBox(j);

                        if(rectOverlaps(playerShots[i][0]/10, playerShots[i][1]/10, playerShots[i][8], playerShots[i][9], hitX, hitY, hitW, hitH)) {
                            playerShots[i][2] = -1;
                            playSound(sound);
                            hitSprite(j, playerShots[i][6], i, 24);
                            // One shot hits at most one sprite, and its slot is freed before
                            // hitSprite runs.
                            break;
                        }
                    }
                }
            }
        }

        // Contact damage is skipped while bossActive is set or cooldown is positive; damagePlayer
        // sets cooldown to 20 after a survivable hit.
        if(!bossActive && cooldown <= 0) {
            for(j = 0; j < 25; j++) {
                if(sprites[j][4] != -1) {
                    // Only sprites with a positive [21] or of type 3 hurt on touch, and at most
                    // one does per call.
                    if(sprites[j][21] > 0 || sprites[j][15] == 3) {
                        if(rectOverlaps(playerPos[0][0] + spriteSizes[caseFlag][0],
                                      playerPos[0][1] + spriteSizes[caseFlag][1],
                                      spriteSizes[caseFlag][2], spriteSizes[caseFlag][3],
                                      sprites[j][0] / 10, sprites[j][1] / 10, sprites[j][8], sprites[j][9])) {
                            playSound(sound);
                            damagePlayer(sprites[j][21]);
                            j = 25;
                        }
                    }
                }
            }
            i = 0;
            for(; i < 50; i++) {
                if(enemyData[i][2] != -1) {
                    switch(enemyData[i][3]) {
                        default:
                            // Enemy projectiles use a fixed 5 x 5 box, overwriting the hitW and
                            // hitH that computeHitBox left.
                            hitW = 5;
                            hitH = 5;
                            if(rectOverlaps(playerPos[0][0] + spriteSizes[caseFlag][0],
                                          playerPos[0][1] + spriteSizes[caseFlag][1],
                                          spriteSizes[caseFlag][2], spriteSizes[caseFlag][3],
                                          enemyData[i][0] / 10, enemyData[i][1] / 10, hitW, hitH)) {
                                enemyData[i][2] = -1;
                                playSound(sound);
                                damagePlayer(enemyData[i][6]);
                                // Only the first projectile touching the player is consumed per
                                // call.
                                i = 50;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Edges are inclusive, so boxes that only touch count as overlapping: x1 0 with w1 5 meets x2
     * 5.
     */
    private boolean rectOverlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 + w1 >= x2
			&& x1 <= x2 + w2
			&& y1 + h1 >= y2
			&& y1 <= y2 + h2;
    }

    /**
     * Takes the first free of 20 effect slots and drops the effect when none is free. Type 0 plays
     * frames 0 to 2, type 1 plays frames 0 to 4, and type 2 plays frames 5 to 7.
     */
    private void addEffect(int x, int y, int delay, int effectType) {
        byte i = 0;
        while(i < 20) {
            if(effects[i][2] != -1) {
                i++;
                continue;
            }
            effects[i][0] = x;
            effects[i][1] = y;
            effects[i][2] = 0;
            if(effectType == 1) {
                effects[i][3] = 0;
                effects[i][4] = 5;
            } else if(effectType == 0) {
                effects[i][3] = 0;
                effects[i][4] = 3;
            } else if(effectType == 2) {
                effects[i][3] = 5;
                effects[i][4] = 3;
            }
            // delay is the number of drawEffects calls before the first frame shows.
            effects[i][5] = delay;
            break;
        }
    }

    private void drawEffects(Graphics g) {
        animTimer = 21000;
        byte i = 0;
        while(i < 20) {
            if(effects[i][2] != -1) {
                if(effects[i][5] <= 0) {
                    // From frame index 2 on, the effect drifts up 2 px per frame.
                    if(effects[i][3] + effects[i][2] >= 2) {
                        effects[i][1] -= 2;
                    }
                    g.drawImage(backgroundImages[effects[i][3] + effects[i][2]],
                              effects[i][0] - 8, effects[i][1] - 8, 20);

                    effects[i][2]++;

                    if(effects[i][2] >= effects[i][4]) {
                        effects[i][2] = -1;
                    }
                } else {
                    effects[i][5]--;
                }
            }
            i++;
        }
    }

    /**
     * Type 2 sprites fire a four-shot fan. Any other sprite fires one shot at the player's center
     * from its own vertical middle.
     */
    private void enemyFire(int sprite) {
        animTimer = 4611;
        if(sprites[sprite][15] == 2) {
            spawnRadialShots(sprites[sprite][0], sprites[sprite][1] + sprites[sprite][9] * 5, 4, sprite, 0);
        } else {
            for(byte j = 0; j < 50; j++) {
                if(enemyData[j][2] == -1) {
                    enemyData[j][6] = sprites[sprite][20];
                    enemyData[j][3] = sprites[sprite][18];
                    enemyData[j][0] = sprites[sprite][0];
                    enemyData[j][1] = sprites[sprite][1] + sprites[sprite][9] * 5;
                    aimProjectile(j, (playerPos[0][0] + playerWidth / 2) * 10,
                          (playerPos[0][1] + playerHeight / 2) * 10);
                    j = 50;
                }
            }
        }
    }

    private void spawnDownShot(int sprite, int x, int y, int spriteNum) {
        for(byte s = 0; s < 50; s++) {
            if(enemyData[s][2] == -1) {
                enemyData[s][6] = sprites[sprite][20];
                enemyData[s][3] = spriteNum;
                enemyData[s][0] = sprites[sprite][0] + x * 10;
                enemyData[s][1] = sprites[sprite][1] + sprites[sprite][9] * 5 + y*10;
                enemyData[s][4] = -40;//moves left
                enemyData[s][5] = 0;
                enemyData[s][2] = 1;
                s = 50;
            }
        }
    }

    private void spawnAimedProjectile(int sprite, int x, int y) {
        for(byte p = 0; p < 50; p++) {
            if(enemyData[p][2] == -1) {
                enemyData[p][6] = sprites[sprite][20];
                enemyData[p][3] = sprites[sprite][18];
                enemyData[p][0] = sprites[sprite][0] + 10 * x;
                enemyData[p][1] = sprites[sprite][1] + sprites[sprite][9] * 5+10*y;
                aimProjectile(p, (playerPos[0][0] + playerWidth / 2) * 10,
                          (playerPos[0][1] + playerHeight / 2) * 10);
                p = 50;
            }
        }
    }

    /**
     * Speed is split by Manhattan distance, so |vx| + |vy| is at most 35 tenths: dx 30 and dy 40
     * give vx 15 and vy 20. A target exactly on the projectile frees the slot instead of dividing
     * by zero.
     */
    private void aimProjectile(int slot, int targetX, int targetY) {
        enemyData[slot][2] = 1;
        int dx = targetX - enemyData[slot][0];
        int dy = targetY - enemyData[slot][1];
        int totalDistance = 0;

        totalDistance=(abs(dx)) + abs(dy);//get total distance to travel
        if(dx == 0 && dy == 0) {
            enemyData[slot][2] = -1;
        } else {
            enemyData[slot][4] = 35*dx/totalDistance;//x speed
            enemyData[slot][5] = 35*dy/totalDistance;//y speed
        }
    }

    private void spawnDirectionalShot(int sprite, int x, int y, int dirIndex, int spriteNum) {
        // abs after % keeps the index in 0 to 11 for negative input by mirroring, not wrapping: -1
        // becomes 1, not 11.
        byte dir = (byte)abs(dirIndex % directions.length);
        for(byte s = 0; s < 50; s++) {
            if(enemyData[s][2] == -1) {
                enemyData[s][2] = 1;
                enemyData[s][6] = 30;
                enemyData[s][3] = spriteNum;
                enemyData[s][4] = directions[dir][0];
                enemyData[s][5] = directions[dir][1];
                // The shot starts one step along its direction, and its damage in [6] is fixed at
                // 30.
                enemyData[s][0] = sprites[sprite][0] + x * 10 + directions[dir][0];
                enemyData[s][1] = sprites[sprite][1] + y * 10 + directions[dir][1];
                s = 50;
            }
        }
    }
    
     /**
      * Fires up to shotCount shots into free slots, and fewer when the pool is short. Patterns
      * exist for counts 1 to 6. The local table shadows the field: it holds 21 vectors of length
      * about 40 on the left half circle, from up to down, with index 10 pointing straight left.
      */
     private void spawnRadialShots(int xPos, int yPos, int shotCount, int sprite, int pattern) {
        int p = 0;
        animTimer = 50;
        int targetX = (playerPos[0][0] + playerWidth / 2) * 10;
        int targetY = (playerPos[0][1] + playerHeight / 2) * 10;
        byte[][] directions = new byte[][]{
            {0, -40},
            {-7, -39},
            {-13, -38},
            {-18, -36},
            {-24, -33},
            {-28, -28},
            {-33, -24},
            {-36, -18},
            {-38, -13},
            {-39, -7},
            {-40, 0},
            {-39, 7},
            {-38, 13},
            {-36, 18},
            {-33, 24},
            {-28, 28},
            {-24, 33},
            {-18, 36},
            {-13, 38},
            {-7, 39},
            {0, 40}};
        for(short slot = 0; slot < 50; slot++) {
            if(enemyData[slot][2] == -1) {
                // p is the 1-based shot number, which picks the vector below.
                if(++p > shotCount) {
                    return;
                }
                enemyData[slot][2] = 1;
                enemyData[slot][6] = sprites[sprite][20];
                if(sprites[sprite][15] == 3) {
                    enemyData[slot][3] = 28;
                } else {
                    enemyData[slot][3] = sprites[sprite][18];
                }
                enemyData[slot][0] = xPos;
                enemyData[slot][1] = yPos;
                // Indices stay symmetric around 10. Two shots use 6 and 14. Three use 6, 10 and
                // 14. Four use 4, 8, 12 and 16. Five use 4, 7, 10, 13 and 16. Six use 2, 5, 8, 11,
                // 14 and 17. Speed is scaled by sprites[sprite][13] / 2.
                switch(shotCount) {
                    case 1:
                        enemyData[slot][5] = directions[10][1] * sprites[sprite][13] / 2;
                        // The x component is mirrored when the player is at or right of the
                        // sprite, so the fan opens toward the player.
                        if(targetX < sprites[sprite][0]) {
                            enemyData[slot][4] = directions[10][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyData[slot][4] = -directions[10][0] * sprites[sprite][13] / 2;
                        }
                        break;
                    case 2:
                        enemyData[slot][5] = directions[8 * p - 2][1] * sprites[sprite][13] / 2;
                        if(targetX < sprites[sprite][0]) {
                            enemyData[slot][4] = directions[8 * p - 2][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyData[slot][4] = -directions[8 * p - 2][0] * sprites[sprite][13] / 2;
                        }
                        break;
                    case 3:
                        enemyData[slot][5] = directions[4 * p + 2][1] * sprites[sprite][13] / 2;
                        if(targetX < sprites[sprite][0]) {
                            enemyData[slot][4] = directions[4 * p + 2][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyData[slot][4] = -directions[4 * p + 2][0] * sprites[sprite][13] / 2;
                        }
                        break;
                    case 4:
                        enemyData[slot][5] = directions[4 * p][1] * sprites[sprite][13] / 2;
                        if(targetX < sprites[sprite][0]) {
                            enemyData[slot][4] = directions[4 * p][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyData[slot][4] = -directions[4 * p][0] * sprites[sprite][13] / 2;
                        }
                        break;
                    case 5:
                        enemyData[slot][5] = directions[3 * p + 1][1] * sprites[sprite][13] / 2;
                        if(targetX < sprites[sprite][0]) {
                            enemyData[slot][4] = directions[3 * p + 1][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyData[slot][4] = -directions[3 * p + 1][0] * sprites[sprite][13] / 2;
                        }
                        break;
                    case 6:
                        enemyData[slot][5] = directions[3 * p - 1][1] * sprites[sprite][13] / 2;
                        if(targetX < sprites[sprite][0]) {
                            enemyData[slot][4] = directions[3 * p - 1][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyData[slot][4] = -directions[3 * p - 1][0] * sprites[sprite][13] / 2;
                        }
                }
            }
        }
    }

    /**
     * Each drop row holds {x, y, trigger, remaining}. Once player.doFlag / 16 reaches the trigger,
     * the row releases one item every fourth tick until remaining is 0. Nothing drops once
     * allKilled is set.
     */
    private void updateDrops() {
        animTimer = 52525252;
        if(!allKilled) {
            for(short f = 0;f<dropCount;f++) {
                // Adding 128 maps the byte trigger from -128 to 127 onto 0 to 255.
                if((player.doFlag/16)>=drops[f][2]+128 && tick % 4 == 1 && drops[f][3] > 0) {
                    spawnItem(drops[f][0], drops[f][1]);
                    drops[f][3]--;
                }
            }
        }
    }

    /**
     * Draws exactly seven digits 8 px apart with leading zeros, using digit images from
     * backgroundImages[14] on, so 1234 shows as 0001234. Anchor 20 is TOP | LEFT. digit and count
     * are scratch fields that each call overwrites.
     */
    private void drawScore(Graphics g, int highScore, int i, int j) {
        animTimer = 10000;
        this.count = highScore;
        this.digit = this.count / 1000000;
        this.count %= 1000000;
        g.drawImage(backgroundImages[14 + this.digit], i, j, 20);
        this.digit = this.count / 100000;
        this.count %= 100000;
        g.drawImage(backgroundImages[14 + this.digit], i + 8, j, 20);
        this.digit = this.count / 10000;
        this.count %= 10000;
        g.drawImage(backgroundImages[14 + this.digit], i + 16, j, 20);
        this.digit = this.count / 1000;
        this.count %= 1000;
        g.drawImage(backgroundImages[14 + this.digit], i + 24, j, 20);
        this.digit = this.count / 100;
        this.count %= 100;
        g.drawImage(backgroundImages[14 + this.digit], i + 32, j, 20);
        this.digit = this.count / 10;
        this.count %= 10;
        g.drawImage(backgroundImages[14 + this.digit], i + 40, j, 20);
        g.drawImage(backgroundImages[14 + this.count], i + 48, j, 20);

        g.setColor(16711680);
        if(highScore >= 10000000) {
            g.drawString("wrong  " + highScore, i, j, 20);
        }
    }
			
    //fresh start
    private void resetLevel() {
        formation = 1;
        animating = true;
        combo = 0;
        tick = -1;
			
        backImage = null;
        cursorImage = null;
        releaseImages();
        combo2 = 0;
        highScore = 0;
        bonus = 0;
        doFlag = 0;
    }
			
    private void resetGame() {
        this.clearTables();
        this.paused=false;
        this.bossActive = false;
        this.gameOver2 = false;
        this.musicOn = true;
        this.blink = false;
        this.dead = false;
        this.bossDead = false;
        this.cooldown=-1;

        this.chapter = 1;
        this.leftLives = 2;
        this.ammo = 3;
        this.doFlag = 0;

        this.phaseCounter = 0;
        this.killCount = 0;
        this.comboCount = 0;
        combo2 = 0;
        tick = 0;
        resetEntities();

        helpPage = 0;
        elapsedTime = 0L;

        if(player != null) {
            player.setScroll(0, 0);
		
        }
    }

    private void sortHighScores() {
        int temphs = 0;
        // Sorts scores in descending order and moves each name with its score.
        for(int i = 0; i < 5; i++) {
            for(int j = i + 1; j < 5; j++) {
                if(highScores[i] < highScores[j]) {
                    highScore = highScores[i];
                    highScores[i] = highScores[j];
                    highScores[j] = highScore;
					
                    String temps = highScoreNames[i];
                    highScoreNames[i] = highScoreNames[j];
                    highScoreNames[j] = temps;
                    temps = null;
                }
            }
        }
    }

    /**
     * Health in playerPos[0][3] survives at exactly 0, and only a negative value leads to
     * showIntro. A survivable hit shows an effect at the hit box center and sets cooldown to 20.
     */
    private void damagePlayer(int dmg) {
        animTimer = 215;
        playerPos[0][3] = playerPos[0][3] - dmg;
        if(playerPos[0][3] >= 0) {
            addEffect(playerPos[0][0] + spriteSizes[caseFlag][0] + spriteSizes[caseFlag][2] / 2,
                  playerPos[0][1] + spriteSizes[caseFlag][1] + spriteSizes[caseFlag][3] / 2, 0, 2);
            dead = true;
            cooldown=20;
        } else {
            showIntro();
        }
    }

}
