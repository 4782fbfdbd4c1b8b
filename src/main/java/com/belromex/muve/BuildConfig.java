package com.belromex.muve;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
