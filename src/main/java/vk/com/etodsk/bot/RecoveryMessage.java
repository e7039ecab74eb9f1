/*
 * Handles a bot command that looks up an account by its first argument and, when the sender
 * matches that account, sets a newly produced string on it and replies with it. When a static flag
 * read through ReflectiveAccess is false, execute walks through a fixed order of checks: missing
 * argument, unknown account, mismatched id, then the update. Each branch sends one reply to the
 * sender. Every outside call goes through a private static wrapper that links a CallSite on first
 * use and caches it, or the LinkageError that linking raised, in its own slot of Linkage.cells.
 * The wrapper then invokes the cached target with invokeExact. Two bootstrap handles are cached
 * the same way, in slots 1 and 6, and every other wrapper depends on one of them.
 */
package vk.com.etodsk.bot;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import vk.com.etodsk.auth.Account;
import vk.com.etodsk.auth.Listener$1$Logination;
import vk.com.etodsk.auth.Manager;
import vk.com.etodsk.bot.perf.MessageHandler;

/**
 * Only execute is public behaviour. Every other member is private static and the class has no
 * instance fields, so one instance can serve any number of calls.
 */
public class RecoveryMessage implements MessageHandler
{

    public RecoveryMessage()
    {
        boolean disabled = (Boolean) ReflectiveAccess.getStaticValue( -1044053159 );
    }

    /**
     * At most one reply reaches the sender per call. The update branch may also send one message
     * to the account's player.
     */
    @Override
    public void execute(Integer sender, String[] args)
    {
        // The flag is read again on every call, not kept in a field. When it is true the method
        // returns before anything is looked up or sent.
        boolean disabled = (Boolean) ReflectiveAccess.getStaticValue( -1044053159 );
        if ( disabled ) return;

        // With no argument, the sender gets a fixed reply and no account lookup happens.
        if ( args.length == 0 )
        {
            // Each branch uses its own set of wrappers (getSenderId, getManager, getMessage,
            // applyKey and sendMessage here). Each wrapper owns a separate cache slot and is
            // linked on its own, even where two wrappers share a call type.
            int senderId = getSenderId( sender );
            Manager manager = getManager();
            char[] chars = "".toCharArray();
            chars[9] ^= 0x42f9;
            // StringCipher.decrypt output goes through applyKey together with an int constant. The
            // result is the key that getMessage resolves against the manager, and sendMessage
            // delivers the returned text to the sender's int id.
            sendMessage( senderId, getMessage( manager, applyKey( StringCipher.decrypt( chars, 32030 << 16 | 0x34ff ), 1358323944 ) ) );

            return;
        }

        // Only args[0] is used, and any extra arguments are ignored. A null result selects the
        // unknown-account branch.
        Account account = findAccount( args[0] );

        if ( account == null )
        {
            int senderId = getSenderIdSecond( sender );
            Manager manager = getManagerSecond();
            char[] chars = "".toCharArray();
            chars[15] ^= 0x5eb3;
            // The looked-up text is kept in a local because it is still passed through format
            // before sending.
            String message = getMessageSecond( manager, applyKeySecond( StringCipher.decrypt( chars, 19397 << 16 | 0x53c8 ), -436684093 ) );
            char[] replaceChars = "".toCharArray();
            replaceChars[4] ^= 0x6e11;
            // format receives the message, a second decoded key and args[0], so this reply carries
            // the exact text the sender typed.
            sendMessageSecond( senderId, format( message, applyKeyFourth( StringCipher.decrypt( replaceChars, 4869 << 16 | 0x2650 ), 1832461426 ), args[0] ) );

            return;
        }

        // The int linked from the account is compared with the int linked from the sender. The
        // update below runs only when they are equal; otherwise the sender gets a refusal built
        // the same way as the unknown-account reply.
        if ( getAccountId( account ) != getSenderIdAgain( sender ) )
        {
            int senderId = getSenderIdThird( sender );
            Manager manager = getManagerAgain();
            char[] chars = "".toCharArray();
            chars[4] ^= 0x7035;
            String message = getMessageAgain( manager, applyKeyAgain( StringCipher.decrypt( chars, 14566 << 16 | 0x3304 ), 2001233272 ) );
            char[] replaceChars = "".toCharArray();
            replaceChars[0] ^= 0x77ff;
            // formatAgain inserts args[0] into the refusal, just as the unknown-account branch
            // does.
            sendMessageAgain( senderId, formatAgain( message, applyKeyThird( StringCipher.decrypt( replaceChars, 8241 << 16 | 0x35c8 ), 1680317330 ), args[0] ) );

            return;
        }

        // getMessageFourth is called with the manager and the int 8. The string it returns is used
        // both as the value stored on the account and as text in the reply.
        String newPassword = getMessageFourth( getManagerFourth(), 8 );

        // The account is changed before any reply is built. If sending fails later, the new value
        // and the flag stay set.
        setAccountName( account, newPassword );
        // The boolean is stored through its own linked setter, right after the string.
        setAccountFlag( account, true );

        int senderId = getSenderIdFourth( sender );
        Manager manager = getManagerThird();
        char[] chars = "".toCharArray();
        chars[1] ^= 0x79d2;
        String message = getMessageThird( manager, applyKeyFifth( StringCipher.decrypt( chars, 5296 << 16 | 0x13f2 ), 31627934 ) );
        char[] nameChars = "".toCharArray();
        nameChars[5] ^= 0x74c;
        // The first substitution puts args[0] into the reply. The result, withName, is then the
        // input to the second substitution.
        String withName = formatThird( message, applyKeySixth( StringCipher.decrypt( nameChars, 12108 << 16 | 0x278b ), 691670054 ), args[0] );
        char[] passwordChars = "".toCharArray();
        passwordChars[0] ^= 0x7f34;
        // formatFourth inserts newPassword into the already-substituted text, so the reply carries
        // both the typed argument and the new value.
        sendMessageThird( senderId, formatFourth( withName, applyKeyEighth( StringCipher.decrypt( passwordChars, 19983 << 16 | 0x5fcb ), 1071551207 ), newPassword ) );

        // Both checks must pass before getProxiedPlayer is called. Either one returning false ends
        // the call silently after the sender's reply.
        if ( !isOnline( account ) ) return;
        if ( !isConnected( account ) ) return;

        ProxiedPlayer player = getProxiedPlayer( account );
        Manager playerManager = getManagerSixth();
        char[] playerChars = "".toCharArray();
        playerChars[3] ^= 0x7dfe;
        // The player message uses its own key, passed through applyKeySeventh and getMessageSixth,
        // and is sent through sendPlayerMessage.
        sendPlayerMessage( player, getMessageSixth( playerManager, applyKeySeventh( StringCipher.decrypt( playerChars, 31145 << 16 | 0x474e ), 1225651935 ) ) );
    }

    // Links a call site to the method registered under the given base-32 id
    private static Object bootstrapConstant(Object lookup, Object id, Object type)
    {
        // The unreachable throw makes ClassNotFoundException a legal catch target for the
        // compiler. Without it, the multi-catch below would not compile.
        try
        {
            if ( false ) throw (ClassNotFoundException) null;
            // The id string is parsed in base 32; for example, "1a" gives 1*32+10 = 42. The
            // resolved method is unreflected and adapted by asType to the requested call type. A
            // ConstantCallSite then fixes that target for good.
            return new ConstantCallSite( ( (MethodHandles.Lookup) lookup ).unreflect( ReflectiveAccess.resolveMethod( Integer.valueOf( (String) id, 32 ) ) ).asType( (MethodType) type ) );
        }
        catch (ClassNotFoundException | IllegalAccessException e)
        {
            // BootstrapMethodError is a LinkageError, so wrappers that call Linkage.site catch it
            // and cache it as a failure.
            throw new BootstrapMethodError( e );
        }
    }

    /**
     * Slot 7 is linked through siteBootstrap with kind 0. In this file kind 1 is passed exactly
     * when the call type's first parameter is Object, and kind 0 otherwise.
     */
    private static Account findAccount(String p0)
    {
        // A non-null cell means linking was already attempted, whether it succeeded or failed. The
        // wrapper never links again after that.
        Linkage linked = Linkage.cells.get( 7 );
        if ( linked == null )
        {
            try
            {
                // The bootstrap receives, in order: the lookup, a name, the call type, the kind
                // int and three strings. site rejects any result whose target type differs from
                // accountType().
                linked = Linkage.keep( 7, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", accountType(), 0, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                // The failure is cached as well. Every later call rethrows the same LinkageError
                // instance instead of retrying.
                linked = Linkage.keep( 7, null, e );
            }
        }
        try
        {
            // invokeExact needs the symbolic type to match (String)Account exactly. That is why
            // the argument is declared String and the result is cast to Account; dropping the cast
            // would throw WrongMethodTypeException.
            return (Account) ( (CallSite) linked.get() ).getTarget().invokeExact( p0 );
        }
        catch (Throwable t)
        {
            // pass rethrows the original throwable unchanged, checked ones included. The throw
            // keyword only tells the compiler that control ends here.
            throw Linkage.pass( t );
        }
    }

    /**
     * Must match the linked target's type exactly, because site compares the two with equals.
     */
    private static MethodType accountType()
    {
        return MethodType.methodType( Account.class, String.class );
    }

    /**
     * Holds either a linked object or the error raised while linking it. keep is always given one
     * of the two with the other null.
     */
    private static final class Linkage
    {

        Linkage(Object linked, LinkageError problem)
        {
            this.linked = linked;
            this.problem = problem;
        }
        /**
         * Each of the 44 slots, ids 0 to 43, belongs to exactly one method in this class, and
         * every id is used. A new wrapper needs a new id and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>( 44 );
        final Object linked;
        final LinkageError problem;

        static Linkage keep(int id, Object linked, LinkageError problem)
        {
            // compareAndSet lets only the first store win. A thread that lost a race drops its own
            // result and returns whatever is stored, which may be a success even if that thread's
            // own attempt failed.
            cells.compareAndSet( id, null, new Linkage( linked, problem ) );
            return cells.get( id );
        }

        Object get()
        {
            // A cached failure is thrown each time get is called, so callers see the same error on
            // every use.
            if ( problem != null ) throw problem;
            return linked;
        }

        static Object site(MethodHandle bootstrap, Object... args)
        {
            try
            {
                // args[2] is the requested MethodType, and the check below compares it with the
                // target type. A bootstrap that returns a non-CallSite, or a target of another
                // type, fails here instead of at invokeExact.
                Object output = bootstrap.invokeWithArguments( args );
                if ( !( output instanceof CallSite ) ) throw new ClassCastException();
                if ( !( (CallSite) output ).getTarget().type().equals( args[2] ) ) throw new WrongMethodTypeException();
                return output;
            }
            catch (Error e)
            {
                // Errors, including LinkageError and the two checks above, pass through unchanged.
                // Any other throwable is wrapped below.
                throw e;
            }
            catch (Throwable t)
            {
                throw new BootstrapMethodError( t );
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args)
        {
            try
            {
                // A bootstrap taking fewer than two parameters, or one that does not start with a
                // MethodHandles.Lookup, is refused before it is invoked.
                if ( bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType( 0 ) != MethodHandles.Lookup.class ) throw new BootstrapMethodError();
                // Invoking identity for the class in args[2] casts or unboxes the bootstrap result
                // to that class. A result of the wrong type throws, and that throwable is wrapped
                // as a BootstrapMethodError.
                return MethodHandles.identity( (Class<?>) args[2] ).invoke( bootstrap.invokeWithArguments( args ) );
            }
            catch (Error e)
            {
                throw e;
            }
            catch (Throwable t)
            {
                throw new BootstrapMethodError( t );
            }
        }

        static LinkageError failure(ReflectiveOperationException e)
        {
            // A LinkageError cause is returned as it is. Otherwise the default
            // IncompatibleClassChangeError is replaced according to the exception type; for
            // example, NoSuchMethodException("x") becomes NoSuchMethodError("x").
            if ( e.getCause() instanceof LinkageError ) return (LinkageError) e.getCause();
            LinkageError relinked = new IncompatibleClassChangeError( e.getMessage() );
            if ( e instanceof IllegalAccessException ) relinked = new IllegalAccessError( e.getMessage() );
            if ( e instanceof NoSuchMethodException ) relinked = new NoSuchMethodError( e.getMessage() );
            if ( e instanceof NoSuchFieldException ) relinked = new NoSuchFieldError( e.getMessage() );
            // The new error's cause is the original cause when there is one, or else the exception
            // itself, so the reflective failure stays visible in stack traces.
            relinked.initCause( e.getCause() == null ? e : e.getCause() );
            return relinked;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T
        {
            // The unchecked cast to T lets any throwable, checked ones too, leave without a throws
            // clause for its real type. The method never returns normally.
            throw (T) t;
        }
    }


    /**
     * Slot 26, kind 1. p0 is declared Object to match setNameType, even though execute passes an
     * Account.
     */
    private static void setAccountName(Object p0, String p1)
    {
        Linkage linked = Linkage.cells.get( 26 );
        if ( linked == null )
        {
            try
            {
                // The call type is shared with sendPlayerMessage, but slot 26 keeps this link
                // separate.
                linked = Linkage.keep( 26, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", setNameType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 26, null, e );
            }
        }
        try
        {
            ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * A (Object, String) void shape, used by setAccountName and sendPlayerMessage.
     */
    private static MethodType setNameType()
    {
        return MethodType.methodType( void.class, Object.class, String.class );
    }


    /**
     * Slot 27. The boolean must stay primitive, because invokeExact would reject a Boolean against
     * setFlagType.
     */
    private static void setAccountFlag(Object p0, boolean p1)
    {
        Linkage linked = Linkage.cells.get( 27 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 27, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", setFlagType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 27, null, e );
            }
        }
        try
        {
            ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    private static MethodType setFlagType()
    {
        // boolean.class, not Boolean.class. A boxed type here would no longer match what site
        // checks against.
        return MethodType.methodType( void.class, Object.class, boolean.class );
    }


    /**
     * Slot 27 is taken, so this uses slot 15. Its result is the left-hand side of the id
     * comparison in execute.
     */
    private static int getAccountId(Object p0)
    {
        Linkage linked = Linkage.cells.get( 15 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 15, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", senderIdType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 15, null, e );
            }
        }
        try
        {
            // The (int) cast is part of the exact call type; casting to Integer would make
            // invokeExact fail.
            return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( p0 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Shared by six wrappers: getAccountId and the five getSenderId variants.
     */
    private static MethodType senderIdType()
    {
        return MethodType.methodType( int.class, Object.class );
    }


    /**
     * Slot 16. It supplies the sender side of the id comparison.
     */
    private static int getSenderIdAgain(Object p0)
    {
        Linkage linked = Linkage.cells.get( 16 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 16, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", senderIdType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 16, null, e );
            }
        }
        try
        {
            return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( p0 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }


    /**
     * Slot 17. It gives the recipient id for the mismatch reply.
     */
    private static int getSenderIdThird(Object p0)
    {
        Linkage linked = Linkage.cells.get( 17 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 17, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", senderIdType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 17, null, e );
            }
        }
        try
        {
            return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( p0 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }


    /**
     * Slot 18, kind 0, no arguments. It returns the Manager used for the mismatch reply.
     */
    private static Manager getManagerAgain()
    {
        Linkage linked = Linkage.cells.get( 18 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 18, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", managerType(), 0, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 18, null, e );
            }
        }
        try
        {
            return (Manager) ( (CallSite) linked.get() ).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }


    /**
     * Slot 19. It resolves the mismatch-reply key against the manager.
     */
    private static String getMessageAgain(Object p0, String p1)
    {
        Linkage linked = Linkage.cells.get( 19 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 19, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", messageType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 19, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Shared by the five getMessage wrappers that take a String key.
     */
    private static MethodType messageType()
    {
        return MethodType.methodType( String.class, Object.class, String.class );
    }


    /**
     * Slot 20. Like every applyKey wrapper, it links through keyBootstrap with only lookup, name
     * and type, with no kind int and no strings.
     */
    private static String applyKeyAgain(Object p0, int p1)
    {
        Linkage linked = Linkage.cells.get( 20 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 20, Linkage.site( keyBootstrap(), MethodHandles.lookup(), "", keyType() ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 20, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 6 caches a handle to a static method in this class whose type is keyBootstrapType.
     * bootstrapConstant has that parameter list.
     */
    private static MethodHandle keyBootstrap()
    {
        Linkage linked = Linkage.cells.get( 6 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 6, MethodHandles.lookup().findStatic( RecoveryMessage.class, "", keyBootstrapType() ), null );
            }
            catch (ReflectiveOperationException e)
            {
                // failure turns the reflective exception into a LinkageError, so the cell can
                // store it and get can rethrow it later.
                linked = Linkage.keep( 6, null, Linkage.failure( e ) );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 6, null, e );
            }
        }
        // When linking failed, get throws here, and the wrapper that asked for the bootstrap fails
        // too.
        return (MethodHandle) linked.get();
    }

    /**
     * Three Object parameters returning Object: lookup, id and type, the order bootstrapConstant
     * reads them.
     */
    private static MethodType keyBootstrapType()
    {
        return MethodType.methodType( Object.class, Object.class, Object.class, Object.class );
    }

    /**
     * Slot 1 caches the bootstrap that every non-applyKey wrapper passes to Linkage.site. It is
     * found as a static method on Listener$1$Logination.
     */
    private static MethodHandle siteBootstrap()
    {
        Linkage linked = Linkage.cells.get( 1 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 1, MethodHandles.lookup().findStatic( Listener$1$Logination.class, "", bootstrapType() ), null );
            }
            catch (ReflectiveOperationException e)
            {
                // As in keyBootstrap, the reflective failure is cached as a LinkageError. Each
                // wrapper that needs this handle then fails with it.
                linked = Linkage.keep( 1, null, Linkage.failure( e ) );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 1, null, e );
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Seven Object parameters, one for each value the site-linking wrappers pass: lookup, name,
     * type, kind and three strings.
     */
    private static MethodType bootstrapType()
    {
        return MethodType.methodType( Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class );
    }


    /**
     * Slot 21. It sends the mismatch reply to the int id.
     */
    private static void sendMessageAgain(int p0, String p1)
    {
        Linkage linked = Linkage.cells.get( 21 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 21, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", sendType(), 0, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 21, null, e );
            }
        }
        try
        {
            ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 3. It sends the no-argument reply.
     */
    private static void sendMessage(int p0, String p1)
    {
        Linkage linked = Linkage.cells.get( 3 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 3, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", sendType(), 0, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 3, null, e );
            }
        }
        try
        {
            ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Shared by all nine applyKey wrappers and by getMessageFourth.
     */
    private static MethodType keyType()
    {
        return MethodType.methodType( String.class, Object.class, int.class );
    }


    /**
     * Slot 22. It inserts args[0] into the mismatch reply.
     */
    private static String formatAgain(Object p0, CharSequence p1, CharSequence p2)
    {
        Linkage linked = Linkage.cells.get( 22 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 22, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", formatType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 22, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1, p2 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * A (int, String) void shape, used by the four sendMessage wrappers.
     */
    private static MethodType sendType()
    {
        return MethodType.methodType( void.class, int.class, String.class );
    }


    /**
     * Slot 23. It prepares the key that formatAgain uses for its substitution.
     */
    private static String applyKeyThird(Object p0, int p1)
    {
        Linkage linked = Linkage.cells.get( 23 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 23, Linkage.site( keyBootstrap(), MethodHandles.lookup(), "", keyType() ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 23, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Shared by format, formatAgain, formatThird and formatFourth. Each takes the message plus two
     * CharSequence values and returns a String.
     */
    private static MethodType formatType()
    {
        return MethodType.methodType( String.class, Object.class, CharSequence.class, CharSequence.class );
    }


    /**
     * Slot 24. It shares keyType with the applyKey wrappers, but links through siteBootstrap with
     * kind 1 instead of keyBootstrap.
     */
    private static String getMessageFourth(Object p0, int p1)
    {
        Linkage linked = Linkage.cells.get( 24 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 24, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", keyType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 24, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * No parameters, returning Manager. Used by the five getManager wrappers.
     */
    private static MethodType managerType()
    {
        return MethodType.methodType( Manager.class );
    }


    /**
     * Slot 25. Its Manager is the one passed to getMessageFourth.
     */
    private static Manager getManagerFourth()
    {
        Linkage linked = Linkage.cells.get( 25 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 25, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", managerType(), 0, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 25, null, e );
            }
        }
        try
        {
            return (Manager) ( (CallSite) linked.get() ).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 13. It inserts args[0] into the unknown-account reply.
     */
    private static String format(Object p0, CharSequence p1, CharSequence p2)
    {
        Linkage linked = Linkage.cells.get( 13 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 13, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", formatType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 13, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1, p2 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }


    /**
     * Slot 37. It is the first of the two checks that guard the player message.
     */
    private static boolean isOnline(Object p0)
    {
        Linkage linked = Linkage.cells.get( 37 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 37, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", booleanType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 37, null, e );
            }
        }
        try
        {
            return (boolean) ( (CallSite) linked.get() ).getTarget().invokeExact( p0 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }


    /**
     * Slot 38. It runs only when isOnline returned true.
     */
    private static boolean isConnected(Object p0)
    {
        Linkage linked = Linkage.cells.get( 38 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 38, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", booleanType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 38, null, e );
            }
        }
        try
        {
            return (boolean) ( (CallSite) linked.get() ).getTarget().invokeExact( p0 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * (Object) boolean, shared by isOnline and isConnected.
     */
    private static MethodType booleanType()
    {
        return MethodType.methodType( boolean.class, Object.class );
    }


    /**
     * Slot 39. It is reached only after both boolean checks pass.
     */
    private static ProxiedPlayer getProxiedPlayer(Object p0)
    {
        Linkage linked = Linkage.cells.get( 39 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 39, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", proxyType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 39, null, e );
            }
        }
        try
        {
            return (ProxiedPlayer) ( (CallSite) linked.get() ).getTarget().invokeExact( p0 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Must name ProxiedPlayer exactly, because invokeExact's cast in getProxiedPlayer depends on
     * it.
     */
    private static MethodType proxyType()
    {
        return MethodType.methodType( ProxiedPlayer.class, Object.class );
    }


    /**
     * Slot 40. It returns the Manager for the player message.
     */
    private static Manager getManagerSixth()
    {
        Linkage linked = Linkage.cells.get( 40 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 40, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", managerType(), 0, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 40, null, e );
            }
        }
        try
        {
            return (Manager) ( (CallSite) linked.get() ).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }


    /**
     * Slot 41. It reuses setNameType because its shape is also (Object, String) void.
     */
    private static void sendPlayerMessage(Object p0, String p1)
    {
        Linkage linked = Linkage.cells.get( 41 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 41, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", setNameType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 41, null, e );
            }
        }
        try
        {
            ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 42. It resolves the player-message key.
     */
    private static String getMessageSixth(Object p0, String p1)
    {
        Linkage linked = Linkage.cells.get( 42 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 42, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", messageType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 42, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 43, the highest id. It prepares the key for getMessageSixth.
     */
    private static String applyKeySeventh(Object p0, int p1)
    {
        Linkage linked = Linkage.cells.get( 43 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 43, Linkage.site( keyBootstrap(), MethodHandles.lookup(), "", keyType() ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 43, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 0. The Integer sender is passed as Object to match senderIdType.
     */
    private static int getSenderId(Object p0)
    {
        Linkage linked = Linkage.cells.get( 0 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 0, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", senderIdType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 0, null, e );
            }
        }
        try
        {
            return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( p0 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 2. It returns the Manager for the no-argument reply.
     */
    private static Manager getManager()
    {
        Linkage linked = Linkage.cells.get( 2 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 2, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", managerType(), 0, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 2, null, e );
            }
        }
        try
        {
            return (Manager) ( (CallSite) linked.get() ).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 4. It looks up the no-argument reply text.
     */
    private static String getMessage(Object p0, String p1)
    {
        Linkage linked = Linkage.cells.get( 4 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 4, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", messageType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 4, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 5. It prepares the key for getMessage.
     */
    private static String applyKey(Object p0, int p1)
    {
        Linkage linked = Linkage.cells.get( 5 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 5, Linkage.site( keyBootstrap(), MethodHandles.lookup(), "", keyType() ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 5, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 8. It gives the recipient id for the unknown-account reply.
     */
    private static int getSenderIdSecond(Object p0)
    {
        Linkage linked = Linkage.cells.get( 8 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 8, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", senderIdType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 8, null, e );
            }
        }
        try
        {
            return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( p0 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 9. It returns the Manager for the unknown-account reply.
     */
    private static Manager getManagerSecond()
    {
        Linkage linked = Linkage.cells.get( 9 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 9, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", managerType(), 0, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 9, null, e );
            }
        }
        try
        {
            return (Manager) ( (CallSite) linked.get() ).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 10. It looks up the unknown-account reply text before format runs.
     */
    private static String getMessageSecond(Object p0, String p1)
    {
        Linkage linked = Linkage.cells.get( 10 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 10, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", messageType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 10, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 11. It prepares the key for getMessageSecond.
     */
    private static String applyKeySecond(Object p0, int p1)
    {
        Linkage linked = Linkage.cells.get( 11 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 11, Linkage.site( keyBootstrap(), MethodHandles.lookup(), "", keyType() ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 11, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 12. It sends the unknown-account reply.
     */
    private static void sendMessageSecond(int p0, String p1)
    {
        Linkage linked = Linkage.cells.get( 12 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 12, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", sendType(), 0, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 12, null, e );
            }
        }
        try
        {
            ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 14. It prepares the key that format substitutes with args[0].
     */
    private static String applyKeyFourth(Object p0, int p1)
    {
        Linkage linked = Linkage.cells.get( 14 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 14, Linkage.site( keyBootstrap(), MethodHandles.lookup(), "", keyType() ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 14, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 28. It gives the recipient id for the reply that carries the new value.
     */
    private static int getSenderIdFourth(Object p0)
    {
        Linkage linked = Linkage.cells.get( 28 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 28, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", senderIdType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 28, null, e );
            }
        }
        try
        {
            return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( p0 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 29. It returns the Manager used for that reply's base text.
     */
    private static Manager getManagerThird()
    {
        Linkage linked = Linkage.cells.get( 29 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 29, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", managerType(), 0, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 29, null, e );
            }
        }
        try
        {
            return (Manager) ( (CallSite) linked.get() ).getTarget().invokeExact();
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 30. It looks up the base text before the two substitutions.
     */
    private static String getMessageThird(Object p0, String p1)
    {
        Linkage linked = Linkage.cells.get( 30 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 30, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", messageType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 30, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 31. It prepares the key for getMessageThird.
     */
    private static String applyKeyFifth(Object p0, int p1)
    {
        Linkage linked = Linkage.cells.get( 31 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 31, Linkage.site( keyBootstrap(), MethodHandles.lookup(), "", keyType() ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 31, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 32. It performs the first substitution, inserting args[0].
     */
    private static String formatThird(Object p0, CharSequence p1, CharSequence p2)
    {
        Linkage linked = Linkage.cells.get( 32 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 32, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", formatType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 32, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1, p2 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 33. It prepares the key that formatThird uses.
     */
    private static String applyKeySixth(Object p0, int p1)
    {
        Linkage linked = Linkage.cells.get( 33 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 33, Linkage.site( keyBootstrap(), MethodHandles.lookup(), "", keyType() ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 33, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 34. It sends the final text produced by formatFourth.
     */
    private static void sendMessageThird(int p0, String p1)
    {
        Linkage linked = Linkage.cells.get( 34 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 34, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", sendType(), 0, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 34, null, e );
            }
        }
        try
        {
            ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 35. It performs the second substitution, inserting newPassword.
     */
    private static String formatFourth(Object p0, CharSequence p1, CharSequence p2)
    {
        Linkage linked = Linkage.cells.get( 35 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 35, Linkage.site( siteBootstrap(), MethodHandles.lookup(), "", formatType(), 1, "", "", "" ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 35, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1, p2 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }

    /**
     * Slot 36. It prepares the key that formatFourth uses.
     */
    private static String applyKeyEighth(Object p0, int p1)
    {
        Linkage linked = Linkage.cells.get( 36 );
        if ( linked == null )
        {
            try
            {
                linked = Linkage.keep( 36, Linkage.site( keyBootstrap(), MethodHandles.lookup(), "", keyType() ), null );
            }
            catch (LinkageError e)
            {
                linked = Linkage.keep( 36, null, e );
            }
        }
        try
        {
            return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( p0, p1 );
        }
        catch (Throwable t)
        {
            throw Linkage.pass( t );
        }
    }
}
