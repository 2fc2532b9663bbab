/*
 * Shows one list row per cursor entry for an app catalogue: icon, name, description and an action
 * button whose label and colours say whether the app can be opened, must be installed, or is
 * downloading. Taps on the button go to one shared listener. It finds the row through view tags
 * and then shows a non-http link as a dialog message, launches the installed app, starts a
 * download, or opens the link in the in-app web view. Each row's holder is also the download
 * callback. It writes progress into the shared AppDownloadManager state and redraws its own
 * widgets only while the reported URL still matches its row. OpenAppTask fetches user data in the
 * background before launching one particular app.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.http.download.FileDownloadTask2;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.campus.CampusStudent;
import com.teltano.loochadroid.provider.processor.AppInfoProcessor;
import com.teltano.loochadroid.ui.adapter.holder.AppDownloadManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AdapterCampusAppInfo extends AbstractCampusAdapter {
    /**
     * Only used in bindView, where a failed lookup by package name means the app is not installed.
     */
    private PackageManager packageManager;
    private static final String TAG = AdapterCampusAppInfo.class.getSimpleName();


    public AdapterCampusAppInfo(Context context) {
        super(context, R.layout.layout_campus_app_infos);
        // Taken once here rather than looked up for every row that is bound.
        packageManager = context.getPackageManager();
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // A holder is made only when a view is inflated and is reused for every row that view
        // later shows. It keeps the application context, which the download callbacks use for
        // strings and colours.
        AppViewHolder holder = new AppViewHolder();
        holder.context = getContext().getApplicationContext();
        holder.icon = (LoadableImageView) view.findViewById(R.id.id_campus_appmarket_icon);
        holder.nameView = (TextView) view.findViewById(R.id.id_campus_appmarket_name);
        holder.descView = (TextView) view.findViewById(R.id.id_campus_appmarket_desc);
        holder.installButton = (Button) view.findViewById(R.id.id_campus_appmarket_install);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.id_campus_download_progressbar);
        holder.progressText = (TextView) view.findViewById(R.id.id_campus_download_progressbar_value);
        // A single listener serves every row's button; bindView puts the position and the holder
        // on the button so the listener can tell which row was tapped.
        holder.installButton.setOnClickListener(actionListener);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Rows are recycled, so the position is written again on every bind, both on the row and
        // on its button. Odd positions (1, 3, 5…) get the tinted background and even ones are
        // transparent.
        final int pos = cursor.getPosition();
        view.setTag(com.teltano.loochadroid.R.id.indexPosition, pos);
        if (pos % 2 == 1) {
            view.setBackgroundResource(R.color.appinfos_odd_item_bg);
        } else {
            view.setBackgroundResource(com.seltevo.portalclient.R.color.transparent);
        }
        AppViewHolder holder = (AppViewHolder) view.getTag();
        String icon = cursor.getString(cursor.getColumnIndex("_icon"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String desc = cursor.getString(cursor.getColumnIndex("_desc"));
        String packageName = cursor.getString(cursor.getColumnIndex("_package_name"));
        String appFlag = cursor.getString(cursor.getColumnIndex("_app_flag"));
        String version = cursor.getString(cursor.getColumnIndex("_version"));
        holder.icon.loadImage(icon);
        holder.nameView.setText(name);
        holder.descView.setText(desc);
        holder.installButton.setTag(com.teltano.loochadroid.R.id.indexPosition, pos);
        // Rewritten on each bind so the download callbacks compare against the link of the row
        // this view shows now, not the row it showed when a download began.
        holder.url= cursor.getString(cursor.getColumnIndex("_link"));
        // The button holds two tags: the keyed tag is the cursor position and the default tag is
        // the holder; the click listener reads both.
        holder.installButton.setTag(holder);
        // For flag "1", a blank package name or a NameNotFoundException from getPackageInfo both
        // give the green install button, and a found package gives the orange open button. Flag
        // "2" always gives the open button. For any other flag the button keeps the text and style
        // it already had.
        if ("1".equals(appFlag)) {
            //判断是否安装过
            try {
                if (!StringUtils.isBlank(packageName)) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    holder.installButton.setText(R.string.open_app);
                    holder.installButton.setBackgroundResource(R.drawable.button_stronke_orange);
                    holder.installButton.setTextColor(context.getResources().getColor(R.color.classification_verify_pressed));


                } else {
                    holder.installButton.setText(R.string.install_app);
                    holder.installButton.setBackgroundResource(R.drawable.button_stronke_green);
                    holder.installButton.setTextColor(context.getResources().getColor(R.color.bg_home_footbar_item_chat));
                }

            } catch (PackageManager.NameNotFoundException e) {
                holder.installButton.setText(R.string.install_app);
                holder.installButton.setBackgroundResource(R.drawable.button_stronke_green);
                holder.installButton.setTextColor(context.getResources().getColor(R.color.bg_home_footbar_item_chat));
            }
        } else if ("2".equals(appFlag)) {
            holder.installButton.setText(R.string.open_app);
            holder.installButton.setBackgroundResource(R.drawable.button_stronke_orange);
            holder.installButton.setTextColor(context.getResources().getColor(R.color.classification_verify_pressed));
        }

        //判断是否正在下载
        String url = cursor.getString(cursor.getColumnIndex("_link"));
        // Checked after the installed state so a running download replaces the install or open
        // label. The percentage is read from the progress bar, which this view's callbacks keep up
        // to date.
        AppDownloadManager.DownloadStatus status = AppDownloadManager.getInstance().getStatus(url);
        Log.d("AppDownloadManager", "status is "+status+"\nurl is "+url);
        if(status == AppDownloadManager.DownloadStatus.STATUS_DOWNLOADING){
            holder.installButton.setText(R.string.app_downloading);
            holder.installButton.setBackgroundResource(R.drawable.button_stronke_blue);
            holder.installButton.setTextColor(context.getResources().getColor(R.color.classification_search_pressed));
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText(holder.progressBar.getProgress()+"%");
        }else {
            // Hidden for every row that is not downloading, so a recycled view does not keep
            // showing progress from an earlier row.
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
        }

    }

    private final View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag that bindView set; the cursor is then moved back to
            // that row to read its current columns.
            Integer pos = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
            Button button = (Button) v;
            AdapterCampusAppInfo.AppViewHolder holder = (AppViewHolder) v.getTag();
            Cursor cursor = getCursor();
            // If the cursor can no longer reach that position, the tap does nothing.
            if (cursor.moveToPosition(pos)) {
                String appFlag = cursor.getString(cursor.getColumnIndex("_app_flag"));
                String url = cursor.getString(cursor.getColumnIndex("_link"));
                String openClassName = cursor.getString(cursor.getColumnIndex("_open_class_name"));
                // This check runs before the flag checks, so for either flag any link not starting
                // with "http" is shown as dialog text and nothing is opened or downloaded.
                if (!url.startsWith("http")) {
                    new CustomDialog.Builder(getContext())
                            .setTitleRes(com.teltano.loochashareutil.R.string.menu_dialog_default_title)
                            .setMessage(url)
                            .setPositiveButtonRes(com.teltano.loochashareutil.R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else if ("1".equals(appFlag)) {
                    // Open or download is decided by the label bindView put on the button: the
                    // open label launches the app and any other label starts a download of the
                    // row's link.
                    if (getContext().getString(R.string.open_app).equals(button.getText())) {
                        String packageName = cursor.getString(cursor.getColumnIndex("_package_name"));
                        // Only for a logged-in user and this one package name does the launch wait
                        // for OpenAppTask to fetch user data; other apps launch at once with a
                        // null bundle.
                        if (LoochaSettings.isLoggedIn() && "com.anytime.rcclient".equals(packageName)) {
                            OpenAppTask task = new OpenAppTask(getContext(), packageName, openClassName);
                            task.execute(2, new Void[0]);
                        } else {
                            CampusActivityManager.launchApp(getContext(), packageName, openClassName, null);
                        }

                    } else {
                        startDownload(getContext(),url,holder);
                    }
                } else if ("2".equals(appFlag)) {
                    openInWebView(getContext(), url);
                }
            }
        }
    };



    /**
     * The holder is passed as the task, so DownloadManager3 reports the start, progress,
     * completion and failure of this URL back to that row's holder.
     */
    public void startDownload(Context context,String url,AdapterCampusAppInfo.AppViewHolder holder){
        Log.d("AppDownloadManager","startDownload in adapter , url is "+url);
        Log.d("AppDownloadManager","startDownload in adapter , obj is "+holder.toString());
        DownloadManager3.getInstance().download(url,holder);
    }

    /**
     * Each callback first updates the shared AppDownloadManager state for the reported URL and
     * changes widgets only if the URL equals this holder's url. Because holders are rebound to
     * other rows, a download can outlive the row that began it, and its widgets may by then belong
     * to another entry.
     */
    class AppViewHolder  extends FileDownloadTask2<File> {
        Context context;
        LoadableImageView icon;
        TextView nameView;
        TextView descView;
        Button installButton;
        ProgressBar progressBar;
        TextView progressText;
        String url;

        @Override
        public boolean onDownloadComplete(String url, File result) {
            Log.d("AppDownloadManager","download complete in adapter , url is "+url);
            // Runs whatever the URL match, so the shared state is updated even when no visible row
            // shows this download.
            AppDownloadManager.getInstance().onDownloadComplete(context, url, result, true);
            if (TextUtils.equals(url, this.url)) {
                AppDownloadManager.getInstance().postVisibility(progressBar, View.GONE);
                // After completion the row goes back to the green install label, since the package
                // is not yet installed.
                AppDownloadManager.getInstance().postButtonText(installButton, context.getString(R.string.install_app));
                installButton.setBackgroundResource(R.drawable.button_stronke_green);
                installButton.setTextColor(context.getResources().getColor(R.color.bg_home_footbar_item_chat));
                progressText.setVisibility(View.GONE);

            }
            return true;
        }

        @Override
        public void onDownloadFailed(String url, Exception e) {
            // The toast depends on the external storage state: when it is mounted, the generic
            // download error is shown with an empty string filled into its format; otherwise the
            // user is asked to insert an SD card.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastHelper.showToast(AdapterCampusAppInfo.this.getContext(), String.format(AdapterCampusAppInfo.this.getContext().getString(com.teltano.loochashareutil.R.string.download_error_message), ""), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(AdapterCampusAppInfo.this.getContext(), R.string.insert_sd_card, Toast.LENGTH_SHORT);
            }
            Log.d("AppDownloadManager","download fail in adapter , url is "+url);
            // Clears the shared state for this URL so a later bindView no longer treats it as
            // downloading.
            AppDownloadManager.getInstance().onDownloadFail(url);
            if (TextUtils.equals(url, this.url)) {
                AppDownloadManager.getInstance().postVisibility(progressBar, View.GONE);
                AppDownloadManager.getInstance().postButtonText(installButton, context.getString(R.string.install_app));
                installButton.setBackgroundResource(R.drawable.button_stronke_green);
                installButton.setTextColor(context.getResources().getColor(R.color.bg_home_footbar_item_chat));
                progressText.setVisibility(View.GONE);

            }
        }

        @Override
        public void onProgress(String url, int i) {
            Log.d("AppDownloadManager","onProgress , url is "+url);
            // Records the percentage against the URL; bindView reads this status to show the
            // downloading state after a view is recycled.
            AppDownloadManager.getInstance().updateStatus(url, i);
            if (TextUtils.equals(url, this.url)) {
                AppDownloadManager.getInstance().postButtonText(installButton, context.getString(R.string.app_downloading));
                AppDownloadManager.getInstance().postVisibility(progressBar, View.VISIBLE);
                AppDownloadManager.getInstance().postProgress(progressBar, i);
                installButton.setBackgroundResource(R.drawable.button_stronke_blue);
                installButton.setTextColor(context.getResources().getColor(R.color.classification_search_pressed));
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(progressBar.getProgress() + "%");

            }
        }

        @Override
        public void onDownloadStart(String url) {
            // Starting counts as progress 0, so the row already shows as downloading before the
            // first progress report arrives.
            AppDownloadManager.getInstance().updateStatus(url, 0);
            if (TextUtils.equals(url, this.url)) {
                AppDownloadManager.getInstance().postButtonText(installButton, context.getString(R.string.app_downloading));
                AppDownloadManager.getInstance().postVisibility(progressBar, View.VISIBLE);
                AppDownloadManager.getInstance().postProgress(progressBar, 0);
                installButton.setBackgroundResource(R.drawable.button_stronke_blue);
                installButton.setTextColor(context.getResources().getColor(R.color.classification_search_pressed));
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(progressBar.getProgress() + "%");
            }
        }

        @Override
        public String getUrl() {
            // The row's current link, as set by the latest bindView.
            return url;
        }
    }


    /**
     * The link is passed under the "intent_url" extra, and the activity is started only through
     * CampusActivityManager.startIfAllowed.
     */
    public static void openInWebView(Context context, String url) {
        Intent intent = new Intent(context, ActWebView.class);
        intent.putExtra("intent_url", url);
        CampusActivityManager.startIfAllowed(context, intent);
    }


    public static class OpenAppTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, CampusStudent> {

        /**
         * Held weakly so the pending request does not keep the context alive; if the context has
         * been collected, onPostExecute launches nothing.
         */
        private WeakReference<Context> contextRef;
        private String packageName;
        private String className;

        public OpenAppTask(Context context, String packageName, String className) {
            this.contextRef = new WeakReference<Context>(context);
            this.packageName = packageName;
            this.className = className;
        }

        @Override
        protected CampusStudent doInBackground(Void... params) {
            try {
                Map<String, String> map = new HashMap<>();
                // The request carries only the logged-in user's id.
                map.put("user_id", LoochaSettings.getLoginUserId());
                // Any failure, including an exception, ends with null. onPostExecute still launches
                // the app, just without the bundle.
                CampusServerResponse serverResponse = AppInfoProcessor.getInstance().requestWithParams(map, CampusApiPaths.rsaUser, null, CampusServerResponse.class);
                if(serverResponse!=null) {
                    return serverResponse.campusStudent;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(CampusStudent campusStudent) {
            // With a student record the app gets a "userString" array of two items, the user info
            // then the sign; without one the bundle stays null and the app is launched with no
            // extras.
            Bundle bundle = null;
            if (campusStudent != null) {
                String[] userString = new String[2];
                userString[0] = campusStudent.userInfo;
                userString[1] = campusStudent.sign;
                bundle = new Bundle();
                bundle.putStringArray("userString", userString);
            }
            if (contextRef != null && contextRef.get() != null) {
                CampusActivityManager.launchApp(contextRef.get(), packageName, className, bundle);
            }
        }
    }

}
