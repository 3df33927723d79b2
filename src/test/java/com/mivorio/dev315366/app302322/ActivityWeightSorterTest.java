/*
 * A Robolectric test of ActivityWeightSorter.sort with two resolved activities and a history of
 * one well-formed and one malformed record. After sorting, the entry named by the valid record
 * must come first with weight 1.0.
 */
package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityWeightSorterTest {
	/**
	 * Builds a weighted entry whose ResolveInfo carries only a package name, which is all the
	 * history records are matched against here.
	 */
	private static ResolveInfoWeight entry(ActivityChooserModel owner, String packageName) {
		final ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		return new ResolveInfoWeight(owner, info);
	}

	@Test
	public void unparsableHistoryEntryIsSkipped() {
		final ActivityChooserModel owner = new ActivityChooserModel();
		final List infos = new ArrayList(Arrays.asList(entry(owner, "a.mail"), entry(owner, "b.chat")));
		// "no component" has no package/class form, so the sorter must skip it without failing.
		final List history = Arrays.asList(new ActivityTimeWeight("b.chat/.Send", 1L, 1.0f),
				new ActivityTimeWeight("no component", 2L, 1.0f));

		new ActivityWeightSorter(owner).sort(infos, history);
		assertEquals("b.chat", ((ResolveInfoWeight) infos.get(0)).resolveInfo.activityInfo.packageName);
		assertEquals(1.0f, ((ResolveInfoWeight) infos.get(0)).weight, 0.0f);
	}
}
