#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource defined under src/main/res that the
first commit's R.java (com.jalvetra.securitycenter.R) names keeps the id given there.
Run it after adding or removing a resource: python3 tools/public_ids.py"""
import os, re, xml.etree.ElementTree as ET

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(base, 'src/main/res')
rjava = os.path.join(base, 'src/main/java/com/jalvetra/securitycenter/R.java')

ids, cls = {}, None
for line in open(rjava, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        cls = m.group(1)
    m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
    if m and cls != 'styleable':
        ids[(cls, m.group(1))] = m.group(2).lower()

VALUE_TYPES = {'string': 'string', 'drawable': 'drawable', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
               'integer': 'integer', 'bool': 'bool', 'array': 'array', 'string-array': 'array',
               'integer-array': 'array', 'attr': 'attr', 'plurals': 'plurals'}
found = set()
names = {}
for d in sorted(os.listdir(res)):
    rtype = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        if rtype != 'values':
            found.add((rtype, f.split('.')[0]))
        if not f.endswith('.xml') or f == 'public.xml':
            continue
        text = open(path, encoding='utf-8').read()
        for m in re.finditer(r'@\+id/(\w+)', text):
            found.add(('id', m.group(1)))
        if rtype == 'values':
            for el in ET.parse(path).getroot().iter():
                name = el.get('name')
                if not name:
                    continue
                if el.tag == 'item' and el.get('type'):
                    found.add((el.get('type'), name))
                elif el.tag in VALUE_TYPES:
                    key = (VALUE_TYPES[el.tag], name.replace('.', '_') if el.tag == 'style' else name)
                    found.add(key)
                    names[key] = name

lines = ['<?xml version="1.0" encoding="utf-8"?>',
         '<!-- Written by tools/public_ids.py: the ids that the first commit\'s R.java gives. -->',
         '<resources>']
# aapt reads values before layouts, so an id that only a layout's @+id makes is declared here too
for key in sorted(found, key=lambda k: ids.get(k, '')):
    if key[0] == 'id' and key in ids:
        lines.append('    <item type="id" name="%s" />' % key[1])
for key in sorted(found, key=lambda k: ids.get(k, '')):
    if key in ids:
        lines.append('    <public type="%s" name="%s" id="%s" />' % (key[0], names.get(key, key[1]), ids[key]))
lines.append('</resources>')
open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
