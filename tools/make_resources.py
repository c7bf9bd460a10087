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
png('22.png', SHEET, SHEET, boxes=[(32, 192, 8, 8, 15)])  # cursor, frame 772
for i in (3, 23, 43, 44, 45, 46) + tuple(range(24, 40)):
    png('%d.png' % i, SHEET, SHEET)
for i in [48] + list(range(49, 65)):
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
RECORDS = {}
rec = bytearray(26 * (max(RECORDS) + 1 if RECORDS else 1))
for r, data in RECORDS.items():
    rec[26 * r:26 * r + len(data)] = data
put('1.bin', struct.pack('<I', len(rec) // 26) + bytes(rec))

# Placements (haichi.d): u32 count, then (map, x, y, script, flags, first slot); record 0 unused.
PLACEMENTS = {}
place = b''.join(struct.pack('<HhhHBB', *PLACEMENTS.get(i, (0xFFFF, 0, 0, 0, 0, 0))) for i in range(730))
put('haichi.d', struct.pack('<I', 730) + place)


# Scripts (AllScript.d): u32 N, N+1 cumulative line offsets, then 20-byte lines.
def line(op, **b):
    data = bytearray(20)
    data[3] = op
    for k, v in b.items():
        data[int(k[1:])] = v & 0xFF
    return bytes(data)


FRAME = line(1)
SCRIPTS = {0: [FRAME]}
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
def mapfile(n, tileset, w=18, h=20, tiles=None, exits=(0, 0, 0, 0, 0, 0), x=32, y=224):
    grid = tiles or [[0] * w for _ in range(h)]
    put('%d.map' % n, bytes([0, tileset, 0, w, h]) + b''.join(bytes(r) for r in grid) + bytes(exits)
        + struct.pack('<HH', x + 16, y + 32))


# Menu and screen maps: empty rooms drawn with sheet 22.
for n in (196,):
    mapfile(n, 22, exits=(0, 0, n + 1, 0, 0, 0))
