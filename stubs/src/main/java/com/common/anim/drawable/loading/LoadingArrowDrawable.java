// Stand-in for an outside loading-drawable library (com.common.anim.drawable.loading.LoadingArrowDrawable): a turning loading image, the same
// as com.animated.drawable.lib.core.AnimatedResourceDrawable, which does the work.
package com.common.anim.drawable.loading;

import android.content.res.Resources;

import com.animated.drawable.lib.core.AnimatedResourceDrawable;

public class LoadingArrowDrawable extends AnimatedResourceDrawable {
    public LoadingArrowDrawable(Resources res, int resId) {
        super(res, resId);
    }
}
