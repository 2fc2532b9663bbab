/*
 * Extends the private-message editor for chat rooms with @mentions and a room-bound sender. When
 * the text ends with "@", a member-picker dialog opens. The chosen member's nick, or name when the
 * nick is empty, is appended with a non-breaking space after it. Pressing delete right after that
 * space removes the whole mention back to its "@". Sending goes through RoomMessagePresenter,
 * which builds a ChatRoomMessage tagged with the id from setGroupId and submits it to
 * UploadManager.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.teltano.mvp.presenter.MessagePresenter;
import com.teltano.mvp.presenter.ReceiverPresenter;
import com.teltano.presenter.ReceiverMessagePresenter;
import com.teltano.mvp.view.SelectableFileListView;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.ui.view.PMSendEditorView;

import java.util.List;

public class ChatRoomSendEditorView extends PMSendEditorView implements View.OnKeyListener, ChatRoomAtSelectView.OnSelectItemListener {

    private AtSelectDialog mentionDialog;
    private String groupId;
    // non-breaking space that terminates an inserted @mention
    private char spaceChar = (char) 160;

    @Override
    protected MessagePresenter createEditorPresenter() {
        return newEditorPresenter();
    }

    public ChatRoomSendEditorView(Context context) {
        super(context);
        initListeners();
    }

    public ChatRoomSendEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public ChatRoomSendEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    private void initListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Checks the whole text, so the dialog reopens on any later edit that leaves
                    // "@" last. After a selection the text ends with the non-breaking space, so
                    // selecting does not trigger it again.
                    if (s.toString().endsWith("@")) {
                        if (mentionDialog == null) {
                            // Created once, with whatever groupId is set at that moment, so
                            // setGroupId must run before the first "@" for the dialog to get the
                            // room id.
                            mentionDialog = new AtSelectDialog(getContext(), R.style.dialog_fullscreen, groupId);
                        }
                        mentionDialog.show();
                        mentionDialog.setSelectListener(ChatRoomSendEditorView.this);
                    }
                }
            }
        });
        editText.setOnKeyListener(this);
    }

    @Override
    protected ReceiverPresenter newEditorPresenter() {
        return new RoomMessagePresenter<Context, SelectableFileListView>();
    }

    public void setGroupId(long groupId) {
        this.groupId = String.valueOf(groupId);
        ((RoomMessagePresenter<?, ?>) getPresenter()).ownerId = groupId;
    }

    @Override
    public void onItemSelected(CacheChatRoomMember member) {
        String name = TextUtils.isEmpty(member.nick) ? member.name : member.nick;
        // Replaces the whole text and then moves the cursor to the end, so the name is appended
        // after everything typed, not at the cursor.
        editText.setText(editText.getText() + name + spaceChar);
        mentionDialog.dismiss();
        editText.setSelection(editText.getText().length());
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            String str = editText.getText().toString();
            if (!TextUtils.isEmpty(str)) {
                int selectionStart = editText.getSelectionStart();
                // Example: for "hi @Tom" plus the space with the cursor at 8, the character before
                // the cursor is the marker. The last "@" before it is at 3, so the text becomes
                // "hi " with the cursor at 3. Returning true consumes the key so the normal
                // single-character delete does not also run.
                if (selectionStart > 1) {
                    if (spaceChar == str.charAt(selectionStart - 1)) {
                        String withoutLast = str.substring(0, selectionStart);
                        int matchIndex = withoutLast.lastIndexOf("@");
                        if (matchIndex != -1) {
                            StringBuilder sb = new StringBuilder();
                            if (matchIndex > 0) {
                                sb.append(withoutLast.substring(0, matchIndex));
                            }
                            sb.append(str.substring(selectionStart));
                            editText.setText(sb.toString());
                            editText.setSelection(matchIndex);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    static class RoomMessagePresenter<C extends Context, V extends SelectableFileListView> extends ReceiverMessagePresenter<C, V> {
        private long ownerId;

        @Override
        public void onFirstStart() {
            super.onFirstStart();
            ((SelectableFileListView) getView()).setPttEnabled(false);
        }

        @Override
        public void sendToReceivers(List receivers) {
            ChatRoomMessage msg = new ChatRoomMessage();
            msg.ownerId = ownerId;
            UploadManager.getInstance().submit(msg, receivers);
            if (callback != null) {
                callback.onMessageSent();
            }
            resetAndNotify();
        }
    }
}
