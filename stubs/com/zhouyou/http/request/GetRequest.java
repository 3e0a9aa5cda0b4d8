// Stand-in for the unserved HTTP library's GetRequest: GET, params sent as the query string.
package com.zhouyou.http.request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }
}
