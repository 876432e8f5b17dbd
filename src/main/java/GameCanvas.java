import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {
  
  private int elapsed;
  private String errorLog;
  private GameMIDlet midlet;
  private Thread gameThread;
  private DirectGraphics directGraphics;
  private DrawUtil drawUtil = null;
  private Sound music;
  private Sound sound;
  private short state;
  private byte waveKind;
  private boolean exitRequested = false;
  private boolean gameOver;
  private int lastKey;
  private int combo2 = 0;
  private short scrollTick = 0;
  private byte speed = 1;
  private Image background;
  private Image backImage = null;
  private Image cursorImage = null;
  private Random random = new Random();
  private byte menuIndex = 0;
  private boolean needsRedraw = false;
  private boolean running = true;
  private boolean dirty = false;
  private byte helpPage;
  private byte subMenu;
  private byte nowStage = 0;
  private long startTime;
  /**
   * Five entries, highest first, paired index by index with highScoreNames.
   */
  private int[] highScores = { 200, 100, 50, 40, 20 };
  private String[] highScoreNames = { "WWW", "WWW", "WWW", "WWW", "WWW" };
  private String[] menuItems = { "新的征途", "继续游戏", "斗 技 场", "设      置", "帮      助", "排 行 榜", "关      于", "退出游戏" };
  private char[] nameChars = { 'W', 'W', 'W' };
  private Font font;
  private RecordStore recordStore;
  private boolean confirmed = false;
  private byte[] options = { 1, 1 };
  private long highScore2 = 1000000L;
  private byte[] savedOptions = { 1, 1 };
  private long elapsedTime2;
  private byte selectedItem;
  private byte optionIndex;
  private byte energy = 10;
  private byte bombs = 3;
  private byte bombTimer;
  private int enemyCount = 0;
  private short shakeTimer = 0;
  private short damageTaken = 0;
  private short bonusPoints = 0;
  private byte hitFlash;
  private int[][] enemyData;
  private int[][] playerShots;
  private int[][] bulletTable;
  private int[][] effects;
  private int[][] spriteTable;
  private byte[][] drops = (byte[][]) null;
  private int[][] playerPos;
  private short[] levelData;
  private int frameCount = 0;
  private int lastScore = 0;
  private byte flag = 1;
  private byte formation = 1;
  private byte byteFlag = 0;
  private byte alive = 0;
  private byte angle = 0;
  private byte enemyType;
  private byte wave = 0;
  private byte blinkCounter = 0;
  private byte attackPattern = 0;
  private byte fireDelay = 0;
  private byte fireCounter = 0;
  private short lives;
  private short speedB;
  private short combo = 0;
  private boolean paused = false;
  private short textIndex;
  private byte doFlag = 0;
  private boolean animating = false;
  private boolean dead = false;
  private byte bossState;
  private int bossX = 0;
  private int bossY = 0;
  private int bossHealth = 0;
  private int bossMaxHealth = 0;
  private byte targetIndex = -1;
  private short warningTimer;
  private int playerX;
  private int playerY;
  private byte direction;
  private int distance = 0;
  private int pendingStage;
  private byte phaseCounter = 0;
  private short spawnTimer = 0;
  private short spawnIndex = 0;
  private short levelThreshold = 0;
  private byte[][] sizeTable = { { 10, 8, 5, 5 }, { 14, 12, 6, 6 }, { 22, 7, 7, 7 } };
  // Offsets of 12 points on a circle of radius 30
  byte[][] circleOffsets = { { 30, 0 }, { 26, 15 }, { 15, 26 }, { 0, 30 }, { -15, 26 }, { -26, 15 }, { -30, 0 }, { -26, -15 }, { -15, -26 },
      { 0, -30 }, { 15, -26 }, { 26, -15 } };
  private Image[] enemyImages = null;
  private Image[] bulletImages = null;
  private Image[] effectImages = null;
  private Image[] itemImages = null;
  private byte powerLevel = 2;
  private byte ammo = 3;
  private long elapsedTime = 0L;
  private byte maxBullets = 6;
  private boolean bossActive = false;
  private boolean blink = false;
  private boolean boostUsed = false;
  private int minDistance = 32000;
  private short itemTimer = 0;
  private int killCount = 0;
  private int shotCount = 0;
  private int hitCount = 0;
  private int timer = 0;
  private byte lockCount = 0;
  private boolean gameOver2 = false;
  private boolean musicOn = true;
  private boolean invincible = false;
  private boolean bossDead = false;
  private byte chapter = 1;
  private boolean allKilled = false;
  private boolean active = true;
  private byte selectedSlot = -1;
  byte slotIndex;
  byte lastSlot;
  private byte hold = 0;
  private byte difficulty = 3;
  private byte slotCount = 0;
  private short eventTimer = 0;
  private short[] slots = { -1, -1, -1 };
  Image titleImage = null;
  Image logoImage = null;
  private byte shotTimer = 0;
  private boolean redrawAll = false;
  private byte messageIndex = -1;
  private boolean showHud = true;
  private byte volume = 2;
  private byte menuTimer = 0;
  private short creditsOffset = 0;

  public GameCanvas(GameMIDlet midlet) {
    this.midlet = midlet;
  }

  /**
   * Builds fonts, tables and sounds. Loaded records come first, and the tables are allocated
   * before clearTables, which writes into them.
   */
  private final void initialize() {
    // The MIDP constants for system face, plain style and small size.
    font = Font.getFont(0, 0, 8);
    playerPos = new int[2][5];
    this.loadRecords();
    enemyData = new int[50][7];
    playerShots = new int[100][10];
    bulletTable = new int[25][24];
    effects = new int[20][6];
    levelData = new short[3];
    clearTables();
    loadMusic();
    sound = createTone(500, 200);
  }

  /**
   * Puts -1 in one marker column of every row of three tables. The loop bounds 20, 25 and 100 must
   * match the row counts allocated in initialize.
   */
  private void clearTables() {
    for (byte i = 0; i < 20; i++) {
      effects[i][2] = -1;
    }
    for (byte i = 0; i < 25; i++) {
      bulletTable[i][4] = -1;
    }
    for (short i = 0; i < 100; i++) {
      playerShots[i][2] = -1;
    }
    clearTargets();
  }

  private void startLevel() {
    elapsed = 100;
    clearTables();
    // Random base values. If randomInt(21) returns 5, both become 25.
    lives = (short) (randomInt(21) + 20);
    speedB = (short) (randomInt(21) + 20);
    // One row per stage, indexed by nowStage, so nowStage must stay within 0..7. Column 0 becomes
    // bossState, column 1 the stage passed to startStage, and column 3 levelThreshold. Column 2 is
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
    // The byte cast keeps the value unchanged because column 0 holds only 80..100.
    bossState = (byte) stageTable[nowStage][0];
    pendingStage = stageTable[nowStage][1];
    levelThreshold = stageTable[nowStage][3];
    textIndex = 50;
    boostUsed = false;
    paused = false;
    bossActive = false;
    gameOver2 = false;
    musicOn = true;
    blink = false;
    bossDead = false;
    bonusPoints = 0;
    allKilled = false;
    
    // pendingStage is read here and only then zeroed, so these two lines must keep this order.
    startStage(pendingStage, nowStage);
    pendingStage = 0;
    ammo = 3;
    running = true;
    doFlag = 0;
    // The last stage, index 7, gets no monster list.
    if(nowStage!=7){
    	loadMonsterList();
    }
    flag = 1;
    elapsedTime = 0L;
    // The clock is sampled last, so setup time is not counted in elapsedTime2.
    elapsedTime2 = now();
  }

  public final void startGame() {
    // Each call starts another thread on this canvas, so call it once per session.
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Stops both sounds before dropping them. After this, sound and music are null, so a second
   * call, or a call before they were set, throws NullPointerException.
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
   * Only clears the screen to black.
   */
  private void render(Graphics graphics) {
    fillBlack(graphics);
  }
}
