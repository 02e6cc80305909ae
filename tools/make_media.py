#!/usr/bin/env python3
"""Writes the engine's media data (python3 stdlib only):

  src/main/resources/res/<IMAGE_BASE + k>   blank (transparent) PNG for sprite k, 0 <= k < SPRITES
  src/main/resources/res/<SOUND_BASE + k>   silent WAV for sound k, 0 <= k < SOUNDS

and gives the two tables RecordStore.init hands to the engine from the resource index
(tools/make_strings.py writes the index around them):

  sound_table()     Resources.readSoundTable: u16 count, count x s16 player slot,
                    u16 players, players x (u16 resource id, u8 mime type index)
  graphics_table()  Graphics.readLevelData: s32 pixel budget, u16 count, count x s16 sprite
                    entry, u16 images, images x (u16 resource id, bool palette flag, s16 w,
                    s16 h), u16 frames (x 9 s16), u16 regions (x (u8, u16)), u16 fonts,
                    fonts x (s8 face, s8 style, s8 size, s16 extra line height, s16 baseline),
                    u16 bitmap fonts, u16 blob length + blob

Sprite k is image entry k, a whole image (no frame or region entries), so drawSprite draws it
with drawImage and getImageWidth/getImageHeight give the sizes below. All fonts are system fonts.

Run from the repository root:  python3 tools/make_media.py
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')

SOUND_BASE = 1                    # sound k is resource SOUND_BASE + k
SOUNDS = 8
MIME_WAV = 0                      # index of audio/x-wav in the engine's mime table
IMAGE_BASE = 1000                 # sprite image k is resource IMAGE_BASE + k
SPRITES = 693                     # sprite ids 0..692
SPRITE_SIZE = (16, 16)            # width, height of every sprite image unless listed in SIZES
SIZES = {}                        # sprite id -> (width, height), from what the drawing code expects
for k in (8, 9, 10, 11):          # top bar, repeated every 32 px
    SIZES[k] = (32, 20)
for k in range(20, 28):           # grid frame tiles, 32 x 41 cells
    SIZES[k] = (32, 41)
SIZES.update({
    77: (48, 48),                 # frame split in 3 x 3 by Keys.drawFrame, also the title picture
    78: (48, 48),                 # OptionMenu frame, split in 3 x 3
    79: (32, 41),                 # highlight strip, repeated downward by its height
    82: (40, 20), 83: (40, 20),   # bottom corners
    86: (240, 40),                # play screen top layer
    87: (240, 100), 88: (240, 60),  # play screen backgrounds, wrapped every 240 px
    102: (20, 20),                # notice balloon corner
    318: (120, 10), 319: (6, 6),  # balloon width and tail height
    416: (16, 16),                # menu side icon
    538: (60, 8), 539: (60, 8), 540: (60, 8),  # energy bars
})
PIXEL_BUDGET = 4 * 1024 * 1024    # image cache size in pixels
# (face, style, size, baseline) of fonts 0..3: lcdui Font.FACE_SYSTEM, STYLE_PLAIN/BOLD,
# SIZE_SMALL/MEDIUM; the baseline is only used for BASELINE-anchored text
FONTS = [(0, 0, 8, 10), (0, 0, 0, 12), (0, 1, 0, 12), (0, 1, 8, 10)]


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(width, height):
    rows = b''.join(b'\0' + bytes(4 * width) for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9))
            + chunk(b'IEND', b''))


def wav(samples=800, rate=8000):
    data = bytes([128]) * samples                       # 8-bit unsigned silence, 0.1 s
    fmt = struct.pack('<HHIIHH', 1, 1, rate, rate, 1, 8)
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVE'
            + b'fmt ' + struct.pack('<I', len(fmt)) + fmt
            + b'data' + struct.pack('<I', len(data)) + data)


def sound_table():
    out = struct.pack('>H', SOUNDS) + b''.join(struct.pack('>h', k) for k in range(SOUNDS))
    out += struct.pack('>H', SOUNDS)
    out += b''.join(struct.pack('>HB', SOUND_BASE + k, MIME_WAV) for k in range(SOUNDS))
    return out


def graphics_table():
    out = struct.pack('>iH', PIXEL_BUDGET, SPRITES)
    out += b''.join(struct.pack('>h', k) for k in range(SPRITES))
    out += struct.pack('>H', SPRITES)
    out += b''.join(struct.pack('>H?hh', IMAGE_BASE + k, False, *SIZES.get(k, SPRITE_SIZE))
                    for k in range(SPRITES))
    out += struct.pack('>HH', 0, 0)                     # no frame, no region entries
    out += struct.pack('>H', len(FONTS))
    out += b''.join(struct.pack('>bbbhh', f, st, sz, 0, b) for f, st, sz, b in FONTS)
    out += struct.pack('>HH', 0, 0)                     # no bitmap fonts, empty blob
    return out


def write(name, data):
    os.makedirs(ROOT, exist_ok=True)
    with open(os.path.join(ROOT, str(name)), 'wb') as f:
        f.write(data)


if __name__ == '__main__':
    for k in range(SPRITES):
        write(IMAGE_BASE + k, png(*SIZES.get(k, SPRITE_SIZE)))
    for k in range(SOUNDS):
        write(SOUND_BASE + k, wav())
