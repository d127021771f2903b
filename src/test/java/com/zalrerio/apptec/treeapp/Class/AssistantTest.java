/*
 * Checks that Assistant takes the package name out of a store link: for a path ending
 * /app/com.example.game/ followed by a query, only the package segment comes back.
 */
package com.zalrerio.apptec.treeapp.Class;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

    @Test
    public void readsPackageNameOutOfStoreLink() {
        assertEquals("com.example.game", new Assistant(RuntimeEnvironment.getApplication())
                .getPackageNameOfLink("https://store.example/app/com.example.game/?l=fa"));
    }
}
