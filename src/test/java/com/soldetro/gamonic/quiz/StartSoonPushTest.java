/*
 * Tests the push sent when a quiz is about to start. Before each test, the q_soon quiz is moved to
 * three minutes ahead, and the app's push endpoint is pointed at a local MockWebServer through the
 * fcm.url system property. The server then records every POST the main activity makes. The tests
 * cover several cases: one push per enrolled token with the claim fields reset afterwards, users
 * without a token skipped, a quiz entering the five-minute window while the list is open, a
 * signed-out user, and a quiz already claimed by someone else. After each test, stop clears the
 * property and shuts the server down, so the next test gets a fresh server.
 */
package com.soldetro.gamonic.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StartSoonPushTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so each test has its own server and serve()
     * starts it exactly once.
     */
    private final MockWebServer server = new MockWebServer();
    private DocumentReference quiz;

    @Before
    public void serve() throws Exception {
        server.start();
        // Requests are expected at this server, so the property has to be set before any test
        // starts MainActivity.
        System.setProperty("fcm.url", server.url("/").toString());
        // Science Sprint (bea enrolled) starts in 3 minutes.
        quiz = db.collection("QuizTournaments").document("q_soon");
        // Three minutes ahead is inside the five-minute window the tests rely on, while
        // q_exclusive stays five hours away.
        quiz.update("dateTime", new Timestamp(new Date(System.currentTimeMillis() + 3 * 60000)));
    }

    @After
    public void stop() throws Exception {
        // Clearing the property keeps this server's URL from reaching later test classes.
        System.clearProperty("fcm.url");
        server.shutdown();
    }

    @Test
    public void aQuizStartingSoonIsClaimedPushedToEachEnrolledTokenAndReset() throws Exception {
        Map<String, Object> entry = new HashMap<>();
        entry.put("uid", "alex");
        // A second enrolment is added beside the one the fixture already has, so two posts are
        // expected.
        quiz.collection("Enrolled").document("alex").set(entry);
        start(MainActivity.class);

        List<String> bodies = new ArrayList<>();
        // Requests are taken until two seconds pass with none. idle(0) runs after each take, so a
        // send queued by earlier work still arrives before the loop ends.
        for (RecordedRequest r; (r = server.takeRequest(2, TimeUnit.SECONDS)) != null; idle(0)) {
            assertEquals("POST /fcm/send HTTP/1.1", r.getRequestLine());
            bodies.add(r.getBody().readUtf8());
        }
        // Sends can arrive in either order, so the bodies are sorted. They first differ at the
        // recipient id right after the shared prefix, which fixes the sorted order.
        Collections.sort(bodies);
        // Both bodies carry the signed-in user in the user field. Only the sent value and the
        // trailing to token change per recipient.
        String data = "{\"data\":{\"user\":\"alex\",\"body\":\"Science Sprint:\\nThe match will be starting soon\","
                + "\"title\":\"GAMISTAN\",\"sent\":\"";
        assertEquals(2, bodies.size());
        assertTrue(bodies.get(0), bodies.get(0).startsWith(data + "alex\"") && bodies.get(0).endsWith(",\"to\":\"token-alex\"}"));
        assertTrue(bodies.get(1), bodies.get(1).startsWith(data + "bea\"") && bodies.get(1).endsWith(",\"to\":\"token-bea\"}"));
        // After sending, the claim is reset: sendNoti becomes false and noti holds the literal
        // end.
        assertEquals(false, doc("QuizTournaments/q_soon").getBoolean("sendNoti"));
        assertEquals("end", doc("QuizTournaments/q_soon").get("noti"));
        assertEquals("", doc("QuizTournaments/q_exclusive").get("noti")); // five hours away: not claimed
    }

    @Test
    public void eachEnrolledTokenIsPushedOnceAndAUserWithoutATokenIsSkipped() throws Exception {
        DocumentReference ex = db.collection("QuizTournaments").document("q_exclusive");
        // Copying q_soon's start time puts this second quiz in the same window.
        ex.update("dateTime", doc("QuizTournaments/q_soon").get("dateTime"));
        ex.collection("Enrolled").document("bea").set(Collections.singletonMap("uid", "bea"));
        for (DocumentReference q : new DocumentReference[]{quiz, ex}) {
            q.collection("Enrolled").document("carl").set(Collections.singletonMap("uid", "carl")); // carl has no token
        }
        start(MainActivity.class);
        int sent = 0;
        // Each request that arrives within two seconds of the previous one is counted. A user
        // without a token must add nothing to the count.
        for (; server.takeRequest(2, TimeUnit.SECONDS) != null; idle(0)) {
            sent++;
        }
        assertEquals(2, sent); // bea, once for each quiz
        // Changing a token after the pushes must not cause another send, which the one-second wait
        // below checks.
        db.collection("Tokens").document("bea").update("token", "token-bea-2");
        idle(0);
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void aQuizComingWithinFiveMinutesWhileTheListIsOpenIsClaimed() throws Exception {
        // Starting an hour out means nothing is claimed at launch.
        quiz.update("dateTime", new Timestamp(new Date(System.currentTimeMillis() + 3600000)));
        start(MainActivity.class);
        // The quiz is moved to 301000 ms ahead. After the 1500 ms sleep, about 299500 ms remain,
        // which is under five minutes, so the open list itself has to notice the change and claim
        // the quiz.
        quiz.update("dateTime", new Timestamp(new Date(System.currentTimeMillis() + 5 * 60000 + 1000)));
        Thread.sleep(1500);
        idle(0);
        assertEquals("end", doc("QuizTournaments/q_soon").get("noti"));
    }

    @Test
    public void aSignedOutUserNeitherClaimsNorSends() throws Exception {
        // With no signed-in user, even a quiz flagged with sendNoti must produce no request and no
        // claim.
        FirebaseAuth.getInstance().signOut();
        db.collection("QuizTournaments").document("q_exclusive").update("dateTime", doc("QuizTournaments/q_soon").get("dateTime"));
        db.collection("QuizTournaments").document("q_live_full").update("sendNoti", true);
        start(MainActivity.class);

        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        assertEquals("", doc("QuizTournaments/q_soon").get("noti"));
        assertEquals("", doc("QuizTournaments/q_exclusive").get("noti"));
    }

    @Test
    public void aQuizClaimedByAnotherUserIsLeftToThem() throws Exception {
        // sendNoti true with noti holding another user's id marks the quiz as already claimed, so
        // launching must send nothing and leave noti as it was.
        quiz.update("sendNoti", true);
        quiz.update("noti", "bea");
        start(MainActivity.class);

        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        assertEquals("bea", doc("QuizTournaments/q_soon").get("noti"));
    }
}
