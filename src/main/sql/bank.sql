-- Schema and seed data of src/main/assets/databases/bank.db, the database SQLiteAssetHelper copies
-- on first use (DBAdapter, name bank.db, version 1). Regenerate the binary from the repository root:
-- python3 -c "import sqlite3,os;p='src/main/assets/databases/bank.db';os.path.exists(p) and os.remove(p);c=sqlite3.connect(p);c.executescript(open('src/main/sql/bank.sql').read());c.close()"

CREATE TABLE products (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	product_id INTEGER NOT NULL,
	product_title TEXT,
	product_description TEXT,
	difficulty TEXT
);

CREATE TABLE qsets (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	qsetid INTEGER NOT NULL UNIQUE,
	productid INTEGER,
	section TEXT,
	is_attempted TEXT NOT NULL DEFAULT 'N',
	is_synced TEXT NOT NULL DEFAULT 'N',
	correct_count INTEGER NOT NULL DEFAULT 0,
	incorrect_count INTEGER NOT NULL DEFAULT 0,
	unattempted_count INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE questions (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	question_id INTEGER NOT NULL UNIQUE,
	qsetid INTEGER NOT NULL,
	instruction TEXT NOT NULL DEFAULT '',
	description TEXT NOT NULL DEFAULT '',
	option_1 TEXT NOT NULL DEFAULT '',
	option_2 TEXT NOT NULL DEFAULT '',
	option_3 TEXT NOT NULL DEFAULT '',
	option_4 TEXT NOT NULL DEFAULT '',
	option_5 TEXT NOT NULL DEFAULT '',
	option_marked TEXT NOT NULL DEFAULT 'N',
	is_bookmarked TEXT NOT NULL DEFAULT 'F',
	correct_option TEXT NOT NULL,
	solution TEXT NOT NULL DEFAULT '',
	time_taken TEXT NOT NULL DEFAULT '0'
);

CREATE TABLE wordlist (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	word TEXT NOT NULL,
	meaning TEXT,
	part_of_speech TEXT,
	synonym TEXT,
	status TEXT NOT NULL DEFAULT 'U',
	syncstatus TEXT NOT NULL DEFAULT 'T'
);

CREATE TABLE payment_status (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	gateway TEXT,
	order_id TEXT,
	product_id INTEGER,
	status TEXT
);

CREATE TABLE userstats (
	_id INTEGER PRIMARY KEY,
	total_time TEXT NOT NULL DEFAULT '0'
);

INSERT INTO userstats (_id, total_time) VALUES (1, '0');

INSERT INTO wordlist (_id, word, meaning, part_of_speech, synonym, status, syncstatus) VALUES
	(1, 'Abate', 'To become less intense or widespread.', 'Verb', 'Subside', 'U', 'T'),
	(2, 'Benevolent', 'Well meaning and kindly; wishing good to others.', 'Adjective', 'Kind', 'M', 'T'),
	(3, 'Candid', 'Truthful and straightforward; frank.', 'Adjective', 'Frank', 'U', 'T'),
	(4, 'Diligent', 'Showing care and steady effort in one''s work.', 'Adjective', 'Industrious', 'M', 'T'),
	(5, 'Ephemeral', 'Lasting for a very short time.', 'Adjective', 'Fleeting', 'U', 'T'),
	(6, 'Frugal', 'Sparing or economical with money or food.', 'Adjective', 'Thrifty', 'U', 'T'),
	(7, 'Gregarious', 'Fond of company; sociable.', 'Adjective', 'Sociable', 'M', 'T'),
	(8, 'Impeccable', 'In keeping with the highest standards; faultless.', 'Adjective', 'Flawless', 'U', 'T'),
	(9, 'Lucid', 'Expressed clearly; easy to understand.', 'Adjective', 'Clear', 'U', 'T'),
	(10, 'Mitigate', 'To make something less severe, serious or painful.', 'Verb', 'Alleviate', 'M', 'T');

-- Free speed tests: section = module name, productid = the module's product id.
INSERT INTO qsets (qsetid, productid, section, is_attempted, is_synced, correct_count, incorrect_count, unattempted_count) VALUES
	(1101, 3101, 'Quantitative Aptitude', 'N', 'N', 0, 0, 0),
	(1102, 3101, 'Quantitative Aptitude', 'N', 'N', 0, 0, 0),
	(1201, 3102, 'Reasoning Ability', 'N', 'N', 0, 0, 0),
	(1202, 3102, 'Reasoning Ability', 'N', 'N', 0, 0, 0),
	(1301, 3103, 'English Language', 'N', 'N', 0, 0, 0),
	(1302, 3103, 'English Language', 'N', 'N', 0, 0, 0);

-- question_id = qsetid * 10 + n; correct_option is the number of the right option as text.
INSERT INTO questions (question_id, qsetid, instruction, description, option_1, option_2, option_3, option_4, option_5, correct_option, solution, is_bookmarked, option_marked, time_taken) VALUES
	(11011, 1101, 'Solve the question and choose the correct option.',
		'A shopkeeper sells an article for Rs. 720 and makes a profit of 20%. What is the cost price of the article?',
		'Rs. 576', 'Rs. 600', 'Rs. 620', 'Rs. 640', 'Rs. 660', '2',
		'Cost price = 720 &times; 100 / 120 = Rs. 600.', 'F', 'N', '0'),
	(11012, 1101, 'Solve the question and choose the correct option.',
		'What is the simple interest on Rs. 5,000 at 8% per annum for 3 years?',
		'Rs. 1,000', 'Rs. 1,100', 'Rs. 1,200', 'Rs. 1,250', 'Rs. 1,300', '3',
		'Simple interest = 5000 &times; 8 &times; 3 / 100 = Rs. 1,200.', 'F', 'N', '0'),
	(11013, 1101, 'Solve the question and choose the correct option.',
		'The average of five numbers is 24. When one number is removed, the average of the remaining four is 22. Which number was removed?',
		'32', '26', '28', '30', '34', '1',
		'Sum of five = 5 &times; 24 = 120; sum of four = 4 &times; 22 = 88; removed number = 120 - 88 = 32.', 'F', 'N', '0'),
	(11021, 1102, 'Solve the question and choose the correct option.',
		'A train 150 m long passes a signal pole in 15 seconds. What is its speed in km/h?',
		'30 km/h', '32 km/h', '40 km/h', '36 km/h', '54 km/h', '4',
		'Speed = 150 / 15 = 10 m/s = 10 &times; 18 / 5 = 36 km/h.', 'F', 'N', '0'),
	(11022, 1102, 'Solve the question and choose the correct option.',
		'12 men can finish a piece of work in 18 days. In how many days can 27 men finish the same work?',
		'6 days', '7 days', '9 days', '10 days', '8 days', '5',
		'Work = 12 &times; 18 = 216 man-days; 216 / 27 = 8 days.', 'F', 'N', '0'),
	(11023, 1102, 'Solve the question and choose the correct option.',
		'What is 35% of 640?',
		'204', '224', '214', '220', '234', '2',
		'35% of 640 = 640 &times; 35 / 100 = 224.', 'F', 'N', '0'),
	(12011, 1201, 'Study the question carefully and choose the correct option.',
		'In a certain code, CAT is written as DBU. How is DOG written in that code?',
		'CNF', 'DPH', 'EPH', 'EOH', 'FQI', '3',
		'Each letter moves one place forward: D+1 = E, O+1 = P, G+1 = H, so DOG is EPH.', 'F', 'N', '0'),
	(12012, 1201, 'Study the question carefully and choose the correct option.',
		'Find the next number in the series: 3, 6, 12, 24, ?',
		'48', '36', '42', '52', '60', '1',
		'Each number is twice the one before it: 24 &times; 2 = 48.', 'F', 'N', '0'),
	(12013, 1201, 'Study the question carefully and choose the correct option.',
		'Pointing to a man, Neha said, "He is the son of my mother''s only brother." How is the man related to Neha?',
		'Brother', 'Uncle', 'Nephew', 'Cousin', 'Father', '4',
		'Her mother''s only brother is her maternal uncle, and his son is her cousin.', 'F', 'N', '0'),
	(12021, 1202, 'Study the question carefully and choose the correct option.',
		'Which one of the following does not belong to the group?',
		'Rose', 'Mango', 'Lily', 'Tulip', 'Lotus', '2',
		'All the others are flowers; a mango is a fruit.', 'F', 'N', '0'),
	(12022, 1202, 'Study the question carefully and choose the correct option.',
		'Ravi walks 5 km towards north, turns right and walks 3 km, then turns right again and walks 5 km. Where is he now from his starting point?',
		'3 km West', '5 km North', '8 km East', '13 km South', '3 km East', '5',
		'The two 5 km walks (north, then south) cancel out; only the 3 km walk east remains.', 'F', 'N', '0'),
	(12023, 1202, 'Study the question carefully and choose the correct option.',
		'In a row of 40 students, Meena is 15th from the left end. What is her position from the right end?',
		'24th', '25th', '26th', '27th', '28th', '3',
		'Position from the right = 40 - 15 + 1 = 26.', 'F', 'N', '0'),
	(13011, 1301, 'Choose the word most similar in meaning to the word given in capitals.',
		'ABUNDANT',
		'Scarce', 'Plentiful', 'Tiny', 'Rare', 'Empty', '2',
		'Abundant means existing in large quantities, that is, plentiful.', 'F', 'N', '0'),
	(13012, 1301, 'Choose the word most opposite in meaning to the word given in capitals.',
		'HOSTILE',
		'Friendly', 'Angry', 'Aggressive', 'Bitter', 'Cruel', '1',
		'Hostile means unfriendly or opposed; its opposite is friendly.', 'F', 'N', '0'),
	(13013, 1301, 'Choose the word that best fills the blank.',
		'She has been working in this bank ____ 2015.',
		'for', 'from', 'since', 'by', 'at', '3',
		'"Since" is used with a point in time in the perfect continuous tense; "for" is used with a period of time.', 'F', 'N', '0'),
	(13021, 1302, 'Read the sentence to find out whether there is a grammatical error in it. The error, if any, is in one part of the sentence; the number of that part is the answer. If there is no error, the answer is 5.',
		'Each of the students (1) / have submitted (2) / their assignment (3) / on time. (4) / No error (5)',
		'1', '2', '3', '4', '5', '2',
		'"Each" takes a singular verb: "Each of the students has submitted".', 'F', 'N', '0'),
	(13022, 1302, 'Choose the correctly spelt word.',
		'Which of the following words is spelt correctly?',
		'Accomodate', 'Acommodate', 'Acomodate', 'Accommodate', 'Accommadate', '4',
		'The word has a double c and a double m: accommodate.', 'F', 'N', '0'),
	(13023, 1302, 'Choose the word most similar in meaning to the word given in capitals.',
		'DILIGENT',
		'Lazy', 'Careless', 'Clever', 'Proud', 'Hardworking', '5',
		'Diligent means showing steady care and effort, that is, hardworking.', 'F', 'N', '0');
