#!/usr/bin/env python3
"""Recomputes build/excluded.txt: compiles with Maven, adds each source file (src/main/java or stubs/) that the
compiler reports an error in (with its first error as the reason), and repeats until the build compiles.
Use: python3 build/fixpoint.py [--retry]   (--retry first takes every listed file back in, to see which compile now)"""
import os, re, subprocess, sys
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, 'build', 'excluded.txt')
ERR = re.compile(r'^\[ERROR\] (?:file://)?(/[^:\s]+\.(?:kt|java)):\[?(\d+)[:,]\d+\]? (.*)$')

def read():
    head, rows = [], {}
    for line in open(LIST):
        if line.startswith('#') or not line.strip():
            head.append(line); continue
        p, _, why = line.rstrip('\n').partition('\t')
        rows[p] = why
    return head, rows

def write(head, rows):
    with open(LIST, 'w') as f:
        f.writelines(head)
        for p in sorted(rows):
            f.write(f'{p}\t{rows[p]}\n')

def compile_once():
    env = dict(os.environ, MAVEN_OPTS=os.environ.get('MAVEN_OPTS', '-Xmx16g -Xss8m'))
    r = subprocess.run(['mvn', '-B', 'compile'], cwd=ROOT, capture_output=True, text=True, env=env)
    errs = {}
    for line in r.stdout.splitlines():
        m = ERR.match(line)
        if m:
            p = os.path.relpath(os.path.realpath(m.group(1)), ROOT)
            if p.startswith(('src/main/java/', 'stubs/')):
                errs.setdefault(p, f'line {m.group(2)}: {m.group(3)}'[:300])
            else:
                errs.setdefault(p, None)
    return r.returncode, errs, r.stdout

head, rows = read()
if '--retry' in sys.argv:
    old = dict(rows); rows = {}
else:
    old = {}
write(head, rows)
for it in range(100):
    rc, errs, out = compile_once()
    with open(os.path.join(ROOT, 'target', f'fixpoint-pass-{it}.log'), 'w') as f:
        f.write(out)
    own = {p: w for p, w in errs.items() if w}
    print(f'pass {it}: rc={rc}, {len(own)} files with errors, {len(rows)} listed', flush=True)
    if rc == 0:
        break
    if not own:
        sys.stdout.write(out[-4000:]); sys.exit(1)
    for p, w in own.items():
        # keeps the third column (why the file stays out) of a file that --retry took back in
        why = old.get(p, '').partition('\t')[2]
        rows[p] = f'{w}\t{why}' if why else w
    write(head, rows)
write(head, rows)
