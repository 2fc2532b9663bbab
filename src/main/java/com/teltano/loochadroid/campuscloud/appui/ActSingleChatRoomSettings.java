/*
 * Shows settings for a one-to-one chat. onCreate inflates the body, sets
 * ChatRoomSettingsPresenter, binds the option rows and fills the member grid. Every option row
 * forwards its view id to the presenter's onViewClick. GridAdapter keeps an add-friend cover item
 * last and puts students in front of it. Tapping a student avatar hands the click to that avatar's
 * own presenter, while a tap on the add-friend cell is not forwarded.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ISingleChatRoomSettingsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatRoomSettingsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ISingleChatRoomSettingsView;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.ui.view.ChatRoomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊设置
 */
public class ActSingleChatRoomSettings extends SlidingContentActivity<ISingleChatRoomSettingsPresenter<ISingleChatRoomSettingsView>> implements View.OnClickListener, ISingleChatRoomSettingsView {
    private View picView;
    private View backgroundView;
    private View queryRecordView;
    private View clearRecordView;
    private View reportView;
    private ChatRoomGridView gridView;
    private GridAdapter gridAdapter;
    private View noDisturbView;
    private View stickView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_single_chats_room_settings);
        setPresenter(new ChatRoomSettingsPresenter());
        setTitleResId(R.string.group_chat_info);
        // bindViews must come before populateSampleStudents, because populateSampleStudents writes
        // into the gridAdapter that bindViews creates.
        bindViews();
        populateSampleStudents();

    }

    private void bindViews() {
        picView = findViewById(R.id.id_group_chat_pic);
        backgroundView = findViewById(R.id.id_group_chat_set_background);
        queryRecordView = findViewById(R.id.id_group_chat_query_record);
        clearRecordView = findViewById(R.id.id_group_chat_clear_record);
        reportView = findViewById(R.id.id_group_chat_report);
        gridView = (ChatRoomGridView) findViewById(R.id.id_grid);
        stickView = findViewById(R.id.id_group_chat_stick);
        noDisturbView = findViewById(R.id.id_group_chat_no_disturb);
        // Option rows missing from the layout come back null and are skipped instead of wired.
        View[] views = new View[]{picView, backgroundView, queryRecordView, clearRecordView, reportView, stickView, noDisturbView};
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public void onClick(View v) {
        // All option rows share this handler, so the presenter tells them apart only by view id.
        getPresenter().onViewClick(v.getId());
    }

    private void populateSampleStudents() {
        // Builds three fixed cover items with empty names, shown only as drawables; they are
        // placed ahead of the add-friend cell.
        List<Student> cacheUserList = new ArrayList<Student>();
        Student cacheUser1 = new Student();
        cacheUser1.coverResId = R.drawable.add_friend_by_school;
        cacheUser1.name = "";
        Student cacheUser2 = new Student();
        cacheUser2.coverResId = R.drawable.add_friend_by_third_part_friend;
        cacheUser2.name = "";
        Student cacheUser3 = new Student();
        cacheUser3.coverResId = R.drawable.add_friend_by_common_friend;
        cacheUser3.name = "";
        cacheUserList.add(cacheUser1);
        cacheUserList.add(cacheUser2);
        cacheUserList.add(cacheUser3);
        gridAdapter.addStudents(cacheUserList);
    }

    public class GridAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Holds the grid's items in display order; the constructor puts the add-friend item in
         * first.
         */
        public List<Student> items = new ArrayList<Student>();

        public GridAdapter() {
            // the add-friend button stays behind the students added later
            addCoverItem(R.drawable.ic_chat_room_add_friend);

        }

        private void addCoverItem(int resourceId) {
            Student cacheUser = new Student();
            cacheUser.coverResId = resourceId;
            cacheUser.name = "";
            items.add(cacheUser);
        }

        /**
         * The add-friend cell is recognised only by its drawable id, so any item using
         * ic_chat_room_add_friend is treated the same way.
         */
        private boolean isAddButton(int position) {
            return ((Student) getItem(position)).coverResId == R.drawable.ic_chat_room_add_friend;
        }

        public void addStudents(List<Student> students) {
            if (students != null) {
                // Inserting at index 0 keeps the add-friend item last. Adding [s1, s2, s3] to
                // [add] gives [s1, s2, s3, add]; a later call with two more puts them before s1. A
                // null list is ignored.
                items.addAll(0, students);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder gridItemHolder;
            if (convertView == null) {
                gridItemHolder = new GridItemHolder();
                convertView = LayoutInflater.from(ActSingleChatRoomSettings.this).inflate(R.layout.layout_single_chat_room_grid_item, null);
                // Each cell's avatar presenter is attached once, when the cell is inflated.
                gridItemHolder.avatar = UserAvatarView.findAvatar(convertView);
                gridItemHolder.nameView = (TextView) convertView.findViewById(R.id.id_group_chat_item_name);
                gridItemHolder.deleteView = (TextView) convertView.findViewById(R.id.id_group_friend_del);
                gridItemHolder.deleteView.bringToFront();
                getPresenter().addSubPresenter(gridItemHolder.avatar.getPresenter());
                convertView.setTag(gridItemHolder);
                // The avatar carries both the holder and its position as tags, which onClick reads
                // back.
                gridItemHolder.avatar.setTag(gridItemHolder);
                // The position tag is set when a cell is inflated and again whenever it is reused.
                gridItemHolder.avatar.setTag(R.id.position, position);
                gridItemHolder.avatar.setOnClickListener(this);
            } else {
                gridItemHolder = (GridItemHolder) convertView.getTag();
                gridItemHolder.avatar.setTag(R.id.position, position);
            }
            final Student student = items.get(position);
            // The cell background comes from coverResId and the label from name; every item added
            // here has an empty name.
            gridItemHolder.avatar.setBackgroundResource(student.coverResId);
            gridItemHolder.nameView.setText(student.name);
            return convertView;
        }


        @Override
        public void onClick(View v) {
            // Only clicks from a view with id id_avatar are handled. The position tag decides the
            // case: any cell except the add-friend cell passes the click to its avatar's
            // presenter.
            if (v.getId() == R.id.id_avatar) {
                GridItemHolder holder = (GridItemHolder) v.getTag();
                int position = (Integer) v.getTag(R.id.position);
                if (holder != null && !isAddButton(position)) {
                    holder.avatar.getPresenter().onClick(holder.avatar);
                } else if (isAddButton(position)) {
                }
            }
        }
    }


    public class GridItemHolder {
        public UserAvatarView avatar;
        public TextView nameView;
        public TextView deleteView;
    }

}
