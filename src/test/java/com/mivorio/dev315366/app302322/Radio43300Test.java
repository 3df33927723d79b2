package com.mivorio.dev315366.app302322;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Radio43300 opened from the home screen, run through the same jobs as Radio43299Test.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio43300Test extends Radio43299Test {
	@Override
	int homeRow() {
		return 4;
	}
}
