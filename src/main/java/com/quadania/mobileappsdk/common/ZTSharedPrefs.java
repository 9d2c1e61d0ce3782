package com.quadania.mobileappsdk.common;

import com.galbevel.gamesdk.common.GiantSharedPrefs;

/**
 * The framework's name for the shared preferences helper; both names reach the same file and
 * cache.
 */
public class ZTSharedPrefs extends GiantSharedPrefs {
}
