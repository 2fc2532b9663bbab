/*
 * Guards the resource build: a string's id taken from R.java must equal the literal value and
 * resolve through the Application's resources to the expected text and type.
 */
package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** aapt's resource apk gives each resource the id that the project's R.java declares. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    @Test
    public void stringResolvesByItsRJavaId() {
        // A plain Application (from @Config) is enough here, since only resources are read.
        Application app = RuntimeEnvironment.getApplication();
        // Pinning the literal id makes a change in id assignment fail here, rather than show as
        // wrong text in other tests.
        assertEquals(0x7f06000f, R.string.app_name);
        assertEquals("Campus", app.getString(R.string.app_name));
        // Checks the type as well, so an id that landed on a resource of another type also fails.
        assertEquals("string", app.getResources().getResourceTypeName(R.string.app_name));
    }
}
