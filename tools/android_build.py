#!/usr/bin/env python3
"""The Android part of the Maven build (no Gradle or Android SDK here, see README).

1. Every AAR of the dependency list (target/aars.txt): its classes.jar and libs/*.jar are unpacked
   into target/classes, its res/ is rewritten for Debian's aapt (v1).
2. The sources of src/main/java, less those named in tools/excluded-sources.txt, are linked into
   target/src, which the Kotlin and Java compilers read.
3. aapt packages the app's res/ with the libraries' res/ into target/resources.ap_, with the ids
   that src/main/res/values/public.xml pins (those of R.java). aapt v1 needs attr as type 0x01, and
   R.java has anim at 0x01 and attr at 0x04: aapt gets the two swapped, and they are swapped back in
   the built apk and in R.txt.
4. The build fails where R.java and aapt's R.txt differ; each library's R class is written from its
   own R.txt with the final ids.
"""
import os, re, shutil, struct, subprocess, sys, zipfile

TARGET, FRAMEWORK, EXCLUDED = sys.argv[1], sys.argv[2], sys.argv[3]
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(ROOT, "src", "main")
AARS = os.path.join(TARGET, "aars")
CLASSES = os.path.join(TARGET, "classes")
GEN_R = os.path.join(TARGET, "generated-sources", "r")
SWAP = {0x01: 0x04, 0x04: 0x01}


def fail(msg):
    sys.exit("android_build: " + msg)


# ---------------------------------------------------------------- 1. AARs
def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x0101\w+ android:attr/(\w+)", out))


def rewrite_values(text, fw_attrs, macros, declared_ids):
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\">\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable_attr(m):  # a framework attr inside a declare-styleable takes no format
        name = m.group(1)
        if name not in fw_attrs:
            return ""
        return '<attr name="android:%s"/>' % name
    text = re.sub(r"<attr\b[^>]*?name=\"android:(\w+)\"[^>]*?/>", styleable_attr, text)
    text = re.sub(r"<attr\b[^>]*?name=\"android:(\w+)\"[^>]*>\s*</attr>", styleable_attr, text)

    text = re.sub(r"<item name=\"([^\"]*?)\"[^>]*>.*?</item>|<item name=\"(android:\w+)\"[^>]*/>",
                  lambda m: item_fix(m, fw_attrs), text, flags=re.S)
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    return text


def item_fix(m, fw_attrs):
    whole = m.group(0)
    name = m.group(1) or m.group(2)
    if name.startswith("android:") and name[8:] not in fw_attrs:
        return ""
    if "@android:color/system_" in whole:
        return ""
    return whole


def rewrite_xml(text, fw_attrs, macros):
    def attr(m):
        return "" if m.group(1) not in fw_attrs else m.group(0)
    text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"", attr, text)
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    return text


def too_new(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) > 29


# The support-library names that libraries built before AndroidX (SmartRefreshLayout 2.x) use,
# and their AndroidX classes, as Jetifier maps them.
JETIFIER = [
    ("android/support/annotation/", "androidx/annotation/"),
    ("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
    ("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
    ("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
    ("android/support/v4/view/NestedScrolling", "androidx/core/view/NestedScrolling"),
    ("android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"),
    ("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"),
    ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
    ("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
    ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
]


def jetify(data):
    """Rewrites the support-library names in a class file's constant pool to AndroidX's."""
    out = bytearray(data[:10])
    count = struct.unpack_from(">H", data, 8)[0]
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            size = struct.unpack_from(">H", data, pos + 1)[0]
            text = data[pos + 3:pos + 3 + size]
            for old, new in JETIFIER:
                text = text.replace(old.encode(), new.encode())
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            pos += 3 + size
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 16: 2, 19: 2, 20: 2, 15: 3}.get(tag, 4)
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    return bytes(out + data[pos:])


def prepare_aar(path, fw_attrs):
    name = os.path.basename(path)[:-4]
    out = os.path.join(AARS, name)
    stamp = os.path.join(out, ".done-2")  # bump when the rewriting changes
    if not os.path.exists(stamp):
        shutil.rmtree(out, ignore_errors=True)
        os.makedirs(out)
        with zipfile.ZipFile(path) as z:
            z.extractall(os.path.join(out, "raw"))
        raw_res = os.path.join(out, "raw", "res")
        if os.path.isdir(raw_res):
            macros = {}
            for folder in os.listdir(raw_res):
                if folder.startswith("values"):
                    for f in os.listdir(os.path.join(raw_res, folder)):
                        t = open(os.path.join(raw_res, folder, f), encoding="utf-8").read()
                        macros.update(re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", t))
            used_ids, declared = set(), set()
            for folder in sorted(os.listdir(raw_res)):
                if too_new(folder):
                    continue
                dst = os.path.join(out, "res", folder)
                os.makedirs(dst, exist_ok=True)
                for f in os.listdir(os.path.join(raw_res, folder)):
                    src = os.path.join(raw_res, folder, f)
                    if not f.endswith(".xml"):
                        shutil.copy(src, dst)
                        continue
                    t = open(src, encoding="utf-8").read()
                    if folder.startswith("values"):
                        t = rewrite_values(t, fw_attrs, macros, declared)
                        declared.update(re.findall(r"<item type=\"id\" name=\"([^\"]+)\"", t))
                        declared.update(re.findall(r"<item name=\"([^\"]+)\" type=\"id\"", t))
                    else:
                        t = rewrite_xml(t, fw_attrs, macros)
                    used_ids.update(re.findall(r"@\+?id/(\w+)", t))
                    open(os.path.join(dst, f), "w", encoding="utf-8").write(t)
            missing = sorted(used_ids - declared)
            if missing:
                os.makedirs(os.path.join(out, "res", "values"), exist_ok=True)
                with open(os.path.join(out, "res", "values", "zz_ids.xml"), "w") as f:
                    f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in missing) + "</resources>\n")
        open(stamp, "w").close()
    jars = [os.path.join(out, "raw", "classes.jar")]
    libs = os.path.join(out, "raw", "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    unpacked = os.path.join(CLASSES, ".unpacked-" + name)
    for jar in [] if os.path.exists(unpacked) else jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.endswith(".class") and not n.startswith("META-INF/"):
                        data = z.read(n)
                        if b"android/support/" in data:
                            data = jetify(data)
                        os.makedirs(os.path.dirname(os.path.join(CLASSES, n)), exist_ok=True)
                        with open(os.path.join(CLASSES, n), "wb") as f:
                            f.write(data)
                    elif not n.endswith("/") and not n.startswith("META-INF/") and not n.endswith(".java"):
                        z.extract(n, CLASSES)
    open(unpacked, "w").close()
    manifest = open(os.path.join(out, "raw", "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
    res = os.path.join(out, "res")
    return {"name": name, "package": package, "res": res if os.path.isdir(res) else None,
            "rtxt": os.path.join(out, "raw", "R.txt")}


# ---------------------------------------------------------------- 2. sources
def link_sources():
    src = os.path.join(TARGET, "src")
    shutil.rmtree(src, ignore_errors=True)
    excluded = set()
    if os.path.exists(EXCLUDED):
        for line in open(EXCLUDED):
            line = line.split("#")[0].strip()
            if line:
                excluded.add(line)
    for root in (os.path.join(MAIN, "java"), os.path.join(ROOT, "stubs", "android")):
        link_tree(root, src, excluded)


def link_tree(java, src, excluded):
    for d, _, files in os.walk(java):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), java)
            if rel in excluded or any(rel.startswith(e.rstrip("/") + "/") for e in excluded if e.endswith("/")):
                continue
            dst = os.path.join(src, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.symlink(os.path.join(d, f), dst)


# ---------------------------------------------------------------- 3. aapt and the type swap
def swap_id(v):
    if v >> 24 == 0x7f and (v >> 16) & 0xff in SWAP:
        return (v & 0xff00ffff) | (SWAP[(v >> 16) & 0xff] << 16)
    return v


def swap_value(buf, off):  # Res_value: size u16, res0 u8, dataType u8, data u32
    dtype = buf[off + 3]
    if dtype in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into("<I", buf, off + 4, swap_id(struct.unpack_from("<I", buf, off + 4)[0]))


def swap_arsc(data):
    buf = bytearray(data)
    _, header_size, _ = struct.unpack_from("<HHI", buf, 0)
    pos = header_size
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0200:
            swap_package(buf, pos, hsize, csize)
        pos += csize
    return bytes(buf)


def swap_package(buf, start, hsize, csize):
    type_strings = struct.unpack_from("<I", buf, start + 8 + 4 + 256)[0]
    sp = start + type_strings  # swap the names of types 1 and 4 in the type string pool
    count = struct.unpack_from("<I", buf, sp + 8)[0]
    shsize = struct.unpack_from("<H", buf, sp + 2)[0]
    if count >= 4:
        a, b = sp + shsize, sp + shsize + 12
        oa, ob = struct.unpack_from("<I", buf, a)[0], struct.unpack_from("<I", buf, b)[0]
        struct.pack_into("<I", buf, a, ob)
        struct.pack_into("<I", buf, b, oa)
    pos = start + hsize
    end = start + csize
    while pos < end:
        ctype, chs, cs = struct.unpack_from("<HHI", buf, pos)
        if ctype in (0x0201, 0x0202):
            tid = buf[pos + 8]
            if tid in SWAP:
                buf[pos + 8] = SWAP[tid]
        if ctype == 0x0201:
            flags = buf[pos + 9]
            entry_count, entries_start = struct.unpack_from("<II", buf, pos + 12)
            for i in range(entry_count):
                if flags & 0x01:  # sparse: u16 index, u16 offset/4
                    off = struct.unpack_from("<H", buf, pos + chs + 4 * i + 2)[0] * 4
                else:
                    off = struct.unpack_from("<I", buf, pos + chs + 4 * i)[0]
                    if off == 0xFFFFFFFF:
                        continue
                e = pos + entries_start + off
                esize, eflags = struct.unpack_from("<HH", buf, e)
                if eflags & 0x0001:
                    parent_off = e + 8
                    struct.pack_into("<I", buf, parent_off, swap_id(struct.unpack_from("<I", buf, parent_off)[0]))
                    n = struct.unpack_from("<I", buf, e + 12)[0]
                    m = e + esize
                    for _ in range(n):
                        struct.pack_into("<I", buf, m, swap_id(struct.unpack_from("<I", buf, m)[0]))
                        swap_value(buf, m + 4)
                        m += 12
                else:
                    swap_value(buf, e + esize)
        pos += cs


def swap_xml(data):
    buf = bytearray(data)
    if len(buf) < 8 or struct.unpack_from("<H", buf, 0)[0] != 0x0003:
        return data
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0180:
            for p in range(pos + hsize, pos + csize, 4):
                struct.pack_into("<I", buf, p, swap_id(struct.unpack_from("<I", buf, p)[0]))
        elif ctype == 0x0102:
            ext = pos + hsize
            astart, asize, acount = struct.unpack_from("<HHH", buf, ext + 8)
            for i in range(acount):
                swap_value(buf, ext + astart + i * asize + 12)
        elif ctype == 0x0104:
            swap_value(buf, pos + hsize + 4)
        pos += csize
    return bytes(buf)


def swap_apk(apk):
    tmp = apk + ".tmp"
    with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(tmp, "w") as zout:
        for info in zin.infolist():
            data = zin.read(info.filename)
            if info.filename == "resources.arsc":
                data = swap_arsc(data)
            elif info.filename.endswith(".xml"):
                data = swap_xml(data)
            zout.writestr(info, data)
    os.replace(tmp, apk)


def swap_rtxt_line(line):
    return re.sub(r"0x7f0([14])", lambda m: "0x7f0" + ("4" if m.group(1) == "1" else "1"), line)


def run_aapt(libs):
    res_tmp = os.path.join(TARGET, "app-res")
    shutil.rmtree(res_tmp, ignore_errors=True)
    shutil.copytree(os.path.join(MAIN, "res"), res_tmp)
    public = os.path.join(res_tmp, "values", "public.xml")
    if os.path.exists(public):
        t = open(public).read()
        open(public, "w").write(re.sub(r"id=\"0x7f0([14])", lambda m: 'id="0x7f0' + ("4" if m.group(1) == "1" else "1"), t))
    out = os.path.join(TARGET, "aapt")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(MAIN, "AndroidManifest.xml"), "-I", FRAMEWORK, "-S", res_tmp]
    for lib in libs:
        if lib["res"]:
            cmd += ["-S", lib["res"]]
    assets = os.path.join(MAIN, "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", out, "--output-text-symbols", out, "-F", apk]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        fail("aapt failed:\n" + r.stderr[-20000:])
    swap_apk(apk)
    rtxt = os.path.join(out, "R.txt")
    lines = [swap_rtxt_line(l) for l in open(rtxt)]
    open(rtxt, "w").writelines(lines)
    return rtxt


# ---------------------------------------------------------------- 4. R classes
def read_rtxt(path):
    ints, arrays = {}, {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        kind, rtype, name, value = parts
        if kind == "int[]":
            arrays[name] = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", value)]
        else:
            ints[(rtype, name)] = int(value.strip(), 0)
    return ints, arrays


def check_app_r(final_ints, final_arrays):
    text = open(os.path.join(MAIN, "java", "com", "seltalia", "smartscan", "R.java")).read()
    errors, rtype = [], None
    attr_ids = {}
    for line in text.splitlines():
        m = re.search(r"class (\w+) \{", line)
        if m:
            rtype = m.group(1)
            continue
        m = re.search(r"int (\w+) = (\d+);", line)
        if m:
            name, value = m.group(1), int(m.group(2))
            if rtype == "attr":
                attr_ids[name] = value
            got = final_ints.get((rtype, name))
            if got != value:
                errors.append("R.%s.%s = 0x%08x, aapt gives %s" % (rtype, name, value, "none" if got is None else "0x%08x" % got))
    for name, body in re.findall(r"int\[\] (\w+) = new int\[\]\{([^}]*)\}", text):
        ids = [attr_ids.get(a) for a in re.findall(r"R\.attr\.(\w+)", body)]
        if final_arrays.get(name) != ids:
            errors.append("R.styleable.%s differs from aapt's" % name)
    if errors:
        fail("R.java and aapt's ids differ:\n  " + "\n  ".join(errors[:200]))


def write_lib_r(package, rtxts, final_ints, final_arrays):
    by_type = {}  # the fields of every AAR of this package (two AARs may share one)
    for rtxt in rtxts:
        for line in open(rtxt):
            parts = line.split(None, 3)
            if len(parts) == 4 and (parts[0], parts[2]) not in by_type.get(parts[1], []):
                by_type.setdefault(parts[1], []).append((parts[0], parts[2]))
    out = ["package %s;\n\npublic final class R {\n" % package]
    for rtype, fields in sorted(by_type.items()):
        out.append("  public static final class %s {\n" % rtype)
        for kind, name in fields:
            if kind == "int[]":
                vals = ",".join("0x%08x" % v for v in final_arrays.get(name, []))
                out.append("    public static final int[] %s = {%s};\n" % (name, vals))
                continue
            v = final_ints.get((rtype, name))
            if v is None and rtype == "styleable":  # a dropped framework attr: its app twin's index
                v = final_ints.get((rtype, name.replace("_android_", "_")), 0)
            out.append("    public static final int %s = 0x%08x;\n" % (name, v or 0))
        out.append("  }\n")
    out.append("}\n")
    path = os.path.join(GEN_R, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    text = "".join(out)
    if not os.path.exists(path) or open(path).read() != text:  # unchanged: javac need not recompile
        with open(path, "w") as f:
            f.write(text)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    libs = []
    fw = framework_attrs()
    listing = open(os.path.join(TARGET, "aars.txt")).read().strip()
    for path in [p for p in listing.split(os.pathsep) if p]:
        libs.append(prepare_aar(path, fw))
    link_sources()
    if not os.path.exists(os.path.join(MAIN, "AndroidManifest.xml")):
        return
    inputs = [os.path.join(MAIN, "AndroidManifest.xml"), os.path.join(TARGET, "aars.txt"), __file__,
              os.path.join(MAIN, "java", "com", "seltalia", "smartscan", "R.java")]
    for folder in ("res", "assets"):
        for d, _, files in os.walk(os.path.join(MAIN, folder)):
            inputs += [os.path.join(d, f) for f in files]
    stamp = "%d:%d" % (len(inputs), max(os.path.getmtime(f) for f in inputs) * 1000)
    stamp_file = os.path.join(TARGET, "aapt.stamp")
    rtxt = os.path.join(TARGET, "aapt", "R.txt")
    if not (os.path.exists(stamp_file) and open(stamp_file).read() == stamp and os.path.exists(rtxt)):
        rtxt = run_aapt(libs)
        open(stamp_file, "w").write(stamp)
    final_ints, final_arrays = read_rtxt(rtxt)
    check_app_r(final_ints, final_arrays)
    packages = {}
    for lib in libs:
        if os.path.exists(lib["rtxt"]) and lib["package"] != "com.seltalia.smartscan":
            packages.setdefault(lib["package"], []).append(lib["rtxt"])
    for package, rtxts in sorted(packages.items()):
        write_lib_r(package, rtxts, final_ints, final_arrays)


if __name__ == "__main__":
    main()
