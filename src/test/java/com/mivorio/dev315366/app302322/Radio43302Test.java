package com.mivorio.dev315366.app302322;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio43302Test {
	@Test
	public void doesEachJobWhenOpenedFromTheHomeScreen() throws Exception {
		new RadioScreenCheck("Radio43302", Radio43302_PlaylistManager.class).checkAllJobs();
	}
}
