-- Schema of Back end, in standard SQL (HSQLDB, PostgreSQL).
-- Entity types are reference rows that the caller registers once.
CREATE TABLE entity_type (
    name VARCHAR(255) PRIMARY KEY
);

CREATE TABLE entity (
    code VARCHAR(255) PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    created_timestamp TIMESTAMP NOT NULL,
    parent_code VARCHAR(255),
    type VARCHAR(255) NOT NULL REFERENCES entity_type (name)
);

CREATE TABLE entity_profile (
    entity_code VARCHAR(255) NOT NULL REFERENCES entity (code) ON DELETE CASCADE,
    profile_key VARCHAR(255) NOT NULL,
    profile_value VARCHAR(4000),
    PRIMARY KEY (entity_code, profile_key)
);

-- Relation types are reference rows, as entity types.
CREATE TABLE relation_type (
    name VARCHAR(255) PRIMARY KEY
);

-- Relations of com.weldatia.dao.mybatis.MyBatisRelationDao.
CREATE TABLE relation (
    subject_code VARCHAR(255) NOT NULL REFERENCES entity (code) ON DELETE CASCADE,
    object_code VARCHAR(255) NOT NULL REFERENCES entity (code) ON DELETE CASCADE,
    type VARCHAR(255) NOT NULL REFERENCES relation_type (name),
    PRIMARY KEY (subject_code, object_code, type)
);

-- Relations with their own code, of com.weldatia.dao.relational.MyBatisRelationDao.
CREATE TABLE coded_relation (
    code VARCHAR(255) PRIMARY KEY,
    subject_code VARCHAR(255) NOT NULL REFERENCES entity (code) ON DELETE CASCADE,
    object_code VARCHAR(255) NOT NULL REFERENCES entity (code) ON DELETE CASCADE,
    type VARCHAR(255) NOT NULL
);
