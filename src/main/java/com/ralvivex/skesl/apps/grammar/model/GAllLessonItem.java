/*
 * Plain data holder for one lesson entry: a category, a lesson number and a mark, defaulting to
 * empty strings and zero.
 */
package com.ralvivex.skesl.apps.grammar.model;

public class GAllLessonItem {

    public String cat="";
    public int lessonnum=0;
    public String mark="";
    public GAllLessonItem() {

    }
}
