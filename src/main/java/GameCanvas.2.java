import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// MIDP canvas that draws the game screens.
final class GameCanvas extends Canvas implements Runnable {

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
			if (splashImage != null) {
				graphics.drawImage(splashImage, width >> 1, height >> 1, 3);
			}
		} else {
			graphics.translate(width / 2 - 240 / 2 - graphics.getTranslateX(),
					height / 2 - 240 / 2 - graphics.getTranslateY());
		}
		// Re-centres the fixed 240-pixel-high play area vertically; on the splash screen this
		// applies even though only the vertical offset was not set above.
		graphics.translate(0, getHeight() / 2 - 240 / 2 - graphics.getTranslateY());
		graphics.setFont(font);
		if (finished) {
			drawPauseScreen();
			return;
		}
		// state[7] acts as a per-screen "initialised" flag: 0 means the screen still has to build
		// its view on the next paint.
		switch (state[4]) {
			case 5:   renderScreen();break;
			case 6:   drawExitMenu();break;
			case 7:
				aboutPage.paint(graphics);
				setSoftKeys("", "返回");
				// isKeyHeld returns 0 when the key is down; clearing latch right after each
				// accepted key lets the next press register.
				if (isKeyHeld(1) == 0) {
					latch = 0L;
					// Scrolling is clamped to 0..maxScroll, so holding a key at either end leaves
					// the page still.
					aboutPage.scrollPos = --aboutPage.scrollPos < 0 ? 0 : aboutPage.scrollPos;
				} else if (isKeyHeld(6) == 0) {
					latch = 0L;
					aboutPage.scrollPos = ++aboutPage.scrollPos > aboutPage.maxScroll ? aboutPage.maxScroll : aboutPage.scrollPos;
				} else if (isKeyHeld(61) == 0) {
					latch = 0L;
					state[4] = 5;
					aboutPage.scrollPos = 0;
					setSoftKeys("确定", "退出");
				}
				break;
			case 20: case 70: case 100: case 110: case 130:
			case 140: case 145: case 190: updateGame();break;
			case 50:  updateFrame();break;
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
					loadImage2(24 + state[9]);
					// Stage palettes start at row state[9] + 1, since row 0 is the default set;
					// stage 2, for example, reads entries 27..35. This tint is used only while the
					// title map is drawn, before row 0 is restored below.
					load(4, 10, 5, 4, palette[(state[9] + 1) * 9], palette[(state[9] + 1) * 9 + 1],
							palette[(state[9] + 1) * 9 + 2], palette[(state[9] + 1) * 9 + 3], palette[(state[9] + 1) * 9 + 4],
							palette[(state[9] + 1) * 9 + 5], palette[(state[9] + 1) * 9 + 6], palette[(state[9] + 1) * 9 + 7],
							palette[(state[9] + 1) * 9 + 8]);
					state[10] = 172 + 12;
					loadMap(state[10]);
					drawMap();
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
					load(4, 10, 5, 4, palette[0], palette[1], palette[2], palette[3], palette[4], palette[5],
							palette[6], palette[7], palette[8]);
					setSoftKeys("", "");
					state[7] = 1;
					state[22] = 0;
					cooldown = 0;
					setClipRect(viewGraph[0], 0, 0, 256, 240);
					viewGraph[0].setColor(0, 115, 239);
					fillRect(viewGraph[0], 0, 72, 256, 80);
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
						drawCenteredText(graphics, 130, labels2[state[9]]);
						for (int step = 1; step < 200; step++) {
							offsetY = 0;
							offsetX = 0;
							drawFlag = 1;
							runScript(step);
						}
						drawObjects();
						if (isKeyHeld(8) == 0) {
							latch = 0L;
							// Setting the counter to 89 skips the intro: the increment below
							// brings it to 90, so the next paint takes the load branch.
							state[22] = 90 - 1;
						}
						state[22]++;
					} else {
						// The load order matters: the intro image is cleared and garbage collected
						// before the stage image and map are loaded, so both are never held at
						// once.
						resetState2();
						flags2[0][7] = 0;
						state[7] = 0;
						pushState(70);
						clearImage(4);
						System.gc();
						loadImage(0);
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
							// stageOffset moves the starting map only in debug mode.
							state[10] += stageOffset;
						}
						buildEntityTable();
						loadMap(state[10]);
						loadLayer(6, musicId);
						System.gc();
						// Takes the low 8 bits of limits[0], so values up to 255 pass through
						// unchanged.
						entities[0][4] = (short)(limits[0] & 255);
						stopSound();
					}
				}
				break;
			case 80: case 180: drawMenu();break;
			case 120: case 220: renderFrame2();break;
			case 150: resetState();break;
			case 170: drawOptionsMenu();break;
			case 200: case 205: case 210: case 250:
			case 270: case 280: case 290: case 295: case 500: drawScreen();break;
			case 300: loadStep();break;
			case 400: case 450:
				if (state[4] == 400) {
					if (state[7] == 0) {
						state[10] = 196; //Map value
						state[55] = 0;
						loadMap(state[10]);
						setSoftKeys(labels[21], "");
						drawMap();
						drawLinkText(viewGraph[0], 100, 40, labels[193]);
						// Two columns of eight: slots 0..7 on the left at x 48 and slots 8..15 on
						// the right at x 128, one row every 16 pixels from y 56.
						for (int row = 0; row < 8; row++) {
							if (slots[row] == 1) {
								drawLinkText(viewGraph[0], 48, 56 + (row << 4), labels[row + 238]);
							} else {
								drawLinkText(viewGraph[0], 48, 56 + (row << 4), "---------");
							}
							if (slots[row + 8] == 1) {
								drawLinkText(viewGraph[0], 128, 56 + (row << 4), labels[row + 238 + 8]);
							} else {
								drawLinkText(viewGraph[0], 128, 56 + (row << 4), "---------");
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
					if (isKeyHeld(8) == 0 && slots[state[23]] == 1) {
						state[4] = 450;
						loadImage2(49 + state[23]);
						setSoftKeys(labels[203], "");
						state[22] = 0;
						state[19] = random(5);
						state[11] = 0;
					}
					if (isKeyHeld(60) == 0) {
						state[4] = 180;
						state[7] = 0;
					}
					// In debug mode key 35 marks all 16 slots as available and forces the list to
					// be redrawn.
					if (mode == 1 && isKeyHeld(35) == 0) {
						for (int slot = 0; slot < 16; slot++) {
							slots[slot] = 1;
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
				// The latch is cleared on every gallery frame, whichever key was handled.
				latch = 0L;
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
				if (isKeyHeld(8) == 0) {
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
		if (!softLeft.equals(" ")) {
			graphics.setColor(255, 255, 255);
			graphics.setFont(smallFont);
			graphics.drawString(softLeft, 1, getHeight() - 1 - graphics.getTranslateY(), Graphics.BOTTOM | Graphics.LEFT);
		}
		if (!softRight.equals(" ")) {
			graphics.setColor(255, 255, 255);
			graphics.setFont(smallFont);
			graphics.drawString(softRight, getWidth() - 1, getHeight() - 1 - graphics.getTranslateY(), Graphics.BOTTOM | Graphics.RIGHT);
		}
		state[34] = 0;
	}

	private int mode = 0; // 1 enables the debug shortcuts
	private String tag = "V***N";
	private MIDlet midlet;
	private Image[] images = new Image[65];
	private int[] imageState = new int[65];
	private int[] slots = new int[16];
	private int counter = 0;
	private int storedValue;
	private int extraValue;
	private int pendingValue = 0;
	private Font font = Font.getFont(32, 0, 16);
	private GameHelper helper = new GameHelper();
	private String[] messages = new String[1];
	private int stageOffset = 0;
	private String[] labels2;
	private int[] table;
	static long latch;
	public int[] state;
	private int cooldown;
	private int keyUp;
	private int keyDown;
	private int keyLeft;
	private int keyRight;
	public int frameCount;
	private int drawFlag;
	private int offsetX;
	private int offsetY;
	private int musicId;
	private int[][] entities;
	private byte[][] flags2;
	private Image[] backgrounds;
	private Graphics graphics;
	private Graphics[] viewGraph;
	private short[] limits;
	private String[] labels;
	private Image splashImage;
	private static AboutPage aboutPage;
	private final Font smallFont;
	private boolean finished;
	private String softLeft;
	private String softRight;

}
