-- grammar: read by column position (SELECT *), keep the column order.
CREATE TABLE glevel (level INTEGER, category TEXT, completed INTEGER, total INTEGER);
CREATE TABLE glesson (level INTEGER, levelorder INTEGER, quizid INTEGER, pointx REAL, cat TEXT, title TEXT,
    lessontext TEXT, mark REAL, bookmark INTEGER, total_point REAL, quiz1_point REAL);
CREATE TABLE galllesson (cat TEXT, lessonnum INTEGER, mark TEXT);
CREATE TABLE gquiz (lessonid INTEGER, number INTEGER, quiztype1 INTEGER, instruction1 TEXT, quiz1 TEXT, choice1 TEXT,
    answer1 TEXT, quiztype2 INTEGER, instruction2 TEXT, quiz2 TEXT, choice2 TEXT, answer2 TEXT, mark1 REAL, mark2 REAL);

INSERT INTO glevel VALUES (1, 'Nouns', 0, 0), (2, 'Verbs', 0, 0);
INSERT INTO glesson VALUES
(1, 1, 1, 2.0, 'Nouns', 'Plural nouns', '<p>Most nouns add <b>-s</b> in the plural.</p><ul><li>book - books</li><li>cat - cats</li></ul>', 0, 0, 0, 0),
(1, 2, 2, 1.0, 'Nouns', 'Countable nouns', '<p>Countable nouns take <b>a</b> or <b>an</b>.</p><ul><li>an apple</li></ul>', 0, 1, 0, 0),
(2, 3, 3, 1.0, 'Verbs', 'The verb to be', '<p>I am, you are, she is.</p><ul><li>She is happy.</li></ul>', 0, 0, 0, 0);
INSERT INTO galllesson VALUES ('Nouns', 2, 'nouns'), ('Verbs', 1, 'verbs');
INSERT INTO gquiz VALUES
(1, 1, 1, 'Choose the right answer.', 'Which is right?', 'two books<br />two book<br />two bookes', 'a',
    3, 'Put the word into the sentence.', 'She is happy.', 'not,very', 'is not', 0, 0),
(1, 2, 2, '', 'Two __________ and three __________ are here.', 'cats,cat,dogs', 'cats,dogs',
    4, '', 'The children plays.<br />The children play.', '', 'b', 0, 0),
(1, 3, 5, '', 'The _ are on the _.', '', 'books,table', 0, '', '', '', '', 0, 0),
(2, 1, 1, 'Choose the right answer.', 'Which is right?', 'an apple<br />a apple', 'a', 1, 'Choose the right answer.', 'Which is right?', 'a egg<br />an egg', 'b', 0, 0),
(3, 1, 1, 'Choose the right answer.', 'She ___ happy.', 'is<br />are<br />am', 'a', 1, 'Choose the right answer.', 'They ___ happy.', 'is<br />are', 'b', 0, 0);
