/*
 * Runs an anonymous gossip screen through three network loaders, each started with restartLoader
 * under its own id. loadGossip checks whether an anonymous member is stored for the current login
 * state. If none is stored, it fetches one with GpMemberLoader, whose result comes back to
 * onMemberLoaded; otherwise it shows the empty state at once. initView starts QuestionListLoader,
 * whose results reach showQuestions, and submitAnswer posts records through AnonymousAnswerLoader.
 * Each result path destroys its loader after handling the result.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.GroupChatDao;
import com.teltano.loochadroid.campuscloud.presenter.GroupMemberPresenter;
import com.teltano.loochadroid.campuscloud.presenter.RecordListView;
import com.teltano.loochadroid.campuscloud.task.GpMemberLoader;
import com.teltano.loochadroid.campuscloud.view.GpQuestionView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.model.server.campus.GpQuestion;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.List;

public class AnonymousGossipPresenter extends LoaderPresenter<GpQuestionView> implements GroupMemberPresenter<GpQuestionView>, RecordListView<GpQuestionView> {
	@Override
	public void loadGossip() {
		// A logged-in user is checked against the anonymous member stored for that user, and a
		// visitor against the visitor one. The fetch starts only when the matching member is null,
		// so a logged-in user with no member triggers it even if a visitor member exists.
		if ((LoochaSettings.isLoggedIn() && LoochaSettings.getAnonymousMemberForUser() == null) || (!LoochaSettings.isLoggedIn() && LoochaSettings.getAnonymousMember() == null)) {
			Bundle cres = new Bundle();
			if (LoochaSettings.isLoggedIn()) {
				// The "userId" value and the "is_visitor_anony_user" flag always agree: the login
				// id with false, or the visitor anonymous id with true.
				cres.putString("userId", LoochaSettings.getLoginUserId());
				cres.putBoolean("is_visitor_anony_user", false);
			} else {
				cres.putString("userId", LoochaSettings.getVisitorAnonymousId());
				cres.putBoolean("is_visitor_anony_user", true);
			}
			// This progress message stays up until onMemberLoaded calls dismissProgress.
			showMessageRes(R.string.process_now);
			restartLoader(R.id.id_query, cres, new GpMemberLoader(getContext(), this));
		} else {
			getView().showEmptyState();
		}
	}

	@Override
	public void onMemberLoaded(Loader<HttpResult<GpMember>> loader, HttpResult<GpMember> result) {
		dismissProgress();
		destroyLoader(loader.getId());
		// The empty state is shown only when the server returned a member. A null entity leaves
		// the view as it was, while progress and the loader are still cleared.
		if (result.getEntity() != null) {
			getView().showEmptyState();
		}
	}

	/**
	 * loadData runs on the loader path and returns the question list. onResultHandled then passes
	 * the wrapped result back to the presenter's showQuestions.
	 */
	public static class QuestionListLoader extends NetworkDataLoader {

		public QuestionListLoader(Context context, AnonymousGossipPresenter presenter) {
			super(context, presenter);
		}

		public List<GpQuestion> queryQuestions() throws ConnectException, ResponseCodeException, ServerResponseException {
			return ProcessorRegistry.getProcessor(GroupChatDao.class).listQuestions();
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return queryQuestions();
		}

		@Override
		public void onResultHandled(Loader loader, HttpResult result) {
			super.onResultHandled(loader, result);
			// Forwarding is skipped when getPresenter returns null.
			if (((AnonymousGossipPresenter) getPresenter()) != null) {
				((AnonymousGossipPresenter) getPresenter()).showQuestions(loader, result);
			}
		}
	}

	@Override
	public void initView() {
		// The progress shown here is dismissed by showQuestions once the question request
		// finishes.
		showMessage("",true);
		restartLoader(R.id.id_anonymouse_gossip, null, new QuestionListLoader(getContext(), this));

	}

	void showQuestions(Loader<HttpResult<List<GpQuestion>>> loader, HttpResult<List<GpQuestion>> result) {
		// A non-null entity fills the list and hides the question element with GONE. A null entity
		// makes that element VISIBLE instead.
		if (result.getEntity() != null) {
			getView().setGPQuestions(result.getEntity());
			getView().showQuestion(View.GONE);
		} else if (result!=null&&result.getEntity()==null){
			getView().showQuestion(View.VISIBLE);
		}
		// Progress is dismissed and the loader destroyed on both branches, so
		// R.id.id_anonymouse_gossip is not left registered.
		dismissProgress();
		destroyLoader(loader.getId());
	}

	static class AnonymousAnswerLoader extends NetworkDataLoader {

		public AnonymousAnswerLoader(Context context, AnonymousGossipPresenter presenter) {
			super(context, presenter);
		}

		/**
		 * Reads the flag and the RecordIDList from the args Bundle that submitAnswer built. It
		 * returns null because the update produces no value to deliver.
		 */
		public Void postAnswer() throws ConnectException, ResponseCodeException, ServerResponseException {
			Bundle bundle = getArgs();
			boolean is_visitor_anony_user = bundle.getBoolean("is_visitor_anony_user");
			RecordIDList content = (RecordIDList) bundle.getSerializable("content");
			ProcessorRegistry.getProcessor(GroupChatDao.class).updateMembers(is_visitor_anony_user, content);
			return null;
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			return postAnswer();
		}

		@Override
		public void onResultHandled(Loader loader, HttpResult result) {
			// Only the loader is destroyed after posting; the view is not updated.
			super.onResultHandled(loader, result);
			if (((AnonymousGossipPresenter) getPresenter()) != null) {
				((AnonymousGossipPresenter) getPresenter()).destroyLoader(loader.getId());
			}
		}
	}

	@Override
	public void submitAnswer(RecordIDList content) {
		// The visitor flag mirrors login state: false when logged in, true for a visitor.
		Bundle cres = new Bundle();
		if (LoochaSettings.isLoggedIn()) {
			cres.putBoolean("is_visitor_anony_user", false);
		} else {
			cres.putBoolean("is_visitor_anony_user", true);
		}
		cres.putSerializable("content", content);
		restartLoader(R.id.id_anony_answer, cres, new AnonymousAnswerLoader(getContext(), this));
	}
}
