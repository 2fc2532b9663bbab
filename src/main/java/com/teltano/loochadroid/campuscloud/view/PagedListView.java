/*
 * Declares a MessageView for paged lists. PageSize fixes two presets, while the view handles
 * scroll end, retry, tab index and refresh, and setPageSize takes a plain int.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

/**
 * 分页列表View
 */
public interface PagedListView extends MessageView {

	/**
	 * With TWENTY, 1500 / 20 gives at most 75 pages, and with FIFTY, 3000 / 50 gives 60; getIndex
	 * returns 1 and 2 respectively.
	 */
	public static enum PageSize {
		TWENTY {
			@Override public int getIndex() {
				return 1;
			}

			@Override public int getPageSize() {
				return 20;
			}

			@Override public int getMaxCount() {
				return 1500;
			}
		},
		FIFTY {
			@Override public int getIndex() {
				return 2;
			}

			@Override public int getPageSize() {
				return 50;
			}

			@Override public int getMaxCount() {
				return 3000;
			}
		};

		abstract public int getIndex();
		abstract public int getPageSize();
		abstract public int getMaxCount();
	}

	public void onScrollEnd();

	public void onRetry();

	public void setTabIndex(int tabIndex);

	public void refreshData();

	public void setPageSize(int pageSize);
}
