package com.melsavex.melsavex.kidsdealer;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here: ContactsListPage from the package's launch intent, as the launcher starts it,
 * under Robolectric as the host; prints what the main screen shows. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ContactsListPage page = Robolectric.buildActivity(ContactsListPage.class, launch).setup().get();
		System.out.println("title: " + page.getTitle());
		for (int i = 0; i < 6; i++)
			System.out.println("slot " + (i + 1) + ": " + ((TextView) page.findViewById(page.slotHeaderIds[i])).getText());
		System.out.println(((TextView) page.findViewById(R.id.EmptyList)).getText());
	}
}
