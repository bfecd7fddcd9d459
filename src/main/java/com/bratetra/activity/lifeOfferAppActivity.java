/*
 * Shows a two-tab list of game and software apps in a ViewPager, under a header bar with back,
 * title and menu buttons, plus a side menu that is revealed by sliding the content left. onCreate
 * reads the orientation, default tab type and style from intent extras, then builds the two
 * AppListController pages and the view tree. Opening and closing the menu first translate
 * contentContainer by the menu's width; the animation listeners then turn that shift into layout
 * margins through showMenu or hideMenu, and the menuShown and animating flags guard against
 * re-entry. onResume registers download receivers and refreshes the lists, the pull-refresh state
 * and the badge; onPause unregisters by tag.
 */
package com.bratetra.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetra.DianJinPlatform;
import com.bratetra.activity.pager.ViewPagerTitleIndicator;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.listener.OfferWallStateListener;
import com.bratetra.other.AppConfig;
import com.bratetra.other.AppListController;
import com.bratetra.other.BannerDrawables;
import com.bratetra.other.ButtonFactory;
import com.bratetra.other.DeviceInfo;
import com.bratetra.other.DensityUtils;
import com.bratetra.other.DianJinAgent;
import com.bratetra.other.DownloadListDataManager;
import com.bratetra.other.DownloadStarter;
import com.bratetra.other.DownloadTaskRegistry;
import com.bratetra.other.HideMenuTask;
import com.bratetra.other.Logger;
import com.bratetra.other.OfferWallTheme;
import com.bratetra.other.TabPageChangeListener;
import com.bratetra.other.ViewPagerAdapter;
import com.bratetra.ui.widget.MenuView;
import com.bratetra.ui.widget.ShowMenuLayout;

public class lifeOfferAppActivity extends BaseActivity implements
        ViewPagerTitleIndicator.OnItemClickListener, AppListController.LoadListener {
    /**
     * Static, so it is set before the activity starts and shared by all instances; onCreate
     * reports START, and onDestroy reports DESTROY and then clears it, so a later offer wall gets
     * no events unless the listener is set again.
     */
    private static OfferWallStateListener offerWallStateListener;

    private FrameLayout contentContainer;
    private ShowMenuLayout showMenuLayout;
    private MenuView menuView;
    private boolean menuShown = false;// 侧边菜单是否打开
    /**
     * Transparent overlay on top of the content, visible only while the menu is open; a tap on it
     * starts the close animation.
     */
    private View maskView;
    /**
     * Set true by both animation listeners when a slide starts, and reset to false only in
     * showMenu or hideMenu; the tap and back-key handlers check it so a second slide never starts
     * mid-animation.
     */
    private boolean animating = false;

    private ViewPager viewPager;

    /**
     * Placeholder until onCreate replaces it through setStyle with the "style" extra.
     */
    private DianJinPlatform.OfferWallStyle offerWallStyle = DianJinPlatform.OfferWallStyle
            .values()[0];

    private AppListController gamePage;
    private AppListController appPage;

    /**
     * Decides which list is tab 0; onCreate overwrites it from the "defaultAppType" extra.
     */
    private DianJinPlatform.DefaultAppType defaultAppType = DianJinPlatform.DefaultAppType.APPLICATION;

    /**
     * Raw "oriention" extra: -1 when absent (no orientation is requested), 0 landscape, 1
     * portrait, anything else sensor; it is also handed to both pages and forwarded to the
     * download manager screen.
     */
    private int orientation;

    // 菜单显示、打开动画的持续时间
    private int animationDuration = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("OfferActivity", "lifeOfferAppActivity的onCreate方法");

        // Filled only when still null, and with the application context, which outlives this
        // activity.
        if (DianJinPlatform.sContext == null) {
            DianJinPlatform.sContext = getApplicationContext();
            Logger.debug("OfferActivity", "DianJinPlatform.sContext ="
                    + DianJinPlatform.sContext);
        }
        Intent intent = getIntent();
        // The same "oriention" key is written when the menu starts lifeDownloadManagerActivity, so
        // both screens share the value.
        orientation = intent.getIntExtra("oriention", -1);
        if (orientation != -1) {
            setScreenOrientation(orientation);
        }

        // Used as an index into DefaultAppType.values(); an index outside the enum throws
        // ArrayIndexOutOfBoundsException.
        int appTypeIndex = intent.getIntExtra("defaultAppType", 0);
        this.defaultAppType = DianJinPlatform.DefaultAppType.values()[appTypeIndex];
        // Order matters: the style must be set before initLayout builds the header and tab
        // indicator, and createPages must run first because setupTabBar uses viewPager and both
        // page controllers.
        setStyle(intent.getIntExtra("style", 0));
        createPages();
        initLayout();
        if (offerWallStateListener != null) {
            offerWallStateListener.onOfferWallState(DianJinPlatform.DIANJIN_OFFERWALL_START);
        }
    }

    /**
     * Replaces any earlier listener; only one is held for all instances.
     */
    public static void setOfferWallStateListener(OfferWallStateListener listener) {
        offerWallStateListener = listener;

    }

    @Override
    protected void onPause() {
        // Removes every view registered under this class's simple name, the tag onResume uses for
        // showMenuLayout.
        DownloadReceiver.getInstance()
                .unregisterViewsByTag(lifeOfferAppActivity.class.getSimpleName());
        DianJinAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug("OfferActivity", "lifeOfferAppActivity的onResume方法");
        super.onResume();
        // Runs before the pages' onDataChanged calls below, so those calls see the refreshed
        // install states.
        DownloadTaskRegistry.refreshAllInstallStates(this);

        // Receivers are registered again on every resume, since onPause unregisters views by tag.
        appPage.registerDownloadReceiver();
        gamePage.registerDownloadReceiver();

        appPage.onDataChanged();
        gamePage.onDataChanged();

        // 刷新侧边菜单
        menuView.registerBadges();

        // Registered under the class's simple name so onPause can remove it by that same tag.
        DownloadReceiver.getInstance().registerView(showMenuLayout, null,
                this.getClass().getSimpleName());

        // 列表为空或正在下载时禁止下拉刷新
        if (DownloadTaskRegistry.getTaskList(DianJinPlatform.REQUEST_SOFTWARE).size() == 0) {
            appPage.getListView().setPullRefreshEnable(false);
        } else {
            // With tasks present, pull refresh follows the shared download flag: if
            // DownloadStarter.downloading is true, refresh is disabled.
            appPage.getListView().setPullRefreshEnable(
                    !DownloadStarter.downloading);
        }
        if (DownloadTaskRegistry.getTaskList(DianJinPlatform.REQUEST_GAME).size() == 0) {
            gamePage.getListView().setPullRefreshEnable(false);
        } else {
            gamePage.getListView().setPullRefreshEnable(
                    !DownloadStarter.downloading);
        }

        // 设置菜单上标
        if (DownloadListDataManager.getInstance().downloadNotFinishAppNum == 0) {
            showMenuLayout.hideBadge();
        } else {
            showMenuLayout.showBadge();
            // The badge shows the count itself, for example 3 unfinished downloads display as "3".
            showMenuLayout
                    .setText(String
                            .valueOf(DownloadListDataManager.getInstance().downloadNotFinishAppNum));
        }
        DianJinAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 若按下的是后退键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the menu is open but a slide is still running, the else branch runs and the
            // activity finishes instead of closing the menu.
            if (menuShown && !animating) {
                // 若侧边菜单已经打开，先关闭菜单，且不关闭应用推荐界面
                contentContainer.startAnimation(createCloseMenuAnimation());
                return true;
            } else {// 否则处理后退键的动作，关闭应用推荐界面
                finish();
            }
        }

        // Reached for every key except a back press that closes the menu, including after finish()
        // was called.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Reports DESTROY once and then drops the static reference.
        if (offerWallStateListener != null) {
            offerWallStateListener.onOfferWallState(DianJinPlatform.DIANJIN_OFFERWALL_DESTROY);
            offerWallStateListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(int index, String title) {
        // A tab title tap scrolls the pager to that page with animation; index matches the page
        // array order.
        viewPager.setCurrentItem(index, true);
    }

    /**
     * @return the offerWallStyle
     */
    public DianJinPlatform.OfferWallStyle getOfferWallStyle() {
        return offerWallStyle;
    }

    /**
     * Picks the navbar image named by the theme that belongs to the given style.
     */
    private Drawable getTitleBarBackground(DianJinPlatform.OfferWallStyle style) {
        return BannerDrawables.getDrawable(this,
                BannerDrawables.getTheme(style).getNavbarImage());
    }

    /**
     * Menu is added to the root before the content, so the full-size content draws over it and the
     * menu shows only where the content has moved left; inside the content, the mask is added last
     * so it lies above the header and the pager.
     */
    private void initLayout() {
        RelativeLayout rootLayout = createRootLayout();
        menuView = createMenuView();
        rootLayout.addView(menuView);

        contentContainer = createContentLayout();

        LinearLayout headerContainer = createHeaderContainer();
        LinearLayout tabBar = createTabBar();

        setupTabBar(tabBar);

        headerContainer.addView(tabBar);
        headerContainer.addView(viewPager);

        contentContainer.addView(headerContainer);
        maskView = createMaskView();
        maskView.setVisibility(View.GONE);
        contentContainer.addView(maskView);
        rootLayout.addView(contentContainer);

        setContentView(rootLayout);
    }

    private RelativeLayout createRootLayout() {
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    private FrameLayout createContentLayout() {
        FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * Width is 70% of the first entry of DeviceInfo.getScreenSize, truncated to int, for example
     * 720 gives 504 px; the menu is pinned to the right edge, where the shifted content uncovers
     * it.
     */
    private MenuView createMenuView() {
        MenuView menuView = new MenuView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (DeviceInfo.getScreenSize(this)[0].intValue() * 0.7),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        Logger.debug("OfferActivity",
                "DeviceParamsUtils.getScreenSize(this)[0] * 0.6="
                        + DeviceInfo.getScreenSize(this)[0].intValue() * 0.6);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuView.setLayoutParams(params);
        menuView.setOnItemClick(new MenuView.OnItemClickListener() {

            @Override
            public void onItemClick(int group, int position) {
                // Item taps are ignored unless the menu is fully open.
                if (isMenuShown(lifeOfferAppActivity.this)) {
                    // In group 0, position 0 opens the market screen and position 1 opens download
                    // management; both pass the style ordinal, but only the download screen also
                    // gets the orientation.
                    if (group == 0) {
                        if (position == 0) {// 应用市场选项
                            Intent marketIntent = new Intent(
                                    lifeOfferAppActivity.this,
                                    lifeMarketActivity.class);
                            marketIntent.putExtra("style",
                                    getStyleOf(lifeOfferAppActivity.this)
                                            .ordinal());
                            startActivity(marketIntent);
                        } else if (position == 1) {// 下载管理选项
                            Intent downloadIntent = new Intent(
                                    lifeOfferAppActivity.this,
                                    lifeDownloadManagerActivity.class);
                            downloadIntent.putExtra("style",
                                    getStyleOf(lifeOfferAppActivity.this)
                                            .ordinal());
                            downloadIntent.putExtra("oriention",
                                    getOrientationOf(lifeOfferAppActivity.this));
                            startActivity(downloadIntent);
                        }
                        // Posted for any group-0 tap, including positions other than 0 and 1, so
                        // HideMenuTask runs 500 ms after the new screen is started.
                        new Handler().postDelayed(new HideMenuTask(
                                lifeOfferAppActivity.this), 500);
                    }
                }
            }
        });
        return menuView;
    }

    /**
     * Both controllers get the same orientation and report their load results back to this
     * activity through onLoadSuccess and onLoadFailure.
     */
    private void createPages() {
        viewPager = new ViewPager(this);

        gamePage = new AppListController(this, DianJinPlatform.REQUEST_GAME, orientation);
        gamePage.setListener(this);

        appPage = new AppListController(this, DianJinPlatform.REQUEST_SOFTWARE, orientation);
        appPage.setListener(this);
    }

    private View createMaskView() {
        View view = new View(this);
        int maskId = 1000000;
        view.setId(maskId);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Transparent, so the shifted content stays visible while the mask catches taps on it.
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a slide does nothing.
                if (!isAnimatingOf(lifeOfferAppActivity.this)) {
                    contentContainer
                            .startAnimation(createCloseMenuAnimationOf(lifeOfferAppActivity.this));
                }
            }
        });
        return view;
    }

    private LinearLayout createHeaderContainer() {
        LinearLayout headerContainer = new LinearLayout(this);
        headerContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.addView(createHeaderLayout());
        headerContainer.setBackgroundColor(Color.BLACK);
        return headerContainer;
    }

    /**
     * Tab bar height is fixed at 30 dp, converted to pixels for the current density.
     */
    private LinearLayout createTabBar() {
        LinearLayout tabBar = new LinearLayout(this);
        tabBar.setGravity(Gravity.CENTER);
        tabBar.setBackgroundDrawable(BannerDrawables
                .getDrawable(this, "dianjin_tab_bar_bg.png"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(this, 30));
        tabBar.setLayoutParams(params);
        return tabBar;
    }

    /**
     * Order of setup: indicator, page-change listener, adapter, then the indicator is tied to the
     * pager; onPageSelected(0) is called by hand because no page-change event is delivered for the
     * initial page, so the first tab highlight would stay unset.
     */
    private void setupTabBar(LinearLayout tabBar) {
        ViewPagerTitleIndicator titleIndicator = createTitleIndicator();

        TabPageChangeListener pageChangeListener = createPageChangeListener(titleIndicator);

        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(createPagerAdapter());
        viewPager.setBackgroundColor(Color.WHITE);

        // Weight 1 lets the pager take the height left under the header and tab bar.
        LinearLayout.LayoutParams viewPagerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        viewPagerParams.weight = 1;
        viewPager.setLayoutParams(viewPagerParams);

        titleIndicator.setViewPager(viewPager);
        pageChangeListener.onPageSelected(0);

        tabBar.addView(titleIndicator);
    }

    /**
     * Maps 0 to landscape, 1 to portrait, and any other value to sensor.
     */
    private void setScreenOrientation(int orientation) {
        if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * An index outside OfferWallStyle throws ArrayIndexOutOfBoundsException.
     */
    private void setStyle(int style) {
        offerWallStyle = DianJinPlatform.OfferWallStyle.values()[style];
    }

    private ViewPagerTitleIndicator createTitleIndicator() {
        OfferWallTheme theme = BannerDrawables.getTheme(offerWallStyle);
        ViewPagerTitleIndicator tabIndicator = new ViewPagerTitleIndicator(
                this, BannerDrawables.getDrawable(this, theme.getIndicatorImage()),
                theme.getColor());
        tabIndicator.setOnItemClickListener(this);
        // Two titles visible at once, one for each page.
        tabIndicator.setVisibleTitleCount(2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tabIndicator.setLayoutParams(params);
        return tabIndicator;
    }

    private TabPageChangeListener createPageChangeListener(
            ViewPagerTitleIndicator titleIndicator) {
        // Builds a new page array on each call; the listener and the adapter get separate arrays
        // holding the same two controllers in the same order.
        return new TabPageChangeListener(createPageArray(), titleIndicator);
    }

    private ViewPagerAdapter createPagerAdapter() {
        return new ViewPagerAdapter(createPageArray(), createTitleArray(), this);
    }

    /**
     * Title order follows the same defaultAppType test as createPageArray, so each title matches
     * its page: with GAME, index 0 is "游戏" with gamePage and index 1 is "应用" with appPage.
     */
    private SparseArray<String> createTitleArray() {
        SparseArray<String> titleArray = new SparseArray<String>();
        if (defaultAppType == DianJinPlatform.DefaultAppType.GAME) {
            titleArray.put(0, "游戏");
            titleArray.put(1, "应用");
        } else {
            titleArray.put(0, "应用");
            titleArray.put(1, "游戏");
        }
        return titleArray;
    }

    private SparseArray<AppListController> createPageArray() {
        SparseArray<AppListController> pageArray = new SparseArray<AppListController>();
        if (defaultAppType == DianJinPlatform.DefaultAppType.GAME) {
            pageArray.put(0, gamePage);
            pageArray.put(1, appPage);
        } else {
            pageArray.put(0, appPage);
            pageArray.put(1, gamePage);
        }
        return pageArray;
    }

    /**
     * Header is 50 dp tall with the themed navbar background; the back button, title and menu
     * button are placed in it, with the menu button pinned right.
     */
    private RelativeLayout createHeaderLayout() {
        RelativeLayout headerLayout = new RelativeLayout(this);
        int HEADER_HEIGHT_DP = 50;
        int headerHeight = DensityUtils.dip2px(this, HEADER_HEIGHT_DP);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        headerLayout.setLayoutParams(headerLayoutParams);
        headerLayout.setBackgroundDrawable(getTitleBarBackground(offerWallStyle));
        headerLayout.addView(createBackButton());
        headerLayout.addView(createTitleView());

        showMenuLayout = createShowMenuButton();

        // Only visibility is set here; onResume fills in the count text.
        if (DownloadListDataManager.getInstance().downloadNotFinishAppNum == 0) {
            showMenuLayout.hideBadge();
        } else {
            showMenuLayout.showBadge();
        }
        // 当应用列表刷新完毕后再设置为可用状态
        showMenuLayout.setEnabled(false);

        headerLayout.addView(showMenuLayout);
        return headerLayout;
    }

    private Button createBackButton() {
        Button buttonBack = ButtonFactory.createButton(
                ButtonFactory.ButtonType.BACK, offerWallStyle);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return buttonBack;
    }

    private ShowMenuLayout createShowMenuButton() {
        ShowMenuLayout layout = new ShowMenuLayout(this);
        int BUTTON_WIDTH_DP = 37;
        int buttonWidth = DensityUtils.dip2px(this, BUTTON_WIDTH_DP);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = DensityUtils
                .dip2px(this, 6);
        layout.setLayoutParams(layoutParams);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAnimatingOf(lifeOfferAppActivity.this)) {
                    contentContainer
                            .startAnimation(createOpenMenuAnimationOf(lifeOfferAppActivity.this));
                }
            }
        });
        return layout;
    }

    private TextView createTitleView() {
        TextView viewTitle = new TextView(this);
        viewTitle.setText("精品软件推荐");
        int titleHeight = DensityUtils.dip2px(this, 45);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
        titleParams.topMargin = DensityUtils.dip2px(this, 6);
        viewTitle.setGravity(Gravity.CENTER);
        viewTitle.setTextSize(18);
        viewTitle.setTextColor(Color.WHITE);
        viewTitle.setLayoutParams(titleParams);
        return viewTitle;
    }

    /**
     * Slides the content from 0 to minus the menu width on the x axis, for example 504 px left;
     * fillAfter holds that drawn position until showMenu clears it and applies matching margins.
     */
    private Animation createOpenMenuAnimation() {
        TranslateAnimation openAnimation = new TranslateAnimation(
                0, -menuView.getWidth(), 0, 0);
        openAnimation.setDuration(animationDuration);
        openAnimation.setFillAfter(true);
        openAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
                android.R.anim.decelerate_interpolator));
        openAnimation.setAnimationListener(createOpenAnimationListener());
        return openAnimation;
    }

    /**
     * Moves the content by plus the menu width from where it is laid out, and after showMenu that
     * is the left-shifted position, so the content returns to x 0.
     */
    private Animation createCloseMenuAnimation() {
        TranslateAnimation closeAnimation = new TranslateAnimation(
                0, menuView.getWidth(), 0, 0);
        closeAnimation.setDuration(animationDuration);
        closeAnimation.setFillAfter(true);
        closeAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
                android.R.anim.decelerate_interpolator));
        closeAnimation.setAnimationListener(createCloseAnimationListener());

        return closeAnimation;
    }

    private Animation.AnimationListener createOpenAnimationListener() {
        return new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                lifeOfferAppActivity.this.animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Converts the finished slide into margins and marks the menu open.
                showMenuOf(lifeOfferAppActivity.this);
            }
        };
    }

    private Animation.AnimationListener createCloseAnimationListener() {
        return new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                lifeOfferAppActivity.this.animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // HideMenuTask runs 50 ms after the close slide ends, not at once.
                new Handler().postDelayed(new HideMenuTask(
                        lifeOfferAppActivity.this), 50);
            }
        };
    }

    /**
     * clearAnimation drops the fillAfter transform, so the margins must take effect in the same
     * pass to keep the content in place; with width 504, left margin -504 and right 504 keep the
     * content full width but shifted, so layout and touch areas match what is seen.
     */
    private void showMenu() {
        contentContainer.clearAnimation();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentContainer
                .getLayoutParams();
        layoutParams.leftMargin = -menuView.getWidth();
        layoutParams.rightMargin = menuView.getWidth();
        contentContainer.setLayoutParams(layoutParams);
        Logger.debug("showMenu", "layoutParams.leftMargin="
                + layoutParams.leftMargin);
        Logger.debug("showMenu", "layoutParams.rightMargin="
                + layoutParams.rightMargin);
        maskView.setVisibility(View.VISIBLE);
        menuShown = true;
        animating = false;
    }

    /**
     * Undoes showMenu: margins go back to 0, the mask goes away, and both flags are cleared.
     */
    private void hideMenu() {
        contentContainer.clearAnimation();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentContainer
                .getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        contentContainer.setLayoutParams(layoutParams);
        Logger.debug("hideMenu", " layoutParams.leftMargin="
                + layoutParams.leftMargin);
        Logger.debug("hideMenu", " layoutParams.rightMargin="
                + layoutParams.rightMargin);
        maskView.setVisibility(View.GONE);
        menuShown = false;
        animating = false;
    }

    /**
     * Called by either page when its list loads; the menu button stays disabled until the first
     * success, and AppConfig.showShop picks which set of menu items is shown.
     */
    @Override
    public void onLoadSuccess() {
        Logger.debug("OfferActivity", "requestSuccess----threadid=" + Thread.currentThread().getId());
        // Which menu items appear depends on AppConfig showShop.
        if (AppConfig.getInstance().showShop) {
            menuView.showLoggedInItems();
        } else {
            menuView.showLoggedOutItems();
        }
        showMenuLayout.setEnabled(true);
        Logger.debug("OfferActivity", "requestSuccess--end--threadid=" + Thread.currentThread().getId());

    }

    @Override
    public void onLoadFailure() {
        // A failure from either page disables the menu button again, even after an earlier
        // success.
        showMenuLayout.setEnabled(false);
        Logger.debug("OfferActivity", "requestFail-----threadid=" + Thread.currentThread().getId());
    }

    /**
     * The static methods below read or change one instance's private state; the anonymous
     * listeners in this class call them with lifeOfferAppActivity.this.
     */
    public static boolean isMenuShown(lifeOfferAppActivity activity) {
        return activity.menuShown;
    }

    public static DianJinPlatform.OfferWallStyle getStyleOf(lifeOfferAppActivity activity) {
        return activity.offerWallStyle;
    }

    public static int getOrientationOf(lifeOfferAppActivity activity) {
        return activity.orientation;
    }

    public static void hideMenuOf(lifeOfferAppActivity activity) {
        activity.hideMenu();
    }

    public static boolean isAnimatingOf(lifeOfferAppActivity activity) {
        return activity.animating;
    }

    public static Animation createCloseMenuAnimationOf(lifeOfferAppActivity activity) {
        return activity.createCloseMenuAnimation();
    }

    public static FrameLayout getContentContainerOf(lifeOfferAppActivity activity) {
        return activity.contentContainer;
    }

    public static Animation createOpenMenuAnimationOf(lifeOfferAppActivity activity) {
        return activity.createOpenMenuAnimation();
    }

    /**
     * Returns the value passed in, not the previous flag.
     */
    public static boolean setAnimatingOf(lifeOfferAppActivity activity, boolean animating) {
        activity.animating = animating;
        return animating;
    }

    public static void showMenuOf(lifeOfferAppActivity activity) {
        activity.showMenu();
    }
}
