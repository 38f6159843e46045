package com.elmeno.uhf.lib.adapters;

import org.json.JSONException;
import org.json.JSONObject;

import aidc.uhf.pda.args_comm.NLApisModule;

public abstract class UHFSerialBaseAdapter extends UHFBaseAdapter {

	/**
	 * Every serial subclass reports its module type as detected.
	 */
	@Override
	protected boolean detectModuleType() {

		return true;
	}

	/**
	 * The text of a module's reply buffer: the bytes before the first zero byte, decoded with the
	 * platform charset.
	 */
	protected static String textBeforeNul(byte[] buffer) {
		int len = 0;
		while (len < buffer.length && buffer[len] != 0) len++;
		return new String(buffer, 0, len);
	}

	/**
	 * Reads the keys that a tag filter needs (bank, startaddr, fdata in hex, isInvert), so that bad
	 * JSON throws before any filter field changes.
	 */
	protected static void readFilterKeys(JSONObject filter) throws JSONException {
		filter.getInt("bank");
		filter.getInt("startaddr");
		NLApisModule.hexStrToBytes(filter.getString("fdata"));
		filter.getInt("isInvert");
	}
}
