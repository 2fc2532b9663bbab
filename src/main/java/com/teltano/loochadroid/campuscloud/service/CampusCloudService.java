/*
 * Each start ends with one sync broadcast and a fresh repeating sync schedule, so the caller needs
 * no further step. The base class gets the intent first, and only an intent it declines reaches
 * the connection code. ConnectionService.init runs before any getInstance call.
 */
package com.teltano.loochadroid.campuscloud.service;

import android.content.Intent;

import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.service.LoochaBaseService;

/**
 * The app's background service: keeps the push connection to the server up. A login (or a
 * visitor's start) restarts it for the new account; a plain start or a restart by the system
 * starts it if it is not running. Each start syncs the data once and schedules the repeating
 * sync.
 */
public class CampusCloudService extends LoochaBaseService {

    private static final String ACTION_LOGIN_SUCCESS = "com.teltano.loochadroid.intent.action.LOGIN_SUCCESS";

    @Override
    protected boolean handleAction(Intent intent) {
        // The base class has handled the intent, so the connection and the sync are left alone.
        if (super.handleAction(intent)) {
            return true;
        }
        ConnectionService.init();
        // A null intent counts as a plain start.
        if (intent != null && ACTION_LOGIN_SUCCESS.equals(intent.getAction())) {
            ConnectionService.getInstance().restart();
        } else {
            ConnectionService.getInstance().start();
        }
        CampusServiceHelper.startDataSync();
        return false;
    }
}
