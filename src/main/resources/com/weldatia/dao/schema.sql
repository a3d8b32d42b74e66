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
