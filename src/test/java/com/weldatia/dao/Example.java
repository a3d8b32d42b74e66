package com.weldatia.dao;

import com.weldatia.dao.filter.Filter;
import com.weldatia.dao.mybatis.MyBatisEntityDao;
import com.weldatia.dao.mybatis.MyBatisEntityProfileDao;
import com.weldatia.dao.mybatis.MyBatisRelationDao;

import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
     * Stores two entities with joins, a profile each and a relation between them with each
     * relation DAO, then prints what the DAOs read back.
     *
     * @param args not used
     * @throws Exception when the database cannot be set up
     */
    public static void main(String[] args) throws Exception {
        // The database name is fixed here, while the tests build theirs under a random name so
        // that none shares rows with another.
        SqlSessionFactory factory = createExampleDatabase("jdbc:hsqldb:mem:example");
        EntityDao entityDao = new MyBatisEntityDao.Builder().setSqlSessionFactory(factory).build();
        EntityProfileDao profileDao = new MyBatisEntityProfileDao.Builder().setSqlSessionFactory(factory).build();
        RelationDao relationDao = new MyBatisRelationDao.Builder().setSqlSessionFactory(factory).build();
        // A second relation DAO whose relations carry their own code (R1 below) instead of being
        // keyed by subject, object and type.
        com.weldatia.dao.relational.RelationDao codedRelationDao =
                com.weldatia.dao.relational.MyBatisRelationDao.create(factory);

        // Each row holds code, name and city. The city is stored as the address.city join, which
        // needs the address table made in createExampleDatabase.
        for (String[] person : new String[][] {{"E1", "Alice", "Prague"}, {"E2", "Bob", "Brno"}}) {
            // The type must be registered in entity_type first; an unregistered type fails on
            // insert.
            entityDao.insertEntity(new Entity.Builder().setCode(person[0]).setName(person[1]).setType("PERSON")
                    .setCreatedTimestamp(new Date()).addJoin("address.city", person[2]).build());
        }
        profileDao.insertEntityProfiles(Arrays.asList(
                EntityProfile.create("E1", "language", "cs"), EntityProfile.create("E2", "language", "en")));
        relationDao.insertRelation("E1", "E2", "KNOWS");
        // E2 knows E1 under code R1, the reverse of the uncoded relation above.
        codedRelationDao.insertRelation("R1", "E2", "E1", "KNOWS");

        Set<String> joins = Collections.singleton("address.city");
        Filter<String> persons = new Filter.Builder<String>().addEqualCriterium("type", "PERSON")
                .addAscendantOrder("code").build();
        // Counting takes only criteria, so the filter's order is dropped by copying its criteria
        // into a set.
        print("Entities", entityDao.selectEntities(joins, persons),
                entityDao.countEntities(joins, new HashSet<>(persons.getCriteria())));
        Filter<String> languages = new Filter.Builder<String>().addEqualCriterium("profile_key", "language").build();
        print("Profiles", profileDao.selectEntitieProfiles(languages),
                profileDao.countEntitieProfiles(new HashSet<>(languages.getCriteria())));
        // Relation joins name the side they belong to with a subject or object prefix; a bare
        // entity join is refused.
        Set<String> relationJoins = new HashSet<>(Arrays.asList("subject.address.city", "object.address.city"));
        Filter<String> knows = new Filter.Builder<String>().addEqualCriterium("type", "KNOWS").build();
        print("Relations", relationDao.selectRelations(relationJoins, knows),
                relationDao.countRelations(relationJoins, new HashSet<>(knows.getCriteria())));
        print("Coded relations", codedRelationDao.selectRelations(relationJoins, knows),
                codedRelationDao.countRelations(relationJoins, new HashSet<>(knows.getCriteria())));
    }

    /**
     * The count comes before the rows, in the "Title (n):" form that ExampleTest looks for.
     */
    private static void print(String title, List<?> rows, long count) {
        System.out.println(title + " (" + count + "):");
        for (Object row : rows) {
            System.out.println("  " + row);
        }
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
            // Auto-commit keeps the schema once this connection is closed. Sessions under MANAGED
            // transactions never commit it.
            runner.setAutoCommit(true);
            // The first failing statement throws, rather than the rest running on a half-built
            // schema.
            runner.setStopOnError(true);
            // Without this, ScriptRunner echoes every statement to System.out, and ExampleTest
            // captures System.out.
            runner.setLogWriter(null);
            runner.runScript(schema);
        }
        Configuration configuration = new Configuration(
                new Environment("example", new ManagedTransactionFactory(), dataSource));
        // This adds every mapper in this package. The relational mapper sits in another package,
        // so it is added on its own.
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
        // These run after the schema, because address references entity(code). ON DELETE CASCADE
        // removes the join rows together with their entity.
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
        // This takes a connection straight from the data source, outside any SqlSession and its
        // transaction factory. It stops at the first statement that fails.
        try (Connection connection = factory.getConfiguration().getEnvironment().getDataSource().getConnection();
                Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }
}
