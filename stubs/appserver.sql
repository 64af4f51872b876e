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
CREATE ALIAS dbo.ITEM_BELOW AS $$
java.sql.ResultSet itemBelow(java.sql.Connection objConn, String strPrice) throws java.sql.SQLException {
    java.sql.PreparedStatement objStmt = objConn.prepareStatement("SELECT CODE, NAME, PRICE FROM dbo.ITEM WHERE PRICE < CAST(? AS INT) ORDER BY CODE");
    objStmt.setString(1, strPrice);
    return objStmt.executeQuery();
}
$$;

-- Schedules of the start form's calendar (its SQL index 4): dates, title, content, bar colours (ARGB).
CREATE TABLE dbo.CAL_SCHEDULE (SEQ INT IDENTITY PRIMARY KEY, START_DATE DATE, END_DATE DATE, TITLE VARCHAR(40), CONTENT VARCHAR(100), BACK_COLOR INT, FORE_COLOR INT);
INSERT INTO dbo.CAL_SCHEDULE (START_DATE, END_DATE, TITLE, CONTENT, BACK_COLOR, FORE_COLOR) VALUES ('2025-03-03', '2025-03-03', 'Audit', 'Stock audit', -13408564, -1);
INSERT INTO dbo.CAL_SCHEDULE (START_DATE, END_DATE, TITLE, CONTENT, BACK_COLOR, FORE_COLOR) VALUES ('2025-03-10', '2025-03-12', 'Fair', 'Trade fair', -16744448, -1);
INSERT INTO dbo.CAL_SCHEDULE (START_DATE, END_DATE, TITLE, CONTENT, BACK_COLOR, FORE_COLOR) VALUES ('2025-03-28', '2025-04-02', 'Visit', 'Plant visit', -8388480, -1);

-- The public holiday service (SpcdeInfoService/getRestDeInfo): the fixed-date holidays (month and day, for any
-- year), and the service key it takes.
CREATE TABLE dbo.TOP_HOLIDAY (MONTH_DAY CHAR(4) PRIMARY KEY, DATE_NAME VARCHAR(40));
INSERT INTO dbo.TOP_HOLIDAY VALUES ('0101', '1월1일');
INSERT INTO dbo.TOP_HOLIDAY VALUES ('0301', '삼일절');
INSERT INTO dbo.TOP_HOLIDAY VALUES ('0505', '어린이날');
INSERT INTO dbo.TOP_HOLIDAY VALUES ('0606', '현충일');
INSERT INTO dbo.TOP_HOLIDAY VALUES ('0815', '광복절');
INSERT INTO dbo.TOP_HOLIDAY VALUES ('1003', '개천절');
INSERT INTO dbo.TOP_HOLIDAY VALUES ('1009', '한글날');
INSERT INTO dbo.TOP_HOLIDAY VALUES ('1225', '기독탄신일');
CREATE TABLE dbo.TOP_HOLIDAY_KEY (SERVICE_KEY VARCHAR(64) PRIMARY KEY);
INSERT INTO dbo.TOP_HOLIDAY_KEY VALUES ('demo-holiday-key');
