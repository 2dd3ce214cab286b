/*
 * Payment types, each with a numeric code and a display description.
 */
package net.ixleria.lib.pay.core;

/**
 * 支付类型
 */
@SuppressWarnings("unused")
public enum PayTypeEnum {

	WX_PAY(1, "微信"), ALI_PAY(2, "支付宝"), UM_PAY(3, "银联");

	private int value;

	private String description;

	private PayTypeEnum(int value, String description) {
		this.value = value;
		this.description = description;
	}

	public int value() {
		return value;
	}

	public String description() {
		return description;
	}

	/**
	 * Scans the constants in turn for the given code; an unknown code such as 0 returns null
	 * instead of throwing.
	 */
	public static PayTypeEnum valueOf(int value) {
		PayTypeEnum result = null;
		PayTypeEnum[] values = values();
		for (PayTypeEnum pte : values) {
			if (pte.value() == value) {
				result = pte;
				break;
			}
		}

		return result;
	}
}
