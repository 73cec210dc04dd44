/*
 * Holds three constant integer identifiers, each assigned once when the class initializes.
 */
package androidx.fragment;

public final class R$id {
   public static final int fragment_container_view_tag;
   public static final int special_effects_controller_view_tag;
   public static final int visible_removing_fragment_view_tag;

   /**
    * Private so the class is never instantiated and only its static fields are used.
    */
   private R$id() {
   }

   static {
      fragment_container_view_tag = 2131296715;
      special_effects_controller_view_tag = 2131297130;
      visible_removing_fragment_view_tag = 2131297356;
   }
}
