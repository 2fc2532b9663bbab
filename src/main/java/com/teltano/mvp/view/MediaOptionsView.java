/*
 * Lets callers enable or disable the music, Ptt, vcard and video options. Marker2 declares no
 * members.
 */
package com.teltano.mvp.view;

public interface MediaOptionsView extends Presenter {
    interface Marker2 {
    }

    void setMusicEnabled(boolean enabled);

    void setPttEnabled(boolean enabled);

    void setVcardEnabled(boolean enabled);

    void setVideoEnabled(boolean enabled);
}
