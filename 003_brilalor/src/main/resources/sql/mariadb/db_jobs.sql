-- Tables of the data-object jobs on MariaDB (ExtenBeanFactory, PagedDataFactory, DataObjectQueryParser).
-- Re-runnable: loaded by .ci/services as root on a fresh server, or by hand.
CREATE DATABASE IF NOT EXISTS test_db;
CREATE TABLE IF NOT EXISTS test_db.db_items (
	id INT NOT NULL PRIMARY KEY,
	name VARCHAR(40) NOT NULL,
	price DECIMAL(8,2),
	created DATETIME,
	due DATE
);
CREATE TABLE IF NOT EXISTS test_db.db_pages (
	id INT NOT NULL PRIMARY KEY,
	label VARCHAR(20)
);

CREATE DATABASE IF NOT EXISTS sample_db;
CREATE TABLE IF NOT EXISTS sample_db.customers (
	customer_id INT NOT NULL PRIMARY KEY,
	first_name VARCHAR(40),
	last_name VARCHAR(40)
);
CREATE TABLE IF NOT EXISTS sample_db.orders (
	order_id INT NOT NULL PRIMARY KEY,
	customer_id INT NOT NULL,
	shipping_address VARCHAR(80)
);
INSERT IGNORE INTO sample_db.customers VALUES (1, 'Ada', 'Lovelace'), (2, 'Alan', 'Turing');
INSERT IGNORE INTO sample_db.orders VALUES (10, 1, '12 St James Square, London'), (11, 2, '2 Hampton Road, Teddington'), (12, 1, '5 Marylebone, London');
