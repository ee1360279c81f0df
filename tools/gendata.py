#!/usr/bin/env python3
"""Writes the game's data files, and the JAD beside the built jar.

  gendata.py data OUTDIR   writes OUTDIR/res/* and OUTDIR/alarm.mid
  gendata.py jad JAR       writes the JAD next to JAR from the jar's manifest

Every file is written in the big-endian form java.io.DataInputStream reads.
Art is placeholder: plain shapes (ShapeSet, LineGraph) and small generated PNGs.
"""
import os, struct, sys, zipfile, zlib

# --- primitive writers (DataOutputStream) -----------------------------------
def B(v): return struct.pack('>b', v)
def S(v): return struct.pack('>h', v)
def I(v): return struct.pack('>i', v)
def Z(v): return b'\1' if v else b'\0'
def U(s):
    data = s.encode('utf-8')
    return S(len(data)) + data

def record(lines, extras=0):
    """TextRecord: extra count, line count, lines; toString puts extra i after line i."""
    if isinstance(lines, str):
        lines = [lines]
    return S(extras) + S(len(lines)) + b''.join(U(l) for l in lines)

def records(items):
    """TextRecord.readArray: count, records."""
    return S(len(items)) + b''.join(i if isinstance(i, bytes) else record(i) for i in items)

def packed(entries):
    """Offset table read by GameSave.skipToOffset: count, offsets from the table's end, data."""
    out, offset = [B(len(entries))], 0
    for e in entries:
        out.append(I(offset))
        offset += len(e)
    return b''.join(out) + b''.join(entries)

# --- images -----------------------------------------------------------------
def png(width, height, pixel):
    """A truecolour PNG; pixel(x, y) gives 0xRRGGBB."""
    raw = b''.join(b'\0' + b''.join(struct.pack('>I', pixel(x, y))[1:] for x in range(width))
                   for y in range(height))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def emblem(width, height, back, fore):
    """A framed disc on a plain ground."""
    cx, cy, r = width // 2, height // 2, min(width, height) // 3
    def pixel(x, y):
        if x < 3 or y < 3 or x >= width - 3 or y >= height - 3:
            return fore
        return fore if (x - cx) ** 2 + (y - cy) ** 2 <= r * r else back
    return png(width, height, pixel)

# --- drawables in img0.dat: a class byte, then the class's own data ---------
RECT, ELLIPSE, LINE = 0, 1, 2

def shapes(frames, ox=0, oy=0, cls=2):
    """ShapeSet (2) or LineGraph (3): frames of (shape, colour, w, h, filled)."""
    return B(cls) + S(len(frames)) + S(ox) + S(oy) + b''.join(
        B(k) + I(c) + S(w) + S(h) + Z(f) for k, c, w, h, f in frames)

def sprite_sheet(images, ox=0, oy=0):
    return B(0) + S(len(images)) + S(ox) + S(oy) + b''.join(I(len(i)) + i for i in images)

def tiled_image(fw, fh, image, ox=0, oy=0):
    return B(1) + S(fw) + S(fh) + S(ox) + S(oy) + I(len(image)) + image

def figure(colors, w, h):
    """20 frames for AnimatedSprite: standing 0-3 by direction, then stepping 4-11 and
    walking 12-19, two poses a direction; the second pose is drawn as an outline."""
    stand = [(RECT, colors[d], w, h, True) for d in range(4)]
    move = [(RECT, colors[d], w, h, p == 0) for d in range(4) for p in (0, 1)]
    return stand + move + move

def shades(base):
    r, g, b = base >> 16, (base >> 8) & 255, base & 255
    return [((r * k // 8) << 16) | ((g * k // 8) << 8) | (b * k // 8) for k in (8, 7, 6, 5)]

ITEM_COLORS = [0xD4AF37, 0x7F4FBF, 0x3F7FBF, 0xBF3F3F, 0x3FBF7F, 0x202020,
               0xF0F0F0, 0xFF4F8F, 0x4FFF4F, 0xBF7F3F]
ENTITIES = [
    shapes([(k % 2, c, 10, 10, True) for k, c in enumerate(ITEM_COLORS)]),        # 0 item icons, frame code - 1
    shapes([(ELLIPSE, 0x2F5FBF, 16, 16, True), (ELLIPSE, 0x2F9F4F, 16, 16, True),
            (RECT, 0xD4AF37, 16, 16, True), (RECT, 0xBF1F1F, 16, 16, True),
            (RECT, 0xF0F0F0, 16, 16, True)]),                                       # 1 portraits, message icons
    shapes([(RECT, 0xFFF0A0, 12, 16, True)]),                                       # 2 code letter cell
    shapes([(RECT, 0xFF9F00, 3, 16, True)]),                                        # 3 code letter marker
    shapes([(ELLIPSE, 0x530901, 20, 20, True)]),                                    # 4 logo
    shapes([(RECT, 0x530901, 16, 8, True), (RECT, 0x8F5F2F, 16, 8, True)]),         # 5 banner
    sprite_sheet([emblem(120, 60, 0xEDD5AD, 0x530901)]),                            # 6 title image
    shapes([(ELLIPSE, 0xFF2020, 12, 12, True)]),                                    # 7 alarm cursor
    tiled_image(16, 16, png(16, 16, lambda x, y: 0xD8BC8C if (x + y) % 8 == 0 else 0xEDD5AD)),  # 8 pattern
    shapes([(ELLIPSE, 0xFF9F00, 24, 24, True)]),                                    # 9 loading icon
    shapes([(ELLIPSE, 0x6F8F5F, 24, 12, True)], 0, 6),                              # 10 floor
    shapes([(RECT, 0x7F5F3F, 14, 12, True)], -5, 9),                                 # 11 wall
    shapes(figure(shades(0x3F6FFF), 8, 16), -8, -2),                                # 12 player
    shapes(figure(shades(0x3FCF5F), 8, 16), -8, 14),                                # 13 partner
    shapes([(ELLIPSE, 0xFFFFFF, 16, 8, True)], -4, 4),                              # 14 exit
    shapes([(RECT, 0x9F9F9F, 20, 6, True), (RECT, 0x9F9F9F, 20, 6, False)], -2, -3),  # 15 gate: shut, open
    shapes([(RECT, 0x3F1F0F, 12, 16, True)], -6, 13),                               # 16 gate leaf
    shapes([(LINE, 0xFF0000, 1, 1, True), (LINE, 0xFFFF00, 1, 1, True)], -6, 3, 3),  # 17 trap (LineGraph)
    shapes(figure(shades(0xCF2F2F), 8, 16), -8, 14),                                # 18 guard
    shapes(figure(shades(0x9F3FCF), 8, 16), -8, 14),                                # 19 roamer
    shapes(figure(shades(0xFF8F1F), 8, 16), -8, 14),                                # 20 timed spawner
    shapes([(RECT, 0x5F6F9F, 28, 10, True)], -4, 10),                               # 21 trigger barrier
    shapes([(ELLIPSE, 0xFFDF3F, 12, 6, True)], -6, 3),                              # 22 counted trigger plate
]

# object type -> tile id (entity), one table for every chapter (o<n>.dat)
TILES = {0: 12, 1: 13, 2: 10, 3: 11, 4: 14, 5: 0, 7: 18, 8: 17, 9: 22, 10: 19, 12: 20,
         19: 15, 23: 15, 24: 16, 25: 16, 26: 16,
         250: 21, 251: 21, 252: 21, 253: 21, 254: 21, 255: 21, 256: 21, 257: 21, 258: 21}

# --- map objects: x, y, type, then the class's fields ----------------------
FLOOR, WALL, EXIT, ITEM, MESSAGES, GUARD, TRAP, COUNTED, ROAMER, SPAWNER = 2, 3, 4, 5, 6, 7, 8, 9, 10, 12

def base(x, y, kind, dims=(1, 1), state=0, layer=1, blocking=False):
    """ActiveObject.save: x, y, type, xDim, yDim, state, layer, blocking."""
    return B(x) + B(y) + S(kind) + B(dims[0]) + B(dims[1]) + B(state) + B(layer) + Z(blocking)

def cell(panel, icon, text):
    """Cell: message panel (0 top, 1 bottom), icon frame, text index."""
    return B(panel) + B(icon) + B(text)

def floor(x, y): return base(x, y, FLOOR, layer=0)
def wall(x, y): return base(x, y, WALL, layer=2, blocking=True)

def exit_to(x, y, level, player_spawn, partner_spawn):
    return base(x, y, EXIT) + S(level) + B(player_spawn) + B(partner_spawn)

def item(x, y, code, name, side=-1, icon=2):
    """An item found with the message names[0] + names[name]."""
    return base(x, y, ITEM) + B(0) + B(code) + B(side) + B(0) + cell(1, icon, name)

def note(x, y, kind, code, clue, ready, answer=0, labels=(7, 8)):
    """A queued item (kind 20 coded, 22 journal): its page is extras[clue] + labels[ready or not]."""
    return (base(x, y, ITEM) + B(kind) + B(code) + B(-1) + B(0) + cell(1, 4, clue)
            + Z(ready) + B(answer) + B(labels[0]) + B(labels[1]))

def messages(x, y, cells, value=-1, key=0, state=0):
    return base(x, y, MESSAGES, state=state) + S(value) + B(key) + B(len(cells)) + b''.join(cells)

def counted(x, y, targets):
    """Removes the objects at targets (layer, y, x), one each time it is stepped on."""
    return (base(x, y, COUNTED) + S(-1) + B(0) + B(len(targets))
            + b''.join(B(l) + B(ty) + B(tx) for l, ty, tx in targets) + B(0))

def mover(x, y, kind, direction, delay, moves, active, layer=2, blocking=True):
    """MovingActor and SequenceMover fields: direction, delay / 10 ms, moves, active."""
    return (base(x, y, kind, layer=layer, blocking=blocking) + B(direction) + B(delay)
            + B(len(moves)) + bytes(m & 255 for m in moves) + Z(active))

def guard(x, y, direction, rows, moves=(), active=False):
    return mover(x, y, GUARD, direction, 60, moves, active) + B(rows)

def spawner(x, y, interval, looping):
    """Stepped on, or coming back onto a character, it raises the alarm."""
    return mover(x, y, SPAWNER, 2, 60, (), False, layer=3, blocking=False) + B(interval) + Z(looping)

def trap(x, y, label0, label1):
    """Trap: its message is labels[label0] or labels[label1] by the side sprung it."""
    return base(x, y, TRAP) + cell(0, 3, label0) + B(label1)

def gate(x, y, kind, opens_with, leaves, watch=19):
    """Gate: kind 20 opens with a ready queued item, else with the selected item."""
    return base(x, y, watch) + S(kind) + B(opens_with) + S(leaves)

def leaf(x, y, kind):
    return base(x, y, kind, layer=2, blocking=True) + S(0) + B(0) + S(0)

def trigger(x, y, kind, trigger_id=-1, param=0):
    return base(x, y, kind, dims=(2, 1), layer=2, blocking=True) + S(trigger_id) + B(param)

def level(cols, rows, spawns, walls, objects):
    """Layout (m file): size, spawn points, static floor and walls; objects (d file)."""
    statics = [floor(x, y) for y in range(rows) for x in range(cols)]
    for x in range(cols):
        walls = walls + [(x, 0), (x, rows - 1)]
    for y in range(1, rows - 1):
        walls = walls + [(0, y), (cols - 1, y)]
    statics += [wall(x, y) for x, y in walls]
    layout = (B(cols) + B(rows) + B(len(spawns)) + b''.join(B(x) + B(y) + B(d) for x, y, d in spawns)
              + S(len(statics)) + b''.join(statics))
    return layout, S(len(objects)) + b''.join(objects)

# --- chapter 1 --------------------------------------------------------------
# Directions: 0 y-1, 1 x+1, 2 y+1, 3 x-1.
LEVEL_101 = level(12, 12,
    [(2, 9, 0), (2, 10, 0), (9, 2, 2), (8, 2, 2)],
    [(x, 6) for x in (1, 2, 4, 5, 7)],
    [messages(3, 9, [cell(0, 0, 0), cell(1, 1, 1)]),
     item(4, 10, 1, 1), item(5, 10, 2, 2, side=1), item(6, 10, 6, 3),
     note(7, 10, 20, 7, 0, False, answer=1), note(8, 10, 22, 10, 2, True, labels=(9, 9)),
     item(9, 10, 8, 4), item(9, 9, 9, 5),
     counted(5, 8, [(2, 6, 10), (2, 5, 10)]), leaf(10, 6, 25), leaf(10, 5, 25),
     gate(3, 6, 0, 1, 24), leaf(3, 6, 24),
     gate(6, 6, 20, 7, 26), leaf(6, 6, 26),
     trigger(8, 6, 250),
     messages(3, 5, [cell(0, 4, 2)]),
     guard(5, 3, 1, 2), trap(2, 3, 5, 6),
     mover(1, 1, ROAMER, 1, 40, (1, 1, 1, 3, 3, 3), False),
     spawner(7, 4, 30, True),
     exit_to(10, 1, 102, 0, 1)])

LEVEL_102 = level(8, 8,
    [(2, 5, 0), (2, 6, 0)],
    [(x, 3) for x in (1, 2, 5, 6)],
    [exit_to(1, 6, 101, 2, 3), trigger(3, 3, 254), exit_to(5, 1, 201, 0, 1)])

def chapter_level(chapter):
    return level(6, 6, [(2, 3, 0), (2, 4, 0)], [], [exit_to(4, 1, (chapter + 1) * 100 + 1, 0, 1)])

LEVEL_TEXTS = {
    101: ["Leonardo: Welcome to the workshop. The key opens the left gate.",
          "Salai: The coded note opens the middle gate once you know its code.",
          "A guard watches the courtyard. Do not let him see you."],
    102: ["The last gate of the chapter lies north."],
}

def chapter_labels(chapter, title, text):
    return records([title, text, "Leonardo", "Salai", record(["Level ", "-"], 2),
                    "Leonardo fell into a trap!", "Salai fell into a trap!",
                    " Its code is known.", " Its code is not known yet.", " Kept in the journal."])

CHAPTERS = [
    ("The Workshop", "Florence, 1482. Leonardo and his pupil Salai must leave the workshop unseen."),
    ("Milan", "The court of the Sforza waits."),
    ("The Last Supper", "A wall to paint, and a secret in it."),
    ("Venice", "The Republic needs a machine."),
    ("Amboise", "The king of France calls his old master."),
]

# --- the chapter start records: stage, player record, partner record --------
def start_record(stage):
    player = (B(0) + B(0) + S(0) + B(1) + B(1) + B(0) + B(2) + Z(True) + B(0) + B(15)
              + B(0) + B(0) + B(0) + B(-1) + B(-1) + B(0) + B(0))
    partner = B(0) + B(0) + S(1) + B(1) + B(1) + B(0) + B(2) + Z(True) + B(0) + B(20) + B(1) + B(1)
    return S(stage) + player + partner

MENU_TEXTS = [
    "Da Vinci", "Back", "Options", "New game", "Continue", "How to", "Exit", "Help", "About",
    "Credits", "Music: on", "Music: off", "Vibration: on", "Vibration: off",
    "Preparing the level", "Loading the status bar", "Loading the info bar",
    "Loading the messages", "Loading the tiles", "Press 5 to start",
    "Da Vinci", record(["Time: ", ":"], 2), "Next", "Lives:", "Yes", "No",
    "Replace the saved game?", "Leave the game?", "Scores",
    "The adventure is over. Leonardo's story ends here.", "Legal", "Da Vinci",
    record(["Score: "], 1), "Da Vinci", "Da Vinci",
    "The phone's storage failed. The saved game was dropped.", record(["Error: "], 1),
]

HELP = [
    "Move with 2 4 6 8 or the arrows, walk with 5. 1 and 3 pick an item, 7 switches between "
    "Leonardo and Salai, 9 opens the journal, 0 enters a code with the cipher. * or # goes "
    "back to the menu.",
    record(["", " version ", ". An isometric adventure in five chapters."], 2),
    "Design, code and art: the Da Vinci team.",
    "All rights reserved.",
    "Scores are the time played through the chapters.",
]

INVENTORY = [record(["You found ", "."], 1), "the key", "Salai's brush", "the cipher disk",
             "a spare life", "a sleeping draught"]

JOURNAL = ["A note in mirror writing, signed with two letters.", "LV",
           "Notes on a flying machine."]

def midi():
    track = b''.join([b'\x00\x90\x45\x60', b'\x30\x80\x45\x00', b'\x00\x90\x40\x60',
                      b'\x30\x80\x40\x00', b'\x00\xff\x2f\x00'])
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)

def data(out):
    res = os.path.join(out, 'res')
    os.makedirs(res, exist_ok=True)
    files = {
        'ks.png': emblem(120, 80, 0xFFFFFF, 0x2F5FBF),
        'sc.png': emblem(120, 80, 0xFFFFFF, 0x530901),
        'sy.png': emblem(120, 80, 0xFFFFFF, 0xD4AF37),
        'img0.dat': packed(ENTITIES),
        'txt.dat': records(MENU_TEXTS),
        'hlp.dat': records(HELP),
        'inv.dat': records(INVENTORY),
        'jrn.dat': records(JOURNAL),
        'def.dat': start_record(101),
    }
    levels = {1: [LEVEL_101, LEVEL_102]}
    for chapter in range(1, 6):
        title, text = CHAPTERS[chapter - 1]
        chapter_levels = levels.get(chapter, [chapter_level(chapter)])
        if chapter > 1:
            files['cht%d.dat' % chapter] = start_record(chapter * 100 + 1)
        files['l%d.dat' % chapter] = chapter_labels(chapter, title, text)
        files['o%d.dat' % chapter] = S(len(TILES)) + b''.join(S(k) + S(v) for k, v in TILES.items())
        files['m%d.dat' % chapter] = packed([l[0] for l in chapter_levels])
        files['d%d.dat' % chapter] = packed([l[1] for l in chapter_levels])
        files['t%d.dat' % chapter] = packed([records(LEVEL_TEXTS.get(chapter * 100 + n + 1, [title]))
                                              for n in range(len(chapter_levels))])
    for name, content in files.items():
        with open(os.path.join(res, name), 'wb') as f:
            f.write(content)
    with open(os.path.join(out, 'alarm.mid'), 'wb') as f:
        f.write(midi())

def jad(jar):
    with zipfile.ZipFile(jar) as z:
        manifest = z.read('META-INF/MANIFEST.MF').decode('utf-8')
    lines = [l for l in manifest.replace('\r\n ', '').splitlines() if l.startswith(('MIDlet-', 'MicroEdition-'))
             or l.split(':')[0] in ('Default-Sound', 'Sound-Support', 'Vibrate-Support', 'Resource-Folder',
                                    'Key-Repeat', 'Key-Delay', 'Cheat-Support')]
    lines += ['MIDlet-Jar-URL: ' + os.path.basename(jar), 'MIDlet-Jar-Size: %d' % os.path.getsize(jar)]
    with open(jar[:-4] + '.jad', 'w') as f:
        f.write('\n'.join(lines) + '\n')

if __name__ == '__main__':
    {'data': data, 'jad': jad}[sys.argv[1]](sys.argv[2])
