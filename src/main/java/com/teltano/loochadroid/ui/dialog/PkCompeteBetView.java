/*
 * Uses the PK challenge layout for the bet view, inheriting everything else from CompeteBetView.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;

import com.teltano.loochadroid.campuscloud.R;

public class PkCompeteBetView extends CompeteBetView {

    public PkCompeteBetView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_pk_challenge_bet_view;
    }
}
