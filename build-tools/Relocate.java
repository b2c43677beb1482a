/*
 * Copies a jar entry by entry: main reads each entry whole, sends class files through
 * relocateClass, rewrites service registration files as text, and writes each entry under its
 * mapped name. relocateClass parses only the constant pool, where the class file keeps its name
 * strings, and copies the rest byte for byte. map applies both pairs, slash form then dot form, to
 * any string.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

/**
 * Build step: kotlin-android-extensions is published for the shaded (embeddable) Kotlin compiler,
 * while kotlin-maven-plugin runs the plain one. This copies the jar with the shaded IntelliJ names
 * (org/jetbrains/kotlin/com/intellij/) moved back to com/intellij/, in entry names and in the
 * UTF-8 constants of each class file. Usage: java Relocate.java IN.jar OUT.jar
 */
public class Relocate {
    /**
     * The slash form matches internal names and descriptors in class files; the dot form matches
     * dotted names in service files and their file names, such as
     * META-INF/services/org.jetbrains.kotlin.com.intellij.Foo becoming
     * META-INF/services/com.intellij.Foo.
     */
    static final String[][] MAP = {
        {"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
        {"org.jetbrains.kotlin.com.intellij.", "com.intellij."}};

    static String map(String s) {
        for (String[] m : MAP) s = s.replace(m[0], m[1]);
        return s;
    }

    static byte[] relocateClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(b.length);
        DataOutputStream out = new DataOutputStream(bytes);
        // Magic number, then minor and major version, copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indices run from 1 to count - 1; index 0 has no entry.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: out.writeUTF(map(in.readUTF())); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt()); break;
                // Long and Double entries take two pool slots, so the next index is skipped.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("constant tag " + tag);
            }
        }
        // Pool size and order are unchanged, so every index in the remaining bytes still points at
        // the same entry.
        in.transferTo(out);
        out.flush();
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) data = relocateClass(data);
                else if (e.getName().startsWith("META-INF/services/"))
                    data = map(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                out.putNextEntry(new ZipEntry(map(e.getName())));
                out.write(data);
            }
        }
    }
}
