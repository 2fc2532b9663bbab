/*
 * A compound radio control: a horizontal layout is inflated around an icon and a label. setChecked
 * swaps the icon's background between the selected and unselected drawables, and setRadioText
 * fills the label. Both setters rely on the views that the constructor looks up.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

public class RadioButton extends LinearLayout{
	private ImageView radioIcon;
	private TextView radioLabel;
	
	public RadioButton(Context context) {
		// Delegates with null attributes, so instances created in code inflate the same layout.
		this(context, null);
	}

	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_radiobutton_view, this);
		radioIcon = (ImageView) findViewById(com.teltano.loochadroid.R.id.id_radiobutton);
		radioLabel = (TextView) findViewById(com.teltano.loochashareutil.R.id.id_text);
	}
	
	public void setChecked(boolean checked){
		if(checked){
			radioIcon.setBackgroundResource(R.drawable.radio_button_sel);
		}else{
			radioIcon.setBackgroundResource(R.drawable.radio_button_unsel);
		}
	}
	public void setRadioText(String text){
		radioLabel.setText(text);
	}

	
	
	
}
