/*
 * Plain data holder for a lesson entry's ids, level ordering, texts, bookmark and float scores,
 * with no defaults or behaviour.
 */
package com.ralvivex.skesl.apps.grammar.model;

public class GLessonItem {

    public int quizid;

    public int bookmark;
    public int level;
    public int levelorder;
    public String cat;
    public String lessontext;
    public String title;
    public float mark;
    public float pointx, ftotal_point, fquiz1_point;
}
