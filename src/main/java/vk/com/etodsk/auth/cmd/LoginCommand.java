/*
 * Handles a proxy chat command. For a connected player it looks up an account by the player's
 * name. Depending on what it finds and on the arguments, it either sends the player a message
 * built through a Manager or passes the first argument, after two text replacements, to a call on
 * that account. A sender that is not a ProxiedPlayer gets one message and nothing else. Each
 * message text is decoded at run time, and each call to the account, manager, player and string
 * APIs goes through a private helper that links a method-handle call site on first use. Each
 * helper owns one slot of CallSiteCache.cells, so linking happens at most once per slot, and a
 * failure to link is stored and rethrown on later calls.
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
 * A BungeeCord Command, so the proxy calls execute with the sender and the words typed after the
 * command name.
 */
public class LoginCommand extends Command
{
    /**
     * Instantiates a new login command.
     */
    public LoginCommand()
    {
        // A null permission means BungeeCord runs the command for any sender without a permission
        // check; the name and aliases come from static helpers because nothing of this instance
        // exists before super runs.
        super(commandName(), null, commandAliases());
    }

    private static String commandName()
    {
        ((Boolean) Guard.value(400140410)).booleanValue();
        char[] chars = "".toCharArray();
        chars[1] ^= 0x728c;
        // The int key packs two 16-bit halves: 6369 << 16 | 0x4502 puts 6369 (0x18E1) in the high
        // half and 0x4502 in the low half, giving 0x18E14502.
        return decodeText0(CharKey.apply(chars, 6369 << 16 | 0x4502), 1655771626);
    }

    private static String[] commandAliases()
    {
        // 876997083 ^ 876997082 is 1, since the two numbers differ only in the lowest bit, so
        // exactly one alias is returned.
        String[] aliases = new String[(int) ((long) 876997083 ^ 876997082)];
        char[] chars = "".toCharArray();
        chars[0] ^= 0x2ff0;
        // A number XORed with itself is 0, so the single alias goes into slot 0.
        aliases[(int) ((long) -168212595 ^ -168212595)] = decodeText1(CharKey.apply(chars, 20823 << 16 | 0x11ec), -756394913);
        return aliases;
    }

    /**
     * Execute.
     *
     * @param sender the sender
     * @param arguments the arguments
     */
    public void execute(CommandSender sender, String[] arguments)
    {
        // always false at runtime; only guards the branches below
        boolean guard = (Boolean) Guard.value(400140410);
        // Every branch below requires guard to be false; if Guard.value yields true, execute
        // returns without sending anything or touching any account.
        if (!guard && !guard)
        {
            // Only a ProxiedPlayer has an account to look up, so any other sender, such as the
            // console, receives one message and the method ends.
            if (!(sender instanceof ProxiedPlayer) && !guard)
            {
                if (!guard && !guard)
                {
                    char[] chars = "".toCharArray();
                    chars[34] ^= 0x1b5a;
                    // The text is decoded through slot 5 and then sent through the site in slot 3.
                    sendMessage2(sender, decodeText3(CharKey.apply(chars, 22404 << 16 | 0xc24), -5968033));
                    if (!guard && !guard)
                    {
                        return;
                    }
                }
            }
            else if (!guard)
            {
                final ProxiedPlayer player = (ProxiedPlayer) sender;
                if (!guard && !guard)
                {
                    // The account is found by the player's name through slot 6; a null result
                    // means no account exists for that name.
                    final Account account = findAccount4(nameOf5(player));
                    if (!guard && !guard)
                    {
                        // When there is no account, the player is sent a text that the Manager
                        // builds from a decoded key, and nothing is stored.
                        if (account == null)
                        {
                            if (!guard && !guard)
                            {
                                Manager manager = getManager6();
                                char[] chars = "".toCharArray();
                                chars[17] ^= 0x1df1;
                                sendMessage7(player, buildMessage8(manager, decodeText9(CharKey.apply(chars, 25188 << 16 | 0x18c2), -1337365315)));
                                if (!guard && !guard)
                                {
                                    return;
                                }
                            }
                        }
                        else if (!guard)
                        {
                            // When this check on the account is true, the player gets a message
                            // and the method returns before the argument handling below; otherwise
                            // control falls through to it.
                            if (isRegistered10(account) && !guard)
                            {
                                // This return runs only when guard is true, which the enclosing
                                // condition already rules out, so with guard false the message
                                // below is sent.
                                if (guard || guard)
                                {
                                    return;
                                }
                                Manager manager = getManager11();
                                char[] chars = "".toCharArray();
                                chars[1] ^= 0xaeb;
                                sendMessage12(player, buildMessage13(manager, decodeText14(CharKey.apply(chars, 8210 << 16 | 0x3f56), 1532955882)));
                                if (!guard && !guard)
                                {
                                    return;
                                }
                            }
                            if (!guard)
                            {
                                // With no arguments the player gets a Manager-built message and
                                // nothing is passed to the account.
                                if (arguments.length == 0 && !guard)
                                {
                                    if (!guard && !guard)
                                    {
                                        Manager manager = getManager15();
                                        char[] chars = "".toCharArray();
                                        chars[0] ^= 0x42d8;
                                        sendMessage16(player, buildMessage17(manager, decodeText18(CharKey.apply(chars, 28039 << 16 | 0x7492), 1246359050)));
                                        if (!guard && !guard)
                                        {
                                            return;
                                        }
                                    }
                                }
                                else if (!guard)
                                {
                                    // -1335493172 ^ -1335493172 is 0, so only the first argument
                                    // is used, and any further arguments are ignored; index 0
                                    // exists because arguments.length is not 0 on this branch.
                                    String input = arguments[(int) ((long) -1335493172 ^ -1335493172)];
                                    char[] chars = "".toCharArray();
                                    chars[0] ^= 0x2a14;
                                    // Two replacement passes run in order: this one on the raw
                                    // argument, the next on its result. Only the second pass's
                                    // output reaches the account, so swapping the passes can
                                    // change what is passed on when one replacement produces the
                                    // other's target.
                                    String cleaned = replaceText19(input, decodeText20(CharKey.apply(chars, 18259 << 16 | 0x521b), -827092204),
                                            decodeText21("", 1139493588));
                                    char[] replacementChars = "".toCharArray();
                                    replacementChars[0] ^= 0x14b6;
                                    // The account and the twice-replaced argument go to the call
                                    // linked in slot 24, whose type takes an Object and a String
                                    // and returns nothing.
                                    storeAccount22(account,
                                            replaceText23(cleaned, decodeText24(CharKey.apply(replacementChars, 23337 << 16 | 0x7e1c), 741476039),
                                            decodeText25("", -2133876931)));
                                    if (!guard && !guard)
                                    {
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

    /** Bootstrap that links a call site to a method resolved from a base-32 id. */
    private static Object bootstrap(final Object lookup, final Object name, final Object type)
    {
        try
        {
            // The unreachable throw lets the try block appear to throw ClassNotFoundException,
            // which makes the multi-catch below legal Java.
            if (false)
            {
                throw (ClassNotFoundException) null;
            }
            // The name is parsed as a base-32 int, so a name such as "a" gives id 10, which
            // Guard.method maps to a reflected method. unreflect applies the lookup's access
            // checks, and asType adapts the handle to the requested type or throws if it can't. A
            // ConstantCallSite keeps that target for good once linked.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup)
                    .unreflect(Guard.method(Integer.valueOf((String) name, 32).intValue())).asType((MethodType) type));
        }
        catch (ClassNotFoundException | IllegalAccessException e)
        {
            // Both checked failures become BootstrapMethodError; other runtime exceptions, such as
            // a NumberFormatException from a name that is not base 32, are not caught here.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Decodes one text through the call site in slot 0, linking it on the first call with
     * decoderBootstrap and the (Object,int)String type; every decodeText helper repeats this
     * pattern with its own slot.
     */
    private static String decodeText0(final Object encoded, final int key)
    {
        // A null cell means the slot is not yet linked; two threads may both link, but keep stores
        // only the first result and both use it.
        CallSiteCache cs = CallSiteCache.cells.get(0);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(0, CallSiteCache.site(decoderBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (final LinkageError e)
            {
                // Storing the LinkageError makes the failure permanent for this slot: later calls
                // rethrow it from get without trying to link again.
                cs = CallSiteCache.keep(0, null, e);
            }
        }
        try
        {
            // invokeExact needs the call's static types to match the site type exactly. The Object
            // and int arguments and the String cast form (Object,int)String, the same as
            // decodeType; any other shape throws WrongMethodTypeException.
            return (String)((CallSite)cs.get()).getTarget().invokeExact(encoded, key);
        }
        catch (Throwable e)
        {
            // pass rethrows e unchanged, checked or not; the throw keyword only satisfies the
            // compiler, because pass never returns.
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /**
     * Resolves the static method of this class that has the three-Object bootstrap type and caches
     * the handle in slot 1, which every decodeText helper shares.
     */
    private static MethodHandle decoderBootstrap()
    {
        CallSiteCache cs = CallSiteCache.cells.get(1);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(LoginCommand.class, "", bootstrapType()), null);
            }
            catch (final ReflectiveOperationException e)
            {
                // A reflective failure is turned into the matching LinkageError so that it can be
                // stored the same way as an error thrown directly.
                cs = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(1, null, e);
            }
        }
        // Throws the stored error if resolution failed, on this call and every later one.
        return (MethodHandle)cs.get();
    }

    private static MethodType bootstrapType()
    {
        // Three Objects in and an Object out, the shape of bootstrap above, which receives a
        // lookup, a name and a type.
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeType()
    {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeText1(final Object encoded, final int key)
    {
        // Same as decodeText0 but in slot 2, so the two sites are linked and cached separately
        // even though their type and bootstrap are the same.
        CallSiteCache cs = CallSiteCache.cells.get(2);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(2, CallSiteCache.site(decoderBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(2, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(encoded, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /**
     * Links a (Object,String)void site through the bootstrap in Listener$1$Logination; the
     * receiver is typed Object so that the exact invocation matches stringConsumerType.
     */
    private static void sendMessage2(final Object receiver, final String message)
    {
        CallSiteCache cs = CallSiteCache.cells.get(3);
        if (cs == null)
        {
            try
            {
                // The values after the bootstrap reach it in order: lookup, name, type, the number
                // 1 and three strings, seven in all to match linkerBootstrapType; site checks the
                // linked target's type against the third of them.
                cs = CallSiteCache.keep(3, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", stringConsumerType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(3, null, e);
            }
        }
        try
        {
            ((CallSite)cs.get()).getTarget().invokeExact(receiver, message);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /**
     * Resolves and caches in slot 4 the linking bootstrap in Listener$1$Logination, which every
     * helper except the decodeText ones shares.
     */
    private static MethodHandle linkerBootstrap()
    {
        CallSiteCache cs = CallSiteCache.cells.get(4);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(4, MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", linkerBootstrapType()), null);
            }
            catch (final ReflectiveOperationException e)
            {
                cs = CallSiteCache.keep(4, null, CallSiteCache.failure(e));
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(4, null, e);
            }
        }
        return (MethodHandle)cs.get();
    }

    private static MethodType linkerBootstrapType()
    {
        // Seven Object parameters, one for each value that site passes: lookup, name, type, a
        // number and three strings.
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
                Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringConsumerType()
    {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static String decodeText3(final Object encoded, final int key)
    {
        CallSiteCache cs = CallSiteCache.cells.get(5);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(5, CallSiteCache.site(decoderBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(5, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(encoded, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /**
     * The static String parameter and the Account cast make the exact call match
     * accountLookupType; this site takes no receiver, and its fourth bootstrap value is 0 where
     * the helpers with an Object first parameter pass 1.
     */
    private static Account findAccount4(final String name)
    {
        CallSiteCache cs = CallSiteCache.cells.get(6);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(6, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", accountLookupType(), 0, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(6, null, e);
            }
        }
        try
        {
            // A null Account from the target is returned as is, and execute treats it as no
            // account.
            return (Account)((CallSite)cs.get()).getTarget().invokeExact(name);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static MethodType accountLookupType()
    {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(Account.class, parameters);
    }

    /**
     * The player is typed Object so that the exact call matches nameType, (Object)String.
     */
    private static String nameOf5(final Object player)
    {
        CallSiteCache cs = CallSiteCache.cells.get(7);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(7, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", nameType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(7, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(player);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static MethodType nameType()
    {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slots 8, 13 and 17 each link their own no-argument Manager site, one for each place in
     * execute that needs a Manager, so each is linked on its own first use.
     */
    private static Manager getManager6()
    {
        CallSiteCache cs = CallSiteCache.cells.get(8);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(8, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", managerType(), 0, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(8, null, e);
            }
        }
        try
        {
            return (Manager)((CallSite)cs.get()).getTarget().invokeExact();
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static MethodType managerType()
    {
        Class<?>[] parameters = {};
        return MethodType.methodType(Manager.class, parameters);
    }

    private static void sendMessage7(final Object receiver, final String message)
    {
        CallSiteCache cs = CallSiteCache.cells.get(9);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(9, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", stringConsumerType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(9, null, e);
            }
        }
        try
        {
            ((CallSite)cs.get()).getTarget().invokeExact(receiver, message);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /**
     * Builds a String from the Manager and a decoded key through slot 10, typed
     * (Object,String)String.
     */
    private static String buildMessage8(final Object manager, final String key)
    {
        CallSiteCache cs = CallSiteCache.cells.get(10);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(10, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", messageType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(10, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(manager, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static MethodType messageType()
    {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeText9(final Object encoded, final int key)
    {
        CallSiteCache cs = CallSiteCache.cells.get(11);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(11, CallSiteCache.site(decoderBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(11, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(encoded, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /**
     * The (boolean) cast makes the call return a primitive, matching flagType; a cast to Boolean
     * would change the call type and the exact invocation would fail.
     */
    private static boolean isRegistered10(final Object account)
    {
        CallSiteCache cs = CallSiteCache.cells.get(12);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(12, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", flagType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(12, null, e);
            }
        }
        try
        {
            return (boolean)((CallSite)cs.get()).getTarget().invokeExact(account);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static MethodType flagType()
    {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Manager getManager11()
    {
        CallSiteCache cs = CallSiteCache.cells.get(13);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(13, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", managerType(), 0, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(13, null, e);
            }
        }
        try
        {
            return (Manager)((CallSite)cs.get()).getTarget().invokeExact();
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static void sendMessage12(final Object receiver, final String message)
    {
        CallSiteCache cs = CallSiteCache.cells.get(14);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(14, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", stringConsumerType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(14, null, e);
            }
        }
        try
        {
            ((CallSite)cs.get()).getTarget().invokeExact(receiver, message);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static String buildMessage13(final Object manager, final String key)
    {
        CallSiteCache cs = CallSiteCache.cells.get(15);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(15, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", messageType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(15, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(manager, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /**
     * Supplies the decoded key for the message sent when the account check in execute is true.
     */
    private static String decodeText14(final Object encoded, final int key)
    {
        CallSiteCache cs = CallSiteCache.cells.get(16);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(16, CallSiteCache.site(decoderBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(16, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(encoded, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static Manager getManager15()
    {
        CallSiteCache cs = CallSiteCache.cells.get(17);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(17, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", managerType(), 0, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(17, null, e);
            }
        }
        try
        {
            return (Manager)((CallSite)cs.get()).getTarget().invokeExact();
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static void sendMessage16(final Object receiver, final String message)
    {
        CallSiteCache cs = CallSiteCache.cells.get(18);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(18, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", stringConsumerType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(18, null, e);
            }
        }
        try
        {
            ((CallSite)cs.get()).getTarget().invokeExact(receiver, message);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static String buildMessage17(final Object manager, final String key)
    {
        CallSiteCache cs = CallSiteCache.cells.get(19);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(19, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", messageType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(19, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(manager, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static String decodeText18(final Object encoded, final int key)
    {
        CallSiteCache cs = CallSiteCache.cells.get(20);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(20, CallSiteCache.site(decoderBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(20, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(encoded, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /**
     * Declaring target and replacement as CharSequence rather than String is what makes the exact
     * call match replaceType; callers pass Strings, which widen to CharSequence.
     */
    private static String replaceText19(final Object text, final CharSequence target, final CharSequence replacement)
    {
        CallSiteCache cs = CallSiteCache.cells.get(21);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(21, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", replaceType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(21, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(text, target, replacement);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static MethodType replaceType()
    {
        Class<?>[] parameters = {Object.class, CharSequence.class, CharSequence.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * decodeText20 and decodeText24 supply the two replacement targets in execute, from slots 22
     * and 26.
     */
    private static String decodeText20(final Object encoded, final int key)
    {
        CallSiteCache cs = CallSiteCache.cells.get(22);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(22, CallSiteCache.site(decoderBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(22, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(encoded, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /**
     * decodeText21 and decodeText25 supply the two replacement texts, from slots 23 and 27.
     */
    private static String decodeText21(final Object encoded, final int key)
    {
        CallSiteCache cs = CallSiteCache.cells.get(23);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(23, CallSiteCache.site(decoderBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(23, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(encoded, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /**
     * Uses the same (Object,String)void type as the sendMessage helpers, so only its slot, 24,
     * sets its linked target apart.
     */
    private static void storeAccount22(final Object account, final String password)
    {
        CallSiteCache cs = CallSiteCache.cells.get(24);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(24, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", stringConsumerType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(24, null, e);
            }
        }
        try
        {
            ((CallSite)cs.get()).getTarget().invokeExact(account, password);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static String replaceText23(final Object text, final CharSequence target, final CharSequence replacement)
    {
        CallSiteCache cs = CallSiteCache.cells.get(25);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(25, CallSiteCache.site(linkerBootstrap(), MethodHandles.lookup(), "", replaceType(), 1, "", "", ""), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(25, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(text, target, replacement);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    private static String decodeText24(final Object encoded, final int key)
    {
        CallSiteCache cs = CallSiteCache.cells.get(26);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(26, CallSiteCache.site(decoderBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(26, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(encoded, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /**
     * Slot 27 is the highest in use, the last index the 28-cell array must hold.
     */
    private static String decodeText25(final Object encoded, final int key)
    {
        CallSiteCache cs = CallSiteCache.cells.get(27);
        if (cs == null)
        {
            try
            {
                cs = CallSiteCache.keep(27, CallSiteCache.site(decoderBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
            }
            catch (final LinkageError e)
            {
                cs = CallSiteCache.keep(27, null, e);
            }
        }
        try
        {
            return (String)((CallSite)cs.get()).getTarget().invokeExact(encoded, key);
        }
        catch (Throwable e)
        {
            throw CallSiteCache.<RuntimeException>pass(e);
        }
    }

    /** Lazily linked call sites and bootstrap handles, one cell per use. */
    private static final class CallSiteCache
    {
        /**
         * One cell per helper, indexes 0 to 27; a helper given a new index needs a larger array,
         * or cells.get throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(28);

        /**
         * Holds the linked CallSite or bootstrap MethodHandle; keep receives null here whenever it
         * receives an error.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new entry only while the cell is empty, then the cell's
         * current entry is returned. If thread A stores first, thread B's newly linked site is
         * dropped and B gets A's, so every caller of a slot sees one entry.
         */
        static CallSiteCache keep(final int cellIndex, final Object value, final LinkageError error)
        {
            cells.compareAndSet(cellIndex, null, new CallSiteCache(value, error));
            return cells.get(cellIndex);
        }

        Object get()
        {
            // A failed slot stays failed: each call rethrows the same stored error object.
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * args[0] is the lookup, args[1] the name and args[2] the expected MethodType, so the
         * target check compares against the type the helper will invoke with.
         */
        static Object site(final MethodHandle bootstrap, final Object... args)
        {
            try
            {
                final Object result = bootstrap.invokeWithArguments(args);
                // A bootstrap that returns something other than a CallSite, or a site of another
                // type, is rejected here, and the catch below turns that into
                // BootstrapMethodError.
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            }
            catch (final Error e)
            {
                // Errors, including a LinkageError raised by the bootstrap itself, pass through
                // unwrapped; only other throwables are wrapped.
                throw e;
            }
            catch (final Throwable e)
            {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args)
        {
            try
            {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (final Error e)
            {
                throw e;
            }
            catch (final Throwable e)
            {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A cause that already is one is
         * returned itself; otherwise the exception type picks the error. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(final ReflectiveOperationException e)
        {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError)e.getCause();
            // IncompatibleClassChangeError is the fallback for any other
            // ReflectiveOperationException, such as ClassNotFoundException; the three checks below
            // test disjoint types, so at most one replaces it.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Throws e as T. The cast to a type variable is erased, so nothing is checked at run time
         * and a checked exception escapes callers that do not declare it. The RuntimeException
         * return type only lets callers write throw pass(e).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable e) throws T
        {
            throw (T)e;
        }
    }
}
