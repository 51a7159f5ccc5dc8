/*
 * Pairs one SearchTutorisInfo with one SearchTeacherInfo as a plain holder; both start null and
 * the accessors do no checks.
 */
package com.jalsaria.cosmetics.entity;

public class Search {
	private SearchTutorisInfo course;
	private SearchTeacherInfo teacher;
	
	public SearchTeacherInfo getTeacher() {
		return teacher;
	}
	public void setTeacher(SearchTeacherInfo teacher) {
		this.teacher = teacher;
	}
	public SearchTutorisInfo getCourse() {
		return course;
	}
	public void setCourse(SearchTutorisInfo course) {
		this.course = course;
	}
}
