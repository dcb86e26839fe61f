/*
 * Four int results of a quiz, all starting at 0.
 */
package com.telrotor.sociallanguage.vo;

public class QuizAward {

	public int score = 0;
	public int historyHighest = 0;
	public int quizAward = 0;
	public int bonusAward = 0;
}
