/*
 * Holds one vocabulary row, with every field as text and no checks in the setters.
 */
package com.evvorix.bankguide.vo;

/**
 * One row of the wordlist table. status is "M" (mastered) or "U" (unmastered).
 */
public class WordVO {

	/**
	 * The row id is text even when the table stores a number.
	 */
	private String id;
	private String word;
	private String partOfSpeech;
	private String meaning;
	private String synonym;
	/**
	 * Only "M" and "U" are meaningful; other values are stored unchanged.
	 */
	private String status;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getPartOfSpeech() {
		return partOfSpeech;
	}
	public void setPartOfSpeech(String partOfSpeech) {
		this.partOfSpeech = partOfSpeech;
	}
	public String getMeaning() {
		return meaning;
	}
	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}
	public String getSynonym() {
		return synonym;
	}
	public void setSynonym(String synonym) {
		this.synonym = synonym;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
