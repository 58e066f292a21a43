package io.github.inflationx.viewpump;

/**
 * Resource IDs used by ViewPump to tag views.
 */
public final class R {

  public static final class id {
    private id() {
    }

    /** The layout ID passed along when applying ViewPump.  */
    public static final int viewpump_layout_res;

    /** The tag used to pass ViewPump Layout.  */
    public static final int viewpump_tag_id = 2131298093;

    static {
      viewpump_layout_res = 2131298092;
    }
  }
}
