/*
 * Handles WeChat share callbacks by deferring intent handling to the Frontia share activity.
 */
package com.valdelin.wxapi;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity{
    @Override
    protected boolean handleIntent() {
        return super.handleIntent();
    }
}
