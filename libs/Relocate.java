/*
 * Streams in.jar to out.jar one entry at a time: class files pass through ASM's ClassReader,
 * ClassRemapper and ClassWriter, and other entries are written byte for byte.
 */
import java.io.*;
import java.util.jar.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Moves the served kotlin-android-extensions compiler plugin, built for the embeddable compiler
 * (org/jetbrains/kotlin/com/intellij/...), back onto com/intellij/..., so that kotlin-maven-plugin loads it.
 * Usage: java -cp asm.jar:asm-commons.jar Relocate.java in.jar out.jar
 */
public class Relocate {
    private static final String PREFIX = "org/jetbrains/kotlin/com/intellij/";

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Example: org/jetbrains/kotlin/com/intellij/psi/PsiElement becomes
                // com/intellij/psi/PsiElement, and names outside the prefix stay as they are.
                return name.startsWith(PREFIX) ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (JarInputStream in = new JarInputStream(new FileInputStream(args[0]));
             JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]))) {
            for (JarEntry entry; (entry = in.getNextJarEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flags 0 copy the frames and max stack instead of recomputing them; they stay
                    // valid because only names change, and no class loading is needed.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // A fresh entry carries only the name, so the old size and CRC, which no longer
                // fit the rewritten bytes, are not carried over.
                out.putNextEntry(new JarEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
