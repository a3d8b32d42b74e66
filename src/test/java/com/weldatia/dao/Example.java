package com.weldatia.dao;

import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.managed.ManagedTransactionFactory;

/**
 * Example of Back end on an in-memory HSQLDB database.
 */
public final class Example {

    private Example() {
    }

    /**
     * Builds the factory that the DAOs take: auto-commit connections, transactions
     * managed by the caller (MyBatis MANAGED), the shipped schema and the four mappers.
     *
     * @param url JDBC URL of an empty HSQLDB database
     * @return session factory
     * @throws Exception when the schema cannot be created
     */
    public static SqlSessionFactory createSqlSessionFactory(String url) throws Exception {
        DataSource dataSource = new PooledDataSource("org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
        try (Connection connection = dataSource.getConnection();
                Reader schema = Resources.getResourceAsReader("com/weldatia/dao/schema.sql")) {
            ScriptRunner runner = new ScriptRunner(connection);
            runner.setAutoCommit(true);
            runner.setStopOnError(true);
            runner.setLogWriter(null);
            runner.runScript(schema);
        }
        Configuration configuration = new Configuration(
                new Environment("example", new ManagedTransactionFactory(), dataSource));
        configuration.addMappers("com.weldatia.dao.mybatis");
        configuration.addMapper(com.weldatia.dao.relational.MyBatisRelationMapper.class);
        return new SqlSessionFactoryBuilder().build(configuration);
    }

    /**
     * Builds the factory on a new database and registers there the entity type PERSON,
     * the relation type KNOWS and the join table address (column city).
     *
     * @param url JDBC URL of an empty HSQLDB database
     * @return session factory
     * @throws Exception when the database cannot be set up
     */
    public static SqlSessionFactory createExampleDatabase(String url) throws Exception {
        SqlSessionFactory factory = createSqlSessionFactory(url);
        execute(factory,
                "INSERT INTO entity_type (name) VALUES ('PERSON')",
                "INSERT INTO relation_type (name) VALUES ('KNOWS')",
                "CREATE TABLE address (entity_code VARCHAR(255) REFERENCES entity (code) ON DELETE CASCADE,"
                        + " city VARCHAR(255))");
        return factory;
    }

    /**
     * Runs plain SQL statements, such as the registration of types and the creation of join tables.
     *
     * @param factory session factory
     * @param statements SQL statements
     * @throws SQLException when a statement fails
     */
    public static void execute(SqlSessionFactory factory, String... statements) throws SQLException {
        try (Connection connection = factory.getConfiguration().getEnvironment().getDataSource().getConnection();
                Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }
}
