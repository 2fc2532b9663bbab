/*
 * Orders File objects newest first by last-modified time: a newer first file gives -1, an older
 * one 1, equal times 0.
 */
package com.teltano.loochadroid.utils;

import java.io.File;
import java.util.Comparator;

/**
 * 按修改时间降序排序
 */
final class ModifiedTimeDescComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		return compareByLastModifiedDesc((File) object1, (File) object2);
	}
	
	public int compareByLastModifiedDesc(File file1, File file2) {
		if (file1.lastModified() > file2.lastModified()) {
			return -1;
		} else if (file1.lastModified() < file2.lastModified()) {
			return 1;
		} else {
			return 0;
		}
	}
}
