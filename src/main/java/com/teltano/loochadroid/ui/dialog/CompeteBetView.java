/*
 * Bet-picking panel for a challenge: the user taps one of two avatars to pick a winner, then picks
 * a stake from a spinner of preset amounts or switches to a free-entry field. Taps and spinner
 * picks update the shared fields betState and currentScore. The positive button checks those
 * fields before passing them to the registered OnBetListener. Callers set the players and whether
 * picking a side is required, and call resetBet to return the panel to its starting state.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class CompeteBetView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemSelectedListener
{
	private Button positiveButton;
	private Button negativeButton;

	private OnBetListener betListener;
	private boolean needChooseBet;
	/**
	 * Stake in points. The presets are 1000, 5000 and 10000, and 0 means none chosen yet, which
	 * the positive button rejects when the custom field is empty.
	 */
	private int currentScore = 0;

	/**
	 * Side chosen: -1 for none, 0 for champion, 1 for challenger, as set in onClick.
	 */
	private int betState = -1;

	View betUserGroup;
	UserAvatarView championAvatar;
	UserAvatarView challengerAvatar;

	ImageView championSelected;
	ImageView challengerSelected;

	Spinner scoreSpinner;
	BetScoreAdapter scoreAdapter;
	EditText customScoreEdit;

	TextView championName;
	TextView challengerName;

	public CompeteBetView(Context context) {
		super(context);
		// The layout is inflated into this view itself (attach true) so initViews can find the
		// children by id. Subclasses can override getLayout to supply a different layout.
		LayoutInflater.from(context).inflate(getLayout(), this, true);
		initViews();
	}

	protected int getLayout(){
		return R.layout.layout_challenge_bet_view;
	}

	private void initViews(){
		betUserGroup = findViewById(R.id.id_bet_user_group);
		championAvatar = (UserAvatarView) findViewById(R.id.id_bet_champion_to_win);
		challengerAvatar = (UserAvatarView) findViewById(R.id.id_bet_challenger_to_win);

		championSelected = (ImageView) findViewById(R.id.id_bet_champion_to_win_selected);
		challengerSelected = (ImageView) findViewById(R.id.id_bet_challenger_to_win_selected);

		scoreSpinner = (Spinner) findViewById(R.id.id_bet_score);
		scoreAdapter = new BetScoreAdapter(getContext());
		String[] scores = getResources().getStringArray(R.array.bet_score_array);
		if(scores != null){
			// Notifications are held off while the preset labels are added one by one, then sent
			// once at the end.
			scoreAdapter.setNotifyOnChange(false);
			for(String temp : scores){
				scoreAdapter.add(temp);
			}
			scoreAdapter.setNotifyOnChange(true);
			scoreAdapter.notifyDataSetChanged();
		}
		scoreSpinner.setAdapter(scoreAdapter);
		scoreSpinner.setOnItemSelectedListener(this);
		championName = (TextView) findViewById(R.id.id_bet_champion_name);
		challengerName = (TextView) findViewById(R.id.id_bet_challenger_name);
		customScoreEdit = (EditText) findViewById(R.id.id_bet_score_custom_edit);

		positiveButton = (Button) findViewById(R.id.id_dialog_bet_positive_btn);
		negativeButton = (Button) findViewById(R.id.id_dialog_bet_negative_btn);

		customScoreEdit.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		championAvatar.setOnClickListener(this);
		challengerAvatar.setOnClickListener(this);

	}

	/**
	 * Returns to preset mode: the spinner comes back in place of the custom field, the selection
	 * moves to the first preset, and the chosen side and both check marks are cleared.
	 */
	public void resetBet(){
		scoreSpinner.setVisibility(VISIBLE);
		scoreSpinner.setSelection(0);
		customScoreEdit.setText("");
		customScoreEdit.setVisibility(GONE);
		betState = -1;
		championSelected.setVisibility(GONE);
		challengerSelected.setVisibility(GONE);
	}

	/**
	 * 设置参赛人员信息
	 * @param championAvatarUrl 擂主头像
	 * @param challengerAvatarUrl 挑战者头像
     */
	public void setPlayers(String championAvatarUrl,String championName,String challengerAvatarUrl,String challengerName){
		// A blank URL falls back to the default face drawable. A blank name leaves the existing
		// label text as it is.
		if(!StringUtils.isBlank(championAvatarUrl)) {championAvatar.setAvatar(championAvatarUrl);}else{championAvatar.setImageResource(com.seltevo.portalclient.R.drawable.ic_face_avatar);}
		if(!StringUtils.isBlank(championName)) this.championName.setText(championName);
		if(!StringUtils.isBlank(challengerAvatarUrl)) {challengerAvatar.setAvatar(challengerAvatarUrl);}else{challengerAvatar.setImageResource(com.seltevo.portalclient.R.drawable.ic_face_avatar);}
		if(!StringUtils.isBlank(challengerName)) this.challengerName.setText(challengerName);
	}

	public void setBeterVisibility(int visibility){
		betUserGroup.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.id_bet_champion_to_win:
				betState = 0;
				championSelected.setVisibility(VISIBLE);
				challengerSelected.setVisibility(GONE);
				break;
			case R.id.id_bet_challenger_to_win:
				betState = 1;
				championSelected.setVisibility(GONE);
				challengerSelected.setVisibility(VISIBLE);
				break;
			// Tapping the custom field zeroes the stake so a preset picked earlier is not
			// submitted with an empty field.
			case R.id.id_bet_score_custom_edit:
				currentScore = 0;
				break;
			case R.id.id_dialog_bet_positive_btn:
				// Confirm is refused with a toast and no callback when a side is required but
				// betState is still -1.
				if(needChooseBet && betState < 0){
					AppHelper.showToastWithType(getContext().getString(R.string.choose_bet),Toast.LENGTH_SHORT,1);
					break;
				}
				// Custom amount: "20000" passes, while "60000" or "500" fail the inclusive 1000 to
				// 50000 range and show the limit toast. If parsing throws, currentScore keeps its
				// earlier value, usually 0 after the field was tapped, so it fails the range check
				// too.
				if(!StringUtils.isBlank(customScoreEdit.getText().toString())){
					try {
						currentScore = Integer.parseInt(customScoreEdit.getText().toString());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (currentScore < 1000 || currentScore > 50000) {
						AppHelper.showToastWithType(getContext().getString(R.string.bet_control),Toast.LENGTH_SHORT,1);
						break;
					}
					if (betListener != null) {
						betListener.onBetSelected(true, betState, currentScore);
					}
				}else{
					// Without a custom amount only an exact preset is accepted. After the custom
					// entry is picked the stake is 0, so an empty field gets the please-bet toast.
					if(currentScore == 1000 || currentScore == 5000 || currentScore == 10000) {
						if (betListener != null) {
							betListener.onBetSelected(true, betState, currentScore);
						}
					}else{
						AppHelper.showToastWithType(getContext().getString(R.string.please_bet),Toast.LENGTH_SHORT,1);
						break;
					}
				}
				break;
			case R.id.id_dialog_bet_negative_btn:
				// Cancel always reports back with the current side and stake, even if they were
				// never chosen.
				if (betListener != null) {
					betListener.onBetSelected(false, betState, currentScore);
				}
				break;
		}
	}

	public void setNeedChooseBet(boolean needChooseBet){
		this.needChooseBet = needChooseBet;
	}

	public int getCurrentBetScore(){
		return currentScore;
	}

	public int getCurrentBetState(){
		return betState;
	}

	/**
	 * Registers the OnBetListener that receives both the confirm and the cancel results from
	 * onClick.
	 */
	public void setOnDismissListener(OnBetListener betListener){
		this.betListener = betListener;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the order of bet_score_array: 0 to 2 are presets, and 3 switches to
		// free entry.
		switch (position){
			case 0:
				currentScore = 1000;
				break;
			case 1:
				currentScore = 5000;
				break;
			case 2:
				currentScore = 10000;
				break;
			case 3:
				// Free entry: the stake is reset to 0, the spinner is hidden, and the field is
				// shown and focused with the soft keyboard opened so the user can type at once.
				currentScore = 0;
				scoreSpinner.setVisibility(GONE);
				customScoreEdit.setVisibility(VISIBLE);
				customScoreEdit.requestFocus();
				InputMethodManager inputManager=(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(customScoreEdit,0);

				// The selected row's label is set to the first array entry, so the spinner shows a
				// preset instead of the custom-entry label when resetBet makes it visible again.
				TextView textView = (TextView) view;
				textView.setText(getResources().getStringArray(R.array.bet_score_array)[0]);
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public interface OnBetListener{
        public void onBetSelected(boolean positiveButtonClick, int betState, int score);
    }

	/**
	 * Spinner adapter that uses layout_spinner_content for the closed spinner and
	 * layout_spinner_item for the drop-down rows. Each row's TextView is kept in the row's tag so
	 * recycled rows skip findViewById.
	 */
	class BetScoreAdapter extends ArrayAdapter<String> implements SpinnerAdapter{

		LayoutInflater inflater;

		public BetScoreAdapter(Context context){
			super(context, R.layout.layout_spinner_content, R.id.id_temp);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_spinner_content, null);
				textView = (TextView) convertView.findViewById(R.id.id_temp);
				convertView.setTag(textView);
			}else{
				textView = (TextView) convertView.getTag();
			}
			textView.setText(getItem(position));
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_spinner_item, null);
				textView = (TextView) convertView.findViewById(R.id.id_temp);
				convertView.setTag(textView);
			}else{
				textView = (TextView) convertView.getTag();
			}
			textView.setText(getItem(position));

			return super.getDropDownView(position, convertView, parent);
		}
	}
}
