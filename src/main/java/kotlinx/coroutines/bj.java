package kotlinx.coroutines;

public final class bj {
   /**
    * Forwards straight to bk.a; this class adds no logic of its own.
    */
   public static final s a(bf receiver) {
      return bk.a(receiver);
   }

   // Default-argument variant; the mask selects which arguments take their defaults.
   public static s a(bf receiver, int defaultsMask, Object marker) {
      return bk.a(receiver, defaultsMask, marker);
   }
}
