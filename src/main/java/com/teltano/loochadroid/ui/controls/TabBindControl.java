/*
 * Shows five tabs, one for a plain account and four for third-party platforms, above a content
 * area that changes with the selected tab. refreshTabs reads the login id and the bound-account
 * list from LoochaSettings. It uses them to decide which tabs are visible and which platforms are
 * bound, then clicks the first visible tab. onClick moves the indicator and fills the content area
 * with one of two reused views: a BindAccountControl, or a shared bind view whose icon, tip and
 * position tag follow the tab. initViews must run before anything else, because every view field
 * is looked up there.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.LoochaSettings;

public class TabBindControl extends LinearLayout implements View.OnClickListener {

	protected View accountTab;
	protected View qqTab;
	protected View sinaTab;
	protected View renrenTab;
	protected View weixinTab;
	protected View accountIndicator;
	protected View qqIndicator;
	protected View sinaIndicator;
	protected View renrenIndicator;
	protected View weixinIndicator;
	/**
	 * -1 means no tab is selected. 0 is the account tab and 1 to 4 are qq, sina, renren and
	 * weixin, in tab order.
	 */
	private int selectedIndex = -1;
	private RelativeLayout contentLayout;
	private BindAccountControl accountControl;
	private View bindView;
	private ImageView iconView;
	private TextView tipsView;
	/**
	 * These four flags are reset and set by refreshTabs only. getContentView reads them to choose
	 * between the "already bound" tip and the invitation to bind.
	 */
	private boolean qqBound = false;
	private boolean sinaBound = false;
	private boolean renrenBound = false;
	private boolean weixinBound = false;
	/**
	 * This listener is attached once, when bindView is first inflated, and is not reattached
	 * afterwards.
	 */
	private OnClickListener bindClickListener;

	public TabBindControl(Context context) {
		super(context);
	}

	public TabBindControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call this before initViews. refreshTabs may select a third-party tab and build the bind
	 * view, and a listener set after that build is never used.
	 */
	public void setBindClickListener(OnClickListener listener) { bindClickListener = listener; }

	/**
	 * The layout from getInflateLayout must contain every id looked up below. findViewById returns
	 * null for a missing id, and the setOnClickListener calls would then throw.
	 */
	public void initViews() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(getInflateLayout(),	this, true);

		accountTab = findViewById(R.id.id_campus_bind_0);
		qqTab = findViewById(R.id.id_campus_bind_1);
		sinaTab = findViewById(R.id.id_campus_bind_2);
		renrenTab = findViewById(R.id.id_campus_bind_3);
		weixinTab = findViewById(R.id.id_campus_bind_4);
		accountIndicator = findViewById(R.id.id_campus_bind_indicator_0);
		qqIndicator = findViewById(R.id.id_campus_bind_indicator_1);
		sinaIndicator = findViewById(R.id.id_campus_bind_indicator_2);
		renrenIndicator = findViewById(R.id.id_campus_bind_indicator_3);
		weixinIndicator = findViewById(R.id.id_campus_bind_indicator_4);
		contentLayout = (RelativeLayout) findViewById(R.id.id_campus_bind_content);

		accountTab.setOnClickListener(this);
		qqTab.setOnClickListener(this);
		sinaTab.setOnClickListener(this);
		renrenTab.setOnClickListener(this);
		weixinTab.setOnClickListener(this);
		// This already selects a tab and fills the content area, so callers get a populated
		// control straight away.
		refreshTabs();
	}

	/**
	 * Every tab is made visible again first, so tabs hidden by an earlier call come back. The
	 * bound flags are cleared here and set again from the bound accounts.
	 */
	public void refreshTabs(){
		accountTab.setVisibility(VISIBLE);
		qqTab.setVisibility(VISIBLE);
		sinaTab.setVisibility(VISIBLE);
		renrenTab.setVisibility(VISIBLE);
		weixinTab.setVisibility(VISIBLE);
		qqBound = false;
		sinaBound = false;
		renrenBound = false;
		weixinBound = false;
		// Third-party accounts carry a prefix such as "01_"; an id without "_" is a plain account
		if (LoochaSettings.getMobile().indexOf("_") == -1) {
			// Logged in with a plain account, so the account tab is hidden and all four platform
			// tabs stay visible. For example, bound accounts {"01_a","07_b"} set qqBound and
			// weixinBound and leave the other two flags false.
			accountTab.setVisibility(GONE);
			for (String str : LoochaSettings.getBindAccounts()) {
				if(str.startsWith("01_"))
					qqBound = true;
				if(str.startsWith("02_"))
					sinaBound = true;
				if(str.startsWith("03_"))
					renrenBound = true;
				if(str.startsWith("07_"))
					weixinBound = true;
			}
		} else {
			// Logged in through a platform id. A plain entry in the list hides the account tab,
			// and the platform tab matching the login id is hidden. For example, login "02_x" with
			// accounts {"02_x","01_y"} sets sinaBound and qqBound, hides the sina tab, and leaves
			// the account tab first and visible.
			for (String str : LoochaSettings.getBindAccounts()) {
				if (str.indexOf("_") == -1) {
					accountTab.setVisibility(GONE);
				} else {
					if(str.startsWith("01_")) {
						qqBound = true;
						if (str.equals(LoochaSettings.getMobile())) {
							qqTab.setVisibility(GONE);
						}
					}
					else if(str.startsWith("02_")) {
						sinaBound = true;
						if (str.equals(LoochaSettings.getMobile())) {
							sinaTab.setVisibility(GONE);
						}
					}
					else if(str.startsWith("03_")) {
						renrenBound = true;
						if (str.equals(LoochaSettings.getMobile())) {
							renrenTab.setVisibility(GONE);
						}
					}
					else if(str.startsWith("07_")) {
						weixinBound = true;
						if (str.equals(LoochaSettings.getMobile())) {
							weixinTab.setVisibility(GONE);
						}
					}
				}
			}
		}
		// Select the first visible tab
		View tabs[] ={ accountTab,qqTab,sinaTab,renrenTab,weixinTab};
		selectedIndex = -1;
		for(View item:tabs){
			if(item.getVisibility() == VISIBLE) {
				onClick(item);
				break;
			}
		}
	}

	/**
	 * Subclasses may override this to supply another layout that has the same ids.
	 */
	protected int getInflateLayout() {
		return R.layout.layout_campus_bind_tab;
	}

	@Override
	public void onClick(View v) {
		// A click on the already selected tab returns before the content is rebuilt; refreshTabs
		// clears the selection first, so its own click always rebuilds.
		if (v.getId() == R.id.id_campus_bind_0) {
			if (selectedIndex == 0)
				return;
			selectedIndex = 0;
			accountIndicator.setVisibility(VISIBLE);
			qqIndicator.setVisibility(GONE);
			sinaIndicator.setVisibility(GONE);
			weixinIndicator.setVisibility(GONE);
			renrenIndicator.setVisibility(GONE);
		} else if (v.getId() == R.id.id_campus_bind_1) {
			if (selectedIndex == 1)
				return;
			selectedIndex = 1;
			accountIndicator.setVisibility(GONE);
			qqIndicator.setVisibility(VISIBLE);
			sinaIndicator.setVisibility(GONE);
			weixinIndicator.setVisibility(GONE);
			renrenIndicator.setVisibility(GONE);
		} else if (v.getId() == R.id.id_campus_bind_2) {
			if (selectedIndex == 2)
				return;
			selectedIndex = 2;
			accountIndicator.setVisibility(GONE);
			qqIndicator.setVisibility(GONE);
			sinaIndicator.setVisibility(VISIBLE);
			weixinIndicator.setVisibility(GONE);
			renrenIndicator.setVisibility(GONE);
		} else if (v.getId() == R.id.id_campus_bind_3) {
			if (selectedIndex == 3)
				return;
			selectedIndex = 3;
			accountIndicator.setVisibility(GONE);
			qqIndicator.setVisibility(GONE);
			sinaIndicator.setVisibility(GONE);
			weixinIndicator.setVisibility(GONE);
			renrenIndicator.setVisibility(VISIBLE);
		} else if (v.getId() == R.id.id_campus_bind_4) {
			if (selectedIndex == 4)
				return;
			selectedIndex = 4;
			accountIndicator.setVisibility(GONE);
			qqIndicator.setVisibility(GONE);
			sinaIndicator.setVisibility(GONE);
			renrenIndicator.setVisibility(GONE);
			weixinIndicator.setVisibility(VISIBLE);
		}
		// The reused instances are detached and re-added, so a view keeps its own state between
		// tab switches.
		contentLayout.removeAllViews();
		contentLayout.addView(getContentView());
	}

	/**
	 * Index 0 returns the single BindAccountControl. Any other index returns the single bind view
	 * after retagging it and resetting its icon and tip for the selected platform.
	 */
	private View getContentView() {
		View returnView = null;
		switch (selectedIndex) {
			case 0:
				if (accountControl == null){
					// The padding is cleared only here, on first creation, and is not restored
					// when the bind view is shown later.
					contentLayout.setPadding(0,0,0,0);
					accountControl = new BindAccountControl(getContext());
					accountControl.setupViews();
					accountControl.setParentView(this);
				}
				returnView = accountControl;
				break;
			default:
				if(bindView == null){
					// Inflating with a null root drops the layout's root layout attributes. The
					// view gets default parameters when it is added to contentLayout.
					bindView = LayoutInflater.from(getContext()).inflate(R.layout.layout_bind_view,null);
					iconView = (ImageView)bindView.findViewById(R.id.id_campus_bind_icon);
					tipsView = (TextView)bindView.findViewById(R.id.id_campus_bind_tips);
					bindView.setOnClickListener(bindClickListener);
				}
				switch (selectedIndex) {
					case 1:
						// The position tag holds the platform code that the bind click listener
						// can read. It follows the account prefix, 1 for "01_", and is not simply
						// the tab index.
						bindView.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(1));
						iconView.setImageResource(R.drawable.ic_tencent_b);
						if(qqBound){
							// A bound platform shows had_bind. Otherwise bind_account_tip is
							// formatted with the platform name.
							tipsView.setText(getResources().getString(R.string.had_bind));
						}else{
							tipsView.setText(getResources().getString(R.string.bind_account_tip,getResources().getString(R.string.str_qq)));
						}
						break;
					case 2:
						bindView.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(2));
						iconView.setImageResource(R.drawable.ic_sina_b);
						if(sinaBound){
							tipsView.setText(getResources().getString(R.string.had_bind));
						}else{
							tipsView.setText(getResources().getString(R.string.bind_account_tip, getResources().getString(R.string.str_sina)));
						}
						break;
					case 3:
						bindView.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(3));
						iconView.setImageResource(R.drawable.ic_renren_b);
						if(renrenBound){
							tipsView.setText(getResources().getString(R.string.had_bind));
						}else{
							tipsView.setText(getResources().getString(R.string.bind_account_tip,getResources().getString(R.string.str_renren)));
						}
						break;
					case 4:
						// Weixin uses code 7, matching its "07_" prefix, although its tab index is
						// 4.
						bindView.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(7));
						iconView.setImageResource(R.drawable.ic_weichat);
						if(weixinBound){
							tipsView.setText(getResources().getString(R.string.had_bind));
						}else{
							tipsView.setText(getResources().getString(R.string.bind_account_tip,getResources().getString(R.string.str_weixin)));
						}
						break;
				}

				returnView = bindView;
				break;
		}
		return returnView;
	}

	/**
	 * These getters report the state from the most recent refreshTabs call.
	 */
	public boolean isQqBound() {
		return qqBound;
	}

	public boolean isSinaBound() {
		return sinaBound;
	}

	public boolean isRenrenBound() {
		return renrenBound;
	}

	public boolean isWeixinBound() {
		return weixinBound;
	}
}
