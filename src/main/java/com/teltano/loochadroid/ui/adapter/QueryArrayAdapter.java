/*
 * Backs an ArrayAdapter with a QueryCollection and refills the adapter from the query's list
 * through AbstractAsyncControl.fillAdapter. addItem puts a new item at the top, creating the query
 * through createQuery when there is none.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.ui.controls.AbstractAsyncControl;

import java.util.List;

public abstract class QueryArrayAdapter<T> extends ArrayAdapter<T> {
	
	protected QueryCollection<T> query;

	public QueryArrayAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}
	
	public void setQuery(QueryCollection<T> query) {
		this.query = query;
		// Automatic notification is turned off so the bulk refill does not trigger a notification
		// for each added item.
		this.setNotifyOnChange(false);
		AbstractAsyncControl.fillAdapter(query,this);
	}

	public QueryCollection<T> getQuery() {
		return query;
	}
	
	protected abstract QueryCollection<T> createQuery();
	
	public void addItem(T item) {
		this.setNotifyOnChange(false);
		// A null query, a null list or an empty list all lead to a fresh query from createQuery.
		if(this.isQueryEmpty()) {
			this.query = createQuery();
		}
		// The item goes to index 0, then the adapter is cleared and rebuilt so its order matches
		// the query list.
		this.query.getList().add(0,item);
		this.clear();
		AbstractAsyncControl.fillAdapter(query,this);
	}
	
	public boolean isQueryEmpty() {
		return query == null || query.getList() == null || query.getList().isEmpty();
	}
}
