import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen game canvas. paint draws the screen selected by state, and all layout assumes a 128
 * by 128 pixel area.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    private int animTimer;
    private String errorLog;
    private DirectGraphics directGraphics;
    private TileMap player = null;
    private short state;
    private byte lives2;
    /**
     * Shared counter: it counts frames on the logo screen and holds the stripe phase on the cover
     * screen.
     */
    private int combo2 = 0;
    private short colorPhase = 0;
    private byte speed = 1;
    private Image logoImage;
    private Image backImage = null;
    private Image cursorImage = null;
    private boolean dirty = false;
    private byte helpPage;// 帮助画面翻页
    private byte armor;
    private byte stage = 0;// 当前关号
    private int[] highScores = {200, 100, 50, 40, 20}; // 最高分记录
    private String[] highScoreNames = {"WWW", "WWW", "WWW", "WWW", "WWW"}; // 最高分玩家名字记录
    private String[] menuItems = {"新的征途", "继续游戏", "斗 技 场", "设      置",
            "帮      助", "排 行 榜", "关      于", "退出游戏"};
    private char[] nameChars = {'W', 'W', 'W'};
    private Font font;
    private byte[] settingsRecord = {1, 1}; // 设置开关 {音效, 自动发射}
    /**
     * Starts at 1000000 ms (16:40), which serves as the record until a faster arena clear replaces
     * it.
     */
    private long highScore2 = 1000000L; // 最短过关时间 (毫秒)
    private byte[] animSeq = {1, 1}; // animSeq[0] 为已到达的最高关卡
    private long elapsedTime2; // 本关用时 (毫秒)
    private short fadeState = 0;
    private short fadeFrame = 0;
    private int[][] playerPos;
    private short[] levelData;
    private int bonus = 0; // 本关得分
    private int lastScore = 0; // 本次得分，用于填充最高分记录
    private byte formation = 1;
    private byte animTick;
    private short combo = 0;
    private boolean paused = false;
    private boolean firstRound = false;
    private boolean animating = false;
    private byte nameCursor;
    /**
     * paint also uses this as an x offset for the help text and the name entry.
     */
    private int pauseTicks = 0;
    private byte[][] spriteSizes = {{10, 8, 5, 5}, {14, 12, 6, 6}, {22, 7, 7, 7}};
    private Image[] backgroundImages = null; // 游戏画面图片组
    private byte leftLives = 2; // 剩余生命数
    private byte ammo = 3; // 保险次数
    private boolean bossActive = false;
    private boolean blink = false;
    private boolean boostUsed = false;
    private int highScore = 32000; // 总计得分
    private short gauge = 0; // 嗜血槽数值
    private int tick = 0; // 帧计数
    private int comboCount = 0;
    private int killCount = 0; // 杀敌数
    private boolean musicOn = true;
    private boolean txtBlinkFlag = false;
    private byte activeSlot = -1;
    private boolean shaking = false;
    private byte cursor = -1;// 大于10时隔帧红屏闪烁，平时是-1

    public final void paint( Graphics g )
    {
        g.setFont( font );
        // Fetched on every paint because it wraps the Graphics passed in for this call.
        directGraphics = DirectUtils.getDirectGraphics(g);
        // Any exception while drawing switches to the error screen (state 99) instead of leaving
        // paint.
        try {
            switch (state) {
                case 0:// 标志画面
                    // The logo is drawn only on the first frame, and combo2 then counts frames. At
                    // 10 the state moves to 10 and combo2 is set to -1, so the increment below
                    // leaves it at 0 for the next screen that reads it.
                    if (combo2 == 0) {
                        fillWhite(g);
                        logoImage = loadImage("/logo.png");
                        g.drawImage(logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                    } else if (combo2 >= 10) {
                        logoImage = null;
                        state = 10;
                        combo2 = -1;
                    }
                    combo2++;
                    break;
                case 30:// 游戏进行中
                    if (shaking)
                        applyShake(g);
                    // Stages 1, 3 and 4 use a flashing background cycle driven by fadeState and
                    // fadeFrame.
                    if (stage == 1 || stage == 3 || stage == 4) {
                        fillBlack(g);
                        // fadeFrame is incremented before the phase checks, so the first frame of
                        // each phase sees 1, not 0.
                        fadeFrame++;
                        // Phase 0 waits until randomInt(50) returns 0. Phases 1 and 2 last 5
                        // frames each, alternating the image and white. Phase 3 holds gray for 10
                        // frames. Phase 4 darkens over 30 frames and then loops back to 0.
                        if (fadeState == 0) {
                            if (randomInt(50) == 0) {
                                fadeState++;
                                fadeFrame = 0;
                            }
                        } else if (fadeState == 1) {
                            if (fadeFrame % 2 == 0) {
                                // x is a multiple of 32 and y shifts by a few pixels on each even
                                // frame.
                                g.drawImage(backgroundImages[13], 32 * randomInt(4), 42 + randomInt(3), Graphics.TOP | Graphics.LEFT);
                            } else
                                fillWhite(g);
                            if (fadeFrame >= 5) {
                                fadeState++;
                                fadeFrame = 0;
                            }
                        } else if (fadeState == 2) {
                            if (fadeFrame % 2 == 0) {
                                g.drawImage(backgroundImages[13], 32 * randomInt(4), 42 + randomInt(3), Graphics.TOP | Graphics.LEFT);
                            } else
                                fillWhite(g);
                            if (fadeFrame >= 5) {
                                fadeState++;
                                fadeFrame = 0;
                            }
                        } else if (fadeState == 3) {// 灰色填背景
                            g.setColor(0x888888);
                            g.fillRect(0, 0, 128, 128);
                            if (fadeFrame >= 10) {
                                fadeState++;
                                fadeFrame = 0;
                            }
                        } else if (fadeState == 4) {// 背景逐渐变暗
                            // Each channel drops by 3 per frame. fadeFrame runs 1 to 30 here, so
                            // the color goes from 0x858585 down to 0x2E2E2E (0x88 minus 90), and
                            // no channel ever borrows from the next one.
                            g.setColor(0x888888 - 0x030303 * fadeFrame);
                            g.fillRect(0, 0, 128, 128);
                            if (fadeFrame >= 30) {
                                fadeState = 0;
                                fadeFrame = 0;
                            }
                        }
                    } else if (stage == 6 || stage == 7) {
                        fillBlack(g);
                    } else if (stage == 5 || stage == 2) {
                        g.setColor(0xbda06d);
                        g.fillRect(0, 0, 128, 128);
                    }
                    // Stage 7 draws no player map, and a null player is skipped as well.
                    if (stage != 7&&player!=null)
                        player.paint(g);

                    // Following the cursor field, values above 10 flash the screen red, but only
                    // on even values.
                    if (cursor > 10 && cursor % 2 == 0) {
                        g.setColor(0xff0000);
                        g.fillRect(0, 0, 128, 128);
                    }
                    g.setColor(0x000000);
                    if (blink)
                        drawTransition(g);
                    drawMonsters(g);
                    drawEffects(g);
                    drawHud(g);

                    drawScore(g, highScore, 2, 2);

                    // The image index is 14 + leftLives, and 14 + ammo below, so both counts must
                    // stay inside the loaded image array. For example, ammo 3 uses index 17.
                    g.drawImage(backgroundImages[14 + leftLives], 13, 20, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(backgroundImages[28], 25, 14, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(backgroundImages[14 + ammo], 35, 20, Graphics.BOTTOM | Graphics.LEFT);
                    g.setColor(0xffff00);
                    g.drawRect(71, 11, 51, 3);
                    g.setColor(0x00ff00);
                    // The bars are 50 pixels wide inside their outlines (x 72 to 121). Width is
                    // gauge / 8, so a gauge of 400 fills the bar and the white mark at x 97 stands
                    // for 200.
                    g.fillRect(72, 12, gauge / 8, 2);
                    g.setColor(0xffffff);
                    g.drawLine(72 + 25, 12, 72 + 25, 12 + 1);
                    g.setColor(0xffff00);
                    g.drawRect(71, 6, 51, 3);
                    g.setColor(0x0000ff);
                    // Width is the value / 2, so 100 fills the bar. The marks at x 87 and 105 sit
                    // at values 30 and 66, which split the bar into the three segments the help
                    // text describes.
                    g.fillRect(72, 7, playerPos[0][ 4] / 2, 2);// 龙力
                    g.setColor(0xffffff);
                    g.drawLine(72 + 15, 7, 72 + 15, 7 + 1);
                    g.drawLine(72 + 33, 7, 72 + 33, 7 + 1);
                    g.setColor(0xffff00);
                    g.drawRect(71, 1, 51, 3);
                    g.setColor(0xff0000);
                    g.fillRect(72, 2, playerPos[0][ 3] / 2, 2);// 气血
                    g.setColor(0xffff00);
                    // Yellow end caps at x 70 and 123 for the three bars at y 2, 7 and 12.
                    for (int i = 0; i <3; i++) {
                        g.drawLine(70, 12 - 5 * i, 70, 13 - 5 * i);
                        g.drawLine(123, 12 - 5 * i, 123, 13 - 5 * i);
                    }
                    paintPlayer(g);
                    if (paused)
                        updateStage(g);
                    if (bossActive)
                        finishStage(g);
                    break;
                case 40: // 游戏结束
                    render(g);
                    // 画结束后继续游戏菜单
                    g.setColor(14336122);
                    g.drawString("游戏结束", 64, 28, Graphics.HCENTER | Graphics.TOP);

                    if (highScore % 10 < 3) {
                        g.drawString("继续吗？", 64, 56, Graphics.HCENTER | Graphics.TOP);
                        // musicOn selects the highlighted answer: true highlights "是" and false
                        // highlights "不".
                        if (musicOn) {
                            g.drawString("不", 86, 84, Graphics.TOP | Graphics.LEFT);
                            g.drawLine(28, 98, 42, 98);
                            g.setColor(0xa5e4);
                            // The highlighted choice is visible on 3 of every 6 ticks (tick % 6
                            // from 0 to 2), which makes it blink.
                            if (tick % 6 <= 2)
                                g.drawString("是", 30, 84, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawString("是", 30, 84, Graphics.TOP | Graphics.LEFT);
                            // With a 12-pixel font this line ends at x 98, the same 14-pixel width
                            // as the underline under "是".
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
                    // firstRound makes this summary run once per clear. That way the kill bonus of
                    // killCount * 20 is added to highScore only once, and the stage images are
                    // released only once.
                    if (firstRound) {
                        render(g);
                        firstRound = false;
                        releaseImages();
                        // Worked example: elapsedTime2 = 125000 gives 2 minutes and sec = 5, shown
                        // as "2:05".
                        long sec = elapsedTime2 % 60000 / 1000;
                        g.setColor(14336122);
                        g.drawString("胜利过关", 64, 20, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("本关得分 " + bonus, 16, 36, Graphics.TOP | Graphics.LEFT);
                        g.drawString("总计得分 " + highScore, 16, 50, Graphics.TOP | Graphics.LEFT);
                        g.drawString("杀敌数量 " + killCount, 16, 64, Graphics.TOP | Graphics.LEFT);
                        g.drawString("过关时间 " + elapsedTime2 / 60000 + ":" + (sec < 10 ? "0" : "") + sec, 16,
                                78, Graphics.TOP | Graphics.LEFT);
                        g.drawString("奖励分数 " + killCount * 20, 16, 92, Graphics.TOP | Graphics.LEFT);
                        highScore += killCount * 20;
                        tick = 0;
                        comboCount = 0;
                    }
                    // tick was reset to 0 above, so this waits until tick passes 30. Stages below
                    // 6 advance. animSeq[0] keeps the highest stage reached and is saved only when
                    // it grows. Stage 6 is the last stage and shows the ending text instead.
                    if (tick > 30) {
                        if (stage < 6) {
                            stage++;
                            if (stage > animSeq[0]) {
                                animSeq[0] = stage;
                                saveProgress();
                            }
                            animating = true;
                            combo = 0;
                            // Enters the stage intro in state 110 with the wipe progress in combo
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
                    switch (lives2) {
                        case 0: {
                            // 程序封面画面
                            colorPhase += speed * 20;
                            if (colorPhase >= 255) {
                                colorPhase = 255;
                                speed = -1;
                            }
                            if (colorPhase <= 0) {
                                colorPhase = 0;
                                speed = 1;
                            }
                            g.setColor(255, colorPhase, 0);
                            g.fillRect(0, 0, 128, 128);// 渐变效果
                            if (backImage == null)
                                backImage = loadImage("/fengmian.png");
                            g.drawImage(backImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                            directGraphics.setARGBColor(0xffffffff);

                            // combo2 cycles 0 to 3, stepping every 4 ticks, so the two stripe
                            // groups move apart and back together. A leftover value above 3 is
                            // reset on its next step.
                            if (tick % 4 == 0) {
                                combo2++;
                                if (combo2 > 3)
                                    combo2 = 0;
                            }
                            drawStripes(g, 110 + combo2, 105, 6, -1);
                            drawStripes(g, 48 - combo2, 105, 6, 1);
                            g.setColor(0x000000);
                            // Black copies at four one-pixel offsets under the white text give it
                            // an outline.
                            g.drawString(menuItems[armor], 79, 99, Graphics.HCENTER | Graphics.TOP);
                            g.drawString(menuItems[armor], 81, 99, Graphics.HCENTER | Graphics.TOP);
                            g.drawString(menuItems[armor], 80, 98, Graphics.HCENTER | Graphics.TOP);
                            g.drawString(menuItems[armor], 80, 100, Graphics.HCENTER | Graphics.TOP);
                            // setColor uses only the low 24 bits, so this is white.
                            g.setColor(0xfffffff);
                            g.drawString(menuItems[armor], 80, 99, Graphics.HCENTER | Graphics.TOP);

                            if (cursorImage == null)
                                cursorImage = loadImage("/imy.png");
                            g.drawImage(cursorImage, 126, 2, Graphics.RIGHT | Graphics.TOP);

                            drawConfirmButton(g, 128);
                            break;
                        }
                        case 1: {
                            // 程序最高分排行画面
                            g.drawString("最高分", 64, 15, Graphics.HCENTER | Graphics.TOP);
                            for (byte si = 0; si < 5; si++) {
                                // Rows fall at y 32, 44, 56, 68 and 80, one for each of the five
                                // stored scores.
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

                            // dirty picks the focused row. True focuses auto-fire
                            // (settingsRecord[1]) and false focuses sound (settingsRecord[0]). The
                            // focused row underlines and blinks its current value, while the other
                            // row shows both choices plainly.
                            if (dirty) {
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
                        case 3: {
                            // 程序帮助画面
                            	pauseTicks= 20;
                                switch (helpPage) {
                                    case 0:
                                        g.drawString("游戏说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("画面左上方显示 ", pauseTicks, 26, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("了本次游戏的分", pauseTicks, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("数、苍龙的生命", pauseTicks, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("、保险次数，每", pauseTicks, 62, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("条生命里只可以", pauseTicks, 74, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("使用三次保险 “", pauseTicks, 86, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("群龙乱舞 ”；右", pauseTicks, 98, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 1:
                                        g.drawString("游戏说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("上方依次显示了", pauseTicks, 26, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("苍龙的血槽、技", pauseTicks, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("能槽、嗜血槽，", pauseTicks, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("其中技能槽分三", pauseTicks, 62, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("段，决定了龙的", pauseTicks, 74, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("特技“龙炎”的", pauseTicks, 86, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("三级威力；嗜血", pauseTicks, 98, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 2:
                                        g.drawString("游戏说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("槽则决定了龙的", pauseTicks, 26, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("进化，杀敌可以", pauseTicks, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("增加嗜血度，蓄", pauseTicks, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("满后龙会进化，", pauseTicks, 62, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("攻击方式威力都", pauseTicks, 74, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("会加强，但一段", pauseTicks, 86, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("时间后会退化。", pauseTicks, 98, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 3:
                                        g.drawString("游戏说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("苍龙身形巨大，", pauseTicks, 26, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("但只有颈部被击", pauseTicks, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("中才会掉血，请", pauseTicks, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("玩家自行体会。", pauseTicks, 62, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 4:
                                        g.drawString("操作说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("向上键/2:向上", pauseTicks, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("向下键/8:向下", pauseTicks, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("向左键/4:向左", pauseTicks, 62, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("向右键/6:向右", pauseTicks, 74, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 5:
                                        g.drawString("操作说明", 35, 8, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("1键:群龙乱舞", pauseTicks, 38, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("7键:龙炎", pauseTicks, 50, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("9键:发射子弹", pauseTicks, 62, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("#键:自动发射", pauseTicks, 74, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("*键:音效开关", pauseTicks, 86, Graphics.TOP | Graphics.LEFT);
                                        break;

                                }
                                // helpPage is expected to stay between 0 and 5, matching the "/6"
                                // page count.
                                g.drawString((helpPage + 1) + "/6", 58, 115, Graphics.TOP | Graphics.LEFT);

                            drawBackButton(g, 128);
                            break;
                        }
                        case 5: {
                            fillBlack(g);
                            String[] strresault = {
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

                            for (int i = 0; i < strresault.length; i++) {
                                g.setColor(0xffff00);
                                g.drawString(strresault[i], 1, 4 + i * 13, Graphics.TOP | Graphics.LEFT);
                            }
                            drawBackButton(g, 128);
                            break;
                        }
                    }
                    break;
                case 70:
                    drawWelcome(g);
                    break;
                case 71:
                    drawWelcome(g);
                    break;
                case 80:
                    drawMainMenu(g);
                    break;
                case 90:// 斗技场过关 比较过关时间
                    if (firstRound) {
                        render(g);
                        firstRound = false;
                        releaseImages();
                        g.setColor(14336122);
                        g.drawString("胜利过关", 64, 20, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("以前最短记录 " + highScore2 / 60000L + ":" + highScore2 % 60000L / 1000L,
                                16, 50, Graphics.TOP | Graphics.LEFT);
                        g.drawString("您的过关时间 " + elapsedTime2 / 60000L + ":" + elapsedTime2 % 60000L / 1000L,
                                16, 64, Graphics.TOP | Graphics.LEFT);
                        // Only a strictly shorter time replaces the record and is saved.
                        // highScore2 starts at 1000000 ms, shown as 16:40, so any clear faster
                        // than that beats the starting value.
                        if (elapsedTime2 < highScore2) {
                            g.drawString("您已经打破记录", 16, 78, Graphics.TOP | Graphics.LEFT);
                            highScore2 = elapsedTime2;
                            saveBestTime();
                        }
                        tick = 0;
                        comboCount = 0;
                        drawConfirmButton(g, 128);
                    }
                    break;
                case 99:// 异常信息
                    g.setColor(0xff0000);
                    g.drawString(";Err=" + animTimer, 0, 20, Graphics.TOP | Graphics.LEFT);
                    g.drawString(errorLog, 0, 40, Graphics.TOP | Graphics.LEFT);
                    break;
                case 100:// 排行榜 输入名字画面
                    render(g);
                    pauseTicks = 48;
                    int strx = 25;
                    g.setColor(14336122);
                    // With a 12-pixel font this is (116 >> 3) + 10 = 24.
                    g.drawString("恭喜", 64, ((128 - font.getHeight()) >> 3) + 10, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("您打破高分记录", 20, 42, Graphics.TOP | Graphics.LEFT);
                    g.drawString("方向键更换字母", 20, 84, Graphics.TOP | Graphics.LEFT);
                    g.drawString("输入姓名 ", 20, 70, Graphics.TOP | Graphics.LEFT);
                    for (byte si = 0; si < 3; si++) {
                        // With strx at 25 and the 48 offset, the three letters sit at x 73, 83 and
                        // 93. The underline marks nameCursor, so nameCursor must stay between 0
                        // and 2.
                        g.drawChar(nameChars[si], strx + pauseTicks + si * 10, 70, Graphics.TOP | Graphics.LEFT);
                    }
                    g.drawString("本次得分 " + lastScore, 20, 56, Graphics.TOP | Graphics.LEFT);
                    g.drawString("按左键保存得分", 20, 98, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffffff);
                    if (tick % 6 <= 2)
                        g.drawLine(strx + pauseTicks + nameCursor * 10 - 2, 70 + 12, strx + pauseTicks + nameCursor * 10 + 10, 70 + 12);
                    drawConfirmButton(g, 128);
                    break;
                case 110:// 进入下一关 提示关号和内容
                    render(g);
                    g.setColor(14336122);
                    // Names sit at even indexes and are read with stage * 2. Stage 1 gives "第一关 ",
                    // stage 7 gives "斗技场 " and stage 0 gives an empty string. A stage above 7
                    // reads past the array and ends on the error screen.
                    String[] stage2={"","","第一关 ","","第二关 ","","第三关 ","",
                    		"第四关 ","","第五关 ","","第六关 ","","斗技场 ",""};
                    g.drawString(stage2[stage*2], 64, 20, Graphics.HCENTER | Graphics.TOP);
                    if (stage == 7) {
                        g.drawString("关主连战，挑战", 64, 50, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("玄武，石怪，大蛇", 64, 68, Graphics.HCENTER | Graphics.TOP);
                    }

                    Image smallBack = null;
                    animTick = 0;
                    // drawWipe's result is stored back in combo, so the wipe progress carries over
                    // between frames.
                    if (animating)
                        combo = drawWipe(g, 0, combo, 2);

                    break;
            }
        } catch (Exception engineError) {
            // state is read before it is replaced, so the log records which screen failed. State
            // 99 then shows the log together with animTimer.
            errorLog = "pg" + state + "err" + animTimer + engineError.toString();
            state = 99;
            engineError.printStackTrace();
        }

    }
}
