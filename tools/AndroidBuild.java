import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by maven-antrun (generate-sources): explodes the AARs that maven-dependency copied
 * to target/aars/&lt;scope&gt;/, merges their classes into target/classes (test scope: target/test-classes),
 * then runs Debian's aapt over src/main/res and the AARs' res/ folders. aapt writes R for the app and
 * for every AAR package (--extra-packages), and the resource apk Robolectric loads.
 *
 * Args: basedir, build directory, framework-res.apk, and a folder of generated assets (second -A).
 */
public class AndroidBuild {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        String frameworkRes = args[2];
        Path exploded = target.resolve("aar-exploded");

        List<Path> resDirs = new ArrayList<>();
        // The TreeSet keeps the names sorted and drops duplicates when several AARs share a
        // package; com.quadalix.iQuranCommon is always among them.
        Set<String> packages = new TreeSet<>();
        packages.add("com.quadalix.iQuranCommon");
        // A scope with no folder under target/aars is skipped, so aapt still runs when some scope
        // has no AARs.
        for (String scope : new String[] {"compile", "runtime", "test"}) {
            Path dir = target.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            // Test-scope AAR classes go beside the test classes, while compile and runtime both
            // merge into classes.
            Path classesOut = target.resolve(scope.equals("test") ? "test-classes" : "classes");
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(dir, "*.aar")) {
                for (Path aar : aars) {
                    // The folder name is the file name without ".aar", e.g. lib-1.0.aar explodes
                    // to aar-exploded/lib-1.0.
                    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                    Path out = exploded.resolve(name);
                    unzip(aar, out);
                    List<Path> jars = new ArrayList<>();
                    // classes.jar is listed even when it is absent; the exists check below skips
                    // it in that case.
                    jars.add(out.resolve("classes.jar"));
                    Path libs = out.resolve("libs");
                    if (Files.isDirectory(libs)) {
                        try (DirectoryStream<Path> more = Files.newDirectoryStream(libs, "*.jar")) {
                            more.forEach(jars::add);
                        }
                    }
                    for (Path jar : jars) {
                        if (Files.exists(jar)) {
                            unzip(jar, classesOut);
                        }
                    }
                    Path res = out.resolve("res");
                    // Test-scope resources never reach aapt, and an AAR whose res tree holds no
                    // regular file adds neither a -S folder nor a package.
                    if (!scope.equals("test") && hasFiles(res)) {
                        resDirs.add(res);
                        // The manifest is read only for AARs with resources; one without a package
                        // attribute stops the build.
                        packages.add(manifestPackage(out.resolve("AndroidManifest.xml")));
                    }
                }
            }
        }

        Path rOut = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(rOut);
        // -m creates the package folders under -J and -f overwrites earlier output.
        // --auto-add-overlay lets the later -S folders add resources that the app lacks, not only
        // override existing ones.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // The AAR folders follow the app's res, and aapt takes the leftmost match, so the app's
        // own resources win any clash.
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // The optional fourth argument adds a second asset folder only when that folder exists;
        // otherwise it is skipped without error.
        if (args.length > 3 && Files.isDirectory(Paths.get(args[3]))) {
            cmd.add("-A");
            cmd.add(args[3]);
        }
        // -I links against the given framework-res.apk, and --extra-packages takes the names
        // joined with ':'.
        cmd.addAll(Arrays.asList("-I", frameworkRes,
                "-F", target.resolve("resources.ap_").toString(),
                "-J", rOut.toString(),
                "--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's output straight to the build log, and the exception carries the
        // full command line that ran.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
    }

    /**
     * True only when some regular file exists anywhere beneath dir, so a tree of empty folders
     * counts as empty.
     */
    private static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return false;
        }
        try (var files = Files.walk(dir)) {
            return files.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * Takes the first package="..." in the manifest text by regex, without parsing XML;
     * package="a.b" yields a.b.
     */
    private static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    /**
     * Existing files are overwritten, so a later jar replaces classes at the same path from an
     * earlier one.
     */
    private static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path dest = out.resolve(e.getName()).normalize();
                // normalize plus startsWith drops entries whose names climb out of out, such as
                // "../x". Entries under META-INF/ are never copied, so jar manifests and
                // signatures don't pile up in the classes folder.
                if (!dest.startsWith(out) || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(dest);
                } else {
                    // Parent folders are made for each file, because a zip need not list directory
                    // entries before their files.
                    Files.createDirectories(dest.getParent());
                    Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
