/*
 * Lesson summary that inherits Serializable through AbstractLesson. It holds id, icon, names,
 * sentence count, learned sentence ids, a learn id and a price, with plain accessors. Because it
 * is serializable, the runtime type of sentenceLearned must also be serializable whenever an
 * instance is serialized.
 */
package com.telrotor.sociallanguage.vo;

import java.util.List;

public class StandardLessonIntro extends AbstractLesson{

	private String id;
	private String icon;
	private String name;
	private String nameZh;
	/**
	 * Kept separately from sentenceLearned; nothing here ties the two together.
	 */
	private int sentenceNum;
	private List<String> sentenceLearned;
	private String learnId;
	private int price;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSentenceNum() {
		return sentenceNum;
	}
	public void setSentenceNum(int sentenceNum) {
		this.sentenceNum = sentenceNum;
	}
	public List<String> getSentenceLearned() {
		return sentenceLearned;
	}
	public void setSentenceLearned(List<String> sentenceLearned) {
		this.sentenceLearned = sentenceLearned;
	}	
	public String getLearnId() {
		return learnId;
	}
	public void setLearnId(String learnId) {
		this.learnId = learnId;
	}
	
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getNameZh() {
		return nameZh;
	}
	public void setNameZh(String nameZh) {
		this.nameZh = nameZh;
	}
}
