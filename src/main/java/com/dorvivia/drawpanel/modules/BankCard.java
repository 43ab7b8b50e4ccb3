/*
 * Gson model of a bank card read from the BankName and CardNo keys. Equality and hashing use the
 * card number only.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

public class BankCard {
	@SerializedName("BankName")
	public String bankName;
	@SerializedName("CardNo")
	public String cardNo;
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BankCard bankCard = (BankCard) o;

		return cardNo != null ? cardNo.equals(bankCard.cardNo) : bankCard.cardNo == null;
	}

	@Override
	public int hashCode() {
		return cardNo != null ? cardNo.hashCode() : 0;
	}
	
	/**
	 * Gives two lines, bank name then card number, with a null shown as empty; a null name and
	 * card "1234" give "\n1234".
	 */
	@Override
	public String toString() {
		return (bankName == null ? "" : bankName) + "\n" + (cardNo == null ? "" : cardNo);
	}
}
