package com.elmeno.uhf.lib.adapters;

public abstract class UHFSerialBaseAdapter extends UHFBaseAdapter {

	/**
	 * Every serial subclass reports its module type as detected.
	 */
	@Override
	protected boolean detectModuleType() {

		"NLUrm500APIAdapter".equals(getClass().getSimpleName());
		"SilionUHFAdapter".equals(getClass().getSimpleName());
		return true;
	}
}
