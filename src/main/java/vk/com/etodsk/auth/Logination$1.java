/*
 * Decides when to cancel a chat event and runs a timed pass over a static map of accounts, with
 * every outside operation reached through lazily linked call sites kept in a shared 55-slot table.
 * Chat looks up the sender's Account. When that account is null or isRegistered is false, it runs
 * five text tests on strings derived from the event, and only one combination of their results
 * cancels the event. Each run() pass reads an interval, stores the current time through Reflector
 * and walks the map's keys, choosing for each key between a message plus mapPut, a message plus
 * removePlayer, or nothing. The constructor, Chat and run() all first read one static Boolean
 * through Reflector, and Chat and run() do nothing further when it is true. Each helper links its
 * call site on first use, keeps the first result stored in its slot, and rethrows a stored linkage
 * failure on every later call.
 */
package vk.com.etodsk.auth;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.md_5.bungee.api.connection.Connection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.config.Configuration;

/**
 * Implements Runnable so run() can be handed to anything that runs tasks, while Chat is a separate
 * entry point that takes a ChatEvent. Chat reads no instance state. run() stores its pass time on
 * this instance through Reflector and reads it back for every key in the same pass.
 */
class Logination$1 implements Runnable {
   long now;

   /**
    * Reads the shared static flag and returns whatever its value is, so construction has no effect
    * beyond that read. A null flag would throw NullPointerException when it is unboxed to boolean.
    */
   Logination$1() {
      boolean guard = (Boolean) Reflector.getStaticField(-465187459);
      if (!guard) {
         return;
      }
   }

   /**
    * With the flag false, a true testEvent leaves the event alone. Otherwise the sender's Account
    * is looked up by player name. A registered account skips every text test. A null or
    * unregistered one goes through five tests in a fixed order. setCancelled(event, true) runs
    * only when matchesText is false, equalsText is false, containsText is true, endsWithText is
    * true and startsWithText is false. Any earlier result that breaks this pattern ends the
    * handler with the event unchanged.
    */
   public void Chat(ChatEvent event) {
      // Read once per call into a local, so every later test of guard in this method sees the same
      // value. When it is true the outer condition fails at once and the handler does nothing.
      boolean guard = (Boolean) Reflector.getStaticField(-465187459);
      if (!guard && !guard) {
         // A true result from testEvent ends the handler before the connection or account is even
         // fetched.
         if (testEvent(event) && !guard) {
            if (!guard && !guard) {
               return;
            }
         } else if (!guard) {
            // The cast assumes the Connection returned by getConnection is a ProxiedPlayer. Any
            // other Connection implementation would throw ClassCastException here, before the
            // account lookup.
            ProxiedPlayer player = (ProxiedPlayer) getConnection(event);
            if (!guard && !guard) {
               // The name from getPlayerName goes straight into findAccount, whose call site is
               // typed with a String parameter. That matches this String argument exactly for
               // invokeExact.
               Account account = findAccount(getPlayerName(player));
               if (!guard && !guard) {
                  // The labelled block lets an account that isRegistered accepts jump past all
                  // five text tests to the return after the block.
                  checks: {
                     // A null account skips the isRegistered call entirely and falls through to
                     // the text tests, so a player with no account is treated the same as one that
                     // is not registered.
                     if (account != null) {
                        if (guard) {
                           return;
                        }
                        if (isRegistered(account) || guard) {
                           break checks;
                        }
                        if (guard) {
                           return;
                        }
                     }
                     if (guard) {
                        return;
                     }
                     // Each of the five tests has the same shape. A pair of linked calls turns the
                     // event into a string, and the reference it is compared with comes from
                     // decoding a char array with a packed int and passing the result through an
                     // applyKey helper with a second int. The packed int puts one 16-bit value in
                     // the upper half and one in the lower; for example, 1021 << 16 | 0x68b3
                     // places 1021 above 0x68b3.
                     String s = normalizeText(getChatText(event));
                     char[] cs = "".toCharArray();
                     cs[1] ^= 0x3ff8;
                     // A true matchesText stops the chain and leaves the event as it is. Only a
                     // false result moves on to the second test.
                     if (!matchesText(s, applyKey1(TextDecoder.decode(cs, 1021 << 16 | 0x68b3), -1208602511)) && !guard) {
                        if (guard) {
                           return;
                        }
                        String s1 = trimText(getRawText(event));
                        char[] cs1 = "".toCharArray();
                        cs1[3] ^= 0x3645;
                        // Same rule as the first test: equality with the second reference ends the
                        // chain, and only a mismatch continues.
                        if (!equalsText(s1, applyKey2(TextDecoder.decode(cs1, 10383 << 16 | 0x3066), 868378239)) && !guard) {
                           if (guard) {
                              return;
                           }
                           String s2 = stripText(getCleanText(event));
                           char[] cs2 = "".toCharArray();
                           cs2[3] ^= 0x89;
                           // Unlike the first two tests, this one must return true for the chain
                           // to go on. A false containsText leaves the event uncancelled.
                           if (containsText(s2, applyKey3(TextDecoder.decode(cs2, 648 << 16 | 0x73f), 1493679522)) && !guard) {
                              if (guard) {
                                 return;
                              }
                              String s3 = lowerText(getEventText(event));
                              char[] cs3 = "".toCharArray();
                              cs3[3] ^= 0x28fd;
                              // This test must also succeed. A false endsWithText ends the handler
                              // without touching the event.
                              if (endsWithText(s3, applyKey4(TextDecoder.decode(cs3, 18116 << 16 | 0x13e), 1029269586))
                                    && !guard) {
                                 if (guard) {
                                    return;
                                 }
                                 String s4 = readText(getRawInput(event));
                                 char[] cs4 = "".toCharArray();
                                 cs4[2] ^= 0x2a81;
                                 // The last test is negated again, so the event is cancelled only
                                 // when startsWithText returns false.
                                 if (!startsWithText(s4, applyKey5(TextDecoder.decode(cs4, 8156 << 16 | 0x5a31), -460127966))
                                       && !guard) {
                                    if (guard || guard) {
                                       return;
                                    }
                                    // This is the only place the handler changes the event. The
                                    // boolean is passed as a primitive so the call matches the
                                    // (Object, boolean)void site linked in setCancelled.
                                    setCancelled(event, true);
                                    if (guard) {
                                       return;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
                  // Reached after a registered account breaks out of the checks block, or after
                  // the text chain finishes with either outcome. With guard false the handler
                  // returns here.
                  if (!guard) {
                     return;
                  }
               }
            }
         }
      }
   }

   /**
    * Makes one pass over the keys of the static account map. For each key, the elapsed time is the
    * value stored on this instance minus the map's value for that key, divided by 1000. When that
    * is at least the interval, an account whose isActive is false gets a formatted message, and
    * every such account then goes through mapPut. When it is below the interval, the account is
    * skipped if isAuthorized or isBanned is true; otherwise it gets a second formatted message and
    * is passed to removePlayer. The pass ends when the iterator has no more keys.
    */
   @Override
   public void run() {
      // Any Throwable from the linked calls, checked or not, is caught at the bottom and rethrown
      // unchanged through callSiteThrow$.
      try {
         // Read once for the whole pass, so it cannot change between keys. When it is true the
         // method returns without reading configuration or touching the map.
         boolean guard = (Boolean) Reflector.getStaticField(-465187459);
         if (!guard && !guard) {
            // The Configuration comes from the Manager returned by getManager1, and readInt then
            // fetches an int from it under a key built by unmasking a char array and passing the
            // result through applyKey6.
            Configuration config = getConfiguration(getManager1());
            char[] cs = "".toCharArray();
            cs[1] ^= 0xe5e;
            // The interval is fetched again on every pass rather than kept in a field, so each
            // pass uses whatever readInt returns at that moment.
            int interval = readInt(config, applyKey6(TextUnmasker.unmask(cs, 21460 << 16 | 0x6ace), 1605745446));
            if (!guard && !guard) {
               // remembers the time of this pass
               Reflector.setField(this, -1974612612, Long.valueOf(currentTime()));
               if (!guard && !guard) {
                  // The map is fetched from Reflector by the same key here and again in each
                  // mapGet and mapPut below. Each of those uses therefore acts on whatever map
                  // that static field holds at the moment of the call.
                  Iterator iterator = iterator(keySet((ConcurrentHashMap) Reflector.getStaticField(-486093449)));
                  if (!guard) {
                     if (guard) {
                        throw null;
                     }
                     // Each iteration ends in one of three ways: continue, falling through the
                     // bottom of the loop, or returning once hasNext reports no more keys.
                     while (!guard) {
                        if (!hasNext(iterator) && !guard) {
                           if (!guard && !guard) {
                              return;
                           }
                           return;
                        }
                        if (guard) {
                           return;
                        }
                        // Keys are cast to Account. A key of any other type would throw
                        // ClassCastException and end the pass through the outer catch.
                        Account account = (Account) next(iterator);
                        if (guard || guard) {
                           return;
                        }
                        // elapsed milliseconds turned into seconds
                        if (((Long) Reflector.getField(this, -1974612612)
                              - toLong((Long) mapGet((ConcurrentHashMap) Reflector.getStaticField(-486093449), account)))
                              / 1000L >= interval && !guard) {
                           // The test above uses integer division, so it truncates. With a stored
                           // time of 125000 and a map value of 60000, the gap is 65000, giving 65
                           // seconds, which passes an interval of 60. A gap of 59999 gives 59,
                           // which fails. The stored time is set once before the loop, so every
                           // key in a pass is measured against the same instant.
                           if (!guard && !guard) {
                              // Only an account for which isActive is false is sent the message.
                              // An active one skips it but still reaches the mapPut below.
                              if (!isActive(account) && !guard) {
                                 if (guard || guard) {
                                    return;
                                 }
                                 // getPlayer and getManager2 each have their own cell, separate
                                 // from the player and manager helpers used on the other branch.
                                 // Each one therefore links and caches independently.
                                 ProxiedPlayer player = getPlayer(account);
                                 Manager manager = getManager2();
                                 char[] cs1 = "".toCharArray();
                                 cs1[21] ^= 0x1736;
                                 // The message text is unmasked, passed through applyKey7,
                                 // formatted by formatMessage together with the manager, and only
                                 // then sent to the player.
                                 sendMessage(player,
                                       formatMessage(manager, applyKey7(TextUnmasker.unmask(cs1, 1344 << 16 | 0x59ea), 1764926129)));
                                 if (guard) {
                                    return;
                                 }
                              }
                              if (!guard) {
                                 // Runs for every account that passed the interval test, whether
                                 // or not a message was sent. Only the map and the account are
                                 // passed, and the returned Object is ignored.
                                 mapPut((ConcurrentHashMap) Reflector.getStaticField(-486093449), account);
                                 if (!guard && !guard) {
                                    if (guard) {
                                       throw null;
                                    }
                                    // Moves on to the next key without reaching the isAuthorized
                                    // and isBanned checks below.
                                    continue;
                                 }
                                 return;
                              }
                           }
                           return;
                        }
                        if (guard) {
                           return;
                        }
                        // An account still inside the interval is left alone when isAuthorized is
                        // true: no message and no removal.
                        if (isAuthorized(account) && !guard) {
                           if (!guard && !guard) {
                              if (guard) {
                                 throw null;
                              }
                              continue;
                           }
                           return;
                        }
                        if (guard) {
                           return;
                        }
                        // When isBanned is true this block is skipped, and the loop goes straight
                        // back to hasNext for the next key without sending anything or removing
                        // the player.
                        if (!isBanned(account) && !guard) {
                           if (!guard && !guard) {
                              // The player is fetched twice on this branch, through getPlayer2 for
                              // the message and through getPlayer3 for removePlayer. Each call
                              // uses its own linked call site.
                              ProxiedPlayer player = getPlayer2(account);
                              Manager manager = getManager3();
                              char[] cs1 = "".toCharArray();
                              cs1[3] ^= 0x378b;
                              sendMessage2(player,
                                    formatMessage2(manager, applyKey8(TextUnmasker.unmask(cs1, 12381 << 16 | 0x6de3), -1233072022)));
                              if (!guard && !guard) {
                                 // Removal comes after sendMessage2 has returned, so the message
                                 // is sent before the player is passed to removePlayer.
                                 removePlayer(getPlayer3(account));
                                 if (!guard) {
                                    continue;
                                 }
                                 return;
                              }
                           }
                           return;
                        }
                     }
                     return;
                  }
               }
            }
         }
      } catch (Throwable thrown) {
         // callSiteThrow$ never returns normally. Putting throw in front of the call only tells
         // Java that run() ends here.
         throw callSiteThrow$(thrown);
      }
   }

   // links a call site to the method whose index is the call name in radix 32
   private static Object bootstrapSelf(Object lookup, Object name, Object type) {
      // Lookup, name and type arrive as Object, matching the three-Object shape of
      // selfBootstrapType. The name is parsed as a radix-32 integer, so a name of "1v" would give
      // 1 * 32 + 31 = 63. That integer picks a Method from Reflector.getMethod. Text that is not
      // valid radix-32 throws NumberFormatException, which this method does not catch.
      try {
         if (false) {
            throw (ClassNotFoundException) null;
         }
         // unreflect gives a handle for the chosen Method, and asType adapts it to the call type
         // the helper asked for. ConstantCallSite then fixes that target permanently. If asType
         // cannot adapt the method it throws WrongMethodTypeException, which is not among the
         // caught types and escapes as it is.
         return new ConstantCallSite(((MethodHandles.Lookup) lookup)
               .unreflect(Reflector.getMethod(Integer.valueOf((String) name, 32).intValue())).asType((MethodType) type));
      } catch (ClassNotFoundException | IllegalAccessException e) {
         // The wrapper is a BootstrapMethodError, which is an Error, so CallSiteLinkage.site
         // rethrows it without wrapping it again.
         throw new BootstrapMethodError(e);
      }
   }

   /**
    * Rethrows any Throwable without declaring it. The cast to the type variable T is erased, so no
    * check runs, and a checked exception passes through callers that have no throws clause. The
    * RuntimeException return type lets callers write throw in front of the call, so Java sees that
    * the path ends there.
    */
   private static <T extends Throwable> RuntimeException callSiteThrow$(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Uses cell 0 with call type (Object)boolean. The first call links through the seven-argument
    * bootstrap and stores the call site, and later calls reuse it. Chat uses the result to decide
    * whether to return before any account lookup.
    */
   private static boolean testEvent(Object after) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            // After the bootstrap handle come the arguments the bootstrap receives, in order: the
            // lookup, a name, the call type, the int 1 and three strings. site then checks the
            // returned call site's target against the call type at position 2.
            linked = CallSiteLinkage.keep(0,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToBool(), 1,
                        "",
                        "", ""),
                  null);
         } catch (LinkageError error) {
            // A LinkageError while linking is stored instead of escaping. Every later call to
            // testEvent then rethrows it from get() rather than trying to link again.
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact takes its expected type from the static types at the call: an Object
         // argument and a boolean result through the cast. That is exactly the type site has
         // already checked, so the call cannot fail with a type mismatch.
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(after);
      } catch (Throwable thrown) {
         // Anything the target throws is rethrown unchanged, including a LinkageError that get()
         // rethrows from a failed link.
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Finds the static bootstrap method in Listener$1$Logination once and caches its handle in cell
    * 1. Every helper that passes seven bootstrap arguments comes through here on its first call,
    * so a failed lookup here makes each of them fail when it first links.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1,
                  MethodHandles.lookup().findStatic(Listener$1$Logination.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures are turned into LinkageErrors by failure(), so they fit
            // the cell's error field and are rethrown on every later call.
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }
      // Rethrows the stored error when the lookup failed. Otherwise it returns the cached handle.
      return (MethodHandle) linked.get();
   }

   /**
    * Seven Object parameters, one for each argument the helpers pass: lookup, name, call type, an
    * int and three strings. invokeWithArguments boxes the int to fit an Object slot.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
            Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Shared by testEvent, isRegistered, hasNext, isActive, isAuthorized and isBanned. site
    * requires each linked target to have exactly this type.
    */
   private static MethodType typeObjToBool() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   /**
    * Uses cell 2 with type (Object)Connection. Chat casts its result to ProxiedPlayer before using
    * it as a player.
    */
   private static Connection getConnection(Object event) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToConnection(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }
      try {
         return (Connection) ((CallSite) linked.get()).getTarget().invokeExact(event);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * The Connection return type here has to match the cast in getConnection, because invokeExact
    * allows no conversion between the two.
    */
   private static MethodType typeObjToConnection() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(Connection.class, parameters);
   }

   /**
    * Uses cell 3 with type (String)Account. It passes the int 0 where most helpers pass 1. A null
    * result sends Chat straight to the text tests without calling isRegistered.
    */
   private static Account findAccount(String nickname) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeStrToAccount(), 0,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }
      try {
         return (Account) ((CallSite) linked.get()).getTarget().invokeExact(nickname);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * The only call type here with a String parameter and an Account result, used just by
    * findAccount.
    */
   private static MethodType typeStrToAccount() {
      Class[] parameters = new Class[]{String.class};
      return MethodType.methodType(Account.class, parameters);
   }

   /**
    * Uses cell 4 with type (Object)String. Its result is passed directly to findAccount as the
    * lookup name.
    */
   private static String getPlayerName(Object player) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Shared by getPlayerName and by the ten helpers that derive the strings compared in Chat, two
    * helpers for each of the five tests.
    */
   private static MethodType typeObjToString() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Uses cell 5. A true result makes Chat skip every text test for the account and return without
    * cancelling.
    */
   private static boolean isRegistered(Object account) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToBool(), 1,
                        "",
                        "", ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(account);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 6. It is applied to the output of getChatText to form the string for the first
    * comparison.
    */
   private static String normalizeText(Object message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 7. It is the inner call of the first pair and takes the event itself.
    */
   private static String getChatText(Object message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 8 with type (Object, String)boolean. It is the first comparison, and a true result
    * lets the message through untouched.
    */
   private static boolean matchesText(Object message, String validationText) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjStrToBool(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(message, validationText);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Shared by all five comparison helpers. The second parameter is typed String so the reference
    * from an applyKey helper is passed without widening.
    */
   private static MethodType typeObjStrToBool() {
      Class[] parameters = new Class[]{Object.class, String.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   /**
    * Uses cell 9 and links through the three-argument bootstrap from bootstrapHandleSelf instead
    * of the seven-argument one. Its String result is the reference for the first comparison in
    * Chat.
    */
   private static String applyKey1(Object text, int key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            // Only the lookup, a name and the call type are passed, matching the three parameters
            // of selfBootstrapType. The int and the three strings that the seven-argument helpers
            // add are left out here.
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandleSelf(), MethodHandles.lookup(), "", typeObjIntToString()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, null, error);
         }
      }
      try {
         // The key stays a primitive int so the call type is (Object, int)String exactly. Boxing
         // it would make invokeExact reject the call.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 10. It looks up a static method of this class with type (Object, Object,
    * Object)Object and caches the handle for all eight applyKey helpers.
    */
   private static MethodHandle bootstrapHandleSelf() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, MethodHandles.lookup().findStatic(Logination$1.class, "", selfBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Converted in the same way as in bootstrapHandle, so a failed lookup is stored and
            // rethrown on every later call.
            linked = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Three Objects in and one Object out, the same shape as the bootstrapSelf signature.
    */
   private static MethodType selfBootstrapType() {
      Class[] parameters = new Class[]{Object.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Shared by the eight applyKey helpers. Each takes decoded text and an int and returns a
    * String.
    */
   private static MethodType typeObjIntToString() {
      Class[] parameters = new Class[]{Object.class, int.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Uses cell 11. It is applied to the output of getRawText to form the string for the second
    * comparison.
    */
   private static String trimText(Object message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(11,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 12. It is the inner call of the second pair and takes the event.
    */
   private static String getRawText(Object message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(12,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 13. It is the second comparison; a true result ends Chat without cancelling.
    */
   private static boolean equalsText(Object message, String validationText) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(13,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjStrToBool(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(message, validationText);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 14 and the three-argument bootstrap. It produces the reference for equalsText.
    */
   private static String applyKey2(Object text, int key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandleSelf(), MethodHandles.lookup(), "", typeObjIntToString()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 15. It is applied to the output of getCleanText for the third comparison.
    */
   private static String stripText(Object message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(15,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 16. It is the inner call of the third pair and takes the event.
    */
   private static String getCleanText(Object message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(16,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 17. It is the first comparison that must return true for Chat to keep going toward
    * cancelling.
    */
   private static boolean containsText(Object message, String validationText) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(17,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjStrToBool(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(17, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(message, validationText);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 18 and the three-argument bootstrap. It produces the reference for containsText.
    */
   private static String applyKey3(Object text, int key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandleSelf(), MethodHandles.lookup(), "", typeObjIntToString()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 19. It is applied to the output of getEventText for the fourth comparison.
    */
   private static String lowerText(Object message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(19,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 20. It is the inner call of the fourth pair and takes the event.
    */
   private static String getEventText(Object message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(20,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(20, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 21. It must also return true for the event to be cancelled.
    */
   private static boolean endsWithText(Object message, String validationText) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(21,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjStrToBool(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(21, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(message, validationText);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 22 and the three-argument bootstrap. It produces the reference for endsWithText.
    */
   private static String applyKey4(Object text, int key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandleSelf(), MethodHandles.lookup(), "", typeObjIntToString()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(22, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 23. It is applied to the output of getRawInput for the fifth and last comparison.
    */
   private static String readText(Object message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(23,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(23, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 24. It is the inner call of the fifth pair and takes the event.
    */
   private static String getRawInput(Object message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(24,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(24, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 25. It must return false for Chat to cancel the event.
    */
   private static boolean startsWithText(Object message, String validationText) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(25,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjStrToBool(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(25, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(message, validationText);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 26 and the three-argument bootstrap. It produces the reference for startsWithText.
    */
   private static String applyKey5(Object text, int key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandleSelf(), MethodHandles.lookup(), "", typeObjIntToString()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(26, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 27 with type (Object, boolean)void. Chat calls it only once all five tests have
    * come out in the pattern that cancels.
    */
   private static void setCancelled(Object event, boolean cancelled) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(27,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjBoolToVoid(), 1,
                        "",
                        "",
                        ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(27, null, error);
         }
      }
      // The call is a statement with no cast, so the type invokeExact expects has a void return,
      // matching typeObjBoolToVoid.
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(event, cancelled);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * The only call type with a boolean parameter, used just by setCancelled.
    */
   private static MethodType typeObjBoolToVoid() {
      Class[] parameters = new Class[]{Object.class, boolean.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Uses cell 28. It turns the Manager from getManager1 into the Configuration that readInt reads
    * from.
    */
   private static Configuration getConfiguration(Object manager1) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(28,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToConfiguration(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(28, null, error);
         }
      }
      try {
         return (Configuration) ((CallSite) linked.get()).getTarget().invokeExact(manager1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Its Configuration return type matches the cast in getConfiguration exactly.
    */
   private static MethodType typeObjToConfiguration() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(Configuration.class, parameters);
   }

   /**
    * Uses cell 29 and takes no arguments, passing the int 0 to the bootstrap. Its result feeds
    * getConfiguration at the start of each run pass.
    */
   private static Manager getManager1() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(29,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeToManager(), 0,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(29, null, error);
         }
      }
      try {
         return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * An empty parameter list with a Manager result. getManager1, getManager2 and getManager3 share
    * it, but each links its own call site.
    */
   private static MethodType typeToManager() {
      Class[] parameters = new Class[]{};
      return MethodType.methodType(Manager.class, parameters);
   }

   /**
    * Uses cell 30 with type (Object, String)int. The int it returns is the interval that run
    * compares against the elapsed seconds, which are a long.
    */
   private static int readInt(Object cfg, String key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(30,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjStrToInt(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(30, null, error);
         }
      }
      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(cfg, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Its primitive int return lets the (int) cast in readInt match the target without boxing.
    */
   private static MethodType typeObjStrToInt() {
      Class[] parameters = new Class[]{Object.class, String.class};
      return MethodType.methodType(int.class, parameters);
   }

   /**
    * Uses cell 31 and the three-argument bootstrap. It produces the key that readInt looks up.
    */
   private static String applyKey6(Object text, int key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandleSelf(), MethodHandles.lookup(), "", typeObjIntToString()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(31, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 32 with type ()long, and passes the int 0. run boxes the result to Long before
    * handing it to Reflector.setField.
    */
   private static long currentTime() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(32,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeToLong(), 0,
                        "",
                        "",
                        ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(32, null, error);
         }
      }
      try {
         return (long) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Its primitive long return matches the (long) cast in currentTime.
    */
   private static MethodType typeToLong() {
      Class[] parameters = new Class[]{};
      return MethodType.methodType(long.class, parameters);
   }

   /**
    * Uses cell 33. It takes the key set view from keySet and returns the Iterator that run's loop
    * walks.
    */
   private static Iterator iterator(Object keySetView) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(33,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToIterator(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(33, null, error);
         }
      }
      try {
         return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(keySetView);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Its Iterator return matches the cast in the iterator helper.
    */
   private static MethodType typeObjToIterator() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(Iterator.class, parameters);
   }

   /**
    * Uses cell 34. It takes the static map from Reflector and returns a
    * ConcurrentHashMap.KeySetView, which is then handed to the iterator helper.
    */
   private static ConcurrentHashMap.KeySetView keySet(Object loggers) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(34,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToKeySet(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(34, null, error);
         }
      }
      try {
         return (ConcurrentHashMap.KeySetView) ((CallSite) linked.get()).getTarget().invokeExact(loggers);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Its KeySetView return type matches the cast in keySet exactly.
    */
   private static MethodType typeObjToKeySet() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(ConcurrentHashMap.KeySetView.class, parameters);
   }

   /**
    * Uses cell 35. A false result ends the run pass through the return inside the loop.
    */
   private static boolean hasNext(Object it) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(35,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToBool(), 1,
                        "",
                        "", ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(35, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(it);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 36. run casts each result to Account.
    */
   private static Object next(Object it) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(36,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToObject(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(36, null, error);
         }
      }
      try {
         // The (Object) cast, though redundant for Java itself, fixes the return type that
         // invokeExact expects at Object, matching typeObjToObject.
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(it);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Used only by next. Both the parameter and the result are plain Object.
    */
   private static MethodType typeObjToObject() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Uses cell 37. It converts the map value for an account into the long that is subtracted from
    * the stored pass time.
    */
   private static long toLong(Object num) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(37,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToLong(), 1,
                        "",
                        "", ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(37, null, error);
         }
      }
      try {
         return (long) ((CallSite) linked.get()).getTarget().invokeExact(num);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Its long return matches the (long) cast in toLong.
    */
   private static MethodType typeObjToLong() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(long.class, parameters);
   }

   /**
    * Uses cell 38 with type (Object, Object)Object. It takes the map and the account, and run
    * passes the result to toLong.
    */
   private static Object mapGet(Object loggersMap, Object account) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(38,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjObjToObject(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(38, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(loggersMap, account);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Shared by mapGet and mapPut, which both take the map and the account.
    */
   private static MethodType typeObjObjToObject() {
      Class[] parameters = new Class[]{Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Uses cell 39. It is called only for accounts past the interval; a false result leads to the
    * first message.
    */
   private static boolean isActive(Object account) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(39,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToBool(), 1,
                        "",
                        "", ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(39, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(account);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 40. It returns the player who receives the message on the past-interval branch.
    */
   private static ProxiedPlayer getPlayer(Object account) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(40,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToPlayer(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(40, null, error);
         }
      }
      try {
         return (ProxiedPlayer) ((CallSite) linked.get()).getTarget().invokeExact(account);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Shared by getPlayer, getPlayer2 and getPlayer3, each of which links its own call site.
    */
   private static MethodType typeObjToPlayer() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(ProxiedPlayer.class, parameters);
   }

   /**
    * Uses cell 41 and passes the int 0. Its Manager goes to formatMessage.
    */
   private static Manager getManager2() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(41,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeToManager(), 0,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(41, null, error);
         }
      }
      try {
         return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 42 with type (Object, String)void. It sends the text that formatMessage returns.
    */
   private static void sendMessage(Object player, String message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(42,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjStrToVoid(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(42, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(player, message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Shared by sendMessage and sendMessage2.
    */
   private static MethodType typeObjStrToVoid() {
      Class[] parameters = new Class[]{Object.class, String.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Uses cell 43. It combines the Manager from getManager2 with the text from applyKey7.
    */
   private static String formatMessage(Object manager2, String message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(43,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjStrToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(43, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(manager2, message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Shared by formatMessage and formatMessage2. Both take a manager and a String and return a
    * String.
    */
   private static MethodType typeObjStrToString() {
      Class[] parameters = new Class[]{Object.class, String.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Uses cell 44 and the three-argument bootstrap. It produces the text for the message on the
    * past-interval branch.
    */
   private static String applyKey7(Object text, int key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(44, CallSiteLinkage.site(bootstrapHandleSelf(), MethodHandles.lookup(), "", typeObjIntToString()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(44, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 45. It takes only the map and the account, and run ignores the Object it returns.
    */
   private static Object mapPut(Object loggersMap, Object account) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(45,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjObjToObject(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(45, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(loggersMap, account);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 46. A true result lets an account that is still inside the interval pass with
    * nothing done to it.
    */
   private static boolean isAuthorized(Object account) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(46,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToBool(), 1,
                        "",
                        "", ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(46, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(account);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 47. A true result skips both the message and the removal for an account that is
    * still inside the interval.
    */
   private static boolean isBanned(Object account) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(47,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToBool(), 1,
                        "",
                        "", ""), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(47, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(account);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 48. It returns the player who receives the message on the within-interval branch.
    */
   private static ProxiedPlayer getPlayer2(Object account) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(48,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToPlayer(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(48, null, error);
         }
      }
      try {
         return (ProxiedPlayer) ((CallSite) linked.get()).getTarget().invokeExact(account);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 49 and passes the int 0. Its Manager goes to formatMessage2.
    */
   private static Manager getManager3() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(49,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeToManager(), 0,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(49, null, error);
         }
      }
      try {
         return (Manager) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 50. It sends the second message before removePlayer is called for the same account.
    */
   private static void sendMessage2(Object player, String message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(50,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjStrToVoid(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(50, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(player, message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 51. It combines the Manager from getManager3 with the text from applyKey8.
    */
   private static String formatMessage2(Object manager3, String message) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(51,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjStrToString(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(51, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(manager3, message);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 52 and the three-argument bootstrap. It produces the text for the message on the
    * within-interval branch.
    */
   private static String applyKey8(Object text, int key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(52, CallSiteLinkage.site(bootstrapHandleSelf(), MethodHandles.lookup(), "", typeObjIntToString()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(52, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 53 and passes the int 0. It is the only helper whose parameter is typed
    * ProxiedPlayer rather than Object, so the call type matches typePlayerToVoid exactly.
    */
   private static void removePlayer(ProxiedPlayer player) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(53,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typePlayerToVoid(), 0,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(53, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * The only call type with a ProxiedPlayer parameter, used just by removePlayer.
    */
   private static MethodType typePlayerToVoid() {
      Class[] parameters = new Class[]{ProxiedPlayer.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Uses cell 54, the highest slot in use, which is why the table has 55 slots. It supplies the
    * player for removePlayer.
    */
   private static ProxiedPlayer getPlayer3(Object account) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(54,
                  CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeObjToPlayer(), 1,
                        "",
                        "",
                        ""),
                  null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(54, null, error);
         }
      }
      try {
         return (ProxiedPlayer) ((CallSite) linked.get()).getTarget().invokeExact(account);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Holds one linking outcome per slot: either a value or the LinkageError raised while producing
    * it. The value is a CallSite in most slots and a MethodHandle in slots 1 and 10. A slot is
    * written at most once, so after the first store every thread sees the same outcome.
    */
   private static final class CallSiteLinkage {
      /**
       * Size 55 covers indices 0 through 54. A new helper needs an index that no other helper uses
       * and that is below the size, or the array must be made larger.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(55);
      /**
       * In every instance created in this file, exactly one of value and error is set. keep is
       * called either with a linked result and null, or with null and a caught error.
       */
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only while the slot is still null, so when two threads link the same
       * slot at once, the first store wins and both get that stored instance back. For example, if
       * thread A stores a CallSite in slot 7 while thread B's link fails, B's keep returns A's
       * entry and B carries on normally, and B's error is dropped.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows the stored error on every call, so a slot that failed once is never linked again
       * while the class stays loaded.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap with the given arguments, where arguments[0] is the lookup, arguments[1]
       * the name and arguments[2] the expected MethodType. A result that is not a CallSite, or
       * whose target type differs from that MethodType, is rejected.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors, LinkageErrors included, pass through untouched so the helpers can catch and
            // store them. Every other throwable becomes a BootstrapMethodError, which is itself a
            // LinkageError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts a bootstrap only if it takes at least two parameters with a Lookup first. It then
       * calls the bootstrap and passes the result through an identity handle for the class in
       * arguments[2]; invoke's conversion casts the result to that class, or unboxes it when the
       * class is primitive. Failures follow the same rule as site: Errors pass through, anything
       * else is wrapped.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective exception into a LinkageError. A cause that is already a LinkageError
       * is returned as it is. Otherwise IllegalAccessException becomes IllegalAccessError,
       * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
       * NoSuchFieldError, and any other kind becomes IncompatibleClassChangeError, each keeping
       * the message.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         } else {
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

            // The new error's cause is the original exception's own cause when there is one, and
            // the exception itself otherwise, so the chain still leads back to the failed lookup.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * The same unchecked rethrow as callSiteThrow$. Each helper uses it so that the Throwable
       * declared by invokeExact needs no throws clause.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
