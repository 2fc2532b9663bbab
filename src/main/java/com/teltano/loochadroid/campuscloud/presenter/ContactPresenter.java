/*
 * Loader-backed presenter contract that shows contacts from a format string and an object list
 * with a loop flag. It also adds an AddressBookContact and loads.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.mvp.view.Presenter;

import java.util.ArrayList;

public interface ContactPresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void showContacts(String format, ArrayList<Object> objects, boolean isLoop);
	public void addContact(AddressBookContact contact);
	public void load();
}
