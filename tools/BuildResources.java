/*
 * Builds the Robolectric inputs in a fixed order. The app's resources are copied and rewritten,
 * then pinned to their R.java ids through a generated public.xml. Each AAR is unpacked once, and
 * its res dir and R.txt are collected. A stub framework apk is made for android.R entries that the
 * installed framework apk lacks. One aapt package run over all res dirs then yields resources.ap_
 * and a merged R.txt, from which the library R classes are written. Work files under
 * target/android persist between runs and serve as caches.
 */
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources): what the Android Gradle plugin would do for a Robolectric test.
 * Extracts the AARs' classes into target/classes, compiles the app's and libraries' resources with Debian's aapt v1
 * (pinning each app resource to its id in R.java), writes the libraries' R classes and Robolectric's test_config.properties.
 * Usage: java tools/BuildResources.java <target dir> <android-all jar>
 */
public class BuildResources {
    /**
     * Used twice: dumped to learn which android resources already exist, and passed to aapt with
     * -I as the base framework.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.prilafen.chat";
    /**
     * Packages listed here get no generated R class (see the R.txt filter in the AAR loop); the
     * app's own R.java is kept in src/main/java.
     */
    static final Set<String> OWN_R = Set.of(APP_PACKAGE, "androidx.viewpager");

    public static void main(String[] args) throws Exception {
        // Made absolute because it ends up in test_config.properties, which Robolectric reads from
        // a different working directory.
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path androidAll = Paths.get(args[1]);
        Path work = target.resolve("android");
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> rTxtByPackage = new TreeMap<>();
        // Keyed by package in a TreeMap so output order is stable; a list, because several AARs
        // may declare the same package.
        Map<String, List<Path>> rTxts = new TreeMap<>();

        Path app = work.resolve("app-res");
        // app-res is wiped and recopied each run because rewrite and writePublic edit files in
        // place, which leaves src/main/res untouched.
        deleteTree(app);
        copyTree(Paths.get("src/main/res"), app);
        // Must precede writePublic: it turns "@id/ into "@+id/ in layout files, and writePublic
        // only picks up ids in the "@+id/ form.
        rewrite(app);
        writePublic(app, Paths.get("src/main/java/com/prilafen/chat/R.java"));
        resDirs.add(app);

        List<Path> aars;
        // Sorted so that the -S order, and which library's duplicate resources or classes win, is
        // the same on every run.
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve("aar").resolve(name);
            // The .done marker is written last, so an interrupted unpack leaves no marker and is
            // deleted and redone on the next run.
            if (!Files.exists(dir.resolve(".done"))) {
                deleteTree(dir);
                unzip(aar, dir);
                for (Path jar : jarsOf(dir)) extractClasses(jar, classes);
                if (Files.isDirectory(dir.resolve("res"))) rewrite(dir.resolve("res"));
                Files.writeString(dir.resolve(".done"), "");
            }
            Path res = dir.resolve("res");
            // Empty res dirs are left out of the aapt -S list.
            if (Files.isDirectory(res) && !isEmpty(res)) resDirs.add(res);
            Path rTxt = dir.resolve("R.txt");
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // An R.txt counts only when the manifest names a package, the file exists, and the
            // package is not in OWN_R.
            if (pkg != null && Files.exists(rTxt) && !OWN_R.contains(pkg)) rTxts.computeIfAbsent(pkg, k -> new ArrayList<>()).add(rTxt);
        }

        Path stub = work.resolve("framework-stub.apk");
        // Built once and cached; deleting framework-stub.apk forces a rebuild.
        if (!Files.exists(stub)) buildFrameworkStub(work.resolve("framework-stub"), stub, androidAll);

        Path symbols = work.resolve("symbols");
        Path aaptJava = work.resolve("aapt-java");
        Files.createDirectories(symbols);
        Files.createDirectories(aaptJava);
        // --non-constant-id makes aapt emit non-final R fields, --output-text-symbols writes the
        // merged R.txt into symbols, and -m with -J writes R.java under package directories in
        // aapt-java.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--non-constant-id",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", stub.toString(), "-I", FRAMEWORK,
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", symbols.toString(), "-m",
                "-J", aaptJava.toString()));
        // Order of -S dirs is the app first, then AARs by file name; aapt lets the leftmost match
        // take precedence, so app resources override library ones.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // run throws on a non-zero exit, so a failed package leaves the test config unwritten.
        run(cmd, null);

        // symbols/R.txt holds the ids aapt actually assigned; the library R classes take their
        // values from it.
        writeLibraryRClasses(symbols.resolve("R.txt"), rTxts, target.resolve("generated-sources/r"));

        // Written under test-classes so it lands on the test classpath, where Robolectric looks up
        // this path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_") + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    // ---- aapt v1 rewrites of aapt2-only syntax ----

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Same as ID_TAG but for the open/close form with only whitespace between the tags.
     */
    static final Pattern ID_TAG_OPEN = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>");
    /**
     * The body may hold no nested tags; it is trimmed when stored as the macro value.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
    /**
     * Drops a format attribute before or after an android: name; e.g. <attr format="color"
     * name="android:textColor"/> becomes <attr name="android:textColor"/> because group 1 keeps
     * name="…" and the rest of the tag follows.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");
    /**
     * E.g. <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
     * format="fraction">50%</item>.
     */
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>");

    /**
     * Two passes: every macro in every values file is gathered first, so a file that uses a macro
     * before the walk reaches its definition still gets it substituted; a later definition with
     * the same name replaces an earlier one.
     */
    static void rewrite(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        for (Path f : files) {
            if (!isValues(f)) continue;
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            // The original is kept so that only changed files are written back.
            String s = Files.readString(f), o = s;
            if (isValues(f)) {
                s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
                s = ID_TAG_OPEN.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
                s = MACRO.matcher(s).replaceAll("");
                s = ANDROID_ATTR_FORMAT.matcher(s).replaceAll("<attr $1");
                s = PERCENT_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            } else {
                // In layouts and other non-values files each id reference becomes a declaration,
                // so aapt defines an id wherever one is used.
                s = s.replace("\"@id/", "\"@+id/");
            }
            // Macro substitution runs on values and non-values files alike, after the tag rewrites
            // above.
            for (Map.Entry<String, String> e : macros.entrySet()) s = s.replace("@macro/" + e.getKey(), e.getValue());
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    static boolean isValues(Path f) {
        // Matches qualified dirs too, such as values-night or values-v21.
        return f.getParent().getFileName().toString().startsWith("values");
    }

    // ---- fixed ids: <public> declarations from R.java ----

    static final Pattern R_CLASS = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    /**
     * Accepts final or non-final fields and decimal or hex values, e.g. public static final int
     * app_name = 0x7f0b0001;
     */
    static final Pattern R_FIELD = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(-?\\w+)\\s*;");
    /**
     * Group 1 is the tag, group 2 its name attribute; the lazy parts keep each match inside a
     * single tag.
     */
    static final Pattern NAME_ATTR = Pattern.compile("<(\\w+)\\s+[^>]*?name=\"([^\"]+)\"[^>]*?>");
    static final Pattern TYPE_ATTR = Pattern.compile("type=\"(\\w+)\"");
    static final Pattern NEW_ID = Pattern.compile("\"@\\+id/([\\w.]+)\"");

    /**
     * First records which resource names exist per type in res, then walks R.java line by line,
     * tracking the current nested class. It emits a <public> entry only for fields that match an
     * existing resource, so aapt gives each such resource the id already present in R.java.
     */
    static void writePublic(Path res, Path rJava) throws IOException {
        Map<String, Set<String>> defined = new HashMap<>();
        Set<String> layoutIds = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            // Qualifiers are cut at the first dash: layout-land becomes layout, values-v21 becomes
            // values.
            String dir = f.getParent().getFileName().toString().replaceAll("-.*", "");
            String file = f.getFileName().toString();
            if (dir.equals("values")) {
                Matcher m = NAME_ATTR.matcher(Files.readString(f));
                while (m.find()) {
                    String tag = m.group(1), type = tag;
                    if (tag.equals("item")) {
                        Matcher t = TYPE_ATTR.matcher(m.group(0));
                        // An <item> with no type attribute is skipped.
                        if (!t.find()) continue;
                        type = t.group(1);
                    } else if (tag.equals("string-array") || tag.equals("integer-array")) type = "array";
                    else if (tag.equals("declare-styleable") || tag.equals("public") || tag.equals("enum") || tag.equals("flag")) continue;
                    defined.computeIfAbsent(type, k -> new HashSet<>()).add(m.group(2));
                }
            } else {
                // File resources are named up to the first dot, so bg.9.png in drawable-hdpi gives
                // drawable/bg.
                defined.computeIfAbsent(dir, k -> new HashSet<>()).add(file.substring(0, file.indexOf('.')));
                if (file.endsWith(".xml")) {
                    Matcher m = NEW_ID.matcher(Files.readString(f));
                    while (m.find()) layoutIds.add(m.group(1));
                }
            }
        }
        // Ids declared in layouts join any ids declared in values.
        defined.computeIfAbsent("id", k -> new HashSet<>()).addAll(layoutIds);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = R_CLASS.matcher(line);
            // Each class line sets the current type; the outer class R sets type R, which matches
            // no resource, so its lines add nothing.
            if (c.find()) { type = c.group(1); continue; }
            Matcher f = R_FIELD.matcher(line);
            if (type == null || !f.find()) continue;
            String field = f.group(1);
            String name = null;
            // R field names use underscores where resource names have dots, so style Theme.App
            // matches field Theme_App.
            for (String n : defined.getOrDefault(type, Set.of())) if (n.replace('.', '_').equals(field)) { name = n; break; }
            if (name == null) continue;
            // Long.decode takes decimal, hex or negative text; e.g. 2131427329 formats as
            // 0x7f0b0001.
            String id = String.format("0x%08x", Long.decode(f.group(2)).intValue());
            // Ids that exist only in layouts also get an explicit id item, so the <public> entry
            // names a resource declared in values.
            if (type.equals("id") && layoutIds.contains(name)) out.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            out.append("  <public type=\"").append(type).append("\" name=\"").append(name).append("\" id=\"").append(id).append("\"/>\n");
        }
        Path values = res.resolve("values");
        Files.createDirectories(values);
        // Overwrites any public.xml copied in from src/main/res.
        Files.writeString(values.resolve("public.xml"), out.append("</resources>\n").toString());
    }

    // ---- framework resources newer than framework-res.apk (API 29) ----

    static final Pattern SPEC = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/([\\w.]+)");

    /**
     * Collects every type/name in the framework apk, then scans the static final int fields of
     * android.R classes in the android-all jar. For each field missing from the apk it writes a
     * placeholder resource plus a <public> entry with the field's id, then packages the result as
     * package android.
     */
    static void buildFrameworkStub(Path dir, Path apk, Path androidAll) throws Exception {
        Set<String> known = new HashSet<>();
        Matcher m = SPEC.matcher(run(List.of("aapt", "dump", "resources", FRAMEWORK), null));
        while (m.find()) known.add(m.group(1) + "/" + m.group(2).replace('.', '_'));
        deleteTree(dir);
        Path values = dir.resolve("res/values");
        Files.createDirectories(values);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // The null parent keeps the host JVM's classes out, so android.R comes from the
        // android-all jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : List.of("attr", "color", "dimen", "drawable", "id", "integer", "bool", "string", "style")) {
                for (Field f : loader.loadClass("android.R$" + type).getFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) || !Modifier.isFinal(mod) || f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    // Fields are skipped when bits 16–23 of the id are 0x80 or more (e.g.
                    // 0x01800000 gives 0x80) or when the framework apk already has the name.
                    if (((id >> 16) & 0xff) >= 0x80 || known.contains(type + "/" + f.getName())) continue;
                    // Style fields use underscores where style names use dots, so Theme_Material
                    // is written as Theme.Material.
                    String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                    // Every value is a fixed placeholder: black, 0dp, transparent, 0, false, an
                    // empty string, or a style with an empty parent.
                    out.append(switch (type) {
                        case "attr" -> "  <attr name=\"" + name + "\"/>\n";
                        case "color" -> "  <color name=\"" + name + "\">#ff000000</color>\n";
                        case "dimen" -> "  <dimen name=\"" + name + "\">0dp</dimen>\n";
                        case "drawable" -> "  <drawable name=\"" + name + "\">#00000000</drawable>\n";
                        case "id" -> "  <item type=\"id\" name=\"" + name + "\"/>\n";
                        case "integer" -> "  <integer name=\"" + name + "\">0</integer>\n";
                        case "bool" -> "  <bool name=\"" + name + "\">false</bool>\n";
                        case "string" -> "  <string name=\"" + name + "\"></string>\n";
                        default -> "  <style name=\"" + name + "\" parent=\"\"/>\n";
                    });
                    out.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
                }
            }
        }
        Files.writeString(values.resolve("public.xml"), out.append("</resources>\n").toString());
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), null);
    }

    // ---- R classes of the libraries ----

    static void writeLibraryRClasses(Path finalRTxt, Map<String, List<Path>> rTxts, Path outDir) throws IOException {
        // Maps "type name" to the value aapt assigned; the split limit of 4 keeps int[] values
        // such as { 0x1, 0x2 } whole.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(finalRTxt)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], p[3]);
        }
        // Cleared first, so packages whose AARs are gone leave no old R.java behind.
        deleteTree(outDir);
        for (Map.Entry<String, List<Path>> e : rTxts.entrySet()) {
            Map<String, TreeMap<String, String>> byType = new TreeMap<>();
            for (Path rTxt : e.getValue()) {
                for (String line : Files.readAllLines(rTxt)) {
                    String[] p = line.split(" ", 4);
                    if (p.length < 4) continue;
                    // Falls back to the library's own value when the merged R.txt has no such
                    // entry.
                    String v = values.getOrDefault(p[1] + " " + p[2], p[3]);
                    // An int[] value { a, b } becomes new int[] { a, b }.
                    String decl = p[0].equals("int[]")
                            ? "public static int[] " + p[2] + " = " + v.replace("{", "new int[] {") + ";"
                            : "public static int " + p[2] + " = " + v + ";";
                    // The TreeMap sorts fields by name, and when several R.txt share a package, a
                    // later entry with the same name replaces the earlier one.
                    byType.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], decl);
                }
            }
            StringBuilder out = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeMap<String, String>> t : byType.entrySet()) {
                out.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String decl : t.getValue().values()) out.append("    ").append(decl).append('\n');
                out.append("  }\n");
            }
            // Package a.b is written to outDir/a/b/R.java.
            Path file = outDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.append("}\n").toString());
        }
    }

    // ---- files ----

    static String manifestPackage(Path manifest) throws IOException {
        // Returns null when the manifest is missing or has no package attribute.
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar comes first, then the jars in libs.
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    static void extractClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Skips directories, the jar manifest, module-info, multi-release copies and
                // signature files; a later jar overwrites same-named classes from an earlier one.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                        || n.startsWith("META-INF/versions/") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                Path out = classes.resolve(n);
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries that resolve outside dir after normalizing, e.g. ../x, are dropped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                // The relative path goes through toString so it can be resolved against a target
                // on another file system.
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before parents, e.g. a/b/c is deleted before a/b, so
            // each directory is empty when deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static boolean isEmpty(Path dir) throws IOException {
        // True when the directory has no entries at all.
        try (Stream<Path> s = Files.list(dir)) { return s.findAny().isEmpty(); }
    }

    /** Runs a command; its output is shown only when it fails (aapt prints thousands of harmless warnings). */
    static String run(List<String> cmd, Path dir) throws IOException, InterruptedException {
        // Merging stderr into stdout leaves one pipe, which is read fully before waitFor below.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (dir != null) pb.directory(dir.toFile());
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            // Lines containing "entry index" or "entryCount" are dropped from the printed failure
            // output.
            System.err.println(out.lines().filter(l -> !l.contains("entry index") && !l.contains("entryCount"))
                    .collect(Collectors.joining("\n")));
            // Names only the first two words, e.g. "failed: aapt package".
            throw new IOException("failed: " + String.join(" ", cmd.subList(0, 2)));
        }
        return out;
    }
}
