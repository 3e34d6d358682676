/*
 * Plain value holder for one question set's progress within a product: attempt flag, correct,
 * incorrect and unattempted counts, sync flag and section. Every field is a String that starts
 * null, and nothing here converts or validates values, so callers must parse counts and compare
 * flags with equals.
 */
package com.evvorix.bankguide.vo;

public class QSetVO {

	private String qSetId;
	private String productId;
	/**
	 * The flags are stored as text, so two objects can hold different strings for the same state;
	 * comparison depends on the exact string each caller writes.
	 */
	private String isAttempted;
	private String correctCount;
	private String inCorrectCount;
	private String unattemptedCount;
	private String isSynced;
	private String section;
	
	
	
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	
	public String getUnattemptedCount() {
		return unattemptedCount;
	}
	public void setUnattemptedCount(String unattemptedCount) {
		this.unattemptedCount = unattemptedCount;
	}
	public String getqSetId() {
		return qSetId;
	}
	public void setqSetId(String qSetId) {
		this.qSetId = qSetId;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getIsAttempted() {
		return isAttempted;
	}
	public void setIsAttempted(String isAttempted) {
		this.isAttempted = isAttempted;
	}
	public String getCorrectCount() {
		return correctCount;
	}
	public void setCorrectCount(String correctCount) {
		this.correctCount = correctCount;
	}
	public String getInCorrectCount() {
		return inCorrectCount;
	}
	public void setInCorrectCount(String inCorrectCount) {
		this.inCorrectCount = inCorrectCount;
	}
	public String getIsSynced() {
		return isSynced;
	}
	public void setIsSynced(String isSynced) {
		this.isSynced = isSynced;
	}
}
