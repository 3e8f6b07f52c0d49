/*
 * Keeps one static int array per custom widget, each a fixed list of generated R.attr ids set once
 * when the class loads. The widgets read values back by array position, so the position of an id
 * is part of its meaning. A private constructor leaves the arrays as the only thing the class
 * offers.
 */
package widgetres;

import com.pelnetec.talnenia.R;

/**
 * Attribute arrays that the lib widgets pass to obtainStyledAttributes. Each widget reads the
 * values back by index, so every array lists its attributes in that index order (see the comments
 * in res/values/attrs.xml).
 */
public final class StyleableAttrs {
  /**
   * Private and empty, so the class is never instantiated and only its static arrays are used.
   */
  private StyleableAttrs() {}

  /**
   * Sixteen entries, so the valid read indexes run from 0 to 15. The order is neither alphabetical
   * nor grouped, and inserting an attribute anywhere but the end moves the index of every entry
   * after it.
   */
  public static final int[] customRecyclerView = {
      R.attr.crv_padding_bottom, R.attr.crv_padding_left, R.attr.crv_padding_top, R.attr.crv_padding_right,
      R.attr.crv_margin_top, R.attr.crv_flex_direction, R.attr.crv_flex_wrap, R.attr.crv_wrap_height,
      R.attr.crv_decoration_type, R.attr.crv_separator_color, R.attr.crv_item_space, R.attr.crv_margin_left,
      R.attr.crv_layout_style, R.attr.crv_max_height, R.attr.crv_span_count, R.attr.crv_margin_right};

  /**
   * Nine entries, indexes 0 to 8, with corner_radius_y placed before corner_radius_x.
   */
  public static final int[] adaptiveImageView = {
      R.attr.aiv_ratio, R.attr.aiv_resize_mode, R.attr.aiv_mask_color, R.attr.aiv_max_height,
      R.attr.aiv_max_width, R.attr.aiv_min_height, R.attr.aiv_min_width, R.attr.aiv_corner_radius_y,
      R.attr.aiv_corner_radius_x};

  public static final int[] dotImageView = {
      R.attr.div_dot_color, R.attr.div_dot_margins, R.attr.div_margin_bottom, R.attr.div_margin_left,
      R.attr.div_margin_right, R.attr.div_margin_top, R.attr.div_dot_position, R.attr.div_dot_size,
      R.attr.div_show_dot};

  public static final int[] tabLinearLayout = {
      R.attr.tab_indicator_color, R.attr.tab_indicator_thickness, R.attr.tab_indicator_bottom_offset,
      R.attr.tab_current_position, R.attr.tab_indicator_width};

  public static final int[] DotView = {R.attr.dot_view_color, R.attr.dot_view_radius};

  /**
   * Fourteen entries: the left-side attributes take indexes 0 to 6 and the right-side ones 7 to 13
   * in the same order. Each right index is therefore its left index plus 7; for example
   * side_left_text is 4 and side_right_text is 11.
   */
  public static final int[] groupSideAlignLayout = {
      R.attr.side_left_ellipsize, R.attr.side_left_align, R.attr.side_left_max_width,
      R.attr.side_left_single_line, R.attr.side_left_text, R.attr.side_left_text_color,
      R.attr.side_left_text_size, R.attr.side_right_ellipsize, R.attr.side_right_align,
      R.attr.side_right_max_width, R.attr.side_right_single_line, R.attr.side_right_text,
      R.attr.side_right_text_color, R.attr.side_right_text_size};

  /**
   * Six entries, indexes 0 to 5.
   */
  public static final int[] loadingLayoutAttrs = {
      R.attr.loading_text_margin, R.attr.loading_text, R.attr.loading_progress_height,
      R.attr.loading_progress_width, R.attr.loading_text_color, R.attr.loading_text_size};
}
