/*
 * Base fragment for the app's screens. It cancels the Volley requests that subclasses put in
 * requests when the fragment is destroyed. It also offers a login check that opens the login
 * screen when no stored "sso" value exists, and a helper that hides the soft keyboard.
 */
package com.jalsaria.cosmetcs.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.jalsaria.cosmetics.LoginActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.util.Logger;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

	/**
	 * Subclasses add requests here. onDestroy cancels each one.
	 */
	public List<Request<?>> requests = new ArrayList<Request<?>>();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only requests added to this list are cancelled. Requests sent without being added keep
		// running.
		if (requests != null && !requests.isEmpty()) {
			for (Request<?> request : requests) {
				request.cancel();
				Logger.debug("BaseFragment", "--- 取消了一条Volley Request ---");
			}
		}

		System.gc();
	}

	/**
	 * Check if the user has logined; opens the login screen if not.
	 * 
	 * @return logined or not
	 */
	public boolean checkLogin() {

		// An empty or missing "sso" value counts as logged out. The login screen is started, and
		// false tells the caller to stop.
		if (TextUtils.isEmpty(UIApplication.helper.getString("sso"))) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return false;
		}
		return true;
	}

	InputMethodManager inputMethodManager;

	public void hideKeyboard() {
		// The manager is looked up once and cached. The keyboard is hidden only when the activity
		// has a focused view whose window token can be used.
		if (inputMethodManager == null) {
			inputMethodManager = ((InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE));
		}

		if (inputMethodManager != null
				&& getActivity().getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(), 0);
		}
	}
}
