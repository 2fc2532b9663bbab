/*
 * A relative layout that hosts an expandable list. Neither constructor inflates anything, so
 * initView must be called to add the result-body layout and look up the list.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;

public class ActivityResultControl extends RelativeLayout{

    public ActivityResultControl(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    private ExpandableListView expandableListView;

    public ActivityResultControl(Context context) {
        super(context);
    }

    public void initView(Context context) {
        // Attaching to this layout lets the lookup on the next line find the list among its
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_result_body_control, this, true);
        expandableListView = (ExpandableListView) findViewById(R.id.id_loocha_expandable_listView);
    }

}
