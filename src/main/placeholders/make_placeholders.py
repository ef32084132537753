#!/usr/bin/env python3
# Writes the placeholder art, sounds, movie and fonts the game loads (the real ones are not in the
# tree): libGDX texture atlases (image/*.txt + PNG pages) for the size-1/ETC2 variant that a desktop
# GL with ETC2 selects, the single textures, and the plain sources of the downloaded packs
# (stubs/server/packs/<pack>/, zipped and encrypted by the server stand-in).
# Region names: regions.txt (names the code spells out) plus names built from staticdata/*.json.
# Standard library only (plus ffmpeg for the clips). Run: python3 src/main/placeholders/make_placeholders.py
# It overwrites what it writes; delete src/main/assets/image and stubs/server/packs/*/ first to drop stale files.
import colorsys, hashlib, json, math, os, re, shutil, struct, subprocess, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(os.path.dirname(HERE)))
ASSETS = os.path.join(ROOT, 'src/main/assets')
PACKS = os.path.join(ROOT, 'stubs/server/packs')
JAVA = os.path.join(ROOT, 'src/main/java/com/quatera/moo')
S_DECO_DIR = 'image/etc2/s_deco'  # TextureAtlasConstants.SQUARE_DECO_* for size 1, format 2

# 5x7 capitals and digits, 7 rows of 5 bits each.
FONT = dict(zip('ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-', """
    0E11111F111111 1E11111E11111E 0E11101010110E 1E11111111111E 1F10101E10101F 1F10101E101010
    0E11101711110F 1111111F111111 0E04040404040E 0702020202120C 11121418141211 1010101010101F
    111B1515111111 11111915131111 0E11111111110E 1E11111E101010 0E11111115120D 1E11111E141211
    0F10100E01011E 1F040404040404 1111111111110E 11111111110A04 1111111515150A 11110A040A1111
    11110A04040404 1F01020408101F 0E11131519110E 040C040404040E 0E11010204081F 1F02040201110E
    02060A121F0202 1F101E0101110E 0608101E11110E 1F010204080808 0E11110E11110E 0E11110F01020C
    0000001F000000""".split()))


def png(path, w, h, rows):
    """rows: h byte strings of w*4 RGBA bytes."""
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\0' + bytes(r) for r in rows)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# (pattern, width, height, shape): first match wins. Shapes: r rectangle, o rounded, c circle,
# f frame (hollow, for frames drawn over content and nine-patches).
SIZES = [
    (r'frame|waku', 96, 96, 'f'), (r'^item\d+-crop', 48, 48, 'c'),
    (r'^(item|icon|explore|award-icon|treasure)\d', 64, 64, 'o'), (r'^help-', 498, 278, 'r'),
    (r'^title\d+-\d', 200, 120, 'o'), (r'^wallpaper_bgh', 128, 96, 'r'), (r'^bgh\d', 96, 96, 'r'),
    (r'tile|cel\b|cel_|masu', 64, 64, 'r'),
    (r'illust_back|background|_bg\d*$|^bg|^set_bg|_map\d?$|_pattern', 640, 400, 'r'),
    (r'(^|_)(bar|meter|gauge)(\d|_|$)', 300, 24, 'r'), (r'ribon|ribbon', 400, 80, 'o'),
    (r'window|^common_pop$|minipop|pop_base|popup_(bg|base)', 480, 320, 'o'), (r'banner', 400, 120, 'o'),
    (r'icon_base\d|halfsquare|button_square|butt_base|_base\d*$', 180, 70, 'o'),
    (r'button_round|_round', 96, 96, 'c'), (r'button|butt_', 140, 64, 'o'), (r'icon', 64, 64, 'c'),
    (r'line', 300, 24, 'r'), (r'chara|illust|bird|cloud|flower', 160, 160, 'o'),
    (r'(^|_)tex|logo|letter|title|_ja$|_en$|_jp$', 240, 64, 'o'), (r'box', 96, 96, 'r'),
    (r'', 96, 96, 'o')]
PACK_SIZE = {'deco': (48, 48), 'chara': (32, 44), 'home_deco': (48, 48), 's_deco': (64, 64)}
# Words drawn on icons and buttons that get no label from the code (bases get labels).
GENERIC = {'ja', 'en', 'jp', 'icon', 'button', 'butt', 'common', 'top', 'home', 'shop', 'menu', 'social', 'store',
           'keep'}


def style(name, pack=None, index=-1):
    w, h, shape = next((w, h, s) for p, w, h, s in SIZES if re.search(p, name, re.I))
    if pack:
        (w, h), shape = PACK_SIZE[pack], 'o'
    d = hashlib.md5((name + '#%d' % index).encode()).digest()  # indexed frames differ too
    sat = 0.0 if re.search(r'(^|[_-])(gray|off|disabled?)(\d|[_-]|$)', name) else \
        0.65 if re.search(r'(^|[_-])(on|pressed?)(\d|[_-]|$)', name) else 0.4  # states differ: grey when off
    r, g, b = colorsys.hsv_to_rgb(d[0] / 255.0, sat, 0.78 + d[1] / 255.0 * 0.2)
    word = ''
    if not pack and re.search(r'button|icon|butt_|FAQ', name) and not re.search(r'base|round|square|bar', name):
        toks = [t for t in re.split(r'[_\-]', re.sub(r'\d+$', '', name)) if t and t.lower() not in GENERIC]
        word = (toks[-1] if toks else name).upper()
    return w, h, shape, (int(r * 255), int(g * 255), int(b * 255), 255), word


def draw(w, h, shape, col, word):
    """Returns h rows (bytearrays) of RGBA pixels: the shape filled with col, the word in dark grey."""
    clear, dark, rad = bytes(4), bytes((40, 40, 40, 255)), min(w, h) // 4
    rows = []
    for y in range(h):
        if shape == 'c':
            cy = (y - (h - 1) / 2) / (h / 2)
            s = (w / 2) * max(0.0, 1 - cy * cy) ** 0.5
            x0, x1 = int(math.ceil((w - 1) / 2 - s)), int((w - 1) / 2 + s) + 1
        elif shape == 'o':
            dy = max(rad - y, y - (h - 1 - rad), 0)
            s = int((rad * rad - dy * dy) ** 0.5)
            x0, x1 = rad - s, w - rad + s
        else:
            x0, x1 = 0, w
        row = bytearray(clear * x0 + bytes(col) * (x1 - x0) + clear * (w - x1))
        if shape == 'f' and 12 <= y < h - 12:
            row[48:(w - 12) * 4] = clear * (w - 24)
        rows.append(row)
    if word:
        scale = max(1, min(3, int(w * 0.8) // (6 * len(word))))
        word = word[:max(1, (w - 2) // (6 * scale))]
        x0, y0 = (w - (6 * len(word) - 1) * scale) // 2, (h - 7 * scale) // 2
        for i, ch in enumerate(word):
            bits = FONT.get(ch, '0' * 14)
            for yy in range(7 * scale):
                line = int(bits[yy // scale * 2:yy // scale * 2 + 2], 16)
                for xx in range(5 * scale):
                    if line & (16 >> (xx // scale)):
                        p = (x0 + i * 6 * scale + xx) * 4
                        rows[y0 + yy][p:p + 4] = dark
    return rows


def write_atlas(path, names, pack=None):
    """names: list of (name, index). Writes the atlas text at path and its page PNG(s) beside it."""
    base = os.path.splitext(os.path.basename(path))[0]
    # an atlas with no known names still gets one region, so it loads and has a first region
    items = [(n, i) + style(n, pack, i) for n, i in sorted(names or [(base, -1)])]
    items.sort(key=lambda t: (-t[3], -t[2], t[0], t[1]))
    pw = 1024 if sum(t[2] * t[3] for t in items) < 1200000 and max(t[2] for t in items) <= 1020 else 2048
    pages, x, y, shelf = [[]], 2, 2, 0
    for it in items:
        w, h = it[2], it[3]
        if x + w + 2 > pw:
            x, y, shelf = 2, y + shelf + 2, 0
        if y + h + 2 > 2048:
            pages.append([])
            x, y, shelf = 2, 2, 0
        pages[-1].append((x, y) + it)
        x, shelf = x + w + 2, max(shelf, h)
    text = []
    for k, page in enumerate(pages):
        pname = base + ('' if k == 0 else '_p%d' % (k + 1)) + '.png'
        ph = max(py + t[3] for px, py, *t in page) + 2
        canvas = [bytearray(pw * 4) for _ in range(ph)]
        text += ['', pname, 'size: %d,%d' % (pw, ph), 'format: RGBA8888', 'filter: Linear,Linear', 'repeat: none']
        for px, py, n, i, w, h, shape, col, word in page:
            for yy, row in enumerate(draw(w, h, shape, col, word)):
                canvas[py + yy][px * 4:(px + w) * 4] = row
            text += [n, '  rotate: false', '  xy: %d, %d' % (px, py), '  size: %d, %d' % (w, h),
                     '  orig: %d, %d' % (w, h), '  offset: 0, 0', '  index: %d' % i]
        png(os.path.join(os.path.dirname(path), pname), pw, ph, canvas)
    with open(path, 'w') as f:
        f.write('\n'.join(text) + '\n')


def table(name):
    p = os.path.join(ASSETS, 'staticdata', name + '.json')
    return json.load(open(p, encoding='utf-8')).get(name, []) if os.path.exists(p) else []


def read_regions():
    atlases, cur = {}, None
    for line in open(os.path.join(HERE, 'regions.txt'), encoding='utf-8'):
        line = line.strip()
        if line.startswith('['):
            cur = atlases.setdefault(line[1:-1], set())
        elif line and not line.startswith('#'):
            for word in line.split():
                size = re.match(r'(.+)=(\d+)x(\d+)([rocf]?)$', word)  # name=WxH[shape]: the size the layout needs
                if size:
                    word = size.group(1)
                    SIZES.insert(0, ('^' + re.escape(re.sub(r'#.*', '', word)) + '$', int(size.group(2)),
                                     int(size.group(3)), size.group(4) or 'o'))
                m = re.match(r'(.+)#(\d+)-(\d+)$', word)
                cur.update(((m.group(1), i) for i in range(int(m.group(2)), int(m.group(3)) + 1)) if m
                           else [(word, -1)])
    for names in atlases.values():  # indexed frames replace the plain name (findRegions order)
        names -= {(n, -1) for n, i in names if i >= 0}
    return atlases


def add_data_names(a):
    """Names the code builds from static data ids and file names."""
    def add(atlas, *names):
        a.setdefault(atlas, set()).update((n, -1) for n in names if n)

    def frame(atlas, key):  # animation frame keys: a leading "c" selects the chara atlas
        if key:
            add('@CHARA', key[1:]) if key.startswith('c') else add(atlas, key)

    def png_name(f):
        return (f or '').lower().replace('.png', '')
    for r in table('item'):
        add('image/item.txt', 'item%d' % r['id'], 'item%d' % r['item_icon'] if r.get('item_icon') else '')
        if r.get('item_type') == 1:
            add('image/crop.txt', *('item%d-crop%d' % (r['id'], s) for s in (1, 2, 3)))
    add('image/social_icon.txt', *('icon%d' % r['id'] for r in table('icon')))
    add('image/explore.txt', *('explore%d' % r['id'] for r in table('explore')))
    add('image/award.txt', *('award-icon%d' % r['id'] for r in table('award')))
    add('image/island_bg.txt', *('island_hidebg%d' % r['hide_bg_id'] for r in table('island_hidebg')))
    add('image/island_treasure.txt', *('treasure%03d' % r['id'] for r in table('island_treasure')))
    for r in table('adventure'):
        add('image/adventure.txt', *(png_name(r.get(k)) for k in ('asset_1', 'asset_2', 'asset_3')))
    for r in table('animation_title'):
        tid = r['id'] // 10 if len(str(r['id'])) == 5 else r['id']
        add('image/title.txt', *('title%d-%d' % (tid, f) for f in set(r.get('anime_phase') or []) | {1}))
    for r in table('create_type'):
        add('image/home_create/home_create.txt', png_name(r.get('img')))
        for f in (r.get('chara_animation') or []) + [png_name(r.get('chara_img'))]:
            if '_' in f:
                a.setdefault('image/home_create/home_create.txt', set()).add(
                    (f[:f.rindex('_')], int(f[f.rindex('_') + 1:])))
    for r in table('character'):
        add('@CHARA', *('%d-%s' % (r['id'], s) for s in ('6-1', '1-1', '1-2', '1-3', '9-1')))
        add('image/collection.txt', *('collection_icon_function%02d' % f for f in r.get('facility_to_operate') or []))
    for r in table('animation_chara'):
        for f in r.get('layer1') or []:
            add('@CHARA', '%d-%d-%d' % (r['character_id'], r['animation_id'], f))
            if r.get('animation_type', 0) > 1:
                add('@CHARA', '%d-%d-%d' % (r['character_id'], r['animation_id'], f + r['animation_type']))
    add('@DECO', *(str(r['id']) for r in table('shop')))
    for r in table('function_deco'):
        add('@DECO', r.get('disabled_file'), png_name(r.get('default_asset_file1')),
            png_name(r.get('default_asset_file2')), *map(png_name, r.get('type3_default_asset_file') or []))
        if r.get('function_type') == 2:
            add('@DECO', '%d-1-2' % r['shop_id'], '%d-1-3' % r['shop_id'])
    add('@HOME_DECO', *('h%d' % r['id'] for r in table('home')))
    for r in table('home_bg'):
        tab = r.get('tab_number')
        add('image/home_bg.txt', 'bgh%d' % r['id'])  # HomeBgStaticDecoImage: tab 2 roll, tab 3 window, else bg
        add({2: 'image/home_wallpaper_roll.txt', 3: 'image/home_window.txt'}.get(tab, 'image/home_bg.txt'),
            ('wallpaper_bgh%d' if tab == 2 else 'bgh%d') % r['id'])
    for t, atlas in (('animation_link', '@DECO'), ('animation_link2', '@HOME_DECO'),
                     ('animation_link3', 'image/home_bg.txt')):
        for r in table(t):
            for k, v in r.items():
                if isinstance(v, list):
                    for key in v:
                        frame(atlas, key if isinstance(key, str) else None)
    for r in table('square_shop'):
        add('@S_DECO_THUMB', 's%d-thumb' % r['id'])
        add('@S_DECO_%d' % r['id'], 's%d' % r['id'])
    for t in ('square_animation_link', 'square_chara_link'):
        for r in table(t):
            for k, v in r.items():
                if isinstance(v, list):
                    for key in v:
                        frame('@S_DECO_%d' % r['square_id'], key if isinstance(key, str) else None)
    for r in table('story_script'):  # help windows (action 31): atlas help-<target_id>, regions <file>-ja/-en
        if r.get('action') == 31 or r.get('image_file'):
            add('image/help/help-%d.txt' % r['target_id'], *(png_name(f) + s for f in r.get('image_file') or []
                                                             for s in ('-ja', '-en')))


def flat_png(path, w, h, name, word=''):
    png(path, w, h, draw(w, h, 'r', style(name)[3], word))


def media():
    """Silent sound effects and music, a short movie and the two fonts (copies of system fonts)."""
    def ff(out, *args):
        out = os.path.join(ASSETS, out)
        if not os.path.exists(out) and shutil.which('ffmpeg'):
            os.makedirs(os.path.dirname(out), exist_ok=True)
            subprocess.run(['ffmpeg', '-loglevel', 'error', '-y'] + list(args) + [out], check=True)
    silence = ['-f', 'lavfi', '-i', 'anullsrc=r=11025:cl=mono', '-t', '0.1']
    java = open(os.path.join(JAVA, 'constant/Constants.java'), encoding='utf-8').read()
    for se in sorted('se/%s.%s' % (n, e.lower()) for n, e in re.findall(r'D \+ "([\w\-]+)" \+ (WAV|MP3)', java)):
        ff(se, *silence, *(['-q:a', '9'] if se.endswith('mp3') else ['-c:a', 'pcm_u8']))
    for bgm in ('title', 'home', 'home2', 'event', 'bird', 'create', 'create_end', 'snow'):
        ff('bgm/%s.mp3' % bgm, *silence[:4], '-t', '1', '-q:a', '9')
    ff('movie/op.mp4', '-f', 'lavfi', '-i', 'color=c=0x88aadd:s=64x36:d=1:r=10', *silence[:4], '-t', '1',
       '-c:v', 'libx264', '-pix_fmt', 'yuv420p', '-c:a', 'aac', '-shortest')
    for dst, src in (('JosefinSlab-Bold.ttf', '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'),
                     ('nukamiso__beta08.ttf', '/usr/share/fonts/truetype/motoya-l-cedar/MTLc3m.ttf')):
        if not os.path.exists(os.path.join(ASSETS, dst)) and os.path.exists(src):
            shutil.copyfile(src, os.path.join(ASSETS, dst))


def main():
    atlases = read_regions()
    atlases.setdefault('@S_DECO_THUMB', set())
    add_data_names(atlases)
    packs = {'@DECO': 'deco/deco.txt', '@CHARA': 'chara/chara.txt', '@HOME_DECO': 'home_deco/home_deco.txt'}
    for key, names in sorted(atlases.items()):
        if key.startswith('@S_DECO_'):
            sub = key[len('@S_DECO_'):].lower()
            fname = 's_deco_thumb.txt' if sub == 'thumb' else 's_deco-%s.txt' % sub
            for d in (os.path.join(ASSETS, S_DECO_DIR), os.path.join(PACKS, 's_deco')):
                write_atlas(os.path.join(d, fname), names, 's_deco')
        elif key in packs:
            write_atlas(os.path.join(PACKS, packs[key]), names, packs[key].split('/')[0])
        else:
            write_atlas(os.path.join(ASSETS, key), names)
    flat_png(os.path.join(ASSETS, 'poppin.png'), 256, 128, 'poppin', 'LOGO')
    # floors and wallpapers (HomeBgLayer): home_bg tab 2 (both share it) plus the HomeConstants defaults
    java = open(os.path.join(JAVA, 'constant/HomeConstants.java'), encoding='utf-8').read()
    ids = {r['id'] for r in table('home_bg') if r.get('tab_number') == 2}
    ids |= {int(i) for i in re.findall(r'DEFAULT_(?:FLOOR|WALLPAPER)_HOME_BG = (\d+);', java)}
    for i in sorted(ids):
        flat_png(os.path.join(ASSETS, 'image', 'home_wallpaper', 'bgh%d.png' % i), 512, 256, 'home_wallpaper%d' % i)
        # the floor is drawn over the wallpaper at the room's 1320x990 (here a quarter of it): a diamond over
        # tiles 2-21 (x 60-1260, y 330-930 up from the bottom), clear elsewhere
        col = bytes(style('home_floor%d' % i)[3])
        png(os.path.join(ASSETS, 'image', 'home_floor', 'bgh%d.png' % i), 330, 248, [bytearray(b''.join(
            col if abs(x + 0.5 - 165) / 150 + abs(y + 0.5 - 90) / 75 <= 1 else bytes(4) for x in range(330))) for y in range(248)])
    media()


if __name__ == '__main__':
    main()
