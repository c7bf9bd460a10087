import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class GameCanvas extends Canvas implements Runnable {

    private int viewModel = 0;
    private String modelTail = "V***N";        // Model Tail

    private int[] kdMap = new int[16];
    private int keepScrollX;
    private int keepScrollY;
    // 1 = the save store must be rewritten with defaults
    private int imageBoxCnt = 0;

    private Font font12 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    private PlayerData pd = new PlayerData();

    private int[] stageValues;

    private short[] infoData;

    private byte[] frameProps;

    static long timeStamp;

    public int[] PlayerStateInt;
    private int slotValue2;
    private int slotValue3;
    private int slotValue4;
    private int slotValue5;
    private int slotValue6;
    private int slotValue7;
    private int slotValue8;
    private int slotValue0;
    private int slotValue1;
    public int curFrameNum;
    private int[] indexTable;
    private byte[] bindata;
    private short[] scriptIndexData;
    private short[][] workRows;
    private byte[][] scriptData;
    private int[] scriptOffsets;
    private Image[] bufferImages;
    private Graphics backBuffer;
    private Graphics[] bufferGraphics;
    private String[] gameStrings;
    private int[] scoreTable;

    
    /**
     * Runs the loading sequence one step per call, with PlayerStateInt[7] as the step: 1 reads the
     * save and strings, 2 only advances, 3 resolves slots, 4 loads binaries and buffers and then
     * sets 0. A step runs only when the step is non-zero, PlayerStateInt[34] is not 1 and
     * curFrameNum is 0. Otherwise the call draws the loading screen instead.
     */
    private final void drawLoadingScreen() {
        if (PlayerStateInt[7] != 0 && PlayerStateInt[34] != 1 && curFrameNum == 0) {
            if (PlayerStateInt[7] == 1) {
                try {
                    RecordStore openRecordStore;
                    // empty store or reset requested: write the default records
                    if ((openRecordStore = RecordStore.openRecordStore("rockman4", true)).getNumRecords() == 0 || this.imageBoxCnt == 1) {
                        appendRecord(openRecordStore, 1);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 16417);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 17);
                        appendRecord(openRecordStore, 17);
                        appendRecord(openRecordStore, 17);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 1);
                        appendRecord(openRecordStore, 2);
                        appendRecord(openRecordStore, 3);
                        appendRecord(openRecordStore, 10);
                        appendRecord(openRecordStore, 13);
                        appendRecord(openRecordStore, 16);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        appendRecord(openRecordStore, 0);
                        for (int n = 0; n < 16; ++n) {
                            appendRecord(openRecordStore, 0);
                        }
                        openRecordStore.closeRecordStore();
                        // These writes happen after the store is closed, so they go through
                        // saveRecord rather than the local handle.
                        saveRecord(6, 1);
                        saveRecord(15, 17);
                        saveRecord(16, 17);
                        saveRecord(17, 0);
                        saveRecord(18, 1);
                        saveRecord(19, 2);
                        saveRecord(20, 3);
                        saveRecord(21, 10);
                        saveRecord(22, 13);
                        saveRecord(23, 16);
                        saveRecord(24, 0);
                        saveRecord(25, 0);
                        saveRecord(28, 1);
                        saveRecord(29, 1);
                        saveRecord(5, 0);
                        saveRecord(4, 16417);
                        this.imageBoxCnt = 0;
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    // Record IDs start at 1 and follow append order, so the first appendRecord
                    // above became record 1. The record numbers read here depend on that order, so
                    // a default cannot be inserted without shifting every later ID.
                    final RecordStore savedStore = RecordStore.openRecordStore("rockman4", false);
                    this.indexTable[0] = Integer.parseInt(new String(savedStore.getRecord(15)));
                    this.indexTable[1] = Integer.parseInt(new String(savedStore.getRecord(16)));
                    this.indexTable[2] = Integer.parseInt(new String(savedStore.getRecord(17)));
                    this.indexTable[3] = Integer.parseInt(new String(savedStore.getRecord(18)));
                    this.indexTable[4] = Integer.parseInt(new String(savedStore.getRecord(19)));
                    this.indexTable[5] = Integer.parseInt(new String(savedStore.getRecord(20)));
                    this.indexTable[6] = Integer.parseInt(new String(savedStore.getRecord(21)));
                    this.indexTable[7] = Integer.parseInt(new String(savedStore.getRecord(22)));
                    this.indexTable[8] = Integer.parseInt(new String(savedStore.getRecord(23)));
                    this.indexTable[9] = Integer.parseInt(new String(savedStore.getRecord(24)));
                    PlayerStateInt[79] = Integer.parseInt(new String(savedStore.getRecord(28)));
                    PlayerStateInt[80] = Integer.parseInt(new String(savedStore.getRecord(29)));
                    this.scoreTable[0] = Integer.parseInt(new String(savedStore.getRecord(30)));
                    this.scoreTable[1] = Integer.parseInt(new String(savedStore.getRecord(31)));
                    this.scoreTable[2] = Integer.parseInt(new String(savedStore.getRecord(32)));
                    this.scoreTable[3] = Integer.parseInt(new String(savedStore.getRecord(33)));
                    this.scoreTable[4] = Integer.parseInt(new String(savedStore.getRecord(34)));
                    // all slots zero: the save is unusable, rewrite it on the next pass
                    if (this.indexTable[0] == 0 && this.indexTable[1] == 0 && this.indexTable[2] == 0 && this.indexTable[3] == 0 && this.indexTable[4] == 0 && this.indexTable[5] == 0 && this.indexTable[6] == 0 && this.indexTable[7] == 0 && this.indexTable[8] == 0 && this.indexTable[9] == 0) {
                        this.imageBoxCnt = 1;
                        return;
                    }
                    // Maps i = 0..15 to records 35..50. Because of the return above, kdMap keeps
                    // its old contents whenever every slot is zero.
                    for (int i = 0; i < 16; ++i) {
                        this.kdMap[i] = Integer.parseInt(new String(savedStore.getRecord(i + 35)));
                    }
                }
                catch (Exception ex3) {}
                // Runs even when the save read above failed, so the scroll values are always
                // written back.
                saveRecord(1, this.keepScrollX);
                saveRecord(2, this.keepScrollY);
                try {
                    System.out.println("Read Data : /t.dat");
                    // The file holds a 32-bit count followed by that many UTF strings.
                    // gameStrings[139] is drawn on the loading screen later, so the file must
                    // contain at least 140 strings.
                    final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/t.dat"));
                    final int count = dataInputStream.readInt();
                    System.out.println(new StringBuffer("size = ").append(count).toString());
                    this.gameStrings = new String[count];
                    for (int j = 0; j < count; ++j) {
                        this.gameStrings[j] = dataInputStream.readUTF();
                        System.out.println(new StringBuffer("data : ").append(j).append(this.gameStrings[j]).toString());
                    }
                    dataInputStream.close();
                    System.gc();
                    System.out.println("Close : /t.dat");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                System.gc();
                // Step 1 sets the step to 2 even when loading the strings threw, in which case
                // gameStrings may be null or partly filled.
                PlayerStateInt[7] = 2;
                return;
            }
            // Spends one whole call doing nothing before the slot step, so at least one extra
            // frame separates the save read from the slot lookup.
            if (PlayerStateInt[7] == 2) {
                PlayerStateInt[7] = 3;
                return;
            }
            if (PlayerStateInt[7] == 3) {
                this.indexTable[0] = loadRecord(15);
                this.indexTable[1] = loadRecord(16);
                this.indexTable[2] = loadRecord(17);
                this.indexTable[3] = loadRecord(18);
                this.indexTable[4] = loadRecord(19);
                this.indexTable[5] = loadRecord(20);
                this.indexTable[6] = loadRecord(21);
                this.indexTable[7] = loadRecord(22);
                this.indexTable[8] = loadRecord(23);
                this.indexTable[9] = loadRecord(24);
                // Each indexTable entry must be a valid index into stageValues, or this step
                // throws. indexTable[9] is loaded but not used for a slot here.
                this.slotValue0 = this.stageValues[this.indexTable[0]];
                this.slotValue1 = this.stageValues[this.indexTable[1]];
                this.slotValue2 = this.stageValues[this.indexTable[2]];
                this.slotValue3 = this.stageValues[this.indexTable[3]];
                this.slotValue4 = this.stageValues[this.indexTable[4]];
                this.slotValue5 = this.stageValues[this.indexTable[5]];
                this.slotValue6 = this.stageValues[this.indexTable[6]];
                this.slotValue7 = this.stageValues[this.indexTable[7]];
                this.slotValue8 = this.stageValues[this.indexTable[8]];
                System.gc();
                System.gc();
                PlayerStateInt[7] = 4;
                return;
            }
            if (PlayerStateInt[7] == 4) {
                try {
                    final InputStream binStream = this.getClass().getResourceAsStream("/1.bin");
                    // The buffer is sized from available() before the header is skipped, so its
                    // last 4 bytes are never filled.
                    this.bindata = new byte[binStream.available()];
                    // skip the 4-byte header
                    binStream.read();
                    binStream.read();
                    binStream.read();
                    binStream.read();
                    // Copies length - 4 bytes, which is everything after the 4 skipped header
                    // bytes.
                    for (int i = 0; i < this.bindata.length - 4; ++i) {
                        this.bindata[i] = (byte) binStream.read();
                    }
                    binStream.close();
                    System.gc();
                    final InputStream placementStream = this.getClass().getResourceAsStream("/haichi.d");
                    // little-endian record count
                    PlayerStateInt[15] = placementStream.read() | placementStream.read() << 8 | placementStream.read() << 16
                            | placementStream.read() << 24;
                    // Each placement record is six shorts: four little-endian 16-bit values, then
                    // two single bytes. The cast to short makes 16-bit values above 32767
                    // negative, so bytes 0xFF 0xFF give -1.
                    this.infoData = new short[PlayerStateInt[15] * 6];
                    this.frameProps = new byte[PlayerStateInt[15]];
                    for (int i = 0; i < PlayerStateInt[15]; ++i) {
                        this.infoData[i * 6] = (short) (placementStream.read() | placementStream.read() << 8);
                        this.infoData[i * 6 + 1] = (short) (placementStream.read() | placementStream.read() << 8);
                        this.infoData[i * 6 + 2] = (short) (placementStream.read() | placementStream.read() << 8);
                        this.infoData[i * 6 + 3] = (short) (placementStream.read() | placementStream.read() << 8);
                        this.infoData[i * 6 + 4] = (short) placementStream.read();
                        this.infoData[i * 6 + 5] = (short) placementStream.read();
                    }
                    placementStream.close();
                    System.gc();
                    final InputStream scriptStream = this.getClass().getResourceAsStream("/AllScript.d");
                    // Same little-endian layout: a 32-bit script count, then the per-script
                    // offsets.
                    PlayerStateInt[13] = scriptStream.read() | scriptStream.read() << 8 | scriptStream.read() << 16
                            | scriptStream.read() << 24;
                    int i;
                    for (i = 0; i < PlayerStateInt[13]; ++i) {
                        this.scriptOffsets[i] = scriptStream.read() | scriptStream.read() << 8
                                | scriptStream.read() << 16 | scriptStream.read() << 24;
                    }
                    // end offset of the last script
                    this.scriptOffsets[i] = scriptStream.read() | scriptStream.read() << 8 | scriptStream.read() << 16
                            | scriptStream.read() << 24;
                    for (int j = 0; j < PlayerStateInt[13]; ++j) {
                        // Script j is (offset[j+1] - offset[j]) * 20 bytes long, so offsets 3 and
                        // 5 give 40 bytes. A count of N needs N+1 offsets, and scriptOffsets and
                        // scriptData must already be large enough for them.
                        this.scriptData[j] = new byte[(this.scriptOffsets[j + 1] - this.scriptOffsets[j]) * 20];
                        scriptStream.read(this.scriptData[j], 0, this.scriptData[j].length);
                    }
                    scriptStream.close();
                    // Holds one entry more than the number of placement records.
                    this.scriptIndexData = new short[PlayerStateInt[15] + 1];
                    this.workRows = new short[1][50];
                }
                catch (Exception ex) {}
                System.gc();
                this.bufferImages[0] = Image.createImage(PlayerStateInt[2], PlayerStateInt[3]);
                // Only when the fifth character of modelTail is "N" are the second and third
                // off-screen buffers created. Otherwise only index 0 exists, and code using
                // indexes 1 or 2 must check the same condition.
                if (this.modelTail.substring(4).equals("N")) {
                    this.bufferImages[1] = Image.createImage(PlayerStateInt[2], PlayerStateInt[3]);
                    this.bufferImages[2] = Image.createImage(PlayerStateInt[2], PlayerStateInt[3]);
                }
                this.bufferGraphics[0] = this.bufferImages[0].getGraphics();
                this.bufferGraphics[0].setFont(this.font12);
                if (this.modelTail.substring(4).equals("N")) {
                    this.bufferGraphics[1] = this.bufferImages[1].getGraphics();
                    this.bufferGraphics[2] = this.bufferImages[2].getGraphics();
                    this.bufferGraphics[1].setFont(this.font12);
                    this.bufferGraphics[2].setFont(this.font12);
                }
                loadAssets(1);
                loadAssets(3);
                loadAssets(5);
                loadAssets(22);
                loadAssets(23);
                // The state change and the reset of PlayerStateInt[7] to 0 come after the assets
                // are loaded, so the next call no longer takes the loading path.
                changeState(5);
                PlayerStateInt[7] = 0;
                // viewModel 1 is dropped back to 0 when record 6 holds 0.
                if (readRecordInt(6) == 0 && this.viewModel == 1) {
                    this.viewModel = 0;
                }
                return;
            }
            return;
        }
        // The message from gameStrings[139] is drawn only once step 3 or later has been reached,
        // which is when the strings are loaded.
        if (PlayerStateInt[7] > 2) {
            drawCenteredLine(this.backBuffer, 88, this.gameStrings[139]);
        }
        // The clip and fill always cover a fixed 240x240 area, whatever the canvas size.
        this.backBuffer.setClip(0, 0, 240, 240);
        this.backBuffer.setColor(0, 0, 0);
        fillRect(this.backBuffer, 0, 0, 240, 240);
        this.backBuffer.setClip(0, 0, 240, 240);
        drawCenteredLine(this.backBuffer, 104, "读取中....");
        // curFrameNum counts the frames still to wait, and a loading step runs only once it
        // reaches 0.
        if (curFrameNum > 0) {
            --curFrameNum;
        }
        // The first call with step 0 only draws the screen, then arms step 1 for the following
        // call.
        if (PlayerStateInt[7] == 0) {
            PlayerStateInt[7] = 1;
        }
        // Clearing PlayerStateInt[34] lets the next call run a loading step. While it is 1, calls
        // only draw.
        PlayerStateInt[34] = 0;
    }
}
