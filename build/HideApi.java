// Build tool: copies classes out of android-all without one method each, into kotlinc's class path only.
// android-all also carries the framework's hidden APIs, e.g. Context.getUser(), which the public SDK lacks
// and which would shadow the app's own getUser()/user inside activities.
// Usage: HideApi <android-all.jar> <out dir> <method name> <class name>...
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipFile;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class HideApi {
    public static void main(String[] args) throws Exception {
        try (ZipFile jar = new ZipFile(args[0])) {
            for (int i = 3; i < args.length; i++) {
                String name = args[i].replace('.', '/') + ".class";
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(jar.getInputStream(jar.getEntry(name))).accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String method, String desc, String sig, String[] exc) {
                        return method.equals(args[2]) ? null : super.visitMethod(access, method, desc, sig, exc);
                    }
                }, 0);
                Path out = Paths.get(args[1], name);
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}
