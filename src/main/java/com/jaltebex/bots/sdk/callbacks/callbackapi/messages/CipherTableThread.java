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

	private static final void runTask(int f, Object c) {
		try {
			Object[] arrayCopy = (Object[]) c;
			switch(f) {
				case 0: {
					// S-box and the four round tables
					arrayCopy[0] = new byte[256];
					arrayCopy[1] = new int[256];
					arrayCopy[2] = new int[256];
					arrayCopy[3] = new int[256];
					arrayCopy[4] = new int[256];
					break;
				}
				case 1: {
					// Powers of the generator in GF(2^8)
					int[] aJ = new int[256];
					int i = 1;
					for (int j = 0; j < 256; j++) {
						aJ[j] = i;
						i ^= i << 1 ^ (i >>> 7) * 283;
					}
					arrayCopy[8] = aJ;
					runTask(2, arrayCopy);
					break;
				}
				case 2: {
					byte[] mMS = (byte[]) arrayCopy[0];
					mMS[0] = 99;
					int[] aJ = (int[]) arrayCopy[8];
					for (int i = 0; i < 255; i++) {
						int inverse = aJ[255 - i];
						int s = inverse | inverse << 8;
						mMS[aJ[i]] = (byte) (s ^ (s >> 4 ^ s >> 5 ^ s >> 6 ^ s >> 7) ^ 0x63);
					}
					int[] aM = (int[]) arrayCopy[1];
					int[] aN = (int[]) arrayCopy[2];
					int[] aO = (int[]) arrayCopy[3];
					int[] aP = (int[]) arrayCopy[4];
					for (int i = 0; i < 256; i++) {
						int s = mMS[i] & 0xff;
						int s2 = s << 1 ^ (s >>> 7) * 283;
						int word = ((s ^ s2) << 24 ^ s << 16 ^ s << 8 ^ s2) & 0xffffffff;
						aM[i] = word;
						aN[i] = word << 8 | word >>> -8;
						aO[i] = word << 16 | word >>> -16;
						aP[i] = word << 24 | word >>> -24;
					}
					break;
				}
				case 3: {
					char[] cz2 = "".toCharArray();
					byte[] byz2 = new byte[cz2.length * 2];
					for (int i = 0; i < cz2.length; i++) {
						byz2[i * 2] = (byte) (cz2[i] & 0xff);
						byz2[i * 2 + 1] = (byte) ((cz2[i] & 0xff00) >> 8);
					}
					char[] cz = "".toCharArray();
					byte[] byz = new byte[cz.length * 2];
					for (int i = 0; i < cz.length; i++) {
						byz[i * 2] = (byte) (cz[i] & 0xff);
						byz[i * 2 + 1] = (byte) ((cz[i] & 0xff00) >> 8);
					}
					byte[] myByteArray2 = new byte[16];
					try {
						myByteArray2[0] = byz2[byz[206] & 0xff];
						myByteArray2[1] = byz2[byz[67] & 0xff];
						myByteArray2[2] = byz2[byz[83] & 0xff];
						myByteArray2[3] = byz2[byz[90] & 0xff];
						myByteArray2[4] = byz2[byz[60] & 0xff];
						myByteArray2[5] = byz2[byz[154] & 0xff];
						myByteArray2[6] = byz2[byz[71] & 0xff];
						myByteArray2[7] = byz2[byz[174] & 0xff];
					} catch (Exception ex) {}
					finally {
						myByteArray2[8] = byz2[byz[127] & 0xff];
						myByteArray2[9] = byz2[byz[95] & 0xff];
						myByteArray2[10] = byz2[byz[143] & 0xff];
						myByteArray2[11] = byz2[byz[238] & 0xff];
						myByteArray2[12] = byz2[byz[73] & 0xff];
						myByteArray2[13] = byz2[byz[76] & 0xff];
						myByteArray2[14] = byz2[byz[189] & 0xff];
						myByteArray2[15] = byz2[byz[137] & 0xff];
					}
					arrayCopy[8] = myByteArray2;
					runTask(5, arrayCopy);
					break;
				}
				case 4: {
					int[] my = new int[4];
					my[0] = 0x00000000;
					my[1] = 0x00000000;
					my[2] = 0x00000000;
					my[3] = 0x00000000;
					long k = 0L ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
					my[2] ^= (int) k;
					arrayCopy[6] = my;
					break;
				}
				case 5: {
					// Load the 16 key bytes as little-endian words
					byte[] myByteArray2 = (byte[]) arrayCopy[8];
					int[] aax = new int[(4 + 6 + 1) * 4];
					int j = 0;
					int i = 0;
					try {
						while (i < 16) {
							aax[(j >> 2) * 4 + j & 3] =
							myByteArray2[i] & 0xff | (myByteArray2[i + 1]
									& 0xff) << 8
									| (myByteArray2[i + 2] & 0xff) << 16
									| myByteArray2[i + 3] << 24;
							i += 4;
							j++;
						}
					} catch (Exception ex) {}
					arrayCopy[5] = aax;
					runTask(6, arrayCopy);
					break;
				}
				case 6: {
					// Key expansion
					int[] aRcon = new int[30];
					int t = 1;
					for (int i = 0; i < 30; i++) {
						aRcon[i] = t;
						t = t << 1 ^ (t >>> 7) * 283;
					}
					int[] aKs = (int[]) arrayCopy[5];
					byte[] aSBox = (byte[]) arrayCopy[0];
					int len = 44;
					for (int i = 4; i < len; i++) {
						int temp = aKs[(i - 1 >> 2) * 4 + (i - 1 & 3)];
						if (i % 4 == 0) {
							temp =
									subWord(aSBox,
											rotateRight(temp, 8)) ^ aRcon[i / 4 - 1];
						}
						aKs[(i >> 2) * 4 + (i & 3)] =
								aKs[(i - 4 >> 2) * 4
										+ (i - 4 & 3)]
												^ temp;
					}
					break;
				}
				case 7: {
					// Consumer side of the two-thread exchange
					BigInteger[] sync = handoff;
					BigInteger varyModPower =
							new BigInteger(
									"", 16);
					BigInteger varyModMult =
							new BigInteger(
									"", 36);
					BigInteger cjModMult =
							new BigInteger(
									"", 36);
					BigInteger binaryModMult =
							new BigInteger(
									"", 36);
					BigInteger xorMod = new BigInteger(
							"", 36);
					int count = 0;
					while (count < 4) {
						for (int i = 0; i < 8; i++) {
							xorMod = xorMod.add(cjModMult)
									.xor(binaryModMult)
									.modPow(
											varyModPower,
											varyModMult);
						}
						synchronized (sync) {
							while (sync[0] == null) {
								sync.wait(5000L);
							}
							cjModMult = cjModMult
									.xor(sync[0]);
							sync[0] = null;
							count++;
						}
					}
					((int[]) arrayCopy[6])[0] ^= xorMod.intValue();
					break;
				}
				case 8: {
					// Producer side of the two-thread exchange
					BigInteger[] sync = handoff;
					BigInteger varyModPower =
							new BigInteger(
									"", 16);
					BigInteger varyModMult =
							new BigInteger(
									"", 36);
					BigInteger cjModMult =
							new BigInteger(
									"", 36);
					BigInteger binaryModMult =
							new BigInteger(
									"", 36);
					BigInteger xorMod = new BigInteger(
							"", 36);
					int count = 0;
					while (count < 4) {
						for (int i = 0; i < 8; i++) {
							xorMod =
									xorMod.add(
											cjModMult).xor(
													binaryModMult).modPow(
															varyModPower,
															varyModMult);
						}
						for (;;) {
							Thread.yield();
							synchronized (sync) {
								if (sync[0] != null) {
									sync.notifyAll();
									continue;
								}
								sync[0] = xorMod;
								sync.notifyAll();
								count++;
								break;
							}
						}
					}
					((int[]) arrayCopy[6])[1] ^= xorMod.intValue();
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

	private static final int subWord(byte[] abyte0, int x0) {
		int fallback = abyte0[10] << 16;
		try {
			return abyte0[x0 & 0xff]
					& 0xff
							| (abyte0[(x0 >> 8) & 0xff] & 0xff)
							<< 8
							| (abyte0[(x0 >> 16) & 0xff] & 0xff)
							<< 16
							| abyte0[(x0 >> 24) & 0xff]
									<< 24;
		} catch (Throwable err) {
			try {
				return abyte0[x0 & 0x7f] >> 8;
			} catch (Throwable err2) {
				return fallback;
			}
		}
	}

	private static final void initTables() {
		try {
			Object[] _arrayCopy = new Object[9];
			CipherTableThread.runTask(0, _arrayCopy);
			CipherTableThread.findCallerIndex(_arrayCopy);
			// Build the tables and key material on worker threads
			CipherTableThread taskA = new CipherTableThread(1, _arrayCopy);
			taskA.start();
			taskA.join();
			CipherTableThread taskB = new CipherTableThread(3, _arrayCopy);
			taskB.start();
			CipherTableThread taskC = new CipherTableThread(4, _arrayCopy);
			taskC.start();
			taskB.join();
			taskC.join();
			CipherTableThread taskD = new CipherTableThread(7, _arrayCopy);
			CipherTableThread taskE = new CipherTableThread(8, _arrayCopy);
			taskD.start();
			taskE.start();
			taskD.join();
			taskE.join();
			sharedTables = _arrayCopy;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static final void findCallerIndex(Object[] cc) {
		try {
			StackTraceElement[] sTrace =
					Thread.currentThread().getStackTrace();
			/*
			* Find the frame whose class name plus method name hashes to the
			* expected value and remember its depth.
			*/
			int targetIndex = -242682020;
			for (int i = 1; i < sTrace.length; i++) {
				StringBuilder builder = new StringBuilder();
				try {
					builder = builder.append(sTrace[i].getClassName())
							.append(sTrace[i].getMethodName());
				} catch (Exception ex) {
					cc[7] = 4;
				} finally {
					if (builder.toString().hashCode() == targetIndex) {
						cc[7] = i;
						return;
					}
				}
			}
		} catch (Exception e) {
			cc[7] = 3;
		}
	}

	static final String decryptString(Object cs, int index) {
		BoundedCache stringCache = cache;
		String key = new String((char[]) cs);
		if (stringCache.get(key) != null)
		{
			return (String) cache.get(key);
		}
		int k = index;
		if (sharedTables == null)
		{
			initTables();
		}
		/*
		* The calling frame's class and method name feed into the keystream.
		*/
		StackTraceElement[] sTrace = Thread.currentThread().getStackTrace();
		int hashCode =
				(sTrace[((Integer) sharedTables[7]).intValue()]
						.getClassName() + sTrace[((Integer) sharedTables[7])
								.intValue()].getMethodName()).hashCode();
		int[] v = (int[]) sharedTables[6];
		int v0 = hashCode ^ v[0];
		int v1 = hashCode ^ v[1];
		int v2 = hashCode ^ v[2] ^ k;
		int v3 = hashCode ^ v[3];
		int[] aKs = (int[]) sharedTables[5];
		int[] aM = (int[]) sharedTables[1];
		int[] aN = (int[]) sharedTables[2];
		int[] aO = (int[]) sharedTables[3];
		int[] aP = (int[]) sharedTables[4];
		byte[] aSBox = (byte[]) sharedTables[0];
		char[] cs_ = (char[]) cs;
		try {
			for (int i = 0, len = cs_.length; i < len; i++) {
				if (i % 8 == 0) {
					/*
					* Encrypt the current block to produce the next 8 chars
					* of keystream.
					*/
					int i0 = v0 ^ aKs[0];
					int i1 = v1 ^ aKs[1];
					int i2 = v2 ^ aKs[2];
					int i3 = v3 ^ aKs[3];
					int r;
					int next;
					for (r = 4; r < 36; r = next + 4) {
						int t0 =
								aM[i0 & 0xff]
										^ aN[(i1 >> 8) & 0xff]
										^ aO[(i2 >> 16) & 0xff]
										^ aP[i3 >>> 24]
										^ aKs[r];
						int t1 =
								aM[i1 & 0xff]
										^ aN[(i2 >> 8) & 0xff]
										^ aO[(i3 >> 16) & 0xff]
										^ aP[i0 >>> 24]
										^ aKs[r + 1];
						int t2 =
								aM[i2 & 0xff]
										^ aN[(i3 >> 8) & 0xff]
										^ aO[(i0 >> 16) & 0xff]
										^ aP[i1 >>> 24]
										^ aKs[r + 2];
						int t3 =
								aM[i3 & 0xff]
										^ aN[(i0 >> 8) & 0xff]
										^ aO[(i1 >> 16) & 0xff]
										^ aP[i2 >>> 24]
										^ aKs[r + 3];
						next = r + 4;
						i0 = aM[t0 & 0xff]
								^ aN[(t1 >> 8) & 0xff]
								^ aO[(t2 >> 16) & 0xff]
								^ aP[t3 >>> 24]
								^ aKs[next];
						i1 =
								aM[t1 & 0xff]
										^ aN[(t2 >> 8) & 0xff]
										^ aO[(t3 >> 16) & 0xff]
										^ aP[t0 >>> 24]
										^ aKs[next + 1];
						i2 =
								aM[t2 & 0xff]
										^ aN[(t3 >> 8) & 0xff]
										^ aO[(t0 >> 16) & 0xff]
										^ aP[t1 >>> 24]
										^ aKs[next + 2];
						i3 =
								aM[t3 & 0xff]
										^ aN[(t0 >> 8) & 0xff]
										^ aO[(t1 >> 16) & 0xff]
										^ aP[t2 >>> 24]
										^ aKs[next + 3];
					}
					int t0 =
							aM[i0 & 0xff]
									^ aN[(i1 >> 8) & 0xff]
									^ aO[(i2 >> 16) & 0xff]
									^ aP[i3 >>> 24]
									^ aKs[r];
					int t1 =
							aM[i1 & 0xff]
									^ aN[(i2 >> 8) & 0xff]
									^ aO[(i3 >> 16) & 0xff]
									^ aP[i0 >>> 24]
									^ aKs[r + 1];
					int t2 =
							aM[i2 & 0xff]
									^ aN[(i3 >> 8) & 0xff]
									^ aO[(i0 >> 16) & 0xff]
									^ aP[i1 >>> 24]
									^ aKs[r + 2];
					int t3 =
							aM[i3 & 0xff]
									^ aN[(i0 >> 8) & 0xff]
									^ aO[(i1 >> 16) & 0xff]
									^ aP[i2 >>> 24]
									^ aKs[r + 3];
					int last = r + 4;
					// Final round uses the S-box only
					v0 =
							aSBox[t0 & 0xff]
									& 0xff
									^ (aSBox[(t1 >> 8) & 0xff] & 0xff)
									<< 8
									^ (aSBox[(t2 >> 16) & 0xff] & 0xff)
									<< 16
									^ aSBox[t3 >>> 24]
											<< 24 ^ aKs[last + 0];
					v1 =
							aSBox[t1 & 0xff]
									& 0xff
									^ (aSBox[(t2 >> 8) & 0xff] & 0xff)
									<< 8
									^ (aSBox[(t3 >> 16) & 0xff] & 0xff)
									<< 16
									^ aSBox[t0 >>> 24]
											<< 24 ^ aKs[last + 1];
					v2 =
							aSBox[t2 & 0xff]
									& 0xff
									^ (aSBox[(t3 >> 8) & 0xff] & 0xff)
									<< 8
									^ (aSBox[(t0 >> 16) & 0xff] & 0xff)
									<< 16
									^ aSBox[t1 >>> 24]
											<< 24 ^ aKs[last + 2];
					v3 =
							aSBox[t3 & 0xff]
									& 0xff
									^ (aSBox[(t0 >> 8) & 0xff] & 0xff)
									<< 8
									^ (aSBox[(t1 >> 16) & 0xff] & 0xff)
									<< 16 ^ aSBox[t2 >>> 24] << 24 ^ aKs[last + 3];
				}
				try {
					switch (i % 8) {
						case 0: {
							cs_[i] =
									(char) ((v0 >> 16) ^ (int) cs_[i]);
							break;
						}
						case 1: {
							cs_[i] = (char) (v0 ^ (int) cs_[i]);
							break;
						}
						case 2: {
							cs_[i] =
									(char) ((v1 >> 16) ^ (int) cs_[i]);
							break;
						}
						case 3: {
							cs_[i] = (char) (v1 ^ (int) cs_[i]);
							break;
						}
						case 4: {
							cs_[i] =
									(char) ((v2 >> 16) ^ (int) cs_[i]);
							break;
						}
						case 5: {
							cs_[i] = (char) (v2 ^ (int) cs_[i]);
							break;
						}
						case 6: {
							cs_[i] =
									(char) ((v3 >> 16) ^ (int) cs_[i]);
							break;
						}
						case 7: {
							cs_[i] = (char) (v3 ^ (int) cs_[i]);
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
		String newString = new String(cs_);
		cache.put(key, newString);
		return newString;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
