/*
 * Contract for UI actions run with an intent, a context and an optional extra object.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

public interface Command {
   void execute(Intent e, Context context, Object extra);
}
