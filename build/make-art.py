#!/usr/bin/env python3
"""Writes the placeholder art of src/main/res: PNGs, 9-patches and selectors in drawable/,
and the tone raw/doorbellnew.wav. Plain shapes and colours, with short labels drawn in a
built-in 5x7 pixel font. Run from anywhere: python3 build/make-art.py
(add --small-icon to also write mipmap-mdpi/small_icon.png, the notification icon)."""
import math
import os
import struct
import sys
import wave
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res')
DRAW = os.path.join(RES, 'drawable')

# 5x7 font: 7 rows of 5 columns per glyph
FONT = {
    'A': ['01110', '10001', '10001', '11111', '10001', '10001', '10001'],
    'B': ['11110', '10001', '10001', '11110', '10001', '10001', '11110'],
    'C': ['01110', '10001', '10000', '10000', '10000', '10001', '01110'],
    'D': ['11110', '10001', '10001', '10001', '10001', '10001', '11110'],
    'E': ['11111', '10000', '10000', '11110', '10000', '10000', '11111'],
    'F': ['11111', '10000', '10000', '11110', '10000', '10000', '10000'],
    'G': ['01110', '10001', '10000', '10111', '10001', '10001', '01111'],
    'H': ['10001', '10001', '10001', '11111', '10001', '10001', '10001'],
    'I': ['01110', '00100', '00100', '00100', '00100', '00100', '01110'],
    'J': ['00111', '00010', '00010', '00010', '00010', '10010', '01100'],
    'K': ['10001', '10010', '10100', '11000', '10100', '10010', '10001'],
    'L': ['10000', '10000', '10000', '10000', '10000', '10000', '11111'],
    'M': ['10001', '11011', '10101', '10101', '10001', '10001', '10001'],
    'N': ['10001', '10001', '11001', '10101', '10011', '10001', '10001'],
    'O': ['01110', '10001', '10001', '10001', '10001', '10001', '01110'],
    'P': ['11110', '10001', '10001', '11110', '10000', '10000', '10000'],
    'Q': ['01110', '10001', '10001', '10001', '10101', '10010', '01101'],
    'R': ['11110', '10001', '10001', '11110', '10100', '10010', '10001'],
    'S': ['01111', '10000', '10000', '01110', '00001', '00001', '11110'],
    'T': ['11111', '00100', '00100', '00100', '00100', '00100', '00100'],
    'U': ['10001', '10001', '10001', '10001', '10001', '10001', '01110'],
    'V': ['10001', '10001', '10001', '10001', '10001', '01010', '00100'],
    'W': ['10001', '10001', '10001', '10101', '10101', '10101', '01010'],
    'X': ['10001', '10001', '01010', '00100', '01010', '10001', '10001'],
    'Y': ['10001', '10001', '01010', '00100', '00100', '00100', '00100'],
    'Z': ['11111', '00001', '00010', '00100', '01000', '10000', '11111'],
    '0': ['01110', '10001', '10011', '10101', '11001', '10001', '01110'],
    '1': ['00100', '01100', '00100', '00100', '00100', '00100', '01110'],
    '2': ['01110', '10001', '00001', '00010', '00100', '01000', '11111'],
    '3': ['11111', '00010', '00100', '00010', '00001', '10001', '01110'],
    '4': ['00010', '00110', '01010', '10010', '11111', '00010', '00010'],
    '5': ['11111', '10000', '11110', '00001', '00001', '10001', '01110'],
    '6': ['00110', '01000', '10000', '11110', '10001', '10001', '01110'],
    '7': ['11111', '00001', '00010', '00100', '01000', '01000', '01000'],
    '8': ['01110', '10001', '10001', '01110', '10001', '10001', '01110'],
    '9': ['01110', '10001', '10001', '01111', '00001', '00010', '01100'],
    ' ': ['00000'] * 7,
    '+': ['00000', '00100', '00100', '11111', '00100', '00100', '00000'],
    '-': ['00000', '00000', '00000', '11111', '00000', '00000', '00000'],
    '.': ['00000', '00000', '00000', '00000', '00000', '01100', '01100'],
    ':': ['00000', '01100', '01100', '00000', '01100', '01100', '00000'],
    '/': ['00000', '00001', '00010', '00100', '01000', '10000', '00000'],
}

# colours
NORMAL = (84, 110, 122)      # idle control
ACTIVE = (255, 143, 0)       # selected / on / active (_o, _a, _s)
PRESSED = (191, 54, 12)      # pressed / alternate active state
DISABLED = (207, 216, 220)   # disabled (_dis)
GREEN = (46, 125, 50)
RED = (198, 40, 40)
BLUE = (21, 101, 192)
LIGHTBLUE = (144, 202, 249)
TEAL = (0, 121, 107)
PURPLE = (106, 27, 154)
INDIGO = (40, 53, 147)
CYAN = (0, 131, 143)
ORANGE = (239, 108, 0)
YELLOW = (249, 168, 37)
BROWN = (93, 64, 55)
GREY = (117, 117, 117)
DARK = (38, 50, 56)
WHITE = (255, 255, 255)
BLACK = (0, 0, 0)


class Img:
    def __init__(self, w, h, bg=None):
        self.w, self.h = w, h
        c = rgba(bg) if bg else (0, 0, 0, 0)
        self.px = [[c for _ in range(w)] for _ in range(h)]

    def set(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[y][x] = rgba(c)

    def rect(self, x0, y0, x1, y1, c):
        for y in range(max(0, y0), min(self.h, y1)):
            for x in range(max(0, x0), min(self.w, x1)):
                self.px[y][x] = rgba(c)

    def rrect(self, x0, y0, x1, y1, r, c):
        for y in range(y0, y1):
            for x in range(x0, x1):
                cx = min(max(x + 0.5, x0 + r), x1 - r)
                cy = min(max(y + 0.5, y0 + r), y1 - r)
                if (x + 0.5 - cx) ** 2 + (y + 0.5 - cy) ** 2 <= r * r:
                    self.set(x, y, c)

    def circle(self, cx, cy, r, c):
        for y in range(int(cy - r) - 1, int(cy + r) + 2):
            for x in range(int(cx - r) - 1, int(cx + r) + 2):
                if (x + 0.5 - cx) ** 2 + (y + 0.5 - cy) ** 2 <= r * r:
                    self.set(x, y, c)

    def poly(self, pts, c):
        xs = [p[0] for p in pts]
        ys = [p[1] for p in pts]
        for y in range(int(min(ys)), int(max(ys)) + 1):
            for x in range(int(min(xs)), int(max(xs)) + 1):
                if inside(x + 0.5, y + 0.5, pts):
                    self.set(x, y, c)

    def frame(self, c, t=1):
        self.rect(0, 0, self.w, t, c)
        self.rect(0, self.h - t, self.w, self.h, c)
        self.rect(0, 0, t, self.h, c)
        self.rect(self.w - t, 0, self.w, self.h, c)

    def text(self, s, cx, cy, c, scale=None, maxw=None, maxh=None):
        s = s.upper()
        maxw = maxw or self.w - 4
        maxh = maxh or self.h - 4
        if scale is None:
            scale = 1
            for k in (3, 2):
                if text_w(s, k) <= maxw and 7 * k <= maxh:
                    scale = k
                    break
        x = int(round(cx - text_w(s, scale) / 2.0))
        y = int(round(cy - 7 * scale / 2.0))
        for ch in s:
            g = FONT[ch]
            for r in range(7):
                for col in range(5):
                    if g[r][col] == '1':
                        self.rect(x + col * scale, y + r * scale,
                                  x + (col + 1) * scale, y + (r + 1) * scale, c)
            x += 6 * scale

    def save(self, name):
        write_png(os.path.join(DRAW, name), self.w, self.h, self.px)


def rgba(c):
    return c if len(c) == 4 else (c[0], c[1], c[2], 255)


def inside(x, y, pts):
    res = False
    j = len(pts) - 1
    for i in range(len(pts)):
        xi, yi = pts[i]
        xj, yj = pts[j]
        if (yi > y) != (yj > y) and x < (xj - xi) * (y - yi) / (yj - yi) + xi:
            res = not res
        j = i
    return res


def text_w(s, k):
    return (6 * len(s) - 1) * k


def ink(bg):
    """Black or white, whichever reads better on bg."""
    r, g, b = bg[:3]
    return BLACK if 0.299 * r + 0.587 * g + 0.114 * b > 150 else WHITE


def write_png(path, w, h, px):
    raw = b''.join(b'\x00' + b''.join(struct.pack('BBBB', *p) for p in row) for row in px)

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    with open(path, 'wb') as f:
        f.write(data)


# ---- building blocks ----

def button(name, label, fill, w=48, h=48, radius=8, shape='rrect'):
    im = Img(w, h)
    if shape == 'circle':
        im.circle(w / 2.0, h / 2.0, min(w, h) / 2.0 - 1, fill)
    else:
        im.rrect(0, 0, w, h, radius, fill)
    if label:
        im.text(label, w / 2.0, h / 2.0, ink(fill))
    im.save(name + '.png')


def ninepatch(name, fill, border=None, w=32, h=32, radius=4, pad=6):
    """A stretchable background: fill, optional 1px border; content padding pad."""
    im = Img(w + 2, h + 2)
    body = Img(w, h)
    if border:
        body.rrect(0, 0, w, h, radius, border)
        body.rrect(1, 1, w - 1, h - 1, max(0, radius - 1), fill)
    else:
        body.rrect(0, 0, w, h, radius, fill)
    for y in range(h):
        for x in range(w):
            im.px[y + 1][x + 1] = body.px[y][x]
    s0, s1 = radius + 2, max(radius + 3, w - radius - 2)
    for x in range(s0, s1):          # top: stretch columns
        im.set(x + 1, 0, BLACK)
    for y in range(radius + 2, max(radius + 3, h - radius - 2)):   # left: stretch rows
        im.set(0, y + 1, BLACK)
    for x in range(pad, w - pad):    # bottom: content columns
        im.set(x + 1, h + 1, BLACK)
    for y in range(pad // 2, h - pad // 2):   # right: content rows
        im.set(w + 1, y + 1, BLACK)
    im.save(name + '.9.png')


def event_icon(name, label, fill, part):
    """Event list marker: a coloured disc on the list's vertical line.
    part t = first row (line goes down), m = middle, b = last row (line comes from above)."""
    w, h = 48, 48
    im = Img(w, h)
    line = (144, 164, 174)
    if part in ('m', 'b', 'line'):
        im.rect(22, 0, 26, 24, line)
    if part in ('m', 't', 'line'):
        im.rect(22, 24, 26, 48, line)
    if part != 'line':
        im.circle(24, 24, 18, fill)
        im.text(label, 24, 24, ink(fill), scale=1)
    im.save(name + '.png')


def arrow(name, direction, fill, w=32, h=32):
    im = Img(w, h)
    m = 4
    pts = {'up': [(w / 2.0, m), (w - m, h - m), (m, h - m)],
           'down': [(m, m), (w - m, m), (w / 2.0, h - m)],
           'left': [(m, h / 2.0), (w - m, m), (w - m, h - m)],
           'right': [(m, m), (w - m, h / 2.0), (m, h - m)]}[direction]
    im.poly(pts, fill)
    im.save(name + '.png')


def dots(name, n, lit, on, off, w=None, h=16, r=5):
    w = w or n * 16
    im = Img(w, h)
    step = w / float(n)
    for i in range(n):
        im.circle(step * i + step / 2.0, h / 2.0, r, on if i == lit else off)
    im.save(name + '.png')


def chevrons(name, lit, fill, pointing):
    """Door ring swipe hint: three chevrons, the first `lit` of them bright."""
    w, h = 96, 32
    im = Img(w, h)
    dim = tuple(int(c * 0.35 + 255 * 0.65) for c in fill)
    for i in range(3):
        k = i if pointing == 'right' else 2 - i
        c = fill if i < lit else dim
        x0 = 8 + k * 28
        if pointing == 'right':
            im.poly([(x0, 4), (x0 + 12, 4), (x0 + 24, 16), (x0 + 12, 28), (x0, 28), (x0 + 12, 16)], c)
        else:
            im.poly([(x0 + 24, 4), (x0 + 12, 4), (x0, 16), (x0 + 12, 28), (x0 + 24, 28), (x0 + 12, 16)], c)
    im.save(name + '.png')


def battery(name, level, outline):
    w, h = 32, 16
    im = Img(w, h)
    edge = GREY if outline == WHITE else None
    if edge:   # keeps the white battery visible on light backgrounds too
        im.rect(0, 0, 29, 16, edge)
        im.rect(29, 4, 32, 12, edge)
    im.rect(1, 1, 28, 15, outline)
    im.rect(3, 3, 26, 13, (0, 0, 0, 0) if not edge else GREY)
    im.rect(28, 5, 31, 11, outline)
    fill = RED if level == 0 else GREEN
    if level == 0:
        im.rect(4, 4, 8, 12, fill)
    for i in range(level):
        im.rect(4 + i * 7, 4, 10 + i * 7, 12, fill)
    im.save(name + '.png')


def wifi(name, bars):
    w, h = 32, 32
    im = Img(w, h)
    for i in range(3):
        c = BLUE if i < bars else DISABLED
        bh = 8 + i * 8
        im.rect(4 + i * 9, h - 4 - bh, 11 + i * 9, h - 4, c)
    im.save(name + '.png')


def panel(name, lit):
    """Remote control panel: 7 buttons; `lit` is the pressed one (-1 for none)."""
    w, h = 240, 144
    im = Img(w, h)
    im.rrect(0, 0, w, h, 12, DARK)
    names = ['PWR', 'MODE', 'DIR', 'FAN', 'T-', 'T+', 'MORE']
    cells = [(0, 0), (1, 0), (2, 0), (3, 0), (0, 1), (1, 1), (2, 1)]
    for i, (cx, cy) in enumerate(cells):
        x0, y0 = 8 + cx * 58, 10 + cy * 66
        c = ACTIVE if i == lit else NORMAL
        im.rrect(x0, y0, x0 + 50, y0 + 56, 6, c)
        im.text(names[i], x0 + 25, y0 + 28, ink(c), scale=1)
    im.save(name + '.png')


def timebar(name, fill, w=8, h=32):
    im = Img(w, h, fill)
    im.save(name + '.png')


def sun_moon():
    im = Img(24, 24)
    im.circle(12, 12, 10, YELLOW)
    im.save('icon_sun.png')
    im = Img(24, 24)
    im.circle(12, 12, 10, (96, 125, 139))
    im.circle(17, 8, 9, (0, 0, 0, 0))
    im.save('icon_moon.png')


def selector(name, normal, active):
    with open(os.path.join(DRAW, name + '.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n'
                '<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
                '    <item android:state_pressed="true" android:drawable="@drawable/%s" />\n'
                '    <item android:state_selected="true" android:drawable="@drawable/%s" />\n'
                '    <item android:state_activated="true" android:drawable="@drawable/%s" />\n'
                '    <item android:drawable="@drawable/%s" />\n'
                '</selector>\n' % (active, active, active, normal))


def shapes():
    # DayScrollPicker casts this to GradientDrawable and sets its colour
    with open(os.path.join(DRAW, 'bg_circle_drawable.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n'
                '<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="oval">\n'
                '    <solid android:color="#FFECEFF1" />\n'
                '    <size android:width="36dp" android:height="36dp" />\n'
                '</shape>\n')


def tone():
    """doorbellnew: ding-dong, two plain sine notes, 8 kHz mono 16-bit PCM WAV, 1 s."""
    rate = 8000
    frames = bytearray()
    for freq, dur in ((660.0, 0.5), (523.0, 0.5)):
        n = int(rate * dur)
        for i in range(n):
            env = min(1.0, i / 80.0) * (1.0 - i / float(n)) ** 1.5
            v = int(12000 * env * math.sin(2 * math.pi * freq * i / rate))
            frames += struct.pack('<h', v)
    os.makedirs(os.path.join(RES, 'raw'), exist_ok=True)
    w = wave.open(os.path.join(RES, 'raw', 'doorbellnew.wav'), 'wb')
    w.setnchannels(1)
    w.setsampwidth(2)
    w.setframerate(rate)
    w.writeframes(bytes(frames))
    w.close()


def small_icon():
    """Notification icon (R.mipmap.small_icon): a white bell-like disc on transparent."""
    d = os.path.join(RES, 'mipmap-mdpi')
    os.makedirs(d, exist_ok=True)
    im = Img(24, 24)
    im.circle(12, 11, 8, WHITE)
    im.rect(4, 16, 20, 19, WHITE)
    im.circle(12, 21, 2, WHITE)
    write_png(os.path.join(d, 'small_icon.png'), 24, 24, im.px)


def main():
    os.makedirs(DRAW, exist_ok=True)
    if '--small-icon' in sys.argv:   # mipmap-mdpi is not written by default
        small_icon()

    # Aifa (air conditioner remote) control panel and status icons
    panel('aifa_btn_ctrl00', -1)
    for i in range(7):
        panel('aifa_btn_ctrl%02d_o' % i, i)
    button('aifa_icon_add', 'ADD', GREEN, 40, 40)
    button('aifa_icon_del', 'DEL', RED, 40, 40)
    for n, l in (('01a', 'DIR M'), ('01b', 'DIR A'), ('02a', 'FAN 1'), ('02b', 'FAN 2'),
                 ('02c', 'FAN 3'), ('02d', 'FAN A'), ('03', 'SLEEP'), ('04', 'ICE'), ('05', 'AIR')):
        button('aifa_status_' + n, l, TEAL, 40, 24, 4)

    # door ring: accept (blue, to the right) and ignore (red, to the left) swipe hints
    for i in (1, 2, 3):
        chevrons('arrow_blue%d' % i, i, BLUE, 'right')
        chevrons('arrow_red%d' % i, i, RED, 'left')
        dots('dot%d' % i, 3, i - 1, BLUE, DISABLED, w=48)
    for i in range(5):
        dots('loading_%02d' % i, 5, i, BLUE, DISABLED, w=80)

    # status dots
    im = Img(16, 16); im.circle(8, 8, 7, GREEN); im.save('dot_g.png')
    im = Img(16, 16); im.circle(8, 8, 7, RED); im.save('dot_r.png')
    im = Img(16, 16); im.circle(8, 8, 7.5, GREY); im.circle(8, 8, 6, WHITE); im.save('dot_w.png')

    # the "V" ball of ExtendedEditTextView: idle grey, on green
    button('boll_v', 'V', DISABLED, 28, 28, shape='circle')
    button('boll_v_o', 'V', GREEN, 28, 28, shape='circle')

    # player / live controls: idle NORMAL, active ACTIVE, pressed PRESSED
    button('btn_30_s', '30S', NORMAL)
    button('btn_30_s_a', '30S', ACTIVE)
    arrow('btn_arrowdown', 'down', NORMAL, 40, 40)
    arrow('btn_arrowup', 'up', NORMAL, 40, 40)
    button('btn_edit', 'EDIT', NORMAL)
    button('btn_name_saver', 'SAVE', GREEN)
    button('btn_mic_on', 'MIC', GREEN)
    button('btn_mic_off', 'MIC', DISABLED)
    button('btn_play', 'PLAY', GREEN)
    button('btn_stop', 'STOP', RED)
    for i in (1, 2, 3, 4):
        button('btn_preset_%d' % i, 'P%d' % i, BLUE)
        button('btn_preset_%d_dis' % i, 'P%d' % i, DISABLED)
    button('btn_share', 'SHARE', NORMAL)
    button('btn_share_a', 'SHARE', ACTIVE)
    button('btn_share_o', 'SHARE', PRESSED)
    button('btn_shot', 'SHOT', NORMAL)
    button('btn_shot_a', 'SHOT', ACTIVE)
    button('btn_sound', 'SOUND', NORMAL)
    button('btn_sound_silent', 'MUTE', DISABLED)
    button('btn_sub', 'SUB', NORMAL)
    button('btn_sub_o', 'SUB', ACTIVE)
    button('chime', 'CHIME', PURPLE)

    # tabs (image only): idle NORMAL, selected ACTIVE, talking RED
    for n, l in (('btn_events', 'EVENTS'), ('btn_golive', 'LIVE'), ('btn_myspotcam', 'MY CAMS'),
                 ('btn_talk', 'TALK')):
        button(n, l, NORMAL, 96, 48, 0)
    button('btn_events_o', 'EVENTS', ACTIVE, 96, 48, 0)
    button('btn_golive_o', 'LIVE', ACTIVE, 96, 48, 0)
    button('btn_myspotcam_o', 'MY CAMS', ACTIVE, 96, 48, 0)
    button('btn_talk_s', 'TALK', ACTIVE, 96, 48, 0)
    button('btn_talk_r', 'TALKING', RED, 96, 48, 0)
    button('btn_setting', 'SETTINGS', NORMAL, 96, 48, 0)
    button('btn_setting_s', 'SETTINGS', ACTIVE, 96, 48, 0)
    button('icon_myspotcam', 'MY CAMS', NORMAL, 96, 48, 0)
    button('icon_nowonair', 'ON AIR', NORMAL, 96, 48, 0)

    # event list markers
    for n, l, c in (('audio', 'SND', PURPLE), ('bell', 'BELL', YELLOW), ('light', 'LITE', ORANGE),
                    ('motion', 'MOT', RED), ('ring', 'CVR', BROWN), ('temp', 'TEMP', (216, 67, 21)),
                    ('view', 'VIEW', BLUE), ('water', 'HUM', CYAN)):
        for part in 'bmt':
            event_icon('btn_%s_%s' % (n, part), l, c, part)
    event_icon('ligner', '', GREY, 'line')

    # day buttons (background behind the weekday text): idle light, chosen blue
    ninepatch('day', (236, 239, 241), (176, 190, 197))
    ninepatch('day_o', (30, 136, 229), (13, 71, 161))
    # edit field backgrounds
    ninepatch('edittext_rectangle_background', WHITE, (144, 164, 174))
    ninepatch('edittext_rectangle_background2', (255, 235, 238), RED)   # highlighted (empty field)
    # pad "go live" / "live" button backgrounds (the button has its own text)
    ninepatch('golive_btn_golive_n', BLUE)
    ninepatch('golive_btn_golive_p', (13, 71, 161))
    ninepatch('golive_btn_live_n', RED)
    ninepatch('golive_btn_live_p', (127, 0, 0))
    selector('golive_btn_golive_selector', 'golive_btn_golive_n', 'golive_btn_golive_p')
    selector('golive_btn_live_selector', 'golive_btn_live_n', 'golive_btn_live_p')

    # PTZ arrows, level 1 (faint) to 3 (strong)
    for lvl, c in ((1, LIGHTBLUE), (2, (66, 165, 245)), (3, BLUE)):
        for d in ('up', 'down', 'left', 'right'):
            arrow('%s_arrow_%d' % (d, lvl), d, c)

    # Wi-Fi list: signal 1 to 3 bars, lock for secured networks
    for i in (1, 2, 3):
        wifi('icon_%d' % i, i)
    im = Img(32, 32)
    im.rrect(9, 4, 23, 20, 6, GREY); im.rrect(12, 7, 20, 20, 3, (0, 0, 0, 0))
    im.rect(6, 14, 26, 30, YELLOW); im.save('icon_la.png')

    # action bar items
    button('icon_back', 'BACK', NORMAL, 48, 40)
    button('icon_event', 'EVENT', NORMAL, 48, 40)
    button('icon_golive', 'LIVE', RED, 48, 40)
    button('icon_setting_list', 'MENU', NORMAL, 48, 40)

    # batteries: b = dark (light backgrounds), w = white (dark backgrounds)
    for i in range(4):
        battery('icon_battery_b_%d' % i, i, DARK)
        battery('icon_battery_w_%d' % i, i, WHITE)
    sun_moon()

    # camera states
    button('icon_off', 'OFF', GREY, 64, 64)
    button('icon_sleep', 'SLEEP', INDIGO, 64, 64)
    button('icon_x', 'X', RED, 64, 64)
    button('my_img_disconnect', 'DISC', RED, 48, 48)
    button('my_img_sleep', 'SLEEP', INDIGO, 48, 48)
    button('my_img_turnoff', 'OFF', GREY, 48, 48)

    # camera models and plans
    for i in range(1, 8):
        button('myaccount__pro_%d' % i, 'CAM %d' % i, TEAL, 64, 64)
    button('img_myaccount_lediu', 'RING', TEAL, 64, 64)
    for n, l in (('1', '1 DAY'), ('3', '3 DAYS'), ('7', '7 DAYS'), ('30', '30 DAYS'), ('live', 'LIVE')):
        button('myaccount__plan_' + n, l, GREEN, 80, 32, 6)
    button('ring_plan_tag', 'RING PLAN', ORANGE, 80, 32, 6)

    # drawer menu rows: the image is the whole row, so it carries the word
    menu = (('about', 'ABOUT'), ('change', 'CHANGE WI-FI'), ('cloud', 'CLOUD PLAN'),
            ('ifttt', 'IFTTT'), ('logout', 'LOG OUT'), ('myaccount', 'MY ACCOUNT'),
            ('myfilm', 'MY FILMS'), ('myspotcam', 'MY CAMERAS'), ('now', 'NOW ON AIR'),
            ('setup', 'ADD CAMERA'), ('smart_device', 'SMART DEVICE'))
    for n, l in menu:
        for suffix, c in (('', DARK), ('_o', ACTIVE)):
            im = Img(240, 48, c)
            im.rect(0, 47, 240, 48, GREY)
            im.text(l, 120, 24, ink(c), scale=2)
            im.save('menu_%s%s.png' % (n, suffix))
        selector('menu_%s_selector' % n, 'menu_' + n, 'menu_%s_o' % n)

    # timeline bitmaps (drawn stretched into rectangles)
    timebar('time_b', BLUE)
    timebar('time_blue', LIGHTBLUE)
    timebar('time_ba', (0, 96, 100))
    timebar('time_bt', (123, 31, 162))
    timebar('time_green', (67, 160, 71))
    timebar('time_orange', ORANGE)
    timebar('time_t', RED, 4, 32)

    # film player
    button('video_mute', 'MUTE', DISABLED)
    button('video_vo', 'VOL', NORMAL)
    button('video_normal', '1X', NORMAL)
    button('video_zoom', 'ZOOM', NORMAL)
    button('video_play', 'PLAY', GREEN)
    button('video_stop', 'STOP', RED)
    im = Img(64, 48, (158, 158, 158)); im.save('visual_search_grey.png')

    shapes()
    tone()


if __name__ == '__main__':
    main()
