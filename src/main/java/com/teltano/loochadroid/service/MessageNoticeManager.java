/*
 * Keeps the set of enabled notice types, saved as a comma-separated preference, and tells
 * registered observers whether any of their types is enabled. Each observer declares its types
 * through getNoticeTypes and is stored in one set per type. enableType and disableTypes update and
 * save the enabled set, then call onEnabledChanged on the affected observers. observersByType and
 * enabledTypes each serve as their own lock.
 */
package com.teltano.loochadroid.service;

import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.utils.ObserverSet;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MessageNoticeManager {
    public interface NoticeObserver {
        void onEnabledChanged(boolean enabled);
        int[] getNoticeTypes();
    }

    private static MessageNoticeManager instance;

    private Map<Integer, Set<NoticeObserver>> observersByType = new HashMap<Integer, Set<NoticeObserver>>();
    private Set<Integer> enabledTypes = new HashSet<Integer>();

    /**
     * The instance is created lazily on the first call, and construction loads the saved enabled
     * types.
     */
    public static MessageNoticeManager getInstance() {
        if (instance == null) {
            instance = new MessageNoticeManager();
        }
        return instance;
    }

    private MessageNoticeManager() {
        initObserverMap();
        loadEnabledTypes();
    }

    private void initObserverMap() {
        // These keys start with null sets, and registerObserver creates a set on first use, so
        // types not listed here work as well.
        observersByType.put(7, null);
        observersByType.put(1, null);
        observersByType.put(6, null);
        observersByType.put(2, null);
        observersByType.put(5, null);
        observersByType.put(4, null);
        observersByType.put(10, null);
        observersByType.put(11, null);
        observersByType.put(12, null);
        observersByType.put(13, null);
        observersByType.put(14, null);
    }

    public void registerObserver(NoticeObserver observer) {
        if (observer == null || observer.getNoticeTypes() == null) {
            return;
        }

        synchronized (observersByType) {
            // An observer with several types is added to each type's set and told its state once
            // per type; for example, three types give three onEnabledChanged calls.
            for (int type : observer.getNoticeTypes()) {
                Set<NoticeObserver> observerSet = observersByType.get(type);

                if (observerSet == null) {
                    observerSet = new ObserverSet<NoticeObserver>();
                    observersByType.put(type, observerSet);
                }

                observerSet.add(observer);
                observer.onEnabledChanged(isObserverEnabled(observer));
            }
        }
    }

    public void unregisterObserver(NoticeObserver observer) {
        if (observer == null || observer.getNoticeTypes() == null) {
            return;
        }

        synchronized (observersByType) {
            for (int type : observer.getNoticeTypes()) {
                Set<NoticeObserver> observerSet = observersByType.get(type);

                if (observerSet != null) {
                    observerSet.remove(observer);
                }
            }
        }
    }

    /**
     * The observer set is copied to an array under the lock, and the callbacks run after the lock
     * is released. This means the callbacks neither iterate the live set nor hold observersByType.
     */
    protected void notifyObservers(int typeKey) {
        Set<NoticeObserver> observerSet = observersByType.get(typeKey);

        if (observerSet != null) {
            NoticeObserver[] observers = null;

            synchronized (observersByType) {
                if (!observerSet.isEmpty()) {
                    observers = new NoticeObserver[observerSet.size()];
                    observerSet.toArray(observers);
                }
            }

            if (observers != null) {
                for (NoticeObserver observer : observers) {
                    observer.onEnabledChanged(isObserverEnabled(observer));
                }
            }
        }
    }

    /**
     * Returns true as soon as one of the given types is enabled, and false when called with no
     * arguments.
     */
    public boolean isAnyTypeEnabled(int... typeKeys) {
        boolean result = false;

        synchronized (enabledTypes) {
            for (int type : typeKeys) {
                if (enabledTypes.contains(type)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Adds and saves the type under the lock, then notifies only the observers registered for that
     * type.
     */
    public void enableType(int typeKey) {
        synchronized (enabledTypes) {
            enabledTypes.add(typeKey);
            saveEnabledTypes();
        }

        notifyObservers(typeKey);
    }

    /**
     * Observers of all the given types are gathered into one set, so an observer that watches
     * several of them is notified only once. Each is told whether any of its types is still
     * enabled. The callbacks run while the enabledTypes lock is held, and any exception they throw
     * is swallowed.
     */
    public void disableTypes(int... typeKeys) {
        synchronized (enabledTypes) {
            for (int typeKey : typeKeys) {
                enabledTypes.remove(typeKey);
            }

            saveEnabledTypes();

            try {
                Set<NoticeObserver> observerSet = new HashSet<NoticeObserver>();

                for (int typeKey : typeKeys) {
                    Set<NoticeObserver> typeObserverSet = observersByType.get(typeKey);
                    if (typeObserverSet != null) {
                        observerSet.addAll(typeObserverSet);
                    }
                }

                for (NoticeObserver observer : observerSet) {
                    observer.onEnabledChanged(isObserverEnabled(observer));
                }
            } catch (Exception e) {

            }
        }

    }

    public boolean isTypeEnabled(int typeKey) {
        synchronized (enabledTypes) {
            return enabledTypes.contains(typeKey);
        }
    }

    /**
     * An observer counts as enabled when at least one of its types is enabled; a null observer or
     * a null type array gives false.
     */
    public boolean isObserverEnabled(NoticeObserver observer){

        if(observer == null || observer.getNoticeTypes() == null){
            return false;
        }
        int[] noticeTypes = observer.getNoticeTypes();
        for(int noticeType : noticeTypes){
            if(isTypeEnabled(noticeType)){
                return true;
            }
        }
        return false;
    }

    /**
     * Every caller invokes this while holding the enabledTypes lock. HashSet order is not fixed,
     * so the order of the saved string can vary.
     */
    private void saveEnabledTypes() {
        String typesString = TextUtils.join(",", enabledTypes.toArray());
        AppHelper.setStringPref(BaseApplication.getInstance(), "pref_skey_tatus_list", typesString);
    }

    private void loadEnabledTypes() {
        String typesString = AppHelper.getStringPref(BaseApplication.getInstance(), "pref_skey_tatus_list");
        // When nothing has been saved, the enabled set stays empty.
        if (typesString == null) {
            return;
        }

        String[] typeList = typesString.split(",");
        for (String aTypeList : typeList) {
            if (aTypeList == null) {
                continue;
            }
            int type = ValueParser.parseInt(aTypeList);
            // 这些类型不再恢复
            if (type == 3 ||
                    type == 8 ||
                    type == 9) {
                continue;
            }
            enabledTypes.add(type);
        }
    }
}
