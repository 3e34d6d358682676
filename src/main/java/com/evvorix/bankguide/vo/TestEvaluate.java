/*
 * Holds a test's per-question responses alongside its correct and incorrect totals; callers set
 * the totals, nothing here derives them from the list, so the two can disagree.
 */
package com.evvorix.bankguide.vo;

import java.util.LinkedList;
import java.util.List;

public class TestEvaluate {
	/**
	 * Starts as an empty list, so getQuestionResponse returns null only after
	 * setQuestionResponse(null); the setter keeps the caller's list itself.
	 */
	private List<QuestionResponse> questionResponse = new LinkedList<QuestionResponse>();
	private int noOfCorrectAnswers;
	private int noOfIncorrectAnswers;

	public List<QuestionResponse> getQuestionResponse() {
		return questionResponse;
	}
	public void setQuestionResponse(List<QuestionResponse> questionResponse) {
		this.questionResponse = questionResponse;
	}
	public int getNoOfCorrectAnswers() {
		return noOfCorrectAnswers;
	}
	public void setNoOfCorrectAnswers(int noOfCorrectAnswers) {
		this.noOfCorrectAnswers = noOfCorrectAnswers;
	}
	public int getNoOfIncorrectAnswers() {
		return noOfIncorrectAnswers;
	}
	public void setNoOfIncorrectAnswers(int noOfIncorrectAnswers) {
		this.noOfIncorrectAnswers = noOfIncorrectAnswers;
	}
	
}
