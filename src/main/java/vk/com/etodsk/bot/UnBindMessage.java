/*
 * Handles a chat command that detaches an account: execute picks one of eight replies from the
 * argument count and a chain of checks on the account found by the first argument, and only the
 * release path also changes the account and a list before replying. Every outside operation,
 * including text decoding, lookups, updates and sending, runs through a private static helper that
 * links a method-handle call site on first use and caches it in one of 72 shared cells inside
 * CallSiteLinkage. Most helpers link through a static bootstrap method of Listener$1$Logination;
 * the fifteen decode helpers link through a static method of this class. A linking failure is
 * stored in its cell and rethrown on every later call, and exceptions thrown by the linked targets
 * reach the caller of execute unchanged.
 */
package vk.com.etodsk.bot;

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
 * Instances hold no state of their own: every helper is static, so all instances share one set of
 * linked call sites, and a site linked during one execute call is reused by every later call on
 * any instance.
 */
public class UnBindMessage implements MessageHandler {
    public static boolean $assertionsDisabled$;

    /**
     * Construction stores nothing; whichever value the flag read below yields, the constructor
     * finishes with the object unchanged.
     */
    public UnBindMessage() {
        // Unboxes the Boolean returned by ReflectiveAccess.getStaticValue, so a null result throws
        // NullPointerException here and construction fails.
        boolean guard = (Boolean) ReflectiveAccess.getStaticValue(-545389731);
        if (!guard) {
            return;
        }
    }

    /**
     * Entry point for the command: peerId decides where the reply goes and also feeds the
     * ownership and membership checks, and args holds the command words, of which only args[0] is
     * ever read. Each reply is built the same way: decode a text, pass it with a Manager through a
     * text helper, in most replies substitute a word for a decoded token, then send the result to
     * an int derived from peerId.
     */
    @Override
    public void execute(Integer peerId, String[] args) {
        // runtime flag read once and checked around every step
        boolean guard = (Boolean) ReflectiveAccess.getStaticValue(-545389731);
        // Both operands are the same, so the body runs only when the flag is false; when it is
        // true, execute returns without linking anything or sending a reply.
        if (!guard && !guard) {
            // No arguments selects the one reply that needs no account lookup and inserts no word;
            // any length of one or more takes the else branch. A null args array throws
            // NullPointerException at this check.
            if (args.length == 0 && !guard) {
                if (guard || guard) {
                    return;
                }
                // The peer is computed before the manager and the text, so a failure linking
                // emptyPeer stops the branch before any decoding is attempted.
                int peer = emptyPeer(peerId);
                Manager manager = emptyManager();
                char[] chars = ""
                        .toCharArray();
                chars[17] ^= 0x3fc1;
                // Innermost first: the result of StringCipher.decode goes with a second int to
                // emptyDecode, which yields the String; emptyText combines it with the Manager and
                // emptySend delivers the result. The first key packs its left operand into the
                // upper 16 bits and the hex literal into the lower 16.
                emptySend(peer, emptyText(manager, emptyDecode(StringCipher.decode(chars, 25699 << 16 | 0x5aea), -1729398637)));
                if (guard || guard) {
                    return;
                }
                if (guard) {
                    throw null;
                }
            } else {
                if (guard) {
                    return;
                }
                // The index expression XORs a value with itself, which is always 0, so the lookup
                // uses args[0] and any further words are ignored. findAccount receives the word
                // exactly as typed, with no trimming or case change here.
                Account account = findAccount(args[(int) ((long) 1847122964 ^ 1847122964)]);
                if (guard || guard) {
                    return;
                }
                // A null from findAccount selects the missing reply, and no account is touched.
                if (account == null) {
                    if (guard || guard) {
                        return;
                    }
                    // Same construction as the empty reply plus a replacement step, so the decoded
                    // text can carry the word the user typed.
                    int peer = missingPeer(peerId);
                    Manager manager = missingManager();
                    char[] chars = ""
                            .toCharArray();
                    chars[10] ^= 0x7fca;
                    String text = missingText(manager, missingDecode(StringCipher.decode(chars, 240 << 16 | 0x6017), -700899829));
                    char[] tokenChars = "".toCharArray();
                    tokenChars[0] ^= 0x2f4a;
                    // missingReplace gets the text, the decoded token as the target and args[0]
                    // (index again x ^ x = 0) as the replacement; its result, not the unreplaced
                    // text, is what missingSend delivers.
                    missingSend(peer,
                            missingReplace(text, missingTokenDecode(StringCipher.decode(tokenChars, 31661 << 16 | 0x4f21), -1927457844),
                            args[(int) ((long) -1587169025 ^ -1587169025)]));
                    if (guard || guard) {
                        return;
                    }
                    if (guard) {
                        throw null;
                    }
                } else {
                    if (guard) {
                        return;
                    }
                    // Ownership check: the int from accountUserId(account) must equal the int from
                    // senderUserId(peerId). Any difference sends the foreign reply and ends
                    // execute before permission, membership or state are looked at.
                    if (accountUserId(account) != senderUserId(peerId) && !guard) {
                        if (!guard && !guard) {
                            // Foreign reply, built like the missing reply and echoing args[0] in
                            // place of the decoded token.
                            int peer = foreignPeer(peerId);
                            Manager manager = foreignManager();
                            char[] chars = ""
                                    .toCharArray();
                            chars[24] ^= 0x6864;
                            String text = foreignText(manager, foreignDecode(StringCipher.decode(chars, 24131 << 16 | 0x2578), 1851960897));
                            char[] tokenChars = "".toCharArray();
                            tokenChars[2] ^= 0x342;
                            foreignSend(peer,
                                    foreignReplace(text, foreignTokenDecode(StringCipher.decode(tokenChars, 30674 << 16 | 0x21cb), 1987546597),
                                    args[(int) ((long) 1512077095 ^ 1512077095)]));
                            if (!guard && !guard) {
                                return;
                            }
                        }
                        // Reached only if the inner block is skipped; together with the return
                        // above, this branch always ends execute, so an account whose ids differ
                        // never reaches the later checks.
                        return;
                    }
                    if (guard) {
                        return;
                    }
                    // Second check, run only when the ids matched: a false from accountAllowed
                    // sends the disallowed reply and nothing later runs.
                    if (!accountAllowed(account) && !guard) {
                        if (guard || guard) {
                            return;
                        }
                        // Disallowed reply, echoing args[0]; the account is not changed on this
                        // path.
                        int peer = disallowedPeer(peerId);
                        Manager manager = disallowedManager();
                        char[] chars = ""
                                .toCharArray();
                        chars[2] ^= 0x453b;
                        String text = disallowedText(manager, disallowedDecode(StringCipher.decode(chars, 27079 << 16 | 0x56ae), -1335921437));
                        char[] tokenChars = "".toCharArray();
                        tokenChars[0] ^= 0x4a06;
                        disallowedSend(peer,
                                disallowedReplace(text, disallowedTokenDecode(StringCipher.decode(tokenChars, 696 << 16 | 0x6f8), 1614400688),
                                args[(int) ((long) -713564605 ^ -713564605)]));
                        if (guard || guard) {
                            return;
                        }
                        if (guard) {
                            throw null;
                        }
                    } else {
                        if (guard) {
                            return;
                        }
                        // Membership check: lookupManager supplies the owner, managedIds the List,
                        // and idsContain tests whether the boxed peerId is in it. Arguments are
                        // evaluated innermost first, so a lookupManager failure surfaces before
                        // managedIds is linked or called.
                        if (!idsContain(managedIds(lookupManager()), peerId) && !guard) {
                            if (guard || guard) {
                                return;
                            }
                            // Unlisted reply for a peer that the list check rejected; it echoes
                            // args[0] like the other refusal replies.
                            int peer = unlistedPeer(peerId);
                            Manager manager = unlistedManager();
                            char[] chars = ""
                                    .toCharArray();
                            chars[4] ^= 0x12aa;
                            String text = unlistedText(manager, unlistedDecode(StringCipher.decode(chars, 13659 << 16 | 0x1e8), 1114836803));
                            char[] tokenChars = "".toCharArray();
                            tokenChars[3] ^= 0x3b2e;
                            unlistedSend(peer,
                                    unlistedReplace(text, unlistedTokenDecode(StringCipher.decode(tokenChars, 17011 << 16 | 0x248f), 2057477700),
                                    args[(int) ((long) 2023872857 ^ 2023872857)]));
                            if (guard || guard) {
                                return;
                            }
                            if (guard) {
                                throw null;
                            }
                        } else {
                            if (guard) {
                                return;
                            }
                            // Only after ownership, permission and membership all pass does
                            // accountLinked decide between the release path and the unlinked
                            // reply.
                            if (accountLinked(account) && !guard) {
                                if (guard || guard) {
                                    return;
                                }
                                // A linked account that accountReleasable rejects gets the locked
                                // reply and is left as it was.
                                if (!accountReleasable(account) && !guard) {
                                    if (!guard && !guard) {
                                        // Locked reply, echoing args[0]; as in the foreign branch,
                                        // the return after this block ends execute whichever way
                                        // the inner condition went.
                                        int peer = lockedPeer(peerId);
                                        Manager manager = lockedManager();
                                        char[] chars = ""
                                                .toCharArray();
                                        chars[18] ^= 0x7e21;
                                        String text = lockedText(manager, lockedDecode(StringCipher.decode(chars, 24423 << 16 | 0x5022), 354426715));
                                        char[] tokenChars = "".toCharArray();
                                        tokenChars[0] ^= 0x4d66;
                                        lockedSend(peer,
                                                lockedReplace(text, lockedTokenDecode(StringCipher.decode(tokenChars, 31664 << 16 | 0x61cc), 557570413),
                                                args[(int) ((long) 221733706 ^ 221733706)]));
                                        if (!guard && !guard) {
                                            return;
                                        }
                                    }
                                    return;
                                }
                                if (guard) {
                                    return;
                                }
                                // Release step one. The constant works out to -1: -1539687949 is
                                // the bitwise complement of 1539687948, and a value XOR its
                                // complement sets all 32 bits, so boxUserId(-1) is what
                                // setAccountUserId receives with the account.
                                setAccountUserId(account, boxUserId((int) ((long) -1539687949 ^ 1539687948)));
                                if (guard || guard) {
                                    return;
                                }
                                // Release step two, by the same arithmetic: -955504910 is the
                                // complement of 955504909, so boxRemovedId also gets -1 and
                                // idsRemove is called with that boxed -1 and the List from
                                // removalIds. If this step throws, the change from step one stays
                                // and no reply is sent.
                                idsRemove(removalIds(removalManager()), boxRemovedId((int) ((long) 955504909 ^ -955504910)));
                                if (guard || guard) {
                                    return;
                                }
                                // The released reply is built only after both updates returned, so
                                // it is never sent for a release that failed part way.
                                int peer = releasedPeer(peerId);
                                Manager manager = releasedManager();
                                char[] chars = ""
                                        .toCharArray();
                                chars[9] ^= 0x2caa;
                                String text = releasedText(manager, releasedDecode(StringCipher.decode(chars, 22204 << 16 | 0x5f3a), 74134448));
                                char[] tokenChars = "".toCharArray();
                                tokenChars[1] ^= 0x1f72;
                                // Unlike every other reply, the token is replaced with
                                // accountName(account) rather than args[0], so the message carries
                                // the String the account helper returns instead of the word the
                                // user typed.
                                releasedSend(peer,
                                        releasedReplace(text, releasedTokenDecode(StringCipher.decode(tokenChars, 1746 << 16 | 0x2da1), -693042800), accountName(account)));
                                if (guard || guard) {
                                    return;
                                }
                                if (guard) {
                                    throw null;
                                }
                            } else {
                                if (guard) {
                                    return;
                                }
                                // Unlinked reply for an account that passed every check but for
                                // which accountLinked returned false; it echoes args[0] and
                                // changes nothing.
                                int peer = unlinkedPeer(peerId);
                                Manager manager = unlinkedManager();
                                char[] chars = ""
                                        .toCharArray();
                                chars[5] ^= 0x457c;
                                String text = unlinkedText(manager, unlinkedDecode(StringCipher.decode(chars, 16305 << 16 | 0x4dea), -1697406930));
                                char[] tokenChars = "".toCharArray();
                                tokenChars[3] ^= 0x6efe;
                                unlinkedSend(peer,
                                        unlinkedReplace(text, unlinkedTokenDecode(StringCipher.decode(tokenChars, 5790 << 16 | 0x7174), -159538755),
                                        args[(int) ((long) -2095577280 ^ -2095577280)]));
                                if (guard) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // Inside this block the flag is false, so this return runs once any branch completes
            // without returning earlier.
            if (!guard) {
                return;
            }
        }
    }

    // Resolves a method by its base-32 id and binds it as a constant call site of the requested type
    private static Object bootstrap(Object lookup, Object name, Object type) {
        // The name argument is read as a base-32 number, so "10" becomes 32 and "v" becomes 31,
        // and ReflectiveAccess.findMethod turns that number into the reflected Method to bind. A
        // name that is not valid base-32 throws NumberFormatException, which no catch here
        // handles.
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // unreflect gives a handle with the method's own type, and asType adapts it to the
            // requested MethodType, boxing or casting where allowed; an impossible adaptation
            // throws WrongMethodTypeException. A ConstantCallSite never changes target, so the
            // binding is fixed for the life of the site.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectiveAccess.findMethod(Integer.valueOf((String) name, 32)))
                    .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // Both checked failures become BootstrapMethodError, a LinkageError, so a caller that
            // catches LinkageError, as each helper here does, treats them as linking failures.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Cell 0. On first use it calls the Listener$1$Logination bootstrap with this class's lookup,
     * the requested (Object)int type and further constants, then stores the CallSite; later calls
     * read the cell and invoke its target directly. A LinkageError during linking is stored
     * instead, and this and every later call throws it again without retrying.
     */
    private static int emptyPeer(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        // Null only until some thread stores a result; two threads may both link, but keep lets
        // only the first stored record win and both use it.
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToIntType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                // Only LinkageError is cached; any other Error escapes uncached, leaving the cell
                // null so the next call tries again.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type; site has already checked that the target's type
            // equals (Object)int, and the cast and argument here match it, so this call cannot
            // fail with WrongMethodTypeException.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping; the throw keyword lets this catch block end without a return value,
            // although pass itself never returns normally.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves and caches, in cell 1, a static method handle on Listener$1$Logination of seven
     * Object parameters returning Object, the bootstrap for every helper outside the decode group.
     * A failed lookup is cached here and rethrown from each helper that needs it, and each such
     * helper then caches the same error in its own cell as well.
     */
    private static MethodHandle listenerBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", listenerBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure maps, for example, a NoSuchMethodException to a NoSuchMethodError, so
                // this cell and the helpers' LinkageError handlers treat it like any other linking
                // failure.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the seven values each listener-linked helper hands to site: the lookup, a String,
     * the requested MethodType, an int that invokeWithArguments boxes, and three more Strings.
     */
    private static MethodType listenerBootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
                Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (Object)int, requested by every helper that maps peerId or an account to an int, such as
     * emptyPeer, accountUserId and senderUserId.
     */
    private static MethodType objectToIntType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 2: a no-argument site returning Manager, used once per empty reply. The Manager is not
     * stored by this class; each call invokes the target again.
     */
    private static Manager emptyManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", managerGetterType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * ()Manager, shared by every reply manager helper as well as lookupManager and removalManager.
     */
    private static MethodType managerGetterType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Manager.class, parameters);
    }

    /**
     * Cell 3: a void site of type (int, String), the last call of the empty branch; the statement
     * form of invokeExact has a void result, which matches the linked type exactly.
     */
    private static void emptySend(int peer, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", intStringToVoidType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(peer, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (int, String)void, the shape of every send helper, which receive the int from a peer helper
     * and the finished text.
     */
    private static MethodType intStringToVoidType() {
        Class<?>[] parameters = {int.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 4: combines the Manager from execute, passed as Object, with the decoded String and
     * returns the String that emptySend delivers.
     */
    private static String emptyText(Object target, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectStringToStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (Object, String)String, shared by all text helpers; the Manager travels as Object so it fits
     * the first parameter exactly.
     */
    private static MethodType objectStringToStringType() {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 5: unlike the listener-linked helpers, links through localBootstrap with only three
     * values, the lookup, a String and the (Object, int)String type, so a static method of this
     * class builds the site.
     */
    private static String emptyDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6 caches a static method handle on this class of type (Object, Object, Object)Object,
     * the bootstrap for all fifteen decode helpers. Failures are mapped and cached exactly as in
     * listenerBootstrap.
     */
    private static MethodHandle localBootstrap() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(UnBindMessage.class, "", localBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Three Object parameters and an Object result, the same shape as bootstrap's declared
     * signature.
     */
    private static MethodType localBootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (Object, int)String, requested by every decode helper: the Object is the value
     * StringCipher.decode returned and the int is the second key written in execute.
     */
    private static MethodType objectIntToStringType() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 7: a (String)Account site given args[0] as typed; execute treats a null result as an
     * unknown account.
     */
    private static Account findAccount(String name) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", stringToAccountType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (Account) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (String)Account, requested only by findAccount.
     */
    private static MethodType stringToAccountType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(Account.class, parameters);
    }

    /**
     * Cell 8: the same (Object)int shape as emptyPeer but its own cell and its own linked site, so
     * it is linked independently even though it also receives peerId.
     */
    private static int missingPeer(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToIntType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9: Manager for the missing reply, linked separately from every other manager helper.
     */
    private static Manager missingManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", managerGetterType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10: turns the Manager and the decoded missing text into the template that
     * missingReplace then fills.
     */
    private static String missingText(Object target, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectStringToStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 11: decodes the main text of the missing reply through the locally bootstrapped site.
     */
    private static String missingDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 12: sends the filled text to the int from missingPeer; runs only after the replacement
     * returned.
     */
    private static void missingSend(int peer, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", intStringToVoidType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(peer, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 13: (Object, CharSequence, CharSequence)String; execute passes the text, the decoded
     * token and args[0], and sends whatever String comes back.
     */
    private static String missingReplace(Object text, CharSequence target, CharSequence replacement) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The text goes in as Object and the other two as CharSequence, so String arguments fit
     * without conversion while invokeExact still sees exactly the linked type.
     */
    private static MethodType replaceType() {
        Class<?>[] parameters = {Object.class, CharSequence.class, CharSequence.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 14: decodes the token that missingReplace looks for; it has its own cell, separate from
     * missingDecode, although both request the same type.
     */
    private static String missingTokenDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 15: maps the Account to the int compared in the ownership check.
     */
    private static int accountUserId(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToIntType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 16: maps peerId to the int that the account's value must equal; a mismatch ends execute
     * with the foreign reply.
     */
    private static int senderUserId(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToIntType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 17: destination int for the foreign reply, derived from peerId like every other peer
     * helper.
     */
    private static int foreignPeer(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToIntType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 18: Manager used only to build the foreign reply.
     */
    private static Manager foreignManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", managerGetterType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 19: builds the foreign template from that Manager and the decoded text.
     */
    private static String foreignText(Object target, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectStringToStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 20: decodes the foreign reply's main text.
     */
    private static String foreignDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 21: final call of the foreign branch, after which execute returns.
     */
    private static void foreignSend(int peer, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", intStringToVoidType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(peer, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 22: substitutes args[0] for the decoded foreign token.
     */
    private static String foreignReplace(Object text, CharSequence target, CharSequence replacement) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 23: decodes the token that foreignReplace searches for.
     */
    private static String foreignTokenDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 24: (Object)boolean site for the permission check; false leads to the disallowed reply.
     */
    private static boolean accountAllowed(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToBooleanType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (Object)boolean, shared by accountAllowed, accountLinked and accountReleasable; the check in
     * site requires the linked target to return a primitive boolean, not Boolean.
     */
    private static MethodType objectToBooleanType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 25: destination for the disallowed reply.
     */
    private static int disallowedPeer(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToIntType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 26: Manager for the disallowed reply.
     */
    private static Manager disallowedManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", managerGetterType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 27: combines that Manager with the decoded disallowed text.
     */
    private static String disallowedText(Object target, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectStringToStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 28: decodes the disallowed reply's main text.
     */
    private static String disallowedDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 29: sends the disallowed reply; the account is left untouched on this path.
     */
    private static void disallowedSend(int peer, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", intStringToVoidType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(peer, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 30: fills the disallowed template with args[0].
     */
    private static String disallowedReplace(Object text, CharSequence target, CharSequence replacement) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 31: decodes the disallowed token.
     */
    private static String disallowedTokenDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 32: (Object, Object)boolean site given the List from managedIds and the boxed peerId;
     * false leads to the unlisted reply.
     */
    private static boolean idsContain(Object list, Object element) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", twoObjectsToBooleanType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (Object, Object)boolean, requested by both idsContain and idsRemove.
     */
    private static MethodType twoObjectsToBooleanType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 33: returns the raw List consulted by the membership check; execute does not keep it
     * beyond that call.
     */
    private static List managedIds(Object owner) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToListType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (Object)List with the raw List type, shared by managedIds and removalIds.
     */
    private static MethodType objectToListType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 34: supplies the owner of the list for the membership check, through a site separate
     * from the reply managers.
     */
    private static Manager lookupManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", managerGetterType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 35: destination for the unlisted reply.
     */
    private static int unlistedPeer(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToIntType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 36: Manager for the unlisted reply.
     */
    private static Manager unlistedManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", managerGetterType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 37: builds the unlisted template.
     */
    private static String unlistedText(Object target, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectStringToStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 38: decodes the unlisted reply's main text.
     */
    private static String unlistedDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 39: sends the unlisted reply.
     */
    private static void unlistedSend(int peer, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", intStringToVoidType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(peer, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 40: fills the unlisted template with args[0].
     */
    private static String unlistedReplace(Object text, CharSequence target, CharSequence replacement) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 41: decodes the unlisted token.
     */
    private static String unlistedTokenDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 42: true sends execute down the releasable check and release path, false to the
     * unlinked reply.
     */
    private static boolean accountLinked(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToBooleanType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 43: consulted only for a linked account; false yields the locked reply and no change.
     */
    private static boolean accountReleasable(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToBooleanType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 44: destination for the locked reply.
     */
    private static int lockedPeer(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToIntType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 45: Manager for the locked reply.
     */
    private static Manager lockedManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", managerGetterType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 46: builds the locked template.
     */
    private static String lockedText(Object target, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectStringToStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 47: decodes the locked reply's main text.
     */
    private static String lockedDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 48: sends the locked reply, after which execute returns.
     */
    private static void lockedSend(int peer, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", intStringToVoidType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(peer, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 49: fills the locked template with args[0].
     */
    private static String lockedReplace(Object text, CharSequence target, CharSequence replacement) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(49,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 50: decodes the locked token.
     */
    private static String lockedTokenDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(50, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 51: (Object, Integer)void site; execute calls it once, in the release path, with the
     * account and the boxed -1 from boxUserId.
     */
    private static void setAccountUserId(Object account, Integer userId) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(51,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectIntegerToVoidType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(account, userId);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (Object, Integer)void; the Integer parameter means the int must be boxed first, which is why
     * boxUserId runs before this call.
     */
    private static MethodType objectIntegerToVoidType() {
        Class<?>[] parameters = {Object.class, Integer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 52: (int)Integer site turning the computed -1 into the Integer that setAccountUserId
     * requires.
     */
    private static Integer boxUserId(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(52,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", intToIntegerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (int)Integer, shared by boxUserId and boxRemovedId.
     */
    private static MethodType intToIntegerType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 53: given the List from removalIds and the boxed -1; execute ignores its boolean
     * result, so the release continues whether it returns true or false.
     */
    private static boolean idsRemove(Object list, Object element) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(53,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", twoObjectsToBooleanType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 54: supplies the List passed to idsRemove; it is linked separately from managedIds, so
     * the two sites are resolved independently.
     */
    private static List removalIds(Object owner) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(54,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToListType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 55: Manager handed to removalIds, fetched through its own site.
     */
    private static Manager removalManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(55,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", managerGetterType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(55, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 56: boxes the -1 passed to idsRemove, independently of boxUserId.
     */
    private static Integer boxRemovedId(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(56,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", intToIntegerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(56, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 57: destination for the released reply.
     */
    private static int releasedPeer(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(57,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToIntType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(57, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 58: Manager for the released reply.
     */
    private static Manager releasedManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(58,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", managerGetterType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(58, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 59: builds the released template.
     */
    private static String releasedText(Object target, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(59,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectStringToStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 60: decodes the released reply's main text.
     */
    private static String releasedDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(60, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 61: sends the released reply, the last call of the release path.
     */
    private static void releasedSend(int peer, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(61,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", intStringToVoidType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(61, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(peer, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 62: fills the released template, here with the String from accountName instead of
     * args[0].
     */
    private static String releasedReplace(Object text, CharSequence target, CharSequence replacement) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(62,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 63: decodes the released token.
     */
    private static String releasedTokenDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(63, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 64: (Object)String site giving the String inserted into the released reply; it is
     * called after both updates, so it is invoked on the account after setAccountUserId ran.
     */
    private static String accountName(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(64,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (Object)String, requested only by accountName.
     */
    private static MethodType objectToStringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 65: destination for the unlinked reply.
     */
    private static int unlinkedPeer(Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(65,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectToIntType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(65, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 66: Manager for the unlinked reply.
     */
    private static Manager unlinkedManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(66,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", managerGetterType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(66, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 67: builds the unlinked template.
     */
    private static String unlinkedText(Object target, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(67);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(67,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", objectStringToStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(67, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 68: decodes the unlinked reply's main text.
     */
    private static String unlinkedDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(68);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(68, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(68, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 69: sends the unlinked reply.
     */
    private static void unlinkedSend(int peer, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(69);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(69,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", intStringToVoidType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(69, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(peer, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 70: fills the unlinked template with args[0].
     */
    private static String unlinkedReplace(Object text, CharSequence target, CharSequence replacement) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(70);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(70,
                        CallSiteLinkage.site(listenerBootstrap(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(70, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 71: decodes the unlinked token; this is the highest index and fills the last of the 72
     * cells.
     */
    private static String unlinkedTokenDecode(Object encoded, int key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(71);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(71, CallSiteLinkage.site(localBootstrap(), MethodHandles.lookup(), "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(71, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Links each call site once and caches either the result or the linkage error per cell
    private static final class CallSiteLinkage {
        /**
         * One slot per helper, indexes 0 to 71, each written by exactly one helper through keep.
         * Slots start null and change at most once, because keep only replaces null, so a stored
         * success or failure lasts for the life of the class.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(72);
        /**
         * The linked CallSite or bootstrap MethodHandle; null whenever error is set.
         */
        final Object value;
        /**
         * The cached linking failure; when non-null, get rethrows it instead of returning value.
         */
        final LinkageError error;

        /**
         * Helpers pass exactly one outcome: either a value with a null error, or a null value with
         * an error.
         */
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the new record only if the slot is still null, then returns
         * whatever the slot holds. With two racing threads the loser's record is dropped and both
         * get the winner's, even if the loser had succeeded and the winner had failed.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same LinkageError instance on every call, so a failed link is never retried
         * and its stack trace points at the first attempt.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap with the given values and checks the result. arguments[2] must be the
         * requested MethodType; for emptyPeer that is (Object)int, and a CallSite whose target has
         * any other type, even (Object)Integer, is rejected.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A bootstrap returning anything but a CallSite, null included, fails here; the
                // ClassCastException is wrapped below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Exact equality rather than convertibility is required, so the helpers' later
                // invokeExact calls cannot fail on type.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Every other Throwable, including the two checks above and any exception from the
                // bootstrap, is wrapped in BootstrapMethodError, which the helpers cache.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap and returns its result converted to the Class given as arguments[2],
         * rather than checking for a CallSite.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; otherwise
                // BootstrapMethodError is thrown before it runs.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for that Class, called with invoke, adapts the result: a
                // Boolean for boolean.class is unboxed and then boxed again as the Object return,
                // while an object of the wrong class throws ClassCastException, which the catch
                // below wraps.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective failure into a LinkageError so it can be cached. A cause that is
         * already a LinkageError is returned as is; otherwise the checks below pick the kind, with
         * IncompatibleClassChangeError for any exception they do not name.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            // The checks are separate ifs, but the three exception classes are unrelated
            // subclasses of ReflectiveOperationException, so at most one replaces the default.
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Example: a NoSuchMethodException with no cause yields a NoSuchMethodError with the
            // same message whose cause is that exception; with a cause that is not a LinkageError,
            // that cause is attached instead.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without wrapping or declaring it: T is erased, so the cast is
         * unchecked at run time and a checked exception passes straight through. The declared
         * RuntimeException return lets callers write throw pass(t), although it never returns
         * normally.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
