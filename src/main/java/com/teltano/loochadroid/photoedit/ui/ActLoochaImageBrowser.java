/*
 * The media picker screen: a list of directories next to a grid of media, with
 * BrowserPresenterImpl as its presenter. As the BrowserView, it takes the directory list and
 * per-directory cursors from the presenter into two adapters, and reads selections back from the
 * grid adapter. Taps on directories and grid cells go to the presenter. The confirm button's tag
 * carries the current selection count kept by updateCount.
 */
package com.teltano.loochadroid.photoedit.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.PresenterActivity;
import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.photoedit.presenter.BrowserPresenter;
import com.teltano.loochadroid.photoedit.presenter.impl.BrowserPresenterImpl;
import com.teltano.loochadroid.photoedit.view.BrowserView;
import com.teltano.loochadroid.ui.adapter.AdapterImageBrowser;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActLoochaImageBrowser extends PresenterActivity<BrowserPresenter<BrowserView>> implements View.OnClickListener, BrowserView {

    public ListView directoryList;
    public GridView imageGrid;
    private TextView confirmButton;
    private View backButton;
    private View controlBar;
    private TextView countText;
    public AdapterImageBrowser imageAdapter;
    public DirectoryAdapter directoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, which finds its widgets by id.
        setContentView(R.layout.layout_image_browser);
        setPresenter(new BrowserPresenterImpl());
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.id_browser_back);
        countText = (TextView) findViewById(R.id.id_browser_count);
        confirmButton = (TextView) findViewById(R.id.id_browser_confirm);
        controlBar = findViewById(R.id.id_browser_control);

        directoryList = (ListView) findViewById(R.id.id_image_list);
        directoryAdapter = new DirectoryAdapter();
        directoryList.setAdapter(directoryAdapter);
        directoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping the directory already shown does nothing, avoiding a cursor rebuild and
                // a scroll to the top.
                if (getPresenter().getSelectedDirectory() != position) {
                    getPresenter().openDirectory(position);
                }
            }
        });

        imageGrid = (GridView) findViewById(R.id.id_image_grid);
        imageAdapter = new AdapterImageBrowser(this);
        imageAdapter.setViewRef(controlBar);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The cell's tag holds its media type, which the presenter uses for the gif check.
                Integer type = (Integer) view.getTag();
                getPresenter().onImageClick(ValueParser.unboxInt(type), position);

            }
        });

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Each selection change refreshes the count text and the confirm button's tag.
        imageAdapter.setSelectionListener(new AdapterImageBrowser.SelectionListener() {

            @Override
            public void onSelectionChanged(int size) {
                updateCount(size);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_browser_back) {
            finish();
        } else if (v.getId() == R.id.id_browser_confirm) {
            // The tag is the count stored by updateCount; zero or less shows a toast instead of
            // confirming.
            int count = (Integer) v.getTag();
            if (count <= 0) {
                AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.image_unselect), 0, 1);
            } else {
                getPresenter().confirmSelection();
            }
        }
    }

    @Override
    public void setBrowseMode(int selectionLimit, boolean noGif) {
        // In single-select a tap confirms, so the confirm button and count are hidden; other modes
        // start at 0, which also sets the confirm tag.
        if (selectionLimit == 1) {
            confirmButton.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        } else {
            updateCount(0);
        }
        imageAdapter.setMaxSelect(selectionLimit);
        imageAdapter.setSelectionLocked(noGif);

    }

    /**
     * A count of zero or less is shown as 0, while the tag keeps the value passed in for onClick
     * to test.
     */
    public void updateCount(int count) {
        if (count > 0) {
            countText.setText(getString(R.string.image_selected_count, String.valueOf(count)));
        } else {
            countText.setText(getString(R.string.image_selected_count, String.valueOf(0)));
        }
        confirmButton.setTag(Integer.valueOf(count));

    }

    @Override
    public void showDirectories(List<File> files) {
        directoryAdapter.setFiles(files);

    }

    @Override
    public File getDirectory(int position) {
        // Index 0 is the recent entry and yields null; index n gives the (n-1)th directory.
        return (File) directoryAdapter.getItem(position);
    }

    @Override
    public void showCursor(Cursor cursor) {
        imageAdapter.changeCursor(cursor);
        // The directory list is refreshed so its highlight follows the presenter's selected index,
        // and the grid scrolls back to the top.
        directoryAdapter.notifyDataSetChanged();
        imageGrid.smoothScrollToPosition(0);

    }

    @Override
    public void notifySelection(int position) {
        imageAdapter.toggleSelection(position);

    }

    @Override
    public List<String> getSelectedPaths() {
        // The adapter's entries are strings that the presenter parses as cursor row indices.
        return imageAdapter.getSelectedPositions();
    }

    /**
     * Puts a newest entry at position 0 ahead of the directories: with directories A and B,
     * getCount is 3 and getItem(2) is B.
     */
    public class DirectoryAdapter extends BaseAdapter {
        private List<File> files = new ArrayList<File>();

        public DirectoryAdapter() {
        }

        public void setFiles(List<File> files) {
            // A null list is ignored and the previous directories stay.
            if (files != null) {
                this.files = files;
            }
        }

        @Override
        public int getCount() {
            return files.size() + 1;
        }

        @Override
        public Object getItem(int index) {
            return index == 0 ? null : files.get(index - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(ActLoochaImageBrowser.this);
                convertView = inflater.inflate(R.layout.list_item_directory, null);
            }
            View select = convertView.findViewById(R.id.id_directory_select);
            TextView name = (TextView) convertView.findViewById(R.id.id_directory_name);
            TextView count = (TextView) convertView.findViewById(R.id.id_directory_count);
            // The presenter supplies the count: the recent count for row 0, the directory's set
            // size otherwise.
            int result = getPresenter().onResult(position);
            // Row 0 is labelled newest videos or newest images by media type; other rows show the
            // directory's name.
            name.setText(position == 0 ? getResources().getString(getPresenter().getMediaType() == 1 ? R.string.str_videos_newest : R.string.str_images_newest) : ((File) getItem(position)).getName());
            count.setText("(" + result + ")");
            // The row matching the presenter's selected directory is drawn in the select colours;
            // others get the default list style.
            if (position == getPresenter().getSelectedDirectory()) {
                select.setBackgroundColor(getResources().getColor(R.color.select_green));
                name.setTextColor(getResources().getColor(R.color.select_green));
                count.setTextColor(getResources().getColor(R.color.select_green));
                convertView.setBackgroundColor(getResources().getColor(R.color.select_gray));
            } else {
                select.setBackgroundColor(getResources().getColor(R.color.transparent_background));
                name.setTextColor(getResources().getColor(R.color.list_text));
                count.setTextColor(getResources().getColor(R.color.list_text));
                convertView.setBackgroundResource(R.drawable.bg_pe_list);
            }
            return convertView;
        }
    }

}
