import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Full-screen game canvas that also serves as the Runnable driving the frame loop. Most game state
 * lives in the shared state array, indexed by fixed slot numbers.
 */
final class GameCanvas extends Canvas implements Runnable {


     private String[] soundFiles = new String[]{"rockman4_bgm_01.mid", "rockman4_bgm_02.mid", "rockman4_bgm_03.mid", "rockman4_bgm_04.mid", "rockman4_bgm_05.mid", "rockman4_bgm_06.mid", "rockman4_bgm_07.mid", "rockman4_bgm_08.mid", "rockman4_bgm_09.mid", "rockman4_bgm_10.mid", "rockman4_bgm_11.mid", "rockman4_bgm_12.mid", "rockman4_bgm_13.mid", "rockman4_bgm_14.mid", "rockman4_bgm_15.mid", "rockman4_bgm_16.mid", "rockman4_bgm_17.mid", "rockman4_bgm_18.mid", "rockman4_bgm_19.mid", "rockman4_jingle_01.mid", "rockman4_jingle_02.mid", "rockman4_jingle_02.mid", "rockman4_jingle_04.mid", "rockman4_jingle_05.mid", "rockman4_jingle_06.mid", "rockman4_jingle_07.mid", "rockman4_se_01.mid", "rockman4_se_02.mid", "rockman4_se_03.mid", "rockman4_se_04.mid", "rockman4_se_05.mid", "rockman4_se_06.mid", "rockman4_se_07.mid", "rockman4_se_08.mid", "rockman4_se_09.mid", "rockman4_se_10.mid", "rockman4_se_11.mid", "rockman4_se_12.mid", "rockman4_se_13.mid", "rockman4_se_14.mid", "rockman4_se_15.mid", "rockman4_se_16.mid", "rockman4_se_17.mid", "rockman4_se_18.mid", "rockman4_se_19.mid", "rockman4_se_20.mid", "rockman4_se_21.mid", "rockman4_se_22.mid", "rockman4_se_23.mid", "rockman4_se_24.mid", "rockman4_se_25.mid", "rockman4_se_26.mid", "rockman4_se_27.mid", "rockman4_se_28.mid", "rockman4_se_29.mid", "rockman4_se_30.mid", "rockman4_se_31.mid", "rockman4_se_32.mid"};
     private SoundPlayer soundManager = new SoundPlayer(6, this.soundFiles);
     private int mode = 0; // 1 enables the debug shortcuts
     private String deviceModel = "V***N";        // Model Tail
     private MIDlet midlet;
     private Image[] images = new Image[65];
     private int[] imageIds = new int[65];
     private int[] galleryUnlocks = new int[16];
     private int anyGalleryUnlock = 0;
     private int month;
     private int nextYear;
     private int[] cursorPos = new int[2];
     // 1 = the save store must be rewritten with defaults
     private int resetSave = 0;
     private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
     private ChecksumAppender crc = new ChecksumAppender();
     private String[] messages = new String[1];
     private int levelOffset = 0;
     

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
     
     	private int[] sectionLayer = new int[] {
	0, 1, 2, 1, 0, 0, 1, 1, 0, 0, 
	0, 0, 0, 1, 2, 9, 0, 1, 2, 1, 
	0, 1, 2, 9, 0, 0, 0, 0, 0, 1, 
	2, 9, 0, 1, 2, 9, 0, 1, 2, 9, 
	0, 1, 2, 1, 0, 0, 0, 0, 0, 0, 
	0, 0, 0, 1, 2, 1, 0, 1, 2, 1, 
	0, 1, 2, 9, 0, 0, 0, 0
};
private int[] shotLimits = new int[] {
	3, 1, 3, 1, 1, 3, 1, 3, 1, 3, 
	1, 3, 1, 1
};
     
     private String[] bossNames
     		= new String[] {
 		"\u5706\u73af\u4eba", "\u6f5c\u8247\u4eba", "\u9ab7\u9ac5\u4eba", "\u6cd5\u8001\u4eba", "\u706f\u6ce1\u4eba", "\u9752\u86d9\u4eba", "\u94bb\u5934\u4eba", "\u5438\u5c18\u4eba", "", ""};
     
     	private int[] keyCodes = new int[] {
	UP, DOWN, LEFT, RIGHT, FIRE, KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, 
	KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9, KEY_STAR, KEY_NUM0, KEY_POUND, 31
};
     
     private short[] spawnRecords;
     private byte[] spawnCleared;
     
     private int jumpState
  			= 0;
     /** Bit n is set while the key mapped to n is held. */
     static long heldKeys;
    
  private int[] blockedFlags = new int[10];
public int[] state = new int[500];

  private int attackCharge = 0;
  private int jumpIndex,
  airborne = 0;
  private int animTick;
  private int[] shotSlots = new int[3];
 private int exitHandled = 0, refireDelay = 0,
        fireTimer = 0,
        healTimer = 0;
  private int climbing, hitCounter, idleTicks;
  private int weaponSprite = 0;
  private int aimCounter;
  // Key codes resolved from the configured bindings
  private int keyUp = UP,
        keyDown = DOWN,
        keyLeft = LEFT,
        keyRight = RIGHT,
        keyWeapon = KEY_NUM6,
        keyAttack = KEY_NUM9,
        keyJump = KEY_POUND,
        keyUp2 = UP,
        keyDown2 = DOWN,
        shakeTimer = 0,
        attackDelay = 0;
  public int frameCount = 0;
  private int exitDirection = 0,
        lastAction = 999;
  private int[] ammo = new int[14];
  private int[] saveSlots = new int[2];
  private int[] optionIndices = new int[12];
  private int[] savedIndices = new int[12];
  private int scriptRunning = 1,
        scriptJumped = 0,
        commandCount = 0,
        tileSheet,
        attrBlock;
  private byte[] mapData = new byte[4000];
  private byte[] tileTypes = new byte[256],
        exitFlags = new byte[6];
  private byte[] binData;
  private short[] tileIndices;
  private short[][] spriteFrames = new short[10][10];
  private int[][] entities = new int[900][48];
  private byte[][] scripts = new byte[3100][1];
  private int[] scriptOffsets = new int[3100];
  private Image[] backgrounds = new Image[3];
  private Graphics graphics;
  private Graphics[] layerGraphics = new Graphics[3];
  private Random random = new Random();
  private short[] startPos = new short[2];
  private String[] labels = new String[0xfe];
  private int[] highScores = new int[5];
  private byte[] saveBuffer = new byte[12];
  private int[] itemCounts = new int[5];
  private byte[][] charBuffers = new byte[5][12];
  private int transform;
  private byte[] imageBytes;
  private byte[] decodedBytes = null;
  private Image logoImage
  = null;
  private Image backImage = null;
 private static AboutScreen aboutScreen;
  
 private final Font smallFont
  	= Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private boolean paused = false;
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
    // MONTH is zero-based, so month runs 1 to 12; nextYear is the year plus one.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("JST"));
    this.month = calendar.get(Calendar.MONTH) + 1;
    this.nextYear = calendar.get(Calendar.YEAR) + 1;
    this.state[4] = 0;
    
    // A missing or unreadable logo leaves logoImage null, so drawing code must allow for that.
    try {
      this.logoImage = Image.createImage("/logo.png");
    } catch (Exception e) {
    }
    

    this.state[32] = 1;
    // aboutScreen is static, so each new canvas replaces the instance shared by all of them.
    aboutScreen = new AboutScreen(240, 260);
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


	/**
	 * Draws one frame for the current screen, picked by state[4]; several screens also poll keys
	 * and advance their own state here, so every repaint is also a logic tick.
	 */
	public final void paint(Graphics g) {
		graphics = g;
		int width = getWidth();
		int height = getHeight();
		if (state[4] == 0) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, width, height);
			if (logoImage != null) {
				graphics.drawImage(logoImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
		} else {
			graphics.translate(width / 2 - 240 / 2 - graphics.getTranslateX(),
					height / 2 - 240 / 2 - graphics.getTranslateY());
		}
		// Re-centres the fixed 240-pixel-high play area vertically; on the splash screen this
		// applies even though only the vertical offset was not set above.
		graphics.translate(0, getHeight() / 2 - 240 / 2 - graphics.getTranslateY());
		graphics.setFont(font);
		if (paused) {
			drawPauseScreen();
			return;
		}
		// state[7] acts as a per-screen "initialised" flag: 0 means the screen still has to build
		// its view on the next paint.
		switch (state[4]) {
			case 5:   updateTitleMenu();break;
			case 6:   drawExitMenu();break;
			case 7:
				aboutScreen.paint(graphics);
				setSoftKeys("", "返回");
				// isKeyHeld returns 0 when the key is down; clearing heldKeys right after each
				// accepted key lets the next press register.
				if (isKeyHeld(UP) == 0) {
					heldKeys = 0L;
					// Scrolling is clamped to 0..maxScroll, so holding a key at either end leaves
					// the page still.
					aboutScreen.scrollPos = --aboutScreen.scrollPos < 0 ? 0 : aboutScreen.scrollPos;
				} else if (isKeyHeld(DOWN) == 0) {
					heldKeys = 0L;
					aboutScreen.scrollPos = ++aboutScreen.scrollPos > aboutScreen.maxScroll ? aboutScreen.maxScroll : aboutScreen.scrollPos;
				} else if (isKeyHeld(61) == 0) {
					heldKeys = 0L;
					state[4] = 5;
					aboutScreen.scrollPos = 0;
					setSoftKeys("确定", "退出");
				}
				break;
			case 20: case 70: case 100: case 110: case 130:
			case 140: case 145: case 190: updateGame();break;
			case 50:  updateStageSelect();break;
			case 60:
				// nine colour values per stage, row 0 is the default set
				int[] palette = {
					0, 115, 239, 188, 188, 188, 255, 255, 255,
					219, 43, 0, 255, 155, 59, 255, 191, 179,
					0, 131, 139, 0, 235, 219, 159, 255, 243,
					117, 117, 117, 188, 188, 188, 255, 255, 255,
					255, 155, 59, 255, 219, 171, 255, 255, 255,
					219, 43, 0, 255, 119, 99, 255, 191, 179,
					131, 211, 19, 255, 231, 163, 255, 255, 255,
					219, 43, 0, 188, 188, 188, 255, 255, 255,
					0, 115, 239, 63, 191, 255, 255, 255, 255
				};
				if (state[7] == 0) {
					loadImage(24 + state[9]);
					// Stage palettes start at row state[9] + 1, since row 0 is the default set;
					// stage 2, for example, reads entries 27..35. This tint is used only while the
					// title map is drawn, before row 0 is restored below.
					loadTriTintImage(4, 10, 5, 4, palette[(state[9] + 1) * 9], palette[(state[9] + 1) * 9 + 1],
							palette[(state[9] + 1) * 9 + 2], palette[(state[9] + 1) * 9 + 3], palette[(state[9] + 1) * 9 + 4],
							palette[(state[9] + 1) * 9 + 5], palette[(state[9] + 1) * 9 + 6], palette[(state[9] + 1) * 9 + 7],
							palette[(state[9] + 1) * 9 + 8]);
					state[10] = 172 + 12;
					loadMap(state[10]);
					drawTiles();
					// Entity 0 is kept; every other slot up to state[15] is zeroed so the intro
					// map starts with no leftover objects.
					for (int entity = 1; entity < state[15]; entity++) {
						for (int field = 0; field < 48; field++) {
							entities[entity][field] = 0;
						}
					}
					int sprite = allocSprite(1);
					entities[sprite][4] = 128;
					entities[sprite][5] = 128;
					entities[0][4] = 300;
					// Stages 0..7 each get a fixed start value for the intro sprite; any other
					// stage number keeps whatever allocSprite left there.
					if (state[9] == 0) {
						entities[sprite][0] = 622;
					}
					if (state[9] == 1) {
						entities[sprite][0] = 1802;
					}
					if (state[9] == 2) {
						entities[sprite][0] = 1612;
					}
					if (state[9] == 3) {
						entities[sprite][0] = 1842;
					}
					if (state[9] == 4) {
						entities[sprite][0] = 1658;
					}
					if (state[9] == 5) {
						entities[sprite][0] = 1942;
					}
					if (state[9] == 6) {
						entities[sprite][0] = 1912;
					}
					if (state[9] == 7) {
						entities[sprite][0] = 2109;
					}
					entities[sprite][3] = 0;
					loadTriTintImage(4, 10, 5, 4, palette[0], palette[1], palette[2], palette[3], palette[4], palette[5],
							palette[6], palette[7], palette[8]);
					setSoftKeys("", "");
					state[7] = 1;
					state[22] = 0;
					weaponSprite = 0;
					setClipRect(layerGraphics[0], 0, 0, 256, 240);
					layerGraphics[0].setColor(0, 115, 239);
					fillRect(layerGraphics[0], 0, 72, 256, 80);
					playSound(20, 1);
				} else if (state[7] > 0) {
					// The intro runs for 90 paints; state[22] << 2 slides the upper and lower
					// background bands 4 pixels per frame in opposite directions.
					if (state[22] < 90) {
						setClipRect(graphics, 0, 0, 240, 240);
						drawImageAt(graphics, backgrounds[0], -8, 0);
						for (int band = 0; band < 9; band++) {
							setClipRect(graphics, 0, 0, 240, 64);
							drawImageAt(graphics, backgrounds[0], -8, band * 48 - (state[22] << 2));
							setClipRect(graphics, 0, 160, 240, 80);
							drawImageAt(graphics, backgrounds[0], -8, band * -48 + (state[22] << 2));
						}
						setClipRect(graphics, 0, 0, 240, 240);
						graphics.setColor(0, 115, 239);
						fillRect(graphics, 0, 72, 256, 80);
						drawCenteredText(graphics, 130, bossNames[state[9]]);
						for (int step = 1; step < 200; step++) {
							commandCount = 0;
							scriptJumped = 0;
							scriptRunning = 1;
							runScript(step);
						}
						drawObjects();
						if (isKeyHeld(FIRE) == 0) {
							heldKeys = 0L;
							// Setting the counter to 89 skips the intro: the increment below
							// brings it to 90, so the next paint takes the load branch.
							state[22] = 90 - 1;
						}
						state[22]++;
					} else {
						// The load order matters: the intro image is cleared and garbage collected
						// before the stage image and map are loaded, so both are never held at
						// once.
						resetStageState();
						scripts[0][7] = 0;
						state[7] = 0;
						pushState(70);
						clearImage(4);
						System.gc();
						loadPlayerImage(0);
						// Stage map ids: stage 0 uses map 1, and later stages start at 17 plus a
						// cumulative offset, such as 17 + 27 = 44 for stage 3.
						switch (state[9]) {
							case 0:  state[10] = 1; break;
							case 1:  state[10] = 17 + 0;break;
							case 2:  state[10] = 17 + 18; break;
							case 3:  state[10] = 17 + 27; break;
							case 4:  state[10] = 17 + 36; break;
							case 5:  state[10] = 17 + 46; break;
							case 6:  state[10] = 17 + 57; break;
							case 7:  state[10] = 17 + 68; break;
						}
						if (mode == 1) {
							// levelOffset moves the starting map only in debug mode.
							state[10] += levelOffset;
						}
						buildEntityTable();
						loadMap(state[10]);
						loadImageRetry(6, tileSheet);
						System.gc();
						// Takes the low 8 bits of startPos[0], so values up to 255 pass through
						// unchanged.
						entities[0][4] = startPos[0] & 255;
						stopSound();
					}
				}
				break;
			case 80: case 180: updateMenu();break;
			case 120: case 220: updateStageEnd();break;
			case 150: changeRoom();break;
			case 170: drawOptionsMenu();break;
			case 200: case 205: case 210: case 250:
			case 270: case 280: case 290: case 295: case 500: drawScreen();break;
			case 300: drawLoadingScreen();break;
			case 400: case 450:
				if (state[4] == 400) {
					if (state[7] == 0) {
						state[10] = 196; //Map value
						state[55] = 0;
						loadMap(state[10]);
						setSoftKeys(labels[21], "");
						drawTiles();
						drawLinkText(layerGraphics[0], 100, 40, labels[193]);
						// Two columns of eight: slots 0..7 on the left at x 48 and slots 8..15 on
						// the right at x 128, one row every 16 pixels from y 56.
						for (int row = 0; row < 8; row++) {
							if (galleryUnlocks[row] == 1) {
								drawLinkText(layerGraphics[0], 48, 56 + (row << 4), labels[row + 238]);
							} else {
								drawLinkText(layerGraphics[0], 48, 56 + (row << 4), "---------");
							}
							if (galleryUnlocks[row + 8] == 1) {
								drawLinkText(layerGraphics[0], 128, 56 + (row << 4), labels[row + 238 + 8]);
							} else {
								drawLinkText(layerGraphics[0], 128, 56 + (row << 4), "---------");
							}
						}
						state[7] = 1;
					}
					setClipRect(graphics, 0, 0, 240, 240);
					drawImageAt(graphics, backgrounds[0], -8, 0);
					// The cursor y is 56 + (state[23] % 8) * 16, and x is 32 for indices 0..7 or
					// 112 for 8..15, matching the list layout.
					if (state[23] == 0) {
						drawSprite(graphics, 1, 8, 8, 32, 56, 243);
					}
					if (state[23] == 1) {
						drawSprite(graphics, 1, 8, 8, 32, 72, 243);
					}
					if (state[23] == 2) {
						drawSprite(graphics, 1, 8, 8, 32, 88, 243);
					}
					if (state[23] == 3) {
						drawSprite(graphics, 1, 8, 8, 32, 104, 243);
					}
					if (state[23] == 4) {
						drawSprite(graphics, 1, 8, 8, 32, 120, 243);
					}
					if (state[23] == 5) {
						drawSprite(graphics, 1, 8, 8, 32, 136, 243);
					}
					if (state[23] == 6) {
						drawSprite(graphics, 1, 8, 8, 32, 152, 243);
					}
					if (state[23] == 7) {
						drawSprite(graphics, 1, 8, 8, 32, 168, 243);
					}
					if (state[23] == 8) {
						drawSprite(graphics, 1, 8, 8, 112, 56, 243);
					}
					if (state[23] == 9) {
						drawSprite(graphics, 1, 8, 8, 112, 72, 243);
					}
					if (state[23] == 10) {
						drawSprite(graphics, 1, 8, 8, 112, 88, 243);
					}
					if (state[23] == 11) {
						drawSprite(graphics, 1, 8, 8, 112, 104, 243);
					}
					if (state[23] == 12) {
						drawSprite(graphics, 1, 8, 8, 112, 120, 243);
					}
					if (state[23] == 13) {
						drawSprite(graphics, 1, 8, 8, 112, 136, 243);
					}
					if (state[23] == 14) {
						drawSprite(graphics, 1, 8, 8, 112, 152, 243);
					}
					if (state[23] == 15) {
						drawSprite(graphics, 1, 8, 8, 112, 168, 243);
					}
					if (isKeyHeld(keyUp) == 0) {
						state[23]--;
						if (state[23] < 0) {
							state[23] = 15;
						}
					}
					if (isKeyHeld(keyDown) == 0) {
						state[23]++;
						if (state[23] > 15) {
							state[23] = 0;
						}
					}
					// Left and right move between columns by ±8 with wrap-around, so row position
					// is kept, for example 3 ↔ 11.
					if (isKeyHeld(keyLeft) == 0) {
						state[23] -= 8;
						if (state[23] < 0) {
							state[23] += 16;
						}
					}
					if (isKeyHeld(keyRight) == 0) {
						state[23] += 8;
						if (state[23] > 15) {
							state[23] -= 16;
						}
					}
					// Only slots marked 1 can be opened; the image for slot n is images[49 + n],
					// and one of five reveal effects is picked at random.
					if (isKeyHeld(FIRE) == 0 && galleryUnlocks[state[23]] == 1) {
						state[4] = 450;
						loadImage(49 + state[23]);
						setSoftKeys(labels[203], "");
						state[22] = 0;
						state[19] = randomInt(5);
						state[11] = 0;
					}
					if (isKeyHeld(60) == 0) {
						state[4] = 180;
						state[7] = 0;
					}
					// In debug mode key 35 marks all 16 slots as available and forces the list to
					// be redrawn.
					if (mode == 1 && isKeyHeld(KEY_POUND) == 0) {
						for (int slot = 0; slot < 16; slot++) {
							galleryUnlocks[slot] = 1;
						}
						state[7] = 0;
					}
				} else {
					setClipRect(graphics, 0, 0, 240, 240);
					drawImageAt(graphics, images[49 + state[23]], 0, 0);
					switch (state[19]) {
						case 0:
							// Effects 0 and 1 shrink twenty 12-pixel black bars by one pixel per
							// frame, fully showing the image after 12 frames.
							if (state[22] < 12) {
								graphics.setColor(0, 0, 0);
								for (int line = 0; line < 20; line++) {
									fillRect(graphics, 0, line * 12 + state[22], 240, 12 - 1 - state[22]);
								}
								state[22]++;
							}
						break;
						case 1:
							if (state[22] < 12) {
								graphics.setColor(0, 0, 0);
								for (int line = 0; line < 20; line++) {
									fillRect(graphics, line * 12 + state[22], 0, 12 - 1 - state[22], 240);
								}
								state[22]++;
							}
						break;
						case 2:
							// Effect 2 opens a square window 24 pixels wider per frame from the
							// centre; at 10 frames it reaches 240 pixels.
							if (state[22] < 10) {
								graphics.setColor(0, 0, 0);
								fillRect(graphics, 0, 0, 240, 240);
								setClipRect(graphics, 120 - state[22] * 12, 120 - state[22] * 12,
										state[22] * 24, state[22] * 24);
								drawImageAt(graphics, images[49 + state[23]], 0, 0);
								state[22]++;
							}
						break;
						case 3:
							if (state[22] < 48) {
								setClipRect(graphics, 0, 0, 240, 240);
								graphics.setColor(0, 0, 0);
								fillRect(graphics, 0, 0, 240, 240);
								for (int line = 0; line < 20; line++) {
									// Effects 3 and 4 show each 12-pixel strip one frame after the
									// previous one; a strip is drawn only once its height is
									// positive, and 48 frames covers all of them.
									setClipRect(graphics, 0, line * 12, 240, state[22] - line);
									if (state[22] - line > 0) {
										drawImageAt(graphics, images[49 + state[23]], 0, 0);
									}
								}
								state[22]++;
							}
						break;
						case 4:
							if (state[22] < 48) {
								setClipRect(graphics, 0, 0, 240, 240);
								graphics.setColor(0, 0, 0);
								fillRect(graphics, 0, 0, 240, 240);
								for (int line = 0; line < 20; line++) {
									setClipRect(graphics, line * 12, 0, state[22] - line, 240);
									if (state[22] - line > 0) {
										drawImageAt(graphics, images[49 + state[23]], 0, 0);
									}
								}
								state[22]++;
							}
						break;
						default: break;
					}
					if (isKeyHeld(60) == 0) {
						state[4] = 400;
						state[7] = 0;
						// Leaving the viewer frees that slot's image, so only one gallery image
						// stays in memory.
						clearImage(49 + state[23]);
					}
				}
				// heldKeys is cleared on every gallery frame, whichever key was handled.
				heldKeys = 0L;
				break;
			case 1000:
				setClipRect(graphics, 0, 0, 256, 240);
				graphics.setColor(0, 0, 0);
				fillRect(graphics, 0, 0, 240, 240);
				drawCenteredLine(graphics, 92, "電波状況や");
				drawCenteredLine(graphics, 112, "通信設定を");
				drawCenteredLine(graphics, 132, "お確かめください");
				drawCenteredLine(graphics, 152, "");
				drawCenteredLine(graphics, 252, "決定キーを押してください");
				if (isKeyHeld(FIRE) == 0) {
					state[7] = 0;
					state[4] = 5;
				}
				break;
			default: break;
		}
		// Drops the vertical offset so the border bars and soft keys are drawn in full-screen
		// coordinates.
		graphics.translate(0, -graphics.getTranslateY());
		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.setColor(22, 22, 22);
		graphics.fillRect(0, 0, getWidth(), state[41]);
		// Paints the bars above and below the play band that starts at state[41] and is state[3]
		// tall.
		graphics.fillRect(0, state[41] + state[3], getWidth(), getHeight() - state[3]);
		// A single space hides a soft key label; an empty string still gets drawn, although it
		// shows nothing.
		if (!leftLabel.equals(" ")) {
			graphics.setColor(255, 255, 255);
			graphics.setFont(smallFont);
			graphics.drawString(leftLabel, 1, getHeight() - 1 - graphics.getTranslateY(), Graphics.BOTTOM | Graphics.LEFT);
		}
		if (!cancelLabel.equals(" ")) {
			graphics.setColor(255, 255, 255);
			graphics.setFont(smallFont);
			graphics.drawString(cancelLabel, getWidth() - 1, getHeight() - 1 - graphics.getTranslateY(), Graphics.BOTTOM | Graphics.RIGHT);
		}
		state[34] = 0;
	}

    /**
     * Draws slots 1 to 199 and slips the player (slot 0) in while drawing slot 128, so the player
     * is layered above lower-numbered objects and below higher-numbered ones.
     */
    private final void drawObjects() {
        Object unusedRef = null;

        for (int i = 1; i < 200; i++) {
            int[] obj = entities[i];

            try {
                // An object is drawn only if it is active and within 320 pixels horizontally of
                // the player. An object with [40] == 1 is always drawn and ignores scrolling.
                if (obj[0] != 0 && Math.abs(entities[0][4] - obj[4]) < 320 || entities[i][40] == 1) {
                    // pick the sprite transform from the entity's mirror flags
                    if ((obj[43] & 0x8000) != 0) {
                        // Bit 0x8000 alone gives the horizontal mirror. With bit
                        // 65536 as well it gives a half-turn.
                        this.transform = Sprite.TRANS_MIRROR;
                        if ((obj[43] & 65536) != 0) {
                            this.transform = Sprite.TRANS_ROT180;
                        }
                    } else if ((obj[43] & 65536) != 0) {
                        // Bit 65536 alone gives a mirror plus a half-turn, which is a
                        // vertical flip.
                        this.transform = Sprite.TRANS_MIRROR_ROT180;
                    }

                    // An odd [35] skips drawing, so stepping the counter makes the object blink.
                    if (entities[i][35] % 2 == 0) {
                        setClipRect(graphics, 0, 0, 240, 240);
                        int scrollX = state[55];
                        if (entities[i][40] == 1) {
                            scrollX = 0;
                        }


                        int imageIndex = entities[i][15];
                        if (imageIndex >= 7 && imageIndex <= 13) {
                            // Image indexes 7 to 13 all draw from sheet 6.
                            imageIndex = 6;
                        }

                        setClipRect(graphics, 0, 0, 240, 240);
                        // A 16x16 region at the origin on image 18 is taken from sheet 6 instead.
                        // The object is centred on x = [4] with an 8 pixel shift, and its bottom
                        // edge sits at [5].
                        if (imageIndex == 18 && entities[i][11] == 16 && entities[i][12] == 16 && entities[i][9] == 0 && entities[i][10] == 0) {
                            this.graphics.drawRegion(this.images[6], entities[i][9], entities[i][10], entities[i][11], entities[i][12], this.transform, entities[i][4] - entities[i][11] / 2 - 8 + entities[i][13] - scrollX, entities[i][5] - entities[i][12] + entities[i][14], 0);
                        } else if (entities[i][9] != 136 || entities[i][10] != 56) {
                            this.graphics.drawRegion(this.images[imageIndex], entities[i][9], entities[i][10], entities[i][11], entities[i][12], this.transform, entities[i][4] - entities[i][11] / 2 - 8 + entities[i][13] - scrollX, entities[i][5] - entities[i][12] + entities[i][14], 0);
                        }
                    }

                    this.transform = Sprite.TRANS_NONE;
                }

                // Clears the transform even for objects that were skipped, so a mirror setting
                // never carries over to the next object or the player.
                this.transform = Sprite.TRANS_NONE;


                if (i == 128) {
                    // While state[4] is 70, the player moves down 16 pixels per frame until within
                    // 24 pixels of the low 12 bits of startPos[1]. Then state[4] becomes 20, or 100
                    // if the first map byte is 240.
                    if (state[4] == 70) {
                        if (state[12] == 0) {
                            drawImageRegion(this.graphics, this.images[2], entities[0][4] - 8, entities[0][5] - 16, 96, 224, 8, 32);
                        }

                        if (entities[0][5] + 24 < (startPos[1] & 4095)) {
                            entities[0][5] += 16;
                        } else {
                            entities[0][5] += 16;
                            state[4] = 20;
                            if ((this.mapData[0] & 255) == 240) {
                                state[4] = 100;
                            }

                        }
                    } else {
                        int yOffset = 0;
                        int frameOffset = 0;
                        int xOffset = 0;
                        if (state[24] == 11 && state[120] == 1) {
                            yOffset = -8;
                        }
                        if (entities[0][33] > 0 && state[12] == 0 && (entities[0][35] % 2 == 0 || state[17] > 0) && state[78] == 0) {
                            if (state[11] != 0 && state[36] == 0 && this.climbing == 0 && state[24] != 4 && state[24] != 8 && state[24] != 13) {
                                if (state[27] == 0) {
                                    xOffset = -4;
                                } else {
                                    xOffset = 4;
                                }
                            }

                            if (state[48] == 23 && spriteFrames[0][7] == 0) {
                                frameOffset = 14;
                            }

                            // With state[27] at 0 the player sprite is mirrored. The transform is
                            // reset right after drawing.
                            if (state[27] == 0) {
                                this.transform = Sprite.TRANS_MIRROR;
                            }
                            drawSprite(this.graphics, 2, 32, 32, entities[0][4] - 16 - state[55] + xOffset, entities[0][5] - 32 + 8 + yOffset, spriteFrames[0][7] + frameOffset);
                            this.transform = Sprite.TRANS_NONE;
                            if (state[120] == 3 && state[24] == 11) {
                                drawSprite(this.graphics, 2, 16, 8, entities[0][4] - 16 - state[55], entities[0][5] - 32, 385);
                            }
                        }
                        if (state[12] != 0 && this.weaponSprite != 0) {
                            this.clearSprite(weaponSprite);
                            attackCharge = 0;
                        }
                        // An odd [35] of 15 or more shows frame 58 instead of the normal frame.
                        if (entities[0][35] > 0 && entities[0][35] % 2 != 0 && entities[0][35] >= 15) {
                            if (state[78] != 0) {
                                if (state[27] == 1) {
                                    drawSprite(this.graphics, 2, 32, 32, entities[0][4] - 18 - state[55], entities[0][5] - 32 + 8 + yOffset, 58);
                                } else {
                                    drawSprite(this.graphics, 2, 32, 32, entities[0][4] - 14 - state[55], entities[0][5] - 32 + 8 + yOffset, 58);
                                }
                            } else {
                                drawSprite(this.graphics, 2, 32, 32, entities[0][4] - 16 - state[55], entities[0][5] - 32 + 8 + yOffset, 58);
                            }

                            if (state[77] != 0) {
                                entities[0][4] = entities[state[77]][4] - 8;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

    }

  /**
   * エンティティのスクリプトを解釈して実行する
   * フレーム表示命令か終了命令に達するまで命令を順に処理する
   */
  private final void runScript(int entityIndex) {
    scriptJumped = 0;
    commandCount = 0;
    scriptRunning = 1; // 1の間は次の命令を続けて処理する

    try {
      // An entity flagged with 0x20000 follows the entity in [44]. It is cleared when that
      // target's [33] is 0 or below, or when the target has no script and is not entity 0.
      if ((entities[entityIndex][43] & 0x20000) != 0
          && (entities[entities[entityIndex][44]][33] <= 0
              || entities[entities[entityIndex][44]][0] == 0
                 && entities[entityIndex][44] != 0)) {
        clearSprite(entityIndex);

        return;
      }

      while (true) {
        if (scriptRunning != 1) {
          return;
        }

        scriptJumped = 0;

        int script = entities[entityIndex][0];
        int line;
        // Each command line is 20 bytes, so the line index in [3] times 20 gives the byte offset.
        // For example, line 3 starts at byte 60 of the script.
        int pos = (line = entities[entityIndex][3]) * 20;
        int opcode; // 制御コマンドコード
        // The opcode is byte 3 of the line. Multi-byte operands are little-endian: for example,
        // bytes 0x34 and 0x12 read as 0x1234.
        switch (opcode =
                    scripts[script][pos + 3]
                    & 255) // イベントスクリプト命令コード読み取り
        {
        case 1: // フレーム表示・画面外判定
          // [32] counts frames spent on this line. The line's display fields are reloaded only on
          // its first frame, when [32] is still 0.
          if (entities[entityIndex][32] == 0) {
            entities[entityIndex][15] = scripts[script][pos];
            entities[entityIndex][9] = scripts[script][pos + 7] & 255;
            entities[entityIndex][10] = scripts[script][pos + 6] & 255;
            entities[entityIndex][11] = (scripts[script][pos + 10] & 255)
                                        | (scripts[script][pos + 10 + 1] & 255) << 8; // 横幅
            entities[entityIndex][12] =
                (scripts[script][pos + 8] & 255) | (scripts[script][pos + 8 + 1] & 255) << 8;
            entities[entityIndex][13] =
                scripts[script][pos + 5];
            entities[entityIndex][14] =
                scripts[script][pos + 4];
            if ((scripts[script][pos + 15] & 255) == 1) {
              entities[entityIndex][43] |= 32768;
            } else {
              entities[entityIndex][43] &= -32769;
            }

            if ((scripts[script][pos + 14] & 255) == 1) {
              entities[entityIndex][43] |= 65536;
            } else {
              entities[entityIndex][43] &= -65537;
            }
          }

          if ((entities[entityIndex][43] & 0x20000) != 0) {
            entities[entityIndex][4] = entities[entities[entityIndex][44]][4]; // 追従先のxに合わせる
            entities[entityIndex][5] = entities[entities[entityIndex][44]][5]; // 追従先のyに合わせる
          }

          // The frame counter is incremented before moveSprite, so the first frame of a line
          // already counts as 1 when it is compared with the duration byte.
          entities[entityIndex][32]++;
          this.moveSprite(entityIndex);

          // Each of bits 1, 2, 8 and 4 of [43] enables one edge limit: top, bottom (272), right or
          // left. The right and left limits are measured against the scroll value state[55].
          // Crossing an enabled limit clears the sprite.
          if (((entities[entityIndex][43] & 1) == 0 || entities[entityIndex][5] > 0)
              && ((entities[entityIndex][43] & 2) == 0
                  || entities[entityIndex][5] < 272)
              && ((entities[entityIndex][43] & 8) == 0
                  || entities[entityIndex][4]
                         < state[55] + 272)
              && ((entities[entityIndex][43] & 4) == 0
                  || entities[entityIndex][4] + entities[entityIndex][11]
                         > state[55] + 4)) {
            // The bounds are rechecked here without the bit flags. If the sprite is out of view
            // and [26] is nonzero, it moves to script [26]-1 instead of advancing, so a stored
            // value of 0 means no out-of-view script.
            if ((entities[entityIndex][5] <= 0
                 || entities[entityIndex][5]
                        >= 272
                 || entities[entityIndex][4]
                        > state[55] + 272
                 || entities[entityIndex][4] + entities[entityIndex][11]
                        <= state[55] + 4)
                && entities[entityIndex][26] != 0) {
              entities[entityIndex][0] = entities[entityIndex][26] - 1;
              entities[entityIndex][3] = 0;
            } else {
              // Script 0 never advances on a timer. Other scripts move to the next line once [32]
              // reaches the duration in byte 1, and wrap to line 0 at the end of the script.
              if (entities[entityIndex][0] != 0
                  && entities[entityIndex][32]
                      >= scripts[script][pos + 1]) {
                entities[entityIndex][3]++;

                // The line count of script s is scriptOffsets[s+1] minus scriptOffsets[s], so
                // that array needs one more entry than there are scripts.
                if (entities[entityIndex][3]
                    >= scriptOffsets[entities[entityIndex][0] + 1]
                           - scriptOffsets[entities[entityIndex][0]]) {
                  entities[entityIndex][3] = 0;
                }

                entities[entityIndex][32] = 0;
              }
            }
          } else {
            clearSprite(entityIndex);
          }

          // The frame command ends this pass. The `continue` goes back to the loop head, which
          // returns because scriptRunning is no longer 1, and it skips the shared line advance at the
          // bottom.
          scriptRunning = 0;

          continue;
        case 2:
          entities[entityIndex][16] =
              (scripts[script][pos + 6] & 255) | (scripts[script][pos + 6 + 1] & 255) << 8;
          entities[entityIndex][17] =
              (scripts[script][pos + 4] & 255) | (scripts[script][pos + 4 + 1] & 255) << 8;
          entities[entityIndex][18] =
              (scripts[script][pos + 10] & 255)
              | (scripts[script][pos + 10 + 1] & 255) << 8;
          entities[entityIndex][19] =
              (scripts[script][pos + 8] & 255) | (scripts[script][pos + 8 + 1] & 255) << 8;

          // Only [16] and [17] are made signed. [18] and [19] stay in the range 0 to 65535.
          if (entities[entityIndex][16]
              > 32767) { // 16ビット符号付きに変換
            entities[entityIndex][16] -= 65536;
          }

          if (entities[entityIndex][17]
              > 32767) { // 16ビット符号付きに変換
            entities[entityIndex][17] -= 65536;
          }

          break;
        case 4: // [7],[8] の設定または加算
          int dx = (scripts[script][pos + 6] & 255) | (scripts[script][pos + 6 + 1] & 255) << 8;
          int dy = (scripts[script][pos + 4] & 255) | (scripts[script][pos + 4 + 1] & 255) << 8;

          if (dx
              > 32767) { // 16ビット符号付きに変換
            dx -= 65536;
          }

          if (dy
              > 32767) { // 16ビット符号付きに変換
            dy -= 65536;
          }

          // The mode byte at +10 is compared as a signed byte, so any nonzero value, including one
          // above 127, means "add".
          if (scripts[script][pos + 10]
              == 0) { // 0=値をそのまま設定 それ以外=現在値に加算
            entities[entityIndex][7] = dx;
            entities[entityIndex][8] = dy;
          } else {
            entities[entityIndex][7] += dx;
            entities[entityIndex][8] += dy;
          }

          if (scripts[script][pos + 8] != 0) {
            entities[entityIndex][43] |= 16;
          } else {
            entities[entityIndex][43] &= -17;
          }

          if (scripts[script][pos + 9] != 0) {
            entities[entityIndex][43] |= 32;
          } else {
            entities[entityIndex][43] &= -33;
          }

          entities[entityIndex][38] = scripts[script][pos];
          entities[entityIndex][39] = 0;
          break;
        case 5: // 変数操作・条件判定ジャンプ制御命令
          int variable = (scripts[script][pos + 1] & 255) | (scripts[script][pos + 1 + 1] & 255) << 8;
          // The high nibble of byte 0 selects the operation and the low nibble selects the operand
          // source. For example, 0x21 adds state[operand] to the target variable.
          int param = scripts[script][pos] & 255;
          int option = param % 16;
          int choice = param / 16;

          if (choice
              != 0) { // choice 演算子 1=代入 2=加算 3=減算、option 1=変数の値を使う それ以外=値を直接使う、variable 対象変数
            int value = (scripts[script][pos + 6] & 255) | (scripts[script][pos + 6 + 1] & 255) << 8;

            if (value
                > 32767) { // 16ビット符号付きに変換
              value -= 65536;
            }

            if (option == 1) { // 変数から変数に
              if (choice == 1) { // 代入
                state[variable] = state[value];
              } else if (choice
                         == 2) { // 加算
                state[variable] += state[value];
              } else if (choice
                         == 3) { // 減算
                state[variable] -= state[value];
              }
            } else {
              if (choice == 1) { // 代入 変数にそのままの値を入れる
                state[variable] = value;
              } else if (choice == 2) { // 加算 変数に値を足す
                state[variable] += value;
              } else if (choice == 3) { // 減算 変数から値を引く
                state[variable] -= value;
              }
            }
          }

          // A comparison type of 0 skips the test, which leaves a plain variable operation that
          // falls through to the next line.
          if ((choice = scripts[script][pos + 4]) != 0) { // 上記操作の後に条件比較
            // choice 比較方法 1=等価 2=以上 3=以下 4=不等
            int cmp = scripts[script][pos + 8] & 255
                      | (scripts[script][pos + 8 + 1] & 255) << 8
                      | (scripts[script][pos + 8 + 2] & 255) << 16
                      | (scripts[script][pos + 8 + 3] & 255) << 24;

            // Although all four bytes are read, the range above 8388607 is folded by 2^24, so only
            // values that fit in 24 bits keep a sign. For example, 0xFFFFFF becomes -1.
            if (cmp
                > 8388607) { // 24ビット符号付きに変換
              cmp -= 16777216;
            }

            if (scripts[script][pos + 16]
                == 0) { // 定数比較 条件成立で指定のスクリプトと命令行へ移動
              if ((choice == 1 && state[variable] == cmp)
                  || (choice == 2 && state[variable] >= cmp)
                  || (choice == 3 && state[variable] <= cmp)
                  || (choice == 4 && state[variable] != cmp)) {
                entities[entityIndex][0] =
                    (scripts[script][pos + 14] & 255) | (scripts[script][pos + 14 + 1] & 255) << 8; // 移動先スクリプト番号
                entities[entityIndex][3] =
                    (scripts[script][pos + 12] & 255) | (scripts[script][pos + 12 + 1] & 255) << 8; // 最初に実行する命令行番号
                entities[entityIndex][32] = 0;
                // scriptJumped = 1 marks a jump. It stops the automatic line increment at the bottom,
                // so execution starts exactly at the target line.
                scriptJumped = 1;
              }
            } else if ((choice == 1 && state[variable] == state[cmp])
                       || (choice == 2 && state[variable] >= state[cmp])
                       || (choice == 3 && state[variable] <= state[cmp])
                       || (choice == 4 && state[variable] != state[cmp])) {
              // 同上 変数比較
              entities[entityIndex][0] =
                  (scripts[script][pos + 14] & 255) | (scripts[script][pos + 14 + 1] & 255) << 8;
              entities[entityIndex][3] =
                  (scripts[script][pos + 12] & 255) | (scripts[script][pos + 12 + 1] & 255) << 8;
              entities[entityIndex][32] = 0;
              scriptJumped = 1;
            }
          }

          break;
        case 7: // ランダム分岐
          int max = (scripts[script][pos + 6] & 255) | (scripts[script][pos + 6 + 1] & 255) << 8;
          int threshold = (scripts[script][pos + 4] & 255) | (scripts[script][pos + 4 + 1] & 255) << 8;

          // randomInt receives max+1, presumably so the maximum itself can be drawn. The jump is
          // taken when the result is at least the threshold, so a threshold of 0 always jumps.
          if (this.randomInt(max + 1)
              >= threshold) { // 第1引数:最大値、第2引数:値、乱数が第2引数以上の場合にジャンプ
            entities[entityIndex][0] =
                (scripts[script][pos + 10] & 255) | (scripts[script][pos + 10 + 1] & 255) << 8; // 移動先スクリプト番号
            entities[entityIndex][3] =
                (scripts[script][pos + 8] & 255) | (scripts[script][pos + 8 + 1] & 255) << 8; // 最初に実行する命令行番号
            entities[entityIndex][32] = 0;
            scriptJumped = 1;
          }

          break;
        case 8: // スプライト追加
          int slot;
          // Byte 13 is read as signed, so values of 128 and above also take the "start from the
          // index in byte 12" branch.
          if ((slot = scripts[script][pos + 13]) == 0) { // 0=番号0から確保 1=自分の番号から確保
                                                   // それ以外=指定番号から確保
            slot = this.allocSprite(0);
          } else if (slot == 1) {
            slot = this.allocSprite(entityIndex);
          } else {
            slot = this.allocSprite(scripts[script][pos + 12] & 255);
          }

          entities[slot][0] =
              (scripts[script][pos + 10] & 255) | (scripts[script][pos + 10 + 1] & 255) << 8; // スクリプト番号
          entities[slot][3] =
              (scripts[script][pos + 8] & 255) | (scripts[script][pos + 8 + 1] & 255) << 8; // 命令行番号
          entities[slot][4] =
              (scripts[script][pos + 6]
               & 255)
              | (scripts[script][pos + 6 + 1] & 255)
                    << 8;
          entities[slot][5] = (scripts[script][pos + 4] & 255) | (scripts[script][pos + 4 + 1] & 255) << 8;

          if (entities[slot][4] > 32767) {
            entities[slot][4] -= 65536;
          }

          if (entities[slot][5] > 32767) {
            entities[slot][5] -= 65536;
          }

          // A mode of 1 stores the coordinates as given and sets [40]. Any other mode offsets them
          // by the spawning entity's own position.
          if (scripts[script][pos + 17]
              == 1) { // 1=絶対座標 それ以外=自分の座標からの相対座標
            entities[slot][40] = 1;
          } else {
            entities[slot][4] += entities[entityIndex][4];
            entities[slot][5] += entities[entityIndex][5];
          }

          // Following links both ways: the child records its leader in [44], and the leader
          // records its latest child in [45], overwriting any earlier one.
          if (scripts[script][pos + 16] == 1) { // 1=自分に追従させる
            entities[slot][43] |= 131072;
            entities[slot][44] = entityIndex;
            entities[entityIndex][45] = slot; // 追従データセット
          }

          break;
        case 10: // 遷移先スクリプト登録
          entities[entityIndex][24] = (scripts[script][pos + 4] & 255) | (scripts[script][pos + 4 + 1] & 255) << 8;
          entities[entityIndex][25] = (scripts[script][pos + 6] & 255) | (scripts[script][pos + 6 + 1] & 255) << 8;
          entities[entityIndex][26] = (scripts[script][pos + 8] & 255) | (scripts[script][pos + 8 + 1] & 255) << 8;
          entities[entityIndex][27] = (scripts[script][pos + 10] & 255) | (scripts[script][pos + 10 + 1] & 255) << 8;
          entities[entityIndex][28] = (scripts[script][pos + 12] & 255) | (scripts[script][pos + 12 + 1] & 255) << 8;
          entities[entityIndex][29] = (scripts[script][pos + 14] & 255) | (scripts[script][pos + 14 + 1] & 255) << 8;
          entities[entityIndex][30] = (scripts[script][pos + 16] & 255) | (scripts[script][pos + 16 + 1] & 255) << 8;
          entities[entityIndex][31] = (scripts[script][pos + 18] & 255) | (scripts[script][pos + 18 + 1] & 255) << 8;
          break;
        case 15: // スクリプトジャンプ
          entities[entityIndex][0] = (scripts[script][pos] & 255) | (scripts[script][pos + 1] & 255) << 8;
          entities[entityIndex][3] = (scripts[script][pos + 6] & 255) | (scripts[script][pos + 6 + 1] & 255) << 8;
          entities[entityIndex][32] = 0;
          scriptJumped = 1;
          break;
        case 20: // プレイヤーに最も近い対象のエンティティ番号を変数に入れる
          int nearest = 0;
          int nearestDistance = 99999;

          // Only slots 1 to 255 are searched, so entity 0 is never a candidate. Distance is
          // Manhattan, |dx| + |dy|, and on a tie the lowest index wins.
          for (int candidate = 1; candidate < 256; candidate++) {
            if (entities[candidate][0] != 0
                && binData[entities[candidate][37] * 26 + 14 + 0]
                       != 0
                && classify(entities[candidate][0])
                       == 0) {
              dx = Math.abs(entities[0][4] - entities[candidate][4])
                    + Math.abs(
                          entities[0][5]
                          - entities[candidate][5]);

              if (nearestDistance > dx) {
                nearestDistance = dx;
                nearest = candidate;
              }
            }
          }

          dy = (scripts[script][pos] & 255) | (scripts[script][pos + 1] & 255) << 8;

          if (nearest
              != 0) { // 対象が見つからなかった場合は変数を変更しない
            state[dy] = nearest;
          }

          break;
        case 21: // 対象の方向(16方向)に応じたスクリプトへ移動
          // The target index is state[byte 0]. Its horizontal center is x + [11]/2: for example, x
          // = 100 with a width of 32 gives 116.
          dx = entities[state[scripts[script][pos]]][4]
                + entities[state[scripts[script][pos]]][11] / 2
                - entities[entityIndex][4];
          dy = entities[state[scripts[script][pos]]][5] - entities[entityIndex][5];

          // When the variable holds 0, the fixed offsets (+8, -16) from entity 0's position are
          // used instead of its width.
          if (state[scripts[script][pos]] == 0) {
            dx = entities[0][4] + 8 - entities[entityIndex][4];
            dy = entities[0][5] - 16 - entities[entityIndex][5];
          }

          if (entities[state[scripts[script][pos]]][33]
              > 0) { // 対象の[33]が0以下の場合は何もしない
            // The quadrant comes from the signs of dx and dy. The ratio tests then choose among
            // sectors 0 to 15: a 4:1 ratio counts as straight along an axis, a 4:3 ratio as a
            // near-diagonal, and anything between as diagonal.
            if (dx < 0) {
              if (dy < 0) {
                int absX = Math.abs(dx);
                int absY =
                    Math.abs(dy);

                if (absX * 4 < absY) {
                  choice = 0;
                } else if (absY * 4
                           < absX) {
                  choice = 12;
                } else if (absX * 4
                           < absY * 3) {
                  choice = 15;
                } else if (absX * 3
                           > absY * 4) {
                  choice = 13;
                } else {
                  choice = 14;
                }
              } else {
                int absX = Math.abs(dx);
                int absY =
                    Math.abs(dy);

                if (absX * 4 < absY) {
                  choice = 8;
                } else if (absY * 4
                           < absX) {
                  choice = 12;
                } else if (absX * 4
                           < absY * 3) {
                  choice = 9;
                } else if (absX * 3
                           > absY * 4) {
                  choice = 11;
                } else {
                  choice = 10;
                }
              }
            } else if (dy < 0) {
              int absX = Math.abs(dx);
              int absY =
                  Math.abs(dy);

              if (absX * 4 < absY) {
                choice = 0;
              } else if (absY * 4
                         < absX) {
                choice = 4;
              } else if (absX * 4
                         < absY * 3) {
                choice = 1;
              } else if (absX * 3
                         > absY * 4) {
                choice = 3;
              } else {
                choice = 2;
              }
            } else {
              int absX =
                  Math.abs(dx);
              int absY =
                  Math.abs(dy);

              if (absX * 4 < absY) {
                choice = 8;
              } else if (absY * 4
                         < absX) {
                choice = 4;
              } else if (absX * 4
                         < absY * 3) {
                choice = 7;
              } else if (absX * 3
                         > absY * 4) {
                choice = 5;
              } else {
                choice = 6;
              }
            }

            // Bytes 4 to 19 hold one offset per direction, biased by 128. For example, a byte of
            // 130 moves the entity two scripts forward from its current one.
            entities[entityIndex][0] = entities[entityIndex][0]
                                       + (scripts[script][pos + 4 + choice]
                                          & 255)
                                       - 128;
            entities[entityIndex][3] = 0;
            entities[entityIndex][32] = 0;
            scriptJumped = 1;
          }

          break;
        case 25: // プレイヤーとの位置比較分岐
          // Byte 2 selects which entity field to compare, so any of entity 0's fields can be
          // compared with this entity's same field.
          if (entities[0][scripts[script][pos + 2] & 255]
              < entities[entityIndex][scripts[script][pos + 2] & 255]) { // 第1引数:比較するパラメータ位置
            choice = 0; // プレイヤーの値が小さい
          } else if (entities[0][scripts[script][pos + 2] & 255] == entities[entityIndex][scripts[script][pos + 2] & 255]) {
            choice = 1; // 同じ
          } else {
            choice = 2; // プレイヤーの値が大きい
          }

          if (choice == 0) {
            option = (scripts[script][pos] & 255) | (scripts[script][pos + 1] & 255) << 8;
          } else if (choice == 1) {
            option = (scripts[script][pos + 6] & 255) | (scripts[script][pos + 6 + 1] & 255) << 8;
          } else {
            option = (scripts[script][pos + 4] & 255) | (scripts[script][pos + 4 + 1] & 255) << 8;
          }

          if (option
              != 0) { // 0の場合は移動しない、それ以外は値-1のスクリプトへ移動
            entities[entityIndex][0] =
                option - 1;
            entities[entityIndex][3] = 0;
            entities[entityIndex][32] = 0;
            scriptJumped = 1;
          }
          break;
        case 26: // プレイヤーとの距離判定分岐
          // The threshold at +8 is a single byte, 0 to 255. When the distance is at or above it,
          // the second target is used.
          if ((scripts[script][pos + 2] & 255) == 0) { // 0=X方向の距離 それ以外=Y方向の距離
            if (Math.abs(entities[0][4] - entities[entityIndex][4])
                < (scripts[script][pos + 8] & 255)) {
              choice = 0;
            } else {
              choice = 1;
            }
          } else if (Math.abs(entities[0][5]
                              - entities[entityIndex][5])
                     < (scripts[script][pos + 8] & 255)) {
            choice = 0;
          } else {
            choice = 1;
          }

          if (choice == 0) {
            option = (scripts[script][pos] & 255) | (scripts[script][pos + 1] & 255) << 8;
          } else {
            option = (scripts[script][pos + 4] & 255) | (scripts[script][pos + 4 + 1] & 255) << 8;
          }

          if (option
              != 0) { // 0の場合は移動しない、それ以外は値-1のスクリプトへ移動
            entities[entityIndex][0] =
                option - 1;
            entities[entityIndex][3] = 0;
            entities[entityIndex][32] = 0;
            scriptJumped = 1;
          }
          break;
        case 30: // フラグビットの設定・解除とパラメータ番号の切替
          for (int pair = 0; pair < 4; pair++) {
            // 各組: 第1値 0=解除 それ以外=設定、第2値 ビット番号(1始まり)
            option = (scripts[script][pos + 4 + (pair << 2)] & 255)
                  | (scripts[script][pos + 4 + 1 + (pair << 2)] & 255) << 8;
            dx = (scripts[script][pos + 6 + (pair << 2)] & 255)
                  | (scripts[script][pos + 6 + 1 + (pair << 2)] & 255) << 8;

            if (option
                == 0) {
              // Bit numbers start at 1, so a value of 1 affects bit 0. A value of 0 yields a shift
              // of -1, which Java masks to 31.
              entities[entityIndex][43] &= ~(1 << (dx - 1));
            } else {
              entities[entityIndex][43] |= 1 << (dx - 1);
            }
          }

          // A stored byte of 0 or 1 leaves [37] unchanged. Otherwise [37] becomes the byte minus
          // 1, and it indexes 26-byte records in binData.
          if ((scripts[script][pos] & 255)
              - 1 > 0) { // パラメータ番号を切り替え、[33]が0か初期値のままなら新しい初期値にする
            if (entities[entityIndex][37]
                != (scripts[script][pos] & 255) - 1
                || entities[entityIndex][33] == 0) {
              // [33] is reset to the new record's first byte only when it is 0 or still equals
              // the old record's first byte, read with [37] before it changes.
              if (entities[entityIndex][33] == 0
                  || entities[entityIndex][33]
                         == binData[entities[entityIndex][37] * 26
                                    + 0]) {
                entities[entityIndex][33] = binData[((scripts[script][pos] & 255) - 1) * 26 + 0];
              }
              entities[entityIndex][37] = (scripts[script][pos] & 255) - 1;
            }
          }
          break;
        case 35: // 変数にパラメータ値を入れる choice エンティティ番号+1(0=自分自身) variable 変数 param
          // パラメータ位置
          choice = scripts[script][pos];
          variable = (scripts[script][pos + 4] & 255) | (scripts[script][pos + 4 + 1] & 255) << 8;
          param = (scripts[script][pos + 6] & 255) | (scripts[script][pos + 6 + 1] & 255) << 8;

          if (choice == 0) {
            state[variable] = entities[entityIndex][param];
          } else {
            state[variable] = entities[choice - 1][param];
          }

          break;
        case 36: // パラメータに値を入れる choice エンティティ番号+1(0=自分自身) value 変数番号または値 param
          // パラメータ位置
          choice = scripts[script][pos] & 255;
          int aux = scripts[script][pos + 2] & 255; // 0=値で直接指定 それ以外=変数の値
          int value = (scripts[script][pos + 4] & 255) | (scripts[script][pos + 4 + 1] & 255) << 8;
          param = (scripts[script][pos + 6] & 255) | (scripts[script][pos + 6 + 1] & 255) << 8;

          // state[value] is always read first, even in direct-value mode where it is then
          // overwritten, so value must be a valid state index in both modes.
          if (choice == 0) {
            entities[entityIndex][param] = state[value];

            if (aux == 0) {
              entities[entityIndex][param] = value;
            }
          } else {
            entities[choice - 1][param] = state[value];

            if (aux == 0) {
              entities[choice - 1][param] = value;
            }
          }

          break;
        case 40: // キー状態判定(条件成立で指定のスクリプトへ移動)
          boolean pressed = false;
          choice = scripts[script][pos];

          switch (choice) {
          case 9:
            if (isKeyHeld(keyAttack) == 0) {
              pressed = true;
            }

            break;
          case 10:
            if (isKeyHeld(keyJump) == 0) {
              pressed = true;

              if (state[24] == 11) {
                state[36] = 1;
              }
            }

            break;
          case 11:
            if (isKeyHeld(KEY_STAR) == 0) {
              pressed = true;
            }

            break;
          case 12:
            if (isKeyHeld(keyLeft) == 0) {
              pressed = true;
            }

            break;
          case 13:
            if (isKeyHeld(UP) == 0) {
              pressed = true;
            }

            break;
          case 14:
            if (isKeyHeld(keyRight) == 0) {
              pressed = true;
            }

            break;
          case 15:
            if (isKeyHeld(DOWN) == 0) {
              pressed = true;
            }

            break;
          case 16:
            if (isKeyHeld(FIRE) == 0) {
              pressed = true;
              // Releasing this key clears bit 8 of heldKeys. Cases 17 and 18 clear bits 60 and 61.
              heldKeys &= -257L;
            }

            break;
          case 17:
            if (isKeyHeld(60) == 0) {
              pressed = true;
              heldKeys &= 0xefffffffffffffffL;
            }

            break;
          case 18:
            if (isKeyHeld(61) == 0) {
              pressed = true;
              heldKeys &= 0xdfffffffffffffffL;
            }

          // Case 18 falls into default, which only breaks, so the fall-through has no effect.
          default:
            break;
          }

          if (pressed) {
            // Byte 7 is signed and uses entity number + 1, so 0 means this entity. Unlike the
            // other jumps, this one does not subtract 1 from the script number.
            slot = scripts[script][pos + 7]; // スプライトナンバー+1
            choice = scripts[script][pos + 10] & 255 | (scripts[script][pos + 10 + 1] & 255) << 8;
            aux = scripts[script][pos + 8] & 255 | (scripts[script][pos + 8 + 1] & 255) << 8;

            if (slot
                == 0) { // 0=自分自身
              entities[entityIndex][0] = choice;
              entities[entityIndex][3] = aux;
              entities[entityIndex][32] = 0;
            } else {
              entities[slot - 1][0] = choice;
              entities[slot - 1][3] = aux;
              entities[slot - 1][32] = 0;
            }

            scriptJumped = 1;
          }

          break;
        case 50: // 効果音再生
          choice = scripts[script][pos] & 255;
          option = scripts[script][pos + 1] & 255;

          if (choice
              == 0) { // 0=停止
            stopSound();
            break;
          }

          if (option == 0) {
            // The inner test repeats the outer one, so whenever sound 34 is requested heldKeys is
            // cleared, even if it does not play.
            if (choice == 34) {
              if (state[31]
                      != 1
                  || state[38] == 0
                  || entities[0][33] <= 0) {
                playSound(choice, 1);
              }

              if (choice == 34) {
                heldKeys = 0L; // 演出フラグクリア
              }
            } else {
              playSound(choice, 1);
            }
          } else {
            playSound(choice, 0);
          }

          // Sound 15 blocks the calling thread for 700 ms while the script runs.
          if (choice == 15) {
            try {
              Thread.sleep(700L);
            } catch (Exception ignored) {
            }
          }

          break;
        // Opcode 250 removes the sprite and ends the pass without advancing the line.
        case 250:
          clearSprite(entityIndex);
          scriptRunning = 0;

          continue;
        }

        // A tile redraw requested through state[165] is done once and the request is then cleared.
        // It is checked after every command that does not end the pass.
        if (state[165] == 1) {
          drawTiles();
          state[165] = 0;
        }

        if (scriptJumped == 0) {
          // Without a jump, the line index wraps to 0 at the last line. The opcode != 1 guard is kept,
          // although case 1 never reaches this point.
          if (entities[entityIndex][3]
              >= scriptOffsets[entities[entityIndex][0] + 1]
                     - scriptOffsets[entities[entityIndex][0]]
                     - 1) {
            entities[entityIndex][3] = 0;
          } else if (opcode != 1) {
            entities[entityIndex][3]++;
          }
        }

        // commandCount counts how many commands have been executed in this pass.
        commandCount++;
      }
    } catch (Exception e) {
    }
  }

    /**
     * Clears the map buffer to 240 before reading, so cells past the new width*height keep a known
     * value; updateCombat later compares mapData[0] against 240 and 241.
     */
    private final void loadMap(int mapIndex) {
        try {
            for (int idx = 0; idx < mapData.length; idx++) {
                mapData[idx] = (byte) 240;
            }
            InputStream stream = getClass().getResourceAsStream(String.valueOf(mapIndex) + ".map");
            // The first byte of the .map header is read and discarded; the next two bytes become
            // tileSheet and attrBlock.
            stream.read();
            tileSheet = stream.read();
            attrBlock = stream.read();
            // Map width and height in tiles, each masked to 0..255; their product is the number of
            // tile bytes read next.
            state[53] = stream.read() & 0xFF;
            state[54] = stream.read() & 0xFF;

            new DataInputStream(stream).readFully(mapData, 0, state[53] * state[54]);
            stream.read(exitFlags, 0, 6);
            // Little-endian 16-bit values with a fixed offset taken off; for example bytes
            // 0x40,0x01 give 320 - 16 = 304 in startPos[0].
            startPos[0] = (short) ((stream.read() | (stream.read() << 8)) - 16);
            startPos[1] = (short) ((stream.read() | (stream.read() << 8)) - 32);
            stream.close();

            // Skip forward to the tile attribute chunk for this map.
            stream = getClass().getResourceAsStream("/all.mhd");
            // Each pass overwrites tileTypes with the next 256-byte block, so after attrBlock + 1
            // reads it holds block number attrBlock; attrBlock 0 reads only the first block.
            for (int idx = 0; idx <= attrBlock; idx++) {
                new DataInputStream(stream).readFully(tileTypes, 0, 256);
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared on every load, whether or not the read succeeded.
        heldKeys = 0L;
    }

    /**
     * Spawns entities whose x equals the given pixel column exactly, so it runs once per 2-pixel
     * scroll step at the edge that just came into view.
     */
    private final void activateEntities(int x) {
        for (int idx = 1; idx < state[15]; idx++) {
            // Each spawn record is 6 shorts: map id, x, y, kind, flags, sprite. Flag 0x80 marks
            // entities that buildEntityTable places up front, so they are skipped here;
            // spawnCleared non-zero means already collected or killed.
            if (state[10] == spawnRecords[idx * 6] && x == spawnRecords[idx * 6 + 1] && entities[idx][0] == 0 && (spawnRecords[idx * 6 + 4] & 0x80) == 0 && spawnCleared[idx] == 0) {
                tileIndices[idx] = 0;
                int slot = allocSprite(spawnRecords[idx * 6 + 5]);
                entities[slot][4] = spawnRecords[idx * 6 + 1];
                entities[slot][5] = spawnRecords[idx * 6 + 2];
                entities[slot][0] = spawnRecords[idx * 6 + 3];
                entities[slot][3] = 0;
                // Column 47 stores the spawn record index so a pickup can later set spawnCleared
                // for that record.
                entities[slot][47] = idx;
            }
        }
    }

    /**
     * Rebuilds every entity slot for the current map. Slot 0 (the player) is never cleared, and
     * the carried slot state[78] is kept and moved next to the player.
     */
    private final void buildEntityTable() {
        try {
            int slot = 0;
            for (int idx = 1; idx < state[15]; idx++) {
                if (idx == state[78]) {
                    entities[idx][4] = entities[0][4] + 8;
                    entities[idx][5] = entities[0][5];
                    // Skips clearing the carried entity. If state[78] is the last slot, idx
                    // reaches state[15] and the inner loop can go past the array; the empty catch
                    // below ends the rebuild.
                    idx++;
                }
                for (int k = 0; k < 48; k++) {
                    entities[idx][k] = 0;
                }
            }

            for (int idx = 1; idx < state[15]; idx++) {
                // Spawns entities within 272 pixels right of the camera, or flagged 0x80 at any
                // distance. Records 722..729 are held back while the matching blockedFlags entry
                // is 1.
                if (state[10] == spawnRecords[idx * 6] && (spawnRecords[idx * 6 + 1] <= state[55] + 272 || (spawnRecords[idx * 6 + 4] & 0x80) != 0) && spawnCleared[idx] == 0 && (blockedFlags[0] != 1 || idx != 722) && (blockedFlags[1] != 1 || idx != 723) && (blockedFlags[2] != 1 || idx != 724) && (blockedFlags[3] != 1 || idx != 725) && (blockedFlags[4] != 1 || idx != 726) && (blockedFlags[5] != 1 || idx != 727) && (blockedFlags[6] != 1 || idx != 728) && (blockedFlags[7] != 1 || idx != 729)) {
                    slot = allocSprite(spawnRecords[idx * 6 + 5]);
                    entities[slot][4] = spawnRecords[idx * 6 + 1];
                    entities[slot][5] = spawnRecords[idx * 6 + 2];
                    // Coordinates above Short.MAX_VALUE are wrapped into the signed 16-bit range;
                    // for example 65530 becomes -6.
                    if (entities[slot][4] > Short.MAX_VALUE) {
                        entities[slot][4] -= 65536;
                    }
                    if (entities[slot][5] > Short.MAX_VALUE) {
                        entities[slot][5] -= 65536;
                    }
                    entities[slot][0] = spawnRecords[idx * 6 + 3];
                    entities[slot][3] = 0;
                    entities[slot][47] = idx;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only when the given column is non-zero, the entity's kind (column 0) becomes that column's
     * value minus one, and columns 3 and 32 are reset to 0. A zero column leaves the entity
     * unchanged.
     */
    private final void switchKind(int index, int column) {
        if (entities[index][column] != 0) {
            entities[index][0] = entities[index][column] - 1;
            entities[index][3] = 0;
            entities[index][32] = 0;
        }
    }

    /**
     * Scrolls the camera toward the player in steps of 2 pixels, at most 8 pixels per call.
     * state[55] is the camera x, held between 0 and (width - 18) * 16.
     */
    private final void scrollView() {
        int rows = 15;
        // On map 190 only 6 tile rows are redrawn.
        if (state[10] == 190) {
            state[9] = 38;
            rows = 6;
        }

        // A non-zero state[75] forces the scroll amount instead of following the player.
        if (state[75] != 0) {
            state[57] = state[75];
            if (entities[0][4] <= state[55] + 8) {
                state[120] = 0;
                state[12] = 0;
            }
        }

        // `state[53] - 18 << 4` parses as (state[53] - 18) * 16, the largest camera x; for a
        // 40-tile map that is 352.
        if (state[55] > 0 && entities[0][4] - state[55] <= 120 || state[55] < state[53] - 18 << 4 && entities[0][4] >= 120) {
            if (state[75] == 0) {
                // Aims to keep the player 120 pixels right of the camera's left edge.
                state[57] = entities[0][4] - 120 - state[55];
            }
            if (state[57] > 8) {
                state[57] = 8;
            }
            if (state[57] < -8) {
                state[57] = -8;
            }
            // At the left edge, scrolling right is cancelled while the player moves left.
            if (state[55] == 0 && state[57] > 0 && state[25] < 0) {
                state[57] = 0;
            }
        }

        for (int step = 0; step < Math.abs(state[57]); step += 2) {
            if (state[57] < 0) {
                state[55] -= 2;
                if (state[55] < 0) {
                    state[55] = 0;
                }

                // Incremental tile redraw runs only when the fifth character of deviceModel is
                // "N".
                if (deviceModel.substring(4).equals("N")) {
                    if (tileSheet != 42) {
                        tileSheet = 6;
                    }
                    // Redraws one 16-pixel tile column into the 272-pixel-wide wrapping layer
                    // buffers once per 8 pixels of scroll. The +4 row offset and +1 column offset
                    // are applied to the mapData index.
                    if (state[55] % 8 == 0) {
                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < 3; col++) {
                                drawSprite(layerGraphics[col], tileSheet, 16, 16, state[55] % 272 / 16 << 4, row << 4, tintTile(col, mapData[(row + 4) * state[53] + state[55] / 16 + 1] & 0xFF));
                            }
                        }
                    }
                }
                // Checks spawns at the new left edge after each 2-pixel step; a step larger than 2
                // would skip past spawn columns.
                activateEntities(state[55]);
            }

            if (state[57] > 0) {
                state[55] += 2;
                if (state[55] >= state[53] - 18 << 4) {
                    state[55] = state[53] - 18 << 4;
                }

                if (deviceModel.substring(4).equals("N")) {
                    if (tileSheet != 42) {
                        tileSheet = 6;
                    }
                    if (state[55] % 8 == 0) {
                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < 3; col++) {
                                // The column drawn is 256 pixels ahead, the right edge of the
                                // visible strip.
                                drawSprite(layerGraphics[col], tileSheet, 16, 16, (state[55] + 256) % 272 / 16 << 4, row << 4, tintTile(col, mapData[(row + 4) * state[53] + (state[55] + 256) / 16 + 1] & 0xFF));
                            }
                        }
                    }
                }
                // 272 is the buffer width, so spawns appear just past the right edge.
                activateEntities(state[55] + 272);
            }
        }
        // The scroll request is used up once per call.
        state[57] = 0;
    }

    /**
     * Moves the player 2 pixels along one axis when the tiles ahead allow it. vertical == 0 means
     * horizontal movement from state[25]; any other value means vertical movement from state[26].
     * Tile attributes come from tileTypes indexed by map tile byte.
     */
    private final void movePlayer(int vertical) {
        try {
            int offRow = 0;
            int x = entities[0][4];
            int y = entities[0][5];
            int tall = 0;
            // The vertical tile offset is dropped when state[9] is 1 or when the player is below y
            // 192.
            int shift = state[82];
            if (state[9] == 1 || entities[0][5] > 192) {
                shift = 0;
            }
            // A tall pose or a carried entity makes the upper probe look one row lower.
            if (state[64] != 0 || state[78] != 0) {
                tall = 1;
            }
            // A y that is not on an 8-pixel boundary straddles rows, so both probes move down a
            // row.
            if (y % 8 != 0 && state[78] == 0) {
                offRow = 1;
            }

            if (vertical == 0) {
                if (state[25] < 0) {
                    // Walking left is blocked at the camera's left edge only when state[75] is 1.
                    if (state[55] + 8 < entities[0][4] || state[75] != 1) {
                        if (x < 4) {
                            // Near x 0, the probe is pushed to column 0, the hidden column left of
                            // the map, whose solid tiles stop the move.
                            x = -16;
                        }
                        byte tileA = tileTypes[0xFF & mapData[((y - shift) / 16 + 2 + tall + offRow) * state[53] + (x - 2) / 16 + 1]];
                        byte tileB = tileTypes[0xFF & mapData[((y - shift) / 16 + 3 + offRow) * state[53] + (x - 2) / 16 + 1]];
                        // Attributes 1, 5 and 6 always block. Attributes 11..14 block only while
                        // state[129]..state[132] respectively are non-zero.
                        if (tileA != 1
                                && tileB != 1
                                && tileA != 5
                                && tileB != 5
                                && tileA != 6
                                && tileB != 6
                                && (tileA != 11 || state[129] == 0)
                                && (tileB != 11 || state[129] == 0)
                                && (tileA != 12 || state[130] == 0)
                                && (tileB != 12 || state[130] == 0)
                                && (tileA != 13 || state[131] == 0)
                                && (tileB != 13 || state[131] == 0)
                                && (tileA != 14 || state[132] == 0)
                                && (tileB != 14 || state[132] == 0)) {
                            entities[0][4] -= 2;
                        }
                    }
                }
                if (state[25] > 0 && (state[55] + 224 > entities[0][4] || state[75] != 1)) {
                    byte tileA = tileTypes[0xFF & mapData[((y - shift) / 16 + 2 + tall + offRow) * state[53] + x / 16 + 2]];
                    byte tileB = tileTypes[0xFF & mapData[((y - shift) / 16 + 3 + offRow) * state[53] + x / 16 + 2]];
                    if (tileA != 1
                            && tileB != 1
                            && tileA != 5
                            && tileB != 5
                            && tileA != 6
                            && tileB != 6
                            && (tileA != 11 || state[129] == 0)
                            && (tileB != 11 || state[129] == 0)
                            && (tileA != 12 || state[130] == 0)
                            && (tileB != 12 || state[130] == 0)
                            && (tileA != 13 || state[131] == 0)
                            && (tileB != 13 || state[131] == 0)
                            && (tileA != 14 || state[132] == 0)
                            && (tileB != 14 || state[132] == 0)) {
                        entities[0][4] += 2;
                    } else {
                        // A blocked move to the right snaps x down to a multiple of 4, so the
                        // player rests flush against the wall.
                        entities[0][4] = (short) ((entities[0][4] / 4) << 2);
                    }
                }
            } else {
                if (state[26] < 0) {
                    // Vertical moves only check attribute 1.
                    if (tileTypes[0xFF & mapData[((y - shift) / 16 + 2 + tall) * state[53] + (x - 2) / 16 + 2]] != 1 && tileTypes[0xFF & mapData[((y - shift) / 16 + 2) * state[53] + (x - 2) / 16 + 2]] != 1) {
                        entities[0][5] -= 2;
                    }
                }
                if (state[26] > 0) {
                    if (tileTypes[0xFF & mapData[((y - shift) / 16 + 3 + tall + offRow) * state[53] + (x - 2) / 16 + 2]] != 1 && tileTypes[0xFF & mapData[((y - shift) / 16 + 3 + offRow) * state[53] + (x - 2) / 16 + 2]] != 1) {
                        entities[0][5] += 2;
                    }
                }
            }
            // A carried entity follows the player.
            if (state[78] != 0) {
                entities[state[78]][4] = entities[0][4] + 8;
                entities[state[78]][5] = entities[0][5];
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks combat between entity index and every later slot below 200, so each pair is tested
     * once. Classify result 1 marks a projectile; projectile-versus-projectile pairs are skipped.
     * Afterwards it handles player contact with this entity.
     */
    private final void updateCombat(int index) {
        int flags = 1;
        int kind = entities[index][0];
        for (int other = (short) (index + 1); other < 200; other++) {
            if (entities[other][0] != 0 && kind != 1) {
                int attacker = 0;
                int target = 0;
                if (classify(entities[index][0]) == 1) {
                    attacker = index;
                    target = other;
                    flags = entities[other][43];
                    if (classify(entities[other][0]) == 1) {
                        continue;
                    }
                } else if (classify(entities[other][0]) == 1) {
                    attacker = other;
                    target = index;
                    flags = entities[index][43];
                }

                // Hits need the player to be alive and the target not to be one of the listed
                // kinds. Flag 512 on the target ignores hits.
                if (attacker != 0 && target != 0 && entities[0][33] > 0 && checkCollision(attacker, target) == 1 && (entities[target][0] < 1191 || entities[target][0] >= 1199) && entities[target][0] != 154 && entities[target][0] != 155 && entities[target][0] != 158 && entities[target][0] != 313 && entities[target][0] != 309 && entities[target][0] != 310 && entities[target][0] != 314 && entities[target][0] != 1727 && entities[target][0] != 1728 && entities[target][0] != 1729 && (flags & 512) == 0) {
                    // binData holds 26-byte records per enemy type in column 37. Byte 3 + weapon
                    // gives the base damage; for example type 2 with weapon 1 reads byte 56.
                    // Certain projectile kinds read fixed bytes 19..22 instead.
                    byte damage = binData[entities[target][37] * 26 + state[24] + 3];
                    if (entities[attacker][0] == 22 || entities[attacker][0] == 23) {
                        damage = binData[entities[target][37] * 26 + 19];
                    }
                    if (entities[attacker][0] == 24 || entities[attacker][0] == 25) {
                        damage = binData[entities[target][37] * 26 + 20];
                    }
                    if (entities[attacker][0] == 40 || entities[attacker][0] == 41 || entities[attacker][0] == 42 || entities[attacker][0] == 43 || entities[attacker][0] == 49) {
                        damage = binData[entities[target][37] * 26 + 21];
                    }
                    if (entities[attacker][0] == 44 || entities[attacker][0] == 45 || entities[attacker][0] == 46 || entities[attacker][0] == 47 || entities[attacker][0] == 50) {
                        damage = binData[entities[target][37] * 26 + 22];
                    }

                    // While state[51] is non-zero, every hit does 20 damage.
                    if (state[51] != 0) {
                        damage = 20;
                    }

                    // The target deflects the shot.
                    if ((flags & 128) != 0) {
                        // Weapon 4 passes through deflecting targets silently.
                        if (state[24] != 4) {
                            playSound(37, 1);
                            if (entities[attacker][24] == 0) {
                                if (entities[attacker][0] == 48 || entities[attacker][0] == 49 || entities[attacker][0] == 50) {
                                    if (state[27] == 0) {
                                        spawnSprite((short) entities[attacker][4], (short) entities[attacker][5], 115, 0, 100);
                                    } else {
                                        spawnSprite((short) entities[attacker][4], (short) entities[attacker][5], 114, 0, 100);
                                    }
                                    clearSprite(weaponSprite);
                                } else if (classify(entities[attacker][0]) != 0) {
                                    clearSprite(attacker);
                                }
                            } else {
                                switchKind(attacker, 24);
                            }
                        }
                        // A deflection ends the pair scan for this entity.
                        return;
                    } else {
                        if (entities[target][35] == 0) {
                            if (entities[target][33] > 0) {
                                entities[target][33] -= damage;
                                if (damage > 0) {
                                    playSound(35, 1);
                                    entities[target][35] = 3;
                                    if (state[24] == 4) {
                                        entities[target][35] = 6;
                                    }

                                    // Flashes the linked parts of a multi-part enemy (columns 44
                                    // and 45); parts after the target get one extra frame.
                                    for (int k = 0; k < 256; k++) {
                                        if (entities[k][44] == target || entities[k][45] == target) {
                                            if (k > target) {
                                                entities[k][35] = 4;
                                            } else {
                                                entities[k][35] = 3;
                                            }
                                            if (state[24] == 4) {
                                                if (k > target) {
                                                    entities[k][35] = 7;
                                                } else {
                                                    entities[k][35] = 6;
                                                }
                                            }
                                        }
                                    }
                                    if (state[24] == 12 && (entities[attacker][0] == 71 || entities[attacker][0] == 72)) {
                                        spawnSprite((short) entities[target][4], (short) entities[target][5], 73, 0, 100);
                                    }
                                }

                                // Types 81 and above are treated as bosses; their health is
                                // mirrored to state[38], and reaching 0 starts the boss-defeat
                                // sequence.
                                if (entities[target][37] >= 81) {
                                    state[38] = entities[target][33];
                                    if (state[38] <= 0) {
                                        state[38] = 0;
                                        setSoftKeys("", "");
                                        state[84] = 1;
                                        if (weaponSprite != 0) {
                                            clearSprite(weaponSprite);
                                        }
                                        state[4] = 145;
                                        entities[target][36] = 0;
                                        if (state[78] != 0) {
                                            clearSprite(state[78]);
                                            state[36] = 2;
                                            state[78] = 0;
                                        }
                                        if (state[77] != 0) {
                                            clearSprite(state[77]);
                                            state[36] = 2;
                                            state[77] = 0;
                                        }
                                        state[68] = 0;
                                        state[12] = 0;
                                        state[11] = 0;
                                        state[64] = 0;
                                        spriteFrames[0][7] = 0;
                                        animTick = -1;
                                        if (state[9] == 15) {
                                            state[52] = 100;
                                        }
                                        updatePlayerFrame();
                                    }
                                }

                                if (entities[target][33] <= 0) {
                                    for (int k = 0; k < 256; k++) {
                                        if (entities[k][44] == target || entities[k][45] == target) {
                                            entities[k][36] = 0;
                                        }
                                    }

                                    // Score adds byte 2 of the record times 100 and is capped at
                                    // 99999999 to fit the display.
                                    saveSlots[0] += (binData[entities[target][37] * 26 + 2] & 0xFF) * 100;
                                    if (saveSlots[0] > 99999999) {
                                        saveSlots[0] = 99999999;
                                    }

                                    // Possibly drop an item where the enemy died.
                                    if ((mapData[0] & 0xFF) != 240 && (mapData[0] & 0xFF) != 241 && entities[target][4] > state[55] + 16 && entities[target][4] < state[55] + 224 && entities[target][37] != 40 && entities[target][37] != 36) {
                                        // There is a 1 in 5 chance of a common drop (kinds
                                        // 209..212). Otherwise there is a 1 in 20 chance of kind
                                        // 214 when state[30] is 1. While state[51] is set, every
                                        // kill drops a common item.
                                        if (randomInt(5) != 0 && state[51] == 0) {
                                            if (randomInt(20) == 0 && state[30] == 1) {
                                                runScript(spawnSprite((short) entities[target][4], (short) entities[target][5], 214, 0, 1));
                                            }
                                        } else {
                                            runScript(spawnSprite((short) entities[target][4], (short) entities[target][5], 209 + randomInt(4), 0, 1));
                                        }
                                    }
                                    switchKind(target, 24);
                                } else if (damage > 0) {
                                    switchKind(target, 25);
                                }

                                if (damage > 0) {
                                    // Piercing weapons (10, 4, killing shots of 8 and kinds
                                    // 24/25/44/45) survive the hit; other projectiles are removed.
                                    if (state[24] != 10 && (state[24] != 8 || entities[target][33] > 0) && state[24] != 4 && (entities[attacker][0] != 24 && entities[attacker][0] != 25 || entities[target][33] > 0) && (entities[attacker][0] != 44 && entities[attacker][0] != 45 || entities[target][33] > 0)) {
                                        clearSprite(attacker);
                                    }
                                } else {
                                    if (state[24] != 4) {
                                        switchKind(attacker, 24);
                                        playSound(37, 1);
                                    }
                                    if (entities[attacker][0] == 48 || entities[attacker][0] == 49 || entities[attacker][0] == 50) {
                                        if (state[27] == 0) {
                                            spawnSprite((short) entities[attacker][4], (short) entities[attacker][5], 115, 0, 100);
                                        } else {
                                            spawnSprite((short) entities[attacker][4], (short) entities[attacker][5], 114, 0, 100);
                                        }
                                        clearSprite(weaponSprite);
                                    }
                                }
                            }
                        }

                        if (weaponSprite != 0 && state[24] == 3) {
                            clearSprite(attacker);
                            weaponSprite = 0;
                        }
                    }
                }
            }
        }

        // Skips player contact during boss death or while state[4] is 140 or 70.
        if ((mapData[0] & 0xFF) == 240 && state[38] <= 0 || (mapData[0] & 0xFF) != 240 && (state[4] == 140 || state[4] == 70)) {
            return;
        }
        // Contact between the player and this entity.
        if (entities[0][33] != 0) {
            if (checkCollision(0, index) == 1) {
                if (kind == 202) {
                    spawnCleared[entities[index][47]] = 1;
                    clearSprite(index);
                    if (entities[0][33] != 20) {
                        // Pickups skip refilling when player health is exactly 20;
                        // fireTimer/healTimer count the refill ticks.
                        fireTimer = 2;
                        playSound(33, 1);
                    }
                }
                if (kind == 201) {
                    spawnCleared[entities[index][47]] = 1;
                    clearSprite(index);
                    if (entities[0][33] != 20) {
                        fireTimer = 8;
                        playSound(33, 1);
                    }
                }
                if (kind == 205) {
                    if (state[16] < 9) {
                        state[16]++;
                    }
                    clearSprite(index);
                    playSound(40, 1);
                    spawnCleared[entities[index][47]] = 1;
                }
                if (kind == 204) {
                    clearSprite(index);
                    if (state[24] != 0) {
                        if (ammo[state[24]] != 80) {
                            healTimer = 2;
                            playSound(33, 1);
                        }
                    }
                    spawnCleared[entities[index][47]] = 1;
                }
                if (kind == 203) {
                    clearSprite(index);
                    if (state[24] != 0) {
                        if (ammo[state[24]] != 80) {
                            healTimer = 8;
                            playSound(33, 1);
                        }
                    }
                    spawnCleared[entities[index][47]] = 1;
                }
                if (kind == 206) {
                    spawnCleared[entities[index][47]] = 1;
                    clearSprite(index);
                    if (state[8] < 99) {
                        state[8]++;
                    }
                    playSound(40, 1);
                }
                if (kind == 207) {
                    clearSprite(index);
                    state[81] = 1;
                    state[67] = 0;
                    state[77] = 0;
                    state[78] = 0;
                    animTick = 0;
                    updatePlayerFrame();
                    state[4] = 140;
                    state[29] = 0;
                    spriteFrames[0][7] = 0;
                    stopSound();
                    // Finishing the level refills ammo slots 1..13 to 80 and returns before
                    // contact damage applies.
                    for (int slot = 1; slot < 14; slot++) {
                        ammo[slot] = 80;
                    }
                    state[24] = 0;
                    return;
                }
                if (kind == 208) {
                    clearSprite(index);
                    state[81] = 2;
                    state[67] = 0;
                    state[77] = 0;
                    state[78] = 0;
                    animTick = 0;
                    updatePlayerFrame();
                    state[4] = 140;
                    state[29] = 0;
                    spriteFrames[0][7] = 0;
                    stopSound();
                    for (int slot = 1; slot < 14; slot++) {
                        ammo[slot] = 80;
                    }
                    state[24] = 0;
                    return;
                }
                if (kind == 177 || kind == 183) {
                    state[78] = index;
                    entities[state[78]][4] = entities[0][4] + 8;
                    entities[state[78]][5] = entities[0][5];
                }
                // Contact damage is byte 1 of the record, applied only outside the 20-tick
                // invulnerability set here.
                if (entities[0][35] == 0 && binData[entities[index][37] * 26 + 1] > 0 && state[51] == 0) {
                    state[12] = 0;
                    entities[0][33] -= binData[entities[index][37] * 26 + 1];
                    if (binData[entities[index][37] * 26 + 1] != 0) {
                        entities[0][35] = 20;
                    }
                    spriteFrames[0][7] = 13;
                    if (state[27] == 1) {
                        spriteFrames[0][7] = 13;
                    }

                    state[36] = 2;
                    state[67] = 0;
                    climbing = 0;
                    playSound(32, 1);
                    if (state[32] == 0) {
                        Display.getDisplay(midlet).vibrate(100);
                    }
                }
                // Health is clamped to 0 so later checks never see a negative value.
                if (entities[0][33] <= 0) {
                    entities[0][33] = 0;
                }
                if (entities[index][33] > 0) {
                    switchKind(index, 28);
                }
            }
        }
    }

    // Moves an entity by its velocity and resolves collisions against solid map tiles
    // (types 1, 2, 4, 5, 6 always; 11..14 only while the matching switch in state[129..132] is set).
    private final void moveSprite(int index) {
        int velocityX = this.entities[index][7];
        int velocityY = this.entities[index][8];
        int posX = this.entities[index][4];
        int posY = this.entities[index][5];
        int flyMode = this.entities[index][38];
        int flyFrame = this.entities[index][39];
        int[] neighborTiles = new int[4];
        int boundLeft = this.entities[index][16];
        int boundTop = this.entities[index][17];
        int boundRight = this.entities[index][16] + this.entities[index][18];
        int boundBottom = this.entities[index][17] + this.entities[index][19];
        int boundHeight = boundBottom - boundTop;
        // Entities that are not moving, have no fly mode and lack bit 32 keep their position
        // untouched.
        if (velocityX == 0 && velocityY == 0 && flyMode == 0 && (this.entities[index][43] & 32) == 0) {
            return;
        }
        // This advances through the frameSteps row for the current fly mode. On the last frame the
        // index stays put, so that step repeats every call.
        if (flyMode != 0 && flyFrame <= this.frameSteps[this.entities[index][38]].length - 1 && (this.entities[index][43] & 16) == 0) {
            velocityY -= this.frameSteps[flyMode][flyFrame];
            if (flyFrame != this.frameSteps[this.entities[index][38]].length - 1) {
                this.entities[index][39]++;
            }
        }
        if (flyMode == 0 && (this.entities[index][43] & 32) != 0) {
            // A constant 12 is added downward each call only while not in fly mode and bit 32 of
            // entities[index][43] is set.
            velocityY += 12;
        }
        int nextX = posX + velocityX;
        int nextY = posY + velocityY;
        // Collision runs only when bit 16 is set. Otherwise the target position is written back
        // with no tile checks at all.
        if ((this.entities[index][43] & 16) != 0) {
            // The map index is row (Y/16 + 4) times stride state[53], plus column X/16 + 1. For
            // example, Y 40 and X 20 with a stride of 30 give 6*30 + 2 = 182. The byte is masked
            // to 0..255 before the tileTypes lookup.
            neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundTop) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
            neighborTiles[1] = this.tileTypes[this.mapData[(((nextY + boundTop) / 16) + 4) * this.state[53] + ((((nextX + boundRight) - 1) / 16) + 1)] & 255];
            neighborTiles[2] = this.tileTypes[this.mapData[((((nextY + boundBottom) - 1) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
            neighborTiles[3] = this.tileTypes[this.mapData[((((nextY + boundBottom) - 1) / 16) + 4) * this.state[53] + ((((nextX + boundRight) - 1) / 16) + 1)] & 255];
            int attempt = 0;
            // back off half a step at a time while any corner is inside a solid tile
            while (neighborTiles[0] == 1 || neighborTiles[0] == 2 || neighborTiles[0] == 4 || neighborTiles[0] == 5 || neighborTiles[0] == 6
                    || neighborTiles[0] == 11 && this.state[129] != 0 || neighborTiles[0] == 12 && this.state[130] != 0
                    || neighborTiles[0] == 13 && this.state[131] != 0 || neighborTiles[0] == 14 && this.state[132] != 0
                    || neighborTiles[1] == 1 || neighborTiles[1] == 2 || neighborTiles[1] == 4 || neighborTiles[1] == 5 || neighborTiles[1] == 6
                    || neighborTiles[1] == 11 && this.state[129] != 0 || neighborTiles[1] == 12 && this.state[130] != 0
                    || neighborTiles[1] == 13 && this.state[131] != 0 || neighborTiles[1] == 14 && this.state[132] != 0
                    || neighborTiles[2] == 1 || neighborTiles[2] == 2 || neighborTiles[2] == 4 || neighborTiles[2] == 5 || neighborTiles[2] == 6
                    || neighborTiles[2] == 11 && this.state[129] != 0 || neighborTiles[2] == 12 && this.state[130] != 0
                    || neighborTiles[2] == 13 && this.state[131] != 0 || neighborTiles[2] == 14 && this.state[132] != 0
                    || neighborTiles[3] == 1 || neighborTiles[3] == 2 || neighborTiles[3] == 4 || neighborTiles[3] == 5 || neighborTiles[3] == 6
                    || neighborTiles[3] == 11 && this.state[129] != 0 || neighborTiles[3] == 12 && this.state[130] != 0
                    || neighborTiles[3] == 13 && this.state[131] != 0 || neighborTiles[3] == 14 && this.state[132] != 0) {
                if (velocityX != 0) {
                    // Each pass backs off half the original velocity, rounded toward zero by
                    // integer division. For example, a velocity of 7 moves back 3 per pass, while
                    // a velocity of 1 moves back 0, so the loop only ends through the attempt cap
                    // below.
                    nextX -= (velocityX * 5) / 10;
                }
                if (velocityY != 0) {
                    nextY -= (velocityY * 5) / 10;
                }
                attempt++;
                neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundTop) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
                neighborTiles[1] = this.tileTypes[this.mapData[(((nextY + boundTop) / 16) + 4) * this.state[53] + ((((nextX + boundRight) - 1) / 16) + 1)] & 255];
                neighborTiles[2] = this.tileTypes[this.mapData[((((nextY + boundBottom) - 1) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
                neighborTiles[3] = this.tileTypes[this.mapData[((((nextY + boundBottom) - 1) / 16) + 4) * this.state[53] + ((((nextX + boundRight) - 1) / 16) + 1)] & 255];
                // This cap stops the back-off loop after 31 passes when halving can no longer
                // clear the overlap, such as at speed 1 or while already embedded. Hitting it
                // calls switchKind with 24 instead of moving further.
                if (attempt > 30) {
                    switchKind(index, 24);
                    break;
                }
                if (attempt != 0) {
                    if (velocityY < 0) {
                        switchKind(index, 31);
                    } else if (attempt > 1 && flyMode == 0 && velocityY != 0) {
                        // This snaps Y down to the tile row that the unclamped target falls in.
                        // For example, nextY 37 with velocityY 5 gives 42/16 = 2, then 2 << 4 =
                        // 32.
                        this.entities[index][5] = ((nextY + velocityY) / 16) << 4;
                        switchKind(index, 30);
                        nextY = this.entities[index][5];
                    }
                }
            }
            // The fly table is applied a second time here, replacing velocityY outright rather
            // than adding to it, and frame 39 advances again.
            if (flyMode != 0 && flyFrame <= this.frameSteps[this.entities[index][38]].length - 1) {
                velocityY = -this.frameSteps[flyMode][flyFrame];
                if (flyFrame != this.frameSteps[this.entities[index][38]].length - 1) {
                    this.entities[index][39]++;
                }
                int nextY2 = nextY + velocityY;
                neighborTiles[0] = this.tileTypes[this.mapData[(((nextY2 + boundTop) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
                neighborTiles[1] = this.tileTypes[this.mapData[(((nextY2 + boundTop) / 16) + 4) * this.state[53] + ((((nextX + boundRight) - 1) / 16) + 1)] & 255];
                neighborTiles[2] = this.tileTypes[this.mapData[((((nextY2 + boundBottom) - 1) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
                neighborTiles[3] = this.tileTypes[this.mapData[((((nextY2 + boundBottom) - 1) / 16) + 4) * this.state[53] + ((((nextX + boundRight) - 1) / 16) + 1)] & 255];
                int attempt2 = 0;
                // snap to the tile edge while still overlapping a solid tile
                while (neighborTiles[0] == 1 || neighborTiles[0] == 2 || neighborTiles[0] == 4 || neighborTiles[0] == 5 || neighborTiles[0] == 6
                        || neighborTiles[0] == 11 && this.state[129] != 0 || neighborTiles[0] == 12 && this.state[130] != 0
                        || neighborTiles[0] == 13 && this.state[131] != 0 || neighborTiles[0] == 14 && this.state[132] != 0
                        || neighborTiles[1] == 1 || neighborTiles[1] == 2 || neighborTiles[1] == 4 || neighborTiles[1] == 5 || neighborTiles[1] == 6
                        || neighborTiles[1] == 11 && this.state[129] != 0 || neighborTiles[1] == 12 && this.state[130] != 0
                        || neighborTiles[1] == 13 && this.state[131] != 0 || neighborTiles[1] == 14 && this.state[132] != 0
                        || neighborTiles[2] == 1 || neighborTiles[2] == 2 || neighborTiles[2] == 4 || neighborTiles[2] == 5 || neighborTiles[2] == 6
                        || neighborTiles[2] == 11 && this.state[129] != 0 || neighborTiles[2] == 12 && this.state[130] != 0
                        || neighborTiles[2] == 13 && this.state[131] != 0 || neighborTiles[2] == 14 && this.state[132] != 0
                        || neighborTiles[3] == 1 || neighborTiles[3] == 2 || neighborTiles[3] == 4 || neighborTiles[3] == 5 || neighborTiles[3] == 6
                        || neighborTiles[3] == 11 && this.state[129] != 0 || neighborTiles[3] == 12 && this.state[130] != 0
                        || neighborTiles[3] == 13 && this.state[131] != 0 || neighborTiles[3] == 14 && this.state[132] != 0) {
                    if (velocityY > 0) {
                        // Moving down, the bottom edge is aligned to the top of the tile it
                        // entered. For example, nextY2 50 with boundBottom 20 gives 70/16 = 4,
                        // then 64 - 20 = 44.
                        nextY2 = (((nextY2 + boundBottom) / 16) << 4) - boundBottom;
                    }
                    if (velocityY < 0) {
                        // Moving up, the raw Y (not Y + boundTop) is pushed to the start of the
                        // next tile. For example, 37 becomes (2 + 1) << 4 = 48.
                        nextY2 = ((nextY2 / 16) + 1) << 4;
                    }
                    attempt2++;
                    // Like the loop above, this one stops after 31 passes that cannot clear the
                    // overlap, such as with a zero fly step.
                    if (attempt2 > 30) {
                        break;
                    }
                    neighborTiles[0] = this.tileTypes[this.mapData[(((nextY2 + boundTop) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
                    neighborTiles[1] = this.tileTypes[this.mapData[(((nextY2 + boundTop) / 16) + 4) * this.state[53] + ((((nextX + boundRight) - 1) / 16) + 1)] & 255];
                    neighborTiles[2] = this.tileTypes[this.mapData[((((nextY2 + boundBottom) - 1) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
                    neighborTiles[3] = this.tileTypes[this.mapData[((((nextY2 + boundBottom) - 1) / 16) + 4) * this.state[53] + ((((nextX + boundRight) - 1) / 16) + 1)] & 255];
                }
                if (attempt2 != 0) {
                    if (velocityY > 0) {
                        switchKind(index, 30);
                    } else if (velocityY < 0) {
                        switchKind(index, 31);
                    }
                }
                nextY = nextY2;
            }
            // These probes use the position after vertical resolution. Slot 2 is the tile at top +
            // velocityY and is read again by the ceiling check after the horizontal passes.
            neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundTop) / 16) + 4) * this.state[53] + (((nextX + boundLeft) + velocityX) / 16) + 1] & 255];
            neighborTiles[1] = this.tileTypes[this.mapData[(((nextY + boundTop) / 16) + 4) * this.state[53] + (((nextX + boundRight) + velocityX) / 16) + 1] & 255];
            neighborTiles[2] = this.tileTypes[this.mapData[((((nextY + boundTop) + velocityY) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
            neighborTiles[3] = this.tileTypes[this.mapData[((((nextY + boundBottom) + velocityY) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
            if (velocityY > 0) {
                int fixBoundRight = this.entities[index][18];
                // An X that is not a multiple of 16 straddles one extra tile column, so one more
                // column is scanned. For example, width 16 at X 8 covers columns 0 and 1.
                if ((nextX / 16) << 4 != nextX) {
                    fixBoundRight += 16;
                }
                int l = 0;
                // check each tile column below the entity for ground
                while (l < fixBoundRight / 16) {
                    neighborTiles[3] = this.tileTypes[this.mapData[((((nextY + boundBottom) + velocityY) / 16) + 4) * this.state[53] + ((((nextX + boundLeft) + (l << 4)) / 16) + 1)] & 255];
                    if (neighborTiles[3] != 1 && neighborTiles[3] != 2 && neighborTiles[3] != 4 && neighborTiles[3] != 5 && neighborTiles[3] != 6
                            && (neighborTiles[3] != 11 || this.state[129] == 0) && (neighborTiles[3] != 12 || this.state[130] == 0)
                            && (neighborTiles[3] != 13 || this.state[131] == 0) && (neighborTiles[3] != 14 || this.state[132] == 0)) {
                        l++;
                        continue;
                    }
                    if (velocityY > 16) {
                        // A fall faster than 16 is clamped to 15 before snapping so the landing
                        // row stays one tile below. A velocity of exactly 16 is kept.
                        velocityY = 15;
                    }
                    // The short cast keeps only the low 16 bits, so landing Y values above 32767
                    // wrap negative.
                    this.entities[index][5] = (short) (((((nextY + boundBottom) + velocityY) / 16) << 4) - boundBottom);
                    nextY = this.entities[index][5];
                    switchKind(index, 30);
                    break;
                }
            }
            if (velocityX < 0) {
                boolean hit = false;
                for (int row = 0; row < boundHeight / 16; row++) {
                    // Each of the boundHeight/16 rows along the left edge is tested. A box shorter
                    // than 16 tests no rows and never reports a hit.
                    neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundTop) / 16) + 4 + row) * this.state[53] + (((nextX + boundLeft) + velocityX) / 16) + 1] & 255];
                    if (neighborTiles[0] == 1 || neighborTiles[0] == 2 || neighborTiles[0] == 4 || neighborTiles[0] == 5 || neighborTiles[0] == 6
                            || neighborTiles[0] == 11 && this.state[129] != 0 || neighborTiles[0] == 12 && this.state[130] != 0
                            || neighborTiles[0] == 13 && this.state[131] != 0 || neighborTiles[0] == 14 && this.state[132] != 0) {
                        hit = true;
                    }
                }
                if (!hit) {
                    // When the column is clear, X is rebuilt from the stored position, so any X
                    // back-off from the loop above is discarded here.
                    nextX = this.entities[index][4] + velocityX;
                } else if (this.entities[index][33] > 0) {
                    switchKind(index, 27);
                }
            }
            if (velocityX > 0) {
                boolean hit2 = false;
                for (int row = 0; row < boundHeight / 16; row++) {
                    neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundTop) / 16) + 4 + row) * this.state[53] + (((nextX + boundRight) + velocityX) / 16) + 1] & 255];
                    if (neighborTiles[0] == 1 || neighborTiles[0] == 2 || neighborTiles[0] == 4 || neighborTiles[0] == 5 || neighborTiles[0] == 6
                            || neighborTiles[0] == 11 && this.state[129] != 0 || neighborTiles[0] == 12 && this.state[130] != 0
                            || neighborTiles[0] == 13 && this.state[131] != 0 || neighborTiles[0] == 14 && this.state[132] != 0) {
                        hit2 = true;
                    }
                }
                if (!hit2) {
                    nextX = this.entities[index][4] + velocityX;
                } else if (this.entities[index][33] > 0) {
                    switchKind(index, 27);
                }
            }
            if (velocityY < 0 && (neighborTiles[2] == 1 || neighborTiles[2] == 2 || neighborTiles[2] == 4 || neighborTiles[2] == 5 || neighborTiles[2] == 6
                    || neighborTiles[2] == 11 && this.state[129] != 0 || neighborTiles[2] == 12 && this.state[130] != 0
                    || neighborTiles[2] == 13 && this.state[131] != 0 || neighborTiles[2] == 14 && this.state[132] != 0)) {
                switchKind(index, 31);
            }
        }
        // Both coordinates are committed before the edge check so that later reads of
        // entities[index][4] see the new X.
        this.entities[index][4] = nextX;
        this.entities[index][5] = nextY;
        // The drop check runs only for entities with field 29 set and moving horizontally. When
        // the ground ahead is clear, it triggers switchKind with 29 and returns early.
        if (this.entities[index][29] != 0 && this.entities[index][7] != 0) {
            // look at the tile just below the leading edge
            if (this.entities[index][7] > 0) {
                neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundBottom) / 16) + 4) * this.state[53] + (((nextX + boundRight) / 16) + 1)] & 255];
            }
            if (this.entities[index][7] < 0) {
                neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundBottom) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
            }
            if (neighborTiles[0] != 1 && neighborTiles[0] != 2 && neighborTiles[0] != 4 && neighborTiles[0] != 5 && neighborTiles[0] != 6
                    && (neighborTiles[0] != 11 || this.state[129] == 0) && (neighborTiles[0] != 12 || this.state[130] == 0)
                    && (neighborTiles[0] != 13 || this.state[131] == 0) && (neighborTiles[0] != 14 || this.state[132] == 0)) {
                switchKind(index, 29);
                if (this.entities[index][7] < 0) {
                    // When walking left, X is aligned to the start of its tile, minus boundLeft,
                    // before the drop is measured.
                    this.entities[index][4] = ((this.entities[index][4] / 16) << 4) - boundLeft;
                }
                // measure the drop depth in tiles, up to 16
                int depth = 1;
                while (neighborTiles[0] != 1 && neighborTiles[0] != 2 && neighborTiles[0] != 4 && neighborTiles[0] != 5 && neighborTiles[0] != 6
                        && (neighborTiles[0] != 11 || this.state[129] == 0) && (neighborTiles[0] != 12 || this.state[130] == 0)
                        && (neighborTiles[0] != 13 || this.state[131] == 0) && (neighborTiles[0] != 14 || this.state[132] == 0)) {
                    depth++;
                    if (this.entities[index][7] > 0) {
                        neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundBottom) / 16) + 4 + depth) * this.state[53] + (((nextX + boundRight) / 16) + 1)] & 255];
                    }
                    if (this.entities[index][7] < 0) {
                        neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundBottom) / 16) + 4 + depth) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
                    }
                    if (depth > 16) {
                        break;
                    }
                }
                // depth starts at 1 and is incremented before each probe, so the stored depth counts
                // empty tiles below the edge, capped at 16.
                this.entities[index][34] = depth - 1;
                return;
            }
        }
    }

    private final void pushState(int newState) {
        // The outgoing state is kept in state[5] so the previous one stays available.
        this.state[5] = this.state[4];
        this.state[4] = newState;
        // Bits 60 and 61 of heldKeys are cleared on every state change.
        heldKeys = (heldKeys &= 0xefffffffffffffffL) & 0xdfffffffffffffffL;
    }

    
    /**
     * Runs the loading sequence one step per call, with state[7] as the step: 1 reads the
     * save and strings, 2 only advances, 3 resolves slots, 4 loads binaries and buffers and then
     * sets 0. A step runs only when the step is non-zero, state[34] is not 1 and
     * frameCount is 0. Otherwise the call draws the loading screen instead.
     */
    private final void drawLoadingScreen() {
        if (state[7] != 0 && state[34] != 1 && frameCount == 0) {
            if (state[7] == 1) {
                try {
                    RecordStore openRecordStore;
                    // empty store or reset requested: write the default records
                    if ((openRecordStore = RecordStore.openRecordStore("rockman4", true)).getNumRecords() == 0 || this.resetSave == 1) {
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
                        this.resetSave = 0;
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
                    this.optionIndices[0] = Integer.parseInt(new String(savedStore.getRecord(15)));
                    this.optionIndices[1] = Integer.parseInt(new String(savedStore.getRecord(16)));
                    this.optionIndices[2] = Integer.parseInt(new String(savedStore.getRecord(17)));
                    this.optionIndices[3] = Integer.parseInt(new String(savedStore.getRecord(18)));
                    this.optionIndices[4] = Integer.parseInt(new String(savedStore.getRecord(19)));
                    this.optionIndices[5] = Integer.parseInt(new String(savedStore.getRecord(20)));
                    this.optionIndices[6] = Integer.parseInt(new String(savedStore.getRecord(21)));
                    this.optionIndices[7] = Integer.parseInt(new String(savedStore.getRecord(22)));
                    this.optionIndices[8] = Integer.parseInt(new String(savedStore.getRecord(23)));
                    this.optionIndices[9] = Integer.parseInt(new String(savedStore.getRecord(24)));
                    state[79] = Integer.parseInt(new String(savedStore.getRecord(28)));
                    state[80] = Integer.parseInt(new String(savedStore.getRecord(29)));
                    this.highScores[0] = Integer.parseInt(new String(savedStore.getRecord(30)));
                    this.highScores[1] = Integer.parseInt(new String(savedStore.getRecord(31)));
                    this.highScores[2] = Integer.parseInt(new String(savedStore.getRecord(32)));
                    this.highScores[3] = Integer.parseInt(new String(savedStore.getRecord(33)));
                    this.highScores[4] = Integer.parseInt(new String(savedStore.getRecord(34)));
                    // all slots zero: the save is unusable, rewrite it on the next pass
                    if (this.optionIndices[0] == 0 && this.optionIndices[1] == 0 && this.optionIndices[2] == 0 && this.optionIndices[3] == 0 && this.optionIndices[4] == 0 && this.optionIndices[5] == 0 && this.optionIndices[6] == 0 && this.optionIndices[7] == 0 && this.optionIndices[8] == 0 && this.optionIndices[9] == 0) {
                        this.resetSave = 1;
                        return;
                    }
                    // Maps i = 0..15 to records 35..50. Because of the return above, galleryUnlocks
                    // keeps its old contents whenever every slot is zero.
                    for (int i = 0; i < 16; ++i) {
                        this.galleryUnlocks[i] = Integer.parseInt(new String(savedStore.getRecord(i + 35)));
                    }
                }
                catch (Exception ex3) {}
                // Runs even when the save read above failed, so the scroll values are always
                // written back.
                saveRecord(1, this.month);
                saveRecord(2, this.nextYear);
                try {
                    System.out.println("Read Data : /t.dat");
                    // The file holds a 32-bit count followed by that many UTF strings.
                    // labels[139] is drawn on the loading screen later, so the file must
                    // contain at least 140 strings.
                    final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/t.dat"));
                    final int count = dataInputStream.readInt();
                    System.out.println(new StringBuffer("size = ").append(count).toString());
                    this.labels = new String[count];
                    for (int j = 0; j < count; ++j) {
                        this.labels[j] = dataInputStream.readUTF();
                        System.out.println(new StringBuffer("data : ").append(j).append(this.labels[j]).toString());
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
                // labels may be null or partly filled.
                state[7] = 2;
                return;
            }
            // Spends one whole call doing nothing before the slot step, so at least one extra
            // frame separates the save read from the slot lookup.
            if (state[7] == 2) {
                state[7] = 3;
                return;
            }
            if (state[7] == 3) {
                this.optionIndices[0] = loadRecord(15);
                this.optionIndices[1] = loadRecord(16);
                this.optionIndices[2] = loadRecord(17);
                this.optionIndices[3] = loadRecord(18);
                this.optionIndices[4] = loadRecord(19);
                this.optionIndices[5] = loadRecord(20);
                this.optionIndices[6] = loadRecord(21);
                this.optionIndices[7] = loadRecord(22);
                this.optionIndices[8] = loadRecord(23);
                this.optionIndices[9] = loadRecord(24);
                // Each optionIndices entry must be a valid index into keyCodes, or this step
                // throws. optionIndices[9] is loaded but not used for a slot here.
                this.keyUp2 = this.keyCodes[this.optionIndices[0]];
                this.keyDown2 = this.keyCodes[this.optionIndices[1]];
                this.keyUp = this.keyCodes[this.optionIndices[2]];
                this.keyDown = this.keyCodes[this.optionIndices[3]];
                this.keyLeft = this.keyCodes[this.optionIndices[4]];
                this.keyRight = this.keyCodes[this.optionIndices[5]];
                this.keyWeapon = this.keyCodes[this.optionIndices[6]];
                this.keyAttack = this.keyCodes[this.optionIndices[7]];
                this.keyJump = this.keyCodes[this.optionIndices[8]];
                System.gc();
                System.gc();
                state[7] = 4;
                return;
            }
            if (state[7] == 4) {
                try {
                    final InputStream binStream = this.getClass().getResourceAsStream("/1.bin");
                    // The buffer is sized from available() before the header is skipped, so its
                    // last 4 bytes are never filled.
                    this.binData = new byte[binStream.available()];
                    // skip the 4-byte header
                    binStream.read();
                    binStream.read();
                    binStream.read();
                    binStream.read();
                    // Copies length - 4 bytes, which is everything after the 4 skipped header
                    // bytes.
                    for (int i = 0; i < this.binData.length - 4; ++i) {
                        this.binData[i] = (byte) binStream.read();
                    }
                    binStream.close();
                    System.gc();
                    final InputStream placementStream = this.getClass().getResourceAsStream("/haichi.d");
                    // little-endian record count
                    state[15] = placementStream.read() | placementStream.read() << 8 | placementStream.read() << 16
                            | placementStream.read() << 24;
                    // Each placement record is six shorts: four little-endian 16-bit values, then
                    // two single bytes. The cast to short makes 16-bit values above 32767
                    // negative, so bytes 0xFF 0xFF give -1.
                    this.spawnRecords = new short[state[15] * 6];
                    this.spawnCleared = new byte[state[15]];
                    for (int i = 0; i < state[15]; ++i) {
                        this.spawnRecords[i * 6] = (short) (placementStream.read() | placementStream.read() << 8);
                        this.spawnRecords[i * 6 + 1] = (short) (placementStream.read() | placementStream.read() << 8);
                        this.spawnRecords[i * 6 + 2] = (short) (placementStream.read() | placementStream.read() << 8);
                        this.spawnRecords[i * 6 + 3] = (short) (placementStream.read() | placementStream.read() << 8);
                        this.spawnRecords[i * 6 + 4] = (short) placementStream.read();
                        this.spawnRecords[i * 6 + 5] = (short) placementStream.read();
                    }
                    placementStream.close();
                    System.gc();
                    final InputStream scriptStream = this.getClass().getResourceAsStream("/AllScript.d");
                    // Same little-endian layout: a 32-bit script count, then the per-script
                    // offsets.
                    state[13] = scriptStream.read() | scriptStream.read() << 8 | scriptStream.read() << 16
                            | scriptStream.read() << 24;
                    int i;
                    for (i = 0; i < state[13]; ++i) {
                        this.scriptOffsets[i] = scriptStream.read() | scriptStream.read() << 8
                                | scriptStream.read() << 16 | scriptStream.read() << 24;
                    }
                    // end offset of the last script
                    this.scriptOffsets[i] = scriptStream.read() | scriptStream.read() << 8 | scriptStream.read() << 16
                            | scriptStream.read() << 24;
                    for (int j = 0; j < state[13]; ++j) {
                        // Script j is (offset[j+1] - offset[j]) * 20 bytes long, so offsets 3 and
                        // 5 give 40 bytes. A count of N needs N+1 offsets, and scriptOffsets and
                        // scripts must already be large enough for them.
                        this.scripts[j] = new byte[(this.scriptOffsets[j + 1] - this.scriptOffsets[j]) * 20];
                        scriptStream.read(this.scripts[j], 0, this.scripts[j].length);
                    }
                    scriptStream.close();
                    // Holds one entry more than the number of placement records.
                    this.tileIndices = new short[state[15] + 1];
                    this.spriteFrames = new short[1][50];
                }
                catch (Exception ex) {}
                System.gc();
                this.backgrounds[0] = Image.createImage(state[2], state[3]);
                // Only when the fifth character of deviceModel is "N" are the second and third
                // off-screen buffers created. Otherwise only index 0 exists, and code using
                // indexes 1 or 2 must check the same condition.
                if (this.deviceModel.substring(4).equals("N")) {
                    this.backgrounds[1] = Image.createImage(state[2], state[3]);
                    this.backgrounds[2] = Image.createImage(state[2], state[3]);
                }
                this.layerGraphics[0] = this.backgrounds[0].getGraphics();
                this.layerGraphics[0].setFont(this.font);
                if (this.deviceModel.substring(4).equals("N")) {
                    this.layerGraphics[1] = this.backgrounds[1].getGraphics();
                    this.layerGraphics[2] = this.backgrounds[2].getGraphics();
                    this.layerGraphics[1].setFont(this.font);
                    this.layerGraphics[2].setFont(this.font);
                }
                loadImage(1);
                loadImage(3);
                loadImage(5);
                loadImage(22);
                loadImage(23);
                // The state change and the reset of state[7] to 0 come after the assets
                // are loaded, so the next call no longer takes the loading path.
                pushState(5);
                state[7] = 0;
                // mode 1 is dropped back to 0 when record 6 holds 0.
                if (loadRecord(6) == 0 && this.mode == 1) {
                    this.mode = 0;
                }
                return;
            }
            return;
        }
        // The clip and fill always cover a fixed 240x240 area, whatever the canvas size.
        this.graphics.setClip(0, 0, 240, 240);
        this.graphics.setColor(0, 0, 0);
        fillRect(this.graphics, 0, 0, 240, 240);
        this.graphics.setClip(0, 0, 240, 240);
        // The message from labels[139] is drawn only once step 3 or later has been reached,
        // which is when the strings are loaded.
        if (state[7] > 2) {
            drawCenteredLine(this.graphics, 88, this.labels[139]);
        }
        drawCenteredLine(this.graphics, 104, "读取中....");
        // frameCount counts the frames still to wait, and a loading step runs only once it
        // reaches 0.
        if (frameCount > 0) {
            --frameCount;
        }
        // The first call with step 0 only draws the screen, then arms step 1 for the following
        // call.
        if (state[7] == 0) {
            state[7] = 1;
        }
        // Clearing state[34] lets the next call run a loading step. While it is 1, calls
        // only draw.
        state[34] = 0;
    }
    /**
     * Draws and updates one frame. state[7] of 0 rebuilds the main menu, 10, 100 and 200 are menu
     * pages, and 500 and above is the demo. isKeyHeld returning 0 is treated as a press
     * throughout.
     */
    private final void updateTitleMenu()
    {
        // Any pending input in heldKeys resets the idle counter, so the demo cannot start while keys
        // are being used.
        if (heldKeys != 0L) {
            state[19] = 0;
        } 
        // One-time demo setup. It clears entity rows 1 up to state[15]-1, 48 ints each, and leaves
        // row 0 untouched.
        if (state[7] == 500) { //游戏画面
            for (int i = 1; i < state[15]; i++) {
                for (int j = 0; j < 48; j++) {
                    entities[i][j] = 0;
                }
            } 
            // The demo always starts on map 191 and later steps through 192, 193 and 194.
            state[10] = 191;
            
            loadMap(state[10]);
            drawTiles();
            // Moved to 501 before spawning so this setup runs once. The branch below still renders
            // this same frame.
            state[7] = 501;
            spawnSprite((short)128, (short)128, 3021, 0, 1);
        } 
        if (state[7] >= 500) {
            state[43] = 0;
            
            // The clip is 256 wide but only 240 columns are blanked, so the clip and fill widths
            // differ.
            setClipRect(graphics, 0, 0, 256, 240);
            
            graphics.setColor(0, 0, 0);
            fillRect(graphics, 0, 0, 240, 240);
            try { 
                // Runs scripts 1 to 199 every frame. scriptJumped, commandCount and scriptRunning are
                // reset before each script so one script's values do not carry into the next.
                for (int i = 1; i < 200; i++) {
                    commandCount = 0;
                    scriptJumped = 0;
                    scriptRunning = 1;
                    runScript(i);
                } 
                
                // The background is drawn twice, 272 pixels apart, so horizontal scrolling wraps.
                // For example, state[55]=300 gives 300%272=28, so the copies are drawn at x=-36
                // and x=236.
                drawImageAt(graphics, backgrounds[0], -(state[55] % 272) - 8, 0);
                drawImageAt(graphics, backgrounds[0], -(state[55] % 272) + 272 - 8, 0);
                
                
                // state[43] is cleared at the start of the frame and may be set by a script. It
                // paints a full-screen black, white or red flash over the background, and objects
                // are drawn after it so they stay visible.
                if (state[43] == 1) {
                    graphics.setColor(0, 0, 0);
                    fillRect(graphics, 0, 0, 240, 240);
                } else if (state[43] == 2) {
                    graphics.setColor(255, 255, 255);
                    fillRect(graphics, 0, 0, 240, 240);
                } else if (state[43] == 3) {
                    graphics.setColor(255, 0, 0);
                    fillRect(graphics, 0, 0, 240, 240);
                } 
                drawObjects();
                // Each map step only fires from the expected previous map, so every transition
                // happens once even while state[117] keeps its value.
                if ((state[117] == 2) && (state[10] == 191)) {
                    state[10] = 192;
                    
                    loadMap(state[10]);

                    drawTiles();
                }
                if ((state[117] == 3) && (state[10] == 192)) {
                    state[10] = 193;
                    
                    loadMap(state[10]);

                    drawTiles();
                }
                if ((state[117] == 4) && (state[10] == 193)) {
                    state[10] = 194;
                    
                    loadMap(state[10]);

                    drawTiles();
                }
                // The demo has ended. Setting state[7] to 0 makes the next frame rebuild the main
                // menu.
                if ((state[117] == 6) && (state[10] == 194)) {
                    state[7] = 0;
                    state[19] = 0;
                    clearImage(45);
                    
                    clearImage(46);
                    
                    
                    loadImage(0);
                }
                // Key 8 exits the demo back to the menu, the same way the demo's end does, and
                // also sets state[52] to 80.
                if (isKeyHeld(FIRE) == 0) {
                    state[52] = 80;
                    state[7] = 0;
                    state[19] = 0;
                    clearImage(45);
                    
                    clearImage(46);
                    
                    
                    loadImage(0);
                }
            } catch (Exception ex) {
                state[7] = 0;
                state[19] = 0;
                return;
            } 
            graphics.setColor(16777215);

            // Label 59 is centred on the screen. Other labels go at state[151], state[152], and
            // the labels from state[153] and state[156] follow one and two font heights below.
            if (state[150] != 0) {
                if (state[150] == 59) {
                    graphics.setFont(smallFont);
                    graphics.drawString(labels[state[150]], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    graphics.setFont(smallFont);
                    graphics.drawString(labels[state[150]], state[151], state[152], Graphics.LEFT | Graphics.TOP);
                } 
            }
            if (state[153] != 0) {
                graphics.setFont(smallFont);
                
                graphics.drawString(labels[state[153]], state[151], state[152] + graphics.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
            } 
            if (state[156] != 0) {
                graphics.setFont(smallFont);
                
                graphics.drawString(labels[state[156]], state[151], state[152] + (graphics.getFont().getHeight() << 1), Graphics.LEFT | Graphics.TOP);
            } 
            
            
            
            return;
        } 
        // This block rebuilds the main menu. It ends by setting state[7] to 10, so it runs for
        // only one frame.
        if (state[7] == 0) { //  游戏主菜单
            state[37] = 0;
            
            resetStageState();
            heldKeys = 0L;
            
            System.gc();
            
            
            stopSound();
            
            // loadRecord returns -1 when nothing is stored, and that is kept as 0.
            saveSlots[1] = loadRecord(3);
            if (saveSlots[1] == -1) {
                saveSlots[1] = 0;
            }
            // Menu images are not reloaded when state[5] is 180 or 250.
            if ((state[5] != 180) && (state[5] != 250)) {
                loadImage(0);
                
                loadImage(2);
                loadImage(3);
            }
            state[8] = 2;
            
            state[22] = 0;
            state[30] = 0;
            state[7] = 0;
            
            layerGraphics[0].setColor(0, 0, 0);
            
            setClipRect(layerGraphics[0], 0, 0, 256, 240);
            fillRect(layerGraphics[0], 0, 0, 256, 240);
            // The menu art is painted once into the layer buffer rather than every frame.
            drawImageRegion(layerGraphics[0], images[0], 16, 16, 0, 0, 224, 64);
            drawImageRegion(layerGraphics[0], images[0], 168, 160, 224, 0, 72, 56);
            
            state[7] = 10;
            setSoftKeys("确定", "退出");
        } 
        
        setClipRect(graphics, 0, 0, 256, 240);
        drawImageAt(graphics, backgrounds[0], -8, 0);

        if (state[7] == 100) {
            
            drawLinkText(graphics, 40, 114, labels[6]);
            drawLinkText(graphics, 40, 136, labels[7]);
        } 
        if (state[7] == 10) {
            
            drawLinkText(graphics, 40, 114, labels[3]);

            drawLinkText(graphics, 40, 136, "更多游戏");
            
            drawLinkText(graphics, 40, 158, labels[4]);
            drawLinkText(graphics, 40, 180, "帮助说明");
            drawLinkText(graphics, 40, 202, "关于");
            // This label is drawn only when deviceModel from index 4 on is neither "SS" nor "N".
            // With the value "V***N" the suffix is "N", so it is not drawn.
            if ((!deviceModel.substring(4).equals("SS")) && (!deviceModel.substring(4).equals("N"))) {
                
                
                drawLinkText(graphics, 40, 178, labels[142]);
            } 
            if (attackCharge != 0) {
                drawLinkText(graphics, 128, 158, new StringBuffer().append(attackCharge).toString());
            } 
        } 

        if (state[7] == 200) {
            drawLinkText(graphics, 40, 114, labels[8]);
            drawLinkText(graphics, 40, 136, labels[9]);
        } 
        // The cursor y is 120 + 22 * state[30], which lines up with the rows drawn at 114, 136,
        // 158 and so on.
        switch (state[7]) {
            case 10:
                switch (state[30]) {
                    case 0:
                        drawSprite(graphics, 1, 8, 8, 20, 120, 243);
                        break;
                    case 1:
                        drawSprite(graphics, 1, 8, 8, 20, 142, 243);
                        break;
                    case 2:
                        drawSprite(graphics, 1, 8, 8, 20, 164, 243);
                        break;
                    case 3:
                        drawSprite(graphics, 1, 8, 8, 20, 186, 243);
                        break;
                    case 4:
                        drawSprite(graphics, 1, 8, 8, 20, 208, 243);
                        break;
                } 
                break;
            case 100:
                switch (state[30]) {
                    case 0:
                        drawSprite(graphics, 1, 8, 8, 20, 120, 243);
                        break;
                    case 1:
                        drawSprite(graphics, 1, 8, 8, 20, 142, 243);
                        break;
                } 
                break;
            case 200:
                switch (state[30]) {
                    case 0:
                        drawSprite(graphics, 1, 8, 8, 20, 120, 243);
                        break;
                    case 1:
                        drawSprite(graphics, 1, 8, 8, 20, 142, 243);
                        break;
                } 
                break;
        } 

        setClipRect(graphics, 0, 0, 240, 240);
        // Input is read only when the cooldown is 0. Each accepted key sets it to 3, so a held key
        // repeats at most every few frames.
        if ((state[7] != 0) && (state[18] == 0)) {
            // Key 61 goes back one page. On the main page it switches state[4] to 290.
            if ((isKeyHeld(61) == 0)) {

                // Clears only the top bit of heldKeys, leaving the other bits set.
                heldKeys &= 0xEFFFFFFFFFFFFFFFL;
                
                switch (state[7]) {
                    case 10:
                        
                        state[7] = 0;
                        state[4] = 290;
                        
                        
                        setSoftKeys("确定", "");
                        
                        break;
                    case 100:
                        
                        state[30] = 0;
                        
                        state[7] = 10;
                        setSoftKeys("确定", "退出");
                        break;
                    case 200:
                        
                        state[30] = 0;
                        state[7] = 100;
                        break;
                } 
                state[18] = 3;
            } 
            // Up wraps below 0. On the main page it goes to 3, or to 4 for the "SS" or "N" suffix,
            // and on pages 100 and 200 it goes to 1.
            if (isKeyHeld(UP) == 0) {
                heldKeys = 0L;
                
                
                playSound(27, 1);
                state[30]--;
                if (state[30] < 0) {
                    if (state[7] == 10) {
                        state[30] = 3;
                        if ((deviceModel.substring(4).equals("SS")) || (deviceModel.substring(4).equals("N"))) {
                            
                            
                            state[30] = 4;
                        } 
                    } 
                    if ((state[7] == 100) || (state[7] == 200)) {
                        state[30] = 1;
                    } 
                } 
                state[19] = 0;
                state[18] = 3;
            } 
            // Down wraps to 0 after 4 on the main page and after 1 on pages 100 and 200.
            if (isKeyHeld(DOWN) == 0) {
                playSound(27, 1);
                heldKeys = 0L;
                state[30]++;
                if (state[7] == 10) {
                    if (state[30] > 4) {
                        
                        
                        state[30] = 0;
                    } 
                    if (((deviceModel.substring(4).equals("SS")) || (deviceModel.substring(4).equals("N"))) && (state[30] > 4)) {
                        
                        
                        state[30] = 0;
                    } 
                } 
                if (((state[7] == 100) || (state[7] == 200)) && (state[30] > 1)) {
                    state[30] = 0;
                } 
                state[19] = 0;
                state[18] = 3;
            } 
            // Confirm is accepted from either key 8 or key 60.
            if ((isKeyHeld(FIRE) == 0) || (isKeyHeld(60) == 0)) {
                heldKeys = 0L;
                state[18] = 3;
                switch (state[7]) {
                    case 10:
                        switch (state[30]) {
                            case 0:
                                
                                setSoftKeys("确定", "返回");
                                state[7] = 100;
                                playSound(27, 1);
                                break;
                            case 1:
                                // notifyDestroyed is in finally, so the MIDlet exits even if
                                // platformRequest throws.
                                try {
                                    midlet.platformRequest("http://moregames.example/go");
                                } catch (Exception ex) { } finally {
                                    
                                    midlet.notifyDestroyed();
                                } 
                                break;
                            case 2:
                                
                                state[33] = 1;
                                state[4] = 250;
                                state[7] = 0;
                                playSound(28, 1);
                                loadImage(4);
                                return;
                            case 3:
                                
                                state[7] = 0;
                                
                                // The current state[4] is kept in state[6] before switching to
                                // 180, so the options screen can tell which entry opened it.
                                state[6] = state[4];
                                state[4] = 180;
                                playSound(28, 1);
                                try {
                                    Thread.sleep(500L);
                                } catch (Exception ex) {}
                                
                                loadImage(4);
                                return;
                            case 4:
                                
                                state[4] = 7;
                                break;
                        } 
                        break;
                    case 100:
                        switch (state[30]) {
                            case 0:
                                
                                state[7] = 200;
                                state[30] = 0;
                                
                                playSound(27, 1);
                                break;
                            case 1:
                                
                                // New game from page 100. state[16] and state[46] get fixed
                                // starting values before pushState(50).
                                state[30] = 1;
                                saveSlots[0] = 0;
                                state[16] = 0;
                                state[46] = 16417;
                                System.gc();
                                pushState(50);
                                
                                
                                state[7] = 0;
                                state[62] = 0;
                                clearImage(0);
                                clearImage(45);
                                clearImage(46);
                                System.gc();
                                playSound(28, 1);
                                try {
                                    Thread.sleep(500L);
                                    return;
                                } catch (Exception ex) { }return;
                        } 
                        break;
                    case 200:
                        switch (state[30]) {
                            case 0:
                                state[30] = 10;
                                saveSlots[0] = 0;
                                state[16] = 0;
                                state[46] = 16417;
                                System.gc();
                                
                                pushState(50);
                                
                                state[7] = 0;
                                state[62] = 0;
                                
                                
                                playSound(28, 1);
                                try {
                                    Thread.sleep(500L);
                                } catch (Exception ex) { }
                                clearImage(0);
                                clearImage(45);
                                clearImage(46);
                                return;
                            // Continue from page 200. The default state[46] is overwritten by the
                            // values from records 4 and 5.
                            case 1:
                                state[16] = 0;
                                state[46] = 16417;
                                state[30] = 11;
                                state[46] = loadRecord(4);
                                state[16] = loadRecord(5);
                                saveSlots[0] = 0;
                                System.gc();
                                pushState(50);
                                state[7] = 0;
                                state[62] = 0;
                                playSound(28, 1);
                                try {
                                    Thread.sleep(500L);
                                } catch (Exception ex) { }
                                clearImage(0);
                                clearImage(45);
                                clearImage(46);
                                return;
                        } 
                        break;
                } 
                // Reached only by choices that do not return early. It resets the cursor and idle
                // counter and pauses 200 ms.
                state[30] = 0;
                state[19] = 0;
                try {
                    Thread.sleep(200L);
                } catch (Exception ex) {}
            } 
        } 
        
        // Idle on the menu long enough: switch to the demo screen
        state[19]++;
        // 120 idle frames start the demo. Every handled key resets state[19] to 0 beforehand.
        if (state[19] == 120) {
            
            clearImage(0);
            loadImage(45);
            
            loadImage(46);
            
            state[7] = 500;
            state[52] = 100;
            setSoftKeys("", "");
        } 
        
        // The cooldown counts down once per frame, down to 0.
        if (state[18] != 0) {
            state[18]--;
        } 
        System.gc();

        // The debug overlay appears only when mode is non-zero.
        if(mode != 0){
            drawLinkText(graphics, 8, 0, new StringBuffer("DEBUG:").append(deviceModel).toString()); 
            drawLinkText(graphics, 8, 8, new StringBuffer(String.valueOf(Runtime.getRuntime().freeMemory())).append("/").append(Runtime.getRuntime().totalMemory()).toString());
        }
    }


    /**
     * Options screen. Row 0 restores default bindings, and row i (1 to 9) edits
     * optionIndices[i-1], an index into key names 0 to 17, where 17 is the last name, "none".
     */
    private final void drawOptionsMenu()
    {
        String[] key = {
            "上", "下", "左", "右", "确认键", "1", "2", "3", "4", "5", 
            "右软键", "7", "8", "9", "*", "0", "#", "无 "
        };
        String[] funcs = {
            "初始化设置", "上移动2", "下移动2(滑行)", "上移动", "下移动(滑行)", "左移动", "右移动", "武器切换", "攻击", "跳跃"
        };
        // First frame only. The bindings are snapshotted into savedIndices so that back can undo
        // edits.
        if (state[7] == 0) {
            
            
            state[37] = 3;
            
            setClipRect(layerGraphics[0], 0, 0, 120, 120);
            
            state[7] = 1;
            setSoftKeys("储存", "返回");
            
            savedIndices[0] = optionIndices[0];
            savedIndices[1] = optionIndices[1];
            savedIndices[2] = optionIndices[2];
            savedIndices[3] = optionIndices[3];
            savedIndices[4] = optionIndices[4];
            savedIndices[5] = optionIndices[5];
            savedIndices[6] = optionIndices[6];
            savedIndices[7] = optionIndices[7];
            savedIndices[8] = optionIndices[8];
            savedIndices[9] = optionIndices[9];
            savedIndices[10] = optionIndices[10];
            savedIndices[11] = optionIndices[11];
            
            
            loadImage(4);
            
            drawTiles();
            
            if (state[6] == 5) {
                
                drawCenteredLine(layerGraphics[0], 40, "按键设置");
            } else {
                
                drawCenteredLine(layerGraphics[0], 40, "帮助说明");
            } 
            
        } 
        // Seven rows are shown. For a selection below 3 the list scrolls under a fixed cursor at
        // y=65. From 3 on, rows 3 to 9 stay fixed and the cursor moves 20 pixels per step, so
        // selection 5 puts it at y=105.
        int startIdx = state[37];
        if (state[37] >= 3) {
            startIdx = 3;
        }
        
        setClipRect(graphics, 0, 0, 240, 240);
        drawImageAt(graphics, backgrounds[0], -8, 0);
        
        int k = 0;
        for (int i = startIdx; i <= startIdx + 6; i++) {
            if (i == 0) {
                
                
                drawColoredOutlinedText(graphics, 48, 60 + (k * 19), funcs[i], 255, 255, 0);
            }
            else if (i == 1 || i == 2) {
                
                
                drawColoredOutlinedText(graphics, 48, 60 + (k * 19), funcs[i], 255, 128, 128);
                // Row i shows the name of key optionIndices[i-1]. Row 7 puts its key name at x=148
                // instead of 176.
                drawColoredOutlinedText(graphics, 176, 60 + (k * 19), key[optionIndices[i - 1]], 255, 128, 128);
            }
            else {
                if (i == 7) {
                    drawColoredOutlinedText(graphics, 48, 60 + (k * 19), funcs[i], 255, 255, 255);
                    drawColoredOutlinedText(graphics, 148, 60 + (k * 19), key[optionIndices[i - 1]], 255, 255, 255);
                } else {
                    drawColoredOutlinedText(graphics, 48, 60 + (k * 19), funcs[i], 255, 255, 255);
                    drawColoredOutlinedText(graphics, 176, 60 + (k * 19), key[optionIndices[i - 1]], 255, 255, 255);
                } 
            } 
            k++;
        }
        if (state[37] < 3) {
            drawSprite(graphics, 22, 8, 8, 36, 65, 772);
        } else {
            drawSprite(graphics, 22, 8, 8, 36, 65 + (20 * (state[37] - 3)), 772);
        } 
        graphics.setColor(0, 0, 0);
        if (state[18] == 0) {
            if (isKeyHeld(UP) == 0) {
                
                
                state[18] = 3;
                state[37]--;
                // The selection wraps between 0 and 9 in both directions.
                if (state[37] == -1) {
                    
                    
                    state[37] = 9;
                } 
                
                playSound(27, 1);
            } 
            if (isKeyHeld(DOWN) == 0) {
                state[18] = 3;
                state[37]++;
                if (state[37] == 10) {
                    state[37] = 0;
                } 
                
                playSound(27, 1);
            } 
            // Left and right cycle the binding through 0 to 17 with wrap. Row 0 has no binding, so
            // it is excluded.
            if ((isKeyHeld(LEFT) == 0) && (state[37] != 0)) {
                state[18] = 3;
                optionIndices[state[37] - 1]--;
                if (optionIndices[state[37] - 1] == -1) {
                    
                    
                    optionIndices[state[37] - 1] = 17;
                } 
                
                playSound(27, 1);
            } 
            if ((isKeyHeld(RIGHT) == 0 || isKeyHeld(FIRE) == 0) && (state[37] != 0)) {
                state[18] = 3;
                optionIndices[state[37] - 1]++;
                if (optionIndices[state[37] - 1] > 17) {
                    
                    
                    optionIndices[state[37] - 1] = 0;
                } 
                
                playSound(27, 1);
            } 
        } 
        // Confirm on row 0 loads the defaults into the working bindings only. Nothing is saved
        // until key 60 is pressed.
        if ((isKeyHeld(FIRE) == 0) && (state[37] == 0)) {
            heldKeys = 0;
            
            optionIndices[0] = 17;
            optionIndices[1] = 17;
            optionIndices[2] = 0;
            optionIndices[3] = 1;
            optionIndices[4] = 2;
            optionIndices[5] = 3;
            optionIndices[6] = 10;
            optionIndices[7] = 13;
            optionIndices[8] = 16;
            optionIndices[9] = 0;
            optionIndices[10] = 0;
            playSound(28, 1);
        } 
        // Key 60 stores entries 0 to 10 in records 15 to 25 and resolves the live key codes. Key
        // 61 restores entries 0 to 8 from the snapshot.
        if ((isKeyHeld(60) == 0) || (isKeyHeld(61) == 0)) {
            if (isKeyHeld(60) == 0) {
                saveRecord(15, optionIndices[0]);
                saveRecord(16, optionIndices[1]);
                saveRecord(17, optionIndices[2]);
                saveRecord(18, optionIndices[3]);
                saveRecord(19, optionIndices[4]);
                saveRecord(20, optionIndices[5]);
                saveRecord(21, optionIndices[6]);
                saveRecord(22, optionIndices[7]);
                saveRecord(23, optionIndices[8]);
                saveRecord(24, optionIndices[9]);
                saveRecord(25, optionIndices[10]);
                // keyCodes maps a key-name index to a device key code, so every index used here must
                // stay within the length of keyCodes.
                keyUp = keyCodes[optionIndices[2]];
                
                
                keyDown = keyCodes[optionIndices[3]];
                keyLeft = keyCodes[optionIndices[4]];
                keyRight = keyCodes[optionIndices[5]];
                keyWeapon = keyCodes[optionIndices[6]];
                keyAttack = keyCodes[optionIndices[7]];
                keyJump = keyCodes[optionIndices[8]];
                keyUp2 = keyCodes[optionIndices[0]];
                keyDown2 = keyCodes[optionIndices[1]];
                
                playSound(28, 1);
                try {
                    Thread.sleep(700L);
                } catch (Exception ex) { }
            } 
            
            else {
                optionIndices[0] = savedIndices[0];
                optionIndices[1] = savedIndices[1];
                optionIndices[2] = savedIndices[2];
                optionIndices[3] = savedIndices[3];
                
                optionIndices[4] = savedIndices[4];
                
                optionIndices[5] = savedIndices[5];
                
                optionIndices[6] = savedIndices[6];
                
                optionIndices[7] = savedIndices[7];
                
                optionIndices[8] = savedIndices[8];
            } 
            
            heldKeys = 0L;
            state[7] = 0;
            
            
            // The screen that opened the options is kept in state[5]. Because state[4] then
            // becomes 180, the main menu skips reloading its images.
            state[5] = state[4];
            state[4] = 180;
            if (state[4] != 5) {
                state[7] = 0;
            } 
        } 
        if (state[18] != 0) {
            state[18]--;
        } 
    }

    /**
     * Runs once per frame. The first call after state[7] is cleared builds the background into
     * layerGraphics[0] and sets state[7] to 1. Later calls blit that buffer, draw the cursor and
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
            blockedFlags[index] = 0;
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
            startPos[0] = 0;
            startPos[1] = 0;
            for (int index = 1; index < state[15]; index++) {
                entities[index][47] = 0;
                spawnCleared[index] = 0;
            }
            // state[62] == 0 is the 3x3 grid of the first map. Eight stage panels surround the
            // centre cell, which is the gate to the next map.
            if (state[62] == 0) {
                loadImage(4);
                playSound(4, 0);
                state[10] = 0;
                // The background is 256x240, but the later blit to the screen at x = -8 with a
                // 240-wide clip shows only columns 8 to 247.
                setClipRect(layerGraphics[0], 0, 0, 256, 240);
                setColor(layerGraphics[0], 0, 115, 239);
                fillRect(layerGraphics[0], 0, 0, 256, 240);
                // Each of the three rows tiles the top 16 pixels from sprite frame 31 and the next
                // 16 from frame 47. Rows start at y = 40, 104 and 168, which are 64 pixels apart,
                // matching the panel rows.
                for (int row = 0; row < 3; row++) {
                    for (int column = 0; column < 16; column++) {
                        drawSprite(layerGraphics[0], 4, 16, 16, column << 4, (row << 6) + 40, 31);
                        drawSprite(layerGraphics[0], 4, 16, 16, column << 4, (row << 6) + 56, 47);
                    }
                }
                drawButtonPanel(layerGraphics[0], 16, 24, 0);
                drawButtonPanel(layerGraphics[0], 96, 24, 0);
                drawButtonPanel(layerGraphics[0], 176, 24, 0);
                drawButtonPanel(layerGraphics[0], 16, 88, 0);
                drawButtonPanel(layerGraphics[0], 176, 88, 0);
                drawButtonPanel(layerGraphics[0], 16, 152, 0);
                drawButtonPanel(layerGraphics[0], 96, 152, 0);
                drawButtonPanel(layerGraphics[0], 176, 152, 0);
                drawButtonPanel(layerGraphics[0], 96, 88, 0);
                drawCenteredText(layerGraphics[0], 10, "按确认键");
                drawLinkText(layerGraphics[0], 24, 80, labels[250]);
                drawLinkText(layerGraphics[0], 104, 80, labels[252]);
                drawLinkText(layerGraphics[0], 184, 80, labels[253]);
                drawLinkText(layerGraphics[0], 24, 144, labels[249]);
                drawLinkText(layerGraphics[0], 184, 144, labels[246]);
                drawLinkText(layerGraphics[0], 24, 208, labels[247]);
                drawLinkText(layerGraphics[0], 104, 208, labels[248]);
                drawLinkText(layerGraphics[0], 184, 208, labels[251]);
                // A portrait is drawn only while its stage bit is clear. The bit order here
                // follows unlockBits: grid slot 0 uses bit 10 (1024), slot 1 uses bit 1 (2), and
                // so on.
                if ((state[46] & 1024) == 0) {
                    drawSprite(layerGraphics[0], 4, 32, 32, 32, 40, 0);
                }
                if ((state[46] & 2) == 0) {
                    drawSprite(layerGraphics[0], 4, 32, 32, 112, 40, 1);
                }
                if ((state[46] & 8) == 0) {
                    drawSprite(layerGraphics[0], 4, 32, 32, 192, 40, 2);
                }
                if ((state[46] & 256) == 0) {
                    drawSprite(layerGraphics[0], 4, 32, 32, 32, 104, 3);
                }
                if ((state[46] & 4) == 0) {
                    drawSprite(layerGraphics[0], 4, 32, 32, 192, 104, 4);
                }
                if ((state[46] & 16) == 0) {
                    drawSprite(layerGraphics[0], 4, 32, 32, 32, 168, 5);
                }
                if ((state[46] & 64) == 0) {
                    drawSprite(layerGraphics[0], 4, 32, 32, 112, 168, 8);
                }
                if ((state[46] & 4096) == 0) {
                    drawSprite(layerGraphics[0], 4, 32, 32, 192, 168, 9);
                }
                // The centre cell is drawn in three layers. Frame 11 is always drawn. Frame 10
                // overdraws it when all bits in mask 22527 are set, and frame 12 overdraws that
                // when all bits in mask 514047 are set. Order matters because the last match wins.
                drawSprite(layerGraphics[0], 4, 32, 32, 112, 104, 11);
                if ((state[46] & 22527) == 22527) {
                    drawSprite(layerGraphics[0], 4, 32, 32, 112, 104, 10);
                }
                if ((state[46] & 514047) == 514047) {
                    drawSprite(layerGraphics[0], 4, 32, 32, 112, 104, 12);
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
                int step = 0;
                // The first entry is always drawn. The loop also ends once the array runs out,
                // because 189 is not a multiple of 4: after 47 entries, index 188 is read as a
                // marker and the length test fails.
                do {
                    drawSprite(layerGraphics[0], 41, 8, 8, path[(step << 2) + 1], path[(step << 2) + 2], path[(step << 2) + 3]);
                    step++;
                    // The clip is narrowed to 240 after the first sprite. It must stay that way
                    // for every later path tile and for the fixed 16x16 region redrawn on each
                    // pass.
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    drawImageRegion(layerGraphics[0], this.images[41], 164, 192, 56, 128, 16, 16);
                } while (path[step << 2] != topUnlocked + 1 && path.length > (step << 2) + 1);
                // Bit 18 (262144) controls whether the next map is reachable. The fire handler
                // below checks the same bit before it moves to state[62] == 2.
                if ((state[46] & 262144) != 0) {
                    if (state[30] == 1) {
                        setSoftKeys("主菜单", "");
                    } else {
                        setSoftKeys("确定", "返回");
                    }
                } else {
                    setSoftKeys("确定", labels[21]);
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
                // cursorPos[0] is set to 1 here, and the later fire test checks it against 3.
                // Nothing in this method changes it further.
                cursorPos[0] = 1;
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
                state[74] = state[55];
                state[59] = state[10];
                state[10] = 188;
                state[55] = 0;
                loadMap(state[10]);
                drawTiles();
                int step = 0;
                do {
                    drawSprite(layerGraphics[0], 42, 8, 8, path[(step << 2) + 1], path[(step << 2) + 2], path[(step << 2) + 3]);
                    step++;
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    drawImageRegion(layerGraphics[0], this.images[42], 168, 168, 200, 128, 16, 16);
                    // An extra region is drawn only once the next marker to be reached is 22, the
                    // last one in the array.
                    if (path[step << 2] == 22) {
                        drawImageRegion(layerGraphics[0], this.images[42], 216, 192, 200, 128, 16, 16);
                    }
                } while (path[step << 2] != topUnlocked + 1 && path.length > (step << 2) + 1);
                if (state[30] == 1) {
                    setSoftKeys("", "");
                } else {
                    setSoftKeys("确定", "返回");
                }
            }
            state[7] = 1;
            state[70] = 0;
            heldKeys = 0L;
            return;
        }
        // With mode 1, the digit keys pick levelOffset, which is added to the map id when a
        // stage starts. The '0' and '#' keys overwrite state[46] and force a rebuild. Each
        // assignment to state[46] replaces the previous one, so only the last value takes effect.
        if (mode == 1) {
            if (isKeyHeld(KEY_NUM0) == 0) {
                state[46] = 22527;
                state[46] = 57343;
                state[46] = 251903;
                state[7] = 0;
                return;
            }
            if (isKeyHeld(KEY_POUND) == 0) {
                state[46] = 8388607;
                state[46] = 4194303;
                state[7] = 0;
                state[62] = 2;
                return;
            }
            if (isKeyHeld(KEY_NUM1) == 0) {
                levelOffset = 2;
            }
            if (isKeyHeld(KEY_NUM2) == 0) {
                levelOffset = 3;
            }
            if (isKeyHeld(KEY_NUM3) == 0) {
                levelOffset = 4;
            }
            if (isKeyHeld(KEY_NUM4) == 0) {
                levelOffset = 7;
            }
            if (isKeyHeld(KEY_NUM5) == 0) {
                levelOffset = 8;
            }
            if (isKeyHeld(KEY_NUM6) == 0) {
                levelOffset = 9;
            }
            if (isKeyHeld(KEY_NUM7) == 0) {
                levelOffset = 13;
            }
            if (isKeyHeld(KEY_NUM8) == 0) {
                levelOffset = 15;
            }
            if (isKeyHeld(KEY_NUM9) == 0) {
                levelOffset = 19;
            }
        }
        setClipRect(graphics, 0, 0, 240, 240);
        // The buffer is blitted at x = -8 to cancel the 8-pixel difference between the 256-wide
        // buffer and the 240-wide screen.
        drawImageAt(graphics, backgrounds[0], -8, 0);
        if (state[62] == 0) {
            if (state[37] == 0) {
                drawButtonPanel(graphics, 16, 24, 1);
            }
            if (state[37] == 1) {
                drawButtonPanel(graphics, 96, 24, 1);
            }
            if (state[37] == 2) {
                drawButtonPanel(graphics, 176, 24, 1);
            }
            if (state[37] == 3) {
                drawButtonPanel(graphics, 16, 88, 1);
            }
            if (state[37] == 4) {
                drawButtonPanel(graphics, 96, 88, 1);
            }
            if (state[37] == 5) {
                drawButtonPanel(graphics, 176, 88, 1);
            }
            if (state[37] == 6) {
                drawButtonPanel(graphics, 16, 152, 1);
            }
            if (state[37] == 7) {
                drawButtonPanel(graphics, 96, 152, 1);
            }
            if (state[37] == 8) {
                drawButtonPanel(graphics, 176, 152, 1);
            }
        }
        // The selection marker is drawn only on frames where the blink toggle state[70] is 1.
        if (state[62] == 1 && state[70] == 1) {
            if (state[37] == 0) {
                drawSprite(graphics, 41, 8, 8, 48, 168, 517);
            }
            if (state[37] == 1) {
                drawSprite(graphics, 41, 8, 8, 72, 120, 517);
            }
            if (state[37] == 2) {
                drawSprite(graphics, 41, 8, 8, 120, 104, 517);
            }
            if (state[37] == 3) {
                drawImageRegion(graphics, this.images[41], 156, 192, 72, 128, 16, 16);
            }
        }
        if (state[62] == 2 && state[70] == 1) {
            if (state[37] == 0) {
                drawSprite(graphics, 42, 8, 8, 72, 144, 560);
            }
            if (state[37] == 1) {
                drawSprite(graphics, 42, 8, 8, 144, 104, 560);
            }
            if (state[37] == 2) {
                drawImageRegion(graphics, this.images[42], 160, 168, 216, 128, 16, 16);
            }
            if (state[37] == 3) {
                drawImageRegion(graphics, this.images[42], 208, 192, 216, 128, 16, 16);
            }
        }
        if (state[7] == 1) {
            if (state[62] == 0) {
                // The nine grid cells are numbered 0 to 8, row-major, in three columns. Vertical
                // moves go up or down by 3 and wrap from top to bottom: 1 up becomes 7, and 7 down
                // becomes 1. Any key press resets the blink and heldKeys.
                if (isKeyHeld(keyUp) == 0 || isKeyHeld(keyUp2) == 0) {
                    heldKeys = 0L;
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
                if (isKeyHeld(keyDown) == 0 || isKeyHeld(keyDown2) == 0) {
                    heldKeys = 0L;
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
                if (isKeyHeld(keyLeft) == 0) {
                    heldKeys = 0L;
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
                if (isKeyHeld(keyRight) == 0) {
                    heldKeys = 0L;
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
                // Key code 61 leaves the grid for game state 5. It clears bit 60 of heldKeys and
                // releases image 4 before returning.
                if (isKeyHeld(61) == 0 && !deviceModel.equals("V802SH") && !deviceModel.equals("V902SH")) {
                    insertScore(saveSlots[0]);
                    heldKeys &= 0xefffffffffffffffL;
                    pushState(5);
                    state[7] = 0;
                    state[30] = 0;
                    clearImage(4);
                    System.gc();
                    stopSound();
                    return;
                }
                if (isKeyHeld(FIRE) == 0 || isKeyHeld(keyAttack) == 0 || isKeyHeld(60) == 0) {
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
                            ammo[index] = 80;
                        }
                        resetStageState();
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
                    if (isKeyHeld(keyUp) == 0 || isKeyHeld(keyUp2) == 0 || isKeyHeld(keyRight) == 0) {
                        heldKeys = 0L;
                        if (topUnlocked - 15 >= state[37]) {
                            state[37]++;
                        } else {
                            state[37] = 0;
                        }
                    }
                    if (isKeyHeld(keyDown) == 0 || isKeyHeld(keyDown2) == 0 || isKeyHeld(keyLeft) == 0) {
                        heldKeys = 0L;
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
                // Once bit 18 (the first ending) is set, key 61 opens the second path map outside
                // mode state[30] == 1, before the branch below takes it back to the grid.
                if (isKeyHeld(61) == 0 && (state[46] & 262144) != 0 && state[30] != 1) {
                    state[37] = 0;
                    state[7] = 0;
                    state[62] = 2;
                    clearImage(41);
                    loadImage(42);
                    System.gc();
                    return;
                }
                // In mode state[30] == 1 this branch always runs on the first frame after setup,
                // so control returns straight to the grid map. Otherwise key 61 goes back. Both
                // paths release image 41 and reload image 4.
                if (isKeyHeld(61) == 0 || state[30] != 1) {
                    if (state[30] == 1) {
                        state[37] = 0;
                        state[7] = 0;
                        state[62] = 0;
                        System.gc();
                        clearImage(41);
                        loadImage(4);
                        return;
                    }
                    if (isKeyHeld(61) == 0) {
                        state[37] = 0;
                        state[7] = 0;
                        state[62] = 0;
                        System.gc();
                        clearImage(41);
                        loadImage(4);
                        return;
                    }
                }
                // A stage starts when fire is pressed and state[30] != 1, or when one of the
                // per-slot topUnlocked limits holds. In mode state[30] == 1 it also starts when
                // state[31] is nonzero and cursorPos[0] is 3, or when fire is pressed and
                // state[31] is 0.
                if ((isKeyHeld(FIRE) == 0 || isKeyHeld(keyAttack) == 0 || isKeyHeld(60) == 0) && (topUnlocked < 15 && state[37] == 0 || topUnlocked < 16 && state[37] == 1
                        || topUnlocked < 17 && state[37] == 2 || topUnlocked < 18 && state[37] == 3 || state[30] != 1) || state[30] == 1
                        && (cursorPos[0] == 3 && state[31] != 0 || (isKeyHeld(FIRE) == 0 || isKeyHeld(keyAttack) == 0 || isKeyHeld(60) == 0) && state[31] == 0)) {
                    setSoftKeys("", "");
                    stopSound();
                    playSound(28, 1);
                    // Path slot 0 to 3 becomes stage 8 to 11, and each stage gets a fixed base map
                    // id in state[10].
                    state[9] = 8 + state[37];
                    pushState(70);
                    state[7] = 0;
                    clearImage(4);
                    loadPlayerImage(0);
                    for (int index = 1; index < 14; index++) {
                        ammo[index] = 80;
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
                    if (mode == 1) {
                        state[10] += levelOffset;
                    }
                    clearImage(41);
                    // Each slot loads its own resource (14 + slot) and image (32 + slot). Image 41
                    // is released first to make room for them.
                    if (state[37] == 0) {
                        loadImageRetry(6, 14);
                        loadImage(32);
                    }
                    if (state[37] == 1) {
                        loadImageRetry(6, 15);
                        loadImage(33);
                    }
                    if (state[37] == 2) {
                        loadImageRetry(6, 16);
                        loadImage(34);
                    }
                    if (state[37] == 3) {
                        loadImageRetry(6, 17);
                        loadImage(35);
                    }
                    loadImage(22);
                    loadImage(23);
                    buildEntityTable();
                    loadMap(state[10]);
                    System.gc();
                    // Only the low byte of startPos[0] is carried into entity 0. It was zeroed
                    // during the setup branch.
                    entities[0][4] = startPos[0] & 0xff;
                    resetStageState();
                }
            }
            if (state[62] == 2) {
                if (state[30] != 1) {
                    if (isKeyHeld(keyUp) == 0 || isKeyHeld(keyUp2) == 0 || isKeyHeld(keyRight) == 0) {
                        heldKeys = 0L;
                        // Same wraparound rule as the previous path, shifted by four: the forward
                        // limit uses topUnlocked - 19 and the backward skip uses topUnlocked - 18.
                        if (topUnlocked - 19 >= state[37]) {
                            state[37]++;
                        } else {
                            state[37] = 0;
                        }
                    }
                    if (isKeyHeld(keyDown) == 0 || isKeyHeld(keyDown2) == 0 || isKeyHeld(keyLeft) == 0) {
                        heldKeys = 0L;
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
                if ((isKeyHeld(61) == 0 || state[30] != 1) && isKeyHeld(61) == 0 && state[30] != 1) {
                    state[37] = 0;
                    state[7] = 0;
                    state[62] = 1;
                    clearImage(42);
                    loadImage(41);
                    System.gc();
                    return;
                }
                if ((isKeyHeld(FIRE) == 0 || isKeyHeld(keyAttack) == 0 || isKeyHeld(60) == 0) && (topUnlocked < 19 && state[37] == 0 || topUnlocked < 20 && state[37] == 1
                        || topUnlocked < 21 && state[37] == 2 || topUnlocked < 22 && state[37] == 3 || state[30] != 1) || state[30] == 1
                        && (cursorPos[0] == 3 && state[31] != 0 || (isKeyHeld(FIRE) == 0 || isKeyHeld(keyAttack) == 0 || isKeyHeld(60) == 0) && state[31] == 0)) {
                    setSoftKeys("", "");
                    stopSound();
                    playSound(28, 1);
                    // Slot 0 to 3 becomes stage 12 to 15, with resources 18 + slot and images 36 +
                    // slot.
                    state[9] = 12 + state[37];
                    pushState(70);
                    state[7] = 0;
                    clearImage(4);
                    loadPlayerImage(0);
                    for (int index = 1; index < 14; index++) {
                        ammo[index] = 80;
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
                    if (mode == 1) {
                        state[10] += levelOffset;
                    }
                    clearImage(42);
                    if (state[37] == 0) {
                        loadImageRetry(6, 18);
                        loadImage(36);
                    }
                    if (state[37] == 1) {
                        loadImageRetry(6, 19);
                        loadImage(37);
                    }
                    if (state[37] == 2) {
                        loadImageRetry(6, 20);
                        loadImage(38);
                    }
                    if (state[37] == 3) {
                        loadImageRetry(6, 21);
                        loadImage(39);
                    }
                    loadImage(22);
                    loadImage(23);
                    buildEntityTable();
                    loadMap(state[10]);
                    System.gc();
                    entities[0][4] = startPos[0] & 0xff;
                    resetStageState();
                }
            }
        }
        // cursor blink toggle
        state[70]++;
        if (state[70] > 1) {
            state[70] = 0;
        }
    }

    /**
     * Draws one frame of the item menu or options screen and handles this frame's keys. The layer
     * image is built only when state[7] is 0 or frameCount is non-zero. Otherwise only the overlay
     * and key handling run, so the static layer is not redrawn every frame.
     */
    private final void updateMenu() {
        // state[7] is 0 on entry to either screen. Setup here saves the current map in state[59]
        // and state[55] in state[74], so every exit path can call loadMap on the saved values.
        if (state[7] == 0 || frameCount != 0) {
            if (state[7] == 0) {
                if (state[4] == 180) {
                    stopSound();
                    loadImage(4);
                    // Entering options from state 170 must not overwrite the saved map. Without
                    // this check, returning from that screen would restore the options map 196
                    // instead of the game map.
                    if (state[5] != 170) {
                        state[59] = state[10];
                        state[74] = state[55];
                    }
                    state[10] = 196;
                    state[55] = 0;
                    loadMap(state[10]);
                    setSoftKeys("确定", "返回");
                    state[23] = 0;
                } else {
                    // state[22] keeps the selected item on entry. The back key restores the cursor
                    // from it, so a cancelled menu leaves the selection unchanged.
                    state[22] = state[24];
                    state[74] = state[55];
                    state[59] = state[10];
                    state[10] = 183;
                    state[55] = 0;
                    loadMap(state[10]);
                    drawTiles();
                    setSoftKeys(labels[201], labels[21]);
                    setSoftKeys("", labels[21]);
                    // state[72] is the scroll offset of the description text. It is reset so each
                    // item's text starts from the left.
                    state[78] = 0;
                    state[72] = 0;
                }

            }
            if (state[4] != 180) {
                loadPlayerImage(0);
                // Each bit of state[46] marks an owned item, and only owned items get an icon. Bit
                // 32 has no icon here but does have an ammo gauge further down.
                if ((state[46] & (long)2) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 144, 40, 23);
                }
                if ((state[46] & (long)4) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 32, 56, 17);
                }
                if ((state[46] & (long)8) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 144, 56, 24);
                }
                if ((state[46] & (long)16) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 32, 72, 18);
                }
                if ((state[46] & (long)64) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 32, 88, 19);
                }
                if ((state[46] & (long)128) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 144, 88, 27);
                }
                if ((state[46] & (long)256) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 32, 104, 20);
                }
                if ((state[46] & (long)512) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 144, 104, 28);
                }
                if ((state[46] & (long)1024) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 32, 120, 21);
                }
                if ((state[46] & (long)2048) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 144, 120, 29);
                }
                if ((state[46] & (long)4096) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 32, 136, 22);
                }
                if ((state[46] & (long)8192) != 0) {
                    drawSprite(layerGraphics[0], 5, 16, 16, 144, 136, 30);
                }
                // Icon for the last menu slot, index 14. It is always drawn, whether or not that
                // bit is set.
                drawSprite(layerGraphics[0], 2, 16, 16, 184, 204, 70 + 36);
                if (state[30] != 1) {
                    drawSprite(layerGraphics[0], 1, 8, 8, 216, 212, 238);
                } else if (state[8] > 9) {
                    drawLeftText(layerGraphics[0], 216, 212, "" + state[8]);
                } else {
                    drawLinkText(layerGraphics[0], 208, 212, "0");
                    drawLeftText(layerGraphics[0], 216, 212, "" + state[8]);
                }

                setClipRect(layerGraphics[0], 0, 0, 240, 240);
                setColor(layerGraphics[0], 0, 0, 0);
                setClipRect(layerGraphics[0], 0, 0, 240, 240);
                // Energy gauge: a black 61x8 box holding up to 20 yellow pips, each 2 px wide on a
                // 3 px pitch. 20 pips reach 57 + 3*19 + 2 = 116, just inside the box edge at 117.
                fillRect(layerGraphics[0], 56, 48, 61, 8);
                setColor(layerGraphics[0], 255, 255, 0);
                for (int j = 0; j < entities[0][33]; j++) {
                    fillRect(layerGraphics[0], 57 + 3 * j, 49, 2, 6);
                }
                // ammo gauges of the owned items
                if ((state[46] & (long)2) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 168, 48, 61, 8);
                    setColor(layerGraphics[0], 0, 115, 239);
                    // Each pip stands for 4 ammo units. Gauges that use (n + 3) / 4 round up, so 1
                    // to 4 units show one pip; the others round down, so 3 units show none.
                    for (int beam = 0; beam < (ammo[1] + 3) / 4; beam++) {
                        fillRect(layerGraphics[0], 169 + 3 * beam, 49, 2, 6);
                    }
                }
                if ((state[46] & (long)4) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 56, 64, 61, 8);
                    setColor(layerGraphics[0], 191, 0, 191);
                    for (int beam = 0; beam < (ammo[2] + 3) / 4; beam++) {
                        fillRect(layerGraphics[0], 57 + 3 * beam, 65, 2, 6);
                    }
                }
                if ((state[46] & (long)8) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 168, 64, 61, 8);
                    setColor(layerGraphics[0], 63, 191, 255);
                    for (int beam = 0; beam < ammo[3] / 4; beam++) {
                        fillRect(layerGraphics[0], 169 + 3 * beam, 65, 2, 6);
                    }
                }
               if ((state[46] & (long)16) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 56, 80, 61, 8);
                    setColor(layerGraphics[0], 131, 211, 19);
                    for (int beam = 0; beam < ammo[4] / 4; beam++) {
                        fillRect(layerGraphics[0], 57 + 3 * beam, 81, 2, 6);
                    }
                }
                if ((state[46] & (long)32) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 168, 80, 61, 8);
                    setColor(layerGraphics[0], 219, 43, 0);
                    for (int beam = 0; beam < ammo[5] / 4; beam++) {
                        fillRect(layerGraphics[0], 169 + 3 * beam, 81, 2, 6);
                    }
                }
                if ((state[46] & (long)64) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 56, 96, 61, 8);
                    setColor(layerGraphics[0], 188, 188, 188);
                    for (int beam = 0; beam < ammo[6] / 4; beam++) {
                        fillRect(layerGraphics[0], 57 + 3 * beam, 97, 2, 6);
                    }
                }
                if ((state[46] & (long)128) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 168, 96, 61, 8);
                    setColor(layerGraphics[0], 219, 43, 0);
                    for (int beam = 0; beam < (ammo[7] + 3) / 4; beam++) {
                        fillRect(layerGraphics[0], 169 + 3 * beam, 97, 2, 6);
                    }
                }
                if ((state[46] & (long)256) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 56, 112, 61, 8);
                    setColor(layerGraphics[0], 255, 119, 99);
                    for (int beam = 0; beam < (ammo[8] + 3) / 4; beam++) {
                        fillRect(layerGraphics[0], 57 + 3 * beam, 113, 2, 6);
                    }
                }
                if ((state[46] & (long)512) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 168, 112, 61, 8);
                    setColor(layerGraphics[0], 219, 43, 0);
                    for (int beam = 0; beam < (ammo[9] + 3) / 4; beam++) {
                        fillRect(layerGraphics[0], 169 + 3 * beam, 113, 2, 6);
                    }
                }
                if ((state[46] & (long)1024) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 56, 128, 61, 8);
                    setColor(layerGraphics[0], 139, 115, 0);
                    for (int beam = 0; beam < (ammo[10] + 3) / 4; beam++) {
                        fillRect(layerGraphics[0], 57 + 3 * beam, 129, 2, 6);
                    }
                }
                if ((state[46] & (long)2048) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 168, 128, 61, 8);
                    setColor(layerGraphics[0], 219, 43, 0);
                    for (int beam = 0; beam < (ammo[11] + 3) / 4; beam++) {
                        fillRect(layerGraphics[0], 169 + 3 * beam, 129, 2, 6);
                    }
                }
                if ((state[46] & (long)4096) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 56, 144, 61, 8);
                    setColor(layerGraphics[0], 117, 117, 117);
                    for (int beam = 0; beam < (ammo[12] + 3) / 4; beam++) {
                        fillRect(layerGraphics[0], 57 + 3 * beam, 145, 2, 6);
                    }
                }
                if ((state[46] & (long)8192) != 0) {
                    setColor(layerGraphics[0], 0, 0, 0);
                    setClipRect(layerGraphics[0], 0, 0, 240, 240);
                    fillRect(layerGraphics[0], 168, 144, 61, 8);
                    setColor(layerGraphics[0], 219, 43, 0);
                    for (int beam = 0; beam < (ammo[13] + 3) / 4; beam++) {
                        fillRect(layerGraphics[0], 169 + 3 * beam, 145, 2, 6);
                    }
                }
            } else {
                drawTiles();
                drawLinkText(graphics, 34, 20, "====MENU====");
                // state[6] == 5 means the menu was opened from the main-menu flow, where a help
                // entry replaces the usual options. The loop checks whether any save slot is in
                // use.
                if (state[6] == 5) {
                    drawCenteredText(layerGraphics[0], 40, "帮助说明");
                    int z = 0;
                    for (z = 0; z < 16; z++) {
                        if (galleryUnlocks[z] != 0) {
                            break;
                        }
                    }
                    // anyGalleryUnlock is set to 1 only when at least one slot is non-zero. The up and
                    // down wrap logic below reads it to decide whether the extra entry at row 5
                    // can be selected.
                    if (z != 16) {
                        drawLinkText(layerGraphics[0], 64, 152, labels[193]);
                        anyGalleryUnlock = 1;
                    }
                } else {
                    drawCenteredText(layerGraphics[0], 40, labels[146]);
                    // When state[30] is 1, this entry is drawn with a grey tint. The tint is then
                    // put back to white so later text is not greyed.
                    if (state[30] == 1) {
                        loadTintedImage(1, 1 << 1, 128, 128, 128);
                    }
                    drawLinkText(layerGraphics[0], 64, 152, labels[156]);
                    if (state[30] == 1) {
                        loadTintedImage(1, 1 << 1, 255, 255, 255);
                    }
                    // On these two device models the entry at y 171 is not drawn. The cursor wrap
                    // logic skips the matching row for them as well.
                    if (!deviceModel.equals("V802SH") && !deviceModel.equals("V902SH")) {
                        drawLinkText(layerGraphics[0], 64, 171, labels[157]);
                    }
                }
                drawLinkText(layerGraphics[0], 64, 64, labels[147]);
                drawLinkText(layerGraphics[0], 64, 85, "自动蓄力");
                if (state[6] == 5) {
                    drawLinkText(layerGraphics[0], 64, 106, "按键设置");
                } else {
                    drawLinkText(layerGraphics[0], 64, 106, "帮助说明");
                }
            }
            // Marks the layer as built. The value 2 is kept because it means a gauge refill
            // animation is still running.
            if (state[7] != 2) {
                state[7] = 1;
            }
            // frameCount forces extra rebuilds of the layer. It counts down to 0 and never goes
            // negative.
            if (frameCount > 0) {
                frameCount--;
            }
        }
        setClipRect(graphics, 0, 0, 240, 240);
        // Options screen: values are drawn over the background, and then the cursor row in
        // state[23] is handled.
        if (state[4] == 180) {
            setClipRect(graphics, 0, 0, 240, 240);
            drawImageAt(graphics, backgrounds[0], -8, 0);
            if (state[31] == 0) {
                drawLinkText(graphics, 152, 64, labels[149]);
            }
            // state[31] is the sound setting, but the left and right keys below only cycle it
            // through 0 to 2. Values 3 to 5 are only drawn here.
            if (state[31] == 1) {
                drawLinkText(graphics, 150, 64, "声音1");
            }
            if (state[31] == 2) {
                drawLinkText(graphics, 150, 64, "声音2");
            }
            if (state[31] == 3) {
                drawLinkText(graphics, 152, 64, "3");
            }
            if (state[31] == 4) {
                drawLinkText(graphics, 152, 64, "4");
            }
            if (state[31] == 5) {
                drawLinkText(graphics, 152, 64, "5");
            }

            if (state[79] == 0) {
                drawLinkText(graphics, 152, 85, labels[149]);
            } else {
                drawLinkText(graphics, 152, 85, labels[148]);
            }
            // Rows sit 21 px apart starting at y 70, so row r is at 70 + 21*r. Row 3 is never
            // drawn because the cursor always skips it.
            if (state[23] == 0) {
                drawSprite(graphics, 22, 8, 8, 44, 70, 70 + 702);
            } else if (state[23] == 1) {
                drawSprite(graphics, 22, 8, 8, 44, 91, 70 + 702);
            } else if (state[23] == 2) {
                drawSprite(graphics, 22, 8, 8, 44, 112, 70 + 702);
            } else if (state[23] == 4) {
                drawSprite(graphics, 22, 8, 8, 44, 154, 70 + 702);
            } else if (state[23] == 5) {
                drawSprite(graphics, 22, 8, 8, 44, 175, 70 + 702);
            }


            //back to game
            if (isKeyHeld(61) == 0) {
                heldKeys = 0x0;
                state[23] = 0;
                state[10] = state[59];
                state[55] = state[74];
                loadMap(state[10]);
                // From the main-menu flow, the next frame rebuilds the menu with state[7] = 0
                // instead of resuming the stage.
                if (state[6] != 5) {
                    playStageMusic();
                    setSoftKeys("菜单", labels[200]);
                    drawTiles();
                } else {
                    state[7] = 0;
                }
                clearImage(4);
                pushState(state[6]);
                updateTileRow();
                return;
            }


            // Up moves the cursor one row back. Row 3 is skipped when state[30] is 1, 10 or 11.
            if (isKeyHeld(UP) == 0) {
                heldKeys = 0;
                state[23]--;
                if (((state[30] == 1 && state[23] == 3)) || ((state[30] == 10 && state[23] == 3)) || ((state[30] == 11 && state[23] == 3))) {
                    state[23] = 2;
                }
                if ((state[23] == 5) && (state[30] == 1)) {
                    state[23]--;
                }
                // Wrapping above row 0 goes to the last valid row. That row depends on state[6],
                // the device model, anyGalleryUnlock and state[30].
                if (state[23] == -1) {
                    if (state[6] == 5) {
                        state[23] = 6;
                    } else {
                        state[23] = 5;
                    }
                    if (deviceModel.equals("V802SH") || deviceModel.equals("V902SH")) {
                        if (state[6] == 5) {
                            if (anyGalleryUnlock == 0) {
                                state[23] = 4;
                            } else {
                                state[23] = 5;
                            }
                        } else {
                            if (state[30] == 1) {
                                state[23] = 4;
                            } else {
                                state[23] = 5;
                            }
                        }
                    }
                }
                // In the main-menu flow, the last row is 2 when no save slot is in use, and 3
                // otherwise.
                if ((state[6] == 5) && (state[23] == 6)) {
                    if (anyGalleryUnlock == 0) {
                        state[23] = 2;
                    } else {
                        state[23] = 3;
                    }
                }
                playSound(27, 1);
            }
            // Down wraps back to 0 past the last row. The checks that follow set that row using
            // the same conditions as the up key.
            if (isKeyHeld(DOWN) == 0) {
                heldKeys = 0;
                state[23]++;
                if (((state[30] == 1 && state[23] == 3)) || ((state[30] == 10 && state[23] == 3)) || ((state[30] == 11 && state[23] == 3))) {
                    state[23] = 4;
                }
                if ((state[23] == 6) && ((deviceModel.equals("V802SH") || deviceModel.equals("V902SH")))) {
                    state[23] = 0;
                }
                if (state[6] == 5) {
                    if (state[23] == 3) {
                        state[23] = 0;
                    }
                } else {
                    if (state[23] == 6) {
                        state[23] = 0;
                    }
                }
                if (anyGalleryUnlock == 0) {
                    if ((state[6] == 5) && (state[23] == 5)) {
                        state[23] = 0;
                    }
                } else {
                    if ((state[6] == 5) && (state[23] == 6)) {
                        state[23] = 0;
                    }
                }
                playSound(27, 1);
            }
                // Left, right or select only change a value on rows 0 and 1. The left key lowers
                // the value and the others raise it.
                if ((isKeyHeld(LEFT) == 0) || (isKeyHeld(RIGHT) == 0) || (isKeyHeld(FIRE) == 0) || (isKeyHeld(60) == 0)) {
                    if (state[23] == 0) {
                        if ((isKeyHeld(LEFT) == 0)) {
                            state[31]--;
                            if (state[31] < 0) {
                                // Sound cycles 0 to 2 and wraps both ways. Setting it to 0 stops
                                // sound at once.
                                state[31] = 2;
                            }
                        }
                        if ((isKeyHeld(RIGHT) == 0) || (isKeyHeld(FIRE) == 0) || (isKeyHeld(60) == 0)) {
                            state[31]++;
                            if (state[31] > 2) {
                                state[31] = 0;
                            }
                        }
                        if (state[31] == 0) {
                            stopSound();
                        }
                        // The setting is written to record 6 right away, so it is kept even if the
                        // menu is left some other way.
                        saveRecord(6, state[31]);
                        playSound(27, 1);
                        heldKeys = 0;
                    }
                    if (state[23] == 1) {
                        heldKeys = 0;
                        // state[79] is a two-state toggle that flips between 0 and 1 and is saved
                        // to record 28.
                        state[79]++;
                        if (state[79] == 2) {
                            state[79] = 0;
                        }
                        saveRecord(28, state[79]);
                        playSound(27, 1);
                    }
                }

            // Select on an action row. The sleeps after each action pause for the confirm sound
            // and stop the same key press from firing again on the next screen.
            if ((isKeyHeld(FIRE) == 0) || (isKeyHeld(60) == 0)) {
                heldKeys = 0;
                if (state[23] == 2) {
                    pushState(170);
                    state[7] = 0;
                    state[23] = 0;
                    playSound(28, 1);
                    try {
                        Thread.sleep(700);
                    } catch (Exception e) {
                    }
                } else if (state[23] == 4) {
                    if (state[6] == 5) {
                        state[7] = 0;
                        pushState(400);
                        playSound(28, 1);
                        state[23] = 0;
                        return;
                    }
                    //return to mainmenu
                    if (!(state[30] == 1)) {
                        setClipRect(graphics, 0, 0, 240, 240);
                        // Clears bit 60 of heldKeys and keeps every other bit.
                        heldKeys &= 0xefffffffffffffffL;
                        pushState(50);
                        state[7] = 0;
                        state[29] = 0;
                        state[66] = 0;
                        state[37] = 4;
                        state[23] = 0;
                        clearImage(14);
                        clearImage(15);
                        clearImage(16);
                        clearImage(17);
                        clearImage(18);
                        clearImage(19);
                        clearImage(20);
                        clearImage(21);
                        playSound(28, 1);
                        try {
                            Thread.sleep(700);
                        } catch (Exception e) {
                        }
                    } else if (state[30] == 1) {
                        setClipRect(graphics, 0, 0, 240, 240);
                        heldKeys &= 0xefffffffffffffffL;
                        pushState(50);
                        state[7] = 0;
                        state[29] = 0;
                        state[66] = 0;
                        state[37] = 4;

                        state[23] = 0;
                        clearImage(14);
                        clearImage(15);
                        clearImage(16);
                        clearImage(17);
                        clearImage(18);
                        clearImage(19);
                        clearImage(20);
                        clearImage(21);
                        playSound(28, 1);
                        try {
                            Thread.sleep(700);
                        } catch (Exception e) {
                        }
                    }
                } else if (state[23] == 5) {
                    //main menu
                    insertScore(saveSlots[0]);
                    pushState(5);
                    state[7] = 0;
                    state[30] = 0;
                    state[23] = 0;
                    clearImage(4);
                    clearImage(6);
                    clearImage(14);
                    clearImage(15);
                    clearImage(16);
                    clearImage(17);
                    clearImage(18);
                    clearImage(19);
                    clearImage(20);
                    clearImage(21);
                    for (int i = 24; i < 39; i++) {
                        clearImage(i);
                    }
                    loadImage(0);
                    loadImage(2);
                    loadImage(3);

                    playSound(28, 1);
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            setClipRect(graphics, 0, 0, 240, 240);
            drawImageAt(graphics, backgrounds[0], -8, 0);
            setClipRect(graphics, 0, 0, 240, 240);
            if (state[16] > 9) {
                drawLeftText(graphics, 48, 212, "" + state[16]);
            } else {
                drawLinkText(graphics, 48, 212, "0");
                drawLeftText(graphics, 48 + 8, 212, "" + state[16]);
            }
                // Item menu: draws the selected item's description, labels[42 + state[24]], which
                // scrolls 4 px per frame.
                drawMessageBox(graphics, labels[42 + state[24]]);
                // scroll the description text, wrapping after it has passed by
                state[72] += 4;
                // The offset wraps once the whole text plus a 76 px margin has scrolled past. For
                // a 100 px text it resets after passing 176.
                if (state[72] > font.stringWidth(labels[42 + state[24]]) + 64 + 12) {
                    state[72] = 0;
                }
            // Item slots are laid out in two columns. Even indexes are at x 24 and odd ones at x
            // 136, and each row is 16 px lower than the one before.
            if (state[24] == 0) {
                drawSprite(graphics, 5, 16, 16, 24, 40, 1);
                drawSprite(graphics, 22, 8, 8, 16, 44, 70 + 702);
            }
            if (state[24] == 1) {
                drawSprite(graphics, 5, 16, 16, 136, 40, 8);
                drawSprite(graphics, 22, 8, 8, 128, 44, 70 + 702);
            }
            if (state[24] == 2) {
                drawSprite(graphics, 5, 16, 16, 24, 56, 2);
                drawSprite(graphics, 22, 8, 8, 16, 60, 70 + 702);
            }
            if (state[24] == 3) {
                drawSprite(graphics, 5, 16, 16, 136, 56, 9);
                drawSprite(graphics, 22, 8, 8, 128, 60, 70 + 702);
            }
            if (state[24] == 4) {
                drawSprite(graphics, 5, 16, 16, 24, 72, 3);
                drawSprite(graphics, 22, 8, 8, 16, 76, 70 + 702);
            }
            if (state[24] == 5) {
                drawSprite(graphics, 5, 16, 16, 136, 72, 10);
                drawSprite(graphics, 22, 8, 8, 128, 76, 70 + 702);
            }
            if (state[24] == 6) {
                drawSprite(graphics, 5, 16, 16, 24, 88, 4);
                drawSprite(graphics, 22, 8, 8, 16, 92, 70 + 702);
            }
            if (state[24] == 7) {
                drawSprite(graphics, 5, 16, 16, 136, 88, 11);
                drawSprite(graphics, 22, 8, 8, 128, 92, 70 + 702);
            }
            if (state[24] == 8) {
                drawSprite(graphics, 5, 16, 16, 24, 104, 5);
                drawSprite(graphics, 22, 8, 8, 16, 108, 70 + 702);
            }
            if (state[24] == 9) {
                drawSprite(graphics, 5, 16, 16, 136, 104, 12);
                drawSprite(graphics, 22, 8, 8, 128, 108, 70 + 702);
            }
            if (state[24] == 10) {
                drawSprite(graphics, 5, 16, 16, 24, 120, 6);
                drawSprite(graphics, 22, 8, 8, 16, 124, 70 + 702);
            }
            if (state[24] == 11) {
                drawSprite(graphics, 5, 16, 16, 136, 120, 13);
                drawSprite(graphics, 22, 8, 8, 128, 124, 70 + 702);
            }
            if (state[24] == 12) {
                drawSprite(graphics, 5, 16, 16, 24, 136, 7);
                drawSprite(graphics, 22, 8, 8, 16, 140, 70 + 702);
            }
            if (state[24] == 13) {
                drawSprite(graphics, 5, 16, 16, 136, 136, 14);
                drawSprite(graphics, 22, 8, 8, 128, 140, 70 + 702);
            }
            if (state[24] == 14) {
                drawSprite(graphics, 2, 16, 16, 24, 204, 70 + 31);
                drawSprite(graphics, 22, 8, 8, 16, 208, 70 + 702);
            }

            setTransform(Sprite.TRANS_MIRROR);
            setClipRect(graphics, 0, 0, 240, 240);
            // Items 5, 7 and 9 show a region cut from images[2] in the preview box. All other
            // items show frame 0 of sprite sheet 2.
            if (state[24] == 5) {
                drawImageRegion(graphics, images[2], 104, 200, 84, 152, 28, 24);
            } else if (state[24] == 7) {
                drawImageRegion(graphics, images[2], 100, 200, 124, 224, 36, 28);
            } else if (state[24] == 9) {
                drawImageRegion(graphics, images[2], 104, 204, 192, 208, 32, 16);
            } else {
                drawSprite(graphics, 2, 32, 32, 104, 200, 0);
            }
            setTransform(Sprite.TRANS_NONE);

            // state[7] == 2 means a refill is running. Each frame adds one energy pip up to 20 and
            // redraws the gauge, then returns without reading any keys.
            if (state[7] == 2) {
                if (entities[0][33] < 20) {
                    entities[0][33]++;
                    setColor(layerGraphics[0], 0, 0, 0);
                    fillRect(layerGraphics[0], 56, 48, 61, 8);
                    setColor(layerGraphics[0], 255, 255, 0);
                    for (int j = 0; j < entities[0][33]; j++) {
                        fillRect(layerGraphics[0], 57 + 3 * j, 49, 2, 6);
                    }
                    return;
                }
                // When the refill ends, the layer is rebuilt once, so the full gauge is shown and
                // input is handled again.
                stopMusicIfPlaying();
                frameCount = 1;
                state[7] = 1;
            }
            if (isKeyHeld(FIRE) == 0 || isKeyHeld(keyAttack) == 0) {
                heldKeys = 0;
                // Slot 14 uses a refill item instead of equipping one. It does nothing when the
                // count in state[16] is 0 or the energy is already full at 20.
                if (state[24] == 14) {
                    if ((state[16] > 0) && (entities[0][33] != 20)) {
                        playSound(33, 1);
                        state[16]--;
                        state[7] = 2;
                        return;
                    }
                    return;
                }
                setSoftKeys("菜单", labels[200]);
                // Selecting equips the item. The chosen index is copied to state[23], and the
                // previous state and map are restored.
                state[23] = state[24];
                pushState(state[5]);
                System.gc();
                loadPlayerImage(state[23]);
                state[22] = 0;
                state[10] = state[59];
                state[55] = state[74];
                loadMap(state[10]);
                drawTiles();
                updateTileRow();
                playSound(28, 1);
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
                return;
            }

            // Back restores the item chosen on entry. keyJump is ignored when it is mapped to
            // the same key as keyUp, so pressing up does not close the menu. Because && binds
            // tighter than ||, that check applies only to keyJump.
            if (isKeyHeld(keyWeapon) == 0 || isKeyHeld(61) == 0 || isKeyHeld(keyJump) == 0 && keyJump != keyUp) {
                setSoftKeys("菜单", labels[200]);
                heldKeys = 0;
                pushState(state[5]);
                state[24] = state[22];
                state[22] = 0;
                loadPlayerImage(state[24]);
                state[10] = state[59];
                state[55] = state[74];
                loadMap(state[10]);
                drawTiles();
                updateTileRow();
                return;
            }
            if (isKeyHeld(keyUp) == 0 || isKeyHeld(keyUp2) == 0) {
                heldKeys = 0;
                state[18] = 1;
                // Up moves one row, two indexes, in the same column. Wrapping from -2 or -1 goes
                // to slot 14.
                state[24] -= 2;
                if (state[24] == -2) {
                    state[24] = 14;
                }
                if (state[24] == -1) {
                    state[24] = 14;
                }
                // If the target slot is not owned, the search goes up the same column to the
                // nearest owned slot. It stops on slot 0 or 14, which are always selectable.
                if ((state[46] & (long)(1 << state[24])) == 0) {
                    int j;
                    for (j = state[24]; j >= 0; j -= 2) {
                        if (((state[46] & (long)(1 << j)) != 0) || (j == 0) || (j == 14)) {
                            state[24] = j;
                            break;
                        }
                    }
                    if ((j == -1) || j == 0) {
                        state[24] = 0;
                    }
                }
                state[72] = 0;
                playSound(27, 1);
            }

            if (isKeyHeld(keyDown) == 0 || isKeyHeld(keyDown2) == 0) {
                heldKeys = 0;
                state[18] = 1;
                // Down moves two indexes. From 13 it reaches 15 and wraps to 1; from 14 it reaches
                // 16 and wraps to 0.
                state[24] += 2;
                if (state[24] == 15) {
                    state[24] = 1;
                }
                if (state[24] == 16) {
                    state[24] = 0;
                }
                if ((state[46] & (long)(1 << state[24])) == 0) {
                    int j;
                    for (j = state[24]; j < 16; j += 2) {
                        // The search stops on an owned slot or on slot 0 or 14, which are always
                        // selectable. If it runs past 15, the cursor falls back to 0.
                        if (((state[46] & (long)(1 << j)) != 0) || (j == 0) || (j == 14)) {
                            state[24] = j;
                            break;
                        }
                    }
                    if (j >= 15) {
                        state[24] = 0;
                    }
                }
                state[72] = 0;
                playSound(27, 1);
            }
            if (isKeyHeld(keyLeft) == 0) {
                heldKeys = 0;
                state[18] = 1;
                // Left steps back one slot to the nearest owned slot, and wraps from 0 to 14.
                state[24]--;
                if (state[24] == -1) {
                    state[24] = 14;
                }
                if ((state[46] & (long)(1 << state[24])) == 0) {
                    for (int j = state[24]; j >= 0; j--) {
                        if (((state[46] & (long)(1 << j)) != 0) || (j == 0) || (j == 14)) {
                            state[24] = j;
                            break;
                        }
                    }
                }
                state[72] = 0;
                playSound(27, 1);
            }

            // Right steps forward one slot and wraps from 14 to 0. If no owned slot is found
            // before 15, it stops on 14 or falls back to 0.
            if (isKeyHeld(keyRight) == 0) {
                heldKeys = 0;
                state[18] = 1;
                state[24]++;
                if (state[24] == 15) {
                    state[24] = 0;
                }
                if ((state[46] & (long)(1 << state[24])) == 0) {
                    int j;
                    for (j = state[24]; j < 15; j++) {
                        if (((state[46] & (long)(1 << j)) != 0) || (j == 0) || (j == 14)) {
                            state[24] = j;
                            break;
                        }
                    }
                    if (j == 15) {
                        state[24] = 0;
                    }
                }
                state[72] = 0;
                playSound(27, 1);
            }
        }
    }
	private final void updateGame()
	{
		int playerAnim = entities[0][0];
		int freezeEnemies = 0;
		state[25] = 0;
		state[26] = 0;
		if(fireTimer == 0 && healTimer == 0)
			state[43] = 0;
		if(isKeyHeld(keyJump) == -1)
			airborne = 0;
		if(attackDelay != 0)
			attackDelay--;
		if(state[80] == 0 && isKeyHeld(keyAttack) != 0 || state[80] != 0 && attackDelay == 0)
			state[20] = 0;
		if(state[12] != 0)
			heldKeys = (heldKeys &= ~2L) & ~0x40L;
		if(state[7] == 0)
		{
			if(state[31] != 0 && entities[0][33] > 0 && state[4] == 70)
				playStageMusic();
			state[55] = 0;
			state[22] = 0;
			drawTiles();
			state[7] = 1;
			state[36] = 0;
			return;
		}
		if(state[7] == 2)
		{
			if(state[4] == 190)
			{
				state[64] = 0;
				state[36] = 0;
				state[7] = 0;
				if(state[10] == 133)
					pushState(200);
				if(state[10] == 182)
					pushState(205);
			} else
			if(state[81] != 0)
			{
				for(int slot = 1; slot < state[15]; slot++)
				{
					for(int field = 0; field < 48; field++)
						entities[slot][field] = 0;

				}

				state[27] = 1;
				if(state[81] == 1)
				{
					state[46] |= 0x800;
					pushState(70);
					state[10] = 23;
					state[7] = 0;
					entities[0][5] = 0;
					loadMap(state[10]);
					entities[0][4] = startPos[0] & 0xff;
					buildEntityTable();
					entities[0][33] = 20;
					state[69] = 30;
					state[67] = 0;
					state[77] = 0;
					state[78] = 0;
					state[64] = 0;
					state[11] = 0;
					state[36] = 0;
					updatePlayerFrame();
					loadPlayerImage(0);
				}
				if(state[81] == 2)
				{
					state[46] |= 0x2000;
					pushState(70);
					state[10] = 48;
					state[7] = 0;
					loadMap(state[10]);
					entities[0][4] = startPos[0] & 0xff;
					entities[0][5] = 0;
					buildEntityTable();
					entities[0][33] = 20;
					state[69] = 30;
					state[67] = 0;
					state[77] = 0;
					state[78] = 0;
					state[64] = 0;
					state[11] = 0;
					state[36] = 0;
					updatePlayerFrame();
					loadPlayerImage(0);
				}
				if(state[81] == 3)
				{
					pushState(70);
					state[10] = 164;
					state[7] = 0;
					loadMap(state[10]);
					entities[0][4] = startPos[0] & 0xff;
					entities[0][5] = 0;
					buildEntityTable();
				}
				if(state[81] == 4)
				{
					pushState(70);
					state[7] = 0;
					loadMap(state[10]);
					entities[0][4] = startPos[0] & 0xff;
					entities[0][5] = 0;
					buildEntityTable();
				}
				if(state[81] == 5)
				{
					pushState(70);
					state[7] = 0;
					loadMap(state[10]);
					entities[0][4] = startPos[0] & 0xff;
					entities[0][5] = 0;
					buildEntityTable();
				}
				if(state[81] == 6)
				{
					pushState(70);
					state[7] = 0;
					loadMap(state[10]);
					entities[0][4] = startPos[0] & 0xff;
					entities[0][5] = 0;
					buildEntityTable();
				}
			} else
			{
				state[7] = 0;
				pushState(50);
				if(state[9] < 8)
					pushState(120);
				char clearBits[] = {10, 1, 3, 8, 2, 4, 6, 12, 15, 16, 17, 18, 19, 20, 21, 22};
				if((state[46] & 1 << clearBits[state[9]]) != 0)
				{
					pushState(50);
				} else
				{
					state[46] |= 1 << clearBits[state[9]];
					if(state[9] == 6)
						state[46] |= 0x200;
					if(state[9] == 5)
						state[46] |= 0x80;
				}
				if(state[9] >= 8)
				{
					state[9]++;
					if(state[9] > 7)
						state[37] = state[9] - 8;
					if(state[9] > 11)
						state[37] = state[9] - 12;
				}
				if(state[30] != 1)
				{
					saveRecord(4, state[46]);
					saveRecord(5, state[16]);
				}
			}
			state[81] = 0;
			state[7] = 0;
			state[29] = 0;
			state[28] = 0;
			state[84] = 0;
			attackCharge = 0;
			System.gc();
			return;
		}
		if(state[4] == 140 || state[4] == 190)
		{
			if(state[29] == 0)
				state[70] = 0;
			state[29]++;
			if(state[29] >= 80 || state[29] >= 16 && state[9] < 8 || state[29] == 30 && state[9] == 15 || state[29] == 16 || state[81] == 1 || state[81] == 2 || state[9] == 11)
			{
				if(state[9] != 11 && state[9] != 15 && state[81] != 1 && state[81] != 2)
				{
					state[7] = 2;
					if(state[30] != 1)
					{
						saveRecord(4, state[46]);
						saveRecord(5, state[16]);
					}
					return;
				}
				if(state[9] == 11)
				{
					state[46] |= 0x40000;
					if(state[30] != 1)
					{
						saveRecord(4, state[46]);
						saveRecord(5, state[16]);
					}
					pushState(190);
					state[7] = 2;
					playSound(0, 0);
					return;
				}
				if(state[29] >= 20)
				{
					pushState(190);
					state[7] = 2;
					return;
				}
			}
			if(state[29] >= 0 || state[81] != 0)
			{
				if(state[70] == 0)
					playSound(31, 1);
				setClipRect(graphics, 0, 0, 240, 240);
				if(!deviceModel.substring(4).equals(""))
					renderScene();
				else
				{
					drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, 0);
					drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, 0);
				}
				state[12] = 1;
				drawObjects();
				state[12] = 0;
				setClipRect(graphics, 0, 0, 240, 240);
				drawImageRegion(graphics, images[2], entities[0][4] - 8 - state[55], entities[0][5] - (state[70] << 4) - 16 - 8, 96, 224, 8, 32);
				state[70]++;
				if(state[70] >= 16 && (state[81] == 1 || state[81] == 2))
					state[7] = 2;
				return;
			}
		}
		if(fireTimer == 0 && healTimer == 0)
		{
			state[21] = 0;
			for(int slot = 1; slot < 200; slot++)
			{
				if(entities[slot][0] == 0)
					continue;
				if(entities[slot][36] != 0)
					entities[slot][36]--;
				if(entities[slot][36] == 0)
					runScript(slot);
				if(entities[slot][35] != 0)
					entities[slot][35]--;
				updateCombat(slot);
				if(classify(entities[slot][0]) != 0)
				{
					state[21]++;
					if(slot == weaponSprite && state[24] == 8)
						state[21]--;
				}
			}

			checkTrigger();
			if(state[35] != 0)
				state[35]--;
			if(state[66] != 6 && state[28] > 16 && state[10] != 56)
			{
				setClipRect(layerGraphics[0], 0, 0, 240, 240);
				if((mapData[0] & 0xff) == 240)
				{
					updateTileRow();
					state[66]++;
				}
			}
			if(state[4] == 100 || state[4] == 130 || state[4] == 70 && state[10] >= 168 && state[10] <= 175)
			{
				heldKeys &= 0xdfffffffffffffffL;
				state[28]++;
				if(state[4] != 70)
				{
					if(state[28] > 21)
					{
						state[25] = 0;
						if(state[4] == 100)
						{
							if(state[28] == 22)
								playSound(33, 1);
							state[38]++;
							if(state[28] > 40)
							{
								setSoftKeys("", labels[200]);
								if(state[4] == 100)
									state[4] = 110;
								stopMusicIfPlaying();
							}
						}
					}
					if(state[28] < 6 || state[10] == 118 && state[28] < 16)
						if(state[5] != 220)
						{
							state[25] = 5;
							entities[0][4] += 4;
						} else
						{
							state[25] = 0;
						}
				}
			}
			if(state[69] == 0)
			{
				if(state[4] != 70 && state[17] == 0)
				{
					if(entities[0][35] != 0)
						entities[0][35]--;
					if(entities[0][35] < 15)
					{
						if(state[4] != 100 && entities[0][33] > 0 && state[12] == 0)
						{
							if(state[79] == 1 && isKeyHeld(keyAttack) != 0 && (state[24] == 0 || state[24] == 8 && ammo[8] > 0))
							{
								if(attackCharge == 0 && state[24] == 8 && weaponSprite == 0 && ammo[8] > 0)
									weaponSprite = spawnSprite((short)entities[0][4], (short)(entities[0][5] - 40), 48, 0, 100);
								if(attackCharge <= 20)
									attackCharge++;
							} else
							if(attackCharge != 0)
							{
								if(attackCharge <= 20)
									attackCharge++;
								// charged shot released
								if(state[79] == 0 && isKeyHeld(keyAttack) == -1 && attackCharge >= 5)
								{
									int slot = allocSprite(100);
									int shotKind = 0;
									if(state[24] == 0)
									{
										entities[slot][4] = (short)(entities[0][4] + 26);
										if(attackCharge < 10)
										{
											if(attackCharge > 5)
											{
												shotKind = 20;
												if(state[27] == 0)
													shotKind = 21;
												entities[slot][5] = (short)(entities[0][5] - 9);
											}
										} else
										if(attackCharge <= 20)
										{
											shotKind = 22;
											if(state[27] == 0)
												shotKind = 23;
											entities[slot][5] = (short)(entities[0][5] - 13);
											playSound(36, 1);
										} else
										if(attackCharge > 20)
										{
											shotKind = 24;
											if(state[27] == 0)
												shotKind = 25;
											entities[slot][5] = (short)(entities[0][5] - 13);
											playSound(39, 1);
										}
										if(state[27] == 0)
											entities[slot][4] = (short)entities[0][4];
										attackCharge = 0;
									}
									if(state[24] == 8)
									{
										clearSprite(weaponSprite);
										if(attackCharge >= 10)
											if(attackCharge < 20)
											{
												shotKind = 40;
												playSound(47, 1);
												ammo[8] -= 8;
											} else
											if(attackCharge >= 20)
											{
												shotKind = 44;
												playSound(47, 1);
												ammo[8] -= 12;
											}
										entities[slot][4] = (short)(entities[0][4] + 16);
										if(state[27] == 0)
										{
											if(attackCharge >= 10)
												if(attackCharge < 20)
													shotKind = 41;
												else
												if(attackCharge >= 20)
													shotKind = 45;
											entities[slot][4] = (short)entities[0][4];
										}
										weaponSprite = 0;
										attackCharge = 0;
										entities[slot][5] = (short)(entities[0][5] - 12);
									}
									if(shotKind != 0)
									{
										entities[slot][0] = shotKind;
										state[11] = 5;
										state[21]++;
										runScript(slot);
										attackCharge = 0;
										state[21]++;
									}
								}
							}
							if(isKeyHeld(keyAttack) == 0 && state[20] == 0 && state[11] < 14 && state[4] != 140 && shotLimits[state[24]] > state[21] && state[64] == 0 && state[29] == 0)
							{
								int fired = 0;
								int shotKind = 0;
								int slot = allocSprite(100);
								if(slot == -1)
									return;
								if(state[24] == 0)
								{
									if(state[79] == 0)
									{
										entities[slot][4] = (short)(entities[0][4] + 26);
										if(attackCharge < 10)
										{
											shotKind = 20;
											if(state[27] == 0)
												shotKind = 21;
											attackCharge += 2;
											playSound(36, 1);
											entities[slot][5] = (short)(entities[0][5] - 9);
										} else
										if(attackCharge <= 20)
										{
											shotKind = 22;
											if(state[27] == 0)
												shotKind = 23;
											attackCharge = 0;
											playSound(36, 1);
											entities[slot][5] = (short)(entities[0][5] - 13);
										} else
										if(attackCharge > 20)
										{
											shotKind = 24;
											if(state[27] == 0)
												shotKind = 25;
											attackCharge = 0;
											playSound(39, 1);
											entities[slot][5] = (short)(entities[0][5] - 13);
										}
										if(state[27] == 0)
											entities[slot][4] = (short)entities[0][4];
										fired = 1;
									} else
									{
										entities[slot][5] = (short)(entities[0][5] - 9);
										entities[slot][4] = (short)(entities[0][4] + 26);
										if(attackCharge < 10)
										{
											shotKind = 20;
											playSound(36, 1);
										} else
										if(attackCharge < 20)
										{
											shotKind = 22;
											playSound(36, 1);
											entities[slot][5] = (short)(entities[0][5] - 13);
										} else
										if(attackCharge >= 20)
										{
											shotKind = 24;
											playSound(39, 1);
											entities[slot][5] = (short)(entities[0][5] - 13);
										}
										if(state[27] == 0)
										{
											if(attackCharge < 10)
												shotKind = 21;
											else
											if(attackCharge < 20)
												shotKind = 23;
											else
											if(attackCharge >= 20)
												shotKind = 25;
											entities[slot][4] = (short)entities[0][4];
										}
										fired = 1;
										attackCharge = 0;
										if(state[79] == 0)
											heldKeys &= ~(1L << keyAttack);
									}
								}
								if(state[24] == 1 && ammo[1] > 0)
								{
									shotKind = 78;
									entities[slot][4] = (short)(entities[0][4] + 26);
									if(state[27] == 0)
									{
										shotKind = 79;
										entities[slot][4] = (short)entities[0][4];
									}
									fired = 1;
									playSound(36, 1);
									entities[slot][5] = (short)(entities[0][5] - 12);
									ammo[1] -= 8;
								}
								if(state[24] == 2 && ammo[2] > 0)
									if(state[35] == 0 && ammo[2] >= 12)
									{
										state[35] = 60;
										playSound(42, 1);
										freezeEnemies = 1;
										ammo[2] -= 12;
									} else
									{
										shotKind = 20;
										entities[slot][4] = (short)(entities[0][4] + 26);
										if(state[27] == 0)
										{
											shotKind = 21;
											entities[slot][4] = (short)entities[0][4];
										}
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 9);
									}
								if(state[24] == 3 && ammo[3] > 0)
								{
									shotKind = 96;
									entities[slot][4] = (short)(entities[0][4] + 16);
									if(state[27] == 0)
									{
										shotKind = 97;
										entities[slot][4] = (short)entities[0][4];
									}
									entities[slot][5] = (short)(entities[0][5] - 12);
									fired = 1;
									playSound(36, 1);
									ammo[3] -= 8;
									weaponSprite = slot;
								}
								if(state[24] == 4 && ammo[4] > 0 && attackDelay == 0)
								{
									shotKind = 28;
									entities[slot][4] = (short)(entities[0][4] + 8);
									entities[slot][5] = (short)(entities[0][5] - 24);
									fired = 1;
									playSound(36, 1);
									ammo[4] -= 12;
								}
								if(state[24] == 5 && ammo[5] > 0)
									if(state[68] != 0)
									{
										shotKind = 20;
										entities[slot][4] = (short)(entities[0][4] + 16);
										if(state[27] == 0)
										{
											shotKind = 21;
											entities[slot][4] = (short)entities[0][4];
										}
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 9);
									} else
									if(state[21] == 0)
									{
										shotKind = 160;
										entities[slot][4] = (short)(entities[0][4] + 32);
										if(state[27] == 0)
										{
											shotKind = 160;
											entities[slot][4] = (short)(entities[0][4] - 24);
										}
										entities[slot][5] = 0;
										fired = 1;
										playSound(36, 1);
										state[68] = slot;
									}
								if(state[24] == 6 && ammo[6] > 0)
								{
									shotKind = 32;
									entities[slot][4] = (short)(entities[0][4] + 26);
									if(state[27] == 0)
									{
										shotKind = 33;
										entities[slot][4] = (short)entities[0][4];
									}
									fired = 1;
									playSound(44, 1);
									entities[slot][5] = (short)(entities[0][5] - 12);
									ammo[6] -= 8;
									if(state[80] == 0)
										heldKeys &= ~(1L << keyAttack);
								}
								if(state[24] == 7 && ammo[7] > 0)
									if(state[68] != 0)
									{
										shotKind = 20;
										entities[slot][4] = (short)(entities[0][4] + 16);
										if(state[27] == 0)
										{
											shotKind = 21;
											entities[slot][4] = (short)(entities[0][4] - 16);
										}
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 2);
									} else
									{
										hitCounter = 0;
										if(state[21] == 0)
										{
											shotKind = 160;
											entities[slot][4] = (short)(entities[0][4] + 32);
											if(state[27] == 0)
											{
												shotKind = 160;
												entities[slot][4] = (short)(entities[0][4] - 24);
											}
											entities[slot][5] = 0;
											fired = 1;
											playSound(36, 1);
											state[68] = slot;
										}
									}
								if(state[24] == 8 && ammo[8] > 0)
								{
									if(state[79] == 0 && attackCharge < 2)
									{
										if(attackCharge == 0)
										{
											shotKind = 36;
											entities[slot][4] = (short)(entities[0][4] + 16);
											if(state[27] == 0)
											{
												shotKind = 37;
												entities[slot][4] = (short)entities[0][4];
											}
											entities[slot][0] = shotKind;
											attackCharge += 2;
											ammo[8] -= 4;
											fired = 1;
											if(weaponSprite == 0)
												weaponSprite = spawnSprite((short)entities[0][4], (short)(entities[0][5] - 40), 48, 0, 100);
										} else
										if(attackCharge < 10)
											clearSprite(weaponSprite);
										else
										if(attackCharge < 20)
										{
											ammo[8] -= 8;
											clearSprite(weaponSprite);
											shotKind = 40;
											entities[slot][4] = (short)(entities[0][4] + 16);
											if(state[27] == 0)
											{
												shotKind = 41;
												entities[slot][4] = (short)entities[0][4];
											}
											fired = 1;
										} else
										if(attackCharge >= 20)
										{
											ammo[8] -= 12;
											clearSprite(weaponSprite);
											shotKind = 44;
											entities[slot][4] = (short)(entities[0][4] + 16);
											if(state[27] == 0)
											{
												shotKind = 45;
												entities[slot][4] = (short)entities[0][4];
											}
											fired = 1;
										}
										if(fired == 1)
											if(attackCharge >= 10)
												playSound(47, 1);
											else
												playSound(46, 1);
										entities[slot][5] = (short)(entities[0][5] - 12);
									} else
									{
										if(attackCharge < 10)
										{
											shotKind = 36;
											ammo[8] -= 4;
											clearSprite(weaponSprite);
											fired = 1;
										} else
										if(attackCharge < 20)
										{
											ammo[8] -= 8;
											clearSprite(weaponSprite);
											shotKind = 40;
											fired = 1;
										} else
										if(attackCharge >= 20)
										{
											ammo[8] -= 12;
											clearSprite(weaponSprite);
											shotKind = 44;
											fired = 1;
										}
										entities[slot][4] = (short)(entities[0][4] + 16);
										if(state[27] == 0)
										{
											if(attackCharge < 10)
												shotKind = 37;
											else
											if(attackCharge < 20)
												shotKind = 41;
											else
											if(attackCharge >= 20)
												shotKind = 45;
											entities[slot][4] = (short)entities[0][4];
										}
										if(fired == 1)
											if(attackCharge >= 10)
												playSound(47, 1);
											else
												playSound(46, 1);
										entities[slot][5] = (short)(entities[0][5] - 12);
										attackCharge = 0;
									}
									if(ammo[8] < 0)
										ammo[8] = 0;
								}
								if(state[24] == 9 && ammo[9] > 0)
								{
									if(state[68] != 0)
									{
										shotKind = 20;
										entities[slot][4] = (short)(entities[0][4] + 20);
										if(state[27] == 0)
										{
											shotKind = 21;
											entities[slot][4] = (short)entities[0][4];
										}
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 9);
									} else
									{
										hitCounter = 0;
										if(state[21] == 0)
										{
											shotKind = 160;
											entities[slot][4] = (short)(entities[0][4] + 36);
											if(state[27] == 0)
											{
												shotKind = 160;
												entities[slot][4] = (short)(entities[0][4] - 24);
											}
											entities[slot][5] = 0;
											fired = 1;
											playSound(36, 1);
											state[68] = slot;
										}
									}
								}
								if(state[24] == 10 && ammo[10] > 0)
								{
									shotKind = 51;
									entities[slot][4] = (short)(entities[0][4] + 26);
									if(state[27] == 0)
									{
										shotKind = 52;
										entities[slot][4] = (short)entities[0][4];
									}
									fired = 1;
									playSound(49, 1);
									entities[slot][5] = (short)(entities[0][5] - 12);
									ammo[10] -= 4;
								}
								if(state[24] == 11 && ammo[11] > 0 && state[36] == 0 && climbing == 0)
									if(state[120] == 3 && state[36] != 0)
									{
										shotKind = 20;
										entities[slot][4] = (short)(entities[0][4] + 16);
										if(state[27] == 0)
										{
											shotKind = 21;
											entities[slot][4] = (short)entities[0][4];
										}
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 12);
									} else
									{
										shotKind = 1255;
										entities[slot][4] = (short)(entities[0][4] + 2);
										if(state[27] == 0)
										{
											shotKind = 1255;
											entities[slot][4] = (short)(entities[0][4] + 14);
										}
										fired = 1;
										playSound(50, 1);
										entities[slot][5] = (short)(entities[0][5] - 16);
										ammo[11] -= 8;
										heldKeys = 0L;
									}
								if(state[24] == 12 && ammo[12] > 0)
								{
									shotKind = 71;
									entities[slot][4] = (short)(entities[0][4] + 26);
									if(state[27] == 0)
									{
										shotKind = 72;
										entities[slot][4] = (short)entities[0][4];
									}
									fired = 1;
									playSound(36, 1);
									entities[slot][5] = (short)(entities[0][5] - 12);
									ammo[12] -= 4;
								}
								if(state[24] == 13 && ammo[13] > 0 && refireDelay == 0)
								{
									shotKind = 0;
									if(state[140] == 0)
									{
										shotKind = 1204;
										refireDelay = 8;
										shotSlots[0] = slot;
									} else
									if(state[142] == 0)
									{
										shotKind = 1212;
										refireDelay = 8;
										shotSlots[1] = slot;
									} else
									if(state[144] == 0)
									{
										shotKind = 1219;
										refireDelay = 8;
										shotSlots[2] = slot;
									}
									if(shotKind != 0)
									{
										entities[slot][4] = (short)(entities[0][4] + 32);
										if(state[27] == 0)
											entities[slot][4] = (short)(entities[0][4] - 14);
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 9);
										ammo[13] -= 8;
									}
								}
								if(fired == 1)
								{
									attackDelay = 2;
									if(ammo[state[24]] < 0)
										ammo[state[24]] = 0;
									state[20] = 1;
									if(slot == -1 || shotKind == 0)
										return;
									entities[slot][0] = shotKind;
									state[11] = 5;
									state[21]++;
									runScript(slot);
								}
							}
							if(isKeyHeld(keyJump) == 0 && airborne == 0)
							{
								if(climbing == 0)
								{
									if(state[36] == 0 || state[120] == 3)
									{
										int straddle = 0;
										if(entities[0][4] % 16 != 0)
											straddle = 1;
										if(tileTypes[mapData[((entities[0][5] - 4) / 16 + 3) * state[53] + entities[0][4] / 16 + 1] & 0xff] != 1 && tileTypes[mapData[((entities[0][5] - 4) / 16 + 3) * state[53] + entities[0][4] / 16 + 1 + straddle] & 0xff] != 1)
										{
											state[120] = 0;
											state[121] = 0;
											state[64] = 0;
											airborne = 1;
											state[36] = 1;
											jumpIndex = 0;
											if(entities[0][4] % 4 != 0)
												entities[0][4] = (short)(entities[0][4] / 4 << 2);
											state[77] = 0;
										}
									}
								} else
								if(isKeyHeld(keyUp) == -1 && isKeyHeld(keyUp2) == -1 && isKeyHeld(keyDown) == -1 && isKeyHeld(keyDown2) == -1)
								{
									state[36] = 2;
									jumpIndex = 5;
									climbing = 0;
									updatePlayerFrame();
								}
							}
							if(state[24] == 9 && state[77] != 0 && Math.abs(entities[state[77]][4] - entities[0][4]) < 16)
							{
								if((isKeyHeld(keyUp) == 0 || isKeyHeld(keyUp2) == 0) && entities[0][5] > 24)
								{
									state[26] -= 2;
									entities[state[77]][5] -= 2;
								}
								if(isKeyHeld(keyDown) == 0 || isKeyHeld(keyDown2) == 0)
								{
									state[26] += 2;
									entities[state[77]][5] += 2;
								}
							}
							if(state[24] == 7 && state[78] != 0)
							{
								if((isKeyHeld(keyUp) == 0 || isKeyHeld(keyUp2) == 0) && entities[0][5] > 24 && state[116] + 16 < entities[0][5])
									state[26] -= 4;
								if(isKeyHeld(keyDown) == 0 || isKeyHeld(keyDown2) == 0)
									state[26] += 4;
								if(isKeyHeld(keyLeft) == 0)
								{
									state[25] -= 4;
									if(state[27] == 1)
									{
										entities[state[78]][0] = 185;
										state[27] = 0;
									}
								}
								if(isKeyHeld(keyRight) == 0)
								{
									state[25] += 4;
									if(state[27] == 0)
									{
										entities[state[78]][0] = 179;
										state[27] = 1;
									}
								}
							}
							if(entities[0][35] < 15 && (state[24] != 11 || state[120] != 1 && state[120] != 3))
								if(climbing == 0)
								{
									if(state[77] == 0 && state[78] == 0)
									{
										if(isKeyHeld(keyLeft) != 0 && (state[64] == 0 || state[27] != 0) || isKeyHeld(keyRight) == 0)
										{
											if(isKeyHeld(keyRight) != 0 && (state[64] == 0 || state[27] != 1) || isKeyHeld(keyLeft) == 0)
											{
												if(state[11] == 0)
												{
													animTick = 0;
													if(state[36] == 0)
														spriteFrames[playerAnim][7] = 0;
												} else
												{
													spriteFrames[playerAnim][7] = 4;
												}
											} else
											{
												state[27] = 1;
												if(state[27] != 1 || isKeyHeld(keyLeft) == 0)
												{
													animTick = 0;
													state[27] = 0;
												}
												state[25] += 4;
												if(state[64] != 0)
													state[25] = 8;
											}
										} else
										{
											state[27] = 0;
											if(state[27] != 0 || isKeyHeld(keyRight) == 0)
											{
												animTick = 0;
												state[27] = 1;
											}
											state[25] -= 4;
											if(state[64] != 0)
												state[25] = -8;
										}
									}
								} else
								{
									if(isKeyHeld(keyLeft) == 0)
										state[27] = 0;
									if(isKeyHeld(keyRight) == 0)
										state[27] = 1;
								}
							if(state[162] == 1)
								state[25] += 4;
							if(state[77] == 0)
							{
								int tileRight = mapData[(entities[0][5] / 16 + 3) * state[53] + entities[0][4] / 16 + 2] & 0xff;
								int tileHere = mapData[(entities[0][5] / 16 + 3) * state[53] + entities[0][4] / 16 + 1] & 0xff;
								int tileBelow = mapData[(entities[0][5] / 16 + 4) * state[53] + entities[0][4] / 16 + 1] & 0xff;
								switch(state[9])
								{
								case 5: // '\005'
									if(tileRight >= 75 && tileRight <= 80 && tileHere >= 75 && tileHere <= 80)
										state[25] -= 2;
									if(tileRight >= 105 && tileRight <= 111 && tileHere >= 105 && tileHere <= 111)
										state[25] -= 2;
									if(tileRight >= 107 && tileRight <= 123 && tileHere >= 117 && tileHere <= 123)
										state[25] += 2;
									break;

								case 8: // '\b'
									if(tileTypes[tileBelow] == 5 && state[25] != 0)
										state[25] /= 2;
									break;
								}
							}
						}
					} else
					if(state[27] == 0)
					{
						state[25] = 4;
					} else
					{
						state[25] = -4;
					}
					if(entities[0][33] > 0 && (state[24] != 11 || state[120] != 1 && state[120] != 3))
					{
						int belowTiles[] = new int[2];
						belowTiles[0] = mapData[(entities[0][5] / 16 + 4) * state[53] + entities[0][4] / 16 + 1] & 0xff;
						belowTiles[1] = mapData[(entities[0][5] / 16 + 4) * state[53] + (entities[0][4] + 16) / 16 + 1] & 0xff;
						if(state[9] == 1 && (belowTiles[0] >= 113 && belowTiles[0] <= 119 || belowTiles[0] == 4 || belowTiles[0] == 10 || belowTiles[0] == 12 || belowTiles[0] == 95 || belowTiles[0] == 111) || state[9] == 5 && (belowTiles[0] == 87 || belowTiles[0] == 167) || state[9] == 12 && belowTiles[0] >= 80 || state[10] == 169)
							jumpState = 1;
						else
						if(jumpState == 1)
						{
							jumpState = 0;
							jumpIndex /= 2;
						}
						if(isKeyHeld(keyJump) == -1 && climbing == 0 && state[67] == 0 && state[36] == 1)
						{
							state[36] = 2;
							jumpIndex = frameSteps[jumpState].length / 2;
						}
						if(state[36] == 1)
						{
							int straddle = 0;
							int headClear = 0;
							if(entities[0][4] % 16 != 0)
								straddle = 1;
							try
							{
								if(tileTypes[mapData[((entities[0][5] - state[82] - 8) / 16 + 3) * state[53] + entities[0][4] / 16 + 1] & 0xff] != 1 && tileTypes[mapData[((entities[0][5] - state[82] - 8) / 16 + 3) * state[53] + entities[0][4] / 16 + 1 + straddle] & 0xff] != 1)
									headClear = 1;
							}
							catch(Exception exception) {
								state[36] = 2;
								state[67] = 0;
							}
							if(headClear != 1 && jumpIndex != 0)
							{
								entities[0][5] = (short)(((entities[0][5] - 4) / 16 << 4) + 14);
								state[36] = 2;
								state[67] = 0;
							} else
							{
								if(state[67] != 0)
								{
									entities[0][5] -= 16;
									state[67]--;
									state[64] = 0;
								} else
								if(jumpIndex == 0 && headClear == 0)
									entities[0][5] -= 4;
								else
									entities[0][5] -= frameSteps[jumpState][jumpIndex];
								if(jumpIndex == frameSteps[jumpState].length - 1)
								{
									jumpIndex = frameSteps[jumpState].length - 1;
									state[36] = 2;
									state[67] = 0;
								} else
								{
									jumpIndex++;
								}
							}
						} else
						if((state[36] == 2 || state[36] == 0) && climbing == 0 && state[78] == 0 && (state[24] != 11 || state[120] != 1 && state[120] != 3))
						{
							if(moveVertical() == 0)
							{
								if(state[36] == 0)
								{
									state[36] = 2;
									if(jumpState == 0)
										jumpIndex = frameSteps[jumpState].length / 2;
									else
										jumpIndex = frameSteps[jumpState].length / 2 + 2;
								}
								entities[0][5] += frameSteps[jumpState][jumpIndex];
								state[64] = 0;
								aimCounter = 0;
								state[77] = 0;
								updatePlayerFrame();
							}
							if(jumpIndex != 0)
								jumpIndex--;
							if(state[77] == 1)
								spriteFrames[0][7] = 0;
						}
						if((isKeyHeld(keyUp) == 0 || isKeyHeld(keyUp2) == 0) && state[78] == 0)
							if(climbing == 0)
							{
								if(entities[0][5] >= 0)
									if(isPassable((entities[0][5] / 16 + 3) * state[53] + entities[0][4] / 16 + 1) == 0)
									{
										entities[0][4] = (short)(entities[0][4] / 16 << 4);
										climbing = 1;
										state[67] = 0;
										state[77] = 0;
										state[36] = 0;
										jumpIndex = 0;
										animTick = 0;
									} else
									if(isPassable((entities[0][5] / 16 + 3) * state[53] + (entities[0][4] + 4) / 16 + 1) == 0)
									{
										entities[0][4] = (short)(entities[0][4] / 16 + 1 << 4);
										climbing = 1;
										state[67] = 0;
										state[77] = 0;
										state[36] = 0;
										jumpIndex = 0;
										animTick = 0;
									}
							} else
							if(entities[0][5] > -8)
								if(isPassable(((entities[0][5] - 8) / 16 + 3) * state[53] + (entities[0][4] / 16 + 1)) == 0)
								{
									entities[0][4] = (short)(entities[0][4] / 16 << 4);
									entities[0][5] -= 4;
									state[25] = 0;
									animTick++;
								} else
								{
									entities[0][5] = (short)((entities[0][5] - 8) / 16 << 4);
									climbing = 0;
									animTick = 0;
								}
						if((isKeyHeld(keyDown) == 0 || isKeyHeld(keyDown2) == 0) && state[36] == 0 && state[77] == 0 && state[78] == 0 && state[64] == 0)
							if(climbing == 1)
							{
								if(entities[0][5] < 220)
									if(isPassable(((entities[0][5] + 16) / 16 + 3) * state[53] + (entities[0][4] + 8) / 16 + 1) == 1)
									{
										animTick++;
										climbing = 0;
										spriteFrames[playerAnim][7] = 0;
										entities[0][5] = (short)(entities[0][5] / 16 << 4);
										animTick = 0;
										state[36] = 2;
										state[11] = 0;
										updatePlayerFrame();
									} else
									{
										entities[0][5] += 4;
										animTick++;
									}
								else
								{
									entities[0][5] += 4;
									animTick++;
								}
							} else
							if(isPassable(((entities[0][5] + 16) / 16 + 3) * state[53] + entities[0][4] / 16 + 1) == 0)
							{
								entities[0][4] = (short)(entities[0][4] / 16 << 4);
								climbing = 1;
								state[67] = 0;
								state[77] = 0;
								spriteFrames[playerAnim][7] = 11;
								state[36] = 0;
								jumpIndex = 0;
								entities[0][5] += 16;
								state[25] = 0;
							} else
							if(isPassable(((entities[0][5] + 16) / 16 + 3) * state[53] + (entities[0][4] + 8) / 16 + 1) == 0)
							{
								entities[0][4] = (short)(entities[0][4] / 16 + 1 << 4);
								climbing = 1;
								state[67] = 0;
								state[77] = 0;
								spriteFrames[playerAnim][7] = 11;
								state[36] = 0;
								jumpIndex = 0;
								entities[0][5] += 16;
								state[25] = 0;
							} else
							if(state[77] == 1)
							{
								if(moveVertical() == 0)
								{
									entities[0][5]++;
									entities[state[68]][5]++;
								}
							} else
							if(state[64] == 0 && state[67] == 0)
							{
								if(state[4] != 100 && state[4] != 130)
								{
									state[64] = 6;
									airborne = 1;
								}
							} else
							{
								int straddle = 0;
								if(entities[0][4] % 16 != 0)
									straddle = 1;
								if(tileTypes[mapData[((entities[0][5] - 4) / 16 + 3) * state[53] + entities[0][4] / 16 + 1] & 0xff] != 1 && tileTypes[mapData[((entities[0][5] - 4) / 16 + 3) * state[53] + entities[0][4] / 16 + 1 + straddle] & 0xff] != 1)
								{
									state[64] = 0;
									airborne = 1;
									state[36] = 1;
									if(entities[0][4] % 4 != 0)
										entities[0][4] = (short)(entities[0][4] / 4 << 2);
								}
							}
						if(climbing == 1)
							updatePlayerFrame();
						if(state[4] != 100 && climbing == 0)
						{
							for(int step = 0; step < Math.abs(state[25]) / 2; step++)
								movePlayer(0);

							for(int step = 0; step < Math.abs(state[26]) / 2; step++)
								movePlayer(1);

						}
						if(((mapData[0] & 0xff) != 240 || (mapData[0] & 0xff) == 240 && state[38] != 0) && (entities[0][35] == 0 || entities[0][5] > 240) && (isFree(entities[0][4], entities[0][5]) == 0 || isFree(entities[0][4], entities[0][5] - 8) == 0 || isFree(entities[0][4] + 12, entities[0][5]) == 0 || isFree(entities[0][4] + 12, entities[0][5] - 8) == 0))
							entities[0][33] = 0;
					}
				} else
				{
					state[17]--;
					if(state[17] <= 0)
						state[17] = 0;
				}
				if(entities[0][5] <= 0 && climbing == 1)
					if(state[55] == 0)
					{
						if(exitFlags[0] != 0)
						{
							exitDirection = 1;
							state[4] = 150;
							exitHandled = 0;
						}
					} else
					if(exitFlags[4] != 0)
					{
						exitDirection = 5;
						state[4] = 150;
						exitHandled = 0;
					}
				if(entities[0][5] >= 256)
					if(state[55] == 0)
					{
						if(exitFlags[1] != 0)
						{
							exitDirection = 2;
							state[4] = 150;
							exitHandled = 0;
						}
					} else
					if(exitFlags[5] != 0)
					{
						exitDirection = 6;
						state[4] = 150;
						exitHandled = 0;
					}
				if(exitFlags[2] != 0 && entities[0][4] <= -16)
				{
					exitDirection = 3;
					state[4] = 150;
					exitHandled = 0;
				}
				if(exitFlags[3] != 0 && entities[0][4] - state[55] >= 232)
				{
					exitDirection = 4;
					state[4] = 150;
					exitHandled = 0;
				}
				if(entities[0][5] >= 256 && exitDirection != 2 && exitDirection != 6 && climbing != 1)
					entities[0][33] = 0;
				if(weaponSprite != 0)
				{
					entities[weaponSprite][4] = entities[0][4] + 8;
					entities[weaponSprite][5] = entities[0][5];
					if(state[24] == 8)
						entities[weaponSprite][5] = entities[0][5] - 40;
				}
				if(entities[0][33] <= 0)
				{
					setSoftKeys("", "");
					clearSprite(state[78]);
					state[78] = 0;
					state[12] = 0;
					if(weaponSprite != 0)
					{
						attackCharge = 0;
						clearSprite(weaponSprite);
					}
					if(state[22] == 0)
					{
						stopSound();
						if(entities[0][5] < 240)
							spawnSprite((short)(entities[0][4] + 2 + 8), (short)(entities[0][5] + 2 - 8), 2, 0, 160);
						else
							playSound(34, 1);
						lastAction = 999;
						if(state[30] == 1 && state[8] >= 0)
							state[8]--;
					}
					state[22]++;
					if(state[22] >= 30)
					{
						state[10] = (exitFlags[2] & 0xff) - 1;
						pushState(220);
						state[7] = 0;
						state[37] = 0;
						return;
					}
				}
				if(state[64] != 0)
				{
					state[64]--;
					byte tileLeft = tileTypes[0xff & mapData[(entities[0][5] / 16 + 2) * state[53] + (entities[0][4] - 2) / 16 + 2]];
					byte tileCenter = tileTypes[0xff & mapData[(entities[0][5] / 16 + 2) * state[53] + entities[0][4] / 16 + 1]];
					if(state[64] == 0 && (tileLeft == 1 || tileCenter == 1 || tileLeft == 5 || tileCenter == 5 || tileLeft == 6 || tileCenter == 6 || tileLeft == 11 && state[129] == 1 || tileCenter == 11 && state[129] == 1 || tileLeft == 12 && state[130] == 1 || tileCenter == 12 && state[130] == 1 || tileLeft == 13 && state[131] == 1 || tileCenter == 13 && state[131] == 1 || tileLeft == 14 && state[132] == 1 || tileCenter == 14 && state[132] == 1))
					{
						state[64] = 1;
						airborne = 1;
					}
				}
				if(state[11] != 0)
					state[11]--;
				if(state[17] == 0)
					updatePlayerFrame();
				if(state[25] != 0 || state[75] != 0)
					scrollView();
				state[25] = 0;
			} else
			{
				heldKeys &= 0xdfffffffffffffffL;
				state[69]--;
				if(state[69] == 0 && (mapData[0] & 0xff) != 240)
					setSoftKeys("", labels[200]);
			}
			if(state[19] < 4 && sectionLayer[(state[9] << 2) + state[19] + 1] != 9)
				state[19]++;
			else
				state[19] = 0;
			if(state[10] == 88 || state[10] == 23 || state[10] == 25)
			{
				if(state[10] == 23 || state[10] == 25)
				{
					if(state[83] == 0)
						state[82] += 4;
					else
						state[82] -= 4;
					if(state[82] == 80 || state[82] == 0)
						state[83] = ~state[83];
				}
				if(state[10] == 88)
				{
					if(state[83] == 0)
						state[82] += 4;
					else
						state[82] -= 4;
					if(state[82] == 64 || state[82] == 0)
						state[83] = ~state[83];
					if(entities[0][4] > 256 && entities[0][5] > 192)
						entities[0][33] = 0;
				}
			}
		} else
		{
			if(fireTimer != 0)
			{
				if(entities[0][33] == 20)
					fireTimer = 0;
				else
				{
					fireTimer--;
					entities[0][33]++;
				}
				if(fireTimer == 0)
					stopMusicIfPlaying();
			}
			if(healTimer != 0)
			{
				healTimer--;
				ammo[state[24]] += 4;
				if(ammo[state[24]] > 80)
					ammo[state[24]] = 80;
				if(healTimer == 0)
					stopMusicIfPlaying();
			}
		}
		setClipRect(graphics, 0, 0, 240, 240);
		if(!deviceModel.substring(4).equals(""))
		{
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 240, 240);
			if(state[10] != 88 && state[10] != 23 && state[10] != 25)
			{
				if(state[43] == 1)
				{
					setColor(graphics, 0, 0, 0);
					fillRect(graphics, 0, 0, 240, 240);
				} else
				if(state[43] == 2)
				{
					setColor(graphics, 255, 255, 255);
					fillRect(graphics, 0, 0, 240, 240);
				} else
				if(state[43] == 3)
				{
					setColor(graphics, 255, 0, 0);
					fillRect(graphics, 0, 0, 240, 240);
				} else
				{
					for(int row = 0; row < 15; row++)
					{
						for(int col = 0; col < 17; col++)
							drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, row << 4, tintTile(sectionLayer[(state[9] << 2) + state[19]], mapData[(row + 4) * state[53] + col + 1 + state[55] / 16] & 0xff));

					}

				}
			} else
			{
				setClipRect(graphics, 0, 0, 240, 240);
				if(state[10] == 23 || state[10] == 25)
				{
					setColor(graphics, 48, 176, 240);
					fillRect(graphics, 0, 0, 240, 120);
					for(int row = 0; row < 15; row++)
					{
						for(int col = 0; col < 17; col++)
							if(row < 8)
								drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, (row << 4) + state[82], tintTile(sectionLayer[(state[9] << 2) + state[19]], mapData[(row + 4) * state[53] + col + 1 + state[55] / 16] & 0xff));
							else
								drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, row << 4, tintTile(sectionLayer[(state[9] << 2) + state[19]], mapData[(row + 4) * state[53] + col + 1 + state[55] / 16] & 0xff));

					}

				}
				if(state[10] == 88)
				{
					setClipRect(graphics, 0, 0, 240, 240);
					setColor(graphics, 56, 184, 248);
					fillRect(graphics, 0, 0, 240, 120);
					for(int row = -4; row < 15; row++)
					{
						for(int col = 0; col < 17; col++)
							if(row < 12)
							{
								if(row < 0)
									drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, (row << 4) + state[82], tintTile(sectionLayer[(state[9] << 2) + state[19]], mapData[(row + 8) * state[53] + col + 1 + state[55] / 16] & 0xff));
								else
									drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, (row << 4) + state[82], tintTile(sectionLayer[(state[9] << 2) + state[19]], mapData[(row + 4) * state[53] + col + 1 + state[55] / 16] & 0xff));
							} else
							{
								drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, row << 4, tintTile(sectionLayer[(state[9] << 2) + state[19]], mapData[(row + 4) * state[53] + col + 1 + state[55] / 16] & 0xff));
							}

					}

				}
			}
		} else
		if(state[10] != 88 && state[10] != 23 && state[10] != 25)
		{
			if(state[43] == 1)
			{
				setColor(graphics, 0, 0, 0);
				fillRect(graphics, 0, 0, 240, 240);
			} else
			if(state[43] == 2)
			{
				setColor(graphics, 255, 255, 255);
				fillRect(graphics, 0, 0, 240, 240);
			} else
			if(state[43] == 3)
			{
				setColor(graphics, 255, 0, 0);
				fillRect(graphics, 0, 0, 240, 240);
			} else
			{
				drawImageAt(graphics, backgrounds[sectionLayer[(state[9] << 2) + state[19]]], 0 - state[55] % 272 - 8, 0);
				drawImageAt(graphics, backgrounds[sectionLayer[(state[9] << 2) + state[19]]], 272 - state[55] % 272 - 8, 0);
			}
		} else
		{
			setClipRect(graphics, 0, 0, 240, 240);
			if(state[10] == 23 || state[10] == 25)
			{
				setColor(graphics, 48, 176, 240);
				fillRect(graphics, 0, 0, 240, 120);
				drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, state[82]);
				drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, state[82]);
				setClipRect(graphics, 0, 128, 240, 112);
				drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, 0);
				drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, 0);
			}
			if(state[10] == 88)
			{
				setClipRect(graphics, 0, 0, 240, 240);
				setColor(graphics, 56, 184, 248);
				fillRect(graphics, 0, 0, 240, 120);
				drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, 0);
				drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, 0);
				drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, state[82]);
				drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, state[82]);
				setClipRect(graphics, 0, 192, 240, 48);
				drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, 0);
				drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, 0);
			}
		}
		if(state[50] == 60 || state[50] == 58 || state[50] == 56)
		{
			setClipRect(graphics, 0, 0, 240, 240);
			setColor(graphics, 255, 255, 255);
			fillRect(graphics, 0, 0, 240, 240);
		}
		if(state[50] > 0)
			state[50]--;
		setClipRect(graphics, 0, 0, 240, 240);
		drawObjects();
		if(state[69] != 0 && state[69] % 8 != 0)
			drawCenteredText(graphics, 112, labels[181]);
		if((mapData[0] & 0xff) == 240 && state[38] == 0 && state[4] != 100)
			attackCharge = 0;
		setClipRect(graphics, 0, 0, 240, 240);
		if(state[159] == 0)
		{
			setColor(graphics, 255, 255, 255);
			graphics.drawRect(16, 214, 82, 9);
			setColor(graphics, 0, 0, 0);
			graphics.fillRect(17, 215, 81, 8);
			setColor(graphics, 255, 255, 255);
			graphics.drawRect(16, 228, 82, 9);
			setColor(graphics, 0, 0, 0);
			graphics.fillRect(17, 229, 81, 8);
			switch(state[24])
			{
			case 0: // '\0'
				setColor(graphics, 255, 231, 165);
				break;

			case 1: // '\001'
				setColor(graphics, 0, 115, 239);
				break;

			case 2: // '\002'
				setColor(graphics, 191, 0, 191);
				break;

			case 3: // '\003'
				setColor(graphics, 63, 191, 255);
				break;

			case 4: // '\004'
				setColor(graphics, 131, 211, 19);
				break;

			case 5: // '\005'
				setColor(graphics, 219, 43, 0);
				break;

			case 6: // '\006'
				setColor(graphics, 188, 188, 188);
				break;

			case 7: // '\007'
				setColor(graphics, 219, 43, 0);
				break;

			case 8: // '\b'
				setColor(graphics, 255, 119, 99);
				break;

			case 9: // '\t'
				setColor(graphics, 219, 43, 0);
				break;

			case 10: // '\n'
				setColor(graphics, 139, 115, 0);
				break;

			case 11: // '\013'
				setColor(graphics, 219, 43, 0);
				break;

			case 12: // '\f'
				setColor(graphics, 117, 117, 117);
				break;

			case 13: // '\r'
				setColor(graphics, 219, 43, 0);
				break;
			}
			if(state[24] != 0)
			{
				for(int n = 0; n < (ammo[state[24]] + 1) / 4; n++)
					graphics.fillRect(18 + (n << 2), 230, 3, 6);

			} else
			{
				if(attackCharge != 21 || state[19] % 2 == 0)
				{
					for(int n = 0; n < attackCharge; n++)
					{
						setClipRect(graphics, 17, 229, 81, 8);
						graphics.fillRect(18 + (n << 2), 230, 6, 6);
					}

				}
				setClipRect(graphics, 0, 0, 240, 240);
				setColor(graphics, 0, 0, 0);
				graphics.fillRect(97, 229, 1, 8);
			}
			setColor(graphics, 255, 231, 165);
			for(int n = 0; n < entities[0][33]; n++)
				graphics.fillRect(18 + (n << 2), 216, 3, 6);

			setColor(graphics, 255, 255, 255);
			for(int n = 0; n < entities[0][33]; n++)
				graphics.fillRect(18 + (n << 2), 218, 3, 2);

			if(state[104] > 0 && (mapData[0] & 0xff) == 240 && state[38] > 0)
			{
				setColor(graphics, 255, 255, 255);
				graphics.drawRect(136, 214, 82, 9);
				setColor(graphics, 0, 0, 0);
				graphics.fillRect(137, 215, 81, 8);
				for(int n = 0; n < state[38]; n++)
				{
					pickColor:
					{
						useRed:
						switch(state[9])
						{
						case 0: // '\0'
							setColor(graphics, 255, 255, 0);
							break pickColor;

						case 1: // '\001'
							setColor(graphics, 0, 255, 0);
							break pickColor;

						case 2: // '\002'
							setColor(graphics, 160, 60, 0);
							break pickColor;

						case 3: // '\003'
							setColor(graphics, 0, 0, 255);
							if(state[10] == 56)
								break;
							break pickColor;

						case 4: // '\004'
							setColor(graphics, 128, 128, 128);
							break pickColor;

						case 5: // '\005'
							setColor(graphics, 0, 255, 255);
							break pickColor;

						case 6: // '\006'
							setColor(graphics, 255, 100, 0);
							break pickColor;

						case 7: // '\007'
							setColor(graphics, 255, 0, 255);
							break pickColor;

						case 8: // '\b'
						case 9: // '\t'
						case 10: // '\n'
						case 11: // '\013'
						case 12: // '\f'
						case 13: // '\r'
						case 14: // '\016'
						case 15: // '\017'
							switch(state[10])
							{
							case 58: // ':'
							case 168:
								setColor(graphics, 255, 255, 0);
								break pickColor;

							case 59: // ';'
							case 169:
								setColor(graphics, 0, 255, 0);
								break pickColor;

							case 60: // '<'
							case 170:
								setColor(graphics, 160, 60, 0);
								break pickColor;

							case 61: // '='
							case 171:
								setColor(graphics, 0, 0, 255);
								break pickColor;

							case 62: // '>'
							case 172:
								setColor(graphics, 128, 128, 128);
								break pickColor;

							case 63: // '?'
							case 173:
								setColor(graphics, 0, 255, 255);
								break pickColor;

							case 64: // '@'
							case 174:
								setColor(graphics, 255, 100, 0);
								break pickColor;

							case 65: // 'A'
							case 175:
								setColor(graphics, 255, 0, 255);
								break pickColor;

							default:
								break useRed;
							}

						default:
							break pickColor;
						}
						setColor(graphics, 255, 0, 0);
					}
					for(n = 0; n < state[38]; n++)
						graphics.fillRect(138 + (n << 2), 216, 3, 6);
				}

			}
		} else
		{
			setColor(graphics, 0, 0, 0);
			graphics.fillRect(0, 184, 256, 56);
		}
		graphics.setColor(0xffffff);
		if(state[150] != 0)
		{
			graphics.setFont(smallFont);
			graphics.drawString(labels[state[150]], state[151], state[152], Graphics.LEFT | Graphics.TOP);
		}
		if(state[153] != 0)
		{
			graphics.setFont(smallFont);
			graphics.drawString(labels[state[153]], state[151], state[152] + graphics.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
		}
		if(state[156] != 0)
		{
			graphics.setFont(smallFont);
			graphics.drawString(labels[state[156]], state[151], state[152] + (graphics.getFont().getHeight() << 1), Graphics.LEFT | Graphics.TOP);
		}
		if(state[4] != 20 && state[4] != 110 || state[17] != 0 || isKeyHeld(keyWeapon) != 0 && isKeyHeld(61) != 0 || entities[0][33] <= 0 || state[69] != 0 || state[12] != 0 || state[84] != 0 || ((mapData[0] & 0xff) != 240 || state[38] <= 0) && (mapData[0] & 0xff) == 240)
		{
			if(isKeyHeld(60) == 0 && state[69] == 0 && state[29] == 0 && (state[28] == 0 || state[4] == 110) && state[17] == 0 && entities[0][33] > 0 && state[12] == 0 && state[84] == 0 && ((mapData[0] & 0xff) == 240 && state[38] > 0 || (mapData[0] & 0xff) != 240))
			{
				heldKeys = 0L;
				pushState(180);
				state[6] = state[5];
				state[23] = 0;
				state[7] = 0;
				return;
			}
			heldKeys = (heldKeys &= 0xefffffffffffffffL) & 0xdfffffffffffffffL;
			if(state[30] == 1)
			{
				if(saveSlots[0] < 100)
					drawTitleText(graphics, 4, "00000000");
				else
				if(saveSlots[0] < 1000)
					drawTitleText(graphics, 4, (new StringBuffer("00000")).append(saveSlots[0]).toString());
				else
				if(saveSlots[0] < 10000)
					drawTitleText(graphics, 4, (new StringBuffer("0000")).append(saveSlots[0]).toString());
				else
				if(saveSlots[0] < 100000)
					drawTitleText(graphics, 4, (new StringBuffer("000")).append(saveSlots[0]).toString());
				else
				if(saveSlots[0] < 1000000)
					drawTitleText(graphics, 4, (new StringBuffer("00")).append(saveSlots[0]).toString());
				else
				if(saveSlots[0] < 10000000)
					drawTitleText(graphics, 4, (new StringBuffer("0")).append(saveSlots[0]).toString());
				else
					drawTitleText(graphics, 4, (new StringBuffer()).append(saveSlots[0]).toString());
			}
			if(state[10] == 163 && entities[0][4] == 80 && entities[0][5] == 64)
			{
				state[81] = 3;
				animTick = 0;
				updatePlayerFrame();
				state[4] = 140;
				state[29] = 0;
			}
			if(state[10] == 167)
			{
				int entered = 0;
				if(Math.abs(entities[0][4] - 24) <= 4)
				{
					if(entities[0][5] == 80 && blockedFlags[6] == 0)
					{
						state[10] = 174;
						entered = 1;
					}
					if(entities[0][5] == 144 && blockedFlags[4] == 0)
					{
						state[10] = 172;
						entered = 1;
					}
					if(entities[0][5] == 208 && blockedFlags[2] == 0)
					{
						state[10] = 170;
						entered = 1;
					}
				}
				if(Math.abs(entities[0][4] - 104) <= 4 && entities[0][5] == 208 && blockedFlags[1] == 0)
				{
					state[10] = 169;
					entered = 1;
				}
				if(Math.abs(entities[0][4] - 136) <= 4 && entities[0][5] == 208 && blockedFlags[5] == 0)
				{
					state[10] = 173;
					entered = 1;
				}
				if(Math.abs(entities[0][4] - 216) <= 4)
				{
					if(entities[0][5] == 80 && blockedFlags[3] == 0)
					{
						state[10] = 171;
						entered = 1;
					}
					if(entities[0][5] == 144 && blockedFlags[0] == 0)
					{
						state[10] = 168;
						entered = 1;
					}
					if(entities[0][5] == 208 && blockedFlags[7] == 0)
					{
						state[10] = 175;
						entered = 1;
					}
				}
				if(entered == 1)
				{
					state[81] = 4;
					animTick = 0;
					updatePlayerFrame();
					state[4] = 140;
					state[29] = 0;
					loadImage(24 + (state[10] - 168));
				}
			}
			if(state[104] == 0 && state[10] >= 168 && state[10] <= 175 && Math.abs(entities[0][4] - 24) <= 4 && entities[0][5] == 192)
			{
				clearImage(24 + (state[10] - 168));
				state[81] = 5;
				animTick = 0;
				updatePlayerFrame();
				state[10] = 167;
				state[4] = 140;
				state[29] = 0;
				entities[0][33] = 20;
				if(blockedFlags[0] == 1 && blockedFlags[1] == 1 && blockedFlags[2] == 1 && blockedFlags[3] == 1 && blockedFlags[4] == 1 && blockedFlags[5] == 1 && blockedFlags[6] == 1 && blockedFlags[7] == 1)
					state[10] = 176;
				state[175] = 0;
				setSoftKeys("", labels[200]);
			}
			if(state[10] == 176 && entities[0][4] == 120 && entities[0][5] == 80)
			{
				state[10] = 177;
				state[81] = 6;
				animTick = 0;
				updatePlayerFrame();
				state[4] = 140;
				state[29] = 0;
			}
			if(freezeEnemies == 1)
			{
				for(int slot = 0; slot < 256; slot++)
				{
					if(classify(entities[slot][0]) == 0 && binData[entities[slot][37] * 26 + 25] == 1)
					{
						entities[slot][36] = 60;
						for(int other = 0; other < 256; other++)
							if(entities[other][44] == slot || entities[other][45] == slot)
								entities[other][36] = 60;

					}
				}

				state[50] = 60;
				state[11] = 5;
			}
			if(state[24] == 7 && state[78] != 0 && entities[0][33] != 0)
			{
				hitCounter++;
				if(hitCounter == 2)
				{
					ammo[7]--;
					if(ammo[7] == 0)
					{
						spawnSprite((short)(entities[state[78]][4] + 2), (short)(entities[state[78]][5] + 2), 165, 0, 160);
						clearSprite(state[78]);
						state[78] = 0;
					}
					hitCounter = 0;
				}
			}
			if(state[24] == 9 && state[77] != 0 && entities[0][33] != 0)
			{
				hitCounter++;
				if(hitCounter == 2)
				{
					ammo[9]--;
					if(ammo[9] == 0)
					{
						spawnSprite((short)(entities[state[68]][4] + 2), (short)(entities[state[68]][5] + 2), 165, 0, 160);
						clearSprite(state[68]);
						state[77] = 0;
					}
					hitCounter = 0;
				}
			}
			if(mode == 1)
			{
				if(isKeyHeld(KEY_NUM5) == 0)
				{
					heldKeys = 0L;
					state[51] = ~state[51];
				}
				if(state[51] != 0)
				{
					drawLinkText(graphics, 0, 0, "MUTEKI");
					for(int weapon = 1; weapon < 14; weapon++)
						ammo[weapon] = 80;

				}
				if(isKeyHeld(KEY_STAR) == 0)
				{
					entities[0][33] = 0;
					saveSlots[0] += 100;
				}
			}
			state[48]++;
			if(state[48] == 24)
				state[48] = 0;
			if(refireDelay != 0)
				refireDelay--;
			return;
		}
		for(int slot = 0; slot < 256; slot++)
			if(classify(entities[slot][0]) == 1)
				clearSprite(slot);

		if(state[68] != 0)
			clearSprite(state[68]);
		heldKeys = 0L;
		pushState(80);
		state[7] = 0;
		attackCharge = 0;
		playSound(48, 1);
	}

   // Clears the per-room state and loads the room reached through the current exit.
   private final void changeRoom() {
      state[51] = 0;
      stopMusicIfPlaying();
      try {
         // Waits 300 ms after stopping the music and before the reload, and any interrupt is
         // ignored.
         Thread.sleep(300L);
      } catch (Exception e1) {
      }

      state[82] = 0;
      state[83] = 0;
      state[50] = 0;
      state[35] = 0;
      state[28] = 0;
      state[120] = 0;
      state[17] = 0;
      state[12] = 0;
      // attackCharge is cleared only when a weapon sprite was still set. weaponSprite is then always
      // reset to zero.
      if (this.weaponSprite != 0) {
         this.attackCharge = 0;
      }

      this.weaponSprite = 0;

      int value;
      // Wipes state entries 100 to 499 on every room change. Values kept across rooms must live
      // below index 100 or at 500 and above.
      for(value = 100; value < 500; ++value) {
         this.state[value] = 0;
      }

      if (this.exitHandled == 0) {
         this.state[81] = 0;
         // Takes the old scroll offset off the player's x before the room changes, so
         // entities[0][4] is relative to the room origin while the new map loads.
         this.entities[0][4] -= this.state[55];
         // Saves the previous values of state[53], state[55] and state[10] into 60, 61 and 59
         // before they are overwritten. Later code reads state[59] as the room to return to.
         this.state[60] = this.state[53];
         this.state[61] = this.state[55];
         this.state[59] = this.state[10];
         // exitFlags is indexed by exitDirection - 1, so exitDirection must be 1 or more here. The
         // byte is masked to 0..255 and then reduced by one to give the room number, so a stored 0
         // gives room -1.
         this.state[10] = (this.exitFlags[this.exitDirection - 1] & 255) - 1;
         this.loadMap(this.state[10]);
         System.gc();
         // The offset is carried over only when moving to a lower-numbered room, and never from
         // rooms 12, 40 or 58. Otherwise state[55] starts at zero.
         if (this.state[59] > this.state[10]) {
            if (this.state[53] > 18 && this.state[59] != 12 && this.state[59] != 40 && this.state[59] != 58) {
               // Shift binds looser than minus, so this is (state[53] - 18) * 16. For example,
               // state[53] = 20 gives 32, and that amount is added back to the player's x below.
               this.state[55] = this.state[53] - 18 << 4;
               this.entities[0][4] += this.state[55];
            } else {
               this.state[55] = 0;
            }
         } else {
            this.state[55] = 0;
         }

         this.exitHandled = 1;
      }

      // Places the player at the entry edge according to the exit taken. Exits 1 and 5 put y at
      // 240, exits 2 and 6 put y at 16, exit 3 puts x at 224 and exit 4 puts x at 0.
      if (this.exitDirection == 1 || this.exitDirection == 5) {
         this.entities[0][5] = 240;
         this.state[36] = 0;
      }

      if (this.exitDirection == 2 || this.exitDirection == 6) {
         this.entities[0][5] = 16;
      }

      if (this.exitDirection == 3) {
         this.entities[0][4] = 224;
      }

      if (this.exitDirection == 4) {
         this.entities[0][4] = 0;
      }

      this.exitDirection = 0;
      this.state[4] = 20;
      // The entity table is rebuilt only after the player position has been set. Tiles are drawn
      // after that.
      this.buildEntityTable();
      if (this.state[10] == 41) {
         loadTriTintImage(6, 4, 5, 6, 219, 43, 0, 255, 119, 99, 255, 191, 179);
      }

      drawTiles();
      // A map whose first byte is 240 opens a scripted screen. Soft keys are blanked, state 100 is
      // pushed, and room 182 plays sound 18 while other rooms play sound 17.
      if ((this.mapData[0] & 255) == 240) {
         setSoftKeys("", "");
         this.state[27] = 1;
         this.state[82] = 0;
         this.pushState(100);
         if (this.state[10] == 182) {
            this.playSound(18, 0);
         } else {
            this.playSound(17, 0);
         }

         heldKeys = 0L;
      }

      this.state[67] = 0;
      if (this.state[78] == 0) {
         this.state[68] = 0;
      }

      // Clamps jumpIndex when the new room's step table for jumpState is shorter.
      if (this.jumpIndex >= this.frameSteps[this.jumpState].length) {
         this.jumpIndex = this.frameSteps[this.jumpState].length - 1;
      }

   }

   // Draws the stage-end screen and handles its choices.
   private final void updateStageEnd() {

      String[] powerNames = new String[]{"\u73af\u5708\u98de\u9556", "\u6f5c\u6c34\u5bfc\u5f39", "\u9ab7\u9ac5\u969c\u788d", "\u6cd5\u8001\u5c04\u51fb", "\u505c\u6b62\u95ea\u5149", "\u96e8\u6c34\u5954\u6d41", "\u94c1\u5934\u70b8\u5f39", "\u5783\u573e\u7c89\u788e"};
      // state[7] == 0 marks the first call for this screen. Setup runs once, then state[7] becomes
      // 1 or more, so later calls skip straight to drawing.
      if (this.state[7] == 0) {
         this.clearImage(22);
         this.clearImage(23);
         this.loadImage(4);
         this.state[43] = 0;
         this.state[51] = 0;
         this.state[29] = 0;
         this.state[28] = 0;
         this.state[84] = 0;
         this.stopSound();
         heldKeys = 0L;
         this.state[17] = 0;
         System.gc();
         this.loadPlayerImage(0);

         for(int i = 1; i < 14; ++i) {
            this.ammo[i] = 80;
         }

         this.state[37] = 0;
         setClipRect(this.layerGraphics[0], 0, 0, 240, 240);
         // state[4] == 120 takes the power-gain path. It loads room 185 and places the player at x
         // = 300. state[7] then counts frames, and text and tints are keyed to that count.
         if (this.state[4] == 120) {
            this.loadImage(40);
            this.loadTriTintImage(40, 1, 2, 3, 49, 27, 143, 0, 115, 239, 0, 235, 219);
            this.state[10] = 185;
            this.state[55] = 0;
            this.loadMap(this.state[10]);
            this.drawTiles();
            this.entities[0][4] = 300;
            this.buildEntityTable();
            this.playSound(23, 0);

            // Runs scripts 1 to 199 once with scriptJumped and commandCount zeroed and scriptRunning
            // set, so the first frame is drawn before state[7] starts advancing.
            for(int i = 1; i < 200; ++i) {
               this.commandCount = 0;
               this.scriptJumped = 0;
               this.scriptRunning = 1;
               this.runScript(i);
            }
            this.drawImageAt( this.graphics, this.backgrounds[0], -8, 0);
            this.drawObjects();
            this.state[7] = 1;
            setSoftKeys("", "");
            heldKeys = 0L;
            return;
         }

         this.state[59] = this.state[10];
         this.state[10] = 195;
         this.state[55] = 0;

         this.loadMap(this.state[10]);
         this.drawTiles();
         this.buildEntityTable();

         // A non-negative state[8] shows the two-choice menu. A negative value shows the
         // final-score screen instead.
         if (this.state[8] >= 0) {

            this.drawCenteredText(this.layerGraphics[0], 48, this.labels[187]);
            this.drawLinkText(this.layerGraphics[0], 80, 80, this.labels[188]);
            if (this.state[30] == 1) {
               // When state[30] is 1, image 1 is tinted gray before the first label is drawn and
               // restored to white before the second.
               this.loadTintedImage(1, 2, 128, 128, 128);
            }

            this.drawLinkText(this.layerGraphics[0], 80, 101, this.labels[189]);
            if (this.state[30] == 1) {
               this.loadTintedImage(1, 2, 255, 255, 255);
            }

         } else {
            this.drawCenteredText(this.layerGraphics[0], 76, this.labels[192]);
				this.drawLinkText(this.layerGraphics[0], 48, 184, this.labels[190]);
				this.drawBottomText(this.layerGraphics[0], 154, 184,new StringBuffer().append(this.saveSlots[0]).toString());
         }

         this.state[7] = 1;
         setSoftKeys("", "");
         heldKeys = 0L;
      }

      for(int i = 1; i < 200; ++i) {
         this.commandCount = 0;
         this.scriptJumped = 0;
         this.scriptRunning = 1;
         this.runScript(i);
      }

      this.drawImageAt(this.graphics, this.backgrounds[0], -8, 0);
      this.drawObjects();
      if (this.state[43] == 1) {
         this.graphics.setColor( 0, 0, 0);
         this.fillRect( this.graphics, 0, 0, 240, 240);
      } else if (this.state[43] == 2) {
         this.graphics.setColor( 255, 255, 255);
         this.fillRect(this.graphics, 0, 0, 240, 240);
      } else if (this.state[43] == 3) {
         this.graphics.setColor( 255, 0, 0);
            this.fillRect(this.graphics, 0, 0, 240, 240);
      }

      if (this.state[4] == 120) {
         this.state[37] = 1;
         ++this.state[7];

         // Frames 20 to 99 show the label and the name at powerNames[state[9]], so state[9] must
         // be 0 to 7 in this path.
         if (this.state[7] >= 20 && this.state[7] < 100) {
            this.drawLinkText(this.graphics, 112, 80, this.labels[183]);
            this.drawLinkText(this.graphics, 112, 96, powerNames[this.state[9]]);
         }

         if (this.state[7] >= 70 && this.state[7] < 100) {
            // From frame 70 to 99, even frames apply the tint for the gained power. Odd frames
            // before 80 apply the base tint, which makes the sprite flash.
            if (this.state[7] % 2 == 0) {
               switch(this.state[9]) {
               case 0:
                  this.loadTriTintImage(40, 1, 2, 3, 67, 47, 0, 139, 115, 0, 255, 231, 163);
                  break;
               case 1:
                  this.loadTriTintImage(40, 1, 2, 3, 39, 27, 143, 0, 115, 239, 255, 255, 255);
                  break;
               case 2:
                  this.loadTriTintImage(40, 1, 2, 3, 0, 131, 139, 63, 161, 255, 159, 255, 243);
                  break;
               case 3:
                  this.loadTriTintImage(40, 1, 2, 3, 219, 43, 0, 255, 119, 99, 255, 191, 179);
                  break;
               case 4:
                  this.loadTriTintImage(40, 1, 2, 3, 143, 0, 119, 191, 0, 191, 255, 255, 255);
                  break;
               case 5:
                  this.loadTriTintImage(40, 1, 2, 3, 0, 151, 0, 131, 211, 19, 171, 231, 255);
                  break;
               case 6:
                  this.loadTriTintImage(40, 1, 2, 3, 167, 0, 0, 219, 43, 0, 188, 188, 188);
                  break;
               case 7:
                  this.loadTriTintImage(40, 1, 2, 3, 117, 117, 117, 188, 188, 188, 255, 255, 255);
               }
            } else if (this.state[7] < 80) {
               this.loadTriTintImage(40, 1, 2, 3, 49, 27, 143, 0, 115, 239, 0, 235, 219);
            }
         }

         if (this.state[7] >= 120) {
            this.drawLinkText(this.graphics, 112, 80, this.labels[183]);
            if (this.state[9] == 5) {
               this.drawLinkText(this.graphics, 112, 96, this.labels[57]);
               this.drawLinkText(this.graphics, 128, 112, this.labels[184]);
            } else {
               this.drawLinkText(this.graphics, 112, 96, this.labels[58]);
               this.drawLinkText(this.graphics, 128, 112, this.labels[184]);
            }
         }

         // At frame 100, state[170] is set to 1. It is cleared again only on the score-screen
         // exit.
         if (this.state[7] == 100) {
            this.state[170] = 1;
         }
      } else {
         if (this.state[8] >= 0) {
            // Each press toggles state[37] between choice 0 and choice 1 and resets the timer.
            // Both halves of the condition test the same keys, so state[30] does not change the
            // result.
            if ((isKeyHeld(this.keyUp) == 0 || isKeyHeld(this.keyDown) == 0 || isKeyHeld(this.keyUp2) == 0 || isKeyHeld(this.keyDown2) == 0) && this.state[30] != 1 || (isKeyHeld(this.keyUp) == 0 || isKeyHeld(this.keyDown) == 0 || isKeyHeld(this.keyUp2) == 0 || isKeyHeld(this.keyDown2) == 0) && this.state[30] == 1) {
               heldKeys = 0L;
               if (this.state[37] == 0) {
                  this.state[37] = 1;
               } else {
                  this.state[37] =0;
               }

               this.playSound(27, 1);
            }

            if (this.state[37] == 0) {
               this.drawSprite(this.graphics, 1, 8, 8, 64, 85, 243);
            }

            if (this.state[37] == 1) {
               this.drawSprite(this.graphics, 1, 8, 8, 64, 106, 243);
            }

            this.drawSprite(this.graphics, 2, 16, 16, 150, 182, 106);
            if (this.state[30] != 1) {
               this.drawSprite(this.layerGraphics[0], 1, 8, 8, 184, 184, 238);
            } else {
               this.drawBottomText(this.layerGraphics[0], 119, 184, new StringBuffer().append(this.saveSlots[0]).toString());
			   this.drawLinkText(this.layerGraphics[0], 48, 184, "\u5f97\u5206\uff1a");
               if (this.state[8] > 9) {
                  this.drawLeftText(this.layerGraphics[0], 184, 184, new StringBuffer().append(this.state[8]).toString());
               } else {
                  this.drawLinkText(this.layerGraphics[0], 184, 184, "0");
                  this.drawLeftText(this.layerGraphics[0], 192, 184, new StringBuffer().append(this.state[8]).toString());
               }
            }
         }
      }

      // This confirm branch is entered by key 8, by the keyAttack key, or automatically in the
      // power path. The automatic case triggers at frame 100, or at frame 160 when state[9] is 5
      // or 6.
      if ( isKeyHeld(FIRE) == 0 || isKeyHeld(this.keyAttack) == 0  ||  this.state[4] == 120 && (this.state[7] == 100 && this.state[9] != 5 && this.state[9] != 6 || this.state[7] == 160 && (this.state[9] == 5 || this.state[9] == 6))) {
         heldKeys = 0L;
         if (this.state[8] < 0) {

            // On the score screen the saved score is recorded and state 5 is pushed. On the
            // devices named here the MIDlet is destroyed at this point.
            this.insertScore(this.saveSlots[0]);
            this.state[7] = 0;
            this.pushState(5);
            this.playSound(28, 1);
            if (this.deviceModel.equals("V802SH") || this.deviceModel.equals("V902SH")) {
               this.midlet.notifyDestroyed();
            }

            this.state[170] = 0;

            try {
               Thread.sleep(500L);
            } catch (Exception e1) {
            }

            this.clearImage(6);
            this.loadImage(22);
            this.loadImage(23);
            return;
         }

         this.state[17] = 0;
         // Choice 0 returns to the room saved in state[59]. The player x is taken from the low 12
         // bits of startPos[0].
         if (this.state[37] == 0) {
            this.pushState(70);
            this.state[7] = 0;
            this.resetStageState();
            this.spriteFrames[0][7] = 0;
            this.loadPlayerImage(0);
            this.state[10] = this.state[59];
            this.buildEntityTable();
            this.loadMap(this.state[10]);
            this.entities[0][4] = this.startPos[0] & 4095;
            this.state[7] = 0;
            this.playSound(28, 1);
            this.loadImage(22);
            this.loadImage(23);

            try {
               Thread.sleep(500L);
            } catch (Exception e1) {
            }
         }

         // Because && binds tighter than ||, state[4] == 120 enters this block on its own. The
         // block below has the same right-hand side, but pushState(50) here has already changed
         // state[4], so only one of them runs.
         if (this.state[37] == 1 && this.state[30] != 1 && this.state[4] == 220 || this.state[4] == 120) {
            // state[37] is set to 4 when state[62] is 0, but it is reset to 0 a few lines later in
            // the same block.
            if (this.state[62] == 0) {
               this.state[37] = 4;
            }

            if (this.state[4] != 120) {
               this.playSound(28, 1);

               try {
                  Thread.sleep(500L);
               } catch (Exception e1) {
               }
            }

            this.pushState(50);
            this.state[7] = 0;
            this.entities[0][33] = 20;
            this.state[37] = 0;
            this.clearImage(40);
            this.loadImage(22);
            this.loadImage(23);
            System.gc();
         }

         if (this.state[37] == 1 && this.state[30] == 1 && this.state[4] == 220 || this.state[4] == 120) {
            if (this.state[62] == 0) {
               this.state[37] = 4;
            }

            if (this.state[4] != 120) {
               this.playSound(28, 1);

               try {
                  Thread.sleep(500L);
               } catch (Exception e1) {
               }
            }

            this.pushState(50);
            this.state[7] = 0;
            this.entities[0][33] = 20;
            this.state[37] = 0;
            this.clearImage(40);
            this.loadImage(22);
            this.loadImage(23);
            System.gc();
         }
      }

   }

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
                if (this.isKeyHeld(UP) == 0 || this.isKeyHeld(DOWN) == 0) {
                    heldKeys = 0;
                    this.state[7] = ~this.state[7];
                }
                // Unless both keys 8 and 60 report non-zero, the dialog closes: selection 0 goes
                // to mode 6, and any other selection resets state[7] and goes to mode 5.
                if ((this.isKeyHeld(FIRE) != 0) && (this.isKeyHeld(60) != 0)) {
                    return;
                }
                if (this.state[7] == 0) {
                    heldKeys = 0;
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
                    this.loadImage(0x2A);
                    this.state[10] = 187;
                    this.loadMap(this.state[10]);
                    this.state[55] = 0;
                    this.entities[0][4] = 0;
                    this.entities[0][5] = 0;
                    this.buildEntityTable();
                    this.drawTiles();
                    System.gc();
                    this.loadPlayerImage(0);
                    this.stopSound();
                    this.entities[0][34] = 0;
                    this.state[9] = 0x24;
                }
                if (this.state[4] == 205) {
                    this.state[52] = 80;
                    this.clearImage(6);
                    this.clearImage(3);
                    this.clearImage(0x27);
                    this.loadImage(0x2B);
                    this.loadImage(0x2C);
                    this.loadImage(0x30);
                    this.state[10] = 189;
                    this.loadMap(this.state[10]);
                    // Parsing groups this as (state[53] - 18) << 4, so the scroll moves to 18
                    // tiles before the map width, in pixels. For example, a width of 40 gives 22 *
                    // 16 = 352.
                    this.state[55] = this.state[53] - 18 << 4;
                    this.entities[0][4] = this.entities[0][4] + (120 + this.state[55]);
                    this.entities[0][5] = 0;
                    this.buildEntityTable();
                    this.spriteFrames[0][7] = 14;
                    this.drawTiles();
                    System.gc();
                    this.loadPlayerImage(0);
                    this.stopSound();
                    this.entities[0][34] = 0;
                    this.playSound(0, 1);
                    this.idleTicks = 0;
                    heldKeys = 0;
                }
                if (this.state[4] == 210) {
                    // When all 16 slots are already used, the random value from randomInt(15) is
                    // kept as the choice. Otherwise the code keeps drawing values until it finds a
                    // free slot and marks it used. A slot is therefore not repeated until all 16
                    // have been used.
                    int r = this.randomInt(15);
                    int i = 0;
                    while ((i < 16) && (this.galleryUnlocks[i] != 0)) {
                        ++i;
                    }
                    if (i != 16) {
                        while (true) {
                            r = this.randomInt(16);
                            if (this.galleryUnlocks[r] == 0) {
                                break;
                            }
                        }
                        this.galleryUnlocks[r] = 1;
                        this.state[23] = r;
                    } else {
                        this.state[23] = r;
                    }
                    // The chosen value offsets both the image index starting at 0x31 and the
                    // sprite index starting at 0x23. With 16 choices the highest image index is
                    // 0x40, which is the last entry of the 65-entry image array.
                    this.loadImage(0x31 + this.state[23]);
                    this.saveRecord(0x23 + this.state[23], 1);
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
                heldKeys = 0;
            }
            if (this.state[4] == 210) {
                setClipRect(this.graphics, 0, 0, 240, 240);
                drawImageAt(graphics, this.images[0x31 + this.state[23]], 0, 0);
                if (heldKeys != 0) {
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
                    // Each script index 1..199 runs with scriptJumped, commandCount and scriptRunning
                    // reset, so one script's position does not carry over into the next.
                    for (int r = 1; r < 200; r++) {
                        this.commandCount = 0;
                        this.scriptJumped = 0;
                        this.scriptRunning = 1;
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
                    if ((this.isKeyHeld(FIRE) == 0) || (this.isKeyHeld(this.keyAttack) == 0)) {
                        heldKeys = 0;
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
                            this.insertScore(this.saveSlots[0]);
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
                    if (this.isKeyHeld(UP) == 0 || this.isKeyHeld(DOWN) == 0) {
                        heldKeys = 0;
                        // The cursor on this two-line dialog wraps, so it only takes the values 0
                        // and 1.
                        ++this.state[30];
                        if (this.state[30] >= 2) {
                            this.state[30] = 0;
                        }
                    }
                    if ((this.isKeyHeld(FIRE) == 0) && (this.state[30] != 0)) {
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
                        if (this.isKeyHeld(61) == 0 || this.isKeyHeld(FIRE) == 0) {
                            heldKeys = 0;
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
                            heldKeys = 0;
                            this.state[37] = 0;
                            this.state[33] = 0;
                            this.setSoftKeys("主菜单", "");
                            return;
                        } else if (this.isKeyHeld(61) == 0 || this.isKeyHeld(FIRE) == 0) {
                            heldKeys = 0;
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
                        if (this.isKeyHeld(UP) == 0 || this.isKeyHeld(DOWN) == 0) {
                            heldKeys = 0;
                            ++this.state[37];
                            if (this.state[37] >= 2) {
                                this.state[37] = 0;
                            }
                        }
                        if (this.isKeyHeld(FIRE) == 0) {
                            heldKeys = 0;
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
                    if (this.isKeyHeld(UP) == 0 || this.isKeyHeld(DOWN) == 0) {
                        heldKeys = 0;
                        ++this.state[30];
                        if (this.state[30] == 2) {
                            this.state[30] = 0;
                        }
                    }
                    if (this.isKeyHeld(FIRE) == 0) {
                        heldKeys = 0;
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
                    if (this.isKeyHeld(FIRE) != 0) {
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
    private final void loadPlayerImage(int paletteIndex) {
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
            this.imageBytes[68] = (byte) paletteValues[paletteIndex * 6];
            this.imageBytes[69] = (byte) paletteValues[paletteIndex * 6 + 1];
            this.imageBytes[70] = (byte) paletteValues[paletteIndex * 6 + 2];
            this.imageBytes[65] = (byte) paletteValues[paletteIndex * 6 + 3];
            this.imageBytes[66] = (byte) paletteValues[paletteIndex * 6 + 4];
            this.imageBytes[67] = (byte) paletteValues[paletteIndex * 6 + 5];
            // The 50 bytes starting at offset 37 are copied out, patched with the appended
            // checksum, and written back over the same range, so the checksum covers the bytes
            // changed just above; without it the patched image would no longer decode.
            byteArrayOutputStream.write(this.imageBytes, 37, 50);
            // Only the first 46 of the 50 copied bytes are passed as the length, which leaves four
            // bytes at the end for the value appendCrc adds.
            this.decodedBytes = this.crc.appendCrc(byteArrayOutputStream.toByteArray(), 46);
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
            if (slot == this.weaponSprite) {
                this.weaponSprite = 0;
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

    // Returns 1 when the hit box of entity "other" overlaps entity "index"; entity 0 uses a fixed player box.
    private final int checkCollision(int index, int other)
    {
        // Each hit box is position (4, 5) plus offset (16, 17), spanning width 18 and height 19.
        // An all-zero box on "other" never collides.
        int otherLeft=entities[other][4]+entities[other][16];
        int otherRight=entities[other][4]+entities[other][16]+entities[other][18];
        int otherTop=entities[other][5]+entities[other][17];
        int otherBottom=entities[other][5]+entities[other][17]+entities[other][19];
        int left=entities[index][4]+entities[index][16];
        int right=entities[index][4]+entities[index][16]+entities[index][18];
        int top=entities[index][5]+entities[index][17];
        int bottom=entities[index][5]+entities[index][17]+entities[index][19];
        if(otherLeft==0&&otherRight==0&&otherTop==0&&otherBottom==0)
            return 0;
        if(index==0)
        {
            // The player box is fixed at 12x24 pixels, sitting above its feet at y. It is 8 pixels
            // shorter when state[64] is set.
            int playerLeft=entities[index][4]+2;
            int playerRight=entities[index][4]+14;
            int playerTop=entities[index][5]-24;
            int playerBottom=entities[index][5]-1;
            if(state[64]!=0)
                playerTop+=8;
            if(otherLeft<=playerRight&&otherRight>=playerLeft&&otherTop<=playerBottom&&otherBottom>=playerTop)
                return 1;
        }
        else
        {
            // The first check mixes the x fields of "index" with the y fields of "other" before
            // the edges are compared.
            if(entities[index][16]==0&&entities[index][18]==0&&entities[other][17]==0&&entities[other][19]==0)
                return 0;
            if(otherLeft<=right&&otherRight>=left&&otherTop<=bottom&&otherBottom>=top)
                return 1;
        }
        return 0;
    }

    private final void checkTrigger()
    {
    if(((mapData[0]&0xFF)==240||(mapData[0]&0xFF)==241)&&
       state[104]==0&&state[4]!=140)
    {

       updatePlayerFrame();
       // Trigger ids 168..175 only set their blockedFlags slot (0..7) and skip the state change
       // below.
       if(state[10]>=168&&state[10]<=175)
       {
              blockedFlags[state[10]-168]=1;
          return;
          }
       state[4]=140;
       state[29]=0;
       // Index 0 is the player, so the loop clears only the other sprites whose binData record (26
       // bytes each) has a positive second byte.
       for(int i=1;i<state[15];i++)
        if(binData[entities[i][37]*26+1]>0)
                    clearSprite(i);
        }
    }

    private final int isPassable(int mapIdx)
    {
        if(tileTypes[mapData[mapIdx]&0xFF]!=2
           &&tileTypes[mapData[mapIdx]&0xFF]!=3)
          return 1;
          return 0;
    }

    private final int isFree(int x, int y)
    {
        // This uses the same tile addressing as moveVertical. Type 4 tiles and raw value 255 both
        // block.
        if(tileTypes[mapData[(y/16+4)*state[53]+x/16+1]&0xFF]==4)
            return 0;
        if((mapData[(y/16+4)*state[53]+x/16+1]&0xFF)==255)
            return(0);
        return(1);
    }

    private final void updatePlayerFrame()
    {
    // state[77] = 1 freezes the frame entirely. Any other nonzero value picks only the standing
    // frame.
    if(state[77]==1)
        return;
    int i;
    i=entities[0][0];
    if(entities[0][35]>0xf)
        return;
    if(state[77]!=0)
    {
    spriteFrames[i][7]=0;
    if(state[11]!=0)
    spriteFrames[i][7]=4;
    return;
    }
    else
    if(state[64]!=0&&climbing==0)
    {
    spriteFrames[i][7]=6;
    return;
    }

    if(state[24]==11)
    {
        if(state[120]==1&&state[121]!=2)
        {
                spriteFrames[i][7]=23;
                return;
        }
        else if(state[120]==2||
                state[121]==2||state[120]==3
                )
        {
            spriteFrames[i][7]=19;
            if(state[11]!=0)
            spriteFrames[i][7]=20;
            return;
        }
    }
    if(climbing==1)
    {
       spriteFrames[i][7]=11;
       if(animTick%3==0||animTick%4==0)
        spriteFrames[i][7]=57;
       if(state[11]!=0)
        {spriteFrames[i][7]=12;
        if(state[11]!=0&&(state[24]==4||state[24]==8||state[24]==13))
            spriteFrames[i][7]=18;
        }
        return;
        }
    if(state[36]!=0)
    {
       spriteFrames[i][7]=9;
       if(state[11]!=0)
        spriteFrames[i][7]=10;
            if(state[11]!=0&&(state[24]==4||state[24]==8||state[24]==13))
            spriteFrames[i][7]=17;
       animTick=0;
       }
    else
    {
       // Leaving a jump or fall frame (9, 10, 23, 24) plays the landing sound and restarts the
       // walk cycle.
       if(spriteFrames[i][7]==9||spriteFrames[i][7]==10||
          spriteFrames[i][7]==23||spriteFrames[i][7]==24)
       {
           playSound(30,1);
           animTick=0;
       }
       // Ticks not listed keep the previous frame, so each pose holds for several ticks.
       switch(animTick)
       {
    case 0:spriteFrames[i][7]=0;
       if(state[11]!=0)
        spriteFrames[i][7]=4;
           break;
    case 1:spriteFrames[i][7]=15;
       if(state[11]!=0)
        spriteFrames[i][7]=4;
           break;
    case 3:spriteFrames[i][7]=1;
       if(state[11]!=0)
        spriteFrames[i][7]=5;
           break;
    case 6:spriteFrames[i][7]=2;
       if(state[11]!=0)
        spriteFrames[i][7]=8;
           break;
    case 9:spriteFrames[i][7]=1;
       if(state[11]!=0)
        spriteFrames[i][7]=5;
           break;
    case 12:spriteFrames[i][7]=3;
       if(state[11]!=0)
        spriteFrames[i][7]=7;
           break;
       }
       if(state[11]!=0&&(state[24]==4||state[24]==8||state[24]==13))
           spriteFrames[i][7]=16;
    }
    if(state[25]!=0)
      {
      animTick++;
      // The walk counter wraps from 15 back to 3, so frames 0 and 15 appear only at the start of a
      // walk.
      if(animTick>14)
          animTick=3;
      }
    }
    private final int moveVertical()
    {
        int obs = 0;
        int x = entities[0][4];
        int y = entities[0][5];
        int i;
        // This keeps jumpIndex on the last entry of the gravity row.
        if(jumpIndex>=frameSteps[jumpState].length)
            jumpIndex=frameSteps[jumpState].length-1;
    // When x is not a multiple of 16 the player straddles two tile columns, so sl also samples the
    // column to the right (offset i=1).
    if(x%16!=0)
            i=1;
     else
         i=0;
         if(x<-16)
                 x=16;
       byte sr,sl;
       // Tile index layout: row = (pixel y / 16) + 4 and column = (pixel x / 16) + 1, with
       // state[53] as the row stride. For example, with x=40, y=100 and a fall step of 6, the row
       // is 106/16+4 = 10 and the column is 40/16+1 = 3.
       sr=tileTypes[mapData[((y+frameSteps[jumpState][jumpIndex])/16+4)*state[53]+x/16+1]&0xFF];
       sl=tileTypes[mapData[((y+frameSteps[jumpState][jumpIndex])/16+4)*state[53]+x/16+1+i]&0xFF];
        if(climbing==0&&state[69]==0)
        {
            for(i=1;i<state[15];i++)
            {
            if(entities[i][0]==0)
                continue;

            if((entities[i][43]&0x40)==0)
                continue;
            // The platform test compares the player's 4..12 pixel span against the entity's
            // centre-based width (field 11, offset by field 13). It only lands when this step's
            // fall reaches the platform top at y+field 17, and never while the player is within
            // the top 8 pixels.
            if(entities[0][4]+4<=entities[i][4]+entities[i][11]/2
               +entities[i][13]
               &&entities[0][4]+12>=entities[i][4]-entities[i][11]/2
               +entities[i][13]
               &&entities[0][5]-16<=entities[i][5]+entities[i][17]
               &&entities[0][5]+frameSteps[jumpState][jumpIndex]>=entities[i][5]+entities[i][17]
               &&entities[0][5]>8)
       {
       state[36]=0;
               // This snaps the player's feet onto the platform top before any of the ride,
               // counter or jump-reset logic below runs.
               entities[0][5]=(short)(entities[i][5]+entities[i][17]);
       if(state[68]==i&&state[36]==0&&state[67]==0
           &&state[24]==9&&state[77]==0)
        {state[77]=i;
        entities[0][4]=entities[i][4]-8;}
        if(entities[i][0]==167||entities[i][0]==169)
            {jumpState=1;heldKeys|=1L<<keyJump;state[67]=i;
            ammo[5]-=8;airborne=0;}

            switchKind(i,28);
            if(entities[i][7]!=0&&entities[i][36]==0)
            state[25]+=entities[i][7];
            jumpIndex=0;
            // On a platform whose field 8 is zero, with aimCounter at 2, jumping resumes at the
            // last gravity entry instead of the first.
            if(entities[i][8]==0&&aimCounter==2)
            jumpIndex=frameSteps[jumpState].length-1;
            if(aimCounter==0)
            aimCounter++;
            return(1);
            }
            }
           i=0;
          // Movement continues only while y is under 256 and neither sampled tile is a solid type
          // (1, 2, 4, 5, 6). Types 11 to 14 count as solid only while their switch in
          // state[129..132] is set.
          if(y<256&&sr!=1&&sl!=1&&sr!=2&&sl!=2
            &&sr!=4&&sl!=4&&sr!=5&&sl!=5
            &&sr!=6&&sl!=6
            &&(sr!=11||state[129]==0)
            &&(sl!=11||state[129]==0)
            &&(sr!=12||state[130]==0)
            &&(sl!=12||state[130]==0)
            &&(sr!=13||state[131]==0)
            &&(sl!=13||state[131]==0)
            &&(sr!=14||state[132]==0)
            &&(sl!=14||state[132]==0)
         )
            i=1;
            if(i==0)
        {
            obs=1;
        // On landing, y + step is floored to a multiple of 16. For example, 118 + 6 = 124 becomes
        // 112.
        entities[0][5]=(short)((entities[0][5]+frameSteps[jumpState][jumpIndex])/16<<4);
        heldKeys&=~(1L<<keyJump);
        if(((mapData[0]&0xFF)!=240||(mapData[0]&0xFF)==240&&state[38]!=0)
           &&!(entities[0][35]!=0
           &&(entities[0][5]<=240))
           )
           if(isFree(entities[0][4],entities[0][5])==0
        ||isFree(entities[0][4], entities[0][5]-8)==0
         ||isFree(entities[0][4]+12, entities[0][5])==0
         ||isFree(entities[0][4]+12, entities[0][5]-8)==0
         )
           entities[0][33]=0;
        }
            if(obs==0)
            return(0);
        if(entities[0][5]<248)
            state[36]=0;
         jumpIndex=0;
                 // A grounded landing restarts at the middle of the gravity row rather than at
                 // index 0.
                 if(state[36]==0)
           jumpIndex=frameSteps[jumpState].length/2;
            return(1);
        }
        state[36]=0;
        jumpIndex=0;
        return(1);
    }
    /**
     * The unsigned shift clears the sign bit, so the result stays in 0..n-1. n must be positive.
     */
    private final int randomInt(int n)
    {
        // Use logical right shift to ensure non-negative result
        return (random.nextInt() >>> 1) % n;
    }

    private final int spawnSprite(short x, short y, int type, int param, int rel)
    {
        int i=allocSprite(rel);
        // The slot from allocSprite is zeroed before type and position are set, so no earlier
        // sprite's fields carry over.
        for(int j=0;j< entities[i].length;j++)
        (entities[i])[j]=0;
        entities[i][0]= type;
        entities[i][3]= 0;
        entities[i][4]= x;
        entities[i][5]= y;
        return i;
    }

    private final void drawOutlinedText(Graphics canvas, int x, int y, String text)
    {
        setClipRect(canvas, 0, 0,
                         240,240);
        canvas.setColor(0,0,0);
        // The three black copies offset right, down and diagonally form a one-pixel shadow under
        // the white text drawn last.
        drawText(canvas,text, x+1, y+1);
        drawText(canvas,text, x, y+1);
        drawText(canvas,text, x+1, y);
        canvas.setColor(255, 255, 255);
        drawText(canvas,text, x, y);
    }

    private final void drawColoredOutlinedText(Graphics canvas, int x, int y, String text, int r, int g, int b)
    {
        setClipRect(canvas, 0, 0,
                         240,240);
        canvas.setColor(0,0,0);
        drawText(canvas,text, x+1, y+1);
        drawText(canvas,text, x, y+1);
        drawText(canvas,text, x+1, y);
        canvas.setColor(r, g, b);
        drawText(canvas,text, x, y);
    }

    private final void drawRightText(Graphics canvas, int x, int y, String text)
    {
        int len =  font.stringWidth(text);
        setClipRect(canvas, 0, 0,
                         240,240);
        canvas.setColor(0,0,0);
        // The x argument is unused. Text is right-aligned so its right edge sits at pixel 192.
        drawText(canvas,text, 192-len+1, y+1);
        drawText(canvas,text, 192-len, y+1);
        drawText(canvas,text, 192-len+1, y);
        canvas.setColor(255, 255, 255);
        drawText(canvas,text, 192-len, y);
    }

    private final void drawCenteredText(Graphics canvas, int y, String text)
    {

        // Set clip rectangle
        setClipRect(canvas, 0, 0, 240, 240);

        // Set text color (white)
        canvas.setColor(0xFFFFFF);

        // Set font
        canvas.setFont(smallFont);

        // Draw text
        canvas.drawString(text, getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
    }

    private final void drawLinkText(Graphics canvas, int x, int y, String text)
    {
        // Set clip rectangle
        setClipRect(canvas, 0, 0, 240, 240);

        // Set text color (red for the "more games" entry, else white)
        if(text.equals("\u66f4\u591a\u6e38\u620f")){
            canvas.setColor(0xFF0000);
        } else {
            canvas.setColor(0xFFFFFF);
        }

        // Set font
        canvas.setFont(smallFont);

        // Draw text
        canvas.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    private final void drawTitleText(Graphics canvas, int y, String text)
    {
        // Set clip rectangle
        setClipRect(canvas, 0, 0, 240, 240);

        // Set text color (white)
        canvas.setColor(0xFFFFFF);

        // Set font
        canvas.setFont(smallFont);

        // Draw text
        canvas.drawString(text, getWidth() / 2, 4, Graphics.HCENTER | Graphics.TOP);
    }

    private final void drawLeftText(Graphics canvas, int x, int y, String text)
    {
        // Set clip rectangle
        setClipRect(canvas, 0, 0, 240, 240);

        // Set text color (white)
        canvas.setColor(0xFFFFFF);

        // Set font
        canvas.setFont(smallFont);

        // Draw text
        canvas.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    private final void drawBottomText(Graphics canvas, int x, int y, String text)
    {
        // Set clip rectangle
        setClipRect(canvas, 0, 0, 240, 240);

        // Set text color (white)
        canvas.setColor(0xFFFFFF);

        // Set font
        canvas.setFont(smallFont);

        // Draw text
        canvas.drawString(text, x, 240-56, Graphics.LEFT | Graphics.TOP);
    }

    private final void drawCenteredLine(Graphics canvas, int y, String text)
    {
    // This centres across the 240-pixel width using the main font's measured width.
    drawOutlinedText(canvas, (240-font.stringWidth(text))/2,
                     y, text);
    }

    private final void drawImageRegion(
        Graphics graphics,
        Image imageSource,
        int x,
        int y,
        int srcX,
        int srcY,
        int width,
        int height)
    {
         graphics.drawRegion(imageSource, srcX, srcY, width, height, transform,x, y,0);
    }

    private final void drawMessageBox(Graphics canvas, String text)
    {
        setClipRect(canvas, 16, 0,
                 208, 240);
        canvas.setColor(255,255,255);
        canvas.setColor(0x646464);
        if(state[72]<64)
        {
        drawText(canvas, text, 16+1, 169);
        // The second copy is placed after the width of the current label plus a 12-pixel gap. Once
        // state[72] reaches 64 the pair scrolls left by state[72]-64.
        drawText(canvas, text, 16+1+font.stringWidth(labels[42+state[24]])+12, 169);
        canvas.setColor(255,255,255);
        drawText(canvas, text, 16, 168);
        drawText(canvas, text, 16+font.stringWidth(labels[42+state[24]])+12, 168);
        }
        else
        {
        drawText(canvas, text, 16+1-state[72]+64, 169);
        drawText(canvas, text, 16+1-state[72]+64+font.stringWidth(labels[42+state[24]])+12, 169);
        canvas.setColor(255,255,255);
        drawText(canvas, text, 16-state[72]+64, 168);
        drawText(canvas, text, 16-state[72]+64+font.stringWidth(labels[42+state[24]])+12, 168);
        }
    }

    private final void drawButtonPanel(Graphics canvas, int x, int y, int mode)
    {
    if(mode==0)
    {
        setClipRect(canvas, 0, 0,240,240);
        canvas.setColor(0,0,0);
        fillRect(canvas, x+8, y+8, 40, 40);
        drawSprite(canvas, 4, 16, 16, x, y, 2*33);
        drawSprite(canvas, 4, 16, 16, x+16, y, 2*33+1);
        drawSprite(canvas, 4, 16, 16, x+32, y, 2*33+2);
        drawSprite(canvas, 4, 16, 16, x+48, y, 2*33+3);
        drawSprite(canvas, 4, 16, 16, x, y+16, 60);
        drawSprite(canvas, 4, 16, 16, x, y+32, 61);
        drawSprite(canvas, 4, 16, 16, x+48, y+16,2*31);
        drawSprite(canvas, 4, 16, 16, x+48, y+32,2*31+1);
        drawSprite(canvas, 4, 16, 16, x, y+48, 2*35);
        drawSprite(canvas, 4, 16, 16, x+16, y+48, 2*35+1);
        drawSprite(canvas, 4, 16, 16, x+32, y+48, 2*36);
        drawSprite(canvas, 4, 16, 16, x+48, y+48, 2*36+1);
    }
    else
    {
        if(state[70]==1)
        {
        drawSprite(canvas, 4, 16, 16, x, y+8, 12);
        drawSprite(canvas, 4, 16, 16, x+16, y+8, 13);
        drawSprite(canvas, 4, 16, 16, x+32, y+8, 14);
        drawSprite(canvas, 4, 16, 16, x, y+8+32, 44);
        drawSprite(canvas, 4, 16, 16, x+16, y+8+32, 45);
        drawSprite(canvas, 4, 16, 16, x+32, y+8+32, 46);
        }
    }
    }

    private final void renderScene()
    {
        // Every frame first clears the whole 240x240 area to black, so the branches below only
        // paint over it; the solid-colour modes (state[43] 1, 2, 3) repaint the full screen again.
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 240);
        if(state[10]==88||state[10]==23||state[10]==25)
        {
            setClipRect(graphics, 0, 0,
                 240,240);
            if(state[10]==23||state[10]==25)
            {
            graphics.setColor(48,176,240);
            fillRect(graphics, 0, 0,
                240,120);
            for(int i=0;i<15;i++)
                for(int j=0;j<17;j++)
            {
                // The top eight rows scroll vertically by state[82], while lower rows stay fixed.
                // The 17 columns cover 240 pixels, offset half a tile left and by the horizontal
                // scroll state[55].
                if(i<8)
                drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,(i)*16+state[82],
                           tintTile(
                     sectionLayer[state[9]*4+state[19]], mapData[(i+4)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
                else
                drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,(i)*16,
                           tintTile(
                     sectionLayer[state[9]*4+state[19]], mapData[(i+4)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
                }
            }
            if(state[10]==88)
            {
            setClipRect(graphics, 0, 0,
                 240,240);
            graphics.setColor(56,184,248);
            fillRect(graphics, 0, 0,
                240,120);
            for(int i=-4;i<15;i++)
                for(int j=0;j<17;j++)
            {
                if(i<12)
                if(i<0)
                drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,(i)*16+state[82],
                           tintTile(
                     sectionLayer[state[9]*4+state[19]], mapData[(i+8)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
                else
                drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,(i)*16+state[82],
                           tintTile(
                     sectionLayer[state[9]*4+state[19]], mapData[(i+4)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
                else
                drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,(i)*16,
                           tintTile(
                     sectionLayer[state[9]*4+state[19]], mapData[(i+4)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
                }
            }

        }
        else
        if(state[43]==1)
        {
            graphics.setColor(0,0,0);
            fillRect(graphics, 0, 0,
                     240, 240);
        }
        else
        if(state[43]==2)
        {
            graphics.setColor(255,255,255);
            fillRect(graphics, 0, 0,
                     240, 240);
        }
        else
        if(state[43]==3)
        {
            graphics.setColor(255,0,0);
            fillRect(graphics, 0, 0,
                     240, 240);
        }
        else
        {
        for(int i=0;i<15;i++)
        for(int j=0;j<17;j++)
        {
        // This is the default view: 15 rows by 17 columns of tiles starting at map row 4, tinted
        // by the tileset chosen from state[9] and state[19].
        drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,i*16,
                   tintTile(
                     sectionLayer[state[9]*4+state[19]], mapData[(i+4)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
      }
    }
    }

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
        int tilesetId = tileSheet;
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
        return (1L << code & heldKeys) != 0L ? 0 : -1;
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
                if (transform == Sprite.TRANS_NONE) {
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
     *  {@code entities} and {@code spriteFrames}. */
    private final void resetStageState() {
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
        spriteFrames[0][7] = 0;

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
        int previousAction = lastAction;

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
        if (SoundPlayer.getMusicState() == Player.STARTED && delayFlag == 0
                && (lastAction == 18 || lastAction == 22)) {
            return;
        }

        /* ------------------------------------------------------- */
        /* 4. Do not repeat 55 while a player is started            */
        /* ------------------------------------------------------- */
        if (SoundPlayer.getMusicState() == Player.STARTED && previousAction == 55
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
                            if (times == 0) times = -1;
                            if (isSfx) {
                                SoundPlayer.stopSfx();
                                SoundPlayer.sfxPlayer = SoundPlayer.players[idx];
                                SoundPlayer.sfxPlayer.setLoopCount(times);
                                SoundPlayer.sfxPlayer.start();
                            } else {
                                SoundPlayer.musicPlayer = SoundPlayer.players[idx];
                                SoundPlayer.musicPlayer.setLoopCount(times);
                                SoundPlayer.musicPlayer.start();
                            }
                            break;
                        }
                        // states 6/7 — go through soundManager.play(idx) before start
                        case 6: case 7: {
                            if (times == 0) times = -1;
                            if (isSfx) {
                                // In states 6 and 7, an .awb effect is not interrupted while the
                                // current effect player is still started.
                                if (ext.equals(".awb")
                                        && SoundPlayer.sfxPlayer != null
                                        && SoundPlayer.sfxPlayer.getState()
                                        == Player.STARTED) {
                                    break;
                                }
                                SoundPlayer.stopSfx();
                                soundManager.play(idx);
                                SoundPlayer.sfxPlayer.setLoopCount(times);
                                SoundPlayer.sfxPlayer.start();
                            } else {
                                soundManager.play(idx);
                                SoundPlayer.musicPlayer.setLoopCount(times);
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

    /** Set the bit of the pressed key in {@code heldKeys};
     *  unmapped keys set bit 0. */
    protected final void keyPressed(int key) {
        if (key == 0) return;
        int i = 0;
        switch (key) {
            case KEY_NUM0:  i = KEY_NUM0; break;
            case KEY_NUM1:  i = KEY_NUM1; break;
            case KEY_NUM2:  i = KEY_NUM2; break;
            case KEY_NUM3:  i = KEY_NUM3; break;
            case KEY_NUM4:  i = KEY_NUM4; break;
            case KEY_NUM5:  i = KEY_NUM5; break;
            case KEY_NUM6:  i = KEY_NUM6; break;
            case KEY_NUM7:  i = KEY_NUM7; break;
            case KEY_NUM8:  i = KEY_NUM8; break;
            case KEY_NUM9:  i = KEY_NUM9; break;
            case KEY_STAR:  i = KEY_STAR; break;
            case KEY_POUND:  i = KEY_POUND; break;
            case -7:  i = 61; break;
            case -6:  i = 60; break;
            default:
                switch (getGameAction(key)) {
                    case DOWN: i = DOWN; break;
                    case UP: i = UP; break;
                    case LEFT: i = LEFT; break;
                    case RIGHT: i = RIGHT; break;
                    case FIRE: i = FIRE; break;
                }
        }
        // Key codes map to bit numbers up to 61, so they fit in the 64-bit mask. Digits 0-9, '*'
        // and '#' use their character codes, the soft keys -7 and -6 become 61 and 60, and game
        // actions keep their own values. Any other key sets bit 0.
        heldKeys |= 1L << i;
    }

    /** Clear the bit of the released key in {@code heldKeys};
     *  unmapped keys clear bit 0. */
    protected final void keyReleased(int key) {
        if (key == 0) return;
        int i = 0;
        switch (key) {
            case KEY_NUM0:  i = KEY_NUM0; break;
            case KEY_NUM1:  i = KEY_NUM1; break;
            case KEY_NUM2:  i = KEY_NUM2; break;
            case KEY_NUM3:  i = KEY_NUM3; break;
            case KEY_NUM4:  i = KEY_NUM4; break;
            case KEY_NUM5:  i = KEY_NUM5; break;
            case KEY_NUM6:  i = KEY_NUM6; break;
            case KEY_NUM7:  i = KEY_NUM7; break;
            case KEY_NUM8:  i = KEY_NUM8; break;
            case KEY_NUM9:  i = KEY_NUM9; break;
            case KEY_STAR:  i = KEY_STAR; break;
            case KEY_POUND:  i = KEY_POUND; break;
            case -7:  i = 61; break;
            case -6:  i = 60; break;
            default:
                switch (getGameAction(key)) {
                    case DOWN: i = DOWN; break;
                    case UP: i = UP; break;
                    case LEFT: i = LEFT; break;
                    case RIGHT: i = RIGHT; break;
                    case FIRE: i = FIRE; break;
                }
        }
        // This must mirror the mapping in keyPressed exactly, or a released key would leave its
        // bit set.
        heldKeys &= ~(1L << i);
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
    private final void loadImage(int j) {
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
            this.decodedBytes = this.crc.appendCrc(bo.toByteArray(), 52);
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
                this.decodedBytes = this.crc.appendCrc(bo.toByteArray(), 52);
                System.arraycopy(this.decodedBytes, 0,
                        this.imageBytes, 37, 56);
            } else {
                // Here the palette holds 14 entries: 4 type bytes, 42 data bytes and the CRC,
                // which is 50 bytes.
                bo.write(this.imageBytes, 37, 50);
                this.decodedBytes = this.crc.appendCrc(bo.toByteArray(), 46);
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
        graphics.fillRect(0, -50, getWidth(), 400);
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
            heldKeys = 0L;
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
        graphics.drawString("游戏暂停中", getWidth() >> 1,
                50, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("按5键继续",
                getWidth() >> 1, 80, Graphics.HCENTER | Graphics.TOP);

        if (isKeyHeld(KEY_NUM5) == 0) {
            try {
                // This blocks the calling thread for 3 s. The finally block still unpauses and
                // replays the sound if the sleep is interrupted.
                Thread.sleep(3000L);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            } finally {
                heldKeys = 0L;
                paused = false;
                playSound(pendingSound, pendingLoops);
            }
        }
    }

    // -- lifecycle -----------------------------------------------------------

    /** Called when the canvas is hidden: pauses the game
     *  (paused = true), releases all keys and stops the sound. */
    protected final void hideNotify() {
        // The paused flag makes this idempotent, so a second hide does not stop the sound again
        // or reset the counters.
        if (paused) return;
        // state[34] = 1 and paused = true put the game on the pause screen when it is shown
        // again.
        state[34] = 1;
        state[25] = 0;
        heldKeys = 0L;
        frameCount = 1;
        paused = true;
        stopSound();
    }
}
