// Stand-in for the dynamic-load plug-in framework (DLIntent): loading and running another apk's
// code is a host program, so a plain stand-in.
package com.ryg.dynamicload.internal;

import android.content.Intent;

/** An intent for an activity of a plug-in, named by the plug-in's package and the class. */
public class DLIntent extends Intent {
    private final String pluginPackage;
    private final String pluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        this.pluginPackage = pluginPackage;
        this.pluginClass = pluginClass;
    }

    public String getPluginPackage() {
        return pluginPackage;
    }

    public String getPluginClass() {
        return pluginClass;
    }
}
