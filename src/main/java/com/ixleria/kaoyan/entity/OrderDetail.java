/*
 * Maps one order's detail JSON to nested objects: the order itself, its products, its invoice and
 * its payment records. parseOrderDetail is the entry point; it runs Gson and then replaces missing
 * product and payment lists with empty ones. Only Record is Parcelable, and it writes and reads
 * its four strings in a fixed order.
 */
package com.ixleria.kaoyan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * One order's detail as the server sends it. Gson fills fields by their exact names, like Order.
 */
public class OrderDetail {

	private String orderNo;
	private String encrypt_orderNo;
	private String createTime;
	private String payTime;
	private String orderBeforePrice;
	private String tutorialPrice;
	private String promotePrice;
	private String orderPrice;
	private String source_desc;
	private List<OrderProduct> orderProducts;
	private ArrayList<Record> transaction_record;
	private Invoice invoice;

	/**
	 * Missing lists come back empty, so the detail screens can read their size.
	 */
	public static OrderDetail parseOrderDetail(String json) {
		// Gson sets private fields directly, so no setters are needed; keys absent from the JSON
		// leave fields null, or 0 for ints.
		OrderDetail detail = new Gson().fromJson(json, OrderDetail.class);
		// Only the two lists get defaults; invoice stays null when the JSON has none, so callers
		// must check it before use.
		if (detail.orderProducts == null) {
			detail.orderProducts = new ArrayList<OrderProduct>();
		}
		if (detail.transaction_record == null) {
			detail.transaction_record = new ArrayList<Record>();
		}
		return detail;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getEncrypt_orderNo() {
		return encrypt_orderNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getOrderBeforePrice() {
		return orderBeforePrice;
	}

	public String getTutorialPrice() {
		return tutorialPrice;
	}

	public String getPromotePrice() {
		return promotePrice;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public String getSource_desc() {
		return source_desc;
	}

	public List<OrderProduct> getOrderProducts() {
		return orderProducts;
	}

	public List<Record> getTransaction_record() {
		return transaction_record;
	}

	public Invoice getInvoice() {
		return invoice;
	}

	public static class OrderProduct {
		private String id;
		private String display_name;
		private String end_time;
		private String price;
		/**
		 * A numeric status code, paired with the server's own description text in
		 * order_product_status_desc.
		 */
		private int order_product_status;
		private String order_product_status_desc;

		public String getId() {
			return id;
		}

		public String getDisplay_name() {
			return display_name;
		}

		public String getEnd_time() {
			return end_time;
		}

		public String getPrice() {
			return price;
		}

		public int getOrder_product_status() {
			return order_product_status;
		}

		public String getOrder_product_status_desc() {
			return order_product_status_desc;
		}
	}

	public static class Invoice {
		private String title;
		private String content;
		private String statusDesc;
		private String realName;
		private String all_address;
		private String mobile;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getStatusDesc() {
			return statusDesc;
		}

		public String getRealName() {
			return realName;
		}

		public String getAll_address() {
			return all_address;
		}

		public String getMobile() {
			return mobile;
		}
	}

	/**
	 * One payment of the order. Parcelable, so the list can travel to PayInfoActivity.
	 */
	public static class Record implements Parcelable {
		/**
		 * All payment values, including the amount, are kept as strings exactly as received.
		 */
		private String trade_no;
		private String trade_time;
		private String trade_pay_way;
		private String trade_amount;

		public String getTrade_no() {
			return trade_no;
		}

		public String getTrade_time() {
			return trade_time;
		}

		public String getTrade_pay_way() {
			return trade_pay_way;
		}

		public String getTrade_amount() {
			return trade_amount;
		}

		@Override
		public int describeContents() {
			// No file descriptors are written, so the flags are 0.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This write order must match the read order in createFromParcel exactly; reordering
			// either side shifts values between fields.
			dest.writeString(trade_no);
			dest.writeString(trade_time);
			dest.writeString(trade_pay_way);
			dest.writeString(trade_amount);
		}

		/**
		 * Parcelable requires this to rebuild Records and Record arrays on the receiving side.
		 */
		public static final Creator<Record> CREATOR = new Creator<Record>() {
			@Override
			public Record createFromParcel(Parcel source) {
				// Uses the implicit no-argument constructor and fills the private fields directly,
				// which code nested in Record is allowed to do.
				Record record = new Record();
				record.trade_no = source.readString();
				record.trade_time = source.readString();
				record.trade_pay_way = source.readString();
				record.trade_amount = source.readString();
				return record;
			}

			@Override
			public Record[] newArray(int size) {
				return new Record[size];
			}
		};
	}
}
