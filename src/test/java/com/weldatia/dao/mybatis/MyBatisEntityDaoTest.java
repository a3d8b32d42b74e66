/*
 * Checks the MyBatis entity and profile DAOs against a fresh HSQLDB database per test, once for
 * each transaction factory. createDatabase builds the example database and swaps in the chosen
 * transactions. setUp adds a second join table, contact, and builds both DAOs on that factory. The
 * tests cover insertion with joins, selection and counting, renaming and join changes, deletion
 * that takes profiles along, profile queries, and each filter operator, order direction and
 * paging.
 */
package com.weldatia.dao.mybatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.weldatia.dao.Entity;
import com.weldatia.dao.EntityProfile;
import com.weldatia.dao.Example;
import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;
import com.weldatia.utils.Dates;
import com.weldatia.utils.Month;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.ibatis.transaction.managed.ManagedTransactionFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class MyBatisEntityDaoTest {

    /**
     * Reads two join tables: address, created by the example database, and contact, created in
     * setUp.
     */
    private static final Set<String> JOINS = new HashSet<>(Arrays.asList("address.city", "contact.email"));

    private MyBatisEntityDao dao;
    private MyBatisEntityProfileDao profileDao;

    /** Caller-managed transactions, and MyBatis' own, which roll back what the DAOs don't commit. */
    @Parameterized.Parameters
    public static Object[] transactionFactories() {
        return new Object[] {new ManagedTransactionFactory(), new JdbcTransactionFactory()};
    }

    /**
     * JUnit sets this from each element of transactionFactories, so every test runs once per
     * factory.
     */
    @Parameterized.Parameter
    public TransactionFactory transactionFactory;

    /** Builds the example database whose sessions run under the given transactions. */
    public static SqlSessionFactory createDatabase(TransactionFactory transactionFactory) throws Exception {
        // A random UUID in the URL gives each call its own in-memory database, so tests and
        // parameter runs never see each other's rows.
        SqlSessionFactory factory = Example.createExampleDatabase("jdbc:hsqldb:mem:" + UUID.randomUUID());
        Configuration configuration = factory.getConfiguration();
        // Keeps the data source but swaps the transaction factory; the DAOs built afterwards open
        // their sessions under it.
        configuration.setEnvironment(new Environment("test", transactionFactory, configuration.getEnvironment().getDataSource()));
        return factory;
    }

    @Before
    public void setUp() throws Exception {
        SqlSessionFactory factory = createDatabase(transactionFactory);
        // Like address rows, contact rows cascade on delete of their entity, so deleting an entity
        // removes its joins in both tables.
        Example.execute(factory, "CREATE TABLE contact (entity_code VARCHAR(255) REFERENCES entity (code) ON DELETE CASCADE, email VARCHAR(255))");
        dao = new MyBatisEntityDao.Builder().setSqlSessionFactory(factory).build();
        profileDao = new MyBatisEntityProfileDao.Builder().setSqlSessionFactory(factory).build();
    }

    /**
     * Timestamps fall on the given day of March 2020, so in the tests later codes also have later
     * timestamps.
     */
    private static Entity.Builder person(String code, String name, int day) {
        return new Entity.Builder().setCode(code).setName(name).setType("PERSON")
                .setCreatedTimestamp(Dates.createDate(2020, Month.MARCH, day));
    }

    /**
     * Selects with no joins and keeps only the codes, so an assertion checks which entities match
     * and in what order.
     */
    private List<String> codes(Filter.Builder<String> filter) {
        return dao.selectEntities(Collections.emptySet(), filter.build()).stream()
                .map(Entity::getCode).collect(Collectors.toList());
    }

    @Test
    public void insertsEntityWithJoinsAndSelectsAndCountsIt() {
        // No entity E0 is inserted, yet the select below must return this entity unchanged, parent
        // code included.
        Entity alice = person("E1", "Alice", 1).setParentCode("E0")
                .addJoin("address.city", "Prague").addJoin("contact.email", "alice@example.com").build();
        dao.insertEntity(alice);
        dao.insertEntity(person("E2", "Bob", 2).build());

        Filter<String> filter = new Filter.Builder<String>().addEqualCriterium("type", "PERSON")
                .addAscendantOrder("code").build();
        // Bob has no join rows, yet a select with JOINS still yields both join keys for him, with
        // null values.
        Entity bob = person("E2", "Bob", 2).addJoin("address.city", null).addJoin("contact.email", null).build();
        assertEquals(Arrays.asList(alice, bob), dao.selectEntities(JOINS, filter));
        Set<Criterium<String>> inPrague = Collections.singleton(Criterium.createEqual("address.city", "Prague"));
        // Only Alice lives in Prague.
        assertEquals(1, dao.countEntities(JOINS, inPrague));
        // Empty joins and criteria count every entity.
        assertEquals(2, dao.countEntities(Collections.emptySet(), Collections.emptySet()));

        // Only PERSON is registered in entity_type, so an entity of type ALIEN is refused by the
        // database.
        assertThrows(PersistenceException.class, () -> dao.insertEntity(person("E3", "Eve", 3).setType("ALIEN").build()));
    }

    @Test
    public void renamesEntityChangesItsJoinsAndDeletesIt() {
        dao.insertEntity(person("E1", "Alice", 1).addJoin("address.city", "Prague").build());
        // A profile of E1, to show that deleting the entity takes its profiles along.
        profileDao.insertEntityProfiles(Collections.singleton(EntityProfile.create("E1", "color", "red")));
        Filter<String> all = new Filter.Builder<String>().build();

        dao.updateEntityName("E1", "Alicia");
        // Joins are added by table with a column-to-value map, but updated by a table.column path.
        dao.insertEntityJoins("E1", "contact", Collections.singletonMap("email", "alicia@example.com"));
        dao.updateEntityJoin("E1", "address.city", "Brno");
        Entity expected = person("E1", "Alicia", 1)
                .addJoin("address.city", "Brno").addJoin("contact.email", "alicia@example.com").build();
        assertEquals(Collections.singletonList(expected), dao.selectEntities(JOINS, all));

        // Removes E1's row of the address table, so no entity is found in Brno any more.
        dao.deleteEntityJoins("E1", "address");
        assertEquals(0, dao.countEntities(JOINS, Collections.singleton(Criterium.createEqual("address.city", "Brno"))));

        dao.deleteEntity("E1");
        assertEquals(Collections.emptyList(), dao.selectEntities(JOINS, all));
        // The profile of E1 is gone with it.
        assertEquals(0, profileDao.countEntitieProfiles(Collections.emptySet()));
    }

    @Test
    public void insertsSelectsCountsAndDeletesProfiles() {
        dao.insertEntity(person("E1", "Alice", 1).build());
        dao.insertEntity(person("E2", "Bob", 2).build());
        EntityProfile aliceColor = EntityProfile.create("E1", "color", "red");
        EntityProfile bobColor = EntityProfile.create("E2", "color", "blue");
        profileDao.insertEntityProfiles(Arrays.asList(aliceColor, EntityProfile.create("E1", "size", "S"), bobColor));

        Filter<String> colors = new Filter.Builder<String>().addEqualCriterium("profile_key", "color")
                .addDescendantOrder("entity_code").build();
        // Only color profiles match; descending entity_code puts E2's blue before E1's red.
        assertEquals(Arrays.asList(bobColor, aliceColor), profileDao.selectEntitieProfiles(colors));
        // E1 has two profiles, color and size.
        assertEquals(2, profileDao.countEntitieProfiles(Collections.singleton(Criterium.createEqual("entity_code", "E1"))));

        // Both criteria must hold: only E1's color goes, leaving E1's size and E2's color, a count
        // of 2; if either criterion were enough, all three would go.
        profileDao.deleteEntityProfiles(new HashSet<>(Arrays.asList(
                Criterium.createEqual("entity_code", "E1"), Criterium.createEqual("profile_key", "color"))));
        assertEquals(2, profileDao.countEntitieProfiles(Collections.emptySet()));
        assertEquals(0, profileDao.countEntitieProfiles(Collections.singleton(Criterium.createEqual("profile_value", "red"))));
    }

    @Test
    public void eachOperatorAndDirectionSelectsTheRightEntities() {
        dao.insertEntity(person("E1", "Alice", 1).build());
        // A lower-case name separates a plain LIKE from its case-ignoring form.
        dao.insertEntity(person("E2", "bob", 2).build());
        dao.insertEntity(person("E3", "Carol", 3).build());
        // E2's own timestamp, so less gives E1, less-or-equal E1 and E2, greater E3, and
        // greater-or-equal E2 and E3.
        Date second = Dates.createDate(2020, Month.MARCH, 2);

        assertEquals(Arrays.asList("E1"), codes(byCode().addEqualCriterium("code", "E1")));
        assertEquals(Arrays.asList("E2", "E3"), codes(byCode().addNotEqualCriterium("code", "E1")));
        assertEquals(Arrays.asList("E1"), codes(byCode().addLessCriterium("created_timestamp", second)));
        assertEquals(Arrays.asList("E1", "E2"), codes(byCode().addLessOrEqualCriterium("created_timestamp", second)));
        assertEquals(Arrays.asList("E3"), codes(byCode().addGreaterCriterium("created_timestamp", second)));
        assertEquals(Arrays.asList("E2", "E3"), codes(byCode().addGreaterOrEqualCriterium("created_timestamp", second)));
        assertEquals(Arrays.asList("E1", "E3"), codes(byCode().addInCriterium("code", Arrays.asList("E1", "E3"))));
        assertEquals(Arrays.asList("E1"), codes(byCode().addLikeCriterium("name", "A%")));
        // Plain LIKE is case-sensitive here: bob does not match B%.
        assertEquals(Collections.emptyList(), codes(byCode().addLikeCriterium("name", "B%")));
        assertEquals(Arrays.asList("E2"), codes(byCode().addLikeIgnoreCaseCriterium("name", "B%")));

        assertEquals(Arrays.asList("E3", "E2", "E1"), codes(new Filter.Builder<String>().addDescendantOrder("code")));
        // Offset 1 skips E1, and limit 1 keeps only E2.
        assertEquals(Arrays.asList("E2"), codes(byCode().setOffset(1).setLimit(1)));
    }

    /**
     * Ascending code order makes each expected list deterministic.
     */
    private static Filter.Builder<String> byCode() {
        return new Filter.Builder<String>().addAscendantOrder("code");
    }
}
