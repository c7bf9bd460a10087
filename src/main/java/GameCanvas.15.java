import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class GameCanvas extends Canvas implements Runnable {
    private SoundPlayer soundManager = new SoundPlayer(6, soundFiles);
    private int mode = 0;
    private String deviceModel = "V***N";
    private MIDlet midlet;
    private Image[] images = new Image[65];
    private int[] imageIds = new int[65];
    private int blockCount;
    private int[] cursorPos = new int[2];
    private int phase = 0;
    private Font font = Font.getFont(32, 0, 16);
    private ChecksumAppender helper = new ChecksumAppender();
    private String[] messages = new String[1];
    private int tick = 0;
    private byte[][] frameSteps;
    private int[] flags3;
    private int[] kinds;
    private String[] labels2;
    private int[] buffer;
    /** Bit n is set while the key mapped to n is held. */
    static long flags;
    public int[] state;
    private int attackCharge;
    private int climbing;
    private int shakeTimer;
    public int frameCount;
    private int lastAction;
    private int musicId;
    private byte[] mapData;
    private short[][] tileMap;
    private int[][] entities;
    private Graphics graphics;
    private Graphics[] layerGraphics;
    private int[] highScores;
    private int transform;
    private byte[] imageBytes;
    private byte[] decodedBytes;
    private Image backImage;
    private final Font smallFont;
    private boolean finished;
    private int pendingSound;
    private int pendingLoops;
    private String leftLabel;
    private String cancelLabel;

    /** Draw 16×16 tiles into the back‑buffer layers using the data in
     *  {@code mapData}.  When the model code ends in "N" three layers
     *  are drawn, otherwise one. */
    private final void drawTiles() {
        // Character index 4 of the model string picks the layer count: three layers when it is
        // "N", otherwise one. The string must be at least five characters long.
        int layerCount;
        if (deviceModel.substring(4).equals("N")) {
            layerCount = 3;
        } else {
            layerCount = 1;
        }

        // clear each layer
        for (int l = 0; l < layerCount; l++) {
            setClipRect(layerGraphics[l], 0, 0, 272, 240);
            setColor(layerGraphics[l], 0, 0, 0);
            fillRect(layerGraphics[l], 0, 0, 272, 240);
        }

        // select tileset — ids 7‑21 use tileset 6
        int tilesetId = musicId;
        if (tilesetId >= 7 && tilesetId <= 21) {
            tilesetId = 6;
        }

        // main interior tile draw
        for (int row = 3; row < state[54] - 2; row++) {
            for (int col = 0; col < 17; col++) {
                for (int l = 0; l < layerCount; l++) {
                    // Cells outside mapData, and unloaded tilesets, throw and are skipped, so edge
                    // rows and columns need no bounds checks.
                    try {
                        // Map cell index. Rows are state[53] cells wide, and the map has a
                        // one-cell border, hence the +1 on row and column. The scroll offset
                        // state[55] is added in whole tiles. Example: width 100, row 3, col 0,
                        // state[55]=40 gives 4*100+1+2 = 403.
                        int idx = (row + 1) * state[53] + col + 1
                                + state[55] / 16;
                        int tile = mapData[idx] & 0xFF;
                        // The x position wraps at 272, which is 17 columns of 16 px, so the layer
                        // acts as a ring buffer for horizontal scrolling. Row 3 is drawn at y 0.
                        drawSprite(layerGraphics[l], tilesetId, 16, 16,
                                ((state[55] / 16 << 4) + (col << 4)) % 272,
                                row - 3 << 4, tintTile(l, tile));

                        // When the scroll is not tile-aligned and this column lands at x 264, the
                        // same tile is drawn again at the unaligned position (state[55] + col*16)
                        // % 272.
                        if ((state[55] + (col << 4) - 4) % 272 == 264) {
                            tile = mapData[idx] & 0xFF;
                            drawSprite(layerGraphics[l], tilesetId, 16, 16,
                                    (state[55] + (col << 4)) % 272,
                                    row - 3 << 4, tintTile(l, tile));
                        }
                    } catch (Exception ignored) {
                        // off‑map cells silently ignored
                    }
                }
            }
        }
        System.gc();
    }

    /** Map a raw tile id + layer index to the rendered tile id.
     *  Below stage 183, tiles inside the stage's range are offset by the
     *  layer index; other tiles pass through unchanged. */
    private final int tintTile(int layer, int tile) {
        // From state[10] 183 onward, no tile is offset. Below that, only the listed stage ranges
        // shift by the layer index, so layer 0 always gets the raw tile.
        if (state[10] < 183) {
            switch (state[9]) {
                case 15: if (tile >= 118) tile += layer; break;
                case 14: if (tile >= 56)  tile += layer; break;
                case 13: if (tile >= 69)  tile += layer; break;
                case 10: if (tile >= 96 && tile < 159) tile += layer; break;
                case  9: if (tile >= 47 && tile <= 76)   tile += layer; break;
                case  8: if (tile >= 124 && tile <= 151) tile += layer; break;
                case  7: if (tile >= 92 && tile <= 145)  tile += layer; break;
                case  5: if (tile >= 75 && tile <= 140)  tile += layer; break;
                case  4: if (tile >= 93)  tile += layer; break;
                case  3: if (tile >= 113) tile += layer; break;
                case  1: if (tile >= 154) tile += layer; break;
                case  0: if (tile >= 122) tile += layer; break;
                // other stages — no offset
            }
        }
        return tile;
    }

    private static void setColor(Graphics g, int red, int green, int blue) {
        g.setColor(red, green, blue);
    }

    /** Thin wrapper around {@code Graphics.fillRect}. */
    private static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /** Thin wrapper around {@code Graphics.setClip}. */
    private static void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /** Thin wrapper around {@code Graphics.drawImage(img,x,y,0)}.
     *  Silently ignores null images. */
    private static void drawImageAt(Graphics g, Image img, int x, int y) {
        if (img != null) g.drawImage(img, x, y, 0);
    }

    private final void clearImage(int i) {
        // The slot is marked unloaded as well as nulled, so code that checks imageIds can reload
        // it.
        this.images[i] = null;
        this.imageIds[i] = 0;
        System.gc();
    }

    /** Draw {@code text} at (x,y) using the small UI font. */
    private final void drawText(Graphics g, String text, int x, int y) {
        g.setFont(smallFont);
        g.drawString(text, x, y, 0);
    }

    /** Set the transform applied by later {@link #drawSprite} calls.
     *  One of Sprite.TRANS_NONE/MIRROR/MIRROR_ROT180/… */
    private final void setTransform(int transform) { this.transform = transform; }

    /** Return 0 when key {@code code} is held, -1 otherwise. */
    private static int isKeyHeld(int code) {
        // This inverted convention matters: 0 means held and -1 means not held. Callers compare
        // against 0.
        return (1L << code & flags) != 0L ? 0 : -1;
    }

    /** Draw frame {@code frame} of the {@code w}×{@code h} grid in image
     *  {@code imgIdx} at (x, y), clipped to the screen. */
    private final void drawSprite(Graphics g, int imgIdx, int w, int h,
                                   int x, int y, int frame) {
        // Frames are laid out left to right in rows of imgW/w cells. Example: a 64 px wide image
        // with w=16 has 4 cells per row, so frame 5 is at col 16, row 16.
        int col = frame * w, row = 0;
        try {
            int imgW = this.images[imgIdx].getWidth();
            int clipX = x, clipY = y, clipW = w, clipH = h;
            if (frame >= imgW / w) {
                row = frame / (imgW / w) * h;
                col = frame % (imgW / w) * w;
            }
            if (x + w <= 0)     { clipX = 0; clipW = x + w; }
            if (y + h <= 0)     { clipY = 0; clipH = y + h; }
            else if (y + h >= 240) { clipH = 240 - y; }

            // Sprites are drawn only if they overlap the area x <= 256, y <= 240. Anything else is
            // left out.
            if (x + w > 0 && y + h > 0 && x <= 256 && y <= 240) {
                if (transform == 0) {
                    // With no transform, the whole image is drawn shifted by (-col,-row) under a
                    // clip of one cell, so only that frame shows. Any other transform uses
                    // drawRegion with the same cell.
                    g.setClip(clipX, clipY, clipW, clipH);
                    g.drawImage(this.images[imgIdx], x - col, y - row, 0);
                } else {
                    g.drawRegion(this.images[imgIdx], col, row, w, h,
                                 transform, x, y, 0);
                }
            }
        } catch (Exception ex) {
            return;
        }
    }

    // -- game state management -----------------------------------------------

    /** Reset the per-stage runtime values in {@code state},
     *  {@code entities} and {@code tileMap}. */
    private final void resetState2() {
        entities[0][35] = 0;
        state[28] = 0;
        state[24] = 0;
        state[27] = 1;
        state[64] = 0;
        state[22] = 0;
        state[11] = 0;
        state[38] = 0;
        state[55] = 0;
        state[17] = 0;
        state[68] = 0;
        state[67] = 0;
        state[77] = 0;
        state[78] = 0;
        state[66] = 0;
        state[12] = 0;
        state[75] = 0;
        state[50] = 0;
        entities[0][5] = 0;
        state[69] = 30;
        entities[0][33] = 20;
        tileMap[0][7] = 0;

        attackCharge = 0;
        state[82] = 0;
        state[83] = 0;
        climbing = 0;

        // Clear slot range [100, 500)
        for (int i = 100; i < 500; i++) {
            // Only slots 100 to 499 are cleared. Slots below 100 that are not listed above keep
            // their values between stages.
            state[i] = 0;
        }
    }

    /** Set both soft-key labels. */
    private final void setSoftKeys(String left, String right) {
        this.leftLabel = left;
        this.cancelLabel = right;
    }

    /** Play sound {@code no} (1-based) with loop count {@code times}
     *  (0 loops forever), filtered by the sound mode in state[31]. */
    private synchronized void playSound(int no, int times) {
        // The request is stored before any filter runs, so the pause screen can replay it later
        // even if it was suppressed now.
        this.pendingSound = no;
        this.pendingLoops = times;
        int delayFlag = 0;

        /* ------------------------------------------------------- */
        /* 1. state[175] == 1 disables all sounds                   */
        /* ------------------------------------------------------- */
        if (state[175] == 1) {
            return;
        }

        /* ------------------------------------------------------- */
        /* 2. Sound numbers above 20                                */
        /* ------------------------------------------------------- */
        if (no > 20) {
            // Sounds above 20 are recorded as the last action at once. This lets rule 3 below skip
            // them.
            delayFlag = 1;
            cursorPos[0] = 1;
            lastAction = no;
        }

        /* ------------------------------------------------------- */
        /* 3. Do not restart 18 or 22 while a player is started.    */
        /* ------------------------------------------------------- */
        if (SoundPlayer.getMusicState() == 400 && delayFlag == 0
                && (lastAction == 18 || lastAction == 22)) {
            return;
        }

        /* ------------------------------------------------------- */
        /* 4. Do not repeat 55 while a player is started            */
        /* ------------------------------------------------------- */
        if (SoundPlayer.getMusicState() == 400 && lastAction == 55
                && no == 55) {
            return;
        }

        /* ------------------------------------------------------- */
        /* 5. Sound-mode filter (state 31 values 0-2)               */
        /* ------------------------------------------------------- */
        if (state[31] == 0) {
            return;
        }
        // In mode 1, sounds 27 and up are dropped except 31, 34, 55, 57 and 58. In mode 2, sounds
        // below 20 are dropped except 19. Mode 0 plays nothing.
        if (state[31] == 1 && no > 26 && no != 34 && no != 31
                && no != 55 && no != 57 && no != 58) {
            return;
        }
        if (state[31] == 2 && no < 20 && no != 19) {
            return;
        }

        /* ------------------------------------------------------- */
        /* 6. Playback (shakeTimer is 1 meanwhile)                  */
        /* ------------------------------------------------------- */
        shakeTimer = 1;
        try {
            lastAction = no;
            Thread.sleep(20L);
            SoundPlayer sp = this.soundManager;
            int count = times;
            // Sound numbers are 1-based. Sound 0 or below passes every filter but plays nothing.
            int idx = no - 1;
            if (idx >= 0) {
                boolean isSfx = false;
                String ext = SoundPlayer.soundFiles[idx].substring(
                        SoundPlayer.soundFiles[idx].lastIndexOf('.'))
                        .toLowerCase();
                // The file extension decides the channel: .wav and .awb go to the effect player,
                // and everything else is music. Starting music stops the previous music first.
                if (ext.equals(".wav") || ext.equals(".awb")) {
                    isSfx = true;
                }
                if (!isSfx) {
                    SoundPlayer.stopMusic();
                }
                try {
                    switch (SoundPlayer.state) {
                        // states 0/1/5 — use the stored players
                        case 0: case 1: case 5: {
                            // MMAPI rejects a loop count of 0, so 0 is turned into -1, which loops
                            // forever.
                            if (count == 0) count = -1;
                            if (isSfx) {
                                SoundPlayer.stopSfx();
                                SoundPlayer.sfxPlayer = SoundPlayer.players[idx];
                                SoundPlayer.sfxPlayer.setLoopCount(count);
                                SoundPlayer.sfxPlayer.start();
                            } else {
                                SoundPlayer.musicPlayer = SoundPlayer.players[idx];
                                SoundPlayer.musicPlayer.setLoopCount(count);
                                SoundPlayer.musicPlayer.start();
                            }
                            break;
                        }
                        // states 6/7 — go through sp.play(idx) before start
                        case 6: case 7: {
                            if (count == 0) count = -1;
                            if (isSfx) {
                                // In states 6 and 7, an .awb effect is not interrupted while the
                                // current effect player is still started.
                                if (ext.equals(".awb")
                                        && SoundPlayer.sfxPlayer != null
                                        && SoundPlayer.sfxPlayer.getState()
                                        == 400) {
                                    break;
                                }
                                SoundPlayer.stopSfx();
                                sp.play(idx);
                                SoundPlayer.sfxPlayer.setLoopCount(count);
                                SoundPlayer.sfxPlayer.start();
                            } else {
                                sp.play(idx);
                                SoundPlayer.musicPlayer.setLoopCount(count);
                                SoundPlayer.musicPlayer.start();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    // Playback errors are only logged. The method then always resets shakeTimer to
                    // 0.
                    System.out.println("state:" + SoundPlayer.state
                            + " no:" + idx + " Bug:" + ex);
                }
            }
        } catch (Exception ignored) {
        }
        shakeTimer = 0;
    }

    /** Stop the music and reset the last played sound. */
    private void stopSound() {
        shakeTimer = 1;
        // 999 matches none of the sound numbers checked in playSound, so the next request is not
        // treated as a repeat.
        lastAction = 999;
        try {
            SoundPlayer.stopMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
        shakeTimer = 0;
    }

    /** Stop the music when the sound mode (state[31]) is 2. */
    private final void stopMusicIfPlaying() {
        try {
            if (state[31] == 2) {
                SoundPlayer.stopMusic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // shakeTimer is cleared here even when the music was not stopped.
        shakeTimer = 0;
    }

    // -- key handling --------------------------------------------------------

    /** Set the bit of the pressed key in {@code flags};
     *  unmapped keys set bit 0. */
    protected final void keyPressed(int key) {
        if (key == 0) return;
        int i = 0;
        switch (key) {
            case 48:  i = 48; break;
            case 49:  i = 49; break;
            case 50:  i = 50; break;
            case 51:  i = 51; break;
            case 52:  i = 52; break;
            case 53:  i = 53; break;
            case 54:  i = 54; break;
            case 55:  i = 55; break;
            case 56:  i = 56; break;
            case 57:  i = 57; break;
            case 42:  i = 42; break;
            case 35:  i = 35; break;
            case -7:  i = 61; break;
            case -6:  i = 60; break;
            default:
                switch (((Canvas) this).getGameAction(key)) {
                    case 6: i = 6; break;
                    case 1: i = 1; break;
                    case 2: i = 2; break;
                    case 5: i = 5; break;
                    case 8: i = 8; break;
                }
        }
        // Key codes map to bit numbers up to 61, so they fit in the 64-bit mask. Digits 0-9, '*'
        // and '#' use their character codes, the soft keys -7 and -6 become 61 and 60, and game
        // actions keep their own values. Any other key sets bit 0.
        flags |= 1L << i;
    }

    /** Clear the bit of the released key in {@code flags};
     *  unmapped keys clear bit 0. */
    protected final void keyReleased(int key) {
        if (key == 0) return;
        int i = 0;
        switch (key) {
            case 48:  i = 48; break;
            case 49:  i = 49; break;
            case 50:  i = 50; break;
            case 51:  i = 51; break;
            case 52:  i = 52; break;
            case 53:  i = 53; break;
            case 54:  i = 54; break;
            case 55:  i = 55; break;
            case 56:  i = 56; break;
            case 57:  i = 57; break;
            case 42:  i = 42; break;
            case 35:  i = 35; break;
            case -7:  i = 61; break;
            case -6:  i = 60; break;
            default:
                switch (((Canvas) this).getGameAction(key)) {
                    case 6: i = 6; break;
                    case 1: i = 1; break;
                    case 2: i = 2; break;
                    case 5: i = 5; break;
                    case 8: i = 8; break;
                }
        }
        // This must mirror the mapping in keyPressed exactly, or a released key would leave its
        // bit set.
        flags &= ~(1L << i);
    }

    // -- persistence ---------------------------------------------------------

    /** Append integer {@code v} as a string record to the store. */
    private static void appendRecord(RecordStore rs, int v) throws RecordStoreException {
        String s = Integer.toString(v);
        byte[] b = s.getBytes();
        rs.addRecord(b, 0, b.length);
    }

    /** Overwrite record {@code id} with integer {@code v}. */
    private static void saveRecord(int id, int v) {
        try {
            // Opened with create=false, so the store and record id must already exist. Otherwise
            // the value is lost with only a stack trace.
            RecordStore rs = RecordStore.openRecordStore("rockman4", false);
            String s = Integer.toString(v);
            byte[] b = s.getBytes();
            rs.setRecord(id, b, 0, b.length);
            rs.closeRecordStore();
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /** Read record {@code id} and parse as integer. Returns 0 on failure. */
    private static int loadRecord(int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore("rockman4", false);
            byte[] b = rs.getRecord(id);
            // Records hold decimal text written by appendRecord or saveRecord. A missing store, a
            // missing record or an unparsable value all give 0.
            int v = Integer.parseInt(new String(b));
            rs.closeRecordStore();
            return v;
        } catch (Exception ex) { ex.printStackTrace(); }
        return 0;
    }

    // -- asset loading + palette tinting ------------------------------------

    /** Load sprite PNG {@code j} from JAR. Silently ignores failures. */
    private final void loadImage2(int j) {
        try {
            this.images[j] = Image.createImage("/" + j + ".png");
            this.imageIds[j] = 1;
            System.gc();
        } catch (Exception ex) {
        }
    }

    /** Load PNG {@code k} into slot {@code j}, retrying until it succeeds. */
    private final void loadImageRetry(int j, int k) {
        // This loops until the image loads. A PNG that never loads keeps this thread here for
        // good.
        while (true) {
            try {
                this.images[j] = Image.createImage("/" + k + ".png");
                this.imageIds[j] = 1;
                break;
            } catch (Exception e) {
            }
        }
    }

    /** Play the current stage's music.
     *  When the map starts with 240: theme 18 if state[10]==182, else 17.
     *  Otherwise state[9] < 8 maps directly; 8-15 collapse into 8-11. */
    private final void playStageMusic() {
        try {
            // Maps whose first byte is 240 use sound 17, or sound 18 when state[10] is 182,
            // instead of a stage theme.
            if ((mapData[0] & 255) == 240) {
                if (state[10] == 182) {
                    playSound(18, 0);
                    return;
                } else {
                    playSound(17, 0);
                    return;
                }
            }
            int theme = 0;
            // Stages 0-7 use themes 0-7, and each pair from 8-15 shares a theme. Sounds start at
            // 5, so stage 10 gives theme 9 and sound 14.
            if (state[9] < 8) {
                theme = state[9];
            } else {
                switch (state[9]) {
                    case 8: case 9: theme = 8; break;
                    case 10: case 11: theme = 9; break;
                    case 12: case 13: theme = 10; break;
                    case 14: case 15: theme = 11; break;
                }
            }
            playSound(theme + 5, 0);
        } catch (Exception ex) {
        }
    }


    /** In maps starting with 240 (except the listed state[10] values),
     *  clear four cells of the map's first column and blank them on
     *  every layer. */
    private final void updateTileRow() {
        int numLayers;
        if (deviceModel.substring(4).equals("N")) {
            numLayers = 3;
        } else {
            numLayers = 1;
        }
        if ((mapData[0] & 255) == 240
                && state[10] != 102 && state[10] != 113 && state[10] != 133
                && state[10] != 144 && state[10] != 157 && state[10] != 181
                && state[10] != 182
                && (state[10] < 168 || state[10] > 177)) {
            if (state[28] == 17) {
                playSound(41, 1);
            }
            int baseY = 8;
            if (state[10] == 73)  baseY = 6;
            if (state[10] == 118) baseY = 4;
            for (int row = 0; row < 4; row++) {
                // Clears map column 1 for four rows starting at row baseY+4. Example: baseY 8,
                // width w gives cells 12w+1 through 15w+1. The screen rows drawn are baseY to
                // baseY+3, because + binds tighter than <<.
                mapData[(row + baseY + 4) * state[53] + 1] = 0;
                for (int layer = 0; layer < numLayers; layer++) {
                    // Tile 0 of image 6 is drawn over each row on every layer, so the screen
                    // matches the cleared map cells.
                    drawSprite(layerGraphics[layer], 6, 16, 16, 0, baseY + row << 4, 0);
                }
            }
        }
    }

    /** Build image 1 with a changed palette color.
     *  Reads 8.png when state[10]==41, else 1.png, writes r, g, b to
     *  bytes 47..49, recomputes the checksum and creates the image. */
    private void loadTintedImage(int index, int slot, int r, int g, int b) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream(7000);
            int len = 0;
            InputStream in;
            if (state[10] == 41) {
                in = getClass().getResourceAsStream("8.png");
            } else {
                in = getClass().getResourceAsStream(1 + ".png");
            }
            while ((len = in.read()) != -1) {
                bo.write(len);
            }
            in.close();
            this.imageBytes = bo.toByteArray();
            bo.reset();
            // PNG layout: the 8-byte signature and 25-byte IHDR chunk put the PLTE type at byte 37
            // and palette data at 41. Bytes 47..49 are palette entry 2.
            this.imageBytes[47] = (byte) r;
            this.imageBytes[48] = (byte) g;
            this.imageBytes[49] = (byte) b;
            // 56 bytes cover the PLTE type (4), 16 RGB entries (48) and the CRC (4). The CRC is
            // recomputed over the first 52, or the PNG would fail to decode.
            bo.write(this.imageBytes, 37, 56);
            this.decodedBytes = this.helper.appendCrc(bo.toByteArray(), 52);
            System.arraycopy(this.decodedBytes, 0,
                    this.imageBytes, 37, 56);
            this.images[1] = Image.createImage(this.imageBytes, 0,
                    this.imageBytes.length);
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Build image {@code index} with three palette entries recolored.
     *  Reads 8.png when state[10]==41, else {@code index}.png, patches
     *  the three slots, recomputes the checksum and creates the image. */
    private void loadTriTintImage(int index,
            int slot1, int slot2, int slot3,
            int r1,  int g1,  int b1,
            int r2,  int g2,  int b2,
            int r3,  int g3,  int b3) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream(7000);
            int len = 0;
            InputStream in;
            if (state[10] == 41) {
                in = getClass().getResourceAsStream("8.png");
            } else {
                in = getClass().getResourceAsStream(index + ".png");
            }
            while ((len = in.read()) != -1) {
                bo.write(len);
            }
            in.close();

            this.imageBytes = bo.toByteArray();
            bo.reset();

            // Palette entry n starts at byte 41 + 3n. Slots must fall inside the palette length
            // used for the CRC below.
            this.imageBytes[41 + slot1 * 3] = (byte) r1;
            this.imageBytes[42 + slot1 * 3] = (byte) g1;
            this.imageBytes[43 + slot1 * 3] = (byte) b1;

            this.imageBytes[41 + slot2 * 3] = (byte) r2;
            this.imageBytes[42 + slot2 * 3] = (byte) g2;
            this.imageBytes[43 + slot2 * 3] = (byte) b2;

            this.imageBytes[41 + slot3 * 3] = (byte) r3;
            this.imageBytes[42 + slot3 * 3] = (byte) g3;
            this.imageBytes[43 + slot3 * 3] = (byte) b3;

            if (state[10] == 41) {
                bo.write(this.imageBytes, 37, 56);
                this.decodedBytes = this.helper.appendCrc(bo.toByteArray(), 52);
                System.arraycopy(this.decodedBytes, 0,
                        this.imageBytes, 37, 56);
            } else {
                // Here the palette holds 14 entries: 4 type bytes, 42 data bytes and the CRC,
                // which is 50 bytes.
                bo.write(this.imageBytes, 37, 50);
                this.decodedBytes = this.helper.appendCrc(bo.toByteArray(), 46);
                System.arraycopy(this.decodedBytes, 0,
                        this.imageBytes, 37, 50);
            }

            this.images[index] = Image.createImage(this.imageBytes, 0,
                    this.imageBytes.length);
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // -- high score table ---------------------------------------------------

    /** Insert {@code score} into the top-5 leaderboard if better than current
     *  records.  Shifts existing entries down and persists to 5 record slots
     *  (30-34) when state[30] == 1. */
    private void insertScore(int score) {
        // Only mode state[30]==1 records scores, both in memory and in storage.
        if (state[30] != 1) return;

        // bubble the new score into the sorted leaderboard
        if (highScores[4] < score) {
            highScores[4] = score;          // #5
        }
        if (highScores[3] < score) {        // #4
            highScores[4] = highScores[3];
            highScores[3] = score;
        }
        if (highScores[2] < score) {        // #3
            highScores[3] = highScores[2];
            highScores[2] = score;
        }
        if (highScores[1] < score) {        // #2
            highScores[2] = highScores[1];
            highScores[1] = score;
        }
        if (highScores[0] < score) {        // #1
            highScores[1] = highScores[0];
            highScores[0] = score;
        }

        // persist all 5 entries to record slots 30-34
        saveRecord(30, highScores[0]);
        saveRecord(31, highScores[1]);
        saveRecord(32, highScores[2]);
        saveRecord(33, highScores[3]);
        saveRecord(34, highScores[4]);
    }

    // -- exit and pause screens ----------------------------------------------

    /** Clear the screen graphics to black across the full canvas width. */
    private void clearOverlay() {
        graphics.setColor(0);
        // The rectangle starts at y -50 and is 400 tall, so it covers content drawn at negative
        // offsets such as the background at y -40.
        graphics.fillRect(0, -50, ((Displayable) this).getWidth(), 400);
    }

    /** Exit screen: draws logo/exitbg.png with the soft-key labels.
     *  Key 61 quits; key 60 opens the more-games page, then quits. */
    private void drawExitMenu() {
        clearOverlay();
        try {
            if (backImage == null) {
                backImage = Image.createImage("/logo/exitbg.png");
            }
        } catch (Exception ex) {
        }
        if (backImage != null) {
            graphics.drawImage(backImage, 0, -40, 0);
        }
        graphics.setColor(-1);
        graphics.setFont(smallFont);
        setSoftKeys("确定", "退出");

        if (isKeyHeld(61) == 0) {
            // quit the midlet
            flags = 0L;
            midlet.notifyDestroyed();
            backImage = null;
            return;
        }
        if (isKeyHeld(60) == 0) {
            // open the more-games page, then quit
            try {
                midlet.platformRequest(
                        "http://games.example/go/more");
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                // The MIDlet is destroyed even if the platform request fails.
                midlet.notifyDestroyed();
                backImage = null;
            }
            return;
        }
    }

    /** Pause screen — shows "游戏暂停中" / "按5键继续".
     *  When key 5 is held, waits 3 s, then unpauses and replays the
     *  last requested sound. */
    private void drawPauseScreen() {
        clearOverlay();
        graphics.setColor(-1);
        graphics.setFont(smallFont);
        graphics.drawString("游戏暂停中", ((Displayable) this).getWidth() >> 1,
                50, 17);
        graphics.drawString("按5键继续",
                ((Displayable) this).getWidth() >> 1, 80, 17);

        if (isKeyHeld(53) == 0) {
            try {
                // This blocks the calling thread for 3 s. The finally block still unpauses and
                // replays the sound if the sleep is interrupted.
                Thread.sleep(3000L);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            } finally {
                flags = 0L;
                finished = false;
                playSound(pendingSound, pendingLoops);
            }
        }
    }

    // -- lifecycle -----------------------------------------------------------

    /** Called when the canvas is hidden: pauses the game
     *  (finished = true), releases all keys and stops the sound. */
    protected final void hideNotify() {
        // The finished flag makes this idempotent, so a second hide does not stop the sound again
        // or reset the counters.
        if (finished) return;
        // state[34] = 1 and finished = true put the game on the pause screen when it is shown
        // again.
        state[34] = 1;
        state[25] = 0;
        flags = 0L;
        frameCount = 1;
        finished = true;
        stopSound();
    }
}
