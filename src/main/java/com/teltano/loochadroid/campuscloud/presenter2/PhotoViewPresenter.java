/*
 * Presenter for a photo viewer screen. On first start it reads the owner id, the tapped photo and
 * the photo total from the launching intent. It shows that photo at once as a one-item list and
 * opens the detail view from the origin rectangle in the intent. It then starts two loaders: a
 * local cursor query for cached PhotoSimpleInfo rows of that user, and a network fetch of page
 * "0". Each result replaces the list through showPhotoSimple(..., true), and each loader is
 * destroyed once its result is handled.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.PhotoDao;
import com.teltano.loochadroid.campuscloud.presenter.PagedListView;
import com.teltano.loochadroid.campuscloud.view.PhotoListView;
import com.teltano.loochadroid.cachebean.BlobCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.campus.PhotoSimpleInfo;
import com.teltano.loochadroid.model.server.campus.PhotoSimpleInfos;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewPresenter extends LoaderPresenter<PhotoListView> implements PagedListView<PhotoListView>{

	String userId;
	String photoId;
	String photoSrc;
	public int photoSumNum;


	@Override
	public void onFirstStart() {
		super.onFirstStart();
		Intent intent = getContext().getIntent();
		this.userId = intent.getStringExtra("userId");
		this.photoId = intent.getStringExtra("photo_id");
		this.photoSrc = intent.getStringExtra("photo_src");
		try{
			// A missing extra makes parseInt(null) throw NumberFormatException, and any parse
			// failure falls back to 1.
			photoSumNum = Integer.parseInt(intent.getStringExtra("photo_sum_num"));
		}catch (Exception e){
			photoSumNum = 1;
		}
		// Zero is raised to 1 only for the scroll indicator; getTotal still returns the raw value,
		// so "0" gives showScroll(1,1) and getTotal() == 0.
		getView().showScroll(1,photoSumNum==0?1:photoSumNum);
		List<PhotoSimpleInfo> list = new ArrayList<>();
		PhotoSimpleInfo photoSimpleInfo = new PhotoSimpleInfo();
		photoSimpleInfo.setId(this.photoId);
		photoSimpleInfo.src = this.photoSrc;
		list.add(photoSimpleInfo);
		// The seed list built from the intent is shown with false, while both loaded results later
		// pass true.
		getView().showPhotoSimple(list,false);
		getView().showPhotoDetail(
				intent.getIntExtra("originViewX",0),
				intent.getIntExtra("originViewY",0),
				intent.getIntExtra("originViewWidth",0),
				intent.getIntExtra("originViewHeight",0),
				intent.getIntExtra("srcWidth",0),
				intent.getIntExtra("srcHeight",0),
				this.photoSrc,
				intent.getIntExtra("statusHeight",0));
		getView().onRetry();
		loadInitialPhotos();
	}

	// Load Photos.
	private void loadInitialPhotos() {
		// Takes no args because the cursor query reads the userId field directly in
		// onCreateLoader.
		restartLoader(R.id.local_data,null,loaderCallbacks);
		Bundle bundle = new Bundle();
		bundle.putString("id", this.userId);
		bundle.putString("pageIndex", "0");
		// The page index travels as the string "0", which PhotoLoadTask passes unchanged to
		// fetchPhotoSimpleList.
		restartLoader(R.id.load_data, bundle, new PhotoLoadTask(this.getContext(),this));
	}

	@Override
	public int getTotal() {
		return photoSumNum;
	}

	@Override
	public void loadMore() {
		Bundle bundle = new Bundle();
		bundle.putString("id", this.userId);
		// Always requests page "1" under the same loader id, so a loadMore while a fetch is
		// running replaces that loader.
		bundle.putString("pageIndex", "1");
		restartLoader(R.id.load_data, bundle, new PhotoLoadTask(this.getContext(), this));
	}

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader = new CursorLoader(getContext());
			cursorLoader.setUri(ExtendedContentUris.URI_UNIVERSE_DATA);
			cursorLoader.setSelection("_user_id=? and _type=?");
			cursorLoader.setSelectionArgs(new String[]{userId,PhotoSimpleInfo.class.getName()});
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
			loadPhotoCursor(loader,cursor);
		}

		@Override
		public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

		}

		public void loadPhotoCursor(android.support.v4.content.Loader<Cursor> loader, Cursor cursor){
			List<PhotoSimpleInfo> list = new ArrayList<>();
			BlobCache<PhotoSimpleInfo> mediaResourceBlobCache = new BlobCache<>();
			// The cursor is advanced only once, so at most one cached item reaches the view
			// however many rows match.
			if (cursor != null && cursor.moveToNext()) {
				mediaResourceBlobCache.loadBlob(cursor,PhotoSimpleInfo.class);
				PhotoSimpleInfo item = mediaResourceBlobCache.data;
				if (null != item) {
					list.add(item);
				}
			}
			if (list.size() > 0) {
				getView().showPhotoSimple(list, true);
			}
			// Destroying the loader stops further cursor deliveries and lets the next
			// restartLoader build a fresh query.
			destroyLoader(loader.getId());
		}
	};

	private void onPhotosLoaded(Loader<HttpResult<PhotoSimpleInfos>> loader,HttpResult<PhotoSimpleInfos> temp) {
		// The loader is destroyed before the entity is read; a null entity or empty infos leaves
		// the current list as it is.
		destroyLoader(loader.getId());
		PhotoSimpleInfos photoSimpleInfos = temp.getEntity();
		if(photoSimpleInfos!=null && photoSimpleInfos.infos!=null && photoSimpleInfos.infos.size()>0) {
			getView().showPhotoSimple(photoSimpleInfos.infos,true);
		}
	}

	/**
	 * Static, so it reaches the presenter only through getPresenter(), which is null-checked
	 * before the callback.
	 */
	private static class PhotoLoadTask extends NetworkDataLoader {

		public PhotoLoadTask(Context context, PhotoViewPresenter presenter) {
			super(context, presenter);
		}

		public PhotoSimpleInfos loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle bundle = getArgs();
			String id = bundle.getString("id");
			String pageIndex = bundle.getString("pageIndex");
			return ProcessorRegistry.getProcessor(PhotoDao.class).fetchPhotoSimpleList(id, pageIndex);
		}

		@Override
		public void handleResult(Loader loader, HttpResult temp) {
			super.handleResult(loader, temp);
			if (getPresenter() != null) {
				((PhotoViewPresenter)getPresenter()).onPhotosLoaded(loader, temp);
			}
		}


		@Override
		public void onLoadFinished(android.support.v4.content.Loader loader, Object object) {
			HttpResult result = (HttpResult)object;
			handleResult(loader, result);
		}
	}

}
