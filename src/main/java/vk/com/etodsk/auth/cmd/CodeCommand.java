/*
 * Handles a proxy command through which a player with an account submits text that is handed on to
 * that account. The command name and each reply text are built at run time: character data goes
 * through StringCipher.decode or StringUnscrambler.unscramble and then through a cached call site.
 * Nearly every operation on players, accounts and messages also goes through a call site that is
 * linked on first use. Each private helper owns one slot of CallLinkage.cells and links its site
 * through either the bootstrap in this class or the one in Listener$1$Logination. A linkage
 * failure is stored and rethrown on every later call. execute checks the sender kind, the account,
 * the argument count and the account state in that order, and stops with a reply at the first
 * failed check.
 */
package vk.com.etodsk.auth.cmd;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

import vk.com.etodsk.auth.Account;
import vk.com.etodsk.auth.Listener$1$Logination;
import vk.com.etodsk.auth.Manager;

/**
 * A BungeeCord Command whose name is computed once per instance; all the work happens in execute
 * and in the static linkage helpers below it.
 */
public class CodeCommand extends Command {

    /**
     * Java requires the super call to be the first statement, so the name is produced by a static
     * helper inside that call rather than computed beforehand.
     */
    public CodeCommand() {
        super(commandName());
    }

    // Decodes the command name before it is passed to the superclass constructor.
    private static String commandName() {
        ((Boolean) MemberResolver.getStaticField(1894426745)).booleanValue();
        char[] chars = "".toCharArray();
        chars[2] ^= 0x5b44;
        // The characters go through StringCipher.decode with a fixed key and then through the site
        // cached in cell 0. Only the first construction links that site; later ones reuse it.
        return decodeCipher(StringCipher.decode(chars, 1 << 16 | 0x4e51), 681436677);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The flag is read from MemberResolver on each call. Every branch below runs only while it
        // is false, so when it is true execute returns without replying or doing anything else.
        boolean guard = (Boolean) MemberResolver.getStaticField(1894426745);
        if (!guard && !guard) {
            // Senders that are not players, such as the console, get one reply and stop here,
            // because the later steps need a ProxiedPlayer for the account lookup.
            if (!(sender instanceof ProxiedPlayer) && !guard) {
                if (!guard && !guard) {
                    char[] chars = "".toCharArray();
                    chars[24] ^= 0x71a0;
                    // The reply goes to the sender through cell 2, whose site is linked by the
                    // seven-argument bootstrap in Listener$1$Logination.
                    sendMessage(sender,
                            decodeUnscramble(StringUnscrambler.unscramble(chars, 5055 << 16 | 0x7879), 1248695295));
                    if (!guard && !guard) {
                        return;
                    }
                }
            } else if (!guard) {
                // The failed instanceof test above is what sends control into this branch, so the
                // cast cannot fail here.
                ProxiedPlayer player = (ProxiedPlayer) sender;
                if (!guard && !guard) {
                    // The player's name comes from the site in cell 6 and is passed to the site in
                    // cell 5. A null result means no account was found for that name.
                    Account account = findAccount(getPlayerName(player));
                    if (!guard && !guard) {
                        // With no account there is nothing to hand the input to, so the player
                        // gets a reply and the command ends.
                        if (account == null) {
                            if (!guard && !guard) {
                                Manager manager = getManager();
                                char[] chars = "".toCharArray();
                                chars[3] ^= 0x78e4;
                                // The reply is built by passing a Manager from cell 7 and the
                                // string from decodeUnscramble2 to the site in cell 9; the result
                                // is sent through cell 8.
                                sendMessage2(player, buildMessage(manager, decodeUnscramble2(
                                        StringUnscrambler.unscramble(chars, 17728 << 16 | 0x2cd5), -65593221)));
                                if (!guard && !guard) {
                                    return;
                                }
                            }
                        } else if (!guard) {
                            // With no arguments the player gets a different reply. args[0] is read
                            // only further down, after this check has ruled out an empty array.
                            if (args.length == 0 && !guard) {
                                if (!guard && !guard) {
                                    Manager manager = getManager2();
                                    char[] chars = "".toCharArray();
                                    chars[14] ^= 0x6a8b;
                                    // This follows the same pattern as the missing-account reply,
                                    // but uses cells 11, 12, 13 and 14, so each reply has its own
                                    // cached sites.
                                    sendMessage3(player, buildMessage2(manager, decodeUnscramble3(
                                            StringUnscrambler.unscramble(chars, 22956 << 16 | 0x9fb), 237657683)));
                                    if (!guard && !guard) {
                                        return;
                                    }
                                }
                            } else if (!guard) {
                                // If the site in cell 15 returns false for the account, the player
                                // gets a third reply and the input is not passed on.
                                if (!isRegistered(account) && !guard) {
                                    if (!guard && !guard) {
                                        Manager manager = getManager3();
                                        char[] chars = "".toCharArray();
                                        chars[6] ^= 0x6475;
                                        sendMessage4(player, buildMessage3(manager, decodeUnscramble4(
                                                StringUnscrambler.unscramble(chars, 26274 << 16 | 0x6002), 1193894099)));
                                        if (!guard && !guard) {
                                            return;
                                        }
                                    }
                                } else if (!guard) {
                                    // Only the first argument is used; any further arguments are
                                    // ignored.
                                    String input = args[0];
                                    char[] chars = "".toCharArray();
                                    chars[0] ^= 0x261f;
                                    // First of two rewrites, through cell 20. It takes the
                                    // player's text plus two strings from the helpers in cells 21
                                    // and 22.
                                    String partial = replace(input, decodeUnscramble5(
                                            StringUnscrambler.unscramble(chars, 19186 << 16 | 0xa7f), -1531798959),
                                            decodeLiteral("", -1442055791));
                                    char[] moreChars = "".toCharArray();
                                    moreChars[0] ^= 0xea8;
                                    // The second rewrite, through cell 24, works on the output of
                                    // the first, so their order matters. Its result goes with the
                                    // account to the site in cell 23. This is the only branch that
                                    // passes the player's input anywhere.
                                    setCode(account,
                                            replace2(partial, decodeUnscramble6(
                                                    StringUnscrambler.unscramble(moreChars, 10753 << 16 | 0x33fc),
                                                    -1946157784), decodeLiteral2("", 1049827564)));
                                    if (!guard && !guard) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Bootstrap for the helpers linked through decodeHandle. The name argument is parsed as a
	 * base-32 integer; for example, "10" gives 32. MemberResolver.findMethod maps that number to a
	 * reflected method, which the lookup unreflects and asType adapts to the requested type. A
	 * ConstantCallSite keeps that target fixed after linking. Lookup failures surface as
	 * BootstrapMethodError, which CallLinkage.link rethrows unchanged because it is an Error.
	 */
	private static Object bootstrap(Object lookup, Object name, Object methodType){
	    try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(MemberResolver.findMethod(Integer.valueOf((String) name, 32).intValue())).asType((MethodType) methodType));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            throw new BootstrapMethodError(e);
        }
	}
	
	/**
	 * On first use, cell 0 is linked through decodeHandle with this class's lookup and the
	 * (Object,int)String type. A LinkageError is stored in its place, so the same error is thrown
	 * on every later call. invokeExact needs the argument and return types at the call to match
	 * the site exactly, which is why the result is cast to String right at the call.
	 */
	private static String decodeCipher(Object p0, int p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(0);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(0, CallLinkage.link(decodeHandle(), MethodHandles.lookup(), "", stringIntType()), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        // pass rethrows the throwable unchanged, checked exceptions included, rather than wrapping
        // it.
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Resolves the static bootstrap of this class with the three-Object shape from bootstrapType
	 * and caches it in cell 1. failure turns a ReflectiveOperationException into the matching
	 * LinkageError, so callers see the same kinds of error as for a failed dynamic link.
	 */
	private static MethodHandle decodeHandle() {
    CallLinkage linked;
    linked = CallLinkage.cells.get(1);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(CodeCommand.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException reflectError) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(reflectError));
        } catch (LinkageError linkError) {
            linked = CallLinkage.keep(1, null, linkError);
        }
    }
    // get throws the stored error if resolution failed, so every decoder helper fails the same way
    // without retrying the lookup.
    return (MethodHandle) linked.get();
	}
	/**
	 * Three Object parameters match the three arguments the decoder helpers pass to link: the
	 * lookup, the name and the MethodType.
	 */
	private static MethodType bootstrapType() {
    Class<?>[] params = {Object.class, Object.class, Object.class};
    return MethodType.methodType(Object.class, params);
	}
	/**
	 * link compares this type with each decoder's target. Calls must then pass exactly an Object
	 * and an int and take a String back.
	 */
	private static MethodType stringIntType() {
    Class<?>[] params = {Object.class, int.class};
    return MethodType.methodType(String.class, params);
	}
	/**
	 * Cell 2 caches an (Object,String)void site linked by the Listener$1$Logination bootstrap. The
	 * extra arguments, 1 and three strings, fill the remaining bootstrap parameters from
	 * commandType. Cells 8, 12, 17 and 23 use the same type and extra arguments.
	 */
	private static void sendMessage(Object p0, String p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(2);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(2, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", voidStringType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
        }
    }
    try {
        ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Resolves the seven-parameter static bootstrap in Listener$1$Logination and caches it in cell
	 * 3. Every helper that is not a decoder uses it, and failures are handled as in decodeHandle.
	 */
	private static MethodHandle commandHandle() {
    CallLinkage linked;
    linked = CallLinkage.cells.get(3);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(3, MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", commandType()), null);
        } catch (ReflectiveOperationException reflectError) {
            linked = CallLinkage.keep(3, null, CallLinkage.failure(reflectError));
        } catch (LinkageError linkError) {
            linked = CallLinkage.keep(3, null, linkError);
        }
    }
    return (MethodHandle) linked.get();
	}
	/**
	 * Seven parameters line up with the arguments passed to link: lookup, name, requested type, an
	 * int, and three strings. For example, findAccount passes 0 and getPlayerName passes 1 as the
	 * int.
	 */
	private static MethodType commandType() {
    Class<?>[] params = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class};
    return MethodType.methodType(Object.class, params);
	}
	/**
	 * All five (Object,String)void sites share this type: cells 2, 8, 12, 17 and 23.
	 */
	private static MethodType voidStringType() {
    Class<?>[] params = {Object.class, String.class};
    return MethodType.methodType(void.class, params);
	}
	/**
	 * Works like decodeCipher but owns cell 4. Each call point thus links and caches on its own,
	 * even though every decoder uses the same bootstrap and type.
	 */
	private static String decodeUnscramble(Object p0, int p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(4);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(4, CallLinkage.link(decodeHandle(), MethodHandles.lookup(), "", stringIntType()), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 5 holds the only (String)Account site. The String argument and the Account cast must
	 * match that type exactly, or invokeExact throws WrongMethodTypeException at the call.
	 */
	private static Account findAccount(String p0) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(5);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(5, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", findAccountType(), 0, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
        }
    }
    try {
        return (Account)((CallSite)linked.get()).getTarget().invokeExact(p0);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	private static MethodType findAccountType() {
    Class<?>[] params = {String.class};
    return MethodType.methodType(Account.class, params);
	}
	/**
	 * Cell 6, type (Object)String. execute passes it the player and uses the result as the key for
	 * findAccount.
	 */
	private static String getPlayerName(Object p0) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(6);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(6, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", nameType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(6, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	private static MethodType nameType() {
    Class<?>[] params = {Object.class};
    return MethodType.methodType(String.class, params);
	}
	/**
	 * Cell 7, a no-argument site returning Manager. Cells 11 and 16 link the same type separately
	 * for the other two replies.
	 */
	private static Manager getManager() {
	CallLinkage linked;
    linked = CallLinkage.cells.get(7);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(7, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", getManagerType(), 0, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(7, null, error);
        }
    }
    try {
        return (Manager)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	private static MethodType getManagerType() {
    Class<?>[] params = {};
    return MethodType.methodType(Manager.class, params);
	}
	/**
	 * Cell 8, used only for the reply when no account is found.
	 */
	private static void sendMessage2(Object p0, String p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(8);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(8, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", voidStringType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(8, null, error);
        }
    }
    try {
        ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 9, type (Object,String)String. execute passes it a Manager and a string and sends the
	 * result. Cells 13 and 18 play the same role for the other replies.
	 */
	private static String buildMessage(Object p0, String p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(9);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(9, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", buildMessageType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(9, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	private static MethodType buildMessageType() {
    Class<?>[] params = {Object.class, String.class};
    return MethodType.methodType(String.class, params);
	}
	/**
	 * Cell 10; supplies the string for the missing-account reply.
	 */
	private static String decodeUnscramble2(Object p0, int p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(10);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(10, CallLinkage.link(decodeHandle(), MethodHandles.lookup(), "", stringIntType()), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(10, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 11; supplies the Manager for the reply given when no argument is present.
	 */
	private static Manager getManager2() {
	CallLinkage linked;
    linked = CallLinkage.cells.get(11);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(11, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", getManagerType(), 0, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(11, null, error);
        }
    }
    try {
        return (Manager)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 12; sends the reply given when no argument is present.
	 */
	private static void sendMessage3(Object p0, String p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(12);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(12, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", voidStringType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(12, null, error);
        }
    }
    try {
        ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 13; builds the text for the reply given when no argument is present.
	 */
	private static String buildMessage2(Object p0, String p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(13);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(13, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", buildMessageType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(13, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 14; supplies the string used to build the no-argument reply.
	 */
	private static String decodeUnscramble3(Object p0, int p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(14);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(14, CallLinkage.link(decodeHandle(), MethodHandles.lookup(), "", stringIntType()), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(14, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 15. The result is cast with (boolean) so that invokeExact sees a primitive boolean
	 * return, as in isRegisteredType; a Boolean cast would make invokeExact throw
	 * WrongMethodTypeException.
	 */
	private static boolean isRegistered(Object p0) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(15);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(15, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", isRegisteredType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(15, null, error);
        }
    }
    try {
        return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	private static MethodType isRegisteredType() {
    Class<?>[] params = {Object.class};
    return MethodType.methodType(boolean.class, params);
	}
	/**
	 * Cell 16; supplies the Manager for the reply given when the cell 15 check returns false.
	 */
	private static Manager getManager3() {
	CallLinkage linked;
    linked = CallLinkage.cells.get(16);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(16, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", getManagerType(), 0, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(16, null, error);
        }
    }
    try {
        return (Manager)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 17; sends the reply given when the cell 15 check returns false.
	 */
	private static void sendMessage4(Object p0, String p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(17);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(17, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", voidStringType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(17, null, error);
        }
    }
    try {
        ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 18; builds the text for the reply given when the cell 15 check returns false.
	 */
	private static String buildMessage3(Object p0, String p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(18);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(18, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", buildMessageType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(18, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 19; supplies the string for that same reply.
	 */
	private static String decodeUnscramble4(Object p0, int p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(19);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(19, CallLinkage.link(decodeHandle(), MethodHandles.lookup(), "", stringIntType()), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(19, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 20, type (Object,CharSequence,CharSequence)String, which it shares with cell 24 through
	 * replaceType.
	 */
	private static String replace(Object p0, CharSequence p1, CharSequence p2) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(20);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(20, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", replaceType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(20, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	private static MethodType replaceType() {
    Class<?>[] params = {Object.class, CharSequence.class, CharSequence.class};
    return MethodType.methodType(String.class, params);
	}
	/**
	 * Cell 21; supplies the first string passed to the first rewrite.
	 */
	private static String decodeUnscramble5(Object p0, int p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(21);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(21, CallLinkage.link(decodeHandle(), MethodHandles.lookup(), "", stringIntType()), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(21, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 22; supplies the second string passed to the first rewrite.
	 */
	private static String decodeLiteral(Object p0, int p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(22);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(22, CallLinkage.link(decodeHandle(), MethodHandles.lookup(), "", stringIntType()), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(22, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 23 reuses the (Object,String)void type of the message helpers and receives the account
	 * and the rewritten input.
	 */
	private static void setCode(Object p0, String p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(23);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(23, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", voidStringType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(23, null, error);
        }
    }
    try {
        ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 24; the second rewrite, applied to the output of cell 20.
	 */
	private static String replace2(Object p0, CharSequence p1, CharSequence p2) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(24);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(24, CallLinkage.link(commandHandle(), MethodHandles.lookup(), "", replaceType(), 1, "", "", ""), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(24, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 25; supplies the first string for the second rewrite.
	 */
	private static String decodeUnscramble6(Object p0, int p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(25);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(25, CallLinkage.link(decodeHandle(), MethodHandles.lookup(), "", stringIntType()), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(25, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	/**
	 * Cell 26, the last slot, which is why cells is sized 27.
	 */
	private static String decodeLiteral2(Object p0, int p1) {
	CallLinkage linked;
    linked = CallLinkage.cells.get(26);
    if (linked == null) {
        try {
            linked = CallLinkage.keep(26, CallLinkage.link(decodeHandle(), MethodHandles.lookup(), "", stringIntType()), null);
        } catch (LinkageError error) {
            linked = CallLinkage.keep(26, null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
    } catch (Throwable thrown) {
        throw CallLinkage.pass(thrown);
    }
	}
	// Caches each linked call site, or the linkage error raised while linking it.
	private static final class CallLinkage {
    /**
     * One slot per helper, indices 0 to 26. A slot stays null until its helper's first call, then
     * keeps either the linked object or the error from then on.
     */
    static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(27);
    final Object value;
    final LinkageError error;
    /**
     * Only one of the two fields is meaningful: every keep call passes a result with a null error,
     * or a null value with an error.
     */
    CallLinkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }
    /**
     * compareAndSet stores only while the slot is still null. If two threads link the same slot at
     * once, the first stored entry wins and both threads return it; the other thread's result is
     * dropped.
     */
    static CallLinkage keep(int index, Object value, LinkageError error) {
        cells.compareAndSet(index, null, new CallLinkage(value, error));
        return cells.get(index);
    }
    /**
     * Rethrowing the stored error instead of relinking means a failed site stays failed for as
     * long as this class is loaded.
     */
    Object get() {
        if (error != null) {
            throw error;
        }
        return value;
    }
    /**
     * Runs the bootstrap with args, so args[0] is the lookup, args[1] the name and args[2] the
     * expected MethodType. Errors pass through unchanged, so the callers' LinkageError catch sees
     * them; any other throwable is wrapped in BootstrapMethodError, which is itself a LinkageError
     * and therefore gets cached.
     */
    static Object link(MethodHandle bootstrap, Object... args) {
        try {
            Object callSite = bootstrap.invokeWithArguments(args);
            if (!(callSite instanceof CallSite)) {
                throw new ClassCastException();
            }
            // For decodeCipher, args[2] is stringIntType(), so the target must be exactly
            // (Object,int)String. A target of (Object,int)Object would fail this test.
            if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                throw new WrongMethodTypeException();
            }
            return callSite;
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new BootstrapMethodError(e);
        }
    }
    /**
     * Runs a bootstrap whose first parameter is a Lookup and then passes the result through an
     * identity handle for the class in args[2]. invoke converts the result to that class, so a
     * mismatched result raises ClassCastException, which is wrapped like any non-Error.
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
        try {
            // This is checked before the bootstrap runs, so a handle of the wrong shape fails at
            // once with a BootstrapMethodError that has no cause.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new BootstrapMethodError(e);
        }
    }
    /**
     * Maps reflective lookup errors to the LinkageError a failed link would raise. A LinkageError
     * cause is returned as it is. Otherwise IllegalAccessException becomes IllegalAccessError,
     * NoSuchMethodException becomes NoSuchMethodError and NoSuchFieldException becomes
     * NoSuchFieldError. Any other kind, such as ClassNotFoundException, becomes
     * IncompatibleClassChangeError with the same message.
     */
    static LinkageError failure(ReflectiveOperationException error) {
        if (error.getCause() instanceof LinkageError) {
            return (LinkageError) error.getCause();
        }
        LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
        if (error instanceof IllegalAccessException) {
            linkage = new IllegalAccessError(error.getMessage());
        }
        if (error instanceof NoSuchMethodException) {
            linkage = new NoSuchMethodError(error.getMessage());
        }
        if (error instanceof NoSuchFieldException) {
            linkage = new NoSuchFieldError(error.getMessage());
        }
        // The cause is the underlying cause when there is one, and otherwise the reflective
        // exception itself, so the stack trace still leads back to the lookup that failed.
        linkage.initCause(error.getCause() == null ? error : error.getCause());
        return linkage;
    }
    /**
     * Throws its argument as it is, checked exceptions included, because the cast to T is erased.
     * The RuntimeException return type only lets callers write throw pass(thrown), so their catch
     * blocks need no return after it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
        throw (T) throwable;
    }
	}

}
