/*
 * Keeps a static concurrent map of Ban records keyed by String and offers lookup, ban and unban
 * operations over it. Each public entry point first reads a boolean through MemberResolver and
 * acts only when that value is false. Every step that touches the map, the player, the Manager or
 * the DataBase goes through a private helper. The helper lazily builds a java.lang.invoke
 * CallSite, caches it in a numbered slot of CallSiteCell and calls its target with invokeExact.
 * Most helpers link through a handle looked up on Listener$1$Logination, and the four
 * text-producing ones link through a handle on this class.
 */
package vk.com.etodsk.auth.ban;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import vk.com.etodsk.auth.DataBase;
import vk.com.etodsk.auth.Listener$1$Logination;
import vk.com.etodsk.auth.Manager;

/**
 * All members are static and no instance state exists, so creating a BanManager changes nothing
 * shared.
 */
public class BanManager {

    private static ConcurrentHashMap<String, Ban> bans;

    static {
        // The gate value is read before anything else. Only when it is false is a new empty
        // ConcurrentHashMap stored through MemberResolver under id -1774365875, the same id every
        // later operation reads the map from.
        boolean excluded = (Boolean) MemberResolver.getStaticFieldValue(-2107550904);
        if (!excluded && !excluded) {
            MemberResolver.setStaticFieldValue(-1774365875, new ConcurrentHashMap());
        }
    }

    public BanManager() {
        // Reads the gate like every other entry point; both outcomes return with nothing else
        // done.
        boolean excluded = (Boolean) MemberResolver.getStaticFieldValue(-2107550904);
        if (!excluded) {
            return;
        }
    }

    public static ConcurrentHashMap<String, Ban> getBans() {
        // Returns the map object fetched through MemberResolver under the shared id, or null when
        // the gate value is true.
        boolean excluded = (Boolean) MemberResolver.getStaticFieldValue(-2107550904);
        return (!excluded && !excluded) ? ((ConcurrentHashMap<String, Ban>) MemberResolver.getStaticFieldValue(-1774365875)) : null;
    }

    public static Ban getBan(String playerName) {
        boolean excluded = (Boolean) MemberResolver.getStaticFieldValue(-2107550904);
        // Passes the map and the name to call site slot 0 and casts the result to Ban. It yields
        // null when the gate is true, so callers must be ready for null at least in that state.
        return (!excluded && !excluded) ? ((Ban) mapGet((ConcurrentHashMap) MemberResolver.getStaticFieldValue(-1774365875), playerName)) : null;
    }

    public static boolean isBanned(String playerName) {
        boolean excluded = (Boolean) MemberResolver.getStaticFieldValue(-2107550904);
        // The defaults differ: with the gate true this reports every name as banned, while getBan
        // returns null for the same state. With the gate false, the boolean from slot 2 is
        // returned unchanged.
        return (!excluded && !excluded) ? mapContainsKey((ConcurrentHashMap) MemberResolver.getStaticFieldValue(-1774365875), playerName) : true;
    }

    /**
     * Builds a Ban, disconnects the player with a message, and only then stores the Ban in the
     * map. Because of this order, a failure while building the message or disconnecting leaves the
     * map unchanged.
     */
    public static void ban(ProxiedPlayer player) {
        boolean excluded = (Boolean) MemberResolver.getStaticFieldValue(-2107550904);
        if (!excluded && !excluded) {
            // Arguments run left to right. Slot 4 turns the player into an InetSocketAddress and
            // slot 3 turns that into a String. Then slot 6 fetches a Manager and slot 5 reads a
            // long from it, and both values go to the Ban constructor.
            Ban ban = new Ban(hostOf(socketAddressOf(player)), getManagerValue(getManagerForDuration()));
            if (!excluded && !excluded) {
                Manager manager = getManager();
                char[] chars = "".toCharArray();
                chars[1] ^= 10040;
                // The message template is a String that slot 8 returns for the Manager and a key.
                // The key is produced by passing chars through StringDecoder2 and then slot 9.
                String message = managerLookup(manager, decodeTextA(StringDecoder2.decode(chars, 25889 << 16 | 25785), -836875303));
                char[] chars2 = "".toCharArray();
                chars2[2] ^= 22664;
                // Slot 12 is handed the template, a search text and a replacement. The search text
                // comes from decoding chars2 through StringDecoder2 and slot 13. The replacement
                // is the long that slot 15 reads from the new Ban, rendered by slot 14. Slot 11
                // then receives the player and the resulting text.
                disconnectPlayer(player, replaceText(message, decodeTextB(StringDecoder2.decode(chars2, 5324 << 16 | 22188), 1947848642), longToString(getBanTime(ban))));
                if (!excluded && !excluded) {
                    // The key comes from slot 17 applied to the Ban itself, unlike ban(String,
                    // long), which keys by the name it is given.
                    mapPut((ConcurrentHashMap) MemberResolver.getStaticFieldValue(-1774365875), banKey(ban), ban);
                    if (!excluded && !excluded) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Unlike ban(ProxiedPlayer) and unban, this disconnects no one and writes nothing to the
     * DataBase. Name and duration reach the Ban constructor exactly as given, with no range check
     * here, so zero or negative durations pass through.
     */
    public static void ban(String playerName, long duration) {
        boolean excluded = (Boolean) MemberResolver.getStaticFieldValue(-2107550904);
        if (!excluded && !excluded) {
            mapPutByName((ConcurrentHashMap) MemberResolver.getStaticFieldValue(-1774365875), playerName, new Ban(playerName, duration));
            if (!excluded && !excluded) {
                return;
            }
        }
    }

    /**
     * Removes the map entry first and writes to the DataBase second. A failure in the database
     * step therefore leaves the in-memory entry already removed.
     */
    public static void unban(String playerName) {
        boolean excluded = (Boolean) MemberResolver.getStaticFieldValue(-2107550904);
        if (!excluded && !excluded) {
            mapRemove((ConcurrentHashMap) MemberResolver.getStaticFieldValue(-1774365875), playerName);
            if (!excluded && !excluded) {
                // The DataBase comes from the Manager returned by slot 21, passed through slot 20.
                DataBase dataBase = getDataBase(getManagerForUnban());
                char[] chars = "".toCharArray();
                chars[25] ^= 27173;
                // Builds the text sent to the database as decoded prefix, then playerName, then
                // decoded suffix. The prefix comes from StringDecoder1 and slot 23 and seeds a new
                // StringBuilder, and slot 22 appends the name.
                StringBuilder builder = appendToBuilder(new StringBuilder(decodeTextC(StringDecoder1.decode(chars, 12714 << 16 | 28033), 195317590)), playerName);
                char[] chars2 = "".toCharArray();
                chars2[0] ^= 5213;
                // This line evaluates inside out. Slot 27 decodes the suffix, slot 26 appends it,
                // and slot 25 produces the String. Slot 24 finally receives the DataBase and that
                // String.
                updateDataBase(dataBase, builderToString(appendToBuilderAgain(builder, decodeTextD(StringDecoder1.decode(chars2, 15840 << 16 | 31665), -1155073903))));
                if (!excluded && !excluded) {
                    return;
                }
            }
        }
    }

    /**
     * invokedynamic support
     */
    private static Object bootstrap(Object lookup, Object memberReference, Object type)
    {

        try
        {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The member reference string is parsed as a base-32 integer; for example "10" gives
            // 32. MemberResolver.resolveMethod maps that number to a reflected method, which the
            // caller's Lookup unreflects and adapts with asType to the requested type. The
            // ConstantCallSite keeps that target fixed for the life of the site.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(MemberResolver.resolveMethod(Integer.valueOf((String) memberReference, 32))).asType((MethodType) type));
        }
        catch (ClassNotFoundException | IllegalAccessException e)
        {
            // A BootstrapMethodError is a LinkageError, so helpers that link through this path can
            // cache it like any other linking failure.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * invokedynamic call sites
     */

    private static Object mapGet(Object target, Object key) {
        // Slot 0 is looked up on every call. On first use a CallSite is created from linkageHandle
        // with this class's Lookup, an empty name, the (Object,Object)Object type and the fixed
        // values 1, "", "", "". If threads race, the first stored cell is kept.
        CallSiteCell cell0 = CallSiteCell.cells.get(0);

        if (cell0 == null) {
            try {
                cell0 = CallSiteCell.store(0, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                      "", twoObjectType(), 1,
                                                                      "", "",
                                                                      ""), null);
            }
            catch (LinkageError error) {
                // A LinkageError from linking is cached in the slot. Every later call then
                // rethrows that same error from get() rather than trying to link again.
                cell0 = CallSiteCell.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the static argument and result types here to match the site type
            // exactly, (Object,Object)Object. That is why the parameters are declared Object and
            // the result is returned without a cast.
            return ((CallSite) cell0.get()).getTarget().invokeExact(target, key);
        }
        catch (Throwable throwable) {
            // rethrow always throws, so this throw never completes. It only ends the path, and the
            // original Throwable, checked or not, leaves unwrapped.
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Shared by every call-site slot except 9, 13, 23 and 27. Slot 1 caches a static method handle
     * on Listener$1$Logination whose type has seven Object parameters and an Object result.
     */
    private static MethodHandle linkageHandle()
    {
        CallSiteCell cell = CallSiteCell.cells.get(1);

        if (cell == null) {
            try {
                cell = CallSiteCell.store(1, MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", sevenObjectType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError before caching, so
                // get() can throw them without a checked exception.
                cell = CallSiteCell.store(1, null,
                                          CallSiteCell.toLinkageError(error));
            } catch (LinkageError error) {
                cell = CallSiteCell.store(1, null, error);
            }
        }

        // Throws the cached error if the lookup failed, so every helper that links through this
        // handle fails the same way.
        return (MethodHandle) cell.get();
    }

    /**
     * Seven parameters match what createSite passes for every linkageHandle site: the Lookup, the
     * name, the type, and four further values.
     */
    private static MethodType sevenObjectType()
    {
        Class<?>[] args = new Class<?>[] {Object.class, Object.class, Object.class, Object.class,
                                          Object.class, Object.class, Object.class};

        return MethodType.methodType(Object.class, args);
    }

    /**
     * Site type of slots 0 and 19, which both take two Objects and return an Object.
     */
    private static MethodType twoObjectType()
    {
        Class<?>[] args = new Class<?>[] {Object.class, Object.class};

        return MethodType.methodType(Object.class, args);
    }

    /**
     * Same lazy pattern as mapGet but on slot 2. Its boolean result type lets invokeExact return a
     * primitive without boxing.
     */
    private static boolean mapContainsKey(Object target, Object key) {
        CallSiteCell cell2 = CallSiteCell.cells.get(2);

        if (cell2 == null) {
            try {
                cell2 = CallSiteCell.store(2, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                      "", objectsToBooleanType(), 1, "", "",
                                                                      ""), null);
            }
            catch (LinkageError error) {
                cell2 = CallSiteCell.store(2, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) cell2.get()).getTarget().invokeExact(target, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    private static MethodType objectsToBooleanType() {
        Class<?>[] params = new Class<?>[] {
            Object.class, Object.class
        };
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Slot 3 takes one Object and returns a String; ban passes it the InetSocketAddress from slot
     * 4.
     */
    private static String hostOf(Object target) {
        CallSiteCell cell3 = CallSiteCell.cells.get(3);

        if (cell3 == null) {
            try {
                cell3 = CallSiteCell.store(3, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                      "", objectToStringType(), 1, "", "", ""), null);
            }
            catch (LinkageError error) {
                cell3 = CallSiteCell.store(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell3.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }

    }

    private static MethodType objectToStringType() {
        Class<?>[] params = new Class<?>[] {
            Object.class
        };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Slot 4's site type names InetSocketAddress exactly. createSite rejects a site whose target
     * type differs from it in any way.
     */
    private static InetSocketAddress socketAddressOf(Object target) {
        CallSiteCell cell4 = CallSiteCell.cells.get(4);

        if (cell4 == null) {
            try {
                cell4 = CallSiteCell.store(4, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                      "", objectToSocketAddressType(), 1, "",
                                                                      "", ""), null);
            }
            catch (LinkageError error) {
                cell4 = CallSiteCell.store(4, null, error);
            }
        }

        try {
            return (InetSocketAddress) ((CallSite) cell4.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }

    }

    private static MethodType objectToSocketAddressType() {
        Class<?>[] params = new Class<?>[] {
            Object.class
        };
        return MethodType.methodType(InetSocketAddress.class, params);
    }

    /**
     * Slot 5 returns a primitive long, read from the Manager that ban obtains through slot 6.
     */
    private static long getManagerValue(Object target) {
        CallSiteCell cell5 = CallSiteCell.cells.get(5);

        if (cell5 == null) {
            try {
                cell5 = CallSiteCell.store(5, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                      "", objectToLongType(), 1, "", "", ""), null);
            }
            catch (LinkageError error) {
                cell5 = CallSiteCell.store(5, null, error);
            }
        }

        try {
            return (long) ((CallSite) cell5.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }

    }

    /**
     * Site type shared by slots 5 and 15.
     */
    private static MethodType objectToLongType() {
        Class<?>[] params = new Class<?>[] {
            Object.class
        };
        return MethodType.methodType(long.class, params);
    }

    /**
     * Slots 6, 7, 14 and 21 are linked with the fixed value 0, and every other linkageHandle slot
     * uses 1. The 0 appears exactly on the sites whose first parameter is not an Object.
     */
    private static Manager getManagerForDuration() {
        CallSiteCell cell6 = CallSiteCell.cells.get(6);

        if (cell6 == null) {
            try {
                cell6 = CallSiteCell.store(6, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                      "", noArgManagerType(), 0, "", "", ""), null);
            }
            catch (LinkageError error) {
                cell6 = CallSiteCell.store(6, null, error);
            }
        }

        try {
            return (Manager) ((CallSite) cell6.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }

    }

    private static MethodType noArgManagerType() {
        Class<?>[] params = new Class<?>[] {};
        return MethodType.methodType(Manager.class, params);
    }

    /**
     * Slot 7 has the same type and arguments as slot 6 but is a separate slot, so each is linked
     * and cached on its own.
     */
    private static Manager getManager() {
        CallSiteCell cell7 = CallSiteCell.cells.get(7);

        if (cell7 == null) {
            try {
                cell7 = CallSiteCell.store(7, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                      "", noArgManagerType(), 0, "", "", ""), null);
            } catch (LinkageError error) {
                cell7 = CallSiteCell.store(7, null, error);
            }
        }

        try {
            return (Manager) ((CallSite) cell7.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    /**
     * Slot 8 takes the Manager and a String key and returns a String. In ban that String is the
     * template later handed to slot 12.
     */
    private static String managerLookup(Object target, String key) {
        CallSiteCell cell8 = CallSiteCell.cells.get(8);

        if (cell8 == null) {
            try {
                cell8 = CallSiteCell.store(8, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                      "", objectStringToStringType(), 1, "",
                                                                      "", ""), null);
            } catch (LinkageError error) {
                cell8 = CallSiteCell.store(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell8.get()).getTarget().invokeExact(target, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    private static MethodType objectStringToStringType() {
        Class<?>[] params = new Class<?>[] {
            Object.class, String.class
        };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Unlike the linkageHandle sites, this slot links through bootstrapHandle. createSite receives
     * only three arguments: the Lookup, an empty name and the (Object,int)String type.
     */
    private static String decodeTextA(Object encodedText, int offset)
    {
        CallSiteCell cell9 = CallSiteCell.cells.get(9);

        if (cell9 == null) {
            try {
                cell9 = CallSiteCell.store(9, CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                      "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                cell9 = CallSiteCell.store(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell9.get()).getTarget().invokeExact(encodedText, offset);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    /**
     * Slot 10 caches a handle to a static method of this class with three Object parameters and an
     * Object result. Slots 9, 13, 23 and 27 all share it, so a failure cached here makes each of
     * them fail.
     */
    private static MethodHandle bootstrapHandle()
    {
        CallSiteCell cell10 = CallSiteCell.cells.get(10);

        if (cell10 == null) {
            try {
                cell10 = CallSiteCell.store(10, MethodHandles.lookup().findStatic(BanManager.class, "", threeObjectType()), null);
            }
            catch (ReflectiveOperationException error) {
                cell10 = CallSiteCell.store(10, null,
                                            CallSiteCell.toLinkageError(error));
            } catch (LinkageError error) {
                cell10 = CallSiteCell.store(10, null, error);
            }
        }

        return (MethodHandle) cell10.get();
    }

    /**
     * Serves as the lookup type for bootstrapHandle and as the site type of slots 16 and 18.
     */
    private static MethodType threeObjectType()
    {
        Class<?>[] args = new Class<?>[] {Object.class, Object.class, Object.class};

        return MethodType.methodType(Object.class, args);
    }

    /**
     * Site type shared by slots 9, 13, 23 and 27; the int parameter carries the second argument
     * each decodeText helper receives.
     */
    private static MethodType objectIntToStringType() {
        Class<?>[] params = new Class<?>[] {
            Object.class, int.class
        };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Void site: invokeExact is used as a statement, which matches the void return type of
     * objectStringToVoidType.
     */
    private static void disconnectPlayer(Object target, String key) {
        CallSiteCell cell11 = CallSiteCell.cells.get(11);

        if (cell11 == null) {
            try {
                cell11 = CallSiteCell.store(11, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", objectStringToVoidType(), 1, "",
                                                                        "", ""), null);
            } catch (LinkageError error) {
                cell11 = CallSiteCell.store(11, null, error);
            }
        }

        try {
            ((CallSite) cell11.get()).getTarget().invokeExact(target, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    private static MethodType objectStringToVoidType() {
        Class<?>[] params = new Class<?>[] {
            Object.class, String.class
        };
        return MethodType.methodType(void.class, params);
    }

    /**
     * Parameters are declared CharSequence because invokeExact must match
     * (Object,CharSequence,CharSequence)String exactly. The String arguments from ban widen to
     * CharSequence at the Java call.
     */
    private static String replaceText(Object message, CharSequence search, CharSequence replacement) {
        CallSiteCell cell12 = CallSiteCell.cells.get(12);

        if (cell12 == null) {
            try {
                cell12 = CallSiteCell.store(12, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", objectCharSeqsToStringType(), 1, "",
                                                                        "", ""), null);
            } catch (LinkageError error) {
                cell12 = CallSiteCell.store(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell12.get()).getTarget().invokeExact(message, search, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    private static MethodType objectCharSeqsToStringType() {
        Class<?>[] params = new Class<?>[] {
            Object.class, CharSequence.class, CharSequence.class
        };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Slot 13 has the same shape and linker as slot 9 but is linked and cached separately.
     */
    private static String decodeTextB(Object encodedText, int offset)
    {
        CallSiteCell cell13 = CallSiteCell.cells.get(13);

        if (cell13 == null) {
            try {
                cell13 = CallSiteCell.store(13, CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                        "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                cell13 = CallSiteCell.store(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell13.get()).getTarget().invokeExact(encodedText, offset);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    /**
     * Takes a primitive long, so the value from slot 15 reaches the site without boxing.
     */
    private static String longToString(long value) {
        CallSiteCell cell14 = CallSiteCell.cells.get(14);

        if (cell14 == null) {
            try {
                cell14 = CallSiteCell.store(14, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", longToStringType(), 0, "", "", ""), null);
            }
            catch (LinkageError error) {
                cell14 = CallSiteCell.store(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell14.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    private static MethodType longToStringType() {
        Class<?>[] params = new Class<?>[] {
            long.class
        };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Slot 15 reads a long from the Ban just built in ban. Slot 14 renders that number as the
     * replacement text in the disconnect message.
     */
    private static long getBanTime(Object target) {
        CallSiteCell cell15 = CallSiteCell.cells.get(15);

        if (cell15 == null) {
            try {
                cell15 = CallSiteCell.store(15, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", objectToLongType(), 1, "", "", ""), null);
            }
            catch (LinkageError error) {
                cell15 = CallSiteCell.store(15, null, error);
            }
        }

        try {
            return (long) ((CallSite) cell15.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }

    }

    /**
     * Slot 16 receives the map, the key and the Ban as Objects and returns an Object that ban
     * ignores.
     */
    private static Object mapPut(Object target, Object key, Object value) {

        CallSiteCell cell16 = CallSiteCell.cells.get(16);

        if (cell16 == null) {
            try {
                cell16 = CallSiteCell.store(16, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", threeObjectType(), 1, "",
                                                                        "", ""), null);
            }
            catch (LinkageError error) {
                cell16 = CallSiteCell.store(16, null, error);
            }
        }

        try {
            return ((CallSite) cell16.get()).getTarget().invokeExact(target, key, value);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }

    }

    /**
     * Slot 17 derives the map key from the Ban, so entries stored by ban(ProxiedPlayer) are keyed
     * by whatever that slot returns for the record.
     */
    private static String banKey(Object target) {
        CallSiteCell cell17 = CallSiteCell.cells.get(17);

        if (cell17 == null) {
            try {
                cell17 = CallSiteCell.store(17, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", objectToStringType(), 1,
                                                                        "", "", ""), null);
            } catch (LinkageError error) {
                cell17 = CallSiteCell.store(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell17.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    /**
     * Slot 18 has the same type as slot 16. Keeping them apart gives each caller its own linked
     * and cached site.
     */
    private static Object mapPutByName(Object target, Object key, Object value) {
        CallSiteCell cell18 = CallSiteCell.cells.get(18);

        if (cell18 == null) {
            try {
                cell18 = CallSiteCell.store(18, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", threeObjectType(), 1, "",
                                                                        "", ""), null);
            }
            catch (LinkageError error) {
                cell18 = CallSiteCell.store(18, null, error);
            }
        }

        try {
            return ((CallSite) cell18.get()).getTarget().invokeExact(target, key, value);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * unban discards slot 19's result, so it continues to the database step whether or not an
     * entry existed.
     */
    private static Object mapRemove(Object target, Object key) {
        CallSiteCell cell19 = CallSiteCell.cells.get(19);

        if (cell19 == null) {
            try {
                cell19 = CallSiteCell.store(19, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", twoObjectType(), 1, "",
                                                                        "", ""), null);
            }
            catch (LinkageError error) {
                cell19 = CallSiteCell.store(19, null, error);
            }
        }

        try {
            return ((CallSite) cell19.get()).getTarget().invokeExact(target, key);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 20 takes one Object, the Manager in unban, and returns a DataBase.
     */
    private static DataBase getDataBase(Object target) {

        CallSiteCell cell20 = CallSiteCell.cells.get(20);

        if (cell20 == null) {
            try {
                cell20 = CallSiteCell.store(20, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", objectToDataBaseType(), 1, "", "", ""), null);
            }
            catch (LinkageError error) {
                cell20 = CallSiteCell.store(20, null, error);
            }
        }

        try {
            return (DataBase) ((CallSite) cell20.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    private static MethodType objectToDataBaseType() {
        Class<?>[] params = new Class<?>[] {
            Object.class
        };
        return MethodType.methodType(DataBase.class, params);
    }

    /**
     * Slot 21 is a third zero-argument Manager site, cached independently of slots 6 and 7.
     */
    private static Manager getManagerForUnban() {
        CallSiteCell cell21 = CallSiteCell.cells.get(21);

        if (cell21 == null) {
            try {
                cell21 = CallSiteCell.store(21, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", noArgManagerType(), 0, "", "", ""), null);
            } catch (LinkageError error) {
                cell21 = CallSiteCell.store(21, null, error);
            }
        }

        try {
            return (Manager) ((CallSite) cell21.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    /**
     * Slot 22 receives the builder seeded with the decoded prefix plus the name, and returns the
     * StringBuilder that slot 26 extends.
     */
    private static StringBuilder appendToBuilder(Object target, String value) {
        CallSiteCell cell22 = CallSiteCell.cells.get(22);

        if (cell22 == null) {
            try {
                cell22 = CallSiteCell.store(22, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", objectStringToBuilderType(), 1,
                                                                        "", "", ""), null);
            } catch (LinkageError error) {
                cell22 = CallSiteCell.store(22, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cell22.get()).getTarget().invokeExact(target, value);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    private static MethodType objectStringToBuilderType() {
        Class<?>[] params = new Class<?>[] {
            Object.class, String.class
        };
        return MethodType.methodType(StringBuilder.class, params);
    }

    /**
     * Slot 23 has the same shape and linker as slots 9 and 13; its result seeds the builder in
     * unban.
     */
    private static String decodeTextC(Object encodedText, int offset)
    {
        CallSiteCell cell23 = CallSiteCell.cells.get(23);

        if (cell23 == null) {
            try {
                cell23 = CallSiteCell.store(23, CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                        "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                cell23 = CallSiteCell.store(23, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell23.get()).getTarget().invokeExact(encodedText, offset);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    /**
     * Slot 24 is void and receives the DataBase and the finished text as its last step in unban.
     */
    private static void updateDataBase(Object target, String content) {
        CallSiteCell cell24 = CallSiteCell.cells.get(24);

        if (cell24 == null) {
            try {
                cell24 = CallSiteCell.store(24, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", objectStringToVoidType(), 1,
                                                                        "", "", ""), null);
            } catch (LinkageError error) {
                cell24 = CallSiteCell.store(24, null, error);
            }
        }

        try {
            ((CallSite) cell24.get()).getTarget().invokeExact(target, content);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    /**
     * Slot 25 turns the completed builder into the String handed to slot 24.
     */
    private static String builderToString(Object target) {
        CallSiteCell cell25 = CallSiteCell.cells.get(25);

        if (cell25 == null) {
            try {
                cell25 = CallSiteCell.store(25, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", objectToStringType(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                cell25 = CallSiteCell.store(25, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell25.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }

    }

    /**
     * Slot 26 appends the decoded suffix; same type as slot 22 but linked separately.
     */
    private static StringBuilder appendToBuilderAgain(Object target, String value) {
        CallSiteCell cell26 = CallSiteCell.cells.get(26);

        if (cell26 == null) {
            try {
                cell26 = CallSiteCell.store(26, CallSiteCell.createSite(linkageHandle(), MethodHandles.lookup(),
                                                                        "", objectStringToBuilderType(), 1, "", "", ""), null);
            }
            catch (LinkageError error) {
                cell26 = CallSiteCell.store(26, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) cell26.get()).getTarget().invokeExact(target, value);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    /**
     * Slot 27 is the highest index in use, which is why the cells array holds 28 entries.
     */
    private static String decodeTextD(Object encodedText, int offset)
    {
        CallSiteCell cell27 = CallSiteCell.cells.get(27);

        if (cell27 == null) {
            try {
                cell27 = CallSiteCell.store(27, CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                        "", objectIntToStringType()), null);
            } catch (LinkageError error) {
                cell27 = CallSiteCell.store(27, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell27.get()).getTarget().invokeExact(encodedText, offset);
        } catch (Throwable thrown) {
            throw CallSiteCell.rethrow(thrown);
        }
    }

    /**
     * Immutable pair of a linked value, either a CallSite or a MethodHandle, and the LinkageError
     * raised while linking it. Every store in this class sets exactly one of the two.
     */
    private static final class CallSiteCell
    {
        /**
         * One slot for each index from 0 to 27. Indices are fixed by the helpers above, so a new
         * helper needs both a new index and a larger array.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(28);

        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell store(int index, Object value,
                                  LinkageError error)
        {
            // It is possible that two threads might race to fill in the
            // linkage helper for a specific index. If this occurs then
            // the first thread to do so wins and the loser will use the
            // linkage helper stored by the winning thread.

            cells.compareAndSet(index, null, new CallSiteCell(value, error));

            // Returns whatever occupies the slot after the attempt. A losing thread gets the
            // winner's cell, which may be an error cell even if its own link worked, or the
            // reverse.
            return cells.get(index);
        }

        Object get()
        {
            // Throws the stored LinkageError on every call, so a failed link is reported at each
            // use, not only the first.
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * Calls the linker with the parameters as arguments, then checks that the result is a
         * CallSite whose target type equals parameters[2]. Errors pass out unchanged. Anything
         * else, including the ClassCastException and WrongMethodTypeException thrown by these
         * checks, becomes a BootstrapMethodError.
         */
        static Object createSite(MethodHandle linkerHandle, Object... parameters)
        {
            Object callSite;
            try {
                callSite = linkerHandle.invokeWithArguments(parameters);

                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite)callSite).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }

            return callSite;
        }

        static Object createConstant(MethodHandle linkerHandle,
                                     Object... parameters)
        {
            Object result;
            try {
                // Rejects linkers with fewer than two parameters or a first parameter other than
                // MethodHandles.Lookup before invoking anything.
                if ((linkerHandle.type().parameterCount() < 2) ||
                    (linkerHandle.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }

                Class<?> finalType = (Class<?>)parameters[2];

                result = linkerHandle.invokeWithArguments(parameters);
                // identity(finalType).invoke adapts the Object result to parameters[2], casting or
                // unboxing it. A result of an unsuitable class fails here and is wrapped as
                // BootstrapMethodError below.
                result = MethodHandles.identity(finalType).invoke(result);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }

            return result;
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the default
         * IncompatibleClassChangeError is replaced by IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError when the exception type matches. For example, a NoSuchMethodException
         * with no cause becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError toLinkageError(ReflectiveOperationException error)
        {
            LinkageError linkageError;

            if (error.getCause() instanceof LinkageError) {
                linkageError = (LinkageError)error.getCause();
            }
            else {
                linkageError = new IncompatibleClassChangeError(error.getMessage());

                if (error instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(error.getMessage());
                }

                if (error instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(error.getMessage());
                }

                if (error instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(error.getMessage());
                }

                // The cause is the original cause when present and otherwise the exception itself,
                // so the reflective detail stays on the stack trace.
                linkageError.initCause((error.getCause() != null) ? error.getCause() :
                                                                     error);
            }

            return linkageError;
        }

        /**
         * The cast to T is erased at run time, so the Throwable is thrown unchanged, checked or
         * not, without callers declaring it. The RuntimeException return type lets callers write
         * throw rethrow(t).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
        {
            throw (T) t;
        }
    }
}
