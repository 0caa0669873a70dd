package androidx.cardview;

/**
 * Wrapper class for accessing resources that exist in APK at compile time.
 */
public final class R {
  private R() {
  }
  public static final class attr {
    private attr() {
    }

    public static final int cardBackgroundColor = 0x7f030084;
    public static final int cardCornerRadius = 0x7f030085;
    public static final int cardElevation = 0x7f030086;
    public static final int cardMaxElevation = 0x7f030088;
    public static final int cardPreventCornerOverlap = 0x7f030089;
    public static final int cardUseCompatPadding = 0x7f03008a;
    public static final int cardViewStyle = 0x7f03008b;
    public static final int contentPadding = 0x7f030112;
    public static final int contentPaddingBottom = 0x7f030113;
    public static final int contentPaddingLeft = 0x7f030115;
    public static final int contentPaddingRight = 0x7f030116;
    public static final int contentPaddingTop = 0x7f030118;
  }

  public static final class color {
    private color() {
    }

    public static final int cardview_dark_background = 0x7f05002c;
    public static final int cardview_light_background = 0x7f05002d;
    public static final int cardview_shadow_end_color = 0x7f05002e;
    public static final int cardview_shadow_start_color = 0x7f05002f;
  }

  public static final class dimen {
    private dimen() {
    }

    public static final int cardview_compat_inset_shadow = 0x7f060054;
    public static final int cardview_default_elevation = 0x7f060055;
    public static final int cardview_default_radius = 0x7f060056;
  }

  public static final class style {
    private style() {
    }

    public static final int Base_CardView = 0x7f0f000d;
    public static final int CardView = 0x7f0f0111;
    public static final int CardView_Dark = 0x7f0f0112;
    public static final int CardView_Light = 0x7f0f0113;
  }

  public static final class styleable {
    private styleable() {
    }

    /** <p>This symbol is the offset where the {@link android.R.attr#minWidth}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name android:minWidth
    */
    public static final int CardView_android_minWidth = 0;
    /** <p>This symbol is the offset where the {@link android.R.attr#minHeight}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name android:minHeight
    */
    public static final int CardView_android_minHeight = 1;
    /** <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name androidx.cardview.R:cardBackgroundColor
    */
    public static final int CardView_cardBackgroundColor = 2;
    /** <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name androidx.cardview.R:cardCornerRadius
    */
    public static final int CardView_cardCornerRadius = 3;
    /** <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name androidx.cardview.R:cardElevation
    */
    public static final int CardView_cardElevation = 4;
    /** <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name androidx.cardview.R:cardMaxElevation
    */
    public static final int CardView_cardMaxElevation = 5;
    /** <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name androidx.cardview.R:cardPreventCornerOverlap
    */
    public static final int CardView_cardPreventCornerOverlap = 6;
    /** <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name androidx.cardview.R:cardUseCompatPadding
    */
    public static final int CardView_cardUseCompatPadding = 7;
    /** <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name androidx.cardview.R:contentPadding
    */
    public static final int CardView_contentPadding = 8;
    /** <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name androidx.cardview.R:contentPaddingBottom
    */
    public static final int CardView_contentPaddingBottom = 9;
    /** <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name androidx.cardview.R:contentPaddingLeft
    */
    public static final int CardView_contentPaddingLeft = 10;
    /** <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name androidx.cardview.R:contentPaddingRight
    */
    public static final int CardView_contentPaddingRight = 11;
    /** <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
      attribute's value can be found in the {@link #CardView} array.
      
      @attr name androidx.cardview.R:contentPaddingTop
    */
    public static final int CardView_contentPaddingTop = 12;
    /** <p>Attributes that can be used with a CardView.
       @see #CardView_android_minWidth
       @see #CardView_android_minHeight
       @see #CardView_cardBackgroundColor
       @see #CardView_cardCornerRadius
       @see #CardView_cardElevation
       @see #CardView_cardMaxElevation
       @see #CardView_cardPreventCornerOverlap
       @see #CardView_cardUseCompatPadding
       @see #CardView_contentPadding
       @see #CardView_contentPaddingBottom
       @see #CardView_contentPaddingLeft
       @see #CardView_contentPaddingRight
       @see #CardView_contentPaddingTop
     */
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f030084, 0x7f030085,
      0x7f030086, 0x7f030088, 0x7f030089, 0x7f03008a,
      0x7f030112, 0x7f030113, 0x7f030115, 0x7f030116,
      0x7f030118
    };
  }
}
