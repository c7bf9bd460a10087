import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen game canvas that also serves as the Runnable driving the frame loop. Most game state
 * lives in the shared state array, indexed by fixed slot numbers.
 */
final class GameCanvas extends Canvas implements Runnable {


     private String[] soundFiles = new String[]{"rockman4_bgm_01.mid", "rockman4_bgm_02.mid", "rockman4_bgm_03.mid", "rockman4_bgm_04.mid", "rockman4_bgm_05.mid", "rockman4_bgm_06.mid", "rockman4_bgm_07.mid", "rockman4_bgm_08.mid", "rockman4_bgm_09.mid", "rockman4_bgm_10.mid", "rockman4_bgm_11.mid", "rockman4_bgm_12.mid", "rockman4_bgm_13.mid", "rockman4_bgm_14.mid", "rockman4_bgm_15.mid", "rockman4_bgm_16.mid", "rockman4_bgm_17.mid", "rockman4_bgm_18.mid", "rockman4_bgm_19.mid", "rockman4_jingle_01.mid", "rockman4_jingle_02.mid", "rockman4_jingle_02.mid", "rockman4_jingle_04.mid", "rockman4_jingle_05.mid", "rockman4_jingle_06.mid", "rockman4_jingle_07.mid", "rockman4_se_01.mid", "rockman4_se_02.mid", "rockman4_se_03.mid", "rockman4_se_04.mid", "rockman4_se_05.mid", "rockman4_se_06.mid", "rockman4_se_07.mid", "rockman4_se_08.mid", "rockman4_se_09.mid", "rockman4_se_10.mid", "rockman4_se_11.mid", "rockman4_se_12.mid", "rockman4_se_13.mid", "rockman4_se_14.mid", "rockman4_se_15.mid", "rockman4_se_16.mid", "rockman4_se_17.mid", "rockman4_se_18.mid", "rockman4_se_19.mid", "rockman4_se_20.mid", "rockman4_se_21.mid", "rockman4_se_22.mid", "rockman4_se_23.mid", "rockman4_se_24.mid", "rockman4_se_25.mid", "rockman4_se_26.mid", "rockman4_se_27.mid", "rockman4_se_28.mid", "rockman4_se_29.mid", "rockman4_se_30.mid", "rockman4_se_31.mid", "rockman4_se_32.mid"};
     private SoundPlayer soundManager = new SoundPlayer(6, this.soundFiles);
     private int mode = 0;
     private String deviceModel = "V***N";
     private MIDlet midlet;
     private Image[] images = new Image[65];
     private int[] imageIds = new int[65];
     private int[] slots = new int[16];
     private int cooldown = 0;
     private int cameraX;
     private int blockCount;
     private int[] cursorPos = new int[2];
     private int phase = 0;
     private Font font = Font.getFont(32, 0, 16);
     private ChecksumAppender helper = new ChecksumAppender();
     private String[] messages = new String[1];
     private int tick = 0;
     

  	/**
  	 * Rows have different lengths, from one entry up to eighteen, so any index into a row must be
  	 * bounded by that row's own length, not a common maximum.
  	 */
  	private byte[][] frameSteps
  			= new byte[][] {
		{14, 12, 10, 7, 5, 3, 2, 1},
		{14, 14, 12, 12, 10, 10, 7, 7, 5, 5, 
		3, 3, 2, 2, 1, 1},
		{14, 10, 5, 2},
		{23, 19, 15, 11, 7, 4, 2, 1, -1, -2, 
		-4, -7, -11, -15, -19, -23},
		{21, 18, 15, 12, 9, 6, 3, -3, -6, -9, 
		-12, -15, -18, -21},
		{12, 12, 11, 9, 7, 5, 3, 1, -1, -3, 
		-5, -7, -9, -11, -12, -12},
		{8, 6, 4, 3, 1, -1, -3, -4, -6, -8, 
		-10, -14},
		{10, 7, 5, 4, 3, 1, -1, -3, -4, -5, 
		-7, -10, -14},
		{4, 4, 4, 4, -4, -4, -4, -4, -4, -4, 
		-4, -4, 4, 4, 4, 4},
		{12, 10, 8, 6, 4, 3, 2, 1, -1, -2, 
		-3, -4, -6, -8, -10, -12, -14},
		{4, 3, 2, 1, -1, -2, -3, -4, -6, -8, 
		-10, -12, -14},
		{6, 4, 3, 2, 1, -1, -2, -3, -4, -6, 
		-8, -10, -12, -14},
		{10, 8, 6, 4, 3, 2, 1, -1, -2, -3, 
		-4, -6, -8, -10, -12, -14},
		{14, 12, 10, 8, 6, 4, 3, 2, 1, -1, 
		-2, -3, -4, -6, -8, -10, -12, -14},
		{12, 12, 9, 6, 2, -2, -6, -9, -12, -12},
		{-10, -7, -5, -3, -2, -1, 1, 2, 3, 5, 
		7, 10, 10},
		{14, 14, 12, 10, 7, 5, 3, 2, 1, -1, 
		-2, -3, -5, -7, -10, -12, -14, -14},
		{14, 10, 7, 3, -3, -7, -10, -14},
		{14, 14, 11, 7, 4, -4, -7, -11, -14, -14},
		{6, 3, 1, -1, -3, -6, -9, -11, -14},
		{19, 16, 13, 10, 7, 4, 2, 1},
		{9, 6, 3, -3, -6, -9, -11, -14},
		{14, 14, 11, 7, 4, 2, 0, -2, -4, -7, 
		-11, -14, -14},
		{21, 18, 15, 12, 9, 6, 4, 2, 1, -1, 
		-2, -4, -6, -9, -12, -15, -18, -21},
		{23, 19, 15, 11, 7, 4, 2, 1, -1, -2, 
		-4, -7, -11, -15, -19, -23},
		{17, 14, 10, 6, 3, 0, -3, -6, -10, -14, 
		-17},
		{13, 9, 5, 2, 1, 0, -1, -2, -5, -9, 
		-13},
		{14, 11, 7, 3, -3, -7, -11, -14},
		{14, 14, 12, 9, 5, 2, -2, -5, -9, -12, 
		-14, -14, -14, -14},
		{30, 26, 22, 18, 14, 10, 6, 3, 1, -1, 
		-3, -6, -10, -14, -18, -22, -26, -30},
		{21, 18, 15, 11, 7, 3, -3, -7, -11, -15, 
		-18, -21},
		{26, 22, 18, 14, 10, 6, 3, 1, -1, -3, 
		-6, -10, -14, -18, -22, -26},
		{15, 12, 9, 6, 3, 1, -1, -3, -6, -9, 
		-12, -15},
		{-4},
		{-8},
		{-12},
		{14, 12, 10, 7, 5, 3, 2, 1},
		{-1, -2, -3, -5, -7, -10, -12, -14},
		{8},
		{3, 1, -1, -3, -6, -10, -14, -18, -22, -26},
		{-6, -4, -3, -2, -1},
		{6, 4, 3, 2, 1, -1, -2, -3, -4, -6}};
     
     	private int[] flags3 = new int[] {
	0, 1, 2, 1, 0, 0, 1, 1, 0, 0, 
	0, 0, 0, 1, 2, 9, 0, 1, 2, 1, 
	0, 1, 2, 9, 0, 0, 0, 0, 0, 1, 
	2, 9, 0, 1, 2, 9, 0, 1, 2, 9, 
	0, 1, 2, 1, 0, 0, 0, 0, 0, 0, 
	0, 0, 0, 1, 2, 1, 0, 1, 2, 1, 
	0, 1, 2, 9, 0, 0, 0, 0
};
private int[] kinds = new int[] {
	3, 1, 3, 1, 1, 3, 1, 3, 1, 3, 
	1, 3, 1, 1
};
     
     private String[] labels2
     		= new String[] {
 		"\u5706\u73af\u4eba", "\u6f5c\u8247\u4eba", "\u9ab7\u9ac5\u4eba", "\u6cd5\u8001\u4eba", "\u706f\u6ce1\u4eba", "\u9752\u86d9\u4eba", "\u94bb\u5934\u4eba", "\u5438\u5c18\u4eba", "", ""};
     
     	private int[] buffer = new int[] {
	1, 6, 2, 5, 8, 49, 50, 51, 52, 53, 
	54, 55, 56, 57, 42, 48, 35, 31
};
     
     private short[] entityData;
     private byte[] stageData;
     
     private int jumpState
  			= 0;
     static long lastTime;
    
  private int[] blockedFlags = new int[10];
public int[] state = new int[500];

  private int attackCharge = 0;
  private int jumpIndex,
  airborne = 0;
  private int animFrame;
  private int[] colors = new int[3];
 private int index = 0, count = 0,
        fireTimer = 0,
        healTimer = 0;
  private int posX, posY, speedX;
  private int direction = 0;
  private int speedY;
  private int keyUp = 1,
        keyDown = 6,
        keyLeft = 2,
        keyRight = 5,
        cfgValueV = 54,
        cfgValueW = 57,
        bgmId = 35,
        cfgValueY = 1,
        cfgValueZ = 6,
        shakeTimer = 0,
        attackDelay = 0;
  public int frameCount = 0;
  private int exitDirection = 0,
        lastAction = 999;
  private int[] ammo = new int[14];
  private int[] saveSlots = new int[2];
  private int[] optionIndices = new int[12];
  private int[] savedIndices = new int[12];
  private int drawFlag = 1,
        offsetX = 0,
        offsetY = 0,
        musicId,
        sfxId;
  private byte[] mapData = new byte[4000];
  private byte[] tileTypes = new byte[256],
        exitFlags = new byte[6];
  private byte[] gap;
  private short[] tileIndices;
  private short[][] tileMap = new short[10][10];
  private int[][] entities = new int[900][48];
  private byte[][] flags2 = new byte[3100][1];
  private int[] scriptOffsets = new int[3100];
  private Image[] backgrounds = new Image[3];
  private Graphics offscreenGraphics;
  private Graphics[] layerGraphics = new Graphics[3];
  private Random random = new Random();
  private short[] limits = new short[2];
  private String[] labels = new String[0xfe];
  private int[] highScores = new int[5];
  private byte[] saveBuffer = new byte[12];
  private int[] itemCounts = new int[5];
  private byte[][] charBuffers = new byte[5][12];
  private int charCount;
  private byte[] readBuffer;
  private byte[] decodedBytes = null;
  private Image logoImage
  = null;
  private Image splashImage = null;
 private static AboutScreen menu;
  
 private final Font smallFont
  	= Font.getFont(32, 0, 8);
  private boolean finished = false;
  private int pendingSound = 0,
        pendingLoops = 0;
  private long frameStart, frameTime;
  private String leftLabel
  	= " ", cancelLabel
  	= " ";

  GameCanvas(MIDlet midlet) {
    setFullScreenMode(true);

    // If the property is absent or not an integer, parsing throws, the exception is swallowed and
    // mode stays 0.
    try {
      this.mode = Integer.parseInt(midlet.getAppProperty("Opt-App-Mode"));
    } catch (Exception e) {
    }
    this.midlet = midlet;
    this.messages[0] = "10000";
    // The state slots must be set before the centering below, which reads slots 2 and 3.
    this.state[31] = 0;
    this.state[52] = 80;
    this.state[2] = 272;
    this.state[3] = 240;
    // Centers the 272x240 play area on the screen. The result can be negative: a 240-pixel-wide
    // screen gives (240 - 272) / 2 = -16.
    this.state[40] = (this.getWidth() - this.state[2]) / 2;
    this.state[41] = (this.getHeight() - this.state[3]) / 2;
    // Calendar field 2 is MONTH, which is zero-based, so cameraX runs 1 to 12. Field 1 is YEAR, so
    // blockCount is the year plus one.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("JST"));
    this.cameraX = calendar.get(2) + 1;
    this.blockCount = calendar.get(1) + 1;
    this.state[4] = 0;
    
    // A missing or unreadable logo leaves logoImage null, so drawing code must allow for that.
    try {
      this.logoImage = Image.createImage("/logo.png");
    } catch (Exception e) {
    }
    

    this.state[32] = 1;
    // menu is static, so each new canvas replaces the instance shared by all of them.
    menu = new AboutScreen(240, 260);
  }

  public final void run() {
    // Slot 4 is 0 only before the first run. One frame is shown and held for a second, then slot 4
    // is set to 300 so a later call to run() skips this pause.
    if (this.state[4] == 0) {
      this.repaint();

      try {
        Thread.sleep(1000L);
      } catch (Exception e) {
      }

      this.state[4] = 300;
    }

    // Main loop: repaint and wait so that each frame takes at least 70 ms.
    while (true) {
      // Slot 34 acts as a one-frame flag. It is cleared at the start of the next frame.
      if (this.state[34] == 1) {
        this.state[34] = 0;
      }

      this.frameStart = System.currentTimeMillis();
      // repaint() only requests a paint and may return before painting happens, so frameTime can
      // understate the real drawing cost.
      this.repaint();
      this.frameTime = System.currentTimeMillis() - this.frameStart;
      // Pads each frame to at least 70 ms. For example, a 20 ms frame sleeps 50 ms. A frame that
      // already took 70 ms or more gets no sleep, so slow frames are never made up.
      if (this.frameTime < 70L) {
        long sleepTime = 70L - this.frameTime;

        try {
          Thread.sleep(sleepTime);
        } catch (Exception e) {
          // An interrupted sleep is only logged, and the loop continues with the next frame.
          System.out.println(e);
        }
      }
    }
  }

}
