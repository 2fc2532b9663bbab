/*
 * Hosts a form for creating a new group: it binds the form's views, lets the user fill each field
 * either in launched activities or in local dialogs, and sends the finished Group to the server.
 * All edits gather in one Group object, created lazily by getGroup. onActivityResult3 copies each
 * returned value into that object using the same request code its launch used. The create button
 * runs validateInput, fills default verify and type values, submits through UploadManager and maps
 * the numeric result to a toast. Only a result of 0 closes the activity. loadState rebuilds the
 * visible fields from a Group saved under the key "group".
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.appui.dialog.LbsDialog;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLocationPosition;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSignatureSend;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupTag;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupLoc;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.ui.controls.download.GroupLogoLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewGroupCreateControl extends AbstractAsyncControl implements DialogInterface.OnClickListener,View.OnClickListener,LbsDialog.LbsCallback {

	private View nameLayout;
	private View sizeLayout;
	private View typeLayout;
	private View locationLayout;
	private View introLayout;
	private View checkLayout;
	private Button changeAvatarButton;
	private Button createButton;
	private TextView nameText;
	private TextView sizeText;
	private TextView typeText;
	private TextView locationText;
	private TextView introText;
	private TextView privacyText;
	private CheckBox ruleCheck;
	private TextView ruleText;
	
	private GroupLogoLoadableImageView logoView;
	private CustomProgressDialog progressDialog;
	private CustomDialog privacyDialog;
	
	
	/**
	 * Neither length limit is read anywhere in this class; the intro editor is given its own limit
	 * of 150.
	 */
	private int maxNameLength = 15;		//默认群组名称长度
	private int maxIntroLength = 250;	//默认群组介绍长度
	/**
	 * The selected row in the privacy dialog (0 protected, 1 public, 2 private). The default of 1
	 * matches the type "0" that showEmpty2 fills in when the user never picks a privacy level.
	 */
	private int privacyIndex = 1;

	/**
	 * Holds the cached copy of the picked logo file; logoView shows its localUri, while the group
	 * itself stores the raw file path.
	 */
	protected SyncFileCache logoImage;
	protected CustomDialog fetchPhotoDialog;
	/**
	 * Null until the first edit, getGroup call or restore, so getSaveBundle can return null.
	 */
	protected Group group;

	
	public NewGroupCreateControl(Context context) {
		super(context);
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		beginLeftSwitch();
	}
	
	/**
	 * 初始化布局
	 */
	private void beginLeftSwitch() {
		logoView = (GroupLogoLoadableImageView) findViewById(R.id.id_group_logo);
		changeAvatarButton = (Button) findViewById(R.id.id_group_change_avatar);
		nameLayout = findViewById(R.id.id_group_name_l);
		nameText = (TextView) findViewById(R.id.id_group_name);
		sizeLayout = findViewById(R.id.id_group_guimo_l);
		sizeText = (TextView) findViewById(R.id.id_group_guimo);
		typeLayout = findViewById(R.id.id_group_type_l);
		typeText = (TextView) findViewById(R.id.id_group_type);
		locationLayout = findViewById(R.id.id_group_location_l);
		locationText = (TextView) findViewById(R.id.id_group_location);
		introLayout = findViewById(R.id.id_group_introduction_l);
		introText = (TextView) findViewById(R.id.id_group_introduction);
		checkLayout = findViewById(R.id.id_group_check_l);
		privacyText = (TextView) findViewById(R.id.id_group_check);
		createButton = (Button) findViewById(R.id.id_create_group);
		ruleCheck = (CheckBox) findViewById(R.id.id_rule_check);
		ruleText = (TextView) findViewById(R.id.id_group_rule);
		
		//群组规模写死
		sizeText.setText("1000");
		// Null views are skipped by setOnClickListener, so a layout that lacks one of these ids
		// still binds the rest. The size row is wired but its click branch does nothing.
		setOnClickListener(logoView,changeAvatarButton,nameLayout,sizeLayout,typeLayout,locationLayout,introLayout,createButton,checkLayout,ruleText);
	}
	
	
	/*********************************************
	 * save Bundle
	 *********************************************/
	public Group getSaveBundle() {
		// Returns the live object, not a copy; loadState reads it back from a bundle under the key
		// "group".
		return group;
	}

	public void loadState(Bundle savedState) {
		// A missing bundle or missing key leaves every field unchanged.
		if (savedState == null || savedState.getSerializable("group") == null) {
			return;
		}
		group = (Group) savedState.getSerializable("group");
		if (group != null) {
			logoView.loadImage(group.logo);
			nameText.setText(group.name == null ? "" : group.name);
			typeText.setText(group.getTagsStr() == null ? "" : group.getTagsStr());
			locationText.setText(group.loc == null ? "" : group.loc.loc_tag);
			introText.setText(group.description == null ? "" : group.description);
			// The protected label is the fallback, so an unknown type value still shows text.
			// privacyIndex then keeps its earlier value.
			String str = getResources().getString(R.string.str_group_privacy_protected);
			// Maps the stored type back to a dialog row. For example, type "0" gives the public
			// label and row 1, the reverse of the mapping in onClick(DialogInterface, int).
			if (TextUtils.equals(getGroup().type, String.valueOf(1))) {
				str = getResources().getString(R.string.str_group_privacy_protected);
				privacyIndex = 0;
			} else if (TextUtils.equals(getGroup().type, String.valueOf(0))) {
				str = getResources().getString(R.string.str_group_privacy_public);
				privacyIndex = 1;
			} else if (TextUtils.equals(getGroup().type, String.valueOf(2))) {
				str = getResources().getString(R.string.str_group_privacy_private);
				privacyIndex = 2;
			}
			privacyText.setText(str);
		}
	}
	
	
	private CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getContext().getString(R.string.please_wait));
		}
		return progressDialog;
	}
	
	private Dialog getPrivacyChooseDialog() {
		if (privacyDialog == null) {
			// The dialog is built once with the privacyIndex current at that moment. Later calls
			// to loadState do not change the row the dialog already marks as checked.
			privacyDialog = new CustomDialog.Builder(getContext())
					.setTitle(getResources().getString(R.string.str_group_privacy, getGroupCategoryName()))
					.setSingleChoiceItems(new String[] { 
									getResources().getString(R.string.str_group_privacy_protected),
									getResources().getString(R.string.str_group_privacy_public),
									getResources().getString(R.string.str_group_privacy_private) }, privacyIndex, this).create();
		}
		return privacyDialog;
	}
	
	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_new_group_create;
	}
	
	private void setOnClickListener(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each launch below passes a request code, and onActivityResult3 uses that code to route
		// the reply: 61 for the name, 20 for the intro, 21 for tags, 56 for location, and 53 or 54
		// from the photo dialog.
		if (v.getId() == R.id.id_group_change_avatar || v.getId() == R.id.id_group_logo) {//修改头像
			getFetchPhotoDialog().show();
		} else if (v.getId() == R.id.id_group_name_l) {								//群名称
			Intent intent = new Intent(getContext(), ActCampusEdit.class);
			intent.putExtra("title", getContext().getString(R.string.group_name));
			if(group!=null){
				intent.putExtra("data", group.name);
			}
			((Activity)getContext()).startActivityForResult(intent, 61);
		} else if (v.getId() == R.id.id_group_introduction_l) {						//群简介
			
			Intent intent = new Intent(getContext(), ActLoochaSignatureSend.class);
			intent.putExtra("for_other",false);
			intent.putExtra("input_limit", 150);
			intent.putExtra("need_more", false);
			if(group!=null){
				intent.putExtra("content_text", group.description==null?"":group.description);
			}
			intent.putExtra("space_title", getResources().getString(R.string.group_description,getContext().getString(R.string.publish)));
			CampusActivityManager.startForResultIfAllowed((Activity) getContext(), intent, 20);
		} else if (v.getId() == R.id.id_group_guimo_l) {							//群规模
			
		} else if (v.getId() == R.id.id_group_type_l) {								//群标签
			openTagChooser();							
		} else if (v.getId() == R.id.id_group_location_l) {							//群位置
			// With GPS location hidden, an LbsDialog first asks about enabling it. Its reply
			// arrives in onResult, which opens the picker only for hideFlag 0.
			if(CampusPreferences.hideGpsLocation){
				new LbsDialog(getContext(), this).showDialog();
			}else {
				openLocationPicker();
			}
		} else if (v.getId() == R.id.id_create_group) {								//创建群
			// Tapping create validates the form and submits it.
			showEmpty2();
		} else if (v.getId() == R.id.id_group_check_l) {							//群私密性
			getPrivacyChooseDialog().show();
		} else if (v.getId() == R.id.id_group_rule) {								//群规则
			Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
			intent.putExtra("title", getContext().getString(R.string.new_group_rule));
			intent.putExtra("intent_url", "/grouptag/rule.html");
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}
	
	/**
	 * 创建群方法
	 */
	private void showEmpty2() {
		if (!validateInput()) {
			return;
		}
		// verify comes from getGroupCategory, so a subclass can override that method to create a
		// different kind of group.
		getGroup().verify = String.valueOf(getGroupCategory());
		if (TextUtils.isEmpty(getGroup().type)) {
			getGroup().type = String.valueOf(0);
		}
		// Disabling the button blocks repeat submits until the server result re-enables it.
		createButton.setClickable(false);
		getProgressDialog().show();
		UploadManager.getInstance().submitAlternate(group, null, new EmptyProgressListener() {
			@Override
			public void onResult(final int code) {
				// post runs the handling on the view's UI thread, whichever thread delivers the
				// upload result.
				post(new Runnable() {
					@Override
					public void run() {
						createButton.setClickable(true);
						getProgressDialog().dismiss();
						// The codes 102, 109, 1002, -1, 112 and 0 each have their own message, -2
						// shows nothing, and any other code shows the generic failure text.
						if (code == 102) {
							ToastHelper.showToast(getContext(), getContext().getString(R.string.group_create_fail_limit, getGroupCategoryName(), getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
						} else if(code == 109){
							ToastHelper.showToast(getContext(), getContext().getString(R.string.group_create_fail_level_limit, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
						} else if(code == 1002){
							ToastHelper.showToast(getContext(), getContext().getString(R.string.group_illege_name, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
						} else if(code == -1){
							ToastHelper.showToast(getContext(), getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later, getGroupCategoryName()), Toast.LENGTH_SHORT);
						} else if(code == -2){
							// no message for this code
						} else if(code == 112){
							ToastHelper.showToast(getContext(), getContext().getString(R.string.new_group_location_is_not_select), Toast.LENGTH_SHORT, 1);
						} else if (code == 0) {
							ToastHelper.showToast(getContext(), getContext().getString(R.string.group_create_success, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
							((Activity) getContext()).finish();
						} else {
							ToastHelper.showToast(getContext(), getContext().getString(R.string.group_create_fail, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
						}
					}
				});
			}
		});
	}

	/**
	 * 验证用户输入
	 */
	private boolean validateInput() {
		boolean isValidate = false;
		// The checks run in order (name, tag, location, rule agreement), and only the first
		// failure shows a toast. A field counts as filled if either the group or its label holds
		// text.
		if (TextUtils.isEmpty(getGroup().name) && TextUtils.isEmpty(nameText.getText().toString().trim())) {
			ToastHelper.showToast(getContext(), R.string.new_group_name_is_not_write, Toast.LENGTH_SHORT, 1);
		} else if (TextUtils.isEmpty(getGroup().getTagsStr()) && TextUtils.isEmpty(typeText.getText().toString().trim())){
			ToastHelper.showToast(getContext(), R.string.new_group_tag_is_not_write, Toast.LENGTH_SHORT, 1);
		}else if (getGroup().loc == null) {
			ToastHelper.showToast(getContext(), getContext().getString(R.string.new_group_location_is_not_select), Toast.LENGTH_SHORT, 1);
		}else if(!ruleCheck.isChecked()){
			ToastHelper.showToast(getContext(), getContext().getString(R.string.new_group_not_agree_ruly), Toast.LENGTH_SHORT, 1);
		}else {
			isValidate = true;
		}
		return isValidate;
	}

	/**
	 * 选择群标签
	 */
	private void openTagChooser() {
		Intent intent = new Intent(getContext(), ActNewGroupTag.class);
		((Activity)getContext()).startActivityForResult(intent, 21);
	}
	
	/**
	 * 选择群位置
	 */
	private void openLocationPicker() {
		Intent intent = new Intent(getContext(), ActCampusLocationPosition.class);
		((Activity)getContext()).startActivityForResult(intent, 56);
	}
	
	//获取创建群对象
	private Group getGroup() {
		// Lazy creation lets every edit path write into one shared Group without checking for null
		// first.
		if (group == null) {
			group = new Group();
		}
		return group;
	}
	
	private Object getGroupCategoryName() {
		return getContext().getString(R.string.group);
	}

	
	@Override
	public void onActivityResult3(int requestCode, int resultCode, Intent data) {
		// A cancelled result or a missing Intent is ignored for every request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (data == null) {
			return;
		}
		// Code 53 comes from the camera crop and 54 from the gallery pick. Both take the first
		// path in "_result_file_list", but only 53 skips a blank path.
		if (requestCode == 53) {
			ArrayList<String> path = data.getStringArrayListExtra("_result_file_list");
			String filePath = path.get(0);
			if (!StringUtils.isBlank(filePath)) {
				this.logoImage = SyncFileCache.fromFile(filePath, -1L, 3);
				logoView.loadImage(this.logoImage.localUri);
				getGroup().logo = filePath;
			}
		} else if (requestCode == 54) {
			ArrayList<String> path = data.getStringArrayListExtra("_result_file_list");
			logoImage = SyncFileCache.fromFile(path.get(0), -1L, 3);
			logoView.loadImage(this.logoImage.localUri);
			getGroup().logo = path.get(0);
		}else if(requestCode == 61){
			// Code 61 is the name editor; its "data" extra goes to both the label and the group.
			String data2 = data.getStringExtra("data");
			nameText.setText(data2);
			getGroup().name = data2;
		}else if(requestCode == 20){
			// Code 20 is the intro editor, which returns its text under "space_signature".
			String data2 = data.getStringExtra("space_signature");
			introText.setText(data2);
			getGroup().description = data2;
		}else if (requestCode == 21) {
			// Code 21 is the tag chooser, and setGroupTag keeps only the chosen tag's name.
			GroupOwnTag groupOwnTag = (GroupOwnTag)data.getSerializableExtra("tag");
			setGroupTag(groupOwnTag.name);
		} else if(requestCode == 56){
			// Code 56 is the location picker. Longitude is stored as loc.x and latitude as loc.y,
			// and the place name becomes loc_tag, which loadState shows later.
			String name = data.getStringExtra("name");
			String Latitude = data.getStringExtra("Latitude");
			String longitude = data.getStringExtra("longitude");
			locationText.setText(name);
			GroupLoc loc = new GroupLoc();
			loc.x = longitude;
			loc.y = Latitude;
			loc.loc_tag = name;
			getGroup().loc = loc;
		}
	}
	
	public void setGroupTag(String data){
		typeText.setText(data);
		// Replaces any earlier tags with a one-element list, so a group holds a single tag from
		// this form.
		List<String> tagsList = new ArrayList<String>(1);
		tagsList.add(data);
		getGroup().tags = tagsList;
	}
	

	/**
	 * 返回创建群的类型
	 */
	protected int getGroupCategory() {
		// Called only by showEmpty2, where its value becomes the group's verify field.
		return Group.LEAGUE_VERIFY_GROUP;
	}
	
	
	/**
	 * 获取拍照或相册选项
	 */
	protected CustomDialog getFetchPhotoDialog() {
		if (fetchPhotoDialog == null) {
			fetchPhotoDialog = new CustomDialog.Builder(getContext())
					.setTitle(getContext().getString(R.string.str_campus_waterfall_item_write_label))
					.setListItems(new String[] { getContext().getString(com.teltano.loochashareutil.R.string.take_photo), getContext().getString(com.teltano.loochashareutil.R.string.photo_gallery) }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								// Both choices request a 1:1 crop and return through
								// onActivityResult3, with code 53 for the camera and 54 for the
								// gallery.
								PhotoPicker.startCameraCrop(getFragment(), (Activity) getContext(), 1, 1, 53);
								break;
							case 1:
								PhotoPicker.pickCroppedImage(getFragment(), (Activity) getContext(), 1, 1, 54);
								break;
							default:
								break;
							}
						}
					}).create();
		}
		return fetchPhotoDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The privacy picker's callback. The dialog row and the stored type differ: row 0 gives
		// type "1" (protected), row 1 gives type "0" (public), and row 2 gives type "2" (private).
		String str = getResources().getString(R.string.str_group_privacy_protected);
		switch (which) {
		case 0:
			getGroup().type = String.valueOf(1);
			str = getResources().getString(R.string.str_group_privacy_protected);
			privacyIndex = 0;
			break;
		case 1:
			getGroup().type = String.valueOf(0);
			str = getResources().getString(R.string.str_group_privacy_public);
			privacyIndex = 1;
			break;
		case 2:
			getGroup().type = String.valueOf(2);
			str = getResources().getString(R.string.str_group_privacy_private);
			privacyIndex = 2;
			break;
		default:
			break;
		}
		privacyText.setText(str);
		dialog.dismiss();
	}

	@Override
	public void onCancel2(int requestCode) {
		
	}

	@Override
	public void onResult(int requestCode, int hideFlag, Object data) {
		// Here hideFlag is the LbsDialog outcome. 0 saves the preference with GPS no longer
		// hidden, clears the static flag so the next tap skips the dialog, and opens the location
		// picker right away.
		switch (hideFlag) {
		case -2:
			ToastHelper.showToast(getContext(), com.teltano.loochashareutil.R.string.unknown_error, Toast.LENGTH_SHORT, 1);
			break;
		case -1:
			ToastHelper.showToast(getContext(), com.seltevo.portalclient.R.string.network_error_try_later, Toast.LENGTH_SHORT);
			break;
		case 0:
			AppHelper.setBooleanPref(getContext(), CampusPreferences.hideGpsKey, false);
			CampusPreferences.hideGpsLocation = false;
			openLocationPicker();
			break;
		default:
			AppLogger.debug("AsyncControl", new Object[] { "missing paramter: hideFlag" });
			break;
		}
	}
}
