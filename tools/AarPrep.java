// Build helper of this project (adapted from the build notes' recipe). Single-file Java program (run as `java tools/AarPrep.java ...`, JDK 11+), called by exec-maven-plugin
// in generate-sources. It does what the Android Gradle plugin would do for AAR dependencies:
//   1. explodes every AAR of the Maven dependency closure (lists written by dependency:build-classpath),
//   2. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs: target/test-classes),
//   3. merges the library manifests into the app manifest (simplified merger),
//   4. rewrites aapt2-only <id name=".."/> in library values, runs aapt v1 over app + library res/
//      with --extra-packages for every AAR package that has res/ or whose R class library bytecode
//      names, writing R.java files (a source root) and a resource APK (resources.ap_),
//   5. writes com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Reads every setting from arguments of the form --key=value: substring(2, i) drops the two
 * leading characters, so "--out=target/aar" gives key "out" and value "target/aar". An argument
 * without '=' makes indexOf return -1, and substring then throws. A required key that is missing
 * (out, classes, test-classes, gen, manifest, res, assets, aars-main, aars-all) makes Paths.get
 * receive null and throw; aapt and framework have defaults.
 */
public class AarPrep {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";

    /**
     * One dependency archive and its unpacked directory. pkg is null when the exploded manifest is
     * absent or has no package attribute. testOnly is set when the archive is in the aars-all list
     * but not in the aars-main list.
     */
    static final class Aar {
        Path file, dir; String pkg; boolean testOnly;
        Path res() { return dir.resolve("res"); }
    }

    public static void main(String[] a) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (String s : a) { int i = s.indexOf('='); o.put(s.substring(2, i), s.substring(i + 1)); }
        Path out = Paths.get(o.get("out"));
        Path classes = Paths.get(o.get("classes"));
        Path testClasses = Paths.get(o.get("test-classes"));
        Path gen = Paths.get(o.get("gen"));
        Path appManifest = Paths.get(o.get("manifest"));
        Path appRes = Paths.get(o.get("res"));
        Path appAssets = Paths.get(o.get("assets"));
        String aapt = o.getOrDefault("aapt", "aapt");
        String framework = o.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
        long t0 = System.currentTimeMillis();

        List<Path> mainAars = readList(Paths.get(o.get("aars-main")));
        List<Path> allAars = readList(Paths.get(o.get("aars-all")));
        Set<Path> mainSet = new HashSet<>(mainAars);

        // 1+2: explode AARs (cached by size+mtime) and unpack their jars onto the class paths
        List<Aar> aars = new ArrayList<>();
        Set<String> usedNames = new HashSet<>();
        Map<Path, Set<String>> services = new HashMap<>();
        for (Path f : allAars) {
            Aar aar = new Aar();
            aar.file = f;
            aar.testOnly = !mainSet.contains(f);
            String name = f.getFileName().toString().replaceFirst("\\.aar$", "");
            // Two archives with the same file name would share one directory, so the second is
            // renamed with the name three levels up. In a Maven repository layout
            // group/artifact/version/file.aar, that is the last segment of the group id: for
            // .../androidx/core/core/1.0/core-1.0.aar it gives "core-core-1.0".
            if (!usedNames.add(name)) { name = f.getParent().getParent().getParent().getFileName() + "-" + name; usedNames.add(name); }
            aar.dir = out.resolve("exploded").resolve(name);
            // Explodes before the package is read, because manifestPackage reads the exploded
            // AndroidManifest.xml, not the archive.
            explode(f, aar.dir);
            aar.pkg = manifestPackage(aar.dir.resolve("AndroidManifest.xml"));
            // Jars of test-only archives go to test-classes, so their classes are copied only
            // where test code looks for them.
            Path target = aar.testOnly ? testClasses : classes;
            List<Path> jars = new ArrayList<>();
            if (Files.exists(aar.dir.resolve("classes.jar"))) jars.add(aar.dir.resolve("classes.jar"));
            Path libs = aar.dir.resolve("libs");
            if (Files.isDirectory(libs)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) { for (Path j : ds) jars.add(j); }
            // All jars share the one services map, so the lines of the META-INF/services files are
            // gathered here and written once below.
            for (Path j : jars) unpackJar(j, target, services);
            aars.add(aar);
        }
        // Runs only after every jar has been unpacked, so each service file holds the lines of all
        // jars. The LinkedHashSet keeps first-seen order and drops duplicate lines.
        for (Map.Entry<Path, Set<String>> e : services.entrySet()) {   // concatenated, not overwritten
            Files.createDirectories(e.getKey().getParent());
            Files.write(e.getKey(), e.getValue(), StandardCharsets.UTF_8);
        }

        // 3: manifest merge
        Path merged = out.resolve("AndroidManifest.xml");
        // Must follow the unpack loop, since it reads the exploded library manifests. The returned
        // app package is used both to keep it out of --extra-packages and in the properties file.
        String appPkg = mergeManifests(appManifest, aars, merged);

        // 4: aapt v1
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = out.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", merged.toString(), "-I", framework, "-J", gen.toString(), "-F", apk.toString()));
        // The app's res comes first among the -S directories; aapt v1 gives precedence to the
        // first match from left to right. App resources therefore override library resources of
        // the same name, and among libraries the order of aars-all decides.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Aar aar : aars) if (nonEmptyDir(aar.res())) { cmd.add("-S"); cmd.add(aar.res().toString()); }
        if (nonEmptyDir(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
        for (Aar aar : aars) if (nonEmptyDir(aar.dir.resolve("assets"))) { cmd.add("-A"); cmd.add(aar.dir.resolve("assets").toString()); }
        // A LinkedHashSet keeps the user-given packages ahead of those from the archives and drops
        // a package that appears in both.
        LinkedHashSet<String> extra = new LinkedHashSet<>();
        // the project's own code that imports an R of its own package (e.g. com.fenteria.fenteria.R)
        for (String pkg : o.getOrDefault("extra-packages", "").split(":")) if (!pkg.isEmpty()) extra.add(pkg);
        // an R class for each AAR package that has resources or whose R is named by library bytecode
        for (Aar aar : aars)
            if (aar.pkg != null && !aar.pkg.equals(appPkg) && (nonEmptyDir(aar.res()) || R_REFS.contains(aar.pkg))) extra.add(aar.pkg);
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
        // The command is saved before the framework check and before aapt runs, so it can still be
        // read when either one fails.
        Files.write(out.resolve("aapt-command.txt"), Collections.singletonList(String.join(" ", cmd)));
        if (!Files.exists(Paths.get(framework)))
            throw new IllegalStateException(framework + " missing: apt-get install -y aapt android-framework-res");
        Process p;
        // inheritIO sends aapt's output to this process's console. An IOException from start means
        // the program could not be launched at all, which is reported differently from a non-zero
        // exit.
        try { p = new ProcessBuilder(cmd).inheritIO().start(); }
        catch (IOException e) { throw new IllegalStateException("cannot run " + aapt + ": apt-get install -y aapt android-framework-res", e); }
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc + "; command in " + out.resolve("aapt-command.txt"));

        // 5: Robolectric's build-system API file (keys read by Robolectric 4.18.1's DefaultManifestFactory)
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // java.util.Properties treats a backslash as an escape character, so Windows separators
        // are turned into '/' to keep the paths intact.
        Files.write(cfg, Arrays.asList(
                "android_merged_manifest=" + merged.toAbsolutePath().toString().replace('\\', '/'),
                "android_resource_apk=" + apk.toAbsolutePath().toString().replace('\\', '/'),
                "android_custom_package=" + appPkg), StandardCharsets.UTF_8);
        // The "+ 1" counts the app package's own R class, which aapt writes without needing
        // --extra-packages.
        System.out.printf("[AarPrep] %d AARs (%d test-only), %d R packages, %d ms%n",
                aars.size(), aars.stream().filter(x -> x.testOnly).count(), extra.size() + 1, System.currentTimeMillis() - t0);
    }

    /**
     * A missing or blank file gives an empty list. Entries are split on the platform path
     * separator (':' on Unix, ';' on Windows), as in a class-path listing, and any entry that does
     * not end in .aar, such as a plain jar, is dropped.
     */
    static List<Path> readList(Path f) throws IOException {
        List<Path> r = new ArrayList<>();
        if (!Files.exists(f)) return r;
        String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return r;
        for (String e : s.split(File.pathSeparator)) if (e.endsWith(".aar")) r.add(Paths.get(e));
        return r;
    }

    /**
     * Returns false for a missing path, a plain file or an empty directory. This keeps aapt from
     * receiving -S or -A options that would contribute nothing.
     */
    static boolean nonEmptyDir(Path d) throws IOException {
        if (!Files.isDirectory(d)) return false;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(d)) { return ds.iterator().hasNext(); }
    }

    static void explode(Path aar, Path dir) throws IOException {
        // The stamp is size and modification time; for example, 4096 bytes modified at 5000 ms
        // gives "4096:5000". Any change to either one forces a fresh unpack.
        String stamp = Files.size(aar) + ":" + Files.getLastModifiedTime(aar).toMillis();
        Path stampFile = dir.resolve(".aarprep-stamp");
        if (Files.exists(stampFile) && new String(Files.readAllBytes(stampFile), StandardCharsets.UTF_8).equals(stamp)) return;
        deleteTree(dir);
        Files.createDirectories(dir);
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // Entry names are resolved and normalized, and any that would land outside dir,
                // such as "../x", are skipped.
                Path t = dir.resolve(e.getName()).normalize();
                if (!t.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                Files.createDirectories(t.getParent());
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        fixResForAaptV1(dir.resolve("res"));
        // The stamp is written last. An unpack or rewrite that stops partway leaves no matching
        // stamp, so the next run deletes the directory and starts over.
        Files.write(stampFile, stamp.getBytes(StandardCharsets.UTF_8));
    }

    /** aapt2-only syntax that aapt v1 rejects: <id name="x"/> in values files. */
    static void fixResForAaptV1(Path res) throws IOException {
        // The regex needs whitespace after "id", so <id name="a"/> becomes <item type="id"
        // name="a"/> while tags such as <identity> are left alone. Only values* folders are
        // scanned. A file is rewritten only when something actually changed.
        if (!Files.isDirectory(res)) return;
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
            for (Path d : dirs) try (DirectoryStream<Path> xs = Files.newDirectoryStream(d, "*.xml")) {
                for (Path x : xs) {
                    String s = new String(Files.readAllBytes(x), StandardCharsets.UTF_8);
                    String f = s.replaceAll("<id(\\s)", "<item type=\"id\"$1").replace("</id>", "</item>");
                    if (!f.equals(s)) Files.write(x, f.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** Packages whose R class some library class names (e.g. androidx/appcompat/R$styleable). */
    static final Set<String> R_REFS = new HashSet<>();

    /**
     * Directories, module-info.class, the jar manifest and META-INF signature files are not
     * copied. A later jar's file at the same path replaces an earlier one, because Files.write
     * truncates the file. Every other entry is kept inside target by the same normalize check that
     * explode uses.
     */
    static void unpackJar(Path jar, Path target, Map<Path, Set<String>> services) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.endsWith("module-info.class") || n.equals("META-INF/MANIFEST.MF")
                        || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                Path t = target.resolve(n).normalize();
                if (!t.startsWith(target)) continue;
                if (n.startsWith("META-INF/services/")) {
                    Set<String> lines = services.computeIfAbsent(t, k -> new LinkedHashSet<>());
                    for (String l : new String(z.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
                        l = l.trim();
                        if (!l.isEmpty()) lines.add(l);
                    }
                    continue;
                }
                Files.createDirectories(t.getParent());
                byte[] bytes = z.readAllBytes();
                if (n.endsWith(".class")) {
                    // ISO-8859-1 maps each byte to exactly one char, so string positions match
                    // byte positions in the class file. For "androidx/appcompat/R$styleable" the
                    // walk moves back from the '/' over letters, digits, '_', '/' and '.', and
                    // records "androidx.appcompat". An "R$" found at index 0 ends the loop.
                    String s = new String(bytes, StandardCharsets.ISO_8859_1);
                    for (int i = s.indexOf("R$"); i > 0; i = s.indexOf("R$", i + 2)) {
                        char c = s.charAt(i - 1);
                        if (c != '/' && c != '.') continue;
                        int b = i - 1;
                        while (b > 0 && (Character.isLetterOrDigit(s.charAt(b - 1)) || "_/.".indexOf(s.charAt(b - 1)) >= 0)) b--;
                        // The test b < i - 1 makes sure at least one character precedes the
                        // separator, so an empty package is never recorded.
                        if (b < i - 1) R_REFS.add(s.substring(b, i - 1).replace('/', '.'));
                    }
                }
                Files.write(t, bytes);
            }
        }
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getAttributeNS lookups of android: and tools:
        // attributes. Without it, those lookups would find nothing.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    static String manifestPackage(Path manifest) throws Exception {
        if (!Files.exists(manifest)) return null;
        // DOM returns an empty string for an attribute that is absent, which is turned into null
        // here.
        String p = parse(manifest).getDocumentElement().getAttribute("package");
        return p.isEmpty() ? null : p;
    }

    static List<Element> children(Element e) {
        List<Element> r = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) r.add((Element) n);
        return r;
    }

    static Element child(Element e, String tag) {
        for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
        return null;
    }

    /**
     * Examples are "activity|com.lib.Main" and "uses-permission|android.permission.INTERNET". An
     * element without android:name, such as uses-sdk, gets "uses-sdk|", so at most one element of
     * that tag passes the present check.
     */
    static String key(Element e) { return e.getTagName() + "|" + e.getAttributeNS(ANDROID_NS, "name"); }

    static final Set<String> COMPONENTS = new HashSet<>(Arrays.asList("activity", "activity-alias", "service", "receiver", "provider"));

    /** Placeholders, absolute class names, tools: attributes. Returns false if the element is tools:node="remove". */
    static boolean normalize(Element e, String libPkg, String appPkg) {
        String node = e.getAttributeNS(TOOLS_NS, "node");
        // startsWith covers both "remove" and "removeAll". A false result makes the caller drop
        // the element.
        if (node.startsWith("remove")) return false;
        NamedNodeMap attrs = e.getAttributes();
        // The attribute map is live, so it is walked backwards; removing a tools attribute then
        // does not shift the items still to be visited. A value like "${applicationId}.provider"
        // becomes "com.app.provider" when the app package is com.app.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr at = (Attr) attrs.item(i);
            if (TOOLS_NS.equals(at.getNamespaceURI())) { e.removeAttributeNode(at); continue; }
            String v = at.getValue();
            if (v.contains("${")) at.setValue(v.replace("${applicationId}", appPkg).replace("${packageName}", appPkg));
        }
        if (COMPONENTS.contains(e.getTagName())) {
            for (String an : new String[] {"name", "targetActivity"}) {
                String v = e.getAttributeNS(ANDROID_NS, an);
                // For library com.lib, ".Foo" and "Foo" both become "com.lib.Foo". A name that
                // already contains a dot is left as is.
                if (v.startsWith(".")) e.setAttributeNS(ANDROID_NS, "android:" + an, libPkg + v);
                else if (!v.isEmpty() && !v.contains(".")) e.setAttributeNS(ANDROID_NS, "android:" + an, libPkg + "." + v);
            }
        }
        // children returns a snapshot list, so removing a child here does not disturb the loop.
        for (Element c : children(e)) if (!normalize(c, libPkg, appPkg)) e.removeChild(c);
        return true;
    }

    static String mergeManifests(Path appManifest, List<Aar> aars, Path out) throws Exception {
        Document doc = parse(appManifest);
        Element root = doc.getDocumentElement();
        String appPkg = root.getAttribute("package");
        Set<String> removed = new HashSet<>();
        // Must run before normalize, which deletes elements marked for removal and strips every
        // tools: attribute. After normalize those marks could no longer be found.
        collectRemoved(root, removed);
        normalize(root, appPkg, appPkg);
        Element app = child(root, "application");
        if (app == null) { app = doc.createElement("application"); root.appendChild(app); }
        Set<String> present = new HashSet<>();
        // The app's own entries are registered first, so they win over a library entry with the
        // same key. Among libraries, the first to add a key wins.
        for (Element c : children(root)) present.add(key(c));
        for (Element c : children(app)) present.add(key(c));
        for (Aar aar : aars) {
            Path m = aar.dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m) || aar.testOnly) continue;
            Element lroot = parse(m).getDocumentElement();
            // A library whose root is marked for removal contributes nothing. Test-only archives
            // were already skipped above.
            if (!normalize(lroot, aar.pkg, appPkg)) continue;
            for (Element c : children(lroot)) {
                String tag = c.getTagName();
                if (tag.equals("uses-sdk")) continue;
                if (tag.equals("application")) {
                    for (Element ac : children(c)) {
                        String k = key(ac);
                        // Only the children of a library's application element are merged; the
                        // attributes of that element itself are not carried over.
                        if (removed.contains(k) || !present.add(k)) continue;
                        app.appendChild(doc.importNode(ac, true));
                    }
                } else if (tag.equals("queries")) {
                    Element q = child(root, "queries");
                    if (q == null) { q = doc.createElement("queries"); root.insertBefore(q, app); }
                    // Entries under queries are appended with no key check, so the same entry
                    // coming from two libraries appears twice.
                    for (Element qc : children(c)) q.appendChild(doc.importNode(qc, true));
                } else {
                    String k = key(c);
                    if (removed.contains(k) || !present.add(k)) continue;
                    root.insertBefore(doc.importNode(c, true), app);
                }
            }
        }
        // Whitespace text nodes from the source files are removed so that the indenting
        // transformer lays out the tree on its own.
        stripWhitespace(root);
        Files.createDirectories(out.getParent());
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        try (OutputStream os = Files.newOutputStream(out)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
        return appPkg;
    }

    static void stripWhitespace(Node n) {
        for (Node c = n.getFirstChild(); c != null; ) {
            // The next sibling is saved before removeChild, which detaches c from the sibling
            // chain.
            Node next = c.getNextSibling();
            if (c.getNodeType() == Node.TEXT_NODE && c.getTextContent().trim().isEmpty()) n.removeChild(c);
            else stripWhitespace(c);
            c = next;
        }
    }

    static void collectRemoved(Element e, Set<String> removed) {
        if (e.getAttributeNS(TOOLS_NS, "node").startsWith("remove")) removed.add(key(e));
        for (Element c : children(e)) collectRemoved(c, removed);
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Files are deleted as they are visited and each directory after its contents. A path that
        // does not exist is left as it is.
        Files.walkFileTree(d, new SimpleFileVisitor<Path>() {
            @Override public FileVisitResult visitFile(Path f, BasicFileAttributes at) throws IOException { Files.delete(f); return FileVisitResult.CONTINUE; }
            @Override public FileVisitResult postVisitDirectory(Path x, IOException ex) throws IOException { Files.delete(x); return FileVisitResult.CONTINUE; }
        });
    }
}
