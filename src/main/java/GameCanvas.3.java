import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas implements Runnable {
    private Image[] images = new Image[65];
    static long flags;

    public int[] state;
    private int attackCharge;

    private int climbing;
    private int direction;

    private byte[] mapData;
    private short[][] tileMap;
    private int[][] entities;

    private Graphics graphics;
    private short[] limits;
    private int transform;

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
                        // Bit 0x8000 alone gives transform 2, the horizontal mirror. With bit
                        // 65536 as well it gives 3, a half-turn.
                        this.transform = 2;
                        if ((obj[43] & 65536) != 0) {
                            this.transform = 3;
                        }
                    } else if ((obj[43] & 65536) != 0) {
                        // Bit 65536 alone gives transform 1, a mirror plus a half-turn, which is a
                        // vertical flip.
                        this.transform = 1;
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

                    this.transform = 0;
                }

                // Clears the transform even for objects that were skipped, so a mirror setting
                // never carries over to the next object or the player.
                this.transform = 0;


                if (i == 128) {
                    // While state[4] is 70, the player moves down 16 pixels per frame until within
                    // 24 pixels of the low 12 bits of limits[1]. Then state[4] becomes 20, or 100
                    // if the first map byte is 240.
                    if (state[4] == 70) {
                        if (state[12] == 0) {
                            drawImageRegion(this.graphics, this.images[2], entities[0][4] - 8, entities[0][5] - 16, 96, 224, 8, 32);
                        }

                        if (entities[0][5] + 24 < (limits[1] & 4095)) {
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

                            if (state[48] == 23 && tileMap[0][7] == 0) {
                                frameOffset = 14;
                            }

                            // With state[27] at 0 the player sprite is mirrored. The transform is
                            // reset right after drawing.
                            if (state[27] == 0) {
                                this.transform = 2;
                            }
                            drawSprite(this.graphics, 2, 32, 32, entities[0][4] - 16 - state[55] + xOffset, entities[0][5] - 32 + 8 + yOffset, tileMap[0][7] + frameOffset);
                            this.transform = 0;
                            if (state[120] == 3 && state[24] == 11) {
                                drawSprite(this.graphics, 2, 16, 8, entities[0][4] - 16 - state[55], entities[0][5] - 32, 385);
                            }
                        }
                        if (state[12] != 0 && this.direction != 0) {
                            this.clearSprite(direction);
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
}
