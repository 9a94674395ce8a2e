/*
 * Plain data holder for one quiz of a lesson, made of two parts that each carry a type,
 * instruction, quiz text, choices, answer and mark; strings default to empty and numbers to zero.
 */
package com.ralvivex.skesl.apps.grammar.model;

public class GQuizItem {

    public int lessonid=0;
    public int quiznumber=0;
    public int quiztype1=0;
    public String instruction1="";
    public String quiz1="";
    public String choice1="";
    public String answer1="";
    public int quiztype2=0;
    public String instruction2="";
    public String quiz2="";
    public String choice2="";
    public String answer2="";
    public float mark1=0;
    public float mark2=0;

    public GQuizItem() {
    }
}
