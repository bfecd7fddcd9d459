/*
 * Feeds an expandable list with two fixed groups, built entirely in code: downloads in progress as
 * group 0 and finished downloads as group 1. Each getGroupCount call reloads both lists from the
 * DownloadListDataManager singleton, so the lists passed to a constructor are used only until the
 * list first asks for its group count. Row widgets are placed against fixed view ids and kept in a
 * holder stored as the row's tag, so recycled rows are rebound rather than rebuilt. The adapter
 * listens to every action button: in edit mode a click deletes the app, otherwise it acts on the
 * app's state.
 */
package com.bratetra.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetra.DianJinPlatform;
import com.bratetra.activity.DownloadBar;
import com.bratetra.activity.DownloadBar.ProgressColor;
import com.bratetra.activity.lifeDownloadManagerActivity;
import com.bratetra.appdownload.DownloadReceiver;
import com.bratetra.other.ButtonFactory.ButtonType;
import com.bratetra.other.StoragePaths.AppStatus;
import com.bratetra.other.ViewFactory.ViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadExpandableAdapter extends BaseExpandableListAdapter implements
        View.OnClickListener {

    private Context context;
    /**
     * Widgets of one child row; createChildView stores the holder as the row's tag, and
     * getChildView reads it back when a row is recycled.
     */
    private static class ChildViewHolder {
        TextView nameView;
        ImageView iconView;
        Button actionButton;
        DownloadBar downloadBar;
        TextView summaryView;
    }

    private static class GroupViewHolder {
        TextView titleView;
    }

    /**
     * When true, every action button reads 删除 and a click deletes the item instead of acting on
     * its state; rows show the new label only after they are rebound, because setEditMode itself
     * triggers no redraw.
     */
    private boolean editMode = false;
    private List<AppBean> downloadedList = new ArrayList<AppBean>();
    private List<AppBean> downloadingList = new ArrayList<AppBean>();
    private DianJinPlatform.OfferWallStyle style;
    /**
     * Action-button label for each AppStatus, filled by initButtonLabels; a status without an
     * entry gives a null label.
     */
    private HashMap<AppStatus, String> stateTextMap;
    private String logTag = "lifeDownloadManagerActivity";

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Leaves style null, but createDownloadBar dereferences style, so child rows can be built only
     * after the four-argument constructor has set it.
     */
    public DownloadExpandableAdapter(Context context, List<AppBean> downloadingList,
            List<AppBean> downloadedList) {
        this.context = context;
        this.downloadingList = downloadingList;
        this.downloadedList = downloadedList;
        initButtonLabels();
    }

    public DownloadExpandableAdapter(Context context, List<AppBean> downloadingList,
            List<AppBean> downloadedList, DianJinPlatform.OfferWallStyle style) {
        this(context, downloadingList, downloadedList);
        this.style = style;
    }

    @Override
    public int getGroupCount() {
        Logger.debug(logTag,"getGroupCount");
        downloadedList = DownloadListDataManager.getInstance().getDownloadedList();
        downloadingList = DownloadListDataManager.getInstance().getDownloadingList();
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any position other than 0 is treated as the downloaded group.
        return groupPosition == 0 ? downloadingList.size() : downloadedList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition == 0 ? downloadingList : downloadedList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getAppBean(groupPosition, childPosition);
    }

    public AppBean getAppBean(int groupPosition, int childPosition) {
        return groupPosition == 0 ? downloadingList.get(childPosition) : downloadedList
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            final ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            holder.titleView = createGroupTitle();
            LinearLayout container = createGroupContainer();
            container.addView(holder.titleView);
            convertView = container;
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        if (groupPosition == 0) {
            holder.titleView.setText(String.format("下载中(%d)", getChildrenCount(0)));
        } else {
            holder.titleView.setText(String.format("已下载(%d)", getChildrenCount(1)));
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            final boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            // createChildView stores the new holder as the row's tag, so both branches leave
            // holder pointing at this row's widgets before binding.
            convertView = createChildView(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        bindChildView(groupPosition, childPosition, holder);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows themselves are not selectable; every interaction goes through the action button's
        // listener.
        return false;
    }

    private View createChildView(ChildViewHolder holder) {
        RelativeLayout container = createChildContainer();

        ImageView iv = createIconView();
        container.addView(iv);

        TextView ntv = createNameView();
        container.addView(ntv);

        TextView stv = createSummaryView();
        container.addView(stv);

        Button installButton = createInstallButton();
        container.addView(installButton);
        // This adapter is the single listener for all rows; onClick finds the app through the
        // AppBean that updateActionButton stores as the button's tag.
        installButton.setOnClickListener(this);

        DownloadBar downloadBar = createDownloadBar();
        container.addView(downloadBar);
        holder.nameView = ntv;
        holder.summaryView = stv;
        holder.iconView = iv;
        holder.actionButton = installButton;
        holder.downloadBar = downloadBar;
        container.setTag(holder);
        return container;
    }

    private void initButtonLabels() {
        stateTextMap = new HashMap<AppStatus, String>();

        stateTextMap.put(AppStatus.APP_CAN_UPDATE, "升级");
        stateTextMap.put(AppStatus.APP_DOWNLOAD_PAUSE, "继续");
        stateTextMap.put(AppStatus.APP_DOWNLOADED_NOT_INSTALL, "安装");
        stateTextMap.put(AppStatus.APP_DOWNLOADING, "暂停");
        stateTextMap.put(AppStatus.APP_INSTALLED, "已安装");
        stateTextMap.put(AppStatus.APP_NOT_INSTALLED, "下载");
    }

    private RelativeLayout createChildContainer() {
        RelativeLayout container = new RelativeLayout(context);
        container.setBackgroundDrawable(BannerDrawables.getDrawable(context,
                "dianjin_listviewbackground.png"));
        int height = DensityUtils.toPx(context, 62);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,
                height);
        // Only a left padding is set, converted the same way as the 62-unit row height.
        container.setPadding(DensityUtils.toPx(context, 10), 0, 0, 0);
        container.setLayoutParams(params);
        return container;
    }

    private ImageView createIconView() {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int width = DensityUtils.toPx(context, 43);
        int height = DensityUtils.toPx(context, 48);
        // icon id, the other views are placed relative to it
        iv.setId(10015);
        // The other views' rules refer to 10015, 10016 and 10009, so changing any of these ids
        // means changing every rule that names it.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                width, height));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(iconParams);
        return iv;
    }

    private LinearLayout createGroupContainer() {
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(Color.rgb(198, 198, 198));
        titleBar.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        return titleBar;
    }

    private TextView createGroupTitle() {
        TextView titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTextColor(Color.BLACK);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These margins are raw pixel values and are not converted through DensityUtils like the
        // row sizes.
        titleParams.topMargin = 1;
        titleParams.bottomMargin = titleParams.topMargin;
        titleParams.leftMargin = 35;
        titleView.setLayoutParams(titleParams);
        return titleView;
    }

    private TextView createSummaryView() {
        TextView summaryView = ViewFactory.createView(ViewType.APPSUMMARY);
        // The summary and the download bar use the same three anchors, so they share the slot
        // under the name; updateSummaryText hides the summary with GONE in every state that shows
        // no version.
        summaryView.setId(10017);
        RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // right of the icon, left of the install button, below the name
        sParams.addRule(RelativeLayout.RIGHT_OF, 10015);
        sParams.addRule(RelativeLayout.LEFT_OF, 10009);
        sParams.addRule(RelativeLayout.BELOW, 10016);
        sParams.setMargins(DensityUtils.toPx(context, 10), 0, DensityUtils.toPx(context, 1.34f), 0);
        summaryView.setLayoutParams(sParams);
        summaryView.setGravity(Gravity.CENTER_VERTICAL);
        summaryView.setTextSize(13f);
        summaryView.requestLayout();
        return summaryView;
    }

    private DownloadBar createDownloadBar() {
        // The ProgressColor is picked by the style's ordinal, so its constants must line up with
        // OfferWallStyle position for position; a style beyond the end of ProgressColor throws
        // ArrayIndexOutOfBoundsException.
        DownloadBar bar = new DownloadBar(context, ProgressColor.values()[style.ordinal()]);
        bar.setId(10020);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        barParams.addRule(RelativeLayout.RIGHT_OF, 10015);
        barParams.addRule(RelativeLayout.LEFT_OF, 10009);
        barParams.addRule(RelativeLayout.BELOW, 10016);
        barParams.setMargins(DensityUtils.toPx(context, 6.67f), DensityUtils.toPx(context, 1.34f),
                DensityUtils.toPx(context, 20), 0);
        bar.setLayoutParams(barParams);
        return bar;
    }

    private void updateSummaryText(AppBean appBean, TextView summaryView) {
        Logger.info("AppBean","setupSummaryText--AppBean.hashcode="+appBean.hashCode()
        		+"---appBean.getAppInstallState()"+appBean.getAppInstallState());
        // Only installed apps and downloaded but not installed apps show a version line, such as
        // 版本:1.2; GONE rather than INVISIBLE lets the row close up the empty space.
        if (appBean.getAppInstallState() == AppStatus.APP_INSTALLED
                || appBean.getAppInstallState() == AppStatus.APP_DOWNLOADED_NOT_INSTALL) {
            summaryView.setText("版本:".concat(appBean.getVersion()));
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }
    }

    private void bindChildView(int groupPosition, int childPosition, ChildViewHolder holder) {
        AppBean appBean = getAppBean(groupPosition, childPosition);
        holder.nameView.setText(appBean.getName());
        holder.downloadBar.setDownloadStatus(appBean);
        ImageLoader.getInstance(context, "dianjin_default_img.png").display(appBean.getIconUrl(),holder.iconView);
        updateActionButton(appBean, holder.actionButton);
        updateSummaryText(appBean, holder.summaryView);
        // A recycled row's bar may still be registered for a different app, so it is registered
        // for progress only while this app is downloading and unregistered in every other state.
        if (appBean.getAppInstallState() == AppStatus.APP_DOWNLOADING) {
            DownloadReceiver.getInstance().registerView(holder.downloadBar,
                    appBean.getDownloadUrl(),lifeDownloadManagerActivity.class.getSimpleName());
        } else {
            DownloadReceiver.getInstance().unregisterView(holder.downloadBar);
        }
    }

    private void updateActionButton(AppBean appBean, Button b) {
        // The tag is how onClick learns which app the pressed button belongs to.
        b.setTag(appBean);
        AppStatus status = appBean.getAppInstallState();
        // The last styleButton flag is false only for an installed app outside edit mode; a
        // running download and every other case pass true.
        if (status == AppStatus.APP_DOWNLOADING) {
            BannerDrawables.styleButton(context, b, style, true);
        } else if (status == AppStatus.APP_INSTALLED && !isEditMode()) {
            BannerDrawables.styleButton(context, b, style, false);
        } else {
            BannerDrawables.styleButton(context, b, style, true);
        }

        if (isEditMode()) {
            b.setText("删除");
        } else {
            b.setText(stateTextMap.get(status));
        }
    }

    private TextView createNameView() {
        TextView v = ViewFactory.createView(ViewType.OFFERWALL_ITEM_APPNAME);
        v.setId(10016);
        // The cast requires ViewFactory to have given the name view RelativeLayout params; the
        // rule is added to that same params object, which is then set back on the view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, 10015);
        v.setLayoutParams(params);
        return v;
    }

    private Button createInstallButton() {
        Button b = ButtonFactory.createButton(ButtonType.INSTALL, style);
        // 10009 is the id that the summary and the download bar place themselves to the left of.
        b.setId(10009);
        return b;
    }

    private void dispatchAppState(AppBean appBean) {
        // A paused download resumes, an update or an uninstalled app starts downloading, a running
        // download is paused and a finished one is installed; an installed app or any other state
        // does nothing.
        switch (appBean.getAppInstallState()) {
            case APP_DOWNLOAD_PAUSE:
                performAction(1, appBean);
                break;
            case APP_CAN_UPDATE:
            case APP_NOT_INSTALLED:
                performAction(0, appBean);
                break;
            case APP_DOWNLOADING:
                performAction(2, appBean);
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                performAction(3, appBean);
                break;
            default:
                break;
        }
    }

    // 0 start, 1 resume, 2 pause, 3 install
    private void performAction(int action, AppBean appBean) {
        switch (action) {
            case 0:
                DownloadStarter.startDownload(context, appBean);
                break;
            case 1:
                DownloadStarter.resumeDownload(context, appBean);
                break;
            case 2:
                DownloadHelper.sendPauseTask(context, appBean.getDownloadUrl());

                break;
            case 3:
            	 // The app id is recorded before the install starts; if PackageUtil.installApk
            	 // returns false, DownloadTaskRegistry.refreshInstallState is called for the app
            	 // straight away.
            	 OfferAppAdapter.lastDownloadAppId = appBean.getId();
                if (!PackageUtil
                        .installApk(context, appBean.getDownloadUrl())) {
                	DownloadTaskRegistry.refreshInstallState(context, appBean);
                }
                break;
            default:
                break;
        }
    }
    private void sendDownloadBroadcast(AppBean bean) {
    	// Broadcasts the removed AppBean as the "download" extra, with the action set to
    	// StoragePaths.packageName.
    	Intent intent = new Intent();
    	intent.putExtra("download", bean);
    	intent.setAction(StoragePaths.packageName);
    	context.sendBroadcast(intent);
    }
    /**
     * Protected hook for action clicks outside edit mode; by default it dispatches on the app's
     * state.
     */
    protected void onAppClicked(AppBean appBean) {
        dispatchAppState(appBean);
    }

    @Override
    public void onClick(View v) {
        AppBean bean = (AppBean) v.getTag();
        if (editMode) {
            // Removing from both lists covers either group, because List.remove leaves a list that
            // lacks the bean unchanged.
            downloadedList.remove(bean);
            downloadingList.remove(bean);
            DownloadReceiver.getInstance().unregisterView(v);
            // The download task is deleted before its cached file, so a running transfer does not
            // keep writing to that file.
            DownloadHelper.sendDeleteTask(context, bean.getDownloadUrl());
            FileUtils.deleteCachedFile(context, bean.getDownloadUrl());
            // After the task and the file are gone, the bean is dropped from the stored list and
            // the list is saved, then the rows are redrawn.
            DownloadListDataManager.getInstance().removeDownloadBean(bean);
            DownloadListDataManager.getInstance().save();
            notifyDataSetChanged();
            // The install state is refreshed after the removal, and the broadcast is sent only
            // while DownloadStarter reports that no download is running.
            DownloadTaskRegistry.refreshInstallState(context, bean);
            if(!DownloadStarter.downloading){
            	sendDownloadBroadcast(bean);
            }
        } else {
            onAppClicked(bean);
        }

    }
}
