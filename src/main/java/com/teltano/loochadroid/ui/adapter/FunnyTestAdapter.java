/*
 * Shows at most three rows from a cursor of funny tests. Row 0 is a header card with a cover
 * image, a title, a start button, a comment button and a "more" button; every later row shows only
 * a title. The header is drawn from the cached test when one is set, and otherwise from the
 * cursor's row 0. Tapping a plain row copies that row's columns into the cached test, reports its
 * message id to the listener and redraws, so the header then shows the tapped test. The start and
 * comment buttons build a TestContent from the same source and open the test screen or its result
 * screen.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTest;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTestResult;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.ui.controls.download.DigLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;

public class FunnyTestAdapter extends CheckableCursorAdapter implements View.OnClickListener {

    /**
     * The test shown in the header row; null means the header reads cursor row 0. loadFromCursor
     * creates it on the first row tap, then overwrites its fields in place, so an object passed to
     * the constructor or to setTest is modified.
     */
    private CacheFunnyTest test;
    /**
     * Receives row selections and the "more" tap; may be null, in which case both events are
     * ignored.
     */
    private OnTestActionListener listener;

    /**
     * The layout given here is replaced for each row in newView before inflation.
     */
    public FunnyTestAdapter(Context context, CacheFunnyTest test) {
        super(context, R.layout.layout_funny_test_main_item);
        this.test = test;
    }

    /**
     * Does not redraw by itself; the header changes on the next bind.
     */
    public void setTest(CacheFunnyTest test) {
        this.test = test;
    }

    public void setContentListener(OnTestActionListener listener) {
        this.listener = listener;
    }

    public interface OnTestActionListener {
        public void onMessageSelected(String messageId);

        public void onMoreTestClick();
    }

    /**
     * Filled once in newView. The image and the three buttons are only looked up for the header
     * row (type 0), so they stay null on plain rows.
     */
    static class ViewHolder {
        DigLoadableImageView image;
        TextView content;
        TextView startButton;
        View commentButton;
        TextView moreButton;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout resource is switched before super.newView inflates, so each view type gets
        // its own layout: type 0 the header, type 1 the plain item.
        int viewType = getItemViewType(cursor.getPosition());
        if (viewType == 1) {
            setViewResource(R.layout.layout_funny_test_main_item);
        } else if (viewType == 0) {
            setViewResource(R.layout.layout_campus_funny_test_head);
        }
        View itemLayout = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.content = (TextView) itemLayout.findViewById(R.id.id_funny_test_message_content);
        // Only the header layout has these children. Plain rows instead make the whole item
        // clickable, and onClick handles them in its final else branch.
        if (viewType == 0) {
            holder.image = (DigLoadableImageView) itemLayout.findViewById(R.id.id_funny_test_image_content);
            holder.startButton = (TextView) itemLayout.findViewById(R.id.id_start_test_text);
            holder.commentButton = itemLayout.findViewById(R.id.id_start_test_comment);
            holder.moreButton = (TextView) itemLayout.findViewById(R.id.id_more_test);
            holder.startButton.setOnClickListener(this);
            holder.commentButton.setOnClickListener(this);
            holder.moreButton.setOnClickListener(this);
        } else {
            itemLayout.setOnClickListener(this);
        }
        itemLayout.setTag(holder);
        return itemLayout;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        int position = cursor.getPosition();
        // The row position is stored on the item view so a tap on a plain row can find its cursor
        // row in onClick.
        view.setTag(com.teltano.loochadroid.R.id.position, position);
        int viewType = getItemViewType(position);
        String title = cursor.getString(cursor.getColumnIndex("_test_title"));
        int count = cursor.getInt(cursor.getColumnIndex("_test_count"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("_test_cover"));
        String shareFlag = cursor.getString(cursor.getColumnIndex("_share_flag"));
        Resources mResources = getContext().getResources();
        // With no cached test the header uses the columns of the row being bound; with one, the
        // header shows the cached test and ignores row 0's columns.
        if (test == null) {
            if (viewType == 0) {
                viewHolder.image.loadImage(null);
                viewHolder.image.loadImage(imageUrl);
                viewHolder.content.setText(title);
                // A missing or "false" share flag shows the start label plus the count and hides
                // the comment button; any other value shows the "again" label and shows the
                // comment button. The text from the first "(" to the end is drawn at 70% size: for
                // "Start(12)" indexOf gives 5, so characters 5 to 9 shrink.
                if (TextUtils.isEmpty(shareFlag) || "false".equals(shareFlag)) {
                    String startText = mResources.getString(R.string.campus_start_test) + mResources.getString(R.string.campus_test_count, Integer.valueOf(count));
                    Spannable ss = new SpannableString(startText);
                    int beginStart = startText.indexOf("(");
                    ss.setSpan(new RelativeSizeSpan(0.7f), beginStart, startText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.startButton.setText(ss);
                    viewHolder.commentButton.setVisibility(View.GONE);
                } else {
                    viewHolder.startButton.setText(R.string.str_campus_funny_test_again);
                    viewHolder.commentButton.setVisibility(View.VISIBLE);
                }
                // Both buttons carry the row position under indexPosition, which onClick uses to
                // move the cursor.
                viewHolder.startButton.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
                viewHolder.commentButton.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
            } else {
                viewHolder.content.setText(title);
            }
        } else {
            if (viewType == 0) {
                viewHolder.image.loadImage(null);
                viewHolder.image.loadImage(test.testCover);
                viewHolder.content.setText(test.testTitle);
                // The cursor's share flag is replaced by the cached test's flag, so the button
                // state follows the cached test.
                shareFlag = test.shareFlag;
                if (TextUtils.isEmpty(shareFlag) || "false".equals(shareFlag)) {
                    String startText = mResources.getString(R.string.campus_start_test) + mResources.getString(R.string.campus_test_count, Integer.valueOf(test.testCount));
                    Spannable ss = new SpannableString(startText);
                    int beginStart = startText.indexOf("(");
                    ss.setSpan(new RelativeSizeSpan(0.7f), beginStart, startText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.startButton.setText(ss);
                    viewHolder.commentButton.setVisibility(View.GONE);
                } else {
                    viewHolder.startButton.setText(R.string.str_campus_funny_test_again);
                    viewHolder.commentButton.setVisibility(View.VISIBLE);
                }
                viewHolder.startButton.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
                viewHolder.commentButton.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
            } else {
                // Plain rows always show their own cursor title, whether or not a test is cached.
                viewHolder.content.setText(title);
            }
        }
    }

    @Override
    public int getCount() {
        // Caps the list at the header plus two rows: a 10-row cursor shows 3 rows, a 2-row cursor
        // shows 2.
        int count = super.getCount();
        if (count < 3) {
            return count;
        } else {
            return 3;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 0); getViewTypeCount returns 2 to match these two
        // values, so recycled views are reused only within the same layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Moves the adapter's cursor to the position and copies that row into the cached test,
     * creating it if needed, then reports the message id. Nothing happens if the cursor is null or
     * cannot reach the position.
     */
    private void loadFromCursor(Cursor cursor, int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            if (test == null) {
                test = new CacheFunnyTest();
            }
            test.messageId = cursor.getString(cursor.getColumnIndex("_message_id"));
            test.testId = cursor.getString(cursor.getColumnIndex("_test_id"));
            test.testTitle = cursor.getString(cursor.getColumnIndex("_test_title"));
            test.testLogo = cursor.getString(cursor.getColumnIndex("_test_logo"));
            test.testCover = cursor.getString(cursor.getColumnIndex("_test_cover"));
            test.testUrl = cursor.getString(cursor.getColumnIndex("_test_url"));
            test.commentCount = cursor.getInt(cursor.getColumnIndex("_test_comment_count"));
            test.testCount = cursor.getInt(cursor.getColumnIndex("_test_count"));
            test.publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
            test.shortUrl = cursor.getString(cursor.getColumnIndex("_short_url"));
            test.shareFlag = cursor.getString(cursor.getColumnIndex("_share_flag"));
            if (listener != null) {
                listener.onMessageSelected(test.messageId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_start_test_text) {
            // Starting a test needs a logged-in user; otherwise the login screen opens and nothing
            // else happens.
            if (!LoochaSettings.isLoggedIn()) {
                CampusActivityManager.startLogin(getContext());//客务端登陆验证
            } else {
                // The position comes from the tag set in bindView, which is 0 for the header.
                int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
                Cursor mCursor = getCursor();
                TestContent content = new TestContent();
                String messageId = "";
                String testId = "";
                String ownerId = "";
                // If the cursor is null or cannot reach the position, the ids stay empty strings
                // and content stays a fresh TestContent, and the activity is still started.
                if (mCursor != null && mCursor.moveToPosition(position)) {
                    // Same source choice as in bindView: the cursor row when no test is cached,
                    // the cached test otherwise.
                    if (test == null) {
                        messageId = mCursor.getString(mCursor.getColumnIndex("_message_id"));
                        testId = mCursor.getString(mCursor.getColumnIndex("_test_id"));
                        ownerId = mCursor.getString(mCursor.getColumnIndex("_publisher_id"));
                        content.cover = mCursor.getString(mCursor.getColumnIndex("_test_cover"));
                        content.logo = mCursor.getString(mCursor.getColumnIndex("_test_logo"));
                        content.short_url = mCursor.getString(mCursor.getColumnIndex("_short_url"));
                        content.title = mCursor.getString(mCursor.getColumnIndex("_test_title"));
                        content.url = mCursor.getString(mCursor.getColumnIndex("_test_url"));
                    } else {
                        testId = test.testId;
                        messageId = test.messageId;
                        ownerId = test.publisherId;
                        content.cover = test.testCover;
                        content.logo = test.testLogo;
                        content.short_url = test.shortUrl;
                        content.title = test.testTitle;
                        content.url = test.testUrl;
                    }
                }
                Intent intent = new Intent(getContext(), ActCampusFunnyTest.class);
                intent.putExtra("funny_message_id", messageId);
                intent.putExtra("funny_test_id", testId);
                intent.putExtra("funny_test_owner_id", ownerId);
                intent.putExtra("funny_test_content", content);
                ((Activity) getContext()).startActivity(intent);
            }
        } else if (v.getId() == R.id.id_start_test_comment) {
            // The comment button opens the result screen without a login check, gathering the same
            // fields in the same way as the start branch.
            int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
            Cursor mCursor = getCursor();
            String messageId = "";
            String testId = "";
            String ownerId = "";
            TestContent content = new TestContent();
            if (mCursor != null && mCursor.moveToPosition(position)) {
                if (test == null) {
                    messageId = mCursor.getString(mCursor.getColumnIndex("_message_id"));
                    testId = mCursor.getString(mCursor.getColumnIndex("_test_id"));
                    ownerId = mCursor.getString(mCursor.getColumnIndex("_publisher_id"));
                    content.cover = mCursor.getString(mCursor.getColumnIndex("_test_cover"));
                    content.logo = mCursor.getString(mCursor.getColumnIndex("_test_logo"));
                    content.short_url = mCursor.getString(mCursor.getColumnIndex("_short_url"));
                    content.title = mCursor.getString(mCursor.getColumnIndex("_test_title"));
                    content.url = mCursor.getString(mCursor.getColumnIndex("_test_url"));
                } else {
                    testId = test.testId;
                    messageId = test.messageId;
                    ownerId = test.publisherId;
                    content.cover = test.testCover;
                    content.logo = test.testLogo;
                    content.short_url = test.shortUrl;
                    content.title = test.testTitle;
                    content.url = test.testUrl;
                }
            }
            Intent intent = new Intent();
            intent.setClass(getContext(), ActCampusFunnyTestResult.class);
            intent.putExtra("funny_message_id", messageId);
            // Tells the result screen it was opened from this main card.
            intent.putExtra("funny_test_result", "fromMain");
            intent.putExtra("funny_test_id", testId);
            intent.putExtra("funny_test_content", content);
            intent.putExtra("funny_test_owner_id", ownerId);
            ((Activity) getContext()).startActivity(intent);
        } else if (v.getId() == R.id.id_more_test) {
            if (listener != null) {
                listener.onMoreTestClick();
            }
        } else {
            // Only plain rows are left to reach here, since the header registers just its three
            // buttons; the position tag comes from bindView.
            int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
            loadFromCursor(getCursor(), position);
            // Redraws so the header binds again from the newly loaded test.
            notifyDataSetChanged();
        }
    }
}
