package com.garleria;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A mixin's own compiled class made a subclass of the class it targets, as the host weaves it (no mixin runtime
 * here): the mixin's bytes with the target as superclass and the target's constructor, so that its handlers run
 * with {@code this} being the target.
 */
public final class Woven {
    private Woven() {
    }

    /**
     * Takes a public target constructor whose parameter count equals args.length; if several
     * match, the last one listed wins, and with none the descriptor lookup fails.
     */
    public static <T> T instance(Class<?> mixin, Class<T> target, Object... args) throws Exception {
        Constructor<?> targetCtor = null;
        for (Constructor<?> c : target.getConstructors()) {
            if (c.getParameterCount() == args.length) {
                targetCtor = c;
            }
        }
        String superName = Type.getInternalName(target);
        String ctor = Type.getConstructorDescriptor(targetCtor);
        byte[] bytes;
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            bytes = in.readAllBytes();
        }
        // Only stack and local sizes are recomputed, which is why the generated constructor ends
        // with visitMaxs(0, 0).
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visit(int version, int access, String name, String signature, String superclass, String[] interfaces) {
                // The abstract flag is dropped so the woven class can be instantiated, and its
                // superclass becomes the target.
                super.visit(version, access & ~Opcodes.ACC_ABSTRACT, name, signature, superName, interfaces);
                MethodVisitor init = super.visitMethod(Opcodes.ACC_PUBLIC, "<init>", ctor, null, null);
                init.visitCode();
                init.visitVarInsn(Opcodes.ALOAD, 0);
                int slot = 1;
                // Passes each constructor argument to super with its type's load opcode; long and
                // double take two slots.
                for (Type arg : Type.getArgumentTypes(ctor)) {
                    init.visitVarInsn(arg.getOpcode(Opcodes.ILOAD), slot);
                    slot += arg.getSize();
                }
                init.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", ctor, false);
                init.visitInsn(Opcodes.RETURN);
                init.visitMaxs(0, 0);
                init.visitEnd();
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                // The mixin's own constructors are dropped, since they call its declared
                // superclass rather than the target.
                return name.equals("<init>") ? null : super.visitMethod(access, name, descriptor, signature, exceptions);
            }
        }, 0);
        byte[] woven = writer.toByteArray();
        // A fresh loader, with the mixin's loader as parent, defines the woven bytes under the
        // mixin's own name.
        Class<?> type = new ClassLoader(mixin.getClassLoader()) {
            Class<?> define() {
                return defineClass(mixin.getName(), woven, 0, woven.length);
            }
        }.define();
        return target.cast(type.getConstructor(targetCtor.getParameterTypes()).newInstance(args));
    }

    // Runs the woven handler that takes only the callback info, as the host does at its injection point.
    public static void handle(Object woven, String handler) throws Exception {
        // The handler must be declared on the mixin class itself and take exactly one
        // CallbackInfo.
        Method method = woven.getClass().getDeclaredMethod(handler, CallbackInfo.class);
        method.setAccessible(true);
        // The callback info is not cancellable.
        method.invoke(woven, new CallbackInfo(handler, false));
    }
}
