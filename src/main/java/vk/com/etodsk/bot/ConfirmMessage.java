/*
 * Handles a bot command carrying a user id and arguments, using a shared Guava table of pending
 * entries keyed by (Integer id, String code) to Account. With no arguments it sends one reply.
 * With a code that has no entry for the id it sends another reply. With a matching code it takes
 * the Account out of the table, passes it to setAccount with the id, and sends a reply naming the
 * account. Every outside call goes through a private static helper that links a CallSite on first
 * use and caches it in one slot of LinkageCell.cells. A boolean read through ReflectiveAccess
 * under key 1313473371 gates both the static setup and execute.
 */
package vk.com.etodsk.bot;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import vk.com.etodsk.auth.Account;
import vk.com.etodsk.auth.Listener$1$Logination;
import vk.com.etodsk.auth.Manager;
import vk.com.etodsk.bot.perf.MessageHandler;

/**
 * Registered as a MessageHandler; all per-request work happens in execute, and the only state
 * between calls is static: the pending table and the cached call sites.
 */
public class ConfirmMessage implements MessageHandler {
    /**
     * execute never reads this field by name; it works on the table it reads back through
     * ReflectiveAccess under key 773718874.
     */
    public static Table<Integer,String,Account> confirms;
    static {
        // The table is created and stored only when the gate flag is false; when it is true
        // nothing is stored and execute returns before it would read the table.
        if (!(boolean) ReflectiveAccess.getStaticValue(1313473371)) {
            ReflectiveAccess.setStaticValue(773718874,
                    confirms());
        }
    }
    public ConfirmMessage() {
        if ((boolean) ReflectiveAccess.getStaticValue(1313473371)) {
            return;
        }
    }
    @Override
    public void execute(Integer id, String[] args) {
        // The same gate flag as the static block, so a handler whose class skipped table setup
        // also skips all request handling.
        final boolean skip = (boolean) ReflectiveAccess.getStaticValue(1313473371);
        if (skip) {
            return;
        }
        // No arguments: reply to the peer with a message built from the manager and a decoded key,
        // without touching the table.
        if (args.length == 0) {
            int peerId = idOf(id);
            Manager manager = manager();
            char[] chars = "".toCharArray();
            chars[4] ^= 0x52e5;
            // Decoding runs from the inside out: CharCodec.decode with a packed 32-bit key, then
            // decryptString with a second key, then formatWith with the manager, and send receives
            // the result.
            send(peerId, formatWith(manager, decryptString(CharCodec.decode(chars, 30263 << 16 | 0x18a),
                    -1570022584)));
        } else if (!hasConfirm(
                (Table<Integer, String, Account>) ReflectiveAccess.getStaticValue(
                        773718874), id,
                args[(int) ((long) -1661985715 ^ -1661985715)])) {
            // Reached when hasConfirm reports no cell for row id and column args[0]; the table is
            // unchanged and a different reply is sent.
            int peerId = idOfOther(id);
            Manager manager = managerOther();
            char[] chars = "".toCharArray();
            chars[15] ^= 0x572d;
            send2(peerId, formatWith2(manager, decryptString2(CharCodec.decode(chars, 29556 << 16 | 0x275a),
                    501114440)));
        } else {
            // The index expression is x ^ x for a single constant, which is always 0, so args[0]
            // is the code here and in the two neighbouring lookups.
            final Account account = (Account) getConfirm(
                    (Table<Integer, String, Account>) ReflectiveAccess.getStaticValue(
                            773718874), id,
                    args[(int) ((long) -645027316 ^ -645027316)]);
            // The entry is removed right after it is read, so the same id and code pair can be
            // redeemed only once; a second attempt takes the not-found branch.
            removeConfirm(
                    (Table<Integer, String, Account>) ReflectiveAccess.getStaticValue(
                            773718874),
                    id,
                    args[(int) ((long) -268577290 ^ -268577290)]);
            // The account is bound to the requesting id before any reply goes out, so the reply
            // below is sent only after this call returns without throwing.
            setAccount(account, id);
            // Gets the manager, takes its account list, and calls the list check with the id; each
            // of the three steps is a separately linked call site.
            listContains(accounts(managerForAccounts()), id);
            int peerId = idOfLast(id);
            Manager manager = managerLast();
            char[] firstChars = "".toCharArray();
            firstChars[17] ^= 0x7ac6;
            // The base text is built the same way as the other replies: decode, decrypt, then
            // format with the manager.
            String message = formatWith3(manager, decryptString3(CharCodec.decode(firstChars, 21516 << 16 | 0x1010),
                    1080826003));
            char[] secondChars = "".toCharArray();
            secondChars[3] ^= 0x151b;
            // A second decoded string is used as the search target, each occurrence is replaced
            // with the account's name, and the result is sent to the peer.
            send3(peerId, replace(message, decryptString4(CharCodec.decode(secondChars, 32160 << 16 | 0x401e),
                    691302342), nameOf(account)));
        }
    }

    // Bootstrap for the string call sites: resolves a method by its base-32 id and binds it as a constant call site.
    private static Object bootstrapCallSite(final Object lookup, final Object name,
            final Object type) {
        try {
            if (false) {
                throw new ClassNotFoundException();
            }
            // The call site name is parsed as a base-32 integer to find the target method; for
            // example a name of "1f" gives 1 * 32 + 15 = 47. A name that is not valid base 32
            // throws NumberFormatException, which this catch does not convert.
            return new ConstantCallSite(
                    ((MethodHandles.Lookup) lookup).unreflect(ReflectiveAccess.findMethod(Integer.valueOf((String) name, 32)))
                            .asType((MethodType) type));
        } catch (final ClassNotFoundException | IllegalAccessException cause) {
            // Only the two checked lookup failures are wrapped; the BootstrapMethodError makes the
            // caller's link attempt fail as a LinkageError.
            throw new BootstrapMethodError(cause);
        }
    }

    /**
     * Slot 0: links a zero-argument call site returning HashBasedTable through the external
     * bootstrap and invokes it; the static block calls this once to create the pending table.
     */
    private static HashBasedTable confirms() {
        // A non-null slot holds either a linked site or a stored failure, so linking is attempted
        // only while the slot is empty.
        LinkageCell linkage = LinkageCell.cells.get(0);
        if (linkage == null) {
            try {
                linkage = LinkageCell.keep(
                        0,
                        LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                "", tablesType(), (int) (0L ^ 0L),
                        "", "", ""),
                        null);
            } catch (final LinkageError failure) {
                // A link failure is cached rather than retried, so every later call rethrows the
                // same error from linkage.get().
                linkage = LinkageCell.keep(0, null, failure);
            }
        }
        try {
            // invokeExact needs the call-site type to match exactly; LinkageCell.site has already
            // checked that the target type equals tablesType(), so the cast and call shape line
            // up.
            return (HashBasedTable) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            // Any Throwable from the target, checked or not, leaves this method unchanged; the
            // throw keyword only satisfies the compiler.
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 1: resolves the static bootstrap in Listener$1$Logination with the seven-Object
     * signature; most helpers pass this handle to LinkageCell.site, the four decrypt helpers being
     * the exception.
     */
    private static MethodHandle externalBootstrapHandle() {
        LinkageCell linkage = LinkageCell.cells.get(1);
        if (linkage == null) {
            try {
                linkage = LinkageCell.keep(1, MethodHandles.lookup().findStatic(
                        Listener$1$Logination.class, "",
                        externalBootstrapType()), null);
            } catch (final ReflectiveOperationException failure) {
                // Reflective lookup failures are mapped to the matching LinkageError so they can
                // be cached like any other link failure.
                linkage = LinkageCell.keep(1, null, LinkageCell.failure(failure));
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(1, null, failure);
            }
        }
        // Throws the cached LinkageError instead of returning when resolution failed.
        return (MethodHandle) linkage.get();
    }

    /**
     * Seven Object parameters match the argument list passed to site: lookup, name, type, an int
     * flag and three strings.
     */
    private static MethodType externalBootstrapType() {
        final Class[] parameters = { Object.class, Object.class, Object.class, Object.class,
                Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Type of the table-creating site: no parameters, HashBasedTable result.
     */
    private static MethodType tablesType() {
        final Class[] parameters2 = new Class[0];
        return MethodType.methodType(HashBasedTable.class, parameters2);
    }

    /**
     * Slot 2: links an Object to int site and applies it to the id; the flag passed here is 1, as
     * at every site whose first parameter is Object.
     */
    private static int idOf(final Object id) {
        LinkageCell linkage = LinkageCell.cells.get(2);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                2,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", objectToIntType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(2, null, failure);
            }
        }
        try {
            // The int result is the peer id for the no-argument reply.
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(id);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Shared by slots 2, 9 and 20; each slot still links and caches its own call site.
     */
    private static MethodType objectToIntType() {
        final Class[] parameters = { Object.class };
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Slot 3: zero-argument site returning a Manager, used for the no-argument reply; the flag is
     * 0, as at every site whose first parameter is not Object.
     */
    private static Manager manager() {
        LinkageCell linkage = LinkageCell.cells.get(3);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                3,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", managerType(), (int) (0L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(3, null, failure);
            }
        }
        try {
            return (Manager) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    private static MethodType managerType() {
        final Class[] parameters2 = new Class[0];
        return MethodType.methodType(Manager.class, parameters2);
    }

    /**
     * Slot 4: links a site taking (int, String) and returning void, then passes the peer id and
     * message.
     */
    private static void send(final int peerId, final String message) {
        LinkageCell linkage = LinkageCell.cells.get(4);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                4,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", sendType(), (int) (0L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(4, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact((int) peerId, message);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Shared by send, send2 and send3; the primitive int parameter must match the (int) cast in
     * each invokeExact.
     */
    private static MethodType sendType() {
        final Class[] parameters = { Integer.TYPE, String.class };
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 5: passes the manager and a decoded key to the linked target and returns its String,
     * which becomes the no-argument reply.
     */
    private static String formatWith(final Object manager, final String key) {
        LinkageCell linkage = LinkageCell.cells.get(5);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                5,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", formatWithType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(5, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(manager, key);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Takes Object first rather than Manager, so the Manager argument is widened before
     * invokeExact and the exact type still matches.
     */
    private static MethodType formatWithType() {
        final Class[] parameters = { Object.class, String.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 6: links through this class's own bootstrap via decryptHandle, passing only lookup,
     * name and type, which is the three-argument shape bootstrapCallSite accepts.
     */
    private static String decryptString(final Object encoded, final int key) {
        LinkageCell linkage = LinkageCell.cells.get(6);
        if (linkage == null) {
            try {
                linkage = LinkageCell.keep(
                        6,
                        LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "",
                                decryptType()),
                        null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(6, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encoded, (int) key);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 7: finds a static method of this class with the (Object, Object, Object) to Object
     * shape that bootstrapCallSite also has; all four decrypt helpers share this handle.
     */
    private static MethodHandle decryptHandle() {
        LinkageCell linkage = LinkageCell.cells.get(7);
        if (linkage == null) {
            try {
                linkage = LinkageCell.keep(7, MethodHandles.lookup().findStatic(ConfirmMessage.class,
                        "", bootstrapCallSiteType()), null);
            } catch (final ReflectiveOperationException failure) {
                linkage = LinkageCell.keep(7, null, LinkageCell.failure(failure));
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(7, null, failure);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Serves both as the bootstrap's method type and as the call type of getConfirm and
     * removeConfirm, which take three Objects and return Object.
     */
    private static MethodType bootstrapCallSiteType() {
        final Class[] parameters = { Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Encoded input as Object plus an int key, String result.
     */
    private static MethodType decryptType() {
        final Class[] parameters2 = { Object.class, Integer.TYPE };
        return MethodType.methodType(String.class, parameters2);
    }

    /**
     * Slot 8: asks the linked target whether the table has a value for the given row and column;
     * execute passes the id and args[0].
     */
    private static boolean hasConfirm(final Object table, final Object row, final Object column) {
        LinkageCell linkage = LinkageCell.cells.get(8);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                8,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", containsType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(8, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(table, row,
                    column);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Boolean result over three Object parameters: table, row and column.
     */
    private static MethodType containsType() {
        final Class[] parameters = { Object.class, Object.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Slot 9: same shape as idOf but a separate site, used for the not-found reply.
     */
    private static int idOfOther(final Object id) {
        LinkageCell linkage = LinkageCell.cells.get(9);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                9,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", objectToIntType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(9, null, failure);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(id);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 10: Manager source for the not-found reply.
     */
    private static Manager managerOther() {
        LinkageCell linkage = LinkageCell.cells.get(10);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                10,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", managerType(), (int) (0L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(10, null, failure);
            }
        }
        try {
            return (Manager) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 11: sends the not-found reply.
     */
    private static void send2(final int peerId, final String message) {
        LinkageCell linkage = LinkageCell.cells.get(11);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                11,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", sendType(), (int) (0L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(11, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact((int) peerId, message);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 12: builds the not-found reply text from the manager and a decoded key.
     */
    private static String formatWith2(final Object manager, final String key) {
        LinkageCell linkage = LinkageCell.cells.get(12);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                12,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", formatWithType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(12, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(manager, key);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 13: decrypts the key used by formatWith2.
     */
    private static String decryptString2(final Object encoded, final int key) {
        LinkageCell linkage = LinkageCell.cells.get(13);
        if (linkage == null) {
            try {
                linkage = LinkageCell.keep(
                        13,
                        LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "",
                                decryptType()),
                        null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(13, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encoded, (int) key);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 14: returns the table value for row and column as Object; execute casts it to Account,
     * and it is called only after hasConfirm returned true for the same pair.
     */
    private static Object getConfirm(final Object table, final Object row, final Object column) {
        LinkageCell linkage = LinkageCell.cells.get(14);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                14,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", bootstrapCallSiteType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(14, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(table, row, column);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 15: removes the cell for row and column; execute ignores the returned value because it
     * already holds the account.
     */
    private static Object removeConfirm(final Object table, final Object row, final Object column) {
        LinkageCell linkage = LinkageCell.cells.get(15);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                15,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", bootstrapCallSiteType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(15, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(table, row, column);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 16: passes the account and the boxed id to the linked void target; the explicit Integer
     * cast keeps the call type equal to setAccountType().
     */
    private static void setAccount(final Object account, final Integer id) {
        LinkageCell linkage = LinkageCell.cells.get(16);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                16,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", setAccountType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(16, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(account, (Integer) id);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Second parameter is the boxed Integer, not int, matching the id type execute receives.
     */
    private static MethodType setAccountType() {
        final Class[] parameters = { Object.class, Integer.class };
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 17: passes a list and a value to a target returning boolean.
     */
    private static boolean listContains(final Object list, final Object value) {
        LinkageCell linkage = LinkageCell.cells.get(17);
        if (linkage == null) {
            try {
                linkage = LinkageCell.keep(
                        17,
                        LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                "", listContainsType(), (int) (1L ^ 0L),
                                "", "", ""),
                        null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(17, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, value);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Two Object parameters; the List from accounts is passed as Object.
     */
    private static MethodType listContainsType() {
        final Class[] parameters = { Object.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Slot 18: gets a List from the manager; its result feeds listContains.
     */
    private static List accounts(final Object manager) {
        LinkageCell linkage = LinkageCell.cells.get(18);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                18,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", accountsType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(18, null, failure);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(manager);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Object parameter, so the Manager is passed without a more specific type.
     */
    private static MethodType accountsType() {
        final Class[] parameters = { Object.class };
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 19: Manager used only to fetch the account list.
     */
    private static Manager managerForAccounts() {
        LinkageCell linkage = LinkageCell.cells.get(19);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                19,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", managerType(), (int) (0L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(19, null, failure);
            }
        }
        try {
            return (Manager) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 20: peer id for the success reply.
     */
    private static int idOfLast(final Object id) {
        LinkageCell linkage = LinkageCell.cells.get(20);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                20,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", objectToIntType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(20, null, failure);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(id);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 21: Manager for the success reply text.
     */
    private static Manager managerLast() {
        LinkageCell linkage = LinkageCell.cells.get(21);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                21,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", managerType(), (int) (0L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(21, null, failure);
            }
        }
        try {
            return (Manager) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 22: builds the base success text before the name replacement.
     */
    private static String formatWith3(final Object manager, final String key) {
        LinkageCell linkage = LinkageCell.cells.get(22);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                22,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", formatWithType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(22, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(manager, key);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 23: decrypts the key for formatWith3.
     */
    private static String decryptString3(final Object encoded, final int key) {
        LinkageCell linkage = LinkageCell.cells.get(23);
        if (linkage == null) {
            try {
                linkage = LinkageCell.keep(
                        23,
                        LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "",
                                decryptType()),
                        null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(23, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encoded, (int) key);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 24: sends the final success reply.
     */
    private static void send3(final int peerId, final String message) {
        LinkageCell linkage = LinkageCell.cells.get(24);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                24,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", sendType(), (int) (0L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(24, null, failure);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact((int) peerId, message);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 25: passes the text, a search target and a replacement to the linked target and returns
     * the String result.
     */
    private static String replace(final Object text, final CharSequence target,
            final CharSequence replacement) {
        LinkageCell linkage = LinkageCell.cells.get(25);
        if (linkage == null) {
            try {
                linkage = LinkageCell
                        .keep(
                                25,
                                LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                        "", replaceType(), (int) (1L ^ 0L),
                                "", "", ""),
                                null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(25, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(text, target,
                    replacement);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * CharSequence parameters accept both the decoded target and the account name string.
     */
    private static MethodType replaceType() {
        final Class[] parameters = { Object.class, CharSequence.class, CharSequence.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 26: decrypts the search target whose occurrences are replaced with the account name.
     */
    private static String decryptString4(final Object encoded, final int key) {
        LinkageCell linkage = LinkageCell.cells.get(26);
        if (linkage == null) {
            try {
                linkage = LinkageCell.keep(
                        26,
                        LinkageCell.site(decryptHandle(), MethodHandles.lookup(), "",
                                decryptType()),
                        null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(26, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(encoded, (int) key);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Slot 27: gets a String from the account; it is the replacement text in the success reply.
     */
    private static String nameOf(final Object account) {
        LinkageCell linkage = LinkageCell.cells.get(27);
        if (linkage == null) {
            try {
                linkage = LinkageCell.keep(
                        27,
                        LinkageCell.site(externalBootstrapHandle(), MethodHandles.lookup(),
                                "", nameOfType(), (int) (1L ^ 0L),
                                "", "", ""),
                        null);
            } catch (final LinkageError failure) {
                linkage = LinkageCell.keep(27, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(account);
        } catch (final Throwable thrown) {
            throw LinkageCell.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Single Object parameter with String result.
     */
    private static MethodType nameOfType() {
        final Class[] parameters = { Object.class };
        return MethodType.methodType(String.class, parameters);
    }

    // Caches each resolved call site (or its linkage failure) once per slot.
    private static final class LinkageCell {
        /**
         * One slot per helper, indices 0 to 27; a slot stays null until its first link attempt,
         * successful or not.
         */
        static final AtomicReferenceArray<LinkageCell> cells;
        /**
         * Exactly one of value and error is set by every keep call in this class; error wins in
         * get.
         */
        final Object value;
        final LinkageError error;

        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new cell only if the slot is still empty, then returns whatever the slot holds.
         */
        static LinkageCell keep(final int index, final Object value,
                final LinkageError failure) {
            // When two threads link the same slot at once, the first compareAndSet wins and the
            // other thread's result is dropped, so both go on to use one shared cell.
            cells.compareAndSet(index, null, new LinkageCell(value, failure));
            return cells.get(index);
        }

        /**
         * A failed link is rethrown on every use instead of being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls a bootstrap with its full argument list and checks the result before it is cached.
         */
        static Object site(final MethodHandle handle, final Object... parameters) {
            try {
                final Object invokeWithArguments = handle.invokeWithArguments(parameters);
                // A bootstrap returning something other than a CallSite fails linking at once
                // rather than at the later cast.
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // parameters[2] is the requested MethodType, since the list is (lookup, name,
                // type, ...); for confirms it is tablesType(), so a target with any other
                // signature is rejected here.
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(parameters[(int) (2L
                        ^ 0L)])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (final Error ex) {
                throw ex;
            } catch (final Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Runs a bootstrap that must take a Lookup first and returns its result passed through an
         * identity handle for the Class in parameters[2].
         */
        static Object constant(final MethodHandle handle, final Object... parameters) {
            try {
                // Fewer than two parameters, or a first parameter that is not exactly
                // MethodHandles.Lookup, is refused before the handle is invoked.
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType((int) (0L ^ 0L)) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle's invoke converts the bootstrap result to the requested
                // class, so a value of the wrong type fails with an exception instead of being
                // returned.
                return MethodHandles
                        .identity((Class) parameters[(int) (2L ^ 0L)])
                        .invoke(handle.invokeWithArguments(parameters));
            } catch (final Error ex) {
                throw ex;
            } catch (final Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Converts a reflective lookup exception into a LinkageError so it can be cached in a cell
         * and rethrown by get.
         */
        static LinkageError failure(final ReflectiveOperationException failure) {
            // An existing LinkageError cause is returned as is, without a new wrapper.
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(failure.getMessage());
            }
            // Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception; with a cause, the cause is kept instead.
            linkage.initCause((failure.getCause() != null) ? failure.getCause() : failure);
            return linkage;
        }

        /**
         * The cast to the type variable is erased, so the original Throwable, checked or not, is
         * rethrown unchanged; the declared return type lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            // Size 28 matches slots 0 through 27, each used by exactly one helper above.
            cells = new AtomicReferenceArray<LinkageCell>(28);
        }
    }
}
