package com.gartetec.masventas;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
