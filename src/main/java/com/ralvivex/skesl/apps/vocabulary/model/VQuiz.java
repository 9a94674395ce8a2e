/*
 * Builds one five-choice question from a word. The question is the word's meaning or its text,
 * depending on the type. The answer goes into a random slot, and the wrong choices fill the other
 * slots in list order.
 */
package com.ralvivex.skesl.apps.vocabulary.model;

import java.util.List;
import java.util.Random;

public class VQuiz {

	public int rank;
	public Type type;
	public String question;
	public int correctChoiceIndex;
	public String[] choiceList; 

	public static enum Type {
		DEFINITION_TO_WORD,
		WORD_TO_DEFINITION;
	}
	
	public static final int CHOICE_COUNT = 5;
	
	public VQuiz(Type type, VSimpleWord correctChoice, List<VSimpleWord> wrongChoiceList) {
		Random rn = new Random();
		
		this.rank = correctChoice.rank;
		this.type = type;
		this.question = (type == Type.DEFINITION_TO_WORD) ?
						correctChoice.meaning :
						correctChoice.wordText;

		this.correctChoiceIndex = rn.nextInt(CHOICE_COUNT);
		this.choiceList = new String[CHOICE_COUNT];

		this.choiceList[correctChoiceIndex] = (type == Type.DEFINITION_TO_WORD) ?
				correctChoice.wordText :
				correctChoice.meaning;
		
		// j skips the correct index, so with correct index 2 four wrong choices land in slots 0,
		// 1, 3 and 4; more than four overrun the array and fewer leave null slots.
		int i = 0, j = 0;
		while (i < wrongChoiceList.size()) {
			if (j == correctChoiceIndex) j++;
			VSimpleWord wrongChoice = wrongChoiceList.get(i);
			this.choiceList[j] = (type == Type.DEFINITION_TO_WORD) ?
					wrongChoice.wordText :
					wrongChoice.meaning;
			i++; j++;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Write question and all choices, marking the correct one
		sb.append("[").append(rank).append("] ");
		sb.append("(").append(type).append(") ");
		sb.append("Q: ").append("\"").append(question).append("\" ");
		sb.append("A: ");
		for (int i = 0; i < choiceList.length; i++) {
			sb.append("(");
			if (i == correctChoiceIndex) {
				sb.append("v");						
			} else {
				sb.append(" ");								
			}
			sb.append(") ");
			sb.append("\"").append(choiceList[i]).append("\" ");
		}

		return sb.toString();
	}
}
