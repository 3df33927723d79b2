package com.mivorio.dev315366.app302322;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio43301Test {
	@Test
	public void doesEachJobWhenOpenedFromTheHomeScreen() throws Exception {
		new RadioScreenCheck("Radio43301", Radio43301_PlaylistManager.class).checkAllJobs();
	}
}
