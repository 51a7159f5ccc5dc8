/*
 * Flattens search results into one list for a single adapter. Teachers come before courses, and
 * each item is wrapped in its own Search holder.
 */
package com.jalsaria.cosmetics.util;

import com.jalsaria.cosmetics.entity.Search;
import com.jalsaria.cosmetics.entity.SearchInfo;
import com.jalsaria.cosmetics.entity.SearchTeacherInfo;
import com.jalsaria.cosmetics.entity.SearchTutorisInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchResultBuilder {

	/**
	 * 先老师后教程，每种的第一项 first=1（显示分组标题），最后一个老师 last=1（显示“更多”）
	 */
	public static List<Search> buildSearchResults(SearchInfo info) {
		// Both lists must be non-null; an empty list simply adds nothing.
		List<Search> results = new ArrayList<Search>();
		List<SearchTeacherInfo> teachers = info.getTeacher();
		for (int i = 0; i < teachers.size(); i++) {
			SearchTeacherInfo teacher = teachers.get(i);
			teacher.setFirst(i == 0 ? 1 : 0);
			// A single teacher is both first and last. Courses never have last set by this method.
			teacher.setLast(i == teachers.size() - 1 ? 1 : 0);
			Search search = new Search();
			search.setTeacher(teacher);
			results.add(search);
		}
		List<SearchTutorisInfo> courses = info.getCourse();
		for (int i = 0; i < courses.size(); i++) {
			SearchTutorisInfo course = courses.get(i);
			course.setFirst(i == 0 ? 1 : 0);
			Search search = new Search();
			search.setCourse(course);
			results.add(search);
		}
		return results;
	}
}
