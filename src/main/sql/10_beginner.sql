-- Beginner lessons. Lessons 1 and 2 ship their files in the assets; lesson 3 is downloaded.
CREATE TABLE bLESSON (
    Number INTEGER PRIMARY KEY,
    Title TEXT,
    Main_Image TEXT,
    Main_Text TEXT,
    Main_Audio TEXT
);
INSERT INTO bLESSON (Number, Title, Main_Image, Main_Text, Main_Audio) VALUES
    (1, 'Hello', '1.jpg', 'Hello!|Nice to meet you.', '01.mp3'),
    (2, 'My Family', '2.jpg', 'This is my mother.|This is my father.', '02.mp3'),
    (3, 'Colors', '3.jpg', 'The apple is red.|The sky is blue.', '03.mp3');
