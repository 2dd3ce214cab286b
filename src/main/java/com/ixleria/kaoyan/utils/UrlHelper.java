/*
 * Lazy singleton holding the app id, the signing key and the API domain, read once from string
 * resources through MyApp's context.
 */
package com.ixleria.kaoyan.utils;

import com.ixleria.kaoyan.MyApp;
import com.ixleria.kaoyan.R;

/**
 * 服务器配置：应用 id、签名密钥和接口域名，取自随应用发布的设置（res/values/settings.xml）。
 * 域名以 "/" 结尾，接口路径直接拼在后面。
 */
public class UrlHelper {
	private static UrlHelper instance;
	private final String appId;
	private final String securityKey;
	private final String apiDomainUrl;

	private UrlHelper() {
		appId = MyApp.getAppContext().getString(R.string.app_id);
		securityKey = MyApp.getAppContext().getString(R.string.security_key);
		apiDomainUrl = MyApp.getAppContext().getString(R.string.api_domain_url);
	}

	/**
	 * Synchronized, so callers on several threads still get a single instance. The first call
	 * needs MyApp's context to be ready.
	 */
	public static synchronized UrlHelper getInstance() {
		if (instance == null) {
			instance = new UrlHelper();
		}
		return instance;
	}

	public String getAppId() {
		return appId;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public String getApiDomainUrl() {
		return apiDomainUrl;
	}
}
