/*
 * Drives AdNetworkF, with a FallbackNetworks instance as its fallback listener, and reads the
 * listener's private static fallbackIndex by reflection to see how far the fallback chain has
 * advanced. Because the index is static, it is shared across instances and tests.
 */
package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FallbackNetworksTest {
	@Test
	public void movesOnFromANetworkWithNoFill() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).get();
		final FallbackNetworks fallbacks = new FallbackNetworks();
		// The index is static and may hold a value left by another test, so it is zeroed before
		// counting.
		fallbacks.resetFallbackIndex();
		final AdNetwork network = new AdNetworkF();
		network.fallbackListener = fallbacks;
		assertFalse(network.showAd(activity, new FrameLayout(activity)));
		assertFalse(network.showAd(activity, new FrameLayout(activity)));
		// Each of the two failed showAd calls advanced the shared index by one, from 0 to 2.
		assertEquals(2, fallbackIndex());
		// A call with a null container must leave the index at 2; only the calls that reported no
		// fill moved it.
		network.showAd(activity, null);
		assertEquals(2, fallbackIndex());
		fallbacks.resetFallbackIndex();
		assertEquals(0, fallbackIndex());
	}

	/**
	 * The field is static, so getInt takes null as its instance; setAccessible is needed because
	 * the field is private.
	 */
	private static int fallbackIndex() throws Exception {
		final Field field = FallbackNetworks.class.getDeclaredField("fallbackIndex");
		field.setAccessible(true);
		return field.getInt(null);
	}
}
