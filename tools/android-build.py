#!/usr/bin/env python3
"""The Android build steps Maven has no plugin for; exec-maven-plugin runs this at generate-sources.

1. Copies src/main/java to target/sources, less the files tools/excluded-sources.txt names.
2. Unpacks the AARs that dependency:copy-dependencies put in target/aars: their classes go to
   target/classes (target/test-classes for androidx.test), their res to target/aar-res, rewritten
   where Debian's aapt (v1) can't read them.
3. Pins the ids that R$dimen.java and androidx/fragment/R$id.java hold (values/public.xml).
4. Links src/main/res and the AAR res with aapt against Debian's framework-res.apk: writes
   target/resources.ap_ and R for this SDK, the chat module and every library package.
5. Compiles those R classes into target/classes. The generated R leaves out the classes that
   R$dimen.java and R$id.java are; those two are compiled from the first commit's sources and joined to
   their R as its nested classes (an InnerClasses entry in both class files, so `R.dimen.x` resolves).
6. Writes com/android/tools/test_config.properties, which points Robolectric at the packed resources.
"""
import glob
import os
import re
import shutil
import struct
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
JAVA = os.path.join(ROOT, "src", "main", "java")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.bravirex.metamap_sdk"
OWN_PACKAGES = [PACKAGE, "com.melvinia.beacon.ui"]
# R classes written in the first commit: binary name -> source
PINNED = {("com.bravirex.metamap_sdk", "dimen"): "com/bravirex/metamap_sdk/R$dimen.java",
          ("androidx.fragment", "id"): "androidx/fragment/R$id.java"}


def copy_sources():
    out = os.path.join(T, "sources")
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(JAVA, out)
    for source in PINNED.values():  # compiled with the generated R (compile_r)
        os.remove(os.path.join(out, source))
    with open(os.path.join(ROOT, "tools", "excluded-sources.txt")) as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith("#"):
                os.remove(os.path.join(out, line))


def unpack_aars():
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        classes = os.path.join(T, "test-classes" if name.startswith("androidx.test.") else "classes")
        with zipfile.ZipFile(aar) as z:
            manifest = z.read("AndroidManifest.xml").decode()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            res = os.path.join(T, "aar-res", name)
            shutil.rmtree(res, ignore_errors=True)
            for entry in z.namelist():
                if entry.startswith("res/") and not entry.endswith("/"):
                    z.extract(entry, os.path.join(T, "aar-res", name))
            jars = [e for e in z.namelist() if e == "classes.jar" or (e.startswith("libs/") and e.endswith(".jar"))]
            for jar in jars:
                path = z.extract(jar, os.path.join(T, "aar-jars", name))
                with zipfile.ZipFile(path) as j:
                    j.extractall(classes)
            rtxt = z.read("R.txt").decode() if "R.txt" in z.namelist() else ""
        libs.append((name, package, os.path.join(res, "res"), rtxt))
    return libs


def rewrite_res(res):
    """Rewrites the constructs aapt v1 can't read in one AAR's res copy."""
    if not os.path.isdir(res):
        return
    for d in glob.glob(os.path.join(res, "*-v3[1-9]*")) + glob.glob(os.path.join(res, "*-v[4-9][0-9]*")):
        shutil.rmtree(d)  # API 31+ folders name framework colours and attrs API 29 lacks
    files = glob.glob(os.path.join(res, "**", "*.xml"), recursive=True)
    macros = {}
    for path in files:
        with open(path, encoding="utf-8") as f:
            text = f.read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[m.group(1)] = m.group(2)
    for path in files:
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
        new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
        new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
        new = re.sub(r'\s*android:lStar="[^"]*"', "", new)
        new = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+)%</dimen>',
                     lambda m: '<item name="%s" type="dimen" format="fraction">%s%%</item>' % m.groups(), new)
        if os.sep + "layout" in path:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def pinned_ids():
    """The (type, name, id) that the first commit's R sources fix."""
    pins = []
    for (package, rtype), source in PINNED.items():
        with open(os.path.join(JAVA, source)) as f:
            text = f.read()
        for name, value in re.findall(r"\b(\w+) = (\d+);", text):
            pins.append((rtype, name, int(value)))
    return pins


def app_res(pins):
    out = os.path.join(T, "res-app")
    shutil.rmtree(out, ignore_errors=True)
    src = os.path.join(ROOT, "src", "main", "res")
    if os.path.isdir(src):
        shutil.copytree(src, out)
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "public.xml"), "w") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
        for rtype, name, value in pins:
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (rtype, name, value))
        f.write("</resources>\n")
    return out


def link(libs, res):
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = OWN_PACKAGES + sorted({p for _, p, _, rtxt in libs if rtxt.strip()} - set(OWN_PACKAGES))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", gen, "-F", os.path.join(T, "resources.ap_"),
           "--extra-packages", ":".join(packages[1:]), "-S", res]
    for _, _, lib_res, _ in libs:
        if os.path.isdir(lib_res):
            cmd += ["-S", lib_res]
    subprocess.run(cmd, check=True)
    wanted = {p: rtxt for _, p, _, rtxt in libs}
    for package in packages:
        path = os.path.join(gen, *package.split("."), "R.java")
        with open(path) as f:
            classes = parse_r(f.read())
        if package not in OWN_PACKAGES:  # a library's R keeps the entries its R.txt names
            names = set(re.findall(r"^int(?:\[\])? (\w+ \w+) ", wanted[package], re.M))
            classes = {t: [f for f in fields if t + " " + f[0] in names] for t, fields in classes.items()}
        if package == "androidx.core":  # the styleable entry whose android:lStar API 29 lacks
            index = dict(classes["styleable"])["ColorStateListItem_lStar"]
            classes["styleable"].append(("ColorStateListItem_android_lStar", index))
        for (pinned_package, rtype) in PINNED:
            if pinned_package == package:  # the first commit's R$<type>.java is that class
                del classes[rtype]
        with open(path, "w") as f:
            f.write("package %s;\n\npublic final class R {\n" % package)
            for rtype, fields in classes.items():
                if fields:
                    f.write("    public static final class %s {\n" % rtype)
                    for name, value in fields:
                        kind = "int[]" if value.startswith("{") else "int"
                        f.write("        public static final %s %s = %s;\n" % (kind, name, value))
                    f.write("    }\n")
            f.write("}\n")


def parse_r(text):
    """aapt's R.java as {type: [(name, value)]}, comments left out."""
    text = re.sub(r"/\*.*?\*/", "", text, flags=re.S)
    classes = {}
    for rtype, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", text, re.S):
        classes[rtype] = [(n, " ".join(v.split())) for n, v in
                          re.findall(r"public static final int(?:\[\])? (\w+)\s*=\s*(\{[^}]*\}|[^;]+);", body)]
    return classes


def compile_r():
    gen = os.path.join(T, "generated-sources", "r")
    sources = glob.glob(os.path.join(gen, "**", "R.java"), recursive=True)
    sources += [os.path.join(JAVA, source) for source in PINNED.values()]
    classes = os.path.join(T, "classes")
    subprocess.run(["javac", "-nowarn", "--release", "17", "-d", classes] + sources, check=True)
    for (package, rtype), source in PINNED.items():
        outer = package.replace(".", "/") + "/R"
        for path in (outer, outer + "$" + rtype):
            add_inner_class(os.path.join(classes, path + ".class"), outer + "$" + rtype, outer, rtype)


def add_inner_class(path, inner, outer, simple_name):
    """Adds (inner, outer, simple_name, public static final) to a class file's InnerClasses attribute."""
    with open(path, "rb") as f:
        data = bytearray(f.read())
    count = struct.unpack_from(">H", data, 8)[0]
    pos, index, utf8 = 10, 1, {}
    while index < count:  # the constant pool
        tag = data[pos]
        if tag == 1:
            length = struct.unpack_from(">H", data, pos + 1)[0]
            utf8[bytes(data[pos + 3:pos + 3 + length]).decode()] = index
            pos += 3 + length
        else:
            pos += {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5,
                    19: 3, 20: 3}[tag]
        index += 2 if tag in (5, 6) else 1
    cp_end, added = pos, bytearray()

    def constant(entry):
        nonlocal count
        added.extend(entry)
        count += 1
        return count - 1

    def name(text):
        if text not in utf8:
            raw = text.encode()
            utf8[text] = constant(b"\x01" + struct.pack(">H", len(raw)) + raw)
        return utf8[text]

    entry = struct.pack(">HHHH", constant(b"\x07" + struct.pack(">H", name(inner))),
                        constant(b"\x07" + struct.pack(">H", name(outer))), name(simple_name), 0x0019)
    attribute_name = name("InnerClasses")
    pos += 6
    pos += 2 + 2 * struct.unpack_from(">H", data, pos)[0]  # interfaces
    for _ in range(2):  # fields, then methods
        members = struct.unpack_from(">H", data, pos)[0]
        pos += 2
        for _ in range(members):
            attributes = struct.unpack_from(">H", data, pos + 6)[0]
            pos += 8
            for _ in range(attributes):
                pos += 6 + struct.unpack_from(">I", data, pos + 2)[0]
    attributes_at = pos
    attributes = struct.unpack_from(">H", data, pos)[0]
    pos += 2
    for _ in range(attributes):
        name_index, length = struct.unpack_from(">HI", data, pos)
        if name_index == attribute_name:  # an InnerClasses attribute already: one more entry in it
            struct.pack_into(">IH", data, pos + 2, length + 8, struct.unpack_from(">H", data, pos + 6)[0] + 1)
            data[pos + 6 + length:pos + 6 + length] = entry
            break
        pos += 6 + length
    else:
        struct.pack_into(">H", data, attributes_at, attributes + 1)
        data.extend(struct.pack(">HIH", attribute_name, 10, 1) + entry)
    data[cp_end:cp_end] = added
    struct.pack_into(">H", data, 8, count)
    with open(path, "wb") as f:
        f.write(data)


def robolectric_config():
    out = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_custom_package=%s\n" % PACKAGE)


def main():
    copy_sources()
    libs = unpack_aars()
    for _, _, res, _ in libs:
        rewrite_res(res)
    link(libs, app_res(pinned_ids()))
    compile_r()
    robolectric_config()


if __name__ == "__main__":
    main()
