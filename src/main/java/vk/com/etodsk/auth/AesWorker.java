/*
 * Builds AES-128 lookup tables, a key schedule and a key mask once, then turns an encoded char
 * array into a string by XOR with an output-feedback keystream. initTables runs the numbered steps
 * of runStep on worker threads in a fixed order. All steps write into one shared Object array,
 * which is published to the static tables field only after every worker has joined. decryptString
 * seeds the first block from that mask, a hash of one caller frame and a label hash, and caches
 * each result under the encoded text.
 */
package vk.com.etodsk.auth;

import java.math.BigInteger;

import util.cache.Cache;

/**
 * Each instance runs one step of runStep on its own thread; steps share data only through the
 * state array and the static exchange slot.
 */
public class AesWorker extends Thread {
	
	private final int step;
	// state[0]=S-box, [1..4]=T0..T3, [5]=round keys, [6]=key mask, [7]=caller stack depth, [8]=scratch
	private final Object[] state;
	
	/**
	 * Single-slot handoff between steps 8 and 7: null means empty, and both sides lock on the
	 * array itself.
	 */
	private static final BigInteger[] exchange = new BigInteger[1];
	private static volatile Cache cache = new Cache<String,String>(96);
	/**
	 * Stays null until initTables has joined every worker; the volatile write makes the finished
	 * state visible to other threads.
	 */
	private static volatile Object[] tables;
	
	
	
	AesWorker(int step, Object[] state) { this.step = step; this.state = state; }
	
	@Override
	public void run() { AesWorker.runStep(step, state); }
	
	private static final void runStep(final int step, final Object stateRaw) {
		try {
		final Object[] state = (Object[]) stateRaw;
		
		switch (step) {
		
		case 0:
			state[0] = new byte[256];  						//S-Box
			state[1] = new int[256]; 						//T0
			state[2] = new int[256];						//T1
			state[3] = new int[256]; 						//T2
			state[4] = new int[256];  						//T3
			break;
			
		case 1:
			// Powers of 3 in GF(2^8), then build the S-box from them
			int[] RC = new int[256]; int rc_val = 1;
			// Each pass multiplies by 3 in GF(2^8) as x ^ xtime(x), where xtime shifts left and
			// XORs 0x11B when bit 7 was set. Example: 1, 3, 5, 15, 17.
			for (int ai = 0; ai < 256; ai++) { RC[ai] = rc_val; rc_val ^= (rc_val << 1) ^ ((rc_val >>> 7) * 0x11B); }
			state[8] = RC;
			// Step 2 runs in this same thread because it reads the powers table just stored in
			// state[8].
			runStep(2, state);
			break;
			
		case 2:
			// S-box and the four round tables
			byte[] sbox = (byte[]) state[0]; sbox[0] = (byte)0x63; 
			int[] RC_DONE = (int[]) state[8]; 
			// Since 3 has order 255, RC[255 - ai] is the inverse of RC[ai]. Doubling it into 16
			// bits lets the right shifts by 4 to 7 act as byte rotations, forming the affine
			// transform before the cast drops the upper bits. Zero has no inverse, hence the fixed
			// 0x63.
			for (int ai = 0; ai < 255; ai++) { int poly = RC_DONE[255 - ai], scale = poly | poly << 8; sbox[RC_DONE[ai]] = (byte)((scale ^ (scale >> 4) ^ (scale >> 5) ^ (scale >> 6) ^ (scale >> 7)) ^ 0x63); }
			int[] T0 = (int[]) state[1], T1 = (int[]) state[2], T2 = (int[]) state[3], T3 = (int[]) state[4];
			for (int ai = 0; ai < 256; ai++) { int sb = sbox[ai] & 0xFF, s2 = sb << 1 ^ (sb >>> 7) * 0x11B, s3 = sb ^ s2;
				// Each T0 entry packs 3·S, S, S, 2·S from high byte to low. T1 to T3 are that word
				// rotated left by 8, 16 and 24 bits, so one column of a round is four lookups
				// XORed.
				int t = ((s3 << 24) ^ (sb << 16) ^ (sb << 8) ^ s2) & 0xFFFFFFFF; T0[ai] = t; T1[ai] = (t << 8) | (t >>> 24); T2[ai] = (t << 16) | (t >>> 16); T3[ai] = (t << 24) | (t >>> 8); }
			break;

		case 3:
			// Derive the 16-byte key from the two embedded strings
			char[] cka_src = "".toCharArray();
			byte[] cka = new byte[cka_src.length * 2];
			// Each char becomes two bytes, low byte first, so each byte array is twice its
			// string's length.
			for (int ai = 0; ai < cka_src.length; ai++) { cka[ai*2] = (byte)(cka_src[ai] & 0xFF); cka[ai*2+1] = (byte)((cka_src[ai] & 0xFF00) >> 8); }
			char[] kma_src = "".toCharArray();
			byte[] kma = new byte[kma_src.length * 2];
			for (int ai = 0; ai < kma_src.length; ai++) { kma[ai*2] = (byte)(kma_src[ai] & 0xFF); kma[ai*2+1] = (byte)((kma_src[ai] & 0xFF00) >> 8); }
			byte[] KEY = new byte[16]; 
			try {
				// Each key byte comes from cka at the position named by one kma byte, so kma needs
				// at least 235 bytes and the chosen values must index within cka.
				KEY[0] = cka[kma[231] & 0xFF];
				KEY[1] = cka[kma[228] & 0xFF];
				KEY[2] = cka[kma[164] & 0xFF];
				KEY[3] = cka[kma[95]  & 0xFF];
				KEY[4] = cka[kma[159] & 0xFF];
				KEY[5] = cka[kma[162] & 0xFF];
				KEY[6] = cka[kma[63]  & 0xFF];
				KEY[7] = cka[kma[121] & 0xFF];
            } catch (Exception e) { 
            } finally {
            	// The finally block fills the last eight bytes even when filling the first eight
            	// threw.
            	KEY[8] = cka[kma[155] & 0xFF];
            	KEY[9] = cka[kma[84]  & 0xFF];
            	KEY[10] = cka[kma[147] & 0xFF];
    			KEY[11] = cka[kma[161] & 0xFF];
    			KEY[12] = cka[kma[234] & 0xFF];
    			KEY[13] = cka[kma[36]  & 0xFF];
    			KEY[14] = cka[kma[19]  & 0xFF];
    			KEY[15] = cka[kma[1]   & 0xFF];
            }
			state[8] = KEY;
			// Steps 5 and 6 run in this thread, so the full schedule exists once this worker ends.
			runStep(5, state);
			break;

		case 4:
			// Initial key mask; the third word picks up a clock-dependent bit
			int[] KM = new int[4]; 
			KM[0] = -1564417245;
			KM[1] = -1172507935;
			KM[2] = -1144928455;
			KM[3] = 255799745;
			// route is 1 only if the clock reads a negative time, so normally KM[2] keeps its
			// constant.
			boolean flagA = System.currentTimeMillis() >= 0;
			int route = (flagA ? 0 : 1);
			KM[2] ^= route;
			state[6] = KM;
			break;
			
		case 5:
			// Load the key bytes as four little-endian words
			byte[] kk = (byte[]) state[8];
			// (4 + 6 + 1) * 4 gives 44 words, the size of an AES-128 schedule with ten rounds.
			int nk = 4, nr = 6, total = (nk + nr + 1) * 4; int[] rk = new int[total];
			try { for (int ai = 0; ai < 16; ai += 4) { 
				int index = ai >> 2;
				// Bytes are read little-endian; the top byte needs no mask because shifting by 24
				// discards its sign extension.
				rk[index] = (kk[ai] & 0xFF) | ((kk[ai+1] & 0xFF) << 8) | ((kk[ai+2] & 0xFF) << 16) | ((kk[ai+3]) << 24);
			} } catch (Exception e) { }
			state[5] = rk;
			runStep(6, state);
			break;

		case 6:
			// Rijndael key expansion
			int[] rcon = new int[30]; int rci = 1; for (int ai = 0; ai < 30; ai++) { rcon[ai] = rci; rci = (rci << 1) ^ ((rci >>> 7) * 0x11B); }
			int[] schedule_words = (int[]) state[5];
			byte[] sbox1 = (byte[]) state[0];
			nk = 4; nr = 6; int totalWords = (nk + nr + 1) * 4;
			for (int ai = nk; ai < totalWords; ai++) {
				// The offset arithmetic reduces to index ai - 1, so temp is the previous word.
				int prevOffset = (ai-1 >> 2) * 4;
				int temp = schedule_words[prevOffset + (ai-1 & 3)];
				if (ai % nk == 0) {
					// With little-endian words, rotating right by 8 acts as RotWord in byte order;
					// then subWord applies the S-box and rcon adds the round constant. For ai = 4
					// the constant is rcon[0] = 1.
					int rotated = rotateRight(temp, 8);
					int subbed  = subWord(sbox1, rotated);
					temp = subbed ^ rcon[ai/nk - 1];
				}
				int srcOffset = (ai >> 2) * 4 + (ai & 3);
				int negOffset = (ai - nk) >> 2;
				// Both offsets reduce to plain indices: word ai becomes word ai - 4 XOR temp. For
				// example, word 4 = word 0 ^ transformed word 3.
				schedule_words[srcOffset] = schedule_words[negOffset * 4 + ((ai-nk) & 3)] ^ temp;
			}
			break;
			
		case 7:
			// Consumer: takes the values handed over by step 8 and mixes the result into the key mask
			BigInteger a7 = new BigInteger("", 16), b7 = new BigInteger("", 36), c7 = new BigInteger("", 36),
					d7 = new BigInteger("", 36), e7 = new BigInteger("", 36);
			BigInteger result7 = e7;
			for (int ai = 0; ai < 4; ai++) {
				for (int bi = 0; bi < 8; bi++)
					result7 = result7.add(c7).xor(d7).modPow(a7, b7);
				// The timed wait re-checks the slot at least every 5 seconds, so a missed notify
				// cannot stall it for good.
				synchronized (exchange) {
					while (exchange[0] == null) exchange.wait(5000);
					c7 = c7.xor(exchange[0]);
					// Clearing the slot lets step 8 deposit its next value; four values pass in
					// all.
					exchange[0] = null;
				}
			}
			((int[]) state[6])[0] ^= result7.intValue();
			break;
			
		case 8:
			// Producer: hands its values to step 7 and mixes the result into the key mask
			BigInteger a8 = new BigInteger("", 16), b8 = new BigInteger("", 36), c8 = new BigInteger("", 36),
					d8 = new BigInteger("", 36), e8 = new BigInteger("", 36);
			BigInteger result8 = e8;
			for (int ai = 0; ai < 4; ai++) {
				for (int bi = 0; bi < 8; bi++)
					result8 = result8.add(c8).xor(d8).modPow(a8, b8);
				while (true) {
					Thread.yield();
					synchronized (exchange) {
						// If the last value is still untaken, it wakes the consumer, leaves the
						// lock and yields before trying again.
						if (exchange[0] != null) { exchange.notifyAll(); continue; }
						exchange[0] = result8;
						exchange.notifyAll();
						break;
					}
				}
			}
			((int[]) state[6])[1] ^= result8.intValue();
			break;
		}
		} catch (Throwable t) {
			// Rethrows any Throwable as is, checked ones included, without wrapping.
			throw sneakyThrow(t);
		}
	}
	
	private static final int rotateRight(int v, int n) { return (v >>> n) | (v << (32 - n)); }
	/**
	 * Replaces each of the four bytes of w by its S-box value, keeping byte positions.
	 */
	private static final int subWord(byte[] sbox, int w) {
		try { return (sbox[w & 0xFF] & 0xFF) | ((sbox[(w>>8) & 0xFF] & 0xFF) << 8) | ((sbox[(w>>16) & 0xFF] & 0xFF) << 16) | ((sbox[(w>>24) & 0xFF] & 0xFF) << 24); }
		catch (Throwable t) { try { return sbox[w & 0x7F] >> 8; } catch (Throwable t2) { return sbox[10] << 16; } }
	}
	

    private static final void initTables() {
        try {
        Object[] state = new Object[9];
        runStep(0, state);
        // Runs on the calling thread, so it inspects the stack that led into decryptString.
        verifyCaller(state);
        // Steps 1 and 2 must finish first, because the key expansion reads the S-box.
        AesWorker tablesWorker = new AesWorker(1, state); tablesWorker.start();
        tablesWorker.join();

        // Steps 3 and 4 write different slots (5 and 8 versus 6), so they can run together.
        AesWorker keyWorker = new AesWorker(3, state); keyWorker.start();
        AesWorker maskWorker = new AesWorker(4, state); maskWorker.start();
        keyWorker.join(); maskWorker.join();
        // Both must run at once, since each exchange blocks until the other side acts. They start
        // only after step 4 has created the mask words they update.
        AesWorker consumer = new AesWorker(7, state); consumer.start();
        AesWorker producer = new AesWorker(8, state); producer.start();
        
        consumer.join(); producer.join();

        tables = state;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    // Records in state[7] the stack depth of the frame whose class and method name hash to the expected value
    private static final void verifyCaller(Object[] state){
    	try {
	        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
	        int depth = stack.length;
	        for (int idx = 1; idx < depth; idx++) {
	        	StringBuilder cls = new StringBuilder();
	        	try {
	        		try {
	        			cls = cls.append(stack[idx].getClassName()).append(stack[idx].getMethodName());
	        		} catch (Exception e) {
	        			state[7] = 4;
	        		}
	        	} finally { 
	        		// The first frame whose class plus method name hashes to the fixed value has
	        		// its index stored. If reading a name throws, the finally block still checks
	        		// what was appended.
	        		if (cls.toString().hashCode() == -2079068028) {
	        			state[7] = idx;
	        			return;
	        		}
	        	}
	        }
    } catch (Exception e) { state[7] = 3; }
}

    static final String decryptString(Object encoded, int labelHash) {
        Cache localCache = cache;
        // The key is taken before the loop below overwrites the passed array in place.
        String cacheKey = new String((char[]) encoded);
        if (localCache.get(cacheKey) != null) return (String) cache.get(cacheKey);
        if (tables == null) initTables();
        
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // The depth recorded during initTables indexes this call's stack, so the seed depends on
        // which frame sits at that index now.
        int callerHash = (stack[(int) tables[7]].getClassName() +
                   stack[(int) tables[7]].getMethodName()).hashCode();
        
        int[] keyMask = (int[]) tables[6];
        // The four seed words form the first input block; labelHash alters only the third.
        int w0 = callerHash ^ keyMask[0], w1 = callerHash ^ keyMask[1], w2 = callerHash ^ keyMask[2];
        w2 ^= labelHash;
        int w3 = callerHash ^ keyMask[3];

        int[] rKeys = (int[]) tables[5], T0 = (int[]) tables[1], T1 = (int[]) tables[2], 
        		  T2 = (int[]) tables[3], T3 = (int[]) tables[4];
        byte[] SB = (byte[]) tables[0];
        char[] data = (char[]) encoded;
        
        // Every eight chars the counter block is encrypted again (AES-128) to give the next keystream
        try {
        // Each new keystream block is the encryption of the previous block, made before chars 0,
        // 8, 16 and so on.
        for (int i = 0; i < data.length; i++) { if (i % 8 == 0) {
            // Initial round-key addition, then nine table rounds using round keys 4 to 39.
            int s0 = w0 ^ rKeys[0], s1 = w1 ^ rKeys[1], s2 = w2 ^ rKeys[2], s3 = w3 ^ rKeys[3], rk = 4;
            for (int round = 1; round < 10; round++) {
                int t0=T0[s0&0xFF]^T1[(s1>>8)&0xFF]^T2[(s2>>16)&0xFF]^T3[s3>>>24]^rKeys[rk],
                    t1=T0[s1&0xFF]^T1[(s2>>8)&0xFF]^T2[(s3>>16)&0xFF]^T3[s0>>>24]^rKeys[rk+1],
                    t2=T0[s2&0xFF]^T1[(s3>>8)&0xFF]^T2[(s0>>16)&0xFF]^T3[s1>>>24]^rKeys[rk+2],
                    t3=T0[s3&0xFF]^T1[(s0>>8)&0xFF]^T2[(s1>>16)&0xFF]^T3[s2>>>24]^rKeys[rk+3];
                s0=t0; s1=t1; s2=t2; s3=t3; rk+=4;
            }
            // The last round uses plain S-box lookups without column mixing, with round keys 40 to
            // 43.
            w0 = (SB[s0&0xFF]&0xFF)^((SB[(s1>>8)&0xFF]&0xFF)<<8)^((SB[(s2>>16)&0xFF]&0xFF)<<16)^(SB[s3>>>24]<<24)^rKeys[rk];
            w1 = (SB[s1&0xFF]&0xFF)^((SB[(s2>>8)&0xFF]&0xFF)<<8)^((SB[(s3>>16)&0xFF]&0xFF)<<16)^(SB[s0>>>24]<<24)^rKeys[rk+1];
            w2 = (SB[s2&0xFF]&0xFF)^((SB[(s3>>8)&0xFF]&0xFF)<<8)^((SB[(s0>>16)&0xFF]&0xFF)<<16)^(SB[s1>>>24]<<24)^rKeys[rk+2];
            w3 = (SB[s3&0xFF]&0xFF)^((SB[(s0>>8)&0xFF]&0xFF)<<8)^((SB[(s1>>16)&0xFF]&0xFF)<<16)^(SB[s2>>>24]<<24)^rKeys[rk+3];
        }
            
            // Each word yields two chars, high 16 bits first; i = 5 takes the low half of w2.
            // Because this is XOR, the same seed turns plain text back into encoded text.
            switch (i % 8) {
                case 0: data[i] = (char)(w0 >> 16 ^ data[i]); break;
                case 1: data[i] = (char)(w0 ^ data[i]); break;
                case 2: data[i] = (char)(w1 >> 16 ^ data[i]); break;
                case 3: data[i] = (char)(w1 ^ data[i]); break;
                case 4: data[i] = (char)(w2 >> 16 ^ data[i]); break;
                case 5: data[i] = (char)(w2 ^ data[i]); break;
                case 6: data[i] = (char)(w3 >> 16 ^ data[i]); break;
                case 7: data[i] = (char)(w3 ^ data[i]); break;
            }
        }
        } catch (Exception e) { }
        String result = new String(data);
        // A repeat call with the same encoded text returns this string without running the cipher.
        cache.put(cacheKey, result);
        return result;
    }

    /**
     * The cast to T is erased, so the original throwable leaves unchanged; the RuntimeException
     * return type only lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
