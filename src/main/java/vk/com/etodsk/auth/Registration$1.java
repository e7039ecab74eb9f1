/*
 * A repeating task walks every player key in the concurrent map stored under Reflector key
 * 1599000089, where each player is mapped to a long. For each player it subtracts that long from a
 * time captured once at the start of the run, divides the difference, and, once the quotient
 * reaches a threshold, sends a decoded message and drops the player from the map. Players whose
 * name already resolves to an account are skipped. Every remaining player gets a second decoded
 * notice and is passed to processPlayer. Each outside call goes through a private helper that
 * links a call site on first use and caches it in one of the 21 slots of the nested
 * CallSiteLinkage array.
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
 * Runnable that Registration.start hands to the proxy scheduler. Its only state is the per-run
 * timestamp, so one instance can run repeatedly.
 */
class Registration$1 implements Runnable {
    /**
     * Timestamp for the current pass. It is written through Reflector on this instance before the
     * loop, so every player in one pass is measured against the same instant rather than a clock
     * that moves during iteration.
     */
    long now;

    /**
     * Construction sets no state. It only reads the shared flag, and both branches end without
     * doing anything.
     */
    Registration$1() {
        boolean guard = (Boolean) Reflector.getStatic(1873464806);
        if (!guard) {
            return;
        }
    }

    @Override
    public void run() {
        // Any Throwable from the linked calls is rethrown unchanged through rethrow, so checked
        // exceptions leave run without being wrapped.
        try {
            // The whole pass runs only while this flag reads false; if it reads true, run returns
            // without touching the map.
            boolean guard = (Boolean) Reflector.getStatic(1873464806);
            if (!guard && !guard) {
                // The time is captured once here and read back at the elapsed-time check through
                // the same Reflector key on this instance.
                Reflector.setField(this, 2142883337, Long.valueOf(currentTime()));
                if (!guard && !guard) {
                    // Iterates the key set of a ConcurrentHashMap, whose iterators are weakly
                    // consistent. The removal further down in the loop therefore does not throw
                    // ConcurrentModificationException, and players added during the pass may or
                    // may not be seen.
                    Iterator iterator = iteratorOf(keySet((ConcurrentHashMap) Reflector.getStatic(1599000089)));
                    if (!guard) {
                        if (guard) {
                            throw null;
                        }
                        while (!guard) {
                            // The normal exit: once the iterator has no more players, run returns
                            // and the next scheduled run starts a fresh pass.
                            if (!hasNext(iterator) && !guard) {
                                if (!guard && !guard) {
                                    return;
                                }
                                return;
                            }
                            if (guard) {
                                return;
                            }
                            // The map's keys are treated as ProxiedPlayer; a key of another type
                            // would fail this cast and escape through the catch below.
                            ProxiedPlayer player = (ProxiedPlayer) next(iterator);
                            if (guard || guard) {
                                return;
                            }
                            // Elapsed value is the captured time minus the long stored for this
                            // player. It is divided using long division, which truncates, by the
                            // XOR of the first two constants and compared with the XOR of the
                            // second two. Because of truncation, a difference just short of the
                            // next multiple of the divisor still yields the lower quotient.
                            if (((Long) Reflector.getField(this, 2142883337)
                                    - unboxLong((Long) mapGet((ConcurrentHashMap) Reflector.getStatic(1599000089), player)))
                                    / (0xb1d298acb7ece4d9L ^ 0xb1d298acb7ece731L)
                                    >= (0xd77345699750663L ^ 0xd7734569975061bL) && !guard) {
                                if (!guard && !guard) {
                                    // Builds the timeout message: a char array is altered at one
                                    // index, passed through CharCipher.decode with a packed int
                                    // key, then through decodeString, then formatted against the
                                    // Manager before being sent to the player.
                                    Manager manager = getManager();
                                    char[] cs = ""
                                            .toCharArray();
                                    cs[20] ^= 0x6472;
                                    sendMessage(player, formatMessage(manager, decodeString(CharCipher.decode(cs, 1516 << 16 | 0x4a99), 586873373)));
                                    if (!guard && !guard) {
                                        // Removing the player after the message means later passes
                                        // neither warn nor process this player again unless
                                        // something puts them back in the map.
                                        mapRemove((ConcurrentHashMap) Reflector.getStatic(1599000089), player);
                                        if (!guard && !guard) {
                                            if (guard) {
                                                throw null;
                                            }
                                            // Moves on to the next player; the timeout branch
                                            // never reaches the account check or processPlayer.
                                            continue;
                                        }
                                        return;
                                    }
                                }
                                return;
                            }
                            if (guard) {
                                return;
                            }
                            // Looks up the account by the player's name. A non-null result skips
                            // the player without removing them, so they stay in the map until the
                            // timeout branch removes them.
                            if (getAccount(playerName(player)) != null) {
                                if (!guard && !guard) {
                                    if (guard) {
                                        throw null;
                                    }
                                    continue;
                                }
                                return;
                            }
                            if (guard) {
                                return;
                            }
                            // Same decoding path as the timeout message, but with its own index,
                            // key and linked helpers. This notice is sent on every pass to each
                            // player who is still pending and has no account.
                            Manager manager = getManagerOther();
                            char[] cs = ""
                                    .toCharArray();
                            cs[15] ^= 0x20f9;
                            sendNotice(player, formatNotice(manager, decodeString2(CharCipher.decode(cs, 1448 << 16 | 0x54), 1052414719)));
                            if (guard || guard) {
                                return;
                            }
                            // Runs after the notice for the same player. Since the player stays in
                            // the map, this repeats on every pass until the timeout branch removes
                            // them.
                            processPlayer(player);
                            if (guard) {
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns; writing throw here only satisfies the compiler that run
            // cannot fall through.
            throw rethrow(thrown);
        }
    }

    /**
     * Parses methodId as a base-32 integer, resolves that id to a Method through
     * Reflector.findMethod, and unreflects it with the given lookup. It then adapts the handle to
     * the requested type and wraps it in a ConstantCallSite, whose target cannot be replaced
     * later. Access failures become BootstrapMethodError.
     */
    private static Object resolveCallSite(Object lookup, final Object methodId, final Object type) {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(Reflector.findMethod(Integer.valueOf((String) methodId, 32).intValue())).asType((MethodType) type));
        } catch (IllegalAccessException | ClassNotFoundException ex) {
            throw new BootstrapMethodError(ex);
        }
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked or not, propagates without a
     * throws clause. The method never returns normally; the RuntimeException return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0. On first use the call site is built through site() and stored with keep; if linking
     * throws a LinkageError, that error is cached instead, so later calls rethrow the same error
     * rather than retrying. invokeExact needs the exact no-arg long type, which site() has already
     * checked against the target.
     */
    private static long currentTime() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", currentTimeType(), 0,
                        "",
                        "",
                        ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1, shared by every helper here except the two decode helpers. It finds a static method
     * on Listener$1$Logination with seven Object parameters. A ReflectiveOperationException is
     * turned into the matching LinkageError by failure() and cached, so every later call fails the
     * same way.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Seven parameters, matching the seven values passed to site() after the handle itself:
     * lookup, name, type, an int flag and three strings.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType currentTimeType() {
        Class<?>[] parameters = {  };
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Slot 2. It takes the key set as Object and returns its Iterator through the linked target.
     */
    private static Iterator iteratorOf(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", iteratorType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType iteratorType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Slot 3. It returns the map's KeySetView, which iteratorOf then walks.
     */
    private static ConcurrentHashMap.KeySetView keySet(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", keySetType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (ConcurrentHashMap.KeySetView) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType keySetType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(ConcurrentHashMap.KeySetView.class, parameters);
    }

    /**
     * Slot 4. The boxed boolean from the target is unboxed by the exact (Object)boolean type.
     */
    private static boolean hasNext(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", hasNextType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType hasNextType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 5. It returns the next key as Object; the caller casts it.
     */
    private static Object next(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", nextType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType nextType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 6. It turns the Long looked up for a player into a primitive for the subtraction.
     */
    private static long unboxLong(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", unboxLongType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType unboxLongType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Slot 7. It shares objectPairType with mapRemove but links in its own slot, so the two sites
     * resolve independently.
     */
    private static Object mapGet(Object p0, Object p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", objectPairType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType objectPairType() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 8. It uses the same no-arg Manager type as getManagerOther (slot 16), but each has its
     * own site.
     */
    private static Manager getManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", noArgManagerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType noArgManagerType() {
        Class<?>[] parameters = {  };
        return MethodType.methodType(Manager.class, parameters);
    }

    /**
     * Slot 9. The void target returns nothing, so the result of invokeExact is not used.
     */
    private static void sendMessage(Object p0, String p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", sendMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType sendMessageType() {
        Class<?>[] parameters = { Object.class, String.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 10. It combines the Manager with the decoded text and returns the String that
     * sendMessage delivers.
     */
    private static String formatMessage(Object p0, String p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", formatMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType formatMessageType() {
        Class<?>[] parameters = { Object.class, String.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 11. Unlike the other helpers, it links through decodeHandle and passes only lookup,
     * name and type to site(). That matches the three-Object signature from decodeHandleType, with
     * no flag or extra strings.
     */
    private static String decodeString(Object p0, int p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 12, shared by both decode helpers. It looks up a static method on this class with three
     * Object parameters returning Object, and caches reflective failures as LinkageErrors the same
     * way bootstrapHandle does.
     */
    private static MethodHandle decodeHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, MethodHandles.lookup().findStatic(Registration$1.class, "", decodeHandleType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(12, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType decodeHandleType() {
        Class<?>[] parameters = { Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeType() {
        Class<?>[] parameters = { Object.class, int.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 13. It is called with the same map and player as mapGet; its result, the removed value,
     * is ignored by run.
     */
    private static Object mapRemove(Object p0, Object p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", objectPairType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 14. A null result is what lets run send the notice and call processPlayer.
     */
    private static Account getAccount(String p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", getAccountType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (Account) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType getAccountType() {
        Class<?>[] parameters = { String.class };
        return MethodType.methodType(Account.class, parameters);
    }

    /**
     * Slot 15. It supplies the name that getAccount searches for.
     */
    private static String playerName(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", playerNameType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType playerNameType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(String.class, parameters);
    }

    private static Manager getManagerOther() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", noArgManagerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 17. It has the same void (Object, String) type as sendMessage but links separately.
     */
    private static void sendNotice(Object p0, String p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", sendMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 18. It is the counterpart of formatMessage for the notice path.
     */
    private static String formatNotice(Object p0, String p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", formatMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 19. It is linked through decodeHandle like decodeString, in its own slot.
     */
    private static String decodeString2(Object p0, int p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 20, the last index of the 21-cell array. It is typed on ProxiedPlayer rather than
     * Object.
     */
    private static void processPlayer(ProxiedPlayer p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", processPlayerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType processPlayerType() {
        Class<?>[] parameters = { ProxiedPlayer.class };
        return MethodType.methodType(void.class, parameters);
    }

    // Links each call site once and caches it per slot; a linkage failure is cached and rethrown.
    private static final class CallSiteLinkage {

        /**
         * There is one cell per helper slot, 0 to 20. An index outside that range throws
         * IndexOutOfBoundsException from the array.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(21);

        final Object value;

        /**
         * Non-null when linking failed; get rethrows it in place of returning the value.
         */
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a cell. A thread that loses the race gets
         * the winner's entry back, so all callers share one call site even if two threads link at
         * once.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * The arguments are lookup, name, type and any extra bootstrap arguments, so arguments[2]
         * is the expected MethodType. A result that is not a CallSite, or whose target type
         * differs, is rejected. Errors pass through unchanged, while other throwables are wrapped
         * in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error t) {throw t;
            } catch (Throwable t) {throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first being MethodHandles.Lookup.
         * Its result is passed through identity over the class in arguments[2], which casts it to
         * that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error t) {throw t;
            } catch (Throwable t) {throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the default
         * IncompatibleClassChangeError is replaced by whichever later check matches. For example,
         * a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException t) {
            if (t.getCause() instanceof LinkageError) return (LinkageError) t.getCause();
            LinkageError error = new IncompatibleClassChangeError(t.getMessage());
            if (t instanceof IllegalAccessException) error = new IllegalAccessError(t.getMessage());
            if (t instanceof NoSuchMethodException) error = new NoSuchMethodError(t.getMessage());
            if (t instanceof NoSuchFieldException) error = new NoSuchFieldError(t.getMessage());
            error.initCause(t.getCause() == null ? t : t.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as rethrow above, used by every helper so that checked
         * exceptions from invokeExact escape unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
