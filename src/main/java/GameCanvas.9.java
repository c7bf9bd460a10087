import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas for the stage-select screens. Most game state lives in the shared int array state,
 * indexed by fixed slots.
 */
final class GameCanvas extends Canvas implements Runnable {
    private int cheatMode = 0;
    private String deviceModel = "V***N";
    private MIDlet midlet;
    private Image[] images = new Image[65];
    private int auxValue;
    private int[] selectState = new int[2];
    private int spareCounter = 0;
    private Font font = Font.getFont(32, 0, 16);
    private ChecksumAppender checksum = new ChecksumAppender();
    private String[] textSlot = new String[1];
    private int levelOffset = 0;
    private byte[] entityFlags;
    static long idleState;
    private int[] counters;
    public int[] state;
    private int keyUp;
    private int keyDown;
    private int keyLeft;
    private int keyRight;
    private int keyFire;
    private int keyUpAlt;
    private int keyDownAlt;
    public int extraValue;
    private int[] entityTimers;
    private int[] soundHandles;
    private int[][] entities;
    private Image[] bufferImages;
    private Graphics screen;
    private Graphics[] bufferGraphics;
    private short[] savedValues;
    private String[] texts;

    /**
     * Runs once per frame. The first call after state[7] is cleared builds the background into
     * bufferGraphics[0] and sets state[7] to 1. Later calls blit that buffer, draw the cursor and
     * handle keys. Any path that clears state[7] makes the next frame rebuild the screen.
     */
    private final void updateStageSelect() {
        // unlock bit checked for each stage slot of the first map
        byte[] unlockBits = {10, 1, 3, 8, 2, 4, 6, 12, 15};
        // Stays 0 when no bit from 1 to 24 of state[46] is set. Bit 0 is never tested, because the
        // loop stops at topUnlocked > 0.
        int topUnlocked;
        // highest unlocked stage bit
        for (topUnlocked = 24; topUnlocked > 0 && (state[46] & 1 << topUnlocked) == 0; topUnlocked--) {}
        // Only the first ten counters are cleared on every frame, before any branch runs.
        for (int index = 0; index < 10; index++) {
            counters[index] = 0;
        }
        // The setup branch runs only once per entry. It releases stage images 6 and 24 through 38,
        // resets entity slots 1 to state[15]-1, and then draws the map selected by state[62].
        if (state[7] == 0) {
            clearImage(6);
            for (int index = 24; index < 39; index++) {
                clearImage(index);
            }
            state[51] = 0;
            stopSound();
            levelOffset = 0;
            savedValues[0] = 0;
            savedValues[1] = 0;
            for (int index = 1; index < state[15]; index++) {
                entities[index][47] = 0;
                entityFlags[index] = 0;
            }
            // state[62] == 0 is the 3x3 grid of the first map. Eight stage panels surround the
            // centre cell, which is the gate to the next map.
            if (state[62] == 0) {
                loadImage(4);
                playSound(4, 0);
                state[10] = 0;
                // The background is 256x240, but the later blit to the screen at x = -8 with a
                // 240-wide clip shows only columns 8 to 247.
                setClip(bufferGraphics[0], 0, 0, 256, 240);
                setColor(bufferGraphics[0], 0, 115, 239);
                fillRect(bufferGraphics[0], 0, 0, 256, 240);
                // Each of the three rows tiles the top 16 pixels from sprite frame 31 and the next
                // 16 from frame 47. Rows start at y = 40, 104 and 168, which are 64 pixels apart,
                // matching the panel rows.
                for (int row = 0; row < 3; row++) {
                    for (int column = 0; column < 16; column++) {
                        drawSprite(bufferGraphics[0], 4, 16, 16, column << 4, (row << 6) + 40, 31);
                        drawSprite(bufferGraphics[0], 4, 16, 16, column << 4, (row << 6) + 56, 47);
                    }
                }
                drawButtonPanel(bufferGraphics[0], 16, 24, 0);
                drawButtonPanel(bufferGraphics[0], 96, 24, 0);
                drawButtonPanel(bufferGraphics[0], 176, 24, 0);
                drawButtonPanel(bufferGraphics[0], 16, 88, 0);
                drawButtonPanel(bufferGraphics[0], 176, 88, 0);
                drawButtonPanel(bufferGraphics[0], 16, 152, 0);
                drawButtonPanel(bufferGraphics[0], 96, 152, 0);
                drawButtonPanel(bufferGraphics[0], 176, 152, 0);
                drawButtonPanel(bufferGraphics[0], 96, 88, 0);
                drawCenteredText(bufferGraphics[0], 10, "按确认键");
                drawLabel(bufferGraphics[0], 24, 80, texts[250]);
                drawLabel(bufferGraphics[0], 104, 80, texts[252]);
                drawLabel(bufferGraphics[0], 184, 80, texts[253]);
                drawLabel(bufferGraphics[0], 24, 144, texts[249]);
                drawLabel(bufferGraphics[0], 184, 144, texts[246]);
                drawLabel(bufferGraphics[0], 24, 208, texts[247]);
                drawLabel(bufferGraphics[0], 104, 208, texts[248]);
                drawLabel(bufferGraphics[0], 184, 208, texts[251]);
                // A portrait is drawn only while its stage bit is clear. The bit order here
                // follows unlockBits: grid slot 0 uses bit 10 (1024), slot 1 uses bit 1 (2), and
                // so on.
                if ((state[46] & 1024) == 0) {
                    drawSprite(bufferGraphics[0], 4, 32, 32, 32, 40, 0);
                }
                if ((state[46] & 2) == 0) {
                    drawSprite(bufferGraphics[0], 4, 32, 32, 112, 40, 1);
                }
                if ((state[46] & 8) == 0) {
                    drawSprite(bufferGraphics[0], 4, 32, 32, 192, 40, 2);
                }
                if ((state[46] & 256) == 0) {
                    drawSprite(bufferGraphics[0], 4, 32, 32, 32, 104, 3);
                }
                if ((state[46] & 4) == 0) {
                    drawSprite(bufferGraphics[0], 4, 32, 32, 192, 104, 4);
                }
                if ((state[46] & 16) == 0) {
                    drawSprite(bufferGraphics[0], 4, 32, 32, 32, 168, 5);
                }
                if ((state[46] & 64) == 0) {
                    drawSprite(bufferGraphics[0], 4, 32, 32, 112, 168, 8);
                }
                if ((state[46] & 4096) == 0) {
                    drawSprite(bufferGraphics[0], 4, 32, 32, 192, 168, 9);
                }
                // The centre cell is drawn in three layers. Frame 11 is always drawn. Frame 10
                // overdraws it when all bits in mask 22527 are set, and frame 12 overdraws that
                // when all bits in mask 514047 are set. Order matters because the last match wins.
                drawSprite(bufferGraphics[0], 4, 32, 32, 112, 104, 11);
                if ((state[46] & 22527) == 22527) {
                    drawSprite(bufferGraphics[0], 4, 32, 32, 112, 104, 10);
                }
                if ((state[46] & 514047) == 514047) {
                    drawSprite(bufferGraphics[0], 4, 32, 32, 112, 104, 12);
                }
                // The cursor starts on the centre cell, grid index 4.
                state[37] = 4;
                // On these two device models the soft-key labels are left blank, and the key-61
                // exit further down is disabled.
                if (!deviceModel.equals("V802SH") && !deviceModel.equals("V902SH")) {
                    setSoftKeys("确定", "返回");
                } else {
                    setSoftKeys("", "");
                }
            }
            if (state[62] == 1) {
                loadImage(41);
                // When state[30] == 1, the cursor starts at the highest set bit between 1 and 24,
                // minus 14. For example, bit 16 gives 2. If no bit is found, the cursor stays 0.
                if (state[30] == 1) {
                    state[37] = 0;
                    state[37] = 24;
                    while (state[37] > 0) {
                        if ((state[46] & 1 << state[37]) != 0) {
                            state[37] -= 14;
                            break;
                        }
                        state[37]--;
                    }
                }
                playSound(24, 1);
                // state[55] and state[10] are saved into state[74] and state[59] before map 186
                // replaces them.
                state[74] = state[55];
                state[59] = state[10];
                state[10] = 186;
                state[55] = 0;
                loadMap(state[10]);
                drawTiles();
                // path tiles: groups of {stage marker, x, y, frame}
                int[] path = new int[189];
                path[1] = 56;
                path[2] = 168;
                path[3] = 518;
                path[5] = 80;
                path[6] = 120;
                path[7] = 518;
                path[9] = 128;
                path[10] = 104;
                path[11] = 518;
                path[13] = 32;
                path[14] = 208;
                path[15] = 549;
                path[17] = 40;
                path[18] = 208;
                path[19] = 547;
                path[21] = 40;
                path[22] = 200;
                path[23] = 550;
                path[25] = 40;
                path[26] = 192;
                path[27] = 514;
                path[29] = 48;
                path[30] = 192;
                path[31] = 547;
                path[33] = 48;
                path[34] = 184;
                path[35] = 550;
                path[37] = 48;
                path[38] = 176;
                path[39] = 550;
                path[41] = 48;
                path[42] = 168;
                path[43] = 514;
                path[45] = 56;
                path[46] = 168;
                path[47] = 518;
                path[48] = 15;
                path[49] = 56;
                path[50] = 160;
                path[51] = 550;
                path[53] = 56;
                path[54] = 152;
                path[55] = 514;
                path[57] = 64;
                path[58] = 152;
                path[59] = 547;
                path[61] = 64;
                path[62] = 144;
                path[63] = 550;
                path[65] = 64;
                path[66] = 136;
                path[67] = 514;
                path[69] = 72;
                path[70] = 136;
                path[71] = 547;
                path[73] = 72;
                path[74] = 128;
                path[75] = 550;
                path[77] = 72;
                path[78] = 120;
                path[79] = 514;
                path[81] = 80;
                path[82] = 120;
                path[83] = 518;
                path[84] = 16;
                path[85] = 88;
                path[86] = 120;
                path[87] = 547;
                path[89] = 88;
                path[90] = 112;
                path[91] = 514;
                path[93] = 96;
                path[94] = 112;
                path[95] = 549;
                path[97] = 104;
                path[98] = 112;
                path[99] = 547;
                path[101] = 104;
                path[102] = 104;
                path[103] = 514;
                path[105] = 112;
                path[106] = 104;
                path[107] = 549;
                path[109] = 120;
                path[110] = 104;
                path[111] = 549;
                path[113] = 128;
                path[114] = 104;
                path[115] = 518;
                path[116] = 17;
                path[117] = 128;
                path[118] = 112;
                path[119] = 550;
                path[121] = 128;
                path[122] = 120;
                path[123] = 550;
                path[125] = 128;
                path[126] = 128;
                path[127] = 546;
                path[129] = 136;
                path[130] = 128;
                path[131] = 516;
                path[133] = 144;
                path[134] = 128;
                path[135] = 549;
                path[137] = 152;
                path[138] = 128;
                path[139] = 515;
                path[141] = 136;
                path[142] = 136;
                path[143] = 550;
                path[145] = 152;
                path[146] = 136;
                path[147] = 550;
                path[149] = 136;
                path[150] = 144;
                path[151] = 546;
                path[153] = 144;
                path[154] = 144;
                path[155] = 549;
                path[157] = 152;
                path[158] = 144;
                path[159] = 548;
                path[161] = 160;
                path[162] = 144;
                path[163] = 515;
                path[165] = 160;
                path[166] = 152;
                path[167] = 550;
                path[169] = 160;
                path[170] = 160;
                path[171] = 550;
                path[173] = 160;
                path[174] = 168;
                path[175] = 546;
                path[177] = 168;
                path[178] = 168;
                path[179] = 515;
                path[181] = 168;
                path[182] = 176;
                path[183] = 550;
                path[185] = 168;
                path[186] = 184;
                path[187] = 550;
                path[188] = 18;
                int[] pathTiles = path;
                int step = 0;
                // The first entry is always drawn. The loop also ends once the array runs out,
                // because 189 is not a multiple of 4: after 47 entries, index 188 is read as a
                // marker and the length test fails.
                do {
                    drawSprite(bufferGraphics[0], 41, 8, 8, pathTiles[(step << 2) + 1], pathTiles[(step << 2) + 2], pathTiles[(step << 2) + 3]);
                    step++;
                    // The clip is narrowed to 240 after the first sprite. It must stay that way
                    // for every later path tile and for the fixed 16x16 region redrawn on each
                    // pass.
                    setClip(bufferGraphics[0], 0, 0, 240, 240);
                    drawImageRegion(bufferGraphics[0], this.images[41], 164, 192, 56, 128, 16, 16);
                } while (pathTiles[step << 2] != topUnlocked + 1 && pathTiles.length > (step << 2) + 1);
                // Bit 18 (262144) controls whether the next map is reachable. The fire handler
                // below checks the same bit before it moves to state[62] == 2.
                if ((state[46] & 262144) != 0) {
                    if (state[30] == 1) {
                        setSoftKeys("主菜单", "");
                    } else {
                        setSoftKeys("确定", "返回");
                    }
                } else {
                    int mode = state[30];
                    setSoftKeys("确定", texts[21]);
                }
            }
            if (state[62] == 2) {
                loadImage(42);
                // As on the previous map, except the offset is 18. For example, bit 20 gives
                // cursor 2.
                if (state[30] == 1) {
                    state[37] = 0;
                    state[37] = 24;
                    while (state[37] > 0) {
                        if ((state[46] & 1 << state[37]) != 0) {
                            state[37] -= 18;
                            break;
                        }
                        state[37]--;
                    }
                }
                playSound(25, 1);
                // selectState[0] is set to 1 here, and the later fire test checks it against 3.
                // Nothing in this method changes it further.
                selectState[0] = 1;
                // path tiles: groups of {stage marker, x, y, frame}
                int[] path = new int[173];
                path[1] = 80;
                path[2] = 144;
                path[3] = 561;
                path[5] = 152;
                path[6] = 104;
                path[7] = 561;
                path[9] = 32;
                path[10] = 176;
                path[11] = 573;
                path[13] = 32;
                path[14] = 168;
                path[15] = 573;
                path[17] = 32;
                path[18] = 160;
                path[19] = 562;
                path[21] = 40;
                path[22] = 160;
                path[23] = 541;
                path[25] = 48;
                path[26] = 160;
                path[27] = 541;
                path[29] = 56;
                path[30] = 160;
                path[31] = 541;
                path[33] = 64;
                path[34] = 160;
                path[35] = 565;
                path[37] = 64;
                path[38] = 152;
                path[39] = 573;
                path[41] = 64;
                path[42] = 144;
                path[43] = 562;
                path[45] = 72;
                path[46] = 144;
                path[47] = 541;
                path[48] = 19;
                path[49] = 80;
                path[50] = 144;
                path[51] = 561;
                path[53] = 88;
                path[54] = 144;
                path[55] = 541;
                path[57] = 96;
                path[58] = 144;
                path[59] = 541;
                path[61] = 104;
                path[62] = 144;
                path[63] = 565;
                path[65] = 104;
                path[66] = 136;
                path[67] = 562;
                path[69] = 112;
                path[70] = 136;
                path[71] = 541;
                path[73] = 120;
                path[74] = 136;
                path[75] = 541;
                path[77] = 128;
                path[78] = 136;
                path[79] = 565;
                path[81] = 128;
                path[82] = 128;
                path[83] = 573;
                path[85] = 128;
                path[86] = 120;
                path[87] = 573;
                path[89] = 128;
                path[90] = 112;
                path[91] = 573;
                path[93] = 128;
                path[94] = 104;
                path[95] = 562;
                path[97] = 136;
                path[98] = 104;
                path[99] = 541;
                path[101] = 144;
                path[102] = 104;
                path[103] = 541;
                path[104] = 20;
                path[105] = 152;
                path[106] = 104;
                path[107] = 561;
                path[109] = 152;
                path[110] = 112;
                path[111] = 573;
                path[113] = 152;
                path[114] = 120;
                path[115] = 573;
                path[117] = 152;
                path[118] = 128;
                path[119] = 573;
                path[121] = 152;
                path[122] = 136;
                path[123] = 573;
                path[125] = 152;
                path[126] = 144;
                path[127] = 573;
                path[129] = 152;
                path[130] = 152;
                path[131] = 573;
                path[133] = 152;
                path[134] = 160;
                path[135] = 573;
                path[137] = 152;
                path[138] = 168;
                path[139] = 564;
                path[141] = 160;
                path[142] = 168;
                path[143] = 541;
                path[144] = 21;
                path[145] = 240;
                path[146] = 240;
                path[149] = 184;
                path[150] = 176;
                path[151] = 541;
                path[153] = 192;
                path[154] = 176;
                path[155] = 563;
                path[157] = 192;
                path[158] = 184;
                path[159] = 573;
                path[161] = 192;
                path[162] = 192;
                path[163] = 564;
                path[165] = 200;
                path[166] = 192;
                path[167] = 541;
                path[169] = 208;
                path[170] = 192;
                path[171] = 541;
                path[172] = 22;
                int[] pathTiles = path;
                state[74] = state[55];
                state[59] = state[10];
                state[10] = 188;
                state[55] = 0;
                loadMap(state[10]);
                drawTiles();
                int step = 0;
                do {
                    drawSprite(bufferGraphics[0], 42, 8, 8, pathTiles[(step << 2) + 1], pathTiles[(step << 2) + 2], pathTiles[(step << 2) + 3]);
                    step++;
                    setClip(bufferGraphics[0], 0, 0, 240, 240);
                    drawImageRegion(bufferGraphics[0], this.images[42], 168, 168, 200, 128, 16, 16);
                    // An extra region is drawn only once the next marker to be reached is 22, the
                    // last one in the array.
                    if (pathTiles[step << 2] == 22) {
                        drawImageRegion(bufferGraphics[0], this.images[42], 216, 192, 200, 128, 16, 16);
                    }
                } while (pathTiles[step << 2] != topUnlocked + 1 && pathTiles.length > (step << 2) + 1);
                if (state[30] == 1) {
                    setSoftKeys("", "");
                } else {
                    setSoftKeys("确定", "返回");
                }
            }
            state[7] = 1;
            state[70] = 0;
            idleState = 0L;
            return;
        }
        // With cheatMode 1, the digit keys pick levelOffset, which is added to the map id when a
        // stage starts. The '0' and '#' keys overwrite state[46] and force a rebuild. Each
        // assignment to state[46] replaces the previous one, so only the last value takes effect.
        if (cheatMode == 1) {
            if (keyState(48) == 0) {
                state[46] = 22527;
                state[46] = 57343;
                state[46] = 251903;
                state[7] = 0;
                return;
            }
            if (keyState(35) == 0) {
                state[46] = 8388607;
                state[46] = 4194303;
                state[7] = 0;
                state[62] = 2;
                return;
            }
            if (keyState(49) == 0) {
                levelOffset = 2;
            }
            if (keyState(50) == 0) {
                levelOffset = 3;
            }
            if (keyState(51) == 0) {
                levelOffset = 4;
            }
            if (keyState(52) == 0) {
                levelOffset = 7;
            }
            if (keyState(53) == 0) {
                levelOffset = 8;
            }
            if (keyState(54) == 0) {
                levelOffset = 9;
            }
            if (keyState(55) == 0) {
                levelOffset = 13;
            }
            if (keyState(56) == 0) {
                levelOffset = 15;
            }
            if (keyState(57) == 0) {
                levelOffset = 19;
            }
        }
        setClip(screen, 0, 0, 240, 240);
        // The buffer is blitted at x = -8 to cancel the 8-pixel difference between the 256-wide
        // buffer and the 240-wide screen.
        drawImage(screen, bufferImages[0], -8, 0);
        if (state[62] == 0) {
            if (state[37] == 0) {
                drawButtonPanel(screen, 16, 24, 1);
            }
            if (state[37] == 1) {
                drawButtonPanel(screen, 96, 24, 1);
            }
            if (state[37] == 2) {
                drawButtonPanel(screen, 176, 24, 1);
            }
            if (state[37] == 3) {
                drawButtonPanel(screen, 16, 88, 1);
            }
            if (state[37] == 4) {
                drawButtonPanel(screen, 96, 88, 1);
            }
            if (state[37] == 5) {
                drawButtonPanel(screen, 176, 88, 1);
            }
            if (state[37] == 6) {
                drawButtonPanel(screen, 16, 152, 1);
            }
            if (state[37] == 7) {
                drawButtonPanel(screen, 96, 152, 1);
            }
            if (state[37] == 8) {
                drawButtonPanel(screen, 176, 152, 1);
            }
        }
        // The selection marker is drawn only on frames where the blink toggle state[70] is 1.
        if (state[62] == 1 && state[70] == 1) {
            if (state[37] == 0) {
                drawSprite(screen, 41, 8, 8, 48, 168, 517);
            }
            if (state[37] == 1) {
                drawSprite(screen, 41, 8, 8, 72, 120, 517);
            }
            if (state[37] == 2) {
                drawSprite(screen, 41, 8, 8, 120, 104, 517);
            }
            if (state[37] == 3) {
                drawImageRegion(screen, this.images[41], 156, 192, 72, 128, 16, 16);
            }
        }
        if (state[62] == 2 && state[70] == 1) {
            if (state[37] == 0) {
                drawSprite(screen, 42, 8, 8, 72, 144, 560);
            }
            if (state[37] == 1) {
                drawSprite(screen, 42, 8, 8, 144, 104, 560);
            }
            if (state[37] == 2) {
                drawImageRegion(screen, this.images[42], 160, 168, 216, 128, 16, 16);
            }
            if (state[37] == 3) {
                drawImageRegion(screen, this.images[42], 208, 192, 216, 128, 16, 16);
            }
        }
        if (state[7] == 1) {
            if (state[62] == 0) {
                // The nine grid cells are numbered 0 to 8, row-major, in three columns. Vertical
                // moves go up or down by 3 and wrap from top to bottom: 1 up becomes 7, and 7 down
                // becomes 1. Any key press resets the blink and idleState.
                if (keyState(keyUp) == 0 || keyState(keyUpAlt) == 0) {
                    idleState = 0L;
                    if (state[37] > 2) {
                        state[37] -= 3;
                        state[70] = 0;
                        playSound(27, 1);
                    } else {
                        state[37] += 6;
                        state[70] = 0;
                        playSound(27, 1);
                    }
                }
                if (keyState(keyDown) == 0 || keyState(keyDownAlt) == 0) {
                    idleState = 0L;
                    if (state[37] < 6) {
                        state[37] += 3;
                        state[70] = 0;
                        playSound(27, 1);
                    } else {
                        state[37] -= 6;
                        state[70] = 0;
                        playSound(27, 1);
                    }
                }
                // Horizontal moves wrap inside the same row. For example, 3 left becomes 5, and 5
                // right becomes 3.
                if (keyState(keyLeft) == 0) {
                    idleState = 0L;
                    if (state[37] % 3 != 0) {
                        state[37]--;
                        state[70] = 0;
                        playSound(27, 1);
                    } else {
                        state[37] += 2;
                        state[70] = 0;
                        playSound(27, 1);
                    }
                }
                if (keyState(keyRight) == 0) {
                    idleState = 0L;
                    if (state[37] % 3 != 2) {
                        state[37]++;
                        state[70] = 0;
                        playSound(27, 1);
                    } else {
                        state[37] -= 2;
                        state[70] = 0;
                        playSound(27, 1);
                    }
                }
                // Key code 61 leaves the grid for game state 5. It clears bit 60 of idleState and
                // releases image 4 before returning.
                if (keyState(61) == 0 && !deviceModel.equals("V802SH") && !deviceModel.equals("V902SH")) {
                    stopSound(soundHandles[0]);
                    idleState &= 0xefffffffffffffffL;
                    setGameState(5);
                    state[7] = 0;
                    state[30] = 0;
                    clearImage(4);
                    System.gc();
                    stopSound();
                    return;
                }
                if (keyState(8) == 0 || keyState(keyFire) == 0 || keyState(60) == 0) {
                    // The grid cell is mapped to a stage number that skips the centre. Cells 0 to
                    // 3 keep their value, cells 5 to 8 become 4 to 7, and the centre cell becomes
                    // 8. The stage number then indexes unlockBits, whose entry 8 is 15.
                    state[9] = (byte) state[37];
                    if (state[37] > 4) {
                        state[9] = (byte) state[37] - 1;
                    }
                    if (state[37] == 4) {
                        state[9] = 8;
                    }
                    int locked = 0;
                    if ((state[46] & 1 << unlockBits[state[9]]) == 0) {
                        locked = 1;
                    }
                    // A stage starts when not in mode state[30] == 1, or when its bit is still
                    // clear. The centre cell is never started here.
                    if ((state[30] != 1 || locked == 1) && state[9] != 8) {
                        stopSound();
                        playSound(28, 1);
                        try {
                            Thread.sleep(700L);
                        } catch (Exception ignored) {}
                        state[4] = 60;
                        state[7] = 0;
                        for (int index = 1; index < 14; index++) {
                            entityTimers[index] = 80;
                        }
                        beginStage();
                    }
                    // The centre cell opens the second map only when every bit in mask 22527 is
                    // set. The cursor is reset and the next frame rebuilds.
                    if ((state[46] & 22527) == 22527 && state[9] == 8) {
                        stopSound();
                        playSound(28, 1);
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception ignored) {}
                        state[7] = 0;
                        state[62] = 1;
                        state[37] = 0;
                        return;
                    }
                }
            }
            if (state[62] == 1) {
                // On the path maps the cursor cycles through 0 to 3. Up and right move forward
                // while topUnlocked - 15 >= cursor and otherwise wrap to 0. Down and left step
                // back, skipping any index with topUnlocked - 14 < cursor. For example, with
                // topUnlocked 15 only indices 0 and 1 are reachable.
                if (state[30] != 1) {
                    if (keyState(keyUp) == 0 || keyState(keyUpAlt) == 0 || keyState(keyRight) == 0) {
                        idleState = 0L;
                        if (topUnlocked - 15 >= state[37]) {
                            state[37]++;
                        } else {
                            state[37] = 0;
                        }
                    }
                    if (keyState(keyDown) == 0 || keyState(keyDownAlt) == 0 || keyState(keyLeft) == 0) {
                        idleState = 0L;
                        // When the cursor equals 15 it is first set to 3, and the decrement that
                        // follows leaves it at 2.
                        if (state[37] - 15 == 0) {
                            state[37] = 3;
                        }
                        do {
                            state[37]--;
                            if (state[37] < 0) {
                                state[37] = 3;
                            }
                        } while (topUnlocked - 14 < state[37]);
                    }
                    // These are final clamps that keep the cursor between 0 and 3 after either
                    // direction.
                    if (state[37] == 4) {
                        state[37] = 0;
                    }
                    if (state[37] == -1) {
                        state[37] = 3;
                    }
                }
                // In mode state[30] == 1 this branch always runs on the first frame after setup,
                // so control returns straight to the grid map. Otherwise key 61 goes back. Both
                // paths release image 41 and reload image 4.
                if (keyState(61) == 0 || state[30] != 1) {
                    if (state[30] == 1) {
                        state[37] = 0;
                        state[7] = 0;
                        state[62] = 0;
                        System.gc();
                        clearImage(41);
                        loadImage(4);
                        return;
                    }
                    if (keyState(61) == 0) {
                        state[37] = 0;
                        state[7] = 0;
                        state[62] = 0;
                        System.gc();
                        clearImage(41);
                        loadImage(4);
                        return;
                    }
                }
                // Not reachable as written: key 61 with state[30] != 1 has already returned above.
                if (keyState(61) == 0 && (state[46] & 262144) != 0 && state[30] != 1) {
                    state[37] = 0;
                    state[7] = 0;
                    state[62] = 2;
                    clearImage(41);
                    loadImage(42);
                    System.gc();
                    return;
                }
                // A stage starts when fire is pressed and state[30] != 1, or when one of the
                // per-slot topUnlocked limits holds. In mode state[30] == 1 it also starts when
                // state[31] is nonzero and selectState[0] is 3, or when fire is pressed and
                // state[31] is 0.
                if ((keyState(8) == 0 || keyState(keyFire) == 0 || keyState(60) == 0) && (topUnlocked < 14 && state[37] == 0 || topUnlocked < 15 && state[37] == 1
                        || topUnlocked < 16 && state[37] == 2 || topUnlocked < 17 && state[37] == 3 || state[30] != 1) || state[30] == 1
                        && (selectState[0] == 3 && state[31] != 0 || (keyState(8) == 0 || keyState(keyFire) == 0 || keyState(60) == 0) && state[31] == 0)) {
                    setSoftKeys("", "");
                    stopSound();
                    playSound(28, 1);
                    // Path slot 0 to 3 becomes stage 8 to 11, and each stage gets a fixed base map
                    // id in state[10].
                    state[9] = 8 + state[37];
                    setGameState(70);
                    state[7] = 0;
                    clearImage(4);
                    initStage(0);
                    for (int index = 1; index < 14; index++) {
                        entityTimers[index] = 80;
                    }
                    switch (state[9]) {
                        case 8:
                            state[10] = 94;
                            break;
                        case 9:
                            state[10] = 103;
                            break;
                        case 10:
                            state[10] = 114;
                            break;
                        case 11:
                            state[10] = 119;
                            break;
                        default:
                            break;
                    }
                    // The debug offset is added after the base map id is chosen, so for example
                    // stage 8 with key '2' loads map 97.
                    if (cheatMode == 1) {
                        state[10] += levelOffset;
                    }
                    clearImage(41);
                    // Each slot loads its own resource (14 + slot) and image (32 + slot). Image 41
                    // is released first to make room for them.
                    if (state[37] == 0) {
                        loadResource(6, 14);
                        loadImage(32);
                    }
                    if (state[37] == 1) {
                        loadResource(6, 15);
                        loadImage(33);
                    }
                    if (state[37] == 2) {
                        loadResource(6, 16);
                        loadImage(34);
                    }
                    if (state[37] == 3) {
                        loadResource(6, 17);
                        loadImage(35);
                    }
                    loadImage(22);
                    loadImage(23);
                    buildEntityTable();
                    loadMap(state[10]);
                    System.gc();
                    // Only the low byte of savedValues[0] is carried into entity 0. It was zeroed
                    // during the setup branch.
                    entities[0][4] = (short) (savedValues[0] & 0xff);
                    beginStage();
                }
            }
            if (state[62] == 2) {
                if (state[30] != 1) {
                    if (keyState(keyUp) == 0 || keyState(keyUpAlt) == 0 || keyState(keyRight) == 0) {
                        idleState = 0L;
                        // Same wraparound rule as the previous path, shifted by four: the forward
                        // limit uses topUnlocked - 19 and the backward skip uses topUnlocked - 18.
                        if (topUnlocked - 19 >= state[37]) {
                            state[37]++;
                        } else {
                            state[37] = 0;
                        }
                    }
                    if (keyState(keyDown) == 0 || keyState(keyDownAlt) == 0 || keyState(keyLeft) == 0) {
                        idleState = 0L;
                        if (state[37] - 19 == 0) {
                            state[37] = 3;
                        }
                        do {
                            state[37]--;
                            if (state[37] < 0) {
                                state[37] = 3;
                            }
                        } while (topUnlocked - 18 < state[37]);
                    }
                    if (state[37] == 4) {
                        state[37] = 0;
                    }
                    if (state[37] == -1) {
                        state[37] = 3;
                    }
                }
                // The condition reduces to key 61 with state[30] != 1, which returns to the
                // previous path map.
                if ((keyState(61) == 0 || state[30] != 1) && keyState(61) == 0 && state[30] != 1) {
                    state[37] = 0;
                    state[7] = 0;
                    state[62] = 1;
                    clearImage(42);
                    loadImage(41);
                    System.gc();
                    return;
                }
                if ((keyState(8) == 0 || keyState(keyFire) == 0 || keyState(60) == 0) && (topUnlocked < 18 && state[37] == 0 || topUnlocked < 19 && state[37] == 1
                        || topUnlocked < 20 && state[37] == 2 || topUnlocked < 21 && state[37] == 3 || state[30] != 1) || state[30] == 1
                        && (selectState[0] == 3 && state[31] != 0 || (keyState(8) == 0 || keyState(keyFire) == 0 || keyState(60) == 0) && state[31] == 0)) {
                    setSoftKeys("", "");
                    stopSound();
                    playSound(28, 1);
                    // Slot 0 to 3 becomes stage 12 to 15, with resources 18 + slot and images 36 +
                    // slot.
                    state[9] = 12 + state[37];
                    setGameState(70);
                    state[7] = 0;
                    clearImage(4);
                    initStage(0);
                    for (int index = 1; index < 14; index++) {
                        entityTimers[index] = 80;
                    }
                    switch (state[9]) {
                        case 12:
                            state[10] = 134;
                            break;
                        case 13:
                            state[10] = 145;
                            break;
                        case 14:
                            state[10] = 158;
                            break;
                        case 15:
                            state[10] = 178;
                            break;
                        default:
                            break;
                    }
                    if (cheatMode == 1) {
                        state[10] += levelOffset;
                    }
                    clearImage(42);
                    if (state[37] == 0) {
                        loadResource(6, 18);
                        loadImage(36);
                    }
                    if (state[37] == 1) {
                        loadResource(6, 19);
                        loadImage(37);
                    }
                    if (state[37] == 2) {
                        loadResource(6, 20);
                        loadImage(38);
                    }
                    if (state[37] == 3) {
                        loadResource(6, 21);
                        loadImage(39);
                    }
                    loadImage(22);
                    loadImage(23);
                    buildEntityTable();
                    loadMap(state[10]);
                    System.gc();
                    entities[0][4] = (short) (savedValues[0] & 0xff);
                    beginStage();
                }
            }
        }
        // cursor blink toggle
        state[70]++;
        if (state[70] > 1) {
            state[70] = 0;
        }
    }
}
