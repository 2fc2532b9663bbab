/*
 * Name label that can show a verified-name flag as its left drawable and limits the name's length
 * before showing it. The side drawables to restore are read from view tags under id_drawable_left,
 * top, right and bottom, which callers set beforehand; setVerifyName swaps the left one for the
 * flag or puts it back. setNameOrFallback shows the configured admin name for the campus admin
 * account.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.utils.StringUtils;

public class VerifyNameTextView extends TextView {

	private boolean verified; 
	
    public VerifyNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public VerifyNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }   

    public VerifyNameTextView(Context context) {
        super(context);
        initView();
    }
    
    private void initView(){
    	this.setGravity(Gravity.CENTER_VERTICAL);
    }
    
    public void setVerifyName(final boolean verified) {
		this.verified = verified;
		int width = (int) getTextSize();
		// An unset tag gives null, which leaves that side without a drawable.
		Drawable drawableLeft = (Drawable) getTag(R.id.id_drawable_left);
		Drawable drawableTop = (Drawable) getTag(R.id.id_drawable_top);
		Drawable drawableRight = (Drawable) getTag(R.id.id_drawable_right);
		Drawable drawableBottom = (Drawable) getTag(R.id.id_drawable_bottom);

		if (this.verified) {
			// real-name flag replaces the left drawable
			Drawable flag = getContext().getResources().getDrawable(R.drawable.real_name_avatar_flag);
			flag.setBounds(0, 0, width, width);
			setCompoundDrawablePadding(StringUtils.dipToPixels(getContext(), 4));
			setCompoundDrawablesWithIntrinsicBounds(flag, drawableTop, drawableRight, drawableBottom);
		} else {
			// Switching back to unverified restores the left drawable kept in the tag, replacing
			// the flag.
			setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
		}
	}

	public void setNameOrFallback(String name, String user_id){
        // For the campus admin account the given name is replaced by the configured admin name.
        if(LoochaSettings.isAdminCampus(user_id)){
            name = LoochaSettings.getCampusAdmin().name;
            setName(name);
        }else{
            setName(name);
        }
    }

    public void setName(String name){
    	// Limited by StringUtils.truncateBytes to 12, with the one_char_with_three_dot string as
    	// the suffix argument.
    	name = StringUtils.truncateBytes(name, 12, getResources().getString(R.string.one_char_with_three_dot), false);
		super.setText(name);
	}

}
