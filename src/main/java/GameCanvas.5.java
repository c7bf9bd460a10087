import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Game canvas: map loading, entity activation, camera scrolling, player movement and combat logic.
final class GameCanvas extends Canvas implements Runnable {
    private String deviceModel = "V***N";
    private MIDlet midlet;
    private int[] imageIds = new int[65];
    private int[] slots = new int[16];
    private int cameraX;
    private int soundCount;
    private String[] mapFiles = new String[1];
    private short[] entitySprite;
    private byte[] entityAlive;
    static long lastStamp;
    private int[] blockedFlags;
    public int[] state;
    private int animTick;
    private int fireTimer;
    private int healTimer;
    private int climbing;
    private int direction;
    public int frameCount;
    private int[] ammo;
    private int[] saveSlots;
    private int musicId;
    private int sfxId;
    private byte[] mapData;
    private byte[] chunkTiles;
    private byte[] exitFlags;
    private byte[] binData;
    private short[] entityReset;
    private short[][] tileMap;
    private int[][] entities;
    private Graphics[] layerGraphics;
    private short[] limits;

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
            // musicId and sfxId.
            stream.read();
            musicId = stream.read();
            sfxId = stream.read();
            // Map width and height in tiles, each masked to 0..255; their product is the number of
            // tile bytes read next.
            state[53] = stream.read() & 0xFF;
            state[54] = stream.read() & 0xFF;

            // The read is not checked against the requested length, so a short file leaves the
            // tail of mapData at the 240 fill.
            stream.read(mapData, 0, state[53] * state[54]);
            stream.read(exitFlags, 0, 6);
            exitFlags[0] = (byte) (int) exitFlags[0];
            exitFlags[1] = (byte) (int) exitFlags[1];
            exitFlags[2] = (byte) (int) exitFlags[2];
            exitFlags[3] = (byte) (int) exitFlags[3];
            exitFlags[4] = (byte) (int) exitFlags[4];
            exitFlags[5] = (byte) (int) exitFlags[5];
            // Little-endian 16-bit values with a fixed offset taken off; for example bytes
            // 0x40,0x01 give 320 - 16 = 304 in limits[0].
            limits[0] = (short) ((stream.read() | (stream.read() << 8)) - 16);
            limits[1] = (short) ((stream.read() | (stream.read() << 8)) - 32);
            stream.close();

            // Skip forward to the tile attribute chunk for this map.
            stream = getClass().getResourceAsStream("/all.mhd");
            // Each pass overwrites chunkTiles with the next 256-byte block, so after sfxId + 1
            // reads it holds block number sfxId; sfxId 0 reads only the first block.
            for (int idx = 0; idx <= sfxId; idx++) {
                stream.read(chunkTiles, 0, 256);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared on every load, whether or not the read succeeded.
        lastStamp = 0L;
    }

    /**
     * Spawns entities whose x equals the given pixel column exactly, so it runs once per 2-pixel
     * scroll step at the edge that just came into view.
     */
    private final void activateEntities(int x) {
        System.currentTimeMillis();
        for (int idx = 1; idx < state[15]; idx++) {
            // Each spawn record is 6 shorts: map id, x, y, kind, flags, sprite. Flag 0x80 marks
            // entities that buildEntityTable places up front, so they are skipped here;
            // entityAlive non-zero means already collected or killed.
            if (state[10] == entitySprite[idx * 6] && x == entitySprite[idx * 6 + 1] && entities[idx][0] == 0 && (entitySprite[idx * 6 + 4] & 0x80) == 0 && entityAlive[idx] == 0) {
                entityReset[idx] = 0;
                int slot = allocSprite(entitySprite[idx * 6 + 5]);
                entities[slot][4] = entitySprite[idx * 6 + 1];
                entities[slot][5] = entitySprite[idx * 6 + 2];
                entities[slot][0] = entitySprite[idx * 6 + 3];
                entities[slot][3] = 0;
                // Column 47 stores the spawn record index so a pickup can later set entityAlive
                // for that record.
                entities[slot][47] = idx;
            }
        }
        System.currentTimeMillis();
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
                if (state[10] == entitySprite[idx * 6] && (entitySprite[idx * 6 + 1] <= state[55] + 272 || (entitySprite[idx * 6 + 4] & 0x80) != 0) && entityAlive[idx] == 0 && (blockedFlags[0] != 1 || idx != 722) && (blockedFlags[1] != 1 || idx != 723) && (blockedFlags[2] != 1 || idx != 724) && (blockedFlags[3] != 1 || idx != 725) && (blockedFlags[4] != 1 || idx != 726) && (blockedFlags[5] != 1 || idx != 727) && (blockedFlags[6] != 1 || idx != 728) && (blockedFlags[7] != 1 || idx != 729)) {
                    slot = allocSprite(entitySprite[idx * 6 + 5]);
                    entities[slot][4] = entitySprite[idx * 6 + 1];
                    entities[slot][5] = entitySprite[idx * 6 + 2];
                    // Coordinates above Short.MAX_VALUE are wrapped into the signed 16-bit range;
                    // for example 65530 becomes -6.
                    if (entities[slot][4] > Short.MAX_VALUE) {
                        entities[slot][4] -= 65536;
                    }
                    if (entities[slot][5] > Short.MAX_VALUE) {
                        entities[slot][5] -= 65536;
                    }
                    entities[slot][0] = entitySprite[idx * 6 + 3];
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
    private final void decrementCounter(int index, int column) {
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
        int offset = 0;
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
                    if (musicId != 42) {
                        musicId = 6;
                    }
                    // Redraws one 16-pixel tile column into the 272-pixel-wide wrapping layer
                    // buffers once per 8 pixels of scroll. The +4 row offset and +1 column offset
                    // are applied to the mapData index.
                    if (state[55] % 8 == 0) {
                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < 3; col++) {
                                drawSprite(layerGraphics[col], musicId, 16, 16, state[55] % 272 / 16 << 4, row << 4, tintTile(col, mapData[(row + 4) * state[53] + state[55] / 16 + 1] & 0xFF));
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
                    if (musicId != 42) {
                        musicId = 6;
                    }
                    if (state[55] % 8 == 0) {
                        for (int row = 0; row < 15; row++) {
                            for (int col = 0; col < 3; col++) {
                                // The column drawn is 256 pixels ahead, the right edge of the
                                // visible strip.
                                drawSprite(layerGraphics[col], musicId, 16, 16, (state[55] + 256) % 272 / 16 << 4, row << 4, tintTile(col, mapData[(row + 4) * state[53] + (state[55] + 256) / 16 + 1] & 0xFF));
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
     * Tile attributes come from chunkTiles indexed by map tile byte.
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
                    if (state[55] + 8 >= entities[0][4] || state[75] != 1) {
                        if (x < 4) {
                            // Near x 0, the probe is pushed to a far-negative column so the lookup
                            // falls outside the row; an out-of-range index ends in the empty
                            // catch, which stops the move.
                            x = -16;
                        }
                        byte tileA = chunkTiles[0xFF & mapData[((y - shift) / 16 + 2 + tall + offRow) * state[53] + (x - 2) / 16 + 1]];
                        byte tileB = chunkTiles[0xFF & mapData[((y - shift) / 16 + 3 + offRow) * state[53] + (x - 2) / 16 + 1]];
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
                if (state[25] > 0 && (state[55] + 224 <= entities[0][4] || state[75] != 1)) {
                    byte tileA = chunkTiles[0xFF & mapData[((y - shift) / 16 + 2 + tall + offRow) * state[53] + x / 16 + 2]];
                    byte tileB = chunkTiles[0xFF & mapData[((y - shift) / 16 + 3 + offRow) * state[53] + x / 16 + 2]];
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
                    if (chunkTiles[0xFF & mapData[((y - shift) / 16 + 2 + tall) * state[53] + (x - 2) / 16 + 2]] != 1 && chunkTiles[0xFF & mapData[((y - shift) / 16 + 2) * state[53] + (x - 2) / 16 + 2]] != 1) {
                        entities[0][5] -= 2;
                    }
                }
                if (state[26] > 0) {
                    if (chunkTiles[0xFF & mapData[((y - shift) / 16 + 3 + tall + offRow) * state[53] + (x - 2) / 16 + 2]] != 1 && chunkTiles[0xFF & mapData[((y - shift) / 16 + 3 + offRow) * state[53] + (x - 2) / 16 + 2]] != 1) {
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
                if (attacker != 0 && target != 0 && entities[0][33] > 0 && collides(attacker, target) == 1 && (entities[target][0] < 1191 || entities[target][0] >= 1199) && entities[target][0] != 154 && entities[target][0] != 155 && entities[target][0] != 158 && entities[target][0] != 313 && entities[target][0] != 309 && entities[target][0] != 310 && entities[target][0] != 314 && entities[target][0] != 1727 && entities[target][0] != 1728 && entities[target][0] != 1729 && (flags & 512) == 0) {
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
                                    clearSprite(direction);
                                } else if (classify(entities[attacker][0]) != 0) {
                                    clearSprite(attacker);
                                }
                            } else {
                                decrementCounter(attacker, 24);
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
                                        if (direction != 0) {
                                            clearSprite(direction);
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
                                        tileMap[0][7] = 0;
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
                                        // 214 when state[30] is 1. Drops are disabled while
                                        // state[51] is set.
                                        if (randomInt(5) != 0 && state[51] == 0) {
                                            if (randomInt(20) == 0 && state[30] == 1) {
                                                runScript(spawnSprite((short) entities[target][4], (short) entities[target][5], 214, 0, 1));
                                            }
                                        } else {
                                            runScript(spawnSprite((short) entities[target][4], (short) entities[target][5], 209 + randomInt(4), 0, 1));
                                        }
                                    }
                                    decrementCounter(target, 24);
                                } else if (damage > 0) {
                                    decrementCounter(target, 25);
                                }

                                if (damage > 0) {
                                    // Piercing weapons (10, 4, killing shots of 8 and kinds
                                    // 24/25/44/45) survive the hit; other projectiles are removed.
                                    if (state[24] != 10 && (state[24] != 8 || entities[target][33] > 0) && state[24] != 4 && (entities[attacker][0] != 24 && entities[attacker][0] != 25 || entities[target][33] > 0) && (entities[attacker][0] != 44 && entities[attacker][0] != 45 || entities[target][33] > 0)) {
                                        clearSprite(attacker);
                                    }
                                } else {
                                    if (state[24] != 4) {
                                        decrementCounter(attacker, 24);
                                        playSound(37, 1);
                                    }
                                    if (entities[attacker][0] == 48 || entities[attacker][0] == 49 || entities[attacker][0] == 50) {
                                        if (state[27] == 0) {
                                            spawnSprite((short) entities[attacker][4], (short) entities[attacker][5], 115, 0, 100);
                                        } else {
                                            spawnSprite((short) entities[attacker][4], (short) entities[attacker][5], 114, 0, 100);
                                        }
                                        clearSprite(direction);
                                    }
                                }
                            }
                        }

                        if (direction != 0 && state[24] == 3) {
                            clearSprite(attacker);
                            direction = 0;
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
            if (collides(0, index) == 1) {
                if (kind == 202) {
                    entityAlive[entities[index][47]] = 1;
                    clearSprite(index);
                    if (entities[0][33] != 20) {
                        // Pickups skip refilling when player health is exactly 20;
                        // fireTimer/healTimer count the refill ticks.
                        fireTimer = 2;
                        playSound(33, 1);
                    }
                }
                if (kind == 201) {
                    entityAlive[entities[index][47]] = 1;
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
                    entityAlive[entities[index][47]] = 1;
                }
                if (kind == 204) {
                    clearSprite(index);
                    if (state[24] != 0) {
                        if (ammo[state[24]] != 80) {
                            healTimer = 2;
                            playSound(33, 1);
                        }
                    }
                    entityAlive[entities[index][47]] = 1;
                }
                if (kind == 203) {
                    clearSprite(index);
                    if (state[24] != 0) {
                        if (ammo[state[24]] != 80) {
                            healTimer = 8;
                            playSound(33, 1);
                        }
                    }
                    entityAlive[entities[index][47]] = 1;
                }
                if (kind == 206) {
                    entityAlive[entities[index][47]] = 1;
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
                    tileMap[0][7] = 0;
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
                    tileMap[0][7] = 0;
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
                    tileMap[0][7] = 13;
                    if (state[27] == 1) {
                        tileMap[0][7] = 13;
                    }

                    state[36] = 2;
                    state[67] = 0;
                    climbing = 0;
                    playSound(32, 1);
                    int ticks = 10;
                    GameCanvas canvas = this;
                    if (state[32] == 0) {
                        Display.getDisplay(canvas.midlet).vibrate(100);
                    }
                }
                // Health is clamped to 0 so later checks never see a negative value.
                if (entities[0][33] <= 0) {
                    entities[0][33] = 0;
                }
                if (entities[index][33] > 0) {
                    decrementCounter(index, 28);
                }
            }
        }
    }
}
