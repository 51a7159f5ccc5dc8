package com.jalsaria.cosmetcs.swipeback;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {
}
