/*
 * Vertical layout with three tabs above a BindAccountFrindRelationControl. Choosing a tab sets the
 * content control's flag to 1, 2 or 3 and, for user clicks, reloads it. initialize inflates the
 * layout and hands the type, preferred tab and invite message to the content control, so setType,
 * setPreTab and setInviteMessage must be called before it. A preferred tab of -1 picks the first
 * tab that matches a bound account's prefix and keeps the tab bar; any other value hides the bar
 * and fixes the tab. release, resume and pause forward to the content control.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;

public class TabBindAccountControl extends LinearLayout implements View.OnClickListener{

    protected View tab1;
    protected View tab2;
    protected View tab3;
	protected View tabGroup;

    protected View indicator1;
    protected View indicator2;
    protected View indicator3;
    /**
     * Defaults to 0, which hides the tab bar and, because it matches none of 1 to 3, selects no
     * tab.
     */
    private int preTab;
	private BindAccountFrindRelationControl relationControl;
	private String type;
	private String inviteMessage;
    /**
     * -1 means no tab is selected; otherwise 0, 1 or 2 stand for the first, second or third tab.
     */
    private int selectedTab = -1;
	public TabBindAccountControl(Context context) {
		super(context);
	}

	public TabBindAccountControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	public  void initialize(){
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(getContext()).inflate(getInflateLayout(), this,true);

        this.tab1 = findViewById(R.id.id_campus_bind_1);
        this.tab2 = findViewById(R.id.id_campus_bind_2);
        this.tab3 = findViewById(R.id.id_campus_bind_3);
		this.tabGroup = findViewById(R.id.id_campus_bind_group);

        this.indicator1 = findViewById(R.id.id_campus_bind_indicator_1);
        this.indicator2 = findViewById(R.id.id_campus_bind_indicator_2);
        this.indicator3 = findViewById(R.id.id_campus_bind_indicator_3);

        this.relationControl = (BindAccountFrindRelationControl)findViewById(R.id.id_campus_bind_content_area);
		this.relationControl.setType(type);
        this.relationControl.setPreTab(preTab);
        this.relationControl.setInviteMessage(inviteMessage);
        this.relationControl.inflateContent(getContext());

        this.tab1.setOnClickListener(this);
        this.tab2.setOnClickListener(this);
        this.tab3.setOnClickListener(this);

        // Accounts are checked in stored order. The first one with prefix 01_, 02_ or 03_ selects
        // tab 1, 2 or 3 and ends the method, since selectTab returns true on a fresh selection.
        // With no match, tab 1 is selected.
        if (preTab == -1){
			for(String account:LoochaSettings.getBindAccounts()){
				if((account.startsWith("01_") && selectTab(tab1,false))
						|| account.startsWith("02_") && selectTab(tab2,false) || account.startsWith("03_") && selectTab(tab3,false)){
					return;
				}
			}
            selectTab(tab1,false);
        }else{
			// With a fixed tab the bar is hidden, so the user cannot switch tabs.
			tabGroup.setVisibility(View.GONE);
            if (preTab == 1){
              selectTab(tab1,false);
            }else if (preTab == 2){
                selectTab(tab2,false);
            }else if (preTab == 3){
                selectTab(tab3,false);
            }
        }
	}

	public void setType(String type){
		this.type = type;
	}

	protected int getInflateLayout() {
		return R.layout.layout_campus_bind_account_tab;
	}
	
	@Override
	public void onClick(View v) {
		// User clicks always ask for a reload of the content.
		selectTab(v,true);
	}

	/**
	 * Returns false and changes nothing when the tab is already selected. A view with none of the
	 * three ids changes no tab, yet still returns true and reloads if asked.
	 */
	public boolean selectTab(View v ,boolean reload){
        if(v.getId() == R.id.id_campus_bind_1){
            if (selectedTab == 0) return false;
            selectedTab = 0;
			relationControl.setFlag(1);

			indicator1.setVisibility(View.VISIBLE);
			indicator2.setVisibility(View.GONE);
			indicator3.setVisibility(View.GONE);
		}else if(v.getId() == R.id.id_campus_bind_2){
            if (selectedTab == 1) return false;
            selectedTab = 1;
			relationControl.setFlag(2);

			indicator1.setVisibility(View.GONE);
			indicator2.setVisibility(View.VISIBLE);
			indicator3.setVisibility(View.GONE);
		}else if(v.getId() == R.id.id_campus_bind_3){
            if (selectedTab == 2) return false;
            selectedTab = 2;
			relationControl.setFlag(3);

			indicator1.setVisibility(View.GONE);
			indicator2.setVisibility(View.GONE);
			indicator3.setVisibility(View.VISIBLE);
		}
		// Marks the data as not loaded, flags the request as automatic, reloads, and then resets
		// the content, in this order.
		if(reload){
			relationControl.setDataLoaded(false);
			relationControl.setFromAutomaticRequest(true);
			relationControl.reload(true);
			relationControl.onDataReset();
		}
        return true;
	}
	/**
	 * Hands off to the content control's onShow.
	 */
	public void release(){
		if(relationControl!=null){
			relationControl.onShow();
		}
	}
	/**
	 * resume loads the content control again (its onHide) and pause stops its notifications.
	 */
	public void resume(){
		if(relationControl!=null){
			relationControl.onHide();
		}
	}
	public void pause(){
		if(relationControl!=null){
			relationControl.pause();
		}
	}

	public void setPreTab(int tab){
		preTab = tab;
	}

	public void setInviteMessage(String inviteMessage) {
		this.inviteMessage = inviteMessage;
	}
}
