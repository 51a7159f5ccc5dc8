/*
 * Checks the app's launch path under Robolectric: after TestBackend.start(), following the splash
 * intent passes through the guide to the main screen, and following it again goes straight to
 * main, so the first run must leave state the second reads.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestBackend {

	@Test
	public void firstRunShowsGuideThenMainSecondRunGoesStraightToMain() throws Exception {
		TestBackend.start();
		Intent splash = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		assertEquals(Arrays.asList("SplashActivity", "GuideActivity", "MainActivity"),
				AppStart.follow(splash, null));
		assertEquals(Arrays.asList("SplashActivity", "MainActivity"), AppStart.follow(splash, null));
	}
}
