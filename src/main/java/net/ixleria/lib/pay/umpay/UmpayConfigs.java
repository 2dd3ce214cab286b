/*
 * UM_PAY configuration that holds a mode code and a merchant server value; mode defaults to the
 * release code.
 */
package net.ixleria.lib.pay.umpay;

import net.ixleria.lib.pay.core.AbsConfig;
import net.ixleria.lib.pay.core.PayTypeEnum;

@SuppressWarnings("unused")
public class UmpayConfigs extends AbsConfig {
	public static final String MODE_TEST = "01";
	public static final String MODE_RELEASE = "00";

	/**
	 * The mode stays MODE_RELEASE until setMode changes it, and setMode does not check the new
	 * value against the two constants.
	 */
	private String mode = MODE_RELEASE;
	private String merchantServer;

	public UmpayConfigs() {
		super(PayTypeEnum.UM_PAY);
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMerchantServer() {
		return merchantServer;
	}

	public void setMerchantServer(String merchantServer) {
		this.merchantServer = merchantServer;
	}

	@Override
	public String toString() {
		return "UmpayConfigs{" + "mode='" + mode + '\''
				+ ", merchantServer='" + merchantServer + '\'' + '}';
	}
}
