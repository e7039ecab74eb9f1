/*
 * Handles one bot command that, for a named account, either replies with a message or records the
 * sender id, a derived code and the account in a shared Guava Table and sends the code to the
 * account's proxied player. execute reads a shared guard flag, then branches on the argument list
 * and on findAccount, isVerified, isBlocked and isAdmin, and each finished path sends one message
 * except the code path, which sends two. Every outside operation goes through a private static
 * helper that owns one slot of CallSiteCache.cells. On first use the helper links a call site
 * through a bootstrap handle, caches the site or the LinkageError it hit, and then calls the
 * site's target with invokeExact. Slot indices 0 to 59 are handed out one per helper, matching the
 * array length of 60.
 */
package vk.com.etodsk.bot;

import com.google.common.collect.Table;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;

import vk.com.etodsk.auth.Account;
import vk.com.etodsk.auth.Listener$1$Logination;
import vk.com.etodsk.auth.Manager;
import vk.com.etodsk.bot.perf.MessageHandler;

/**
 * Instances declare no instance fields: everything execute touches is static, namely the guard
 * flag, the cached call sites and the Table fetched through ReflectiveAccess.
 */
public class BindMessage implements MessageHandler {
    public static boolean assertionsDisabled;

    /**
     * Reads the guard flag with the same key execute uses, and neither branch sets any state.
     * Construction fails only if that read throws, or if the value is null or not a Boolean,
     * because the cast unboxes it.
     */
    public BindMessage() {
        boolean guard = (boolean) ReflectiveAccess.getStaticValue(-1841364132);
        if (!guard) {
            return;
        }
    }

    /**
     * Branches are tested in this order: empty args, null account, isVerified, isBlocked (split by
     * isAdmin), then a fall-through reply. A later test runs only when every earlier one failed.
     * Only the first argument is ever read, so any extra arguments have no effect.
     */
    @Override
    public void execute(Integer senderId, String[] args) {
        // The cast unboxes the stored value, so a null or non-Boolean flag ends the call with an
        // exception before any helper links or any message is sent.
        boolean guard = (boolean) ReflectiveAccess.getStaticValue(-1841364132);
        // A true flag makes the whole command a no-op: no account lookup, no table write and no
        // reply.
        if (guard) return;
        if (guard) {
            return;
        }

        // With no arguments there is no name to look up, so this branch never calls findAccount
        // and answers from a message template alone.
        if (args.length == 0 && !guard) {

            if (guard || guard) {
                return;
            }

            if (guard) {
                return;
            }

            char[] replyChars = "".toCharArray();
            replyChars[13] ^= 0x7d68;
            // Java evaluates arguments left to right, so idOf links and runs before loadManager,
            // StringDecryptor.decrypt, decryptReply and buildReply, and a failure in idOf stops
            // the reply before any text is built. The int passed to StringDecryptor.decrypt is
            // packed as (first literal << 16) | second literal: the first fills the upper 16 bits
            // and the second the lower 16, and both literals here are below 65536.
            sendReply(idOf(senderId), buildReply(loadManager(), decryptReply(StringDecryptor.decrypt(replyChars, 9185 << 16 | 0x5f8a), -464684280)));
            return;
        }
        // The index XORs a value with itself, which gives 0 for any int, so this and every later
        // args[...] reads the first argument. That value goes to findAccount unchanged.
        Account account = findAccount(args[(int)((long)1681996598^1681996598)]);

        // A null account ends the command with a notice. In the notice, args[0] is the third input
        // to joinHead, after the built template and a second text.
        if (account == null) {

            if (guard || guard) {
                return;
            }

            char[] noticeChars = "".toCharArray();
            noticeChars[20] ^= 0x79c;
            char[] alertChars = "".toCharArray();
            alertChars[5] ^= 0x439e;
            // The order of evaluation is senderIdOf, loadSenderManager, the noticeChars steps,
            // buildNotice, the alertChars steps and then joinHead. sendNotice runs only after all
            // of them return.
            sendNotice(senderIdOf(senderId), joinHead(buildNotice(loadSenderManager(), decryptNotice(StringDecryptor.decrypt(noticeChars, 2727 << 16 | 0x61d4), -1868745931)), decryptAlert(StringDecryptor.decrypt(alertChars, 30107 << 16 | 0x2fb5), -2017921900), args[(int)((long)1173028718^1173028718)]));
            return;
        }


        if (guard) {
            return;
        }

        // isVerified is checked before isBlocked. An account for which both return true gets this
        // alert and never reaches the code step.
        if (isVerified(account) && !guard) {

            if (guard || guard) {
                return;
            }

            if (guard) {
                return;
            }

            char[] promptChars = "".toCharArray();
            promptChars[9] ^= 0x2cae;
            char[] hintChars = "".toCharArray();
            hintChars[0] ^= 0x326c;
            // This has the same shape as the notice, but with its own cells 16 to 22, so this
            // branch links its call sites the first time it runs, independently of the other
            // branches.
            sendAlert(targetIdOf(senderId), joinTail(buildAlert(loadTargetManager(), decryptPrompt(StringDecryptor.decrypt(promptChars, 22790 << 16 | 0x7bef), 643277273)), decryptHint(StringDecryptor.decrypt(hintChars, 26139 << 16 | 0x1792), -1955548635), args[(int)((long)-910789684^-910789684)]));
            return;
        }


        if (guard) {
            return;
        }
        // Only an account for which isBlocked is true can reach the code step, and then only if
        // isAdmin is also true for it.
        if (isBlocked(account) && !guard) {

            if (guard || guard) {
                return;
            }
            // When isAdmin returns false for such an account, the sender gets a prompt built
            // around args[0], and no table entry is written.
            if (!isAdmin(account) && !guard) {
                if (guard) {
                    return;
                }
                char[] infoChars = "".toCharArray();
                infoChars[2] ^= 0x2577;
                char[] textChars = "".toCharArray();
                textChars[3] ^= 0x44da;
                // The + binds tighter than << and |, so the key is (25334 << 16) | (0x1ba6 + 5).
                // That is 0x1bab in the low half, still under 0x10000, so nothing carries into the
                // upper 16 bits.
                sendPrompt(recipientIdOf(senderId), joinPart(buildPrompt(loadRecipientManager(), decryptInfo(StringDecryptor.decrypt(infoChars, 22141 << 16 | 0x33e9), -1928077834)), decryptText(StringDecryptor.decrypt(textChars, 25334 << 16 | 0x1ba6+5), 2047666139), args[(int)((long)435789442^435789442)]));
                return;
            }
            if (guard) {
                return;
            }

            char[] labelChars = "".toCharArray();
            labelChars[19] ^= 0xda7;
            // The code comes from two steps. countOf takes the Configuration that getConfiguration
            // returns for loadAccountManager's manager, plus a string built from labelChars, and
            // yields an int. decryptTitle then turns the manager from loadDefaultManager and that
            // int into the String that is stored and sent below.
            String code = decryptTitle(loadDefaultManager(), countOf(getConfiguration(loadAccountManager()), decryptLabel(StringDecryptor.decrypt(labelChars, 13913 << 16 | 0x3205), 1828988526)));

            if (guard || guard) {
                return;
            }

            // The Table is fetched from ReflectiveAccess by key and used without generics.
            // storeAccount gets it followed by senderId, code and account in that order, and its
            // result is discarded. This write comes before any message carries the code.
            storeAccount((Table) ReflectiveAccess.getStaticValue(773718874), senderId, code, account);

            if (guard || guard) {
                return;
            }


            // findPlayer takes the account, and its result goes straight to sendToPlayer, whose
            // call type takes the player as Object. Whatever findPlayer returns, null included, is
            // passed on as it is.
            ProxiedPlayer player = findPlayer(account);
            char[] tagChars = "".toCharArray();
            tagChars[3] ^= 0x16fa;
            char[] nameChars = "".toCharArray();
            nameChars[0] ^= 0x2839;
            // Here the third part is the derived code instead of args[0], and the recipient is the
            // player instead of a sender id. The second key packs as (15779 << 16) | 0xcb4,
            // because 0xcb5 - 1 is 0xcb4.
            sendToPlayer(player, joinLine(buildInfo(loadReplyManager(), decryptTag(StringDecryptor.decrypt(tagChars, 20431 << 16 | 0x2a23), 587568392)), decryptName(StringDecryptor.decrypt(nameChars, 15779 << 16 | 0xcb5-1), -1145633583), code));

            if (guard || guard) {
                return;
            }

            char[] keyChars = "".toCharArray();
            keyChars[20] ^= 0x1eda;
            char[] bodyChars = "".toCharArray();
            bodyChars[0] ^= 0x699b;
            // The sender then gets a separate hint built around args[0]. If sendToPlayer throws,
            // this hint is never sent, but the table entry from storeAccount already exists.
            sendHint(chatIdOf(senderId), joinAll(buildHint(loadChatManager(), decryptKey(StringDecryptor.decrypt(keyChars, 23227 << 16 | 0x63e2), 919902286)), decryptBody(StringDecryptor.decrypt(bodyChars, 28033 << 16 | 0x3f02), 1112573628), args[(int)((long)1859518305^1859518305)]));
            return;
        }


        if (guard) {
            return;
        }

        // This is reached only when args[0] gave a non-null account for which isVerified and
        // isBlocked both returned false.
        char[] footerChars = "".toCharArray();
        footerChars[23] ^= 0x34f9;
        char[] captionChars = "".toCharArray();
        captionChars[2] ^= 0x7579;
        // The second key packs as (31927 << 16) | 0x6716, because 0x6717 - 1 is 0x6716 and the
        // subtraction binds tighter than << and |.
        sendInfo(userIdOf(senderId), joinSuffix(buildText(loadUserManager(), decryptFooter(StringDecryptor.decrypt(footerChars, 14827 << 16 | 0x563b), -306812216)), decryptCaption(StringDecryptor.decrypt(captionChars, 31927 << 16 | 0x6717-1), 138372228), args[(int)((long)-303188806^-303188806)]));
    }

    // Bootstrap method resolved by name through bootstrapHandle().
    private static Object CW(Object lookup, Object invokedName, Object invokedType) {
        // Receives the three values CallSiteCache.site passes for the decrypt helpers: the Lookup,
        // the name and the requested MethodType. The name is parsed as a base-32 integer; for
        // example "1v" would give 1 × 32 + 31 = 63.
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // ReflectiveAccess.findMethod maps the parsed number to a Method, the lookup
            // unreflects it, and asType adapts it to the requested type. The ConstantCallSite
            // keeps that target for good. A name that is not valid base 32 throws
            // NumberFormatException, which is not caught here, and CallSiteCache.site wraps it in
            // a BootstrapMethodError.
            return new ConstantCallSite(((MethodHandles.Lookup)lookup).unreflect(ReflectiveAccess.findMethod(Integer.valueOf((String)invokedName, 32))).asType((MethodType)invokedType));
        }
        catch (ClassNotFoundException | IllegalAccessException e) {
            // BootstrapMethodError is a LinkageError. CallSiteCache.site lets Errors through
            // unchanged, and the calling decrypt helper stores this one in its slot.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Turns the boxed sender id into an int through cell 0, used by the empty-args reply. Its call
     * type is (Object)int, and invokeExact demands that exact type, so the parameter must stay
     * Object and the result must be cast straight to int. Changing either raises
     * WrongMethodTypeException at run time.
     */
    private static int idOf(Object id) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                // keep stores the new entry only if the slot is still empty and returns whatever
                // the slot then holds. If two threads link at once, both go on with the first
                // entry stored.
                cache = CallSiteCache.keep(0, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.idType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                // A failed link is cached as well, so every later call rethrows the same error
                // from get() instead of trying to link again.
                cache = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite)cache.get()).getTarget().invokeExact(id);
        }
        catch (Throwable throwable) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping it. The throw keyword only lets the compiler see that the method ends here.
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Finds a static method of Listener$1$Logination typed seven Objects to Object, once, and
     * keeps the handle in cell 1. Every call site not linked through bootstrapHandle goes through
     * this handle with seven values: the Lookup, a name, the call type, an int and three more
     * strings.
     */
    private static MethodHandle listenerHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", BindMessage.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // failure turns reflective exceptions into a LinkageError so the slot can hold it.
                // The helper that called listenerHandle catches LinkageError while linking, so it
                // caches the same error in its own slot too.
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)cache.get();
    }

    /**
     * The seven parameters match the seven values each listener-based helper passes to
     * CallSiteCache.site. With a different count, invokeWithArguments would reject the call.
     */
    private static MethodType bootstrapType() {
        Class[] clsArray = new Class[]{Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, clsArray);
    }

    /**
     * (Object)int, shared by idOf, senderIdOf, targetIdOf, recipientIdOf, chatIdOf and userIdOf.
     * CallSiteCache.site compares each linked target's type against it.
     */
    private static MethodType idType() {
        Class[] clsArray = new Class[]{Object.class};
        return MethodType.methodType(Integer.TYPE, clsArray);
    }

    /**
     * Fetches a Manager with no arguments through cell 2, used only by the empty-args reply. The
     * call type is ()Manager, so the result is cast straight to Manager at the invokeExact call.
     */
    private static Manager loadManager() {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                // Across this class, the int passed after the call type is 1 exactly where the
                // call type's first parameter is Object, and 0 where it is int, String or absent,
                // as it is here.
                cache = CallSiteCache.keep(2, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.managerType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (Manager) ((CallSite)cache.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * No parameters and a Manager result. Nine helpers use it, each with its own cell: 2, 9, 17,
     * 26, 32, 34, 40, 47 and 54.
     */
    private static MethodType managerType() {
        Class[] clsArray = new Class[]{};
        return MethodType.methodType(Manager.class, clsArray);
    }

    /**
     * Sends a message to an int peer id through cell 3, for the empty-args branch. The call type
     * is (int,String)void, so the invokeExact call must stay a bare statement: a cast or
     * assignment would change its symbolic return type away from void.
     */
    private static void sendReply(int peerId, String message) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.voidIntStringType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            ((CallSite)cache.get()).getTarget().invokeExact(peerId, message);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * (int,String)void, shared by sendReply, sendNotice, sendAlert, sendPrompt, sendHint and
     * sendInfo. sendToPlayer uses voidObjectStringType instead.
     */
    private static MethodType voidIntStringType() {
        Class[] clsArray = new Class[]{Integer.TYPE, String.class};
        return MethodType.methodType(Void.TYPE, clsArray);
    }

    /**
     * Gets a String from a manager and a key string through cell 4. The manager is typed Object so
     * the invokeExact call matches objectStringStringType, even though execute passes a Manager.
     */
    private static String buildReply(Object manager, String key) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.objectStringStringType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(manager, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * (Object,String)String, shared by buildReply, buildNotice, buildAlert, buildPrompt,
     * buildInfo, buildHint and buildText.
     */
    private static MethodType objectStringStringType() {
        Class[] clsArray = new Class[]{Object.class, String.class};
        return MethodType.methodType(String.class, clsArray);
    }

    /**
     * Unlike the listener-based helpers, this links through bootstrapHandle with only three
     * bootstrap values (Lookup, name, type), which is the shape CW takes. It uses cell 5 with type
     * (Object,int)String.
     */
    private static String decryptReply(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Finds, once, a static method of BindMessage with CW's shape (three Objects to Object) and
     * keeps the handle in cell 6. Every helper named decrypt links through it except decryptTitle.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, MethodHandles.lookup().findStatic(BindMessage.class, "", BindMessage.bootstrapCallSiteType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                cache = CallSiteCache.keep(6, null, CallSiteCache.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(6, null, linkageError);
            }
        }
        return (MethodHandle)cache.get();
    }

    /**
     * Three Object parameters, matching the Lookup, name and MethodType that CallSiteCache.site
     * passes, in that order, to the handle from bootstrapHandle.
     */
    private static MethodType bootstrapCallSiteType() {
        Class[] clsArray = new Class[]{Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, clsArray);
    }

    /**
     * (Object,int)String. All fourteen helpers that link through bootstrapHandle use it, and so
     * does decryptTitle, whose first argument is a Manager.
     */
    private static MethodType objectIntStringType() {
        Class[] clsArray = new Class[]{Object.class, Integer.TYPE};
        return MethodType.methodType(String.class, clsArray);
    }

    /**
     * Gets an Account for args[0] through cell 7, with call type (String)Account. Its result is
     * the only value in execute that is tested for null.
     */
    private static Account findAccount(String name) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.stringAccountType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(7, null, linkageError);
            }
        }
        try {
            return (Account) ((CallSite)cache.get()).getTarget().invokeExact(name);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * One String parameter and an Account result, used only by findAccount.
     */
    private static MethodType stringAccountType() {
        Class[] clsArray = new Class[]{String.class};
        return MethodType.methodType(Account.class, clsArray);
    }

    /**
     * Performs the same conversion as idOf but in its own cell 8. The null-account branch
     * therefore links its call sites independently of the empty-args branch.
     */
    private static int senderIdOf(Object id) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.idType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(8, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite)cache.get()).getTarget().invokeExact(id);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Gets the Manager for the null-account notice through cell 9, with the same ()Manager type as
     * loadManager but a separately linked call site.
     */
    private static Manager loadSenderManager() {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.managerType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(9, null, linkageError);
            }
        }
        try {
            return (Manager) ((CallSite)cache.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Builds the notice template from a manager and a key string through cell 10. Its result
     * becomes the first argument of joinHead.
     */
    private static String buildNotice(Object manager, String key) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.objectStringStringType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(manager, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Turns the StringDecryptor.decrypt result for noticeChars and an int into the key string for
     * buildNotice, through cell 11 and bootstrapHandle.
     */
    private static String decryptNotice(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Sends the null-account notice to the int id from senderIdOf through cell 12. As with every
     * void helper, the invokeExact call carries no cast.
     */
    private static void sendNotice(int peerId, String message) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.voidIntStringType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(12, null, linkageError);
            }
        }
        try {
            ((CallSite)cache.get()).getTarget().invokeExact(peerId, message);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Combines the built template, given as Object, with two CharSequences through cell 13; in
     * execute the last one is args[0]. String arguments fit the CharSequence parameters by
     * widening, while the invokeExact call keeps the exact joinType signature.
     */
    private static String joinHead(Object template, CharSequence target, CharSequence replacement) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(13, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.joinType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(13, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(template, target, replacement);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * (Object,CharSequence,CharSequence)String, shared by joinHead, joinTail, joinPart, joinLine,
     * joinAll and joinSuffix.
     */
    private static MethodType joinType() {
        Class[] clsArray = new Class[]{Object.class, CharSequence.class, CharSequence.class};
        return MethodType.methodType(String.class, clsArray);
    }

    /**
     * Produces the second input to joinHead from the alertChars result and an int, through cell 14
     * and bootstrapHandle.
     */
    private static String decryptAlert(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(14);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(14, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(14, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Tests the account through cell 15 with type (Object)boolean. execute checks it right after
     * the null test and before isBlocked.
     */
    private static boolean isVerified(Object account) {
        CallSiteCache cache = CallSiteCache.cells.get(15);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(15, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.booleanType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(15, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite)cache.get()).getTarget().invokeExact(account);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * (Object)boolean, shared by isVerified, isBlocked and isAdmin.
     */
    private static MethodType booleanType() {
        Class[] clsArray = new Class[]{Object.class};
        return MethodType.methodType(Boolean.TYPE, clsArray);
    }

    /**
     * Converts the sender id for the verified-account alert through cell 16, kept apart from the
     * other id helpers.
     */
    private static int targetIdOf(Object id) {
        CallSiteCache cache = CallSiteCache.cells.get(16);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(16, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.idType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(16, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite)cache.get()).getTarget().invokeExact(id);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Gets the Manager for the verified-account alert through cell 17.
     */
    private static Manager loadTargetManager() {
        CallSiteCache cache = CallSiteCache.cells.get(17);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(17, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.managerType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(17, null, linkageError);
            }
        }
        try {
            return (Manager) ((CallSite)cache.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Builds the alert template through cell 18 from the manager and the key string that
     * decryptPrompt returns.
     */
    private static String buildAlert(Object manager, String key) {
        CallSiteCache cache = CallSiteCache.cells.get(18);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(18, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.objectStringStringType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(18, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(manager, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Turns the promptChars result and an int into the key string for buildAlert, through cell 19
     * and bootstrapHandle.
     */
    private static String decryptPrompt(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(19);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(19, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(19, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Sends the verified-account alert to the id from targetIdOf through cell 20.
     */
    private static void sendAlert(int peerId, String message) {
        CallSiteCache cache = CallSiteCache.cells.get(20);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(20, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.voidIntStringType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(20, null, linkageError);
            }
        }
        try {
            ((CallSite)cache.get()).getTarget().invokeExact(peerId, message);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Combines the alert template, the decryptHint text and args[0] through cell 21.
     */
    private static String joinTail(Object template, CharSequence target, CharSequence replacement) {
        CallSiteCache cache = CallSiteCache.cells.get(21);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(21, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.joinType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(21, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(template, target, replacement);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Produces the second input to joinTail from the hintChars result through cell 22.
     */
    private static String decryptHint(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(22);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(22, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(22, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Tests the account through cell 23. A true result sends execute into the isAdmin split; a
     * false result leads to the fall-through reply.
     */
    private static boolean isBlocked(Object account) {
        CallSiteCache cache = CallSiteCache.cells.get(23);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(23, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.booleanType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(23, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite)cache.get()).getTarget().invokeExact(account);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Tests the account through cell 24. It is called only after isBlocked has returned true, and
     * a true result here leads to the code step.
     */
    private static boolean isAdmin(Object account) {
        CallSiteCache cache = CallSiteCache.cells.get(24);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(24, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.booleanType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(24, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite)cache.get()).getTarget().invokeExact(account);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Converts the sender id for the prompt that goes to a blocked account's sender when isAdmin
     * is false, through cell 25.
     */
    private static int recipientIdOf(Object id) {
        CallSiteCache cache = CallSiteCache.cells.get(25);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(25, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.idType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(25, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite)cache.get()).getTarget().invokeExact(id);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Gets the Manager for that prompt through cell 26.
     */
    private static Manager loadRecipientManager() {
        CallSiteCache cache = CallSiteCache.cells.get(26);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(26, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.managerType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(26, null, linkageError);
            }
        }
        try {
            return (Manager) ((CallSite)cache.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Builds the prompt template through cell 27 from the manager and the key string from
     * decryptInfo.
     */
    private static String buildPrompt(Object manager, String key) {
        CallSiteCache cache = CallSiteCache.cells.get(27);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(27, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.objectStringStringType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(27, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(manager, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Turns the infoChars result and an int into buildPrompt's key string, through cell 28 and
     * bootstrapHandle.
     */
    private static String decryptInfo(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(28);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(28, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(28, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Sends the prompt to the id from recipientIdOf through cell 29.
     */
    private static void sendPrompt(int peerId, String message) {
        CallSiteCache cache = CallSiteCache.cells.get(29);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(29, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.voidIntStringType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(29, null, linkageError);
            }
        }
        try {
            ((CallSite)cache.get()).getTarget().invokeExact(peerId, message);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Combines the prompt template, the decryptText text and args[0] through cell 30.
     */
    private static String joinPart(Object template, CharSequence target, CharSequence replacement) {
        CallSiteCache cache = CallSiteCache.cells.get(30);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(30, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.joinType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(30, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(template, target, replacement);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Produces the second input to joinPart through cell 31, from a key whose low half was
     * adjusted by +5 in execute.
     */
    private static String decryptText(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(31);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(31, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(31, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Gets the Manager that decryptTitle receives in the code step, through cell 32.
     */
    private static Manager loadDefaultManager() {
        CallSiteCache cache = CallSiteCache.cells.get(32);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(32, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.managerType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(32, null, linkageError);
            }
        }
        try {
            return (Manager) ((CallSite)cache.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Gets a BungeeCord Configuration from a manager through cell 33, with type
     * (Object)Configuration. Its only caller feeds it loadAccountManager's result.
     */
    private static Configuration getConfiguration(Object manager) {
        CallSiteCache cache = CallSiteCache.cells.get(33);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(33, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.configurationType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(33, null, linkageError);
            }
        }
        try {
            return (Configuration) ((CallSite)cache.get()).getTarget().invokeExact(manager);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * One Object parameter and a Configuration result, used only by getConfiguration.
     */
    private static MethodType configurationType() {
        Class[] clsArray = new Class[]{Object.class};
        return MethodType.methodType(Configuration.class, clsArray);
    }

    /**
     * Gets the Manager whose Configuration countOf reads from, through cell 34. This is a separate
     * call site from loadDefaultManager, which supplies decryptTitle.
     */
    private static Manager loadAccountManager() {
        CallSiteCache cache = CallSiteCache.cells.get(34);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(34, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.managerType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(34, null, linkageError);
            }
        }
        try {
            return (Manager) ((CallSite)cache.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Links through listenerHandle like the other listener-based helpers, not through
     * bootstrapHandle, and uses cell 35. It takes the manager from loadDefaultManager and the int
     * from countOf, and returns the code that execute stores and sends.
     */
    private static String decryptTitle(Object manager, int value) {
        CallSiteCache cache = CallSiteCache.cells.get(35);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(35, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(35, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(manager, value);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Gets an int from a Configuration and a path string through cell 36, with type
     * (Object,String)int. The result is the second argument to decryptTitle.
     */
    private static int countOf(Object configuration, String path) {
        CallSiteCache cache = CallSiteCache.cells.get(36);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(36, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.objectStringIntType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(36, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite)cache.get()).getTarget().invokeExact(configuration, path);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * (Object,String)int, used only by countOf.
     */
    private static MethodType objectStringIntType() {
        Class[] clsArray = new Class[]{Object.class, String.class};
        return MethodType.methodType(Integer.TYPE, clsArray);
    }

    /**
     * Turns the labelChars result and an int into the path string for countOf, through cell 37 and
     * bootstrapHandle.
     */
    private static String decryptLabel(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(37);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(37, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(37, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Passes the table, row, column and value on through cell 38. All four are typed Object and
     * the result is Object, so the invokeExact call matches fourObjectType exactly; execute
     * ignores the result.
     */
    private static Object storeAccount(Object table, Object row, Object column, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(38);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(38, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.fourObjectType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(38, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite)cache.get()).getTarget().invokeExact(table, row, column, value);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Four Object parameters and an Object result, used only by storeAccount.
     */
    private static MethodType fourObjectType() {
        Class[] clsArray = new Class[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, clsArray);
    }

    /**
     * Gets the ProxiedPlayer for an account through cell 39, with type (Object)ProxiedPlayer.
     */
    private static ProxiedPlayer findPlayer(Object account) {
        CallSiteCache cache = CallSiteCache.cells.get(39);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(39, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.playerType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(39, null, linkageError);
            }
        }
        try {
            return (ProxiedPlayer) ((CallSite)cache.get()).getTarget().invokeExact(account);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * One Object parameter and a ProxiedPlayer result, used only by findPlayer.
     */
    private static MethodType playerType() {
        Class[] clsArray = new Class[]{Object.class};
        return MethodType.methodType(ProxiedPlayer.class, clsArray);
    }

    /**
     * Gets the Manager for the message that carries the code to the player, through cell 40.
     */
    private static Manager loadReplyManager() {
        CallSiteCache cache = CallSiteCache.cells.get(40);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(40, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.managerType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(40, null, linkageError);
            }
        }
        try {
            return (Manager) ((CallSite)cache.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Builds the player-message template through cell 41 from the manager and the key string from
     * decryptTag.
     */
    private static String buildInfo(Object manager, String key) {
        CallSiteCache cache = CallSiteCache.cells.get(41);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(41, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.objectStringStringType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(41, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(manager, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Turns the tagChars result and an int into buildInfo's key string, through cell 42 and
     * bootstrapHandle.
     */
    private static String decryptTag(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(42);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(42, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(42, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Unlike the other send helpers, it addresses a player object rather than an int id. Its type
     * is (Object,String)void, so its bootstrap int is 1, and it uses cell 43.
     */
    private static void sendToPlayer(Object player, String message) {
        CallSiteCache cache = CallSiteCache.cells.get(43);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(43, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.voidObjectStringType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(43, null, linkageError);
            }
        }
        try {
            ((CallSite)cache.get()).getTarget().invokeExact(player, message);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * (Object,String)void, used only by sendToPlayer.
     */
    private static MethodType voidObjectStringType() {
        Class[] clsArray = new Class[]{Object.class, String.class};
        return MethodType.methodType(Void.TYPE, clsArray);
    }

    /**
     * Combines the player template, the decryptName text and the derived code through cell 44.
     * This is the one join whose last input is not args[0].
     */
    private static String joinLine(Object template, CharSequence target, CharSequence replacement) {
        CallSiteCache cache = CallSiteCache.cells.get(44);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(44, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.joinType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(44, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(template, target, replacement);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Produces the second input to joinLine through cell 45, from a key whose low half was reduced
     * by 1 in execute.
     */
    private static String decryptName(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(45);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(45, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(45, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Converts the sender id for the hint sent after the player message, through cell 46.
     */
    private static int chatIdOf(Object id) {
        CallSiteCache cache = CallSiteCache.cells.get(46);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(46, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.idType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(46, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite)cache.get()).getTarget().invokeExact(id);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Gets the Manager for that hint through cell 47.
     */
    private static Manager loadChatManager() {
        CallSiteCache cache = CallSiteCache.cells.get(47);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(47, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.managerType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(47, null, linkageError);
            }
        }
        try {
            return (Manager) ((CallSite)cache.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Builds the hint template through cell 48 from the manager and the key string from
     * decryptKey.
     */
    private static String buildHint(Object manager, String key) {
        CallSiteCache cache = CallSiteCache.cells.get(48);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(48, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.objectStringStringType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(48, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(manager, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Turns the keyChars result and an int into buildHint's key string, through cell 49 and
     * bootstrapHandle.
     */
    private static String decryptKey(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(49);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(49, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(49, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Sends the hint to the id from chatIdOf through cell 50. It is the last call of the code
     * step.
     */
    private static void sendHint(int peerId, String message) {
        CallSiteCache cache = CallSiteCache.cells.get(50);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(50, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.voidIntStringType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(50, null, linkageError);
            }
        }
        try {
            ((CallSite)cache.get()).getTarget().invokeExact(peerId, message);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Combines the hint template, the decryptBody text and args[0] through cell 51.
     */
    private static String joinAll(Object template, CharSequence target, CharSequence replacement) {
        CallSiteCache cache = CallSiteCache.cells.get(51);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(51, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.joinType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(51, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(template, target, replacement);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Produces the second input to joinAll from the bodyChars result through cell 52.
     */
    private static String decryptBody(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(52);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(52, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(52, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Converts the sender id for the fall-through reply through cell 53.
     */
    private static int userIdOf(Object id) {
        CallSiteCache cache = CallSiteCache.cells.get(53);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(53, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.idType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(53, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite)cache.get()).getTarget().invokeExact(id);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Gets the Manager for the fall-through reply through cell 54.
     */
    private static Manager loadUserManager() {
        CallSiteCache cache = CallSiteCache.cells.get(54);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(54, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.managerType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(54, null, linkageError);
            }
        }
        try {
            return (Manager) ((CallSite)cache.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Builds the fall-through template through cell 55 from the manager and the key string from
     * decryptFooter.
     */
    private static String buildText(Object manager, String key) {
        CallSiteCache cache = CallSiteCache.cells.get(55);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(55, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.objectStringStringType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(55, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(manager, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Turns the footerChars result and an int into buildText's key string, through cell 56 and
     * bootstrapHandle.
     */
    private static String decryptFooter(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(56);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(56, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(56, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Sends the fall-through reply to the id from userIdOf through cell 57.
     */
    private static void sendInfo(int peerId, String message) {
        CallSiteCache cache = CallSiteCache.cells.get(57);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(57, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.voidIntStringType(), 0, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(57, null, linkageError);
            }
        }
        try {
            ((CallSite)cache.get()).getTarget().invokeExact(peerId, message);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Combines the fall-through template, the decryptCaption text and args[0] through cell 58.
     */
    private static String joinSuffix(Object template, CharSequence target, CharSequence replacement) {
        CallSiteCache cache = CallSiteCache.cells.get(58);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(58, CallSiteCache.site(listenerHandle(), MethodHandles.lookup(), "", BindMessage.joinType(), 1, "", "", ""), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(58, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(template, target, replacement);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 59 is the last index of the 60-slot array, so another helper would need a new index and
     * a larger array.
     */
    private static String decryptCaption(Object data, int key) {
        CallSiteCache cache = CallSiteCache.cells.get(59);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(59, CallSiteCache.site(BindMessage.bootstrapHandle(), MethodHandles.lookup(), "", BindMessage.objectIntStringType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(59, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(data, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    // Lazily linked call sites and method handles, one cell per site; a linkage failure is cached and rethrown.
    private static final class CallSiteCache {
        /**
         * Holds one slot per helper, indices 0 to 59. keep writes each slot at most once and
         * nothing resets it, so a null slot means that helper has not finished linking yet.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(60);
        /**
         * Holds a CallSite in the helper slots and a MethodHandle in cells 1 and 6. Each owner
         * casts get()'s result to the kind it stored.
         */
        final Object value;
        /**
         * Is non-null only for a failed link, and then value is null. keep is never called with
         * both set.
         */
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            CallSiteCache replacement = new CallSiteCache(value, error);
            // compareAndSet succeeds only while the slot is still null. A thread that loses the
            // race drops its own entry and returns the winner's.
            cells.compareAndSet(cell, null, replacement);
            return cells.get(cell);
        }

        /**
         * Throws the same cached LinkageError instance on every call, so its stack trace points at
         * the first failed link, not at the current caller.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // arguments[2] is the MethodType that every helper passes third, after the Lookup
                // and name. A target of any other type, or a result that is not a CallSite, is
                // rejected here before the helper can cache it.
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return result;
            }
            catch (Error e) {
                // Errors, LinkageError included, pass through unchanged, so a BootstrapMethodError
                // thrown inside CW is not wrapped a second time.
                throw e;
            }
            catch (Throwable e) {
                // Every other throwable, including the ClassCastException and
                // WrongMethodTypeException above, becomes a BootstrapMethodError, which the
                // helpers catch as a LinkageError and cache.
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Converts a reflective lookup failure into a LinkageError that a slot can hold. For
         * example, a NoSuchMethodException with no cause becomes a NoSuchMethodError with the same
         * message, whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                // A LinkageError that is already the cause is returned as it is, dropping the
                // wrapping exception and its message.
                return (LinkageError)exception.getCause();
            }
            // IncompatibleClassChangeError is the fallback for any other
            // ReflectiveOperationException, such as ClassNotFoundException. The three checks below
            // replace it for the kinds they name.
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
            // The new error's cause is the original cause when there is one, and otherwise the
            // exception itself, so the reflective detail is kept either way.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // At each call site T is inferred as RuntimeException, so callers need not declare
            // checked exceptions. The cast is unchecked and erased, so the original throwable is
            // thrown untouched and the declared RuntimeException is never returned.
            throw (T) throwable;
        }
    }
}
