/*
 * Opens a sliding-content page titled from the "title" extra, or from the new-student guide string
 * when that extra is blank. The page hosts a SpaceMessageListFragment given an empty type code.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.secondary.SpaceMessageListFragment;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusMyUniversityNewUserGuide extends SlidingContentActivity {

	private String title;

	@Override
	public void onCreate(Bundle data) {
		if(getIntent() != null){
			// The title is read before super.onCreate but applied after it.
			title=getIntent().getStringExtra("title");
		}
		super.onCreate(data);
		if(StringUtils.isBlank(title)){
			setTitle(getString(R.string.new_user_student_guide));
		}else{
			setTitle(title);
		}
		
		SpaceMessageListFragment genreFragment = new SpaceMessageListFragment();
		genreFragment.setTypeCode("");
		showFragment(genreFragment);
	}
	
}
