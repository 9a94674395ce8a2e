-- Conversation lessons. No ranges: <= 220 Regular, 221-500 Beginner, > 500 Business.
-- Category order (GROUP BY Category ORDER BY No) matches CLessonManager's category images.
CREATE TABLE CLessons (No INTEGER PRIMARY KEY, Category TEXT, SubCategory TEXT, Title TEXT,
    ChannelA TEXT, ChannelB TEXT, ChannelAll TEXT);
INSERT INTO CLessons VALUES (1, 'Greetings', 'Meeting People', 'Saying hello', 'c1_a.mp3', 'c1_b.mp3', 'c1_all.mp3');
INSERT INTO CLessons VALUES (2, 'Greetings', 'Saying Goodbye', 'See you later', 'c2_a.mp3', 'c2_b.mp3', 'c2_all.mp3');
INSERT INTO CLessons VALUES (3, 'Shopping', 'At the Store', 'Buying shoes', 'c3_a.mp3', 'c3_b.mp3', 'c3_all.mp3');
INSERT INTO CLessons VALUES (221, 'Introductions', 'Names', 'What is your name?', 'c221_a.mp3', 'c221_b.mp3', 'c221_all.mp3');
INSERT INTO CLessons VALUES (222, 'Daily Life', 'Morning', 'Good morning', 'c222_a.mp3', 'c222_b.mp3', 'c222_all.mp3');
INSERT INTO CLessons VALUES (501, 'Meetings', 'Scheduling', 'Setting a time', 'c501_a.mp3', 'c501_b.mp3', 'c501_all.mp3');
INSERT INTO CLessons VALUES (502, 'Phone Calls', 'Messages', 'Taking a message', 'c502_a.mp3', 'c502_b.mp3', 'c502_all.mp3');

CREATE TABLE CQuizZ (No INTEGER PRIMARY KEY, Question TEXT, Answer TEXT);
INSERT INTO CQuizZ VALUES (1, 'What do you say when you meet someone?', 'Hello');
