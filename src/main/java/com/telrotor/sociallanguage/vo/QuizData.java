/*
 * Serializable holder for one quiz item: a sentence with its pinyin and audio, one right option
 * and a list of wrong options, plus the unit and language they belong to.
 */
package com.telrotor.sociallanguage.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuizData implements Serializable {

	private String quizId;
	private String unitId;
	private String unitName;
	private String language;
	private String optionRight;
	private ArrayList<String> optionWrong;
	private String quizSentence;
	private String quizPinyin;
	private String audio;

	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getOptionRight() {
		return optionRight;
	}

	public void setOptionRight(String optionRight) {
		this.optionRight = optionRight;
	}

	/**
	 * Returns the stored list itself, not a copy, so shuffling or editing the result changes this
	 * object. It is null until set.
	 */
	public List<String> getOptionWrong() {
		return optionWrong;
	}

	/**
	 * Takes ArrayList rather than List, so the field always holds a list class that is
	 * Serializable.
	 */
	public void setOptionWrong(ArrayList<String> optionWrong) {
		this.optionWrong = optionWrong;
	}

	public String getQuizSentence() {
		return quizSentence;
	}

	public void setQuizSentence(String quizSentence) {
		this.quizSentence = quizSentence;
	}

	public String getQuizPinyin() {
		return quizPinyin;
	}

	public void setQuizPinyin(String quizPinyin) {
		this.quizPinyin = quizPinyin;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
}
