package com.gardadex.chinaexpress;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that hold fragments (MainActivity, ConvenienceServiceActivity).
 */
public class BaseFragmentActivity extends FragmentActivity {
}
