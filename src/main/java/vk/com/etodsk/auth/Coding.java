/*
 * Holds the account-to-timestamp map and starts the repeating sweep that Coding$1 performs over
 * it. The static initializer creates an empty ConcurrentHashMap and stores it through Reflector
 * under the id that Coding$1 reads, so the map exists before any sweep runs. start hands a new
 * Coding$1 to the BungeeCord scheduler, owned by the Manager plugin, to repeat at a fixed period;
 * each call to start schedules another independent task. As in Coding$1, each library call goes
 * through a helper that links and caches a CallSite, here in five slots.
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
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.scheduler.BungeeScheduler;

public class Coding {
    /**
     * Declared with the same key and value types, Account and Long, that Coding$1 casts to when it
     * reads the Reflector-held map.
     */
    public static ConcurrentHashMap<Account, Long> tocode;

    static {
        // The shared map is created only while this flag is false.
        boolean guard = (Boolean) Reflector.getStatic(1168756078);
        if (!guard && !guard) {
            Reflector.setStatic(-707211917, new ConcurrentHashMap());
        }
    }

    public Coding() {
        // Reads the same flag as the static block; both branches leave the instance unchanged.
        boolean guard = (Boolean) Reflector.getStatic(1168756078);
        if (!guard) {
            return;
        }
    }

    public static void start() {
        boolean guard = (Boolean) Reflector.getStatic(1168756078);
        if (!guard && !guard) {
            // The delay is a constant XORed with itself, so zero, and the first run starts at
            // once. The period is the XOR of two other constants, in a TimeUnit read from
            // Reflector. The returned ScheduledTask is discarded, so nothing here can cancel the
            // task.
            scheduleTask(getScheduler(getBungee()), getManager(), new Coding$1(), 0xe3e7469880337837L ^ 0xe3e7469880337837L,
                    0xe4e22f04ba0bf1e0L ^ 0xe4e22f04ba0bf1e6L, (TimeUnit) Reflector.getStatic(-2075472527));
            if (!guard && !guard) {
                return;
            }
        }
    }

    /**
     * Same bootstrap lookup as in Coding$1, cached in this class's own cells array, so each class
     * links its own call sites.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", Coding.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }

    /**
     * Seven Object parameters, matching the seven arguments each link call below passes.
     */
    private static MethodType bootstrapType() {
        Class[] classArray = new Class[7];
        classArray[0] = Object.class;
        classArray[1] = Object.class;
        classArray[2] = Object.class;
        classArray[3] = Object.class;
        classArray[4] = Object.class;
        classArray[5] = Object.class;
        classArray[6] = Object.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Slot 0. invokeExact requires the call's static types to equal scheduleType exactly: Object,
     * Plugin, Runnable, two primitive longs and TimeUnit, returning ScheduledTask. Passing a boxed
     * Long or a narrower scheduler type here would fail at the call.
     */
    private static ScheduledTask scheduleTask(Object scheduler, Plugin plugin, Runnable task, long delay, long period, TimeUnit unit) {
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(0, LinkageCell.link(Coding.bootstrapHandle(), MethodHandles.lookup(), "", Coding.scheduleType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(0, null, linkageError);
            }
        }
        try {
            return (ScheduledTask)((CallSite)linkageCell.get()).getTarget().invokeExact(scheduler, plugin, task, delay, period, unit);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType scheduleType() {
        Class[] classArray = new Class[6];
        classArray[0] = Object.class;
        classArray[1] = Plugin.class;
        classArray[2] = Runnable.class;
        classArray[3] = Long.TYPE;
        classArray[4] = Long.TYPE;
        classArray[5] = TimeUnit.class;
        return MethodType.methodType(ScheduledTask.class, classArray);
    }

    /**
     * Slot 2; takes the proxy as Object and returns the BungeeScheduler that scheduleTask runs on.
     */
    private static BungeeScheduler getScheduler(Object proxy) {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(2, LinkageCell.link(Coding.bootstrapHandle(), MethodHandles.lookup(), "", Coding.getSchedulerType(), 1, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(2, null, linkageError);
            }
        }
        try {
            return (BungeeScheduler)((CallSite)linkageCell.get()).getTarget().invokeExact(proxy);
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType getSchedulerType() {
        Class[] classArray = new Class[1];
        classArray[0] = Object.class;
        return MethodType.methodType(BungeeScheduler.class, classArray);
    }

    /**
     * No-argument call site in slot 3 that returns the BungeeCord instance start reads the
     * scheduler from.
     */
    private static BungeeCord getBungee() {
        LinkageCell linkageCell = LinkageCell.cells.get(3);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(3, LinkageCell.link(Coding.bootstrapHandle(), MethodHandles.lookup(), "", Coding.getBungeeType(), 0, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(3, null, linkageError);
            }
        }
        try {
            return (BungeeCord)((CallSite)linkageCell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType getBungeeType() {
        Class[] classArray = new Class[0];
        return MethodType.methodType(BungeeCord.class, classArray);
    }

    /**
     * Slot 4; the Manager returned here is passed as the Plugin that owns the scheduled task.
     */
    private static Manager getManager() {
        LinkageCell linkageCell = LinkageCell.cells.get(4);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(4, LinkageCell.link(Coding.bootstrapHandle(), MethodHandles.lookup(), "", Coding.getManagerType(), 0, "", "", ""), null);
            } catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(4, null, linkageError);
            }
        }
        try {
            return (Manager)((CallSite)linkageCell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    private static MethodType getManagerType() {
        Class[] classArray = new Class[0];
        return MethodType.methodType(Manager.class, classArray);
    }

    // Lazily linked call sites, cached once per slot; a failed link is cached as its error.
    private static final class LinkageCell {
        /**
         * Five slots, 0 to 4, one per helper in this class; a new helper needs an unused index and
         * a longer array.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(5);
        final Object value;
        final LinkageError error;

        LinkageCell(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * First writer wins: the slot is set only when empty, and the re-read hands every racing
         * thread the same cell.
         */
        static LinkageCell keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new LinkageCell(object, linkageError));
            return cells.get(n);
        }

        /**
         * Rethrows the cached link error on every call instead of relinking.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Checks the bootstrap result is a CallSite whose target type equals the MethodType passed
         * third. Errors pass through, and anything else is wrapped in BootstrapMethodError, so the
         * callers' LinkageError handlers cache it.
         */
        static Object link(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object callSite = methodHandle.invokeWithArguments(objectArray);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)callSite).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Accepts only a bootstrap whose first of at least two parameters is a Lookup, and casts
         * its result to the class in objectArray[2] through an identity handle.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError, keeping its cause, or the
         * exception itself when it has none, as the cause.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Erased-cast rethrow that lets checked exceptions from a target reach the caller without
         * wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
