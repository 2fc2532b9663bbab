/*
 * Builds markers as anonymous MapMarkerItem subclasses that supply only an icon and an id. Plain
 * JUnit then checks merging: counts, visibility and isSame, before and after clearMerged.
 */
package com.teltano.loochadroid.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Map markers merged into a cluster count it and hide; clearing the merge shows them again. */
public class MapMarkerItemTest {

    private static MapMarkerItem marker(final String id) {
        return new MapMarkerItem() {
            @Override
            public int getIconRes() {
                return 0;
            }

            @Override
            public String getId() {
                return id;
            }
        };
    }

    @Test
    public void mergedMarkersAreCountedAndHiddenUntilCleared() {
        MapMarkerItem a = marker("a");
        MapMarkerItem b = marker("b");
        MapMarkerItem c = marker("c");
        // b takes c first and a then takes b, so a's count of 3 includes c, reached through b.
        b.merge(c);
        a.merge(b);

        assertEquals(3, a.getCount());
        assertTrue(a.isVisible());
        assertFalse(b.isVisible());
        // isSame compares a with a fresh marker of the same id: false while a holds merged
        // markers, true once they are cleared.
        assertFalse(a.isSame(marker("a")));

        a.clearMerged();
        assertEquals(1, a.getCount());
        assertTrue(b.isVisible());
        assertTrue(a.isSame(marker("a")));
    }
}
