/*
 * Shows a list dialog whose rows come from string resource ids and, on a tap, routes the tapped id
 * as a command through CommandDispatcher with the stored intent and context. showOptions must run
 * first: it merges moderation action titles, resolves each id to text, stores the state that
 * onClick reads, and builds and shows a CustomDialog with this object as the row click listener.
 * An optional click listener hears the tap first, and a delete listener is told when one of two
 * delete entries is chosen.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.ModerationAction;
import com.teltano.loochadroid.ui.command.CommandDispatcher;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochashareutil.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 带命令路由功能的list式dialog
 */
public class OptionListDialog implements DialogInterface.OnClickListener {
	private static final String TAG = OptionListDialog.class.getSimpleName();
	private List<Integer> optionCodes;
	private String[] options;
	private Context context;
	private Intent intent;
	private CustomDialog dialog;
	private String title;
	private DialogInterface.OnClickListener clickListener;
    private OptionDeletedListener deleteListener;

    public interface OptionDeletedListener {
        void onOptionDeleted();
    }

	public OptionListDialog() {
	}

	/**
	 * listener hears which option was tapped before the option's command runs.
	 */
	public OptionListDialog(DialogInterface.OnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * 提供方便的方法构造EnumSet，非广告版返回null
	 * 
	 * @param actions
	 * @return
	 */
	public static EnumSet<ModerationAction> toEnumSet(ModerationAction... actions) {
		EnumSet<ModerationAction> es = null;
		// Returns null rather than an empty set when no actions are given or the build is not the
		// ad version; showOptions treats null and empty alike.
		if (actions != null && actions.length > 0 && CampusHelper.isAdVersion()) {
			es = EnumSet.noneOf(ModerationAction.class);
			for (ModerationAction member : actions) {
				es.add(member);
			}
		}
		return es;
	}

	/**
	 * Same as showOptions with no moderation actions.
	 */
	public void show(Context context, List<Integer> optionCodes, String title, Intent intent) {
		showOptions(context, optionCodes, null, title, intent);
	}

	/**
	 * 配置参数并显示dialog
	 * 
	 * @param context 上下文
	 * @param optionCodes 所需要显示的条目资源ID
	 * @param moderationActions 要显示的审核项，合并到显示条目中
	 * @param title 标题
	 * @param intent 命令路由可能使用的intent参数
	 */
	public void showOptions(Context context, List<Integer> optionCodes, EnumSet<ModerationAction> moderationActions, String title, Intent intent) {

		// 审核项合并到条目中
		if (moderationActions != null && !moderationActions.isEmpty()) {
			if (optionCodes == null) optionCodes = new ArrayList<>();

			// Titles are appended to the list object passed in, so the caller's list grows by one
			// entry per action on every call, in the enum's declaration order.
			for (ModerationAction ma : moderationActions)
                optionCodes.add(ma.getTitleRes());
		}
		if (optionCodes == null || optionCodes.size() == 0) {            //命令项为空时只记录日志
			AppLogger.debug(TAG, "option empty");
			return;
		}

		// Fields are assigned only after the empty check, so a call that shows nothing leaves
		// earlier state untouched.
		this.context = context;
		this.optionCodes = optionCodes;
		if (!StringUtils.isBlank(title)) this.title = title;
		else this.title = context.getString(R.string.menu_dialog_default_title);

		this.intent = intent;
		// options[i] holds the text for optionCodes.get(i); onClick relies on this index match to
		// map a tapped row back to its command id.
		options = new String[this.optionCodes.size()];
		for (int i = 0; i < this.optionCodes.size(); i++) {
			options[i] = context.getResources().getString(this.optionCodes.get(i));
		}
		buildDialog(context).show();
	}

	public void setDeleteListener(OptionDeletedListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	private CustomDialog buildDialog(Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context).setTitle(title);
		builder.setListItems(options, this);
		dialog = builder.create();
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			if (clickListener != null) {
				clickListener.onClick(dialog, which);
			}
			// which is the row index, so tapping the second row gives which 1 and the command
			// optionCodes.get(1).
			int command = optionCodes.get(which);
			if ((command == com.teltano.loochadroid.campuscloud.R.string.menu_space_comment_delete || command == com.teltano.loochadroid.campuscloud.R.string.menu_space_leave_message_delete) && deleteListener != null)
				deleteListener.onOptionDeleted();

			// The delete listener has already run by this point, before the command executes.
			CommandDispatcher.getInstance(context).execute(command, intent, context, null);
		} catch (Exception e) {
			// Any exception from the listeners or the dispatcher is caught and printed here, so it
			// does not leave the dialog's click handling.
			e.printStackTrace();
		}
	}

	public Intent getIntent() {
		return intent;
	}
}
