/*
 * Runs a 128 by 128 side-scrolling shooter on a full-screen canvas, with menus, an intro scene,
 * stage cutscenes, high scores and saved settings. A thread started by startGame loops in run:
 * each pass updates the current state code, calls processInput while a key is held, then repaints
 * and sleeps so a frame lasts at least 80 ms. paint draws the same state and also moves the player
 * and steps cutscenes. Sprites, shots and effects live in fixed int tables, where -1 in one column
 * marks a free row and positions are in tenths of a pixel. Scores, settings, best arena time and
 * progress persist as records 1 to 4 of the store "long".
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {
  
  /**
   * Each major step writes its own number here before it works, so the error texts built in paint
   * and run show how far the code got.
   */
  private int debugMarker; //出错时输出的调试标记
  /**
   * Filled by the exception handlers in paint and run with the state, debugMarker and exception
   * text. State 99 draws it on screen.
   */
  private String errorLog;
  /**
   * run calls its exitGame once the main loop ends.
   */
  private GameMIDlet midlet;
  private Thread gameThread;
  /**
   * Taken again from the Graphics at the start of every paint. Flipped-image draws and ARGB fills
   * through it therefore belong inside paint.
   */
  private DirectGraphics directGraphics;
  // 瓦片地图
  private TileMap tileMap = null;
  /**
   * Built by createMusic. processInput restarts it on each handled key outside states 30 and 70.
   */
  private Sound music;
  /**
   * A 500 Hz, 200 ms tone from createSound. It plays when a shot hits a sprite or the player is
   * hit, if sound is on.
   */
  private Sound sound;
  /**
   * 0 logo, 10 loading, 30 playing, 40 game over, 50 stage clear, 60 menus, 70 and 71 intro scene,
   * 80 pause, 90 arena clear, 99 error, 100 name entry, 110 stage intro. run and paint both switch
   * on it.
   */
  private short state; // 当前游戏状态
  /**
   * 0 cover, 1 high scores, 2 settings, 3 help, 5 about. Read only while state is 60.
   */
  private byte menuPage; //主菜单当前显示的子页面
  /**
   * Ends the loop in run, which then calls the MIDlet's exitGame.
   */
  private boolean exitRequested = false;
  private boolean keyHeld; //按键是否处于按下状态
  private int lastKey; //凡需处理的按键消息, 都由lastKey保存键值
  /**
   * Shared frame counter. The logo, loading, intro scene and cover stripes each count with it.
   * During play drawPlayer overwrites it with playerFrame, and hitSprite sets it to 50 on a boss
   * kill.
   */
  private int sceneTimer = 0; // 场景帧计时器
  /**
   * Green channel of the cover background. It bounces between 0 and 255 in steps of 20, and
   * colorDirection holds the sign of the step.
   */
  private short colorPhase = 0;
  private byte colorDirection = 1;
  private Image logoImage;
  private Image coverImage = null;
  private Image cursorImage = null;
  private Random random = new Random();
  /**
   * Handlers set it to 4 and run lowers it by one per frame, so guarded keys act at most once
   * every 4 frames, about 320 ms.
   */
  private byte inputCooldown = 0; //两次按键处理之间的间隔帧数
  /**
   * When true, run calls processInput once even with no key held, then clears it.
   */
  private boolean needsRedraw = false;
  /**
   * keyReleased stops the player only while this is true, and processInput ignores play keys in
   * state 30 when it is false.
   */
  private boolean running = true;
  /**
   * Picks the focused settings row: false is sound, true is auto-fire.
   */
  private boolean autoFireFocused = false;
  /**
   * Help page 0 to 5. processInput wraps it and paint shows it as n/6.
   */
  private byte helpPage; // 帮助画面翻页
  /**
   * Wraps between 0 and menuItems.length - 1. Its value is the case number processInput acts on
   * when -6 is pressed.
   */
  private byte menuIndex; //主菜单当前选中的条目
  /**
   * Stages 1 to 6 are the story and 7 is the arena. It indexes the stage table in startLevel, the
   * names in state 110 and entriesPerStage in loadMonsterList, so it must stay 0 to 7.
   */
  private byte stage = 0; // 当前关号
  private long frameTime;
  /**
   * Kept in descending order by sortHighScores, so index 4 is the score a new result must beat to
   * be entered.
   */
  private int[] highScores = { 200, 100, 50, 40, 20 }; // 最高分记录
  /**
   * Each name must be exactly three characters, because initRecords joins them and loadRecords
   * cuts them back into 3-character pieces.
   */
  private String[] highScoreNames = { "WWW", "WWW", "WWW", "WWW", "WWW" }; // 最高分玩家名字记录
  /**
   * The order must match the menuIndex cases in processInput.
   */
  private String[] menuItems = { "新的征途", "继续游戏", "斗 技 场", "设      置", "帮      助", "排 行 榜", "关      于", "退出游戏" };
  /**
   * Edited letter by letter in state 100 and wrapped within 'A' to 'Z'.
   */
  private char[] nameChars = { 'W', 'W', 'W' };
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Opened by each save or load and closed by closeRecordStore or saveHighScore.
   */
  private RecordStore recordStore;
  /**
   * Set when help is opened from the pause menu, so leaving help resumes play instead of returning
   * to the cover.
   */
  private boolean helpFromPause = false;
  // [0] == 1: sound enabled
  private byte[] settingsRecord = { 1, 1 }; // 设置开关 {音效, 自动发射}
  /**
   * Saved as record 3 and compared with stageTime after an arena clear.
   */
  private long bestTime = 1000000L; // 最短过关时间 (毫秒)
  /**
   * Saved as record 4. Menu item 1 continues from progress[0].
   */
  private byte[] progress = { 1, 1 }; // progress[0] 为已到达的最高关卡
  /**
   * During play this holds the start time from now(). endStage and endGame turn it into elapsed
   * play time.
   */
  private long stageTime; // 本关用时 (毫秒)
  /**
   * Size of the current form's first frame. drawPlayer clamps the position with it, and shots
   * start from it.
   */
  private byte playerWidth;
  private byte playerHeight;
  /**
   * hitOffsetX and hitHeight serve as the off-screen margins for player shots and offset the hit
   * effect. hitHeight also spaces the shots of a volley.
   */
  private byte hitOffsetX = 10;
  private byte hitHeight = 3;
  private byte dyingFrames;
  /**
   * HP of the boss spawned last. hitSprite's phase thresholds are fractions of it, and a revived
   * boss gets it back.
   */
  private int bossMaxHp = 0;
  /**
   * Phase of the flashing background on stages 1, 3 and 4: 0 waits, 1 and 2 flash, 3 is grey and 4
   * darkens. stormFrame counts the frames spent in the phase.
   */
  private short stormState = 0;
  private short stormFrame = 0;
  /**
   * Length of the key-7 special: 50, 100 or 150 frames, counted down by updateSpecial.
   */
  private short specialTimer = 0;
  /**
   * 24 means normal volleys from fireShots, and 8 means the beam drawn by drawShots. Form 3 uses
   * 8.
   */
  private byte bulletType;
  /**
   * 50 rows: [0] and [1] position in tenths of a pixel, [2] -1 when free, [3] gameImages index,
   * [4] and [5] velocity per frame, [6] damage dealt to the player.
   */
  private int[][] enemyShots;
  /**
   * 100 rows: [0] and [1] position in tenths, [2] -1 when free, [3] gameImages index (100 is
   * neither moved nor drawn), [4] and [5] velocity, [6] damage, [8] and [9] hit size in pixels.
   */
  private int[][] playerShots;
  // - [0003] : HP
  // - [0004] : -1 = inactive
  // - [0015] : type: 3 = boss
  // - [0019] : score value
  private int[][] sprites;
  /**
   * 20 rows: [0] and [1] position in pixels, drawn 8 px up and left; [2] current frame, or -1 when
   * free; [3] first gameImages index; [4] frame count; [5] frames of delay before the first frame.
   */
  private int[][] effects;
  /**
   * Allocated with 80 rows when a bomb starts and dropped when it ends. [0] and [1] hold the
   * position in pixels, [2] and [3] the velocity.
   */
  private int[][] bombDragons;
  /**
   * One row per wave from monlist.dat: [0] kind, [1] pattern, [2] trigger, [3] spawns left, [4]
   * the original count, restored on continue.
   */
  private byte[][] waves = null;
  /**
   * Only row 0 is used.
   */
  private int[][] playerData; //自机数据: 0-X坐标,1-Y坐标,3-生命,4-能量
  /**
   * [1] is the damage a bomb deals to every live sprite, and [2] is the countdown drawBomb steps
   * through.
   */
  private short[] bombState;
  private int stageScore = 0; // 本关得分
  private int lastScore = 0; // 本次得分，用于填充最高分记录
  /**
   * Amount passed to tileMap.scrollBy each frame in state 30. Pattern-0 enemies also move left at
   * scrollSpeed * 10 tenths to keep pace.
   */
  private byte scrollSpeed = 1;
  private byte formation = 1; //自机当前形态（1-3）
  private byte playerDx = 0; //自机水平方向的移动量
  private byte playerDy = 0; //自机垂直方向的移动量
  private byte playerSpeed = 0; //自机移动的速度
  private byte playerFrame = 0; //自机动画当前帧（0-3）
  /**
   * Counts frames between player animation steps.
   */
  private byte animTick;
  private byte fireCooldown = 0; //距下次发射子弹的帧数
  private byte energyTimer = 0;
  /**
   * Row of playerHitBoxes for the current form.
   */
  private byte hitBoxIndex = 0;
  private byte altFrame = 0;
  /**
   * Damage stored in each normal shot. Both resetPlayer and changeFormation set 30.
   */
  private byte shotDamage = 0;
  /**
   * Random 20 to 40, set per stage. It is half the vertical gap between the two enemies of a
   * pattern 31 or 32 wave.
   */
  private short speedA;
  private short speedB;
  /**
   * Progress of the stage intro wipe, fed back into drawWipe each frame.
   */
  private short wipeStep = 0;
  /**
   * Freezes scrolling, enemy AI and player movement while updateCutscene draws a scene.
   */
  private boolean inCutscene = false;
  private short textIndex; // 对话索引
  private byte sceneStep = 0; // 过场动画步骤
  private boolean firstRound = false;
  /**
   * Makes the summary screens of states 50 and 90 do their one-time work only on the first frame.
   */
  private boolean stageFinished = false;
  /**
   * True while the stage intro wipe runs. State 110 loads the stage only after drawWipe clears it.
   */
  private boolean animating = false;
  /**
   * Per-stage fire divisor from the stage table: 100, 90 or 80. Higher values make shots from type
   * 1 sprites rarer.
   */
  private byte enemyFireRate;
  /**
   * Scratch output of computeHitBox. updateCollisions, findTarget and drawShots read it right
   * after each call.
   */
  private int hitX = 0;
  private int hitY = 0;
  private int hitW = 0;
  private int hitH = 0;
  private byte invincibleFrames = -1; //自机无敌闪烁的剩余帧数
  /**
   * Row in sprites of the boss, set by initEntityType. moveBoss and the cutscenes use it.
   */
  private short bossIndex;
  private int digit;
  private int count;
  /**
   * Which of the three name letters is being edited, 0 to 2.
   */
  private byte nameCursor;
  private int textX = 0;
  /**
   * startLevel uses it to pass the map's tile count and then clears it. fireShots counts volleys
   * in it afterwards.
   */
  private int pendingStage;
  /**
   * Number of rows in waves for the current stage.
   */
  private byte waveCount = 0;
  /**
   * Step counter that sweeps fireSpecialShot's fan. It wraps to 0 after 10000.
   */
  private short shotCounter = 0;
  /**
   * bombState[2] counts down to this value before the bomb ends. Key 1 sets -29.
   */
  private short bombEndStep = 0;
  /**
   * Map scroll distance after which an empty screen ends the stage.
   */
  private short levelThreshold = 0;
  /**
   * Player hit box per hitBoxIndex as {x offset, y offset, width, height} in pixels from playerData;
   * hitBoxIndex must stay 0 to 2.
   */
  private byte[][] playerHitBoxes = { { 10, 8, 5, 5 }, { 14, 12, 6, 6 }, { 22, 7, 7, 7 } };
  // Offsets of 12 points on a circle of radius 30
  byte[][] directions = { { 30, 0 }, { 26, 15 }, { 15, 26 }, { 0, 30 }, { -15, 26 }, { -26, 15 }, { -30, 0 }, { -26, -15 }, { -15, -26 },
      { 0, -30 }, { 15, -26 }, { 26, -15 } };
  /**
   * Shot, effect, beam, digit and orb images cut from me.p by loadGameImages. The HUD digits are
   * slots 14 to 23, the beam parts 8 to 10, and the orbiting images 26 to 28.
   */
  private Image[] gameImages = null; // 游戏画面图片组
  /**
   * Four frames per form, with form n starting at (n - 1) * 4. drawBomb reuses slot 10 for its
   * dragons.
   */
  private Image[] playerImages = null; //自机各形态的动画帧，每种形态4帧
  /**
   * Per-kind boss parts in play, or all three kinds together in the intro scene.
   */
  private Image[] bossImages = null;
  private Image[] monsterImages = null;
  /**
   * Also an offset into the digit images, so it must stay 0 to 9.
   */
  private byte leftLives = 2; // 剩余生命数
  /**
   * Restored to 3 on each new life. The HUD draws it as a digit, so it must stay within 0 to 9.
   */
  private byte bombsLeft = 3; // 保险次数
  /**
   * While playing, the total paused milliseconds. While paused, the pause start minus that total.
   */
  private long pausedTime = 0L;
  /**
   * Normal shots move 10 * fireInterval tenths, 6 px, per frame.
   */
  private byte fireInterval = 6;
  private boolean playerDying = false;
  private boolean bombActive = false;
  private boolean specialActive = false;
  /**
   * resetLevel and showTitle set it to 0, and hitSprite adds each kill's value.
   */
  private int score = 32000; // 总计得分
  /**
   * Clamped to 0 to 400 in run and drawn as gauge / 8 pixels of a 50-pixel bar.
   */
  private short gauge = 0; // 嗜血槽数值
  /**
   * Frame counter behind blink phases and periodic actions. Many screens reset it, and some
   * cutscene steps borrow it as a counter.
   */
  private int tick = 0; // 帧计数
  /**
   * Recounted by each drawMonsters pass.
   */
  private int monsterCount = 0;
  private int killCount = 0; // 杀敌数
  private int timer = 0;
  /**
   * Frames left in the boss explosion. hitSprite sets 6.
   */
  private byte explosionTimer = 0;
  /**
   * Set while a boss blows up. It stops scrolling and makes drawMonsters draw the explosion.
   */
  private boolean bossExploding = false;
  /**
   * In state 40, true selects continuing.
   */
  private boolean continueChosen = true;
  /**
   * Set together with invincibleFrames. run clears it once the count goes negative.
   */
  private boolean invincible = false;
  /**
   * Freezes boss movement in updateMonster while an attack or hit reaction runs.
   */
  private boolean bossAttacking = false;
  // 菜单当前选中项（从1开始）
  private byte pauseIndex = 1; //暂停菜单当前选中的条目（1-4）
  /**
   * Set once the map passes levelThreshold with no monsters left. It stops wave spawning.
   */
  private boolean allKilled = false;
  /**
   * Lets the player fire and keeps the player clamped to the screen. updateCutscene clears it on
   * each call.
   */
  private boolean active = true;
  /**
   * Sprite row the beam hits, or -1. findTarget sets it during paint, and updateCollisions reads
   * it in the next update.
   */
  private byte beamTarget = -1;
  /**
   * Height of gameImages[8] and width of gameImages[9], set by resetPlayer and used by drawBeam
   * and findTarget.
   */
  byte beamHeight;
  byte beamWidth;
  /**
   * Boss kind last passed to startBoss. drawBoss and hitSprite branch on it.
   */
  private byte bossKind = 0;
  /**
   * Boss life phase, set by startBoss and lowered by playBossHit or kills. drawBoss shows fewer
   * parts as it falls.
   */
  private byte bossPhase = 3;
  /**
   * Boss attack pattern: 0 is idle, positive numbers are attacks, and -1 from startBossHit is a
   * hit reaction.
   */
  private byte bossAttack = 0;
  /**
   * Ticks spent in the current boss attack or idle spell.
   */
  private short attackTimer = 0;
  /**
   * Sprite rows of the three pattern-19 enemies. A killed one becomes -2.
   */
  private short[] slots = { -1, -1, -1 };
  Image confirmIcon = null;
  Image backIcon = null;
  /**
   * Frames of screen shake left. applyShake ends the shake once it goes negative.
   */
  private byte shakeTimer = 0;
  private boolean shaking = false;
  private byte morphTimer = -1; // 大于10时隔帧红屏闪烁，平时是-1
  /**
   * True while the dragon grows toward form 3, and false in form 3, when the gauge drains.
   */
  private boolean evolving = true;
  /**
   * Divisor for the invincibility blink: 2 normally, 10 at the start of a form change, then
   * lowered by one per frame back to 2.
   */
  private byte flashRate = 2;
  private byte menuTimer = 0;
  /**
   * Shared by fadeToBlack, fadeStripes, wipeClose and wipeOpen. Each resets it to 0 when done, so
   * only one of them may run at a time.
   */
  private short fadeStep = 0; // 淡入淡出帧

  /**
   * Only stores the owner. Tables, records, sounds and images are created later, when run reaches
   * state 10.
   */
  public GameCanvas(GameMIDlet midlet) {
    this.midlet = midlet;
  }

  /**
   * Called once by run while loading. enemyShots, playerShots, sprites and effects must be
   * allocated before clearTables, which writes into all of them.
   */
  private final void initialize() {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    playerData = new int[2][5];
    this.loadRecords();
    enemyShots = new int[50][7];
    playerShots = new int[100][10];
    sprites = new int[25][24];
    effects = new int[20][6];
    bombState = new short[3];
    clearTables();
    createMusic();
    sound = createSound(500, 200);
  }

  /**
   * Frees every effect, sprite, player shot and enemy shot by writing -1 to the column each loop
   * tests.
   */
  private void clearTables() {
    for (byte i = 0; i < 20; i++) {
      effects[i][2] = -1;
    }
    for (byte i = 0; i < 25; i++) {
      sprites[i][4] = -1;
    }
    for (short i = 0; i < 100; i++) {
      playerShots[i][2] = -1;
    }
    clearTargets();
  }

  /**
   * Sets up the current stage from the stage table, loads its map and wave list, and starts the
   * stage clock.
   */
  private void startLevel() {
    debugMarker = 100;
    clearTables();
    // randomInt(21) gives 0 to 20, so each speed lands between 20 and 40.
    speedA = (short) (randomInt(21) + 20);
    speedB = (short) (randomInt(21) + 20);
    // One row per stage, indexed by stage, so stage must stay within 0..7. Column 0 becomes
    // enemyFireRate, column 1 the tile count passed to startStage, and column 3 levelThreshold. Column 2 is
    // not read here.
    short[][] stageTable = { 
    		{100, 16, 0, 110}, 
    		{100, 17, 0, 1024}, 
    		{90, 16, 500, 1024}, 
    		{80, 6, 0, 1536}, 
    		{90, 17, 500, 1536}, 
    		{90, 17, 500, 1536}, 
    		{80, 17, 500, 2560}, 
    		{80, 17, 500, 1}
    };
    
    timer = 0;
    
    helpPage = 0;
    enemyFireRate = (byte) stageTable[stage][0];
    pendingStage = stageTable[stage][1];
    levelThreshold = stageTable[stage][3];
    textIndex = 50;
    specialActive = false;
    inCutscene = false;
    playerDying = false;
    bossExploding = false;
    continueChosen = true;
    bombActive = false;
    bossAttacking = false;
    specialTimer = 0;
    allKilled = false;
    
    // startStage also clears stageScore, killCount and the other per-stage counters.
    startStage(pendingStage, stage);
    pendingStage = 0;
    bombsLeft = 3;
    running = true;
    sceneStep = 0;
    // The arena skips the wave file. Its bosses are started by its cutscene.
    if(stage!=7){
    	loadMonsterList();
    }
    scrollSpeed = 1;
    pausedTime = 0L;
    // The clock is sampled last, so setup time is not counted in stageTime.
    stageTime = now();
  }

  /**
   * run begins in whatever state is set. With the default 0, paint shows the logo first.
   */
  public final void startGame() {
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Stops both sounds and drops them and the thread reference. The loop in run ends through
   * exitRequested.
   */
  public final void stopGame() {
    gameThread = null;
    sound.stop();
    music.stop();
    sound = null;
    music = null;
    System.gc();
  }

  /**
   * Common black background for the text screens.
   */
  private void render(Graphics graphics) {
    fillBlack(graphics);
  }


    /**
     * Draws one frame for the current state. Any exception moves the game to the error screen
     * instead of propagating.
     */
    public final void paint( Graphics g )
    {
        g.setFont( font );
        // Refreshed every frame because the DirectGraphics wraps this particular Graphics.
        directGraphics = DirectUtils.getDirectGraphics(g);
        try {
            switch (state) {
                case 0:// 标志画面
                    // The logo is drawn only on the first frame, and sceneTimer then counts frames. At
                    // 10 the state moves to 10 and sceneTimer is set to -1, so the increment below
                    // leaves it at 0 for the next screen that reads it.
                    if (sceneTimer == 0) {
                        fillWhite(g);
                        logoImage = loadImage("/logo.png");
                        g.drawImage(logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                    } else if (sceneTimer >= 10) {
                        logoImage = null;
                        state = 10;
                        sceneTimer = -1;
                    }
                    sceneTimer++;
                    break;
                // Layers are drawn back to front: background, map, red flash, bomb, monsters,
                // effects, shots, HUD, player, cutscene and game-over fade.
                case 30:// 游戏进行中
                    if (shaking)
                        applyShake(g);
                    // Stages 1, 3 and 4 use a flashing background cycle driven by stormState and
                    // stormFrame.
                    if (stage == 1 || stage == 3 || stage == 4) {
                        fillBlack(g);
                        // stormFrame is incremented before the phase checks, so the first frame of
                        // each phase sees 1, not 0.
                        stormFrame++;
                        if (stormState == 0) {
                            // A flash cycle starts on about one frame in 50.
                            if (randomInt(50) == 0) {
                                stormState++;
                                stormFrame = 0;
                            }
                        } else if (stormState == 1) {
                            if (stormFrame % 2 == 0) {
                                // On even frames of the two flash phases, gameImages[13] is drawn
                                // at one of four 32-pixel columns and y 42 to 44. Odd frames fill
                                // white.
                                g.drawImage(gameImages[13], 32 * randomInt(4), 42 + randomInt(3), Graphics.TOP | Graphics.LEFT);
                            } else
                                fillWhite(g);
                            if (stormFrame >= 5) {
                                stormState++;
                                stormFrame = 0;
                            }
                        } else if (stormState == 2) {
                            if (stormFrame % 2 == 0) {
                                g.drawImage(gameImages[13], 32 * randomInt(4), 42 + randomInt(3), Graphics.TOP | Graphics.LEFT);
                            } else
                                fillWhite(g);
                            if (stormFrame >= 5) {
                                stormState++;
                                stormFrame = 0;
                            }
                        } else if (stormState == 3) {// 灰色填背景
                            g.setColor(0x888888);
                            g.fillRect(0, 0, 128, 128);
                            if (stormFrame >= 10) {
                                stormState++;
                                stormFrame = 0;
                            }
                        } else if (stormState == 4) {// 背景逐渐变暗
                            // Each channel drops by 3 per frame. stormFrame runs 1 to 30 here, so
                            // the color goes from 0x858585 down to 0x2E2E2E (0x88 minus 90), and
                            // no channel ever borrows from the next one.
                            g.setColor(0x888888 - 0x030303 * stormFrame);
                            g.fillRect(0, 0, 128, 128);
                            if (stormFrame >= 30) {
                                stormState = 0;
                                stormFrame = 0;
                            }
                        }
                    } else if (stage == 6 || stage == 7) {
                        // Stages 6 and 7 use a black background, and stages 2 and 5 a flat color.
                        fillBlack(g);
                    } else if (stage == 5 || stage == 2) {
                        g.setColor(0xbda06d);
                        g.fillRect(0, 0, 128, 128);
                    }
                    // Stage 7 draws no tile map, and a null tileMap is skipped as well.
                    if (stage != 7&&tileMap!=null)
                        tileMap.paint(g);

                    // Values of morphTimer above 10 flash the screen red, but only
                    // on even values.
                    if (morphTimer > 10 && morphTimer % 2 == 0) {
                        g.setColor(0xff0000);
                        g.fillRect(0, 0, 128, 128);
                    }
                    g.setColor(0x000000);
                    if (bombActive)
                        drawBomb(g);
                    drawMonsters(g);
                    drawEffects(g);
                    drawShots(g);

                    drawScore(g, score, 2, 2);

                    // The image index is 14 + leftLives, and 14 + bombsLeft below, so both counts must
                    // stay inside the loaded image array. For example, bombsLeft 3 uses index 17.
                    g.drawImage(gameImages[14 + leftLives], 13, 20, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(gameImages[28], 25, 14, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(gameImages[14 + bombsLeft], 35, 20, Graphics.BOTTOM | Graphics.LEFT);
                    g.setColor(0xffff00);
                    // Three 50-pixel bars: the top shows playerData[0][3] / 2, the middle
                    // playerData[0][4] / 2 and the bottom gauge / 8. So 100 health, 100 energy and
                    // 400 gauge each fill a bar.
                    g.drawRect(71, 11, 51, 3);
                    g.setColor(0x00ff00);
                    g.fillRect(72, 12, gauge / 8, 2);
                    g.setColor(0xffffff);
                    // This mark sits 25 pixels in, at gauge 200, where form 1 changes.
                    g.drawLine(72 + 25, 12, 72 + 25, 12 + 1);
                    g.setColor(0xffff00);
                    g.drawRect(71, 6, 51, 3);
                    g.setColor(0x0000ff);
                    g.fillRect(72, 7, playerData[0][ 4] / 2, 2);// 龙力
                    g.setColor(0xffffff);
                    // Marks 15 and 33 pixels in, near energy 33 and 66, the steps of the key-7
                    // special.
                    g.drawLine(72 + 15, 7, 72 + 15, 7 + 1);
                    g.drawLine(72 + 33, 7, 72 + 33, 7 + 1);
                    g.setColor(0xffff00);
                    g.drawRect(71, 1, 51, 3);
                    g.setColor(0xff0000);
                    g.fillRect(72, 2, playerData[0][ 3] / 2, 2);// 气血
                    g.setColor(0xffff00);
                    // Small end marks at both sides of each of the three bars, 5 pixels apart.
                    for (int i = 0; i <3; i++) {
                        g.drawLine(70, 12 - 5 * i, 70, 13 - 5 * i);
                        g.drawLine(123, 12 - 5 * i, 123, 13 - 5 * i);
                    }
                    // drawPlayer also applies this frame's movement, so the player moves only when
                    // paint runs.
                    drawPlayer(g);
                    // Cutscenes run from paint because most of their steps draw curtains, fades
                    // and dialogue.
                    if (inCutscene)
                        updateCutscene(g);
                    // With no spare lives, the 15-call fade finishes inside the 20 death frames
                    // counted by run.
                    if (playerDying)
                        checkGameOver(g);
                    break;
                case 40: // 游戏结束
                    render(g);
                    // 画结束后继续游戏菜单
                    g.setColor(14336122);
                    g.drawString("游戏结束", 64, 28, Graphics.HCENTER | Graphics.TOP);

                    // The question and choice appear only while continues remain. Otherwise only
                    // the confirm button shows.
                    if (score % 10 < 3) {
                        g.drawString("继续吗？", 64, 56, Graphics.HCENTER | Graphics.TOP);
                        // continueChosen selects the highlighted answer: true highlights "是" and false
                        // highlights "不".
                        if (continueChosen) {
                            g.drawString("不", 86, 84, Graphics.TOP | Graphics.LEFT);
                            g.drawLine(28, 98, 42, 98);
                            g.setColor(0xa5e4);
                            if (tick % 6 <= 2)
                                g.drawString("是", 30, 84, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawString("是", 30, 84, Graphics.TOP | Graphics.LEFT);
                            // The underline length depends on the font height.
                            g.drawLine(84, 98, 98 - font.getHeight() + 12, 98);
                            g.setColor(0xa5e4);
                            if (tick % 6 <= 2)
                                g.drawString("不", 86, 84, Graphics.TOP | Graphics.LEFT);
                        }
                        drawConfirmButton(g, 128);
                    } else
                        drawConfirmButton(g, 128);
                    break;
                case 50: // 过关
                    // stageFinished makes this summary run once per clear. That way the kill bonus of
                    // killCount * 20 is added to score only once, and the stage images are
                    // released only once.
                    if (stageFinished) {
                        render(g);
                        stageFinished = false;
                        releaseImages();
                        // Worked example: stageTime = 125000 gives 2 minutes and sec = 5, shown
                        // as "2:05".
                        long sec = stageTime % 60000 / 1000;
                        g.setColor(14336122);
                        g.drawString("胜利过关", 64, 20, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("本关得分 " + stageScore, 16, 36, Graphics.TOP | Graphics.LEFT);
                        g.drawString("总计得分 " + score, 16, 50, Graphics.TOP | Graphics.LEFT);
                        g.drawString("杀敌数量 " + killCount, 16, 64, Graphics.TOP | Graphics.LEFT);
                        g.drawString("过关时间 " + stageTime / 60000 + ":" + (sec < 10 ? "0" : "") + sec, 16,
                                78, Graphics.TOP | Graphics.LEFT);
                        g.drawString("奖励分数 " + killCount * 20, 16, 92, Graphics.TOP | Graphics.LEFT);
                        score += killCount * 20;
                        tick = 0;
                        monsterCount = 0;
                    }
                    // tick was reset to 0 above, so this waits until tick passes 30. Stages below
                    // 6 advance. progress[0] keeps the highest stage reached and is saved only when
                    // it grows. Stage 6 is the last stage and shows the ending text instead.
                    if (tick > 30) {
                        if (stage < 6) {
                            stage++;
                            if (stage > progress[0]) {
                                progress[0] = stage;
                                saveProgress();
                            }
                            animating = true;
                            wipeStep = 0;
                            // Enters the stage intro in state 110 with the wipe progress in wipeStep
                            // cleared.
                            tick = -1;
                            state = 110;
                        } else {
                            render(g);
                            g.setColor(14336122);
                            g.drawString("恭喜您通关", 64, 16, Graphics.HCENTER | Graphics.TOP);
                            g.drawString("感谢您使用星河", 16, 30, Graphics.TOP | Graphics.LEFT);
                            g.drawString("工作室游戏软件。", 16, 44, Graphics.TOP | Graphics.LEFT);
                            g.drawString("您的支持是我们进", 16, 58, Graphics.TOP | Graphics.LEFT);
                            g.drawString("步的动力，请关注", 16, 72, Graphics.TOP | Graphics.LEFT);
                            g.drawString("本公司其它游戏。", 16, 86, Graphics.TOP | Graphics.LEFT);
                            g.drawString("http://www.studio.example", 16, 100, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0xffffff);
                            drawConfirmButton(g, 128);
                        }
                    }
                    break;
                case 60:
                    render(g);
                    g.setColor(14336122);
                    switch (menuPage) {
                        case 0: {
                            // 程序封面画面
                            colorPhase += colorDirection * 20;
                            // A step of 20 from 0 gives 0, 20 up to 240. Then 260 is clamped to
                            // 255 and the direction turns.
                            if (colorPhase >= 255) {
                                colorPhase = 255;
                                colorDirection = -1;
                            }
                            if (colorPhase <= 0) {
                                colorPhase = 0;
                                colorDirection = 1;
                            }
                            g.setColor(255, colorPhase, 0);
                            g.fillRect(0, 0, 128, 128);// 渐变效果
                            if (coverImage == null)
                                coverImage = loadImage("/fengmian.png");
                            g.drawImage(coverImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                            directGraphics.setARGBColor(0xffffffff);

                            // sceneTimer cycles 0 to 3, stepping every 4 ticks, so the two stripe
                            // groups move apart and back together. A leftover value above 3 is
                            // reset on its next step.
                            if (tick % 4 == 0) {
                                sceneTimer++;
                                if (sceneTimer > 3)
                                    sceneTimer = 0;
                            }
                            // Two fans of seven lines mirror each other around the menu label.
                            drawStripes(g, 110 + sceneTimer, 105, 6, -1);
                            drawStripes(g, 48 - sceneTimer, 105, 6, 1);
                            g.setColor(0x000000);
                            // Four black copies one pixel off each side, then a copy on top,
                            // outline the menu text.
                            g.drawString(menuItems[menuIndex], 79, 99, Graphics.HCENTER | Graphics.TOP);
                            g.drawString(menuItems[menuIndex], 81, 99, Graphics.HCENTER | Graphics.TOP);
                            g.drawString(menuItems[menuIndex], 80, 98, Graphics.HCENTER | Graphics.TOP);
                            g.drawString(menuItems[menuIndex], 80, 100, Graphics.HCENTER | Graphics.TOP);
                            // setColor uses only the low 24 bits, so this value draws white.
                            g.setColor(0xfffffff);
                            g.drawString(menuItems[menuIndex], 80, 99, Graphics.HCENTER | Graphics.TOP);

                            if (cursorImage == null)
                                cursorImage = loadImage("/imy.png");
                            g.drawImage(cursorImage, 126, 2, Graphics.RIGHT | Graphics.TOP);

                            drawConfirmButton(g, 128);
                            break;
                        }
                        case 1: {
                            // 程序最高分排行画面
                            g.drawString("最高分", 64, 15, Graphics.HCENTER | Graphics.TOP);
                            // Five rows 12 pixels apart, starting at y 32.
                            for (byte si = 0; si < 5; si++) {
                                g.drawString(highScoreNames[si], 15, 15 + (si + 1) * 12 + 5, Graphics.LEFT | Graphics.TOP);
                                g.drawString(String.valueOf(highScores[si]), 70, 15 + (si + 1) * 12 + 5, Graphics.LEFT | Graphics.TOP);
                            }

                            drawBackButton(g, 128);
                            break;
                        }
                        case 2: {
                            // 程序设置菜单画面
                            g.drawString("设  置", 64, 15, Graphics.HCENTER | Graphics.TOP);

                            int a1 = 0, a2 = 0, b1 = 0, b2 = 0;
                            final int gap = 30;

                            b1 = 45;// 第一选项值的x坐标
                            b2 = 75;// 第二选项值的x坐标
                            a1 = 55;// 第一选项的y坐标
                            a2 = 95;// 第二选项的y坐标

                            // autoFireFocused picks the focused row. True focuses auto-fire
                            // (settingsRecord[1]) and false focuses sound (settingsRecord[0]). The
                            // focused row underlines and blinks its current value, while the other
                            // row shows both choices plainly.
                            if (autoFireFocused) {
                                g.drawString("声音控制", 18, a1 - gap / 2, Graphics.TOP | Graphics.LEFT);
                                g.drawString("开", b1, a1, Graphics.TOP | Graphics.LEFT);
                                g.drawString("关", b2, a1, Graphics.TOP | Graphics.LEFT);
                                if (settingsRecord[1] == 1) {
                                    g.drawString("关", b2, a2, Graphics.TOP | Graphics.LEFT);
                                    g.drawLine(b1 - 2, a2 + 12, b1 + 12, a2 + 12);
                                    g.setColor(0xa5e4);
                                    if (tick % 6 <= 2)
                                        g.drawString("开", b1, a2, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawLine(b2 - 2, a2 + 12, b2 + 12, a2 + 12);
                                    g.drawString("开", b1, a2, Graphics.TOP | Graphics.LEFT);
                                    g.setColor(0xa5e4);
                                    if (tick % 6 <= 2)
                                        g.drawString("关", b2, a2, Graphics.TOP | Graphics.LEFT);
                                }
                                g.drawString("自动发射", 18, a2 - gap / 2, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawString("自动发射", 18, a2 - gap / 2, Graphics.TOP | Graphics.LEFT);
                                g.drawString("开", b1, a2, Graphics.TOP | Graphics.LEFT);
                                g.drawString("关", b2, a2, Graphics.TOP | Graphics.LEFT);
                                if (settingsRecord[0] == 1) {
                                    g.drawString("关", b2, a1, Graphics.TOP | Graphics.LEFT);
                                    g.drawLine(b1 - 2, a1 + 12, b1 + 12, a1 + 12);
                                    g.setColor(0xa5e4);
                                    if (tick % 6 <= 2)
                                        g.drawString("开", b1, a1, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawString("开", b1, a1, Graphics.TOP | Graphics.LEFT);
                                    g.drawLine(b2 - 2, a1 + 12, b2 + 12, a1 + 12);
                                    g.setColor(0xa5e4);
                                    if (tick % 6 <= 2)
                                        g.drawString("关", b2, a1, Graphics.TOP | Graphics.LEFT);
                                }
                                g.drawString("声音控制", 18, a1 - gap / 2, Graphics.TOP | Graphics.LEFT);
                            }

                            drawBackButton(g, 128);
                            break;
                        }
                        // Six fixed pages of text, chosen by helpPage.
                        case 3: {
                            // 程序帮助画面
                            	textX= 20;
                                switch (helpPage) {
                                    case 0:
                                        g.drawString("游戏说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("画面左上方显示 ", textX, 26, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("了本次游戏的分", textX, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("数、苍龙的生命", textX, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("、保险次数，每", textX, 62, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("条生命里只可以", textX, 74, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("使用三次保险 “", textX, 86, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("群龙乱舞 ”；右", textX, 98, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 1:
                                        g.drawString("游戏说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("上方依次显示了", textX, 26, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("苍龙的血槽、技", textX, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("能槽、嗜血槽，", textX, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("其中技能槽分三", textX, 62, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("段，决定了龙的", textX, 74, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("特技“龙炎”的", textX, 86, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("三级威力；嗜血", textX, 98, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        g.drawString("游戏说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("槽则决定了龙的", textX, 26, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("进化，杀敌可以", textX, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("增加嗜血度，蓄", textX, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("满后龙会进化，", textX, 62, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("攻击方式威力都", textX, 74, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("会加强，但一段", textX, 86, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("时间后会退化。", textX, 98, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 3:
                                        g.drawString("游戏说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("苍龙身形巨大，", textX, 26, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("但只有颈部被击", textX, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("中才会掉血，请", textX, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("玩家自行体会。", textX, 62, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 4:
                                        g.drawString("操作说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("向上键/2:向上", textX, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("向下键/8:向下", textX, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("向左键/4:向左", textX, 62, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("向右键/6:向右", textX, 74, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 5:
                                        g.drawString("操作说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("1键:群龙乱舞", textX, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("7键:龙炎", textX, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("9键:发射子弹", textX, 62, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("#键:自动发射", textX, 74, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("*键:音效开关", textX, 86, Graphics.TOP | Graphics.LEFT);
                                        break;

                                }
                                g.drawString((helpPage + 1) + "/6", 58, 115, Graphics.TOP | Graphics.LEFT);

                            drawBackButton(g, 128);
                            break;
                        }
                        // Lines are drawn 13 pixels apart from y 4.
                        case 5: {
                            fillBlack(g);
                            String[] aboutLines = {
                                    "应用名称：",
                                    "样例-龙之力量",
                                    "版本: V1.0",
                                    "代理发行：",
                                    "Sample Publishing",
                                    "内容提供：星河工作室",
                                    "客服电话:800-000-0000",
                                    "邮箱：support@publ-",
                                    "isher.example",
                            };

                            for (int i = 0; i < aboutLines.length; i++) {
                                g.setColor(0xffff00);
                                g.drawString(aboutLines[i], 1, 4 + i * 13, Graphics.TOP | Graphics.LEFT);
                            }
                            drawBackButton(g, 128);
                            break;
                        }
                    }
                    break;
                case 70:
                    // States 70 and 71 share drawScene. They differ only in where its ending
                    // leads.
                    drawScene(g);
                    break;
                case 71:
                    drawScene(g);
                    break;
                case 80:
                    // The pause menu of state 80.
                    drawMainMenu(g);
                    break;
                // Arena results: shows the old and new times once and saves a new record.
                case 90:// 斗技场过关 比较过关时间
                    if (stageFinished) {
                        render(g);
                        stageFinished = false;
                        releaseImages();
                        g.setColor(14336122);
                        g.drawString("胜利过关", 64, 20, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("以前最短记录 " + bestTime / 60000L + ":" + bestTime % 60000L / 1000L,
                                16, 50, Graphics.TOP | Graphics.LEFT);
                        g.drawString("您的过关时间 " + stageTime / 60000L + ":" + stageTime % 60000L / 1000L,
                                16, 64, Graphics.TOP | Graphics.LEFT);
                        // Only a strictly shorter time replaces the record and is saved.
                        // bestTime starts at 1000000 ms, shown as 16:40, so any clear faster
                        // than that beats the starting value.
                        if (stageTime < bestTime) {
                            g.drawString("您已经打破记录", 16, 78, Graphics.TOP | Graphics.LEFT);
                            bestTime = stageTime;
                            saveScore();
                        }
                        tick = 0;
                        monsterCount = 0;
                        drawConfirmButton(g, 128);
                    }
                    break;
                case 99:// 异常信息
                    g.setColor(0xff0000);
                    g.drawString(";Err=" + debugMarker, 0, 20, Graphics.TOP | Graphics.LEFT);
                    g.drawString(errorLog, 0, 40, Graphics.TOP | Graphics.LEFT);
                    break;
                // The three letters sit at x 73, 83 and 93. A blinking underline marks nameCursor.
                case 100:// 排行榜 输入名字画面
                    render(g);
                    textX = 48;
                    int strx = 25;
                    g.setColor(14336122);
                    g.drawString("恭喜", 64, ((128 - font.getHeight()) >> 3) + 10, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("您打破高分记录", 20, 42, Graphics.TOP | Graphics.LEFT);
                    g.drawString("方向键更换字母", 20, 84, Graphics.TOP | Graphics.LEFT);
                    g.drawString("输入姓名 ", 20, 70, Graphics.TOP | Graphics.LEFT);
                    for (byte si = 0; si < 3; si++) {
                        g.drawChar(nameChars[si], strx + textX + si * 10, 70, Graphics.TOP | Graphics.LEFT);
                    }
                    g.drawString("本次得分 " + lastScore, 20, 56, Graphics.TOP | Graphics.LEFT);
                    g.drawString("按左键保存得分", 20, 98, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffffff);
                    if (tick % 6 <= 2)
                        g.drawLine(strx + textX + nameCursor * 10 - 2, 70 + 12, strx + textX + nameCursor * 10 + 10, 70 + 12);
                    drawConfirmButton(g, 128);
                    break;
                // Drawn every frame until the wipe ends. run then loads the stage.
                case 110:// 进入下一关 提示关号和内容
                    render(g);
                    g.setColor(14336122);
                    // Only even entries hold names, read as stageNames[stage * 2], so stage 1
                    // reads index 2 and stage 7 index 14.
                    String[] stageNames={"","","第一关 ","","第二关 ","","第三关 ","",
                    		"第四关 ","","第五关 ","","第六关 ","","斗技场 ",""};
                    g.drawString(stageNames[stage*2], 64, 20, Graphics.HCENTER | Graphics.TOP);
                    if (stage == 7) {
                        g.drawString("关主连战，挑战", 64, 50, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("玄武，石怪，大蛇", 64, 68, Graphics.HCENTER | Graphics.TOP);
                    }

                    animTick = 0;
                    // drawWipe's result is stored back in wipeStep, so the wipe progress carries over
                    // between frames.
                    if (animating)
                        wipeStep = drawWipe(g, 0, wipeStep, 2);

                    break;
            }
        } catch (Exception engineError) {
            // state is read before it is replaced, so the log records which screen failed. State
            // 99 then shows the log together with debugMarker.
            errorLog = "pg" + state + "err" + debugMarker + engineError.toString();
            state = 99;
            engineError.printStackTrace();
        }

    }

  /**
   * Only records the key. processInput acts on it from the game thread.
   */
  protected final void keyPressed(int keyCode) {
    keyHeld = true;
    this.lastKey = keyCode;
  }

  /**
   * Stops the player's movement when the key comes up.
   */
  protected final void keyReleased(int keyCode) {
    keyHeld = false;
    if (this.running) {
      this.playerDy = 0;
      this.playerDx = 0;
    }
  }

  /**
   * Main loop: one update per state, then input, repaint, and a sleep that keeps each frame at
   * least 80 ms.
   */
  public final void run() {
    long frameStart = 0L;
    try {
      while (!this.exitRequested) {
        frameStart = now();
        switch (state) {
          // sceneTimer counts frames here. At 2 the game is initialized. At 12 it is set to -1, so the
          // increment below leaves 0 on entering state 70.
          case 10:
            if (sceneTimer == 2) {
              this.initialize();
              System.gc();
              this.setupIntroScene();
            } else if (sceneTimer == 12) {
              this.tick = 0;
              this.sceneTimer = -1;
              state = 70;
            }
            ++sceneTimer;
            break;
          case 30: //游戏进行中
            // In state 30 the map scrolls only when no death, boss explosion, cutscene or bomb is
            // running.
            if (!this.playerDying && !this.bossExploding && !this.inCutscene && !this.bombActive) {
              this.tileMap.scrollBy(this.scrollSpeed);
            }
            ++this.tick;
            this.updateAnimation();

            // Stage 0 spawns no waves.
            if (this.stage != 0) {
              this.spawnDueWaves();
            }

            // Collisions use the positions moved during the previous paint.
            this.updateCollisions();
            // After 20 frames in this state the player is reset, bombsLeft goes back to 3 and one of
            // the remaining lives is spent.
            if (this.playerDying) {
              ++this.dyingFrames;
              if (this.dyingFrames >= 20) {
                this.playerDying = false;
                this.resetPlayer();
                bombsLeft = 3;
                --this.leftLives;
              }
            }

            // invincibleFrames goes down to -1 before the flag clears. drawPlayer treats negative
            // values as not blinking.
            if (this.invincible) {
              --this.invincibleFrames;
              if (this.invincibleFrames < 0) {
                this.invincible = false;
              }
            }

            // fireCooldown limits firing to one shot per 5 frames. Both auto and manual fire need
            // bulletType 24. changeFormation sets it to 8 in form 3, so neither path fires there.
            if (fireCooldown > 0) {
              --fireCooldown;
            }

            //开启自动发射时，每隔5帧自动发射一次
            if (settingsRecord[1] == 1 && bulletType == 24 && fireCooldown == 0) {
              fireCooldown = 5;
              if (!this.playerDying && !this.specialActive && !this.bombActive && this.active) {
                this.fireShots();
              }
            }

            // The special attack fires and energy refills only in this state.
            this.updateSpecial();
            this.regainEnergy();
            // In form 3 the gauge drains by 1 every 3 frames. A full 400 drains in 1200 frames,
            // about 96 seconds at 80 ms per frame.
            if (!evolving && tick % 3 == 0 && !inCutscene) {
              --gauge;
            }
            if (gauge < 0) {
              gauge = 0;
            } else if (gauge > 400) {
              gauge = 400;
            }
            // A change starts only when none is running (morphTimer -1). While evolving, form 1 changes
            // at gauge 200 and form 2 at 400. Otherwise form 3 changes back once the
            // gauge is empty. Each change gives 30 frames of invincibility and starts blinking at
            // rate 10.
            if (morphTimer == -1) {
              if (evolving) {
                if (gauge >= 400 && formation == 2 || gauge >= 200 && formation == 1) {
                  invincible = true;
                  invincibleFrames = 30;
                  flashRate = 10;
                  morphTimer = 30;
                }
              } else {
                if (gauge <= 0 && formation == 3) {
                  invincible = true;
                  invincibleFrames = 30;
                  flashRate = 10;
                  morphTimer = 30;
                }
              }
            }

            // Over the 30 frames flashRate falls from 10 to 2 in the first 8, so the blinking
            // speeds up.
            if (morphTimer > 0) {
              --morphTimer;
              if (flashRate > 2) {
                --flashRate;
              }
            } else if (morphTimer == 0) {
              morphTimer = -1;
              // A change while evolving goes one form up, 1 to 2 or 2 to 3, and reaching 3 starts
              // the drain. The change back goes to form 1.
              if (evolving) {
                ++formation;
                this.changeFormation(formation);
                if (formation == 3) {
                  evolving = false;
                }
              } else {
                this.changeFormation(1);
                evolving = true;
              }
            }

            if (this.stage == 1) {
              // Setting bossPhase to 1 keeps this test true afterwards. The event moves from 7 to
              // 10, and inCutscene stops the scrolling.
              if (this.sceneStep == 7 && (bossPhase <= 1 || sprites[bossIndex][3] < 2000)) {
                bossPhase = 1;
                this.sceneStep = 10;
                this.inCutscene = true;
              }
            } else if (this.stage == 4) {
              if (this.sceneStep == 7 && this.bossExploding) {
                this.sceneStep = 10;
                this.inCutscene = true;
              }
            } else if (this.stage == 5) {
              if (this.sceneStep == 7 && (bossPhase <= 1 || sprites[bossIndex][3] < 2000)) {
                bossPhase = 1;
                this.sceneStep = 10;
                this.inCutscene = true;
              }
            }
            break;
          case 70:
            ++this.sceneTimer;
            break;
          case 71:
            ++this.sceneTimer;
            break;
          case 110: //释放不用的图像，载入本关资源后开始游戏
            // Loading starts once the intro wipe has ended and cleared animating.
            if (!this.animating) {
              this.coverImage = null;
              this.cursorImage = null;
              this.tileMap = null;
              this.loadPlayerImages();
              this.loadGameImages();
              this.gameImages[29] = null;
              // Stages 2, 5 and 6 have no storm background, so they drop gameImages[13].
              if (this.stage == 2 || this.stage == 5 || this.stage == 6) {
                this.gameImages[13] = null;
              }
              this.loadMonsterImages();
              // resetPlayer reads sizes from the player and game images loaded above.
              this.startLevel();
              this.resetPlayer();
              state = 30;
            }
            break;
          // Other states only count frames here. The wrap at 1000 keeps the blink tests running.
          default:
            ++this.tick;
            if (this.tick > 1000) {
              this.tick = 0;
            }
            break;
        }
        // keyPressed sets keyHeld and keyReleased clears it, so processInput runs on every frame
        // a key is held. Held keys therefore repeat, except where a state checks inputCooldown.
        if (keyHeld || this.needsRedraw) {
          processInput();
          this.needsRedraw = false;
        }

        if (inputCooldown > 0) {
          --inputCooldown;
        }

        // serviceRepaints waits for paint to finish, so frameTime covers both the update and the
        // drawing.
        this.repaint();
        this.serviceRepaints();
        System.gc();
        frameTime = now() - frameStart;
        if (frameTime < 80L) { //每帧至少80毫秒
          // A 30 ms frame sleeps 50 ms. A frame over 80 ms does not sleep.
          Thread.sleep(80L - frameTime);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // The log holds the state, the last debugMarker and the exception text, so the failing step
      // can be found from the output.
      this.errorLog = "rg" + this.state + "err" + this.debugMarker + e.toString();
      System.out.println(this.errorLog);
      // After the error screen is painted, the loop spins without sleeping until the 0 key is
      // pressed.
      this.repaint();
      this.serviceRepaints();
      //出错后等待按下0键再退出
      while (this.lastKey != KEY_NUM0) {
      }
    }
    // Reached after the loop ends through exitRequested or after the error wait.
    this.midlet.exitGame();
  }

  /**
   * Acts on lastKey for the current state. run calls it on each frame a key is held.
   */
  private final void processInput() {
    this.debugMarker = 2;
    // playSound restarts the music, so each handled key outside states 30 and 70 replays it.
    if (this.state != 30 && this.state != 70) {
      this.playSound(this.music);
    }

    switch (this.state) {
      case 30: //游戏进行中
        if (this.running) {
          if (!this.bombActive) {
            // Codes -1 to -4 and the keys 2, 4, 6 and 8 move the player along one axis at a time.
            // The velocity stays until keyReleased.
            if (this.lastKey == -3 || this.lastKey == KEY_NUM4) {
              this.playerDy = 0;
              this.playerDx = (byte) (-this.playerSpeed);
            } else if (this.lastKey == -4 || this.lastKey == KEY_NUM6) {
              this.playerDy = 0;
              this.playerDx = this.playerSpeed;
            } else if (this.lastKey == -1 || this.lastKey == KEY_NUM2) {
              this.playerDy = (byte) (-this.playerSpeed);
              this.playerDx = 0;
            } else if (this.lastKey == -2 || this.lastKey == KEY_NUM8) {
              this.playerDy = this.playerSpeed;
              this.playerDx = 0;
            }
          }

          // Key 1 with bombsLeft clears the targets and replaces the dragon table with a fresh 80×5
          // one. bombsLeft itself is not changed here.
          if (this.lastKey == KEY_NUM1 && this.bombsLeft > 0 && !this.bombActive && !this.inCutscene) {
            this.bombActive = true;
            this.clearTargets();
            this.bombDragons = new int[80][5];
            this.bombEndStep = -29;
            this.lastScore = 0;
            this.startBombTimer();
          }

          // The keys below act at most once per 4 frames.
          if (this.inputCooldown == 0) {
            this.inputCooldown = 4;
            switch (this.lastKey) {
              case -7: //跳过剧情对话
                // Each branch jumps sceneStep past that stage's dialogue and its wipe to the step
                // after them.
                if (this.inCutscene) {
                  if (this.stage == 1) {
                    if (this.sceneStep > 2 && this.sceneStep < 6) {
                      this.sceneStep = 6;
                    } else if (this.sceneStep > 11 && this.sceneStep < 13) {
                      this.sceneStep = 13;
                    }
                  } else if (this.stage == 2) {
                    if (this.sceneStep >= 2 && this.sceneStep <= 4) {
                      this.sceneStep = 6;
                    }
                  } else if (this.stage == 3) {
                    if (this.sceneStep >= 2 && this.sceneStep <= 5) {
                      this.sceneStep = 6;
                    }
                  } else if (this.stage == 4) {
                    if (this.sceneStep >= 2 && this.sceneStep < 6) {
                      this.sceneStep = 6;
                    } else if (this.sceneStep >= 11 && this.sceneStep <= 12) {
                      this.sceneStep = 13;
                    }
                  } else if (this.stage == 5) {
                    if (this.sceneStep >= 2 && this.sceneStep <= 5) {
                      this.sceneStep = 6;
                    } else if (this.sceneStep >= 11 && this.sceneStep <= 12) {
                      this.sceneStep = 13;
                    }
                  } else if (this.stage == 6) {
                    if (this.sceneStep >= 4 && this.sceneStep <= 7) {
                      this.sceneStep = 8;
                    } else if (this.sceneStep >= 10 && this.sceneStep <= 11) {
                      this.sceneStep = 12;
                    }
                  }
                }
                break;
              case -6: //暂停
                // pausedTime holds the paused time so far; less it, the pause start becomes the
                // base that resuming turns into the total paused time.
                this.pausedTime = this.now() - this.pausedTime;
                this.state = 80;
                break;
              // During play, # and * flip auto-fire and sound and save them at once.
              case KEY_POUND:
                settingsRecord[1] ^= 1;
                saveSettings();
                break;
              case KEY_STAR:
                settingsRecord[0] ^= 1;
                saveSettings();
                break;
              default:
                break;
            }
          }

          // 9 and -5 fire by hand only while auto-fire is off, at the same 5-frame rate.
          if (this.lastKey == KEY_NUM9 || this.lastKey == -5) {
            if (settingsRecord[1] != 1 && bulletType == 24 && fireCooldown == 0) {
              this.fireCooldown = 5;
              if (!this.playerDying && !this.specialActive && !this.bombActive && !this.inCutscene) {
                this.fireShots();
              }
            }
          } else if (this.lastKey == KEY_NUM7 && !this.playerDying && !this.specialActive && !this.bombActive && this.active && playerData[0][4] >= 33) {
            //按消耗的能量决定加成
            if (playerData[0][4] >= 100) {
              // Energy is spent in the largest step it covers. With 80 energy, 66 is spent,
              // leaving 14, and specialTimer becomes 100. Below 33 the key does nothing. specialActive
              // blocks firing and another boost.
              playerData[0][4] -= 100;
              specialTimer = 150;
            } else if (playerData[0][4] >= 66) {
              playerData[0][4] -= 66;
              specialTimer = 100;
            } else if (playerData[0][4] >= 33) {
              specialTimer = 50;
              playerData[0][4] -= 33;
            }

            this.specialActive = true;
          }
        }
        break;

      case 40:
        if (this.inputCooldown != 0) {
          break;
        }
        this.inputCooldown = 4;
        this.tick = 0;
        // Left, right and 5 flip continueChosen. Here that flag chooses between continuing and the result
        // screen when -6 is pressed.
        if (this.lastKey != KEY_NUM4 && this.lastKey != -3 && this.lastKey != KEY_NUM5 && this.lastKey != -4) {
          if (this.lastKey == -6) {
            // Continues are counted in the last digit of score. Starting from 32000, three are
            // allowed (32000, 32001, 32002); after that -6 shows the result screen.
            if (this.score % 10 < 3) {
              if (continueChosen) {
                this.resetPlayer();
                this.bossImages = null;
                ++this.score;
                this.resetGame();
                this.loadMonsterImages();

                // On continuing, each wave's field 3 is restored from field 4.
                for (byte index = 0; index < this.waveCount; ++index) {
                  this.waves[index][3] = this.waves[index][4];
                }

                this.firstRound = false;
                this.pausedTime = 0L;
                // The stage clock restarts from the moment of the continue.
                this.stageTime = this.now();
                this.state = 30;
                this.scrollSpeed = 1;
              } else {
                this.showResultScreen();
              }
            } else {
              this.showResultScreen();
            }
          }
        } else {
          this.continueChosen = !this.continueChosen;
        }
        break;

      case 50:
        // Only the final-stage ending waits for a key. Other clears move on by themselves.
        if (this.stage == 6 && this.lastKey == -6) {
          this.inputCooldown = 4;
          this.showResultScreen();
        }
        break;

      case 60: //主菜单
        if (this.inputCooldown != 0) {
          break;
        }
        this.inputCooldown = 4;
        switch (this.menuPage) {
          case 0:
            // Menu keys are ignored while the wipe is still running.
            if (!this.animating) {
              if (this.lastKey == -3 || this.lastKey == KEY_NUM4) {
                if (this.menuIndex == 0) {
                  this.menuIndex = (byte) (this.menuItems.length - 1);
                } else {
                  --this.menuIndex;
                }
              } else if (this.lastKey == -4 || this.lastKey == KEY_NUM6) {
                if (this.menuIndex == this.menuItems.length - 1) {
                  this.menuIndex = 0;
                } else {
                  ++this.menuIndex;
                }
              } else if (this.lastKey == -6) {
                this.state = 60;
                switch (this.menuIndex) {
                  // A new game resets saved progress to stage 1.
                  case 0: //新的征途
                    this.resetLevel();
                    this.leftLives = 2;
                    this.progress[0] = 1;
                    this.saveProgress();
                    this.startChapter((byte) 1);
                    break;
                  case 1: //继续游戏
                    this.resetLevel();
                    this.leftLives = 2;
                    this.startChapter(this.progress[0]);
                    break;
                  // The arena gives no spare lives.
                  case 2: //斗技场
                    this.resetLevel();
                    this.leftLives = 0;
                    this.startChapter((byte) 7);
                    break;
                  // Settings, help, scores and about open pages 2, 3, 1 and 5.
                  case 3:
                    this.menuPage = 2;
                    break;
                  case 4:
                    this.menuPage = 3;
                    break;
                  case 5:
                    this.menuPage = 1;
                    break;
                  case 6:
                    this.menuPage = 5;
                    break;
                  case 7: //退出游戏
                    this.exitRequested = true;
                    break;
                  default:
                    break;
                }
              }
            }
            break;

          // Read-only pages return to the cover with -7.
          case 1:
          case 4:
          case 5:
            if (this.lastKey == -7) {
              this.state = 60;
              this.menuPage = 0;
              this.tick = 0;
            }
            break;

          case 2: //设置
            // Up and down switch between the two setting rows through autoFireFocused. Left, right and 5
            // flip the selected row. Settings are saved only when leaving with -7.
            if (this.lastKey == KEY_NUM7 || this.lastKey == -2 || this.lastKey == KEY_NUM1 || this.lastKey == -1) {
              if (this.autoFireFocused) {
                this.autoFireFocused = false;
              } else {
                this.autoFireFocused = true;
              }
            }

            if (this.lastKey == KEY_NUM4 || this.lastKey == -3 || this.lastKey == KEY_NUM5 || this.lastKey == -4) {
              if (!this.autoFireFocused) {
                this.settingsRecord[0] ^= 1;
              } else {
                this.settingsRecord[1] ^= 1;
              }
            }
            if (this.lastKey == -7) {
              this.saveSettings();
              this.state = 60;
              this.menuPage = 0;
              this.tick = 0;
            }
            break;

          case 3: //帮助
            // 1 or up pages backward and 7 or down forward, wrapping between 0 and 5.
            if (this.lastKey == KEY_NUM1 || this.lastKey == -1) {
              if (this.helpPage == 0) {
                this.helpPage = 5;
              } else {
                --this.helpPage;
              }
            } else if (this.lastKey == KEY_NUM7 || this.lastKey == -2) {
              if (this.helpPage == 5) {
                this.helpPage = 0;
              } else {
                ++this.helpPage;
              }
            } else if (this.lastKey == -7) {
              //从暂停菜单进入帮助时返回游戏
              if (this.helpFromPause) {
                this.tick = 0;
                this.helpFromPause = false;
                // Turns the pause base back into the total paused time before play resumes.
                this.pausedTime = this.now() - this.pausedTime;
                this.state = 30;
              } else {
                this.state = 60;
                this.menuPage = 0;
              }
            }
            break;

          default:
            break;
        }
        break;

      case 70:
        if (this.inputCooldown != 0) {
          break;
        }
        this.inputCooldown = 4;
        // Either soft key skips the intro and goes to the cover.
        if (this.lastKey == -6 || this.lastKey == -7) {
          this.resetToTitle();
          this.frameTime = this.now();
        }
        break;

      case 71:
        if (this.inputCooldown != 0) {
          break;
        }
        this.inputCooldown = 4;
        // -7 skips straight to stage 1.
        if (this.lastKey == -7) {
          this.startChapter((byte) 1);
        }
        break;

      case 80: //暂停菜单
        if (this.inputCooldown != 0) {
          break;
        }
        this.inputCooldown = 4;
        // Up and down wrap pauseIndex between 1 and 4, the four rows drawn by drawMainMenu.
        if (this.lastKey == KEY_NUM1 || this.lastKey == -1) {
          if (this.pauseIndex == 1) {
            this.pauseIndex = 4;
          } else {
            --this.pauseIndex;
          }
        } else if (this.lastKey == KEY_NUM7 || this.lastKey == -2) {
          if (this.pauseIndex == 4) {
            this.pauseIndex = 1;
          } else {
            ++this.pauseIndex;
          }
        } else if (this.lastKey != -6 && this.lastKey != KEY_NUM5) {
          if (this.lastKey == -7) {
            this.inputCooldown = 4;
            // On resume, pausedTime changes from that base to the total paused time. Paused at
            // 30000 ms after 2000 ms of earlier pauses and resumed at 35000 ms gives 7000.
            this.pausedTime = this.now() - this.pausedTime;
            this.state = 30;
          }
          break;
        } else {
          // Rows: 1 resume, 2 cover, 3 help, 4 quit.
          if (this.pauseIndex == 1) {
            this.inputCooldown = 4;
            this.pausedTime = this.now() - this.pausedTime;
            this.state = 30;
          } else if (this.pauseIndex == 2) {
            this.showTitle();
          } else if (this.pauseIndex == 3) {
            this.helpFromPause = true;
            this.pauseIndex = 1;
            this.state = 60;
            this.menuPage = 3;
          } else if (this.pauseIndex == 4) {
            this.exitRequested = true;
          }
        }
        break;

      case 90:
        // -6 leaves the arena result for the cover.
        if (this.lastKey == -6) {
          this.inputCooldown = 4;
          this.showTitle();
        }
        break;

      case 100: //输入高分榜名字
        if (this.inputCooldown != 0) {
          break;
        }
        this.inputCooldown = 4;
        // 4 or left and 5 or right move the cursor. 1 or up steps the letter back and 7 or down
        // steps it forward, wrapping at both ends.
        if (this.lastKey == KEY_NUM4 || this.lastKey == -3) {
          if (this.nameCursor == 0) {
            this.nameCursor = 2;
          } else {
            --this.nameCursor;
          }
        } else if (this.lastKey == KEY_NUM5 || this.lastKey == -4) {
          if (this.nameCursor == 2) {
            this.nameCursor = 0;
          } else {
            ++this.nameCursor;
          }
        } else if (this.lastKey == KEY_NUM1 || this.lastKey == -1) {
          if (this.nameChars[this.nameCursor] == 'A') {
            nameChars[nameCursor] = 'Z';
          } else {
            --nameChars[nameCursor];
          }
        } else if (this.lastKey == KEY_NUM7 || this.lastKey == -2) {
          if (this.nameChars[this.nameCursor] == 'Z') {
            this.nameChars[this.nameCursor] = 'A';
          } else {
            ++this.nameChars[this.nameCursor];
          }
        } else if (this.lastKey == -6) {
          this.saveHighScore();
          this.state = 60;
          this.menuPage = 1;
          this.tick = -1;
        }
        break;

      default:
        break;
    }
  }

  //从一张大图中按帧数据切出各帧图像
  private void cutImages(Image[] images, byte[][] frames, String name, int from, int to, int frameOffset, int imageOffset, int dataLength) {
    // from and to bound the frame rows used, frameOffset shifts the row index and imageOffset the
    // target slot. images must have room up to to - 1 + imageOffset. The packed sheet is loaded
    // once per call.
    Image image = this.loadPackedImage("/" + name, dataLength);
    for (short index = (short) from; index < to; index++) {
      // Each frame row holds x, y, width and height. A blank image of that size is made with ARGB
      // 0, which is fully transparent. The sheet is then drawn shifted by -x,-y
      // so only that rectangle is copied. Rows frameOffset+from to frameOffset+to-1 fill
      // slots from+imageOffset upward.
      images[index + imageOffset] = DirectUtils.createImage(frames[frameOffset + index][2], frames[frameOffset + index][3], 0);
      images[index + imageOffset].getGraphics().drawImage(image, -frames[frameOffset + index][0], -frames[frameOffset + index][1], Graphics.TOP | Graphics.LEFT);
    }
    System.gc();
  }

  /**
   * Loads a resource image, printing the path and returning null on any failure.
   */
  private Image loadImage(String path) {
    this.debugMarker = 7895;
    try {
      return Image.createImage(path);
    } catch (Exception e) {
      System.out.println("ImageXXXXXX " + path + e);
      return null;
    }
  }

  //跳过资源文件的首字节后读取图像数据
  public Image loadPackedImage(String path, int length) {
    // length must match the image bytes that follow the skipped first byte. A shorter resource
    // makes readFully fail, and null is returned.
    try {
      byte[] data = new byte[length];
      DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
      in.skip(1L);
      in.readFully(data);
      in.close();
      return Image.createImage(data, 0, data.length);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  //每3帧切换一次自机动画帧
  private void updateAnimation() {
    this.debugMarker = 11;
    this.animTick++;
    // Four frames at 3 ticks each make a 12-tick cycle. playerFrame stays within 0–3 for indexing
    // playerImages.
    if (this.animTick >= 3) {
      this.playerFrame++;
      if (this.playerFrame > 3) {
        this.playerFrame = 0;
      }
      this.animTick = 0;
    }
  }

  /**
   * Fully resets the player: form 1, 30 frames of invincibility, playerSpeed 5, life and energy at 100,
   * and an empty gauge. playerImages and gameImages slots 8 and 9 must already be loaded.
   */
  private void resetPlayer() {
    this.debugMarker = 12;
    this.formation = 1;
    // fireCooldown 5 makes the first auto shot of a new life wait 5 frames.
    this.fireCooldown = (byte) (this.fireInterval - 1);
    this.playerData[0][2] = 1;
    this.invincible = true;
    this.invincibleFrames = 30;
    this.bulletType = 24;
    this.playerSpeed = 5;
    this.playerDx = 0;
    this.playerDy = 0;
    this.bombActive = false;
    this.active = true;
    this.hitBoxIndex = 0;
    this.shotDamage = 30;
    this.playerWidth = (byte) this.playerImages[(this.formation - 1) * 4].getWidth();
    this.playerHeight = (byte) this.playerImages[(this.formation - 1) * 4].getHeight();
    this.playerData[0][3] = 100;
    this.playerData[0][4] = 100;
    // Runs after playerHeight is set, since the start position is centred on it.
    this.resetPlayerPosition();
    this.beamHeight = (byte) this.gameImages[8].getHeight();
    this.beamWidth = (byte) this.gameImages[9].getWidth();
    this.morphTimer = -1;
    this.evolving = true;
    this.flashRate = 2;
    this.gauge = 0;
  }

  /**
   * Unlike resetPlayer, this keeps life, energy, gauge and position. It gives only 10 frames of
   * invincibility and playerSpeed 4, and sets hitBoxIndex to newFormation - 1.
   */
  private void changeFormation(int newFormation) {
    this.debugMarker = 12;
    this.formation = (byte) newFormation;
    this.fireCooldown = (byte) (this.fireInterval - 1);
    this.playerData[0][2] = 1;
    this.invincible = true;
    this.invincibleFrames = 10;
    // Form 3 switches to the beam, and forms 1 and 2 fire volleys.
    if (this.formation == 3) {
      this.bulletType = 8;
    } else {
      this.bulletType = 24;
    }
    this.playerSpeed = 4;
    this.hitBoxIndex = (byte) (newFormation - 1);
    this.shotDamage = 30;
    this.playerWidth = (byte) this.playerImages[(this.formation - 1) * 4].getWidth();
    this.playerHeight = (byte) this.playerImages[(this.formation - 1) * 4].getHeight();
  }

  /**
   * Moves, clamps and draws the player. Movement is applied only on frames the player is visible,
   * so it moves on fewer frames while blinking: with invincibleFrames 30 and flashRate 2, the
   * player moves on every other frame.
   */
  private void drawPlayer(Graphics g) {
    this.debugMarker = 14;
    //无敌期间按flashRate闪烁
    if (!this.playerDying && (this.invincibleFrames < 0 || this.invincibleFrames % this.flashRate != 0)) {
      if (!this.inCutscene) {
        this.playerData[0][0] += this.playerDx;
        this.playerData[0][1] += this.playerDy;
      }
      // Clamping is off while active is false, so cutscenes can walk the player off screen.
      if (this.active) {
        if (this.playerData[0][1] <= 0) {
          this.playerData[0][1] = 0;
        }
        if (this.playerData[0][1] >= 128 - this.playerHeight) {
          this.playerData[0][1] = 128 - this.playerHeight;
        }
        if (this.playerData[0][0] <= 0) {
          this.playerData[0][0] = 0;
        }
        if (this.playerData[0][0] >= 128 - this.playerWidth) {
          this.playerData[0][0] = 128 - this.playerWidth;
        }
      }
      // sceneTimer is borrowed as the frame index, so during play it holds the player's frame.
      this.sceneTimer = this.playerFrame;
      if (this.morphTimer == -1) {
        g.drawImage(this.playerImages[(this.formation - 1) * 4 + this.sceneTimer], this.playerData[0][0], this.playerData[0][1], Graphics.TOP | Graphics.LEFT);
      } else {
        //变换形态时在新旧形态之间交替显示
        if (this.evolving) {
          // During a change, formation still holds the old form until morphTimer reaches 0, so the +1
          // picks the next form's frames. altFrame flips on each drawn frame, so old and next
          // form alternate. Form index times 4 plus playerFrame must stay inside playerImages.
          g.drawImage(this.playerImages[(this.formation - 1 + this.altFrame) * 4 + this.sceneTimer], this.playerData[0][0], this.playerData[0][1], Graphics.TOP | Graphics.LEFT);
        } else {
          // When not evolving, the alternate frames are those of the form one lower than formation.
          g.drawImage(this.playerImages[(this.formation - 1 - this.altFrame) * 4 + this.sceneTimer], this.playerData[0][0], this.playerData[0][1], Graphics.TOP | Graphics.LEFT);
        }
        this.altFrame ^= 1;
      }
    }
  }

  /**
   * Same as endGame except that it goes to state 50 and leaves sceneStep as it is.
   */
  private void endStage() {
    this.bossExploding = false;
    this.tick = 0;
    this.scrollSpeed = 1;
    this.stageFinished = true;
    this.coverImage = null;
    // clearTables frees every shot, sprite and effect, so nothing carries into the summary.
    this.clearTables();
    // Play time is the span since stageTime was set, minus the paused duration. Start 10000,
    // end 60000 and paused 5000 gives 45000.
    this.stageTime = this.now() - this.stageTime - this.pausedTime;
    this.state = 50;
    this.firstRound = false;
    this.inCutscene = false;
  }

  /**
   * Clears sceneStep and goes to state 90; otherwise it matches endStage.
   */
  private void endGame() {
    this.sceneStep = 0;
    this.bossExploding = false;
    this.tick = 0;
    this.scrollSpeed = 1;
    this.stageFinished = true;
    this.coverImage = null;
    this.clearTables();
    this.stageTime = this.now() - this.stageTime - this.pausedTime;
    this.state = 90;
    this.firstRound = false;
    this.inCutscene = false;
  }
 
    /**
     * Draws, advances and culls all 25 monster slots in one pass. Positions and velocities in
     * sprites are in tenths of a pixel, which is why every screen test divides by 10.
     */
    private void drawMonsters(Graphics graphics)
    {
        debugMarker = 15;
        try
        {
            monsterCount = 0;
            for(byte id = 0; id < 25; id++)
            {
                if(sprites[id][15] == 3 && bossExploding)
                {
                    // Every slot whose [15] is 3 draws the one bossIndex sprite while bossExploding is
                    // set, and is skipped for the rest of the pass.
                    drawBossExplosion(graphics, (byte) bossIndex);
                    continue;
                }
                if(sprites[id][4] == -1 )
                {
                    continue;
                }
                // monsterCount counts only live slots, for the end-of-stage test below.
                monsterCount++;
                paintEntity(graphics, id);
                // updateMonster still runs during cutscenes and bombs, because its own movement
                // step is gated.
                if(!inCutscene && !bombActive)
                {
                    updateActor(id, graphics);
                }
                updateMonster(id);
                // Only types 1 and 2 are removed when fully off screen, so bosses stay.
                if((sprites[id][15] == 1 || sprites[id][15] == 2) &&isOutOfBounds(sprites[id][0] / 10, sprites[id][1] / 10, sprites[id][8], sprites[id][9]))
                {
                    sprites[id][4] = -1;
                }
            }

            // tileMap must exist here. Any exception in the pass moves the game to state 99.
            if( tileMap.scrollDistance > levelThreshold && monsterCount == 0)
            {
                allKilled = true;
                inCutscene = true;
                wipeStep = 50;
            }
        }
        catch(Exception ex)
        {
            state = 99;
            ex.printStackTrace();
            System.out.println(debugMarker + "drawMonster" + ex.toString());
        }
    }

    private void drawBossExplosion(Graphics graphics, byte id)
    {
        // explosionTimer counts down once per call. It bursts particles every 4th tick and clears
        // bossExploding once it goes negative.
        explosionTimer--;
        // Set to 6 by a boss kill: ticks 5 down to 0 draw the boss, bursts come at 4 and 0, and
        // the next tick ends the explosion.
        if(explosionTimer >= 0)
        {
            drawBoss(graphics, id);
            if(explosionTimer % 4 == 0)
            {
                spawnParticles(sprites[id][0] / 10,sprites[id][1] / 10, 30, 30);
            }
        } else
        {
            bossExploding = false;
        }
    }

    /**
     * Queues 10 to 19 effects at random spots in the w by h box, with random delays 0 to 5 and
     * type 0 or 1.
     */
    private void spawnParticles(int posX, int posY, int w, int h)
    {
        int extra = randomInt( 10);
        for(byte cnt = 0; cnt < 10 + extra; cnt++)
        {
            addEffect(posX + randomInt( w),posY + randomInt( h), randomInt(6), randomInt(2));
        }

    }

    /**
     * Steers one sprite by its movement pattern [7], then applies its velocity. typ is the speed
     * class plus 2, and velocities are in tenths of a pixel per frame.
     */
    private void updateMonster(byte id)
    {
        int typ = sprites[id][13] + 2;
        switch(sprites[id][7])
        {

        // [17] starts at 20. At 12 the velocity drops to a third and at 0 it is tripled back, so
        // -40 becomes -13 and then -39.
        case 1: // '\001'
        case 2: // '\002'
            sprites[id][17]--;
            if(sprites[id][17] == 12)
            {
                sprites[id][10] /= 3;
                sprites[id][11] /= 3;
            } else
            if(sprites[id][17] == 0)
            {
                sprites[id][10] *= 3;
                sprites[id][11] *= 3;
            }
            // In the left half the path bends: pattern 1 curves down and pattern 2 up, by 5 per
            // frame.
            if(sprites[id][0] / 10 > 64)
            {
                break;
            }
            if(sprites[id][7] == 1)
            {
                sprites[id][11] += 5;
            } else
            {
                sprites[id][11] -= 5;
            }
            break;

        case 3: // '\003'
        case 4: // '\004'
            // At 42 px the enemy turns to fly right at typ * 10 + 10 and is drawn mirrored.
            if(sprites[id][0] / 10 <= 42)
            {
                sprites[id][10] = typ * 10 + 10;
                sprites[id][14] = 1;
            }
            break;

        case 5: // '\005'
        case 6: // '\006'
        default:
            break;

        case 7: // '\007'
            // Pattern 7 turns down near the top right and up near the bottom, drifting left at typ
            // * 4.
            if(sprites[id][1] / 10 <= 25 && sprites[id][0] / 10 >= 85)
            {
                sprites[id][11] = typ * 10;
                sprites[id][10] = -typ * 4;
            } else
            if(sprites[id][1] / 10 >= 102 && sprites[id][0] / 10 >= 42)
            {
                sprites[id][11] = -typ * 12;
                sprites[id][10] = -typ * 4;
            }
            break;

        case 8: // '\b'
            // Pattern 8 mirrors pattern 7 with top and bottom swapped.
            if(sprites[id][1] / 10 >= 100 && sprites[id][0] / 10 >= 85)
            {
                sprites[id][11] = -typ * 10;
                sprites[id][10] = -typ * 4;
            } else
            if(sprites[id][1] / 10 <= 25 && sprites[id][0] / 10 <= 42)
            {
                sprites[id][11] = typ * 12;
                sprites[id][10] = -typ * 4;
            }
            break;

        case 9: // '\t'
            // Pattern 9 starts at the bottom moving up and is pulled down by 2 per frame.
            sprites[id][11] += 2;
            break;

        case 10: // '\n'
            // Homing: while [17] is not negative, the velocity points at a point taken from the
            // player's centre. It is scaled by the Manhattan distance so |vx| + |vy| is about
            // (class + 3) * 15, so class 1 gives about 60 tenths, 6 px, per frame.
            if(sprites[id][0] / 10 <= 85)
            {
                int txCpos = (playerData[0][0] + playerWidth / 2) * 10;
                int tyCpos = (playerData[0][1] + playerHeight / 2) * 10;
                int txDiff = txCpos - sprites[id][0] + sprites[id][8] * 5;
                int tyDiff = tyCpos - sprites[id][1] + sprites[id][9] * 5;
                if(txDiff != 0 || tyDiff != 0)
                {
                    int txAbs = txDiff >= 0 ? txDiff : -txDiff;
                    int tyAbs = tyDiff >= 0 ? tyDiff : -tyDiff;
                    int rad = txAbs + tyAbs;
                    if(sprites[id][17] >= 0)
                    {
                        sprites[id][17]--;
                        sprites[id][10] = ((sprites[id][13] + 3) * 15 * txDiff) / rad;
                        sprites[id][11] = ((sprites[id][13] + 3) * 15 * tyDiff) / rad;
                    }
                }
                // Once the stage is cleared, kind 7 enemies on this pattern deal 30 contact
                // damage.
                if(allKilled && sprites[id][2] == 7)
                {
                    sprites[id][21] = 30;
                }
            }
            break;

        case 11: // '\013'
            // After activation, [17] 1, the sprite bounces within the right half and the screen
            // height.
            if(sprites[id][17] != -1)
            {
                if(sprites[id][1] / 10 < 0 || sprites[id][1] / 10 > 128 - sprites[id][9])
                {
                    sprites[id][11] = -sprites[id][11];
                }
                if(sprites[id][0] / 10 > 128 - sprites[id][8] / 2 || sprites[id][0] / 10 < (128 - sprites[id][8]) / 2)
                {
                    sprites[id][10] = -sprites[id][10];
                }
                break;
            }
            // Until then it waits for x 96 px, then picks random speeds of 10 to 19 on each axis.
            if(sprites[id][0] / 10 <= 96)
            {
                sprites[id][10] = (randomInt( 10) + 10) * (randomInt( 2) != 0 ? 1 : -1);
                sprites[id][11] = (randomInt( 10) + 10) * (randomInt( 2) != 0 ? 1 : -1);
                sprites[id][17] = 1;
            }
            break;

        case 12: // '\f'
            // Wanders: it bounces off predicted edges, and when [17] counts down to 1 it picks one
            // of four directions at 20 tenths for 15 to 24 more frames.
            sprites[id][17]--;
            if(sprites[id][1] / 10 + sprites[id][11] / 10 < 0 ||sprites[id][1] / 10 + sprites[id][11] / 10 > 128 -sprites[id][9] / 2)
            {
                sprites[id][11] = -sprites[id][11];
            }
            if(sprites[id][0] / 10 + sprites[id][10] / 10 > 128 + sprites[id][8]/ 2 || sprites[id][0] / 10 + sprites[id][10] / 10 < (128 -sprites[id][8]) / 2)
            {
                sprites[id][10] = -sprites[id][10];
            }
            if(sprites[id][17] == 1)
            {
                sprites[id][17] = 15 + randomInt( 10);
                switch(randomInt( 4))
                {
                case 0: // '\0'
                    sprites[id][10] = -20;
                    sprites[id][11] = 0;
                    break;

                case 1: // '\001'
                    sprites[id][10] = 20;
                    sprites[id][11] = 0;
                    break;

                case 2: // '\002'
                    sprites[id][10] = 0;
                    sprites[id][11] = -20;
                    break;

                case 3: // '\003'
                    sprites[id][10] = 0;
                    sprites[id][11] = 20;
                    break;
                }
            }
            break;

        case 13: // '\r'
        {
            // Accelerates rightward by typ / 2 per frame. Past the middle it turns down at typ *
            // 11 and accelerates by typ.
            int speedUp = typ / 2;
            if(sprites[id][1] / 10 >= 64)
            {
                speedUp = typ;
                sprites[id][11] = typ * 11;
            }
            sprites[id][10] += speedUp;
            break;
        }

        case 14: // '\016'
        {
            // Mirror of pattern 13: it starts at the bottom and turns up above the middle.
            int speedUp = typ / 2;
            if(sprites[id][1] / 10 <= 64)
            {
                speedUp = typ;
                sprites[id][11] = -typ * 11;
            }
            sprites[id][10] += speedUp;
            break;
        }

        case 15: // '\017'
        case 16: // '\020'
            // Moves vertically until [17] reaches 0, the frame count spawnWave computed for
            // mid-screen. It then turns right, pattern 15 upward and 16 downward, and sets [17] to
            // -1 so the turn happens once.
            if(sprites[id][17] > 0)
            {
                sprites[id][17]--;
                break;
            }
            if(sprites[id][17] == 0)
            {
                sprites[id][11] = sprites[id][7] > 15 ? typ * 10 : -typ * 10;
                sprites[id][17]--;
                sprites[id][10] = typ * 10;
            }
            break;

        case 17: // '\021'
        case 18: // '\022'
            // [17] 1 roams with updateMovement, and 0 asks redirectMonster for a new heading.
            if(sprites[id][17] == 1)
            {
                updateMovement(id);
            } else
            if(sprites[id][17] == 0)
            {
                redirectMonster(id);
            }
            break;

        case 19: // '\023'
        {
            int xLimits[][] = {
                {96, 118
                },
                {91, 115
                },
                {103, 118
                }
            };
            // [23] must be 0, 1 or 2 to index xLimits. The limits are in pixels, hence the *10
            // against [0].
            int j = sprites[id][23];
            if(sprites[id][17] == 0)
            {
                if(sprites[id][0] < xLimits[j][0] * 10)
                {
                    sprites[id][17] = 1;
                    sprites[id][10] = randomInt(5) + 5;
                }
            } else
            if(sprites[id][0] < xLimits[j][0] * 10)
            {
                sprites[id][10] = abs(sprites[id][10]);
            } else
            if(sprites[id][0] > xLimits[j][1] * 10)
            {
                sprites[id][10] = -abs(sprites[id][10]);
            }
            break;
        }

        case 20: // '\024'
            // Flies in, stops when [17] hits 0, and from -30 on moves down at typ * 10. y jitters
            // by up to 2 tenths each frame.
            sprites[id][17]--;
            if(sprites[id][17] == 0)
            {
                sprites[id][11] = 0;
                sprites[id][10] = 0;
            } else
            if(sprites[id][17] <= -30)
            {
                sprites[id][11] = typ * 10;
                sprites[id][10] = 0;
            }
            sprites[id][1] += randomInt( 5) - 2;
            break;

        case 21: // '\025'
            // Like pattern 20, but it leaves upward and without the jitter.
            sprites[id][17]--;
            if(sprites[id][17] == 0)
            {
                sprites[id][11] = 0;
                sprites[id][10] = 0;
            } else
            if(sprites[id][17] <= -30)
            {
                sprites[id][11] = -typ * 10;
                sprites[id][10] = 0;
            }
            break;

        case 22: // '\026'
            // [17] counts up from -4. At 0 the velocity is set to reach the player's position in
            // 25 frames, and at other counts y bobs 1 px up or down in a 6-frame cycle.
            sprites[id][17]++;
            if(sprites[id][17] == 0)
            {
                sprites[id][10] = ((playerData[0][0] * 10 - sprites[id][0]) / 25);
                sprites[id][11] = ((playerData[0][1] * 10 - sprites[id][1]) / 25);
            } else
            if(sprites[id][17] % 6 < 3)
            {
                sprites[id][1] += 10;
            } else
            if(sprites[id][17] % 6 >= 3)
            {
                sprites[id][1] -= 10;
            }
            break;

        case 23: // '\027'
            // At 64 px it stops, and [17] then rises by 2 per frame. After about 20 frames it
            // flies right, mirrored, at 10 to 29 tenths.
            if(sprites[id][0] / 10 <= 64)
            {
                sprites[id][17]++;
                sprites[id][10] = 0;
                sprites[id][11] = 0;
            }
            if(sprites[id][17] > 0)
            {
                sprites[id][17]++;
                if(sprites[id][17] >= 40)
                {
                    sprites[id][10] = randomInt( 20) + 10;
                    sprites[id][14] = 1;
                }
            }
            break;

        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
        case 29: // '\035'
        case 30: // '\036'
        case 32: // ' '
        case 33: // '!'
        case 34: // '"'
            // These patterns keep the velocity set at spawn.
            break;

        case 31: // '\037'
            // Changes vertical speed only on every 4th tick tick. The step reverses at
            // ±typ*10, so [17] must start non-zero for any motion.
            if(tick % 4 == 0)
            {
                sprites[id][11] += sprites[id][17] * 10;
                if(sprites[id][11] <= -(sprites[id][13] + 2) * 10)
                {
                    sprites[id][17] = 3;
                } else
                if(sprites[id][11] >= (sprites[id][13] + 2) * 10)
                {
                    sprites[id][17] = -3;
                }
            }
            break;

        case 35: // '#'
            // In the left half, an enemy at the top band turns down and one at the bottom band
            // turns up, each reversing horizontally and mirrored. At 84 px or more it goes back to
            // flying left.
            if(sprites[id][0] / 10 <= 64)
            {
                if(sprites[id][1] / 10 <= 25 - sprites[id][9] / 2)
                {
                    sprites[id][11] = typ * 10;
                    sprites[id][10] = -sprites[id][10];
                    sprites[id][14] = 1;
                } else
                if(sprites[id][1] / 10 >= 100 - sprites[id][9] / 2)
                {
                    sprites[id][11] = -typ * 10;
                    sprites[id][10] = -sprites[id][10];
                    sprites[id][14] = 1;
                }
            }
            if(sprites[id][0] / 10 >= 84)
            {
                sprites[id][11] = 0;
                sprites[id][10] = -typ * 10;
                sprites[id][14] = -1;
            }
            break;

        case 36: // '$'
            // Same as pattern 35, with bands around y 25 to 50 and 50 to 75.
            if(sprites[id][0] / 10 <= 64)
            {
                if(sprites[id][1] / 10 <= 50 - sprites[id][9] / 2 && sprites[id][1] / 10 > 25)
                {
                    sprites[id][11] = -typ * 10;
                    sprites[id][10] = -sprites[id][11];
                    sprites[id][14] = 1;
                } else
                if(sprites[id][1] / 10 <= 75 - sprites[id][9] / 2 && sprites[id][1] / 10 > 50)
                {
                    sprites[id][11] = typ * 10;
                    sprites[id][10] = -sprites[id][10];
                    sprites[id][14] = 1;
                }
            }
            if(sprites[id][0] / 10 >= 84)
            {
                sprites[id][11] = 0;
                sprites[id][10] = -typ * 10;
                sprites[id][14] = -1;
            }
            break;

        case 37: // '%'
            // In the left half, vertical speed is pulled toward the middle by 5 per frame.
            if(sprites[id][0] / 10 <= 64)
            {
                if(sprites[id][1] / 10 <= (128 - sprites[id][9]) / 2)
                {
                    sprites[id][11] += 5;
                } else
                {
                    sprites[id][11] -= 5;
                }
            }
            break;

        case 38: // '&'
        {
            // Above 42 px vy falls by typ per frame and below it rises. vx is recomputed from the
            // new vy and the old vx.
            if(sprites[id][1] / 10 <= 42)
            {
                sprites[id][11] -= typ;
                int vySquared = sprites[id][11] * sprites[id][11];
                int speed10 = typ * 10;
                sprites[id][10] = ((speed10 * speed10 * 2 - vySquared) / sprites[id][10]);
            } else
            {
                sprites[id][11] += typ;
                int vySquared = sprites[id][11] * sprites[id][11];
                int speed10 = typ * 10;
                sprites[id][10] = ((speed10 * speed10 * 2 - vySquared) / sprites[id][10]);
            }
            break;
        }

        case 39: // '\''
            // In the left half, vertical speed is pushed away from the middle by 4 per frame.
            if(sprites[id][0] / 10 <= 64)
            {
                if(sprites[id][1] / 10 <= (128 - sprites[id][9]) / 2)
                {
                    sprites[id][11] -= 4;
                } else
                {
                    sprites[id][11] += 4;
                }
            }
            break;

        case 40: // '('
            // Waits [17] frames, then reverses vertically and starts moving right at typ * 8,
            // once.
            if(sprites[id][17] > 0)
            {
                sprites[id][17]--;
                break;
            }
            if(sprites[id][17] == 0)
            {
                sprites[id][11] = -sprites[id][11];
                sprites[id][17]--;
                sprites[id][10] = typ * 8;
            }
            break;

        case 41: // ')'
            // Waits [17] frames, then sets vy to (class + 2) * 15, keeping its sign. Afterwards vx
            // grows by 30 every fourth tick.
            if(sprites[id][17] > 0)
            {
                sprites[id][17]--;
                break;
            }
            if(sprites[id][17] == 0)
            {
                sprites[id][17]--;
                sprites[id][11] = ((sprites[id][11] / abs(sprites[id][11])) * (sprites[id][13] + 2) * 15);
                break;
            }
            if(tick % 4 == 0)
            {
                sprites[id][10] += 30;
            }
            break;
        }
        // Bosses move unless bossAttacking. Others move only once [16] exceeds 4. Neither kind
        // moves during a cutscene or a bomb.
        if(sprites[id][15] == 3)
        {
            if(!bombActive && !inCutscene && !bossAttacking)
            {
                sprites[id][0] += sprites[id][10];
                sprites[id][1] += sprites[id][11];
            }
        } else
        if(sprites[id][16] > 4 && !bombActive && !inCutscene)
        {
            sprites[id][0] += sprites[id][10];
            sprites[id][1] += sprites[id][11];
        }
    }

    /**
     * Inside the box from 64 to 96 px, and on screen vertically, it picks a random heading and
     * sets [17] to 1 so updateMovement takes over. Outside, it heads back toward the middle at 10
     * to 19 tenths and leaves [17] at 0 to retry.
     */
    private void redirectMonster(byte id)
    {
        if(sprites[id][0] / 10 > 64 && sprites[id][0] / 10 < 96 && sprites[id][1] / 10 < 128 - sprites[id][9] && sprites[id][1] / 10 > 0)
        {
            sprites[id][11] = (randomInt( 10) + 10) * (randomInt( 2) != 0 ? 1 : -1);
            sprites[id][10] = (randomInt( 10) + 10) * (randomInt( 2) != 0 ? 1 : -1);
            sprites[id][17] = 1;
        } else
        {
            sprites[id][11] = (randomInt( 10) + 10) * (sprites[id][1] / 10 > 64 ? -1 : 1);
            sprites[id][10] = (randomInt( 10) + 10) * (sprites[id][0] / 10 > 64 ? -1 : 1);
        }
    }

    /**
     * Advances a sprite's animation and runs its firing or boss attack logic for one frame.
     */
    private void updateActor(byte p, Graphics graph) {
        sprites[p][12] += 1;
        // Regular sprites step a frame every class + 3 calls and leave the firing pose. Bosses
        // keep their frame.
        if (sprites[p][15] != 3 && sprites[p][12] >= sprites[p][13] + 3) {
            // The frame index runs from 0 to slot 6 inclusive. The image drawn is monsterImages[type
            // + frame].
            sprites[p][5]++;
            if (sprites[p][5] > sprites[p][6]) {
                sprites[p][5] = 0;
            }
            sprites[p][22] = 0;
            sprites[p][12] = 0;
        }

        // Type 1 fires when a random value % enemyFireRate is 1, about once per enemyFireRate
        // frames, and only if the player is at least [23] px to its left. With [23] 60, the sprite
        // at 100 and the player at 30, the gap is 70, so it may fire.
        if (sprites[p][15] == 1) {
            sprites[p][16] = this.randomPositive();
            if (sprites[p][23] <= (sprites[p][0] / 10) - playerData[0][0]) {
                // enemyFireRate must be nonzero, or the remainder throws ArithmeticException.
                if (sprites[p][16] % enemyFireRate == 1) {
                    if (!bombActive) {
                        sprites[p][12] = 0;
                        // [22] 10 shows the firing frame until the next frame step clears it,
                        // class + 3 calls later.
                        sprites[p][22] = 10;
                        this.enemyFire(p);
                    }
                }
            }
        } else if (sprites[p][15] == 2) {
            // Type 2 counts up to enemyFireRate / 2, then fires on a random check when in range
            // and restarts the count.
            sprites[p][16] = sprites[p][16] + 1;
            // enemyFireRate / 2 rounds down, so with enemyFireRate 1 the counter test is always met.
            if (sprites[p][16] >= enemyFireRate / 2 && sprites[p][23] <= (sprites[p][0] / 10) - playerData[0][0]) {
                if (!bombActive) {
                    if (this.random.nextInt() % 6 <= 1) {
                        this.enemyFire(p);
                    }
                    sprites[p][12] = 0;
                    sprites[p][22] = 10;
                }
                sprites[p][16] = 0;
            }
        } else if (!inCutscene && !bombActive) {
            // Bosses choose their attacks by kind [2]: 0, 4 or 7.
            switch (sprites[p][2]) {
                case 0:
                    // Kind 0 attacks by phase, 4 down to 1. A bossAttack of -1 from startBossHit
                    // reaches the last branch of each phase, the hit reaction.
                    if (bossPhase == 4) {
                        if (bossAttack == 2) {
                            bossAttacking = true;
                            // The two calls sweep from opposite ends. With attackTimer at 5 the
                            // indices are 5 and 61.
                            spawnDirectionalShot(p, 0, 0, attackTimer, 30);
                            spawnDirectionalShot(p, 40, 0, 66 - attackTimer, 30);
                            advanceAttack(40);
                        } else if (bossAttack == 1) {
                            bossAttacking = true;
                            fireRadialBurst(p, 11, 9, 20);
                            advanceAttack(40);
                        } else if (bossAttack == 0) {
                            bossAttacking = true;
                            attackTimer++;
                            // In this phase the idle branch keeps bossAttacking true and fires nothing.
                            if (attackTimer >= 15) {
                                bossAttack = (byte) this.randomInt(3);
                                attackTimer = 0;
                            }
                        } else {
                            playBossHit(p, sprites[p][0] / 10 + 7, sprites[p][1] / 10, 40, 40);
                        }
                    } else if (bossPhase == 3) {
                        // Phase 3 also speeds the map scroll to 2.
                        scrollSpeed = 2;
                        if (bossAttack == 2) {
                            bossAttacking = true;
                            spawnDirectionalShot(p, 0, 0, attackTimer, 30);
                            spawnDirectionalShot(p, 40, 0, 66 - attackTimer, 30);
                            // advanceAttack also increments attackTimer, so this pattern moves two
                            // steps per tick. The shot index sweeps by 2 and the attack ends after
                            // 21 ticks, not 41.
                            attackTimer++;
                            advanceAttack(40);
                        } else if (bossAttack == 1) {
                            bossAttacking = true;
                            fireRadialBurst(p, 11, 9, 20);
                            advanceAttack(40);
                        } else if (bossAttack == 0) {
                            // Fires on idle ticks where attackTimer is 0 and 8.
                            if (attackTimer % 8 == 0) {
                                this.spawnStraightShot(p, 0, 0, sprites[p][18]);
                            }
                            bossAttacking = false;
                            attackTimer++;
                            if (attackTimer >= 15) {
                                attackTimer = 0;
                                bossAttack = (byte) this.randomInt(3);
                            }
                        } else {
                            playBossHit(p, sprites[p][0] / 10 + 7, sprites[p][1] / 10, 40, 40);
                        }
                    } else if (bossPhase == 2) {
                        if (bossAttack == 2) {
                            bossAttacking = true;
                            fireRadialBurst(p, 11, 9, 20);
                            advanceAttack(40);
                        } else if (bossAttack == 1) {
                            // Attack 1 moves toward the player, set up by chaseTarget when rolled,
                            // until bounceOffEdges ends it.
                            this.bounceOffEdges(p);
                        } else if (bossAttack == 0) {
                            if (attackTimer % 8 == 0) {
                                this.spawnStraightShot(p, 0, 0, sprites[p][18]);
                            }
                            bossAttacking = false;
                            attackTimer++;
                            if (attackTimer >= 15) {
                                bossAttack = (byte) this.randomInt(3);
                                attackTimer = 0;
                                if (bossAttack == 1) {
                                    this.chaseTarget(p);
                                }
                            }
                        } else {
                            playBossHit(p, sprites[p][0] / 10 + 9, sprites[p][1] / 10 + 17, 30, 20);
                        }
                    } else if (bossPhase == 1) {
                        if (bossAttack == 2) {
                            bossAttacking = true;
                            // Fires one random spread shot on each even attackTimer from 12 to 28,
                            // nine shots.
                            if (attackTimer % 2 == 0 && attackTimer > 10 && attackTimer < 30) {
                                spawnProjectile(p, 0, 0, 32);
                            }
                            advanceAttack(40);
                        } else if (bossAttack == 1) {
                            this.bounceOffEdges(p);
                        } else if (bossAttack == 0) {
                            if (attackTimer % 8 == 0) {
                                this.spawnStraightShot(p, 0, 0, sprites[p][18]);
                            }
                            bossAttacking = false;
                            attackTimer++;
                            if (attackTimer >= 15) {
                                bossAttack = (byte) this.randomInt(3);
                                attackTimer = 0;
                                if (bossAttack == 1) {
                                    this.chaseTarget(p);
                                }
                            }
                        } else {
                            // At this phase any other bossAttack value sets bossExploding instead of
                            // calling playBossHit. bossExploding also makes paintEntity draw slot-15-3
                            // actors with the normal images.
                            bossExploding = true;
                        }
                    }
                    break;
                case 4:
                    // Kind 4 has phases 3 to 1. Its idle spell in phase 3 aims a shot every 5
                    // ticks after tick 8.
                    if (bossPhase == 3) {
                        if (bossAttack == 2) {
                            bossAttacking = true;
                            spawnDirectionalShot(p, 8, 0, attackTimer, 30);
                            advanceAttack(40);
                        } else if (bossAttack == 1) {
                            bossAttacking = true;
                            if (attackTimer == 6 || attackTimer == 10 || attackTimer == 14) {
                                // Bursts start 11 px, 110 tenths, below the sprite's top.
                                this.spawnRadialShots(sprites[p][0], sprites[p][1] + 110, 6, p, 20);
                            }
                            advanceAttack(20);
                        } else if (bossAttack == 0) {
                            bossAttacking = false;
                            if (attackTimer > 8 && attackTimer % 5 == 0) {
                                this.spawnAimedProjectile(p, 0, 0);
                            }
                            attackTimer++;
                            if (attackTimer >= 20) {
                                attackTimer = 0;
                                bossAttack = (byte) this.randomInt(3);
                            }
                        } else {
                            playBossHit(p, sprites[p][0] / 10 + 7, sprites[p][1] / 10, 40, 40);
                        }
                    } else if (bossPhase == 2) {
                        if (bossAttack == 2) {
                            bossAttacking = true;
                            if (attackTimer == 6 || attackTimer == 12 || attackTimer == 18) {
                                this.spawnRadialShots(sprites[p][0], sprites[p][1] + 110, 6, p, 20);
                            }
                            advanceAttack(28);
                        } else if (bossAttack == 1) {
                            this.bounceOffEdges(p);
                        } else if (bossAttack == 0) {
                            bossAttacking = false;
                            attackTimer++;
                            if (attackTimer >= 15) {
                                bossAttack = (byte) this.randomInt(3);
                                attackTimer = 0;
                                if (bossAttack == 1) {
                                    this.chaseTarget(p);
                                }
                            }
                        } else {
                            playBossHit(p, sprites[p][0] / 10 + 9, sprites[p][1] / 10 + 17, 30, 20);
                        }
                    } else if (bossPhase == 1) {
                        // bossAttack 3 can only occur here, because this phase rolls randomInt(4). It
                        // waits 5 ticks, fires 12 shots with indices 0 to 11 at once, and returns
                        // to idle without advanceAttack.
                        if (bossAttack == 3) {
                            bossAttacking = true;
                            attackTimer++;
                            if (attackTimer > 4) {
                                for (int i = 0; i < 12; ++i) {
                                    spawnDirectionalShot(p, 0, 8, i, 30);
                                }
                                attackTimer = 0;
                                bossAttack = 0;
                            }
                        } else if (bossAttack == 2) {
                            bossAttacking = true;
                            if (attackTimer == 6 || attackTimer == 12 || attackTimer == 18) {
                                this.spawnRadialShots(sprites[p][0], sprites[p][1] + 110, 6, p, 20);
                            }
                            advanceAttack(28);
                        } else if (bossAttack == 1) {
                            this.bounceOffEdges(p);
                        } else if (bossAttack == 0) {
                            bossAttacking = false;
                            attackTimer++;
                            if (attackTimer >= 15) {
                                bossAttack = (byte) this.randomInt(4);
                                attackTimer = 0;
                                if (bossAttack == 1) {
                                    this.chaseTarget(p);
                                }
                            }
                        } else {
                            bossExploding = true;
                        }
                    }
                    break;
                case 7:
                    // Kind 7 acts only in the group slot whose [22] is 1. activateRandomSlot moves
                    // that role between the three.
                    if (sprites[p][22] == 1) {
                        if (bossAttack == 8) {
                            bossAttacking = true;
                            spawnDirectionalShot(p, 2, 24, attackTimer, 30);
                            spawnDirectionalShot(p, 2, 24, attackTimer + 6, 30);
                            advanceAttack(40);
                        } else if (bossAttack == 7) {
                            bossAttacking = true;
                            fireRadialBurst(p, 4, 24, 20);
                            advanceAttack(40);
                        } else if (bossAttack == 6) {
                            bossAttacking = true;
                            if (attackTimer % 2 == 0 && attackTimer > 8 && attackTimer < 30) {
                                spawnProjectile(p, 0, 8, 32);
                            }
                            advanceAttack(40);
                        } else if (bossAttack == 5) {
                            bossAttacking = true;
                            if (attackTimer % 8 == 0) {
                                this.spawnAimedProjectile(p, 5, 10);
                            }
                            advanceAttack(25);
                        } else if (bossAttack == 4) {
                            bossAttacking = true;
                            if (attackTimer % 4 == 0) {
                                this.spawnStraightShot(p, 5, 10, sprites[p][18]);
                            }
                            advanceAttack(25);
                        } else if (bossAttack == 3) {
                            bossAttacking = true;
                            if (attackTimer % 8 == 0) {
                                this.spawnStraightShot(p, -8, 5, 11);
                            }
                            advanceAttack(25);
                        } else if (bossAttack == 2) {
                            bossAttacking = true;
                            if (attackTimer == 8 || attackTimer == 12 || attackTimer == 16 || attackTimer == 20) {
                                // Calls up a pair of pattern-31 kind-2 enemies at 8, 12, 16 and
                                // 20, four pairs in all.
                                this.spawnWave(2, 31);
                            }
                            advanceAttack(25);
                        } else if (bossAttack == 1) {
                            bossAttacking = true;
                            // Uses the shared tick rather than attackTimer, so shots fall on every
                            // other frame regardless of when the attack began.
                            if (tick % 2 == 0) {
                                this.spawnEnemyShot(p, -1, 8);
                            }
                            advanceAttack(40);
                        } else if (bossAttack == 0) {
                            bossAttacking = false;
                            attackTimer++;
                            if (attackTimer >= 15) {
                                if (this.randomInt(2) == 0) {
                                    // attackTimer is not reset here. The newly marked actor's idle
                                    // branch therefore already sees 15 or more and rolls again on
                                    // its next update.
                                    this.activateRandomSlot();
                                } else {
                                    bossAttack = (byte) (this.randomInt(8) + 1);
                                    attackTimer = 0;
                                }
                            }
                        } else {
                            // Any other bossAttack value fades for about 31 ticks and then returns to
                            // idle without lowering bossPhase.
                            attackTimer++;
                            this.startShake(10);
                            if (attackTimer > 30) {
                                bossAttacking = false;
                                attackTimer = 0;
                                bossAttack = 0;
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
     * At the left edge (x <= 0) the actor bounces right, vertical motion stops and attackTimer
     * counts the touch. At the right edge (pixel x >= 128 minus slot 8), and only after a left
     * touch, it takes a random velocity with random signs and goes idle.
     */
    private void bounceOffEdges(byte p) {
        // The left test compares tenths with 0, while the right test uses pixels.
        if (sprites[p][0] <= 0) {
            sprites[p][10] = this.abs(sprites[p][10]);
            sprites[p][11] = 0;
            attackTimer++;
        } else if ((sprites[p][0] / 10) >= 128 - sprites[p][8]) {
            if (attackTimer > 0) {
                sprites[p][10] = (10 + this.randomInt(10)) * ((this.randomInt(2) == 0) ? 1 : -1);
                sprites[p][11] = (10 + this.randomInt(10)) * ((this.randomInt(2) == 0) ? 1 : -1);
                sprites[p][17] = 0;
                // attackTimer is not cleared, so the next idle phase starts part-way toward 15.
                bossAttack = 0;
            }
        }
    }

    /**
     * Sets the velocity to a third of the pixel distance, read as tenths. A player 60 px to the
     * left gives vx -20, 2 px per frame.
     */
    private void chaseTarget(byte p) {
        sprites[p][10] = ((playerData[0][0] - (sprites[p][0] / 10)) / 3);
        sprites[p][11] = ((playerData[0][1] - (sprites[p][1] / 10)) / 3);
        // bounceOffEdges and playBossHit set slot 17 back to 0.
        sprites[p][17] = 2;
    }

    /**
     * Clears the active flag on every group member still alive, then marks one random survivor.
     * The retry loop ends only when it draws an entry other than -2.
     */
    private void activateRandomSlot() {
        for (int i = 0; i < 3; ++i) {
            if (slots[i] != -2) {
                sprites[slots[i]][22] = 0;
            }
        }
        boolean searching = true;
        while (searching) {
            short slot = slots[this.randomInt(3)];
            if (slot != -2) {
                sprites[slot][22] = 1;
                bossAttacking = false;
                searching = false;
            }
        }
    }

    /**
     * At attackTimer 6, 12, 18 and 24 it fires bursts of 4, 3, 2 and 1 shots from an offset given
     * in pixels.
     */
    private void fireRadialBurst(byte p, int offX, int offY, int timer) {
        if (attackTimer == 6) {
            this.spawnRadialShots(sprites[p][0] + offX * 10, sprites[p][1] + offY * 10, 4, p, timer);
        } else if (attackTimer == 12) {
            this.spawnRadialShots(sprites[p][0] + offX * 10, sprites[p][1] + offY * 10, 3, p, timer);
        } else if (attackTimer == 18) {
            this.spawnRadialShots(sprites[p][0] + offX * 10, sprites[p][1] + offY * 10, 2, p, timer);
        } else if (attackTimer == 24) {
            this.spawnRadialShots(sprites[p][0] + offX * 10, sprites[p][1] + offY * 10, 1, p, timer);
        }
    }

    /**
     * Ends the attack once attackTimer passes t. The check follows the increment, so
     * advanceAttack(40) lets the caller's tests see attackTimer 0 to 40 (41 ticks) when the attack
     * started at 0.
     */
    private void advanceAttack(int t) {
        attackTimer++;
        if (attackTimer > t) {
            attackTimer = 0;
            bossAttack = 0;
        }
    }

    /**
     * Spawns particles every third tick. After 41 ticks it lowers bossPhase by one. Once
     * bossPhase reaches 0, no branch of types 0 or 4 matches and the actor does nothing further
     * here.
     */
    private void playBossHit(byte p, int originX, int originY, int width, int height) {
        // startShake is restarted every tick, so the shake lasts until about 15 frames after the
        // reaction ends.
        attackTimer++;
        this.startShake(15);
        if (attackTimer % 3 == 0) {
            this.spawnParticles(originX, originY, width, height);
        }
        if (attackTimer > 40) {
            bossAttacking = false;
            attackTimer = 0;
            bossAttack = 0;
            bossPhase--;
            sprites[p][17] = 0;
        }
    }

    /**
     * Draws one sprite in pixels. [5] is the frame, and a nonzero [22] picks the firing frame [6].
     */
    private void paintEntity(Graphics graph, byte p) {
        // Actors with slot 15 equal to 3 are drawn by drawBoss unless bossExploding is set.
        if (sprites[p][15] != 3 || bossExploding) {
            // Kind 5 is drawn centred on its first frame's width and is not mirrored.
            if (sprites[p][2] == 5) {
                graph.drawImage(monsterImages[sprites[p][2] + sprites[p][5]], sprites[p][0] / 10 + ((monsterImages[sprites[p][2]].getWidth() - monsterImages[sprites[p][2] + sprites[p][5]].getWidth()) / 2), sprites[p][1] / 10, Graphics.TOP | Graphics.LEFT);
            } else if (sprites[p][22] == 0) {
                if (sprites[p][14] == -1) {
                    graph.drawImage(monsterImages[sprites[p][2] + sprites[p][5]], sprites[p][0] / 10, sprites[p][1] / 10, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Mirrored whenever slot 14 is not -1.
                    directGraphics.drawImage(monsterImages[sprites[p][2] + sprites[p][5]], sprites[p][0] / 10, sprites[p][1] / 10, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                }
            } else if (sprites[p][14] == -1) {
                // Frames narrower than monsterImages[type] are shifted right by half the difference.
                // Example: a base 20 px wide and a frame 14 px wide give x + 3.
                graph.drawImage(monsterImages[sprites[p][2] + sprites[p][6]], sprites[p][0] / 10 + ((monsterImages[sprites[p][2]].getWidth() - monsterImages[sprites[p][2] + sprites[p][6]].getWidth()) / 2), sprites[p][1] / 10, Graphics.TOP | Graphics.LEFT);
            } else {
                directGraphics.drawImage(monsterImages[sprites[p][2] + sprites[p][6]], sprites[p][0] / 10 + ((monsterImages[sprites[p][2]].getWidth() - monsterImages[sprites[p][2] + sprites[p][6]].getWidth()) / 2), sprites[p][1] / 10, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            }
        } else {
            this.drawBoss(graph, p);
        }
    }

    /**
     * True once the box is fully off screen. A 30-pixel-wide sprite is out at x -31 but not at
     * -30.
     */
    private boolean isOutOfBounds(int x, int y, int margin, int margin2) {
        return y > 128 || y < -margin2 || x > 128 || x < -margin;
    }

    private void initEntityType(int type, short index, int pattern) {
        // Every call resets debugMarker to 16, whatever the type.
        debugMarker = 16;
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

        // pattern from 17 to 19 selects rows 7 to 9 and records index in bossIndex. A type with
        // no case keeps row 0 in either branch.
        if (pattern >= 17 && pattern <= 19) {
            switch (type) {
                case 0: row = 8; break;
                case 4: row = 7; break;
                case 7: row = 9; break;
                default: break;
            }
            bossIndex = index;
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

        // Worked example: kind 4 on pattern 17 takes row 7, so class 2, HP 12000, boss type 3,
        // shot image 25, score 1500, shot damage 25 and contact damage 20.
        sprites[index][13] = data[row][0];
        sprites[index][3] = data[row][1];
        sprites[index][15] = data[row][2];
        sprites[index][18] = data[row][3];
        sprites[index][19] = data[row][4];
        sprites[index][20] = data[row][5];
        sprites[index][21] = data[row][6];
        sprites[index][6] = data[row][7];
        sprites[index][23] = data[row][8];
    }

    /**
     * Fills up to maxCount free sprite rows with one enemy each. Columns: [0],[1] position and
     * [10],[11] velocity in tenths; [2] kind and first image; [5] frame, [6] last frame; [7]
     * pattern; [8],[9] size in pixels; [12] animation ticks; [13] speed class; [14] -1 unmirrored;
     * [16] fire counter; [17] pattern timer; [18] shot image; [20] shot damage; [21] contact
     * damage; [22] firing pose or active flag; [23] fire range or group place.
     */
    private void spawnWave(int kind, int pattern) {
        debugMarker = 17;
        int spawned = 0;
        int maxCount;
        // Patterns 0 to 18 spawn one, 19 three, 31 to 41 two, 51 and 52 five, 81 eight, and others
        // one.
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
        try {
            for (int slot = 0; slot < 25; slot++) {
                if (sprites[slot][4] == -1) {
                    spawned++;
                    // If fewer rows are free, the wave spawns short.
                    if (spawned > maxCount) {
                        return;
                    }
                    monsterCount++;
                    sprites[slot][2] = kind;
                    sprites[slot][4] = 1;
                    sprites[slot][5] = 0;
                    sprites[slot][7] = pattern;
                    // Boss patterns take their size from bossImages[0], and others from the kind's
                    // first monster image, which is loaded if missing.
                    if(pattern>=17 && pattern<=19 || pattern >= 92  && pattern<=94){
                    	sprites[slot][8] = bossImages[0].getWidth();
					    sprites[slot][9] = bossImages[0].getHeight();
                    } else {
                    	if(monsterImages[kind]==null){
							loadMonsterImages();
						}
                        sprites[slot][8] = monsterImages[kind].getWidth();
					    sprites[slot][9] = monsterImages[kind].getHeight();
                    }
                    sprites[slot][16] = randomInt(5);
                    // initEntityType must run before speed below, which reads the class it writes
                    // to [13].
                    initEntityType(kind, (short) slot, pattern);
                    sprites[slot][17] = 0;
                    sprites[slot][14] = -1;
                    sprites[slot][22] = 0;
                    int speed = (sprites[slot][13] + 2) * 10;
                    sprites[slot][12] = randomInt(sprites[slot][13] + 3);
                    switch (pattern) {
                        case 0:
                            // 1280 tenths is x 128 px, the right edge.
                            sprites[slot][0] = 1280;
                            // y is 0 to 110 px in 10-pixel steps, and the speed matches the map
                            // scroll.
                            sprites[slot][1] = randomInt(12) * 100;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -1 * scrollSpeed * 10;
                            sprites[slot][17] = 20;
                            break;
                        case 1:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (128 - sprites[slot][9]) * 10;
                            sprites[slot][11] = -speed;
                            sprites[slot][10] = -speed;
                            sprites[slot][17] = 20;
                            break;
                        case 2:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = 0;
                            sprites[slot][11] = speed;
                            sprites[slot][10] = -speed;
                            sprites[slot][17] = 20;
                            break;
                        case 3:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = 0;
                            sprites[slot][11] = (speed - 10) / 3 * 2;
                            sprites[slot][10] = -speed / 3 * 2;
                            break;
                        case 4:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = 1180;
                            sprites[slot][11] = (-speed + 10) / 3 * 2;
                            sprites[slot][10] = -speed / 3 * 2;
                            break;
                        case 5:
                            // With one enemy per wave, spawned is 1, so it starts at the right
                            // edge, halfway down, flying up and left.
                            sprites[slot][0] = 1280 + (128 - sprites[slot][8]) * 10 * (spawned - 1) / 2;
                            sprites[slot][1] = (128 - sprites[slot][9]) * 10 * spawned / 2;
                            sprites[slot][11] = -speed;
                            sprites[slot][10] = -(speed - 2 * (sprites[slot][13] + 2));
                            break;
                        case 6:
                            sprites[slot][0] = 1280 + (128 - sprites[slot][8]) * 10 * (spawned - 1) / 2;
                            sprites[slot][1] = (128 - sprites[slot][9]) * 10 * (2 - spawned) / 2;
                            sprites[slot][11] = speed;
                            sprites[slot][10] = -(speed - 2 * (sprites[slot][13] + 2));
                            break;
                        case 7:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (128 - sprites[slot][9]) * 10;
                            sprites[slot][11] = -speed;
                            sprites[slot][10] = -(speed - 6 * (sprites[slot][13] + 2));
                            break;
                        case 8:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = 0;
                            sprites[slot][11] = speed;
                            sprites[slot][10] = -(speed - 6 * (sprites[slot][13] + 2));
                            break;
                        case 9:
                            // Pattern 9 enters from the bottom at the right edge, rising at twice
                            // speed.
                            sprites[slot][0] = (128 - sprites[slot][8]) * 10;
                            sprites[slot][1] = 1280;
                            sprites[slot][11] = -speed * 2;
                            sprites[slot][10] = -speed / 2;
                            break;
                        case 10:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = randomInt(128 - sprites[slot][9]) * 10;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            sprites[slot][17] = 15;
                            break;
                        case 11:
                            // Pattern 11 starts one width inside the right edge, with [17] -1
                            // while it waits to trigger.
                            sprites[slot][0] = 1280 - sprites[slot][8] * 10;
                            sprites[slot][1] = randomInt(128 - sprites[slot][9]) * 10;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -30;
                            sprites[slot][17] = -1;
                            break;
                        case 12:
                            sprites[slot][0] = 1270;
                            sprites[slot][1] = randomInt(128 - sprites[slot][9]) * 10;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -20;
                            sprites[slot][17] = 20;
                            break;
                        case 13:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = 0;
                            sprites[slot][11] = speed / 3 * 2;
                            sprites[slot][10] = -speed;
                            break;
                        case 14:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (128 - sprites[slot][9]) * 10;
                            sprites[slot][11] = -speed / 3 * 2;
                            sprites[slot][10] = -speed;
                            break;
                        case 15:
                            sprites[slot][0] = (128 - sprites[slot][8]) * 5;
                            sprites[slot][1] = 0;
                            sprites[slot][11] = speed * 2 / 3;
                            sprites[slot][10] = 0;
                            // [17] is the frame count to reach mid-height. Height 18 and class 1
                            // give vy 20 and 550 / 20 = 27.
                            sprites[slot][17] = (128 - sprites[slot][9]) * 5 / sprites[slot][11];
                            break;
                        case 16:
                            sprites[slot][0] = (128 - sprites[slot][8]) * 5;
                            sprites[slot][1] = (128 - sprites[slot][9]) * 10;
                            sprites[slot][11] = -speed * 2 / 3;
                            sprites[slot][10] = 0;
                            sprites[slot][17] = -(128 - sprites[slot][9]) * 5 / sprites[slot][11];
                            break;
                        case 17:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (128 - sprites[slot][9]) * 5;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            sprites[slot][17] = 0;
                            // Patterns 17 to 19 copy the new enemy's column 3 into bossMaxHp, so
                            // the last enemy placed wins.
                            bossMaxHp = sprites[slot][3];
                            break;
                        case 18:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = 830;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            sprites[slot][17] = 0;
                            bossMaxHp = sprites[slot][3];
                            break;
                        case 19:
                            // The three pattern-19 enemies stack at y 10, 30 and 50 px. The second
                            // starts as the active one, and each records its place in [23] and
                            // slots.
                            if (spawned == 1) {
                                sprites[slot][1] = 100;
                            } else if (spawned == 2) {
                                sprites[slot][1] = 300;
                                sprites[slot][22] = 1;
                            } else if (spawned == 3) {
                                sprites[slot][1] = 500;
                            }
                            sprites[slot][23] = spawned-1;
                            slots[spawned-1] = (short) slot;
                            sprites[slot][0] = 1180;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            sprites[slot][17] = 0;
                            bossMaxHp = sprites[slot][3];
                            break;
                        case 20:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (128 - sprites[slot][9]) / 5 * 10;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            // [17] is the frame count to cover a third of the free width. Width 30
                            // and vx -30 give 980 / 3 / 30 = 10.
                            sprites[slot][17] = -(128 - sprites[slot][8]) * 10 / 3 / sprites[slot][10];
                            break;
                        case 21:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (128 - sprites[slot][9]) / 5 * 4 * 10;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            sprites[slot][17] = -(128 - sprites[slot][8]) * 10 / 3 / sprites[slot][10];
                            break;
                        case 22:
                            sprites[slot][0] = (128 - sprites[slot][8]) * 10;
                            sprites[slot][1] = randomInt(128 - sprites[slot][9]) * 10;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            // Pattern 22 starts its count at -4 for updateMonster.
                            sprites[slot][17] = -4;
                            break;
                        case 23:
                            sprites[slot][0] = (128 - sprites[slot][8]) * 10;
                            sprites[slot][1] = (128 - sprites[slot][9]) * 10 / 4 * randomInt(4);
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            sprites[slot][17] = 0;
                            break;
                        case 31:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (((spawned * 2) - 3) * speedA + 64 - sprites[slot][9] / 2) * 10;
                            sprites[slot][11] = speed;
                            sprites[slot][10] = -speed;
                            sprites[slot][17] = -3;
                            break;
                        case 32:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (((spawned * 2) - 3) * speedB + 64 - sprites[slot][9] / 2) * 10;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            break;
                        case 33:
                            sprites[slot][1] = 128 * (spawned - 1) * 10;
                            sprites[slot][0] = 1280 - randomInt((128 - sprites[slot][8]) / 2) * 10 - 100;
                            sprites[slot][11] = speed * (spawned <= 1 ? 1 : -1);
                            sprites[slot][10] = 0;
                            break;
                        case 34:
                            sprites[slot][1] = 128 * (2 - spawned) * 10;
                            sprites[slot][0] = 1280 - randomInt((128 - sprites[slot][8]) / 2) * 10 - 100;
                            sprites[slot][11] = speed * (spawned <= 1 ? -1 : 1);
                            sprites[slot][10] = 0;
                            break;
                        case 35:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (25 + (spawned - 1) * 128 / 5 * 3 - sprites[slot][9] / 2) * 10;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            break;
                        case 36:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (50 + (spawned - 1) * 128 / 5 - sprites[slot][9] / 2) * 10;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            break;
                        case 37:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (25 + (spawned - 1) * 128 / 5 * 3 - sprites[slot][9] / 2) * 10;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            break;
                        case 38:
                            sprites[slot][1] = (spawned - 1) * (128 - sprites[slot][9]) * 10;
                            sprites[slot][0] = 1000;
                            sprites[slot][11] = speed * (spawned == 1 ? 1 : -1);
                            sprites[slot][10] = -speed;
                            break;
                        case 39:
                            sprites[slot][0] = 1280;
                            sprites[slot][1] = (50 + (spawned - 1) * 128 / 5 - (2 - spawned) * sprites[slot][9] / 2) * 10;
                            sprites[slot][11] = 0;
                            sprites[slot][10] = -speed;
                            break;
                        case 40:
                            sprites[slot][0] = 0;
                            sprites[slot][1] = (spawned - 1) * (128 - sprites[slot][9]) * 10;
                            sprites[slot][11] = (-2 * spawned + 3) * speed / 2;
                            sprites[slot][10] = speed / 2;
                            sprites[slot][17] = abs((128 - sprites[slot][9]) * 5 / sprites[slot][11]) - 4;
                            break;
                        case 41:
                            sprites[slot][0] = (128 - sprites[slot][8]) * 5;
                            sprites[slot][1] = (spawned - 1) * (128 - sprites[slot][9]) * 10;
                            sprites[slot][11] = (-2 * spawned + 3) * speed / 3 * 2;
                            sprites[slot][10] = 0;
                            sprites[slot][17] = 15;
                            break;
                        case 51:
                            byte[] offsets = new byte[]{5, 0, 10, 0, 10, 5, 10, 10, 5, 10};
                            sprites[slot][0] = (128 - sprites[slot][8]) * offsets[(spawned - 1) * 2];
                            sprites[slot][1] = (128 - sprites[slot][8]) * offsets[(spawned - 1) * 2 + 1];

                            switch (spawned) {
                                case 1:
                                    sprites[slot][11] = speed;
                                    sprites[slot][10] = 0;
                                    break;
                                case 2:
                                    sprites[slot][11] = speed * 14 / 10;
                                    sprites[slot][10] = -speed * 14 / 10;

                                    break;
                                case 3:
                                    sprites[slot][11] = 0;
                                    sprites[slot][10] = -speed;
                                    break;
                                case 4:
                                    sprites[slot][11] = -speed * 14 / 10;
                                    sprites[slot][10] = -speed * 14 / 10;
                                    break;
                                case 5:
                                    sprites[slot][11] = -speed;
                                    sprites[slot][10] = 0;
                                    break;
                            }
                            break;
                        case 90:
                            sprites[slot][0] = 128;
                            sprites[slot][1] = (128 - sprites[slot][9]) / 2;
                            sprites[slot][11] = 0;
                            sprites[slot][6] = 0;
                            sprites[slot][15] = 1;
                            break;
                        case 91:
                            sprites[slot][0] = 128 + 20;
                            sprites[slot][1] = 64 + (randomInt(20) - 10);
                            sprites[slot][11] = 0;
                            sprites[slot][6] = 1;
                            sprites[slot][15] = 1;
                            break;
                        case 92:
                            sprites[slot][0] = 128 + 30;
                            sprites[slot][1] = (128 - sprites[slot][9]) / 2;
                            sprites[slot][11] = 0;
                            sprites[slot][6] = 0;
                            sprites[slot][15] = 3;
                            break;
                        case 93:
                            sprites[slot][0] = 128 + 80;
                            sprites[slot][1] = (128 - sprites[slot][9]) / 2;
                            sprites[slot][11] = 0;
                            sprites[slot][6] = 0;
                            sprites[slot][15] = 3;
                            break;
                        case 94:
                            sprites[slot][0] = 128 + 120;
                            sprites[slot][1] = (128 - sprites[slot][9]) / 2;
                            sprites[slot][11] = 0;
                            sprites[slot][6] = 0;
                            sprites[slot][15] = 3;
                            break;
                        case 95:
                            sprites[slot][0] = 128 + 50;
                            sprites[slot][1] = (64 + 30) + (randomInt(20) - 10);
                            sprites[slot][11] = 0;
                            sprites[slot][6] = 1;
                            sprites[slot][15] = 1;
                            break;
                        case 96:
                            sprites[slot][0] = 128 + 70;
                            sprites[slot][1] = (64 + 40) + (randomInt(20) - 10);
                            sprites[slot][11] = 0;
                            sprites[slot][6] = 1;
                            sprites[slot][15] = 1;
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

    private void updateSpecial() {
        debugMarker = 3400;
        // A burst fires on even timer values only, so it fires every other tick. A cutscene or
        // a bomb freezes the timer, and the burst ends once the timer drops below zero.
        if (specialActive && !inCutscene && !bombActive) {
            if (specialTimer % 2 == 0) {
                fireSpecialShot();
            }
            specialTimer--;
            if (specialTimer < 0) {
                specialTimer = 0;
                specialActive = false;
            }
        }
    }

    /**
     * draw screen wipe animation
     */
    private short drawWipe(Graphics g, int mode, short step, int delta) {
        short next = (short) (step + delta);
        switch (mode) {
            case 0:
                if (next > 16) {
                    animating = false;
                } else {
                    for (int row = 0; row <= 16; row++) {
                        g.setColor(0x00000000);
                        g.fillRect(0, 16 * row, 128, (16 - next));
                    }

                }
                break;
            case 7:
                g.setColor(0);
                if (next > 16) {
                    animating = false;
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

    private void drawShots(Graphics g) {
        debugMarker = 3971;
        drawPlayerShots(g);
        // The beam is drawn only for weapon kind 8 and never while the player dies, a special
        // attack or a bomb runs. It is drawn after the player shots and before the enemy shots, so
        // enemy shots appear on top.
        if(!playerDying && !specialActive && !bombActive && active && bulletType == 8) {
			findTarget();
            if(beamTarget == -1) {
                // With no target, the beam ends at x 138, past the 128-pixel screen width.
                drawBeam(g, playerData[0][0] + playerWidth - 2, playerData[0][1], 138);
            } else {
                computeHitBox(beamTarget);
				drawBeam(g, playerData[0][0] + playerWidth - 2, playerData[0][1], hitX);
            }
		}
        drawEnemyShots(g);
    }

    private void drawEnemyShots(Graphics g) {
        debugMarker = 3977;
        for (short shot = 0; shot < 50; shot++) {
            if (enemyShots[shot][2] == -1) continue;
            // The shot is drawn before it moves, so it
            // appears at the previous tick's position.
            g.drawImage(gameImages[enemyShots[shot][3]], enemyShots[shot][0] / 10, enemyShots[shot][1] / 10, Graphics.TOP | Graphics.LEFT);
            if (!bombActive) {
                enemyShots[shot][0] = enemyShots[shot][0] + enemyShots[shot][4];
                enemyShots[shot][1] = enemyShots[shot][1] + enemyShots[shot][5];
            }
            if (enemyShots[shot][1] / 10 <= 0 || enemyShots[shot][1] / 10 > 128) enemyShots[shot][2] = -1;
            if (enemyShots[shot][0] / 10 <= 0 || enemyShots[shot][0] / 10 >= 128) enemyShots[shot][2] = -1;
        }
    }

    private void drawPlayerShots(Graphics g) {
        debugMarker = 4074;
        for (short shot = 0; shot < 100; shot++) {
            if (playerShots[shot][2] == -1) continue;
            // Shots of kind 100 neither move nor draw here but are still bounds-checked. While
            // bombActive is set, player shots are not drawn.
            if (!bombActive && playerShots[shot][3] != 100) {
                playerShots[shot][0] += playerShots[shot][4];
                playerShots[shot][1] += playerShots[shot][5];
                g.drawImage(gameImages[playerShots[shot][3]], playerShots[shot][0] / 10, playerShots[shot][1] / 10, Graphics.TOP | Graphics.LEFT);
            }
            if (isOutOfBounds(playerShots[shot][0] / 10, playerShots[shot][1] / 10, hitOffsetX, hitHeight)) {
                playerShots[shot][2] = -1;
            }
        }
    }

    private void fireSpecialShot() {
        byte[][] directions = new byte[][]{
                {23, 19},
                {26, 15},
                {28, 10},
                {29, 5},
                {30, 0},
                {29, -5},
                {28, -10},
                {26, -15},
                {23, -19},
        };

        int index = abs(shotCounter % ((directions.length * 2) - 1) - directions.length + 1);
        shotCounter += 1;
        if (shotCounter > 10000) {
            shotCounter = 0;
        }

        for (short shot = 0; shot < 100; shot++) {
            if (playerShots[shot][2] != -1) continue;
            playerShots[shot][2] = 1;
            playerShots[shot][3] = 25;
            playerShots[shot][1] = (playerData[0][1] + playerHeight / 2) * 10;
            playerShots[shot][0] = (playerData[0][0] + playerWidth) * 10;
            playerShots[shot][6] = 90 + 30 * (formation - 1);
            playerShots[shot][7] = 110;
            playerShots[shot][4] = directions[index][0];
            playerShots[shot][5] = directions[index][1];
            return;
        }
    }

    private void spawnEnemyShot(int sprite, int locationX, int locationY) {
        byte[][] directions = new byte[][]{
                {23, 19},
                {26, 15},
                {28, 10},
                {29, 5},
                {30, 0},
                {29, -5},
                {28, -10},
                {26, -15},
                {23, -19},};

        // Uses the same 17-step sweep as the player's fan. This method only reads
        // tick, so the angle changes only when that counter changes.
        int index = abs(tick % ((directions.length * 2) - 1) - directions.length + 1);
        for (byte slot = 0; slot < 50; slot++) {

            if (enemyShots[slot][2] == -1) {
                enemyShots[slot][6] = sprites[sprite][20];
                enemyShots[slot][3] = 32;
                enemyShots[slot][0] = sprites[sprite][0] + (locationX * 10);
                enemyShots[slot][1] = sprites[sprite][1] + sprites[sprite][9] * 5 + (locationY * 10);

                enemyShots[slot][4] = -(directions[index][0]);
                enemyShots[slot][5] = directions[index][1];
                enemyShots[slot][2] = 1;
                slot = 50;
            }

        }
    }
			
    // spawns the player's shots in free slots, laid out by the current formation
    private void fireShots() {
        debugMarker = 19;
        int shot = 0;
        int offset = 0;
        pendingStage++;
        short slot = 0;
        for(; slot < 100; slot++) {
            if(playerShots[slot][2] == -1) {
                playerShots[slot][5] = 0;
                playerShots[slot][4] =10*fireInterval;
                switch(formation) {
                    case 1: 
                        playerShots[slot][1] = 10 * (playerData[0][1] + playerHeight / 2 + hitHeight * (shot - 1)+(shot));
                        playerShots[slot][0] = 10*(playerData[0][0]+playerWidth/2 );
                        offset = 1;
                        break;
                    case 2: 
                        offset = 3;
                        if(shot <= 1) {
                            playerShots[slot][1] = 10*(playerData[0][1] + playerHeight / 2 + hitHeight * (shot - 2)-1);
                        } else {
                            playerShots[slot][1] = 10*(playerData[0][1] + playerHeight / 2 + hitHeight * (shot - 2)+1);
                        }
                        playerShots[slot][0] = 10*(playerData[0][0]+playerWidth/2);
                }
                playerShots[slot][6] = shotDamage;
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

    private void spawnProjectile(int sprite, int x, int y, int spriteNum) {
        for(byte p = 0; p < 50; p++) {
            if(enemyShots[p][2] == -1) {
                enemyShots[p][6] = sprites[sprite][20];
                enemyShots[p][3] = spriteNum;
                enemyShots[p][0] = sprites[sprite][0] + 10 * x;
                enemyShots[p][1] = sprites[sprite][1]+ sprites[sprite][9] * 5+10*y;
                enemyShots[p][4] = -(2 + randomInt(4)) * 10;
                enemyShots[p][5] = (randomInt(2) * 2 - 1) * randomInt(4) * 10;
                enemyShots[p][2] = 1;
                p = 50;
            }
        }
    }

    /**
     * Each call consumes one step of the bombState[2] countdown until it reaches bombEndStep, then ends
     * the transition.
     */
    private void drawBomb(Graphics g) {
        int[] colors = new int[]{0, 15461355, 13421772, 11316396, 9013641, 6513507, 3552822, 16777215};
        debugMarker = 2222;
        if(bombState[2] > bombEndStep) {
            bombState[2]--;
            // Steps 27 to 20 flash the screen and grow a disc. bombState[2] must not exceed 27
            // here, or colors[27 - bombState[2]] goes below index 0. The disc is 52 px wide at 27 and
            // 80 px wide at 20.
            if(bombState[2] >= 20) {
                if(bombState[2] % 3 >= 2) {
                    g.setColor(0);
                } else if(bombState[2] % 3 >= 1) {
                    g.setColor(16777215);
                }
                g.fillRect(0, 0, 128, 128);

                if(formation == 1) {
                    g.setColor(colors[27 - bombState[2]]);
                } else if(formation == 2) {
                    g.setColor(colors[bombState[2] - 20]);
                } else {
                    g.setColor(16776960 + 34 * (27 - bombState[2]));
                }
                int j = bombState[2] - 20;
                g.fillArc(64 - (20 - j) * 2, 64 - (20 - j) * 2, (20 - j) * 4, (20 - j) * 4, 360, 360);
            } else if(bombState[2] > 15) {
                drawSunburst(g, 64, 64, 25 - bombState[2]);
            } else {
                // Every 10 ticks a column of six dragons enters at y 0, 21 and so on up to 105,
                // alternating x -20 and 0, and moves 4 px right per call. The length check keeps
                // the batch inside bombDragons.
                if(tick % 10 == 0 && 6 + lastScore < bombDragons.length) {
                    for(short dragon = (short) lastScore; dragon < 6 + lastScore; dragon++) {
                        if(dragon % 2 == 0) {
                            bombDragons[dragon][0] = -20;
                        } else {
                            bombDragons[dragon][0] = 0;
                        }
                        bombDragons[dragon][1] = 7 * 3 * (dragon % 6);
                        bombDragons[dragon][2] = 4;
                        bombDragons[dragon][3] = 0;
                    }

                    lastScore += 7;
                }
                for(byte i = 0; i < lastScore; i++) {
                    bombDragons[i][0] += bombDragons[i][2];
                    bombDragons[i][1] += bombDragons[i][3];
                    g.drawImage(playerImages[10], bombDragons[i][0], bombDragons[i][1], Graphics.RIGHT | Graphics.TOP);
                }
            }
        } else {
            // bombDragons is set to null here, so it must be reallocated before the next transition
            // reads it.
            applyBombDamage();
            bossAttacking = false;
            bombActive = false;
            bombsLeft--;
            bombDragons = null;
        }
    }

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
     * restarts the countdown in bombState[2] once it has run out
     */
    private void startBombTimer() {
        if(bombState[2] <= 0)
        {
            // 28 makes the first decrement in drawBomb yield 27, the largest value its color
            // table accepts. bombState[1] is the value applyBombDamage passes to hitSprite.
            bombState[2] = 28;
            bombState[1] = 600;
        }
    }

    /**
     * Runs only while bombActive is set and applies hitSprite to every active sprite.
     */
    private void applyBombDamage() {
        if(bombActive) {
            for(byte b = 0; b < 25; b++) {
                if(sprites[b][4] != -1) {
                    hitSprite(b, bombState[1], 0, 0);
                }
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
     * playerData, which is in pixels.
     */
    private void updateCollisions() {
        debugMarker = 20;
        if(active && bulletType == 8 && beamTarget != -1) {
            hitSprite(beamTarget, 30, 0, 8);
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
                            break;
                        }
                    }
                }
            }
        }

        // Contact damage is skipped while playerDying is set or invincibleFrames is positive; damagePlayer
        // sets invincibleFrames to 20 after a survivable hit.
        if(!playerDying && invincibleFrames <= 0) {
            for(j = 0; j < 25; j++) {
                if(sprites[j][4] != -1) {
                    if(sprites[j][21] > 0 || sprites[j][15] == 3) {
                        if(rectOverlaps(playerData[0][0] + playerHitBoxes[hitBoxIndex][0],
                                      playerData[0][1] + playerHitBoxes[hitBoxIndex][1],
                                      playerHitBoxes[hitBoxIndex][2], playerHitBoxes[hitBoxIndex][3],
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
                if(enemyShots[i][2] != -1) {
                    switch(enemyShots[i][3]) {
                        default:
                            hitW = 5;
                            hitH = 5;
                            if(rectOverlaps(playerData[0][0] + playerHitBoxes[hitBoxIndex][0],
                                          playerData[0][1] + playerHitBoxes[hitBoxIndex][1],
                                          playerHitBoxes[hitBoxIndex][2], playerHitBoxes[hitBoxIndex][3],
                                          enemyShots[i][0] / 10, enemyShots[i][1] / 10, hitW, hitH)) {
                                enemyShots[i][2] = -1;
                                playSound(sound);
                                damagePlayer(enemyShots[i][6]);
                                i = 50;
                            }
                            break;
                    }
                }
            }
        }
    }

    private boolean rectOverlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 + w1 >= x2
			&& x1 <= x2 + w2
			&& y1 + h1 >= y2
			&& y1 <= y2 + h2;
    }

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
            effects[i][5] = delay;
            break;
        }
    }

    private void drawEffects(Graphics g) {
        debugMarker = 21000;
        byte i = 0;
        while(i < 20) {
            if(effects[i][2] != -1) {
                if(effects[i][5] <= 0) {
                    if(effects[i][3] + effects[i][2] >= 2) {
                        effects[i][1] -= 2;
                    }
                    g.drawImage(gameImages[effects[i][3] + effects[i][2]],
                              effects[i][0] - 8, effects[i][1] - 8, Graphics.TOP | Graphics.LEFT);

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

    private void enemyFire(int sprite) {
        debugMarker = 4611;
        if(sprites[sprite][15] == 2) {
            spawnRadialShots(sprites[sprite][0], sprites[sprite][1] + sprites[sprite][9] * 5, 4, sprite, 0);
        } else {
            for(byte j = 0; j < 50; j++) {
                if(enemyShots[j][2] == -1) {
                    enemyShots[j][6] = sprites[sprite][20];
                    enemyShots[j][3] = sprites[sprite][18];
                    enemyShots[j][0] = sprites[sprite][0];
                    enemyShots[j][1] = sprites[sprite][1] + sprites[sprite][9] * 5;
                    aimProjectile(j, (playerData[0][0] + playerWidth / 2) * 10,
                          (playerData[0][1] + playerHeight / 2) * 10);
                    j = 50;
                }
            }
        }
    }

    private void spawnStraightShot(int sprite, int x, int y, int spriteNum) {
        for(byte s = 0; s < 50; s++) {
            if(enemyShots[s][2] == -1) {
                enemyShots[s][6] = sprites[sprite][20];
                enemyShots[s][3] = spriteNum;
                enemyShots[s][0] = sprites[sprite][0] + x * 10;
                enemyShots[s][1] = sprites[sprite][1] + sprites[sprite][9] * 5 + y*10;
                enemyShots[s][4] = -40;//moves left
                enemyShots[s][5] = 0;
                enemyShots[s][2] = 1;
                s = 50;
            }
        }
    }

    private void spawnAimedProjectile(int sprite, int x, int y) {
        for(byte p = 0; p < 50; p++) {
            if(enemyShots[p][2] == -1) {
                enemyShots[p][6] = sprites[sprite][20];
                enemyShots[p][3] = sprites[sprite][18];
                enemyShots[p][0] = sprites[sprite][0] + 10 * x;
                enemyShots[p][1] = sprites[sprite][1] + sprites[sprite][9] * 5+10*y;
                aimProjectile(p, (playerData[0][0] + playerWidth / 2) * 10,
                          (playerData[0][1] + playerHeight / 2) * 10);
                p = 50;
            }
        }
    }

    private void aimProjectile(int slot, int targetX, int targetY) {
        enemyShots[slot][2] = 1;
        int dx = targetX - enemyShots[slot][0];
        int dy = targetY - enemyShots[slot][1];
        int totalDistance = 0;

        totalDistance=(abs(dx)) + abs(dy);//get total distance to travel
        if(dx == 0 && dy == 0) {
            enemyShots[slot][2] = -1;
        } else {
            enemyShots[slot][4] = 35*dx/totalDistance;//x speed
            enemyShots[slot][5] = 35*dy/totalDistance;//y speed
        }
    }

    private void spawnDirectionalShot(int sprite, int x, int y, int dirIndex, int spriteNum) {
        byte dir = (byte)abs(dirIndex % directions.length);
        for(byte s = 0; s < 50; s++) {
            if(enemyShots[s][2] == -1) {
                enemyShots[s][2] = 1;
                enemyShots[s][6] = 30;
                enemyShots[s][3] = spriteNum;
                enemyShots[s][4] = directions[dir][0];
                enemyShots[s][5] = directions[dir][1];
                enemyShots[s][0] = sprites[sprite][0] + x * 10 + directions[dir][0];
                enemyShots[s][1] = sprites[sprite][1] + y * 10 + directions[dir][1];
                s = 50;
            }
        }
    }
    
     private void spawnRadialShots(int xPos, int yPos, int shotCount, int sprite, int pattern) {
        int p = 0;
        debugMarker = 50;
        int targetX = (playerData[0][0] + playerWidth / 2) * 10;
        int targetY = (playerData[0][1] + playerHeight / 2) * 10;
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
            if(enemyShots[slot][2] == -1) {
                if(++p > shotCount) {
                    return;
                }
                enemyShots[slot][2] = 1;
                enemyShots[slot][6] = sprites[sprite][20];
                if(sprites[sprite][15] == 3) {
                    enemyShots[slot][3] = 28;
                } else {
                    enemyShots[slot][3] = sprites[sprite][18];
                }
                enemyShots[slot][0] = xPos;
                enemyShots[slot][1] = yPos;
                switch(shotCount) {
                    case 1:
                        enemyShots[slot][5] = directions[10][1] * sprites[sprite][13] / 2;
                        if(targetX < sprites[sprite][0]) {
                            enemyShots[slot][4] = directions[10][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyShots[slot][4] = -directions[10][0] * sprites[sprite][13] / 2;
                        }
                        break;
                    case 2:
                        enemyShots[slot][5] = directions[8 * p - 2][1] * sprites[sprite][13] / 2;
                        if(targetX < sprites[sprite][0]) {
                            enemyShots[slot][4] = directions[8 * p - 2][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyShots[slot][4] = -directions[8 * p - 2][0] * sprites[sprite][13] / 2;
                        }
                        break;
                    case 3:
                        enemyShots[slot][5] = directions[4 * p + 2][1] * sprites[sprite][13] / 2;
                        if(targetX < sprites[sprite][0]) {
                            enemyShots[slot][4] = directions[4 * p + 2][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyShots[slot][4] = -directions[4 * p + 2][0] * sprites[sprite][13] / 2;
                        }
                        break;
                    case 4:
                        enemyShots[slot][5] = directions[4 * p][1] * sprites[sprite][13] / 2;
                        if(targetX < sprites[sprite][0]) {
                            enemyShots[slot][4] = directions[4 * p][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyShots[slot][4] = -directions[4 * p][0] * sprites[sprite][13] / 2;
                        }
                        break;
                    case 5:
                        enemyShots[slot][5] = directions[3 * p + 1][1] * sprites[sprite][13] / 2;
                        if(targetX < sprites[sprite][0]) {
                            enemyShots[slot][4] = directions[3 * p + 1][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyShots[slot][4] = -directions[3 * p + 1][0] * sprites[sprite][13] / 2;
                        }
                        break;
                    case 6:
                        enemyShots[slot][5] = directions[3 * p - 1][1] * sprites[sprite][13] / 2;
                        if(targetX < sprites[sprite][0]) {
                            enemyShots[slot][4] = directions[3 * p - 1][0] * sprites[sprite][13] / 2;
                        } else {
                            enemyShots[slot][4] = -directions[3 * p - 1][0] * sprites[sprite][13] / 2;
                        }
                }
            }
        }
    }

    /**
     * Each wave row holds {kind, pattern, trigger, remaining}. Once tileMap.scrollDistance / 16
     * reaches the trigger, the row spawns one wave every fourth tick until remaining is 0. Nothing
     * spawns once allKilled is set.
     */
    private void spawnDueWaves() {
        debugMarker = 52525252;
        if(!allKilled) {
            for(short f = 0;f<waveCount;f++) {
                if((tileMap.scrollDistance/16)>=waves[f][2]+128 && tick % 4 == 1 && waves[f][3] > 0) {
                    spawnWave(waves[f][0], waves[f][1]);
                    waves[f][3]--;
                }
            }
        }
    }

    /**
     * Draws exactly seven digits 8 px apart with leading zeros, using digit images from
     * gameImages[14] on, so 1234 shows as 0001234. digit and count
     * are scratch fields that each call overwrites.
     */
    private void drawScore(Graphics g, int value, int x, int y) {
        debugMarker = 10000;
        this.count = value;
        this.digit = this.count / 1000000;
        this.count %= 1000000;
        g.drawImage(gameImages[14 + this.digit], x, y, Graphics.TOP | Graphics.LEFT);
        this.digit = this.count / 100000;
        this.count %= 100000;
        g.drawImage(gameImages[14 + this.digit], x + 8, y, Graphics.TOP | Graphics.LEFT);
        this.digit = this.count / 10000;
        this.count %= 10000;
        g.drawImage(gameImages[14 + this.digit], x + 16, y, Graphics.TOP | Graphics.LEFT);
        this.digit = this.count / 1000;
        this.count %= 1000;
        g.drawImage(gameImages[14 + this.digit], x + 24, y, Graphics.TOP | Graphics.LEFT);
        this.digit = this.count / 100;
        this.count %= 100;
        g.drawImage(gameImages[14 + this.digit], x + 32, y, Graphics.TOP | Graphics.LEFT);
        this.digit = this.count / 10;
        this.count %= 10;
        g.drawImage(gameImages[14 + this.digit], x + 40, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(gameImages[14 + this.count], x + 48, y, Graphics.TOP | Graphics.LEFT);

        g.setColor(16711680);
        if(value >= 10000000) {
            g.drawString("wrong  " + value, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
			
    //fresh start
    private void resetLevel() {
        formation = 1;
        animating = true;
        wipeStep = 0;
        tick = -1;
			
        coverImage = null;
        cursorImage = null;
        releaseImages();
        sceneTimer = 0;
        score = 0;
        stageScore = 0;
        sceneStep = 0;
    }
			
    private void resetGame() {
        this.clearTables();
        this.inCutscene=false;
        this.playerDying = false;
        this.bossExploding = false;
        this.continueChosen = true;
        this.bombActive = false;
        this.invincible = false;
        this.bossAttacking = false;
        this.invincibleFrames=-1;

        this.pauseIndex = 1;
        this.leftLives = 2;
        this.bombsLeft = 3;
        this.sceneStep = 0;

        this.explosionTimer = 0;
        this.killCount = 0;
        this.monsterCount = 0;
        sceneTimer = 0;
        tick = 0;
        resetSprites();

        helpPage = 0;
        pausedTime = 0L;

        if(tileMap != null) {
            tileMap.setScroll(0, 0);
		
        }
    }

    private void sortHighScores() {
        for(int i = 0; i < 5; i++) {
            for(int j = i + 1; j < 5; j++) {
                if(highScores[i] < highScores[j]) {
                    score = highScores[i];
                    highScores[i] = highScores[j];
                    highScores[j] = score;
					
                    String tempName = highScoreNames[i];
                    highScoreNames[i] = highScoreNames[j];
                    highScoreNames[j] = tempName;
                }
            }
        }
    }

    /**
     * Health in playerData[0][3] survives at exactly 0, and only a negative value leads to
     * killPlayer. A survivable hit shows an effect at the hit box center and sets invincibleFrames to 20.
     */
    private void damagePlayer(int dmg) {
        debugMarker = 215;
        playerData[0][3] = playerData[0][3] - dmg;
        if(playerData[0][3] >= 0) {
            addEffect(playerData[0][0] + playerHitBoxes[hitBoxIndex][0] + playerHitBoxes[hitBoxIndex][2] / 2,
                  playerData[0][1] + playerHitBoxes[hitBoxIndex][1] + playerHitBoxes[hitBoxIndex][3] / 2, 0, 2);
            invincible = true;
            invincibleFrames=20;
        } else {
            killPlayer();
        }
    }
  private void hitSprite(int i,int damage,int shotIndex,int shotKind)
  {

    debugMarker=206;
    if (!inCutscene)
      sprites[i][3] -= damage;
    if(evolving)
      gauge+=4;

    try{
      // boss crossed one of its HP thresholds
      if (sprites[i][3] > 0 && sprites[i][15] == 3)
        {
        // Boss kind 4 has thresholds at 2/3 and 1/3 of bossMaxHp, and kind 0 at 3/4, 1/2 and 1/4.
        // The else-if chain raises at most one event per hit, even if one large hit crosses two
        // thresholds.
        if (bossKind==4)
          {
            // A threshold fires only on the hit that carries HP across it: the new HP is below it
            // and the HP before the hit (HP plus damage) was at or above it. With bossMaxHp 300
            // in kind 0, a hit of 10 taking HP from 230 to 220 crosses 225 and fires once.
            if (sprites[i][3] < bossMaxHp * 2 / 3
                  && (sprites[i][3] + damage)
                      >= (bossMaxHp * 2 / 3))
                  startBossHit();
              else if (sprites[i][3] < bossMaxHp / 3
                  && (sprites[i][3] + damage)
                      >= (bossMaxHp / 3))
                  startBossHit();

          }

         else if (bossKind==0)

              {
                    if (sprites[i][3] < bossMaxHp * 3 / 4
                      && (sprites[i][3] + damage) >= (bossMaxHp * 3 / 4))
                          startBossHit();
                  else if (sprites[i][3] < bossMaxHp / 2
                            && (sprites[i][3] + damage) >= (bossMaxHp / 2))
                          startBossHit();
                  else if (sprites[i][3] < bossMaxHp / 4
                      && (sprites[i][3] + damage) >= (bossMaxHp / 4))
                  startBossHit();
              }

        }

      if (sprites[i][3] <= 0)
      {
        killCount++;
        sprites[i][4] = -1;

         if (sprites[i][15] == 3)
        {
          explosionTimer= 6;
          sceneTimer = 50;
          // Any boss kill outside stage 7 sets bossExploding. The [2] == 7 branch below may clear it
          // again.
          if (stage !=7)
            bossExploding = true;


          attackTimer = 0;

          // Only bosses with [2] == 7 take the revive and countdown path below. bossPhase drops
          // by one per such kill.
          if (sprites[i][2] == 7)
          {

            startBossHit();

         if(bossPhase>3)
         {
           bossExploding = false;
            sprites[i][4] = 1;
           // Positions are stored in tenths of a pixel, so the boss respawns at x = 133, just past
           // the right edge of the 128-pixel screen. It moves left with HP reset to bossMaxHp.
           sprites[i][0] = 133*10;
            sprites[i][10]=-20;
            sprites[i][3] = (bossMaxHp);
            sprites[i][17] = 0;
           }
          else if(bossPhase>1)
          {
             bossExploding = false;

            for (int j = 0; j < 3; j++){
                if (slots[j] == i)
                {
                  slots[j] = -2;
                  break;
                }
            }
            activateRandomSlot();

          }

          if(bossPhase<1)
              bossExploding=true;

           spawnParticles((sprites[i][0])/10, 5+(sprites[i][1])/10, 30, 20);

          bossPhase--;
          }
        }

        // The kill value [19] is added to both score and stageScore, and startStage resets stageScore.
        score = score + sprites[i][19];
          stageScore = stageScore + sprites[i][19];
            if(sprites[i][15] == 2)
              startShake(3 );

              addEffect((sprites[i][0])/10 + (sprites[i][8] / 2),
                    (sprites[i][1])/10 + (sprites[i][9] / 2),
                  0,1);

      }
      else
      {
          // When shotKind is 24, the effect is placed at the position of playerShots[shotIndex].
          // Other non-lethal hits show one only every fourth tick.
          if(shotKind==24)
            addEffect((playerShots[shotIndex][0]/10 )+ hitOffsetX,
                    (playerShots[shotIndex][1]/10 ) + (hitHeight / 2),
                  0,2);
          else if(tick%4==0)
            addEffect((sprites[i][0])/10 + (sprites[i][8] / 2),
                    (sprites[i][1])/10 + (sprites[i][9] / 2),
                  0,2);

      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

    private void startBossHit()
    {
      bossAttacking = true;
      bossAttack=-1;
      attackTimer = 0;
    }

   private void drawStripes(Graphics g, int startX, int y, int count, int step)
   {
        for (byte i = 0; i <= count; i++)
            g.drawLine(startX + i * step, y - i * step, startX + i * step, y + i * step);
    }

    private void playSound(Sound se)
    {
      if (settingsRecord[0] == 1 && se!=null)
      {
          se.stop();
        se.play(1);
      }
    }

/**
 * tileCount tiles are cut for the map, and the stage number is the map's mode. Per-stage
 * counters are reset after the map loads.
 */
private void startStage(int tileCount, int mapMode)
{
        tileMap = new TileMap();
          tileMap.resetDrawState();
        if (mapMode != 0) {

            tileMap.setup(128, 128, 8 * 8, 8, 16, 16, mapMode, 0, 0);
        }

            tileMap.createTileImages(tileCount, 16, 16);

       tileMap.loadMap();

    tick = 0;
    stageScore =0;
    killCount =0;
    monsterCount =0;
    explosionTimer= 0;

}

private void killPlayer(){
debugMarker=360;
specialActive = false;
playerDying = true; dyingFrames = 0;
keyHeld=false;

                startShake(10);
                spawnParticles(playerData[0][0],playerData[0][1]-10, playerWidth, playerHeight);

}
private void loadMonsterList()
{
    try
    {
      // number of entries per stage in monlist.dat
      final byte entriesPerStage[] = {
        0, 23, 24, 34, 34, 33, 56,0
      };
        InputStream input = getClass().getResourceAsStream("monlist.dat");
        DataInputStream in = new DataInputStream(input);

        // Each entry is 4 bytes. stage must be 0..7, and stages 0 and 7 load no entries. An
        // out-of-range stage throws here, which is printed and leaves waves unchanged.
        waveCount = entriesPerStage[stage];
        for (byte i = 0; i < stage; i++){
            in.skip(entriesPerStage[i] * 4);
        }

        waves = null;
        waves = new byte[waveCount][5];
        for (short j = 0; j < waveCount; j++)
        {
            for (int i = 0; i < 4; i++)
                waves[j][i] = in.readByte();

            waves[j][4] = waves[j][3];
        }
        in.close();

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
    return (random.nextInt() & 0xfffffff) % max;
}

private int randomPositive() {
    return (random.nextInt() & 0xfffffff);
}
private short sqrt(int num){
    if (num == 0) return 0;
    long x = num / 2;
    while (x * x - num > 1) {
        x = (x + num / x) / 2;
    }
    return (short)x;
}

private boolean movePlayer(int targetX, int targetY, int speed) {
    playerDx = 0;
    playerDy = 0;
    if (targetX != playerData[0][0])
        playerData[0][0] += ((targetX - playerData[0][0]) / abs(targetX - playerData[0][0])) * speed;
    if (targetY != playerData[0][1])
        playerData[0][1] += ((targetY - playerData[0][1]) / abs(targetY - playerData[0][1])) * speed;
    if (abs(playerData[0][0] - targetX) < speed)
        playerData[0][0] = targetX;
    if (abs(playerData[0][1] - targetY) < speed)
        playerData[0][1] = targetY;
    if (playerData[0][0] == targetX && playerData[0][1] == targetY) return true;
    else return false;
}
private boolean moveBoss(int targetX, int targetY, int speed) {
    if (targetX != sprites[bossIndex][0])
        sprites[bossIndex][0] += ((targetX - sprites[bossIndex][0]) / abs(targetX - sprites[bossIndex][0])) * speed;
    if (targetY != sprites[bossIndex][1])
        sprites[bossIndex][1] += ((targetY - sprites[bossIndex][1]) / abs(targetY - sprites[bossIndex][1])) * speed;
    if (abs(sprites[bossIndex][0] - targetX) < speed)
        sprites[bossIndex][0] = targetX;
    if (abs(sprites[bossIndex][1] - targetY) < speed)
        sprites[bossIndex][1] = targetY;
    if (sprites[bossIndex][0] == targetX && sprites[bossIndex][1] == targetY) return true;
    else return false;
}

    private void resetPlayerPosition() {

        playerData[0][0] = 0;
        playerData[0][1] = (128 - playerHeight) / 2;

    }

    private void regainEnergy() {

        if (!specialActive)
        {

          energyTimer++;
              // While specialActive is false, playerData[0][4] gains 4 every 20 calls, capped at 100.
              if (energyTimer == 20)
              {
                  energyTimer = 0;

                  playerData[0][4] = playerData[0][4] + 4;
                  if (playerData[0][4] > 100) {
                      playerData[0][4] = 100;
                  }
              }
        }
    }
    private void drawBeam(Graphics g, int left, int top,int right) {
        if (right <= left) return;
        int x;
        // Enough tiles to cover the span: 40 pixels with 16-pixel tiles gives 3. beamWidth must
        // be non-zero.
        int tileCount = ((right - left) / beamWidth) + 1;
        g.setClip(left + 1, top, right - left - 1, beamHeight);
        if (tick % 3 == 0) {
            for (int i = 0; i < tileCount; i++) {
                g.drawImage(gameImages[9], left + i * beamWidth, top + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        else if (tick % 3 == 1) {
            for (int i = 0; i < tileCount + 1; i++) {
                x = left + i * beamWidth - beamWidth * 2 / 3;
                g.drawImage(gameImages[9], x, top + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        else {
            for (int i = 0; i < tileCount + 1; i++) {
                x = left + i * beamWidth - beamWidth * 1 / 3;
                g.drawImage(gameImages[9], x, top + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(left, top, right - left, beamHeight);
        if (tick % 2 == 0) {
            g.drawImage(gameImages[8], left, top, Graphics.TOP | Graphics.LEFT);
            g.drawImage(gameImages[10], right, top, Graphics.TOP | Graphics.RIGHT);
        }
        g.setClip(0, 0, 128, 128);
    }

    private void findTarget() {

        beamTarget = -1;
        for (byte i = 0; i < 25; i++)
        {
            if (sprites[i][4] == -1)
                continue;
              computeHitBox(i);
                // A target must be active, its hit box must span the player's vertical centre
                // line, and it must start right of the player. Among those, the smallest x wins.
                // beamTarget stays -1 if none qualifies.
                if (hitY + hitH > playerData[0][1] + beamHeight / 2
                && hitY < playerData[0][1] + beamHeight / 2
                && hitX > playerData[0][0]) {

                if (beamTarget == -1)
                {
                    beamTarget = i;
                }
                else if (sprites[i][0] < sprites[beamTarget][0])
                {
                    beamTarget = i;
                }
            }

        }

    }

   private void computeHitBox(int enemyIndex) {

        hitX = sprites[enemyIndex][0] / 10;
        hitY = sprites[enemyIndex][1] / 10;
        hitW = sprites[enemyIndex][8];
        hitH = sprites[enemyIndex][9];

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
            if(bossPhase==1)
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

      private void startBoss(int kind) {
        for (int i = 0; i < monsterImages.length; i++)
        {

            // Monster images 2 and 3 are kept when a boss starts, and all others are released.
            if (i != 2 && i != 3)
            {
              monsterImages[i] = null;
            }

        }

        clearTargets();
        // bossPhase is the start value that hitSprite counts down on each [2] == 7 boss kill.
        // drawBoss uses it to choose how many images to draw.
        switch (kind) {
        case 0:
            loadBossImages0();
            spawnWave(0,18);
            bossPhase=4;
            break;
        case 4:
            loadBossImages4();
            spawnWave(4,17);
            bossPhase=3;
            break;
        case 7:
            loadBossImages7();
            spawnWave(7,19);
            bossPhase=8;
            break;
        default : break;
        }
        // hitSprite and drawBoss branch on bossKind.
        bossKind = (byte) kind;

        bossAttack = 0;
        attackTimer = 0;
    }

    private void clearTargets() {
        // enemyShots must have at least 50 rows.
        for (byte i = 0; i < 50; i++)
            enemyShots[i][2] = -1;

    }
    private void resetSprites() {
        for (byte i = 0; i < 25; i++){
            sprites[i][4] = -1;
            sprites[i][15] = -1;
        }
    }


     private void drawBoss(Graphics g, int index)
    {
        int px = sprites[index][0] / 10,
            py = sprites[index][1] / 10;

        switch (bossKind)
        {
        case 0:
            switch (bossPhase) {
            case 1:
                // More images are drawn as bossPhase
                // rises.
                g.drawImage(bossImages[0], px + 12, py, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(bossImages[0],px + 12, py, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bossImages[2], px + 14, py + 8, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:
                g.drawImage(bossImages[0],px + 12, py, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bossImages[1],px, py, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bossImages[2],px + 14, py + 8, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.drawImage(bossImages[0],px + 12, py, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bossImages[1],px, py, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bossImages[2], px + 14, py + 8, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bossImages[3], px + 4, py + 26, Graphics.TOP | Graphics.LEFT);

                break;
            default : break;
            }
            break;

        case 4:
            switch (bossPhase)
            {
            case 1:
                g.drawImage(bossImages[0], px, py+10, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                g.drawImage(bossImages[0], px, py+10, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bossImages[1], px + 9, py + 17, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(bossImages[0], px, py+10, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bossImages[1], px +9, py + 17, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bossImages[2], px+7, py, Graphics.TOP | Graphics.LEFT);

                break;
            default : break;
            }
            break;

        case 7:
            if (sprites[index][22] == 1 && bossAttacking)
            {
                g.drawImage(bossImages[1],
                        sprites[index][0] / 10 - 8,
                        sprites[index][1] / 10, Graphics.TOP | Graphics.LEFT);
            }
            else
                g.drawImage(bossImages[0],
                        sprites[index][0] / 10,
                        sprites[index][1] / 10, Graphics.TOP | Graphics.LEFT);
            g.drawImage(bossImages[2],
                    83,
                    84, Graphics.TOP | Graphics.LEFT);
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
            music = new Sound(tune, 1);
            music.setGain(100);
        }catch(Exception e){
            System.out.println("createMusic Error!");
        }
    }

private Sound createSound(int freq, int duration){
        try{
            Sound sound = new Sound(freq, duration);
            sound.setGain(200);
           return sound;
        }catch(Exception e){
            System.out.println("createMusic Error!"+e.toString());
            return null;
        }


    }

private void loadGameImages() {
    if (gameImages == null) {
        gameImages = new Image[42];
        byte[][] frames = {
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
        cutImages(gameImages, frames, "me.p",0, 33, 0, 0, 2901);
    }
}



    private void loadMonsterImages() {
        monsterImages = null;
        monsterImages = new Image[16];
        byte[][] frames = {
                { 0, 0, 30, 30 }, { 30, 0, 29, 30 }, { 49, 65, 15,18 }, {64, 67, 12,17}, {76, 67, 15,18},
          {0,64, 35,28},{ 59, 0, 30,30},{ 35, 65, 14,18},{ 0, 30, 34,34},{ 34, 30, 33,35}
            ,{67,48,23, 19},{67,30,20, 18}  };
        cutImages(monsterImages, frames, "mon.p", 0, 12, 0, 0, 2395);
    }
private void loadPlayerImages() {
    if (playerImages == null) {
        playerImages = new Image[12];
        byte[][] frames = {
          {61,0,19,15},{61,15,19,15},{61,30,19,15},{61,45,19,15},
          {38,0,23,22},{38,22,23,22},{38,44,23,22},{38,66,23,22},
          {0,0,34,22},{0,24,38,21},{0,48,36,24},{0,72,36,20}

        };
        cutImages(playerImages, frames, "me.p", 0, 12, 0, 0, 2901);
    }
}

private void loadBossImages() {
    bossImages = null;
    bossImages = new Image[10];
    byte[][] boss4Frames = {
          {42,0, 52,34 }, {94,0, 33,22 }, { 0,0, 42,39 }};

   byte[][] boss0Frames = {
     { 27, 18, 19,19 }, { 0,47,47, 21 }, { 0, 18,27,29 }, { 0,0,41,18 }
   };
    byte[][] boss7Frames = {
          {91,0, 37,28 }, {45,0, 45,44 }, { 0,0, 45,44 }};

    cutImages(bossImages, boss4Frames, "b1.p", 0, 3, 0, 4, 1183);
    cutImages(bossImages, boss0Frames, "b2.p", 0, 4, 0, 0, 926);
    cutImages(bossImages, boss7Frames, "b3.p", 0, 3, 0, 7, 1269);
}

    private void loadBossImages4() {
                bossImages = null;
                System.gc();
                bossImages = new Image[3];
                byte[][] frames = { { 42, 0, 52, 34 }, { 94, 0, 33,
                        22 }, { 0, 0, 42, 39 } };

                cutImages(bossImages, frames, "b1.p", 0, 3, 0, 0, 1183);
    }

    private void loadBossImages0() {
                bossImages = null;
                System.gc();
                bossImages = new Image[4];
                byte[][] frames = { { 27, 18, 19, 19 }, { 0, 47,
                        47, 21 }, { 0, 18, 27, 29 }, { 0, 0, 41, 18 } };
                cutImages(bossImages, frames, "b2.p", 0, 4, 0, 0, 926);

    }

    private void loadBossImages7() {
            bossImages = null;
            System.gc();
            bossImages = new Image[3];
            byte[][] frames = {{91, 0, 37,28}, { 45,0, 45,44},{0,0, 45,44}};
            cutImages(bossImages, frames, "b3.p", 0, 3, 0, 0, 1269);                             }

   private void saveSettings(){

       try {
            recordStore = RecordStore.openRecordStore("long", true);
            recordStore.setRecord(2, settingsRecord, 0, settingsRecord.length);
        }
         catch (Exception error) {
            error.printStackTrace();
         } finally {
            closeRecordStore();
         }
    }

  private void saveScore(){

       try {
            recordStore = RecordStore.openRecordStore("long", true);
            ByteArrayOutputStream baos = null;
            DataOutputStream dos = null;
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeLong(bestTime);
            byte[] buf = baos.toByteArray();
            recordStore.setRecord(3, buf, 0, buf.length);
            dos.close();
            baos.close();
        }
         catch (Exception error) {
            error.printStackTrace();
         } finally {
            closeRecordStore();
         }
    }


   private void saveProgress() {
        try {
            recordStore = RecordStore.openRecordStore("long", true);
            // progress is written whole to record 4, which must already exist.
            recordStore.setRecord(4, progress, 0, progress.length);
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            closeRecordStore();
        }
    }

    /**
     * Closes the store after a save or load, also when a record was missing. An error here, such
     * as a store that failed to open, is only printed.
     */
    private void closeRecordStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * 写入最高分记录
     * create为true时新建全部记录，否则只更新第1条记录
     */
    private void initRecords(boolean create) {
        try {
            byte[] data = null;
            String nameStr = "";
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < 5; i++) {
                dos.writeInt(highScores[i]);
                nameStr = nameStr + highScoreNames[i];
            }
            dos.writeUTF(nameStr);
            data = bos.toByteArray();
            if (create) {
                // Record IDs follow this add order, so scores are 1, settings 2, the long value 3
                // and progress 4; loadRecords reads them by those numbers.
                recordStore.addRecord(data, 0, data.length);
                recordStore.addRecord(settingsRecord, 0, settingsRecord.length);
                ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                DataOutputStream dos2 = new DataOutputStream(bos2);
                dos2.writeLong(bestTime);
                data = bos2.toByteArray();
                recordStore.addRecord(data, 0, data.length);
                recordStore.addRecord(progress, 0, progress.length);
                dos2.close();
                bos2.close();
            } else {
                // Only the scores record is rewritten; settings, the long value and progress keep
                // their stored bytes.
                recordStore.setRecord(1, data, 0, data.length);
            }
            dos.close();
            bos.close();
        } catch (Exception e) {
            System.out.println("initRecordStore" + e);
        }
    }

    /**
     * 从RecordStore读取最高分和设置，记录为空时先写入默认值
     */
    private void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("long", true);
            // debugMarker holds the record count found when the store is opened.
            debugMarker = recordStore.getNumRecords();
            if (recordStore.getNumRecords() == 0) {
                initRecords(true);
            }
            byte[] data = null;
            data = recordStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            for (byte i = 0; i < 5; i++) {
                highScores[i] = dis.readInt();
            }
            String nameStr = dis.readUTF();
            for (byte i2 = 0; i2 < 5; i2++) {
                highScoreNames[i2] = nameStr.substring(i2 * 3, (i2 * 3) + 3);
            }
            settingsRecord = recordStore.getRecord(2);
            data = recordStore.getRecord(3);
            ByteArrayInputStream bais2 = new ByteArrayInputStream(data);
            DataInputStream dis2 = new DataInputStream(bais2);
            bestTime = dis2.readLong();
            progress = recordStore.getRecord(4);
            dis.close();
            bais.close();
            dis2.close();
            bais2.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeRecordStore();
        }
    }

    /**
     * 将新成绩放入排行榜并保存
     */
    private void saveHighScore() {
        highScoreNames[4] = new String(nameChars);
        highScores[4] = lastScore;
        sortHighScores();
        try {
            recordStore = RecordStore.openRecordStore("long", true);
            initRecords(false);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            errorLog = errorLog + e.toString();
        }
    }

    /**
     * 确认按钮（左下角）
     */
    private void drawConfirmButton(Graphics g, int bottom) {
        if (confirmIcon == null) {
            confirmIcon = loadImage("/queding.png");
        }
        g.drawImage(confirmIcon, 1, bottom - 1, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * 返回按钮（右下角）
     */
    private void drawBackButton(Graphics g, int bottom) {
        if (backIcon == null) {
            backIcon = loadImage("/fanhui.png");
        }
        g.drawImage(backIcon, 127, bottom - 1, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * 绘制主菜单界面
     * 带有背景框、选中光标和4个菜单项
     */
    private void drawMainMenu(Graphics g) {
        // 背景框尺寸
        int boxW = 68;
        int boxH = 85;
        int x = (128 - boxW) / 2;
        int y = (128 - boxH) / 2;

        // 主框颜色
        int[] colors = {0xFFFF, 0xAEEF, 0x76A3};
        g.setColor(colors[2]);
        g.fillRect(x, y, boxW, boxH);
        g.setColor(colors[0]);
        g.drawRect(x, y, boxW, boxH);

        // 角装饰
        g.drawRect(x, y, 3, 3);
        g.drawRect(x + boxW - 3, y, 3, 3);
        g.drawRect(x, y + boxH - 3, 3, 3);
        g.drawRect(x + boxW - 3, y + boxH - 3, 3, 3);

        // 四个角的斜线点缀
        g.drawLine(x + 4, y + 1, x + 4, y + 1);
        g.drawLine(x + 5, y + 2, x + 5, y + 2);
        g.drawLine(x + 1, y + 4, x + 1, y + 4);
        g.drawLine(x + 2, y + 5, x + 2, y + 5);

        g.drawLine(x + 64, y + 1, x + 64, y + 1);
        g.drawLine(x + 63, y + 2, x + 63, y + 2);
        g.drawLine(x + 67, y + 4, x + 67, y + 4);
        g.drawLine(x + 66, y + 5, x + 66, y + 5);

        g.drawLine(x + 4, y + 84, x + 4, y + 84);
        g.drawLine(x + 5, y + 83, x + 5, y + 83);
        g.drawLine(x + 1, y + 81, x + 1, y + 81);
        g.drawLine(x + 2, y + 80, x + 2, y + 80);

        g.drawLine(x + 64, y + 84, x + 64, y + 84);
        g.drawLine(x + 63, y + 83, x + 63, y + 83);
        g.drawLine(x + 67, y + 81, x + 67, y + 81);
        g.drawLine(x + 66, y + 80, x + 66, y + 80);

        // 绘制当前选中项的光标
        int cursorY = (128 - boxH) / 2 + 7 + ((pauseIndex - 1) * 18);
        drawMenuCursor(g, cursorY);

        g.setColor(0x000000);

        // 绘制4个菜单项
        String[] menuItems = {"\u7ee7    \u7eed", "\u4e3b\u83dc\u5355", "\u5e2e    \u52a9", "\u9000    \u51fa"};
        for (byte i = 0; i < 4; i++) {
            int itemY = (128 - boxH) / 2 + 10 + (i * 18);
            g.drawString(menuItems[i], 64, itemY, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * 绘制选中项光标
     */
    private void drawMenuCursor(Graphics g, int yPos) {
        int[] colors = {0xFFFF, 0xAEEF, 0x76A3};  // 边/主/深
        int w = 62;
        int h = 16;
        int x = (128 - w) / 2;

        // 主体（圆角透过像素装饰）
        g.setColor(colors[0]);
        g.drawRect(x, yPos + 3, w, 10);    // 横向边框
        g.drawRect(x + 3, yPos, w - 6, h);  // 竖向边框
        g.setColor(colors[1]);
        g.fillRect(x + 1, yPos + 3 + 1, w - 1, 9);
        g.fillRect(x + 3 + 1, yPos + 1, w - 7, h - 1);

        // 边角装饰
        g.setColor(colors[0]);
        g.fillRect(x + 3, yPos + 3, 2, 2);
        g.fillRect(x + 58, yPos + 3, 2, 2);
        g.fillRect(x + 3, yPos + 12, 2, 2);
        g.fillRect(x + 58, yPos + 12, 2, 2);
        g.setColor(colors[2]);
        g.drawLine(x + 3, yPos + 3, x + 3, yPos + 3);
        g.drawLine(x + 59, yPos + 3, x + 59, yPos + 3);
        g.drawLine(x + 3, yPos + 13, x + 3, yPos + 13);
        g.drawLine(x + 59, yPos + 13, x + 59, yPos + 3 + 10);
    }

    /**
     * 快速填充黑色背景
     */
    private void fillBlack(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 128);
    }

    /**
     * 快速填充白色背景
     */
    private void fillWhite(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 128, 128);
    }

    /**
     * 绘制演示场景（仅演示动画，无交互）
     */
    private void drawScene(Graphics g) {
        g.setColor(12427373);
        g.fillRect(0, 0, 128, 128);

        if (tileMap != null) {
            tileMap.paint(g);
        }
        if (sceneTimer < 300) {
            tileMap.scrollBy(-1);
            for (byte i = 0; i < 25; i++) {
                if (sprites[i][4] != -1) {
                    // Types below 3 use the monster image at base plus frame; other types draw fixed
                    // boss-image groups chosen by base 0, 4 or 7.
                    if (sprites[i][15] < 3) {
                        g.drawImage(monsterImages[sprites[i][2] + sprites[i][5]], sprites[i][0], sprites[i][1], Graphics.TOP | Graphics.LEFT);
                    } else if (sprites[i][2] == 0) {
                        g.drawImage(bossImages[sprites[i][2]], sprites[i][0] + 12, sprites[i][1], Graphics.TOP | Graphics.LEFT);
                        g.drawImage(bossImages[sprites[i][2] + 1], sprites[i][0], sprites[i][1], Graphics.TOP | Graphics.LEFT);
                        g.drawImage(bossImages[sprites[i][2] + 2], sprites[i][0] + 14, sprites[i][1] + 8, Graphics.TOP | Graphics.LEFT);
                    } else if (sprites[i][2] == 4) {
                        g.drawImage(bossImages[sprites[i][2]], sprites[i][0], sprites[i][1] + 10, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(bossImages[sprites[i][2] + 1], sprites[i][0] + 9, sprites[i][1] + 17, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(bossImages[sprites[i][2] + 2], sprites[i][0] + 7, sprites[i][1], Graphics.TOP | Graphics.LEFT);
                    } else if (sprites[i][2] == 7) {
                        g.drawImage(bossImages[sprites[i][2]], sprites[i][0], sprites[i][1], Graphics.TOP | Graphics.LEFT);
                    }

                    if (sceneTimer % 10 == 1) {
                        sprites[i][5]++;
                        if (sprites[i][5] > sprites[i][6]) {
                            sprites[i][5] = 0;
                        }
                    }
                    if (sceneTimer % 2 == 1) {
                        sprites[i][0]--;
                    }
                    if (sceneTimer % 10 == 1) {
                        sprites[i][11] = randomInt(3) - 1;
                        if (sprites[i][1] < 40) {
                            sprites[i][11]++;
                        }
                        if (sprites[i][1] > 50) {
                            sprites[i][11]--;
                        }
                    }
                    if (sceneTimer % 5 == 1) {
                        sprites[i][1] += sprites[i][11];
                    }
                }
            }

            drawCurtain(g, 26, 86);
            if (sceneTimer > 100) {
                drawStoryText(g, 0, 3, 20);
            }
            drawBackButton(g, 128);
        } else {
            if (sceneTimer < 335) {
                g.setColor(0x000000);
                tileMap.scrollBy(-1);
                tick++;
                g.fillRect(0, 0, 128, 26 + tick);
                g.fillRect(0, 86 - tick, 128, 128);
            } else if (sceneTimer < 370) {
                g.setColor(0x000000);
                tileMap.scrollBy(1);
                tick--;
                g.fillRect(0, 0, 128, 26 + tick);
                g.fillRect(0, 86 - tick, 128, 128);
                // Monster and boss images are dropped and collected before the next image set
                // loads, so both sets are never held at once.
                if (sceneTimer == 335) {
                    monsterImages = null;
                    bossImages = null;
                    System.gc();
                    loadPlayerImages();
                    loadGameImages();
                } else if (sceneTimer == 369) {
                    tick = -15;
                    textIndex = 0;
                }
            } else if (sceneTimer < 450) {
                tileMap.scrollBy(1);
                tick++;
                if (tick > 30) {
                    tick = 30;
                }
                drawWalkFrame(g, tick, 50);
                drawCurtain(g, 26, 86);
                drawStoryText(g, 4, 6, 20);
                if (sceneTimer == 449) {
                    tick = 128;
                    textIndex = 0;
                }
            } else if (sceneTimer < 750) {
                tick--;
                if (tick < 80) {
                    tick = 80;
                }
                drawWalkFrame(g, 30, 50);
                drawRotatingOrbs(g, tick, 50, sceneTimer);
                drawCurtain(g, 26, 86);
                if (sceneTimer > 480) {
                    drawStoryText(g, 7, 32, 10);
                }
                if (sceneTimer == 749) {
                    tick = 0;
                }
            } else if (sceneTimer < 1000) {
                drawWalkFrame(g, 30, 50);
                drawRotatingOrbs(g, 80, 50, sceneTimer);
                drawCurtain(g, 26, 86);
                tick += 8;
                if (tick < 255) {
                    directGraphics.setARGBColor(tick * 16777216);
                    g.fillRect(0, 0, 128, 128);
                } else if (tick < 260) {
                    fillBlack(g);
                } else {
                    fillBlack(g);
                    if (state == 70) {
                        resetToTitle();
                    } else if (state == 71) {
                        startChapter((byte) 1);
                    }
                }
            }
        }
    }

    /**
     * 绘制剧情文字
     * 类型1为黄色，其余为白色
     */
    private void drawStoryText(Graphics g, int startIdx, int endIdx, int speed) {
        String[][] texts = {
            {"1", "\u76d8\u53e4\u5f00\u5929\u4e4b\u540e\u6570\u5343\u5e74\u95f4"},
            {"1", "\u5929\u5730\u6df7\u6c8c\uff0c\u4eba\u795e\u5171\u5b58\uff0c"},
            {"1", "\u51f6\u517d\u8086\u8650\uff0c\u5996\u9b54\u6a2a\u884c\uff0c"},
            {"1", "\u4e00\u6d3e\u51c4\u51c9\u666f\u8c61\u3002"},
            {"1", "\u5c0f\u767d\u9f99\u56e0\u89e6\u72af\u5929\u6761\u88ab"},
            {"1", "\u56da\u7981\u4e8e\u767e\u9634\u5e7d\u8c37\uff0c"},
            {"1", "\u81f3\u4eca\u5df2\u6709\u5343\u5e74\u3002"},
            {"2", "\u6765\u8005\u4f55\u65b9\u795e\u5723\uff1f"},
            {"1", "\u543e\u4e43\u5929\u754c\u795e\u4ed9\uff0c"},
            {"1", "\u7279\u6765\u62dc\u8bbf\u9f99\u4f7f\uff0c"},
            {"1", "\u5982\u4eca\u5929\u5730\u6df7\u4e71\uff0c"},
            {"1", "\u4eba\u754c\u51c4\u60e8\uff0c"},
            {"1", "\u671b\u9f99\u4f7f\u524d\u53bb\u6551\u63f4\u3002"},
            {"2", "\u627f\u8499\u62ac\u4e3e\uff0c"},
            {"2", "\u4f46\u6211\u4e43\u6234\u7f6a\u4e4b\u8eab\uff0c"},
            {"2", "\u5168\u8eab\u529f\u529b\u5df2\u5931\uff0c"},
            {"2", "\u8bf7\u8d70\u4e0d\u9001\u3002"},
            {"1", "\u82e5\u8fd8\u4f60\u771f\u5b9e\u529b\u91cf\uff0c"},
            {"1", "\u4f60\u53ef\u613f\u524d\u53bb\uff1f"},
            {"2", "\u2026\u2026\u5f53\u771f\uff1f"},
            {"1", "\u6211\u53ef\u4ee5\u6062\u590d\u4f60\u5c11\u91cf\u529f\u529b"},
            {"1", "\u4f46\u4f60\u5fc5\u987b\u5438\u53d6\u5996\u9b54\u7684"},
            {"1", "\u7cbe\u529b\u624d\u53ef\u4ee5\u7ef4\u6301\u81ea\u5df1"},
            {"1", "\u6700\u5f3a\u5f62\u6001\uff0c"},
            {"1", "\u800c\u968f\u7740\u65f6\u95f4\u6d41\u901d\uff0c"},
            {"1", "\u4f60\u7684\u529b\u91cf\u4ecd\u7136\u4f1a"},
            {"1", "\u4e0d\u65ad\u6d88\u6563\u3002"},
            {"2", "\u53ea\u613f\u610f\u8fd8\u6211\u90e8\u5206\u529f\u529b\uff0c"},
            {"2", "\u96be\u9053\u6211\u6bd4\u90a3\u4e9b\u51f6\u517d"},
            {"2", "\u66f4\u4ee4\u5929\u5ead\u4e0d\u5b89\u5417\uff1f"},
            {"1", "\u8fd9\u2026\u2026"},
            {"2", "\u597d\u5427\uff0c\u4e3a\u4e86\u5929\u4e0b\u7684\u82cd\u751f"},
            {"2", "\uff0c\u6211\u613f\u51fa\u6218\u3002"}
        };

        if (textIndex <= startIdx) {
            textIndex = (short) startIdx;
        }
        if (sceneTimer % speed == 0) {
            textIndex = (short) (textIndex + 1);
        }
        if (textIndex <= endIdx) {
            int lineType = Integer.parseInt(texts[textIndex][0]);
            if (lineType == 1) {
                g.setColor(0xFFFF00);
            } else {
                g.setColor(0xFFFFFF);
            }
            g.drawString(texts[textIndex][1], 64, 100, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * 绘制上下黑色遮挡和返回按钮
     */
    private void drawCurtain(Graphics g, int upperY, int lowerY) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, upperY);
        g.fillRect(0, lowerY, 128, 128);
        g.setColor(0xFFFF00);
        
        if (lowerY < 128) {
            drawBackButton(g, 128);
        } else {
            drawBackButton(g, upperY);
        }
    }

    /**
     * 绘制围绕中心旋转的三个图像
     */
    private void drawRotatingOrbs(Graphics g, int cx, int cy, int timer) {
        byte[][] offsets = {
            {0, 10}, {5, 8}, {8, 5}, {10, 0},
            {8, -5}, {5, -8}, {0, -10}, {-5, -8},
            {-8, -5}, {-10, 0}, {-8, 5}, {-5, 8}
        };
        int phase = (timer % 24) / 2;
        g.drawImage(gameImages[26], offsets[phase][0] + cx, offsets[phase][1] + cy, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(gameImages[27], offsets[(phase + 4) % 12][0] + cx, offsets[(phase + 4) % 12][1] + cy, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(gameImages[28], offsets[(phase + 8) % 12][0] + cx, offsets[(phase + 8) % 12][1] + cy, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * 绘制走路帧动画
     */
    private void drawWalkFrame(Graphics g, int x, int y) {
        if (sceneTimer % 6 <= 1) {
            g.drawImage(playerImages[0], x, y + randomInt(2), Graphics.TOP | Graphics.LEFT);
        } else if (sceneTimer % 6 <= 3) {
            g.drawImage(playerImages[1], x, y + randomInt(2), Graphics.TOP | Graphics.LEFT);
        } else if (sceneTimer % 6 <= 5) {
            g.drawImage(playerImages[2], x, y + randomInt(2), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 初始化地图和物品
     */
    private void setupIntroScene() {
        loadBossImages();
        loadMonsterImages();
        // Monster images 4 to 11 are released once they have loaded; slots 0 to 3 are
        // kept.
        for (int i = 4; i <= 11; i++) {
            monsterImages[i] = null;
        }
        tileMap = new TileMap();
        tileMap.resetDrawState();
        tileMap.setup(128, 128, 64, 8, 16, 16, 2, 800, 0);
        tileMap.createTileImages(16, 16, 16);
        tileMap.loadMap();

        textIndex = 0;
        int offset = 90;
        spawnWave(0, offset);
        spawnWave(2, offset + 1);
        spawnWave(2, offset + 5);
        spawnWave(2, offset + 6);
        spawnWave(0, offset + 2);
        spawnWave(4, offset + 3);
        spawnWave(7, offset + 4);
    }

    /**
     * 开始屏幕震动，持续指定帧数
     */
    private void startShake(int duration) {
        shaking = true;
        shakeTimer = (byte) duration;
    }

    /**
     * 应用屏幕震动效果
     */
    private void applyShake(Graphics g) {
        int dx = 0;
        int dy = 0;
        // shakeTimer is a byte, so a startShake duration above 127 wraps negative and the shake ends
        // on the first frame.
        shakeTimer = (byte) (shakeTimer - 1);
        int offset = ((tick % 2) * 2) - 1;
        dy = offset;
        g.translate(dx, dy);
        if (shakeTimer < 0) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            shaking = false;
        }
    }

    /**
     * 回到标题
     */
    private void resetToTitle() {
        releaseImages();
        clearTables();
        score = 0;
        state = 60;
        menuIndex = 0;
    }

    /**
     * 释放图片内存
     */
    private void releaseImages() {
        gameImages = null;
        playerImages = null;
        monsterImages = null;
        bossImages = null;
        tileMap = null;
        System.gc();
    }

    /**
     * 启动章节
     */
    private void startChapter(byte chapterIndex) {
        animating = true;
        wipeStep = 0;
        stage = chapterIndex;
        releaseImages();
        state = 110;
    }

    /**
     * 返回标题画面并重置游戏
     */
    private void showTitle() {
        scrollSpeed = 1;
        allKilled = false;
        score = 0;
        releaseImages();
        resetGame();
        coverImage = loadImage("/fengmian.png");
        state = 60;
        menuPage = 0;
        menuIndex = 0;
    }

    /**
     * 显示结算界面，成绩进入排行榜时转入输入名字的状态
     */
    private void showResultScreen() {
        inputCooldown = 4;
        tick = 0;
        lastScore = score;
        releaseImages();
        specialActive = false;
        coverImage = loadImage("/fengmian.png");
        if (lastScore > highScores[4]) {
            state = 100;
        } else {
            state = 60;
        }
        resetGame();
    }

    /**
     * 逐帧加深黑色遮罩，完成时返回true
     */
    private boolean fadeToBlack(Graphics g) {
        fadeStep = (short) (fadeStep + 1);
        directGraphics.setARGBColor(fadeStep * 0xF000000);
        g.fillRect(0, 0, 128, 128);
        if (fadeStep >= 15) {
            fadeStep = 0;
            return true;
        }
        return false;
    }

    /**
     * 右半屏黑色遮罩逐帧变淡，完成时返回true
     */
    private boolean fadeStripes(Graphics g) {
        fadeStep = (short) (fadeStep + 1);
        directGraphics.setARGBColor((-16777216) - (fadeStep * 134217728));
        g.fillRect(64, 0, 64, 128);
        directGraphics.setARGBColor(0);
        if (fadeStep >= 30) {
            fadeStep = 0;
            return true;
        }
        return false;
    }

    private boolean wipeClose(Graphics g, int spd, int i, int j) {
    	g.setColor(0);
		g.fillRect(0, 0, 128, Math.min(fadeStep * spd, i));
		g.fillRect(0, Math.max(128 - fadeStep * spd, j), 128, 128);
		fadeStep++;
		if (fadeStep * spd >= i && 128 - fadeStep * spd <= j) {
			fadeStep = 0;
			return true;
		}
		return false;
    }
    private boolean wipeOpen(Graphics g, int spd, int i, int j) {
    	g.setColor(0);
		g.fillRect(0, 0, 128, Math.max(i - fadeStep * spd, 0));
		g.fillRect(0, Math.min(j + fadeStep * spd, 128), 128, 128);
		fadeStep++;
    	if (i - fadeStep * spd <= 0 && j + fadeStep * spd >= 128) {
			fadeStep = 0;
			return true;
    	}
    	return false;
    }

    // 生命耗尽时淡出，之后切换状态；最后一关另行处理
    private void checkGameOver(Graphics g) {
    	if (leftLives <= 0 && fadeToBlack(g)) {
    		if (stage != 7) {
    			state = 40;
    			continueChosen = true;
    		} else {
    			showResultScreen();
    		}
    	}
    }

    /**
     * Runs one step of the current stage's cutscene per call, with sceneStep as the step counter.
     * active is cleared on every call and is set again only by resetStep or endScene.
     */
    private void updateCutscene(Graphics g) {
        active = false;
        switch (stage) { // 过场动画
        case 1:
        	if (sceneStep == 0) {
        		startBoss(4);
        		sceneStep++;
        	} else if (sceneStep == 1) {
        		// Each call advances a motion. With &&, movePlayer starts only after moveBoss
        		// has arrived; stage 4 calls them in the opposite order.
        		if (moveBoss((128 - sprites[bossIndex][8]) * 10, (128 - sprites[bossIndex][9]) * 5, 3 * 10)
        				&& movePlayer(21, (128 - playerHeight) / 2, 3)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 2) {
        		if (wipeClose(g, 2, 0, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 3) {
        		drawCurtain(g, 0, 98);
				sceneStep++;
				textIndex = -2;
        	} else if (sceneStep == 4) {
        		drawCurtain(g, 0, 98);
        		if (!drawDialogue(g, 0, 12, 20, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 5) {
            	if (wipeOpen(g, 2, 0, 98)) {
            		sceneStep++;
            	}
        	} else if (sceneStep == 6) {
        		resetStep();
        		// No branch handles 7, so the cutscene does nothing at this step until sceneStep
        		// becomes 10.
        		sceneStep = 7;
        	} else if (sceneStep == 10) {
        		if (moveBoss(960, (128 - sprites[bossIndex][9]) * 5, 3 * 10)
        				&& movePlayer(21, (128 - playerHeight) / 2, 3)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 11) {
        		if (wipeClose(g, 2, 0, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 12) {
        		drawCurtain(g, 0, 98);
        		if (!drawDialogue(g, 13, 15, 20, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 13) {
        		if (moveBoss(1280, (128 - sprites[bossIndex][9]) * 10 / 2, 3 * 10)) {
            		sprites[bossIndex][4] = -1;
        			sceneStep++;
        		}
        	} else if (sceneStep == 14) {
        		if (movePlayer(128, (128 - playerHeight) / 2, 3)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 15) {
        		if (fadeToBlack(g)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 16) {
        		endScene(g);
        	}
            break;
        case 2:
        	if (sceneStep == 0) {
        		spawnWave(5, 11);
        		spawnWave(5, 11);
        		spawnWave(5, 11);
        		spawnWave(5, 11);
        		clearTargets();
        		sceneStep++;
        	} else if (sceneStep == 1) {
        		if (movePlayer(21, (128 - playerHeight) / 2, 3)) {
        			sceneStep++;
            	}
        	} else if (sceneStep == 2) {
            	if (wipeClose(g, 2, 30, 98)) {
            		sceneStep++;
            	}
        	} else if (sceneStep == 3) {
        		drawCurtain(g, 30, 98);
				sceneStep++;
				textIndex = -2;
        	} else if (sceneStep == 4) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 16, 23, 20, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 5) {
            	if (wipeOpen(g, 2, 30, 98)) {
            		sceneStep++;
            	}
        	} else if (sceneStep == 6) {
        		resetStep();
        		sceneStep++;
        	} else if (sceneStep == 7) {
        		spawnWave(5, 11);
        		spawnWave(5, 11);
        		spawnWave(5, 11);
        		spawnWave(5, 11);
        		resetStep();
        		sceneStep = 10;
        	} else if (sceneStep == 10) {
        		if (fadeToBlack(g)) {
                	sceneStep++;
        		}
        	} else if (sceneStep == 11) {
        		endScene(g);
        	}
            break;
        case 3:
        	if (sceneStep == 0) {
        		spawnWave(8, 11);
        		spawnWave(8, 11);
        		spawnWave(8, 11);
        		spawnWave(8, 11);
        		clearTargets();
        		sceneStep++;
        	} else if (sceneStep == 1) {
        		if (movePlayer(21, (128 - playerHeight) / 2, 3)) {
        			sceneStep++;
            	}
        	} else if (sceneStep == 2) {
            	if (wipeClose(g, 2, 30, 98)) {
            		sceneStep++;
            	}
        	} else if (sceneStep == 3) {
        		drawCurtain(g, 30, 98);
				sceneStep++;
				textIndex = -2;
        	} else if (sceneStep == 4) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 24, 32, 20, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 5) {
            	if (wipeOpen(g, 1, 30, 98)) {
            		sceneStep++;
            	}
        	} else if (sceneStep == 6) {
        		resetStep();
        		sceneStep = 10;
        	} else if (sceneStep == 10) {
        		spawnWave(8, 11);
        		spawnWave(8, 11);
        		spawnWave(8, 11);
        		spawnWave(8, 11);
        		sceneStep++;
        	} else if (sceneStep == 11) {
        		resetStep();
        		sceneStep++;
        	} else if (sceneStep == 12) {
        		if (movePlayer(128, (128 - playerHeight) / 2, 3)) {
            		sceneStep++;
        		}
        	} else if (sceneStep == 13) {
        		if (fadeToBlack(g)) {
                	sceneStep++;
        		}
        	} else if (sceneStep == 14) {
        		endScene(g);
        	}
            break;
        case 4:
        	if (sceneStep == 0) {
        		startBoss(4);
        		sceneStep++;
        	} else if (sceneStep == 1) {
        		if (movePlayer(21, (128 - playerHeight) / 2, 3)
        				&& moveBoss((128 - sprites[bossIndex][8]) * 10, (128 - sprites[bossIndex][9]) * 5, 3 * 10)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 2) {
            	if (wipeClose(g, 2, 30, 98)) {
            		sceneStep++;
            	}
        	} else if (sceneStep == 3) {
        		drawCurtain(g, 30, 98);
				sceneStep++;
				textIndex = -1;
        	} else if (sceneStep == 4) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 33, 34, 20, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 5) {
            	if (wipeOpen(g, 1, 30, 98)) {
            		sceneStep++;
            	}
        	} else if (sceneStep == 6) {
        		resetStep();
        		sceneStep = 7;
        	} else if (sceneStep == 10) {
        		if (movePlayer(21, (128 - playerHeight) / 2, 3)) {
            		sceneStep++;
        		}
        	} else if (sceneStep == 11) {
            	if (wipeClose(g, 2, 30, 98)) {
            		sceneStep++;
            		textIndex = -2;
            	}
        	} else if (sceneStep == 12) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 35, 36, 20, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 13) {
        		drawCurtain(g, 30, 98);
        		if (movePlayer(128, (128 - playerHeight) / 2, 3)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 14) {
        		drawCurtain(g, 30, 98);
        		if (fadeToBlack(g)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 15) {
        		endScene(g);
        	}
            break;
        case 5:
        	if (sceneStep == 0) {
        		startBoss(0);
        		sceneStep++;
        	} else if (sceneStep == 1) {
        		// While the sprite is still moving, the level scrolls by scrollSpeed. scrollSpeed is set to 0 at
        		// step 6.
        		if (!moveBoss(810, 830, scrollSpeed * 10)) {
    				tileMap.scrollBy(scrollSpeed);
        		} else if (movePlayer(21, 128 - playerHeight * 2, 3)) {
            		sceneStep++;
        		}
        	} else if (sceneStep == 2) {
            	if (wipeClose(g, 2, 40, 128)) {
            		sceneStep++;
            	}
        	} else if (sceneStep == 3) {
        		drawCurtain(g, 40, 128);
				sceneStep++;
				textIndex = -1;
        	} else if (sceneStep == 4) {
        		drawCurtain(g, 40, 128);
        		if (!drawDialogue(g, 37, 42, 20, 20)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 5) {
            	if (wipeOpen(g, 1, 40, 128)) {
            		sceneStep++;
            	}
        	} else if (sceneStep == 6) {
        		scrollSpeed = 0;
        		resetStep();
        		sceneStep = 7;
        	} else if (sceneStep == 10) {
        		if (moveBoss(960, (128 - sprites[bossIndex][9]) * 10 / 2, 3 * 10)
        				&& movePlayer(21, (128 - playerHeight) / 2, 3)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 11) {
        		if (wipeClose(g, 2, 30, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 12) {
        		drawCurtain(g, 30, 98);
        		if (moveBoss(1280, (128 - sprites[bossIndex][9]) * 10 / 2, 3 * 10)) {
            		sprites[bossIndex][4] = -1;
        			sceneStep++;
        		}
        	} else if (sceneStep == 13) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 43, 43, 20, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 14) {
        		if (fadeToBlack(g)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 15) {
        		endScene(g);
        	}
            break;
        case 6:
        	if (sceneStep == 0) {
        		startBoss(0);
        		sceneStep++;
        	} else if (sceneStep == 1) {
        		if (moveBoss(810, 830, 2 * 10)) {
        			sceneStep++;
        			resetStep();
        		}
        	} else if (sceneStep == 2) {
        		bossExploding = false;
        		startBoss(7);
        		sceneStep++;
        	} else if (sceneStep == 3) {
        		if (movePlayer(21, 2 * playerHeight, 3)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 4) {
            	if (wipeClose(g, 2, 0, 88)) {
            		sceneStep++;
            	}
        	} else if (sceneStep == 5) {
        		drawCurtain(g, 0, 88);
				sceneStep++;
				textIndex = -1;
        	} else if (sceneStep == 6) {
        		drawCurtain(g, 0, 88);
        		if (!drawDialogue(g, 44, 58, 20, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 7) {
            	if (wipeOpen(g, 1, 0, 88)) {
            		sceneStep++;
            	}
        	} else if (sceneStep == 8) {
        		scrollSpeed = 0;
        		resetStep();
        		sceneStep++;
        	} else if (sceneStep == 9) {
        		resetSprites();
        		bossExploding = false;
            	if (movePlayer(21, (128 - playerHeight) / 2, 3)) {
        			sceneStep++;
        			// Runs only after the camera arrives. Until then, resetSprites and the
        			// bossExploding reset repeat on every call.
        			changeFormation(3);
        			gauge = 200;
            	}
        	} else if (sceneStep == 10) {
        		if (wipeClose(g, 2, 30, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 11) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 59, 61, 20, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 12) {
        		bossExploding = false;
        		drawCurtain(g, 30, 98);
        		drawRotatingOrbs(g, 84, 54, tick);
        		if (fadeStripes(g)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 13) {
        		drawCurtain(g, 30, 98);
        		drawRotatingOrbs(g, 84, 54, tick);
        		if (!drawDialogue(g, 62, 78, 20, 98)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 14) {
        		drawCurtain(g, 30, 98);
        		drawRotatingOrbs(g, 84, 54, tick);
        		if (fadeToBlack(g)) {
        			sceneStep++;
        		}
        	} else if (sceneStep == 15) {
        		endScene(g);
        	}
            break;
        case 7:
        	if (sceneStep == 0) {
        		startBoss(4);
        		sceneStep++;
        		resetStep();
        	} else if (sceneStep == 1) {
        		startBoss(0);
        		sceneStep++;
        	} else if (sceneStep == 2) {
            	if (moveBoss(810, 830, 2 * 10)) {
            		sceneStep++;
            		resetStep();
            	}
        	} else if (sceneStep == 3) {
        		attackTimer++;
        		if (attackTimer > 20) {
        			startBoss(7);
            		sceneStep++;
            		resetStep();
            		attackTimer = 0;
        		}
        	} else if (sceneStep == 4) {
        		// The last stage ends through endGame rather than endScene, so sceneStep is not
        		// cleared here.
        		if (fadeToBlack(g)) {
        			resetStep();
        			endGame();
        		}
        	}
            break;
        default:
            break;
        }
    }

    /**
     * Sets active again after updateCutscene cleared it. sceneStep is kept, so the next call continues
     * from the current step.
     */
    private void resetStep() {
    	active = true;
		inCutscene = false;
    }

    private void endScene(Graphics g) {
    	fillBlack(g);
		active = true;
		inCutscene = false;
		sceneStep = 0; // 清空步骤标志
		endStage();
	}

	/**
     * 绘制剧情对话栏。返回true时继续剧情项，否则剧情结束
     */
    private boolean drawDialogue(Graphics g, int first, int end, int spd, int y) {
    	String[][] dialogues = new String[][]{
    		{"1", "玄武，上古神兽，"},{"1", "性情狂暴，凶猛无比。"},
    		{"2", "玄武，你可还记得我？"},
    		{"1", "嗷——！"},{"2", "不认识我了吗？"},
    		{"3", ""},
    		{"3", "提示：虽然龙在进化的"},{"3", "同时武器会强化，"},{"3", "但只有灵活运用特技"},{"3", "和保险才能战胜强大的"},{"3", "神兽。"},
    		{"3", "特技：龙炎（7键）"},{"3", "保险：群龙乱舞（1键)"},
    		{"2", "怎样，知我厉害了吧。"},{"1", "呜……"},{"2", "休得逃走！"},
    		{"1", "火灵兽，远古灵兽，"},{"1", "行动敏捷，斗志旺盛。"},
    		{"2", "见到本神，"},{"2", "还不快快让开！"},
    		{"1", "嘶……"},{"2", "不打算让开吗？"},
    		{"2", "这些神兽为何俱都"},{"2", "迷失了心智？"},
    		{"1", "太阳乌--汤谷十日，"},{"1", "十只巨大的怪鸟，"},{"1", "传说中驮着太阳的神鸟"},
    		{"1", "长两丈，巨翼横张时，"},{"1", "直如红日。眼大如轮，"},
    		{"1", "碧光幽然，及至高空，"},{"1", "犹清晰可见。"},
    		{"2", "竟有如此多的神兽"},{"2", "被蛊惑……"},
    		{"2", "又是你？"},{"1", "嗷——！"},
    		{"2", "我留你魂魄不灭，"},{"2", "望你好自为之……"},
    		{"1", "石之灵怪，"},{"1", "充满灵气的石头"},{"1", "汇聚而成，怪力无穷。"},
    		{"2", "看来你也是"},{"2", "受到蛊惑了。"},
    		{"1", "吼——！"},{"2", "……"},
    		{"1", "八歧大蛇，金冠碧目，"},
    		{"1", "浑身黑色巨甲，"},{"1", "巨口开处，白牙森森，"},
    		{"1", "毒雾吞吐，"},{"1", "共有8只巨头。"},{"2", ""},
    		{"2", "原来是你在背后捣鬼！"},{"1", "不错，咝，"},
    		{"1", "是我用毒烟蛊惑了"},{"1", "众多神兽的心智，"},{"1", "咝，你也要成为"},{"1", "我的新奴仆了。"},
    		{"2", "孽畜，"},{"2", "今天我要替那些"},{"2", "因你而死的冤魂报仇！"},
    		{"2", "连地狱界都不容你，"},{"2", "魂飞魄散去吧。"},
    		{"1", ""},
    		{"1", "吾已在此等候多时，"},{"1", "白龙，"},{"1", "天界命吾代天下生灵"},{"1", "感谢你，"},{"1", "现吾要将你力量取回。"},
    		{"2", "哼，"},{"2", "一句冠冕堂皇的话"},{"2", "就想打发我？"},{"2", "我既已经恢复力量，"},{"2", "自不会轻易还回，"},{"2", "你不是我的对手，"},{"2", "快快回去吧。"},
    		{"1", "你、你竟敢抗命不遵！"},
    		{"2", "我决不会任人宰割。"},
    		{"1", "你、你等着！"},
    		{"1", "我要回禀天界，"},{"1", "到时前来讨伐你！"},
    	};
    	if (tick % spd == 0) {
    		textIndex++;
    		if (textIndex <= first) {
    			textIndex = (short) first; // 重置至start处
    		}
    	}
    	if (textIndex >= first && textIndex <= end) {
    		if (Integer.parseInt(dialogues[textIndex][0]) == 1) {
    			g.setColor(0xFFFF00);
    		} else if (Integer.parseInt(dialogues[textIndex][0]) == 2){
    			g.setColor(0xFFFFFF);
    		} else {
    			g.setColor(0x00FF00);
    		}
        	g.drawString(dialogues[textIndex][1], 64, y, Graphics.TOP | Graphics.HCENTER);
        	return true;
    	} else if (textIndex > end) {
    		textIndex = -2; // 预置textIndex值
    		return false;
    	}
    	return true;
    }

    private long now() {
        return System.currentTimeMillis();
    }
}
