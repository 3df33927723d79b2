/*
 * A Robolectric test of the home list. It checks the entry count and one label, taps the first
 * entry and reads which activity that tap started.
 */
package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity000Test {
	@Test
	public void listsTheTenRadiosAndOpensTheTappedOne() {
		final Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
		final ListView list = home.getListView();
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Radio 43299", list.getAdapter().getItem(3));
		list.performItemClick(list, 0, 0);
		// Idling the main looper first runs any work the click posted, so the started activity is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		final Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(Radio43296.class.getName(), started.getComponent().getClassName());
	}
}
