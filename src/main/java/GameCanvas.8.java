import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that runs the menu, the options screen and the attract demo as one state machine.
 * state[7] picks the screen, state[18] is an input cooldown in frames and state[19] counts idle
 * frames.
 */
final class GameCanvas extends Canvas implements Runnable
{
    private int mode=0;

    private String deviceModel = "V***N";

    
    private MIDlet midlet;
    private Image[] images = new Image[65];
    private int blockCount;

    private int phase = 0;

    private Font font = Font.getFont(0x20, 0, 0x10);

    private ChecksumAppender helper = new ChecksumAppender();
    private String[] messages = new String[1];

    private int[] buffer;

    static long flags = 0;

    public int[] state;
    private int attackCharge;

    // Key codes resolved from the configured bindings
    private int keyUp;
    private int keyDown;
    private int keyLeft;
    private int keyRight;
    private int keyWeapon;
    private int keyAttack;
    private int keyJump;
    private int keyUp2;
    private int keyDown2;
    public int frameCount;
    private int[] saveSlots;
    private int[] optionIndices;
    private int[] savedIndices;
    private int drawFlag;
    private int offsetX;
    private int offsetY;
    private int[][] entities;
    private Image[] backgrounds;
    
    private Graphics graphics;
    private Graphics[] layerGraphics;
    private String[] labels;


    private final Font smallFont;
    /**
     * Draws and updates one frame. state[7] of 0 rebuilds the main menu, 10, 100 and 200 are menu
     * pages, and 500 and above is the demo. isKeyHeld returning 0 is treated as a press
     * throughout.
     */
    private final void renderScreen()
    {
        // Any pending input in flags resets the idle counter, so the demo cannot start while keys
        // are being used.
        if (flags != 0L) {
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
                // Runs scripts 1 to 199 every frame. The offsets and drawFlag are reset before
                // each script so one script's values do not carry into the next.
                for (int i = 1; i < 200; i++) {
                    offsetY = 0;
                    offsetX = 0;
                    drawFlag = 1;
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
                if (isKeyHeld(8) == 0) {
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
            
            resetState();
            flags = 0L;
            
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

                // Clears only the top bit of flags, leaving the other bits set.
                flags &= 0xEFFFFFFFFFFFFFFFL;
                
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
            if (isKeyHeld(1) == 0) {
                flags = 0L;
                
                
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
            if (isKeyHeld(6) == 0) {
                playSound(27, 1);
                flags = 0L;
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
            if ((isKeyHeld(8) == 0) || (isKeyHeld(60) == 0)) {
                flags = 0L;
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
            if (isKeyHeld(1) == 0) {
                
                
                state[18] = 3;
                state[37]--;
                // The selection wraps between 0 and 9 in both directions.
                if (state[37] == -1) {
                    
                    
                    state[37] = 9;
                } 
                
                playSound(27, 1);
            } 
            if (isKeyHeld(6) == 0) {
                state[18] = 3;
                state[37]++;
                if (state[37] == 10) {
                    state[37] = 0;
                } 
                
                playSound(27, 1);
            } 
            // Left and right cycle the binding through 0 to 17 with wrap. Row 0 has no binding, so
            // it is excluded.
            if ((isKeyHeld(2) == 0) && (state[37] != 0)) {
                state[18] = 3;
                optionIndices[state[37] - 1]--;
                if (optionIndices[state[37] - 1] == -1) {
                    
                    
                    optionIndices[state[37] - 1] = 17;
                } 
                
                playSound(27, 1);
            } 
            if ((isKeyHeld(5) == 0 || isKeyHeld(8) == 0) && (state[37] != 0)) {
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
        if ((isKeyHeld(8) == 0) && (state[37] == 0)) {
            flags = 0;
            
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
                // buffer maps a key-name index to a device key code, so every index used here must
                // stay within buffer's length.
                keyUp = buffer[optionIndices[2]];
                
                
                keyDown = buffer[optionIndices[3]];
                keyLeft = buffer[optionIndices[4]];
                keyRight = buffer[optionIndices[5]];
                keyWeapon = buffer[optionIndices[6]];
                keyAttack = buffer[optionIndices[7]];
                keyJump = buffer[optionIndices[8]];
                keyUp2 = buffer[optionIndices[0]];
                keyDown2 = buffer[optionIndices[1]];
                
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
            
            flags = 0L;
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
}
