import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {

    private int animTimer;
    private String errorLog;

    private DirectGraphics directGraphics;

    // 瓦片地图
    private TileMap player = null;

    private short state;        // 当前游戏状态
    private byte subState;      // 子状态
    private int stateTimer = 0;         // 场景帧计时器
    private short fadeIndex = 0;

    private byte speed = 1;
    private Image backImage = null;
    private byte inputCooldown = 0;
    private boolean running = true;

    private byte armor;
    private byte stage = 0;

    // ==================== 记录存储 ====================
    private int[] highScores = {200, 100, 50, 40, 20};
    private String[] highScoreNames = {"WWW", "WWW", "WWW", "WWW", "WWW"};
    private char[] nameChars = {'W', 'W', 'W'};
    private RecordStore recordStore;
    private byte[] settingsRecord = {1, 1};
    private long highScore2 = 1000000;
    private byte[] animSeq = {1, 1};
    private short fadeFrame = 0;

    private int[][] sprites;
    private short[] levelData;
    private int lastScore = 0;

    private byte flag = 1;
    private byte alive = 0;
    private byte pendingMode = 0;

    private short combo = 0;
    private short textIndex;
    private boolean animating = false;
    private short monsterIndex;

    private byte[][] spriteSizes = {
        {10, 8, 5, 5},
        {14, 12, 6, 6},
        {22, 7, 7, 7}
    };

    private Image[] backgroundImages = null;
    private Image[] bulletImages = null;
    private Image[] tileImages = null;
    private Image[] effectImages = null;

    private boolean boostUsed = false;
    private int highScore = 32000;
    private int tick = 0;
    private int elapsed = 0;

    private boolean musicOn = true;
    // 菜单当前选中项（从1开始）
    private byte chapter = 1;
    private boolean allKilled = false;
    private byte lives = 3;
    Image cacheImage = null;
    Image backIcon = null;
    private byte fadeTimer = 0;
    private boolean fadeActive = false;
    private short fadeStep = 0;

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
                // Joined in the same order as the scores, for example five 3-letter names give a
                // 15-character string.
                nameStr = nameStr + highScoreNames[i];
            }
            dos.writeUTF(nameStr);
            data = bos.toByteArray();
            if (create) {
                // Record IDs follow this add order, so scores are 1, settings 2, the long value 3
                // and animSeq 4; loadRecords reads them by those numbers.
                recordStore.addRecord(data, 0, data.length);
                recordStore.addRecord(settingsRecord, 0, settingsRecord.length);
                ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                DataOutputStream dos2 = new DataOutputStream(bos2);
                dos2.writeLong(highScore2);
                data = bos2.toByteArray();
                recordStore.addRecord(data, 0, data.length);
                recordStore.addRecord(animSeq, 0, animSeq.length);
                dos2.close();
                bos2.close();
            } else {
                // Only the scores record is rewritten; settings, the long value and animSeq keep
                // their stored bytes.
                recordStore.setRecord(1, data, 0, data.length);
            }
            dos.close();
            bos.close();
        } catch (Exception e) {
            // A failed write is only printed, and the records already added stay in the store.
            System.out.println(new StringBuffer().append("initRecordStore").append(e).toString());
        }
    }

    /**
     * 从RecordStore读取最高分和设置，记录为空时先写入默认值
     */
    private void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("long", true);
            // animTimer holds the record count found when the store is opened.
            animTimer = recordStore.getNumRecords();
            // An empty store gets the default records first, so the reads of IDs 1 to 4 below have
            // data.
            if (recordStore.getNumRecords() == 0) {
                initRecords(true);
            }
            byte[] data = null;
            data = recordStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            for (byte i = 0; i < 5; i = (byte) (i + 1)) {
                highScores[i] = dis.readInt();
            }
            String nameStr = dis.readUTF();
            for (byte i2 = 0; i2 < 5; i2 = (byte) (i2 + 1)) {
                // Names are stored as one joined string and split every 3 characters, so each name
                // must be exactly 3 characters or every later name shifts.
                highScoreNames[i2] = nameStr.substring(i2 * 3, (i2 * 3) + 3);
            }
            settingsRecord = recordStore.getRecord(2);
            data = recordStore.getRecord(3);
            ByteArrayInputStream bais2 = new ByteArrayInputStream(data);
            DataInputStream dis2 = new DataInputStream(bais2);
            highScore2 = dis2.readLong();
            animSeq = recordStore.getRecord(4);
            dis.close();
            bais.close();
            dis2.close();
            bais2.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将新成绩放入排行榜并保存
     */
    private void resetRecordStore() {
        // The new entry overwrites the last slot, which holds the lowest score after sorting, and
        // the sort then moves it into place.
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
        if (cacheImage == null) {
            cacheImage = loadImage("/queding.png");
        }
        g.drawImage(cacheImage, 1, bottom - 1, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * 返回按钮（右下角）
     */
    private void drawBackButton(Graphics g, int bottom) {
        if (backIcon == null) {
            backIcon = loadImage("/fanhui.png");
        }
        // Anchored at the right edge, x 127, one pixel above the given bottom.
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
        // Centres the box on the 128 by 128 screen, giving x 30 and y 21.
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
        int cursorY = (128 - boxH) / 2 + 7 + ((chapter - 1) * 18);
        drawMenuCursor(g, cursorY);

        g.setColor(0x000000);

        // 绘制4个菜单项
        String[] menuItems = {"\u7ee7    \u7eed", "\u4e3b\u83dc\u5355", "\u5e2e    \u52a9", "\u9000    \u51fa"};
        for (byte i = 0; i < 4; i++) {
            // Items start at 31 and are 18 pixels apart, matching the cursor step.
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
        // A 62-pixel cursor centred on the 128-pixel screen gives x 33.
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

        if (player != null) {
            player.paint(g);
        }
        if (stateTimer < 300) {
            player.scrollBy(-1);
            for (byte i = 0; i < 25; i = (byte) (i + 1)) {
                // A value of -1 in column 4 marks an unused slot, which is neither drawn nor
                // moved.
                if (sprites[i][4] != -1) {
                    // Types below 3 use the tile image at base plus frame; other types draw fixed
                    // effect-image groups chosen by base 0, 4 or 7.
                    if (sprites[i][15] < 3) {
                        g.drawImage(tileImages[sprites[i][2] + sprites[i][5]], sprites[i][0], sprites[i][1], 20);
                    } else if (sprites[i][2] == 0) {
                        g.drawImage(effectImages[sprites[i][2]], sprites[i][0] + 12, sprites[i][1], 20);
                        g.drawImage(effectImages[sprites[i][2] + 1], sprites[i][0], sprites[i][1], 20);
                        g.drawImage(effectImages[sprites[i][2] + 2], sprites[i][0] + 14, sprites[i][1] + 8, 20);
                    } else if (sprites[i][2] == 4) {
                        g.drawImage(effectImages[sprites[i][2]], sprites[i][0], sprites[i][1] + 10, 20);
                        g.drawImage(effectImages[sprites[i][2] + 1], sprites[i][0] + 9, sprites[i][1] + 17, 20);
                        g.drawImage(effectImages[sprites[i][2] + 2], sprites[i][0] + 7, sprites[i][1], 20);
                    } else if (sprites[i][2] == 7) {
                        g.drawImage(effectImages[sprites[i][2]], sprites[i][0], sprites[i][1], 20);
                    }

                    // Every 10th frame the animation frame advances and wraps to 0 after the
                    // maximum in column 6.
                    if (stateTimer % 10 == 1) {
                        sprites[i][5]++;
                        if (sprites[i][5] > sprites[i][6]) {
                            sprites[i][5] = 0;
                        }
                    }
                    // x moves left one pixel every second frame, and y takes one drift step every
                    // fifth frame.
                    if (stateTimer % 2 == 1) {
                        sprites[i][0]--;
                    }
                    if (stateTimer % 10 == 1) {
                        // The new vertical drift leans down above y 40 and up below y 50, keeping
                        // sprites near that band.
                        sprites[i][11] = randomInt(3) - 1;
                        if (sprites[i][1] < 40) {
                            sprites[i][11]++;
                        }
                        if (sprites[i][1] > 50) {
                            sprites[i][11]--;
                        }
                    }
                    if (stateTimer % 5 == 1) {
                        sprites[i][1] += sprites[i][11];
                    }
                }
            }

            drawCurtain(g, 26, 86);
            if (stateTimer > 100) {
                drawStoryText(g, 0, 3, 20);
            }
            drawBackButton(g, 128);
        } else {
            if (stateTimer < 335) {
                g.setColor(0x000000);
                player.scrollBy(-1);
                tick++;
                // While tick grows, the top and bottom bars close one pixel per frame each from
                // the 26/86 curtain lines.
                g.fillRect(0, 0, 128, 26 + tick);
                g.fillRect(0, 86 - tick, 128, 128);
            } else if (stateTimer < 370) {
                g.setColor(0x000000);
                player.scrollBy(1);
                tick--;
                g.fillRect(0, 0, 128, 26 + tick);
                g.fillRect(0, 86 - tick, 128, 128);
                // Tile and effect images are dropped and collected before the next image set
                // loads, so both sets are never held at once.
                if (stateTimer == 335) {
                    tileImages = null;
                    effectImages = null;
                    System.gc();
                    loadBulletImages();
                    loadBackgrounds();
                } else if (stateTimer == 369) {
                    // The walk-in starts just off the left edge and advances one pixel per frame
                    // until the clamp at 30.
                    tick = -15;
                    textIndex = 0;
                }
            } else if (stateTimer < 450) {
                player.scrollBy(1);
                tick++;
                if (tick > 30) {
                    tick = 30;
                }
                drawWalkFrame(g, tick, 50);
                drawCurtain(g, 26, 86);
                drawStoryText(g, 4, 6, 20);
                if (stateTimer == 449) {
                    // The orbs start at the right edge and slide left one pixel per frame to rest
                    // at 80.
                    tick = 128;
                    textIndex = 0;
                }
            } else if (stateTimer < 750) {
                tick--;
                if (tick < 80) {
                    tick = 80;
                }
                drawWalkFrame(g, 30, 50);
                drawRotatingOrbs(g, tick, 50, stateTimer);
                drawCurtain(g, 26, 86);
                if (stateTimer > 480) {
                    drawStoryText(g, 7, 32, 10);
                }
                if (stateTimer == 749) {
                    tick = 0;
                }
            } else if (stateTimer < 1000) {
                drawWalkFrame(g, 30, 50);
                drawRotatingOrbs(g, 80, 50, stateTimer);
                drawCurtain(g, 26, 86);
                tick += 8;
                if (tick < 255) {
                    // tick shifted into the alpha byte over black; it rises 8 per frame, and this
                    // branch stops before 255 so alpha never wraps into the sign bit.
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

        // textIndex never goes below startIdx; it advances one line every speed frames, and past
        // endIdx nothing is drawn.
        if (textIndex <= startIdx) {
            textIndex = (short) startIdx;
        }
        if (stateTimer % speed == 0) {
            textIndex = (short) (textIndex + 1);
        }
        if (textIndex <= endIdx) {
            // Column 0 picks the colour: "1" draws yellow, anything else white.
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
        
        // When the lower bar reaches the screen bottom, the back button is drawn at the upper
        // curtain line instead.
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
        // Twelve offsets 30 degrees apart; the phase moves every 2 frames, so one turn takes 24
        // frames. For example, timer 10 gives phase 5.
        int phase = (timer % 24) / 2;
        g.drawImage(backgroundImages[26], offsets[phase][0] + cx, offsets[phase][1] + cy, Graphics.HCENTER | Graphics.VCENTER);
        // The three orbs are 4 steps, or 120 degrees, apart; with phase 5 they use offsets 5, 9
        // and 1.
        g.drawImage(backgroundImages[27], offsets[(phase + 4) % 12][0] + cx, offsets[(phase + 4) % 12][1] + cy, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(backgroundImages[28], offsets[(phase + 8) % 12][0] + cx, offsets[(phase + 8) % 12][1] + cy, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * 绘制走路帧动画
     */
    private void drawWalkFrame(Graphics g, int x, int y) {
        // A six-frame cycle shows each of the three images for two frames, with a random vertical
        // jitter.
        if (stateTimer % 6 <= 1) {
            g.drawImage(bulletImages[0], x, y + randomInt(2), 20);
        } else if (stateTimer % 6 <= 3) {
            g.drawImage(bulletImages[1], x, y + randomInt(2), 20);
        } else if (stateTimer % 6 <= 5) {
            g.drawImage(bulletImages[2], x, y + randomInt(2), 20);
        }
    }

    /**
     * 初始化地图和物品
     */
    private void startGame2() {
        loadPlayerImages();
        // Tile images 4 to 11 are released after the player images load; slots 0 to 3 are kept.
        for (int i = 4; i <= 11; i++) {
            tileImages[i] = null;
        }
        loadMonsterImages();
        player = new TileMap();
        player.resetDrawState();
        player.setup(128, 128, 64, 8, 16, 16, 2, 800, 0);
        player.createTileImages(16, 16, 16);
        player.loadMap();

        textIndex = 0;
        int offset = 90;
        spawnItem(0, offset);
        spawnItem(2, offset + 1);
        spawnItem(2, offset + 5);
        spawnItem(2, offset + 6);
        spawnItem(0, offset + 2);
        spawnItem(4, offset + 3);
        spawnItem(7, offset + 4);
    }

    /**
     * 开始屏幕震动，持续指定帧数
     */
    private void startFade(int duration) {
        fadeActive = true;
        fadeTimer = (byte) duration;
    }

    /**
     * 应用屏幕震动效果
     */
    private void applyShake(Graphics g) {
        int dx = 0;
        int dy = 0;
        // fadeTimer is a byte, so a startFade duration above 127 wraps negative and the shake ends
        // on the first frame.
        fadeTimer = (byte) (fadeTimer - 1);
        // Each call shifts the translation by -1 or +1 depending on tick's parity; the shift adds
        // to earlier calls until the reset below.
        int offset = ((tick % 2) * 2) - 1;
        dy = offset;
        g.translate(dx, dy);
        if (fadeTimer < 0) {
            // Cancels the whole accumulated translation, not just this frame's offset.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            fadeActive = false;
        }
    }

    /**
     * 回到标题
     */
    private void resetToTitle() {
        releaseImages();
        clearTables();
        highScore = 0;
        state = 60;
        armor = 0;
    }

    /**
     * 释放图片内存
     */
    private void releaseImages() {
        // Only references are dropped; each image set must be loaded again before it is drawn.
        backgroundImages = null;
        bulletImages = null;
        tileImages = null;
        effectImages = null;
        player = null;
        System.gc();
    }

    /**
     * 启动章节
     */
    private void startChapter(byte chapterIndex) {
        animating = true;
        combo = 0;
        stage = chapterIndex;
        releaseImages();
        state = 110;
    }

    /**
     * 返回标题画面并重置游戏
     */
    private void showTitle() {
        flag = 1;
        allKilled = false;
        highScore = 0;
        releaseImages();
        resetGame();
        backImage = loadImage("/fengmian.png");
        state = 60;
        subState = 0;
        armor = 0;
    }

    /**
     * 显示结算界面，成绩进入排行榜时转入输入名字的状态
     */
    private void showResultScreen() {
        inputCooldown = 4;
        tick = 0;
        // Captured before resetGame so the result and the ranking check use the score from the
        // finished run.
        lastScore = highScore;
        releaseImages();
        boostUsed = false;
        backImage = loadImage("/fengmian.png");
        // Slot 4 holds the lowest kept score; only a higher score goes to name entry (state 100).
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
        // fadeStep is shared with fadeStripes, so only one of the two fades can run at a time.
        fadeStep = (short) (fadeStep + 1);
        // Alpha is 15 per step in the top byte, so step 15 draws at alpha 225 and ends the fade.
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
        // 0xFF000000 is opaque black and each step removes 0x08 of alpha, so step 1 gives alpha
        // 247 and step 30 gives 15.
        directGraphics.setARGBColor((-16777216) - (fadeStep * 134217728));
        g.fillRect(64, 0, 64, 128);
        // Leaves the ARGB colour fully transparent; later drawing must set its own colour.
        directGraphics.setARGBColor(0);
        if (fadeStep >= 30) {
            fadeStep = 0;
            return true;
        }
        return false;
    }

}
