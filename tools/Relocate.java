/*
 * Reads the input jar entry by entry and writes each file entry to the output jar. Class files go
 * through ASM's ClassRemapper, which calls the anonymous Remapper for type names and constant
 * values, and their paths are renamed as well. Other entries keep their names and bytes. One move
 * table, built from the arguments, serves both the remapper and the path renaming.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import jdk.internal.org.objectweb.asm.ClassReader;
import jdk.internal.org.objectweb.asm.ClassWriter;
import jdk.internal.org.objectweb.asm.commons.ClassRemapper;
import jdk.internal.org.objectweb.asm.commons.Remapper;

/**
 * Moves classes of a jar from one package to another in every reference (class names, descriptors and string
 * constants, the Kotlin metadata's strings among them), as a shading or Jetifier step would.
 * Run with the JDK's single-file launcher (tools/android-prep.sh does):
 *   java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED \
 *        --add-exports java.base/jdk.internal.org.objectweb.asm.commons=ALL-UNNAMED \
 *        Relocate.java in.jar out.jar from/package=to/package ...
 */
public class Relocate {
    public static void main(String[] args) throws Exception {
        Map<String, String> moves = new LinkedHashMap<>();
        // Arguments from the third on are moves. Each is stored in slash form for internal names
        // and in dot form for string constants, so com/a=x/a also maps com.a to x.a.
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=");
            moves.put(pair[0], pair[1]);
            moves.put(pair[0].replace('/', '.'), pair[1].replace('/', '.'));
        }
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                return move(name, moves);
            }

            @Override
            public Object mapValue(Object value) {
                return value instanceof String ? move((String) value, moves) : super.mapValue(value);
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory()) continue;
                byte[] data = in.readAllBytes();
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    // Flags of 0 keep the reader's stack sizes and frames rather than recomputing
                    // them. That holds here because remapping changes only names, not
                    // instructions.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                    name = move(name, moves);
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(data);
            }
        }
    }

    /**
     * Replacements run in argument order on plain substrings, so with moves a=b then b=c the text
     * a/X ends as c/X.
     */
    private static String move(String text, Map<String, String> moves) {
        for (Map.Entry<String, String> move : moves.entrySet()) {
            text = text.replace(move.getKey(), move.getValue());
        }
        return text;
    }
}
