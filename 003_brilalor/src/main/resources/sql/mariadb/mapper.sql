-- Sample rows for the mapper windows' query panel (the connection in resources/template.doml).
-- Re-runnable: loaded by .ci/services as root on a fresh server, or by hand.
CREATE DATABASE IF NOT EXISTS test_db;
CREATE TABLE IF NOT EXISTS test_db.mapper_products (
	id INT NOT NULL PRIMARY KEY,
	name VARCHAR(40) NOT NULL,
	price DECIMAL(8,2)
);
INSERT IGNORE INTO test_db.mapper_products VALUES (1, 'Gauge', 129.50), (2, 'Probe', 45.00), (3, 'Cable', 12.75);
