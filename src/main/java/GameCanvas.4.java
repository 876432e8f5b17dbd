import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable
{

    private int animTimer;
    private helper helper = null;
    private short i;
    private byte animSeq[] = { 1, 1 };
    private byte playerWidth;
    private byte playerHeight;
    private int playerFrame[][];
    private int playerPos[][];
    private short frame = 0;
    private boolean pause = false;
    private byte input = 0;
    private short hurtIndex;
    private short levelThreshold = 0;
    private byte sizeTable[][] = {
        {10, 8, 5, 5}, {14, 12, 6, 6}, {22, 7, 7, 7}
    };
    private boolean gameOver = false;
    private int modTimer = 0;
    private int tempScore = 0;
    private byte hurtTimer = 0;
    private boolean doDraw = false;
    private boolean frozen = false;
    private boolean boss = false;
    private byte arrInd = -1;
 
    /**
     * Draws, advances and culls all 25 monster slots in one pass. Positions and velocities in
     * playerFrame are in tenths of a pixel, which is why every screen test divides by 10.
     */
    private void drawMonsters(Graphics graphics)
    {
        animTimer = 15;
        try
        {
            // Counts the live slots this pass. A count of zero past levelThreshold is what
            // triggers the boss.
            tempScore = 0;
            for(byte id = 0; id < 25; id++)
            {
                if(playerFrame[id][15] == 3 && doDraw)
                {
                    // Every slot whose [15] is 3 draws the one hurtIndex sprite while doDraw is
                    // set, and is skipped for the rest of the pass.
                    drawHurtMonster(graphics, (byte) hurtIndex);
                    continue;
                }
                // A [4] of -1 marks a free slot; it is neither counted nor moved.
                if(playerFrame[id][4] == -1 )
                {
                    continue;
                }
                tempScore++;
                paintEntity(graphics, id);
                if(!pause && !gameOver)
                {
                    updateActor(id, graphics);
                }
                updateMonster(id);
                // Only kinds 1 and 2 are freed on leaving the screen; other kinds stay live until
                // something else clears [4].
                if((playerFrame[id][15] == 1 || playerFrame[id][15] == 2) &&isOutOfBounds(playerFrame[id][0] / 10, playerFrame[id][1] / 10, playerFrame[id][8], playerFrame[id][9]))
                {
                    playerFrame[id][4] = -1;
                }
            }

            // Boss mode starts only once scrolling has passed the threshold and no monster is
            // still live.
            if( helper.scrollDistance > levelThreshold && tempScore == 0)
            {
                boss = true;
                pause = true;
                frame = 50;
            }
        }
        catch(Exception ex)
        {
            // Any exception, such as a division by zero in case 38 or case 41, ends the whole pass
            // for this frame. Slots after the failing one are not drawn or moved.
            i = 99;
            ex.printStackTrace();
            System.out.println((new StringBuffer()).append(animTimer).append("drawMonster").append(ex.toString()).toString());
        }
    }

    private void drawHurtMonster(Graphics graphics, byte id)
    {
        // hurtTimer counts down once per call. It bursts particles every 4th tick and clears
        // doDraw once it goes negative.
        hurtTimer--;
        if(hurtTimer >= 0)
        {
            drawPlayerSprite(graphics, (int)id);
            if(hurtTimer % 4 == 0)
            {
                spawnParticles(playerFrame[id][0] / 10,playerFrame[id][1] / 10, 30, 30);
            }
        } else
        {
            doDraw = false;
        }
    }

    private void spawnParticles(int posX, int posY, int w, int h)
    {
        int self = randomInt( 10);
        // Emits 10 plus randomInt(10) effects inside the w by h box at posX, posY.
        for(byte cnt = 0; cnt < 10 + self; cnt++)
        {
            addEffect(posX + randomInt( w),posY + randomInt( h), randomInt(6), randomInt(2));
        }

    }

    /**
     * Steers slot id by its pattern in [7], then applies velocity [10]/[11] to position [0]/[1].
     * typ, which is [13] + 2, scales most speeds; [17] serves as a per-pattern timer or state.
     */
    private void updateMonster(byte id)
    {
        int typ = playerFrame[id][13] + 2;
        switch(playerFrame[id][7])
        {

        case 1: // '\001'
        case 2: // '\002'
            playerFrame[id][17]--;
            if(playerFrame[id][17] == 12)
            {
                // Integer division loses the remainder, so restoring with *3 at 0 can shrink
                // speed, e.g. 20 / 3 = 6, then 18.
                playerFrame[id][10] /= 3;
                playerFrame[id][11] /= 3;
            } else
            if(playerFrame[id][17] == 0)
            {
                playerFrame[id][10] *= 3;
                playerFrame[id][11] *= 3;
            }
            // The curve starts only once the monster is at or left of x 64: pattern 1 bends down
            // and pattern 2 bends up.
            if(playerFrame[id][0] / 10 > 64)
            {
                break;
            }
            if(playerFrame[id][7] == 1)
            {
                playerFrame[id][11] += 5;
            } else
            {
                playerFrame[id][11] -= 5;
            }
            break;

        case 3: // '\003'
        case 4: // '\004'
            if(playerFrame[id][0] / 10 <= 42)
            {
                // Reverses to the right, e.g. [13] 0 gives typ 2 and 30 tenths per tick.
                playerFrame[id][10] = typ * 10 + 10;
                playerFrame[id][14] = 1;
            }
            break;

        case 5: // '\005'
        case 6: // '\006'
        default:
            break;

        case 7: // '\007'
            if(playerFrame[id][1] / 10 <= 25 && playerFrame[id][0] / 10 >= 85)
            {
                playerFrame[id][11] = typ * 10;
                playerFrame[id][10] = -typ * 4;
            } else
            if(playerFrame[id][1] / 10 >= 102 && playerFrame[id][0] / 10 >= 42)
            {
                playerFrame[id][11] = -typ * 12;
                playerFrame[id][10] = -typ * 4;
            }
            break;

        case 8: // '\b'
            if(playerFrame[id][1] / 10 >= 100 && playerFrame[id][0] / 10 >= 85)
            {
                playerFrame[id][11] = -typ * 10;
                playerFrame[id][10] = -typ * 4;
            } else
            if(playerFrame[id][1] / 10 <= 25 && playerFrame[id][0] / 10 <= 42)
            {
                playerFrame[id][11] = typ * 12;
                playerFrame[id][10] = -typ * 4;
            }
            break;

        case 9: // '\t'
            playerFrame[id][11] += 2;
            break;

        case 10: // '\n'
            if(playerFrame[id][0] / 10 <= 85)
            {
                int txSub = 0;
                int txCpos = (playerPos[0][0] + playerWidth / 2) * 10;
                int tyCpos = (playerPos[0][1] + playerHeight / 2) * 10;
                // Adding half the size in tenths (size * 5) shifts the aim point.
                int txDiff = txCpos - playerFrame[id][0] + playerFrame[id][8] * 5;
                int tyDiff = tyCpos - playerFrame[id][1] + playerFrame[id][9] * 5;
                int xstep = 0;
                int ystep = 0;
                if(txDiff != 0 || tyDiff != 0)
                {
                    int txAbs = txDiff >= 0 ? txDiff : -txDiff;
                    int tyAbs = tyDiff >= 0 ? tyDiff : -tyDiff;
                    // Speed is split by Manhattan share, so |vx|+|vy| is about ([13]+3)*15. For
                    // example, [13] 0 with diffs -300, 100 gives rad 400, vx -33 and vy 11. rad
                    // cannot be 0 here because of the guard above.
                    int rad = txAbs + tyAbs;
                    // Steering lasts only while [17] is not negative, so the monster homes for
                    // [17]+1 ticks and then keeps its last heading.
                    if(playerFrame[id][17] >= 0)
                    {
                        playerFrame[id][17]--;
                        playerFrame[id][10] = ((playerFrame[id][13] + 3) * 15 * txDiff) / rad;
                        playerFrame[id][11] = ((playerFrame[id][13] + 3) * 15 * tyDiff) / rad;
                    }
                }
                if(boss && playerFrame[id][2] == 7)
                {
                    playerFrame[id][21] = 30;
                }
            }
            break;

        case 11: // '\013'
            // [17] of -1 means waiting to enter; any other value means bouncing inside the right
            // half.
            if(playerFrame[id][17] != -1)
            {
                if(playerFrame[id][1] / 10 < 0 || playerFrame[id][1] / 10 > 128 - playerFrame[id][9])
                {
                    playerFrame[id][11] = -playerFrame[id][11];
                }
                if(playerFrame[id][0] / 10 > 128 - playerFrame[id][8] / 2 || playerFrame[id][0] / 10 < (128 - playerFrame[id][8]) / 2)
                {
                    playerFrame[id][10] = -playerFrame[id][10];
                }
                break;
            }
            if(playerFrame[id][0] / 10 <= 96)
            {
                playerFrame[id][10] = (randomInt( 10) + 10) * (randomInt( 2) != 0 ? 1 : -1);
                playerFrame[id][11] = (randomInt( 10) + 10) * (randomInt( 2) != 0 ? 1 : -1);
                playerFrame[id][17] = 1;
            }
            break;

        case 12: // '\f'
            playerFrame[id][17]--;
            // The bounds test uses next tick's position, so the flip happens before crossing.
            if(playerFrame[id][1] / 10 + playerFrame[id][11] / 10 < 0 ||playerFrame[id][1] / 10 + playerFrame[id][11] / 10 > 128 -playerFrame[id][9] / 2)
            {
                playerFrame[id][11] = -playerFrame[id][11];
            }
            if(playerFrame[id][0] / 10 + playerFrame[id][10] / 10 > 128 + playerFrame[id][8]/ 2 || playerFrame[id][0] / 10 + playerFrame[id][10] / 10 < (128 -playerFrame[id][8]) / 2)
            {
                playerFrame[id][10] = -playerFrame[id][10];
            }
            // On reaching 1, [17] reloads to a 15 plus randomInt(10) tick period with a new
            // axis-aligned heading at speed 20.
            if(playerFrame[id][17] == 1)
            {
                playerFrame[id][17] = 15 + randomInt( 10);
                switch(randomInt( 4))
                {
                case 0: // '\0'
                    playerFrame[id][10] = -20;
                    playerFrame[id][11] = 0;
                    break;

                case 1: // '\001'
                    playerFrame[id][10] = 20;
                    playerFrame[id][11] = 0;
                    break;

                case 2: // '\002'
                    playerFrame[id][10] = 0;
                    playerFrame[id][11] = -20;
                    break;

                case 3: // '\003'
                    playerFrame[id][10] = 0;
                    playerFrame[id][11] = 20;
                    break;
                }
            }
            break;

        case 13: // '\r'
        {
            int spdup = typ / 2;
            // After crossing y 64, the horizontal gain doubles and vertical speed is fixed at
            // typ*11.
            if(playerFrame[id][1] / 10 >= 64)
            {
                spdup = typ;
                playerFrame[id][11] = typ * 11;
            }
            playerFrame[id][10] += spdup;
            break;
        }

        case 14: // '\016'
        {
            int spdup = typ / 2;
            if(playerFrame[id][1] / 10 <= 64)
            {
                spdup = typ;
                playerFrame[id][11] = -typ * 11;
            }
            playerFrame[id][10] += spdup;
            break;
        }

        case 15: // '\017'
        case 16: // '\020'
            if(playerFrame[id][17] > 0)
            {
                playerFrame[id][17]--;
                break;
            }
            // Launches once: setting [17] to -1 stops both branches from running again. Pattern 16
            // goes down and 15 goes up.
            if(playerFrame[id][17] == 0)
            {
                playerFrame[id][11] = playerFrame[id][7] > 15 ? typ * 10 : -typ * 10;
                playerFrame[id][17]--;
                playerFrame[id][10] = typ * 10;
            }
            break;

        case 17: // '\021'
        case 18: // '\022'
            if(playerFrame[id][17] == 1)
            {
                updateMovement(id);
            } else
            if(playerFrame[id][17] == 0)
            {
                redirectMonster(id);
            }
            break;

        case 19: // '\023'
        {
            int tposlim[][] = {
                {96, 118
                },
                {91, 115
                },
                {103, 118
                }
            };
            // [23] must be 0, 1 or 2 to index tposlim. The limits are in pixels, hence the *10
            // against [0].
            int j = playerFrame[id][23];
            if(playerFrame[id][17] == 0)
            {
                // The oscillation between the two limits starts the first time x passes the left
                // limit.
                if(playerFrame[id][0] < tposlim[j][0] * 10)
                {
                    playerFrame[id][17] = 1;
                    playerFrame[id][10] = randomInt(5) + 5;
                }
            } else
            if(playerFrame[id][0] < tposlim[j][0] * 10)
            {
                playerFrame[id][10] = abs(playerFrame[id][10]);
            } else
            if(playerFrame[id][0] > tposlim[j][1] * 10)
            {
                playerFrame[id][10] = -abs(playerFrame[id][10]);
            }
            break;
        }

        case 20: // '\024'
            playerFrame[id][17]--;
            // The monster stops at 0 and leaves vertically 30 ticks later: pattern 20 downward, 21
            // upward.
            if(playerFrame[id][17] == 0)
            {
                playerFrame[id][11] = 0;
                playerFrame[id][10] = 0;
            } else
            if(playerFrame[id][17] <= -30)
            {
                playerFrame[id][11] = typ * 10;
                playerFrame[id][10] = 0;
            }
            // Jitters y by -2 to +2 tenths each tick.
            playerFrame[id][1] += randomInt( 5) - 2;
            break;

        case 21: // '\025'
            playerFrame[id][17]--;
            if(playerFrame[id][17] == 0)
            {
                playerFrame[id][11] = 0;
                playerFrame[id][10] = 0;
            } else
            if(playerFrame[id][17] <= -30)
            {
                playerFrame[id][11] = -typ * 10;
                playerFrame[id][10] = 0;
            }
            break;

        case 22: // '\026'
            playerFrame[id][17]++;
            // At 0 the velocity is set to reach the player's stored position in 25 ticks.
            if(playerFrame[id][17] == 0)
            {
                playerFrame[id][10] = ((playerPos[0][0] * 10 - playerFrame[id][0]) / 25);
                playerFrame[id][11] = ((playerPos[0][1] * 10 - playerFrame[id][1]) / 25);
            } else
            if(playerFrame[id][17] % 6 < 3)
            {
                playerFrame[id][1] += 10;
            } else
            if(playerFrame[id][17] % 6 >= 3)
            {
                playerFrame[id][1] -= 10;
            }
            break;

        case 23: // '\027'
            if(playerFrame[id][0] / 10 <= 64)
            {
                // While parked at x 64 or less, both blocks increment [17], so it rises 2 per
                // tick. From 0 it reaches 40 after 20 ticks.
                playerFrame[id][17]++;
                playerFrame[id][10] = 0;
                playerFrame[id][11] = 0;
            }
            if(playerFrame[id][17] > 0)
            {
                playerFrame[id][17]++;
                if(playerFrame[id][17] >= 40)
                {
                    playerFrame[id][10] = randomInt( 20) + 10;
                    playerFrame[id][14] = 1;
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
            break;

        case 31: // '\037'
            // Changes vertical speed only on every 4th modTimer tick. The step reverses at
            // ±typ*10, so [17] must start non-zero for any motion.
            if(modTimer % 4 == 0)
            {
                playerFrame[id][11] += playerFrame[id][17] * 10;
                if(playerFrame[id][11] <= -(playerFrame[id][13] + 2) * 10)
                {
                    playerFrame[id][17] = 3;
                } else
                if(playerFrame[id][11] >= (playerFrame[id][13] + 2) * 10)
                {
                    playerFrame[id][17] = -3;
                }
            }
            break;

        case 35: // '#'
            if(playerFrame[id][0] / 10 <= 64)
            {
                if(playerFrame[id][1] / 10 <= 25 - playerFrame[id][9] / 2)
                {
                    playerFrame[id][11] = typ * 10;
                    playerFrame[id][10] = -playerFrame[id][10];
                    playerFrame[id][14] = 1;
                } else
                if(playerFrame[id][1] / 10 >= 100 - playerFrame[id][9] / 2)
                {
                    playerFrame[id][11] = -typ * 10;
                    playerFrame[id][10] = -playerFrame[id][10];
                    playerFrame[id][14] = 1;
                }
            }
            // Right of x 84 the monster always flies left with [14] -1. The band bounce only
            // happens after it reaches x 64.
            if(playerFrame[id][0] / 10 >= 84)
            {
                playerFrame[id][11] = 0;
                playerFrame[id][10] = -typ * 10;
                playerFrame[id][14] = -1;
            }
            break;

        case 36: // '$'
            if(playerFrame[id][0] / 10 <= 64)
            {
                if(playerFrame[id][1] / 10 <= 50 - playerFrame[id][9] / 2 && playerFrame[id][1] / 10 > 25)
                {
                    playerFrame[id][11] = -typ * 10;
                    playerFrame[id][10] = -playerFrame[id][11];
                    playerFrame[id][14] = 1;
                } else
                if(playerFrame[id][1] / 10 <= 75 - playerFrame[id][9] / 2 && playerFrame[id][1] / 10 > 50)
                {
                    playerFrame[id][11] = typ * 10;
                    playerFrame[id][10] = -playerFrame[id][10];
                    playerFrame[id][14] = 1;
                }
            }
            if(playerFrame[id][0] / 10 >= 84)
            {
                playerFrame[id][11] = 0;
                playerFrame[id][10] = -typ * 10;
                playerFrame[id][14] = -1;
            }
            break;

        case 37: // '%'
            if(playerFrame[id][0] / 10 <= 64)
            {
                if(playerFrame[id][1] / 10 <= (128 - playerFrame[id][9]) / 2)
                {
                    playerFrame[id][11] += 5;
                } else
                {
                    playerFrame[id][11] -= 5;
                }
            }
            break;

        case 38: // '&'
        {
            if(playerFrame[id][1] / 10 <= 42)
            {
                playerFrame[id][11] -= typ;
                int nxsq = playerFrame[id][11] * playerFrame[id][11];
                int tytyt = typ * 10;
                // Divides by the current [10]; if it reaches 0 the exception ends the whole
                // drawMonsters pass.
                playerFrame[id][10] = ((tytyt * tytyt * 2 - nxsq) / playerFrame[id][10]);
            } else
            {
                playerFrame[id][11] += typ;
                int nxsq = playerFrame[id][11] * playerFrame[id][11];
                int tytyt = typ * 10;
                playerFrame[id][10] = ((tytyt * tytyt * 2 - nxsq) / playerFrame[id][10]);
            }
            break;
        }

        case 39: // '\''
            if(playerFrame[id][0] / 10 <= 64)
            {
                if(playerFrame[id][1] / 10 <= (128 - playerFrame[id][9]) / 2)
                {
                    playerFrame[id][11] -= 4;
                } else
                {
                    playerFrame[id][11] += 4;
                }
            }
            break;

        case 40: // '('
            if(playerFrame[id][17] > 0)
            {
                playerFrame[id][17]--;
                break;
            }
            if(playerFrame[id][17] == 0)
            {
                playerFrame[id][11] = -playerFrame[id][11];
                playerFrame[id][17]--;
                playerFrame[id][10] = typ * 8;
            }
            break;

        case 41: // ')'
            if(playerFrame[id][17] > 0)
            {
                playerFrame[id][17]--;
                break;
            }
            if(playerFrame[id][17] == 0)
            {
                playerFrame[id][17]--;
                // Keeps the sign of the vertical speed and sets its size to ([13]+2)*15. A [11] of
                // 0 divides by zero.
                playerFrame[id][11] = ((playerFrame[id][11] / abs(playerFrame[id][11])) * (playerFrame[id][13] + 2) * 15);
                break;
            }
            if(modTimer % 4 == 0)
            {
                playerFrame[id][10] += 30;
            }
            break;
        }
        // Hurt monsters move unless frozen. Others move only once [16] exceeds 4. Neither kind
        // moves while paused or after game over.
        if(playerFrame[id][15] == 3)
        {
            if(!gameOver && !pause && !frozen)
            {
                playerFrame[id][0] += playerFrame[id][10];
                playerFrame[id][1] += playerFrame[id][11];
            }
        } else
        if(playerFrame[id][16] > 4 && !gameOver && !pause)
        {
            playerFrame[id][0] += playerFrame[id][10];
            playerFrame[id][1] += playerFrame[id][11];
        }
    }

    /**
     * Inside the box x 64 to 96, within the vertical range, it picks a random diagonal and sets
     * [17] to 1. Outside the box it heads back toward x 64, y 64. Each speed component is 10 plus
     * randomInt(10).
     */
    private void redirectMonster(byte id)
    {
        if(playerFrame[id][0] / 10 > 64 && playerFrame[id][0] / 10 < 96 && playerFrame[id][1] / 10 < 128 - playerFrame[id][9] && playerFrame[id][1] / 10 > 0)
        {
            playerFrame[id][11] = (randomInt( 10) + 10) * (randomInt( 2) != 0 ? 1 : -1);
            playerFrame[id][10] = (randomInt( 10) + 10) * (randomInt( 2) != 0 ? 1 : -1);
            playerFrame[id][17] = 1;
        } else
        {
            playerFrame[id][11] = (randomInt( 10) + 10) * (playerFrame[id][1] / 10 > 64 ? -1 : 1);
            playerFrame[id][10] = (randomInt( 10) + 10) * (playerFrame[id][0] / 10 > 64 ? -1 : 1);
        }
    }
}
