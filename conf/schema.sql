CREATE DATABASE IF NOT EXISTS configurator DEFAULT CHARACTER SET utf8mb4;
USE configurator;
-- Schema of the configurator database (MariaDB / MySQL).
-- Load it with: mysql -h 127.0.0.1 -u root < conf/schema.sql

-- rdb.HostInformation (Hibernate): a node and its address
CREATE TABLE IF NOT EXISTS HostInformation (
	Id INT NOT NULL AUTO_INCREMENT,
	NodeName VARCHAR(255),
	IPAddress VARCHAR(64),
	PRIMARY KEY (Id),
	INDEX (NodeName),
	INDEX (IPAddress)
);

-- rdb.ProhibitedHost (Hibernate): a row for each prohibited HostInformation.Id
CREATE TABLE IF NOT EXISTS ProhibitedHost (
	HostId INT NOT NULL,
	PRIMARY KEY (HostId)
);

-- rdb.UserOperationLog (Hibernate)
CREATE TABLE IF NOT EXISTS UserOperationLog (
	Id INT NOT NULL AUTO_INCREMENT,
	SessionId VARCHAR(255),
	PRIMARY KEY (Id),
	INDEX (SessionId)
);

-- one relayed line of a telnet proxy session (logsearcher.model.SessionLog writes, logsearcher.Searcher reads)
CREATE TABLE IF NOT EXISTS AMS_COMMUNICATION_LOG (
	ID BIGINT NOT NULL AUTO_INCREMENT,
	UPDATE_TIME DATETIME NOT NULL,
	USER_IP_ADDRESS VARCHAR(64),
	USER_NAME VARCHAR(255),
	NODE_NAME VARCHAR(255),
	TASK_ID VARCHAR(255),
	SESSION_ID VARCHAR(255),
	USER_TYPE VARCHAR(32),
	DIRECTION VARCHAR(16),
	CONTENT TEXT,
	PRIMARY KEY (ID),
	INDEX (UPDATE_TIME),
	INDEX (SESSION_ID, NODE_NAME)
);
