package kotlinx.coroutines;

/**
 * Both overloads pass every argument unchanged to h.a, including the defaults mask and marker.
 */
public final class g {
   public static final bf a(ag receiver, b.c.g context, ai start,
         b.f.a.m<? super ag, ? super b.c.d<? super b.v>, ? extends Object> block) {
      return h.a(receiver, context, start, block);
   }

   // Default-argument variant; the mask selects which arguments take their defaults.
   public static bf a(ag receiver, b.c.g context, ai start, b.f.a.m block, int defaultsMask, Object marker) {
      return h.a(receiver, context, start, block, defaultsMask, marker);
   }
}
