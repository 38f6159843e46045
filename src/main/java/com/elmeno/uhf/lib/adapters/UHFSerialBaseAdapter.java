package com.elmeno.uhf.lib.adapters;

public abstract class UHFSerialBaseAdapter extends UHFBaseAdapter {

	/**
	 * Every serial subclass reports its module type as detected.
	 */
	@Override
	protected boolean detectModuleType() {

		return true;
	}
}
