-- speaking: package groups, sub-packages and lessons (Content is lesson HTML, audio as SetURL('...'))
CREATE TABLE tblPackageGroup (PackGroupID INTEGER, PackGroupName TEXT);
CREATE TABLE tblPackage (PackID INTEGER, PackGroupID INTEGER, PackName TEXT);
CREATE TABLE tblDetail (ID INTEGER PRIMARY KEY, PackGroupID INTEGER, PackID INTEGER, Title TEXT, Content TEXT, ContentHead TEXT, FavTimeStamp INTEGER DEFAULT 0);

INSERT INTO tblPackageGroup VALUES (1, 'Everyday Talk'), (2, 'At Work');
INSERT INTO tblPackage VALUES (1, 1, 'Greetings'), (2, 1, 'Small Talk'), (1, 2, 'Meetings'), (5, 2, 'Phone Calls');
INSERT INTO tblDetail VALUES
(1, 1, 1, 'Hello and Goodbye', '<p>Dialog: say hello and goodbye.</p><p><a href="javascript:SetURL(''lessons/hello.mp3'')">Listen</a></p>', 'Dialog: say hello and goodbye.', 0),
(2, 1, 1, 'Introducing Yourself', '<p>Tell people your name and where you are from.</p><p><a href="javascript:SetURL(''lessons/intro.mp3'')">Listen</a></p>', 'Tell people your name and where you are from.', 1700000000000),
(3, 1, 2, 'Talking About the Weather', '<p>Nice weather today, is it not?</p><p><a href="javascript:SetURL(''lessons/weather.mp3'')">Listen</a></p>', 'Nice weather today, is it not?', 0),
(4, 2, 1, 'Starting a Meeting', '<p>Open a meeting politely.</p><p><a href="javascript:SetURL(''lessons/meeting.mp3'')">Listen</a></p>', 'Open a meeting politely.', 0),
(5, 2, 5, 'Answering the Phone', '<p>Answer a business call.</p><p><a href="javascript:SetURL(''lessons/phone.mp3'')">Listen</a></p>', 'Answer a business call.', 0);
