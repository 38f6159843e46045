/*
 * Adds no behavior of its own; all of it is inherited from AbsWXCallbackActivity.
 */
package dalranix.liansuo.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {}
