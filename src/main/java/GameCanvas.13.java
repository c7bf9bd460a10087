import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameCanvas extends Canvas implements Runnable {
    private Image[] images = new Image[65];
    private MIDlet midlet;
    private int mode = 0;
    private String deviceModel = "V***N";
    private int cooldown = 0;
    private int[] slots = new int[16];
    private int[] imageIds = new int[65];
    private int phase = 0;
    private int cameraX;
    private int offsetX;
    private int offsetY;
    private int drawFlag;
    private Font font = Font.getFont(32, 0, 16);
    public int frameCount;
    private ChecksumAppender helper = new ChecksumAppender();
    private String[] messages = new String[1];
    private final Font smallFont;
    private int idleTicks;
    private int direction;
    private byte[] mapData;
    private int blockCount;
    private short[][] tileMap;
    private int cfgValueW;
    private int[][] entities;
    public int[] state;
    private Image[] backgrounds;
    private String[] labels;
    private int[] highScores;
    private byte[] imageBytes;
    private byte[] decodedBytes;
    private Graphics graphics;
    private int[] saveSlots;

    static long flags;

    /**
     * Draws the frame and steps the screen logic for the mode held in state[4]. state[7] == 0
     * means the mode has just been entered and must run its setup first. Any exception ends the
     * frame without drawing anything more.
     */
    private final void drawScreen() {
        try {
            if (this.state[4] == 290) {
                setClipRect(this.graphics, 0, 0, 240, 240);
                graphics.setColor(0, 0, 0);
                fillRect(graphics, 0, 0, 240, 240);
                graphics.setFont(this.smallFont);
                graphics.setColor(0xFFFFFFFF);
                graphics.drawString("确定退出游戏？",
                        ((this.getWidth() - this.font.stringWidth("确定退出游戏？")) >> 1) + 30,
                        (this.getWidth() - 80) >> 1,
                        0);
                this.drawCenteredLine(graphics, 130, "是");
                this.drawCenteredLine(graphics, 130 + graphics.getFont().getHeight(), "否");
                if (this.state[7] == 0) {
                    drawSprite(graphics,
                            22,
                            8,
                            8,
                            80,
                            130 + (graphics.getFont().getHeight() - 8) / 2,
                            0x304);
                } else {
                    drawSprite(graphics,
                            22,
                            8,
                            8,
                            80,
                            130 + graphics.getFont().getHeight() + (graphics.getFont().getHeight() - 8) / 2,
                            0x304);
                }
                // isKeyHeld returning 0 counts as a press in this method. The mode-290 dialog
                // toggles its cursor with bitwise not, so state[7] switches between 0 and -1 and
                // never becomes 1.
                if (this.isKeyHeld(1) == 0 || this.isKeyHeld(6) == 0) {
                    flags = 0;
                    this.state[7] = ~this.state[7];
                }
                // Unless both keys 8 and 60 report non-zero, the dialog closes: selection 0 goes
                // to mode 6, and any other selection resets state[7] and goes to mode 5.
                if ((this.isKeyHeld(8) != 0) && (this.isKeyHeld(60) != 0)) {
                    return;
                }
                if (this.state[7] == 0) {
                    flags = 0;
                    this.state[4] = 6;
                    return;
                } else {
                    this.state[7] = 0;
                    this.state[4] = 5;
                    return;
                }
            }
            if (this.state[7] == 0) {
                this.state[70] = 0;
                if (this.state[4] == 200) {
                    this.playSound(0, 1);
                    this.clearImage(35);
                    this.loadImage2(0x2A);
                    this.state[10] = 187;
                    this.loadMap(this.state[10]);
                    this.state[55] = 0;
                    this.entities[0][4] = 0;
                    this.entities[0][5] = 0;
                    this.buildEntityTable();
                    this.drawTiles();
                    System.gc();
                    this.loadImage(0);
                    this.stopSound();
                    this.entities[0][34] = 0;
                    this.state[9] = 0x24;
                }
                if (this.state[4] == 205) {
                    this.state[52] = 80;
                    this.clearImage(6);
                    this.clearImage(3);
                    this.clearImage(0x27);
                    this.loadImage2(0x2B);
                    this.loadImage2(0x2C);
                    this.loadImage2(0x30);
                    this.state[10] = 189;
                    this.loadMap(this.state[10]);
                    // Parsing groups this as (state[53] - 18) << 4, so the scroll moves to 18
                    // tiles before the map width, in pixels. For example, a width of 40 gives 22 *
                    // 16 = 352.
                    this.state[55] = this.state[53] - 18 << 4;
                    this.entities[0][4] = this.entities[0][4] + (120 + this.state[55]);
                    this.entities[0][5] = 0;
                    this.buildEntityTable();
                    this.tileMap[0][7] = 14;
                    this.drawTiles();
                    System.gc();
                    this.loadImage(0);
                    this.stopSound();
                    this.entities[0][34] = 0;
                    this.playSound(0, 1);
                    this.idleTicks = 0;
                    flags = 0;
                }
                if (this.state[4] == 210) {
                    // When all 16 slots are already used, the random value from randomInt(15) is
                    // kept as the choice. Otherwise the code keeps drawing values until it finds a
                    // free slot and marks it used. A slot is therefore not repeated until all 16
                    // have been used.
                    int r = this.randomInt(15);
                    int i = 0;
                    while ((i < 16) && (this.slots[i] != 0)) {
                        ++i;
                    }
                    if (i != 16) {
                        while (true) {
                            r = this.randomInt(16);
                            if (this.slots[r] == 0) {
                                break;
                            }
                        }
                        this.slots[r] = 1;
                        this.state[23] = r;
                    } else {
                        this.state[23] = r;
                    }
                    // The chosen value offsets both the image index starting at 0x31 and the
                    // sprite index starting at 0x23. With 16 choices the highest image index is
                    // 0x40, which is the last entry of the 65-entry image array.
                    this.loadImage2(0x31 + this.state[23]);
                    this.enableSprite(0x23 + this.state[23], 1);
                }
                this.state[37] = 0;
                this.state[7] = 1;
                if (this.state[4] == 250) {
                    this.setSoftKeys("", "返回");
                    this.state[10] = 196;
                    this.loadMap(this.state[10]);
                    this.drawTiles();
                    this.buildEntityTable();
                } else {
                    this.setSoftKeys("", "");
                }
                flags = 0;
            }
            if (this.state[4] == 210) {
                setClipRect(this.graphics, 0, 0, 240, 240);
                drawImageAt(graphics, this.images[0x31 + this.state[23]], 0, 0);
                if (flags != 0) {
                    this.pushState(5);
                    this.state[7] = 0;
                    this.state[30] = 0;
                    this.state[169] = 0;
                    this.idleTicks = 0;
                    this.clearImage(0x2B);
                    this.clearImage(0x2C);
                    this.clearImage(0x30);
                    this.clearImage(0x31 + this.state[23]);
                    if (this.deviceModel.equals("V802SH") || this.deviceModel.equals("V902SH")) {
                        this.midlet.notifyDestroyed();
                    }
                }
            } else {
                if (this.state[4] == 205 || this.state[4] == 200) {
                    this.state[43] = 0;
                    this.scrollView();
                    this.setClipRect(graphics, 0, 0, 240, 240);
                    if (this.state[117] != 0) {
                        setClipRect(this.graphics, 0, 0, 256, 240);
                        for (int r = 0; r < 6; r++) {
                            for (int i = 0; i < 17; i++) {
                                // The row sample starts at map row 4 and at the column reached by
                                // the scroll, plus one. Seventeen 16-pixel columns cover the
                                // 240-pixel width plus the partial tile shifted left by the scroll
                                // remainder.
                                int cell = this.mapData[(r + 4) * this.state[53] + i + 1 + (this.state[55] / 16)] & 255;
                                drawSprite(this.graphics, 0x2C, 16, 16, i * 16 - this.state[55] % 16 - 8, r * 16, cell);
                            }
                        }
                        setClipRect(this.graphics, 0, 96, 240, 144);
                        drawImageAt(this.graphics, this.backgrounds[0], -152, 0);
                        drawImageAt(this.graphics, this.backgrounds[0], 120, 0);
                        setClipRect(this.graphics, 0, 0, 256, 240);
                    } else {
                        this.setClipRect(graphics, 0, 0, 256, 240);
                        // The background repeats every 272 pixels. Two copies placed 272 pixels
                        // apart cover the view at any scroll value; for example, state[55] = 300
                        // places them at -36 and 236.
                        drawImageAt(this.graphics, this.backgrounds[0], 0 - this.state[55] % 272 - 8, 0);
                        drawImageAt(this.graphics, this.backgrounds[0], 272 - this.state[55] % 272 - 8, 0);
                    }
                    // Each script index 1..199 runs with a reset offset and drawFlag, so one
                    // script's position does not carry over into the next.
                    for (int r = 1; r < 200; r++) {
                        this.offsetY = 0;
                        this.offsetX = 0;
                        this.drawFlag = 1;
                        this.runScript(r);
                    }
                    if (this.state[43] == 1) {
                        this.graphics.setColor(0, 0, 0);
                        fillRect(this.graphics, 0, 0, 240, 240);
                    } else if (this.state[43] == 2) {
                        this.graphics.setColor(255, 255, 255);
                        fillRect(this.graphics, 0, 0, 240, 240);
                    } else if (this.state[43] == 3) {
                        this.graphics.setColor(255, 0, 0);
                        fillRect(this.graphics, 0, 0, 240, 240);
                    }
                    this.drawObjects();
                    // After 1070 frames in this mode, image 0x30 is drawn over the whole scene
                    // every frame, and idleTicks stops counting up.
                    if (this.idleTicks >= 1070) {
                        this.setClipRect(graphics, 0, 0, 240, 240);
                        drawImageAt(this.graphics, this.images[0x30], 0, 0);
                    } else {
                        ++this.idleTicks;
                    }
                    if ((this.isKeyHeld(8) == 0) || (this.isKeyHeld(this.cfgValueW) == 0)) {
                        flags = 0;
                        if (this.state[4] == 200) {
                            this.stopSound();
                            // Every entity except slot 0 is zeroed before the mode is left, so
                            // slot 0 survives the change of mode.
                            for (int r = 1; r < this.state[15]; r++) {
                                for (int i = 0; i < 48; i++) {
                                    this.entities[r][i] = 0;
                                }
                            }
                            this.pushState(50);
                            this.state[7] = 0;
                        }
                        if (this.state[4] == 205) {
                            this.stopSound();
                            for (int r = 1; r < this.state[15]; r++) {
                                for (int i = 0; i < 48; i++) {
                                    this.entities[r][i] = 0;
                                }
                            }
                            this.loadSlot(this.saveSlots[0]);
                            this.state[7] = 0;
                            this.state[4] = 210;
                            return;
                        }
                    }
                    if (this.state[4] == 200) {
                        if (this.state[160] == 1) {
                            this.pushState(50);
                            this.state[7] = 0;
                        }
                    }
                    // Map 189 changes to map 190 once entity 0 field 34 becomes 1. The scroll is
                    // set again from the new map's width.
                    if (this.state[10] == 189) {
                        if (this.entities[0][34] == 1) {
                            this.state[10] = 0xBE;
                            this.loadMap(this.state[10]);
                            this.state[55] = this.state[53] - 18 << 4;
                            this.entities[0][4] = this.entities[0][4] + this.state[55];
                            this.entities[0][5] = 0;
                            this.buildEntityTable();
                            this.drawTiles();
                            this.playSound(0x13, 0);
                        }
                    }
                    if (this.state[169] == 1) {
                        if (this.state[30] == 1) {
                            drawCenteredLine(graphics, 144, new StringBuffer().append("SCORE:").append(this.saveSlots[0]).toString());
                        }
                    }
                    return;
                }
                setClipRect(this.graphics, 0, 0, 240, 240);
                drawImageAt(graphics, this.backgrounds[0], -8, 0);
                if (this.state[4] == 270) {
                    setClipRect(this.graphics, 0, 0, 240, 240);
                    graphics.setColor(0, 0, 0);
                    fillRect(graphics, 0, 0, 240, 240);
                    this.drawCenteredLine(graphics, 45, "非会員です");
                    this.drawCenteredLine(graphics, 85, "本アプリのご利用には");
                    this.drawCenteredLine(graphics, 100, "会員登録が必要です");
                    graphics.setColor(200, 0, 0);
                    if (this.state[30] == 0) {
                        drawColoredOutlinedText(graphics, 72, 130, ">", 255, 0, 0);
                    } else {
                        drawColoredOutlinedText(graphics, 72, 130 + 16, ">", 255, 0, 0);
                    }
                    this.drawCenteredLine(graphics, 130, "登録しに行く");
                    this.drawCenteredLine(graphics, 130 + 16, "行かない　　");
                    if (this.isKeyHeld(1) == 0 || this.isKeyHeld(6) == 0) {
                        flags = 0;
                        // The cursor on this two-line dialog wraps, so it only takes the values 0
                        // and 1.
                        ++this.state[30];
                        if (this.state[30] >= 2) {
                            this.state[30] = 0;
                        }
                    }
                    if ((this.isKeyHeld(8) == 0) && (this.state[30] != 0)) {
                        this.midlet.notifyDestroyed();
                    }
                }
                if (this.state[4] == 250) {
                    if (this.state[33] == 1) {
                        this.drawCenteredLine(graphics, 48, "排行榜");
                        this.drawOutlinedText(graphics, 32, 72, this.labels[207]);
                        this.drawRightText(graphics, 192, 72, new StringBuffer().append(this.highScores[0]).toString());
                        this.drawOutlinedText(graphics, 32, 96, this.labels[208]);
                        this.drawRightText(graphics, 192, 96, new StringBuffer().append(this.highScores[1]).toString());
                        this.drawOutlinedText(graphics, 32, 120, this.labels[209]);
                        this.drawRightText(graphics, 192, 120, new StringBuffer().append(this.highScores[2]).toString());
                        this.drawOutlinedText(graphics, 32, 144, this.labels[210]);
                        this.drawRightText(graphics, 192, 144, new StringBuffer().append(this.highScores[3]).toString());
                        this.drawOutlinedText(graphics, 32, 168, this.labels[211]);
                        this.drawRightText(graphics, 192, 168, new StringBuffer().append(this.highScores[4]).toString());
                        if (this.isKeyHeld(61) == 0 || this.isKeyHeld(8) == 0) {
                            flags = 0;
                            this.state[37] = 0;
                            this.state[33] = 0;
                            this.pushState(5);
                            System.gc();
                            this.state[7] = 0;
                            return;
                        }
                    }
                    if (this.state[33] == 5) {
                        this.drawCenteredLine(graphics, 32, this.labels[38]);
                        this.drawCenteredLine(graphics, 96, "未登録");
                        if (this.isKeyHeld(60) == 0) {
                            flags = 0;
                            this.state[37] = 0;
                            this.state[33] = 0;
                            this.setSoftKeys("主菜单", "");
                            return;
                        } else if (this.isKeyHeld(61) == 0 || this.isKeyHeld(8) == 0) {
                            flags = 0;
                            this.state[37] = 0;
                            this.state[33] = 1;
                            return;
                        }
                    }
                    if (this.state[33] == 2) {
                        setClipRect(this.graphics, 0, 0, 240, 240);
                        graphics.setColor(0, 0, 0);
                        fillRect(graphics, 0, 0, 240, 240);
                        this.drawCenteredLine(graphics, 45, "通信エラーです");
                        this.drawCenteredLine(graphics, 85, "通信環境をお確かめの上");
                        this.drawCenteredLine(graphics, 100, "再試行して下さい");
                        graphics.setColor(200, 0, 0);
                        if (this.state[37] == 0) {
                            drawColoredOutlinedText(graphics, 80, 130, ">", 255, 0, 0);
                        } else {
                            drawColoredOutlinedText(graphics, 80, 130 + 16, ">", 255, 0, 0);
                        }
                        this.drawCenteredLine(graphics, 130, "再接続する");
                        this.drawCenteredLine(graphics, 130 + 16, "しない　　");
                        if (this.isKeyHeld(1) == 0 || this.isKeyHeld(6) == 0) {
                            flags = 0;
                            ++this.state[37];
                            if (this.state[37] >= 2) {
                                this.state[37] = 0;
                            }
                        }
                        if (this.isKeyHeld(8) == 0) {
                            flags = 0;
                            if (this.state[37] == 0) {
                                setClipRect(this.graphics, 0, 0, 240, 240);
                                graphics.setColor(0, 0, 0);
                                fillRect(graphics, 0, 0, 240, 240);
                                this.drawCenteredLine(graphics, 56, "ランキング登録中");
                                this.drawCenteredLine(graphics, 72, "通信中…");
                                this.state[33] = 6;
                                this.setSoftKeys("", "");
                                return;
                            } else {
                                this.state[33] = 4;
                                this.state[37] = 0;
                                this.setSoftKeys(this.labels[21], "");
                                return;
                            }
                        }
                    }
                }
                if (this.state[4] == 280) {
                    this.setClipRect(graphics, 0, 0, 240, 240);
                    graphics.setColor(0, 0, 0);
                    fillRect(graphics, 0, 0, 240, 240);
                    this.drawCenteredLine(graphics, 45, "通信エラーです");
                    this.drawCenteredLine(graphics, 85, "通信環境をお確かめの上");
                    this.drawCenteredLine(graphics, 100, "再試行して下さい");
                    graphics.setColor(200, 0, 0);
                    if (this.state[30] == 0) {
                        drawColoredOutlinedText(graphics, 80, 130, ">", 255, 0, 0);
                    } else {
                        drawColoredOutlinedText(graphics, 80, 130 + 16, ">", 255, 0, 0);
                    }
                    this.drawCenteredLine(graphics, 130, "再接続する");
                    this.drawCenteredLine(graphics, 130 + 16, "しない　　");
                    if (this.isKeyHeld(1) == 0 || this.isKeyHeld(6) == 0) {
                        flags = 0;
                        ++this.state[30];
                        if (this.state[30] == 2) {
                            this.state[30] = 0;
                        }
                    }
                    if (this.isKeyHeld(8) == 0) {
                        flags = 0;
                        if (this.state[30] == 0) {
                            this.state[4] = 10;
                            this.state[7] = 0;
                        } else {
                            this.midlet.notifyDestroyed();
                        }
                    }
                }
                if (this.state[4] == 295) {
                    this.setClipRect(graphics, 0, 0, 240, 240);
                    graphics.setColor(0, 0, 0);
                    fillRect(graphics, 0, 0, 240, 240);
                    this.drawCenteredLine(graphics, 45, "バージョンエラーです");
                    this.drawCenteredLine(graphics, 85, "ご迷惑をおかけしますが");
                    this.drawCenteredLine(graphics, 100, "バージョンアップをお願いします");
                    graphics.setColor(200, 0, 0);
                    drawColoredOutlinedText(graphics, 80, 130 + 16, ">", 255, 0, 0);
                    this.drawCenteredLine(graphics, 130 + 16, "終了する　");
                    if (this.isKeyHeld(8) != 0) {
                        return;
                    }
                    this.midlet.notifyDestroyed();
                }
                return;
            }
        } catch (Exception e) {
        }
    }

    // Rebuilds image 2 from 2.png with the colour set selected by paletteIndex.
    private final void loadImage(int paletteIndex) {
        // Entries that are never assigned stay 0 in a new int array, so the gaps in this table are
        // zero components, not missing values.
        int[] paletteValues = new int[84];
        paletteValues[1] = 115;
        paletteValues[2] = 239;
        paletteValues[4] = 235;
        paletteValues[5] = 219;
        paletteValues[7] = 115;
        paletteValues[8] = 239;
        paletteValues[9] = 255;
        paletteValues[10] = 255;
        paletteValues[11] = 255;
        paletteValues[12] = 191;
        paletteValues[14] = 191;
        paletteValues[15] = 255;
        paletteValues[16] = 255;
        paletteValues[17] = 255;
        paletteValues[18] = 63;
        paletteValues[19] = 191;
        paletteValues[20] = 255;
        paletteValues[21] = 159;
        paletteValues[22] = 255;
        paletteValues[23] = 243;
        paletteValues[24] = 131;
        paletteValues[25] = 211;
        paletteValues[26] = 19;
        paletteValues[27] = 255;
        paletteValues[28] = 255;
        paletteValues[29] = 255;
        paletteValues[30] = 219;
        paletteValues[31] = 43;
        paletteValues[33] = 255;
        paletteValues[34] = 255;
        paletteValues[35] = 255;
        paletteValues[36] = 219;
        paletteValues[37] = 43;
        paletteValues[39] = 188;
        paletteValues[40] = 188;
        paletteValues[41] = 188;
        paletteValues[42] = 219;
        paletteValues[43] = 43;
        paletteValues[45] = 255;
        paletteValues[46] = 255;
        paletteValues[47] = 255;
        paletteValues[48] = 255;
        paletteValues[49] = 119;
        paletteValues[50] = 99;
        paletteValues[51] = 255;
        paletteValues[52] = 191;
        paletteValues[53] = 179;
        paletteValues[54] = 219;
        paletteValues[55] = 43;
        paletteValues[57] = 255;
        paletteValues[58] = 255;
        paletteValues[59] = 255;
        paletteValues[60] = 139;
        paletteValues[61] = 115;
        paletteValues[63] = 255;
        paletteValues[64] = 231;
        paletteValues[65] = 163;
        paletteValues[66] = 219;
        paletteValues[67] = 43;
        paletteValues[69] = 255;
        paletteValues[70] = 255;
        paletteValues[71] = 255;
        paletteValues[72] = 117;
        paletteValues[73] = 117;
        paletteValues[74] = 117;
        paletteValues[75] = 255;
        paletteValues[76] = 255;
        paletteValues[77] = 255;
        paletteValues[78] = 219;
        paletteValues[79] = 43;
        paletteValues[81] = 255;
        paletteValues[82] = 255;
        paletteValues[83] = 255;

        int[] rgbPalette = paletteValues;
        try {
            // The old image is released before the new one is built, so a missing resource or any
            // failure further down leaves images[2] as null rather than holding the previous
            // colour set.
            this.images[2] = null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(7000);
            InputStream inputStream = this.getClass().getResourceAsStream("2.png");
            int bytesRead = 0;
            // The resource is read one byte at a time until end of stream; the initial buffer size
            // of 7000 is only a starting capacity and does not limit the image size.
            while ((bytesRead = inputStream.read()) != -1) {
                byteArrayOutputStream.write(bytesRead);
            }
            inputStream.close();
            this.imageBytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.reset();
            // Each colour set takes six consecutive entries, so paletteIndex 0 reads entries 0..5
            // and paletteIndex 1 reads entries 6..11; the index must stay at 13 or below or the
            // read runs past the 84-entry table.
            this.imageBytes[68] = (byte) rgbPalette[paletteIndex * 6];
            this.imageBytes[69] = (byte) rgbPalette[paletteIndex * 6 + 1];
            this.imageBytes[70] = (byte) rgbPalette[paletteIndex * 6 + 2];
            this.imageBytes[65] = (byte) rgbPalette[paletteIndex * 6 + 3];
            this.imageBytes[66] = (byte) rgbPalette[paletteIndex * 6 + 4];
            this.imageBytes[67] = (byte) rgbPalette[paletteIndex * 6 + 5];
            // The 50 bytes starting at offset 37 are copied out, patched with the appended
            // checksum, and written back over the same range, so the checksum covers the bytes
            // changed just above; without it the patched image would no longer decode.
            byteArrayOutputStream.write(this.imageBytes, 37, 50);
            // Only the first 46 of the 50 copied bytes are passed as the length, which leaves four
            // bytes at the end for the value appendCrc adds.
            this.decodedBytes = this.helper.appendCrc(byteArrayOutputStream.toByteArray(), 46);
            // The copy-back assumes the returned array holds at least 50 bytes; a shorter result
            // throws, and the catch leaves images[2] null.
            System.arraycopy(this.decodedBytes, 0, this.imageBytes, 37, 50);
            this.images[2] = Image.createImage(this.imageBytes, 0, this.imageBytes.length);
            System.gc();
        } catch (Exception e) {
            return;
        }
    }

    private final void clearSprite(int slot) {
        int i;
        // Slot 0 is never cleared, so whatever occupies slot 0 survives every call.
        if (slot == 0) {
            return;
        } else {
            // Every field of the slot is cleared except index 47, which keeps its value across
            // clearing and reuse of the slot.
            for (i = 0; i < 48; i++) {
                if (i != 47) {
                    entities[slot][i] = 0;
                }
            }
            // If the cleared slot is the one recorded in state[68], the three related state fields
            // are reset together so none of them keeps pointing at the freed slot.
            if (slot == this.state[68]) {
                this.state[67] = 0;
                this.state[68] = 0;
                this.state[77] = 0;
            }
            if (slot == this.direction) {
                this.direction = 0;
            }
            return;
        }
    }

    /**
     * Returns the first slot at or after start whose field 0 is zero, wiped to all zeros; slot 0
     * is skipped even when start is 0.
     */
    private final int allocSprite(int start) {
        int sprite = start;
        if (start == 0) {
            sprite++;
        }
        while (true) {
            // This check happens before the bound check, so a start value already at or beyond
            // state[15] indexes outside the used range before the limit is ever compared.
            if (this.entities[sprite][0] == 0) {
                for (int i = 0; i < 48; i++) {
                    this.entities[sprite][i] = 0;
                }
                return sprite;
            }
            // The search stops at state[15], the slot count, and returns -1 when every slot up to
            // that point is taken, so callers must check for -1 before indexing entities.
            sprite++;
            if (sprite == this.state[15]) {
                return -1;
            }
        }
    }

    /**
     * Values 100..129 give 2, values 20..99 give 1, and every other value, including negative
     * ones, gives 0; for example 25 gives 1, 120 gives 2, and 130 gives 0.
     */
    private static int classify(int value) {
        if (value >= 20 && value <= 129) {
            if (value >= 100 && value <= 129) {
                return 2;
            }
            return 1;
        }
        return 0;
    }
}
