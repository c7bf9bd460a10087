#!/usr/bin/env python3
"""Writes the game's data files (formats: strings, enemy records, placements, scripts, maps, tile
attributes) and blank placeholder art and sound into src/main/resources. Run from the repository
root: python3 tools/make_resources.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def put(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(name, w, h, entries=16, opaque=False, boxes=()):
    """Indexed 4-bit PNG, PLTE right after IHDR (the palette patcher needs it there); all pixels
    index 0 (transparent unless opaque) except the given (x, y, w, h, index) boxes."""
    pixels = [bytearray(w) for _ in range(h)]
    for bx, by, bw, bh, c in boxes:
        for y in range(by, by + bh):
            pixels[y][bx:bx + bw] = bytes([c]) * bw
    raw = b''.join(b'\0' + bytes((r[x] << 4) | (r[x + 1] if x + 1 < w else 0) for x in range(0, w, 2))
                   for r in pixels)
    pal = bytes([0, 0, 0]) + bytes([128, 128, 128]) * 3 + bytes([200, 80, 40, 60, 160, 60]) \
        + bytes([0, 0, 0]) * 2 + bytes([0, 112, 236, 56, 184, 248]) + bytes([255, 255, 255]) * 6
    put(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 4, 3, 0, 0, 0))
        + chunk(b'PLTE', pal[:3 * entries]) + (b'' if opaque else chunk(b'tRNS', b'\0'))
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# Sound: a silent half-second MIDI file for every name in GameCanvas.soundFiles.
MIDI = bytes.fromhex('4D546864000000060000000100604D54726B0000000460FF2F00')
for n in ['bgm_%02d' % i for i in range(1, 20)] + ['jingle_%02d' % i for i in (1, 2, 4, 5, 6, 7)] \
        + ['se_%02d' % i for i in range(1, 33)]:
    put('rockman4_%s.mid' % n, MIDI)

# Art: blank sheets at the sizes the drawing code cuts from them.
SHEET = 256
png('logo.png', 240, 240, opaque=True)
png('logo/exitbg.png', 240, 320, opaque=True)
png('0.png', 296, 64)
png('1.png', 128, 128, 16, boxes=[(24, 120, 8, 8, 15)])  # menu cursor, frame 243
png('2.png', SHEET, SHEET, 14, boxes=[(32 * (f % 8) + 8, 32 * (f // 8) + 4, 16, 28, 8) for f in range(59)])
png('4.png', SHEET, SHEET, 14)
png('5.png', SHEET, 32)
png('40.png', SHEET, SHEET, 14)
png('41.png', SHEET, 144)
png('42.png', SHEET, 144)
png('22.png', SHEET, SHEET, boxes=[(32, 192, 8, 8, 15), (0, 208, 16, 16, 4), (16, 208, 24, 24, 4), (48, 208, 8, 8, 5),
                                   (56, 208, 8, 8, 15)])  # cursor (frame 772), enemy, boss, item, shot
for i in (3, 23, 43, 44, 45, 46) + tuple(range(24, 40)):
    png('%d.png' % i, SHEET, SHEET)
for i in range(48, 65):
    png('%d.png' % i, 240, 240, opaque=True)
# Tilesets (6..21): tile 1 solid, 2 ladder top, 3 ladder, 4 spikes as flat squares.
for i in range(6, 22):
    png('%d.png' % i, SHEET, SHEET, 16, boxes=[(16, 0, 16, 16, 1), (32, 0, 16, 16, 5), (48, 0, 16, 16, 5),
                                               (64, 0, 16, 16, 4)])

# Strings: count, then readUTF entries; the indexes the code reads get a short label.
LABELS = {3: u'开始游戏', 4: u'排行榜', 6: u'普通模式', 7: u'计分模式', 8: u'新游戏', 9: u'继续游戏', 21: u'返回',
          38: u'排行榜', 56: u'能量罐', 57: u'道具获得', 58: u'武器获得', 59: u'演示', 139: u'读取中', 142: u'更多',
          146: u'菜单', 147: u'声音', 148: u'开', 149: u'关', 156: u'选择关卡', 157: u'返回标题', 181: u'准备',
          183: u'获得了', 184: u'！', 187: u'继续吗', 188: u'继续', 189: u'选择关卡', 190: u'得分', 192: u'游戏结束',
          193: u'图鉴', 200: u'道具', 201: u'', 203: u'返回'}
for w in range(14):
    LABELS[42 + w] = u'武器%d' % w
for r in range(5):
    LABELS[207 + r] = u'第%d名' % (r + 1)
for p in range(16):
    LABELS[238 + p] = u'图片%d' % (p + 1)
# The stage-select grid draws stage k's name at these indexes (also gallery names 8..15).
for k, idx in enumerate((250, 252, 253, 249, 246, 247, 248, 251)):
    LABELS[idx] = (u'圆环人', u'潜艇人', u'骷髅人', u'法老人', u'灯泡人', u'青蛙人', u'钻头人', u'吸尘人')[k]
strings = [LABELS.get(i, u'L%d' % i) for i in range(254)]
put('t.dat', struct.pack('>i', len(strings)) + b''.join(
    struct.pack('>H', len(s.encode('utf-8'))) + s.encode('utf-8') for s in strings))

# Enemy records (1.bin): u32 count, 26 bytes each; record 0 stays all zero.
# 1: HP, contact damage, score/100, damage by weapon 0..13, (17, 18), half and full charge, weapon-8
# medium and big shots, (23, 24), freezable.
ENEMY = [3, 4, 1] + [1] * 14 + [0, 0, 2, 3, 2, 3, 0, 0, 1]
BOSS = [10, 4, 10] + [1] * 14 + [0, 0, 2, 3, 2, 3, 0, 0, 0]
RECORDS = {1: ENEMY, 81: BOSS}
rec = bytearray(26 * (max(RECORDS) + 1))
for r, data in RECORDS.items():
    rec[26 * r:26 * r + len(data)] = data
put('1.bin', struct.pack('<I', len(rec) // 26) + bytes(rec))

# Placements (haichi.d): u32 count, then (map, x, y, script, flags, first slot); record 0 unused.
FIRST_MAPS = (1, 17, 35, 44, 53, 63, 74, 85)
PLACEMENTS = {}
for k, first in enumerate(FIRST_MAPS):
    PLACEMENTS[1 + 5 * k] = (first, 256, 224, 300, 0, 0)      # the enemy
    PLACEMENTS[2 + 5 * k] = (first, 400, 224, 205, 0, 0)      # energy tank
    PLACEMENTS[3 + 5 * k] = (first, 432, 224, 206, 0, 0)      # 1-up
    PLACEMENTS[4 + 5 * k] = (first, 464, 224, 203, 0, 0)      # weapon energy
    PLACEMENTS[5 + 5 * k] = (first + 1, 192, 224, 400, 0x80, 0)  # the boss
PLACEMENTS[41] = (17, 496, 224, 207, 0, 0)                    # hidden items of stages 1 and 3
PLACEMENTS[42] = (44, 496, 224, 208, 0, 0)
# Paths: stage 8..15 boss rooms, the refight rooms, and the ending's picture.
BOSS_ROOMS = (95, 104, 115, 133, 135, 146, 177, 182) + tuple(range(168, 176))
for i, n in enumerate(BOSS_ROOMS):
    PLACEMENTS[50 + i] = (n, 192, 192 if 168 <= n < 176 else 224, 400, 0x80, 0)
PLACEMENTS[70] = (189, 128, 224, 410, 0x80, 0)
# The refight capsules of map 167, record 722 + k for refight k.
for k, (x, y) in enumerate(((216, 144), (104, 208), (24, 208), (216, 80), (24, 144), (136, 208), (24, 80),
                            (216, 208))):
    PLACEMENTS[722 + k] = (167, x, y, 420, 0x80, 0)
place = b''.join(struct.pack('<HhhHBB', *PLACEMENTS.get(i, (0xFFFF, 0, 0, 0, 0, 0))) for i in range(730))
put('haichi.d', struct.pack('<I', 730) + place)


# Scripts (AllScript.d): u32 N, N+1 cumulative line offsets, then 20-byte lines.
def line(op, **b):
    """One 20-byte line; b0=.. sets a byte, w6=.. a little-endian 16-bit field."""
    data = bytearray(20)
    data[3] = op
    for k, v in b.items():
        at = int(k[1:])
        data[at] = v & 0xFF
        if k[0] == 'w':
            data[at + 1] = (v >> 8) & 0xFF
    return bytes(data)


def frame(image, x, y, w, h, frames=100):
    return line(1, b0=image, b1=frames, b7=x, b6=y, w10=w, w8=h)


def box(x, y, w, h):
    return line(2, w6=x, w4=y, w10=w, w8=h)


def loop(script, at):
    return line(15, w0=script, w6=at)


def state_set(index, value):
    return line(5, b0=0x10, w1=index, w6=value)


SCRIPTS = {0: [line(1)]}
# Player shots (and the weapons' helpers): fly, leave the screen or time out, and delete themselves.
SHOTS = (20, 21, 22, 23, 24, 25, 28, 32, 33, 36, 37, 40, 41, 44, 45, 48, 49, 50, 51, 52, 71, 72, 73, 78, 79,
         96, 97, 114, 115, 160, 165, 167, 169, 179, 185, 1204, 1212, 1219, 1255)
for n in SHOTS:
    speed = 0 if n in (48, 73, 160, 165, 167, 169, 179, 185) else (8 if n % 2 == 0 else -8)
    SCRIPTS[n] = [line(30, w4=1, w6=3, w8=1, w10=4), box(-4, -8, 8, 8), line(4, w6=speed),
                  frame(22, 56, 208, 8, 8, 20), line(250)]
# Items: fall to the floor and wait to be taken; the random drops turn into items.
for n in range(201, 209):
    SCRIPTS[n] = [box(-4, -8, 8, 8), line(4, b8=1, b9=1), frame(22, 48, 208, 8, 8), loop(n, 2)]
for n, item in ((209, 201), (210, 202), (211, 203), (212, 204), (214, 206)):
    SCRIPTS[n] = [loop(item, 0)]
# The enemy walks with gravity and tile collision, turns at walls and ledges and drops energy when
# killed.
WALK = [box(-8, -16, 16, 16), frame(22, 0, 208, 16, 16)]
SCRIPTS[300] = [line(30, b0=2), line(10, w4=303, w10=302, w14=302), line(4, w6=-2, b8=1, b9=1)] + WALK + [loop(300, 3)]
SCRIPTS[301] = [line(10, w4=303, w10=301, w14=301), line(4, w6=2, b8=1, b9=1)] + WALK + [loop(301, 2)]
SCRIPTS[302] = [line(8, w10=202), line(250)]
# The boss keeps state[104] (boss alive) at 1 and clears it when it dies.
SCRIPTS[400] = [line(30, b0=82), box(-12, -24, 24, 24), line(10, w4=402), state_set(104, 1),
                frame(22, 16, 208, 24, 24), loop(400, 4)]
SCRIPTS[401] = [state_set(104, 0), line(250)]
# Ending 205 moves on from map 189 to 190 (player field 34); the capsules just stand there.
SCRIPTS[410] = [frame(43, 0, 0, 16, 16), line(36, b0=1, w4=1, w6=34), frame(43, 0, 0, 16, 16), loop(410, 2)]
SCRIPTS[420] = [frame(22, 0, 208, 16, 16), loop(420, 0)]
# The attract demo steps through its four maps (state[117]) under the DEMO label (state[150]).
DEMO = frame(45, 0, 0, 8, 8)
SCRIPTS[3021] = [state_set(150, 59), DEMO, state_set(117, 2), DEMO, state_set(117, 3), DEMO, state_set(117, 4), DEMO,
                 state_set(150, 0), state_set(117, 6), DEMO]
# The stage intros show the boss's portrait.
for k, n in enumerate((622, 1802, 1612, 1842, 1658, 1942, 1912, 2109)):
    SCRIPTS[n] = [frame(24 + k, 0, 0, 64, 64), loop(n, 0)]
N = 3022
offsets, body = [0], b''
for j in range(N):
    lines = SCRIPTS.get(j, [])
    offsets.append(offsets[-1] + len(lines))
    body += b''.join(lines)
put('AllScript.d', struct.pack('<I', N) + b''.join(struct.pack('<I', o) for o in offsets) + body)

# Tile attributes (all.mhd): block 0; tile 1 solid, 2 ladder top, 3 ladder, 4 spikes.
put('all.mhd', bytes([0, 1, 2, 3, 4]) + bytes(251))


# Maps: header (0, tileset, attribute block, W, H), W*H tiles, 6 exit bytes, start x + 16, landing y + 32.
MAPS = set()


def mapfile(n, tileset, w=18, h=20, tiles=None, exits=(0, 0, 0, 0, 0, 0), x=32, y=224):
    MAPS.add(n)
    grid = tiles or [[0] * w for _ in range(h)]
    put('%d.map' % n, bytes([0, tileset, 0, w, h]) + b''.join(bytes(r) for r in grid) + bytes(exits)
        + struct.pack('<HH', x + 16, y + 32))


# Menu and screen maps: empty rooms drawn with sheet 22; the path maps, endings and demo use
# their own sheets.
for n, sheet in ((183, 22), (184, 22), (185, 22), (195, 22), (196, 22), (186, 41), (188, 42), (187, 42), (189, 44),
                 (190, 44), (191, 45), (192, 45), (193, 46), (194, 46)):
    mapfile(n, sheet, exits=(0, 0, n + 1, 0, 0, 0))


def room(w, boss=False):
    """Floor in rows 18 and 19, the hidden column 0 solid; a boss room is walled on the right."""
    grid = [[0] * w for _ in range(20)]
    for r in range(20):
        grid[r][0] = 1
        if boss:
            grid[r][w - 1] = 1
    for c in range(w):
        grid[18][c] = grid[19][c] = 1
    if boss:
        grid[0][0] = 240
    return grid


# Stage k: its first map (two screens: a pit on the left, a ladder up to a ledge ending in spikes,
# the enemy and the items) leads right into its boss room.
def first_map(n, tileset, right, down=-1):
    grid = room(36)
    for c in (1, 2):
        grid[18][c] = grid[19][c] = 0
    for r in range(12, 18):
        grid[r][8] = 3
    grid[11][8] = 2
    for c in range(9, 14):
        grid[11][c] = 1
    grid[11][14] = 4
    mapfile(n, tileset, 36, tiles=grid, exits=(0, down + 1, n + 1, right + 1, 0, 0), x=48)


def boss_room(n, tileset, restart):
    mapfile(n, tileset, tiles=room(18, True), exits=(0, 0, restart + 1, 0, 0, 0), x=16)


for k, first in enumerate(FIRST_MAPS):
    first_map(first, 6 + k, first + 1)
    boss_room(first + 1, 6 + k, first)
# After the hidden items: rooms leading on to the boss of stage 1 and 3.
mapfile(23, 7, tiles=room(18), exits=(0, 0, 18, 19, 0, 0))
mapfile(48, 9, tiles=room(18), exits=(0, 0, 45, 46, 0, 0))
# Path 1 (stages 8..11, tilesets 14..17) and path 2 (stages 12..15, tilesets 18..21).
for slot, (first, boss) in enumerate(((94, 95), (103, 104), (114, 115), (119, 133), (134, 135), (145, 146),
                                      (158, -1), (178, 182))):
    first_map(first, 14 + slot, boss, 163 if first == 158 else -1)
    if slot != 6:
        boss_room(boss, 14 + slot, first)


def ledge(n, y, x, exits, wall=0):
    """A room whose floor lies at pixel height y under the start x, with a wall in column wall."""
    grid = room(18)
    for c in range(18):
        grid[y // 16 + 4][c] = 1
    for r in range(wall and 4, wall and y // 16 + 4):
        grid[r][wall] = 1
    mapfile(n, 20, tiles=grid, exits=exits, x=x, y=y)


# Stage 14: the pit of map 158 drops into 163, where standing at (80, 64) leads to 164, then to
# the refight hub 167. Its
# capsules lead to the refight rooms 168..175 (floor at y 192, way back at x 24); after all eight,
# map 176, where (120, 80) leads to the last boss room 177.
ledge(163, 64, 80, (0, 0, 159, 0, 0, 0), 7)
ledge(164, 208, 32, (0, 0, 159, 168, 0, 0))
hub = room(18)
for c in range(18):
    hub[17][c] = 1
for r in (9, 13):
    for c in (1, 2, 3, 4, 13, 14, 15, 16):
        hub[r][c] = 1
for r in range(10, 17):
    hub[r][5] = hub[r][12] = 3
hub[9][5] = hub[9][12] = 2
mapfile(167, 20, tiles=hub, exits=(0, 0, 159, 0, 0, 0), x=64, y=208)
for n in range(168, 176):
    refight = room(18, True)
    for c in range(1, 17):
        refight[16][c] = 1
    mapfile(n, 20, tiles=refight, exits=(0, 0, 168, 0, 0, 0), x=120, y=192)
ledge(176, 80, 120, (0, 0, 159, 0, 0, 0))
boss_room(177, 20, 158)
# Every other map id (the debug start offsets reach them) is a plain room of its stage's tileset.
STAGE_STARTS = (1, 17, 35, 44, 53, 63, 74, 85, 94, 103, 114, 119, 134, 145, 158, 178, 183)
for n in range(197):
    if n not in MAPS:
        mapfile(n, 22 if n < 1 or n > 182 else 6 + sum(n >= s for s in STAGE_STARTS[1:]), tiles=room(18),
                exits=(0, 0, n + 1, 0, 0, 0))
