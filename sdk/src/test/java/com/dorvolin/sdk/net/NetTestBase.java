/*
 * Turns the SDK's callback-style requests into blocking test calls: call gives the request a fresh
 * Reply, waits until either callback has fired, and returns it. ok also asserts that a model
 * arrived and casts it to the type the caller expects.
 */
package com.dorvolin.sdk.net;

import static org.junit.Assert.assertNotNull;

import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.testing.SdkTestCase;

import java.util.function.Consumer;

/** Runs one request and records what its RequestCallback got. */
public abstract class NetTestBase extends SdkTestCase {

    public static class Reply implements RequestCallback {
        public BaseResponse model;
        public int code;
        public String msg;
        /**
         * Each callback sets done only after storing its result, so waitFor never sees done while
         * model, or code and msg, are still unset.
         */
        public boolean done;

        @Override public void onSuccess(BaseResponse response) { model = response; done = true; }
        @Override public void onFailure(int code, String msg) { this.code = code; this.msg = msg; done = true; }
    }

    protected static Reply call(Consumer<Reply> request) {
        Reply reply = new Reply();
        request.accept(reply);
        waitFor("reply", () -> reply.done);
        return reply;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends BaseResponse> T ok(Consumer<Reply> request) {
        Reply reply = call(request);
        assertNotNull("failed: " + reply.code + " " + reply.msg, reply.model);
        return (T) reply.model;
    }
}
