// Stand-in for the unserved HTTP library's HttpParams: the app only hands over an empty set of
// common parameters, so there is nothing to hold.
package com.zhouyou.http.model;

public class HttpParams {
}
