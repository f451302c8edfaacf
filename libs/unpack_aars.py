"""Unpacks the AARs that copy-dependencies put in target/aars: classes.jar and libs/*.jar go into
target/classes (the tests' AARs into target/test-aar-classes); res/, AndroidManifest.xml and R.txt
go into target/aar/<name>/, with res/ rewritten so that Debian's aapt (framework up to API 29, no
aapt2 syntax) compiles it."""
import io
import os
import re
import shutil
import sys
import zipfile

target = sys.argv[1]
classes = os.path.join(target, "classes")
out = os.path.join(target, "aar")
shutil.rmtree(out, ignore_errors=True)
os.makedirs(classes, exist_ok=True)


def unjar(data, into=classes):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry != "META-INF/MANIFEST.MF" and not entry.endswith("/"):
                jar.extract(entry, into)


for aar in sorted(os.listdir(os.path.join(target, "test-aars"))):
    with zipfile.ZipFile(os.path.join(target, "test-aars", aar)) as z:
        unjar(z.read("classes.jar"), os.path.join(target, "test-aar-classes"))


for aar in sorted(os.listdir(os.path.join(target, "aars"))):
    name = aar[:-len(".aar")]
    with zipfile.ZipFile(os.path.join(target, "aars", aar)) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                unjar(z.read(entry))
            elif entry in ("AndroidManifest.xml", "R.txt") or entry.startswith("res/"):
                if not entry.endswith("/"):
                    z.extract(entry, os.path.join(out, name))

# Folders qualified -v30 and above name attributes this aapt does not know.
for res in [os.path.join(out, n, "res") for n in os.listdir(out)]:
    for folder in os.listdir(res) if os.path.isdir(res) else []:
        level = re.search(r"-v(\d+)$", folder)
        if level and int(level.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))

files = []
for root, _, names in os.walk(out):
    files += [os.path.join(root, n) for n in names if n.endswith(".xml") and os.sep + "res" + os.sep in root]
texts = {f: open(f, encoding="utf-8").read() for f in files}

macro_re = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
macros = {}
for text in texts.values():
    macros.update(macro_re.findall(text))

for f, text in texts.items():
    text = macro_re.sub("", text)
    text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)].strip(), text)
    text = re.sub(r"<id name=(\"[^\"]+\")\s*/>", r'<item type="id" name=\1/>', text)
    text = re.sub(r'\s*android:lStar="[^"]*"', "", text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    if os.sep + "layout" in f:
        text = text.replace('"@id/', '"@+id/')
    with open(f, "w", encoding="utf-8") as w:
        w.write(text)
