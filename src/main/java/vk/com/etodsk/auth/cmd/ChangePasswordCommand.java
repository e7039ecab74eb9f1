/*
 * Handles a proxy command that changes a player's stored password. It checks that the sender is a
 * player with an account, compares a hash of the first argument with the stored value, then checks
 * the second argument's length against configured bounds and against checkPassword before storing
 * it and sending a success message. Each failed step sends one message and ends the command. The
 * calls execute makes on players, accounts, managers, configuration and message text go through
 * private static wrappers. On first use, each wrapper links a call site into its own cell of
 * CallSiteCache and then invokes the call site's target with invokeExact. A linking failure is
 * kept in that cell and rethrown on every later call.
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
import net.md_5.bungee.config.Configuration;

import vk.com.etodsk.auth.Account;
import vk.com.etodsk.auth.HashManager;
import vk.com.etodsk.auth.Listener$1$Logination;
import vk.com.etodsk.auth.Manager;

/**
 * Registers as a BungeeCord Command. The constructor passes null as the permission, and BungeeCord
 * treats a null permission as granted, so any sender may run the command. execute itself turns
 * away senders that are not players.
 */
public class ChangePasswordCommand extends Command {

    /**
     * The name and aliases come from static helpers because the arguments to super(...) may not
     * use the instance. Both helpers run once for each command object constructed.
     */
    public ChangePasswordCommand() {
        super(commandName(), null, commandAliases());
    }

    /**
     * Produces the primary command name. The value returned by StringUnscrambler.invokeStatic is
     * passed with a fixed int key to decodeCommandName. That wrapper links cell 0 on its first
     * call, so constructing the command is also what first links that cell and the shared
     * bootstrap handle in cell 1.
     */
    private static String commandName() {
        ((Boolean) MemberResolver.getStaticField(-101930888)).booleanValue();
        char[] chars = "".toCharArray();
        chars[1] ^= 0x4079;
        // Because << binds tighter than |, the expression needs no parentheses. 8256 << 16 puts
        // 8256 in the upper 16 bits and 0x50d fills the lower 16. The low part is below 65536, so
        // the two halves never overlap.
        return decodeCommandName(StringUnscrambler.invokeStatic(chars, 8256 << 16 | 0x50d), 1795692263);
    }

    /**
     * Returns the array passed to Command's varargs alias parameter. It holds exactly one alias,
     * produced the same way as the name but through decodeCommandAlias and cell 2.
     */
    private static String[] commandAliases() {
        // The array length fixes the alias count at one. Adding an alias means enlarging the array
        // and giving the new decode step its own cache cell.
        String[] aliases = new String[1];
        char[] chars = "".toCharArray();
        chars[8] ^= 0x51f6;
        aliases[0] = decodeCommandAlias(StringUnscrambler.invokeStatic(chars, 14184 << 16 | 0xd80), 1988168975);
        return aliases;
    }

    /**
     * Runs the checks in a fixed order and stops at the first that fails. The order is: sender is
     * a player, account exists, at least two arguments, old password matches, new password not
     * shorter than the minimum, not longer than the maximum, checkPassword returns false. Only
     * after all of them is the password stored and the success message sent. Each failure sends
     * exactly one message. Anything a linked target throws leaves this method unchanged through
     * CallSiteCache.pass, checked exceptions included.
     */
    public void execute(CommandSender sender, String[] args) {
        // flag read through MemberResolver; every branch below only runs while it is false
        boolean guard = (Boolean) MemberResolver.getStaticField(-101930888);
        // Both operands test the same local, so this pair and every later pair reduce to a single
        // !guard. When guard is true no branch runs and the command returns without sending
        // anything.
        if (!guard && !guard) {
            // Consoles and other senders that are not ProxiedPlayer take this branch. Because of
            // this test, the else branch may treat the sender as a player.
            if (!(sender instanceof ProxiedPlayer) && !guard) {
                if (!guard && !guard) {
                    char[] chars = "".toCharArray();
                    chars[2] ^= 0x555d;
                    // The text goes through decodeNotPlayerMessage (cell 5) and is delivered by
                    // sendNotPlayerMessage (cell 3) to the original sender. The receiver is typed
                    // Object, so a non-player sender can be passed.
                    sendNotPlayerMessage(sender,
                            decodeNotPlayerMessage(StringCipher.decode(chars, 27040 << 16 | 0x57f1), 1992485989));
                    // guard is false whenever this point is reached, so the return always runs.
                    // Nothing follows the if/else chain, so the return only makes the end of this
                    // path explicit.
                    if (!guard && !guard) {
                        return;
                    }
                }
            } else if (!guard) {
                // The cast cannot throw, because this branch is only reached when the instanceof
                // test above was true.
                ProxiedPlayer player = (ProxiedPlayer) sender;
                if (!guard && !guard) {
                    // getName reads a String from the player (cell 7) and findAccount (cell 6)
                    // turns it into an Account. The account is checked before the argument count.
                    // So a player without an account who also gave too few arguments sees only the
                    // missing-account message.
                    Account account = findAccount(getName(player));
                    if (!guard && !guard) {
                        // A null Account is the only case handled as missing. Any other value,
                        // whatever its contents, continues to the argument checks.
                        if (account == null) {
                            if (!guard && !guard) {
                                // A Manager is fetched fresh for this one message rather than
                                // shared with the later branches. Each managerFor... wrapper has
                                // its own cell, so each branch links its own call site the first
                                // time it runs.
                                Manager manager = managerForMissingAccount();
                                char[] chars = "".toCharArray();
                                chars[15] ^= 0x25cb;
                                // Arguments are evaluated left to right. The Manager is fetched
                                // first, then the key is decoded (cell 11), then
                                // missingAccountMessage builds the text (cell 10), and finally
                                // sendMissingAccountMessage delivers it (cell 9).
                                sendMissingAccountMessage(player, missingAccountMessage(manager,
                                        decodeMissingAccountKey(StringCipher.decode(chars, 32529 << 16 | 0x124b), 447174183)));
                                if (!guard && !guard) {
                                    return;
                                }
                            }
                        } else if (!guard) {
                            // Fewer than two arguments gets the usage message. With two or more,
                            // args[0] is the old password, args[1] the new one, and any further
                            // arguments are ignored. Example: a single argument gives length 1,
                            // enters this branch and returns; no account data is read.
                            if (args.length < 2 && !guard) {
                                if (!guard && !guard) {
                                    Manager manager = managerForUsage();
                                    char[] chars = "".toCharArray();
                                    chars[18] ^= 0xe28;
                                    // The usage text comes from usageMessage (cell 14), given a
                                    // Manager from cell 12 and a key decoded through cell 15.
                                    // sendUsageMessage (cell 13) sends it to the player.
                                    sendUsageMessage(player, usageMessage(manager,
                                            decodeUsageKey(StringCipher.decode(chars, 29133 << 16 | 0x6169), 447685311)));
                                    if (!guard && !guard) {
                                        return;
                                    }
                                }
                            } else if (!guard) {
                                // The value getPassword returns for the account (cell 16). The
                                // comparison below succeeds only if this value equals the hash of
                                // the cleaned old password, not the typed text itself.
                                String storedPassword = getPassword(account);
                                // The HashManager is obtained from a Manager fetched just for
                                // hashing (cells 18 and 17). It is used once, to hash the cleaned
                                // old password.
                                HashManager hashManager = getHashManager(managerForHashing());
                                // args[0] exists here because the branch above returned for
                                // anything under two arguments.
                                String oldInput = args[0];
                                char[] chars = "".toCharArray();
                                chars[0] ^= 0x253f;
                                // The old password passes through two replace-shaped calls, each
                                // given a decoded target and a decoded replacement.
                                // cleanOldPassword runs here, and cleanOldPasswordForHash runs
                                // inside the comparison. Only the result of the second call is
                                // hashed.
                                String oldPassword = cleanOldPassword(oldInput,
                                        decodeOldPasswordTarget(StringCipher.decode(chars, 3866 << 16 | 0x6506), -772218636),
                                        decodeOldPasswordReplacement("", -1896672248));
                                char[] hashChars = "".toCharArray();
                                hashChars[0] ^= 0x4cbb;
                                // Evaluation order is: target decoded (cell 25), replacement
                                // decoded (cell 26), cleaned (cell 24), hashed (cell 23), and
                                // finally compared by isEqual (cell 22). Only a mismatch enters
                                // this branch. An equal result goes on to the checks on args[1].
                                if (!isEqual(storedPassword,
                                        hashPassword(hashManager,
                                        cleanOldPasswordForHash(oldPassword,
                                        decodeHashTarget(StringCipher.decode(hashChars, 20630 << 16 | 0x1a3a), -2114383740),
                                        decodeHashReplacement("", 1628068307)))) && !guard) {
                                    if (!guard && !guard) {
                                        // Wrong old password: one message, then return, before
                                        // args[1] is looked at. A wrong old password and a
                                        // too-short new one are never reported together; only the
                                        // old-password message appears.
                                        Manager wrongManager = managerForWrongPassword();
                                        char[] messageChars = "".toCharArray();
                                        messageChars[1] ^= 0x2144;
                                        // wrongPasswordMessage (cell 29) builds the text from a
                                        // Manager (cell 27) and a key decoded through cell 30.
                                        // sendWrongPasswordMessage (cell 28) delivers it.
                                        sendWrongPasswordMessage(player, wrongPasswordMessage(wrongManager,
                                                decodeWrongPasswordKey(StringCipher.decode(messageChars, 2878 << 16 | 0x845), 1701438311)));
                                        if (!guard && !guard) {
                                            return;
                                        }
                                    }
                                } else if (!guard) {
                                    // From here on args[1] is read again for each check instead of
                                    // once. Every check, and the value finally stored, starts from
                                    // the same raw argument and applies its own pair of
                                    // replacements.
                                    String newInput = args[1];
                                    char[] newChars = "".toCharArray();
                                    newChars[0] ^= 0x27b;
                                    // First replacement of the new password, through
                                    // cleanNewPassword (cell 31) with a target and replacement
                                    // decoded through cells 32 and 33.
                                    String newPassword = cleanNewPassword(newInput,
                                            decodeNewPasswordTarget(StringCipher.decode(newChars, 9331 << 16 | 0x132a), 1203270156),
                                            decodeNewPasswordReplacement("", 1526246578));
                                    char[] minChars = "".toCharArray();
                                    minChars[0] ^= 0x68a5;
                                    // The length for the minimum check is taken after a second
                                    // replacement (cell 35, with cells 36 and 37), so any text
                                    // removed by the two replacements does not count.
                                    // lengthForMinCheck returns an int through cell 34.
                                    int length = lengthForMinCheck(cleanNewPasswordForMinCheck(newPassword,
                                            decodeMinCheckTarget(StringCipher.decode(minChars, 13759 << 16 | 0x1aa7), -1796676970),
                                            decodeMinCheckReplacement("", 1938581828)));
                                    // The minimum is read from the Configuration behind a Manager
                                    // (cells 39 and 38), using a path decoded through cell 41 and
                                    // read by getMinLength (cell 40).
                                    Configuration configuration = configForMinCheck(managerForMinCheck());
                                    char[] minKeyChars = "".toCharArray();
                                    minKeyChars[7] ^= 0x7e9;
                                    // Strict comparison, so a length equal to the minimum passes.
                                    // Example: with a minimum of 6, a cleaned length of 5 enters
                                    // this branch, while 6 continues to the maximum check.
                                    if (length < getMinLength(configuration,
                                            decodeMinLengthKey(StringCipher.decode(minKeyChars, 10689 << 16 | 0x5492), 16838792))
                                            && !guard) {
                                        if (!guard && !guard) {
                                            Manager shortManager = managerForTooShort();
                                            char[] shortChars = "".toCharArray();
                                            shortChars[21] ^= 0x3472;
                                            // The too-short text is built in three parts: the raw
                                            // message from tooShortMessage (cell 43, key through
                                            // cell 44), a placeholder decoded through cell 45, and
                                            // the minimum read again from configuration.
                                            String message = tooShortMessage(shortManager,
                                                    decodeTooShortKey(StringCipher.decode(shortChars, 12262 << 16 | 0xd83), -345161741));
                                            char[] placeholderChars = "".toCharArray();
                                            placeholderChars[2] ^= 0x4537;
                                            String placeholder = decodeTooShortPlaceholder(
                                                    StringCipher.decode(placeholderChars, 7955 << 16 | 0x56aa), 1319291449);
                                            // The minimum shown to the player comes from a second
                                            // Manager, Configuration and path lookup (cells 47,
                                            // 46, 52 and 51), not from the value compared above.
                                            // The number displayed is whatever that second read
                                            // returns.
                                            Configuration messageConfiguration = configForTooShort(managerForTooShortConfig());
                                            char[] lengthKeyChars = "".toCharArray();
                                            lengthKeyChars[7] ^= 0x7910;
                                            // Example: with a minimum of 6, minLengthToString
                                            // (cell 50) turns 6 into "6". fillTooShortMessage
                                            // (cell 49) puts that text where the placeholder
                                            // stands, and sendTooShortMessage (cell 48) sends the
                                            // result to the player.
                                            sendTooShortMessage(player,
                                                    fillTooShortMessage(message, placeholder,
                                                    minLengthToString(getMinLengthForMessage(messageConfiguration,
                                                    decodeMinLengthMessageKey(StringCipher.decode(lengthKeyChars, 21601 << 16 | 0x6e0f), 531735989)))));
                                            if (!guard && !guard) {
                                                return;
                                            }
                                        }
                                    } else if (!guard) {
                                        // The maximum check starts over from the raw args[1]
                                        // instead of reusing newPassword. It applies its own two
                                        // replacements, cells 53 to 55 and then 57 to 59, before
                                        // lengthForMaxCheck (cell 56) measures the result.
                                        String maxInput = args[1];
                                        char[] maxChars = "".toCharArray();
                                        maxChars[0] ^= 0x4ae6;
                                        String maxPassword = cleanNewPasswordForMaxCheck(maxInput,
                                                decodeMaxCheckTarget(StringCipher.decode(maxChars, 26619 << 16 | 0x1ab2), -827026360),
                                                decodeMaxCheckReplacement("", -1873222299));
                                        char[] maxLengthChars = "".toCharArray();
                                        maxLengthChars[0] ^= 0x75e1;
                                        int maxCheckLength = lengthForMaxCheck(cleanNewPasswordForLength(maxPassword,
                                                decodeMaxLengthTarget(StringCipher.decode(maxLengthChars, 3362 << 16 | 0x561a), 1354274811),
                                                decodeMaxLengthReplacement("", 700459679)));
                                        // The maximum comes from a Configuration behind its own
                                        // Manager (cells 61 and 60), using a path decoded through
                                        // cell 63 and read by getMaxLength (cell 62).
                                        Configuration maxConfiguration = configForMaxCheck(managerForMaxCheck());
                                        char[] maxKeyChars = "".toCharArray();
                                        maxKeyChars[7] ^= 0x97d;
                                        // Strict comparison again. Example: with a maximum of 16,
                                        // a length of 16 passes and 17 enters this branch.
                                        // Together with the minimum check, lengths from the
                                        // minimum to the maximum inclusive reach checkPassword.
                                        if (maxCheckLength > getMaxLength(maxConfiguration,
                                                decodeMaxLengthKey(StringCipher.decode(maxKeyChars, 16464 << 16 | 0x1261), 1701689464)) && !guard) {
                                            if (!guard && !guard) {
                                                Manager longManager = managerForTooLong();
                                                char[] longChars = "".toCharArray();
                                                longChars[12] ^= 0x37b7;
                                                String longMessage = tooLongMessage(longManager,
                                                        decodeTooLongKey(StringCipher.decode(longChars, 6085 << 16 | 0x5674), 971582391));
                                                char[] longPlaceholderChars = "".toCharArray();
                                                longPlaceholderChars[1] ^= 0x1be3;
                                                String longPlaceholder = decodeTooLongPlaceholder(
                                                        StringCipher.decode(longPlaceholderChars, 4691 << 16 | 0x15c3), -1430682673);
                                                // As with the minimum, the maximum shown is read a
                                                // second time through cells 69, 68, 74 and 73,
                                                // rather than taken from the comparison above.
                                                Configuration longConfiguration = configForTooLong(managerForTooLongConfig());
                                                char[] longKeyChars = "".toCharArray();
                                                longKeyChars[12] ^= 0x51c2;
                                                // maxLengthToString (cell 72) turns the maximum into
                                                // text, fillTooLongMessage (cell 71) puts it where
                                                // the placeholder stands, and sendTooLongMessage
                                                // (cell 70) delivers the message.
                                                sendTooLongMessage(player,
                                                        fillTooLongMessage(longMessage, longPlaceholder,
                                                        maxLengthToString(getMaxLengthForMessage(longConfiguration,
                                                        decodeMaxLengthMessageKey(StringCipher.decode(longKeyChars, 16237 << 16 | 0x1e96), -1004564578)))));
                                                if (!guard && !guard) {
                                                    return;
                                                }
                                            }
                                        } else if (!guard) {
                                            // The last check before storing. checkPassword
                                            // receives a Manager (cell 75), a key decoded through
                                            // cell 76, and args[1] after two more replacements
                                            // (cells 77 to 79 and 81 to 83).
                                            Manager checkManager = managerForCheck();
                                            char[] checkKeyChars = "".toCharArray();
                                            checkKeyChars[78] ^= 0x710e;
                                            String checkKey = decodeCheckKey(StringCipher.decode(checkKeyChars, 1325 << 16 | 0x62a6), -1359855714);
                                            String checkInput = args[1];
                                            char[] checkChars = "".toCharArray();
                                            checkChars[0] ^= 0x6aec;
                                            String checkPasswordText = cleanNewPasswordForCheck(checkInput,
                                                    decodeCheckTarget(StringCipher.decode(checkChars, 23284 << 16 | 0x60e9), 1232996638),
                                                    decodeCheckReplacement("", 742294445));
                                            char[] checkedChars = "".toCharArray();
                                            checkedChars[0] ^= 0xbc7;
                                            // A true result from checkPassword (cell 80) rejects
                                            // the new password. Only a false result reaches the
                                            // branch that stores it.
                                            if (checkPassword(checkManager, checkKey,
                                                    cleanCheckedPassword(checkPasswordText,
                                                    decodeCheckedTarget(StringCipher.decode(checkedChars, 18069 << 16 | 0x4a3c), -331872343),
                                                    decodeCheckedReplacement("", -1296800024))) && !guard) {
                                                if (!guard && !guard) {
                                                    // Rejected: one message, built by rejectedMessage
                                                    // (cell 86) from a Manager (cell 84) and a key
                                                    // decoded through cell 87, then sent by
                                                    // sendRejectedMessage (cell 85). The account is not
                                                    // touched before the return.
                                                    Manager rejectedManager = managerForRejected();
                                                    char[] rejectedChars = "".toCharArray();
                                                    rejectedChars[8] ^= 0xe31;
                                                    sendRejectedMessage(player, rejectedMessage(rejectedManager,
                                                            decodeRejectedKey(StringCipher.decode(rejectedChars, 25271 << 16 | 0x1423), 1346832183)));
                                                    if (!guard && !guard) {
                                                        return;
                                                    }
                                                }
                                            } else if (!guard) {
                                                // All checks passed. args[1] is read once more and
                                                // passed through two replacements:
                                                // cleanNewPasswordForUpdate (cell 88, with cells 89
                                                // and 90), then cleanUpdatedPassword (cell 92, with
                                                // cells 93 and 94).
                                                String updateInput = args[1];
                                                char[] updateChars = "".toCharArray();
                                                updateChars[0] ^= 0x3f44;
                                                String updatePassword = cleanNewPasswordForUpdate(updateInput,
                                                        decodeUpdateTarget(StringCipher.decode(updateChars, 8638 << 16 | 0x705c), 1193932660),
                                                        decodeUpdateReplacement("", -1368947318));
                                                char[] updatedChars = "".toCharArray();
                                                updatedChars[0] ^= 0x4aaa;
                                                // setPassword (cell 91) returns nothing, so success
                                                // is taken for granted unless it throws. It is
                                                // linked with the same (Object,String)void type as
                                                // the message senders.
                                                setPassword(account,
                                                        cleanUpdatedPassword(updatePassword,
                                                        decodeUpdatedTarget(StringCipher.decode(updatedChars, 9293 << 16 | 0x2777), -910806377),
                                                        decodeUpdatedReplacement("", 169620497)));
                                                if (!guard && !guard) {
                                                    // The success message is sent only after setPassword
                                                    // has returned. If storing throws, the exception
                                                    // propagates out of execute and no message is sent.
                                                    Manager changedManager = managerForChanged();
                                                    char[] changedChars = "".toCharArray();
                                                    changedChars[10] ^= 0x3bc7;
                                                    // changedMessage (cell 97) builds the text from a
                                                    // Manager (cell 95) and a key decoded through cell
                                                    // 98. sendChangedMessage (cell 96) delivers it to
                                                    // the player.
                                                    sendChangedMessage(player, changedMessage(changedManager,
                                                            decodeChangedKey(StringCipher.decode(changedChars, 29964 << 16 | 0x4f69), -1853164777)));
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
                }
            }
        }
    }

    /**
     * Bootstrap-shaped method receiving a Lookup, a name and a MethodType as Objects. It reads the
     * name as a base-32 integer and asks MemberResolver.findMethod for the Method with that
     * number. It then wraps the unreflected handle, adapted with asType to the requested type, in
     * a ConstantCallSite whose target never changes. Example: a name of "1f" gives 1 × 32 + 15 =
     * 47.
     */
    private static Object Pb(Object lookup, Object name, Object type) {
        try {
            // Statements inside if (false) still count in exception analysis. That makes catching
            // the checked ClassNotFoundException below legal even when nothing else in the try
            // declares it.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // unreflect applies the access rules of the given lookup, so an inaccessible method
            // raises IllegalAccessException. asType throws WrongMethodTypeException when the
            // method cannot be adapted, and a name that is not base 32 throws
            // NumberFormatException. Those runtime exceptions leave here unwrapped; when the call
            // comes through CallSiteCache.site, they become BootstrapMethodError there.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup)
                    .unreflect(MemberResolver.findMethod(Integer.valueOf((String) name, 32).intValue()))
                    .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // Both checked failures become BootstrapMethodError, a LinkageError, which is the type
            // every wrapper catches while linking and keeps in its cell.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Decode wrapper for the command name. It links cell 0 through the bootstrap handle, then
     * invokes the target with an encoded value and an int key to get a String. Every other
     * decode... wrapper follows the same steps with its own cell.
     */
    private static String decodeCommandName(Object encoded, int key) {
        // Fast path: once cell 0 holds a CallSiteCache, later calls skip linking and go straight
        // to the invoke below.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // site receives the bootstrap handle, this class's own lookup, a name and the
                // (Object,int)String type. It checks that the returned target has exactly that
                // type, which is also the type the invokeExact below is compiled with. The exact
                // invoke therefore cannot fail on a type mismatch.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                // A LinkageError during linking is kept in the cell, so every later call rethrows
                // the same error instead of retrying. This covers BootstrapMethodError from site
                // and an error already stored by bootstrapHandle.
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // get() throws a stored error or returns the CallSite. The String cast and the
            // (Object,int) arguments give the call the exact type that invokeExact requires.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever get() or the target threw, unchanged and unwrapped, checked
            // exceptions included. The throw keyword is there only because pass is declared to
            // return a value.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Finds a static method of this class with the three-Object bootstrapType signature and caches
     * it in cell 1. The lookup comes from this class, so private methods are visible to it. Every
     * decode... wrapper links through this one handle.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(ChangePasswordCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure() turns a lookup exception into the matching LinkageError; for example,
                // NoSuchMethodException becomes NoSuchMethodError. Each decode wrapper that later
                // asks for the handle receives that error and stores it in its own cell as well.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                // A LinkageError thrown by the lookup itself is stored as it is, without going
                // through failure().
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        // Returns the cached handle, or throws the stored error. Callers catch that error as a
        // LinkageError while linking.
        return (MethodHandle) linked.get();
    }

    /**
     * (Object,Object,Object)Object, the same parameter and return types as Pb. site passes the
     * lookup, a name and a MethodType as these three arguments.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (Object,int)String, the type every decode wrapper links and invokes: an encoded value and an
     * int key in, a String out.
     */
    private static MethodType stringFromIntType() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking and invoke steps as decodeCommandName, but with cell 2, so the alias and the
     * name have separate call sites. It runs once for each command constructed.
     */
    private static String decodeCommandAlias(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Links cell 3 through listenerHandle rather than the bootstrap handle. It passes seven
     * arguments: the lookup, a name, the (Object,String)void type, an int and three strings,
     * matching listenerType's seven Object parameters once invokeWithArguments boxes the int.
     */
    private static void sendNotPlayerMessage(Object receiver, String message) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", voidMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, message);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Finds a static method on Listener$1$Logination with listenerType and caches it in cell 4.
     * Every wrapper not named decode... links through it. A missing or inaccessible method is
     * stored as a LinkageError, so each of those wrappers fails with that same error.
     */
    private static MethodHandle listenerHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4,
                        MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", listenerType()), null);
            } catch (ReflectiveOperationException error) {
                // As in bootstrapHandle, the reflective exception is mapped by failure() before
                // being stored.
                linked = CallSiteCache.keep(4, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Seven Object parameters returning Object. site passes exactly seven arguments, so this count
     * and the argument lists in the listener-linked wrappers must change together.
     */
    private static MethodType listenerType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
                Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (Object,String)void, shared by every send... wrapper and by setPassword.
     */
    private static MethodType voidMessageType() {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Decodes the text sent to non-player senders, through cell 5 with the bootstrap handle. Its
     * input is the value StringCipher.decode returned in execute.
     */
    private static String decodeNotPlayerMessage(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (String)Account through cell 6: a String from getName in, an Account or null out. execute
     * treats null as a missing account before looking at the arguments.
     */
    private static Account findAccount(String name) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", accountType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (Account) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (String)Account. The String parameter must stay String, because findAccount passes a
     * String-typed local to invokeExact.
     */
    private static MethodType accountType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(Account.class, parameters);
    }

    /**
     * (Object)String through cell 7, applied to the player. Its result is the only input
     * findAccount receives.
     */
    private static String getName(Object player) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", stringObjectType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object)String, shared by getName and getPassword.
     */
    private static MethodType stringObjectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * No-argument call returning a Manager, linked in cell 8 with managerType. execute passes the
     * result directly to missingAccountMessage.
     */
    private static Manager managerForMissingAccount() {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * ()Manager, used by every managerFor... wrapper. Each wrapper has its own cell, so linking
     * one does not link the others.
     */
    private static MethodType managerType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Manager.class, parameters);
    }

    /**
     * Sends the missing-account text to the player through cell 9. Its signature is the same as
     * the other senders; only the cell differs in this code.
     */
    private static void sendMissingAccountMessage(Object receiver, String message) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", voidMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, message);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object,String)String through cell 10: a Manager and a decoded key in, message text out.
     */
    private static String missingAccountMessage(Object manager, String key) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", stringFormatType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(manager, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object,String)String, shared by the message builders and by hashPassword.
     */
    private static MethodType stringFormatType() {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Decodes the key for the missing-account message, through cell 11 with the bootstrap handle.
     */
    private static String decodeMissingAccountKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Manager for the usage message, cell 12. It is only linked the first time a player with an
     * account sends fewer than two arguments.
     */
    private static Manager managerForUsage() {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Sends the usage text through cell 13 and returns nothing. execute returns right after it.
     */
    private static void sendUsageMessage(Object receiver, String message) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", voidMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, message);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Builds the usage text from a Manager and a decoded key, through cell 14 with the
     * (Object,String)String type.
     */
    private static String usageMessage(Object manager, String key) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", stringFormatType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(manager, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the usage-message key through cell 15. Like the other decode wrappers, it shares the
     * bootstrap handle in cell 1.
     */
    private static String decodeUsageKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object)String through cell 16, applied to the Account. Its result is the left-hand value in
     * the isEqual comparison.
     */
    private static String getPassword(Object account) {
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", stringObjectType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(account);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object)HashManager through cell 17, applied to the Manager from managerForHashing. The
     * HashManager cast must match hashManagerType for invokeExact to succeed.
     */
    private static HashManager getHashManager(Object manager) {
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", hashManagerType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (HashManager) ((CallSite) linked.get()).getTarget().invokeExact(manager);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object)HashManager, used only by getHashManager.
     */
    private static MethodType hashManagerType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(HashManager.class, parameters);
    }

    /**
     * Manager used only to reach the HashManager, cell 18. It runs on every call that gets past
     * the argument count, before the old password is processed.
     */
    private static Manager managerForHashing() {
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * First replace-shaped step on args[0], through cell 19 with the
     * (Object,CharSequence,CharSequence)String type. Its result feeds cleanOldPasswordForHash, not
     * the hash directly.
     */
    private static String cleanOldPassword(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object,CharSequence,CharSequence)String: text, target and replacement in, new text out. All
     * clean..., fill... and replacement steps use it.
     */
    private static MethodType replaceType() {
        Class<?>[] parameters = {Object.class, CharSequence.class, CharSequence.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Decodes the target for the first replacement on args[0], through cell 20.
     */
    private static String decodeOldPasswordTarget(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the replacement for the first step on args[0], through cell 21. Unlike the target,
     * its encoded argument is a literal in execute rather than a StringCipher result.
     */
    private static String decodeOldPasswordReplacement(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object,Object)boolean through cell 22. A false result is the only way into the
     * wrong-password branch.
     */
    private static boolean isEqual(Object first, Object second) {
        CallSiteCache linked = CallSiteCache.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(22,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", equalsType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(22, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object,Object)boolean, used only by isEqual.
     */
    private static MethodType equalsType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Hashes the cleaned old password with the HashManager, through cell 23. The type is the same
     * (Object,String)String as the message builders.
     */
    private static String hashPassword(Object hashManager, String password) {
        CallSiteCache linked = CallSiteCache.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(23,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", stringFormatType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hashManager, password);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Second replace-shaped step on the old password, through cell 24. Its output is what
     * hashPassword receives.
     */
    private static String cleanOldPasswordForHash(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(24,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the target for the second old-password replacement, through cell 25. Argument order
     * makes this the first wrapper that runs inside the isEqual call.
     */
    private static String decodeHashTarget(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the replacement for the second old-password step, through cell 26, from a literal
     * encoded argument.
     */
    private static String decodeHashReplacement(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Manager for the wrong-password message, cell 27. It is only fetched after the comparison has
     * failed.
     */
    private static Manager managerForWrongPassword() {
        CallSiteCache linked = CallSiteCache.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(27,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(27, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Sends the wrong-password text through cell 28. execute returns immediately afterwards, so
     * args[1] is never examined in this case.
     */
    private static void sendWrongPasswordMessage(Object receiver, String message) {
        CallSiteCache linked = CallSiteCache.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(28,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", voidMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, message);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Builds the wrong-password text from a Manager and a decoded key, through cell 29.
     */
    private static String wrongPasswordMessage(Object manager, String key) {
        CallSiteCache linked = CallSiteCache.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(29,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", stringFormatType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(manager, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the key for the wrong-password text, through cell 30.
     */
    private static String decodeWrongPasswordKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * First replace-shaped step on args[1] for the minimum check, through cell 31. Its result also
     * becomes the local newPassword, which only the minimum check uses.
     */
    private static String cleanNewPassword(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(31,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the target for cleanNewPassword, through cell 32.
     */
    private static String decodeNewPasswordTarget(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the replacement for cleanNewPassword, through cell 33, from a literal encoded
     * argument.
     */
    private static String decodeNewPasswordReplacement(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object)int through cell 34, applied to the twice-cleaned new password. Its result is the
     * left side of the strict < test against the minimum.
     */
    private static int lengthForMinCheck(Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(34,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", intObjectType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(34, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object)int, shared by lengthForMinCheck and lengthForMaxCheck.
     */
    private static MethodType intObjectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Second replace-shaped step before the minimum check, through cell 35. The length is measured
     * on this result, not on the raw argument.
     */
    private static String cleanNewPasswordForMinCheck(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(35,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the target for the second pre-minimum replacement, through cell 36.
     */
    private static String decodeMinCheckTarget(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the replacement for the second pre-minimum step, through cell 37.
     */
    private static String decodeMinCheckReplacement(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object)Configuration through cell 38, applied to the Manager from managerForMinCheck. The
     * returned Configuration supplies the minimum length.
     */
    private static Configuration configForMinCheck(Object manager) {
        CallSiteCache linked = CallSiteCache.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(38,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", configurationType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(38, null, error);
            }
        }
        try {
            return (Configuration) ((CallSite) linked.get()).getTarget().invokeExact(manager);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object)Configuration, shared by the three configFor... wrappers.
     */
    private static MethodType configurationType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Configuration.class, parameters);
    }

    /**
     * Manager whose configuration holds the minimum, cell 39. It is fetched after the new password
     * has been cleaned and measured.
     */
    private static Manager managerForMinCheck() {
        CallSiteCache linked = CallSiteCache.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(39,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(39, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object,String)int through cell 40: a Configuration and a path in, the minimum length out.
     * For example, a result of 6 makes lengths 0 to 5 too short.
     */
    private static int getMinLength(Object configuration, String path) {
        CallSiteCache linked = CallSiteCache.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(40,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", intFromStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(40, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(configuration, path);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object,String)int, shared by the four wrappers that read a length limit from configuration.
     */
    private static MethodType intFromStringType() {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Decodes the configuration path for the minimum used in the comparison, through cell 41.
     */
    private static String decodeMinLengthKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(41, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Manager for the too-short message text, cell 42. It is separate from the Managers used for
     * the minimum itself.
     */
    private static Manager managerForTooShort() {
        CallSiteCache linked = CallSiteCache.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(42,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(42, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Builds the raw too-short text, still holding its placeholder, from a Manager and a decoded
     * key through cell 43.
     */
    private static String tooShortMessage(Object manager, String key) {
        CallSiteCache linked = CallSiteCache.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(43,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", stringFormatType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(manager, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the key for the raw too-short text, through cell 44.
     */
    private static String decodeTooShortKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(44, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the placeholder that fillTooShortMessage looks for in the raw text, through cell 45.
     * If the text does not contain it, the message is sent without the number.
     */
    private static String decodeTooShortPlaceholder(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(45, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Configuration for the minimum shown in the too-short message, through cell 46. It is read
     * again here rather than reused from the comparison.
     */
    private static Configuration configForTooShort(Object manager) {
        CallSiteCache linked = CallSiteCache.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(46,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", configurationType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(46, null, error);
            }
        }
        try {
            return (Configuration) ((CallSite) linked.get()).getTarget().invokeExact(manager);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Manager behind that second configuration read, cell 47.
     */
    private static Manager managerForTooShortConfig() {
        CallSiteCache linked = CallSiteCache.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(47,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(47, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Sends the completed too-short message through cell 48. execute returns immediately
     * afterwards.
     */
    private static void sendTooShortMessage(Object receiver, String message) {
        CallSiteCache linked = CallSiteCache.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(48,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", voidMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(48, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, message);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Replaces the placeholder with the minimum as text, through cell 49. Example: a raw message
     * containing the placeholder once and a minimum of 6 yield the message with "6" in that place.
     */
    private static String fillTooShortMessage(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(49,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (int)String through cell 50, turning the minimum into text. Its int parameter must stay a
     * primitive int, because intToStringType declares int.class.
     */
    private static String minLengthToString(int value) {
        CallSiteCache linked = CallSiteCache.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(50,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", intToStringType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (int)String, shared by minLengthToString and maxLengthToString.
     */
    private static MethodType intToStringType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Reads the minimum again for the message, through cell 51, with the same (Object,String)int
     * type as getMinLength.
     */
    private static int getMinLengthForMessage(Object configuration, String path) {
        CallSiteCache linked = CallSiteCache.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(51,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", intFromStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(51, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(configuration, path);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the path for the minimum shown in the message, through cell 52.
     */
    private static String decodeMinLengthMessageKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(52, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * First replace-shaped step on the raw args[1] for the maximum check, through cell 53. It does
     * not reuse newPassword.
     */
    private static String cleanNewPasswordForMaxCheck(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(53,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the target for the first pre-maximum replacement, through cell 54.
     */
    private static String decodeMaxCheckTarget(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(54, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the replacement for the first pre-maximum step, through cell 55.
     */
    private static String decodeMaxCheckReplacement(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(55, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object)int through cell 56, applied to the twice-cleaned text. Its result is the left side
     * of the strict > test against the maximum.
     */
    private static int lengthForMaxCheck(Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(56,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", intObjectType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(56, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Second replace-shaped step before the maximum check, through cell 57. Its output is what
     * gets measured.
     */
    private static String cleanNewPasswordForLength(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(57,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the target for the second pre-maximum replacement, through cell 58.
     */
    private static String decodeMaxLengthTarget(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(58, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the replacement for the second pre-maximum step, through cell 59.
     */
    private static String decodeMaxLengthReplacement(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(59, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object)Configuration through cell 60, supplying the maximum used in the comparison.
     */
    private static Configuration configForMaxCheck(Object manager) {
        CallSiteCache linked = CallSiteCache.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(60,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", configurationType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(60, null, error);
            }
        }
        try {
            return (Configuration) ((CallSite) linked.get()).getTarget().invokeExact(manager);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Manager whose configuration holds the maximum, cell 61.
     */
    private static Manager managerForMaxCheck() {
        CallSiteCache linked = CallSiteCache.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(61,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(61, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object,String)int through cell 62, returning the maximum. For example, a result of 16 makes
     * lengths of 17 and above too long.
     */
    private static int getMaxLength(Object configuration, String path) {
        CallSiteCache linked = CallSiteCache.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(62,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", intFromStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(62, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(configuration, path);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the configuration path for the maximum used in the comparison, through cell 63.
     */
    private static String decodeMaxLengthKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(63, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Manager for the too-long message text, cell 64.
     */
    private static Manager managerForTooLong() {
        CallSiteCache linked = CallSiteCache.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(64,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(64, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Builds the raw too-long text, still holding its placeholder, through cell 65.
     */
    private static String tooLongMessage(Object manager, String key) {
        CallSiteCache linked = CallSiteCache.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(65,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", stringFormatType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(65, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(manager, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the key for the raw too-long text, through cell 66.
     */
    private static String decodeTooLongKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(66, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(66, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the placeholder that fillTooLongMessage replaces, through cell 67.
     */
    private static String decodeTooLongPlaceholder(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(67);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(67, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(67, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Configuration for the maximum shown in the too-long message, through cell 68. It is read
     * separately from the comparison.
     */
    private static Configuration configForTooLong(Object manager) {
        CallSiteCache linked = CallSiteCache.cells.get(68);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(68,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", configurationType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(68, null, error);
            }
        }
        try {
            return (Configuration) ((CallSite) linked.get()).getTarget().invokeExact(manager);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Manager behind that second configuration read, cell 69.
     */
    private static Manager managerForTooLongConfig() {
        CallSiteCache linked = CallSiteCache.cells.get(69);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(69,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(69, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Sends the completed too-long message through cell 70. execute returns immediately
     * afterwards.
     */
    private static void sendTooLongMessage(Object receiver, String message) {
        CallSiteCache linked = CallSiteCache.cells.get(70);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(70,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", voidMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(70, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, message);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Replaces the placeholder in the too-long text with the maximum as text, through cell 71.
     */
    private static String fillTooLongMessage(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(71);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(71,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(71, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (int)String through cell 72, turning the maximum into text. For example, 16 becomes "16".
     */
    private static String maxLengthToString(int value) {
        CallSiteCache linked = CallSiteCache.cells.get(72);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(72,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", intToStringType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(72, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Reads the maximum again for the message, through cell 73.
     */
    private static int getMaxLengthForMessage(Object configuration, String path) {
        CallSiteCache linked = CallSiteCache.cells.get(73);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(73,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", intFromStringType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(73, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(configuration, path);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the path for the maximum shown in the message, through cell 74.
     */
    private static String decodeMaxLengthMessageKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(74);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(74, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(74, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Manager passed to checkPassword, cell 75. It is reached only when the length lies between
     * the minimum and the maximum inclusive.
     */
    private static Manager managerForCheck() {
        CallSiteCache linked = CallSiteCache.cells.get(75);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(75,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(75, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the String key that checkPassword receives as its second argument, through cell 76.
     */
    private static String decodeCheckKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(76);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(76, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(76, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * First replace-shaped step on args[1] before checkPassword, through cell 77.
     */
    private static String cleanNewPasswordForCheck(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(77);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(77,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(77, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the target for that step, through cell 78.
     */
    private static String decodeCheckTarget(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(78);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(78, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(78, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the replacement for that step, through cell 79.
     */
    private static String decodeCheckReplacement(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(79);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(79, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(79, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object,String,String)boolean through cell 80: a Manager, a decoded key and the cleaned new
     * password in. A true result means the password is rejected.
     */
    private static boolean checkPassword(Object manager, String key, String password) {
        CallSiteCache linked = CallSiteCache.cells.get(80);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(80,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", checkType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(80, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(manager, key, password);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object,String,String)boolean, used only by checkPassword.
     */
    private static MethodType checkType() {
        Class<?>[] parameters = {Object.class, String.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Second replace-shaped step before checkPassword, through cell 81. Its output is the password
     * argument that checkPassword receives.
     */
    private static String cleanCheckedPassword(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(81);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(81,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(81, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the target for that second step, through cell 82.
     */
    private static String decodeCheckedTarget(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(82);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(82, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(82, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the replacement for that second step, through cell 83.
     */
    private static String decodeCheckedReplacement(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(83);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(83, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(83, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Manager for the rejection message, cell 84.
     */
    private static Manager managerForRejected() {
        CallSiteCache linked = CallSiteCache.cells.get(84);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(84,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(84, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Sends the rejection text through cell 85. execute returns before setPassword is ever
     * reached.
     */
    private static void sendRejectedMessage(Object receiver, String message) {
        CallSiteCache linked = CallSiteCache.cells.get(85);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(85,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", voidMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(85, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, message);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Builds the rejection text from a Manager and a decoded key, through cell 86.
     */
    private static String rejectedMessage(Object manager, String key) {
        CallSiteCache linked = CallSiteCache.cells.get(86);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(86,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", stringFormatType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(86, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(manager, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the key for the rejection text, through cell 87.
     */
    private static String decodeRejectedKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(87);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(87, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(87, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * First replace-shaped step on args[1] before storing, through cell 88.
     */
    private static String cleanNewPasswordForUpdate(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(88);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(88,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(88, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the target for that step, through cell 89.
     */
    private static String decodeUpdateTarget(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(89);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(89, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(89, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the replacement for that step, through cell 90.
     */
    private static String decodeUpdateReplacement(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(90);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(90, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(90, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * (Object,String)void through cell 91: the Account and the twice-cleaned new password in. This
     * is the only call in execute that stores anything on the account.
     */
    private static void setPassword(Object account, String password) {
        CallSiteCache linked = CallSiteCache.cells.get(91);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(91,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", voidMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(91, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(account, password);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Second replace-shaped step before storing, through cell 92. Its output is exactly what
     * setPassword receives.
     */
    private static String cleanUpdatedPassword(Object text, CharSequence target, CharSequence replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(92);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(92,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", replaceType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(92, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the target for that step, through cell 93.
     */
    private static String decodeUpdatedTarget(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(93);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(93, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(93, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the replacement for that step, through cell 94.
     */
    private static String decodeUpdatedReplacement(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(94);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(94, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(94, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Manager for the success message, cell 95. It is fetched only after setPassword has returned
     * normally.
     */
    private static Manager managerForChanged() {
        CallSiteCache linked = CallSiteCache.cells.get(95);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(95,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(95, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Sends the success text through cell 96. It is the last call on the success path.
     */
    private static void sendChangedMessage(Object receiver, String message) {
        CallSiteCache linked = CallSiteCache.cells.get(96);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(96,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", voidMessageType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(96, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, message);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Builds the success text from a Manager and a decoded key, through cell 97.
     */
    private static String changedMessage(Object manager, String key) {
        CallSiteCache linked = CallSiteCache.cells.get(97);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(97,
                        CallSiteCache.site(listenerHandle(), MethodHandles.lookup(),
                        "", stringFormatType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(97, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(manager, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Decodes the key for the success text, through cell 98, the highest index in the cell array.
     */
    private static String decodeChangedKey(Object encoded, int key) {
        CallSiteCache linked = CallSiteCache.cells.get(98);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(98, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(98, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encoded, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per site; a linkage failure is stored and rethrown on each use
    private static final class CallSiteCache {
        /**
         * Holds 99 cells, indexed 0 to 98, and each index is written by exactly one method of this
         * class. An index outside that range throws IndexOutOfBoundsException, so a new wrapper
         * needs both a fresh index and a larger array.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(99);
        
        /**
         * The linked CallSite or MethodHandle. It is null whenever error is set.
         */
        final Object value;
        /**
         * The stored linking failure. When set, get() throws it in place of returning value.
         */
        final LinkageError error;
        
        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * The first store into a cell wins, because compareAndSet succeeds only while the cell is
         * null and the cell is read back afterwards. Threads that link the same site at the same
         * moment all end up using the instance stored first. A stored error is just as permanent
         * as a stored value.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }
        
        /**
         * The wrappers call this inside their invoke try block. A stored error is therefore caught
         * there as a Throwable and rethrown unchanged through pass.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        
        /**
         * Invokes a handle that must take a Lookup first and at least two parameters. It passes
         * the result through an identity handle for the Class in arguments[2], which casts the
         * result to that class. Errors pass through unchanged; any other throwable becomes
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                // The shape check runs before any invocation, so a handle of the wrong shape is
                // never called.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // invoke, unlike invokeExact, adapts the Object result to the identity handle's
                // parameter type. A result of the wrong class therefore throws ClassCastException,
                // which the catch below wraps.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(handle.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        
        /**
         * Invokes a bootstrap-shaped handle and accepts the result only if it is a CallSite whose
         * target type equals arguments[2], the MethodType every wrapper passes third. The
         * ClassCastException or WrongMethodTypeException thrown for a bad result is caught below
         * and leaves as BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... arguments) {
            try {
                // invokeWithArguments spreads the array and boxes as needed. For example, the int
                // passed by the listener-linked wrappers reaches the target as an Integer.
                Object result = handle.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // MethodType.equals compares the return and parameter types exactly. A target of
                // (Object,Object)String would not match (Object,int)String and is refused here,
                // before invokeExact could ever see it.
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                // Errors, such as BootstrapMethodError already thrown inside the handle, pass
                // through unchanged, so callers see one LinkageError rather than nested wrappers.
                throw error;
            } catch (Throwable throwable) {
                // Any other throwable becomes BootstrapMethodError. That is a LinkageError, so the
                // wrappers' catch clauses store it in their cells.
                throw new BootstrapMethodError(throwable);
            }
        }
        
        /**
         * Turns a reflective lookup exception into a LinkageError that can be stored and rethrown,
         * matching the exception's kind where one of the three known kinds applies.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            // A cause that is already a LinkageError is returned as it is, without a new wrapper.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // Default for any other ReflectiveOperationException, ClassNotFoundException for
            // example. The three checks below replace it for their subtypes; since those classes
            // are unrelated, at most one of them matches.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The cause is the exception's own cause if it has one, otherwise the exception
            // itself, so the original failure stays visible in the stack trace.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }
        
        /**
         * Rethrows any throwable without checking it. The cast to T is erased at run time, so the
         * original object is thrown as it is, and T is inferred as an unchecked type at each call,
         * so callers need not declare checked exceptions. It never returns; the RuntimeException
         * return type only lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
