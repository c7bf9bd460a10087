import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Game canvas: draws the item menu and the options screen and handles their keys.
final class GameCanvas extends Canvas implements Runnable {
    private int phase = 0;
    private String deviceModel = "V***N";
    private MIDlet midlet;
    private Image[] images = new Image[65];
    private int[] slots = new int[16];
    private int cooldown = 0;
    private int activeState;
    private int[] cursorPos = new int[2];
    private int num = 0;
    private Font font = Font.getFont(32, 0, 16);
    private Support support = new Support();
    private String[] messages = new String[1];
    private int counter = 0;
    private byte[][] frameSteps;
    private int[] cells;
    static long flags;
    public int[] state;
    private int keyUp;
    private int keyDown;
    private int keyLeft;
    private int keyRight;
    private int keyBack;
    private int keyFire;
    private int keyCancel;
    private int keyUpAlt;
    private int keyDownAlt;
    public int frameCount;
    private int[] ammo;
    private int[] saveSlots;
    private int[][] entities;
    private Image[] backgrounds;
    private Graphics graphics;
    private Graphics[] layerGraphics;
    private String[] labels;

    /**
     * Draws one frame of the item menu or options screen and handles this frame's keys. The layer
     * image is built only when state[7] is 0 or frameCount is non-zero. Otherwise only the overlay
     * and key handling run, so the static layer is not redrawn every frame.
     */
    private final void renderFrame() {
        // state[7] is 0 on entry to either screen. Setup here saves the current map in state[59]
        // and state[55] in state[74], so every exit path can call loadMap on the saved values.
        if (state[7] == 0 || frameCount != 0) {
            if (state[7] == 0) {
                if (state[4] == 180) {
                    stopSound();
                    loadResource(4);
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
                    int i = state[6];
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
                loadImage(0);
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
                        if (slots[z] != 0) {
                            break;
                        }
                    }
                    // cooldown is set to 1 only when at least one slot is non-zero. The up and
                    // down wrap logic below reads it to decide whether the extra entry at row 5
                    // can be selected.
                    if (z != 16) {
                        drawLinkText(layerGraphics[0], 64, 152, labels[193]);
                        cooldown = 1;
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
                flags = 0x0;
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
            if (isKeyHeld(1) == 0) {
                flags = 0;
                state[23]--;
                if (((state[30] == 1 && state[23] == 3)) || ((state[30] == 10 && state[23] == 3)) || ((state[30] == 11 && state[23] == 3))) {
                    state[23] = 2;
                }
                if ((state[23] == 5) && (state[30] == 1)) {
                    state[23]--;
                }
                // Wrapping above row 0 goes to the last valid row. That row depends on state[6],
                // the device model, cooldown and state[30].
                if (state[23] == -1) {
                    if (state[6] == 5) {
                        state[23] = 6;
                    } else {
                        state[23] = 5;
                    }
                    if (deviceModel.equals("V802SH") || deviceModel.equals("V902SH")) {
                        if (state[6] == 5) {
                            if (cooldown == 0) {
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
                    if (cooldown == 0) {
                        state[23] = 2;
                    } else {
                        state[23] = 3;
                    }
                }
                playSound(27, 1);
            }
            // Down wraps back to 0 past the last row. The checks that follow set that row using
            // the same conditions as the up key.
            if (isKeyHeld(6) == 0) {
                flags = 0;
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
                if (cooldown == 0) {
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
                if ((isKeyHeld(2) == 0) || (isKeyHeld(5) == 0) || (isKeyHeld(8) == 0) || (isKeyHeld(60) == 0)) {
                    if (state[23] == 0) {
                        if ((isKeyHeld(2) == 0)) {
                            state[31]--;
                            if (state[31] < 0) {
                                // Sound cycles 0 to 2 and wraps both ways. Setting it to 0 stops
                                // sound at once.
                                state[31] = 2;
                            }
                        }
                        if ((isKeyHeld(5) == 0) || (isKeyHeld(8) == 0) || (isKeyHeld(60) == 0)) {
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
                        flags = 0;
                    }
                    if (state[23] == 1) {
                        flags = 0;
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
            if ((isKeyHeld(8) == 0) || (isKeyHeld(60) == 0)) {
                flags = 0;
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
                        // Clears bit 60 of flags and keeps every other bit.
                        flags &= 0xefffffffffffffffL;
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
                        flags &= 0xefffffffffffffffL;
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
                    loadResource(0);
                    loadResource(2);
                    loadResource(3);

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

            loadImage2(2);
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
            loadImage2(0);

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
            if (isKeyHeld(8) == 0 || isKeyHeld(keyFire) == 0) {
                flags = 0;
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
                int i = state[23];
                System.gc();
                loadImage(i);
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

            // Back restores the item chosen on entry. keyCancel is ignored when it is mapped to
            // the same key as keyUp, so pressing up does not close the menu. Because && binds
            // tighter than ||, that check applies only to keyCancel.
            if (isKeyHeld(keyBack) == 0 || isKeyHeld(61) == 0 || isKeyHeld(keyCancel) == 0 && keyCancel != keyUp) {
                setSoftKeys("菜单", labels[200]);
                flags = 0;
                pushState(state[5]);
                state[24] = state[22];
                state[22] = 0;
                loadImage(state[24]);
                state[10] = state[59];
                state[55] = state[74];
                loadMap(state[10]);
                drawTiles();
                updateTileRow();
                return;
            }
            if (isKeyHeld(keyUp) == 0 || isKeyHeld(keyUpAlt) == 0) {
                flags = 0;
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
                // nearest owned slot. It falls back to slot 0, which is always selectable.
                if ((state[46] & (long)(1 << state[24])) == 0) {
                    int j;
                    for (j = state[24]; j >= 0; j -= 2) {
                        if (((state[46] & (long)(1 << j)) != 0) || (j == 0)) {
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

            if (isKeyHeld(keyDown) == 0 || isKeyHeld(keyDownAlt) == 0) {
                flags = 0;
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
                flags = 0;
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
                flags = 0;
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
}
