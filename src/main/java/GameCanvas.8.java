import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {
   private int animTimer;
   private TileMap player = null;
   private Sound music;
   private boolean gameOver;
   private int combo2 = 0;
   private short colorPhase = 0;
   private byte speed = 1;
   private Image background;
   private Random random = new Random();
   private boolean running = true;
   private byte stage = 0;
   private long startTime;
   private RecordStore recordStore;
   // [0] == 1: sound enabled
   private byte settingsRecord[]= {1, 1};
   private long highScore2 = 1000000;
   private byte[] animSeq = {1, 1};
   private byte playerWidth;
   private byte playerHeight;
   private byte hitOffsetX = 10;
   private byte hitHeight = 3;
   private byte cameraState;
   private int enemyCount = 0;

     private int enemyData[][];

     private int[][] playerShots;
     // - [0003] : HP
     // - [0004] : -1 = inactive
     // - [0015] : type: 3 = boss
     // - [0019] : score value
     private int sprites[][];

     private byte drops[][] = null;
     private int[][] playerPos;
     private short[] levelData;
     private  int bonus = 0;
     private byte byteFlag = 0;
     private byte cameraDirY = 0;
     private byte winFlag = 0;
     private byte     caseFlag = 0;
     private byte blinkCounter = 0;
     private boolean paused = false;
     private byte subState;
     private int hitX = 0, hitY = 0,
                 hitW = 0, hitH = 0;

     private short monsterIndex;
     private int counter;
     private byte dropCount = 0;
     private short extraLives = 0;

     private byte[][] spriteSizes = {{10, 8, 5, 5}, {14, 12, 6, 6}, {22, 7, 7, 7}};

     private Image[] backgroundImages= null, bulletImages= null, tileImages= null, effectImages= null;

      private boolean bossActive = false, boostUsed = false;
      private int highScore = 32000;
      private short gauge = 0;
      private int tick = 0;
      private int  comboCount = 0;
      private int  killCount = 0;
      private byte phaseCounter = 0;
      private boolean gameOver2 = false;
      private boolean musicOn = true;
      private boolean bossDead = false;
      private byte activeSlot = -1;
      byte bannerHeight, bannerWidth;
      private byte hold = 0;
      private byte difficulty = 3;
      private byte bombs = 0;
      private short eventTimer = 0;
            private short slots[] = {-1, -1, -1};
    private boolean autoScroll=true;
  private void hitSprite(int i,int damage,int enemyid,int playerShot)
  {

    animTimer=206;
    if (!paused)
      sprites[i][3] -= damage;
    if(autoScroll)
      gauge+=4;

    try{
      // boss crossed one of its HP thresholds
      if (sprites[i][3] > 0 && sprites[i][15] == 3)
        {
        // State 4 has thresholds at 2/3 and 1/3 of enemyCount, and state 0 at 3/4, 1/2 and 1/4.
        // The else-if chain raises at most one event per hit, even if one large hit crosses two
        // thresholds.
        if (hold==4)
          {
            // A threshold fires only on the hit that carries HP across it: the new HP is below it
            // and the HP before the hit (HP plus damage) was at or above it. With enemyCount 300
            // in state 0, a hit of 10 taking HP from 230 to 220 crosses 225 and fires once.
            if (sprites[i][3] < enemyCount * 2 / 3
                  && (sprites[i][3] + damage)
                      >= (enemyCount * 2 / 3))
                  setEventPending();
              else if (sprites[i][3] < enemyCount / 3
                  && (sprites[i][3] + damage)
                      >= (enemyCount / 3))
                  setEventPending();

          }

         else if (hold==0)

              {
                    if (sprites[i][3] < enemyCount * 3 / 4
                      && (sprites[i][3] + damage) >= (enemyCount * 3 / 4))
                          setEventPending();
                  else if (sprites[i][3] < enemyCount / 2
                            && (sprites[i][3] + damage) >= (enemyCount / 2))
                          setEventPending();
                  else if (sprites[i][3] < enemyCount / 4
                      && (sprites[i][3] + damage) >= (enemyCount / 4))
                  setEventPending();
              }

        }

      if (sprites[i][3] <= 0)
      {
        killCount++;
        sprites[i][4] = -1;

         if (sprites[i][15] == 3)
        {
          phaseCounter= 6;
          combo2 = 50;
          // Any boss kill outside stage 7 sets gameOver2. The [2] == 7 branch below may clear it
          // again.
          if (stage !=7)
            gameOver2 = true;


          eventTimer = 0;

          // Only bosses with [2] == 7 take the revive and countdown path below. difficulty drops
          // by one per such kill.
          if (sprites[i][2] == 7)
          {

            setEventPending();

         if(difficulty>3)
         {
           gameOver2 = false;
            sprites[i][4] = 1;
           // Positions are stored in tenths of a pixel, so the boss respawns at x = 133, just past
           // the right edge of the 128-pixel screen. It moves left with HP reset to enemyCount.
           sprites[i][0] = 133*10;
            sprites[i][10]=-20;
            sprites[i][3] = (enemyCount);
            sprites[i][17] = 0;
           }
          else if(difficulty>1)
          {
             gameOver2 = false;

            for (int j = 0; j < 3; j++){
                if (slots[j] == i)
                {
                  // -2 marks the destroyed boss's slot, distinct from the initial -1.
                  slots[j] = -2;
                  break;
                }
            }
            activateRandomSlot();

          }

          if(difficulty<1)
              gameOver2=true;

           spawnParticles((sprites[i][0])/10, 5+(sprites[i][1])/10, 30, 20);

          difficulty--;
          }
        }

        // The kill value [19] is added to both highScore and bonus, and startStage resets bonus.
        highScore = highScore + sprites[i][19];
          bonus = bonus + sprites[i][19];
            if(sprites[i][15] == 2)
              startFade(3 );

              addEffect((sprites[i][0])/10 + (sprites[i][8] / 2),
                    (sprites[i][1])/10 + (sprites[i][9] / 2),
                  0,1);

      }
      else
      {
          // When playerShot is 24, the effect is placed at the position of playerShots[enemyid].
          // Other non-lethal hits show one only every fourth tick.
          if(playerShot==24)
            addEffect((playerShots[enemyid][0]/10 )+ hitOffsetX,
                    (playerShots[enemyid][1]/10 ) + (hitHeight / 2),
                  0,2);
          else if(tick%4==0)
            addEffect((sprites[i][0])/10 + (sprites[i][8] / 2),
                    (sprites[i][1])/10 + (sprites[i][9] / 2),
                  0,2);

      }
    }
    catch(Exception e)
    {
      // Any exception here, such as a bad index, is printed and the rest of this hit's handling is
      // dropped.
      e.printStackTrace();
    }
  }

    private void setEventPending()
    {
      bossDead = true;
      bombs=-1;
      eventTimer = 0;
    }

   private void drawStripes(Graphics g, int startX, int y, int count, int step)
   {
        // i is a byte, so count must stay below 127. At 127, i wraps to -128 and the loop never
        // ends. count + 1 lines are drawn.
        for (byte i = 0; i <= count; i++)
            g.drawLine(startX + i * step, y - i * step, startX + i * step, y + i * step);
    }

    private void playSound(Sound se)
    {
      if (settingsRecord[0] == 1 && se!=null)
      {
          // Stopping first makes a repeated sound restart from its beginning. play(1) plays it
          // once.
          se.stop();
        se.play(1);
      }
    }

/**
 * The stage parameter shadows the field of the same name. Per-stage counters are reset after the
 * map loads.
 */
private void startStage(int stage, int bosstype)
{
        player = new TileMap();
          player.resetDrawState();
        if (bosstype != 0) {

            player.setup(128, 128, 8 * 8, 8, 16, 16, bosstype, 0, 0);
        }

            player.createTileImages(stage, 16, 16);

       player.loadMap();

    tick = 0;
    bonus =0;
    killCount =0;
    comboCount =0;
    phaseCounter= 0;

}

private void showIntro(){
animTimer=360;
boostUsed = false;
bossActive = true; cameraState = 0;
gameOver=false;

                startFade(10);
                spawnParticles(playerPos[0][0],playerPos[0][1]-10, playerWidth, playerHeight);

}
private void loadMonsterList()
{
    try
    {
      // number of entries per stage in monlist.dat
      final byte caseByte[] = {
        0, 23, 24, 34, 34, 33, 56,0
      };
        InputStream input = getClass().getResourceAsStream("monlist.dat");
        DataInputStream in = new DataInputStream(input);

        // Each entry is 4 bytes. stage must be 0..7, and stages 0 and 7 load no entries. An
        // out-of-range stage throws here, which is printed and leaves drops unchanged.
        dropCount = caseByte[stage];
        // Skips the entries of all earlier stages. For stage 3 that is (0 + 23 + 24) * 4 = 188
        // bytes.
        for (byte i = 0; i < stage; i++){
            in.skip(caseByte[i] * 4);
        }

        drops = null;
        drops = new byte[dropCount][5];
        for (short j = 0; j < dropCount; j++)
        {
            for (int i = 0; i < 4; i++)
                drops[j][i] = in.readByte();

            // The fifth column starts as a copy of the fourth byte read.
            drops[j][4] = drops[j][3];
        }

    }
    catch (Exception e)
    {
        e.printStackTrace();
    }

}

private int abs(int v)
{
   return v > 0 ? v : -v;
}
private int randomInt(int max) {
    // Masking to 28 bits makes the value non-negative, so the result lies in 0..max-1. max must be
    // positive.
    return (random.nextInt() & 0xfffffff) % max;
}

private int randomPositive() {
    return (random.nextInt() & 0xfffffff);
}
private short sqrt(int num){
    if (num == 0) return 0;
    // Newton iteration starting from num / 2. For 100 it visits 50, 26, 14, 10 and stops once x*x
    // is no more than num + 1.
    long x = num / 2;
    while (x * x - num > 1) {
        x = (x + num / x) / 2;
    }
    return (short)x;
}

private boolean moveCamera(int targetX, int targetY, int speed) {
    byteFlag = 0;
    cameraDirY = 0;
    if (targetX != playerPos[0][0])
        playerPos[0][0] += ((targetX - playerPos[0][0]) / abs(targetX - playerPos[0][0])) * speed;
    if (targetY != playerPos[0][1])
        playerPos[0][1] += ((targetY - playerPos[0][1]) / abs(targetY - playerPos[0][1])) * speed;
    if (abs(playerPos[0][0] - targetX) < speed)
        playerPos[0][0] = targetX;
    if (abs(playerPos[0][1] - targetY) < speed)
        playerPos[0][1] = targetY;
    if (playerPos[0][0] == targetX && playerPos[0][1] == targetY) return true;
    else return false;
}
private boolean moveSprite(int targetX, int targetY, int speed) {
    if (targetX != sprites[monsterIndex][0])
        sprites[monsterIndex][0] += ((targetX - sprites[monsterIndex][0]) / abs(targetX - sprites[monsterIndex][0])) * speed;
    if (targetY != sprites[monsterIndex][1])
        sprites[monsterIndex][1] += ((targetY - sprites[monsterIndex][1]) / abs(targetY - sprites[monsterIndex][1])) * speed;
    if (abs(sprites[monsterIndex][0] - targetX) < speed)
        sprites[monsterIndex][0] = targetX;
    if (abs(sprites[monsterIndex][1] - targetY) < speed)
        sprites[monsterIndex][1] = targetY;
    if (sprites[monsterIndex][0] == targetX && sprites[monsterIndex][1] == targetY) return true;
    else return false;
}

    private void resetCamera() {

        playerPos[0][0] = 0;
        // Vertically centres the player on the 128-pixel screen.
        playerPos[0][1] = (128 - playerHeight) / 2;

    }

    private void updateTimer() {

        if (!boostUsed)
        {

          blinkCounter++;
              // While boostUsed is false, playerPos[0][4] gains 4 every 20 calls, capped at 100.
              if (blinkCounter == 20)
              {
                  blinkCounter = 0;

                  playerPos[0][4] = playerPos[0][4] + 4;
                  if (playerPos[0][4] > 100) {
                      playerPos[0][4] = 100;
                  }
              }
        }
    }
    private void drawScrollingBackground(Graphics g, int l, int t,int r) {
        if (r <= l) return;
        int x;
        // Enough tiles to cover the span: 40 pixels with 16-pixel tiles gives 3. bannerWidth must
        // be non-zero.
        int m = ((r - l) / bannerWidth) + 1;
        g.setClip(l + 1, t, r - l - 1, bannerHeight);
        // tick % 3 shifts the strip left by 0, 2/3 or 1/3 of a tile. The shifted cases draw one
        // extra tile so the right end stays covered.
        if (tick % 3 == 0) {
            for (int i = 0; i < m; i++) {
                g.drawImage(backgroundImages[9], l + i * bannerWidth, t + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        else if (tick % 3 == 1) {
            for (int i = 0; i < m + 1; i++) {
                x = l + i * bannerWidth - bannerWidth * 2 / 3;
                g.drawImage(backgroundImages[9], x, t + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        else {
            for (int i = 0; i < m + 1; i++) {
                x = l + i * bannerWidth - bannerWidth * 1 / 3;
                g.drawImage(backgroundImages[9], x, t + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(l, t, r - l, bannerHeight);
        // Images 8 and 10 are drawn at the two ends only on even ticks.
        if (tick % 2 == 0) {
            g.drawImage(backgroundImages[8], l, t, Graphics.TOP | Graphics.LEFT);
            g.drawImage(backgroundImages[10], r, t, Graphics.TOP | Graphics.RIGHT);
        }
        // Restores the full-screen clip for later drawing.
        g.setClip(0, 0, 128, 128);
    }

    private void findTarget() {

        activeSlot = -1;
        for (byte i = 0; i < 25; i++)
        {
            if (sprites[i][4] == -1)
                continue;
              computeHitBox(i);
                // A target must be active, its hit box must span the player's vertical centre
                // line, and it must start right of the player. Among those, the smallest x wins.
                // activeSlot stays -1 if none qualifies.
                if (hitY + hitH > playerPos[0][1] + bannerHeight / 2
                && hitY < playerPos[0][1] + bannerHeight / 2
                && hitX > playerPos[0][0]) {

                if (activeSlot == -1)
                {
                    activeSlot = i;
                }
                else if (sprites[i][0] < sprites[activeSlot][0])
                {
                    activeSlot = i;
                }
            }

        }

    }

   private void computeHitBox(int enemyIndex) {

        // Sprite positions are in tenths of a pixel, sizes in pixels.
        hitX = sprites[enemyIndex][0] / 10;
        hitY = sprites[enemyIndex][1] / 10;
        hitW = sprites[enemyIndex][8];
        hitH = sprites[enemyIndex][9];

        // Bosses get fixed hit boxes chosen by [2], and a boss with any other [2] keeps its full
        // sprite size. Other types shrink the box inward.
        if (sprites[enemyIndex][15] == 3) {
          if(sprites[enemyIndex][2] == 7)
          {
              hitX += 8;
              hitY += 7;
              hitW = 30;
              hitH = 15;
          }
          else if(sprites[enemyIndex][2] == 0)
          {
            if(difficulty==1)
            {
            	hitX += 17;
            	hitY += 5;
                hitW = 12;
            	hitH = 14;

            }
            else
            {
              hitX += 17;
            	hitY += 6;
                hitW = 22;
            	hitH = 30;

            }
          }
          else if(sprites[enemyIndex][2] == 4)
          {
            hitX += 10;
            hitY += 13;
            hitW = 40;
            hitH = 25;

          }
        }
        else {
          if (sprites[enemyIndex][15] == 2) {
            hitX += 2;
            hitY += 4;
            hitW -= 10;
            hitH -= 5;
          }
          else
          {
            hitX += 2;
            hitY += 3;
            hitW -= 3;
            hitH -= 4;
          }
        }
    }

      private void changeSceneState(int newState) {
        for (int i = 0; i < tileImages.length; i++)
        {

            // Tile images 2 and 3 are kept across scene changes, and all others are released.
            if (i != 2 && i != 3)
            {
              tileImages[i] = null;
            }

        }

        clearTargets();
        // difficulty is the start value that hitSprite counts down on each [2] == 7 boss kill.
        // drawPlayerSprite uses it to choose how many images to draw.
        switch (newState) {
        case 0:
            loadPlayerImagesStage0();
            spawnItem(0,18);
            difficulty=4;
            break;
        case 4:
            loadPlayerImagesStage4();
            spawnItem(4,17);
            difficulty=3;
            break;
        case 7:
            loadPlayerImagesStage7();
            spawnItem(7,19);
            difficulty=8;
            break;
        default : break;
        }
        // hitSprite and drawPlayerSprite branch on hold.
        hold = (byte) newState;

        bombs = 0;
        eventTimer = 0;
    }

    private void clearTargets() {
        // enemyData must have at least 50 rows.
        for (byte i = 0; i < 50; i++)
            enemyData[i][2] = -1;

    }
    private void resetSprites() {
        for (byte i = 0; i < 25; i++){
            sprites[i][4] = -1;
            sprites[i][15] = -1;
        }
    }


     private void drawPlayerSprite(Graphics g, int index)
    {
        int px = sprites[index][0] / 10,
            py = sprites[index][1] / 10;

        switch (hold)
        {
        case 0:
            switch (difficulty) {
            case 1:
                // Anchor 20 is Graphics.TOP | Graphics.LEFT. More images are drawn as difficulty
                // rises.
                g.drawImage(effectImages[0], px + 12, py, 20);
                break;
            case 2:
                g.drawImage(effectImages[0],px + 12, py, 20);
                g.drawImage(effectImages[2], px + 14, py + 8, 20);
                break;

            case 3:
                g.drawImage(effectImages[0],px + 12, py, 20);
                g.drawImage(effectImages[1],px, py, 20);
                g.drawImage(effectImages[2],px + 14, py + 8, 20);
                break;
            case 4:
                g.drawImage(effectImages[0],px + 12, py, 20);
                g.drawImage(effectImages[1],px, py, 20);
                g.drawImage(effectImages[2], px + 14, py + 8, 20);
                g.drawImage(effectImages[3], px + 4, py + 26, 20);

                break;
            default : break;
            }
            break;

        case 4:
            switch (difficulty)
            {
            case 1:
                g.drawImage(effectImages[0], px, py+10, 20);
                break;

            case 2:
                g.drawImage(effectImages[0], px, py+10, 20);
                g.drawImage(effectImages[1], px + 9, py + 17, 20);
                break;
            case 3:
                g.drawImage(effectImages[0], px, py+10, 20);
                g.drawImage(effectImages[1], px +9, py + 17, 20);
                g.drawImage(effectImages[2], px+7, py, 20);

                break;
            default : break;
            }
            break;

        case 7:
            if (sprites[index][22] == 1 && bossDead)
            {
                g.drawImage(effectImages[1],
                        sprites[index][0] / 10 - 8,
                        sprites[index][1] / 10, 20);
            }
            else
                g.drawImage(effectImages[0],
                        sprites[index][0] / 10,
                        sprites[index][1] / 10, 20);
            g.drawImage(effectImages[2],
                    83,
                    84, 20);
            break;

        default : break;
        }

        }

       private void updateMovement(byte i) {
        // Bounce vertically
        if ((sprites[i][1] + sprites[i][11]) / 10 < -sprites[i][9] / 2
                || (sprites[i][1] + sprites[i][11]) / 10 > 128 - sprites[i][9] / 2) {
            sprites[i][11] = -sprites[i][11];
        }

        // Bounce horizontally, kept in the right half of the screen
        if ((sprites[i][0] + sprites[i][10]) / 10 > 128 - sprites[i][8] / 2
                || (sprites[i][0] + sprites[i][10]) / 10 < 64)
            sprites[i][10] = -sprites[i][10];

        // Random movement change
        if (sprites[i][3] % (1500 / 3 + 1) == 0) {
                  sprites[i][11] = (20 + randomInt(20)) * (randomInt(2) == 0 ? -1 : 1);
          if(sprites[i][7]==18)
            sprites[i][10] =0;
          else
            sprites[i][10] =(20 + randomInt(20)) * (randomInt(2) == 0 ? -1 : 1) ;
        }

    }

private void createMusic(){
        try{
            byte[] tune = {2, 74, 58, 64, 4, 0, 13, 34, -60, 24, -95, -86, 28, -96, 0};
            // A failure is only printed, and music keeps its previous value.
            music = new Sound(tune, 1);
            music.setGain(100);
        }catch(Exception e){
            System.out.println("createMusic Error!");
        }
    }

private Sound createSound(int id, int stage){
        try{
            Sound sound = new Sound(id, stage);
            sound.setGain(200);
           return sound;
        }catch(Exception e){
            System.out.println("createMusic Error!"+e.toString());
            // Callers get null on failure, and playSound skips a null Sound.
            return null;
        }


    }

private void loadBackgrounds() {
    // Loaded once, and later calls keep the existing images.
    if (backgroundImages == null) {
        backgroundImages = new Image[42];
        byte[][] backgroundData = {
          { 85, 91, 5,5 }, { 93, 75, 16, 16 }, { 94, 16, 13, 15 }, { 80, 45,
                15, 16 }, { 77, 61, 16, 16 },
            { 94, 31, 12, 14 }, { 93, 61, 15, 14 }, { 95, 47, 13, 13 }, { 104,
                0, 8, 16 }, { 77, 77, 16, 13 },
            { 94, 0, 10, 16 }, { 61, 75, 16, 15 }, { 61, 60, 16, 15 }, { 80, 0,
                14, 39 }, { 107, 24, 6, 8 },
            { 109, 72, 5, 7 }, { 109, 88, 5, 8 }, { 108, 56, 5, 8 }, { 108, 64,
                5, 8 }, { 108, 48, 5, 8 },
            { 108, 40, 6, 8 }, { 109, 80, 5, 8 }, { 55, 88, 6, 8 }, { 107, 16,
                6, 8 }, { 71, 91, 5,5 }, { 106, 32,8, 8 }, { 76, 91,5, 5 },
                { 66, 91,5,5 },
{61,91,5, 5},{ 38,89,9, 7},{ 94,92,4, 4},{ 81,92,4, 4},{ 47,88,8, 8}

        };
        loadSpriteSheet(backgroundImages, backgroundData, "me.p",0, 33, 0, 0, 2901);
    }
}



    private void loadMonsterImages() {
        tileImages = null;
        tileImages = new Image[16];
        byte[][] header_land = {
                { 0, 0, 30, 30 }, { 30, 0, 29, 30 }, { 49, 65, 15,18 }, {64, 67, 12,17}, {76, 67, 15,18},
          {0,64, 35,28},{ 59, 0, 30,30},{ 35, 65, 14,18},{ 0, 30, 34,34},{ 34, 30, 33,35}
            ,{67,48,23, 19},{67,30,20, 18}  };
        loadSpriteSheet(tileImages, header_land, "mon.p", 0, 12, 0, 0, 2395);
    }
private void loadBulletImages() {
    if (bulletImages == null) {
        bulletImages = new Image[12];
        byte[][] boss_onm = {
          {61,0,19,15},{61,15,19,15},{61,30,19,15},{61,45,19,15},
          {38,0,23,22},{38,22,23,22},{38,44,23,22},{38,66,23,22},
          {0,0,34,22},{0,24,38,21},{0,48,36,24},{0,72,36,20}

        };
        loadSpriteSheet(bulletImages, boss_onm, "me.p", 0, 12, 0, 0, 2901);
    }
}

private void loadPlayerImages() {
    effectImages = null;
    effectImages = new Image[10];
    byte[][] player_head_land = {
          {42,0, 52,34 }, {94,0, 33,22 }, { 0,0, 42,39 }};

   byte[][] player_head_case = {
     { 27, 18, 19,19 }, { 0,47,47, 21 }, { 0, 18,27,29 }, { 0,0,41,18 }
   };
    byte[][] player_head_sky = {
          {91,0, 37,28 }, {45,0, 45,44 }, { 0,0, 45,44 }};

    loadSpriteSheet(effectImages, player_head_land, "b1.p", 0, 3, 0, 4, 1183);
    loadSpriteSheet(effectImages, player_head_case, "b2.p", 0, 4, 0, 0, 926);
    loadSpriteSheet(effectImages, player_head_sky, "b3.p", 0, 3, 0, 7, 1269);
}

    private void loadPlayerImagesStage4() {
                effectImages = null;
                // Dropping the old images and collecting before allocating keeps both sets from
                // being in memory together.
                System.gc();
                effectImages = new Image[3];
                byte[][] player_head_land = { { 42, 0, 52, 34 }, { 94, 0, 33,
                        22 }, { 0, 0, 42, 39 } };

                loadSpriteSheet(effectImages, player_head_land, "b1.p", 0, 3, 0, 0, 1183);
    }

    private void loadPlayerImagesStage0() {
                effectImages = null;
                System.gc();
                effectImages = new Image[4];
                byte[][] player_head_case = { { 27, 18, 19, 19 }, { 0, 47,
                        47, 21 }, { 0, 18, 27, 29 }, { 0, 0, 41, 18 } };
                loadSpriteSheet(effectImages, player_head_case, "b2.p", 0, 4, 0, 0, 926);

    }

    private void loadPlayerImagesStage7() {
            effectImages = null;
            System.gc();
            effectImages = new Image[3];
            byte[][] player_head_sky = {{91, 0, 37,28}, { 45,0, 45,44},{0,0, 45,44}};
            loadSpriteSheet(effectImages, player_head_sky, "b3.p", 0, 3, 0, 0, 1269);                             }

   private void saveSettings(){

       try {
            recordStore = RecordStore.openRecordStore("long", true);
            // setRecord needs record 2 to exist already, otherwise it throws, and the error is
            // only printed.
            recordStore.setRecord(2, settingsRecord, 0, settingsRecord.length);
            recordStore.closeRecordStore();
        }
         catch (Exception error) {
            error.printStackTrace();
         }
    }

  private void saveScore(){

       try {
            recordStore = RecordStore.openRecordStore("long", true);
            ByteArrayOutputStream baos = null;
            DataOutputStream dos = null;
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // Stored as an 8-byte long in record 3.
            dos.writeLong(highScore2);
            byte[] buf = baos.toByteArray();
            recordStore.setRecord(3, buf, 0, buf.length);
            dos.close();
            baos.close();
            recordStore.closeRecordStore();
        }
         catch (Exception error) {
            error.printStackTrace();
         }
    }


   private void saveProgress() {
        try {
            recordStore = RecordStore.openRecordStore("long", true);
            // animSeq is written whole to record 4, which must already exist.
            recordStore.setRecord(4, animSeq, 0, animSeq.length);
            recordStore.closeRecordStore();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


}
