#!/usr/bin/env python3
"""Updates left-out.txt (run in the repo root): compiles in list mode, leaves out every file with an error, and
repeats until the build compiles; then groups the list by what each file needs.
  python3 build/update-left-out.py                  keep the list, add what fails
  python3 build/update-left-out.py --from-full LOG  first add every file with an error in a -Pfull log
To take files back in, delete their lines and run it: those that still fail come back."""
import re, subprocess, sys, os, collections
root = os.getcwd()
def src_path(p):
    p = os.path.realpath(p) if os.path.islink(p) else p
    for pre in (root + '/target/src-included/',):
        if p.startswith(pre):
            rel = p[len(pre):]
            for base in ('src/main/java/', 'stubs/'):
                if os.path.exists(os.path.join(root, base, rel)): return base + rel
    if p.startswith(root + '/'): return p[len(root) + 1:]
    return p
def load():
    out = collections.OrderedDict()
    if os.path.exists('left-out.txt'):
        reason = 'not yet compiling'
        for l in open('left-out.txt'):
            l = l.rstrip('\n')
            if not l.strip(): continue
            if l.startswith('#'): reason = l[1:].strip(); continue
            out[l.strip()] = reason
    return out
RULES = [
    (r'import com\.netease', 'uses NetEase IM (com.netease.nimlib): needs its replacement in stubs/'),
    (r'import (retrofit2\.|com\.xuhao|com\.lt\.retrofit|io\.github\.lizhangqu)', 'uses the Retrofit fork, OkSocket or coreprogress: needs their replacements in stubs/'),
    (r'import (com\.lt\.ltviewsx|com\.chad\.|net\.lucode|com\.zhy\.|com\.bigkoo)', 'uses LtViews, BRVAH, MagicIndicator, FlowLayout or PickerView: needs their replacements in stubs/'),
    (r'import (com\.opensource\.svgaplayer|com\.luck\.|top\.zibin|com\.previewlibrary|uk\.co\.senab2|com\.ksyun|com\.ss\.ugc|androidx\.camera)|com\.hw\.videoprocessor', 'uses SVGAPlayer, PictureSelector, Luban, photo preview, players or the old CameraView: needs their replacements in stubs/'),
    (r'import (io\.agora|com\.twitter|com\.tendcloud|com\.bun\.|com\.qiyukf|com\.umeng)', 'uses real-time voice, Twitter, analytics, OAID, Qiyu or the app\'s share classes: needs their stand-ins'),
    (r'kotlinx\.android\.synthetic|\bR\.(layout|id|string|mipmap|drawable|color|dimen|style|styleable|anim|raw|array)\b', 'uses resources (layouts, ids, strings, art) not written yet'),
]
OTHER = "uses the app's own missing classes or members, or a file that is itself left out"
def reason_for(msg):
    return OTHER
def save(d):
    groups = collections.defaultdict(list)
    for f in sorted(d):
        text = open(f, errors='replace').read() if os.path.exists(f) else ''
        groups[next((w for p, w in RULES if re.search(p, text)), OTHER)].append(f)
    with open('left-out.txt', 'w') as o:
        o.write('# Files that do not compile yet, one path a line, grouped under what they need (build/prepare.sh reads it).\n')
        o.write('# A file leaves the list as soon as it compiles (build/update-left-out.py); mvn -B -Pfull compile shows every error.\n')
        for why in [w for _, w in RULES] + [OTHER]:
            if groups[why]:
                o.write('\n# ' + why + '\n' + ''.join(f + '\n' for f in groups[why]))
def parse(log, d):
    new = 0
    for line in open(log, errors='replace'):
        line = line.replace('\x1b[0m', '').rstrip()
        m = re.match(r'\[ERROR\] (/\S+\.kt): \(\d+, \d+\) (.*)', line) or re.match(r'\[ERROR\] (/\S+\.java):\[\d+,\d+\] (.*)', line) \
            or re.match(r'\[ERROR\] (/\S+\.java):\d+: error: (.*)', line) \
            or re.match(r'e: (/\S+\.kt): \(\d+, \d+\): (.*)', line)
        if not m:
            m2 = re.match(r'\[ERROR\] File being compiled: file://(\S+)', line)
            if m2: m = (None, m2.group(1), 'kapt could not generate its stub')
            else: continue
            f, msg = src_path(m[1]), m[2]
        else:
            f, msg = src_path(m.group(1)), m.group(2)
        if f not in d:
            d[f] = reason_for(msg); new += 1
    return new
d = {f: w for f, w in load().items() if os.path.exists(f)}
if len(sys.argv) > 2 and sys.argv[1] == '--from-full':
    print('from full log:', parse(sys.argv[2], d))
save(d)
for it in range(40):
    r = subprocess.run('mvn -B -q compile > target/leftout-iter.log 2>&1', shell=True)
    if r.returncode == 0:
        print('compiles; left out:', len(d)); break
    n = parse('target/leftout-iter.log', d)
    print('iteration', it, 'newly left out', n, 'total', len(d), flush=True)
    save(d)
    if n == 0:
        print('build fails for another reason: see target/leftout-iter.log'); sys.exit(1)
