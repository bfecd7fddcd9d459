/*
 * Vertical list made of a module title followed by one row per reward item of a MoreRewardBean.
 * Each row shows the bean's shared award icon, displayed through ImageLoader with a default image
 * name, next to a grey line of text.
 */
package com.bratetra.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetra.other.DensityUtils;
import com.bratetra.other.ImageLoader;
import com.bratetra.other.ListItem;
import com.bratetra.other.MoreRewardBean;
import com.bratetra.other.ViewFactory;

public class DetailMoreRewardView extends LinearLayout {

	public DetailMoreRewardView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setMoreRewardBean(MoreRewardBean moreRewardBean) {
		// Nothing is removed first, so a second call appends another title and another set of rows
		// below the first.
		addView(createTitleView());
		for (ListItem item : moreRewardBean.rewardItems) {
			// Every row uses the same awardIcon; the text is the item's title followed directly by
			// its versionCode and downloadUrl, with no separator.
			addView(createRewardRow(moreRewardBean.awardIcon, item.title.concat(item.versionCode + item.downloadUrl)));
		}
	}

	private LinearLayout createRewardRow(String imgUrl, String description) {
		LinearLayout result = new LinearLayout(getContext());
		result.setOrientation(HORIZONTAL);
		result.setClickable(true);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 5 dp above and below each row puts 10 dp between neighbouring rows.
		layoutParams.topMargin = DensityUtils.dipToPx(getContext(), 5.0F);
		layoutParams.bottomMargin = layoutParams.topMargin;
		result.setLayoutParams(layoutParams);
		ImageView icon = createRewardIcon();
		result.addView(icon);
		ImageLoader.getInstance(getContext(), "dianjin_default_img.png").display(imgUrl, icon);
		TextView descriptionView = createRewardText();
		descriptionView.setText(description);
		result.addView(descriptionView);
		return result;

	}

	private ImageView createRewardIcon() {
		ImageView result = new ImageView(getContext());
		// The icon is 20 by 23 dp, 10 dp from the left edge, and the text then starts 15 dp after
		// it.
		LayoutParams layoutParams = new LayoutParams(DensityUtils.dipToPx(getContext(), 20.0F), DensityUtils.dipToPx(getContext(), 23.0F));
		layoutParams.leftMargin = DensityUtils.dipToPx(getContext(), 10.0F);
		result.setLayoutParams(layoutParams);
		return result;
	}

	private TextView createTitleView() {
		// The title view comes from ViewFactory without this view's context being passed.
		TextView result = ViewFactory.createView(ViewFactory.ViewType.DETAIL_MODULE_TITLE);
		result.setText("更多奖励");
		return result;
	}

	private TextView createRewardText() {
		TextView result = new TextView(getContext());
		result.setTextSize(15);
		result.setTextColor(Color.parseColor("#969696"));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.leftMargin = DensityUtils.dipToPx(getContext(), 15.0F);
		result.setLayoutParams(layoutParams);
		return result;
	}

}
