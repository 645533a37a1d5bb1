package emu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.ClassPreprocessor;
import org.microemu.app.classloader.InstrumentationConfig;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Runs each test method of a class in a fresh MIDlet class space, without a display: MicroEmulator
 * is set up once per JVM as its Headless launcher does (default device, RMS in memory), and every
 * test gets a new {@link Space} (the emulator's MIDlet class loader over target/test-classes and
 * target/classes), new record stores and a stopped {@link Clock}. The test class itself is loaded
 * through that loader, so it uses the game's classes directly.
 */
public final class Emu extends BlockJUnit4ClassRunner {
    private static Common emulator;

    public Emu(Class c) throws InitializationError {
        super(c);
    }

    protected Statement methodBlock(final FrameworkMethod method) {
        return new Statement() {
            public void evaluate() throws Throwable {
                Space space = new Space(getTestClass().getName(), true);
                try {
                    Class c = space.loadClass(getTestClass().getName());
                    Inner inner = new Inner(c);
                    inner.methodBlock(new FrameworkMethod(c.getMethod(method.getName()))).evaluate();
                } finally {
                    space.end();
                }
            }
        };
    }

    /**
     * Switches the phone off and on: runs the named Callable in a new class space (no static of
     * the game survives) that keeps the record stores, and returns what it returns.
     */
    public static Object restart(String callable) throws Exception {
        Space space = new Space(callable, false);
        try {
            return ((Callable) space.loadClass(callable).newInstance()).call();
        } finally {
            space.end();
        }
    }

    private static synchronized void boot() {
        if (emulator != null) {
            return;
        }
        new Headless();
        emulator = (Common) MIDletBridge.getMicroEmulator();
        ArrayList args = new ArrayList();
        args.add("--rms");
        args.add("memory");
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    static final class Inner extends BlockJUnit4ClassRunner {
        Inner(Class c) throws InitializationError {
            super(c);
        }

        protected Statement methodBlock(FrameworkMethod method) {
            return super.methodBlock(method);
        }
    }

    /** One run of the game: its class loader, its MIDlet context and its record stores. */
    static final class Space extends MIDletClassLoader {
        private final InstrumentationConfig config = new InstrumentationConfig();
        private final MIDletContext outer = MIDletBridge.getMIDletContext();
        private final ClassLoader outerLoader = MIDletResourceLoader.classLoader;

        Space(String testClass, boolean newStores) throws Exception {
            super(Emu.class.getClassLoader());
            boot();
            MIDletClassLoaderConfig c = new MIDletClassLoaderConfig();
            c.setDelegationType("delegating");
            configure(c, true);
            addClassURL(testClass);
            addClassURL("football");
            config.setEnhanceThreadCreation(true);
            if (newStores) {
                emulator.setRecordStoreManager(new MemoryRecordStoreManager());
            }
            MIDletBridge.getRecordStoreManager().init(emulator);
            MIDletResourceLoader.classLoader = this;
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            Clock.reset();
        }

        void end() {
            try {
                MIDlet m = MIDletBridge.getMIDletContext().getMIDlet();
                MIDletBridge.getMIDletAccess(m).getDisplayAccess().clean();
            } catch (RuntimeException stoppedOrNeverShown) {
                // nothing of this run is left on a display
            }
            MIDletBridge.setThreadMIDletContext(outer);
            MIDletResourceLoader.classLoader = outerLoader;
            Clock.reset();
        }

        /** The emulator's own preprocessing, after the Clock replacements; emu.* stays shared. */
        protected Class findClass(String name) throws ClassNotFoundException {
            URL url = name.startsWith("emu.") || classLoadByParent(name) ? null
                    : findResource(name.replace('.', '/') + ".class");
            if (url == null) {
                throw new ClassNotFoundException(name);
            }
            try {
                InputStream in = url.openStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                in.close();
                byte[] b = ClassPreprocessor.instrument(new ByteArrayInputStream(useClock(out.toByteArray())), config);
                return defineClass(name, b, 0, b.length);
            } catch (java.io.IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }

        private static byte[] useClock(byte[] b) {
            ClassWriter w = new ClassWriter(0);
            new ClassReader(b).accept(new ClassAdapter(w) {
                public MethodVisitor visitMethod(int a, String n, String d, String s, String[] e) {
                    return new MethodAdapter(super.visitMethod(a, n, d, s, e)) {
                        public void visitTypeInsn(int op, String type) {
                            super.visitTypeInsn(op, op == Opcodes.NEW ? swap(type) : type);
                        }

                        public void visitMethodInsn(int op, String owner, String name, String desc) {
                            if (owner.equals("java/lang/System") && name.equals("currentTimeMillis")) {
                                owner = "emu/Clock";
                            } else if (op == Opcodes.INVOKESPECIAL && name.equals("<init>")) {
                                owner = swap(owner);
                            }
                            super.visitMethodInsn(op, owner, name, desc);
                        }
                    };
                }
            }, 0);
            return w.toByteArray();
        }

        private static String swap(String type) {
            return type.equals("java/util/Timer") ? "emu/Clock$Timer"
                    : type.equals("java/lang/Thread") ? "emu/Clock$Thread" : type;
        }
    }
}
