/*
 * Builds a randomly ordered list of vocabulary quizzes for a level from words loaded out of the
 * database. Section 1 draws ten definition-to-word and ten word-to-definition quizzes from the
 * level's own words. Other sections draw five of each type from the level's words and five of each
 * from its review words. Each quiz carries four other words chosen from the same word list.
 */
package com.ralvivex.skesl.apps.vocabulary.util;

import android.database.sqlite.SQLiteDatabase;

import com.ralvivex.skesl.apps.vocabulary.model.VLevel;
import com.ralvivex.skesl.apps.vocabulary.model.VQuiz;
import com.ralvivex.skesl.apps.vocabulary.model.VSimpleWord;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class QuizGenerator {

    public static final int DEFINITION_TO_WORD_COUNT = 5;
    public static final int WORD_TO_DEFINITION_COUNT = 5;

    public static List<VQuiz> generate(SQLiteDatabase db, VLevel level) {
        return generate(db, level, -1);
    }

    public static List<VQuiz> generate(SQLiteDatabase db, VLevel level, int excludeId) {
        List<VQuiz> list = new LinkedList<VQuiz>();

        if (level.section == 1) {
            generate(list,
                    VSimpleWord.loadList(db, level.section, level.level, excludeId),
                    DEFINITION_TO_WORD_COUNT * 2, WORD_TO_DEFINITION_COUNT * 2);
        } else {
            generate(list,
                    VSimpleWord.loadList(db, level.section, level.level, excludeId),
                    DEFINITION_TO_WORD_COUNT, WORD_TO_DEFINITION_COUNT);

            generate(list,
                    VSimpleWord.loadReviewList(db, level.section, level.level, excludeId),
                    DEFINITION_TO_WORD_COUNT, WORD_TO_DEFINITION_COUNT);
        }

        return list;
    }

    private static void generate(List<VQuiz> list, List<VSimpleWord> wordList,
                                 int definitionToWordCount, int wordToDefinitionCount) {

        Random rand = new Random();
        HashSet<String> bankedWords = new HashSet<String>(); // 한 번 퀴즈에서 나온 단어는 다시 나오지 않도록 저장

        // bankedWords lives only for this call, so a word quizzed from the level list may be
        // quizzed again from the review list.
        VSimpleWord quizWord = chooseRandom(rand, wordList, bankedWords);
        // Each quiz is inserted at a random index from 0 to the current size, so quizzes of both
        // types and both batches end up mixed. With three quizzes already present, the new one
        // lands at 0, 1, 2 or 3.
        list.add(list.size() == 0 ? 0 : rand.nextInt(list.size() + 1),
                generateQuiz(quizWord, wordList, VQuiz.Type.DEFINITION_TO_WORD));

        // The loop starts at 1 because the first definition-to-word quiz was added above.
        for (int i = 1; i < definitionToWordCount; i++) {
            quizWord = chooseRandom(rand, wordList, bankedWords);

            list.add(rand.nextInt(list.size() + 1),
                    generateQuiz(quizWord, wordList, VQuiz.Type.DEFINITION_TO_WORD));
        }

        for (int i = 0; i < wordToDefinitionCount; i++) {
            quizWord = chooseRandom(rand, wordList, bankedWords);

            list.add(rand.nextInt(list.size() + 1),
                    generateQuiz(quizWord, wordList, VQuiz.Type.WORD_TO_DEFINITION));
        }
    }

    /**
     * The quiz word's text and meaning are banked first, so none of the four answer words equals
     * it or shares its text or meaning, and the four also differ from each other.
     */
    private static VQuiz generateQuiz(VSimpleWord quizWord, List<VSimpleWord> wordList, VQuiz.Type type) {
        HashSet<String> bankedWords = new HashSet<String>();
        bankedWords.add(quizWord.wordText);
        bankedWords.add(quizWord.meaning);

        Random rand = new Random();
        LinkedList<VSimpleWord> answers = new LinkedList<VSimpleWord>();

        for (int i = 0; i < 4; i++) {
            answers.add(chooseRandom(rand, wordList, bankedWords));
        }

        return new VQuiz(type, quizWord, answers);
    }

    /**
     * Draws again until it finds a word whose text and meaning are both unbanked, then banks both.
     * The word list must hold enough such distinct entries, or the loop never ends; an empty list
     * makes nextInt throw.
     */
    private static VSimpleWord chooseRandom(Random rand, List<VSimpleWord> wordList, HashSet<String> bankedWords) {
        VSimpleWord word;
        do {
            word = wordList.get(rand.nextInt(wordList.size()));
        } while (bankedWords.contains(word.wordText) || bankedWords.contains(word.meaning));

        bankedWords.add(word.wordText);
        bankedWords.add(word.meaning);

        return word;
    }
}
