/*
 * Builds the app's Android resources with aapt1: it reads key=value arguments, skips the whole run
 * when a stamp and file times show nothing changed, then unpacks each AAR named in the class-path
 * file into target/aar, copies its jar classes into target/classes and rewrites its resources for
 * aapt1. It then declares every @+id name found in the AARs, runs aapt once for the app (final
 * ids, resources.ap_, R.txt) and once more with the same inputs for the first library package
 * (non-final ids), and requires both R.txt files to match. Every further library package gets a
 * thin R whose nested classes extend that first package's. The order matters: resources must be
 * rewritten before aapt runs, and the second run's ids are only trusted after the comparison.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs Debian's aapt (aapt1) over the app's res/ and the res/ of every AAR dependency.
 * Java 17 single-file program: java tools/AaptBuild.java key=value ...
 * Keys: aarClasspath (file written by dependency:build-classpath, includeTypes=aar), target (build dir),
 *       manifest, res, appPackage, appExtraPackages (':'-separated, final ids like the app),
 *       frameworkRes (android framework-res.apk for -I), maxResVersion (drop res dirs with -vNN above it).
 */
public class AaptBuild {
    /**
     * Filled once by main from the arguments; a key that was not passed reads as null.
     */
    static Map<String, String> a = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Splits at the first '=', so a value may itself contain '='; an argument with no '='
        // makes substring(0, -1) throw.
        for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        Path target = Paths.get(a.get("target"));
        Path aarRoot = target.resolve("aar");
        Path classes = target.resolve("classes");
        Path extraRes = target.resolve("aapt-extra-res");
        Path gen = target.resolve("generated-sources/r");
        Path symbols = target.resolve("aapt-symbols");
        String cp = Files.readString(Paths.get(a.get("aarClasspath"))).trim();
        // up to date? (keeps R.java mtimes, so maven-compiler-plugin does not recompile everything)
        Path apk = target.resolve("resources.ap_"), done = symbols.resolve("done");
        // The stamp holds the class-path text followed by the joined arguments, so any change to
        // the dependency list or to an argument forces a full run.
        if (Files.exists(apk) && Files.exists(done) && Files.readString(done).equals(cp + String.join(" ", args))) {
            // in becomes the newest modification time under the manifest, res and assets paths;
            // the run is skipped only when every one of them is strictly older than resources.ap_.
            long out = Files.getLastModifiedTime(apk).toMillis(), in = 0;
            for (String k : List.of("manifest", "res", "assets")) if (a.containsKey(k) && Files.exists(Paths.get(a.get(k))))
                try (Stream<Path> s = Files.walk(Paths.get(a.get(k)))) { in = Math.max(in, s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0)); }
            if (in < out) { System.out.println("[aapt] up to date"); return; }
        }
        // An empty class-path file gives no AARs; otherwise entries are split on the platform path
        // separator.
        List<Path> aars = cp.isEmpty() ? List.of() : Arrays.stream(cp.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());

        // drop folders of AARs no longer on the list (a version change; their classes in target/classes need `mvn clean`)
        Set<String> names = aars.stream().map(p -> p.getFileName().toString().replaceFirst("\\.aar$", "")).collect(Collectors.toSet());
        if (Files.isDirectory(aarRoot)) try (Stream<Path> s = Files.list(aarRoot)) {
            for (Path d : s.collect(Collectors.toList())) if (!names.contains(d.getFileName().toString())) deleteTree(d);
        }
        // 1. unzip every AAR (Maven order = dependents first = higher precedence for aapt -S)
        List<String> resDirs = new ArrayList<>();
        LinkedHashSet<String> libPackages = new LinkedHashSet<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = aarRoot.resolve(name);
            Path stamp = dir.resolve(".unpacked");
            // An AAR is unpacked again when its stamp is missing or older than the archive; the
            // stamp is written last, so an interrupted unpack is redone on the next run.
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).toMillis() < Files.getLastModifiedTime(aar).toMillis()) {
                deleteTree(dir);
                unzip(aar, dir);
                // The rewrite works in place, so it runs only right after a fresh unpack and is
                // never applied twice to the same files.
                preprocess(dir.resolve("res"));
                Files.writeString(stamp, aar.toString());
            }
            // classes.jar (+ libs/*.jar) go onto the class path: unzip into target/classes
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            // All jars unpack into one classes directory, so a later jar overwrites a class of the
            // same name from an earlier one.
            for (Path j : jars) unzipClasses(j, classes);
            Path res = dir.resolve("res");
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            boolean hasRes = false;
            if (Files.isDirectory(res)) try (Stream<Path> s = Files.list(res)) { hasRes = s.findAny().isPresent(); }
            if (hasRes) resDirs.add(res.toString());
            // A package counts when the AAR has resources or a non-empty R.txt; the LinkedHashSet
            // drops packages shared by two AARs and keeps first-seen order, and that first entry
            // later hosts the full R.
            if (pkg != null && (hasRes || size(dir.resolve("R.txt")) > 0)) libPackages.add(pkg);
        }
        // 2. ids that aapt2 creates on the fly from forward references (@id/x before @+id/x)
        Set<String> ids = new TreeSet<>();
        Pattern idp = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        // Only the AARs' res directories are scanned, not the app's own res.
        for (String r : resDirs) try (Stream<Path> s = Files.walk(Paths.get(r))) {
            for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                Matcher m = idp.matcher(Files.readString(f, StandardCharsets.UTF_8)); while (m.find()) ids.add(m.group(1));
            }
        }
        Files.createDirectories(extraRes.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Names here can hold only letters, digits, '_' and '.', as the pattern allows, so they go
        // into the XML unescaped.
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(extraRes.resolve("values/aapt1_ids.xml"), sb.append("</resources>\n"));

        String appPkg = a.get("appPackage");
        // The app package already gets final ids from the first run, so it is kept out of the
        // library R classes.
        libPackages.remove(appPkg);
        // Both runs start from this same list so that aapt assigns identical ids; the app's res
        // comes first among the -S directories.
        List<String> common = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", a.get("manifest"), "-I", a.get("frameworkRes"), "-S", a.get("res")));
        for (String r : resDirs) { common.add("-S"); common.add(r); }
        common.add("-S"); common.add(extraRes.toString());
        if (a.containsKey("maxResVersion")) { common.add("--max-res-version"); common.add(a.get("maxResVersion")); }
        if (a.containsKey("assets") && Files.isDirectory(Paths.get(a.get("assets")))) { common.add("-A"); common.add(a.get("assets")); }

        // Wiping symbols also deletes the done stamp, so a run that fails after this point is
        // never treated as up to date.
        deleteTree(gen); Files.createDirectories(gen);
        deleteTree(symbols); Files.createDirectories(symbols.resolve("app")); Files.createDirectories(symbols.resolve("lib"));
        // 3a. app (+ its own extra packages): final ids, and the resource package for Robolectric
        List<String> app = new ArrayList<>(common);
        app.addAll(List.of("-m", "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", symbols.resolve("app").toString()));
        if (a.containsKey("appExtraPackages") && !a.get("appExtraPackages").isBlank()) { app.add("--extra-packages"); app.add(a.get("appExtraPackages")); }
        run(app);
        // 3b. library packages: non-final ids (same inputs, so same ids)
        if (!libPackages.isEmpty()) {
            List<String> lib = new ArrayList<>(common);
            List<String> l = new ArrayList<>(libPackages);
            lib.addAll(List.of("-m", "-J", gen.toString(), "--non-constant-id", "--custom-package", l.get(0),
                    "--output-text-symbols", symbols.resolve("lib").toString()));
            run(lib);
            // The library R is only valid if its ids equal the app's, which holds only when both
            // runs assign ids the same way.
            if (!Files.readString(symbols.resolve("app/R.txt")).equals(Files.readString(symbols.resolve("lib/R.txt"))))
                throw new IllegalStateException("aapt gave different ids in the two runs");
            // 4. android:lStar (API 31) was dropped from <declare-styleable ColorStateListItem>; keep the field
            //    androidx.core reads on SDK >= 31, pointing at app:lStar's index.
            Pattern lstar = Pattern.compile("(\\s*)public static int ColorStateListItem_lStar = (\\d+);");
            Path baseR = gen.resolve(l.get(0).replace('.', '/')).resolve("R.java");
            String s = Files.readString(baseR);
            Matcher m = lstar.matcher(s);
            // $0 keeps the matched line and $1 repeats its indentation, so
            // "ColorStateListItem_lStar = 3;" gains "ColorStateListItem_android_lStar = 3;" right
            // below it; nothing is added when the field already exists or the line is absent.
            if (!s.contains("ColorStateListItem_android_lStar") && m.find())
                s = m.replaceFirst("$0$1public static int ColorStateListItem_android_lStar = $2;");
            // 5. one full non-final R (the first library package, its nested classes made non-final);
            //    every other library package gets a thin R whose nested classes extend it: the JVM resolves
            //    getstatic androidx/appcompat/R$attr.x through the superclass, and javac accepts it too.
            s = s.replace("public static final class ", "public static class ");
            Files.writeString(baseR, s);
            List<String> types = new ArrayList<>();
            // Types are read after the rewrite, so the pattern matches the now non-final nested
            // classes.
            Matcher t = Pattern.compile("public static class (\\w+) \\{").matcher(s);
            while (t.find()) types.add(t.group(1));
            // For packages [x.a, y.b], y.b.R.attr is generated as "extends x.a.R.attr", so y.b
            // code reads x.a's fields.
            for (String p : l.subList(1, l.size())) {
                StringBuilder r = new StringBuilder("/* generated by tools/AaptBuild.java: ids live in " + l.get(0) + ".R */\npackage " + p + ";\n\npublic final class R {\n    private R() {}\n");
                for (String ty : types) r.append("    public static final class ").append(ty).append(" extends ").append(l.get(0)).append(".R.").append(ty).append(" { private ").append(ty).append("() {} }\n");
                Path rj = gen.resolve(p.replace('.', '/')).resolve("R.java");
                Files.createDirectories(rj.getParent());
                Files.writeString(rj, r.append("}\n").toString());
            }
        }
        // Written only after every step succeeded, so the next run can trust it.
        Files.writeString(done, cp + String.join(" ", args));
        System.out.println("[aapt] " + resDirs.size() + " AAR res dirs, R for " + appPkg + " " + a.getOrDefault("appExtraPackages", "")
                + " and " + libPackages.size() + " library packages, " + target.resolve("resources.ap_"));
    }

    /** aapt2-only syntax that aapt1 rejects, rewritten in place. */
    static void preprocess(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> valueFiles;
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files directly inside values* directories are rewritten here; layouts and
            // drawables are handled only by the macro pass below.
            valueFiles = s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        // Macros from all value files go into one map, where a later file's macro replaces an
        // earlier one of the same name; their definitions are removed from the files.
        for (Path f : valueFiles) {
            String s = Files.readString(f, StandardCharsets.UTF_8), o = s;
            Matcher m = macro.matcher(s); while (m.find()) macros.put(m.group(1), m.group(2).trim());
            s = macro.matcher(s).replaceAll("");
            // id tags become item tags, format is stripped from android: attrs, the android:lStar
            // declaration is dropped, and a dimen ending in % becomes a fraction item.
            s = s.replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("<id name=\"([^\"]*)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]*)\"", "<attr name=\"$1\"");
            s = s.replaceAll("<attr name=\"(android:[^\"]*)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
            s = s.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
            s = s.replaceAll("<dimen name=\"([^\"]*)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // Files are written back only when a rewrite changed them, so untouched files keep
            // their times.
            if (!s.equals(o)) Files.writeString(f, s, StandardCharsets.UTF_8);
        }
        if (macros.isEmpty()) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String t = Files.readString(f, StandardCharsets.UTF_8);
                if (!t.contains("@macro/")) continue;
                // Up to five passes resolve macros that expand to other macros; an unknown name
                // stays as it is, so the loop ends after five passes at most.
                for (int i = 0; i < 5 && t.contains("@macro/"); i++)
                    t = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t).replaceAll(mr -> Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), mr.group())));
                Files.writeString(f, t, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Takes the first package="..." in the manifest text; returns null when the file or the
     * attribute is missing.
     */
    static String manifestPackage(Path m) throws IOException {
        if (!Files.exists(m)) return null;
        Matcher x = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
        return x.find() ? x.group(1) : null;
    }

    static long size(Path p) throws IOException { return Files.exists(p) ? Files.size(p) : 0; }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Merged output is read to its end before waitFor, so a full pipe cannot stall the
        // process; it is printed only on failure.
        String out = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        if (rc != 0) { System.err.println(out); throw new IllegalStateException("aapt failed (" + rc + ")"); }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path falls outside dest are skipped.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // && binds tighter than ||, so directories and every META-INF entry except
                // .kotlin_module files are skipped.
                if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module")) continue;
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order deletes children before their parent directories, which Files.delete
        // needs.
        try (Stream<Path> s = Files.walk(p)) { for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(x); }
    }
}
