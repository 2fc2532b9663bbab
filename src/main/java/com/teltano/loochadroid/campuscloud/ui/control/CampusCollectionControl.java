/*
 * Shows a user's completed puzzle graphs, loaded from the server page by page. loadPage stores the
 * page index and starts a GraphsTask: page "0" sends the after cursor, and later pages send the
 * before cursor. The task runs the request and hands the result to onGraphsLoaded, which merges it
 * into the held CompleteGraphs and refills the adapter. Each row draws the full image and a
 * JigsawView showing piece counts by position. A tap opens the graph's detail page.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.campus.CompleteGraph;
import com.teltano.loochadroid.model.server.campus.CompleteGraphs;
import com.teltano.loochadroid.model.server.campus.PieceGraph;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.ui.controls.AbstractControlPullToRefresh;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.view.JigsawView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校园易拼功能:成图校园主页控件
 */
public class CampusCollectionControl extends AbstractControlPullToRefresh{

	private AdapterCollection adapter;
	private String otherUserId;
	private String graphId;
	private CompleteGraphs graphs;
	private GraphsTask graphsTask;

	public CampusCollectionControl(Context context) {
		super(context);
	}

	public CampusCollectionControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void loadPage(String pageIndex) {
		AppLogger.debug("AbstractAsyncControl","startGetNetResAndUpdate and pageIndex is: ", pageIndex, " and isRequestData is: ", requestingData);
		this.pageIndex = pageIndex;
		clearSelectionArgs();
		startUpdateTask();
	}

	@Override
	protected void startUpdateTask() {
		// Any running task is asked to stop before a new one is created, so two page requests do
		// not run side by side from this control.
		if(graphsTask!=null){
			graphsTask.cancel(true);
		}
		// Page "0" asks for newer items with the after cursor, which is "1" before anything is
		// loaded. Later pages ask for older items with the before cursor. When there is no before
		// cursor, loading stops with the indicator hidden.
		if(String.valueOf("0").equals(pageIndex)){
			graphsTask = new GraphsTask(this,otherUserId,graphId,getAfter(),null);
		}else{
			if(StringUtils.isBlank(getBefore())){
				hideLoading();
                return;
			}
			graphsTask = new GraphsTask(this,otherUserId,graphId,null,getBefore());
		}
		graphsTask.execute(2, new Void[0]);
	}

	public void setOtherUserId(String otherUserId){
		this.otherUserId = otherUserId;
	}

	public void setGraphId(String graphId){
		this.graphId = graphId;
	}

	private String getAfter(){
		// "1" is the after cursor used while nothing has been loaded yet.
		return graphs!=null?graphs.after:"1";
	}

	private String getBefore(){
		return graphs!=null?graphs.before:null;
	}

	private void onGraphsLoaded(CompleteGraphs graphs,boolean isError){
		// The loading indicator is hidden for every outcome, including errors and empty results.
		hideLoading();
		if(isError){
			ToastHelper.showToast(BaseApplication.getInstance(),R.string.network_error_try_later,Toast.LENGTH_SHORT);
		}else{
			// A null or empty result leaves the held graphs and the list unchanged.
			if(graphs!=null&&graphs.graphs!=null&&!graphs.graphs.isEmpty()){
				if(this.graphs==null){
					this.graphs = graphs;
				}else{
					// Page "0" with all other than "true" replaces everything held. With all
					// "true", it moves the after cursor and appends the new graphs at the end. Any
					// other page moves the before cursor and appends. For example, 24 graphs held
					// plus 10 from a later page leaves 34.
					if(String.valueOf("0").equals(pageIndex)){
						if(!String.valueOf(true).equals(graphs.all)){
							this.graphs = graphs;
						}else{
							this.graphs.after = graphs.after;
							this.graphs.graphs.addAll(graphs.graphs);
						}
					}else{
						this.graphs.before = graphs.before;
						this.graphs.graphs.addAll(graphs.graphs);
					}
				}
				// The adapter is rebuilt from the whole merged list each time, not just from the
				// new graphs.
				adapter.clear();
				if(this.graphs!=null&&this.graphs.graphs!=null&&!this.graphs.graphs.isEmpty()){
					for(CompleteGraph graph:this.graphs.graphs){
						adapter.add(graph);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void setupAdapter() {
		adapter = new AdapterCollection(getContext());
		listView.setAdapter(adapter);
	}

	@Override
	public boolean shouldAutoLoad() {
        return false;
	}


	@Override
	protected Drawable getDividerDrawable() {
		return getContext().getResources().getDrawable(R.drawable.sc_space_message_divider);
	}

	@Override
	protected int getDividerHeight(){
		return 2;
	}

	/**
	 * Static, and holds the control only weakly, so a pending request does not keep the control in
	 * memory. If the control is gone by the time the result arrives, the result is dropped.
	 */
	public static class GraphsTask extends AsyncTaskHelper.BaseAsyncTask<Void,Void,CompleteGraphs>{

		private String otherUserId;
		private String afterCursor;
		private String beforeCursor;
		private String graphId;
		private WeakReference<CampusCollectionControl> controlRef =null;
		/**
		 * Set only for a ConnectException or ResponseCodeException. Other failures return null
		 * with this still false, which the control treats as an empty result without a toast.
		 */
		private boolean networkError = false;

		public GraphsTask(CampusCollectionControl control,String otherUserId,String graphId,String afterCursor,String beforeCursor){
			this.controlRef = new WeakReference<CampusCollectionControl>(control);
			this.otherUserId = otherUserId;
			this.afterCursor = afterCursor;
			this.beforeCursor = beforeCursor;
            this.graphId = graphId;
		}

		@Override
		protected CompleteGraphs doInBackground(Void... params) {
			// Example: the first load with nothing held sends limit=24 and after=1, with no before
			// field. graph_id is added only when one is set.
			Map<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("user_id", LoochaSettings.getLoginUserId());
            requestMap.put("other_user_id",otherUserId);
			try {
				List<FormField> fields = new ArrayList<FormField>();
				StringFormField field = new StringFormField();
				field.setName("limit");
				field.setBody(String.valueOf(24));
				fields.add(field);
				if(!StringUtils.isBlank(beforeCursor)){
					field = new StringFormField();
					field.setName("before");
					field.setBody(beforeCursor);
					fields.add(field);
				}
				if(!StringUtils.isBlank(afterCursor)){
					field = new StringFormField();
					field.setName("after");
					field.setBody(afterCursor);
					fields.add(field);
				}
				if(!StringUtils.isBlank(graphId)){
					field = new StringFormField();
					field.setName("graph_id");
					field.setBody(graphId);
					fields.add(field);
				}
				CampusServerResponse response = SpaceMessageProcessor3.getInstance().requestWithParams(requestMap, CampusApiPaths.piece, fields, CampusServerResponse.class);
				if (response != null) {
					// A null response falls through to return null, which is handled like an empty
					// page.
					return response.completeGraphs;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ConnectException || e instanceof ResponseCodeException) {
					networkError = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(CompleteGraphs completeGraphs) {
			if(controlRef!=null&&controlRef.get()!=null){
				controlRef.get().onGraphsLoaded(completeGraphs,networkError);
			}
		}
	}

	private static class AdapterCollection extends ArrayAdapter<CompleteGraph>{

		public AdapterCollection(Context context){
			super(context,R.layout.layout_campus_collection_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The click listener is attached once per inflated view and reads the row position
			// from the tag set below. A recycled view therefore opens the graph it currently
			// shows.
			if(convertView==null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_collection_item,parent, false);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer)v.getTag(R.id.indexPosition);
						final CompleteGraph graph = getItem(position);
						if(graph!=null&&!StringUtils.isBlank(graph.html_url)){
							final Intent intent = new Intent();
							intent.setClass(getContext(),ActCampusPkRuleLink.class);
							intent.putExtra("title",getContext().getString(R.string.collection));
							// point the link at the graph's detail page
							String html = graph.html_url;
							// An address already ending in .html is used as is. One ending in "/"
							// gets "detail.html", and any other gets "/detail.html", so "work/12"
							// becomes "work/12/detail.html".
							if(!html.endsWith(".html")){
								if(html.endsWith("/")){
									html = html+"detail.html";
								}else{
									html = html+"/"+"detail.html";
								}
							}
							intent.putExtra("intent_url",html);
							CampusActivityManager.startIfAllowed(getContext(),intent);
						}else{
							// A graph with no address shows a short toast instead of opening a
							// page.
							ToastHelper.showToast(getContext(),R.string.no_graph_desc,0);
						}
					}
				});
			}
			final BigLoadableImageView fullImage = (BigLoadableImageView)convertView.findViewById(R.id.id_campus_full_image);
			final JigsawView jigsawView = (JigsawView)convertView.findViewById(R.id.id_campus_jigsawview);
			final CompleteGraph completeGraph = getItem(position);
			fullImage.loadImage(completeGraph.ad_url);
			// Width and height are truncated to int, and col and row are parsed from text to set
			// the grid size.
			jigsawView.setGraphSize((int)completeGraph.width,(int)completeGraph.height);
			jigsawView.setGrid(ValueParser.parseInt(completeGraph.col),ValueParser.parseInt(completeGraph.row));
			jigsawView.setImages(completeGraph.img_url,completeGraph.bg_url);
			// Maps each piece's parsed position to its count. A repeated position keeps the last
			// piece's count.
			final Map<Integer,String> total = new HashMap<Integer,String>();
			if(completeGraph.pieces!=null&&!completeGraph.pieces.isEmpty()){
				for(PieceGraph graph:completeGraph.pieces){
					total.put(ValueParser.parseInt(graph.position),graph.count);
				}
			}
			jigsawView.setPuzzle(total);
			// Written on every bind, so the click listener above sees this row's current position.
			convertView.setTag(R.id.indexPosition,position);
			return convertView;
		}
	}
}
