/*
 * Checks the Firebase topic operations the application queues on start. By default the queue must
 * contain one news entry and end with the plain news topic; under the de qualifier it must end
 * with the news topic for that language.
 */
package com.ralmerel.android.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SeyuApplicationTest {

    @Test
    public void startSubscribesToTheNewsTopic() {
        assertTrue(topicQueue().contains("U!news-dev-hu,"));
        assertTrue(topicQueue().endsWith(",S!news"));
    }

    @Test
    @Config(qualifiers = "de")
    public void startSubscribesToTheNewsTopicOfAnActiveLanguage() {
        assertTrue(topicQueue().endsWith(",S!news-de"));
    }

    /** Firebase's queue of topic operations, which stay pending offline. */
    private static String topicQueue() {
        // Mode 0 is MODE_PRIVATE. A missing queue reads as the empty string, so the assertions
        // fail instead of throwing.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "");
    }
}
