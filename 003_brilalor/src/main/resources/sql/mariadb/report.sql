-- Table of the report jobs (ExtenXLSReportFactory binding a query to a sheet).
-- Re-runnable: loaded by .ci/services as root on a fresh server, or by hand.
CREATE DATABASE IF NOT EXISTS test_db;
CREATE TABLE IF NOT EXISTS test_db.rpt_sales (
	id INT NOT NULL PRIMARY KEY,
	region VARCHAR(20) NOT NULL,
	amount DECIMAL(8,2)
);
INSERT IGNORE INTO test_db.rpt_sales VALUES (1, 'North', 120.50), (2, 'South', 80.00), (3, 'East', 200.25), (4, 'West', 45.00);
