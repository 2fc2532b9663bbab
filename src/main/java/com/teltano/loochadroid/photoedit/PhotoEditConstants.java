package com.teltano.loochadroid.photoedit;

/**
 * Constants of the photo picker and editor.
 */
public interface PhotoEditConstants {

    /** The columns of the picker's in-memory file cursor; column 0 is the row id. */
    String[] COLUMN_NAMES = new String[] { "_id", "_file_name", "_file_type", "_local_path", "_local_date",
            "_media_type", "_media_position" };
}
