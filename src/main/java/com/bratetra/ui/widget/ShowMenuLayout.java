/*
 * Wraps a blue menu button from ButtonFactory in a RelativeLayout, with a small round badge pinned
 * to the top-right corner. A tap on the button is forwarded as a click on the whole layout, so
 * callers attach one listener to this view. The badge starts hidden and is driven through
 * showBadge, hideBadge and setText.
 */
package com.bratetra.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetra.DianJinPlatform;
import com.bratetra.other.BannerDrawables;
import com.bratetra.other.ButtonFactory;
import com.bratetra.other.DensityUtils;

public class ShowMenuLayout extends RelativeLayout {
	private TextView badgeView;

	public ShowMenuLayout(Context context) {
		super(context);

		// Init layout.
		setGravity(Gravity.TOP);
		setClickable(true);

		Button showmenuButton = createButton();
		addView(showmenuButton);

		// Added after the button so it draws on top of it.
		badgeView = createBadge();
		addView(badgeView);
	}

	/**
	 * 显示角标.
	 */
	public void showBadge() {
		badgeView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏角标.
	 */
	public void hideBadge() {
		badgeView.setVisibility(View.GONE);
	}

	/**
	 * Changes only the text; a hidden badge stays hidden until showBadge is called.
	 */
	public void setText(String message) {
		badgeView.setText(message);
	}

	private TextView createBadge() {
		TextView badgeView = new TextView(getContext());
		// A 20 dp square aligned to the right and top edges with a 2 dp top margin.
		LayoutParams layoutParams = new LayoutParams(DensityUtils.dip2px(getContext(), 20), DensityUtils.dip2px(getContext(), 20));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.topMargin = DensityUtils.dip2px(getContext(), 2);
		badgeView.setLayoutParams(layoutParams);
		badgeView.setTextColor(Color.WHITE);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setTextSize(12);
		badgeView.setBackgroundDrawable(BannerDrawables.getDrawable(getContext(), "dianjin_little_point.png"));
		badgeView.setVisibility(View.GONE);
		return badgeView;
	}

	private Button createButton() {
		Button v = ButtonFactory.createButton(ButtonFactory.ButtonType.MENU, DianJinPlatform.OfferWallStyle.BLUE);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-dispatches the tap as a click on the enclosing layout, so the listener set on
				// ShowMenuLayout fires.
				ShowMenuLayout.this.performClick();
			}
		});
		return v;
	}
}
