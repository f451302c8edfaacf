"""Compiles the app's resources with the libraries' (unpacked by libs/unpack_aars.py) through Debian's
aapt: writes R for the app and every library package, the resource APK, and the
com/android/tools/test_config.properties through which Robolectric finds them."""
import os
import re
import subprocess
import sys

main, aars, target = (os.path.abspath(a) for a in sys.argv[1:4])
framework = "/usr/share/android-framework-res/framework-res.apk"
gen = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "resources.ap_")
os.makedirs(gen, exist_ok=True)

libs = sorted(os.listdir(aars))
packages, res_dirs = [], []
for lib in libs:
    manifest = open(os.path.join(aars, lib, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    if os.path.isdir(os.path.join(aars, lib, "res")):
        res_dirs += ["-S", os.path.join(aars, lib, "res")]

# foregroundServiceType="specialUse" (API 34) is unknown to this aapt: it gets the manifest without it.
manifest = os.path.join(target, "AndroidManifest.xml")
with open(manifest, "w", encoding="utf-8") as w:
    w.write(open(os.path.join(main, "AndroidManifest.xml"), encoding="utf-8").read()
            .replace('android:foregroundServiceType="specialUse"', ""))

subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
                "-S", os.path.join(main, "res"), *res_dirs, "-I", framework,
                "--extra-packages", ":".join(sorted(set(packages))), "-J", gen, "-F", apk], check=True)

# aapt dropped android:lStar (API 31); core's bytecode still reads its styleable index, so the attr
# goes back into each styleable array that a library's R.txt lists it in.
LSTAR = 0x01010647
styleables = set()
for lib in libs:
    r_txt = os.path.join(aars, lib, "R.txt")
    if os.path.exists(r_txt):
        styleables |= set(re.findall(r"int styleable (\w+)_android_lStar ", open(r_txt).read()))

for root, _, names in os.walk(gen):
    for name in names:
        path = os.path.join(root, name)
        java = open(path, encoding="utf-8").read()
        for styleable in styleables:
            array = re.search(r"(public static final int\[\] %s = \{)([^}]*)(\};)" % styleable, java)
            if array is None or "%s_android_lStar" % styleable in java:
                continue
            ids = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", array.group(2))]
            pos = sum(1 for v in ids if v < LSTAR)
            ids.insert(pos, LSTAR)
            java = java[:array.start(2)] + ", ".join("0x%08x" % v for v in ids) + java[array.end(2):]
            java = re.sub(r"(public static final int %s_\w+ = )(\d+);" % styleable,
                          lambda m: m.group(1) + str(int(m.group(2)) + (int(m.group(2)) >= pos)) + ";", java)
            java = java.replace(array.group(1), "public static final int %s_android_lStar = %d;\n        %s"
                                % (styleable, pos, array.group(1)), 1)
        with open(path, "w", encoding="utf-8") as w:
            w.write(java)

config = os.path.join(target, "classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as w:
    w.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zentero.mdm\n"
            % (os.path.join(main, "AndroidManifest.xml"), apk))
