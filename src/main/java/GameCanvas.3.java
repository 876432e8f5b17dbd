import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
  private int stepMarker; //出错时输出的调试标记
  private String errorLog;
  private GameMIDlet midlet;
  private Thread gameThread;
  private boolean running = true;
  private short state;
  private int highScore = 32000;
  private int lastScore = 0;
  private short gauge = 0; //气量，范围0-400
  private int[] highScores = new int[]{200, 100, 50, 40, 20};
  private String[] menuItems = new String[]{"新的征途", "继续游戏", "斗 技 场", "设      置", "帮      助", "排 行 榜", "关      于", "退出游戏"};
  private int tick = 0;
  private byte difficulty = 3;
  private Image background;
  private Image backImage = null;
  private Image cursorImage = null;
  private TileMap player = null;
  private int lastKey; //凡需处理的按键消息, 都由lastKey保存键值
  private byte lives2; //主菜单当前显示的子页面
  private byte colorPhase = 1;
  private int combo2 = 0;
  private byte armor; //主菜单当前选中的条目
  private long startTime;
  private boolean musicOn = true;
  private Sound music;
  private boolean exitRequested = false;
  private boolean active = true;
  private boolean gameOver2 = false;
  private byte stage = 0;
  private boolean gameOver; //按键是否处于按下状态
  private byte inputCooldown = 0; //两次按键处理之间的间隔帧数
  private boolean needsRedraw = false;
  private boolean dirty = false;
  private byte helpPage;
  private Image[] backgroundImages = null;
  private Image[] playerImages = null; //自机各形态的动画帧，每种形态4帧
  private Image[] effectImages = null;
  private byte[][] spriteSizes = new byte[][]{
      {10, 8, 5, 5},
      {14, 12, 6, 6},
      {22, 7, 7, 7}};
  private int[][] bullets;
  private int[][] sprites;
  private int[][] playerPos; //自机数据: 0-X坐标,1-Y坐标,3-生命,4-能量
  private short monsterIndex;
  private short bonus2 = 0;
  private short bonusPoints = 0;
  private byte[][] drops = (byte[][]) null;
  private int digit;
  private byte cameraState;
  byte bannerHeight;
  byte bannerWidth;
  private byte bulletType;
  private byte leftLives = 2; //剩余的自机数
  private byte stageHits = 0;
  private byte flag = 1;
  private byte formation = 1; //自机当前形态（1-3）
  private byte byteFlag = 0; //自机水平方向的移动量
  private byte cameraDirY = 0; //自机垂直方向的移动量
  private byte alive = 0; //自机移动的速度
  private byte animTick;
  private byte caseFlag = 0;
  private byte angle = 0; //自机动画当前帧（0-3）
  private byte wave = 0; //距下次发射子弹的帧数
  private byte blinkTimer = 0;
  private short lives;
  private boolean paused = false;
  private short textIndex;
  private short eventTimer = 0;
  private byte cursor = -1; //形态变换的剩余帧数，-1表示未在变换
  private boolean autoScroll = true;
  private byte flashRate = 2;
  private byte fireDelay = 0;
  private byte doFlag = 0;
  private boolean firstRound = false;
  private boolean stageFinished = false;
  private boolean animating = false;
  private byte bossState;
  private int hitW = 0;
  private byte cooldown = -1; //自机无敌闪烁的剩余帧数
  private boolean bossActive = false;
  private boolean boostUsed = false;
  private boolean allKilled = false;
  private char[] nameChars = {'W', 'W', 'W'};
  private boolean confirmed = false;
  private byte[] settingsRecord = {1, 1};
  private byte[] animSeq = {1, 1};
  private long elapsedTime2;
  private byte playerWidth;
  private byte playerHeight;
  private short[] offsets;
  private byte nameCursor;
  private byte dropCount = 0;
  private byte ammo = 3;
  private long elapsedTime = 0L;
  private byte fireInterval = 6;
  private boolean blink = false;
  private boolean dead = false;
  private byte chapter = 1; //暂停菜单当前选中的条目（1-4）
  private short counter = 0;

  protected final void keyPressed(int keyCode) {
    gameOver = true;
    this.lastKey = keyCode;
  }

  /**
   * Movement stops on release only while running. keyPressed marks the key as held and stores its
   * code for the loop.
   */
  protected final void keyReleased(int keyCode) {
    gameOver = false;
    if (this.running) {
      this.cameraDirY = 0;
      this.byteFlag = 0;
    }
  }

  public final void run() {
    long frameStart = 0L;
    try {
      while (!this.exitRequested) {
        frameStart = now();
        switch (state) {
          // combo2 counts frames here. At 2 the game is initialized. At 12 it is set to -1, so the
          // increment below leaves 0 on entering state 70.
          case 10:
            if (combo2 == 2) {
              this.initialize();
              System.gc();
              this.startGame2();
            } else if (combo2 == 12) {
              this.tick = 0;
              this.combo2 = -1;
              state = 70;
            }
            ++combo2;
            break;
          case 30: //游戏进行中
            if (!this.bossActive && !this.gameOver2 && !this.paused && !this.blink) {
              this.player.scrollBy(this.flag);
            }
            ++this.tick;
            this.updateAnimation();

            if (this.stage != 0) {
              this.updateDrops();
            }

            this.updateCollisions();
            // After 20 frames in this state the player is reset, ammo goes back to 3 and one of
            // the remaining lives is spent.
            if (this.bossActive) {
              ++this.cameraState;
              if (this.cameraState >= 20) {
                this.bossActive = false;
                this.resetLevel2();
                ammo = 3;
                --this.leftLives;
              }
            }

            if (this.dead) {
              --this.cooldown;
              if (this.cooldown < 0) {
                this.dead = false;
              }
            }

            // wave limits firing to one shot per 5 frames. Both auto and manual fire need
            // bulletType 24. changeFormation sets it to 8 in form 3, so neither path fires there.
            if (wave > 0) {
              --wave;
            }

            //开启自动发射时，每隔5帧自动发射一次
            if (settingsRecord[1] == 1 && bulletType == 24 && wave == 0) {
              wave = 5;
              if (!this.bossActive && !this.boostUsed && !this.blink && this.active) {
                this.fireShots();
              }
            }

            this.updateShake();
            this.updateTimer();
            // In form 3 the gauge drains by 1 every third frame, so going from 400 to 0 takes 1200
            // frames, about 96 s at the 80 ms frame floor.
            if (!autoScroll && tick % 3 == 0 && !paused) {
              --gauge;
            }
            // The gauge is clamped to 0–400 before the thresholds below are tested.
            if (gauge < 0) {
              gauge = 0;
            } else if (gauge > 400) {
              gauge = 400;
            }
            // A change starts only when none is running (cursor -1). In auto mode, form 1 changes
            // at gauge 200 and form 2 at 400. Outside auto mode, form 3 changes back once the
            // gauge is empty. Each change gives 30 frames of invincibility and starts blinking at
            // rate 10.
            if (cursor == -1) {
              if (autoScroll) {
                if (gauge >= 400 && formation == 2 || gauge >= 200 && formation == 1) {
                  dead = true;
                  cooldown = 30;
                  flashRate = 10;
                  cursor = 30;
                }
              } else {
                if (gauge <= 0 && formation == 3) {
                  dead = true;
                  cooldown = 30;
                  flashRate = 10;
                  cursor = 30;
                }
              }
            }

            // flashRate falls by 1 per frame to a floor of 2, so blinking speeds up during the
            // change, reaching 2 after 8 frames.
            if (cursor > 0) {
              --cursor;
              if (flashRate > 2) {
                --flashRate;
              }
            } else if (cursor == 0) {
              cursor = -1;
              if (autoScroll) {
                ++formation;
                this.changeFormation(formation);
                if (formation == 3) {
                  autoScroll = false;
                }
              } else {
                this.changeFormation(1);
                autoScroll = true;
              }
            }

            if (this.stage == 1) {
              // Setting difficulty to 1 keeps this test true afterwards. The event moves from 7 to
              // 10, and paused stops the scrolling.
              if (this.doFlag == 7 && (difficulty <= 1 || sprites[monsterIndex][3] < 2000)) {
                difficulty = 1;
                this.doFlag = 10;
                this.paused = true;
              }
            } else if (this.stage == 4) {
              if (this.doFlag == 7 && this.gameOver2) {
                this.doFlag = 10;
                this.paused = true;
              }
            } else if (this.stage == 5) {
              if (this.doFlag == 7 && (difficulty <= 1 || sprites[monsterIndex][3] < 2000)) {
                difficulty = 1;
                this.doFlag = 10;
                this.paused = true;
              }
            }
            break;
          case 70:
            ++this.combo2;
            break;
          case 71:
            ++this.combo2;
            break;
          case 110: //释放不用的图像，载入本关资源后开始游戏
            // Resources are swapped only after animating clears. Images no longer needed are
            // dropped before the new ones load, so both sets are never held at once.
            if (!this.animating) {
              this.backImage = null;
              this.cursorImage = null;
              this.player = null;
              this.loadBulletImages();
              this.loadBackgrounds();
              this.backgroundImages[29] = null;
              if (this.stage == 2 && this.stage == 5 && this.stage == 6) {
                this.backgroundImages[13] = null;
              }
              this.loadMonsterImages();
              this.startLevel();
              this.resetLevel2();
              state = 30;
            }
            break;
          default:
            ++this.tick;
            if (this.tick > 1000) {
              this.tick = 0;
            }
            break;
        }
        // keyPressed sets gameOver and keyReleased clears it, so processInput runs on every frame
        // a key is held. Held keys therefore repeat, except where a state checks inputCooldown.
        if (gameOver || this.needsRedraw) {
          processInput();
          this.needsRedraw = false;
        }

        if (inputCooldown > 0) {
          --inputCooldown;
        }

        this.repaint();
        this.serviceRepaints();
        System.gc();
        startTime = now() - frameStart;
        // Frames take at least 80 ms. A frame whose work took 30 ms sleeps 50 ms; one that took 80
        // ms or more starts the next frame at once.
        if (startTime < 80L) { //每帧至少80毫秒
          Thread thread = this.gameThread;
          Thread.sleep(80L - startTime);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // The log holds the state, the last stepMarker and the exception text, so the failing step
      // can be found from the output.
      this.errorLog = new StringBuffer().append("rg").append(this.state).append("err").append(this.stepMarker).append(e.toString()).toString();
      System.out.println(this.errorLog);
      // After the error screen is painted, the loop spins without sleeping until the 0 key (code
      // 48) is pressed.
      this.repaint();
      this.serviceRepaints();
      //出错后等待按下0键再退出
      while (this.lastKey != 48) {
      }
    }
    this.midlet.exitGame();
  }

  private final void processInput() {
    this.stepMarker = 2;
    if (this.state != 30 && this.state != 70) {
      this.playSound(this.music);
    }

    switch (this.state) {
      case 30: //游戏进行中
        if (this.running) {
          if (!this.blink) {
            if (this.lastKey == -3 || this.lastKey == 52) {
              this.cameraDirY = 0;
              this.byteFlag = (byte) (-this.alive);
            } else if (this.lastKey == -4 || this.lastKey == 54) {
              this.cameraDirY = 0;
              this.byteFlag = this.alive;
            } else if (this.lastKey == -1 || this.lastKey == 50) {
              this.cameraDirY = (byte) (-this.alive);
              this.byteFlag = 0;
            } else if (this.lastKey == -2 || this.lastKey == 56) {
              this.cameraDirY = this.alive;
              this.byteFlag = 0;
            }
          }

          // Key 1 with ammo clears the targets and replaces the bullet table with a fresh 80×5
          // one. ammo itself is not changed here.
          if (this.lastKey == 49 && this.ammo > 0 && !this.blink && !this.paused) {
            this.blink = true;
            this.clearTargets();
            this.bullets = new int[80][5];
            this.bonus2 = -29;
            this.lastScore = 0;
            this.resetRoundTimer();
          }

          // Movement keys above act on every frame while held; the keys below act at most once per
          // 4 frames.
          if (this.inputCooldown == 0) {
            this.inputCooldown = 4;
            switch (this.lastKey) {
              // Skipping jumps the scripted event ahead, but only from within the ranges listed
              // for each stage.
              case -7: //跳过剧情对话
                if (this.paused) {
                  if (this.stage == 1) {
                    if (this.doFlag > 2 && this.doFlag < 6) {
                      this.doFlag = 6;
                    } else if (this.doFlag > 11 && this.doFlag < 13) {
                      this.doFlag = 13;
                    }
                  } else if (this.stage == 2) {
                    if (this.doFlag >= 2 && this.doFlag <= 4) {
                      this.doFlag = 6;
                    }
                  } else if (this.stage == 3) {
                    if (this.doFlag >= 2 && this.doFlag <= 5) {
                      this.doFlag = 6;
                    }
                  } else if (this.stage == 4) {
                    if (this.doFlag >= 2 && this.doFlag < 6) {
                      this.doFlag = 6;
                    } else if (this.doFlag >= 11 && this.doFlag <= 12) {
                      this.doFlag = 13;
                    }
                  } else if (this.stage == 5) {
                    if (this.doFlag >= 2 && this.doFlag <= 5) {
                      this.doFlag = 6;
                    } else if (this.doFlag >= 11 && this.doFlag <= 12) {
                      this.doFlag = 13;
                    }
                  } else if (this.stage == 6) {
                    if (this.doFlag >= 4 && this.doFlag <= 7) {
                      this.doFlag = 8;
                    } else if (this.doFlag >= 10 && this.doFlag <= 11) {
                      this.doFlag = 12;
                    }
                  }
                }
                break;
              case -6: //暂停
                this.elapsedTime = this.now();
                this.state = 80;
                break;
              // # toggles settingsRecord[1] and * toggles settingsRecord[0]; each is saved right
              // away.
              case 35:
                settingsRecord[1] ^= 1;
                saveSettings();
                break;
              case 42:
                settingsRecord[0] ^= 1;
                saveSettings();
                break;
              default:
                break;
            }
          }

          if (this.lastKey == 57 || this.lastKey == -5) {
            // Manual fire mirrors auto-fire: it works only when settingsRecord[1] is not 1, with
            // the same 5-frame gate.
            if (settingsRecord[1] != 1 && bulletType == 24 && wave == 0) {
              this.wave = 5;
              if (!this.bossActive && !this.boostUsed && !this.blink && !this.paused) {
                this.fireShots();
              }
            }
          } else if (this.lastKey == 55 && !this.bossActive && !this.boostUsed && !this.blink && this.active && playerPos[0][4] >= 33) {
            //按消耗的能量决定加成
            if (playerPos[0][4] >= 100) {
              // Energy is spent in the largest step it covers. With 80 energy, 66 is spent,
              // leaving 14, and bonusPoints becomes 100. Below 33 the key does nothing. boostUsed
              // blocks firing and another boost.
              playerPos[0][4] -= 100;
              bonusPoints = 150;
            } else if (playerPos[0][4] >= 66) {
              playerPos[0][4] -= 66;
              bonusPoints = 100;
            } else if (playerPos[0][4] >= 33) {
              bonusPoints = 50;
              playerPos[0][4] -= 33;
            }

            this.boostUsed = true;
          }
        }
        break;

      case 40:
        if (this.inputCooldown != 0) {
          break;
        }
        this.inputCooldown = 4;
        this.tick = 0;
        // Left, right and 5 flip musicOn. Here that flag chooses between continuing and the result
        // screen when -6 is pressed.
        if (this.lastKey != 52 && this.lastKey != -3 && this.lastKey != 53 && this.lastKey != -4) {
          if (this.lastKey == -6) {
            // Continues are counted in the last digit of highScore. Starting from 32000, three are
            // allowed (32000, 32001, 32002); after that -6 shows the result screen.
            if (this.highScore % 10 < 3) {
              if (musicOn) {
                this.resetLevel2();
                this.effectImages = null;
                ++this.highScore;
                this.resetGame();
                this.loadMonsterImages();

                // On continuing, each drop's field 3 is restored from field 4.
                for (byte index = 0; index < this.dropCount; ++index) {
                  this.drops[index][3] = this.drops[index][4];
                }

                this.firstRound = false;
                this.elapsedTime = 0L;
                this.elapsedTime2 = this.now();
                this.state = 30;
                this.flag = 1;
              } else {
                this.showResultScreen();
              }
            } else {
              this.showResultScreen();
            }
          }
        } else {
          this.musicOn = !this.musicOn;
        }
        break;

      case 50:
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
        switch (this.lives2) {
          case 0:
            if (!this.animating) {
              if (this.lastKey == -3 || this.lastKey == 52) {
                // The selection wraps around the 8 menu items.
                if (this.armor == 0) {
                  this.armor = (byte) (this.menuItems.length - 1);
                } else {
                  --this.armor;
                }
              } else if (this.lastKey == -4 || this.lastKey == 54) {
                if (this.armor == this.menuItems.length - 1) {
                  this.armor = 0;
                } else {
                  ++this.armor;
                }
              } else if (this.lastKey == -6) {
                this.state = 60;
                switch (this.armor) {
                  case 0: //新的征途
                    this.resetLevel();
                    this.leftLives = 2;
                    this.animSeq[0] = 1;
                    this.resetProgress();
                    this.startChapter((byte) 1);
                    break;
                  case 1: //继续游戏
                    this.resetLevel();
                    this.leftLives = 2;
                    this.startChapter(this.animSeq[0]);
                    break;
                  case 2: //斗技场
                    this.resetLevel();
                    this.leftLives = 0;
                    this.startChapter((byte) 7);
                    break;
                  case 3:
                    this.lives2 = 2;
                    break;
                  case 4:
                    this.lives2 = 3;
                    break;
                  case 5:
                    this.lives2 = 1;
                    break;
                  case 6:
                    this.lives2 = 5;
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

          case 1:
          case 4:
          case 5:
            if (this.lastKey == -7) {
              this.state = 60;
              this.lives2 = 0;
              this.tick = 0;
            }
            break;

          case 2: //设置
            // Up and down switch between the two setting rows through dirty. Left, right and 5
            // flip the selected row. Settings are saved only when leaving with -7.
            if (this.lastKey == 55 || this.lastKey == -2 || this.lastKey == 49 || this.lastKey == -1) {
              if (this.dirty) {
                this.dirty = false;
              } else {
                this.dirty = true;
              }
            }

            if (this.lastKey == 52 || this.lastKey == -3 || this.lastKey == 53 || this.lastKey == -4) {
              if (!this.dirty) {
                this.settingsRecord[0] ^= 1;
              } else {
                this.settingsRecord[1] ^= 1;
              }
            }
            if (this.lastKey == -7) {
              this.saveSettings();
              this.state = 60;
              this.lives2 = 0;
              this.tick = 0;
            }
            break;

          case 3: //帮助
            if (this.lastKey == 49 || this.lastKey == -1) {
              if (this.helpPage == 0) {
                this.helpPage = 5;
              } else {
                --this.helpPage;
              }
            } else if (this.lastKey == 55 || this.lastKey == -2) {
              if (this.helpPage == 5) {
                this.helpPage = 0;
              } else {
                ++this.helpPage;
              }
            } else if (this.lastKey == -7) {
              //从暂停菜单进入帮助时返回游戏
              if (this.confirmed) {
                this.tick = 0;
                this.confirmed = false;
                this.state = 30;
              } else {
                this.state = 60;
                this.lives2 = 0;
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
        if (this.lastKey == -6 || this.lastKey == -7) {
          this.resetToTitle();
          this.startTime = this.now();
        }
        break;

      case 71:
        if (this.inputCooldown != 0) {
          break;
        }
        this.inputCooldown = 4;
        if (this.lastKey == -7) {
          this.startChapter((byte) 1);
        }
        break;

      case 80: //暂停菜单
        if (this.inputCooldown != 0) {
          break;
        }
        this.inputCooldown = 4;
        // The pause menu wraps between entries 1 and 4. 5 or -6 picks the entry, and -7 resumes.
        if (this.lastKey == 49 || this.lastKey == -1) {
          if (this.chapter == 1) {
            this.chapter = 4;
          } else {
            --this.chapter;
          }
        } else if (this.lastKey == 55 || this.lastKey == -2) {
          if (this.chapter == 4) {
            this.chapter = 1;
          } else {
            ++this.chapter;
          }
        } else if (this.lastKey != -6 && this.lastKey != 53) {
          if (this.lastKey == -7) {
            this.inputCooldown = 4;
            // On resume, elapsedTime changes from the pause start time to the paused duration.
            // Paused at 30000 ms and resumed at 35000 ms gives 5000.
            this.elapsedTime = this.now() - this.elapsedTime;
            this.state = 30;
          }
          break;
        } else {
          if (this.chapter == 1) {
            this.inputCooldown = 4;
            this.elapsedTime = this.now() - this.elapsedTime;
            this.state = 30;
          } else if (this.chapter == 2) {
            this.showTitle();
          } else if (this.chapter == 3) {
            this.confirmed = true;
            this.chapter = 1;
            this.state = 60;
            this.lives2 = 3;
          } else if (this.chapter == 4) {
            this.exitRequested = true;
          }
        }
        break;

      case 90:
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
        // The cursor wraps over the three letters, and each letter wraps between A and Z.
        if (this.lastKey == 52 || this.lastKey == -3) {
          if (this.nameCursor == 0) {
            this.nameCursor = 2;
          } else {
            --this.nameCursor;
          }
        } else if (this.lastKey == 53 || this.lastKey == -4) {
          if (this.nameCursor == 2) {
            this.nameCursor = 0;
          } else {
            ++this.nameCursor;
          }
        } else if (this.lastKey == 49 || this.lastKey == -1) {
          if (this.nameChars[this.nameCursor] == 'A') {
            nameChars[nameCursor] = 'Z';
          } else {
            --nameChars[nameCursor];
          }
        } else if (this.lastKey == 55 || this.lastKey == -2) {
          if (this.nameChars[this.nameCursor] == 'Z') {
            this.nameChars[this.nameCursor] = 'A';
          } else {
            ++this.nameChars[this.nameCursor];
          }
        } else if (this.lastKey == -6) {
          this.resetRecordStore();
          this.state = 60;
          this.lives2 = 1;
          this.tick = -1;
        }
        break;

      default:
        break;
    }
  }

  //从一张大图中按帧数据切出各帧图像
  private void cutImages(Image[] images, byte[][] frames, String name, int from, int to, int frameOffset, int imageOffset, int dataLength) {
    Image image = this.loadPackedImage(new StringBuffer().append("/").append(name).toString(), dataLength);
    for (short index = (short) from; index < to; index++) {
      // Each frame row holds x, y, width and height. A blank image of that size is made with ARGB
      // 0, which is fully transparent. The sheet is then drawn shifted by -x,-y with TOP|LEFT
      // (20), so only that rectangle is copied. Rows frameOffset+from to frameOffset+to-1 fill
      // slots from+imageOffset upward.
      images[index + imageOffset] = DirectUtils.createImage(frames[frameOffset + index][2], frames[frameOffset + index][3], 0);
      images[index + imageOffset].getGraphics().drawImage(image, -frames[frameOffset + index][0], -frames[frameOffset + index][1], 20);
    }
    Object o = null;
    Object o1 = null;
    System.gc();
  }

  /**
   * Returns null if the image cannot be created, after printing the path.
   */
  private Image loadImage(String path) {
    this.stepMarker = 7895;
    Object o = null;
    try {
      return Image.createImage(path);
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("ImageXXXXXX ").append(path).append(e).toString());
      return null;
    }
  }

  //跳过资源文件的首字节后读取图像数据
  public Image loadPackedImage(String path, int length) {
    // The first byte of the resource is skipped, and length bytes after it are decoded, so length
    // must match the image data size. Any failure returns null.
    try {
      byte[] data = new byte[length];
      InputStream in = getClass().getResourceAsStream(path);
      in.skip(1L);
      in.read(data);
      Image image = Image.createImage(data, 0, data.length);
      Object o = null;
      return image;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  //每3帧切换一次自机动画帧
  private void updateAnimation() {
    this.stepMarker = 11;
    this.animTick++;
    // Four frames at 3 ticks each make a 12-tick cycle. angle stays within 0–3 for indexing
    // playerImages.
    if (this.animTick >= 3) {
      this.angle++;
      if (this.angle > 3) {
        this.angle = 0;
      }
      this.animTick = 0;
    }
  }

  /**
   * Fully resets the player: form 1, 30 frames of invincibility, speed 5, life and energy at 100,
   * and an empty gauge. playerImages and backgroundImages slots 8 and 9 must already be loaded.
   */
  private void resetLevel2() {
    this.stepMarker = 12;
    this.formation = 1;
    this.wave = (byte) (this.fireInterval - 1);
    this.playerPos[0][2] = 1;
    this.dead = true;
    this.cooldown = 30;
    this.bulletType = 24;
    this.alive = 5;
    this.byteFlag = 0;
    this.cameraDirY = 0;
    this.blink = false;
    this.active = true;
    this.caseFlag = 0;
    this.blinkTimer = 30;
    this.playerWidth = (byte) this.playerImages[(this.formation - 1) * 4].getWidth();
    this.playerHeight = (byte) this.playerImages[(this.formation - 1) * 4].getHeight();
    this.playerPos[0][3] = 100;
    this.playerPos[0][4] = 100;
    this.initPlayerState();
    this.bannerHeight = (byte) this.backgroundImages[8].getHeight();
    this.bannerWidth = (byte) this.backgroundImages[9].getWidth();
    this.cursor = -1;
    this.autoScroll = true;
    this.flashRate = 2;
    this.gauge = 0;
  }

  /**
   * Unlike resetLevel2, this keeps life, energy, gauge and position. It gives only 10 frames of
   * invincibility and speed 4, and sets caseFlag to newFormation - 1.
   */
  private void changeFormation(int newFormation) {
    this.stepMarker = 12;
    this.formation = (byte) newFormation;
    this.wave = (byte) (this.fireInterval - 1);
    this.playerPos[0][2] = 1;
    this.dead = true;
    this.cooldown = 10;
    if (this.formation == 3) {
      this.bulletType = 8;
    } else {
      this.bulletType = 24;
    }
    this.alive = 4;
    this.caseFlag = (byte) (newFormation - 1);
    this.blinkTimer = 30;
    this.playerWidth = (byte) this.playerImages[(this.formation - 1) * 4].getWidth();
    this.playerHeight = (byte) this.playerImages[(this.formation - 1) * 4].getHeight();
  }

  private void drawPlayer(Graphics g) {
    this.stepMarker = 14;
    //无敌期间按flashRate闪烁
    if (!this.bossActive && (this.cooldown < 0 || this.cooldown % this.flashRate != 0)) {
      if (!this.paused) {
        this.playerPos[0][0] += this.byteFlag;
        this.playerPos[0][1] += this.cameraDirY;
      }
      if (this.active) {
        if (this.playerPos[0][1] <= 0) {
          this.playerPos[0][1] = 0;
        }
        if (this.playerPos[0][1] >= 128 - this.playerHeight) {
          this.playerPos[0][1] = 128 - this.playerHeight;
        }
        if (this.playerPos[0][0] <= 0) {
          this.playerPos[0][0] = 0;
        }
        if (this.playerPos[0][0] >= 128 - this.playerWidth) {
          this.playerPos[0][0] = 128 - this.playerWidth;
        }
      }
      this.combo2 = this.angle;
      if (this.cursor == -1) {
        g.drawImage(this.playerImages[(this.formation - 1) * 4 + this.combo2], this.playerPos[0][0], this.playerPos[0][1], 20);
      } else {
        //变换形态时在新旧形态之间交替显示
        if (this.autoScroll) {
          // During a change, formation still holds the old form until cursor reaches 0, so the +1
          // picks the next form's frames. fireDelay flips on each drawn frame, so old and next
          // form alternate. Form index times 4 plus angle must stay inside playerImages.
          g.drawImage(this.playerImages[(this.formation - 1 + this.fireDelay) * 4 + this.combo2], this.playerPos[0][0], this.playerPos[0][1], 20);
        } else {
          // Outside auto mode the alternate frames are those of the form one lower than formation.
          g.drawImage(this.playerImages[(this.formation - 1 - this.fireDelay) * 4 + this.combo2], this.playerPos[0][0], this.playerPos[0][1], 20);
        }
        this.fireDelay ^= 1;
      }
    }
  }

  /**
   * Same as endGame except that it goes to state 50 and leaves doFlag as it is.
   */
  private void endStage() {
    this.gameOver2 = false;
    this.tick = 0;
    this.flag = 1;
    this.stageFinished = true;
    this.backImage = null;
    this.clearStage();
    // Play time is the span since elapsedTime2 was set, minus the paused duration. Start 10000,
    // end 60000 and paused 5000 gives 45000.
    this.elapsedTime2 = this.now() - this.elapsedTime2 - this.elapsedTime;
    this.state = 50;
    this.firstRound = false;
    this.paused = false;
  }

  /**
   * Clears doFlag and goes to state 90; otherwise it matches endStage.
   */
  private void endGame() {
    this.doFlag = 0;
    this.gameOver2 = false;
    this.tick = 0;
    this.flag = 1;
    this.stageFinished = true;
    this.backImage = null;
    this.clearStage();
    this.elapsedTime2 = this.now() - this.elapsedTime2 - this.elapsedTime;
    this.state = 90;
    this.firstRound = false;
    this.paused = false;
  }
}
