/*
 * Sends the comment_list form through ApiRequestTask and checks what its callback receives,
 * prefixed with the request type: the server's JSON body when the host answers, and an empty body
 * when the connection fails.
 */
package com.velneLix.android.mastersClassroom.network;

import static com.velneLix.android.mastersClassroom.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velneLix.android.mastersClassroom.AppHost;
import com.velneLix.android.mastersClassroom.utils.AppUtils;

import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTaskTest {

    private final List<String> responses = new ArrayList<>();

    /**
     * The callback appends "type body", and the helper waits for the first entry and then removes
     * it. This leaves the list empty before the next request, so a leftover answer cannot satisfy
     * the next wait.
     */
    private String request(Context context, String url) throws Exception {
        RequestParams params = new RequestParams();
        params.put("action", "comment_list");
        params.add("testId", "3");
        params.put("pg", "1");
        new ApiRequestTask(context, url, params, AppUtils.RequestType.GET_COMMENTS, (response, type, cached) -> responses.add(type + " " + response)).execute();
        waitFor(() -> !responses.isEmpty());
        return responses.remove(0);
    }

    @Test
    public void postsTheFormAndDeliversTheBodyOrEmptyOnFailure() throws Exception {
        Context context = AppHost.boot("u-net");
        // The expected body is the one StubServer's comment_list route returns when the test has
        // no comments or is unknown.
        assertEquals("GET_COMMENTS {\"message\":\"There are no comments yet for this test &ndash; be the first to comment.\"}",
                request(context, AppUtils.getBaseUrl(context) + "/app/utils/mobapp_search.php"));
        // StubServer listens on port 8765, not port 9, so this request fails and the callback gets
        // an empty body, leaving only the type and a trailing space.
        assertEquals("GET_COMMENTS ", request(context, "http://127.0.0.1:9/app/utils/mobapp_search.php"));
    }
}
