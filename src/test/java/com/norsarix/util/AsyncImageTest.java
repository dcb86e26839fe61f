/*
 * Checks that AsyncImage loads an image from the backend URL into an ImageView. The test polls
 * until the view has a drawable, then checks that the bitmap is 320 by 240.
 */
package com.norsarix.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telrotor.sociallanguage.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageTest {

    /** README's example: the stand-in's first ad banner (320 x 240) shown in an ImageView. */
    @Test
    public void loadsAnImageFromTheServerIntoTheView() {
        String base = TestServers.backend().baseUrl();
        Context context = RuntimeEnvironment.getApplication();
        final ImageView view = new ImageView(context);

        new AsyncImage(context, view).execute(base + "/files/ad_en_US_0_1002.png");
        // The load completes asynchronously, so the test polls for up to 10000 ms for a drawable
        // instead of asserting at once.
        TestServers.waitFor(() -> view.getDrawable() != null, 10000);

        // Both sizes are read from the bitmap the view actually holds, so a scaled or placeholder
        // image would not pass.
        assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(240, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }
}
