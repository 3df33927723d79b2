package com.mivorio.dev315366.app302322;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio43304Test {
	@Test
	public void doesEachJobWhenOpenedFromTheHomeScreen() throws Exception {
		new RadioScreenCheck("Radio43304", Radio43304_PlaylistManager.class).checkAllJobs();
	}
}
