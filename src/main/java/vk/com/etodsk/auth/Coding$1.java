/*
 * Periodic sweep over a shared map from Account to a Long timestamp. Each run takes the current
 * time once and walks the map's keys. For every entry whose elapsed time, divided by one constant,
 * reaches another, it messages the player unless isIgnored is true, then removes the entry;
 * entries not yet due stay for a later run. Every library call goes through a private static
 * helper that links a CallSite on first use and caches it in its own LinkageCell.cells slot, so
 * later calls reuse that target.
 */
package vk.com.etodsk.auth;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Runnable that Coding.start builds once per call and hands to the scheduler, so the same instance
 * runs on every period of that task.
 */
class Coding$1
implements Runnable {
    long now;

    Coding$1() {
        // Reads the same Reflector flag as run; both branches leave the new instance unchanged.
        boolean guard = (Boolean) Reflector.getStatic(-761082503);
        if (!guard) {
            return;
        }
    }

    @Override
    public void run() {
        try {
            // Every step below runs only while this flag is false; when it is true, run falls out
            // of the try and returns without touching the map.
            boolean guard = (Boolean) Reflector.getStatic(-761082503);
            if (!guard && !guard) {
                // Captures the time once per run and stores it on this instance through Reflector;
                // the age test reads it back, so every entry in one pass is measured against the
                // same instant.
                Reflector.setField(this, 38915448, Long.valueOf(currentTime()));
                if (!guard && !guard) {
                    // Iterates the keys of the map that Coding's static block installs under this
                    // same Reflector id. ConcurrentHashMap's key iterator is weakly consistent, so
                    // removing entries during the loop does not throw, and entries added meanwhile
                    // by other threads may or may not be visited.
                    Iterator iterator = iteratorOf(keySetOf((ConcurrentHashMap) Reflector.getStatic(-707211917)));
                    if (!guard) {
                        if (guard) {
                            throw null;
                        }
                        while (!guard) {
                            // Normal exit: the pass ends once every key has been visited, and the
                            // next scheduled run starts a fresh iterator.
                            if (!hasNext(iterator) && !guard) {
                                if (!guard && !guard) {
                                    return;
                                }
                                return;
                            }
                            if (guard) {
                                return;
                            }
                            // The age test below is the captured instant minus the Long stored for
                            // this key, divided by one XOR-formed constant and compared with
                            // another. A key that fails the test skips the whole block and stays
                            // in the map for a later run.
                            Account account = (Account) next(iterator);
                            if (guard || guard) {
                                return;
                            }
                            // Once an entry has waited long enough, message the player unless the account is flagged, then drop the entry.
                            if (((Long) Reflector.getField(this, 38915448)
                                    - longValue((Long) mapGet((ConcurrentHashMap) Reflector.getStatic(-707211917), account)))
                                    / (0x309930cba23e0b2L ^ 0x309930cba23e35aL)
                                    >= (0x99d3db306946f4c6L ^ 0x99d3db306946f4beL) && !guard) {
                                if (!guard && !guard) {
                                    // A flagged account only skips the message; it still falls
                                    // through to the removal below.
                                    if (!isIgnored(account) && !guard) {
                                        if (guard || guard) {
                                            return;
                                        }
                                        // The player is looked up for the account, and the text is
                                        // decoded from a char array by CharCipher, passed through
                                        // decodeText, then formatted by the manager before
                                        // sending.
                                        ProxiedPlayer player = getPlayer(account);
                                        Manager manager = getManager();
                                        char[] cs = ""
                                                .toCharArray();
                                        cs[18] ^= 0x1244;
                                        sendMessage(player,
                                                formatMessage(manager, decodeText(CharCipher.decode(cs, 30240 << 16 | 0x7922), -848043290)));
                                        if (guard) {
                                            return;
                                        }
                                    }
                                    if (!guard) {
                                        // Each due entry is removed after handling, so this sweep
                                        // messages a player at most once per stored entry;
                                        // continue then moves on to the next key.
                                        mapRemove((ConcurrentHashMap) Reflector.getStatic(-707211917), account);
                                        if (!guard) {
                                            continue;
                                        }
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Lets any Throwable, checked or not, leave run as it is rather than wrapped, although
            // run declares no checked exceptions.
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged; the RuntimeException
     * return type is never produced and only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Returns the long from a no-argument call site in slot 0. The first caller links it through
     * the bootstrap; a LinkageError during linking is cached in the slot, so every later call
     * rethrows that error instead of retrying.
     */
    private static long currentTime() {
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(0, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.currentTimeType(), 0, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static type, () to long, to equal the target type from
            // currentTimeType; the (long) cast supplies that, and changing only one side fails
            // with WrongMethodTypeException.
            return (long)((CallSite)linkageCell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Resolves the static bootstrap on Listener$1$Logination whose type is seven Objects to Object
     * and caches the handle in slot 1. Reflective failures are turned into the matching
     * LinkageError by failure before caching.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", Coding$1.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }

    /**
     * Seven parameters match the seven arguments every link call passes: the lookup, a name, the
     * expected MethodType, an int and three strings.
     */
    private static MethodType bootstrapType() {
        Class[] classArray = new Class[7];
        classArray[0] = Object.class;
        classArray[1] = Object.class;
        classArray[2] = Object.class;
        classArray[3] = Object.class;
        classArray[4] = Object.class;
        classArray[5] = Object.class;
        classArray[6] = Object.class;
        return MethodType.methodType(Object.class, classArray);
    }

    private static MethodType currentTimeType() {
        Class[] classArray = new Class[0];
        return MethodType.methodType(Long.TYPE, classArray);
    }

    /**
     * Same lazy-link pattern in slot 2: the key set goes in as Object and the target returns an
     * Iterator.
     */
    private static Iterator iteratorOf(Object keys) {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(2, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.iteratorType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(2, null, linkageError);
            }
        }
        try {
            return (Iterator)((CallSite)linkageCell.get()).getTarget().invokeExact(keys);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType iteratorType() {
        Class[] classArray = new Class[1];
        classArray[0] = Object.class;
        return MethodType.methodType(Iterator.class, classArray);
    }

    /**
     * Slot 3; returns the map's key set view, which iteratorOf then walks.
     */
    private static ConcurrentHashMap.KeySetView keySetOf(Object map) {
        LinkageCell linkageCell = LinkageCell.cells.get(3);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(3, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.keySetType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(3, null, linkageError);
            }
        }
        try {
            return (ConcurrentHashMap.KeySetView)((CallSite)linkageCell.get()).getTarget().invokeExact(map);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType keySetType() {
        Class[] classArray = new Class[1];
        classArray[0] = Object.class;
        return MethodType.methodType(ConcurrentHashMap.KeySetView.class, classArray);
    }

    /**
     * Slot 4. isIgnored uses the same booleanObjectType, but each helper keeps its own slot and so
     * links its own call site.
     */
    private static boolean hasNext(Object iterator) {
        LinkageCell linkageCell = LinkageCell.cells.get(4);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(4, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.booleanObjectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(4, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkageCell.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType booleanObjectType() {
        Class[] classArray = new Class[1];
        classArray[0] = Object.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    private static Object next(Object iterator) {
        LinkageCell linkageCell = LinkageCell.cells.get(5);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(5, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.nextType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(5, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)linkageCell.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType nextType() {
        Class[] classArray = new Class[1];
        classArray[0] = Object.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Unboxes the stored timestamp through slot 6; the Long is passed as Object to match
     * longValueType.
     */
    private static long longValue(Object value) {
        LinkageCell linkageCell = LinkageCell.cells.get(6);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(6, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.longValueType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(6, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkageCell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType longValueType() {
        Class[] classArray = new Class[1];
        classArray[0] = Object.class;
        return MethodType.methodType(Long.TYPE, classArray);
    }

    /**
     * Slot 7 reads the value for a key. mapRemove shares objectPairType but links separately in
     * slot 15.
     */
    private static Object mapGet(Object map, Object key) {
        LinkageCell linkageCell = LinkageCell.cells.get(7);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(7, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.objectPairType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(7, null, linkageError);
            }
        }
        try {
            return ((CallSite)linkageCell.get()).getTarget().invokeExact(map, key);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType objectPairType() {
        Class[] classArray = new Class[2];
        classArray[0] = Object.class;
        classArray[1] = Object.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Slot 8; the Account is passed as Object and the target returns a primitive boolean.
     */
    private static boolean isIgnored(Object account) {
        LinkageCell linkageCell = LinkageCell.cells.get(8);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(8, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.booleanObjectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(8, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkageCell.get()).getTarget().invokeExact(account);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 9; maps an Account to the ProxiedPlayer that receives the message.
     */
    private static ProxiedPlayer getPlayer(Object account) {
        LinkageCell linkageCell = LinkageCell.cells.get(9);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(9, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.getPlayerType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(9, null, linkageError);
            }
        }
        try {
            return (ProxiedPlayer)((CallSite)linkageCell.get()).getTarget().invokeExact(account);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType getPlayerType() {
        Class[] classArray = new Class[1];
        classArray[0] = Object.class;
        return MethodType.methodType(ProxiedPlayer.class, classArray);
    }

    /**
     * No-argument call site in slot 10. Like currentTime, it passes 0 as the int link argument,
     * where helpers that take arguments pass 1.
     */
    private static Manager getManager() {
        LinkageCell linkageCell = LinkageCell.cells.get(10);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(10, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.getManagerType(), 0, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(10, null, linkageError);
            }
        }
        try {
            return (Manager)((CallSite)linkageCell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType getManagerType() {
        Class[] classArray = new Class[0];
        return MethodType.methodType(Manager.class, classArray);
    }

    /**
     * Slot 11; the target type returns void, so invokeExact is called as a statement with no cast.
     */
    private static void sendMessage(Object player, String message) {
        LinkageCell linkageCell = LinkageCell.cells.get(11);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(11, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.sendMessageType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(11, null, linkageError);
            }
        }
        try {
            ((CallSite)linkageCell.get()).getTarget().invokeExact(player, message);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType sendMessageType() {
        Class[] classArray = new Class[2];
        classArray[0] = Object.class;
        classArray[1] = String.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Slot 12; takes the manager and a String and returns the String that sendMessage receives.
     */
    private static String formatMessage(Object manager, String key) {
        LinkageCell linkageCell = LinkageCell.cells.get(12);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(12, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.formatMessageType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(manager, key);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType formatMessageType() {
        Class[] classArray = new Class[2];
        classArray[0] = Object.class;
        classArray[1] = String.class;
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Unlike the other helpers, this links through decodeHandle rather than bootstrapHandle and
     * passes only the lookup, a name and the type, matching a three-parameter bootstrap.
     */
    private static String decodeText(Object encoded, int key) {
        LinkageCell linkageCell = LinkageCell.cells.get(13);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(13, LinkageCell.link(Coding$1.decodeHandle(), MethodHandles.lookup(), "", Coding$1.decodeTextType()), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Resolves a static method on this class with three Object parameters returning Object,
     * caching it in slot 14; bootstrapConstant has that shape.
     */
    private static MethodHandle decodeHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(14);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(14, MethodHandles.lookup().findStatic(Coding$1.class, "", Coding$1.decodeHandleType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkageCell = LinkageCell.keep(14, null, LinkageCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(14, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }

    private static MethodType decodeHandleType() {
        Class[] classArray = new Class[3];
        classArray[0] = Object.class;
        classArray[1] = Object.class;
        classArray[2] = Object.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Parses the name as a base-32 int (for example "1v" gives 1*32+31 = 63) and asks
     * Reflector.findMethod for that Method. It unreflects it through the caller's lookup and
     * adapts it with asType, then returns a ConstantCallSite so the target never changes. A name
     * that is not base 32 makes Integer.valueOf throw NumberFormatException, which these catches
     * do not handle.
     */
    private static Object bootstrapConstant(Object lookup, Object name, Object type) {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            return new ConstantCallSite(((MethodHandles.Lookup)lookup).unreflect(Reflector.findMethod(Integer.valueOf((String)name, 32).intValue())).asType((MethodType)type));
        } catch (ClassNotFoundException classNotFoundException) {
            throw new BootstrapMethodError(classNotFoundException);
        } catch (IllegalAccessException illegalAccessException) {
            throw new BootstrapMethodError(illegalAccessException);
        }
    }

    private static MethodType decodeTextType() {
        Class[] classArray = new Class[2];
        classArray[0] = Object.class;
        classArray[1] = Integer.TYPE;
        return MethodType.methodType(String.class, classArray);
    }

    private static Object mapRemove(Object map, Object key) {
        LinkageCell linkageCell = LinkageCell.cells.get(15);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(15, LinkageCell.link(Coding$1.bootstrapHandle(), MethodHandles.lookup(), "", Coding$1.objectPairType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(15, null, linkageError);
            }
        }
        try {
            return ((CallSite)linkageCell.get()).getTarget().invokeExact(map, key);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    // Lazily linked call sites, cached once per slot; a failed link is cached as its error.
    private static final class LinkageCell {
        /**
         * One slot per helper, indexes 0 to 15. A new helper needs an unused index and a longer
         * array, or get and compareAndSet throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(16);
        final Object value;
        final LinkageError error;

        LinkageCell(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet installs the cell only if the slot is still empty, and the re-read returns
         * whichever cell won. Threads racing to link the same helper therefore all share one call
         * site, or one cached error.
         */
        static LinkageCell keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new LinkageCell(object, linkageError));
            return cells.get(n);
        }

        /**
         * A cached link failure is rethrown on every call rather than retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap, then checks that the result is a CallSite whose target type
         * equals objectArray[2], the MethodType passed third. Errors pass through unchanged;
         * anything else, including those two checks, is wrapped in BootstrapMethodError, which the
         * callers' LinkageError handlers catch and cache.
         */
        static Object link(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object callSite = methodHandle.invokeWithArguments(objectArray);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)callSite).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first. It invokes the
         * bootstrap and passes the result through an identity handle for the class in
         * objectArray[2], which casts the value to that class.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception maps
         * to the matching error, with its cause or, failing that, itself as cause; for example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError caused by that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Same erased-cast rethrow as above, used by every helper so that exceptions from a target
         * reach the caller unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
