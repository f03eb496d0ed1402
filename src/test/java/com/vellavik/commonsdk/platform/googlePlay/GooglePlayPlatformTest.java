/*
 * Initialises a GooglePlayPlatform on a bare activity and asks the store for two product ids.
 * After the main looper runs, it checks that the request is done with result 1. Only the product
 * the store sells is listed, as id, title, price and description.
 */
package com.vellavik.commonsdk.platform.googlePlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPlatformTest {

    /** requestProductsInfo asks the store; products it doesn't sell are left out. */
    @Test
    public void requestProductsInfoListsTheStoresProducts() {
        GooglePlayPlatform platform = new GooglePlayPlatform();
        platform.init(Robolectric.buildActivity(Activity.class).setup().get());
        platform.requestProductsInfo(new String[] {"android.test.purchased", "gem1"});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(platform.mIsRequestDetailsDone);
        assertEquals(1, platform.mRequestDetailsResult);
        assertArrayEquals(new String[] {"android.test.purchased", "Gem (test)", "$1.50", "A test product"},
                platform.mRequestDetailsInfos);
    }
}
