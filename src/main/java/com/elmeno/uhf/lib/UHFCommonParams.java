package com.elmeno.uhf.lib;

public class UHFCommonParams {
	/**
	 * @brief Param define for the data encoding of the UHF service.<br/>
	 * <p>
	 *    For example: UHFService.setParameter(DATA_ENCODE.KEY, DATA_ENCODE.PARAM_DATA_ENCODE, 1);
	 *
	 */
	public final static class DATA_ENCODE {
		/**
		 * The stored value is one of the VALUE_ENCODE_* codes. These are not in declaration order:
		 * HEX is 1, ASCII 2, GBK 3, UTF8 4.
		 */
		public final static String KEY = "DATA_ENCODE";
		public final static String PARAM_DATA_ENCODE = "PARAM_DATA_ENCODE";

		public static final int VALUE_ENCODE_ASCII = 2;
		public static final int VALUE_ENCODE_GBK = 3;
		public static final int VALUE_ENCODE_UTF8 = 4;
		public static final int VALUE_ENCODE_HEX = 1;
	}

	/**
	 * @brief  Filter same tag in the second or more order.<br/>
	 * <br/>Invoke API UHFService.setParameter(TAG_DUPLICATE_FILTER.KEY, TAG_DUPLICATE_FILTER.PARAM_ENABLE_TAG_DUPLICATE_FILTER, value)
	 * <p>
	 * such as: UHFService.setParameter(TAG_DUPLICATE_FILTER.KEY, TAG_DUPLICATE_FILTER.PARAM_ENABLE_TAG_DUPLICATE_FILTER, VALUE_TAG_DUPLICATE_ENABLE)
	 */
	public static final class TAG_DUPLICATE_FILTER {
		public final static String KEY = "TAG_DUPLICATE_FILTER";

		public final static String PARAM_ENABLE_TAG_DUPLICATE_FILTER = "PARAM_ENABLE_TAG_DUPLICATE_FILTER";

		/** @brief   Disable tag filter*/
		public static final int VALUE_TAG_DUPLICATE_DISABLE = 0;
		/** @brief   Enable tag filter*/
		public static final int VALUE_TAG_DUPLICATE_ENABLE = VALUE_TAG_DUPLICATE_DISABLE + 1;
	}

	/**
	 * @brief Param define for the SDK version information.
	 */
	public final static class SDK {
		public final static String	KEY 					= "SDK";
		public final static String  VERSION_CODE            = "version_code";
		public final static String  VERSION_NAME            = "version_name";
	}


	/**
	 * @brief Inventory prompt setting
	 */
	public final static class UHF_INV_PROMPT {
		/**
		 * This group uses the upper-case "PARAM_INV_PROMPT_*" names. INV_PROMPT below uses
		 * separate lower-case keys with the same 0/1 meaning, so a value saved under one is not
		 * seen under the other.
		 */
		public final static String KEY = "UHF_INV_PROMPT";

		/**
		 * @Brief  Inventory prompt LED
		 */
		public final static String PARAM_INV_PROMPT_LED = "PARAM_INV_PROMPT_LED";

		/**
		 * @Brief  Inventory prompt sound
		 */
		public final static String PARAM_INV_PROMPT_SOUND = "PARAM_INV_PROMPT_SOUND";

		/**
		 * @Brief  Inventory prompt vibrate
		 */
		public final static String PARAM_INV_PROMPT_VIBRATE = "PARAM_INV_PROMPT_VIBRATE";

		public static final int DISABLE = 0;
		public static final int ENABLE = 1;
	}

	/**
	 * @Brief
	 * <br/>  Connection configuration
	 */
	public final static class CONNECTION {
		public final static String KEY = "CONNECTION";

		/**
		 * @Brief  Auto connect to device while service boot.
		 */
		public final static String PARAM_CONNECT_ON_BOOT = "PARAM_CONNECT_ON_BOOT";

		/**
		 * @Brief  Get connection info.
		 */
		public final static String PARAM_GET_CONNECTION_INFO = "PARAM_GET_CONNECTION_INFO";
	}

	/**
	 * @Brief
	 * <br/>UHF inventory prompt
	 */
	public final static class INV_PROMPT {
		/**
		 * The key strings differ from UHF_INV_PROMPT, even though PROMPT_OFF/PROMPT_ON match
		 * DISABLE/ENABLE (0 and 1).
		 */
		public final static String KEY = "inv_prompt";

		public final static String INV_PROMPT_LED = "uhf_inv_prompt_led";
		public final static String INV_PROMPT_SOUND = "uhf_inv_prompt_sound";
		public final static String INV_PROMPT_VIBRATE = "uhf_inv_prompt_vibrate";

		public static final int PROMPT_OFF = 0;
		public static final int PROMPT_ON = 1;
	}

	/**
	 * Tag sender parameters: count and timeout.
	 */
	public static class TAG_SENDER {
		/**
		 * Only key names are defined here. Expected value ranges for count and timeout are not
		 * fixed in this class.
		 */
		public final static String KEY = "TAG_SENDER";
		public final static String PARAM_TAG_SENDER_COUNT = "PARAM_TAG_SENDER_COUNT";
		public final static String PARAM_TAG_SENDER_TIMEOUT = "PARAM_TAG_SENDER_TIMEOUT";
	}

	public final static class OUTPUT_MODE {
		public final static String KEY = "output_mode";
		public final static String OUT_PUT_MODE = "uhf_output_mode";
		/**
		 * API is 2 and BROADCAST is 1, so the values do not follow declaration order.
		 */
		public static final int VALUE_OUT_PUT_MODE_API = 2;
		public static final int VALUE_OUT_PUT_MODE_BROADCAST = 1;
	}

	public final static class TRIGGER_MODE {
		public final static String KEY = "trigger_mode";
		/**
		 * Each button has its own key string, and the stored literal is what gets matched.
		 * Renaming a constant leaves the stored key unchanged.
		 */
		public final static String TRIGGER_MODE_MAIN = "uhf_trigger_mode_main";
		public final static String TRIGGER_MODE_LEFT = "uhf_trigger_mode_left";
		public final static String TRIGGER_MODE_RIGHT = "uhf_trigger_mode_right";
		public final static String TRIGGER_MODE_BACK = "uhf_trigger_mode_black";
	}

	public final static class INV_FINDER_MODE {
		public final static String KEY = "INV_FINDER_MODE";

		public final static String PARAM_INV_FINDER_MODE = "PARAM_INV_FINDER_MODE";
	}
}
