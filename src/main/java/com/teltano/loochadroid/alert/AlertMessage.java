/*
 * Builds a displayable alert. It inflates a layout, applies a Style's background and duration, and
 * puts the text in the layout's message TextView. When the activity draws under a visible status
 * bar, it pads the alert so it clears that bar. show() then passes it to the shared AlertManager,
 * which replaces any alert already showing. Style pairs a display time in milliseconds with a
 * background resource.
 */
package com.teltano.loochadroid.alert;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.PresenterActivity;
import com.teltano.loochadroid.utils.AppHelper;

public class AlertMessage {
    private final Activity activity;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * 1400 ms applies only to alerts made with the plain constructor; buildAlert overwrites it
     * with the style's duration.
     */
    private int durationMs = 1400;
    private View view;
    @SuppressWarnings("unused")
    private boolean overlay;

    /**
     * Immutable pair of duration and background resource; equals holds only when both fields
     * match.
     */
    public static class Style {
        private final int duration;
        private final int backgroundRes;

        public Style(int duration, int backgroundRes) {
            this.duration = duration;
            this.backgroundRes = backgroundRes;
        }

        @Override
        public boolean equals(Object o) {
            boolean retval = false;
            if (o instanceof Style) {
                Style s = (Style) o;
                retval = s.duration == duration && s.backgroundRes == backgroundRes;
            }
            return retval;
        }
    }

    public static final Style DEFAULT_STYLE = new Style(1400, R.color.bg_info_alert);

    /**
     * The constructor alone leaves view null, so getView returns null and setText3 throws.
     */
    public AlertMessage(Activity context) {
        activity = context;
    }

    public static AlertMessage makeTextWithLayout(Activity context, CharSequence text, Style style, int layoutId) {
        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the XML root's layout params; getLayoutParams supplies
        // params when the view is added.
        View view = inflater.inflate(layoutId, null);
        return buildAlert(context, text, style, view, true);
    }

    private static AlertMessage buildAlert(Activity context, CharSequence text, Style style, View view, boolean overlay) {
        AlertMessage result = new AlertMessage(context);

        view.setBackgroundResource(style.backgroundRes);

        // The layout must contain a TextView with android.R.id.message; otherwise tv is null and
        // setText throws a NullPointerException.
        TextView tv = (TextView) view.findViewById(android.R.id.message);
        tv.setText(text);

        result.view = view;
        result.durationMs = style.duration;
        result.overlay = overlay;
        // The status bar counts as drawn over only for PresenterActivity (isTranslucent) or
        // LegacyBaseActivity (isStatusBarEnabled); any other activity gets no padding.
        boolean isStatusBarDisplay = false;
        if(context instanceof PresenterActivity){
            PresenterActivity presenterActivity = (PresenterActivity)context;
            isStatusBarDisplay  = presenterActivity.isTranslucent();
        } else if(context instanceof LegacyBaseActivity){
            LegacyBaseActivity legacyBaseActivity = (LegacyBaseActivity)context;
            isStatusBarDisplay = legacyBaseActivity.isStatusBarEnabled();
        }
        // On KitKat (API 19) and later, the top padding equals the status bar height. This applies
        // only when the layout contains id_alert_layout.
        if(isStatusBarDisplay && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            View id_alert_layout  = view.findViewById(R.id.id_alert_layout);
            if(id_alert_layout!=null) {
                id_alert_layout.setPadding(0, AppHelper.getStatusBarHeight(context), 0, 0);
            }
        }
        return result;
    }

    public static AlertMessage makeText(Activity context, CharSequence text, Style style) {
        return makeTextWithLayout(context, text, style, R.layout.layout_info_alert);
    }

    public Activity getActivity() {
        return activity;
    }

    public int getDuration() {
        return durationMs;
    }

    /**
     * Delegates to the shared manager, which removes any alert already showing before adding this
     * one.
     */
    public void show() {
        AlertManager.getInstance().show(this);
    }

    public View getView() {
        return view;
    }

    /**
     * Changes the text of an already built alert; it throws a RuntimeException when there is no
     * view or no message TextView.
     */
    public void setText3(CharSequence text) {
        if (view == null) {
            throw new RuntimeException("This AppMsg was not created with AppMsg.makeText()");
        }

        TextView tv = (TextView) view.findViewById(android.R.id.message);
        if (tv == null) {
            throw new RuntimeException("This AppMsg was not created with AppMsg.makeText()");
        }

        tv.setText(text);
    }

    /**
     * Created on first call as full width and content height, then the same instance is returned.
     */
    public ViewGroup.LayoutParams getLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;
    }

    /**
     * Only priority 0 sets a left drawable on the message text; other values, or a null view,
     * leave it unchanged.
     */
    public void setPriority(int priority) {
        if (view != null) {
            TextView tv = (TextView) view.findViewById(android.R.id.message);
            switch (priority) {
                case 0:
                    tv.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_toast_priority_normal), null, null, null);
                    break;
            }
        }
    }
}
