import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    private Background background = null;
    private short state;
    private int score = 0;
    private Image image;
    private byte stage = 0;
    private byte playerHeight;
    private int[][] sprites;
    private int bonus = 0;
    private byte flag = 1;
    private byte mode = 1;
    private boolean paused = false;
    private short textIndex; // 对话索引
    private byte doFlag = 0; // 过场动画步骤
    private int counter = 0;
    private short charPtr;
    private byte[][] sizeTable = {{10, 8, 5, 5}, {14, 12, 6, 6}, {22, 7, 7, 7}};
    private byte lives = 2;
    private short gauge = 0;
    private int tick = 0;
    private boolean gameOver2 = false;
    private boolean stateChanged = true;
    private boolean active = true;
    private short eventTimer = 0;
    private short fadeStep = 0; // 淡入淡出帧

    /**
     * Closes black bars on the 128-pixel screen: the top bar grows down to i and the bottom bar
     * grows up to j, spd pixels per call. With spd 2, i 0 and j 98, it finishes on the 15th call
     * (128 - 15 * 2 = 98).
     */
    private boolean wipeClose(Graphics g, int spd, int i, int j) {
    	g.setColor(0);
		g.fillRect(0, 0, 128, Math.min(fadeStep * spd, i));
		g.fillRect(0, Math.max(128 - fadeStep * spd, j), 128, 128);
		fadeStep++;
		// fadeStep is reset only on completion, so the next wipe starts from zero.
		if (fadeStep * spd >= i && 128 - fadeStep * spd <= j) {
			fadeStep = 0;
			return true;
		}
		return false;
    }
    /**
     * Reverse of wipeClose: the bars start at i and j and retreat to the screen edges. With spd 1,
     * i 30 and j 98, it takes 30 calls (30 - 30 = 0, 98 + 30 = 128).
     */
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
    	// fadeToBlack is called only once lives are gone, because && skips it otherwise.
    	if (lives <= 0 && fadeToBlack(g)) {
    		if (stage != 7) {
    			state = 40;
    			stateChanged = true;
    		} else {
    			finishGame();
    		}
    	}
    }

    /**
     * Runs one step of the current stage's cutscene per call, with doFlag as the step counter.
     * active is cleared on every call and is set again only by resetStep or endScene.
     */
    private void updateStage(Graphics g) {
        active = false;
        switch (stage) { // 过场动画
        case 1:
        	if (doFlag == 0) {
        		changeSceneState(4);
        		doFlag++;
        	} else if (doFlag == 1) {
        		// Each call advances a motion. With &&, moveCamera starts only after moveSprite
        		// has arrived; stage 4 calls them in the opposite order.
        		if (moveSprite((128 - sprites[charPtr][8]) * 10, (128 - sprites[charPtr][9]) * 5, 3 * 10)
        				&& moveCamera(21, (128 - playerHeight) / 2, 3)) {
        			doFlag++;
        		}
        	} else if (doFlag == 2) {
        		if (wipeClose(g, 2, 0, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 3) {
        		// The curtain uses the same bounds as the finished wipe, so the bars stay in place
        		// while the dialogue is shown.
        		drawCurtain(g, 0, 98);
				doFlag++;
				textIndex = -2;
        	} else if (doFlag == 4) {
        		drawCurtain(g, 0, 98);
        		// The dialogue is drawn after the curtain, so the text sits on top of the bars.
        		if (!drawDialogue(g, 0, 12, 20, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 5) {
            	if (wipeOpen(g, 2, 0, 98)) {
            		doFlag++;
            	}
        	} else if (doFlag == 6) {
        		resetStep();
        		// No branch handles 7, so the cutscene does nothing at this step until doFlag
        		// becomes 10.
        		doFlag = 7;
        	} else if (doFlag == 10) {
        		if (moveSprite(960, (128 - sprites[charPtr][9]) * 5, 3 * 10)
        				&& moveCamera(21, (128 - playerHeight) / 2, 3)) {
        			doFlag++;
        		}
        	} else if (doFlag == 11) {
        		if (wipeClose(g, 2, 0, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 12) {
        		drawCurtain(g, 0, 98);
        		if (!drawDialogue(g, 13, 15, 20, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 13) {
        		// 1280 is the 128-pixel width times the factor 10 used in the other targets. The
        		// sprite entry changes only once it gets there.
        		if (moveSprite(1280, (128 - sprites[charPtr][9]) * 10 / 2, 3 * 10)) {
            		sprites[charPtr][4] = -1;
        			doFlag++;
        		}
        	} else if (doFlag == 14) {
        		if (moveCamera(128, (128 - playerHeight) / 2, 3)) {
        			doFlag++;
        		}
        	} else if (doFlag == 15) {
        		if (fadeToBlack(g)) {
        			doFlag++;
        		}
        	} else if (doFlag == 16) {
        		endScene(g);
        	}
            break;
        case 2:
        	if (doFlag == 0) {
        		spawnItem(5, 11);
        		spawnItem(5, 11);
        		spawnItem(5, 11);
        		spawnItem(5, 11);
        		clearTargets();
        		doFlag++;
        	} else if (doFlag == 1) {
        		if (moveCamera(21, (128 - playerHeight) / 2, 3)) {
        			doFlag++;
            	}
        	} else if (doFlag == 2) {
            	if (wipeClose(g, 2, 30, 98)) {
            		doFlag++;
            	}
        	} else if (doFlag == 3) {
        		drawCurtain(g, 30, 98);
				doFlag++;
				textIndex = -2;
        	} else if (doFlag == 4) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 16, 23, 20, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 5) {
            	if (wipeOpen(g, 2, 30, 98)) {
            		doFlag++;
            	}
        	} else if (doFlag == 6) {
        		resetStep();
        		doFlag++;
        	} else if (doFlag == 7) {
        		spawnItem(5, 11);
        		spawnItem(5, 11);
        		spawnItem(5, 11);
        		spawnItem(5, 11);
        		resetStep();
        		doFlag = 10;
        	} else if (doFlag == 10) {
        		if (fadeToBlack(g)) {
                	doFlag++;
        		}
        	} else if (doFlag == 11) {
        		endScene(g);
        	}
            break;
        case 3:
        	if (doFlag == 0) {
        		spawnItem(8, 11);
        		spawnItem(8, 11);
        		spawnItem(8, 11);
        		spawnItem(8, 11);
        		clearTargets();
        		doFlag++;
        	} else if (doFlag == 1) {
        		if (moveCamera(21, (128 - playerHeight) / 2, 3)) {
        			doFlag++;
            	}
        	} else if (doFlag == 2) {
            	if (wipeClose(g, 2, 30, 98)) {
            		doFlag++;
            	}
        	} else if (doFlag == 3) {
        		drawCurtain(g, 30, 98);
				doFlag++;
				textIndex = -2;
        	} else if (doFlag == 4) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 24, 32, 20, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 5) {
            	if (wipeOpen(g, 1, 30, 98)) {
            		doFlag++;
            	}
        	} else if (doFlag == 6) {
        		resetStep();
        		doFlag = 10;
        	} else if (doFlag == 10) {
        		spawnItem(8, 11);
        		spawnItem(8, 11);
        		spawnItem(8, 11);
        		spawnItem(8, 11);
        		doFlag++;
        	} else if (doFlag == 11) {
        		resetStep();
        		doFlag++;
        	} else if (doFlag == 12) {
        		if (moveCamera(128, (128 - playerHeight) / 2, 3)) {
            		doFlag++;
        		}
        	} else if (doFlag == 13) {
        		if (fadeToBlack(g)) {
                	doFlag++;
        		}
        	} else if (doFlag == 14) {
        		endScene(g);
        	}
            break;
        case 4:
        	if (doFlag == 0) {
        		changeSceneState(4);
        		doFlag++;
        	} else if (doFlag == 1) {
        		if (moveCamera(21, (128 - playerHeight) / 2, 3)
        				&& moveSprite((128 - sprites[charPtr][8]) * 10, (128 - sprites[charPtr][9]) * 5, 3 * 10)) {
        			doFlag++;
        		}
        	} else if (doFlag == 2) {
            	if (wipeClose(g, 2, 30, 98)) {
            		doFlag++;
            	}
        	} else if (doFlag == 3) {
        		drawCurtain(g, 30, 98);
				doFlag++;
				textIndex = -1;
        	} else if (doFlag == 4) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 33, 34, 20, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 5) {
            	if (wipeOpen(g, 1, 30, 98)) {
            		doFlag++;
            	}
        	} else if (doFlag == 6) {
        		resetStep();
        		doFlag = 7;
        	} else if (doFlag == 10) {
        		if (moveCamera(21, (128 - playerHeight) / 2, 3)) {
            		doFlag++;
        		}
        	} else if (doFlag == 11) {
            	if (wipeClose(g, 2, 30, 98)) {
            		doFlag++;
            		textIndex = -2;
            	}
        	} else if (doFlag == 12) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 35, 36, 20, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 13) {
        		drawCurtain(g, 30, 98);
        		if (moveCamera(128, (128 - playerHeight) / 2, 3)) {
        			doFlag++;
        		}
        	} else if (doFlag == 14) {
        		drawCurtain(g, 30, 98);
        		if (fadeToBlack(g)) {
        			doFlag++;
        		}
        	} else if (doFlag == 15) {
        		endScene(g);
        	}
            break;
        case 5:
        	if (doFlag == 0) {
        		changeSceneState(0);
        		doFlag++;
        	} else if (doFlag == 1) {
        		// While the sprite is still moving, the level scrolls by flag. flag is set to 0 at
        		// step 6.
        		if (!moveSprite(810, 830, flag * 10)) {
    				background.scrollLevelBy(flag);
        		} else if (moveCamera(21, 128 - playerHeight * 2, 3)) {
            		doFlag++;
        		}
        	} else if (doFlag == 2) {
            	if (wipeClose(g, 2, 40, 128)) {
            		doFlag++;
            	}
        	} else if (doFlag == 3) {
        		drawCurtain(g, 40, 128);
				doFlag++;
				textIndex = -1;
        	} else if (doFlag == 4) {
        		drawCurtain(g, 40, 128);
        		// Text at y 20 falls inside the 40-pixel top curtain.
        		if (!drawDialogue(g, 37, 42, 20, 20)) {
        			doFlag++;
        		}
        	} else if (doFlag == 5) {
            	if (wipeOpen(g, 1, 40, 128)) {
            		doFlag++;
            	}
        	} else if (doFlag == 6) {
        		flag = 0;
        		resetStep();
        		doFlag = 7;
        	} else if (doFlag == 10) {
        		if (moveSprite(960, (128 - sprites[charPtr][9]) * 10 / 2, 3 * 10)
        				&& moveCamera(21, (128 - playerHeight) / 2, 3)) {
        			doFlag++;
        		}
        	} else if (doFlag == 11) {
        		if (wipeClose(g, 2, 30, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 12) {
        		drawCurtain(g, 30, 98);
        		if (moveSprite(1280, (128 - sprites[charPtr][9]) * 10 / 2, 3 * 10)) {
            		sprites[charPtr][4] = -1;
        			doFlag++;
        		}
        	} else if (doFlag == 13) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 43, 43, 20, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 14) {
        		if (fadeToBlack(g)) {
        			doFlag++;
        		}
        	} else if (doFlag == 15) {
        		endScene(g);
        	}
            break;
        case 6:
        	if (doFlag == 0) {
        		changeSceneState(0);
        		doFlag++;
        	} else if (doFlag == 1) {
        		if (moveSprite(810, 830, 2 * 10)) {
        			doFlag++;
        			resetStep();
        		}
        	} else if (doFlag == 2) {
        		gameOver2 = false;
        		changeSceneState(7);
        		doFlag++;
        	} else if (doFlag == 3) {
        		if (moveCamera(21, 2 * playerHeight, 3)) {
        			doFlag++;
        		}
        	} else if (doFlag == 4) {
            	if (wipeClose(g, 2, 0, 88)) {
            		doFlag++;
            	}
        	} else if (doFlag == 5) {
        		drawCurtain(g, 0, 88);
				doFlag++;
				textIndex = -1;
        	} else if (doFlag == 6) {
        		drawCurtain(g, 0, 88);
        		// Text at y 98 falls inside the bottom curtain, which starts at 88.
        		if (!drawDialogue(g, 44, 58, 20, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 7) {
            	if (wipeOpen(g, 1, 0, 88)) {
            		doFlag++;
            	}
        	} else if (doFlag == 8) {
        		flag = 0;
        		resetStep();
        		doFlag++;
        	} else if (doFlag == 9) {
        		resetSprites();
        		gameOver2 = false;
            	if (moveCamera(21, (128 - playerHeight) / 2, 3)) {
        			doFlag++;
        			// Runs only after the camera arrives. Until then, resetSprites and the
        			// gameOver2 reset repeat on every call.
        			setStage(3);
        			gauge = 200;
            	}
        	} else if (doFlag == 10) {
        		if (wipeClose(g, 2, 30, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 11) {
        		drawCurtain(g, 30, 98);
        		if (!drawDialogue(g, 59, 61, 20, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 12) {
        		gameOver2 = false;
        		drawCurtain(g, 30, 98);
        		drawRotatingOrbs(g, 84, 54, tick);
        		if (fadeStripes(g)) {
        			doFlag++;
        		}
        	} else if (doFlag == 13) {
        		drawCurtain(g, 30, 98);
        		drawRotatingOrbs(g, 84, 54, tick);
        		if (!drawDialogue(g, 62, 78, 20, 98)) {
        			doFlag++;
        		}
        	} else if (doFlag == 14) {
        		drawCurtain(g, 30, 98);
        		drawRotatingOrbs(g, 84, 54, tick);
        		if (fadeToBlack(g)) {
        			doFlag++;
        		}
        	} else if (doFlag == 15) {
        		endScene(g);
        	}
            break;
        case 7:
        	if (doFlag == 0) {
        		changeSceneState(4);
        		doFlag++;
        		resetStep();
        	} else if (doFlag == 1) {
        		changeSceneState(0);
        		doFlag++;
        	} else if (doFlag == 2) {
            	if (moveSprite(810, 830, 2 * 10)) {
            		doFlag++;
            		resetStep();
            	}
        	} else if (doFlag == 3) {
        		eventTimer++;
        		// Waits 21 calls before switching the scene state.
        		if (eventTimer > 20) {
        			changeSceneState(7);
            		doFlag++;
            		resetStep();
            		eventTimer = 0;
        		}
        	} else if (doFlag == 4) {
        		// The last stage ends through endGame rather than endScene, so doFlag is not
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
     * Sets active again after updateStage cleared it. doFlag is kept, so the next call continues
     * from the current step.
     */
    private void resetStep() {
    	active = true;
		paused = false;
    }

    private void endScene(Graphics g) {
    	fillBlack(g);
		active = true;
		paused = false;
		// Cleared so the next stage's cutscene begins at its step 0.
		doFlag = 0; // 清空步骤标志
		endStage();
	}

	/**
     * 绘制剧情对话栏。返回true时继续剧情项，否则剧情结束
     */
    private boolean drawDialogue(Graphics g, int first, int end, int spd, int y) {
    	// The table is rebuilt on every call. Each entry holds a speaker code followed by the line
    	// text.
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
    	// A new line is taken only when tick is a multiple of spd. With spd 20, each line stays up
    	// for 20 ticks, and nothing is drawn until the first such tick.
    	if (tick % spd == 0) {
    		textIndex++;
    		if (textIndex <= first) {
    			// Any index below first, such as the -2 or -1 set before a dialogue, jumps
    			// straight to first on the first advance. For example, -2 becomes -1, which is ≤
    			// first, so it is set to first.
    			textIndex = (short) first; // 重置至start处
    		}
    	}
    	// first and end are inclusive indices into dialogues. While textIndex is still below
    	// first, nothing is drawn but true is still returned.
    	if (textIndex >= first && textIndex <= end) {
    		// Speaker code "1" is yellow, "2" is white, and anything else is green. The code must
    		// parse as an integer.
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
    		// Returns false once after end. The reset to -2 lets the next dialogue restart at its
    		// own first line.
    		textIndex = -2; // 预置textIndex值
    		return false;
    	}
    	return true;
    }

    private long now() {
        return System.currentTimeMillis();
    }

}
