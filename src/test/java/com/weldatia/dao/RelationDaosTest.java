/*
 * Checks both relation DAOs on a fresh database per test, once for each transaction factory. One
 * DAO keys a relation by subject, object and type, and the other by its own code. setUp stores
 * Alice (E1, Prague) and Bob (E2, Brno). The join paths name each side of a relation with a
 * subject. or object. prefix.
 */
package com.weldatia.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;
import com.weldatia.dao.mybatis.MyBatisEntityDao;
import com.weldatia.dao.mybatis.MyBatisEntityDaoTest;
import com.weldatia.dao.mybatis.MyBatisRelationDao;
import com.weldatia.utils.Dates;
import com.weldatia.utils.Month;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.transaction.TransactionFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class RelationDaosTest {

    /**
     * Reads the city of both the subject and the object of each relation.
     */
    private static final Set<String> JOINS = new HashSet<>(Arrays.asList("subject.address.city", "object.address.city"));
    /**
     * Matches relations whose subject is Alice, the only person in Prague.
     */
    private static final Set<Criterium<String>> IN_PRAGUE =
            Collections.singleton(Criterium.createEqual("subject.address.city", "Prague"));

    private SqlSessionFactory factory;
    private MyBatisEntityDao entityDao;
    private Entity alice;
    private Entity bob;

    @Parameterized.Parameters
    public static Object[] transactionFactories() {
        // Same two factories as the entity DAO test: caller-managed transactions and MyBatis JDBC
        // transactions.
        return MyBatisEntityDaoTest.transactionFactories();
    }

    @Parameterized.Parameter
    public TransactionFactory transactionFactory;

    @Before
    public void setUp() throws Exception {
        // A new in-memory database each time, so relations from one test never reach another.
        factory = MyBatisEntityDaoTest.createDatabase(transactionFactory);
        entityDao = new MyBatisEntityDao.Builder().setSqlSessionFactory(factory).build();
        alice = person("E1", "Alice", "Prague");
        bob = person("E2", "Bob", "Brno");
        entityDao.insertEntity(alice);
        entityDao.insertEntity(bob);
    }

    private static Entity person(String code, String name, String city) {
        return new Entity.Builder().setCode(code).setName(name).setType("PERSON")
                .setCreatedTimestamp(Dates.createDate(2020, Month.MAY, 1)).addJoin("address.city", city).build();
    }

    /**
     * KNOWS relations whose subject is a person in Prague, by ascending object code.
     */
    private static Filter<String> knownByPragueDwellers() {
        return new Filter.Builder<String>().addEqualCriterium("type", "KNOWS").addEqualCriterium("subject.type", "PERSON")
                .addEqualCriterium("subject.address.city", "Prague").addAscendantOrder("object.code").build();
    }

    @Test
    public void relationDaoInsertsSelectsCountsAndDeletesRelations() {
        RelationDao dao = new MyBatisRelationDao.Builder().setSqlSessionFactory(factory).build();
        dao.insertRelation("E1", "E2", "KNOWS");
        dao.insertRelation("E2", "E1", "KNOWS");

        // Of E1 to E2 and E2 to E1, only the first has its subject in Prague.
        assertEquals(Collections.singletonList(Relation.create(alice, bob, "KNOWS")),
                dao.selectRelations(JOINS, knownByPragueDwellers()));
        // Both relations have a person as object.
        assertEquals(2, dao.countRelations(JOINS, Collections.singleton(Criterium.createEqual("object.type", "PERSON"))));
        assertEquals(1, dao.countRelations(JOINS, IN_PRAGUE));

        dao.deleteRelation("E1", "E2", "KNOWS");
        assertEquals(0, dao.countRelations(JOINS, IN_PRAGUE));
        // A join path without a subject. or object. prefix makes counting throw.
        assertThrows(RuntimeException.class, () -> dao.countRelations(Collections.singleton("address.city"), IN_PRAGUE));
    }

    @Test
    public void codedRelationDaoInsertsSelectsCountsAndDeletesRelationsByCode() {
        com.weldatia.dao.relational.RelationDao dao = com.weldatia.dao.relational.MyBatisRelationDao.create(factory);
        dao.insertRelation("R1", "E1", "E2", "KNOWS");
        dao.insertRelation("R2", "E2", "E1", "KNOWS");
        dao.insertRelation("R3", "E1", "E1", "KNOWS");

        // R1 and R3 have Alice as subject and R2 does not; ordered by object code, R3 (object E1)
        // comes before R1 (object E2).
        assertEquals(Arrays.asList(com.weldatia.dao.relational.Relation.create("R3", alice, alice, "KNOWS"),
                com.weldatia.dao.relational.Relation.create("R1", alice, bob, "KNOWS")),
                dao.selectRelations(JOINS, knownByPragueDwellers()));
        assertEquals(2, dao.countRelations(JOINS, IN_PRAGUE));

        // Deleted by its code alone, leaving R1 as the one relation with a Prague subject.
        dao.deleteRelation("R3");
        assertEquals(1, dao.countRelations(JOINS, IN_PRAGUE));
        assertThrows(RuntimeException.class, () -> dao.countRelations(Collections.singleton("address.city"), IN_PRAGUE));

        // R1 and R2 both name E1, so deleting the entity leaves no relation at all.
        entityDao.deleteEntity("E1");
        assertEquals(0, dao.countRelations(Collections.emptySet(), Collections.emptySet()));
    }
}
