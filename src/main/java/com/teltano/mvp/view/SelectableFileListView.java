/*
 * A FileListView subtype that declares no methods of its own.
 */
package com.teltano.mvp.view;

public interface SelectableFileListView extends FileListView {
}
