/*
 * Gson model of a bank read from the BankId and BankName keys, whose string form is just the name.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

public class Bank {
	@SerializedName("BankId")
	public String bankId;
	@SerializedName("BankName")
	public String bankName;
	@Override
	public String toString() {
		return bankName;
	}
}
