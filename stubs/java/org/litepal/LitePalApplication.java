// Stand-in for LitePal's org.litepal.LitePalApplication (LitePal is not served): the app's
// Application base, which keeps the context the ORM in org.litepal.crud.DataSupport opens its database with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public static Context getContext() {
		return context;
	}
}
