/*
 * Starts screens for the app. launchIntent resets ActivityTracker and then schedules the intent
 * with it. launchActivityByName resolves a simple class name under the app's package and either
 * starts that class as an activity or runs it by reflection.
 */
package com.mivorio.dev315366.app302322;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
	public static void launchIntent(final Activity parent, final Intent intent) {
		ActivityTracker.reset();
		ActivityTracker.schedule(parent, new IntentStarter(parent, intent));
	}

	public static void launchActivityByName(final Activity parent, final String targetActivityName, final String entryName) {
		// For example, package "com.example.app" and name "Settings" give
		// "com.example.app.Settings".
		String className = parent.getPackageName() + "." + targetActivityName;
		try {
			Class<?> targetActivity = Class.forName(className);
			if (Activity.class.isAssignableFrom(targetActivity)) {
				Intent intent = new Intent(parent, targetActivity);
				// With CLEAR_TOP, an instance of the target already in the task is reused, and the
				// activities above it are dropped.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityTracker.reset();
				ActivityTracker.schedule(parent, new IntentStarter(parent, intent));
			} else {
				// A class that is not an activity needs a no-argument constructor. Each declared
				// method named runIntent is called with parent, and analytics is recorded after
				// each call that returns normally.
				Object runner = targetActivity.newInstance();
				
				Method [] methods = targetActivity.getDeclaredMethods();
				for (Method method : methods) {
					if (method.getName().equals("runIntent"))
					{
						try {
							method.invoke(runner, parent);
							
							Analytics.trackActivity(entryName);
							
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			// When the class is missing, the error is logged with the entry name and nothing is
			// started.
			String message = "Unknown class '" + className + "' for '" + entryName + "' activity.";
			Log.e("ActivityLauncher", message);

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
