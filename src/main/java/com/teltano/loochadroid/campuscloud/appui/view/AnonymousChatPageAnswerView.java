/*
 * Runs a two-question anonymous quiz with animations, then shows a finish view that leads to
 * finding a chat partner. On API 14 and up, a chosen option fades in the star, which flies along a
 * curve to the gift. Below 14, the star slides straight there instead. Either path reaches
 * playGiftAnimation, which plays the gift frames and calls advance. advance swaps page 0 for page
 * 1, or after page 1 slides in the finish view and submits both answers through the presenter. The
 * fields page, lastPage and answers, and the option widgets rebound by each page, are shared state
 * across these calls, so pages must be shown in order.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ModeListener;
import com.teltano.loochadroid.campuscloud.presenter.RecordListView;
import com.teltano.loochadroid.campuscloud.presenter2.AnonymousGossipPresenter;
import com.teltano.loochadroid.campuscloud.view.GpQuestionView;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.campus.GpQuestion;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.RadioButton;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.List;

public class AnonymousChatPageAnswerView extends BaseLayout<RecordListView<GpQuestionView>> implements View.OnClickListener, GpQuestionView{

	private RadioButton optionButton1,optionButton2,optionButton3;// 备选项
	private LoadableImageView image;// 话题配图
	private TextView title;// 话题
	private Context context;
	private ImageView giftArea,star,regetQuestionsButton,regetSexView;// 大礼物视图
	private int page;// 序号
	List<GpQuestion> questions;
	ModeListener callback; //跳转回调
	private View firstPageView,secondPageView,finishView;// 回答页面
	private AnimationDrawable frameAnimation;// 大礼物帧动画
	private RelativeLayout container,container1,regetQuestionArea;
	private AnimatorSet animatorSet;// 动画集
	/**
	 * A click on an option counts only while this differs from page; it starts at -1, so the first
	 * page accepts one choice.
	 */
	private int lastPage = -1;// 用于判断是否是页面切换
	private boolean seekingFemale = false;// 是否寻找女生

	/**
	 * One slot per question page, holding the chosen option index 0 to 2; -1 means no answer and
	 * is submitted as the string "-1".
	 */
	private int[] answers = new int[]{-1,-1};

	public AnonymousChatPageAnswerView(Context context) {
		this(context, null);
	}

	public AnonymousChatPageAnswerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnonymousChatPageAnswerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.layout_anonymous_chat_answer_main, this);
		// The presenter drives setGPQuestions, showQuestion and showEmptyState on this view.
		setPresenter(new AnonymousGossipPresenter());

		container = (RelativeLayout) findViewById(R.id.id_container);
		giftArea = (ImageView) findViewById(R.id.id_gift_area);
		container1 = (RelativeLayout) findViewById(R.id.id_container1);
		star = (ImageView) findViewById(R.id.id_star);
		regetQuestionArea = (RelativeLayout) findViewById(R.id.id_reget_question);
		regetQuestionsButton = (ImageView) findViewById(R.id.id_reget_gpquestions);
		regetSexView = (ImageView) findViewById(R.id.id_reget_sex);
		regetQuestionsButton.setOnClickListener(this);
		// Raises the star above its siblings so that, once moved with setX/setY, it draws over the
		// question pages.
		star.bringToFront();
		page = 0;
		lastPage = -1;
	}

	public void showFirstPage(){
		// Each page inflates a fresh copy of the same layout and rebinds the shared title, image
		// and option fields, so setQuestion and onClick act on the widgets of the page now shown;
		// binding must happen before setQuestion.
		this.firstPageView = LayoutInflater.from(context).inflate(R.layout.layout_anonymous_chat_answer_switch,this,false);
		title = (TextView) firstPageView.findViewById(R.id.id_title);
		image = (LoadableImageView) firstPageView.findViewById(R.id.id_image);
		optionButton1 = (RadioButton) firstPageView.findViewById(R.id.id_radiobutton1);
		optionButton2 = (RadioButton) firstPageView.findViewById(R.id.id_radiobutton2);
		optionButton3 = (RadioButton) firstPageView.findViewById(R.id.id_radiobutton3);
		optionButton1.setOnClickListener(this);
		optionButton2.setOnClickListener(this);
		optionButton3.setOnClickListener(this);
		page = 0;
		// Drops whichever page was there before, so only one question page is attached at a time.
		container.removeAllViews();
		setQuestion(page);
		container.addView(firstPageView);
	}

	public void showSecondPage(){
		this.secondPageView = LayoutInflater.from(context).inflate(R.layout.layout_anonymous_chat_answer_switch,this,false);
		title = (TextView) secondPageView.findViewById(R.id.id_title);
		image = (LoadableImageView) secondPageView.findViewById(R.id.id_image);
		optionButton1 = (RadioButton) secondPageView.findViewById(R.id.id_radiobutton1);
		optionButton2 = (RadioButton) secondPageView.findViewById(R.id.id_radiobutton2);
		optionButton3 = (RadioButton) secondPageView.findViewById(R.id.id_radiobutton3);
		optionButton1.setOnClickListener(this);
		optionButton2.setOnClickListener(this);
		optionButton3.setOnClickListener(this);
		page = 1;
		container.removeAllViews();
		setQuestion(page);
		container.addView(secondPageView);
	}
	
	// 设置问题
	public void setQuestion(int index){
		// Does nothing until setGPQuestions has supplied a list; index is 0 or 1 from the two page
		// methods.
		if(questions != null && questions.get(index) != null){
			GpQuestion question = questions.get(index);
			title.setText(question.question);
			if(!TextUtils.isEmpty(question.background)){
				image.setVisibility(View.VISIBLE);
				image.loadImage(question.background);
			}else{
				image.setVisibility(View.GONE);
			}
			
			int length = question.options != null ? question.options.size() : 0;
			if(question.options != null && length > 0){
				// Cases fall through on purpose: 3 or more options fill buttons 3, 2 and 1; with 2
				// options only buttons 2 and 1 are set, and button 3 keeps its layout visibility.
				switch(length){
				default:
					optionButton3.setVisibility(View.VISIBLE);
					optionButton3.setRadioText(question.options.get(2));
				case 2:
					optionButton2.setVisibility(View.VISIBLE);
					optionButton2.setRadioText(question.options.get(1));
				case 1:
					optionButton1.setVisibility(View.VISIBLE);
					optionButton1.setRadioText(question.options.get(0));
					break;
				}
			}
		}
	}
	
	// 打开展示问题答案的视图
	public void beginLeftSwitch(){
		// The finish view is added to container1 and, on API 14 and up, is slid into place by
		// animateTransition.
		this.finishView = LayoutInflater.from(context).inflate(R.layout.layout_anonymous_chat_answer_finish, container1, false);
		container1.addView(finishView);
		// Only API 14 and up has the sliding transition, so older versions hide the question
		// container and gift at once and show the finish view's own image area.
		if(Build.VERSION.SDK_INT >= 14){
			finishView.findViewById(R.id.id_image_area).setVisibility(View.GONE);
		}else{
			container.setVisibility(View.GONE);
			finishView.findViewById(R.id.id_image_area).setVisibility(View.VISIBLE);
			giftArea.setVisibility(View.GONE);
		}

		ImageView imageView = (ImageView) finishView.findViewById(R.id.id_find_her);
		if(LoochaSettings.isLoggedIn()){
			// Gender 1 means look for a female and gender 2 a male; any other value or a missing
			// member keeps the flag from setGenderAndStartAnimation.
			if(LoochaSettings.getAnonymousMemberForUser() != null){
				int gender = LoochaSettings.getAnonymousMemberForUser().gender;
				if(gender == 1){
					seekingFemale = true;
				}else if(gender == 2){
					seekingFemale = false;
				}
			}
		}else{
			if(LoochaSettings.getAnonymousMember() != null){
				int gender = LoochaSettings.getAnonymousMember().gender;
				if(gender == 1){
					seekingFemale = true;
				}else if(gender == 2){
					seekingFemale = false;
				}
			}
		}
		if(seekingFemale){
			imageView.setImageResource(R.drawable.find_goddess);
		}else{
			imageView.setImageResource(R.drawable.find_male_god);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPresenter().loadGossip();
			}
		});
	}
	@Override
	public void onClick(View v) {
		int answer = 0;
		// The re-fetch button is handled first and never touches lastPage, so it does not use up
		// the page's single choice.
		if(v.getId() == R.id.id_reget_gpquestions){
			getGpQuestions();
		}else{
			// 每页只接受一次选择
			if(lastPage != page){
				// Locks this page: later option clicks are ignored until showSecondPage moves page
				// to 1.
				lastPage = page;
				// This background must be an AnimationDrawable, because playGiftAnimation casts it
				// and starts its frames.
				if(page == 0){
					giftArea.setBackgroundResource(R.drawable.bg_anonymous_first_topic_loved);
				}else if(page == 1){
					giftArea.setBackgroundResource(R.drawable.bg_anonymous_sec_topic_loved);
				}
				star.setVisibility(View.VISIBLE);
				if(v.getId() == R.id.id_radiobutton1){
					optionButton1.setChecked(true);
					optionButton2.setChecked(false);
					optionButton3.setChecked(false);

					optionButton1.setClickable(false);
					optionButton2.setClickable(true);
					optionButton3.setClickable(true);
					// API 14 and up sends the star on a curved flight via property animation,
					// while older versions use a straight TranslateAnimation; both end in
					// playGiftAnimation.
					if(Build.VERSION.SDK_INT >= 14){
						setStarAnim(optionButton1);
					}else{
						animateStarToGift(optionButton1);
					}
					answer = 0;
				}else if(v.getId() == R.id.id_radiobutton2){
					optionButton2.setChecked(true);
					optionButton1.setChecked(false);
					optionButton3.setChecked(false);

					optionButton2.setClickable(false);
					optionButton1.setClickable(true);
					optionButton3.setClickable(true);

					if(Build.VERSION.SDK_INT >= 14){
						setStarAnim(optionButton2);
					}else{
						animateStarToGift(optionButton2);
					}
					answer = 1;
				}else if(v.getId() == R.id.id_radiobutton3){
					optionButton3.setChecked(true);
					optionButton1.setChecked(false);
					optionButton2.setChecked(false);

					optionButton3.setClickable(false);
					optionButton2.setClickable(true);
					optionButton1.setClickable(true);
					if(Build.VERSION.SDK_INT >= 14){
						setStarAnim(optionButton3);
					}else{
						animateStarToGift(optionButton3);
					}
					answer = 2;
				}else{
					// A click from any other view still consumes the page's choice and stores -1.
					answer = -1;
				}
				// Keeps the write inside the two-slot answers array.
				if(page < 2&&page>=0){
					answers[page] = answer;
				}
			}
		}
	}

	/**
	 * 重新获取闲聊问题
	 */
	public void getGpQuestions(){
		getPresenter().initView();
	}

	@SuppressLint("NewApi")
	public void setStarAnim(View view){
		if(Build.VERSION.SDK_INT >= 14){
			int[] locations = new int[2];
			view.getLocationOnScreen(locations);
			// getLocationOnScreen gives screen pixels; subtracting the status bar height shifts
			// the y into this layout's space, and 3dp nudges the star onto the button.
			star.setX(locations[0] + ValueParser.dpToPx(3));
			star.setY(locations[1] - AppHelper.getStatusBarHeight(context) + ValueParser.dpToPx(3));
			fadeInStar(star);
		}
	}

	/**
	 * 星星沿曲线飞向礼物
	 */
	@SuppressLint("NewApi")
	public void animateStarFlight(final View from,final View to){
		if(Build.VERSION.SDK_INT >= 14){
			// Evaluates a quadratic Bezier curve: (1-t)^2·start + 2(1-t)t·control + t^2·end; at t
			// = 0.5 that is 0.25 of the start, 0.5 of the control and 0.25 of the end.
			ValueAnimator veAnimator = ValueAnimator.ofObject(new TypeEvaluator(){
				@SuppressLint("NewApi")
				@Override
				public Object evaluate(float t, Object y, Object x) {
					float t2 = 1 - t;
					PointF piont = new PointF();
					PointF startPiont = (PointF) y;
					PointF endPiont = (PointF) x;
					PointF controlPiont = new PointF();
					// The control point sits 30dp right of the midpoint of the two views and 45dp
					// above the star, which bows the path upward; it is recomputed from the views'
					// current positions on each frame.
					controlPiont.set(
							(from.getX() + to.getX()) / 2 + ValueParser.dpToPx(30), from.getY()
							- ValueParser.dpToPx(45));
					// The last evaluation starts the gift animation, which hides the star.
					if(t >= 1.0f){
						piont.x = startPiont.x;
						piont.y = startPiont.y;
						from.clearAnimation();
						playGiftAnimation(from);
					}else{
						piont.x = t2 * t2 * startPiont.x + 2 * t2 * t * controlPiont.x + t * t * endPiont.x;
						piont.y = t2 * t2 * startPiont.y + 2 * t2 * t * controlPiont.y + t * t * endPiont.y;
					}
					return piont;
				}

			}, new PointF(from.getX(), from.getY()), new PointF(to.getX()
					+ to.getWidth() / 2, to.getY() + ValueParser.dpToPx(40)));

			veAnimator.setDuration(1500);
			// The end point is the gift's horizontal centre, 40dp below its top; the accelerate
			// interpolator makes the 1500 ms flight start slowly and speed up.
			veAnimator.setInterpolator(new AccelerateInterpolator());
			veAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					PointF point = (PointF) animation.getAnimatedValue();
					from.setX(point.x);
					from.setY(point.y);
				}
			});
			veAnimator.setTarget(from);
			veAnimator.start();
		}
	}

	/**
	 * 礼物飞起来后的动画效果
	 * @param view
	 */
	public void playGiftAnimation(View view){
		view.setVisibility(View.INVISIBLE);
		// Restarts the frame animation on the background set in onClick.
		frameAnimation = (AnimationDrawable) giftArea.getBackground();
		frameAnimation.start();
		// On page 0 the page switch starts at once. On page 1 it waits for every frame to finish,
		// e.g. 10 frames of 100 ms delay advance by 1000 ms.
		if(page < 1){
			advance();
		}else{
			int totalDuration = 0;
			for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
                totalDuration += frameAnimation.getDuration(i);
            }
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
		        public void run() {
		        	advance();
		        }
		    }, totalDuration);
		}
	}

	/**
	 * 淡入
	 * @param view
	 */
	public void fadeIn(final View view){
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setFillAfter(true);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
			}
		});
		view.startAnimation(animation);
	}


	/**
	 * 页面推进，两页问题结束后跳转到相貌选择页面
	 */
	public void advance(){
		if(page == 0){
			// Fades out page 0, and its end listener shows page 1.
			fadeOutThenShowPage(firstPageView,page);
		}else if(page == 1){
			beginLeftSwitch();
			// Must follow beginLeftSwitch, because animateTransition animates the finishView it
			// creates.
			animateTransition();
			if(questions != null){
				RecordIDList recordIDList = new RecordIDList();
				// Builds one pair per question: the question id with the chosen index as a string.
				// It always reads indexes 0 and 1, so the list needs two entries.
				for(int i=0;i<2;i++) {
					GpQuestion question = questions.get(i);
					if(question != null) {
						RecordPair recordPair = new RecordPair();
						recordPair.server = question.id;
						recordPair.relative = String.valueOf(answers[i]);
						recordIDList.addRecordPair(recordPair);
					}
				}
				getPresenter().submitAnswer(recordIDList);
			}
		}
	}

	/**
	 * 转到第二个问题
	 */
	public void fadeOutThenShowPage(final View view,final int index){
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation drops the fill-after fade before the page is replaced;
				// showSecondPage then sets page to 1 and the new page fades in over 300 ms.
				view.clearAnimation();
				showSecondPage();
				fadeIn(secondPageView);
			}
		});
		view.startAnimation(animation);
	}

	/**
	 * 切换到相貌选择页面的转场动画
	 */
	@SuppressLint("NewApi")
	public void animateTransition(){
		if(Build.VERSION.SDK_INT >= 14){
			// All six 800 ms animators run together: the question container slides off to the
			// left, and the gift moves to container1's horizontal centre at 100dp down and doubles
			// in size.
			ObjectAnimator container_xAnimator = ObjectAnimator.ofFloat(container, "x",
					container.getX(),-container.getWidth());
			container_xAnimator.setDuration(800);

			ObjectAnimator giftArea_xAnimator = ObjectAnimator.ofFloat(giftArea, "x",
					giftArea.getX(),container1.getWidth() / 2 - giftArea.getWidth() / 2);
			giftArea_xAnimator.setDuration(800);

			ObjectAnimator giftArea_yAnimator = ObjectAnimator.ofFloat(giftArea, "y",
					giftArea.getY(),ValueParser.dpToPx(100));
			giftArea_yAnimator.setDuration(800);

			ObjectAnimator giftArea_scaleXAnimator = ObjectAnimator.ofFloat(giftArea, "scaleX",
					1.0f,2.0f);
			giftArea_scaleXAnimator.setDuration(800);

			ObjectAnimator giftArea_scaleYAnimator = ObjectAnimator.ofFloat(giftArea, "scaleY",
					1.0f,2.0f);
			giftArea_scaleYAnimator.setDuration(800);

			// The finish view enters from container1's right edge to x = 0.
			ObjectAnimator finishView_xAnimator = ObjectAnimator.ofFloat(finishView, "x",
					container1.getWidth(),0);
			finishView_xAnimator.setDuration(800);

			// Kept in a field so that onShow can cancel it when the view is shown again.
			animatorSet = new AnimatorSet();
			animatorSet.play(container_xAnimator).with(giftArea_xAnimator)
			.with(giftArea_yAnimator).with(giftArea_scaleXAnimator)
			.with(giftArea_scaleYAnimator).with(finishView_xAnimator);
			animatorSet.start();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onShow() {
		super.onShow();
		if(Build.VERSION.SDK_INT >= 14){
			// Cancelling leaves the animated views at whatever values they had reached.
			if(animatorSet != null)
				animatorSet.cancel();
		}
	}

	public void setCallback(ModeListener callback){
		this.callback = callback;
	}

	public void animateStarToGift(View view){
		int[] locations = new int[2];
		view.getLocationOnScreen(locations);
		int[] locations2 = new int[2];
		giftArea.getLocationOnScreen(locations2);
		// TranslateAnimation offsets are relative to the star's own position, and the target is
		// the gift's centre x and top y on screen.
		TranslateAnimation translateAnimation = new TranslateAnimation(locations[0], locations2[0] + giftArea.getWidth() / 2, locations[1] - AppHelper.getStatusBarHeight(context), locations2[1]);
		translateAnimation.setDuration(1500);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				star.clearAnimation();
				// Hides the star once it arrives, then plays the gift and advances, as the curved
				// flight does.
				star.setVisibility(View.GONE);
				playGiftAnimation(star);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		star.startAnimation(translateAnimation);
	}

	public void setGenderAndStartAnimation(int gender) {
		// Any gender other than 1 or 2 returns without showing a question page.
		if (gender == 1) {
			seekingFemale = true;
		} else if(gender == 2) {
			seekingFemale = false;
		}else{
			return;
		}
		showFirstPage();

	}

	@Override
	public void setGPQuestions(List<GpQuestion> list) {
		this.questions = list;
		// A hidden view only stores the list; setGenderAndStartAnimation shows the first page
		// later.
		if(this.getVisibility() ==View.VISIBLE) {
			showFirstPage();
		}

	}

	@Override
	public void showEmptyState() {
		if(callback!=null){
			// Tells the host to switch modes, passing the find-her id.
			callback.onModeChanged(R.id.id_find_her);
		}
	}

	@Override
	public void showQuestion(int index) {
		// Index 0 hides the quiz and shows the re-fetch area, with an image picked from the
		// seeking flag; any other index restores the quiz views.
		if(index ==0){
			container.setVisibility(View.GONE);
			giftArea.setVisibility(View.GONE);
			container1.setVisibility(View.GONE);
			star.setVisibility(View.GONE);
			regetQuestionArea.setVisibility(View.VISIBLE);
			if(seekingFemale){
				regetSexView.setImageResource(R.drawable.bg_reget_boy);
			}else{
				regetSexView.setImageResource(R.drawable.bg_reget_girl);
			}
		}else {
			container.setVisibility(View.VISIBLE);
			giftArea.setVisibility(View.VISIBLE);
			container1.setVisibility(View.VISIBLE);
			// The star stays invisible until a choice shows it, and is raised again above the
			// re-shown containers.
			star.setVisibility(View.INVISIBLE);
			star.bringToFront();
			regetQuestionArea.setVisibility(View.GONE);
		}
	}

	public void fadeInStar(final View view){
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setFillAfter(true);
		animation.setDuration(400);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				// The curved flight starts only after the 400 ms fade-in ends, so the star appears
				// in place before moving.
				animateStarFlight(view,giftArea);
			}
		});
		view.startAnimation(animation);
	}
}
