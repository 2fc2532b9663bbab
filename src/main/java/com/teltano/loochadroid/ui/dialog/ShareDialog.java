/*
 * Shows a share sheet whose visible items depend on the share type, fetches a share link in the
 * background each time it is shown, and routes a tapped item to clipboard copy, friend selection,
 * an in-app space post, or an external platform through DefaultShareManager. The content to share
 * comes from whichever source is set, checked in the fixed order shareSource, newsContents, feed,
 * then the plain id and texts. The busy and finished flags tie the link fetch to the click
 * handler: once a fetch has started, share items wait until it has finished with a non-empty link.
 * Friend and space sends build MContent lists and submit them through UploadManager, downloading
 * an image first when one is given. Callers set data through the setters before show(), and
 * reset() clears a previous share so the dialog can be reused.
 */
package com.teltano.loochadroid.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltano.callback.DefaultShareManager;
import com.teltano.callback.ShareCallback;
import com.teltano.login.AuthView;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.cachebean.MContentBean;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.http.download.FileDownloadTask2;
import com.teltano.loochadroid.model.ContentProxy;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.NewsContents;
import com.teltano.loochadroid.model.server.campus.NewsImage;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.ui.controls.tasks.ShareToFriendsTask;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.UploadProgressReceiver;
import com.teltano.loochadroid.utils.g.BackgroundTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The dialog is the click listener for every share item and for the cancel item, so all routing
 * happens in onClick.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	public static final String TAG = ShareDialog.class.getSimpleName();
	protected View friendsItem;
	protected View campusItem;
	protected View spaceItem;
	protected View weChatFriendItem;
	protected View weChatCircleItem;
	protected View sinaItem;
	protected View tencentItem;
	protected View renrenItem;
	protected View copyItem;
	protected View divider;
	protected View cancelItem;
	protected CacheContent shareSource;
	protected NewsContents newsContents;
	private String shareId;
	private String shareUrl;
	private String shareTag;
	private List<String> imagePaths;
	/**
	 * Read once in initViews; values 1 to 4 hide items, and any other value, including the default
	 * 0, leaves every item as the layout defines it.
	 */
	private int shareType = 0;
	/**
	 * Consulted only for share types 1, 2 and 4; type 3 hides the copy item whatever this flag
	 * holds.
	 */
	private boolean showCopy = true;
	protected FriendsSelectDialog friendsSelectDialog;
	protected TopicMessageCache feed;

	/**
	 * Passed as the trailing int argument of the share call only in the plain-text branch, and
	 * only when the platform is one of the two "WeiChat" keys.
	 */
	private int wechatFlags = 16;

	/**
	 * Used as the message text of every platform share; title and description below are used only
	 * when no shareSource, newsContents or feed is set.
	 */
	private String messageText;
	private String title;
	private String description;
	private Context context;
	private View contentView;
	/**
	 * Created with the constructing thread's Looper, so the dialog must be built on a thread that
	 * has one; dismiss() posts its animation here.
	 */
	private Handler handler;

	public ShareDialog(Context context) {
		super(context, R.style.CustomDialog_NoFrame);
		shareTag = "unknown_share";
		// Handler() with no argument binds to the current thread's Looper and throws if that
		// thread has none.
		handler = new Handler();
		this.context = context;
	}

	/**
	 * busy becomes true when a link fetch starts and only reset() clears it; finished becomes true
	 * when that fetch returns, whatever its result.
	 */
	private boolean busy = false;
	private boolean finished = false;

	/**
	 * These accessors synchronize on the dialog, the same lock for all four.
	 */
	public synchronized boolean isBusy() {
		return busy;
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	public synchronized void setBusy(boolean busy) {
		this.busy = busy;
	}

	public synchronized void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Handed as the callback to every DefaultShareManager.share call, including the one
	 * HtmlShareTask makes later.
	 */
	protected ShareCallback processor;

	/**
	 * share to space
	 */
	private String shareTitle;
	/**
	 * shareContent, imagePath and imageFromNetwork feed only the in-app paths, shareToSpace and
	 * sendToReceivers; external shares use messageText, title and description instead.
	 */
	private String shareContent;
	private String imagePath;
	private boolean imageFromNetwork;

	/**
	 * The url here is the same field the background fetch fills, so a non-empty url stops
	 * shareOrFetchUrl from fetching.
	 */
	public void setShareData(String title, String content, String url, String imgPath, boolean fromNet) {
		this.shareTitle = title;
		this.shareContent = content;
		this.shareUrl = url;
		this.imagePath = imgPath;
		this.imageFromNetwork = fromNet;
	}

	public void setFlags(int flags) {
		this.wechatFlags = flags;
	}

	/**
	 * When true, the space item posts to the space directly and friend selection sends a message
	 * built here instead of a server-side share by id.
	 */
	private boolean useSpace = false;

	public void setUseSpace(boolean flag) {
		useSpace = flag;
	}

	/**
	 * The type must be set before the first show(), because initViews reads it only once, from
	 * onCreate.
	 */
	public ShareDialog(Context context, int shareType) {
		this(context);
		this.shareType = shareType;
	}

	public void setShareSource(CacheContent source) {
		shareSource = source;
	}

	public void setNewsContents(NewsContents newsContents) {
		this.newsContents = newsContents;
	}

	public void setFeed(TopicMessageCache feed) {
		this.feed = feed;
	}

	public void setShareUrl(String url) {
		shareUrl = url;
	}

	public void setProcessor(ShareCallback processor) {
		this.processor = processor;
	}

	public void setShareTag(String shareTag) {
		this.shareTag = shareTag;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public void hideCopy() {
		showCopy = false;
	}

	public void setShareText(String messageText, String title, String description) {
		this.messageText = messageText;
		this.title = title;
		this.description = description;
	}

	/**
	 * Replaces the current list in place and skips empty or null entries; for example ("a", "",
	 * null) leaves ["a"]. show() clears the list, so only paths set after show() reach a share.
	 */
	public void setImagePaths(String... imagePaths) {
		if (this.imagePaths == null) {
			this.imagePaths = new ArrayList<String>();
		}
		// The list object is reused rather than replaced, and HtmlShareTask keeps a reference to
		// the same list.
		this.imagePaths.clear();
		for (String imagePath : imagePaths) {
			if (!TextUtils.isEmpty(imagePath)) {
				this.imagePaths.add(imagePath);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent and kept in contentView, because show() and dismiss() animate
		// this view directly.
		contentView = LayoutInflater.from(context).inflate(com.teltano.loochadroid.campuscloud.R.layout.layout_share, null);
		setContentView(contentView);
		// Must run after setContentView, since findViewById searches the content just set.
		initViews();
		// The window title uses shareTitle, which only setShareData sets.
		if (showTitle) {
			setTitle(shareTitle);
		}
	}

	private void initViews() {
		friendsItem = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_share_to_friends_item);
		campusItem = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_share_to_campus_item);
		spaceItem = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_share_to_space_item);
		weChatFriendItem = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_share_to_weichat_friend_item);
		weChatCircleItem = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_share_to_weichat_circle_item);
		sinaItem = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_share_to_sina_item);
		tencentItem = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_share_to_tencent_item);
		renrenItem = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_share_to_renren_item);
		copyItem = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_share_to_copy_item);
		divider = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_share_divider);
		cancelItem = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_share_cancel);
		setClickListeners(friendsItem, campusItem, spaceItem, weChatFriendItem, weChatCircleItem, sinaItem, tencentItem
				, renrenItem, copyItem, cancelItem);
		// Type 3 keeps only the in-app items (friends, campus, space) and cancel.
		if (shareType == 3) {
			divider.setVisibility(View.GONE);
			weChatFriendItem.setVisibility(View.GONE);
			weChatCircleItem.setVisibility(View.GONE);
			sinaItem.setVisibility(View.GONE);
			tencentItem.setVisibility(View.GONE);
			renrenItem.setVisibility(View.GONE);
			copyItem.setVisibility(View.GONE);
		} else if (shareType == 1) {
			// 外部分享
			divider.setVisibility(View.GONE);
			friendsItem.setVisibility(View.GONE);
			campusItem.setVisibility(View.GONE);
			spaceItem.setVisibility(View.GONE);
			copyItem.setVisibility(showCopy ? View.VISIBLE : View.GONE);
		} else if (shareType == 2) {
			campusItem.setVisibility(View.GONE);
			spaceItem.setVisibility(View.GONE);
			copyItem.setVisibility(showCopy ? View.VISIBLE : View.GONE);
		} else if (shareType == 4) {
			campusItem.setVisibility(View.GONE);
			((RelativeLayout.LayoutParams) spaceItem.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
			((RelativeLayout.LayoutParams) spaceItem.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			contentView.requestLayout();
			copyItem.setVisibility(showCopy ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Has no effect on an already created dialog, since the item visibility was fixed in onCreate.
	 */
	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	private boolean showTitle = false;

	/**
	 * With true, the dialog shows the title given to setShareData as its window title.
	 */
	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	/**
	 * Forgets what an earlier share set: sources, texts, url, images and the fetch state.
	 */
	public void reset() {
		shareSource = null;
		newsContents = null;
		feed = null;
		shareId = null;
		shareUrl = null;
		messageText = null;
		title = null;
		description = null;
		shareTitle = null;
		shareContent = null;
		imagePath = null;
		if (imagePaths != null) {
			imagePaths.clear();
		}
		setBusy(false);
		setFinished(false);
	}

	/**
	 * Picks the id from the first source set, in the same order shareToChannel uses, and tags news
	 * with "2" and every other source with "1". A fetch starts only when an id exists and no link
	 * is known; for example setShareId("42") with an empty shareUrl fetches with {"42", "1"}. If
	 * shareUrl was already set, busy stays false and clicks pass straight through.
	 */
	protected void shareOrFetchUrl() {
		String srcId = null;
		String srcType = null;
		if (shareSource != null) {
			srcId = shareSource.id;
			srcType = "1";
		} else if (newsContents != null) {
			srcId = newsContents.getId();
			srcType = "2";
		} else if (feed != null) {
			srcId = feed.getMessageId();
			srcType = "1";
		} else {
			srcId = shareId;
			srcType = "1";
		}
		// srcType is set on every branch, so in practice only a null srcId or a non-empty shareUrl
		// skips the fetch.
		if (srcId != null && srcType != null && TextUtils.isEmpty(shareUrl)) {
			setBusy(true);
			setFinished(false);
			ShareUrlTask task = new ShareUrlTask();
			task.executeWithType(0, new String[]{srcId, srcType});
		}
	}

	public void dismissFriendsSelect() {
		if (friendsSelectDialog != null) {
			friendsSelectDialog.closeSelection();
		}
	}

	protected void setClickListeners(View... views) {
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// Every item except cancel needs the network; cancel goes straight to dismiss().
		if (view.getId() != com.teltano.loochadroid.campuscloud.R.id.id_share_cancel && !NetworkUtils.isNetworkAvailable(BaseApplication.getInstance().getApplicationContext())) {
			ToastHelper.showToast(BaseApplication.getInstance().getApplicationContext(), com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
			return;
		}
		// Copy is exempt from the fetch gate because it can fall back to the first image path.
		if (view.getId() != com.teltano.loochadroid.campuscloud.R.id.id_share_cancel && view.getId() != com.teltano.loochadroid.campuscloud.R.id.id_share_to_copy_item && isBusy()) {
			// A fetch is still running, so the click is dropped and the dialog stays open.
			if (!isFinished()) {
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.campuscloud.R.string.get_share_url_error, Toast.LENGTH_SHORT, 1);
				return;
			} else if (TextUtils.isEmpty(shareUrl)) {
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.campuscloud.R.string.get_share_url_error, Toast.LENGTH_SHORT, 1);
				shareOrFetchUrl();
				return;
			}
		}
		if (view.getId() != com.teltano.loochadroid.campuscloud.R.id.id_share_cancel) {
			// Prefers the share link and falls back to the first image path; if both are blank
			// nothing is copied, but the dialog still closes.
			if (view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_share_to_copy_item) {
				String url = null;
				if (!StringUtils.isBlank(shareUrl)) {
					url = shareUrl;
				} else if (imagePaths != null && !imagePaths.isEmpty()) {
					url = imagePaths.get(0);
				}
				if (!StringUtils.isBlank(url)) {
					ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText(null, url);
					cmb.setPrimaryClip(mClipData);
					ToastHelper.showToast(getContext(), com.teltano.loochadroid.campuscloud.R.string.copy_url_clipboard, Toast.LENGTH_SHORT, 1);
				}
			} else {
				// Friends and campus send a logged-out user to login and leave the dialog open.
				if (!LoochaSettings.isLoggedIn() && (view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_share_to_friends_item || view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_share_to_campus_item)) {
					CampusActivityManager.startLogin(context);
					return;
				}
				if (view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_share_to_friends_item) {
					showFriendsSelect();
				} else if (view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_share_to_campus_item) {
					// A false result from requireLogin returns before dismiss(), so the dialog
					// stays open.
					if (!CampusActivityManager.requireLogin(context)) {
						return;
					}
					shareToPlatform("Campus");
				} else if (view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_share_to_space_item) {
					if (!CampusActivityManager.requireLogin(context)) {
						return;
					}
					if (useSpace) {
						shareToSpace();
					} else {
						shareToPlatform("Myspace");
					}
				} else if (view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_share_to_weichat_friend_item) {
					shareToPlatform("WeiChatSession");
				} else if (view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_share_to_weichat_circle_item) {
					shareToPlatform("WeiChat");
				} else if (view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_share_to_sina_item) {
					shareToPlatform("Sina");
				} else if (view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_share_to_tencent_item) {
					shareToPlatform("Tecent");
				} else if (view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_share_to_renren_item) {
					shareToPlatform("RenRen");
				}
			}
		}
		// Reached after cancel, copy and every share branch; the early returns above are the only
		// ways the dialog stays open.
		dismiss();
	}

	/**
	 * The selection dialog is created once and reused, and its dismiss listener reads the fields
	 * when it fires, so data set between shows applies to the next selection.
	 */
	protected void showFriendsSelect() {
		if (friendsSelectDialog == null) {
			friendsSelectDialog = new FriendsSelectDialog(context);
			friendsSelectDialog.setSelectionMode2(2);
			friendsSelectDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismissal of the selection dialog; a null or empty selection
					// sends nothing.
					if (friendsSelectDialog != null) {
						List<FriendCache2> selectedFriends = friendsSelectDialog.getFriends();
						if (selectedFriends != null && !selectedFriends.isEmpty()) {
							// Uses a server-side share by id with source types 0 for items and 1
							// for news, a different numbering from the "1" and "2" used by the
							// link fetch.
							if (!useSpace) {
								ArrayList<Long> friendsIdList = new ArrayList<Long>();
								for (FriendCache2 friend : selectedFriends) {
									friendsIdList.add((long) friend.getFriendId());
								}
								String srcId;
								int srcType;
								if (shareSource != null) {
									srcId = shareSource.id;
									srcType = 0;
								} else if (newsContents != null) {
									srcId = newsContents.getId();
									srcType = 1;
								} else if (feed != null) {
									srcId = feed.getMessageId();
									srcType = 0;
								} else {
									srcId = shareId;
									srcType = 0;
								}
								// A blank id or no selected friend skips the task.
								if (!StringUtils.isBlank(srcId) && !friendsIdList.isEmpty()) {
									final ShareToFriendsTask task = new ShareToFriendsTask(srcId, srcType, friendsIdList);
									task.executeWithType(2, new Void[0]);
								}
							} else {
								List<String> receivers = new ArrayList<>();
								for (FriendCache2 friend : selectedFriends) {
									receivers.add(String.valueOf(friend.getFriendId()));
								}
								// Only with both shareInfo and userEntity set does the
								// profile-card message go out; otherwise the message is built from
								// the setShareData texts.
								boolean useFlag = shareInfo != null && userEntity != null;
								if (useFlag) {
									sendToFriendsList(receivers);
								} else {
									sendToReceivers(receivers);
								}
							}
						}
					}

				}
			});
		}
		friendsSelectDialog.show();
	}

	/**
	 * When the platform is not enabled yet, authorization runs first and only its loadUrl callback
	 * goes on to share; the other two callbacks only log, so a failed or cancelled authorization
	 * shares nothing.
	 */
	public void shareToPlatform(final String platform) {

        if (!DefaultShareManager.getInstance().isEnabled(platform)) {

            AuthView authView = new AuthView() {

                @Override
                public void loadUrl(String url) {
                    AppLogger.debug(TAG, "auth success");
                    shareToChannel(platform);
                }

                @Override
                public void showToast(String message) {
                    AppLogger.warn(TAG, "auth fail, message : ", message);
                }

                @Override
                public void showProgress() {
                    AppLogger.debug(TAG, "auth cancel");
                }

            };
            DefaultShareManager.getInstance().authorize(context, platform, authView);

        } else {
            shareToChannel(platform);
        }
	}

	/**
	 * Branches on the first source set, in the same order shareOrFetchUrl uses; each branch sends
	 * one share call for the single tapped platform.
	 */
	protected void shareToChannel(String platform) {
		Set<String> platforms = new HashSet<String>();
		platforms.add(platform);
		String msgText = messageText == null ? "" : messageText;
		// Created on demand because every share call below receives this list.
		if (imagePaths == null) {
			imagePaths = new ArrayList<String>();
		}
		if (shareSource != null) {
			List<MContent> gifContents = null;
			// For types other than "4000" and "13", collects file contents of type "7" whose file
			// type is "3" or "5", from SpaceMessageProcessor3 when the source has no bytes and
			// from the parsed bytes otherwise.
			if (!String.valueOf(4000).equals(shareSource.type) && !String.valueOf(13).equals(shareSource.type)) {
				if (shareSource.contentBytes == null) {
					gifContents = SpaceMessageProcessor3.getInstance().getMContentsByRange(shareSource.id, String.valueOf(7), 3, 5);
				} else {
					gifContents = filterSourceByType(String.valueOf(3), String.valueOf(5));
				}
			}
			String imagePath = null;
			// imageUrl wins over fallbackUrl; only when both are blank does the first collected
			// file give the image, using sub_uri for file type "5" and uri for any other.
			if (!StringUtils.isBlank(shareSource.imageUrl)) {
				imagePath = shareSource.imageUrl;
			} else {
				imagePath = shareSource.fallbackUrl;
			}
			if (!StringUtils.isBlank(imagePath)) {
				imagePaths.add(imagePath);
			} else if (gifContents != null && !gifContents.isEmpty()) {
				SyncFile gifContent = (SyncFile) gifContents.get(0).getBase();
				if (TextUtils.equals(gifContent.type, String.valueOf(5))) {
					imagePaths.add(gifContent.sub_uri);
				} else {
					imagePaths.add(gifContent.uri);
				}
			}
			String thumbUrl = shareSource.thumbUrl;
			String sid = shareSource.id;
			boolean isShare = shareSource.anonymous;
			String atPrefix = "";
			// A mention is added only when both values read from atInfo are non-blank, formatted
			// through the at_friends_formate string.
			if (shareSource.atInfo != null) {
				String name = shareSource.atInfo.messageInfo.get(27);
				String userid = shareSource.atInfo.messageInfo.get(29);
				if (!StringUtils.isBlank(userid) && !StringUtils.isBlank(name)) {
					atPrefix += context.getString(com.teltano.loochadroid.campuscloud.R.string.at_friends_formate, name, userid);
				}
			}
			if (!StringUtils.isBlank(shareSource.suffix)) {
				atPrefix += shareSource.suffix;
			}
			// The prefix becomes the reason with "//" in front; for example a suffix "abc" and no
			// mention give "//abc", and no prefix gives "".
			String reason = "";
			if (!StringUtils.isBlank(atPrefix)) {
				reason = "//" + atPrefix;
			}
			String content = MentionParser.removeMentions(shareSource.content);
			int contentType = 1;
			// With a media url, the page is fetched off the main thread and its first title text
			// replaces content before sharing; the early return skips the share call and dismiss()
			// below.
			if (!TextUtils.isEmpty(shareSource.mediaUrl)) {
				HtmlShareTask shareTask = new HtmlShareTask(msgText, reason, thumbUrl, content, imagePaths, platforms, sid, isShare, false, true, null, shareUrl, contentType, processor, shareSource.userName);
				shareTask.execute(new String[]{shareSource.mediaUrl, "title"});
				return;
			} else {
				// The source types "14", "13" and "4000" are checked first; only then do the audio
				// and image rules apply. For example, no image, audioCount 2 and empty content
				// give contentType 4 and the default audio text; otherwise contentType stays 1.
				if (TextUtils.equals(shareSource.type, String.valueOf(14))) {
					content = BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.share_boll_default_input, shareSource.userName);
				} else if(TextUtils.equals(shareSource.type, String.valueOf(13))) {
					String extraName = !TextUtils.isEmpty(shareSource.extraName) ? shareSource.extraName : "";
					// For type "13" the default line is prefixed to the text without mentions,
					// with extraName replaced by "" when empty.
					content = BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.share_hand_pull_default_input, shareSource.userName, extraName)
							+ content;
				} else if (TextUtils.equals(shareSource.type, String.valueOf(4000))) {
					content = BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.share_pk_default_input, shareSource.userName);
				} else if (imagePaths.isEmpty() && (shareSource.audioCount > 0 || !TextUtils.isEmpty(shareSource.audioUrl))) {
					contentType = 4;
					if (TextUtils.isEmpty(content)) {
						content = BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.share_audio_default_input, shareSource.userName);
					}
				} else if (!imagePaths.isEmpty()) {
					// When both counts are positive the video text wins, and either default is
					// used only when content is empty.
					if (shareSource.videoCount > 0 && TextUtils.isEmpty(content)) {
						content = BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.share_video_default_input, shareSource.userName);
					} else if (shareSource.photoCount > 0 && TextUtils.isEmpty(content)) {
						content = BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.share_photo_default_input, shareSource.userName);
					}
				}
			}
			DefaultShareManager.getInstance().share(msgText, reason, thumbUrl, content, imagePaths, platforms, sid, isShare, false, true, null, shareUrl, contentType,
					processor);
		} else if (newsContents != null) {
			// Every md image of the news item is added, and the HTML body is flattened to plain
			// text; anonymous is true only when share_flag equals the string "true".
			if (newsContents.getAllimg() != null && !newsContents.getAllimg().isEmpty()) {
				for (NewsImage image : newsContents.getAllimg()) {
					imagePaths.add(image.getMd_img());
				}
			}
			String content = newsContents.getContent() == null ? null : Html.fromHtml(newsContents.getContent()).toString();
			boolean anonymous = newsContents.getRealtimeInfo() == null ? false : String.valueOf(true).equals(newsContents.getRealtimeInfo().getShare_flag());
			String sid = newsContents.getId();
			// The news title goes in the argument slot that the other branches fill with a
			// thumbnail url.
			String thumbUrl = newsContents.getTitle();
			DefaultShareManager.getInstance().share(msgText, "", thumbUrl, content, imagePaths, platforms, sid, anonymous, false, true, null, shareUrl,
					1, processor);
		} else if (feed != null) {
			shareFromFeed(platform);
		} else {
			// The "WeiChat" keys take the overload that also carries wechatFlags; other platforms
			// use the one without it, and both send with the flag argument true.
			if (platforms.contains("WeiChatSession") ||
					platforms.contains("WeiChat")) {
				DefaultShareManager.getInstance().share(msgText, null, title, description, imagePaths, platforms, shareId, true, false, true,
						null, shareUrl, wechatFlags, processor);
			} else {
				DefaultShareManager.getInstance().share(msgText, null, title, description, imagePaths, platforms, shareId, true, false, true,
						null, shareUrl, processor);
			}
		}
		dismiss();
	}

	/**
	 * Takes the title from the content of type 12 and the body from type 0, each left empty when
	 * absent, and shares with at most one image.
	 */
	private void shareFromFeed(String platform) {
		String strTitle = "";
		String strContent = "";
		String msgText = messageText == null ? "" : messageText;
		MContentBean contentBean = feed.getContent();
		if (contentBean.findContentByType(12) != null) {
			strTitle = contentBean.findContentByType(12).getMessage();
		}
		if (contentBean.findContentByType(0) != null) {
			strContent = contentBean.findContentByType(0).getMessage();
		}
		// Any paths set through setImagePaths are dropped here; the list exists because
		// shareToChannel created it before calling this method.
		imagePaths.clear();
		if (contentBean.getContents() != null && !contentBean.getContents().isEmpty()) {
			// Keeps the first file of type "3" or "5", choosing sub_uri for "5" and uri otherwise,
			// the same rule as the shareSource branch.
			List<MContent> gifContents = filterFeedByType(feed, String.valueOf(3), String.valueOf(5));
			if (gifContents != null && !gifContents.isEmpty()) {
				SyncFile gifContent = (SyncFile) gifContents.get(0).getBase();
				if (TextUtils.equals(gifContent.type, String.valueOf(5))) {
					imagePaths.add(gifContent.sub_uri);
				} else {
					imagePaths.add(gifContent.uri);
				}
			}
		}
		Set<String> platforms = new HashSet<String>();
		platforms.add(platform);
		String sid = feed.getMessageId();
		DefaultShareManager.getInstance().share(msgText, null, strTitle, strContent, imagePaths, platforms, sid, false, false, true, null, shareUrl,
				1, processor);
	}

	/**
	 * Fetches the share link for an id and source type, then stores it in shareUrl and marks the
	 * fetch finished.
	 */
	protected class ShareUrlTask extends BackgroundTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground2(String... params) {
			AppLogger.debug(TAG, "GetHttpAsyncTask");
			// params holds the id and the source type string built in shareOrFetchUrl.
			String result = SpaceMessageProcessor3.getInstance().fetchMessageResponse(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPostExecute2(String result) {
			// finished is set even when the result is null or empty, which sends the next click
			// through onClick's refetch branch.
			setFinished(true);
			shareUrl = result;
			if (!TextUtils.isEmpty(shareUrl)) {
				AppLogger.debug("ShareDialog", "shareHttpUrl : ", shareUrl);
			}
		}
	}

	/**
	 * Keeps every share argument until the page title arrives, then makes the same share call with
	 * the fetched text as content.
	 */
	private class HtmlShareTask extends AsyncTask {
		String messageText;
		String prefix;
		String thumbUrl;
		String content;
		List<String> imagePaths;
		Set<String> targets;
		String shareId;
		boolean useFlag;
		boolean pushFlag;
		boolean notify;
		MContent mediaContent;
		String url;
		int contentType;
		ShareCallback callback;
		String sourceName;
		/**
		 * Passed to StringUtils.extractTagContents for matching the page text.
		 */
		String encoding = "UTF-8";

		@Override
		protected Object doInBackground(Object[] params) {
			String result = fetchHtmlValue((String[]) params);
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			onHtmlFetched((String) result);
		}

		public HtmlShareTask(String messageText, String prefix, String thumbUrl, String content, List<String> imagePaths, Set<String> targets, String shareId, boolean useFlag,
							 boolean pushFlag, boolean notify, MContent mediaContent, String url, int contentType, ShareCallback callback, String sourceName) {
			this.messageText = messageText;
			this.prefix = prefix;
			this.thumbUrl = thumbUrl;
			this.content = content;
			this.imagePaths = imagePaths;
			this.targets = targets;
			this.shareId = shareId;
			this.useFlag = useFlag;
			this.pushFlag = pushFlag;
			this.notify = notify;
			this.mediaContent = mediaContent;
			this.url = url;
			this.contentType = contentType;
			this.callback = callback;
			this.sourceName = sourceName;
		}

		/**
		 * params are a page url and a tag name, and an empty value in either returns null. It
		 * issues a GET with a 5-second connect timeout and returns the first match, a default text
		 * naming sourceName when nothing matches, or null if any exception is thrown.
		 */
		protected String fetchHtmlValue(String... params) {
			if (TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1])) {
				return null;
			}
			String result = null;
			HttpURLConnection conn = null;
			InputStream inputStream = null;
			ByteArrayOutputStream outputStream = null;
			try {
				conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5 * 1000);
				inputStream = conn.getInputStream();
				outputStream = new ByteArrayOutputStream();
				byte[] data = new byte[1204];
				int len = 0;
				StringBuffer sb = new StringBuffer();
				while ((len = inputStream.read(data)) != -1) {
					outputStream.write(data, 0, len);
					sb.append(new String(data, 0, len, "utf-8"));
				}

				// 关闭流，释放资源
				inputStream.close();
				outputStream.close();
				List<String> matchedResult = StringUtils.extractTagContents(sb, params[1], encoding);
				if (matchedResult == null || matchedResult.isEmpty()) {
					return BaseApplication.getInstance().getString(com.teltano.loochadroid.campuscloud.R.string.share_html_default_input, sourceName);
				} else {
					return matchedResult.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * content is replaced even when result is null, so a failed fetch shares with no content.
		 */
		protected void onHtmlFetched(String result) {
			super.onPostExecute(result);
			content = result;
			DefaultShareManager.getInstance().share(messageText, prefix, thumbUrl, content, imagePaths, targets, shareId, useFlag, pushFlag, notify, mediaContent, url, contentType,
					callback);
		}
	}

	/**
	 * Both are used only on the friend-selection path with useSpace on, and reset() does not clear
	 * them.
	 */
	private ShareInfo shareInfo;
	private UserEntity userEntity;

	public void setShareInfo(final ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
	}

	/**
	 * Parses the shareSource bytes through ContentProxy; returns null when there is no source or
	 * the conversion yields nothing.
	 */
	protected List<MContent> getContentList() {
		List<MContent> contentList = null;
		if (shareSource != null) {
			ContentProxy contentProxy = new ContentProxy();
			contentProxy.setContentBytes(shareSource.contentBytes);
			Content content = contentProxy.convertProxy();
			contentList = content == null ? null : content.content;
		}
		return contentList;
	}

	/**
	 * Returns null when there is no content list, otherwise a list that may be empty; for example
	 * types ("3", "5") keep an entry of type "7" whose file type is "5".
	 */
	public List<MContent> filterSourceByType(String... types) {
		List<MContent> result = null;
		List<MContent> contents = getContentList();
		if (contents != null) {
			List<String> typeList = Arrays.asList(types);
			result = new ArrayList<MContent>();
			for (MContent c : contents) {
				if (String.valueOf(7).equals(c.getType())) {
					SyncFile syncFile = (SyncFile) c.getBase();
					if (syncFile != null && typeList.contains(syncFile.type)) {
						result.add(c);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Applies the same filter as filterSourceByType to the feed's contents, assuming the feed
	 * content is a TopicMessageCache.ContentList.
	 */
	public List<MContent> filterFeedByType(TopicMessageCache feed, String... types) {
		List<MContent> contentList = ((TopicMessageCache.ContentList) feed.getContent()).getContents();
		List<MContent> result = null;
		if (contentList != null) {
			List<String> typeList = Arrays.asList(types);
			result = new ArrayList<MContent>();
			for (MContent c : contentList) {
				if (String.valueOf(7).equals(c.getType())) {
					SyncFile syncFile = (SyncFile) c.getBase();
					if (syncFile != null && typeList.contains(syncFile.type)) {
						result.add(c);
					}
				}
			}
		}
		return result;
	}

	@Override
	public void show() {
		// The first super.show() runs onCreate, so contentView exists before the animation below
		// starts.
		super.show();
		// Runs on every show, but fetches only while shareUrl is empty.
		shareOrFetchUrl();
		Animation animation = AnimationUtils.loadAnimation(context, com.teltano.loochadroid.campuscloud.R.anim.share_dialog_flide_in_anim);
		contentView.startAnimation(animation);
		// Clears paths left by an earlier share, since shareToChannel appends to this list.
		if (imagePaths != null) {
			imagePaths.clear();
		}
	}

	@Override
	public void dismiss() {
		// The real dismissal waits for the slide-out animation; posting to the handler starts it
		// on the dialog's thread whichever thread calls dismiss().
		handler.post(new Runnable() {
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(context, com.teltano.loochadroid.campuscloud.R.anim.share_dialog_flide_out_anim);
				contentView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						superDismiss();
					}
				});
			}
		});
	}

	/**
	 * Inside the anonymous listener super would mean the listener's class, so this method reaches
	 * Dialog.dismiss() without running the animated override again.
	 */
	private void superDismiss() {
		super.dismiss();
	}

	/**
	 * 分享到朋友圈
	 */
	private void shareToSpace() {
		String title;
		if (!TextUtils.isEmpty(shareTitle)) {
			title = shareTitle;
		} else {
			title = shareContent;
		}

		ArrayList<Object> messages = new ArrayList<Object>();
		if (!StringUtils.isBlank(shareContent)) {
			MContent text = new MContent();
			text.setType(String.valueOf(0));
			text.setMessage(shareContent);
			messages.add(text);
		}
		if (!StringUtils.isBlank(title)) {
			MContent text = new MContent();
			text.setType(String.valueOf(12));
			text.setMessage(title);
			messages.add(text);
		}
		if (!StringUtils.isBlank(shareUrl)) {
			MContent mc = new MContent();
			mc.setType(String.valueOf(53));
			mc.setMessage(shareUrl);
			messages.add(mc);
		}

		if (!TextUtils.isEmpty(imagePath)) {
			DownloadManager3.getInstance().download(imagePath, new FileShareCallback(messages, imagePath, shareUrl, imageFromNetwork, FileShareCallback.MODE_SPACE));
		} else {
			sendMessage(messages, imagePath, shareUrl, false);
		}
	}

	/**
	 * Appends the image as a file entry only when a local file exists at the path, builds a space
	 * message owned by the logged-in user, and submits it with the contents. When forHomePage is
	 * true, the upload progress receiver is started for the image first.
	 */
	private static void sendMessage(final ArrayList<Object> contents, String imagePath, String shareUrl, boolean forHomePage) {
		ArrayList<String> uploadImages = new ArrayList<>();
		if (!TextUtils.isEmpty(imagePath)) {
			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
				contents.add(SyncFileCache.fromFile(imagePath, -1L, 3));
				uploadImages.add(imagePath);
			}
		}
		SpaceMessage spaceMessage = new SpaceMessage();
		spaceMessage.setOwner(LoochaSettings.getLoginUserId());
		spaceMessage.setSpace_type(String.valueOf(0));
		spaceMessage.setMessage_type(String.valueOf(0));
		spaceMessage.setEnterprise_id(String.valueOf("1"));
		Content content = new Content();
		spaceMessage.setContent(content);
		spaceMessage.setForHomePage(forHomePage);
		spaceMessage.isHideToast = true;
		if (forHomePage) {
			UploadProgressReceiver.getInstance().start(uploadImages);
		}
		UploadManager.getInstance().submit(spaceMessage, contents, new EmptyProgressListener() {
			@Override
			public void onResult(int result) {
				final int code = result;
				// The result is posted to the main looper so the toast is shown on the main
				// thread; code 0 means success and any other code shows the failure text.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (code == 0) {
							ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.campuscloud.R.string.create_share_message_successful, Toast.LENGTH_SHORT, 1);
						} else {
							ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.campuscloud.R.string.share_fail, Toast.LENGTH_SHORT, 1);
						}
					}
				});
			}
		});
	}

	/**
	 * Builds the same kinds of entries as shareToSpace but puts the title before the text. A link
	 * adds two entries: the url as type "53" and, as type "54", a serialized SpaceMessage whose
	 * message_type is "0".
	 */
	private void sendToReceivers(List<String> receivers) {
		String title;
		if (!TextUtils.isEmpty(shareTitle)) {
			title = shareTitle;
		} else {
			title = shareContent;
		}
		ArrayList<Object> messages = new ArrayList<Object>();
		if (!StringUtils.isBlank(title)) {
			MContent text = new MContent();
			text.setType(String.valueOf(12));
			text.setMessage(title);
			messages.add(text);
		}
		if (!StringUtils.isBlank(shareContent)) {
			MContent text = new MContent();
			text.setType(String.valueOf(0));
			text.setMessage(shareContent);
			messages.add(text);
		}
		if (!StringUtils.isBlank(shareUrl)) {
			MContent mc = new MContent();
			mc.setType(String.valueOf(53));
			mc.setMessage(shareUrl);
			messages.add(mc);
			mc = new MContent();
			mc.setType(String.valueOf(54));
			SpaceMessage forwardMessage = new SpaceMessage();
			forwardMessage.setMessage_type("0");
			mc.setObject_data(JsonSerializer.toJsonSafe(forwardMessage));
			messages.add(mc);
		}

		if (!TextUtils.isEmpty(imagePath)) {
			FileShareCallback fileShareCallback = new FileShareCallback(messages, imagePath, shareUrl, imageFromNetwork, FileShareCallback.MODE_MESSAGE);
			fileShareCallback.setReceivers(receivers);
			DownloadManager3.getInstance().download(imagePath, fileShareCallback);
		} else {
			sendToList(messages, imagePath, shareUrl, receivers);
		}

	}

	/**
	 * Sends entries of types "59", "60" and "20", then the formatted text as a plain String. An
	 * empty pm shows an error and sends nothing. The avatar is downloaded first and attached as
	 * the image, with "" as the link.
	 */
	private void sendToFriendsList(List<String> receivers) {
		ArrayList<Object> messages = new ArrayList<Object>();
		if (shareInfo != null) {
			MContent mContent = new MContent();
			mContent.setType(String.valueOf(59));
			mContent.setMessage(shareInfo.andRedirect);
			messages.add(mContent);
			mContent = new MContent();
			mContent.setType(String.valueOf(60));
			mContent.setMessage(shareInfo.iosRedirect);
			messages.add(mContent);
			mContent = new MContent();
			mContent.setType(String.valueOf(20));
			mContent.setObject_data(JsonSerializer.toJsonSafe(userEntity));
			messages.add(mContent);

			if (TextUtils.isEmpty(shareInfo.pm)) {
				ToastHelper.showToast(getContext(), com.teltano.loochadroid.campuscloud.R.string.get_share_user_error, Toast.LENGTH_SHORT, 1);
				return;
			} else {
				// String.replace swaps every occurrence of the name placeholder for the user name
				// and a trailing space, then the fan count and closing text are appended.
				String pm = shareInfo.pm.replace(getContext().getString(com.teltano.loochadroid.campuscloud.R.string.share_name_replace), userEntity.name + " ");
				pm += getContext().getString(com.teltano.loochadroid.campuscloud.R.string.share_fans_count, shareInfo.count) + getContext().getString(com.teltano.loochadroid.campuscloud.R.string.share_support_little);
				messages.add(pm);
			}
		}
		AvatarShareCallback avatarShareCallback = new AvatarShareCallback(messages, userEntity.avatar, "");
		avatarShareCallback.setReceivers(receivers);
		DownloadManager3.getInstance().download(userEntity.avatar, avatarShareCallback);
	}

	/**
	 * Checks the network first, then adds every receiver to one MessageSent of type 0 and attaches
	 * the image only when a local file exists at the path.
	 */
	private static void sendToList(final List messages, String imagePath, String shareUrl, List<String> receivers) {
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochashareutil.R.string.network_unavailable_cannot_write, Toast.LENGTH_SHORT);
			return;
		}
		// An empty receiver list sends nothing and shows no toast.
		if (receivers.size() > 0) {
			MessageSent messageSent = new MessageSent();
			messageSent.type = 0;
			for (String friendId : receivers) {
				messageSent.enterpriseId = "1";
				messageSent.addReceiver(friendId);
			}
			if (!TextUtils.isEmpty(imagePath)) {
				File imageFile = new File(imagePath);
				if (imageFile.exists()) {
					messages.add(SyncFileCache.fromFile(imagePath, -1L, 3));
				}
			}
			UploadManager.getInstance().submit(messageSent, messages, new EmptyProgressListener() {
				@Override
				public void onResult(int result) {
					final int code = result;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (code == 0) {
								ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.campuscloud.R.string.create_share_message_successful, Toast.LENGTH_SHORT, 1);
							} else {
								ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.campuscloud.R.string.share_fail, Toast.LENGTH_SHORT, 1);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Picks the asset path by whether the package name ends with the college_end_string text,
	 * looks for the image file in the app's files directory, and copies the asset there once if it
	 * is not found. Any exception yields an empty string.
	 */
	public static String getShareImagePath(Context context) {
		String name = context.getPackageName();
		String assetsPath;
		if (name.endsWith(context.getString(com.teltano.loochadroid.campuscloud.R.string.college_end_string))) {
			assetsPath = context.getString(com.teltano.loochadroid.campuscloud.R.string.share_image_college_default_path);
		} else {
			assetsPath = context.getString(com.teltano.loochadroid.campuscloud.R.string.share_image_hi_default_path);
		}
		String fileName = context.getString(com.teltano.loochadroid.campuscloud.R.string.share_image_default_name);
		File filesDir = context.getFilesDir();
		String result = "";
		try {
			result = FileUtils.findExistingPath(filesDir, fileName);
			if (TextUtils.isEmpty(result)) {
				FileUtils.copyAssetToFile(filesDir, assetsPath, fileName);
				result = FileUtils.findExistingPath(filesDir, fileName);
			}
		} catch (Exception ex) {
			result = "";
		}
		return result;
	}

	/**
	 * Runs after an image download and sends with the downloaded file's path, as a space post in
	 * MODE_SPACE and as a message to the receivers otherwise; a failed download only shows the
	 * failure toast.
	 */
	private static class FileShareCallback extends FileDownloadTask2<File> {
		public static int MODE_MESSAGE = 0;
		public static int MODE_SPACE = 1;// 发送朋友圈
		private ArrayList<Object> contents;
		private String url;
		private List<String> receivers;
		private String shareUrl;
		/**
		 * Holds imageFromNetwork from the dialog and becomes the forHomePage argument of
		 * sendMessage; message mode ignores it.
		 */
		private boolean forSpace;
		private int mode;

		public FileShareCallback(ArrayList<Object> contents, String url, String shareUrl, boolean forSpace, int mode) {
			this.contents = contents;
			this.url = url;
			this.shareUrl = shareUrl;
			this.forSpace = forSpace;
			this.mode = mode;
		}

		public void setReceivers(List<String> receivers) {
			this.receivers = receivers;
		}

		@Override
		public boolean onDownloadComplete(String url, File result) {
			if (mode == MODE_SPACE) {
				sendMessage(contents, result.getAbsolutePath(), shareUrl, forSpace);
			} else {
				sendToList(contents, result.getAbsolutePath(), shareUrl, receivers);
			}
			return true;
		}

		@Override
		public void onDownloadFailed(String url, Exception e) {
			ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.campuscloud.R.string.share_fail, Toast.LENGTH_SHORT, 1);
		}

		@Override
		public String getUrl() {
			return url;
		}
	}

	/**
	 * Downloads the user's avatar and always sends as a message to the receivers, with the avatar
	 * file as the image; a failed download only shows the failure toast.
	 */
	private static class AvatarShareCallback extends FileDownloadTask2<File> {
		private ArrayList<Object> contents;
		private String url;
		private List<String> receivers;
		private String shareUrl;

		public AvatarShareCallback(ArrayList<Object> contents, String url, String shareUrl) {
			this.contents = contents;
			this.url = url;
			this.shareUrl = shareUrl;
		}

		public void setReceivers(List<String> receivers) {
			this.receivers = receivers;
		}

		@Override
		public boolean onDownloadComplete(String url, File file) {
			sendToList(contents, file.getAbsolutePath(), shareUrl, receivers);
			return true;
		}

		@Override
		public void onDownloadFailed(String url, Exception e) {
			ToastHelper.showToast(BaseApplication.getInstance(), com.teltano.loochadroid.campuscloud.R.string.share_fail, Toast.LENGTH_SHORT, 1);
		}

		@Override
		public String getUrl() {
			return url;
		}
	}

}
