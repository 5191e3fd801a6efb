DROP TABLE IF EXISTS customer;
CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(100));
INSERT INTO customer VALUES (1, 'Alice');
INSERT INTO customer VALUES (2, 'Bob');
