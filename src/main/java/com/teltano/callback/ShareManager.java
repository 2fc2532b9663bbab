/*
 * Turns a share request naming target platforms into one account object per platform and runs each
 * on its own ShareTask thread, which looks up that platform's handler by name in the handlers map.
 * When a handler needs authorization and the account carries tags, the task first downloads each
 * tag as a file through LocalFileLoader. Once every download has reported, the account is marked
 * verified and dispatched again so a second task sends it. Handler lookups and pending downloads
 * all go through the static instance, so a subclass such as DefaultShareManager must have created
 * it before any task runs. CallbackAggregator holds back a Myspace share until every other
 * selected platform has reported.
 */
package com.teltano.callback;

import android.content.Context;

import com.teltano.social.account.CampusAccount;
import com.teltano.social.account.MyspaceAccount;
import com.teltano.social.account.RenrenAccount;
import com.teltano.social.account.SocialAccount;
import com.teltano.social.account.TencentAccount;
import com.teltano.social.account.WeiChatAccount;
import com.teltano.social.account.WeiChatSessionAccount;
import com.teltano.share.MyspaceShareHandler;
import com.teltano.share.RenRenShareHandler;
import com.teltano.share.SinaShareHandler;
import com.teltano.share.TencentShareHandler;
import com.teltano.share.TimeUtil;
import com.teltano.share.WeChatSessionShareHandler;
import com.teltano.share.WeChatShareHandler;
import com.teltano.login.AuthView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.http.download.FileDownloadTask2;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochashareutil.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ShareManager {
    /**
     * Written by DefaultShareManager.getInstance and read through getCurrent; while it is null,
     * getHandler and addTask throw NullPointerException.
     */
    protected static ShareManager instance = null;
    /**
     * Strong references to in-flight tag downloads, capped at 20 by addTask; entries leave on
     * success or on final failure.
     */
    private List<LocalFileLoader> pendingTasks = new ArrayList<LocalFileLoader>(20);
    /**
     * Keyed by each handler's getName(), so a subclass registering a handler under an existing
     * name replaces the base one.
     */
    private HashMap<String, TimeUtil<SocialAccount>> handlers
            = new HashMap<String, TimeUtil<SocialAccount>>();

    /**
     * Registers the six non-Campus handlers; a subclass adds more after super() returns.
     */
    protected ShareManager() {
        registerHandler(new MyspaceShareHandler());
        registerHandler(new SinaShareHandler());
        registerHandler(new TencentShareHandler());
        registerHandler(new RenRenShareHandler());
        registerHandler(new WeChatShareHandler());
        registerHandler(new WeChatSessionShareHandler());
    }

    protected void registerHandler(TimeUtil handler) {
        handlers.put(handler.getName(), handler);
    }

    private static synchronized ShareManager getCurrent() {
        return instance;
    }

    /**
     * Passes a null scope, which ends up as the root account's access secret.
     */
    public boolean share(String nickname, String userName, String avatar, String frienctSug,
                         List<String> tags, Set<String> targets, String token, boolean isCamSid, boolean isBound,
                         boolean postShared, MContent content, ShareCallback callback) {
        return share(nickname, userName, avatar, frienctSug, tags, targets, token, isCamSid, isBound, postShared, content, null, callback);

    }

    /**
     * Passes fans = 1, which becomes the root account's follower count.
     */
    public boolean share(String nickname, String userName, String avatar, String frienctSug,
                         List<String> tags, Set<String> targets, String token, boolean isCamSid, boolean isBound,
                         boolean postShared, MContent content, String scope, ShareCallback callback) {
        return share(nickname, userName, avatar, frienctSug, tags, targets, token, isCamSid, isBound, postShared, content, scope, 1, callback);
    }

    /**
     * Returns false without starting anything when targets is null or empty; otherwise returns
     * dispatch's result. The shared fields are set once on a root account that holds the callback,
     * and each per-platform account is built from that root and then given the same token and
     * bound flag.
     */
    public boolean share(String nickname, String userName, String avatar, String frienctSug,
                         List<String> tags, Set<String> targets, String token, boolean isCamSid, boolean isBound,
                         boolean postShared, MContent content, String scope, int fans, ShareCallback callback) {
        if (targets == null || targets.isEmpty()) {
            AppLogger.warn("ShareManager", "empty content");
            return false;
        }

        SocialAccount root = new SocialAccount(callback);
        root.setNickname(nickname);
        root.setUserName(userName);
        root.setAvatarUrl(avatar);
        root.setDisplayName(frienctSug);
        root.setTags(tags);
        root.setContent(content);
        root.setShared(postShared);
        root.setAccessSecret(scope);
        root.setFollowerCount(fans);

        List<SocialAccount> children = new ArrayList<SocialAccount>();
        for (String item : targets) {
            SocialAccount target = null;
            // Names are matched exactly and case-sensitively, including the spelling "Tecent";
            // unknown names are skipped, so {"Sina", "Foo"} yields one account and {"Foo"} yields
            // none, which dispatch rejects as empty targets.
            if (item.equals("Myspace"))
                target = new MyspaceAccount(root);
            else if (item.equals("Campus"))
                target = new CampusAccount(root);
            else if (item.equals("Sina"))
                target = new com.teltano.social.account.SinaAccount(root);
            else if (item.equals("Tecent"))
                target = new TencentAccount(root);
            else if (item.equals("RenRen"))
                target = new RenrenAccount(root);
            else if (item.equals("WeiChat"))
                target = new WeiChatAccount(root);
            else if (item.equals("WeiChatSession"))
                target = new WeiChatSessionAccount(root);
            else continue;
            target.setToken(token);
            target.setBound(isBound);
            children.add(target);
        }
        // The null root means dispatch neither wraps the callback nor sets each account's host.
        return dispatch(children, callback, null, targets);
    }

    /**
     * Re-dispatches accounts that are already built; LocalFileLoader.deliver calls it once all
     * downloads for an account have reported.
     */
    private boolean shareModels(ShareCallback callback, SocialAccount... targets) {
        List<SocialAccount> children = new ArrayList<SocialAccount>();
        for (SocialAccount target : targets) {
            children.add(target);
        }
        return dispatch(children, callback, null, null);
    }

    /**
     * Returns false if there is nothing to run or if any account's platform has no registered
     * handler. That check covers the whole list before the first thread starts, so a request is
     * either started in full or not at all.
     */
    private boolean dispatch(List<SocialAccount> targets, ShareCallback callback, MyspaceAccount root, Set<String> dispalyList) {
        boolean isStar = true;
        if (root == null)
            isStar = false;

        if (isStar) {
            // With other platforms selected, the Myspace share waits until all of them have reported back
            if (dispalyList != null && (dispalyList.contains("Sina") ||
                    dispalyList.contains("Tecent") ||
                    dispalyList.contains("RenRen") ||
                    dispalyList.contains("WeiChat") ||
                    dispalyList.contains("WeiChatSession"))) {
                // The root is not added to targets on this branch; the aggregator starts its own
                // task for it later.
                callback = new CallbackAggregator(callback, root, dispalyList);
            } else {
                targets.add(root);
            }
        }


        if (targets == null || targets.size() == 0) {
            AppLogger.warn("ShareManager", "empty targets");
            return false;
        }
        for (SocialAccount model : targets) {
            // isRegistered returns false for a null platform name, so such an account also fails
            // the whole dispatch.
            if (!isRegistered(model.getPlatformName())) {
                AppLogger.warn("ShareManager", "not handler for some model");
                return false;
            }
        }
        for (SocialAccount model : targets) {
            if (isStar) {
                // Only when a root was given does each account get the (possibly wrapped) callback
                // as host, which handlers read back through getHost().
                model.setHost(callback);
            }
            // One thread per account; the threads run concurrently and their completion order is
            // not fixed.
            ShareTask task = new ShareTask(model, callback);
            task.start();
        }
        return true;
    }

    /**
     * Lists available handlers except Myspace and Campus; the order follows HashMap iteration, not
     * registration order.
     */
    public List<String> getEnabledTargets() {
        List<String> enabledList = new ArrayList<String>();
        Collection<TimeUtil<SocialAccount>> models = handlers.values();
        for (TimeUtil<SocialAccount> model : models) {
            if (model.isAvailable()) {
                if ("Myspace".equals(model.getName()) || "Campus".equals(model.getName()))
                    continue;
                enabledList.add(model.getName());
            }
        }
        return enabledList;
    }

    private boolean isRegistered(String key) {
        return key == null ? false : handlers.keySet().contains(key);
    }

    /**
     * platformName must name a registered handler, because getHandler returns null otherwise and
     * isAvailable is then called on null.
     */
    public boolean isEnabled(String platformName) {
        return getHandler(platformName).isAvailable();
    }

    /**
     * Does nothing for a null or unregistered platform name.
     */
    public void authorize(Context context, String platformName, AuthView view) {
        TimeUtil<SocialAccount> handler = getHandler(platformName);
        if (handler != null) {
            handler.authorize(context, view);
        }
    }

    /**
     * Static so worker threads can resolve handlers by platform name; a null name yields null
     * without touching the map.
     */
    public static TimeUtil<SocialAccount> getHandler(String name) {
        return name == null ? null : getCurrent().handlers.get(name);
    }

    /**
     * Bounded FIFO: when 20 loaders are already held, the oldest (index 0) is dropped before the
     * new one is appended, so the list never exceeds 20.
     */
    private static void addTask(LocalFileLoader task) {
        if (getCurrent().pendingTasks.size() >= 20) {
            getCurrent().pendingTasks.remove(0);
        }
        getCurrent().pendingTasks.add(task);
    }

    /**
     * A loader already evicted by addTask is no longer in the list, and the remove then changes
     * nothing.
     */
    private static void removeTask(LocalFileLoader task) {
        getCurrent().pendingTasks.remove(task);
    }

    /**
     * Runs one account through its handler on a background thread; the callback is held weakly, so
     * once nothing else references it the completion notice is dropped.
     */
    private static class ShareTask extends Thread {
        private SocialAccount model;
        private WeakReference<ShareCallback> callback;

        public ShareTask(SocialAccount model, ShareCallback callback) {
            this.model = model;
            this.callback = new WeakReference<ShareCallback>(callback);
        }

        @Override
        public void run() {
            if (model == null) {
                AppLogger.warn("ShareManager", "shareModel null");
                return;
            }

            TimeUtil<SocialAccount> handler = getHandler(model.getPlatformName());
            if (handler == null) {
                AppLogger.warn("ShareManager", "no share handler");
                return;
            }

            // Three paths: no tags, or a handler that needs no authorization, sends at once; an
            // unverified account downloads its tags first; a verified account with at least one
            // scope entry sends. A verified account with no scope entries only logs.
            if (model.getTags() == null || model.getTags().isEmpty() || !handler.needsAuthorization()) {
                sendShare(handler);
            } else if (!model.isVerified()) {
                downloadImages();
            } else if (model.getScopes() != null && !model.getScopes().isEmpty()) {
                sendShare(handler);
            } else {
                AppLogger.warn("ShareManager", "share Model inner error");
            }
        }

        /**
         * Calls the handler's prepare() once, then starts one download per tag, each loader
         * sharing this task's weak callback. This thread ends here, and sending resumes in a new
         * ShareTask started from LocalFileLoader.deliver.
         */
        private void downloadImages() {
            getHandler(model.getPlatformName()).prepare();
            for (String tag : model.getTags()) {
                LocalFileLoader task = new LocalFileLoader(model, tag, callback);
                addTask(task);
                DownloadManager3.getInstance().download(tag, task);
            }
        }

        /**
         * The return value of execute decides notification: a null result sends nothing to the
         * callback.
         */
        private void sendShare(TimeUtil<SocialAccount> handler) {
            AppLogger.debug("sharemanager", "----> send share ", model.getPlatformName());
            Object result = handler.execute(model);
            notifyComplete(handler.getName(), result);
        }

        /**
         * Exceptions thrown by the callback are swallowed, so they cannot end the thread with an
         * uncaught exception.
         */
        private void notifyComplete(String platform, Object result) {
            try {
                if (result != null && callback != null && callback.get() != null) {
                    callback.get().onComplete(platform, result);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Downloads one tag for one account and records the outcome in the account's scopes list, one
     * entry per tag, so the scope count reaching the tag count signals that every download has
     * reported.
     */
    private static class LocalFileLoader extends FileDownloadTask2<File> {
        private SocialAccount model;
        private String url;
        private WeakReference<ShareCallback> callback;
        private int retryCount = 0;

        public LocalFileLoader(SocialAccount model, String url, WeakReference<ShareCallback> callback) {
            this.model = model;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public boolean onDownloadComplete(String url, File object) {
            AppLogger.debug("ShareManager", "----> load local ", model.getPlatformName(),
                    " onComplete:", object.getAbsolutePath(), "  url:", url);
            // Success appends the downloaded file's absolute path to the scopes.
            model.addScope(object.getAbsolutePath());
            deliver();
            removeTask(this);
            return true;
        }

        @Override
        public void onDownloadFailed(String url, Exception information) {
            // Connection errors are retried a few times before the image counts as failed
            if (information instanceof ConnectException && retryCount++ < 3) {
                // retryCount++ < 3 compares before incrementing, so a connection error is retried
                // at most three times (counts 0, 1, 2), and the fourth consecutive failure goes to
                // the else branch.
                AppLogger.warn("ShareManager", "----> load local ", model.getPlatformName(),
                        " onFail start reload ", retryCount + 1, "  url:", url);
                DownloadManager3.getInstance().download(this.url, this);
            } else {
                // ConnectException is an IOException, so a connection error that has used up its
                // retries can show the storage message too; checkAndMarkConsumed decides whether
                // it is shown for this account.
                if (information instanceof IOException && !model.checkAndMarkConsumed()) {
                    getHandler(model.getPlatformName()).showMessage(BaseApplication.getInstance().getString(R.string.io_exception_sdcard));
                }
                // The marker keeps the scope count in step with the tag count so that deliver
                // still fires; filterFailed strips it again.
                model.addScope("*failed#");
                deliver();
                removeTask(this);
                AppLogger.warn("ShareManager", "----> load local ", model.getPlatformName(), " onFail",
                        "  url:", url);
            }
        }

        @Override
        public String getUrl() {
            return url;
        }

        /**
         * Acts only on the call that brings scopes up to the tag count. Example: 3 tags with 2
         * files and one marker leave scopes holding 2 paths, and the account is marked verified
         * and re-dispatched so ShareTask sends it. 3 markers clear the scopes and report failure
         * through the handler with a null message.
         */
        public void deliver() {
            if (model.getTags().size() == model.getScopes().size()) {
                List<String> scope = filterFailed(model.getScopes());
                if (!scope.isEmpty()) {
                    model.setScopes(scope);
                    model.setVerified(true);
                    ShareManager.getCurrent().shareModels(callback == null ? null : callback.get(), model);
                } else {
                    model.getScopes().clear();
                    ShareManager.getHandler(model.getPlatformName()).onShareFailed(null, model.getHost());
                }
            }
        }

        /**
         * Returns a new list without the failure marker and leaves the input unchanged.
         */
        private List<String> filterFailed(List<String> scopes) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < scopes.size(); i++) {
                String tmp = scopes.get(i);
                if (!tmp.equals("*failed#"))
                    list.add(tmp);
            }
            return list;
        }
    }

    /**
     * Absolute http or https URLs pass through unchanged. Anything else is treated as a path on
     * the file server, with a slash inserted if missing, so "img/a.jpg" and "/img/a.jpg" both
     * become the server address plus "/img/a.jpg". A null url throws NullPointerException, and an
     * empty one throws from charAt(0).
     */
    public static String buildUrl(String url) {
        if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https"))
            url = LoochaSettings.getFileServerAddress() + (url.charAt(0) == '/' ? url : '/' + url);
        return url;
    }

    /**
     * Stands in for the caller's callback: each outcome is forwarded, then its channel is struck
     * from a list of the selected platforms other than Myspace.
     */
    private static class CallbackAggregator implements ShareCallback {
        private WeakReference<ShareCallback> callback;
        private MyspaceAccount model;
        private List<String> targets;
        /**
         * Sum of PlatformType.codeFromLabel over the channels that completed; it becomes the
         * Myspace account's level.
         */
        private int shareCount = 0;
        /**
         * Set by any success; if every other platform fails it stays false and the Myspace task
         * never starts.
         */
        private boolean finished = false;


        private CallbackAggregator(ShareCallback callback, MyspaceAccount model, Set<String> targets) {
            this.callback = new WeakReference<ShareCallback>(callback);
            this.model = model;
            // Copies the selection so that removals do not touch the caller's set.
            this.targets = new ArrayList<String>(targets);
            this.targets.remove("Myspace");
        }

        @Override
        public void onComplete(String channel, Object info) {
            AppLogger.warn("ShareManager", "onComplete ====>");

            try {
                if (getCallback() != null) {
                    getCallback().onComplete(channel, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Synchronized because outcomes arrive from separate worker threads that update the
            // same list and counter.
            synchronized (this) {
                finished = true;
                shareCount += SocialAccount.PlatformType.codeFromLabel(channel);
                // The channel must equal a selected target name for the list to shrink; an
                // unmatched channel leaves it unchanged and the Myspace task keeps waiting.
                targets.remove(channel);
                finishIfDone();
            }
        }

        @Override
        public void onFailed(String channel, int failedReason) {
            try {
                if (getCallback() != null) {
                    getCallback().onFailed(channel, failedReason);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            synchronized (this) {
                targets.remove(channel);
                finishIfDone();
            }
        }

        public ShareCallback getCallback() {
            return callback != null ? callback.get() : null;

        }

        /**
         * Example: with {Myspace, Sina, RenRen} selected, the list starts as [Sina, RenRen]. Sina
         * completes, adding Sina's code and setting finished. RenRen then fails, the list empties,
         * and the Myspace task starts with level equal to Sina's code.
         */
        private void finishIfDone() {
            if (targets.size() == 0 && finished) {
                model.setLevel(shareCount);
                new ShareTask(model, getCallback()).start();
            }
        }
    }
}
