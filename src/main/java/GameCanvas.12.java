import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameCanvas extends Canvas implements Runnable {
   private String deviceModel = "V***N";
   private MIDlet midlet;
   private Image[] images = new Image[65];
   private int[] imageIds = new int[65];
   private int[] slots = new int[16];
   private int blockCount;
   private int phase = 0;
   private Font font = Font.getFont(32, 0, 16);
   private ChecksumAppender helper = new ChecksumAppender();
   private String[] messages = new String[1];
   private int tick = 0;
   private byte[][] frameSteps;
   private int jumpState;
   static long timer;
   public int[] state;
   private int shopMode;
   private int jumpIndex;
   private int index;
   private int direction;
   private int cfgValueR;
   private int keyDown;
   private int cfgValueW;
   private int cfgValueY;
   private int cfgValueZ;
   public int frameCount;
   private int exitFlag;
   private int[] ammo;
   private int[] saveSlots;
   private int drawFlag;
   private int offsetX;
   private int offsetY;
   private byte[] mapData;
   private byte[] exitFlags;
   private short[][] tileMap;
   private int[][] entities;
   private Image[] backgrounds;
   private Graphics graphics;
   private Graphics[] layerGraphics;
   private short[] limits;
   private String[] labels;

   // Clears the per-room state and loads the room reached through the current exit.
   private final void resetState() {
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
      // shopMode is cleared only when a direction was still set. direction is then always reset to
      // zero.
      if (this.direction != 0) {
         this.shopMode = 0;
      }

      this.direction = 0;

      int value;
      // Wipes state entries 100 to 499 on every room change. Values kept across rooms must live
      // below index 100 or at 500 and above.
      for(value = 100; value < 500; ++value) {
         this.state[value] = 0;
      }

      if (this.index == 0) {
         this.state[81] = 0;
         // Takes the old scroll offset off the player's x before the room changes, so
         // entities[0][4] is relative to the room origin while the new map loads.
         value = this.entities[0][4] - this.state[55];
         this.entities[0][4] = value;
         // Saves the previous values of state[53], state[55] and state[10] into 60, 61 and 59
         // before they are overwritten. Later code reads state[59] as the room to return to.
         this.state[60] = this.state[53];
         this.state[61] = this.state[55];
         this.state[59] = this.state[10];
         // exitFlags is indexed by exitFlag - 1, so exitFlag must be 1 or more here. The byte is
         // masked to 0..255 and then reduced by one to give the room number, so a stored 0 gives
         // room -1.
         value = this.exitFlags[this.exitFlag - 1] & 255;

         this.state[10] = value - 1;
         this.loadMap(this.state[10]);
         System.gc();
         // The offset is carried over only when moving to a lower-numbered room, and never from
         // rooms 12, 40 or 58. Otherwise state[55] starts at zero.
         if (this.state[59] > this.state[10]) {
            if (this.state[53] > 18 && this.state[59] != 12 && this.state[59] != 40 && this.state[59] != 58) {
               // Shift binds looser than minus, so this is (state[53] - 18) * 16. For example,
               // state[53] = 20 gives 32, and that amount is added back to the player's x below.
               this.state[55] = this.state[53] - 18 << 4;
               value = this.entities[0][4] + this.state[55];
               this.entities[0][4] = value;
            } else {
               this.state[55] = 0;
            }
         } else {
            this.state[55] = 0;
         }

         this.index = 1;
      }

      // Places the player at the entry edge according to the exit taken. Exits 1 and 5 put y at
      // 240, exits 2 and 6 put y at 16, exit 3 puts x at 224 and exit 4 puts x at 0.
      if (this.exitFlag == 1 || this.exitFlag == 5) {
         this.entities[0][5] = 240;
         this.state[36] = 0;
      }

      if (this.exitFlag == 2 || this.exitFlag == 6) {
         this.entities[0][5] = 16;
      }

      if (this.exitFlag == 3) {
         this.entities[0][4] = 224;
      }

      if (this.exitFlag == 4) {
         this.entities[0][4] = 0;
      }

      this.exitFlag = 0;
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

         timer = 0L;
      }

      this.state[67] = 0;
      if (this.state[78] == 0) {
         this.state[68] = 0;
      }

      // Clamps jumpIndex when the new room's step table for jumpState is shorter. A value equal to
      // the length passes unchanged, so the clamp only applies once jumpIndex is at least length +
      // 1.
      if (this.jumpIndex > this.frameSteps[this.jumpState].length) {
         this.jumpIndex = this.frameSteps[this.jumpState].length - 1;
      }

   }

   // Draws the stage-end screen and handles its choices.
   private final void renderFrame2() {

      String[] powerNames = new String[]{"\u73af\u5708\u98de\u9556", "\u6f5c\u6c34\u5bfc\u5f39", "\u9ab7\u9ac5\u969c\u788d", "\u6cd5\u8001\u5c04\u51fb", "\u505c\u6b62\u95ea\u5149", "\u96e8\u6c34\u5954\u6d41", "\u94c1\u5934\u70b8\u5f39", "\u5783\u573e\u7c89\u788e"};
      // state[7] == 0 marks the first call for this screen. Setup runs once, then state[7] becomes
      // 1 or more, so later calls skip straight to drawing.
      if (this.state[7] == 0) {
         this.clearImage(22);
         this.clearImage(23);
         this.loadImage2(4);
         this.state[43] = 0;
         this.state[51] = 0;
         this.state[29] = 0;
         this.state[28] = 0;
         this.state[84] = 0;
         this.stopSound();
         timer = 0L;
         this.state[17] = 0;
         System.gc();
         this.loadImage(0);

         for(int i = 1; i < 14; ++i) {
            this.ammo[i] = 80;
         }

         this.state[37] = 0;
         setClipRect(this.layerGraphics[0], 0, 0, 240, 240);
         // state[4] == 120 takes the power-gain path. It loads room 185 and places the player at x
         // = 300. state[7] then counts frames, and text and tints are keyed to that count.
         if (this.state[4] == 120) {
            this.loadImage2(40);
            this.loadTriTintImage(40, 1, 2, 3, 49, 27, 143, 0, 115, 239, 0, 235, 219);
            this.state[10] = 185;
            this.state[55] = 0;
            this.loadMap(this.state[10]);
            this.drawTiles();
            this.entities[0][4] = 300;
            this.buildEntityTable();
            this.playSound(23, 0);

            // Runs scripts 1 to 199 once with zero offsets and drawFlag set, so the first frame is
            // drawn before state[7] starts advancing.
            for(int i = 1; i < 200; ++i) {
               this.offsetY = 0;
               this.offsetX = 0;
               this.drawFlag = 1;
               this.runScript(i);
            }
            this.drawImageAt( this.graphics, this.backgrounds[0], -8, 0);
            this.drawObjects();
            this.state[7] = 1;
            setSoftKeys("", "");
            timer = 0L;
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
         timer = 0L;
      }

      for(int i = 1; i < 200; ++i) {
         this.offsetY = 0;
         this.offsetX = 0;
         this.drawFlag = 1;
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
            if ((isKeyHeld(this.cfgValueR) == 0 || isKeyHeld(this.keyDown) == 0 || isKeyHeld(this.cfgValueY) == 0 || isKeyHeld(this.cfgValueZ) == 0) && this.state[30] != 1 || (isKeyHeld(this.cfgValueR) == 0 || isKeyHeld(this.keyDown) == 0 || isKeyHeld(this.cfgValueY) == 0 || isKeyHeld(this.cfgValueZ) == 0) && this.state[30] == 1) {
               timer = 0L;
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

      // This confirm branch is entered by key 8, by the cfgValueW key, or automatically in the
      // power path. The automatic case triggers at frame 100, or at frame 160 when state[9] is 5
      // or 6.
      if ( isKeyHeld(8) == 0 || isKeyHeld(this.cfgValueW) == 0  ||  this.state[4] == 120 && (this.state[7] == 100 && this.state[9] != 5 && this.state[9] != 6 || this.state[7] == 160 && (this.state[9] == 5 || this.state[9] == 6))) {
         timer = 0L;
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
            this.loadImage2(22);
            this.loadImage2(23);
            return;
         }

         this.state[17] = 0;
         // Choice 0 returns to the room saved in state[59]. The player x is taken from the low 12
         // bits of limits[0].
         if (this.state[37] == 0) {
            this.pushState(70);
            this.state[7] = 0;
            this.resetState2();
            this.tileMap[0][7] = 0;
            this.loadImage(0);
            this.state[10] = this.state[59];
            this.buildEntityTable();
            this.loadMap(this.state[10]);
            this.entities[0][4] = (short)(this.limits[0] & 4095);
            this.state[7] = 0;
            this.playSound(28, 1);
            this.loadImage2(22);
            this.loadImage2(23);

            try {
               Thread.sleep(500L);
            } catch (Exception e1) {
            }
         }

         // Because && binds tighter than ||, state[4] == 120 enters this block on its own. The
         // block below has the same right-hand side, so in the power path both blocks run and
         // state 50 is pushed twice.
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
            this.loadImage2(22);
            this.loadImage2(23);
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
            this.loadImage2(22);
            this.loadImage2(23);
            System.gc();
         }
      }

   }

}
