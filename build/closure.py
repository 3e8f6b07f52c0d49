#!/usr/bin/env python3
# Lists the left-out files that the given files reach by the names they declare (pkg.Name -> file), the given
# files included, e.g. python3 build/closure.py src/main/java/com/pelnetec/talnenia/base/APP.kt; hand the list to
# build/check.sh to see what still keeps the start out of the build.
import re, sys, os
os.chdir(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
excl = [l.split('\t')[0] for l in open('build/excluded.txt') if l.strip() and not l.startswith('#')]
excl_set=set(excl)
decl = {}  # (pkg,name) -> set(files)
def strip(t):
    t = re.sub(r'/\*.*?\*/', '', t, flags=re.S); t = re.sub(r'(?m)^\s*//[^\n]*|\s//[^\n]*', '', t)
    return re.sub(r'"(?:[^"\\\n]|\\.)*"', '""', t)
texts={}
for p in excl:
    try: t=strip(open(p,errors='ignore').read())
    except: continue
    texts[p]=t
    m=re.search(r'^package\s+([\w.]+)', t, re.M); pkg=m.group(1) if m else ''
    names=set()
    if p.endswith('.kt'):
        for m in re.finditer(r'(?m)^(?:(?:public|internal|private|abstract|open|sealed|data|enum|annotation|inline|value|fun|const|final|expect|actual)\s+)*(?:class|object|interface|typealias|fun\s+interface)\s+(\w+)', t): names.add(m.group(1))
        for m in re.finditer(r'(?m)^(?:(?:public|internal|private|inline|const|suspend|operator|infix|tailrec|@JvmField|@JvmStatic|@Volatile)\s+)*(?:fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.<>?, ]+\.)?(\w+)', t): names.add(m.group(1))
    else:
        names.add(os.path.basename(p)[:-5])
    for n in names: decl.setdefault((pkg,n),set()).add(p)
ident = re.compile(r'\b[A-Z][A-Za-z0-9_]*\b')
def refs(p):
    t=texts.get(p)
    if t is None:
        try: t=strip(open(p,errors='ignore').read())
        except: return set()
    out=set()
    m=re.search(r'^package\s+([\w.]+)', t, re.M); pkg=m.group(1) if m else ''
    imported=set()
    for m in re.finditer(r'^import\s+([\w.]+)(?:\s+as\s+(\w+))?', t, re.M):
        q=m.group(1).split('.'); imported.add(m.group(2) or q[-1])
        for i in range(1,len(q)):
            out |= decl.get(('.'.join(q[:i]), q[i]), set())
    body=re.sub(r'^import[^\n]*','',t,flags=re.M)
    for n in set(ident.findall(body))-imported:
        out |= decl.get((pkg,n),set())
    out.discard(p)
    return out
if __name__=='__main__':
    stop=set(x for a in sys.argv[1:] if a.startswith('-') for x in open(a[1:]).read().split())
    roots=[a for a in sys.argv[1:] if not a.startswith('-')]
    seen=set(); st=list(roots)
    while st:
        p=st.pop()
        if p in seen: continue
        seen.add(p)
        if p in stop: continue
        st.extend(refs(p)-seen)
    for p in sorted(seen): print(p)
