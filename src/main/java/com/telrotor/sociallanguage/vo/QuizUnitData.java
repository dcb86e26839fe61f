/*
 * ORMLite row keyed by unitId, holding a unit's highest quiz score and its quiz list. The quiz
 * list is stored as one serialized column, so writing it needs every QuizData element to be
 * Serializable.
 */
package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

public class QuizUnitData {

	/**
	 * Primary key; one row per unit id.
	 */
	@DatabaseField(id = true)
	private String unitId;
	@DatabaseField
	private int highestScore;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<QuizData> quiz;
	
	public String getUnitId() {
		return unitId;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	public int getHighestScore() {
		return highestScore;
	}
	public void setHighestScore(int highestScore) {
		this.highestScore = highestScore;
	}
	public ArrayList<QuizData> getQuiz() {
		return quiz;
	}
	public void setQuiz(ArrayList<QuizData> quiz) {
		this.quiz = quiz;
	}
	
	
}
