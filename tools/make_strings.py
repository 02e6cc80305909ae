#!/usr/bin/env python3
"""Writes the plain data files RecordStore reads (python3 stdlib only):

  src/main/resources/res/index       the resource index RecordStore.init reads
  src/main/resources/res/<code>/0    one string table per language (resource 0)

Run from the repository root:  python3 tools/make_strings.py

Index layout (big-endian, java.io.DataInputStream):
  u8 u8 u8                  (skipped by init)
  u16 n, n x name           resource names; a name is u8 length + ASCII bytes; id N -> "/res/N"
  sound table, graphics table   from tools/make_media.py (formats described there)
  u16                       resource id of the string table
  u16                       string count
  u8 n, n x (name, UTF)     language codes (what RecordStore.playSound takes) and display names
  s16 n, n x (s16 id, s16 flags)   stored records (flags & 3: record store; & 0x8000: + name)

A string table is two writeUTF strings: all strings joined, then one char per string giving
its length. RecordStore.openResource finds a language's table at /res/<code>/<id>.
"""
import os
import struct

from make_media import IMAGE_BASE, SPRITES, graphics_table, sound_table

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')

STRING_TABLE = 0                  # resource id of the string table
RECORDS = (104, 105)              # 104 = SaveData, 105 = mode-2 progress
STRINGS = 229                     # ids 0..228

LANGUAGES = [('l1', 'Language 1'), ('l2', 'Language 2'), ('l3', 'Language 3')]

LABELS = {
    1: 'Sound', 2: 'Sound on?', 3: 'No', 4: 'Yes',
    7: 'Play', 8: 'Play', 9: 'Mode 2', 10: 'Unlocks', 12: 'Settings', 13: 'Help', 14: 'Exit',
    20: 'Play', 22: 'Lives', 23: 'Speed', 24: 'Start',
    25: '0', 26: '1', 27: '2', 28: '3', 29: 'Slow', 30: 'Normal', 31: 'Fast',
    32: 'Settings', 33: 'Music', 34: 'Sound', 35: 'Vibration', 36: 'Reset',
    37: 'Reset', 38: 'Delete all progress?', 49: 'Yes', 50: 'No',
    39: 'Exit', 42: 'Quit the game?', 45: 'Yes', 48: 'No',
    41: 'New game', 44: 'Start over?', 46: 'Yes', 47: 'No',
    52: 'On', 53: 'Off',
    56: 'Help 1', 58: 'Help 2', 60: 'Help 3', 62: 'Help 4', 64: 'Help 5', 69: 'About',
    70: 'Version %s',
    72: 'Text 72: %i', 74: 'Continue', 75: 'New game',
    101: 'You',
    142: '%2d:%02d',
    181: 'OK', 182: 'Exit', 183: 'Back', 185: 'Back',
    190: 'Paused', 191: 'Press * to go on',
    193: 'Open link', 194: 'Continue', 195: 'Sound', 196: 'About', 197: 'Exit', 198: 'Open link',
    199: 'Quit', 222: 'Language',
}
for i in range(10):               # default high-score names (BarItem swaps names starting "T")
    LABELS[102 + i] = 'Name %d' % (i + 1)


def modified_utf8(s):
    out = bytearray()
    units = s.encode('utf-16-be')
    for unit in struct.unpack('>%dH' % (len(units) // 2), units):
        if 0 < unit < 0x80:
            out.append(unit)
        elif unit < 0x800:
            out += bytes((0xC0 | unit >> 6, 0x80 | unit & 0x3F))
        else:
            out += bytes((0xE0 | unit >> 12, 0x80 | unit >> 6 & 0x3F, 0x80 | unit & 0x3F))
    return out


def utf(s):
    data = modified_utf8(s)
    assert len(data) < 65536
    return struct.pack('>H', len(data)) + data


def name(s):
    data = s.encode('ascii')
    return struct.pack('>B', len(data)) + data


def string_table(code):
    strings = ['%s [%s]' % (LABELS.get(i, 'Text %d' % i), code) for i in range(STRINGS)]
    return utf(''.join(strings)) + utf(''.join(chr(len(s)) for s in strings))


def index():
    count = IMAGE_BASE + SPRITES
    out = bytes(3) + struct.pack('>H', count) + b''.join(name('/res/%d' % i) for i in range(count))
    out += sound_table() + graphics_table()
    out += struct.pack('>HHB', STRING_TABLE, STRINGS, len(LANGUAGES))
    out += b''.join(name(code) + utf(label) for code, label in LANGUAGES)
    out += struct.pack('>h', len(RECORDS)) + b''.join(struct.pack('>hh', r, 1) for r in RECORDS)
    return out


def write(path, data):
    path = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


if __name__ == '__main__':
    write('index', index())
    for code, _ in LANGUAGES:
        write(os.path.join(code, str(STRING_TABLE)), string_table(code))
