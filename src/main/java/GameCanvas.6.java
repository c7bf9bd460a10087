import javax.microedition.lcdui.Canvas;

final class GameCanvas extends Canvas implements Runnable {
    private int mode = 0;
    private String deviceModel = "V***N";
    private byte[][] frameSteps;
    static long flags;
    public int[] state;
    private byte[] mapData;
    private byte[] tileTypes;
    private int[][] entities;

    // Moves an entity by its velocity and resolves collisions against solid map tiles
    // (types 1, 2, 4, 5, 6 always; 11..14 only while the matching switch in state[129..132] is set).
    private final void moveSprite(int index) {
        int offsetX = 0;
        int offsetY = 0;
        int otherIndex = 0;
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
                int[] iArr = this.entities[index];
                iArr[39] = iArr[39] + 1;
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
                // calls decrementCounter with 24 instead of moving further.
                if (attempt > 30) {
                    decrementCounter(index, 24);
                    break;
                }
                if (attempt != 0) {
                    if (velocityY < 0) {
                        decrementCounter(index, 31);
                    } else if (attempt > 1 && flyMode == 0 && velocityY != 0) {
                        // This snaps Y down to the tile row that the unclamped target falls in.
                        // For example, nextY 37 with velocityY 5 gives 42/16 = 2, then 2 << 4 =
                        // 32.
                        this.entities[index][5] = ((nextY + velocityY) / 16) << 4;
                        decrementCounter(index, 30);
                        nextY = this.entities[index][5];
                    }
                }
            }
            // The fly table is applied a second time here, replacing velocityY outright rather
            // than adding to it, and frame 39 advances again.
            if (flyMode != 0 && flyFrame <= this.frameSteps[this.entities[index][38]].length - 1) {
                velocityY = -this.frameSteps[flyMode][flyFrame];
                if (flyFrame != this.frameSteps[this.entities[index][38]].length - 1) {
                    int[] iArr2 = this.entities[index];
                    iArr2[39] = iArr2[39] + 1;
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
                        // next tile. For example, 37 becomes (2 + 1) << 4 = 48. This loop has no
                        // attempt cap, so it repeats until no corner is solid.
                        nextY2 = ((nextY2 / 16) + 1) << 4;
                    }
                    attempt2++;
                    neighborTiles[0] = this.tileTypes[this.mapData[(((nextY2 + boundTop) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
                    neighborTiles[1] = this.tileTypes[this.mapData[(((nextY2 + boundTop) / 16) + 4) * this.state[53] + ((((nextX + boundRight) - 1) / 16) + 1)] & 255];
                    neighborTiles[2] = this.tileTypes[this.mapData[((((nextY2 + boundBottom) - 1) / 16) + 4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
                    neighborTiles[3] = this.tileTypes[this.mapData[((((nextY2 + boundBottom) - 1) / 16) + 4) * this.state[53] + ((((nextX + boundRight) - 1) / 16) + 1)] & 255];
                }
                if (attempt2 != 0) {
                    if (velocityY > 0) {
                        decrementCounter(index, 30);
                    } else if (velocityY < 0) {
                        decrementCounter(index, 31);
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
                    decrementCounter(index, 30);
                    break;
                }
            }
            if (velocityX < 0) {
                boolean hit = false;
                for (int l2 = 0; l2 < boundHeight / 16; l2++) {
                    // Each of the boundHeight/16 rows along the left edge is tested. A box shorter
                    // than 16 tests no rows and never reports a hit.
                    neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundTop) / 16) + 4 + l2) * this.state[53] + (((nextX + boundLeft) + velocityX) / 16) + 1] & 255];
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
                    decrementCounter(index, 27);
                }
            }
            if (velocityX > 0) {
                boolean hit2 = false;
                for (int l3 = 0; l3 < boundHeight / 16; l3++) {
                    neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundTop) / 16) + 4 + l3) * this.state[53] + (((nextX + boundRight) + velocityX) / 16) + 1] & 255];
                    if (neighborTiles[0] == 1 || neighborTiles[0] == 2 || neighborTiles[0] == 4 || neighborTiles[0] == 5 || neighborTiles[0] == 6
                            || neighborTiles[0] == 11 && this.state[129] != 0 || neighborTiles[0] == 12 && this.state[130] != 0
                            || neighborTiles[0] == 13 && this.state[131] != 0 || neighborTiles[0] == 14 && this.state[132] != 0) {
                        hit2 = true;
                    }
                }
                if (!hit2) {
                    nextX = this.entities[index][4] + velocityX;
                } else if (this.entities[index][33] > 0) {
                    decrementCounter(index, 27);
                }
            }
            if (velocityY < 0 && (neighborTiles[2] == 1 || neighborTiles[2] == 2 || neighborTiles[2] == 4 || neighborTiles[2] == 5 || neighborTiles[2] == 6
                    || neighborTiles[2] == 11 && this.state[129] != 0 || neighborTiles[2] == 12 && this.state[130] != 0
                    || neighborTiles[2] == 13 && this.state[131] != 0 || neighborTiles[2] == 14 && this.state[132] != 0)) {
                decrementCounter(index, 31);
            }
        }
        // Both coordinates are committed before the edge check so that later reads of
        // entities[index][4] see the new X.
        this.entities[index][4] = nextX;
        this.entities[index][5] = nextY;
        // The drop check runs only for entities with field 29 set and moving horizontally. When
        // the ground ahead is clear, it triggers decrementCounter with 29 and returns early.
        if (this.entities[index][29] != 0) {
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
                decrementCounter(index, 29);
                if (this.entities[index][7] < 0) {
                    // When walking left, X is aligned to the start of its tile, minus boundLeft,
                    // before the drop is measured.
                    this.entities[index][4] = ((this.entities[index][4] / 16) << 4) - boundLeft;
                }
                // measure the drop depth in tiles, up to 16
                int l4 = 1;
                while (neighborTiles[0] != 1 && neighborTiles[0] != 2 && neighborTiles[0] != 4 && neighborTiles[0] != 5 && neighborTiles[0] != 6
                        && (neighborTiles[0] != 11 || this.state[129] == 0) && (neighborTiles[0] != 12 || this.state[130] == 0)
                        && (neighborTiles[0] != 13 || this.state[131] == 0) && (neighborTiles[0] != 14 || this.state[132] == 0)) {
                    l4++;
                    if (this.entities[index][7] > 0) {
                        neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundBottom) / 16) + 4 + l4) * this.state[53] + (((nextX + boundRight) / 16) + 1)] & 255];
                    }
                    if (this.entities[index][7] < 0) {
                        neighborTiles[0] = this.tileTypes[this.mapData[(((nextY + boundBottom) / 16) + 4 + l4) * this.state[53] + ((nextX + boundLeft) / 16) + 1] & 255];
                    }
                    if (l4 > 16) {
                        break;
                    }
                }
                // l4 starts at 1 and is incremented before each probe, so the stored depth counts
                // empty tiles below the edge, capped at 16.
                this.entities[index][34] = l4 - 1;
                return;
            }
        }
    }

    private final void pushState(int newState) {
        // The outgoing state is kept in state[5] so the previous one stays available.
        this.state[5] = this.state[4];
        this.state[4] = newState;
        // Bits 60 and 61 of flags are cleared on every state change.
        flags = (flags &= 0xefffffffffffffffL) & 0xdfffffffffffffffL;
    }
}
