#!/usr/bin/env python3
"""构建时由给定的 R.java 生成 aapt 的 public.xml: res/ 中定义的每个资源固定在 R.java 给出的 id 上。

用法: pins.py R.java res目录 输出public.xml
R.java 的每个 id 都给出 <item type="id"> 与 <public>(aapt 1 需要两者并存)。
"""
import os, re, sys
import xml.etree.ElementTree as ET

def given_ids(r_java):
    text = re.sub(r'/\*.*?\*/', '', open(r_java, encoding='utf-8').read(), flags=re.S)
    ids = {}
    for m in re.finditer(r'public static final class (\w+)\s*\{(.*?)\n\s*\}', text, flags=re.S):
        if m.group(1) == 'styleable':
            continue
        for e in re.finditer(r'public static final int (\w+)\s*=\s*([^;]+);', m.group(2)):
            ids[(m.group(1), e.group(1))] = int(e.group(2).strip(), 0)
    return ids

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'integer': 'integer',
              'bool': 'bool', 'plurals': 'plurals', 'drawable': 'drawable'}

def defined(res):
    found = set()
    for d in sorted(os.listdir(res)):
        kind = d.split('-')[0]
        path = os.path.join(res, d)
        if kind != 'values':
            for f in os.listdir(path):
                found.add((kind, f.split('.')[0]))
            continue
        for f in os.listdir(path):
            if f == 'public.xml':
                continue
            for el in ET.parse(os.path.join(path, f)).getroot():
                name = el.get('name')
                if el.tag == 'item':
                    found.add((el.get('type'), name))
                elif el.tag == 'declare-styleable':
                    for a in el.iter('attr'):
                        if ':' not in a.get('name'):
                            found.add(('attr', a.get('name')))
                elif el.tag in VALUE_TAGS:
                    found.add((VALUE_TAGS[el.tag], name.replace('.', '_')))
                    found.add((VALUE_TAGS[el.tag], name))
    return found

def main(r_java, res, out):
    ids = given_ids(r_java)
    have = defined(res)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    styles = {}
    if os.path.isdir(os.path.join(res, 'values')):
        for f in os.listdir(os.path.join(res, 'values')):
            for el in ET.parse(os.path.join(res, 'values', f)).getroot():
                if el.tag == 'style':
                    styles[el.get('name').replace('.', '_')] = el.get('name')
    for (kind, name), value in sorted(ids.items(), key=lambda i: i[1]):
        if kind == 'id':
            lines.append('  <item type="id" name="%s"/>' % name)
        elif (kind, name) not in have:
            continue
        if kind == 'style':
            name = styles.get(name, name)
        lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
    lines.append('</resources>')
    with open(out, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')

if __name__ == '__main__':
    main(*sys.argv[1:4])
