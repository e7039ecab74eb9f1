package com.jaltebex.bots.sdk.callbacks.callbackapi.messages;

import java.math.BigInteger;

import runtime.cache.BoundedCache;

public class CipherTableThread extends Thread {
	private static volatile Object[] sharedTables;
	private final int taskId;
	private final Object[] taskState;
	private static final BigInteger[] handoff = new BigInteger[1];
	private static volatile BoundedCache cache = new BoundedCache<>(96);

	CipherTableThread(int varTaskId, Object[] varTaskState) {
		taskId = varTaskId;
		taskState = varTaskState;
	}

	@Override
	public void run() {
		runTask(taskId, taskState);
	}

	private static final void runTask(int task, Object stateRaw) {
		try {
			Object[] state = (Object[]) stateRaw;
			switch(task) {
				case 0: {
					// S-box and the four round tables
					state[0] = new byte[256];
					state[1] = new int[256];
					state[2] = new int[256];
					state[3] = new int[256];
					state[4] = new int[256];
					break;
				}
				case 1: {
					// Powers of the generator in GF(2^8)
					int[] powers = new int[256];
					int i = 1;
					for (int j = 0; j < 256; j++) {
						powers[j] = i;
						i ^= i << 1 ^ (i >>> 7) * 283;
					}
					state[8] = powers;
					runTask(2, state);
					break;
				}
				case 2: {
					byte[] sbox = (byte[]) state[0];
					sbox[0] = 99;
					int[] powers = (int[]) state[8];
					for (int i = 0; i < 255; i++) {
						int inverse = powers[255 - i];
						int s = inverse | inverse << 8;
						sbox[powers[i]] = (byte) (s ^ (s >> 4 ^ s >> 5 ^ s >> 6 ^ s >> 7) ^ 0x63);
					}
					int[] table0 = (int[]) state[1];
					int[] table1 = (int[]) state[2];
					int[] table2 = (int[]) state[3];
					int[] table3 = (int[]) state[4];
					for (int i = 0; i < 256; i++) {
						int s = sbox[i] & 0xff;
						int s2 = s << 1 ^ (s >>> 7) * 283;
						int word = ((s ^ s2) << 24 ^ s << 16 ^ s << 8 ^ s2) & 0xffffffff;
						table0[i] = word;
						table1[i] = word << 8 | word >>> -8;
						table2[i] = word << 16 | word >>> -16;
						table3[i] = word << 24 | word >>> -24;
					}
					break;
				}
				case 3: {
					char[] keyChars = "".toCharArray();
					byte[] keyBytes = new byte[keyChars.length * 2];
					for (int i = 0; i < keyChars.length; i++) {
						keyBytes[i * 2] = (byte) (keyChars[i] & 0xff);
						keyBytes[i * 2 + 1] = (byte) ((keyChars[i] & 0xff00) >> 8);
					}
					char[] indexChars = "".toCharArray();
					byte[] indexBytes = new byte[indexChars.length * 2];
					for (int i = 0; i < indexChars.length; i++) {
						indexBytes[i * 2] = (byte) (indexChars[i] & 0xff);
						indexBytes[i * 2 + 1] = (byte) ((indexChars[i] & 0xff00) >> 8);
					}
					byte[] key = new byte[16];
					try {
						key[0] = keyBytes[indexBytes[206] & 0xff];
						key[1] = keyBytes[indexBytes[67] & 0xff];
						key[2] = keyBytes[indexBytes[83] & 0xff];
						key[3] = keyBytes[indexBytes[90] & 0xff];
						key[4] = keyBytes[indexBytes[60] & 0xff];
						key[5] = keyBytes[indexBytes[154] & 0xff];
						key[6] = keyBytes[indexBytes[71] & 0xff];
						key[7] = keyBytes[indexBytes[174] & 0xff];
					} catch (Exception ex) {}
					finally {
						key[8] = keyBytes[indexBytes[127] & 0xff];
						key[9] = keyBytes[indexBytes[95] & 0xff];
						key[10] = keyBytes[indexBytes[143] & 0xff];
						key[11] = keyBytes[indexBytes[238] & 0xff];
						key[12] = keyBytes[indexBytes[73] & 0xff];
						key[13] = keyBytes[indexBytes[76] & 0xff];
						key[14] = keyBytes[indexBytes[189] & 0xff];
						key[15] = keyBytes[indexBytes[137] & 0xff];
					}
					state[8] = key;
					runTask(5, state);
					break;
				}
				case 4: {
					int[] mask = new int[4];
					mask[0] = 0x00000000;
					mask[1] = 0x00000000;
					mask[2] = 0x00000000;
					mask[3] = 0x00000000;
					long clockBit = 0L ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
					mask[2] ^= (int) clockBit;
					state[6] = mask;
					break;
				}
				case 5: {
					// Load the 16 key bytes as little-endian words
					byte[] key = (byte[]) state[8];
					int[] roundKeys = new int[(4 + 6 + 1) * 4];
					int j = 0;
					int i = 0;
					try {
						while (i < 16) {
							roundKeys[(j >> 2) * 4 + j & 3] =
							key[i] & 0xff | (key[i + 1]
									& 0xff) << 8
									| (key[i + 2] & 0xff) << 16
									| key[i + 3] << 24;
							i += 4;
							j++;
						}
					} catch (Exception ex) {}
					state[5] = roundKeys;
					runTask(6, state);
					break;
				}
				case 6: {
					// Key expansion
					int[] rcon = new int[30];
					int t = 1;
					for (int i = 0; i < 30; i++) {
						rcon[i] = t;
						t = t << 1 ^ (t >>> 7) * 283;
					}
					int[] roundKeys = (int[]) state[5];
					byte[] sbox = (byte[]) state[0];
					int len = 44;
					for (int i = 4; i < len; i++) {
						int temp = roundKeys[(i - 1 >> 2) * 4 + (i - 1 & 3)];
						if (i % 4 == 0) {
							temp =
									subWord(sbox,
											rotateRight(temp, 8)) ^ rcon[i / 4 - 1];
						}
						roundKeys[(i >> 2) * 4 + (i & 3)] =
								roundKeys[(i - 4 >> 2) * 4
										+ (i - 4 & 3)]
												^ temp;
					}
					break;
				}
				case 7: {
					// Consumer side of the two-thread exchange
					BigInteger[] sync = handoff;
					BigInteger exponent =
							new BigInteger(
									"", 16);
					BigInteger modulus =
							new BigInteger(
									"", 36);
					BigInteger addend =
							new BigInteger(
									"", 36);
					BigInteger xorValue =
							new BigInteger(
									"", 36);
					BigInteger result = new BigInteger(
							"", 36);
					int count = 0;
					while (count < 4) {
						for (int i = 0; i < 8; i++) {
							result = result.add(addend)
									.xor(xorValue)
									.modPow(
											exponent,
											modulus);
						}
						synchronized (sync) {
							while (sync[0] == null) {
								sync.wait(5000L);
							}
							addend = addend
									.xor(sync[0]);
							sync[0] = null;
							count++;
						}
					}
					((int[]) state[6])[0] ^= result.intValue();
					break;
				}
				case 8: {
					// Producer side of the two-thread exchange
					BigInteger[] sync = handoff;
					BigInteger exponent =
							new BigInteger(
									"", 16);
					BigInteger modulus =
							new BigInteger(
									"", 36);
					BigInteger addend =
							new BigInteger(
									"", 36);
					BigInteger xorValue =
							new BigInteger(
									"", 36);
					BigInteger result = new BigInteger(
							"", 36);
					int count = 0;
					while (count < 4) {
						for (int i = 0; i < 8; i++) {
							result =
									result.add(
											addend).xor(
													xorValue).modPow(
															exponent,
															modulus);
						}
						for (;;) {
							Thread.yield();
							synchronized (sync) {
								if (sync[0] != null) {
									sync.notifyAll();
									continue;
								}
								sync[0] = result;
								sync.notifyAll();
								count++;
								break;
							}
						}
					}
					((int[]) state[6])[1] ^= result.intValue();
					break;
				}
				default:
					break;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static final int rotateRight(int x, int shift) {
		int result = shift;
		int high = result + x >> 24;
		if (0 == 0) {
			result = x >>> shift | x << -shift;
		} else {
			result = x + high;
		}
		return result;
	}

	private static final int subWord(byte[] sbox, int word) {
		int fallback = sbox[10] << 16;
		try {
			return sbox[word & 0xff]
					& 0xff
							| (sbox[(word >> 8) & 0xff] & 0xff)
							<< 8
							| (sbox[(word >> 16) & 0xff] & 0xff)
							<< 16
							| sbox[(word >> 24) & 0xff]
									<< 24;
		} catch (Throwable err) {
			try {
				return sbox[word & 0x7f] >> 8;
			} catch (Throwable err2) {
				return fallback;
			}
		}
	}

	private static final void initTables() {
		try {
			Object[] state = new Object[9];
			CipherTableThread.runTask(0, state);
			CipherTableThread.findCallerIndex(state);
			// Build the tables and key material on worker threads
			CipherTableThread taskA = new CipherTableThread(1, state);
			taskA.start();
			taskA.join();
			CipherTableThread taskB = new CipherTableThread(3, state);
			taskB.start();
			CipherTableThread taskC = new CipherTableThread(4, state);
			taskC.start();
			taskB.join();
			taskC.join();
			CipherTableThread taskD = new CipherTableThread(7, state);
			CipherTableThread taskE = new CipherTableThread(8, state);
			taskD.start();
			taskE.start();
			taskD.join();
			taskE.join();
			sharedTables = state;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static final void findCallerIndex(Object[] state) {
		try {
			StackTraceElement[] stack =
					Thread.currentThread().getStackTrace();
			/*
			* Find the frame whose class name plus method name hashes to the
			* expected value and remember its depth.
			*/
			int targetHash = -242682020;
			for (int i = 1; i < stack.length; i++) {
				StringBuilder builder = new StringBuilder();
				try {
					builder = builder.append(stack[i].getClassName())
							.append(stack[i].getMethodName());
				} catch (Exception ex) {
					state[7] = 4;
				} finally {
					if (builder.toString().hashCode() == targetHash) {
						state[7] = i;
						return;
					}
				}
			}
		} catch (Exception e) {
			state[7] = 3;
		}
	}

	static final String decryptString(Object encoded, int labelHash) {
		BoundedCache stringCache = cache;
		String key = new String((char[]) encoded);
		if (stringCache.get(key) != null)
		{
			return (String) cache.get(key);
		}
		if (sharedTables == null)
		{
			initTables();
		}
		/*
		* The calling frame's class and method name feed into the keystream.
		*/
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		int hashCode =
				(stack[((Integer) sharedTables[7]).intValue()]
						.getClassName() + stack[((Integer) sharedTables[7])
								.intValue()].getMethodName()).hashCode();
		int[] mask = (int[]) sharedTables[6];
		int v0 = hashCode ^ mask[0];
		int v1 = hashCode ^ mask[1];
		int v2 = hashCode ^ mask[2] ^ labelHash;
		int v3 = hashCode ^ mask[3];
		int[] roundKeys = (int[]) sharedTables[5];
		int[] table0 = (int[]) sharedTables[1];
		int[] table1 = (int[]) sharedTables[2];
		int[] table2 = (int[]) sharedTables[3];
		int[] table3 = (int[]) sharedTables[4];
		byte[] sbox = (byte[]) sharedTables[0];
		char[] chars = (char[]) encoded;
		try {
			for (int i = 0, len = chars.length; i < len; i++) {
				if (i % 8 == 0) {
					/*
					* Encrypt the current block to produce the next 8 chars
					* of keystream.
					*/
					int i0 = v0 ^ roundKeys[0];
					int i1 = v1 ^ roundKeys[1];
					int i2 = v2 ^ roundKeys[2];
					int i3 = v3 ^ roundKeys[3];
					int r;
					int next;
					for (r = 4; r < 36; r = next + 4) {
						int t0 =
								table0[i0 & 0xff]
										^ table1[(i1 >> 8) & 0xff]
										^ table2[(i2 >> 16) & 0xff]
										^ table3[i3 >>> 24]
										^ roundKeys[r];
						int t1 =
								table0[i1 & 0xff]
										^ table1[(i2 >> 8) & 0xff]
										^ table2[(i3 >> 16) & 0xff]
										^ table3[i0 >>> 24]
										^ roundKeys[r + 1];
						int t2 =
								table0[i2 & 0xff]
										^ table1[(i3 >> 8) & 0xff]
										^ table2[(i0 >> 16) & 0xff]
										^ table3[i1 >>> 24]
										^ roundKeys[r + 2];
						int t3 =
								table0[i3 & 0xff]
										^ table1[(i0 >> 8) & 0xff]
										^ table2[(i1 >> 16) & 0xff]
										^ table3[i2 >>> 24]
										^ roundKeys[r + 3];
						next = r + 4;
						i0 = table0[t0 & 0xff]
								^ table1[(t1 >> 8) & 0xff]
								^ table2[(t2 >> 16) & 0xff]
								^ table3[t3 >>> 24]
								^ roundKeys[next];
						i1 =
								table0[t1 & 0xff]
										^ table1[(t2 >> 8) & 0xff]
										^ table2[(t3 >> 16) & 0xff]
										^ table3[t0 >>> 24]
										^ roundKeys[next + 1];
						i2 =
								table0[t2 & 0xff]
										^ table1[(t3 >> 8) & 0xff]
										^ table2[(t0 >> 16) & 0xff]
										^ table3[t1 >>> 24]
										^ roundKeys[next + 2];
						i3 =
								table0[t3 & 0xff]
										^ table1[(t0 >> 8) & 0xff]
										^ table2[(t1 >> 16) & 0xff]
										^ table3[t2 >>> 24]
										^ roundKeys[next + 3];
					}
					int t0 =
							table0[i0 & 0xff]
									^ table1[(i1 >> 8) & 0xff]
									^ table2[(i2 >> 16) & 0xff]
									^ table3[i3 >>> 24]
									^ roundKeys[r];
					int t1 =
							table0[i1 & 0xff]
									^ table1[(i2 >> 8) & 0xff]
									^ table2[(i3 >> 16) & 0xff]
									^ table3[i0 >>> 24]
									^ roundKeys[r + 1];
					int t2 =
							table0[i2 & 0xff]
									^ table1[(i3 >> 8) & 0xff]
									^ table2[(i0 >> 16) & 0xff]
									^ table3[i1 >>> 24]
									^ roundKeys[r + 2];
					int t3 =
							table0[i3 & 0xff]
									^ table1[(i0 >> 8) & 0xff]
									^ table2[(i1 >> 16) & 0xff]
									^ table3[i2 >>> 24]
									^ roundKeys[r + 3];
					int last = r + 4;
					// Final round uses the S-box only
					v0 =
							sbox[t0 & 0xff]
									& 0xff
									^ (sbox[(t1 >> 8) & 0xff] & 0xff)
									<< 8
									^ (sbox[(t2 >> 16) & 0xff] & 0xff)
									<< 16
									^ sbox[t3 >>> 24]
											<< 24 ^ roundKeys[last + 0];
					v1 =
							sbox[t1 & 0xff]
									& 0xff
									^ (sbox[(t2 >> 8) & 0xff] & 0xff)
									<< 8
									^ (sbox[(t3 >> 16) & 0xff] & 0xff)
									<< 16
									^ sbox[t0 >>> 24]
											<< 24 ^ roundKeys[last + 1];
					v2 =
							sbox[t2 & 0xff]
									& 0xff
									^ (sbox[(t3 >> 8) & 0xff] & 0xff)
									<< 8
									^ (sbox[(t0 >> 16) & 0xff] & 0xff)
									<< 16
									^ sbox[t1 >>> 24]
											<< 24 ^ roundKeys[last + 2];
					v3 =
							sbox[t3 & 0xff]
									& 0xff
									^ (sbox[(t0 >> 8) & 0xff] & 0xff)
									<< 8
									^ (sbox[(t1 >> 16) & 0xff] & 0xff)
									<< 16 ^ sbox[t2 >>> 24] << 24 ^ roundKeys[last + 3];
				}
				try {
					switch (i % 8) {
						case 0: {
							chars[i] =
									(char) ((v0 >> 16) ^ (int) chars[i]);
							break;
						}
						case 1: {
							chars[i] = (char) (v0 ^ (int) chars[i]);
							break;
						}
						case 2: {
							chars[i] =
									(char) ((v1 >> 16) ^ (int) chars[i]);
							break;
						}
						case 3: {
							chars[i] = (char) (v1 ^ (int) chars[i]);
							break;
						}
						case 4: {
							chars[i] =
									(char) ((v2 >> 16) ^ (int) chars[i]);
							break;
						}
						case 5: {
							chars[i] = (char) (v2 ^ (int) chars[i]);
							break;
						}
						case 6: {
							chars[i] =
									(char) ((v3 >> 16) ^ (int) chars[i]);
							break;
						}
						case 7: {
							chars[i] = (char) (v3 ^ (int) chars[i]);
							break;
						}
						default:
							break;
					}
				} catch (Exception ex) {
				}
			}
		} catch (Exception e) {
		}
		String result = new String(chars);
		cache.put(key, result);
		return result;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
