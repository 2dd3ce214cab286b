/*
 * Builds the sign that goes with each request and turns a parameter map into an afinal AjaxParams
 * form. getSign signs with the key from UrlHelper; sign takes the key as an argument.
 */
package com.ixleria.kaoyan.utils;

import net.tsz.afinal.http.AjaxParams;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数：签名和表单。
 * 签名规则（服务器按同一规则校验）：除 sign 外的参数按名字升序排列，拼成 "k1=v1&k2=v2..."（空值记为 ""），
 * 末尾接上 "&key=" + 密钥，取 UTF-8 字节的 MD5，32 位小写十六进制。
 */
public class BuildBaseParams {

	public static String getSign(Map<String, String> params) {
		return sign(params, UrlHelper.getInstance().getSecurityKey());
	}

	public static String sign(Map<String, String> params, String securityKey) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap sorts by key, so the order the caller put entries in does not matter.
		// Example: {b=2, a=1, sign=x} becomes "a=1&b=2&key=" followed by the key.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if ("sign".equals(e.getKey())) {
				continue;
			}
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
		}
		sb.append("key=").append(securityKey);
		try {
			// MessageDigest and getBytes both throw checked exceptions. They are wrapped below, so
			// callers need no try block.
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes each byte unsigned before formatting, so byte -1 gives
				// "ff" and byte 5 gives "05", and every digest is 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copies every entry as it is, sign included. The sign must already be in params when this is
	 * called.
	 */
	public static AjaxParams getAjaxParams(Map<String, String> params) {
		AjaxParams ajaxParams = new AjaxParams();
		for (Map.Entry<String, String> e : params.entrySet()) {
			ajaxParams.put(e.getKey(), e.getValue());
		}
		return ajaxParams;
	}
}
