-- Beginner study sessions and quizzes. Study rows: the VocabListen10/11 and Exercise10/11 columns hold
-- session 1's words, VocabListen20/21 and Exercise20 session 2's; each exercise part needs exactly 4 rows.
-- File names are lowercase (downloads are stored under the lower-cased name).
CREATE TABLE bstudy (
    Number INTEGER,
    `Order` INTEGER,
    VocabListen10_Image TEXT,
    VocabListen10_Text TEXT,
    VocabListen10_Audio TEXT,
    VocabListen11_Image TEXT,
    VocabListen11_Text TEXT,
    VocabListen11_Audio TEXT,
    VocabListen20_Image TEXT,
    VocabListen20_Text TEXT,
    VocabListen20_Audio TEXT,
    VocabListen21_Image TEXT,
    VocabListen21_Text TEXT,
    VocabListen21_Audio TEXT,
    Exercise10_Image TEXT,
    Exercise10_Word TEXT,
    Exercise10_Audio TEXT,
    Exercise11_Image TEXT,
    Exercise11_Word TEXT,
    Exercise11_Audio TEXT,
    Exercise20_Image TEXT,
    Exercise20_Word TEXT,
    Exercise20_Audio TEXT
);
CREATE TABLE bquiz (
    Number INTEGER,
    `Order` INTEGER,
    Quiz1 TEXT,
    Quiz1_Answers TEXT,
    Quiz2 TEXT,
    Quiz2_Answers TEXT
);
INSERT INTO bstudy VALUES
    (1, 1, 'b_hello.png', 'Hello', 'b_hello.mp3', 'b_hello.png', 'Hello!', 'b_hello.mp3', 'b_boy.png', 'Boy', 'b_boy.mp3', 'b_boy.png', 'Boy!', 'b_boy.mp3', 'b_hello.png', 'hello', 'b_hello.mp3', 'b_no.png', 'no', 'b_no.mp3', 'b_boy.png', 'boy', 'b_boy.mp3'),
    (1, 2, 'b_bye.png', 'Bye', 'b_bye.mp3', 'b_bye.png', 'Bye!', 'b_bye.mp3', 'b_girl.png', 'Girl', 'b_girl.mp3', 'b_girl.png', 'Girl!', 'b_girl.mp3', 'b_bye.png', 'bye', 'b_bye.mp3', 'b_yes.png', 'yes', 'b_yes.mp3', 'b_girl.png', 'girl', 'b_girl.mp3'),
    (1, 3, 'b_yes.png', 'Yes', 'b_yes.mp3', 'b_yes.png', 'Yes!', 'b_yes.mp3', 'b_man.png', 'Man', 'b_man.mp3', 'b_man.png', 'Man!', 'b_man.mp3', 'b_yes.png', 'yes', 'b_yes.mp3', 'b_bye.png', 'bye', 'b_bye.mp3', 'b_man.png', 'man', 'b_man.mp3'),
    (1, 4, 'b_no.png', 'No', 'b_no.mp3', 'b_no.png', 'No!', 'b_no.mp3', 'b_woman.png', 'Woman', 'b_woman.mp3', 'b_woman.png', 'Woman!', 'b_woman.mp3', 'b_no.png', 'no', 'b_no.mp3', 'b_hello.png', 'hello', 'b_hello.mp3', 'b_woman.png', 'woman', 'b_woman.mp3'),
    (2, 1, 'b_mother.png', 'Mother', 'b_mother.mp3', 'b_mother.png', 'Mother!', 'b_mother.mp3', 'b_baby.png', 'Baby', 'b_baby.mp3', 'b_baby.png', 'Baby!', 'b_baby.mp3', 'b_mother.png', 'mother', 'b_mother.mp3', 'b_brother.png', 'brother', 'b_brother.mp3', 'b_baby.png', 'baby', 'b_baby.mp3'),
    (2, 2, 'b_father.png', 'Father', 'b_father.mp3', 'b_father.png', 'Father!', 'b_father.mp3', 'b_grandma.png', 'Grandma', 'b_grandma.mp3', 'b_grandma.png', 'Grandma!', 'b_grandma.mp3', 'b_father.png', 'father', 'b_father.mp3', 'b_sister.png', 'sister', 'b_sister.mp3', 'b_grandma.png', 'grandma', 'b_grandma.mp3'),
    (2, 3, 'b_sister.png', 'Sister', 'b_sister.mp3', 'b_sister.png', 'Sister!', 'b_sister.mp3', 'b_grandpa.png', 'Grandpa', 'b_grandpa.mp3', 'b_grandpa.png', 'Grandpa!', 'b_grandpa.mp3', 'b_sister.png', 'sister', 'b_sister.mp3', 'b_father.png', 'father', 'b_father.mp3', 'b_grandpa.png', 'grandpa', 'b_grandpa.mp3'),
    (2, 4, 'b_brother.png', 'Brother', 'b_brother.mp3', 'b_brother.png', 'Brother!', 'b_brother.mp3', 'b_family.png', 'Family', 'b_family.mp3', 'b_family.png', 'Family!', 'b_family.mp3', 'b_brother.png', 'brother', 'b_brother.mp3', 'b_mother.png', 'mother', 'b_mother.mp3', 'b_family.png', 'family', 'b_family.mp3'),
    (3, 1, 'b_red.png', 'Red', 'b_red.mp3', 'b_red.png', 'Red!', 'b_red.mp3', 'b_black.png', 'Black', 'b_black.mp3', 'b_black.png', 'Black!', 'b_black.mp3', 'b_red.png', 'red', 'b_red.mp3', 'b_yellow.png', 'yellow', 'b_yellow.mp3', 'b_black.png', 'black', 'b_black.mp3'),
    (3, 2, 'b_blue.png', 'Blue', 'b_blue.mp3', 'b_blue.png', 'Blue!', 'b_blue.mp3', 'b_white.png', 'White', 'b_white.mp3', 'b_white.png', 'White!', 'b_white.mp3', 'b_blue.png', 'blue', 'b_blue.mp3', 'b_green.png', 'green', 'b_green.mp3', 'b_white.png', 'white', 'b_white.mp3'),
    (3, 3, 'b_green.png', 'Green', 'b_green.mp3', 'b_green.png', 'Green!', 'b_green.mp3', 'b_pink.png', 'Pink', 'b_pink.mp3', 'b_pink.png', 'Pink!', 'b_pink.mp3', 'b_green.png', 'green', 'b_green.mp3', 'b_blue.png', 'blue', 'b_blue.mp3', 'b_pink.png', 'pink', 'b_pink.mp3'),
    (3, 4, 'b_yellow.png', 'Yellow', 'b_yellow.mp3', 'b_yellow.png', 'Yellow!', 'b_yellow.mp3', 'b_brown.png', 'Brown', 'b_brown.mp3', 'b_brown.png', 'Brown!', 'b_brown.mp3', 'b_yellow.png', 'yellow', 'b_yellow.mp3', 'b_red.png', 'red', 'b_red.mp3', 'b_brown.png', 'brown', 'b_brown.mp3');
INSERT INTO bquiz VALUES
    (1, 1, '__________, I am Tom.', 'Hello', 'She is a __________.', 'girl'),
    (1, 2, '__________, see you later.', 'Bye', 'He is a __________.', 'man'),
    (1, 3, '__________, I am Sam.', 'Yes', 'She is a __________.', 'woman'),
    (1, 4, '__________, I am not Ann.', 'No', 'I am a __________.', 'boy'),
    (1, 5, 'He is a __________.', 'boy', 'Say __________ to Tom.', 'hello'),
    (2, 1, 'This is my __________.', 'mother', 'She is my __________.', 'grandma'),
    (2, 2, 'He is my __________.', 'father', 'He is my __________.', 'grandpa'),
    (2, 3, 'She is my __________.', 'sister', 'This is my __________.', 'family'),
    (2, 4, 'He is my __________.', 'brother', 'The __________ is sleeping.', 'baby'),
    (2, 5, 'The __________ is small.', 'baby', NULL, NULL),
    (3, 1, 'The apple is __________.', 'red', 'The snow is __________.', 'white'),
    (3, 2, 'The sky is __________.', 'blue', 'The flower is __________.', 'pink'),
    (3, 3, 'The grass is __________.', 'green', 'The bear is __________.', 'brown'),
    (3, 4, 'The sun is __________.', 'yellow', 'The night is __________.', 'black'),
    (3, 5, 'The cat is __________.', 'black', 'The banana is __________.', 'yellow');
