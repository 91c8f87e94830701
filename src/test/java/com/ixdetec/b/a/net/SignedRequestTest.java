/*
 * Tests the SDK's category request against the test server that SdkTestBase provides: how a
 * request is signed, and that an expired token is renewed and the call sent again.
 */
package com.ixdetec.b.a.net;

import com.ixdetec.api.request.CategoryRequest;
import com.ixdetec.b.a.model.ApiResponse;
import com.ixdetec.b.a.model.entity.EmoticonCategory;
import com.ixdetec.bqmmsdk.SdkTestBase;
import com.ixdetec.bqmmsdk.sdk.SdkInfo;
import com.ixdetec.util.HashUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

public class SignedRequestTest extends SdkTestBase {

    private static CategoryRequest categories() {
        // The request object is looked up in the service manager by its class name.
        return (CategoryRequest) SdkInfo.getServiceManager().getRequest(CategoryRequest.class.getName());
    }

    @Test
    public void signatureIsTheHashOfUrlAndSortedQuery() {
        // TreeMap keeps keys sorted, so the expected text is the host, "/v1/category" and then
        // "access_token=T&os=android&timestamp=1" with no separator, hashed and upper-cased; sign
        // receives only "/category".
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("os", "android");
        params.put("access_token", "T");
        params.put("timestamp", "1");
        assertEquals(HashUtil.hash(SdkInfo.serverHost + "/v1/categoryaccess_token=T&os=android&timestamp=1").toUpperCase(),
                categories().sign("/category", params));
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallResent() throws Exception {
        // One entry per callback: the response code on success, -1 on error.
        final List<Integer> codes = new ArrayList<Integer>();
        ApiCallback<EmoticonCategory> callback = new ApiCallback<EmoticonCategory>() {
            @Override
            public void onSuccess(ApiResponse<EmoticonCategory> response) {
                codes.add(response.getCode());
            }

            @Override
            public void onError(Throwable throwable) {
                codes.add(-1);
            }
        };
        // Baseline count of tokens the server has granted so far.
        int grants = server.tokenGrants.get();
        categories().requestCategory("d", "android", null, callback);
        // The first call completes before the tokens are expired.
        await(() -> codes.size() == 1);
        server.expireTokens();
        categories().requestCategory("d", "android", null, callback);
        await(() -> codes.size() == 2);
        // Both calls succeed with code 0; together with two more grants than the baseline, this
        // shows the second call went through after its token was renewed rather than failing.
        assertEquals("[0, 0]", codes.toString());
        assertEquals(grants + 2, server.tokenGrants.get());
    }
}
