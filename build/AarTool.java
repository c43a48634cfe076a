// Build step for the Maven build (run by exec-maven-plugin in generate-sources): Maven puts no AAR on
// a class path and no Android Gradle plugin runs here, so this unpacks the copied AARs, runs Jetifier
// on the non-androidx ones (SmartRefreshLayout is built against android.support), puts their classes
// into target/classes or target/test-classes, and links the app's and the libraries' resources with
// Debian's aapt into the R classes and the resource apk that Robolectric reads.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AarTool {
    /**
     * Matches aapt2's self-closing short id form that has only a name attribute, e.g. <id
     * name="title"/> captures title.
     */
    private static final Pattern AAPT2_ID = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * args[0] is the project base directory and args[1] is the framework resource file passed to
     * aapt with -I.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        // Main runs first; test AARs only contribute classes, because resource directories and
        // manifest packages are gathered for main alone.
        for (String scope : new String[]{"main", "test"}) {
            Path aarDir = target.resolve("aar").resolve(scope);
            Path classesDir = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(classesDir);
            if (!Files.isDirectory(aarDir)) continue;
            List<Path> aars = new ArrayList<>();
            try (Stream<Path> s = Files.list(aarDir)) {
                // Sorting fixes the order, which matters because same-path classes from later
                // archives overwrite earlier ones and resource directories reach aapt in this
                // order.
                s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
            }
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                // Files named androidx.* skip Jetifier; any other archive is replaced by its
                // jetified copy when Jetifier produced one.
                if (!name.startsWith("androidx.")) aar = jetify(aar, target.resolve("aar/jetified"));
                Path out = target.resolve("aar/unpacked").resolve(name);
                unzip(aar, out);
                // Every jar is extracted flat into the scope's class directory, so all libraries
                // of a scope are merged there.
                for (Path jar : jarsOf(out)) unzip(jar, classesDir);
                Path res = out.resolve("res");
                // A res directory holding only empty subdirectories is skipped, so aapt gets no
                // empty -S.
                if (scope.equals("main") && Files.isDirectory(res) && hasFiles(res)) {
                    fixIds(res);
                    resDirs.add(res);
                }
                Path manifest = out.resolve("AndroidManifest.xml");
                if (scope.equals("main") && Files.exists(manifest)) {
                    Matcher m = PACKAGE.matcher(Files.readString(manifest));
                    // Each library package is recorded so aapt also writes an R class under that
                    // package.
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        // The app's own code lives in com.ky.manage, and it is left out so --extra-packages lists
        // only library packages.
        packages.remove("com.ky.manage");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -m writes R under package subdirectories of -J, --auto-add-overlay lets later -S
        // directories add resources the earlier ones lack, and --non-constant-id makes R fields
        // non-constant.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages),
                "-S", base.resolve("src/main/res").toString()));
        // aapt takes the first match from left to right among -S directories, so the app's res,
        // listed first, overrides same-named library resources.
        for (Path res : resDirs) Collections.addAll(cmd, "-S", res.toString());
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) Collections.addAll(cmd, "-A", assets.toString());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit aborts the build step with an exception.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    private static Path jetify(Path aar, Path dir) throws IOException {
        Path out = dir.resolve(aar.getFileName());
        // Up-to-date check: an output at least as new as the input is reused without running
        // Jetifier.
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(aar)) >= 0) {
            return out;
        }
        Files.createDirectories(dir);
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), false, false);
        // Jetifier writes nothing for a library without android.support references.
        return Files.exists(out) ? out : aar;
    }

    private static List<Path> jarsOf(Path unpacked) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar is listed first, so same-path classes from jars in libs overwrite it during
        // extraction.
        if (Files.exists(unpacked.resolve("classes.jar"))) jars.add(unpacked.resolve("classes.jar"));
        Path libs = unpacked.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    private static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /** aapt1 rejects aapt2's short id declarations in values files. */
    private static void fixIds(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files directly inside a values or values-* directory are checked.
            for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml")
                    && p.getParent().getFileName().toString().startsWith("values"))::iterator) {
                String text = Files.readString(f);
                // Example: <id name="title"/> becomes <item type="id" name="title"/>, the form
                // aapt1 accepts.
                String fixed = AAPT2_ID.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
    }

    private static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // && binds tighter than ||, so this skips directory entries, META-INF entries
                // other than META-INF/services, and any module-info.class.
                if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")
                        || n.endsWith("module-info.class")) continue;
                Path out = dir.resolve(n).normalize();
                // An entry whose normalized path leaves dir, e.g. one starting with ../, is
                // skipped.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes; REPLACE_EXISTING lets later archives
                // overwrite files already present.
                Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
