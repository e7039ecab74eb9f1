/*
 * Implements a proxy log-out command: a player sender has their account looked up by name and, if
 * found, given a true flag through setAccountState, then gets a reply; other senders get a refusal
 * message. Every external call and every message text goes through a private helper that links a
 * CallSite on first use through a bootstrap handle and keeps it in its own slot of Linkage.cells.
 * Slots 0 to 15 are each used by exactly one helper, so the first link, or its failure, is reused
 * on every later call. Nothing runs in execute unless the Boolean read from Lookups.value is
 * false.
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

public class LogOutCommand extends Command {

	public LogOutCommand() {
		super(commandName());
	}

	// Runs before the superclass constructor so the decoded name can be passed to it.
	private static String commandName() {
		((Boolean) Lookups.value(-1992710025)).booleanValue();
		char[] cs = "".toCharArray();
		cs[1] ^= 0x786e;
		return decodeName(Decoder.prepare(cs, 21216 << 16 | 0x50e2), 1284395306);
	}

	@Override
	public void execute(final CommandSender commandSender, final String[] strings) {
		// Every later condition in this method reduces to !guard, so when this value is false the
		// branches act as a plain if/else; when it is true the command returns without doing
		// anything.
		boolean guard = (Boolean) Lookups.value(-1992710025);
		if (!guard && !guard) {
			// Senders that are not players, such as the console, only get the decoded message and
			// nothing else happens.
			if (!(commandSender instanceof ProxiedPlayer) && !guard) {
				if (!guard && !guard) {
					char[] cs = "".toCharArray();
					cs[41] ^= 0xa18;
					sendConsoleOnly(commandSender, decodeConsoleOnly(Decoder.prepare(cs, 18767 << 16 | 0x66ac), -133521335));
					if (!guard && !guard) {
						return;
					}
				}
			} else if (!guard) {
				final ProxiedPlayer proxiedPlayer = (ProxiedPlayer) commandSender;
				if (!guard && !guard) {
					// The account is looked up by the name that playerName returns for this
					// player; a null result means no account exists.
					final Account account = findAccount(playerName(proxiedPlayer));
					if (!guard && !guard) {
						if (account == null) {
							if (!guard && !guard) {
								final Manager manager = managerForNoAccount();
								char[] cs = "".toCharArray();
								cs[5] ^= 0x16ef;
								// The decoded text is passed with the manager to formatNoAccount,
								// and the result is sent to the player.
								sendNoAccount(proxiedPlayer, formatNoAccount(manager, decodeNoAccount(Decoder.prepare(cs, 25106 << 16 | 0x450e), 1600017429)));
								if (!guard && !guard) {
									return;
								}
							}
						} else if (!guard) {
							// The flag is computed, not literal: the two constants are bitwise
							// complements of 2054643026 and 2054643027, so their XOR is 1, and 1
							// != 0 gives true.
							setAccountState(account, (int) ((long) -2054643027 ^ -2054643028) != 0);
							if (!guard && !guard) {
								final Manager manager = managerForLogout();
								char[] cs = "".toCharArray();
								cs[1] ^= 0x590e;
								// The same pattern as the no-account reply, but it uses its own
								// cells (12 to 15), so each reply links separately.
								sendLogout(proxiedPlayer, formatLogout(manager, decodeLogout(Decoder.prepare(cs, 7557 << 16 | 0x7044), 1195224564)));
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

	// Bootstrap for the string call sites: resolves the target method by its numeric key.
	private static Object linkMethod(Object caller, Object name, Object type) {
		try {
			if (false) {
				throw (ClassNotFoundException) null;
			}
			// The call-site name is read as a base-32 number, so "10" becomes 32; that key picks
			// the reflected method, which is then adapted to the requested call type.
			return new ConstantCallSite(((MethodHandles.Lookup) caller)
					.unreflect(Lookups.method(Integer.valueOf((String) name, 32).intValue())).asType((MethodType) type));
		} catch (ClassNotFoundException | IllegalAccessException e) {
			// Lookup and access failures become BootstrapMethodError, which reaches the caller as
			// a linkage failure.
			throw new BootstrapMethodError(e);
		}
	}

	/**
	 * Template for every helper below: read the slot, and if it is empty link once and store
	 * either the call site or the LinkageError, then invoke through the stored site.
	 */
	private static String decodeName(Object p0, int p1) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// The bootstrap gets the lookup, a name and the (Object,int)String type;
				// Linkage.site rejects any result whose target type differs.
				linked = Linkage.keep(0, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				// A failed link is stored as well, so later calls throw the same error instead of
				// retrying.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the argument and return types at this call to match the target
			// exactly, which is why Linkage.site checks the target type against decodeType.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			// Anything the target throws, checked or not, reaches the caller unchanged.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Handle shared by the four decode helpers (cells 0, 4, 10 and 15), found once as a static
	 * method of this class.
	 */
	private static MethodHandle stringBootstrap() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(LogOutCommand.class, "", stringBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures become the matching LinkageError so that Linkage can store
				// them.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType stringBootstrapType() {
		// Three Object parameters returning Object, the same shape as linkMethod.
		Class<?>[] parameters = {Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType decodeType() {
		Class<?>[] parameters = {Object.class, int.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Sends text to the sender through the call site in cell 2.
	 */
	private static void sendConsoleOnly(Object p0, String p1) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				// After lookup, name and type come an int and three strings; helpers whose first
				// parameter is an Object pass 1, and those without one pass 0.
				linked = Linkage.keep(2,
						Linkage.site(callBootstrap(), MethodHandles.lookup(),
						"", sendType(), 1,
						"",
						"",
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Handle shared by the ten non-decode helpers, found once as a static method of
	 * Listener$1$Logination.
	 */
	private static MethodHandle callBootstrap() {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
						MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", callBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(3, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType callBootstrapType() {
		// Seven slots, matching the seven arguments each call-site helper passes: lookup, name,
		// type, the int and three strings.
		Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
				Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType sendType() {
		Class<?>[] parameters = {Object.class, String.class};
		return MethodType.methodType(void.class, parameters);
	}

	private static String decodeConsoleOnly(Object p0, int p1) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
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

	private static Account findAccount(String p0) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				// Passes 0, like the other helpers that take no Object first parameter.
				linked = Linkage.keep(5,
						Linkage.site(callBootstrap(), MethodHandles.lookup(),
						"", findAccountType(), 0,
						"",
						"",
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (Account) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType findAccountType() {
		Class<?>[] parameters = {String.class};
		return MethodType.methodType(Account.class, parameters);
	}

	/**
	 * Returns the name that findAccount uses as its key.
	 */
	private static String playerName(Object p0) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6,
						Linkage.site(callBootstrap(), MethodHandles.lookup(),
						"", nameType(), 1,
						"",
						"",
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType nameType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Gives the manager used to format the no-account reply; managerForLogout has the same type
	 * but links in its own cell.
	 */
	private static Manager managerForNoAccount() {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7,
						Linkage.site(callBootstrap(), MethodHandles.lookup(),
						"", managerType(), 0,
						"",
						"",
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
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

	private static void sendNoAccount(Object p0, String p1) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8,
						Linkage.site(callBootstrap(), MethodHandles.lookup(),
						"", sendType(), 1,
						"",
						"",
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String formatNoAccount(Object p0, String p1) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9,
						Linkage.site(callBootstrap(), MethodHandles.lookup(),
						"", formatType(), 1,
						"",
						"",
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType formatType() {
		Class<?>[] parameters = {Object.class, String.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String decodeNoAccount(Object p0, int p1) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Applies the boolean to the account; execute always passes true here.
	 */
	private static void setAccountState(Object p0, boolean p1) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11,
						Linkage.site(callBootstrap(), MethodHandles.lookup(),
						"", flagType(), 1,
						"",
						"", ""), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType flagType() {
		Class<?>[] parameters = {Object.class, boolean.class};
		return MethodType.methodType(void.class, parameters);
	}

	private static Manager managerForLogout() {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12,
						Linkage.site(callBootstrap(), MethodHandles.lookup(),
						"", managerType(), 0,
						"",
						"",
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void sendLogout(Object p0, String p1) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13,
						Linkage.site(callBootstrap(), MethodHandles.lookup(),
						"", sendType(), 1,
						"",
						"",
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String formatLogout(Object p0, String p1) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14,
						Linkage.site(callBootstrap(), MethodHandles.lookup(),
						"", formatType(), 1,
						"",
						"",
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeLogout(Object p0, int p1) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(stringBootstrap(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Links each call site once and caches either the result or the linkage failure.
	private static final class Linkage {
		/**
		 * One slot per call-site helper; 16 matches the highest index used, 15, plus one.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps the first stored result when threads race, and reading the slot back
		 * makes every caller use that same instance.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Stored failures are rethrown here on every call, so a broken link fails the same way
		 * each time.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * arguments[2] is the requested MethodType, so the check at 479 ensures the later
		 * invokeExact matches the target.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				// Errors, including linkage errors, pass through as they are; any other throwable
				// is wrapped as BootstrapMethodError.
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Variant for bootstrap handles that return a plain value; it requires at least two
		 * parameters with a Lookup first.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// identity over the class in arguments[2] casts the bootstrap result to that
				// class, so a wrong type fails here.
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective exception to a LinkageError; if its cause is already one, that cause
		 * is returned as is.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			// The checks run in order, so the last match wins: NoSuchFieldError over
			// NoSuchMethodError over IllegalAccessError, with IncompatibleClassChangeError
			// otherwise.
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			// The cause is the original cause when there is one, else the exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		// Rethrows any throwable without declaring it.
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			// Never returns; the RuntimeException return type only lets callers write throw
			// Linkage.pass(thrown) so the compiler sees the method end.
			throw (T) thrown;
		}
	}

}
