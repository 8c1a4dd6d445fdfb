#!/usr/bin/env python3
"""Does for the Maven build what an Android build would: unpacks the AARs' classes, links the
resources with Debian's aapt (app and libraries), generates the R classes, packs the resources
for Robolectric, and lays out the sources to compile: src/main/java less build-excludes.txt.

  build/prepare.py ROOT      (run by pom.xml in generate-sources, after the AAR and jar lists)
"""
import io, os, re, shutil, subprocess, sys, zipfile, pathlib
import xml.etree.ElementTree as ET

root = pathlib.Path(sys.argv[1] if len(sys.argv) > 1 else ".").resolve()
t = root / "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.evdabex.aliveecg"
EXTRA_R = ["sdk.ekg", "app", "com.evdabex.telekardia", "com.evdabex.ecg.record", "sdk.ekg.repository",
           "com.evdabex.commonresources", "migration", "shared"]  # packages the code imports R from

# 1. The AARs: classes (and their libs/*.jar) into target/aar-classes, resources kept per library.
classes, libs = t / "aar-classes", t / "aar"
aars = [p for p in (t / "aars.txt").read_text().strip().split(os.pathsep) if p]
stamp = t / "aar.stamp"  # the AARs are unpacked once for a given list
fresh = not stamp.exists() or stamp.read_text() != "\n".join(aars)
if fresh:
    for d in (classes, libs):
        shutil.rmtree(d, ignore_errors=True)
        d.mkdir(parents=True)
packages, res_dirs = [], []

def unjar(data_zip):
    for n in data_zip.namelist():
        if n.endswith("/") or n.upper().startswith("META-INF/") and not n.startswith("META-INF/services/") \
                and not n.endswith(".kotlin_module"):
            continue
        out = classes / n
        out.parent.mkdir(parents=True, exist_ok=True)
        out.write_bytes(data_zip.read(n))

lib_manifests = []
android_attrs = {}  # styleable -> {android attr: id}, from the libraries' R.txt
for aar in aars:
    name = pathlib.Path(aar).name[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for n in names:
            if fresh and (n == "classes.jar" or n.startswith("libs/") and n.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(z.read(n))) as j:
                    unjar(j)
        manifest = z.read("AndroidManifest.xml").decode() if "AndroidManifest.xml" in names else ""
        lib_manifests.append(manifest)
        rtxt = z.read("R.txt").decode() if "R.txt" in names else ""
        arrays = {n: v.replace(" ", "").split(",") for n, v in re.findall(r"int\[\] styleable (\w+) \{([^}]*)\}", rtxt)}
        for sty, attr, i in re.findall(r"int styleable (\w+?)_android_(\w+) (\d+)", rtxt):
            if sty in arrays:
                android_attrs.setdefault(sty, {})[attr] = int(arrays[sty][int(i)], 16)
        resn = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if resn:
            for n in resn if fresh else []:
                out = libs / name / n
                out.parent.mkdir(parents=True, exist_ok=True)
                out.write_bytes(z.read(n))
            res_dirs.append(libs / name / "res")
        m = re.search(r'package="([^"]+)"', manifest)
        if m and rtxt.strip() and m.group(1) not in packages:
            packages.append(m.group(1))
if fresh or not (t / "classes/androidx").exists():
    shutil.copytree(classes, t / "classes", dirs_exist_ok=True)

# 2. The libraries' resources as aapt 10 (framework API 29) reads them.
known = set(re.findall(r"android:attr/(\w+)", subprocess.run(
    ["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout))

def unknown_attr(name):
    return name not in known

for res in res_dirs if fresh else []:
    for d in list(res.iterdir()):
        m = re.search(r"-v(\d+)$", d.name)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(d)
    macros = {}
    for f in res.glob("values*/*.xml"):
        for n, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text()):
            macros[n] = v.strip()
    for f in res.rglob("*.xml"):
        s = f.read_text()
        o = s
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
        s = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), s)
        s = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                   lambda m: "" if unknown_attr(m.group(1)) else m.group(0), s)
        s = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>',
                   lambda m: "" if unknown_attr(m.group(1)) else m.group(0), s)
        s = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: "" if unknown_attr(m.group(1)) else m.group(0), s)
        s = re.sub(r'\s*<attr ([^>]*)name="android:(\w+)"[^>]*?/>', lambda m: "" if unknown_attr(m.group(2)) else
                   re.sub(r'\s+format="[^"]*"', "", m.group(0)), s)
        s = re.sub(r'<attr ([^>]*)name="android:(\w+)"([^/>]*)>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), s)
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
        if f.parent.name.startswith("layout"):
            s = s.replace('"@id/', '"@+id/')
        if s != o:
            f.write_text(s)

stamp.write_text("\n".join(aars))

# 3. The sources to compile (target/src): src/main/java and stubs/ less build-excludes.txt, with R.
src = t / "src"
shutil.rmtree(src, ignore_errors=True)
excl_file = root / "build-excludes.txt"
excluded = set(l.strip() for l in excl_file.read_text().splitlines() if l.strip() and not l.startswith("#")) \
    if excl_file.exists() else set()
# The stand-ins for outside code (stubs/) compile with the app; compile-report finds them in
# generated-sources/stubs.
for tree in (root / "src/main/java", root / "stubs"):
    for p in tree.rglob("*"):
        if p.is_file() and p.suffix in (".java", ".kt") and str(p.relative_to(root)) not in excluded:
            out = src / p.relative_to(tree)
            out.parent.mkdir(parents=True, exist_ok=True)
            shutil.copy2(p, out)
stubs = t / "generated-sources/stubs"
gen = t / "generated-sources/r"
gen_new = t / "r-new"
shutil.rmtree(gen_new, ignore_errors=True)
gen_new.mkdir(parents=True)

# The libraries' components (services, providers, receivers, activities, meta-data) merged into
# the app's manifest, as Android's manifest merger does; same-named elements join their children.
ANDROID = "http://schemas.android.com/apk/res/android"
ET.register_namespace("android", ANDROID)
app_manifest = ET.parse(root / "src/main/AndroidManifest.xml")
application = app_manifest.getroot().find("application")
named = {(e.tag, e.get(f"{{{ANDROID}}}name")): e for e in application}
for text in lib_manifests:
    lib_app = ET.fromstring(text.replace("${applicationId}", APP_PACKAGE)).find("application") if text else None
    for e in lib_app if lib_app is not None else []:
        key = (e.tag, e.get(f"{{{ANDROID}}}name"))
        if key not in named:
            named[key] = e
            application.append(e)
        elif e.tag != "meta-data":
            have = {(c.tag, c.get(f"{{{ANDROID}}}name")) for c in named[key]}
            named[key].extend(c for c in e if (c.tag, c.get(f"{{{ANDROID}}}name")) not in have)
merged_manifest = t / "merged/AndroidManifest.xml"
merged_manifest.parent.mkdir(exist_ok=True)
app_manifest.write(merged_manifest, encoding="utf-8", xml_declaration=True)

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", str(merged_manifest), "-I", FRAMEWORK,
       "-J", str(gen_new), "-F", str(t / "resources.ap_"),
       "--extra-packages", ":".join(packages + EXTRA_R)]
if (root / "src/main/res").is_dir():
    cmd += ["-S", str(root / "src/main/res")]
if (root / "src/main/assets").is_dir():
    cmd += ["-A", str(root / "src/main/assets")]
for r in res_dirs:
    cmd += ["-S", str(r)]
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode != 0:
    sys.exit("aapt failed:\n" + r.stderr[-20000:])
# aapt 10 drops the styleables' android attrs newer than API 29 (android:lStar ...); the libraries'
# code reads their index fields, so they go back in, in id order, as the SDK's aapt would write them.
def restore_android_attrs(text):
    for sty, attrs in android_attrs.items():
        for attr, aid in attrs.items():
            if unknown_attr(attr) and f" {sty}_android_{attr} =" not in text:
                m = re.search(r"(public static final int\[\] " + sty + r" = \{)([^}]*)(\})", text)
                if not m:
                    continue
                ids = [int(x, 16) for x in m.group(2).replace(",", " ").split()]
                pos = sum(1 for x in ids if x < aid)
                ids.insert(pos, aid)
                text = text[:m.start(2)] + "\n            " + ", ".join(f"0x{x:08x}" for x in ids) + "\n        " + text[m.end(2):]
                text = re.sub(r"(public static final int " + sty + r"_\w+ = )(\d+);",
                              lambda f: f.group(1) + str(int(f.group(2)) + (int(f.group(2)) >= pos)) + ";", text)
                text = text.replace(m.group(1), f"public static final int {sty}_android_{attr} = {pos};\n        " + m.group(1), 1)
    return text

for r in gen_new.rglob("R.java"):
    r.write_text(restore_android_attrs(r.read_text()))
shutil.copytree(gen_new, src, dirs_exist_ok=True)

def swap(new, old):  # replaces a folder at once, for a compile-report that may be reading it
    old.parent.mkdir(parents=True, exist_ok=True)
    trash = t / (old.name + "-old")
    shutil.rmtree(trash, ignore_errors=True)
    if old.exists():
        os.rename(old, trash)
    os.rename(new, old)
    shutil.rmtree(trash, ignore_errors=True)

swap(gen_new, gen)
if (root / "stubs").is_dir():
    stubs_new = t / "stubs-new"
    shutil.rmtree(stubs_new, ignore_errors=True)
    shutil.copytree(root / "stubs", stubs_new, ignore=shutil.ignore_patterns("*.md"))
    swap(stubs_new, stubs)

# The native libraries' stand-in (stubs/native), on the tests' java.library.path.
native = t / "native"
native.mkdir(exist_ok=True)
jdk_include = pathlib.Path(os.path.realpath(shutil.which("javac"))).parents[1] / "include"
for lib in ("universal_monitor_jni", "kardia_ai_jni"):
    subprocess.run(["gcc", "-shared", "-fPIC", "-I", str(jdk_include), "-I", str(jdk_include / "linux"),
                    "-o", str(native / f"lib{lib}.so"), str(root / "stubs/native/engine_standin.c")], check=True)
subprocess.run(["gcc", "-shared", "-fPIC", "-O2", "-I", str(jdk_include), "-I", str(jdk_include / "linux"),
                "-o", str(native / "libGLStethView.so"), str(root / "stubs/native/glstethview_standin.c"), "-lm"],
               check=True)

# 4. Robolectric finds the packed resources and the manifest here; compile-report, the class path here.
cfg = t / "test-classes/com/android/tools/test_config.properties"
cfg.parent.mkdir(parents=True, exist_ok=True)
cfg.write_text(f"android_resource_apk={t / 'resources.ap_'}\n"
               f"android_merged_manifest={merged_manifest}\n"
               f"android_custom_package={APP_PACKAGE}\n")
cp = (t / "jars.txt").read_text().strip() + os.pathsep + str(classes)
(t / "classpath.txt").write_text(cp + "\n")
(t / "kotlinc.args").write_text("\n".join(["-no-stdlib", "-no-reflect", "-jvm-target", "17", "-nowarn",
                                          # as the SDK's RecentlyNullable: android-all marks them @Nullable
                                          "-Xnullability-annotations=@android.annotation:warn",
                                          "-cp", cp, "-d", str(t / "classes"), str(src)]) + "\n")
