-- Data of the application-server stand-in (stubs/java/stubs/AppServer.java). It runs on H2 in MSSQLServer
-- mode; the database is TOP_COMM, so TOP_COMM.dbo.X names the tables below.
CREATE SCHEMA dbo;

-- Departments: code, name, database, module key, DB kind (as UserInfo.setDepInfo reads them).
-- S02 of 10000 is what DataService's keep-alive query reads.
CREATE TABLE dbo.TOP_DEP (S01 VARCHAR(10) PRIMARY KEY, S02 VARCHAR(50), S03 VARCHAR(30), S04 VARCHAR(30), S05 INT);
INSERT INTO dbo.TOP_DEP VALUES ('10000', 'Head office', 'TOP_COMM', 'TOP_COMM', 0);
INSERT INTO dbo.TOP_DEP VALUES ('20000', 'Sales', 'TOP_COMM', 'TOP_COMM', 0);

-- Users who may log in (Login.do), each with the department it belongs to.
CREATE TABLE dbo.TOP_USER (USER_ID VARCHAR(20) PRIMARY KEY, PASSWORD VARCHAR(50), DEP_CODE VARCHAR(10));
INSERT INTO dbo.TOP_USER VALUES ('demo', 'demo1234', '10000');
INSERT INTO dbo.TOP_USER VALUES ('sales', 'sales5678', '20000');

-- Global settings (GlobalInfoService.do).
CREATE TABLE dbo.TOP_GLOBAL (NAME VARCHAR(30) PRIMARY KEY, VAL VARCHAR(100));
INSERT INTO dbo.TOP_GLOBAL VALUES ('COMPANY', 'Bralador');
INSERT INTO dbo.TOP_GLOBAL VALUES ('NOTICE', 'Welcome');

-- The designer's emulation (Emulate.do): the user the device logs in as, and the model it serves
-- (a file beside this one).
CREATE TABLE dbo.TOP_EMULATE (USER_ID VARCHAR(20), MODEL_FILE VARCHAR(100));
INSERT INTO dbo.TOP_EMULATE VALUES ('demo', 'Developer.QPM');

-- What models read and write: items (the sample model lists NAME and PRICE; PHOTO takes a picture), orders
-- with a key the database makes, and a procedure that lists the items below a price.
CREATE TABLE dbo.ITEM (CODE VARCHAR(10) PRIMARY KEY, NAME VARCHAR(40), PRICE INT, PHOTO VARBINARY(65536));
INSERT INTO dbo.ITEM (CODE, NAME, PRICE) VALUES ('A001', 'Bolt', 120);
INSERT INTO dbo.ITEM (CODE, NAME, PRICE) VALUES ('A002', 'Nut', 80);
INSERT INTO dbo.ITEM (CODE, NAME, PRICE) VALUES ('A003', 'Washer', 15);
INSERT INTO dbo.ITEM (CODE, NAME, PRICE) VALUES ('A004', 'Screw', 40);
INSERT INTO dbo.ITEM (CODE, NAME, PRICE) VALUES ('A005', 'Rivet', 5);
CREATE TABLE dbo.ITEM_ORDER (ORDER_NO INT IDENTITY PRIMARY KEY, CODE VARCHAR(10), QTY INT);
-- What the start form shows: two items' photos (32x32 PNGs, orange and teal) and a few orders.
UPDATE dbo.ITEM SET PHOTO = X'89504E470D0A1A0A0000000D4948445200000020000000200802000000FC18EDA30000002A4944415478DA637856214253C4306AC1A805A3168C5A306AC1A805A3168C5A306AC1A805A3160C150B00E21FC84C107AB3F00000000049454E44AE426082' WHERE CODE = 'A002';
UPDATE dbo.ITEM SET PHOTO = X'89504E470D0A1A0A0000000D4948445200000020000000200802000000FC18EDA30000002A4944415478DA6310E9994653C4306AC1A805A3168C5A306AC1A805A3168C5A306AC1A805A3160C150B003C93D83D0F9F1C1D0000000049454E44AE426082' WHERE CODE = 'A004';
INSERT INTO dbo.ITEM_ORDER (CODE, QTY) VALUES ('A002', 7), ('A004', 3), ('A002', 1), ('A001', 5);
CREATE ALIAS ITEM_BELOW AS $$
java.sql.ResultSet itemBelow(java.sql.Connection objConn, String strPrice) throws java.sql.SQLException {
    java.sql.PreparedStatement objStmt = objConn.prepareStatement("SELECT CODE, NAME, PRICE FROM dbo.ITEM WHERE PRICE < CAST(? AS INT) ORDER BY CODE");
    objStmt.setString(1, strPrice);
    return objStmt.executeQuery();
}
$$;
