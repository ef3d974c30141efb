#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that aapt gives every resource that
res/ defines the id that the first commit's R.java holds. Run it after adding a resource."""
import os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, "src/main/res")
r_java = open(os.path.join(top, "src/main/java/com/zalratec/tiexuereader/R.java"), encoding="utf-8").read()

ids = {}
for block in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", r_java, re.S):
    for name, value in re.findall(r"int (\w+)=(0x[0-9a-f]+);", block.group(2)):
        ids[(block.group(1), name)] = value

defined = set()
generated = ("public.xml", "ids.xml")
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, f)
        text = open(path, encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
        if kind == "values":
            if f in generated:
                continue
            for tag, name in re.findall(r"<(string|color|dimen|style|bool|integer|attr|string-array|integer-array|array)\s[^>]*?name=\"([^\"]+)\"", text):
                tag = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                defined.add((tag, name.replace(".", "_")))
            for item in re.findall(r"<item\s[^>]*>", text):
                t, n = re.search(r'type="(\w+)"', item), re.search(r'name="([^"]+)"', item)
                if t and n:
                    defined.add((t.group(1), n.group(1)))
        else:
            defined.add((kind, f.split(".")[0]))
        for name in re.findall(r"@\+id/(\w+)", text):
            defined.add(("id", name))

missing = sorted(d for d in defined if d not in ids)
if missing:
    sys.exit("not in R.java: " + ", ".join("%s/%s" % d for d in missing))
rows = sorted(defined, key=lambda d: ids[d])
with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py: the ids of R.java. -->\n<resources>\n')
    for t, n in rows:
        out.write('    <public type="%s" name="%s" id="%s" />\n' % (t, n, ids[(t, n)]))
    out.write("</resources>\n")
with open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py. -->\n<resources>\n')
    for t, n in rows:
        if t == "id":
            out.write('    <item type="id" name="%s" />\n' % n)
    out.write("</resources>\n")
print("%d resources pinned" % len(rows))
