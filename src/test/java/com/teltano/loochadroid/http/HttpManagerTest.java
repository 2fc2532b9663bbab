/*
 * Checks that the shared HTTP client, built by HttpManager.getInstance(), sends an https URL with
 * no port to 443.
 */
package com.teltano.loochadroid.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.reflect.Field;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The client that every request goes through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManagerTest {

    @Test
    public void anHttpsUrlWithoutAPortGoesToPort443() throws Exception {
        HttpManager.getInstance();
        Field client = HttpManager.class.getDeclaredField("client");
        client.setAccessible(true);
        // The field is static, hence get(null); resolvePort(-1) asks the https scheme for the port
        // it uses when a URL names none.
        assertEquals(443, ((HttpClient) client.get(null)).getConnectionManager().getSchemeRegistry().getScheme("https").resolvePort(-1));
    }
}
