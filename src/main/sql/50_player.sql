-- player: albums (album_id digits, parsed with parseInt) and tracks; muser_data columns are read by position:
-- 0 id, 1 album_number, 2 track_number, 3 first, 4 second, 5 gender, 6 audio_slow_type, 7 audio_normal, 8 normal_time,
-- 9 audio_slow, 10 slow_time, 11 audio_very_slow, 12 very_slow_time, 13 album, 14 track, 15 dialogue, 16 images, 17 track_type.
-- Voice filters: girl/girl, guy/guy, guy/girl, audio_slow_type 'kid'. Audio files live on the download server.
CREATE TABLE malbum_data (album_id TEXT PRIMARY KEY, album_info TEXT, album_type TEXT, album_order INTEGER);
INSERT INTO malbum_data VALUES ('1', 'Daily Life', 'Beginner', 1), ('2', 'At School', 'Intermediate', 2);
CREATE TABLE muser_data (id INTEGER PRIMARY KEY, album_number INTEGER, track_number INTEGER, first TEXT NOT NULL,
    second TEXT NOT NULL, gender TEXT, audio_slow_type TEXT NOT NULL, audio_normal TEXT, normal_time INTEGER,
    audio_slow TEXT, slow_time INTEGER, audio_very_slow TEXT, very_slow_time INTEGER, album TEXT, track TEXT,
    dialogue TEXT, images TEXT, track_type TEXT);
INSERT INTO muser_data VALUES
    (1, 1, 1, 'girl', 'girl', 'female', 'adult', 'p1_1.mp3', 30, 'p1_1s.mp3', 40, 'p1_1vs.mp3', 50,
        'Daily Life', 'Good Morning', 'Anna: Good morning!<br />Mia: Morning, Anna.', 'pt1.jpg', 'Daily'),
    (2, 1, 2, 'guy', 'guy', 'male', 'adult', 'p1_2.mp3', 31, 'p1_2s.mp3', 41, 'p1_2vs.mp3', 51,
        'Daily Life', 'The Bus', 'Tom: Is this the bus to town?<br />Sam: Yes, it is.', 'pt2.jpg', 'Daily'),
    (3, 2, 1, 'guy', 'girl', 'mixed', 'adult', 'p2_1.mp3', 32, 'p2_1s.mp3', 42, 'p2_1vs.mp3', 52,
        'At School', 'Homework', 'Tom: Did you do the homework?<br />Anna: Yes, last night.', 'pt3.jpg', 'School'),
    (4, 2, 2, 'girl', 'guy', 'mixed', 'kid', 'p2_2.mp3', 33, 'p2_2s.mp3', 43, 'p2_2vs.mp3', 53,
        'At School', 'Lunch Time', 'Mia: What is for lunch?<br />Ben: Pizza!', 'pt4.jpg', 'School');
CREATE TABLE mplaylist_data (No INTEGER PRIMARY KEY AUTOINCREMENT, playListName TEXT);
CREATE TABLE mplaylist_user_data (no INTEGER PRIMARY KEY AUTOINCREMENT, playListNo INTEGER, playListName TEXT,
    album_number INTEGER, track_number INTEGER, first TEXT, second TEXT, gender TEXT, audio_slow_type TEXT, slow_type TEXT,
    audio_normal TEXT, normal_time INTEGER, album TEXT, track TEXT, dialogue TEXT, images TEXT);
