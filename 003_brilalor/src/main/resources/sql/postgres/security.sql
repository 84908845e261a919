-- Users, groups and access rights for com.brilalor.security (User, UserFactory, LoginServlet).
-- Ids are integer: User.getId accepts Integer or numeric only. kb_memes.id is text, as the owned-items
-- query takes SUBSTR of it. Groups 5010 (everyone) and 5004 (administrators) are fixed in AclEntry.
CREATE TABLE IF NOT EXISTS contacts (
	id integer PRIMARY KEY,
	email varchar(255),
	password varchar(255),
	customer_id_link varchar(50) NOT NULL DEFAULT '0',
	first_name varchar(100),
	last_name varchar(100)
);
CREATE TABLE IF NOT EXISTS groups (
	id integer PRIMARY KEY,
	name varchar(100),
	description varchar(255),
	group_level integer DEFAULT 0,
	owner_id integer DEFAULT 0
);
CREATE TABLE IF NOT EXISTS user_groups_idx (
	user_id integer NOT NULL,
	group_id integer NOT NULL
);
CREATE TABLE IF NOT EXISTS acls (
	resource varchar(255) NOT NULL,
	permission integer NOT NULL,
	principal_id integer NOT NULL,
	type integer NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS kb_memes (
	id varchar(50) PRIMARY KEY,
	owner_id integer
);
CREATE TABLE IF NOT EXISTS kb_meme_types (
	id integer PRIMARY KEY,
	description varchar(255),
	long_description varchar(255),
	owner_id integer DEFAULT 0
);
INSERT INTO groups (id, name, description, group_level) VALUES
	(5010, 'Everyone', 'every user', 0),
	(5004, 'Administrator', 'all rights', 100)
ON CONFLICT (id) DO NOTHING;
