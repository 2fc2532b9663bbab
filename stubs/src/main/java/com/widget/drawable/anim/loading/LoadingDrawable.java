// Stand-in for an outside loading-drawable library (com.widget.drawable.anim.loading.LoadingDrawable): a turning loading image, the same
// as com.animated.drawable.lib.core.AnimatedResourceDrawable, which does the work.
package com.widget.drawable.anim.loading;

import android.content.res.Resources;

import com.animated.drawable.lib.core.AnimatedResourceDrawable;

public class LoadingDrawable extends AnimatedResourceDrawable {
    public LoadingDrawable(Resources res, int resId) {
        super(res, resId);
    }
}
