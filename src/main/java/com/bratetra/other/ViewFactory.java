/*
 * Builds styled TextViews for the offer wall screens, each through a TextViewBuilder on
 * DianJinPlatform.sContext, which must be set before any call. createView maps a ViewType to one
 * of the builder methods. Those methods differ only in text size, color, line and ellipsis
 * settings and layout parameters. The title path also fills backgroundNames, a map from style to
 * image name, on first use.
 */
package com.bratetra.other;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetra.DianJinPlatform;

import java.util.HashMap;

public class ViewFactory {

  /**
   * Kinds of text view that createView can produce.
   */
  public static enum ViewType {
    TITLE, OFFERWALL_ITEM_APPNAME, REMAIN_FILE_SIZE, APPSUMMARY, DETAIL_MODULE_TITLE
  }

  private static HashMap<DianJinPlatform.OfferWallStyle, String> backgroundNames = new HashMap<DianJinPlatform.OfferWallStyle, String>();

  /**
   * Every current constant has a case, so null comes back only for a constant added to ViewType
   * without a matching case here.
   */
  public static TextView createView(ViewType viewType) {
    TextView view = null;
    switch (viewType) {
    case TITLE:
      view = createTitleView();
      break;
    case OFFERWALL_ITEM_APPNAME:
      view = createAppNameView();
      break;
    case REMAIN_FILE_SIZE:
      view = createFileSizeView();
      break;
    case APPSUMMARY:
      view = createSummaryView();
      break;
    case DETAIL_MODULE_TITLE:
      view = createDetailTitleView();
      break;
    }
    return view;
  }

  public static TextView createTitleView() {
    // Filled lazily on the first title view and kept in the static map afterwards.
    if (backgroundNames.isEmpty()) {
      initBackgroundNames();
    }
    TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
    // Converts 45 dp to pixels using the display density, e.g. 90 px at density 2.0; the 6 dp top
    // margin below becomes 12 px the same way.
    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, DianJinPlatform.sContext
        .getResources().getDisplayMetrics());
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, DianJinPlatform.sContext
        .getResources().getDisplayMetrics());
    params.topMargin = top;

    builder.textSize(18f);
    builder.textColor(Color.WHITE);
    builder.gravity(Gravity.CENTER);
    builder.layoutParams(params);
    return builder.getTextView();
  }

  public static TextView createAppNameView() {
    // A fixed width and height keep long app names on one line, cut with an ellipsis at the end.
    int widthInDp = DensityUtils.dipToPx(DianJinPlatform.sContext, 167f);
    int heightInDp = DensityUtils.dipToPx(DianJinPlatform.sContext, 20f);
    int leftMarginInDp = DensityUtils.dipToPx(DianJinPlatform.sContext, 6.67f);
    int topMarginInDp = DensityUtils.dipToPx(DianJinPlatform.sContext, 5f);
    int rightMarginInDp = DensityUtils.dipToPx(DianJinPlatform.sContext, 1.34f);
    int bottomMarginInDp = DensityUtils.dipToPx(DianJinPlatform.sContext, 1.34f);
    // Wrapping a plain ViewGroup.LayoutParams starts the RelativeLayout params with just the given
    // width and height and no rules.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(widthInDp,
        heightInDp));
    params.setMargins(leftMarginInDp, topMarginInDp, rightMarginInDp, bottomMarginInDp);
    TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
    builder.singleLine().textSize(16f).textColor(Color.BLACK).ellipsize(TextUtils.TruncateAt.END)
        .layoutParams(params);
    return builder.getTextView();
  }

  public static TextView createFileSizeView() {
    TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
    // No layout params are set, so the parent's defaults apply when the view is added.
    builder.singleLine().textSize(11f).textColor(Color.rgb(140, 139, 139));
    return builder.getTextView();
  }

  /**
   * Maps each of four offer wall styles to a navigation bar image name; styles not listed have no
   * entry.
   */
  private static void initBackgroundNames() {
    backgroundNames.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_navbar_blue.png");
    backgroundNames.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_navbar_brown.png");
    backgroundNames.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_navbar_orange.png");
    backgroundNames.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_navbar_pink.png");
  }

  public static TextView createSummaryView() {
    TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
    // Same gray as the file-size view, but not forced onto a single line.
    builder.textSize(11f).textColor(Color.rgb(140, 139, 139)).ellipsize(TextUtils.TruncateAt.END);
    return builder.getTextView();
  }

  private static TextView createDetailTitleView() {
    TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
    builder.textColor(Color.BLACK);
    builder.textSize(18f);
    // Wrap-content on both axes, so the title sizes itself to its text.
    builder.layoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    return builder.getTextView();
  }

}
