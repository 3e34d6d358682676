package com.evvorix.bankguide.vo;

/**
 * The answer given to one question of a test: its number, the correct and selected options
 * ("1".."5") and the seconds spent on it.
 */
public class QuestionResponse {

	private int questionNumber;
	private String correctOption;
	private String selectedOption;
	private String timeTaken;

	public void setQuestionNumber(int questionNumber) {
		this.questionNumber = questionNumber;
	}
	public String getCorrectOption() {
		return correctOption;
	}
	public void setCorrectOption(String correctOption) {
		this.correctOption = correctOption;
	}
	public String getSelectedOption() {
		return selectedOption;
	}
	public void setSelectedOption(String selectedOption) {
		this.selectedOption = selectedOption;
	}
	public void setTimeTaken(String timeTaken) {
		this.timeTaken = timeTaken;
	}
}
