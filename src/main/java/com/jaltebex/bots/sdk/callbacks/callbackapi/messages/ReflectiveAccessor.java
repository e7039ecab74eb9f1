/*
 * Resolves methods, constructors and fields from integer ids, caches them, and invokes, creates,
 * reads or writes through them. Each entry point runs the id through the same add/XOR chain with
 * the two static keys. The upper 16 bits of the result become a hash seed and the lower 16 bits a
 * cache slot. getClass turns the slot and seed into one of five lazily loaded classes. A member
 * matches when a hash built from the seed, its name and its type names equals the expected hash
 * stored for that slot. All caches are plain static arrays with no locking.
 */
package com.jaltebex.bots.sdk.callbacks.callbackapi.messages;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

final class ReflectiveAccessor {
    /**
     * Holds one resolved Method, Constructor or Field per slot; methods, constructors and fields
     * share this array, so a slot must only ever be looked up by the kind its caller casts it to,
     * and only slots 0 to 4 exist.
     */
    private static final Object[] memberCache;
    /**
     * Indexed by the class index computed in getClass, not by the member slot, so several slots
     * can share one loaded class.
     */
    private static final Class[] classCache;

    /**
     * Expected member hash for each slot, compared against the hash computed from a candidate's
     * name and types.
     */
    private static final int[] memberHashes;
    /**
     * Per-slot offset added to the hash seed before reducing modulo 5 to pick the owning class.
     */
    private static final short[] classOffsets;

    /**
     * Key used in the XOR steps that turn a caller's id into seed and slot.
     */
    private static final int idXorKey;
    /**
     * Added as the last step of the id decoding, after both XOR steps.
     */
    private static final int idOffset;

    static {
        char[] idXorKeyEncoded = "".toCharArray();
        idXorKeyEncoded[5] ^= 0x61b7;
        idXorKey = Integer.parseInt(StringDecoder3.decode(idXorKeyEncoded, 14875 << 16 | 0x3039));
        char[] idOffsetEncoded = "".toCharArray();
        idOffsetEncoded[6] ^= 0x78af;
        idOffset = Integer.parseInt(StringDecoder3.decode(idOffsetEncoded, 3460 << 16 | 0x3b63));
        memberCache = new Object[5];
        classCache = new Class[5];
        memberHashes = new int[5];
        char[] memberHashEncoded = "".toCharArray();
        memberHashEncoded[4] ^= 0x58e3;
        char[] memberHashKey = StringDecoder3.decode(memberHashEncoded, 461 << 16 | 0x36de).toCharArray();
        // each expected hash is packed into two chars, low half first
        for (int i = 0; i < 5; i++) {
            // For example, chars 0x1234 and 0x0001 combine to 0x00011234.
            memberHashes[i] = memberHashKey[2 * i] | memberHashKey[2 * i + 1] << 16;
        }
        classOffsets = new short[5];
        char[] classOffsetsEncoded = "".toCharArray();
        classOffsetsEncoded[4] ^= 0x44c2;
        char[] classOffsetsKey = StringDecoder3.decode(classOffsetsEncoded, 27336 << 16 | 0x708e).toCharArray();
        for (int i = 0; i < 5; i++) {
            // The narrowing cast may make the value negative; getClass masks it with 0xffff to get
            // the unsigned value back.
            classOffsets[i] = (short) classOffsetsKey[i];
        }
    }

    private static Class getClass(int id, int offset) {
        // Both terms are at most 65535, so the sum cannot overflow or go negative and the index is
        // always 0 to 4; for example, offset 3 with seed 9 gives (3 + 9) % 5 = 2.
        int index = ((classOffsets[id] & 0xffff) + offset) % 5;
        Class clz = classCache[index];
        if (clz != null)
            return clz;
        // Without locking, two threads may both load the class on a first call; each stores what
        // Class.forName returned for the same name.
        classCache[index] = clz = loadClassByIndex(index);
        return clz;
    }

    private static Class loadClassByIndex(int index) {
        try {
            String className;
            switch (index) {
                case 0:
                    char[] cl00 = "".toCharArray();
                    cl00[7] ^= 0x31b2;
                    className = StringDecoder3.decode(cl00, 8828 << 16 | 0x4bc5);
                    break;
                case 1:
                    char[] cl01 = "".toCharArray();
                    cl01[53] ^= 0x3317;
                    className = StringDecoder3.decode(cl01, 1658 << 16 | 0x3f30);
                    break;
                case 2:
                    char[] cl02 = "".toCharArray();
                    cl02[44] ^= 0x274c;
                    className = StringDecoder3.decode(cl02, 5409 << 16 | 0x38a6);
                    break;
                case 3:
                    char[] cl03 = "".toCharArray();
                    cl03[28] ^= 0x3d52;
                    className = StringDecoder3.decode(cl03, 4919 << 16 | 0x6bdc);
                    break;
                case 4:
                    char[] cl04 = "".toCharArray();
                    cl04[12] ^= 0x384;
                    className = StringDecoder3.decode(cl04, 18871 << 16 | 0xce4);
                    break;
                default:
                    throw new NoClassDefFoundError(Integer.toString(index));
            }
            // Uses the caller's class loader and initializes the class on first load.
            return Class.forName(className);
        } catch (Throwable t) {
            // Rethrows ClassNotFoundException and the like unchecked, so callers need no throws
            // clause.
            throw sneakyThrow(t);
        }
    }

    static Method findMethod(int id) {
        // the upper half of the decoded id is the hash seed, the lower half the cache slot
        int t = ((((id - 364023754) ^ idXorKey) - 1920993461) ^ 0x183d7a9e) + idOffset;
        int memberHash = t >>> 16;
        t &= 0xffff;
        Method method = (Method) memberCache[t];
        if (method != null)
            return method;
        // The class is resolved only after a cache miss, so hits skip class loading.
        final Class owner = getClass(t, memberHash);
        Class cl = owner;
        final int cachedMemberHash = memberHashes[t];
        while (cl != null) {
            Method[] currentMethods;
            // For interfaces, getMethods also yields inherited public interface methods; for
            // classes, declared methods include private ones, and the superclass walk below covers
            // inherited ones.
            if (cl.isInterface()) {
                currentMethods = cl.getMethods();
            } else {
                currentMethods = cl.getDeclaredMethods();
            }
            for (Method m : currentMethods) {
                // 40, 44 and 41 are the character codes of '(', ',' and ')', so the hash follows
                // the shape of a signature text, name(typeA,typeB)returnType, with the seed mixed
                // in at the start and added again at the end.
                int hashCode = 31 * (memberHash * 31 + m.getName().hashCode()) + 40;
                Class[] parameterTypes = m.getParameterTypes();
                for (int p = 0; p < parameterTypes.length; p++) {
                    if (p != 0)
                        hashCode = 31 * hashCode + 44;
                    hashCode = 31 * hashCode + parameterTypes[p].getName().hashCode();
                }
                // The first match in reflection order wins; any other member with the same hash is
                // never reached.
                if (cachedMemberHash == 31 * (31 * (31 * hashCode + 41) + m.getReturnType().getName().hashCode()) + memberHash) {
                    m.setAccessible(true);
                    memberCache[t] = m;
                    return m;
                }
            }
            cl = cl.getSuperclass();
        }
        // Second pass over the interfaces of every class in the hierarchy, for methods that no
        // class in the chain declares itself.
        cl = owner;
        while (cl != null) {
            for (Class iface : cl.getInterfaces()) {
                for (Method m : iface.getMethods()) {
                    int hashCode = 31 * (memberHash * 31 + m.getName().hashCode()) + 40;
                    Class[] parameterTypes = m.getParameterTypes();
                    for (int p = 0; p < parameterTypes.length; p++) {
                        if (p != 0)
                            hashCode = 31 * hashCode + 44;
                        hashCode = 31 * hashCode + parameterTypes[p].getName().hashCode();
                    }
                    if (cachedMemberHash == 31 * (31 * (31 * hashCode + 41) + m.getReturnType().getName().hashCode()) + memberHash) {
                        m.setAccessible(true);
                        memberCache[t] = m;
                        return m;
                    }
                }
            }
            cl = cl.getSuperclass();
        }

        // No match gives null; both invoke methods turn this into NoSuchMethodError.
        return null;
    }

    static Object invokeStatic(int id, Object args[]) {
        try {
            try {
                Method m = findMethod(id);
                if (m == null)
                    throw new NoSuchMethodError(Integer.toString(id));
                // A null receiver is accepted only because the resolved method is expected to be
                // static.
                return m.invoke(null, args);
            } catch (InvocationTargetException e) {
                // Unwraps so the caller sees the invoked method's own exception, not the
                // reflection wrapper.
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static Object invokeVirtual(Object o, int id, Object args[]) {
        try {
            try {
                Method m = findMethod(id);
                if (m == null)
                    throw new NoSuchMethodError(Integer.toString(id));
                return m.invoke(o, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static Object newInstance(int id, Object args[]) {
        try {
            try {
                int t = ((((id - 364023754) ^ idXorKey) - 1920993461) ^ 0x183d7a9e) + idOffset;
                int memberHash = t >>> 16;
                t &= 0xffff;
                // Unlike findMethod, the class is resolved before the cache check, so it is loaded
                // even on a cache hit.
                Class cl = getClass(t, memberHash);
                Constructor<?> ct = (Constructor<?>) memberCache[t];
                if (ct == null) {
                    int cachedMemberHash = memberHashes[t];
                    for (Constructor<?> c : cl.getDeclaredConstructors()) {
                        // Constructors have no name or return type, so the hash starts from the
                        // seed alone and ends after the closing ')' code 41.
                        int hashCode = memberHash * 31 + 40;
                        Class[] parameterTypes = c.getParameterTypes();
                        for (int p = 0; p < parameterTypes.length; p++) {
                            if (p != 0)
                                hashCode = 31 * hashCode + 44;
                            hashCode = 31 * hashCode + parameterTypes[p].getName().hashCode();
                        }
                        if (cachedMemberHash == 31 * (31 * hashCode + 41) + memberHash) {
                            c.setAccessible(true);
                            memberCache[t] = ct = c;
                            break;
                        }
                    }
                }
                if (ct == null)
                    throw new NoSuchMethodError(Integer.toString(t));
                // Arguments are matched to the constructor's parameters by
                // Constructor.newInstance; a mismatch surfaces as IllegalArgumentException through
                // sneakyThrow.
                return ct.newInstance(args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static Field findField(int id) throws Throwable {
        int t = ((((id - 364023754) ^ idXorKey) - 1920993461) ^ 0x183d7a9e) + idOffset;
        int memberHash = t >>> 16;
        t &= 0xffff;
        Class fieldOwner = getClass(t, memberHash);
        Class cl = fieldOwner;
        Field f = (Field) memberCache[t];
        if (f != null)
            return f;
        final int cachedMemberHash = memberHashes[t];
        while (cl != null) {
            for (Field field : cl.getDeclaredFields()) {
                // 58 is the character code of ':', so the hash follows the shape name:type, with
                // the seed at both ends.
                if (cachedMemberHash == 31 * (31 * (31 * (31 * memberHash + field.getName().hashCode()) + 58) + field.getType().getName().hashCode()) + memberHash) {
                    field.setAccessible(true);
                    // clear the final flag so static final fields can be written
                    if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers())) {
                        char[] fm = "".toCharArray();
                        fm[7] ^= 0x1724;
                        Field f2 = Field.class.getDeclaredField(StringDecoder3.decode(fm, 18619 << 16 | 0x7149));
                        f2.setAccessible(true);
                        f2.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                    }
                    memberCache[t] = field;
                    return field;
                }
            }
            cl = cl.getSuperclass();
        }
        // Second pass over interface constants of every class in the chain, reached only when no
        // declared field matched.
        cl = fieldOwner;
        while (cl != null) {
            for (Class inter : cl.getInterfaces()) {
                for (Field field : inter.getFields()) {
                    if (cachedMemberHash == 31 * (31 * (31 * (31 * memberHash + field.getName().hashCode()) + 58) + field.getType().getName().hashCode()) + memberHash) {
                        field.setAccessible(true);
                        if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers())) {
                            char[] fm = "".toCharArray();
                            fm[3] ^= 0x3831;
                            Field f2 = Field.class.getDeclaredField(StringDecoder3.decode(fm, 10894 << 16 | 0x455c));
                            f2.setAccessible(true);
                            f2.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                        }
                        memberCache[t] = field;
                        return field;
                    }
                }
            }
            cl = cl.getSuperclass();
        }
        // No match gives null; getField and setField turn this into NoSuchFieldError.
        return null;
    }

    static Object getField(Object o, int id) {
        try {
            Field f = findField(id);
            if (f == null)
                throw new NoSuchFieldError(Integer.toString(id));
            // For static fields the receiver is null, as getStaticField passes it.
            return f.get(o);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Declares Throwable instead of wrapping, so setStaticField is the one that converts failures
     * into unchecked throws.
     */
    static void setField(Object o, int id, Object value) throws Throwable {
        Field f = findField(id);
        if (f == null)
            throw new NoSuchFieldError(Integer.toString(id));
        f.set(o, value);
    }

    static Object getStaticField(int id) {
        return getField(null, id);
    }

    static void setStaticField(int id, Object value) {
        try {
            setField(null, id, value);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
