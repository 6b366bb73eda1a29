/*
 * Document kinds, each with a fixed numeric id from getId; TransferDetailHeader's default
 * DocumentType of 51 matches SEND_MONEY.
 */
package md.qsystems.android.fointeraction.domain;

public enum DocumentType {
	SEND_MONEY(51),
	PAYOUT_MONEY(92),
	EDIT_TRANSFER(95),
	REFUND_MONEY(96),
	
	INVOICE(120),//SEND PAYMENT REQUEST/INVOICE TYPE
	
	FIND_AGENT(106),
	
	IMAGE(347),
	
	CRIMINAL_RECORD(394);
	
	private static DocumentType[] documentTypeList = DocumentType.values();
	private int id;
	
	DocumentType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
}
