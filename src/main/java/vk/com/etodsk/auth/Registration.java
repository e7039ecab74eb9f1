/*
 * Creates the pending-player map under Reflector key 1599000089 during class initialization, and
 * start schedules a Registration$1 to repeat on the proxy scheduler. start gets the BungeeCord
 * instance, then its scheduler, then the Manager passed as the owning Plugin. It schedules with
 * zero delay, because the delay constant is XORed with itself, and with a fixed period in a
 * TimeUnit read from Reflector. These calls go through lazily linked call sites cached in a
 * five-slot CallSiteLinkage array, the same scheme Registration$1 uses with its own separate
 * slots.
 */
package vk.com.etodsk.auth;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.scheduler.BungeeScheduler;

public class Registration {
    /**
     * Public map from player to a long. This class never assigns it by name; the static
     * initializer stores its map through Reflector instead.
     */
    public static ConcurrentHashMap<ProxiedPlayer, Long> toregister;
    
    static {
        // Creates the map only while the flag reads false. Calling start first triggers this
        // initializer, so the map exists before any task can look it up.
        boolean guard = (Boolean) Reflector.getStatic(-86127096);
        if (!guard && !guard) {
            Reflector.setStatic(1599000089, new ConcurrentHashMap());
        }
    }

    /**
     * Construction does nothing beyond reading the flag; all behaviour here is static.
     */
    public Registration() {
        boolean guard = (Boolean) Reflector.getStatic(-86127096);
        if (!guard) {
            return;
        }
    }

    /**
     * Each call schedules a new, independent task without checking for an existing one, so calling
     * it twice makes two tasks walk the same map.
     */
    public static void start() {
        boolean guard = (Boolean) Reflector.getStatic(-86127096);
        if (!guard && !guard) {
            // Java evaluates arguments left to right, so the BungeeCord instance is fetched before
            // its scheduler, and both before the Manager. The task instance is created fresh for
            // each call.
            scheduleTask(getScheduler(getBungee()), getManager(), new Registration$1(),
                    0xef19f813cb36c5a1L ^ 0xef19f813cb36c5a1L,
                    0x35b2f27fa10724e4L ^ 0x35b2f27fa10724e2L, (TimeUnit) Reflector.getStatic(-2075472527));
            if (!guard && !guard) {
                return;
            }
        }
    }

    /**
     * Slot 0. The scheduler is passed as Object in the first position, followed by plugin, task,
     * delay, period and unit, exactly as declared by scheduleType.
     */
    private static ScheduledTask scheduleTask(Object scheduler, Plugin plugin, Runnable task, long delay, long period, TimeUnit unit) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", scheduleType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (ScheduledTask) ((CallSite) linked.get()).getTarget()
                    .invokeExact(scheduler, plugin, task, delay, period, unit);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1. It targets the same bootstrap on Listener$1$Logination as Registration$1, but keeps
     * its own cache, so each class links and fails independently.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Seven Object parameters, matching lookup, name, type, flag and three strings handed to
     * site().
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Six parameters, ending with long delay, long period and TimeUnit; invokeExact fails unless
     * the caller's static types match exactly.
     */
    private static MethodType scheduleType() {
        Class<?>[] parameters = { Object.class, Plugin.class, Runnable.class, long.class, long.class, TimeUnit.class };
        return MethodType.methodType(ScheduledTask.class, parameters);
    }

    /**
     * Slot 2. It takes the BungeeCord instance as Object and returns its BungeeScheduler.
     */
    private static BungeeScheduler getScheduler(Object bungee) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", getSchedulerType(), 1,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (BungeeScheduler) ((CallSite) linked.get()).getTarget().invokeExact(bungee);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType getSchedulerType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(BungeeScheduler.class, parameters);
    }

    /**
     * Slot 3. It links a no-argument call whose result start passes to getScheduler.
     */
    private static BungeeCord getBungee() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", getBungeeType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (BungeeCord) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType getBungeeType() {
        Class<?>[] parameters = {  };
        return MethodType.methodType(BungeeCord.class, parameters);
    }

    /**
     * Slot 4, the last index of the five-cell array. The Manager it returns is passed where
     * scheduleTask expects a Plugin.
     */
    private static Manager getManager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", getManagerType(), 0,
                        "",
                        "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType getManagerType() {
        Class<?>[] parameters = {  };
        return MethodType.methodType(Manager.class, parameters);
    }

    // Links each call site once and caches it per slot; a linkage failure is cached and rethrown.
    private static final class CallSiteLinkage {

        /**
         * There is one cell per slot, 0 to 4, independent of the 21-cell array in Registration$1.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins through compareAndSet, and every caller returns whatever entry
         * ended up in the cell.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached linkage failure is rethrown on each use rather than retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Rejects a bootstrap result that is not a CallSite or whose target type differs from
         * arguments[2], the expected MethodType. Non-Error throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error t) {throw t;
            } catch (Throwable t) {throw new BootstrapMethodError(t);
            }
        }

        /**
         * Accepts only bootstraps with at least two parameters, the first a Lookup. The result is
         * cast through identity over the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error t) {throw t;
            } catch (Throwable t) {throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned directly. Otherwise the most specific matching error
         * replaces IncompatibleClassChangeError, and its cause is the original cause, or the
         * exception itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException t) {
            if (t.getCause() instanceof LinkageError) return (LinkageError) t.getCause();
            LinkageError error = new IncompatibleClassChangeError(t.getMessage());
            if (t instanceof IllegalAccessException) error = new IllegalAccessError(t.getMessage());
            if (t instanceof NoSuchMethodException) error = new NoSuchMethodError(t.getMessage());
            if (t instanceof NoSuchFieldException) error = new NoSuchFieldError(t.getMessage());
            error.initCause(t.getCause() == null ? t : t.getCause());
            return error;
        }

        /**
         * The erased cast lets any Throwable escape from the helpers without a throws clause.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
