/*
 * Holds an ip with a duration and a start reading, and writes that record to a database through
 * updateSQL. Apart from getIp, each member reaches outside code only through private static
 * helpers: on first use a helper links a CallSite through a bootstrap handle, stores it in its own
 * slot of the 46-slot MemberResolver array, and then invokes the target with invokeExact.
 * updateSQL runs a query for the ip and, depending on the boolean from hasRows, passes one of two
 * built texts to runUpdate or runUpdate2. A link failure is cached in its slot and thrown again on
 * each later call, and throwables raised by targets are rethrown unchecked through
 * MemberResolver.pass.
 */
package vk.com.etodsk.auth.ban;

import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicReferenceArray;

import vk.com.etodsk.auth.DataBase;
import vk.com.etodsk.auth.Listener$1$Logination;
import vk.com.etodsk.auth.Manager;

public class Ban {
	/**
	 * getLeftTime compares time against whole seconds, while starttime is subtracted from the
	 * readCurrentTime value before the division by 1000, so starttime must be in the same unit as
	 * that reading.
	 */
	private long time, starttime;
	/**
	 * Assigned only in the constructor; getIp returns it unchanged and updateSQL appends it into
	 * each text it builds.
	 */
	private String ip;

	/**
	 * The order matters: ip and time are assigned and starttime is read before registerSelf
	 * receives this, so whatever registerSelf links to sees populated fields even though the
	 * constructor has not returned yet.
	 */
	public Ban(final String ip, final long time) {
		this.ip = ip;
		this.time = time;
		starttime = readStartTime();
		registerSelf(this);
	}

	public String getIp() {
		return this.ip;
	}

	/**
	 * Integer division truncates. With time 60 and readings 15999 apart, 15999 / 1000 is 15 and
	 * the result is 45. Once the elapsed seconds pass time, the result goes negative rather than
	 * stopping at zero.
	 */
	public long getLeftTime() {
		// left time = time - (current time - start time) in seconds
		return this.time - ((readCurrentTime() - this.starttime) / 1000);
	}

	/**
	 * Delegates to the leftOf call site rather than to getLeftTime; zero and negative values both
	 * count, so 0 and -3 both return true.
	 */
	public boolean left() {
		return leftOf(this) <= 0;
	}

	/**
	 * Opens a Statement through the chain getManager, wrapConnection, openConnection,
	 * createStatement, runs a query for ip, and lets hasRows pick one of two writes. An
	 * SQLException is printed and swallowed, so the method returns normally; any other throwable
	 * propagates to the caller.
	 */
	public void updateSQL() {
		// closing the statement also closes its result set
		try (final Statement statement =
					createStatement(openConnection(wrapConnection(getManager())))) {
			// the linked call sites may throw SQLException without declaring it
			if (false) {
				throw (SQLException) null;
			}
			char[] cs = ""
					.toCharArray();
			cs[38] ^= 0x4418;
			// The decoded text seeds a new StringBuilder, and appendQueryHead then appends ip to
			// it; the same builder continues into the query below.
			StringBuilder builder = appendQueryHead(
					new StringBuilder(decodeText(StringCipher.decode(cs, 13902 << 16 | 0x34ef), -1551927776)),
					this.ip);
			char[] cs1 = "".toCharArray();
			cs1[0] ^= 0x2091;
			// The query text runs on the try statement, and the ResultSet from runQuery goes
			// straight into hasRows; only the boolean is kept to choose the branch.
			if (hasRows(runQuery(statement,
					toText(appendQueryBody(builder,
							decodeText2(StringCipher.decode(cs1, 9532 << 16 | 0x49b6), 1173250245)))))) {
				// This branch gets a fresh DataBase from getManager2 and wrapConnection2 instead
				// of reusing the statement; the try closes only the statement, not base.
				DataBase base = wrapConnection2(getManager2());
				char[] cs2 = ""
						.toCharArray();
				cs2[22] ^= 0x5cf8;
				// timeValue(this) reads through its own call site rather than the time field, and
				// the long is appended as text after the decoded prefix.
				StringBuilder builder1 = appendLong(
						new StringBuilder(decodeText3(StringCipher.decode(cs2, 31775 << 16 | 0x525f), -1920764558)),
						timeValue(this));
				char[] cs3 = ""
						.toCharArray();
				cs3[8] ^= 0x377b;
				// appendQueryPart adds the next decoded piece before appendQueryTail appends ip,
				// so in this text ip comes after the long.
				StringBuilder builder2 = appendQueryTail(
						appendQueryPart(builder1,
								decodeText4(StringCipher.decode(cs3, 28179 << 16 | 0x5be9), -1515369326)),
						this.ip);
				char[] cs4 = "".toCharArray();
				cs4[0] ^= 0x2a1f;
				// The finished text goes to runUpdate together with base. The site's type returns
				// void, so no result is checked.
				runUpdate(base,
						toText2(appendQueryEnd(builder2,
								decodeText5(StringCipher.decode(cs4, 13039 << 16 | 0x4b4a), -131335646))));
			} else {
				// Taken when hasRows yields false. This branch uses its own getManager3 and
				// wrapConnection3 sites, so it links in different slots from the first branch.
				DataBase base = wrapConnection3(getManager3());
				char[] cs2 = ""
						.toCharArray();
				cs2[15] ^= 0x531f;
				// Here ip comes right after the decoded prefix and the long from startValue
				// follows it, the reverse of the order in the first branch.
				StringBuilder builder1 = appendBuilderHead(
						new StringBuilder(decodeText6(StringCipher.decode(cs2, 26856 << 16 | 0x2c90), -1667411140)),
						this.ip);
				char[] cs3 = "".toCharArray();
				cs3[2] ^= 0x736a;
				StringBuilder builder2 = appendLong2(
						appendBuilderMid(builder1,
								decodeText7(StringCipher.decode(cs3, 21564 << 16 | 0x97), 1410964271)),
						startValue(this));
				char[] cs4 = "".toCharArray();
				cs4[1] ^= 0x1532;
				// runUpdate2 has the same void (Object, String) type as runUpdate but is a
				// separate site with its own slot.
				runUpdate2(base,
						toText3(appendBuilderTail(builder2,
								decodeText8(StringCipher.decode(cs4, 6189 << 16 | 0x24f0), -1032355410))));
			}
		} catch (SQLException e) {
			// The PrintStream comes from MemberAccess.readStatic rather than from a direct field
			// reference; the cast throws ClassCastException if that value is not a PrintStream.
			PrintStream stream = (PrintStream) MemberAccess.readStatic(148460362);
			char[] cs = ""
					.toCharArray();
			cs[33] ^= 0x43ba;
			// The message is the decoded prefix followed by toText5(e). printLine writes it, and
			// the exception is not rethrown.
			printLine(stream,
					toText4(appendMessage(
							new StringBuilder(decodeText9(StringCipher.decode(cs, 29922 << 16 | 0x7516), 222137401)),
							toText5(e))));
		}
	}

	/**
	 * Parses name as a base-32 integer, hands it to MemberAccess.findMethod, unreflects the result
	 * through the given lookup and adapts it with asType to the site's type. It then fixes the
	 * handle in a ConstantCallSite, so the target never changes. A name that is not valid base 32
	 * throws NumberFormatException, which is not among the caught types.
	 */
	private static Object Dc(Object lookup, Object name, Object type) {
		try {
			// This never runs. It gives the try a statement that throws ClassNotFoundException, so
			// the catch clause naming it compiles whatever findMethod declares.
			if (false) {
				throw (ClassNotFoundException) null;
			}
			return new ConstantCallSite(((MethodHandles.Lookup) lookup)
					.unreflect(MemberAccess.findMethod(Integer.valueOf((String) name, 32)))
					.asType((MethodType) type));
		} catch (ClassNotFoundException | IllegalAccessException e) {
			// BootstrapMethodError is a LinkageError, so callers that catch LinkageError, as every
			// helper here does, can store it.
			throw new BootstrapMethodError(e);
		}
	}

	// call site functionality follows
	private static long readStartTime() {
		// Slot 0. On first use the site is linked through linkerBootstrap with type ()long and
		// stored. If linking throws a LinkageError, that error is stored instead, and get()
		// rethrows it on this call and on every later one without relinking.
		MemberResolver linked = MemberResolver.cells.get(0);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(0,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", longNoArgsType(), 0,
								"",
								"",
								""), null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the call's static type to be exactly ()long, which is why the
			// result is cast to long right at the call; link has already checked that the target's
			// type equals this MethodType.
			return (long) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			// pass rethrows the target's throwable unchanged, checked or not. The throw keyword
			// here only satisfies the compiler, since pass never returns.
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 1 holds the MethodHandle itself, not a CallSite. A lookup failure is turned into a
	 * LinkageError by failure and cached. Each helper calls this inside its own try, so a failure
	 * here is caught and stored as the same error object in that helper's slot.
	 */
	private static MethodHandle linkerBootstrap() {
		MemberResolver linked = MemberResolver.cells.get(1);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(1,
						MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", linkerBootstrapType()),
						null);
			} catch (ReflectiveOperationException error) {
				linked = MemberResolver.keep(1, null, MemberResolver.failure(error));
			} catch (LinkageError error) {
				linked = MemberResolver.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * The seven Object parameters match the seven values each linkerBootstrap-based helper passes
	 * to link: lookup, name, type, one int and three strings.
	 */
	private static MethodType linkerBootstrapType() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
				Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Shared by slots 0 and 3, whose targets take no arguments and return long.
	 */
	private static MethodType longNoArgsType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(long.class, parameters);
	}

	/**
	 * Slot 2, type (Object)void. The constructor calls it with the new instance; nothing is
	 * returned, so invokeExact is used as a statement with no cast.
	 */
	private static void registerSelf(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(2);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(2,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", voidOneArgType(), 1,
								"",
								"", ""), null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(2, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Used only by slot 2.
	 */
	private static MethodType voidOneArgType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Slot 3 links separately from slot 0 despite having the same ()long type, so the two readings
	 * can resolve to different targets; getLeftTime subtracts starttime from this value.
	 */
	private static long readCurrentTime() {
		MemberResolver linked = MemberResolver.cells.get(3);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(3,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", longNoArgsType(), 0,
								"",
								"",
								""), null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(3, null, error);
			}
		}
		try {
			return (long) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 4, type (Object)long. left passes this and compares the long with zero.
	 */
	private static long leftOf(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(4);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(4,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", longOneArgType(), 1,
								"",
								"", ""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(4, null, error);
			}
		}
		try {
			return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Shared by slots 4, 21 and 36.
	 */
	private static MethodType longOneArgType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(long.class, parameters);
	}

	/**
	 * Slot 5. The Connection from openConnection is passed as Object to match the site's
	 * (Object)Statement type, and the Statement it returns is the one the try in updateSQL closes.
	 */
	private static Statement createStatement(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(5);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(5,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", statementOneArgType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(5, null, error);
			}
		}
		try {
			return (Statement) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	private static MethodType statementOneArgType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Statement.class, parameters);
	}

	/**
	 * Slot 6, type (Object)Connection; it receives the DataBase from wrapConnection.
	 */
	private static Connection openConnection(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(6);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(6,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", connectionOneArgType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(6, null, error);
			}
		}
		try {
			return (Connection) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	private static MethodType connectionOneArgType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Connection.class, parameters);
	}

	/**
	 * Slot 7; it takes the Manager from getManager. Slots 17 and 29 share this type but are
	 * separate sites, each with its own cached state.
	 */
	private static DataBase wrapConnection(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(7);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(7,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", dataBaseOneArgType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(7, null, error);
			}
		}
		try {
			return (DataBase) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Shared by slots 7, 17 and 29.
	 */
	private static MethodType dataBaseOneArgType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(DataBase.class, parameters);
	}

	/**
	 * Slot 8, type ()Manager, the first link in the chain that opens the statement in updateSQL.
	 */
	private static Manager getManager() {
		MemberResolver linked = MemberResolver.cells.get(8);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(8,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", managerNoArgsType(), 0,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(8, null, error);
			}
		}
		try {
			return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Shared by slots 8, 18 and 30.
	 */
	private static MethodType managerNoArgsType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(Manager.class, parameters);
	}

	/**
	 * Slot 9. The builder is passed as Object and ip as String, and the site returns the
	 * StringBuilder that the next append step continues.
	 */
	private static StringBuilder appendQueryHead(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(9);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(9,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", builderStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(9, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Used by the string-append sites in slots 9, 15, 22, 23, 27, 31, 34, 39 and 43.
	 */
	private static MethodType builderStringType() {
		Class<?>[] parameters = {Object.class, String.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Slot 10 links through localBootstrap with only lookup, name and type, three arguments
	 * matching localBootstrapType, unlike the seven passed to linkerBootstrap.
	 */
	private static String decodeText(Object p0, int p1) {
		MemberResolver linked = MemberResolver.cells.get(10);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(10,
						MemberResolver.link(localBootstrap(), MethodHandles.lookup(), "", stringIntType()),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 11 caches a static handle looked up in Ban itself with the three-Object type; failures
	 * are converted and cached the same way as in slot 1.
	 */
	private static MethodHandle localBootstrap() {
		MemberResolver linked = MemberResolver.cells.get(11);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(11,
						MethodHandles.lookup().findStatic(Ban.class, "", localBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = MemberResolver.keep(11, null, MemberResolver.failure(error));
			} catch (LinkageError error) {
				linked = MemberResolver.keep(11, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Three Object parameters, in the order link passes them: lookup, name and type.
	 */
	private static MethodType localBootstrapType() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Shared by the decode sites in slots 10, 16, 20, 24, 28, 32, 35, 40 and 44; the int is the
	 * constant passed alongside each StringCipher result.
	 */
	private static MethodType stringIntType() {
		Class<?>[] parameters = {Object.class, int.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 12, type (Object)boolean. Its result alone chooses between the two branches in
	 * updateSQL.
	 */
	private static boolean hasRows(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(12);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(12,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", booleanOneArgType(), 1,
								"",
								"", ""), null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(12, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	private static MethodType booleanOneArgType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * Slot 13, type (Object, String)ResultSet; the Statement is the Object argument and the built
	 * text is the String.
	 */
	private static ResultSet runQuery(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(13);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(13,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", resultSetStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(13, null, error);
			}
		}
		try {
			return (ResultSet) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	private static MethodType resultSetStringType() {
		Class<?>[] parameters = {Object.class, String.class};
		return MethodType.methodType(ResultSet.class, parameters);
	}

	/**
	 * Slot 14 turns the builder into the String passed to runQuery. toText2 through toText5 share
	 * its type but link in their own slots.
	 */
	private static String toText(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(14);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(14,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", stringOneArgType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Shared by slots 14, 26, 38, 42 and 45.
	 */
	private static MethodType stringOneArgType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 15 appends the second decoded piece, which completes the query text before toText.
	 */
	private static StringBuilder appendQueryBody(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(15);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(15,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", builderStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(15, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 16 decodes the piece that appendQueryBody adds.
	 */
	private static String decodeText2(Object p0, int p1) {
		MemberResolver linked = MemberResolver.cells.get(16);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(16,
						MemberResolver.link(localBootstrap(), MethodHandles.lookup(), "", stringIntType()),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 17 is reached only in the branch where hasRows is true, so it is linked only when that
	 * branch first runs.
	 */
	private static DataBase wrapConnection2(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(17);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(17,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", dataBaseOneArgType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(17, null, error);
			}
		}
		try {
			return (DataBase) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 18, a separate ()Manager site that feeds wrapConnection2.
	 */
	private static Manager getManager2() {
		MemberResolver linked = MemberResolver.cells.get(18);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(18,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", managerNoArgsType(), 0,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(18, null, error);
			}
		}
		try {
			return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 19, type (Object, long)StringBuilder; it appends the value from timeValue.
	 */
	private static StringBuilder appendLong(Object p0, long p1) {
		MemberResolver linked = MemberResolver.cells.get(19);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(19,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", builderLongType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(19, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Shared by slots 19 and 33.
	 */
	private static MethodType builderLongType() {
		Class<?>[] parameters = {Object.class, long.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Slot 20; its text starts the builder in the first branch.
	 */
	private static String decodeText3(Object p0, int p1) {
		MemberResolver linked = MemberResolver.cells.get(20);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(20,
						MemberResolver.link(localBootstrap(), MethodHandles.lookup(), "", stringIntType()),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(20, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 21, type (Object)long, called with this. Its value goes into the first branch's text.
	 */
	private static long timeValue(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(21);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(21,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", longOneArgType(), 1,
								"",
								"", ""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(21, null, error);
			}
		}
		try {
			return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 22 appends ip after the piece added by slot 23.
	 */
	private static StringBuilder appendQueryTail(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(22);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(22,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", builderStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(22, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 23 runs before slot 22 because its call is nested inside appendQueryTail's argument.
	 */
	private static StringBuilder appendQueryPart(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(23);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(23,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", builderStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(23, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 24 supplies the piece placed between the long and ip.
	 */
	private static String decodeText4(Object p0, int p1) {
		MemberResolver linked = MemberResolver.cells.get(24);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(24,
						MemberResolver.link(localBootstrap(), MethodHandles.lookup(), "", stringIntType()),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(24, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 25, type (Object, String)void; it receives base and the finished text.
	 */
	private static void runUpdate(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(25);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(25,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", voidStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(25, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Shared by slots 25, 37 and 41.
	 */
	private static MethodType voidStringType() {
		Class<?>[] parameters = {Object.class, String.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Slot 26 converts the completed first-branch builder for runUpdate.
	 */
	private static String toText2(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(26);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(26,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", stringOneArgType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(26, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 27 appends the last decoded piece after ip.
	 */
	private static StringBuilder appendQueryEnd(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(27);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(27,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", builderStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(27, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 28 supplies the last piece of the first branch's text.
	 */
	private static String decodeText5(Object p0, int p1) {
		MemberResolver linked = MemberResolver.cells.get(28);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(28,
						MemberResolver.link(localBootstrap(), MethodHandles.lookup(), "", stringIntType()),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(28, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 29 is reached only when hasRows yields false.
	 */
	private static DataBase wrapConnection3(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(29);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(29,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", dataBaseOneArgType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(29, null, error);
			}
		}
		try {
			return (DataBase) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 30 feeds wrapConnection3.
	 */
	private static Manager getManager3() {
		MemberResolver linked = MemberResolver.cells.get(30);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(30,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", managerNoArgsType(), 0,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(30, null, error);
			}
		}
		try {
			return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 31 appends ip directly after the second branch's prefix.
	 */
	private static StringBuilder appendBuilderHead(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(31);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(31,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", builderStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(31, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 32 supplies the prefix of the second branch's text.
	 */
	private static String decodeText6(Object p0, int p1) {
		MemberResolver linked = MemberResolver.cells.get(32);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(32,
						MemberResolver.link(localBootstrap(), MethodHandles.lookup(), "", stringIntType()),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(32, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 33 appends the long from startValue after the piece from slot 34.
	 */
	private static StringBuilder appendLong2(Object p0, long p1) {
		MemberResolver linked = MemberResolver.cells.get(33);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(33,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", builderLongType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(33, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 34 runs before slot 33 because its call is nested inside appendLong2's argument.
	 */
	private static StringBuilder appendBuilderMid(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(34);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(34,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", builderStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(34, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 35 supplies the middle piece between ip and the long.
	 */
	private static String decodeText7(Object p0, int p1) {
		MemberResolver linked = MemberResolver.cells.get(35);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(35,
						MemberResolver.link(localBootstrap(), MethodHandles.lookup(), "", stringIntType()),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(35, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 36, type (Object)long, called with this; it is a separate site from timeValue in slot
	 * 21.
	 */
	private static long startValue(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(36);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(36,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", longOneArgType(), 1,
								"",
								"", ""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(36, null, error);
			}
		}
		try {
			return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 37; its target is invoked with base and the second branch's text and, like slot 25,
	 * returns nothing.
	 */
	private static void runUpdate2(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(37);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(37,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", voidStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(37, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 38 converts the finished second-branch builder.
	 */
	private static String toText3(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(38);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(38,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", stringOneArgType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(38, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 39 appends the final piece before toText3 runs.
	 */
	private static StringBuilder appendBuilderTail(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(39);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(39,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", builderStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(39, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 40 supplies the final piece of the second branch's text.
	 */
	private static String decodeText8(Object p0, int p1) {
		MemberResolver linked = MemberResolver.cells.get(40);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(40,
						MemberResolver.link(localBootstrap(), MethodHandles.lookup(), "", stringIntType()),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(40, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 41 takes the PrintStream as Object and the message as String. It is called inside the
	 * catch, so anything it throws escapes updateSQL.
	 */
	private static void printLine(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(41);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(41,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", voidStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(41, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 42 converts the message builder for printLine.
	 */
	private static String toText4(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(42);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(42,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", stringOneArgType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(42, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 43 appends the exception text from toText5 to the decoded prefix.
	 */
	private static StringBuilder appendMessage(Object p0, String p1) {
		MemberResolver linked = MemberResolver.cells.get(43);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(43,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", builderStringType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(43, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 44 supplies the prefix of the printed message.
	 */
	private static String decodeText9(Object p0, int p1) {
		MemberResolver linked = MemberResolver.cells.get(44);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(44,
						MemberResolver.link(localBootstrap(), MethodHandles.lookup(), "", stringIntType()),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(44, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	/**
	 * Slot 45 is the last slot, so indices 0 to 45 fill the 46-slot array exactly; it receives the
	 * SQLException as Object.
	 */
	private static String toText5(Object p0) {
		MemberResolver linked = MemberResolver.cells.get(45);
		if (linked == null) {
			try {
				linked = MemberResolver.keep(45,
						MemberResolver.link(linkerBootstrap(), MethodHandles.lookup(),
								"", stringOneArgType(), 1,
								"",
								"",
								""),
						null);
			} catch (LinkageError error) {
				linked = MemberResolver.keep(45, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw MemberResolver.pass(thrown);
		}
	}

	// lazily linked call sites, one cell per site; a failed link is kept and rethrown
	private final static class MemberResolver {
		/**
		 * The index is the fixed slot number each helper uses. A null slot means the site is not
		 * linked yet, and a slot once set is never replaced, because keep only writes over null.
		 */
		static final AtomicReferenceArray<MemberResolver> cells = new AtomicReferenceArray<>(46);
		/**
		 * In the calls shown, an entry holds either a linked object with a null error or a null
		 * value with an error.
		 */
		final Object value;
		final LinkageError error;

		MemberResolver(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet makes the first stored result win. If two threads link the same slot at
		 * once, the loser's object is dropped and it returns the winner's entry read back by
		 * cells.get, so all callers share one outcome.
		 */
		static MemberResolver keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new MemberResolver(value, error));
			return cells.get(cell);
		}

		/**
		 * A stored error is thrown again on every call, so a failed link fails the same way each
		 * time instead of being retried.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Runs the bootstrap with the given arguments and checks the result: it must be a
		 * CallSite, and its target type must equal arguments[2], the MethodType each caller passes
		 * third, so later invokeExact calls match. Errors, LinkageErrors included, pass through
		 * unchanged; any other throwable, including the two exceptions these checks throw, becomes
		 * a BootstrapMethodError.
		 */
		static Object link(MethodHandle bootstrap, Object... arguments) {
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
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters, the first being MethodHandles.Lookup.
		 * It calls the bootstrap and passes the result through an identity handle for the Class in
		 * arguments[2], so invoke casts or unboxes it to that type; failures become
		 * BootstrapMethodError as in link.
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
		 * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as it is.
		 * Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
		 * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything
		 * else becomes IncompatibleClassChangeError. The original cause is attached, or the
		 * exception itself if it has no cause.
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
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Erasure makes the cast to T unchecked at run time, so any throwable, checked ones
		 * included, leaves this method unchanged without a throws clause. The RuntimeException
		 * return type only lets callers write throw pass(...); nothing is ever returned.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
