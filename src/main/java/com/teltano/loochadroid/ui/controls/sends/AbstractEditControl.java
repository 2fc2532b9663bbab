/*
 * Edit control base whose emo flipper is found in the layout, given the props flag, started
 * observing, and registered with this control as selection listener before it is stored in
 * emoFlipper.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochashareutil.R;

public abstract class AbstractEditControl extends AbstractLoochaEditControl {

    public AbstractEditControl(Context context) {
        super(context);
    }

    public AbstractEditControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initEmoFlipper() {
        // The cast requires the view with this id to be an MMFlipperExtension, or it throws
        // ClassCastException.
        MMFlipperExtension flipperExtension = (MMFlipperExtension)findViewById(R.id.id_loocha_widget_message_edit_controls_emoflipper);
        flipperExtension.setNeedProps(getNeedProps());
        flipperExtension.startObserving();
        flipperExtension.setEmoSelectedListener(this);
        emoFlipper = flipperExtension;
    }

    public interface EditControlListener extends AbstractLoochaEditControl.ExpandListener {
    }


    /**
     * Subclasses return false to turn props off; the value is read when initEmoFlipper runs.
     */
    protected boolean getNeedProps(){
        return true;
    }

}
