/*
 * Lays out a grid of titles in rows of three cells and lets the user buy one. A click on a cell
 * reads that title's columns from the cursor into the shared fields titleId, type, name and price.
 * It then builds a requirement, compares it with the user's condition, and shows a reused confirm
 * dialog with a highlighted condition text and an enabled or disabled buy button. Confirming
 * starts a background purchase whose result code is turned into a toast or into onBought.
 * Subclasses supply the cell binding, the useCloud flag and the action after a successful
 * purchase.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.error.NetworkException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.provider.processor.CommodityProcessor;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivitiesDialogUtil;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AppLogger;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public abstract class HonoraryBuyAdapter extends AbstractCampusAdapter implements DialogInterface.OnClickListener{

	protected static final String TAG = HonoraryBuyAdapter.class.getSimpleName();
	/**
	 * Created on first use by buildDialog and reused for every title, so onClick can tell its own
	 * dialog apart by identity.
	 */
	protected CustomDialog dialog8;

	/**
	 * The user's current values; it must be set before a title can be bought, because
	 * checkCondition blocks the dialog while it is null.
	 */
	private CacheCondition condition;
	/*
	 * 标题
	 */
	protected String titleId;
	protected int type;
	protected String name;
	protected String price;
	protected CustomProgressDialog progressDialog;
	protected View honoraryView ;
	private TextView nameView ;
	private TextView conditionView ;

	/**
	 * 每一行中显示的honorary个数
	 */
	private int columnCount = 3;

	// 购买请求进行中时为true
	private boolean buying = false;

	public void setCondition(CacheCondition condition) {
		this.condition = condition;
	}

	/**
	 * Returns the context's Resources, which the dialog code uses for colors and drawables.
	 */
	protected Resources notifySelectionChanged(){
		return getContext().getResources();
	}

	public HonoraryBuyAdapter(Context context, int tabIndex) {
		super(context, tabIndex);
	}
	
	@Override
	public int getCount() {
		// Turns the item count into a row count: 7 items give ceil(7 / 3) = 3 rows, and the last
		// row holds one cell.
		return(int)(Math.ceil(1.0 * super.getCount() / columnCount));
	}
	
	public int getRawCount(){
		return super.getCount();
	}

	/**
	 * Returns the bare base view, without the three-cell holder and the click listeners that
	 * newView adds.
	 */
	public View createView(Context context, Cursor ctCursor, ViewGroup vgParent) {
		return super.newView(context, ctCursor, vgParent);
	}
	
	/**
	 * Each of the three areas reads the item index from its indexPosition tag when clicked, so
	 * that tag must hold an Integer by the time the user can tap it.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup vgParent) {
		View rtnView = super.newView(context, cursor, vgParent);
		final RowHolder holder = new RowHolder();

		holder.area = rtnView.findViewById(R.id.id_campus_title_area);
		holder.area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
				HonoraryBuyAdapter.this.onTitleClicked(position);
			}
		});
		holder.cell = new TitleViews();
		holder.cell.area = rtnView.findViewById(R.id.id_campus_title);
		holder.cell.credit = (TextView) rtnView.findViewById(R.id.id_campus_title_credit);
		holder.cell.buy = (TextView) rtnView.findViewById(R.id.id_campus_title_buy);
		holder.cell.special = rtnView.findViewById(R.id.id_campus_title_special);
		
		holder.area1 = rtnView.findViewById(R.id.id_campus_title_1_area);
		holder.area1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
				HonoraryBuyAdapter.this.onTitleClicked(position);
			}
		});
		holder.cell1 = new TitleViews();
		holder.cell1.area = rtnView.findViewById(R.id.id_campus_title_1);
		holder.cell1.credit = (TextView) rtnView.findViewById(R.id.id_campus_title_1_credit);
		holder.cell1.buy = (TextView) rtnView.findViewById(R.id.id_campus_title_1_buy);
		holder.cell1.special = rtnView.findViewById(R.id.id_campus_title_1_special);
		
		holder.area2 = rtnView.findViewById(R.id.id_campus_title_2_area);
		holder.area2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
				HonoraryBuyAdapter.this.onTitleClicked(position);
			}
		});
		holder.cell2 = new TitleViews();
		holder.cell2.area = rtnView.findViewById(R.id.id_campus_title_2);
		holder.cell2.credit = (TextView) rtnView.findViewById(R.id.id_campus_title_2_credit);
		holder.cell2.buy = (TextView) rtnView.findViewById(R.id.id_campus_title_2_buy);
		holder.cell2.special = rtnView.findViewById(R.id.id_campus_title_2_special);
		
		rtnView.setTag(holder);
		
		return rtnView;
	}

	@Override
	public void bindView(View rtnView, Context context, Cursor cursor) {
		// The cursor's position is the row index here, because getCount reports rows and not
		// items.
		RowHolder holder = (RowHolder) rtnView.getTag();
		int position = cursor.getPosition();
		// Row 2 maps to item 6, and its three cells show items 6, 7 and 8.
		position = (position == 0 ? 0 : position * columnCount);
		
		// All three areas start hidden, so a reused row shows nothing stale, and only cells backed
		// by a cursor row are passed to bindCell.
		holder.area.setVisibility(View.INVISIBLE);
		holder.area1.setVisibility(View.INVISIBLE);
		holder.area2.setVisibility(View.INVISIBLE);
		
		if (cursor.moveToPosition(position)) {
			bindCell(holder.area, holder.cell, context, cursor, position);
			if(columnCount > 1 && cursor.moveToNext()){
				bindCell(holder.area1, holder.cell1, context, cursor, position + 1);
				if(columnCount > 2 && cursor.moveToNext()){
					bindCell(holder.area2, holder.cell2, context, cursor, position + 2);
				}
			}
		}
	}

	protected abstract void bindCell(View area, TitleViews cell, Context context, Cursor cursor, int position);

	/**
	 * Both paths reach the dialog only after checkCondition passes. When the attribute has both
	 * low bits set and the context is an Activity, a commodity buy dialog comes first, and the
	 * confirm dialog opens only from its button.
	 */
	protected void onTitleClicked(int position) {
		Cursor cursor = getCursor();

		if (cursor != null && cursor.moveToPosition(position)) {
			int attribute = cursor.getInt(cursor.getColumnIndex("_attribute"));

			type = cursor.getInt(cursor.getColumnIndex("_type"));
			titleId = cursor.getString(cursor.getColumnIndex("_id"));

			name = cursor.getString(cursor.getColumnIndex("_name"));
			price = cursor.getString(cursor.getColumnIndex("_price"));
			String condLevel = cursor.getString(cursor.getColumnIndex("_condition_level"));
			String condCredit = cursor.getString(cursor.getColumnIndex("_condition_add_credit_sum"));
			String condGift = cursor.getString(cursor.getColumnIndex("_condition_praise_rank"));
			String condWish = cursor.getString(cursor.getColumnIndex("_condition_praise_sum"));
			String condAttention = cursor.getString(cursor.getColumnIndex("_condition_unknow_love_sum"));
			String condChest = cursor.getString(cursor.getColumnIndex("_condition_buy_chest_sum"));
			
			final String iconSrc = cursor.getString(cursor.getColumnIndex("_icon_src"));
			final String defaultDesc = cursor.getString(cursor.getColumnIndex("_default_desc"));
			
			// The requirement packs each column into a field of CacheCondition: the level into
			// minId, the credit sum into minTime, the chest sum into minLevel, the price into
			// maxTime, the praise rank into maxCount, the praise sum into minFloor and the unknow
			// love sum into minVersion. buildConditionMessage reads these fields back.
			final CacheCondition requirement = new CacheCondition();
			requirement.minId = condLevel;
			requirement.minTime = condCredit;
			requirement.minLevel = condChest;
			requirement.maxTime = price;
			requirement.maxCount = condGift;
			requirement.minFloor = condWish;
			requirement.minVersion = condAttention;
			
			AnimationMetadata animationMetadata = null;
			if (supportsAnimation()) {
				animationMetadata = parseAnimation(cursor);
			}
			
			if ((attribute & 3) == 3 
				  && ( getContext() instanceof Activity)) {
				Commodity commodity = buildCommodity(cursor, position);
				final AnimationMetadata finalAnimationMetadata = animationMetadata;
				ActivitiesDialogUtil.showBuyDialog((Activity) getContext(), commodity, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!checkCondition()) return;
						buildDialog(type, name, requirement ,price, iconSrc, finalAnimationMetadata,defaultDesc).show();
					}
				});
			} else {
				if (!checkCondition()) return;
				buildDialog(type, name, requirement, price, iconSrc, animationMetadata,defaultDesc).show();
			}
			
		} else {
			AppLogger.warn(TAG, "couldn't move cursor to position ", position);
		}
	}

	/**
	 * Copies the title's columns into a Commodity for the buy dialog. The price goes into credit,
	 * and the animation is parsed whatever supportsAnimation returns. It returns null when the
	 * cursor cannot reach the position.
	 */
	protected Commodity buildCommodity(Cursor cursor, int position) {
		Commodity commodity = null;
		if (cursor != null && cursor.moveToPosition(position)) {
			String title_id = cursor.getString(cursor.getColumnIndex("_id"));
			int type = cursor.getInt(cursor.getColumnIndex("_type"));
			String name = cursor.getString(cursor.getColumnIndex("_name"));
			String price = cursor.getString(cursor.getColumnIndex("_price"));
			String condition_level = cursor.getString(cursor.getColumnIndex("_condition_level"));
			String condition_add_credit_sum = cursor.getString(cursor.getColumnIndex("_condition_add_credit_sum"));
			String condition_praise_rank = cursor.getString(cursor.getColumnIndex("_condition_praise_rank"));
			String condition_praise_sum = cursor.getString(cursor.getColumnIndex("_condition_praise_sum"));
			String condition_unknow_love_sum = cursor.getString(cursor.getColumnIndex("_condition_unknow_love_sum"));
			String condition_buy_chest_sum = cursor.getString(cursor.getColumnIndex("_condition_buy_chest_sum"));
			String default_desc = cursor.getString(cursor.getColumnIndex("_default_desc"));
			String self_credit = cursor.getString(cursor.getColumnIndex("_self_credit"));
			String self_bg = cursor.getString(cursor.getColumnIndex("_self_bg"));
			final String iconSrc = cursor.getString(cursor.getColumnIndex("_icon_src"));
			
			final AnimationMetadata animationMetadata = parseAnimation(cursor);
			
			commodity = new Commodity();
			
			commodity.title_id = title_id;
			commodity.type = String.valueOf(type);
			commodity.name = name;
			commodity.credit = price;

			commodity.condition_level = condition_level;
			commodity.condition_add_credit_sum = condition_add_credit_sum;
			commodity.condition_buy_chest_sum = condition_buy_chest_sum;
			commodity.condition_praise_rank = condition_praise_rank;
			commodity.condition_praise_sum = condition_praise_sum;
			commodity.condition_unknow_love_sum = condition_unknow_love_sum;
			
			commodity.animation_data = animationMetadata;
			commodity.self_credit = self_credit;
			commodity.self_bg = self_bg;
			commodity.default_desc = default_desc;
			commodity.src = iconSrc;
		} else {
			AppLogger.warn(TAG, "couldn't move cursor to position ", position);
		}
		
		return commodity;
	}

	/**
	 * Builds animation data only when both _frame_src and _frame_durations are non-blank. "100,
	 * 200" gives durations [100, 200]. A missing column or a value that is not a number is caught,
	 * and the method then returns null, so callers must allow null.
	 */
	protected AnimationMetadata parseAnimation(Cursor cursor) {
		AnimationMetadata animationMetadata = null;
		try{
			String aniSrc = cursor.getString(cursor.getColumnIndex("_frame_src"));
			String aniDurations = cursor.getString(cursor.getColumnIndex("_frame_durations"));
			if (!StringUtils.isBlank(aniSrc) && !StringUtils.isBlank(aniDurations)) {
				String aniCount = cursor.getString(cursor.getColumnIndex("_frame_count"));
				int oneShot = cursor.getInt(cursor.getColumnIndex("_one_shot"));
				String aniDuration = cursor.getString(cursor.getColumnIndex("_ani_duration"));

				animationMetadata = new AnimationMetadata();
				animationMetadata.frameSrc = aniSrc;
				String[] durations = aniDurations.split(",");
				if (durations != null) {
					List<Long> list = new ArrayList<Long>();
					for (String d : durations) {
						list.add(Long.valueOf(d.trim()));
					}
					animationMetadata.frameDuration = list;
				}

				animationMetadata.frameCount = Long.valueOf(aniCount);
				animationMetadata.oneshot = oneShot == 1;
				animationMetadata.aniDuration = Long.valueOf(aniDuration);
			}
		}catch (Exception e){
			e.printStackTrace();
			animationMetadata = null;
		}
		return animationMetadata;
	}

	private boolean checkCondition() {
		boolean rtnValue = false;
		if(condition == null){
			ToastHelper.showToast(getContext(), R.string.campus_get_message, Toast.LENGTH_SHORT);
		}else{
			rtnValue = true;
		}
		return rtnValue;
	}

	/**
	 * The buy button is enabled exactly when requirement.matches(condition) is true.
	 * bindNameAndCondition must run before createDialog, because it inflates honoraryView, which
	 * createDialog uses as the content view on the first call.
	 */
	protected CustomDialog buildDialog(final int type, final String title, 
			final CacheCondition requirement, final String price, final String iconSrc,
			final AnimationMetadata animationMetadata,final String defaultDesc) {

		final boolean dissatisfy = requirement.matches(condition);
		final CharSequence condition_message = buildHighlightedText(getContext(), condition, requirement, dissatisfy);
		bindNameAndCondition(type,title, condition_message,  iconSrc, animationMetadata,defaultDesc);
		if (dialog8 == null) {
			dialog8 = createDialog();
		}
		// The price is shown as a deduction, for example "-50", in the dialog's right title.
		if(price != null) {
			dialog8.setRightTitleText("-"+price);
		}
		TextView buyButton = getConfirmButton();
		if (buyButton != null) {
			buyButton.setEnabled(dissatisfy);
			if (!dissatisfy){
				// 更改不可用状态
				buyButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_no_enabled);
				buyButton.setTextColor(notifySelectionChanged().getColor(com.teltano.loochadroid.R.color.color_button_no_enabled));
			}else if (dissatisfy){
				// 更改可用状态
				buyButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_green_frame);
				buyButton.setTextColor(notifySelectionChanged().getColor(com.teltano.loochadroid.R.color.custom_dialog_confirm_button_text_color));
			}
		}
		return dialog8;
	}

	protected CustomDialog createDialog() {
		return new CustomDialog.Builder(getContext())
				.setTitleIcon(R.drawable.ic_credit_decrease_new)
				.setTitleRes(R.string.buy_honorary_title)
				.setContentViewWithMargin(honoraryView)
				.setRightTitleColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.custom_dialog_title))
				.setPositiveButtonRes(R.string.campus_buy, this)
				.setNegativeButtonRes(com.seltevo.portalclient.R.string.cancel,null)
				.create();
	}

	protected TextView getConfirmButton() {
		return dialog8!=null?dialog8.getButton(DialogInterface.BUTTON_POSITIVE):null;
	}

	/**
	 * A single progress dialog is created once and only its message changes on later calls.
	 */
	protected CustomProgressDialog showProgress(String msg){
		if(progressDialog == null){
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(0);
			progressDialog.setMessage(msg);
		}else{
			progressDialog.setMessage(msg);
		}
		return progressDialog;
	}

	protected void inflateView(){
		honoraryView = LayoutInflater.from(this.context).inflate(R.layout.layout_honorary_view, null);
	}

	protected void initViews(){
		inflateView();
		nameView = (TextView) honoraryView.findViewById(R.id.id_honorary_name);
		conditionView = (TextView) honoraryView.findViewById(R.id.id_honorary_condition);
	}

	// 重置honoraryView上的message
	protected void bindNameAndCondition(int type, String title, CharSequence refinedCondition, String iconSrc, AnimationMetadata animationMetadata, String defaultDesc) {
		if(honoraryView == null){
			initViews();
		}
		nameView.setText("  " + title);

		if (type == 2) {
			nameView.setTextColor(notifySelectionChanged().getColor(R.color.honorary_remind_name_special));
			nameView.setCompoundDrawablesWithIntrinsicBounds(notifySelectionChanged().getDrawable(R.drawable.ic_honorary_special), null, null, null);
		} else if (Commodity.isGiftCommodtiy(type)) {
			nameView.setTextColor(notifySelectionChanged().getColor(R.color.color_gift_name));
			nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else {
			nameView.setTextColor(notifySelectionChanged().getColor(R.color.honorary_remind_name));
			nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		conditionView.setText(refinedCondition);
	}

	private class BuyHonoraryTask extends AsyncTask<String, Void, String> {

		private String honoraryId;
		private int type;
		private boolean useCloud;
		private String price;

		public BuyHonoraryTask(String honoraryId, int type, boolean useCloud, String price){
			this.honoraryId = honoraryId;
			this.type = type;
			this.useCloud = useCloud;
			this.price = price;
		}
		@Override
		protected void onPreExecute() {
			showProgress(getContext().getString(R.string.buy_confirm_from_cloud)).show();
			buying = true;
		}

		@Override
		protected String doInBackground(String... params) {
			return requestBuy(params);
		}

		/**
		 * Maps the outcome to a result string. Success gives "0". A false answer or an unexpected
		 * exception gives "-2", a ConnectException gives "-1" and a NetworkException gives "-3". A
		 * ServerResponseException gives its status message, which handleResult compares with 96,
		 * 254 and 255.
		 */
		protected String requestBuy(String... params) {
			String rtnValue = "0";
			boolean statusCode = false;
			CommodityProcessor chatCommunicator = CommodityProcessor.getInstance();
			try {
				statusCode = chatCommunicator.redeemTitle(honoraryId,type,useCloud,price);
				if(statusCode){
					rtnValue = "0";
				} else {
					rtnValue = "-2";
				}
				return rtnValue;
			} catch (Exception e) {
				if(e instanceof ConnectException){
					rtnValue = "-1";
				}else if(e instanceof ServerResponseException){
					rtnValue = ((ServerResponseException) e).getStatusMessage();
				}else if(e instanceof NetworkException){
					rtnValue = "-3";
				}else{
					rtnValue = "-2";
				}
				return rtnValue;
			}
		}

		/**
		 * Runs on the UI thread after the request ends. It dismisses the progress dialog, shows
		 * the toast for the code or calls onBought on "0", and resets buying on every path.
		 */
		protected void handleResult(String result) {
			if(progressDialog != null){
				progressDialog.dismiss();
			}

			if(String.valueOf("-1").equals(result)){
				ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance()
						.getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
			}else if(String.valueOf(96).equals(result)){
				ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.credit_not_enough), Toast.LENGTH_SHORT);
			} else if(String.valueOf(254).equals(result)){
				ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.buy_honorary_not_exsit), Toast.LENGTH_SHORT);
			} else if(String.valueOf(255).equals(result)){
				ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.buy_honorary_aleady_have), Toast.LENGTH_SHORT);
			}else if("0".equals(result)){
				onBought();
			} else if("-3".equals(result)){
				// 需要绑定手机号
				ToastHelper.showToast(getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
			}else{
				//购买失败
				ToastHelper.showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.buy_honorary_fail), Toast.LENGTH_SHORT, 1);
			}
			buying = false;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != dialog8) return;

		if (!StringUtils.isBlank(titleId) && !StringUtils.isBlank(price) && !buying) {
			long money = 0;
			try {
				money = Long.valueOf(price);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			new BuyHonoraryTask(titleId, type, canBuy(), price).execute();
		}
	}

	protected abstract boolean canBuy();

	protected abstract void onBought();

	protected boolean supportsAnimation() {
		return false;
	}

	public static interface ResultCallback {
		void onResult(String result);
	}

	/**
	 * When the current value was replaced by "%d", the text between "(" and the final ")" is
	 * swapped for the dissatisfy_condition string. For example "... (%d/10)" becomes "... (<that
	 * text>)". The span from "(" to the end is then colored according to dissatisfy.
	 */
	public static SpannableString buildHighlightedText(Context context, CacheCondition condition, CacheCondition requirement, boolean dissatisfy) {
		String condition_message = buildConditionMessage(context, condition, requirement);
		int start = condition_message.indexOf("(");
		int end = condition_message.length();
		if(condition_message.indexOf("%d") != -1 && start !=  -1) {
			end = end - 1;
			String sub = condition_message.substring(start + 1, end);
			String replace = context.getResources().getString(R.string.dissatisfy_condition);
			condition_message = condition_message.replace(sub, replace);
		}
		SpannableString spannableString = new SpannableString(condition_message);
		if (start != -1) {
			end = condition_message.length();
			spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(dissatisfy ? R.color.honorary_remind_sum_can : R.color.honorary_remind_sum_not)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * 构造购买称号时显示的message，( )中的部分为空时替换成 %d
	 */
	private static String buildConditionMessage(Context context, CacheCondition condition, CacheCondition requirement) {
		String condition_message = null;

		if (requirement.maxCount != null && !"0".equals(requirement.maxCount)) {
			String c = normalizeCount(condition.maxCount, 999, 17);
			condition_message = context.getResources().getString(R.string.need_condition_praise_rank, requirement.maxCount) + "  (" + placeholderIfEmpty(c) + "/"
					+ requirement.maxCount + ")";
		} else if (requirement.minFloor != null && !"0".equals(requirement.minFloor)) {
			condition_message = context.getResources().getString(R.string.need_condition_praise_sum, requirement.minFloor) + "  (" + condition.minFloor + "/"
					+ requirement.minFloor + ")";
		} else if (requirement.minVersion != null && !"0".equals(requirement.minVersion)) {
			condition_message = context.getResources().getString(R.string.need_condition_relation_sum, requirement.minVersion) + "  (" + condition.minVersion
					+ "/" + requirement.minVersion + ")";
		} else if (requirement.minLevel != null && !"0".equals(requirement.minLevel)) {
			condition_message = context.getResources().getString(R.string.need_condition_chest_sum, requirement.minLevel) + "  (" + condition.minLevel + "/"
					+ requirement.minLevel + ")";
		} else if (requirement.minId != null && !"0".equals(requirement.minId)) {
				condition_message = context.getResources().getString(R.string.need_condition_level, requirement.minId) + "  (" + condition.minId+ "/"
						+ requirement.minId + ")";
		}  else if (requirement.maxTime != null && !"0".equals(requirement.maxTime)) {
			// The current value is capped at the required one: a current "150" against a required
			// "100" shows "(100/100)". Text that is not a number is shown as it is.
			String c = condition.maxTime;
			try {
				if (Integer.parseInt(c) >= Integer.parseInt(requirement.maxTime))
					c = requirement.maxTime;
			} catch (NumberFormatException e) {
			}
			condition_message = context.getResources().getString(R.string.need_condition_use_credit, requirement.maxTime) + "  (" + c + "/" + requirement.maxTime + ")";
		} else {
				condition_message = context.getResources().getString(R.string.normal_h_t);
		}
		return condition_message;
	}
	
	// qos: 0x1 小于, 0x10 等于, 0x100 大于
	private static String normalizeCount(final String value, final int condition, final int qos) {
		String c = null;
		try {
			int act = Integer.parseInt(value);
			if ((((qos & 0x1) == 0x1) && act < condition)
					|| (((qos & 0x10) == 0x10) && act == condition)
					|| (((qos & 0x100) == 0x100) && act > condition)) {
				c = value;
			} else {
				c = "0";
			}
		} catch (NumberFormatException e) {
			c = "0";
		}
		return c;
	}
	
	/**
	 * Null and "0" both become "%d", the marker buildHighlightedText looks for.
	 */
	private static String placeholderIfEmpty(String c) {
		return c == null || "0".equals(c) ? "%d" : c;
	}

	/**
	 * The views of one cell in a row: its tappable area, its credit and buy labels, and its
	 * special marker.
	 */
	public class TitleViews {
		public View area;
		public TextView credit;
		public TextView buy;
		public View special;

		protected TitleViews() {
		}
	}

	/**
	 * Holds the three area and cell pairs of one row, kept as the row view's tag by newView.
	 */
	private class RowHolder {
		public View area;
		public TitleViews cell;
		public View area1;
		public TitleViews cell1;
		public View area2;
		public TitleViews cell2;
	}

}
