/*
 * Turns a password into a hashed string, using a hash function picked by name when the object is
 * built, and reports whether one was picked. The constructor normalizes the name and switches on
 * an int index computed from it. It sets the field only when the name also equals a string decoded
 * for that branch. toHash then passes the password through newHasher, putString, computeHash and
 * hashToHex, in that order. The private helpers either build MethodTypes or fetch a handle or call
 * site once and cache it in the nested Linkage table, which all instances share. A flag read from
 * MemberTable is checked first by the constructor, toHash and hasEnable, and skips this work when
 * set.
 */
package vk.com.etodsk.auth;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Instances carry only the chosen function; all linkage state lives in static cells and is shared
 * by every instance and thread.
 */
public class HashManager {


    /**
     * Set only inside a matching constructor branch; when no branch matches it stays null.
     */
    private HashFunction hashFunction;

    /**
     * Builds the manager by name; an unknown name is not an error, and the object is simply left
     * without a function.
     */
    public HashManager(String nameHashFunction){
        // общий флаг из таблицы значений; при true объект остаётся без хеш-функции
        boolean inactive = (Boolean) MemberTable.staticValue(818990565);
        if (inactive) {
            return;
        }
        // The normalized name feeds both the switch index and the match check, so both see the
        // same text.
        String name = normalize(nameHashFunction);
        // функция выбирается только если имя совпало с расшифрованной строкой для своей ветки
        switch (caseIndex(name)) {
            // The switch only narrows to a branch, and the match check must also pass. Two names
            // that give the same index therefore cannot select the wrong function.
            case -1850268089: {
                char[] cs = "\u77cc\ub6c5\u45dc\u891a\u5783\u2fc9".toCharArray();
                // One char of the array is XORed before decoding, so the literal alone is not the
                // input that StringCipher.decode receives.
                cs[3] ^= 0x5ecf;
                // The key for StringCipher.decode is one int, with the first number shifted into
                // the high 16 bits and the hex constant in the low 16 bits. The result then goes
                // through decodeSegment with its seed before matches compares it to the name.
                if (matches(name, decodeSegment(StringCipher.decode(cs, 30461 << 16 | 0x7796), 987410239))) {
                    // Reached only on a match; createHashFunction links its cell, 6, the first
                    // time it runs.
                    hashFunction = createHashFunction();
                }
                break;
            }
            // Same scheme as the first branch, but with its own cells: decodeSecond uses 8,
            // matchesSecond 7 and createSecondFunction 9.
            case 76158: {
                char[] cs = "\u3df0\u4a17\u9c22".toCharArray();
                cs[0] ^= 0x412e;
                if (matchesSecond(name, decodeSecond(StringCipher.decode(cs, 249 << 16 | 0x31ab), -1486748272))) {
                    hashFunction = createSecondFunction();
                }
                break;
            }
            // Same scheme again, through decodeThird, matchesThird and createThirdFunction with
            // cells 11, 10 and 12.
            case 64384787: {
                char[] cs = "\u7c0b\ub4a4\uad5f\u9959\u47e9".toCharArray();
                cs[2] ^= 0x7e78;
                if (matchesThird(name, decodeThird(StringCipher.decode(cs, 19018 << 16 | 0x1537), 1609355331))) {
                    hashFunction = createThirdFunction();
                }
                break;
            }
            // Indexes outside the three cases leave the field null without any decoding.
            default:
                break;
        }
    }

    /**
     * Hashes the password by chaining four linked calls, each taking the previous result: a hasher
     * from the function, the password added with a charset read from MemberTable, the computed
     * hash, then its string form.
     */
    public String toHash(String password) {
        boolean inactive = (Boolean) MemberTable.staticValue(818990565);
        if (inactive) {
            // With the shared flag set, callers get null instead of a string, so they must handle
            // null.
            return null;
        }
        // The function is read through MemberTable.fieldValue for this object. When that yields
        // null, the password comes back unchanged, not hashed.
        if ((HashFunction) MemberTable.fieldValue(this, -1409036828) == null) {
            return password;
        } else
            return hashToHex(computeHash(putString(newHasher((HashFunction) MemberTable.fieldValue(this, -1409036828)),
                    password, (Charset) MemberTable.staticValue(1965477343))));
    }

    /**
     * @return true, если хеш-функция задана
     */
    public boolean hasEnable(){
        boolean inactive = (Boolean) MemberTable.staticValue(818990565);
        if (inactive) {
            // With the shared flag set the answer is true without looking at any function.
            return true;
        }
        if ((HashFunction) MemberTable.fieldValue(this, -1409036828) != null) {
            // Two numbers that differ only in the lowest bit XOR to 1: 786374175 ^ 786374174 = 1,
            // and 1 != 0 gives true.
            return (int) ((long) 786374175 ^ 786374174) != 0;
        } else {
            // A number XORed with itself is 0, so this branch yields false.
            return (int) ((long) 1401008719 ^ 1401008719) != 0;
        }
    }

    /**
     * Bootstrap: связывает вызов с методом из таблицы по номеру, записанному в имени в 32-ричной системе.
     */
    private static Object uO(Object lookup, Object encodedId, Object type) {
        try {
            // The lookup is applied to the method from MemberTable and adapted to the requested
            // type; for example, a name of "1v" parses to 1*32+31 = 63. A ConstantCallSite means
            // the target never changes after linking.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup)
                    .unreflect(MemberTable.method(Integer.valueOf((String) encodedId, 32).intValue()))
                    .asType((MethodType) type));
        } catch (ReflectiveOperationException e) {
            // BootstrapMethodError is an Error, so Linkage.site rethrows it unchanged and the
            // calling helper stores it in its cell.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Links cell 0 on the first call and then invokes its target; each caching helper below
     * follows this same pattern with its own cell.
     */
    private static String normalize(Object something){
        // An empty cell means nothing has been linked yet; a filled cell holds either the call
        // site or the error from a failed attempt.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The arguments are the lookup, a name, the expected MethodType and further
                // constants, passed in that order to the handle from bootstrapHandle. site checks
                // the target type against the third of them.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u200f\u2008\u200d\u200c\u2001\u2002\u2006\u200c\u200a\u2007", stringFromObjectType(), 1,
                        "\u0b27\u0b2c\u0b3b\u0b2c\u0b63\u0b21\u0b2c\u0b23\u0b2a\u0b63\u0b1e\u0b39\u0b3f\u0b24\u0b23\u0b2a",
                        "\u0bc5\u0bde\u0be4\u0bc1\u0bc1\u0bd4\u0bc3\u0bf2\u0bd0\u0bc2\u0bd4",
                        "\u209c\u209d\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20e7\u20c0\u20c6\u20dd\u20da\u20d3\u208f"),
                        null);
            } catch (LinkageError error) {
                // Storing the error makes the failure permanent: every later call gets the same
                // LinkageError from get, without retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to equal the target type, here
            // (Object)String. That is why the argument is declared Object and the result is cast
            // to String exactly.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(something);
        } catch (Throwable thrown) {
            // pass rethrows any Throwable, checked or not, without wrapping; the throw keyword
            // only satisfies the compiler, since pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up the static method _____2 on Listener$1$Logination once and caches the handle in
     * cell 1 for every helper that links through it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(Listener$1$Logination.class, "_____2", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A failed lookup is turned into the matching LinkageError by failure, so a
                // missing method is kept in the cell as NoSuchMethodError.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // After a failed lookup, this rethrows the stored error on each call.
        return (MethodHandle) linked.get();
    }

    /**
     * findStatic needs this exact shape, seven Object parameters and an Object result; any
     * mismatch with the target method makes the lookup fail.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
                Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * These MethodType helpers must match the casts at each invokeExact, because site compares the
     * call site's target type with the type passed in.
     */
    private static MethodType stringFromObjectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Links cell 2 and returns the index the constructor switches on; the primitive int result
     * must match intFromObjectType exactly.
     */
    private static int caseIndex(Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u200e\u2009\u200d\u2005\u2004\u200b\u2001\u2005\u2009\u2006", intFromObjectType(), 1,
                        "\u0b27\u0b2c\u0b3b\u0b2c\u0b63\u0b21\u0b2c\u0b23\u0b2a\u0b63\u0b1e\u0b39\u0b3f\u0b24\u0b23\u0b2a",
                        "\u0bd9\u0bd0\u0bc2\u0bd9\u0bf2\u0bde\u0bd5\u0bd4", "\u209c\u209d\u20fd"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType intFromObjectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Links cell 3 and returns the boolean that decides whether the first branch sets the
     * function.
     */
    private static boolean matches(Object x, Object x2) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u2009\u2005\u2002\u2005\u200f\u2004\u2002\u2004\u2001\u200f", booleanFromTwoObjectsType(), 1,
                        "\u0b27\u0b2c\u0b3b\u0b2c\u0b63\u0b21\u0b2c\u0b23\u0b2a\u0b63\u0b1e\u0b39\u0b3f\u0b24\u0b23\u0b2a",
                        "\u0bd4\u0bc0\u0bc4\u0bd0\u0bdd\u0bc2",
                        "\u209c\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20fb\u20d6\u20de\u20d1\u20d7\u20c0\u208f\u209d\u20ee"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(x, x2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType booleanFromTwoObjectsType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Unlike most helpers, this links through reflectiveBootstrapHandle, so uO resolves the target
     * through MemberTable. The seed stays a primitive int to match stringFromObjectAndIntType.
     */
    private static String decodeSegment(Object size, int seed){
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(reflectiveBootstrapHandle(), MethodHandles.lookup(), "geljbq",
                        stringFromObjectAndIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches a handle to uO in cell 5; uO's three Object parameters must keep matching
     * reflectiveBootstrapType, or the lookup fails with NoSuchMethodError.
     */
    private static MethodHandle reflectiveBootstrapHandle() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        MethodHandles.lookup().findStatic(HashManager.class, "uO", reflectiveBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(5, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType reflectiveBootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringFromObjectAndIntType() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Takes no arguments and returns the function from the cell-6 call site, whose type has no
     * parameters.
     */
    private static HashFunction createHashFunction(){
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u200b\u2001\u2002\u2008\u2006\u200c\u2008\u200d\u2007\u2006", hashFunctionType(), 0,
                        "\u0b2e\u0b22\u0b20\u0b63\u0b2a\u0b22\u0b22\u0b2a\u0b21\u0b28\u0b63\u0b2e\u0b22\u0b20\u0b20\u0b22\u0b23\u0b63\u0b25\u0b2c\u0b3e\u0b25\u0b63\u0b05\u0b2c\u0b3e\u0b25\u0b24\u0b23\u0b2a",
                        "\u0bc2\u0bd9\u0bd0\u0b83\u0b84\u0b87",
                        "\u209c\u209d\u20f8\u20d7\u20db\u20d9\u209b\u20d3\u20db\u20db\u20d3\u20d8\u20d1\u209b\u20d7\u20db\u20d9\u20d9\u20db\u20da\u209b\u20dc\u20d5\u20c7\u20dc\u209b\u20fc\u20d5\u20c7\u20dc\u20f2\u20c1\u20da\u20d7\u20c0\u20dd\u20db\u20da\u208f"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (HashFunction) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType hashFunctionType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(HashFunction.class, parameters);
    }

    /**
     * Same shape as matches but with its own cell, 7, so linking or failure here does not affect
     * the first branch.
     */
    private static boolean matchesSecond(Object x, Object x2) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u2007\u2008\u2001\u2006\u200c\u200b\u200d\u200a\u2000\u2001", booleanFromTwoObjectsType(), 1,
                        "\u0b27\u0b2c\u0b3b\u0b2c\u0b63\u0b21\u0b2c\u0b23\u0b2a\u0b63\u0b1e\u0b39\u0b3f\u0b24\u0b23\u0b2a",
                        "\u0bd4\u0bc0\u0bc4\u0bd0\u0bdd\u0bc2",
                        "\u209c\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20fb\u20d6\u20de\u20d1\u20d7\u20c0\u208f\u209d\u20ee"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(x, x2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses the same name and type as decodeSegment, yet links separately in cell 8.
     */
    private static String decodeSecond(Object size, int seed){
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(reflectiveBootstrapHandle(), MethodHandles.lookup(), "geljbq",
                        stringFromObjectAndIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns the second branch's function from cell 9; it is called only after matchesSecond
     * succeeds.
     */
    private static HashFunction createSecondFunction(){
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u2004\u2001\u200b\u200b\u200c\u2005\u2006\u2007\u2009\u2008", hashFunctionType(), 0,
                        "\u0b2e\u0b22\u0b20\u0b63\u0b2a\u0b22\u0b22\u0b2a\u0b21\u0b28\u0b63\u0b2e\u0b22\u0b20\u0b20\u0b22\u0b23\u0b63\u0b25\u0b2c\u0b3e\u0b25\u0b63\u0b05\u0b2c\u0b3e\u0b25\u0b24\u0b23\u0b2a",
                        "\u0bdc\u0bd5\u0b84",
                        "\u209c\u209d\u20f8\u20d7\u20db\u20d9\u209b\u20d3\u20db\u20db\u20d3\u20d8\u20d1\u209b\u20d7\u20db\u20d9\u20d9\u20db\u20da\u209b\u20dc\u20d5\u20c7\u20dc\u209b\u20fc\u20d5\u20c7\u20dc\u20f2\u20c1\u20da\u20d7\u20c0\u20dd\u20db\u20da\u208f"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (HashFunction) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Third-branch counterpart of matches, cached in cell 10.
     */
    private static boolean matchesThird(Object x, Object x2) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u2006\u200a\u2000\u200f\u2007\u200c\u2003\u2001\u2004\u200f", booleanFromTwoObjectsType(), 1,
                        "\u0b27\u0b2c\u0b3b\u0b2c\u0b63\u0b21\u0b2c\u0b23\u0b2a\u0b63\u0b1e\u0b39\u0b3f\u0b24\u0b23\u0b2a",
                        "\u0bd4\u0bc0\u0bc4\u0bd0\u0bdd\u0bc2",
                        "\u209c\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20fb\u20d6\u20de\u20d1\u20d7\u20c0\u208f\u209d\u20ee"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(x, x2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Third-branch counterpart of decodeSegment, cached in cell 11.
     */
    private static String decodeThird(Object size, int seed){
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(reflectiveBootstrapHandle(), MethodHandles.lookup(), "geljbq",
                        stringFromObjectAndIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns the third branch's function from cell 12; it is called only after matchesThird
     * succeeds.
     */
    private static HashFunction createThirdFunction(){
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u2003\u2008\u2002\u2002\u2007\u200c\u2004\u200c\u2003\u2005", hashFunctionType(), 0,
                        "\u0b2e\u0b22\u0b20\u0b63\u0b2a\u0b22\u0b22\u0b2a\u0b21\u0b28\u0b63\u0b2e\u0b22\u0b20\u0b20\u0b22\u0b23\u0b63\u0b25\u0b2c\u0b3e\u0b25\u0b63\u0b05\u0b2c\u0b3e\u0b25\u0b24\u0b23\u0b2a",
                        "\u0bd2\u0bc3\u0bd2\u0b82\u0b83",
                        "\u209c\u209d\u20f8\u20d7\u20db\u20d9\u209b\u20d3\u20db\u20db\u20d3\u20d8\u20d1\u209b\u20d7\u20db\u20d9\u20d9\u20db\u20da\u209b\u20dc\u20d5\u20c7\u20dc\u209b\u20fc\u20d5\u20c7\u20dc\u20f2\u20c1\u20da\u20d7\u20c0\u20dd\u20db\u20da\u208f"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (HashFunction) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Last step of toHash: turns the computed HashCode into the returned string through the
     * cell-13 call site.
     */
    private static String hashToHex(Object input){
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u2001\u2000\u2007\u2006\u2005\u2000\u2009\u200e\u2002\u200f", stringFromObjectType(), 1,
                        "\u0b2e\u0b22\u0b20\u0b63\u0b2a\u0b22\u0b22\u0b2a\u0b21\u0b28\u0b63\u0b2e\u0b22\u0b20\u0b20\u0b22\u0b23\u0b63\u0b25\u0b2c\u0b3e\u0b25\u0b63\u0b05\u0b2c\u0b3e\u0b25\u0b0e\u0b22\u0b29\u0b28",
                        "\u0bc5\u0bde\u0be2\u0bc5\u0bc3\u0bd8\u0bdf\u0bd6",
                        "\u209c\u209d\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20e7\u20c0\u20c6\u20dd\u20da\u20d3\u208f"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(input);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Third step of toHash: takes the hasher holding the password and returns its HashCode through
     * cell 14.
     */
    private static HashCode computeHash(Object input) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u2009\u2008\u2001\u2007\u2003\u200b\u200e\u2006\u2002\u2004", hashCodeFromObjectType(), 1,
                        "\u0b2e\u0b22\u0b20\u0b63\u0b2a\u0b22\u0b22\u0b2a\u0b21\u0b28\u0b63\u0b2e\u0b22\u0b20\u0b20\u0b22\u0b23\u0b63\u0b25\u0b2c\u0b3e\u0b25\u0b63\u0b05\u0b2c\u0b3e\u0b25\u0b28\u0b3f",
                        "\u0bd9\u0bd0\u0bc2\u0bd9",
                        "\u209c\u209d\u20f8\u20d7\u20db\u20d9\u209b\u20d3\u20db\u20db\u20d3\u20d8\u20d1\u209b\u20d7\u20db\u20d9\u20d9\u20db\u20da\u209b\u20dc\u20d5\u20c7\u20dc\u209b\u20fc\u20d5\u20c7\u20dc\u20f7\u20db\u20d0\u20d1\u208f"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (HashCode) ((CallSite) linked.get()).getTarget().invokeExact(input);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType hashCodeFromObjectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(HashCode.class, parameters);
    }

    /**
     * Second step of toHash: adds the password to the hasher with the given charset. The three
     * declared parameter types must equal putStringType for invokeExact.
     */
    private static Hasher putString(Object input, CharSequence charSequence, Charset charset){
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u2003\u2008\u2002\u2007\u200f\u2001\u2001\u2000\u2000\u2002", putStringType(), 1,
                        "\u0b2e\u0b22\u0b20\u0b63\u0b2a\u0b22\u0b22\u0b2a\u0b21\u0b28\u0b63\u0b2e\u0b22\u0b20\u0b20\u0b22\u0b23\u0b63\u0b25\u0b2c\u0b3e\u0b25\u0b63\u0b05\u0b2c\u0b3e\u0b25\u0b28\u0b3f",
                        "\u0bc1\u0bc4\u0bc5\u0be2\u0bc5\u0bc3\u0bd8\u0bdf\u0bd6",
                        "\u209c\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20f7\u20dc\u20d5\u20c6\u20e7\u20d1\u20c5\u20c1\u20d1\u20da\u20d7\u20d1\u208f\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20da\u20dd\u20db\u209b\u20d7\u20dc\u20d5\u20c6\u20c7\u20d1\u20c0\u209b\u20f7\u20dc\u20d5\u20c6\u20c7\u20d1\u20c0\u208f\u209d\u20f8\u20d7\u20db\u20d9\u209b\u20d3\u20db\u20db\u20d3\u20d8\u20d1\u209b\u20d7\u20db\u20d9\u20d9\u20db\u20da\u209b\u20dc\u20d5\u20c7\u20dc\u209b\u20fc\u20d5\u20c7\u20dc\u20d1\u20c6\u208f"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Hasher) ((CallSite) linked.get()).getTarget().invokeExact(input, charSequence, charset);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType putStringType() {
        Class<?>[] parameters = {Object.class, CharSequence.class, Charset.class};
        return MethodType.methodType(Hasher.class, parameters);
    }

    /**
     * First step of toHash: makes a Hasher from the function passed in, through cell 16.
     */
    private static Hasher newHasher(Object input){
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u2000\u200f\u2006\u2007\u2001\u2000\u200f\u2000\u200b\u2004", hasherFromObjectType(), 1,
                        "\u0b2e\u0b22\u0b20\u0b63\u0b2a\u0b22\u0b22\u0b2a\u0b21\u0b28\u0b63\u0b2e\u0b22\u0b20\u0b20\u0b22\u0b23\u0b63\u0b25\u0b2c\u0b3e\u0b25\u0b63\u0b05\u0b2c\u0b3e\u0b25\u0b0b\u0b38\u0b23\u0b2e\u0b39\u0b24\u0b22\u0b23",
                        "\u0bdf\u0bd4\u0bc6\u0bf9\u0bd0\u0bc2\u0bd9\u0bd4\u0bc3",
                        "\u209c\u209d\u20f8\u20d7\u20db\u20d9\u209b\u20d3\u20db\u20db\u20d3\u20d8\u20d1\u209b\u20d7\u20db\u20d9\u20d9\u20db\u20da\u209b\u20dc\u20d5\u20c7\u20dc\u209b\u20fc\u20d5\u20c7\u20dc\u20d1\u20c6\u208f"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Hasher) ((CallSite) linked.get()).getTarget().invokeExact(input);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType hasherFromObjectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Hasher.class, parameters);
    }

    /**
     * Лениво связываемые точки вызова, по одной ячейке на каждую.
     */
    private static final class Linkage {
        /**
         * Seventeen cells, indexes 0 to 16, each used by exactly one caching helper in the outer
         * class; a new helper needs its own index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
        /**
         * Each caller of keep passes either a value with a null error or a null value with an
         * error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell. When two threads link at once the
            // first entry wins, and both return that same entry.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown again on each call, so a helper that once failed to link
            // keeps failing the same way.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap handle with the given arguments and checks its result before the
         * caller caches it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A target type that differs from arguments[2] raises WrongMethodTypeException,
                // which is wrapped below as BootstrapMethodError, as is the ClassCastException
                // above.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors, including LinkageErrors from the bootstrap itself, pass through
                // unchanged so the helpers can store them.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflection exception to a LinkageError so the helpers can store it; a
         * LinkageError cause is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Starts from IncompatibleClassChangeError and replaces it for the three specific
            // kinds. For example, a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError whose cause is that exception.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the underlying one when present, otherwise the reflection exception
            // itself, so the original trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws any Throwable, checked ones too, through an unchecked cast to T. It never
         * returns; the RuntimeException return type only lets callers write throw pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
