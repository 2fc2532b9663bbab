/*
 * Calls the static JsonSerializer helpers once in each direction, under the plain Application set
 * by @Config. A server answer is read into BaseServerResponse, and a one-entry map is written back
 * as text.
 */
package com.teltano.loochadroid.innerspace;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.utils.JsonSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** JsonSerializer reads and writes JSON through the JSON plug-in that it loads by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonPluginTest {

    @Test
    public void serverAnswerIsParsedAndObjectsAreWritten() {
        // The unknown key "other" is passed over; only response is checked.
        BaseServerResponse parsed = JsonSerializer.fromJsonSafe("{\"response\":\"ok\",\"other\":1}", BaseServerResponse.class);
        assertEquals("ok", parsed.response);
        // A single entry keeps the output order fixed, and the number is written without quotes.
        assertEquals("{\"count\":2}", JsonSerializer.toJsonSafe(Collections.singletonMap("count", 2)));
    }
}
