/*
 * Runs the example program with standard output redirected into a buffer, then checks that the
 * printed text holds the counts and values the DAOs read back.
 */
package com.weldatia.dao;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExampleTest {

    @Test
    public void examplePrintsWhatTheDaosReadBack() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Example.main(new String[0]);
        } finally {
            // Restored in finally, so a failing main does not leave later tests writing into the
            // buffer.
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        for (String expected : new String[] {"Entities (2):", "name=Bob", "joins={address.city=Prague}", "Profiles (2):",
                "profileValue=en", "Relations (1):", "Coded relations (1):", "code=R1"}) {
            assertTrue(expected + " in " + text, text.contains(expected));
        }
    }
}
