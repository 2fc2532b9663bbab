/*
 * Drives a photo detail screen by filling a PersonalPhotoView in one of two ways: from a single
 * photo fetched by id when the "fromPm" extra is true or absent, or from a photo passed in the
 * intent plus the shared list in PersonalPhotoHolder.photos. Local tag rows come from a
 * CursorLoader and are merged with the server's PhotoDetail through bindPhotoTags, then pushed to
 * the view with a selected count and a total. Network work runs in nested NetworkDataLoader
 * subclasses whose result hooks call back into presenter methods, and each of those destroys its
 * loader. currentPhoto is the shared state the actions and the tag query read, so it must be set
 * first by onFirstStart, setPhoto or fillPhotoFromInfo.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.VisitorCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActHeartbeat;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalPhotoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalPhotosGalleryBrowser;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.dialog.AccostDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.LbsDialog;
import com.teltano.loochadroid.campuscloud.dao.PhotoDao;
import com.teltano.loochadroid.campuscloud.dao.PhotoTagDao;
import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.campuscloud.presenter.LoaderResultView;
import com.teltano.loochadroid.campuscloud.view.PersonalPhotoView;
import com.teltano.loochadroid.campuscloud.task.BuzzingDeleteLoader;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.PhotoDetail;
import com.teltano.loochadroid.model.server.campus.PhotoInfo;
import com.teltano.loochadroid.model.server.campus.PhotoInfos;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.PersonalPhotoHolder;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersonalPhotoDetailPresenter extends LoaderPresenter<PersonalPhotoView> implements LbsDialog.LbsCallback, LoaderResultView<PersonalPhotoView>
        , com.teltano.loochadroid.campuscloud.presenter.PersonalPhotoView<PersonalPhotoView> {

	/**
	 * Photo on screen; the tag cursor's selection reads its photoGender, and every user action
	 * reads its ids and names.
	 */
	private CachePersonalPhoto currentPhoto;
	private ArrayList<CachePersonalPhoto> photos;
	private int distance;
	private String tagId;
	private String school;
	private String lat;
	private String lon;
	/**
	 * Paging cursor sent by showMorePhotos; onPhotoInfosLoaded replaces it only after a non-empty
	 * successful page.
	 */
	private String index;
	private int statusHeight;
	private PhotoDetail photoDetail;
	/**
	 * Created lazily and reused, so each showMorePhotos restarts the same loader instance under
	 * the same id.
	 */
	private PhotoInfosLoader infoLoader;
	/**
	 * Origin bounds of the tapped view, read from the intent and forwarded unchanged to
	 * showEditInfo.
	 */
	private int originX = 0;
	private int originY = 0;
	private int originWidth = 0;
	private int originHeight = 0;
	/**
	 * Tag list mutated in place: onPhotoTagLoaded clears and refills it, and bindPhotoTags marks
	 * entries from server data.
	 */
	private List<CachePhotoTag> tags = new ArrayList<CachePhotoTag>();
	/**
	 * Total shown beside the tags; it stays 10 until a PhotoDetail's tagSum string is parsed.
	 */
	private int tagSum = 10;
	/**
	 * Filter defaults for paging; they apply when the intent carries no "mType" or "mGender"
	 * extra.
	 */
	private int type = 2;
	private int gender = 2;
	/**
	 * Defaults to true, the same default onFirstStart uses when reading the extra.
	 */
	private boolean fromPm = true;
	private boolean photoLoaded = false;
	/**
	 * Chooses the start path from the "fromPm" extra. The true path fetches a photo by string id
	 * and waits for onPhotoInfoLoaded. The false path needs a parcelled photo, finishes the
	 * activity without it, and starts loaders based on where that photo sits in the shared list.
	 */
	@Override
	public void onFirstStart() {

		// Registers for the friend URI so onUriChange can refresh the note when that data changes.
		registerObserver(ExtendedContentUris.buzzFriendUri);
		Intent intent = getContext().getIntent();
		Bundle extras = intent.getExtras();
		fromPm = extras.getBoolean("fromPm",true);
		if(fromPm){
			String photoInfoId = extras.getString("photo_info_id");
			Bundle loaderArgs = new Bundle();
			loaderArgs.putString("id", photoInfoId);
			// The id stays a string here; PhotoInfoLoader parses it to a long on the loader
			// thread.
			restartLoader(R.id.load_data, loaderArgs, new PhotoInfoLoader(getContext(), this));
			getView().setCurrentIndex(0);
			getView().setSelectedIndex(0);
			// Progress shown here is dismissed in onPhotoInfoLoaded whatever the result.
			showMessage("", true);
		}else {
			// The false path needs this photo; without it there is nothing to show, so the
			// activity closes at once.
			currentPhoto = extras.getParcelable("personalPhoto");
			if (currentPhoto == null) {
				getContext().finish();
				return;
			}
			originX = extras.getInt("originViewX", 0);
			originY = extras.getInt("originViewY", 0);
			originWidth = extras.getInt("originViewWidth", 0);
			originHeight = extras.getInt("originViewHeight", 0);
			statusHeight = extras.getInt("statusHeight", 0);
			// The final argument offsets the layout by the status bar height plus 60dp converted
			// to pixels.
			getView().showEditInfo(
					originX,
					originY,
					originWidth,
					originHeight,
					currentPhoto.getScaledRect().left,
					currentPhoto.getScaledRect().top,
					currentPhoto.getScaledRect().width(),
					currentPhoto.getScaledRect().height(),
                    currentPhoto.getThumbWidth(),
                    currentPhoto.getThumbHeight(),
					currentPhoto.locateFrom.x,currentPhoto.locateFrom.y,
					currentPhoto.getLocateWidth(), currentPhoto.getLocateHeight(),
                    currentPhoto.getSrcWidth(),
                    currentPhoto.getSrcHeight(),
                    currentPhoto.thumb,
                    currentPhoto.source,
					statusHeight + StringUtils.dipToPixels(getContext(), 60));

			// Read from a static holder that onDestroy clears, so the list lives only as long as
			// this screen.
			photos = PersonalPhotoHolder.photos; // 取出
			type = intent.getIntExtra("mType", type);
			gender = intent.getIntExtra("mGender", gender);
			distance = intent.getIntExtra("mDistance", distance);
			tagId = intent.getStringExtra("mTagId");
			school = intent.getStringExtra("mSchool");
			lat = intent.getStringExtra("mLat");
			lon = intent.getStringExtra("mLon");
			index = intent.getStringExtra("index");
			getView().showPhotos(photos,false);
			getView().showPersonalPhoto(currentPhoto);
			// Photos are matched by photoId. Example: ids [7, 9, 12] with current 9 gives i = 1,
			// which restarts only the tag cursor and sets tab 1. Position 0 also fetches the
			// detail. With no match, nothing loads and the tab index is left alone.
			if (photos != null) {
				for (int i = 0; i < photos.size(); i++) {
					if (currentPhoto.photoId == photos.get(i).photoId) {
						if (i == 0) {
							loadPhotoAndTags();
						} else {
							restartLoader(R.id.local_data,null, tagCallbacks);
						}
						getView().setTabIndex(i);
						break;
					}
				}
			} else {
				// A null holder still gets an empty list, so the view never receives null photos.
				getView().showPhotos(new ArrayList<CachePersonalPhoto>(),false);
			}
		}
	}

	/**
	 * Restarts the tag cursor and the detail fetch under fixed ids, so a repeat call replaces
	 * pending ones. The two can finish in either order: onPhotoDetailLoaded binds into whatever
	 * tags exist at that moment. Needs currentPhoto to be non-null.
	 */
	@Override
	public void loadPhotoAndTags() {
		restartLoader(R.id.local_data, null, tagCallbacks);
		Bundle args = new Bundle();
		args.putLong("id", currentPhoto.photoId);
		restartLoader(R.id.load_data, args, new PhotoDetailLoader(getContext(), this));
	}

	@Override
	protected void onUriChange(Uri uri) {
		if (ExtendedContentUris.buzzFriendUri.equals(uri) && currentPhoto != null) {
			getView().showNote(currentPhoto.userId);
		}
	}

	@Override
	public boolean isFromPm(){
		return fromPm;
	}
	/**
	 * Dispatches view actions by id; nothing happens while no photo is set.
	 */
	@Override
	public void onResult(int action) {
		if (currentPhoto == null) {
			return;
		}
		if (action == R.id.id_avatar) {
			Intent intent = new Intent(getContext(), ActSimpleProfile.class);
			intent.putExtra("userId", currentPhoto.userId);
			CampusActivityManager.startIfAllowed(getContext(), intent);
		} else if (action == R.id.id_hi) {
			// Whether the sync processor holds entity "0" decides between showing AccostDialog,
			// whose outcome comes back through onResult(int, int, Object), and opening chat
			// directly.
			if(ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity("0")){
				new AccostDialog(getContext(), this,null).showDialog();
			}else{
				Intent intent = new Intent(getContext(),ActPersonalChat.class);
				intent.putExtra("chat_friend",new MediaResource(currentPhoto.userId,currentPhoto.userName,currentPhoto.userAvatar));
				CampusActivityManager.startIfAllowed(getContext(), intent);
			}
		} else if (action == R.id.id_photo_detail_distance) {
			// Both coordinates must be present. Note that y is passed as latitude and x as
			// longitude.
			if (photoDetail != null && !TextUtils.isEmpty(photoDetail.x) && !TextUtils.isEmpty(photoDetail.y)) {
				Intent intent = new Intent(getContext(), ActHeartbeat.class);
				FriendCache friendCache = new FriendCache(currentPhoto.userId, currentPhoto.userName, null);
				intent.putExtra("cache_user", friendCache);
				intent.putExtra("latitude", ValueParser.parseDouble(photoDetail.y));
				intent.putExtra("longitude", ValueParser.parseDouble(photoDetail.x));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CampusActivityManager.startIfAllowed(getContext(), intent);
			} else {
				ToastHelper.showToast(getContext(), R.string.buzzing_without_distance, Toast.LENGTH_SHORT, 1);
			}
		} else if (action == -1) {
			ActPersonalPhotoDetail.PhotoPagerAdapter pagerAdapter = (ActPersonalPhotoDetail.PhotoPagerAdapter) getView().onRetry().getAdapter();
			int showPhotoType = pagerAdapter.getCurrentImageView().getImgShowType();
			Intent intent = new Intent(getContext(), ActPersonalPhotosGalleryBrowser.class);
			switch (showPhotoType) {
			case 1:
				intent.putExtra("srcWidth", currentPhoto.getThumbWidth());
				intent.putExtra("srcHeight", currentPhoto.getThumbHeight());
				intent.putExtra("photo_src", currentPhoto.thumb);
				break;
			case 2:
				intent.putExtra("srcWidth", currentPhoto.getSrcWidth());
				intent.putExtra("srcHeight", currentPhoto.getSrcHeight());
				intent.putExtra("photo_src", currentPhoto.source);
				break;
			case 0:
				ToastHelper.showToast(getContext(), R.string.get_no_photo_for_wait, Toast.LENGTH_SHORT, 1);
				return;
			}
			intent.putExtra("userId", "" + currentPhoto.userId);
			intent.putExtra("photo_id", "" + currentPhoto.photoId);
			// Sends 0 when the detail has not loaded yet.
			intent.putExtra("photo_sum_num", photoDetail == null ? 0 : photoDetail.picSum);
			// The fit rect always uses the source dimensions, even when the thumb was chosen,
			// scaled into the pager's current size.
			Rect rect = CampusHelper.computeFitRect(currentPhoto.getSrcWidth(), currentPhoto.getSrcHeight(),
					getView().onRetry().getWidth(), getView().onRetry().getHeight());
			intent.putExtra("originViewX", rect.left);
			intent.putExtra("originViewY", rect.top);
			intent.putExtra("originViewWidth", rect.width());
			intent.putExtra("originViewHeight", rect.height());
			intent.putExtra("statusHeight", statusHeight);
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	@Override
	public void setPhotoDetail(PhotoDetail detail) {
		photoDetail = detail;

	}

	/**
	 * Replaces the photo that later tag cursors, detail fetches and actions read.
	 */
	@Override
	public void setPhoto(CachePersonalPhoto personalPhoto) {
		this.currentPhoto = personalPhoto;
	}

	/**
	 * Uses tag.idHash() as the loader id, so requests for different tags run side by side while a
	 * repeat for one tag restarts it. It starts TagDeselectLoader, which calls addPhotoTag and
	 * reports through onTagSelectResult.
	 */
	@Override
	public void selectTag(CachePhotoTag tag) {
		showMessage("", true);
		Bundle args = new Bundle();
		args.putLong("id", currentPhoto.photoId);
		args.putLong("tag", tag.tagId);
		restartLoader(tag.idHash(), args, new TagDeselectLoader(getContext(), this, tag));
	}

	/**
	 * Works on the list passed in, not the field. Every entry whose tagId matches gets the new
	 * flag, and when sorted is set its sortOrder moves by one. Example: sortOrder 4 flagged true
	 * becomes 5, and unflagged becomes 3. The selected count is then recomputed for the view.
	 */
	@Override
	public void updateTagState(long tagId, boolean flagged, List<CachePhotoTag> tags, int sum, boolean sorted) {
		Iterator<CachePhotoTag> iterator = tags.iterator();
		while (iterator.hasNext()) {
			CachePhotoTag current = iterator.next();
			if (current.tagId == tagId) {
				current.flagged = flagged;
				if (sorted) {
					if (flagged) {
						current.sortOrder = current.sortOrder + 1;
					} else {
						current.sortOrder = current.sortOrder - 1;
					}
				}
			}
		}
		getView().showPhotoList(tags, countSelectedTags(tags), sum);
	}

	/**
	 * Starts TagSelectLoader under the tag's hash id. That loader calls removePhotoTag and reports
	 * through onTagDeselectResult.
	 */
	@Override
	public void removeTag(CachePhotoTag tag) {
		// 取消赞
		showMessage("", true);
		Bundle args = new Bundle();
		args.putLong("id", currentPhoto.photoId);
		args.putLong("tag", tag.tagId);
		restartLoader(tag.idHash(), args, new TagSelectLoader(getContext(), this, tag));
	}

	/**
	 * On success the server tags are bound into the current local list and tagSum is parsed with
	 * Integer.parseInt, so a non-numeric value throws. A null entity clears photoDetail but keeps
	 * the previous tagSum. The list is redrawn either way.
	 */
	private void onPhotoDetailLoaded(Loader<HttpResult<PhotoDetail>> loader, HttpResult<PhotoDetail> result) {
		destroyLoader(loader.getId());
		PhotoDetail detail = result.getEntity();
		if (detail != null) {
			photoDetail = detail;
			photoDetail.bindPhotoTags(tags);
			tagSum = Integer.parseInt(photoDetail.tagSum);
			getView().showNameAndId(detail.picSum, detail.visitCount);

		} else {
			photoDetail = null;

		}
		getView().showPhotoList(tags, countSelectedTags(tags), tagSum);
	}

	/**
	 * Success needs both HTTP 200 and status "0"; anything else, or a null entity, shows the
	 * failure text instead of a photo.
	 */
	private void onPhotoInfoLoaded(Loader<HttpResult<PhotoInfo>> loader, HttpResult<PhotoInfo> result) {
		dismissProgress();
		destroyLoader(loader.getId());
		if (result.getHttpCode() == 200 && "0".equals(result.getStatusCode())) {
			PhotoInfo info = result.getEntity();
			if(info != null){
				photoDetail = info.detail;
				// Must run before the tag restart below, because the cursor selection reads
				// currentPhoto.photoGender when the loader is created.
				fillPhotoFromInfo(info);
				restartLoader(R.id.local_data,null, tagCallbacks);
				// On this path the pager list holds only the fetched photo.
				photos = new ArrayList<>();
				photos.add(currentPhoto);
				getView().showPhotos(photos,false);
				getView().showPersonalPhoto(currentPhoto);
				getView().showNameAndId(photoDetail.picSum, photoDetail.visitCount);
				getView().setLoading(true);
				getView().isLoggedIn();
			}else{
				getView().setPhotoCount(R.string.get_photo_fail);
			}
		}else {
			getView().setPhotoCount(R.string.get_photo_fail);
		}
	}
	/**
	 * Builds a fresh photo from the server strings. The numeric fields go through parseLong or
	 * parseInt, so a null or non-numeric id, gender or size throws.
	 */
	private void fillPhotoFromInfo(PhotoInfo info){
		currentPhoto = new CachePersonalPhoto();
		currentPhoto.photoId = Long.parseLong(info.id);
		currentPhoto.type = info.type;
		currentPhoto.count = info.count;
		currentPhoto.photoGender = Integer.parseInt(info.pGender);
		currentPhoto.distance = info.distance;
		currentPhoto.source = info.src;
		currentPhoto.setSrcWidth(Integer.parseInt(info.srcWidth));
		currentPhoto.setSrcHeight(Integer.parseInt(info.srcHeight));
		currentPhoto.thumb = info.thumb;
		currentPhoto.setThumbWidth(Integer.parseInt(info.thumbWidth));
		currentPhoto.setThumbHeight(Integer.parseInt(info.thumbHeight));
		currentPhoto.userId = info.uId;
		currentPhoto.userName = info.uName;
		currentPhoto.userBirthday = info.uBirthday;
		currentPhoto.userGender = info.uGender;
		currentPhoto.userConstellation = info.uConstellation;
		currentPhoto.userSchoolName = info.uSchoolName;
		currentPhoto.userAvatar = info.uAvatar;
	}

	/**
	 * Counts flagged entries. Example: flags [true, false, true] give 2, and an empty list gives
	 * 0.
	 */
	public int countSelectedTags(List<CachePhotoTag> tags) {
		int count = 0;
		Iterator<CachePhotoTag> iterator = tags.iterator();
		while (iterator.hasNext()) {
			CachePhotoTag current = iterator.next();
			if (current.flagged) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
		destroyLoader(loader.getId());
	}

	/**
	 * Fetches the detail for the long "id" argument on the loader thread, then passes the result
	 * to onPhotoDetailLoaded if the presenter is still attached.
	 */
	private static class PhotoDetailLoader extends NetworkDataLoader<PhotoDetail, PersonalPhotoDetailPresenter> {

		public PhotoDetailLoader(Context context, PersonalPhotoDetailPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public PhotoDetail loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return fetchPhotoDetail();
		}

		public PhotoDetail fetchPhotoDetail() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle args = getArgs();
			long id = args.getLong("id");
			PhotoDao dao = ProcessorRegistry.getProcessor(PhotoDao.class);
			PhotoDetail photoDetail = dao.fetchPhotoDetail(id);
			return photoDetail;
		}

		@Override
		public void handleResult(Loader<HttpResult<PhotoDetail>> loader, HttpResult<PhotoDetail> result) {
			super.handleResult(loader, result);
			if (getPresenter() != null) {
				getPresenter().onPhotoDetailLoaded(loader, result);
			}
		}
	}
	/**
	 * Fetches one photo for the string "id" argument, parsing it to a long, so a null or
	 * non-numeric id throws. It reports to onPhotoInfoLoaded.
	 */
	private static class PhotoInfoLoader extends NetworkDataLoader<PhotoInfo, PersonalPhotoDetailPresenter> {

		public PhotoInfoLoader(Context context, PersonalPhotoDetailPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public PhotoInfo loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return fetchPhotoInfo();
		}

		public PhotoInfo fetchPhotoInfo() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle args = getArgs();
			String id = args.getString("id");
			PhotoDao dao = ProcessorRegistry.getProcessor(PhotoDao.class);
			return dao.fetchPhoto(Long.parseLong(id));
		}

		@Override
		public void handleResult(Loader<HttpResult<PhotoInfo>> loader, HttpResult<PhotoInfo> result) {
			super.handleResult(loader, result);
			if (getPresenter() != null) {
				getPresenter().onPhotoInfoLoaded(loader, result);
			}
		}
	}
	/**
	 * Calls removePhotoTag for the photo and tag ids in its arguments. It keeps the tag so
	 * onTagDeselectResult knows which one to update.
	 */
	static class TagSelectLoader extends NetworkDataLoader<Void, PersonalPhotoDetailPresenter> {

		private CachePhotoTag tag;

		public TagSelectLoader(Context context, PersonalPhotoDetailPresenter presenter, CachePhotoTag tag) {
			super(context, presenter);
			this.tag = tag;
		}

		@Override
		public Void loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return selectTagOnServer();
		}

		public Void selectTagOnServer() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle args = getArgs();
			long id = args.getLong("id");
			long tagId = args.getLong("tag");
			PhotoTagDao dao = ProcessorRegistry.getProcessor(PhotoTagDao.class);
			dao.removePhotoTag(id, tagId);
			return null;
		}

		@Override
		public void handleResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
			super.handleResult(loader, result);
			if (getPresenter() != null) {
				getPresenter().onTagDeselectResult(loader, result, tag);
			}
		}
	}

	/**
	 * Toasts come first. HTTP -1 gives the network toast, status "0" gives none, and other
	 * statuses pick a message by code. The view update then treats only HTTP 200 with "0" as
	 * success. Example: 200 with "2001" toasts tag_error_2001 and calls showPhotoAt(2, tag,
	 * false). A 500 with "0" shows no toast but still takes the failure branch.
	 */
	private void onTagSelectResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result, CachePhotoTag tag) {
		dismissProgress();
		destroyLoader(loader.getId());
		if (result.getHttpCode() == -1 || "0".equals(result.getStatusCode())) {
			if (result.getHttpCode() == -1) {
				ToastHelper.showToast(getContext(), R.string.network_error_failed, Toast.LENGTH_SHORT);
			}
		} else {
			if ("2000".equals(result.getStatusCode())) {
				ToastHelper.showToast(getContext(), R.string.tag_error_2000, Toast.LENGTH_SHORT, 1);
			} else if ("2001".equals(result.getStatusCode())) {
				ToastHelper.showToast(getContext(), R.string.tag_error_2001, Toast.LENGTH_SHORT, 1);
			} else if ("2002".equals(result.getStatusCode())) {
				ToastHelper.showToast(getContext(), R.string.tag_error_2002, Toast.LENGTH_SHORT, 1);
			} else if ("2004".equals(result.getStatusCode())) {
				ToastHelper.showToast(getContext(), R.string.tag_error_2003, Toast.LENGTH_SHORT, 1);
			} else {
				ToastHelper.showToast(getContext(), R.string.select_photo_tag_error, Toast.LENGTH_SHORT, 1);
			}
		}

		if (result.getHttpCode() != 200 || !"0".equals(result.getStatusCode())) {

			getView().showPhotoAt(2, tag, false);

		} else {
			getView().showPhotoAt(1, tag, true);
		}
		getView().showPhoto(tag, true);
	}

	/**
	 * Calls addPhotoTag with the id arguments and reports to onTagSelectResult with the kept tag.
	 */
	static class TagDeselectLoader extends NetworkDataLoader<Void, PersonalPhotoDetailPresenter> {

		private CachePhotoTag tag;

		public TagDeselectLoader(Context context, PersonalPhotoDetailPresenter presenter, CachePhotoTag tag) {
			super(context, presenter);
			this.tag = tag;
		}

		@Override
		public Void loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return deselectTagOnServer();
		}

		public Void deselectTagOnServer() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle args = getArgs();
			long id = args.getLong("id");
			long tagId = args.getLong("tag");
			PhotoTagDao dao = ProcessorRegistry.getProcessor(PhotoTagDao.class);
			dao.addPhotoTag(id, tagId);
			return null;
		}

		@Override
		public void handleResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
			super.handleResult(loader, result);
			if (getPresenter() != null) {
				getPresenter().onTagSelectResult(loader, result, tag);
			}
		}
	}

	/**
	 * Toasts like onTagSelectResult, with its own status codes. The view calls are mirrored:
	 * success calls showPhotoAt(2, tag, true) and any failure calls showPhotoAt(1, tag, false).
	 */
	private void onTagDeselectResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result, CachePhotoTag tag) {
		dismissProgress();
		destroyLoader(loader.getId());
		if (result.getHttpCode() == -1 || "0".equals(result.getStatusCode())) {
			if (result.getHttpCode() == -1) {
				ToastHelper.showToast(getContext(), R.string.network_error_failed, Toast.LENGTH_SHORT);
			}
		} else {
			if ("2000".equals(result.getStatusCode())) {
				ToastHelper.showToast(getContext(), R.string.tag_error_2000, Toast.LENGTH_SHORT, 1);
			} else if ("2001".equals(result.getStatusCode())) {
				ToastHelper.showToast(getContext(), R.string.tag_error_2001, Toast.LENGTH_SHORT, 1);
			} else if ("2003".equals(result.getStatusCode())) {
				ToastHelper.showToast(getContext(), R.string.tag_error_2003, Toast.LENGTH_SHORT, 1);
			} else {
				ToastHelper.showToast(getContext(), R.string.unselect_photo_tag_error, Toast.LENGTH_SHORT, 1);
			}
		}

		if (result.getHttpCode() != 200 || !"0".equals(result.getStatusCode())) {
			getView().showPhotoAt(1, tag, false);
		} else {
			getView().showPhotoAt(2, tag, true);
		}
		getView().showPhoto(tag, true);
	}

	@Override
	public void showMorePhotos() {
		if (infoLoader == null) {
			infoLoader = new PhotoInfosLoader(getContext(), this);
		}
		Bundle args = new Bundle();
		args.putInt("mType", type);
		args.putInt("mGender", gender);
		args.putInt("mDistance", distance);
		args.putString("mTagId", tagId);
		args.putString("mSchool", school);
		args.putString("mLat", lat);
		args.putString("mLon", lon);
		args.putString("index", index);
		restartLoader(R.id.id_more_photo, args, infoLoader);
	}

	/**
	 * Sends the filter arguments to fetchPhotoList. It uses onResultHandled rather than
	 * handleResult and calls the presenter without a null check.
	 */
	public static class PhotoInfosLoader extends NetworkDataLoader<PhotoInfos, PersonalPhotoDetailPresenter> {

		public PhotoInfosLoader(Context context, PersonalPhotoDetailPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public PhotoInfos loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return fetchPhotoInfos();
		}

		public PhotoInfos fetchPhotoInfos() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle args = getArgs();
			int type = args.getInt("mType");
			int gender = args.getInt("mGender");
			int distance = args.getInt("mDistance");
			String tagId = args.getString("mTagId");
			String school = args.getString("mSchool");
			String lat = args.getString("mLat");
			String lon = args.getString("mLon");
			String index = args.getString("index");
			PhotoDao dao = ProcessorRegistry.getProcessor(PhotoDao.class);
			return dao.fetchPhotoList(type, gender, school, tagId, distance, lat, lon, index);
		}

		@Override
		public void onResultHandled(Loader<HttpResult<PhotoInfos>> loader, HttpResult<PhotoInfos> result) {
			getPresenter().onPhotoInfosLoaded(loader, result);
		}
	}

	/**
	 * Only status "0" with a non-empty list advances the index and appends photos, so a failed or
	 * empty page leaves the index unchanged and a later request asks for the same page. The local
	 * list shadows the field, which stays unchanged. The loader is destroyed in every case.
	 */
	public void onPhotoInfosLoaded(Loader<HttpResult<PhotoInfos>> loader, HttpResult<PhotoInfos> result) {
		if ("0".equals(result.getStatusCode())) {
			PhotoInfos photoInfos = result.getEntity();
			if (photoInfos != null && photoInfos.getList() != null && !photoInfos.getList().isEmpty()) {
				index = photoInfos.getIndex();
				ArrayList<CachePersonalPhoto> photos = new ArrayList<CachePersonalPhoto>();
				for (PhotoInfo photoInfo : photoInfos.getList().toArray(new PhotoInfo[0])) {
					CachePersonalPhoto photo = new CachePersonalPhoto();
					photo.loadFrom(photoInfo);
					photos.add(photo);
				}
				getView().showPhotos(photos,true);
			}
		}
		destroyLoader(loader.getId());
	}

	/**
	 * Tags are replaced only when the cursor has rows; an empty or null cursor keeps the previous
	 * list. On the fromPm path the detail may have arrived first with the photo info, so it is
	 * bound again here and the total is reparsed.
	 */
	private void onPhotoTagLoaded(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			tags.clear();
			do {
				CachePhotoTag tag = new CachePhotoTag();
				tag.fillFromCursor(cursor);
				tags.add(tag);
			} while (cursor.moveToNext());
			getView().showPhotoList(tags, countSelectedTags(tags), tagSum);

		}
		if (fromPm && photoDetail != null) {
			photoDetail.bindPhotoTags(tags);
			tagSum = Integer.parseInt(photoDetail.tagSum);
			getView().showPhotoList(tags, countSelectedTags(tags), tagSum);
		}
		destroyLoader(loader.getId());
	}

	/**
	 * Queries local photo tags whose _gender matches the current photo's gender. currentPhoto must
	 * be set before any restart, because onCreateLoader reads it directly.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> tagCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader loader = new CursorLoader(getContext());
			loader.setUri(ExtendedContentUris.photoTagUri);
			loader.setSelection("_gender=?");
			loader.setSelectionArgs(new String[] { String.valueOf(currentPhoto.photoGender) });
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			onPhotoTagLoaded(loader, cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};

	/**
	 * Records the user as a visitor on the server. It toasts success or failure unless the HTTP
	 * code is -1, then destroys itself through the presenter without a null check.
	 */
	private static class BuzzFriendLoader extends NetworkDataLoader<Void, PersonalPhotoDetailPresenter> {

		public BuzzFriendLoader(Context context, PersonalPhotoDetailPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Void loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return buzzFriend();
		}

		public Void buzzFriend() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle args = getArgs();
			String userId = args.getString("userId");
			VisitorDao visitorDao = ProcessorRegistry.getProcessor(VisitorDao.class);
			visitorDao.addVisitor(userId);
			return null;
		}

		@Override
		public void handleResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
			super.handleResult(loader, result);
			if (result.getHttpCode() != -1) {
				if ("0".equals(result.getStatusCode())) {
					ToastHelper.showToast(getContext(), R.string.buzzing_success, Toast.LENGTH_SHORT, 1);

				} else {
					ToastHelper.showToast(getContext(), R.string.buzzing_failure, Toast.LENGTH_SHORT, 1);
				}
			}
			getPresenter().destroyLoader(loader.getId());
		}
	}

	@Override
	public void buzzFriend() {
		if (StringUtils.isBlank(currentPhoto.userId)) {
			return;
		}
		if(!LoochaSettings.isLoggedIn()){
			CampusActivityManager.requireLogin(getContext());
		} else {
			VisitorDao visitorDao = ProcessorRegistry.getProcessor(VisitorDao.class);
			VisitorCache visitor = visitorDao.fetchVisitor(currentPhoto.userId);
			Bundle args = new Bundle();
			args.putString("userId", currentPhoto.userId);
			if (visitor == null) {
				restartLoader(R.id.id_friends_buzzing, args, new BuzzFriendLoader(getContext(), this));
			} else {
				restartLoader(R.id.id_friends_buzzing, args, new BuzzingDeleteLoader(getContext(), this));
			}
		}
	}

	@Override
	public void onResult(int requestCode, int resultCode, Object object) {
		switch (resultCode) {
		case 0:
			Intent intent = new Intent(getContext(),ActPersonalChat.class);
			intent.putExtra("chat_friend", new MediaResource(currentPhoto.userId,currentPhoto.userName,currentPhoto.userAvatar));
			CampusActivityManager.startIfAllowed(getContext(),intent);
			break;
		case -1:
			ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
			getContext().finish();
			break;
		case -2:
			ToastHelper.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT, 1);
			getContext().finish();
			break;
		default:
			getContext().finish();
			break;
		}
	}

	@Override
	public void onCancel2(int requestCode) {

	}

	@Override
    public void onDestroy() {
		PersonalPhotoHolder.photos = null;
		super.onDestroy();
    }
}
