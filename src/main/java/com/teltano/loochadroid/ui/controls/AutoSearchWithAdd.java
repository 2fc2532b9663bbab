/*
 * A search panel with an extra add button that opens the invite-reward screen. The button and the
 * search wrapper are looked up in the inflated layout and may be missing, so each access checks
 * for null first.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import com.teltano.loochadroid.ui.controls.panel.AutoSearchPanel;

public class AutoSearchWithAdd extends AutoSearchPanel {

    protected Button addButton;

	public AutoSearchWithAdd(Context context) {
		super(context);
	}

	public AutoSearchWithAdd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayout() {
		return R.layout.layout_loocha_friend_list_header;
	}
	
	@Override
    protected void initViews() {
		super.initViews();
		addButton = (Button) findViewById(R.id.id_loocha_friend_add);
        // If the layout lacks the button, no listener is attached and setAddVisibility does
        // nothing.
        if(addButton != null) {
        	addButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(getContext(), ActCampusInviteReward.class);
    				getContext().startActivity(intent);
    			}
    		});
        }
	}

    public void setAddVisibility(int visibility) {
        if(addButton != null) {
        	addButton.setVisibility(visibility);
        }
    }

    public void setEditWrapperLayoutParams(LinearLayout.LayoutParams params) {
        // The params are applied only if a wrapper view with this id is found in the panel.
        if(findViewById(com.teltano.loochadroid.R.id.et_search_wrapper)!=null) {
            findViewById(com.teltano.loochadroid.R.id.et_search_wrapper).setLayoutParams(params);
        }
    }
}
