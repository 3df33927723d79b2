/*
 * Builds the about dialog in two steps. create makes an AlertDialog titled with the app name and
 * an empty message. prepare then replaces the message with the installed version name, and it
 * needs a dialog from create because it casts to AlertDialog.
 */
package com.mivorio.dev315366.app302322;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Dialog 0: the about dialog, the app's name and version.
 */
final class DialogFactory {

	private DialogFactory() {
	}

	static Dialog create(final Activity activity) {
		// Starting with an empty message gives the dialog a message area that prepare can fill
		// later.
		return new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage("").setPositiveButton(android.R.string.ok, null).create();
	}

	static void prepare(final Dialog dialog) {
		final Context context = dialog.getContext();
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, the message stays empty instead of failing.
			version = "";
		}
		((AlertDialog) dialog).setMessage(version);
	}
}
