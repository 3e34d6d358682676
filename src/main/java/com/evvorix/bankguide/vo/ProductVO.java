/*
 * Holds the columns of one product row; the setters store values as given, with no checks, and
 * every field stays null until it is set.
 */
package com.evvorix.bankguide.vo;

/**
 * A purchased product as kept in the products table.
 */
public class ProductVO {

	/**
	 * The product key is kept as text; nothing here parses or checks it.
	 */
	private String productId;
	private String productTitle;
	private String description;
	private String difficulty;

	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductTitle() {
		return productTitle;
	}
	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}
}
