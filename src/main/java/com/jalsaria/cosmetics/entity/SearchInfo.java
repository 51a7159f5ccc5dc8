/*
 * Holds lists of SearchTeacherInfo and SearchTutorisInfo results; each starts as an empty
 * ArrayList, so the getters return non-null lists until a setter stores null.
 */
package com.jalsaria.cosmetics.entity;

import java.util.ArrayList;
import java.util.List;

public class SearchInfo {
	private List<SearchTeacherInfo> teacher=new ArrayList<SearchTeacherInfo>();
	private List<SearchTutorisInfo> course =new ArrayList<SearchTutorisInfo>();
	public List<SearchTeacherInfo> getTeacher() {
		return teacher;
	}
	public void setTeacher(List<SearchTeacherInfo> teacher) {
		this.teacher = teacher;
	}
	public List<SearchTutorisInfo> getCourse() {
		return course;
	}
	public void setCourse(List<SearchTutorisInfo> course) {
		this.course = course;
	}	
}
