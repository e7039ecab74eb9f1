package vk.com.etodsk.auth;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class AccountManager {

	public static ConcurrentHashMap<String, Account> accounts;
	
	
	static {
		// guard flag; when set, the map is left uninitialised
		boolean flag = (Boolean)Reflector.getStaticField(-525021657);
		if (!flag) {
			Reflector.setStaticField(-2055352786, new ConcurrentHashMap<String, Account>());
		}	
	}
	
	public AccountManager() {
		// Both branches do nothing more, so construction has no effect beyond reading the flag.
		boolean flag = (Boolean)Reflector.getStaticField(-525021657);
		if (!flag) {
			return;
		}	
	}

	public static Account createAccount(String login, String password, Integer accesslevel, boolean isBanned) {
		boolean flag = (Boolean)Reflector.getStaticField(-525021657);
		// When the flag is set, no account is created or stored, and null is returned.
		if (flag) {
			return null;
		}	
		Account account = new Account(login,password,accesslevel,isBanned);
		// The result of storeAccount is ignored; the new account is returned either way.
		storeAccount((ConcurrentHashMap<String, Account>)Reflector.getStaticField(-2055352786), keyName(login), account);
		return account;
	}
	
	public static Account getAccount(String login) {
		boolean flag = (Boolean)Reflector.getStaticField(-525021657);
		// When the flag is set, null is returned, just as when no account is found.
		if (flag) {
			return null;
		}	
		return (Account)lookupAccount((ConcurrentHashMap<String, Account>)Reflector.getStaticField(-2055352786), keyNameOf(login));

	}
	
	private static Object storeAccount(Object arg0, Object arg1, Object arg2) {
		CallLinkage _linkage;
		_linkage = CallLinkage.cells.get(0);
		if (_linkage == null) {
			try {
				_linkage = CallLinkage.keep(0,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"\u2002\u200f\u2004\u2005\u200b\u200c\u2009\u2003\u2009\u2000", bootstrapType1(), 1,
						"\u0b27\u0b2c\u0b3b\u0b2c\u0b63\u0b38\u0b39\u0b24\u0b21\u0b63\u0b2e\u0b22\u0b23\u0b2e\u0b38\u0b3f\u0b3f\u0b28\u0b23\u0b39\u0b63\u0b0e\u0b22\u0b23\u0b2e\u0b38\u0b3f\u0b3f\u0b28\u0b23\u0b39\u0b05\u0b2c\u0b3e\u0b25\u0b00\u0b2c\u0b3d",
						"\u0bc1\u0bc4\u0bc5",
						"\u209c\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20fb\u20d6\u20de\u20d1\u20d7\u20c0\u208f\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20fb\u20d6\u20de\u20d1\u20d7\u20c0\u208f\u209d\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20fb\u20d6\u20de\u20d1\u20d7\u20c0\u208f"),
						null);
			} catch (LinkageError e0) {
				_linkage = CallLinkage.keep(0, null, e0);
			}
		}
		try {
			// invokeExact needs the call's static types to match bootstrapType1 exactly, so the
			// arguments stay typed as Object and the result is cast to Object.
			return (Object)((CallSite)_linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable thrown) {
			throw CallLinkage.<RuntimeException>pass(thrown);
		}
	}
	
	private static MethodHandle bootstrapHandle() {
		CallLinkage _linkage;		
		_linkage = CallLinkage.cells.get(1);
		if (_linkage == null) {
			try {
				_linkage = CallLinkage.keep(1,
								MethodHandles.lookup().findStatic(Listener$1$Logination.class, "_____2", bootstrapType0()),
								null);
			} catch (ReflectiveOperationException e) {
				// Reflective failures are turned into a LinkageError, because keep only stores
				// that type.
				_linkage = CallLinkage.keep(1, null, CallLinkage.failure(e));
			} catch (LinkageError e) {
				_linkage = CallLinkage.keep(1, null, e);
			}
		}
		return (MethodHandle) _linkage.get();
	}
	
	/**
	 * Seven Object parameters match what site passes to the bootstrap: lookup, name, type, the
	 * int, and three strings.
	 */
	private static MethodType bootstrapType0() {
		return MethodType.methodType(Object.class, new Class<?>[] {
				Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class
		});	
	}
	
	private static MethodType bootstrapType1() {
		return MethodType.methodType(Object.class, new Class<?>[] {
				Object.class, Object.class, Object.class
		});	
	}
	
	private static String keyName(Object arg0) {
		CallLinkage _linkage;
		_linkage = CallLinkage.cells.get(2);
		if (_linkage == null) {
			try {
				_linkage = CallLinkage.keep(2,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"\u200c\u2008\u2006\u2000\u200f\u2007\u200e\u200e\u200d\u200e", objectToStringType(), 1,
						"\u0b27\u0b2c\u0b3b\u0b2c\u0b63\u0b21\u0b2c\u0b23\u0b2a\u0b63\u0b1e\u0b39\u0b3f\u0b24\u0b23\u0b2a",
						"\u0bc5\u0bde\u0bfd\u0bde\u0bc6\u0bd4\u0bc3\u0bf2\u0bd0\u0bc2\u0bd4",
						"\u209c\u209d\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20e7\u20c0\u20c6\u20dd\u20da\u20d3\u208f"),
						null);
			} catch (LinkageError e0) {
				_linkage = CallLinkage.keep(2, null, e0);
			}
		}
		try {
			return (String)((CallSite)_linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallLinkage.<RuntimeException>pass(thrown);
		}
	}
	
	private static MethodType objectToStringType() {
		return MethodType.methodType(String.class, new Class<?>[] {
				Object.class
		});	
	}
	
	private static Object lookupAccount(Object arg0, Object arg1) {
		CallLinkage _linkage;
		_linkage = CallLinkage.cells.get(3);
		if (_linkage == null) {
			try {
				_linkage = CallLinkage.keep(3,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"\u200b\u2004\u200b\u2004\u200d\u200e\u200a\u2003\u2006\u2000", bootstrapType3(), 1,
						"\u0b27\u0b2c\u0b3b\u0b2c\u0b63\u0b38\u0b39\u0b24\u0b21\u0b63\u0b2e\u0b22\u0b23\u0b2e\u0b38\u0b3f\u0b3f\u0b28\u0b23\u0b39\u0b63\u0b0e\u0b22\u0b23\u0b2e\u0b38\u0b3f\u0b3f\u0b28\u0b23\u0b39\u0b05\u0b2c\u0b3e\u0b25\u0b00\u0b2c\u0b3d",
						"\u0bd6\u0bd4\u0bc5",
						"\u209c\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20fb\u20d6\u20de\u20d1\u20d7\u20c0\u208f\u209d\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20fb\u20d6\u20de\u20d1\u20d7\u20c0\u208f"),
						null);
			} catch (LinkageError e0) {
				_linkage = CallLinkage.keep(3, null, e0);
			}
		}
		try {
			return (Object)((CallSite)_linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable thrown) {
			throw CallLinkage.<RuntimeException>pass(thrown);
		}
	}
	
	private static MethodType bootstrapType3() {
		return MethodType.methodType(Object.class, new Class<?>[] {
				Object.class, Object.class
		});	
	}
	
	private static String keyNameOf(Object arg0) {
		CallLinkage _linkage;
		_linkage = CallLinkage.cells.get(4);
		if (_linkage == null) {
			try {
				_linkage = CallLinkage.keep(4,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"\u2001\u2000\u2005\u2001\u200d\u2004\u2003\u2006\u2006\u2005", objectToStringType(), 1,
						"\u0b27\u0b2c\u0b3b\u0b2c\u0b63\u0b21\u0b2c\u0b23\u0b2a\u0b63\u0b1e\u0b39\u0b3f\u0b24\u0b23\u0b2a",
						"\u0bc5\u0bde\u0bfd\u0bde\u0bc6\u0bd4\u0bc3\u0bf2\u0bd0\u0bc2\u0bd4",
						"\u209c\u209d\u20f8\u20de\u20d5\u20c2\u20d5\u209b\u20d8\u20d5\u20da\u20d3\u209b\u20e7\u20c0\u20c6\u20dd\u20da\u20d3\u208f"),
						null);
			} catch (LinkageError e0) {
				_linkage = CallLinkage.keep(4, null, e0);
			}
		}
		try {
			return (String)((CallSite)_linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable thrown) {
			throw CallLinkage.<RuntimeException>pass(thrown);
		}
	}
	/**
	 * Caches linked call sites and method handles, or the error raised while linking them.
	 */
	private static final class CallLinkage {
		/**
		 * Five cells, one per cached link: 0 storeAccount, 1 bootstrap handle, 2 keyName, 3
		 * lookupAccount, 4 keyNameOf. A new site needs a larger array.
		 */
		@SuppressWarnings("rawtypes")
		static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray(5);

		final Object value;
		final LinkageError error;

		CallLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Only the first linkage stored in a cell is kept, so when threads race, each returns the
		 * winner's value rather than the one it built itself.
		 */
		static final CallLinkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallLinkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A stored error is rethrown on every call, so a failed link is never retried.
		 */
		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * The call site must have exactly the requested method type (arguments[2]); otherwise
		 * invokeExact in the callers would fail later with a less clear error.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object result = bootstrap.invokeWithArguments(arguments);
				if (!(result instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite)result).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * The bootstrap must take a Lookup first and at least two parameters; its result is
		 * checked against the class in arguments[2].
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>)arguments[2])
						.invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A LinkageError cause is returned as is; otherwise the reflective exception becomes the
		 * matching linkage error, with the original as its cause.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError)
				return (LinkageError)thrown.getCause();
			LinkageError result = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException)
				result = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException)
				result = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException)
				result = new NoSuchFieldError(thrown.getMessage());
			result.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return result;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}

	}
}
