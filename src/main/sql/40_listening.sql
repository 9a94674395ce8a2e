-- listening: sections ld1..ld6, read with getString; row order = list position.
-- Number '1'..'3' have their audio in assets/audio, '30' is the last lesson (its audio is downloaded).
-- Options are 'letter' + one separator + text, split on '|'; ld4/ld6 letters are lower case.
CREATE TABLE ld1 (Number TEXT NOT NULL, Author TEXT, Sentence TEXT, Words TEXT, Image TEXT, Audio TEXT NOT NULL,
    point1 TEXT, point2 TEXT, point3 TEXT, Blanks TEXT);
INSERT INTO ld1 VALUES ('1', 'Tom', 'I like green apples.', 'like,green,apples', 'l1.png', 'ld1_1.mp3', '10', '5', '2', '1,2,3'),
    ('30', 'Ann', 'She reads a book every night.', 'reads,book,night', 'l30.png', 'ld1_30.mp3', '10', '5', '2', '1,3,5');
CREATE TABLE ld2 (Number TEXT NOT NULL, Title TEXT, Picture TEXT, Options TEXT, Answer TEXT, Image TEXT, Audio TEXT NOT NULL,
    point1 TEXT, point2 TEXT, point3 TEXT);
INSERT INTO ld2 VALUES ('1', 'Animals', 'p1.png', 'A.Cat|B.Dog|C.Lion|D.Bird', 'C', 'l1.png', 'ld2_1.mp3', '10', '5', '2'),
    ('30', 'Fruit', 'p30.png', 'A.Apple|B.Pear|C.Plum|D.Lemon', 'A', 'l30.png', 'ld2_30.mp3', '10', '5', '2');
CREATE TABLE ld3 (Number TEXT NOT NULL, Author TEXT, Sentence TEXT, Image TEXT, Audio TEXT NOT NULL,
    point1 TEXT, point2 TEXT, point3 TEXT);
INSERT INTO ld3 VALUES ('1', 'Tom', 'The cat sat on the mat.', 'l1.png', 'ld3_1.mp3', '10', '5', '2'),
    ('30', 'Ann', 'We go to school.', 'l30.png', 'ld3_30.mp3', '10', '5', '2');
CREATE TABLE ld4 (Number TEXT NOT NULL, Title TEXT, Sentence TEXT, Question TEXT, Options TEXT, Answer TEXT, Image TEXT,
    Audio TEXT NOT NULL, point1 TEXT, point2 TEXT, point3 TEXT);
INSERT INTO ld4 VALUES ('1', 'Morning', 'A: Where are you going?|B: I am going to school.', 'Where is B going?',
        'a.home|b.school|c.work|d.park', 'b', 'l1.png', 'ld4_1.mp3', '10', '5', '2'),
    ('30', 'Lunch', 'A: What do you want?|B: A sandwich, please.', 'What does B want?',
        'a.soup|b.salad|c.a sandwich|d.rice', 'c', 'l30.png', 'ld4_30.mp3', '10', '5', '2');
CREATE TABLE ld5 (Number TEXT NOT NULL, Title TEXT, Sentence TEXT, Image TEXT, Audio TEXT NOT NULL,
    point1 TEXT, point2 TEXT, point3 TEXT);
INSERT INTO ld5 VALUES ('1', 'Weather', 'It is sunny today.', 'l1.png', 'ld5_1.mp3', '10', '5', '2'),
    ('30', 'Time', 'I get up at seven.', 'l30.png', 'ld5_30.mp3', '10', '5', '2');
CREATE TABLE ld6 (Number TEXT NOT NULL, Title TEXT, Sentence TEXT, Question1 TEXT, Option1 TEXT, Question2 TEXT,
    Option2 TEXT, Question3 TEXT, Option3 TEXT, Answer TEXT, Image TEXT, Audio TEXT NOT NULL,
    point1 TEXT, point2 TEXT, point3 TEXT);
INSERT INTO ld6 VALUES ('1', 'A trip', 'Mary went to Paris by train. She stayed three days.',
        'Where did Mary go?', 'a.London|b.Paris|c.Rome|d.Berlin',
        'How did she travel?', 'a.by train|b.by car|c.by plane|d.by bus',
        'How long did she stay?', 'a.one day|b.two days|c.three days|d.a week', 'bac', 'l1.png', 'ld6_1.mp3', '30', '20', '10'),
    ('30', 'A party', 'Tom had a party on Friday. Ten friends came.',
        'Who had a party?', 'a.Tom|b.Ann|c.Mary|d.Bob',
        'When was it?', 'a.Monday|b.Sunday|c.Friday|d.Tuesday',
        'How many friends came?', 'a.five|b.ten|c.two|d.none', 'acb', 'l30.png', 'ld6_30.mp3', '30', '20', '10');
