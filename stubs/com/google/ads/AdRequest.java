// Stand-in for the ads SDK's AdRequest: an empty request and the error codes a failed load reports.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NETWORK_ERROR
	}
}
