/*
 * Sends one text reply back to the chat peer that issued a command. execute reads a boolean flag
 * from Registry and resolves the peer number and a Manager. It builds a string from a character
 * array through TextCipher and decodeText, hands it with the Manager to queryManager, and sends
 * the result to the peer with sendReply. Each helper links its target lazily through a bootstrap
 * method handle. It caches the call site, or the LinkageError from linking, in one cell of a
 * shared seven-slot array, so later calls reuse the first stored outcome.
 */
package vk.com.etodsk.bot;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import vk.com.etodsk.auth.Listener$1$Logination;
import vk.com.etodsk.auth.Manager;
import vk.com.etodsk.bot.perf.MessageHandler;

/*
Собрание всех помощений для чата
*/

public class HelpMessage implements MessageHandler{
    public static boolean assertionsDisabled;

    public HelpMessage() {
        // The cast unboxes the registry value, so a null or non-Boolean entry throws here.
        boolean guard = (Boolean) Registry.lookupValue(485884767);
        if (!guard) {
            return;
        }
    }

    @Override
    public void execute(Integer peerId, String[] words) {
        boolean guard = (Boolean) Registry.lookupValue(485884767);
        if (!guard && !guard) {
            // Order matters: the peer and Manager are resolved first, then the text is decoded,
            // queried through the Manager, and finally sent.
            int peer = unboxPeerId(peerId);
            Manager manager = currentManager();
            char[] cs = ""
                    .toCharArray();
            cs[1] ^= 0x61c1;
            // The key is built from 9427 in the high 16 bits and 0x2ee in the low bits; since
            // 0x2ee is below 65536, the OR equals 9427 * 65536 + 750 = 617808622.
            sendReply(peer, queryManager(manager, decodeText(TextCipher.decode(cs, 9427 << 16 | 0x2ee), -1461209989)));
            if (!guard && !guard) {
                return;
            }
        }
    }

    // Бутстрап для точек вызова: метод ищется по номеру, записанному в base32
    private static Object bootstrapCall(Object lookup, Object name, Object type) {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The call-site name is read as a base-32 number, so "10" selects method 32. The
            // reflected method is then adapted with asType to the requested type, which throws if
            // the types cannot be converted.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(Registry.lookupMethod(Integer.valueOf((String) name, 32)))
                    .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // Only these two checked failures are wrapped; a name that is not valid base 32
            // surfaces as NumberFormatException.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Cell 0 holds this site; a LinkageError raised while linking is stored, so every later call
     * rethrows it instead of retrying.
     */
    private static int unboxPeerId(Object p0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(externalBootstrap(), MethodHandles.lookup(),
                        "", unboxType(), 1,
                        "",
                        "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact static type (Object)int, which the Object parameter and
            // int cast supply to match unboxType.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw unchanged, checked exceptions included.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle shared by cells 0, 2, 3 and 4; reflective failures are
     * turned into LinkageErrors by failure before being stored.
     */
    private static MethodHandle externalBootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", externalBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType externalBootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
                Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Site checks this type against arguments[2], so it must equal the invokeExact shape in
     * unboxPeerId.
     */
    private static MethodType unboxType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Same pattern as unboxPeerId, but in cell 2, with 0 instead of 1 among the bootstrap
     * arguments, and no parameters.
     */
    private static Manager currentManager() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(externalBootstrap(), MethodHandles.lookup(),
                        "", managerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType managerType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Manager.class, parameters);
    }

    /**
     * Cell 3; the target returns void, so a failure only shows as a thrown exception.
     */
    private static void sendReply(int p0, String p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(externalBootstrap(), MethodHandles.lookup(),
                        "", sendType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sendType() {
        Class<?>[] parameters = {int.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 4; the Manager is passed as Object to match queryType exactly.
     */
    private static String queryManager(Object p0, String p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(externalBootstrap(), MethodHandles.lookup(),
                        "", queryType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType queryType() {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 5 links through a bootstrap declared in this class and passes only lookup, name and
     * type, the three-argument shape that bootstrapCall also has.
     */
    private static String decodeText(Object p0, int p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(localBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle localBootstrap() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                // Cell 6 caches this handle, with the same failure handling as externalBootstrap.
                linked = Linkage.keep(6, MethodHandles.lookup().findStatic(HelpMessage.class, "", localBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType localBootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeType() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Лениво связанные точки вызова: по одной ячейке на каждую, ошибка связывания тоже запоминается
    private static final class Linkage {
        /**
         * Indexes 0 to 6 are each owned by exactly one helper above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null keeps whichever entry was stored first. If two threads link
            // at once, both get back the same cached entry, and the loser's result is dropped.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every access, so a broken link fails the same way
            // each time.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the array, so arguments[0] is the lookup, [1] the
                // name and [2] the requested MethodType.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target must match the requested type exactly, because callers use
                // invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Accepts only bootstraps whose first parameter is a Lookup and that take at least two
         * parameters. The result then passes through an identity handle for the class in
         * arguments[2], which converts it to that type.
         */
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
         * Maps a reflective exception to the matching LinkageError. For example,
         * NoSuchMethodException becomes NoSuchMethodError; unmatched kinds fall back to
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned
         * directly.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The underlying cause is preferred, so the error points at the real failure rather
            // than the wrapper.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Пробрасывает любое исключение без объявления в throws
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original throwable is thrown unwrapped.
            // The RuntimeException return type lets callers write throw pass(...) so the compiler
            // sees the branch end.
            throw (T) thrown;
        }
    }

}
