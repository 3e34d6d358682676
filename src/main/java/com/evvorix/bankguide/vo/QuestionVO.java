/*
 * Carries one question row between storage and the test screens. Options, answers, the bookmark
 * flag and times are all kept as text, so callers compare them as strings, for example
 * optionMarked with correctOption.
 */
package com.evvorix.bankguide.vo;

/**
 * One question of a question set as stored in the questions table. The correct and the marked
 * option are "1".."5" as text; a question not answered yet is marked "N".
 */
public class QuestionVO {

	private String questionId;
	/**
	 * Id of the question set the question belongs to.
	 */
	private String qSetId;
	private String instruction;
	private String description;
	/**
	 * option1 to option5 are the texts that the values "1" to "5" in correctOption and
	 * optionMarked refer to.
	 */
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	private String option5;
	/**
	 * Compared as a string with optionMarked, so "3" and " 3" do not count as equal.
	 */
	private String correctOption;
	private String solution;
	/**
	 * The bookmark flag is kept as text and not as a boolean; its values are whatever the table
	 * stores.
	 */
	private String isBookmarked;
	/**
	 * Holds "N" until an option is chosen, and then the chosen option's number as text.
	 */
	private String optionMarked;
	/**
	 * Time spent on the question, kept as text like the other fields.
	 */
	private String timeTaken;

	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public String getqSetId() {
		return qSetId;
	}
	public void setqSetId(String qSetId) {
		this.qSetId = qSetId;
	}
	public String getInstruction() {
		return instruction;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getOption1() {
		return option1;
	}
	public void setOption1(String option1) {
		this.option1 = option1;
	}
	public String getOption2() {
		return option2;
	}
	public void setOption2(String option2) {
		this.option2 = option2;
	}
	public String getOption3() {
		return option3;
	}
	public void setOption3(String option3) {
		this.option3 = option3;
	}
	public String getOption4() {
		return option4;
	}
	public void setOption4(String option4) {
		this.option4 = option4;
	}
	public String getOption5() {
		return option5;
	}
	public void setOption5(String option5) {
		this.option5 = option5;
	}
	public String getCorrectOption() {
		return correctOption;
	}
	public void setCorrectOption(String correctOption) {
		this.correctOption = correctOption;
	}
	public String getSolution() {
		return solution;
	}
	public void setSolution(String solution) {
		this.solution = solution;
	}
	public String getIsBookmarked() {
		return isBookmarked;
	}
	public void setIsBookmarked(String isBookmarked) {
		this.isBookmarked = isBookmarked;
	}
	public String getOptionMarked() {
		return optionMarked;
	}
	public void setOptionMarked(String optionMarked) {
		this.optionMarked = optionMarked;
	}
	public String getTimeTaken() {
		return timeTaken;
	}
	public void setTimeTaken(String timeTaken) {
		this.timeTaken = timeTaken;
	}
}
