/*
 * Signs text with SHA1withRSA using a Base64 PKCS8 private key and returns the signature
 * Base64-encoded on a single line.
 */
package net.ixleria.lib.pay.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import net.ixleria.lib.pay.core.LogUtil;

/**
 * RSA 签名：SHA1withRSA，私钥为 Base64 编码的 PKCS8
 */
public class Rsa {

	private static final String TAG = "Rsa";

	/**
	 * 返回 Base64 编码的签名；私钥不可用时返回空串（订单无有效签名，支付宝会拒绝）
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			// The content is signed as UTF-8 bytes, so the side that verifies the signature must
			// encode the text the same way.
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps line breaks out of the signature, so it fits inside a single parameter
			// value.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e(TAG, "sign failed: " + e);
			return "";
		}
	}
}
