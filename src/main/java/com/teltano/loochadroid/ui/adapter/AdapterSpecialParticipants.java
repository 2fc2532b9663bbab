/*
 * Lists the participants of a vote from a cursor, one row each with avatar, display name,
 * department and vote count, plus vote and gift buttons whose visibility setVoteFlags controls.
 * newView builds each row once, keeps its views in a ParticipantViewHolder and wires the click
 * handlers. bindView fills the row and tags the row and its buttons with the cursor position,
 * which the handlers later use to move the cursor back to that participant. A vote is sent by
 * VoteTask off the main thread, between showing and dismissing one shared progress dialog; the
 * gift button opens ActCampusGiftVote instead. Section lookups find the first row for a letter by
 * binary search over the _pinyin column and cache the results in letterPositions until the data
 * set changes.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyUniversityNewUserGuide;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterSpecialParticipants extends CheckableCursorAdapter implements SectionIndexer{
    protected static class ParticipantViewHolder {
        View itemView;
        UserAvatarLoadableImageView avatar;
        TextView nameView;
        TextView departView;
        TextView rankView;
        TextView voteCountView;
        View voteButton;
        View giftButton;
    }

    /**
     * Created lazily by getProgressDialog and reused by every VoteTask: shown before a vote is
     * sent and dismissed when its result arrives.
     */
    private CustomProgressDialog progressDialog;
    private List<String> sectionLetters = new ArrayList<String>();
    /**
     * Maps a letter to its first row; getPositionForSection stores -1 for letters it searched
     * without a hit. Both notify methods clear it, because positions go stale once the cursor's
     * rows change.
     */
    private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
    /**
     * Sent as space_owner_id when a row opens a user space; it stays null until setOwnerId is
     * called.
     */
    private String ownerId;
    /**
     * Both flags are read in bindView at bind time, so a change only shows on rows bound after it.
     * The defaults show the vote button and hide the gift button.
     */
    private boolean voteEnabled = true;
    private boolean giftEnabled = false;

    public AdapterSpecialParticipants(Context context) {
        super(context, R.layout.layout_loocha_young_participants_default_item);
    }

    /**
     * Picks one of three row forms: vote only, vote plus gift, or no buttons. Call
     * notifyDataSetChanged afterwards so that rows already on screen are rebound with the new
     * flags.
     */
    public void setVoteFlags(boolean isVoteEnabled, boolean isGiftEnabled) {
        this.voteEnabled = isVoteEnabled;
        this.giftEnabled = isGiftEnabled;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public void notifyDataSetChanged() {
        // Cached letter positions describe the old rows, so they are dropped before the rebind.
        letterPositions.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        letterPositions.clear();
        super.notifyDataSetInvalidated();
    }

    @Override
    public View newView(Context context,  Cursor cursor, ViewGroup parent) {
        View layout = super.newView(context, cursor, parent);
        // A tap anywhere on the row opens the participant's user space; openUserSpace finds the
        // row through the indexPosition tag that bindView sets.
        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserSpace(v);
            }
        });
        ParticipantViewHolder participantViewHolder = new ParticipantViewHolder();
        participantViewHolder.itemView = layout;
        // The row layout is the young participants' one (AdapterYoungParticipants), whose avatar is a loadable image.
        participantViewHolder.avatar = (UserAvatarLoadableImageView) layout
                .findViewById(R.id.id_loocha_friends_item_avatar);
        participantViewHolder.nameView = (TextView) layout
                .findViewById(R.id.id_loocha_friends_item_name);
        participantViewHolder.voteCountView = (TextView) layout
                .findViewById(R.id.id_loocha_friends_item_vote);
        participantViewHolder.voteButton = layout
                .findViewById(R.id.id_button_vote);
        participantViewHolder.giftButton = layout
                .findViewById(R.id.id_button_vote_gift);
        // Voting needs a logged-in user. Otherwise the login screen opens and no vote is sent. The
        // position tag read here is set by bindView whenever the vote button is shown.
        participantViewHolder.voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!LoochaSettings.isLoggedIn()){
                    CampusActivityManager.startLogin(getContext());
                }else{
                    int position = (Integer)v.getTag(com.teltano.loochadroid.R.id.position);
                    vote(position);
                }
            }
        });
        // This handler does no login check. bindView shows the button only in gift mode, and only
        // on rows whose user id is not the logged-in user's.
        participantViewHolder.giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer)v.getTag(com.teltano.loochadroid.R.id.position);
                giftVote(position);
            }
        });
        participantViewHolder.departView = (TextView) layout.findViewById(R.id.id_loocha_friends_item_depart);
        participantViewHolder.rankView = (TextView) layout.findViewById(R.id.id_vote_rank);
        // The holder goes in the plain tag while positions use keyed tags, so both can sit on the
        // same view.
        layout.setTag(participantViewHolder);
        return layout;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        String avatar = cursor.getString(cursor
                .getColumnIndex("_user_avatar"));
        String name = cursor.getString(cursor
                .getColumnIndex("_user_name"));
        String departName=cursor.getString(cursor.getColumnIndex("_departname"));
        int voteCount=cursor.getInt(cursor.getColumnIndex("_vote_count"));
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
        // The cursor's row index is stored on the row and on the buttons so that click handlers
        // can later moveToPosition back to this participant after the cursor has moved on.
        int position = cursor.getPosition();
        view.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
        view.findViewById(R.id.id_header).setVisibility(View.GONE);

        ParticipantViewHolder participantViewHolder = (ParticipantViewHolder) view.getTag();

        FriendCache friendCache = new FriendCache(userId, name, avatar);
        participantViewHolder.avatar.loadImage(avatar);

        participantViewHolder.nameView.setText(friendCache.getDisplayName());
        CampusHelper.applyVerifyName(participantViewHolder.nameView, userId);

        participantViewHolder.voteCountView.setVisibility(View.VISIBLE);
        participantViewHolder
                .voteCountView
                .setText(getContext().getString(R.string.str_vote_count,voteCount));

        participantViewHolder.departView.setText(departName);
        participantViewHolder.rankView.setVisibility(View.GONE);

        // Every branch sets each visibility explicitly because rows are recycled and would
        // otherwise keep the previous row's state. In gift mode the department is blanked and made
        // INVISIBLE, so it still takes its space, and id_dummy is removed; the other two forms
        // show both the department and id_dummy.
        if(voteEnabled){
            participantViewHolder.voteButton.setVisibility(View.VISIBLE);
            participantViewHolder.voteButton.setTag(com.teltano.loochadroid.R.id.position,position);
            if(giftEnabled){
                // For example, the logged-in user's own row shows the vote button but no gift
                // button, and a row with a null user id shows no gift button either.
                participantViewHolder.giftButton.setVisibility((userId!=null&&!userId.equals(LoochaSettings.getLoginUserId()))?View.VISIBLE:View.GONE);
                participantViewHolder.giftButton.setTag(com.teltano.loochadroid.R.id.position, position);
                participantViewHolder.departView.setText("");
                participantViewHolder.departView.setVisibility(View.INVISIBLE);
                participantViewHolder.itemView.findViewById(R.id.id_dummy).setVisibility(View.GONE);
            }else{
                participantViewHolder.giftButton.setVisibility(View.GONE);
                participantViewHolder.departView.setVisibility(View.VISIBLE);
                participantViewHolder.itemView.findViewById(R.id.id_dummy).setVisibility(View.VISIBLE);
            }
        }else{
            participantViewHolder.giftButton.setVisibility(View.GONE);
            participantViewHolder.voteButton.setVisibility(View.GONE);
            participantViewHolder.departView.setVisibility(View.VISIBLE);
            participantViewHolder.itemView.findViewById(R.id.id_dummy).setVisibility(View.VISIBLE);
        }
    }



    @Override
    public Object[] getSections() {
        // Callers get a new array, not the list itself.
        String[] sections = new String[sectionLetters.size()];
        sectionLetters.toArray(sections);
        return sections;
    }


    @Override
    public int getPositionForSection(int i) {
        int position = -1;
        if(getCursor()==null){
            return position;
        }
        // '#' maps to the end of the list; otherwise search from the letter up to 'Z'
        if (i == 35) {
            position = getCursor().getCount();
        } else {
            for(int x = i; x <= 90; x++) {
                String letter = "" + (char) x;
                position = findPositionForLetter(letter);
                if(position >= 0){
                    letterPositions.put(letter, position);
                    return position;
                }
                letterPositions.put(letter, -1);
            }
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    /**
     * Binary search for the first row whose upper-cased _pinyin initial is not less than letter,
     * assuming the rows are sorted by _pinyin. A cached letter is answered from letterPositions,
     * and results found here are not stored. A result equal to getCount means every initial sorts
     * before the letter. Example with initials A,B,B,C,D and letter B: row 2 matches, so last=2;
     * row 1 matches, so last=1; row 0 is A, so first=1; current becomes 1, the loop ends and 1 is
     * returned.
     */
    public int findPositionForLetter(String letter ) {
        if(!letterPositions.containsKey(letter)){
            int first=0;
            int count = getCount();
            int last = count;
            int current = (first+last)/2;
            while(current<last){
                Cursor cursor=(Cursor)getItem(current);
                // A null item makes the search step back one row. If that happens at row 0, the
                // search gives up with -1.
                if(cursor == null){
                    if(current==0){
                        return -1;
                    }
                    current--;
                    continue;
                }
                // A missing or empty _pinyin leaves the empty string, which sorts before every
                // letter, so the search moves right past that row.
                String currentL = "";
                try{
                    currentL = cursor.getString(cursor.getColumnIndex("_pinyin")).substring(0,1).toUpperCase();
                }catch(Exception e){}
                int result = currentL.compareTo(letter);
                if(result < 0){
                    first = current + 1;
                    if(first >= count){//下一个没有数据了，则返回该行
                        return count;
                    }
                }else if(result > 0){
                    last = current;
                }else{
                    if(first == current){//下一个已经没有数据相同行的了，则返回该行
                        return current;
                    }
                    last = current;
                }
                current=(first+last)/2;
            }
            return current;
        }
        return letterPositions.get(letter);
    }

    /**
     * Sends one vote with params in the order activity id, then participant id. onPreExecute shows
     * the shared dialog, doInBackground turns the outcome into an integer code, and onPostExecute
     * dismisses the dialog and shows a toast for that code.
     */
    private class VoteTask extends AsyncTask<String,Void,Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return submitVote(params);
        }

        @Override
        protected void onPostExecute(Integer i) {
            showVoteResult(i);
        }

        @Override
        protected void onPreExecute() {
            getProgressDialog().show();
        }

        /**
         * Returns 0 on success. On a ServerResponseException the server's status message is parsed
         * as the code. A ConnectException gives -1 and any other failure gives -2.
         */
        protected Integer submitVote(String... params){
            try {
                CompeteUserProcessor.getInstance().submitVote(BaseApplication.getInstance(),params[0],params[1],"0",true);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ServerResponseException) {
                    return Integer.parseInt(((ServerResponseException) e).getStatusMessage());
                } else if (e instanceof ConnectException) {
                    return -1;
                } else {
                    return -2;
                }
            }
        }

        protected void showVoteResult(Integer result) {
            // Each known server code picks its own message, 0 means success and -1 a network
            // error; any other value, -2 included, falls through to the generic failure text.
            dismissProgressDialog();
            Context context = BaseApplication.getInstance();
            if (result  == 67) {
                ToastHelper.showToast(context, R.string.str_young_vote_no_ticket, Toast.LENGTH_SHORT);
            } else if (result == 68){
                ToastHelper.showToast(context, R.string.str_young_vote_finish, Toast.LENGTH_SHORT);
            } else if(result == 59){
                ToastHelper.showToast(context,R.string.str_young_vote_new_finish,Toast.LENGTH_SHORT);
            }else if(result == 467){
                ToastHelper.showToast(context,R.string.str_activity_vote_repeat,Toast.LENGTH_SHORT);
            }else if (result == -1) {
                ToastHelper.showToast(context, com.teltano.loochadroid.R.string.network_error_failed, Toast.LENGTH_SHORT);
            }else if(result == 0){
                ToastHelper.showToast(context, R.string.str_young_vote_success, Toast.LENGTH_SHORT);
            }else if(result == 4){
                ToastHelper.showToast(context,R.string.str_young_vote_not_found,Toast.LENGTH_SHORT);
            }else if(result == 466){
                ToastHelper.showToast(context,context.getString(R.string.str_young_vote_real_name_error),Toast.LENGTH_SHORT);
            }else{
                ToastHelper.showToast(context, R.string.str_young_vote_failed, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Reads _id as the participant id and _activity_id from the tagged row. If moveToPosition
     * fails, no vote is sent.
     */
    private void vote(int position){
        if(getCursor().moveToPosition(position)){
            String userId = getCursor().getString(getCursor().getColumnIndex("_id"));
            String activityId = getCursor().getString(getCursor().getColumnIndex("_activity_id"));
            new VoteTask().execute(new String[]{activityId, userId});
        }
    }

    /**
     * Opens ActCampusGiftVote for the row's user and activity with request code 0. getContext() is
     * cast to Activity, so this adapter must be built with an Activity context.
     */
    private void giftVote(int position){
        if(getCursor().moveToPosition(position)){
            String userId = getCursor().getString(getCursor().getColumnIndex("_user_id"));
            String activityId = getCursor().getString(getCursor().getColumnIndex("_activity_id"));
            MediaResource mediaResource=new MediaResource(userId,null,null);
            Intent intent = new Intent(getContext(), ActCampusGiftVote.class);
            intent.putExtra("_activities_info",activityId);
            intent.putExtra("chat_friend", mediaResource);
            CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, 0);
        }
    }

    /**
     * Built on first use with a spinner and the voting message, then reused.
     */
    private CustomProgressDialog getProgressDialog(){
        if(progressDialog== null){
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessageRes(R.string.str_young_vote);
        }
        return progressDialog;
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void dismissProgressDialog(){
        if(progressDialog!= null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Moves the cursor to the row from the indexPosition tag and opens the user-space screen,
     * titled with that user's name. ownerId comes from setOwnerId, and the space type and message
     * type extras are fixed values.
     */
    private void openUserSpace(View v) {
        int index = (Integer)v.getTag(com.teltano.loochadroid.R.id.indexPosition);
        if(getCursor().moveToPosition(index)){
            String userId = getCursor().getString(getCursor().getColumnIndex("_user_id"));
            String userName = getCursor().getString(getCursor().getColumnIndex("_user_name"));
            Intent intent = new Intent(getContext(), ActCampusMyUniversityNewUserGuide.class);
            intent.putExtra("title",getContext().getString(R.string.other_space_message,userName));
            intent.putExtra("space_publisher_id", userId);
            intent.putExtra("space_owner_id", ownerId);
            intent.putExtra("space_type", String.valueOf(4));
            intent.putExtra("message_type", String.valueOf(1707));
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        if(giftEnabled){
            ActCampusGiftVote.showLoading();
        }
    }

}
