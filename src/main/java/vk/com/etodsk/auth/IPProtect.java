package vk.com.etodsk.auth;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.md_5.bungee.config.Configuration;

public class IPProtect {

    /**
     * Maps each login to the single IP it is tied to. It is filled only by load() and read by
     * isProtected and isSuitable; nothing in this class removes entries.
     */
    private static HashMap<String, String> ips;

    static {
        ips = new HashMap<>();
    }

    public IPProtect() {
    }

    // Reads the configured "login<delimiter>ip" entries into the ips map.
    public static void load()  {
        // The configuration comes in two hops: manager() returns the Manager, and configurationOf
        // asks it for the Configuration. Both are dispatched through linked call sites, in cells 2
        // and 0.
        Configuration configuration = configurationOf(manager());
        char[] pathChars = "".toCharArray();
        pathChars[1] ^= 0x3721;
        // The list at the decoded path is walked with an Iterator. hasNext and next go through
        // their own call sites, so each element reaches split as a plain Object.
        Iterator iterator = iteratorOf(listOf(configuration,
                    decryptString(StringCipher.decode(pathChars, 11504 << 16 | 0x49c0), -1135650076)));
        // Loops until hasNext reports no more elements; the break is the only exit.
        while (!false) {
            if(!hasNext(iterator))
                break;
            Object line = next(iterator);
            char[] delimiterChars = "".toCharArray();
            delimiterChars[0] ^= 0x4b46;
            String[] s = split(line, decryptDelimiter(StringCipher.decode(delimiterChars, 22794 << 16 | 0x47d6), 1311472772));
            // A line that splits into fewer than two parts is skipped. Parts after the second are
            // ignored, so a line split into login, IP and extra stores only the login and the IP.
            if (s.length < 2)
                continue;
            // The helper receives the shared map, the login (first part) and the IP (second part),
            // in that order.
            put(ips, s[0], s[1]);
        }

    }

    /**
     * True only for logins that load() has put into ips, so it reflects whatever was loaded last.
     */
    public static boolean isProtected(String login) {
        return containsKey(ips, login);
    }

    /**
     * Looks up the stored IP for the login and passes it as the first argument to the equals
     * helper, with the given ip second. If the login has no entry, the result depends on how that
     * helper treats the missing value.
     */
    public static boolean isSuitable (String login, String ip) {
        return equals(get(ips, login), ip);
    }

    // Bootstrap for the string call sites: the name is a base-32 index of the target method.
    private static Object bootstrap(Object lookup, Object name, Object type) {
        try {
            // This branch never runs. It lets the multi-catch below name ClassNotFoundException
            // whatever the try block otherwise declares.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The name is read in radix 32; for example "1a" gives 1*32+10 = 42. The method found
            // is turned into a handle, and asType adapts it to the call-site type, throwing
            // WrongMethodTypeException if it cannot be converted. A ConstantCallSite fixes that
            // target for good.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup)
                    .unreflect(MemberTable.findMethod(Integer.valueOf((String) name, 32))).asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException exception) {
            // Lookup and access failures are reported as the error type the JVM expects from a
            // failed bootstrap.
            throw new BootstrapMethodError(exception);
        }
    }

    /**
     * Every call-site helper below follows this pattern with its own cell. On the first call it
     * links a site and stores it in Linkage.cells; later calls reuse it. A failed link is stored
     * too, so later calls rethrow the same error instead of linking again.
     */
    private static Configuration configurationOf(Object target) {
            Linkage linked = Linkage.cells.get(0);
            if (linked == null) {
                try {
                    linked = Linkage.keep(0, Linkage.site(dispatchHandle(), MethodHandles.lookup(), "", configurationType(),
                            1, "", "", ""), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(0, null, error);
                }
            }

            try {
                // invokeExact needs the call's descriptor to match the site type exactly, here
                // (Object)Configuration from configurationType. The Object parameter and the cast
                // give that match; changing either would throw WrongMethodTypeException.
                return (Configuration)((CallSite)linked.get()).getTarget().invokeExact(target);
            } catch (Throwable thrown) {
                // pass rethrows any Throwable from the target unchanged, checked ones included,
                // without wrapping.
                throw Linkage.pass(thrown);
            }
    }

    /**
     * Caches in cell 1 a static handle whose type comes from dispatchType. A reflective lookup
     * failure is turned into a LinkageError by failure() and cached like any other linkage error.
     */
    private static MethodHandle dispatchHandle() {
            Linkage linked = Linkage.cells.get(1);
            if (linked == null) {
                try {
                    linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", dispatchType()), null);
                } catch (ReflectiveOperationException exception) {
                    linked = Linkage.keep(1, null, Linkage.failure(exception));
                } catch (LinkageError error) {
                    linked = Linkage.keep(1, null, error);
                }
            }

            return (MethodHandle)linked.get();
    }

        /**
         * Seven Object parameters, one for each argument the dispatch helpers pass to
         * Linkage.site: lookup, name, site type, an int and three strings. invokeWithArguments
         * boxes the int to fit.
         */
        private static MethodType dispatchType() {
            Class[] parameters = new Class[7];
            parameters[0] = Object.class;
            parameters[1] = Object.class;
            parameters[2] = Object.class;
            parameters[3] = Object.class;
            parameters[4] = Object.class;
            parameters[5] = Object.class;
            parameters[6] = Object.class;
            return MethodType.methodType(Object.class, parameters);
        }

        /**
         * Type of the configurationOf site: one Object in, Configuration out.
         */
        private static MethodType configurationType() {
            Class[] parameters = new Class[1];
            parameters[0] = Object.class;
            return MethodType.methodType(Configuration.class, parameters);
        }

        /**
         * Unlike the other dispatch helpers, this one passes 0 instead of 1 as the int argument,
         * and its site is invoked with no arguments.
         */
        private static Manager manager() {
            Linkage linked = Linkage.cells.get(2);
            if (linked == null) {
                try {
                    linked = Linkage.keep(2, Linkage.site(dispatchHandle(), MethodHandles.lookup(), "", managerType(),
                            0, "", "", ""), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(2, null, error);
                }
            }

            try {
                return (Manager)((CallSite)linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Zero-argument site type returning Manager, matching the empty invokeExact call in
         * manager().
         */
        private static MethodType managerType() {
            Class[] parameters = new Class[0];
            return MethodType.methodType(Manager.class, parameters);
        }

        /**
         * Cell 3. The site takes the configuration object and the path string and must return a
         * List.
         */
        private static List listOf(Object target, String path) {
            Linkage linked = Linkage.cells.get(3);
            if (linked == null) {
                try {
                    linked = Linkage.keep(3, Linkage.site(dispatchHandle(), MethodHandles.lookup(), "", listType(),
                            1, "", "", ""), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(3, null, error);
                }
            }

            try {
                return (List)((CallSite)linked.get()).getTarget().invokeExact(target, path);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * The second parameter is String, not Object, so listOf's path argument matches the site
         * exactly.
         */
        private static MethodType listType() {
            Class[] parameters = new Class[2];
            parameters[0] = Object.class;
            parameters[1] = String.class;
            return MethodType.methodType(List.class, parameters);
        }

        /**
         * Cell 4. It links through this class's own bootstrap rather than the dispatch handle,
         * passing only lookup, name and type.
         */
        private static String decryptString(Object encoded, int key) {
            Linkage linked = Linkage.cells.get(4);
            if (linked == null) {
                try {
                    linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(4, null, error);
                }
            }

            try {
                return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Cell 5 holds the handle to this class's bootstrap method, shared by decryptString and
         * decryptDelimiter.
         */
        private static MethodHandle bootstrapHandle() {
            Linkage linked = Linkage.cells.get(5);
            if (linked == null) {
                try {
                    linked = Linkage.keep(5, MethodHandles.lookup().findStatic(IPProtect.class, "", bootstrapType()), null);
                } catch (ReflectiveOperationException exception) {
                    linked = Linkage.keep(5, null, Linkage.failure(exception));
                } catch (LinkageError error) {
                    linked = Linkage.keep(5, null, error);
                }
            }

            return (MethodHandle)linked.get();
        }

        /**
         * Three Object parameters, matching the bootstrap's signature. put reuses it as its site
         * type because it also takes three Objects and returns Object.
         */
        private static MethodType bootstrapType() {
            Class[] parameters = new Class[3];
            parameters[0] = Object.class;
            parameters[1] = Object.class;
            parameters[2] = Object.class;
            return MethodType.methodType(Object.class, parameters);
        }

        /**
         * The key is a primitive int (Integer.TYPE), so the int argument in the invokeExact calls
         * matches without boxing.
         */
        private static MethodType decryptType() {
            Class[] parameters = new Class[2];
            parameters[0] = Object.class;
            parameters[1] = Integer.TYPE;
            return MethodType.methodType(String.class, parameters);
        }

        /**
         * Cell 6. It turns the list into an Iterator for load().
         */
        private static Iterator iteratorOf(Object target) {
            Linkage linked = Linkage.cells.get(6);
            if (linked == null) {
                try {
                    linked = Linkage.keep(6, Linkage.site(dispatchHandle(), MethodHandles.lookup(), "", iteratorType(),
                            1, "", "", ""), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(6, null, error);
                }
            }

            try {
                return (Iterator)((CallSite)linked.get()).getTarget().invokeExact(target);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType iteratorType() {
            Class[] parameters = new Class[1];
            parameters[0] = Object.class;
            return MethodType.methodType(Iterator.class, parameters);
        }

        /**
         * Cell 7. The site returns a primitive boolean, which the (boolean) cast requires for
         * invokeExact.
         */
        private static boolean hasNext(Object target) {
            Linkage linked = Linkage.cells.get(7);
            if (linked == null) {
                try {
                    linked = Linkage.keep(7, Linkage.site(dispatchHandle(), MethodHandles.lookup(), "", booleanType(),
                            1, "", "", ""), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(7, null, error);
                }
            }

            try {
                return (boolean)((CallSite)linked.get()).getTarget().invokeExact(target);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Boolean.TYPE, not Boolean.class, is what keeps the primitive return in hasNext exact.
         */
        private static MethodType booleanType() {
            Class[] parameters = new Class[1];
            parameters[0] = Object.class;
            return MethodType.methodType(Boolean.TYPE, parameters);
        }

        /**
         * Cell 8. It returns the next element as Object, and load() hands that element straight to
         * split.
         */
        private static Object next(Object target) {
            Linkage linked = Linkage.cells.get(8);
            if (linked == null) {
                try {
                    linked = Linkage.keep(8, Linkage.site(dispatchHandle(), MethodHandles.lookup(), "", objectType(),
                            1, "", "", ""), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(8, null, error);
                }
            }

            try {
                return (Object)((CallSite)linked.get()).getTarget().invokeExact(target);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType objectType() {
            Class[] parameters = new Class[1];
            parameters[0] = Object.class;
            return MethodType.methodType(Object.class, parameters);
        }

        /**
         * Cell 9. It splits an element by the given delimiter into the array whose first two
         * entries load() stores.
         */
        private static String[] split(Object target, String delimiter) {
            Linkage linked = Linkage.cells.get(9);
            if (linked == null) {
                try {
                    linked = Linkage.keep(9, Linkage.site(dispatchHandle(), MethodHandles.lookup(), "", stringArrayType(),
                            1, "", "", ""), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(9, null, error);
                }
            }

            try {
                return (String[])((CallSite)linked.get()).getTarget().invokeExact(target, delimiter);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType stringArrayType() {
            Class[] parameters = new Class[2];
            parameters[0] = Object.class;
            parameters[1] = String.class;
            return MethodType.methodType(String[].class, parameters);
        }

        /**
         * Cell 10. It has the same type as decryptString but its own cell, so it gets a separate
         * call site.
         */
        private static String decryptDelimiter(Object encoded, int key) {
            Linkage linked = Linkage.cells.get(10);
            if (linked == null) {
                try {
                    linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(10, null, error);
                }
            }

            try {
                return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Cell 11. The value returned by the site is not used by load().
         */
        private static Object put(Object target, Object key, Object value) {
            Linkage linked = Linkage.cells.get(11);
            if (linked == null) {
                try {
                    linked = Linkage.keep(11, Linkage.site(dispatchHandle(), MethodHandles.lookup(), "", bootstrapType(),
                            1, "", "", ""), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(11, null, error);
                }
            }

            try {
                return (Object)((CallSite)linked.get()).getTarget().invokeExact(target, key, value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Cell 12. It shares binaryBooleanType with equals, but each has its own cell and call
         * site.
         */
        private static boolean containsKey(Object target, Object key) {
            Linkage linked = Linkage.cells.get(12);
            if (linked == null) {
                try {
                    linked = Linkage.keep(12, Linkage.site(dispatchHandle(), MethodHandles.lookup(), "", binaryBooleanType(),
                            1, "", "", ""), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(12, null, error);
                }
            }

            try {
                return (boolean)((CallSite)linked.get()).getTarget().invokeExact(target, key);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType binaryBooleanType() {
            Class[] parameters = new Class[2];
            parameters[0] = Object.class;
            parameters[1] = Object.class;
            return MethodType.methodType(Boolean.TYPE, parameters);
        }

        /**
         * Cell 13. This static helper takes two arguments, so it overloads Object.equals(Object)
         * rather than overriding it.
         */
        private static boolean equals(Object target, Object other) {
            Linkage linked = Linkage.cells.get(13);
            if (linked == null) {
                try {
                    linked = Linkage.keep(13, Linkage.site(dispatchHandle(), MethodHandles.lookup(), "", binaryBooleanType(),
                            1, "", "", ""), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(13, null, error);
                }
            }

            try {
                return (boolean)((CallSite)linked.get()).getTarget().invokeExact(target, other);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Cell 14. It fetches the value stored for a key, which isSuitable then compares.
         */
        private static Object get(Object target, Object key) {
            Linkage linked = Linkage.cells.get(14);
            if (linked == null) {
                try {
                    linked = Linkage.keep(14, Linkage.site(dispatchHandle(), MethodHandles.lookup(), "", binaryObjectType(),
                            1, "", "", ""), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(14, null, error);
                }
            }

            try {
                return (Object)((CallSite)linked.get()).getTarget().invokeExact(target, key);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType binaryObjectType() {
            Class[] parameters = new Class[2];
            parameters[0] = Object.class;
            parameters[1] = Object.class;
            return MethodType.methodType(Object.class, parameters);
        }



    // Caches each lazily linked call site (or its linkage failure) by cell index.
    private static final class Linkage {
        /**
         * Fifteen slots, indices 0 to 14, each used by exactly one helper above. A new helper
         * needs a free index, and the length must grow to hold it.
         */
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<Linkage>(15);

        /**
         * Holds the linked object when linking succeeded. It may be null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only while the slot is still empty. When two threads link at
         * once, the loser's Linkage is dropped, and reading the slot back gives every caller the
         * same stored result.
         */
        static Linkage keep(
                int cell, Object value, LinkageError error) {
            cells.compareAndSet(
                    cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error on every call, so one failed link keeps failing the same way.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * The arguments begin with lookup, name and site type, so arguments[2] is the requested
         * MethodType. The result must be a CallSite whose target has exactly that type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) site).getTarget()
                        .type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles
                        .identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as is. Otherwise the exception is mapped to a
            // matching error, falling back to IncompatibleClassChangeError.
            if (exception.getCause() instanceof LinkageError) {
                return  ((LinkageError) exception.getCause());
            }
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
            // Chains the underlying cause when there is one, otherwise the exception itself, so
            // the original failure stays visible.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * T is inferred as an unchecked type at each call site, so a checked Throwable can be
         * rethrown without being declared. The method always throws; callers write throw pass(...)
         * so the compiler knows control does not continue.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t)
                throws T {
            throw (T) t;
        }
    }
}
