/*
 * Generates one R.java per unpacked AAR so that library code sees the app's final resource values.
 * main indexes the app's R.txt by resource type and name, then walks each subdirectory of the AAR
 * directory. For each one it reads the package from the manifest and hands the library's R.txt to
 * write. write keeps only the symbols the app also defines, copies the app's Java type and value
 * for each, groups them by resource type and writes the source under the output directory's
 * package path.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes each unpacked AAR's R class (the package named in its manifest, the fields listed in its R.txt)
 * with the values that aapt gave the app. Run as: java build/LibraryR.java app-R.txt aars-dir out-dir
 */
public class LibraryR {
    public static void main(String[] args) throws IOException {
        // The key is the resource type and name, such as "string app_name" for the line "int
        // string app_name 0x7f0b0001"; the value is the whole app line, which write splits again.
        Map<String, String> app = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            // The limit of 4 keeps everything after the name in one part, so an int[] value such
            // as "{ 0x7f010001, 0x7f010002 }" stays whole; lines with fewer parts are skipped.
            String[] p = line.split(" ", 4);
            if (p.length == 4) app.put(p[1] + " " + p[2], line);
        }
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        try (Stream<Path> aars = Files.list(Path.of(args[1]))) {
            // The cast lets the stream feed an ordinary for loop, so IOException from the body can
            // propagate, which a forEach lambda would not allow; try-with-resources closes the
            // listing.
            for (Path aar : (Iterable<Path>) aars::iterator) {
                Path symbols = aar.resolve("R.txt");
                Path manifest = aar.resolve("AndroidManifest.xml");
                // Entries without a non-empty R.txt or without a manifest are skipped, and so are
                // plain files in the directory, since resolving under them yields no regular file.
                if (!Files.isRegularFile(symbols) || Files.size(symbols) == 0 || !Files.isRegularFile(manifest)) continue;
                Matcher m = pkg.matcher(Files.readString(manifest));
                // Only the first package attribute in the manifest text is used; without one the
                // AAR is skipped.
                if (!m.find()) continue;
                // AARs naming the same package write the same R.java, so the last one listed
                // replaces the others.
                write(m.group(1), Files.readAllLines(symbols), app, Path.of(args[2]));
            }
        }
    }

    private static void write(String pkg, List<String> symbols, Map<String, String> app, Path out) throws IOException {
        // TreeMap orders the nested classes by resource type name, while the fields keep the order
        // of the library's R.txt.
        Map<String, List<String>> types = new TreeMap<>();
        for (String line : symbols) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            // A symbol is looked up by the library's type and name, so its value always comes from
            // the app's table and never from the library file.
            String given = app.get(p[1] + " " + p[2]);
            // A framework attribute newer than aapt's framework (android:lStar) was left out: its index reads the
            // library's own attribute of the same name instead.
            if (given == null && p[1].equals("styleable")) given = app.get(p[1] + " " + p[2].replace("_android_", "_"));
            // Symbols that the app does not define produce no field.
            if (given == null) continue;
            String[] g = given.split(" ", 4);
            // The field takes the app's Java type and value but the library's name; for int[]
            // entries the braced list in g[3] becomes the array initializer.
            types.computeIfAbsent(p[1], t -> new ArrayList<>())
                    .add("    public static " + g[0] + " " + p[2] + " = " + g[3] + ";");
        }
        // Builds a top-level final class R with one nested class per resource type, for example
        // R.string.
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, fields) -> {
            src.append("  public static final class ").append(type).append(" {\n");
            fields.forEach(f -> src.append(f).append('\n'));
            src.append("  }\n");
        });
        src.append("}\n");
        // Package dots become directories, so a.b.c writes out/a/b/c/R.java; missing directories
        // are created and an existing file is replaced.
        Path dir = out.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("R.java"), src);
    }
}
