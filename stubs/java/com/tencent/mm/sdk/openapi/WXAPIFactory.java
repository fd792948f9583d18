/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi). WeChat counts as installed when
 * the package manager knows its package; its API level is that package's version code. Requests
 * sent while it is installed are kept in SENT, as the WeChat app would receive them.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			private PackageInfo wechat() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (Exception e) {
					return null;
				}
			}

			public boolean registerApp(String id) {
				registered = id;
				return wechat() != null;
			}

			public boolean isWXAppInstalled() {
				return wechat() != null;
			}

			public boolean isWXAppSupportAPI() {
				return getWXAppSupportAPI() > 0;
			}

			public int getWXAppSupportAPI() {
				PackageInfo info = wechat();
				return info == null ? 0 : info.versionCode;
			}

			public boolean sendReq(BaseReq req) {
				if (registered == null || wechat() == null) {
					return false;
				}
				SENT.add(req);
				return true;
			}
		};
	}
}
