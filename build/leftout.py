#!/usr/bin/env python3
"""Finds which sources of src/main/java compile, and writes the rest into pom.xml's left-out list.

Compiles every source (with stubs/ and the generated R) again and again, leaving out each file that
javac reports an error in, until what is left compiles. Each left-out file is written to the block
between LEFT-OUT-BEGIN and LEFT-OUT-END in pom.xml with its first error, grouped by the feature
area whose file list ../shared/gaps/<area>.md names it; the rest go under base.
A file kept out on purpose keeps the reason written by hand after 'stays out:' in its comment.
Needs a built target/ (mvn generate-sources) for the classpath and R.
Usage: python3 build/leftout.py [--dry]
"""
import os, re, subprocess, sys, tempfile, collections

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(BASE, 'src/main/java')
AREAS = ['base', 'account', 'chat', 'contacts', 'feed', 'classes', 'study', 'services']
GAPS = os.path.join(BASE, '..', 'shared', 'gaps')


def owners():
    own = {}
    for area in AREAS:
        path = os.path.join(GAPS, area + '.md')
        if not os.path.exists(path):
            continue
        for line in open(path, encoding='utf-8'):
            m = re.match(r'- (src/main/java/\S+\.java)', line)
            if m:
                own.setdefault(m.group(1), area)
    return own


def sources(root):
    out = []
    for d, _, files in os.walk(root):
        out += [os.path.join(d, f) for f in files if f.endswith('.java')]
    return sorted(out)


def classpath():
    cpfile = os.path.join(BASE, 'target', 'leftout-cp.txt')
    subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=' + cpfile],
                   cwd=BASE, check=True, stdout=subprocess.DEVNULL)
    cp = [p for p in open(cpfile).read().strip().split(':') if p.endswith('.jar')]
    return ':'.join(cp + [os.path.join(BASE, 'target', 'aar-classes')])


def compile_errors(files, cp, keep=None):
    with tempfile.TemporaryDirectory() as tmp, tempfile.NamedTemporaryFile('w', suffix='.txt') as args:
        out = keep or tmp
        os.makedirs(out, exist_ok=True)
        args.write('\n'.join('"%s"' % f for f in files))
        args.flush()
        r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                            '-XDshould-stop.ifError=FLOW', '-implicit:none', '-sourcepath', '/nonexistent',
                            '-d', out, '-cp', cp, '@' + args.name], capture_output=True, text=True)
    errs = collections.OrderedDict()
    lines = r.stderr.splitlines()
    for i, line in enumerate(lines):
        m = re.match(r'(/\S+\.java):\d+: error: (.*)', line)
        if m:
            msg = m.group(2)
            near = [l for l in lines[i + 1:i + 5] if l.strip().startswith('symbol:')]
            if msg.startswith('cannot find symbol') and near:
                msg = 'missing ' + near[0].split('symbol:', 1)[1].strip()
            errs.setdefault(m.group(1), msg)
    return errs, r.returncode


def main():
    cp = classpath()
    gen = sources(os.path.join(BASE, 'target/generated-sources/r'))
    stubs = sources(os.path.join(BASE, 'stubs'))
    todo = sources(SRC) + stubs
    left = collections.OrderedDict()
    classes = os.path.join(BASE, 'target', 'leftout-classes')
    subprocess.run(['rm', '-rf', classes])
    while True:
        errs, rc = compile_errors(gen + todo, cp, classes)
        bad = [f for f in errs if f in todo]
        other = [f for f in errs if f not in todo]
        if other:
            print('errors outside src/main/java:\n' + '\n'.join('%s: %s' % (f, errs[f]) for f in other))
            sys.exit(1)
        if not bad:
            break
        for f in bad:
            left[f] = errs[f]
        todo = [f for f in todo if f not in errs]
        print('round: %d left out, %d compile' % (len(left), len(todo)), file=sys.stderr)
    # Then the tests, against what compiles: a test that needs a left-out class waits with it.
    tests = sources(os.path.join(BASE, 'src/test/java'))
    test_cp = cp + ':' + classes + ':' + os.path.join(BASE, 'target', 'aar-test-classes')
    left_tests = collections.OrderedDict()
    while tests:
        errs, rc = compile_errors(tests, test_cp)
        if not errs:
            break
        for f in errs:
            left_tests[f] = errs[f]
        tests = [f for f in tests if f not in errs]
    own = owners()
    rel = lambda f: os.path.relpath(f, BASE)
    # An old-version copy (under cn/com/belterix/clover/) of a class that the current version
    # also holds, and that is built, says so instead of its first error.
    built = collections.defaultdict(list)
    for f in todo:
        built[os.path.basename(f)].append(rel(f)[len('src/main/java/'):-len('.java')].replace('/', '.'))
    for f in left:
        twins = [c for c in built.get(os.path.basename(f), []) if not c.startswith('cn.com.belterix.clover.')]
        if rel(f).startswith('src/main/java/cn/com/belterix/clover/') and twins:
            left[f] = 'old copy; the current copy %s is built' % twins[0]
    groups = collections.defaultdict(list)
    for f, msg in left.items():
        area = own.get(rel(f), 'base')
        groups[area].append((rel(f).split('/', 3)[-1] if f.startswith(SRC) else rel(f)[len('stubs/'):], msg))
    # A file kept out on purpose keeps the reason written by hand, after 'stays out:'.
    old = open(os.path.join(BASE, 'pom.xml'), encoding='utf-8').read()
    kept = dict(re.findall(r'<exclude>([^<]*)</exclude><!-- (stays out:.*?) -->', old))
    block = ['          <excludes>']
    for area in AREAS:
        if not groups[area]:
            continue
        block.append('            <!-- %s: %d files -->' % (area, len(groups[area])))
        for path, msg in sorted(groups[area]):
            msg = kept.get(path.replace('$$', '*'), msg)
            msg = msg.replace('--', '- -').replace('<', '(').replace('>', ')')
            # Maven reads $$ as $: a binder's name is matched with a wildcard instead.
            block.append('            <exclude>%s</exclude><!-- %s -->' % (path.replace('$$', '*'), msg[:160]))
    block.append('          </excludes>')
    block.append('          <testExcludes>')
    # Tests that compile but fail stay listed by hand, each with 'fails:' and why.
    block += re.findall(r' *<testExclude>[^<]*</testExclude><!-- fails:.*?-->', old)
    for f, msg in left_tests.items():
        msg = msg.replace('--', '- -').replace('<', '(').replace('>', ')')
        block.append('            <testExclude>%s</testExclude><!-- %s -->' % (rel(f)[len('src/test/java/'):], msg[:160]))
    block.append('          </testExcludes>')
    print('%d files compile, %d left out; %d tests compile, %d left out'
          % (len(todo), len(left), len(tests), len(left_tests)))
    if '--dry' in sys.argv:
        return
    pom = os.path.join(BASE, 'pom.xml')
    text = open(pom, encoding='utf-8').read()
    text = re.sub(r'( *)<excludes>.*?</excludes>(\s*<testExcludes>.*?</testExcludes>)?',
                  lambda m: '\n'.join(block), text, count=1, flags=re.S)
    open(pom, 'w', encoding='utf-8').write(text)


main()
