/*
 * A unit as stored by ORMLite: a named group of lessons with an icon, a language and a map, plus
 * counters for total, learned and published lessons. The lessons themselves sit in one serialized
 * column. The class is Serializable too, so a whole unit can also be serialized as one object. The
 * counters are separate int columns set by callers, and nothing here keeps them in step with the
 * size of the lesson list.
 */
package com.telrotor.sociallanguage.vo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

public class UnitData implements Serializable {

	/**
	 * id is the ORMLite id; learning-map and publish units share it, so ids must differ across files.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String nameZh;
	@DatabaseField
	private String icon;
	@DatabaseField
	private String language;
	@DatabaseField
	private String mapId;
	/**
	 * 0 for a learning-map unit, 1 for a publish unit.
	 */
	@DatabaseField
	private int category;
	/**
	 * lessonNum is stored on its own and is not derived from lessons.size(), so code that replaces
	 * the list has to set it as well if the two are to agree.
	 */
	@DatabaseField
	private int lessonNum;
	@DatabaseField
	private int learnedNum;
	@DatabaseField
	private int publishedNum;
	/**
	 * Stored as one serialized column, so every lesson must be Serializable.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<AbstractLesson> lessons;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameZh() {
		return nameZh;
	}

	public void setNameZh(String nameZh) {
		this.nameZh = nameZh;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * mapId can be set but has no getter here, so this class writes it and reads it back only
	 * through ORMLite or queries on the column.
	 */
	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getLessonNum() {
		return lessonNum;
	}

	public void setLessonNum(int lessonNum) {
		this.lessonNum = lessonNum;
	}

	public int getLearnedNum() {
		return learnedNum;
	}

	public void setLearnedNum(int learnedNum) {
		this.learnedNum = learnedNum;
	}

	public int getPublishedNum() {
		return publishedNum;
	}

	public void setPublishedNum(int publishedNum) {
		this.publishedNum = publishedNum;
	}

	public ArrayList<AbstractLesson> getLessons() {
		return lessons;
	}

	public void setLessons(ArrayList<AbstractLesson> lessons) {
		this.lessons = lessons;
	}
}
