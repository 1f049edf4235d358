-- 密码为 SHA-256 十六进制, 计算方式: sha256("<密码>{bar}"), 盐值见 spring-root.xml 的 StaticSaltSource
-- user / user123, supervisor / supervisor123, locked / locked123
INSERT INTO users VALUES ('user', '20ec4e536f187b5acec448e3c381e610941b728c98f93828c09555ab6a93f6f3', TRUE, FALSE, FALSE, FALSE);
INSERT INTO users VALUES ('supervisor', '2eefd98305936609c66ae0c5fbdb160b36aea1d0311c98b90cc0265d7c40ba05', TRUE, FALSE, FALSE, FALSE);
INSERT INTO users VALUES ('locked', '75d627b9ceb4684ff19b7b49204379b313897df05d91079b08b2a207f11b2e82', TRUE, FALSE, FALSE, TRUE);
INSERT INTO authorities VALUES ('user', 'ROLE_USER');
INSERT INTO authorities VALUES ('supervisor', 'ROLE_SUPERVISOR');
INSERT INTO authorities VALUES ('locked', 'ROLE_USER');
