#!/usr/bin/env python3
"""Packages the app's resources with Debian's aapt, so that each resource keeps the id its R.java
gives it. Run by Maven (generate-sources), from the project's root:
1. merges src/main/res and the pull-to-refresh apklib's res into target/res;
2. writes target/res/values/public.xml, pinning every resource that res defines to the id that the
   project's R classes give its name, and declares every R.id name (an id can only be pinned so);
3. runs aapt: target/resources.ap_ and the R of com.handmark.pulltorefresh.library (the app's own R
   is the project's R.java, so aapt's R for the app package is dropped);
4. writes com/android/tools/test_config.properties for Robolectric."""
import glob, os, re, shutil, subprocess, sys
from xml.sax.saxutils import escape

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.teltano.loochadroid.campuscloud'
LIB_PACKAGE = 'com.handmark.pulltorefresh.library'
root = os.getcwd()
res_dirs = ['src/main/res', 'target/apklib/pulltorefresh/res']
out_res, gen = 'target/res', 'target/generated-sources/r'

def r_ids():
    """type -> {name: id} from every R class in the sources."""
    ids = {}
    field = re.compile(r'(?:class\s+(\w+)\s*\{)|(?:static\s+final\s+int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;)')
    for f in glob.glob('src/main/java/**/R.java', recursive=True):
        cur = None
        for m in field.finditer(open(f, encoding='utf-8').read()):
            if m.group(1):
                cur = m.group(1)
            elif cur not in (None, 'styleable'):
                ids.setdefault(cur, {})[m.group(2)] = int(m.group(3), 0)
    return ids

VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool', 'integer': 'integer',
               'style': 'style', 'attr': 'attr', 'array': 'array', 'string-array': 'array',
               'integer-array': 'array', 'plurals': 'plurals', 'drawable': 'drawable', 'fraction': 'fraction'}

def defined():
    """type -> set of resource names that the merged res defines."""
    have = {}
    for d in glob.glob(os.path.join(out_res, '*')):
        kind = os.path.basename(d).split('-')[0]
        for f in glob.glob(os.path.join(d, '*')):
            name = os.path.basename(f).split('.')[0]
            if kind != 'values':
                have.setdefault(kind, set()).add(name)
                continue
            text = open(f, encoding='utf-8').read()
            for m in re.finditer(r'<(\w[\w-]*)\s+[^>]*?name="([^"]+)"[^>]*?>', text):
                tag, n = m.group(1), m.group(2)
                if tag == 'item':
                    t = re.search(r'type="(\w+)"', m.group(0))
                    if t: have.setdefault(t.group(1), set()).add(n)
                elif tag in VALUE_TYPES and not n.startswith('android:'):
                    have.setdefault(VALUE_TYPES[tag], set()).add(n)
    return have

def main():
    shutil.rmtree(out_res, ignore_errors=True)
    for d in res_dirs:
        for f in glob.glob(os.path.join(d, '**', '*'), recursive=True):
            if os.path.isfile(f):
                to = os.path.join(out_res, os.path.relpath(f, d))
                if os.path.basename(os.path.dirname(f)).startswith('values') and os.path.exists(to):
                    to = to[:-4] + '_lib.xml'
                if not os.path.exists(to):
                    os.makedirs(os.path.dirname(to), exist_ok=True)
                    shutil.copy(f, to)
    ids, have = r_ids(), defined()
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for n in sorted(set(ids.get('id', {})) - have.get('id', set())):
        lines.append('    <item type="id" name="%s"/>' % n)
    for t, names in sorted((t, n) for t, n in have.items() if t != 'id'):
        by_r = {k: v for k, v in ids.get(t, {}).items()}
        for n in sorted(names):
            i = by_r.get(n.replace('.', '_'))
            if i is not None:
                lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, escape(n), i))
    for n, i in sorted(ids.get('id', {}).items()):
        lines.append('    <public type="id" name="%s" id="0x%08x"/>' % (n, i))
    lines.append('</resources>')
    os.makedirs(os.path.join(out_res, 'values'), exist_ok=True)
    open(os.path.join(out_res, 'values', 'public.xml'), 'w').write('\n'.join(lines) + '\n')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs('target/assets', exist_ok=True)
    assets = 'src/main/assets' if os.path.isdir('src/main/assets') else 'target/assets'
    cmd = ['aapt', 'package', '-f', '-m', '-M', 'src/main/AndroidManifest.xml', '-S', out_res, '-A', assets,
           '-I', FRAMEWORK, '-F', 'target/resources.ap_', '-J', gen, '--extra-packages', LIB_PACKAGE]
    if subprocess.call(cmd):
        sys.exit('aapt failed')
    shutil.rmtree(os.path.join(gen, *APP_PACKAGE.split('.')))
    conf = 'target/robolectric-config/com/android/tools'
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(root, 'src/main/AndroidManifest.xml'))
        f.write('android_merged_assets=%s\n' % os.path.join(root, assets))
        f.write('android_resource_apk=%s\n' % os.path.join(root, 'target/resources.ap_'))

main()
