/*
 * Drives a media picker that feeds chosen files into a file-collection view, capped at nine images
 * per pick. Each selection callback first lets the base picker handle it, then passes the
 * resulting list to the view through setFiles2, and reload reopens the image/video picker. The
 * view's files survive recreation by being written to and read back from the state bundle under
 * "gallery_files".
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.mvp.presenter.ListPresenterContract;
import com.teltano.presenter.MediaPickPresenter;
import com.teltano.mvp.view.FileCollectionView;

import java.util.ArrayList;
import java.util.List;

public class GalleryPresenter extends MediaPickPresenter<Context, FileCollectionView> implements ListPresenterContract<Context, FileCollectionView> {
	private static final String CLASS_NAME = GalleryPresenter.class.getSimpleName();

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		if (getContext() instanceof Activity && ((Activity) getContext()).getIntent() != null) {
		}
	}

	@Override
	public int getImageCount() {
		// Upper limit the picker base class uses for how many images may be picked at once.
		return 9;
	}

	@Override
	public void reload() {
		showImageVideoPicker();
	}

	@Override
	public void notifyFileSelected(SyncFileCache cache) {
		super.notifyFileSelected(cache);
		List<SyncFileCache> result = new ArrayList<SyncFileCache>();
		result.add(cache);
		getView().setFiles2(result);
	}

	@Override
	public void notifyFilesSelected(List<SyncFileCache> files) {
		super.notifyFilesSelected(files);
		getView().setFiles2(files);
	}

	@Override
	public void notifySelection(SyncFileCache cache) {
		super.notifySelection(cache);
		// A single chosen file is wrapped in a one-element list because setFiles2 takes a list.
		List<SyncFileCache> result = new ArrayList<SyncFileCache>();
		result.add(cache);
		getView().setFiles2(result);
	}

	@Override
	public void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		List<SyncFileCache> files = getView().getFiles();
		// Only an ArrayList is stored, since it is Serializable; a list of another type is not
		// saved at all.
		if (files instanceof ArrayList) {
			outState.putSerializable("gallery_files", (ArrayList<SyncFileCache>) files);
		}
	}

	@Override
	public void onRestoreState(Bundle outState) {
		super.onRestoreState(outState);
		Object files = outState.getSerializable("gallery_files");
		// A missing key gives null, which fails this check, so the view keeps what it already has.
		if (files instanceof ArrayList) {
			getView().setFiles2((ArrayList<SyncFileCache>) files);
		}
	}
}
